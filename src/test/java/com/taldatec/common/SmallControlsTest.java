/*
 * Drives several small Swing controls: a color chooser, a file path panel, a list editor with a
 * pluggable item editor, a status bar, nested option groups and a confirmation callback. A modal
 * dialog blocks the thread that opens it. The test therefore opens it through later, waits for it
 * with waitForDialog, acts on it, and closes it with pressInDialog. An empty invokeAndWait then
 * lets the event thread finish handling the press before the results are checked.
 */
package com.taldatec.common;

import static com.taldatec.common.GuiTestUtil.find;
import static com.taldatec.common.GuiTestUtil.later;
import static com.taldatec.common.GuiTestUtil.pressInDialog;
import static com.taldatec.common.GuiTestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SmallControlsTest {

  @Test
  public void colorChooserStartsFromTheChosenColorAndKeepsTheNewOne() throws Exception {
    final ColorChooser chooser = new ColorChooser();
    chooser.setColor(Color.red);
    // The click opens a modal dialog, so it runs through later and the test thread stays free to
    // press its buttons.
    later(new Runnable() {
      public void run() {
        chooser.chooser.doClick();
      }
    });
    JDialog dialog = waitForDialog();
    final JColorChooser colors = find(dialog, JColorChooser.class);
    assertEquals(Color.red, colors.getColor());
    // The chooser is a Swing component, so its color is changed on the event thread.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        colors.setColor(Color.blue);
      }
    });
    pressInDialog("OK");
    // Waits until the OK press has been handled, so the chooser has stored blue.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
    assertEquals(Color.blue, chooser.getColor());
  }

  @Test
  public void filePanelReportsEnterInThePathFieldOnceToEachListener() {
    FilePanel panel = new FilePanel();
    final List<String> commands = new ArrayList<String>();
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        commands.add(e.getActionCommand());
      }
    };
    panel.addActionListener(l);
    // The same listener is added twice, yet only one command is expected. The panel delivers each
    // event once to each distinct listener.
    panel.addActionListener(l);
    panel.setPath("/tmp/x.txt");
    find(panel, JTextField.class).postActionEvent();
    assertEquals(Arrays.asList("FILE_SELECTED"), commands);
    assertEquals("/tmp/x.txt", panel.getPath());
    // Empty label text removes the label from the panel.
    panel.setLabelText("");
    assertNull(find(panel, JLabel.class));
  }

  /**
   * Minimal item editor: a null item shows as empty text, and an item is valid only when the text
   * is non-empty.
   */
  static class TextEditor implements ListItemEditor {
    JTextField field = new JTextField(10);

    public void setItem(Object item) {
      field.setText(item == null ? "" : item.toString());
    }

    public Object getItem() {
      return field.getText();
    }

    public boolean isItemValid() {
      return field.getText().length() > 0;
    }

    public JComponent getEditorPanel() {
      return field;
    }
  }

  @Test
  public void listEditorAddsEditsMovesAndRemovesItems() throws Exception {
    final ListEditorPanel panel = new ListEditorPanel();
    final TextEditor editor = new TextEditor();
    panel.setEditor(editor);
    panel.setValues(new Vector(Arrays.asList("a", "b")));
    // Edit is disabled until an item is selected.
    assertFalse(panel.jButtonEdit.isEnabled());
    panel.list.setSelectedIndex(1);
    // With the last item selected, Up is enabled and Down is not.
    assertTrue(panel.jButtonUp.isEnabled());
    assertFalse(panel.jButtonDown.isEnabled());
    panel.jButtonUp.doClick();
    assertEquals(Arrays.asList("b", "a"), panel.getValues());
    // The selection follows the moved item to index 0.
    assertEquals(0, panel.list.getSelectedIndex());

    later(new Runnable() {
      public void run() {
        panel.jButtonEdit.doClick();
      }
    });
    waitForDialog();
    // The edit dialog starts with the selected item, b. OK replaces it with c.
    assertEquals("b", editor.field.getText());
    editor.field.setText("c");
    pressInDialog("OK");
    later(new Runnable() {
      public void run() {
        panel.jButtonAdd.doClick();
      }
    });
    waitForDialog();
    editor.field.setText("d");
    // Cancel discards the new item, so the list keeps two values.
    pressInDialog("Cancel");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
    assertEquals(Arrays.asList("c", "a"), panel.getValues());

    // Removes c, the selected item. The remaining item is not selected, so Remove becomes
    // disabled.
    panel.jButtonRemove.doClick();
    assertEquals(Arrays.asList("a"), panel.getValues());
    assertFalse(panel.jButtonRemove.isEnabled());
  }

  @Test
  public void statusBarPanelShowsItsMessage() {
    StatusBarPanel bar = new StatusBarPanel();
    bar.setMessage("3 MIB modules exported");
    assertEquals("3 MIB modules exported", find(bar, JLabel.class).getText());
  }

  @Test
  public void optionGroupSavesEveryMemberOnceEvenAfterAFailure() {
    final List<String> saved = new ArrayList<String>();
    OptionGroup root = new OptionGroup("root");
    OptionGroup nested = new OptionGroup("nested");
    // The failing panel records its call and then throws. The group still has to save the nested
    // panel after it.
    OptionPanel failing = new OptionPanel() {
      public void save() {
        saved.add("failing");
        throw new IllegalStateException("expected by the test");
      }
    };
    OptionPanel panel = new OptionPanel() {
      public void save() {
        saved.add("panel");
      }
    };
    root.addOptionPane(failing);
    root.addOptionGroup(nested);
    // The same group is added twice but counted once.
    root.addOptionGroup(nested);
    nested.addOptionPane(panel);
    root.save();
    assertEquals(Arrays.asList("failing", "panel"), saved);
    // The two members are the failing panel and the nested group. Index 2 is past the end, so
    // getMember returns null.
    assertEquals(2, root.getMemberCount());
    assertNull(root.getMember(2));
  }

  @Test
  public void confirmCallbackAsksWithTheFormattedMessageUnlessAutoConfirmed() throws Exception {
    // The pattern's {0} and {1} are filled with the action and the object name, giving "Delete
    // IF-MIB?".
    final ConfirmCallbackImpl confirm =
        new ConfirmCallbackImpl(null, new String[] { "{0} {1}?" }, "Confirm");
    final int[] result = new int[2];
    later(new Runnable() {
      public void run() {
        result[0] = confirm.confirmAction("Delete", "IF-MIB", false);
      }
    });
    JDialog dialog = waitForDialog();
    // The last argument, false, leaves out the Yes to All button.
    assertTrue(GuiTestUtil.button(dialog, "Yes to All") == null);
    assertTrue(find(dialog, JLabel.class).getText().equals("Delete IF-MIB?"));
    pressInDialog("No");
    later(new Runnable() {
      public void run() {
        result[1] = confirm.confirmAction("Delete", "IF-MIB", true);
      }
    });
    pressInDialog("Yes to All");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
    // In these tests No gives -1 and Yes to All gives 2.
    assertEquals(-1, result[0]);
    assertEquals(2, result[1]);
    confirm.setAutoConfirm(true);
    // With auto-confirm on, 1 is returned without a dialog, so the call can be made directly on
    // the test thread.
    assertEquals(1, confirm.confirmAction("Delete", "IF-MIB", true));
  }
}
