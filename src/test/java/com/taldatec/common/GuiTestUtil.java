package com.taldatec.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Finds components and presses buttons of the windows that tests open.
 */
public class GuiTestUtil {

  /** Returns the first component of the given type in the tree of c, or null. */
  public static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Returns the first button with the given text in the tree of c, or null. */
  public static AbstractButton button(Component c, String text) {
    if ((c instanceof AbstractButton) && text.equals(((AbstractButton) c).getText())) {
      return (AbstractButton) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        AbstractButton found = button(child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Waits up to ten seconds for a showing dialog and returns it. */
  public static JDialog waitForDialog() throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if ((w instanceof JDialog) && w.isShowing()) {
          return (JDialog) w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog appeared");
  }

  /** Runs r on the event dispatch thread, where it may open a modal dialog, without waiting. */
  public static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  /** Presses the button with the given text in the next showing dialog and waits until it closed. */
  public static void pressInDialog(String text) throws Exception {
    final JDialog dialog = waitForDialog();
    final AbstractButton b = button(dialog, text);
    if (b == null) {
      throw new AssertionError("no button " + text);
    }
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
    for (int i = 0; i < 200 && dialog.isShowing(); i++) {
      Thread.sleep(50);
    }
  }
}
