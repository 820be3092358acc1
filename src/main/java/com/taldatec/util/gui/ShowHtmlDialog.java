package com.taldatec.util.gui;

/**
 * Helper for showing text as HTML.
 */
public class ShowHtmlDialog {

  /**
   * Replaces each tab by the spaces up to the next tab stop of its line.
   * @param text the text to expand.
   * @param tabSize the distance of the tab stops.
   * @return the text without tabs.
   */
  public static String replaceTabs(String text, int tabSize) {
    StringBuffer buf = new StringBuffer(text.length());
    int column = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\t') {
        do {
          buf.append(' ');
          column++;
        }
        while (column % tabSize != 0);
      }
      else {
        buf.append(c);
        column = ((c == '\n') || (c == '\r')) ? 0 : column + 1;
      }
    }
    return buf.toString();
  }
}
