/*
 * Checks when the buttons of StandardDialog, StandardFrame and StandardWizard close the window,
 * and what result each window reports. Anonymous subclasses override the ok, apply, cancel and
 * finish hooks. Their return values decide whether a click closes the window. Tests click buttons
 * and then check isShowing and getResult.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.Test;

public class StandardWindowsTest {

  @Test
  public void dialogReportsOkOnlyWhenOkAcceptsAndApplyKeepsItOpen() {
    // One-element arrays let the anonymous subclass read values the test changes later.
    final boolean[] valid = { false };
    final int[] applied = { 0 };
    StandardDialog dialog = new StandardDialog(null, "Test", false, true, true) {
      public boolean ok() {
        return valid[0];
      }

      public void apply() {
        applied[0]++;
      }
    };
    dialog.setCenterPanel(new JPanel());
    dialog.setVisible(true);
    // ok returns false, so the dialog stays open and its result stays CANCEL_OPTION.
    dialog.jButtonOK.doClick();
    assertTrue(dialog.isShowing());
    assertEquals(JOptionPane.CANCEL_OPTION, dialog.getResult());
    // Apply calls apply once and leaves the dialog open.
    dialog.jButtonApply.doClick();
    assertEquals(1, applied[0]);
    assertTrue(dialog.isShowing());
    valid[0] = true;
    dialog.jButtonOK.doClick();
    assertFalse(dialog.isShowing());
    assertEquals(JOptionPane.OK_OPTION, dialog.getResult());

    StandardDialog cancelled = new StandardDialog();
    cancelled.setVisible(true);
    cancelled.jButtonCancel.doClick();
    assertFalse(cancelled.isShowing());
    assertEquals(JOptionPane.CANCEL_OPTION, cancelled.getResult());

    StandardDialog closed = new StandardDialog();
    closed.setVisible(true);
    // Closing the window counts as cancel.
    closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
    assertFalse(closed.isShowing());
    assertEquals(JOptionPane.CANCEL_OPTION, closed.getResult());
  }

  @Test
  public void frameReportsSaveOrCloseUnlessVetoed() {
    StandardFrame frame = new StandardFrame() {
      // Returning false vetoes Close, so the frame stays open.
      public boolean cancel() {
        return false;
      }
    };
    frame.setPanel(new JPanel());
    frame.setVisible(true);
    assertEquals(JOptionPane.CANCEL_OPTION, frame.getResult());
    assertSame(frame.jButtonSave, frame.getRootPane().getDefaultButton());
    frame.jButtonClose.doClick();
    assertTrue(frame.isShowing());
    frame.jButtonSave.doClick();
    assertFalse(frame.isShowing());
    assertEquals(JOptionPane.OK_OPTION, frame.getResult());

    // With false the frame has no Save button, and Close becomes the default button.
    StandardFrame closeOnly = new StandardFrame(false);
    assertSame(closeOnly.jButtonClose, closeOnly.getRootPane().getDefaultButton());
    assertTrue(closeOnly.jButtonSave.getParent() == null);
  }

  @Test
  public void wizardReportsTheStepAndFollowsItsPanelsState() {
    // Both arrow icons are 16 pixels wide.
    assertEquals(16, StandardWizard.imageNext16.getIconWidth());
    assertEquals(16, StandardWizard.imageBack16.getIconWidth());
    final boolean[] finishAllowed = { false };
    StandardWizard wizard = new StandardWizard(null, "Wizard", false) {
      public boolean finish() {
        return finishAllowed[0];
      }
    };
    wizard.setCenterPanel(new JPanel());
    // With this event Next is disabled, and Finish stays the default button.
    wizard.updateWizardState(new WizardEvent(this, false, true));
    assertFalse(wizard.jButtonNext.isEnabled());
    assertSame(wizard.jButtonFinish, wizard.getRootPane().getDefaultButton());
    wizard.setVisible(true);
    // finish returns false, so the wizard stays open and reports CANCEL.
    wizard.jButtonFinish.doClick();
    assertTrue(wizard.isShowing());
    assertEquals(StandardWizard.CANCEL, wizard.getResult());
    finishAllowed[0] = true;
    wizard.jButtonFinish.doClick();
    assertEquals(StandardWizard.FINISH, wizard.getResult());

    StandardWizard back = new StandardWizard();
    back.setVisible(true);
    // Prev closes the wizard with PREV. Next reports NEXT even when the wizard was never shown.
    back.jButtonPrev.doClick();
    assertFalse(back.isShowing());
    assertEquals(StandardWizard.PREV, back.getResult());
    StandardWizard next = new StandardWizard();
    next.jButtonNext.doClick();
    assertEquals(StandardWizard.NEXT, next.getResult());
  }
}
