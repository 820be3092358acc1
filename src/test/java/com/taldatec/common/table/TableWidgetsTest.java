/*
 * Exercises the table widgets in JUnit: column widths fitted to the table's width, widths saved to
 * and restored from a user config file, undoable row moves, emulated column resize modes, mouse
 * wheel scrolling and a right-click popup menu. Most tests build tables off screen from the small
 * vector sources that data makes, and read back laid-out column widths with widths or row order
 * with rows. Tests that need real mouse events first show the component in a frame through
 * showAndRun, and closeFrame disposes that frame after each test.
 */
package com.taldatec.common.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.undo.CannotUndoException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCResizeCellEvent;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.ChangeManager;
import com.taldatec.common.GuiTestUtil;
import com.taldatec.util.UserConfigFile;

/** The table widgets: width fitting, saved widths, row moves, resize emulation, popup. */
public class TableWidgetsTest {

  /**
   * Gives each test a fresh folder for the config file it writes, so no run sees another run's
   * widths.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set only by showAndRun on the event dispatch thread; it stays null in tests that never show a
   * table, so closeFrame has nothing to dispose.
   */
  private JFrame frame;

  /** A source of rows "a", "b", ... with the given number of columns. */
  private static JCEditableVectorDataSource data(int rows, int columns) {
    JCEditableVectorDataSource d = new JCEditableVectorDataSource();
    d.setNumColumns(columns);
    for (int i = 0; i < rows; i++) {
      Vector v = new Vector();
      for (int c = 0; c < columns; c++) {
        // Each cell is the row letter followed by the column index, so row 2, column 1 holds "c1",
        // which the popup test reads back.
        v.add(String.valueOf((char) ('a' + i)) + c);
      }
      // The rows test relies on rows coming out in the order added, reading "abcde" for five rows.
      d.addRow(Integer.MAX_VALUE, null, v);
    }
    return d;
  }

  /**
   * Reads the width each column actually got from layout, unlike getPixelWidth, which returns the
   * setting, such as JCTable.VARIABLE.
   */
  private static int[] widths(JCTable t) {
    int[] w = new int[t.getNumColumns()];
    for (int i = 0; i < w.length; i++) {
      w[i] = t.getColumnPixelWidth(i);
    }
    return w;
  }

