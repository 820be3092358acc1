/*
 * Stand-in for JClass LiveTable's JCResizeCellEvent, which no registry serves: a column border
 * being dragged; the column still has its old width while the listeners hear the new one.
 */
package com.klg.jclass.table;

import java.util.EventObject;

public class JCResizeCellEvent extends EventObject {
  private final int column;
  private final int newColumnWidth;

  public JCResizeCellEvent(Object source, int column, int newColumnWidth) {
    super(source);
    this.column = column;
    this.newColumnWidth = newColumnWidth;
  }

  public int getColumn() {
    return column;
  }

  public int getNewColumnWidth() {
    return newColumnWidth;
  }
}
