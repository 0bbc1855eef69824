/*
 * Holds a list of per-card wireless settings, together with static tables that list the types,
 * bands, bandwidths, channels, power levels, MCS indices and guard intervals a setting may take.
 * Each WifiConfig entry is read and written field by field through getAttribute and setAttribute;
 * these lowercase the attribute name and, when writing, pass the text and an allowed array to
 * TclUtil.CheckRange. The node exposes its list as children keyed WifiConfig0, WifiConfig1 and so
 * on, appends entries with create and removes them with deleteChild. A second path replaces the
 * whole list from JSON in updateParam and writes it back in asJson; that path stores field values
 * without the array checks the Tcl setters use. The static helpers GetType, GetMcsSet and
 * GetGuardIntervalSet pick table entries from a type name, a card type index and antenna or stream
 * counts.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.JsonFormat;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class P_WifiNode extends TclConfigNode
{
    // -----------------------------------------------------------------------------------------------------
    //                                             BANDWIDTH
    // -----------------------------------------------------------------------------------------------------
    public static final String BW_20  = "20MHz";
    public static final String BW_40  = "40MHz";
    public static final String BW_80  = "80MHz";
    public static final String BW_160 = "160MHz";

    /**
     * setAttribute hands this array to TclUtil.CheckRange when writing Bw; applyConfigJson stores
     * JSON bandwidth text without consulting it.
     */
    public static final String[] BW_ALL = 
    {
        BW_20,
        BW_40,
        BW_80,
        BW_160
    };

    // -----------------------------------------------------------------------------------------------------
    //                                            BANDS
    // -----------------------------------------------------------------------------------------------------
    public static final String[] WIFI_2G_BANDS = { "2.4GHz" };
    public static final String[] WIFI_5G_BANDS = { "5.0GHz" };
    /**
     * WifiType.getBandNames offers this list for a type with more than one band when the caller is
     * not asking for card bands. Its "Auto" is the same text as WIFI_CHAN_AUTO, which getBwOptions
     * and getChannelList treat as a wildcard band. setAttribute also range-checks Band against it,
     * so a config may hold "Auto" as its band.
     */
    public static final String[] WIFI_TYPE_N_BANDS = { "Auto", "5.0GHz", "2.4GHz" };
    
    // -----------------------------------------------------------------------------------------------------
    //                                            CHANNEL (FREQUENCY)
    // -----------------------------------------------------------------------------------------------------
    public static final String WIFI_CHAN_AUTO = "Auto";

    /**
     * The 20MHz and 40MHz 2.4GHz options both share this list, so the 2.4GHz channel choice does
     * not narrow when the bandwidth widens.
     */
    public static final String[] CHANS_2G_ALL = 
    {
           "1",     "2",     "3",     "4",     "5",     "6",     "7",     "8", 
           "9",    "10",    "11"
    };
    
    /**
     * These eight channels are offered at 20MHz. The wider lists below keep every second or every
     * fourth entry of this list; for example, 40MHz keeps 36, 44, 149 and 157.
     */
    public static final String[] CHANS_5G_ALL = 
    {
          "36",    "40",    "44",    "48", "149",  "153",  "157", "161"
    };
    
    public static final String[] CHANS_5G_BW40 = 
    {
          "36",    "44", "149",  "157"
    };
    
    public static final String[] CHANS_5G_BW80 = 
    {
        	"36", "149"
    };
    
    /**
     * Unlike the narrower lists, this one holds "100", which is in neither CHANS_5G_ALL nor
     * WIFI_ALL_CHANS. setAttribute checks this array first, so "100" can still be written as Chan.
     */
    public static final String[] CHANS_5G_BW160 =
    {
        	"36", "100"
    };
    
    /**
     * Sized for the Auto entry plus both singular lists: 1 + 11 + 8 = 20 slots, which the static
     * block below fills in that order.
     */
    public static final String[] WIFI_ALL_CHANS = new String[CHANS_2G_ALL.length + CHANS_5G_ALL.length + 1];
    /**
     * Must stay below the arrays it reads, because Java runs static initialisers in source order.
     */
    static
	{
		// Combine the 2 singular value arrays plus the auto value into one array 
		int k = 0;
        // Auto goes into slot 0, so the result reads Auto, 1..11, 36..161. getChannelList returns
        // this array for the Auto band.
        WIFI_ALL_CHANS[k++] = WIFI_CHAN_AUTO;
		for (int i = 0; i< CHANS_2G_ALL.length;i++)
			WIFI_ALL_CHANS[k++] = CHANS_2G_ALL[i];
		for (int i = 0; i< CHANS_5G_ALL.length;i++)
			WIFI_ALL_CHANS[k++] = CHANS_5G_ALL[i];
	}


    /**
     * Pairs a bandwidth label with the channel numbers allowed at that bandwidth. Bands and types
     * share these arrays by reference, so writing into one changes it for every band that uses it.
     */
    private static class BwOption
    {
        public final String name;
		public final String[] channelList;

        public BwOption(String name, String[] channelList)
        {
            this.name = name;
            this.channelList = channelList;
        }
    }
    /**
     * Both 2.4GHz options reuse CHANS_2G_ALL, while each 5.0GHz option has its own list that
     * shrinks as the bandwidth grows.
     */
    private static final BwOption BW20_2G  = new BwOption(BW_20, CHANS_2G_ALL);
    private static final BwOption BW20_5G  = new BwOption(BW_20, CHANS_5G_ALL);
    private static final BwOption BW40_2G  = new BwOption(BW_40, CHANS_2G_ALL);
    private static final BwOption BW40_5G  = new BwOption(BW_40, CHANS_5G_BW40);
    private static final BwOption BW80_5G  = new BwOption(BW_80, CHANS_5G_BW80);
    private static final BwOption BW160_5G = new BwOption(BW_160, CHANS_5G_BW160);

    /**
     * Each option array runs from narrowest to widest. WifiBand copies the names in this order
     * into bwNames, which is what getBwOptions returns.
     */
    private static final BwOption[] OPTIONS_2G_20 = { BW20_2G };
    private static final BwOption[] OPTIONS_2G_20_40 = { BW20_2G, BW40_2G };
    private static final BwOption[] OPTIONS_5G_20 = { BW20_5G };
    private static final BwOption[] OPTIONS_5G_20_40 = { BW20_5G, BW40_5G };
    private static final BwOption[] OPTIONS_5G_20_40_80 = { BW20_5G, BW40_5G, BW80_5G };
    private static final BwOption[] OPTIONS_5G_ALL = { BW20_5G, BW40_5G, BW80_5G, BW160_5G };

    /**
     * One band of a type, holding its allowed bandwidth options and a parallel array of their
     * names. The constructor builds the name array once, so bwNames[i] starts out as
     * bwOptions[i].name.
     */
    public static class WifiBand
    {
        public final String name;
		public final BwOption[] bwOptions;
		public final String[] bwNames;

        public WifiBand(String name, BwOption[] bwOptions)
        {
            this.name = name;
            this.bwOptions = bwOptions;
            bwNames = new String[bwOptions.length];
            for (int i=0; i < bwOptions.length; i++)
            {
                bwNames[i] = bwOptions[i].name;
            }
        }
    }
    /**
     * Two bands share each name ("2.4GHz" or "5.0GHz") but differ in how many bandwidths they
     * allow, from 20MHz only up to all four for BAND_5G_HT160.
     */
    private static final WifiBand BAND_2G_20     = new WifiBand("2.4GHz", OPTIONS_2G_20);
    private static final WifiBand BAND_2G_HT     = new WifiBand("2.4GHz", OPTIONS_2G_20_40);
    private static final WifiBand BAND_5G_20     = new WifiBand("5.0GHz", OPTIONS_5G_20);
    private static final WifiBand BAND_5G_HT40   = new WifiBand("5.0GHz", OPTIONS_5G_20_40);
    private static final WifiBand BAND_5G_HT80   = new WifiBand("5.0GHz", OPTIONS_5G_20_40_80);
    private static final WifiBand BAND_5G_HT160  = new WifiBand("5.0GHz", OPTIONS_5G_ALL);

    /**
     * A protocol variant such as "n" or "ac" together with the bands it supports. getBwOptions and
     * getChannelList walk first the band and then the bandwidth to narrow the choices for a
     * setting. Several instances share one name, so lookups by name go through GetType with a card
     * type index.
     */
    public static class WifiType
    {
        public final String name;
        private final WifiBand[] bands;
        /**
         * The constructor builds this parallel to bands, so bandNameList[i] is bands[i].name.
         */
        private final String[] bandNameList;

        public WifiType(String name, WifiBand[] bandList)
        {
            this.name = name;
            bands = bandList;
            bandNameList = new String[bandList.length];
            for (int i=0; i < bandList.length; i++)
            {
                bandNameList[i] = bandList[i].name;
            }
        }
        
        /**
         * Prefixes the short name, so "ac" gives "802.11ac"; WIFI_TC_TYPES uses this as display
         * text.
         */
        public String toString()
        {
            return "802.11" + name;
        }

        /**
         * When a type has more than one band and the caller is not asking for card bands, this
         * returns the fixed Auto/5.0GHz/2.4GHz list instead of the type's own names. Of the types
         * defined here only WIFI_802_11N has two bands, so it alone gets the Auto choice.
         */
        public String[] getBandNames(boolean isCardBand)
        {
            if (bands.length > 1 && !isCardBand) {
                return WIFI_TYPE_N_BANDS;
            }
            return bandNameList;
        }
        /**
         * Returns the bandwidth names for a band. Auto maps to the first band's names, and an
         * exact name match returns that band's names. Anything else returns a one-entry array
         * holding "Error" rather than null. For WIFI_802_11N, Auto gives the 2.4GHz names {20MHz,
         * 40MHz}, because BAND_2G_HT is listed first.
         */
        public String[] getBwOptions(final String band)
        {
            String[] result = { "Error" };

            if (WIFI_CHAN_AUTO.equals(band))
            {
                // For Auto the first band decides, so the order of the bands in the WifiType
                // constructor call matters.
                return bands[0].bwNames;
            }
            for (int i=0; i < bands.length; i++)
            {
                if (bands[i].name.equals(band))
                {
                    return bands[i].bwNames;
                }
            }
			return result;
        }
        /**
         * Resolves the band, then the bandwidth, to a channel list. If the band matches but bw
         * does not, the search goes on over the remaining bands and ends with the "Error" array.
         * For example, WIFI_802_11AC with "5.0GHz" and "80MHz" returns CHANS_5G_BW80, {36, 149}.
         */
        public String[] getChannelList(final String band, final String bw)
        {
            String[] result = { "Error" };

            if (WIFI_CHAN_AUTO.equals(band))
            {
                // bw is not consulted for Auto, and the combined list mixes 2.4GHz and 5.0GHz
                // channels.
                return WIFI_ALL_CHANS;
            }
            for (int i=0; i < bands.length; i++)
            {
                if (bands[i].name.equals(band))
                {
                    // The returned array is the shared table itself, not a copy.
                    for (int j=0; j < bands[i].bwOptions.length; j++)
                    {
                        if (bands[i].bwOptions[j].name.equals(bw))
                        {
                            return bands[i].bwOptions[j].channelList;
                        }
                    }
                }
            }
            // Reached for an unknown band, or for a bandwidth the band lacks, such as "160MHz" on
            // WIFI_802_11N's 5.0GHz band.
            return result;
        }
    }

    /**
     * WIFI_802_11N holds both bands, so it alone offers the Auto band. WIFI_802_11N_5G and
     * WIFI_802_11N_2G keep one band each, and WIFI_802_11ACW2 differs from WIFI_802_11AC only by
     * reaching 160MHz.
     */
    public static final WifiType WIFI_802_11A        = new WifiType("a",  new WifiBand[] { BAND_5G_20 });
    public static final WifiType WIFI_802_11G        = new WifiType("g",  new WifiBand[] { BAND_2G_20 });
    public static final WifiType WIFI_802_11N        = new WifiType("n",  new WifiBand[] { BAND_2G_HT, BAND_5G_HT40 });
    public static final WifiType WIFI_802_11N_5G     = new WifiType("n",  new WifiBand[] { BAND_5G_HT40 });
    public static final WifiType WIFI_802_11N_2G     = new WifiType("n",  new WifiBand[] { BAND_2G_HT });
    public static final WifiType WIFI_802_11AC       = new WifiType("ac", new WifiBand[] { BAND_5G_HT80 });
    public static final WifiType WIFI_802_11ACW2     = new WifiType("ac", new WifiBand[] { BAND_5G_HT160 });

    /**
     * GetType indexes the rows by card type index and looks a name up only within its row. So "n"
     * in row 2 means 5.0GHz only, "ac" in row 2 allows 160MHz, and row 3 offers only 2.4GHz "n".
     */
    public static final WifiType[][] WIFI_TYPES = new WifiType[][]
    {
        { WIFI_802_11A, WIFI_802_11G, WIFI_802_11N, WIFI_802_11AC },
        { WIFI_802_11A, WIFI_802_11G, WIFI_802_11N },
        { WIFI_802_11A, WIFI_802_11N_5G, WIFI_802_11ACW2 },
        { WIFI_802_11N_2G },
    };

    /* Names sent to TCL interface */
    public static final String[] WIFI_TYPES_TCL_API =
    {
        "a",
        "g",
        "n",
        "ac",
    };

    /* WIFI types as display name / value pairs */
    public static final NVPair[] WIFI_TC_TYPES = new NVPair[WIFI_TYPES_TCL_API.length];
    /**
     * Fills display/value pairs in the same order as WIFI_TYPES_TCL_API, pairing "802.11a" with
     * "a" and so on. WifiConfig takes its default type from entry 0, which is "a".
     */
    static
    {
        WIFI_TC_TYPES[0] = new NVPair(WIFI_802_11A.toString(), WIFI_802_11A.name);
        WIFI_TC_TYPES[1] = new NVPair(WIFI_802_11G.toString(), WIFI_802_11G.name);
        WIFI_TC_TYPES[2] = new NVPair(WIFI_802_11N.toString(), WIFI_802_11N.name);
        WIFI_TC_TYPES[3] = new NVPair(WIFI_802_11AC.toString(), WIFI_802_11AC.name);
    }

    // -----------------------------------------------------------------------------------------------------
    //                                            Power Figures
    // -----------------------------------------------------------------------------------------------------
    public static final NVPair PWR_LVL_MAX = new NVPair("Maximum",  "0");
    /**
     * The value strings are the level numbers 0 to 11, and larger numbers sit closer to maximum
     * power: 1 is Max - 15dBm and 11 is Max - 1dBm.
     */
    public static final NVPair PWR_LVL_1   = new NVPair("Max - 15dBm",  "1");
    public static final NVPair PWR_LVL_2   = new NVPair("Max - 13dBm",  "2");
    public static final NVPair PWR_LVL_3   = new NVPair("Max - 11dBm",  "3");
    public static final NVPair PWR_LVL_4   = new NVPair("Max - 9dBm",  "4");
    public static final NVPair PWR_LVL_5   = new NVPair("Max - 7dBm", "5");
    public static final NVPair PWR_LVL_6   = new NVPair("Max - 6dBm", "6");
    public static final NVPair PWR_LVL_7   = new NVPair("Max - 5dBm", "7");
    public static final NVPair PWR_LVL_8   = new NVPair("Max - 4dBm", "8");
    public static final NVPair PWR_LVL_9   = new NVPair("Max - 3dBm", "9");
    public static final NVPair PWR_LVL_10  = new NVPair("Max - 2dBm", "10");
    public static final NVPair PWR_LVL_11  = new NVPair("Max - 1dBm", "11");

    /**
     * Display order runs down from Maximum, so position and value differ; position 1 holds value
     * "11".
     */
    public static final NVPair[] POWER_LEVELS = new NVPair[]
    {
            PWR_LVL_MAX, PWR_LVL_11,  PWR_LVL_10,  PWR_LVL_9,PWR_LVL_8, PWR_LVL_7, PWR_LVL_6, PWR_LVL_5, PWR_LVL_4, PWR_LVL_3,
            PWR_LVL_2,   PWR_LVL_1
    };

    /* Names sent to TCL interface */
    public static final String[] POWER_LEVELS_TCL_API = new String[POWER_LEVELS.length];
    /**
     * Writes "0".."11" by position rather than from the pairs' values. Because the values are
     * exactly 0..11 in another order, the set of accepted strings still matches; position 1 is "1"
     * while POWER_LEVELS[1] has value "11". If a level is added, both tables have to keep covering
     * the same numbers.
     */
    static
    {
        for (int i=0; i != POWER_LEVELS.length; ++i)
        {
            POWER_LEVELS_TCL_API[i] = String.valueOf(i);
        }
    }

    // -----------------------------------------------------------------------------------------------------
    //                                            MCS Indices
    // -----------------------------------------------------------------------------------------------------
    public static final NVPair MCS_AUTO = new NVPair("Auto",  "Auto");
    public static final NVPair MCS_0  = new NVPair("0",  "0");
    public static final NVPair MCS_1  = new NVPair("1",  "1");
    public static final NVPair MCS_2  = new NVPair("2",  "2");
    public static final NVPair MCS_3  = new NVPair("3",  "3");
    public static final NVPair MCS_4  = new NVPair("4",  "4");
    public static final NVPair MCS_5  = new NVPair("5",  "5");
    public static final NVPair MCS_6  = new NVPair("6",  "6");
    public static final NVPair MCS_7  = new NVPair("7",  "7");
    public static final NVPair MCS_8  = new NVPair("8",  "8");
    public static final NVPair MCS_9  = new NVPair("9",  "9");
    public static final NVPair MCS_10 = new NVPair("10",  "10");
    public static final NVPair MCS_11 = new NVPair("11",  "11");
    public static final NVPair MCS_12 = new NVPair("12",  "12");
    public static final NVPair MCS_13 = new NVPair("13",  "13");
    public static final NVPair MCS_14 = new NVPair("14",  "14");
    public static final NVPair MCS_15 = new NVPair("15",  "15");
    public static final NVPair MCS_16 = new NVPair("16",  "16");
    public static final NVPair MCS_17 = new NVPair("17",  "17");
    public static final NVPair MCS_18 = new NVPair("18",  "18");
    public static final NVPair MCS_19 = new NVPair("19",  "19");
    public static final NVPair MCS_20 = new NVPair("20",  "20");

    /**
     * Each set starts with Auto, followed by indices 0..N, and GetMcsSet chooses among them.
     * MCS_AUTO_TO_12, for example, has 14 entries: Auto plus 0..12.
     */
    public static final NVPair[] MCS_AUTO_ONLY = new NVPair[] { MCS_AUTO };
    public static final NVPair[] MCS_AUTO_TO_4 = new NVPair[] {MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4};
    public static final NVPair[] MCS_AUTO_TO_7 = new NVPair[] {MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7};
    public static final NVPair[] MCS_AUTO_TO_9 = new NVPair[] {MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7, MCS_8, MCS_9};
    public static final NVPair[] MCS_AUTO_TO_12 = new NVPair[] {MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7, MCS_8, MCS_9,
            MCS_10, MCS_11, MCS_12};
    public static final NVPair[] MCS_AUTO_TO_20 = new NVPair[] {MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7, MCS_8, MCS_9,
            MCS_10, MCS_11, MCS_12, MCS_13, MCS_14, MCS_15, MCS_16, MCS_17, MCS_18, MCS_19, MCS_20};

    /* Names sent to TCL interface */
    public static final String[] MCS_INDEXES_TCL_API = new String[MCS_AUTO_TO_20.length];

    /**
     * Copies the values of the widest set, giving "Auto" and "0" to "20", 22 strings in all.
     * setAttribute checks Mcs against this full list whatever the type, antenna or stream count.
     */
    static
    {
        for (int i=0; i != MCS_AUTO_TO_20.length; ++i)
        {
            MCS_INDEXES_TCL_API[i] = MCS_AUTO_TO_20[i].value;
        }
    }

    // -----------------------------------------------------------------------------------------------------
    //                                            Guard Interval
    // -----------------------------------------------------------------------------------------------------
    public static final NVPair GI_AUTO = new NVPair("Auto",  "auto");
    public static final NVPair GI_SHORT = new NVPair("Short",  "short");
    public static final NVPair GI_LONG = new NVPair("Long",  "long");

    /**
     * GetGuardIntervalSet returns one of these sets. Their values "auto", "short" and "long" are
     * the same strings as GUARD_TCL_API, which setAttribute passes to CheckRange for Gi.
     */
    public static final NVPair[] GUARD_AUTO = new NVPair[] { GI_AUTO };
    public static final NVPair[] GUARD_SHORT = new NVPair[] {GI_SHORT};
    public static final NVPair[] GUARD_SHORT_LONG = new NVPair[] {GI_SHORT, GI_LONG};

    /* Names sent to TCL interface */
    public static final String[] GUARD_TCL_API = new String[] {"auto", "short", "long"};


    // -----------------------------------------------------------------------------------------------------
    //                                             OTHER
    // -----------------------------------------------------------------------------------------------------
    public static final String ANTENNA_ON = "On";
    public static final String ANTENNA_OFF = "Off";
    /**
     * On and Off, in that order, used for each of A1 to A4.
     */
    public static final String[] ANTENNA_MODES = new String[] { ANTENNA_ON, ANTENNA_OFF };

    /**
     * One card's settings, held in public mutable fields. The Tcl setters pass values through
     * TclUtil.CheckRange, while P_WifiNode.applyConfigJson writes the fields directly.
     */
    public static final class WifiConfig extends TclConfigNode
    {
        /**
         * Stays -1 until set from a card, Tcl or JSON. getName falls back to WifiPhy.GetName of
         * this value while name is unset.
         */
        public Long id = -1L;
        
        public String name = "";
        public String chipset = "";
        /**
         * The defaults describe a type "a" setting on 5.0GHz, 20MHz, channel 36, at maximum power,
         * with Auto MCS and an empty guard interval.
         */
        public String channel = CHANS_5G_ALL[0];
        public String type = WIFI_TC_TYPES[0].value;
        public String band = "5.0GHz";
        public String bw = BW_20;
        public String pwrLvl = PWR_LVL_MAX.value;
        public String ant1Mode = ANTENNA_ON;
        public String ant2Mode = ANTENNA_ON;
        public String ant3Mode = ANTENNA_ON;
        public String ant4Mode = ANTENNA_ON;
        public String mcsIndex = MCS_AUTO.value;
        /**
         * Empty by default, which is not one of GUARD_TCL_API's strings; only setAttribute or JSON
         * input changes it.
         */
        public String gi = "";
        
        /**
         * The Tcl and JSON paths here neither read nor write this or numUes. The copy constructor
         * carries them and equals compares them.
         */
        public boolean activeInTest = false;
        public Long numUes = 0L;
 
        public WifiConfig()
        {
            super("WifiConfig");
        }
        /**
         * Copies field by field. Every field is an immutable String, Long or boolean, so sharing
         * the values leaves the two objects independent.
         */
        public WifiConfig(WifiConfig copy)
        {
            super("WifiConfig");
            id = copy.id;
            name = copy.name;
            chipset = copy.chipset;
            channel = copy.channel;
            type = copy.type;
            band = copy.band;
            bw = copy.bw;
            pwrLvl = copy.pwrLvl;
            ant1Mode = copy.ant1Mode;
            ant2Mode = copy.ant2Mode;
            ant3Mode = copy.ant3Mode;
            ant4Mode = copy.ant4Mode;
            mcsIndex = copy.mcsIndex;
            gi = copy.gi;

            activeInTest = copy.activeInTest;
            numUes = copy.numUes;
        }
        /**
         * Takes the id, name and driver name from the card and resets the rest to the same
         * defaults as the field initialisers. numUes is not touched here and keeps its initial 0.
         */
        public WifiConfig(WifiPhy card)
        {
            super("WifiConfig");
            id = card.id;
            name = card.getName();
            chipset = card.driverName;
            channel = CHANS_5G_ALL[0];
            type = WIFI_TC_TYPES[0].value;
            band = "5.0GHz";
            bw = BW_20;
            pwrLvl = PWR_LVL_MAX.value;
            ant1Mode = ANTENNA_ON;
            ant2Mode = ANTENNA_ON;
            ant3Mode = ANTENNA_ON;

            // The fourth antenna starts On only when the card reports more than three antennas;
            // numAntenna 2 or 3 gives Off.
            if (card.numAntenna > 3) {
                ant4Mode = ANTENNA_ON;
            }
            else {
                ant4Mode = ANTENNA_OFF;
            }
            mcsIndex = P_WifiNode.MCS_AUTO.value;
            gi = "";
            activeInTest = false;
        }

        /**
         * A name shorter than two characters, including the default empty name, counts as unset
         * and is replaced in the result by WifiPhy.GetName of the id. The stored field is left as
         * it is.
         */
        public final String getName()
        {
            if (name == null || name.length() < 2) {
                return WifiPhy.GetName(id.intValue());
            }
            return name;
        }

        /**
         * P_WifiNode.toString uses this as one line per config; chipset and activeInTest are left
         * out.
         */
        public String toString()
        {
            return "WIFICONFIG id=" + id + " name=" + name + " chan=" + channel + " type=" + type + " band=" + band + " bw=" + bw + " pwr=" + pwrLvl + " a1=" + ant1Mode + " a2=" + ant2Mode + " a3=" + ant3Mode +
                    " mcs=" + mcsIndex + " gi=" + gi + " a4=" + ant4Mode + " ues=" + numUes;
        }
        /**
         * Compares every setting except name and chipset, so two configs with the same id but
         * different names are equal. Each field is compared with that.x.equals(x), so list order
         * and exact strings matter.
         */
        public boolean equals(Object other)
        {
            if (other instanceof WifiConfig)
            {
                WifiConfig that = (WifiConfig) other;
                return  that.id.equals(id) &&
                            that.channel.equals(channel) &&
                            that.type.equals(type) &&
                            that.band.equals(band) &&
                            that.bw.equals(bw) &&
                            that.pwrLvl.equals(pwrLvl) &&
                            that.ant1Mode.equals(ant1Mode) &&
                            that.ant2Mode.equals(ant2Mode) &&
                            that.ant3Mode.equals(ant3Mode) &&
                            that.ant4Mode.equals(ant4Mode) &&
                            that.mcsIndex.equals(mcsIndex) &&
                            that.gi.equals(gi) &&
                            that.activeInTest == activeInTest &&
                            that.numUes.equals(numUes);
            }
            return false;
        }
        /**
         * Keys appear in alphabetical order. Id is the decimal text of the Long, and Name comes
         * from getName, so an unset name shows the WifiPhy name. chipset, activeInTest and numUes
         * are not reported.
         */
        public final TclObject getAllAttributes() throws TclException
        {
            final TclUtil list = new TclUtil();
            list.add("A1", ant1Mode);
            list.add("A2", ant2Mode);
            list.add("A3", ant3Mode);
            list.add("A4", ant4Mode);
            list.add("Band", band);
            list.add("Bw", bw);
            list.add("Chan", channel);
            list.add("Gi", gi);
            list.add("Id", String.valueOf(id));
            list.add("Mcs", mcsIndex);
            list.add("Name", getName());
            list.add("Pwr", pwrLvl);
            list.add("Type", type);
            return list.getList();
        }

        /**
         * Lowercases the requested name and returns one pair with a capitalised key; for example,
         * "CHAN" gives the pair Chan/channel. A children request raises the no-children error, and
         * any name not listed raises the unknown-attribute error.
         */
        public final TclObject getAttribute(final ConfigAttribute config) throws TclException
        {
            final String attribute = config.name.toLowerCase();

            if (attribute.equals("children") || attribute.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg(className);
            } else if (attribute.equals("id")) {
                return TclUtil.CreatePair("Id", String.valueOf(id));
            } else if (attribute.equals("name")) {
                return TclUtil.CreatePair("Name", getName());
            } else if (attribute.equals("chan")) {
                return TclUtil.CreatePair("Chan", channel);
            } else if (attribute.equals("type")) {
                return TclUtil.CreatePair("Type", type);
            } else if (attribute.equals("band")) {
                return TclUtil.CreatePair("Band", band);
            } else if (attribute.equals("bw")) {
                return TclUtil.CreatePair("Bw", bw);
            } else if (attribute.equals("pwr")) {
                return TclUtil.CreatePair("Pwr", pwrLvl);
            } else if (attribute.equals("a1")) {
                return TclUtil.CreatePair("A1", ant1Mode);
            } else if (attribute.equals("a2")) {
                return TclUtil.CreatePair("A2", ant2Mode);
            } else if (attribute.equals("a3")) {
                return TclUtil.CreatePair("A3", ant3Mode);
            } else if (attribute.equals("a4")) {
                return TclUtil.CreatePair("A4", ant4Mode);
            } else if (attribute.equals("mcs")) {
                return TclUtil.CreatePair("Mcs", mcsIndex);
            } else if (attribute.equals("gi")) {
                return TclUtil.CreatePair("Gi", gi);
            }
            throw TclUtil.UnknownAttribute(className, attribute);
        }

        /**
         * Each writable field has its own check before it is assigned, and Id and Name are each
         * derived from the other through WifiPhy. Band, bw, chan and type are each checked only
         * against their own table, never against one another.
         */
        public final void setAttribute(final ConfigAttribute config, final TclObject obj) throws TclException
        {
            final String attribute = config.name.toLowerCase();

            if (attribute.equals("id")) {
                this.id = TclUtil.ParseLong(obj);
                // Setting the id replaces any earlier name with the WifiPhy name for that id.
                this.name = WifiPhy.GetName(id.intValue());
            } else if (attribute.equals("name")) {
                // The pattern also allows "wlan" with no digits; the id then comes from whatever
                // WifiPhy.GetId returns for that name.
                if (!obj.toString().matches("wlan[0-9]*")) {
                    throw TclUtil.InvalidArguments("Name must be in form wlan[ID]");
                }
                this.name = obj.toString();
                // The id follows the name through WifiPhy.GetId, so Id and Name stay linked
                // whichever of them is set last.
                this.id = WifiPhy.GetId(name);
            } else if (attribute.equals("chan")) {
                final String chan = obj.toString();
                // A channel found in CHANS_5G_BW160 is stored without the WIFI_ALL_CHANS check;
                // this is how "100" gets in, since WIFI_ALL_CHANS lacks it.
                this.channel = Strings.Contains(CHANS_5G_BW160, chan) ? chan : TclUtil.CheckRange("Chan", chan, WIFI_ALL_CHANS);
            } else if (attribute.equals("type")) {
                this.type = TclUtil.CheckRange("Type", obj.toString(), WIFI_TYPES_TCL_API);
            } else if (attribute.equals("band")) {
                // Checked against WIFI_TYPE_N_BANDS, so "Auto" is an accepted band for every type.
                this.band = TclUtil.CheckRange("Band", obj.toString(), WIFI_TYPE_N_BANDS);
            } else if (attribute.equals("bw")) {
                this.bw = TclUtil.CheckRange("Bw", obj.toString(), BW_ALL);
            } else if (attribute.equals("pwr")) {
                // Checked against POWER_LEVELS_TCL_API, that is "0" to "11".
                this.pwrLvl = TclUtil.CheckRange("Pwr", obj.toString(), POWER_LEVELS_TCL_API);
            } else if (attribute.equals("a1")) {
                this.ant1Mode = TclUtil.CheckRange("A1", obj.toString(), ANTENNA_MODES);
            } else if (attribute.equals("a2")) {
                this.ant2Mode = TclUtil.CheckRange("A2", obj.toString(), ANTENNA_MODES);
            } else if (attribute.equals("a3")) {
                this.ant3Mode = TclUtil.CheckRange("A3", obj.toString(), ANTENNA_MODES);
            } else if (attribute.equals("a4")) {
                this.ant4Mode = TclUtil.CheckRange("A4", obj.toString(), ANTENNA_MODES);
            } else if (attribute.equals("mcs")) {
                this.mcsIndex = TclUtil.CheckRange("Mcs", obj.toString(), MCS_INDEXES_TCL_API);
            } else if (attribute.equals("gi")) {
                this.gi = TclUtil.CheckRange("Gi", obj.toString(), GUARD_TCL_API);
            } else {
                // Any name not listed above, children included, raises the unknown-writable error
                // and leaves the config unchanged.
                throw TclUtil.UnknownWritableAttribute(className, attribute);
            }
        }
    }

    /**
     * The configs this node owns. The constructors fill it with copies, so a caller's list and
     * this one change independently.
     */
    public final ArrayList<WifiConfig> list = new ArrayList<WifiConfig>();

    public P_WifiNode()
    {
        super("WifiNode");
    }
    /**
     * Copies each element with the WifiConfig copy constructor, so no element object is shared
     * with the caller's list.
     */
    public P_WifiNode(final ArrayList<WifiConfig> wireless)
    {
        super("WifiNode");
        this.list.clear();
        for (WifiConfig cfg : wireless)
        {
            list.add(new WifiConfig(cfg));
        }
    }
    public P_WifiNode(final P_WifiNode other)
    {
        super("WifiNode");
        list.clear();
        for (WifiConfig cfg : other.list)
        {
            list.add(new WifiConfig(cfg));
        }
    }
    
    /**
     * Two nodes are equal when their lists have the same length and the configs match pairwise in
     * order, so reordering configs makes nodes unequal.
     */
    public final boolean equals(Object other)
    {
        if (!(other instanceof P_WifiNode))
        {
            return false;
        }
        P_WifiNode that = (P_WifiNode) other;
        if (that.list.size() == this.list.size()) {
            for (int i = 0;i < this.list.size();i++) {
                if (!that.list.get(i).equals(this.list.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Builds the text by string concatenation: a "WifiNode:" header, then one toString line per
     * config.
     */
    public final String toString()
    {
        String data = "WifiNode:\n";
        for (int i = 0;i < list.size();i++) {
            data += list.get(i).toString() + "\n";
        }
        return data;
    }
    /**
     * Searches the list in order by id using Long.equals, so a null argument or an id missing from
     * the list gives false. With duplicate ids the first match returns.
     */
    public final boolean isAvailable(final Long wifiCardId)
    {
        for (int i = 0;i < list.size();i++)
        {
            if (list.get(i).id.equals(wifiCardId))
                return true;
        }
        return false;
    }

    /**
     * Reports Class and a children pair. The local TclUtil named list shadows the field, which is
     * why the field is reached as this.list.
     */
    public final TclObject getAllAttributes() throws TclException
    {
        final TclUtil list = new TclUtil();
        list.add("Class", className);
        TclUtil configs = new TclUtil();
        for (int i = 0; i < this.list.size(); i++)
        {
            // The keys follow list position, so after entry 0 is deleted the former WifiConfig1 is
            // reported as WifiConfig0.
            configs.add("WifiConfig" + i, this.list.get(i));
        }
        list.add(TclUtil.CreatePair("children", configs.getList()));
        return list.getList();
    }
    /**
     * A negative index returns all configs keyed by position, an index inside the list returns
     * that one config as a single pair, and any other index raises NoChildAt. Apart from the
     * children forms, the only readable name is class.
     */
    public final TclObject getAttribute(final ConfigAttribute config) throws TclException
    {
        final String attributeName = config.name.toLowerCase();
        final int index = config.index;

        // The prefixes are matched after lowercasing, and the index comes from config.index rather
        // than from the text of the name.
        if (attributeName.equals("children") || attributeName.startsWith("children-wificonfig") || attributeName.startsWith("children-config"))
        {
            TclUtil.ParseChild(attributeName);

            if (index < 0) {
                TclUtil wifi = new TclUtil();
                for (int i = 0; i < this.list.size();i++) {
                    wifi.add("WifiConfig" + i, this.list.get(i));
                }
                return wifi.getList();
            } else if (index < list.size()) {
                return TclUtil.CreatePair("WifiConfig" + index, this.list.get(index));
            }
            throw TclUtil.NoChildAt("WifiConfig", index);
        }
        else
        {
            if (attributeName.equals("class")) {
                return TclUtil.CreatePair("Class", className);
            }
            throw TclUtil.UnknownAttribute(className, attributeName);
        }
    }
    
    /**
     * Only the first path element is examined, and an index of zero or below selects the first
     * config. On an empty list, or with an index at or past the size, ArrayList.get throws
     * IndexOutOfBoundsException rather than a TclException.
     */
    public final TclAccess getChildHandle(final List<ConfigAttribute> childPath) throws TclException
    {
        TclUtil.DisplayTrace(childPath);
        ConfigAttribute childAttr = childPath.get(0);
        String childType = childAttr.name.toLowerCase();
        int childIndex = (childAttr.index <= 0) ? 0 : childAttr.index;
        if ("wificonfig".equals(childType) || "config".equals(childType))
        {
            return this.list.get(childIndex);
        }
        throw TclUtil.UnknownChild(className, childType);
        
    }
    
    /**
     * Uses the same rule as getChildHandle, mapping zero or negative to the first entry. The
     * removal itself and its bounds handling are left to TclUtil.DeleteListItem.
     */
    public final void deleteChild(final ConfigAttribute config) throws TclException
    {
        int index = (config.index <= 0) ? 0 : config.index;
        final String attribute = config.name.toLowerCase();
        if (!"wificonfig".equals(attribute) && !"config".equals(attribute))
        {
            throw TclUtil.UndeletableChild(className, attribute);
        }
        TclUtil.DeleteListItem(this.list, index, "WifiConfig");
    }
    
    /**
     * Accepts "wificonfig" or "config" in any case and ignores args. It appends a default
     * WifiConfig (id -1, empty name) and returns it so the caller can set its attributes next.
     */
    public final TclAccess create(final String child, final TclObject...args) throws TclException
    {
        String type = child.toLowerCase();
        if (!"wificonfig".equals(type) && !"config".equals(type))
        {
            throw TclUtil.UnknownChild(className, type);
        }
        final WifiConfig node = new WifiConfig();
        // Appended at the end, so its child index is the old list size.
        list.add(node);
        return node;
    }

    //-----------------------------------------------------------------------------------------

    static public WifiType GetType(final String typeName, final int index)
    {
        // Note: index is the card's type index

        if (index >= 0 && index < WifiPhy.CARD_TYPES.length)
        {
            // Scans the row for the card type index and returns the first type whose short name
            // matches. It returns null for an index outside 0 to WifiPhy.CARD_TYPES.length - 1, or
            // for a name missing from the row. For example, ("n", 2) gives WIFI_802_11N_5G, ("n",
            // 0) gives WIFI_802_11N with both bands, and ("g", 2) gives null.
            for (int i=0; i < WIFI_TYPES[index].length; i++)
            {
                if (WIFI_TYPES[index][i].name.equals(typeName))
                {
                    return WIFI_TYPES[index][i];
                }
            }
        }
        return null;
    }

    //-----------------------------------------------------------------------------------------

    static public NVPair[] GetMcsSet(final String type, final int antenna, final int streams)
    {
        // The type is compared with the "ac" and "n" names. For antenna 0 or 2, "ac" gives Auto..9
        // and "n" gives Auto..7. Antenna 3 gives Auto only, and other antenna values give "n" a
        // set sized by streams. Every unmatched case falls through to Auto only. For example,
        // ("n", 1, 2) returns MCS_AUTO_TO_12 and ("ac", 1, 3) returns MCS_AUTO_ONLY.
        final boolean isVHT = WIFI_802_11AC.name.equals(type);
        final boolean isHT = WIFI_802_11N.name.equals(type);

        if ((0 == antenna) || (2 == antenna))
        {
            if (isVHT)
            {
                return MCS_AUTO_TO_9;
            }
            else if (isHT)
            {
                return MCS_AUTO_TO_7;
            }
        }
        else if (3 == antenna)
        {
            return MCS_AUTO_ONLY;
        }
        else
        {
            if (isHT)
            {
                // Streams 3, 2 and 1 map to Auto..20, Auto..12 and Auto..4. Zero, negative, or
                // more than three streams get Auto only.
                if (3 == streams)
                {
                    return MCS_AUTO_TO_20;
                }
                else if (2 == streams)
                {
                    return MCS_AUTO_TO_12;
                }
                else if (1 == streams)
                {
                    return MCS_AUTO_TO_4;
                }
                else
                {
                    return MCS_AUTO_ONLY;
                }
            }
        }

        return MCS_AUTO_ONLY;
    }

    //-----------------------------------------------------------------------------------------

    static public NVPair[] GetGuardIntervalSet(final String type, final int antenna)
    {
        // Splits on antenna the same way as GetMcsSet. Antenna 0 or 2 gives short for "n" or "ac",
        // and 3 gives short for any type. Other values give short and long, for "n" only. All
        // remaining cases get the single Auto entry. For example, ("g", 0) returns GUARD_AUTO and
        // ("a", 3) returns GUARD_SHORT.
        final boolean isVHT = WIFI_802_11AC.name.equals(type);
        final boolean isHT = WIFI_802_11N.name.equals(type);

        if ((0 == antenna) || (2 == antenna))
        {
            if (isVHT || isHT)
            {
                return GUARD_SHORT;
            }
        }
        else if (3 == antenna)
        {
            return GUARD_SHORT;
        }
        else
        {
            if (isHT)
            {
                return GUARD_SHORT_LONG;
            }
        }
        return GUARD_AUTO;
    }

    // -----------------------------------------------------------------------------------------------------
    private final static JsonFormat.JsonUpdater[] JSON_UPDATERS =
    {
        new JsonFormat.JsonUpdater<P_WifiNode>("A", JsonFormat.JsonUpdater.ValueType.STRING)
        {
            // Updater keyed "A" with a STRING value; its body leaves the node unchanged.
            @Override
            public void update(final P_WifiNode node, final String value)
            {
                // nothing to update
            }
        },
        new JsonFormat.JsonUpdater<P_WifiNode>("B", JsonFormat.JsonUpdater.ValueType.STRING)
        {
            // Updater keyed "B" with a STRING value; like "A", its body leaves the node unchanged.
            @Override
            public void update(final P_WifiNode node, final String value)
            {
                // nothing to update
            }
        },
    };

    /**
     * Applies a JSON object to the node and returns null on success or an error message.
     * "wifiConfigs", in any case, has to be an array whose entries are parsed into fresh configs.
     * The list is replaced only if every entry parses, so one bad entry leaves the old list intact
     * and reports its index. "class" has to stay WifiNode, and any other key is rejected.
     */
    public final String updateParam(final JSONObject json)
    {
        // json-simple's JSONObject is a HashMap, so key order is not fixed. An error from a later
        // key can be returned after the list has already been replaced.
        for (final Map.Entry<?, ?> e : (Set<Map.Entry<?, ?>>) json.entrySet())
        {
            final String name = e.getKey().toString();
            if (name == null)
            {
                return "NULL json name";
            }
            else if (name.equalsIgnoreCase("wificonfigs"))
            {
                if (e.getValue() instanceof JSONArray)
                {
                    ArrayList<WifiConfig> tmp = new ArrayList<WifiConfig>();
                    // This local list shadows the field, hence this.list below.
                    JSONArray list = (JSONArray) e.getValue();
                    for (int i=0; i < list.size(); i++)
                    {
                        WifiConfig config = new WifiConfig();
                        
                        // A non-object array element makes this cast throw ClassCastException
                        // instead of returning an error string.
                        String error = applyConfigJson(config, (JSONObject)list.get(i));
                        if (error != null)
                        {
                            // Returning here skips the replacement below, so this.list is
                            // untouched; i is the position in the JSON array.
                            return "Invalid wifiConfigs[ " + i + "]: " + error;
                        }
                        tmp.add(config);
                    }
                    // now valid, update
                    this.list.clear();
                    // The field is final, so the list is replaced in place by clearing it and
                    // adding the new entries.
                    this.list.addAll(tmp);
                }
                else
                {
                    return "wifiConfigs attribute should be an array";
                }
            }
            else if (name.equalsIgnoreCase("class"))
            {
                // Ignore unless class changes
                if (!"wifinode".equalsIgnoreCase(JsonFormat.getValue(json, name)))
                {
                    // The comparison ignores case, so "WIFINODE" passes.
                    return "class attribute cannot be changed";
                }
            }
            else
            {
                return "Unknown writeable WifiNode attribute '" + name + "'";
            }
        }
        return null;
    }
    
    /**
     * Writes each key into the config without range checks and returns the first problem as text,
     * or null once all keys are applied. Fields the JSON does not name keep WifiConfig's defaults.
     * Id and name set each other, so when both are given the one iterated last wins.
     */
    private static String applyConfigJson(final WifiConfig config, final JSONObject json)
    {
        // The loop stops at the first failing key after the earlier keys have already been
        // written. updateParam discards the config when an error comes back.
        for (final String name : (Set<String>) json.keySet())
        {
            if (name == null)
            {
                return "NULL json name";
            }

            // A null from JsonFormat.getValue is reported together with the key.
            final String value = JsonFormat.getValue(json, name);
            if (value == null)
            {
                return "NULL value for '" + name + "'";
            }

            // Key comparison ignores case, so "ID" and "Id" both match.
            if (name.equalsIgnoreCase("id"))
            {
                try
                {
                    config.id = Long.parseLong(value);
                    // An id of "3" gives the name "wlan3"; non-numeric text such as "x" fails
                    // parseLong and returns the id error.
                    config.name = "wlan" + config.id;
                }
                catch (NumberFormatException e)
                {
                    return "Invalid WifiConfig.id value";
                }
            }
            else if (name.equalsIgnoreCase("name"))
            {
                // The pattern also matches plain "wlan". Then substring(4) is empty, parseLong
                // throws, and the name error is returned. "wlan12" sets the id to 12.
                if (value.matches("wlan[0-9]*"))
                {
                    try
                    {
                        config.id = Long.parseLong(value.substring(4).trim());
                    }
                    catch (NumberFormatException e)
                    {
                        return "Invalid WifiConfig.name value";
                    }
                    config.name = value;
                } 
                else
                {
                    return "Name must be in form wlan[ID]";
                }
            }
            else if (name.equalsIgnoreCase("chan"))
            {
                // Stored as given. Unlike setAttribute, no table is consulted here, so text such
                // as "999" is kept.
                config.channel = value;
            }
            else if (name.equalsIgnoreCase("type"))
            {
                config.type = value;
            }
            else if (name.equalsIgnoreCase("band"))
            {
                config.band = value;
            }
            else if (name.equalsIgnoreCase("bw"))
            {
                config.bw = value;
            }
            else if (name.equalsIgnoreCase("pwr"))
            {
                config.pwrLvl = value;
            }
            else if (name.equalsIgnoreCase("a1"))
            {
                config.ant1Mode = value;
            }
            else if (name.equalsIgnoreCase("a2"))
            {
                config.ant2Mode = value;
            }
            else if (name.equalsIgnoreCase("a3"))
            {
                config.ant3Mode = value;
            }
            else if (name.equalsIgnoreCase("a4"))
            {
                config.ant4Mode = value;
            }
            else if (name.equalsIgnoreCase("mcs"))
            {
                config.mcsIndex = value;
            }
            else if (name.equalsIgnoreCase("gi"))
            {
                config.gi = value;
            }
            else
            {
                // Any other key, chipset included, fails the whole entry.
                return "Unknown writeable WifiConfig attribute '" + name + "'";
            }
        }
        return null;
    }

    /**
     * Appends the body of a JSON object without its surrounding braces: the class, then a
     * wifiConfigs array with one object per config. The keys are written in alphabetical order and
     * match the keys applyConfigJson accepts.
     */
    public final void asJson(final StringBuilder sb)
    {
        // The first field gets an empty separator; each later field passes ",".
        JsonFormat.appendField(sb, "", "class", "WifiNode");

        // The leading comma joins the array to the class field written just before it.
        sb.append(",\"wifiConfigs\":[");
        for (int i=0; i < list.size(); ++i)
        {
            if (i > 0)
            {
                sb.append(",");
            }
            sb.append("{");
            WifiConfig config = list.get(i);
            // A null entry is written as an empty object {}.
            if (config != null)
            {
                JsonFormat.appendField(sb, "", "a1", JsonFormat.quote(config.ant1Mode));
                JsonFormat.appendField(sb, ",", "a2", JsonFormat.quote(config.ant2Mode));
                JsonFormat.appendField(sb, ",", "a3", JsonFormat.quote(config.ant3Mode));
                JsonFormat.appendField(sb, ",", "a4", JsonFormat.quote(config.ant4Mode));
                JsonFormat.appendField(sb, ",", "band", JsonFormat.quote(config.band));
                JsonFormat.appendField(sb, ",", "bw", JsonFormat.quote(config.bw));
                JsonFormat.appendField(sb, ",", "chan", JsonFormat.quote(config.channel));
                JsonFormat.appendField(sb, ",", "gi", JsonFormat.quote(config.gi));
                // Written as a number, not quoted, unlike the other fields.
                JsonFormat.appendField(sb, ",", "id", config.id.longValue()); // note: id is long
                JsonFormat.appendField(sb, ",", "mcs", JsonFormat.quote(config.mcsIndex));
                // The name is rebuilt from the id rather than taken from the name field, so id -1
                // is written as "wlan-1".
                JsonFormat.appendField(sb, ",", "name", JsonFormat.quote("wlan" + config.id));
                JsonFormat.appendField(sb, ",", "pwr", JsonFormat.quote(config.pwrLvl));
                JsonFormat.appendField(sb, ",", "type", JsonFormat.quote(config.type));
            }
            sb.append("}");
        }
        sb.append("]");
    }

    /**
     * Runs each entry of JSON_UPDATERS against the whole JSON object in array order and returns
     * the first non-null error; null means no updater reported one. What each updater reads from
     * the object is decided inside JsonFormat.JsonUpdater.
     */
    public final String updateVw2(final JSONObject json)
    {
        for (JsonFormat.JsonUpdater<P_WifiNode> updater : JSON_UPDATERS)
        {
            // This is the update overload that takes the node and the whole JSON object, not the
            // per-value method the entries override.
            String error = updater.update(this, json);
            if (error != null)
            {
                return error;
            }
        }
        return null;
    }
}
