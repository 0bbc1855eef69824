package com.minobex.sp.comm.xml.system;

import java.net.URI;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A user authentication method's settings (UserAuthSettingInfo.AuthType): flat key/value entries
 * under the method's prefix, of which one method at a time is enabled.
 */
public interface ConfigSupport
{
    /** An email domain as the user name is completed with: @{email_domain}.{suffix}. */
    Pattern emailPattern = Pattern.compile("@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}");

    boolean enabled();

    /** Null when the settings are valid, else the error to show. */
    String validate();

    ConfigEntry[] getConfig();

    void update(Map<String, String> map);

    String mapPrefix();

    void copyFrom(ConfigSupport o);

    boolean equals(ConfigSupport o);

    /** Null for an absolute http or https URL with a host, else the error to show. */
    static String validateUrl(String url)
    {
        try
        {
            URI uri = new URI(url);
            if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) && uri.getHost() != null)
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // not a URL
        }
        return "Invalid URL: " + url;
    }
}
