/*
 * Adds a master key for PropertyEncrypter, storage of fonts as three string properties, and
 * writing of the properties to the configured file.
 */
package com.taldatec.util;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The <code>UserConfigFile</code> adds some useful methods to load
 * and save {@link java.awt.Font}s into the configuration.
 * The same general behavior of the <code>BaseConfig</code>, e.g.
 * for handling arrays, is preserved.
 */
public class UserConfigFile extends BaseConfig {

  /**
   * Volatile, so a key set on one thread is visible to PropertyEncrypter on another.
   */
  private volatile byte[] masterKey;

  public UserConfigFile() {
    super(false);
  }
  
  public UserConfigFile(boolean allowZeroLengthValues) {
    this();
    this.allowZeroLengthValues = allowZeroLengthValues;
  }

  public byte[] getMasterKey() {
    return masterKey;
  }

  public void setMasterKey(byte[] masterKey) {
    this.masterKey = masterKey;
  }

  /**
   * Reads key, key+"size" and key+"style"; e.g. key "font" uses "font", "fontsize" and
   * "fontstyle". If any part is missing or not an integer, def is returned.
   */
  public Font getFont(String key, Font def) {
    String family = get(key, null);
    String sizeString = get(key+"size", null);
    String styleString = get(key+"style", null);
    if ((family == null) || (sizeString == null) || (styleString == null)) {
      return def;
    }
    int size, style;
    try {
      size = Integer.parseInt(sizeString);
      style = Integer.parseInt(styleString);
    }
    catch (NumberFormatException nf) {
      return def;
    }
    return new Font(family, style, size);
  }
  
  public void setFont(String key, Font f) {
    put(key, f.getFamily());
    put(key+"size", ""+f.getSize());
    put(key+"style", ""+f.getStyle());
  }

  public void write() {
    File f = new File(configFile);
    // An existing target that is a directory or not writable is skipped silently; a missing file
    // is created.
    if (f.exists()) {
      if (f.isFile() && f.canWrite()) {
        writeProperties(f);
      }
    }
    else {
      writeProperties(f);
    }
  }
    
  private void writeProperties(File f) {
    try (FileOutputStream os = new FileOutputStream(f)) {
      properties.store(os, "Config File of: "+System.getProperty("user.name"));
    }
    catch (Exception ex) {
      // Write errors are only printed and never reported to the caller.
      ex.printStackTrace();
    }
  }
}
