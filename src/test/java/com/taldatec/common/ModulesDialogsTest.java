/*
 * Checks which modules travel together when one is moved between the two tables of a module
 * shuffle panel, for loading (a module brings the modules it imports) and for deleting (a module
 * brings the modules that import it). Each test builds a dialog or panel from module infos read
 * from a test MIB folder. It moves a module with the move helper, which selects the module's row
 * and clicks an arrow button. It then compares the right table's names, or getModules after OK.
 * Names are compared as TreeSets, so row order and repeats do not affect the result.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TableDataModel;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smiparser.ModuleInfo;

/** Choosing modules to load (imports follow) and to delete (importers follow). */
public class ModulesDialogsTest {

  /**
   * Read again before every test, so a test that replaces it with the chain folder's modules does
   * not affect the others.
   */
  private ModuleInfo[] modules;

  @Before
  public void setUp() throws Exception {
    // In name order: ACME-AGENT-MIB is the first row
    modules = new RepositoryManager(new File("src/test/resources/mibs")).getModuleInfos();
  }

  private static TreeSet<String> set(String... names) {
    return new TreeSet<String>(Arrays.asList(names));
  }

  /**
   * Sorted copy of the table's names, so assertions compare membership only.
   */
  private static TreeSet<String> names(JCTable table) {
    return new TreeSet<String>(list(table));
  }

