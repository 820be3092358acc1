package com.taldatec.mib;

import java.util.Vector;

/** One SUPPORTS part of an AGENT-CAPABILITIES statement: the module and its variations. */
public class MIBSupportedModule {

  private String supports;
  Vector<MIBVariation> variations = new Vector<MIBVariation>();

  MIBSupportedModule(String supports) {
    this.supports = supports;
  }

  public String getSupports() {
    return supports;
  }

  public boolean hasVariations() {
    return !variations.isEmpty();
  }

  public Vector<MIBVariation> getVariationsVector() {
    return variations;
  }
}
