/*
 * Ratio measurement: the source value times the definition's factor, divided by a second divisor
 * source. In per-interval mode, both values first have the preceding interval subtracted, and a
 * zero divisor yields 0.0 instead of dividing. summarize pools numerators and divisors across a
 * group of MDiv measurements and divides once, rather than averaging their ratios.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public class MDiv extends Measurement {
    /**
     * Divisor source. The constructor rejects null with a NullPointerException.
     */
    final SourceMeasurement div;
    /**
     * Taken from the definition and applied to the numerator before dividing.
     */
    final double factor;

    MDiv(int ts, int tc, ScriptMeasurement una, MIntervalInfo intervalInfo, SourceMeasurement src, SourceMeasurement div) {
        super(ts, tc, una, intervalInfo, true, src);
        if (null == div) {
            throw new NullPointerException("div is null");
        }
        this.div = div;
        this.factor = una.factor;
    }

    @Override
    public final Value getValue(int subTabIndex, int interval, boolean perInterval) {
        try {
            // With a cache, an interval beyond the slot count is null; without one, an interval
            // beyond the current count is null.
            int maxInterval = intervalInfo.getCurrentNumIntervals();
            // With a cache, the last interval's snapshot is kept at previousIntervalCacheIndex

            if (intervalInfo.numCachedIntervals > 0) {
                maxInterval = intervalInfo.previousIntervalCacheIndex;
                if (interval > intervalInfo.numCachedIntervals) {
                    return null;
                }
            } else if (interval > maxInterval) {
                return null;
            }

            // Both sources are read cumulatively. If either is missing, the ratio is null.
            Value data = source.getValue(subTabIndex, interval, false);
            Value datadiv = div.getValue(subTabIndex, interval, false);

            if (null == data || null == datadiv) {
                return null;
            }

            if (perInterval) {
                Value lastData = null;
                Value lastDiv = null;
                // The previous interval is subtracted unless it is a keeper. For interval 0, the
                // reference is maxInterval under the same keeper rule. Interval 1 has nothing
                // before it and is used as it is.
                if (interval > 1 && (!intervalInfo.isKeeper(interval - 1))) {
                    lastData = source.getValue(subTabIndex, interval - 1, false);
                    lastDiv = div.getValue(subTabIndex, interval - 1, false);
                } else if (interval == 0 && maxInterval > 1 && (!intervalInfo.isKeeper(maxInterval))) {
                    lastData = source.getValue(subTabIndex, maxInterval, false);
                    lastDiv = div.getValue(subTabIndex, maxInterval, false);
                }

                if (null != lastData) {
                    data = lastData.subtractFrom(data);
                }
                if (null != lastDiv) {
                    datadiv = lastDiv.subtractFrom(datadiv);
                }
            }

            // For example, with factor 1, source 100 against 70 before and divisor 10 against 4
            // before, the per-interval result is 30 / 6 = 5.0. A zero divisor gives 0.0.
            Value.D val;
            if (0 == datadiv.getDouble()) {
                val = new Value.D(0.0);
            } else {
                val = new Value.D((data.getDouble() * factor) / datadiv.getDouble());
            }
            return val;
        } catch (ArithmeticException ae) {
            // An ArithmeticException from the value arithmetic gives 0.0, and an index out of
            // range gives null.
            ae.printStackTrace();
            return new Value.D(0.0);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    final Value summarize(Measurement[] simples, int subTabIndex, int interval, boolean perInterval) {
        boolean set = false; // if nothing is set = return null
        double subtotal = 0.0;
        double subtotalDivisor = 0.0;

        // Same interval bounds as getValue, with maxInterval as the reference for interval 0.
        int maxInterval = intervalInfo.getCurrentNumIntervals();
        // With a cache, the last interval's snapshot is kept at previousIntervalCacheIndex
        if (intervalInfo.numCachedIntervals > 0) {
            maxInterval = intervalInfo.previousIntervalCacheIndex;
            if (interval > intervalInfo.numCachedIntervals) {
                return null;
            }
        } else if (interval > maxInterval) {
            return null;
        }

        // Only MDiv members contribute. Each uses its own source and divisor, but this instance's
        // factor and interval info.
        for (int i = 0; i < simples.length; i++) {
            try {
                if (simples[i] instanceof MDiv) {
                    MDiv a = ((MDiv) simples[i]);

                    Value data = a.source.getValue(subTabIndex, interval, false);
                    Value datadiv = a.div.getValue(subTabIndex, interval, false);
                    if (null != data && null != datadiv) {
                        set = true;
                        if (perInterval) {
                            Value lastData = null;
                            Value lastDiv = null;
                            if (interval > 1 && (!intervalInfo.isKeeper(interval - 1))) {
                                lastData = a.source.getValue(subTabIndex, interval - 1, false);
                                lastDiv = a.div.getValue(subTabIndex, interval - 1, false);
                            } else if (interval == 0 && maxInterval > 1 && (!intervalInfo.isKeeper(maxInterval))) {
                                lastData = a.source.getValue(subTabIndex, maxInterval, false);
                                lastDiv = a.div.getValue(subTabIndex, maxInterval, false);
                            }

                            if (null != lastData) {
                                data = lastData.subtractFrom(data);
                            }
                            if (null != lastDiv) {
                                datadiv = lastDiv.subtractFrom(datadiv);
                            }
                        }
                        // Members whose numerator is zero or negative add to neither sum but still
                        // mark the result as set, so a group made only of such members gives 0.0,
                        // not null. For example, (30, 6) and (10, 4) with factor 1 pool to 40 / 10
                        // = 4.0.
                        if (data.getDouble() > 0) {
                            subtotal += data.getDouble();
                            subtotalDivisor += datadiv.getDouble();
                        }
                    }
                }
            } catch (NumberFormatException ex) {
                System.out.println("MDiv Problem: " + ex);
            }
        }

        // Null only when no member had both values.
        if (set) {
            if (0.0 == subtotalDivisor) {
                return new Value.D(0.0);
            }

            return new Value.D((subtotal * factor) / subtotalDivisor);
        }

        return null;
    }
}
