/*
 * Stand-in for JClass LiveTable's JCSelectListener, which no registry serves: hears the
 * selection of a cell or label (TableSorter implements it).
 */
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCSelectListener extends EventListener {
  void beforeSelect(JCSelectEvent e);

  void select(JCSelectEvent e);

  void afterSelect(JCSelectEvent e);
}
