package com.taldatec.smiparser;

import java.util.Arrays;

/** A MIB module as the reader found it in a file: its name and the modules it imports from. */
public class ModuleInfo {

  private String moduleName;
  private String[] imports;

  public ModuleInfo(String moduleName, String[] imports) {
    this.moduleName = moduleName;
    this.imports = imports;
  }

  public String getModuleName() {
    return moduleName;
  }

  /** The names of the modules this module imports from. */
  public String[] getImports() {
    return imports;
  }

  public boolean importsFrom(String moduleName) {
    return Arrays.asList(imports).contains(moduleName);
  }

  public String toString() {
    return moduleName;
  }
}
