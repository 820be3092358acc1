package com.taldatec.common.smi.editor;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The styles of the SMI token kinds. The array that getDefaultStyles returns is indexed by the
 * token kind constants of this class.
 */
public class SmiContext extends StyleContext {

  public static final int DEFAULT = 0;
  public static final int KEYWORD = 1;
  public static final int COMMENT = 2;
  public static final int STRING = 3;
  public static final int NUMBER = 4;

  private static final String[] TOKEN_NAMES = {
      "default", "keyword", "comment", "string", "number"
  };

  /**
   * Returns a new style per token kind, each a child of the default style of a new context.
   */
  public static Style[] getDefaultStyles() {
    SmiContext context = new SmiContext();
    Style root = context.getStyle(StyleContext.DEFAULT_STYLE);
    Style[] styles = new Style[TOKEN_NAMES.length];
    for (int i = 0; i < styles.length; i++) {
      styles[i] = context.addStyle(TOKEN_NAMES[i], root);
    }
    StyleConstants.setForeground(styles[DEFAULT], Color.black);
    StyleConstants.setForeground(styles[KEYWORD], new Color(0, 0, 160));
    StyleConstants.setBold(styles[KEYWORD], true);
    StyleConstants.setForeground(styles[COMMENT], new Color(0, 128, 0));
    StyleConstants.setItalic(styles[COMMENT], true);
    StyleConstants.setForeground(styles[STRING], new Color(160, 0, 0));
    StyleConstants.setForeground(styles[NUMBER], new Color(128, 0, 128));
    return styles;
  }
}
