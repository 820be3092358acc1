/*
 * Stand-in for JClass LiveTable's JCTable, which no registry serves: a table component built on a
 * javax.swing.JTable in a JScrollPane. It shows a TableDataModel through its TableDataView (a row
 * order that Sort sorts), with column labels (row -1) and row labels (column -1), hidden rows and
 * columns, and column widths in characters or pixels: 33001 (every row measured) and 33002 (the
 * first rows set by setVariableEstimateCount measured) are the table's own widths, any other pixel
 * width is the user's and wins over a character width. -999 is no value, -998 all columns, -997
 * all rows. Cell styles, editors and renderers chosen by the class of a value (renderers also for
 * labels), cell display listeners (a cell shows what they leave as display data), resize listeners
 * (each step of a column border drag, heard before the column takes its new width), spanned
 * ranges, selection (a press on a row label selects the row), a popup menu and scroll bars.
 * Presses, releases and clicks on its parts reach its own mouse listeners in its coordinates;
 * once a mouse wheel listener is added, the wheel goes to it instead of scrolling by itself.
 */
package com.klg.jclass.table;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JCTable extends JPanel {
  public static final int NOVALUE = -999;
  public static final int ALLCOLUMNS = -998;
  public static final int ALLROWS = -997;
  public static final int VARIABLE = 33001;
  public static final int VARIABLE_ESTIMATE = 33002;
  private static final int MIN_WIDTH = 15;
  private static final int MARGIN = 3;
  private static final int DEFAULT_VISIBLE_ROWS = 10;

  private TableDataModel dataSource;
  private final TableDataView dataView = new TableDataView(this);
  private final JCTableDataListener dataListener = new JCTableDataListener() {
    public void dataChanged(JCTableDataEvent e) {
      sourceChanged(e);
    }
  };
  private final Set<Integer> hiddenRows = new HashSet<Integer>();      // source rows
  private final Set<Integer> hiddenColumns = new HashSet<Integer>();
  private int[] visible = new int[0];     // JTable row -> table row
  private int[] before = new int[0];      // table row -> visible rows above it
  private final Map<Integer, Integer> pixelWidths = new HashMap<Integer, Integer>();
  private final Map<Integer, Integer> charWidths = new HashMap<Integer, Integer>();
  private int allPixelWidth = VARIABLE;
  private final Map<Integer, Integer> measuredAll = new HashMap<Integer, Integer>();
  private final Map<Integer, Integer> measuredEstimate = new HashMap<Integer, Integer>();
  private int estimateCount = 10;
  private int labelWidth = -1;
  private int visibleRows = NOVALUE;
  private int visibleColumns = NOVALUE;
  private final Vector styles = new Vector();    // {row, column, style}, the last match wins
  private final JCCellStyle defaultStyle = new JCCellStyle();
  private final Map<Class, TableCellRenderer> renderers = new HashMap<Class, TableCellRenderer>();
  private final Map<Class, TableCellEditor> editors = new HashMap<Class, TableCellEditor>();
  private final Vector displayListeners = new Vector();
  private final Vector resizeListeners = new Vector();
  private Vector spans = new Vector();
  private boolean rowLabelDisplay = true;
  private boolean repaintEnabled = true;
  private boolean popupMenuEnabled = true;
  private boolean traverseCycle = true;
  private final boolean resizeEven = false;   // no caller switches even resizing on
  private boolean applying;

  private final AbstractTableModel cellModel = new AbstractTableModel() {
    public int getRowCount() {
      return visible.length;
    }

    public int getColumnCount() {
      return getNumColumns();
    }

    public Object getValueAt(int row, int column) {
      return dataView.getTableDataItem(visible[row], column);
    }

    public boolean isCellEditable(int row, int column) {
      return dataSource instanceof EditableTableDataModel
          && styleAt(visible[row], column).isEditable();
    }

    public void setValueAt(Object value, int row, int column) {
      dataView.setTableDataItem(value, visible[row], column);
    }
  };
  private final AbstractTableModel labelModel = new AbstractTableModel() {
    public int getRowCount() {
      return visible.length;
    }

    public int getColumnCount() {
      return 1;
    }

    public Object getValueAt(int row, int column) {
      return dataSource.getTableRowLabel(dataView.dataRow(visible[row]));
    }
  };
  final InnerTable table = new InnerTable();
  private final JTable rowLabels = new JTable(labelModel);
  private final JScrollPane scrollPane = new JScrollPane(table);
  private final TableCellRenderer labelRenderer;

  public JCTable() {
    super(new BorderLayout());
    table.setAutoCreateColumnsFromModel(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setCellSelectionEnabled(true);
    table.getTableHeader().setReorderingAllowed(false);
    final TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
    labelRenderer = new TableCellRenderer() {
      public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                                                     boolean focus, int row, int column) {
        TableCellRenderer r = rendererFor(value);
        return (r != null ? r : headerRenderer).getTableCellRendererComponent(
            t, value, selected, focus, row, column);
      }
    };
    table.getTableHeader().setDefaultRenderer(labelRenderer);
    rowLabels.setDefaultRenderer(Object.class, labelRenderer);
    rowLabels.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    rowLabels.setRowSelectionAllowed(false);
    rowLabels.setFocusable(false);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setRowHeaderView(rowLabels);
    JLabel corner = new JLabel();
    corner.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner);
    add(scrollPane, BorderLayout.CENTER);

    MouseAdapter forward = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        MouseEvent m = pass(e);
        JCCellPosition p = XYToCell(m.getX(), m.getY());
        if (SwingUtilities.isLeftMouseButton(e) && p != null && e.getSource() == rowLabels) {
          setSelection(p.row, 0, p.row, getNumColumns() - 1);
        }
      }

      public void mouseReleased(MouseEvent e) {
        pass(e);
      }

      public void mouseClicked(MouseEvent e) {
        pass(e);
      }
    };
    table.addMouseListener(forward);
    table.getTableHeader().addMouseListener(forward);
    rowLabels.addMouseListener(forward);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    scrollPane.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        if (!scrollPane.isWheelScrollingEnabled()) {
          dispatchEvent(SwingUtilities.convertMouseEvent(scrollPane, e, JCTable.this));
        }
      }
    });

    // Tab and Shift+Tab stop at the last and first cell unless the traversal cycles.
    ActionMap am = table.getActionMap();
    for (final String name : new String[] {"selectNextColumnCell", "selectPreviousColumnCell"}) {
      final Action a = am.get(name);
      am.put(name, new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          int r = table.getSelectionModel().getLeadSelectionIndex();
          int c = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
          boolean atEnd = name.startsWith("selectNext")
              ? (r == table.getRowCount() - 1 && c == table.getColumnCount() - 1)
              : (r <= 0 && c <= 0);
          if (traverseCycle || !atEnd) {
            a.actionPerformed(e);
          }
        }
      });
    }
    viewChanged();
  }

  private MouseEvent pass(MouseEvent e) {
    MouseEvent m = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, this);
    dispatchEvent(m);
    return m;
  }

  // ---- data

  public void setDataSource(TableDataModel source) {
    if (dataSource != null) {
      dataSource.removeTableDataListener(dataListener);
    }
    dataSource = source;
    if (source != null) {
      source.addTableDataListener(dataListener);
    }
    dataView.reset();
    viewChanged();
  }

  public TableDataModel getDataSource() {
    return dataSource;
  }

  public TableDataView getDataView() {
    return dataView;
  }

  public int getNumRows() {
    return dataSource == null ? 0 : dataSource.getNumRows();
  }

  public int getNumColumns() {
    return dataSource == null ? 0 : dataSource.getNumColumns();
  }

  /** Shows the source's rows in their own order again. */
  public void resetSortedRows() {
    dataView.reset();
    viewChanged();
  }

  private void sourceChanged(JCTableDataEvent e) {
    int row = e.getRow();
    switch (e.getCommand()) {
    case 1:
      if (!dataView.isSorted()) {
        if (visible.length > 0) {
          cellModel.fireTableRowsUpdated(0, visible.length - 1);
        }
        clearMeasures();
        applyWidths();
        return;
      }
      break;
    case 3:
      shiftHiddenRows(row, 1);
      if (!dataView.isSorted()) {
        refreshView();
        if (!isHidden(row)) {
          for (Map.Entry<Integer, Integer> m : measuredAll.entrySet()) {
            m.setValue(Math.max(m.getValue(), cellWidth(before[row], m.getKey()) + 2 * MARGIN));
          }
          if (before[row] < estimateCount) {
            measuredEstimate.clear();
          }
        }
        applyWidths();
        return;
      }
      break;
    case 5:
      for (int i = 0; i < e.getNumAffected(); i++) {
        hiddenRows.remove(row + i);
      }
      shiftHiddenRows(row + e.getNumAffected(), -e.getNumAffected());
      break;
    default:
      break;
    }
    viewChanged();
  }

  private void shiftHiddenRows(int from, int by) {
    Set<Integer> moved = new HashSet<Integer>();
    for (Integer r : hiddenRows) {
      moved.add(r >= from ? r + by : r);
    }
    hiddenRows.clear();
    hiddenRows.addAll(moved);
  }

  /** Rebuilds rows, columns and widths after the view or the source changed. */
  void viewChanged() {
    refreshView();
    clearMeasures();
    applyWidths();
  }

  private void refreshView() {
    dataView.refresh();
    int n = getNumRows();
    int[] vis = new int[n];
    int count = 0;
    before = new int[n];
    for (int t = 0; t < n; t++) {
      before[t] = count;
      if (!isHidden(t)) {
        vis[count++] = t;
      }
    }
    visible = Arrays.copyOf(vis, count);
    TableColumnModel cm = table.getColumnModel();
    if (cm.getColumnCount() != getNumColumns()) {
      while (cm.getColumnCount() > 0) {
        cm.removeColumn(cm.getColumn(0));
      }
      for (int c = 0; c < getNumColumns(); c++) {
        cm.addColumn(new Column(c));
      }
    }
    for (int c = 0; c < cm.getColumnCount(); c++) {
      cm.getColumn(c).setHeaderValue(dataSource.getTableColumnLabel(c));
    }
    cellModel.fireTableDataChanged();
    labelModel.fireTableDataChanged();
    table.getTableHeader().repaint();
  }

  private boolean isHidden(int row) {
    return hiddenRows.contains(dataView.dataRow(row));
  }

  // ---- rows, columns and widths

  public void setRowHidden(int row, boolean hidden) {
    int source = row >= 0 && row < before.length ? dataView.dataRow(row) : row;
    if (hidden) {
      hiddenRows.add(source);
    } else {
      hiddenRows.remove(source);
    }
    viewChanged();
  }

  public void setColumnHidden(int column, boolean hidden) {
    if (hidden) {
      hiddenColumns.add(column);
    } else {
      hiddenColumns.remove(column);
    }
    applyWidths();
  }

  public boolean isColumnHidden(int column) {
    return hiddenColumns.contains(column);
  }

  public void setRowLabelDisplay(boolean display) {
    rowLabelDisplay = display;
    scrollPane.setRowHeaderView(display ? rowLabels : null);
    applyWidths();
  }

  public void setPixelWidth(int column, int width) {
    if (column == ALLCOLUMNS) {
      allPixelWidth = width;
      pixelWidths.keySet().removeIf(c -> c >= 0);
    } else {
      pixelWidths.put(column, width);
    }
    applyWidths();
  }

  /** The pixel width last set for the column (33001 when none was). */
  public int getPixelWidth(int column) {
    Integer w = pixelWidths.get(column);
    return w != null ? w : (column >= 0 ? allPixelWidth : VARIABLE);
  }

  public void setCharWidth(int column, int chars) {
    charWidths.put(column, chars);
    applyWidths();
  }

  public int getCharWidth(int column) {
    Integer w = charWidths.get(column);
    return w != null ? w : NOVALUE;
  }

  /** The width the column has now in pixels (0 when hidden). */
  public int getColumnPixelWidth(int column) {
    if (column < 0) {
      return labelWidth;
    }
    return column < table.getColumnCount() ? table.getColumnModel().getColumn(column).getWidth()
        : 0;
  }

  public int getMinWidth(int column) {
    return column >= 0 && column < table.getColumnCount()
        ? table.getColumnModel().getColumn(column).getMinWidth() : 0;
  }

  public boolean isResizeEven() {
    return resizeEven;
  }

  public void setVariableEstimateCount(int count) {
    estimateCount = count;
    clearMeasures();
    applyWidths();
  }

  public void setVisibleRows(int rows) {
    visibleRows = rows;
    revalidate();
  }

  public void setVisibleColumns(int columns) {
    visibleColumns = columns;
    revalidate();
  }

  private void clearMeasures() {
    measuredAll.clear();
    measuredEstimate.clear();
  }

  private int effectiveWidth(int column) {
    int p = getPixelWidth(column);
    if (p != VARIABLE && p != VARIABLE_ESTIMATE && p != NOVALUE) {
      return p;
    }
    int chars = getCharWidth(column);
    if (chars != NOVALUE) {
      return chars * table.getFontMetrics(table.getFont()).charWidth('0') + 2 * MARGIN;
    }
    return measure(column, p == VARIABLE_ESTIMATE);
  }

  private int measure(int column, boolean estimate) {
    Map<Integer, Integer> cache = estimate ? measuredEstimate : measuredAll;
    Integer cached = cache.get(column);
    if (cached != null) {
      return cached;
    }
    int w = 0;
    if (column >= 0) {
      Object label = table.getColumnModel().getColumn(column).getHeaderValue();
      w = labelRenderer.getTableCellRendererComponent(table, label, false, false, -1, column)
          .getPreferredSize().width;
    }
    int rows = estimate ? Math.min(estimateCount, visible.length) : visible.length;
    for (int j = 0; j < rows; j++) {
      w = Math.max(w, cellWidth(j, column));
    }
    w += 2 * MARGIN;
    cache.put(column, w);
    return w;
  }

  private int cellWidth(int row, int column) {
    if (column < 0) {
      return rowLabels.prepareRenderer(rowLabels.getCellRenderer(row, 0), row, 0)
          .getPreferredSize().width;
    }
    return table.prepareRenderer(table.getCellRenderer(row, column), row, column)
        .getPreferredSize().width;
  }

  private void applyWidths() {
    applying = true;
    try {
      TableColumnModel cm = table.getColumnModel();
      for (int c = 0; c < cm.getColumnCount(); c++) {
        TableColumn tc = cm.getColumn(c);
        if (isColumnHidden(c)) {
          tc.setMinWidth(0);
          tc.setMaxWidth(0);
        } else {
          tc.setMaxWidth(Integer.MAX_VALUE);
          tc.setMinWidth(MIN_WIDTH);
        }
        int w = isColumnHidden(c) ? 0 : effectiveWidth(c);
        tc.setPreferredWidth(w);
        tc.setWidth(w);
      }
      int lw = rowLabelDisplay ? Math.max(0, effectiveWidth(-1)) : 0;
      if (lw != labelWidth) {
        labelWidth = lw;
        if (rowLabels.getColumnCount() > 0) {
          rowLabels.getColumnModel().getColumn(0).setPreferredWidth(lw);
          rowLabels.getColumnModel().getColumn(0).setWidth(lw);
        }
        rowLabels.setPreferredScrollableViewportSize(new Dimension(lw, 1));
        scrollPane.revalidate();
      }
    } finally {
      applying = false;
    }
  }

  /** A column whose width the user drags tells the resize listeners before it takes it. */
  private class Column extends TableColumn {
    Column(int index) {
      super(index);
    }

    public void setWidth(int width) {
      if (!applying && table.getTableHeader().getResizingColumn() == this) {
        width = Math.max(getMinWidth(), Math.min(width, getMaxWidth()));
        if (width != getWidth()) {
          JCResizeCellEvent e = new JCResizeCellEvent(JCTable.this, getModelIndex(), width);
          Vector v = (Vector) resizeListeners.clone();
          for (int i = 0; i < v.size(); i++) {
            ((JCResizeCellMotionListener) v.elementAt(i)).resizeCellDragged(e);
          }
          pixelWidths.put(getModelIndex(), width);
          super.setPreferredWidth(width);
        }
      }
      super.setWidth(width);
    }
  }

  // ---- cells

  /** The table (not source) row and column at a point; null outside every cell and label. */
  public JCCellPosition XYToCell(int x, int y) {
    Point view = scrollPane.getViewport().getViewPosition();
    int column = -1;
    int row = -1;
    if (x >= labelWidth) {
      column = table.columnAtPoint(new Point(x - labelWidth + view.x, 0));
      if (column < 0) {
        return null;
      }
    }
    if (y >= headerHeight()) {
      int j = table.rowAtPoint(new Point(0, y - headerHeight() + view.y));
      if (j < 0) {
        return null;
      }
      row = visible[j];
    }
    return new JCCellPosition(row, column);
  }

  /** A cell's or label's bounds in the table's coordinates; hidden ones have no width or height. */
  public Rectangle getCellBounds(int row, int column) {
    Point view = scrollPane.getViewport().getViewPosition();
    Rectangle r = new Rectangle();
    if (column < 0) {
      r.width = labelWidth;
    } else if (column < table.getColumnCount()) {
      Rectangle c = table.getCellRect(0, column, true);
      r.x = labelWidth + c.x - view.x;
      r.width = c.width;
    }
    if (row < 0) {
      r.height = headerHeight();
    } else if (row < before.length) {
      r.y = headerHeight() + before[row] * table.getRowHeight() - view.y;
      r.height = isHidden(row) ? 0 : table.getRowHeight();
    }
    return r;
  }

  private int headerHeight() {
    return table.getTableHeader().getPreferredSize().height;
  }

  public JCCellStyle getDefaultCellStyle() {
    return defaultStyle;
  }

  public void setCellStyle(int row, int column, JCCellStyle style) {
    styles.addElement(new Object[] {row, column, style});
    table.repaint();
  }

  private JCCellStyle styleAt(int row, int column) {
    for (int i = styles.size() - 1; i >= 0; i--) {
      Object[] s = (Object[]) styles.elementAt(i);
      int r = (Integer) s[0];
      int c = (Integer) s[1];
      if ((r == row || r == ALLROWS) && (c == column || c == ALLCOLUMNS)) {
        return (JCCellStyle) s[2];
      }
    }
    return defaultStyle;
  }

  /** The renderer for cells and labels whose value is of the class (or a subclass). */
  public void setCellRenderer(Class type, TableCellRenderer renderer) {
    renderers.put(type, renderer);
    viewChanged();
  }

  private TableCellRenderer rendererFor(Object value) {
    for (Class k = value == null ? null : value.getClass(); k != null; k = k.getSuperclass()) {
      if (renderers.containsKey(k)) {
        return renderers.get(k);
      }
    }
    return null;
  }

  /** The editor for cells whose data is of the class (or a subclass). */
  public void setCellEditor(Class type, TableCellEditor editor) {
    editors.put(type, editor);
  }

  /** Stores the value being edited, if any; true unless the editor refuses it. */
  public boolean commitEdit(boolean remove) {
    return !table.isEditing() || table.getCellEditor().stopCellEditing();
  }

  public void addCellDisplayListener(JCCellDisplayListener l) {
    displayListeners.addElement(l);
    viewChanged();
  }

  public void fireJCCellDisplayEvent(JCCellDisplayEvent e) {
    Vector v = (Vector) displayListeners.clone();
    for (int i = 0; i < v.size(); i++) {
      ((JCCellDisplayListener) v.elementAt(i)).cellDisplay(e);
    }
  }

  private Object displayValue(int row, int column) {
    Object data = cellModel.getValueAt(row, column);
    if (displayListeners.isEmpty()) {
      return data;
    }
    JCCellDisplayEvent e = new JCCellDisplayEvent(this, visible[row], column, data);
    fireJCCellDisplayEvent(e);
    return e.getDisplayData();
  }

  /** Each JCCellRange shows its first cell's value over all its cells. */
  public void setSpannedRanges(Vector ranges) {
    spans = new Vector(ranges);
    table.repaint();
  }

  // ---- selection

  public void addResizeCellMotionListener(JCResizeCellMotionListener l) {
    resizeListeners.addElement(l);
  }

  /** Selects the cells from the start to the end cell (whole rows in a list table). */
  public void setSelection(int startRow, int startColumn, int endRow, int endColumn) {
    table.clearSelection();
    int j1 = -1;
    int j2 = -1;
    for (int t = Math.max(0, startRow); t <= endRow && t < before.length; t++) {
      if (!isHidden(t)) {
        j1 = j1 < 0 ? before[t] : j1;
        j2 = before[t];
      }
    }
    int c1 = Math.max(0, startColumn);
    int c2 = Math.min(endColumn, table.getColumnCount() - 1);
    if (j1 >= 0 && c1 <= c2) {
      table.setRowSelectionInterval(j1, j2);
      table.setColumnSelectionInterval(c1, c2);
    }
  }

  public void selectAll() {
    table.selectAll();
  }

  /** The selected cells, one JCCellRange a selected row, in table rows. */
  public Collection getSelectedCells() {
    Vector v = new Vector();
    int[] columns = table.getSelectedColumns();
    for (int j : table.getSelectedRows()) {
      if (!table.getColumnSelectionAllowed()) {
        v.addElement(new JCCellRange(visible[j], 0, visible[j], getNumColumns() - 1));
      } else if (columns.length > 0) {
        v.addElement(new JCCellRange(visible[j], columns[0], visible[j],
                                     columns[columns.length - 1]));
      }
    }
    return v;
  }

  /** 1 a single cell, 2 one range, 3 several ranges. */
  public int getSelectionPolicy() {
    switch (table.getSelectionModel().getSelectionMode()) {
    case ListSelectionModel.SINGLE_SELECTION:
      return 1;
    case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
      return 2;
    default:
      return 3;
    }
  }

  public void setTraverseCycle(boolean cycle) {
    traverseCycle = cycle;
  }

  // ---- popup, scroll bars, painting, wheel

  public TablePopupMenu createPopupMenu() {
    return new TablePopupMenu();
  }

  public boolean isPopupMenuEnabled() {
    return popupMenuEnabled;
  }

  public void setPopupMenuEnabled(boolean enabled) {
    popupMenuEnabled = enabled;
  }

  public JScrollBar getVertSB() {
    return scrollPane.getVerticalScrollBar();
  }

  /** 0 never shown, 1 always shown, 2 shown as needed. */
  public int getVertSBDisplay() {
    int p = scrollPane.getVerticalScrollBarPolicy();
    return p == ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS ? 1
        : p == ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER ? 0 : 2;
  }

  /** 0 never shown, 1 always shown, anything else shown as needed. */
  public void setHorizSBDisplay(int display) {
    scrollPane.setHorizontalScrollBarPolicy(
        display == 0 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        : display == 1 ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
        : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }

  public boolean isRepaintEnabled() {
    return repaintEnabled;
  }

  /** While off, the table paints nothing; switched on, it repaints. */
  public void setRepaintEnabled(boolean enabled) {
    repaintEnabled = enabled;
    if (enabled) {
      repaint();
    }
  }

  protected void paintChildren(Graphics g) {
    if (repaintEnabled) {
      super.paintChildren(g);
    }
  }

  public synchronized void addMouseWheelListener(MouseWheelListener l) {
    super.addMouseWheelListener(l);
    scrollPane.setWheelScrollingEnabled(false);
  }

  /** The JTable that shows the cells. */
  class InnerTable extends JTable {
    InnerTable() {
      super(cellModel);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
      TableCellRenderer r = rendererFor(displayValue(row, column));
      return r != null ? r : super.getCellRenderer(row, column);
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
      boolean focus = isFocusOwner() && getSelectionModel().getLeadSelectionIndex() == row
          && getColumnModel().getSelectionModel().getLeadSelectionIndex() == column;
      return renderer.getTableCellRendererComponent(this, displayValue(row, column),
                                                    isCellSelected(row, column), focus, row,
                                                    column);
    }

    public TableCellEditor getCellEditor(int row, int column) {
      Object value = getValueAt(row, column);
      for (Class k = value == null ? null : value.getClass(); k != null; k = k.getSuperclass()) {
        if (editors.containsKey(k)) {
          return editors.get(k);
        }
      }
      return super.getCellEditor(row, column);
    }

    public String getToolTipText(MouseEvent e) {
      String s = JCTable.this.getToolTipText(SwingUtilities.convertMouseEvent(this, e,
                                                                               JCTable.this));
      return s != null ? s : super.getToolTipText(e);
    }

    public Dimension getPreferredScrollableViewportSize() {
      int w = 0;
      int n = 0;
      for (int c = 0; c < getColumnCount() && (visibleColumns == NOVALUE || n < visibleColumns);
           c++) {
        if (!isColumnHidden(c)) {
          w += getColumnModel().getColumn(c).getWidth();
          n++;
        }
      }
      int rows = visibleRows == NOVALUE ? DEFAULT_VISIBLE_ROWS : visibleRows;
      return new Dimension(w, rows * getRowHeight());
    }

    protected void paintComponent(Graphics g) {
      if (!repaintEnabled) {
        return;
      }
      super.paintComponent(g);
      for (int i = 0; i < spans.size(); i++) {
        JCCellRange s = (JCCellRange) spans.elementAt(i);
        int j1 = -1;
        int j2 = -1;
        for (int t = Math.max(0, s.start_row); t <= s.end_row && t < before.length; t++) {
          if (!isHidden(t)) {
            j1 = j1 < 0 ? before[t] : j1;
            j2 = before[t];
          }
        }
        int c2 = Math.min(s.end_column, getColumnCount() - 1);
        if (j1 < 0 || s.start_column < 0 || s.start_column > c2) {
          continue;
        }
        Rectangle r = getCellRect(j1, s.start_column, false)
            .union(getCellRect(j2, c2, false));
        Component c = prepareRenderer(getCellRenderer(j1, s.start_column), j1, s.start_column);
        g.setColor(getBackground());
        g.fillRect(r.x, r.y, r.width, r.height);
        SwingUtilities.paintComponent(g, c, this, r);
      }
    }
  }
}
