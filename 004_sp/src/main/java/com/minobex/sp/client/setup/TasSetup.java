/*
 * Associates the running jar with a TAS host by keeping a properties index in a ".tas" folder
 * under the user's home directory, keyed by the jar's absolute path. The constructor loads that
 * index and looks up the jar's entry; when there is none it calls promptForTasUrl, which shows a
 * Swing dialog that checks the typed URL, pings the host, reads its homepage through
 * fetchTasVersion and asks for confirmation. Once the user accepts, the same Properties object
 * that the constructor loaded gets the host, port entries and jar mapping, and is written back
 * whole. The host that was found or entered ends up in tasAddress.
 */
package com.minobex.sp.client.setup;

import com.minobex.sp.ssh.ComponentStyler;
import com.minobex.sp.ssh.DebugLogger;
import com.minobex.sp.ssh.Icons;
import com.minobex.sp.ssh.MaskedTextField;
import com.minobex.sp.ssh.MessageUtils;
import com.minobex.sp.client.widgets.Dialogs;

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

/**
 * Determines the TAS associated with this application jar.
 * If none is known the user is prompted to enter the TAS URL.  It is then stored in a properties file and on subsequent runs it is read automatically.
 */
@SuppressWarnings("unused")
public class TasSetup
{
    final public String tasAddress;

    /**
     * One index file is shared by every jar the user runs, so each entry is told apart by the
     * jar's pathname.
     */
    private static File tasDir = new File(System.getProperty("user.home"), ".tas");
    private static File indexFile = new File(tasDir, "LsClientTasIndex.idx");

