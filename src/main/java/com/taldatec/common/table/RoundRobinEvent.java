package com.taldatec.common.table;

import java.io.Serializable;
import java.util.EventObject;
import java.util.Vector;

/**
 * Event carrying a labelled row of values, either a raw sample or a
 * consolidated row, from a round robin data source.
 */
public class RoundRobinEvent extends EventObject implements Serializable
{
	public static final long serialVersionUID = -1036354782948859059L;
	private Object label;
	private Vector row;
	private boolean sample; 	// true if this event just notifies about a 
								// new received raw sample
	
	public RoundRobinEvent(RoundRobinDataSource source, Object label, Vector row, boolean isSample) 
	{
	    this(source, label, row);
	    sample = isSample;
	}
	
	/**
	 * The sample flag stays false, marking a consolidated row.
	 */
	public RoundRobinEvent(RoundRobinDataSource source, Object label, Vector row) 
	{
		// EventObject rejects a null source, so an empty string takes its place. getRRDS then
		// returns null.
		super(source == null ? "" : source);
		this.label = label;
		this.row = row;
	}
	
	/**
	 * Source is an empty string, so getRRDS returns null. The sample flag stays false.
	 */
	public RoundRobinEvent(Object label, Vector row) 
	{
		super("");
		this.label = label;
		this.row = row;
	}
	
    /**
     * @return Returns the label.
     */
    public Object getLabel() {
        return label;
    }
    /**
     * @return Returns the row.
     */
    public Vector getRow() {
        return row;
    }
	/**
	 * @return Returns the sample.
	 */
	public boolean isSample() {
		return sample;
	}
    /**
     * @return Returns the RoundRobinDataSource that originated this event.
     * Returns null if source of event is not a RoundRobinDataSource.
     */
    public RoundRobinDataSource getRRDS() {
        if (super.getSource() instanceof RoundRobinDataSource) {
            return (RoundRobinDataSource)super.getSource();
        }
        return null;
    }
}
