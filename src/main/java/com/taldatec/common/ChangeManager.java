/*
 * Keeps a linear undo history as a list of edits plus a cursor. Edits before position have been
 * applied, and those from position on can be redone. Undo moves the cursor back and undoes the
 * edit it lands on, and redo does the reverse. Any new edit first discards the redoable tail. The
 * size limit is static, so every instance shares it.
 */
package com.taldatec.common;

import java.util.List;
import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class ChangeManager implements UndoableEdit {
  private Vector edits = new Vector();
  private int position = 0;
  private static int maxChanges = 100;

  public ChangeManager() {
  }

  public boolean addEdit(UndoableEdit edit) {
    // Discarding the redo tail first leaves position equal to the list size, so the new edit is
    // always appended. With a limit of 100, the 101st edit evicts the oldest, and the cursor
    // shifts back so it stays on the same edit.
    trimChanges();
    if (position == edits.size()) {
      edits.addElement(edit);
      position++;
    }
    // Only one edit is evicted per call, so after the limit is lowered, a longer history shrinks
    // by one edit per added edit.
    if (edits.size() > maxChanges) {
      edits.removeElementAt(0);
      position--;
    }
    return true;
  }

  public boolean canRedo() {
    return (edits.size() > position) &&
           ((UndoableEdit) edits.elementAt(position)).canRedo();
  }

  public boolean canUndo() {
    return (position >= 1) &&
           ((UndoableEdit) edits.elementAt(position - 1)).canUndo();
  }

  public void undo() {
    if (!canUndo()) {
      throw new CannotUndoException();
    }
    ((UndoableEdit) edits.elementAt(--position)).undo();
  }

  public void redo() {
    if (!canRedo()) {
      throw new CannotRedoException();
    }
    ((UndoableEdit) edits.elementAt(position++)).redo();
  }

  public void die() {
  }

  public boolean isSignificant() {
    return true;
  }

  public boolean replaceEdit(UndoableEdit e) {
    return false;
  }

  /**
   * Drops every edit without calling die on any of them.
   */
  public void reset() {
    position = 0;
    edits = new Vector();
  }

  public String getPresentationName() {
    return null;
  }

  public String getUndoPresentationName() {
    return null;
  }

  public String getRedoPresentationName() {
    return null;
  }

  /**
   * Calls die on each redoable edit before removing it. Each removal at position shifts the next
   * edit into that slot.
   */
  public void trimChanges() {
    while (position < edits.size()) {
      ((UndoableEdit) edits.elementAt(position)).die();
      edits.remove(position);
    }
  }

  public Vector getChanges() {
    trimChanges();
    return edits;
  }

  /**
   * Returns a view backed by the history, so later changes to the history show through it.
   */
  public List getCurrentChanges() {
    return edits.subList(0, position);
  }

  public boolean canUndo(Class editType) {
    if (!canUndo()) {
      return false;
    }
    // Searches every applied edit, newest first, but only once the most recent edit is known to be
    // undoable.
    for (int i = position - 1; i >= 0; i--) {
        if (editType.isInstance(edits.elementAt(i))) {
            return true;
        }
    }
    return false;
  }

  /**
   * Discards the redo tail, then drops the most recent applied edit without undoing it.
   */
  public void removeLast() {
    trimChanges();
    if (position <= 0) {
      return;
    }
    edits.removeElementAt(--position);
  }


  public static void setMaximumNumberOfChanges(int max) {
    // Values below 2 are stored as 1, so the history always keeps at least one edit.
    if (max > 1) maxChanges = max;
    else maxChanges = 1;
  }

  public static int getMaximumNumberOfChanges() {
    return maxChanges;
  }


}
