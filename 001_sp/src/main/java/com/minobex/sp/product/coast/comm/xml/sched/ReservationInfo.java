package com.minobex.sp.product.coast.comm.xml.sched;

import java.util.Vector;

/**
 * One device reservation: a start time in milliseconds and a duration in whole hours.
 */
public final class ReservationInfo
{
    static public final int MSEC_PER_HOUR = 3600000;

    private String deviceName;
    private long startTime;
    private String userId;
    private int duration;
    private boolean dedicated;

	public ReservationInfo()
	{
	    this.deviceName = "";
	    this.startTime = 0;
	    this.userId = "";
	    this.duration = 0;
	    this.dedicated = true;
	}

	public ReservationInfo(String vDeviceName, long vStartTime, String vUserId, int vDuration, boolean vDedicated)
	{
	    if (null == vDeviceName) {
		throw new NullPointerException("secret word is null");
	    }
	    if (null == vUserId) {
		throw new NullPointerException("user id is null");
	    }

	    this.deviceName = vDeviceName;
	    this.startTime = vStartTime;
	    this.userId = vUserId;
	    this.duration = vDuration;
	    this.dedicated = vDedicated;
	}

	public final String getDeviceName()
	{
	    return this.deviceName;
	}

	public final long getStartTime()
	{
	    return this.startTime;
	}

	public final String getUserId()
	{
	    return this.userId;
	}
	public final int getDuration()
	{
	    return this.duration;
	}
	public final boolean getDedicated()
	{
	    return this.dedicated;
	}

	public final long getEndTime()
	{
	    // Duration is widened to long before scaling so large hour counts do not overflow int;
	    // e.g. start 1000, duration 2 gives 1000 + 7200000.
	    return this.startTime + ((long) this.duration * MSEC_PER_HOUR);
	}

	public final String getUserIdCropped(int numGroups) {
	    // Keeps the first numGroups*4 characters; e.g. 2 groups of a 10 character id keeps 8. Six
	    // or more groups, or a short id, return the id unchanged.
	    if( numGroups < 6 && this.userId.length() > numGroups*4 ) {
		StringBuffer buf = new StringBuffer(this.userId);
		buf.setLength(numGroups*4);
		return buf.toString();
	    }
	    else
		return this.userId;
	}

	public final void setDeviceName(String value)
	{
	    if (null == value) {
		throw new NullPointerException("type is null");
	    }
	    this.deviceName = value;
	}

	public final void setStartTime(long value)
	{
	    this.startTime = value;
	}

	public final void setUserId(String value)
	{
	    if (null == value) {
		throw new NullPointerException("user is null");
	    }
	    this.userId = value;
	}

	public final void setDuration(int value)
	{
	    this.duration = value;
	}

	public final void setDedicated(boolean value)
	{
	    this.dedicated = value;
	}

	public final void copyFrom(ReservationInfo srcInfo)
	{
	    this.deviceName = srcInfo.getDeviceName();
	    this.startTime = srcInfo.getStartTime();
	    this.userId = srcInfo.getUserId();
	    this.duration = srcInfo.getDuration();
	    this.dedicated = srcInfo.getDedicated();
	}

	/**
	 * Add this reservation to the schedule. If an identical reservation
	 * is currently in the schedule, remove it or replace it.
	 */
	public final ReservationInfo updateSchedule(Vector reservations)
	{
	    // The list is expected to be ordered by start time; the new entry goes before the first
	    // later start, or at the end.
	    boolean matchFound = false;
	    int insertPosition = -1;
	    ReservationInfo curInfo = null;
	    for (int i=0; i < reservations.size() && ! matchFound; i++)
	    {
		curInfo = (ReservationInfo) reservations.elementAt(i);
		if( -1 == insertPosition && this.getStartTime() < curInfo.getStartTime() ) 
		{
		    insertPosition = i;
		}
		if (this.reservationEqual(curInfo))
		{
		    matchFound = true;
		    // A match is replaced in place, or just removed when the new duration is zero or less;
		    // the returned entry is then the removed one.
		    reservations.removeElementAt(i);
		    if (this.getDuration() > 0)
		    {
			reservations.insertElementAt(this, i);
		    }
		}
	    }
	    if  (! matchFound)
	    {
		if (-1 == insertPosition)
		    reservations.addElement(this);
		else
		    reservations.insertElementAt(this, insertPosition);

		// On insert the returned entry is this object itself, not a copy.
		curInfo = this;
	    }

	    return curInfo;
	}

	/**
	 * Two elements are equal if they have the same device name,
	 * user id, and starting time. For our purposes, if these are
	 * the same, then everything else should be as well.
	 */
	public final boolean reservationEqual(ReservationInfo testRes)
	{
	    boolean equal = false;

	    if (this.getDeviceName().equals(testRes.getDeviceName()) &&
		this.getUserId().equals(testRes.getUserId()) &&
		this.getStartTime() == testRes.getStartTime())
	    {
		equal = true;
	    }
	    return (equal);
	}

	/**
	 * Check if this reservation overlaps with a test Reservation.
	 * This should only be called if device name is the same, but to
	 * be safe, check again here. 
	 */
	public final boolean reservationOverlap(ReservationInfo testRes) {
	    boolean overlap = false;

	    if( this.getDeviceName().equals(testRes.getDeviceName()) )
	    {
		long tStart = testRes.getStartTime();
		long tEnd = testRes.getEndTime();
		long cStart = this.getStartTime();
		long cEnd = this.getEndTime();

		// Intervals are half open, start inclusive and end exclusive, so back-to-back reservations
		// do not overlap.
		if( (tStart >= cStart && tStart < cEnd) ||
		    (tEnd > cStart && tEnd <= cEnd) ||
		    (cStart >= tStart && cStart < tEnd) ||
		    (cEnd > tStart && cEnd <= tEnd) )
		{
		    overlap = true;
		}
	    }

	    return(overlap);
	}

	/**
	 * Check if this reservation starts within a test Reservation.
	 * This should only be called if device name is the same, but to
	 * be safe, check again here. 
	 */
	public final boolean reservationStartTimeOverlap(ReservationInfo testRes) {
	    boolean overlap = false;

	    if( this.getDeviceName().equals(testRes.getDeviceName()) )
	    {
		long tStart = testRes.getStartTime();
		// Only this reservation's start is tested against the other's span.
		long tEnd = tStart + ((long) testRes.getDuration() * MSEC_PER_HOUR);
		long cStart = this.getStartTime();

		if( cStart >= tStart && cStart < tEnd )
		{
		    overlap = true;
		}
	    }

	    return(overlap);
        }
}
