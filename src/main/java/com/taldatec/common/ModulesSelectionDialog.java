/*
 * Lets the user move MIB modules between an "Available" table and a "Loaded" table, each backed by
 * its own JCVectorDataSource and shown through a ShufflePanel. Modules whose names are keys of the
 * exclude table start on the Loaded side. Both sources are watched so the Loaded side keeps its
 * imports: loading a module pulls in the available modules it imports, and unloading one sends
 * back every loaded module that imports it. OK turns the Loaded set plus any still-missing import
 * names into the Vector returned by getModules.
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
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class ModulesSelectionDialog extends JDialog implements JCTableDataListener
{
   JPanel          panel1 = new JPanel();
   BorderLayout    borderLayout1 = new BorderLayout();
   private RepositoryManager repositoryManager;
   /**
    * Keys are module names; a key puts the module in Loaded at start and is checked again by
    * getObsoleteModules.
    */
   private Hashtable excluded;

   JPanel          jPanelSouth = new JPanel();
   JPanel          jPanelButton = new JPanel();
   BorderLayout    borderLayout2 = new BorderLayout();
   JPanel          jPanel1 = new JPanel();
   BorderLayout    borderLayout3 = new BorderLayout();
   Border          border1;
   JPanel          jPanel2 = new JPanel();
   JButton         jButtonOK = new JButton();
   JButton         jButtonCancel = new JButton();
   FlowLayout      flowLayout1 = new FlowLayout();

   /**
    * After construction only its length is read, to size the lookup in collectMissing.
    */
   private ModuleInfo[] allModules = null;
   private static String[] columnNames = new String[] {
      "MIB Module"
   };
   private JCVectorDataSource availableSource = new JCVectorDataSource();
   private JCVectorDataSource loadedSource = new JCVectorDataSource();
   /**
    * Stays null until OK is pressed; Cancel leaves it unchanged.
    */
   private Vector selectedModules = null;
   ShufflePanel shufflePanel = new ShufflePanel();

   /**
    * A single instance serves both tables. It is attached at the end of the constructor, after
    * jbInit.
    */
   private ModuleCellDisplayListener cellDisplayListener = new ModuleCellDisplayListener();

   public ModulesSelectionDialog(ModuleInfo[] modules,
                                 Hashtable exclude,
                                 Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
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

      // Each module becomes one row, with its name as the row label and the ModuleInfo as the only
      // cell, so later code can cast getTableDataItem(i, 0) back to ModuleInfo.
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
      // Registered only after the initial rows exist, so the starting placement is not changed by
      // dataChanged.
      loadedSource.addTableDataListener(this);
      availableSource.addTableDataListener(this);
      // A jbInit failure is only printed and pack is skipped, while the cell display listeners
      // below are still added.
      try
      {
         jbInit();
         pack();
      }
      catch (Exception ex)
         {
            ex.printStackTrace();
         }
      shufflePanel.getLeftTable().addCellDisplayListener(cellDisplayListener);
      shufflePanel.getRightTable().addCellDisplayListener(cellDisplayListener);
   }

   /**
    * Empty, non-modal and ownerless; the empty Hashtable avoids null lookups later.
    */
   public ModulesSelectionDialog()
   {
      this(new ModuleInfo[0], new Hashtable(), null, "", false);
   }

   /**
    * Puts the shuffle panel in the centre and a right-aligned OK and Cancel row at the south under
    * an etched strip, and wires each button to its handler.
    */
   void jbInit() throws Exception
   {
      border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
      panel1.setLayout(borderLayout1);
      jPanelSouth.setLayout(borderLayout2);
      jPanelButton.setLayout(borderLayout3);
      jPanel1.setBorder(border1);
      jPanel1.setPreferredSize(new Dimension(14, 2));
      jButtonOK.setText("OK");
      jButtonOK.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               jButtonOK_actionPerformed(e);
            }
         });
      jPanel2.setLayout(flowLayout1);
      jButtonCancel.setToolTipText("");
      jButtonCancel.setText("Cancel");
      jButtonCancel.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               jButtonCancel_actionPerformed(e);
            }
         });
      flowLayout1.setAlignment(FlowLayout.RIGHT);
      shufflePanel.setLeftTitle("Available");
      shufflePanel.setRightTitle("Loaded");

      this.getContentPane().add(panel1);
      panel1.add(jPanelSouth, "South");
      jPanelSouth.add(jPanelButton, "Center");
      jPanelButton.add(jPanel1, "North");
      jPanelButton.add(jPanel2, "East");
      jPanel2.add(jButtonOK, null);
      jPanel2.add(jButtonCancel, null);
      panel1.add(shufflePanel, "Center");
   }

   // Collects the imports of the loaded modules that are not loaded themselves
   // (and, if all is set, the loaded modules too).
   private HashSet collectMissing(boolean all)
   {
	   // Loaded holds A, which imports B and C, and C, which imports nothing. This gives h = {A,
	   // C}, so with all false missing = {B}, and with all true it is {A, C, B}.
	   Hashtable h = new Hashtable(allModules.length + 1);

      HashSet missing = new HashSet();

      for (int i=0; i < loadedSource.getNumRows(); i++) {
         ModuleInfo m = (ModuleInfo) loadedSource.getTableDataItem(i, 0);
	      h.put(m.getModuleName(), m);
         if (all) {
            missing.add(m.getModuleName());
         }
      }
      // Only loaded modules' imports are scanned, and a name is added even if no module of that
      // name exists in either table.
      for (int i=0; i < loadedSource.getNumRows(); i++) {
         ModuleInfo m = (ModuleInfo) loadedSource.getTableDataItem(i, 0);
         String[] imp = m.getImports();
         for (int j=0; j < imp.length; j++) {
            if (h.get(imp[j]) == null) {
               missing.add(imp[j]);
	         }
         }
      }


      return missing;
   }

   /**
    * The Vector holds the loaded names plus any unresolved import names, in HashSet order.
    */
   void jButtonOK_actionPerformed(ActionEvent e)
   {
      HashSet set = collectMissing(true);
      selectedModules = new Vector(set.size()+1);
      Iterator it = set.iterator();
      while (it.hasNext()) {
         selectedModules.addElement(it.next());
      }

      dispose();
   }

   void jButtonCancel_actionPerformed(ActionEvent e)
   {
      dispose();
   }

   public Vector getModules()
   {
      return selectedModules;
   }

   /**
    * Lists modules now in Available whose names were keys of the exclude table, meaning excluded
    * modules the user moved out of Loaded.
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

   /**
    * jbInit already set "Loaded", so this call replaces that title.
    */
   public void setModuleTitle(String title)
   {
      shufflePanel.setRightTitle(title);
   }

   /**
    * Only events with command code 3 are handled. For an Available event, the module name at the
    * event's row is read, and each other loaded module that imports it is moved back to Available.
    * For example, with A and B loaded and A importing B, moving B out also moves A.
    */
   public void dataChanged(JCTableDataEvent e) {
      if ((e.getSource() == availableSource) && (e.getCommand() == 3)) {
	      String s = ((ModuleInfo) availableSource.getTableDataItem(e.getRow(), 0)).getModuleName();
	      for (int i=0; i < loadedSource.getNumRows(); i++) {
            ModuleInfo info = (ModuleInfo) loadedSource.getTableDataItem(i, 0);
		      // Skips a loaded row that has the same name as the module being removed.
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
					      // taken further rows away. The break below stops scanning imports of a row
					      // that is already gone.
					      i = -1;
					      break;
				      }

                }
		      }
         }
      }
      else if ((e.getSource() == loadedSource) && (e.getCommand() == 3)) {
         // For a Loaded event, every missing import that names an available row is moved into
         // Loaded. Names with no matching row are left alone.
         HashSet missing = collectMissing(false);
         Iterator it = missing.iterator();
         while (it.hasNext()) {
            String s = (String)it.next();
	         // The first available row with the name is moved, then the search stops.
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

    /**
     * Gives callers the shuffle panel, which holds both tables.
     */
    public ShufflePanel getShufflePanel() {
        return shufflePanel;
    }
}
