/*
 * Turns one or two cumulative source readings into a rate, scaled by factor, and adds the two
 * rates when both sources exist. For each source, getValue reads the reading at an interval cache
 * index and can subtract the previous interval's reading. It then divides the counter growth since
 * the start by the elapsed time. The constructor passes this object to registerForChanges on each
 * non-null source, so source changes reach the inherited changeOccurred. summarize adds getValue
 * results across a group of peers of this type.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public class MRatePairSum extends Measurement {
    final SourceMeasurement m1;
    final SourceMeasurement m2;
    /**
     * Multiplier applied to each rate, parsed from the definition's extra text or 1000 when extra
     * is null; a non-integer extra makes Integer.parseInt throw here.
     */
    final int factor;

    /**
     * Uses the four-argument super constructor, so ts is 0, the inherited source is null and
     * tsindex goes unused; either of m1 and m2 may be null.
     */
    MRatePairSum(int tsindex, int tcindex, ScriptMeasurement d, MIntervalInfo ii, SourceMeasurement m1, SourceMeasurement m2) {
        super(tcindex, d, ii, true);
        if (null != d.extra) {
            factor = Integer.parseInt(d.extra);
        } else {
            factor = 1000;
        }

        this.m1 = m1;
        this.m2 = m2;
        // A registration failure is rethrown with the definition's variable name appended to its
        // message.
        try {
            if (this.m1 != null) {
                this.m1.registerForChanges(this);
            }
            if (this.m2 != null) {
                this.m2.registerForChanges(this);
            }
        } catch (RuntimeException e) {
            throw new RuntimeException(e.getMessage() + ":" + d.getVarName(), e);
        }
    }

    @Override
    public final Value getValue(final int objectindex, int index, boolean perIntervalSubtraction) {
        try {
            // An index of -1 is replaced by the cached index of the previous interval before any
            // source is read.
            if (index == -1) {
                index = intervalInfo.previousIntervalCacheIndex; // previous interval
            }

            if (m1 != null && m2 != null) {
                Value v1 = m1.getValue(objectindex, index, false);
                Value v2 = m2.getValue(objectindex, index, false);

                if ((v1 == null) || (v2 == null)) {
                    return null;
                }
                // Previous readings are subtracted only when pt is positive and both previous
                // readings are non-null; otherwise both cumulative values are used unchanged.
                if (perIntervalSubtraction) {
                    Value prev1 = null;
                    Value prev2 = null;
                    final int pt = intervalInfo.getPreviousInterval(index);
                    if (pt > 0) {
                        prev1 = m1.getValue(objectindex, pt, false);
                        prev2 = m2.getValue(objectindex, pt, false);
                        if ((prev1 != null) && (prev2 != null)) {
                            v1 = prev1.subtractFrom(v1);
                            v2 = prev2.subtractFrom(v2);
                        }
                    }
                }
                // A reading without a positive start time yields null rather than a rate.
                if ((v1.getStartTime() <= 0) || (v2.getStartTime() <= 0)) {
                    return null;
                }

                final long timeDiff1 = (v1.getTime() - v1.getStartTime());
                final long timeDiff2 = (v2.getTime() - v2.getStartTime());

                // Example with factor 1000: counter 5000 from start 2000 over 60000 time units
                // gives 3000 * 1000 / 60000 = 50.0 for one side. If either elapsed time is zero or
                // negative, the whole result is 0.0, even when the other side has a valid rate.
                if (timeDiff1 > 0 && timeDiff2 > 0) {
                    final double val1 = ((v1.getLong() - v1.getStartLong()) * factor) / (double) timeDiff1;
                    final double val2 = ((v2.getLong() - v2.getStartLong()) * factor) / (double) timeDiff2;

                    return new Value.D(val1 + val2);
                } else {
                    return new Value.D(0.0);
                }
            } else if (m1 != null) {
                return getSingleValue(m1, objectindex, index, perIntervalSubtraction);
            } else if (m2 != null) {
                return getSingleValue(m2, objectindex, index, perIntervalSubtraction);
            } else {
                return null;
            }
        } catch (ArithmeticException e) {
            e.printStackTrace();
            return new Value.D(0.0);
        } catch (IndexOutOfBoundsException e) {
            System.out.println("ts" + ts + "::tc" + tc + "::" + getDef().createKey());
            System.out.println("getValue exception for arguments: " + objectindex + ", " + index + ", " + perIntervalSubtraction);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Single-source version of the rate. Here the previous reading is subtracted whenever it is
     * non-null, and index must already have had -1 replaced by the caller.
     */
    private final Value getSingleValue(SourceMeasurement m, final int objectindex, int index, boolean perintervalsubtraction) {

        try {
            Value v = m.getValue(objectindex, index, false);

            if (null == v) {
                return null;
            }
            Value vs = null;
            if (perintervalsubtraction) {
                final int pt = intervalInfo.getPreviousInterval(index);
                if (pt > 0) {
                    vs = m.getValue(objectindex, pt, false);
                    if ((vs != null)) {
                        v = vs.subtractFrom(v);
                    }
                }
            }

            if (!(v.getStartTime() > 0)) {
                return null;
            }
            if ((v.getTime() - v.getStartTime()) > 0) {
                // The counter difference is cast to double before scaling, so the division is not
                // integer division.
                return new Value.D((double) (v.getLong() - v.getStartLong()) * factor / (v.getTime() - v.getStartTime()));
            } else {
                return new Value.D(0.0);
            }

        } catch (ArithmeticException e) {
            e.printStackTrace();
            return new Value.D(0.0);
        } catch (IndexOutOfBoundsException e) {
            System.out.println("ts" + ts + "::tc" + tc + "::" + getDef().createKey());
            System.out.println("getValue exception for arguments: " + objectindex + ", " + index + ", " + perintervalsubtraction);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Value getSourceValue(final int objectindex, final int curInterval) {
        // The source value of this measurement is its per-interval rate, not a raw reading.
        return getValue(objectindex, curInterval, true);
    }

    @Override
    public boolean hasSubtotals() {
        if (m1 != null) {
            if (m1.hasSubtotals()) {
                return true;
            }
        }

        return (m2 != null) ? m2.hasSubtotals() : false;
    }

    @Override
    final Value summarize(Measurement measurements[], int index, int interval, boolean persubtraction) {
        // Passes index as the object index to each peer's getValue. Only non-null values from
        // MRatePairSum peers are added; other peers are skipped. Example: peers giving 10.0, null
        // and 2.5 produce 12.5. If nothing was added, the result is null, not 0.0.
        boolean hasNumericTab = false;
        double d = 0.0;
        for (int x = 0; x < measurements.length; x++) {
            final Value v = measurements[x].getValue(index, interval, persubtraction);

            try {
                if (null != v) {
                    if (measurements[x] instanceof MRatePairSum) {
                        hasNumericTab = true;
                        d += v.getDouble();
                    }

                }
            } catch (NumberFormatException e) {
                System.out.println("MRatePairSum Problem: " + e);
            }
        }
        if (hasNumericTab) {
            return new Value.D(d);
        } else {
            return null;
        }
    }
}
