package com.taldatec.common.table;

import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCListTable;
import com.klg.jclass.table.TablePopupMenu;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * List table with a popup menu and persistent column widths.
 */
public class PopupListTable extends JCListTable {
    /**
     * Created during field initialisation, before the constructor body runs; the constructor
     * empties it so callers add their own items.
     */
    TablePopupMenu popup = createPopupMenu();

    private JCCellPosition popupCellPosition;

    /**
     * Constructor for the PopupListTable object
     */
    public PopupListTable() 
    {
        super();
        popup.removeAll();
        try {
            // load the mouse wheel support by reflection, so that it is only
            // used if the runtime provides MouseWheelListener

             ClassLoader cl = Thread.currentThread().getContextClassLoader();
             // Both classes come from the thread's context class loader; a runtime without
             // MouseWheelListener ends in ClassNotFoundException and no wheel support.
             Class MouseWheelListener =
                     cl.loadClass("java.awt.event.MouseWheelListener");

             Class c =
                     cl.loadClass("com.taldatec.common.table.TableMouseWheelListener");

             Constructor constructor = c.getDeclaredConstructors()[0];
             Object[] oargs = new Object[1];
             oargs[0] = this;

             Object tableMouseWheelListener =
                     constructor.newInstance(oargs);

             Class[] params = new Class[1];
             params[0] = MouseWheelListener;

             Method addMouseWheelListener =
                     getClass().getMethod("addMouseWheelListener", params);

             oargs[0] = tableMouseWheelListener;

             addMouseWheelListener.invoke(this, oargs);
        } catch (java.lang.ClassNotFoundException cnfe) {
            // mouse wheel support not available, ignore
        } catch (Exception e) {
            // Errors are swallowed silently by the Throwable clause below.
            e.printStackTrace();
        } catch (Throwable t) {}
    }


  /**
   * Gets the popupAllowed attribute of the PopupListTable object
   *
   * @param x the x coordinate of the mouse event
   * @param y the y coordinate of the mouse event
   * @return The popupAllowed value
   */
  protected boolean isPopupAllowed( int x, int y )
  {
    // Subclasses can override this to refuse the popup at certain coordinates.
    return true;
  }

  /**
   * Saves the column widths of the table to a UserConfigFile, or removes
   * them if no column has a user defined pixel width.
   *
   * @param config the UserConfigFile instance
   * @param tableName the table name
   */
    public void saveColumnWidths(UserConfigFile config, String tableName) {
        boolean anyUserPixelWidth = false;

        // The scan stops at the first column whose pixel width is neither VARIABLE nor
        // VARIABLE_ESTIMATE.
        for(int i = 0; !anyUserPixelWidth && (i < getNumColumns()); i++) {
            switch(getPixelWidth(i)) {
            case VARIABLE:
            case VARIABLE_ESTIMATE:
                continue;
            default:
                anyUserPixelWidth = true;
                break;
            }
        }

        // Keys are the table name followed by the column index, e.g. "hosts0", "hosts1".
        if(anyUserPixelWidth) {
            for(int i = 0; i < getNumColumns(); i++) {
                config.putInteger(tableName + String.valueOf(i),
                                  getPixelWidth(i));
            }
        } else {
            // Without such a column the stored keys are removed, so a later restore falls back to
            // its default.
            for(int i = 0; i < getNumColumns(); i++) {
                config.remove(tableName + String.valueOf(i));
            }
        }
    }

  /**
   * Restore the columns width for a table from a UserConfigFile
   *
   * @param config the UserConfigFile instance
   * @param tableName the table name
   */
    public void restoreColumnWidths(UserConfigFile config, String tableName) {
        for(int i = 0; i < getNumColumns(); i++) {
            // A missing key keeps the pixel width the column has.
            setPixelWidth(i,
                          config.getInteger(tableName + String.valueOf(i),
                                            getPixelWidth(i)));
        }
    }

    /**
     * Restore the columns width for a table from a UserConfigFile
     *
     * @param config the UserConfigFile instance
     * @param tableName the table name
     * @param defaultValue default value (if no value exist in userconfigfile)
     */
      public void restoreColumnWidths(UserConfigFile config, 
                                      String tableName, int defaultValue) {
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
            // VARIABLE_ESTIMATE is one of the widths saveColumnWidths passes over, so once every
            // column is reset the next save removes the keys instead of storing them.
            setPixelWidth(i, VARIABLE_ESTIMATE);
        }
    }


  /**
   * @param evt the mouse event
   */
  public void processMouseEvent( MouseEvent  evt )
  {
    // The modifiers must equal BUTTON3_MASK exactly, so a right click with a modifier key held
    // goes to the superclass; a popup click is not passed on.
    if(
        (evt.getModifiers() == MouseEvent.BUTTON3_MASK) && isPopupMenuEnabled() )
    {
      if( isPopupAllowed( evt.getX(),evt.getY() ))
      {
        popup.show( this,evt.getX(),evt.getY());
        // Recorded after the menu is shown, for menu actions to read through getPopupCellPosition.
        this.popupCellPosition = XYToCell( evt.getX(),evt.getY() );
      }
    }
    else
    {
      super.processMouseEvent(evt);
    }
  }

    /**
     * @param keyEvent the key event
     */
    public void processKeyEvent(KeyEvent keyEvent) {
        // Ctrl+A selects all unless the selection policy is 0 or 1; the key event is then not
        // passed on.
        if(keyEvent.isControlDown()
                && (keyEvent.getKeyCode() == KeyEvent.VK_A)
            && (getSelectionPolicy() != 1)
            && (getSelectionPolicy() != 0)) {
            selectAll();
        } else {
            super.processKeyEvent(keyEvent);
        }
    }


    /**
     * Gets the popupMenu of the PopupListTable object
     *
     * @return The popupMenu value
     */
    public TablePopupMenu getPopupMenu() {
        return popup;
    }

  /**
   * Gets the currentPopUpCellPosition attribute of the PopupListTable object
   *
   * @return The currentPopUpCellPosition value
   */
  public JCCellPosition getPopupCellPosition()
  {
    return popupCellPosition;
  }
}
