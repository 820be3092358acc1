package com.taldatec.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The <code>Regex</code> is a layer on top of java.util.regex.
 * <code>Regex</code> is used to compile a regular expression
 * and match input strings.
 */
public class Regex {


  private Pattern pattern;
  private boolean affixed;

  /**
   * Compile a regular expression to be used for calls to
   * <code>match()</code>.
   * @param regex a regular expression to set.
   */
  public void compile(String regex) throws ParseException {
     // Also allow line breaks:
    //(?s) enables dotall mode, in which a dot matches a line terminator
    pattern = Pattern.compile("(?s)(.*)(?:"+ regex + ")(.*)");
    affixed = true;
  }

  public void compileWithExactMatch(String regex) throws ParseException {
    pattern = Pattern.compile("(?s)"+ regex);
    affixed = false;
  }

  public static String quote(String s) {
    return Pattern.quote(s);
  }

  /**
   * Test the compiled expression to match the specified string.
   * @param s a <code>String</code> to match the compiled regular
   * expression against.
   * @return <code>true</code> if the <code>s</code> matches the
   * currently compiled regular expression. If no expression was
   * compiled, <code>false</code> is returned.
   */
  public boolean match(String s) {
    if (pattern == null) {
      return false;
    }
    return pattern.matcher(s).matches();
  }

  public List<int[]> allMatchPositions(String s) {
    return allMatchPositions(s, 0);
  }


  public List<int[]> allMatchPositions(String s, int maxMatches) {
    ArrayList<int[]> matchList = new ArrayList<int[]>();
    int suffixLength, prefixLength;
    Matcher matcher = pattern.matcher(s);
    int n = 0;
    while ((matcher.find()) && ((maxMatches <= 0) || (n++ < maxMatches))) {
      suffixLength = 0;
      prefixLength = 0;
      int groupCount = matcher.groupCount();
      if (affixed) {
        // regex compiled by compile() has (.*) prefix and suffix groups
        String prefixGroup = matcher.group(1);
        String suffixGroup = matcher.group(groupCount);
        suffixLength = suffixGroup != null ? suffixGroup.length() : 0;
        prefixLength = prefixGroup != null ? prefixGroup.length() : 0;
      }
      matchList.add(new int[]{matcher.start()+prefixLength, matcher.end()-suffixLength});
    }
    return matchList;
  }

  public static boolean isRegex(String s) {
    try {
      Pattern.compile(s);
      return true;
    }
    catch (PatternSyntaxException rex) {
      return false;
    }
  }

  public Pattern getPattern() {
    return pattern;
  }
}
