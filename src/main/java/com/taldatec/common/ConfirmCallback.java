package com.taldatec.common;

/**
 * Asks for the confirmation of an action on a target.
 */
public interface ConfirmCallback {

  /**
   * @param action the action to confirm.
   * @param target the target of the action.
   * @param allowAll whether the answers "Yes to All" and "No to All" are offered.
   * @return 1 for Yes, 2 for Yes to All, -1 for No, -2 for No to All, and 0 for Cancel.
   */
  int confirmAction(String action, String target, boolean allowAll);
}
