package com.taldatec.mib;

import java.util.Vector;

/** The names a module imports from one other module. */
public class MIBImport {

  private String source;
  private Vector<String> imports;

  public MIBImport(String source, Vector<String> imports) {
    this.source = source;
    this.imports = imports;
  }

  /** The name of the module the names are imported from. */
  public String getSource() {
    return source;
  }

  public Vector<String> getImportsVector() {
    return imports;
  }
}
