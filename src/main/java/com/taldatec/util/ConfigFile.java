package com.taldatec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The <code>ConfigFile</code> holds the properties of a configuration file.
 * The properties are read from the file named by {@link #setConfigFile}
 * when that file exists.
 */
public class ConfigFile {

  protected Properties properties = new Properties();
  protected String configFile;

  /**
   * @param init kept for the subclasses' constructors; the properties start
   * empty either way and are read by {@link #setConfigFile}.
   */
  public ConfigFile(boolean init) {
  }

  public void setConfigFile(String path) {
    configFile = path;
    File f = new File(path);
    if (f.isFile()) {
      try (InputStream is = new FileInputStream(f)) {
        properties.load(is);
      }
      catch (IOException iox) {
        iox.printStackTrace();
      }
    }
  }
}
