/*
 * Records a move of a block of rows by one position as an undoable edit on an editable vector data
 * source. The constructor applies the move at once. Undo calls moveRows in the opposite direction,
 * and redo reapplies it. Each step reselects the block and calls renumberRows with the first
 * affected row, and any failed moveRows throws CannotUndoException.
 */
package com.taldatec.common.table;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class RowMove extends AbstractUndoableEdit
{
    private JCTable table;
    private JCEditableVectorDataSource model;
    private int row;
    private int count;
    private int direction;

    public RowMove(JCTable table, JCEditableVectorDataSource model, int row, int num, int dir) {
        this.table = table;
        this.model = model;
        this.row = row;
        this.count = num;
        this.direction = dir;
        // The move runs during construction, so if it fails the constructor throws and no edit
        // object exists.
        applyMove();
    }

    public void undo() {
        // The base class checks the undo state first, rejecting an invalid undo before the model
        // changes.
        super.undo();
        if(direction > 0) {
            if(!model.moveRows(row + 1, count, row)) {
                throw new CannotUndoException();
            } else {
                table.setSelection(row, 0, row + count - 1, model.getNumColumns());
                renumberRows(row);
            }
        } else {
            if(!model.moveRows(row - 1, count, row + count)) {
                throw new CannotUndoException();
            } else {
                table.setSelection(row, 0, row + count - 1, model.getNumColumns());
                renumberRows(row - 1);
            }
        }
    }

	/**
	 * Allows to renumber the rows e.g. if you use a column as row index column of the table.
	 */
	protected void renumberRows(int start_row)
	{
	}

    private void applyMove() {
        if(direction > 0) {
            if(!model.moveRows(row, count, row + 1 + count)) {
                throw new CannotUndoException();
            } else {
                // With row 3 and count 2, the selection covers rows 4 to 5.
                table.setSelection(row + 1, 0, row + count, model.getNumColumns());
                renumberRows(row);
            }
        } else {
            if(!model.moveRows(row, count, row - 1)) {
                throw new CannotUndoException();
            } else {
                // With row 3 and count 2, the selection covers rows 2 to 3.
                table.setSelection(row - 1, 0, row + count - 2, model.getNumColumns());
                renumberRows(row - 1);
            }
        }
    }

    public void redo() {
        super.redo();
        applyMove();
    }
}
