/*
 * Holds the LDAP login settings as public fields and moves them to and from flat string maps whose
 * keys all start with "ldap.". Either update overload loads the fields: the array form first keeps
 * only prefixed keys, then hands off to the map form. Both getConfig overloads write the same
 * eight keys back, and toString prints the array form. validate should run before the values are
 * used. While LDAP is enabled it returns the first error text; while disabled it blanks each
 * offending field and carries on, so a disabled configuration always passes.
 */
package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclConfigNode;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Ldap configuration data
 *
 */
public final class LdapConfigInfo extends TclConfigNode
{
	/**
	 * Upper bound on the length of the primary server, the secondary server and the principal, all
	 * checked in validate.
	 */
	public static final int MAX_FIELD_LENGTH = 75;
	
	public static final String LDAP_PREFIX = "ldap.";
	public static final String LDAP_ENABLED = LDAP_PREFIX + "en";
	public static final String LDAP_PRIMARY_SERVER = LDAP_PREFIX + "server";
	public static final String LDAP_SECONDARY_SERVER = LDAP_PREFIX + "sSecServer";
	public static final String LDAP_PORT = LDAP_PREFIX + "port";
	public static final String LDAP_SECURE = LDAP_PREFIX + "ldapsEn";
	public static final String LDAP_USER_DOMAIN = LDAP_PREFIX + "userDomain";
	public static final String LDAP_LAST_CERT = LDAP_PREFIX + "lastCert";
	public static final String LDAP_PRINCIPAL = LDAP_PREFIX + "principal";

	/**
	 * New instances start enabled, unlike update, which sets the flag only when the stored value
	 * is exactly "t".
	 */
	public boolean enabled = true;
	public String primaryServer = "";
	public String secondaryServer = "";	
	public int port = 0;
	public String userDomain = "";
	public boolean ldapsEnabled = false;
	public String currentCertificate = "";
	public String principal = "";
	
	
	public LdapConfigInfo()
	{
		
	}
	
	public LdapConfigInfo(LdapConfigInfo rhs)
	{
		copyFrom(rhs);
	}

	public final void copyFrom(LdapConfigInfo rhs)
	{
		this.enabled = rhs.enabled;
		this.primaryServer = rhs.primaryServer;
		this.secondaryServer = rhs.secondaryServer;
		this.port = rhs.port;
		this.userDomain = rhs.userDomain;
		this.ldapsEnabled = rhs.ldapsEnabled;
		this.currentCertificate = rhs.currentCertificate;		
		this.principal = rhs.principal;		
	}

