package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * The <code>StandardDialog</code> implements the standard JavaAgent dialog
 * window design.
 */
public class StandardDialog extends JDialog {
    protected JPanel panelRoot = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanelButton = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanelBorder = new JPanel();
    Border border1;
    protected JPanel buttons = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    protected JButton jButtonOK = new JButton();
    protected JButton jButtonCancel = new JButton();
    protected JButton jButtonApply = new JButton();
    protected JButton jButtonHelp = new JButton();
    /**
     * Stays at CANCEL_OPTION until OK or Cancel completes, and it is never reset, so a reused
     * dialog reports its last completed choice.
     */
    private int result = JOptionPane.CANCEL_OPTION;
    private boolean showCancelButton = true;
    private boolean showApplyButton = false;
    private boolean showHelpButton = false;

    /**
     * Creates a new, initially invisible <code>Dialog</code> with the
     * specified owner <code>Frame</code>, title, and modality.
     * @param owner the <code>Frame</code> from which the dialog is displayed
     * @param title  the <code>String</code> to display in the dialog's
     *                   title bar
     * @param modal  true for a modal dialog, false for one that allows
     *                   other windows to be active at the same time
     */
    public StandardDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        // Closing from the title bar disposes the dialog without calling cancel(), so result keeps
        // whatever value it had.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        try {
            // jbInit reads the show* flags to decide which buttons to add, so the flags must be
            // assigned before this call.
            jbInit();
            pack();
        }
        catch (Exception ex) {
            // Construction does not fail here: a layout error is only printed, and the dialog may
            // be left partly built.
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new, initially invisible <code>Dialog</code> with the
     * specified owner <code>Frame</code>, modality, and button configuration.
     * @param owner the <code>Frame</code> from which the dialog is displayed
     * @param modal  true for a modal dialog, false for one that allows
     *                   other windows to be active at the same time
     * @param showCancelButton indicates if the Cancel button is to be visible
     */
    public StandardDialog(Frame owner, String title, boolean modal,
                          boolean showCancelButton) {
        super(owner, title, modal);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Must be set before jbInit, which is the only place buttons are added; changing it later
        // would not add or remove a button.
        this.showCancelButton = showCancelButton;
        try {
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new, initially invisible <code>Dialog</code> with the
     * specified owner <code>Frame</code>, modality, and button configuration.
     * @param owner the <code>Frame</code> from which the dialog is displayed
     * @param modal  true for a modal dialog, false for one that allows
     *                   other windows to be active at the same time
     * @param showCancelButton indicates if the Cancel button is to be visible
     * @param showApplyButton indicates if the Apply button is to be visible
     */
    public StandardDialog(Frame owner, String title, boolean modal,
                          boolean showCancelButton, boolean showApplyButton) {
        super(owner, title, modal);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.showCancelButton = showCancelButton;
        this.showApplyButton = showApplyButton;
        try {
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new, initially invisible <code>Dialog</code> with the
     * specified owner <code>Frame</code>, modality, and button configuration.
     * @param owner the <code>Frame</code> from which the dialog is displayed
     * @param modal  true for a modal dialog, false for one that allows
     *                   other windows to be active at the same time
     * @param showCancelButton indicates if the Cancel button is to be visible
     * @param showApplyButton indicates if the Apply button is to be visible
     * @param showHelpButton indicates if the Help button is to be visible
     */
    public StandardDialog(Frame owner, String title, boolean modal,
                          boolean showCancelButton, boolean showApplyButton,
                          boolean showHelpButton) {
        super(owner, title, modal);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.showCancelButton = showCancelButton;
        this.showApplyButton = showApplyButton;
        this.showHelpButton = showHelpButton;
        try {
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new, modeless, initially invisible <code>Dialog</code> with an
     * empty title and no owner <code>Frame</code>.
     */
    public StandardDialog() {
        // No owner, empty title and modeless, with the default Cancel-only button set.
        this(null, "", false);
    }

    /**
     * Hook for subclasses, run at the end of jbInit and so from inside the superclass constructor.
     * At that point subclass field initializers have not run yet, so their fields are still null
     * or zero.
     */
    protected void init() {
    }

    /**
     * Builds the fixed frame: panelRoot fills the content pane, and the button strip sits at SOUTH
     * under an etched separator. CENTER is left free for setCenterPanel.
     */
    void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                                   new Color(148, 145, 140));
        panelRoot.setLayout(borderLayout1);
        jPanelButton.setLayout(borderLayout2);
        jPanelBorder.setBorder(border1);
        // Only the height of 2 matters, which makes a thin separator line; BorderLayout.NORTH
        // stretches the width to the full strip.
        jPanelBorder.setPreferredSize(new Dimension(14, 2));
        buttons.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(10);
        flowLayout1.setVgap(10);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOK_actionPerformed(e);
            }
        });
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
        jButtonApply.setText("Apply");
        jButtonApply.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonApply_actionPerformed(e);
            }
        });
        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonHelp_actionPerformed(e);
            }
        });
        this.getContentPane().add(panelRoot);
        panelRoot.add(jPanelButton, BorderLayout.SOUTH);
        jPanelButton.add(jPanelBorder, BorderLayout.NORTH);
        jPanelButton.add(buttons, BorderLayout.CENTER);
        // Button order is OK, Apply, Cancel, Help. All four buttons and their listeners always
        // exist, but buttons not added here are never shown, and their setters have no visible
        // effect.
        buttons.add(jButtonOK, null);
        if (showApplyButton) {
            buttons.add(jButtonApply, null);
        }
        if (showCancelButton) {
            buttons.add(jButtonCancel, null);
        }
        if (showHelpButton) {
            buttons.add(jButtonHelp, null);
        }
        // Pressing ENTER triggers OK, which runs ok() and may close the dialog; use
        // disableDefaultButton when ENTER is needed inside the panel.
        this.getRootPane().setDefaultButton(jButtonOK);
        init();
    }

    /**
     * Disables any default button actions (e.g. pressing ENTER
     * within to containing JPanel). 
     */
    public void disableDefaultButton() {
        this.getRootPane().setDefaultButton(null);
    }

    /**
     * Adds the top level component to the dialog.
     * @param panel the top level component <code>JPanel</code>
     */
    public void setCenterPanel(JPanel panel) {
        // pack() resizes the dialog to the new content; without it the dialog keeps the size it
        // had with only the button strip.
        panelRoot.add(panel, BorderLayout.CENTER);
        pack();
    }

    /**
     * The ok callback is called when the user pressed the OK button.
     * @return true if ok, false when the panel contents are invalid and ok
     * callback should block
     */
    public boolean ok() {
        // Override to validate input. Returning false keeps the dialog open and leaves result
        // unchanged.
        return true;
    }

    /**
     * The cancel callback is called when the user pressed the cancel button.
     * @return true if cancel, false when the panel contents are invalid and
     * the cancel callback should block, if false is returned, the parent
     * is not closed
     */
    public boolean cancel() {
        // Override to veto closing. Returning false keeps the dialog open and leaves result
        // unchanged.
        return true;
    }

    /**
     * The apply callback is called when the Apply button was pressed.
     */
    public void apply() {
    }

    /**
     * Called when the Help button was pressed.
     */
    public void help() {
    }

    /**
     * Enable or disable the OK button.
     * @param enable true to enable, false to disable
     */
    public void setOkButtonEnabled(boolean enable) {
        this.jButtonOK.setEnabled(enable);
    }

    /**
     * Enable or disable the Apply button.
     * @param enable true to enable, false to disable
     */
    public void setApplyButtonEnabled(boolean enable) {
        this.jButtonApply.setEnabled(enable);
    }

    /**
     * Enable or disable the Help button.
     * @param enable true to enable, false to disable
     */
    public void setHelpButtonEnabled(boolean enable) {
        this.jButtonHelp.setEnabled(enable);
    }

    /**
     * Enable or disable the Cancel button.
     * @param enable true to enable, false to disable
     */
    public void setCancelButtonEnabled(boolean enable) {
        this.jButtonCancel.setEnabled(enable);
    }

    void jButtonOK_actionPerformed(ActionEvent e) {
        // A rejected ok() returns before dispose, so the dialog stays visible for correction.
        if (!ok()) return;    // validation etc.
        this.dispose();
        result = JOptionPane.OK_OPTION;
    }

    public int getResult() {
        return result;
    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
        // A rejected cancel() returns early, so the dialog and result stay as they are.
        if (!cancel()) return;
        this.dispose();
        result = JOptionPane.CANCEL_OPTION;
    }

    void jButtonApply_actionPerformed(ActionEvent e) {
        // Apply never closes the dialog and never changes result.
        apply();
    }

    void jButtonHelp_actionPerformed(ActionEvent e) {
        help();
    }

    /**
     * Sets the OK button text.
     * @param text the text to set
     */
    public void setOKButtonText(String text) {
        jButtonOK.setText(text);
    }

    /**
     * Sets the OK button tooltip.
     * @param text the tooltip text to set
     */
    public void setOKButtonToolTip(String text) {
        jButtonOK.setToolTipText(text);
    }

    /**
     * Sets the Apply button text.
     * @param text the text to set
     */
    public void setApplyButtonText(String text) {
        jButtonApply.setText(text);
    }

    /**
     * Sets the Apply button tooltip.
     * @param text the tooltip text to set
     */
    public void setApplyButtonToolTip(String text) {
        jButtonApply.setToolTipText(text);
    }

    /**
     * Sets the Cancel button text.
     * @param text the text to set
     */
    public void setCancelButtonText(String text) {
        jButtonCancel.setText(text);
    }

    /**
     * Sets the Help button text.
     * @param text the text to set
     */
    public void setHelpButtonText(String text) {
        jButtonHelp.setText(text);
    }

    /**
     * Sets the Cancel button tooltip.
     * @param text the text to set
     */
    public void setCancelButtonToolTip(String text) {
        jButtonCancel.setToolTipText(text);
    }
}
