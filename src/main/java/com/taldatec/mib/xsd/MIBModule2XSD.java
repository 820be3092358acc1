package com.taldatec.mib.xsd;

import com.taldatec.mib.MIBImport;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.xml.MIBModule2XML;

import java.util.Vector;

import org.snmp4j.smi.OID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds an XML Schema of a MIB module: one element per OBJECT-TYPE, its OID and description in
 * an annotation. A table holds its entries, an entry its columns; scalars and columns get the XML
 * Schema type of their SMI base type. The target namespace is the URL prefix followed by the
 * module name, and every imported module is imported from the URL prefix + module + ".xsd".
 */
public class MIBModule2XSD extends MIBModule2XML {
  private static final String XS = "http://www.w3.org/2001/XMLSchema";
  private static final String[][] BASE_TYPES = {
      { "INTEGER", "xs:int" }, { "Integer32", "xs:int" },
      { "Unsigned32", "xs:unsignedInt" }, { "Gauge32", "xs:unsignedInt" },
      { "Gauge", "xs:unsignedInt" }, { "Counter32", "xs:unsignedInt" },
      { "Counter", "xs:unsignedInt" }, { "TimeTicks", "xs:unsignedInt" },
      { "Counter64", "xs:unsignedLong" }
  };

  private String urlPrefix = "";

  public MIBModule2XSD(MIBRepository repository) {
    super(repository);
  }

  public void setURLPrefix(String urlPrefix) {
    this.urlPrefix = urlPrefix;
  }

  /**
   * @param dtdURL unused: a schema has no document type.
   */
  public Document createXML(MIBModule module, String header, String dtdURL) {
    Document doc = domImplementation().createDocument(XS, "xs:schema", null);
    Element schema = doc.getDocumentElement();
    addHeader(doc, header);
    String ns = urlPrefix + module.getModuleName();
    schema.setAttribute("targetNamespace", ns);
    schema.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:tns", ns);
    schema.setAttribute("elementFormDefault", "qualified");
    if (module.hasImports()) {
      Vector imports = module.getImportsVector();
      for (int i = 0; i < imports.size(); i++) {
        String source = ((MIBImport) imports.get(i)).getSource();
        Element imp = xs(schema, "import");
        imp.setAttribute("namespace", urlPrefix + source);
        imp.setAttribute("schemaLocation", urlPrefix + source + ".xsd");
      }
    }
    Vector objects = module.getObjects();
    for (int i = 0; i < objects.size(); i++) {
      MIBObject o = (MIBObject) objects.get(i);
      if (!"OBJECT-TYPE".equals(o.getTypeString())) {
        continue;
      }
      Element e = xs(schema, "element");
      e.setAttribute("name", o.getName());
      Element annotation = xs(e, "annotation");
      xs(annotation, "appinfo").setTextContent(o.getPrintableOid());
      if (o.getDescription() != null) {
        xs(annotation, "documentation").setTextContent(o.getDescription());
      }
      String syntax = baseSyntax(o.getClause("SYNTAX"), 0);
      Vector children = children(objects, o);
      if (syntax.startsWith("SEQUENCE OF") || (children.size() > 0)) {
        Element sequence = xs(xs(e, "complexType"), "sequence");
        for (int j = 0; j < children.size(); j++) {
          Element ref = xs(sequence, "element");
          ref.setAttribute("ref", "tns:" + ((MIBObject) children.get(j)).getName());
          ref.setAttribute("minOccurs", "0");
          if (syntax.startsWith("SEQUENCE OF")) {
            ref.setAttribute("maxOccurs", "unbounded");
          }
        }
      }
      else {
        String type = xsType(syntax);
        e.setAttribute("type", (type == null) ? "xs:string" : type);
      }
    }
    return doc;
  }

  private static Element xs(Element parent, String name) {
    Element e = parent.getOwnerDocument().createElementNS(XS, "xs:" + name);
    parent.appendChild(e);
    return e;
  }

  /**
   * The OBJECT-TYPEs of the module one level below the given object, in source order.
   */
  private static Vector children(Vector objects, MIBObject parent) {
    Vector v = new Vector();
    OID oid = parent.getOid();
    for (int i = 0; (oid != null) && (i < objects.size()); i++) {
      MIBObject o = (MIBObject) objects.get(i);
      if ("OBJECT-TYPE".equals(o.getTypeString()) && (o.getOid() != null) &&
          (o.getOid().size() == oid.size() + 1) && o.getOid().startsWith(oid)) {
        v.add(o);
      }
    }
    return v;
  }

  /**
   * The SYNTAX without its constraints and with textual conventions and type assignments followed
   * to what they stand for; "" when unknown.
   */
  private String baseSyntax(String syntax, int depth) {
    if (syntax == null) {
      return "";
    }
    String s = syntax.trim().replaceAll("\\s+", " ");
    int end = s.length();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c == '(') || (c == '{')) {
        end = i;
        break;
      }
    }
    s = s.substring(0, end).trim();
    if ((depth < 8) && (repository != null) && (s.indexOf(' ') < 0) &&
        (s.length() > 0) && Character.isUpperCase(s.charAt(0)) && (xsType(s) == null)) {
      MIBObject type = repository.getObject(s);
      if (type != null) {
        if ("TEXTUAL-CONVENTION".equals(type.getTypeString())) {
          return baseSyntax(type.getClause("SYNTAX"), depth + 1);
        }
        if ("TYPE".equals(type.getTypeString())) {
          return baseSyntax(type.getValue(), depth + 1);
        }
      }
    }
    return s;
  }

  /**
   * The built-in XML Schema type of an SMI integer base type, null for the rest.
   */
  private static String xsType(String base) {
    for (int i = 0; i < BASE_TYPES.length; i++) {
      if (BASE_TYPES[i][0].equals(base)) {
        return BASE_TYPES[i][1];
      }
    }
    return null;
  }
}
