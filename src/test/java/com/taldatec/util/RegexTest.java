/*
 * Tests the Regex wrapper: searching anywhere across lines, start and end positions of matches,
 * exact-match mode with an optional limit, and checking whether a pattern is valid.
 */
package com.taldatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class RegexTest {

  @Test
  public void matchesAnywhereAcrossLinesAndGivesTheMatchPosition() throws Exception {
    Regex regex = new Regex();
    // Before any compile, match returns false.
    assertFalse(regex.match("anything"));
    regex.compile("if[A-Z]\\w+");
    // The pattern is found inside the second line, so match searches the text rather than needing
    // the whole string.
    assertTrue(regex.match("first line\nthe ifIndex object"));
    assertFalse(regex.match("sysDescr"));
    List<int[]> positions = regex.allMatchPositions("x ifIndex y");
    assertEquals(1, positions.size());
    // Positions are start and exclusive end: "ifIndex" in "x ifIndex y" is 2 to 9.
    assertArrayEquals(new int[] { 2, 9 }, positions.get(0));
    // an alternation is matched as a whole
    regex.compile("cat|dog");
    assertTrue(regex.match("a cat here"));
    assertArrayEquals(new int[] { 3, 6 }, regex.allMatchPositions("hotdog stand").get(0));
  }

  @Test
  public void exactMatchFindsEveryOccurrenceUpToTheLimit() throws Exception {
    Regex regex = new Regex();
    regex.compileWithExactMatch("ab");
    // In exact-match mode "xab" does not match as a whole, yet allMatchPositions finds "ab" at 1
    // to 3 and 4 to 6.
    assertFalse(regex.match("xab"));
    List<int[]> positions = regex.allMatchPositions("xabyab");
    assertEquals(2, positions.size());
    assertArrayEquals(new int[] { 4, 6 }, positions.get(1));
    // The second argument caps the count at one.
    assertEquals(1, regex.allMatchPositions("xabyab", 1).size());
    // the expression's own groups are no prefix or suffix
    regex.compileWithExactMatch("(a)(b)");
    // The pattern's own groups do not change the span reported: still 1 to 3.
    assertArrayEquals(new int[] { 1, 3 }, regex.allMatchPositions("xab").get(0));
  }

  @Test
  public void recognizesInvalidExpressions() {
    assertTrue(Regex.isRegex("a(b)*"));
    assertFalse(Regex.isRegex("a(b"));
  }
}
