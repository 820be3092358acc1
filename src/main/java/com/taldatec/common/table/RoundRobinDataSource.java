package com.taldatec.common.table;

import com.klg.jclass.table.EditableTableDataModel;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Table data model that keeps its rows in a ring buffer of a fixed number
 * of samples and consolidates incoming raw samples into rows. To become
 * a client of the data source use the method addTableDataListener().
 */
public class RoundRobinDataSource 
   implements  EditableTableDataModel, 
                     JCTableDataListener,
                     RoundRobinListener,
                     Serializable,
                     ConsolidationFunction 
{
	public static final long serialVersionUID = 2776133236688388574L;

   protected int     position = 0;
   protected int     samples = 288;
   protected JCVectorDataSource data = 
      new JCVectorDataSource();

   /**
    * Listeners.
    */
   private transient Vector tableDataListeners;    // listeners for change events
   private transient Vector roundRobinListeners;   // listeners for round-robin events
   /**
    * Number of raw samples consolidated into one row.
    */
   private int sampleRate = 300;
   /**
    * Consolidation function for samples.
    */
   private int consolidationFunction;
   private String name;
   /**
    * Contains all acquired samples since last consolidation.
    */
   private Vector lastSamples = new Vector(1);
   private transient boolean changed = true;
   /**
    * Indicates whether data has been changed or not. Used for updates
    * in editable tables.
    */
   private transient boolean dataChanged = false;
   private transient Long id;
   
   public RoundRobinDataSource() 
   {
      super();
      activate();
   }
   
   public RoundRobinDataSource(int samples)
   {
      this();
      this.samples = samples;
   }
   
   public RoundRobinDataSource(int cf, int samples, int rate)
   {
      this();
      this.consolidationFunction = cf;
      this.samples = samples;
      this.sampleRate = rate;
   }
   
   public synchronized void setNumSamples(int samples) 
   {
       this.samples = samples;
       // Cuts by absolute index, so the rows kept are those stored lowest, not necessarily the
       // newest. A position past them starts over at 0, where the oldest kept row is stored.
       if (data.getNumRows() > samples) {
           data.setNumRows(samples);
           if (position >= samples) {
               position = 0;
           }
       }
   }
   
   public int getPosition() 
   {
      return position;
   }
   
   public Vector getColumnLabels()
   {
      return data.getColumnLabels();
   }
   
   public void activate()
   {
      // Forwards the inner source's changes through dataChanged.
      data.addTableDataListener(this);
      // Creates a new buffer only when there is none, so buffered samples survive reactivation.
      if (lastSamples == null) {
         resetSamples();
      }
   }
   
   public void deactivate()
   {
      data.removeTableDataListener(this);
   }
   
   public int getNumSamples() 
   {
      return samples;
   }
   
   /**
    * Translates logical position into absolute position.
    */
   private int getTranslatedRow(int row)
   {
      // Logical row 0 is the oldest row, stored at absolute index position. Only one wrap is
      // applied, so row must be below the row count. Example: 288 rows and position 5 maps logical
      // 0 to 5 and logical 283 to 0.
      int t = position + row;
      int size = Math.min(samples, getNumRows());
      if (t >= size) {
         t -= size;
      }
      return t;
   }

   /**
    * Translates absolute position into logical position.
    * @param row
    */
   private int getBackTranslatedRow(int row)
   {
      // Inverse of getTranslatedRow. Example: 288 rows and position 5 maps absolute 2 back to
      // logical 285.
      int r = row - position;
      if (r < 0) {
         r = getNumRows() + r;
      }
      return r;
   }
   
   public List getCells() 
   {
      // Each row holds its label followed by its cell values, oldest row first.
      Vector v = new Vector(getNumRows()+1);
      for (int i=0; i<data.getNumRows(); i++) {
         int row = getTranslatedRow(i);
         Vector vr = new Vector(getNumColumns()+1);
         vr.add(data.getTableRowLabel(row));
         for (int j=0; j<getNumColumns(); j++) {
            vr.add(data.getTableDataItem(row, j));
         }
         v.add(vr);
      }
      return v;
   }
   
   public Object getTableDataItem(int row, int column) 
   {
      return data.getTableDataItem(getTranslatedRow(row), column);
   }
   
   public void setCell(int row, int col, Object o) 
   {
      data.setCell(getTranslatedRow(row), col, o);
   }
   
   public Object getTableColumnLabel(int col) 
   {
      return data.getTableColumnLabel(col);
   }
   
   public Object getTableRowLabel(int row) 
   {
      return data.getTableRowLabel(getTranslatedRow(row));
   }
   
   public void setRowLabel(int row, Object label)
   {
     data.setRowLabel(getTranslatedRow(row), label);
   }
   
   /* (non-Javadoc)
    * Decrements position and return absolute current position.
    */
   private int decPosition() 
   {
      int cp = position;
      if (cp == 0) {
         position = getNumRows()-1;
      }
      else {
         position--;
      }
      return cp;
   }
   
   private int incPosition()
   {
      int cp = position;
      // Wraps at the configured sample count, not at the current row count.
      if (position+1 == samples) {
         position = 0;
      }
      else {
          position++;
      }
      return cp;
   }
   /**
    * Deletes a group of columns. This method will shift the remaining columns 
    * over to fill the vacated group of columns.
    *
    * @param col  The index of the first column to delete.
    * @param num  The number of columns to delete.
    * @return boolean
    */
    public boolean deleteColumns(int col, int num) 
    {
        return data.deleteColumns(col, num);
    }
    /**
     * Adds a column at specified location with specified label
     */
	public boolean addColumn(int col, Object label) 
	{
	    Vector v = new Vector(data.getNumRows()+1);
	    for (int i=0; i<data.getNumRows(); i++) {
	        // The new column is filled with 0.0 for every existing row.
	        v.add(new Double(0));
	    }
	    return data.addColumn(col, label, v);
	}

    /**
     * Moves a range of columns to a new location.
     *
     * @param src  The index of the first column to move.
     * @param num  The number of columns to move.
     * @param dest The new destination index of the first column.
     * @return boolean
     */
    public boolean moveColumn(int src, int num, int dest) 
    {
        return data.moveColumns(src, num, dest);
    }
	/**
	 * Adds row with specified value. If space then row is added otherwise
	 * overrun is performed.
	 * @param row
	 * @param label
	 * @param v
	 */
	public boolean addRow(int row, Object label, Vector v) 
	{
	    dataChanged = true;
	    // While rows are fewer than samples the table grows. Once full, the row at position, which
	    // is the oldest, is overwritten and position moves on.
	    if (getNumRows() < samples) {
	  	    // Integer.MAX_VALUE means "append as newest". Any other row is a logical index.
	  	    if (row == Integer.MAX_VALUE) {
	  		    if (position == 0) {
	  	            return data.addRow(Integer.MAX_VALUE, label, v);
	  		    }
	  		    else {
	  		        // Inserting at the old position puts the new row just before the oldest.
	  		        // incPosition then points at the shifted oldest row, so the new row becomes
	  		        // the last logical row.
	  		        return data.addRow(incPosition(), label, v);
	  		    }
	  		}
	  		else {
	  		    return data.addRow(getTranslatedRow(row), label, v);
	  		}
	    }
	    else {
	        if (row == Integer.MAX_VALUE) {
	            row = incPosition();
	        }
	        else {
	            row = getTranslatedRow(row);
	        }
  	        data.setRowLabel(row, label);
	        for (int i=0; i<v.size(); i++) {
	            data.setCell(row, i, v.elementAt(i));
	        }
	        // Overwriting moves every logical row by one, so a whole-table change is reported
	        // instead of single cells.
	        fireDataChanged(new JCTableDataEvent(this,
	    	                                		 0,
	    	                                		 0, 0, 0,
	    	                                		 14));
	    	return true;
	    }
	}
	
	public boolean deleteRows(int row, int n) 
	{
		// Stops forwarding the inner source's events while position is being changed. One
		// whole-table event is sent afterwards instead.
		data.removeTableDataListener(this);
		int r = getTranslatedRow(row);
		int sz = getNumRows();
		// Deleted rows at or before the oldest row move position back by at most position minus r.
		if (position >= r) {
			position -= Math.min(position-r, n);
			if (position < 0) {
				position = sz-n + position;
			}
		}
		boolean ok;
		if (r+n <= sz) {
			ok = data.deleteRows(r, n);
		}
		else {
			// The range runs past the end of storage, so it is deleted in two parts. Example: 10
			// rows, r 8, n 4 deletes 8 and 9, then 0 and 1, which lie before the oldest row.
			position -= r+n-sz;
			ok = data.deleteRows(r, sz-r) && data.deleteRows(0, r+n-sz);
		}
		data.addTableDataListener(this);
		if (ok) {
	 		fireDataChanged(new JCTableDataEvent(this, 
	       												 0, 
	       												 0, 0, 0, 		// dummy values. no need since data changed is complete 
	       												 14));
		}
		return ok;
	}
	
   /**
    * Returns the number of rows in the table.
    * 
    * @see com.klg.jclass.table.TableDataModel#getNumRows()
    */
   public int getNumRows()
   {
      return data.getNumRows();
   }
   /**
    * Returns the number of columns in the table.
    * 
    * @see com.klg.jclass.table.TableDataModel#getNumColumns()
    */
   public int getNumColumns()
   {
      return data.getNumColumns();
   }
	/**
	 * Changes the cell specified by row/col with specified value o
	 */
	public boolean setTableDataItem(Object o, int row, int col) 
	{
	    data.setCell(getTranslatedRow(row), col, o);
	    return true;
	}
	
	public void setNumRows(int rows) 
	{
	    // Keeps position inside the new row count.
	    if (position > rows) position = rows;
	    data.setNumRows(rows);
	}
	
	public void setNumColumns(int cols) 
	{
	    data.setNumColumns(cols);
	}
	
	public void setColumnLabel(int col, Object label) 
	{
	    data.setColumnLabel(col, label);
	}
	
    /**
     * Remove a listener for table data model events.
     *
     * @param l The listener to remove.
     */
    public synchronized void removeTableDataListener(JCTableDataListener l) 
    {
        if (tableDataListeners != null && tableDataListeners.contains(l)) {
            // Copy-on-write, so a fire loop already running keeps its own vector.
            Vector v = (Vector) tableDataListeners.clone();
            v.removeElement(l);
            tableDataListeners = v;
        }
    }

    /**
     * Add a listener for table data model events.
     *
     * @param l The listener to add.
     */
    public synchronized void addTableDataListener(JCTableDataListener l) 
    {
		Vector v = tableDataListeners == null ?
			new Vector(2) : (Vector) tableDataListeners.clone();
	    if (!v.contains(l)) {
			v.addElement(l);
			tableDataListeners = v;
		}
    }
    
    //--------------------------------------------------------------------------
    public void fireAddDataPoint(RoundRobinEvent e)
    {
        if (roundRobinListeners != null) {
            // Listener vectors are replaced, never changed in place. Firing therefore iterates a
            // snapshot, and adding or removing during delivery affects only later events.
            Vector listeners = roundRobinListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((RoundRobinListener)listeners.get(i)).addDataPoint(e);
            }
        }
    }

    public void fireRemoveDataPoint(RoundRobinEvent e)
    {
        if (roundRobinListeners != null) {
            Vector listeners = roundRobinListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((RoundRobinListener)listeners.get(i)).removeDataPoint(e);
            }
        }
    }

    public void fireResetSamples(RoundRobinEvent e)
    {
        if (roundRobinListeners != null) {
            Vector listeners = roundRobinListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((RoundRobinListener)listeners.get(i)).resetSamples(e);
            }
        }
    }

    /**
     * Forward data changed event to all listeners.
     * @param e
     */
    protected void fireDataChanged(JCTableDataEvent e)
    {
        if (tableDataListeners != null) {
            Vector listeners = tableDataListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((JCTableDataListener)listeners.elementAt(i)).dataChanged(e);
            }
        }
    }
    
    public void dataChanged(JCTableDataEvent e)
    {
    	// Events from the inner source carry absolute rows. They are passed on with the logical
    	// row and the inner source as source.
    	JCTableDataEvent event = new JCTableDataEvent(e.getSource(),
    													getBackTranslatedRow(e.getRow()),
												    	e.getColumn(),
												    	e.getNumAffected(),
												    	e.getDestination(), 
												    	e.getCommand());
    	fireDataChanged(event);
    }
    /**
     * Checks whether RoundRobinEvent contains only valid numbers or not.
     */
    private boolean checkNewData(RoundRobinEvent e)
    {
        boolean ok = true;
        // A row with no values counts as valid.
        Enumeration en = e.getRow().elements();
        while (en.hasMoreElements()) {
            Object value = en.nextElement();
            if ((value == null) || !(value instanceof Number)) {
                ok = false;
                break;
            }
        }
        return ok;
    }
    
    //--------------------------------------------------------------------------
    /**
     * This method will acquire samples, consolidate and fire a data change event 
     * when the sample rate has been reached.
     * @param e Roundrobin event to add.
     */
    public synchronized void addDataPoint(RoundRobinEvent e) 
    { 
    	try {
        	// Stays false unless a consolidated row is actually stored by this call.
        	changed = false;
	        // A sample rate of zero or less turns off both acquisition and consolidation.
	        if (sampleRate <= 0) return;
	        // An event with a null or non-numeric value is dropped entirely. Its raw sample is not
	        // forwarded either.
	        if (checkNewData(e)) {
	            addSample(e);
	            // consolidate
	            if (lastSamples.size() >= sampleRate) {
	            	// The row width is taken from the first buffered sample; values past it are left out.
	            	double[] v = new double[((RoundRobinEvent)lastSamples.firstElement()).getRow().size()];
	            	// For a code other than the ConsolidationFunction ones the row keeps the first
	            	// sample's values. Example: samples 2, 4 and 9 give average 5, minimum 2,
	            	// maximum 9, last 9 and total 15.
	            	if (consolidationFunction == LAST) {
	            		Vector r = ((RoundRobinEvent)lastSamples.lastElement()).getRow();
	            		for (int j=0; j<r.size() && j<v.length; j++) {
	            			v[j] = ((Number)r.elementAt(j)).doubleValue();
	            		}
	            	}
	            	else {
		            	for (int i=0; i<lastSamples.size(); i++) {
		            		Vector r = ((RoundRobinEvent)lastSamples.elementAt(i)).getRow();
		            		for (int j=0; j<r.size() && j<v.length; j++) {
		            			if (i == 0) {
		            				// set default value
		            				v[j] = ((Number)r.elementAt(j)).doubleValue();
		            			}
		            			else {
		            				switch(consolidationFunction) {
		            				case AVERAGE:
		            				case TOTAL:
		            					v[j] += ((Number)r.elementAt(j)).doubleValue();
		            					break;
		            				case MINIMUM:
		            					if (((Number)r.elementAt(j)).doubleValue() < v[j]) {
		            						v[j] = ((Number)r.elementAt(j)).doubleValue();
		            					}
		            					break;	
		            				case MAXIMUM:
		            					if (((Number)r.elementAt(j)).doubleValue() > v[j]) {
		            						v[j] = ((Number)r.elementAt(j)).doubleValue();
		            					}
		            					break;
		            				}
		            				
		            			}
		            		}
		            	}
		            	// post processing
		            	if (consolidationFunction == AVERAGE) {
		            		for (int i=0; i<v.length; i++) {
		            			v[i] /= lastSamples.size();
		            		}
		            	}
	            	}
	            	Vector newRow = new Vector(v.length);
	            	for (int i=0; i<v.length; i++) {
	            		newRow.add(new Double(v[i]));
	            	}
	            	// The consolidated row takes the label of the last sample in the group.
	            	if (addRow(Integer.MAX_VALUE, ((RoundRobinEvent)lastSamples.lastElement()).getLabel(),newRow)) {
	            	    changed = true;
    		            // sample data added to round robin database
    		            fireAddDataPoint(new RoundRobinEvent(this,
    		            				                     ((RoundRobinEvent)lastSamples.lastElement()).getLabel(), 
    		            				                     newRow,
    		            				                     false));
	            	}
	            	// The buffer is cleared even if the row was not stored, so those samples are
	            	// never consolidated again.
	            	resetSamples();
	            }
	        }
    	}
    	catch (Exception ex) {
    		// Exceptions stop here, so callers delivering samples never see them. The buffer is
    		// then left as it was.
    		ex.printStackTrace();
    	}
    }
    
    public void addSample(RoundRobinEvent e) 
    {
    	// The raw sample is buffered and announced with isSample true before any consolidation.
    	lastSamples.addElement(e);
        fireAddDataPoint(new RoundRobinEvent(this,
                                             e.getLabel(), 
                                             e.getRow(),
                                             true));
    }
    
    public void removeDataPoint(RoundRobinEvent e)
    {
    }
    
    /**
     * Remove a listener for round robin events.
     *
     * @param l The listener to remove.
     */
    public synchronized void removeRoundRobinListener(RoundRobinListener l) 
    {
        if (roundRobinListeners != null && roundRobinListeners.contains(l)) {
            Vector v = (Vector) roundRobinListeners.clone();
            v.removeElement(l);
            roundRobinListeners = v;
        }
    }

    /**
     * Add a listener for round robin events.
     *
     * @param l The listener to add.
     */
    public synchronized void addRoundRobinListener(RoundRobinListener l) 
    {
		Vector v = roundRobinListeners == null ?
			new Vector(2) : (Vector) roundRobinListeners.clone();
	    if (!v.contains(l)) {
			v.addElement(l);
			roundRobinListeners = v;
		}
    }

    /**
     * @param newSampleRate The sampleRate to set.
     */
    public synchronized void setSampleRate(int newSampleRate) 
    {
        this.sampleRate = newSampleRate;
        // Changing the rate discards the samples buffered so far.
        resetSamples();
        
    }
    
    /**
     * @return Returns the sampleRate.
     */
    public int getSampleRate() 
    {
        return sampleRate;
    }

    /**
     * @param newConsolidationFunction The consolidationFunction to set.
     */
    public void setConsolidationFunction(int newConsolidationFunction) 
    {
        this.consolidationFunction = newConsolidationFunction;
    }
    
    /**
     * @return Returns the consolidationFunction.
     */
    public int getConsolidationFunction() 
    {
        return consolidationFunction;
    }

    /**
     * @param newName The name to set.
     */
    public void setName(String newName) 
    {
        this.name = newName;
    }
    
    /**
     * @return Returns the name.
     */
    public String getName() 
    {
        return name;
    }
    
    @Override
    public String toString()
    {
        return name;
    }

    /**
     * @return Returns the changed.
     */
    public boolean isChanged() {
        return changed;
    }
    /**
     * @return the dataChanged
     */
    public boolean isDataChanged() {
        return dataChanged;
    }
    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }
    /**
     * @param dataChanged the dataChanged to set
     */
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }
    
    public void setData(int position,
    					int rowCount, 
    					int colCount, 
    					Vector rowLabels, 
    					Vector colLabels, 
    					Vector cells)
    {
    	// position must point at the oldest row of the given cells.
    	this.position = position;
    	data = new JCVectorDataSource(rowCount, colCount, rowLabels, colLabels, cells);
    	data.addTableDataListener(this);
    }
    
    public RoundRobinDataSource createDataClone()
    {
    	RoundRobinDataSource copy = new RoundRobinDataSource(consolidationFunction,
    														 samples,
    														 sampleRate);
    	copy.setName(getName());
    	// Vector.clone is shallow, so the copy shares element objects. Its position stays 0 and
    	// its sample buffer starts empty.
    	copy.data = new JCVectorDataSource(data.getNumRows(), 
    									   data.getNumColumns(), 
    									   (Vector)data.getRowLabels().clone(), 
    									   (Vector)data.getColumnLabels().clone(), 
    									   (Vector)data.getCells().clone());
    	copy.data.addTableDataListener(copy);
    	return copy;
    }
    
    public List getLastSamples()
    {
    	if (lastSamples == null) {
    		return Collections.EMPTY_LIST;
    	}
    	return new ArrayList(lastSamples);
    }

    public void setLastSamples(List samples)
    {
    	// The list is copied, so later changes to the argument do not reach the buffer.
    	lastSamples = new Vector(samples);
        fireResetSamples(new RoundRobinEvent(this,
                			                 null,
                			                 lastSamples, 
                			                 true));
    }
    
	public void resetSamples(RoundRobinEvent e)
	{
		resetSamples();
	}
    
	private void resetSamples()
	{
		// Sized for one full group of sampleRate samples.
		lastSamples = new Vector(sampleRate+1);
        fireResetSamples(new RoundRobinEvent(this,
                			                 null,
                			                 lastSamples, 
                			                 true));
	}
}
