/*
 * Stand-in for JClass LiveTable's JCCellRange, which no registry serves: the cells from a start
 * cell to an end cell, both included.
 */
package com.klg.jclass.table;

public class JCCellRange {
  public int start_row;
  public int start_column;
  public int end_row;
  public int end_column;

  public JCCellRange(int startRow, int startColumn, int endRow, int endColumn) {
    start_row = startRow;
    start_column = startColumn;
    end_row = endRow;
    end_column = endColumn;
  }
}
