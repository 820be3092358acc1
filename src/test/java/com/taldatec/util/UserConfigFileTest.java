/*
 * Tests UserConfigFile: values written to a file and read back by a second instance, how
 * zero-length values come back, and which changes raise events.
 */
package com.taldatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserConfigFileTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesAndReadsBackArraysTablesFontsAndNumbers() throws Exception {
    String path = new File(folder.getRoot(), "test.cfg").getPath();
    UserConfigFile config = new UserConfigFile();
    config.setConfigFile(path);
    config.putArray("hosts", Arrays.asList("a", "b", "c"));
    // The second, shorter array replaces the first: only "x" and "y" are read back, with no
    // leftover "c".
    config.putArray("hosts", Arrays.asList("x", "y"));
    List<String[]> table = new ArrayList<String[]>();
    table.add(new String[] { "1", "one" });
    // The null cell in this row survives the round trip as null.
    table.add(new String[] { "2", null });
    config.putTable(new String[] { "num", "name" }, table);
    config.setFont("font", new Font("Monospaced", Font.BOLD, 14));
    config.putInteger("width", 42);
    // "x" is no integer, so reading it returns the default 7.
    config.put("bad", "x");
    config.write();

    UserConfigFile read = new UserConfigFile();
    read.setConfigFile(path);
    assertEquals(new Vector(Arrays.asList("x", "y")), read.getArray("hosts"));
    List<String[]> rows = read.getTable(new String[] { "num", "name" });
    assertEquals(2, rows.size());
    assertArrayEquals(new String[] { "1", "one" }, rows.get(0));
    assertArrayEquals(new String[] { "2", null }, rows.get(1));
    assertEquals(new Font("Monospaced", Font.BOLD, 14), read.getFont("font", null));
    assertEquals(42, read.getInteger("width", 0));
    assertEquals(7, read.getInteger("bad", 7));
    // A missing key gives the default passed, here null.
    assertNull(read.getFont("missing", null));
  }

  @Test
  public void zeroLengthValuesAreNullUnlessAllowed() {
    UserConfigFile config = new UserConfigFile();
    config.put("v0", "");
    config.put("v1", "b");
    // The array is read from the keys "v0" and "v1"; by default the empty "" comes back as null.
    assertEquals(Arrays.asList(null, "b"), config.getArray("v"));
    // Built with true, the config keeps "" as an empty string.
    UserConfigFile allowing = new UserConfigFile(true);
    allowing.put("v0", "");
    assertEquals(Arrays.asList(""), allowing.getArray("v"));
  }

  @Test
  public void firesAChangeEventForEachChangedValue() {
    UserConfigFile config = new UserConfigFile();
    final List<String> events = new ArrayList<String>();
    config.addChangeListener(new UserConfigListener() {
      public void configChanged(UserConfigEvent e) {
        events.add(e.getChangedProperty() + ":" + e.getOldValue() + "->" + e.getNewValue());
      }
    });
    config.put("k", "1");
    // Putting the same value again fires no event, so "k" reports only changes that differ.
    config.put("k", "1");
    config.put("k", "2");
    // A removal reports null as the new value.
    config.remove("k");
    config.setDisableChangeEvents(true);
    // With events disabled, this put fires nothing, so the list ends at the removal.
    config.put("k", "3");
    assertEquals(Arrays.asList("k:null->1", "k:1->2", "k:2->null"), events);
  }
}
