package com.taldatec.util;

import java.util.EventListener;

/**
 * Listens for changes of the properties of a {@link BaseConfig}.
 */
public interface UserConfigListener extends EventListener {

  void configChanged(UserConfigEvent event);
}
