/*
 * Resolves which java.net.Proxy to use for a host from system properties and the default
 * ProxySelector. Each public getter builds a probe URI on port 80 and hands it to the
 * four-argument GetProxy. That method checks the ls.proxyHost/ls.proxyPort pair first, then the
 * scheme-specific pair. It asks the default ProxySelector only if neither pair yields a proxy or
 * disables proxying. A null result means no proxy was chosen.
 */
package com.minobex.sp.common;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class ProxyUtil
{
    private static String SN_LS_HOST      = "ls.proxyHost";
    private static String SN_LS_PORT      = "ls.proxyPort";

    private static String SN_HTTP_HOST    = "http.proxyHost";
    private static String SN_HTTP_PORT    = "http.proxyPort";

    private static String SN_HTTPS_HOST   = "https.proxyHost";
    private static String SN_HTTPS_PORT   = "https.proxyPort";

    private static String SN_SOCK_HOST    = "http.proxyHost";
    private static String SN_SOCK_PORT    = "http.proxyPort";

    private static String HTTP_URI  = "http://";
    private static String HTTPS_URI = "https://";
    private static String SOCK_URI  = "socket://";

    /**
     * Proxying counts as disabled only when both properties exist and both are empty strings, so
     * an unset property or a single empty one returns false.
     */
    private static final boolean IsProxyDisabled(String sHostKey, String sPortKey)
    {
        // If both properties are set but empty, assume that we don't want to use any proxy.
        boolean bProxyDisabled = false;
        String sHostValue = null;
        String sPortValue = null;

        sHostValue  = System.getProperty(sHostKey);
        sPortValue  = System.getProperty(sPortKey);
        SPLogger.Instance().logSI("PROXY: " + sHostKey + "=" + sHostValue + ": " + sPortKey + "=" + sPortValue); // debug

        if (sHostValue != null  &&  sPortValue != null)
        {
            // If only one of them is set, the proxy is not considered disabled.
            if (sHostValue.isEmpty()  &&  sPortValue.isEmpty()) bProxyDisabled = true;
        }
        return bProxyDisabled;
    }

    /**
     * Builds an HTTP-type proxy from the two properties, or returns null when either is missing or
     * empty, or when the host is exactly "localhost". A non-numeric or out-of-range port throws
     * inside the try, is printed, and also yields null.
     */
    private static final Proxy GetProxy(String sHostKey, String sPortKey)
    {
        Proxy xyProxy = null;
        String sHostProp = System.getProperty(sHostKey);
        String sPortProp = System.getProperty(sPortKey);

        if (sHostProp != null  &&  sPortProp != null  &&  !sHostProp.isEmpty()  &&  !sPortProp.isEmpty()  &&  !"localhost".equals(sHostProp))
        {
            try
            {
                int nPort = Integer.valueOf(sPortProp);
                InetSocketAddress sockAddr = new InetSocketAddress(sHostProp, nPort);
                xyProxy = new Proxy(Proxy.Type.HTTP, sockAddr);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return xyProxy;
    }

    /**
     * Returns the first proxy found in key order, or null. For example, ls.proxyHost="" with
     * ls.proxyPort="" stops the loop at index 0 as disabled, so neither the scheme keys nor the
     * selector are consulted. A malformed URI is printed and leaves the result null.
     */
    private static final Proxy GetProxy(String sURI, String sHostKey, String sPortKey, Proxy.Type xyProxyType)
    {
        Proxy xyProxy = null;
        List<Proxy> proxies = null;
        boolean bDisabled = false;

        String sHostProp[] = {SN_LS_HOST,   sHostKey};
        String sPortProp[] = {SN_LS_PORT,   sPortKey};
        for (int i = 0; !bDisabled  &&  (xyProxy == null)  &&  i < sHostProp.length; ++i)
        {
            bDisabled = IsProxyDisabled(sHostProp[i], sPortProp[i]);
            if (!bDisabled)
            {
                SPLogger.Instance().logSI("GETTING PROXY"); // debug
                xyProxy = GetProxy(sHostProp[i], sPortProp[i]);
            }
        }
        if (!bDisabled  &&  xyProxy == null)
        {
            ProxySelector xzSelect = null;
            xzSelect = ProxySelector.getDefault();

            URI uri;
            try
            {
                uri = new URI(sURI);
                proxies = xzSelect.select(uri);
                for (Proxy p : proxies)
                {
                    // Only the first selector entry of the requested type is taken, so DIRECT
                    // entries are passed over when HTTP or SOCKS is wanted.
                    if (p.type() == xyProxyType) {xyProxy = p; break;}
                }
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
        }

        return xyProxy;
    }

    public static final Proxy GetHttp(String sHost)
    {
        final String ipv6bra = "[", ipv6ket = "]", colon=":";
        if (sHost.contains(colon)) sHost = ipv6bra + sHost + ipv6ket;
        return GetProxy(HTTP_URI + sHost + colon + 80, SN_HTTP_HOST, SN_HTTP_PORT, Proxy.Type.HTTP);
    }

    public static final Proxy GetHttps(String sHost)
    {
        final String ipv6bra = "[", ipv6ket = "]", colon=":";
        String sOrigHost = sHost;
        if (sHost.contains(colon)) sHost = ipv6bra + sHost + ipv6ket;
        Proxy xAgentProxy = GetProxy(HTTPS_URI + sHost + colon + 80, SN_HTTPS_HOST, SN_HTTPS_PORT, Proxy.Type.HTTP);
        if (xAgentProxy == null)
        {
            // Falls back with the unbracketed host because GetHttp adds its own brackets.
            xAgentProxy = GetHttp(sOrigHost);
        }
        return xAgentProxy;
    }

    public static final Proxy GetSsh(String sHost)
    {
        final String ipv6bra = "[", ipv6ket = "]", colon=":";
        if (sHost.contains(colon)) sHost = ipv6bra + sHost + ipv6ket;
        // Asks the selector for a SOCKS entry, while the property-based lookups return HTTP-type
        // proxies.
        return GetProxy(SOCK_URI + sHost + colon + 80, SN_SOCK_HOST,  SN_SOCK_PORT, Proxy.Type.SOCKS);
    }

}
