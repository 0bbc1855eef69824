/*
 * Presents a modal login dialog that collects a server, user name, password and TLS choice and
 * hands them to LoginActions for a normal or SSO login. The Frame constructor builds the widgets
 * through buildUi, then sets up one of three modes: server-launched (read-only server field, saved
 * secure port, SSO detection), shared (SsoFormPanel replaces the main panel and supplies history
 * entries) or standalone (editable history combo boxes). onLoginClicked and onSsoClicked read
 * whichever widgets the mode shows and strip a numeric port from the server text. On success they
 * record the secure port in ClientPreferences and the login in LoginHistory, then dispose the
 * dialog.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.LoginHistory;
import com.minobex.sp.client.framework.ProductClientInterface;
import com.minobex.sp.client.widgets.HistoryComboBox;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.HistoryComboEditor;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * All widgets are created as fields and laid out once by buildUi; the constructors then change
 * visibility and content rather than rebuilding, so a widget hidden in one mode still exists and
 * can still be read by the handlers.
 */
public final class LoginDialog extends JDialog {
	/**
	 * Tooltip for the SSO button, wrapped in bold HTML by Strings.InBoldHtml.
	 */
	private static final String ssoHelpText = Strings.InBoldHtml("(SSO)Single sign-on login.<br>Requires the user to configure the OIDC authentication method in the server setting. <br>When logging in via SSO, users do not need to enter their username and password in the Landslide Login modal");
    /**
     * Set only in server-launched mode from ClientSession.getHost; it forms the preference key
     * "_P4:" plus host, used to look up a secure port saved by an earlier successful login.
     */
    private String tasHost;
    private final JPanel mainPanel = new JPanel();
    private final JButton loginButton = new JButton();
    private final JPanel userPanel = new JPanel();
    private final JLabel passwordLabel = new JLabel();
    private final JLabel homepageLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JButton resetButton = new JButton();
    private final JButton exitButton = new JButton();
    private final BoxLayout mainLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
    private final JLabel userNameLabel = new JLabel();
    private final BoxLayout userLayout = new BoxLayout(userPanel, BoxLayout.Y_AXIS);
    private final JPanel passwordPanel = new JPanel();
    private final BoxLayout passwordLayout = new BoxLayout(passwordPanel, BoxLayout.Y_AXIS);
    private final JPanel serverPanel = new JPanel();
    private final BoxLayout serverLayout = new BoxLayout(serverPanel, BoxLayout.Y_AXIS);
    /**
     * Editable history combos used in standalone and shared layouts; server-launched mode hides
     * them in favour of userNameField and serverField, and the login handlers test
     * serverCombo.isVisible() to decide which pair to read.
     */
    private final HistoryComboBox userCombo = new HistoryComboBox();
    private final HistoryComboBox serverCombo = new HistoryComboBox();
    private final JTextField userNameField = new JTextField(); // Shown when launched from the TAS
    private final JTextField serverField = new JTextField(); // Shown when launched from the TAS
    /**
     * In shared mode this same instance is passed to SsoFormPanel, so the dialog and the form
     * panel work on one history object.
     */
    private final LoginHistory loginHistory = new LoginHistory(); // Stored hosts, users and TLS settings
    private final JPanel tlsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    /**
     * Package-private; its selection decides the tls flag and whether a port is read for
     * LoginActions, and openUrl passes it to MainMenu.buildBaseUrl.
     */
    final JCheckBox tlsCheckBox = new JCheckBox(); // Where we are going to get the login secure state
    /**
     * Chosen in the Frame constructor: server-launched mode passes an extra LClosure4 argument,
     * the other modes do not. The login handlers need it set before they run.
     */
    private LoginActions authenticator = null;

    // Spacing for the button row
    private Component leftGlue, strutOne, strutTwo, strutThree, rightGlue;

    // Used in shared mode in place of the main panel
    private SsoFormPanel ssoFormPanel = null;
    /**
     * Holds Login, SSO, Reset and Exit between glue and struts; in shared mode buildUi moves it
     * out of mainPanel into the SOUTH region of ssoFormPanel.
     */
    private final JPanel buttonPanel = new JPanel();

    private final JLabel portLabel = new JLabel("  Port  ");
    /**
     * Holds the secure port as a long; it is read through getGTEandLTE with bounds 0 and 65535 and
     * is enabled only while tlsCheckBox is selected.
     */
    private final LongTextField portField = new LongTextField(5, false);
    private final JPanel statusPanel = new JPanel();
    /**
     * Placeholder text, replaced with the product version when the server-launched constructor can
     * load the product interface.
     */
    private final JLabel versionLabel = new JLabel("Landslide v<UNKNOWN>");
    private final JPanel browserPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final JButton homeButton = new JButton("GO");
    /**
     * Visible by default; in server-launched mode its visibility follows SSO detection and the alt
     * shift S toggle. Clicking it runs onSsoClicked.
     */
    private final JButton ssoButton = new JButton("SSO");

