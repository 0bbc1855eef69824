/*
 * Turns a map from parameter name to parameter value into an XML fragment under a "p2s" element,
 * and reads such a fragment back into a map. format walks the map and picks an overload by each
 * value's runtime class; each overload appends one child element whose "n" attribute holds the map
 * key. parse checks the root name, then parseParameters walks the child elements and picks a
 * parser by element name; each parser reads attributes and puts one entry into the caller's map.
 * Parsers return a message string on failure and null on success, and the first failing child
 * stops the walk. DuplicateParameter copies values held in such maps, class by class.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.http.HttpFlowInfoElement;
import com.minobex.sp.product.coast.comm.sip.SipFlowInfoElement;
import com.minobex.sp.product.coast.comm.vsa.VsaElement;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.P_Array;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;
import com.minobex.sp.product.coast.testcase.P_LibraryItemInfo;
import com.minobex.sp.product.coast.testcase.P_LongHex;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;
import com.minobex.sp.product.coast.testcase.P_SUT;
import com.minobex.sp.product.coast.testcase.P_SimClient;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.P_TestNode;
import com.minobex.sp.product.coast.testcase.P_UeNode;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.P_WifiNode;
import com.minobex.sp.product.coast.testcase.P_WirelessNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds no instance state; every method works only on its arguments, so one instance can format or
 * parse any number of maps, and the map passed to parse is filled in place.
 */
public final class TcParametersElement
{
	/**
	 * Root element name; format wraps every child in it and parse rejects any other root.
	 */
	public static final String ELEMENT_TOP = "p2s";
	
	/**
	 * Child element names, one per parameter class; parseParameters matches them exactly and
	 * format writes the same names, except "ip", which is only ever read.
	 */
	private static final String E_NORMAL = "nv";
	private static final String E_DMF = "dmf";
	private static final String E_IPNODE = "ip";
	private static final String E_TESTNODE = "tn";
	private static final String E_VSA = "pvsa";
	private static final String E_SUT = "sut";
    private static final String E_SIM = "sim";
	private static final String E_LONG_HEX = "lh";
	private static final String E_ARRAY = "arr";
	private static final String E_TEST_DATA_FILE = "tdf";
	private static final String E_MSG_EDITOR = "msgs";
	private static final String E_SIPFLOW = "sf";
	private static final String E_HTTPFLOW = "hf";
    private static final String E_WIFINODE = "wn";
	private static final String E_WIRELESSNODE = "wrfn";
    private static final String E_UENODE = "un";
    private static final String E_LIBITEM = "li";
	
	/**
	 * Attribute names are only looked up inside one element, so the same short strings are reused
	 * with different meanings: "p", "r", "l", "i", "t", "n", "b", "h" and "es" each back several
	 * constants below, and changing one constant's value changes what every element using that
	 * string writes or reads.
	 */
	private static final String A_NAME   = "n";
	private static final String A_ITEMNAME    = "vn";
	private static final String A_TYPE   = "t";
    private static final String A_TC     = "tc";
	private static final String A_VALUE  = "v";
	private static final String A_PHY  = "p";
	private static final String A_BASE   = "b";
	private static final String A_MAC	 ="mac";
	private static final String A_MTU	 = "mtu";
	private static final String A_NUM_IPS   = "x";
	private static final String A_NEXT_HOP  = "h";
	private static final String A_VLAN      = "vl";
	private static final String A_USER_PRIORITY = "up";
    private static final String A_VLAN_DYNAMIC = "vdy";
	private static final String A_NUM_VLAN      = "nvl";
	private static final String A_UNIQUE_ADDR   = "ua";
	private static final String A_INNER_VLAN    = "ivl";
	private static final String A_VLAN_TAG_TYPE = "vtt";
	private static final String A_OUT_PORT      = "o";
	private static final String A_NODE_IF   = "a";
	private static final String A_RNCS      = "r";
	private static final String A_LINKS_PER_RNC = "l";
	private static final String A_IP       = "i";
	
	/**
	 * Library index and file name attributes, used by test data files, message editors and library
	 * items.
	 */
	private static final String A_LIB  = "l";
	private static final String A_FILE = "f";
	
	/**
	 * Names used inside a "dmf" element: an "es" list of "e" instances, each holding an "rws" list
	 * of "rw" rows.
	 */
	private static final String E_INSTANCES = "es";
	private static final String E_INSTANCE  = "e";
	private static final String E_ROWS = "rws";
	private static final String E_ROW  = "rw";
	private static final String A_MAINFLOW = "m";
	private static final String A_MIXTYPE = "t";
	private static final String A_RATE = "r";
	private static final String A_START_PAUSED = "p";
	private static final String A_NODE = "n";
	private static final String A_CONTEXT = "c";
	private static final String A_TRANSPORT = "tr";
	private static final String A_PORT = "p";
	private static final String A_ROLE = "r";
	private static final String A_RATING_GROUP = "rg";
	private static final String A_SERVICE_ID = "si";
	private static final String A_PROTOCOL = "p";
	private static final String A_PORT_CHECK = "pc";
	private static final String A_CLIENT_PORT_ONLY = "cpo";
	private static final String A_ME_CNTR_MODE = "cm";
	private static final String A_ETH_STATS = "es";
	private static final String A_HTTP_STATS = "h";
	private static final String A_PUB_IP = "pip";
	private static final String A_STRICT_PAUSE = "stp";
	private static final String A_UDP_ESTI_STATS = "udp";

	/**
	 * Attributes of each "e" instance inside a "wn" element, plus the serial number, slot position
	 * and UE count attributes used by "un", "sim" and "wn".
	 */
	private static final String A_ID = "i";
	private static final String A_CHIP = "cs";
	private static final String A_CHAN = "ch";
	private static final String A_PWR = "p";
	private static final String A_A1 = "a1";
	private static final String A_A2 = "a2";
	private static final String A_A3 = "a3";
	private static final String A_A4 = "a4";
	private static final String A_BAND = "b";
	private static final String A_BW = "bw";
	private static final String A_MCS = "mcs";
	private static final String A_ACT = "act";
	private static final String A_GI = "gi";
	private static final String A_SN = "sn";
	private static final String A_POS = "pos";
	private static final String A_UES = "ues";
    
   /**
    * Returns a copy of a parameter value, so the copy can be edited without touching the source
    * map's object. Strings come back as they are, and the listed classes are rebuilt through copy
    * constructors or field copies. Any other class, including P_SipFlow, P_HttpFlow,
    * P_LibraryItemInfo, P_UeNode and P_SimClient, and also null, falls through to the last line,
    * so the same instance is returned and shared.
    */
   public static final Object DuplicateParameter(Object o)
   {
	   // Strings are immutable, so returning the same instance is enough.
	   if (o instanceof String) return o;
	   else
	   if (o instanceof P_TestNode) 
	   {
		   return new P_TestNode((P_TestNode)o);
	   }
	   else
	   if (o instanceof P_DMF)
	   {
		   P_DMF vdmf = (P_DMF)o;
		   return new P_DMF(vdmf);
	   }
	   else
	   if (o instanceof P_SUT)
	   {
		   // Only the name field is carried over; the new P_SUT is built from the name alone.
		   return new P_SUT(((P_SUT)o).name);
	   }
	   else
	   if (o instanceof P_LongHex)
	   {
		   return new P_LongHex(((P_LongHex)o).value);
	   }
	   else
	   if (o instanceof P_VSA)
	   {
		   P_VSA src = (P_VSA)o;
		   // The list object is new, but its elements are the same objects as in the source.
		   P_VSA v = new P_VSA(new ArrayList<>(src.vsas));
		   v.protocol = src.protocol;
		   v.isGeneric = src.isGeneric;
		   // Copies into the variables array that the new P_VSA already holds, so that array must
		   // be at least as long as the source's, or arraycopy throws IndexOutOfBoundsException.
		   System.arraycopy(src.variables, 0, v.variables, 0, src.variables.length);
		   return v;
	   }
	   else
	   if (o instanceof P_Array)
	   {
		   // A new list holding the same element objects, so adding or removing entries does not
		   // affect the source.
		   return new P_Array(new ArrayList<>(((P_Array)o).array));
	   }
	   else
	   if (o instanceof P_TestDataFile)
	   {
		   P_TestDataFile tdf = (P_TestDataFile)o;
		   return new P_TestDataFile(tdf.library, tdf.filename);
	   }
	   else
	   if (o instanceof P_MessageEditor)
	   {
		   P_MessageEditor me = (P_MessageEditor)o;
		   return new P_MessageEditor(me.library, me.name, me.meta, me.hasCounterModes);
	   }
	   else
	   if (o instanceof P_WifiNode)
	   {
		   return new P_WifiNode((P_WifiNode)o);
	   }
	   else
	   if (o instanceof P_WirelessNode)
	   {
		   // Only the name is carried over, which matches what format writes and parseWirelessNode
		   // reads for this class.
		   return new P_WirelessNode(((P_WirelessNode)o).name);
	   }

	   // Unmatched classes and null come back unchanged, so the caller and the source share the
	   // object.
	   return o;
   }

