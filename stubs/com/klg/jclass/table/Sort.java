/*
 * Stand-in for JClass LiveTable's Sort, which no registry serves: sorts a table's view (its row
 * order), never its data source; JCTable.resetSortedRows restores the source's order.
 */
package com.klg.jclass.table;

import java.util.Comparator;

public class Sort {
  private Sort() {
  }

  /**
   * Orders the table's rows by the cells of columns[0], then columns[1], ...; a direction above 0
   * sorts that column ascending, below 0 descending. Without a comparator, values of one
   * Comparable class compare naturally and others by their text; empty cells come first. Equal
   * rows keep their order. The table keeps the order through later changes of its source.
   */
  public static void sortByColumn(JCTable table, int[] columns, int[] directions,
                                  Comparator comparator) {
    table.getDataView().sort(columns, directions, comparator);
    table.viewChanged();
  }
}
