package com.taldatec.common.table;

import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Selection helpers for tables.
 */
public class TableUtils
{
  private TableUtils() {
  }

  /**
   * Gets the rows that hold at least one selected cell.
   *
   * @param table the table
   * @return the selected rows in ascending order; empty when nothing is selected
   */
  public static int[] getSelectedRows(JCTable table) {
    TreeSet<Integer> rows = new TreeSet<Integer>();
    for (Iterator it = table.getSelectedCells().iterator(); it.hasNext(); ) {
      JCCellRange r = (JCCellRange) it.next();
      for (int i = Math.min(r.start_row, r.end_row); i <= Math.max(r.start_row, r.end_row); i++) {
        rows.add(i);
      }
    }
    int[] result = new int[rows.size()];
    int i = 0;
    for (int row : rows) {
      result[i++] = row;
    }
    return result;
  }

  /**
   * Gets the first selected row.
   *
   * @param table the table
   * @return the lowest selected row, or -1 when nothing is selected
   */
  public static int getFirstSelectedRow(JCTable table) {
    int[] rows = getSelectedRows(table);
    return rows.length == 0 ? -1 : rows[0];
  }
}
