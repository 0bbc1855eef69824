/*
 * Holds one port-capture setup for an eth, gobi or wlan port and carries it between Tcl attribute
 * access, a Tcl command dump and compact XML. The prefix of the port name decides which fields
 * apply. Eth and gobi ports use the capture type, the buffer size, either protocol and IP masks or
 * a base64 PCAP filter, a packet size cap and an optional IeValidationInfo child. Wlan ports use
 * snapshot buffering plus frame categories, subtype include or exclude lists, a MAC, a channel and
 * a width. setAttribute checks each value as it arrives, and validate checks the whole object
 * afterwards and may rewrite fields as it does so. formatXmlElement leaves out values that sit at
 * their defaults and parseXmlElement restores those defaults, so the two must be changed together.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Base64EncDecUtil;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Registered with TclAccessBase under TCL_NAME, so the Tcl layer reaches this object through
 * setAttribute, getAttribute, getAllAttributes and getChildHandle, each of which matches attribute
 * names case-insensitively.
 */
public class EthCaptureConfigInfo extends TclAccessBase {

    public static final int MAX_CAPTURES = 8;

    /**
     * Order matters: index 0 (continuous) is the default and is what dump and XML code compares
     * against, index 1 is snapshot and index 2 is circular in validateEth.
     */
    public static final String[] TYPES = { "continuous", "snapshot", "circular"};
    /**
     * Wlan captures accept only this single type, and validateWlan and setAttribute force it.
     */
    public static final String[] WIFI_TYPES = { "snapshot" };

    public static final String[] PROTOCOLS = {	"all", 
    											"ip", 
    											"icmp",
    											"igmp",
    											"ipip",
    											"tcp",
    											"egp",  
    											"pup",
    											"udp",
    											"idp",
    											"tp",
    											"dccp",
    											"ipv6",
    											"routing",
    											"fragment",
    											"rsvp",
    											"gre",
    											"esp",
    											"ah",
    											"icmpv6",
    											"none",
    											"dstopts",
    											"mtp",
    											"encap",
    											"pim",
    											"comp",
    											"sctp",
    											"udplite",
    											"raw"
											};