  /**
   * Reads column 0 of the data source. Each cell there is expected to hold a ModuleInfo, and the
   * cast fails on anything else.
   */
  private static List<String> list(JCTable table) {
    TableDataModel data = table.getDataSource();
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < data.getNumRows(); i++) {
      names.add(((ModuleInfo) data.getTableDataItem(i, 0)).getModuleName());
    }
    return names;
  }

  /** Selects the module in one table and moves it to the other. */
  private static void move(ShufflePanel panel, String module, boolean toRight) {
    JCTable from = toRight ? panel.getLeftTable() : panel.getRightTable();
    // The module must already be in the source table; indexOf gives -1 when it is not.
    int row = list(from).indexOf(module);
    from.setSelection(row, 0, row, 0);
    (toRight ? panel.jButtonRight : panel.jButtonLeft).doClick();
  }

  @Test
  public void loadingMovesImportsAlongAndOkReturnsThem() {
    ModulesSelectionDialog d = new ModulesSelectionDialog(modules, new Hashtable(), null, "Load", false);
    // Moving ACME-EXTRA-MIB right also brings ACME-MIB, which it imports, and then ACME-MIB's
    // imports.
    move(d.shufflePanel, "ACME-EXTRA-MIB", true);
    // ACME-MIB's own imports follow it
    assertEquals(set("ACME-EXTRA-MIB", "ACME-MIB", "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF"),
                 names(d.shufflePanel.getRightTable()));
    // getModules goes further than the right table: after OK it also returns ACME-OLD-MIB, which
    // is imported but shown nowhere.
    d.jButtonOK.doClick();
    // ACME-OLD-MIB is in no table but is imported
    assertEquals(set("ACME-EXTRA-MIB", "ACME-MIB", "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF",
                     "ACME-OLD-MIB"), new TreeSet<String>(d.getModules()));
  }

  @Test
  public void unloadingSendsBackTheModulesThatImportIt() {
    ModulesSelectionDialog d = new ModulesSelectionDialog(modules, new Hashtable(), null, "Load", false);
    move(d.shufflePanel, "ACME-AGENT-MIB", true);
    // ACME-AGENT-MIB imports ACME-MIB, so sending ACME-MIB back takes ACME-AGENT-MIB with it and
    // leaves only the SNMPv2 modules.
    move(d.shufflePanel, "ACME-MIB", false);
    assertEquals(set("SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF"), names(d.shufflePanel.getRightTable()));
  }

  @Test
  public void sendingBackFollowsTheWholeImportChain() throws Exception {
    modules = new RepositoryManager(new File("src/test/resources/chain")).getModuleInfos();
    ModulesSelectionDialog d = new ModulesSelectionDialog(modules, new Hashtable(), null, "Load", false);
    move(d.shufflePanel, "TOOLS-MIB", true);
    // TOOLS-MIB plus the three chain modules it imports directly or through others.
    assertEquals(4, list(d.shufflePanel.getRightTable()).size());
    // LINK-MIB and UTIL-MIB import CORE-MIB; TOOLS-MIB follows LINK-MIB
    move(d.shufflePanel, "CORE-MIB", false);
    // Everything selected depends on CORE-MIB, so the selection is empty and OK returns an empty
    // list.
    d.jButtonOK.doClick();
    assertEquals(Arrays.asList(), d.getModules());
    // The same chain through the panel alone, with no dialog and no OK press.
    ModulesSelectionPanel p = new ModulesSelectionPanel(modules, new Hashtable());
    move(p.shufflePanel, "TOOLS-MIB", true);
    move(p.shufflePanel, "CORE-MIB", false);
    assertEquals(Arrays.asList(), p.getModules());
  }

  @Test
  public void panelAddsTheImportsOfPreloadedModulesOnlyWhenForced() {
    Hashtable loaded = new Hashtable();
    // Keys are the preloaded module names; the value is not used here.
    loaded.put("ACME-AGENT-MIB", "");
    ModulesSelectionPanel p = new ModulesSelectionPanel(modules, loaded);
    // Dependencies are forced by default, so the imports of the preloaded module are added to what
    // getModules returns.
    assertEquals(set("ACME-AGENT-MIB", "ACME-MIB", "SNMPv2-SMI", "SNMPv2-CONF"),
                 new TreeSet<String>(p.getModules()));
    p.setForceDependencies(false);
    assertEquals(set("ACME-AGENT-MIB"), new TreeSet<String>(p.getModules()));
  }

  @Test
  public void deletingMarksTheModulesThatImportIt() {
    ModulesDeletionDialog d = new ModulesDeletionDialog(modules, new Hashtable(), null, "Delete", false);
    // For deletion, moving ACME-MIB right also marks the two modules that import it.
    move(d.shufflePanel, "ACME-MIB", true);
    assertEquals(set("ACME-MIB", "ACME-AGENT-MIB", "ACME-EXTRA-MIB"),
                 names(d.shufflePanel.getRightTable()));
    d.jButtonOK.doClick();
    assertEquals(set("ACME-MIB", "ACME-AGENT-MIB", "ACME-EXTRA-MIB"), new TreeSet<String>(d.getModules()));
  }

  @Test
  public void keepingAModuleKeepsTheModulesItImportsFrom() throws Exception {
    Hashtable marked = new Hashtable();
    marked.put("ACME-MIB", "");
    marked.put("ACME-AGENT-MIB", "");
    // The marked table starts ACME-MIB and ACME-AGENT-MIB on the right.
    ModulesDeletionDialog d = new ModulesDeletionDialog(modules, marked, null, "Delete", false);
    // Keeping ACME-AGENT-MIB also keeps ACME-MIB, which it imports, so nothing is left to delete.
    move(d.shufflePanel, "ACME-AGENT-MIB", false);
    assertEquals(set(), names(d.shufflePanel.getRightTable()));
    // TOOLS-MIB keeps LINK-MIB and UTIL-MIB, and LINK-MIB keeps CORE-MIB
    ModuleInfo[] chain = new RepositoryManager(new File("src/test/resources/chain")).getModuleInfos();
    marked.clear();
    for (ModuleInfo m : chain) {
      marked.put(m.getModuleName(), "");
    }
    d = new ModulesDeletionDialog(chain, marked, null, "Delete", false);
    // Keeping TOOLS-MIB keeps the whole chain, so OK returns an empty list.
    move(d.shufflePanel, "TOOLS-MIB", false);
    d.jButtonOK.doClick();
    assertEquals(Arrays.asList(), d.getModules());
  }

  @Test
  public void theConstructorsWithoutArgumentsStartWithNoModules() {
    // Each no-argument constructor has no modules, so OK gives an empty list.
    ModulesSelectionDialog s = new ModulesSelectionDialog();
    s.jButtonOK.doClick();
    assertEquals(Arrays.asList(), s.getModules());
    ModulesDeletionDialog d = new ModulesDeletionDialog();
    d.jButtonOK.doClick();
    assertEquals(Arrays.asList(), d.getModules());
    assertEquals(Arrays.asList(), new ModulesSelectionPanel().getModules());
  }
}
