package com.taldatec.common.table;

import com.klg.jclass.table.JCResizeCellEvent;
import com.klg.jclass.table.JCResizeCellMotionListener;
import com.klg.jclass.table.JCTable;

/**
 * JTableColumnResizeEmulator emulates the table column resizing in a JTable.
 * <p>
 *
 * Using the constructor the resizing mode can be set. The mode determines
 * how the resized column affects the other columns. The following five
 * modes are allowed: OFF, NEXT_COLUMN, SUBSEQUENT_COLUMNS, LAST_COLUMN and
 * ALL_COLUMNS.
 * <p>
 *
 * OFF: The resized column is resized by the table itself. The surrounding
 * columns are NOT affected.<br>
 * NEXT_COLUMN: After resizing a column from n to n + c the next visible column
 * decreases/increases its width to compensate the amount (c) by which the
 * resized column gained space. If that column reaches its minimum column
 * width, the reduction (or increase) is propagated to the next column.<br>
 * SUBSEQUENT_COLUMNS: Same behaviour as NEXT_COLUMN, but the amount (c) is
 * compensated by all columns right to the resized column.<br>
 * LAST_COLUMN: Same behaviour as NEXT_COLUMN, but the amount (c) is only
 * compensated by the last column in the table.<br>
 * ALL_COLUMNS: Same behaviour as NEXT_COLUMN, but the amount (c) is
 * compensated by all visible columns.<br>
 * <p>
 *
 * To use the JTableColumnResizeEmulator, just add it as
 * JCResizeCellMotionListener to the JTable whose column resize behaviour
 * should be emulated.
 * <p>
 *
 */

