/*
 * Stand-in for JClass LiveTable's JCCellDisplayListener, which no registry serves: sets what a
 * cell shows.
 */
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCCellDisplayListener extends EventListener {
  void cellDisplay(JCCellDisplayEvent e);
}
