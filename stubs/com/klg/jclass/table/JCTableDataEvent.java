/*
 * Stand-in for JClass LiveTable's JCTableDataEvent, which no registry serves: one change of a data
 * source. The stand-in sources send command 1 for a changed cell (row, column), 3 for an added row
 * (row is its index), 5 for deleted rows (row and numAffected) and 14 for any other change, which
 * a listener takes as a change of the whole source.
 */
package com.klg.jclass.table;

import java.util.EventObject;

public class JCTableDataEvent extends EventObject {
  private final int row;
  private final int column;
  private final int numAffected;
  private final int destination;
  private final int command;

  public JCTableDataEvent(Object source, int row, int column, int numAffected, int destination,
                          int command) {
    super(source);
    this.row = row;
    this.column = column;
    this.numAffected = numAffected;
    this.destination = destination;
    this.command = command;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public int getNumAffected() {
    return numAffected;
  }

  public int getDestination() {
    return destination;
  }

  public int getCommand() {
    return command;
  }
}
