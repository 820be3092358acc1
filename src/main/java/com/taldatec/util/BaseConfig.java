package com.taldatec.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The <code>BaseConfig</code> defines helper and creator methods for
 * creating, using and writing properties to a configuration file.
 * All values in this configuration container are defined as <code>String</code>
 * type. The regular properties behavior is extended with the support of
 * arrays and 2-dimensional tables.
 * <code>BaseConfig</code> implements an observable pattern to fire
 * a {@link UserConfigEvent} when a property is changed.
 */
public class BaseConfig extends ConfigFile {

  protected transient boolean allowZeroLengthValues = false;
  private transient List changeListeners;
  private transient boolean changeEventsDisabled = false;

  public BaseConfig(boolean init) {
    super(init);
  }

  public void setConfigName(String s) {

    super.setConfigFile(""+System.getProperty("user.home") +
                        System.getProperty("file.separator")+s);
  }

  public synchronized void addChangeListener(UserConfigListener l) {
    if (changeListeners == null) {
      changeListeners = new ArrayList(2);
    }
    changeListeners.add(l);
  }

  public synchronized boolean removeChangeListener(UserConfigListener l) {
    if (changeListeners != null) {
      return changeListeners.remove(l);
    }
    return false;
  }

  /**
   * Temporarily disable events from firing.
   * @param disableChangeEvents boolean
   */
  public void setDisableChangeEvents(boolean disableChangeEvents) {
    this.changeEventsDisabled = disableChangeEvents;
  }

  public void put(String key, String s) {
    Object oldValue = properties.remove(key);
    if (s != null) {
      properties.put(key, s);
    }
    if ((changeListeners != null) &&
        (((s != null) && (!s.equals(oldValue))) ||
         ((oldValue != null) && (s == null)))) {
      fireChangeEvent(new UserConfigEvent(this, key, oldValue, s));
    }
  }

  public String get(String key, String def) {
    return properties.getProperty(key, def);
  }

  public Vector getArray(String key) {
    String s = null;
    Vector v = new Vector();
    int i=0;
    while ((s = get(key+(i++), null)) != null) {
      if (allowZeroLengthValues || (s.length() > 0)){
        v.add(s);
      }
      else {
        v.add(null);
      }
    }
    return v;
  }

  public String[] getStringArray(String key, String[] def) {
    String s = null;
    List<String> v = new ArrayList<String>();
    int i=0;
    while ((s = get(key+(i++), null)) != null) {
      if (allowZeroLengthValues || (s.length() > 0)){
        v.add(s);
      }
      else {
        v.add(null);
      }
    }
    if (v.size() == 0) {
      return def;
    }
    return v.toArray(new String[v.size()]);
  }

  public Vector getArray(String key, int size) {
    String s = null;
    Vector v = new Vector(size);
    for (int i=0; i<size; i++) {
      s = get(key+i, null);
      if (allowZeroLengthValues || ((s != null) && (s.length() > 0))){
        v.add(s);
      }
      else {
        v.add(null);
      }
    }
    return v;
  }

  public void putArray(String key, List v) {
    int i;
    for (i=0; get(key+i, null) != null; i++) {
      remove(key+i);
    }
    if (v == null) {
      return;
    }
    for (i=0; i<v.size(); i++) {
      if (v.get(i) != null) {
        put(key+i, v.get(i).toString());
      }
      else {
        remove(key+i);
      }
    }
    remove(key+i);
  }

  /**
   * Store a table with each of the keys being the column names. All values
   * in the specified array values must have the same number of matching entries,
   * i.e. the table must be rectangular for each column.
   * @param keys String[]
   * @param values List the rows, then columns each referred by the indexes of keys
   */
  public final void putTable(String[] keys, List<String[]> values) {
    for (int i=0; i<keys.length; i++) {
      String key = keys[i];
      ArrayList vlist = new ArrayList(values.size());
      for (String[] row : values) {
        vlist.add(row[i]);
      }
      putArray(key, vlist);
    }
  }

  /**
   * Gets the table that is associated with the specified keys. The
   * values returned are guaranteed to be rectangular. The number of rows
   * equals the size of the longest key value list. Shorter value lists will
   * be padded with <code>null</code> entries.
   * @param keys String[] the names properties to be retrieved as table columns.
   * @return List<String[]>
   */
  public List<String[]> getTable(String[] keys) {
    List<String[]> v = new ArrayList<String[]>();
    List<List> cols = new ArrayList<List>(keys.length);
    int max = 0;
    for (int k=0; k<keys.length; k++) {
      cols.add(getArray(keys[k]));
      int cur = cols.get(cols.size()-1).size();
      if (cur > max) {
        max = cur;
      }
    }
    for (int i=0; i<max; i++) {
      String[] row = new String[keys.length];
      for (int k=0; k<keys.length; k++) {
        if (cols.get(k).size() > i) {
          row[k] = (String)cols.get(k).get(i);
        }
      }
      v.add(row);
    }
    return v;
  }

  public void putInteger(String key, int value) {
    put(key, ""+value);
  }

  public int getInteger(String key, int defValue) {
    try {
      return Integer.parseInt(get(key, ""+defValue));
    }
    catch (NumberFormatException nfex) {
      return defValue;
    }
  }

  public void putLong(String key, long value) {
    put(key, ""+value);
  }

  public long getLong(String key, long defValue) {
    try {
      return Long.parseLong(get(key, ""+defValue));
    }
    catch (NumberFormatException nfex) {
    }
    return defValue;
  }

  public void putBoolean(String key, boolean value) {
    put(key, ""+value);
  }

  public boolean getBoolean(String key, boolean defValue) {
    return Boolean.valueOf(get(key, ""+defValue));
  }

  public void putEnumeration(String key, Enumeration e) {
    int i=0;
    while (e.hasMoreElements()) {
      put(key+(i++), e.nextElement().toString());
    }
    remove(key+i);
  }

  public void remove(String key) {
    Object oldValue = properties.remove(key);
    if (changeListeners != null) {
      fireChangeEvent(new UserConfigEvent(this, key, oldValue, null));
    }
  }

  public void removeAll(String keyPrefix) {
    Enumeration en = properties.propertyNames();
    while (en.hasMoreElements()) {
      String key = (String)en.nextElement();
      if (key.startsWith(keyPrefix)) {
        remove(key);
      }
    }
  }

  private synchronized void fireChangeEvent(UserConfigEvent event) {
    if ((changeListeners != null) && (!changeEventsDisabled)){
      for (Iterator it = changeListeners.iterator(); it.hasNext(); ) {
        ((UserConfigListener)it.next()).configChanged(event);
      }
    }
  }

}
