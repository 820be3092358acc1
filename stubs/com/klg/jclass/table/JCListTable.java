/*
 * Stand-in for JClass LiveTable's JCListTable, which no registry serves: a JCTable that selects
 * whole rows, like a list.
 */
package com.klg.jclass.table;

public class JCListTable extends JCTable {
  public JCListTable() {
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
  }
}
