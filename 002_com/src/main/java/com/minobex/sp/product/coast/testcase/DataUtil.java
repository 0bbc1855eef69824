package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.common.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversions of the test case parameter values (map values may be strings, numbers or P_*
 * objects) and the feature lookup used by the test case model.
 */
public final class DataUtil
{
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String[] T_F = { TRUE, FALSE };

    /** Library id to display name; set by the client's library cache */
    public static Map LibraryIndex = null;

    /** Licensed feature values, as set from the license list; empty until set */
    private static final Map<String, String> Features = new HashMap<>();

    /** Replaces the feature values with those of the license list */
    public static synchronized void SetFeatures(NameValuePair[] licList)
    {
        Features.clear();
        for (NameValuePair nvp : licList)
        {
            Features.put(nvp.getName(), nvp.getValue());
        }
    }

    /** A feature is enabled when its license value is "ON" or a positive number */
    public static synchronized boolean IsFeatureEnable(String feature)
    {
        return Strings.IsLicensed(Features.get(feature));
    }

    /** The value as a Long, or null when it is missing or not a whole number */
    public static Long GetLong(Object o)
    {
        if (o instanceof Long) return (Long) o;
        if (o instanceof Number) return ((Number) o).longValue();
        if (o == null) return null;
        try
        {
            return Long.valueOf(o.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static String GetString(Object o)
    {
        return o == null ? null : o.toString();
    }

    public static boolean IsTrue(String s)
    {
        return TRUE.equalsIgnoreCase(s);
    }

    public static P_Array GetP_Array(Object o) { return o instanceof P_Array ? (P_Array) o : null; }

    public static P_HttpFlow GetP_HttpFlow(Object o) { return o instanceof P_HttpFlow ? (P_HttpFlow) o : null; }

    public static P_SimClient GetP_SimClient(Object o) { return o instanceof P_SimClient ? (P_SimClient) o : null; }

    public static P_TestNode GetP_TestNode(Object o) { return o instanceof P_TestNode ? (P_TestNode) o : null; }

    public static P_SipFlow GetP_SipFlow(Object o) { return o instanceof P_SipFlow ? (P_SipFlow) o : null; }

    public static P_DMF GetP_DMF(Object o) { return o instanceof P_DMF ? (P_DMF) o : null; }

    public static P_WifiNode GetP_WifiNode(Object o) { return o instanceof P_WifiNode ? (P_WifiNode) o : null; }

}
