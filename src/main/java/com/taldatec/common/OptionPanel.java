package com.taldatec.common;

/**
 * A panel of options that are stored when its {@link OptionGroup} is saved.
 */
public interface OptionPanel {

  void save();
}
