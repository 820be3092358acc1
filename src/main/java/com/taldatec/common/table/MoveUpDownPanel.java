package com.taldatec.common.table;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel with two buttons to move items up and down in a list.
 */
public class MoveUpDownPanel extends JPanel
{
    /**
     * Move up down buttons are laid out horizontal.
     */
    public static final int HORIZONTAL = 0;
    /**
     * Move up down buttons are laid out vertical.
     */
    public static final int VERTICAL = 1;

    JButton jButtonUp = new JButton();
    JButton jButtonDown = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Any orientation other than HORIZONTAL stacks the buttons vertically.
     */
    private int layoutOrientation = VERTICAL;

    public MoveUpDownPanel()
    {
        try {
            initLayout();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates a new panel with given layout orientation
     * @param orientation int one of HORIZONTAL or VERTICAL
     */
    public MoveUpDownPanel(int orientation)
    {
        layoutOrientation = orientation;
        try {
            initLayout();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initLayout() throws Exception
    {
        this.setLayout(gridBagLayout1);
        jButtonUp.setToolTipText("Move item up");
        // The action commands let one shared ActionListener tell the two buttons apart.
        jButtonUp.setActionCommand("moveUp");
        jButtonUp.setText("Up");
        jButtonDown.setActionCommand("moveDown");
        jButtonDown.setText("Down");
        // Both buttons use 10 pixel insets; the up button always sits in cell (0, 0) and the down
        // button either to its right or below it.
        this.add(jButtonUp,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        if(layoutOrientation == HORIZONTAL) {
            this.add(jButtonDown,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        } else {
            this.add(jButtonDown,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        }
    }

    /**
     * Sets the move up item action for this button. The action fires if the upper button
     * is pressed.
     * @param upAction Action
     */
    public void setUpAction(Action upAction) {
        // JButton.setAction takes text, tooltip and action command from the Action, which can
        // replace the values set in initLayout.
        jButtonUp.setAction(upAction);
    }

    public void setDownAction(Action downAction) {
        // Same as setUpAction, for the lower or right-hand button.
        jButtonDown.setAction(downAction);
    }
}
