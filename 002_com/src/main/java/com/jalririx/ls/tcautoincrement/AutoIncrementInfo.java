package com.jalririx.ls.tcautoincrement;

import com.minobex.sp.common.IpAddressUtil;

/**
 * Result of parsing an auto-increment string: the text around the pattern, its kind, and the
 * per-kind details.
 */
public class AutoIncrementInfo
{
    public String raw;
    
    String prefix = "";
    String suffix = "";
    /**
     * Stays null until parsing sets it; calling getFirstValue before then throws, because
     * switching on a null enum fails.
     */
    Type type;
    
    String value;
    int maxRows;
    
    IntegerInfo integerInfo=new IntegerInfo();
    RandomInfo  randomInfo =new RandomInfo();
    IpAddressInfo  ipInfo  =new IpAddressInfo();
    
    enum Type
    {
        NONE,       // normal string parameter
        NUMBER,
        RANDOM,
        IP
    }

    /**
     * Get the first value of an auto-incrementable string as part of the prefix and suffix strings
     * @return first value
     */
    public final String getFirstValue()
    {
        // Builds the first generated value with prefix and suffix, e.g. prefix "Row", start 5
        // gives "Row5"; hex starts are upper case, so 255 gives "FF".
        switch (this.type)
        {
            case NONE:
                return raw;
            case NUMBER:
                if (integerInfo.hex)
                    return prefix + Long.toHexString(integerInfo.start).toUpperCase() + suffix;
                else
                    return prefix + integerInfo.start + suffix;
            case RANDOM:
                // A random field previews as its lower bound.
                return prefix + randomInfo.min + suffix;
            case IP:
                return prefix + ipInfo.start + suffix;
            default:
                return prefix + suffix;
        }
    }
    
    /**
     * Get the first increment of an auto-incrementable string (i.e., no prefix or suffix strings)
     * @return first increment value
     */
    public final String getFirstIncrement()
    {
        switch (this.type)
        {
            case NONE:
                return raw;
            case NUMBER:
                if (integerInfo.hex)
                    return Long.toHexString(integerInfo.start).toUpperCase();
                else
                    return String.valueOf(integerInfo.start);
            case RANDOM:
                return String.valueOf(randomInfo.min);
            case IP:
                return ipInfo.start;
            default:
                return "";
        }
    }
    
    /**
     * Extracts an int value from the supplied string.  If a value is successfully extracted the 
     * random range and integer start values will be set.
     * 
     * Will accept 0x## or decimal values.
     * For IP types, a valid IP address string becomes the IP start value.
     * 
     * If a value can't be extracted, corresponding ranges will not be modified.
     * 
     * @param value A string from which a value should be extracted
     */
    public final void setStart(String value)
    {
        // Seeds the integer start and a one-wide random range from value; e.g. "0x1F" gives start
        // 31 and random range 31 to 32.
        final int lv;

        try
        {
            if (value.startsWith("0x"))
            {
                // Only the lowercase "0x" prefix counts; "0X10" fails to parse and leaves the
                // ranges unchanged.
                lv = Integer.parseInt(value.substring(2), 16);
            }
            else
            {
                lv = Integer.parseInt(value);
            }

            if (integerInfo != null)
            {
                integerInfo.start = lv;
            }
            if (randomInfo != null)
            {
                randomInfo.min = lv;
                // Overflows to Integer.MIN_VALUE when lv is Integer.MAX_VALUE, since the sum is
                // computed as int before widening.
                randomInfo.max = lv + 1;
            }
        }
        catch (Exception e)
        {
            //NOTE: USE INTERNAL STATE ONLY, DO NOT FAIL
        }
        
        // Runs whether or not the numeric parse succeeded, so an IP string can still set the IP
        // start.
        if (this.type == Type.IP && this.ipInfo != null)
        {
            // The cheap character check runs first, so only strings made of address characters
            // reach the full IP validation.
            if (value.matches("[0-9a-fA-F.:/]*") && IpAddressUtil.Validate(value) == null)
            {
                this.ipInfo.start = value;
            }
        }
    }

}
