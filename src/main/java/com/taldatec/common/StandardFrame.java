package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * The <code>StandardFrame</code> is a framework for creating frame windows
 * that have a save button and close button that are arranged in the lower
 * right corner.
 */
public class StandardFrame extends JFrame {
    JPanel      jPanelButtons = new JPanel();
    JPanel      jPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    Border      border1;
    JPanel      jPanel2 = new JPanel();
    JButton     jButtonClose = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton     jButtonSave = new JButton();
    /**
     * Starts as CANCEL_OPTION, so a frame closed from its window decorations, without either
     * button, reports cancel.
     */
    private int result = JOptionPane.CANCEL_OPTION;
    private boolean displaySaveButton = true;
    private JPanel panel;

    /**
     * Creates the standard frame with a close and save button.
     */
    public StandardFrame() {
        this(true);
    }

    /**
     * Creates the standard frame with a close button and optional
     * save button.
     * @param enableSaveButton if true, a save button will be enabled
     */
    public StandardFrame(boolean enableSaveButton) {
        // Must be set before jbInit, because jbInit alone decides whether the Save button is
        // added.
        displaySaveButton = enableSaveButton;
        try {
            jbInit();
        }
        catch (Exception e) {
            // A layout error is only printed; the frame is still created.
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        jPanelButtons.setLayout(borderLayout1);
        jPanel1.setBorder(border1);
        // Only the height of 2 matters: this is a thin separator line, and BorderLayout.NORTH
        // stretches its width.
        jPanel1.setPreferredSize(new Dimension(14, 2));
        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonClose_actionPerformed(e);
            }
        });
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(10);
        flowLayout1.setVgap(10);
        jButtonSave.setText("Save");
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonSave_actionPerformed(e);
            }
        });
        this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        jPanelButtons.add(jPanel1, BorderLayout.NORTH);
        jPanelButtons.add(jPanel2, BorderLayout.CENTER);
        // Save goes before Close, so the order reads Save, Close. ENTER triggers Save when it is
        // shown, otherwise Close.
        if (displaySaveButton) {
            jPanel2.add(jButtonSave, null);
            this.getRootPane().setDefaultButton(jButtonSave);
        }
        else {
            this.getRootPane().setDefaultButton(jButtonClose);
        }
        jPanel2.add(jButtonClose, null);
    }

    /**
     * Sets the panel container of this dialog.
     * @param p the content to display within this frame
     */
    public void setPanel(JPanel p) {
        // The content goes to CENTER of the content pane, above the button strip at SOUTH. pack()
        // sizes the frame to fit.
        this.getContentPane().add(p, BorderLayout.CENTER);
        panel = p;
        pack();
    }

    /**
     * Returns the panel contained in this frame.
     * @return the content displayed within this frame
     */
    public JPanel getPanel() {
        return panel;
    }

    void jButtonClose_actionPerformed(ActionEvent e) {
        // A false from cancel() keeps the frame open and result unchanged.
        if (!cancel()) return;
        result = JOptionPane.CANCEL_OPTION;
        this.dispose();
    }

    void jButtonSave_actionPerformed(ActionEvent e) {
        // A false from save() keeps the frame open and result unchanged.
        if (!save()) return;
        result = JOptionPane.OK_OPTION;
        this.dispose();
    }

    /**
     * Override this method to have something
     * executed when the <b>save</b>  button is pressed.
     * @return true if save is successful, otherwise the dispose method
     * will be blocked
     */
    public boolean save() {
        return true;
    }

    /**
     * Override this method to have something
     * executed when the <b>cancel</b> button is pressed.
     * @return true if cancel is successful, otherwise the dispose method
     * will be blocked
     */
    public boolean cancel() {
        return true;
    }

    /**
     * Sets the result.
     * @param newResult <code>JOptionPane.OK_OPTION</code> if save has been
     * clicked, <code>JOptionPane.CANCEL_OPTION</code> if close has been clicked.
     */
    public void setResult(int newResult) {
        result = newResult;
    }

    /**
     * Gets the result.
     * @return <code>JOptionPane.OK_OPTION</code> if save has been clicked,
     * <code>JOptionPane.CANCEL_OPTION</code> if close has been clicked.
     */
    public int getResult() {
        return result;
    }

    /**
     * Sets the current display state of the save button.
     * @param newDisplaySaveButton true if to be visible, false if hidden
     */
    public void setDisplaySaveButton(boolean newDisplaySaveButton) {
        // Only updates the flag. The buttons were laid out in the constructor, so this does not
        // add or remove the Save button.
        displaySaveButton = newDisplaySaveButton;
    }

    /**
     * Returns the current display state of the save button.
     * @return true if visible, false if hidden
     */
    public boolean isDisplaySaveButton() {
        return displaySaveButton;
    }

    /**
     * Returns the save button control.
     * @return the button to programmatically manipulate
     */
    public JButton getSaveButton() {
        return jButtonSave;
    }

    /**
     * Returns the close button control.
     * @return the button to programmatically manipulate
     */
    public JButton getCloseButton() {
        return jButtonClose;
    }

    /**
     * Sets the text for the save button.
     * @param text the text to set
     */
    public void setSaveButtonText(String text) {
        jButtonSave.setText(text);
    }

    /**
     * Sets the tool tip text for the save button.
     * @param text the text to set
     */
    public void setSaveButtonToolTip(String text) {
        jButtonSave.setToolTipText(text);
    }

    /**
     * Sets the default button for this frame.
     * @param save if true, the save button gets the focus and
     * if ENTER is pressed the save method will be called. If false,
     * the close button is selected.
     */
    public void setDefaultButton(boolean save) {
        // The Save button may be the default even when it is not displayed.
        if (save) {
            this.getRootPane().setDefaultButton(jButtonSave);
        }
        else {
            this.getRootPane().setDefaultButton(jButtonClose);
        }
    }

    @Override
    public String toString() {
        // The title doubles as the display text wherever frames are listed as plain objects.
        return this.getTitle();
    }
}
