package com.taldatec.mib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;

/**
 * MIB objects of one or more modules with indices by name and by OID (duplicates kept). The
 * indices are rebuilt on the next access after objects were added.
 */
public class MIBRepository {

  private List<MIBObject> objects = new ArrayList<MIBObject>();
  private List<MIBObject> byName;
  private List<Pair> byOid;
  private Map<Object, MIBModule> modules;
  private Map<String, MIBObject> firstByName;

  public MIBRepository(MIBObject[] objects) {
    addAllObjects(objects);
  }

  public synchronized void addObject(MIBObject o) {
    objects.add(o);
    structureChanged();
  }

  public synchronized void addAllObjects(MIBObject[] objects) {
    Collections.addAll(this.objects, objects);
    structureChanged();
  }

  /** Drops the indices; they are rebuilt when next used. */
  public synchronized void structureChanged() {
    byName = null;
    byOid = null;
    modules = null;
  }

  private synchronized void index() {
    if (byName != null) {
      return;
    }
    byName = new ArrayList<MIBObject>(objects);
    Collections.sort(byName);
    List<MIBObject> withOid = new ArrayList<MIBObject>();
    modules = new HashMap<Object, MIBModule>();
    firstByName = new HashMap<String, MIBObject>();
    for (MIBObject o : objects) {
      if (!firstByName.containsKey(o.getName())) {
        firstByName.put(o.getName(), o);
      }
      if (o.getOid() != null) {
        withOid.add(o);
      }
      if (o instanceof MIBModule) {
        modules.put(o.getModuleID(), (MIBModule) o);
      }
    }
    Collections.sort(withOid, MIBModule.OID_ORDER);
    byOid = new ArrayList<Pair>(withOid.size());
    for (MIBObject o : withOid) {
      byOid.add(new Pair(o.getOid(), o));
    }
  }

  /** The module with this name. */
  public synchronized MIBModule getModule(String name) {
    index();
    for (MIBModule m : modules.values()) {
      if (m.getModuleName().equals(name)) {
        return m;
      }
    }
    return null;
  }

  /** The module with this module ID. */
  public synchronized MIBModule getModule(Object moduleID) {
    index();
    return modules.get(moduleID);
  }

  /** The module's name; a module ID is its module's name, also when the module is not here. */
  public synchronized String getModuleName(Object moduleID) {
    MIBModule m = getModule(moduleID);
    return (m != null) ? m.getModuleName() : (moduleID == null) ? null : moduleID.toString();
  }

  /** All objects ordered by name. */
  public synchronized Enumeration objectsByName() {
    index();
    return Collections.enumeration(new ArrayList<MIBObject>(byName));
  }

  /** Iterates over (OID, MIBObject) pairs in OID order, objects sharing an OID included. */
  public synchronized OrderedMapIterator firstOID() {
    index();
    return new OrderedMapIterator(new ArrayList<Pair>(byOid));
  }

  /** The first object with this name, or null. */
  public synchronized MIBObject getObject(String name) {
    index();
    return firstByName.get(name);
  }
}
