/*
 * Drives the client's login: it checks the inputs, opens a ServerConnection, sends the login
 * request and, on a 200 or 202 reply, hands the response to handleLoginResponse.
 * handleLoginResponse stores the time zone and system info in AppContext, runs the acceptance and
 * startup-code prompts, loads the product class by reflection and builds the main menu. login and
 * loginSso share the same connect-failure path: it pings the host and reads marker files from the
 * server's web root through fetchFile, then shows an error with a help button. After a successful
 * login the connection stays open, and login closes it when the reply or its handling fails.
 * Refusing an acceptance or startup-code prompt ends the process through System.exit.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.ProductClientInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Provides logic and dialogs to perform a login and post-login
 */
public final class LoginActions
{
	/**
	 * Parent for every dialog shown here; when it is a MainMenu, the version-mismatch warning asks
	 * for an upgrade rather than announcing a restart.
	 */
	private final Container owner;
	/**
	 * Run after a client/server version mismatch is found; when null, as with the one-argument
	 * constructor, the version comparison is skipped entirely.
	 */
	private final Runnable restartCallback;
	
	/** Property key looked up for the startup code */
	static final char[] startupCodeKey = new char[] {'s','_','f','a','c','t','o','r'};
	
	public LoginActions(Container owner)
	{
		// Passing no restart callback means handleLoginResponse performs no client/server version
		// comparison for this instance.
		this(owner, null);
	}
	
	public LoginActions(Container owner, Runnable restartCallback)
	{
		this.owner = owner;
		this.restartCallback = restartCallback;
	}

	/**
	 * This is used only on the client side for showing the user Login Failure
	 */
	private boolean showLoginFailure(ServerResponse response)
	{
		// A null response or one without text gets a generic warning; otherwise the server's own
		// text is shown unchanged.
		if (response == null || response.getText() == null)
			Dialogs.ShowWarningDialog(owner, "Unable to Process Login Request");
		else
			Dialogs.ShowWarningDialog(owner, response.getText());
		// Always false, so callers can report and fail in one step, as handleLoginResponse does
		// with return showLoginFailure(m) for a non-200 product reply.
		return false;
	}

	/**
	 * Determines the port for the connection
	 *
	 * @param secure Whether to use SSL security
	 * @param sslPort Server's secure port
	 * @return the port to connect to
	 */
	private static int portFor(boolean secure, Long sslPort)
	{
		int port;
		if (secure)
		{
			// login and loginSso reject a null or out-of-range sslPort before calling here, so the
			// unboxing only sees a number; 0 falls back to 8181 while 443 stays 443.
			port = sslPort > 0 ? sslPort.intValue() : 8181;
		}
		else
		{
			// Plain connections ignore sslPort and always use 8080.
			port = 8080;
		}
		return port;
	}
	
	/**
	 * Returns "PASSED" when the host answers a reachability check, "FAILED" when it does not, or a
	 * short reason text when the name cannot be resolved or the check throws; callers compare
	 * against "PASSED" to decide whether to fetch the admin message.
	 */
	private static String pingHost(String hostAddr, SocketException socketException)
	{
		String reason = "FAILED";
		
		try
		{
			ClientLog.log("LoginActions, sending PING test");

			// isReachable waits up to 10 * 1000 = 10000 milliseconds, so the error dialog can
			// appear up to ten seconds after the connection failure.
			if (InetAddress.getByName(hostAddr).isReachable(10 * 1000))
			{
				reason = "PASSED";
			}
		}
		catch (UnknownHostException ue)
		{
			reason = "Host/IP-Address not resolved";
		}
		catch (IOException ioe)
		{
			reason = "IO error: " + socketException.getMessage();
		}
		catch (Exception e)
		{
			reason = "Unexepected error: " + e.toString();
		}
		
		return reason;		
	}
	
