/*
 * getModules walks the clauses once and tracks the most recent SUPPORTS module and VARIATION,
 * attaching each later clause to the one that is currently open.
 */
package com.taldatec.mib;

import java.util.List;
import java.util.Vector;

/** An AGENT-CAPABILITIES definition; its supported modules are read from its clauses. */
public class MIBAgentCaps extends MIBObject {

  public MIBAgentCaps(String name, List<String[]> clauses, String value, Object moduleID) {
    super(name, "AGENT-CAPABILITIES", clauses, value, moduleID);
  }

  /** The SUPPORTS parts in source order. */
  public Vector<MIBSupportedModule> getModules() {
    Vector<MIBSupportedModule> modules = new Vector<MIBSupportedModule>();
    MIBSupportedModule m = null;
    MIBVariation var = null;
    for (String[] c : getClauses()) {
      if (c[0].equals("SUPPORTS")) {
        // Keeps only the first word of the value, so "IF-MIB INCLUDES { ... }" gives "IF-MIB".
        m = new MIBSupportedModule(c[1].split("\\s+")[0]);
        modules.add(m);
        // Clearing the variation keeps CREATION-REQUIRES from reaching a variation of the previous
        // module.
        var = null;
      }
      else if ((m != null) && c[0].equals("VARIATION")) {
        var = new MIBVariation(c[1]);
        m.variations.add(var);
      }
      else if ((var != null) && c[0].equals("CREATION-REQUIRES")) {
        var.getCreationRequiresVector().addAll(names(c[1]));
      }
    }
    return modules;
  }
}
