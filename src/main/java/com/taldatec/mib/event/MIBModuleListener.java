package com.taldatec.mib.event;

import java.util.EventListener;

/** Is told of each MIB module a repository reads. */
public interface MIBModuleListener extends EventListener {

  void moduleEvent(MIBModuleEvent ev);
}
