/*
 * TableSorter reorders what a JCTable shows when column labels are clicked, and leaves the
 * underlying JCVectorDataSource in its original order. Helpers build two-column data from strings
 * whose first character is the name and whose rest is the kind. They click the middle of a cell,
 * with row -1 meaning the label row, read the view's names top to bottom, and read a column's sort
 * direction from its SortLabel. Once a sorter is attached, the column labels are expected to be
 * SortLabels.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;

/** Sorting a table by clicking its column labels. */
public class TableSorterTest {

  /** Rows of a name and a kind, in the given order. */
  private static JCVectorDataSource data(String... rows) {
    JCVectorDataSource d = new JCVectorDataSource();
    d.setNumColumns(2);
    d.setColumnLabels(new String[] {"Name", "Kind"});
    for (String r : rows) {
      Vector v = new Vector();
      // For "bx" the name is b and the kind is x.
      v.add(r.substring(0, 1));
      v.add(r.substring(1));
      // The row index lies past any existing row, so rows keep the order they are given in.
      d.addRow(Integer.MAX_VALUE, null, v);
    }
    return d;
  }

  private static JCTable table(JCVectorDataSource d) {
    JCTable t = new JCTable();
    t.setDataSource(d);
    return t;
  }

  private static void click(JCTable t, int row, int column) {
    Rectangle r = t.getCellBounds(row, column);
    // A single click (count 1) at the cell's centre.
    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + r.width / 2,
                                   r.y + r.height / 2, 1, false));
  }

  /** The names as the table shows them, top to bottom. */
  private static String view(JCTable t) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < t.getNumRows(); i++) {
      s.append(t.getDataView().getTableDataItem(i, 0));
    }
    return s.toString();
  }

  private static int direction(JCVectorDataSource d, int column) {
    return ((SortLabel) d.getTableColumnLabel(column)).getDirection();
  }

  @Test
  public void labelClicksCycleTheDirectionAndReorderOnlyTheView() {
    JCVectorDataSource d = data("bx", "ay", "cx");
    JCTable t = table(d);
    new TableSorter(t, d);
    // Directions cycle on each label click: -1 (descending, cba), then 1 (ascending, abc), then 0
    // (source order, bac).
    click(t, -1, 0);
    assertEquals(-1, direction(d, 0));
    assertEquals("cba", view(t));
    click(t, -1, 0);
    assertEquals(1, direction(d, 0));
    assertEquals("abc", view(t));
    click(t, -1, 0);
    assertEquals(0, direction(d, 0));
    assertEquals("bac", view(t));
    // the source keeps its order throughout
    assertEquals("b", d.getTableDataItem(0, 0));
    assertEquals("Name", d.getTableColumnLabel(0).toString());
  }

  @Test
  public void sortsByTheSortedColumnsInColumnOrderNotClickOrder() {
    JCVectorDataSource d = data("ay", "bx", "az");
    JCTable t = table(d);
    new TableSorter(t, d);
    // Two clicks sort Kind ascending: x, y, z gives b, a, a.
    click(t, -1, 1);
    click(t, -1, 1);
    assertEquals("baa", view(t));
    // Name is then ascending too. Name comes first because it is the lower column, not because of
    // click order. The two a rows keep Kind order, y before z.
    click(t, -1, 0);
    click(t, -1, 0);
    // Name first, Kind among equal names
    assertEquals("aab", view(t));
    assertEquals("y", t.getDataView().getTableDataItem(0, 1));
    // a comparator decides for every column
    JCVectorDataSource e = data("ay", "bx", "cz");
    JCTable u = table(e);
    // The comparator is used for every column, so ascending by Name gives cba.
    new TableSorter(u, e, Collections.reverseOrder());
    click(u, -1, 0);
    click(u, -1, 0);
    assertEquals("cba", view(u));
  }

  @Test
  public void unsortFrozenColumnsCellClicksAndProgramOnlySorting() {
    JCVectorDataSource d = data("bx", "ay", "cx");
    JCTable t = table(d);
    TableSorter s = new TableSorter(t, d);
    click(t, -1, 0);
    click(t, -1, 1);
    // unsort resets every direction and restores source order.
    s.unsort();
    assertEquals("bac", view(t));
    assertEquals(0, direction(d, 0));
    assertEquals(0, direction(d, 1));

    s.setFrozenColumn(1);
    // After freezing column 1, a click on column 0's label changes nothing. Clicks on a data cell
    // (row 0) change nothing either.
    click(t, -1, 0);
    assertEquals(0, direction(d, 0));
    click(t, 0, 1);
    assertEquals(0, direction(d, 1));
    s.beforeSelect(new JCSelectEvent(t, 0, 1));
    assertEquals(0, direction(d, 1));
    // A select event on the label row (-1) sorts column 1 descending.
    s.beforeSelect(new JCSelectEvent(t, -1, 1));
    assertEquals(-1, direction(d, 1));

    // a new sorter clears the directions; one without user sorting ignores clicks
    JCTable u = table(d);
    // Building a sorter resets the directions the previous sorter left. With false, label clicks
    // do nothing.
    TableSorter p = new TableSorter(u, d, false);
    assertEquals(0, direction(d, 1));
    click(u, -1, 0);
    assertEquals(0, direction(d, 0));
    ((SortLabel) d.getTableColumnLabel(0)).setDirection(1);
    // sort applies a direction set in code: ascending gives abc.
    p.sort();
    assertEquals("abc", view(u));
  }

  @Test
  public void columnsWithoutSortLabelsStayUnsorted() {
    JCVectorDataSource d = data("bx", "ay", "cx");
    // Column 1 has no SortLabel, so only Name can be sorted.
    d.setColumnLabel(1, null);
    JCTable t = table(d);
    TableSorter s = new TableSorter(t, d);
    click(t, -1, 0);
    assertEquals("cba", view(t));
    s.unsort();
    assertEquals("bac", view(t));
    // new data with plain labels
    JCVectorDataSource e = data("bx", "ay", "cx");
    s.setData(e);
    // The new data has plain labels, so sort leaves the source order.
    s.sort();
    assertEquals("bac", view(t));
  }
}
