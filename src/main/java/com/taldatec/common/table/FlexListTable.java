package com.taldatec.common.table;

import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ConcurrentModificationException;

/**
 * List table whose last visible column is stretched to fill the available width.
 */
public class FlexListTable extends PopupListTable 
{

    /**
     * Constructor for the FlexListTable object
     */
    public FlexListTable() {
        super();
        try {
            // load the mouse wheel support by reflection, so that it is only
            // used if the runtime provides MouseWheelListener

            ClassLoader cl = getClass().getClassLoader();
            // Looking up MouseWheelListener by name lets this class load on a runtime without it;
            // the lookup then throws ClassNotFoundException and the table just has no wheel
            // support.
            Class MouseWheelListener =
                    cl.loadClass("java.awt.event.MouseWheelListener"); 
            Class c =
                    cl.loadClass("com.taldatec.common.table.TableMouseWheelListener");

             // The first declared constructor is used, so the listener class is expected to have a
             // single constructor taking the table.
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
            // Other exceptions are printed; Errors fall to the Throwable clause and are dropped
            // silently.
            e.printStackTrace();
        } catch (Throwable t) {}
       }


    /**
     * Sets the bounds of the table and expands the last visible column
     * to fill the remaining width.
     *
     * @param x the new x coordinate
     * @param y the new y coordinate
     * @param width the new width
     * @param height the new height
     */
    public void setBounds(int x, int y, int width, int height) {
        // The previous repaint state is kept so painting is switched back on at the end only if it
        // was on when the call began.
        boolean repaintEnabled = isRepaintEnabled();

        try {
            if (repaintEnabled) {
                // block painting events during change
                setRepaintEnabled(false);
            }

            super.setBounds(x, y, width, height);

            int cols = getNumColumns();

            if (cols == 0) {
                setRepaintEnabled(repaintEnabled);
                return;
            }

            // w starts with the width of cell (-1, -1) and adds every column, hidden or not;
            // lastcol ends as the highest visible column, or -1 if all are hidden.
            int w = (int) getCellBounds(-1, -1).getWidth();
            int lastcol = -1;
            int h = (int) getCellBounds(-1, -1).getHeight();

            for (int i = 0; i < getNumColumns(); i++) {
                Rectangle r = getCellBounds(-1, i);
                w += (int) r.getWidth();

                if (!isColumnHidden(i)) {
                    lastcol = i;
                }
            }

            // Unless the display setting is 1, the scrollbar is assumed to appear once the summed
            // heights exceed the new height.
            boolean verSBVisible = super.getVertSBDisplay()
                    == 1;

            if (!verSBVisible) {
                for (int i = 0; i < getNumRows(); i++) {
                    Rectangle r = getCellBounds(i, 0);
                    h += (int) r.getHeight();

                    if (h > height) {
                        verSBVisible = true;
                        break;
                    }
                }
            }

            // Example: width 500, columns totalling 420 and a 16 pixel scrollbar give pad 64,
            // which the last visible column gains.
            int pad = width - w;
            int delta = 0;

            if (verSBVisible) {
                // A zero width means the scrollbar has not been laid out yet, so its preferred
                // width is used instead.
                if (super.getVertSB().getWidth() == 0) {
                    delta = (int) super.getVertSB().getPreferredSize().getWidth();
                } else {
                    delta = super.getVertSB().getWidth();
                }

                pad -= delta;
            }

            // expand the last column
            if ((pad > 0)
                    || ((pad != 0) && (getPixelWidth(lastcol) == VARIABLE
                                       || getPixelWidth(lastcol) == VARIABLE_ESTIMATE))) {
                // A negative pad shrinks the last column only while its pixel width is VARIABLE or
                // VARIABLE_ESTIMATE; otherwise the columns stay as they are.
                setCharWidth(lastcol, NOVALUE);
                setPixelWidth(lastcol,
                        (int) getCellBounds(-1, lastcol).getWidth() + pad);
            }
        } catch (java.util.ConcurrentModificationException ccmex) {}

        // Also reached after a ConcurrentModificationException, which is swallowed once the bounds
        // have been set.
        if (repaintEnabled) {
            // restore painting events
            setRepaintEnabled(true);
        }
    }
}
