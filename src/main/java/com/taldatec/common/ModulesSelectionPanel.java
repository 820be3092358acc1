/*
 * Provides the same Available/Loaded module picker as a panel to embed rather than a dialog, with
 * a switch that turns the automatic dependency moves on or off. Modules start on the Loaded side
 * when their name is a key of the exclude table. While forceDependencies is true, loading a module
 * pulls in the available modules it imports, and unloading one sends back the loaded modules that
 * import it. getModules computes the selection on each call, with no OK step.
 */
package com.taldatec.common;

import com.taldatec.repository.RepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class ModulesSelectionPanel extends JPanel implements JCTableDataListener
{
   BorderLayout    borderLayout1 = new BorderLayout();
   private RepositoryManager repositoryManager;
   /**
    * Keys are module names that start in Loaded; getObsoleteModules checks them again later.
    */
   private Hashtable excluded;

   Border          border1;
   FlowLayout      flowLayout1 = new FlowLayout();

   /**
    * After construction only its length is used, to size the lookup in collectMissing.
    */
   private ModuleInfo[] allModules = null;
   private static String[] columnNames = new String[] {
      "MIB Module"
   };
   private JCVectorDataSource availableSource = new JCVectorDataSource();
   private JCVectorDataSource loadedSource = new JCVectorDataSource();
   private Vector selectedModules = null;
   ShufflePanel shufflePanel = new ShufflePanel();
   /**
    * Defaults to true. When false, dataChanged does nothing and collectMissing skips the import
    * scan.
    */
   private boolean forceDependencies = true;

   /**
    * Each module becomes one row, with its name as the label and the ModuleInfo as the only cell.
    * Listeners are added after the rows so the initial placement is not changed. Unlike the
    * dialogs, nothing is packed here.
    */
   public ModulesSelectionPanel(ModuleInfo[] modules, Hashtable exclude)
   {
      allModules = modules;
      excluded = exclude;

      availableSource.setNumColumns(1);
      availableSource.setNumRows(0);
      availableSource.setColumnLabel(0, columnNames[0]);

      loadedSource.setNumRows(0);
      loadedSource.setNumColumns(1);
      loadedSource.setColumnLabel(0, columnNames[0]);

      shufflePanel.setLeftData(availableSource);
      shufflePanel.setRightData(loadedSource);

      shufflePanel.getLeftTable().setVisibleColumns(1);
      shufflePanel.getRightTable().setVisibleColumns(1);

      for (int i=0; i < modules.length; i++) {
         Vector v = new Vector(1);
         v.addElement(modules[i]);
         if (excluded.get(modules[i].getModuleName()) == null) {
            availableSource.addRow(Integer.MAX_VALUE, modules[i].getModuleName(), v);
         }
         else {
            loadedSource.addRow(Integer.MAX_VALUE, modules[i].getModuleName(), v);
         }
      }
      loadedSource.addTableDataListener(this);
      availableSource.addTableDataListener(this);
      // A jbInit failure is only printed, and the panel is returned without its layout.
      try
      {
         jbInit();
      }
      catch (Exception ex)
         {
            ex.printStackTrace();
         }
   }

   /**
    * Builds an empty picker; the empty Hashtable keeps exclude lookups from hitting null.
    */
   public ModulesSelectionPanel()
   {
      this(new ModuleInfo[0], new Hashtable());
   }

   /**
    * Sets a border layout with an etched border and puts the shuffle panel at the north edge.
    */
   void jbInit() throws Exception
   {
      border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
      this.setLayout(borderLayout1);
      this.setBorder(border1);
      this.setPreferredSize(new Dimension(14, 2));

      flowLayout1.setAlignment(FlowLayout.RIGHT);
      shufflePanel.setLeftTitle("Available");
      shufflePanel.setRightTitle("Loaded");

      this.add(shufflePanel, "North");
   }

   // Collects the imports of the loaded modules that are not loaded themselves
   // when dependencies are forced (and, if all is set, the loaded modules too).
   private HashSet collectMissing(boolean all)
   {
	   // Loaded holds A, which imports B, and B is not loaded. This gives h = {A}. With
	   // forceDependencies true and all true, missing = {A, B}. With the flag false, only {A} is
	   // returned.
	   Hashtable h = new Hashtable(allModules.length + 1);

      HashSet missing = new HashSet();

      for (int i=0; i < loadedSource.getNumRows(); i++) {
         ModuleInfo m = (ModuleInfo) loadedSource.getTableDataItem(i, 0);
	      h.put(m.getModuleName(), m);
         if (all) {
            missing.add(m.getModuleName());
         }
      }
      if (forceDependencies) {
         for (int i = 0; i < loadedSource.getNumRows(); i++) {
            ModuleInfo m = (ModuleInfo) loadedSource.getTableDataItem(i, 0);
            String[] imp = m.getImports();
            for (int j = 0; j < imp.length; j++) {
               if (h.get(imp[j]) == null) {
                  missing.add(imp[j]);
               }
            }
         }
      }

      return missing;
   }

   /**
    * The result is rebuilt from the live tables and the current flag on every call, and
    * selectedModules is overwritten each time. Order follows HashSet iteration.
    */
   public Vector getModules()
   {
      HashSet set = collectMissing(true);
      selectedModules = new Vector(set.size()+1);
      Iterator it = set.iterator();
      while (it.hasNext()) {
         selectedModules.addElement(it.next());
      }

      return selectedModules;
   }

   /**
    * Names now in Available that were keys of the exclude table.
    */
   public Vector getObsoleteModules()
   {
      Vector v = new Vector();
      for (int i=0; i < availableSource.getNumRows(); i++) {
         String s = ((ModuleInfo) availableSource.getTableDataItem(i, 0)).getModuleName();
         if (excluded.get(s) != null) {
            v.addElement(s);
         }
      }
      return v;
   }

   public void setModuleTitle(String title)
   {
      shufflePanel.setRightTitle(title);
   }

   /**
    * Only command code 3 events are handled, and none are handled while forceDependencies is
    * false. For an Available event, every other loaded module importing the moved module is sent
    * back. For example, with A and B loaded and A importing B, moving B out also moves A.
    */
   public void dataChanged(JCTableDataEvent e) {
      if (!forceDependencies) return;
      if ((e.getSource() == availableSource) && (e.getCommand() == 3)) {
	      String s = ((ModuleInfo) availableSource.getTableDataItem(e.getRow(), 0)).getModuleName();
	      for (int i=0; i < loadedSource.getNumRows(); i++) {
            ModuleInfo info = (ModuleInfo) loadedSource.getTableDataItem(i, 0);
		      // A loaded row with the same name as the moved module is skipped.
		      if (!s.equals(info.getModuleName())) {
			      String[] imports = info.getImports();
			      for (int j=0; j < imports.length; j++) {
				      if (imports[j].equals(s)) {
			            Object o = loadedSource.getTableDataItem(i, 0);
					      Object l = loadedSource.getTableRowLabel(i);
					      Vector v = new Vector(1);
					      v.addElement(o);
					      loadedSource.deleteRows(i, 1);
					      availableSource.addRow(Integer.MAX_VALUE, l, v);
					      // Start the scan over: the move fired dataChanged again, which may have
					      // taken further rows away. The break stops scanning imports of a row that
					      // is already gone.
					      i = -1;
					      break;
				      }

                }
		      }
         }
      }
      else if ((e.getSource() == loadedSource) && (e.getCommand() == 3)) {
         // For a Loaded event, each missing import that matches an available row is moved into
         // Loaded; the first match per name is taken.
         HashSet missing = collectMissing(false);
         Iterator it = missing.iterator();
         while (it.hasNext()) {
            String s = (String)it.next();
	         for (int i=0; i < availableSource.getNumRows(); i++) {
		         if (((ModuleInfo)availableSource.getTableDataItem(i, 0)).getModuleName().equals(s)) {
			         Object o = availableSource.getTableDataItem(i, 0);
			         Object l = availableSource.getTableRowLabel(i);
			         Vector v = new Vector(1);
			         v.addElement(o);
			         availableSource.deleteRows(i, 1);
			         loadedSource.addRow(Integer.MAX_VALUE, l, v);
			         break;
		         }
	         }
         }
      }
   }

    public boolean isForceDependencies() {
        return forceDependencies;
    }

    /**
     * Only affects later events and later getModules calls; rows already placed are not
     * re-checked.
     */
    public void setForceDependencies(boolean forceDependencies) {
        this.forceDependencies = forceDependencies;
    }
}
