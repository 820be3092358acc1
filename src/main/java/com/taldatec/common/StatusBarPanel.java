/*
 * Shows status text in a single label that fills the center of a BorderLayout panel; setMessage
 * and getMessage write and read that label's text.
 */
package com.taldatec.common;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar panel that displays messages on any panel where it is added.
 */
public class StatusBarPanel extends JPanel implements StatusBar {
    private BorderLayout layout = new BorderLayout();
    private JLabel label = new JLabel();

    public StatusBarPanel() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        this.setLayout(layout);
        this.add(label, BorderLayout.CENTER);
    }

    /**
     * Both accessors lock on this panel, so a message set from one thread is not read halfway by
     * another caller of these methods.
     */
    public synchronized void setMessage(String text) {
        label.setText(text);
    }

    public synchronized String getMessage() {
        return label.getText();
    }
}
