package com.taldatec.mib.pdf;

import com.taldatec.common.smi.editor.SmiContext;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.util.gui.ShowHtmlDialog;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.snmp4j.smi.OID;

/**
 * Writes the SMI text of a MIB module (MIBModule.toSMI in the mode set here) as a PDF document in
 * a fixed font, its tokens in the styles given (indexed by the SmiContext token kinds), with one
 * bookmark per definition.
 */
public class MIBModule2PDF {
  private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] {
      "DEFINITIONS", "BEGIN", "END", "IMPORTS", "FROM", "EXPORTS", "MACRO",
      "MODULE-IDENTITY", "OBJECT-IDENTITY", "OBJECT-TYPE", "NOTIFICATION-TYPE", "TRAP-TYPE",
      "TEXTUAL-CONVENTION", "OBJECT-GROUP", "NOTIFICATION-GROUP", "MODULE-COMPLIANCE",
      "AGENT-CAPABILITIES", "OBJECT", "IDENTIFIER", "SEQUENCE", "OF", "INTEGER", "OCTET",
      "STRING", "BITS", "SIZE", "SYNTAX", "UNITS", "MAX-ACCESS", "ACCESS", "MIN-ACCESS",
      "STATUS", "DESCRIPTION", "REFERENCE", "INDEX", "IMPLIED", "AUGMENTS", "DEFVAL",
      "DISPLAY-HINT", "LAST-UPDATED", "ORGANIZATION", "CONTACT-INFO", "REVISION", "OBJECTS",
      "NOTIFICATIONS", "ENTERPRISE", "VARIABLES", "MODULE", "MANDATORY-GROUPS", "GROUP",
      "WRITE-SYNTAX", "PRODUCT-RELEASE", "SUPPORTS", "INCLUDES", "VARIATION", "CREATION-REQUIRES"
  }));

  private MIBRepository repository;
  private Style[] styles;
  private int tabSize;
  private int mode = MIBObject.MODE_SMI;
  private int fontSize = 9;
  private boolean keepTogether;
  private boolean outlineAsTree;
  private boolean displayPageNumbers;
  private boolean displayCurrentDate;

  public MIBModule2PDF(MIBRepository repository, Style[] styles, int tabSize) {
    this.repository = repository;
    this.styles = styles;
    this.tabSize = tabSize;
  }

  public int getMode() {
    return mode;
  }

  /**
   * @param mode the MIBModule.toSMI mode bits.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  /**
   * @param keepTogether true to start a definition on a new page when it does not fit on the
   *    rest of the current one.
   */
  public void setKeepTogether(boolean keepTogether) {
    this.keepTogether = keepTogether;
  }

  /**
   * @param outlineAsTree true to nest the bookmark of a definition under the one of the
   *    definition with the longest OID that is a prefix of its OID; false for a flat list in text
   *    order.
   */
  public void setOutlineAsTree(boolean outlineAsTree) {
    this.outlineAsTree = outlineAsTree;
  }

  public void setDisplayPageNumbers(boolean displayPageNumbers) {
    this.displayPageNumbers = displayPageNumbers;
  }

  public void setDisplayCurrentDate(boolean displayCurrentDate) {
    this.displayCurrentDate = displayCurrentDate;
  }

  /**
   * @param header a line printed at the top of every page, or null.
   */
  public void writePDF(MIBModule module, OutputStream out, String header,
                       Rectangle pageSize) throws DocumentException, IOException {
    String text = module.toSMI(mode, repository, "\n");
    Document doc = new Document(pageSize, 36, 36, 48, 48);
    PdfWriter writer = PdfWriter.getInstance(doc, out);
    writer.setViewerPreferences(PdfWriter.PageModeUseOutlines);
    writer.setPageEvent(new PageDecoration(header));
    doc.addTitle(module.getModuleName());
    doc.open();

    // The definitions found in the text, in text order. Each runs from its "name TYPE" line, or
    // the comment lines right above it, to the next one; the last one ends before END.
    Vector objects = module.getObjects();
    Vector defined = new Vector();
    final Map starts = new HashMap();
    for (int i = 0; i < objects.size(); i++) {
      int start = findDefinition(text, (MIBObject) objects.get(i));
      if (start >= 0) {
        defined.add(objects.get(i));
        starts.put(objects.get(i), Integer.valueOf(start));
      }
    }
    Collections.sort(defined, new Comparator() {
      public int compare(Object a, Object b) {
        return ((Integer) starts.get(a)).compareTo((Integer) starts.get(b));
      }
    });
    int end = text.length();
    Matcher m = Pattern.compile("(?m)^[ \t]*END[ \t]*$").matcher(text);
    while (m.find()) {
      end = m.start();
    }
    int pos = 0;
    for (int i = 0; i < defined.size(); i++) {
      int start = ((Integer) starts.get(defined.get(i))).intValue();
      int next = (i + 1 < defined.size()) ?
          ((Integer) starts.get(defined.get(i + 1))).intValue() : Math.max(end, start);
      if (pos < start) {
        doc.add(paragraph(text.substring(pos, start), null));
      }
      Paragraph p = paragraph(text.substring(start, next), "def" + i);
      p.setKeepTogether(keepTogether);
      doc.add(p);
      pos = next;
    }
    doc.add(paragraph(text.substring(pos), null));
    addOutline(writer.getDirectContent().getRootOutline(), defined);
    doc.close();
  }

  /**
   * Adds a bookmark per definition, each going to the destination "def" + its index in defined.
   */
  private void addOutline(PdfOutline root, final Vector defined) {
    Integer[] order = new Integer[defined.size()];
    for (int i = 0; i < order.length; i++) {
      order[i] = Integer.valueOf(i);
    }
    Map outlines = new HashMap();
    if (outlineAsTree) {
      // OID order, definitions without an OID first, so parents come before their children.
      Arrays.sort(order, new Comparator<Integer>() {
        public int compare(Integer a, Integer b) {
          OID x = ((MIBObject) defined.get(a.intValue())).getOid();
          OID y = ((MIBObject) defined.get(b.intValue())).getOid();
          if ((x == null) || (y == null)) {
            return (x == null ? 0 : 1) - (y == null ? 0 : 1);
          }
          return x.compareTo(y);
        }
      });
    }
    for (int i = 0; i < order.length; i++) {
      MIBObject o = (MIBObject) defined.get(order[i].intValue());
      PdfOutline parent = root;
      if (outlineAsTree && (o.getOid() != null)) {
        OID prefix = new OID(o.getOid());
        while ((prefix.size() > 1) && (parent == root)) {
          prefix.trim(1);
          if (outlines.get(prefix) != null) {
            parent = (PdfOutline) outlines.get(prefix);
          }
        }
      }
      PdfOutline outline = new PdfOutline(parent,
          PdfAction.gotoLocalPage("def" + order[i], false), o.getName(), false);
      if ((o.getOid() != null) && (outlines.get(o.getOid()) == null)) {
        outlines.put(o.getOid(), outline);
      }
    }
  }

  /**
   * The start of the definition of o in the text, or -1 when it is not there.
   */
  private static int findDefinition(String text, MIBObject o) {
    String type = o.getTypeString();
    String after = ("TYPE".equals(type) || "TEXTUAL-CONVENTION".equals(type)) ?
        "::=" : Pattern.quote(type).replace(" ", "\\E\\s+\\Q");
    Matcher m = Pattern.compile("(?m)^[ \t]*" + Pattern.quote(o.getName()) + "\\s+" + after)
        .matcher(text);
    if (!m.find()) {
      return -1;
    }
    int start = m.start();
    while (start > 0) {
      int lineStart = text.lastIndexOf('\n', start - 2) + 1;
      if (!text.substring(lineStart, start).trim().startsWith("--")) {
        break;
      }
      start = lineStart;
    }
    return start;
  }

  /**
   * The text as a paragraph of chunks in the token styles; the first chunk carries the local
   * destination when one is given.
   */
  private Paragraph paragraph(String text, String destination) {
    // iText drops the first space of a line after a line break: no-break spaces keep the
    // indentation.
    Matcher indent = Pattern.compile("(?m)^ +").matcher(ShowHtmlDialog.replaceTabs(text, tabSize));
    StringBuffer buf = new StringBuffer();
    while (indent.find()) {
      indent.appendReplacement(buf, indent.group().replace(' ', '\u00a0'));
    }
    text = indent.appendTail(buf).toString();
    Paragraph p = new Paragraph(fontSize * 1.2f);
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      int j = i + 1;
      int kind = SmiContext.DEFAULT;
      if (text.startsWith("--", i)) {
        int eol = text.indexOf('\n', i + 2);
        eol = (eol < 0) ? text.length() : eol;
        int close = text.indexOf("--", i + 2);
        j = ((close >= 0) && (close < eol)) ? close + 2 : eol;
        kind = SmiContext.COMMENT;
      }
      else if (c == '"') {
        int close = text.indexOf('"', i + 1);
        j = (close < 0) ? text.length() : close + 1;
        kind = SmiContext.STRING;
      }
      else if (Character.isDigit(c)) {
        while ((j < text.length()) && Character.isDigit(text.charAt(j))) {
          j++;
        }
        kind = SmiContext.NUMBER;
      }
      else if (Character.isLetter(c)) {
        while ((j < text.length()) &&
               (Character.isLetterOrDigit(text.charAt(j)) ||
                ((text.charAt(j) == '-') && !text.startsWith("--", j)))) {
          j++;
        }
        kind = KEYWORDS.contains(text.substring(i, j)) ? SmiContext.KEYWORD : SmiContext.DEFAULT;
      }
      else {
        while ((j < text.length()) && !Character.isLetterOrDigit(text.charAt(j)) &&
               (text.charAt(j) != '"') && !text.startsWith("--", j)) {
          j++;
        }
      }
      Chunk chunk = new Chunk(text.substring(i, j), font(kind));
      if ((destination != null) && (i == 0)) {
        chunk.setLocalDestination(destination);
      }
      p.add(chunk);
      i = j;
    }
    return p;
  }

  private Font font(int kind) {
    Style style = ((styles != null) && (kind < styles.length)) ? styles[kind] : null;
    if (style == null) {
      return new Font(Font.COURIER, fontSize);
    }
    int fontStyle = (StyleConstants.isBold(style) ? Font.BOLD : Font.NORMAL) |
        (StyleConstants.isItalic(style) ? Font.ITALIC : Font.NORMAL);
    return new Font(Font.COURIER, fontSize, fontStyle, StyleConstants.getForeground(style));
  }

  /**
   * Prints the header at the top and the date and page number at the bottom of every page.
   */
  private class PageDecoration extends PdfPageEventHelper {
    private String header;
    private String date = DateFormat.getDateInstance().format(new Date());

    PageDecoration(String header) {
      this.header = header;
    }

    public void onEndPage(PdfWriter writer, Document document) {
      Font small = new Font(Font.HELVETICA, 8);
      Rectangle page = document.getPageSize();
      if ((header != null) && (header.length() > 0)) {
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
            new Phrase(header, small), document.left(), page.getHeight() - 30, 0);
      }
      if (displayCurrentDate) {
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
            new Phrase(date, small), document.left(), 24, 0);
      }
      if (displayPageNumbers) {
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
            new Phrase("Page " + writer.getPageNumber(), small), document.right(), 24, 0);
      }
    }
  }
}
