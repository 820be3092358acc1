package com.taldatec.common.table;

import java.util.EventListener;

/**
 * Listens for the samples and consolidated rows of a round robin data source.
 */
public interface RoundRobinListener extends EventListener {

  void addDataPoint(RoundRobinEvent e);

  void removeDataPoint(RoundRobinEvent e);

  void resetSamples(RoundRobinEvent e);
}
