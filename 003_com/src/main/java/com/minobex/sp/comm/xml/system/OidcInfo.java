/*
 * Holds OpenID Connect login settings: endpoint URLs, client credentials, email options, the
 * callback URL and the authorization-request query parameters. It converts them to and from flat
 * string maps keyed under "oidc.". update loads the fields and rebuilds the query parameters from
 * numbered keys, and getConfig writes them back together with a count. validate either checks an
 * enabled configuration or resets a disabled one to defaults. The static helpers build the
 * authorization URL from these fields, produce a random state value and check that the scope names
 * both openid and profile.
 */
package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.TclConfigNode;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OidcInfo extends TclConfigNode implements ConfigSupport
{
	
	public static final String USER_INFO_ENDPOINT_METHOD_GET = "GET";
	public static final String USER_INFO_ENDPOINT_METHOD_POST = "POST";
    public static final String REDIRECT_URL_PATH = "/callback";
	public static final String OIDC_QUERY_SCOPE = "scope";
    public static final String SCOPE = "openid profile";
    public static final String SCOPE_VALID_1 = "openid";
    public static final String SCOPE_VALID_2 = "profile";
    public static final String OIDC_QUERY_RESPONSE_TYPE = "response_type";
    public static final String RESPONSE_TYPE = "code";
    public static final String OIDC_QUERY_GRANT_TYPE = "grant_type";
    public static final String GRANT_TYPE = "authorization_code";
    public static final String OIDC_QUERY_CLIENT_ID = "client_id";
    public static final String OIDC_QUERY_REDIRECT_URI = "redirect_uri";
    public static final String OIDC_QUERY_STATE = "state";
    public static final String OIDC_QUERY_CODE = "code";
    
    
    public static final String OIDC_PREFIX = "oidc.";
    public static final String V_CALLBACK_URL = OIDC_PREFIX + "cbu";
    public static final String V_AUTH_QUERY = OIDC_PREFIX + "authquery";
    public static final String V_AUTH_QUERY_NUM = OIDC_PREFIX + "authqueryNum";
    public static final String V_USER_INFO_NAME_PROPERTY = OIDC_PREFIX + "userInfoNameProp";
    public static final String V_USER_INFO_ENDPOINT_METHOD = OIDC_PREFIX + "userInfoEndpointMethod";
    public static final String V_EMAIL_MAPPING_ENABLED = OIDC_PREFIX + "emailMappingEnabled";
    public static final String V_EMAIL_MAPPING = OIDC_PREFIX + "emailMapping";

    /**
     * A single scope entry of "openid profile", which itself passes
     * ValidateScopeFromQueryParameters; Map.of makes it immutable. It is restored whenever a
     * configuration is disabled or loads no query entries.
     */
    public static final Map<String, String> DEFAULT_AUTH_URL_QUERYS = Map.of(OIDC_QUERY_SCOPE, SCOPE);

    public boolean enabled = false;
    public String authUrl = "";
    public String tokenUrl = "";
    public String infoUrl  = "";
    public String clientId = "";
    public String clientSecret = "";
    public boolean enableEmailDomain = false;
    public String emailDomain = "";
    /**
     * Private, and changed only through updatedCallbackUrl, setCallbackUrl, copyFrom or update; it
     * is stored under V_CALLBACK_URL.
     */
    private String callbackUrl = "";
    
    public String nameProperty = "name";
    /**
     * Defaults to POST; validate only requires a non-empty value, not one of the two method
     * constants.
     */
    public String userInfoEndpointMethod = USER_INFO_ENDPOINT_METHOD_POST;
    
    public boolean emailMappingEnabled = false;
    public String emailMapping = "";
    
    
    /*
     * The parameters sent in the query string along with the URL 
     */
    public QueryParameters authUrlQueryParameters = new QueryParameters(DEFAULT_AUTH_URL_QUERYS);


    public static final URL BuildOidcAuthUrl(
    	final OidcInfo oidcInfo, 
    	final String stateStr, 
    	final String callbackUrl) throws UnsupportedEncodingException, MalformedURLException
    { 
		// One trailing slash is stripped, so an authUrl ending in "/auth/" becomes "/auth" before
		// "?" and the query are appended; a second trailing slash would remain.
		final String authUrl = (oidcInfo.authUrl.endsWith("/")) ? oidcInfo.authUrl.substring(0, oidcInfo.authUrl.length() - 1) : oidcInfo.authUrl;
		
		// The four fixed entries are passed alongside the stored parameters; Map.of throws
		// NullPointerException if clientId, callbackUrl or stateStr is null.
		final String query = oidcInfo.authUrlQueryParameters.toQueryString(
				Map.of(OIDC_QUERY_CLIENT_ID, oidcInfo.clientId, 
						OIDC_QUERY_REDIRECT_URI, callbackUrl, 
						OIDC_QUERY_STATE, stateStr, 
						OIDC_QUERY_RESPONSE_TYPE, RESPONSE_TYPE ));

		final StringBuilder sb = new StringBuilder();
    	sb.append(authUrl).append("?").append(query);
    	// new URL throws MalformedURLException when the built text has no recognised protocol, for
    	// example a bare host name.
    	final URL url = new URL(sb.toString());
		return url;
    }
    
    public static String ValidateScopeFromQueryParameters(final Map<String, String> queryParameters) {
        boolean found = false;

        for(final Map.Entry<String, String> param : queryParameters.entrySet()) {
            final String value = param.getValue();

            if (OIDC_QUERY_SCOPE.equals(param.getKey())) {
                // Matching is by substring, so "openid email profile" passes while "openid email"
                // fails for lacking "profile".
                if(value.indexOf(SCOPE_VALID_1) == -1 || value.indexOf(SCOPE_VALID_2) == -1) {
                    return "Scope invalid, " + SCOPE_VALID_1 + " and " + SCOPE_VALID_2 + " must be included";
                }

                found = true;
            }
        }

        // A parameter map with no "scope" key fails, whatever other entries it holds.
        if (!found) {
            return "scope must be included";
        }

        return null;
    }

    public static String GetScope(final OidcInfo oidcInfo) {
        return oidcInfo.authUrlQueryParameters.getValue(OIDC_QUERY_SCOPE, SCOPE);
    }

    
    public void updatedCallbackUrl(final String ip, final String port)
    {
    	callbackUrl  = "https://" + ip + ":" + port + REDIRECT_URL_PATH;   	
    }
    
    public void setCallbackUrl(final String callbackUrlStr)
    {
        this.callbackUrl = callbackUrlStr;
    }

    public String getCallbackUrl()
    {
    	return callbackUrl;
    }
    
    /**
     * Each call returns a new random version-4 UUID in its 36-character text form.
     */
    public static final String GenStateStr()
    {
    	return UUID.randomUUID().toString();
    }

    public OidcInfo(){}

    public OidcInfo(OidcInfo rhs)
    {
        copyFrom(rhs);
    }

    @Override
    public void copyFrom(final ConfigSupport o)
    {
        final OidcInfo rhs = (OidcInfo) o;

        this.enabled = rhs.enabled;
        this.authUrl = rhs.authUrl;
        this.tokenUrl = rhs.tokenUrl;
        this.clientId = rhs.clientId;
        this.clientSecret = rhs.clientSecret;
        this.infoUrl = rhs.infoUrl;
        this.enableEmailDomain = rhs.enableEmailDomain;
        this.emailDomain = rhs.emailDomain;
        this.emailMappingEnabled = rhs.emailMappingEnabled;
        this.emailMapping = rhs.emailMapping;
        this.callbackUrl = rhs.callbackUrl;
        // The query parameters are copied into a new object, so later changes through either
        // instance do not affect the other.
        this.authUrlQueryParameters = new QueryParameters(rhs.authUrlQueryParameters.getMap());
        this.nameProperty = rhs.nameProperty;
        this.userInfoEndpointMethod = rhs.userInfoEndpointMethod;
    }

    @Override
    public boolean equals(final ConfigSupport o)
    {
        return equals((Object)o);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if ((o instanceof OidcInfo) == false)
        {
            return false;
        }

        // Every field, including callbackUrl and the query parameters, takes part in the
        // comparison; the string fields are compared with equals, so they are expected to be
        // non-null.
        final OidcInfo rhs = (OidcInfo) o;


        if (this.enabled != rhs.enabled)
        {
            return false;
        }

        if (!this.authUrl.equals(rhs.authUrl))
        {
            return false;
        }

        if (!this.tokenUrl.equals(rhs.tokenUrl))
        {
            return false;
        }

        if (!this.infoUrl.equals(rhs.infoUrl))
        {
            return false;
        }

        if (!this.clientId.equals(rhs.clientId))
        {
            return false;
        }

        if (!this.clientSecret.equals(rhs.clientSecret))
        {
            return false;
        }

        if (this.enableEmailDomain != rhs.enableEmailDomain)
        {
            return false;
        }

        if (!this.emailDomain.equals(rhs.emailDomain))
        {
            return false;
        }

        if (this.emailMappingEnabled != rhs.emailMappingEnabled)
        {
            return false;
        }

        if (!this.emailMapping.equals(rhs.emailMapping))
        {
            return false;
        }     
        
        if (!callbackUrl.equals(rhs.callbackUrl))
        {
        	return false;
        }
                
        if (!authUrlQueryParameters.equals(rhs.authUrlQueryParameters))
        {
        	return false;
        }

        if (!nameProperty.equals(rhs.nameProperty))
        {
            return false;
        }

        if (!userInfoEndpointMethod.equals(rhs.userInfoEndpointMethod))
        {
            return false;
        }

        return true;
    }

    @Override
    public String validate()
    {
        // Disabling resets every field to its initial default, including the query parameters and
        // the user-info settings; only callbackUrl is kept.
        if(!enabled) {
            tokenUrl = "";
            authUrl = "";
            clientId = "";
            clientSecret = "";
            infoUrl = "";
            enableEmailDomain = false;
            emailDomain = "";
            authUrlQueryParameters.setAll(DEFAULT_AUTH_URL_QUERYS);
            nameProperty = "name";
            userInfoEndpointMethod = USER_INFO_ENDPOINT_METHOD_POST;
            emailMappingEnabled = false;
            emailMapping = "";
            return null;
        }

        String msg;

        // Checks run in this order: auth URL, token URL, client id, client secret, info URL, email
        // domain, email mapping, query parameters, name property, then method. The first failure's
        // text is returned.
        if ((msg = ConfigSupport.validateUrl(authUrl)) != null)
        {
            return msg;
        }

        if ((msg = ConfigSupport.validateUrl(tokenUrl)) != null)
        {
            return msg;
        }

        if (clientId == null || "".equals(clientId))
        {
            return "Invalid Client ID";
        }

        if (clientSecret == null || "".equals(clientSecret))
        {
            return "Invalid Client Secret";
        }

        if ((msg = ConfigSupport.validateUrl(infoUrl)) != null)
        {
            return msg;
        }

        if (this.enableEmailDomain == true && (emailDomain == null || !emailPattern.matcher(emailDomain).matches()))
        {
            return "Invalid Email Domain";
        }

        // When mapping is on, any non-empty text is accepted; its content is not checked further.
        if (this.emailMappingEnabled && (emailMapping == null || emailMapping.length() <= 0))
        {
            return "Invalid Email/phone mapping";
        }

        // The scope rule is passed in as a method reference, and its message gets a prefix naming
        // the query parameters as the source.
        if((msg = authUrlQueryParameters.validate(OidcInfo::ValidateScopeFromQueryParameters)) != null) {
            return "Invalid Auth Url Query Paramters: " + msg;
        }

    	// "".equals(null) is false, so a null name property still reaches the null test instead of
    	// throwing.
    	if("".equals(nameProperty) || nameProperty == null)
    	{
    		return "Invalid nameProperty";
    	}
    	
    	if("".equals(userInfoEndpointMethod) || userInfoEndpointMethod == null)
    	{
    		return "Invalid userInfoEndpointMethod";
    	}
    	
        return null;
    }


    @Override
    public ConfigEntry[] getConfig()
    {
    	// Thirteen fixed entries come first; the variable number of query parameters is appended
    	// below.
    	final List<ConfigEntry> allEntries = new ArrayList<>(Arrays.asList(new ConfigEntry[]{
                new ConfigEntry(OIDC_PREFIX + "athopen", enabled ? "t" : "f"),
                new ConfigEntry(OIDC_PREFIX + "authirl", authUrl),
                new ConfigEntry(OIDC_PREFIX + "authtkn", tokenUrl),
                new ConfigEntry(OIDC_PREFIX + "athtcid", clientId),
                new ConfigEntry(OIDC_PREFIX + "athtcs", clientSecret),
                new ConfigEntry(OIDC_PREFIX + "authinfo", infoUrl),
                new ConfigEntry(OIDC_PREFIX + "athtcemen", enableEmailDomain ? "t" : "f"),
                new ConfigEntry(OIDC_PREFIX + "athtcememd", emailDomain),
                new ConfigEntry(V_CALLBACK_URL, callbackUrl),
                new ConfigEntry(V_USER_INFO_NAME_PROPERTY, nameProperty),
                new ConfigEntry(V_USER_INFO_ENDPOINT_METHOD, userInfoEndpointMethod),
                new ConfigEntry(V_EMAIL_MAPPING_ENABLED, emailMappingEnabled ? "t" : "f"),
                new ConfigEntry(V_EMAIL_MAPPING, emailMapping)
        }));
    	
    	// Each query entry is written under "oidc.authquery_<index>" and the count under
    	// "oidc.authqueryNum"; two entries give authquery_0, authquery_1 and an authqueryNum of
    	// "2". update relies on that count.
    	final List<String> queryValues = authUrlQueryParameters.getEntries();

    	for(int i = 0; i < queryValues.size(); i++) {
    		allEntries.add(new ConfigEntry(V_AUTH_QUERY + "_" + i, queryValues.get(i)));
    	}

        allEntries.add(new ConfigEntry(V_AUTH_QUERY_NUM, "" + queryValues.size()));

    	return allEntries.toArray(new ConfigEntry[0]);
    }

    @Override
    public void update(Map<String, String> map)
    {
        // Only the exact value "t" turns a flag on; a missing or other value leaves it off.
        enabled = "t".equals(map.get(OIDC_PREFIX + "athopen"));
        authUrl = UserAuthSettingInfo.Of(map.get(OIDC_PREFIX + "authirl"), "");
        tokenUrl = UserAuthSettingInfo.Of(map.get(OIDC_PREFIX + "authtkn"), "");
        clientId = UserAuthSettingInfo.Of(map.get(OIDC_PREFIX + "athtcid"), "");
        clientSecret = UserAuthSettingInfo.Of(map.get(OIDC_PREFIX + "athtcs"), "");
        infoUrl = UserAuthSettingInfo.Of(map.get(OIDC_PREFIX + "authinfo"), "");
        enableEmailDomain = "t".equals(map.get(OIDC_PREFIX + "athtcemen"));
        emailDomain = UserAuthSettingInfo.Of(map.get(OIDC_PREFIX + "athtcememd"), "");
        callbackUrl = UserAuthSettingInfo.Of(map.get(V_CALLBACK_URL), "");   
        nameProperty = UserAuthSettingInfo.Of(map.get(V_USER_INFO_NAME_PROPERTY), "name");  
        userInfoEndpointMethod = UserAuthSettingInfo.Of(map.get(V_USER_INFO_ENDPOINT_METHOD), USER_INFO_ENDPOINT_METHOD_POST);  
        emailMappingEnabled = "t".equals(map.get(V_EMAIL_MAPPING_ENABLED));
        emailMapping = UserAuthSettingInfo.Of(map.get(V_EMAIL_MAPPING), "");  
        
        // A count that is not a number makes Integer.valueOf throw NumberFormatException.
        final int authQueryNum = Integer.valueOf(UserAuthSettingInfo.Of(map.get(V_AUTH_QUERY_NUM), "0"));
        
        // The previous parameters are dropped so that only entries from this map remain.
        authUrlQueryParameters.clear();
        
        // Keys are matched on "oidc.authquery_", which the count key "oidc.authqueryNum" does not
        // contain, and indexes at or above the count are skipped; with a count of 2, a stray
        // authquery_5 is ignored. Entries are added in the map's iteration order rather than by
        // index, and a suffix that is not a number throws NumberFormatException.
        map.entrySet().stream()
        .filter(entry -> (entry.getKey().contains(V_AUTH_QUERY + "_") && Integer.valueOf(entry.getKey().replace(V_AUTH_QUERY + "_", "")) < authQueryNum))
        .map(Map.Entry::getValue)
        .forEach(value -> authUrlQueryParameters.add(value));


        // When no entry qualifies, for example with a count of 0, the default scope parameter is
        // restored so that the configuration still passes the scope check.
        if(authUrlQueryParameters.isEmpty())
        {
        	authUrlQueryParameters.setAll(DEFAULT_AUTH_URL_QUERYS);
        }
    }

    @Override
    public String mapPrefix()
    {
        return OIDC_PREFIX;
    }

    @Override
    public boolean enabled()
    {
        return this.enabled;
    }

}
