/*
 * A Swing panel with a label, an editable path field and a Choose button that opens a
 * JFileChooser. Picking a file in the chooser, or pressing Enter in the field, notifies registered
 * listeners with an ActionEvent whose command is FILE_SELECTED. defaultPath, selectionMode, mode
 * and filter only configure the chooser, which is built anew on each click.
 */
package com.taldatec.common;

import com.taldatec.util.ExampleFileFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilePanel extends JPanel implements ActionListener {
  private GridBagLayout layout = new GridBagLayout();
  private JLabel label = new JLabel();
  private JTextField pathField = new JTextField();
  private JButton button = new JButton();
  private String defaultPath;
  private int selectionMode = JFileChooser.FILES_ONLY;
  /**
   * SAVE_DIALOG shows a save chooser; any other value shows an open chooser.
   */
  private int mode = JFileChooser.SAVE_DIALOG;
  /**
   * Copy-on-write: add and remove swap in a changed clone while holding the lock, so
   * fireActionPerformed can walk the reference it read without locking.
   */
  private transient Vector listeners;
  private ExampleFileFilter filter = null;

  public FilePanel() {
    // Enter in the field fires the same event as a chooser selection.
    pathField.addActionListener(this);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    label.setText("Path:");
    this.setLayout(layout);
    button.setText("Choose...");
    button.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooser_actionPerformed(e);
      }
    });
    this.add(label,
             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    this.add(pathField,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                    , GridBagConstraints.NORTH,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // Weighty 1.0 on the button lets the row take any extra height, while the NORTH anchors keep
    // the controls at the top.
    this.add(button,
             new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0
                                    , GridBagConstraints.NORTH,
                                    GridBagConstraints.NONE,
                                    new Insets(8, 10, 10, 10), 0, 0));
  }

  public void setLabelText(String text) {
    // Null or empty text removes the label from the panel, and a later non-empty text does not add
    // it back.
    if ((text == null) || (text.length() == 0)) {
      remove(label);
    }
    label.setText(text);
  }
  public String getLabelText() { return label.getText(); }

  /**
   * Also applies the state to the three child components.
   */
  public void setEnabled(boolean enabled) {
    label.setEnabled(enabled);
    pathField.setEnabled(enabled);
    button.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  void chooser_actionPerformed(ActionEvent e) {
    // The chooser starts at the parent of the path currently typed, or at the default path when
    // it has none; mode picks the save or the open variant.
    JFileChooser fc = new JFileChooser(defaultPath);
    File f = new File(pathField.getText());
    // An empty or bare file name has no parent, so the chooser stays at defaultPath.
    if (f.getParentFile() != null) {
      fc.setCurrentDirectory(f.getParentFile());
    }
    fc.setSelectedFile(f);
    fc.setFileSelectionMode(selectionMode);
    fc.setDialogType(mode);
    if (filter != null) {
      fc.setFileFilter(filter);
    }
    int result = 0;
    if (mode == JFileChooser.SAVE_DIALOG) {
      result = fc.showSaveDialog(this);
    }
    else {
      result = fc.showOpenDialog(this);
    }

    // A cancelled chooser leaves the field unchanged and notifies nobody.
    if (result == JFileChooser.APPROVE_OPTION) {
      pathField.setText(fc.getSelectedFile().getPath());
      fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FILE_SELECTED"));
    }
  }

  public void setDefaultPath(String defaultPath) {
    this.defaultPath = defaultPath;
  }
  public String getDefaultPath() { return defaultPath; }

  public void setSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
  }
  public int getSelectionMode() { return selectionMode; }

  public void setMode(int mode) {
    this.mode = mode;
  }
  public int getMode() { return mode; }

  public void setPathTextEnabled(boolean enable) {
    pathField.setEnabled(enable);
  }
  public boolean isPathTextEnabled() { return pathField.isEnabled(); }

  public String getPath() { return pathField.getText(); }
  public void setPath(String path) { pathField.setText(path); }

  public synchronized void removeActionListener(ActionListener l) {
    if (listeners != null && listeners.contains(l)) {
      Vector v = (Vector) listeners.clone();
      v.removeElement(l);
      listeners = v;
    }
  }

  public synchronized void addActionListener(ActionListener l) {
    Vector v = listeners == null ? new Vector(2) : (Vector) listeners.clone();
    // A listener that is already registered is not added a second time.
    if (!v.contains(l)) {
      v.addElement(l);
      listeners = v;
    }
  }

  /**
   * Listeners are called in registration order, on the calling thread.
   */
  protected void fireActionPerformed(ActionEvent e) {
    if (listeners != null) {
      Vector targets = listeners;
      int count = targets.size();
      for (int i = 0; i < count; i++) {
        ((ActionListener) targets.elementAt(i)).actionPerformed(e);
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FILE_SELECTED"));
  }

  public void setFilter(ExampleFileFilter filter) {
    this.filter = filter;
  }

  public ExampleFileFilter getFilter() {
    return filter;
  }
}