    public TasSetup() throws Exception
    {
        // URI.getPath decodes escapes such as %20, so the key matches the real file path even when
        // it contains spaces.
        File jarFile = new File(TasSetup.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
        String jarPathname = jarFile.getAbsolutePath();

        Properties p = new Properties();
        // When the index does not exist yet, the Properties stay empty, the lookup below finds
        // nothing and the user is prompted.
        if (indexFile.isFile())
        {
            // Writability is checked up front because a new association has to be written back to
            // this same file later.
            if (indexFile.canWrite())
            {
                try (FileInputStream fis = new FileInputStream(indexFile))
                {
                    p.load(fis);
                }
                catch (Exception ex)
                {
                    log("Unable to load TAS index file: " + ex);
                }
            }
            else
            {
                throw new RuntimeException("Unable to write to TAS index file, permission denied");
            }

        }
        // Moving or renaming the jar changes this key, so no entry is found and the prompt appears
        // again.
        String tasIp = p.getProperty(jarPathname);
        if (tasIp == null || tasIp.length() == 0)
        {
            // Returns null if the user cancels, the URL is rejected or saving fails.
            tasIp = promptForTasUrl(jarPathname, p);
        }
        Long tasPort = 0L;
        if (tasIp != null)
        {
            // Long.valueOf throws NumberFormatException for a missing key (null) as well as for
            // bad text, so either case leaves the value at 0.
            try { tasPort = Long.valueOf(p.getProperty(tasIp + ":tas"));} catch (NumberFormatException ignore) {}
        }
        Long apachePort = 0L;
        if (tasIp != null)
        {
            try { apachePort = Long.valueOf(p.getProperty(tasIp + ":apache"));} catch (NumberFormatException ignore) {}
        }

        tasAddress = tasIp;
    }

    /**
     * Allow first time association between this jar file and a TAS, and stores the TAS ip in the properties and shows a dialog indicating the setting
     * @param jarPathname The jar pathname so we can put into dialog
     * @param props The properties to which the entry is added and saved in the LsClientTasIndex.idx properties file
     * @return The TAS host, or null if none was set
     */
    private String promptForTasUrl(String jarPathname, Properties props)
    {
        final JPanel mainPanel = new JPanel(new BorderLayout());

        JTextPane comment = new JTextPane();
        comment.setText("Please set the URL of the TAS Homepage to permenantly associate with this application.  Once set,"
                + " the next time you start the application it will automatically be set to communicate with this TAS.\n\n"
                + "If you have not saved this application.jar (see tooltip for current pathname) in its final location or"
                + " have launched it directly from a temporary location, you should cancel this setup and first save the"
                + " jar into its final location.  Anytime you move or rename the application.jar you will be prompted"
                + " to set the TAS URL.\n\n"
                + "IPv6 Addresses should be in [], e.g. https://[fd53:5043:5000::4684]");
        comment.setEditable(false);
        comment.setBackground(mainPanel.getBackground());
        mainPanel.add(comment, BorderLayout.CENTER);
        comment.setToolTipText(MessageUtils.toHtml("Current pathname of application.jar:<br/>" + jarPathname));

        final JButton helpButton = new JButton(Icons.helpIcon);
        // The pattern given covers letters, digits, '.', ':', square brackets, '/', backslash and
        // '-'.
        final MaskedTextField urlField = new MaskedTextField("[a-zA-Z0-9.:\\[\\]/\\\\-]")
        {
            // Runs on every repaint, so it draws the grey placeholder while the field is empty and
            // switches the help button off, then switches it back on once text is present.
            public final void paint(Graphics g)
            {
                super.paint(g);
                if (getText().length() == 0)
                {
                    Color saved = g.getColor();
                    g.setColor(Color.LIGHT_GRAY);

                    String defaultText = "<Enter TAS Homepage URL>";
                    // With a field height of 20 and a font height of 15 the baseline is 10 + (10 /
                    // 2) = 15.
                    final int baseline = (getHeight() / 2) + ((g.getFontMetrics().getHeight() - 5) / 2); // Adjust 5 as needed to nudge up or down

                    g.drawString(defaultText, 5, baseline);
                    g.setColor(saved);

                    if (helpButton.isEnabled())
                    {
                        helpButton.setEnabled(false);
                    }
                }
                else if (!helpButton.isEnabled())
                {
                    helpButton.setEnabled(true);
                }
            }

        };
        urlField.setColumns(36);
        String tip = "Set to the URL of TAS Homepage that you want to access<br/>"
                   + "e.g. http://10.1.1.1, https://[fd53:5043:5000:4684::d4]:32181, https://mytas.company.com";
        urlField.setToolTipText(MessageUtils.toHtml(tip));
        urlField.setPreferredSize(new Dimension(200, 20));
        urlField.setMinimumSize(new Dimension(100, 20));
        // This later call replaces the 200x20 preferred size set just above, leaving 300x20.
        urlField.setPreferredSize(new Dimension(300, 20));
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(Box.createHorizontalStrut(10));
        bottomPanel.add(helpButton);
        helpButton.setPreferredSize(new Dimension(25, 25));
        bottomPanel.add(urlField);
        bottomPanel.add(Box.createHorizontalStrut(10));
        helpButton.setToolTipText("View documentation for Standalone Application Setup, requires a valid TAS address entered first");
        ComponentStyler.compactButtons(helpButton);
        helpButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                String baseUrl = urlField.getText();
                // Rejects empty text and any character outside printable ASCII before the help
                // page path is appended.
                if (baseUrl.length() > 0 && baseUrl.matches("[\\x20-\\x7E]*"))     //printable ascii range: hex 20 to 7E
                {
                    String completeUrl = baseUrl + "/help/start/client/standalone_client_and_standalone_tas_manager_console.htm";
                    try
                    {
                        Dialogs.openUrl(mainPanel, new URL(completeUrl));
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                        DebugLogger.getInstance().severeProd("Unexpected: " + DebugLogger.stackTraceToString(t));
                        Dialogs.showError(mainPanel, "Unexpected exception " + t);
                    }
                }
                else
                {
                    Dialogs.showError(mainPanel, "Help button requires valid URL to the TAS Homepage\n"
                                                  + "Bad URL: \n" + baseUrl);
                }
            }
        });
        mainPanel.setPreferredSize(new Dimension(450, 205));

        // Deferred so the focus request happens after the current event has been processed, by
        // which time the dialog holding the field can accept focus.
        SwingUtilities.invokeLater(new Runnable()
        {
            public final void run()
            {
                urlField.requestFocusInWindow();
            }
        });

        Boolean yes = Dialogs.showDialogWithFollowUp(null, mainPanel, "Initial Setup", new Dialogs.TextSupplier()
        {
            @Override
            public final String getMessage() {
                try
                {
                    String errormsg = null;
                    // A protocol the URL class does not recognise throws MalformedURLException
                    // here, which the catch below turns into the generic message.
                    URL url = new URL(urlField.getText());
                    if (!url.getProtocol().startsWith("http"))
                    {
                        errormsg = "Protocol must be http or https";
                    }
                    else if (!urlField.getText().contains("://"))
                    {
                        errormsg = "URL must start with https:// or http://";
                    }
                    else if (url.getHost() == null || url.getHost().length() < 5)
                    {
                        errormsg = "Invalid Host";
                    }
                    else if (url.getPath() == null || url.getPath().length() > 0)
                    {
                        errormsg = "Do not include the resource path, should be the base URL with optional port only, http://host:<port>";
                    }
                    if (errormsg == null)
                    {
                        InetAddress ip = InetAddress.getByName(url.getHost());
                        String pingStatus = "\nNote: Ping to TAS@" + ip + " was successful";
                        // The ping waits up to 10000 ms, and its result only changes the note
                        // appended to a failure message; it does not block acceptance.
                        if (!InetAddress.getByName(url.getHost()).isReachable(10000))
                        {
                            pingStatus = "\nNote: Ping to TAS@" + ip + " failed (is Ping blocked?)";
                        }
                        // Success is recognised by the "TAS Version" prefix that fetchTasVersion
                        // puts on a page it has read; any other text is an error and is reused as
                        // the message.
                        errormsg = fetchTasVersion(url);
                        if (errormsg != null && errormsg.startsWith("TAS Version"))
                        {
                            String message = "Confirm that you want to connect this client to\n" + urlField.getText() + "\nIndicating " + errormsg;
                            Boolean confirmed = Dialogs.askOkCancel(null, message, "Confirm");
                            // askOkCancel may return null, so anything other than Boolean.TRUE
                            // counts as a refusal.
                            if (confirmed != Boolean.TRUE)
                            {
                                errormsg = "Canceled";
                            }
                            else
                            {
                                errormsg = null;
                            }
                        }
                        else if (errormsg != null)
                        {
                            errormsg += pingStatus;
                        }
                    }
                    return errormsg;
                }
                catch (Exception ex)
                {
                    System.err.println("Invalid URL: " + ex);
                    String errormsg = "Invalid URL, must be a valid URL of the Landslide Homepage";
                    urlField.requestFocusInWindow();
                    log("ERROR: " + errormsg);
                    return errormsg;
                }
            }
        });

        String tasUrl = null;
        if (yes != null && yes)     // yes may be null
        {
            // The URL is parsed again here because the values checked inside getMessage are not
            // kept after the dialog closes.
            String baseUrl = urlField.getText();
            log("URL: " + baseUrl);
            URL url;
            try
            {
                url = new URL(baseUrl);
                if (url.getHost() == null || url.getHost().length() == 0)
                {
                    throw new MalformedURLException("Missing host, e.g. https://HOST:PORT");
                }
                else if (url.getPath() != null && url.getPath().length() > 0)
                {
                    throw new MalformedURLException("Do not include any path, just the homepage, e.g. just https://HOST:PORT");
                }
            }
            catch (MalformedURLException ex)
            {
                Dialogs.showError(null, "Bad URL: " + ex);
                return null;
            }
            boolean isSecure = "https".equals(url.getProtocol());
            String tasIp = url.getHost();
            int port = url.getPort();
            log("IP: " + tasIp + ", port=" + port);
            // Only https gets a ":tas" entry, fixed at 8181; for http no such key is written, so
            // the constructor later leaves its TAS port at 0.
            String tasPort = isSecure ? "8181" : null;

            // Creates the ".tas" folder on first use; the output stream below would fail without
            // it.
            indexFile.getParentFile().mkdirs();
            // The file is rewritten in full from props, which still holds the entries loaded by
            // the constructor, so associations for other jars are kept.
            try (FileOutputStream fos = new FileOutputStream(indexFile))
            {
                props.setProperty(tasIp + ":apache", String.valueOf(port));
                if (tasPort != null)
                {
                    props.setProperty(tasIp + ":tas", tasPort);
                }
                // The jar's key maps to the host alone; scheme and port can only be recovered
                // through the host-prefixed keys above.
                props.setProperty(jarPathname, tasIp);
                props.store(fos, "");

                JTextPane p = new JTextPane();
                p.setText("The next time you execute this jar file,\n" + jarPathname + "\nit will be associated with the TAS at " + url
                         + ".\nIf you ever move or rename this jar you will be\nprompted to set the TAS address again.");

                p.setPreferredSize(new Dimension(400, 400));
                Dialogs.showMessage(null, p, "Confirmation");
                // Set only after the store and the confirmation dialog succeed; a failure in this
                // block returns null instead.
                tasUrl = tasIp;
            }
            catch (Exception ex)
            {
                log("Unable to save TAS index file: " + ex);
                return null;
            }
        }

        return tasUrl;
    }

    /**
     * Writes to standard output with an "LCL: " prefix on each line.
     */
    static void log(String text)
    {
        System.out.print("LCL: ");
        System.out.println(text);
    }

    /**
     * Quick connection to the homepage, looking in particular for the TAS version number.
     * @param url the top level url
     * @return "TAS Version: ..." if reachable, otherwise the error message.
     */
    final String fetchTasVersion(URL url)
    {
        HttpURLConnection connection = null;
        try
        {
            // The cast holds for the http and https URLs the dialog lets through; the https
            // subtype gets the extra setup below.
            connection = (HttpURLConnection) url.openConnection();

            // for HTTPS, accept any hostname and any certificate
            if(connection instanceof HttpsURLConnection)
            {
                final HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
                // Accept host no matter what the cname is (hostname must still be resolvable)
                httpsConnection.setHostnameVerifier(new HostnameVerifier() { @Override public final boolean verify(String __, SSLSession s) { return true; }});
                // getInstance can throw NoSuchAlgorithmException, which is handled by the first
                // catch below.
                SSLContext sc = SSLContext.getInstance("TLS");
                // Accept any client/server cert that is provided (even if self signed)
                try { sc.init(null, new X509TrustManager[]{new X509TrustManager()
                        {
                            @Override public final void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException { }
                            @Override public final void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException { }
                            @Override public final X509Certificate[] getAcceptedIssuers() { return new X509Certificate[] {}; }
                        }}, new SecureRandom()); } catch (KeyManagementException ignore) { }
                httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
            }

            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            // Reads give up after 10 seconds of silence from the server, and the resulting
            // IOException is reported as an IO issue.
            connection.setReadTimeout(10000);
            connection.connect();

            // read the output from the server
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                int index;
                // 15 is the length of "var tasversion=", so everything after the marker to the end
                // of the line is returned; for the line var tasversion="7"; the result is TAS
                // Version: "7";.
                if ((index = line.indexOf("var tasversion=")) >= 0)
                {
                    return "TAS Version: " + line.substring(index + 15);
                }
            }
            // The page was read but had no marker; the "TAS Version" prefix is kept, so the caller
            // still counts this as a reachable TAS.
            return "TAS Version: <UNKNOWN>";
        }
        catch (NoSuchAlgorithmException ex)
        {
            return "Bad URL: " + ex;
        }
        catch (MalformedURLException ex)
        {
            return "Bad URL: " + ex;
        }
        catch (ProtocolException ex)
        {
            return "Bad URL, Protocol issue: " + ex;
        }
        catch (IOException ex)
        {
            // Also covers connection refusals, unknown hosts and timeouts, since these are
            // IOException subclasses.
            return "Bad URL, IO issue: " + ex;
        }
        finally
        {
            // connection stays null only when openConnection itself threw, so this guard covers
            // that case.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

}
