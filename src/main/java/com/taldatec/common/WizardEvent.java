package com.taldatec.common;

import java.util.EventObject;

/**
 * Tells a {@link WizardListener} whether a wizard panel is ready for the
 * next step and for finishing.
 */
public class WizardEvent extends EventObject {

  private boolean readyForNext;
  private boolean readyForFinish;

  public WizardEvent(Object source, boolean readyForNext, boolean readyForFinish) {
    super(source);
    this.readyForNext = readyForNext;
    this.readyForFinish = readyForFinish;
  }

  public boolean isReadyForNext() {
    return readyForNext;
  }

  public boolean isReadyForFinish() {
    return readyForFinish;
  }
}
