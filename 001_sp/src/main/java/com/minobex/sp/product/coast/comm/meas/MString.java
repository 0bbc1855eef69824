/*
 * Text-valued, non-graphable measurement reading from one source. format shows all-digit values as
 * date-time text, reading them as epoch milliseconds. It reformats values that contain "UTC" after
 * position 10 from the long date format, and passes anything else to the base formatter. summarize
 * picks the first non-null value of the group.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class MString extends Measurement {
    private static final DateFormat DATE_FORMAT = Strings.GetLongDateFormat();
    private static final DateFormat DATE_FORMAT2 = Strings.GetDateTimeFormat();

    MString(int tsindex, int tcindex, ScriptMeasurement d, MIntervalInfo ii, SourceMeasurement m) {
        super(tsindex, tcindex, d, ii, false, m);
    }

    @Override
    public String format(Value v) {
        if (null == v) {
            return null;
        } else if (v.toString().matches("[0-9]+")) {
            final Date ts = new Date(Long.parseLong(v.toString()));
            return DATE_FORMAT2.format(ts);
        } else if (v.toString().indexOf("UTC") > 10) {
            try {
                return DATE_FORMAT2.format(DATE_FORMAT.parse(v.toString()));
            } catch (ParseException e) {
                SPLogger.Instance().logPW("MString.format invalid date format??" + v.toString());
            }
        }
        return (super.format(v));
    }

    @Override
    final Value summarize(Measurement measurements[], int index, int interval, boolean persubtraction) {
        for (int x = 0; x < measurements.length; x++) {
            final Value v = measurements[x].getValue(index, interval, persubtraction);

            try {
                if (null == v) {
                } else {
                    return v;
                }
            } catch (NumberFormatException e) {
                System.out.println("MString Problem: " + e);
            }
        }
        return null;
    }
}
