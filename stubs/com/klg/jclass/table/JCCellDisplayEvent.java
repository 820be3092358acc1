/*
 * Stand-in for JClass LiveTable's JCCellDisplayEvent, which no registry serves: asks the cell
 * display listeners what a cell shows. The display data starts as the cell's data; the table
 * shows whatever the listeners leave in it.
 */
package com.klg.jclass.table;

import java.util.EventObject;

public class JCCellDisplayEvent extends EventObject {
  private final int row;
  private final int column;
  private final Object cellData;
  private Object displayData;

  public JCCellDisplayEvent(Object source, int row, int column, Object cellData) {
    super(source);
    this.row = row;
    this.column = column;
    this.cellData = cellData;
    this.displayData = cellData;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public Object getCellData() {
    return cellData;
  }

  public Object getDisplayData() {
    return displayData;
  }

  public void setDisplayData(Object displayData) {
    this.displayData = displayData;
  }
}
