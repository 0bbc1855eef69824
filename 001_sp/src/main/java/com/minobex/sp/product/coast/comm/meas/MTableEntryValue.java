/*
 * Base for table entries. It splits the definition's reportType into tab and subtab and holds
 * display settings: per-interval mode and bit-rate units. It also keeps a changed flag that
 * changeOccurred sets and that subclasses clear in getValue(idx) and getRawValue(idx). Change
 * notifications are forwarded to at most one listener of its own.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public abstract class MTableEntryValue implements MChangeListener {
    /**
     * Unit codes from 0 to 3; setRateFormat accepts only this range, and getRateFactor maps each
     * code to the matching factor below.
     */
    public static final int BITS_PER_SEC = 0;
    public static final int KBITS_PER_SEC = 1;
    public static final int MBITS_PER_SEC = 2;
    public static final int GBITS_PER_SEC = 3;
    public final static int KBITS_FACTOR = 1000;
    public final static int MBITS_FACTOR = 1000000;
    public final static int GBITS_FACTOR = 1000000000;

    private final ScriptMeasurement meas;
    public final String fullTabName;
    public final String tab, subtab;
    public final String suffix;
    public final boolean graphable;
    private MChangeListener listener;
    /**
     * Starts true, so a new entry counts as changed until its first read.
     */
    protected boolean changed = true;
    protected boolean perInterval = false;
    protected int rateUnits = BITS_PER_SEC;

    protected MTableEntryValue(final ScriptMeasurement d, final String text, final boolean graphable) {
        this.meas = d;
        String l = d.reportType;

        // Splits at the first "|": "Traffic|In" gives tab "Traffic" and subtab "In". A "|" at
        // position 0 is not a split, so the whole text becomes tab.
        int r = l.indexOf("|");
        if (r > 0) {
            tab = l.substring(0, r);
            subtab = l.substring(r + 1);
        } else {
            tab = l;
            subtab = null;
        }

        fullTabName = l;

        suffix = text;
        this.graphable = graphable;
    }

    public abstract boolean hasBeenUsed();

    public abstract boolean hasBeenReportedNonZero();

    public abstract String getValue(int idx);

    public abstract String getValue(int idx, int index, boolean interval);

    public abstract Value getRawValue(int idx);

    public abstract Value getRawValue(int idx, final int index);

    public abstract Measurement[] getMeasurements();

    public final String getName() {
    	// Replaces every "Bits" in the name with the unit-prefixed form and appends "  (P-I)" in
    	// per-interval mode. Example: "Rx Bits/s" with MBITS_PER_SEC and perInterval set becomes
    	// "Rx MBits/s  (P-I)".
    	String returnname = meas.name;
    	if (rateUnits == GBITS_PER_SEC) {
    		returnname = meas.name.replaceAll("Bits", "GBits");
    	} else if (rateUnits == MBITS_PER_SEC) {
    	    returnname = meas.name.replaceAll("Bits", "MBits");
    	} else if (rateUnits == KBITS_PER_SEC) {
    		returnname = meas.name.replaceAll("Bits", "KBits");
    	}
    	if (perInterval) {
    		return (returnname + "  (P-I)");
    	} else {
    		return (returnname);
    	}
    }

    public final MeasurementId getId() {
        final MeasurementId m = new MeasurementId();
        m.name = meas.name;
        m.perInterval = perInterval;
        m.tab = meas.reportType;
        m.id = meas.getId();
        return m;
    }

    public final int getPosition() {
        return meas.getId();
    }

    public final boolean isRate() {
        return meas.rateType;
    }

    public final void setPerInterval(boolean value) {
        // Ignored for non-graphable entries and for definitions whose id is -99.
        if (graphable && meas.getId() != -99) {
            perInterval = value;
        }
    }

    public final boolean isPerInterval() {
        return perInterval;
    }

    public final void setRateFormat(int value) {
        // Ignored for non-graphable entries, id -99, or values outside BITS_PER_SEC to
        // GBITS_PER_SEC.
        if (graphable && meas.getId() != -99 && value >= BITS_PER_SEC && value <= GBITS_PER_SEC) {
            rateUnits = value;
        }
    }

    public final int getRateFactor() {
        // Example: KBITS_PER_SEC gives 1000, and bits per second gives 1, which leaves values
        // unchanged.
        if (rateUnits == GBITS_PER_SEC) {
        	return GBITS_FACTOR;
        } else if (rateUnits == MBITS_PER_SEC) {
        	return MBITS_FACTOR;
        } else if (rateUnits == KBITS_PER_SEC) {
            return KBITS_FACTOR;
        } else {
            return 1;
        }
    }

    public final boolean isChanged() {
        return changed;
    }

    public final void registerForChanges(MChangeListener listener) {
        // A single slot: a new listener replaces the previous one.
        this.listener = listener;
    }

    public final void deRegisterForChanges(MChangeListener listener) {
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    @Override
    public final void changeOccurred(int objectInstance) {
        if (null != listener) {
            listener.changeOccurred(objectInstance);
        }
        changed = true;
    }

    public abstract void dispose();
}
