package org.snmp4j.clt;

import com.taldatec.common.ExportPanel;
import com.taldatec.common.ExportThread;
import com.taldatec.common.StandardDialog;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.util.UserConfigFile;

import java.io.File;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Exports chosen MIB modules of a MIB folder. The export options are chosen
 * in a dialog; the status lines are printed on the console.
 */
public class Browser {

  static PrintStream w = System.out;

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      w.println("Usage: Browser <mib-folder>");
      return;
    }
    RepositoryManager repositoryManager = new RepositoryManager(new File(args[0]));
    repositoryManager.addMIBModuleListener(new NoOpModuleListener());
    UserConfigFile config = new UserConfigFile();
    config.setConfigName(".mibbrowser");
    // The owner of the dialog and the export's progress monitor, disposed at the end so that
    // the program can exit.
    JFrame frame = new JFrame("MIB Browser");
    ExportPanel exportPanel = new ExportPanel(repositoryManager.getModuleInfos());
    StandardDialog dialog = new StandardDialog(frame, "Export MIB Modules", true);
    dialog.setCenterPanel(exportPanel);
    dialog.setLocationRelativeTo(null);
    // Shown on the event dispatch thread, where the result is set before setVisible returns.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        dialog.setVisible(true);
      }
    });
    if (dialog.getResult() == JOptionPane.OK_OPTION) {
      ExportThread exportThread =
          new ExportThread(frame, new BrowserStatusBar(), config, repositoryManager,
                           exportPanel, "Exported from " + args[0], null);
      exportThread.start();
      exportThread.join();
    }
    config.write();
    frame.dispose();
  }
}
