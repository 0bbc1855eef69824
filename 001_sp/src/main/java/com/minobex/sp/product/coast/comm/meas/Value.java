package com.minobex.sp.product.coast.comm.meas;

/**
 * Represents a String, a number, or a rateable number that also carries a time, a start time and a start value.
 */

public abstract class Value
{

    /**
     * Checks if is number.
     * 
     * @return true, if is number
     */

    public boolean isNumber()
    {
        return true;
    }

    /**
     * Gets the long.
     * 
     * @return the long value
     */

    public long getLong()
    {
        throw new NumberFormatException("Value is not a Long");
    }

    /**
     * Gets the double.
     * 
     * @return the double value
     */

    public double getDouble()
    {
        throw new NumberFormatException("Value is not a Double");
    }

    /**
     * To string.
     * 
     * @return the string value
     */
    @Override
    public String toString()
    {
        // Even toString throws here, so every concrete subclass must override it.
        throw new NumberFormatException("Value is not a String");
    }

    /**
     * Gets the time.
     * 
     * @return the time of the last measurement used for rate calcs
     */

    public long getTime()
    {
        throw new NumberFormatException("Value is not rateable");
    }

    /**
     * Gets the start time.
     * 
     * @return the time of the previous measurement used for rate calcs
     */

    public long getStartTime()
    {
        throw new NumberFormatException("Value is not rateable");
    }

    /**
     * Checks if is rate.
     * 
     * @return true, if is rate
     */
    public boolean isRate()
    {
        return false;
    }

    /**
     * Gets the start long.
     * 
     * @return the long value of the previous measurement used for rate calcs
     */
    public long getStartLong()
    {
        throw new NumberFormatException("Value is not rateable");
    }

    /**
     * Gets the start double.
     * 
     * @return the double value of the previous measurement used for rate calcs
     */
    double getStartDouble()
    {
        throw new NumberFormatException("Value is not rateable");
    }

    /**
     * Gets the start value string.
     * 
     * @return the string value of the previous measurement used for rate calcs
     */
    String getStartValString()
    {
        throw new NumberFormatException("Value is not rateable");
    }

    /**
     * Subtract from value.
     * 
     * @param original the original
     * @return the value
     */
    abstract Value subtractFrom(Value original);

    /**
     * Extension of Value for strings
     */

    static final class Str extends Value
    {

        /** The string value. */
        private final String strValue;

        /**
         * Instantiates a new str.
         * 
         * @param s the s
         */
        Str(String s)
        {
            strValue = s;
        }

        @Override
        public String toString()
        {
            return strValue;
        }

        @Override
        Value subtractFrom(Value original)
        {
            if (original instanceof Str)
                return new Str(original.toString());
            return null;
        }

        /**
         * Equals.
         * 
         * @param v the v
         * @return true, if successful
         */
        public boolean equals(Value v)
        {
            if (null != v && v instanceof Str && java.util.Objects.equals(((Str) v).strValue, strValue))
                return true;
            return false;
        }

        @Override
        public boolean isNumber()
        {
            return false;
        }
    }

    /**
     * Extension of Value for doubles
     */

    static final class D extends Value
    {

        /** The double value. */
        private final double doubleValue;

        /**
         * Instantiates a new d.
         * 
         * @param value the value
         * @throws NumberFormatException the number format exception
         */
        D(String value) throws NumberFormatException
        {
            // Surrounding whitespace is trimmed before parsing. A null value throws
            // NullPointerException, not NumberFormatException.
            doubleValue = Double.parseDouble(value.trim());
        }

        /**
         * Instantiates a new d.
         * 
         * @param value the value
         */
        D(double value)
        {
            doubleValue = value;
        }

        @Override
        public final long getLong()
        {
            // Casting to long truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
            return (long) doubleValue;
        }

        @Override
        public final double getDouble()
        {
            return doubleValue;
        }

        @Override
        public String toString()
        {
            return doubleValue + "";
        }

        @Override
        Value subtractFrom(Value original)
        {
            if (original instanceof D)
                return new D(original.getDouble() - doubleValue);
            return null;
        }

        /**
         * Equals.
         * 
         * @param v the v
         * @return true, if successful
         */
        public boolean equals(Value v)
        {
            if (null != v && v instanceof D && ((D) v).doubleValue == doubleValue)
                return true;
            return false;
        }
    }

    /**
     * Extension of Value for longs
     */

    static final class L extends Value
    {

        /** The long value. */
        private final long longValue;

        /**
         * Instantiates a new l.
         * 
         * @param value the value
         * @throws NumberFormatException the number format exception
         */
        L(String value) throws NumberFormatException
        {
            longValue = Long.parseLong(value.trim());
        }

        /**
         * Instantiates a new l.
         * 
         * @param value the value
         */
        L(long value)
        {
            longValue = value;
        }

        @Override
        public final long getLong()
        {
            return longValue;
        }

        @Override
        public final double getDouble()
        {
            return longValue;
        }

