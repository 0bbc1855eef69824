/*
 * Base measurement. It holds a script definition, a formatter chosen by the definition's
 * valueType, interval info and, with the six-argument constructor, a SourceMeasurement it
 * registers on. getValue reads the source and can subtract the previous interval's reading. Source
 * changes arrive at changeOccurred, which marks the measurement used and fans out to one table
 * listener, one page-flick listener and a list of graph listeners. The base summarize returns
 * null; subclasses supply the group logic.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.common.SPLogger;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

import java.util.ArrayList;

public class Measurement implements MChangeListener {
    /**
     * Single slot; registerForChanges logs and replaces any existing listener.
     */
    public MChangeListener listener = null;
    public MChangeListener pfListener = null; // Page flick listener
    /**
     * Created on the first graph registration; holds each listener at most once.
     */
    private ArrayList<MChangeListener> graphListeners = null;
    /**
     * Obtained from MFormatFactory for the definition's valueType; when it is null, format falls
     * back to toString.
     */
    private final MFormat formatter;

    protected final MIntervalInfo intervalInfo;
    protected final int ts;
    protected final int tc;
    private final ScriptMeasurement def;
    private final boolean graphable;
    /**
     * Null after the four-argument constructor. Subclasses built that way, such as MRatePairSum,
     * override getValue, getSourceValue and hasSubtotals to read their own sources.
     */
    protected final SourceMeasurement source;
    /**
     * Set by the first change notification and never reset.
     */
    private boolean hasBeenUsed = false;

    /**
     * Builds a measurement without an inherited source; ts is fixed at 0.
     */
    Measurement(final int tc, final ScriptMeasurement d, final MIntervalInfo ii, final boolean graphable) {
        if (null == d) {
            throw new NullPointerException("def is null");
        }
        if (null == ii) {
            throw new NullPointerException("intervalInfo is null");
        }
        this.ts = 0;
        this.tc = tc;
        this.def = d;
        this.formatter = MFormatFactory.Instance().getMFormat(this.def.valueType);
        this.intervalInfo = ii;
        this.graphable = graphable;
        this.source = null;
    }

    /**
     * Requires a definition, interval info and a source, then registers this object on the source.
     * A registration failure is rethrown with the variable name added.
     */
    Measurement(final int ts, final int tc, final ScriptMeasurement d, final MIntervalInfo ii, final boolean graphable, final SourceMeasurement source) {
        if (null == d) {
            throw new NullPointerException("def is null");
        }
        if (null == ii) {
            throw new NullPointerException("intervalInfo is null: " + d.getVarName());
        }
        if (null == source) {
            throw new NullPointerException("source is null: " + d.getVarName());
        }
        this.ts = ts;
        this.tc = tc;
        this.def = d;
        this.formatter = MFormatFactory.Instance().getMFormat(this.def.valueType);
        this.intervalInfo = ii;
        this.graphable = graphable;
        this.source = source;
        try {
            this.source.registerForChanges(this);
        } catch (RuntimeException e) {
            throw new RuntimeException(e.getMessage() + ":" + this.def.getVarName(), e);
        }
    }

    public String format(Value v) {
        // A null value formats as null.
        if (null == v) {
            return null;
        } else if (null == formatter) {
            return (v.toString());
        } else {
            return formatter.formatValue(v);
        }
    }

    public final boolean isKeeper(int interval) {
        return intervalInfo.isKeeper(interval);
    }

    public final boolean isGraphable() {
        return graphable;
    }

    public final boolean hasBeenUsed() {
        return hasBeenUsed;
    }

    public boolean hasReportedNonZero() {
        return source.hasReportedNonZero();
    }


    /**
     * For example, concurrent subtotal measurement, unique subtotal measurement, etc...
     *
     * @return boolean - true if this measurement contains subtotal information.
     */
    public boolean hasSubtotals() {
        return source.hasSubtotals();
    }

    @Override
    public final void changeOccurred(int th) {
        hasBeenUsed = true;
        if (null != listener) {
            listener.changeOccurred(this.def.getId());
        }
        if (null != pfListener) {
            pfListener.changeOccurred(this.def.getId()); // set Id here too
        }
        if (null != graphListeners) {
            for (MChangeListener graphListener : graphListeners) {
                graphListener.changeOccurred(th);
            }
        }
    }

    /**
     * A null listener is ignored.
     */
    public final synchronized void registerForChanges(MChangeListener listener) {
        if (null != listener) {
            if (this.listener != null) {
                SPLogger.Instance().logPS("Overwriting listener for " + def.createKey());
            }
            this.listener = listener;
        }
    }

    /**
     * Clears the slot only when the given listener is the current one.
     */
    public final synchronized void deRegisterForChanges(MChangeListener theListener) {
        if (theListener == this.listener) {
            this.listener = null;
        }
    }

    public final synchronized void registerForPfChanges(MChangeListener pfListener) {
        if (null != pfListener) {
            if (this.pfListener != null) {
                SPLogger.Instance().logPS("Overwriting listener for " + def.createKey());
            }
            this.pfListener = pfListener;
        }
    }

    /**
     * Skips a listener already in the list, as judged by equals.
     */
    final synchronized void registerForGraphChanges(MChangeListener graphListener) {
        if (null != graphListener) {
            if (graphListeners == null) {
                graphListeners = new ArrayList<>();
            }
            if (graphListeners.indexOf(graphListener) == -1) {
                graphListeners.add(graphListener);
            }
        }
    }

    final synchronized void deRegisterForGraphChanges(MChangeListener graphListener) {
        if (graphListeners != null) {
            graphListeners.remove(graphListener);
        }
    }

    public final int getTs() {
        return ts;
    }

    public final int getTc() {
        return tc;
    }

    public final ScriptMeasurement getDef() {
        return this.def;
    }

    public Value getValue(final int objectindex, int curInterval, boolean perIntervalSubtraction) {
        // Unlike the rate subclasses, an index of -1 is not mapped here. In per-interval mode, the
        // previous interval's reading is subtracted when pt is positive and that reading is
        // non-null. An out-of-range index is logged and yields null.
        try {
            Value v = source.getValue(objectindex, curInterval, false);
            if (perIntervalSubtraction) {
                final int pt = intervalInfo.getPreviousInterval(curInterval);
                if (pt > 0) {
                    final Value vs = source.getValue(objectindex, pt, false);
                    if ((vs != null)) {
                        v = vs.subtractFrom(v);
                    }
                }
            }
            return v;
        } catch (IndexOutOfBoundsException e) {
            System.out.println("ts" + ts + "::tc" + tc + "::" + getDef().createKey());
            System.out.println("getValue exception for arguments: " + objectindex + ", " + curInterval + ", " + perIntervalSubtraction);
            e.printStackTrace();
        }
        return null;
    }

    public Value getSourceValue(final int objectindex, final int curInterval) {
        // The raw source reading without subtraction; an out-of-range index yields null.
        try {
            return (source.getValue(objectindex, curInterval, false));
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    String getRawValue(final int objectindex, final int curInterval) {
        try {
            // Intervals beyond the current interval count give null without touching the source;
            // otherwise the reading is returned as text.
            if (curInterval > intervalInfo.getCurrentNumIntervals()) {
                return null;
            }
            final Value v = source.getValue(objectindex, curInterval, false);
            if (null == v) {
                return null;
            } else {
                return v.toString();
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    //
    // this routine is the main routine for Summarize it should be changed in classes that differ
    //

    Value summarize(Measurement measurements[], final int curInterval, final int interval, final boolean persubtraction) {
        return null;
    }
}
