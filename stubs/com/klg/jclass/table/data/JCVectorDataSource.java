/*
 * Stand-in for JClass LiveTable's JCVectorDataSource, which no registry serves: a data source that
 * keeps its cells (a Vector of row Vectors), row labels and column labels in vectors. Rows and
 * columns count from 0; addRow(Integer.MAX_VALUE, ...) appends. Listeners hear command 1 for a
 * changed cell, 3 for an added row (getRow() its index, sent once the row is in place), 5 for
 * deleted rows and 14 for any other change.
 */
package com.klg.jclass.table.data;

import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.TableDataModel;

import java.util.Vector;

public class JCVectorDataSource implements TableDataModel {
  private Vector cells;
  private Vector rowLabels;
  private Vector columnLabels;
  private int numColumns;
  private transient Vector listeners = new Vector();

  public JCVectorDataSource() {
    this(0, 0, new Vector(), new Vector(), new Vector());
  }

  /** Keeps the given vectors (no copies), sized to rows and cols. */
  public JCVectorDataSource(int rows, int cols, Vector rowLabels, Vector colLabels, Vector cells) {
    this.cells = cells;
    this.rowLabels = rowLabels;
    this.columnLabels = colLabels;
    cells.setSize(rows);
    for (int i = 0; i < rows; i++) {
      if (cells.elementAt(i) == null) {
        cells.setElementAt(new Vector(), i);
      }
    }
    rowLabels.setSize(rows);
    resizeColumns(cols);
  }

  private void resizeColumns(int cols) {
    numColumns = cols;
    columnLabels.setSize(cols);
    for (int i = 0; i < cells.size(); i++) {
      ((Vector) cells.elementAt(i)).setSize(cols);
    }
  }

  private void fire(int row, int column, int num, int command) {
    JCTableDataEvent e = new JCTableDataEvent(this, row, column, num, 0, command);
    Vector v = (Vector) listeners.clone();
    for (int i = 0; i < v.size(); i++) {
      ((JCTableDataListener) v.elementAt(i)).dataChanged(e);
    }
  }

  public void addTableDataListener(JCTableDataListener l) {
    if (!listeners.contains(l)) {
      listeners.addElement(l);
    }
  }

  public void removeTableDataListener(JCTableDataListener l) {
    listeners.removeElement(l);
  }

  public int getNumRows() {
    return cells.size();
  }

  public int getNumColumns() {
    return numColumns;
  }

  /** Null for a cell that does not exist. */
  public Object getTableDataItem(int row, int column) {
    if (row < 0 || row >= cells.size() || column < 0 || column >= numColumns) {
      return null;
    }
    return ((Vector) cells.elementAt(row)).elementAt(column);
  }

  public Object getTableRowLabel(int row) {
    return (row < 0 || row >= rowLabels.size()) ? null : rowLabels.elementAt(row);
  }

  public Object getTableColumnLabel(int column) {
    return (column < 0 || column >= numColumns) ? null : columnLabels.elementAt(column);
  }

  public Vector getCells() {
    return cells;
  }

  public Vector getRowLabels() {
    return rowLabels;
  }

  public Vector getColumnLabels() {
    return columnLabels;
  }

  /** Cuts rows off the end, or appends empty rows. */
  public void setNumRows(int rows) {
    while (cells.size() > rows) {
      cells.removeElementAt(cells.size() - 1);
    }
    while (cells.size() < rows) {
      Vector r = new Vector();
      r.setSize(numColumns);
      cells.addElement(r);
    }
    rowLabels.setSize(rows);
    fire(0, 0, 0, 14);
  }

  public void setNumColumns(int cols) {
    resizeColumns(cols);
    fire(0, 0, 0, 14);
  }

  public void setColumnLabels(String[] labels) {
    for (int i = 0; i < labels.length && i < numColumns; i++) {
      columnLabels.setElementAt(labels[i], i);
    }
    fire(0, 0, 0, 14);
  }

