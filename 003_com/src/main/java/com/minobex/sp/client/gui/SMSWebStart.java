/*
 * Builds and runs the login window of a Java Web Start desktop client that connects to the server
 * named by tasHost. main takes the host, port and TLS flag from its arguments, from JNLP system
 * properties or from the JNLP codebase, and passes them to the constructor. The constructor sets
 * up the client session and the logger, restores a saved secure port, calls init to lay out the
 * form and create the main menu, and then asks the server whether single sign-on is available.
 * login and sso pass the form values to a LoginActions instance. On success the main menu is
 * shown, this frame is hidden, and the chosen port is saved or cleared in client preferences under
 * a key built from tasHost. logout restores the form, and relaunch starts a new Web Start process
 * pointed at the server's tasclient.cgi and then exits.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.AppletLogoutInterface;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public final class SMSWebStart extends SSEJFrame implements AppletLogoutInterface
{
	/**
	 * Returns the form to its editable state and shows the frame again. The TLS check box is
	 * re-enabled first, so the port label and field end up enabled exactly when TLS is selected.
	 * Unlike the login failure path, the user name text is left in place.
	 */
	@Override
	public void logout()
	{
		loginButton.setEnabled(true);
		ssoButton.setEnabled(true);
		exitButton.setEnabled(true);
		passwordField.setEnabled(true);
		userNameField.setEnabled(true);
		tlsCheckBox.setEnabled(true);
		portLabel.setEnabled(tlsCheckBox.isEnabled() && tlsCheckBox.isSelected());
		portField.setEnabled(portLabel.isEnabled());
		setVisible(true);
		ClientLog.log("Logged out");
	}

	/**
	 * Ends the JVM with status 0, unlike relaunch, which exits with status 3.
	 */
	static void exitApp()
	{
		System.exit(0);
	}

	private final BorderLayout contentLayout = new BorderLayout();
	private final JButton loginButton = new JButton();
	/**
	 * Static HTML tooltip for the SSO button, wrapped in bold HTML by Strings.InBoldHtml and
	 * applied in init.
	 */
	private static final String ssoTooltip = Strings.InBoldHtml("(SSO) Single sign-on login.<br>Requires the OIDC authentication method to be enabled in the server setting. <br>When logging in via SSO, users do not need to enter their username and password in the Landslide Login modal");
	private final JButton exitButton = new JButton();
	private final JButton helpButton = new JButton();
	private final JPanel userPanel = new JPanel();
	private final JPanel passwordPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final JPanel formPanel = new JPanel();
	private final JLabel passwordLabel = new JLabel();
	private final JPasswordField passwordField = new JPasswordField();

	private final BoxLayout formLayout = new BoxLayout(formPanel, BoxLayout.Y_AXIS);

	private final JLabel userNameLabel = new JLabel();
	private final BoxLayout userLayout = new BoxLayout(userPanel, BoxLayout.Y_AXIS);
	private final BoxLayout passwordLayout = new BoxLayout(passwordPanel, BoxLayout.Y_AXIS);
	private final JTextField userNameField = new JTextField();

	private JPanel tlsPanel = new JPanel();
	protected final JCheckBox tlsCheckBox = new JCheckBox("Secure Connection (TLS) ");
	protected final JLabel portLabel = new JLabel("  Port ");
	/**
	 * Holds the secure port; login and sso copy its getLong value into tasPort before each
	 * attempt.
	 */
	protected final LongTextField portField = new LongTextField(5,false);
	private JPanel statusPanel = new JPanel();
	private JLabel versionLabel = new JLabel();
	private final JButton ssoButton = new JButton("SSO");

	/**
	 * Used for the session, the window title, the log file prefix and the preference key. The
	 * constructor falls back to "localhost" when the given host is null or shorter than two
	 * characters.
	 */
	private final String tasHost;
	/**
	 * Starts as the constructor argument and is replaced by a valid saved port. It is overwritten
	 * from portField on every login or SSO attempt before being passed to LoginActions.
	 */
	private Long tasPort;
	/**
	 * Performs the actual logins; it is given a callback to relaunch so it can restart the client.
	 */
	private final LoginActions loginManager;
	/**
	 * Heap size sent as the max parameter when relaunching; the constructor may replace this
	 * default with a value derived from the running JVM.
	 */
	private String maxMemory = "512m";

	private SMSWebStart(String tasHostIn, Long port, boolean hasTls)
	{
		long tasMaxM = 0;
		// Runtime.maxMemory is converted to decimal megabytes, plus one, then padded by 6%. For
		// 536870912 bytes: 536 + 1 = 537, times 1.06 is 569.22, truncated to 569, giving "569m". A
		// result of 65 or less keeps the "512m" default.
		if ((tasMaxM = (long) ((Runtime.getRuntime().maxMemory()/1000000+1)*1.06)) > 65)
		{
			maxMemory = String.valueOf(tasMaxM) + "m";
		}
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		List<String> arguments = runtimeMxBean.getInputArguments();
		// An explicit -Xmx argument overrides the derived value; if there are several, the last
		// wins, so "-Xmx2g" yields "2g".
		for (String arg : arguments)
		{
			if (arg.startsWith("-Xmx"))
			{
				maxMemory = arg.substring("-Xmx".length());
			}
		}

		if (tasHostIn != null && 2 <= tasHostIn.length())
		{
			tasHost = tasHostIn;
		}
		else
		{
			tasHost = "localhost";
		}
		tasPort = port;
		loginManager = new LoginActions(this, new Runnable()
		{

			@Override
            public void run()
			{
				relaunch();
			}
		});
		// Client logging is set up with no arguments before anything below writes to it.
		ClientLog.init();
		ClientLog.applyArgs(new String[0]);
		System.out.println("TAS IP: " + tasHost);
		if (port != null && port > 0)
		{
			System.out.println("TAS PORT: " + port);
		}
		System.out.println("Maximum memory: " + tasMaxM + "m/" + maxMemory);
		Long jnlpCodeSecurePort = null;
		boolean jnlpCodeHasSecurity = false;
		URL jnlpCodeBase;
		// An https codebase marks the session secure. An explicit port other than 443 becomes the
		// secure port; URL.getPort gives -1 when no port is written, so that case stays null.
		// Outside Web Start the lookup throws, and both values keep their defaults of false and
		// null.
		try
		{
			final BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			jnlpCodeBase = basicService.getCodeBase();
			final String jnlpCodeProtocol = jnlpCodeBase.getProtocol();

			if ("https".equals(jnlpCodeProtocol))
			{
				jnlpCodeHasSecurity = true;
				final int jnlpCodePort = jnlpCodeBase.getPort();
				if (jnlpCodePort > 0 && jnlpCodePort != 443)
				{
					System.out.println("Custom Apache Port Found: " + jnlpCodePort);
					jnlpCodeSecurePort = (long) jnlpCodePort;
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.out.println("Unable to determine Apache Port: " + e);
		}

		// The session is created before the logger and init, both of which read the client
		// directory through ClientSession.getInstance.
		try
		{
			new ClientSession(true, jnlpCodeHasSecurity, tasHost, tasPort, jnlpCodeSecurePort);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.out.println("Failed to setup Site Options: " + e);
		}

		// Try to load client logging
		try
		{
			AppLogger.create(ClientSession.getInstance().getClientDir().getAbsolutePath(), "client", false);
		}
		catch (RuntimeException e)
		{
			// The logger may already be defined
			if (!e.getMessage().endsWith("instance already defined"))
			{
				System.out.println("Error initializing Logger: " + e);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.out.println("Failed to initialize logger: " + e);
		}

		setTitle("Landslide Client - " + tasHost);
		System.out.println("Landslide Client for " + tasHost);
		// When LoginActions can load the product interface, its versions label the status bar;
		// otherwise the label shows an unknown version.
		var pci = loginManager.loadProductInterface();
		if (pci != null)
		{
			System.out.println("Landslide Version: " + pci.getProductVersion());
			System.out.println("TAS Version: " + pci.getServerVersion());
			versionLabel.setText("Landslide v" + pci.getProductVersion());
		}
		else
		{
			System.out.println("Version: Unknown");
			versionLabel.setText("Landslide v<Unknown>");
		}

		final AbstractAction helpAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				SMSWebStart.showLoginHelp();
			}
		};
		// F1 anywhere in the window opens the login help page.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
		getRootPane().getActionMap().put("openHelp",helpAction);
		ClientLog.installShortcut(getRootPane(), "alt shift L");

		//
		// Hidden hotkey toggling the SSO button
		//
		final AbstractAction ssoAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Each press flips the button's visibility. Showing it forces TLS on and locks the
				// check box, because SSO needs TLS. Hiding it unlocks the check box but leaves its
				// selection as it was.
				ssoButton.setVisible(!ssoButton.isVisible());
				// Re-lays out the frame so the shown or hidden button takes effect at once.
				validate();
				ClientLog.log("SWS.toggle SSO " + (ssoButton.isVisible() ? "ON" : "OFF"));
				if (ssoButton.isVisible())
				{
					// SSO enabled
					tlsCheckBox.setSelected(true);
					tlsCheckBox.setEnabled(false);
					tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications.  Must be used for SSO to work.");
					loginButton.setToolTipText("Login to Landslide with Local Auth (sms or local auth users only)");
				}
				else
				{
					// SSO disabled
					tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications");
					tlsCheckBox.setEnabled(true);
					loginButton.setToolTipText(Strings.InHtml("Login to Landslide. If you are looking for SSO, hotkey Shift-Alt-S<br/>or try restarting your Client to reload the indicator from the TAS"));
				}
			}
		};
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt shift S"), "showSso");
		getRootPane().getActionMap().put("showSso", ssoAction);
		
		// The caller's TLS flag is only a starting value; the saved port below or the SSO probe
		// after init may select or lock the check box.
		tlsCheckBox.setSelected(hasTls);

		ClientLog.log("SWS.checking for custom secure port: " + "_P4:" + tasHost);
		// A port saved for this host wins if it is in 0..65535, and any saved value other than 80
		// or 8080 also turns TLS on. Without a usable saved value, the field shows the session's
		// default secure port, or 8181 when that is 0. The fallback does not change tasPort.
		Long savedPort = DataUtil.GetLong(ClientPreferences.getInstance().get("_P4:" + tasHost));
		if (savedPort != null && savedPort >= 0 && savedPort <= 0xFFFF)
		{
			ClientLog.log("SWS.got it: " + savedPort);
			portField.setValue(savedPort);
			tasPort = savedPort;
			if (tasPort != 80 && tasPort != 8080)
			{
				tlsCheckBox.setSelected(true);
			}
		}
		else
		{
			var defaultPort = ClientSession.getInstance().getDefaultPort(true);
			if (defaultPort != 0)
			{
				portField.setValue(defaultPort);
			}
			else
			{
				portField.setValue(8181L);
			}
		}
		// Port controls are editable only while TLS is both enabled and selected.
		portLabel.setEnabled(tlsCheckBox.isEnabled() && tlsCheckBox.isSelected());
		portField.setEnabled(portLabel.isEnabled());
		
		// init runs before the SSO probe, so the probe's tooltips and TLS state replace the
		// defaults init sets. An init failure is logged and construction carries on.
		try
		{
			init();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.out.println("Issue on init: " + e);
			ClientLog.log("SWS.Issue on init: " + e);
		}
		try
		{
			ClientLog.log("SWS.checking for SSO mode");
			// A 200 status for "_cf_ssoenabled" means SSO is on: the button shows, and TLS is
			// forced on and locked. Any other status hides the button and adds a hotkey hint to
			// the login tooltip. A null result or an exception leaves the button visible and the
			// check box unlocked.
			final HttpResult sso = LoginActions.fetchFile("_cf_ssoenabled");
			if (sso == null)
			{
				System.out.println("Unable to determine if SSO is enabled");
				ClientLog.log("SWS.SSO mode not determined");
				ssoButton.setVisible(true);
				tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications.  Must be used for SSO to work.");
				tlsCheckBox.setEnabled(true);
			}
			else
			{
				System.out.println("Determined if SSO is enabled: " + (((Integer) sso.getFirst()).intValue() == 200));
				ssoButton.setVisible(sso != null && ((Integer) sso.getFirst()).intValue() == 200);
				if (ssoButton.isVisible())
				{
					ClientLog.log("SWS.SSO determined enabled " + sso.getFirst() + ":" + sso.getSecond());
					tlsCheckBox.setSelected(true);
					tlsCheckBox.setEnabled(false);
					tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications.  Must be used for SSO to work.");
				}
				else
				{
					ClientLog.log("SWS.SSO determined disabled " + (sso == null ? "N/A" : sso.getFirst()));
					loginButton.setToolTipText(Strings.InHtml("Login to Landslide. If you are looking for SSO, hotkey Shift-Alt-S<br/>or try restarting your Client to reload the indicator from the TAS"));
					tlsCheckBox.setEnabled(true);
				}
			}
		}
		catch (Throwable e)
		{
			AppLogger.getInstance().warn("Unable to determine SSO: " + e);
			System.out.println("Unable to determine SSO");
			ClientLog.log("SWS.SSO not determined: " + e);
			ssoButton.setVisible(true);
			tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications.  Must be used for SSO to work.");
			tlsCheckBox.setEnabled(true);
		}

		// The frame becomes visible only after layout and the SSO decision, so it first appears in
		// its final state.
		setResizable(true);
		setVisible(true);

		String jRev;
		Long jRevMaj = 11L;
		// The major version is the text before the first dot: "17.0.2" gives 17 and "1.8.0_292"
		// gives 1. A version string with no dot keeps the default 11, and a null parse counts as
		// earlier than 17.
		if ((jRev = DataUtil.GetString(System.getProperties().get("java.version"))) != null && jRev.contains("."))
		{
			var jRevMaj1 = jRev.substring(0, jRev.indexOf("."));
			jRevMaj = DataUtil.GetLong(jRevMaj1);
		}
		final boolean java17OrLater = (jRevMaj != null && jRevMaj > 16L);
		// Queued on the event thread so focus reaches the user name field after the frame is
		// shown. On Java 17 or later, the Login button stays hidden until the user accepts the
		// warning; declining exits with status 0.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				toFront();
				requestFocus();
				userNameField.requestFocus();

				if (java17OrLater) {
					loginButton.setVisible(false);

					if (!HelpConfirmDialog.confirm(SMSWebStart.this,
							"<html>Running the Landslide Client with Java 17+ requires updating the java.policy or disabling security in OpenWebStart."
									+ "<br>If not, some of the limitations will include:"
									+ "<br><ul><li>System Clipboard will not transfer with Java Clipboard"
									+ "</li><li>SIP Flow/Script Editor will not work at all"
									+ "</li><li>QuickLists will not work</li></ul>"
									+ "Click the help button to learn how to update your java.policy<br>"
									+ "Alternatively, choose No and switch to Java 11 through 16 or the Standalone Client.<br><br>"
									+ "Do you want to continue with login?</html>",
							"OpenWebStart",
							"/help/start/client/java_client_specific_information.htm#Using_Java_17",
							tasHost))
					{
						System.exit(0);
						return;
					}
					loginButton.setVisible(true);
				}
			}
		});
	}

	/**
	 * The only way to build the frame from outside, since the constructor is private; building it
	 * also shows it.
	 */
	public static SMSWebStart CreateApp(final String tasHost, final Long port, final boolean isSsl)
	{
		return new SMSWebStart(tasHost, port, isSsl);
	}

	/**
	 * Opens the login help page through MainMenu; the F1 binding calls it.
	 */
	static void showLoginHelp()
	{
		MainMenu.openWebPage("help/start/client/login.htm");
	}

	/**
	 * Sends the typed credentials, the TLS choice and the port from the field to LoginActions. On
	 * failure, every button and field is re-enabled, both text fields are cleared, and focus is
	 * requested later on the user name field.
	 */
	public void login()
	{
		final String username = userNameField.getText();
		final String password = new String(passwordField.getPassword());
		tasPort = portField.getLong();
		if (loginManager.login(username, password, tasHost, tlsCheckBox.isSelected(), tasPort))
		{
			loginButton.setEnabled(false);
			ssoButton.setEnabled(false);
			exitButton.setEnabled(false);
			passwordField.setText("");
			passwordField.setEnabled(false);
			userNameField.setEnabled(false);
			// The main menu is shown first. Its onLoggedIn call and the hiding of this frame are
			// queued on the event thread, so they run after the current event finishes.
			MainMenu.getInstance().setVisible(true);

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					var mainMenu = MainMenu.getInstance();
					mainMenu.onLoggedIn();
					SMSWebStart.this.setVisible(false);
				}
			});

			// With TLS, the port is stored under "_P4:" plus tasHost, and preferences are written
			// only when the stored text differs: stored "8181" with a field value of 8443 saves
			// "8443". Without TLS, any stored entry is removed, and the file is saved only if
			// something was removed.
			if (tlsCheckBox.isSelected())
			{
				final String tasPortStr = String.valueOf(tasPort);
				final String tasConfiguredPort = ClientPreferences.getInstance().get("_P4:" + tasHost);
				if (tasConfiguredPort == null || !tasConfiguredPort.equals(tasPortStr))
				{
					ClientLog.log("SWS.saving: " + "_P4:" + tasHost + "=" + tasPort);
					ClientPreferences.getInstance().put("_P4:" + tasHost, tasPortStr);
					ClientPreferences.getInstance().save();
					ClientLog.log("SWS.saved");
				}
			}
			else if (null != ClientPreferences.getInstance().remove("_P4:" + tasHost))
			{
				ClientLog.log("SWS.removed: " + "_P4:" + tasHost + "=" + tasPort);
				ClientPreferences.getInstance().save();
				ClientLog.log("SWS.saved");
			}
		}
		else
		{
			loginButton.setEnabled(true);
			ssoButton.setEnabled(true);
			exitButton.setEnabled(true);
			passwordField.setText("");
			userNameField.setText("");
			passwordField.setEnabled(true);
			userNameField.setEnabled(true);
			userNameField.setFocusable(true);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					userNameField.requestFocus();
				}
			});
		}
	}

	/**
	 * Finds a javaws launcher, starts it on a tasclient.cgi URL under the JNLP codebase, waits up
	 * to five seconds, and exits with status 3. The launcher is searched for in jnlpx.home, then
	 * java.home's bin directory, then system properties through findOpenWebStart, then PATH. If
	 * none is found, an error dialog is shown and the method returns without exiting.
	 */
	public void relaunch()
	{
		URL relaunchUrl = null;

		try
		{
			final BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			final URL jnlpCodeBase = basicService.getCodeBase();
			AppLogger.getInstance().info("URL: " + jnlpCodeBase.getProtocol() + " : " + jnlpCodeBase.toString());

			File javaws = null;
			AppLogger.getInstance().debug("FindJavaws");

			// get the location of the jre
			final String java_home = System.getProperty("java.home");
			final String jnlpxHome = System.getProperty("jnlpx.home");

			File javasDir = null;
			if (jnlpxHome != null)
			{
				AppLogger.getInstance().debug("Found jnlpx.home: " + jnlpxHome);
				javasDir = new File(jnlpxHome);
			}

			// java.home is used only when jnlpx.home is missing or not a directory; a java.home
			// path already ending in "bin" is used as is.
			if (javasDir == null || !javasDir.isDirectory())
			{
				if (java_home != null)
				{
					AppLogger.getInstance().debug("Found java.home: " + java_home);
					if (!java_home.endsWith("bin"))
					{
						javasDir = new File(java_home, "bin");
					}
					else
					{
						javasDir = new File(java_home);
					}
					AppLogger.getInstance().debug("java/bin: " + javasDir.getAbsolutePath());
				}
			}
			if (javasDir.isDirectory())
			{
				AppLogger.getInstance().debug("Using dir: " + javasDir);
				// javaws.exe is tried before the plain name so Windows installs are matched.
				javaws = new File(javasDir, "javaws.exe");
				AppLogger.getInstance().debug("Checking: " + javaws.getAbsolutePath());
				if (!javaws.isFile())
				{
					javaws = new File(javasDir, "javaws");
					AppLogger.getInstance().debug("Checking: " + javaws.getAbsolutePath());
				}
			}
			if (javaws == null || !javaws.isFile() || !javaws.canExecute())
			{
				AppLogger.getInstance().debug("Checking for OpenWebStart");
				javaws = findOpenWebStart();
				AppLogger.getInstance().debug("Checking: " + (javaws == null ? null : javaws.getAbsolutePath()));
			}
			if (javaws == null || !javaws.isFile() || !javaws.canExecute())
			{
				AppLogger.getInstance().debug("Checking PATH for javaws");
				javaws = findOnPath("javaws");
				System.out.println("javaws4: " + javaws);
			}
			if (javaws != null && javaws.isFile())
			{
				String launch = javaws.getAbsolutePath();
				AppLogger.getInstance().info("javaws: " + launch);
				String osName = System.getProperty("os.name");
				if (osName != null)
				{
					// On Windows the path is always wrapped in quotes. Linux, mac and sun names
					// use the bare path. Any other system quotes it only when a space appears
					// after the first character of the trimmed path.
					if (osName.startsWith("Windows"))
					{
						launch = "\"" + launch + "\"";
					}
					else if (osName.equalsIgnoreCase("Linux"))
					{
						launch = javaws.getAbsolutePath();
					}
					else if (osName.toLowerCase().contains("mac"))
					{
						launch = javaws.getAbsolutePath();
					}
					else if (osName.equalsIgnoreCase("sun"))
					{
						launch = javaws.getAbsolutePath();
					}
					else if (launch.trim().indexOf(' ') > 0)
					{
						launch = "\"" + launch + "\"";
					}
				}
				final String jnlpTasIpAddr = System.getProperty("jnlp.TasIpAddr");

				String ipUrlParam;
				// When set, the jnlp.TasIpAddr property is used when it names a host other than
				// tasHost, or when the codebase host is tasHost. Otherwise tasHost is sent as the ip
				// parameter.
				if (jnlpTasIpAddr != null && (!tasHost.equals(jnlpTasIpAddr) || jnlpCodeBase.getHost().equals(tasHost)))
				{
					ipUrlParam = "&ip=" + jnlpTasIpAddr;
				}
				else
				{
					ipUrlParam = "&ip=" + tasHost;
				}
				AppLogger.getInstance().debug("HOST vs ROOT vs TasIpAddr" + tasHost + " - " + jnlpCodeBase.getHost() + " - " + jnlpTasIpAddr);
				String tasclientUrl = jnlpCodeBase.toString() + "tasclient.cgi" + "?max=" + maxMemory + "&proto=" + jnlpCodeBase.getProtocol() + ipUrlParam;
				AppLogger.getInstance().info("Relaunch with: " + tasclientUrl);
				relaunchUrl = new URL(tasclientUrl);
				String[] args = {launch, relaunchUrl.toString()};
				Runtime rt = Runtime.getRuntime();
				
				// The launcher gets the URL as its only argument. The wait is bounded, so the exit
				// below follows within about five seconds whether or not the new process has
				// ended.
				Process process = rt.exec(args);
				try 
				{
					process.waitFor(5, TimeUnit.SECONDS);
				}
				catch (Exception e) 
				{
					// ignored
				}
			}
			else
			{
				AppLogger.getInstance().info("Couldn't find javaws");
				Dialogs.ShowErrorDialog(this, "Java Web Start is not configured properly for automatic restart,\n you will have to restart manually");
				return;
			}
		}
		catch (Exception e)
		{
			AppLogger.getInstance().info("Relaunch failed: " + AppLogger.describe(e));
			e.printStackTrace();
			// The browser fallback runs only once the URL has been built; earlier failures go
			// straight to the exit.
			if (relaunchUrl != null)
			{
				try
				{
					AppLogger.getInstance().info("Java Web Start is not configured properly for automatic restart,\n attempting to launch from browser\nURL:" + relaunchUrl.toURI());
					Dialogs.ShowErrorDialog(this, "Java Web Start is not configured properly for automatic restart,\n attempting to launch from browser");
					Dialogs.ShowWebPage(this, relaunchUrl);
					System.exit(3);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					AppLogger.getInstance().info("Unexpected: " + AppLogger.describe(t));
					Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), "Unexpected exception " + t);
				}
			}
		}
		// Reached after a launch or after a failed fallback, so the current client ends here in
		// every case except a missing launcher.
		System.exit(3);
	}

	/**
	 * Follows the login flow but authenticates through LoginActions.loginSso with only the host,
	 * TLS flag and port; the typed user name and password are not sent. Success and failure
	 * handling, including the saved-port update, match login.
	 */
	public void sso()
	{
		final String username = userNameField.getText();
		final String password = new String(passwordField.getPassword());
		tasPort = portField.getLong();
		if (loginManager.loginSso(tasHost, tlsCheckBox.isSelected(), tasPort))
		{
			loginButton.setEnabled(false);
			ssoButton.setEnabled(false);
			exitButton.setEnabled(false);
			passwordField.setText("");
			passwordField.setEnabled(false);
			userNameField.setEnabled(false);
			MainMenu.getInstance().setVisible(true);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					var mainMenu = MainMenu.getInstance();
					mainMenu.onLoggedIn();
					SMSWebStart.this.setVisible(false);
				}
			});
			if (tlsCheckBox.isSelected())
			{
				final String tasPortStr = String.valueOf(tasPort);
				final String tasConfiguredPort = ClientPreferences.getInstance().get("_P4:" + tasHost);
				if (tasConfiguredPort == null || !tasConfiguredPort.equals(tasPortStr))
				{
					ClientLog.log("SWS.saving: " + "_P4:" + tasHost + "=" + tasPort);
					ClientPreferences.getInstance().put("_P4:" + tasHost, tasPortStr);
					ClientPreferences.getInstance().save();
					ClientLog.log("SWS.saved");
				}
			}
			else if (null != ClientPreferences.getInstance().remove("_P4:" + tasHost))
			{
				ClientLog.log("SWS.removed: " + "_P4:" + tasHost + "=" + tasPort);
				ClientPreferences.getInstance().save();
				ClientLog.log("SWS.saved");
			}
		}
		else
		{
			loginButton.setEnabled(true);
			ssoButton.setEnabled(true);
			exitButton.setEnabled(true);
			passwordField.setText("");
			userNameField.setText("");
			passwordField.setEnabled(true);
			userNameField.setEnabled(true);
			userNameField.setFocusable(true);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					userNameField.requestFocus();
				}
			});
		}
	}

	/** Component initialization. */
	public void init()
	{
		// Opens the per-host client log, lays out the form, applies the look and feel and creates
		// the main menu. Any exception before the main menu stage shows a warning, opens a
		// troubleshooting page and returns, so no main menu is built.
		try
		{
			ClientLog.openFile(ClientSession.getInstance().getClientDir(), tasHost + "_");
			ClientLog.log("SWS.Init()");
			final SMSWebStart c = this;
			final Component horizontalGlue = Box.createHorizontalGlue();
			final Component horizontalStrut = Box.createHorizontalStrut(5);
			final Component horizontalStrut2 = Box.createHorizontalStrut(5);
			final Component horizontalGlue2 = Box.createHorizontalGlue();
			c.getContentPane().setLayout(contentLayout);
			c.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			loginButton.setText("Login");

			// The button listeners are separate classes holding this frame.
			loginButton.addActionListener(new LoginButtonListener(c));

			// Each button gets a fixed 85 by 25 pixel size by setting the same minimum, preferred
			// and maximum size.
			loginButton.setMaximumSize(new Dimension(85, 25));
			loginButton.setPreferredSize(new Dimension(85, 25));
			loginButton.setFont(new java.awt.Font("Dialog", 1, 12));
			loginButton.setMinimumSize(new Dimension(85, 25));
			exitButton.setText("Exit");
			exitButton.setToolTipText("Exit the Landslide Client");
			exitButton.addActionListener(new ExitButtonListener(c));

			exitButton.setMaximumSize(new Dimension(85, 25));
			exitButton.setPreferredSize(new Dimension(85, 25));
			exitButton.setFont(new java.awt.Font("Dialog", 1, 12));
			exitButton.setMinimumSize(new Dimension(85, 25));
			helpButton.setText("Help");
			helpButton.setToolTipText("Show the Login Help Page");
			helpButton.addActionListener(new HelpButtonListener(c));

			helpButton.setMaximumSize(new Dimension(85, 25));
			helpButton.setPreferredSize(new Dimension(85, 25));
			helpButton.setFont(new java.awt.Font("Dialog", 1, 12));
			helpButton.setMinimumSize(new Dimension(85, 25));
			loginButton.setDefaultCapable(true);
			// Enter in the window triggers Login.
			getRootPane().setDefaultButton(loginButton);
			ssoButton.setToolTipText(ssoTooltip);
			ssoButton.setMaximumSize(new Dimension(85, 25));
			ssoButton.setPreferredSize(new Dimension(85, 25));
			ssoButton.setFont(new java.awt.Font("Dialog", 1, 12));
			ssoButton.setMinimumSize(new Dimension(85, 25));
			ssoButton.addActionListener(new SsoButtonListener(c));

			formPanel.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));
			formPanel.setMaximumSize(new Dimension(666, 250));
			formPanel.setMinimumSize(new Dimension(335, 250));
			formPanel.setPreferredSize(new Dimension(335, 280));
			formPanel.setLayout(formLayout);
			formPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

			// The cast relies on JPanel's default FlowLayout; the status panel below relies on it
			// the same way.
			FlowLayout tlsPanelLo = ((FlowLayout)tlsPanel.getLayout());
			tlsPanelLo.setVgap(1);
			tlsPanelLo.setHgap(1);
			tlsPanelLo.setAlignment(FlowLayout.LEFT);
			tlsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

			tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications");
			tlsPanel.add(tlsCheckBox);
			portField.setPreferredSize(new Dimension(55,20));
			tlsPanel.setMaximumSize(new Dimension(450, 25));
			tlsPanel.add(portLabel);
			tlsPanel.add(portField);
			portLabel.setToolTipText(Strings.InHtml("Set the port to use for secure communications to the TAS<br/>The default secure TAS Service port is 8181.  Ask your Landslide administrator if that doesn't work."));
			portField.setToolTipText(portLabel.getToolTipText());
			tlsCheckBox.addActionListener(new TlsCheckBoxListener(c));

			StyleUtil.Apply(tlsCheckBox);
			StyleUtil.Apply(portLabel);
			StyleUtil.Apply(portField);
			StyleUtil.Apply(versionLabel);

			FlowLayout statusPanelLo = ((FlowLayout)statusPanel.getLayout());
			statusPanelLo.setVgap(2);
			statusPanelLo.setHgap(10);
			statusPanelLo.setAlignment(FlowLayout.LEFT);
			statusPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			statusPanel.setMaximumSize(new Dimension(450, 25));
			statusPanel.add(versionLabel);
			// The form stacks the user row, password row, TLS row and buttons vertically at the
			// top of the frame, with the version label in the status row at the bottom.
			formPanel.add(userPanel, userPanel.getName());
			formPanel.add(passwordPanel);
			formPanel.add(tlsPanel);
			getContentPane().add(statusPanel, BorderLayout.SOUTH);
			userNameLabel.setText("User Name");
			userNameLabel.setMaximumSize(new Dimension(90, 14));
			userNameLabel.setPreferredSize(new Dimension(90, 14));
			userNameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
			userNameLabel.setMinimumSize(new Dimension(90, 14));
			passwordLabel.setText("Password");
			passwordLabel.setMaximumSize(new Dimension(90, 14));
			passwordLabel.setPreferredSize(new Dimension(90, 14));
			passwordLabel.setFont(new java.awt.Font("Dialog", 1, 12));
			passwordLabel.setMinimumSize(new Dimension(90, 14));
			StyleUtil.Apply(passwordField);
			passwordField.setToolTipText("Enter your Landslide user password");
			passwordField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
			passwordField.setPreferredSize(new Dimension(4, 24));
			passwordField.setAlignmentX(Component.LEFT_ALIGNMENT);
			passwordField.setMinimumSize(new Dimension(4, 24));
			userPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
			userPanel.setLayout(userLayout);
			userPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			userPanel.add(userNameLabel, userNameLabel.getName());
			userPanel.add(userNameField, userNameField.getName());
			passwordPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
			passwordPanel.setLayout(passwordLayout);
			passwordPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			passwordPanel.add(passwordLabel, passwordLabel.getName());
			passwordPanel.add(passwordField, passwordField.getName());
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
			buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
			buttonPanel.add(loginButton);
			buttonPanel.add(ssoButton);
			buttonPanel.add(exitButton);
			buttonPanel.add(helpButton);
			formPanel.add(buttonPanel);
			buttonPanel.setMaximumSize(new Dimension(550, 30));
			getContentPane().add(formPanel, BorderLayout.NORTH);
			StyleUtil.Apply(userNameField);
			userNameField.setToolTipText("Enter your Landslide username");
			userNameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
			userNameField.setPreferredSize(new Dimension(4, 24));
			userNameField.setAlignmentX(Component.LEFT_ALIGNMENT);
			userNameField.setMinimumSize(new Dimension(4, 24));
			userNameField.setEditable(true);
			formPanel.setToolTipText(getTitle());
			c.pack();
			// After packing, the frame is set to 500 by 220, with size limits of 500 by 220 up to
			// 600 by 300.
			c.setMinimumSize(new Dimension(500, 220));
			c.setMaximumSize(new Dimension(600, 300));
			c.setSize(500, 220);
			MainMenu.setLookAndFeel();
			Thread.sleep(1000);
			// The component tree is refreshed for the new look and feel only if the frame is
			// already showing.
			if (c.isVisible())
			{
				SwingUtilities.updateComponentTreeUI(c);
			}
			UiSetup.apply();
			// Clear any installed SecurityManager via reflection, unless the method is deprecated
			Class systemClass = Class.forName("java.lang.System");
			Method[] methods = systemClass.getMethods();
			for (Method method : methods)
			{
				if (method.getName().equals("setSecurityManager"))
				{
					boolean isDeprecated = method.isAnnotationPresent(Deprecated.class);
					if (!isDeprecated)
					{
						method.invoke(null, new Object[]{null});
						System.out.println("Set SecurityManager");
					}
					else
					{
						System.out.println("Skipped SecurityManager");
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			System.out.println("Unexpected Exception, cannot run client");
			TextArea textArea = new TextArea("Could not load client, see Troubleshoot Clients Page link\n");
			getContentPane().add(textArea);
			JOptionPane.showMessageDialog(this, "Could not launch client, you will now be directed\nto the Troubleshoot Clients Page.  Confirm Web Start and Java version are supported ", "Cannot Launch Client", JOptionPane.WARNING_MESSAGE);
			try
			{
				MainMenu.openWebPage("clienthelp.html");
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
			}
			System.out.println("AccessException:" + e);
			return;
		}
		// Create the main window and center it on screen
		MainMenu mainMenu = new MainMenu(this);
		ClientLog.installShortcut(mainMenu.getRootPane(), "alt shift L");
		mainMenu.pack();
		Dimension mainMenuSize = mainMenu.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		mainMenuSize.height = screenSize.height - 100;
		mainMenuSize.width = screenSize.width - 100;
		mainMenu.setSize(mainMenuSize);
		mainMenu.setLocation((screenSize.width - mainMenuSize.width) / 2, (screenSize.height - mainMenuSize.height) / 2);
		setLocation((screenSize.width - 400) / 2, (screenSize.height - 185) / 2);
	}

	/**
	 * With arguments, the first is the host and an optional second "port=N" gives the port, so
	 * "port=8181" yields 8181. Without arguments, host and port come from jnlp.TasIpAddr and
	 * jnlp.TasPort. In both cases jnlp.Security equal to "https" turns TLS on.
	 */
	public static void main(String[] args)
	{
		System.out.println("Starting Landslide Client");
		String tasHost = "127.0.0.1";
		boolean isSsl = false;
		Long port = null;
		if (args.length > 0)
		{
			tasHost = args[0];
			String jnlpTls = System.getProperty("jnlp.Security");
			if (jnlpTls != null && jnlpTls.equals("https"))
			{
				isSsl = true;
			}
			if (args.length > 1 && args[1].startsWith("port="))
			{
				port = DataUtil.GetLong(args[1].substring(5));
			}
		}
		else
		{
			String jnlpTasHost = System.getProperty("jnlp.TasIpAddr");
			if (jnlpTasHost != null)
			{
				tasHost = jnlpTasHost;
			}
			port = DataUtil.GetLong(System.getProperty("jnlp.TasPort"));
			String jnlpTls = System.getProperty("jnlp.Security");
			if (jnlpTls != null && jnlpTls.equals("https"))
			{
				isSsl = true;
			}
		}
		if (tasHost == null || (!tasHost.equals("localhost") && !tasHost.matches(".*[.].*[.].*")))
		{
			try
			{
				final BasicService basicService = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
				final URL jnlpCodeBase = basicService.getCodeBase();
				tasHost = jnlpCodeBase.getHost();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		CreateApp(tasHost, port, isSsl);
	}

	/**
	 * Checks four system properties in order. A value containing "javaws" is tried as given, then
	 * with ".exe" added, and the first executable file wins. Returns null if none matches.
	 */
	private static File findOpenWebStart()
	{
		String[] props = {"icedtea-web.bin.location", "sun.java.command", "exec4j.moduleName", "exec4j.launchName"};
		for (String prop : props)
		{
			String val = System.getProperty(prop);
			if (val != null && val.contains("javaws"))
			{
				File f = new File(val);
				if (f.isFile() && f.canExecute())
				{
					AppLogger.getInstance().debug("Found: " + val + " from " + prop);
					return f;
				}
				f = new File(val + ".exe");
				if (f.isFile() && f.canExecute())
				{
					AppLogger.getInstance().debug("Found: " + val + " from " + prop);
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Scans each PATH entry in order for exe, then exe plus ".exe", and returns the first
	 * executable file, or null if none is found.
	 */
	private static File findOnPath(String exe)
	{
		String envPath = System.getenv("PATH");
		for (String s : envPath.split(File.pathSeparator))
		{
			File f = new File(s, exe);
			if (f.isFile() && f.canExecute())
			{
				return f;
			}
			f = new File(s, exe + ".exe");
			if (f.isFile() && f.canExecute())
			{
				return f;
			}
		}
		return null;
	}
}
