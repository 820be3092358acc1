/*
 * Tests ChangeManager's undo history with Append edits that change a shared list, so the list
 * shows which edits ran. The tests cover undo and redo order, dropping the redo tail when a new
 * edit arrives, the size limit, the type query and removeLast.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.junit.Test;

public class ChangeManagerTest {

  /** Appends a value to a list; undo removes it again. */
  static class Append extends AbstractUndoableEdit {
    private final List<String> list;
    private final String value;
    boolean dead;

    /**
     * The value is added at construction, so the manager is handed an edit that is already done.
     */
    Append(List<String> list, String value) {
      this.list = list;
      this.value = value;
      list.add(value);
    }

    public void undo() {
      super.undo();
      // Removing the last element is correct only while edits are undone in reverse order of their
      // adding.
      list.remove(list.size() - 1);
    }

    public void redo() {
      super.redo();
      list.add(value);
    }

    /**
     * dead lets a test see that the manager discarded this edit.
     */
    public void die() {
      super.die();
      dead = true;
    }
  }

  @Test
  public void undoesAndRedoesInOrderAndDropsTheRedoTailOnANewEdit() {
    List<String> list = new Vector<String>();
    ChangeManager cm = new ChangeManager();
    cm.addEdit(new Append(list, "a"));
    Append b = new Append(list, "b");
    cm.addEdit(b);
    cm.undo();
    cm.undo();
    assertTrue(list.isEmpty());
    assertFalse(cm.canUndo());
    cm.redo();
    assertEquals(Arrays.asList("a"), list);

    // After b was undone, a new edit kills b and ends redo; the history then holds a and c, and
    // one undo leaves only a current.
    cm.addEdit(new Append(list, "c"));
    assertTrue(b.dead);
    assertFalse(cm.canRedo());
    assertEquals(2, cm.getChanges().size());
    cm.undo();
    assertEquals(Arrays.asList("a"), list);
    assertEquals(1, cm.getCurrentChanges().size());
  }

  @Test
  public void emptyHistoryRefusesUndo() {
    try {
      new ChangeManager().undo();
      fail();
    }
    catch (CannotUndoException expected) {
    }
  }

  @Test
  public void keepsAtMostTheMaximumNumberOfChanges() {
    // The maximum is static and shared by every ChangeManager, so it is restored in finally to
    // leave other tests unaffected.
    int max = ChangeManager.getMaximumNumberOfChanges();
    try {
      ChangeManager.setMaximumNumberOfChanges(2);
      List<String> list = new Vector<String>();
      ChangeManager cm = new ChangeManager();
      for (String s : new String[] { "a", "b", "c" }) {
        cm.addEdit(new Append(list, s));
      }
      // With a limit of 2, adding c drops a, so only c and b can be undone and a stays in the
      // list.
      cm.undo();
      cm.undo();
      assertFalse(cm.canUndo());
      assertEquals(Arrays.asList("a"), list);
    }
    finally {
      ChangeManager.setMaximumNumberOfChanges(max);
    }
  }

  @Test
  public void canUndoByTypeAndRemoveLast() {
    List<String> list = new Vector<String>();
    ChangeManager cm = new ChangeManager();
    cm.addEdit(new Append(list, "a"));
    // The plain edit changes nothing; removeLast drops edits without undoing them, so a stays in
    // the list.
    cm.addEdit(new AbstractUndoableEdit());
    assertTrue(cm.canUndo(Append.class));
    cm.removeLast();
    cm.removeLast();
    assertFalse(cm.canUndo(Append.class));
    assertEquals(Arrays.asList("a"), list);
  }
}
