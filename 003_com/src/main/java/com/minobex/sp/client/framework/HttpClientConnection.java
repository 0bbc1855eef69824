/*
 * Keeps one long-lived socket to a server, either plain or TLS and possibly through an HTTP proxy,
 * and exchanges framed request and response messages on it; file transfers go instead as chunked
 * HTTP GET and POST calls to the same base URL. The constructor opens the socket and streams.
 * run() then reads messages in a loop, passing incoming requests to the request listener and
 * matching responses to waiters in pendingRequests by correlation id. Each sender registers a
 * waiter under pendingLock before writing, then either polls for it (sendAndWait) or gets a
 * callback (sendAsyncMessage). The inner TimerThread, started by run(), fails overdue waiters with
 * status 450, sends heartbeats when the link is idle, and releases the remaining waiters once the
 * connection is closed.
 */
package com.minobex.sp.client.framework;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Encryption;
import com.minobex.sp.common.ProxyUtil;
import com.minobex.sp.common.StreamUtil;
import com.minobex.sp.comm.message.MessageReader;
import com.minobex.sp.comm.message.ProtocolMessage;
import com.minobex.sp.comm.message.RequestMessage;
import com.minobex.sp.comm.message.ResponseMessage;
import com.minobex.sp.product.coast.comm.pending.DecimalMath;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This thread object is the socket reader: start() runs the receive loop in run(), and the other
 * public methods are called from other threads to send requests, file transfers and responses over
 * the same socket.
 */
public class HttpClientConnection extends Thread
{
    static final AppLogger log = AppLogger.getInstance();
    private final PrintWriter writer;
    private final InputStream inputStream;
    /**
     * Maps a correlation id to its waiter. It is touched by the reader thread, the timer thread
     * and the sending threads, so every access here is made while holding pendingLock.
     */
    private final Map<Integer, DecimalMath> pendingRequests = new HashMap<Integer, DecimalMath>();
    private final Object pendingLock = new Object();
    /**
     * Guards only nextCorrelationId, so that two concurrent senders never get the same id.
     */
    private final Object correlationLock = new Object();
    private final Object listenerLock = new Object();
    /**
     * Guards requestListener, so a listener that has been cleared is not called by a request that
     * is still being processed.
     */
    private final Object requestLock = new Object();
    private Socket socket;

    private TimerThread timerThread;
    /**
     * Correlation ids start at 1 and only grow; sendAsyncMessage uses -1 to signal failure, so
     * that value can never clash with a real id.
     */
    private int nextCorrelationId = 1;
    private ClosedConnectionInterface closedConnectionListener = null;
    private RequestMessageInterface requestListener = null;
    /**
     * Set by close() and polled by both run() and TimerThread, which end their loops once it turns
     * true.
     */
    private boolean closed = false;
    private String lastError = null;

    /**
     * Static, so the TLS socket factory is built by the first secure instance and then reused by
     * every later one, including the HTTPS file-transfer connections.
     */
    private static SocketFactory socketFactory = null;
    /**
     * Static text describing the last certificate check done in checkServerTrusted; it is copied
     * into the HTML admin message once the handshake is done.
     */
    private static String sslVerifyResult = "";

    private long lastReceiveTime = 0;  // for heartbeat logic
    private long lastHeartbeatTime = 0;  // for heartbeat logic
    /**
     * Holds "NA" until the first heartbeat outcome arrives; sendHeartbeat then replaces it with
     * OK, WARNING, BUSY, FAILED or FAILURE.
     */
    private String connectionStatus = "NA";
    private PropertyChangeListener propertyListener;

    /**
     * The resolved server address, used for the socket and the proxy tunnel; namedAddress holds
     * the same bytes but keeps the host name exactly as given.
     */
    private final InetAddress remoteAddress;
    private final InetAddress namedAddress;
    private String proxyHost;
    private String proxyPort;
    private Proxy proxy = null;

    private int port;
    /**
     * Ends with a slash so that "fileDownloadV2" and "fileUploadV2" can be appended to it
     * directly; isSecure also reads its scheme.
     */
    private String baseUrl = null;
    /**
     * clientId and token stay null until a response carries both X-LS-Client-ID and X-LS-Token;
     * the file transfers then send them back as headers.
     */
    private String clientId = null;
    private String token = null;
    /**
     * The raw text of the last written message, printed to the log together with lastMessage
     * whenever the connection closes unexpectedly.
     */
    private String lastSent = null;
    private ProtocolMessage lastMessage = null;
    /**
     * Both loggers stay null unless the marker file logmsgs.on exists; sendLogger being non-null
     * also adds the " CommLogged" suffix to User-Information headers.
     */
    Logger sendLogger = null;
    Logger recvLogger = null;
    private FileHandler sendLogHandler, recvLogHandler;
    /**
     * Download staging area: files are first written here and then renamed or copied to their
     * destination.
     */
    private final File tempDir;

    /**
     * Sets up the temp directory, picks a proxy, opens the socket (TLS on server_port, or plain
     * HTTP on port 8080) and sets up the optional message loggers. It may throw before writer is
     * assigned, and in that case no instance is produced.
     */
    public HttpClientConnection(String server_address, int server_port, boolean secure) throws IOException, UnknownHostException, SocketException
    {
        super("HTTPCC.SocketReader");
        File clientDir = null;
        // The per-server temp directory is used only when a session with a client directory
        // exists; otherwise downloads are staged in the user's home directory.
        if(ClientSession.getInstance() != null && ClientSession.getInstance().getClientDirectory() != null)
        {
            clientDir = ClientSession.getInstance().getClientDirectory();
            // Colons are replaced so the address is a valid directory name; for example server
            // address "host:8443" gives ".tmp/host-8443".
            tempDir = new File(clientDir, ".tmp/" + ClientSession.getInstance().getServerAddress().replace(":", "-"));
            if(!tempDir.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                tempDir.mkdirs();
            }
            else
            {
                // Staged files last modified more than one hour ago (3600000 ms) are treated as
                // leftovers of earlier runs and deleted.
                long cutOffTime =  System.currentTimeMillis() - 3600000;
                File[] files = tempDir.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    File f = files[i];
                    if(f.lastModified() < cutOffTime)
                    {
                        //noinspection ResultOfMethodCallIgnored
                        f.delete();
                        ClientLog.log("HCC.init deleted old temp file: "+f.getName());
                    }
                }
            }
        }
        else
        {
            tempDir = new File(System.getProperty("user.home"));
        }
        // Clearing the admin message is optional, so any Throwable from the GUI is swallowed and
        // connecting goes on anyway.
        try
        {
            // clear client msg field if any
            if(clientDir != null && MainMenu.getMainMenu() != null)
            {
                MainMenu.getMainMenu().setAdminMessage((String)null);
            }
        }
        catch (Throwable t)
        {
            //ignore
        }
        remoteAddress = InetAddress.getByName(server_address);
        // getByAddress pairs the caller's host name with the resolved bytes, so
        // getCanonicalHostName later works from that name and not from a reverse lookup of a bare
        // address.
        namedAddress = InetAddress.getByAddress(server_address, remoteAddress.getAddress()); // keeps the given host name with the resolved address
        
        // ProxyUtil picks a proxy for the scheme in use; null means connect directly, and
        // proxyHost and proxyPort then stay null.
        if(secure)
        	proxy = ProxyUtil.GetHttps(server_address);
        else
        	proxy = ProxyUtil.GetHttp(server_address);
        
