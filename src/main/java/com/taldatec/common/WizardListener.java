package com.taldatec.common;

import java.util.EventListener;

/**
 * Told by the panels of a wizard when their state changes.
 */
public interface WizardListener extends EventListener {

  void updateWizardState(WizardEvent e);
}
