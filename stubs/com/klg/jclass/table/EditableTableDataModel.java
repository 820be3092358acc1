/*
 * Stand-in for JClass LiveTable's EditableTableDataModel, which no registry serves: a data source
 * whose cells a table may change.
 */
package com.klg.jclass.table;

public interface EditableTableDataModel extends TableDataModel {
  /** Stores o in the cell; false when the cell does not exist. */
  boolean setTableDataItem(Object o, int row, int column);
}
