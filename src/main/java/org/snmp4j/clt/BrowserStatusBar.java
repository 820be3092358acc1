package org.snmp4j.clt;

import com.taldatec.common.StatusBar;

/**
   * A status bar that prints messages to the browser's output.
   */
  final class BrowserStatusBar implements StatusBar {

    @Override
    public final void setMessage(String msg) {
      Browser.w.println(msg);
    }

    @Override
    public final String getMessage() {
      // Messages are printed rather than stored, so this always returns an empty string.
      return "";
    }

  }
