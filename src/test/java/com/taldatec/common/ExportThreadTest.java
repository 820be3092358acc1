/*
 * Runs ExportThread.exportMIBs on the test MIB folder and checks each output format. SMI text is
 * read back by a new RepositoryManager, XML is parsed with DOM, XSD is compiled and used to
 * validate rows, PDF bookmarks and text are read with iText, and the OID list is checked for
 * order. JUnit makes a new instance for each test, so out, config, rm, panel and thread start
 * fresh. Some tests change config flags or replace thread before exporting. The last test drives
 * run() through the ExportPanel and reads the StatusBarPanel message.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.util.UserConfigFile;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.OID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** ExportThread writes the chosen modules of the test MIB folder in each format. */
public class ExportThreadTest {

  /**
   * A relative path, resolved against the working directory, so the tests must run from the
   * project root.
   */
  static final File MIBS = new File("src/test/resources/mibs");
  /**
   * The SMIv2 base modules that the ACME modules import; they are copied next to exported files so
   * a RepositoryManager over that folder can resolve the imports.
   */
  static final String[] SMI = { "SNMPv2-SMI.txt", "SNMPv2-TC.txt", "SNMPv2-CONF.txt" };

  /**
   * Creates a new folder before each test and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private File out;
  private UserConfigFile config = new UserConfigFile();
  private RepositoryManager rm = new RepositoryManager(MIBS);
  private ExportPanel panel;
  private ExportThread thread;

  @Before
  public void setUp() throws Exception {
    out = tmp.newFolder("out");
    panel = new ExportPanel(rm.getModuleInfos());
    // "Test export" is the title text that the PDF test finds on page 1.
    thread = new ExportThread(null, new StatusBarPanel(), config, rm, panel, "Test export", null);
  }

  /** Exports the modules in the format named ("txt" for SMI text) to out. */
  private String export(String format, boolean useSpaces, String... modules) throws Exception {
    // Only the flag of the named format is true; "txt" matches none, which gives SMI text. 4 is
    // the tab size. The false after useSpaces is the option that
    // appendsTheRestOfTheOriginalFileNameAfterTheSeparator turns on, with "_" as its separator.
    return thread.exportMIBs(out.getPath(), new Vector(Arrays.asList(modules)), null,
        format.equals("html"), format.equals("xml"), format.equals("pdf"), format.equals("xsd"),
        format.equals("oid"), 4, useSpaces, false, "_");
  }

  private String read(String name) throws Exception {
    // Decodes with the platform default charset.
    return new String(Files.readAllBytes(new File(out, name).toPath()));
  }

  /**
   * Files.copy without options throws when the target exists, so each name is copied at most once
   * per folder.
   */
  private static void copy(File to, String... names) throws Exception {
    for (String n : names) {
      Files.copy(new File(MIBS, n).toPath(), new File(to, n).toPath());
    }
  }

  /**
   * Throws rather than returning null, so a missing object fails with its name.
   */
  private static MIBObject find(MIBObject[] objects, String name) {
    for (MIBObject o : objects) {
      if (o.getName().equals(name)) {
        return o;
      }
    }
    throw new AssertionError("no " + name);
  }

  /** Asserts that the definitions appear in the text in this order. */
  private static void assertOrder(String text, String... names) {
    // A name counts only where it starts a line and is followed by a space, which is where its
    // definition begins. A name that is missing gives -1, which is never greater than last, so the
    // assertion fails.
    int last = -1;
    for (String n : names) {
      int i = text.indexOf("\n" + n + " ");
      assertTrue(n + " after " + Arrays.toString(names), i > last);
      last = i;
    }
  }

  @Test
  public void smiTextOfTwoModulesReadsBackToTheSameDefinitions() throws Exception {
    // The result lists each written file followed by a space, in the order the modules were given.
    String files = export("txt", false, "ACME-MIB", "ACME-AGENT-MIB");
    assertEquals(new File(out, "ACME-MIB.txt") + " " + new File(out, "ACME-AGENT-MIB.txt") + " ",
                 files);
    // Without useSpaces, clauses stay indented by a tab.
    assertTrue(read("ACME-MIB.txt").contains("\n\tSTATUS current"));
    // The SMI modules are copied so that reading the exported files back can resolve their
    // imports.
    copy(out, SMI);
    RepositoryManager back = new RepositoryManager(out);
    for (String m : new String[] { "ACME-MIB", "ACME-AGENT-MIB" }) {
      MIBObject[] before = rm.getObjects(m);
      MIBObject[] after = back.getObjects(m);
      assertEquals(before.length, after.length);
      for (MIBObject o : before) {
        MIBObject r = find(after, o.getName());
        assertEquals(o.getTypeString(), r.getTypeString());
        assertEquals(o.getPrintableOid(), r.getPrintableOid());
        assertEquals(o.getValue(), r.getValue());
        // The object name is the message, so a clause-count mismatch names its object.
        assertEquals(o.getName(), o.getClauses().size(), r.getClauses().size());
        for (int i = 0; i < o.getClauses().size(); i++) {
          assertEquals(Arrays.asList(o.getClauses().get(i)), Arrays.asList(r.getClauses().get(i)));
        }
      }
    }
  }

