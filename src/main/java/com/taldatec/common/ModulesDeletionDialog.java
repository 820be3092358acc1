/*
 * Lets the user move MIB modules between an "Available" table and a "Delete" table, each backed by
 * its own JCVectorDataSource and shown through a ShufflePanel. The constructor places each module
 * by whether its name is a key of the exclude table. It then listens to both sources so that moves
 * keep dependencies consistent: available modules that import a deleted module follow it into
 * Delete, and a module taken back pulls back the deleted modules it imports from. OK snapshots the
 * Delete side into a Vector read through getModules, and getObsoleteModules reports excluded
 * modules that the user moved back.
 */
package com.taldatec.common;

import com.taldatec.smiparser.ModuleInfo;
import com.klg.jclass.table.JCTable;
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

public class ModulesDeletionDialog extends JDialog implements JCTableDataListener
{
   JPanel          panel1 = new JPanel();
   BorderLayout    borderLayout1 = new BorderLayout();
   /**
    * Keys are module names; a module whose name is a key starts in the Delete table. The table is
    * kept after construction because getObsoleteModules checks it again.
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
    * After construction only its length is read, to size the name lookup in collectMissing.
    */
   private ModuleInfo[] allModules = null;
   private static String[] columnNames = new String[] {
      "MIB Module"
   };
   /**
    * Every row has the module name as its label and the ModuleInfo as its only cell, which is why
    * later code casts getTableDataItem(i, 0) to ModuleInfo.
    */
   private JCVectorDataSource availableSource = new JCVectorDataSource();
   private JCVectorDataSource deletedSource = new JCVectorDataSource();
   /**
    * Stays null until OK is pressed, so getModules returns null after Cancel.
    */
   private Vector selectedModules = null;
   ShufflePanel shufflePanel = new ShufflePanel();

   public ModulesDeletionDialog(ModuleInfo[] modules,
                                 Hashtable exclude,
                                 Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
      allModules = modules;
      excluded = exclude;

      availableSource.setNumColumns(1);
      availableSource.setNumRows(0);
      availableSource.setColumnLabel(0, columnNames[0]);

      deletedSource.setNumRows(0);
      deletedSource.setNumColumns(1);
      deletedSource.setColumnLabel(0, columnNames[0]);

      shufflePanel.setLeftData(availableSource);
      shufflePanel.setRightData(deletedSource);

      shufflePanel.getLeftTable().setVisibleColumns(1);
      shufflePanel.getRightTable().setVisibleColumns(1);

      for (int i=0; i < modules.length; i++) {
         Vector v = new Vector(1);
         v.addElement(modules[i]);
         if (excluded.get(modules[i].getModuleName()) == null) {
            availableSource.addRow(Integer.MAX_VALUE, modules[i].getModuleName(), v);
         }
         else {
            deletedSource.addRow(Integer.MAX_VALUE, modules[i].getModuleName(), v);
         }
      }
      // Listeners are attached only after the initial rows are added, so filling the tables does
      // not run the dependency moves in dataChanged.
      deletedSource.addTableDataListener(this);
      availableSource.addTableDataListener(this);
      // A failure in jbInit is only printed and pack is skipped, so the dialog is still returned,
      // possibly without its buttons.
      try
      {
         jbInit();
         pack();
      }
      catch (Exception ex)
         {
            ex.printStackTrace();
         }

   }

   /**
    * Builds an empty, non-modal, ownerless dialog; the empty Hashtable keeps the later exclude
    * lookups from dereferencing null.
    */
   public ModulesDeletionDialog()
   {
      this(new ModuleInfo[0], new Hashtable(), null, "", false);
   }

