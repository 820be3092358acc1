/*
 * Stand-in for Borland JBCL's com.borland.jbcl.layout.VerticalFlowLayout, which no registry serves:
 * stacks the visible components top to bottom, each as wide as the container and as high as it
 * prefers, 5 pixels apart; with vertical fill the last one takes the rest of the height.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
  private static final int GAP = 5;
  private boolean verticalFill;

  public void setVerticalFill(boolean verticalFill) {
    this.verticalFill = verticalFill;
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  private Dimension size(Container parent, boolean preferred) {
    Insets in = parent.getInsets();
    Dimension d = new Dimension(0, 0);
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        Dimension s = preferred ? c.getPreferredSize() : c.getMinimumSize();
        d.width = Math.max(d.width, s.width);
        d.height += s.height + GAP;
      }
    }
    d.width += in.left + in.right + 2 * GAP;
    d.height += in.top + in.bottom + GAP;
    return d;
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int x = in.left + GAP;
    int width = parent.getWidth() - x - in.right - GAP;
    int y = in.top + GAP;
    int bottom = parent.getHeight() - in.bottom - GAP;
    Component last = null;
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        last = c;
      }
    }
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        int h = (verticalFill && c == last) ? Math.max(0, bottom - y) : c.getPreferredSize().height;
        c.setBounds(x, y, width, h);
        y += h + GAP;
      }
    }
  }
}
