package com.taldatec.common;

/**
 * Shows status messages to the user.
 */
public interface StatusBar {

  void setMessage(String msg);

  String getMessage();
}
