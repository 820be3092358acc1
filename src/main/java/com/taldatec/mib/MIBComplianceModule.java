package com.taldatec.mib;

import java.util.Vector;

/** One MODULE part of a MODULE-COMPLIANCE: the module, its mandatory groups and refinements. */
public class MIBComplianceModule {

  private String moduleName;
  Vector<String> mandatory = new Vector<String>();
  Vector<MIBVariation> variations = new Vector<MIBVariation>();

  MIBComplianceModule(String moduleName) {
    this.moduleName = moduleName;
  }

  /** The module name, or null for the module the compliance statement is in. */
  public String getModuleName() {
    return moduleName;
  }

  public boolean hasModuleName() {
    return moduleName != null;
  }

  public boolean hasMandatory() {
    return !mandatory.isEmpty();
  }

  public Vector<String> getMandatoryVector() {
    return mandatory;
  }

  public boolean hasVariations() {
    return !variations.isEmpty();
  }

  public Vector<MIBVariation> getVariationsVector() {
    return variations;
  }
}
