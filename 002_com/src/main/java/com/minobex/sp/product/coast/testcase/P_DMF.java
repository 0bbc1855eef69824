package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class P_DMF {

    /** The protocols a DMF may have, and those of which a test case takes one instance only. */
    public static final String[] ALL_DMFS_ = TcProfileInfo.ALL_DMF_PROTOCOLS;
    public static final String[] SINGLE_INSTANCE_DMFS = {TcProfileInfo.WEB_AUTH, TcProfileInfo.O_AUTH, TcProfileInfo.OIDC};

    public final Pair[] list; // mainflow name/lib
    public final AData[] aData;
    
	public String[] protocolFilter = null;
	public boolean checkPorts;
	public boolean clientPortOnly;
	public int contextPeriod = 1;
    public int targetHost;

    public Boolean httpStats = null;
    public Boolean strictPause = null;
    public Boolean udpEstStats = null;

    public final static int MAX_DMFS_PER_TC = 325;

    public static final String EDITING = "ts_data_editing";
    public static final String HTTP_OLD = "ts_data_http_old";
    public static final String LITE = "ts_data_lite";

    public static final class Pair {
		public final int library;
        public final String name;
        public String protocol;
		// Lite.
        public int targetHost;

        public Pair(int library, String name) {
            this.library = library;
            this.name = name;
            this.protocol = null;
        }
        public Pair(int library, String name, String protocol) {
            this.library = library;
            this.name = name;
            this.protocol = protocol;
        }
        public Pair(Pair other) {
            this.library = other.library;
            this.name = other.name;
            this.protocol = other.protocol;
        }
        public boolean supportsUdp() {
            return protocol != null && protocol.equalsIgnoreCase("udp");
        }

        public boolean supportsHttpStats() {
            // A protocol counts for HTTP stats if it starts with "http" and no "2" appears from
            // the fourth character on, so "http2" is excluded while "https" is not.
            return protocol != null && protocol.startsWith("http") && !protocol.substring(3).contains("2");  // exclude HTTP/2
        }
        public boolean supportsStrictPause() {
            // Strict pause is unsupported for protocols starting with FB_PREFIX or exactly
            // matching an entry in STRICT_PAUSE_NOT_SUPPORT_LIST (case-sensitive).
            return protocol != null && !protocol.startsWith(FB_PREFIX) && !STRICT_PAUSE_NOT_SUPPORT_LIST.stream().anyMatch(str -> str.equals(protocol));
        }
        @Override
		public String toString() {
			// A library of -1 or SUBFLOW_LIB_IND has no library prefix, and neither does any Pair
			// when the library index is not loaded.
			if (DataUtil.LibraryIndex != null && library != -1 && library != SUBFLOW_LIB_IND) {
				return DataUtil.LibraryIndex.get(library) + "/" + name;
			} else {
				return name;
			}
		}
        @Override
        public boolean equals(Object obj) {

            if (obj instanceof Pair) {
                Pair other = (Pair)obj;
                return other.library == library && other.name.equals(name);
            } else {
                return false;
            }
        }
    }

    public static class AData {
        public Pair mainflow;
        public String mixType = "";
        public float rate;
        public int startPaused;
        public Pair[] subflows;
        public Row[] rows;

        public AData(Pair mf) {
            this.mainflow = mf;
            this.subflows = new Pair[0];
            this.rows = new Row[0];
        }

        public AData(Pair mf, Pair[] sfs, Row[] rows) {
            this.mainflow = mf;
            this.subflows = sfs;
            this.rows = rows;
        }

        public AData(AData other) {
            this.mainflow = new Pair(other.mainflow);
            this.subflows = new Pair[other.subflows.length];
            for (int i = 0; i < other.subflows.length; i++) {
                this.subflows[i] = new Pair(other.subflows[i]);
            }
            this.rows = new Row[other.rows.length];
            for (int i = 0; i < other.rows.length; i++) {
                this.rows[i] = new Row(other.rows[i]);
            }
            this.rate = other.rate;
            this.mixType = other.mixType;
            this.startPaused = other.startPaused;
        }

        @Override
        public String toString() {
            // Throws if there are no subflows.
            return subflows[0].name;
        }

        @Override
        public boolean equals(Object obj) {            
            if (obj instanceof AData) {
                AData o = (AData)obj;

                // startPaused is not compared, so groups that differ only in it are equal.
                return this.mainflow.equals(o.mainflow) &&
                    Arrays.equals(this.subflows, o.subflows) &&
                    this.mixType.equals(o.mixType) &&
                    this.rate == o.rate &&
                    Arrays.equals(o.rows, this.rows) /* rows order matters */;
            } else {
                
                return false;
            }
        }
    }

    public static final class Row {
        public int node;
        public int context;
        public String transport;
        /* advanced */
        public boolean overridePort;
        public int clientPort;
        public int role;
        public long ratingGroup;
        public long serviceId;

        public static final int ROLE_DEFAULT = 0;
        public static final int ROLE_CLIENT = 1;
        public static final int ROLE_SERVER = 2;
        public static final String TR_ANY = "Any";
        public static final String TR_IP4 = "IPv4";
        public static final String TR_IP6 = "IPv6";

        public Row(int node, int context, String transport, boolean overridePort, int clientPort, int role, long ratingGroup, long serviceId) {
            this.node = node;
            this.context = context;
            this.transport = transport;
            this.overridePort = overridePort;
            this.clientPort = clientPort;
            this.role = role;
            this.ratingGroup = ratingGroup;
            this.serviceId = serviceId;
        }

        public Row(Row other) {
			this.node = other.node;
			this.context = other.context;
			this.transport = other.transport;
			this.overridePort = other.overridePort;
			this.clientPort = other.clientPort;
			this.role = other.role;
			this.ratingGroup = other.ratingGroup;
			this.serviceId = other.serviceId;
        }

        public boolean equals(Object obj) {
            if (obj instanceof Row) {

                Row o = (Row)obj;

                if (this.node != o.node)
                    return false;

                if (this.context != o.context)
                    return false;

                // A null transport throws here.
                if (!this.transport.equals(o.transport))
                    return false;

                if (this.overridePort != o.overridePort)
                    return false;

                if (this.role != o.role)
                    return false;

                if (this.ratingGroup != o.ratingGroup)
                    return false;

                if (this.serviceId != o.serviceId)
                    return false;

                // The client port only counts toward equality when the port is overridden, so rows
                // differing only in an unused clientPort compare equal.
                if (this.overridePort && this.clientPort != o.clientPort)
                    return false;
                
                return true;
            } else {
                
                return false;
            }
        }
    }
    
	public static final List<String> STRICT_PAUSE_NOT_SUPPORT_LIST = Arrays.asList("rtpvoice", "rtpvideo", "ulp", "abr", "tracert");
    public static final String FB_PREFIX = "fb";
    public static int MAX_DMFs = 15;
	
	public static final int SUBFLOW_LIB_IND = -9999;
	
	public P_DMF(Pair[] list) {
		this.list = list;
		this.aData = new AData[0];
	}
    public P_DMF(Pair[] list, AData[] aData) {
        this.list = list;
        this.aData = aData;
    }
    
    // create a new DMF list, keeping the other settings from dmf
    public P_DMF(P_DMF dmf, Pair[] list, AData[] aData) {
        this.list = list;
        this.aData = aData;
        this.protocolFilter = dmf.protocolFilter;
        this.checkPorts = dmf.checkPorts;
        this.targetHost = dmf.targetHost;
        this.contextPeriod = dmf.contextPeriod;
        this.httpStats = dmf.httpStats;
        this.strictPause = dmf.strictPause;
        this.udpEstStats = dmf.udpEstStats;
    }
    
	/**
	 * A shallow copy: the arrays are new but hold the same Pair and AData objects, so changing a
	 * mainflow or group through the copy affects the original.
	 */
	public P_DMF(P_DMF dmf) {
		this.list = new Pair[dmf.list.length];
		System.arraycopy(dmf.list, 0, this.list, 0, dmf.list.length);		
        this.aData = new AData[dmf.aData.length];
		System.arraycopy(dmf.aData, 0, this.aData, 0, dmf.aData.length);
		this.protocolFilter = dmf.protocolFilter;
		this.checkPorts = dmf.checkPorts;
		this.targetHost = dmf.targetHost;
		this.contextPeriod = dmf.contextPeriod;
        this.httpStats = dmf.httpStats;
        this.strictPause = dmf.strictPause;
        this.udpEstStats = dmf.udpEstStats;
	}
    
    public final boolean supportsUdpEstStats() {
        if (this.list == null) {
            return false;
        }
        
        for(P_DMF.Pair pair : this.list) {
            if(pair.supportsUdp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other support checks this does not guard against a null list.
     */
    public boolean supportsHttpStats() {
        for (P_DMF.Pair pair : this.list) {
            if (pair.supportsHttpStats()) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean supportStrictPause() {
        if (this.list == null) {
            return false;
        }
        
        for (P_DMF.Pair pair : this.list) {
            if (pair.supportsStrictPause()) {
                return true;
            }
        }
        return false;
    }

    public static boolean SupportsStrictPause(Collection<Pair> mainflowsList) {
        for (P_DMF.Pair pair : mainflowsList) {
            if (pair.supportsStrictPause()) {
                return true;
            }
        }
        return false;
    }

    public static boolean supportsUdpEstStats(Collection<Pair> mainflowsList) {
        for (P_DMF.Pair pair : mainflowsList) {
            if (pair.supportsUdp()) {
                return true;
            }
        }
        return false;
    }
    public static boolean SupportsHttpStats(Collection<Pair> mainflowsList) {
        for (P_DMF.Pair pair : mainflowsList) {
            if (pair.supportsHttpStats()) {
                return true;
            }
        }
        return false;
    }
    
	// Lite.
	public int getNumberOfLiteDmfHosts() {
		int maxHost = targetHost;
		for (Pair p : this.list) {
			if (p.targetHost > maxHost) {
				maxHost = p.targetHost;
			}
		}
		return maxHost + 1;
	}

    @Override
    public String toString() {
        String s = "";
        // Names are joined with ", " and no trailing separator.
        for (int i = 0; i < this.list.length-1; i++) {
            s += this.list[i].name + ", ";
        }
        if (this.list.length > 0) {
            s += this.list[this.list.length-1].name; 
        }
        if (this.aData.length > 0) {
            s += " #mainflow_instances=" + this.aData.length;
        }
        if (this.httpStats != null) {
            s += " #httpStats=" + this.httpStats;
        }
        if (this.strictPause != null) {
            s += " #strictPause=" + this.strictPause;
        }
        if (this.udpEstStats != null) {
            s += " #udpEstStats=" + this.udpEstStats;
        }
        return s;
    }

    
    /**
     * Compares lists and instance groups in order plus the three optional flags; protocolFilter,
     * checkPorts, targetHost and contextPeriod are ignored.
     */
    public boolean equals(Object obj) {
        
        if (obj instanceof P_DMF) {
            P_DMF dmf = (P_DMF)obj;

            if (dmf.list.length != this.list.length)
                return false;

            for (int i = 0; i < this.list.length; i++) {

                if (!dmf.list[i].equals(this.list[i]))
                    return false;
            }

            if (dmf.aData.length != this.aData.length)
                return false;

            for (int i = 0; i < this.aData.length; i++) {
                
                if (!dmf.aData[i].equals(this.aData[i]))
                    return false;
            }

            // Boolean fields are compared by reference, so two separately boxed equal values could
            // differ here; Boolean.valueOf and autoboxing share the TRUE/FALSE instances, and null
            // only equals null.
            if (this.httpStats != dmf.httpStats) {
                return false;
            }

            if (this.strictPause != dmf.strictPause) {
                return false;
            }

            if (this.udpEstStats != dmf.udpEstStats) {
                return false;
            }

            return true;
        } else {

            return false;
        }
    }
    public String updateParam(ScriptInfo tc, String name, JSONObject jsonObj,  BiFunction<Integer, String, Object> dmfMainflowFinder, BiFunction<P_DMF.Pair, String, Object> dmfSubflowFinder) {
        // The "_replace" key is removed from the caller's JSON object before anything else, so it
        // is not rejected as an unknown attribute in the loop below.
        Object oReplace = jsonObj.remove("_replace");
        boolean replace = (oReplace != null && DataUtil.TRUE.equals(oReplace.toString()));
        // In replace mode a whole new P_DMF is built and stored under the name; this object is
        // left unchanged and the other settings (protocolFilter, checkPorts, targetHost,
        // contextPeriod) are not copied into the new one.
        if (replace) {
            P_DMF[] dmfOut = new P_DMF[1];
            String err = createDmfParameter(jsonObj, dmfOut, dmfMainflowFinder, dmfSubflowFinder);
            if (err != null) {
                return err;
            }
            tc.getP2Parameters().put(name, dmfOut[0]);
            return null;
        }

        // Keys are applied in map iteration order and edits are made in place, so an error partway
        // through returns with earlier changes already applied.
        for (Object json : jsonObj.entrySet()) {
            String sKey = ((Map.Entry) json).getKey().toString();
            if (sKey == null) {
                return "NULL json name";
            }
            if ("mainflows".equals(sKey)) {
                if (!(((Map.Entry) json).getValue() instanceof JSONArray)) {
                    return "mainflows attribute should be an array";
                }
                JSONArray jsonArray = (JSONArray) ((java.util.Map.Entry) json).getValue();
                for (int jsonIndex = 0; jsonIndex < jsonArray.size(); jsonIndex++) {
                    // JSON can edit existing mainflows only; it cannot add entries, and a shorter
                    // array leaves the trailing mainflows untouched.
                    if (jsonIndex >= list.length) {
                        return "JSON mainflows list is larger than configured mainflows";
                    }
                    Pair oldMainflow = list[jsonIndex];
                    for (Object jsonMainflow : ((JSONObject) jsonArray.get(jsonIndex)).entrySet()) {
                        String sKey2 = ((Map.Entry) jsonMainflow).getKey().toString();
                        Object sValue2 = ((Map.Entry) jsonMainflow).getValue();
                        if (sKey2 == null) {
                            return "NULL json name";
                        }
                        if (sKey2.equals("library")) {
                            int mainflowLibrary = -1;
                            try {
                                mainflowLibrary = Integer.parseInt(sValue2.toString());
                                if (mainflowLibrary != list[jsonIndex].library ) {
                                    // A new Pair is built because library and name are final; the
                                    // protocol and targetHost of the old Pair are not carried
                                    // over.
                                    list[jsonIndex] = new Pair(mainflowLibrary, list[jsonIndex].name);
                                }
                            } catch (NumberFormatException jnfe) {
                                return "mainflow library is invalid: " + sValue2;
                            }
                        } else if (sKey2.equals("name")) {
                            String mainflowName = "";
                            try {
                                mainflowName = sValue2.toString();
                                if (!mainflowName.equals(list[jsonIndex].name)) {
                                    list[jsonIndex] = new Pair(list[jsonIndex].library, mainflowName);
                                }
                            } catch (NumberFormatException jnfe) {
                                return "mainflow name is invalid: " + sValue2;
                            }
                        } else {
                            return "Unknown writeable mainflow attribute '" + sKey2 + "'";
                        }
                    }
                    // Instance groups that pointed at the old mainflow Pair are repointed to the
                    // new one so asJson can still find their mainflowIdx; this runs only after
                    // both library and name edits for the index are applied.
                    if (!oldMainflow.equals(list[jsonIndex])){
                        // The lookup runs only when a finder is supplied; without one any
                        // library/name pair is accepted.
                        if (dmfMainflowFinder != null && null == dmfMainflowFinder.apply(list[jsonIndex].library, list[jsonIndex].name)) {
                            return "mainflow DMF not found: " + list[jsonIndex];
                        }
                        for (AData a : this.aData) {
                            if (a.mainflow.equals(oldMainflow)) {
                                a.mainflow = list[jsonIndex];
                            }
                        }
                    }
                }
            } else if ("instanceGroups".equals(sKey)) {
                if (!(((java.util.Map.Entry) json).getValue() instanceof JSONArray)) {
                    return "instanceGroups attribute should be an array";
                }
                JSONArray jsonArray = (JSONArray) ((java.util.Map.Entry) json).getValue();
                for (int jsonIndex = 0; jsonIndex < jsonArray.size(); jsonIndex++) {
                    // Likewise only existing instance groups can be edited; groups cannot be added
                    // or their rows changed here.
                    if (jsonIndex >= aData.length) {
                        return "JSON instanceGroups list is larger than configured instances";
                    }
                    for (Object jsonDmfGroup : ((JSONObject) jsonArray.get(jsonIndex)).entrySet()) {
                        String sKey2 = ((Map.Entry) jsonDmfGroup).getKey().toString();
                        Object sValue2 = ((Map.Entry) jsonDmfGroup).getValue();
                        if (sKey2 == null) {
                            return "NULL json name";
                        }
                        if (sKey2.equals("rate")) {
                            float rate = 0F;
                            try {
                                rate = Float.parseFloat(sValue2.toString());
                                if (rate != aData[jsonIndex].rate) {
                                    aData[jsonIndex].rate = rate;
                                }
                            } catch (NumberFormatException jnfe) {
                                return "instanceGroup rate is invalid: " + sValue2;
                            }
                        } else if (sKey2.equals("mixType")) {
                            String mixType = "";
                            try {
                                mixType = sValue2.toString();
                                if (!mixType.equals(aData[jsonIndex].mixType)) {
                                    aData[jsonIndex].mixType = mixType;
                                }
                            } catch (NumberFormatException jnfe) {
                                return "instanceGroup mixType is invalid: " + sValue2;
                            }
                        } else {
                            return "Unknown writeable instanceGroup attribute '" + sKey2 + "'";
                        }
                    }
                }
            } else if ("httpStats".equals(sKey)) {
               Object value = ((Map.Entry) json).getValue();
                if( value == null || (!(value instanceof String) && !(value instanceof Boolean))) {
                    return "httpStats attribute should be a boolean";
                }
                else {
                    // An empty string clears the flag back to null (unset); any other string or
                    // Boolean becomes true only if it matches DataUtil.TRUE ignoring case, so
                    // anything else is false.
                    if (value.toString().length()== 0){
                       this.httpStats= null;
                    }
                    else {
                        this.httpStats = DataUtil.TRUE.equalsIgnoreCase(value.toString());
                    }
                 }  
            } else if ("strictPause".equals(sKey)) {
                Object value = ((Map.Entry) json).getValue();
                 if( value == null || (!(value instanceof String) && !(value instanceof Boolean))) {
                     return "strictPause attribute should be a boolean";
                 }
                 else {
                     if (value.toString().length()== 0){
                        this.strictPause= null;
                     }
                     else {
                         this.strictPause = DataUtil.TRUE.equalsIgnoreCase(value.toString());
                     }
                  }  
            } else if ("udpEstStats".equals(sKey)) {
                Object value = ((Map.Entry) json).getValue();
                if( value == null || (!(value instanceof String) && !(value instanceof Boolean))) {
                    return "udpEstStats attribute should be a boolean";
                }
                else {
                    if (value.toString().length()== 0){
                       this.udpEstStats= null;
                    }
                    else {
                        this.udpEstStats = DataUtil.TRUE.equalsIgnoreCase(value.toString());
                    }
                 }  
            } else if (sKey.equalsIgnoreCase("class")) {
                // The class key is accepted only with the value "dmf" (any case) so round-tripped
                // output from asJson can be fed back in.
                String type = JsonUtil.RetrieveJsonPathValue(jsonObj, sKey);
                if( !"dmf".equalsIgnoreCase(type)) {
                    return "class attribute cannot be changed";
                }
            } else {
                return "Unknown writeable Dmf attribute '" + sKey + "'";
            }
        }
        return null;
    }

    /**
     * Builds a fresh P_DMF from a full JSON description into dmfs[0]; returns an error message or
     * null on success, and dmfs[0] is set only on success.
     */
    private String createDmfParameter(JSONObject jsonObj, P_DMF[] dmfs, BiFunction<Integer, String, Object> dmfMainflowFinder, BiFunction<P_DMF.Pair, String, Object> dmfSubflowFinder) {
        JSONArray jsonArray = null;
        List<Pair> mainflows = new ArrayList<>();
        List<RepositoryItemInfo> mainflowInfos = new ArrayList<>();
        List<AData> instanceGroups = new ArrayList<>();
        Boolean httpStats = null;
        Boolean strictPause = null;
        Boolean udpEstStats = null;

        // Loop over the top level JSON attributes to create the DMF
        for (Object json : jsonObj.entrySet()) {
            String sKey = ((Map.Entry) json).getKey().toString();
            if (sKey == null) {
                return "NULL json name";
            }
            if ("mainflows".equals(sKey)) {
                if (!(((Map.Entry) json).getValue() instanceof JSONArray)) {
                    return "mainflows attribute should be an array";
                }
                JSONArray mainflowArray = (JSONArray) ((java.util.Map.Entry) json).getValue();
                for (int flowIndex = 0; flowIndex < mainflowArray.size(); flowIndex++) {
                    
                    // Mainflow Json
                    int library = -1;
                    String name = "";
                    for (Object jsonMainflow : ((JSONObject) mainflowArray.get(flowIndex)).entrySet()) {
                        String sKey2 = ((Map.Entry) jsonMainflow).getKey().toString();
                        Object sValue2 = ((Map.Entry) jsonMainflow).getValue();
                        if (sKey2 == null) {
                            return "NULL json name";
                        }
                        if (sKey2.equals("library")) {
                            try {
                                library = JsonUtil.ParseInt(sValue2.toString());
                            } catch (Exception jnfe) {
                                return "mainflow library is invalid: " + sValue2;
                            }
                        } else if (sKey2.equals("name")) {
                            try {
                                name = sValue2.toString();
                            } catch (NumberFormatException jnfe) {
                                return "mainflow name is invalid: " + sValue2;
                            }
                        } else {
                            return "Unknown writeable mainflow attribute '" + sKey2 + "'";
                        }
                    }
                    // Library -1 is the "not given" marker, so an explicit library of -1 is
                    // rejected the same as a missing one.
                    if( library == -1 || name.length() == 0) {
                        return "Invalid mainflow[" + flowIndex + "], missing library or name";                        
                    }

                    // Lookup the mainflow and verify that it exists
                    RepositoryItemInfo mainflowInfo = null;
                    if (dmfMainflowFinder != null) {
                        mainflowInfo = (RepositoryItemInfo)dmfMainflowFinder.apply(library, name);
                        if (null == mainflowInfo ) {
                            return "Invalid mainflow[" + flowIndex + "], not found";
                        }
                    }

                    // Add the mainflow along with its protocol
                    if( mainflowInfo != null) {
                        // The protocol comes from the repository item's meta1 value; the support
                        // checks for UDP, HTTP stats and strict pause depend on it.
                        mainflows.add(new Pair(library, name, mainflowInfo.getMeta1() ));
                        mainflowInfos.add(mainflowInfo);
                    }
                }
            } else if ("instanceGroups".equals(sKey)) {
                if (!(((java.util.Map.Entry) json).getValue() instanceof JSONArray)) {
                    return "instanceGroups attribute should be an array";
                }
                jsonArray = (JSONArray) ((java.util.Map.Entry) json).getValue();
            } else if ("httpStats".equals(sKey)) {
               Object value = ((Map.Entry) json).getValue();
                if( value == null || (!(value instanceof String) && !(value instanceof Boolean))) {
                    return "httpStats attribute should be a boolean";
                }
                else {
                    if (value.toString().length()== 0){
                       httpStats = null;
                    }
                    else {
                        httpStats = DataUtil.TRUE.equalsIgnoreCase(value.toString());
                    }
                 }  
            } else if ("strictPause".equals(sKey)) {
               Object value = ((Map.Entry) json).getValue();
                if( value == null || (!(value instanceof String) && !(value instanceof Boolean))) {
                    return "strictPause attribute should be a boolean";
                }
                else {
                    if (value.toString().length()== 0){
                       strictPause= null;
                    }
                    else {
                        strictPause = DataUtil.TRUE.equalsIgnoreCase(value.toString());
                    }
                 }  
            } else if ("udpEstStats".equals(sKey)) {
               Object value = ((Map.Entry) json).getValue();
                if( value == null || (!(value instanceof String) && !(value instanceof Boolean))) {
                    return "udpEstStats attribute should be a boolean";
                }
                else {
                    if (value.toString().length()== 0){
                       udpEstStats= null;
                    }
                    else {
                        udpEstStats = DataUtil.TRUE.equalsIgnoreCase(value.toString());
                    }
                 }  
            } else if (sKey.equalsIgnoreCase("class")) {
                String type = JsonUtil.RetrieveJsonPathValue(jsonObj, sKey);
                if( !"dmf".equalsIgnoreCase(type)) {
                    return "class attribute cannot be changed";
                }
            } else {
                return "Unknown writeable Dmf attribute '" + sKey + "'";
            }
        }
        // instanceGroups is read after the loop because mainflows may appear after it in the JSON;
        // groups are resolved only once all mainflows are known.
        if (jsonArray == null) {
            return "Missing mandatory instanceGroups";
        }
        
        // Loop over the JSON instance groups array for the provided list mainflows
        for (int jsonIndex = 0; jsonIndex < jsonArray.size(); jsonIndex++) {
            
            // Loop over the instance group attributes creating the instance groups that make up this DMF
            List<Row> mfRows = new ArrayList<>();
            int mainflowIndex = -1;
            String mixType = "";
            float rate = 0;
            for (Object jsonDmfGroup : ((JSONObject) jsonArray.get(jsonIndex)).entrySet()) {
                String sKey2 = ((Map.Entry) jsonDmfGroup).getKey().toString();
                Object sValue2 = ((Map.Entry) jsonDmfGroup).getValue();
                if (sKey2 == null) {
                    return "instanceGroups[" + jsonIndex + "] NULL json name";
                }
                if (sKey2.equals("rate")) {
                    try {
                        rate = Float.parseFloat(sValue2.toString());
                    } catch (NumberFormatException jnfe) {
                        return "instanceGroups[" + jsonIndex + "] rate is invalid: " + sValue2;
                    }
                } else if (sKey2.equals("mixType")) {
                    mixType = sValue2.toString();
                } else if (sKey2.equals("mainflowIdx")) {
                    try {
                        mainflowIndex = JsonUtil.ParseInt(sValue2.toString());
                    } catch (Exception jnfe) {
                        // The message says rate although the failing key is mainflowIdx.
                        return "instanceGroups[" + jsonIndex + "] rate is invalid: " + sValue2;
                    }
                } else if (sKey2.equals("rows")) {
                    if (!(sValue2 instanceof JSONArray)) {
                        return "instanceGroups[" + jsonIndex + "].row attribute should be an array";
                    }
                    JSONArray rows = (JSONArray)sValue2;
                    for (int rowsIndex = 0; rowsIndex < rows.size(); rowsIndex++) {
                        JSONObject row = (JSONObject)rows.get(rowsIndex);
                        Row[] cdr = new Row[1];
                        String ret = null;
                        try {
                            ret = this.createDmfRow(row, cdr);
                        } catch (Exception outer_ex) {
                            // Any exception from row parsing, such as a bad number, is turned into
                            // the error text rather than propagated.
                            ret = outer_ex.toString();
                        }
                        if (ret != null) {
                            return "instanceGroups[" + jsonIndex + "].row[" + rowsIndex + "], " + ret;
                        }
                        mfRows.add(cdr[0]);
                    }
                } else {
                    return "Unknown writeable instanceGroup attribute '" + sKey2 + "'";
                }
            }
            
            // Create a new instance group for the mainflowIndex referenced
            if (mainflowIndex < 0  || mainflowIndex >= mainflows.size()) {
                return "instanceGroups[" + jsonIndex + "], invalid mainflowIdx";
            }
            Pair mainflow = mainflows.get(mainflowIndex);
            
            // Find the subflows for this mainflow
            Pair[] subflows = new Pair[0];
            if (null != dmfSubflowFinder) {
                subflows = (Pair[])dmfSubflowFinder.apply(mainflow, null);
            }
            // Each instance group needs one row for its mainflow plus one per subflow, e.g. 2
            // subflows need 3 rows; with no subflow finder the array is empty and exactly 1 row is
            // required, and a null finder result also requires exactly 1 row.
            if ((subflows == null && mfRows.size() != 1) || (subflows != null && subflows.length+1 != mfRows.size())) {
                // Expect one row for the mainflow and one for each of its subflows (if any)
                return "instanceGroups[" + jsonIndex + "], invalid Instance information, subflow count mismatch for DMF '" + mainflow.toString() + "'";
            }
            AData ag = new AData(mainflow, subflows, mfRows.toArray(new Row[mfRows.size()]));
            instanceGroups.add(ag);
            ag.mixType = mixType;
            ag.rate    = rate;
        }
        
        dmfs[0] = new P_DMF(mainflows.toArray(new Pair[mainflows.size()]), instanceGroups.toArray(new AData[instanceGroups.size()]));
        dmfs[0].httpStats = httpStats;
        dmfs[0].strictPause = strictPause;
        dmfs[0].udpEstStats = udpEstStats;

        return null;
    }

    /**
     * Parses one row into cdr[0]; unset fields keep the defaults, e.g. clientPort -1 and an empty
     * transport. Parse errors are thrown, not returned.
     */
    private String createDmfRow(JSONObject row, Row[] cdr) throws Exception {
        String ret = null;
        int node = 0;
        int context = 0;
        String transport = "";
        /* advanced */
        boolean overridePort = false;
        int clientPort = -1;
        int role = 0;
        long ratingGroup = 0;
        long serviceId = 0;

        for (Object json : row.entrySet()) {
            String name = ((Map.Entry) json).getKey().toString();
            String value = JsonUtil.RetrieveJsonPathValue(row, name);
            if (name == null) {
                return "NULL json name";
            }

            
            if ("clientPort".equalsIgnoreCase(name)) {
                clientPort = JsonUtil.ParseInt(value);
            } else if ("overridePort".equalsIgnoreCase(name)) {
                overridePort = JsonUtil.ParseBoolean(value);
            } else if ("context".equalsIgnoreCase(name)) {
                context = JsonUtil.ParseInt(value);
            } else if ("transport".equalsIgnoreCase(name)) {
                transport = value;
            } else if ("role".equalsIgnoreCase(name)) {
                role = JsonUtil.ParseInt(value);
            } else if ("ratingGroup".equalsIgnoreCase(name)) {
                // ratingGroup and serviceId are long but parsed as int, so values beyond the int
                // range cannot be given.
                ratingGroup = JsonUtil.ParseInt(value);
            } else if ("serviceId".equalsIgnoreCase(name)) {
                serviceId = JsonUtil.ParseInt(value);
            } else if ("context".equalsIgnoreCase(name)) {
                context = JsonUtil.ParseInt(value);
            } else if ("node".equalsIgnoreCase(name)) {
                node = JsonUtil.ParseInt(value);
            } else {
                return "Unknown writeable Dmf attribute '" + name + "'";
            }
        }
        cdr[0] = new Row(node, context, transport, overridePort, clientPort, role, ratingGroup, serviceId);
        return ret;
    }
    
    /**
     * Writes the body fields of a JSON object, without braces, in a form that createDmfParameter
     * can read back.
     */
    public void asJson(StringBuilder Out, String indent) {
        Out.append("\n");

        JsonUtil.Print(Out, indent, "class", "Dmf");
        Out.append(",\n");
        
        // Only emit the optional flags when the mainflows support them and they are set
        if (this != null && this.supportsHttpStats() && this.httpStats != null) {
            JsonUtil.Print(Out, indent, "httpStats", this.httpStats.booleanValue());
            Out.append(",\n");
        }
        if (this != null && this.supportStrictPause() && this.strictPause != null) {
            JsonUtil.Print(Out, indent, "strictPause", this.strictPause.booleanValue());
            Out.append(",\n");
        }
        if (this != null && this.supportsUdpEstStats() && this.udpEstStats != null) {
            JsonUtil.Print(Out, indent, "udpEstStats", this.udpEstStats.booleanValue());
            Out.append(",\n");
        }

        //-------------------------------------------------------------------------------------------------
        // Emit list of mainflows
        //-------------------------------------------------------------------------------------------------
        Out.append(indent);
        Out.append("\"");
        Out.append("mainflows");
        Out.append("\": [ ");
        // The flag is set after the first entry so a comma goes before every later entry and none
        // trails.
        boolean mfsFirst = false;
        String flowIndent = indent + "   ";
        String mainflowIndent = flowIndent + "   ";
        String rowIndent = flowIndent + "     ";
        for (Pair mf : this.list) {
            if (mfsFirst) {
                Out.append(",");
            }
            mfsFirst = true;
            
            Out.append("\n");
            Out.append(flowIndent);
            Out.append("{\n");
            JsonUtil.Print(Out, mainflowIndent, "library", mf.library);
            Out.append(",\n");
            JsonUtil.Print(Out, mainflowIndent, "name",    JsonUtil.Escape(mf.name));
            Out.append("\n");
            Out.append(flowIndent);
            Out.append("}");
        }
        Out.append("\n");
        Out.append(indent);
        Out.append("],\n");
 
        //-------------------------------------------------------------------------------------------------
        // Emit instance groups
        //-------------------------------------------------------------------------------------------------
        Out.append(indent);
        Out.append("\"");
        Out.append("instanceGroups");
        Out.append("\": [ ");
        boolean first = false;
        for (AData instGroup : this.aData) {
            if (first) {
                Out.append(",");
            }
            first = true;
            
            Out.append("\n");
            Out.append(flowIndent);
            Out.append("{\n");

            // Find mainflow index
            int mainflowIdx = -1;
            // The first mainflow equal by library and name is used; -1 is written if none matches,
            // which createDmfParameter then rejects.
            for (int m = 0; m < this.list.length; m++) {
                if (this.list[m].equals(instGroup.mainflow)) {
                    mainflowIdx = m;
                    break;
                }
            }
            JsonUtil.Print(Out, mainflowIndent, "mainflowIdx", mainflowIdx);
            Out.append(",\n");
            JsonUtil.Print(Out, mainflowIndent, "mixType", instGroup.mixType);
            Out.append(",\n");
            JsonUtil.Print(Out, mainflowIndent, "rate", instGroup.rate);
            Out.append(",\n");
                    
            //
            // Instance Groups Rows
            //
            Out.append(mainflowIndent + "\"rows\": [ ");
            boolean rFirst = false;
            for (Row row : instGroup.rows) {
                if (rFirst) {
                    Out.append(",");
                }
                rFirst = true;

                Out.append("\n");
                Out.append(mainflowIndent);
                Out.append("{\n");
                
                JsonUtil.Print(Out, rowIndent, "clientPort",     row.clientPort);
                Out.append(",\n");
                JsonUtil.Print(Out, rowIndent, "context",        row.context);
                Out.append(",\n");
                JsonUtil.Print(Out, rowIndent, "node",           row.node);
                Out.append(",\n");
                JsonUtil.Print(Out, rowIndent, "overridePort",   row.overridePort);
                Out.append(",\n");
                JsonUtil.Print(Out, rowIndent, "ratingGroup",    row.ratingGroup);
                Out.append(",\n");
                JsonUtil.Print(Out, rowIndent, "role",           row.role);
                Out.append(",\n");
                JsonUtil.Print(Out, rowIndent, "serviceId",      row.serviceId);
                Out.append(",\n");
                JsonUtil.Print(Out, rowIndent, "transport",      row.transport);
                Out.append("\n");
                
                Out.append(mainflowIndent);
                Out.append("}");
            }
            //
            // Instance group row end
            //
            Out.append(flowIndent);
            Out.append("]\n");
                    
            Out.append(flowIndent);
            Out.append("}");
        }
        Out.append("\n");
        Out.append(indent);
        Out.append("]\n");
    }
    
    /**
     * Setters for the three optional flags, applied in order by updateVw2.
     */
    private final static JsonUtil.JsonSetter[] JSON_SETTER = {

        new JsonUtil.JsonSetter<P_DMF>("httpStats", JsonUtil.JsonSetter.Type.BOOLEAN) {
            @Override
            public void update(P_DMF dmf, Boolean value) {
                dmf.httpStats = value;
            }
        },
        
        new JsonUtil.JsonSetter<P_DMF>("strictPause", JsonUtil.JsonSetter.Type.BOOLEAN) {
            @Override
            public void update(P_DMF dmf, Boolean value) {
                dmf.strictPause = value;
            }
        },
        
        new JsonUtil.JsonSetter<P_DMF>("udpEstStats", JsonUtil.JsonSetter.Type.BOOLEAN) {
            @Override
            public void update(P_DMF dmf, Boolean value) {
                dmf.udpEstStats = value; 
            }
        },
    };
    
    public String updateVw2(JSONObject json) {
        
        // Stops at the first setter that reports an error; earlier setters have already updated
        // this object.
        for (JsonUtil.JsonSetter itr : JSON_SETTER) {
            
            String ret = itr.update(this, json);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }
}
