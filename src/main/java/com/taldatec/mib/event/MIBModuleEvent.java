package com.taldatec.mib.event;

import java.util.EventObject;

/** A MIB module has been read; the source is the repository that read it. */
public class MIBModuleEvent extends EventObject {

  private String moduleName;

  public MIBModuleEvent(Object source, String moduleName) {
    super(source);
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }
}
