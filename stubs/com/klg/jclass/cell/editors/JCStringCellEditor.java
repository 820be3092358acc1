/*
 * Stand-in for JClass's JCStringCellEditor (com.klg.jclass.cell.editors), which no registry serves:
 * edits a cell as text in a text field.
 */
package com.klg.jclass.cell.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class JCStringCellEditor extends DefaultCellEditor {
  public JCStringCellEditor() {
    super(new JTextField());
  }
}
