/*
 * Fills a DefaultTableCellRenderer for a header cell, then restyles it with the look and feel's
 * header border and colours. It also sets a new icon on each call that draws a filled SIZE-pixel
 * triangle. The text is centred and sits to the left of the icon.
 */
package com.taldatec.common;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a SortLabel as a column label: its text with a triangle pointing up for an ascending
 * and down for a descending column, and no mark for an unsorted one.
 */
public class SortLabelRenderer extends DefaultTableCellRenderer
{
  private static final int SIZE = 7;

  public SortLabelRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
    setHorizontalTextPosition(SwingConstants.LEFT);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // False is passed for selection and focus so that a header cell never looks selected.
    super.getTableCellRendererComponent(table, value, false, false, row, column);
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    setBackground(UIManager.getColor("TableHeader.background"));
    setForeground(UIManager.getColor("TableHeader.foreground"));
    // Any value that is not a SortLabel counts as unsorted and gets no icon.
    final int direction = (value instanceof SortLabel) ? ((SortLabel) value).getDirection() : 0;
    setIcon(direction == 0 ? null : new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Polygon p = new Polygon();
        if (direction > 0) {
          // With SIZE 7, the ascending triangle has its base along row y+6 and its apex at x+3, y;
          // the descending branch mirrors this.
          p.addPoint(x, y + SIZE - 1);
          p.addPoint(x + SIZE, y + SIZE - 1);
          p.addPoint(x + SIZE / 2, y);
        } else {
          p.addPoint(x, y);
          p.addPoint(x + SIZE, y);
          p.addPoint(x + SIZE / 2, y + SIZE - 1);
        }
        // Paints in the component's foreground, which is the header foreground set above.
        g.setColor(c.getForeground());
        g.fillPolygon(p);
      }

      public int getIconWidth() {
        return SIZE;
      }

      public int getIconHeight() {
        return SIZE;
      }
    });
    return this;
  }
}
