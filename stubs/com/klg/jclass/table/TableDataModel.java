/*
 * Stand-in for JClass LiveTable's TableDataModel, which no registry serves: what a table reads from
 * its data source. Rows and columns count from 0.
 */
package com.klg.jclass.table;

public interface TableDataModel {
  int getNumRows();

  int getNumColumns();

  Object getTableDataItem(int row, int column);

  Object getTableRowLabel(int row);

  Object getTableColumnLabel(int column);

  void addTableDataListener(JCTableDataListener l);

  void removeTableDataListener(JCTableDataListener l);
}
