package com.taldatec.common.table;

/**
 * The codes of the functions that consolidate samples into one row.
 */
public interface ConsolidationFunction {

  int AVERAGE = 0;
  int MINIMUM = 1;
  int MAXIMUM = 2;
  int LAST = 3;
  int TOTAL = 4;
}
