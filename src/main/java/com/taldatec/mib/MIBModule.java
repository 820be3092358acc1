package com.taldatec.mib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.snmp4j.smi.OID;

import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;

/**
 * A MIB module: its name (the module's own name), file, SMI version, imports and definitions in
 * source order. Its module ID, the module name, is shared by all its definitions.
 */
public class MIBModule extends MIBObject {

  /** Orders objects by OID, objects without one first; equal OIDs keep their order. */
  static final Comparator<MIBObject> OID_ORDER = new Comparator<MIBObject>() {
    public int compare(MIBObject a, MIBObject b) {
      if (a.getOid() == null) {
        return (b.getOid() == null) ? 0 : -1;
      }
      return (b.getOid() == null) ? 1 : a.getOid().compareTo(b.getOid());
    }
  };

  /** Type keywords in the order of the groups of MODE_ORDER_BY_TYPE. */
  private static final List<String> TYPE_ORDER = Arrays.asList(new String[] {
      "MODULE-IDENTITY", "|", "TEXTUAL-CONVENTION", "TYPE", "|", "OBJECT IDENTIFIER",
      "OBJECT-IDENTITY", "|", "OBJECT-TYPE", "|", "NOTIFICATION-TYPE", "TRAP-TYPE", "|",
      "OBJECT-GROUP", "NOTIFICATION-GROUP", "|", "MODULE-COMPLIANCE", "AGENT-CAPABILITIES" });

  /** SMIv2 names and their SMIv1 counterparts ("" for a built-in type that is not imported). */
  private static final Map<String, String> V1_NAMES = new HashMap<String, String>();
  /** Where SMIv1 modules import the names that SMIv2 modules import from SNMPv2-SMI or -TC. */
  private static final Map<String, String> V1_SOURCES = new HashMap<String, String>();
  static {
    String[] n = { "Integer32", "", "Counter32", "Counter", "Gauge32", "Gauge",
        "Unsigned32", "Gauge" };
    for (int i = 0; i < n.length; i += 2) {
      V1_NAMES.put(n[i], n[i + 1]);
    }
    for (String s : new String[] { "Counter", "Gauge", "TimeTicks", "IpAddress", "Opaque",
        "internet", "directory", "mgmt", "experimental", "private", "enterprises" }) {
      V1_SOURCES.put(s, "RFC1155-SMI");
    }
    for (String s : new String[] { "mib-2", "DisplayString", "PhysAddress" }) {
      V1_SOURCES.put(s, "RFC1213-MIB");
    }
    V1_SOURCES.put("OBJECT-TYPE", "RFC-1212");
    V1_SOURCES.put("TRAP-TYPE", "RFC-1215");
  }

  private String fileName;
  private int smiVersion;
  private Vector<MIBImport> imports;
  private Vector<MIBObject> objects;

  public MIBModule(String moduleName, String fileName, int smiVersion,
                   Vector<MIBImport> imports, Vector<MIBObject> objects) {
    super(moduleName, "DEFINITIONS", null, null, moduleName);
    this.fileName = fileName;
    this.smiVersion = smiVersion;
    this.imports = imports;
    this.objects = objects;
  }

  public String getModuleName() {
    return getName();
  }

  public String getFileName() {
    return fileName;
  }

  /** 1 for SMIv1, 2 for SMIv2. */
  public int getSMIVersion() {
    return smiVersion;
  }

  public boolean hasImports() {
    return !imports.isEmpty();
  }

  public Vector<MIBImport> getImportsVector() {
    return imports;
  }

  /** The module's definitions in source order. */
  public Vector<MIBObject> getObjects() {
    return objects;
  }

  /** The definitions that have an OID, in OID order. */
  public Vector<MIBObject> objectsByOid() {
    Vector<MIBObject> v = new Vector<MIBObject>();
    for (MIBObject o : objects) {
      if (o.getOid() != null) {
        v.add(o);
      }
    }
    Collections.sort(v, OID_ORDER);
    return v;
  }

