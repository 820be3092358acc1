/*
 * Stand-in for JClass LiveTable's JCTableDataListener, which no registry serves: hears the changes
 * of a data source.
 */
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCTableDataListener extends EventListener {
  void dataChanged(JCTableDataEvent e);
}