        @Override
        public String toString()
        {
            return longValue + "";
        }

        @Override
        Value subtractFrom(Value original)
        {
            if (original instanceof L)
                return new L(original.getLong() - longValue);
            return null;
        }

        /**
         * Equals.
         * 
         * @param v the v
         * @return true, if successful
         */
        public boolean equals(Value v)
        {
            if (null != v && v instanceof L && ((L) v).longValue == longValue)
                return true;
            return false;
        }
    }

    /**
     * Extension of Value for rateable Doubles.
     */

    static final class DRateable extends Value
    {

        /** The double value. */
        private final double doubleValue;

        /** The time. */
        private final long rateableTime;

        /** The start time. */
        private final long startTime;

        /** The double value at start time. */
        private final double doubleStartValue;

        /**
         * Instantiates a new rateable d.
         * 
         * @param value the value
         * @param time the time
         * @param startTime the start time
         * @param startValue the start value
         */
        DRateable(double value, long time, long startTime, double startValue)
        {
            this.doubleValue = value;
            this.rateableTime = time;
            this.startTime = startTime;
            this.doubleStartValue = startValue;
        }

        /**
         * Checks if is rate.
         * 
         * @return true, if is rate
         */
        @Override
        public final boolean isRate()
        {
            return true;
        }

        @Override
        public final long getLong()
        {
            return (long) doubleValue;
        }

        @Override
        public final double getDouble()
        {
            return doubleValue;
        }

        @Override
        public String toString()
        {
            return doubleValue + "";
        }

        @Override
        public final long getTime()
        {
            return rateableTime;
        }

        @Override
        public final long getStartTime()
        {
            return this.startTime;
        }

        @Override
        final double getStartDouble()
        {
            return this.doubleStartValue;
        }

        @Override
        final String getStartValString()
        {
            return Double.toString(this.doubleStartValue);
        }

        @Override
        Value subtractFrom(Value originalValue)
        {
            if (originalValue instanceof DRateable)
            {
                DRateable o = (DRateable) originalValue;
                // Only readings that share a positive start time can be differenced. Otherwise the
                // original is returned unchanged. Example: original (value 50, time 20) minus this
                // (value 30, time 10), both with start 5, gives value 20, time 11, start 1, start
                // value 0.
                if (o.startTime > 0 && o.startTime == this.startTime)
                    return new DRateable(o.doubleValue - doubleValue, o.rateableTime - rateableTime + 1, 1L, 0.0);
                else
                    return originalValue;
            }
            return null;
        }

        /**
         * Equals.
         * 
         * @param v the v
         * @return true, if successful
         */
        public boolean equals(Value v)
        {
            // Any two DRateable values count as equal, whatever their numbers.
            if (null != v && v instanceof DRateable)
                return true;
            return false;
        }
    }

    /**
     * Extension of Value for rateable Longs
     */

    public static final class LRateable extends Value
    {

        /** The long value. */
        private final long longValue;

        /** The time. */
        private final long rateableTime;

        /** The start time. */
        private final long startTime;

        /** The long value at start time. */
        private final long longStartValue;

        /**
         * Instantiates a new rateable l.
         * 
         * @param value the value
         * @param time the time
         * @param startTime the start time
         * @param startValue the start value
         */
        LRateable(long value, long time, long startTime, long startValue)
        {
            this.longValue = value;
            this.rateableTime = time;
            this.startTime = startTime;
            this.longStartValue = startValue;
        }

        /**
         * Checks if is rate.
         * 
         * @return true, if is rate
         */
        @Override
        public final boolean isRate()
        {
            return true;
        }

        @Override
        public final long getLong()
        {
            return longValue;
        }

        @Override
        public final double getDouble()
        {
            return longValue;
        }

        @Override
        public String toString()
        {
            return longValue + "";
        }

        @Override
        public final long getTime()
        {
            return rateableTime;
        }

        @Override
        public final long getStartTime()
        {
            return this.startTime;
        }

        @Override
        public final long getStartLong()
        {
            return this.longStartValue;
        }

        @Override
        final String getStartValString()
        {
            return Long.toString(this.longStartValue);
        }

        @Override
        Value subtractFrom(Value originalValue)
        {
            if (originalValue instanceof LRateable)
            {
                LRateable o = (LRateable) originalValue;
                // Same rule as DRateable: the values are differenced only if the start time
                // matches and is positive. For example, (100 at time 40) minus (60 at time 30)
                // gives 40 at time 11, with start time 1.
                if (o.startTime > 0 && o.startTime == this.startTime)
                    return new LRateable(o.longValue - longValue, o.rateableTime - rateableTime + 1L, 1L, 0L);
                else
                    return originalValue;
            }
            return null;
        }

        /**
         * Equals.
         * 
         * @param v the v
         * @return true, if successful
         */
        public boolean equals(Value v)
        {
            // Any two LRateable values count as equal, whatever their numbers.
            if (null != v && v instanceof LRateable)
                return true;
            return false;
        }
    }

}
