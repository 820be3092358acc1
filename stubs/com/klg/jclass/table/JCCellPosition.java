/*
 * Stand-in for JClass LiveTable's JCCellPosition, which no registry serves: a cell's row and
 * column (-1 for the label row or the label column).
 */
package com.klg.jclass.table;

public class JCCellPosition {
  public int row;
  public int column;

  public JCCellPosition(int row, int column) {
    this.row = row;
    this.column = column;
  }
}
