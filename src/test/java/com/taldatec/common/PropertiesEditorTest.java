/*
 * Drives PropertiesEditor, which shows one table row per property key, with a title in column 0
 * and a value in column 1. The tests cover titles, defaults, tool tips, hidden rows, password
 * masking and encryption, and adding or removing rows. Keys, titles and defaults are set before
 * setProperties fills the rows, and getProperties reads the edited values back. Helpers find the
 * editor's JCTable and treat a row as hidden when its cell height is zero. The shown helper reads
 * a cell's text after the table's display listeners have run. That text can differ from the stored
 * data, as with a masked password.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ObjectInputStream;
import java.security.Key;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.crypto.Cipher;

import org.junit.Test;

import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCTable;

/** Editing properties with titles, defaults, tool tips, hidden rows and passwords. */
public class PropertiesEditorTest {

  /**
   * The three arrays are parallel by index. Their order of calls matches how the tests use the
   * editor before setProperties.
   */
  private static PropertiesEditor editor(String[] keys, String[] titles, String[] defaults) {
    PropertiesEditor pe = new PropertiesEditor();
    pe.setKeys(keys);
    pe.setTitles(titles);
    pe.setDefaultValues(defaults);
    return pe;
  }

  private static JCTable table(PropertiesEditor pe) {
    return GuiTestUtil.find(pe, JCTable.class);
  }

  private static boolean hidden(JCTable t, int row) {
    // Hidden rows are recognised by zero cell height, not by any flag.
    return t.getCellBounds(row, 0).height == 0;
  }

  /** What the table shows in a cell after its display listeners. */
  private static Object shown(JCTable t, int row, int column) {
    // The event starts with the raw item; listeners may replace its display data, which is then
    // returned.
    JCCellDisplayEvent e = new JCCellDisplayEvent(t, row, column,
                                                  t.getDataView().getTableDataItem(row, column));
    t.fireJCCellDisplayEvent(e);
    return e.getDisplayData();
  }

