/*
 * Swing internal frame that loads the server's SNMP trap, Kafka producer and user-authentication
 * settings, lets the user edit them on three panels picked from a tree, and writes them back. The
 * private constructor builds all widgets, sends a load request, copies the returned name/value
 * pairs into three config objects and then from those objects into the widgets. saveSettings runs
 * the reverse path: it validates as it goes and sends every pair in one save request.
 * actionPerformed handles nearly every button, box and check box, and always ends in
 * updateEnabledStates, which works out each widget's enabled state from the current selections and
 * the editable flag. Store files are uploaded through browseFile, and the path fields carry
 * PENDING markers that saveSettings copies into the Kafka config as they are.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.ConfirmDialogs;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.FileUploader;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.KafkaConfigInfo;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.OauthPasswordInfo;
import com.minobex.sp.comm.xml.system.OidcInfo;
import com.minobex.sp.comm.xml.system.OktaOidcInfo;
import com.minobex.sp.comm.xml.system.ParamList;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.comm.xml.system.SnmpConfigInfo;
import com.minobex.sp.comm.xml.system.TacacsPlusConfigInfo;
import com.minobex.sp.comm.xml.system.UserAuthSettingInfo;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class ServerSettingsFrame extends SSEJInternalFrame implements ActionListener, TreeSelectionListener
{
	/**
	 * Order matters here. The index of each name is the value the constructor picks for
	 * authMethodIndex (0 to 5) and the index authMethodBox reports. actionPerformed, saveSettings
	 * and updateEnabledStates compare against these exact strings, so renaming or reordering an
	 * entry must be matched in every one of those places.
	 */
	private static final String[] AUTH_METHOD_NAMES = { "Default", "LDAP", "TACACS+", "OKTA OIDC", "Jalririx OAuth", "OIDC"};
	    
    /**
     * Each option list below pairs a label with a value string equal to its own position, so a
     * combo box's selected index and the pair's value agree. The code stores these settings by
     * index: choosing the third trap level stores 2 in tsReadyLevel or tsNotReadyLevel.
     */
    private static NVPair[] TRAP_LEVELS          = new NVPair[] { new NVPair("cleared/0", "0"  ), new NVPair("warning/1"  , "1"  ), new NVPair("error/1", "2"  ) };
    /**
     * Index 0 means no protocol. updateEnabledStates enables the matching password field only for
     * a non-zero index, so choosing SHA (2) enables Auth Password and None (0) disables it.
     */
    private static NVPair[] SNMP_AUTH_PROTOCOLS  = new NVPair[] { new NVPair("None"  , "0"  ), new NVPair("MD5"   , "1"  ), new NVPair("SHA"  , "2"  ) };
    /**
     * Indexed the same way as SNMP_AUTH_PROTOCOLS: privacyProtocol stores the selected index, and
     * index 0 disables Privacy Password.
     */
    private static NVPair[] SNMP_PRIVACY_PROTOCOLS = new NVPair[] { new NVPair("None"  , "0"  ), new NVPair("DES"   , "1"  ), new NVPair("AES128"  , "2"  ) };
    /**
     * updateEnabledStates relies on these positions. Any index but 0 enables the store widgets, 2
     * and 3 enable the SASL widgets, and 1 and 3 enable ssl.key.password. For example,
     * SASL_PLAINTEXT (2) enables the SASL and store fields but leaves the key password disabled.
     */
    private static NVPair[] KAFKA_SECURITY_PROTOCOLS = new NVPair[] { new NVPair("PLAINTEXT"  , "0"  ), new NVPair("SSL"   , "1"),new NVPair("SASL_PLAINTEXT", "2"),new NVPair("SASL_SSL"  , "3") };
    /**
     * saslMechanism is saved and restored as an index into this array, so a loaded value of 3
     * selects GSSAPI and the order must not change.
     */
    private static NVPair[] SASL_MECHANISMS = new NVPair[] { new NVPair("PLAIN"  , "0"  ), new NVPair("SCRAM-SHA-256"   , "1"),new NVPair("SCRAM-SHA-512"  , "2"),new NVPair("GSSAPI"  , "3"),new NVPair("OAUTHBEARER"  , "4") };
    /**
     * Positions 0, 1 and 2 map to the file suffixes jks, p12 and pem. The same mapping appears in
     * the constructor, in the browse branches of actionPerformed and in saveSettings. Position 2
     * (PEM) also turns off the store password fields in updateEnabledStates.
     */
    private static NVPair[] KEYSTORE_TYPES = new NVPair[] { new NVPair("JKS"  , "0"  ), new NVPair("PKCS12"   , "1"),new NVPair("PEM"  , "2") };
    
    /**
     * Shared by every frame instance, so the file chooser reopens in the folder of the last
     * uploaded file. browseFile resets it to new File("") when it is no longer a readable
     * directory.
     */
    private static File lastBrowseDir = new File("");
    
    private static ServerSettingsFrame instance = null;
    /**
     * Creates the frame on first call and returns the same one until dispose clears the static
     * reference. Reopening after a close therefore builds new widgets and fetches the settings
     * from the server again.
     */
    public static ServerSettingsFrame getInstance()
    {
        if (instance == null)
        {
            instance = new ServerSettingsFrame();
        }
        return(instance);
    }
    
    /**
     * One connection serves both the load request in the constructor and the save request in
     * saveSettings.
     */
    private final ServerConnection session = ServerConnection.getInstance();
    
    /**
     * These three objects are the model between server and widgets. The constructor fills them
     * from the load response. saveSettings overwrites their fields from the form, then again from
     * the save response. The auth panels reload from userAuthConfig each time the method box
     * changes.
     */
    private final SnmpConfigInfo snmpConfig = new SnmpConfigInfo();
    private final KafkaConfigInfo kafkaConfig = new KafkaConfigInfo();
    private final UserAuthSettingInfo userAuthConfig = new UserAuthSettingInfo();
    
    /**
     * True only when the user session holds permission 6, the same check that shows OK and Apply,
     * and updateEnabledStates ANDs it into every SNMP and user-auth widget. It is assigned after
     * the try block, so the actionPerformed calls inside the constructor still read false. The
     * final updateEnabledStates call applies the real value.
     */
    private final boolean editable;
    /**
     * Starts equal to whether traps were already enabled on the server. The one-time
     * initial-enabling warning in saveSettings therefore appears only when traps go from off to on
     * within this frame.
     */
    private boolean trapWarningShown;
    
    /** Create a new dialog to configure the Server's settings */
    private ServerSettingsFrame()
    {
        JPasswordField dummyPassField = new JPasswordField();
        // Stays false if anything throws before the permission check, which leaves the SNMP and
        // user-auth settings read-only.
        boolean manageAuth = false;
        try
        {
            // Widgets and listeners must exist before any value is set below. Because the
            // listeners are already attached, the combo box selections that follow can reach
            // actionPerformed.
            buildComponents();

            // Users without permission 6 never see OK or Apply, so they can view and cancel but
            // not save.
            manageAuth = AppContext.getUserSession().hasPermission(6);
            okButton.setVisible( manageAuth);
            applyButton.setVisible( manageAuth);
            // The SIM Server trap check box is shown only when the license gives a positive number
            // for at least one of these two keys. Otherwise it stays hidden, but it is still
            // loaded from and saved to snmpConfig.
            int simSessions = AppContext.getLicense().readNumericValue("ts_sim_cln_sess");
            int sim5gSessions = AppContext.getLicense().readNumericValue("ts_sim_cln_5g_sess");
            boolean showSimTrap = simSessions > 0 || sim5gSessions > 0;
            simServerCheck.setVisible(showSimTrap);
            
            // Tell server to tell us the currently configured defaults
            RequestBuilder po = new RequestBuilder();
            // The load request carries an empty parameter list with operation 1. The same
            // ParamList is then reused to parse the reply, so after a successful parse getParams
            // holds the returned name/value pairs.
            ParamList trapParams = new ParamList();
            
            po.setOperation(1);
            po.setBody(trapParams.toXml());
            // The fourth argument is the XML built above. The last is 10 * 1000L (10,000), against
            // 150 * 1000L for the save in saveSettings.
            ServerResponse resp = session.sendRequest(0, 17, null, po.build(true), 10 * 1000L);
            ImportResponse req = new ImportResponse();
            
            // All five checks must pass: a non-null response, status 200, status text OK, a
            // decodable ImportResponse and a parsable payload. The short-circuit order matters,
            // because decode and parse fill req and trapParams as side effects.
            if (resp != null && resp.getStatusCode() == 200 && "OK".equals(resp.getStatusText()) &&
            		req.decode(resp.getData()) && trapParams.parse(req.getPayload()))
            {
            	// The same array of pairs is given to each of the three configs' update methods in
            	// turn.
            	NameValue[] nvp = trapParams.getParams().toArray(new NameValue[0]);
            	snmpConfig.update(nvp);
                kafkaConfig.update(nvp);
                userAuthConfig.update(nvp);
            	ClientLog.log("Server Settings Loaded");
        	}
            else
            {
            	// On failure the configs keep their newly constructed values, and the form below
            	// is filled from those.
            	Dialogs.ShowErrorDialog(this, "Unable to retrieve Server Settings");
            }

            // SNMP values have been loaded (or user will get a blank form). Initialize the dialog fields
            kafkaEnabledCheck.setSelected(kafkaConfig.enabled);
            cloudEventsCheck.setSelected(kafkaConfig.cloudEventsHeadersEnabled);
    		serversField.setText(kafkaConfig.servers);
    		clientIdField.setText(kafkaConfig.clientId);
    		// Combo boxes are restored by index. setSelectedIndex throws IllegalArgumentException
    		// for an index outside the list, and the catch at the end of the constructor would
    		// absorb it, skipping all the loading that follows.
    		securityProtocolBox.setSelectedIndex(kafkaConfig.securityProtocol);
    		saslMechanismBox.setSelectedIndex(kafkaConfig.saslMechanism);
    		saslJaasField.setText(kafkaConfig.saslJaasConfig);
    		keyPasswordField.setText(kafkaConfig.keyPassword);
    		truststorePathField.setText(kafkaConfig.truststore);
    		truststorePasswordField.setText(kafkaConfig.truststorePassword);
    		keystorePathField.setText(kafkaConfig.keystore);
    		keystorePasswordField.setText(kafkaConfig.keystorePassword);
    		// The store type is inferred from the path's suffix. A path ending in p12 selects
    		// PKCS12 (1), one ending in pem selects PEM (2), and anything else, including null,
    		// selects JKS (0). For example, a stored truststore of certs/client.p12 picks index 1.
    		int truststoreTypeIndex = 0;
    		if (null != kafkaConfig.truststore)
    		{
    			if (kafkaConfig.truststore.endsWith("p12"))
    			{
    				truststoreTypeIndex = 1;
    			}
    			else if (kafkaConfig.truststore.endsWith("pem"))
    			{
    				truststoreTypeIndex = 2;
    			}
    		}
    		truststoreTypeBox.setSelectedIndex(truststoreTypeIndex);
    		
    		// Same suffix rule as the truststore above, applied to the keystore path.
    		int keystoreTypeIndex = 0;
    		if (null != kafkaConfig.keystore)
    		{
    			if (kafkaConfig.keystore.endsWith("p12"))
    			{
    				keystoreTypeIndex = 1;
    			}
    			else if (kafkaConfig.keystore.endsWith("pem"))
    			{
    				keystoreTypeIndex = 2;
    			}
    		}
    		keystoreTypeBox.setSelectedIndex(keystoreTypeIndex);
    		
    		// Free-form key=value lines. saveSettings parses them and rejects keys listed in
    		// KafkaConfigInfo.PREDEFINED.
    		otherSettingsArea.setText(kafkaConfig.otherConfigs);
    		
    		// Each topic check box is ticked, and its field filled, only when ValidateTopic
    		// accepts the stored name. A rejected name leaves both at their construction defaults:
    		// unticked and empty.
    		String topicSys = kafkaConfig.topicSys;
    		if (KafkaConfigInfo.ValidateTopic(topicSys))
    		{
    			sysStatusCheck.setSelected(true);
    			sysStatusTopicField.setText(topicSys);
    		}
    		String topicRtLogs = kafkaConfig.topicRtLogs;
            if (KafkaConfigInfo.ValidateTopic(topicRtLogs))
    		{
    			rtLogsCheck.setSelected(true);
    			rtLogsTopicField.setText(topicRtLogs);
            } 
            String topicTests = kafkaConfig.topicTests;
            if (KafkaConfigInfo.ValidateTopic(topicTests))
    		{
            	testStartCheck.setSelected(true);
            	testStartTopicField.setText(topicTests);
            }
            String topicTestConfig = kafkaConfig.topicTestConfig;
            if (KafkaConfigInfo.ValidateTopic(topicTestConfig))
    		{
            	testConfigCheck.setSelected(true);
            	testConfigTopicField.setText(topicTestConfig);
            }
            String topicMeas = kafkaConfig.topicMeas;
            if (KafkaConfigInfo.ValidateTopic(topicMeas))
    		{
            	liveMeasCheck.setSelected(true);
            	liveMeasTopicField.setText(topicMeas);
            }
            // The throttle mode is matched by item value, not index. The interval replaces the 300
            // that buildComponents put in the field.
            throttleModeBox.setSelectedItem(kafkaConfig.measThrotType);
            throttleIntervalField.setValue((long) kafkaConfig.measThrot);
            String topicProcs = kafkaConfig.topicProcs;
            if (KafkaConfigInfo.ValidateTopic(topicProcs))
    		{
            	procsCheck.setSelected(true);
            	procsTopicField.setText(topicProcs);
            }
            String topicCrits = kafkaConfig.topicCrits;
            if (KafkaConfigInfo.ValidateTopic(topicCrits))
    		{
            	critsCheck.setSelected(true);
            	critsTopicField.setText(topicCrits);
            }
            String topicTextFiles = kafkaConfig.topicTextFiles;
            if (KafkaConfigInfo.ValidateTopic(topicTextFiles))
    		{
            	textFilesCheck.setSelected(true);
            	textFilesTopicField.setText(topicTextFiles);
            }
            String topicBinFiles = kafkaConfig.topicBinFiles;
            if (KafkaConfigInfo.ValidateTopic(topicBinFiles))
    		{
            	binFilesCheck.setSelected(true);
            	binFilesTopicField.setText(topicBinFiles);
            }
    		
            // Every SNMP widget is set from snmpConfig whether or not traps are enabled, so the
            // values are already in place when traps are switched on later.
            trapsEnabledCheck.setSelected( snmpConfig.trapsEnabled );
            // The retransmission box has no stored flag of its own: it is ticked when the period
            // is above 0, mirroring saveSettings, which stores 0 when the box is unticked. A
            // stored period of 15 ticks the box and shows 15; a stored 0 unticks it and shows 0.
            retransCheck.setSelected( snmpConfig.trapRetransPeriodMin > 0 );
            retransPeriodField.setValue( (long) snmpConfig.trapRetransPeriodMin);
            licServerStatusCheck.setSelected(snmpConfig.licServerStatus);
            tasStartedCheck.setSelected( snmpConfig.tasStartedEnabled );
            tasStoppingCheck.setSelected( snmpConfig.tasStoppingEnabled );
            hardDriveFullCheck.setSelected( snmpConfig.hardDriveLevelEnabled );
            tsStateCheck.setSelected( snmpConfig.tsStateEnabled );
            ueStateCheck.setSelected( snmpConfig.ueStateEnabled );
            simServerCheck.setSelected(snmpConfig.simServerEnabled);
            expLicCheck.setSelected(snmpConfig.expLicEnabled);
            expLicMinorField.setValue((long) snmpConfig.expLicMinorThreshold);
            expLicMajorField.setValue((long) snmpConfig.expLicMajorThreshold);
            expLicCriticalField.setValue((long) snmpConfig.expLicCriticalThreshold);
            trapReceiverField.setText(  snmpConfig.trapReceiverAddress );
            trapReceiverPortField.setValue((long) snmpConfig.trapReceiverPort);
            secondReceiverCheck.setSelected(snmpConfig.secondReceiverEnabled);
            secondReceiverField.setText(snmpConfig.trapSecondReceiverAddress);
            secondReceiverPortField.setValue((long) snmpConfig.trapSecondReceiverPort);
            hardDriveErrorPctField.setValue((long) snmpConfig.hardDriveErrorPct);
            hardDriveWarnPctField.setValue((long) snmpConfig.hardDriveWarningPct);
            tsNotReadyLevelBox.setSelectedIndex(snmpConfig.tsNotReadyLevel);
            tsReadyLevelBox.setSelectedIndex(snmpConfig.tsReadyLevel);
            tsHardDriveCheck.setSelected(snmpConfig.tsHardDriveLevelEnabled);
            tsHardDriveErrorField.setValue((long) snmpConfig.tsHardDriveErrorThreshold);
            tsHardDriveWarnField.setValue((long) snmpConfig.tsHardDriveWarningThreshold);
            
            // Only a v3 setting selects SNMPv3; anything else falls back to SNMPv2. saveSettings
            // writes back v3 or v2 from the radio state.
            if (snmpConfig.isSnmpVersionV3())
            {
                snmpV3Radio.setSelected(true);
            }
            else     // default or if value isn't "v3", use v2 as default
            {
                snmpV2Radio.setSelected(true);                
            }
            communityField.setText( snmpConfig.community );
            contextNameField.setText(snmpConfig.contextName);
            contextEngineField.setText(snmpConfig.contextEngineId);
            userNameField.setText(snmpConfig.securityUserName);
            authProtocolBox.setSelectedIndex(snmpConfig.authProtocol);
            authPasswordField.setText(snmpConfig.authPassword);
            privacyProtocolBox.setSelectedIndex(snmpConfig.privacyProtocol);
            privacyPasswordField.setText(snmpConfig.privacyPassword);
            
            trapWarningShown = snmpConfig.trapsEnabled;
            
            // Picks the first enabled method in AUTH_METHOD_NAMES order from index 1 to 5. If
            // several are enabled the earlier one wins; if none is, index 0 (Default) stays.
            int authMethodIndex = 0;
            if (userAuthConfig.ldap.enabled)
            {
            	authMethodIndex = 1;
            }
            else if (userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.TACACS_PLUS).enabled())
            {
            	authMethodIndex = 2;
            }
            else if (userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OKTA_OIDC).enabled())
            {
            	authMethodIndex = 3;
            }
            else if (userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.JALRIRIX_OAUTH).enabled())
            {
            	authMethodIndex = 4;
            }
            else if (userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OIDC).enabled())
            {
            	authMethodIndex = 5;
            }
            authMethodBox.setSelectedIndex(authMethodIndex);
            
            // Loads the chosen method's panel from its config object. The synthetic event below
            // repeats this load in the authMethodBox branch and also decides which panels are
            // visible.
            if (authMethodIndex == 1)
            {
            	ldapPanel.load(userAuthConfig.ldap);
            }
            else if(authMethodIndex == 2)
            {
            	tacacsPanel.load((TacacsPlusConfigInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.TACACS_PLUS));
            }
            else if(authMethodIndex == 3)
            {
            	oktaPanel.load((OktaOidcInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OKTA_OIDC));
            }
            else if(authMethodIndex == 4)
            {
            	oauthPanel.load((OauthPasswordInfo) userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.JALRIRIX_OAUTH));
            }
            else if(authMethodIndex == 5)
            {
            	oidcPanel.load((OidcInfo) userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OIDC));  
            }
            autoCreateCheck.setSelected(userAuthConfig.userAuthUserCreate);
            
            // A synthetic event with id -1 runs the authMethodBox branch directly, so exactly one
            // of the six auth panels is visible for the loaded method before the frame is shown.
            actionPerformed(new ActionEvent(authMethodBox, -1, ""));
            
            privMappingCheck.setSelected(userAuthConfig.enablePrivMapping);
            // privMappingCheck has no branch of its own in actionPerformed, so this event only
            // reaches the closing updateEnabledStates call.
            actionPerformed(new ActionEvent(privMappingCheck, -1, ""));
            sysAdminField.setText(userAuthConfig.mappingForSystemAdmin);
            testAdminField.setText(userAuthConfig.mappingForTestAdmin);
            testOperatorField.setText(userAuthConfig.mappingForTestOperator);
            groupPropertyField.setText(userAuthConfig.userGroupField);
            
            TreePath snmpPath = settingsTree.getNextMatch("LDAP", 0, Position.Bias.Forward);
            if (snmpPath != null)
            {
                settingsTree.setSelectionPath(snmpPath);
            }
            
            setHelpTopic("help/start/env/custom.htm#Server_Settings", MainMenu.getHelpBroker());
            
    		setFrameIcon(Icons.SETTINGS_16);
        }
        catch (Exception ex)
        {
            // Any failure while building or loading is printed and swallowed, so the frame still
            // opens with whatever was set up to that point.
            ex.printStackTrace();
        }

        // Assigned outside the try, so editable is set even when loading fails.
        // updateEnabledStates must come after it for the permission to reach the widgets.
        editable = manageAuth;
        updateEnabledStates();
   }
    
    @Override
    public final void dispose()
    {
        // Clears the singleton after disposal, so getInstance creates and reloads a new frame next
        // time.
        super.dispose();
        instance = null;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // One handler serves the buttons, combo boxes and check boxes that register this frame.
        // Sources without a branch (most check boxes, the SNMP version radios, the store type
        // boxes) fall through to updateEnabledStates at the end. That is how ticking a box enables
        // the fields that depend on it.
        final Object source = e.getSource();
        if (source == okButton)
        {
            ClientLog.log("Server Settings OK");
            // OK closes the frame only when saveSettings succeeded. On any validation or server
            // failure the frame stays open with the user's edits.
            if (saveSettings())
            {
                dispose();
            }
        }
        else if (source == cancelButton)
        {
            ClientLog.log("Server Settings Cancel");
            dispose();
        }
        else if (source == applyButton)
        {
            ClientLog.log("Server Settings Apply");
            // After a successful Apply, the path fields are overwritten with the values returned
            // by the server, which replaces any PENDING marker shown. On failure they keep
            // whatever they showed.
            if (saveSettings())
            {
    			/* Update fields to the actual saved info. */
    			truststorePathField.setText(kafkaConfig.truststore);
    			keystorePathField.setText(kafkaConfig.keystore);
            }
            // A new renderer with no leaf icon is installed and the tree repainted, whether or not
            // the save succeeded.
            treeRenderer = new DefaultTreeCellRenderer();
            treeRenderer.setLeafIcon(null);
            settingsTree.setCellRenderer(treeRenderer);
            settingsTree.repaint();
            ClientLog.log("Server Settings Applied");
        }
        else if (source == getMibsButton)
        {
            ClientLog.log("SOM.MIBs");
            // Opens the two MIB files through the main menu's page loader, one call per file.
            MainMenu.getMainMenu().loadWebPage("JALRIRIX-MIB.mib", "Jalririx Corporate MIB");
            MainMenu.getMainMenu().loadWebPage("JALRIRIX-LANDSLIDE-MIB.mib", "Landslide Specific MIB");
        }
        else if (source == truststoreDeleteButton)
        {
        	ClientLog.log("SOM.deleteTruststore");
        	// The delete button toggles. The first press keeps the current path in
        	// savedTruststorePath and shows PENDING Delete; a second press restores that path. An
        	// empty field is left alone. Only the PENDING Delete prefix counts as the marked state
        	// here, so any other text, an upload marker included, is saved and replaced by PENDING
        	// Delete.
        	String curVal = truststorePathField.getText();
        	if (curVal.startsWith("PENDING Delete"))
        	{
        	    truststorePathField.setText(savedTruststorePath);
        	    truststoreDeleteButton.setToolTipText("Delete the Truststore file");
        	}
        	else if (curVal.length() > 0)
        	{
        		savedTruststorePath = truststorePathField.getText();
        		truststorePathField.setText("PENDING Delete");
        		truststoreDeleteButton.setToolTipText("Cancel the PENDING Delete");
        	}
        }
        else if (source == truststoreBrowseButton)
        {
    		// The chooser filters by the suffix that matches the selected type: JKS gives jks,
    		// PKCS12 gives p12, and PEM gives pem.
    		String fileType = "jks";
			int typeIndex = truststoreTypeBox.getSelectedIndex();
    		if (typeIndex == 1)
    		{
    			fileType = "p12";
    		}
    		else if (typeIndex == 2)
    		{
    			fileType = "pem";
    		}
    		
        	String truststoreVal = truststorePathField.getText();
        	// A real path is kept in savedTruststorePath before browsing, but a PENDING value is
        	// not. The last real path therefore survives a second upload.
        	if (truststoreVal.length() > 0 && !truststoreVal.startsWith("PENDING"))
        	{
        		savedTruststorePath = truststoreVal;
        	}
        	browseFile("Truststore", fileType);
            
        }
        else if (source == keystoreBrowseButton)
        {
    		// Same suffix choice and path saving as the truststore browse branch, applied to the
    		// keystore widgets.
    		String fileType = "jks";
			int typeIndex = keystoreTypeBox.getSelectedIndex();
    		if (typeIndex == 1)
    		{
    			fileType = "p12";
    		}
    		else if (typeIndex == 2)
    		{
    			fileType = "pem";
    		}
    		
        	String keystoreVal = keystorePathField.getText();
        	if (keystoreVal.length() > 0 && !keystoreVal.startsWith("PENDING"))
        	{
        		savedKeystorePath = keystoreVal;
        	}
        	browseFile("Keystore", fileType);
        }
        else if (source == keystoreDeleteButton)
        {
        	ClientLog.log("SOM.deletKeystore");
        	// Here any text starting with PENDING counts as marked. A press therefore restores
        	// savedKeystorePath both when a delete is pending and when an uploaded file is
        	// pending, which is why the upload sets this button's tooltip to cancel the pending
        	// file.
        	String keystoreVal = keystorePathField.getText();
        	if (keystorePathField.getText().startsWith("PENDING"))
        	{
        		keystorePathField.setText(savedKeystorePath);
        		keystoreDeleteButton.setToolTipText("Delete the Keystore file");
        	}
        	else if (keystoreVal.length() > 0)
        	{
        		savedKeystorePath = keystorePathField.getText();
        		keystorePathField.setText("PENDING Delete");
        		keystoreDeleteButton.setToolTipText("Cancel the PENDING Delete");
        	}
        }
        else if (source == securityProtocolBox)
        {
        	ClientLog.log("SOM.changeKafkaSecurityProtocol");
    		// Changing the security protocol empties a path field that holds any PENDING marker,
    		// so neither the pending action nor the saved path is kept in the field.
    		if (keystorePathField.getText().startsWith("PENDING"))
    		{
    			keystorePathField.setText("");
    		}
    		if (truststorePathField.getText().startsWith("PENDING"))
    		{
    			truststorePathField.setText("");
    		}
        }
        else if (source == authMethodBox)
        {
        	// Every auth panel starts in the set to hide. The selected one is removed from the
        	// set, loaded from userAuthConfig and shown, and the loop hides the rest. Because
        	// every switch reloads from userAuthConfig, unsaved edits in a panel give way to the
        	// last loaded or saved values when the user switches away and back.
        	Set<JPanel> panels = new HashSet<>();
        	panels.add(noAuthPanel);
        	panels.add(ldapPanel);
        	panels.add(tacacsPanel);
        	panels.add(oktaPanel);
        	panels.add(oauthPanel);
        	panels.add(oidcPanel);
        	// Index 0 (Default) matches none of the names tested, so the else branch shows
        	// noAuthPanel.
        	String selectedValue = AUTH_METHOD_NAMES[authMethodBox.getSelectedIndex()];
        	if (selectedValue.equals("LDAP"))
        	{
        		panels.remove(ldapPanel);
        		ldapPanel.load(userAuthConfig.ldap);
        		ldapPanel.setVisible(true);
        	}
        	else if (selectedValue.equals("TACACS+"))
        	{
        		panels.remove(tacacsPanel);
        		tacacsPanel.setVisible(true);
        		tacacsPanel.load((TacacsPlusConfigInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.TACACS_PLUS));
        	}

        	else if (selectedValue.equals("OKTA OIDC"))
        	{
        		panels.remove(oktaPanel);
        		oktaPanel.setVisible(true);
        		oktaPanel.load((OktaOidcInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OKTA_OIDC));
        	}
        	else if (selectedValue.equals("Jalririx OAuth"))
        	{
        		panels.remove(oauthPanel);
        		oauthPanel.setVisible(true);
        		oauthPanel.load((OauthPasswordInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.JALRIRIX_OAUTH));
        	}
        	else if (selectedValue.equals("OIDC"))
        	{
        		panels.remove(oidcPanel);
        		oidcPanel.setVisible(true);
        		oidcPanel.load((OidcInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OIDC));
        	}
        	else
        	{
        		panels.remove(noAuthPanel);
        		noAuthPanel.setVisible(true);
        	}
        	for (JPanel p : panels)
        	{
        		p.setVisible(false);
        	}
        }
        // Runs after every event, including those with no branch, so the enabled states always
        // reflect the latest selections.
        updateEnabledStates();
    }
    
    @Override
    public final void valueChanged(TreeSelectionEvent e)
    {
        // Shows the panel held by the newly selected PanelNode in the right-hand scroll pane. When
        // the selection is cleared, getNewLeadSelectionPath returns null; the resulting exception
        // is caught and ignored, and the previous panel stays shown.
        try 
        {
            Object comp = e.getNewLeadSelectionPath().getLastPathComponent();
            if (comp instanceof PanelNode)
            {
                detailScroll.setViewportView(((PanelNode)comp).panel);
                detailScroll.repaint();
            }
        }
        catch (Exception e2)
        {
            // do nothing
        }
    }
    
    //============================================================
    //  GUI Components
    //============================================================
    
    private Component leftStrut;
    /**
     * Eight-pixel horizontal spacers placed between the three buttons in buttonBar.
     */
    private Component rightStrut;
    private final BorderLayout borderLayout = new BorderLayout();
    private final JSplitPane splitPane = new JSplitPane();
    private final JScrollPane treeScroll = new SSEJScrollPane();
    /**
     * Root node whose three children, added in buildComponents, are PanelNodes for the User-Auth,
     * SNMP and Kafka panels.
     */
    private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root", true);
    private final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    private final JTree settingsTree = new JTree(treeModel);
    /**
     * Not final, because the Apply branch replaces it with a new renderer.
     */
    private DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer(); 

    private final JPanel buttonBar = new JPanel();
    private final JButton okButton = new JButton();
    private final JButton applyButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JScrollPane detailScroll = new SSEJScrollPane();
    
    private final JPanel snmpPanel = new JPanel();
    private final JCheckBox trapsEnabledCheck = new JCheckBox();
    private final JCheckBox secondReceiverCheck = new JCheckBox();
    private final JCheckBox retransCheck = new JCheckBox();
    private final LongTextField retransPeriodField = new LongTextField(3, false);
    private final JCheckBox licServerStatusCheck = new JCheckBox();
    private final JCheckBox tasStartedCheck = new JCheckBox();
    private final JCheckBox tasStoppingCheck = new JCheckBox();
    private final JCheckBox hardDriveFullCheck = new JCheckBox();
    private final JLabel hardDriveWarnLabel = new JLabel();
    private final JLabel hardDriveErrorLabel = new JLabel();
    private final LongTextField hardDriveWarnPctField = new LongTextField(2, false);
    private final LongTextField hardDriveErrorPctField = new LongTextField(2, false);
    /**
     * Both receiver address fields use a character class of letters, digits, colon, dot,
     * underscore and hyphen, which covers IPv4 and IPv6 literals and host names.
     */
    private final RegExTextField trapReceiverField = new RegExTextField("[a-zA-Z0-9:._\\-]");
    private final JLabel trapReceiverPortLabel = new JLabel("Port");
    private final LongTextField trapReceiverPortField = new LongTextField(5, false);
    private final RegExTextField secondReceiverField = new RegExTextField("[a-zA-Z0-9:._\\-]");
    private final JLabel secondReceiverPortLabel = new JLabel("Port");
    private final LongTextField secondReceiverPortField = new LongTextField(5, false);
    private final JCheckBox tsStateCheck = new JCheckBox();
    private final JLabel tsReadyLevelLabel = new JLabel();
    /**
     * The two TS level boxes share the TRAP_LEVELS array as items, and their selected index is the
     * level stored in snmpConfig.
     */
    private final JComboBox tsReadyLevelBox = new JComboBox(TRAP_LEVELS);
    private final JLabel tsNotReadyLabel = new JLabel();
    private final JComboBox tsNotReadyLevelBox = new JComboBox(TRAP_LEVELS);
    private final JCheckBox ueStateCheck = new JCheckBox();
    private final JCheckBox tsHardDriveCheck =new JCheckBox();
    private final JLabel tsHardDriveWarnLabel = new JLabel();
    private final LongTextField tsHardDriveWarnField = new LongTextField(3, false);
    private final JLabel tsHardDriveErrorLabel = new JLabel();
    private final LongTextField tsHardDriveErrorField = new LongTextField(3, false);
    private final JCheckBox simServerCheck = new JCheckBox();
    private final JCheckBox expLicCheck = new JCheckBox();
    private final JLabel expLicMinorLabel = new JLabel();
    private final LongTextField expLicMinorField = new LongTextField(2, false);
    private final JLabel expLicMajorLabel = new JLabel();
    private final LongTextField expLicMajorField = new LongTextField(2, false);
    private final JLabel expLicCriticalLabel = new JLabel();
    private final LongTextField expLicCriticalField = new LongTextField(2, false);
    private final JButton getMibsButton = new JButton("Get MIBs");
    private final JLabel versionLabel = new JLabel();
    private final JRadioButton snmpV2Radio = new JRadioButton();
    private final JRadioButton snmpV3Radio = new JRadioButton();
    private final ButtonGroup versionGroup = new ButtonGroup();
    private final JLabel userNameLabel = new JLabel();
    private final JTextField userNameField = new JTextField();
    private final JLabel authProtocolLabel = new JLabel();
    private final JComboBox authProtocolBox = new JComboBox(SNMP_AUTH_PROTOCOLS);
    private final JLabel authPasswordLabel = new JLabel();
    private final JPasswordField authPasswordField = new JPasswordField();
    private final JLabel privacyProtocolLabel = new JLabel();
    private final JComboBox privacyProtocolBox = new JComboBox(SNMP_PRIVACY_PROTOCOLS);
    private final JLabel privacyPasswordLabel = new JLabel();
    private final JPasswordField privacyPasswordField = new JPasswordField();
    private final JLabel communityLabel = new JLabel();
    private final JTextField communityField = new JTextField();
    private final JLabel contextNameLabel = new JLabel();
    private final JTextField contextNameField = new JTextField();
    private final JLabel contextEngineLabel = new JLabel();
    private final JTextField contextEngineField = new JTextField();
    
    private final JLabel authMethodLabel = new JLabel("User Authentication Method");
    private final JComboBox authMethodBox = new JComboBox(AUTH_METHOD_NAMES);
    /**
     * Holds the four mapping rows, laid out with absolute bounds. updateEnabledStates enables it
     * only while privMappingCheck is both enabled and ticked.
     */
    private final JPanel privMappingPanel = new JPanel();
    private final JCheckBox privMappingCheck = new JCheckBox("Enable Privilege Level Mapping");
    private final JLabel sysAdminLabel = new JLabel("System Administrator");
    private final JTextField sysAdminField = new JTextField();
    private final JLabel testAdminLabel = new JLabel("Test Administrator");
    private final JTextField testAdminField = new JTextField();
    private final JLabel testOperatorLabel = new JLabel("Test Operator");
    private final JTextField testOperatorField = new JTextField();
    private final JLabel groupPropertyLabel = new JLabel("Group Property");
    private final JTextField groupPropertyField = new JTextField();
    
    private final JPanel userAuthPanel = new JPanel();
    /**
     * LdapPanel receives this frame; the other method panels take no argument. The frame calls
     * each panel's load and save with the matching config object from userAuthConfig.
     */
    private final LdapPanel ldapPanel = new LdapPanel(this);
    private final TacacsPanel tacacsPanel = new TacacsPanel();
    private final OktaPanel oktaPanel = new OktaPanel();
    private final OauthPanel oauthPanel = new OauthPanel();
    private final OidcPanel oidcPanel = new OidcPanel();
    /**
     * Shown for index 0 (Default) and holds only an explanatory label.
     */
    private final JPanel noAuthPanel = new JPanel();
    private final JLabel noAuthLabel = new JLabel("Landslide Default User Authentication method is used");
    private final JCheckBox autoCreateCheck = new JCheckBox("Automatic Creation of User Accounts Upon Login");
    
    /**
     * Last real (non-PENDING) store paths, restored when a pending delete is cancelled. The browse
     * and delete branches and saveSettings refresh them from the fields.
     */
    private String savedKeystorePath = "";
    private String savedTruststorePath = "";
    
    private final JPanel kafkaPanel = new JPanel();
    private final JCheckBox kafkaEnabledCheck = new JCheckBox();
    private final JCheckBox cloudEventsCheck = new JCheckBox();
    private final JLabel bootstrapLabel = new JLabel("bootstrap.servers");
    private final JTextField serversField = new JTextField();
    private final JLabel clientIdLabel = new JLabel("client.id");
    private final JTextField clientIdField = new JTextField();
    private final JLabel otherSettingsLabel = new JLabel("Other Settings");
    private final JScrollPane otherSettingsScroll = new JScrollPane();
    private final JTextArea otherSettingsArea = new JTextArea();
    private final JLabel topicsLabel = new JLabel("Topics: ");
    private final JCheckBox sysStatusCheck = new JCheckBox("System Status");
    /**
     * TopicTextField colours its own text red while the name fails ValidateTopic.
     */
    private final JTextField sysStatusTopicField = new TopicTextField();
    private final JCheckBox rtLogsCheck = new JCheckBox("Real-Time System Logs");
    private final JTextField rtLogsTopicField = new TopicTextField();
    private final JCheckBox testStartCheck = new JCheckBox("Test Start and Completion");
    private final JTextField testStartTopicField = new TopicTextField();
    private final JCheckBox testConfigCheck = new JCheckBox("Test Configuration");
    private final JTextField testConfigTopicField = new TopicTextField();
    private final JCheckBox liveMeasCheck = new JCheckBox("Live Measurements");
    private final JTextField liveMeasTopicField = new TopicTextField();
    private final JLabel throttleDefaultLabel = new JLabel("Test Session Default");
    /**
     * Items come from KafkaConfigInfo.MEAS_THROTTLE_TYPES. Only the item Throttled enables the
     * interval field in updateEnabledStates, and saveSettings stores the selected item's text
     * rather than its index.
     */
    private final JComboBox<String> throttleModeBox = new JComboBox<String>(KafkaConfigInfo.MEAS_THROTTLE_TYPES);
    private final JLabel throttleIntervalLabel = new JLabel("Throttling Interval");
    private final LongTextField throttleIntervalField = new LongTextField();
    private final JLabel throttleUnitLabel = new JLabel("(s)");
    private final JCheckBox procsCheck = new JCheckBox("TEST.PROCS");
    private final JTextField procsTopicField = new TopicTextField();
    private final JCheckBox critsCheck = new JCheckBox("TEST.CRITS");
    private final JTextField critsTopicField = new TopicTextField();
    private final JCheckBox textFilesCheck = new JCheckBox("Test Result Files");
    private final JTextField textFilesTopicField = new TopicTextField();
    private final JCheckBox binFilesCheck = new JCheckBox("End-of-Test Binary Files");
    private final JTextField binFilesTopicField = new TopicTextField();
    private final JLabel securityProtocolLabel = new JLabel("security.protocol");
    private final JComboBox securityProtocolBox = new JComboBox(KAFKA_SECURITY_PROTOCOLS);
    private final JLabel truststoreLabel = new JLabel("Truststore");
    private final JComboBox truststoreTypeBox = new JComboBox(KEYSTORE_TYPES);
    /**
     * Not editable by the user. The text changes only through loading, the delete toggle, a
     * protocol change and the upload callback, and may hold a path or a PENDING marker.
     */
    private final JTextField truststorePathField = new JTextField();
    private final JButton truststoreBrowseButton = new JButton("...");
    private final JButton truststoreDeleteButton = new JButton(Icons.DELETE_ICON_16);
    private final JLabel truststorePasswordLabel = new JLabel("Password");
    private final JPasswordField truststorePasswordField = new JPasswordField();
    /**
     * The show buttons reveal the neighbouring password while held, through a model listener set
     * up in buildComponents.
     */
    private final JButton truststoreShowButton = new JButton(Icons.UNDOCK_16);
    private final JLabel keystoreLabel = new JLabel("KeyStore");
    private final JComboBox keystoreTypeBox = new JComboBox(KEYSTORE_TYPES);
    private final JTextField keystorePathField = new JTextField();
    private final JButton keystoreBrowseButton = new JButton("...");
    private final JButton keystoreDeleteButton = new JButton(Icons.DELETE_ICON_16);
    private final JLabel keystorePasswordLabel = new JLabel("Password");
    private final JPasswordField keystorePasswordField = new JPasswordField();
    private final JButton keystoreShowButton = new JButton(Icons.UNDOCK_16);
    private final JLabel keyPasswordLabel = new JLabel("ssl.key.password");
    private final JPasswordField keyPasswordField = new JPasswordField();
    private final JButton keyShowButton = new JButton(Icons.UNDOCK_16);
    private final JLabel saslMechanismLabel = new JLabel("sasl.mechanism");
    private final JComboBox saslMechanismBox = new JComboBox(SASL_MECHANISMS);
    private final JLabel saslJaasLabel = new JLabel("sasl.jaas.config");
    private final JTextField saslJaasField = new JTextField();

    
    /**
     * Creates the frame layout and every widget, registers this frame as listener on the buttons,
     * boxes and most check boxes, and adds the three tree nodes. It assigns no loaded values; the
     * constructor does that afterwards and catches anything thrown here.
     */
    private void buildComponents() throws Exception
    {
    	leftStrut = Box.createHorizontalStrut(8);
        rightStrut = Box.createHorizontalStrut(8);
        // The preferred size is 875x600 but the initial size 875x700, and the 500x300 minimum is
        // also set on each of the three panels.
        this.setResizable(true);
        this.setTitle("Server Settings");
        this.setMinimumSize(new Dimension(500,300));
        this.setPreferredSize(new Dimension(875,600));
        this.getContentPane().setLayout(borderLayout);
        this.setClosable(true);
        this.setSize(new Dimension(875,700));
        okButton.setText("OK");
        okButton.setMnemonic(KeyEvent.VK_O);
        okButton.addActionListener(this);
        applyButton.setText("Apply");
        applyButton.setMnemonic(KeyEvent.VK_A);
        applyButton.addActionListener(this);
        cancelButton.setText("Cancel");
        cancelButton.setMnemonic(KeyEvent.VK_C);
        // Cancel, not OK, is the root pane's default button, so Enter triggers Cancel rather than
        // a save.
        this.getRootPane().setDefaultButton(cancelButton);
        cancelButton.addActionListener(this);

        // Single selection keeps one panel on the right at a time. The listener is registered
        // before the nodes are added, so the first selection below already swaps in the first
        // panel.
        settingsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        settingsTree.addTreeSelectionListener(this);
        

        this.getContentPane().add(buttonBar, BorderLayout.SOUTH);
        buttonBar.add(okButton, null);
        buttonBar.add(rightStrut, null);
        buttonBar.add(applyButton, null);
        buttonBar.add(leftStrut, null);
        buttonBar.add(cancelButton, null);
        this.getContentPane().add(splitPane, BorderLayout.CENTER);
        // The divider at 145 pixels leaves the left side to the tree.
        splitPane.setDividerLocation(145);
        splitPane.setLeftComponent(treeScroll);
        splitPane.setOneTouchExpandable(false);
        treeScroll.setViewportView(settingsTree);

        trapsEnabledCheck.setText("Enable SNMP Traps to ");
        trapsEnabledCheck.setToolTipText("Enables or disabled SNMP Traps globally");
        snmpPanel.add(trapsEnabledCheck);
        trapsEnabledCheck.setBounds(5,5,215,20);
        StyleUtil.Apply(trapsEnabledCheck);

        splitPane.setRightComponent(detailScroll);
        // Nodes are appended in this order, so User-Auth is child 0 and is the node selected
        // below.
        treeModel.insertNodeInto(new PanelNode(userAuthPanel, "User-Auth"), rootNode, rootNode.getChildCount());
        treeModel.insertNodeInto(new PanelNode(snmpPanel, "SNMP"), rootNode, rootNode.getChildCount());
        treeModel.insertNodeInto(new PanelNode(kafkaPanel, "Kafka"), rootNode, rootNode.getChildCount());
        
        // Select the first child of the (hidden) root node
        TreePath treePath = settingsTree.getPathForRow(0);
        // The root is still visible at this point, because setRootVisible(false) comes later, so
        // row 0 is the root and the path to its first child is built by hand. Selecting that path
        // triggers valueChanged, which puts userAuthPanel into detailScroll.
        Object root = treePath.getLastPathComponent();
        
        Object[] childPath = { root, ((TreeNode) root).getChildAt(0) };
        treePath = treePath.pathByAddingChild(childPath[1]);
        settingsTree.setSelectionPath(treePath);
        StyleUtil.Apply(userAuthPanel);
        StyleUtil.Apply(snmpPanel);
        StyleUtil.Apply(kafkaPanel);

        FlowLayout snmpLayout = new FlowLayout(FlowLayout.LEFT);
        // userAuthPanel flows left to right and wraps, so its children appear in add order at
        // their preferred sizes. The 9999-wide preferred sizes on the two check boxes force each
        // onto its own row. The SNMP and Kafka panels use a null layout and the absolute bounds
        // set for each widget.
        userAuthPanel.setLayout(snmpLayout);
        userAuthPanel.setPreferredSize(new Dimension(600, 850));
        userAuthPanel.setMinimumSize(new Dimension(500,300));
        snmpPanel.setLayout(null);
        snmpPanel.setPreferredSize(new Dimension(700, 650));
        snmpPanel.setMinimumSize(new Dimension(500,300));
        kafkaPanel.setLayout(null);
        kafkaPanel.setPreferredSize(new Dimension(750, 600));
        kafkaPanel.setMinimumSize(new Dimension(500,300));
        // SNMP widgets sit on 25-pixel rows starting at y=5, with dependent fields indented to
        // x=40. The source order does not follow the rows, so go by each y value to find a
        // widget's place.
        hardDriveErrorPctField.setColumns(10);
        hardDriveErrorPctField.setBounds(220,255,50,20);
        hardDriveErrorPctField.setToolTipText("The % full that triggers error/0 Level, must be between warning% and 100%");
        StyleUtil.Apply(hardDriveErrorPctField);
        snmpPanel.add(hardDriveErrorPctField);
        // This check box gates the READY and NOT_READY level boxes below it in
        // updateEnabledStates.
        tsStateCheck.setToolTipText("Enable Traps sent with given Levels when TS goes NOT_READY->READY and *anystate*->NOT_READY");
        tsStateCheck.setText("Enables Test Server READY/NOT_READY Trap");
        tsStateCheck.setBounds(15,280,320,20);
        snmpPanel.add(tsStateCheck);
        tsStateCheck.addActionListener(this);
        StyleUtil.Apply(tsStateCheck);
        tsReadyLevelLabel.setText("TS goes READY Level");
        snmpPanel.add(tsReadyLevelLabel);
        tsReadyLevelLabel.setBounds(40,305,165,20);
        StyleUtil.Apply(tsReadyLevelLabel);
        snmpPanel.add(tsReadyLevelBox);
        tsReadyLevelBox.setBounds(217,305,100,20);
        StyleUtil.Apply(tsReadyLevelBox);
           
        // Gates the two GB thresholds under it. All of them follow this box together in
        // updateEnabledStates.
        tsHardDriveCheck.setText("Enables Test Server Hard Drive Full Trap");
        tsHardDriveCheck.setBounds(15,355,320,20);
        snmpPanel.add(tsHardDriveCheck);
        StyleUtil.Apply(tsHardDriveCheck);
        tsHardDriveCheck.addActionListener(this);
        tsHardDriveWarnLabel.setText("warning/1 Level (GB remaining)");
        snmpPanel.add(tsHardDriveWarnLabel);
        StyleUtil.Apply(tsHardDriveWarnLabel);
        tsHardDriveWarnLabel.setBounds(40,380,200,20);
        snmpPanel.add(tsHardDriveWarnField);
        StyleUtil.Apply(tsHardDriveWarnField);
        tsHardDriveWarnField.setColumns(10);
        tsHardDriveWarnField.setBounds(260,380,60,20);
        tsHardDriveWarnField.setToolTipText("The remainining hard drive space that triggers warning/1 Level, must be greater than Error level and less than or equal to 100");
        tsHardDriveErrorLabel.setText("error/2 Level (GB remaining)");
        snmpPanel.add(tsHardDriveErrorLabel);
        StyleUtil.Apply(tsHardDriveErrorLabel);
        tsHardDriveErrorLabel.setBounds(40,405,200,20);
        snmpPanel.add(tsHardDriveErrorField);
        StyleUtil.Apply(tsHardDriveErrorField);
        tsHardDriveErrorField.setColumns(10);
        tsHardDriveErrorField.setBounds(260,405,60,20);
        tsHardDriveErrorField.setToolTipText("The remaining hard drive space that triggers error/2 Level, must be greater than or equal to 2 and less than Warning level");

        ueStateCheck.setText("Enables UE State Change Trap");
        ueStateCheck.setBounds(15,430,320,20);
        snmpPanel.add(ueStateCheck);
        StyleUtil.Apply(ueStateCheck);
        ueStateCheck.addActionListener(this);

        // Gates the three day thresholds below it. Each threshold label needs this box ticked and
        // traps enabled.
        expLicCheck.setText("Enables License Expiring Trap");
        expLicCheck.setBounds(15, 455, 320, 20);
        snmpPanel.add(expLicCheck);
        StyleUtil.Apply(expLicCheck);
        expLicCheck.addActionListener(this);
        expLicMinorLabel.setText("minor/1 Level (Days remaining)");
        snmpPanel.add(expLicMinorLabel);
        StyleUtil.Apply(expLicMinorLabel);
        expLicMinorLabel.setBounds(40, 480, 200, 20);
        snmpPanel.add(expLicMinorField);
        StyleUtil.Apply(expLicMinorField);
        expLicMinorField.setColumns(10);
        expLicMinorField.setBounds(260, 480, 60, 20);
        expLicMinorField.setToolTipText("The remaining days before expiration that triggers minor/1 Level, must be greater than Major level and less than 100");
        expLicMajorLabel.setText("major/2 Level (Days remaining)");
        snmpPanel.add(expLicMajorLabel);
        StyleUtil.Apply(expLicMajorLabel);
        expLicMajorLabel.setBounds(40, 505, 200, 20);
        snmpPanel.add(expLicMajorField);
        StyleUtil.Apply(expLicMajorField);
        expLicMajorField.setColumns(10);
        expLicMajorField.setBounds(260, 505, 60, 20);
        expLicMajorField.setToolTipText("The remaining days before expiration that triggers major/2 Level, must be greater than Critical level and less than Minor level");
        expLicCriticalLabel.setText("critical/3 Level (Days remaining)");
        snmpPanel.add(expLicCriticalLabel);
        StyleUtil.Apply(expLicCriticalLabel);
        expLicCriticalLabel.setBounds(40, 530, 200, 20);
        snmpPanel.add(expLicCriticalField);
        StyleUtil.Apply(expLicCriticalField);
        expLicCriticalField.setColumns(10);
        expLicCriticalField.setBounds(260, 530, 60, 20);        
        expLicCriticalField.setToolTipText("The remaining days before expiration that triggers critical/3 Level, must be greater than or equal to 1 and less than Major level");

        // Its enabled state follows only trapsEnabledCheck, and the constructor may hide it
        // depending on the license.
        simServerCheck.setText("Enables SIM Server Trap");
        simServerCheck.setBounds(15, 555, 320, 20);
        snmpPanel.add(simServerCheck);
        StyleUtil.Apply(simServerCheck);

        // Misc stuff
        settingsTree.expandRow(0);
        // Expanding row 0 while the root is still visible shows its three children. After the root
        // is hidden they become the top-level rows, each with a handle.
        settingsTree.setShowsRootHandles(true);
        settingsTree.setScrollsOnExpand(true);
        settingsTree.setRootVisible(false);
        // A null leaf icon draws the three leaf rows as text only.
        treeRenderer.setLeafIcon(null);
        settingsTree.setCellRenderer(treeRenderer);
        trapReceiverField.setColumns(10);
        trapReceiverField.setBounds(230,5,177,20);
        trapReceiverField.setToolTipText("Valid IP address or FQDN of the Trap Receiver (NMS)");
        snmpPanel.add(trapReceiverField);
        StyleUtil.Apply(trapReceiverField);
        trapReceiverPortField.setColumns(10);
        trapReceiverPortField.setBounds(230,30,50,20);
        trapReceiverPortField.setToolTipText("Valid Port of the Trap Receiver (NMS)");
        snmpPanel.add(trapReceiverPortField);
        StyleUtil.Apply(trapReceiverPortLabel);
        trapReceiverPortLabel.setBounds(40,30,171,20);
        snmpPanel.add( trapReceiverPortLabel);
        secondReceiverField.setColumns(10);
        secondReceiverField.setBounds(230,55,177,20);
        secondReceiverField.setToolTipText("Valid IP address or FQDN of the Secondary Trap Receiver (NMS)");
        snmpPanel.add(secondReceiverField);
        StyleUtil.Apply(secondReceiverField);
        secondReceiverCheck.setToolTipText("Enables Traps sent to Secondary Trap Receiver");
        secondReceiverCheck.setText("Secondary Destination");
        secondReceiverCheck.setBounds(15,55,215,20);
        snmpPanel.add(secondReceiverCheck);
        StyleUtil.Apply(secondReceiverCheck);
        secondReceiverPortField.setColumns(10);
        secondReceiverPortField.setBounds(230,80,50,20);
        secondReceiverPortField.setToolTipText("Valid Port of the Secondary Trap Receiver");
        snmpPanel.add(secondReceiverPortField);
        StyleUtil.Apply(secondReceiverPortLabel);
        secondReceiverPortLabel.setBounds(40,80,171,20);
        snmpPanel.add(secondReceiverPortLabel);
        // The period field follows the check box: updateEnabledStates enables it only while
        // retransCheck is enabled and ticked.
        retransPeriodField.setBounds(230,105,50,20);
        retransPeriodField.setColumns(10);
        retransPeriodField.setToolTipText("Set the global period for retransmitting traps (in minutes)");
        retransCheck.setToolTipText(Strings.InHtml("Enables Trap retransmissions, 0 means off, otherwise each separate<br>trap type is resent once when the global period expires"));
        retransCheck.setText("Retransmission Period (min)");
        retransCheck.setBounds(15,105,215,20);
        snmpPanel.add(retransCheck);
        snmpPanel.add(retransPeriodField);
        StyleUtil.Apply(retransCheck);
        StyleUtil.Apply(retransPeriodField);
        licServerStatusCheck.setToolTipText("Enables Traps sent when TAS has issues with License Server Licensing");
        licServerStatusCheck.setText("Enable License Server Status Trap");
        licServerStatusCheck.setBounds(15,130,255,20);
        snmpPanel.add(licServerStatusCheck);
        StyleUtil.Apply(licServerStatusCheck);
        tasStartedCheck.setToolTipText("Enables Trap sent when TAS fully/successfully starts");
        tasStartedCheck.setText("Enable TAS Started Trap");
        tasStartedCheck.setBounds(15,155,225,20);
        snmpPanel.add(tasStartedCheck);
        StyleUtil.Apply(tasStartedCheck);
        tasStartedCheck.addActionListener(this);
        tasStoppingCheck.setToolTipText("Enables Trap sent when TAS is gracefully shutdown");
        tasStoppingCheck.setText("Enable TAS Stopping Trap");
        tasStoppingCheck.setBounds(15,180,225,20);
        snmpPanel.add(tasStoppingCheck);
        StyleUtil.Apply(tasStoppingCheck);
        hardDriveFullCheck.setToolTipText("Enables Traps sent with given Levels when TAS hard drive reaches given % full");
        hardDriveFullCheck.setText("Enable TAS Hard Drive Full Trap");
        hardDriveFullCheck.setBounds(15,205,235,20);
        snmpPanel.add(hardDriveFullCheck);
        StyleUtil.Apply(hardDriveFullCheck);
        hardDriveFullCheck.addActionListener(this);
        hardDriveWarnPctField.setColumns(10);
        hardDriveWarnPctField.setBounds(220,230,50,20);
        hardDriveWarnPctField.setToolTipText("The % full that triggers warning/1 Level, must be between 0% and error%");
        hardDriveWarnLabel.setText("warning/1 Level (% full)");
        snmpPanel.add(hardDriveWarnLabel);
        StyleUtil.Apply(hardDriveWarnLabel);
        hardDriveWarnLabel.setBounds(40,230,171,20);
        snmpPanel.add(hardDriveWarnPctField);
        StyleUtil.Apply(hardDriveWarnPctField);
        hardDriveErrorLabel.setText("error/2 Level (% full)");
        hardDriveErrorLabel.setBounds(40,255,171,20);
        snmpPanel.add(hardDriveErrorLabel);
        StyleUtil.Apply(hardDriveErrorLabel);
        
        tsNotReadyLabel.setText("TS goes NOT_READY Level");
        snmpPanel.add(tsNotReadyLabel);
        StyleUtil.Apply(tsNotReadyLabel);
        tsNotReadyLabel.setBounds(40,330,175,20);
        snmpPanel.add(tsNotReadyLevelBox);
        StyleUtil.Apply(tsNotReadyLevelBox);
        tsNotReadyLevelBox.setBounds(217,330,100,20);

        // The two radios share versionGroup, so exactly one is selected. Each change reaches
        // actionPerformed, and updateEnabledStates then switches between the v2-only and v3-only
        // fields.
        versionLabel.setText("Version");
        versionLabel.setBounds(425,5,75,20);
        snmpPanel.add( versionLabel);
        StyleUtil.Apply( versionLabel);
        snmpV2Radio.setText("SNMPv2");
        snmpV2Radio.setBounds(525,5,75,20);
        snmpV2Radio.addActionListener( this);
        snmpPanel.add( snmpV2Radio);
        StyleUtil.Apply( snmpV2Radio);
        
        snmpV3Radio.setText("SNMPv3");
        snmpV3Radio.setBounds(605,5,75,20);
        snmpV3Radio.addActionListener(this);
        snmpPanel.add( snmpV3Radio);
        StyleUtil.Apply( snmpV3Radio);
        
        versionGroup.add( snmpV2Radio);
        versionGroup.add( snmpV3Radio);

        // Community is the only SNMPv2 field in the right column. Context name, engine ID, user
        // name, both protocols and both passwords apply to SNMPv3 only.
        communityLabel.setText("Community");
        communityLabel.setBounds(425,30,140,20);
        snmpPanel.add( communityLabel);
        StyleUtil.Apply( communityLabel);
        communityField.setBounds(575,30,100,20);
        snmpPanel.add(communityField);
        StyleUtil.Apply(communityField);
        
        contextNameLabel.setText("Context Name");
        contextNameLabel.setBounds(425,55,140,20);
        snmpPanel.add( contextNameLabel);
        StyleUtil.Apply( contextNameLabel);
        contextNameField.setBounds(575,55,100,20);
        snmpPanel.add(contextNameField);
        StyleUtil.Apply(contextNameField);
        
        contextEngineLabel.setText("Context Engine ID");
        contextEngineLabel.setBounds(425,80,140,20);
        snmpPanel.add( contextEngineLabel);
        StyleUtil.Apply( contextEngineLabel);
        contextEngineField.setBounds(575,80,100,20);
        snmpPanel.add(contextEngineField);
        StyleUtil.Apply(contextEngineField);
        
        userNameLabel.setText("User Name");
        userNameLabel.setBounds(425,105,140,20);
        snmpPanel.add( userNameLabel);
        StyleUtil.Apply( userNameLabel);
        userNameField.setBounds(575,105,100,20);
        snmpPanel.add(userNameField);
        StyleUtil.Apply(userNameField);
        
        authProtocolLabel.setText("Auth Protocol");
        authProtocolLabel.setBounds(425,130,140,20);
        snmpPanel.add( authProtocolLabel);
        StyleUtil.Apply( authProtocolLabel);
        authProtocolBox.setBounds(575,130,100,20);
        // The protocol boxes register this frame, so choosing None (index 0) disables the matching
        // password at once.
        authProtocolBox.addActionListener(this);
        snmpPanel.add(authProtocolBox);
        StyleUtil.Apply(authProtocolBox);
               
        authPasswordLabel.setText("Auth Password");
        authPasswordLabel.setBounds(425,155,145,20);
        snmpPanel.add(authPasswordLabel);
        StyleUtil.Apply( authPasswordLabel);
        authPasswordField.setBounds(575,155,100,20);
        snmpPanel.add(authPasswordField);
        StyleUtil.Apply(authPasswordField);
        
        privacyProtocolLabel.setText("Privacy Protocol");
        privacyProtocolLabel.setBounds(425,180,140,20);
        snmpPanel.add( privacyProtocolLabel);
        StyleUtil.Apply( privacyProtocolLabel);
        privacyProtocolBox.setBounds(575,180,100,20);
        privacyProtocolBox.addActionListener(this);
        snmpPanel.add(privacyProtocolBox);
        StyleUtil.Apply(privacyProtocolBox);
               
        privacyPasswordLabel.setText("Privacy Password");
        privacyPasswordLabel.setBounds(425,205,140,20);
        snmpPanel.add(privacyPasswordLabel);
        StyleUtil.Apply( privacyPasswordLabel);
        privacyPasswordField.setBounds(575,205,100,20);
        snmpPanel.add(privacyPasswordField);
        StyleUtil.Apply(privacyPasswordField);
        
        snmpPanel.add(getMibsButton);
        StyleUtil.Apply(getMibsButton);
        getMibsButton.setBounds(10,585,100,20);
        getMibsButton.setToolTipText("Open URLs to the two MIBs required for Landslide Traps");
        getMibsButton.addActionListener(this);
        
        // Enable/Disable items
        trapsEnabledCheck.addActionListener(this);
        // These boxes register only so that the closing updateEnabledStates call refreshes the
        // fields that depend on them.
        secondReceiverCheck.addActionListener(this);
        tasStoppingCheck.addActionListener(this);
        retransCheck.addActionListener(this);
        
        // User Authentication tab
        StyleUtil.Apply(authMethodLabel);
        authMethodLabel.setPreferredSize(new Dimension(200, 20));
        authMethodLabel.setToolTipText("Choose authentication method for Landslide user");
        userAuthPanel.add(authMethodLabel);
        StyleUtil.Apply(authMethodBox);
        authMethodBox.addActionListener(this);
        authMethodBox.setPreferredSize(new Dimension(200, 20));
        authMethodBox.setToolTipText("Choose authentication method for Landslide user");
        userAuthPanel.add(authMethodBox);
        StyleUtil.Apply(autoCreateCheck);
        autoCreateCheck.setPreferredSize(new Dimension(9999, 20));
        autoCreateCheck.addActionListener(this);
        userAuthPanel.add(autoCreateCheck);
        StyleUtil.Apply(privMappingCheck);
        privMappingCheck.setPreferredSize(new Dimension(9999, 20));
        privMappingCheck.addActionListener(this);
        userAuthPanel.add(privMappingCheck);
        StyleUtil.Apply(privMappingPanel);
        privMappingPanel.setPreferredSize(new Dimension(1000, 100));
        // Absolute layout for the four mapping rows: labels at x=10 and fields at x=220, one row
        // every 25 pixels.
        privMappingPanel.setLayout(null);
        
        userAuthPanel.add(privMappingPanel);
        StyleUtil.Apply(sysAdminLabel);
        sysAdminLabel.setBounds(10, 0, 200, 20);
        privMappingPanel.add(sysAdminLabel);
        StyleUtil.Apply(sysAdminField);
        sysAdminField.setBounds(220, 0, 200, 20);
        privMappingPanel.add(sysAdminField);
        StyleUtil.Apply(testAdminLabel);
        testAdminLabel.setBounds(10, 25, 200, 20);
        privMappingPanel.add(testAdminLabel);
        StyleUtil.Apply(testAdminField);
        testAdminField.setBounds(220, 25, 200, 20);
        privMappingPanel.add(testAdminField);
        StyleUtil.Apply(testOperatorLabel);
        testOperatorLabel.setBounds(10, 50, 200, 20);
        privMappingPanel.add(testOperatorLabel);
        StyleUtil.Apply(testOperatorField);
        testOperatorField.setBounds(220, 50, 200, 20);
        privMappingPanel.add(testOperatorField);
        StyleUtil.Apply(groupPropertyLabel);
        groupPropertyLabel.setBounds(10, 75, 200, 20);
        privMappingPanel.add(groupPropertyLabel);
        StyleUtil.Apply(groupPropertyField);
        groupPropertyField.setBounds(220, 75, 200, 20);
        groupPropertyField.setToolTipText("Set to the JSON property name that contains the user's privilege group(s) in the user info response message");
        privMappingPanel.add(groupPropertyField);
        
        StyleUtil.Apply(ldapPanel);
        // All six auth panels are added to userAuthPanel here. The authMethodBox branch of
        // actionPerformed keeps only one of them visible.
        ldapPanel.setPreferredSize(new Dimension(610, 160));
        userAuthPanel.add(ldapPanel);
        
        StyleUtil.Apply(tacacsPanel);
        tacacsPanel.setBounds(5, 25, 610, 160);
        userAuthPanel.add(tacacsPanel);
        
        StyleUtil.Apply(oktaPanel);
        oktaPanel.setBounds(5, 25, 610, 222);
        userAuthPanel.add(oktaPanel);
        
        StyleUtil.Apply(oauthPanel);
        oauthPanel.setBounds(5, 25, 610, 300);
        userAuthPanel.add(oauthPanel);
        
        StyleUtil.Apply(oidcPanel);
        oidcPanel.setBounds(5, 25, 610, 500);
        userAuthPanel.add(oidcPanel);
        
        StyleUtil.Apply(noAuthLabel);
        noAuthLabel.setBounds(5, 10, 610, 600);
        noAuthPanel.add(noAuthLabel);
        StyleUtil.Apply(noAuthPanel);
        noAuthPanel.setPreferredSize(new Dimension(610, 160));
    	userAuthPanel.add(noAuthPanel);       
     
        // Apache Kafka tab
        kafkaEnabledCheck.setText("Enable Kafka Producer");
        // Left column (x=15 and x=138) holds the connection and security settings; right column
        // holds the topic check boxes at x=385 with their name fields at x=565.
        kafkaEnabledCheck.setToolTipText("Enables Kafka Producer globally");
        kafkaPanel.add(kafkaEnabledCheck);
        kafkaEnabledCheck.setBounds(5,5,215,20);
        kafkaEnabledCheck.addActionListener(this);
        StyleUtil.Apply(kafkaEnabledCheck);
        
        cloudEventsCheck.setText("CloudEvents Headers");
        cloudEventsCheck.setToolTipText("Enables CloudEvents Headers in all records sent");
        kafkaPanel.add(cloudEventsCheck);
        cloudEventsCheck.setBounds(15,30,215,20);
        cloudEventsCheck.addActionListener(this);
        StyleUtil.Apply(cloudEventsCheck);
        
        kafkaPanel.add(bootstrapLabel);
        bootstrapLabel.setBounds(15,55,105,20);
        StyleUtil.Apply(bootstrapLabel);
        kafkaPanel.add(serversField);
        serversField.setToolTipText("The Kafka broker's address. If Kafka is running in a cluster then you can provide comma (,) seperated addresses. For example:localhost:9091,localhost:9092");
        serversField.setBounds(138,55,225,20);
        StyleUtil.Apply(serversField);

        kafkaPanel.add(clientIdLabel);
        clientIdLabel.setBounds(15,80,105,20);
        StyleUtil.Apply(clientIdLabel);
        kafkaPanel.add(clientIdField);
        clientIdField.setToolTipText("Id of the producer so that the broker can determine the source of the request");
        clientIdField.setBounds(138,80,225,20);
        StyleUtil.Apply(clientIdField);
        
        StyleUtil.Apply(securityProtocolLabel);
        securityProtocolLabel.setBounds(15,105,120,20);
        kafkaPanel.add(securityProtocolLabel);
        securityProtocolBox.setToolTipText("The Security Protocols of Kafka");
        kafkaPanel.add(securityProtocolBox);
        securityProtocolBox.setBounds(138,105,225,20);
        // Registered so that a protocol change clears PENDING markers and re-gates the SSL, SASL
        // and key password widgets.
        securityProtocolBox.addActionListener(this);
        StyleUtil.Apply(securityProtocolBox);

        StyleUtil.Apply(truststoreLabel);
        truststoreLabel.setBounds(15,130,70,20);
        kafkaPanel.add(truststoreLabel);
        
        StyleUtil.Apply(truststoreTypeBox);
        truststoreTypeBox.setBounds(80,130,80,20);
        // Type changes reach actionPerformed only to rerun updateEnabledStates, where PEM disables
        // the store password.
        truststoreTypeBox.addActionListener(this);
        kafkaPanel.add(truststoreTypeBox);

        StyleUtil.Apply(truststorePathField);
        truststorePathField.setBounds(168,130,155,20);
        // Not editable, so a path can only be set by uploading a file through the browse button.
        truststorePathField.setEditable(false);
        truststorePathField.setToolTipText("The Truststore installed on the TAS for Kafka");
        kafkaPanel.add(truststorePathField);
        
        StyleUtil.Apply(truststoreBrowseButton);
        truststoreBrowseButton.setBounds(320,130,20,20);
        truststoreBrowseButton.addActionListener(this);
        truststoreBrowseButton.setToolTipText("Install a Truststore on the TAS for Kafka");
        kafkaPanel.add(truststoreBrowseButton);
        
        StyleUtil.Apply(truststoreDeleteButton);
        truststoreDeleteButton.setBounds(342,130,20,20);
        truststoreDeleteButton.addActionListener(this);
        truststoreDeleteButton.setToolTipText("Delete the Truststore");
        kafkaPanel.add(truststoreDeleteButton);
        
        StyleUtil.Apply(truststorePasswordLabel);
        truststorePasswordLabel.setBounds(90,155,70,20);
        kafkaPanel.add(truststorePasswordLabel);

        StyleUtil.Apply(truststorePasswordField);
        truststorePasswordField.setBounds(168,155,175,20);
        truststorePasswordField.setToolTipText("The Truststore password, ssl.truststore.password. Only fill out if using truststore");
        kafkaPanel.add(truststorePasswordField);
        // Keeps the show button usable only while the password holds at least one character.
        // updateEnabledStates repeats the same test, combined with the field's own enabled state.
        truststorePasswordField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
               refreshEnabled();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
            	refreshEnabled();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
            	refreshEnabled();
            }

            private void refreshEnabled()
            {
                truststoreShowButton.setEnabled(truststorePasswordField.getPassword().length > 0);
            }
		});   

        StyleUtil.Apply(truststoreShowButton);
        truststoreShowButton.setBounds(345,155,20,20);        
        truststoreShowButton.setToolTipText("Hold down to show the password");
        kafkaPanel.add(truststoreShowButton);        
        // While the button is held the model reports pressed, and echo char 0 shows the password
        // in clear. On release the U+2022 bullet masks it again. Listening to the model rather
        // than to action events is what gives the press-and-hold behaviour.
        truststoreShowButton.getModel().addChangeListener(ev -> 
        {
            if (truststoreShowButton.getModel().isPressed())
            {
                truststorePasswordField.setEchoChar((char) 0);
            } 
            else
            {
                truststorePasswordField.setEchoChar('\u2022');
            }
        });

        StyleUtil.Apply(keystoreLabel);
        keystoreLabel.setBounds(15,180,70,20);
        kafkaPanel.add(keystoreLabel);
        
        StyleUtil.Apply(keystoreTypeBox);
        keystoreTypeBox.setBounds(80,180,80,20);
        keystoreTypeBox.addActionListener(this);
        kafkaPanel.add(keystoreTypeBox);
              
        StyleUtil.Apply(keystorePathField);
        keystorePathField.setBounds(168,180,155,20);
        keystorePathField.setEditable(false);
        keystorePathField.setToolTipText("The Keystore installed on the TAS for Kafka.");
        kafkaPanel.add(keystorePathField);
        
        StyleUtil.Apply(keystoreBrowseButton);
        keystoreBrowseButton.setBounds(320,180,20,20);
        keystoreBrowseButton.addActionListener(this);
        keystoreBrowseButton.setToolTipText("Install a Keystore on the TAS for Kafka.");
        kafkaPanel.add(keystoreBrowseButton);
         
        StyleUtil.Apply(keystoreDeleteButton);
        keystoreDeleteButton.setBounds(342,180,20,20);
        keystoreDeleteButton.addActionListener(this);
        keystoreDeleteButton.setToolTipText("Delete the Keystore.");
        kafkaPanel.add(keystoreDeleteButton);
                
        StyleUtil.Apply(keystorePasswordLabel);
        keystorePasswordLabel.setBounds(90,205,70,20);
        kafkaPanel.add(keystorePasswordLabel);
        
        StyleUtil.Apply(keystorePasswordField);
        keystorePasswordField.setBounds(168,205,175,20);
        keystorePasswordField.setToolTipText("The Keytstore password, ssl.keystore.password. Only fill out if using keystore");
        kafkaPanel.add(keystorePasswordField);
        // Same show-button rule as the truststore password, applied to the keystore password.
        keystorePasswordField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
               refreshEnabled();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
            	refreshEnabled();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
            	refreshEnabled();
            }

            private void refreshEnabled()
            {
                keystoreShowButton.setEnabled(keystorePasswordField.getPassword().length > 0);
            }
		}); 
        StyleUtil.Apply(keystoreShowButton);
        keystoreShowButton.setBounds(340,205,20,20);        
        keystoreShowButton.setToolTipText("Hold down to show the password");
        kafkaPanel.add(keystoreShowButton);        
        // Press-and-hold reveal for the keystore password, as for the truststore.
        keystoreShowButton.getModel().addChangeListener(ev -> 
        {
            if (keystoreShowButton.getModel().isPressed())
            {
                keystorePasswordField.setEchoChar((char) 0);
            } 
            else
            {
                keystorePasswordField.setEchoChar('\u2022');
            }
        });
        
        StyleUtil.Apply(keyPasswordLabel);
        keyPasswordLabel.setBounds(15,230,120,20);
        kafkaPanel.add(keyPasswordLabel);

        StyleUtil.Apply(keyPasswordField);
        keyPasswordField.setBounds(138,230,200,20);
        keyPasswordField.setToolTipText("The Key password, ssl.key.password");
        kafkaPanel.add(keyPasswordField);
        // Same show-button rule for ssl.key.password. updateEnabledStates additionally requires
        // the key password field's own gate.
        keyPasswordField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
               refreshEnabled();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
            	refreshEnabled();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
            	refreshEnabled();
            }

            private void refreshEnabled()
            {
                keyShowButton.setEnabled(keyPasswordField.getPassword().length > 0);
            }
		}); 
        StyleUtil.Apply(keyShowButton);
        keyShowButton.setBounds(340,230,20,20);        
        keyShowButton.setToolTipText("Hold down to show the password");
        kafkaPanel.add(keyShowButton);        
        keyShowButton.getModel().addChangeListener(ev -> 
        {
            if (keyShowButton.getModel().isPressed())
            {
            	keyPasswordField.setEchoChar((char) 0);
            } 
            else
            {
            	keyPasswordField.setEchoChar('\u2022');
            }
        });
        
        StyleUtil.Apply(saslMechanismLabel);
        saslMechanismLabel.setBounds(15,255,120,20);
        kafkaPanel.add(saslMechanismLabel);
         
        saslMechanismBox.setToolTipText("The SASL Mechanism");
        kafkaPanel.add(saslMechanismBox);
        saslMechanismBox.setBounds(138, 255, 225, 20);
        saslMechanismBox.addActionListener(this);
        StyleUtil.Apply(saslMechanismBox);

        StyleUtil.Apply(saslJaasLabel);
        saslJaasLabel.setBounds(15,280,120,20);
        kafkaPanel.add(saslJaasLabel);
        
        StyleUtil.Apply(saslJaasField);
        saslJaasField.setBounds(138,280,225,20);
        saslJaasField.setToolTipText("Java Authentication and Authorization Service (JAAS) configuration property used to specify the authentication configuration for SASL (Simple Authentication and Security Layer) in Kafka");
        kafkaPanel.add(saslJaasField);
        
        kafkaPanel.add(otherSettingsLabel);
        otherSettingsLabel.setToolTipText("More configurations of Kafka Producer");
        otherSettingsLabel.setBounds(15,305,150,20);
        StyleUtil.Apply(otherSettingsLabel);

        // The text area goes into the scroll pane's viewport. Line wrap keeps long key=value lines
        // within the 348-pixel width.
        otherSettingsScroll.getViewport().add(otherSettingsArea, null);
        otherSettingsArea.setToolTipText("A collection of key=value pairs, one on each line, which provides configuration parameters for the clients");
        otherSettingsArea.setLineWrap(true); 
        otherSettingsScroll.setBounds(15,330,348,220);
        otherSettingsScroll.setPreferredSize(new Dimension(348,220));
        kafkaPanel.add(otherSettingsScroll);
        StyleUtil.Apply(otherSettingsScroll);
        StyleUtil.Apply(otherSettingsArea);
    
        topicsLabel.setBounds(380,30,110,20);
        kafkaPanel.add(topicsLabel);
        StyleUtil.Apply(topicsLabel);
                
        StyleUtil.Apply(sysStatusCheck);
        sysStatusCheck.setBounds(385,55,175,20);
        kafkaPanel.add(sysStatusCheck);
        StyleUtil.Apply(sysStatusTopicField);
        sysStatusTopicField.setBounds(565,55,130,20);
        kafkaPanel.add(sysStatusTopicField);
        sysStatusTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        // Each topic check box registers this frame, so ticking it enables its name field.
        sysStatusCheck.addActionListener(this);
        
        StyleUtil.Apply(rtLogsCheck);
        rtLogsCheck.setBounds(385,80,175,20);
        kafkaPanel.add(rtLogsCheck);
        StyleUtil.Apply(rtLogsTopicField);
        rtLogsTopicField.setBounds(565,80,130,20);
        kafkaPanel.add(rtLogsTopicField);
        rtLogsTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        rtLogsCheck.addActionListener(this);
        
        StyleUtil.Apply(testStartCheck);
        testStartCheck.setBounds(385,105,175,20);
        kafkaPanel.add(testStartCheck);
        StyleUtil.Apply(testStartTopicField);
        testStartTopicField.setBounds(565,105,130,20);
        kafkaPanel.add(testStartTopicField);
        testStartTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        testStartCheck.addActionListener(this);
        
        StyleUtil.Apply(testConfigCheck);
        testConfigCheck.setBounds(385,130,175,20);
        kafkaPanel.add(testConfigCheck);
        StyleUtil.Apply(testConfigTopicField);
        testConfigTopicField.setBounds(565,130,130,20);
        kafkaPanel.add(testConfigTopicField);
        testConfigTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        testConfigCheck.addActionListener(this);      
        
        StyleUtil.Apply(liveMeasCheck);
        liveMeasCheck.setBounds(385,155,175,20);
        kafkaPanel.add(liveMeasCheck);
        StyleUtil.Apply(liveMeasTopicField);
        liveMeasTopicField.setBounds(565,155,130,20);
        kafkaPanel.add(liveMeasTopicField);
        liveMeasTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        liveMeasCheck.addActionListener(this);    
        
        StyleUtil.Apply(throttleDefaultLabel);
        StyleUtil.Apply(throttleModeBox);
        StyleUtil.Apply(throttleIntervalLabel);
        StyleUtil.Apply(throttleIntervalField);
        StyleUtil.Apply(throttleUnitLabel);
        
        // The throttle controls are indented to x=405 under Live Measurements because they apply
        // only to that topic.
        throttleDefaultLabel.setBounds(405,180,175,20);
        kafkaPanel.add(throttleDefaultLabel);
        throttleModeBox.setBounds(565,180,130,20);
        kafkaPanel.add(throttleModeBox);
        throttleModeBox.setToolTipText("Sets the default mode for how test sessions handle live measurement updates. On=send every update, Off=disabled, Throttled=send summary messages every X seconds. This can be overridden in each Test Session\u00e2\u20ac\u2122s Report Options.");
        throttleModeBox.addActionListener(this);
        
        throttleIntervalLabel.setBounds(405,205,130,20);
        kafkaPanel.add(throttleIntervalLabel);
        throttleIntervalField.setBounds(565,205,110,20);
        kafkaPanel.add(throttleIntervalField);
        // Starting interval of 300, which the constructor replaces with the value loaded from
        // kafkaConfig.
        throttleIntervalField.setValue(300L);
        throttleUnitLabel.setBounds(680,205,30,20);
        kafkaPanel.add(throttleUnitLabel);
        
        StyleUtil.Apply(procsCheck);
        procsCheck.setBounds(385,230,175,20);
        kafkaPanel.add(procsCheck);
        StyleUtil.Apply(procsTopicField);
        procsTopicField.setBounds(565,230,130,20);
        kafkaPanel.add(procsTopicField);
        procsTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        procsCheck.addActionListener(this);
        
        StyleUtil.Apply(critsCheck);
        critsCheck.setBounds(385,255,175,20);
        kafkaPanel.add(critsCheck);
        StyleUtil.Apply(critsTopicField);
        critsTopicField.setBounds(565,255,130,20);
        kafkaPanel.add(critsTopicField);
        critsTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        critsCheck.addActionListener(this);
        
        StyleUtil.Apply(textFilesCheck);
        textFilesCheck.setBounds(385,280,175,20);
        kafkaPanel.add(textFilesCheck);
        StyleUtil.Apply(textFilesTopicField);
        textFilesTopicField.setBounds(565,280,130,20);
        kafkaPanel.add(textFilesTopicField);
        textFilesTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        textFilesCheck.addActionListener(this); 

        // Built like the other topic rows, but updateEnabledStates sets both widgets invisible on
        // every call. The constructor may still tick the box from loaded settings, and
        // saveSettings still reads it.
        StyleUtil.Apply(binFilesCheck);
        binFilesCheck.setBounds(385,305,175,20);
        kafkaPanel.add(binFilesCheck);
        StyleUtil.Apply(binFilesTopicField);
        binFilesTopicField.setBounds(565,305,130,20);
        kafkaPanel.add(binFilesTopicField);
        binFilesTopicField.setToolTipText("Must be valid Kafka Topic Name, see the help, click F1");
        binFilesCheck.addActionListener(this);   


    }
       
    /**
     * Tree node whose user object is the label shown in the tree and which carries the panel that
     * valueChanged puts in the detail pane.
     */
    public static final class PanelNode extends DefaultMutableTreeNode
    {
        /** Panel pointed to by this PanelNode */
        JComponent panel;
        
        public PanelNode(JComponent panel, String name)
        {
            super(name);
            this.panel = panel;
        }
    }
    
    /**
     * Copies the form into the three config objects and validates; on success it sends all pairs
     * in one request and reloads the configs from the reply. It shows an error and returns false
     * at the first failed check. The configs are written field by field as it goes, so a failed
     * call still leaves the earlier fields holding the form's values.
     */
    private boolean saveSettings() {
        // save settings
        ClientLog.log("SOM.save");
        // Trap options are copied even when their check boxes or trapsEnabledCheck are off, so
        // values in disabled fields are still sent.
        snmpConfig.trapsEnabled = trapsEnabledCheck.isSelected();
        snmpConfig.trapReceiverAddress = trapReceiverField.getText();
        snmpConfig.trapReceiverPort = trapReceiverPortField.getLong().intValue();
        snmpConfig.secondReceiverEnabled = secondReceiverCheck.isSelected();
        snmpConfig.trapSecondReceiverAddress = secondReceiverField.getText();
        snmpConfig.trapSecondReceiverPort = secondReceiverPortField.getLong().intValue();
        // With retransCheck ticked and 15 in the field the period is 15. Unticked, it is 0
        // whatever the field shows, which the constructor reads back as an unticked box.
        snmpConfig.trapRetransPeriodMin = retransCheck.isSelected() ? retransPeriodField.getLong().intValue() : 0;
        snmpConfig.licServerStatus = licServerStatusCheck.isSelected();
        snmpConfig.tasStartedEnabled = tasStartedCheck.isSelected();
        snmpConfig.tasStoppingEnabled = tasStoppingCheck.isSelected();
        snmpConfig.hardDriveLevelEnabled = hardDriveFullCheck.isSelected();
        snmpConfig.hardDriveWarningPct = hardDriveWarnPctField.getLong().intValue();
        snmpConfig.hardDriveErrorPct = hardDriveErrorPctField.getLong().intValue();
        snmpConfig.tsStateEnabled = tsStateCheck.isSelected();
        // Levels, protocols and mechanisms are stored as the combo box index, which equals the
        // option's value string in the NVPair arrays.
        snmpConfig.tsReadyLevel = tsReadyLevelBox.getSelectedIndex();
        snmpConfig.tsNotReadyLevel = tsNotReadyLevelBox.getSelectedIndex();
        snmpConfig.tsHardDriveLevelEnabled = tsHardDriveCheck.isSelected();
        snmpConfig.tsHardDriveErrorThreshold = tsHardDriveErrorField.getLong().intValue();
        snmpConfig.tsHardDriveWarningThreshold = tsHardDriveWarnField.getLong().intValue();
        snmpConfig.ueStateEnabled = ueStateCheck.isSelected();
        snmpConfig.simServerEnabled = simServerCheck.isSelected();
        snmpConfig.expLicEnabled = expLicCheck.isSelected();
        snmpConfig.expLicMinorThreshold = expLicMinorField.getLong().intValue();
        snmpConfig.expLicMajorThreshold = expLicMajorField.getLong().intValue();
        snmpConfig.expLicCriticalThreshold = expLicCriticalField.getLong().intValue();

        snmpConfig.snmpVersion = snmpV3Radio.isSelected() ? "v3" : "v2";
        
        snmpConfig.community = communityField.getText();
        snmpConfig.contextName = contextNameField.getText();
        snmpConfig.contextEngineId = contextEngineField.getText();
        snmpConfig.securityUserName = userNameField.getText();
        snmpConfig.authProtocol = authProtocolBox.getSelectedIndex();
        // JPasswordField returns a char array, which is turned into a String for the config.
        snmpConfig.authPassword = new String( authPasswordField.getPassword());
        snmpConfig.privacyProtocol = privacyProtocolBox.getSelectedIndex();
        snmpConfig.privacyPassword = new String( privacyPasswordField.getPassword());
        
        // When Kafka is disabled, only the enabled flag is written. Every other Kafka field keeps
        // its loaded or last saved value and is sent unchanged, and none of the Kafka checks below
        // run.
        kafkaConfig.enabled = kafkaEnabledCheck.isSelected();
        if (kafkaConfig.enabled)
        {
        	// Refreshes the remembered real paths from the fields, so a later cancelled delete
        	// restores what was shown at this save.
        	if (!truststorePathField.getText().startsWith("PENDING"))
        	{
        		savedTruststorePath = truststorePathField.getText();
        	}

        	if (!keystorePathField.getText().startsWith("PENDING"))
        	{
        		savedKeystorePath = keystorePathField.getText();
        	}
        	
	        kafkaConfig.cloudEventsHeadersEnabled = cloudEventsCheck.isSelected();
	        kafkaConfig.servers = serversField.getText();
	        kafkaConfig.clientId = clientIdField.getText();
	        kafkaConfig.securityProtocol = securityProtocolBox.getSelectedIndex();
	        kafkaConfig.saslMechanism = saslMechanismBox.getSelectedIndex();
	        kafkaConfig.saslJaasConfig = saslJaasField.getText();
	        kafkaConfig.keyPassword = new String(keyPasswordField.getPassword());
	        // Path fields are copied as they are, so a PENDING Delete or PENDING upload marker
	        // becomes the truststore or keystore value that is sent.
	        kafkaConfig.truststore = truststorePathField.getText();
	        kafkaConfig.truststorePassword = new String(truststorePasswordField.getPassword());
	        kafkaConfig.keystore = keystorePathField.getText();
	        kafkaConfig.keystorePassword = new String(keystorePasswordField.getPassword());
	        kafkaConfig.otherConfigs = otherSettingsArea.getText();
	        
	        // A non-empty path other than PENDING Delete must end with the suffix of the chosen
	        // type. An upload marker passes because its remote name ends in that suffix: uploading
	        // with PKCS12 selected gives PENDING tmp.truststore.p12, which ends with p12.
	        // Switching the box to PEM afterwards fails this check.
	        if (null != kafkaConfig.truststore && kafkaConfig.truststore.length() > 0 && !"PENDING Delete".equals(kafkaConfig.truststore))
	        {
	    		String fileType = "jks";
	
				int typeIndex = truststoreTypeBox.getSelectedIndex();
	    		if (typeIndex == 1)
	    		{
	    			fileType = "p12";
	    		}
	    		else if (typeIndex == 2)
	    		{
	    			fileType = "pem";
	    		}
	    		
	    		if (!kafkaConfig.truststore.endsWith(fileType))
	    		{
	                Dialogs.ShowErrorDialog(this, "Invalid Configuration: Truststore does not match the Type.");
	                return(false);
	    		}
	    		
	        }
	        // Same suffix check for the keystore path and keystoreTypeBox.
	        if (null != kafkaConfig.keystore && kafkaConfig.keystore.length() > 0 && !"PENDING Delete".equals(kafkaConfig.keystore))
	        {
	    		String fileType = "jks";
	    		int typeIndex = keystoreTypeBox.getSelectedIndex();
	    		if (typeIndex == 1)
	    		{
	    			fileType = "p12";
	    		}
	    		else if (typeIndex == 2)
	    		{
	    			fileType = "pem";
	    		}
	    		
	    		if (!kafkaConfig.keystore.endsWith(fileType))
	    		{
	                Dialogs.ShowErrorDialog(this, "Invalid Configuration: Keystore does not match the Type.");
	                return(false);
	    		}
	    		
	        }
	        String msg;
	        // kafkaConfig.validate returns an error message or null, and any message stops the
	        // save.
	        if ((msg = kafkaConfig.validate()) != null)
	        {
	            Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
	            return(false);
	        }
	    	// Blank Other Settings skip these checks, and a null from parsePropertiesString skips
	    	// them too. Keys found in KafkaConfigInfo.PREDEFINED abort the save, because the form
	    	// already sets them. Keys missing from CONFIGSET only raise a warning and are kept.
	    	if (null != kafkaConfig.otherConfigs && kafkaConfig.otherConfigs.trim().length() > 0)
	    	{
	        	Properties props = kafkaConfig.parsePropertiesString(kafkaConfig.otherConfigs);
	        	if (props != null)
	        	{
	        		Set<String> unknowns = new HashSet<>();
	        		Set<String> predefined = new HashSet<>();
	        		for (String key : props.stringPropertyNames()) 
		        	{
		        	    if (!KafkaConfigInfo.CONFIGSET.contains(key))
		        	    {
		        	    	unknowns.add(key);
		        	    }
		        	    if (KafkaConfigInfo.PREDEFINED.contains(key))
		        	    {
		        	    	predefined.add(key);
		        	    }
		        	}
	        		
	        		if (predefined.size() > 0)
	        		{
	        			Dialogs.ShowErrorDialog(null, "One or more Other Settings are already configured." + Arrays.toString(predefined.toArray()));
	        			AppLogger.getInstance().error("The configuration does not for Kafka Producer, as it already configured in GUI: " + Arrays.toString(predefined.toArray()));
	        			return (false);
	        		}
		        	if (unknowns.size() > 0)
		        	{
		        		Dialogs.ShowWarningDialog(null, "One or more Other Settings are not specifically for a Kafka Producer, but will still be applied:\n"
		        				+ Arrays.toString(unknowns.toArray()) );
		        		AppLogger.getInstance().warn("The configuration may not for Kafka Producer: " + Arrays.toString(unknowns.toArray()));
		        	}
	        	}
	        }
	        
	        // Set true by any ticked topic that passes ValidateTopic, and the save is refused
	        // unless at least one topic is configured. Each ticked topic is copied and then
	        // validated, and the first invalid one stops the save. An unticked topic is stored as
	        // an empty string.
	        Boolean hasTopics = false;
	        
	        if (sysStatusCheck.isSelected())
	        {
	        	kafkaConfig.topicSys = sysStatusTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicSys))
	            {
	                Dialogs.ShowErrorDialog(this, "Topic: System Status is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }
	        }
	        else
	        {
	        	kafkaConfig.topicSys = "";
	        }
	        
	        if (rtLogsCheck.isSelected())
	        {
	        	kafkaConfig.topicRtLogs = rtLogsTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicRtLogs))
	            {
	                Dialogs.ShowErrorDialog(this, "Real-Time System Logs Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }

	        }
	        else
	        {
	        	kafkaConfig.topicRtLogs = "";
	        }
	        
	        if (testStartCheck.isSelected())
	        {
	        	kafkaConfig.topicTests = testStartTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicTests))
	            {
	                Dialogs.ShowErrorDialog(this, "Test Start and Completion Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }

	        }
	        else
	        {
	        	kafkaConfig.topicTests = "";
	        }
	        
	        if (testConfigCheck.isSelected())
	        {
	        	kafkaConfig.topicTestConfig = testConfigTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicTestConfig))
	            {
	                Dialogs.ShowErrorDialog(this, "Test Configuration Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }

	        }
	        else
	        {
	        	kafkaConfig.topicTestConfig = "";
	        }
	        
	        if (liveMeasCheck.isSelected())
	        {
	        	kafkaConfig.topicMeas = liveMeasTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicMeas))
	            {
	                Dialogs.ShowErrorDialog(this, "Live Measurement Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            	// Throttle mode and interval are saved only when the live measurements topic
	            	// is ticked and valid; otherwise kafkaConfig keeps its previous throttle
	            	// values.
	            	kafkaConfig.measThrotType = throttleModeBox.getSelectedItem().toString();
	            	kafkaConfig.measThrot = throttleIntervalField.getLong().intValue();
	            }

	        }
	        else
	        {
	        	kafkaConfig.topicMeas = "";
	        }
	        
	        if (procsCheck.isSelected())
	        {
	        	kafkaConfig.topicProcs = procsTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicProcs))
	            {
	                Dialogs.ShowErrorDialog(this, "TEST.PROCS Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }

	        }
	        else
	        {
	        	kafkaConfig.topicProcs = "";
	        }
	        
	        if (critsCheck.isSelected())
	        {
	        	kafkaConfig.topicCrits = critsTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicCrits))
	            {
	                Dialogs.ShowErrorDialog(this, "TEST.CRITS Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }

	        }
	        else
	        {
	        	kafkaConfig.topicCrits = "";
	        }
	        
	        if (textFilesCheck.isSelected())
	        {
	        	kafkaConfig.topicTextFiles = textFilesTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicTextFiles))
	            {
	                Dialogs.ShowErrorDialog(this, "End-of-Test Text/CSV Files Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }

	        }
	        else
	        {
	        	kafkaConfig.topicTextFiles = "";
	        }
	        
	        if (binFilesCheck.isSelected())
	        {
	        	kafkaConfig.topicBinFiles = binFilesTopicField.getText();
	            if (!KafkaConfigInfo.ValidateTopic(kafkaConfig.topicBinFiles))
	            {
	                Dialogs.ShowErrorDialog(this, "End-of-Test Binary Files Topic is invalid, read the help for naming rules");
	                return(false);
	            }
	            else
	            {
	            	hasTopics = true;
	            }
	            
	        }
	        else
	        {
	        	kafkaConfig.topicBinFiles = "";
	        }
	        
	        if (!hasTopics)
	        {
	        	Dialogs.ShowErrorDialog(this, "At least one Topic should be configured.");
	        	return(false);
	        }
        }

    	// Auto-creation and privilege mapping count only while their check boxes are enabled,
    	// which updateEnabledStates ties to the chosen method. A box that is ticked but disabled
    	// is saved as false.
    	userAuthConfig.userAuthUserCreate = autoCreateCheck.isEnabled() && autoCreateCheck.isSelected();
        userAuthConfig.enablePrivMapping = privMappingCheck.isEnabled() && privMappingCheck.isSelected();
        // Each mapping field is validated with its role name for the message and only then copied,
        // so the first invalid one stops the save with earlier fields already updated. Group
        // Property only has to be non-empty.
        if (userAuthConfig.enablePrivMapping)
        {
        	String mappingField;
        	String msg;
        	if ((msg = UserAuthSettingInfo.ValidatePrivMappingField((mappingField = sysAdminField.getText()), "System Administrator")) != null)
        	{
        		Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
                return(false);
        	}
        	userAuthConfig.mappingForSystemAdmin = mappingField;
        	if ((msg = UserAuthSettingInfo.ValidatePrivMappingField((mappingField = testAdminField.getText()), "Test Administrator")) != null)
        	{
        		Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
                return(false);
        	}
        	userAuthConfig.mappingForTestAdmin = mappingField;
        	if ((msg = UserAuthSettingInfo.ValidatePrivMappingField((mappingField = testOperatorField.getText()), "Test Operator")) != null)
        	{
        		Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
                return(false);
        	}
        	userAuthConfig.mappingForTestOperator = mappingField;
        	if ((mappingField = groupPropertyField.getText()) == null || mappingField.length() == 0)
        	{
        		Dialogs.ShowErrorDialog(this, "Invalid Configuration: Group Property is required");
                return(false);
        	}
        	userAuthConfig.userGroupField = mappingField;
        }
        
        // Sets exactly one method's enabled flag to true, or none for Default, and then lets that
        // method's panel write its fields into the config. A non-null string from save is an error
        // message that stops the save.
        String selectedValue = AUTH_METHOD_NAMES[authMethodBox.getSelectedIndex()];
        userAuthConfig.ldap.enabled = selectedValue.equals("LDAP");
        TacacsPlusConfigInfo tacacs = (TacacsPlusConfigInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.TACACS_PLUS);
        tacacs.enabled = selectedValue.equals("TACACS+");
        OktaOidcInfo okta = (OktaOidcInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OKTA_OIDC);
        okta.enabled = selectedValue.equals("OKTA OIDC");
        OauthPasswordInfo oauth = (OauthPasswordInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.JALRIRIX_OAUTH);
        oauth.enabled = selectedValue.equals("Jalririx OAuth");
        OidcInfo oidc = (OidcInfo)userAuthConfig.getConfig(UserAuthSettingInfo.AuthType.OIDC);
        oidc.enabled = selectedValue.equals("OIDC");
        String msg;
        if (userAuthConfig.ldap.enabled && (msg = ldapPanel.save(userAuthConfig.ldap)) != null)
        {
            Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
            return(false);
        }
        if (tacacs.enabled &&  (msg = tacacsPanel.save(tacacs)) != null)
        {
            Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
            return(false);
        }
        if (okta.enabled &&  (msg = oktaPanel.save(okta)) != null)
        {
            Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
            return(false);
        }
        if (oauth.enabled &&  (msg = oauthPanel.save(oauth)) != null)
        {
            Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
            return(false);
        }
        if (oidc.enabled &&  (msg = oidcPanel.save(oidc)) != null)
        {
            Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
            return(false);
        }

        // Read before the server reply rewrites snmpConfig, and used after a successful save to
        // decide whether to show the SNMPv3 notice.
        final boolean isSnmpV3Updated = snmpV3Radio.isSelected();
        
        if ((msg = snmpConfig.validate()) != null) 
        {
           // getNextMatch searches row labels by prefix starting at row 0, so this selects the
           // SNMP row and brings the SNMP panel into view beside the error.
           TreePath snmpPath = settingsTree.getNextMatch("SNMP", 0, Position.Bias.Forward);
           if (snmpPath != null)
           {
               settingsTree.setSelectionPath(snmpPath);
           }
           Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
           return(false);
        }
        
        if ((msg = userAuthConfig.ldap.validate()) != null) 
        {
           TreePath ldapPath = settingsTree.getNextMatch("LDAP", 0, Position.Bias.Forward);
           if (ldapPath != null)
           {
               settingsTree.setSelectionPath(ldapPath);
           }
           Dialogs.ShowErrorDialog(this, "Invalid Configuration: " + msg);
           return(false);
        }
        // OIDC is refused unless automatic account creation is on. userAuthUserCreate is already
        // false when its box was disabled.
        if (!userAuthConfig.userAuthUserCreate && oidc.enabled()) {
        	Dialogs.ShowErrorDialog(this, "OIDC Authentication Method can be selected when Automaic Creation of User Accounts Upon Login is selected");
        	return(false);
        }
        
        // Shown at most once per frame. The flag starts true when traps were already on at load,
        // and is set here the first time a save turns them on.
        if (!trapWarningShown && snmpConfig.trapsEnabled ) 
        {
           ConfirmDialogs.showDismissableMessage(this, "SNMP Warning", "<html>Initial enabling of SNMPv2 or SNMPv3 traps could take several minutes to complete.</html>", "SRVSSNMPENCFG");
           trapWarningShown = true;
        }
        
        // Pairs are gathered in the order SNMP, Kafka, user auth into one ParamList. It is sent
        // with operation 2 and then reused to parse the reply.
        RequestBuilder po = new RequestBuilder();
        ParamList trapParams = new ParamList();
        
        for (NameValue nv : snmpConfig.getConfig())
        {
            trapParams.getParams().add(nv);
        }
        
        for (NameValue nv : kafkaConfig.getConfig())
        {
            trapParams.getParams().add(nv);
        }
        
        for (NameValue nv : userAuthConfig.getConfig())
        {
                trapParams.getParams().add(nv);
        }        
        
        po.setOperation(2);
        po.setBody(trapParams.toXml());
        ServerResponse resp = session.sendRequest(0, 17, null, po.build(true), 150 * 1000L);
        ImportResponse req = new ImportResponse();
        // Same five-part success test as the load. On success each config is refreshed from the
        // returned pairs, so later edits and the Apply branch start from the server's values.
        if (resp != null && resp.getStatusCode() == 200 && "OK".equals(resp.getStatusText()) &&
            req.decode(resp.getData()) && trapParams.parse(req.getPayload()))
        {
            snmpConfig.update(trapParams.getParams().toArray(new NameValue[0]));
            userAuthConfig.update(trapParams.getParams().toArray(new NameValue[0]));
            kafkaConfig.update(trapParams.getParams().toArray(new NameValue[0]));
            ClientLog.log("Server Settings Saved");
            if( isSnmpV3Updated && snmpConfig.trapsEnabled )
            {
            	ConfirmDialogs.showDismissableMessage(this, "SNMPv3 Warning", "<html>SNMPv3 is not fully RFC3411 compliant. See OLH.</html>", "SRVSSNMPCFG");
            }

            return(true);
        }
        else
        {
            String errMsg = "Unable to Save Server Settings";
            // The server's status text, when present, is appended to the message after a colon.
            if (resp != null && resp.getStatusText() != null)
            {
                errMsg += ": " + resp.getStatusText();
            }
            Dialogs.ShowErrorDialog(this, errMsg);
            return(false);
        }
    }
    
    /**
     * Works out the enabled state of every widget from the current selections. It reads only
     * widget state and the editable flag, so it can run any number of times after buildComponents.
     * SNMP and user-auth widgets need editable; Kafka widgets depend on kafkaEnabledCheck alone.
     */
    final void updateEnabledStates()
    {
    	
    	trapsEnabledCheck.setEnabled(editable);
        // ena is the master switch for SNMP: every trap option needs traps ticked and the frame
        // editable, and each dependent field also needs its own check box. For example, with traps
        // on and secondReceiverCheck off, the secondary address and port stay disabled.
        boolean ena = trapsEnabledCheck.isSelected() && editable;
        trapReceiverField.setEnabled(ena);
        trapReceiverPortLabel.setEnabled(ena);
        trapReceiverPortField.setEnabled(ena);
        secondReceiverCheck.setEnabled(ena);
        secondReceiverField.setEnabled(ena && secondReceiverCheck.isSelected());
        secondReceiverPortLabel.setEnabled(ena && secondReceiverCheck.isSelected());
        secondReceiverPortField.setEnabled(ena && secondReceiverCheck.isSelected());
        retransCheck.setEnabled(ena);
        // Reads retransCheck.isEnabled(), set on the line above, so the period field is off
        // whenever ena is false.
        retransPeriodField.setEnabled(retransCheck.isEnabled() && retransCheck.isSelected());
        licServerStatusCheck.setEnabled(ena);
        tasStartedCheck.setEnabled(ena);
        tasStoppingCheck.setEnabled(ena);
        hardDriveFullCheck.setEnabled(ena);
        tsStateCheck.setEnabled(ena);
        ueStateCheck.setEnabled(ena);
        simServerCheck.setEnabled(ena);
        hardDriveErrorLabel.setEnabled(ena && hardDriveFullCheck.isSelected());
        // Later widgets copy the enabled state of the first one in their group, so each group's
        // rule is written once.
        hardDriveWarnLabel.setEnabled(hardDriveErrorLabel.isEnabled());
        hardDriveErrorPctField.setEnabled(hardDriveErrorLabel.isEnabled());
        hardDriveWarnPctField.setEnabled(hardDriveErrorLabel.isEnabled());
        tsReadyLevelLabel.setEnabled(ena && tsStateCheck.isSelected());
        tsNotReadyLabel.setEnabled(tsReadyLevelLabel.isEnabled());
        tsReadyLevelBox.setEnabled(tsReadyLevelLabel.isEnabled());
        tsNotReadyLevelBox.setEnabled(tsReadyLevelLabel.isEnabled());
        tsHardDriveCheck.setEnabled(ena);
        tsHardDriveErrorLabel.setEnabled(ena && tsHardDriveCheck.isSelected());
        tsHardDriveErrorField.setEnabled(tsHardDriveErrorLabel.isEnabled());
        tsHardDriveWarnLabel.setEnabled(tsHardDriveErrorLabel.isEnabled());
        tsHardDriveWarnField.setEnabled(tsHardDriveErrorLabel.isEnabled());
        expLicCheck.setEnabled(ena);
        expLicMinorLabel.setEnabled(ena && expLicCheck.isSelected());
        expLicMinorField.setEnabled(expLicMinorLabel.isEnabled());
        expLicMajorLabel.setEnabled(ena && expLicCheck.isSelected());
        expLicMajorField.setEnabled(expLicMajorLabel.isEnabled());
        expLicCriticalLabel.setEnabled(ena && expLicCheck.isSelected());
        expLicCriticalField.setEnabled(expLicCriticalLabel.isEnabled());
        
        versionLabel.setEnabled(ena);
        snmpV2Radio.setEnabled(ena);
        snmpV3Radio.setEnabled(ena);
        // Community needs v2 and the v3 fields need v3; each password also needs a protocol other
        // than None (index 0). For example, v3 with auth SHA and privacy None enables Auth
        // Password but not Privacy Password.
        communityLabel.setEnabled(ena && snmpV2Radio.isSelected());
        communityField.setEnabled(communityLabel.isEnabled());
        contextNameLabel.setEnabled(ena && snmpV3Radio.isSelected());
        contextNameField.setEnabled(contextNameLabel.isEnabled());
        contextEngineLabel.setEnabled(ena && snmpV3Radio.isSelected());
        contextEngineField.setEnabled(contextEngineLabel.isEnabled());
        userNameLabel.setEnabled(ena && snmpV3Radio.isSelected());
        userNameField.setEnabled(userNameLabel.isEnabled());
        authProtocolLabel.setEnabled(ena && snmpV3Radio.isSelected());
        authProtocolBox.setEnabled(authProtocolLabel.isEnabled());
        authPasswordLabel.setEnabled(ena && snmpV3Radio.isSelected() && (authProtocolBox.getSelectedIndex() != 0));
        authPasswordField.setEnabled(authPasswordLabel.isEnabled());
        privacyProtocolLabel.setEnabled(ena && snmpV3Radio.isSelected());
        privacyProtocolBox.setEnabled(privacyProtocolLabel.isEnabled());
        privacyPasswordLabel.setEnabled(ena && snmpV3Radio.isSelected() && (privacyProtocolBox.getSelectedIndex() != 0));
        privacyPasswordField.setEnabled(privacyPasswordLabel.isEnabled());
        
        authMethodLabel.setEnabled(editable);
        authMethodBox.setEnabled(editable);
        
        noAuthLabel.setEnabled(editable);
        // Compares the selected item's text with the method names, so these flags follow the same
        // strings as AUTH_METHOD_NAMES.
        String selectedValue = String.valueOf(authMethodBox.getSelectedItem());
        boolean ldapBoxSelection = "LDAP".equals(selectedValue) && editable;
        // Each auth panel's components are enabled only for the selected method in an editable
        // frame. The panel's own refresh then adjusts its inner fields; the last two panels do
        // this through their form's updateEnabledState instead.
        SSEJFrame.EnableComps(ldapPanel, ldapBoxSelection);
        ldapPanel.setEnabled(ldapBoxSelection);
        ldapPanel.refreshEnabled();
        boolean tacacsBoxSelection = "TACACS+".equals(selectedValue) && editable;
        SSEJFrame.EnableComps(tacacsPanel, tacacsBoxSelection);
        tacacsPanel.setEnabled(tacacsBoxSelection);
        tacacsPanel.refreshEnabled();
        
        boolean oktaBoxSelection = "OKTA OIDC".equals(selectedValue) && editable;
        SSEJFrame.EnableComps(oktaPanel, oktaBoxSelection);
        oktaPanel.setEnabled(oktaBoxSelection);
        oktaPanel.refreshEnabled();

        boolean oauthBoxSelection = "Jalririx OAuth".equals(selectedValue) && editable;
        SSEJFrame.EnableComps(oauthPanel, oauthBoxSelection);
        oauthPanel.setEnabled(oauthBoxSelection);
        oauthPanel.form.updateEnabledState();
        
        boolean oidcBoxSelection = "OIDC".equals(selectedValue) && editable;
        SSEJFrame.EnableComps(oidcPanel, oidcBoxSelection);
        oidcPanel.setEnabled(oidcBoxSelection);
        oidcPanel.form.updateEnabledState();

        // Auto-creation applies to every method except Default. Privilege mapping is offered only
        // for the methods at indices 3, 4 and 5 of AUTH_METHOD_NAMES.
        autoCreateCheck.setEnabled(editable && (ldapBoxSelection || tacacsBoxSelection || oktaBoxSelection || oauthBoxSelection  || oidcBoxSelection ));
        boolean showPrivileges = editable && (oktaBoxSelection || oauthBoxSelection || oidcBoxSelection );
        privMappingCheck.setEnabled(showPrivileges);
        if (oidcBoxSelection) {
        	privMappingCheck.setToolTipText("Select to enable Landslide User Level determined by OIDC User Info response");
        } else {
        	privMappingCheck.setToolTipText("");
        }
        // The mapping rows are editable only while the mapping check box is both enabled and
        // ticked.
        SSEJFrame.EnableComps(privMappingPanel, privMappingCheck.isEnabled() && privMappingCheck.isSelected());
        privMappingPanel.setEnabled(privMappingCheck.isEnabled() && privMappingCheck.isSelected());
        // From here on, the Kafka widgets depend on kafkaEnabledCheck and not on editable.
        boolean isKafkaEnabled = kafkaEnabledCheck.isSelected();
        cloudEventsCheck.setEnabled(isKafkaEnabled);   
        bootstrapLabel.setEnabled(isKafkaEnabled);
        serversField.setEnabled(isKafkaEnabled);
        clientIdLabel.setEnabled(isKafkaEnabled);
        clientIdField.setEnabled(isKafkaEnabled);
        securityProtocolLabel.setEnabled(isKafkaEnabled);
        securityProtocolBox.setEnabled(isKafkaEnabled);
        // The SASL widgets need SASL_PLAINTEXT (2) or SASL_SSL (3). The store widgets need any
        // protocol except PLAINTEXT (0).
        boolean saslEnabled = isKafkaEnabled && (securityProtocolBox.getSelectedIndex() == 2||securityProtocolBox.getSelectedIndex() == 3);
        saslMechanismLabel.setEnabled(saslEnabled);
        saslMechanismBox.setEnabled(saslEnabled);
        saslJaasLabel.setEnabled(saslEnabled);
        saslJaasField.setEnabled(saslEnabled);
        boolean ssl = isKafkaEnabled && securityProtocolBox.getSelectedIndex() != 0;
        // A store password field needs the store section on, a type other than PEM (2), and a path
        // that is present and not PENDING Delete; an upload marker counts as present. For example,
        // SSL with a JKS truststore at a real path enables the truststore password, and switching
        // the type to PEM disables it.
        boolean truststoreEnableState1 = ssl && truststoreTypeBox.getSelectedIndex() != 2 && truststorePathField.getText().length() > 0 && !truststorePathField.getText().equals("PENDING Delete");
        truststoreLabel.setEnabled(ssl);       
        truststorePathField.setEnabled(ssl);
        truststoreBrowseButton.setEnabled(ssl);
        // The delete button needs only some text, so it stays enabled while a PENDING marker is
        // shown and the user can undo it.
        truststoreDeleteButton.setEnabled(ssl && truststorePathField.getText().length() > 0);
        truststorePasswordLabel.setEnabled(truststoreEnableState1);       
        truststorePasswordField.setEnabled(truststoreEnableState1);
        truststoreShowButton.setEnabled(truststorePasswordField.isEnabled() && truststorePasswordField.getPassword().length > 0);
        keystoreLabel.setEnabled(ssl);       
        keystorePathField.setEnabled(ssl);
        keystoreBrowseButton.setEnabled(ssl);
        keystoreDeleteButton.setEnabled(ssl && keystorePathField.getText().length() > 0); 
        boolean truststoreEnableState2 = ssl && keystoreTypeBox.getSelectedIndex() != 2 && keystorePathField.getText().length() > 0 && !keystorePathField.getText().equals("PENDING Delete");
        keystorePasswordLabel.setEnabled(truststoreEnableState2);       
        keystorePasswordField.setEnabled(truststoreEnableState2);
        keystoreShowButton.setEnabled(keystorePasswordField.isEnabled() && keystorePasswordField.getPassword().length > 0);
        // ssl.key.password needs SSL (1) or SASL_SSL (3) and a keystore path that is present and
        // not PENDING Delete. SASL_PLAINTEXT (2) enables the stores but never this field.
        boolean truststoreEnableState3 = ssl && (securityProtocolBox.getSelectedIndex() == 1 || securityProtocolBox.getSelectedIndex() == 3) && keystorePathField.getText().length() > 0 && !keystorePathField.getText().equals("PENDING Delete");
        keyPasswordLabel.setEnabled(truststoreEnableState3);       
        keyPasswordField.setEnabled(truststoreEnableState3);
        keyShowButton.setEnabled(truststoreEnableState3 && keyPasswordField.getPassword().length > 0);
        truststoreTypeBox.setEnabled(ssl);
        keystoreTypeBox.setEnabled(ssl);
        keystoreTypeBox.getSelectedIndex();

        otherSettingsLabel.setEnabled(isKafkaEnabled);
        otherSettingsArea.setEnabled(isKafkaEnabled);
        otherSettingsScroll.setEnabled(isKafkaEnabled);
        
        topicsLabel.setEnabled(isKafkaEnabled);
        sysStatusCheck.setEnabled(isKafkaEnabled);
        sysStatusTopicField.setEnabled(isKafkaEnabled && sysStatusCheck.isSelected());
        rtLogsCheck.setEnabled(isKafkaEnabled);
        rtLogsTopicField.setEnabled(isKafkaEnabled && rtLogsCheck.isSelected());
        testStartCheck.setEnabled(isKafkaEnabled);
        testStartTopicField.setEnabled(isKafkaEnabled && testStartCheck.isSelected());
        testConfigCheck.setEnabled(isKafkaEnabled);
        testConfigTopicField.setEnabled(isKafkaEnabled && testConfigCheck.isSelected());
        liveMeasCheck.setEnabled(isKafkaEnabled);
        liveMeasTopicField.setEnabled(isKafkaEnabled && liveMeasCheck.isSelected());
        
        throttleDefaultLabel.setEnabled(isKafkaEnabled && liveMeasCheck.isSelected());
        throttleModeBox.setEnabled(isKafkaEnabled && liveMeasCheck.isSelected());
        boolean throttled = false;
        // Only the item Throttled enables the interval and its unit label; other modes leave them
        // disabled.
        if ("Throttled".equals(throttleModeBox.getSelectedItem()))
        {
        	throttled = true;
        }
        throttleIntervalLabel.setEnabled(isKafkaEnabled && liveMeasCheck.isSelected() && throttled);
        throttleIntervalField.setEnabled(isKafkaEnabled && liveMeasCheck.isSelected() && throttled);
        throttleUnitLabel.setEnabled(isKafkaEnabled && liveMeasCheck.isSelected() && throttled);
        
        procsCheck.setEnabled(isKafkaEnabled);
        procsTopicField.setEnabled(isKafkaEnabled && procsCheck.isSelected());
        critsCheck.setEnabled(isKafkaEnabled);
        critsTopicField.setEnabled(isKafkaEnabled && critsCheck.isSelected());
        textFilesCheck.setEnabled(isKafkaEnabled);
        textFilesTopicField.setEnabled(isKafkaEnabled && textFilesCheck.isSelected());
        binFilesCheck.setEnabled(isKafkaEnabled);
        binFilesTopicField.setEnabled(isKafkaEnabled && binFilesCheck.isSelected());
        
        // These two widgets are hidden on every call, after their enabled state has been set.
        binFilesCheck.setVisible(false);
        binFilesTopicField.setVisible(false);
    }

    /**
     * Lets the user pick a local file of the given type, checks its size, and uploads it under a
     * fixed temporary name. UploadRunnable, given that name, writes the PENDING marker into the
     * matching path field.
     */
    private void browseFile(String uploadType, String fileType) 
    {
        ClientLog.log("SOM.browse " + uploadType + "/" + fileType);
        
        // The approver decides whether the chooser may close with the current selection. A
        // directory moves the chooser into it and returns true, and a missing path shows File not
        // found and returns false. An existing file is refused when its name is over 100
        // characters (with a dialog) or lacks the expected suffix (silently).
        JFileChooser fileChooser = FileChooserFactory.create(this, "Kafka", new SSEJFileChooser.Approver()
        {
            @Override
            public final boolean approve(JFileChooser fc)
            {
                File file = fc.getSelectedFile();
                if (!file.isFile())
                {
                    if (file.isDirectory())
                    {
                        fc.setCurrentDirectory(file);
                    }
                    else
                    {
                        Dialogs.ShowErrorDialog(fc, "File not found");
                        return false;
                    }
                }
                else
                {
                    if (file.getName().length() > 100)
                    {
                        Dialogs.ShowInfoDialog(null, "Filename " + file.getName() + " too long, must be 100 characters or less.", "Invalid Filename");
                        return false;
                    }
                    else if (!file.getName().endsWith(fileType))
                    {
                        return false;
                    }
                }
                return true;
            }
        }
	    );
	    
	    fileChooser.setApproveButtonText("Select");
	    fileChooser.setApproveButtonToolTipText("Select file to upload");
	    // With the accept-all filter off, only the filter below applies: it lists directories and
	    // files ending in the suffix, such as jks for a JKS store.
	    fileChooser.setAcceptAllFileFilterUsed(false);
	    
	    fileChooser.setFileFilter(new FileFilter()
	    {
	        @Override
	        public final String getDescription()
	        {
	            // The description names the upload type and suffix, for example Truststore files
	            // (. p12).
	            return uploadType + " files (. " + fileType + ")";
	        }
	        
	        @Override
	        public final boolean accept(File f)
	        {
	          if (f.isDirectory() || f.getName().endsWith(fileType))
	        	  
	          {
	             return true;    
	          }
	          else
	          {
	             return false;    
	          }
	       }
	    });
	    
	    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    fileChooser.setDialogTitle("Select " + uploadType + " File for Upload");
	        
	    // Falls back to new File("") when the remembered folder has gone or cannot be read, so the
	    // chooser does not start in a missing folder.
	    if (!lastBrowseDir.isDirectory() || !lastBrowseDir.canRead())
	    {
	    	lastBrowseDir  = new File("");
	    }
	    
	    fileChooser.setCurrentDirectory(lastBrowseDir);
	    fileChooser.rescanCurrentDirectory();
	
	    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) 
	    {
	    	final File selectedFile;
	    	selectedFile = fileChooser.getSelectedFile();
	    	
	        // Files over 5,000,000 bytes are rejected. The error dialog and a new call to
	        // browseFile are posted with invokeLater, so the chooser reopens after this call has
	        // returned rather than nested inside it.
	        long maxSize = 5000000;
	        if (selectedFile.length() > maxSize)
	        {
	        	SwingUtilities.invokeLater(new Runnable() {
	        		@Override
	                public void run() {
	        			ClientLog.log("SOM.error file too large " + selectedFile.getName() + ":" + selectedFile.length());	    				
	        			Dialogs.ShowErrorDialog(kafkaPanel, "The system only supports files up to " + maxSize);
	        			browseFile(uploadType, fileType);
	        		}
	        	});
	            return;
	        }	        
	    	
	    	// Upload
	    	ClientLog.log("SOM.uploading " + selectedFile.getName() + " to TAS");
		    // Remembers the chosen file's folder for the next browse before the upload starts.
		    lastBrowseDir  = selectedFile.getParentFile();
		    
		    // The remote name depends only on upload type and suffix: Keystore with p12 gives
		    // tmp.keystore.p12, so every upload of that type and suffix uses the same name.
		    String remoteDir = "tmp." + uploadType.toLowerCase() + "." + fileType;			
		        
			// Create FileUploader and Progress Dialog
			final String fileName = remoteDir;
			// The progress dialog, UploadRunnable with the remote name, and UploadCancelRunnable
			// are handed to FileUploader, and start() begins the upload.
			ProgressDialog pwf = new ProgressDialog(this, "Upload",
	                uploadType + " File Upload Progress",
	                new ProgressDialog.ProgressDialogOptions(true, false));
			
			pwf.setLocationRelativeTo(this);
			final FileUploader fup = new FileUploader(fileChooser.getSelectedFile(), remoteDir, pwf, this,
	                new UploadRunnable(fileName),
	                new UploadCancelRunnable());
			fup.start();
	    }
	    else
	    {
	    	// A cancelled chooser calls cleanUpHourGlass and uploads nothing.
	    	cleanUpHourGlass();
	    }	
    }

    /**
     * Writes the PENDING marker for an uploaded file into the matching path field. The field is
     * chosen by whether the remote name contains keystore, so tmp.keystore.jks goes to the
     * keystore field and tmp.truststore.pem to the truststore field.
     */
    final class UploadRunnable implements Runnable
    {
    	/**
    	 * Holds the enclosing frame so run can reach its private widgets.
    	 */
    	private ServerSettingsFrame owner = ServerSettingsFrame.this;
        private String fileName = "";

        UploadRunnable(String filename)
        {
            this.fileName = filename;
        }

        @Override
        public final void run()
        {
            ClientLog.log("SOM.fileUploaded: " + fileName);
            if (fileName.contains("keystore"))
            {
                owner.keystorePathField.setText("PENDING " + fileName);
                // Caret at 0 keeps the start of the marker in view in the narrow field.
                owner.keystorePathField.setCaretPosition(0);
                owner.keystoreDeleteButton.setToolTipText("Cancel the PENDING file");
            }
            else
            {
                owner.truststorePathField.setText("PENDING " + fileName);
                owner.truststorePathField.setCaretPosition(0);
            }
            // Reruns the gating because the path field is no longer empty, which enables the
            // delete button and, where the type allows, the password fields.
            owner.updateEnabledStates();
        }
    }
	            
    /**
     * Logs the cancellation and changes no field, so the path fields keep what they showed before
     * the upload.
     */
    final class UploadCancelRunnable implements Runnable
    {
        @Override
        public final void run()
        {
            ClientLog.log("SOM.canceled");
        }
    }    
    /**
     * Text field that listens to its own document and turns its text red whenever the trimmed
     * contents fail KafkaConfigInfo.ValidateTopic, and back to the normal colour otherwise.
     * saveSettings still performs the validation that decides whether a save goes ahead.
     */
    public static final class TopicTextField extends JTextField implements DocumentListener
    {
        public TopicTextField()
        {
            // Registering on its own document here means every change, setText calls from the
            // frame included, updates the colour.
            getDocument().addDocumentListener(this);
        }

        @Override
        public final void insertUpdate(DocumentEvent event)
        {
            updateTopicColor();
        }

        @Override
        public final void removeUpdate(DocumentEvent event)
        {
            updateTopicColor();
        }

        @Override
        public final void changedUpdate(DocumentEvent event)
        {
            updateTopicColor();
        }

        private void updateTopicColor()
        {
            String val = getText().trim();
            // UIManager supplies the look-and-feel's normal text colour, so a valid name reverts
            // to the default rather than to a fixed colour.
            setForeground(KafkaConfigInfo.ValidateTopic(val)? UIManager.getColor("TextField.foreground"): Color.RED);
        }
    }
}
