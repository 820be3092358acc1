package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * The <code>StandardWizard</code> implements the JavaAgent standard
 * dialog design for wizards.
 *
 * Control over the wizard execution is given by the
 * WizardListener interface.
 */
public class StandardWizard extends JDialog implements WizardListener {
    /**
     * Values reported by getResult; PREV is negative so it stands for a step backwards.
     */
    public final static int NEXT = 1;
    public final static int PREV = -1;
    public final static int FINISH = 2;
    public final static int CANCEL = 0;

    /**
     * Loaded once at class initialization from the classpath via the context class loader, and
     * shared by every wizard.
     */
    public static ImageIcon imageNext16 =
        new ImageIcon(Thread.currentThread().getContextClassLoader().
                      getResource("toolbarButtonGraphics/navigation/Forward16.gif"));
    public static ImageIcon imageBack16 =
        new ImageIcon(Thread.currentThread().getContextClassLoader().
                      getResource("toolbarButtonGraphics/navigation/Back16.gif"));
    JPanel panelRoot = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanelButton = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanelBorder = new JPanel();
    Border border1;
    JPanel jPanelButtons = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton jButtonNext = new JButton();
    JButton jButtonCancel = new JButton();
    /**
     * Starts as CANCEL, so a wizard closed from the title bar reports CANCEL.
     */
    private int result = CANCEL;
    JButton jButtonPrev = new JButton();
    JButton jButtonFinish = new JButton();
    JButton helpButton;

    /**
     * Creates a new, initially invisible <code>Dialog</code> with the
     * specified owner 
     * <code>Frame</code>,
     title, and modality.
     * @param frame the <code>Frame</code> from which the dialog is displayed
     * @param title the title of the dialog
     @param modal  true for a modal dialog, false for one that allows
     other windows to be active at the same time
     */
    public StandardWizard(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The size is fixed at what pack() computed. Adding panels later re-packs but does not
        // allow user resizing.
        this.setResizable(false);
    }

