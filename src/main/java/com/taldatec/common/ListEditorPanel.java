/*
 * A panel that edits an ordered list of values held in a DefaultListModel, with Add, Edit, Remove,
 * Move Up and Move Down buttons beside the list. Values come in through setValues and go out as a
 * new Vector from getValues. Add and Edit show the ListItemEditor's panel in a modal confirm
 * dialog and keep the item only when the editor reports it valid, so an editor must be set before
 * either button is used. updateButtons recomputes button states after each change and on each
 * selection change, and small adapter classes pass button clicks to the panel's handlers.
 */
package com.taldatec.common;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListEditorPanel extends JPanel implements ListSelectionListener {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanelList = new JPanel();
  JPanel jPanelButtons = new JPanel();
  JButton jButtonAdd = new JButton();
  JButton jButtonEdit = new JButton();
  JButton jButtonRemove = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JButton jButtonUp = new JButton();
  JButton jButtonDown = new JButton();
  JLabel jLabelList = new JLabel();
  JList list = new JList();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  Border border1;
  /**
   * Backing model of list; every edit goes through it.
   */
  DefaultListModel listModel = new DefaultListModel();
  /**
   * Kept so that setEditor can detach it from the previous editor's panel.
   */
  private HierarchyListener hierarchyListener;

  private ListItemEditor editor;

  public ListEditorPanel() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    // Model and selection listener are attached after jbInit, outside its try block, so they are
    // set even if layout setup throws.
    list.setModel(listModel);
    list.addListSelectionListener(this);
  }

  void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder(5,0,10,0);
    this.setLayout(borderLayout1);
    jPanelButtons.setLayout(gridBagLayout1);
    jButtonAdd.setText("Add");
    jButtonAdd.addActionListener(new ListEditorPanel_jButtonAdd_actionAdapter(this));
    jButtonEdit.setText("Edit");
    jButtonEdit.addActionListener(new ListEditorPanel_jButtonEdit_actionAdapter(this));
    jButtonRemove.setText("Remove");
    jButtonRemove.addActionListener(new ListEditorPanel_jButtonRemove_actionAdapter(this));
    jButtonUp.setText("Move Up");
    jButtonUp.addActionListener(new ListEditorPanel_jButtonUp_actionAdapter(this));
    jButtonDown.setText("Move Down");
    jButtonDown.addActionListener(new ListEditorPanel_jButtonDown_actionAdapter(this));
    jPanelList.setLayout(verticalFlowLayout1);
    jLabelList.setText("List:");
    verticalFlowLayout1.setVerticalFill(true);
    borderLayout1.setHgap(0);
    borderLayout1.setVgap(0);
    jPanelList.setBorder(border1);
    list.setMinimumSize(new Dimension(100, 50));
    list.setPreferredSize(new Dimension(200, 200));
    this.add(jPanelList, BorderLayout.CENTER);
    this.add(jPanelButtons, BorderLayout.EAST);
    jPanelButtons.add(jButtonAdd,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 18, 0));
    jPanelButtons.add(jButtonEdit,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 22, 0));
    jPanelButtons.add(jButtonRemove,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
    // Weighty 1.0 with a SOUTH anchor pushes Move Up and Move Down to the bottom of the button
    // column, away from Add, Edit and Remove.
    jPanelButtons.add(jButtonUp,   new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    jPanelButtons.add(jButtonDown,    new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
    jPanelList.add(jLabelList, null);
    jPanelList.add(jScrollPane1, null);
    jScrollPane1.getViewport().add(list, null);
  }

  /**
   * Replaces the whole content while keeping the order of values, then refreshes the buttons for
   * the new content.
   */
  private void fillModel(Vector values) {
    listModel.removeAllElements();
    for (int i = 0; i < values.size(); i++) {
      listModel.addElement(values.get(i));
    }
    updateButtons();
  }

  /**
   * Returns a new Vector in list order, so changing it does not change the panel.
   */
  public Vector getValues() {
    Vector v = new Vector(listModel.size());
    for (int i = 0; i < listModel.size(); i++) {
      v.add(listModel.get(i));
    }
    return v;
  }

  public void setValues(Vector values) {
    fillModel(values);
  }

  /**
   * Swaps the selected item with the one above and moves the selection along, e.g. index 2 becomes
   * 1; nothing moves at index 0 or when nothing is selected.
   */
  void jButtonUp_actionPerformed(ActionEvent e) {
    int index = list.getSelectedIndex();
    if (index > 0) {
      swap(listModel, index, index-1);
      list.setSelectedIndex(index - 1);
    }
    updateButtons();
   }

  /**
   * Exchanges the two entries in place; both indices must be valid for the model.
   */
  private static void swap(DefaultListModel l, int from, int to) {
      Object o = l.get(from);
      l.set(from, l.get(to));
      l.set(to, o);
   }

  void jButtonDown_actionPerformed(ActionEvent e) {
    int index = list.getSelectedIndex();
    // The last index, and -1 for no selection, are excluded.
    if ((index >= 0) && (index < (listModel.size() - 1))) {
      swap(listModel, index, index+1);
      list.setSelectedIndex(index + 1);
    }
    updateButtons();
  }

  /**
   * Up needs a selection below the first row and Down a selection above the last row; Edit and
   * Remove need any selection.
   */
  private void updateButtons() {
    int index = list.getSelectedIndex();
    jButtonUp.setEnabled((listModel.size() > 1) && (index > 0));
    jButtonDown.setEnabled((listModel.size() > 1) && (index >= 0) && (index < (listModel.size() - 1)));
    jButtonEdit.setEnabled(index >= 0);
    jButtonRemove.setEnabled(index >= 0);
  }

  public ListItemEditor getEditor() {
    return editor;
  }

  public void setTitle(String title) {
    jLabelList.setText(title);
  }

  /**
   * The new listener makes the enclosing dialog resizable whenever the editor panel's hierarchy
   * changes, e.g. when JOptionPane puts it into a fixed-size dialog. It reads the editor field at
   * event time.
   */
  public void setEditor(ListItemEditor editor) {
    // Detaches the listener from the previous editor's panel so that it stops reacting there.
    if ((this.editor != null) && (hierarchyListener != null)) {
      this.editor.getEditorPanel().removeHierarchyListener(hierarchyListener);
    }
    this.editor = editor;
    hierarchyListener = new HierarchyListener() {
      public void hierarchyChanged(HierarchyEvent e) {
        Window window = SwingUtilities.getWindowAncestor(
            ListEditorPanel.this.editor.getEditorPanel());
        if (window instanceof Dialog) {
          Dialog dialog = (Dialog) window;
          if (!dialog.isResizable()) {
            dialog.setResizable(true);
          }
        }
      }
    };
    this.editor.getEditorPanel().addHierarchyListener(hierarchyListener);
  }

  void jButtonEdit_actionPerformed(ActionEvent e) {
    // Does nothing when no item is selected.
    if (list.getSelectedValue() != null) {
      editor.setItem(list.getSelectedValue());
      int selection = JOptionPane.showConfirmDialog(this,
                                                    editor.getEditorPanel(),
                                                    "Edit Item",
                                                    JOptionPane.OK_CANCEL_OPTION,
                                                    JOptionPane.PLAIN_MESSAGE,
                                                    null);
      // Any result other than Cancel, including closing the dialog, keeps the edit when
      // isItemValid is true; the item replaces the selected entry at the same index.
      if (!(selection == JOptionPane.CANCEL_OPTION) &&
          editor.isItemValid()) {
        listModel.set(list.getSelectedIndex(), editor.getItem());
      }
      updateButtons();
    }
  }

  void jButtonAdd_actionPerformed(ActionEvent e) {
    // The editor is given null so that it starts with no item.
    editor.setItem(null);
    int selection = JOptionPane.showConfirmDialog(this,
                                                  editor.getEditorPanel(),
                                                  "Add Item",
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.PLAIN_MESSAGE,
                                                  null);
    if (!(selection == JOptionPane.CANCEL_OPTION) &&
        editor.isItemValid()) {
      Object o = editor.getItem();
      // New items are appended at the end, whatever is selected.
      listModel.addElement(o);
    }
    updateButtons();
  }

  void jButtonRemove_actionPerformed(ActionEvent e) {
    int index = list.getSelectedIndex();
    if (index >= 0) {
      // Removes only the selected entry.
      listModel.remove(index);
    }
    updateButtons();
  }

  /**
   * Keeps button states in step with every selection change.
   */
  public void valueChanged(ListSelectionEvent e) {
    updateButtons();
  }
}

/**
 * Passes Add clicks to jButtonAdd_actionPerformed; the adapters below do the same for their own
 * buttons.
 */
class ListEditorPanel_jButtonAdd_actionAdapter implements java.awt.event.ActionListener {
  ListEditorPanel adaptee;

  ListEditorPanel_jButtonAdd_actionAdapter(ListEditorPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonAdd_actionPerformed(e);
  }
}

class ListEditorPanel_jButtonEdit_actionAdapter implements java.awt.event.ActionListener {
  ListEditorPanel adaptee;

  ListEditorPanel_jButtonEdit_actionAdapter(ListEditorPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonEdit_actionPerformed(e);
  }
}

class ListEditorPanel_jButtonRemove_actionAdapter implements java.awt.event.ActionListener {
  ListEditorPanel adaptee;

  ListEditorPanel_jButtonRemove_actionAdapter(ListEditorPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonRemove_actionPerformed(e);
  }
}

class ListEditorPanel_jButtonUp_actionAdapter implements java.awt.event.ActionListener {
  ListEditorPanel adaptee;

  ListEditorPanel_jButtonUp_actionAdapter(ListEditorPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonUp_actionPerformed(e);
  }
}

class ListEditorPanel_jButtonDown_actionAdapter implements java.awt.event.ActionListener {
  ListEditorPanel adaptee;

  ListEditorPanel_jButtonDown_actionAdapter(ListEditorPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonDown_actionPerformed(e);
  }
}
