/*
 * Runs a MIB repository search on the test thread against a folder, with exactly one of five
 * search options set, and collects each object it finds as "module:name". The run helper compiles
 * the regex and passes a SearchConfig whose flag array has only the chosen index true. It calls
 * run() directly and then flushes the event queue so the result rows are in the table. The search
 * helper selects every row and reads getSelectedObjects. In these tests option 0 searches
 * definition text, 1 OIDs, 2 names and 4 references.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.klg.jclass.table.JCTable;
import com.taldatec.mib.MIBObject;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.util.Regex;

/** Searching the test MIB folder by name, OID, description, references and definition text. */
public class SearchMIBRepositoryTest {

  private static final File MIBS = new File("src/test/resources/mibs");

  private static SearchMIBRepository run(File folder, String regex, int option) throws Exception {
    // Only the caller's index is true; all other options stay off.
    final boolean[] options = new boolean[5];
    options[option] = true;
    Regex r = new Regex();
    r.compile(regex);
    SearchMIBRepository search = new SearchMIBRepository(null, new RepositoryManager(folder), r,
                                                         new SearchConfig() {
      public boolean[] getSearchOptions() {
        return options;
      }
    });
    search.run();
    // the rows are added on the event dispatch thread
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { }
    });
    return search;
  }

  /** "module:name" of every row found, read through getSelectedObjects with all rows selected. */
  private static TreeSet<String> search(String regex, int option) throws Exception {
    SearchMIBRepository search = run(MIBS, regex, option);
    JCTable table = GuiTestUtil.find(search, JCTable.class);
    int rows = table.getDataSource().getNumRows();
    // With no rows the selection is left alone, avoiding a range from 0 to -1.
    if (rows > 0) {
      table.setSelection(0, 0, rows - 1, 0);
    }
    TreeSet<String> found = new TreeSet<String>();
    // Each entry maps a found MIBObject to the name of its module.
    for (Object o : search.getSelectedObjects().entrySet()) {
      Map.Entry e = (Map.Entry) o;
      found.add(e.getValue() + ":" + ((MIBObject) e.getKey()).getName());
    }
    // Fails if two rows produce the same "module:name" string.
    assertEquals(rows, found.size());
    return found;
  }

  private static TreeSet<String> set(String... s) {
    return new TreeSet<String>(Arrays.asList(s));
  }

  @Test
  public void findsObjectsByName() throws Exception {
    assertEquals(set("ACME-MIB:acmeWidgetLevel"), search("acmeWidgetLevel", 2));
  }

  @Test
  public void eachOptionSearchesItsOwnPart() throws Exception {
    // The anchored OID matches one object in each of two modules defined at that OID.
    assertEquals(set("ACME-MIB:acmeMIB", "ACME-V1-MIB:acme"), search("^1\\.3\\.6\\.1\\.4\\.1\\.99999$", 1));
    assertEquals(set("ACME-MIB:acmeWidgetJammed"), search("jammed", 3));
    // an import, a compliance's refined object and an agent capabilities' variation
    assertEquals(set("ACME-AGENT-MIB:ACME-AGENT-MIB", "ACME-AGENT-MIB:acmeAgentCaps",
                     "ACME-MIB:acmeCompliance"), search("^acmeWidgetLevel$", 4));
    // mandatory groups count, an agent's INCLUDES does not; creation requirements count
    assertEquals(set("ACME-MIB:acmeCompliance"), search("^acmeWidgetGroup$", 4));
    assertEquals(set("ACME-AGENT-MIB:acmeAgentCaps"), search("^acmeWidgetSpins$", 4));
    // the definition's SMI text
    assertEquals(set("ACME-MIB:acmeCompliance"), search("MIN-ACCESS read-only", 0));
  }

  @Test
  public void reportsAFolderItCannotRead() throws Exception {
    // A missing folder is reported in a label whose text starts with the given prefix.
    SearchMIBRepository search = run(new File(MIBS, "no-such-folder"), "acme", 2);
    assertTrue(findLabel(search, "Failed to access MIB repository: "));
  }

  /**
   * Depth-first search of the component tree for a JLabel whose text starts with the prefix.
   */
  private static boolean findLabel(Container c, String prefix) {
    for (Component child : c.getComponents()) {
      if (((child instanceof JLabel) && ((JLabel) child).getText().startsWith(prefix)) ||
          ((child instanceof Container) && findLabel((Container) child, prefix))) {
        return true;
      }
    }
    return false;
  }
}