   /**
    * Puts the shuffle panel in the centre and a button row at the south, with a thin etched strip
    * above the right-aligned OK and Cancel buttons, and wires each button to its handler.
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
      shufflePanel.setRightTitle("Delete");

      this.getContentPane().add(panel1);
      panel1.add(jPanelSouth, "South");
      jPanelSouth.add(jPanelButton, "Center");
      jPanelButton.add(jPanel1, "North");
      jPanelButton.add(jPanel2, "East");
      jPanel2.add(jButtonOK, null);
      jPanel2.add(jButtonCancel, null);
      panel1.add(shufflePanel, "Center");
   }

   // Collects the available modules that import a module marked for deletion
   // (and, if all is set, the marked modules themselves).
   private HashSet collectMissing(boolean all)
   {
	   // Delete holds B and C; Available holds A, which imports B, and D, which imports E. This
	   // gives h = {B, C}. With all false, missing = {A}; with all true, it is {B, C, A}. Because
	   // missing is a set, A is counted once even if it imports several deleted modules.
	   Hashtable h = new Hashtable(allModules.length + 1);

      HashSet missing = new HashSet();

      for (int i=0; i < deletedSource.getNumRows(); i++) {
         ModuleInfo m = (ModuleInfo) deletedSource.getTableDataItem(i, 0);
	      h.put(m.getModuleName(), m);
         if (all) {
            missing.add(m.getModuleName());
         }
      }
      for (int i=0; i < availableSource.getNumRows(); i++) {
         ModuleInfo m = (ModuleInfo) availableSource.getTableDataItem(i, 0);
         String[] imp = m.getImports();
         for (int j=0; j < imp.length; j++) {
            if (h.get(imp[j]) != null) {
               missing.add(m.getModuleName());
	         }
         }
      }


      return missing;
   }

   /**
    * collectMissing(true) returns every deleted name plus any available module that still imports
    * one. HashSet iteration gives the Vector no fixed order.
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

   /**
    * Leaves selectedModules untouched, so getModules keeps whatever an earlier OK stored, or null.
    */
   void jButtonCancel_actionPerformed(ActionEvent e)
   {
      dispose();
   }

   public Vector getModules()
   {
      return selectedModules;
   }

   /**
    * Reads the live Available table and keeps the names that were keys of the exclude table, which
    * are the modules the user took out of the Delete side.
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
    * jbInit already ran in the constructor, so this overrides the "Delete" title set there.
    */
   public void setModuleTitle(String title)
   {
      shufflePanel.setRightTitle(title);
   }

   /**
    * Only events whose command code is 3 are handled. For an Available event, the ModuleInfo at
    * the event's row is read, and each deleted module it imports from is moved back. For example,
    * if A imports B and both are deleted, moving A back also moves B back.
    */
   public void dataChanged(JCTableDataEvent e) {
      if ((e.getSource() == availableSource) && (e.getCommand() == 3)) {
	      ModuleInfo s = (ModuleInfo) availableSource.getTableDataItem(e.getRow(), 0);
	      for (int i=0; i < deletedSource.getNumRows(); i++) {
            ModuleInfo info = (ModuleInfo) deletedSource.getTableDataItem(i, 0);
            if (s.importsFrom(info.getModuleName())) {
		         Object o = deletedSource.getTableDataItem(i, 0);
		         Object l = deletedSource.getTableRowLabel(i);
		         Vector v = new Vector(1);
		         v.addElement(o);
		         deletedSource.deleteRows(i, 1);
		         availableSource.addRow(Integer.MAX_VALUE, l, v);
		         // Start the scan over: the move fired dataChanged again, which may have taken
		         // further rows away.
		         i = -1;
	         }
         }
      }
      else if ((e.getSource() == deletedSource) && (e.getCommand() == 3)) {
         // For a Delete event, each available module that imports any deleted module is moved into
         // Delete, so deleting B also deletes an available A that imports B.
         HashSet missing = collectMissing(false);
         Iterator it = missing.iterator();
         while (it.hasNext()) {
            String s = (String)it.next();
	         // A linear search by name; the break moves only the first row that carries the name.
	         for (int i=0; i < availableSource.getNumRows(); i++) {
		         if (((ModuleInfo)availableSource.getTableDataItem(i, 0)).getModuleName().equals(s)) {
			         Object o = availableSource.getTableDataItem(i, 0);
			         Object l = availableSource.getTableRowLabel(i);
			         Vector v = new Vector(1);
			         v.addElement(o);
			         availableSource.deleteRows(i, 1);
			         deletedSource.addRow(Integer.MAX_VALUE, l, v);
			         break;
		         }
	         }
         }
      }
   }
   /**
    * Returns the left table, the one fed by availableSource.
    */
   public JCTable getSelectionTable() {
      return shufflePanel.getLeftTable();
   }
}
