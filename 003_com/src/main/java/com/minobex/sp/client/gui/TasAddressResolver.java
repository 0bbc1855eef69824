/*
 * Finds which TAS host and ports this application jar should use, from a properties index in the
 * user's home directory keyed by the jar's absolute path. The constructor loads the index, and
 * when the jar has no entry it runs an interactive setup. Setup checks a typed homepage URL, pings
 * the host, fetches the page to read its version, asks for confirmation and writes the host and
 * ports back to the index. One Properties object passes from the constructor into the prompt, so
 * ports saved during setup are read by the constructor right after. Results are held in three
 * public final fields.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/*
 * Common logic for modules/consoles looking up what TAS to communicate with.
 */
public class TasAddressResolver
{
    /**
     * Directory under the user's home that holds the index file; setup creates it if missing.
     */
    public static final File   tasDir = new File(System.getProperty("user.home"), ".tas");
    /**
     * Properties file mapping each jar path to a host, and each host to its ports under the keys
     * host:apache and host:tas.
     */
    private static File        indexFile = new File(tasDir, "LsClientTasIndex.idx");

    /**
     * Null when the jar had no entry and setup was cancelled or failed; both ports are then null
     * too.
     */
    public final String host;
    /**
     * Taken from the index: 0 when the key is missing or not a number, and -1 when the saved URL
     * named no port.
     */
    public final Long   apachePort;
    /**
     * Setup writes 8181 for https URLs only; after an http setup no tas key is written, so parsing
     * fails and this becomes 0 unless the index already held an entry for that host.
     */
    public final Long   tasPort;

    /**
     * Look up host/port info in .idx index file and return.  Get from index file if possible, else prompt.
     * @throws Exception
     */
    public TasAddressResolver() throws Exception
    {
        // get the full path of our application JAR
        final File jarFile = new File(TasAddressResolver.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
        // The absolute jar path is the index key, so moving or renaming the jar leads to a fresh
        // prompt.
        final String jarPathName = jarFile.getAbsolutePath();
        final Properties props = new Properties();
        if (indexFile.isFile())
        {
            // An existing index that cannot be written stops construction with an exception,
            // before anything is loaded or prompted.
            if (!indexFile.canWrite())
            {
                throw new RuntimeException("Unable to write to TAS index file, permission denied");
            }
            try (FileInputStream file = new FileInputStream(indexFile))
            {
                props.load(file);
            }
            catch (Exception ex)
            {
                // A load failure is only logged; construction goes on, and a missing jar key falls
                // through to the prompt.
                log("Unable to load TAS index file: " + ex);
            }
        }
        String host = null;
        String jar = jarPathName;
        Long tasPort = null;
        Long apachePort = null;
        // A missing or empty entry both start setup; the prompt returns null on cancel or on any
        // error.
        if ((host = props.getProperty(jar)) == null || host.length() == 0)
        {
            host = promptForTasUrl(jarPathName, props);
        }
        if (host != null)
        {
            try {
                // Reads from props, which setup has just updated, so a fresh setup's port is seen
                // here. A missing key passes null to parseLong, which throws NumberFormatException
                // and gives 0.
                apachePort = Long.parseLong(props.getProperty(host + ":apache"));
            }
            catch (NumberFormatException ex) { apachePort = 0L; }
        }
        if (host != null)
        {
            try {
                tasPort = Long.parseLong(props.getProperty(host + ":tas"));
            }
            catch (NumberFormatException ex) { tasPort = 0L; }
        }
        this.host = host;
        this.apachePort = apachePort;
        this.tasPort = tasPort;
    }

    /**
     * Prompt the user to enter the URL of the TAS and save it in the index file.
     * @param jarPathName path of this application's jar, used as the index key
     * @param props index file contents
     * @return the TAS host, or null if not set
     */
    private String promptForTasUrl(String jarPathName, Properties props)
    {
        final JPanel dialogPanel = new JPanel(new BorderLayout());

        final JTextPane tpText = new JTextPane();
        tpText.setText("Please set the URL of the TAS Homepage to permenantly associate with this application.  Once set, the next time you start the application it will automatically be set to communicate with this TAS.\n"
                    + "\nIf you have not saved this application.jar (see tooltip for current pathname) in its final location or have launched it directly from a temporary location, you should cancel this setup and first save the jar into its final location.  Anytime you move or rename the application.jar you will be prompted to set the TAS URL."
                    + "\n\nIPv6 Addresses should be in [], e.g. https://[fd53:5043:5000::4684]");
        tpText.setEditable(false);
        tpText.setBackground(dialogPanel.getBackground());
        dialogPanel.add(tpText, BorderLayout.CENTER);
        tpText.setToolTipText(Strings.InHtml("Current pathname of application.jar:<br/>" + jarPathName));

        final JButton btnHelp = new JButton(Icons.HELP_ICON_16);
        final RegExTextField tbIp = new RegExTextField("[a-zA-Z0-9.:\\[\\]/\\\\-]")
        {
            @Override
            public final void paint(Graphics g) // draws a hint while empty, help button only enabled once text is entered
            {
                super.paint(g);
                // Runs on every repaint, so the help button is enabled exactly while the field has
                // text.
                if (getText().length() == 0)
                {
                    Color cOrig = g.getColor();
                    g.setColor(Color.LIGHT_GRAY);
                    Graphics gg = g;
                    // The baseline sits near the vertical centre: with height 20 and font height
                    // 15, y = 10 + (15 - 5) / 2 = 15.
                    gg.drawString("<Enter TAS Homepage URL>", 5, getHeight() / 2 + (gg.getFontMetrics().getHeight() - 5) / 2);
                    g.setColor(cOrig);
                    if (btnHelp.isEnabled())
                    {
                        btnHelp.setEnabled(false);
                    }
                }
                else
                {
                    if (!btnHelp.isEnabled())
                    {
                        btnHelp.setEnabled(true);
                    }
                }
            }
        };
        tbIp.setColumns(36);
        tbIp.setToolTipText(Strings.InHtml("Set to the URL of TAS Homepage that you want to access<br/>e.g. http://10.1.1.1, https://[fd53:5043:5000:4684::d4]:32181, https://mytas.company.com"));
        tbIp.setPreferredSize(new Dimension(200, 20));
        tbIp.setMinimumSize(new Dimension(100, 20));
        tbIp.setPreferredSize(new Dimension(300, 20));
        final JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));
        dialogPanel.add(inputPanel, BorderLayout.SOUTH);
        inputPanel.add(Box.createHorizontalStrut(10));
        inputPanel.add(btnHelp);
        btnHelp.setPreferredSize(new Dimension(25, 25));
        inputPanel.add(tbIp);
        inputPanel.add(Box.createHorizontalStrut(10));

