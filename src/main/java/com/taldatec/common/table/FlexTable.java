package com.taldatec.common.table;

import com.klg.jclass.table.JCTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ConcurrentModificationException;

/**
 * Table that distributes its width evenly over the visible columns.
 */
public class FlexTable extends JCTable 
{
  /**
   * Constructor for the FlexTable object
   */
    public FlexTable() {
        super();
        try
        {
          // load the mouse wheel support by reflection, so that it is only
          // used if the runtime provides MouseWheelListener

          ClassLoader cl = Thread.currentThread().getContextClassLoader();
          // MouseWheelListener is looked up by name so a runtime without it only loses wheel
          // support.
          Class MouseWheelListener = cl.loadClass("java.awt.event.MouseWheelListener");

          cl = getClass().getClassLoader();
          // The listener class is loaded through this class's own loader.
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
          e.printStackTrace();
        } catch (Throwable t) {}

    }


  /**
   * Sets the bounds of the table and spreads the width evenly over
   * the visible columns.
   *
   * @param x the new x coordinate
   * @param y the new y coordinate
   * @param width the new width
   * @param height the new height
   */
    public void setBounds(int x, int y, int width, int height) {
        boolean repaintEnabled = isRepaintEnabled();
        try
        {
          if(repaintEnabled) {
              // block painting events during change
              setRepaintEnabled(false);
            }
          super.setBounds(x, y, width, height);
          int cols = getNumColumns();
          if(cols == 0) {
             setRepaintEnabled(repaintEnabled);
             return;
            }
          // cols ends as the number of visible columns and lastcol as the highest visible index.
          int lastcol = -1;
          for(int i = 0; i < getNumColumns(); i++) {
              if(isColumnHidden(i)) {
                  cols--;
                 } else {
                  lastcol = i;
                 }
            }
          // With every column hidden there is nothing to size, and the division below is avoided.
          if(cols == 0) {
             setRepaintEnabled(repaintEnabled);
             return;
            }
          // Integer division; e.g. width 500 over 3 visible columns gives 166 each.
          int col_width = width / cols;
          for(int i = 0; i < getNumColumns(); i++) {
              if(!isColumnHidden(i)) {
                  setPixelWidth(i, col_width);
                 }
            }
          // The rounding remainder (2 in the example) minus getPixelWidth(-1) goes to the last
          // visible column; if that is not positive, every column stays at col_width.
          int pad = width - col_width * cols - getPixelWidth(-1);
          if(pad > 0) {
              // expand the last column
              setPixelWidth(lastcol, col_width + pad);
            }
        } catch (java.util.ConcurrentModificationException ccmex) {}

        if(repaintEnabled) {
           // restore painting events
           setRepaintEnabled(true);
        }
    }
}
