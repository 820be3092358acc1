/*
 * createXML turns a MIBModule into a DOM tree, and output serializes such a tree to a stream, so a
 * caller wanting text calls them in that order. The root element "module" carries the module's
 * name and SMI version, plus its file when known. An optional "imports" element holds one "import"
 * per source module, with a "name" child for each imported symbol. Each definition becomes an
 * "object" element with one keyed "clause" child per clause. domImplementation and addHeader are
 * shared with the XSD subclass, which also reads the repository field.
 */
package com.taldatec.mib.xml;

import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;

/**
 * Builds an XML document of a MIB module: its imports and, in source order, its definitions
 * with name, type, OID, clauses and ::= value.
 */
public class MIBModule2XML {
  /**
   * Not read by this class's own methods; the XSD subclass looks up textual conventions and type
   * assignments through it and accepts null.
   */
  protected MIBRepository repository;

  public MIBModule2XML(MIBRepository repository) {
    this.repository = repository;
  }

  /**
   * @param header a text put in a comment before the root element, or null.
   * @param dtdURL the system identifier of the document type, or null for none.
   */
  public Document createXML(MIBModule module, String header, String dtdURL) {
    DOMImplementation impl = domImplementation();
    DocumentType doctype = null;
    if (dtdURL != null) {
      // The doctype name has to match the root element name created below; only a system
      // identifier is given, no public one.
      doctype = impl.createDocumentType("module", null, dtdURL);
    }
    Document doc = impl.createDocument(null, "module", doctype);
    Element root = doc.getDocumentElement();
    // Must come after createDocument, because the comment is inserted before the document element,
    // which has to exist by then.
    addHeader(doc, header);
    root.setAttribute("name", module.getModuleName());
    // Concatenation with "" turns the int into text, e.g. 2 becomes "2".
    root.setAttribute("smiVersion", "" + module.getSMIVersion());
    if (module.getFileName() != null) {
      root.setAttribute("file", module.getFileName());
    }
    if (module.hasImports()) {
      Element imports = doc.createElement("imports");
      Vector importsVector = module.getImportsVector();
      for (int i = 0; i < importsVector.size(); i++) {
        MIBImport imp = (MIBImport) importsVector.get(i);
        Element from = doc.createElement("import");
        from.setAttribute("module", imp.getSource());
        Vector names = imp.getImportsVector();
        for (int j = 0; j < names.size(); j++) {
          // Each imported symbol becomes its own "name" child, in the order the import lists it.
          addText(from, "name", names.get(j).toString());
        }
        imports.appendChild(from);
      }
      root.appendChild(imports);
    }
    Vector objects = module.getObjects();
    for (int i = 0; i < objects.size(); i++) {
      MIBObject o = (MIBObject) objects.get(i);
      Element e = doc.createElement("object");
      e.setAttribute("name", o.getName());
      e.setAttribute("type", o.getTypeString());
      // An object whose OID was not resolved gets no oid attribute rather than an empty one.
      if (o.getOid() != null) {
        e.setAttribute("oid", o.getPrintableOid());
      }
      List<String[]> clauses = o.getClauses();
      for (int j = 0; j < clauses.size(); j++) {
        String[] clause = clauses.get(j);
        // addText returns the new child, so the keyword lands on the clause element; {"STATUS",
        // "current"} gives a clause element with keyword="STATUS" and the text "current".
        addText(e, "clause", clause[1]).setAttribute("keyword", clause[0]);
      }
      if (o.getValue() != null) {
        addText(e, "value", o.getValue());
      }
      root.appendChild(e);
    }
    return doc;
  }

  /**
   * Writes the document with the given number of spaces per indentation level, UTF-8 encoded.
   */
  public void output(OutputStream out, Document doc, int indent) throws IOException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      // There is no standard OutputKeys constant for the indent width, so the Apache-namespace
      // property is used, which the JDK's built-in transformer honours.
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "" + indent);
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // The identity transform does not copy a DOM doctype by itself, so the system id must be
      // passed as an output property.
      if ((doc.getDoctype() != null) && (doc.getDoctype().getSystemId() != null)) {
        t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
      }
      t.transform(new DOMSource(doc), new StreamResult(out));
    }
    catch (TransformerException ex) {
      // Keeps the message and cause, so callers deal with a single checked exception type.
      throw new IOException(ex.getMessage(), ex);
    }
  }

  protected static DOMImplementation domImplementation() {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Namespace awareness lets the subclass build xs-prefixed elements with createElementNS.
      f.setNamespaceAware(true);
      return f.newDocumentBuilder().getDOMImplementation();
    }
    catch (ParserConfigurationException ex) {
      // Unchecked, so createXML needs no throws clause.
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  /**
   * Puts the header in a comment before the root element; "--" may not appear in a comment.
   */
  protected static void addHeader(Document doc, String header) {
    if ((header != null) && (header.length() > 0)) {
      // A header "a--b" is written as the comment " a- -b ".
      doc.insertBefore(doc.createComment(" " + header.replace("--", "- -") + " "),
                       doc.getDocumentElement());
    }
  }

  private static Element addText(Element parent, String name, String text) {
    Element e = parent.getOwnerDocument().createElement(name);
    e.appendChild(parent.getOwnerDocument().createTextNode(text));
    parent.appendChild(e);
    return e;
  }
}