        btnHelp.setToolTipText("View documentation for Standalone Application Setup, requires a valid TAS address entered first");
        StyleUtil.ApplyIconBtn(new JButton[]{btnHelp});
        btnHelp.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String url;
                // Help opens only for non-empty text made of printable ASCII (0x20 to 0x7E); the
                // help page path is appended to the typed base URL as it stands.
                if ((url = tbIp.getText()).length() > 0 && url.matches("[\\x20-\\x7E]*"))
                {
                    url += "/help/start/client/standalone_client_and_standalone_tas_manager_console.htm";
                    try
                    {
                        Dialogs.ShowWebPage(dialogPanel, new URL(url));
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        AppLogger.getInstance().error("Unexpected: " + AppLogger.formatThrowable(t));
                        Dialogs.ShowErrorDialog(dialogPanel, "Unexpected exception " + t);
                    }
                }
                else
                {
                    Dialogs.ShowErrorDialog(dialogPanel, "Help button requires valid URL to the TAS Homepage\nBad URL: \n" + url);
                }
            }
        });
        dialogPanel.setPreferredSize(new Dimension(450, 205));
        // Queued for the event thread because the field is not yet in a shown window when this
        // line runs.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public final void run()
            {
                tbIp.requestFocusInWindow();
            }
        });

        Boolean ret;
        // The validator returns an error text to show, or null to accept. A null or false dialog
        // result counts as cancel, and setup returns null.
        if ((ret = Dialogs.ShowOkCancelInput(null, dialogPanel, "Initial Setup", new Dialogs.Validator()
        {
            @Override
            public String validateInputs()
            {
                String errorMsg = null;
                URL url = null;
                try
                {
                    url = new URL(tbIp.getText());
                    if (!url.getProtocol().startsWith("http"))
                    {
                        errorMsg = "Protocol must be http or https";
                    }
                    else if (!tbIp.getText().contains("://"))
                    {
                        // Catches text such as http:host, which parses with protocol http but
                        // lacks the :// separator.
                        errorMsg = "URL must start with https:// or http://";
                    }
                    else if (url.getHost() == null || url.getHost().length() < 5)
                    {
                        errorMsg = "Invalid Host";
                    }
                    else if (url.getPath() == null || url.getPath().length() > 0)
                    {
                        errorMsg = "Do not include the resource path, should be the base URL with optional port only, http://host:<port>";
                    }
                    if (errorMsg != null)
                    {
                        return errorMsg;
                    }
                    InetAddress addr = null;
                    // An unknown host throws here and is reported by the catch below as an invalid
                    // URL.
                    addr = InetAddress.getByName(url.getHost());
                    String pingInfo = "\nNote: Ping to TAS@" + addr + " was successful";
                    // Waits up to 10 seconds. A failed ping does not reject the input; it only
                    // changes the note, and the note is shown only if the version fetch then
                    // fails.
                    if (!InetAddress.getByName(url.getHost()).isReachable(10000))
                    {
                        pingInfo = "\nNote: Ping to TAS@" + addr + " failed (is Ping blocked?)";
                    }
                    // Fetches the typed base URL itself and scans the page for the version marker.
                    String tasVersion = TasAddressResolver.this.fetchTasVersion(url);
                    // A result starting with TAS Version means the page was read. Any other text
                    // is a fetch error, returned as the validation message with the ping note
                    // appended.
                    if (tasVersion == null || tasVersion.startsWith("TAS Version"))
                    {
                        // proceed
                    }
                    else
                    {
                        if (tasVersion != null)
                        {
                            tasVersion += pingInfo;
                        }
                        return tasVersion;
                    }
                    String confirmMsg = "Confirm that you want to connect this client to\n" + tbIp.getText() + "\nIndicating " + tasVersion;
                    if (Boolean.TRUE == Dialogs.ShowOkCancel(null, confirmMsg, "Confirm"))
                    {
                    }
                    else
                    {
                        // Declining the confirmation is returned as a validation message, so the
                        // input is not accepted.
                        return "Canceled";
                    }
                }
                catch (Exception ex)
                {
                    // Any exception in the checks, including parse errors, unknown hosts and ping
                    // I/O errors, ends up here with one general message and focus back on the
                    // field.
                    System.err.println("Invalid URL: " + ex);
                    errorMsg = "Invalid URL, must be a valid URL of the Landslide Homepage";
                    tbIp.requestFocusInWindow();
                    TasAddressResolver.this.log("ERROR: " + errorMsg);
                    return errorMsg;
                }
                return null;
            }
        })) != null && ret)
        {
        }
        else
        {
            return null;
        }
        URL url = null;
        try
        {
            log("URL: " + tbIp.getText());
            url = new URL(tbIp.getText());
            // The text is parsed again after the dialog closes. This check needs only a non-empty
            // host, since the validator has already applied the length rule.
            if (url.getHost() == null || url.getHost().length() == 0)
            {
                throw new MalformedURLException("Missing host, e.g. https://HOST:PORT");
            }
            else if (url.getPath() != null && url.getPath().length() > 0)
            {
                throw new MalformedURLException("Do not include any path, just the homepage, e.g. just https://HOST:PORT");
            }
        }
        catch (MalformedURLException urle)
        {
            Dialogs.ShowErrorDialog(null, "Bad URL: " + urle);
            return null;
        }
        final boolean useHttps = "https".equals(url.getProtocol());
        final String tasIp = url.getHost();
        // getPort gives -1 when the URL names no port, and -1 is what gets saved and later read
        // back as the apache port.
        final int tasApachePort = url.getPort();
        log("IP: " + tasIp + ", port=" + tasApachePort);
        final String jar = jarPathName;
        // Creates the .tas directory on first setup.
        indexFile.getParentFile().mkdirs();
        // Opening the stream empties the file. Entries loaded earlier for other jars survive
        // because they are still in props and are stored again.
        try (FileOutputStream file = new FileOutputStream(indexFile))
        {
            props.setProperty(tasIp + ":apache", String.valueOf(tasApachePort));
            if (useHttps)
            {
                props.setProperty(tasIp + ":tas", "8181");
            }
            // This jar-to-host entry is what the constructor looks up on the next start.
            props.setProperty(jar, tasIp);
            props.store(file, "");
            final JTextPane tpConfirm = new JTextPane();
            tpConfirm.setText(
                    "The next time you execute this jar file,\n"
                  + jarPathName
                  + "\nit will be associated with the TAS at " + url + ".\n"
                  + "If you ever move or rename this jar you will be\n"
                  + "prompted to set the TAS address again.");
            tpConfirm.setPreferredSize(new Dimension(400, 400));
            Dialogs.ShowInfoDialog(null, tpConfirm, "Confirmation");
            // Only the host is returned; the constructor reads the ports from props, which now
            // holds them.
            return tasIp;
        }
        catch (Exception ex)
        {
            // A write failure returns null, leaving all three fields null, though props may
            // already hold the new entries.
            log("Unable to save TAS index file: " + ex);
            return null;
        }
    }

    /**
     * Writes to standard output with an LCL: prefix; it is static so the constructor and the inner
     * classes can all use it.
     */
    static void log(String msg)
    {
        System.out.print("LCL: ");
        System.out.println(msg);
    }


    // * * * * * * * * * * * * * * * * * * * * *
    //
    //    Connectivity test
    //
    // * * * * * * * * * * * * * * * * * * * * *    
    final String fetchTasVersion(URL urlToFetch)
    {
        // Every return is a non-null string: TAS Version: and the version text, TAS Version:
        // <UNKNOWN> when the page lacks the marker, or a message starting with Bad URL on a caught
        // failure.
        HttpURLConnection urlConnection = null;
        try
        {
            // The validator has already required a protocol starting with http, so the cast holds
            // on that path.
            urlConnection = (HttpURLConnection) urlToFetch.openConnection();
            if (urlConnection instanceof HttpsURLConnection)
            {
                // Trust the hosts
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier()
                {
                    @Override
                    public boolean verify(String arg0, SSLSession arg1)
                    {
                        return true;
                    }
                });

                SSLContext ctx = SSLContext.getInstance("TLS");
                try
                {
                    ctx.init(null, new X509TrustManager[]
                        {
                            new X509TrustManager()
                            {
                                @Override
                                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
                                {
                                    // accept any client certificate
                                }

                                @Override
                                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
                                {
                                    // accept any server certificate
                                }

                                @Override
                                public X509Certificate[] getAcceptedIssuers()
                                {
                                    return new X509Certificate[0];
                                }
                            }
                        }, new SecureRandom());
                }
                catch (KeyManagementException e)
                {
                    // ignored, the context is used as is
                }
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(ctx.getSocketFactory());
            }

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            // A read that stalls for more than 10 seconds throws SocketTimeoutException, an
            // IOException, and is reported by the IO branch.
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.connect();
            final BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Lines are read until the first one that contains the marker; the rest of the page is
            // left unread.
            for (String line; (line = in.readLine()) != null;)
            {
                if (line.contains("var tasversion="))
                {
                    // substring(15) drops the 15 characters of var tasversion= from the start of
                    // the line, so the result is everything after the = when the line begins with
                    // the marker.
                    return "TAS Version: " + line.substring(15);
                }
            }
            return "TAS Version: <UNKNOWN>";
        }
        catch (NoSuchAlgorithmException e)
        {
            // Thrown by SSLContext.getInstance for https URLs.
            return "Bad URL: " + e;
        }
        catch (MalformedURLException e)
        {
            return "Bad URL: " + e;
        }
        catch (ProtocolException e)
        {
            return "Bad URL, Protocol issue: " + e;
        }
        catch (IOException e)
        {
            // Covers connect failures, HTTP error responses raised by getInputStream, and read
            // timeouts.
            return "Bad URL, IO issue: " + e;
        }
        finally
        {
            // Runs on every path, including the early return from the loop, and releases the
            // connection.
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }
}