	/**
	 * Builds the whole "p2s" fragment as one string. Each key is cast to String, so a non-String
	 * key throws ClassCastException. Entries whose value is null, or of a class not tested below,
	 * are skipped and never written. Children appear in the map's iteration order, and parse
	 * restores that order only if the target map keeps insertion order.
	 */
	public String format(Map nv)
	{
		// The capacity is only an estimate of thirty characters per entry (4 entries start at
		// 120); the builder grows as needed.
		StringBuilder sb = new StringBuilder(nv.size() * 30);
		sb.append("  <"+ELEMENT_TOP+">\n");
		for(Iterator i = nv.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry)i.next();
			Object val = e.getValue();
			String name= (String)e.getKey();
			// The chain of instanceof checks picks the overload. Each overload writes the key as
			// the "n" attribute, so parseParameters can store the parsed value under the same key.
			if (val instanceof String)
			{
				format( sb, name, (String)val);
			}
			else
			if (val instanceof P_TestNode)
			{
				format(sb, name, (P_TestNode)val);
			}
			else
			if (val instanceof P_SUT)
			{
				format(sb, name, (P_SUT)val);
			}
			else
			if (val instanceof P_Array)
			{
				format(sb, name, (P_Array)val);
			}
			else
			if (val instanceof P_VSA)
			{
				format(sb, name, (P_VSA)val);
			}
			else 
			if (val instanceof P_TestDataFile)
			{
				format(sb, name, (P_TestDataFile)val);
			}
			else 
			if (val instanceof P_LongHex)
			{
				format(sb, name, (P_LongHex)val);
			}
			else 
			if (val instanceof P_MessageEditor)
			{
				format(sb, name, (P_MessageEditor)val);
			}
			else
			if (val instanceof P_DMF)
			{
			   	format(sb, name, (P_DMF)val);
			}
			else
			if (val instanceof P_SipFlow)
			{
				format(sb, name, (P_SipFlow)val);
			}
			else
			if (val instanceof P_WifiNode)
			{
				format(sb, name, (P_WifiNode)val);
			}
			else
			if (val instanceof P_WirelessNode)
			{
				format(sb, name, (P_WirelessNode)val);
			}
			else
			if (val instanceof P_LibraryItemInfo)
			{
				format(sb, name, (P_LibraryItemInfo)val);
			}
			else
			if (val instanceof P_HttpFlow)
			{
				format(sb, name, (P_HttpFlow)val);
 			}
			else
			if (val instanceof P_UeNode)
			{
				format(sb, name, (P_UeNode)val);
			}
			else
            if (val instanceof P_SimClient)
            {
                format(sb, name, (P_SimClient)val);
            }
		}
		sb.append("  </"+ELEMENT_TOP+">\n");
		return sb.toString();
	}
	
	/**
	 * Writes one "dmf" element. Attribute "v" lists the flows, optional attributes carry the
	 * protocol filter and the statistics flags, and nested "es"/"e"/"rws"/"rw" elements carry each
	 * instance's main flow, subflows and rows. parseDMF, parseDmfElement and parseDmfRows read the
	 * same layout back.
	 */
	private void format(StringBuilder sb, String name, P_DMF v)
	{
		sb.append("<"+E_DMF+" n=\"");
		sb.append(XMLHandler.encodeXMLString(name)+"\" ");
		// each flow is written as library:name[:protocol];
		StringBuilder sb2 = new StringBuilder();
		for(int i=0; i<v.list.length; i++)
		{
			sb2.append(v.list[i].library+":"+v.list[i].name);
			// A null protocol leaves only two colon-separated parts, which parseDMF reads back as
			// library and name with no protocol; for example two flows give "3:a:TCP;4:b;".
			if (v.list[i].protocol != null)
			{
				sb2.append(":"+v.list[i].protocol);
			}
			sb2.append(";");
		}
		sb.append("v=\"" + XMLHandler.encodeXMLString(sb2.toString()));
		sb.append("\" ");
		if (v.protocolFilter != null)
		{
			// The same builder is reused for the filter; resetting its length drops the flow list,
			// which was already copied into sb.
			sb2.setLength(0);
			// Filter entries are joined with commas and parseDMF splits on commas, so an entry
			// that itself contains a comma comes back as two entries.
			for(String p:v.protocolFilter)
			{
				if (sb2.length() > 0) sb2.append(",");
				sb2.append(p);
			}
			XMLHandler.FormatAttribute(sb, A_PROTOCOL, XMLHandler.encodeXMLString(sb2.toString()));
		}
		// The "pc" attribute carries contextPeriod, and its presence alone is what parseDMF takes
		// as checkPorts being set; "cpo" likewise turns clientPortOnly on by presence alone,
		// whatever value it holds.
		if (v.checkPorts)
		{
			XMLHandler.FormatAttribute(sb, A_PORT_CHECK, v.contextPeriod);
			XMLHandler.FormatAttribute(sb, A_CLIENT_PORT_ONLY, v.clientPortOnly);
		}
		// Each flag is written only when this flow supports it and it was set. A null Boolean
		// writes nothing, and parseDMF then leaves that field as the P_DMF constructor set it.
		if ((v.supportsHttpStats()) && v.httpStats != null)
		{
				XMLHandler.FormatAttribute(sb, A_HTTP_STATS, (v.httpStats ? "Y" : "N"));		
		}
		if ((v.supportStrictPause()) && v.strictPause != null)
		{
			XMLHandler.FormatAttribute(sb, A_STRICT_PAUSE, (v.strictPause ? "Y" : "N"));
		}
		if ((v.supportsUdpEstStats()) && v.udpEstStats != null)
		{
			XMLHandler.FormatAttribute(sb, A_UDP_ESTI_STATS, (v.udpEstStats ? "Y" : "N"));
		}
 		sb.append(" >\n");
		XMLHandler.OpenElement(sb, E_INSTANCES);
		P_DMF.AData[] aData = v.aData;
		for(int i=0; i<aData.length; i++)
		{
			P_DMF.AData data = aData[i];
			sb.append("   <"+E_INSTANCE+" ");
			// The main flow is written as library:name only, with no protocol part;
			// parseDmfElement splits it at the first colon.
			XMLHandler.FormatAttribute(sb, A_MAINFLOW, data.mainflow.library+":"+data.mainflow.name);
			if (data.mixType != null && data.mixType.length() > 0)
			{
				XMLHandler.FormatAttribute(sb, A_MIXTYPE, data.mixType);
			}
			// Rate and start-paused are written only when positive, and parseDmfElement defaults
			// both to zero when absent, so a negative value comes back as zero.
			if (data.rate > 0) XMLHandler.FormatAttribute(sb, A_RATE, String.valueOf(data.rate));
			if ( data.startPaused > 0)
			{
				XMLHandler.FormatAttribute(sb, A_START_PAUSED, String.valueOf(data.startPaused));
			} 
			// Subflows reuse sb2; each entry is written as library:name followed by ";".
			sb2.setLength(0);
			for(int j=0; j<data.subflows.length; j++)
			{
				sb2.append(data.subflows[j].library+":"+data.subflows[j].name+";");
			}
			XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(sb2.toString()));
			sb.append(" >\n");
			XMLHandler.OpenElement(sb, E_ROWS);
			P_DMF.Row[] rows = data.rows;
			for(int j=0; j<rows.length; j++)
			{
				P_DMF.Row r = rows[j];
				sb.append("     <"+E_ROW+" ");
				// Node and context are always written; parseDmfRows would fall back to zero if
				// either were missing.
				sb.append(A_NODE+"=\"" + r.node+"\" ");
				sb.append(A_CONTEXT+"=\"" + r.context+"\" ");
				if (r.transport != "Any")
				{
					XMLHandler.FormatAttribute(sb, A_TRANSPORT, r.transport );
				}
				// The port is written only when it is overridden; parseDmfRows sets overridePort
				// when the attribute is present.
				if (r.overridePort)
				{
					XMLHandler.FormatAttribute(sb, A_PORT, r.clientPort );
				}
				// A zero role, rating group or service id is left out, because parseDmfRows starts
				// all three at zero.
				if (r.role != 0) XMLHandler.FormatAttribute(sb, A_ROLE, r.role);
				if (r.ratingGroup != 0) XMLHandler.FormatAttribute(sb, A_RATING_GROUP, r.ratingGroup);
				if (r.serviceId != 0) XMLHandler.FormatAttribute(sb, A_SERVICE_ID, r.serviceId);
				sb.append(" />\n");
			}
			XMLHandler.CloseElement(sb, E_ROWS);
			XMLHandler.CloseElement(sb, E_INSTANCE);
		}
		XMLHandler.CloseElement(sb, E_INSTANCES);
		XMLHandler.CloseElement(sb, E_DMF);
	}
	
	/**
	 * Writes one self-closing "tn" element that parseTestNode reads back. Type, interface, link
	 * multiplier, link count, port-increment mode and ip are always written. The other attributes
	 * are written only when they differ from the values parseTestNode assumes when they are
	 * missing.
	 */
	private void format(StringBuilder sb, String name, P_TestNode v)
	{
		sb.append("<"+E_TESTNODE);
		XMLHandler.FormatAttribute(sb, A_NAME, name);
		XMLHandler.FormatAttribute(sb, A_TYPE, v.type);
		XMLHandler.FormatAttribute(sb, A_NODE_IF, v.nodeInterface);
        XMLHandler.FormatAttribute(sb, A_RNCS, v.linkMultiplier);
        XMLHandler.FormatAttribute(sb, A_LINKS_PER_RNC, v.numLinksOrNodes);
        // parseTestNode sets portIncrementedMode whenever "pc" is present, without looking at its
        // value.
        XMLHandler.FormatAttribute(sb, A_PORT_CHECK, v.portIncrementedMode);
		XMLHandler.FormatAttribute(sb, A_IP, v.ip);
		if (v.nextHop != null)
		{
			XMLHandler.FormatAttribute(sb, A_NEXT_HOP, v.nextHop);			
		}
		if (v.forcedEthInterface != null && v.forcedEthInterface.length() > 0)
		{
			XMLHandler.FormatAttribute(sb, A_OUT_PORT, v.forcedEthInterface);						
		}
        // A dynamic VLAN setting takes precedence: when vlanDynamic is nonzero, none of the static
        // VLAN attributes are written, so a node holding both comes back from parseTestNode with
        // vlanId zero.
        if (v.vlanDynamic != 0)
        {
            XMLHandler.FormatAttribute(sb, A_VLAN_DYNAMIC, v.vlanDynamic);
        }
        else
        if (v.vlanId != 0)
		{
			XMLHandler.FormatAttribute(sb, A_VLAN, v.vlanId);
            // Priority, VLAN count and the unique-address flag are written only inside the static
            // VLAN branch; when they are absent, parseTestNode gives them 0, 1 and false.
            if (v.userPriority > 0) XMLHandler.FormatAttribute(sb, A_USER_PRIORITY, v.userPriority);
			XMLHandler.FormatAttribute(sb, A_NUM_VLAN, v.numVlan);
			XMLHandler.FormatAttribute(sb, A_UNIQUE_ADDR, String.valueOf(v.uniqueVlanAddr));
			// The inner VLAN id and the tag type travel together, and only when an inner VLAN id
			// is set; parseTestNode defaults both to zero.
			if (v.innerVlanId != 0)
			{
				XMLHandler.FormatAttribute(sb, A_INNER_VLAN, v.innerVlanId);
				XMLHandler.FormatAttribute(sb, A_VLAN_TAG_TYPE, v.vlanTagType);
			}
		}
		if (v.mac != null)
		{
			XMLHandler.FormatAttribute(sb, A_MAC, v.mac);
		}
		// 1500 is the MTU parseTestNode assumes when "mtu" is missing, so that value is left out.
		if (v.mtu != 1500)
		{
			XMLHandler.FormatAttribute(sb, A_MTU, v.mtu);
		}

		// parseTestNode sets ethStats whenever "es" is present, without looking at its value.
		XMLHandler.FormatAttribute(sb, A_ETH_STATS, v.ethStats);
		// The public ip is written only when it is enabled. parseTestNode turns publicIpEn on when
		// the attribute is present and takes its value as the address.
		if (v.publicIpEn && v.publicIp != null)
		{
			XMLHandler.FormatAttribute(sb, A_PUB_IP, v.publicIp);
		}
		sb.append(" />\n");
	}
	
	/**
	 * Plain string parameters become "nv" elements with an encoded name and value, which
	 * parseNormal reads back.
	 */
	private void format(StringBuilder sb, String name, String val)
	{
		sb.append("<"+E_NORMAL);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(val));
		sb.append(" />\n");
	}
	
	/**
	 * Mirrors parseSUT: the map key goes in "n" and the SUT name in "v".
	 */
	private void format(StringBuilder sb, String name, P_SUT v)
	{
		sb.append("<"+E_SUT);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(v.name));
		sb.append(" />\n");
	}
	
	/**
	 * The hex value is written as stored text in "v"; parseLongHex wraps it back without checking
	 * its digits.
	 */
	private void format(StringBuilder sb, String name, P_LongHex v)
	{
		sb.append("<"+E_LONG_HEX);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(v.value));
		sb.append(" />\n");
	}
	
	/**
	 * Writes a "pvsa" element with the protocol in "p" and the lists formatted by VsaElement. The
	 * variable list is added only in the generic case, which parseVSA recognizes as protocol "0".
	 */
	private void format(StringBuilder sb, String name, P_VSA v)
	{
		VsaElement el = new VsaElement();
		sb.append("<"+E_VSA);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		XMLHandler.FormatAttribute(sb, A_PHY, v.protocol);
		sb.append(" >\n");
		sb.append(el.formatList(v.vsas));
		if (v.isGeneric  || "0".equals(v.protocol))
		{
			sb.append(el.formatList(v.variables));
		}
		sb.append("</"+E_VSA+">\n");
	}
	
	/**
	 * The "p" attribute here carries the meta string, which parseMessageEditor reads back under
	 * the same name.
	 */
	private void format(StringBuilder sb, String name, P_MessageEditor v)
	{
		sb.append("<"+E_MSG_EDITOR);
		XMLHandler.FormatAttribute(sb, A_NAME, name);
		XMLHandler.FormatAttribute(sb, A_LIB, v.library);
		XMLHandler.FormatAttribute(sb, A_ITEMNAME, XMLHandler.encodeXMLString(v.name));
		XMLHandler.FormatAttribute(sb, A_PHY, v.meta);
		XMLHandler.FormatAttribute(sb, A_ME_CNTR_MODE, v.hasCounterModes);
		sb.append("/>\n");
	}
	
	/**
	 * Each list element becomes an attribute v0, v1, v2 in order; for example ["a","b"] gives
	 * v0="a" v1="b". parseArray reads indexes upward from zero until the first missing one.
	 * Elements are written through toString, so every element type comes back as a String.
	 */
	private void format(StringBuilder sb, String name, P_Array v)
	{
		sb.append("<"+E_ARRAY+" n=\"");
		sb.append(XMLHandler.encodeXMLString(name)+"\" ");
		for(int i=0; i<v.array.size(); i++)
		{
			sb.append("v"+i+"=\"" + XMLHandler.encodeXMLString(v.array.get(i).toString())+"\" ");
		}
		sb.append(" />\n");
	}
	
    /**
     * Only the serial number travels, in "sn", which parseUeNode reads back.
     */
    private void format(StringBuilder sb, String name, P_UeNode v)
    {
        sb.append("<"+E_UENODE);
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
        XMLHandler.FormatAttribute(sb, A_SN, XMLHandler.encodeXMLString(v.sn));
        sb.append(" />\n");
    }

    /**
     * "v" carries the array name and "pos" the slot; parseSIM reads both back.
     */
    private void format(StringBuilder sb, String name, P_SimClient v)
    {
        sb.append("<"+E_SIM);
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
        XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(v.arrayName));
        XMLHandler.FormatAttribute(sb, A_POS, XMLHandler.encodeXMLString(v.slot));
        sb.append(" />\n");
    }

    /**
     * The library index is written as it is and the file name encoded; parseTestDataFile rejects a
     * non-numeric library.
     */
    private void format(StringBuilder sb, String name, P_TestDataFile v)
	{
		sb.append("<"+E_TEST_DATA_FILE);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		XMLHandler.FormatAttribute(sb, A_LIB, v.library);
		XMLHandler.FormatAttribute(sb, A_FILE, XMLHandler.encodeXMLString(v.filename));
		sb.append(" />\n");
	}
	
	/**
	 * SipFlowInfoElement produces the nested flow content, which parseSipFlow expects as a single
	 * "Flow" child.
	 */
	private void format(StringBuilder sb, String name, P_SipFlow v)
	{
		sb.append("<"+E_SIPFLOW);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		sb.append(" >\n");
		SipFlowInfoElement fe = new SipFlowInfoElement();
		fe.setFlow(v);
		fe.formatElement(sb);
		XMLHandler.CloseElement(sb, E_SIPFLOW);
	}
	
	/**
	 * Same layout as the SIP flow, with HttpFlowInfoElement producing the nested "Flow" content
	 * that parseHttpFlow reads.
	 */
	private void format(StringBuilder sb, String name, P_HttpFlow v)
	{
		sb.append("<"+E_HTTPFLOW);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		sb.append(" >\n");
		HttpFlowInfoElement fe = new HttpFlowInfoElement();
		fe.setFlow(v);
		fe.formatElement(sb);
		XMLHandler.CloseElement(sb, E_HTTPFLOW);
	}

	/**
	 * Writes a "wn" element with one "e" child per WifiConfig, in list order, inside a single "es"
	 * wrapper, which parseWifiNode reads back. id and numUes are unboxed here, so either one being
	 * null throws NullPointerException.
	 */
	private void format(StringBuilder sb, String name, P_WifiNode v)
	{
		sb.append("<"+E_WIFINODE);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		sb.append(" >\n");
		sb.append("\t<"+E_INSTANCES+">\n");
		for (int i = 0; i < v.list.size(); i++) {
			P_WifiNode.WifiConfig c = v.list.get(i);
			sb.append("\t\t<"+E_INSTANCE+" ");
			XMLHandler.FormatAttribute(sb, A_ID, c.id.longValue());
			XMLHandler.FormatAttribute(sb, A_CHIP, XMLHandler.encodeXMLString(c.chipset));
			XMLHandler.FormatAttribute(sb, A_CHAN, XMLHandler.encodeXMLString(c.channel));
			XMLHandler.FormatAttribute(sb, A_PWR, XMLHandler.encodeXMLString(c.pwrLvl));
			// Each antenna mode is written only when it equals "Off". Any other mode is not
			// written, so parseWifiConfigElement leaves that field as the WifiConfig constructor
			// set it.
			if ("Off".equals(c.ant1Mode)) XMLHandler.FormatAttribute(sb, A_A1, XMLHandler.encodeXMLString(c.ant1Mode));
			if ("Off".equals(c.ant2Mode)) XMLHandler.FormatAttribute(sb, A_A2, XMLHandler.encodeXMLString(c.ant2Mode));
			if ("Off".equals(c.ant3Mode)) XMLHandler.FormatAttribute(sb, A_A3, XMLHandler.encodeXMLString(c.ant3Mode));
			if ("Off".equals(c.ant4Mode)) XMLHandler.FormatAttribute(sb, A_A4, XMLHandler.encodeXMLString(c.ant4Mode));
			XMLHandler.FormatAttribute(sb, A_TYPE, XMLHandler.encodeXMLString(c.type));
			XMLHandler.FormatAttribute(sb, A_BAND, XMLHandler.encodeXMLString(c.band));
			XMLHandler.FormatAttribute(sb, A_BW, XMLHandler.encodeXMLString(c.bw));
			XMLHandler.FormatAttribute(sb, A_MCS, XMLHandler.encodeXMLString(c.mcsIndex));
			// activeInTest is written as the text of the boolean; parseWifiConfigElement sets it
			// by comparing the text with DataUtil.TRUE.
			XMLHandler.FormatAttribute(sb, A_ACT, XMLHandler.encodeXMLString(String.valueOf(c.activeInTest)));
			XMLHandler.FormatAttribute(sb, A_GI, XMLHandler.encodeXMLString(c.gi));
			XMLHandler.FormatAttribute(sb, A_UES, c.numUes.longValue());
			sb.append(" />\n");
		}
		sb.append("\t</"+E_INSTANCES+">\n");
		XMLHandler.CloseElement(sb, E_WIFINODE);
	}

    /**
     * Library, type and test case are optional: a library of -1 and a null or empty type or tc are
     * left out, which matches what parseLibraryItem leaves unset when they are missing.
     */
    private void format(StringBuilder sb, String name, P_LibraryItemInfo v)
    {
        sb.append("<"+E_LIBITEM);
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
        XMLHandler.FormatAttribute(sb, A_ITEMNAME, XMLHandler.encodeXMLString(v.name));
        if (v.library != -1) XMLHandler.FormatAttribute(sb, A_LIB, v.library);
        if (v.type != null && v.type.length() > 0) XMLHandler.FormatAttribute(sb, A_TYPE, XMLHandler.encodeXMLString(v.type));
        if (v.tc != null && v.tc.length() > 0) XMLHandler.FormatAttribute(sb, A_TC, v.tc);
        sb.append(" />\n");
    }

	/**
	 * Only the wireless node's name travels, in "v"; parseWirelessNode rebuilds the node from it.
	 */
	private void format(StringBuilder sb, String name, P_WirelessNode v)
	{
		sb.append("<"+E_WIRELESSNODE);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(name));
		XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(v.name));
		sb.append(" />\n");
	}

    
	/**
	 * Entry point for reading. It returns null when every known child was stored in nv, or
	 * otherwise a message describing the first problem. Entries parsed before a failure stay in
	 * nv, and entries whose keys already exist are replaced.
	 */
	public String parse(Node n, Map nv)
	{
		if ( n == null) return "null Parameters Element node";
		if (! n.getNodeName().equals(ELEMENT_TOP))
		{
			return "Invalid element: "+n.getNodeName()+" Expected: "+ELEMENT_TOP;
		}
		return parseParameters(n, nv);
	}
	
    /**
     * Visits the root's children in document order and calls the matching parser for each known
     * element. Text, comments and elements with unlisted names are skipped. A later element with
     * the same "n" value replaces the earlier one in nv.
     */
    private String parseParameters(Node n, Map nv)
	{
    	if (Node.ELEMENT_NODE != n.getNodeType())
    	{
    		return "Do not recognize element: " + n;
    	}
		String err= null;
		for(Node node = n.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if ( node.getNodeType() == Node.ELEMENT_NODE )
			{
				String nodeName = node.getNodeName();
				if (nodeName.equals(E_NORMAL))
				{
					err = parseNormal(node, nv);
				}
				else
				if (nodeName.equals(E_IPNODE))
			   	{
					err = parseIpNode(node, nv);
			  	}
				else
				if (nodeName.equals(E_TESTNODE))
				{
					err = parseTestNode(node, nv);
				}
				else
				if (nodeName.equals(E_DMF))
				{
					err = parseDMF(node, nv);
				}
				else
				if (nodeName.equals(E_SUT))
				{
					err = parseSUT(node, nv);
				}
				else
				if (E_LONG_HEX.equals(nodeName))
				{
					err = parseLongHex(node, nv);
				}
				else
				if (E_VSA.equals(nodeName))
				{
					err = parseVSA(node, nv);
				}
				else
				if (E_ARRAY.equals(nodeName))
			   	{
					err = parseArray(node, nv);
				}
				else
				if (E_TEST_DATA_FILE.equals(nodeName))
				{
					err = parseTestDataFile(node, nv);
				}
				else
				if (E_MSG_EDITOR.equals(nodeName))
				{
					err = parseMessageEditor(node, nv);
				}
				else
				if (E_SIPFLOW.equals(nodeName))
				{
					err = parseSipFlow(node, nv);
				}
				else
				if (E_WIFINODE.equals(nodeName))
				{
					err = parseWifiNode(node, nv);
				}
				else
				if (E_WIRELESSNODE.equals(nodeName))
				{
					err = parseWirelessNode(node, nv);
				}
				else
				if (E_LIBITEM.equals(nodeName))
				{
					err = parseLibraryItem(node, nv);
				}
				else
				if (E_HTTPFLOW.equals(nodeName))
				{
					err = parseHttpFlow(node, nv);
				}
				else
				if (E_UENODE.equals(nodeName))
				{
					err = parseUeNode(node, nv);
				}
				else
                if (E_SIM.equals(nodeName))
                {
                    err = parseSIM(node, nv);
                }
			}
			// err changes only when a parser runs, and any non-null value has already been
			// returned, so a skipped child leaves it null.
			if (err != null) return err;
		}
		return null;
	}
	
 
	/**
	 * Only "n" is required; a missing "v" gives an empty string value, and other attributes are
	 * ignored.
	 */
	private String parseNormal(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String name = null;
		String value = "";
		for(int i=0; i<attrs.getLength(); i++)
	      {
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME))
			   	{
			   		name = nodeVal;
			   	}
			   	else
			   	if (nodeName.equals(A_VALUE))
			   	{
			   		value = nodeVal;
			   	}
	    	}
		if (null == name) return "Missing mandatory parameter attributes ";
        nv.put(name, value);
        return null;
	}
	
	/**
	 * Same attribute layout as "nv", but the value is wrapped in a P_SUT.
	 */
	private String parseSUT(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String name = null;
		String value = "";
		for(int i=0; i<attrs.getLength(); i++)
	    {
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
			else
			if (nodeName.equals(A_VALUE))
			{
		   		value = nodeVal;
		   	}
	    }
		if (null == name) return "Missing mandatory parameter attributes ";
        nv.put(name, new P_SUT(value));
        return null;
	}
	
	/**
	 * The value is kept as text with no hex check, so any string is accepted here.
	 */
	private String parseLongHex(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String name = null;
		String value = "";
		for(int i=0; i<attrs.getLength(); i++)
	    {
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
			else
			if (nodeName.equals(A_VALUE))
			{
		   		value = nodeVal;
		   	}
	    }
		if (null == name) return "Missing mandatory parameter attributes ";
        nv.put(name, new P_LongHex(value));
        return null;
	}
   
	/**
	 * Reads an "ip" element, which format never writes, into a P_TestNode of type "eth"; a later
	 * format writes that node as a "tn" element. "x" fills numLinksOrNodes and defaults to -1, and
	 * a non-numeric "x" returns an error message.
	 */
	private String parseIpNode(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String name = null;
		String phys = "";
		String base = "";
		int numIps = -1;
		String hop = "";
		for(int i=0; i<attrs.getLength(); i++)
	      {
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
			else
			if (nodeName.equals(A_PHY)) phys = nodeVal;
			else
			if (nodeName.equals(A_BASE)) base =  nodeVal;
			else
			if (nodeName.equals(A_NUM_IPS))
			{
				try 
				{
		   			numIps = Integer.parseInt(nodeVal);
				} catch(Exception x) 
				{
					return "Number of ips is not a valid number: " + nodeVal;
				}
			}
			else
			if (nodeName.equals(A_NEXT_HOP)) hop =  nodeVal;
	    }
		if (null == name) return "Missing mandatory parameter attributes ";
		P_TestNode o = new P_TestNode();
		o.type = "eth";
		o.nodeInterface = phys;
		o.numLinksOrNodes = numIps;
		o.ip = base;
		// A missing "h" gives an empty next hop rather than null, so format still writes an "h"
		// attribute for this node.
		o.nextHop = hop;
        nv.put(name, o);
        return null;
	}
   
	/**
	 * Reads a "tn" element. Name and type are required, and every other attribute falls back to
	 * the default declared below. A non-numeric value in any integer attribute returns an error
	 * message naming that attribute.
	 */
	private String parseTestNode(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String name = null;
		String phys = "";
		String type = null;
		// res and links start at -1 for missing counts, numVlan at 1, mtu at 1500, and the rest at
		// zero, false or empty; format relies on these when it leaves attributes out.
		int res = -1;
		boolean portIncMode = false;
		int links = -1;
		String base = "";
		String nextHop = null;
		int vlan = 0;
        int userPriority = 0;
        int numVlan = 1;
		boolean uVlanAddr = false;
		int iVlan = 0;
		String outPort = "";
		String mac = "";
		int mtu = 1500;
        int vtt = 0;
        int vlanDynamic = 0;
        boolean ethStats = false;
		boolean publicIpEn = false;
		String publicIp="";
		for(int i=0; i<attrs.getLength(); i++)
	    {
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
			else
			if (nodeName.equals(A_TYPE)) type =  nodeVal;
			else
			if (nodeName.equals(A_NODE_IF)) phys = nodeVal;
			else
			if (nodeName.equals(A_RNCS))
			{
				try 
				{
			   		res = Integer.parseInt(nodeVal);
				} catch(Exception x) 
				{
					return "Number of rncs is not a valid number: " + nodeVal;
				}
			   }
			else
			if (nodeName.equals(A_LINKS_PER_RNC))
			{
				try 
				{
			   		links = Integer.parseInt(nodeVal);
				} catch(Exception x) 
				{
					return "Number of links-nodes is not a valid number: " + nodeVal;
				}
			}
            else
            if (nodeName.equals(A_PORT_CHECK)) portIncMode = true;
            else
			if (nodeName.equals(A_IP)) base = nodeVal; 
			else
			if (nodeName.equals(A_NEXT_HOP)) nextHop = nodeVal;
			else
			if (nodeName.equals(A_VLAN)) 
		    {
				try 
				{
			   		vlan = Integer.parseInt(nodeVal);
				} catch(Exception x) 
				{
					return "vlan id is not a valid number: " + nodeVal;
				}
		    }
            else
            if (nodeName.equals(A_USER_PRIORITY))
            {
                try
                {
                    userPriority = Integer.parseInt(nodeVal);
                } catch(Exception x)
                {
                    return "vlan id is not a valid number: " + nodeVal;
                }
            }
		    else
			if (nodeName.equals(A_NUM_VLAN)) 
		    {
				try 
				{
		   			numVlan = Integer.parseInt(nodeVal);
				} catch(Exception x) 
				{
					return "num vlan is not a valid number: " + nodeVal;
				}
		    }
		    else
			if (nodeName.equals(A_UNIQUE_ADDR)) 
		    {
		    	// Only a value equal to DataUtil.TRUE turns unique addressing on; any other value,
		    	// and absence, leaves it false.
		    	uVlanAddr = DataUtil.TRUE.equals(nodeVal);
		    }
		    else
			if (nodeName.equals(A_INNER_VLAN)) 
		    {
				try
				{
			   		iVlan = Integer.parseInt(nodeVal);
				} catch(Exception x)
				{
					return "inner vlan id is not a valid number: " + nodeVal;
				}
		    } else
			if (nodeName.equals(A_VLAN_TAG_TYPE))
			{
				try
				{
					vtt = Integer.parseInt(nodeVal);
				} catch(Exception x)
				{
					return "vlan tag type is not a valid number: " + nodeVal;
				}
			} else
            if (nodeName.equals(A_VLAN_DYNAMIC))
            {
                try
                {
                    vlanDynamic = Integer.parseInt(nodeVal);
                } catch(Exception x)
                {
                    return "vlan dynamic is not a valid number: " + nodeVal;
                }
            }
			else
			if (nodeName.equals(A_OUT_PORT)) outPort = nodeVal;
			else
			if (nodeName.equals(A_MAC)) mac = nodeVal;
			else
			if (nodeName.equals(A_MTU)) 
			{
				try
				{
					mtu = Integer.parseInt(nodeVal);
				} catch(Exception x)
				{
					return "mtu is not a valid number: " + nodeVal;
				}
			}
            else
            if (nodeName.equals(A_ETH_STATS)) ethStats = true;
			else
			if (nodeName.equals(A_PUB_IP))
			{
				publicIpEn = true;
				publicIp = nodeVal;
			}
	       }
		// The check comes after the loop, so attributes may appear in any order.
		if (null == name || type == null) return "Missing mandatory parameter attributes ";
		P_TestNode o = new P_TestNode();
		o.type = type;
		o.nodeInterface = phys;
		o.linkMultiplier = res;
        o.portIncrementedMode = portIncMode;
		o.numLinksOrNodes = links;
		o.ip = base;
		o.nextHop = nextHop;
		o.vlanId = vlan;
        o.userPriority = userPriority;
		o.numVlan = numVlan;
		o.uniqueVlanAddr = uVlanAddr;
		o.forcedEthInterface = outPort;
		o.mac = mac;
		o.mtu = mtu;
		o.innerVlanId = iVlan;
		o.vlanTagType = vtt;
        o.vlanDynamic = vlanDynamic;
        o.ethStats = ethStats;
		o.publicIpEn = publicIpEn;
		o.publicIp = publicIp;
        nv.put(name, o);
        return null;
	}
	
	 /**
	  * Reads a "dmf" element in three steps: the attributes, then the semicolon-separated flow
	  * list in "v", then the first "es" child and its instances. Only "n" is required. If an
	  * instance fails, its message is returned and nothing is stored.
	  */
	 private String parseDMF(Node node, Map nv)
	 {
		 NamedNodeMap attrs = node.getAttributes();
		 String name = null;
		 String val = "";
		 String protocol = null;
		 boolean checkPorts = false;
		 boolean clientPortOnly = false;
		 short contextPeriod = 1;
		 Boolean httpStats = null;
		 Boolean strictPause = null;
		 Boolean udpEstStats = null;
		 for(int i=0; i<attrs.getLength(); i++)
		 {
			 Node attr = attrs.item(i);
			 String nodeName =  attr.getNodeName();
			 String nodeVal =  attr.getNodeValue();
			 if (nodeName.equals(A_NAME))
			 	{
			 		name = nodeVal;
			 	}
			 	else
			 	if (nodeName.equals(A_VALUE))
			 	{
			 		val = nodeVal;
			 	}
                else
                if (nodeName.equals(A_PROTOCOL))
                {
                	protocol = nodeVal;
                }
                else
                if (nodeName.equals(A_PORT_CHECK))
                {
                	checkPorts = true;
                	// Short.parseShort throws NumberFormatException for a non-numeric or
                	// out-of-range value, and that exception leaves this method instead of an
                	// error message.
                	contextPeriod = Short.parseShort(nodeVal);
                }
                else
                if (nodeName.equals(A_CLIENT_PORT_ONLY))
                {
                	clientPortOnly = true;
                }
				else
                if (nodeName.equals(A_HTTP_STATS))
                {
                   	// Any value other than "Y" gives false; the Boolean stays null only when the
                   	// attribute is absent.
                   	httpStats = "Y".equals(nodeVal);
                }
				else
				if (nodeName.equals(A_STRICT_PAUSE))
				{
					strictPause = "Y".equals(nodeVal);
				}
				else
                if (nodeName.equals(A_UDP_ESTI_STATS))
                {
                  	udpEstStats = "Y".equals(nodeVal);
                }
		 }
		 if (null == name) return "Missing mandatory parameter attributes ";
	     // StringTokenizer skips empty tokens between semicolons, so the array is sized by the
	     // non-empty entries only and k fills it exactly.
	     StringTokenizer st = new StringTokenizer(val, ";", false);
		 P_DMF.Pair[] list = new P_DMF.Pair[st.countTokens()];
		 int k=0;
		 while(st.hasMoreTokens())
		 { 
		 	String token = st.nextToken();
			// When there is more than one colon-separated part, the first is taken as the library
			// number, with -5 marking one that is missing or non-numeric. For example,
			// "3:flowA:TCP" gives library 3, name flowA and protocol TCP; "flowA" gives -5 and
			// flowA; "x:flowA" gives -5 and flowA. A name that contains ":" is split as well.
			String[] vals = token.split(":");
		 	int vpi = -5;
		 	int indx = 0;
		 	if (vals.length > 1)
		 	{
		 		try { vpi = Integer.parseInt(vals[indx++]); } catch(Exception e) { vpi = -5; }
		 	}
		 	token = vals[indx++];
		 	if (vals.length > indx)
		 	{
		 		list[k++] = new P_DMF.Pair(vpi, token, vals[indx]);
		 	}
		 	else
		 	{
		 		list[k++] = new P_DMF.Pair(vpi, token);
		 	}
		 }

		 // Stays empty when there is no "es" child.
		 P_DMF.AData[] aData = new P_DMF.AData[0];
	     for(Node nodeInstances = node.getFirstChild(); nodeInstances != null; nodeInstances = nodeInstances.getNextSibling())
	     {
	           if ( nodeInstances.getNodeType() == Node.ELEMENT_NODE 
	                  && E_INSTANCES.equals(nodeInstances.getNodeName()))
	           {
	           		ArrayList<P_DMF.AData> ms = new ArrayList<>();
	           		String res = parseDmfElements(nodeInstances, ms);
	           		if (res != null) return res;
	           		aData = ms.toArray(new P_DMF.AData[0]);
	           		// Only the first "es" child is read; later ones are ignored.
	           		break;
	           }
	     }
	     
         // Optional settings are applied after construction; each of the three Booleans only when
         // its attribute was present.
         P_DMF v = new P_DMF(list, aData);
         // Splitting on commas reverses the join done by format.
         if (protocol != null) v.protocolFilter = protocol.split(",");
         v.checkPorts = checkPorts;
         v.clientPortOnly = clientPortOnly;
         v.contextPeriod = contextPeriod;
         if (httpStats != null) v.httpStats = httpStats;
		 if (strictPause != null) v.strictPause = strictPause;
		 if (udpEstStats != null) v.udpEstStats = udpEstStats;
         nv.put(name, v);
         return null;
	}
	
	/**
	 * Parses every "e" child into ms in document order and stops at the first instance that fails.
	 */
	private String parseDmfElements(Node nodeInstances, ArrayList<P_DMF.AData> ms )
	{
		for(Node nodeInstance = nodeInstances.getFirstChild(); nodeInstance != null; nodeInstance = nodeInstance.getNextSibling())
        {
              if ( nodeInstance.getNodeType() == Node.ELEMENT_NODE 
                     && E_INSTANCE.equals(nodeInstance.getNodeName()))
              {
            	  String res = parseDmfElement(nodeInstance, ms);
            	  if (res != null) return res;
              }
        }
		return null;
	}
	
	/**
	 * Reads one "e" instance: "m" is required, "v" holds the subflows, and the first "rws" child
	 * holds the rows. Rate and start-paused are read with parseFloat and parseInt and no catch, so
	 * a non-numeric value throws NumberFormatException out of parse.
	 */
	private String parseDmfElement(Node node, ArrayList<P_DMF.AData> ms)
	{
		NamedNodeMap attrs = node.getAttributes();
		String val = "";
		String mainflows = null;
		String mixType = "";
		int startPause = 0; 
		float rate = 0F;
		for(int j=0; j<attrs.getLength(); j++)
	    {
	          Node attr = attrs.item(j);
	          String nodeName = attr.getNodeName();
	          String nodeVal = attr.getNodeValue();
	          if (nodeName.equals(A_VALUE))
	          {
	               val = nodeVal;
	          }
	          else
	          if (nodeName.equals(A_MAINFLOW))
	          {
	               mainflows =
	                         nodeVal;
	          }
	          else
	          if (nodeName.equals(A_MIXTYPE)) 
	          {
	        	  mixType = nodeVal;
	          }
	          else
	          if (nodeName.equals(A_RATE)) 
	          {
	        	  rate = Float.parseFloat(nodeVal);
	          }
	          else
	          if (nodeName.equals(A_START_PAUSED))
	          {
	        	  startPause = Integer.parseInt(nodeVal);
	          }
	     }
	     if (null == mainflows) return  "Required attribute 'mainflow' not found";
	     
	     int vpi = -5;
		 // Splits at the first colon only, so the name keeps any later colons. For example,
		 // "2:main" gives library 2 and name main. "main" has no colon, so indx is -1,
		 // substring(0) keeps the whole string and the library stays -5.
		 int indx = mainflows.indexOf(':');
		 if (indx != -1)
		 {
			 try 
			 { 
				 vpi = Integer.parseInt(mainflows.substring(0, indx)); 
			 } catch(Exception e) 
			 { 
				 vpi = -5; 
			 }
		 }
	     P_DMF.Pair mainflow = new P_DMF.Pair(vpi, mainflows.substring(indx+1));
	
	     	// Subflow entries use the same first-colon rule as the main flow, with vpi reset to -5
	     	// for each token.
	     	StringTokenizer st = new StringTokenizer(val, ";", false);
	        P_DMF.Pair[] subflows = new P_DMF.Pair[st.countTokens()];
	        int k=0;
	        while(st.hasMoreTokens())
	        { 
		        String token = st.nextToken();
		        vpi = -5;
				int indx2 = token.indexOf(':');
				if (indx2 != -1)
				{
					try 
					{ 
						vpi = Integer.parseInt(token.substring(0, indx2)); 
					} catch(Exception e) 
					{ 
						vpi = -5; 
					}
				}
		        subflows[k++] = new P_DMF.Pair(vpi, token.substring(indx2+1));
	        }
	
		// Stays empty when the instance has no "rws" child; only the first such child is read.
		P_DMF.Row[] rows = new P_DMF.Row[0];
	    for(Node rs = node.getFirstChild(); rs != null; rs = rs.getNextSibling())
	    {
	          if ( rs.getNodeType() == Node.ELEMENT_NODE && E_ROWS.equals(rs.getNodeName()))
	          {
	                 ArrayList<P_DMF.Row> rl = new ArrayList<>();
	                 String res = parseDmfRows(rs, rl);
	                 if (res != null) return res;
	                 rows = rl.toArray(new P_DMF.Row[0]);
	                 break;
	          }
	    }
	    
		 P_DMF.AData dm = new P_DMF.AData(mainflow, subflows, rows);
		 dm.mixType = mixType;
		 dm.rate = rate;
		 dm.startPaused = startPause;
		 ms.add(dm);
		 return null;
	}
	
	 /**
	  * Builds one Row per "rw" child. Every attribute is optional, and a value that fails to parse
	  * is ignored, leaving the default of zero or "Any", so this method always returns null.
	  */
	 private String parseDmfRows(Node rs, ArrayList<P_DMF.Row> rl)
     {
           for(Node r = rs.getFirstChild(); r != null; r = r.getNextSibling())
           {
                  if (r.getNodeType() == Node.ELEMENT_NODE
                         && E_ROW.equals(r.getNodeName()))
                  {
                        NamedNodeMap am = r.getAttributes();
                        short node = 0;
                        short ctx = 0;
                        String tran = "Any";
                        boolean overridePort = false;
                        int port = 0;
                        int role = 0; 
                        long rg = 0;
                        long sid = 0;

                        Node rn = am.getNamedItem(A_NODE);
                        if (rn != null)
                        {
                               try
                               {
                                      node = Short.parseShort(rn.getNodeValue());
                               }
                               catch(Exception ex){ }
                        }
                        rn = am.getNamedItem(A_CONTEXT);
                        if ( rn != null)
                        {
                               try
                               {
                                      ctx = Short.parseShort(rn.getNodeValue());
                               }
                               catch(Exception ex) { }
                        }
                        rn = am.getNamedItem(A_TRANSPORT);
                        if ( rn != null)
                        {
                               try
                               {
                                      tran = rn.getNodeValue();
                               }
                               catch(Exception ex) { }
                        }
                        rn = am.getNamedItem(A_PORT);
                        if ( rn != null)
                        {
                        	// overridePort is set by presence alone, before parsing, so an
                        	// unparsable port still counts as overridden, with port zero.
                        	overridePort = true;
                            try
                            {
                                port = Integer.parseInt(rn.getNodeValue());
                            }
                            catch(Exception ex) { }
                        }
                        rn = am.getNamedItem(A_ROLE);
                        if ( rn != null)
                        {
                            try
                            {
                                role = Integer.parseInt(rn.getNodeValue());
                            }
                            catch(Exception ex) { }
                        }
                        rn = am.getNamedItem(A_RATING_GROUP);
                        if ( rn != null)
                        {
                            try
                            {
                                rg = Long.parseLong(rn.getNodeValue());
                            }
                            catch(Exception ex) { }
                        }
                        rn = am.getNamedItem(A_SERVICE_ID);
                        if ( rn != null)
                        {
                            try
                            {
                                sid = Long.parseLong(rn.getNodeValue());
                            }
                            catch(Exception ex) { }
                        }
                        P_DMF.Row rw = new P_DMF.Row(node, ctx, tran, 
                        		overridePort, port, role, rg, sid);
                        rl.add(rw);
                  }
           }
           return null;
     }

	/**
	 * Reads a "pvsa" element. The "p" protocol also decides isGeneric, which is true only for "0".
	 * Child "vsas" and "vars" elements are handed to VsaElement, whose error message is returned
	 * on failure; other children are ignored.
	 */
	private String parseVSA(Node n, Map nv)
	{
		NamedNodeMap attrs = n.getAttributes();
		String name = null;
		boolean isGeneric = false;
		String protocol = null;
		for(int i=0; i<attrs.getLength(); i++)
	      {
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) 
			{
				name = nodeVal;
			}
			else
			if (A_PROTOCOL.equals(nodeName)) 
			{
				protocol = nodeVal;
				isGeneric = "0".equals(nodeVal);
			}
	    }
		if (null == name) return "Missing mandatory parameter attributes ";
		VsaElement ve = new VsaElement();
		P_VSA v = new P_VSA(new ArrayList<>());
		v.protocol = protocol;
		v.isGeneric = isGeneric;
		for(Node n2 = n.getFirstChild(); n2 != null; n2 = n2.getNextSibling())
	    {
	          if ( n2.getNodeType() == Node.ELEMENT_NODE && n2.getNodeName().equals("vsas"))
	          {
	        	  	if (! ve.parseList(n2, v.vsas))
	        	  	{
	        	  		return "Bad VSAs "+ve.getErrorMessage();
	        	  	}
	          }
	          else
	          if ( n2.getNodeType() == Node.ELEMENT_NODE && n2.getNodeName().equals("vars"))
	          {
	        	  if (! ve.parseVariableList(n2, v.variables))
	        	  {
	        		  return "Bad Variables "+ve.getErrorMessage();
	        	  }
	          }
	    }
        nv.put(name, v);
        return null;
	}
	
	/**
	 * Unlike most parsers here, this one looks attributes up by name. The instance key in "n" is
	 * required; the item name defaults to empty, the library to -1 and meta to null. A non-numeric
	 * library throws NumberFormatException, while a failure reading the counter-mode flag is
	 * swallowed and the flag stays false.
	 */
	private String parseMessageEditor(Node n, Map nv)
	{
		NamedNodeMap attrs = n.getAttributes();
		String name = "";
		String meta = null;
		int lib = -1;
		boolean hasCounterModes = false;
		Node nAttr = attrs.getNamedItem(A_NAME);
        if (nAttr != null)
		{
        	String inst = nAttr.getNodeValue();
        	nAttr = attrs.getNamedItem(A_LIB);
        	if (nAttr != null) lib = Integer.parseInt(nAttr.getNodeValue());
        	nAttr = attrs.getNamedItem(A_PHY);
        	if (nAttr != null) meta = nAttr.getNodeValue();
        	nAttr = attrs.getNamedItem(A_ITEMNAME);
        	if (nAttr != null) name = nAttr.getNodeValue();
        	try
			{
        		hasCounterModes = XMLHandler.GetBooleanAttribute(attrs, A_ME_CNTR_MODE, false);
			}catch(Exception x)
			{
				
			}
        	P_MessageEditor v = new P_MessageEditor();
        	v.meta = meta;
        	v.library = lib;
        	v.name = name;
        	v.hasCounterModes = hasCounterModes;
        	nv.put(inst, v);
        	return null;
		}
        return "Missing mandatory variable name attribute";
	}
	
	/**
	 * Reads v0, v1, ... until the first missing index, so the order of attributes in the element
	 * does not matter but a gap ends the list; for example v0, v1 and v3 give two entries.
	 */
	private String parseArray(Node n, Map nv)
	{
		NamedNodeMap attrs = n.getAttributes();
		String name = null;
		ArrayList<String> array = new ArrayList<String>();
		Node attr = attrs.getNamedItem(A_NAME);
		if (null != attr)
		{
			name = attr.getNodeValue();
			int indx=0;
			attr = attrs.getNamedItem(A_VALUE+indx);
			while(attr != null)
			{
				String val = attr.getNodeValue();
				array.add(val);
				indx++;
				attr = attrs.getNamedItem(A_VALUE+indx);
			}
		}
		if (null == name) return "Missing mandatory parameter attributes ";
        nv.put(name, new P_Array(array));
        return null;
	}
	
  /**
   * Reads a "tdf" element. The library defaults to -1 and the file name to empty, and a
   * non-numeric library returns an error message.
   */
  private String parseTestDataFile(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String name = null;
		int library = -1;
		String fileName = "";
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
			else
			if (nodeName.equals(A_FILE)) fileName = nodeVal;
			else
			if (nodeName.equals(A_LIB))
			{
				try
				{
					library = Integer.parseInt(nodeVal);
				} catch (Exception x)
				{
					return "ctl_vpi is not a valid number: "+nodeVal;
				}
			}
		}
		if (null == name) return "Missing mandatory parameter attributes ";
		nv.put(name, new P_TestDataFile(library, fileName));
		return null;
	}

  /**
   * The "n" attribute is required. The flow is parsed only when there is exactly one "Flow" child;
   * with none or several, nothing is parsed and whatever getFlow returns for the fresh element is
   * stored.
   */
  private String parseSipFlow(Node node, Map nv)
  {
	  NamedNodeMap attrs = node.getAttributes();
		String name = null;
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
		}
		if (null == name) return "Missing mandatory parameter attributes ";
		SipFlowInfoElement fe = new SipFlowInfoElement();
		// FindNamedChildren is used here as returning one list per requested name, so f[0] holds
		// the "Flow" children.
		List[] f = XMLHandler.FindNamedChildren(node, new String[] { "Flow" });
		if (f != null && f[0].size() == 1)
		{
			if (! fe.parseFlowElement((Node) f[0].get(0)))
			{
				return "Invalid SIPFLow: "+fe.getErrorMessage();
			}
		}
		nv.put(name, fe.getFlow());
		return null;
  }
	
  /**
   * Same steps as parseSipFlow, with HttpFlowInfoElement doing the nested parsing.
   */
  private String parseHttpFlow(Node node, Map nv)
  {
	  NamedNodeMap attrs = node.getAttributes();
		String name = null;
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
		}
		if (null == name) return "Missing mandatory parameter attributes ";
		HttpFlowInfoElement fe = new HttpFlowInfoElement();
		List[] f = XMLHandler.FindNamedChildren(node, new String[] { "Flow" });
		if (f != null && f[0].size() == 1)
		{
			if (! fe.parseFlowElement((Node) f[0].get(0)))
			{
				return "Invalid SIPFLow: "+fe.getErrorMessage();
			}
		}
		nv.put(name, fe.getFlow());
		return null;
  }

	/**
	 * Reads a "wn" element: "n" is required, and each "e" in the first "es" child adds one
	 * WifiConfig to the node's list, in document order.
	 */
	private String parseWifiNode(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String name = null;
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) name = nodeVal;
		}
		if (null == name) return "Missing mandatory parameter attributes ";
		P_WifiNode o = new P_WifiNode();

		for(Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && E_INSTANCES.equals(n.getNodeName()))
			{
				for(Node m = n.getFirstChild(); m != null; m = m.getNextSibling())
				{
					if (m.getNodeType() == Node.ELEMENT_NODE && E_INSTANCE.equals(m.getNodeName()))
					{
						String error = parseWifiConfigElement(m, o.list);
						if (error != null) return error;
					}
				}
				// Only the first "es" child is read.
				break;
			}
		}

		nv.put(name, o);
		return null;
	}

	/**
	 * Fills one WifiConfig from an "e" element and appends it to wl. Unknown attributes are
	 * ignored, a non-numeric id or numUes keeps its previous value, and this method always returns
	 * null.
	 */
	private String parseWifiConfigElement(Node n, ArrayList<P_WifiNode.WifiConfig> wl)
	{
		NamedNodeMap attrs = n.getAttributes();
		P_WifiNode.WifiConfig wc = new P_WifiNode.WifiConfig();
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_ID))
			{
				try {
					wc.id = Long.parseLong(nodeVal);
				} catch (Exception x) {}
			}
			else
			if (nodeName.equals(A_CHIP))
			{
				wc.chipset = nodeVal;
			}
			else
			if (nodeName.equals(A_CHAN))
			{
				wc.channel = nodeVal;
			}
			else
			if (nodeName.equals(A_PWR))
			{
				wc.pwrLvl = nodeVal;
			}
			else
			if (nodeName.equals(A_A1))
			{
				wc.ant1Mode = nodeVal;
			}
			else
			if (nodeName.equals(A_A2))
			{
				wc.ant2Mode = nodeVal;
			}
			else
			if (nodeName.equals(A_A3))
			{
				wc.ant3Mode = nodeVal;
			}
			else
			if (nodeName.equals(A_A4))
			{
				wc.ant4Mode = nodeVal;
			}
			else
			if (nodeName.equals(A_TYPE))
			{
				wc.type = nodeVal;
			}
			else
			if (nodeName.equals(A_BAND))
			{
				wc.band = nodeVal;
			}
			else
			if (nodeName.equals(A_BW))
			{
				wc.bw = nodeVal;
			}
			else
			if (nodeName.equals(A_MCS))
			{
				wc.mcsIndex = nodeVal;
			}
			else
			if (nodeName.equals(A_ACT))
			{
				wc.activeInTest = DataUtil.TRUE.equals(nodeVal);
			}
			else
			if (nodeName.equals(A_GI))
			{
				wc.gi = nodeVal;
			}
			else
			if (nodeName.equals(A_UES))
			{
				try {
					wc.numUes = Long.parseLong(nodeVal);
				} catch (Exception x) {}
			}
		}
		wl.add(wc);
		return null;
	}

	/**
	 * "v" gives the wireless node's name and defaults to empty; only "n" is required.
	 */
	private String parseWirelessNode(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String instName = null;
		String name = "";
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) instName = nodeVal;
			else
			if (nodeName.equals(A_VALUE)) name = nodeVal;
		}
		if (null == instName) return "Missing mandatory parameter attributes ";
		nv.put(instName, new P_WirelessNode(name));
		return null;
	}

	/**
	 * "sn" gives the serial number and defaults to empty; only "n" is required.
	 */
	private String parseUeNode(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		String instName = null;
		String serNo = "";
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) instName = nodeVal;
			else
			if (nodeName.equals(A_SN)) serNo = nodeVal;
		}
		if (null == instName) return "Missing mandatory parameter attributes ";
		nv.put(instName, new P_UeNode(serNo));
		return null;
	}

    /**
     * "v" gives the array name and "pos" the slot, and both default to empty strings.
     */
    private String parseSIM(Node node, Map nv)
    {
        NamedNodeMap attrs = node.getAttributes();
        String instName = null;
        String arrayName = "";
        String slot = "";
        for(int i=0; i<attrs.getLength(); i++)
        {
            Node attr = attrs.item(i);
            String nodeName =  attr.getNodeName();
            String nodeVal =  attr.getNodeValue();
            if (nodeName.equals(A_NAME)) instName = nodeVal;
            else
            if (nodeName.equals(A_VALUE)) arrayName = nodeVal;
            else if (nodeName.equals(A_POS)) slot = nodeVal;
        }
        if (null == instName || null == arrayName || null == slot) return "Missing mandatory parameter attributes ";
        nv.put(instName, new P_SimClient(arrayName, slot));
        return null;
    }

	/**
	 * Reads an "li" element. The instance key "n" and a non-empty item name "vn" are required. A
	 * non-numeric library is ignored, keeping the P_LibraryItemInfo default, and type and tc are
	 * taken as written.
	 */
	private String parseLibraryItem(Node node, Map nv)
	{
		NamedNodeMap attrs = node.getAttributes();
		P_LibraryItemInfo li = new P_LibraryItemInfo();
		String instName = null;
		for(int i=0; i<attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			String nodeName =  attr.getNodeName();
			String nodeVal =  attr.getNodeValue();
			if (nodeName.equals(A_NAME)) instName = nodeVal;
			else
			if (nodeName.equals(A_ITEMNAME)) li.name = nodeVal;
			else
			if (nodeName.equals(A_LIB))
			{
				try
				{
					li.library = Integer.parseInt(nodeVal);
				} catch(NumberFormatException x) {}
			}
			else
			if (nodeName.equals(A_TYPE)) li.type = nodeVal;
			else
            if (nodeName.equals(A_TC)) li.tc = nodeVal;
		}
		if (null == instName || li.name == null || li.name.length() == 0) return "Missing mandatory parameter attributes ";
		nv.put(instName, li);
		return null;
	}
}
