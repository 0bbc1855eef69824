/*
 * Table entry backed by one measurement. It reads values through measurement.getValue at a fixed
 * interval and formats them with that measurement's formatter. For rate definitions, the value is
 * scaled to the chosen bit-rate unit before formatting.
 */
package com.minobex.sp.product.coast.comm.meas;

public final class MTableEntrySimpleValue extends MTableEntryValue {
    private final Measurement measurement;
    private final int interval;

    protected MTableEntrySimpleValue(final Measurement measurement, final int interval, final String text, final boolean graphable) {
        // Default form, which registers for changes when interval is 0.
        this(measurement, interval, text, graphable, true);
    }

    protected MTableEntrySimpleValue(final Measurement measurement, final int interval, final String text, final boolean graphable, boolean regForChanges) {
        super(measurement.getDef(), text, graphable);
        this.measurement = measurement;
        this.interval = interval;
        // Only interval-0 entries with regForChanges set become the measurement's listener.
        if (this.interval == 0 && regForChanges) {
            this.measurement.registerForChanges(this);
        }
    }

    @Override
    public final boolean hasBeenUsed() {
        return measurement.hasBeenUsed();
    }

    @Override
    public final boolean hasBeenReportedNonZero() {
        return measurement.hasReportedNonZero();
    }

    @Override
    public final String getValue(int idx) {
        changed = false;
        String s;
        Value v = measurement.getValue(idx, interval, perInterval);
        if (v != null && rateUnits != BITS_PER_SEC && measurement.getDef().rateType) {
            // Do the division only for non-null rate values
            double dval = v.getDouble() / getRateFactor();
            s = measurement.format(new Value.D(dval));
        }
        else {
            s = measurement.format(v);
        }
        return s;
    }

    @Override
    public final String getValue(int interval, int idx, boolean perInterval) {
        String s;
        Value v = measurement.getValue(idx, interval, perInterval);
        s = measurement.format(v);

        return(s);
    }

    @Override
    public final Value getRawValue(int idx) {
        changed = false;
        return measurement.getValue(idx, interval, perInterval);
    }

    @Override
    public final Value getRawValue(int idx, int index) {
        return measurement.getValue(idx, index, perInterval);
    }

    @Override
    public final Measurement[] getMeasurements() {
        // A new one-element array is built on each call.
        return new Measurement[] {measurement};
    }

    @Override
    public final void dispose() {
        measurement.deRegisterForChanges(this);
    }
}