    /**
     * Builds the same widgets as the Frame constructor but skips mode setup, help keys and history
     * loading, so the combos start empty; exceptions from buildUi propagate to the caller.
     */
    public LoginDialog() throws Exception {
        buildUi();
        authenticator = new LoginActions(this.getParent());
        ClientLog.installHotkey(getRootPane(), "alt shift L");
    }

    /**
     * buildUi failures are printed and not rethrown, so the dialog still gets an authenticator and
     * mode setup. buildUi has to run first because it creates ssoFormPanel, which the shared-mode
     * branch below tests.
     */
    public LoginDialog(Frame frame) {
        super(frame);
        try {
            buildUi();
            ClientLog.installHotkey(this.getRootPane(), "alt shift L");
            // F1 and control F1 both open the client help page through openUrl, so the help URL
            // uses the current TLS choice for its base.
            AbstractAction showHelpAction = new AbstractAction() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    openUrl("help/start/client/standalone_client_and_standalone_tas_manager_console.htm");
                }
            };
            JRootPane root = this.getRootPane();
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
            root.getActionMap().put("openHelp", showHelpAction);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // In server-launched mode alt shift S lets the user flip SSO button visibility by hand,
        // overriding the detection result further down.
        if (ClientSession.getInstance().isServerLaunched()) {
            authenticator = new LoginActions(this.getParent(), new LClosure4(this));

            AbstractAction showSsoAction = new AbstractAction() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    // Turning SSO on forces TLS selected and disables the checkbox; the else
                    // branch changes only the tooltips.
                    ssoButton.setVisible(!ssoButton.isVisible());
                    validate(); // redisplays ssoButton
                    ClientLog.log("LD.toggle SSO " +(ssoButton.isVisible() ? "ON" : "OFF"));
                    if (ssoButton.isVisible()) {
                        // SSO requires secure connection
                        tlsCheckBox.setSelected(true);
                        tlsCheckBox.setEnabled(false);
                        tlsCheckBox.setToolTipText("Must use a Secure TLS connection to the TAS for communications with SSO");
                        loginButton.setToolTipText("Login to Landslide with Local Auth (sms or local auth users only)");
                    } else {
                        tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications");
                        loginButton.setToolTipText(Strings.InHtml("Login to Landslide. If you are looking for SSO, hotkey Shift-Alt-S<br/>or try restarting your Client to reload the indicator from the TAS"));
                    }
                }
            };
            JRootPane root = this.getRootPane();
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt shift S"), "showSso");
            root.getActionMap().put("showSso", showSsoAction);

        } else {
            authenticator = new LoginActions(this.getParent());
        }
        
        LoginDialog thisDialog = this; 
        
        // Called after buildUi has set the size, so the centring over the main menu uses the final
        // dimensions (800x400 or 460x260).
        this.setLocationRelativeTo(MainMenu.getMainMenu());

        final ClientSession clientSession;
        // Server-launched mode: show the read-only server field and the GO button, and fill the
        // field from the session host.
        if ((clientSession = ClientSession.getInstance()).isServerLaunched()) {
            thisDialog.serverField.setVisible(true);
            thisDialog.homeButton.setVisible(true);
            thisDialog.tasHost = clientSession.getHost();
            System.out.println("TAS HOST (IP-Address or FQDN): " + thisDialog.tasHost);
            System.out.println("Apache Port: " + clientSession.getApachePort());
            System.out.println("TAS Port: " + clientSession.getTasPort());

            if (clientSession.getApachePort() == null || 0 == clientSession.getApachePort()) {
                thisDialog.serverField.setText(clientSession.getHost());
            } else {
                thisDialog.serverField.setText(thisDialog.tasHost + ":" + clientSession.getApachePort());
            }

            // Remember if they changed the secure port for this particular node
            String str; 
            Long securePort;
            
            // Try getting local port first, default to global from clientSession
            // if null.
            if (null != (securePort = DataUtil.GetLong(str = ClientPreferences.getInstance().get("_P4:" + thisDialog.tasHost)))) {
                ClientLog.log("Using saved secure port="+securePort);
            }
            else { // use the global 
                securePort = clientSession.getTasPort();
            }
            
            // A nonzero port also pre-selects TLS. E.g. a saved 9443 shows 9443 with TLS on, while
            // no saved value and a null or 0 session port shows 8181 with TLS off, and the two
            // lines that follow then disable the port widgets.
            if (securePort != null && 0 != securePort) {
                thisDialog.portField.setValue(securePort);
                thisDialog.tlsCheckBox.setSelected(true);
            } else {
                thisDialog.portField.setValue(8181L); // Default
            }
            thisDialog.portLabel.setEnabled(thisDialog.tlsCheckBox.isSelected());
            thisDialog.portField.setEnabled(thisDialog.portLabel.isEnabled());
            // Hide combo boxes so that these are displayed as single entry fields
            thisDialog.serverCombo.setVisible(false);
            thisDialog.userNameField.setVisible(true);
            thisDialog.userCombo.setVisible(false);
            thisDialog.userNameField.requestFocusInWindow();
            thisDialog.resetButton.setVisible(false);

            // Show the product version when available
            ProductClientInterface client;
            // loadProductInterface may return null, in which case the placeholder version text
            // stays.
            if ((client = thisDialog.authenticator.loadProductInterface()) != null) {
                thisDialog.versionLabel.setText("Landslide v" + client.getProductVersion());
            }

            Throwable cause;
            try {
                // SSO detection follows the fetched file's HTTP status: 200 shows the SSO button
                // and locks TLS on; any other status hides it and adds the alt shift S hint to the
                // Login tooltip; a null result or any Throwable shows the button but leaves the
                // TLS checkbox enabled.
                ClientLog.log("Checking for SSO mode");
                HttpResult result = LoginActions.fetchFile("_cf_ssoenabled");
                if (result == null) {
                    System.out.println("Unable to determine if SSO is enabled");
                    ClientLog.log("LD.SSO mode not determined");
                    thisDialog.ssoButton.setVisible(true);
                    thisDialog.tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications.  Must be used for SSO to work.");
                    thisDialog.tlsCheckBox.setEnabled(true);
                } else {
                    System.out.println("Determined if SSO is enabled: " + (result.getCode() == 200));
                    thisDialog.ssoButton.setVisible((result == null ? false : result.getCode() == 200));
                    if (thisDialog.ssoButton.isVisible()) {
                        ClientLog.log("LD.SSO determined enabled " + result.getCode()+":"+result.getBody());
                        // SSO requires secure connection
                        thisDialog.tlsCheckBox.setSelected(true);
                        thisDialog.tlsCheckBox.setEnabled(false);
                        thisDialog.tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications.  Must be used for SSO to work.");
                    }
                    else {
                        ClientLog.log("LD.SSO determined disabled "+(result == null ? "N/A" : result.getCode()));
                        thisDialog.loginButton.setToolTipText(Strings.InHtml("Login to Landslide. If you are looking for SSO, hotkey Shift-Alt-S<br/>or try restarting your Client to reload the indicator from the TAS"));
                        thisDialog.tlsCheckBox.setEnabled(true);
                    }
                }
            } catch (Throwable e) {
                cause = e;
                AppLogger.getInstance().warn("Unable to determine SSO: " + cause);
                System.out.println("Unable to determine SSO");
                ClientLog.log("LD.SSO not determined: " + cause);
                thisDialog.ssoButton.setVisible(true);
                thisDialog.tlsCheckBox.setToolTipText("Use a Secure TLS connection to the TAS for communications.  Must be used for SSO to work.");
                thisDialog.tlsCheckBox.setEnabled(true);
            }


        } else { // Not on a server
            // Standalone and shared layouts: the port label and field follow the checkbox's
            // initial selection.
            thisDialog.portLabel.setEnabled(thisDialog.tlsCheckBox.isSelected());
            thisDialog.portField.setEnabled(thisDialog.portLabel.isEnabled());

            // Bring this up with whatever was entered last
            if (clientSession.isSharedMode() && thisDialog.ssoFormPanel != null) {
                if (!thisDialog.loginHistory.loadSharedHistory()) {
                    MainMenu.getInstance().getStatusLabel().setText("Unable to load host/user lists - starting new lists");
                }
                thisDialog.ssoFormPanel.refresh();
            } else {
                thisDialog.loadHistoryLists();
            }
        } // not on a server
        ClientLog.installHotkey(thisDialog.getRootPane(), "alt shift L");
    }


    /**
     * Resets the form to user sms with empty password and server, clears the status label and
     * makes Login the Enter-key default again. Because the dialog is modal, setVisible(true)
     * blocks the caller until the dialog is hidden or disposed.
     */
    public final void showLoginForm() {
        ((HistoryComboEditor) userCombo.getEditor()).setText("sms");
        passwordField.setText("");
        ((HistoryComboEditor) serverCombo.getEditor()).setText("");
        MainMenu.getInstance().getStatusLabel().setText("");
        this.getRootPane().setDefaultButton(loginButton);
        setVisible(true);
    }

    /**
     * Reset handler: empties the editors, both combo lists and loginHistory. In shared mode any
     * entries still present are cleared and saved so the emptied list persists, then the form
     * panel is refreshed.
     */
    public final void clearAllFields() {
        ((HistoryComboEditor) userCombo.getEditor()).setText("");
        passwordField.setText("");
        ((HistoryComboEditor) serverCombo.getEditor()).setText("");
        userCombo.removeAllItems();
        serverCombo.removeAllItems();
        loginHistory.clear();
        if (ClientSession.getInstance().isSharedMode() && ssoFormPanel != null) {
            // Drop the stored entries and save the emptied list
            if (loginHistory.entries.size() > 0) {
                loginHistory.entries.clear();
                loginHistory.save();
            }
            ssoFormPanel.refresh();
        }
        MainMenu.getInstance().getStatusLabel().setText("All stored fields were removed");
        setVisible(true);
    }

    @Override
    public final void dispose() {
        // Disposal happens only when AppContext has a current context; otherwise the dialog stays
        // alive. The login handlers call this after a successful login.
        if (AppContext.getCurrent() != null) {
            super.dispose();
        }
    }

    /**
     * Creates and wires every widget, then picks the content pane: shared mode gets a resizable
     * 800x400 window holding ssoFormPanel, the others a fixed 460x260 window holding mainPanel. It
     * runs before any mode setup, so listeners added here cannot assume which widgets are visible.
     */
    private void buildUi() throws Exception {

        // Glue on both sides centres the buttons; the three 5-pixel struts separate them.
        leftGlue = Box.createGlue();
        strutOne = Box.createHorizontalStrut(5);
        strutTwo = Box.createHorizontalStrut(5);
        strutThree = Box.createHorizontalStrut(5);
        rightGlue = Box.createGlue();

        // Each button gets the same 85x25 minimum, preferred and maximum size so BoxLayout cannot
        // stretch or shrink it.
        loginButton.setText("Login");
        loginButton.setMaximumSize(new Dimension(85, 25));
        loginButton.setPreferredSize(new Dimension(85, 25));
        loginButton.setFont(new Font("Dialog", Font.BOLD, 12));
        loginButton.setMinimumSize(new Dimension(85, 25));
        loginButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onLoginClicked();
            }
        });
        
        ssoButton.setToolTipText(ssoHelpText);
        ssoButton.setMaximumSize(new Dimension(85, 25));
        ssoButton.setPreferredSize(new Dimension(85, 25));
        ssoButton.setFont(new Font("Dialog", Font.BOLD, 12));
        ssoButton.setMinimumSize(new Dimension(85, 25));
        ssoButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onSsoClicked();
            }
        });
        
        resetButton.setText("Reset");
        resetButton.setMaximumSize(new Dimension(85, 25));
        resetButton.setPreferredSize(new Dimension(85, 25));
        resetButton.setFont(new Font("Dialog", Font.BOLD, 12));
        resetButton.setMinimumSize(new Dimension(85, 25));
        resetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clearAllFields();
            }
        });
        exitButton.setText("Exit");
        exitButton.setMaximumSize(new Dimension(85, 25));
        exitButton.setPreferredSize(new Dimension(85, 25));
        exitButton.setFont(new Font("Dialog", Font.BOLD, 12));
        exitButton.setMinimumSize(new Dimension(85, 25));
        exitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                exitApplication();
            }
        });

        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));
        mainPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 320));
        mainPanel.setMinimumSize(new Dimension(345, 320));
        mainPanel.setPreferredSize(new Dimension(345, 320));
        mainPanel.setLayout(mainLayout);
        mainPanel.setAlignmentX(0.0F);

        tlsCheckBox.setFont(StyleUtil.BOLD_FONT);
        tlsCheckBox.setToolTipText("Enable a secure TLS connection between the client and the TAS");
        tlsCheckBox.setText("Use Secure Connection (TLS)");
        // The ActionListener fires on user clicks but not on setSelected, which is why the
        // constructor sets the port widgets' enabled state directly after choosing the checkbox
        // state.
        tlsCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                portLabel.setEnabled(tlsCheckBox.isSelected());
                portField.setEnabled(portLabel.isEnabled());
            }
        });

        portLabel.setFont(StyleUtil.BOLD_FONT);
        portLabel.setToolTipText("Set the port for the Secure TAS Service (default would be 8181)");
        portField.setFont(StyleUtil.BOLD_FONT);
        portField.setToolTipText("Set the port for the Secure TAS Service (default would be 8181)");
        portField.setPreferredSize(new Dimension(75, 25));
        portField.setMaximumSize(new Dimension(120, 25));

        tlsPanel.setAlignmentX(0.0F);
        tlsPanel.setMaximumSize(new Dimension(335, 35));
        tlsPanel.setMinimumSize(new Dimension(335, 35));
        tlsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        serverPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        serverPanel.setLayout(serverLayout);
        serverPanel.setAlignmentX(0.0F);
        // Selecting or entering a server in the combo restores the TLS choice stored for that host
        // in loginHistory.
        serverCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                syncTlsWithHistory();
            }
        });

        // serverPanel stacks the label, the history combo, browserPanel (read-only field plus GO)
        // and the TLS row; in standalone layout browserPanel is present but its field and GO
        // button are hidden.
        serverPanel.add(homepageLabel, homepageLabel.getName());
        serverPanel.add(serverCombo, serverCombo.getName());
        serverPanel.add(browserPanel);
        serverPanel.add(tlsPanel, null);
        tlsPanel.add(tlsCheckBox, null);
        tlsPanel.add(portLabel, null);
        tlsPanel.add(portField, null);

        serverPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 75));
        mainPanel.add(serverPanel, serverPanel.getName());
        mainPanel.add(userPanel, userPanel.getName());
        mainPanel.add(passwordPanel);
        browserPanel.setPreferredSize(new Dimension(335, 20));

        serverField.setEditable(true);
        serverField.setVisible(false);
        serverField.setEditable(false);
        serverField.setPreferredSize(new Dimension(290, 20));

        StyleUtil.Apply(homeButton);
        homeButton.setPreferredSize(new Dimension(35, 20));

        browserPanel.add(serverField);
        browserPanel.add(homeButton);

        homeButton.setToolTipText("Launch browser to the Landslide Homepage or just click F1 to view help related to Standalone Client");
        // GO opens the base URL with an empty path, the homepage named by homepageLabel.
        homeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                openUrl("");

            }
        });
        homeButton.setVisible(false);

        userNameLabel.setText("User Name");
        userNameLabel.setMaximumSize(new Dimension(270, 14));
        userNameLabel.setPreferredSize(new Dimension(270, 14));
        userNameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        userNameLabel.setMinimumSize(new Dimension(70, 14));

        passwordLabel.setText("Password");
        passwordLabel.setMaximumSize(new Dimension(270, 14));
        passwordLabel.setPreferredSize(new Dimension(270, 14));
        passwordLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        passwordLabel.setMinimumSize(new Dimension(70, 14));

        homepageLabel.setText("TAS - Landslide Homepage");
        homepageLabel.setMaximumSize(new Dimension(270, 14));
        homepageLabel.setPreferredSize(new Dimension(270, 14));
        homepageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        homepageLabel.setMinimumSize(new Dimension(70, 14));

        passwordField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
        passwordField.setPreferredSize(new Dimension(4, 24));
        passwordField.setAlignmentX(0.0F);
        passwordField.setMinimumSize(new Dimension(4, 24));

        userPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        userPanel.setLayout(userLayout);
        userPanel.setAlignmentX(0.0F);

        // If we are logging into a server, we'll use a single instance in lieu of the combo box
        userPanel.add(userNameLabel, userNameLabel.getName());
        userPanel.add(userCombo, userCombo.getName());
        userPanel.add(userNameField);

        passwordPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        passwordPanel.setLayout(passwordLayout);
        passwordPanel.setAlignmentX(0.0F);

        passwordPanel.add(passwordLabel, passwordLabel.getName());
        passwordPanel.add(passwordField, passwordField.getName());

        // Buttons Panel content
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentX(0.0F);
        buttonPanel.setAlignmentY(0.5F);
        buttonPanel.add(leftGlue, null);
        buttonPanel.add(loginButton, loginButton.getName());
        buttonPanel.add(strutOne, null);
        buttonPanel.add(ssoButton, loginButton.getName());
        buttonPanel.add(strutTwo, null);
        buttonPanel.add(resetButton, resetButton.getName());
        buttonPanel.add(strutThree, null);
        buttonPanel.add(exitButton, exitButton.getName());
        buttonPanel.add(rightGlue, null);
        mainPanel.add(buttonPanel);
        
        // Left-aligned status row under the buttons holding versionLabel, with no gaps.
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusPanel.setMinimumSize(new Dimension(70, 20));
        statusPanel.setMaximumSize(new Dimension(4444, 20));
        statusPanel.setAlignmentX(0.0F);
        statusPanel.add(versionLabel);
        mainPanel.add(statusPanel);

        StyleUtil.Apply(versionLabel);
        
        userCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
        userCombo.setPreferredSize(new Dimension(4, 24));
        userCombo.setAlignmentX(0.0F);
        userCombo.setMinimumSize(new Dimension(4, 24));
        // Editable with history so the user can type a new value or pick a stored one;
        // loadHistoryLists fills the list later.
        userCombo.setEditable(true);
        userCombo.setHistoryEnabled(true);

        userNameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
        userNameField.setPreferredSize(new Dimension(4, 24));
        userNameField.setAlignmentX(0.0F);
        userNameField.setMinimumSize(new Dimension(4, 24));
        userNameField.setEditable(true);
        userNameField.setVisible(false);

        serverCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
        serverCombo.setPreferredSize(new Dimension(4, 24));
        serverCombo.setAlignmentX(0.0F);
        serverCombo.setMinimumSize(new Dimension(4, 24));

        serverCombo.setEditable(true);
        serverCombo.setHistoryEnabled(true);

        serverPanel.setMinimumSize(new Dimension(70, 65));

        // main
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("Landslide Client Login");
        setModal(true);
        // Shared mode passes loginHistory and loginButton to SsoFormPanel and moves buttonPanel
        // into it, so all four buttons sit under the form panel.
        if (ClientSession.getInstance().isSharedMode()) {
            this.setSize(800, 400);
            this.setResizable(true);
            ssoFormPanel = new SsoFormPanel(loginHistory, loginButton);
            mainPanel.remove(buttonPanel);
            ssoFormPanel.add(buttonPanel, BorderLayout.SOUTH);
            this.setContentPane(ssoFormPanel);
        } else {
            this.setSize(460, 260);
            this.setResizable(false);
            this.setContentPane(mainPanel);
            
        }
        
        // Clears the password each time this dialog becomes the active window, including when it
        // regains focus after a modal error dialog closes, so each attempt needs the password
        // typed again.
        addWindowListener(new WindowListener() {

        	
            public final void windowActivated(WindowEvent e) {
                if (e.getSource()==LoginDialog.this)
                	clearPassword();
            }

            public final void windowClosed(WindowEvent e) {
            }

            public final void windowClosing(WindowEvent e) {
            }

            public final void windowDeactivated(WindowEvent e) {
            }

            public final void windowDeiconified(WindowEvent e) {
            }

            public final void windowIconified(WindowEvent e) {
            }

            public final void windowOpened(WindowEvent e) {
            }
        });

        // Default button
        this.getRootPane().setDefaultButton(loginButton);
    }

    /**
     * Loads stored hosts and users into the combos. Items are added with the false flag inside the
     * loops and updateList is called once per combo afterwards; a null or empty array leaves that
     * combo untouched. The user editor is then prefilled with sms.
     */
    private void loadHistoryLists() {
        if (!loginHistory.loadHistory()) {
            MainMenu.getInstance().getStatusLabel().setText("Unable to load host/user lists - starting new lists");
        }
        String[] hosts = loginHistory.getHosts();
        String[] users = loginHistory.getUsers();
        if (hosts != null && 0 < hosts.length) {
            for (int i = 0; i < hosts.length; i++) {
                serverCombo.addHistoryItem(hosts[i], false);
            }
            serverCombo.updateList();
        }
        if (users != null && 0 < users.length) {
            for (int i = 0; i < users.length; i++) {
                userCombo.addHistoryItem(users[i], false);
            }
            userCombo.updateList();
        }
        ((HistoryComboEditor) userCombo.getEditor()).setText("sms");
    }

    /**
     * Ends the JVM with status 1 regardless of dialog state; the Exit button and any caller of
     * this static method share this path.
     */
    public static void exitApplication() {
        System.exit(1);
    }

    /**
     * Called from the window-activated listener.
     */
    public final void clearPassword() {
        passwordField.setText("");
    }

    /**
     * Reads credentials from the selected shared-mode entry or from the visible standalone
     * widgets, checks them, strips a numeric port suffix from the server text, then calls
     * authenticator.login; the dialog is disposed only when login returns true.
     */
    private void onLoginClicked() {
        final boolean sharedMode;
        sharedMode = ClientSession.getInstance().isSharedMode() && ssoFormPanel != null;
        
        Long securePort0 = 0L;
        LoginHistory.HistoryEntry entry = null;
        
        String username;
        String server;
        String password;
        boolean tls;
        
        // Shared mode takes everything, TLS included, from the entry chosen in ssoFormPanel;
        // securePort0 stays 0 because no port is read on this path.
        if (sharedMode) {
            entry = ssoFormPanel.getSelectedEntry();
            username = entry.userName;
            server = entry.host;      
            password = entry.password;      
            tls = entry.secure;
        } else {
            // Not shared mode i.e Standalone
            username = userNameField.getText();
            server = serverField.getText();
            
            if(serverCombo.isVisible()) {
                username = userCombo.getEditor().getItem().toString();  
                server = serverCombo.getEditor().getItem().toString();  
            }
            
            password = new String(passwordField.getPassword());
            tls = tlsCheckBox.isSelected();
            
            // The port is checked only with TLS on; a ValidationException is shown and aborts
            // before the empty-field check. Without TLS, 0 is sent as the port.
            if (tls) { // Only if secure mode get the port
                try {
                    securePort0 = portField.getGTEandLTE("SSL Port",0L,65535L);
                } catch (ValidationException ex) {
                    Dialogs.ShowErrorDialog(this.getParent(), ex);
                    return;
                }
            }
        }

        // Validate fields for empty values
        if (username.length() == 0 || password.length() == 0 || server.length() == 0) {
            Dialogs.ShowErrorDialog(this.getParent(), "Must enter all fields - Server, User Name, and Password");
            return;
        }
        // Make sure the port is valid
        int lastCloseBracketIdx = server.lastIndexOf("]");    //used for ipv6
        int lastColonIdx = server.lastIndexOf(':');
        if(lastColonIdx > lastCloseBracketIdx && lastColonIdx != -1 && server.split(":").length < 3 && server.matches("[0-9.:]*"))  //numeric address followed by a port
        {
            String hostNameCandidate = server.substring(lastColonIdx +1);
            int colCount = hostNameCandidate.length();
            if(colCount == 0)
            {
                 JOptionPane.showMessageDialog( this.getParent(), "Invalid Port Number", "Invalid Login", JOptionPane.WARNING_MESSAGE);
                 return;
            }
            for(int i = 0; i < colCount; i++)
            {
                char c = hostNameCandidate.charAt(i);
                int num = Character.getNumericValue(c);
                if( num < 0 || num > 9)
                {
                    JOptionPane.showMessageDialog( this.getParent(), "Invalid Port Number", "Invalid Login", JOptionPane.WARNING_MESSAGE);
                     return;
                }
            }
            // The checked port is dropped: only the host part goes to the login call, the
            // preference key and the history.
            server = server.substring(0, lastColonIdx);
        }
        // All fields have values, so attempt the login
        // Either the login is good, or there was information to tell the user, so we can return
        if (authenticator.login(username, password, server, tls, securePort0)) {
            if (sharedMode) {
                loginHistory.addEntry(entry);
            } else {
                if (tls) {
                    String lastUsedPort0 = String.valueOf(securePort0);
                    String str;
                    if (null == (str = ClientPreferences.getInstance().get("_P4:" + server)) || !str.equals(lastUsedPort0)) {
                        ClientLog.log("Remembering Secure port as "+"_P4:" + server+"=" + lastUsedPort0);
                        ClientPreferences.getInstance().put("_P4:" + server, lastUsedPort0);
                        ClientPreferences.getInstance().save();
                    }
                } else {
                    // A login without TLS removes any saved port for the host and saves only if
                    // something was removed, so the next server-launched start falls back to the
                    // session port.
                    ClientLog.log("Removing Secure port as "+"_P4:" + server+"=" + securePort0);

                    if (null != ClientPreferences.getInstance().remove("_P4:" + server)) {
                        ClientPreferences.getInstance().save();
                    }

                }
                // Items are added with true here, unlike the false used in loadHistoryLists;
                // loginHistory records the host with its TLS state so syncTlsWithHistory can
                // restore it.
                loginHistory.addLogin(server, username, tlsCheckBox.isSelected());
                userCombo.addHistoryItem(username, true);
                serverCombo.addHistoryItem(server, true);
            }
            dispose();
        }
    }

    /**
     * Same flow as onLoginClicked but only a server is needed: user and password are not read,
     * loginSso is called instead, and in standalone mode the success path saves or removes the
     * secure port without adding anything to loginHistory or the combos.
     */
    private void onSsoClicked() {
        final boolean sharedMode;
        sharedMode = ClientSession.getInstance().isSharedMode() && ssoFormPanel != null;
        
        Long securePort0 = 0L;
        LoginHistory.HistoryEntry entry = null;

        String server;
        boolean tls;
        
        if (sharedMode) {
            entry = ssoFormPanel.getSelectedEntry();
            server = entry.host;      
            tls = entry.secure;
        } else {
            // Not shared mode i.e Standalone
            server = serverField.getText();
            
            if(serverCombo.isVisible()) {
                server = serverCombo.getEditor().getItem().toString();  
            }
            
            tls = tlsCheckBox.isSelected();
            
            if (tls) { // Only if secure mode get the port
                try {
                    securePort0 = portField.getGTEandLTE("SSL Port",0L,65535L);
                } catch (ValidationException ex) {
                    Dialogs.ShowErrorDialog(this.getParent(), ex);
                    return;
                }
            }
        }

        // Validate fields for empty values
        if (server.length() == 0) {
            Dialogs.ShowErrorDialog(this.getParent(), "Must enter all fields - Server");
            return;
        }
        // Make sure the port is valid
        int lastCloseBracketIdx = server.lastIndexOf("]");    //used for ipv6
        int lastColonIdx = server.lastIndexOf(':');
        // Same numeric host:port check and stripping as in onLoginClicked; the two copies match,
        // so a change to one applies to the other.
        if(lastColonIdx > lastCloseBracketIdx && lastColonIdx != -1 && server.split(":").length < 3 && server.matches("[0-9.:]*"))  //numeric address followed by a port
        {
            String hostNameCandidate = server.substring(lastColonIdx +1);
            int colCount = hostNameCandidate.length();
            if(colCount == 0)
            {
                 JOptionPane.showMessageDialog( this.getParent(), "Invalid Port Number", "Invalid Login", JOptionPane.WARNING_MESSAGE);
                 return;
            }
            for(int i = 0; i < colCount; i++)
            {
                char c = hostNameCandidate.charAt(i);
                int num = Character.getNumericValue(c);
                if( num < 0 || num > 9)
                {
                    JOptionPane.showMessageDialog( this.getParent(), "Invalid Port Number", "Invalid Login", JOptionPane.WARNING_MESSAGE);
                     return;
                }
            }
            server = server.substring(0, lastColonIdx);
        }
        // All fields have values, so attempt the login
        // Either the login is good, or there was information to tell the user, so we can return
        if (authenticator.loginSso(server, tls, securePort0)) {
            if (sharedMode) {
                loginHistory.addEntry(entry);
            } else {
                if (tls) {
                    String lastUsedPort0 = String.valueOf(securePort0);
                    String str;
                    if (null == (str = ClientPreferences.getInstance().get("_P4:" + server)) || !str.equals(lastUsedPort0)) {
                        ClientLog.log("Remembering Secure port as "+"_P4:" + server+"=" + lastUsedPort0);
                        ClientPreferences.getInstance().put("_P4:" + server, lastUsedPort0);
                        ClientPreferences.getInstance().save();
                    }
                } else {
                    ClientLog.log("Removing Secure port as "+"_P4:" + server+"=" + securePort0);

                    if (null != ClientPreferences.getInstance().remove("_P4:" + server)) {
                        ClientPreferences.getInstance().save();
                    }

                }
            }
            dispose();
        }
    }

    /**
     * Runs on serverCombo actions. It does nothing while serverField is visible, i.e. in
     * server-launched mode where the combo is hidden. A null selection or a host not stored as
     * secure clears TLS.
     */
    final void syncTlsWithHistory() {
        // Only applies when the server combo is used instead of the single entry field
        if (serverField.isVisible()) {
            return;
        }

        // If the selected server is stored as secure, then sync the TLS checkbox to true
        if (null != serverCombo.getSelectedItem() && loginHistory.isSecure(serverCombo.getSelectedItem().toString())) {
            tlsCheckBox.setSelected(true);
        } else {
            tlsCheckBox.setSelected(false);
        }
    }

    /**
     * Opens base URL plus path in the desktop browser; the base comes from MainMenu.buildBaseUrl
     * with the current TLS choice, e.g. path "" for GO or the help page for F1.
     */
    final void openUrl(String path) {
        String uri = MainMenu.buildBaseUrl(tlsCheckBox.isSelected()) + path;

        try {
            URL url = new URL(uri);
            Desktop.getDesktop().browse(url.toURI());
            return;

        } catch (HeadlessException he) {
            he.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            ClientLog.log("LD.openURL, checking for OS");
            String os = System.getProperty("os.name");
            if ((os != null) && (os.startsWith("Win"))) {
                ClientLog.log("LD.windows, failed default browser");
                try {
                    String msg = "rundll32 url.dll,FileProtocolHandler " + new URL(uri);
                    ClientLog.log("LD.windows: "+msg);
                    Runtime.getRuntime().exec(msg);
                    return;
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            e.printStackTrace();
            System.out.println("os.name=" + System.getProperty("os.name"));
            StringSelection stringSelection = new StringSelection(uri);
            Dialogs.ShowErrorDialog(MainMenu.getMainMenu(), "Unable to launch browser on your system.\nThe following URL will be copied to your clipboard after you click OK:\n" + uri + "\nIf it doesn't work, you will have to enter address into your browser yourself.");
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
            return;
        }

        // Let the user know if you can't open the URL
        JOptionPane.showMessageDialog(MainMenu.getMainMenu(), "Unable to launch browser with URL");

    }

    
}
