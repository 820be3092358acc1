/*
 * Builds a Swing form that collects export settings: a folder chooser at the top, a two-table
 * module picker in the centre and a format and text-options block at the bottom. The constructor
 * builds the module picker and then jbInit places every component. Each getter reads its widget
 * when called, nothing is cached, so a caller sees whatever the user has set at that moment. The
 * six format buttons share one ButtonGroup, so at most one is selected, and SMI text starts
 * selected.
 */
package com.taldatec.common;

import com.taldatec.smiparser.ModuleInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Export settings: the target folder, the modules to export, one output format and the text
 * options that ExportThread reads.
 */
public class ExportPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  FilePanel filePanel = new FilePanel();
  ModulesSelectionPanel modulesPanel;
  JPanel jPanelOptions = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanelFormat = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  ButtonGroup formatGroup = new ButtonGroup();
  JRadioButton jRadioButtonSMI = new JRadioButton();
  JRadioButton jRadioButtonHTML = new JRadioButton();
  JRadioButton jRadioButtonXML = new JRadioButton();
  JRadioButton jRadioButtonXSD = new JRadioButton();
  JRadioButton jRadioButtonPDF = new JRadioButton();
  JRadioButton jRadioButtonOIDMapping = new JRadioButton();
  JLabel jLabelTabSize = new JLabel();
  /**
   * The model starts at 8 and bounds the value to 1..16 in steps of 1, so getTabSize stays in that
   * range.
   */
  JSpinner jSpinnerTabSize = new JSpinner(new SpinnerNumberModel(8, 1, 16, 1));
  JCheckBox jCheckBoxUseSpaces = new JCheckBox();
  JCheckBox jCheckBoxAppendOrigFilename = new JCheckBox();
  JLabel jLabelSeparator = new JLabel();
  /**
   * Starts as "_" and is four columns wide; getOrigFileNameSeparator returns the text as typed,
   * which can be empty.
   */
  JTextField jTextFieldSeparator = new JTextField("_", 4);

  /**
   * Every module starts in the Available table; the chosen ones are exported as they are, without
   * the modules they import.
   */
  public ExportPanel(ModuleInfo[] modules) {
    modulesPanel = new ModulesSelectionPanel(modules, new Hashtable());
    modulesPanel.setForceDependencies(false);
    // A failure while laying out is only printed, and the constructor still returns the panel.
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    filePanel.setLabelText("Export to folder:");
    filePanel.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    filePanel.setMode(JFileChooser.OPEN_DIALOG);
    // The starting folder is the JVM working directory.
    filePanel.setPath(System.getProperty("user.dir"));
    modulesPanel.setModuleTitle("Export");
    modulesPanel.setPreferredSize(new Dimension(420, 260));
    jPanelFormat.setLayout(gridBagLayout2);
    jPanelFormat.setBorder(BorderFactory.createTitledBorder("Format"));
    jRadioButtonSMI.setText("SMI text");
    jRadioButtonSMI.setSelected(true);
    jRadioButtonHTML.setText("HTML");
    jRadioButtonXML.setText("XML");
    jRadioButtonXSD.setText("XML Schema (XSD)");
    jRadioButtonPDF.setText("PDF");
    jRadioButtonOIDMapping.setText("OID mapping (oid=name)");
    // The array order sets the grid positions in the loop below.
    JRadioButton[] formats = { jRadioButtonSMI, jRadioButtonHTML, jRadioButtonXML,
                               jRadioButtonXSD, jRadioButtonPDF, jRadioButtonOIDMapping };
    for (int i = 0; i < formats.length; i++) {
      formatGroup.add(formats[i]);
      // Column i % 2 and row i / 2 give two columns and three rows; for example, XSD at index 3
      // goes to column 1, row 1, beside XML, and PDF at index 4 goes to column 0, row 2.
      jPanelFormat.add(formats[i], new GridBagConstraints(i % 2, i / 2, 1, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    }
    jLabelTabSize.setText("Tab size:");
    jCheckBoxUseSpaces.setText("Use spaces instead of tabs");
    jCheckBoxAppendOrigFilename.setText("Append original file name");
    jLabelSeparator.setText("Separator:");
    jPanelOptions.setLayout(gridBagLayout1);
    // In the options grid the format box spans all four columns of row 0; row 1 holds tab size,
    // spinner and use-spaces; row 2 holds append-name across columns 0-1, then the separator label
    // and field.
    jPanelOptions.add(jPanelFormat, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    jPanelOptions.add(jLabelTabSize, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
    jPanelOptions.add(jSpinnerTabSize, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    jPanelOptions.add(jCheckBoxUseSpaces, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
    jPanelOptions.add(jCheckBoxAppendOrigFilename, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 6, 10, 5), 0, 0));
    jPanelOptions.add(jLabelSeparator, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
    jPanelOptions.add(jTextFieldSeparator, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 10), 0, 0));
    this.add(filePanel, BorderLayout.NORTH);
    this.add(modulesPanel, BorderLayout.CENTER);
    this.add(jPanelOptions, BorderLayout.SOUTH);
  }

  /**
   * The window this panel is shown in, or null while it is not shown.
   */
  public Window getDialog() {
    return SwingUtilities.getWindowAncestor(this);
  }

  public String getExportPath() {
    return filePanel.getPath();
  }

  /**
   * The names of the modules in the Export table.
   */
  public Vector getModules() {
    return modulesPanel.getModules();
  }

  /**
   * Because the buttons share one group, at most one of these is* getters is true; SMI text has no
   * getter and is chosen when all five return false.
   */
  public boolean isHTML() {
    return jRadioButtonHTML.isSelected();
  }

  public boolean isXML() {
    return jRadioButtonXML.isSelected();
  }

  public boolean isXSD() {
    return jRadioButtonXSD.isSelected();
  }

  public boolean isPDF() {
    return jRadioButtonPDF.isSelected();
  }

  public boolean isOIDMapping() {
    return jRadioButtonOIDMapping.isSelected();
  }

  public int getTabSize() {
    // Reads the spinner model's committed value, which SpinnerNumberModel holds as a Number.
    return ((Number) jSpinnerTabSize.getValue()).intValue();
  }

  public boolean isUseSpaces() {
    return jCheckBoxUseSpaces.isSelected();
  }

  public boolean isAppendOrigFilename() {
    return jCheckBoxAppendOrigFilename.isSelected();
  }

  public String getOrigFileNameSeparator() {
    return jTextFieldSeparator.getText();
  }
}