	/**
	 * The certificate field takes no part in the comparison, so two settings that differ only
	 * there are equal.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (o instanceof LdapConfigInfo)
		{
			LdapConfigInfo rhs = (LdapConfigInfo) o;
			
			return this.enabled == rhs.enabled
					&& this.primaryServer.equals(rhs.primaryServer)
					&& this.ldapsEnabled == rhs.ldapsEnabled 
					&& this.userDomain.equals(rhs.userDomain)
					&& this.secondaryServer.equals(rhs.secondaryServer)
					&& this.port == rhs.port
					&& this.principal.equals(rhs.principal);
		}
		
		return false;
	}
	
	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("LdapConfigInfo {\n");
		ConfigEntry[] entries = getConfig();
		for (ConfigEntry c : entries)
		{
			sb.append(c.getKey() + "=" + c.getValue() + "\n");
		}
		sb.append("}\n");
		return sb.toString();
	}

	public final String validate()
	{
		// The server fails when IpAddressUtil.Validate returns any non-null result or when it is
		// longer than 75 characters; the length message is reported ahead of the format message.
		if (null != IpAddressUtil.Validate(primaryServer, false) || primaryServer.length() > MAX_FIELD_LENGTH)
		{
			if(enabled) {
				if (primaryServer != null && primaryServer.length() > MAX_FIELD_LENGTH)
					return "Primary Server can not exceed " + MAX_FIELD_LENGTH + " characters";
				return "Primary Server must be valid IP Address or Hostname";
			}
			else {
				primaryServer = "";
			}
		}

		// We do allow an empty secondary server		
		if ((secondaryServer.length() > 0 && null != IpAddressUtil.Validate(secondaryServer, false)) || secondaryServer.length() > MAX_FIELD_LENGTH)
		{
			// An empty secondary server skips the format test, but any text over 75 characters
			// still fails.
			if(enabled) {
				if (secondaryServer != null && secondaryServer.length() > MAX_FIELD_LENGTH)
					return "Secondary Server can not exceed " + MAX_FIELD_LENGTH + " characters"; 
				return "Secondary Server must be valid IP Address or Hostname";
			}
			else {
				secondaryServer = "";
			}
		}
		
		// Only a non-empty primary is compared against the secondary; the match uses
		// String.equals, so "Host" and "host" count as different servers.
		if (primaryServer.length() > 0 && secondaryServer.equals(primaryServer))
		{
			if(enabled) {
				return "Secondary Server must be different than Primary Server";
			}
			else {
				secondaryServer = "";
			}
		}
		
    	// The principal is a template that must hold the literal "$user", for example
    	// "uid=$user,OU=Users"; an empty value fails the same way as one without the token.
    	if (principal == null || principal.isEmpty() || !principal.contains("$user") || principal.length() > MAX_FIELD_LENGTH)
		{
    		if(enabled) {
    			if (principal != null && principal.length() > MAX_FIELD_LENGTH)
					return "Principal can not exceed " + MAX_FIELD_LENGTH + " characters";
    			return "Principal is required and must contain '$user', e.g. uid=$user,OU=Users,DC=company,DC=com or $user@company.com";	
    		}
    		else {
    			principal = "";
    		}			
		}


		// Port 0 passes, in line with the "0/standard" wording of the message; a port of 70000
		// fails while enabled and is reset to 0 while disabled.
		if (port < 0 || port > 65535) {
			if (enabled) {
				return Strings.GTEandLTE("LDAP Port", "0/standard", "65535");
			} else {
				port = 0;
			}
		}
			
		
		// Null means every check passed; while disabled it is also reached after invalid fields
		// were cleared.
		return null;
	}

    public final void update(Map<String, String> map)
    {
    	// Any value other than exactly "t", including a missing key, leaves the flag false.
    	this.enabled = "t".equals(map.get(LDAP_ENABLED));
    	
    	String value = map.get(LDAP_PRIMARY_SERVER);
    	this.primaryServer = value != null? value : "" ;
    	
    	value = map.get(LDAP_SECONDARY_SERVER);
    	this.secondaryServer = value != null? value : "" ;
    	
    	value = map.get(LDAP_USER_DOMAIN);
    	this.userDomain = value != null? value : "" ;
    	
    	this.ldapsEnabled = "t".equals(map.get(LDAP_SECURE));

    	// A missing or non-numeric port becomes 0, since Integer.parseInt throws
    	// NumberFormatException for both null and text such as "abc".
    	this.port = parseIntOrZero(map.get(LDAP_PORT), 0);
    	
    	value = map.get(LDAP_LAST_CERT);
    	this.currentCertificate = value != null? value : "" ;
    	
    	// userDomain is already loaded at this point, so a missing principal key with domain
    	// "corp" yields "$user@corp" when enabled and an empty principal when disabled.
    	String defPrncpl = this.enabled ? "$user" + "@" + this.userDomain : "";

    	value = map.get(LDAP_PRINCIPAL);
    	this.principal = value != null? value : defPrncpl ;

    }

    /**
     * Updates this instance from the provided config entries that carry the ldap prefix.
     * @param configEntries the config entries
     */
    public final void update(NameValue[] configEntries)
    {
    	Map<String, String> map = new HashMap<String, String>();
    	for(NameValue e : configEntries)
    	{
    		// Keys without the "ldap." prefix are dropped before the map form runs, so entries for
    		// other settings in the same array are ignored.
    		if (e.getKey().startsWith(LDAP_PREFIX))
    		{
    			map.put(e.getKey(), e.getValue());
    		}
    	}
    	update(map);
    }
    
    private static int parseIntOrZero(String s, int defaultValue)
    {
    	try {    		    		
    		return Integer.parseInt(s);
    	}
    	catch(NumberFormatException e)
    	{
    		return 0;
    	}
    }
	
    /**
     * Fills the caller's map in place with the same eight keys and values that the array form
     * returns, overwriting any earlier values under those keys.
     */
    public final void getConfig(Map<String, String> map)
    {	
    	map.put(LDAP_ENABLED, UserAuthSettingInfo.GetEnabledFlag(this.enabled));
    	map.put(LDAP_PRIMARY_SERVER, this.primaryServer);
    	map.put(LDAP_SECONDARY_SERVER, this.secondaryServer);
    	map.put(LDAP_USER_DOMAIN, this.userDomain);
    	map.put(LDAP_PORT, String.valueOf(this.port));
    	map.put(LDAP_SECURE, UserAuthSettingInfo.GetEnabledFlag(this.ldapsEnabled));
    	map.put(LDAP_LAST_CERT, this.currentCertificate);
    	map.put(LDAP_PRINCIPAL, this.principal);
    }
    
    public final ConfigEntry[] getConfig()
    {
    	return new ConfigEntry[]{
    			new ConfigEntry(LDAP_ENABLED, UserAuthSettingInfo.GetEnabledFlag(this.enabled)),
    			new ConfigEntry(LDAP_PRIMARY_SERVER, this.primaryServer),
    			new ConfigEntry(LDAP_SECONDARY_SERVER, this.secondaryServer),
    			new ConfigEntry(LDAP_USER_DOMAIN, this.userDomain),
    			new ConfigEntry(LDAP_PORT, String.valueOf(this.port)),
    			new ConfigEntry(LDAP_SECURE, UserAuthSettingInfo.GetEnabledFlag(this.ldapsEnabled)),
    			new ConfigEntry(LDAP_LAST_CERT, this.currentCertificate),
    			new ConfigEntry(LDAP_PRINCIPAL, this.principal)};
    }
}
