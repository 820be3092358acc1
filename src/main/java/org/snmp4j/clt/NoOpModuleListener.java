package org.snmp4j.clt;

import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;

/**
   * A MIB module listener that ignores all events.
   */
  final class NoOpModuleListener implements MIBModuleListener {

    /**
     * The body is empty, so every MIB module event is dropped without effect.
     */
    @Override
    public final void moduleEvent(MIBModuleEvent ev) {
      // ignore
    }
  }
