/*
 * Places two tables, each inside a panel with a titled border, with a column of move buttons
 * between them. The data sources are supplied later through setLeftData and setRightData, and the
 * button listeners read those fields when clicked. The >> button moves the left table's selected
 * rows into the right source and << does the reverse; both go through moveSelectedRows, which
 * relies on TableUtils.getSelectedRows giving ascending row indices.
 */
package com.taldatec.common;

import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Two titled tables side by side with buttons between them that move the selected rows across:
 * a moved row is deleted from its source and appended to the other one, label and cells kept.
 */
public class ShufflePanel extends JPanel
{
  /**
   * Null until setLeftData is called; moveSelectedRows does nothing while either source is null.
   */
  private JCVectorDataSource leftData;
  private JCVectorDataSource rightData;
  private ExtendedListTable leftTable = new ExtendedListTable();
  private ExtendedListTable rightTable = new ExtendedListTable();
  /**
   * The borders are kept so setLeftTitle and setRightTitle can change their text later; both start
   * empty.
   */
  private TitledBorder leftBorder = BorderFactory.createTitledBorder("");
  private TitledBorder rightBorder = BorderFactory.createTitledBorder("");
  JPanel jPanelLeft = new JPanel();
  JPanel jPanelRight = new JPanel();
  JPanel jPanelButtons = new JPanel();
  JButton jButtonRight = new JButton();
  JButton jButtonLeft = new JButton();

  public ShufflePanel() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(new GridBagLayout());
    jPanelLeft.setLayout(new BorderLayout());
    jPanelLeft.setBorder(leftBorder);
    jPanelRight.setLayout(new BorderLayout());
    jPanelRight.setBorder(rightBorder);
    jPanelButtons.setLayout(new GridBagLayout());
    // Both tables hide row labels and turn off their popup menu.
    leftTable.setRowLabelDisplay(false);
    leftTable.setPopupMenuEnabled(false);
    rightTable.setRowLabelDisplay(false);
    rightTable.setPopupMenuEnabled(false);
    jButtonRight.setText(">>");
    jButtonRight.setToolTipText("Move the selected rows to the right");
    jButtonRight.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The fields are read at click time, so sources set after construction are the ones used.
        moveSelectedRows(leftTable, leftData, rightData);
      }
    });
    jButtonLeft.setText("<<");
    jButtonLeft.setToolTipText("Move the selected rows to the left");
    jButtonLeft.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveSelectedRows(rightTable, rightData, leftData);
      }
    });
    jPanelLeft.add(leftTable, BorderLayout.CENTER);
    jPanelRight.add(rightTable, BorderLayout.CENTER);
    jPanelButtons.add(jButtonRight, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    jPanelButtons.add(jButtonLeft, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    this.add(jPanelLeft, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
    this.add(jPanelButtons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jPanelRight, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
  }

  /**
   * All selected rows leave the source before any reaches the target, so listeners of the target
   * that move further rows between the two sources see both complete.
   */
  private void moveSelectedRows(JCTable table, JCVectorDataSource source,
                                JCVectorDataSource target) {
    if (source == null || target == null) {
      return;
    }
    // An empty selection gives an empty array, so both loops below are skipped and nothing moves.
    int[] rows = TableUtils.getSelectedRows(table);
    Vector labels = new Vector(rows.length);
    Vector values = new Vector(rows.length);
    // Walks from the last selected row to the first so that each deletion leaves the indices still
    // to visit unchanged: with rows 2 and 5 selected, 5 goes first and 2 stays at 2, whereas
    // deleting 2 first would shift 5 to 4.
    for (int i = rows.length - 1; i >= 0; i--) {
      // One cell per source column, read before the row is deleted.
      Vector row = new Vector(source.getNumColumns());
      for (int c = 0; c < source.getNumColumns(); c++) {
        row.addElement(source.getTableDataItem(rows[i], c));
      }
      // Inserting at the front undoes the reverse walk, so labels and values end up in ascending
      // row order and reach the target top to bottom.
      labels.insertElementAt(source.getTableRowLabel(rows[i]), 0);
      values.insertElementAt(row, 0);
      source.deleteRows(rows[i], 1);
    }
    for (int i = 0; i < values.size(); i++) {
      // Integer.MAX_VALUE as the position appends each row after the target's existing rows.
      target.addRow(Integer.MAX_VALUE, labels.elementAt(i), (Vector) values.elementAt(i));
    }
  }

  public void setLeftData(JCVectorDataSource data) {
    leftData = data;
    // The field keeps the source for moves and the table displays it.
    leftTable.setDataSource(data);
  }

  public void setRightData(JCVectorDataSource data) {
    rightData = data;
    rightTable.setDataSource(data);
  }

  public JCTable getLeftTable() {
    return leftTable;
  }

  public JCTable getRightTable() {
    return rightTable;
  }

  public void setLeftTitle(String title) {
    leftBorder.setTitle(title);
    // The repaint makes the new title show at once.
    jPanelLeft.repaint();
  }

  public void setRightTitle(String title) {
    rightBorder.setTitle(title);
    jPanelRight.repaint();
  }
}