	/**
	 * Channels are matched as exact strings by isValidType and CheckRange, so a value like "06" is
	 * rejected even though it names the same number.
	 */
	public static final String[] CHANNELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "36", "40", "44", "48", "52", "56", "60", "64", "149", "153", "157", "161", "165"};

    /**
     * Index 2 ("80") is refused by validateWlan when the channel is 1 to 11.
     */
    public static final String[] WIDTHS = { "20", "40", "80" }; 

    /**
     * The three subtype tables check wifiInclude and wifiExclude entries, and only the tables
     * whose category flag (data, mgmt, cntl) is on are consulted.
     */
    public static final String[] DATA_SUB_TYPES = {"qos-data-cf-ack-poll", "qos-data", "data-cf-ack-poll", "cf-poll", "null", "qos-data-cf-poll", "data-cf-poll", "data-cf-ack", "qos-null", "qos-cf-poll", "cf-ack", "data", "qos-cf-ack-poll", "qos-data-cf-ack", "cf-ack-poll"};
    public static final String[] MGMT_SUB_TYPES = {"deauth", "probe-req", "reassoc-req", "auth", "reassoc-resp", "beacon", "disassoc", "assoc-resp", "atim", "assoc-req", "probe-resp", "action"};
    public static final String[] CTL_SUB_TYPES  = {"cf-end", "block-ack-req", "block-ack", "cts", "ack", "cf-end-ack", "rts", "ps-poll"};

    /**
     * Bounds for size when it counts messages: snapshot eth captures, every wlan capture, and
     * every NumMsgsOrKBytes value set through Tcl.
     */
    public static final int MIN_MESSAGES  = 1;
    public static final int MAX_MESSAGES  = 1000000;
    
    /**
     * Bounds for size when a circular eth capture treats it as megabytes.
     */
    public static final int MIN_MB  = 1;
    public static final int MAX_MB  = 2000;
    /**
     * Upper bound for maxPktSize; zero is allowed and means no cap is written out.
     */
    public static final int MAX_PKT_SZ = 2000;

    /**
     * Fallback sizes that parseXmlElement uses when the XML has no message count; the wlan default
     * is also left out of XML and of the short toString.
     */
    public static final int DEFAULT_WLAN_MSGS = 100000;
    public static final int DEFAULT_ETH_MSGS  = 100;
    
    // -------------------------------
    // For PCAP Filter

    public static final int MAX_PCAP_FLTR_CHARS = 6000;
    /**
     * Applied with String.matches, so the whole filter text must consist of characters from this
     * class, including CR and LF.
     */
    public static final String REG_EX_PCAP_FLTR = "[\r\n !#$%&(-_a-~]*";

    // -------------------------------
    // TCL Config Info Object
    
    public static final String TCL_NAME = "PortCaptureConfig";

    // ---------------------------------------------
    // Static default config object to compare against
    
    private static final EthCaptureConfigInfo DEFAULT_CONFIG = new EthCaptureConfigInfo();

    // -------------------------------
    // Actual config parameters
    public int tsIndex;
    /**
     * Written to XML, but parseXmlElement reads it with Short.parseShort, so only values that fit
     * in a short survive a round trip.
     */
    public int tsId;
    public String tsName;
    public String  port  = "";
    public String type   = TYPES[0];
    /**
     * Meaning depends on type: a message count for snapshot, megabytes for circular, and zero once
     * validateEth has seen a continuous type.
     */
    public int size      = DEFAULT_ETH_MSGS;	// Assume eth -- for wlan ports the constructor below changes this
    
    /**
     * Empty skips the protocol check in validateEth; "all" is treated as no filter and is left out
     * of the dump, XML and toString.
     */
    public String  protocol = PROTOCOLS[0];
    /**
     * Either an address or address:port; it is split with IpAddressUtil.SplitIpAndPort wherever it
     * is checked.
     */
    public String   sourceIp = "";
    public String   destIp   = "";
    /**
     * Zero means unset: validation skips it and the dump, XML and toString omit it.
     */
    public int      maxPktSize = 0;
    public boolean  pcapFilterEn = false;							// True if we use the pcap filter versus the above masks
    /**
     * Holds the base64 form of the filter text after spaces are collapsed and CR characters are
     * removed by setAttribute.
     */
    public String   filterb64    = "";								// Used only if above is true

    // WLAN Configs
    public boolean  wifiSnifferMode;
    public boolean  wifiData   = true;								// If parsing finds none of these set then all 3 are set to true
    public boolean  wifiMgmt   = false;
    public boolean  wifiCntl   = false;
    /**
     * Comma-separated subtype names; validateWlan refuses a config that sets both wifiInclude and
     * wifiExclude.
     */
    public String wifiInclude  = "";
    public String wifiExclude  = "";
    public String  wifiMac     = "";
    public String  wifiChannel = "";
    public String  wifiWidth   = "";
    

    // Informational values
    public boolean starts;
    /**
     * active is read-only from Tcl and is set only by the presence of its XML attribute.
     */
    public boolean active, tsCapturing;

    /**
     * Tcl set, get and dump use only the first entry, while the XML writes and reads all of them
     * as t0, t1 and so on.
     */
    public List<Integer> triggers = new ArrayList<Integer>();
    
    public boolean ievEnabled = false;			// If true then ieValidation object is valid
    /**
     * Only used when ievEnabled is also true; validation drops it when ievEnabled is false, and
     * formatXmlElement writes it only for a start-time capture.
     */
    public IeValidationInfo ieValidation = null;
    
    
    /**
     * Leaves port empty and the eth defaults in place; used for DEFAULT_CONFIG and as the blank
     * target that ParseList parses into.
     */
    EthCaptureConfigInfo() {
    	super(TCL_NAME);
    }

    /**
     * A port such as "wlan0" switches the eth defaults to snapshot with DEFAULT_WLAN_MSGS (100000)
     * messages, while "eth1" keeps continuous with 100.
     */
    public EthCaptureConfigInfo(String port) {
    	super(TCL_NAME);
    	this.port = port;
    	if (this.port.startsWith("wlan")) {
    		type = WIFI_TYPES[0];
    		size = DEFAULT_WLAN_MSGS;
    	}
    }
    
    /**
     * copyFrom skips triggers and ieValidation, so they are added here; the same IeValidationInfo
     * instance ends up referenced by both objects.
     */
    public EthCaptureConfigInfo(EthCaptureConfigInfo e) {
    	super(TCL_NAME);
    	copyFrom(e);
		triggers.addAll(e.triggers);
		ieValidation = e.ieValidation;
    }

    /**
     * Joins tsId and port with a dash, so tsId 3 on "eth1" gives "3-eth1".
     */
    public String getTsPortIndexKey() {
    	return GetTsPortIndexKey(tsId, port);
    }

    /**
     * Compares against the no-argument instance through equals, so any config with a non-empty
     * port, including every wlan one, is not default.
     */
    public boolean isDefault() {
    	return DEFAULT_CONFIG.equals(this);
    }
    
    public String validate() {
    	return validate(true);
    }  
    
    /**
     * Chooses the checker from the port prefix and turns any exception thrown during checking into
     * its message; a null result means valid.
     */
    public String validate(boolean validateIeValidation) {
    	String err = null;
    	try {
    		if (port.startsWith("eth") || port.startsWith("gobi")) {
    			err = validateEth(validateIeValidation);
    		} else if (port.startsWith("wlan")) {
    			err = validateWlan();
    		} else {
    			err = "Port Capture not supported on " + port;
    		}
    	} catch (Exception e) {
    		err = e.getMessage();
    	}
    	return err;
    }
    
    String validateEth() {
    	return validateEth(true);
    }
    
	/**
	 * Returns the first error found as a message, or null; it can also change size and
	 * ieValidation, so callers see a normalized object after a successful call.
	 */
	String validateEth(boolean validateIeValidation)
	{
		// Snapshot sizes count messages (1 to 1,000,000), while circular sizes count megabytes (1
		// to 2000).
		if (TYPES[1].equals(type)) {
			// SNAPSHOT
    		if (!port.startsWith("eth") && !port.startsWith("gobi")) {
    			return "Type != continuous only valid for eth or gobi ports";
    		}
    		else if (size < MIN_MESSAGES || size > MAX_MESSAGES) {
				return Strings.GTEandLTE("Number of Messages to Buffer", String.valueOf(MIN_MESSAGES), String.valueOf(MAX_MESSAGES));    			
    		}
		}
		else if (TYPES[2].equals(type)) {
			if (!port.startsWith("eth") && !port.startsWith("gobi")) {
				return "Type != continuous only valid for eth and gobi ports";
			}
			// CIRCULAR
    		else if (size < MIN_MB || size > MAX_MB) {
				return Strings.GTEandLTE("Number of Megabytes to Buffer", String.valueOf(MIN_MB), String.valueOf(MAX_MB));    			
    		}
		}
		else if (TYPES[0].equals(type)) {
			size = 0;
		}
		else return "Invalid Type";

		// NOTE: If the PCAP filter IS enabled, then we completely ignore other params as if they were blank!!
		if (pcapFilterEn) {
    		// With the PCAP filter on, the protocol and IP masks are not checked at all; only the
    		// decoded filter text is checked for emptiness, length and characters.
    		String filterText = Base64EncDecUtil.decode(filterb64);
            if (filterText == null || filterText.length() == 0) {
                return "PCAP Filter text cannot be empty";                    			
            }
            else if (filterText.length() > MAX_PCAP_FLTR_CHARS) {
                return "PCAP Filter text exceeds max length (" + MAX_PCAP_FLTR_CHARS + ")";                   						
            }
            else if (!filterText.matches(REG_EX_PCAP_FLTR)) {
                return "PCAP Filter text contains invalid characters";                   						                
            }
		} else {
			// Linear search of PROTOCOLS: "tcp" breaks out at index 5, while an unknown name
			// reaches the last index and returns "Invalid Protocol".
			if (protocol.length() > 0) {
				if (!port.startsWith("eth") && !port.startsWith("gobi")) return "Protocol only valid for eth and gobi ports";
				int i = 0;
	    		do
	    		{
	    			if (PROTOCOLS[i].equals(protocol)) break;
	    			
	    			if ((i + 1) == PROTOCOLS.length) return "Invalid Protocol";
	    			i++;
	    		} while (true);
			}

	    	if (sourceIp.length() > 0) {
				if (!port.startsWith("eth") && !port.startsWith("gobi")) return "Source IP only valid for eth and gobi ports";

				// An empty address part is allowed, so a value that gives only a port is checked
				// on its port alone.
				String[] ipParts = IpAddressUtil.SplitIpAndPort(sourceIp);
				if (ipParts[0] != null && ipParts[0].length() > 0)
				{
			    	String err = IpAddressUtil.IsValidAddress(ipParts[0], false);
			    	if (err != null) return "Invalid Source IP Address: " + err;
				}
		    	if (ipParts[1] != null)
		    	{
		    		// A non-numeric port throws NumberFormatException, which validate(boolean)
		    		// turns into its message; numeric ports from 0 to 65535 pass.
		    		int port = Integer.parseInt(ipParts[1]); 
					if (port < 0 || port > 65535) return "Invalid Source Port";
		    	}
	    	}
	    	
			if (destIp.length() > 0) {
				if (!port.startsWith("eth") && !port.startsWith("gobi")) return "Source IP only valid for eth and gobi ports";

				String[] ipParts = IpAddressUtil.SplitIpAndPort(destIp);
				if (ipParts[0] != null && ipParts[0].length() > 0)
				{
			    	String err = IpAddressUtil.IsValidAddress(ipParts[0], false);
			    	if (err != null) return "Invalid Destination IP Address: " + err;
				}
		    	if (ipParts[1] != null)
		    	{
		    		int port = Integer.parseInt(ipParts[1]); 
					if (port < 0 || port > 65535) return "Invalid Destination Port";
		    	}
	    	}
	    }
    		
    	// Any non-zero cap must lie in 0 to MAX_PKT_SZ, so negative values are refused here.
    	if (maxPktSize != 0) {
    		if (!port.startsWith("eth") && !port.startsWith("gobi")) {
    			return "MaxPktSize only valid for eth and gobi ports";
    		}
    		else if (maxPktSize < 0 || maxPktSize > MAX_PKT_SZ) {
				return Strings.GTEandLTE("Max Packet Size (bytes)", "0", String.valueOf(MAX_PKT_SZ));    			
    		}
    	}

    	// A disabled IE validation child is discarded rather than reported, and an enabled one
    	// must pass its own validate.
    	if (validateIeValidation) {
    		if (!ievEnabled && ieValidation != null) {
    			ieValidation = null;
    		} else if (ievEnabled && ieValidation != null) {
    			String err = ieValidation.validate();
    			if (err != null) {
    				return err;
    			}
    		}    		
    	}
    	return null;
	}
	    
	/**
	 * Returns the first wlan error as a message or null; it first forces the type to snapshot and,
	 * if the type had to change, resets size to DEFAULT_WLAN_MSGS.
	 */
	String validateWlan()
	{		
		String err = null;
		// Example: a wlan config that still has "circular" and size 500 becomes snapshot with
		// 100000 before the range check runs.
		if (!WIFI_TYPES[0].equals(type)) {
			// Only "snapshot" is supported for WIFI
			size   = DEFAULT_WLAN_MSGS;
			type   = WIFI_TYPES[0];
		}
		
		if (size < MIN_MESSAGES || size > MAX_MESSAGES) {
			return Strings.GTEandLTE("Number of Messages to Buffer", String.valueOf(MIN_MESSAGES), String.valueOf(MAX_MESSAGES));    			
		} else if (!(wifiCntl || wifiMgmt || wifiData)) {
			return "At least one type, data, mgmt, cntl, must be listened for";
		} else if ((wifiInclude.length() > 0) && (wifiExclude.length() > 0)) {
			// Include/Exclude
			return "Include and Exclude are mutually exclusive, use one or the other";
		} else {
			// At most one of the two lists is non-empty at this point, because setting both has
			// already been rejected.
			String attribList = "";
			if (wifiInclude.length() > 0) {
				// WLAN Attribute Include Filter
				attribList = wifiInclude;
			} else if (wifiExclude.length() > 0) {
				// WLAN Attribute Exclude Filter
				attribList = wifiExclude;
			}

			if (attribList != null && attribList.length() > 0) {
				String regexSplit = "[,]";
				String[] attribs = attribList.split(regexSplit);
				// Each trimmed entry must belong to the table of at least one enabled category:
				// with only wifiData on, "beacon" fails, but it passes once wifiMgmt is also on.
				for (String s : attribs) {
					s = s.trim();
					if (wifiData) {
						if (isValidType(s, DATA_SUB_TYPES)) {
							continue;
						}
					} 
					if (wifiMgmt) {
						if (isValidType(s, MGMT_SUB_TYPES)) {
							continue;
						}
					}
					if (wifiCntl) {
						if (isValidType(s, CTL_SUB_TYPES)) {
							continue;
						}
					}
					return "Invalid subtype, " + s + ", for enabled filters";
				}
			}
			if (wifiMac.length() > 0) {
				// Six pairs of hex digits joined by colon or hyphen; each separator is checked on
				// its own, so "00:11-22:33:44:55" also matches.
				String regexMac = "([0-9a-fA-F][0-9a-fA-F][:\\-]){5}([0-9a-fA-F][0-9a-fA-F])";
				if (!wifiMac.matches(regexMac)) {
					return "Invalid MAC Address";
				} 
			}
						
			if (wifiChannel.length() > 0) {
				if (!isValidType(wifiChannel, CHANNELS)) {
					return "Invalid Channel";
				} else {
					if (wifiWidth.length() > 0) {
						if (isValidType(wifiWidth, WIDTHS)) {
							if (WIDTHS[2].equals(wifiWidth)) {
								// "[1-9]" and "[1][0-1]" together cover channels 1 to 11, so width
								// 80 is refused there; channel 36 with width 80 passes.
								if (wifiChannel.matches("[1-9]") || wifiChannel.matches("[1][0-1]")) {
									return "Invalid Width (" + wifiWidth + ") for given Channel (" + wifiChannel + ")";									
								}
							}
						} else {
							return "Invalid Width";
	                    }
	                }							
				}
			}
				
			// Check for sniff requirements (if set) we must have channel attribute
			if (wifiSnifferMode && (wifiChannel.length()==0)) {
				// Sniffer mode needs a channel to tune to, so an empty wifiChannel is refused when
				// wifiSnifferMode is set.
				return "Sniffer Mode is indicated enabled (Extra Phy only), channel filter is required";
			} else {
	    		if (!ievEnabled && ieValidation != null) {
	    			ieValidation = null;
	    		} else if (ievEnabled && ieValidation != null) {
	    			return "IE Validation is not supported on WLAN interfaces";
	    		}
			}

			// err is never assigned after its declaration, so reaching this line means the config
			// is valid.
			return err;
		}
	}

    /**
     * Copies the scalar settings only; triggers, ieValidation, tsCapturing and tsIndex-related
     * children are left to the caller, as the copy constructor does.
     */
    public void copyFrom(EthCaptureConfigInfo ec) {
    	this.tsIndex = ec.tsIndex;
    	this.tsId = ec.tsId;
    	this.tsName = ec.tsName;
    	this.port = ec.port;
    	this.type = ec.type;
    	this.size = ec.size;
    	this.maxPktSize = ec.maxPktSize;
    	this.protocol = ec.protocol;
    	this.sourceIp = ec.sourceIp;
    	this.destIp   = ec.destIp;
    	this.wifiSnifferMode = ec.wifiSnifferMode; 
		this.wifiData 	 	 = ec.wifiData;
		this.wifiCntl   	 = ec.wifiCntl;
		this.wifiMgmt   	 = ec.wifiMgmt;
		this.wifiInclude 	 = ec.wifiInclude;
		this.wifiExclude 	 = ec.wifiExclude;
		this.wifiMac     	 = ec.wifiMac;
		this.wifiChannel 	 = ec.wifiChannel;
		this.wifiWidth   	 = ec.wifiWidth;    	
		this.active     	 = ec.active;
    	this.starts    	     = ec.starts;
    	this.pcapFilterEn    = ec.pcapFilterEn;
    	this.filterb64       = ec.filterb64;
    	this.ievEnabled      = ec.ievEnabled;		
    }
    
    /**
     * tsName, active, tsCapturing, triggers and ieValidation take no part in the comparison, so
     * two configs that differ only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
    	if (obj instanceof EthCaptureConfigInfo) {
    		EthCaptureConfigInfo o = (EthCaptureConfigInfo) obj;
    		if (o.type.equals(this.type)) {
    			if (  o.size 		== this.size
    			   && o.protocol.equals(this.protocol)
    		   	   && o.sourceIp.equals(this.sourceIp) 
    		   	   && o.destIp.equals(this.destIp)
    		   	   && o.tsIndex == this.tsIndex
    			   && o.tsId == this.tsId
    			   && o.maxPktSize == this.maxPktSize
    			   && o.pcapFilterEn == this.pcapFilterEn
    			   && o.filterb64.equals(this.filterb64)
    			   && o.port.equals(this.port)
    			   && o.starts == this.starts
    			   && o.ievEnabled == this.ievEnabled
    			   
    			   // WLAN Settings
    			   && this.wifiSnifferMode == o.wifiSnifferMode
    			   && this.wifiData        == o.wifiData
    			   && this.wifiCntl        == o.wifiCntl
    			   && this.wifiMgmt        == o.wifiMgmt
    			   && this.wifiInclude.equals(o.wifiInclude) 
    			   && this.wifiExclude.equals(o.wifiExclude) 
    			   && this.wifiMac.equals(o.wifiMac)
    			   && this.wifiChannel.equals(o.wifiChannel) 
    			   && this.wifiWidth.equals(o.wifiWidth)
    			   
    			 )
		    	{
		    		return true;
		    	}
    		}
	   }
    	return false;
    }
    

	@Override
	public String toString() {
		return toString(false);
	}
    
    /**
     * Short text description of the capture config.
	 * verbose   
     *   - Setting true gives the full details.
     *   - Setting false REDUCES the output to e.g.:
     *       "type=circular:500 src=10.10.10.1"	     
     */
    public String toString(boolean verbose) {
       StringBuilder sb = new StringBuilder();
    
       if (port.startsWith("eth"))
       {
		  if (!type.equals("continuous"))
		  { 
			sb.append("type=" + type);
			sb.append(":" + size);
		  }
		  if (pcapFilterEn)
		  {
		    if (verbose) {
			  sb.append(" filterb64='" + filterb64 + "'");		        				    	                             		    	
 	        }
            else {
              // The short form prints the decoded filter text, and the verbose form prints the
              // stored base64 in quotes.
              String filterText = Base64EncDecUtil.decode(filterb64);
              sb.append(" filterb64=" + filterText);		        				    	                 	        	
            }
		  } else {            	
	        if (!"all".equals(protocol)) {
	           sb.append(" proto=" + protocol);
	        }	        	
			if (sourceIp.length() > 0) sb.append(" src=" + sourceIp);
			if (destIp.length() > 0)   sb.append(" dest=" + destIp);
          }
  		  if (maxPktSize > 0)
  		  {
  			sb.append(" max_pkt_sz=" + maxPktSize);  
  		  }
       
       } else if (port.startsWith("wlan")) {
    	   // Gobi ports match neither branch, so their description is empty.
    	   if (!verbose && wifiSnifferMode) {
    		   sb.append("SNIFFER ");
    	   }    	   
           if (verbose) {
        	   sb.append("type=snapshot:");
    		   sb.append(size + " "); 
           } else	if (size != DEFAULT_WLAN_MSGS) {
			   sb.append(size + " "); 
           }
           
	  	   // Data alone is the usual setting, so the short form names "data" only beside another
	  	   // category; data and mgmt together give "data mgmt ".
	  	   if (wifiData && (verbose || wifiMgmt || wifiCntl)) {
			   sb.append("data ");
		   }
	  	   if (wifiMgmt) {
			   sb.append("mgmt ");
		   }
	  	   if (wifiCntl) {
			   sb.append("cntl ");
		   }
           
           if (wifiInclude.length() > 0) {
        	   sb.append("include=" + wifiInclude + " ");
           } else	if (wifiExclude.length() > 0) {
        	   sb.append("exclude=" + wifiExclude + " ");
           }
           
           if (wifiMac.length() > 0) {
        	   sb.append(wifiMac + " "); 
           }
           
           if (wifiChannel.length() > 0) {
               sb.append(wifiChannel); 
               if (wifiWidth.length() > 0) {
                   sb.append(":" + wifiWidth);
               }
           }
       }
       return sb.toString();
    }
    
    /**
     * Dumps the TCL commands that configure this capture.
     */
    public void dumpTclConfig(String handle, StringBuilder sb) {
    	// Emits a comment line and one ls::config command that rebuild this capture; the trailing
    	// trigger or IE validation part depends on which is set.
    	sb.append("\n### TS" + tsIndex + "/" + tsName + ": " + port);
    	sb.append("\nls::config " + handle);
    	// IevEnabled is emitted only for start-time eth or gobi captures.
    	if (starts && (port.startsWith("eth") || port.startsWith("gobi"))) {
    		sb.append(" -IevEnabled " + String.valueOf(ievEnabled));
    	}
		sb.append(" -OnStart " + starts);
		if (port.startsWith("eth") || port.startsWith("gobi")) {
    		// Type and size are emitted only when the type is not continuous, matching
    		// validateEth, which zeroes size for continuous.
    		if (!TYPES[0].equals(type)) {
    			sb.append(" -Type " + type);	
    			sb.append(" -NumMsgsOrKBytes " + size);
    		}
    		sb.append(" -PcapFilterEn " + pcapFilterEn);
    		if (pcapFilterEn) {
    			// The filter is passed as its base64 text, escaped for a double-quoted Tcl word.
    			sb.append(" -PcapFilter \"" + XMLHandler.EscapeForTcl(filterb64) + "\"");
    		} else {
    			if (!PROTOCOLS[0].equals(protocol)) {
    				sb.append(" -Protocol " + protocol);
    			}
    			if (sourceIp.length() > 0) {
    				sb.append(" -SourceIpFilter \"" + XMLHandler.EscapeForTcl(sourceIp) + "\"");
    			}
    			if (destIp.length() > 0) {
    				sb.append(" -DestIpFilter \"" + XMLHandler.EscapeForTcl(destIp) + "\"");
    			}
    		}
    		if (maxPktSize > 0) {
    			sb.append(" -MaxPktSize " + maxPktSize); 
    		}
		} else if (port.startsWith("wlan")) {
			sb.append(" -NumMsgsOrKBytes " + size);
			sb.append(" -WlanData " + wifiData);
			sb.append(" -WlanMgmt " + wifiMgmt);
			sb.append(" -WlanCntl " + wifiCntl);
			if (wifiChannel.length() > 0) {
				sb.append(" -WlanChannel " + wifiChannel);
			    if (wifiWidth.length() > 0) {
				    sb.append(" -WlanWidth " + wifiWidth); 
			    }
			}
	        if (wifiInclude.length() > 0) {
	         	sb.append(" -WlanInclude \"" + wifiInclude + "\"");
	        } else	if (wifiExclude.length() > 0) {
	         	sb.append(" -WlanExclude \"" + wifiExclude + "\"");
	        }           
		    if (wifiMac.length() > 0) {
	         	sb.append(" -WlanMac \"" + wifiMac + "\"");
	        }
		}

		// A trigger takes precedence: when any trigger exists, only the first is dumped and the IE
		// validation child is skipped even if enabled.
		if (triggers.size() > 0) {
			sb.append(" -Trigger " + triggers.get(0));
		} else if (ieValidation != null && ievEnabled) {
			sb.append("\nset ie_validation_ [ls::get " + handle + " -children-IeValidation]");
			ieValidation.dumpTclConfig("$ie_validation_", sb);
		}
    }
    
 	@Override
    public void setAttribute(TclJavaObjectRef ref, TclObject newObject) throws TclException {
		
		// Names arrive in any case and are lowercased before matching, so "PcapFilterEn" and
		// "pcapfilteren" reach the same branch.
		String or = ref.name.toLowerCase();
		
		if (or.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);
		if (or.equals("onstart"))
		{
			starts = TclUtil.ParseBoolean(newObject);
		} 
		else if (or.equals("protocol"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
			// The value returned by TclUtil.CheckRange against PROTOCOLS is what gets stored.
			protocol = TclUtil.CheckRange("Protocol", newObject.toString(), PROTOCOLS);
		}
		else if (or.equals("type"))
		{
		   if (port.startsWith("eth") || port.startsWith("gobi"))
		   {
			  type = TclUtil.CheckRange("Type", newObject.toString(), TYPES);
		   }
		   else if (port.startsWith("wlan"))
		   {
			  // Wlan captures ignore the given value and keep snapshot, logging that the attribute
			  // is deprecated.
			  type = WIFI_TYPES[0];
              TclUtil.Log (TclUtil.LOG_IMPORTANT, "Type attribute is deprecated for WLAN captures, snapshot is implied");
		   }
		}
		else if (or.equals("nummsgsorkbytes"))
		{
			// Checked against the message bounds whatever the type, so a circular capture also
			// accepts 1 to 1,000,000 here.
			int i = TclUtil.ParseInt(newObject);
			TclUtil.CheckRange("NumMsgsOrKbytes", i, Long.valueOf(MIN_MESSAGES), Long.valueOf(MAX_MESSAGES));
			size = i;
		} 
		else if (or.equals("sourceipfilter"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");

	    	// The address part is checked with IsValidAddress before anything is stored, so a
	    	// refused value leaves sourceIp unchanged.
	    	String[] ipParts = IpAddressUtil.SplitIpAndPort(newObject.toString());
			String err = IpAddressUtil.IsValidAddress(ipParts[0], true, false);
	    	if (err != null) throw TclUtil.InvalidArguments("SourceIpFilter must be IPv4 Address with optional port IP:PORT");
	    	
	    	if (ipParts[1] != null)
	    	{
	    		try {
			    	int port = Integer.parseInt(ipParts[1]); 
			    	// Ports from 1 to 65535 pass here; any parse or range failure is reported with
			    	// the same IP:PORT message.
			    	TclUtil.CheckRange("SourceIpFilter, Port", port, Long.valueOf(1L), Long.valueOf(65535L));
	    		} catch (Exception e) {
	    	    	throw TclUtil.InvalidArguments("SourceIpFilter must be IPv4 Address with optional integer port IP:PORT");
	    		}
	    	}
	    	
	    	// Stores the text as given, port included, not the split parts.
	    	sourceIp = newObject.toString();
		}
		else if (or.equals("destipfilter"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth gobi ports");

	    	String[] ipParts = IpAddressUtil.SplitIpAndPort(newObject.toString());
			String err = IpAddressUtil.IsValidAddress(ipParts[0], true, false);
	    	if (err != null) throw TclUtil.InvalidArguments("DestIpFilter must be IPv4 Address with optional port IP:PORT");
	    		    	
	    	if (ipParts[1] != null)
	    	{
	    		try {
			    	int port = Integer.parseInt(ipParts[1]); 
			    	TclUtil.CheckRange("DestIpFilter, Port", port, Long.valueOf(1L), Long.valueOf(65535L));
	    		} catch (Exception e) {
	    	    	throw TclUtil.InvalidArguments("DestIpFilter must be IPv4 Address with optional integer port IP:PORT");
	    		}
	    	}
	    	
	    	destIp = newObject.toString();
		} 
		else if (or.equals("maxpktsize"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
			int i = TclUtil.ParseInt(newObject);
			// Zero is accepted and means no cap.
			TclUtil.CheckRange("MaxPktSize", i, Long.valueOf(0L), Long.valueOf(MAX_PKT_SZ));
			maxPktSize = i;
		}
		else if (or.equals("pcapfilteren"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
			pcapFilterEn = TclUtil.ParseBoolean(newObject);
		}
		else if (or.equals("pcapfilter"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
            // Expects base64; the decoded text is normalized and checked before it is encoded
            // again and stored.
            String filterText = Base64EncDecUtil.decode(newObject.toString());
            if (filterText == null || filterText.length() == 0) {
                throw TclUtil.GenericException(or + " PCAP Filter text cannot be blank");                    			
            }
            else {
            	// Collapse runs of spaces into a single space
            	while (filterText.contains("  ")) {
            		// Repeats until no double space remains, so "tcp  port    80" becomes "tcp
            		// port 80".
            		filterText = filterText.replace("  ", " ");
            	}            	
            	// The length limit applies after collapsing, so input with long runs of spaces may
            	// exceed 6000 characters and still pass.
            	if (filterText.length() > MAX_PCAP_FLTR_CHARS) {
            		throw TclUtil.GenericException(or+ " PCAP Filter text exceeds max length (" + MAX_PCAP_FLTR_CHARS + ")");                   						
            	}
            	else if (!filterText.matches(REG_EX_PCAP_FLTR)) {
            		throw TclUtil.GenericException(or + " PCAP Filter text contains invalid characters");                   						                
            	}
            	else {
            		// CR is removed only when encoding, after the character check has accepted it.
            		filterb64 = Base64EncDecUtil.encode(filterText.replace("\r", ""));
            	}
            }
		}
		else if (or.equals("pcapfiltertext"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
            // Same handling as pcapfilter, but the value is plain filter text, not base64.
            String filterText = newObject.toString();
            if (filterText == null || filterText.length() == 0) {
                throw TclUtil.GenericException(or + " PCAP Filter text cannot be blank");                    			
            }
            else {
            	// Collapse runs of spaces into a single space
            	while (filterText.contains("  ")) {
            		filterText = filterText.replace("  ", " ");
            	}            	
            	if (filterText.length() > MAX_PCAP_FLTR_CHARS) {
            		throw TclUtil.GenericException(or+ " PCAP Filter text exceeds max length (" + MAX_PCAP_FLTR_CHARS + ")");                   						
            	}
            	else if (!filterText.matches(REG_EX_PCAP_FLTR)) {
            		throw TclUtil.GenericException(or + " PCAP Filter text contains invalid characters");                   						                
            	}
            	else {
            		filterb64 = Base64EncDecUtil.encode(filterText.replace("\r", ""));
            	}
            }
		}
 		else if (or.equals("wlandata"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
			wifiData = TclUtil.ParseBoolean(newObject);
		}
 		else if (or.equals("wlanmgmt"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
			wifiMgmt = TclUtil.ParseBoolean(newObject);
		}
 		else if (or.equals("wlancntl"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
			wifiCntl = TclUtil.ParseBoolean(newObject);
		}
		else if (or.equals("wlaninclude"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
			// The list is stored unchecked; validateWlan later checks each entry against the
			// enabled subtype tables.
			wifiInclude = newObject.toString();
		}
		else if (or.equals("wlanexclude"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
			wifiExclude =  newObject.toString();
		}
		else if (or.equals("wlanmac"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
            // Same MAC pattern as validateWlan, but an empty string fails here, so the MAC cannot
            // be cleared through this attribute.
            String regexMac = "([0-9a-fA-F][0-9a-fA-F][:\\-]){5}([0-9a-fA-F][0-9a-fA-F])";
            if (newObject == null || (!newObject.toString().matches(regexMac))) {
                throw TclUtil.GenericException(or + " must be a valid MAC address");                   						                
            }					
			wifiMac =  newObject.toString();
		}
		else if (or.equals("wlanchannel"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
			wifiChannel =  TclUtil.CheckRange("WlanChannel", newObject.toString(), CHANNELS);		
		}
		else if (or.equals("wlanwidth"))
		{
			if (!port.startsWith("wlan")) throw TclUtil.GenericException(or + " only valid for wlan ports");
			wifiWidth =  TclUtil.CheckRange("WlanWidth", newObject.toString(), WIDTHS);		
		}
		else if (or.equals("trigger"))
		{
			// Only one trigger slot is used from Tcl: a second set replaces entry 0 instead of
			// adding another entry.
			if (triggers.size() > 0) {
				triggers.set(0, TclUtil.ParseInt(newObject));
			} else {
				triggers.add(TclUtil.ParseInt(newObject));
			}
		}
		else if (or.equals("ievenabled"))
		{
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
			ievEnabled = TclUtil.ParseBoolean(newObject);
		}
		else
		{
			throw TclUtil.UnknownAttribute(TCL_NAME, or);
		}
 	}

    @Override
	public TclObject getAllAttributes() throws TclException {
        // Builds the full name/value list for the port family; the masks and the PCAP filter
        // appear only in their matching mode, as getAttribute enforces.
        TclUtil tu = new TclUtil();
   		
        tu.add("Active", active);
        if (port.startsWith("eth") || port.startsWith("gobi")) {
        	if (!pcapFilterEn) 
        		tu.add("DestIpFilter", destIp);
        	tu.add("MaxPktSize", maxPktSize);
       	}
        tu.add("NumMsgsOrKBytes", size);
        
        tu.add("OnStart", starts);
        if (port.startsWith("eth") || port.startsWith("gobi")) {
    		tu.add("PcapFilterEn", pcapFilterEn);
    		if (pcapFilterEn) 
    			tu.add("PcapFilter", filterb64);
    	}
        tu.add("Port", port);
        if (!pcapFilterEn && (port.startsWith("eth") || port.startsWith("gobi"))) {
    		tu.add("Protocol", protocol);
    		tu.add("SourceIpFilter", sourceIp);
    	}           
        if (port.startsWith("eth") || port.startsWith("gobi")) {
        	if (triggers.size() > 0) {
        		tu.add("Trigger", String.valueOf(triggers.get(0)));
        	}
        }
        tu.add("TsId", tsId);
        tu.add("TsIndex", tsIndex);
        tu.add("TsName", tsName);
        if (port.startsWith("wlan")) {
        	tu.add("WlanChannel", wifiChannel);
        	tu.add("WlanCntl", wifiCntl);
        	tu.add("WlanData", wifiData);
        	tu.add("WlanInclude", wifiInclude);
        	tu.add("WlanExclude", wifiExclude);
        	tu.add("WlanMac", wifiMac);
        	tu.add("WlanMgmt", wifiMgmt);
        	tu.add("WlanSnifferMode", wifiSnifferMode);
        	tu.add("WlanWidth", wifiWidth);         
        } else {
            tu.add("Type", type);        
        }
        if (port.startsWith("eth") || port.startsWith("gobi")) {
        	tu.add("IevEnabled", ievEnabled);
        }
        // The IeValidation child is listed only when it is both enabled and present.
        if (ievEnabled && ieValidation != null) {
        	tu.add(TclUtil.CreatePair("children", TclUtil.GetChildren("IeValidation", 0, Arrays.asList(ieValidation))));
        }
        
        return tu.getList();
    }
    
	
	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
	{
		// Names are lowercased first; a "children" prefix is handled apart from plain attributes.
		String or = ref.name.toLowerCase();
		
		if (or.startsWith("children")) 
		{
			// Only an IeValidation child is known; its list is built even when ieValidation is
			// null or disabled.
			String child = TclUtil.ParseChild(or);
			if (child.equals("ievalidation"))
			{
				return TclUtil.GetChildren("IeValidation", 0, Arrays.asList(ieValidation));
			} else {
				throw TclUtil.NoChildrenMsg(tclName);
			}
		}

		if (or.equals("active")) {
			return TclUtil.CreatePair("Active", active);
		} else if (or.equals("onstart")) {			
			return TclUtil.CreatePair("OnStart", starts);			
		} else if (or.equals("port")) {			
			return TclUtil.CreatePair("Port", port);					
		} else if (or.equals("pcapfilteren")) {
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
			return TclUtil.CreatePair("PcapFilterEn", pcapFilterEn);					
		} else if (or.equals("protocol")) {
			// Protocol and the IP masks are readable only while the PCAP filter is off, and
			// pcapfilter and pcapfiltertext only while it is on.
			if (!pcapFilterEn && (port.startsWith("eth") || port.startsWith("gobi"))) {
				return TclUtil.CreatePair("Protocol", protocol);					   		        	
			} else {		           	
			   throw TclUtil.GenericException(or + " only valid for eth and gobi ports without pcap filter enabled");
			}
		} else if (or.equals("destipfilter")) {
			if (!pcapFilterEn && (port.startsWith("eth") || port.startsWith("gobi"))) {
				return TclUtil.CreatePair("DestIpFilter", destIp);					
			} else {		           
			   throw TclUtil.GenericException(or + " only valid for eth and gobi ports without pcap filter enabled");
			}
		} else if (or.equals("sourceipfilter")) {
			if (!pcapFilterEn && (port.startsWith("eth") || port.startsWith("gobi"))) {
				return TclUtil.CreatePair("SourceIpFilter", sourceIp);					   		           
			} else {		           	
			   throw TclUtil.GenericException(or + " only valid for eth and gobi ports without pcap filter enabled");
			}
		} else if (or.equals("maxpktsize")) {
			if (!port.startsWith("eth") && !port.startsWith("gobi")) throw TclUtil.GenericException(or + " only valid for eth and gobi ports");
			return TclUtil.CreatePair("MaxPktSize", maxPktSize);					   		           					
		} else if (or.equals("pcapfilter")) {
			if (pcapFilterEn && (port.startsWith("eth") || port.startsWith("gobi"))) {
				return TclUtil.CreatePair("PcapFilter", filterb64);					   		        	
			} else {
			   throw TclUtil.GenericException(or + " only valid for eth and gobi ports with pcap filter enabled");
			}
		} else if (or.equals("pcapfiltertext")) {
			if (pcapFilterEn && (port.startsWith("eth") || port.startsWith("gobi"))) {
				return TclUtil.CreatePair("PcapFilterText", Base64EncDecUtil.decode(filterb64));					   		        	
			} else {
				throw TclUtil.GenericException(or + " only valid for eth and gobi ports with pcap filter enabled");
			}
		} else if (or.equals("nummsgsorkbytes")) {
			return TclUtil.CreatePair("NumMsgsOrKBytes", String.valueOf(size));
		} else if (or.equals("wlansniffermode")) {
			return TclUtil.CreatePair("WlanSnifferMode", wifiSnifferMode);
		} else if (or.equals("wlandata")) {
			return TclUtil.CreatePair("WlanData", wifiData);
		} else if (or.equals("wlanmgmt")) {
			return TclUtil.CreatePair("WlanMgmt", wifiMgmt);
		} else if (or.equals("wlancntl")) {
			return TclUtil.CreatePair("WlanCntl", wifiCntl);
		} else if (or.equals("wlaninclude")) {
			return TclUtil.CreatePair("WlanInclude", wifiInclude);
		} else if (or.equals("wlanexclude")) {
			return TclUtil.CreatePair("WlanExclude", wifiExclude);
		} else if (or.equals("wlanmac")) {
			return TclUtil.CreatePair("WlanMac", wifiMac);
		} else if (or.equals("wlanchannel")) {
			return TclUtil.CreatePair("WlanChannel", wifiChannel);
		} else if (or.equals("wlanwidth")) {
			return TclUtil.CreatePair("WlanWidth", wifiWidth);
		} else if (or.equals("trigger")) {
			// With no trigger set, "-1" is returned.
			if (triggers.size() > 0) {
				return TclUtil.CreatePair("Trigger", String.valueOf(triggers.get(0)));
			} else {
				return TclUtil.CreatePair("Trigger", "-1");				
			}
		} else if (or.equals("tsid")) {
			return TclUtil.CreatePair("TsId", String.valueOf(tsId));
		} else if (or.equals("tsindex")) {
			return TclUtil.CreatePair("TsIndex", String.valueOf(tsIndex));
		} else if (or.equals("tsname")) {
			return TclUtil.CreatePair("tsname", tsName);
		} else if (or.equals("type")) {
			return TclUtil.CreatePair("Type", type);
		} else if (or.equals("ievenabled")) {
			return TclUtil.CreatePair("IevEnabled", ievEnabled);
		} else {
			throw TclUtil.UnknownAttribute(TCL_NAME, or);
		}
	}
	
	@Override
	public TclAccess getChildHandle(List<TclJavaObjectRef> children) throws TclException 
	{
	   TclUtil.DisplayTrace(children);
	   // Only the first path element is looked at, and the child handle is given out only when IE
	   // validation is enabled and present.
	   String childName = children.get(0).name.toLowerCase();
	   if (childName.equals("ievalidation")) {
		   if (ieValidation != null && ievEnabled) {
			   return ieValidation;
		   } else {
			   throw TclUtil.GenericException("Ie validation is not enabled on this port");
		   }
	   }
	   throw TclUtil.UnknownChild(TCL_NAME, childName);
	}
	
	// -----------
	
	private boolean isValidType(String type, String[] c) {
		// Exact, case-sensitive membership test in a String array.
		for (String s : c) {
			if (s.equals(type)) {
				return true;
			}
		}
		return false;
	}


	// ------------------------------------------------------------------------------------------------------
	// XML Section
	// ------------------------------------------------------------------------------------------------------
    
    public static final String E_LIST  = "eccis";
    /**
     * Each capture is one element of this name, grouped under E_LIST by FormatList.
     */
    public static final String E_START = "ecci";
    
    /**
     * A_TYPE and A_TRIGGER_PREFIX are both "t": the type is the bare name and triggers are "t0",
     * "t1" and so on, which parseXmlElement tells apart by the order of its tests.
     */
    private static final String A_TS_ID   = "tsid";
    private static final String A_PORT    = "i";
    private static final String A_TYPE    = "t";
    private static final String A_MESSAGES = "m";
    private static final String A_PROTOCOL = "p";
    private static final String A_SRC      = "src";
    private static final String A_DST      = "dst";
    private static final String A_DATA     = "dt";
    private static final String A_MGMT     = "mg";
    private static final String A_CNTL     = "ct";
    
    private static final String A_INC     = "in";
    private static final String A_EXC     = "ex";
    private static final String A_MAC     = "mac";
    private static final String A_CHAN    = "ch";
    private static final String A_WIDTH   = "w";
    
    private static final String A_STARTS   = "s";
    private static final String A_ACTIVE   = "a";
    private static final String A_MAX_PKT_SZ = "mp";
    private static final String A_TRIGGER_PREFIX = "t";
    private static final String A_CUST_PCAP_EN = "cp";
    private static final String A_PCAP_FLTR    = "pf";
    private static final String A_IEV_ENABLED  = "ieve";    

    
    /**
     * Writes one element with only the attributes that differ from what parseXmlElement fills in
     * by default; it also sets ievEnabled, so calling it changes the object.
     */
    final void formatXmlElement(StringBuilder outXml) {
    	XMLHandler.StartElement(outXml, E_START);
    	XMLHandler.FormatAttribute(outXml, A_TS_ID, tsId);
    	XMLHandler.FormatAttribute(outXml, A_PORT,  port);
    	XMLHandler.FormatAttribute(outXml, A_STARTS, starts);
    	XMLHandler.FormatAttribute(outXml, A_ACTIVE, active);
    	if (port.startsWith("wlan")) {
    		// Omitted at the default, because parsing a wlan element with no message count gives
    		// DEFAULT_WLAN_MSGS again.
    		if (size != DEFAULT_WLAN_MSGS) {
    			XMLHandler.FormatAttribute(outXml, A_MESSAGES, size);			
    		}
    		// All three flags on is written as no flags, because parsing an element with none of
    		// them turns all three on.
    		if (!(wifiData && wifiMgmt && wifiCntl)) {
    			XMLHandler.FormatAttribute(outXml, A_DATA,  wifiData);    	    	    			
    			XMLHandler.FormatAttribute(outXml, A_MGMT,  wifiMgmt);
    			XMLHandler.FormatAttribute(outXml, A_CNTL,  wifiCntl);
    		}
    		if (wifiInclude.length() > 0) {
        		XMLHandler.FormatAttribute(outXml, A_INC, wifiInclude);    			
    		}
    		if (wifiExclude.length() > 0) {
        		XMLHandler.FormatAttribute(outXml, A_EXC, wifiExclude);    			
    		}
    		if (wifiMac.length() > 0) {
        		XMLHandler.FormatAttribute(outXml, A_MAC, wifiMac);    			
    		}
    		if (wifiChannel.length() > 0) {
        		XMLHandler.FormatAttribute(outXml, A_CHAN, wifiChannel);    			
    		}
    		if (wifiWidth.length() > 0) {
        		XMLHandler.FormatAttribute(outXml, A_WIDTH, wifiWidth);    			
    		}
        } else {
	    	// Type and size are left out for continuous captures; parsing then keeps the type
	    	// field and sets the eth default size.
	    	if (!TYPES[0].equals(type)) {
	    		XMLHandler.FormatAttribute(outXml, A_TYPE, type);
	    		XMLHandler.FormatAttribute(outXml, A_MESSAGES, size);
	    	}
	    	XMLHandler.FormatAttribute(outXml, A_CUST_PCAP_EN,  pcapFilterEn);
	    	if (pcapFilterEn) {
		    	XMLHandler.FormatAttribute(outXml, A_PCAP_FLTR,  filterb64);
	    	} else {
		    	if (!PROTOCOLS[0].equals(protocol)) {
		    		XMLHandler.FormatAttribute(outXml, A_PROTOCOL, protocol);
		    	}
		    	if (sourceIp.length() > 0) {
		    		XMLHandler.FormatAttribute(outXml, A_SRC, sourceIp);    			
		    	}
		    	if (destIp.length() > 0) {
		    		XMLHandler.FormatAttribute(outXml, A_DST, destIp);    			
		    	}
	    	}
	    	if (maxPktSize > 0) {
	    		XMLHandler.FormatAttribute(outXml, A_MAX_PKT_SZ, maxPktSize);  
	    	}
        }
    	// Triggers are written only for start-time captures without an IE validation child;
    	// parsing reads them only when IE validation is off.
    	if (starts && ieValidation == null)
    	{
    		for (int i = 0; i < triggers.size(); i++) {
        		XMLHandler.FormatAttribute(outXml, A_TRIGGER_PREFIX + i, triggers.get(i).intValue());    			
        	}    		
    	}
    	// ievEnabled is recomputed from starts and the child's presence, so an enabled child on a
    	// capture that does not start is disabled here.
    	if (starts && ieValidation != null) {
    		ievEnabled = true;
    		XMLHandler.FormatAttribute(outXml, A_IEV_ENABLED,  String.valueOf(ievEnabled));
    	} else {
    		ievEnabled = false;
    	}
    	// The start tag is closed here so the optional iev child can sit inside the element.
    	outXml.append(" >\n");
    	if (starts && ieValidation != null) {
    		ieValidation.formXmlElement(outXml);
    	}
    	outXml.append("</" + E_START + ">\n");
    }

	/**
	 * Fills this object from one element and returns an error message or null; it stops at the
	 * first bad number and leaves the fields set so far in place.
	 */
	final String parseXmlElement(Node node) {
	    int trgVectorIndex = 0;
	    int numMessages    = -1;
			        
		NamedNodeMap al = node.getAttributes();
		final int n = al.getLength();

		// Triggers, the three wlan flags and pcapFilterEn are cleared first because the XML
		// records them only by presence; other fields keep their prior values when absent.
		triggers.clear();
		
		wifiData = false;
		wifiMgmt = false;
		wifiCntl = false;
		
		pcapFilterEn   = false;
		
		boolean saw_trigger = false;
		
		for (int i = 0; i < n; i++) {
			Node a = al.item(i);
			String name = a.getNodeName();
			String value = a.getNodeValue();
					        
			if (name.equals(A_TS_ID)) {
				try {
					// Parsed as a short, so 40000 gives "Attribute tsid must be an integer" even
					// though tsId is an int.
					tsId = Short.parseShort(value);
				} catch (Exception e) {
					return "Attribute " + name + " must be an integer";
				}
	        } else if (name.equals(A_PORT)) {
	            port = value;
			} else if (name.equals(A_TYPE)) {
				type = value;
			} else if (name.equals(A_PROTOCOL)) {
				protocol = value;
			} else if (name.equals(A_SRC)) {
				sourceIp = value;
			} else if (name.equals(A_DST)) {
				destIp = value;
			} else if (name.equals(A_CUST_PCAP_EN)) {
				// Presence alone turns the filter on; the attribute value is not read.
				pcapFilterEn = true;
			} else if (name.equals(A_PCAP_FLTR)) {
				filterb64 = value;
            } else if (name.equals(A_DATA)) {
				wifiData = true;
            } else if (name.equals(A_MGMT)) {
				wifiMgmt = true;
            } else if (name.equals(A_CNTL)) {
				wifiCntl = true;
			} else if (name.equals(A_INC)) {
				wifiInclude = value;
			} else if (name.equals(A_EXC)) {
				wifiExclude = value;
			} else if (name.equals(A_MAC)) {
				wifiMac = value;
			} else if (name.equals(A_CHAN)) {
				wifiChannel = value;
			} else if (name.equals(A_WIDTH)) {
				wifiWidth = value;
			} else if (name.equals(A_MESSAGES)) {
				try {
					numMessages = Integer.parseInt(value);
				} catch (Exception e) {
					return "Attribute " + name + " must be an integer";
				}
			} else if (name.equals(A_STARTS)) {
				starts = true;
			} else if (name.equals(A_ACTIVE)) {
				active = true;
			} else if (name.startsWith("t")) {
			    // Reached only for names starting with "t" that are neither "tsid" nor "t", such
			    // as "t0"; only the fact is noted here and the values are read after the loop.
			    saw_trigger = true;
			} else if (name.equals(A_MAX_PKT_SZ)) {
				try {
					maxPktSize = Integer.parseInt(value);
				} catch (Exception e) {
					return "Attribute " + name + " must be an integer";
				}
			} else if (name.equals(A_IEV_ENABLED)) {
				ievEnabled = true;
				// A fresh child is created on seeing "ieve", replacing any object held before.
				ieValidation = new IeValidationInfo();
			}
		}
		if (saw_trigger && !ievEnabled) {
		   try	{		    
		      Long t;
	          // Reads t0, t1 and so on until one is missing (the -999 default) or the index
	          // reaches the attribute count; a ValidationException ends the loop and keeps what
	          // was read.
	          while (trgVectorIndex < n && (t = XMLHandler.GetLongAttribute(al, A_TRIGGER_PREFIX + trgVectorIndex, -999)) != null && t != -999) {
		           triggers.add(t.intValue());  
		          trgVectorIndex++;
		      }
		   } catch (ValidationException e) {
			   // Expected exception
		   }	
		}
		if (ievEnabled) {
			Node iemNode = null;
			// The child's settings come from a single "iev" element when there is exactly one,
			// otherwise from this element's own attributes.
			List<Node>[] nodeLists = XMLHandler.FindNamedChildren(node, new String[] {"iev"});
			if (nodeLists[0].size() == 1) {
				iemNode = nodeLists[0].get(0);
				ieValidation.parseXmlElement(iemNode);
			} else {
				// No iev child: pick up the values from this node
				ieValidation.parseXmlElement(node);
			}
		}
			
		// No category attribute at all means all three, undoing formatXmlElement's omission when
		// all three were on.
		if (!wifiData && !wifiMgmt && !wifiCntl) {
			wifiData = true;
			wifiMgmt = true;
			wifiCntl = true;
		}
		
		// -1 marks "not present": wlan ports get 100000 and others get 100; any parsed count,
		// including 0, is kept as given.
		if (numMessages == -1) {
			numMessages = port.startsWith("wlan") ? DEFAULT_WLAN_MSGS : DEFAULT_ETH_MSGS;
		}
		size = numMessages;
		
		return null;
	}
    
    /**
     * Writes every config as an E_START element inside one E_LIST element, in the collection's
     * iteration order.
     */
    public static void FormatList(StringBuilder sb, Collection<EthCaptureConfigInfo> list) {
    	XMLHandler.OpenElement(sb, E_LIST);
    	for (EthCaptureConfigInfo c : list) {
    		c.formatXmlElement(sb);
    	}
    	XMLHandler.CloseElement(sb, E_LIST);    	
    }
    
    /**
     * Parses each E_START child into a new config and adds it to outList; the first failure
     * returns a message with its index, and configs already added stay in outList.
     */
    public static String ParseList(Node parent, Collection<EthCaptureConfigInfo> outList) {
    	XMLHandler.instance();
    	List<Node>[] nodeLists = XMLHandler.FindNamedChildren(parent, new String[] {E_START});
        if (nodeLists != null && nodeLists.length == 1) {
	    	for (int i = 0; i < nodeLists[0].size(); i++) {      		
	            EthCaptureConfigInfo cmd = new EthCaptureConfigInfo();
	            String s = cmd.parseXmlElement(nodeLists[0].get(i));
	            if (s != null) return "Invalid PortCapture Item[" + i + "]: " + s;
				outList.add(cmd);
	    	}
        }
    	return null;
    }
    
    /**
     * Shared key format "tsId-port", for example 3 and "eth1" give "3-eth1".
     */
    public static String GetTsPortIndexKey(int tsId, String port) {
    	return tsId + "-" + port;
    }
    
}
