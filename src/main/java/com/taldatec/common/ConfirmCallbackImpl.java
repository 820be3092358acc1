package com.taldatec.common;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/** A simple implementation of the interface ConfirmCallback.
  * <br>This class displays a JOptionPane dialog and requests confirmation from the
  * user for actions and/or targets.
  * <p>
  * If <code>autoConfirm</code> is set the method confirmAction succeeds and
  * does not show any dialog.
  * @see ConfirmCallback
  */
public class ConfirmCallbackImpl implements ConfirmCallback {
    private static final String[][] OPTIONS = {
        {"Yes", "No", "Cancel"},
        {"Yes", "Yes to All", "No", "No to All", "Cancel"}
    };

    private Component parent;
    private String[] messages;
    private String title;
    private boolean autoConfirm;

    public ConfirmCallbackImpl(Component parent, String[] message, String title) {
        this.parent = parent;
        this.messages = message;
        this.title = title;
    }

    /**
     * Returns 1 for Yes, 2 for Yes to All, -1 for No, -2 for No to All, and 0 for Cancel or a
     * closed dialog.
     */
    public int confirmAction(String action, String target, boolean allowAll) {
        if (autoConfirm) {
            // Answers Yes without showing a dialog.
            return 1;
        }
        Object[] args = new Object[]{action, target};
        // Each message line is formatted with {0} as the action and {1} as the target, and is
        // shown as a separate line.
        String msg[] = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            msg[i] = MessageFormat.format(messages[i], args);
        }
        int index = (allowAll ? 1 : 0);

        // The options array sets the buttons, so OK_CANCEL_OPTION does not change them.
        int result = JOptionPane.showOptionDialog(this.parent, 
                msg, title, JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.QUESTION_MESSAGE, null, 
                OPTIONS[index], OPTIONS[index][0]);
        // map the three-option indices onto the five-option layout
        if (!allowAll) result = result * 2;
        // Without allowAll, Yes 0, No 1 and Cancel 2 become 0, 2 and 4. A closed dialog's -1
        // becomes -2. Values with no case, such as 4, -1 or -2, fall through to 0.
        switch (result) {
            case 0: return 1;
            case 1: return 2;
            case 2: return -1;
            case 3: return -2;
        }
        return 0;
    }

    public void setAutoConfirm(boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
    }

    public boolean isAutoConfirm() {
        return autoConfirm;
    }

}