    /**
     * Creates a new, initially invisible <code>Dialog</code> with the
     * specified owner 
     * <code>Frame</code>,
     title, and modality.
     * @param frame the <code>Frame</code> from which the dialog is displayed
     * @param title the title of the dialog
     @param modal  true for a modal dialog, false for one that allows
     other windows to be active at the same time
     * @param helpButton an additional button added after the Cancel button,
     * may be null
     */
    public StandardWizard(Frame frame, String title, boolean modal,
                          JButton helpButton) {
        super(frame, title, modal);
        // Must be assigned before jbInit, which adds the extra button only if it is non-null.
        this.helpButton = helpButton;
        try {
            jbInit();
            pack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.setResizable(false);
    }

    /**
     * Creates a new, modeless, initially invisible 
     * <code>Dialog</code> with an empty title and no owner 
     * <code>Frame</code>.
     */
    public StandardWizard() {
        this(null, "", false);
    }

    //Component initialization
    void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        panelRoot.setLayout(borderLayout1);
        jPanelButton.setLayout(borderLayout2);
        jPanelBorder.setBorder(border1);
        jPanelBorder.setPreferredSize(new Dimension(14, 2));
        jPanelButtons.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(10);
        flowLayout1.setVgap(10);
        jButtonNext.setText("Next");
        jButtonNext.setMnemonic('N');
        jButtonNext.setHorizontalTextPosition(SwingConstants.LEADING);
        jButtonNext.setIcon(imageNext16);
        jButtonNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonNext_actionPerformed(e);
            }
        });
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
        jButtonPrev.setText("Back");
        jButtonPrev.setIcon(imageBack16);
        jButtonPrev.setMnemonic('B');
        jButtonPrev.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPrev_actionPerformed(e);
            }
        });
        jButtonFinish.setText("Finish");
        jButtonFinish.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonFinish_actionPerformed(e);
            }
        });
        this.getContentPane().add(panelRoot);
        panelRoot.add(jPanelButton, BorderLayout.SOUTH);
        jPanelButton.add(jPanelBorder, BorderLayout.NORTH);
        jPanelButton.add(jPanelButtons, BorderLayout.CENTER);
        // Button order is Back, Next, Finish, Cancel, then the optional extra button.
        jPanelButtons.add(jButtonPrev, null);
        jPanelButtons.add(jButtonNext, null);
        jPanelButtons.add(jButtonFinish, null); jPanelButtons.add(jButtonCancel, null);
        if (helpButton != null) {
            jPanelButtons.add(helpButton);
        }
        // Next starts as the default button. The setters below move the default as buttons are
        // enabled.
        this.getRootPane().setDefaultButton(jButtonNext);
    }

    /**
     * Adds a panel to the left side of this wizard.
     * @param panel the component to add
     */
    public void setLeftPanel(JPanel panel) {
        // WEST is beside CENTER, which holds the main content. pack() resizes the wizard to the
        // new content.
        panelRoot.add(panel, BorderLayout.WEST);
        pack();
    }

    /**
     * Adds a JPanel control as main component to this wizard.
     * @param panel the highest level component within this wizard
     */
    public void setCenterPanel(JPanel panel) {
        panelRoot.add(panel, BorderLayout.CENTER);
        pack();
    }

    /**
     * Called when the Next button was pressed. Handle components events
     * and data synchronization here.
     * @return true to allow the wizard to proceed to the next panel,
     * false to block
     */
    public boolean next() {
        // Override to validate the current page. Returning false keeps the wizard open and result
        // unchanged.
        return true;
    }
    
    /**
     * Called when the Finish button was pressed. 
     */
    public boolean finish() {
        // Returning false keeps the wizard open and result unchanged.
        return true;
    }
    
    /**
     * Called when the Cancel button was pressed. 
     */
    public boolean cancel() {
        // Returning false keeps the wizard open and result unchanged.
        return true;
    }
    
    /**
     * Enable or disable the Next button. When enabled while the Finish
     * button is disabled, the Next button becomes the default button.
     */
    public void setNextButtonEnabled(boolean enable) {
        jButtonNext.setEnabled(enable);
        // Finish takes precedence: Next becomes the default only while Finish is disabled.
        // Disabling Next does not move the default elsewhere.
        if (enable && !this.jButtonFinish.isEnabled()) {
            this.getRootPane().setDefaultButton(jButtonNext);
        }
    }
    
    /**
     * Enable or disable the Prev button.
     */
    public void setPrevButtonEnabled(boolean enable) {
        jButtonPrev.setEnabled(enable);
    }

    /**
     * Set the text of the finish button.
     */
    public void setFinishButtonText(String text) {
        jButtonFinish.setText(text);
    }

    /**
     * Sets the cancel button text.
     */
    public void setCancelButtonText(String text) {
        jButtonCancel.setText(text);
    }

    /**
     * Enables or disables the finish button.
     * @param enable true to enable, false to disable
     */
    public void setFinishButtonEnabled(boolean enable) {
        jButtonFinish.setEnabled(enable);
        // Disabling Finish leaves it as the default button. Only a later
        // setNextButtonEnabled(true) or setCancelButtonEnabled(true) moves the default away.
        if (enable) {
            this.getRootPane().setDefaultButton(jButtonFinish);
        }
    }

    /**
     * Sets the cancel button enabled or disabled.
     * @param enable if true, the button is enabled, otherwise the button
     * is disabled
     */
    public void setCancelButtonEnabled(boolean enable) {
        jButtonCancel.setEnabled(enable);
        // Cancel becomes the default only when neither Finish nor Next is enabled.
        if (enable && !jButtonFinish.isEnabled() && !jButtonNext.isEnabled()) {
            this.getRootPane().setDefaultButton(jButtonCancel);
        }
    }

    /**
     * Every accepted navigation closes this dialog. The caller reads getResult to decide what to
     * show next.
     */
    void jButtonNext_actionPerformed(ActionEvent e) {
        if (!next()) return;
        result = NEXT;
        this.dispose();
    }

    public int getResult() {
        return result;
    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
        if (!cancel()) return;
        result = CANCEL;
        this.dispose();
    }

    void jButtonFinish_actionPerformed(ActionEvent e) {
        if (!finish()) return;
        result = FINISH;
        this.dispose();
    }

    /**
     * Back has no veto hook: it always reports PREV and closes.
     */
    void jButtonPrev_actionPerformed(ActionEvent e) {
        result = PREV;
        this.dispose();
    }

    /**
     * Gets called when a panel has changed its internal state.
     * Calls enable next and enable finish.
     * @see WizardEvent#isReadyForNext()
     * @see WizardEvent#isReadyForFinish()
     */
    public void updateWizardState(WizardEvent e) {
        // Next is set before Finish, so when both are ready, Finish ends up as the default button.
        setNextButtonEnabled(e.isReadyForNext());
        setFinishButtonEnabled(e.isReadyForFinish());
    }
    
}
