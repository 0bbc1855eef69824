package com.minobex.sp.client.framework;

import java.io.File;

/**
 * Where and how this client runs: the TAS host and ports, whether it was launched from the TAS
 * web server (Web Start) and whether that used https, and the client's own directory
 * (~/.tas, where the Client Settings look for the client's files, or -Dclient.dir). The constructor registers the instance getInstance returns.
 */
public final class ClientSession
{
    private static ClientSession instance;

    private final boolean serverLaunched;
    private final boolean secure;
    private final String host;
    private final Long tasPort;
    private final Long apachePort;
    private final File clientDir;

    public ClientSession(boolean serverLaunched, boolean secure, String host, Long tasPort, Long apachePort)
    {
        this.serverLaunched = serverLaunched;
        this.secure = secure;
        this.host = host;
        this.tasPort = tasPort;
        this.apachePort = apachePort;
        this.clientDir = new File(System.getProperty("client.dir", System.getProperty("user.home") + "/.tas"));
        instance = this;
    }

    public static ClientSession getInstance() { return instance; }

    public File getClientDir() { return clientDir; }
    public File getClientDirectory() { return clientDir; }
    public File getDataDir() { return clientDir; }
    /** Where test session files and TAC report work files go: the client's directory. */
    public File getTestSessionFile() { return clientDir; }

    /** The TAS host, with the TAS port when one was given ("host:port"). */
    public String getServerAddress() { return tasPort == null || tasPort <= 0 ? host : host + ":" + tasPort; }
    public String getHost() { return host; }
    public boolean isSecure() { return secure; }
    public Long getTasPort() { return tasPort; }
    public Long getApachePort() { return apachePort; }
    public boolean isServerLaunched() { return serverLaunched; }
    public boolean isSharedMode() { return false; }
    public boolean isGuiEnabled() { return !java.awt.GraphicsEnvironment.isHeadless(); }
    public boolean requiresEventThread() { return isGuiEnabled(); }

    /** The TAS port given at the start for this kind of connection, 0 when none was given. */
    public long getDefaultPort(boolean tls)
    {
        return tasPort != null && tasPort > 0 && (!tls || tasPort != 8080) ? tasPort : 0;
    }

    public long getPort(boolean tls)
    {
        long p = getDefaultPort(tls);
        return p > 0 ? p : tls ? 8181 : 8080;
    }
}
