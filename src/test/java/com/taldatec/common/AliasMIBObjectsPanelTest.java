/*
 * Checks that AliasMIBObjectsPanel lists the objects of a repository whose OID is defined more
 * than once, and that setRepository rebuilds its table and message text.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.RepositoryManager;

/** Objects that share an OID. */
public class AliasMIBObjectsPanelTest {

  @Test
  public void listsExactlyTheObjectsThatShareAnOid() throws Exception {
    RepositoryManager rm = new RepositoryManager(new File("src/test/resources/mibs"));
    MIBRepository rep = new MIBRepository(rm.getObjects("ACME-MIB"));
    rep.addAllObjects(rm.getObjects("ACME-V1-MIB"));
    AliasMIBObjectsPanel panel = new AliasMIBObjectsPanel(rep);
    // The SMIv1 root and trap share their OIDs with the SMIv2 identity and notification
    List<String> rows = new ArrayList<String>();
    // Column 2 holds the module and column 1 the object name, so each row reads as module:name and
    // the rows sharing one OID come next to each other.
    for (int i = 0; i < panel.model.getNumRows(); i++) {
      rows.add(panel.model.getTableDataItem(i, 2) + ":" + panel.model.getTableDataItem(i, 1));
    }
    assertEquals(Arrays.asList("ACME-MIB:acmeMIB", "ACME-V1-MIB:acme", "ACME-MIB:acmeWidgetJammed",
                               "ACME-V1-MIB:acmeV1Reset"), rows);

    // ACME-MIB alone has no shared OID, so the table empties and the text says so; setting rep
    // back restores four rows and clears the text.
    panel.setRepository(new MIBRepository(rm.getObjects("ACME-MIB")));
    assertEquals(0, panel.table.getNumRows());
    assertEquals("No duplicate OID definitions found.", panel.text.getText());
    panel.setRepository(rep);
    assertEquals(4, panel.table.getNumRows());
    assertEquals("", panel.text.getText());
  }
}
