/*
 * Stand-in for JClass LiveTable's JCSelectEvent, which no registry serves: the cell or label being
 * selected (row -1 for a column label, column -1 for a row label).
 */
package com.klg.jclass.table;

import java.util.EventObject;

public class JCSelectEvent extends EventObject {
  private final int row;
  private final int column;

  public JCSelectEvent(Object source, int row, int column) {
    super(source);
    this.row = row;
    this.column = column;
  }

  public int getStartRow() {
    return row;
  }

  public int getStartColumn() {
    return column;
  }
}