  /** Encrypts the way the properties file stores a password: DES under the packaged key. */
  private static String encrypt(String s) throws Exception {
    // The key is a serialized java.security.Key read from a resource beside PropertiesEditor. The
    // stream is closed before the key is used.
    ObjectInputStream in = new ObjectInputStream(
        PropertiesEditor.class.getResourceAsStream("PropertyHelper.properties"));
    Key key = (Key) in.readObject();
    in.close();
    // ECB mode has no IV, so the same text always encrypts to the same base64 string. That lets
    // the test compare the editor's re-encrypted output with this value.
    Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, key);
    return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes("UTF8")));
  }

  @Test
  public void showsTitledValuesWithDefaultsAndReturnsTheEditedOnes() {
    // The null title on "secret" makes its row hidden.
    PropertiesEditor pe = editor(new String[] {"host", "port", "secret"},
                                 new String[] {"Host", "Port", null},
                                 new String[] {"localhost", "161", "s3"});
    pe.setToolTips(new String[] {"the agent's host", null, null});
    Properties in = new Properties();
    in.setProperty("port", "1161");
    pe.setProperties(in);
    JCTable t = table(pe);
    // Row 0 is hidden, so property i sits at row i + 1. "host" is missing from the input and shows
    // its default; "port" shows the input value.
    assertEquals("Host", t.getDataView().getTableDataItem(1, 0));
    assertEquals("localhost", t.getDataView().getTableDataItem(1, 1));
    assertEquals("1161", t.getDataView().getTableDataItem(2, 1));
    // the first row and the untitled property are hidden
    assertTrue(hidden(t, 0));
    assertTrue(!hidden(t, 1) && !hidden(t, 2));
    assertTrue(hidden(t, 3));

    // Tool tips are checked two pixels inside each cell. Only the value cell of a row with a tip
    // returns text.
    Rectangle value = t.getCellBounds(1, 1);
    Rectangle title = t.getCellBounds(1, 0);
    assertEquals("the agent's host", t.getToolTipText(
        new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, value.x + 2, value.y + 2, 0, false)));
    assertNull(t.getToolTipText(
        new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, title.x + 2, title.y + 2, 0, false)));

    // Selecting row 1 across both columns makes "host" the selected property for the getter and
    // setter.
    t.setSelection(1, 0, 1, 1);
    assertEquals("localhost", pe.getSelectedPropertyValue());
    pe.setSelectedPropertyValue("agent.example.org");
    Properties out = new Properties();
    pe.getProperties(out);
    assertEquals("agent.example.org", out.getProperty("host"));
    assertEquals("1161", out.getProperty("port"));
    // The hidden untitled property is still written out, with its default.
    assertEquals("s3", out.getProperty("secret"));
  }

  @Test
  public void masksThePasswordAndKeepsItEncryptedOnlyWhereTheFlagSaysSo() throws Exception {
    // The ".encrypted" key holds the flag telling whether db.Password is stored encrypted. Its
    // null title hides its row.
    String[] keys = {"user", "db.Password", "db.Password.encrypted"};
    String[] titles = {"User", "Password", null};
    String[] defaults = {"admin", "", "false"};
    String stored = encrypt("s3cr3t");
    Properties in = new Properties();
    in.setProperty("db.Password", stored);
    in.setProperty("db.Password.encrypted", "true");

    PropertiesEditor pe = editor(keys, titles, defaults);
    pe.setProperties(in);
    JCTable t = table(pe);
    // decrypted for editing, shown masked, encrypted again on the way out
    assertEquals("s3cr3t", t.getDataView().getTableDataItem(2, 1));
    assertEquals("********", shown(t, 2, 1));
    assertEquals("admin", shown(t, 1, 1));
    assertEquals("Password", shown(t, 2, 0));
    Properties out = new Properties();
    pe.getProperties(out);
    // Re-encrypted output matches the stored text because the cipher mode is deterministic.
    assertEquals(stored, out.getProperty("db.Password"));

    // Replaces the encrypted value in out with plain text, and returns the encrypted originals
    // keyed by property.
    Hashtable originals = PropertiesEditor.filterProperties(out);
    assertEquals(stored, originals.get("db.Password"));
    assertEquals("s3cr3t", out.getProperty("db.Password"));

    // without the flag the password is taken and written as it is
    in.setProperty("db.Password", "plain");
    in.setProperty("db.Password.encrypted", "false");
    pe.setProperties(in);
    out = new Properties();
    pe.getProperties(out);
    assertEquals("plain", out.getProperty("db.Password"));
    // With the flag false nothing is encrypted, so no originals are returned.
    assertTrue(PropertiesEditor.filterProperties(out).isEmpty());
  }

  @Test
  public void addedRowsComeBackAndRemovedOnesDoNotWhileHiddenOnesStayHidden() {
    PropertiesEditor pe = new PropertiesEditor(true);
    pe.setKeys(new String[0]);
    pe.setDefaultValues(new String[0]);
    // No keys, so rows 1 to 4 become a=1, b=2, h=3 (hidden) and c=4 as they are added.
    pe.setProperties(new Properties());
    pe.addProperty("a", "1");
    pe.addProperty("b", "2");
    pe.addHiddenProperty("h", "3");
    pe.addProperty("c", "4");
    JCTable t = table(pe);
    assertTrue(hidden(t, 3));

    t.setSelection(2, 0, 2, 1);
    assertEquals("b", pe.getSelectedPropertyKey());
    pe.removeSelectedRows();
    LinkedHashMap<String, String> expected = new LinkedHashMap<String, String>();
    expected.put("a", "1");
    expected.put("h", "3");
    expected.put("c", "4");
    // Compared as a map, so this checks contents, not row order.
    assertEquals(expected, pe.getProperties());
    // the hidden row moved up with the others
    assertTrue(hidden(t, 2));
    assertTrue(!hidden(t, 3));
    Properties out = new Properties();
    pe.getProperties(out);
    assertEquals("4", out.getProperty("c"));

    // nothing selected: no key, and removing does nothing
    t.setSelection(-1, 0, -1, 0);
    assertNull(pe.getSelectedPropertyKey());
    pe.removeSelectedRows();
    assertEquals(expected, pe.getProperties());
  }
}
