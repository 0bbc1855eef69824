/*
 * Measurement whose group summary picks one value instead of combining the group: the first
 * non-null whole value, read as a long.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

public class MCpuPct extends Measurement {
    MCpuPct(int ts, int tc, ScriptMeasurement una, MIntervalInfo intervalInfo, SourceMeasurement src) {
        super(ts, tc, una, intervalInfo, true, src);
    }

    @Override
    final Value summarize(Measurement[] simples, int subTabIndex, int interval, boolean perInterval) {
        // Subtotal tabs are not summarized; only -1, the whole value, is.
        if (subTabIndex >= 0) {
            return null;
        }

        boolean set = false;
        long subtotal = 0;

        for (int i = 0; i < simples.length; i++) {
            Value n = simples[i].getValue(-1, interval, perInterval);
            try {
                if (null != n) {
                    set = true;
                    // The first non-null value wins. If reading it as a long throws
                    // NumberFormatException, the error is printed and the next measurement is
                    // tried.
                    subtotal = n.getLong();
                    break;
                }
            } catch (NumberFormatException ex) {
                System.out.println("MCpuPct Problem: " + ex);
            }
        }

        if (set) {
            return new Value.L(subtotal);
        }

        return null;
    }
}
