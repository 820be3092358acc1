/*
 * Exports a chosen list of MIB modules to files in one of several formats, on a thread of its own.
 * run reads the user's choices from the ExportPanel and asks for PDF page settings first when PDF
 * is chosen. It then passes everything to exportMIBs, which walks the module names, resolves each
 * to a MIBModule and writes one file per module through createOutputFile. Modules come either from
 * a fixed MIBRepository or, when a RepositoryManager was given, from a repository rebuilt per
 * module into the shared repository field. adjustMode adds the user's SMI output options to the
 * mode bits, and EventTrigger closes the progress monitor on the Swing event thread.
 */
package com.taldatec.common;

import com.taldatec.common.smi.editor.SmiContext;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.pdf.MIBModule2PDF;
import com.taldatec.mib.pdf.PDFPageSetupPanel;
import com.taldatec.mib.xml.MIBModule2XML;
import com.taldatec.mib.xsd.MIBModule2XSD;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.ShowHtmlDialog;
import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

public class ExportThread extends Thread {

  private JFrame frame;
  private MIBRepository repository;
  private ExportPanel exportPanel;
  private StatusBar statusBar;
  private String header;
  private String dtdURL;
  /**
   * When non-null, modules are loaded through this manager instead of a fixed repository, and the
   * repository field is overwritten for each module.
   */
  private RepositoryManager repositoryManager;
  private boolean convertV2ToV1 = false;
  private UserConfigFile config;
  /**
   * Prefix handed to MIBModule2XSD for XSD output; setURLPrefixXSD replaces it.
   */
  private String urlPrefixXSD = "http://xsd.example/xsd/mibs/";

  public ExportThread(JFrame f, StatusBar statusBar, UserConfigFile config, MIBRepository rep, ExportPanel exportPanel, String header, String dtdURL) {
    this.frame = f;
    this.repository = rep;
    this.exportPanel = exportPanel;
    this.statusBar = statusBar;
    this.header = header;
    this.dtdURL = dtdURL;
    this.config = config;
    this.repositoryManager = null;
  }

  /**
   * Leaves repository unset; exportMIBs builds it from the manager for each module before reading
   * it.
   */
  public ExportThread(JFrame f, StatusBar statusBar, UserConfigFile config, RepositoryManager rep, ExportPanel exportPanel, String header, String dtdURL) {
    this.frame = f;
    this.repositoryManager = rep;
    this.config = config;
    this.exportPanel = exportPanel;
    this.statusBar = statusBar;
    this.header = header;
    this.dtdURL = dtdURL;
  }
  
