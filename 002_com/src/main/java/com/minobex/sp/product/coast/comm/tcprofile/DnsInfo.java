/*
 * Models the DNS settings of a profile: an ordered list of DNS queries, each a type, class and
 * host name, plus an auto-increment flag and optional NAT settings, all reachable from Tcl through
 * the TclAccess methods. Tcl reads attributes by case-insensitive name, sets them with range
 * checks, adds queries through create and removes them through deleteChild. getChildHandle hands
 * back a stored query, while getAttribute and getAllAttributes hand out copies. validateInfo
 * checks the whole configuration at once and returns an error text or null. dumpTclConfig writes
 * the same state out as ls::config and ls::create commands.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class DnsInfo extends TclAccessBase
{
    /**
     * One DNS question: typeName and className hold hex text such as "0x01", limited to
     * QUERY_TYPES and QUERY_CLASSES when set through Tcl, and name holds the host name; it has no
     * children, so every child operation throws.
     */
    public static class QueryInfo implements TclAccess 
    {
        /**
         * Defaults to an A query in class IN with an empty name, which validateInfo rejects until
         * a name is set.
         */
        public QueryInfo()
        {
            typeName = QUERY_TYPE_A;
            className = QUERY_CLASS_IN;
            name = "";
        }

        /**
         * The three fields are immutable strings, so the copy shares nothing with the source that
         * can change.
         */
        public QueryInfo(QueryInfo v)
        {
            this.name = v.name;
            this.typeName = v.typeName;
            this.className = v.className;
        }
        
        public QueryInfo(String typeName, String className, String name)
        {
            this.typeName = typeName;
            this.className = className;
            this.name = name;
        }
        
        @Override
        public String toString()
        {
            // Renders the three fields quoted inside braces, for example { "0x01" "0x01" "host" }
            // for a default query named host.
            return String.format("{ \"%s\" \"%s\" \"%s\" }", typeName, className, name);
        }
        @Override
        public boolean equals(Object o) {
            if (o instanceof QueryInfo) {
                QueryInfo v = (QueryInfo) o;
                // Compares the raw text, so "0x1" and "0x01" count as different even though both
                // decode to 1.
                if (v.typeName.equals(this.typeName) &&
                      v.className.equals(this.className) &&
                      v.name.equals(this.name) )
                    return true;
            }
            return false;
        }
        public int getClassIntVal() {
            // Integer.decode reads the hex prefix, so "0x03" gives 3.
            return parseHexString(className);
        }
        public int getTypeIntVal() {
            // QUERY_TYPE_AAAA, "0x1c", decodes to 28 here.
            return parseHexString(typeName);
        }
        // Falls back to 1 when the value is not a number
        private int parseHexString(String value) {
            int iRecordType = 1;
            try {
                // Integer.decode also accepts plain decimal, and a leading 0 makes the text octal.
                iRecordType = Integer.decode(value);
            } catch(NumberFormatException nfe) {  
            }
            return iRecordType;
        }
        // Attributes
        public String  typeName;
        public String  className;
        public String  name;

        // Tcl Interfaces
        @Override
        public TclObject getAllAttributes() throws TclException {
            // Lists all three attributes as name-value pairs under the same names that
            // getAttribute and setAttribute accept.
            TclUtil nav = new TclUtil();

            nav.add("QueryInfoType",        typeName);
            nav.add("QueryInfoClass",       className);
            nav.add("QueryInfoName",        name);
            return nav.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
            // Lowercasing makes the lookup case-insensitive, so QueryInfoName and queryinfoname
            // reach the same branch.
            String attrName = ref.name.toLowerCase();

            if (attrName.equals("children") || attrName.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg("QueryInfo");
            } else if (attrName.equals("queryinfoclass")) {
                return TclUtil.CreatePair("QueryInfoClass", className);
            } else if (attrName.equals("queryinfotype")) {
                return TclUtil.CreatePair("QueryInfoType", typeName);
            } else if (attrName.equals("queryinfoname")) {
                return TclUtil.CreatePair("QueryInfoName", name);
            } else {
                throw TclUtil.UnknownAttribute("QueryInfo", attrName);
            }
        }
        @Override
        public TclAccess getChildHandle(List<TclJavaObjectRef> list) throws TclException {
            TclUtil.DisplayTrace(list);
            throw TclUtil.NoChildrenMsg("QueryInfo");
        }
        @Override
        public void setAttribute(TclJavaObjectRef ref, TclObject attrVal) throws TclException {
            String attrName = ref.name.toLowerCase();
            // NoChildrenFromHere:
            if (attrName.equals("children") || attrName.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg("QueryInfo");
            } else if (attrName.equals("queryinfoclass")) {
                // Only values listed in QUERY_CLASSES pass, and the value CheckRange returns is
                // what gets stored.
                className = TclUtil.CheckRange("QueryInfoClass", attrVal.toString(), QUERY_CLASSES);
            } else if (attrName.equals("queryinfotype")) {
                // Checked against the twelve entries of QUERY_TYPES.
                typeName = TclUtil.CheckRange("QueryInfoType", attrVal.toString(), QUERY_TYPES);
            } else if (attrName.equals("queryinfoname")) {
                // The name is stored without checks here; validateInfo applies the character and
                // length rules later.
                name = attrVal.toString();
            } else {
                throw TclUtil.UnknownAttribute("QueryInfo", attrName);
            }
        }
        @Override
        public void deleteChild(TclJavaObjectRef ref) throws TclException {
            throw TclUtil.NoChildrenMsg("QueryInfo");
        }
        @Override
        public TclAccess create(String childType, TclObject... args) throws TclException {
            throw TclUtil.NoChildrenMsg("QueryInfo");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both hold the same queries in the same order, the same auto-increment
        // flag and identical NAT fields.
        if (o instanceof DnsInfo) {
            DnsInfo v = (DnsInfo) o;
            if (v.queries.size() != this.queries.size() ||
                    v.autoIncr != this.autoIncr)
                return false;
            for (int i = 0; i < this.queries.size(); ++i) {
                if (!this.queries.get(i).equals(v.queries.get(i))) {
                    return false;
                }
            }
            return natEnable == v.natEnable &&
                    natRatio == v.natRatio &&
                    natIpAddr.equals(v.natIpAddr) &&
                    natPort == v.natPort &&
                    natPortChunkSize == v.natPortChunkSize;
        } else {
            return false;
        }
    }

    /**
     * Upper bounds that validateInfo applies to the query count and to each host name's length.
     */
    public static final int MAX_QUERIES = 100;
    public static final int MAX_HOSTNAME_LENGTH = 255;
    
    // QUERY Class Enumeration Definitions
    public static final String QUERY_CLASS_IN = "0x01";
    public static final String QUERY_CLASS_CH = "0x03";
    public static final String QUERY_CLASS_HS = "0x04";
    /**
     * Allowed QueryInfoClass values, checked by QueryInfo.setAttribute.
     */
    public static final String[] QUERY_CLASSES = new String[]
            {
                QUERY_CLASS_IN, QUERY_CLASS_CH,QUERY_CLASS_HS
            };
    // QUERY Type Enumeration Definitions
    public static final String QUERY_TYPE_A = "0x01";    //  1 RFC 1035 A - IP
    public static final String QUERY_TYPE_NS = "0x02";   //  2 RFC 1035 NS - Name Server
    public static final String QUERY_TYPE_CNAME = "0x05";    //  5 RFC 1035 CNAME - Canonical name
    public static final String QUERY_TYPE_SOA = "0x06";  //  6 RFC 1035 SOA - Marks start of zone authority
    public static final String QUERY_TYPE_PTR = "0x0c";  // 12 RFC 1035 PTR - Domain Name Pointer
    public static final String QUERY_TYPE_HINFO = "0x0d";    // 13 RFC 1035 HINFO - Host information
    public static final String QUERY_TYPE_MINFO = "0x0e";    // 14 RFC 1035 MINFO - mailbox or mail list info
    public static final String QUERY_TYPE_MX = "0x0f";   // 15 RFC 1035 MX - Mail Exchange
    public static final String QUERY_TYPE_TXT = "0x10";  // 16 RFC 1035 TXT - Strings

    public static final String QUERY_TYPE_AAAA = "0x1c"; // 28 RFC 3596 AAAA - IPV6 Address

    public static final String QUERY_TYPE_NAPTR = "0x23";    // 35 RFC 2915 NAPTR - Naming Authority Pointer

    public static final String QUERY_TYPE_SRV = "0x21";  // 33 RFC 2052 SRV - Service location
    /**
     * Allowed QueryInfoType values; the array is not in numeric order, as NAPTR (35) comes before
     * SRV (33).
     */
    public static final String[] QUERY_TYPES = new String[]
            {
                QUERY_TYPE_A, QUERY_TYPE_NS, QUERY_TYPE_CNAME,
                QUERY_TYPE_SOA, QUERY_TYPE_PTR, QUERY_TYPE_HINFO,
                QUERY_TYPE_MINFO, QUERY_TYPE_MX, QUERY_TYPE_TXT,
                QUERY_TYPE_AAAA, QUERY_TYPE_NAPTR, QUERY_TYPE_SRV
            };
    
    // Action Values
    public boolean autoIncr = false;
    /**
     * Queries in Tcl index order; a query's position in this list is the index used by
     * getAttribute, getChildHandle and deleteChild.
     */
    public ArrayList<QueryInfo> queries = new ArrayList<QueryInfo>(); 
    
    // NAT options
    public boolean natEnable = false;
    public int     natRatio = 1000;   // ratio to apply
    public String  natIpAddr = "1.1.1.1";    // Range Start IP Addr
    public int     natPort = 1000;    // Range Start Port
    public int     natPortChunkSize = 1;    // Port chunk size
        
    public DnsInfo() {
        super("DnsInfo");
    }
    /**
     * Copies other through copyFrom, so later edits to either object's queries do not reach the
     * other.
     */
    public DnsInfo(DnsInfo other) {
        super("DnsInfo");
        copyFrom(other);
    }
    void copyFrom(DnsInfo v) {
        this.autoIncr = v.autoIncr;
        // Clearing first makes copyFrom replace any queries already held instead of appending to
        // them.
        this.queries.clear();
        for (int i = 0; i < v.queries.size(); ++i) {
            // Each query is copied, so the two lists share no QueryInfo objects.
            this.queries.add(new QueryInfo(v.queries.get(i)));
        }
        this.natEnable = v.natEnable;
        this.natRatio = v.natRatio;
        this.natIpAddr = v.natIpAddr;
        this.natPort = v.natPort;
        this.natPortChunkSize = v.natPortChunkSize;
    }
    /**
     * Validates the IN parameters
     * @return null if input params are valid otherwise returns an error string.
     */
    public String validateInfo() {
        // 1. Number queries 1-100
        // 2. Query Hostnames cannot be empty.
        // 3. Query Hostnames must contain only alpha-numeric with dash and dots.
        // 4. Query Hostnames cannot exceed 255 characters.

        // Validate
        int queriesSize = queries.size();
        // An empty list fails just as 101 queries would; the valid range is 1 to MAX_QUERIES.
        if (queriesSize < 1 || queriesSize > MAX_QUERIES)
            return Strings.GTEandLTE("Number of Queries", "1", "" + MAX_QUERIES);
        for (int i = 0; i < queriesSize; ++i) {
            QueryInfo query = queries.get(i);
            // The reported number is the zero-based list index, so the first query is #0; names
            // may hold only letters, digits, dots and dashes, up to 255 characters, so "a_b.com"
            // fails on the underscore.
            if (query.name.isEmpty())
                return "Invalid Query Name #" +  i;
            else if (!query.name.matches("[a-zA-Z0-9.\\-]*") || query.name.length() > MAX_HOSTNAME_LENGTH)
                return "Invalid Query Name #" +  i;
        }
        // The NAT fields are checked only while NAT is enabled, so out-of-range values pass when
        // it is off.
        if (natEnable) {
            if (natRatio < 1 || natRatio > 9999)
                return Strings.GTEandLTE("NAT Ratio", "1", "9999");
            // A non-null result is an error text, which is appended to the returned message.
            String err = IpAddressUtil.IsValidAddress(natIpAddr, true, false);
            if (err != null)
                return "Starting NAT IP Addresss Invalid, " + err;
            if (natPort < 1 || natPort > 65535)
                return Strings.GTEandLTE("NAT Starting Port", "1", "65535");

            if (natPortChunkSize < 1 || natPortChunkSize > 65535)
                return Strings.GTEandLTE("NAT Chunk Size", "1", "65535");
        }
        // Null means every check passed.
        return null;
    }
    
    public void dumpTclConfig(String ref, StringBuilder sb)  {
        // With ref "r", each setting becomes a line such as ls::config r -NatEnable true.
        String prefix = "\nls::config " + ref + " "; // Attributes already have a dash
        sb.append(prefix + "-NatEnable " + natEnable);
        // The four NAT details are written only when NAT is enabled.
        if (natEnable){
            sb.append(prefix + "-NatRatio " + natRatio);
            sb.append(prefix + "-NatStIpAddr " + natIpAddr);
            sb.append(prefix + "-NatStPort " + natPort);
            sb.append(prefix + "-NatPortChunkSize " + natPortChunkSize);
        }
        sb.append(prefix + "-DnsAutoInc " + autoIncr);
        sb.append("\n");
        // One ls::create line per query, in list order, with class, type and name each quoted
        // after EscapeForTcl.
        for (int i = 0; i < queries.size(); ++i) {
            QueryInfo o = queries.get(i);
            sb.append("\nls::create QueryInfo -under " + ref);
            sb.append(" -QueryInfoClass \"" + XMLHandler.EscapeForTcl(o.className) + "\"");
            sb.append(" -QueryInfoType \"" + XMLHandler.EscapeForTcl(o.typeName) + "\"");
            sb.append(" -QueryInfoName \"" + XMLHandler.EscapeForTcl(o.name) + "\"");
        }
        sb.append("\n");
    }
    
    @Override
    public TclObject getAllAttributes() throws TclException {
        // Scalar attributes come first, then a children entry listing each query as QueryInfo0,
        // QueryInfo1 and so on.
        TclUtil nav = new TclUtil();
        nav.add("DnsAutoInc",      autoIncr);
        nav.add("NatEnable",       natEnable);
        nav.add("NatPortChunkSize",natPortChunkSize);
        nav.add("NatRatio",        natRatio);
        nav.add("NatStIpAddr",     natIpAddr);
        nav.add("NatStPort",       natPort);

        TclUtil tcl = new TclUtil();
        for (int i = 0; i < queries.size(); ++i) {
            QueryInfo a = queries.get(i);
            // Each entry is a fresh copy, so changes made through these listed objects do not
            // reach the stored queries.
            tcl.add("QueryInfo" + i, new QueryInfo(a));
        }
        nav.add(TclUtil.CreatePair("children", tcl.getList()));
        return nav.getList();
    }
    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {

    	String attrName = ref.name.toLowerCase();
    	TclObject rval;

    	// Both children and any name with a children- prefix lead here; all other names go on to
    	// the scalar attributes.
    	if (attrName.equals("children") || attrName.startsWith("children-")) {
    		int index = ref.index;
    		attrName = TclUtil.ParseChild(attrName);
    		// An empty parsed child name lists every query as a copy.
    		if (attrName.length() == 0) {
    			TclUtil nav = new TclUtil();
    			for (int i = 0; i < queries.size(); ++i) {
    				nav.add("QueryInfo" + i, new QueryInfo(queries.get(i)));
    			}
    			rval = nav.getList();
    		} else if (attrName.equals("queryinfo")) {
    			// A negative index also lists all queries; an index from 0 to size minus 1 returns
    			// that single query as a copy, and a larger one throws.
    			if (index < 0) {
    				TclUtil nav = new TclUtil();
    				for (int i = 0; i < queries.size(); ++i) {
    					nav.add("QueryInfo" + i, new QueryInfo(queries.get(i)));
    				}
    				rval = nav.getList();
    			} else if (index < queries.size()) {
    				rval = TclUtil.CreatePair("QueryInfo" + index, new QueryInfo(queries.get(index)));
    			} else {
    				throw TclUtil.GenericException("No QueryInfo at index " + index);
    			}
    		} else {
    			throw TclUtil.UnknownChild(tclName, attrName);
    		}
    	} else if (attrName.equals("dnsautoinc")) {
    		// Scalar attributes return their pair at once and do not use rval.
    		return TclUtil.CreatePair("DnsAutoInc", autoIncr);
    	} else if (attrName.equals("natenable")) {
    		return TclUtil.CreatePair("NatEnable", natEnable);
    	} else if (attrName.equals("natportchunksize")) {
    		return TclUtil.CreatePair("NatPortChunkSize", natPortChunkSize);
    	} else if (attrName.equals("natratio")) {
    		return TclUtil.CreatePair("NatRatio", natRatio);
    	} else if (attrName.equals("natstipaddr")) {
    		return TclUtil.CreatePair("NatStIpAddr", natIpAddr);
    	} else if (attrName.equals("natstport")) {
    		return TclUtil.CreatePair("NatStPort", natPort);

    	} else {
    		throw TclUtil.UnknownAttribute(tclName, attrName);
    	}
    	return rval;
    }
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> list) throws TclException {
        TclUtil.DisplayTrace(list);
        TclJavaObjectRef ref = list.get(0);
        String attrName = ref.name.toLowerCase();
        // An index of zero or below selects the first query. The handle returned is the stored
        // query, so attribute writes through it are kept here.
        final int sessionIndex = (ref.index <=0) ? 0 : ref.index;

        if (attrName.equals("queryinfo")) {
            // An index at or past the end falls through to the error below, which names the
            // clamped index.
            if (sessionIndex < queries.size()) {
                return queries.get(sessionIndex);
            }
        } else {
            throw TclUtil.UnknownChild(tclName, attrName);
        }
        throw TclUtil.GenericException("No QueryInfo at index " + sessionIndex);
    }
    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject attrVal) throws TclException {
        String attrName = ref.name.toLowerCase();
        // NoChildrenFromHere:
        if (attrName.equals("children") || attrName.startsWith("children-")) {
            throw TclUtil.NoChildrenMsg(tclName);
        } else if (attrName.equals("dnsautoinc")) {
            autoIncr = TclUtil.ParseBoolean(attrVal);
        } else if (attrName.equals("natenable")) {
            natEnable = TclUtil.ParseBoolean(attrVal);
        } else if (attrName.equals("natratio")) {
          // The ratio is assigned only after CheckRange returns, with the same 1 to 9999 bounds
          // that validateInfo uses.
          int ratio = TclUtil.ParseInt(attrVal);
          TclUtil.CheckRange("NatRatio", ratio, 1L, 9999L);
          natRatio = ratio;
        } else if (attrName.equals("natstport")) {
          int port = TclUtil.ParseInt(attrVal);
          // Ports and chunk sizes share the 1 to 65535 range that validateInfo also uses.
          TclUtil.CheckRange("NatStPort", port, 1L, 65535L);
          natPort = port;
        } else if (attrName.equals("natportchunksize")) {
          int chunkSize = TclUtil.ParseInt(attrVal);
          TclUtil.CheckRange("NatPortChunkSize", chunkSize, 1L, 65535L);
          natPortChunkSize = chunkSize;
        } else if (attrName.equals("natstipaddr")) {
          // The address is stored as given; validateInfo checks it with IpAddressUtil when NAT is
          // enabled.
          natIpAddr = attrVal.toString();
        } else {
            throw TclUtil.UnknownAttribute(tclName, attrName);
        }
    }
    @Override
    public void deleteChild(TclJavaObjectRef ref) throws TclException {
        String attrName = ref.name.toLowerCase();
        if ("queryinfo".equals(attrName)) {
            // ref.index is passed to DeleteListItem unchanged, with no clamping.
            TclUtil.DeleteListItem(queries, ref.index, "QueryInfo");
        } else {
            throw TclUtil.UndeletableChild(tclName, attrName);
        }
    }
    @Override
    public TclAccess create(String childType, TclObject... args) throws TclException {
        String attrName = childType.toLowerCase();
        if (attrName.equals("queryinfo")) {
            // The new query starts with the QueryInfo defaults and is appended, so its index
            // equals the previous query count; the stored object is returned so the caller can set
            // its attributes.
            QueryInfo sdh = new QueryInfo();
            queries.add(sdh);
            return sdh;
        }
        throw TclUtil.UnknownChild(tclName, attrName);
    }
}
