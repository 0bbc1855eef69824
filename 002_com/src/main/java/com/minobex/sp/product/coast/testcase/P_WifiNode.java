/*
 * Describes the wireless settings of a node as an ordered list of WifiConfig entries and exposes
 * them through TCL attribute access and JSON read and write. Static tables link WifiType to
 * WifiBand to BwOption, so a caller can ask which bands, bandwidths and channels a type allows for
 * a card-type row of WIFI_TYPES. GetMcsSet and GetGuardIntervalSet derive MCS and guard choices
 * from the type name, a band index and an antenna count. On the TCL side, scripts create, fetch
 * and delete WifiConfig children by index and set each field against its allowed list. updateParam
 * replaces the whole list from JSON, and asJson writes it back. The static initializers run in
 * textual order, so every array they read must be declared above them.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Key Class: P_WifiNode
 * 
 * TCL Class: WifiNode
 * 
 * Description: The WifiNode parameter is a list of WifiConfig objects which defines the Wireless configuration.
 * */
public final class P_WifiNode extends TclAccessBase
{
	// Name Constants
    private static final String NAME_A  = "a";
    private static final String NAME_G  = "g";
    private static final String NAME_N  = "n";
    private static final String NAME_AC  = "ac";
    /**
     * These two strings serve as band names in WifiBand, in WIFI_TYPE_N_BANDS and in the
     * WifiConfig defaults, so changing one changes what every band lookup and range check matches.
     */
    private static final String NAME_2G  = "2.4GHz";
    private static final String NAME_5G  = "5.0GHz";

    // Bandwidth options: These define the WifiConfig bw parameter values
    public static final String BW_20 = "20MHz", BW_40 = "40MHz", BW_80 = "80MHz", BW_160 = "160MHz";
    /**
     * Range list that setAttribute uses for bw, so any of the four is accepted whatever the type
     * or band.
     */
    public static final String[] BW_ALL = { BW_20, BW_40, BW_80, BW_160 };
    
    // Channel options
    public static final String WIFI_CHAN_AUTO = "Auto";

    public static final String[] WIFI_2G_BANDS = { NAME_2G };
    public static final String[] WIFI_5G_BANDS = { NAME_5G };
    /**
     * Band choices for a type with more than one band, in this order. getBandNames returns it, and
     * setAttribute uses it as the range for band, so Auto is a valid stored band.
     */
    public static final String[] WIFI_TYPE_N_BANDS = { WIFI_CHAN_AUTO, NAME_5G, NAME_2G };
    
