/*
 * Stand-in for JClass LiveTable's JCCellStyle, which no registry serves: the style a table gives
 * its cells; the stand-in knows one property, whether the cells may be edited.
 */
package com.klg.jclass.table;

public class JCCellStyle {
  private boolean editable = true;

  JCCellStyle() {
  }

  public JCCellStyle(JCCellStyle style) {
    editable = style.editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public boolean isEditable() {
    return editable;
  }
}
