/*
 * Converts a TsConfigInfo to and from a line-based text format in which nearly every line is a
 * keyword followed by double-quoted values. ToFile writes the lines in a fixed order. It skips
 * optional lines whose value is empty, null or out of range, and it ends with a writtenBy line
 * that carries the server version. FromFile splits the text into lines and passes each one to
 * parseLine, which picks a handler from the first whitespace-separated token. The handlers strip
 * quotes, fill fields or list entries of the shared info object, and return an error prefix or
 * null. Bad lines are collected as messages instead of stopping the read, so ToFile's output and
 * parseLine's keyword set must stay in step for a round trip.
 */
package com.minobex.sp.product.coast.comm.tsconfig;

import com.minobex.sp.product.ProductConstants;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Has only static members. ToFile writes the keyword constants below, and parseLine matches the
 * first token of each line against the same constants.
 */
public final class TsConfigFile 
 {
	private static final String NAME = "name";  
	private static final String VERSION = "version";
	private static final String ETH_DRIVER = "ethDriver";
	private static final String THREAD_MODEL = "threadModel";
	private static final String SUPPORTS_THREAD_MODEL = "supportsThreadModel";
	private static final String PLATFORM = "platform";
	/**
	 * Written and matched as the kernel keyword, so a search of the text for an os keyword finds
	 * nothing.
	 */
	private static final String OS = "kernel";
	private static final String MGMT_PORT = "mgmtPort";
	private static final String IPV4_MGMT_ADDR = "ipv4addr";
	private static final String LOCAL_LOOP = "localloop";
	private static final String INTERFACE = "interface";
	private static final String WIFI = "wifi";
	private static final String TAS_IP = "tasIpAddr";
	private static final String ROUTE = "staticRoute";
	private static final String OSPF = "ospf";
	private static final String RIP = "rip";
	private static final String BGP = "bgp";
	private static final String BGP_NEIGHBOR = "bgpNeighbor";
	private static final String NTP = "ntpIpAddr";
	private static final String NTP_TRACE = "ntptrace";
	private static final String WWAN = "wwan";
	private static final String PRIM_DNS = "primaryDns";
	private static final String SEC_DNS = "secondaryDns";
	private static final String COMMENT = "comment";
	private static final String RESERVED = "reserved";
	private static final String QOS = "reserveQosResources";
	private static final String DSP = "reserveDspResources";
	private static final String COUNTRY_CODE = "countryCode";
	private static final String DPDK = "dpdkDriver";
	private static final String UE_INFO_LEVEL = "ueInfoLevel";
    /**
     * parseLine skips a line only when its first token is exactly this. A token such as #x matches
     * no branch and gets the unsupported-keyword error.
     */
    private static final String COMMENT2 = "#";
	private static final String SYNC_PROTOCOL = "timeSyncProtocol";
	private static final String PTP_TRANS_MODE = "ptpTransportMode";
	private static final String PTP_IP_MODE = "ptpIpMode";
	private static final String PTP_MASTER_IP = "ptpMasterIp";
	private static final String TAS_IP_MODE = "tasIpAddrMode";
	private static final String TS_IP_MODE = "tsIpAddrMode";
	private static final String TAS_HOSTNAME = "tasHostname";
	private static final String TS_HOSTNAME = "tsHostname";
    private static final String SERVER_VPN = "vpnServerStatus";
    private static final String CLIENT_VPN = "vpnClientStatus";
	private static final String PORT_INFO = "portinfocom";
	private static final String WRITTEN_BY = "writtenBy";
	private static final String EM2K = "limitEthMtu2k";
	private static final String REMOTE_TEST = "remoteTsMode";
	private static final String EAP_OL = "eapOL";
	private static final String WEB_PROXY_PORT = "webProxyMode";
	private static final String ALT_MGMT_PORT = "altMgmtPort";
	
	/**
	 * Marks the header line that ToFile writes for the name. On reading, any other line starting
	 * with this token is kept in info.comments and written back unchanged.
	 */
	private static final String COMMENT3 = "###";
	/**
	 * parseNameFromComment sets info.advSec when the token it reads contains this text anywhere.
	 */
	private static final String FAS1 = "___FAS1";

	private static final String EXT_APP_RSC = "reserveExtAppResources"; 
	private static final String EXT_APP_CORES = "maxExtAppCores"; 

	private static final String TAS_PUBLIC_IP = "tasPublicIpAddr";
	private static final String SEARCH_DNS = "searchDns";
	private static final String NTP_ACTIVE = "ntpActive";
	private static final String DEPLOYMENT_TYPE = "deploymentType";
	private static final String OS_DETAILS = "osDetails";
	private static final String PLATFORM_DETAILS = "platformDetails";
	private static final String IMAGE_INFO = "imageInfo";
	private static final String TS_OPTIONS = "tsOptions";
	private static final String TOTAL_CORES = "totalCores";
	private static final String FB_RSC = "reserveFireballCores";
	private static final String FB_CORES = "fireballReservedCores";
	private static final String DATA_CORES = "dataCoresPerProcess";
	private static final String SUPPORTS_HYBRID_TYPE = "supportsHybridType";

	private TsConfigFile() {} 	 // prevent instantiation

	/**
	 * Builds the whole text in memory and returns it. Lines up to ueInfoLevel end with a newline,
	 * while every later line begins with one, so the output has no trailing newline. The
	 * always-present mgmtPort line joins the two styles. String fields tested with length() must
	 * be non-null, or this throws NullPointerException: platform, os, ethDriver, threadModel,
	 * countryCode, the time-sync and address-mode fields, tasPublicIpAddress and the five detail
	 * fields.
	 */
	public static String ToFile(TsConfigInfo info)
	{
		// builds the text content of the config file
		
		StringBuilder config = new StringBuilder(512);

		// first line carries the TAS name
		
		if(info.name != null && info.name.length() > 0)
		{
			// Spaces become underscores so the name stays one token for StringTokenizer on
			// reading. A name Lab A is written as name=Lab_A and read back as Lab_A, so the round
			// trip does not restore the space.
			config.append(COMMENT3 + " TAS \"" + NAME + "=" + info.name.replace(" ", "_") + "\"\n");
		}
	    
		// Stored comment lines go out unchanged, after the header and before the version line,
		// each followed by its own newline.
		for(String field : info.comments)
		{
			config.append(field);
			config.append("\n");
		}
		
		// Always written, even when version is empty, which gives version "".
		config.append(VERSION +" \"" + info.version + "\"\n");
		
		if (info.platform.length() > 0)
		{
		    config.append(PLATFORM + " \"" + info.platform + "\"\n");
		}
		
		if (info.os.length() > 0)
		{
			config.append(OS + " \"" + info.os + "\"\n");
		}
		
		if (info.ethDriver.length() > 0) 
		{
			config.append(ETH_DRIVER + " \"" + info.ethDriver + "\"\n");
		}

		if (info.threadModel.length() > 0)
		{
			config.append(THREAD_MODEL + " \"" + info.threadModel + "\"\n");
		}
		
		// Values here are separated by two spaces and elsewhere by one. The parser splits on any
		// whitespace, so both forms read the same way.
		if (info.threadModels.size() > 0)
		{
			config.append(SUPPORTS_THREAD_MODEL);
			for (String s : info.threadModels)
			{
			    config.append("  \"" + s + "\"");
			}
			config.append("\n");
		}
		
		// Only levels 1 through 10 are written. parseUeInfoLevel turns a read 0 into 1.
		if (info.ueInfoLevel > 0 && info.ueInfoLevel <= 10)
		{
			config.append(UE_INFO_LEVEL + " \"" + info.ueInfoLevel + "\"\n");
		}

		// Always written, with every element of mgmtPort in order. This line has no trailing
		// newline, and each line after it supplies its own leading one.
		config.append(MGMT_PORT);
		for(int ix = 0; ix < info.mgmtPort.length; ix++) 
		{
			config.append(" \"" + info.mgmtPort[ix]  + "\"");
		}
		
		// An empty array skips the line. parseAltMgmtPort always creates a 10-slot array, so once
		// an altMgmtPort line has been read, all ten slots are written here.
		if (info.altMgmtPort.length > 0)
		{
			config.append("\n" + ALT_MGMT_PORT);
			for(int ix = 0; ix < info.altMgmtPort.length; ix++) 
			{
				config.append(" \"" + info.altMgmtPort[ix]  + "\"");
			}
		}

		
		// Null slots are skipped. A line read with two tokens into the five-slot array is
		// therefore written back with just those two values.
		if (info.ipv4MgmtAddr.length > 0)
		{
			config.append("\n" + IPV4_MGMT_ADDR);
			for(int ix = 0; ix < info.ipv4MgmtAddr.length; ix++) 
			{
				if (info.ipv4MgmtAddr[ix] != null) 
				{
				   config.append(" \"" + info.ipv4MgmtAddr[ix]  + "\"");
				} 
			}
		}
		
       // Each stored reserved line already holds its keyword, so it is appended as it stands.
       for(String s : info.reserved) // reserved before localloop 
        {
            config.append("\n" + s);
        }
		
		// Written whenever parseLocalLoop has created the array, with all four slots concatenated.
		if (info.localLoop != null) 
		{
			config.append("\n" + LOCAL_LOOP);
			for(int ix = 0; ix < info.localLoop.length; ix++) 
			{
				config.append(" \"" + info.localLoop[ix]  + "\"");
			}
		}
			
		// Interfaces
		
		int ifsize = info.ifs.size();

		// One interface line per list entry, in list order, so reading and rewriting keeps the
		// interface order.
		for(int ix = 0; ix < ifsize; ix++) 
		{
			Object[] vals = info.ifs.get(ix);
			config.append("\n" + INTERFACE);
			for(int i = 0; i < vals.length; i++) 
			{
				config.append(" \"" + vals[i]  + "\"");
			}
		}

		int size = info.portInfos.size();
		for(int ix = 0; ix < size; ix++) 
		{
			Object[] vals = info.portInfos.get(ix);
			config.append("\n" + PORT_INFO);
			// Stops at the first null slot. parsePortInfo starts slots 0 to 5 as "" and slot 6 as
			// null. A line with three tokens is therefore written back with six values, three of
			// them empty, and a seven-token line with all seven.
			for(int i = 0; i < vals.length && vals[i] != null; i++) 
			{
				config.append(" \"" + vals[i]  + "\"");
			}
		}
        
		if (info.em2k != null)
		{
		    config.append("\n"+ EM2K + " \"" + info.em2k + "\"");
		}
        
        // Always written. On reading, parseTasIp reports an error when the value is missing.
        config.append("\n" + TAS_IP + " \"" + info.tasIp + "\"");

        if (info.remoteTest != null)
        {
        	// Written as enabled or disabled, the exact words that parseRemoteTest compares
        	// against.
        	config.append("\n" + REMOTE_TEST + " \"" + (info.remoteTest ? "enabled" : "disabled") + "\"");
        }

        if(info.primaryDns != null && info.primaryDns.length() > 0)
        {
        	config.append("\n"+ PRIM_DNS +" \"" + info.primaryDns + "\"");
        }

		if (info.secondaryDns != null && info.secondaryDns.length() > 0)
		{
        	config.append("\n"+ SEC_DNS + " \"" + info.secondaryDns + "\"");
		}

		if (info.searchDns != null && info.searchDns.length() > 0)
		{
        	config.append("\n"+ SEARCH_DNS + " \"" + info.searchDns + "\"");
		}
		
		// Slot 0 decides whether the line exists. parseNtpIp always sets slot 0, to "" when the
		// line has no values, so any parsed ntpIpAddr line is written back, possibly as ntpIpAddr
		// "".
		if (info.ntpIp[0] != null) 
		{
			config.append("\n" + NTP + " \"" + info.ntpIp[0]  + "\"");
			// Later slots are skipped when null, so only values that were actually read are
			// written.
			for(int ix = 1; ix < info.ntpIp.length; ix++) 
			{
				if (info.ntpIp[ix] != null) 
				{
				   config.append(" \"" + info.ntpIp[ix]  + "\"");
				}
			}
		}
		
		size = info.wlans.size();
        for(int i = 0; i < size; i++) 
        {
            Object[] vals = info.wlans.get(i);
            config.append("\n" + WIFI);
            for(int j = 0; j < vals.length; j++) 
            {
                // A null slot is written as an empty quoted value "". The tokenizer reads "" back
                // as one token, so field positions stay fixed on the next read.
                if (vals[j] != null) 
                {  
                    config.append(" \"" + vals[j]  + "\"");
                }	 
                else
                {
                    config.append(" \"\"");
                }
            }
        }

		size = info.wwans.size();
        for(int i = 0; i < size; i++) 
        {
            Object[] vals = info.wwans.get(i);
            config.append("\n" + WWAN);
            for(int j = 0; j < vals.length; j++) 
            {
                // The same empty-value padding as the wifi lines keeps the six field positions
                // stable.
                if (vals[j] != null) 
                {  
                    config.append(" \"" + vals[j]  + "\"");
                }	 
                else
                {
                    config.append(" \"\"");
                }
            }
        }
        
		size = info.routes.size();
        for(int i = 0; i < size; i++) 
        {
            Object[] vals = info.routes.get(i);
            config.append("\n" + ROUTE);
            // Exactly three values are written per route, matching the three tokens that
            // parseRoute requires.
            for(int j = 0; j < 3; j++) 
            {
                config.append(" \"" + vals[j]  + "\"");
            }
        }
        
		// write the ospf

        config.append("\n" + OSPF);
        // The five values go out in the order parseOspf reads them: enabled flag, password flag,
        // password text, area, router.
        config.append(" \"" + info.ospf + "\"" + " \"");
        config.append(info.ospfPwd + "\"" + " \"" + info.ospfPwdStr  + "\"" + " \"");
        config.append(info.ospfArea + "\"" + " \"" + info.ospfRouter +  "\"");
		
		// RIP line
		
        config.append("\n" + RIP);
        // The enabled flag comes first and then the version, the two tokens that parseRip
        // requires.
        config.append(" \"" + info.rip + "\"");
        config.append(" \"" + info.ripVersion  + "\"");
		
		// BGP line
		
        config.append("\n" + BGP);
        // The enabled flag comes first and then the AS number, the two tokens that parseBgp
        // requires.
        config.append(" \"" + info.bgp + "\"");
        config.append(" \"" + info.bgpAsNum  + "\"");
		
		// BGP Neighbors
		
		size = info.bgpNeighbors.size();
        for(int i = 0; i < size; i++) 
        {
            Object[] vals = info.bgpNeighbors.get(i);
            config.append("\n" + BGP_NEIGHBOR);
            // Two values per neighbor, matching the two tokens that parseBgpNeighbor requires.
            for(int j = 0; j < 2; j++) 
            {
                config.append(" \"" + vals[j]  + "\"");
            }
        }
        
        // Null writes nothing. The parser also leaves the field untouched for a literal null
        // token, so null survives a round trip.
        if (info.reserveQosResources != null)
        {
        	config.append("\n" + QOS + " \"" + info.reserveQosResources  + "\"");
        }

        if (info.reserveDspResources != null)
        {
        	config.append("\n" + DSP + " \"" + info.reserveDspResources  + "\"");
        }

		// maxExtAppCores is written only together with reserveExtAppResources. A null count goes
		// out as the text null, which parseMaxExtApp skips.
		if (info.reserveExtAppResources != null)
		{
			config.append("\n" + EXT_APP_RSC + " \"" + info.reserveExtAppResources  + "\"");
		    config.append("\n" + EXT_APP_CORES + " \"" + info.maxExtAppCores  + "\"");
		}
		
        if (info.countryCode.length() > 0)
        {
        	config.append("\n" + COUNTRY_CODE + " \"" + info.countryCode  + "\"");
        }
        // Only positive values are written, so 0 or a negative value produces no dpdkDriver line.
        if (info.dpdk > 0)
        {
        	config.append("\n" + DPDK + " \"" + info.dpdk  + "\"");
        }
		if (info.timeSyncProtocol.length() > 0)
		{
			config.append("\n" + SYNC_PROTOCOL + " \"" + info.timeSyncProtocol + "\"");
			// The three PTP lines follow only when the protocol is exactly ptp, case-sensitive.
			// For any other protocol they are not written even if set. The parser accepts them in
			// any order and whatever the protocol is.
			if ("ptp".equals(info.timeSyncProtocol))
			{
				if (info.ptpTransportMode.length() > 0)
				{
					config.append("\n" + PTP_TRANS_MODE + " \"" + info.ptpTransportMode + "\"");
				}
				if (info.ptpIpMode.length() > 0)
				{
					config.append("\n" + PTP_IP_MODE + " \"" + info.ptpIpMode + "\"");
				}
				if (info.ptpMasterIp.length() > 0)
				{
					config.append("\n" + PTP_MASTER_IP + " \"" + info.ptpMasterIp + "\"");
				}
			}
		}
		// The hostname line is tied to the mode: it is written only when a mode is set, and always
		// then.
		if (info.tasIpAddrMode.length() > 0)
		{
			config.append("\n" + TAS_IP_MODE + " \"" + info.tasIpAddrMode + "\"");
			config.append("\n" + TAS_HOSTNAME + " \"" + info.tasHostname + "\"");
		}
		if (info.tsIpAddrMode.length() > 0)
		{
			config.append("\n" + TS_IP_MODE + " \"" + info.tsIpAddrMode + "\"");
			config.append("\n" + TS_HOSTNAME + " \"" + info.tsHostname + "\"");
		}
		
		if (info.vpnServerStatus != null)
		{
			// Written as enable or disable. The VPN parsers treat only the exact word enable as
			// true.
			config.append("\n" + SERVER_VPN + " \"" + (info.vpnServerStatus ? "enable" : "disable") + "\"");
		}

		if (info.vpnClientStatus != null)
		{
			config.append("\n" + CLIENT_VPN + " \"" + (info.vpnClientStatus ? "enable" : "disable") + "\"");
		}

		// -1 marks the port as unset. parseWebProxyMode maps any negative value to -1, so only
		// ports of 0 and above are written.
		if (info.webProxyPort > -1)
		{
			config.append("\n" + WEB_PROXY_PORT + " \"" + info.webProxyPort + "\"");
		}

		if (info.tasPublicIpAddress.length() > 0)
		{
			config.append("\n" + TAS_PUBLIC_IP + " \"" + info.tasPublicIpAddress + "\"");
		}
		
		// The five free-text detail fields share one loop. Each is written when non-empty and read
		// back whole by the detail branch of parseLine, so embedded spaces survive the round trip.
		for (String[] kv : new String[][] {{DEPLOYMENT_TYPE, info.deploymentType}, {OS_DETAILS, info.osDetails},
				{PLATFORM_DETAILS, info.platformDetails}, {IMAGE_INFO, info.imageInfo}, {TS_OPTIONS, info.tsOptions}})
		{
			if (kv[1].length() > 0) config.append("\n" + kv[0] + " \"" + kv[1] + "\"");
		}
		if (info.totalCores > 0) config.append("\n" + TOTAL_CORES + " \"" + info.totalCores + "\"");
		// The reserved-core count is written together with the flag. A null count goes out as the
		// text null, which the reader maps back to null.
		if (info.reserveFireballCores != null)
		{
			config.append("\n" + FB_RSC + " \"" + info.reserveFireballCores + "\"");
			config.append("\n" + FB_CORES + " \"" + info.fireballReservedCores + "\"");
		}
		if (info.dataCoresPerProcess != null) config.append("\n" + DATA_CORES + " \"" + info.dataCoresPerProcess + "\"");
		// One line per hybrid type. Each line adds one entry on reading, so list order is kept.
		for (String type : info.hybridTypes) config.append("\n" + SUPPORTS_HYBRID_TYPE + " \"" + type + "\"");

		// Track version
		
		config.append("\n" + WRITTEN_BY + " \"TAS v" + ProductConstants.Instance().getServerVersion() + "\" ");
		
		// The last line, writtenBy, ends in a space with no newline after it. parseLine ignores
		// writtenBy lines, so the version stamp is not read back into info.
		return config.toString();
	}
	
	/**
	 * Parses into a fresh TsConfigInfo, so fields absent from the text keep that class's initial
	 * values. Each line is parsed on its own, and a bad line adds a message while parsing
	 * continues. When errors is null, a local builder collects the messages and they are dropped.
	 * The returned info is never null.
	 */
	public static TsConfigInfo FromFile(String file, StringBuilder errors)
	{
		String line = null;
		StringReader sr = new StringReader(file);
		LineNumberReader rdr = new LineNumberReader(sr);
		TsConfigInfo info = new TsConfigInfo();
		if (errors == null) {errors = new StringBuilder();}
		
		try
		{	
			// The unparsed text is kept alongside the parsed fields.
			info.raw = file;
			// A StringReader reports ready until it is closed, so in practice the loop ends
			// through the null check below at the end of the text.
			while(rdr.ready())
			{	
				line = rdr.readLine();
				
				if(null == line)
				{
					return info;
				}
				
				// parseLine returns null for lines shorter than three characters and "" for a line
				// with no problem, so the length test filters out both.
				String err = parseLine(info, line);
				
				if(err != null && err.length() > 0) 
				{
					errors.append(err);
				}
 			}	
		}
		catch(IOException e)
		{
			// A read failure records one message and returns whatever was parsed up to that point.
			errors.append("Problem reading file: " + file);
		}
		
		return info;
	}
	
	/**
	 * Tokenizes the line on whitespace and dispatches on the first token; the first matching
	 * branch wins. Most branches pass the rest of the tokenizer to a parse method. A handler's
	 * error prefix is joined with the full line and a newline: for example, dpdkDriver "x" gives
	 * Unable to parse Dpdk: dpdkDriver "x". Unknown keywords give UNSUPPORTED KEYWORD: plus the
	 * line. Lines shorter than three characters, such as blank lines, return null.
	 */
	private static String parseLine(TsConfigInfo info, String line)
	{
		if(line != null && line.length() >= 3)
		{
			StringBuilder errors = new StringBuilder();
		
			StringTokenizer toks = new StringTokenizer(line);
			
			// A whitespace-only line at least three characters long yields no token and returns
			// "".
			if(toks.hasMoreTokens())
			{
				String error = null;
				
				String field = toks.nextToken();
			
				if(MGMT_PORT.equals(field))
				{
					error = parseMgmtPort(info, toks);
				}
				else if(LOCAL_LOOP.equals(field))
				{
					error = parseLocalLoop(info, toks);
				}
				else if(INTERFACE.equals(field))
				{
					error = parseInterface(info, toks);
				}
				else if(PORT_INFO.equals(field))
				{
					error = parsePortInfo(info, toks);
				}
				else if(WIFI.equals(field))
				{
				    error = parseWifi(info, toks);
				}
				else if(WWAN.equals(field))
				{
				    error = parseWwan(info, toks);
				}
				else if(ROUTE.equals(field))
				{
				    error = parseRoute(info, toks);
				}
				else if(BGP_NEIGHBOR.equals(field))
				{
					error = parseBgpNeighbor(info, toks);
				}
				else if(TAS_IP.equals(field))
				{
					error = parseTasIp(info, toks);
				}
				else if(NTP.equals(field))
				{
					error = parseNtpIp(info, toks);
				}
				else if(OSPF.equals(field))
				{
				    error = parseOspf(info, toks);
				}
				else if(RIP.equals(field))
				{
				    error = parseRip(info, toks);
				}
				else if(BGP.equals(field))
				{
				    error = parseBgp(info, toks);
				}
				else if(VERSION.equals(field))
				{
				   error = parseVersion(info, toks);
				}
				else if(PLATFORM.equals(field))
				{
				   error = parsePlatform(info, toks);
				}
				else if(OS.equals(field))
				{
				   error = parseOS(info, toks);
				}
				else if(ETH_DRIVER.equals(field))
				{
				   error = parseEthDriver(info, toks);
				}
				else if(THREAD_MODEL.equals(field))
				{
				   error = parseThreadModel(info, toks);
				}
				else if(SUPPORTS_THREAD_MODEL.equals(field))
				{ 
				   error = parseSupportsThreadModel(info, toks);
				}
				else if(NTP_TRACE.equals(field))
				{
				   // ntptrace is the only handler given the raw line, because it keeps the whole
				   // rest of the line rather than one token.
				   error = parseNtpTrace(info, line);
				}
				else if(PRIM_DNS.equals(field))
				{
				   error = parsePrimaryDns(info, toks);
				}
				else if(SEC_DNS.equals(field))
				{
				   error = parseSecondaryDns(info, toks);
				}
				else if (EAP_OL.equalsIgnoreCase(field))
				{
					// ignored
				}
				else if (WEB_PROXY_PORT.equalsIgnoreCase(field))
				{
				  error = parseWebProxyMode(info, toks);					
				}				
				else if(COMMENT.equals(field))
				{
					// The result is not checked, so a comment line never produces an error.
					parseNameFromComment(info, toks); 
				}
				else if (field.equals(COMMENT3))
				{
					// The prefix check needs exactly one space between ### and TAS, which is how
					// ToFile writes the header. Any other ### line is kept as a comment.
					if (line.startsWith("### TAS"))
					{
				    	parseNameFromComment(info, toks); 						
					}
					else
					{
						info.comments.add(line);
					}
				}
				else if(RESERVED.equals(field))
				{
			        // Reserved lines are stored whole, keyword included, and ToFile writes them
			        // back unchanged.
			        info.reserved.add(line);
				}		
				else if (DEPLOYMENT_TYPE.equals(field) || OS_DETAILS.equals(field) || PLATFORM_DETAILS.equals(field)
						|| IMAGE_INFO.equals(field) || TS_OPTIONS.equals(field) || SUPPORTS_HYBRID_TYPE.equals(field))
				{
					// The rest of the line, quotes dropped, so that details with spaces are kept whole.
					String v = line.substring(field.length()).replaceAll("\"", "").trim();
					// If a keyword appears twice, the later value wins for the single-value
					// fields, while each supportsHybridType line adds one entry.
					if (DEPLOYMENT_TYPE.equals(field)) info.deploymentType = v;
					else if (OS_DETAILS.equals(field)) info.osDetails = v;
					else if (PLATFORM_DETAILS.equals(field)) info.platformDetails = v;
					else if (IMAGE_INFO.equals(field)) info.imageInfo = v;
					else if (TS_OPTIONS.equals(field)) info.tsOptions = v;
					else info.hybridTypes.add(v);
				}
				else if (TOTAL_CORES.equals(field) || FB_RSC.equals(field) || FB_CORES.equals(field) || DATA_CORES.equals(field))
				{
					// Only the first token is used, with its quotes stripped. A missing value
					// becomes "", which fails as a number. For reserveFireballCores it gives false
					// instead, because Boolean.valueOf returns true only for true, ignoring case,
					// and false for anything else.
					String v = toks.hasMoreTokens() ? toks.nextToken().replaceAll("\"", "") : "";
					try
					{
						if (FB_RSC.equals(field)) info.reserveFireballCores = Boolean.valueOf(v);
						else if (TOTAL_CORES.equals(field)) info.totalCores = Integer.parseInt(v);
						else if (FB_CORES.equals(field)) info.fireballReservedCores = "null".equals(v) ? null : Integer.valueOf(v);
						else info.dataCoresPerProcess = Integer.valueOf(v);
					}
					catch (NumberFormatException e)
					{
						// The message names the keyword, for example Unable to parse totalCores:
						// followed by the line.
						error = "Unable to parse " + field + ": ";
					}
				}
				else if(QOS.equals(field))
				{
			       error = parseQos(info, toks);
				}		
				else if(DSP.equals(field))
				{
			       error = parseDsp(info, toks);
				}		
				else if (EXT_APP_RSC.equals(field))
				{
               error = parseExtApp(info, toks);					
				}
				else if (EXT_APP_CORES.equals(field))
				{
                  error = parseMaxExtApp(info, toks);					
				}
				else if (COUNTRY_CODE.equals(field))
				{
                  error = parseCountryCode(info, toks);					
				}
				else if (IPV4_MGMT_ADDR.equals(field))
				{
                  error = parseIpv4MgmtAddr(info, toks);					
				}
				else if (DPDK.equals(field))
				{
                  error = parseDpdk(info, toks);					
				}
				else if (UE_INFO_LEVEL.equals(field))
				{
                  error = parseUeInfoLevel(info, toks);					
				}
				else if (SYNC_PROTOCOL.equals(field))
				{
                  error = parseTimeSyncProtocol(info, toks);					
				}
				else if (PTP_TRANS_MODE.equals(field))
				{
					error = parsePtpTransportMode(info, toks);					
				}
				else if (PTP_IP_MODE.equals(field))
				{
					error = parsePtpIpMode(info, toks);					
				}
				else if (PTP_MASTER_IP.equals(field))
				{
					error = parsePtpMasterIp(info, toks);					
				}
				else if (TAS_IP_MODE.equals(field))
				{
					error = parseTasIpMode(info, toks);					
				}
				else if (TS_IP_MODE.equals(field))
				{
					error = parseTsIpMode(info, toks);					
				}
				else if (TAS_HOSTNAME.equals(field))
				{
					error = parseTasHostname(info, toks);					
				}
				else if (TS_HOSTNAME.equals(field))
				{
					error = parseTsHostname(info, toks);					
				}
                else if (CLIENT_VPN.equals(field))
                {
                    error = parseClientVpn(info, toks);
                }
				else if (SERVER_VPN.equals(field))
				{
					error = parseServerVpn(info, toks);					
				}	
				else if (EM2K.equals(field))
				{
					error = parseEm2k(info, toks);					
				}	
				else if (REMOTE_TEST.equals(field))
				{
					error = parseRemoteTest(info, toks);					
				}					
			    else if(WRITTEN_BY.equals(field) || COMMENT2.equals(field))
			    {
			    	// just ignore
			    }
				else if (ALT_MGMT_PORT.equals(field))
				{
				   error = parseAltMgmtPort(info, toks);					
				}
				else if (TAS_PUBLIC_IP.equals(field))
				{
					error = parseTasPublicIp(info, toks);					
				}
				else if (SEARCH_DNS.equals(field))
				{
					error = parseSearchDns(info, toks);					
				}
				else if (NTP_ACTIVE.equals(field))
				{
					error = parseNtpActive(info, toks);					
				}
				else
				{
					// Info is left unchanged; only the message is added.
					error = "UNSUPPORTED KEYWORD: ";
				}
				
				// Handlers return null on success. Each line takes exactly one branch, so it
				// produces at most one message.
				if(error != null)
				{
					errors.append(error + line + "\n");
				}
			}
			return errors.toString();
		}
		else
		{
			// line too short to hold a keyword
			return null;
		}
	}

	
	/**
	 * Reads the name from the header ### TAS "name=X" or from a comment line. For the header ###
	 * TAS "name=Lab_1", parseLine has already consumed ###, so the first token here is TAS. The
	 * next token is read, its quotes are stripped, and dropping the five characters of name=
	 * leaves Lab_1. A token containing FAS1 sets advSec instead, and any other token changes
	 * nothing.
	 */
	private static String parseNameFromComment(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			if(toks.hasMoreTokens())
		    {
		    	String token1 = toks.nextToken().replaceAll("\"", "");
		    	// The "### TAS" line ToFile writes carries the name in the token after "TAS".
		    	if("TAS".equals(token1) && toks.hasMoreTokens())
		    	{
		    		token1 = toks.nextToken().replaceAll("\"", "");
		    	}
			
		    	// The token is "name=<name>".
		    	if(token1.startsWith(NAME + "="))
		    	{
		    	    info.name = token1.substring(NAME.length()+1);
		    	}
		    	else if (token1.indexOf(FAS1) >= 0)
		    	{
		    		info.advSec = true;
		    	}
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Name: ";
		}
		
		return null;
	}
	
	
	/**
	 * Resets version to "" first, so a version line with no value clears an earlier version
	 * instead of keeping it. The DNS, platform, kernel, driver and thread-model parsers below
	 * follow the same reset-then-read pattern.
	 */
	private static String parseVersion(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.version =  "";
			
			if(toks.hasMoreTokens())
	        {
	        	// Only the first token is kept. A quoted value "a b" splits into two tokens, so
	        	// version becomes a.
	        	info.version = toks.nextToken().replaceAll("\"", "");
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Version: ";
		}
		
		return null;
	}

	/**
	 * An empty result means ToFile writes no primaryDns line.
	 */
	private static String parsePrimaryDns(TsConfigInfo info, StringTokenizer toks)
	{
	    try
	    {
	    	info.primaryDns = "";
	    	 
	    	if(toks.hasMoreTokens())
	    	{	
	        	info.primaryDns = toks.nextToken().replaceAll("\"", "");
	        }
	    }
	    catch(Exception e)
	    {
			e.printStackTrace();
			return "Unable to parse Primary DNS: ";
	    }
		
		return null;
	}

	/**
	 * As with the primary server, an empty value here suppresses the secondaryDns line in ToFile.
	 */
	private static String parseSecondaryDns(TsConfigInfo info, StringTokenizer toks)
	{
	    try
	    {
	    	info.secondaryDns = "";
	    	 
	    	if(toks.hasMoreTokens())
	    	{	
	        	info.secondaryDns = toks.nextToken().replaceAll("\"", "");
	        }
	    }
	    catch(Exception e)
	    {
			e.printStackTrace();
			return "Unable to parse Secondary DNS: ";
	    }
		
		return null;
	}

	/**
	 * Only the first whitespace-separated token is kept. ToFile writes the value back inside one
	 * pair of quotes.
	 */
	private static String parseSearchDns(TsConfigInfo info, StringTokenizer toks)
	{
	    try
	    {
	    	info.searchDns = "";
	    	 
	    	if(toks.hasMoreTokens())
	    	{	
	        	info.searchDns = toks.nextToken().replaceAll("\"", "");
	        }
	    }
	    catch(Exception e)
	    {
			e.printStackTrace();
			return "Unable to parse Search DNS: ";
	    }
		
		return null;
	}

	/**
	 * An empty platform is not written back by ToFile.
	 */
	private static String parsePlatform(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			 info.platform = "";
			
			 if(toks.hasMoreTokens())
		        {
		        	info.platform = toks.nextToken().replaceAll("\"", "");
		        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Platform: ";
		}
		
		return null;
	}

	/**
	 * Fills info.os, which is written and read under the kernel keyword.
	 */
	private static String parseOS(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			 info.os = "";
			
			 if(toks.hasMoreTokens())
		        {
		        	info.os = toks.nextToken().replaceAll("\"", "");
		        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse OS: ";
		}
		
		return null;
	}

	private static String parseEthDriver(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
		    info.ethDriver = "";
		    
	        if(toks.hasMoreTokens())
	        {
	            info.ethDriver = toks.nextToken().replaceAll("\"", "");
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse EthDriver: ";
		}
		
		return null;
	}
	
    private static String parseThreadModel(TsConfigInfo info, StringTokenizer toks)
    {
        try
        {
            info.threadModel = "";
            
            if(toks.hasMoreTokens())
            {
            	info.threadModel = toks.nextToken().replaceAll("\"", "");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "Unable to parse ThreadModel: ";
        }
        
        return null;
    }

    /**
     * Clears the list on each line, so with two supportsThreadModel lines only the models from the
     * last one remain. Each quoted token becomes one entry.
     */
    private static String parseSupportsThreadModel(TsConfigInfo info, StringTokenizer toks)
    {
        try
        {
            info.threadModels.clear();
            while (toks.hasMoreTokens())
            {
                info.threadModels.add(toks.nextToken().replaceAll("\"", ""));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "Unable to parse supportsThreadModel: ";
        }
        
        return null;
    }
    
    /**
     * Removes the first occurrence of ntptrace and all quotes, keeps the rest including its
     * leading space, and appends it. For example, ntptrace "a" "b" becomes " a b". Every ntptrace
     * line adds one entry.
     */
    private static String parseNtpTrace(TsConfigInfo info, String line)
    {
    	try
    	{
    		// replaceFirst takes a regular expression. This pattern has no special characters, so
    		// it matches literally.
    		line = line.replaceFirst("ntptrace", "");
    	    info.ntpTrace.add(line.replaceAll("\"", ""));
    	}
        catch(Exception e)
        {
            e.printStackTrace();
            return "Unable to parse NtpTrace: ";
        }
    	
        return null;
    }

	/**
	 * Writes into the existing mgmtPort array, which must hold at least 13 slots. Slots 7 to 12
	 * are reset to defaults first, then up to 13 tokens overwrite from slot 0. A line with 8
	 * tokens sets slots 0 to 7 and leaves 8 to 12 at their defaults. Slots from 0 to 6 that no
	 * token reaches keep their earlier values.
	 */
	private static String parseMgmtPort(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			// default
			info.mgmtPort[7] = "true";
			info.mgmtPort[8] = TsConfigInfo.SPEED[1];
			info.mgmtPort[9] = TsConfigInfo.DUPLEX[0];
			info.mgmtPort[10] = "";  // default
			info.mgmtPort[11] = "";  // default
            info.mgmtPort[12] = "";  // default
				
			// Tokens beyond the thirteenth are ignored.
			for(int ix = 0; ix < 13; ix++)
			{
				if(toks.hasMoreTokens())
		        {
		            info.mgmtPort[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse MgmtPort: ";
		}
		
		return null;
	}
 
	/**
	 * Unlike the main port, this makes a new 10-slot array for every line, so slots 0 to 4 that no
	 * token covers are null rather than kept. Defaults fill slots 5 to 9 before the tokens
	 * overwrite from the front.
	 */
	private static String parseAltMgmtPort(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			// default
			
			info.altMgmtPort = new String[10];			
			info.altMgmtPort[5] = "";
			info.altMgmtPort[6] = TsConfigInfo.SPEED[1];
			info.altMgmtPort[7] = TsConfigInfo.DUPLEX[0];

			info.altMgmtPort[8] = "";  // default
			info.altMgmtPort[9] = "";  // default
				
			for(int ix = 0; ix < 10; ix++)
			{
				if(toks.hasMoreTokens())
		        {
		            info.altMgmtPort[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse AltMgmtPort: ";
		}
		
		return null;
	}
 
	/**
	 * Each line replaces the whole array. At most five tokens are kept, and unfilled slots stay
	 * null, which ToFile skips.
	 */
	private static String parseIpv4MgmtAddr(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			info.ipv4MgmtAddr = new String[5];
				
			for(int ix = 0; ix < 5; ix++)
			{
				if(toks.hasMoreTokens())
		        {
					info.ipv4MgmtAddr[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse IPv4MgmtAddr: ";
		}
		
		return null;
	}
	
	/**
	 * Makes a new four-slot array for every line. Extra tokens are ignored, and missing ones leave
	 * null slots.
	 */
	private static String parseLocalLoop(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			info.localLoop = new String[4];
				
			for(int ix = 0; ix < 4; ix++)
			{
				if(toks.hasMoreTokens())
		        {
					info.localLoop[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse LocalLoop: ";
		}
		
		return null;
	}

	/**
	 * Each line adds one 11-slot entry to ifs. Slots 6 to 10 start with defaults and slots 0 to 5
	 * start null, then tokens fill from slot 0. With 7 tokens, slots 0 to 6 come from the line and
	 * 7 to 10 keep their defaults.
	 */
	private static String parseInterface(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			String[] vals = new String[11];
			
			vals[6] = "true";
			vals[7] = TsConfigInfo.SPEED[1];
			vals[8] = TsConfigInfo.DUPLEX[0];
			vals[9] = "";
            vals[10] = "";
				
			for(int ix = 0; ix < 11; ix++)
			{
				if(toks.hasMoreTokens())
		        {
		            vals[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
			
			info.ifs.add(vals);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Interface: ";
		}
		
		return null;
	}
    
	private static String parsePortInfo(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			String[] vals = new String[7];
			// Every slot starts as an empty value, and then slot 6 alone is set to null. ToFile
			// stops writing at that null, so slot 6 appears in the output only when the line
			// supplied a seventh token.
			Arrays.fill(vals, "");
			vals[6] = null;
				
			for(int ix = 0; ix < 7; ix++)
			{
				if(toks.hasMoreTokens())
		        {
		            vals[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
			
			info.portInfos.add(vals);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse PortInfo: ";
		}
		
		return null;
	}
	
	/**
	 * Slots 0 to 4 start with defaults, "", false, 0, "" and "". Slots 5 and 6 stay null unless
	 * supplied, and ToFile writes those nulls as "".
	 */
	private static String parseWifi(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			String[] vals = new String[7];
			vals[0] = "";
			vals[1] = "false";
			vals[2] = "0";
			vals[3] = "";
			vals[4] = "";
				
			for(int ix = 0; ix < 7; ix++)
			{
				if(toks.hasMoreTokens())
		        {
		            vals[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
			
			info.wlans.add(vals);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Wifi: ";
		}
		
		return null;
	}	
	
	/**
	 * All six slots start as "", so a short line is padded with empty values.
	 */
	private static String parseWwan(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			String[] vals = new String[6];
			vals[0] = "";
			vals[1] = "";
			vals[2] = "";
			vals[3] = "";
			vals[4] = "";
			vals[5] = "";
				
			for(int ix = 0; ix < 6; ix++)
			{
				if(toks.hasMoreTokens())
		        {
		            vals[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
			
			info.wwans.add(vals);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Wwan: ";
		}
		
		return null;
	}	

	/**
	 * Needs at least three tokens. With fewer, nextToken throws NoSuchElementException, which is
	 * caught, and no route is added. Tokens after the third are ignored.
	 */
	private static String parseRoute(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			String[] vals = new String[3];

			for(int ix = 0; ix < 3; ix++)
			{
				vals[ix] = toks.nextToken().replaceAll("\"", "");

			}

			info.routes.add(vals);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Route";
		}

		return null;
	}
	
	/**
	 * Needs at least two tokens. With fewer, nextToken throws, the exception is caught and
	 * reported, and no neighbor is added.
	 */
	private static String parseBgpNeighbor(TsConfigInfo info, StringTokenizer toks)
	{
		
		try
		{
			String[] vals = new String[2];

			for(int ix = 0; ix < 2; ix++)
			{
				vals[ix] = toks.nextToken().replaceAll("\"", "");

			}

			info.bgpNeighbors.add(vals);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse BGP Neighbor: ";
		}
		
		return null;
	}
	
	/**
	 * A missing value throws, leaves tasIp as it was, and returns the error prefix.
	 */
	private static String parseTasIp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			String token = toks.nextToken().replaceAll("\"", "");
			info.tasIp = token;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse TAS IP: ";
		}
		
		return null;
	}
	
	private static String parseNtpIp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			// Clearing first drops servers left from an earlier ntpIpAddr line, so a shorter later
			// line does not keep them. Slot 0 is then set to "", so a line with no values still
			// marks the line as present. Tokens past the array length are dropped.
			Arrays.fill(info.ntpIp,null);
			info.ntpIp[0] = "";
			
			for(int ix = 0; ix < info.ntpIp.length; ix++)
			{
				if(toks.hasMoreTokens())
		        {
					info.ntpIp[ix] = toks.nextToken().replaceAll("\"", "");
		        }
		        else
		        {
		        	break;
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse NTP IP: ";
		}
		
		return null;
	}
	
	/**
	 * Stores the first token as text without checking its value.
	 */
	private static String parseNtpActive(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.ntpActive = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse NTP Active: ";
		}
		
		return null;
	}
	
	/**
	 * Reads the flag and then the version. If the version is missing, rip is already set when the
	 * exception is caught, so the line is reported as an error yet partly applied. Boolean.valueOf
	 * yields true only for true, ignoring case.
	 */
	private static String parseRip(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.rip = Boolean.valueOf(toks.nextToken().replaceAll("\"", ""));
			info.ripVersion =  toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse RIP: ";
		}
		
		return null;
	}	
	
	/**
	 * The same two-token order and partial update as parseRip, applied to bgp and bgpAsNum.
	 */
	private static String parseBgp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.bgp = Boolean.valueOf(toks.nextToken().replaceAll("\"", ""));
			info.bgpAsNum =  toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse BGP: ";
		}
		
		return null;
	}		
	
	/**
	 * Reads five tokens in order and assigns fields one at a time. A line cut short after the
	 * third token updates ospf, ospfPwd and ospfPwdStr before the error is returned.
	 */
	private static String parseOspf(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.ospf = Boolean.valueOf(toks.nextToken().replaceAll("\"", ""));
			info.ospfPwd = Boolean.valueOf(toks.nextToken().replaceAll("\"", ""));
			info.ospfPwdStr = toks.nextToken().replaceAll("\"", "");
			info.ospfArea = toks.nextToken().replaceAll("\"", "");
			info.ospfRouter =  toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse OSPF";
		}
		
		return null;
	}
	
	/**
	 * A missing value, or the literal null in any case, leaves reserveQosResources as it was. Any
	 * other text becomes true only when it reads true, ignoring case.
	 */
	private static String parseQos(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			if(toks.hasMoreTokens())
			{
				String token1 =  toks.nextToken().replaceAll("\"", "");
				
				if(!"null".equalsIgnoreCase(token1))
				{
			        info.reserveQosResources = Boolean.valueOf(token1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse reserveQos: ";
		}
		
		return null;
	}	
	
	/**
	 * Follows the same rules as parseQos, for reserveDspResources.
	 */
	private static String parseDsp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			if(toks.hasMoreTokens())
			{
				String token1 =  toks.nextToken().replaceAll("\"", "");
				
				if(!"null".equalsIgnoreCase(token1))
				{
			        info.reserveDspResources = Boolean.valueOf(token1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse reserveDsp: ";
		}
		
		return null;
	}		

	/**
	 * Integer.valueOf rejects non-numeric text with NumberFormatException, which is caught and
	 * reported. The text null leaves the field as it was.
	 */
	private static String parseExtApp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			if(toks.hasMoreTokens())
			{
				String token1 =  toks.nextToken().replaceAll("\"", "");
				
				if(!"null".equalsIgnoreCase(token1))
				{
			        info.reserveExtAppResources = Integer.valueOf(token1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse reserveExtApp: ";
		}
		
		return null;
	}		
	
	/**
	 * Follows the same rules as parseExtApp, for maxExtAppCores.
	 */
	private static String parseMaxExtApp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			if(toks.hasMoreTokens())
			{
				String token1 =  toks.nextToken().replaceAll("\"", "");
				
				if(!"null".equalsIgnoreCase(token1))
				{
			        info.maxExtAppCores = Integer.valueOf(token1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse maxExtApp: ";
		}
		
		return null;
	}		
	
	/**
	 * A missing value throws and is reported. ToFile writes the code only when it is non-empty.
	 */
	private static String parseCountryCode(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.countryCode = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Country Code: ";
		}
		
		return null;
	}	

	/**
	 * Non-numeric text or a missing token leaves dpdk unchanged and reports an error. Values of 0
	 * or less are accepted here but not written back by ToFile.
	 */
	private static String parseDpdk(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.dpdk = Integer.parseInt(toks.nextToken().replaceAll("\"", ""));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse Dpdk: ";
		}
		
		return null;
	}	

	/**
	 * A read 0 becomes 1. Values outside 1 to 10 are kept here, but ToFile writes only levels in
	 * that range, so 12 is read but not written back.
	 */
	private static String parseUeInfoLevel(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.ueInfoLevel = Integer.parseInt(toks.nextToken().replaceAll("\"", ""));
			if (info.ueInfoLevel == 0) info.ueInfoLevel = 1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse UeInfoLevel: ";
		}
		
		return null;
	}

	/**
	 * Stored as given. ToFile compares it with ptp exactly, so PTP would not bring the PTP lines
	 * back out.
	 */
	private static String parseTimeSyncProtocol(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.timeSyncProtocol = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse TimeSyncProtocol: ";
		}
		return null;
	}

	/**
	 * Read whatever the protocol is, but ToFile writes this line only when the protocol is ptp.
	 */
	private static String parsePtpTransportMode(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.ptpTransportMode = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse PtpTransportMode: ";
		}
		return null;
	}

	private static String parsePtpIpMode(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.ptpIpMode = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse PtpIpMode: ";
		}
		return null;
	}

	private static String parsePtpMasterIp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.ptpMasterIp = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse PtpMasterIp: ";
		}
		return null;
	}

	/**
	 * A non-empty mode is what makes ToFile also write tasHostname.
	 */
	private static String parseTasIpMode(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.tasIpAddrMode = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse tasIpMode: ";
		}
		return null;
	}

	private static String parseTsIpMode(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.tsIpAddrMode = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse tsIpAddrMode: ";
		}
		return null;
	}

	/**
	 * Each line is handled independently, so this may come before or after the tasIpAddrMode line.
	 */
	private static String parseTasHostname(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.tasHostname = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse tasHostname: ";
		}
		return null;
	}

	/**
	 * Only the first token is kept. ToFile writes this address only when it is non-empty.
	 */
	private static String parseTasPublicIp(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.tasPublicIpAddress = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse tasPublicIpAddress: ";
		}
		return null;
	}

	private static String parseTsHostname(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.tsHostname = toks.nextToken().replaceAll("\"", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse tsHostname: ";
		}
		return null;
	}

    /**
     * Only the exact, case-sensitive word enable gives true. Any other word, including Enable,
     * gives false. A missing value gives an error and leaves the field unchanged.
     */
    private static String parseClientVpn(TsConfigInfo info, StringTokenizer toks)
    {
        try
        {
            info.vpnClientStatus = "enable".equals(toks.nextToken().replaceAll("\"", ""));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "Unable to parse vpnClientStatus: ";
        }
        return null;
    }

	/**
	 * Follows the same rule as parseClientVpn, for the server status.
	 */
	private static String parseServerVpn(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.vpnServerStatus = "enable".equals(toks.nextToken().replaceAll("\"", ""));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse vpnServerStatus: ";
		}
		return null;
	}

	/**
	 * Only the exact text true, case-sensitive, gives true, unlike the Boolean.valueOf parsers,
	 * which ignore case.
	 */
	private static String parseEm2k(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.em2k = "true".equals(toks.nextToken().replaceAll("\"", ""));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse limitEthMtu2k: ";
		}
		return null;
	}

	/**
	 * Compares with enabled, the form ToFile writes for this field, not enable as the VPN lines
	 * use.
	 */
	private static String parseRemoteTest(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.remoteTest = "enabled".equals(toks.nextToken().replaceAll("\"", ""));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse remoteTsMode: ";
		}
		return null;
	}

	/**
	 * Any negative number, for example -5, is stored as -1, the value ToFile treats as unset.
	 * Non-numeric text leaves the field unchanged and reports an error.
	 */
	private static String parseWebProxyMode(TsConfigInfo info, StringTokenizer toks)
	{
		try
		{
			info.webProxyPort = Integer.parseInt(toks.nextToken().replaceAll("\"", ""));
			if (info.webProxyPort < 0) info.webProxyPort = -1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Unable to parse webProxyMode: ";
		}
		return null;
	}

}
