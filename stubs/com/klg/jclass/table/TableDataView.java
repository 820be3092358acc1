/*
 * Stand-in for JClass LiveTable's TableDataView, which no registry serves: the table's view of its
 * data source, a row order over the source's rows (the source's own order until Sort sorts it).
 * Rows given to it are the table's rows.
 */
package com.klg.jclass.table;

import java.util.Arrays;
import java.util.Comparator;

public class TableDataView {
  private final JCTable table;
  private int[] order = new int[0];
  private int[] columns;
  private int[] directions;
  private Comparator comparator;

  TableDataView(JCTable table) {
    this.table = table;
  }

  public Object getTableDataItem(int row, int column) {
    TableDataModel m = table.getDataSource();
    return (m == null || row < 0 || row >= order.length) ? null
        : m.getTableDataItem(order[row], column);
  }

  /** False when the source cannot be edited or the cell does not exist. */
  public boolean setTableDataItem(Object o, int row, int column) {
    TableDataModel m = table.getDataSource();
    if (!(m instanceof EditableTableDataModel) || row < 0 || row >= order.length) {
      return false;
    }
    return ((EditableTableDataModel) m).setTableDataItem(o, order[row], column);
  }

  /** The source row shown at the table's row. */
  int dataRow(int row) {
    return order[row];
  }

  boolean isSorted() {
    return columns != null;
  }

  void sort(int[] columns, int[] directions, Comparator comparator) {
    this.columns = columns.clone();
    this.directions = directions.clone();
    this.comparator = comparator;
  }

  void reset() {
    columns = null;
  }

  /** Rebuilds the order for the source's current rows. */
  void refresh() {
    final TableDataModel m = table.getDataSource();
    Integer[] rows = new Integer[m == null ? 0 : m.getNumRows()];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = i;
    }
    if (columns != null) {
      Arrays.sort(rows, new Comparator<Integer>() {
        public int compare(Integer a, Integer b) {
          for (int i = 0; i < columns.length; i++) {
            int c = compareValues(m.getTableDataItem(a, columns[i]),
                                  m.getTableDataItem(b, columns[i]));
            if (c != 0) {
              return directions[i] < 0 ? -c : c;
            }
          }
          return 0;
        }
      });
    }
    order = new int[rows.length];
    for (int i = 0; i < rows.length; i++) {
      order[i] = rows[i];
    }
  }

  private int compareValues(Object a, Object b) {
    if (comparator != null) {
      return comparator.compare(a, b);
    }
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof Comparable && a.getClass() == b.getClass()) {
      return ((Comparable) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }
}
