/*
 * getModules walks the clauses once and adds each MANDATORY-GROUPS, GROUP or OBJECT clause to the
 * MODULE part opened last.
 */
package com.taldatec.mib;

import java.util.List;
import java.util.Vector;


/** A MODULE-COMPLIANCE definition; its modules are read from its clauses. */
public class MIBCompliance extends MIBObject {

  public MIBCompliance(String name, List<String[]> clauses, String value, Object moduleID) {
    super(name, "MODULE-COMPLIANCE", clauses, value, moduleID);
  }

  /** The MODULE parts in source order. */
  public Vector<MIBComplianceModule> getModules() {
    Vector<MIBComplianceModule> modules = new Vector<MIBComplianceModule>();
    MIBComplianceModule m = null;
    for (String[] c : getClauses()) {
      if (c[0].equals("MODULE")) {
        String[] words = c[1].split("\\s+");
        // An empty value, or one starting with whitespace, splits to a leading "" and gives a null
        // name, which marks the compliance's own module.
        m = new MIBComplianceModule(words[0].length() == 0 ? null : words[0]);
        modules.add(m);
      }
      else if (m == null) {
        // Clauses before the first MODULE are skipped.
        continue;
      }
      else if (c[0].equals("MANDATORY-GROUPS")) {
        m.mandatory.addAll(names(c[1]));
      }
      else if (c[0].equals("GROUP") || c[0].equals("OBJECT")) {
        // GROUP and OBJECT both become variations built from the whole clause value.
        m.variations.add(new MIBVariation(c[1]));
      }
    }
    return modules;
  }
}
