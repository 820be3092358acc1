/*
 * Stand-in for ObjectSpace JGL's Pair, which no registry serves: a key (first) and its value
 * (second), as an ordered map iterator returns them.
 */
package com.objectspace.jgl;

public class Pair {
  public Object first;
  public Object second;

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }
}
