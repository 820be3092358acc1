/*
 * Reads every file in the folder once, lazily, into a name-sorted map of Entries, and fires a
 * module event for each new module. Listeners therefore have to be added before the first call to
 * see any events. getObjects and getImportedObjects parse the module's file again and set each
 * definition's OID through oid. oid follows names through local values, imports and roots, and
 * caches each result, including null, in the owning Entry. All public reads are synchronized,
 * because they share the lazily built map and those caches.
 */
package com.taldatec.repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.smi.OID;

import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParser;

/**
 * The MIB modules of the files in a folder. The folder is read on first use; each module read is
 * reported to the MIBModuleListeners. Objects are read anew for every call, with their OIDs
 * resolved through the modules' imports. The only names known without a module are the ASN.1
 * roots ccitt(0), iso(1) and joint-iso-ccitt(2).
 */
public class RepositoryManager {

  /**
   * Shared instances; oid copies every result before caching or returning it, so no caller holds
   * one of these.
   */
  private static final Map<String, OID> ROOTS = new HashMap<String, OID>();
  static {
    ROOTS.put("ccitt", new OID(new int[] { 0 }));
    ROOTS.put("iso", new OID(new int[] { 1 }));
    ROOTS.put("joint-iso-ccitt", new OID(new int[] { 2 }));
  }
  /**
   * Group 1 is a name, group 2 a number in parentheses after it, group 3 a bare number; braces and
   * blanks match nothing and are skipped by find.
   */
  private static final Pattern COMPONENT =
      Pattern.compile("([A-Za-z][\\w-]*)(?:\\s*\\(\\s*(\\d+)\\s*\\))?|(\\d+)");

  private File folder;
  private Vector<MIBModuleListener> listeners = new Vector<MIBModuleListener>();
  /**
   * Null until the folder is read.
   */
  private TreeMap<String, Entry> modules;

  /** What the folder's reading keeps of a module to resolve OIDs. */
  private static class Entry {
    ModuleInfo info;
    File file;
    Vector<MIBImport> imports;
    /** OID value texts by definition name. */
    Map<String, String> values = new HashMap<String, String>();
    /**
     * Resolved OIDs by name, including null for names that could not be resolved.
     */
    Map<String, OID> oids = new HashMap<String, OID>();
  }

  public RepositoryManager(File folder) {
    this.folder = folder;
  }

  public void addMIBModuleListener(MIBModuleListener l) {
    listeners.add(l);
  }

  public synchronized String[] getModuleNames() throws IOException {
    return modules().keySet().toArray(new String[0]);
  }

  public synchronized ModuleInfo[] getModuleInfos() throws IOException {
    List<ModuleInfo> infos = new ArrayList<ModuleInfo>();
    for (Entry e : modules().values()) {
      infos.add(e.info);
    }
    return infos.toArray(new ModuleInfo[0]);
  }

  /** The module (first) and its definitions in source order, their OIDs resolved. */
  public synchronized MIBObject[] getObjects(String module) throws IOException {
    Entry e = entry(module);
    for (MIBImport imp : e.imports) {
      // Every import source must be a known module before any parsing is done.
      if (!modules().containsKey(imp.getSource())) {
        throw new IOException("MIB module " + module + " imports from unknown MIB module " +
                              imp.getSource());
      }
    }
    // A fresh parse for each call, so setting OIDs below never changes objects returned earlier.
    MIBModule m = read(e);
    List<MIBObject> objects = new ArrayList<MIBObject>();
    objects.add(m);
    for (MIBObject o : m.getObjects()) {
      // Each name starts with an empty cycle set; the cache in the Entry carries results across
      // names.
      o.setOid(oid(e, o.getName(), new HashSet<String>()));
      objects.add(o);
    }
    return objects.toArray(new MIBObject[0]);
  }

  /** The definitions the module imports, their OIDs resolved; imported MACROs are left out. */
  public synchronized MIBObject[] getImportedObjects(String module) throws IOException {
    Entry e = entry(module);
    List<MIBObject> objects = new ArrayList<MIBObject>();
    for (MIBImport imp : e.imports) {
      Entry source = entry(imp.getSource());
      Map<String, MIBObject> byName = new HashMap<String, MIBObject>();
      for (MIBObject o : read(source).getObjects()) {
        // If a module defines a name twice, the later definition wins.
        byName.put(o.getName(), o);
      }
      for (String name : imp.getImportsVector()) {
        MIBObject o = byName.get(name);
        // Names with no parsed definition, such as imported MACROs the parser skips, find nothing
        // here and are left out.
        if (o != null) {
          // The name is resolved in the scope of the source module, not the importing one.
          o.setOid(oid(source, name, new HashSet<String>()));
          objects.add(o);
        }
      }
    }
    return objects.toArray(new MIBObject[0]);
  }

  private Entry entry(String module) throws IOException {
    Entry e = modules().get(module);
    if (e == null) {
      throw new IOException("Unknown MIB module " + module);
    }
    return e;
  }

  private MIBModule read(Entry e) throws IOException {
    for (MIBModule m : SMIParser.parse(e.file)) {
      // A file may hold several modules, so the module is picked by name.
      if (m.getModuleName().equals(e.info.getModuleName())) {
        return m;
      }
    }
    throw new IOException("MIB module " + e.info.getModuleName() + " no longer in " + e.file);
  }