  /**
   * Runs on this thread rather than the Swing event thread. A cancelled PDF settings dialog ends
   * the export before any file is written, and any exception is shown in the status bar instead of
   * being thrown.
   */
  public void run() {
    try {
      
      if (exportPanel.isPDF()) {
        PDFPageSetupPanel pageSetup = new PDFPageSetupPanel();
        pageSetup.load(config);
        String[] options = { "OK", "Cancel" };
        // Only the first option, OK, returns 0, so Cancel or closing the dialog stops the export.
        // The settings are saved to config so that exportMIBs can reload them for each module.
        if (JOptionPane.showOptionDialog(exportPanel.getDialog(), pageSetup, "PDF Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]) != 0) {
          statusBar.setMessage("Export canceled by user");
          return;
        }
        pageSetup.save(config);
      }
      
      Vector modules = exportPanel.getModules();
      // Progress runs from 0 to the module count, one step per module.
      ProgressMonitor pm = new ProgressMonitor(frame, "Exporting...", "", 0, modules.size());
      boolean html = exportPanel.isHTML();
      boolean  xml = exportPanel.isXML();
      boolean pdf = exportPanel.isPDF();
      boolean xsd = exportPanel.isXSD();
      boolean oidMapping = exportPanel.isOIDMapping();
      boolean appendOrigFileName = exportPanel.isAppendOrigFilename();
      String origFileNameSeparator = exportPanel.getOrigFileNameSeparator();
      int tabSize = exportPanel.getTabSize();
      exportMIBs(exportPanel.getExportPath(), modules, pm, html, xml, pdf, xsd, 
          oidMapping, tabSize, exportPanel.isUseSpaces(), 
          appendOrigFileName, origFileNameSeparator);
      // After cancellation the success message is not shown.
      if (pm.isCanceled()) return;
      
      // EventTrigger closes the monitor on the event thread.
      SwingUtilities.invokeLater(new EventTrigger(pm));
      statusBar.setMessage("" + modules.size() + " MIB module" +
                           (modules.size() == 1 ? "" : "s") +
                           " exported to '" + 
                           exportPanel.getExportPath() + "'");
    }
    catch (Exception ix) {
      statusBar.setMessage("Export failed: " + ix.getMessage());
      ix.printStackTrace();
    }
  }
  
  /**
   * Writes each module named in modules to its own file under path, or to a temporary file when
   * path is null, and returns the written paths each followed by a space, e.g. "a/IF-MIB.txt
   * b/IP-MIB.txt ". The first true flag in the order xml, pdf, html, xsd, oidMapping picks the
   * format; with none set, plain SMI text is written. pm may be null. Modules that are not found
   * or fail to load are skipped and get no file, and cancellation ends the loop with the paths
   * written so far.
   */
  public String exportMIBs(String path, Vector modules, 
                           ProgressMonitor pm, boolean html, boolean xml, 
                           boolean pdf, boolean xsd, boolean oidMapping, 
                           int tabSize, boolean useSpaces, 
                           boolean appendOrigFileName, 
                           String origFileNameSeparator) 
      throws FileNotFoundException, IOException, DocumentException {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i < modules.size(); i++) {
      if ((pm != null) && (pm.isCanceled())) break;
      
      if (pm != null) {
        if (pm.isCanceled()) {
          SwingUtilities.invokeLater(new EventTrigger(pm));
          return null;
        }
        pm.setProgress(i);
      }
            
      MIBModule module = null;
      
      if (repositoryManager == null) {
        // Each element's toString is used as the module name.
        module = repository.getModule(modules.get(i).toString());
      }
      else {
        String m = modules.get(i).toString();
        try {
          // Cleared first so that a failed load does not leave the previous module's repository in
          // place. Imported objects are added next to the module's own objects, and
          // structureChanged is called after all additions and before getModule.
          repository = null;
          MIBObject[] objs = repositoryManager.getObjects(m);
          MIBObject[] imp = repositoryManager.getImportedObjects(m);
          repository = new MIBRepository(objs);
          for (int j=0; j<imp.length; j++) {
            repository.addObject(imp[j]);
          }
          repository.structureChanged();
          module = repository.getModule(m);
        }
        catch (Exception ex) { /* skip modules that cannot be loaded */ }
      }
      if (module != null) {
        // The conversion changes the module itself, using the current repository.
        if (convertV2ToV1) {
          module.convertToSMIv1(repository);
        }
        if (pm != null) pm.setNote(module.getModuleName());
        File file = null;
        
        if (xml) {
          file = createOutputFile(path, module, ".xml", appendOrigFileName, origFileNameSeparator);
          try (FileOutputStream fos = new FileOutputStream(file)) {

            MIBModule2XML mxml = new MIBModule2XML(repository);
            mxml.output(fos, mxml.createXML(module, header, dtdURL), exportPanel.getTabSize());
          }
        }
        else if (pdf) {
          // Page settings are re-read from config for every module; run stored them there before
          // the export began.
          PDFPageSetupPanel p = new PDFPageSetupPanel();
          p.load(config);
          file = createOutputFile(path, module, ".pdf", appendOrigFileName, origFileNameSeparator);
          try (FileOutputStream fos = new FileOutputStream(file)) {
            MIBModule2PDF mpdf = new MIBModule2PDF(repository, SmiContext.getDefaultStyles(), tabSize);
            // The user's SMI options are added to the converter's current mode bits.
            mpdf.setMode(adjustMode(mpdf.getMode()));
            mpdf.setFontSize(p.getFontSize());
            mpdf.setKeepTogether(p.isKeepTogether());
            mpdf.setOutlineAsTree(p.isOutlineAsTree());
            mpdf.setDisplayPageNumbers(p.isDisplayPageNumbers());
            mpdf.setDisplayCurrentDate(p.isDisplayCurrentDate());
            mpdf.writePDF(module, fos, header,
                          p.getPageSizeRectangle());
          }
        }
        else if (html) {
          file = createOutputFile(path, module, ".html", appendOrigFileName, origFileNameSeparator);
          try (FileOutputStream fos = new FileOutputStream(file)) {
            // HTML-mode SMI text is wrapped in a pre block, with tabs expanded to tabSize spaces.
            int mode = adjustMode(MIBObject.MODE_HTML);
            String s = "<body " +
                " link=\"#808080\"" +
                "><pre>" +
                ShowHtmlDialog.replaceTabs(module.toSMI(mode, repository,
                                                        MIBObject.
                                                        getLineSeparator()),
                                           tabSize) +
                "</pre></body>";
            // getBytes uses the platform default charset.
            fos.write(s.getBytes());
          }
        }
        else if (xsd) {
          file = createOutputFile(path, module, ".xsd", appendOrigFileName, origFileNameSeparator);
          try (FileOutputStream fos = new FileOutputStream(file)) {

            MIBModule2XSD mxsd = new MIBModule2XSD(repository);
            mxsd.setURLPrefix(urlPrefixXSD);
            mxsd.output(fos, mxsd.createXML(module, header, dtdURL), exportPanel.getTabSize());
          }
        }
        else if (oidMapping) {
          file = createOutputFile(path, module, ".txt", appendOrigFileName, origFileNameSeparator);
          try (FileOutputStream fos = new FileOutputStream(file)) {

            // Writes one line per object, as printable OID, '=', name, in the order objectsByOid
            // returns them.
            Enumeration<MIBObject> it = module.objectsByOid().elements();
            while (it.hasMoreElements()) {
              MIBObject mibObject = it.nextElement();
              String s = mibObject.getPrintableOid() + "=" + mibObject.getName();
              fos.write(s.getBytes());
              fos.write(MIBObject.getLineSeparator().getBytes());
            }
          }
        }
        else {
          // Plain SMI text; useSpaces expands tabs to tabSize spaces, otherwise tabs are kept.
          file = createOutputFile(path, module, ".txt", appendOrigFileName, origFileNameSeparator);
          try (FileOutputStream fos = new FileOutputStream(file)) {
            int mode = adjustMode(MIBObject.MODE_SMI);
            if (useSpaces) {
              String s = module.toSMI(mode, repository,
                              MIBObject.getLineSeparator());
              s = ShowHtmlDialog.replaceTabs(s, tabSize);
              fos.write(s.getBytes());
            }
            else {
              fos.write(module.toSMI(mode, repository,
                                     MIBObject.getLineSeparator()).getBytes());
            }
          }
        }
        buf.append(file.getPath());
        buf.append(" ");
      }
    }
    return buf.toString();
  }

