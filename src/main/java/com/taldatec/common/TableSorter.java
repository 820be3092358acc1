package com.taldatec.common;

import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.Sort;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;

/**
 * A sorter for a <code>JCTable</code>. The column labels of the table's
 * data source are replaced by sort labels; clicking on a column label
 * cycles the sort direction of that column and re-sorts the table by all
 * columns that have a sort direction.
 */
public class TableSorter extends MouseAdapter implements JCSelectListener {
    private Comparator comparator;
    private JCTable table;
    private JCVectorDataSource data;
    /**
     * Static, so it is shared by every sorter and created by whichever constructor runs first.
     */
    private static SortLabelRenderer labelRenderer;
    private boolean sortingByUser = true;
    /**
     * Columns with an index below this value ignore label clicks. 0 makes every column sortable.
     */
    private int frozenColumn = 0;

    /**
     * Creates a default sorter for a specific table. User sorting is
     * enabled.
     * @param table the target table on which to act
     * @param data the table's data model
     */
    public TableSorter(JCTable table, JCVectorDataSource data) {
        this(table, data, true);
    }

    /**
     * Creates a new sorter for a specific table.
     * @param table the target table on which to act
     * @param data the table's data model
     * @param sortingByUser if true, user sorting is enabled, otherwise the table
     * is only sorted by the program.
     */
    public TableSorter(JCTable table, JCVectorDataSource data, boolean sortingByUser) {
        this.table = table;
        this.data = data;
        if (labelRenderer == null) {
            labelRenderer = new SortLabelRenderer();
        }
        this.sortingByUser = sortingByUser;
        makeSortLabels();
    }

    
    /**
     * Creates a sorter for a specific table, that uses a comparator that
     * is used to compare all columns.
     * @param table the target table on which to act
     * @param data the table's data model
     * @param comparator the comparator to use for all columns. If comparator
     * is set to null, the default comparator is used for each specific column class.
     * User sorting is enabled.
     */
    public TableSorter(JCTable table, JCVectorDataSource data, Comparator comparator) {
        // This constructor does not touch sortingByUser, which keeps its default of true.
        this.table = table;
        this.comparator = comparator;
        this.data = data;
        if (labelRenderer == null) {
            labelRenderer = new SortLabelRenderer();
        }
        makeSortLabels();
    }

    /**
     * Returns the label renderer for table label sorting.
     */
    public SortLabelRenderer getLabelRenderer() {
        return labelRenderer;
    }

    /**
     * Every non-null label is replaced by a SortLabel with direction 0, so any earlier sort
     * direction is cleared. sort() reads the direction of every SortLabel.
     */
    protected void makeSortLabels() {
        for (int i = 0; i < data.getNumColumns(); i++) {
            if (data.getTableColumnLabel(i) != null) {
                if (data.getTableColumnLabel(i) instanceof SortLabel) {
                    data.setColumnLabel(i, new SortLabel(((SortLabel)data.getTableColumnLabel(i)).getLabel(),
                                                  0));
                }
                else {
                    data.setColumnLabel(i, new SortLabel(data.getTableColumnLabel(i).toString(),
                                                  0));
                }
            }
        }
        if (sortingByUser) {
          // With user sorting off, no renderer or mouse listener is installed, and the table is
          // sorted only by calls from the program.
          table.setCellRenderer(SortLabel.class, labelRenderer);
          table.addMouseListener(this);
        }
    }

    /**
     * Unsorts the table.
     */
    public void unsort() {
        for (int i = 0; i < table.getDataSource().getNumColumns(); i++) {
            if (data.getTableColumnLabel(i) instanceof SortLabel) {
                ((SortLabel)data.getTableColumnLabel(i)).setDirection(0);
            }
        }
        // Restores the data source's original row order.
        table.resetSortedRows();
    }

    /**
     * Sets a new table data model.
     * @param data the new table data
     */
    public void setData(JCVectorDataSource data) {
      // Only swaps the reference. makeSortLabels is not rerun, so the new data's labels are used
      // as they are.
      this.data = data;
    }

    /**
     * Sorts the table by all columns whose labels have a sort direction.
     */
    @SuppressWarnings("unchecked")
    public void sort() {
        // collect the columns to sort by
        int j = 0;
        // Columns are collected in index order, not click order. For example, directions [0, -1,
        // 0, 1] give cs = [1, 3] and d = [-1, 1].
        int columns[] = new int[data.getNumColumns()];
        int dirs[] = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // A column without a sort label, null or plain, has no direction.
            int dir = data.getTableColumnLabel(i) instanceof SortLabel ?
                ((SortLabel)data.getTableColumnLabel(i)).getDirection() : 0;
            if (dir != 0) {
                columns[j] = i;
                dirs[j] = dir;
                j++;
            }
        }

        // When no column has a direction, the original row order is restored instead of sorting.
        if (j == 0) {
            table.resetSortedRows();
            return;
        }
        int cs[] = new int[j];
        int d[] = new int[j];
        System.arraycopy(columns, 0, cs, 0, j);
        System.arraycopy(dirs, 0, d, 0, j);
        // comparator may be null, in which case the table's default comparison is used for each
        // column.
        Sort.sortByColumn(table, cs, d, comparator);
    }


    /**
     * Cycles the sort direction of a column when its label is selected.
     */
    public void beforeSelect(JCSelectEvent e) {
        // Row -1 is the column label row, so only label selections cycle the sort.
        if (e.getStartRow() == -1) {
            addSortColumn(e.getStartColumn());
        }
    }

    /**
     * Cycles a table column because the user clicks on it. This sort method is called
     * by the mouse clicked event listener.
     * @param col the TableModel column
     * @see #mouseClicked
     */
    public void addSortColumn(int col) {
        Object o = data.getTableColumnLabel(col);
        if (o == null || !(o instanceof SortLabel)) {
          return;
        }
        SortLabel l = (SortLabel)o;
        // cycle: none -> -1 -> 1 -> none
        switch (l.getDirection()) {
        case -1:
            l.setDirection(1);
            break;
        case 0:
            l.setDirection(-1);
            break;
        case 1:
            l.setDirection(0);
            break;
        }
        sort();
    }

    public void afterSelect(JCSelectEvent e) {
    }

    public void select(JCSelectEvent e) {}

    /**
     * Based on the output of the mouse click, the table columns are re-sorted.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        JCCellPosition p = table.XYToCell((int)e.getPoint().getX(),
                                          (int)e.getPoint().getY());
        // A click outside any cell yields null. Labels of frozen columns are not sortable.
        if (p == null || p.column < frozenColumn) {
          return;
        }
        // Row -1 is the column label row; clicks on data cells are ignored.
        if (p.row == -1) {
            addSortColumn(p.column);
        }
    }

  /**
   * Sets the first column that can be sorted by clicking on its label.
   * Clicks on labels of columns before it are ignored. To switch off this
   * functionality set the frozen column to 0.
   * @param frozenColumn the first sortable column
   */
  public void setFrozenColumn(int frozenColumn) {
    this.frozenColumn = frozenColumn;
  }
  /**
   * Returns the currently active frozen column. 0 is default.
   */
  public int getFrozenColumn() {
    return frozenColumn;
  }
}