  /**
   * Only the first character of column 0 is taken, the row letter, so the row order reads as a
   * string such as "adbce".
   */
  private static String rows(JCVectorDataSource d) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < d.getNumRows(); i++) {
      s.append(d.getTableDataItem(i, 0).toString().charAt(0));
    }
    return s.toString();
  }

  /** Shows the table in a frame and runs r on the event dispatch thread. */
  private void showAndRun(final JComponent t, final Runnable r) throws Exception {
    // invokeAndWait blocks the test thread until the frame is up and r has run, so the assertions
    // after showAndRun see the final state.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame = new JFrame();
        frame.getContentPane().add(t);
        frame.setSize(600, 300);
        frame.setVisible(true);
        // Lays out the frame before r runs, so the header and cell rectangles it reads match what
        // is on screen.
        frame.validate();
        r.run();
      }
    });
  }

  @After
  public void closeFrame() throws Exception {
    if (frame != null) {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.dispose();
        }
      });
    }
  }

  @Test
  public void flexTableSpreadsItsWidthOverTheVisibleColumns() {
    FlexTable t = new FlexTable();
    t.setDataSource(data(3, 3));
    t.setRowLabelDisplay(false);
    t.setPixelWidth(-1, 0);
    // 500 pixels over three columns gives 166 each by integer division, and 500 - 2 * 166 = 168
    // for the last.
    t.setBounds(0, 0, 500, 100);
    // the rounding remainder goes to the last column
    assertTrue(Arrays.toString(widths(t)), Arrays.equals(new int[] {166, 166, 168}, widths(t)));
    // A hidden column gets width 0, and the 500 pixels split over the two columns left: 250 each.
    t.setColumnHidden(1, true);
    t.setBounds(0, 0, 500, 100);
    assertTrue(Arrays.equals(new int[] {250, 0, 250}, widths(t)));
    t.setColumnHidden(0, true);
    t.setColumnHidden(2, true);
    // With every column hidden there is nothing to size, so column 0 keeps the 250 from the last
    // layout although the table is now 300 wide.
    t.setBounds(0, 0, 300, 100);
    assertEquals(250, t.getPixelWidth(0));
    // painting comes back on after a layout that had nothing to size
    assertTrue(t.isRepaintEnabled());
  }

  @Test
  public void flexListTableStretchesItsLastColumnToTheWidthLeft() {
    JCTable t = new ListTablePanel().getTable();
    t.setBounds(0, 0, 400, 300);
    // Laying out the panel's table before it has any data must not leave painting switched off.
    assertTrue(t.isRepaintEnabled());
    JCEditableVectorDataSource d = data(3, 2);
    t.setDataSource(d);
    t.setRowLabelDisplay(false);
    t.setPixelWidth(0, 100);
    t.setPixelWidth(1, 50);
    t.setBounds(0, 0, 400, 300);
    // 400 minus column 0's 100 leaves 300, which overrides the last column's own setting of 50.
    assertEquals(300, t.getColumnPixelWidth(1));

    // rows beyond the height leave room for the vertical scroll bar
    for (int i = 3; i < 40; i++) {
      d.addRow(Integer.MAX_VALUE, null, new Vector(Arrays.asList("x", "y")));
    }
    // The width is set back to 50 before each layout, so each assertion shows what that layout
    // computed and not what a previous one left.
    t.setPixelWidth(1, 50);
    t.setBounds(0, 0, 400, 300);
    // With 40 rows taller than 300 pixels, the last column loses the scroll bar's preferred width:
    // 300 - bar.
    int bar = t.getVertSB().getPreferredSize().width;
    assertEquals(300 - bar, t.getColumnPixelWidth(1));
    // hidden rows take no height
    for (int i = 3; i < 40; i++) {
      t.setRowHidden(i, true);
    }
    t.setPixelWidth(1, 50);
    t.setBounds(0, 0, 400, 300);
    assertEquals(300, t.getColumnPixelWidth(1));

    // too narrow: only a last column of the table's own width shrinks
    t.setPixelWidth(1, 100);
    // At 150 wide only 50 would be left, yet this table keeps its setting of 100, while the
    // FlexListTable built below gets 150 - 100 = 50.
    t.setBounds(0, 0, 150, 300);
    assertEquals(100, t.getColumnPixelWidth(1));
    FlexListTable u = new FlexListTable();
    u.setDataSource(data(3, 2));
    u.setRowLabelDisplay(false);
    u.setPixelWidth(0, 100);
    u.setBounds(0, 0, 150, 300);
    assertEquals(50, u.getPixelWidth(1));
  }

  @Test
  public void columnWidthsAreSavedRestoredAndResetThroughTheConfigFile() throws Exception {
    // Both UserConfigFile instances use this one path, so the second reads what the first wrote.
    String path = new File(tmp.getRoot(), "user.cfg").getPath();
    UserConfigFile config = new UserConfigFile();
    config.setConfigFile(path);
    ExtendedListTable a = new ExtendedListTable();
    a.setDataSource(data(2, 2));
    PopupTable p = new PopupTable();
    p.setDataSource(data(2, 2));
    // only tables with a user width are saved
    a.saveColumnWidths(config, "list");
    p.saveColumnWidths(config, "popup");
    // Keys are the prefix followed by the column index, as "list0" and "popup1" below show.
    assertNull(config.get("list0", null));
    a.setPixelWidth(0, 120);
    p.setPixelWidth(1, 90);
    a.saveColumnWidths(config, "list");
    p.saveColumnWidths(config, "popup");
    // Writes to disk so the widths reach the second instance through the file, not through memory.
    config.write();

    UserConfigFile read = new UserConfigFile();
    read.setConfigFile(path);
    ExtendedListTable b = new ExtendedListTable();
    b.setDataSource(data(2, 2));
    b.restoreColumnWidths(read, "list");
    assertEquals(120, b.getColumnPixelWidth(0));
    // Column 1 had nothing stored and keeps its setting of VARIABLE.
    assertEquals(JCTable.VARIABLE, b.getPixelWidth(1));
    PopupTable q = new PopupTable();
    q.setDataSource(data(2, 2));
    // The last argument is the width for columns without a stored value: prefix "none" has nothing
    // stored, so column 0 gets 40, while column 1 gets the stored 90.
    q.restoreColumnWidths(read, "popup", 40);
    assertEquals(90, q.getColumnPixelWidth(1));
    q.restoreColumnWidths(read, "none", 40);
    assertEquals(40, q.getColumnPixelWidth(0));
    // A column without a stored width keeps its width of 20 characters.
    PopupTable c = new PopupTable();
    PopupListTable l = new PopupListTable();
    for (JCTable t : new JCTable[] { c, l }) {
      t.setDataSource(data(2, 1));
      t.setCharWidth(0, 20);
    }
    int w = c.getColumnPixelWidth(0);
    // A width above 100 shows the 20-character setting took effect, so the equality checks after
    // restoring mean something.
    assertTrue(w > 100);
    c.restoreColumnWidths(read, "none");
    l.restoreColumnWidths(read, "none");
    assertEquals(w, c.getColumnPixelWidth(0));
    assertEquals(w, l.getColumnPixelWidth(0));

    // Reset removes the stored keys and puts the columns back to VARIABLE_ESTIMATE, so a save
    // right after it stores nothing for list0.
    b.resetColumnWidths(read, "list");
    q.resetColumnWidths(read, "popup");
    assertNull(read.get("list0", null));
    assertNull(read.get("popup1", null));
    assertEquals(JCTable.VARIABLE_ESTIMATE, b.getPixelWidth(0));
    b.saveColumnWidths(read, "list");
    assertNull(read.get("list0", null));
  }

  @Test
  public void rowsMoveUpAndDownWithUndoAndRedo() {
    final JCEditableVectorDataSource d = data(5, 1);
    final JCTable t = new JCTable();
    t.setDataSource(d);
    final ChangeManager changes = new ChangeManager();
    MoveUpDownPanel panel = new MoveUpDownPanel(MoveUpDownPanel.HORIZONTAL);
    panel.setDownAction(new AbstractAction("Down") {
      public void actionPerformed(ActionEvent e) {
        int[] rows = TableUtils.getSelectedRows(t);
        // The arguments are the first selected row, the number of rows and the direction, +1 for
        // down and -1 for up; the assertions show the rows already moved once the action returns.
        changes.addEdit(new RowMove(t, d, rows[0], rows.length, 1));
      }
    });
    panel.setUpAction(new AbstractAction("Up") {
      public void actionPerformed(ActionEvent e) {
        int[] rows = TableUtils.getSelectedRows(t);
        changes.addEdit(new RowMove(t, d, rows[0], rows.length, -1));
      }
    });
    // Selects rows 1 and 2, "b" and "c".
    t.setSelection(1, 0, 2, 0);
    // b and c move one down past d, giving "adbce", and the selection follows them to rows 2 and
    // 3.
    panel.jButtonDown.doClick();
    assertEquals("adbce", rows(d));
    assertTrue(Arrays.equals(new int[] {2, 3}, TableUtils.getSelectedRows(t)));
    panel.jButtonUp.doClick();
    // The first Up restores "abcde" with rows 1 and 2 selected; the second moves b and c above a:
    // "bcade".
    panel.jButtonUp.doClick();
    assertEquals("bcade", rows(d));
    assertEquals(0, TableUtils.getFirstSelectedRow(t));
    // Undoes only the last Up, back to "abcde" with rows 1 and 2 selected again.
    changes.undo();
    assertEquals("abcde", rows(d));
    assertTrue(Arrays.equals(new int[] {1, 2}, TableUtils.getSelectedRows(t)));
    changes.undo();
    // The two undos reverse the first Up ("adbce") and then the Down ("abcde"), leaving nothing to
    // undo.
    changes.undo();
    assertEquals("abcde", rows(d));
    assertFalse(changes.canUndo());
    changes.redo();
    assertEquals("adbce", rows(d));

    // the ends cannot be passed
    try {
      // Row 0 cannot go up, so the constructor throws CannotUndoException.
      new RowMove(t, d, 0, 1, -1);
      fail();
    } catch (CannotUndoException expected) { }
    try {
      // Rows 3 and 4 end at row 5, the row count, so there is no room to go down.
      new RowMove(t, d, 3, 2, 1);
      fail();
    } catch (CannotUndoException expected) { }
    // The refused moves left the data as the redo left it.
    assertEquals("adbce", rows(d));
    t.setSelection(-1, 0, -1, 0);
    assertEquals(-1, TableUtils.getFirstSelectedRow(t));
  }

  @Test
  public void draggingAColumnBorderIsCompensatedByTheNextColumn() throws Exception {
    final JCTable t = new JCTable();
    t.setDataSource(data(3, 4));
    t.setPixelWidth(JCTable.ALLCOLUMNS, 100);
    // The emulator listens to resize motion with NEXT_COLUMN as its mode.
    t.addResizeCellMotionListener(
        new JTableColumnResizeEmulator(JTableColumnResizeEmulator.NEXT_COLUMN));
    showAndRun(t, new Runnable() {
      public void run() {
        JTableHeader header = GuiTestUtil.find(t, JTableHeader.class);
        Rectangle r = header.getHeaderRect(0);
        // The last pixel of column 0's header rectangle lies on its right border.
        int x = r.x + r.width - 1;
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0,
                                            InputEvent.BUTTON1_DOWN_MASK, x, 2, 1, false,
                                            MouseEvent.BUTTON1));
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0,
                                            InputEvent.BUTTON1_DOWN_MASK, x + 30, 2, 0, false,
                                            MouseEvent.BUTTON1));
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, x + 30, 2,
                                            1, false, MouseEvent.BUTTON1));
      }
    });
    // Column 0 grows by the 30 dragged to 130 and column 1 gives up the same 30, down to 70, so
    // the total stays 400.
    assertTrue(Arrays.toString(widths(t)),
               Arrays.equals(new int[] {130, 70, 100, 100}, widths(t)));
  }

  /** Widths after column 'column' of four 'start' wide columns is resized to 'to'. */
  private static int[] resize(int mode, int[] start, int hidden, int column, int to) {
    // Builds an off-screen table, hides column 'hidden' unless it is negative, and calls
    // resizeCellDragged directly with no mouse events.
    JCTable t = new JCTable();
    t.setDataSource(data(2, start.length));
    for (int i = 0; i < start.length; i++) {
      t.setPixelWidth(i, start[i]);
    }
    if (hidden >= 0) {
      t.setColumnHidden(hidden, true);
    }
    new JTableColumnResizeEmulator(mode).resizeCellDragged(new JCResizeCellEvent(t, column, to));
    return widths(t);
  }

  private static void assertWidths(int[] expected, int[] actual) {
    assertTrue(Arrays.toString(actual), Arrays.equals(expected, actual));
  }

  @Test
  public void theModesCompensateWithTheirColumnsDownToTheMinimum() {
    int[] even = {100, 100, 100, 100};
    assertWidths(even, resize(JTableColumnResizeEmulator.OFF, even, -1, 1, 130));
    // The resized column 1 stays 100 in every result: only the compensating columns change here;
    // NEXT_COLUMN takes the 30 from column 2, leaving 70.
    assertWidths(new int[] {100, 100, 70, 100},
                 resize(JTableColumnResizeEmulator.NEXT_COLUMN, even, -1, 1, 130));
    // Shrinking column 1 to 70 gives the 30 freed to column 2: 130.
    assertWidths(new int[] {100, 100, 130, 100},
                 resize(JTableColumnResizeEmulator.NEXT_COLUMN, even, -1, 1, 70));
    // SUBSEQUENT_COLUMNS splits the 30 over columns 2 and 3: 15 each, down to 85.
    assertWidths(new int[] {100, 100, 85, 85},
                 resize(JTableColumnResizeEmulator.SUBSEQUENT_COLUMNS, even, -1, 1, 130));
    assertWidths(new int[] {100, 100, 100, 70},
                 resize(JTableColumnResizeEmulator.LAST_COLUMN, even, -1, 1, 130));
    // ALL_COLUMNS spreads the 30 over the three other columns, 0, 2 and 3: 10 each, down to 90.
    assertWidths(new int[] {90, 100, 90, 90},
                 resize(JTableColumnResizeEmulator.ALL_COLUMNS, even, -1, 1, 130));
    // a column at its minimum passes the rest on; hidden columns take no part
    assertWidths(new int[] {100, 100, 15, 75},
                 resize(JTableColumnResizeEmulator.NEXT_COLUMN, new int[] {100, 100, 20, 100},
                        -1, 1, 130));
    // Hidden column 2 keeps width 0 and is skipped; column 3 takes all 30.
    assertWidths(new int[] {100, 100, 0, 70},
                 resize(JTableColumnResizeEmulator.NEXT_COLUMN, even, 2, 1, 130));
    // nothing right of the last column, and no column for a row resize
    assertWidths(even, resize(JTableColumnResizeEmulator.NEXT_COLUMN, even, -1, 3, 130));
    assertWidths(even,
                 resize(JTableColumnResizeEmulator.ALL_COLUMNS, even, -1, JCTable.NOVALUE, 130));
    JTableColumnResizeEmulator e = new JTableColumnResizeEmulator(7);
    // Mode 7 is not one of the modes and is read back as OFF.
    assertEquals(JTableColumnResizeEmulator.OFF, e.getAutoResizeMode());
  }

  @Test
  public void theMouseWheelScrollsFlexAndPopupTables() throws Exception {
    // Both tables get 26 rows, "a" to "z", enough to scroll in half of the 600 by 300 frame.
    final JCTable[] tables = {new FlexTable(), new PopupTable()};
    JPanel panel = new JPanel(new GridLayout(1, 2));
    for (JCTable t : tables) {
      t.setDataSource(data(26, 2));
      panel.add(t);
    }
    final int[] values = new int[2];
    showAndRun(panel, new Runnable() {
      public void run() {
        for (int i = 0; i < 2; i++) {
          Rectangle r = tables[i].getCellBounds(1, 0);
          // A unit scroll with a scroll amount of 3 and one notch of rotation down.
          tables[i].dispatchEvent(new MouseWheelEvent(tables[i], MouseEvent.MOUSE_WHEEL, 0, 0,
              r.x + 2, r.y + 2, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
          values[i] = tables[i].getVertSB().getValue();
        }
      }
    });
    // One notch scrolls three rows: three times the height of row 0; both tables must agree.
    assertEquals(3 * tables[0].getCellBounds(0, 0).height, values[0]);
    assertEquals(values[0], values[1]);
  }

  @Test
  public void popupTableShowsItsMenuOnARightClickAndTellsTheCell() throws Exception {
    final PopupTable t = new PopupTable();
    t.setDataSource(data(4, 2));
    t.getPopupMenu().add(new JMenuItem("Copy"));
    t.addCellDisplayListener(new JCCellDisplayListener() {
      public void cellDisplay(JCCellDisplayEvent e) {
        if (e.getColumn() == 1) {
          // Rewrites only column 1, so row 2 shows "#c1" in column 1 and plain "c0" in column 0.
          e.setDisplayData("#" + e.getCellData());
        }
      }
    });
    assertEquals("#c1", t.getDisplayValue(2, 1));
    assertEquals("c0", t.getDisplayValue(2, 0));
    final boolean[] shown = new boolean[2];
    showAndRun(t, new Runnable() {
      public void run() {
        Rectangle r = t.getCellBounds(2, 1);
        // A right-button press with the popup trigger flag set, inside cell (2, 1).
        MouseEvent right = new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0,
                                          InputEvent.BUTTON3_MASK, r.x + 2, r.y + 2, 1, true,
                                          MouseEvent.BUTTON3);
        // With the menu disabled the same press must not show it.
        t.setPopupMenuEnabled(false);
        t.dispatchEvent(right);
        shown[0] = t.getPopupMenu().isVisible();
        t.setPopupMenuEnabled(true);
        t.dispatchEvent(right);
        shown[1] = t.getPopupMenu().isVisible();
        // Hides the menu again so it does not stay open when the frame is disposed.
        t.getPopupMenu().setVisible(false);
      }
    });
    assertFalse(shown[0]);
    assertTrue(shown[1]);
    // The table records the cell under the right click, row 2 and column 1.
    assertEquals(2, t.getPopupCellPosition().row);
    assertEquals(1, t.getPopupCellPosition().column);
  }
}
