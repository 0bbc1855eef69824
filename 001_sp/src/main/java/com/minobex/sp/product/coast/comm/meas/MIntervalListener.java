package com.minobex.sp.product.coast.comm.meas;

/**
 * Interface to listen for interval events being received by MGroup
 */
public interface MIntervalListener 
{
    /**
     * Action codes passed to measurementAction.
     */
    public static final int INTERVAL_ADDED = 0;
    public static final int MEASUREMENTS_RECEIVED = 1;
    public static final int INTERVALS_HALVED = 2;
    public static final int ADDING_INTERVAL = 3;
    
	/**
     * An action has just been performed by the group
     * @param action an action performed by the MGroup
     */
	public void measurementAction(final int action);

    /**
     * An interval has just been added to current arrays associated with the group
     * @param intervalIndex the index of the latest interval
     */
	public void intervalAdded(final int intervalIndex);

	/**
     * The interval periods for all arrays associated with the group
     * have just been doubled and halved arrays and list of intervals supplied
     */
	public void intervalsHalved();

}
