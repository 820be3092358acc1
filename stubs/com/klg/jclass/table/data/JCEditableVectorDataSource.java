/*
 * Stand-in for JClass LiveTable's JCEditableVectorDataSource, which no registry serves: a
 * JCVectorDataSource whose cells a table may edit.
 */
package com.klg.jclass.table.data;

import com.klg.jclass.table.EditableTableDataModel;

public class JCEditableVectorDataSource extends JCVectorDataSource
    implements EditableTableDataModel {

  public boolean setTableDataItem(Object o, int row, int column) {
    if (row < 0 || row >= getNumRows() || column < 0 || column >= getNumColumns()) {
      return false;
    }
    setCell(row, column, o);
    return true;
  }
}
