package com.taldatec.common;

/** The scope of a MIB repository search, as SearchMIBRepository reads it. */
public interface SearchConfig {

  /**
   * The flags: 0 definition, 1 OID, 2 name, 3 description, 4 references.
   */
  boolean[] getSearchOptions();
}
