/*
 * Stand-in for ObjectSpace JGL's OrderedMapIterator, which no registry serves: walks the entries
 * of an ordered map (duplicate keys kept) in key order, each entry returned as a Pair.
 */
package com.objectspace.jgl;

import java.util.Iterator;
import java.util.List;

public class OrderedMapIterator {
  private final Iterator<Pair> it;
  private Pair current;

  public OrderedMapIterator(List<Pair> entries) {
    it = entries.iterator();
    advance();
  }

  public boolean atEnd() {
    return current == null;
  }

  public Object get() {
    return current;
  }

  public void advance() {
    current = it.hasNext() ? it.next() : null;
  }
}