  /** Reads the folder once; a file that is no MIB module is reported and left out. */
  private TreeMap<String, Entry> modules() throws IOException {
    if (modules != null) {
      return modules;
    }
    // listFiles gives null for a path that is not a folder or cannot be listed.
    File[] files = (folder == null) ? null : folder.listFiles();
    if (files == null) {
      throw new IOException("Not a folder of MIB files: " + folder);
    }
    // Sorted files make the order of the map's entries and events repeatable; of two modules with
    // the same name, the first file in that order wins.
    Arrays.sort(files);
    TreeMap<String, Entry> read = new TreeMap<String, Entry>();
    for (File f : files) {
      if (!f.isFile()) {
        continue;
      }
      List<MIBModule> parsed;
      try {
        parsed = SMIParser.parse(f);
      }
      catch (IOException ex) {
        // A file that fails to parse is reported and skipped, not fatal.
        System.err.println(ex.getMessage());
        continue;
      }
      for (MIBModule m : parsed) {
        if (read.containsKey(m.getModuleName())) {
          continue;
        }
        Entry e = new Entry();
        e.file = f;
        e.imports = m.getImportsVector();
        String[] sources = new String[e.imports.size()];
        for (int i = 0; i < sources.length; i++) {
          sources[i] = e.imports.get(i).getSource();
        }
        e.info = new ModuleInfo(m.getModuleName(), sources);
        for (MIBObject o : m.getObjects()) {
          String v = o.getValue();
          if ("TRAP-TYPE".equals(o.getTypeString())) {
            // A trap's ::= value is its number, not an OID, so the OID is built from the
            // enterprise; ENTERPRISE foo with ::= 3 gives "{ foo 0 3 }".
            e.values.put(o.getName(), "{ " + o.getClause("ENTERPRISE") + " 0 " + v + " }");
          }
          else if ((v != null) && v.startsWith("{") && !"TYPE".equals(o.getTypeString())) {
            e.values.put(o.getName(), v);
          }
        }
        read.put(m.getModuleName(), e);
        MIBModuleEvent ev = new MIBModuleEvent(this, m.getModuleName());
        // Iterating a copy keeps the fail-fast iterator from failing if a listener adds a
        // listener.
        for (MIBModuleListener l : new ArrayList<MIBModuleListener>(listeners)) {
          l.moduleEvent(ev);
        }
      }
    }
    modules = read;
    return modules;
  }

  /**
   * The OID of a name as module e sees it: its own definition, else its import, else an ASN.1
   * root; null when it cannot be resolved.
   */
  private OID oid(Entry e, String name, Set<String> visiting) throws IOException {
    if (e.oids.containsKey(name)) {
      // A cached null also counts as a hit, so an unresolvable name is not looked up again.
      return copy(e.oids.get(name));
    }
    String key = e.info.getModuleName() + "::" + name;
    // The key already being on the current path means a cycle; null ends it.
    if (!visiting.add(key)) {
      return null;
    }
    OID oid = null;
    String value = e.values.get(name);
    String source = null;
    // If several imports list the name, the last one wins.
    for (MIBImport imp : e.imports) {
      if (imp.getImportsVector().contains(name)) {
        source = imp.getSource();
      }
    }
    // A local definition takes precedence over an import, and both over an ASN.1 root.
    if (value != null) {
      oid = resolve(e, value, visiting);
    }
    else if (source != null) {
      oid = oid(entry(source), name, visiting);
    }
    else if (ROOTS.containsKey(name)) {
      oid = ROOTS.get(name);
    }
    // Removed after use so another branch of the same lookup may pass this name again.
    visiting.remove(key);
    e.oids.put(name, copy(oid));
    return copy(oid);
  }

  /** Resolves a value such as "{ ifEntry 1 }" or "{ iso org(3) 6 }". */
  private OID resolve(Entry e, String value, Set<String> visiting) throws IOException {
    Matcher m = COMPONENT.matcher(value);
    OID oid = null;
    // "{ iso org(3) 6 }" gives 1 from iso, appends 3 from org(3), then 6, yielding 1.3.6.
    for (boolean first = true; m.find(); first = false) {
      if (m.group(3) != null) {
        if (first) {
          oid = new OID();
        }
        oid.appendUnsigned(Long.parseLong(m.group(3)));
      }
      else if (m.group(2) != null) {
        if (first) {
          oid = new OID();
        }
        oid.appendUnsigned(Long.parseLong(m.group(2)));
      }
      else if (first) {
        // Only the first component may be a bare name; its OID is a copy, so appending to it is
        // harmless.
        oid = oid(e, m.group(1), visiting);
      }
      else {
        // A later name without a number in parentheses cannot be placed.
        return null;
      }
      if (oid == null) {
        return null;
      }
    }
    // A value without any component, such as "{ }", yields null.
    return oid;
  }

  private static OID copy(OID oid) {
    // resolve appends to the OIDs it gets, so cached and returned values must not share one
    // instance.
    return (oid == null) ? null : new OID(oid);
  }
}