  /** The module header with its IMPORTS. */
  public String toSMI(int mode, int smiVersion, MIBRepository rep, String lineSep) {
    String s = header(lineSep);
    if ((mode & MODE_HTML) != 0) {
      s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    return s;
  }

  private String header(String lineSep) {
    StringBuffer b = new StringBuffer();
    b.append(getModuleName()).append(" DEFINITIONS ::= BEGIN").append(lineSep);
    if (hasImports()) {
      b.append(lineSep).append("IMPORTS");
      for (MIBImport imp : imports) {
        StringBuffer line = new StringBuffer("\t");
        b.append(lineSep);
        for (int i = 0; i < imp.getImportsVector().size(); i++) {
          String name = imp.getImportsVector().get(i) + ((i + 1 < imp.getImportsVector().size())
                                                         ? "," : "");
          if ((line.length() > 1) && (line.length() + name.length() > 70)) {
            b.append(line).append(lineSep);
            line = new StringBuffer("\t");
          }
          line.append((line.length() > 1) ? " " : "").append(name);
        }
        b.append(line).append(lineSep).append("\t\tFROM ").append(imp.getSource());
      }
      b.append(';').append(lineSep);
    }
    return b.toString();
  }

  /**
   * The whole module as SMI text: header, IMPORTS, definitions and END. The mode bits are the
   * MODE_ constants of MIBObject.
   */
  public String toSMI(int mode, MIBRepository rep, String lineSep) {
    List<MIBObject> list = new ArrayList<MIBObject>(objects);
    if ((mode & MODE_PRESERVE_ORDER) == 0) {
      Collections.sort(list, OID_ORDER);
    }
    if ((mode & MODE_ORDER_BY_TYPE) != 0) {
      Collections.sort(list, new Comparator<MIBObject>() {
        public int compare(MIBObject a, MIBObject b) {
          return group(a) - group(b);
        }
      });
    }
    for (MIBObject o : objects) { // the MODULE-IDENTITY is the first definition in every mode
      if (o.getTypeString().equals("MODULE-IDENTITY")) {
        list.remove(o);
        list.add(0, o);
      }
    }
    StringBuffer b = new StringBuffer(header(lineSep));
    for (MIBObject o : list) {
      b.append(lineSep).append(o.toSMI(mode & ~MODE_HTML, smiVersion, rep, lineSep));
      b.append(lineSep);
    }
    b.append(lineSep).append("END").append(lineSep);
    String s = b.toString();
    if ((mode & MODE_HTML) != 0) {
      s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    return s;
  }

  private static int group(MIBObject o) {
    int i = TYPE_ORDER.indexOf(o.getTypeString());
    if (i < 0) {
      return TYPE_ORDER.size();
    }
    int g = 0;
    for (int j = 0; j < i; j++) {
      if (TYPE_ORDER.get(j).equals("|")) {
        g++;
      }
    }
    return g;
  }

  /**
   * Converts the module in place to SMIv1: identities become OBJECT IDENTIFIER values, object
   * types get ACCESS, SMIv1 status and types and lose UNITS, notifications become TRAP-TYPEs,
   * textual conventions become type assignments of their SYNTAX, groups, compliances and
   * capabilities are dropped, and the imports are those the converted definitions use.
   */
  public void convertToSMIv1(MIBRepository rep) {
    Vector<MIBObject> kept = new Vector<MIBObject>();
    boolean traps = false;
    for (MIBObject o : objects) {
      String t = o.getTypeString();
      if (t.equals("OBJECT-GROUP") || t.equals("NOTIFICATION-GROUP") ||
          t.equals("MODULE-COMPLIANCE") || t.equals("AGENT-CAPABILITIES")) {
        continue;
      }
      else if (t.equals("MODULE-IDENTITY") || t.equals("OBJECT-IDENTITY")) {
        o.setTypeString("OBJECT IDENTIFIER");
        o.setClauses(new ArrayList<String[]>());
      }
      else if (t.equals("TEXTUAL-CONVENTION")) {
        o.setTypeString("TYPE");
        o.setValue(v1Types(o.getClause("SYNTAX")));
        o.setClauses(new ArrayList<String[]>());
      }
      else if (t.equals("TYPE")) {
        o.setValue(v1Types(o.getValue()));
      }
      else if (t.equals("OBJECT-TYPE")) {
        o.setClauses(v1ObjectType(o, rep));
      }
      else if (t.equals("NOTIFICATION-TYPE")) {
        toTrap(o, rep);
        traps = true;
      }
      kept.add(o);
    }
    objects.clear();
    objects.addAll(kept);
    smiVersion = 1;
    v1Imports(traps);
  }

  private static String v1Types(String syntax) {
    if (syntax == null) {
      return null;
    }
    for (Map.Entry<String, String> e : V1_NAMES.entrySet()) {
      String v1 = (e.getValue().length() == 0) ? "INTEGER" : e.getValue();
      syntax = syntax.replaceAll("(?<![\\w-])" + e.getKey() + "(?![\\w-])", v1);
    }
    return syntax;
  }

  private List<String[]> v1ObjectType(MIBObject o, MIBRepository rep) {
    List<String[]> clauses = new ArrayList<String[]>();
    for (String[] c : o.getClauses()) {
      String k = c[0];
      String v = c[1];
      if (k.equals("UNITS")) {
        continue;
      }
      if (k.equals("SYNTAX")) {
        v = v1Types(v);
      }
      else if (k.equals("MAX-ACCESS")) {
        k = "ACCESS";
        v = v.equals("read-create") ? "read-write"
            : v.equals("accessible-for-notify") ? "read-only" : v;
      }
      else if (k.equals("STATUS") && v.equals("current")) {
        v = "mandatory";
      }
      else if (k.equals("AUGMENTS")) {
        // SMIv1 has no AUGMENTS: the row takes the INDEX of the row it augments.
        List<String> names = names(v);
        MIBObject base = (names.isEmpty() || (rep == null)) ? null : rep.getObject(names.get(0));
        if ((base != null) && (base.getClause("INDEX") != null)) {
          k = "INDEX";
          v = base.getClause("INDEX");
          for (String n : names(v)) { // imported from the module that defines them
            MIBObject d = rep.getObject(n);
            Object source = (d != null) ? d.getModuleID() : base.getModuleID();
            if (!n.equals("IMPLIED") && !getModuleName().equals(source)) {
              imports.add(new MIBImport(source.toString(), new Vector<String>(Arrays.asList(n))));
            }
          }
        }
      }
      clauses.add(new String[] { k, v });
    }
    return clauses;
  }

  /**
   * ENTERPRISE is the notification's parent (without a trailing 0) and the trap number its last
   * sub-identifier.
   */
  private static void toTrap(MIBObject o, MIBRepository rep) {
    String enterprise = null;
    String number = null;
    OID oid = o.getOid();
    if ((oid != null) && (oid.size() > 1) && (rep != null)) {
      OID parent = new OID(oid.getValue(), 0, oid.size() - 1);
      if ((parent.size() > 1) && (parent.last() == 0)) {
        parent = new OID(parent.getValue(), 0, parent.size() - 1);
      }
      for (OrderedMapIterator it = rep.firstOID(); !it.atEnd(); it.advance()) {
        Pair p = (Pair) it.get();
        if (parent.equals(p.first)) {
          enterprise = ((MIBObject) p.second).getName();
          number = String.valueOf(oid.last());
          break;
        }
      }
    }
    if (enterprise == null) {
      List<String> parts = names(o.getValue());
      enterprise = parts.get(0);
      number = parts.get(parts.size() - 1);
    }
    List<String[]> clauses = new ArrayList<String[]>();
    clauses.add(new String[] { "ENTERPRISE", enterprise });
    for (String[] c : o.getClauses()) {
      if (c[0].equals("OBJECTS")) {
        clauses.add(new String[] { "VARIABLES", c[1] });
      }
      else if (c[0].equals("DESCRIPTION") || c[0].equals("REFERENCE")) {
        clauses.add(c);
      }
    }
    o.setTypeString("TRAP-TYPE");
    o.setClauses(clauses);
    o.setValue(number);
  }

  /** Keeps the imported names the definitions still use, under their SMIv1 names and modules. */
  private void v1Imports(boolean traps) {
    Set<String> used = new HashSet<String>();
    for (MIBObject o : objects) {
      used.add(o.getTypeString());
      words(o.getValue(), used);
      for (String[] c : o.getClauses()) {
        words(c[1], used);
      }
    }
    Map<String, Vector<String>> bySource = new LinkedHashMap<String, Vector<String>>();
    for (MIBImport imp : imports) {
      for (String name : imp.getImportsVector()) {
        String v1 = V1_NAMES.containsKey(name) ? V1_NAMES.get(name) : name;
        if (v1.length() == 0) {
          continue;
        }
        String source = imp.getSource();
        if (source.startsWith("SNMPv2-") && V1_SOURCES.containsKey(v1)) {
          source = V1_SOURCES.get(v1);
        }
        addImport(bySource, used, source, v1);
      }
    }
    if (traps) {
      addImport(bySource, used, "RFC-1215", "TRAP-TYPE");
    }
    imports.clear();
    for (Map.Entry<String, Vector<String>> e : bySource.entrySet()) {
      imports.add(new MIBImport(e.getKey(), e.getValue()));
    }
  }

  private static void addImport(Map<String, Vector<String>> bySource, Set<String> used,
                                String source, String name) {
    for (Vector<String> names : bySource.values()) {
      if (names.contains(name)) {
        return;
      }
    }
    if (used.contains(name)) {
      if (!bySource.containsKey(source)) {
        bySource.put(source, new Vector<String>());
      }
      bySource.get(source).add(name);
    }
  }

  /** Adds the words of a value text, its quoted strings left out. */
  private static void words(String text, Set<String> words) {
    if (text != null) {
      Collections.addAll(words, text.replaceAll("\"[^\"]*\"", " ").split("[^\\w-]+"));
    }
  }
}
