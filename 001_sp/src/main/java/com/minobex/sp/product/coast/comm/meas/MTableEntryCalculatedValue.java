/*
 * Table entry whose value comes from a group of measurements. Every read goes through summarize of
 * the first measurement, so that class decides how the group is combined: MRateSum adds rates,
 * MString takes the first non-null value. When interval is 0, the constructor can register this
 * entry as change listener on each member, and dispose deregisters it.
 */
package com.minobex.sp.product.coast.comm.meas;

public final class MTableEntryCalculatedValue extends MTableEntryValue {
    /**
     * Stored as given and returned directly by getMeasurements. It must have at least one element,
     * since the constructor reads measurements[0].
     */
    private final Measurement measurements[];
    private final int interval;

    /**
     * Default form, which registers for changes when interval is 0.
     */
    protected MTableEntryCalculatedValue(final int id, final String causeId, final String parent, final Measurement[] measurements, final int interval, final String text, final boolean graphable) {
        this(id, causeId, parent, measurements, interval, text, graphable, true);
    }

    protected MTableEntryCalculatedValue(final int id, final String causeId, final String parent, final Measurement[] measurements, final int interval, final String text, final boolean graphable, boolean regForChanges) {
        super(measurements[0].getDef(), text, graphable);
        this.measurements = measurements;
        this.interval = interval;
        // Registration happens only for interval 0 and only when regForChanges is true.
        if (this.interval == 0 && regForChanges) {
            for (int x = 0; x < this.measurements.length; x++) {
                this.measurements[x].registerForChanges(this);
            }
        }
    }

    @Override
    public final boolean hasBeenUsed() {
        for (Measurement measurement : measurements) {
            if (measurement.hasBeenUsed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean hasBeenReportedNonZero() {
        for (Measurement measurement : measurements) {
            if (measurement.hasReportedNonZero()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getValue(int idx) {
        changed = false;
        String s;

        final Value v = measurements[0].summarize(measurements, idx, interval, perInterval);
        if (v != null && rateUnits != BITS_PER_SEC && measurements[0].getDef().rateType) {
            // Do the division only for non-null rate values
            double dval = v.getDouble() / getRateFactor();
            s = measurements[0].format(new Value.D(dval));
        }
        else {
            s = measurements[0].format(v);
        }

        return s;
    }

    @Override
    public final String getValue(int interval, int idx, boolean perI) {
        String s;

        final Value v = measurements[0].summarize(measurements, idx, interval, perI);
        s = measurements[0].format(v);

        return s;
    }

    @Override
    public final Value getRawValue(int idx) {
        changed = false;
        return measurements[0].summarize(measurements, idx, interval, perInterval);
    }

    /**
     * Treats index as the interval and keeps this entry's perInterval, with no unit scaling.
     */
    public final String getValue(int idx, int index) {
        String s;

        final Value v = measurements[0].summarize(measurements, idx, index, perInterval);
        s = measurements[0].format(v);

        return s;
    }

    @Override
    public final Value getRawValue(int idx, int index) {
        return measurements[0].summarize(measurements, idx, index, perInterval);
    }

    @Override
    public final Measurement[] getMeasurements() {
        return measurements;
    }

    @Override
    public final void dispose() {
        // Deregisters only for interval 0; a member clears its listener only if this entry is the
        // current one.
        if (interval == 0) {
            for (int x = 0; x < measurements.length; x++) {
                measurements[x].deRegisterForChanges(this);
            }
        }
    }
}
