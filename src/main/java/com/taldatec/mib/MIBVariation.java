package com.taldatec.mib;

import java.util.Vector;

/**
 * A GROUP or OBJECT refinement of a compliance module, or a VARIATION of an agent capabilities
 * statement: the name of the group or object it refers to, and the names it requires for creation.
 */
public class MIBVariation {

  private String variation;
  private Vector<String> creationRequires = new Vector<String>();

  MIBVariation(String variation) {
    this.variation = variation;
  }

  public String getVariation() {
    return variation;
  }

  public boolean hasCreationRequires() {
    return !creationRequires.isEmpty();
  }

  public Vector<String> getCreationRequiresVector() {
    return creationRequires;
  }
}
