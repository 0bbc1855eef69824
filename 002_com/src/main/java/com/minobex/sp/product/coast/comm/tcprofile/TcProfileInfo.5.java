package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class TcProfileInfo implements TclAccess 
{
    String dataProtocol;	  	
    String underlyingProtocol;
    String cnonce;
    String nonceCount;
    String fixedRand;
    boolean connectOnly;
    int windowScaling;
    boolean disableFinAckWait;
    /**
     * Starts as "" rather than null, so getDisconnectType returns "" until set.
     */
    String disconnectType = "";
    boolean slowStart;
    int mss;
    String vtagMask = "";
    String vtagValue = "";
    boolean startPaused;
    boolean startOnEvent;
    long ppid;
    boolean push;
    boolean waitForSubflows;
    boolean httpRedirectEn;
    /**
     * Both arrays are final and are only ever filled through System.arraycopy by the setters,
     * which need them to exist with at least 10 slots.
     */
    final String[] httpDnsIPs, httpDnsHostnames;
    boolean httpRewordUrl;
    // the number of data packets to receive before sending an ACK
    int ackEveryNumPackets = 0;
    String dnsIpv4;
    boolean dnsEachTransaction; // use DNS per transaction or per instance
    boolean dnsInPco;
    boolean dnsIpv6AddrSynthesis;
    boolean dnsAsyncMode;
    /**
     * Defaults to 20.
     */
    int minTcpHeaderSize = 20;
    int ipHeaderSize = 0;
    int numTxCtlPkts = 0;
    int numRxCtlPkts = 0;
    /**
     * Defaults to 1.
     */
    int burstCount = 1;
    boolean sampPktEn = false;
    /**
     * Used alongside sampPktEn; defaults to 10.
     */
    int sampPktRate = 10;
    int estClockSkew = 1;
    boolean innerHeaderChecksumValidation = false;
    boolean separateTgtRate = false;
    float tgtTransRate;

	public void setDnsIpv4(String dnsIpv4) 
	{
		this.dnsIpv4 = dnsIpv4;
	}
	
	public boolean getDnsUpdateEachTransaction() 
	{
		return dnsEachTransaction;
	}
	
	public void setDnsUpdateEachTransaction(boolean flag) 
	{
		dnsEachTransaction = flag;
	}
	
	public boolean getDnsIpv6AddrSynthesis() 
	{
		return dnsIpv6AddrSynthesis;
	}
	
	public void setDnsIpv6AddrSynthesis(boolean dnsIpv6AddrSynthesis) 
	{
		this.dnsIpv6AddrSynthesis = dnsIpv6AddrSynthesis;
	}
	
	public boolean getDnsAsyncMode() 
	{
		return dnsAsyncMode;
	}
	
	public void setDnsAsyncMode(boolean dnsAsyncMode) 
	{
		this.dnsAsyncMode = dnsAsyncMode;
	}
	
	public boolean isDnsInPco() 
	{
		return dnsInPco;
	}
	
	public void setDnsInPco(boolean dnsInPco) 
	{
		this.dnsInPco = dnsInPco;
	}


    public void setCNonce( String cnonce )
    {
        this.cnonce = cnonce;
    }
    
    public String getCNonce()
    {
        return cnonce;
    }
    
    public void setNonceCount( String nonceCount )
    {
        this.nonceCount = nonceCount;
    }
    
    public String getNonceCount()
    {
        return nonceCount;
    }

    public void setFixedRand( String fixedRand )
    {
        this.fixedRand = fixedRand;
    }
    
    public String getFixedRand()
    {
        return fixedRand;
    }

    public void setConnectOnly( boolean connectOnly )
    {
        this.connectOnly = connectOnly;
    }
    
    public boolean isConnectOnly()
    {
        return connectOnly;
    }

    public void setWindowScaling( int windowScaling )
    {
        this.windowScaling = windowScaling;
    }
    
    public int getWindowScaling()
    {
        return windowScaling;
    }

    public void setDisableFinAckWait( boolean disableFinAckWait )
    {
        this.disableFinAckWait = disableFinAckWait;
    }
    
    public boolean isFinAckWaitDisabled()
    {
        return disableFinAckWait;
    }

  /**
   * Stores the given string as the disconnect type.
   */
  public void setDisconectType( String reuseCode )
    {
        this.disconnectType = reuseCode;
    }
    
    public String getDisconnectType()
    {
        return this.disconnectType;
    }

    public void setSlowStart( boolean slowStart )
    {
        this.slowStart = slowStart;
    }
    
    public boolean getSlowStart()
    {
        return slowStart;
    }
    
    public void setMss( int mss )
    {
        this.mss = mss;
    }
    
    public int getMss()
    {
        return mss;
    }

    public String getVtagMask() {
		return vtagMask;
	}

	public void setVtagMask(String vtagMask) {
		this.vtagMask = vtagMask;
	}
		
    public String getVtagValue() {
		return vtagValue;
	}

	public void setVtagValue(String vtagValue) {
		this.vtagValue = vtagValue;
	}
	
	public boolean getStartPaused() 
	{
		return startPaused;
	}
	
	public void setStartPaused(boolean startPaused) 
	{
		this.startPaused = startPaused;
	}
	
	public boolean getStartOnEvent()
	{
		return this.startOnEvent;
	}
	
	public void setStartOnEvent(boolean startOnEvent) 
	{
		this.startOnEvent = startOnEvent;
	}


    public long getPpid() 
    {
        return ppid;
    }
    public void setPpid(long ppid) 
    {
        this.ppid = ppid;
    }
    
	public boolean getPush()
    {
        return this.push;
    }
    
    public void setPush(boolean transmitFlags) 
    {
        this.push = transmitFlags;
    }
	
	public boolean getWaitForSubflows()
	{
		return waitForSubflows;
	}
	
	public void setWaitForSubflows(boolean waitForSubflows) 
	{
		this.waitForSubflows = waitForSubflows;
	}
	
	public boolean isHttpRedirectEnabled() 
	{
		return httpRedirectEn;
	}
	
	public void setHttpRedirectEnabled(boolean httpRedirectEn) 
	{
		this.httpRedirectEn = httpRedirectEn;
	}
	
	/**
	 * Returns the internal array, so writes by a caller change this object's state directly.
	 */
	public String[] getHttpDnsHostNames() 
	{
		return httpDnsHostnames;
	}
	
	/**
	 * Copies into the existing array rather than replacing it, so the field stays final and arrays
	 * returned earlier by the getter see the new values. Anything but exactly 10 elements is
	 * rejected and leaves the current contents unchanged.
	 */
	public void setHttpDnsHostNames(String[] hostNames)
	{
		if (hostNames != null && (hostNames.length == 10)) {
			System.arraycopy(hostNames, 0, httpDnsHostnames, 0, 10);
		} else {
			throw new IllegalArgumentException("hostnames must be 10 element array");
		}
	}
	
	/**
	 * Returns the internal array; callers share it rather than getting a copy.
	 */
	public String[] getHttpDnsIPs() 
	{
		return httpDnsIPs;
	}
	
	/**
	 * Same rule as the hostnames setter: exactly 10 entries, copied in place; otherwise the
	 * current contents stay unchanged.
	 */
	public void setHttpDnsIPs(String[] ips)
	{
		if (ips != null && (ips.length == 10)) {
			System.arraycopy(ips, 0, httpDnsIPs, 0, 10);
		} else {
			throw new IllegalArgumentException("IP addresses must be 10 element array");
		}
	}
	
	public boolean isRewordUrl() 
	{
		return httpRewordUrl;
	}
	
	public void setRewordUrl(boolean httpRewordUrl) 
	{
		this.httpRewordUrl = httpRewordUrl;
	}
	
	public int getAckEveryNPackets() {
		return ackEveryNumPackets;
	}
	
	public void setAckEveryNPackets(int ackEveryNumPackets) {
		this.ackEveryNumPackets = ackEveryNumPackets;
	}
	
	public int getMinTcpHeaderSize() {
		return minTcpHeaderSize;
	}

	public void setMinTcpHeaderSize(int min) {
		minTcpHeaderSize = min;
	}
    
    public int getIpHeaderSize() {
		return ipHeaderSize;
	}

	public void setIpHeaderSize(int size) {
		ipHeaderSize = size;
	}
	
    public int getNumTxCtlPkts() {
		return numTxCtlPkts;
	}

	public void setNumTxCtlPkts(int numCtlPkts) {
		numTxCtlPkts = numCtlPkts;
	}
	
    public int getNumRxCtlPkts() {
		return numRxCtlPkts;
	}

	public void setNumRxCtlPkts(int numCtlPkts) {
		numRxCtlPkts = numCtlPkts;
	}
	
	public int getBurstCount() {
		return burstCount;
	}

	public void setBurstCount(int burstCount) {
		this.burstCount = burstCount;
	}
	
	public boolean getSampPktEn() {
		return sampPktEn;
	}

	public void setSampPktEn(boolean sampPktEn) {
		this.sampPktEn = sampPktEn;
	}
	
	public int getSampPktRate() {
		return sampPktRate;
	}

	public void setSampPktRate(int sampPktRate) {
		this.sampPktRate = sampPktRate;
	}
	
	public int getEstClockSkew() {
		return estClockSkew;
	}

	/**
	 * This is the only setter for estClockSkew, which defaults to 1.
	 */
	public void setEstClockSkewt(int estClockSkew) {
		this.estClockSkew = estClockSkew;
	}
	
	public boolean isInnerHeaderChecksumValidated()
	{
	    return innerHeaderChecksumValidation;
	}
	
	public void setInnerHeaderChecksumValidation(boolean innerHeaderChecksumValidation)
	{
	    this.innerHeaderChecksumValidation = innerHeaderChecksumValidation;
	}
	
	public boolean isSeparateTgtRate()
	{
	    return separateTgtRate;
	}
	
	public void setSeparateTgtRate(boolean separateTgtRate)
	{
	    this.separateTgtRate = separateTgtRate;
	}
	
	public float getTgtTransRate()
	{
	    return tgtTransRate;
	}
	
	public void setTgtTransRate(float tgtTransRate)
	{
	    this.tgtTransRate = tgtTransRate;
	}
	
	public boolean hasTls()
	{
	    return HasTls(this);
	}

	/**
	 * True only for the listed dataProtocol/underlyingProtocol pairs; "https" and "fb_https" count
	 * regardless of underlyingProtocol. Comparisons are case-sensitive and null-tolerant because
	 * the literal is the receiver, so unset protocol fields simply give false.
	 */
	public static boolean HasTls(TcProfileInfo tcProfileInfo) 
	{
		final String dataProtocol = tcProfileInfo.dataProtocol;
		final String underlyingProtocol = tcProfileInfo.underlyingProtocol;
		return
			"https".equals(dataProtocol) 
			|| "fb_https".equals(dataProtocol)
			|| ("cust".equals(dataProtocol) && "tls".equals(underlyingProtocol))
			|| ("http2".equals(dataProtocol) && "tls".equals(underlyingProtocol))
			|| ("webauth".equals(dataProtocol) && "redirect_to_https".equals(underlyingProtocol))
			|| ("oauth".equals(dataProtocol) && "https".equals(underlyingProtocol))
			|| ("oidc".equals(dataProtocol) && "https".equals(underlyingProtocol))
			|| ("abr".equals(dataProtocol) && "https".equals(underlyingProtocol))
			|| ("ulp".equals(dataProtocol) && "tls".equals(underlyingProtocol));
	}    
    
	/**
	 * Protocols starting with "fb_" get a limit 1000 times larger, except "fb_quic", which falls
	 * back to 1000. A null protocol throws.
	 */
	public static float GetMaxRate(String protocol)
	{
	    if(protocol.startsWith("fb_") && ! "fb_quic".equals(protocol))
	    {
	        return 1000000;
	    }
	    else
	    {
	        return 1000;
	    }
	}
	
	/**
	 * Splits "id:name;id:name;" into IdNamePair entries. Empty tokens between consecutive ';' are
	 * skipped by StringTokenizer, so "1:a;;2:b" gives two pairs. A null value throws.
	 */
	public static ArrayList ParseParamValue(String value)
	{
        ArrayList list = new ArrayList();
        StringTokenizer st = new StringTokenizer(value, ";", false);
        while (st.hasMoreTokens())
        {
            String data = st.nextToken();
            // Sentinel id kept when a token has no ':' or its prefix is not an integer, e.g.
            // "x:abc" and "abc" both become (-5, "abc").
            int id = -5;
            int pos = data.indexOf(':');
            if (pos != -1)
            {
                try
                {
                    id = Integer.parseInt(data.substring(0, pos));
                }
                catch (Exception e) { }
            }
            // When no ':' is found pos is -1, so substring(0) keeps the whole token as the name.
            // Only the first ':' splits, so "3:a:b" gives id 3 and name "a:b".
            list.add(new IdNamePair(id,  data.substring(pos + 1)));
        }
        return list;
	}
	
	/**
	 * Inverse of ParseParamValue: every element must be an IdNamePair or a ClassCastException is
	 * thrown. Output always ends with ';', e.g. pairs (1,"a"),(2,"b") give "1:a;2:b;". Names
	 * containing ';' will not round-trip.
	 */
	public static String FormatParamValue(Object[] list)
	{	    
	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i < list.length; i++)
	    {
	        IdNamePair pair = (IdNamePair) list[i];
	        sb.append(pair.getId() + ":" + pair.getName() + ";");
	    }
	    
	    return sb.toString();
	}	
}
