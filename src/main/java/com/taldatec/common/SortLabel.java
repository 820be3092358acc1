package com.taldatec.common;

/**
 * A column label of a sorted table: the label text and the column's sort direction
 * (1 ascending, -1 descending, 0 unsorted).
 */
public class SortLabel
{
  private String label;
  private int direction;

  public SortLabel(String label, int direction) {
    this.label = label;
    this.direction = direction;
  }

  public String getLabel() {
    return label;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  /**
   * The label text, as a table shows it without a SortLabelRenderer.
   */
  public String toString() {
    return label;
  }
}
