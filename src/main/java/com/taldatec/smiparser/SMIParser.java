package com.taldatec.smiparser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import com.taldatec.mib.MIBAgentCaps;
import com.taldatec.mib.MIBCompliance;
import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;

/**
 * Reads the MIB modules (SMIv1 and SMIv2) of a file into MIBModules and their definitions: name,
 * type keyword, clauses as {keyword, value text} in source order, and the text after "::=".
 * MACRO definitions and comments ("--" to the end of the line or the next "--") are skipped.
 * Value texts keep quoted strings as they are; other white space and comments become one blank.
 * OIDs are not resolved here.
 */
public class SMIParser {

  /** Keywords that start a clause of a macro invocation. */
  private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList(new String[] {
      "SYNTAX", "UNITS", "MAX-ACCESS", "ACCESS", "MIN-ACCESS", "STATUS", "DESCRIPTION",
      "REFERENCE", "INDEX", "AUGMENTS", "DEFVAL", "OBJECTS", "NOTIFICATIONS", "LAST-UPDATED",
      "ORGANIZATION", "CONTACT-INFO", "REVISION", "DISPLAY-HINT", "ENTERPRISE", "VARIABLES",
      "MODULE", "MANDATORY-GROUPS", "GROUP", "OBJECT", "WRITE-SYNTAX", "PRODUCT-RELEASE",
      "SUPPORTS", "INCLUDES", "VARIATION", "CREATION-REQUIRES" }));

  /** Type keywords of value assignments (besides OBJECT IDENTIFIER). */
  private static final Set<String> DEFINITIONS = new HashSet<String>(Arrays.asList(new String[] {
      "OBJECT-TYPE", "MODULE-IDENTITY", "OBJECT-IDENTITY", "NOTIFICATION-TYPE", "TRAP-TYPE",
      "OBJECT-GROUP", "NOTIFICATION-GROUP", "MODULE-COMPLIANCE", "AGENT-CAPABILITIES" }));

  private final String src;
  private final String fileName;
  /** Start and end offset of each token. */
  private final List<int[]> tokens = new ArrayList<int[]>();

  private SMIParser(String src, String fileName) {
    this.src = src;
    this.fileName = fileName;
    tokenize();
  }

  /** The modules in the file, with their definitions in source order. */
  public static List<MIBModule> parse(File file) throws IOException {
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    text = text.replace("\r\n", "\n").replace('\r', '\n');
    return new SMIParser(text, file.getPath()).modules();
  }

  private void tokenize() {
    int n = src.length();
    int i = 0;
    while (i < n) {
      char c = src.charAt(i);
      int j = i + 1;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (src.startsWith("--", i)) {
        j = i + 2;
        while ((j < n) && (src.charAt(j) != '\n') && !src.startsWith("--", j)) {
          j++;
        }
        i = ((j < n) && (src.charAt(j) != '\n')) ? j + 2 : j;
        continue;
      }
      if ((c == '"') || (c == '\'')) {
        while ((j < n) && (src.charAt(j) != c)) {
          j++;
        }
        j = Math.min(j + 1, n);
        if ((c == '\'') && (j < n) && Character.isLetter(src.charAt(j))) {
          j++;
        }
      }
      else if (src.startsWith("::=", i)) {
        j = i + 3;
      }
      else if (src.startsWith("..", i)) {
        j = i + 2;
      }
      else if (isWordChar(c)) {
        while ((j < n) && isWordChar(src.charAt(j)) && !src.startsWith("--", j)) {
          j++;
        }
      }
      tokens.add(new int[] { i, j });
      i = j;
    }
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || (c == '-') || (c == '_');
  }

  private String tok(int i) {
    return (i < tokens.size()) ? src.substring(tokens.get(i)[0], tokens.get(i)[1]) : "";
  }

  /** The text of tokens from..to-1, each gap of white space or comments as one blank. */
  private String text(int from, int to) {
    StringBuffer b = new StringBuffer();
    for (int i = from; i < to; i++) {
      if ((i > from) && (tokens.get(i)[0] > tokens.get(i - 1)[1])) {
        b.append(' ');
      }
      b.append(tok(i));
    }
    return b.toString();
  }

  private IOException error(int i, String message) {
    int pos = (i < tokens.size()) ? tokens.get(i)[0] : src.length();
    int line = 1;
    for (int k = 0; k < pos; k++) {
      if (src.charAt(k) == '\n') {
        line++;
      }
    }
    return new IOException(fileName + ":" + line + ": " + message);
  }

  private List<MIBModule> modules() throws IOException {
    List<MIBModule> modules = new ArrayList<MIBModule>();
    int i = 0;
    while (i < tokens.size()) {
      int d = i;
      while ((d < tokens.size()) && !tok(d).equals("DEFINITIONS")) {
        d++;
      }
      if (d >= tokens.size()) {
        break;
      }
      String name = tok(i);
      while ((d < tokens.size()) && !tok(d).equals("BEGIN")) {
        d++;
      }
      i = module(name, d + 1, modules);
    }
    return modules;
  }

  /** Reads a module body from token i up to its END; returns the index after END. */
  private int module(String name, int i, List<MIBModule> modules) throws IOException {
    Vector<MIBImport> imports = new Vector<MIBImport>();
    Vector<MIBObject> objects = new Vector<MIBObject>();
    int smiVersion = name.equals("SNMPv2-SMI") ? 2 : 1;
    if (tok(i).equals("EXPORTS")) {
      while ((i < tokens.size()) && !tok(i++).equals(";")) { }
    }
    if (tok(i).equals("IMPORTS")) {
      Vector<String> names = new Vector<String>();
      for (i++; (i < tokens.size()) && !tok(i).equals(";"); i++) {
        if (tok(i).equals("FROM")) {
          i++;
          imports.add(new MIBImport(tok(i), names));
          if (tok(i).equals("SNMPv2-SMI")) {
            smiVersion = 2;
          }
          names = new Vector<String>();
        }
        else if (!tok(i).equals(",")) {
          names.add(tok(i));
        }
      }
      i++;
    }
    while (!tok(i).equals("END")) {
      if (i >= tokens.size()) {
        throw error(i, "END of module " + name + " missing");
      }
      String defName = tok(i);
      if (tok(i + 1).equals("MACRO")) {
        while ((i < tokens.size()) && !tok(i).equals("END")) {
          i++;
        }
        i++;
      }
      else if (tok(i + 1).equals("::=")) {
        if (tok(i + 2).equals("TEXTUAL-CONVENTION")) {
          List<String[]> clauses = new ArrayList<String[]>();
          i = clauses(i + 3, clauses);
          objects.add(new MIBObject(defName, "TEXTUAL-CONVENTION", clauses, null, name));
        }
        else {
          int e = extent(i + 2);
          objects.add(new MIBObject(defName, "TYPE", null, text(i + 2, e), name));
          i = e;
        }
      }
      else {
        String type = tok(i + 1);
        i += 2;
        if (type.equals("OBJECT") && tok(i).equals("IDENTIFIER")) {
          type = "OBJECT IDENTIFIER";
          i++;
        }
        List<String[]> clauses = new ArrayList<String[]>();
        i = clauses(i, clauses);
        if (!tok(i).equals("::=")) {
          throw error(i, "'::=' expected in the definition of " + defName);
        }
        int e = i + 2;
        if (tok(i + 1).equals("{")) {
          while ((e < tokens.size()) && !tok(e - 1).equals("}")) {
            e++;
          }
        }
        String value = text(i + 1, e);
        i = e;
        if (type.equals("MODULE-IDENTITY")) {
          smiVersion = 2;
        }
        if (type.equals("MODULE-COMPLIANCE")) {
          objects.add(new MIBCompliance(defName, clauses, value, name));
        }
        else if (type.equals("AGENT-CAPABILITIES")) {
          objects.add(new MIBAgentCaps(defName, clauses, value, name));
        }
        else {
          objects.add(new MIBObject(defName, type, clauses, value, name));
        }
      }
    }
    modules.add(new MIBModule(name, fileName, smiVersion, imports, objects));
    return i + 1;
  }

  private boolean isClause(int i) {
    return CLAUSES.contains(tok(i)) &&
        !(tok(i).equals("OBJECT") && tok(i + 1).equals("IDENTIFIER"));
  }

  /**
   * Reads clauses from token i while one starts there; a token other than "::=" where a clause
   * must follow is taken as the keyword of a clause this reader does not know.
   */
  private int clauses(int i, List<String[]> clauses) {
    while ((i < tokens.size()) && !tok(i).equals("::=") &&
           (isClause(i) || (!startsDefinition(i) && !tok(i).equals("END")))) {
      int e = extent(i + 1);
      clauses.add(new String[] { tok(i), text(i + 1, e) });
      i = e;
    }
    return i;
  }

  /** Whether a new definition starts at token i. */
  private boolean startsDefinition(int i) {
    String next = tok(i + 1);
    return next.equals("::=") || next.equals("MACRO") || DEFINITIONS.contains(next) ||
        (next.equals("OBJECT") && tok(i + 2).equals("IDENTIFIER"));
  }

  /**
   * The end of a value text starting at token i: brackets are balanced, and at their outer
   * level it ends before a clause keyword, "::=", a new definition or the module's END.
   */
  private int extent(int i) {
    int depth = 0;
    int start = i;
    for (; i < tokens.size(); i++) {
      String t = tok(i);
      if ((depth == 0) && (isClause(i) || t.equals("::=") || t.equals("END") ||
                           ((i > start) && startsDefinition(i)))) {
        break;
      }
      if (t.equals("{") || t.equals("(") || t.equals("[")) {
        depth++;
      }
      else if (t.equals("}") || t.equals(")") || t.equals("]")) {
        depth--;
      }
    }
    return i;
  }
}
