package com.taldatec.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.smiparser.SMIParser;

/** The MIB file reader and the repository of a folder, on the test MIB files. */
public class RepositoryManagerTest {

  static final File MIBS = new File("src/test/resources/mibs");

  private static MIBObject find(MIBObject[] objects, String name) {
    for (MIBObject o : objects) {
      if (o.getName().equals(name)) {
        return o;
      }
    }
    return null;
  }

  private static String oid(MIBObject[] objects, String name) {
    return find(objects, name).getPrintableOid();
  }

  @Test
  public void resolvesOidsThroughImportsAcrossModules() throws IOException {
    RepositoryManager rm = new RepositoryManager(MIBS);
    final List<String> read = new ArrayList<String>();
    rm.addMIBModuleListener(new MIBModuleListener() {
      public void moduleEvent(MIBModuleEvent ev) {
        read.add(ev.getModuleName());
      }
    });
    MIBObject[] agent = rm.getObjects("ACME-AGENT-MIB");
    assertEquals(Arrays.asList(rm.getModuleNames()), read);
    assertEquals("ACME-AGENT-MIB", ((MIBModule) agent[0]).getModuleName());
    // acmeMIB comes from ACME-MIB, enterprises from SNMPv2-SMI, down to the root iso
    assertEquals("1.3.6.1.4.1.99999.4.1", oid(agent, "acmeAgentCaps"));
    // Imported MACROs (MODULE-IDENTITY, AGENT-CAPABILITIES) are no definitions
    MIBObject[] imported = rm.getImportedObjects("ACME-AGENT-MIB");
    assertEquals(2, imported.length);
    assertEquals("1.3.6.1.4.1.99999.1.1.1.2", oid(imported, "acmeWidgetLevel"));
    assertEquals("1.3.6.1.4.1.99999", oid(imported, "acmeMIB"));
  }

  @Test
  public void readsClausesInSourceOrderAndSkipsCommentsAndMacros() throws IOException {
    RepositoryManager rm = new RepositoryManager(MIBS);
    MIBObject level = find(rm.getObjects("ACME-MIB"), "acmeWidgetLevel");
    List<String> keywords = new ArrayList<String>();
    for (String[] c : level.getClauses()) {
      keywords.add(c[0]);
    }
    assertEquals(Arrays.asList("SYNTAX", "UNITS", "MAX-ACCESS", "STATUS", "DESCRIPTION"), keywords);
    assertEquals("read-create", level.getClause("MAX-ACCESS"));
    assertEquals("The level the widget\n                runs at.", level.getDescription());
    assertEquals("{ acmeWidgetEntry 2 }", level.getValue());
    // The MACROs of SNMPv2-SMI, one with a body, leave only the module and its seven definitions
    MIBObject[] smi = rm.getObjects("SNMPv2-SMI");
    assertEquals(8, smi.length);
    assertNull(find(smi, "OBJECT-TYPE"));
    // "-- the old branch --" ends at its second "--": the value after it is read
    MIBObject[] v1 = rm.getObjects("ACME-V1-MIB");
    assertEquals("1.3.6.1.4.1.99999.10", oid(v1, "acmeV1"));
    // OBJECT IDENTIFIER after a clause keyword is a value, not the start of a definition
    assertEquals("OBJECT IDENTIFIER", find(v1, "acmeV1Product").getClause("SYNTAX"));
    assertEquals("read-only", find(v1, "acmeV1Product").getClause("ACCESS"));
  }

  @Test
  public void readsSmiV1AndSmiV2Modules() throws IOException {
    RepositoryManager rm = new RepositoryManager(MIBS);
    MIBObject[] v1 = rm.getObjects("ACME-V1-MIB");
    assertEquals(1, ((MIBModule) v1[0]).getSMIVersion());
    // RFC1155-SMI names its path { iso org(3) dod(6) 1 }
    assertEquals("1.3.6.1.4.1.99999", oid(v1, "acme"));
    // A trap's OID is its enterprise, 0 and its number
    assertEquals("TRAP-TYPE", find(v1, "acmeV1Reset").getTypeString());
    assertEquals("1.3.6.1.4.1.99999.0.1", oid(v1, "acmeV1Reset"));
    assertEquals(2, ((MIBModule) rm.getObjects("ACME-MIB")[0]).getSMIVersion());
    // a TC has no OID
    assertEquals("", oid(rm.getObjects("ACME-MIB"), "AcmeLevel"));
  }

  @Test
  public void reportsMissingModulesAndSyntaxErrors() throws IOException {
    RepositoryManager rm = new RepositoryManager(MIBS);
    try {
      rm.getObjects("ACME-EXTRA-MIB");
      fail();
    }
    catch (IOException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("ACME-OLD-MIB"));
    }
    try {
      rm.getImportedObjects("NO-SUCH-MIB");
      fail();
    }
    catch (IOException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("NO-SUCH-MIB"));
    }
    RepositoryManager none = new RepositoryManager(new File(MIBS, "no-such-folder"));
    try {
      none.getModuleNames();
      fail();
    }
    catch (IOException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("no-such-folder"));
    }
    // A definition that lacks "::=" is an error with its line; the folder's other files are read
    File folder = Files.createTempDirectory("mibs").toFile();
    File bad = new File(folder, "BAD-MIB");
    File good = new File(folder, "RFC-1212");
    folder.deleteOnExit();
    bad.deleteOnExit();
    good.deleteOnExit();
    Files.write(bad.toPath(), ("BAD-MIB DEFINITIONS ::= BEGIN\n"
        + "bad OBJECT-TYPE SYNTAX INTEGER\ngood OBJECT IDENTIFIER ::= { iso 3 }\nEND\n").getBytes());
    try {
      SMIParser.parse(bad);
      fail();
    }
    catch (IOException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith(bad.getPath() + ":3: "));
    }
    Files.copy(new File(MIBS, "RFC-1212.txt").toPath(), good.toPath());
    assertEquals(Arrays.asList("RFC-1212"), Arrays.asList(new RepositoryManager(folder).getModuleNames()));
  }
}
