package com.minobex.sp.product.coast.comm.xml.stat;

/**
 * Immutable pair of catch-all usage values. equals is overridden without hashCode, so equal
 * instances can still hash apart in hash-based collections.
 */
public final class UsageStatusInfo
{
    /**
     * The "catch-all" usage (in days)
     */
    public final int catchAllDays;
    /**
     * The "catch-all" usage (in minutes)
     */
    public final int catchAllMinutes;

    /**
     * Explicit Constructor:
     * @param days The catch-all days
     * @param minutes The catch-all minutes
     */
    public UsageStatusInfo(int days, int minutes)
    {
        this.catchAllDays     = days;
        this.catchAllMinutes  = minutes;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        // instanceof is already false for null, so the null test adds nothing.
        if (obj != null && obj instanceof UsageStatusInfo)
        {
            UsageStatusInfo rhs = (UsageStatusInfo)obj;

            return rhs.catchAllDays == this.catchAllDays &&
                   rhs.catchAllMinutes == this.catchAllMinutes;
        }
        return retVal;
    }
}