  public void setColumnLabel(int column, Object label) {
    if (column >= 0 && column < numColumns) {
      columnLabels.setElementAt(label, column);
      fire(0, column, 0, 14);
    }
  }

  public void setRowLabel(int row, Object label) {
    if (row >= 0 && row < rowLabels.size()) {
      rowLabels.setElementAt(label, row);
      fire(row, 0, 0, 14);
    }
  }

  public void setCell(int row, int column, Object o) {
    if (row >= 0 && row < cells.size() && column >= 0 && column < numColumns) {
      ((Vector) cells.elementAt(row)).setElementAt(o, column);
      fire(row, column, 1, 1);
    }
  }

  /**
   * Inserts a row before row, or appends it for Integer.MAX_VALUE or any row past the end. A row
   * longer than the source widens it.
   */
  public boolean addRow(int row, Object label, Vector values) {
    if (row < 0) {
      return false;
    }
    if (row > cells.size()) {
      row = cells.size();
    }
    if (values.size() > numColumns) {
      resizeColumns(values.size());
    }
    Vector r = new Vector(values);
    r.setSize(numColumns);
    cells.insertElementAt(r, row);
    rowLabels.insertElementAt(label, row);
    fire(row, 0, 1, 3);
    return true;
  }

  public boolean deleteRows(int row, int num) {
    if (row < 0 || num < 0 || row + num > cells.size()) {
      return false;
    }
    for (int i = 0; i < num; i++) {
      cells.removeElementAt(row);
      rowLabels.removeElementAt(row);
    }
    fire(row, 0, num, 5);
    return true;
  }

  /**
   * Moves num rows starting at src before the row that is at dest before they are taken out: a
   * block moves down one row with dest = src + num + 1 and up one row with dest = src - 1.
   */
  public boolean moveRows(int src, int num, int dest) {
    if (src < 0 || num < 0 || src + num > cells.size() || dest < 0 || dest > cells.size()) {
      return false;
    }
    if (dest >= src && dest <= src + num) {
      return true;
    }
    int at = dest > src ? dest - num : dest;
    moveBlock(cells, src, num, at);
    moveBlock(rowLabels, src, num, at);
    fire(src, 0, num, 14);
    return true;
  }

  private static void moveBlock(Vector v, int src, int num, int at) {
    Vector block = new Vector(v.subList(src, src + num));
    v.subList(src, src + num).clear();
    v.addAll(at, block);
  }

  /** Inserts a column before column (appends past the end) with one value a row. */
  public boolean addColumn(int column, Object label, Vector values) {
    if (column < 0) {
      return false;
    }
    column = Math.min(column, numColumns);
    for (int i = 0; i < cells.size(); i++) {
      ((Vector) cells.elementAt(i)).insertElementAt(i < values.size() ? values.elementAt(i) : null,
                                                    column);
    }
    columnLabels.insertElementAt(label, column);
    numColumns++;
    fire(0, column, 1, 14);
    return true;
  }

  public boolean deleteColumns(int column, int num) {
    if (column < 0 || num < 0 || column + num > numColumns) {
      return false;
    }
    for (int i = 0; i < cells.size(); i++) {
      ((Vector) cells.elementAt(i)).subList(column, column + num).clear();
    }
    columnLabels.subList(column, column + num).clear();
    numColumns -= num;
    fire(0, column, num, 14);
    return true;
  }

  /** Moves num columns starting at src so that the first of them ends at index dest. */
  public boolean moveColumns(int src, int num, int dest) {
    if (src < 0 || num < 0 || src + num > numColumns || dest < 0 || dest + num > numColumns) {
      return false;
    }
    for (int i = 0; i < cells.size(); i++) {
      moveBlock((Vector) cells.elementAt(i), src, num, dest);
    }
    moveBlock(columnLabels, src, num, dest);
    fire(0, src, num, 14);
    return true;
  }
}
