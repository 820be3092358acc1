/*
 * Immutable record of one configuration change: the source, the key, and the value before and
 * after; BaseConfig passes null as the new value when a key is removed.
 */
package com.taldatec.util;

import java.util.EventObject;

public class UserConfigEvent extends EventObject {

  private String changedProperty;
  private Object newValue;
  private Object oldValue;

  public UserConfigEvent(Object source, String changedProperty, Object oldValue,
			 Object newValue) {
    super(source);
    this.changedProperty = changedProperty;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }
  
  public Object getNewValue() {
    return newValue;
  }

  public String getChangedProperty() {
    return changedProperty;
  }
  
  public Object getOldValue() {
    return oldValue;
  }
}