  /**
   * Builds the name from the module name plus suffix. When appendOrigFilename is set and the
   * source file name is not blank, its base name is appended after separator. A leading module
   * name and separator are removed from it first, and its last extension is dropped. E.g. module
   * IF-MIB, file /m/IF-MIB_v2.my, separator "_" and suffix .txt give IF-MIB_v2.txt. For file
   * IF-MIB.my nothing is left, so the name stays IF-MIB.
   */
  private File createOutputFile(String path, MIBModule module, String suffix,
                                boolean appendOrigFilename, 
                                String separator) throws IOException {
    String name = module.getModuleName();
    
    if (appendOrigFilename && 
        (module.getFileName() != null) &&
        (module.getFileName().trim().length() > 0)) {
      String fileName = new File(module.getFileName()).getName();
      if (fileName.startsWith(name)) {
        fileName = fileName.substring(name.length());
        // An empty separator is never stripped.
        if ((separator.length() > 0) && 
            (fileName.startsWith(separator))) {
          fileName = fileName.substring(separator.length());
        }
      }
      int dotpos = fileName.lastIndexOf('.');
      if (dotpos >= 0) {
        fileName = fileName.substring(0, dotpos);
      }
      if (fileName.trim().length() > 0) {
        name = name + separator + fileName;
      }
    }

    // With no path, createTempFile puts the file in the system temp directory with a generated
    // part between name and suffix; it throws IllegalArgumentException for a name shorter than
    // three characters.
    if (path == null) {
      return File.createTempFile(name, suffix);
    }
    else {
      return new File(path, name + suffix);
    }
  }
  
  // Adds the SMI output options from the user configuration to the mode bits.
  private int adjustMode(int mode) {
    // Each flag is only ORed in, so bits already set in mode are never cleared; the first three
    // default to on and inline comments to off.
    mode |= config.getBoolean("OrderByType", true)? 
        MIBObject.MODE_ORDER_BY_TYPE : 0;
    mode |= config.getBoolean("PreserveOrder", true)?
        MIBObject.MODE_PRESERVE_ORDER : 0;
    mode |= config.getBoolean("GenerateComments", true)?
        MIBObject.MODE_COMMENTS : 0;
    mode |= config.getBoolean("GenerateCommentsInline", false)?
        MIBObject.MODE_COMMENTS_INLINE : 0;

    return mode;
  }

  /**
   * Sets whether SMIv2 object definitions should be converted to SMIv1.
   * @param convertV2ToV1 true for conversion.
   */
  public void setConvertV2ToV1(boolean convertV2ToV1) {
    this.convertV2ToV1 = convertV2ToV1;
  }

  /**
   * Checks whether conversion from SMIv2 to SMIv1 is enabled.
   * @return true for SMIv2-to-1 conversion.
   * @see #setConvertV2ToV1
   */
  public boolean isConvertV2ToV1() {
    return convertV2ToV1;
  }
  
  /**
   * Defines the URL prefix used for XML Schema export for all
   * <code><import></code> tags.
   * @param urlPrefix
   *    a prefix URL that is prepended to all modules that are referenced
   *    in the import statements of an exported XSD.
   */
  public void setURLPrefixXSD(String urlPrefix) {
    this.urlPrefixXSD = urlPrefix;
  }
  
  /**
   * Posted with invokeLater so that the progress monitor is closed on the event thread.
   */
  class EventTrigger implements Runnable {

    private ProgressMonitor progressMonitor;

    public EventTrigger(ProgressMonitor pm) {
      this.progressMonitor = pm;
    }

    public void run() {
      progressMonitor.close();
    }
  }
}