  @Test
  public void useSpacesExpandsTabsToTheTabSize() throws Exception {
    // With tab size 4, a one-tab clause indent becomes four spaces and the two-tab FROM indent
    // becomes eight.
    export("txt", true, "ACME-MIB");
    String s = read("ACME-MIB.txt");
    assertFalse(s.contains("\t"));
    assertTrue(s.contains("\n    STATUS current\n"));
    assertTrue(s.contains("\n        FROM SNMPv2-SMI\n"));
  }

  @Test
  public void htmlIsEscapedInsidePre() throws Exception {
    export("html", false, "ACME-MIB");
    String s = read("ACME-MIB.html");
    // The output is a body fragment with no html element around it.
    assertTrue(s.startsWith("<body ") && s.endsWith("</pre></body>"));
    // Skips the 5 characters of "<pre>" and the 13 of "</pre></body>", leaving only the escaped
    // module text.
    String pre = s.substring(s.indexOf("<pre>") + 5, s.length() - 13);
    // The description's <, < and & must come out as entities, and tabs must be expanded.
    assertTrue(pre.contains("\"A level: 0 &lt;= level &lt; 11 &amp; full at 10.\""));
    assertFalse(pre.contains("<") || pre.contains(">") || pre.contains("\t"));
  }

  @Test
  public void xmlHoldsTheModulesObjects() throws Exception {
    export("xml", false, "ACME-MIB");
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    Document doc = f.newDocumentBuilder().parse(new File(out, "ACME-MIB.xml"));
    assertEquals("ACME-MIB", doc.getDocumentElement().getAttribute("name"));
    NodeList objects = doc.getElementsByTagName("object");
    // The first object of getObjects is the MIBModule; its own getObjects gives the definitions in
    // the order the XML must list them.
    Vector<MIBObject> defs = ((MIBModule) rm.getObjects("ACME-MIB")[0]).getObjects();
    assertEquals(defs.size(), objects.getLength());
    for (int i = 0; i < defs.size(); i++) {
      Element e = (Element) objects.item(i);
      assertEquals(defs.get(i).getName(), e.getAttribute("name"));
      assertEquals(defs.get(i).getTypeString(), e.getAttribute("type"));
      assertEquals(defs.get(i).getPrintableOid(), e.getAttribute("oid"));
    }
    // The tenth object, whose value is { acmeWidgetEntry 2 }, is the level column; its first
    // clause is expected to be SYNTAX.
    Element level = (Element) objects.item(9);
    Element syntax = (Element) level.getElementsByTagName("clause").item(0);
    assertEquals("SYNTAX=AcmeLevel", syntax.getAttribute("keyword") + "=" + syntax.getTextContent());
    assertEquals("{ acmeWidgetEntry 2 }", level.getElementsByTagName("value").item(0)
                 .getTextContent());
  }

