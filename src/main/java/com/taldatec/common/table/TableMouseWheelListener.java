package com.taldatec.common.table;

import com.klg.jclass.table.JCTable;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/**
 * Scrolls a table vertically with the mouse wheel. The tables load it by reflection and call its
 * single constructor with themselves.
 */
public class TableMouseWheelListener implements MouseWheelListener
{
  private JCTable table;

  public TableMouseWheelListener(JCTable table) {
    this.table = table;
  }

  /**
   * Moves the vertical scroll bar by the wheel's units (rows) or, for block scrolling, by pages.
   */
  public void mouseWheelMoved(MouseWheelEvent e) {
    JScrollBar sb = table.getVertSB();
    int direction = e.getWheelRotation() < 0 ? -1 : 1;
    int step;
    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
      step = e.getUnitsToScroll() * sb.getUnitIncrement(direction);
    } else {
      step = e.getWheelRotation() * sb.getBlockIncrement(direction);
    }
    sb.setValue(sb.getValue() + step);
  }
}