        if (proxy != null)
        {
        	proxyHost = ((InetSocketAddress)proxy.address()).getHostName();
        	proxyPort = String.valueOf(((InetSocketAddress)proxy.address()).getPort());
        }
        if(secure)
        {
            String addr = null;
            // The base URL prefers the canonical host name and falls back to the numeric address
            // when the lookup returns nothing.
            if((addr = namedAddress.getCanonicalHostName())==null || addr.length() == 0)
            {
                addr = remoteAddress.getHostAddress();
            }
            baseUrl = "https://"+IpAddressUtil.FormatForIPv6(addr)+ ":" + server_port + "/";
            this.port = server_port;
            // The check-then-build on a static field is not synchronized, so two instances built
            // at the same time can each create a factory; the last assignment wins.
            if (socketFactory == null)
            {
                try
                {
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    // For each certificate in the chain this logs the issuer, then runs
                    // checkValidity and a verify against the certificate's own public key. A
                    // failure is logged and recorded, not thrown. The loop stops early at an
                    // issuer holding one specific OU and O pair. Only a null or empty chain raises
                    // CertificateException.
                    X509TrustManager trustManager = new X509TrustManager()
                    {
                        @Override
                        public X509Certificate[] getAcceptedIssuers()
                        {
                            return null;
                        }
                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
                        {
                            if (certs != null && certs.length > 0)
                            {
                                StringBuilder sbPrinciple = new StringBuilder();
                                for (X509Certificate cert : certs)
                                {
                                    String principle = cert.getIssuerX500Principal().getName();
                                    sbPrinciple.append(principle).append("\n");
                                    ClientLog.log("HCC.SSL-Server-Principle: "+principle);
                                    try
                                    {
                                        cert.checkValidity();
                                        cert.verify(cert.getPublicKey());
                                        ClientLog.log("HCC.SSL-Valid");
                                        // sslVerifyResult is overwritten on each pass, so after
                                        // the loop it describes the last certificate examined,
                                        // which is the stopping certificate when the early break
                                        // is taken.
                                        sslVerifyResult = "Fully Verified";
                                    }
                                    catch (Exception e)
                                    {
                                        log.error("HCC.SSL-Invalid: "+e);
                                        sslVerifyResult = "Not Fully Verified: "+e;
                                    }
                                    if (principle.contains("OU=Landslide") && principle.contains("O=Jalririx"))
                                    {
                                        ClientLog.log("HCC.SSL-Landslide-Allowed");
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                throw new CertificateException("No Certificate found");
                            }
                        }
                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
                        {
                            if (certs != null && certs.length > 0)
                            {
                                StringBuilder sbPrinciple = new StringBuilder();
                                for (X509Certificate cert : certs)
                                {
                                    String principle = cert.getIssuerX500Principal().getName();
                                    sbPrinciple.append(principle).append("\n");
                                    ClientLog.log("HCC.SSL-ClientPrinciple: "+principle);
                                    try
                                    {
                                        cert.checkValidity();
                                        cert.verify(cert.getPublicKey());
                                        ClientLog.log("HCC.SSL-Valid");
                                    }
                                    catch (Exception e)
                                    {
                                        log.error("HCC.SSL-Invalid: "+e);
                                        ClientLog.log("HCC.SSL-NotVerified: "+e);
                                    }
                                    if (principle.contains("OU=Landslide") && principle.contains("O=Jalririx"))
                                    {
                                        ClientLog.log("HCC.SSL-Landslide-Allowed");
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                throw new CertificateException("No Certificate found");
                            }
                        }
                    };
                    // The null key managers mean no client certificate is offered; the null random
                    // source lets the platform default be used.
                    sslContext.init(null, new TrustManager[] { trustManager }, null);
                    socketFactory = sslContext.getSocketFactory();
                }
                catch (Exception e)
                {
                    // IOException and RuntimeException pass through unchanged so callers keep the
                    // original type; other checked failures, such as an unknown protocol, are
                    // wrapped in an IOException.
                    if (e instanceof IOException)
                    {
                        throw (IOException) e;
                    }
                    if (e instanceof RuntimeException)
                    {
                        throw (RuntimeException) e;
                    }
                    throw new IOException("SSL related exception " + e.getMessage());
                }
            }
            // Through a proxy, a plain socket first opens a CONNECT tunnel and TLS is then layered
            // over it. The autoClose argument true makes closing the TLS socket also close the
            // tunnel socket.
            if (proxy != null)
            {
            	Socket sock = new Socket(InetAddress.getByName(this.proxyHost).getHostAddress(), Integer.valueOf(this.proxyPort).intValue());
            	tunnelThroughProxy(sock, this.remoteAddress.getHostAddress(), port);
            	this.socket = ((SSLSocketFactory)socketFactory).createSocket(sock, this.remoteAddress.getHostAddress(), port, true);
            }
        	else
        		this.socket = socketFactory.createSocket(this.remoteAddress, port);
            
            // A factory socket that is closed or not connected is reported at once, instead of
            // failing later in run().
            if (socket.isClosed() || !socket.isConnected())
            {
                throw new IOException("SSL Socket failed connection");
            }
            else if (socket instanceof SSLSocket)
            {
                SSLSocket sslSocket = (SSLSocket) socket;
                // getSession completes the handshake if it has not happened yet, so certificate
                // problems show up as exceptions here.
                SSLSession s = sslSocket.getSession();
                log.info("HCC Secured with " + s.getProtocol() + " to " + s.getPeerPrincipal());
                ClientLog.log("HCC Secured with " + s.getProtocol() + " to " + s.getPeerPrincipal());
                Certificate[] peerCerts = s.getPeerCertificates();
                String h = s.getPeerHost();
                if(h != null && !h.equals(server_address))
                {
                    // see if h and server_address are they the same
                    if(!InetAddress.getByName(h).equals(InetAddress.getByName(server_address)))
                    {
                        // connection attempt to new address that was not approved!
                        throw new IOException("SSL Connection Aborted");
                    }
                }
                // Builds the HTML summary for the admin message field from the protocol, cipher
                // suite, peer principal, each X.509 expiry date, and the first certificate's
                // issuer.
                StringBuilder sb = new StringBuilder();
                sb.append("<html><b>Secured with: </b>" + s.getProtocol() + "/" + s.getCipherSuite());
                sb.append("<br/><b>Certificate: </b>");
                sb.append(s.getPeerPrincipal());
                for (Certificate cert : s.getPeerCertificates())
                {
                    if(cert instanceof X509Certificate)
                    {
                        X509Certificate x = (X509Certificate) cert;
                        sb.append("<br/><b>Expires: </b>");
                        sb.append(x.getNotAfter());
                        ClientLog.log("HCC.Cert " + x.getSubjectX500Principal().getName());
                        ClientLog.log("HCC.Expires " + x.getNotAfter());
                    }                    
                }
                sb.append("<br/><b>Issued by:</b><br/>  ");
                // peerCerts[0] is the peer's own certificate, so this is its direct issuer.
                if (peerCerts.length > 0)
                {
                    X509Certificate x509 = (X509Certificate) peerCerts[0];
                    sb.append(x509.getIssuerX500Principal());
                    ClientLog.log("HCC.Cert Issued by" + ((X509Certificate) peerCerts[0]).getIssuerX500Principal());
                }
                sb.append("<br/>");
                sb.append(sslVerifyResult);
                sb.append("<br/></html>");
                // update client msg field
                if(clientDir != null && MainMenu.getMainMenu() != null)
                {
                    MainMenu.getMainMenu().setAdminMessage(sb.toString());
                }
            }
            else
            {
                throw new IOException("Non-SSL socket error");
            }
        }
        else
        {
            String addr = null;
            if((addr = namedAddress.getCanonicalHostName())==null || addr.length() == 0)
            {
                addr = remoteAddress.getHostAddress();
            }
            // The plain-HTTP path always uses port 8080, so the base URL, the socket and the
            // X-LS-Client-TAS-PORT header all carry 8080 whatever server_port was.
            baseUrl = "http://"+IpAddressUtil.FormatForIPv6(addr)+ ":8080/";
            this.port = 8080;
            if (proxy != null)
            {
            	// A Socket built from the Proxy object lets the JDK route the connect through the
            	// proxy.
            	this.socket = new Socket(proxy);
            	socket.connect(new InetSocketAddress(this.remoteAddress, 8080));
            }
            else
            	socket = new Socket(remoteAddress, 8080);
        }
        // The writer and the input stream wrap this one socket for the object's whole lifetime;
        // after close() they are not recreated.
        writer = new PrintWriter(socket.getOutputStream());
        inputStream = socket.getInputStream();
        // The timer is only created here; run() starts it, so no timeouts or heartbeats happen
        // before the reader thread runs.
        timerThread = new TimerThread();

        if(clientDir != null)
        {
            //noinspection ResultOfMethodCallIgnored
            clientDir.mkdirs();
            // Send and receive logging is turned on only by the presence of the marker file
            // logmsgs.on in the client directory.
            if(new File(clientDir, "logmsgs.on").isFile())
            {
                ClientLog.log("HCC.Logging messages");
                sendLogger = Logger.getLogger("sp.coast.client.send");
                recvLogger = Logger.getLogger("sp.coast.client.recv");
                // Switching off the parent handlers keeps message bodies out of the root console
                // logger; they go only to the files below.
                sendLogger.setUseParentHandlers(false);
                recvLogger.setUseParentHandlers(false);
                sendLogger.setLevel(Level.INFO);
                recvLogger.setLevel(Level.INFO);
                // "%u" is the FileHandler unique-number placeholder, so a second client using the
                // same directory gets its own log file instead of clashing.
                String sendFile = clientDir.getAbsolutePath()+"/HTTP_%u_send.log";
                String recvFile = clientDir.getAbsolutePath()+"/HTTP_%u_recv.log";
                try
                {
                    // Each handler keeps a single file (count 1) with a size limit (250000 bytes
                    // for sent, 150000 for received) and overwrites it on each start, because
                    // append is false.
                    sendLogHandler = new FileHandler(sendFile, 250000, 1, false);
                    sendLogHandler.setFormatter(new SimpleFormatter());
                    recvLogHandler = new FileHandler(recvFile, 150000, 1, false);
                    recvLogHandler.setFormatter(new SimpleFormatter());
                    sendLogger.addHandler(sendLogHandler);
                    recvLogger.addHandler(recvLogHandler);
                }
                catch(Exception e)
                {
                    log.notice("unable to setup Send/Recv logger");
                }
            }
        }
    }

    /**
     * The argument is in seconds and is converted to milliseconds, so extraTime 30 asks the waiter
     * for 30000. Returns false if the request is no longer pending, for example after it was
     * answered or timed out.
     */
    public boolean extendTimeout(final int requestId, final int extraTime)
    {
        boolean found = false;
        synchronized (pendingLock)
        {
            final DecimalMath waiterFlag = pendingRequests.get(requestId);
            if (waiterFlag != null)
            {
                waiterFlag.setTimeout(extraTime * 1000);  // NOTE: extraTime is in seconds
            }
            found = waiterFlag != null;
        }
        return found;
    }

    public void close()
    {
        // The flag is set first so that run() and TimerThread see the shutdown on their next pass,
        // and run() does not report a close it caused itself.
        closed = true;
        if (timerThread != null)
        {
            // Interrupting the timer ends its sleep; it then posts 450 "Connection closed" to the
            // waiters that have a timeout before it exits.
            timerThread.interrupt();
            timerThread = null;
        }
        if (socket != null)
        {
            try
            {
                // Closing the socket unblocks the reader in run(), which then sees closed and
                // leaves quietly.
                socket.close();
                socket = null;
            }
            catch (IOException e)
            {
            }
        }
        // close the loggers
        if(sendLogger != null)
        {
        	sendLogger.removeHandler(sendLogHandler);
        	sendLogHandler.close();
        }
        if(recvLogger != null)
        {
        	recvLogger.removeHandler(recvLogHandler);
        	recvLogHandler.close();
        }
        // Any waiters still in the map are dropped, so a later waitForResponse on them returns
        // null.
        synchronized (pendingLock)
        {
            pendingRequests.clear();
        }
    }

    /**
     * This will download a remote file to the given location
     */
    public ServerResponse downloadFile(String remoteFilePath, String destFilePath, int timeout)
    {
        // Same as the four-argument version, without progress reporting or cancel.
        return downloadFile(remoteFilePath, destFilePath, timeout, null);
    }
    
    /**
     * This will download a remote file to the given location
     * @param pci - ProgressControllerInterface object for giving the progress or realizing a 'cancel'
     */
    public ServerResponse downloadFile(String remoteFilePath, String destFilePath, int timeout, ProgressControllerInterface pci)
    {
        // Pulls the file in chunks over repeated GETs to fileDownloadV2 into a temp file, then
        // renames or copies it to destFilePath. Each reply's File-Offset header gives the
        // remaining byte count and the next offset. Success means the bytes received equal the
        // size reported by the first reply. Every return path passes through the finally block,
        // which settles the temp file.
        log.info("HCC.downloadFile\n  s:"+remoteFilePath+"\n  d:"+destFilePath);
        StringBuilder debugText = new StringBuilder();
        // The two helpers get the shared debugText; failed.apply takes a message and a detail and
        // its result is returned as the ServerResponse.
        final Consumer showText = new DownloadDebugLogger(this);
        final BiFunction failed = new DownloadFailureHandler(this, debugText, pci);

        File destFile = new File(destFilePath);
        // Both destination checks run before any temp file exists, so an early failure leaves
        // nothing to clean up.
        if(!destFile.getParentFile().isDirectory())
        {
            return (ServerResponse) failed.apply("Destination directory does not exist", null);
        }
        else if(!destFile.getParentFile().canWrite())
        {
            return (ServerResponse) failed.apply("Destination directory is not writeable", null);
        }

        HttpURLConnection httpConnection = null;
        boolean success = false;
        // Stays 451 "Unknown" unless the finally block marks success or a failure path sets a
        // status.
        ServerResponse result = new ServerResponse(451, "Unknown");

        File workingFile = null;
        // -1 means the total is not known yet; the first valid reply replaces it, and the loop
        // stops when a reply reports 0 remaining.
        long bytesRemaining = -1;
        long bytesExpected = 0;
        long bytesReceived = 0;
        long offset = 0;
        long reported = 0;
        int request_num = 0;
        int percent = 0;
        // Progress is reported every 5 percent, or every 1 percent for downloads larger than
        // 10,000,000 bytes.
        int percentStep = 5;

        try
        {
            if(!tempDir.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                tempDir.mkdirs();
            }
            // The temp file gets the destination's name as prefix and lives in tempDir, so partial
            // files never appear at the final path.
            workingFile = File.createTempFile(destFile.getName(), "", tempDir);
            try(FileOutputStream fos = new FileOutputStream(workingFile))
            {
                int retry = 0;
                // Download the file in chunks
                while(bytesRemaining != 0 && retry < 100)
                {
                    // The connection from the previous chunk is released before a new one is
                    // opened.
                    if(httpConnection != null)
                    {
                        httpConnection.disconnect();
                    }
                    request_num++;
                    debugText.append("\n\nDOWNLOAD FILE: Sending request "+request_num+" to " + baseUrl);
                    debugText.append("\nOFFSET: " + offset );
                    debugText.append("\nREMAINING: " + bytesRemaining+ " of " + bytesExpected);
                    debugText.append("\nSTATUS: " + percent + " - "+bytesReceived+" - " + reported);
                    showText.accept(debugText);
                    URL myURL = new URL(baseUrl+ "fileDownloadV2");
                    if (proxy != null)
                    {
                    	httpConnection = (HttpURLConnection)myURL.openConnection(proxy);
                    }
                    else
                    	httpConnection = (HttpURLConnection) myURL.openConnection();
                    httpConnection.setRequestMethod("GET");
                    // HTTPS requests reuse the shared TLS factory and a host verifier of this
                    // class, so they go through the same certificate handling as the message
                    // socket.
                    if(httpConnection instanceof HttpsURLConnection)
                    {
                        ((HttpsURLConnection)httpConnection).setHostnameVerifier(new DownloadHostVerifier(this));
                        ((HttpsURLConnection)httpConnection).setSSLSocketFactory((SSLSocketFactory)socketFactory);
                    }

                    // Token and client id come from earlier message responses; they are null if no
                    // response has carried them yet.
                    httpConnection.setRequestProperty("X-LS-Token", token);
                    httpConnection.setRequestProperty("X-LS-Client-ID", clientId);
                    httpConnection.setRequestProperty("SP-Version", "1.0.0");
                    httpConnection.setRequestProperty("Expires", "0");
                    httpConnection.setRequestProperty("File", remoteFilePath);
                    // The requested chunk starts at offset and is 3000000 bytes at most.
                    httpConnection.setRequestProperty("File-Offset", String.valueOf(offset));
                    httpConnection.setRequestProperty("File-Chunk-Size", "3000000");
                    httpConnection.setConnectTimeout(20000);
                    // A 60 second read timeout is set only when the timeout argument is below
                    // 20000; otherwise the connection keeps its default read timeout.
                    if(timeout<20000)
                    {
                        httpConnection.setReadTimeout(60000);
                    }
                    httpConnection.connect();
                    if (httpConnection.getResponseCode() == 200)
                    {
                        int bytesRead = 0;
                        // The Content-Length of this chunk; it is used only for the debug text.
                        int expectedBytes = httpConnection.getContentLength();
                        // Extract the offset attribute
                        String remaining_offset = httpConnection.getHeaderField("File-Offset");
                        // Do we have valid offsets?
                        if(remaining_offset != null && remaining_offset.contains(";"))
                        {
                            long newRemaining;
                            long newOffset;
                            // Extract offset values
                            try
                            {
                                String[] segments = remaining_offset.split(";");
                                newRemaining = DataUtil.GetLong(segments[0]);
                                newOffset = DataUtil.GetLong(segments[1]);
                                debugText.append("\nTAS: "+remaining_offset);
                                showText.accept(debugText);
                            }
                            catch (Exception e)
                            {
                                String errMsg = "Invalid offsets in response #" + request_num;
                                errMsg += ": " + e;
                                debugText.append("\n"+errMsg);
                                showText.accept(debugText);
                                return (ServerResponse) failed.apply(errMsg, "Unable to download file:\n"+remoteFilePath+":" + errMsg);
                            }
                            // Only the first reply, with offset still 0 and remaining still -1,
                            // fixes the expected total.
                            if(offset == 0 && bytesRemaining == -1)
                            {
                                // total file size!
                                bytesExpected = newRemaining;
                                debugText.append("\n##### FILE SIZE EXPECTED: " + (bytesExpected));
                                // Above 10,000,000 bytes the progress step drops to 1 percent so
                                // that large files still show frequent updates.
                                if(bytesExpected > 10000000)
                                {
                                    percentStep = 1;
                                }
                                if(pci!=null)
                                {
                                    if(newRemaining > 0)
                                    {
                                        pci.update(0, (newRemaining/1024)+" KBytes remaining");
                                    }
                                    else
                                    {
                                        pci.update("0 KBytes downloaded");
                                    }
                                }
                            }
                            bytesRemaining = newRemaining;
                            offset = newOffset;
                        }
                        else
                        {
                            // A 200 reply without a usable offset header ends the download,
                            // because the next offset cannot be known.
                            String errMsg = "Invalid or missing offsets in response #" + request_num;
                            return (ServerResponse) failed.apply(errMsg, "Unable to download file:\n"+remoteFilePath+":" + errMsg);
                        }
                        debugText.append("\nRemaining: " + bytesRemaining + " In this response: "+expectedBytes);
                        showText.accept(debugText);
                        try (BufferedInputStream bis = new BufferedInputStream(httpConnection.getInputStream()))
                        {
                            // write to file
                            int bufferSize = 65535;
                            // Data is copied in 65535-byte reads straight into the temp file;
                            // bytesRead counts this chunk and bytesReceived the whole file.
                            byte[] buffer = new byte[bufferSize];
                            int n;
                            while ((n = bis.read(buffer, 0, bufferSize)) != -1)
                            {
                                fos.write(buffer, 0, n);
                                bytesReceived += n;
                                bytesRead += n;
                                if(pci!=null)
                                {
                                    // Cancel is checked after each buffer, so it takes effect
                                    // within one read.
                                    if(pci.isCanceled())
                                    {
                                        return (ServerResponse) failed.apply("Download canceled", null);
                                    }
                                    else if(bytesExpected > 0)
                                    {
                                        // For example 45,000,000 of 90,000,000 bytes gives p = 50.
                                        // An update goes out only once p exceeds the last reported
                                        // percent plus the step, or reaches 98, so the dialog is
                                        // not flooded.
                                        int p = (int)((bytesReceived*100)/bytesExpected);
                                        if(p > percent+percentStep || p >=98)
                                        {
                                            reported = bytesReceived;
                                            pci.update(p, ((bytesExpected - reported)/1024)+" KBytes remaining");
                                            percent = p;
                                        }
                                    }
                                    else if(bytesReceived > reported+50000)
                                    {
                                        reported = bytesReceived;
                                        pci.update((reported/1024) + " KBytes downloaded");
                                    }
                                }
                            }
                            debugText.append("\nExpected: " + expectedBytes+" read: "+bytesRead);
                            debugText.append("\nRemaining: " + (bytesRemaining-bytesRead) + " vs " + (bytesExpected - bytesReceived));
                            showText.accept(debugText);
                        }
                        debugText.append("\nExpected: " + bytesExpected+" read+written: "+bytesReceived);
                        showText.accept(debugText);
                        // Success requires an exact match with the first reported size; a short
                        // total leads to another request at the offset the server gave.
                        success = bytesReceived == bytesExpected;
                        if(!success)
                        {
                            // A chunk that brought any bytes resets the retry counter; only empty
                            // replies count toward the limit of 100.
                            retry = bytesRead > 0 ? 0 : retry + 1;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        // A non-200 reply returns its HTTP status and message at once; the finally
                        // block still deletes the temp file.
                        result.setStatusCode(httpConnection.getResponseCode());
                        result.setStatusText(httpConnection.getResponseMessage());
                        result.setDetail("TAS returned error");
                        debugText.append("\nRSP: "+result.toString());
                        showText.accept(debugText);
                        return result;
                    }
                }
            }
        }
        catch (MalformedURLException mue)
        {
            // Each exception type is turned into a failure result with the exception text as
            // message and its stack trace as detail.
            return (ServerResponse) failed.apply("Failed: " + mue, AppLogger.stackTrace(mue));
        }
        catch(ProtocolException pe)
        {
            return (ServerResponse) failed.apply("Failed: "+pe, AppLogger.stackTrace(pe));
        }
        catch(IOException ioe)
        {
            return (ServerResponse) failed.apply("Failed: " + ioe, AppLogger.stackTrace(ioe));
        }
        catch(Exception e)
        {
            return (ServerResponse) failed.apply("Failed: " + e, AppLogger.stackTrace(e));
        }
        finally
        {
            // The progress controller is closed on every exit path, including cancel and failure.
            if(pci != null) pci.done();
            if(success)
            {
                result.setStatusCode(200);
                result.setStatusText("OK");
                // Rename the file to final dest name
                destFile.delete();
                if(workingFile != null && !workingFile.renameTo(destFile))
                {
                    log.warning("HCC.downloadFile Unable to rename "+workingFile.getAbsolutePath());
                    if(!copyFile(workingFile, destFile, pci))
                    {
                        log.error("HCC.downloadFile Unable to copy");
                        ClientLog.log("HCC.downloadFile Unable to move or copy output file:\n"+workingFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
                        // 453 marks a download that completed but could not be moved to its final
                        // location.
                        result.setStatusCode(453);
                        result.setStatusText("Error moving the file to final location");
                    }
                    workingFile.delete();
                    workingFile.deleteOnExit();
                }
            }
            else
            {
                // clean up any temp files
                if(workingFile != null)
                {
                    debugText.append("\nDeleting temp file: "+workingFile.getName()+":"+workingFile.length());
                    showText.accept(debugText);
                    workingFile.delete();
                    workingFile.deleteOnExit();
                    // A null detail means no failure path recorded a reason, so the last HTTP
                    // status of the connection is used for the result.
                    if(httpConnection != null && result.getDetail() == null)
                    {
                        try
                        {
                            result.setStatusCode(httpConnection.getResponseCode());
                            result.setStatusText(httpConnection.getResponseMessage());
                        }
                        catch(IOException e)
                        {
                            //ignore
                        }
                    }
                }
            }
            if (httpConnection != null)
                httpConnection.disconnect();
        }
        return result;
    }

    public String getClientId()
    {
        return clientId;
    }

    public String getLastError()
    {
        return lastError;
    }

    public String getConnectionStatus()
    {
        return connectionStatus;
    }

    public void setPropertyChangeListener(PropertyChangeListener propertyListener)
    {
        this.propertyListener = propertyListener;
    }

    /**
     * Checks an incoming request in a fixed order: correlation id, request id, version, request
     * type, application name. Each failed check after the correlation id is answered with a 400 or
     * 501 error response, and the request is dropped. Only a request that passes every check
     * reaches the request listener.
     */
    private void processRequestMessage(RequestMessage requestMsg)
    {
        int appId;
        int requestId;
        int correlationId = 0;
        String content = null;
        String appName = null;
        String correlationIdString;
        String requestIdString;

        // appId is 0 when the Application-Name header is missing or equals "PRODUCT", and 1 for
        // any other name.
        if ((appName = requestMsg.getHeader("Application-Name")) != null)
        {
            if (appName.equals("PRODUCT"))
            {
                appId = 0;
            }
            else
            {
                appId = 1;
            }
        }
        else
        {
            appId = 0;
        }

        // A missing Correlation-Id leaves it at 0; a malformed one drops the message without any
        // response.
        if ((correlationIdString = requestMsg.getHeader("Correlation-Id")) != null)
        {
            try
            {
                correlationId = Integer.parseInt(correlationIdString);
            }
            catch (NumberFormatException nfe)
            {
                System.err
                        .println("HTTPCC.processRequestMessage() : Bad correlation ID received, message discarded; format error = "
                                         + nfe.getMessage());
                return;
            }
        }

        // Up to this point no request id is known, so these error responses carry 0 as request id.
        if ((requestIdString = requestMsg.getHeader("Request-Id")) != null)
        {
            try
            {
                requestId = Integer.parseInt(requestIdString);
            }
            catch (NumberFormatException nfe)
            {
                sendResponse(400, "Malformed Request ID", 0, correlationIdString, appName, null);
                System.err
                        .println("HTTPCC.processRequestMessage() : Bad request ID received, message discarded; format error = "
                                         + nfe.getMessage());
                return;
            }
        }
        else
        {
            sendResponse(400, "Missing Request ID", 0, correlationIdString, appName, null);
            System.err.println("HTTPCC.processRequestMessage() : No request ID received, message discarded.");
            return;
        }
        String version = requestMsg.getHeader("SP-Version");
        // Only the exact version string "1.0.0" is accepted; a missing header also fails this
        // check.
        if (!"1.0.0".equals(version))
        {
            sendResponse(501, "Incompatible or missing version", requestId, correlationIdString, appName,
                         null);
            System.err.println("HTTPCC.processRequestMessage() : Incompatible or missing version, message" +
                                       " discarded.");
            return;
        }

        String requestTypeString = requestMsg.getHeader("Request-Type");
        
        if (requestTypeString == null)
        {
            sendResponse(400, "Request type missing", requestId, correlationIdString, appName, null);
            System.err.println("HTTPCC.processRequestMessage() : Request type missing, message discarded.");
            return;
        }

        // Request type is matched ignoring case: SYSTEM requests must not name an application,
        // APPLICATION requests must name one.
        if (requestTypeString.equalsIgnoreCase("SYSTEM"))
        {
            if (appName != null)
            {
                sendResponse(400, "Application name present in system request", requestId, correlationIdString,
                             appName, null);
                System.err
                        .println("HTTPCC.processRequestMessage() : Application name present in system request, " +
                                         "message discarded.");
                return;
            }
        }
        else if (requestTypeString.equalsIgnoreCase("APPLICATION"))
        {
            if (appName == null)
            {
                sendResponse(400, "Application name missing", requestId, correlationIdString, appName, null);
                System.err
                        .println("HTTPCC.processRequestMessage() : Application name missing, message discarded.");
                return;
            }
        }
        else
        {
            sendResponse(400, "Unknown request type", requestId, correlationIdString, appName, null);
            System.err.println("HTTPCC.processRequestMessage() : Unknown request type = " + requestTypeString
                                       + ", message discarded.");
            return;
        }

        // Empty content is passed on as null, so the listener only needs to check for null.
        if ((content = requestMsg.getContent()) != null)
        {
            if (content.length() == 0)
            {
                content = null;
            }
        }

        // The listener runs on the reader thread while holding requestLock, so a slow listener
        // delays both the reading of further messages and any set/clear listener call.
        synchronized (requestLock)
        {
            if (requestListener != null)
            {
                requestListener.requestReceived(requestId, appId, correlationId, content, appName);
            }
        }
    }

    /**
     * Turns a response into a ServerResponse and hands it to the waiter registered under its
     * correlation id. Along the way it adopts the client id and token when the response carries
     * both.
     */
    private void processResponseMessage(ResponseMessage responseMsg)
    {
        int statusCode;
        int correlationId;
        String statusText;
        String content;
        ServerResponse serverResponse;
        String correlationIdString;

        // Without a valid Correlation-Id no waiter can be found, so the response is dropped.
        if ((correlationIdString = responseMsg.getHeader("Correlation-Id")) != null)
        {
            try
            {
                correlationId = Integer.parseInt(correlationIdString);
            }
            catch (NumberFormatException nfe)
            {
                System.err
                        .println("HTTPCC.processResponseMessage() : Bad correlation ID received, message discarded; format error = "
                                         + nfe.getMessage());
                return;
            }
        }
        else
        {
            System.err
                    .println("HTTPCC.processResponseMessage() : No correlation ID received, message discarded.");
            return;
        }

        // Credentials are updated only when both headers are present; a response carrying just one
        // of them changes neither.
        String cid = responseMsg.getHeader("X-LS-Client-ID");
        String ctk = responseMsg.getHeader("X-LS-Token");
        if (cid != null && ctk != null)
        {
            if (!cid.equals(clientId))
            {
                log.info("HTTPCC.clientId set: " + cid);
                clientId = cid;
            }
            if (this.token == null)
            {
                log.info("HTTPCC.token set: " + token);
                this.token = ctk;
            }
            else if(!this.token.equals(ctk))
            {
                log.info("HTTPCC.token replaced");
                this.token = ctk;
            }
        }
        statusCode = responseMsg.getStatusCode();
        statusText = responseMsg.getStatusText();
        if ((content = responseMsg.getContent()) != null)
        {
            if (content.length() == 0)
            {
                content = null;
            }
        }

        serverResponse = new ServerResponse(statusCode, statusText, content);

        // The waiter is looked up and completed inside pendingLock, so TimerThread cannot time it
        // out at the same moment.
        synchronized (pendingLock)
        {
            DecimalMath waiterFlag = pendingRequests.get(correlationId);

            if (waiterFlag != null)
            {
                ResponseMessageInterface requestor;
                // A polling waiter just gets the response stored for waitForResponse to collect. A
                // callback waiter is notified; status 100 (interim) keeps its entry with a fresh
                // 5000 ms timeout, while any other status removes it.
                if ((requestor = waiterFlag.getResponseHandler()) == null)
                {
                    waiterFlag.setResponse(serverResponse);
                }
                else
                {
                    requestor.responseReceived(serverResponse, correlationId);
                    if(statusCode != 100)
                    {
                        pendingRequests.remove(correlationId);
                    }
                    else
                    {
                        waiterFlag.setTimeout(5000L);
                    }
                }
            }
            else
            {
                // No waiter exists, for example because it already timed out or the connection was
                // closed, so the response is only logged.
                log.error("HTTPCC::Received unmatched response" + serverResponse.getStatusCode() + ":" + serverResponse.getStatusText() + ":" +
                      correlationId);
            }
        }
    }

    /**
     * The closed-connection listener is read under listenerLock by run(), writeMessage and close
     * paths, so it is set under the same lock.
     */
    public void setClosedConnectionListener(ClosedConnectionInterface listener)
    {
        synchronized (listenerLock)
        {
            closedConnectionListener = listener;
        }
    }

    public void setRequestListener(RequestMessageInterface requestListener)
    {
        synchronized (requestLock)
        {
            this.requestListener = requestListener;
        }
    }

    public void clearRequestListener()
    {
        synchronized (requestLock)
        {
            this.requestListener = null;
        }
    }

    /**
     * Starts the timer, then blocks on the message reader until the stream ends, close() is
     * called, or errors pile up; each exit path that finds closed still false notifies the
     * listener and calls close().
     */
    @Override
    public void run()
    {
        timerThread.start();
        MessageReader reader = new MessageReader(inputStream);

        int errors = 0;
        for (;;)
        {
            if (closed)
            {
                break;
            }
            ProtocolMessage message = null;
            try
            {
                // readMessage returns null at end of stream, which is treated as the server or
                // network having closed the connection.
                message = reader.readMessage();

                if (message == null)
                {
                    if (!closed)
                    {
                        synchronized (listenerLock)
                        {
                            if (closedConnectionListener != null)
                            {
                                // The reader's own close reason is preferred; a generic text is
                                // used only when it is empty.
                                String reason = reader.getCloseReason();
                                if(reason==null || reason.length() == 0)
                                {
                                    reason = "Connection closed unexpectedly (by network or TAS?)";
                                }
                                closedConnectionListener.connectionClosed(reason);
                            }
                        }
                        log.error("Disposed");
                        System.err.println("HCC: Connection Closed (by network or TAS): "+reader.getCloseReason());
                        synchronized (lastSent)
                        {
                            log.write(1, AppLogger.DEFAULT_CATEGORY, " LastSent:\n" + lastSent);
                            log.write(1, AppLogger.DEFAULT_CATEGORY, " LastReceived:\n" + (lastMessage == null ? null : lastMessage.getText()));
                        }
                        close();
                    }
                    break;
                }
                // Each received message pushes back the idle heartbeat that TimerThread sends
                // after 25 seconds.
                lastReceiveTime = new Date().getTime();

                lastMessage = message;

                if (recvLogger != null)
                {
                    recvLogger.log(Level.INFO, message.getContent());
                }
                // Any message that is not a RequestMessage is handled as a response.
                if (message instanceof RequestMessage)
                {
                    processRequestMessage((RequestMessage)message);
                }
                else
                {
                    processResponseMessage((ResponseMessage)message);
                }
            }
            catch (Exception myException)
            {
                log.error(AppLogger.stackTrace(myException));
                try
                {
                    if (message != null)
                    {
                        log.info("Last Msg: " + message.getText());
                    }
                }
                catch (RuntimeException e)
                {
                    // Ignore
                }

                // errors is never reset, so over the connection's life the first three exceptions
                // are logged and skipped, and the fourth closes the connection; for example errors
                // 0, 1 and 2 continue, errors 3 leads to close.
                if (errors++ < 3)
                {
                    continue;
                }

                if (!closed)
                {
                    synchronized (listenerLock)
                    {
                        if (closedConnectionListener != null)
                        {
                            closedConnectionListener.connectionClosed("Connection closed after repeated read errors");
                        }
                    }
                    close();
                }
                break;
            }
            catch (Throwable myThrowable)
            {
                // Errors and other non-Exception throwables close the connection after a single
                // occurrence and are logged to every available log.
                String text = "HTTPCC.run() Throwable: " + AppLogger.stackTrace(myThrowable);
                System.err.println(myThrowable.toString());
                System.err.println(text);
                log.error(text);
                ClientLog.log(text);
                if (!closed)
                {
                    synchronized (listenerLock)
                    {
                        if (closedConnectionListener != null)
                        {
                            String message2 = myThrowable.getMessage();
                            // OutOfMemoryError gets a fixed readable text instead of its usually
                            // empty message.
                            if (myThrowable instanceof OutOfMemoryError)
                            {
                                message2 = "Java Plug-in ran out of memory";
                            }
                            closedConnectionListener.connectionClosed(message2);
                        }
                    }
                    // There is no break here; close() sets closed, so the loop ends at its top
                    // check.
                    close();
                }
            }
        }
    }

    /**
     * Synchronized on this instance so that messages from concurrent senders are never interleaved
     * on the socket. checkError flushes the writer and reports whether any write failed. On a
     * failure with the socket already closed, the listener is told and the connection closed.
     * Returns false on any write error.
     */
    private synchronized boolean writeMessage(String messageString)
    {
        lastSent = messageString;
        writer.print(messageString);
        if (sendLogger != null)
        {
            sendLogger.log(Level.INFO, messageString);
        }
        if (writer.checkError())
        {
            System.err.println("HTTPCC: Error sending a message through the socket stream");
            if (socket.isClosed())
            {		
                if (!closed)
                {
                    synchronized (listenerLock)
                    {
                        if (closedConnectionListener != null)
                        {
                            closedConnectionListener.connectionClosed("Connection closed unexpectedly (by network, TAS or client error)");
                        }
                    }
                    synchronized (lastSent)
                    {
                        log.write(1, AppLogger.DEFAULT_CATEGORY, " LastSent:\n" + lastSent);
                        log.write(1, AppLogger.DEFAULT_CATEGORY, " LastReceived:\n" + (lastMessage == null ? null : lastMessage.getText()));
                    }
                    close();
                }
            }
            return false;
        }
        // Reached only after a clean write, so the data leaves right away and the waiter's timeout
        // covers the real round trip.
        writer.flush();

        return true;
    }

    public ServerResponse sendRequest(int appId, int type, String target, String content, long timeout)
    {
        return sendRequest(appId, type, target, content, timeout, null, null, null);
    }
    
    /**
     * Delegates with password encryption switched on and waits for the response.
     */
    public ServerResponse sendRequest(int appId, int type, String target, String content, long timeout, String userName, String password, String userInfo)
    {
        return sendRequestFull(type, target, content, timeout, userName, password, userInfo, true);
    }

    /**
     * Sends a type 1 request asynchronously with a 30 second timeout.
     */
    public int sendAsyncRequest(int appsoid, String URL, String xml,
    		long timeoutMsec, String username, String password, String loginId, ResponseMessageInterface noMatchAction) 
    {
        // Builds a type 1 request. Credentials are sent as "user/encryptedPassword", and
        // User-Information is added only when a user name is also given.
        RequestMessage requestMsg = new RequestMessage();
        
        requestMsg.setTarget(1, URL);
        if (username != null)
        {
            String enc_password = Encryption.Instance().encrypt(password);
            requestMsg.setHeader("Authentication-Information", username + "/" + enc_password);
            if (loginId != null)
            {
                // " CommLogged" tells the server that this client is writing its send/receive
                // logs.
                loginId = loginId + (this.sendLogger != null ? " CommLogged" : "");
                requestMsg.setHeader("User-Information", loginId);
            }
        }
        if (xml != null)
        {
            requestMsg.setContent(xml);
        }
        return sendAsyncMessage(requestMsg, noMatchAction, 30000);
    }

    /**
     * Sends a type 24 request asynchronously with a 30 second timeout.
     */
	public int sendTypedRequest(int appsoid, String target, String xml, long timeoutMsec, String loginId, ResponseMessageInterface noMatchAction)
    {  
        RequestMessage requestMsg = new RequestMessage();
 
        // Type 24 requests carry no Authentication-Information header, only the optional
        // User-Information.
        requestMsg.setTypedTarget(24, target);
        if (loginId != null)
        {
            loginId = loginId + (this.sendLogger != null ? " CommLogged" : "");
            requestMsg.setHeader("User-Information", loginId);
        }
        if (xml != null)
        {
            requestMsg.setContent(xml);
        }
        
        return sendAsyncMessage(requestMsg, noMatchAction, 30000);
    }
    
    /**
     * Sends a type 24 request asynchronously with a 10 second timeout.
     */	
	public int sendTypedRequestQuick(int appsoid, String target, String xml, long timeoutMsec, String loginId, ResponseMessageInterface noMatchAction)
    {  
        RequestMessage requestMsg = new RequestMessage();

        // Same as sendTypedRequest but with setQuickTypedTarget, and its waiter times out after
        // 10000 ms instead of 30000.
        requestMsg.setQuickTypedTarget(24, target);
        if (loginId != null)
        {
            loginId = loginId + (this.sendLogger != null ? " CommLogged" : "");
            requestMsg.setHeader("User-Information", loginId);
        }
        if (xml != null)
        {
            requestMsg.setContent(xml);
        }
        
        return sendAsyncMessage(requestMsg, noMatchAction, 10000);
    }
    
    
    /**
     * Sends one request and blocks the calling thread until it is answered, times out, or fails.
     * The encrypt flag chooses whether the password is sent encrypted or as given. Returns null
     * when the write fails.
     */
    public ServerResponse sendRequestFull(int type, String target, String content, long timeout, String userName, String password, String loginId, boolean encrypt)
    {
        RequestMessage requestMsg = new RequestMessage();
        requestMsg.setTarget(type, target);
        if (userName != null)
        {
        	String password1 = password;
        	if (encrypt)
        	{
        		password1 = Encryption.Instance().encrypt(password); // encrypted (normal)
        	}
            requestMsg.setHeader("Authentication-Information", userName + "/" + password1);
            if (loginId != null)
            {
                loginId = loginId + (this.sendLogger != null ? " CommLogged" : "");
                requestMsg.setHeader("User-Information", loginId);
            }
        }
        if(content != null)
        {
            requestMsg.setContent(content);
        }
        
        return sendAndWait(requestMsg, timeout, true);
    }

    public int sendAsync(int appId, int type, String target, String content, ResponseMessageInterface async_match, long timeout)
    {
        return sendAsyncAuth(type, target, content, async_match, timeout, null, null);
    }

    /**
     * Credentials here are always encrypted, and no User-Information header is added.
     */
    private int sendAsyncAuth(int type, String target, String content, ResponseMessageInterface async_match, long timeout, String userName, String password)
    {
        RequestMessage requestMsg = new RequestMessage();
        requestMsg.setTarget(type, target);
        if (userName != null)
        {
            String enc_password = Encryption.Instance().encrypt(password); // encrypted (normal)
            requestMsg.setHeader("Authentication-Information", new String(userName + "/" + enc_password));
        }
        if (content != null)
        {
            requestMsg.setContent(content);
        }
        return sendAsyncMessage(requestMsg, async_match, timeout);
    }
    
    /**
     * Sends a prebuilt message and waits, removing the waiter once a final response arrives.
     */
    public ServerResponse sendMessage(RequestMessage message, int timeout)
    {
    	return sendAndWait(message, timeout, true);
    }
    
    /**
     * Assigns a correlation id, adds the server address and port headers, registers a polling
     * waiter with the full timeout, writes, then polls through waitForResponse. Returns null on a
     * write failure or any Throwable, with lastError holding the message in the Throwable case.
     */
    private ServerResponse sendAndWait(RequestMessage requestMsg, long timeout, boolean removeOnTimeout)
    {
        ServerResponse response = null;

        try
        {
            int correlationId = 0;
            // generate a unique correlation id specific to this request msg (assure uniqueness by synchronizing)
            synchronized (correlationLock)
            {
                correlationId = nextCorrelationId++;
            }
            requestMsg.setHeader("Correlation-Id", Integer.toString(correlationId));

            // send TAS address and port
            requestMsg.setHeader("X-LS-Client-TAS-ADDR", namedAddress.getCanonicalHostName());
            // The port reported is the one actually connected: server_port for TLS, 8080 for plain
            // HTTP.
            requestMsg.setHeader("X-LS-Client-TAS-PORT", ""+port);
            
            // The waiter is registered before the write, so a response that arrives very fast
            // still finds its match instead of being logged as unmatched.
            synchronized (pendingLock)
            {
                pendingRequests.put(correlationId, new DecimalMath(correlationId, timeout));
            }

            if(writeMessage(requestMsg.getText()))
            {
                // The timeout argument 0 keeps the deadline set at registration. removeOnTimeout
                // is passed on as waitBack, and decides whether a final response removes the
                // entry.
                response = waitForResponse(correlationId, removeOnTimeout, 0); // timeout is already set
            }
            else
            {
            	// After a failed write the waiter is removed at once, so TimerThread never times
            	// it out.
            	synchronized (pendingLock)
                {
                    pendingRequests.remove(correlationId);
                }
                ClientLog.log("HCC.send failed LastError = " + lastError);
            }
        }
        catch (Throwable myThrowable)
        {
            lastError = myThrowable.getMessage();
            ClientLog.log("HCC.send failed LastError = " + myThrowable);
            if (!(myThrowable instanceof Exception))
            {
                String text = "HTTPCC.send() Throwable: " + AppLogger.stackTrace(myThrowable);
                System.err.println(myThrowable.toString());
                System.err.println(text);
                log.error(text);
                ClientLog.log(text);
            }
        }
        return response;
    }
    
    /**
     * Registers a waiter, with or without a callback handler, writes the message, and returns the
     * correlation id, or -1 if the write failed or threw.
     */
    private int sendAsyncMessage(RequestMessage requestMsg, ResponseMessageInterface async_match, long timeout)
    {
    	boolean writeSuccess = false;
        int correlationId = -1;
        try
        {
            // generate a unique correlation id specific to this request msg (assure uniqueness by synchronizing)
            synchronized (correlationLock)
            {
                correlationId = nextCorrelationId++;
            }
            requestMsg.setHeader("Correlation-Id", Integer.toString(correlationId));

            // send TAS address and port
            requestMsg.setHeader("X-LS-Client-TAS-ADDR", namedAddress.getCanonicalHostName());
            requestMsg.setHeader("X-LS-Client-TAS-PORT", ""+port);
            
            // With a handler the response or timeout arrives through a callback; without one a
            // plain waiter is stored that the caller can later poll with waitForResponse using the
            // returned id.
            if (async_match != null)
            {
                synchronized (pendingLock)
                {
                    pendingRequests.put(correlationId, new DecimalMath(correlationId, async_match, timeout));
                }
            }
            else
            {
                synchronized (pendingLock)
                {
                    pendingRequests.put(correlationId, new DecimalMath(correlationId, timeout));
                }
            }

            writeSuccess = writeMessage(requestMsg.getText());
        }
        catch (Throwable myThrowable)
        {
        	writeSuccess = false;
            lastError = myThrowable.getMessage();
            ClientLog.log("HCC.send LastError = " + myThrowable);
            if (!(myThrowable instanceof Exception))
            {
                String text = "HTTPCC.send() Throwable: " + AppLogger.stackTrace(myThrowable);
                System.err.println(myThrowable.toString());
                System.err.println(text);
                log.error(text);
                ClientLog.log(text);
            }
        }
        return writeSuccess ? correlationId : -1;
    }

    /**
     * The response echoes the caller's correlation id text, if any, so the peer can match it;
     * returns the writeMessage result.
     */
    public boolean sendResponse(int statusCode, String statusString,
                                int requestId, String correlationIdString, String applicationName, String content)
    {
        ResponseMessage responseMsg = new ResponseMessage();
        responseMsg.setResult(statusCode, statusString, requestId, applicationName);
        if (correlationIdString != null)
        {
            responseMsg.setHeader("Correlation-Id", correlationIdString);
        }
        if (content != null)
        {
            responseMsg.setContent(content);
        }
        return writeMessage(responseMsg.getText());
    }

    /**
     * This will upload a local file to the given remote path
     */
    public ServerResponse uploadFile(String localFilePath, String remoteFilePath, int timeout)
    {
    	// Same as the four-argument version, without progress reporting or cancel.
    	return uploadFile(localFilePath, remoteFilePath, timeout, null);
    }
    
    /**
     * This will upload a local file to the given remote path
     */
    public ServerResponse uploadFile(String localFilePath, String remoteFilePath, int timeout, ProgressControllerInterface pci)
    {
        // Sends the file as a series of POSTs to fileUploadV2, one chunk each. Each chunk is read
        // once and retried up to five times on IOException. The request number and the count of
        // chunks still to come travel in the File-Offset and File-Chunk-Size headers. Success
        // means every byte of the file was sent.
        ClientLog.log("HCC.uploadFile  s:"+localFilePath+"\n  d:"+remoteFilePath);
        log.info("HCC.uploadFile\n  s:"+localFilePath+"\n  d:"+remoteFilePath);

        StringBuilder debugText = new StringBuilder();
        final Consumer showText = new UploadDebugLogger(this);
        final BiFunction failed = new UploadFailureHandler(this, pci, debugText);
        
        File f = new File(localFilePath);
        if(!f.isFile())
        {
            return (ServerResponse) failed.apply("Source file does not exist", null);
        }
        else if(!f.canRead())
        {
            return (ServerResponse) failed.apply("Source file is not readable", null);
        }

        long file_size = f.length();
        // Files above 500,000,000 bytes are split into 10,000,000-byte chunks, smaller ones into
        // 1,000,000-byte chunks.
        long chunk_size = file_size > 500000000 ? 10000000 : 1000000;

        boolean hasRemainder = file_size % chunk_size > 0;

        // For example a 2,500,000-byte file gives 2 full chunks plus a remainder, so 3 requests of
        // 1,000,000, 1,000,000 and 500,000 bytes. An empty file gives 0 requests and succeeds at
        // once, as bytesSent 0 equals file_size 0 only if success were set; here it stays false.
        int total_requests = (int) (file_size / chunk_size) + (hasRemainder ? 1 : 0);
        long remaining_size = file_size;

        HttpURLConnection connection = null;
        int request_num =0;
        
        ClientLog.log("HCC.info   file_size="+file_size +"chunk_size="+chunk_size+"total_requests="+total_requests);
        debugText.append("Upload Info:  file_size="+file_size +"chunk_size="+chunk_size+"total_requests="+total_requests);
        boolean success = false;
        // Stays 451 "Unknown" unless a later step sets a status or the finally block marks
        // success.
        ServerResponse result = new ServerResponse(451, "Unknown");

        long bytesSent = 0;
        long reported = 0;
        int percent = 0;
        int percentStep = 5;  
        try
        {
            try (FileInputStream in =  new FileInputStream(f))
            {
                debugText.append("\n##### FILE SIZE EXPECTED: " + (file_size));
                if(file_size > 10000000)
                {
                    percentStep = 1;
                }
                if(pci!=null)
                {
                    if(file_size > 0)
                    {
                        pci.update(0, (file_size/1024)+" KBytes remaining");
                    }
                    else
                    {
                        pci.update("0 KBytes uploaded");
                    }
                }

                for (int i = 0; i < total_requests; i++)
                {
                    request_num++;
                    ClientLog.log("HCC.uploadFile Request: "+request_num+ " of "+total_requests);
                    
                    // The last chunk is only the remainder; in the example above it is 500,000
                    // bytes.
                    int content_len = (int)(remaining_size < chunk_size ? remaining_size : chunk_size);
                    // read this much, chunk at a time!
                    int pending_bytes = content_len;
                    
                    // read buffer... up to 'chunk_size'
                    byte[] buffer = new byte[(int) (chunk_size)];
                    // A full chunk-size buffer is allocated for each request, but only content_len
                    // bytes of it are filled.
                    int bytesAvailable = buffer.length;
                    if(pending_bytes < bytesAvailable)
                    {
                        bytesAvailable = pending_bytes;
                    }

                    // Save current size since its possible for upload fails...
                    long remaining_save = remaining_size;
                    // thisBytesWritten stays 0 unless a write succeeds. The check after the retry
                    // loop uses it to tell a sent chunk from one that failed.
                    int thisBytesWritten = 0;
                    long nextReport = 0;
                    // The chunk is read from the file once, before the retries, so each retry
                    // resends the same buffer without moving the file position; read may return
                    // fewer bytes than asked, and inBytesRead is what gets sent.
                    int inBytesRead = in.read(buffer, 0, bytesAvailable);
                    int retry = 0;
                    // Retries the same chunk at most five times; a 200 reply leaves through the
                    // break below.
                    while (inBytesRead > 0 && remaining_size > 0 && pending_bytes > 0 && retry < 5)
                    {
                        try
                        {
                            if(retry >0)
                            {
                                debugText.append("\n\n\nRETRY: " + retry);
                                ClientLog.log("HCC.uploadRetry: "+retry);
                            }

                            debugText.append("\n\nUPLOAD FILE: Sending request to " + baseUrl);
                            debugText.append("\nMESSAGE: "+ (request_num)+" of " + total_requests);
                            debugText.append("\nREMAINING BYTES: " + remaining_size+ " of " + file_size);
                            debugText.append("\nSTATUS: " + percent + " - "+bytesSent+" - " + reported);
                            debugText.append("\nRemaining: " + remaining_size + " In this request: "+content_len);
                            showText.accept(debugText);
                            // The debug text is cleared after each report so that it never holds
                            // more than one step.
                            debugText.setLength(0);  // clear since its been reported
    
                            URL myURL = new URL(baseUrl +  "fileUploadV2");
                            if (proxy != null)
                            {
                            	connection = (HttpURLConnection) myURL.openConnection(proxy);
                            }
                            else
                            	connection = (HttpURLConnection) myURL.openConnection();
                            connection.setRequestMethod("POST");
    
                            if(connection instanceof HttpsURLConnection)
                            {
                                ((HttpsURLConnection)connection).setHostnameVerifier(new UploadHostVerifier(this));
                                ((HttpsURLConnection)connection).setSSLSocketFactory((SSLSocketFactory)socketFactory);
                            }
    
                            connection.setRequestProperty("X-LS-Token", token);
                            connection.setRequestProperty("X-LS-Client-ID", clientId);
                            connection.setRequestProperty("SP-Version", "1.0.0");
                            connection.setRequestProperty("Expires", "0");
                            connection.setRequestProperty("File", remoteFilePath);
                            // For example, request 1 of 3 sends File-Offset 1 with File-Chunk-Size
                            // 2, and request 3 sends 3 with 0.
                            connection.setRequestProperty("File-Offset", String.valueOf(request_num)); // request number, not offset!
                            connection.setRequestProperty("File-Chunk-Size", String.valueOf(total_requests - request_num));  // count remaining!
                            connection.setRequestProperty("Content-Type", "application/octet-stream");
                         
                            connection.setDoOutput(true);
    
                            connection.setConnectTimeout(20000);
                            if(timeout<20000)
                            {
                                connection.setReadTimeout(60000);
                            }
                            
                            // Header okay -- do the actual upload!
                            try (BufferedOutputStream bos1 = new BufferedOutputStream(connection.getOutputStream()))
                            {
                                // The whole chunk is written in one call; closing the stream at
                                // the end of the try block ends the request body.
                                bos1.write(buffer, 0, inBytesRead);
                                thisBytesWritten = inBytesRead;
                                // remaining_size is reduced before the server has confirmed; the
                                // catch block restores it from remaining_save if the request
                                // fails.
                                remaining_size -= thisBytesWritten;
                                long sentSoFar = bytesSent + thisBytesWritten;

                                if(pci!=null)
                                {
                                    long now = System.currentTimeMillis();
                                    // On cancel an UPLOAD_CANCEL message naming the remote file is
                                    // sent over the message socket with a 5000 ms wait, and its
                                    // reply is only logged before returning.
                                    if(pci.isCanceled())
                                    {
                                        ClientLog.log("HCC.sendCancelUpload");
                                        String userName = null, password = null;
                                        int authMethod = 0;
                                        long timeoutMsec = 5000;
                                        RequestMessage requestMsg = new RequestMessage();
                                        requestMsg.setMethod("UPLOAD_CANCEL");
                                        requestMsg.setPath("/");
                                        requestMsg.setProtocolVersion("HTTP/1.1");
                                        requestMsg.setHeader("SP-Version", "1.0.0");
                                        requestMsg.setHeader("Expires", "0");
                                        requestMsg.setHeader("File", remoteFilePath);
                                        if (userName != null)
                                        {
                                            String enc_password = password;
                                            if (authMethod == 1)
                                            {
                                                enc_password = Encryption.Instance().encrypt(password);
                                            }
                                            requestMsg.setHeader("Authentication-Information", new String(userName + "/" + enc_password));
                                        }
                                        requestMsg.setHeader("Content-Type", "text/plain");
                                        requestMsg.setContent("");
                                        // removeOnTimeout false means the waiter is not removed
                                        // when the reply comes in.
                                        ServerResponse rsp = this.sendAndWait(requestMsg, timeoutMsec, false);
                                        if (rsp != null && rsp.getStatusCode() != 200)
                                        {
                                            ClientLog.log("HCC.error: "+rsp);
                                        }
                                        ClientLog.log("HCC.uploadFile Cancelled");
                                        result.setStatusCode(202);
                                        result.setStatusText("Upload canceled");
                                        return (ServerResponse) failed.apply("Upload canceled", null);
                                    }
                                    else
                                    {
                                        if(file_size > 0)
                                        {
                                            // Same progress rule as the download: for example
                                            // 3,000,000 of 10,000,000 bytes gives p = 30, and an
                                            // update goes out when p passes the last reported
                                            // percent plus the step or reaches 98.
                                            int p = (int)((sentSoFar*100)/file_size);
                                            if(p > percent+percentStep || p >=98 || nextReport > now)
                                            {
                                                reported = sentSoFar;
                                                pci.update(p, ((file_size - reported)/1024)+" KBytes remaining");
                                                ClientLog.log("HCC.uploadFile progress "+p);
                                                percent = p;
                                                nextReport = now + 2000;
                                            }
                                        }
                                        else if(sentSoFar > reported+50000)
                                        {
                                            reported = sentSoFar;
                                            pci.update((reported/1024) + " KBytes uploaded");
                                            ClientLog.log("HCC.uploadFile progress undetermined "+(reported/1024));
                                            nextReport = now + 2000;
                                        }
                                    }
                                }
                                debugText.append("\nExpected: " + content_len+" read: "+inBytesRead);
                                debugText.append("\nRemaining: " + remaining_size+ " vs " + (file_size - sentSoFar));
                                showText.accept(debugText);
                                debugText.setLength(0);  // clear since its been reported
                            }
    
                            connection.connect();
                            // A non-200 reply stops the upload at once with that HTTP status;
                            // remaining chunks are not sent.
                            if (connection.getResponseCode() != 200)
                            {
                                result.setStatusCode(connection.getResponseCode());
                                result.setStatusText(connection.getResponseMessage());
                                result.setDetail("TAS returned error");
                                debugText.append("\nRSP: "+result.toString());
                                showText.accept(debugText);
                                return result;
                            }
                            // A 200 reply leaves the retry loop with thisBytesWritten equal to
                            // inBytesRead.
                            break;
    
                        }
                        catch(IOException e)
                        {
                            ClientLog.log("HCC.uploadFile Failed request: "+e);
                            ClientLog.log("HCC.uploadFile report: "+debugText.toString());
                            log.error("HCC.uploadFile failed request: "+AppLogger.stackTrace(e));
                            debugText.setLength(0);  // clear since its been reported
                            // An IOException undoes the bookkeeping for this attempt, so the next
                            // try resends the same chunk from the same starting counts.
                            pending_bytes = content_len;
                            remaining_size = remaining_save;  // reset
                            thisBytesWritten = 0;  // reset anything written.    
                            if(pci!=null)
                            {
                                pci.update(percent, "Congestion, retrying....");
                                ClientLog.log("HCC.uploadFile progress retrying "+percent);
                            }
                        }

                        ++retry;
                    }  // end of retry

                    // Equal counts mean the last attempt was accepted; if all five attempts
                    // failed, thisBytesWritten is 0 and the upload ends with a failure.
                    if(thisBytesWritten == inBytesRead)
                    {
                        bytesSent += thisBytesWritten;
                        ClientLog.log("HCC.uploadFile Request "+request_num+" Successful");
                        debugText.append("\nUploaded: " + bytesSent + " of " + file_size);
                        showText.accept(debugText);
                        // The loop ends early once every byte of the file has been counted as
                        // sent.
                        success = (bytesSent == file_size);
                        if(success)
                        {
                            break;
                        }
                        else if(i >= total_requests)
                        {
                            debugText.append("\nOut of Sync Ending: " + bytesSent + " vs " + file_size+ " this_written:" + thisBytesWritten);
                        }

                    }
                    else
                    {
                        // The status reported is that of the last connection attempt.
                        result.setStatusCode(connection.getResponseCode());
                        result.setStatusText(connection.getResponseMessage());
                        result.setDetail("Transfer failure after several retries");
                        debugText.append("\nRSP: "+result.toString());
                        showText.accept(debugText);
                        ClientLog.log("HCC.uploadFile Request "+request_num+" failed after retries");
                        return result;
                    }
                }  // end of loop

            } // end reading file
        }
        catch (MalformedURLException mue)
        {
            return (ServerResponse) failed.apply("Failed: " + mue, AppLogger.stackTrace(mue));
        }
        catch(ProtocolException pe)
        {
            return (ServerResponse) failed.apply("Failed: "+pe, AppLogger.stackTrace(pe));
        }
        catch(IOException ioe)
        {
            return (ServerResponse) failed.apply("Failed: " + ioe, AppLogger.stackTrace(ioe));
        }
        catch(Exception e)
        {
            return (ServerResponse) failed.apply("Failed: " + e, AppLogger.stackTrace(e));
        }
        finally
        {
            if(pci != null)
            {
                pci.done();
                ClientLog.log("HCC.uploadFile progress DONE");
            }
            // The "Unknown Reason" log is written on every path without success, including cancel
            // and explicit errors, and it flushes any leftover debug text.
            if(success)
            {
                result.setStatusCode(200);
                result.setStatusText("OK");
                ClientLog.log("HCC.uploadFile Complete for "+f.getName());
            }
            else
            {
                ClientLog.log("HCC.uploadFile Failed for Unknown Reason?");
                showText.accept(debugText);
            }
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    public InetAddress getRemoteAddress()
    {
        // Reports the address the socket is actually connected to.
        return this.socket.getInetAddress();
    }

    /**
     * Returns whether the connection uses https.
     */
    public boolean isSecure()
    {
        // baseUrl starts with "https:" only when the constructor took the TLS path.
        return baseUrl.startsWith("https:");
    }
    
    /**
     * Sends a heartbeat request and reports the connection state to the property listener.
     */
    private final void sendHeartbeat()
    {
        // Sends an "HB" message with a 5000 ms callback waiter. The callback turns the outcome
        // into connectionStatus and a "heartbeat" property change carrying HTML-styled text. A
        // send that fails outright is reported as FAILURE.
        RequestMessage requestMsg = new RequestMessage();
        requestMsg.setMethod("HB");
        requestMsg.setPath("/");
        requestMsg.setProtocolVersion("HTTP/1.1");
        requestMsg.setHeader("SP-Version", "1.0.0");
        requestMsg.setHeader("Expires", "0");
        int result = sendAsyncMessage(requestMsg, new ResponseMessageInterface()
        {
            @Override
            public void responseReceived(ServerResponse serverResponse, int correlation_id)
            {
                // 450 is the status TimerThread posts when a waiter runs out of time, so this
                // branch means no heartbeat reply within 5 seconds.
                if(serverResponse.getStatusCode() == 450)
                {
                    if(socket.isClosed() || !socket.isConnected())
                    {
                        connectionStatus = "FAILED";
                        if(propertyListener!=null)
                        {
                            propertyListener.propertyChange(new PropertyChangeEvent(this, "heartbeat", "", " <color=red>(connection <font color=red><b>FAILED</b></font>)"));
                        }
                    }
                    else if((pendingRequests.size() == 1 && pendingRequests.containsKey(correlation_id)) ||
                    		pendingRequests.size() == 0)
                    {
                        connectionStatus = "WARNING";
                        if(propertyListener!=null)
                        {
                            propertyListener.propertyChange(new PropertyChangeEvent(this, "heartbeat", "", " (connection <font color=orange><b>WARNING</b></font>)"));
                        }
                    }
                    else
                    {
                        connectionStatus = "BUSY";
                        if(propertyListener!=null)
                        {
                            propertyListener.propertyChange(new PropertyChangeEvent(this, "heartbeat", "", " (connection <font color=green>BUSY</font>) "));
                        }
                    }
                }
                else
                {
                    // Any reply other than 450 means the server answered, so the link is reported
                    // OK.
                    connectionStatus = "OK";
                    if(propertyListener!=null)
                    {
                        propertyListener.propertyChange(new PropertyChangeEvent(this, "heartbeat", "", " (connection OK)"));
                    }
                }
            }
        }, 5000);  // 5sec timeout for heartbeat response
        if(result == -1)
        {
            connectionStatus = "FAILURE";
            if(propertyListener!=null)
            {
                propertyListener.propertyChange(new PropertyChangeEvent(this, "heartbeat", "", " (connection FAILURE)"));
            }
        }
    }

    /**
     * Polls the waiter every 100 ms until it has a response or vanishes. With waitBack and a
     * positive timeout it first sets a fresh deadline, returning null at once if the id is
     * unknown. Returns null when the entry is removed, for example by close(), or when the thread
     * is interrupted.
     */
    public ServerResponse waitForResponse(int correlationId, boolean waitBack, long timeout)
    {
        ServerResponse response = null;

        if(waitBack && timeout > 0)
        {
            synchronized (pendingLock)
            {
                DecimalMath waiterFlag = pendingRequests.get(correlationId);
                if (waiterFlag != null) waiterFlag.setTimeout(timeout);
                else
                {
                    return response;
                }
            }
        }

        try
        {
            while (response == null)
            {
                Thread.sleep(100);
                synchronized (pendingLock)
                {
                    DecimalMath waiterFlag = pendingRequests.get(correlationId);
                    // A vanished entry means the request was cleared, for example by close() or by
                    // a timed-out callback waiter, so the wait ends with null.
                    if (waiterFlag == null)
                    {
                        break;
                    }
                    response = waiterFlag.getResponse();
                    if (response != null)
                    {
                        // A final response removes the entry. A status 100 response, or any
                        // response when waitBack is false, keeps the entry with its stored
                        // response cleared and its timeout reset, so the caller can call again for
                        // the next response.
                        if(waitBack && response.getStatusCode()!=100)
                        {
                            pendingRequests.remove(correlationId);
                            break;
                        }
                        waiterFlag.setResponse((ServerResponse)null);
                        waiterFlag.setTimeout(timeout);   // reuse same waiter and reset the timeout value
                        break;
                    }
                }
            }
        }
        catch (InterruptedException inte)
        {
        	// An earlier error text is kept; "Interrupted" is recorded only if none was set.
        	if (lastError == null){
        		lastError = "Interrupted";	
    		}
        	ClientLog.log("HCC.waitForResponse interrupted LastError = " + lastError);
            response = null;
        }
        return response;
    }

    /**
     * Runs beside the reader thread and, every 100 ms, applies deadlines to pendingRequests and
     * decides on heartbeats. It reaches the outer instance through owner, so it shares pendingLock
     * and pendingRequests with it.
     */
    final class TimerThread extends Thread
    {
    	private HttpClientConnection owner;
        TimerThread()
        {
            super();
            owner = HttpClientConnection.this;
        }

        @Override
        public void run()
        {
            super.setName("HTTPC.Timer");
            try
            {
                for (;;)
                {
                    Thread.sleep(100);
                    final long now = new Date().getTime();
                    synchronized (owner.pendingLock)
                    {
                        Iterator<DecimalMath> iterator = owner.pendingRequests.values().iterator();
                        while (iterator.hasNext())
                        {
                            DecimalMath waiter = iterator.next();
                            final int requestId = waiter.getId();
                            final long timeoutTime = waiter.getTimeoutTime();
                            // A timeoutTime of 0 means the waiter has no deadline and is skipped
                            // here.
                            if (timeoutTime != 0 && now >= timeoutTime)
                            {
                                ServerResponse errorMessage = new ServerResponse(450,
                                                                                 "Timeout waiting for a response from the server.");
                                ResponseMessageInterface requestor;
                                // A polling waiter keeps its entry with the 450 response stored,
                                // so waitForResponse can collect it. A callback waiter is notified
                                // and removed through the iterator, which is the only safe way to
                                // remove during this iteration.
                                if((requestor = waiter.getResponseHandler()) == null)
                                {
                                    waiter.setResponse(errorMessage);
                                }
                                else
                                {
                                    requestor.responseReceived(errorMessage, requestId);
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    // check if we should do a heartbeat!
                    if(lastReceiveTime != 0)
                    {
                        // No heartbeat runs until the first message has arrived. After that one
                        // goes out when nothing has been received for 25 seconds and no heartbeat
                        // was sent in that time, and in any case every 300 seconds; for example
                        // with traffic every 10 seconds only the 300-second rule fires.
                        if(lastReceiveTime < now - 25000 && lastHeartbeatTime < now - 25000)
                        {
                            lastHeartbeatTime = now;
                            sendHeartbeat();
                        }
                        else if(lastHeartbeatTime < now - 300000)
                        {
                            lastHeartbeatTime = now;
                            sendHeartbeat();
                        }
                    }
                    // The closed flag is checked after each pass, so shutdown takes at most about
                    // 100 ms even without an interrupt.
                    if (closed)
                    {
                        break;
                    }
                }
            }
            catch (InterruptedException inte)
            {
            }
            // clean-up any waiter's holding data
            synchronized (owner.pendingLock)
            {
                // On exit, every waiter that has a deadline is answered with 450 "Connection
                // closed"; callback waiters are removed, and polling waiters keep their entry
                // until waitForResponse collects the response.
                Iterator<DecimalMath> iterator = owner.pendingRequests.values().iterator();
                while (iterator.hasNext())
                {
                    DecimalMath waiter = iterator.next();
                    final int requestId = waiter.getId();
                    final long timeoutTime = waiter.getTimeoutTime();
                    if (timeoutTime != 0)
                    {
                        ServerResponse errorMessage = new ServerResponse(450, "Connection closed.");
                        ResponseMessageInterface requestor;
                        if((requestor = waiter.getResponseHandler()) == null)
                        {
                            waiter.setResponse(errorMessage);
                        }
                        else
                        {
                            requestor.responseReceived(errorMessage, requestId);
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens an HTTP CONNECT tunnel on an already connected proxy socket. It sends the request and
     * reads the proxy's reply headers up to the blank line. An IOException is thrown unless the
     * status line starts with "HTTP/1.1 200".
     */
    private void tunnelThroughProxy(Socket sock, String host, int port) throws IOException
    {
        String javaVersion = System.getProperty("java.version");
        String sysAgent = System.getProperty("http.agent");

        // The User-Agent is "Java/<version>", prefixed by the http.agent property when one is set.
        String userAgent = "Java/" + javaVersion;
        if (sysAgent != null)
        {
            userAgent = (sysAgent + " " + userAgent);
        }

        OutputStream out = sock.getOutputStream();
        String connectString = "CONNECT " + host + ":" + port + " HTTP/1.1" + "\n" + "User-Agent:" + " " + userAgent + "\r\n\r\n";
        byte[] connectBytes;
        try
        {
            // If the JVM does not support this charset name, the platform default encoding is used
            // instead.
            connectBytes = connectString.getBytes("ASCII7");
        }
        catch (UnsupportedEncodingException uee)
        {
            connectBytes = connectString.getBytes();
        }
        out.write(connectBytes);
        out.flush();

        byte[] replyBuf = new byte[200];
        int replyLen = 0;
        int newlinesSeen = 0;
        boolean headerDone = false; /* Done on first newline */
        InputStream in = sock.getInputStream();

        // Carriage returns are ignored and any other byte resets the count, so the loop stops
        // exactly at two newlines in a row, which ends the header block ("\r\n\r\n").
        while (newlinesSeen < 2)
        {
            int i = in.read();
            if (i < 0)
            {
                throw new IOException("Unexpected EOF from proxy");
            }
            if (i == '\n')
            {
                headerDone = true;
                ++newlinesSeen;
            }
            else if (i != '\r')
            {
                newlinesSeen = 0;
                // Only the status line is kept, capped at 200 bytes; later header lines are read
                // and thrown away.
                if (!headerDone && replyLen < replyBuf.length)
                {
                    replyBuf[replyLen++] = (byte)i;
                }
            }
        }

        String replyStr;
        try
        {
            replyStr = new String(replyBuf, 0, replyLen, "ASCII7");
        }
        catch (UnsupportedEncodingException uee)
        {
            replyStr = new String(replyBuf, 0, replyLen);  // Use default encoding
        }

        // check if the tunneling was established
        if (!replyStr.startsWith("HTTP/1.1 200"))
        {
            // A non-200 reply, for example "HTTP/1.1 407 Proxy Authentication Required", is put
            // into the exception text together with the proxy address.
            throw new IOException("Unable to tunnel through " + proxyHost + ":" + proxyPort + ".  Proxy returns \"" + replyStr + "\"");
        }
    }
    
    /**
     * Copies src to dst and returns true on success. Without a progress controller, or for files
     * under 50000 bytes, it uses copyFileSimple. Otherwise it copies in 100 slices so progress can
     * be shown and cancel honored.
     */
    private static boolean copyFile(File src, File dst, ProgressControllerInterface pci)
    {
        if(pci == null || src.length() < 50000)
        {
            String s = copyFileSimple(src, dst);
            if(null != s)
            {
                return false;
            }
            return true;
        }
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try
        {
            pci.update(0, "Copying file");
            if(dst.isFile() && dst.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                dst.delete();
            }
            if(dst.getParentFile() != null)
            {
                //noinspection ResultOfMethodCallIgnored
                dst.getParentFile().mkdirs();
            }
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            long size = inChannel.size();
            // The file is cut into 100 equal slices with the remainder copied last; for example
            // 123456 bytes gives slices of 1234 bytes, the loop covers 123400, and the final
            // transfer copies the last 56.
            long chunk_size = size / 100;
            int p = 0;
            long total = 0;
            long nextReport = System.currentTimeMillis() + 500;
            while(total < chunk_size*100)
            {
                inChannel.transferTo(total, chunk_size, outChannel);
                total += chunk_size;
                ++p;
                // Cancel is checked after each slice; the partly written destination is left in
                // place and false is returned.
                if(pci.isCanceled())
                {
                    StreamUtil.closeAll(new Closeable[]{inChannel, outChannel});
                    return false;
                }
                long now = System.currentTimeMillis();
                // update every 500msec max
                if(nextReport < now)
                {
                    nextReport =now + 500;
                    pci.update(p, (size-total)/1024 + "KBytes remaining (copying)");
                }
            }
            if(total < size)
            {
                inChannel.transferTo(total, size-total, outChannel);
            }
            StreamUtil.closeAll(new Closeable[]{inChannel, outChannel});
            return true;
        }
        catch(Exception e)
        {
            ClientLog.log("HCC.exception "+e);
            log.error("HCC.CopyFile failed for\n" + src + " to " + dst);
            log.trace(AppLogger.stackTrace(e));
        }
        finally
        {
            // The finally block reports 100 percent on every exit, including cancel and failure.
            StreamUtil.closeAll(new Closeable[]{outStream, inStream});
            pci.update(100, "File copied");
        }
        return false;
    }
    
    /**
     * Copies a file from src to dst.
     * @return null on success, else the error text
     */
    private static String copyFileSimple(File src, File dst)
    {
        // Returns null on success and the exception text on failure; the streams are closed in
        // every case.
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try
        {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // A single transferTo call from offset 0 covers the whole file size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            StreamUtil.closeAll(new Closeable[]{inChannel, outChannel});
            return null;
        }
        catch(Exception e)
        {
            ClientLog.log("HCC.exception "+e);
            log.error("HCC.CopyFile failed for\n" + src + " to " + dst);
            log.trace(AppLogger.stackTrace(e));
            return e.toString();
        }
        finally
        {
            StreamUtil.closeAll(new Closeable[]{inStream, outStream});
        }
    }
}