  @Test
  public void xsdIsASchemaThatImportsEachImportedModule() throws Exception {
    // The out folder's file URI makes schemaLocation and the namespaces point at the files just
    // written, so the schema factory can load the imports locally.
    String prefix = out.toURI().toString();
    thread.setURLPrefixXSD(prefix);
    export("xsd", false, "ACME-MIB", "ACME-AGENT-MIB");
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(out, "ACME-AGENT-MIB.xsd"));
    NodeList imports = doc.getElementsByTagName("xs:import");
    List<String> locations = new ArrayList<String>();
    for (int i = 0; i < imports.getLength(); i++) {
      locations.add(((Element) imports.item(i)).getAttribute("schemaLocation"));
    }
    // Only the imported modules appear, in the order SNMPv2-SMI, SNMPv2-CONF, ACME-MIB.
    assertEquals(Arrays.asList(prefix + "SNMPv2-SMI.xsd", prefix + "SNMPv2-CONF.xsd",
                               prefix + "ACME-MIB.xsd"), locations);
    // The agent's schema compiles with the ACME-MIB schema it imports; rows of the table
    // validate, their levels typed through the textual convention.
    SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    // Compiling loads each imported schema, so it fails if one was not written or does not
    // compile.
    sf.newSchema(new File(out, "ACME-AGENT-MIB.xsd"));
    Validator v = sf.newSchema(new File(out, "ACME-MIB.xsd")).newValidator();
    String row = "<acmeWidgetTable xmlns='" + prefix + "ACME-MIB'><acmeWidgetEntry>"
        + "<acmeWidgetIndex>1</acmeWidgetIndex><acmeWidgetLevel>%s</acmeWidgetLevel>"
        + "</acmeWidgetEntry></acmeWidgetTable>";
    // 5 is a valid level; "high" is no integer, so the second validation must throw SAXException.
    v.validate(new StreamSource(new StringReader(String.format(row, "5"))));
    try {
      v.validate(new StreamSource(new StringReader(String.format(row, "high"))));
      throw new AssertionError("a level that is no number validated");
    }
    catch (SAXException expected) {
    }
    // The object's OID is kept in the schema's appinfo.
    assertTrue(read("ACME-MIB.xsd").contains("<xs:appinfo>1.3.6.1.4.1.99999.1.1.1.2</xs:appinfo>"));
  }

  /** Adds the titles of the bookmarks and their kids; each goes to a destination in the PDF. */
  private static void titles(List bookmarks, Map dests, List<String> into) {
    // Each bookmark is a map with Title, Named and optional Kids; the recursion flattens the tree
    // depth first and checks that each Named value is a destination of the file.
    for (Object b : bookmarks) {
      into.add((String) ((Map) b).get("Title"));
      assertTrue(dests.containsKey(((Map) b).get("Named")));
      if (((Map) b).get("Kids") != null) {
        titles((List) ((Map) b).get("Kids"), dests, into);
      }
    }
  }

  @Test
  public void pdfOpensWithOneBookmarkPerDefinition() throws Exception {
    // Page numbers are turned on so the footer "Page 1" can be found on page 1.
    config.putBoolean("PDFDisplayPageNumbers", true);
    export("pdf", false, "ACME-MIB");
    PdfReader reader = new PdfReader(new File(out, "ACME-MIB.pdf").getPath());
    List bookmarks = SimpleBookmark.getBookmark(reader);
    List<String> titles = new ArrayList<String>();
    titles(bookmarks, reader.getNamedDestination(), titles);
    List<String> names = new ArrayList<String>();
    for (MIBObject o : ((MIBModule) rm.getObjects("ACME-MIB")[0]).getObjects()) {
      names.add(o.getName());
    }
    // Both lists are sorted because the bookmark tree order differs from the definition order.
    titles.sort(null);
    names.sort(null);
    assertEquals(names, titles);
    // Outline as tree (the default): the OID tree below the module identity.
    Map acmeMIB = (Map) bookmarks.get(2);
    assertEquals("acmeMIB", acmeMIB.get("Title"));
    Map objects = (Map) ((List) acmeMIB.get("Kids")).get(1);
    assertEquals("acmeObjects", objects.get("Title"));
    String page1 = new PdfTextExtractor(reader).getTextFromPage(1);
    assertTrue(page1.contains("ACME-MIB DEFINITIONS ::= BEGIN"));
    assertTrue(page1.contains("Test export") && page1.contains("Page 1"));
  }

  @Test
  public void oidListHasOidEqualsNameLinesInOidOrder() throws Exception {
    export("oid", false, "ACME-MIB");
    String[] lines = read("ACME-MIB.txt").split("\n");
    // Each of the 13 lines is OID=name. Each OID must compare greater than the one before, so the
    // lines are sorted and no OID repeats; the trap at 99999.0.1 sorts before anything under
    // 99999.1.
    assertEquals(13, lines.length);
    assertEquals("1.3.6.1.4.1.99999=acmeMIB", lines[0]);
    assertEquals("1.3.6.1.4.1.99999.0.1=acmeWidgetJammed", lines[2]);
    for (int i = 1; i < lines.length; i++) {
      assertTrue(new OID(lines[i - 1].split("=")[0]).compareTo(new OID(lines[i].split("=")[0])) < 0);
    }
  }

  @Test
  public void appendsTheRestOfTheOriginalFileNameAfterTheSeparator() throws Exception {
    File mibs = tmp.newFolder("mibs");
    copy(mibs, SMI);
    copy(mibs, "ACME-AGENT-MIB.txt");
    // ACME-MIB is stored as ACME-MIB_v2.my, so "v2", the text after the separator "_", must
    // reappear in the exported name.
    Files.copy(new File(MIBS, "ACME-MIB.txt").toPath(), new File(mibs, "ACME-MIB_v2.my").toPath());
    // A null status bar and title are passed; exportMIBs does not need them here.
    thread = new ExportThread(null, null, config, new RepositoryManager(mibs), panel, null, null);
    // Tab size 8, no spaces, appending turned on with "_" as separator.
    String files = thread.exportMIBs(out.getPath(), new Vector(Arrays.asList("ACME-MIB",
        "ACME-AGENT-MIB")), null, false, false, false, false, false, 8, false, true, "_");
    // ACME-AGENT-MIB.txt leaves nothing to append
    assertEquals(new File(out, "ACME-MIB_v2.txt") + " " + new File(out, "ACME-AGENT-MIB.txt") + " ",
                 files);
  }

  @Test
  public void convertsToSMIv1() throws Exception {
    thread.setConvertV2ToV1(true);
    export("txt", false, "ACME-MIB");
    String s = read("ACME-MIB.txt");
    // In SMIv1 the module identity becomes a plain OBJECT IDENTIFIER and the textual convention
    // becomes a type assignment.
    assertTrue(s.contains("acmeMIB OBJECT IDENTIFIER ::= { enterprises 99999 }"));
    assertTrue(s.contains("AcmeLevel ::= INTEGER (0..10)"));
    // MAX-ACCESS becomes ACCESS, current becomes mandatory and Counter32 becomes Counter.
    assertTrue(s.contains("\tSYNTAX AcmeLevel\n\tACCESS read-write\n\tSTATUS mandatory\n"));
    assertTrue(s.contains("\tSYNTAX Counter\n\tACCESS read-only\n"));
    // The notification becomes a TRAP-TYPE whose enterprise is the module identity and whose
    // number is the last sub-identifier, 1 of 99999.0.1.
    assertTrue(s.contains("acmeWidgetJammed TRAP-TYPE\n\tENTERPRISE acmeMIB\n"
        + "\tVARIABLES { acmeWidgetLevel }\n\tDESCRIPTION \"A widget is jammed.\"\n\t::= 1"));
    // Each of these words would reveal leftover SMIv2 syntax or imports.
    for (String gone : new String[] { "MAX-ACCESS", "UNITS", "current", "GROUP", "COMPLIANCE",
        "MODULE-IDENTITY", "TEXTUAL-CONVENTION", "Integer32", "Counter32", "SNMPv2" }) {
      assertFalse(gone, s.contains(gone));
    }
    // The SMIv1 module reads back, its imports found in the SMIv1 modules.
    copy(out, "RFC1155-SMI.txt", "RFC-1212.txt", "RFC-1215.txt");
    MIBObject[] v1 = new RepositoryManager(out).getObjects("ACME-MIB");
    // The module reads back as SMIv1 with unchanged OIDs.
    assertEquals(1, ((MIBModule) v1[0]).getSMIVersion());
    assertEquals("1.3.6.1.4.1.99999.1.1.1.2", find(v1, "acmeWidgetLevel").getPrintableOid());
  }

  @Test
  public void smiV1RowThatAugmentsAnotherModulesRowImportsItsIndex() throws Exception {
    File mibs = tmp.newFolder("mibs");
    copy(mibs, SMI);
    copy(mibs, "ACME-MIB.txt");
    // The new module's row AUGMENTS a row of ACME-MIB. The SMIv1 output must give it the augmented
    // row's INDEX and import acmeWidgetIndex from ACME-MIB.
    Files.write(new File(mibs, "ACME-AUG-MIB.txt").toPath(), ("ACME-AUG-MIB DEFINITIONS ::= BEGIN\n"
        + "IMPORTS OBJECT-TYPE FROM SNMPv2-SMI acmeObjects, acmeWidgetEntry FROM ACME-MIB;\n"
        + "acmeAugEntry OBJECT-TYPE SYNTAX AcmeAugEntry MAX-ACCESS not-accessible STATUS current\n"
        + "  DESCRIPTION \"More on a widget.\" AUGMENTS { acmeWidgetEntry } ::= { acmeObjects 9 }\n"
        + "AcmeAugEntry ::= SEQUENCE { acmeAugNote OCTET STRING }\nEND\n").getBytes());
    // The panel built from rm is reused; exportMIBs gets the module names directly.
    thread = new ExportThread(null, null, config, new RepositoryManager(mibs), panel, null, null);
    thread.setConvertV2ToV1(true);
    export("txt", false, "ACME-AUG-MIB");
    String s = read("ACME-AUG-MIB.txt");
    assertTrue(s.contains("\tINDEX { acmeWidgetIndex }\n"));
    assertTrue(s.contains("\tacmeObjects, acmeWidgetIndex\n\t\tFROM ACME-MIB"));
  }

  @Test
  public void orderByTypeAndPreserveOrderGiveTheirOrders() throws Exception {
    // Defaults: grouped by type, source order within each group
    // The MODULE-IDENTITY is the first definition in every mode.
    export("txt", false, "ACME-MIB");
    assertOrder(read("ACME-MIB.txt"), "acmeMIB", "AcmeLevel", "AcmeWidgetEntry",
        "acmeConformance", "acmeWidgetTable", "acmeWidgetSpins", "acmeWidgetJammed",
        "acmeWidgetGroup", "acmeNotificationGroup", "acmeCompliance");
    // Config flags persist between exports in one test, so the third export has both OrderByType
    // and PreserveOrder false.
    config.putBoolean("OrderByType", false);
    export("txt", false, "ACME-MIB");
    assertOrder(read("ACME-MIB.txt"), "acmeMIB", "AcmeLevel", "acmeConformance",
        "acmeWidgetTable", "AcmeWidgetEntry", "acmeWidgetSpins", "acmeWidgetJammed");
    config.putBoolean("PreserveOrder", false);
    export("txt", false, "ACME-MIB");
    // Without preserved order, acmeNotifications and its trap come before acmeObjects, and
    // acmeCompliance follows acmeConformance.
    assertOrder(read("ACME-MIB.txt"), "acmeMIB", "AcmeLevel", "AcmeWidgetEntry",
        "acmeNotifications", "acmeWidgetJammed", "acmeObjects", "acmeWidgetSpins",
        "acmeConformance", "acmeCompliance");
  }

  @Test
  public void oidCommentsGoBeforeTheDefinitionOrInline() throws Exception {
    export("txt", false, "ACME-MIB");
    // By default an OID comment line precedes each definition.
    assertTrue(read("ACME-MIB.txt").contains("\n-- 1.3.6.1.4.1.99999.1\nacmeObjects "));
    // Inline comments go after the definition line, and then no line may start with "-- ".
    config.putBoolean("GenerateComments", false);
    config.putBoolean("GenerateCommentsInline", true);
    export("txt", false, "ACME-MIB");
    String s = read("ACME-MIB.txt");
    assertTrue(s.contains("\nacmeObjects OBJECT IDENTIFIER ::= { acmeMIB 1 } -- 1.3.6.1.4.1.99999.1\n"));
    assertFalse(s.contains("\n-- "));
  }

  @Test
  public void runExportsThePanelsChoiceAndReportsOnTheStatusBar() throws Exception {
    final StatusBarPanel status = new StatusBarPanel();
    // ACME-MIB's row among the module names is selected in the left table and moved to the chosen
    // side by the button.
    int row = Arrays.asList(rm.getModuleNames()).indexOf("ACME-MIB");
    panel.modulesPanel.shufflePanel.getLeftTable().setSelection(row, 0, row, 0);
    panel.modulesPanel.shufflePanel.jButtonRight.doClick();
    panel.filePanel.setPath(out.getPath());
    // run() is called directly, so the export finishes on the test thread before the message is
    // read.
    new ExportThread(null, status, config, rm, panel, null, null).run();
    assertEquals("1 MIB module exported to '" + out.getPath() + "'", status.getMessage());
    assertTrue(read("ACME-MIB.txt").startsWith("ACME-MIB DEFINITIONS ::= BEGIN"));

    // A folder that is not there: the failure is reported.
    panel.filePanel.setPath(new File(out, "missing").getPath());
    new ExportThread(null, status, config, rm, panel, null, null).run();
    assertTrue(status.getMessage(), status.getMessage().startsWith("Export failed: "));

    // PDF: cancelling the page setup writes nothing.
    panel.filePanel.setPath(out.getPath());
    panel.jRadioButtonPDF.setSelected(true);
    // A PDF export opens a modal page setup dialog, so it runs on its own thread while
    // pressInDialog cancels it.
    Thread t = new ExportThread(null, status, config, rm, panel, null, null);
    t.start();
    GuiTestUtil.pressInDialog("Cancel");
    // Waits at most ten seconds, so a dialog that never closes cannot hang the test.
    t.join(10000);
    assertEquals("Export canceled by user", status.getMessage());
    assertFalse(new File(out, "ACME-MIB.pdf").exists());
  }
}
