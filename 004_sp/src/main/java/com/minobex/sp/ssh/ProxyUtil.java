package com.minobex.sp.ssh;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public final class ProxyUtil {

    private static String LS_PROXY_HOST_KEY = "ls.proxyHost";
    private static String LS_PROXY_PORT_KEY = "ls.proxyPort";
    private static String HTTP_PROXY_HOST_KEY = "http.proxyHost";
    private static String HTTP_PROXY_PORT_KEY = "http.proxyPort";

    private static String SOCKS_SCHEME = "socket://";


    private static final Proxy systemProxy(String hostKey, String portKey) {
        String host = System.getProperty(hostKey);
        String port = System.getProperty(portKey);
        Proxy proxy = null;
        // A missing or empty value or the host "localhost" yields no proxy; a non-numeric port
        // throws inside the try and is printed, which also leaves null. A proxy built here is
        // always of type HTTP.
        if (host != null && port != null && !host.isEmpty() && !port.isEmpty() && !"localhost".equals(host)) {
            try {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.valueOf(port).intValue()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return proxy;
    }

    // Checks the ls.proxy* system properties first, then the given host/port
    // properties. If a host and port property pair is set but both are empty,
    // proxy lookup stops and null is returned. Otherwise, if no proxy was found,
    // the default ProxySelector is asked for a proxy of the given type.
    private static final Proxy findProxy(String uri, String hostKey, String portKey, Proxy.Type proxyType) {
        boolean configBlocksProxy = false;
        Proxy proxy = null;
        String hostKeys[] = new String[]{LS_PROXY_HOST_KEY, hostKey};
        String portKeys[] = new String[]{LS_PROXY_PORT_KEY, portKey};
        // The loop stops at the first pair that gives a proxy or blocks lookup, so a usable
        // ls.proxy* pair wins over the caller's keys.
        for (int index = 0; !configBlocksProxy && proxy == null && (index < hostKeys.length); index++) {
            hostKey = hostKeys[index];
            portKey = portKeys[index];
            String logText = hostKey;
            String host = System.getProperty(logText);
            logText = portKey;
            String port = System.getProperty(logText);
            logText = "PROXY: " + hostKey + "=" + host + ": " + portKey + "=" + port;
            DebugLogger.getInstance().info(logText);
            // Only both properties set to empty strings blocks lookup; ls.proxyHost="" with
            // ls.proxyPort unset does not, and the next pair is still tried.
            configBlocksProxy = (host != null && port != null && host.isEmpty() && port.isEmpty());
            if (!configBlocksProxy) {
                DebugLogger.getInstance().info("GETTING PROXY");
                proxy = systemProxy(hostKeys[index], portKeys[index]);
            }
        }
        if (!configBlocksProxy && (proxy == null)) {
            ProxySelector sel = ProxySelector.getDefault();
            try {
                // The first proxy of the requested type wins; the selector's NO_PROXY entry has
                // type DIRECT and never matches SOCKS.
                List<Proxy> proxies = sel.select(new URI(uri));
                for (Proxy p : proxies) {
                    if (p.type() == proxyType) {
                        proxy = p;
                        break;
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return proxy;
    }

    public static final Proxy getSocksProxy(final String host) {
        String hostname = IpAddressUtil.wrapIpv6Literal(host);
        return findProxy(ProxyUtil.SOCKS_SCHEME + hostname + ":80", HTTP_PROXY_HOST_KEY, HTTP_PROXY_PORT_KEY, Proxy.Type.SOCKS);
    }
}
