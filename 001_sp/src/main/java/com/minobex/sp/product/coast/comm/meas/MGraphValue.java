/*
 * Gives the graph layer a view of one measurement: its name, tab, position, subtab and interval
 * settings. Each instance adds itself to a shared static list when constructed and stays there
 * until dispose is called. changeOccurred only marks an instance as changed. PropagateChanges
 * later walks the shared list and pushes getCurrentValue to the one GraphUpdateListener of each
 * changed instance. Subclasses supply the saved and current value arrays.
 */
package com.minobex.sp.product.coast.comm.meas;

import java.util.ArrayList;

/**
 * Base class used by UI layer to access info for graphs
 */
public abstract class MGraphValue implements MChangeListener 
{
	// Listener -----------------------------------------------------------
	public interface GraphUpdateListener
	{
		/**
		 * Receives the array returned by getCurrentValue of the instance that changed.
		 */
		void update(double [] newValues);
	}

	// NON STATIC Members
	protected final MIntervalInfo intervalInfo;
	protected final Measurement intervalTime;	// Access intervalTime value
	
	protected final boolean perInterval;
	public final boolean intervalPreProcessed;
	/**
	 * Set to true by changeOccurred and read by PropagateChanges; nothing in this class sets it
	 * back to false.
	 */
	protected boolean changed = false;
	private final String name;   /* Name of Measurement */
	private final String  tab;    /* Tab that contains the Measurement */
    private final int    pos;    /* Measurement's position */
	/**
	 * Not final: a value of -2 means not yet bound, and changeOccurred replaces it with the index
	 * of the subtotal tab whose name equals subtabName.
	 */
	protected int subtabIndex;
	protected final String subtabName;
	/**
	 * Only one listener is held, so registering another one replaces the previous one.
	 */
	private GraphUpdateListener graphListener;
	
	protected MGraphValue(final int pos, final int subtabIndex, final String subtabName, final String name, final String tab, 
			final boolean intervalPreProcessed, final MIntervalInfo intervalInfo, final Measurement intervalTime, final boolean perInterval)
	{
		if (null == intervalInfo)
		{
			throw new NullPointerException("intervalInfo is null");
		}
		if (null == intervalTime)
		{
			throw new NullPointerException("ElapsedTime is null");
		}
		this.pos = pos;
		this.subtabIndex = subtabIndex;
		this.subtabName = subtabName;
		this.name = name;
		this.tab = tab;
		this.intervalInfo = intervalInfo;
		this.intervalTime = intervalTime;
		this.perInterval = perInterval;
		this.intervalPreProcessed	= intervalPreProcessed;
		
		// From here on, PropagateChanges visits this instance until dispose removes it from the
		// shared list.
		LISTENERS.add(this);
	}
	
	public final MeasurementId getId() 
	{
		// Builds a new MeasurementId on every call, with the position stored as id.
		final MeasurementId mid = new MeasurementId();
		mid.name = name;
		mid.perInterval = perInterval;
		mid.tab = tab;
		mid.id = pos;
		
		return mid;
	}

	public final String getName()
	{
		return name;
	}

	public final String getTab()
	{
		return tab;
	}
	
    public final int getPosition()
    {
        return pos;
    }
    
    public final int getSubtabIndex()
    {
        return subtabIndex;
    }
    
    public final boolean isPerInterval()
    {
    	return perInterval;
    }
    
    public abstract double[] getSavedValues();
    
    public abstract double[] getCurrentValue();

    public final long getCurrentIntervalPeriodSec()
    {
    	return intervalInfo.getCurrentIntervalPeriodSec();
    }
    
    public final boolean isChanged()
    {
    	return changed;
    }

    public final void registerForUpdates(final GraphUpdateListener listener)
    {
    	graphListener = listener;
    }
    
    public final void deRegisterForUpdates(final GraphUpdateListener listener)
    {
    	// Clears only when the same listener object is passed, so deregistering an old listener
    	// does not drop a newer one.
    	if (listener == graphListener)
    	{
    		graphListener = null;
    	}
    }
    
	static final void PropagateChanges()
	{
		for (MGraphValue value : LISTENERS)
		{
			 // Both checks are needed because the -2 binding path in changeOccurred sets changed
			 // even when no listener is registered.
			 if (value.changed && null != value.graphListener)
			 {
				 value.graphListener.update(value.getCurrentValue());
			 }
		}
	}
	
	 // STATIC Members
	private final static ArrayList<MGraphValue> LISTENERS = new ArrayList<MGraphValue>();
	
    // Listener  -----------------------------------------------------------
	@Override
	public final void changeOccurred(final int index) 
	{
		// A direct index match only counts while a listener is registered.
		if (index==subtabIndex && null != graphListener)    	
		{
			changed = true;
		}
		else if (subtabIndex==-2 && index >= 0 && subtabName.equals(intervalInfo.getSubtotalTab(index))){
	   		// Example: with subtabIndex -2 and getSubtotalTab(3) equal to subtabName, index 3 is
	   		// adopted and later changes at 3 take the first branch. An out-of-range index gives
	   		// null from getSubtotalTab, which never matches.
	   		subtabIndex = index;
	   		changed = true;
   		}
	}
	
	public void dispose()
	{
		LISTENERS.remove(this);
	}

}
