package com.taldatec.common.table;

import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TablePopupMenu;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Table with a popup menu and persistent column widths.
 */
public class PopupTable extends JCTable {
    /**
     * Built during field initialisation, before the constructor body; the constructor then removes
     * all default items.
     */
    TablePopupMenu popup = createPopupMenu();

    private JCCellPosition popupCellPosition;


    /**
     * Constructor for the PopupTable object
     */
    public PopupTable()
    {
      super();
      popup.removeAll();
      try
      {
        // load the mouse wheel support by reflection, so that it is only
        // used if the runtime provides MouseWheelListener

        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // MouseWheelListener comes from the context class loader, the listener class from this
        // class's own loader.
        Class MouseWheelListener = cl.loadClass("java.awt.event.MouseWheelListener");

        cl = getClass().getClassLoader();
        Class c = cl.loadClass("com.taldatec.common.table.TableMouseWheelListener");
        Constructor constructor = c.getDeclaredConstructors()[0];
        Object[] oargs = new Object[1];
        oargs[0] = this;
        Object tableMouseWheelListener = constructor.newInstance(oargs);

        Class[] params = new Class[1];
        params[0] = MouseWheelListener;
        
        Method addMouseWheelListener = getClass().getMethod("addMouseWheelListener", params);
        oargs[0] = tableMouseWheelListener;
        addMouseWheelListener.invoke(this, oargs);          
      } catch (java.lang.ClassNotFoundException cnfe) {
        // mouse wheel support not available, ignore
      } catch (Exception e) {
        // Exceptions are printed, while Errors reach the Throwable clause and are ignored.
        e.printStackTrace();
      } catch (Throwable t) {}
    }


  /**
   * Gets the popupAllowed attribute of the PopupTable object
   *
   * @param x the x coordinate of the mouse event
   * @param y the y coordinate of the mouse event
   * @return The popupAllowed value
   */
  protected boolean isPopupAllowed( int x, int y )
  {
    // Override to suppress the popup at given coordinates.
    return true;
  }
    
  /**
   * @param evt the mouse event
   */
  public void processMouseEvent( MouseEvent  evt )
  {
    // Only a right click with no other modifier opens the popup, and that click never reaches the
    // superclass.
    if(
        (evt.getModifiers() == MouseEvent.BUTTON3_MASK) && isPopupMenuEnabled() )
    {
      if( isPopupAllowed( evt.getX(),evt.getY() ))
      {
        popup.show( this,evt.getX(),evt.getY());
        // Stored after the menu is shown so its actions know which cell was clicked.
        this.popupCellPosition = XYToCell( evt.getX(),evt.getY() );
      }
    }
    else
    {
      super.processMouseEvent(evt);
    }
  }

    public void processKeyEvent(KeyEvent keyEvent) {
        // Ctrl+A selects all unless the selection policy is 0 or 1, and is then not handed to the
        // superclass.
        if (keyEvent.isControlDown() &&
            (keyEvent.getKeyCode() == KeyEvent.VK_A) &&
            (getSelectionPolicy() != 1) &&
            (getSelectionPolicy() != 0)) {
            selectAll();
        } else {
            super.processKeyEvent(keyEvent);
        }
    }


  /**
   * Gets the popupMenu of the PopupTable object
   *
   * @return The popupMenu value
   */
  public TablePopupMenu getPopupMenu()
  {
    return popup;
  }
  
  /**
   * Gets the currentPopUpCellPosition attribute of the PopupTable object
   *
   * @return The currentPopUpCellPosition value
   */
  public JCCellPosition getPopupCellPosition()
  {
    return popupCellPosition;
  }

    /**
     * Fire a JCCellDisplayEvent and return the returned display value.
     * But if this event does not return one, return the cell value.
     *
     * @param row The row of the cell for which to lookup the value.
     * @param col The column of the cell for which to lookup the value.
     * @return cell value for the given row and column after
     * JCCellDisplayEvent has been processed.
     */
    public Object getDisplayValue(int row, int col) {
        // Listeners of the fired event may replace the value shown for the cell.
        JCCellDisplayEvent e = new JCCellDisplayEvent(this, row, col,
            getDataView().getTableDataItem(row, col));
        super.fireJCCellDisplayEvent(e);
        // When no listener set display data, the raw cell data is returned.
        return e.getDisplayData() == null ? e.getCellData() : e.getDisplayData();
    }


  /**
   * Saves the column widths of the table to a UserConfigFile, or removes
   * them if no column has a user defined pixel width.
   *
   * @param config the UserConfigFile instance
   * @param tableName the table name
   */
  public void saveColumnWidths(UserConfigFile config,String tableName)
  {
    boolean anyUserPixelWidth = false;
    
    // Stops at the first column with a pixel width other than VARIABLE or VARIABLE_ESTIMATE.
    for(int i = 0; !anyUserPixelWidth && (i < getNumColumns()); i++)
    {
      switch( getPixelWidth(i))
      {
      case VARIABLE:
      case VARIABLE_ESTIMATE:
	continue;
	
      default:
	anyUserPixelWidth = true;
	break;
      }
    }
    
    if( anyUserPixelWidth )
    {
      // Every column is stored under the table name plus its index, e.g. "hosts0".
      for(int i = 0; i < getNumColumns(); i++)
	config.putInteger(tableName + String.valueOf(i),getPixelWidth(i)); 
    }
    else 
    {
      // No such column found: the keys are dropped so restoring uses the default again.
      for(int i = 0; i < getNumColumns(); i++)
	config.remove(tableName + String.valueOf(i));
    }
  }


  /**
   * Restore the columns width for a table from a UserConfigFile
   *
   * @param config the UserConfigFile instance
   * @param tableName the table name
   */
  public void restoreColumnWidths(UserConfigFile config, String tableName)
  {
    for(int i = 0; i < getNumColumns(); i++)
    {
      // Columns without a stored key keep the pixel width they have.
      setPixelWidth(i,config.getInteger(tableName + String.valueOf(i),getPixelWidth(i)));
    }
  }

    /**
     * Restore the columns width for a table from a UserConfigFile
     *
     * @param config the UserConfigFile instance
     * @param tableName the table name
     * @param defaultValue default value (if no value exist in userconfigfile)
     */
    public void restoreColumnWidths(UserConfigFile config, String tableName,
                                    int defaultValue) {
        for (int i = 0; i < getNumColumns(); i++) {
            setPixelWidth(i,
                          config.getInteger(tableName + String.valueOf(i),
                                            defaultValue));
        }
    }

  /**
   * Removes the stored column widths and resets the columns to their
   * default width.
   *
   * @param config the UserConfigFile instance
   * @param tableName the table name
   */
    public void resetColumnWidths(UserConfigFile config, String tableName) {
        for(int i = 0; i < getNumColumns(); i++) {
            config.remove(tableName + String.valueOf(i));
            // Resetting every column to VARIABLE_ESTIMATE makes the next save remove the keys
            // rather than store them.
            setPixelWidth(i, VARIABLE_ESTIMATE);
        }
    }

}