    /**
     * The 2.4GHz channels, shared by both the 20MHz and 40MHz 2.4GHz options.
     */
    public static final String[] CHANS_2G_ALL =  { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" };
    public static final String[] CHANS_5G_ALL =  { "36", "40", "44", "48", "149", "153", "157", "161" };
    /**
     * Narrower 5GHz lists for wider bandwidths. The 40MHz list keeps every other entry of the
     * eight 20MHz channels (36, 44, 149, 157), and the 80MHz list keeps every other entry of that
     * (36, 149).
     */
    public static final String[] CHANS_5G_BW40 = { "36",     "44",  "149",   "157" };
    public static final String[] CHANS_5G_BW80 = { "36",                   "149" };
    /**
     * Holds 100, which appears in no other channel list, so WIFI_ALL_CHANS lacks it. For that
     * reason setAttribute checks this list before WIFI_ALL_CHANS when storing chan.
     */
    public static final String[] CHANS_5G_BW160 = { "36",               "100" };    
    /**
     * Sized as Auto plus every 2.4GHz and 5GHz 20MHz channel: 1 + 11 + 8 = 20 slots. The static
     * block below fills it and must come after the arrays it reads.
     */
    public static final String[] WIFI_ALL_CHANS = new String[CHANS_2G_ALL.length+CHANS_5G_ALL.length+1];
    static
    {
        // Init ALL channels array, the first entry is "Auto"
        int i = 0;
        // Auto takes index 0, channels 1 to 11 take indexes 1 to 11, and 36 to 161 take indexes 12
        // to 19. i ends at 20, equal to the array length.
        WIFI_ALL_CHANS[i++] = WIFI_CHAN_AUTO;
        for (int j = 0; j < CHANS_2G_ALL.length; j++)
        {
            WIFI_ALL_CHANS[i++] = CHANS_2G_ALL[j];
        }
        for (int j = 0; j < CHANS_5G_ALL.length; j++)
        {
            WIFI_ALL_CHANS[i++] = CHANS_5G_ALL[j];
        }
    }

    /**
     * Ties a bandwidth name to the channels allowed with it. The channel array is held by
     * reference, so changing one of its elements changes every option and table that shares that
     * array.
     */
    private static class BwOption
    {
        /** Public Immutables. */
        public final String name; //bw name
        public final String[] channelList; //allowed channels for this bw

        /** Constructor - a bandwidth option. */
        public BwOption(final String name, final String[] channelList)
        {
            this.name = name;
            this.channelList = channelList;
        }
    }
    
    /**
     * One option per band and bandwidth. The 2.4GHz 40MHz option keeps all eleven channels, while
     * the 5GHz options narrow as the bandwidth grows.
     */
    private static final BwOption BW_OPT_2G_20  = new BwOption(BW_20, CHANS_2G_ALL);
    private static final BwOption BW_OPT_5G_20  = new BwOption(BW_20, CHANS_5G_ALL);
    private static final BwOption BW_OPT_2G_40  = new BwOption(BW_40, CHANS_2G_ALL);
    private static final BwOption BW_OPT_5G_40  = new BwOption(BW_40, CHANS_5G_BW40);
    private static final BwOption BW_OPT_5G_80  = new BwOption(BW_80, CHANS_5G_BW80);
    private static final BwOption BW_OPT_5G_160 = new BwOption(BW_160, CHANS_5G_BW160);
    /**
     * Bandwidth sets ordered narrowest first. The suffix counts the options, and WifiBand copies
     * their names in this order.
     */
    private static final BwOption[] WIFI_2G_BWOPTS_1 = { BW_OPT_2G_20 };
    private static final BwOption[] WIFI_2G_BWOPTS_2 = { BW_OPT_2G_20, BW_OPT_2G_40 };
    private static final BwOption[] WIFI_5G_BWOPTS_1 = { BW_OPT_5G_20 };
    private static final BwOption[] WIFI_5G_BWOPTS_2 = { BW_OPT_5G_20, BW_OPT_5G_40 };
    private static final BwOption[] WIFI_5G_BWOPTS_3 = { BW_OPT_5G_20, BW_OPT_5G_40, BW_OPT_5G_80 };
    private static final BwOption[] WIFI_5G_BWOPTS_4 = { BW_OPT_5G_20, BW_OPT_5G_40, BW_OPT_5G_80, BW_OPT_5G_160 };
    
    /**
     * A band name and the bandwidths it supports. bwNames is built once in the constructor and
     * runs parallel to bwOptions, so index i names bwOptions[i].
     */
    public static class WifiBand
    {
        /** Public Immutables. */
        public final String name; //band name
        public final BwOption[] bwOptions;
        public final String[] bwNames;//list of bwOptions names

        /** Constructor - a wifi band. */
        public WifiBand(final String name, final BwOption[] bwOptions)
        {
            this.name = name;
            this.bwOptions = bwOptions;
            // Filled from bwOptions in order; for example, WIFI_5G_BWOPTS_3 gives {20MHz, 40MHz,
            // 80MHz}.
            this.bwNames = new String[bwOptions.length];
            for (int i = 0; i < bwOptions.length; i++)
            {
                bwNames[i] = bwOptions[i].name;
            }
        }
    }
        
    /**
     * The same band name appears several times with different bandwidth sets. For example, 5.0GHz
     * offers only 20MHz for type a but four bandwidths for the wide ac variant.
     */
    private static final WifiBand WIFI_2G_TYPE_G = new WifiBand(NAME_2G, WIFI_2G_BWOPTS_1);
    private static final WifiBand WIFI_2G_TYPE_N = new WifiBand(NAME_2G, WIFI_2G_BWOPTS_2);
    private static final WifiBand WIFI_5G_TYPE_A = new WifiBand(NAME_5G, WIFI_5G_BWOPTS_1);
    private static final WifiBand WIFI_5G_TYPE_N = new WifiBand(NAME_5G, WIFI_5G_BWOPTS_2);
    private static final WifiBand WIFI_5G_TYPE_AC = new WifiBand(NAME_5G, WIFI_5G_BWOPTS_3);
    private static final WifiBand WIFI_5G_TYPE_ACW2 = new WifiBand(NAME_5G, WIFI_5G_BWOPTS_4);

    /**
     * Groups bands under a standard name. The lookup methods walk bands in array order, and
     * bands[0] doubles as the choice when the band is Auto, so the order of the array passed in
     * matters.
     */
    public static class WifiType
    {
        /** Public Immutables. */
        public final String name; //Class will output as "802.11" + name
        private final WifiBand[] bands;
        private final String[] bandNames;

        /** Constructor - a wifi type. */
        public WifiType(final String name, final WifiBand[] bands)
        {
            this.name = name;
            this.bands = bands;
            // Parallel to bands, built here so getBandNames can return it without rebuilding.
            this.bandNames = new String[bands.length];
            for (int i = 0; i < bands.length; i++)
            {
                bandNames[i] = bands[i].name;
            }
        }
        @Override public String toString() { return "802.11" + name; }
                
        /** Get list of Band options for this WiFiType. */
        public String[] getBandNames(boolean auto)
        {
            // Only a type with more than one band, which among the tables here is WIFI_802_11N,
            // can return the fixed Auto/5.0GHz/2.4GHz list, and only when auto is false.
            // Single-band types return their own band name, for example {5.0GHz} for type a.
            if (bands.length > 1 && !auto)
            {
                return WIFI_TYPE_N_BANDS;
            }
            return bandNames;
        }
        
        /** Get list of Bandwidth options for this WiFiType and given band.  none=>Error is returned if band is not supported by this WiFiType. */
        public String[] getBwOptions(String band)
        {
            // For Auto, the first band's bandwidths are offered. For WIFI_802_11N the first band
            // is 2.4GHz, which gives {20MHz, 40MHz}.
            if (WIFI_CHAN_AUTO.equals(band))
            {
                return bands[0].bwNames;
            }
            for (int i = 0; i < bands.length; i++)
            {
                if (bands[i].name.equals(band))
                {
                    return bands[i].bwNames;
                }
            }
            // An unsupported band yields a one-element array holding Error rather than null, so
            // callers always receive an array.
            return new String[] { "Error" }; 
        }
        
        /** Get list of Channel options for this WiFiType band and bw.  none=>Error is returned if band & bw combination is not supported by this WiFiType. */
        public String[] getChannelList(String band, String bw)
        {
            // Auto ignores bw and returns the same 20-entry array for every type.
            if (WIFI_CHAN_AUTO.equals(band))
            {
                return WIFI_ALL_CHANS;
            }
            // Band and bandwidth must both match exactly. For example, type ac with 5.0GHz and
            // 80MHz returns {36, 149}, while 2.4GHz for ac matches no band and falls through to
            // Error.
            for (int i = 0; i < bands.length; i++)
            {
                if (bands[i].name.equals(band))
                {
                    for (int j = 0; j < bands[i].bwOptions.length; j++)
                    {
                        if (bands[i].bwOptions[j].name.equals(bw))
                        {
                            return bands[i].bwOptions[j].channelList;
                        }
                    }
                }
            }
            return new String[] { "Error" }; 
        }
    }
    
    /**
     * The single-band n variants share the name n with WIFI_802_11N, and both ac entries share ac.
     * Anything keyed by name alone, such as GetMcsSet, GetGuardIntervalSet or the type range
     * check, therefore treats them alike.
     */
    public static final WifiType WIFI_802_11A  = new WifiType(NAME_A, new WifiBand[] { WIFI_5G_TYPE_A });
    public static final WifiType WIFI_802_11G  = new WifiType(NAME_G, new WifiBand[] { WIFI_2G_TYPE_G });
    public static final WifiType WIFI_802_11N  = new WifiType(NAME_N, new WifiBand[] { WIFI_2G_TYPE_N, WIFI_5G_TYPE_N });
    public static final WifiType WIFI_802_11N_5G = new WifiType(NAME_N, new WifiBand[] { WIFI_5G_TYPE_N });
    public static final WifiType WIFI_802_11N_2G = new WifiType(NAME_N, new WifiBand[] { WIFI_2G_TYPE_N });
    public static final WifiType WIFI_802_11AC = new WifiType(NAME_AC, new WifiBand[] { WIFI_5G_TYPE_AC });
    public static final WifiType WIFI_802_11ACW2 = new WifiType(NAME_AC, new WifiBand[] { WIFI_5G_TYPE_ACW2 });
    
    // Wireless Type options, one row per card type index
    public static final WifiType[][] WIFI_TYPES = new WifiType[][]
        { 
            { WIFI_802_11A, WIFI_802_11G, WIFI_802_11N,     WIFI_802_11AC },
            { WIFI_802_11A, WIFI_802_11G, WIFI_802_11N },
            { WIFI_802_11A,               WIFI_802_11N_5G,  WIFI_802_11ACW2 },
            { WIFI_802_11N_2G }
         };
    /**
     * Names accepted by setAttribute for type. They cover the name field of every entry in
     * WIFI_TYPES.
     */
    public static final String[] WIFI_TYPES_TCL_API = new String[] { NAME_A, NAME_G, NAME_N, NAME_AC };

    /** Wifi type display names and values. */
	public static final NVPair[] WIFI_TC_TYPES = new NVPair[] 
		{
	        new NVPair(WIFI_802_11A.toString(), WIFI_802_11A.name),
			new NVPair(WIFI_802_11G.toString(), WIFI_802_11G.name),
			new NVPair(WIFI_802_11N.toString(), WIFI_802_11N.name),
	        new NVPair(WIFI_802_11AC.toString(), WIFI_802_11AC.name), 
		};

    // Power level options
    public static final NVPair PWR_LVL_MAX = new NVPair("Maximum", "0"),
    							PWR_LVL_1 = new NVPair("Max - 15dBm", "1"),
                                PWR_LVL_2 = new NVPair("Max - 13dBm", "2"),
                                PWR_LVL_3 = new NVPair("Max - 11dBm", "3"),
                                PWR_LVL_4 = new NVPair("Max - 9dBm", "4"),
                                PWR_LVL_5 = new NVPair("Max - 7dBm", "5"),
                                PWR_LVL_6 = new NVPair("Max - 6dBm", "6"),
                                PWR_LVL_7 = new NVPair("Max - 5dBm", "7"),
                                PWR_LVL_8 = new NVPair("Max - 4dBm", "8"),
                                PWR_LVL_9 = new NVPair("Max - 3dBm", "9"),
                                PWR_LVL_10 = new NVPair("Max - 2dBm", "10"),
                                PWR_LVL_11 = new NVPair("Max - 1dBm", "11");    
                                
                                
    /**
     * Ordered from the maximum down: index 0 is the maximum (value 0) and index 1 holds level 11.
     * List position and level value therefore differ after the first entry.
     */
    public static final NVPair[] POWER_LEVELS = new NVPair[] 
		{ 
    		PWR_LVL_MAX,
    		PWR_LVL_11,
    		PWR_LVL_10,
    		PWR_LVL_9,
    		PWR_LVL_8,
    		PWR_LVL_7,
    		PWR_LVL_6,
    		PWR_LVL_5,
    		PWR_LVL_4,
    		PWR_LVL_3,
    		PWR_LVL_2,
    		PWR_LVL_1 
		};

    /** POWER_LEVELS indexes as array of Strings 0-11. */
    public static final String[] POWER_LEVELS_TCL_API;
    static
    {
        // One string per POWER_LEVELS index, 0 to 11. The twelve levels are valued 0 to 11, so
        // these strings form the same set as the level values, and setAttribute accepts any of
        // them.
        POWER_LEVELS_TCL_API = new String[POWER_LEVELS.length];
        for (int i = 0; i < POWER_LEVELS.length; i++)
        {
            POWER_LEVELS_TCL_API[i] = String.valueOf(i);
        }
    }

    /** MCS level / Data Rate options */
    public static final NVPair 
    			MCS_AUTO = new NVPair("Auto", "Auto"), 
    			MCS_0 = new NVPair("0", "0"),
    			MCS_1 = new NVPair("1", "1"),
    			MCS_2 = new NVPair("2", "2"),
    			MCS_3 = new NVPair("3", "3"),
    			MCS_4 = new NVPair("4", "4"),
    			MCS_5 = new NVPair("5", "5"),
    			MCS_6 = new NVPair("6", "6"),
    			MCS_7 = new NVPair("7", "7"),
    			MCS_8 = new NVPair("8", "8"),
    			MCS_9 = new NVPair("9", "9"),
    			MCS_10 = new NVPair("10", "10"),
    			MCS_11 = new NVPair("11", "11"),
    			MCS_12 = new NVPair("12", "12"),
    			MCS_13 = new NVPair("13", "13"),
    			MCS_14 = new NVPair("14", "14"),
    			MCS_15 = new NVPair("15", "15"),
    			MCS_16 = new NVPair("16", "16"),
    			MCS_17 = new NVPair("17", "17"),
    			MCS_18 = new NVPair("18", "18"),
    			MCS_19 = new NVPair("19", "19"),
    			MCS_20 = new NVPair("20", "20");
    
    /**
     * MCS subsets returned by GetMcsSet. Each starts with Auto and then runs from 0 to the number
     * in its name; for example, MCS_AUTO_TO_7 holds 9 entries.
     */
    public static final NVPair[] MCS_AUTO_ONLY = { MCS_AUTO };
    public static final NVPair[] MCS_AUTO_TO_4 = { MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4 };
    public static final NVPair[] MCS_AUTO_TO_7 = { MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7 };
    public static final NVPair[] MCS_AUTO_TO_9 = { MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7, MCS_8, MCS_9 };
    public static final NVPair[] MCS_AUTO_TO_12 = { MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7, MCS_8, MCS_9, MCS_10, MCS_11, MCS_12 };
    public static final NVPair[] MCS_AUTO_TO_20 = { 
    		MCS_AUTO, MCS_0, MCS_1, MCS_2, MCS_3, MCS_4, MCS_5, MCS_6, MCS_7, MCS_8, MCS_9, 
    		MCS_10, MCS_11, MCS_12, MCS_13, MCS_14, MCS_15, MCS_16, MCS_17, MCS_18, MCS_19, MCS_20 };
 
    /** MCS_AUTO_TO_20 values as array of Strings Auto, 0-20. */
    public static final String[] MCS_INDEXES_TCL_API;
    static
    {
        // Copies the value of each of the 22 entries, giving Auto and then 0 to 20 as the range
        // setAttribute uses for mcs.
        MCS_INDEXES_TCL_API = new String[MCS_AUTO_TO_20.length];
        for (int i = 0; i < MCS_AUTO_TO_20.length; i++)
        {
            MCS_INDEXES_TCL_API[i] = MCS_AUTO_TO_20[i].value; 
        }
    }

    
    // Guard Interval options
    public static final NVPair GI_AUTO = new NVPair("Auto", "auto"), GI_SHORT = new NVPair("Short", "short"), GI_LONG = new NVPair("Long", "long");

    /**
     * Guard subsets returned by GetGuardIntervalSet, one of these three for each case it handles.
     */
    public static final NVPair[] GUARD_AUTO = { GI_AUTO };
    public static final NVPair[] GUARD_SHORT = { GI_SHORT };
    public static final NVPair[] GUARD_SHORT_LONG = { GI_SHORT, GI_LONG };
    
    /** GUARD values as array of Strings auto, short, long. */
    public static final String[] GUARD_TCL_API = { "auto", "short", "long" };
    
    // Antenna Modes
    public static final String ANTENNA_ON = "On", ANTENNA_OFF = "Off";
    /**
     * Range list for a1 to a4 in setAttribute.
     */
    public static final String[] ANTENNA_MODES = { ANTENNA_ON, ANTENNA_OFF };

    /** WifiConfigs of this node. */
    public final ArrayList<WifiConfig> list = new ArrayList<WifiConfig>();

    /** Default constructor. */
    public P_WifiNode() { super("WifiNode"); }
    
    /** Constructs a list with copies of the contents of the passed in list. */
    public P_WifiNode(final ArrayList<WifiConfig>  configs)
    {
        super("WifiNode");
        this.list.clear();
        // Each config is copied through the WifiConfig copy constructor, so later edits to the
        // passed list or its entries do not reach this node.
        for (WifiConfig config : configs)
        {
            list.add(new WifiConfig(config));
        }
    }

    /** copy constructor for a full deep copy */
    public P_WifiNode(P_WifiNode that)
    {
        super("WifiNode");
        this.list.clear();
        // Same deep copy as above. The copies share only String values, which cannot change.
        for (WifiConfig config : that.list)
        {
            list.add(new WifiConfig(config));
        }
    }

    /** Equals all items in list equal to eachother in same order. */
    @Override public boolean equals(final Object obj)
    {
    	// Equal only when both lists have the same length and each pair at the same position is
    	// equal by WifiConfig.equals. The same configs in a different order compare unequal.
    	if (obj instanceof P_WifiNode)
    	{
    		final P_WifiNode that = (P_WifiNode) obj;
    		if (that.list.size() == this.list.size())
    		{
    			for (int i=0; i<this.list.size(); i++)
    			{
    				if (!that.list.get(i).equals(this.list.get(i)))
    				{
    					return false;
    				}
    			}
    			return true;
    		}
    	}
    	return false;
    }

    /** Build text listing, one line per WifiConfig. */
    @Override public String toString() 
    {
        String result = "WifiNode:\n";
    	for (int i=0; i<list.size(); i++)
    	{
    		result+= list.get(i).toString() + "\n";
    	}
    	return result;
	}
    
    /** Returns true if a WifiConfig with the specified id is in the list. */
    public boolean isAvailable(final Long id) { for (int i=0; i<list.size(); i++) { if (list.get(i).id.equals(id)) return true; } return false; }

    // --------------------------------------------------------------------------------------------------------
    // TCL
    // --------------------------------------------------------------------------------------------------------

	@Override
	public TclObject getAllAttributes() throws TclException 
	{
        // Returns the class name followed by a children pair. The children are keyed WifiConfig0,
        // WifiConfig1 and so on by list position, the same index used by getAttribute,
        // getChildHandle and deleteChild.
        final TclUtil attrs = new TclUtil();
        attrs.add("Class", tclName);
        TclUtil kids = new TclUtil();
        for (int i=0; i<list.size(); i++) { kids.add("WifiConfig"+i, list.get(i)); }
        attrs.add(TclUtil.CreatePair("children", kids.getList()));
	    return attrs.getList();
	}

	@Override /*getAttribute*/
	public TclObject getAttribute(final TclJavaObjectRef ref) throws TclException
    {
        // The name is lowercased, so attribute names from TCL match regardless of case.
        final String name = ref.name.toLowerCase();
        final int index = ref.index;

        // handle array attributes - check invalid indexes
        if (name.equals("children") || name.startsWith("children-wificonfig") || name.startsWith("children-config"))
        {
       		TclUtil.ParseChild(name);
       		// A negative index asks for every child. A non-negative index must be below the list
       		// size, or NoChildAt is thrown; for example, index 2 with two configs fails.
       		if (index < 0)
            {
                final TclUtil kids = new TclUtil();
            	for (int i=0; i<list.size(); i++) { kids.add("WifiConfig"+i, list.get(i)); }
                return kids.getList();
            }
            else if (index < list.size())
            {
            	// The pair name carries the index, so the result looks the same as the matching
            	// entry in the full listing.
            	return TclUtil.CreatePair("WifiConfig"+index, list.get(index));
            }
       		throw TclUtil.NoChildAt("WifiConfig", index);
        }
        else if (name.equals("class"))
        {
            return TclUtil.CreatePair("Class", tclName);
        }
        throw TclUtil.UnknownAttribute(tclName, name);
    }

	@Override /*getChildHandle*/
	public TclAccess getChildHandle(final List<TclJavaObjectRef> refs) throws TclException
	{
	    TclUtil.DisplayTrace(refs);
	    // Only the first reference is resolved; the remaining entries of refs are not read here.
	    TclJavaObjectRef ref = refs.get(0);
	    String name = ref.name.toLowerCase();
	    // Negative indexes are clamped to 0, so a reference with no usable index returns the first
	    // config.
	    int index = (ref.index <= 0 ? 0 : ref.index);
	    if ("wificonfig".equals(name) || "config".equals(name))
	    {
	    	return list.get(index);
	    }
	    throw TclUtil.UnknownChild(tclName, name);
	}
	
	@Override /*deleteChild*/
	public void deleteChild(final TclJavaObjectRef ref) throws TclException
	{
	    // Same clamp as getChildHandle, so a negative index deletes the first config.
	    int index = (ref.index <= 0 ? 0 : ref.index);
	    String name = ref.name.toLowerCase();
	    if ("wificonfig".equals(name) || "config".equals(name))
	    {
	    	TclUtil.DeleteListItem(list, index, "WifiConfig");
	    }
        else
        {
            throw TclUtil.UndeletableChild(tclName, name);
        }	    
	}

	@Override /*createChild*/
	public TclAccess create(final String childType, final TclObject... values) throws TclException
	{
	    String name = childType.toLowerCase();
	    // wificonfig and config are accepted as the same child type. The values are not read. The
	    // new config starts with the defaults, including id -1, is appended at the end, and is
	    // returned so the caller can set its attributes.
	    if ("wificonfig".equals(name) || "config".equals(name))
	    {
	    	WifiConfig rc = new WifiConfig();
	    	list.add(rc);
	    	return rc;
	    }
	    throw TclUtil.UnknownChild(tclName, name);
	}
	
	// --------------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------
	/** Returns the WifiType with the given name for the given card type index, or null if none matches. */
	public static WifiType GetType(final String wifiTypeName, final int driverIdx)
	{
		// driverIdx selects a row of WIFI_TYPES and must lie within the length of
		// WifiPhy.CARD_TYPES. The first entry in the row whose name matches wins: n in row 2
		// returns the 5GHz-only variant, while in row 0 it returns the two-band one. The method
		// returns null for an index outside that range or a name the row lacks.
		if (driverIdx >= 0 && driverIdx < WifiPhy.CARD_TYPES.length)
		{
			for (int i = 0; i < WIFI_TYPES[driverIdx].length; i++)
			{
				if (WIFI_TYPES[driverIdx][i].name.equals(wifiTypeName))
				{
					return WIFI_TYPES[driverIdx][i];
				}
			}
		}
    	return null;
	}
	
    /**
     * Gets available MCS set based on given list of selected parameters.
     * 
     * @param wifiType - wifi node type (see {@link P_WifiNode#WIFI_TYPES_TCL_API})
     * @param bandIndex - index of the selected band option
     * @param antennas - number of antennas currently in use
     * @return the MCS options for the given selection. */
    public static NVPair[] GetMcsSet(final String wifiType, final int bandIndex, final int antennas)
	{
        // The type is compared by name, so any type named n or ac counts. Other names, such as a
        // or g, end with Auto only.
        boolean ac = WIFI_802_11AC.name.equals(wifiType);
        boolean n = WIFI_802_11N.name.equals(wifiType);

        // Band indexes 0 and 2 cap ac at MCS 9 and n at 7, and index 3 always gives Auto only. Any
        // other index gives n a set sized by antennas; for example, n on band 1 with two antennas
        // returns 14 entries, Auto and 0 to 12. An antenna count outside 1 to 3 falls through to
        // Auto only.
        if (bandIndex == 0 || bandIndex == 2)
        {        
            if (ac)
            {
                return MCS_AUTO_TO_9; //Auto-9
            }
            else if (n)
            {
                return MCS_AUTO_TO_7; //Auto-7
            }
        }
        else if (bandIndex == 3)
        {   
            return MCS_AUTO_ONLY; //Auto only
        }
        else if (n)
        {
	        if (antennas == 3) { return MCS_AUTO_TO_20; }//Auto-20	        
	        else if (antennas == 2) { return MCS_AUTO_TO_12; }//Auto-12	        
	        else if (antennas == 1) { return MCS_AUTO_TO_4; }//Auto-4	        
		}
	        
        return MCS_AUTO_ONLY;
    }
    
    
    /**
     * Gets available Guard Interval set based on given list of selected parameters.  
     * 
     * @param wifiType - wifi node type (see {@link P_WifiNode#WIFI_TYPES_TCL_API})
     * @param bandIndex - index of the selected band option
     * @return the Guard Interval options for the given selection. */
    public static NVPair[] GetGuardIntervalSet(final String wifiType, final int bandIndex)
	{
        boolean ac = WIFI_802_11AC.name.equals(wifiType);
        boolean n = WIFI_802_11N.name.equals(wifiType);

        // Follows the same branches as GetMcsSet. Band 0 or 2 gives Short for ac or n, and band 3
        // gives Short for every type. Any other band gives n both Short and Long, and all
        // remaining cases get Auto.
        if (bandIndex == 0 || bandIndex == 2)
        {        
            if (ac || n) { return GUARD_SHORT; }
        }
        else if (bandIndex == 3)
        {
            return GUARD_SHORT;
        }
        else if (n)
        {
	        return GUARD_SHORT_LONG;
		}
	        
        return GUARD_AUTO;
    }
    
    
	// --------------------------------------------------------------------------------------------------------
	// JSON Serialization
	// --------------------------------------------------------------------------------------------------------

    
    /** Updates this test parameter from the given json representation of it.
     * @param json json of the test case being edited.
     * @return error string if the parameter provided is invalid, null if valid. */
	public String updateParam(final JSONObject json)
	{
	    String msg = null;
        // Parse out JSON name and allocate children
        for (final Map.Entry<Object, Object> e : ((Set<Map.Entry<Object, Object>>)json.entrySet()))
        {
            final String jname = e.getKey().toString();
            if (jname == null)
                return "NULL json name";
            if (jname.equalsIgnoreCase("wificonfigs"))
            {
                if (!(e.getValue() instanceof JSONArray))
                    return "wifiConfigs attribute should be an array";
                // New configs are built into a temporary list and swapped in only after every
                // element parses, so a bad element leaves the current list as it was.
                final ArrayList<WifiConfig> tmpList = new ArrayList<WifiConfig>();
                final JSONArray ja = (JSONArray) e.getValue();
                for (int i=0; i < ja.size(); i++)
                {
                    final WifiConfig node = new WifiConfig();
                    if ((msg = updateParam(node, (JSONObject) ja.get(i))) != null)
                    {
                        // The message names the position of the failing element in the array,
                        // counted from 0.
                        return "Invalid wifiConfigs[ " + i +"]: " + msg;
                    }
                    tmpList.add(node);
                }
                list.clear();
                list.addAll(tmpList);
            }
            else if (jname.equalsIgnoreCase("class"))
            {
                // class may be sent but must still name WifiNode, compared without regard to case.
                if (!"wifinode".equalsIgnoreCase(JsonUtil.RetrieveJsonPathValue(json, jname)))
                {
                    return "class attribute cannot be changed";
                }
            }
            else
                return "Unknown writeable WifiNode attribute '"+jname+"'";
        }
	    return null;
	}
	
	/** Internal method, update a single WifiConfig object from json.
	 * @param json json of the wifi config.
	 * @return error string if the parameter provided is invalid, null if valid. */
	private String updateParam(final WifiConfig wifi, final JSONObject json)
	{
		// Keys are applied one at a time to the given config, and the first bad key or value
		// returns an error. The caller then discards that config, so partly set fields never reach
		// the list.
		for (final String key : (Set<String>) json.keySet())
        {
            if (key == null)
                return "NULL json name";
            final String jval = JsonUtil.RetrieveJsonPathValue(json, key);
            if (jval == null)
            	return "NULL value for '" + key + "'";
            // Setting id also rewrites name as wlan followed by the id, so 7 gives wlan7. If both
            // id and name are present, whichever the iteration reaches later sets the final pair.
            if (key.equalsIgnoreCase("id"))
            {
            	try
            	{
        			wifi.id = Long.parseLong(jval);
        			wifi.name = "wlan" + wifi.id;
            	}
            	catch (NumberFormatException e)
            	{
            		return "Invalid WifiConfig.id value";
            	}
            }
            else if (key.equalsIgnoreCase("name"))
            {
            	// The pattern accepts wlan with no digits. That case passes an empty string to
            	// parseLong and returns the invalid name error. For wlan12, the id becomes 12.
            	if (jval.matches("wlan[0-9]*"))
            	{
	            	try
	            	{
	        			wifi.id = Long.parseLong(jval.substring(4).trim());
	            	}
	            	catch (NumberFormatException e)
	            	{
	            		return "Invalid WifiConfig.name value";
	            	}
	        		wifi.name = jval;
            	}
            	else
            		return "Name must be in form wlan[ID]";
            }
            else if (key.equalsIgnoreCase("chan"))
            {
            	// This and the remaining fields are stored as given; the range checks made by
            	// WifiConfig.setAttribute do not run on this path.
            	wifi.channel = jval;
            }
            else if (key.equalsIgnoreCase("type"))
            {
            	wifi.type = jval;
            }
            else if (key.equalsIgnoreCase("band"))
            {
            	wifi.band = jval;
            }
            else if (key.equalsIgnoreCase("bw"))
            {
            	wifi.bw = jval;
            }
            else if (key.equalsIgnoreCase("pwr"))
            {
            	wifi.pwrLvl = jval;
            }
            else if (key.equalsIgnoreCase("a1"))
            {
            	wifi.ant1Mode = jval;
            }
            else if (key.equalsIgnoreCase("a2"))
            {
            	wifi.ant2Mode = jval;
            }
            else if (key.equalsIgnoreCase("a3"))
            {
            	wifi.ant3Mode = jval;
            }
            else if (key.equalsIgnoreCase("a4"))
            {
            	wifi.ant4Mode = jval;
            }
            else if (key.equalsIgnoreCase("mcs"))
            {
            	wifi.mcsIndex = jval;
            }
            else if (key.equalsIgnoreCase("gi"))
            {
            	wifi.gi = jval;
            }
            else
                return "Unknown writeable WifiConfig attribute '"+key+"'";
        }
		return null;		
	}
    
    /** Converts this test parameter into simple JSON text. */ 
	public void asJson(final StringBuilder buf, final String tab)
	{
        // Keys are written in alphabetical order with a comma after each except the last, type.
        // Objects in the array are separated by commas, and a null entry is written as an empty
        // object.
        final String tab2 = tab + "  ";
        final String tab3 = tab2 + "  ";
		buf.append("\n");
		JsonUtil.Print(buf, tab, "class", "WifiNode");
		buf.append(",\n" + tab + "\"wifiConfigs\": [");
		for (int i=0; i< list.size(); i++)
		{
			if (i > 0) buf.append(",");
			buf.append("\n" + tab2 + "{\n");
			final WifiConfig wifi = list.get(i);
			if (wifi != null)
			{
				JsonUtil.Print(buf, tab3, "a1",   JsonUtil.Escape(wifi.ant1Mode));    buf.append(",\n");
				JsonUtil.Print(buf, tab3, "a2",   JsonUtil.Escape(wifi.ant2Mode));    buf.append(",\n");
				JsonUtil.Print(buf, tab3, "a3",   JsonUtil.Escape(wifi.ant3Mode));    buf.append(",\n");
				JsonUtil.Print(buf, tab3, "a4",   JsonUtil.Escape(wifi.ant4Mode));    buf.append(",\n");
				JsonUtil.Print(buf, tab3, "band", JsonUtil.Escape(wifi.band));        buf.append(",\n");
				JsonUtil.Print(buf, tab3, "bw",   JsonUtil.Escape(wifi.bw));          buf.append(",\n");
				JsonUtil.Print(buf, tab3, "chan", JsonUtil.Escape(wifi.channel));     buf.append(",\n");
				JsonUtil.Print(buf, tab3, "gi",   JsonUtil.Escape(wifi.gi));          buf.append(",\n");
				// id is written as a number from the unboxed Long rather than as a quoted string.
				JsonUtil.Print(buf, tab3, "id",   wifi.id.longValue());               buf.append(",\n");
				JsonUtil.Print(buf, tab3, "mcs",  JsonUtil.Escape(wifi.mcsIndex));    buf.append(",\n");
				// name is rebuilt from the id rather than taken from the name field, so id 3 is
				// always written as wlan3. updateParam reads it back into the same id.
				JsonUtil.Print(buf, tab3, "name", JsonUtil.Escape("wlan"+wifi.id));   buf.append(",\n");
				JsonUtil.Print(buf, tab3, "pwr",  JsonUtil.Escape(wifi.pwrLvl));      buf.append(",\n");
				JsonUtil.Print(buf, tab3, "type", JsonUtil.Escape(wifi.type));
			}
			buf.append("\n" + tab2 + "}");			
		}
		buf.append("\n" + tab + "]");		
		buf.append("\n");
	}
	
	// --------------------------------------------------------------------------------------------------------
	// JSON DESERIALIZE
	// --------------------------------------------------------------------------------------------------------
	/** JSON attribute setters, currently without effect. */
	private static final JsonUtil.JsonSetter[] JSON_SETTER = new JsonUtil.JsonSetter[] {
	    new JsonUtil.JsonSetter<P_WifiNode>("A", JsonUtil.JsonSetter.Type.STRING) { @Override public void update(P_WifiNode pJson, String j) { } },
	    new JsonUtil.JsonSetter<P_WifiNode>("B", JsonUtil.JsonSetter.Type.STRING) { @Override public void update(P_WifiNode pJson, String j) { } },
	};

    /** Sets values of this parameter from the given JSON object.
     * @param json json object
     * @return error if invalid or null if ok. */
    public String updateVw2(JSONObject json)
    {
        String msg = null;
        // Runs the setters in array order and returns the first non-null message, or null when
        // every setter returns null.
        for (JsonUtil.JsonSetter setter : JSON_SETTER)
        {
            if ((msg = setter.update(this, json)) != null)
                return msg;
        }
        return null;
    }

	
	
	// --------------------------------------------------------------------------------------------------------
    // WIFI CONFIG CLASS	
	// --------------------------------------------------------------------------------------------------------
	/** 
	 * WifiConfig Class: wireless configuration of a single wlan interface 
	 * */
    public static final class WifiConfig extends TclAccessBase
    {
        public Long id;
        public String name;
        public String chipset;
        public String channel;
        public String type;
        public String band;
        public String bw;
        public String pwrLvl;
        public String ant1Mode;
        public String ant2Mode;        
        public String ant3Mode;
        public String ant4Mode;
        public String mcsIndex;
        public String gi;
        /**
         * activeInTest and numUes are set only by the constructors and field access. They are
         * still copied and compared by equals.
         */
        public boolean activeInTest;
        public Long numUes = 0L;

        
        /** Default Constructor. */
        public WifiConfig() 
        {
            super("WifiConfig");
            // The defaults form a type a setup: a's only band is 5.0GHz with just 20MHz, and
            // channel 36 is first in its channel list. The empty name makes getName fall back to
            // WifiPhy.GetName.
            this.id = -1L;
            this.name = "";
            this.chipset = "";
            this.channel = CHANS_5G_ALL[0];
            this.type = WIFI_TC_TYPES[0].value;
            this.band = NAME_5G;
            this.bw = BW_20;
            this.pwrLvl = PWR_LVL_MAX.value;
            this.ant1Mode = ANTENNA_ON;
            this.ant2Mode = ANTENNA_ON;
            this.ant3Mode = ANTENNA_ON;
            this.ant4Mode = ANTENNA_ON;
            this.mcsIndex = MCS_AUTO.value;
            this.gi = "";
            this.activeInTest = false;
        }
        
        /** Copy Constructor. */
        public WifiConfig(final WifiConfig that) 
        {
            super("WifiConfig");
            // id and numUes get new Long objects, and the strings can be shared because String
            // values cannot change.
            this.id = new Long(that.id);
            this.name = that.name;
            this.chipset = that.chipset;
            this.channel = that.channel;
            this.type = that.type;
            this.band = that.band;
            this.bw = that.bw;
            this.pwrLvl = that.pwrLvl;
            this.ant1Mode = that.ant1Mode;
            this.ant2Mode = that.ant2Mode;
            this.ant3Mode = that.ant3Mode;
            this.ant4Mode = that.ant4Mode;
            this.mcsIndex = that.mcsIndex;
            this.gi = that.gi;
            this.activeInTest = that.activeInTest;
            this.numUes = new Long(that.numUes);
        }
        
        /** Constructs a default wifi config based on the specific wireless physical capabilities. */
        public WifiConfig(final WifiPhy phy)
        {
            super("WifiConfig");
            this.id = new Long(phy.id);
            this.name = phy.getName();
            this.chipset = phy.driverName;
            this.channel = CHANS_5G_ALL[0];
            this.type = WIFI_TC_TYPES[0].value;
            this.band = NAME_5G;
            this.bw = BW_20;
            this.pwrLvl = PWR_LVL_MAX.value;
            this.ant1Mode = ANTENNA_ON;
            this.ant2Mode = ANTENNA_ON;
            this.ant3Mode = ANTENNA_ON;
            // A fourth antenna is on only for phys with more than three antennas, so a
            // three-antenna phy gets a4 Off. a1 to a3 are on regardless.
            if (phy.numAntenna > 3)
            {
                this.ant4Mode = ANTENNA_ON;
            }
            else
            {
                this.ant4Mode = ANTENNA_OFF;
            }
            this.mcsIndex = MCS_AUTO.value;
            this.gi = "";
            this.activeInTest = false;
        }
        
        /** Gets the logical name (wlanX), derived from the id if no name is set */
        public String getName()
        {
            // A name shorter than two characters, including the empty default, counts as unset and
            // is derived from the id instead.
            if (this.name == null || this.name.length() < 2)
            {
                return WifiPhy.GetName(this.id.intValue());
            }
            return this.name;
        }
        
        @Override
        public String toString()
        {
            // Leaves out chipset and activeInTest, so two configs can print the same yet compare
            // unequal.
            return "WIFICONFIG id="+id+" name="+name+" chan="+channel+" type="+type+" band="+band+" bw="+bw+" pwr="+pwrLvl+" a1="+ant1Mode+" a2="+ant2Mode+" a3="+ant3Mode+" mcs="+mcsIndex+" gi="+gi+" a4="+ant4Mode+" ues="+numUes;
        }

        @Override
		public boolean equals(final Object obj)
        {
        	if (obj instanceof WifiConfig)
        	{
	        	final WifiConfig that = (WifiConfig) obj;
	            // name and chipset are left out, so configs that differ only in those compare
	            // equal. Every other field, including activeInTest and numUes, must match.
	            if (that.id.equals(this.id) && 
	            		that.channel.equals(this.channel) && 
	            		that.type.equals(this.type) && 
	            		that.band.equals(this.band) && 
	            		that.bw.equals(this.bw) && 
	            		that.pwrLvl.equals(this.pwrLvl) && 
	            		that.ant1Mode.equals(this.ant1Mode) && 
	            		that.ant2Mode.equals(this.ant2Mode) && 
	            		that.ant3Mode.equals(this.ant3Mode) && 
	            		that.ant4Mode.equals(this.ant4Mode) && 
	            		that.mcsIndex.equals(this.mcsIndex) && 
	            		that.gi.equals(this.gi) && 
	            		that.activeInTest == this.activeInTest &&
	            		that.numUes.equals(this.numUes)    
	            		)
	            {
	    			return true;
	            }
        	}
            return false;        	
		}

        // --------------------------------------------------------------------------------------------------------
    	// Wifi Config TCL Access
    	// --------------------------------------------------------------------------------------------------------
        
	    @Override
		public TclObject getAllAttributes() throws TclException 
		{
	        // Attributes are listed alphabetically. Name comes from getName, so an unset name
	        // shows the derived one.
	        final TclUtil attrs = new TclUtil();
	        attrs.add("A1", this.ant1Mode);
	        attrs.add("A2", this.ant2Mode);
	        attrs.add("A3", this.ant3Mode);
	        attrs.add("A4", this.ant4Mode);
	        attrs.add("Band", this.band);
	        attrs.add("Bw", this.bw);
	        attrs.add("Chan", this.channel);
	        attrs.add("Gi", this.gi);
	        attrs.add("Id", String.valueOf(this.id));
	        attrs.add("Mcs", this.mcsIndex);
	        attrs.add("Name", getName());
	        attrs.add("Pwr", this.pwrLvl);
	        attrs.add("Type", this.type);
		    return attrs.getList();
		}

	    @Override /*getAttribute*/
		public TclObject getAttribute(final TclJavaObjectRef ref) throws TclException 
	    {
	        final String name = ref.name.toLowerCase();
	        
	        // A WifiConfig has no children, so any children request throws.
	        if (name.equals("children") || name.startsWith("children-"))
	        {
	            throw TclUtil.NoChildrenMsg(tclName);
	        }
	        else if (name.equals("id"))
	        {
	            return TclUtil.CreatePair("Id", String.valueOf(this.id));	            
	        }
	        else if (name.equals("name"))
	        {
	            return TclUtil.CreatePair("Name", getName());	            
	        }
	        else if (name.equals("chan"))
	        {
	            return TclUtil.CreatePair("Chan", this.channel);	            
	        }
	        else if (name.equals("type"))
	        {
	            return TclUtil.CreatePair("Type", this.type);	            
	        }
	        else if (name.equals("band"))
	        {
	            return TclUtil.CreatePair("Band", this.band);	            
	        }
	        else if (name.equals("bw"))
	        {
	            return TclUtil.CreatePair("Bw", this.bw);	            
	        }
	        else if (name.equals("pwr"))
	        {
	            return TclUtil.CreatePair("Pwr", this.pwrLvl);	            
	        }
	        else if (name.equals("a1"))
	        {
	            return TclUtil.CreatePair("A1", this.ant1Mode);	            
	        }
	        else if (name.equals("a2"))
	        {
	            return TclUtil.CreatePair("A2", this.ant2Mode);	            
	        }
	        else if (name.equals("a3"))
	        {
	            return TclUtil.CreatePair("A3", this.ant3Mode);	            
	        }
	        else if (name.equals("a4"))
	        {
	            return TclUtil.CreatePair("A4", this.ant4Mode);	            
	        }
	        else if (name.equals("mcs"))
	        {
	            return TclUtil.CreatePair("Mcs", this.mcsIndex);	            
	        }
	        else if (name.equals("gi"))
	        {
	            return TclUtil.CreatePair("Gi", this.gi);	            
	        }
	        throw TclUtil.UnknownAttribute(tclName, name);
	    }   
	    
	    @Override /*setAttribute*/ 
		public void setAttribute(final TclJavaObjectRef ref, final TclObject val) throws TclException
	    {
	        final String name = ref.name.toLowerCase();
	        
	        if (name.equals("id"))
	        {
	            // id and name are kept in step: a new id rewrites the name through
	            // WifiPhy.GetName, and a valid name sets the id through WifiPhy.GetId.
	            this.id = TclUtil.ParseLong(val);
	            this.name = WifiPhy.GetName(this.id.intValue());
	        }
	        else if (name.equals("name"))
	        {
	        	String check = val.toString();
	        	// Uses the same wlan[0-9]* pattern as the JSON path. Anything else throws before
	        	// either field changes.
	        	if (check.matches("wlan[0-9]*"))
	        	{
		            this.name = val.toString();
		            this.id = WifiPhy.GetId(this.name);
	        	}
	        	else
            		throw TclUtil.InvalidArguments("Name must be in form wlan[ID]");
	        }
	        else if (name.equals("chan"))
	        {
	            final String chan = val.toString();
	            // CHANS_5G_BW160 is checked first because its channel 100 is missing from
	            // WIFI_ALL_CHANS. Every other channel, and Auto, must be one of the 20 entries
	            // there.
	            this.channel = Strings.Contains(CHANS_5G_BW160, chan) ? chan : TclUtil.CheckRange("Chan", chan, WIFI_ALL_CHANS); 
	        }
	        else if (name.equals("type"))
	        {
	            // Each setter from here on checks only its own value against its list; for
	            // example, band accepts Auto, 5.0GHz or 2.4GHz whatever the type. Whether band, bw
	            // and chan fit the type is not tested here.
	            this.type = TclUtil.CheckRange("Type", val.toString(), WIFI_TYPES_TCL_API);
	        }
	        else if (name.equals("band"))
	        {
	            this.band = TclUtil.CheckRange("Band", val.toString(), WIFI_TYPE_N_BANDS);
	        }
	        else if (name.equals("bw"))
	        {
	            this.bw = TclUtil.CheckRange("Bw", val.toString(), BW_ALL);
	        }
	        else if (name.equals("pwr"))
	        {
	            // Accepts the strings 0 to 11, which cover every power level value.
	            this.pwrLvl = TclUtil.CheckRange("Pwr", val.toString(), POWER_LEVELS_TCL_API);
	        }
	        else if (name.equals("a1"))
	        {
	            this.ant1Mode = TclUtil.CheckRange("A1", val.toString(), ANTENNA_MODES);
	        }
	        else if (name.equals("a2"))
	        {
	            this.ant2Mode = TclUtil.CheckRange("A2", val.toString(), ANTENNA_MODES);
	        }
	        else if (name.equals("a3"))
	        {
	            this.ant3Mode = TclUtil.CheckRange("A3", val.toString(), ANTENNA_MODES);
	        }
	        else if (name.equals("a4"))
	        {
	            this.ant4Mode = TclUtil.CheckRange("A4", val.toString(), ANTENNA_MODES);
	        }
	        else if (name.equals("mcs"))
	        {
	            // Accepts Auto or 0 to 20 regardless of which subset GetMcsSet would offer for the
	            // current type, band and antennas.
	            this.mcsIndex = TclUtil.CheckRange("Mcs", val.toString(), MCS_INDEXES_TCL_API);
	        }
	        else if (name.equals("gi"))
	        {
	            this.gi = TclUtil.CheckRange("Gi", val.toString(), GUARD_TCL_API);
	        }
	        else
	        {
	        	throw TclUtil.UnknownWritableAttribute(tclName, name);
	        }
	    }	    
	    
    }

}