public class JTableColumnResizeEmulator
    implements JCResizeCellMotionListener {

    /** Disable column resize emulation. */
    public static final int OFF = 0;
    /** Compensate size change with next column. */
    public static final int NEXT_COLUMN = 1;
    /** Compensate size change with all subsequent columns. */
    public static final int SUBSEQUENT_COLUMNS = 2;
    /** Compensate size change with last column. */
    public static final int LAST_COLUMN = 3;
    /** Compensate size change with all columns. */
    public static final int ALL_COLUMNS = 4;

    /**
     * Unknown modes passed to setAutoResizeMode leave this at its previous value.
     */
    private int autoResizeMode = OFF;

    /**
     * The fields below are scratch state for a single drag event and are overwritten on every call
     * to resizeCellDragged.
     */
    private JCTable table;
    private int column;
    private int numColumns;
    private int oldWidth;
    private int newWidth;
    private int minWidth;
    private int delta;
    private int count;
    private int share;
    private int remainder;
    private int start;
    private int[] widths;

    /**
     * Create and initialize the emulator.
     *
     * @param mode integer one of OFF, NEXT_COLUMN, SUBSEQUENT_COLUMNS,
     *             LAST_COLUMN or ALL_COLUMNS
     */
    public JTableColumnResizeEmulator(int mode) {
        setAutoResizeMode(mode);
    }

    /**
     * Get the auto resize mode of the emulator.
     *
     * @return integer one of OFF, NEXT_COLUMN, SUBSEQUENT_COLUMNS, LAST_COLUMN
     *            or ALL_COLUMNS
     */
    public int getAutoResizeMode() {
        return autoResizeMode;
    }

    /**
     * Set the auto resize mode of the emulator.
     *
     * @param mode integer one of OFF, NEXT_COLUMN, SUBSEQUENT_COLUMNS,
     *             LAST_COLUMN or ALL_COLUMNS
     */
    public void setAutoResizeMode(int mode) {
        switch(mode) {
        case OFF:
        case NEXT_COLUMN:
        case SUBSEQUENT_COLUMNS:
        case LAST_COLUMN:
        case ALL_COLUMNS:
            // Falls through to the default break; any other value is ignored.
            autoResizeMode = mode;
        default:
            break;
        }
    }

    /**
     * Implement the column resize emulation if auto resize mode is not OFF.
     *
     * @param ev The column resizing event.
     */
    public void resizeCellDragged(JCResizeCellEvent ev) {
        if(autoResizeMode == OFF) {
            return;
        }
        column = ev.getColumn();
        // A column of NOVALUE is passed over; the event is not emulated.
        if(column == JCTable.NOVALUE) {
            return;
        }
        table = (JCTable)ev.getSource();
        numColumns = table.getNumColumns();
        // Even resizing is left entirely to the table.
        if(table.isResizeEven()) {
           return;
        }
        // Except in ALL_COLUMNS mode a visible column right of the resized one is needed; if the
        // scan from the right reaches the resized column first, nothing is compensated.
        if(autoResizeMode != ALL_COLUMNS) {
            for(int i = numColumns - 1; i >= column; i--) {
                if(column == i) {
                    return;
                }
                if(!table.isColumnHidden(i)) {
                    break;
                }
            }
        }
        oldWidth = table.getColumnPixelWidth(column);
        newWidth = ev.getNewColumnWidth();
        // A positive delta means the column grew and the others must shrink.
        delta = newWidth - oldWidth;

        if(delta == 0) {
            return;
        }

        // A nonzero entry marks a column taking part in compensation; zero means the column is
        // left alone.
        widths = new int[numColumns];

        switch(autoResizeMode) {
            // Picks the first visible column right of the resized one; when growing, that column
            // must still be above its minimum width.
            case NEXT_COLUMN: {
                count = 1;
                boolean done = false;
                for(int i = 0; i < numColumns; i++) {
                    widths[i] = table.getColumnPixelWidth(i);
                    if((i > column) && !done && !table.isColumnHidden(i)
                        && ((delta <= 0) || (widths[i] > table.getMinWidth(i)))) {
                        done = true;
                    } else {
                        widths[i] = 0;
                    }
                }
                if(!done) {
                    return;
                }
                break;
            }
            // Every visible column right of the resized one, except those already at minimum when
            // growing; count is how many remain.
            case SUBSEQUENT_COLUMNS: {
                count = numColumns;
                for(int i = 0; i < numColumns; i++) {
                    widths[i] = table.getColumnPixelWidth(i);
                    if((i <= column) || table.isColumnHidden(i)
                        || ((delta > 0) && (widths[i] <= table.getMinWidth(i)))) {
                        widths[i] = 0;
                        count--;
                    }
                }
                if(count == 0) {
                    return;
                }
                break;
            }
            // Same test as NEXT_COLUMN but scanning from the right, so the rightmost eligible
            // column is chosen.
            case LAST_COLUMN: {
                count = 1;
                boolean done = false;
                for(int i = numColumns - 1; i >= 0; i--) {
                    widths[i] = table.getColumnPixelWidth(i);
                    if((i > column) && !done && !table.isColumnHidden(i)
                        && ((delta <= 0) || (widths[i] > table.getMinWidth(i)))) {
                        done = true;
                    } else {
                        widths[i] = 0;
                    }
                }
                if(!done) {
                    return;
                }
                break;
            }
            // Like SUBSEQUENT_COLUMNS, but columns left of the resized one take part as well.
            case ALL_COLUMNS: {
                count = numColumns;
                for(int i = 0; i < numColumns; i++) {
                    widths[i] = table.getColumnPixelWidth(i);
                    if((i == column) || table.isColumnHidden(i)
                        || ((delta > 0) && (widths[i] <= table.getMinWidth(i)))) {
                        widths[i] = 0;
                        count--;
                    }
                }
                if(count == 0) {
                    return;
                }
                break;
            }
        }

        // Java's % keeps the sign of delta: delta 10 over 3 columns gives share 3, remainder 1;
        // delta -10 gives share -3, remainder -1.
        share = delta / count;
        remainder = delta % count;

        for(int i = 0; i < widths.length; i++) {
            if(widths[i] != 0) {
                widths[i] -= share;
                minWidth = table.getMinWidth(i);
                // A column that would drop under its minimum is clamped and its shortfall is added
                // to remainder.
                if(widths[i] < minWidth) {
                    remainder += minWidth - widths[i];
                    widths[i] = minWidth;
                }
                if(remainder > 0) {
                    switch(autoResizeMode) {
                        case NEXT_COLUMN: {
                            // The next visible column joins with the whole remainder as its share
                            // and is handled when the outer loop reaches it; with no such column
                            // the remainder is dropped.
                            for(int j = 1; i + j < widths.length; j++) {
                                if(!table.isColumnHidden(i + j)) {
                                    widths[i + j] = table.getColumnPixelWidth(i + j);
                                    share = remainder;
                                    break;
                                }
                            }
                            remainder = 0;
                            break;
                        }
                        case LAST_COLUMN: {
                            // Walks left towards the resized column, pulls in the nearest visible
                            // column not yet taking part and rewinds i so the outer loop visits it
                            // next; stops at a column already taking part.
                            for(int j = 1; i - j > column; j++) {
                                if(widths[i - j] == 0) {
                                    if(!table.isColumnHidden(i - j)) {
                                        widths[i - j] = table.getColumnPixelWidth(i - j);
                                        share = remainder;
                                        i = i - j - 1;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            remainder = 0;
                            break;
                        }
                    }
                }
            }
        }

        if(remainder != 0) {
            // spread the remaining pixels starting at a random column
            start = (int)((Math.random() * numColumns) % numColumns);
            int before;
            // one pixel per column and pass, until none is left or no column can give any more
            do {
                before = remainder;
                for(int i = start, j = start % widths.length;
                        (i < widths.length + start) && (remainder != 0); i++, j = i % widths.length) {
                    if(widths[j] != 0) {
                        if(remainder > 0) {
                            if(widths[j] > table.getMinWidth(j)) {
                                widths[j]--;
                                remainder--;
                            }
                        } else if(remainder < 0) {
                            widths[j]++;
                            remainder++;
                        }
                    }
                }
            } while(remainder != 0 && remainder != before);
        }

        // The resized column keeps the width the drag gives it; only compensating columns are
        // written here.
        for(int i = 0; i < widths.length; i++) {
            if(widths[i] != 0) {
                table.setPixelWidth(i, widths[i]);
            }
        }

    }


}
