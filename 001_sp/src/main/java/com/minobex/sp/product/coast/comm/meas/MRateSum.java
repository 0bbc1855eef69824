/*
 * Computes a rate from the single inherited source, which the six-argument super constructor has
 * already registered this object with. getValue returns counter growth times factor divided by
 * elapsed time, optionally for one interval only. getSourceValue instead returns the scaled raw
 * counters as an LRateable so a rate can be derived later. summarize adds the rates of MRateSum
 * peers.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public class MRateSum extends Measurement {
    /**
     * Multiplier parsed from the definition's extra text, or 1000 when extra is null.
     */
    final int factor;

    MRateSum(int tsindex, int tcindex, ScriptMeasurement d, MIntervalInfo ii, SourceMeasurement m1) {
        super(tsindex, tcindex, d, ii, true, m1);
        if (null != d.extra) {
            factor = Integer.parseInt(d.extra);
        } else {
            factor = 1000;
        }
    }

    @Override
    public final Value getValue(final int objectindex, int index, boolean perIntervalSubtraction) {
        try {
            // An index of -1 stands for the cached previous interval.
            if (index == -1)
                index = intervalInfo.previousIntervalCacheIndex; // previous interval

            Value v = source.getValue(objectindex, index, false);

            if (null == v) {
                return null;
            }
            Value vs = null;
            // Per-interval mode subtracts the previous interval's reading when pt is positive and
            // that reading exists.
            if (perIntervalSubtraction) {
                final int pt = intervalInfo.getPreviousInterval(index);
                if (pt > 0) {
                    vs = source.getValue(objectindex, pt, false);
                    if ((vs != null)) {
                        v = vs.subtractFrom(v);
                    }
                }
            }

            // Without a positive start time no rate can be formed, so null is returned.
            if (!(v.getStartTime() > 0)) {
                return null;
            }
            // Example with factor 1000: counter 2600 from start 2000 over 30000 time units gives
            // 600 * 1000 / 30000 = 20.0; a zero or negative span gives 0.0.
            if ((v.getTime() - v.getStartTime()) > 0) {
                return new Value.D((double) (v.getLong() - v.getStartLong()) * factor / (v.getTime() - v.getStartTime()));
            } else {
                return new Value.D(0.0);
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

    @Override
    public Value getSourceValue(final int objectindex, final int curInterval) {
        try {
            final Value v = source.getValue(objectindex, curInterval, false);
            if (null == v) {
                return null;
            }

            if (!(v.getStartTime() > 0)) {
                return null;
            }

            if ((v.getTime() - v.getStartTime()) >= 0) {
                return new Value.LRateable(v.getLong() * factor, v.getTime(), v.getStartTime(), v.getStartLong() * factor);
            } else {
                return new Value.LRateable(0L, 0L, 0L, v.getStartLong() * factor);
            }

        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    final Value summarize(Measurement measurements[], int index, int interval, boolean persubtraction) {
        boolean hasNumericTab = false;
        double d = 0.0;
        for (int x = 0; x < measurements.length; x++) {
            final Value v = measurements[x].getValue(index, interval, persubtraction);

            try {
                if (null != v) {
                    if (measurements[x] instanceof MRateSum) {
                        hasNumericTab = true;
                        d += v.getDouble();
                    }

                }
            } catch (NumberFormatException e) {
                System.out.println("MRateSum Problem: " + e);
            }
        }
        if (hasNumericTab) {
            return new Value.D(d);
        } else {
            return null;
        }
    }
}
