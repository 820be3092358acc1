/*
 * Runs Browser.main as from the command line. With no arguments it must print a usage line. With
 * the test MIB folder it opens a dialog, which the test drives to export ACME-MIB into a temporary
 * folder. Both tests redirect Browser.w, the stream Browser prints to, and the second test also
 * points user.home at the temporary folder; restore puts both back after each test.
 */
package org.snmp4j.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.common.FilePanel;
import com.taldatec.common.GuiTestUtil;
import com.taldatec.common.ShufflePanel;
import com.klg.jclass.table.JCTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowserTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * Read when the test instance is built, before any test replaces Browser.w, so restore can put
   * the original back.
   */
  private final PrintStream stdout = Browser.w;
  private final String home = System.getProperty("user.home");

  @After
  public void restore() {
    Browser.w = stdout;
    System.setProperty("user.home", home);
  }

  @Test
  public void printsUsageWithoutAFolder() throws Exception {
    // Auto-flush makes each println reach out before the assertion reads it.
    Browser.w = new PrintStream(out, true);
    Browser.main(new String[0]);
    assertEquals("Usage: Browser <mib-folder>", out.toString().trim());
  }

  @Test
  public void exportsTheChosenModuleOnOk() throws Exception {
    Browser.w = new PrintStream(out, true);
    final File exportDir = folder.newFolder("export");
    // The settings file .mibbrowser, checked at the end, then lands in the temporary folder
    // instead of the real home.
    System.setProperty("user.home", folder.getRoot().getPath());
    final Exception[] failure = new Exception[1];
    // Browser.main runs on its own thread so this thread stays free to wait for the dialog and
    // drive it; an exception from main is kept in failure and checked after the join.
    Thread main = new Thread() {
      public void run() {
        try {
          Browser.main(new String[] { new File("src/test/resources/mibs").getPath() });
        }
        catch (Exception ex) {
          failure[0] = ex;
        }
      }
    };
    main.start();
    final JDialog dialog = GuiTestUtil.waitForDialog();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        GuiTestUtil.find(dialog, FilePanel.class).setPath(exportDir.getPath());
        JCTable available = GuiTestUtil.find(dialog, ShufflePanel.class).getLeftTable();
        // Selects only the row whose first cell reads ACME-MIB; the >> click then moves that
        // selection across.
        for (int i = 0; i < available.getDataSource().getNumRows(); i++) {
          if ("ACME-MIB".equals(available.getDataSource().getTableDataItem(i, 0).toString())) {
            available.setSelection(i, 0, i, 0);
          }
        }
        GuiTestUtil.button(dialog, ">>").doClick();
        GuiTestUtil.button(dialog, "OK").doClick();
      }
    });
    main.join(60000);
    assertEquals(null, failure[0]);
    File exported = new File(exportDir, "ACME-MIB.txt");
    assertTrue(new String(Files.readAllBytes(exported.toPath())).contains("ACME-MIB DEFINITIONS ::= BEGIN"));
    assertEquals("1 MIB module exported to '" + exportDir.getPath() + "'", out.toString().trim());
    assertTrue(new File(folder.getRoot(), ".mibbrowser").isFile());
  }
}