	/**
	 * Shows the connection error message together with a help button
	 */
	private final void showErrorWithHelp(String message, final boolean secure)
	{
		// Make a text pane, with controlled content wrap and a help button, within a panel, to show as the dialog input component
		JTextPane tp = new JTextPane();
		tp.setText(message);
		tp.setEditable(false);
		JButton helpBtn = new JButton(Icons.HELP_ICON_16);
		helpBtn.setToolTipText("Show help page for this dialog, will only work if TAS homepage is working and reachable");
		helpBtn.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				// The help URL uses the same secure flag as the failed connection, with the page
				// path and anchor appended to the base.
				String base = MainMenu.buildBaseUrl(secure);
				try
				{
					URL home = new URL(base + "help/mng/maint/sysopover.htm#TAS_Down_for_Maintenance_Indication");
					Dialogs.ShowWebPage(owner, home);
				}
				catch (Throwable e2)
				{
					// Any failure building the URL or opening the page is logged and reported
					// instead of escaping the button handler.
					e2.printStackTrace();
					AppLogger.getInstance().error("Unexpected: " + AppLogger.format(e2));
					Dialogs.ShowErrorDialog(MainMenu.getInstance(), "Unexpected exception " + e2);
				}
			}
		});
		// A right-aligned flow panel placed at NORTH keeps the help button in the top right
		// corner, above the message.
		JPanel helpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		helpPanel.add(helpBtn);
		StyleUtil.ApplyIconBtn(new JButton[] {helpBtn});
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tp, BorderLayout.CENTER);
		panel.add(helpPanel, BorderLayout.NORTH);
		// Giving the read-only text pane the panel's background makes the message blend into the
		// dialog.
		tp.setBackground(panel.getBackground());
		// The whole panel is passed as the dialog content instead of a plain message string.
		Dialogs.ShowErrorDialog(owner, panel);
	}
	
	/**
	 * Performs the authentication operation and performs and post-login and authentication activities.
	 *
	 * @param userName The user name
	 * @param password The user password
	 * @param hostAddr Server's host address
	 * @param secure Whether to use SSL security
	 * @param sslPort Server's secure port
	 * @return true/false depending on if the login was successful
	 */
	public final boolean login(final String userName, final String password, String hostAddr, final boolean secure, Long sslPort)
	{
		ClientLog.log("Connecting to TAS@" + hostAddr + " secure=" + secure + "@" + sslPort);

		// A host containing ':' is treated as an address that needs brackets in the messages, so a
		// colon-separated value is shown as [value]; other hosts are used unchanged.
		String sslString = hostAddr.contains(":") ? "[" + hostAddr + "]" : hostAddr;
	
		// An empty user name or password is rejected before any network activity.
		if (userName.length() == 0 || password.length() == 0)
		{
			Dialogs.ShowErrorDialog(owner, "Invalid Login, must enter all fields - Server, User Name, and Password");
			return false;
		}
		// The SSL port is checked only when secure; null, negative or above 65535 is refused,
		// while 0 passes and portFor maps it to 8181.
		if (secure && (sslPort == null || sslPort < 0 || sslPort > 65535))
		{
			Dialogs.ShowErrorDialog(owner, Strings.GTEandLTE("SSL Port", "0", "65535"));
			return false;
		}

		int port = portFor(secure, sslPort);
		ServerConnection connection = null;
		try
		{
			// Exceptions from either the constructor or start land in the catches below.
			connection = new ServerConnection(hostAddr, port, secure);
			connection.start();
		}
		catch(SocketException e)
		{
			// A SocketException is diagnosed before reporting: ping the host, then request the
			// maintenance marker file from the web root.
			String reason = pingHost(hostAddr, e);
						
			Integer downForMaintenance = readDownForMaintenance();
			String adminMsg = "";
			// The admin message is fetched only when the ping passed and the marker request
			// produced a status code.
			if ("PASSED".equals(reason) && downForMaintenance != null)
			{
				adminMsg = readAdminMessage();  // only if Down For Maintenance is read and REACHABLE, might get admin msg
			}
			ClientLog.log("LoginActions, Unable to connect: " + e);
			ClientLog.log("Ping: " + sslString + ": " + reason);
			ClientLog.log("DownForMaintenance: " + downForMaintenance);
			String message = "Unable to connect to the server @" + sslString + ":" + port;
			// A null result or a status of 300 or more, e.g. 404, leaves the cause open
			// (maintenance or network); a status below 300, e.g. 200, means the marker file is
			// served, so maintenance is stated.
			if (downForMaintenance == null || Integer.valueOf(downForMaintenance) >= 300)
			{
				message += "\nEither down for maintenance (TAS not running)";
				message += "\nor unable to reach the TAS (Network issue)";
			}
			else
			{
				message += "\nTAS indicates it is down for maintenance (TAS not running)";
			}
			
			message += "\nError Details: " + e.getMessage();
			message += "\nPing test to " + sslString + ": " + reason;
			// readAdminMessage returns "" rather than null, so this test covers both a skipped
			// fetch and an empty file.
			if (adminMsg.length() > 0)
			{
				message += "\n\nMessage from the Admin:\n" + adminMsg;
			}
			showErrorWithHelp(message, secure);
			ClientLog.log(message);
			
			return false;
		}
		catch(Exception e)
		{
			ClientLog.log("LoginActions, Caught Exception");

			e.printStackTrace();

			Dialogs.ShowErrorDialog(owner, "Unable to connect to the server: " + e.getMessage());

			// connection is still null when the constructor threw, so only a created connection is
			// closed.
			if (connection != null)
				connection.close();
			return false;
		}

		// The reply must carry system info and the time zone, because handleLoginResponse parses
		// the body as a SystemInfoMessage and the text as a time-zone ID.
		LoginRequest loginRequest = new LoginRequest();
		loginRequest.setIncludeSystemInfo(true);
		loginRequest.setIncludeTimeZone(true);

		String clientInfo = "Client=GUI " + AppContext.getClientVersion();

		ServerResponse response = connection.sendLoginRequest(0, 1, null, loginRequest.toXml(true), 30000L, userName, password, clientInfo);

		// A null response means the request failed to complete; the connection's last error is
		// shown.
		if (response == null)
		{
			Dialogs.ShowErrorDialog(owner, "Error sending login request to the server: " + connection.getLastError());
		}
		else if (response.getStatus() == 200 || response.getStatus() == 202)
		{
			// On success the connection stays open, because the session and the AppContext
			// built by handleLoginResponse keep using it. Every other outcome reaches the close
			// below.
			if (handleLoginResponse(response, userName))
				return true;  // AppContext are built here, do not close connection, all successful, just return
		}
		else
		{
			// Any status other than 200 or 202 is a rejected login, and the server's text is shown
			// via showLoginFailure.
			ClientLog.log("Login Failure as " + userName);
			showLoginFailure(response);
		}
		// Reached after a send error, a rejection or a false from handleLoginResponse, so no
		// failed login leaves the connection open.
		connection.close();
		return false;
	}

	/**
	 * Performs the authentication operation and performs and post-login and authentication activities.
	 *
	 * @param hostAddr Server's host address
	 * @param secure Whether to use SSL security
	 * @param sslPort Server's secure port
	 * @return true/false depending on if the login was successful
	 */
	public final boolean loginSso(String hostAddr, final boolean secure, Long sslPort)
	{
		// Same connection setup and failure handling as login, but without credentials; the login
		// reply is handled by a LoginTask.
		ClientLog.log("Connecting to TAS@" + hostAddr + " secure=" + secure + "@" + sslPort);

		String sslString = hostAddr.contains(":") ? "[" + hostAddr + "]" : hostAddr;
	
		// No user-name or password check here, only the SSL port range when secure.
		if (secure && (sslPort == null || sslPort < 0 || sslPort > 65535))
		{
			Dialogs.ShowErrorDialog(owner, Strings.GTEandLTE("SSL Port", "0", "65535"));
			return false;
		}

		int port = portFor(secure, sslPort);
		ServerConnection connection = null;
		try
		{
			connection = new ServerConnection(hostAddr, port, secure);
			connection.start();
		}
		catch(SocketException e)
		{
			// Same failure diagnosis as login: ping, maintenance marker, then the admin message
			// when both succeed.
			String reason = pingHost(hostAddr, e);
						
			Integer downForMaintenance = readDownForMaintenance();
			String adminMsg = "";
			if ("PASSED".equals(reason) && downForMaintenance != null)
			{
				adminMsg = readAdminMessage();  // only if Down For Maintenance is read and REACHABLE, might get admin msg
			}
			ClientLog.log("LoginActions, Unable to connect: " + e);
			ClientLog.log("Ping: " + sslString + ": " + reason);
			ClientLog.log("DownForMaintenance: " + downForMaintenance);
			String message = "Unable to connect to the server @" + sslString + ":" + port;
			if (downForMaintenance == null || Integer.valueOf(downForMaintenance) >= 300)
			{
				message += "\nEither down for maintenance (TAS not running)";
				message += "\nor unable to reach the TAS (Network issue)";
			}
			else
			{
				message += "\nTAS indicates it is down for maintenance (TAS not running)";
			}
			
			message += "\nError Details: " + e.getMessage();
			message += "\nPing test to " + sslString + ": " + reason;
			if (adminMsg.length() > 0)
			{
				message += "\n\nMessage from the Admin:\n" + adminMsg;
			}
			showErrorWithHelp(message, secure);
			ClientLog.log(message);
			
			return false;
		}
		catch(Exception e)
		{
			ClientLog.log("LoginActions, Caught Exception");

			e.printStackTrace();

			Dialogs.ShowErrorDialog(owner, "Unable to connect to the server: " + e.getMessage());

			if (connection != null)
				connection.close();
			return false;
		}

		// The callback treats null or any status other than 200 and 202 as a failure; otherwise
		// handleLoginResponse runs with a null name, so the user name comes from the server's
		// system info.
		LoginTask loginTask = new LoginTask(owner, connection, response -> {
			if (response == null || (response.getStatus() != 200 && response.getStatus() != 202))
			{
				ClientLog.log("SSO Login Failure as ");
				showLoginFailure(response);
				return Boolean.FALSE;
			}
			else if (handleLoginResponse(response, null))
				return Boolean.TRUE;
			else
			{
				ClientLog.log("SSO Login Failure as ");
				showLoginFailure(response);
				return Boolean.FALSE;
			}
		});

		try {
			// The outcome is read from isLoggedIn after execute; an exception during the task
			// becomes a warning from LoginTask.getErrorMessage.
			loginTask.execute();
			if (loginTask.isLoggedIn())
				return true;
		}
		catch (Exception e) {
			Dialogs.ShowWarningDialog(owner, LoginTask.getErrorMessage(e));
			return false;
		}
		// Reached when the task finishes without a login, closing the connection that was opened
		// above.
		connection.close();
		return false;
	}
	
	/**
	 * Runs every post-login step and returns whether the session is ready; on false, login closes
	 * the connection. Steps run in a fixed order: parse and store system info, time zone and
	 * password warning, acceptance prompts, startup code, main menu and product setup, then
	 * deferred messages and a build-age check.
	 */
	private boolean handleLoginResponse(ServerResponse response, final String loginName) {
		//
		//  Extract the data from the system info message
		//
		final SystemInfoMessage systemInfo = new SystemInfoMessage();

		// An unparseable body stops here, before any AppContext instance is created.
		if (systemInfo.parse(response.getBody()) == false)
		{
			Dialogs.ShowErrorDialog(owner, "Error parsing the System Information Message from the server: " + systemInfo.getError());
			return false;
		}

		// Creates the AppContext instance before the static setters below store the time
		// zone and system info.
		new AppContext();

		// loginSso passes null, so the name then comes from the system info message.
		final String userName = loginName != null ? loginName : systemInfo.getUserName();
		ClientLog.log("Login Successful as " + userName);

		//
		//  Determine the time zone to display date/time information
		//
		if (response.getText() == null || response.getText().length() == 0)
		{
			// Empty or missing text falls back to the local default zone; otherwise the text is
			// used as a time-zone ID.
			AppContext.setTimeZone(TimeZone.getDefault());
		}
		else
		{
			AppContext.setTimeZone(TimeZone.getTimeZone(response.getText()));
		}

		//
		//  Store the system info message in the system properties
		//
		AppContext.setSystemInfo(systemInfo);

		//
		// Check the password expiration
		//
		if (systemInfo.getPasswordAging() != 0)
		{
			// Only checked when password aging is non-zero; e.g. an expiry 2.5 days away gives 2
			// whole days, which is within 6, so the warning says 3 days.
			long curTime = new Date().getTime();
			long millis = systemInfo.getPasswordExpiryTime() - curTime;
			if (millis <= 0 || (millis / 1000 / 60 / 60 / 24) <= 6)
			{
				int days = (int)((millis / 1000 / 60 / 60 / 24) + 1);
				Dialogs.ShowWarningDialog(owner, "Your password expires in " + days + " days.");
			}
		}

		// Prompt for the license agreement unless the property is "0"
		if ("0".equals(AppContext.getProperty(new String(new char[] {'m','a','x','_','m','e','m','_'}))) == false)
		{
			// A missing property also triggers the prompt, since only the exact value "0" skips
			// it.
			ClientLog.log("Prompting for License Agreement");
			AppLogger.getInstance().info("Prompting for License Agreement");
	
			// The agreement is an RTF resource on the classpath; the RTF kit is registered for
			// whatever content type the resource reports, so setPage renders it as RTF.
			URL licenseAgreementUrl = getClass().getResource("/LandslideSoftwareLicenseAgreement.rtf");
			JPanel jp = new JPanel(new BorderLayout());
			JScrollPane sp = new JScrollPane();
			JEditorPane tp = new JEditorPane();
			sp.getViewport().add(tp);
			jp.add(sp, BorderLayout.CENTER);
			try
			{
				// A missing resource leaves the URL null, which throws here and lands in the catch
				// below.
				tp.setEditorKitForContentType(licenseAgreementUrl.openConnection().getContentType(), new RTFEditorKit());
				tp.setPage(licenseAgreementUrl);
			}
			catch(Exception e)
			{
				Dialogs.ShowErrorDialog(owner, "Error reading license agreement");
				tp.setText("Unable to load license agreement, ask support for a copy if needed");
				// A load failure exits with -2 unless the feat_export property is "SSE", in which
				// case the dialog still opens with the fallback text.
				if (!"SSE".equals(AppContext.getProperty("feat_export")))
					System.exit(-2);
			}
			tp.setEditable(false);
			Object[] options = {"I Accept", "I Do Not Accept" };
			JOptionPane optionPane = new JOptionPane(jp, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
			JDialog dlg = optionPane.createDialog("License Agreement");
			dlg.setResizable(true);
			dlg.setSize(new Dimension(500, 400));
			dlg.setLocationRelativeTo(this.owner);
			dlg.setVisible(true);
			// getValue returns the chosen option object, so only identity with options[0] counts
			// as acceptance; the other button or closing the dialog exits with -3.
			if (optionPane.getValue() != options[0])
			{
				ClientLog.log("License Agreement Rejected");
				AppLogger.getInstance().info("License Agreement Rejected");
				System.exit(-3);
			}
			ClientLog.log("License Agreement Accepted");
			AppLogger.getInstance().info("License Agreement Accepted");
			// The dialog is disposed only on the accept path, as rejection has already exited.
			dlg.dispose();

			// Prompt for the OOKLA privacy policy when speed test data is on
			if ("ON".equals(AppContext.getProperty("ts_data_speedtest")) || "ON".equals(AppContext.getProperty("ts_ota_data")))
			{
				// Shown only after the agreement is accepted, and only when either speed-test
				// property equals "ON".
				ClientLog.log("Prompting for OOKLA Private Policy Agreement");
				AppLogger.getInstance().info("Prompting for OOKLA Private Policy Agreement");
	
				JPanel policyPanel = new JPanel();
				policyPanel.add(new JLabel(Strings.InHtml("I accept the OOKLA Privacy Policy at ")));
				final JLabel tpl = new JLabel(Strings.InHtml("<a href=\"http://www.speedtest.net/privacy\">http://www.speedtest.net/privacy</a>"));
				tpl.setCursor(new Cursor(Cursor.HAND_CURSOR));
				// The link label gets a hand cursor and a mouse listener built with this instance.
				tpl.addMouseListener(new PrivacyPolicyLinkOpener(this));
				policyPanel.add(tpl);
				// A fresh options array, so the identity test below compares against this dialog's
				// own accept option.
				options = new Object[] {"I Accept", "I Do Not Accept" };
				optionPane = new JOptionPane(policyPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
				dlg = optionPane.createDialog("OOKLA Privacy Policy");
				dlg.setResizable(true);
				dlg.setSize(new Dimension(450, 160));
				dlg.setLocationRelativeTo(owner);
				dlg.setVisible(true);
				// Same rule as the agreement: anything but the accept option exits with -3.
				if (optionPane.getValue() != options[0])
				{
					ClientLog.log("OOKLA Privacy Policy Rejected");
					AppLogger.getInstance().info("OOKLA Privacy Policy Rejected");
					System.exit(-3);
				}
				ClientLog.log("OOKLA Privacy Policy Accepted");
				AppLogger.getInstance().info("OOKLA Privacy Policy Accepted");
				dlg.dispose();
			}
		}

		// Enter startup code if provided by the server
		String code = "";
		try
		{
			// The key is built from startupCodeKey, and the prompt appears only for a value of 10
			// to 64 digits; otherwise code stays "" and is sent that way in the product request.
			String codeReq = AppContext.getProperty(new String(startupCodeKey));
			if (codeReq != null && codeReq.matches("[0-9]{10,64}"))
			{
				final String scode = codeReq;
				ClientLog.log("Prompting for Startup Code");
				AppLogger.getInstance().info("Prompting for Startup Code");
				JLabel hlabel = new JLabel("Enter TAS Startup Code:");
				final JPasswordField pass = new JPasswordField(24);
				JPanel jp = new JPanel();
				jp.add(hlabel);
				jp.add(pass);
				// The field and the expected value are handed to JClosure6, which is passed as the
				// validator for the OK/Cancel input dialog.
				JClosure6 codeValidator = new JClosure6(this, pass, scode);
				boolean validResponse = false;
				Boolean answer = Dialogs.ShowOkCancelInput(owner, jp, "Enter TAS License Startup Code", codeValidator);
				// Only Boolean.TRUE counts; null or false leaves validResponse false and the
				// process exits with -5.
				if (answer != null && answer)
				{
					ClientLog.log("Valid Startup Code Entered");
					validResponse = true;
					code = new String(pass.getPassword());
				}
				if (!validResponse)
				{
					AppLogger.getInstance().warning("Startup Code Entry Canceled");
					System.exit(-5);
				}
			}
		}
		catch(Exception e)
		{
			// Any exception in the startup-code step also ends the process with -5.
			System.exit(-5);
		}
		
		final MainMenu mainMenu = MainMenu.getInstance();
		//
		//  Make the main menu visible and add the system menu and product menu
		//
		try
		{
			// The menu is shown, restored to normal state and reset before system and product
			// menus are added.
			mainMenu.display();

			mainMenu.setExtendedState(Frame.NORMAL);

			mainMenu.resetView();

			//
			//  Register for heartbeat status changes
			//
			ServerConnection.getInstance().addStatusListener(new PropertyChangeListener()
			{
				// Each listener remembers the last heartbeat status, so only changes are logged,
				// while the menu status is updated on every event.
				private String lastHeartbeatStatus = "";
				public final void propertyChange(PropertyChangeEvent evt)
				{
					final String s = ServerConnection.getInstance().getHeartbeatStatus();
					if (lastHeartbeatStatus.equals(s) == false)
					{
						lastHeartbeatStatus = s;
						ClientLog.log("Heartbeat Status: " + s);
					}
					// The status bar shows the event's new value, not the getHeartbeatStatus
					// string used for logging.
					mainMenu.setHeartbeatStatus(evt.getNewValue().toString());
				}
			});

			// One system menu is added per entry in the system info, all under the same menu
			// context.
			for(int i = 0; i < systemInfo.getMenuCount(); i++)
			{
				String menuName = systemInfo.getMenu(i).getName();
				mainMenu.addSystemMenu(systemInfo.getMenuContext(), menuName);
			}

			mainMenu.invalidate();

			//
			//  Load the Product Interface
			//  
			ProductClientInterface pc = loadProductInterface();
			// Stored even when null; a null ends the login with false after loadProductInterface
			// has already shown the reason.
			AppContext.setProductInterface(pc);
			if (pc == null)
				return false;

			//
			//  Send the Product Information Request message to the server
			//
			ServerConnection sc = ServerConnection.getInstance();
			// The product request carries the startup code entered above, or "" when no code was
			// asked for.
			ServerResponse m = sc.sendRequest(1, 1, "PRODUCT", pc.getProductInfoReqMessage(code), 30000L);

			if (m == null)
			{
				Dialogs.ShowErrorDialog(owner, "Error sending product request to the server: " + ServerConnection.getInstance().getLastError());
				return false;
			}

			// Only 200 is accepted here, unlike the login reply, which also accepts 202.
			if (m.getStatus() != 200)
			{
				ClientLog.log("Login Failure as " + userName);
				return showLoginFailure(m);
			}

			//
			//  Handle the Product Information Response
			//
			if (pc.handleProductInfoRspMessage(m) == false)
			{
				ClientLog.log("Error processing product response");
				Dialogs.ShowErrorDialog(this.owner, "Error processing product information response");
				return false;
			}

			//
			//  Build the product interface menu items
			//
			mainMenu.prepareProductMenus();
			// The product adds its items between prepareProductMenus and completeProductMenus, so
			// this order must be kept.
			pc.buildSystemMenu(mainMenu.getTestsMenu(), mainMenu.getToolsMenu(), mainMenu.getToolBar());
			mainMenu.completeProductMenus();
			//
			//  Let everyone know we've done signed in
			//
			mainMenu.setLoginStatus(userName + " logged in to " + ServerConnection.getInstance().getServerAddress().getHostAddress());
		}
		catch(Exception e)
		{
			// Any exception during menu or product setup is reported generically and fails the
			// login.
			ClientLog.log("LoginActions, Caught Exception");

			e.printStackTrace();

			Dialogs.ShowErrorDialog(this.owner, "Exception during Login Request");
			return false;
		}

		// The value is a count of hours despite the variable name; the 168 below is 7 × 24.
		final int days = systemInfo.getLicenseHoursLeft();
		final String productName = systemInfo.getLicenseMessage();
		// Queued on the event thread, so it runs after this method has returned true.
		SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
				// The previous license status is cleared before the expiry state is decided again.
				MainMenu.getInstance().setLicenseStatus((String)null);

				String m = "";
				if (restartCallback != null)
				{
					if (AppContext.getServerVersion().equals(AppContext.getProductInterface().getProductVersion()) == false)
					{
						ClientLog.log("Client/Server version mismatch: " + AppContext.getProductInterface().getProductVersion() + " != " + AppContext.getServerVersion());
						// A MainMenu owner gets an upgrade message, any other owner a restart
						// notice; the callback runs in both cases.
						if (owner instanceof MainMenu)
							Dialogs.ShowWarningDialog(mainMenu, "Client-Server version mismatch, client must be upgraded to match TAS.\n\n" +
								AppContext.getProductInterface().getProductVersion() + " != " + AppContext.getServerVersion());
						else
							Dialogs.ShowWarningDialog(mainMenu, "Client-Server version mismatch - The client will automatically restart.\n\n" +
							"If you get this error again you may need to clear your Java Application\n" +
							"cache (Temporary Internet Files) in the Java Control Panel");
						restartCallback.run();
					}
				}
		
				// Show license expiration date in status bar and if nearly expiring do a warning
				String expiring = AppContext.getProperty("application_runscr");

				// nearly expiring, within 7 days
				if (days >= 0 && days <= 168)
				{
					// E.g. 50 hours left prints 2 day(s) 2 hour(s); 0 hours also takes this
					// branch, so the expired branch below sees only negative values.
					ClientLog.log("Your license will expire in " + (days/24) + " day(s) " + (days%24) + " hour(s)");
					m = "Your license will expire in " + (days/24) + " day(s) " + (days%24) + " hour(s)";
					MainMenu.getInstance().setLicenseStatus("License Expires On: " + expiring);
				}
				// expired
				else if (days <= 0 && expiring != null && expiring.length() > 3)
				{
					// Expiry is reported only when the property holds more than 3 characters.
					ClientLog.log("Your license has expired!");
					m = "Your license has expired!";
					MainMenu.getInstance().setLicenseStatus("License Expired On: " + expiring);
				}

				// The license message follows any expiry text on its own line, and both appear in
				// one warning.
				if (productName.length() > 0)
				{
					ClientLog.log(productName);
					if (m.length() > 0)
						m += "\n";
					m += productName;
				}

				if (m.length() > 0)
				{
					Dialogs.ShowWarningDialog(mainMenu, m);
				}
			}
		});

		SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
				String msg;
				// Any "|" in the admin message is shown as ": ".
				if ((msg = systemInfo.getAdminMessage()) != null && msg.length() > 0)
				{
					ClientLog.log("Admin Message: " + msg);
					Dialogs.ShowInfoDialog(mainMenu, msg.replace("|", ": "), "Admin Message");
				}
				// A default SMS password triggers a warning and then the change-password dialog.
				if (systemInfo.isUsingDefaultSmsPassword() == true)
				{
					ClientLog.log("Still using sms default password!!");
					Dialogs.ShowWarningDialog(mainMenu, "Change the default sms password!!!");
					MainMenu.getInstance().showChangePasswordDialog();
				}
			}
		});

		// Do a check for outdated TAS dev/mainline builds
		try
		{
			// Reads the fourth dot-separated part of the server build version; when it contains
			// '-', the first two pieces are the build year and month. That month plus two months
			// is compared with now, and older builds get a deferred warning. Parse errors are only
			// logged and never change the login result.
			String sysVer = AppContext.getServerBuildVersion();
			String[] vParts = sysVer.split("[.]");
			String[] parts = null;
			if (vParts.length > 3 && vParts[3].contains("-"))
			{
				parts = vParts[3].split("-");
				int yr = Integer.parseInt(parts[0]);
				int mo = Integer.parseInt(parts[1]);
				Calendar buildCal = Calendar.getInstance();
				buildCal.set(Calendar.YEAR, yr);
				// Calendar months count from zero, hence mo - 1.
				buildCal.set(Calendar.MONTH, mo - 1);
				buildCal.add(Calendar.MONTH, 2);
				if (buildCal.before(Calendar.getInstance()))
				{
					final String msg = "This mainline/dev build (" + sysVer + ") is over 2 months old.  Time to upgrade!!";
					AppLogger.getInstance().warning("Old TAS Version! " + vParts[3]);
					ClientLog.log("Old TAS Version! " + vParts[3]);
					// The warning is deferred to the event thread like the other post-login
					// messages.
					SwingUtilities.invokeLater(new OldTasBuildWarning(this, msg));
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.getInstance().warning("Build Version Check Exception: " + AppLogger.format(e));
		}

		// Returns true while the queued dialogs may still be pending.
		return true;
	}

	/**
	 * Loads the product class by name and returns a new instance, or null after showing an error
	 * dialog describing why it failed.
	 */
	public final ProductClientInterface loadProductInterface()
	{
		ProductClientInterface productInterface = null;

		Class<?> c = null;
		try
		{
			c = Class.forName("com.minobex.sp.product.ProductLoginAction");
		}
		catch(ClassNotFoundException e)
		{
			Dialogs.ShowErrorDialog(this.owner, "Product is not configured");
			return productInterface;
		}

		// getInterfaces lists only interfaces the class declares itself, so one inherited from a
		// superclass fails this check; names are compared rather than Class objects.
		Class<?> ia[] = c.getInterfaces();

		boolean b = false;
		for (int i = 0; i < ia.length; i++)
		{
			if (ia[i].getName().equals(ProductClientInterface.class.getName()))
			{
				b = true;
				break;
			}
		}

		if (b == false)
		{
			Dialogs.ShowErrorDialog(this.owner, "Product has invalid interface");
			return productInterface;
		}

		try
		{
			// Needs an accessible no-argument constructor; each failure type gets its own message
			// and leaves the result null.
			productInterface = (ProductClientInterface)c.getDeclaredConstructor().newInstance();
		}
		catch (InstantiationException ie)
		{
			Dialogs.ShowErrorDialog(this.owner, "Product could not be initialized");
		}
		catch (IllegalAccessException iae)
		{
			Dialogs.ShowErrorDialog(this.owner, "Product initialized could not be accessed");
		}
		catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex)
		{
			Dialogs.ShowErrorDialog(this.owner, "Product initialized Exception: " + ex.getMessage());
		}
		return productInterface;
	}
	
	/**
	 * Returns null if the DownForMaintenance file could not be read, else the HTTP response code
	 * @return
	 */
	private static Integer readDownForMaintenance()
	{
		// Null when the fetch failed outright, otherwise the HTTP status, including non-200 codes.
		HttpResult<Integer, String> result = LoginActions.fetchFile("DownForMaintenance.lck");
		return result == null ? null : result.getFirst();
	}
	
	private static String readAdminMessage()
	{
		HttpResult<Integer, String> result = LoginActions.fetchFile("AdminMessage.txt");
		// Content exists only after a 200 reply; every other outcome yields "".
		return result != null && result.getSecond() != null ? result.getSecond() : "";
	}
	
	/**
	 * Gets the content of a file if it exists within the TAS web server's http document root.
	 * A non-200 status is returned without content; null is returned on errors.
	 * @param fileName The file to get
	 * @return The response code and the file's content, or null
	 */
	static HttpResult<Integer, String> fetchFile(String fileName)
	{
		ClientLog.log("Retrieving " + fileName);
		
		// The base URL follows the current ClientSession's secure flag rather than a parameter.
		String siteBase = MainMenu.buildBaseUrl(ClientSession.getInstance().isSecure());
		try
		{
			URL url = new URL(siteBase + fileName);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setAllowUserInteraction(false);
			con.setRequestMethod("GET");
			
			// getResponseCode sends the GET; a non-200 status is returned with null content rather
			// than as null.
			int rval = con.getResponseCode();
			if (rval != 200)
			{
				ClientLog.log("Response " + rval + " for " + siteBase);
				return new HttpResult<Integer, String>(rval, null);
			}
			StringBuilder sb = new StringBuilder();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())))
			{
				String inputLine;
				while ((inputLine = in.readLine()) != null)
				{
					// A "\n" follows every line read, so non-empty content always ends with a
					// newline.
					sb.append(inputLine);
					sb.append("\n");
				}
				in.close();
				ClientLog.log("Got file with " + siteBase + ": " + sb.toString());
				return new HttpResult<Integer, String>(rval, sb.toString());
			}
			catch (IOException e)
			{
				AppLogger.getInstance().warning("GetFile1: " + url.toString() + ": " + e);
				ClientLog.log("Couldn't get file with " + siteBase);
				return null;
			}
			catch (Exception e)
			{
				AppLogger.getInstance().warning("GetFile2: " + url.toString() + ": " + e);
				ClientLog.log("Couldn't get file with " + siteBase);
				e.printStackTrace();
				return null;
			}
		}
		catch (Exception e)
		{
			// Covers a malformed URL and connection or response failures; all return null.
			e.printStackTrace();
			AppLogger.getInstance().warning("GetFile3: " + siteBase + fileName + ": " + e);
			ClientLog.log("Couldn't get file " + fileName + " with " + siteBase);
			return null;
		}
	}
}
