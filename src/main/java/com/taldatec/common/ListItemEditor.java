package com.taldatec.common;

import javax.swing.JComponent;

/**
 * Edits one item of a {@link ListEditorPanel}.
 */
public interface ListItemEditor {

  /**
   * @param item the item to edit, or null for a new item.
   */
  void setItem(Object item);

  Object getItem();

  boolean isItemValid();

  JComponent getEditorPanel();
}
