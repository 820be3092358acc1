/*
 * Holds the page settings for the PDF export in Swing controls: a page-size name list, a font-size
 * spinner and four layout check boxes. load fills the controls from a UserConfigFile and save
 * writes them back under the same keys. The getters read the controls' current state, so they
 * reflect any change the user made since load. getPageSizeRectangle turns the chosen name into an
 * iText page rectangle.
 */
package com.taldatec.mib.pdf;

import com.taldatec.util.UserConfigFile;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Page settings of the PDF export: page size, font size and the layout flags, loaded from and
 * saved to the user configuration.
 */
public class PDFPageSetupPanel extends JPanel {
  /**
   * These names are both the combo box items and the names handed to PageSize.getRectangle; the
   * first is the default when no page size is stored.
   */
  private static final String[] PAGE_SIZES = { "A4", "A3", "A5", "LETTER", "LEGAL" };

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabelPageSize = new JLabel();
  JComboBox jComboBoxPageSize = new JComboBox(PAGE_SIZES);
  JLabel jLabelFontSize = new JLabel();
  /**
   * Starts at 9 points and allows 4 to 24 in steps of 1.
   */
  JSpinner jSpinnerFontSize = new JSpinner(new SpinnerNumberModel(9, 4, 24, 1));
  JCheckBox jCheckBoxKeepTogether = new JCheckBox();
  JCheckBox jCheckBoxOutlineAsTree = new JCheckBox();
  JCheckBox jCheckBoxPageNumbers = new JCheckBox();
  JCheckBox jCheckBoxCurrentDate = new JCheckBox();

  /**
   * An exception while building the controls is only printed, and the panel is left as far as
   * jbInit got.
   */
  public PDFPageSetupPanel() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    jLabelPageSize.setText("Page size:");
    jLabelFontSize.setText("Font size:");
    jCheckBoxKeepTogether.setText("Keep each definition on one page");
    jCheckBoxOutlineAsTree.setText("Outline as OID tree");
    jCheckBoxPageNumbers.setText("Display page numbers");
    jCheckBoxCurrentDate.setText("Display current date");
    // Labels sit in column 0 and their inputs in column 1, which takes all extra width; the check
    // boxes span both columns in rows 2 to 5. Their insets keep the 5-pixel gap only above the
    // first box and below the last.
    this.add(jLabelPageSize, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    this.add(jComboBoxPageSize, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    this.add(jLabelFontSize, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    this.add(jSpinnerFontSize, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    this.add(jCheckBoxKeepTogether, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(jCheckBoxOutlineAsTree, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    this.add(jCheckBoxPageNumbers, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    this.add(jCheckBoxCurrentDate, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
  }

  /**
   * Sets the controls from the configuration; missing entries give A4, 9 point and all flags on
   * but the date.
   */
  public void load(UserConfigFile config) {
    // For this non-editable combo box, a stored name that is not in PAGE_SIZES is ignored and the
    // previous selection stays.
    jComboBoxPageSize.setSelectedItem(config.get("PDFPageSize", PAGE_SIZES[0]));
    jSpinnerFontSize.setValue(Integer.valueOf(config.getInteger("PDFFontSize", 9)));
    jCheckBoxKeepTogether.setSelected(config.getBoolean("PDFKeepTogether", true));
    jCheckBoxOutlineAsTree.setSelected(config.getBoolean("PDFOutlineAsTree", true));
    jCheckBoxPageNumbers.setSelected(config.getBoolean("PDFDisplayPageNumbers", true));
    jCheckBoxCurrentDate.setSelected(config.getBoolean("PDFDisplayCurrentDate", false));
  }

  public void save(UserConfigFile config) {
    // Uses the same keys and value types as load, so a save followed by a load restores the same
    // control state.
    config.put("PDFPageSize", (String) jComboBoxPageSize.getSelectedItem());
    config.putInteger("PDFFontSize", getFontSize());
    config.putBoolean("PDFKeepTogether", isKeepTogether());
    config.putBoolean("PDFOutlineAsTree", isOutlineAsTree());
    config.putBoolean("PDFDisplayPageNumbers", isDisplayPageNumbers());
    config.putBoolean("PDFDisplayCurrentDate", isDisplayCurrentDate());
  }

  public Rectangle getPageSizeRectangle() {
    // The selected page-size name is looked up by iText to get the page rectangle.
    return PageSize.getRectangle((String) jComboBoxPageSize.getSelectedItem());
  }

  public int getFontSize() {
    // The spinner model holds a Number, so the value is read through Number rather than cast to
    // Integer.
    return ((Number) jSpinnerFontSize.getValue()).intValue();
  }

  public boolean isKeepTogether() {
    return jCheckBoxKeepTogether.isSelected();
  }

  public boolean isOutlineAsTree() {
    return jCheckBoxOutlineAsTree.isSelected();
  }

  public boolean isDisplayPageNumbers() {
    return jCheckBoxPageNumbers.isSelected();
  }

  public boolean isDisplayCurrentDate() {
    return jCheckBoxCurrentDate.isSelected();
  }
}
