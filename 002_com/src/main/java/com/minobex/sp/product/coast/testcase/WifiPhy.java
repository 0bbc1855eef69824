package com.minobex.sp.product.coast.testcase;

import java.util.ArrayList;

/**
 * A wireless interface (wlanX) of a test server: its id, driver (card type) and the number of
 * antennas and 802.11 types that card supports.
 */
public class WifiPhy
{
    /** Card types by driver, one per row of P_WifiNode.WIFI_TYPES. */
    public static final String[] CARD_TYPES = { "802.11ac", "802.11n", "802.11ac-wave2", "802.11n-2.4GHz" };
    /** Antennas of each card type. */
    private static final int[] CARD_ANTENNAS = { 4, 3, 4, 1 };
    private static final String NAME_PREFIX = "wlan";

    public final Long id;
    public final String driverName;
    public final int cardType;
    public final int numAntenna;
    /** Names of the 802.11 types the card supports (P_WifiNode.WifiType names, e.g. "n"). */
    public final String[] protocols;
    /** UEs on this interface in the test. */
    public Long numUes = 0L;

    public WifiPhy(String name, String wifiVersion, String driverName)
    {
        this.id = GetId(name);
        this.driverName = driverName;
        int type = -1;
        for (int i = 0; i < CARD_TYPES.length; i++)
        {
            if (CARD_TYPES[i].equalsIgnoreCase(driverName)) type = i;
        }
        this.cardType = type;
        this.numAntenna = cardTypeIsValid() ? CARD_ANTENNAS[type] : 1;
        // The card row names the supported types; an unknown card offers those its 802.11
        // version text (for example "a/g/n") lists.
        ArrayList<String> list = new ArrayList<>();
        for (NVPair p : P_WifiNode.WIFI_TC_TYPES)
        {
            boolean supported = false;
            if (cardTypeIsValid())
            {
                for (P_WifiNode.WifiType t : P_WifiNode.WIFI_TYPES[type]) supported |= t.name.equals(p.value);
            }
            else if (wifiVersion != null)
            {
                for (String v : wifiVersion.toLowerCase().replace("802.11", "").split("[^a-z]+")) supported |= v.equals(p.value);
            }
            if (supported) list.add(p.value);
        }
        this.protocols = list.toArray(new String[0]);
    }

    public final boolean cardTypeIsValid()
    {
        return cardType >= 0 && cardType < CARD_TYPES.length;
    }

    public final String getName()
    {
        return GetName(id.intValue());
    }

    /** The logical name of the interface with this id, e.g. 2 gives "wlan2". */
    public static String GetName(int id)
    {
        return NAME_PREFIX + id;
    }

    /** The id in a logical name, e.g. "wlan2" gives 2; -1 when the name holds none. */
    public static Long GetId(String name)
    {
        try
        {
            return Long.valueOf(name.substring(NAME_PREFIX.length()).trim());
        }
        catch (RuntimeException e)
        {
            return -1L;
        }
    }
}
