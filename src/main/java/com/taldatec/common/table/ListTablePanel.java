package com.taldatec.common.table;

import com.klg.jclass.table.JCTable;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel containing a single list table.
 */
public class ListTablePanel extends JPanel 
{
  private BorderLayout borderLayout = new BorderLayout();
  private ExtendedListTable table   = new ExtendedListTable();


  /**
   * Constructor for the ListTablePanel object
   */
  public ListTablePanel() 
  {
    try
    {
      // An exception during layout is only printed, and the panel may be left without its table.
      jbInit();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    
  }

  /**
   * Initializes the layout of the panel.
   *
   * @exception Exception if the initialization fails
   */
  void jbInit() throws Exception
  {
    this.setLayout(borderLayout);
    this.add(table,BorderLayout.CENTER);
    table.setHorizSBDisplay(0);
  }
  
  /**
   * Gets the table attribute of the ListTablePanel object
   *
   * @return The table value
   */
    public JCTable getTable() {
       // Returns the ExtendedListTable created with the panel, typed as JCTable.
       return table;
    }
}
