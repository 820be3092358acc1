package com.taldatec.mib;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.snmp4j.smi.OID;

/**
 * One definition of a MIB module: its name, its type keyword (for example "OBJECT-TYPE", or
 * "TYPE" for a plain type assignment), its clauses as {keyword, value text} pairs in source order,
 * and the text after its "::=". The OID is set once the value has been resolved.
 */
public class MIBObject implements Comparable<MIBObject> {

  /** SMI text. */
  public static final int MODE_SMI = 1;
  /** SMI text with &amp;, &lt; and &gt; escaped for HTML. */
  public static final int MODE_HTML = 6;
  /** A comment with the OID before each definition. */
  public static final int MODE_COMMENTS = 32;
  /** Definitions in source order (without it, in OID order). */
  public static final int MODE_PRESERVE_ORDER = 128;
  /** Definitions grouped by type. */
  public static final int MODE_ORDER_BY_TYPE = 256;
  /** The OID comment at the end of the "::=" line instead of before the definition. */
  public static final int MODE_COMMENTS_INLINE = 1024;

  private String name;
  private String typeString;
  private List<String[]> clauses;
  private String value;
  private OID oid;
  private Object moduleID;

  public MIBObject(String name, String typeString, List<String[]> clauses, String value,
                   Object moduleID) {
    this.name = name;
    this.typeString = typeString;
    this.clauses = (clauses == null) ? new ArrayList<String[]>() : clauses;
    this.value = value;
    this.moduleID = moduleID;
  }

  public String getName() {
    return name;
  }

  public String getTypeString() {
    return typeString;
  }

  void setTypeString(String typeString) {
    this.typeString = typeString;
  }

  public List<String[]> getClauses() {
    return clauses;
  }

  void setClauses(List<String[]> clauses) {
    this.clauses = clauses;
  }

  /** The value text of the first clause with this keyword, or null. */
  public String getClause(String keyword) {
    for (String[] c : clauses) {
      if (c[0].equals(keyword)) {
        return c[1];
      }
    }
    return null;
  }

  public String getValue() {
    return value;
  }

  void setValue(String value) {
    this.value = value;
  }

  public OID getOid() {
    return oid;
  }

  public void setOid(OID oid) {
    this.oid = oid;
  }

  public String getPrintableOid() {
    return (oid == null) ? "" : oid.toDottedString();
  }

  /** The DESCRIPTION text without its quotes, or null. */
  public String getDescription() {
    return unquote(getClause("DESCRIPTION"));
  }

  public Object getModuleID() {
    return moduleID;
  }

  public boolean hasValidModuleID() {
    return moduleID != null;
  }

  public static String getLineSeparator() {
    return System.getProperty("line.separator");
  }

  /**
   * The definition as SMI text. The mode bits are the MODE_ constants: comments with the OID
   * before the definition or at the end of its "::=" line, HTML escaping.
   */
  public String toSMI(int mode, int smiVersion, MIBRepository rep, String lineSep) {
    StringBuffer b = new StringBuffer();
    String comment = null;
    if ((oid != null) && ((mode & (MODE_COMMENTS | MODE_COMMENTS_INLINE)) != 0)) {
      comment = "-- " + getPrintableOid();
      if ((mode & MODE_COMMENTS_INLINE) == 0) {
        b.append(comment).append(lineSep);
        comment = null;
      }
    }
    if ("TYPE".equals(typeString)) {
      b.append(name).append(" ::= ");
      b.append(value.startsWith("SEQUENCE {") ? layoutSequence(value, lineSep) : value);
    }
    else {
      if ("TEXTUAL-CONVENTION".equals(typeString)) {
        b.append(name).append(" ::= ").append(typeString);
      }
      else {
        b.append(name).append(' ').append(typeString);
      }
      int level = 1;
      for (String[] c : clauses) {
        String k = c[0];
        if (k.equals("MODULE") || k.equals("SUPPORTS")) {
          level = 1;
        }
        else if (k.equals("MANDATORY-GROUPS") || k.equals("GROUP") || k.equals("OBJECT") ||
                 k.equals("INCLUDES") || k.equals("VARIATION")) {
          level = Math.min(level, 2);
        }
        b.append(lineSep).append(tabs(level)).append(k);
        if (c[1].length() == 0) {
          b.append(" -- this module");
        }
        else if (c[1].startsWith("\"") && (c[1].indexOf('\n') >= 0)) {
          b.append(lineSep).append(tabs(level + 1)).append(c[1].replace("\n", lineSep));
        }
        else {
          b.append(' ').append(c[1].replace("\n", lineSep));
        }
        if (k.equals("MODULE") || k.equals("SUPPORTS")) {
          level = 2;
        }
        else if (k.equals("GROUP") || k.equals("OBJECT") || k.equals("VARIATION")) {
          level = 3;
        }
      }
      if (value != null) {
        b.append(clauses.isEmpty() ? " " : lineSep + "\t").append("::= ").append(value);
      }
    }
    if (comment != null) {
      b.append(' ').append(comment);
    }
    String s = b.toString();
    if ((mode & MODE_HTML) != 0) {
      s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    return s;
  }

  /** Puts each element of a "SEQUENCE { a A, b B }" on a line of its own. */
  private static String layoutSequence(String v, String lineSep) {
    StringBuffer b = new StringBuffer();
    int depth = 0;
    boolean quoted = false;
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (c == '"') {
        quoted = !quoted;
      }
      else if (!quoted && ((c == '{') || (c == '(') || (c == '['))) {
        depth++;
      }
      else if (!quoted && ((c == '}') || (c == ')') || (c == ']'))) {
        depth--;
      }
      boolean spaceNext = (i + 1 < v.length()) && (v.charAt(i + 1) == ' ');
      if (!quoted && spaceNext && (((depth == 1) && (c == '{') && (b.indexOf("{") < 0)) ||
                                   ((depth == 1) && (c == ',')))) {
        b.append(c).append(lineSep).append("\t\t");
        i++;
      }
      else if (!quoted && (depth == 1) && (c == ' ') && (i + 2 == v.length()) &&
               (v.charAt(i + 1) == '}')) {
        b.append(lineSep).append('\t');
      }
      else {
        b.append(c);
      }
    }
    return b.toString();
  }

  private static String tabs(int n) {
    return "\t\t\t".substring(0, n);
  }

  static String unquote(String s) {
    if ((s != null) && (s.length() >= 2) && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  /** The names in a list value such as "{ a, b }". */
  static Vector<String> names(String list) {
    Vector<String> v = new Vector<String>();
    if (list != null) {
      for (String s : list.split("[{},\\s]+")) {
        if (s.length() > 0) {
          v.add(s);
        }
      }
    }
    return v;
  }

  public int compareTo(MIBObject o) {
    int c = String.valueOf(name).compareTo(String.valueOf(o.name));
    if (c == 0) {
      c = String.valueOf(moduleID).compareTo(String.valueOf(o.moduleID));
    }
    return c;
  }

  public String toString() {
    return name;
  }
}
