/*
 * Tests RoundRobinDataSource, a fixed-size ring of table rows. Each row combines a group of
 * samples using a ConsolidationFunction. As used here, the constructor takes the function, the
 * number of rows kept, and the number of samples per row. The sample helper wraps one Double and a
 * row label in a RoundRobinEvent. Tests fill the ring past its size and check row order, deleting
 * across the buffer's wrap, shrinking the sample count, listener notification, and a chained
 * source being reset.
 */
package com.taldatec.common.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class RoundRobinDataSourceTest {

  private static void sample(RoundRobinDataSource rrds, Object label, double value) {
    rrds.addDataPoint(new RoundRobinEvent(label, new Vector(Arrays.asList(new Double(value)))));
  }

  private static double value(RoundRobinDataSource rrds, int row) {
    return ((Number) rrds.getTableDataItem(row, 0)).doubleValue();
  }

  @Test
  public void consolidatesEachGroupOfSamplesIntoOneRow() {
    // Samples 2, 4 and 9 give average (2+4+9)/3 = 5 and total 15. The loop indexes by the
    // constant's value, from AVERAGE through TOTAL.
    double[] expected = { 5, 2, 9, 9, 15 };
    for (int cf = ConsolidationFunction.AVERAGE; cf <= ConsolidationFunction.TOTAL; cf++) {
      RoundRobinDataSource rrds = new RoundRobinDataSource(cf, 10, 3);
      rrds.setNumColumns(1);
      sample(rrds, "a", 2);
      sample(rrds, "b", 4);
      // No row exists until the third sample completes the group. The row then takes the last
      // sample's label, c.
      assertEquals(0, rrds.getNumRows());
      sample(rrds, "c", 9);
      assertEquals(1, rrds.getNumRows());
      assertEquals("function " + cf, expected[cf], value(rrds, 0), 0.0);
      assertEquals("c", rrds.getTableRowLabel(0));
      assertTrue(rrds.isChanged());
    }
  }

  @Test
  public void dropsSamplesWithNonNumericValues() {
    RoundRobinDataSource rrds = new RoundRobinDataSource(ConsolidationFunction.AVERAGE, 10, 1);
    rrds.setNumColumns(1);
    // A non-numeric sample is dropped and not kept among the last samples.
    rrds.addDataPoint(new RoundRobinEvent("x", new Vector(Arrays.asList("text"))));
    assertEquals(0, rrds.getNumRows());
    assertEquals(0, rrds.getLastSamples().size());
  }

  @Test
  public void aLongerSampleIsConsolidatedOverTheFirstSamplesColumns() {
    RoundRobinDataSource rrds = new RoundRobinDataSource(ConsolidationFunction.AVERAGE, 10, 2);
    rrds.setNumColumns(1);
    sample(rrds, "a", 1);
    // Averaging only column 0 gives (1+3)/2 = 2. The second value, 5, is beyond the single column.
    rrds.addDataPoint(new RoundRobinEvent("b", new Vector(Arrays.asList(3.0, 5.0))));
    assertEquals(1, rrds.getNumRows());
    assertEquals(2.0, value(rrds, 0), 0.0);
  }

  @Test
  public void newDataAndClonesPassTheirChangesOn() {
    RoundRobinDataSource rrds = new RoundRobinDataSource(ConsolidationFunction.LAST, 5, 1);
    rrds.setData(0, 0, 1, new Vector(), new Vector(), new Vector());
    List<Integer> commands = new ArrayList<Integer>();
    rrds.addTableDataListener(e -> commands.add(e.getCommand()));
    sample(rrds, "t1", 1);
    RoundRobinDataSource copy = rrds.createDataClone();
    copy.addTableDataListener(e -> commands.add(-e.getCommand()));
    copy.setCell(0, 0, new Double(2));
    // The original's listener sees only the add (3). The clone's change reaches only the clone's
    // listener, negated here.
    assertEquals(Arrays.asList(3, -1), commands);
  }

  @Test
  public void ringOverwritesTheOldestRowAndDeletesAcrossTheWrap() {
    // With three slots, t1 to t3 fill slots 0 to 2. t4 and t5 then overwrite slots 0 and 1, so row
    // 0 is t3 in slot 2.
    RoundRobinDataSource rrds = new RoundRobinDataSource(ConsolidationFunction.LAST, 3, 1);
    rrds.setNumColumns(1);
    for (int i = 1; i <= 5; i++) {
      sample(rrds, "t" + i, i);
    }
    assertEquals(3, rrds.getNumRows());
    assertEquals(3.0, value(rrds, 0), 0.0);
    assertEquals(4.0, value(rrds, 1), 0.0);
    assertEquals(5.0, value(rrds, 2), 0.0);
    assertEquals("t3", rrds.getTableRowLabel(0));

    // rows 1 and 2 are stored at the end and at the start of the buffer
    assertTrue(rrds.deleteRows(0, 2));
    assertEquals(1, rrds.getNumRows());
    assertEquals(5.0, value(rrds, 0), 0.0);
    sample(rrds, "t6", 6);
    assertEquals(5.0, value(rrds, 0), 0.0);
    assertEquals(6.0, value(rrds, 1), 0.0);
  }

  @Test
  public void deleteAcrossTheWrapKeepsTheOldestRowFirst() {
    RoundRobinDataSource rrds = new RoundRobinDataSource(ConsolidationFunction.LAST, 5, 1);
    rrds.setNumColumns(1);
    for (int i = 1; i <= 7; i++) {
      sample(rrds, "t" + i, i);
    }
    // logical rows 3..7; rows 2 and 3 (values 5 and 6) wrap around the buffer's end
    assertTrue(rrds.deleteRows(2, 2));
    assertEquals(3, rrds.getNumRows());
    assertEquals(3.0, value(rrds, 0), 0.0);
    assertEquals(4.0, value(rrds, 1), 0.0);
    assertEquals(7.0, value(rrds, 2), 0.0);
  }

  @Test
  public void fewerSamplesKeepTheRowsStoredLowestInOrder() {
    RoundRobinDataSource rrds = new RoundRobinDataSource(ConsolidationFunction.LAST, 5, 1);
    rrds.setNumColumns(1);
    for (int i = 1; i <= 9; i++) {
      sample(rrds, "t" + i, i);
    }
    // t6..t9 are stored at 0..3, the oldest, t5, at 4
    rrds.setNumSamples(3);
    assertEquals("[[t6, 6.0], [t7, 7.0], [t8, 8.0]]", rrds.getCells().toString());
    sample(rrds, "t10", 10);
    sample(rrds, "t11", 11);
    assertEquals("[[t8, 8.0], [t10, 10.0], [t11, 11.0]]", rrds.getCells().toString());
  }

  @Test
  public void chainedDataSourceIsResetWithItsSource() {
    RoundRobinDataSource source = new RoundRobinDataSource(ConsolidationFunction.AVERAGE, 10, 10);
    source.setNumColumns(1);
    RoundRobinDataSource chained = new RoundRobinDataSource(ConsolidationFunction.AVERAGE, 10, 2);
    chained.setNumColumns(1);
    source.addRoundRobinListener(chained);
    // One sample does not fill a ten-sample row in the source, but chained already holds that
    // sample.
    sample(source, "a", 1);
    assertEquals(1, chained.getLastSamples().size());
    // Changing the source's sample rate clears the chained source's samples and rows.
    source.setSampleRate(10);
    assertEquals(0, chained.getLastSamples().size());
    assertEquals(0, chained.getNumRows());
  }
}
