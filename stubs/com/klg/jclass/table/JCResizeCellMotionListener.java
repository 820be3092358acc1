/*
 * Stand-in for JClass LiveTable's JCResizeCellMotionListener, which no registry serves: hears each
 * step of a column border drag.
 */
package com.klg.jclass.table;

import java.util.EventListener;

public interface JCResizeCellMotionListener extends EventListener {
  void resizeCellDragged(JCResizeCellEvent e);
}
