/*
 * A Swing form for editing an HTTP/QUIC test profile. loadProfile copies a QuicInfo into the
 * widgets, and saveProfile range-checks the widgets and writes them back, returning an error
 * string or null. Registered widget events, and the end of loadProfile, go through
 * actionPerformed, which always finishes with updateComponentStates; that method derives enabled
 * and visible flags from enabled, isNew, the retries check box and the selected QUIC version
 * index. jbInit decides once, from TasServicesFactory.Instance(), whether certificate and key
 * files are picked with Select buttons and a ProfileContext or with TestDataFilePane widgets, and
 * loadProfile and saveProfile later tell the two apart by whether the Select buttons are visible.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.QuicInfo;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * HTTP and QUIC settings panel, including Security fields
 */
public final class HttpQuicSettingsPanel extends JPanel implements ActionListener
{
	/**
	 * Pane settings for the certificate file: binary only, not CSV, no creating new files, not
	 * embedded, and filtered by a pattern ending in pem.
	 */
	private static final TestDataFilePane.Attr certAttr = new TestDataFilePane.Attr();
	static 
	{
		certAttr.canBeBinary = true;
		certAttr.canBeText = false;
		certAttr.notCsv = true;
		certAttr.allowNew = false;
		certAttr.embedded = false;
		certAttr.csvSpec = null;
		certAttr.filenameRegex = ".*(pem)";
		certAttr.filenameDescription = "PEM files (*.pem)";
	}
	/**
	 * Same settings as certAttr, except that the name filter ends in pkcs8 for the private key
	 * file.
	 */
	private static final TestDataFilePane.Attr keyAttr = new TestDataFilePane.Attr();
	static 
	{
		keyAttr.canBeBinary = true;
		keyAttr.canBeText = false;
		keyAttr.notCsv = true;
		keyAttr.allowNew = false;
		keyAttr.embedded = false;
		keyAttr.csvSpec = null;
		keyAttr.filenameRegex = ".*(pkcs8)";
		keyAttr.filenameDescription = "PKCS #8 files (*.pkcs8)";
	}
	
	// Enabled
	private boolean enabled = true;
	// If this panel is for a new application (i.e. actually being edited be the user) or filled-in for display only
	private boolean isNew = false;
	
	// Test data file reference resolver
    private final ProfileContext dataFileResolver;
    /**
     * Told only when the QUIC version combo fires, with event id -1; may be null, in which case
     * nothing outside the panel is notified.
     */
    private final ActionListener changeListener;
    
	// Selected test data files
    private IdNamePair certFile = new IdNamePair(-1, "");
    /**
     * Both pairs start as id -1 with an empty name, which saveProfile's Select-button check
     * rejects, so a file must be loaded or picked before a save can succeed on that path.
     */
    private IdNamePair keyFile  = new IdNamePair(-1, "");
	
	private final JPanel securityPanel = new JPanel();
	private final JLabel certLabel = new JLabel();
	private final JButton certSelectButton = new JButton();
	private final JTextField certField = new JTextField();
	private final TestDataFilePane certPane = new TestDataFilePane(certAttr);
	private final JLabel keyLabel = new JLabel();
	private final JButton keySelectButton = new JButton();
	private final JTextField keyField = new JTextField();
	private final TestDataFilePane keyPane = new TestDataFilePane(keyAttr);
	/**
	 * Saved as profile.pseudoEncrypt; updateComponentStates disables it and clears it whenever the
	 * selected version counts as persistent.
	 */
	private final JCheckBox twoArmedCheck = new JCheckBox();
	
	private final JPanel httpPanel = new JPanel();
	private final JTextField urlField = new JTextField();
	private final JLabel urlLabel = new JLabel();
	private final JLabel requestSizeLabel = new JLabel("Request Payload Size (bytes)");
	private final LongTextField requestSizeField = new LongTextField(5, false);
	private final JLabel responseSizeLabel = new JLabel("Response Payload Size (bytes)");
	private final LongTextField responseSizeField = new LongTextField(9, false);
	
	private final JPanel quicPanel = new JPanel();

	private final JPanel versionRow = new JPanel();
	private final JLabel  quicVersionLabel = new JLabel("QUIC Version");
	/**
	 * The selected index, not the item text, decides persistent versus non-persistent mode in
	 * usesPersistentConnection.
	 */
	private final JComboBox quicVersionCombo = new JComboBox(QuicInfo.VERSIONS); 
	
	private final JPanel retryRow = new JPanel();
	private final JCheckBox clientRetriesCheck  = new JCheckBox("Client Retries");
	private final LongTextField retryCountField = new LongTextField(5, false);
	private final JLabel retryTimeoutLabel = new JLabel("Retry Timeout (ms)");
	private final LongTextField retryTimeoutField = new LongTextField(5, false);
	
	private final JPanel streamsRow = new JPanel();
	private final JLabel  streamsLabel = new JLabel("Streams Per Connection");
	private final JComboBox streamsCombo;
	{
		// The entries are "1" to "10", so index i stands for i + 1 streams; loadProfile selects
		// streamsPerConn - 1 and saveProfile adds 1 back, e.g. 4 streams sits at index 3.
		final String [] options = new String[10]; // max number of streams
		for (int i = 0; i < options.length; i++) options[i] = String.valueOf(i + 1);
		streamsCombo = new JComboBox(options); 
	}
	private final JLabel  packetSizeLabel = new JLabel("Packet Size (bytes)");
	private final LongTextField packetSizeField = new LongTextField(4, false);

	private final JLabel portReuseLabel = new JLabel("Client Port Reuse Time (s)");
	private final LongTextField portReuseField = new LongTextField(4, false);
	
	public HttpQuicSettingsPanel()
	{
		// No resolver and no change listener, so the Select buttons do nothing and the port reuse
		// check in saveProfile rejects any value above 0.
		this(null, true, null);
	}

	public HttpQuicSettingsPanel(ProfileContext dataFileResolver, boolean enabled, ActionListener changeListener)
	{
		this.dataFileResolver = dataFileResolver;
		this.enabled = enabled;
		this.changeListener = changeListener;
        // The instance initializer above has already built streamsCombo by the time this runs, so
        // jbInit can lay it out.
        jbInit();
	}
	
	/**
	 * Only stores the flag; widgets reflect it at the next updateComponentStates call.
	 */
	public final void setNew(boolean newFlag)
	{
		isNew = newFlag;
	}
	
	public final void loadProfile(QuicInfo profile, boolean isNew)
	{
		// Set first because the actionPerformed call at the end refreshes states, and the !isNew
		// branch reads this flag.
		this.isNew = isNew;
		urlField.setText(profile.url);
		twoArmedCheck.setSelected(profile.pseudoEncrypt);
		requestSizeField.setValue((long) profile.requestSize);
		responseSizeField.setValue((long) profile.responseSize);
		// On a non-editable combo, a version string that is not among the items leaves the current
		// selection in place.
		quicVersionCombo.setSelectedItem(profile.version);
		// Zero or negative retries means the box is unchecked, but the count field still shows 1,
		// the lowest value saveProfile accepts; e.g. 0 gives field 1 and unchecked, 3 gives field
		// 3 and checked.
		if (profile.clientRetries <= 0)
			retryCountField.setValue(1L);
		else
			retryCountField.setValue((long) profile.clientRetries);
		clientRetriesCheck.setSelected(profile.clientRetries > 0);
		retryTimeoutField.setValue((long) profile.clientRetryTimeout);
		// streamsPerConn must lie in 1..10; 0 gives index -1, which clears the selection, and 11
		// or more makes JComboBox throw IllegalArgumentException.
		streamsCombo.setSelectedIndex(profile.streamsPerConn - 1);
		packetSizeField.setValue((long) profile.pktSize);
		
	    // Load test data file selections
		certFile = profile.x509Tdf;
		// Only the Select-button layout has visible buttons, so this picks the text-field path or
		// the pane path.
		if ( certSelectButton.isVisible() )
		{
			certField.setText(certFile.getName());
			// Shows the raw name first, then replaces it with the resolver's display name when a
			// resolver exists and the name is non-empty.
			if (dataFileResolver != null && certFile.getName().length() > 0)
				certField.setText(dataFileResolver.getDisplayName(certFile));
		}
		else
		{
			certPane.set(new P_TestDataFile(certFile.getId(), certFile.getName()));
		} 
		keyFile  = profile.privateKeyTdf;
		if ( keySelectButton.isVisible() )
		{
			keyField.setText(keyFile.getName());
			if (dataFileResolver != null && keyFile.getName().length() > 0)
				keyField.setText(dataFileResolver.getDisplayName(keyFile));
		}
		else
		{
			keyPane.set(new P_TestDataFile(keyFile.getId(), keyFile.getName()));
		} 
		portReuseField.setValue((long) profile.clientPortReuseTime);
		// The event's source is this panel, which matches no branch in actionPerformed, so the
		// call only runs updateComponentStates.
		actionPerformed(new ActionEvent(this, 0, ""));
	}

	
	
	
	public final void updateComponentStates()
	{
		// Every override below must come after this call, which would otherwise undo them.
		SSEJFrame.EnableComps(this, enabled);
		// Handle special cases after blanket enable/disable
		retryTimeoutLabel.setEnabled(enabled && clientRetriesCheck.isSelected());
		// The retry count and timeout fields copy the label's state, so one expression (panel
		// enabled and box checked) drives all three.
		retryCountField.setEnabled(retryTimeoutLabel.isEnabled());
		retryTimeoutField.setEnabled(retryTimeoutLabel.isEnabled());
		
		// Existing profiles keep the QUIC version, stream count and payload sizes loadProfile set,
		// greyed out.
		if (!isNew)
		{
			quicVersionCombo.setEnabled(false);
			streamsCombo.setEnabled(false);
			requestSizeLabel.setEnabled(false);
			requestSizeField.setEnabled(false);
			responseSizeLabel.setEnabled(false);
			responseSizeField.setEnabled(false);
		}
		
		// Persistent versions show the streams and packet size row; the others show the retry row.
		boolean persistent = usesPersistentConnection();
		retryRow.setVisible(!persistent);
		streamsRow.setVisible(persistent);
		// Clearing the box here, only when the panel is enabled, means a later save writes
		// pseudoEncrypt as false for persistent versions.
		twoArmedCheck.setEnabled(!persistent && enabled);
		if (enabled && persistent && twoArmedCheck.isSelected())
			twoArmedCheck.setSelected(false);

		// saveProfile reads the reuse time only while this field is enabled, so non-persistent
		// versions always save 0.
		portReuseLabel.setEnabled(persistent && enabled);
		portReuseField.setEnabled(persistent && enabled);
	}

	public final boolean isPersistentConnection()
	{
		// Public view of the same index rule that updateComponentStates uses.
		return usesPersistentConnection();
	}
	
	private boolean usesPersistentConnection() 
	{
		// The first three entries of QuicInfo.VERSIONS count as non-persistent, any
		// later entry as persistent; reordering that array changes which rows show. With no
		// selection the index is -1, which reads as non-persistent.
		return quicVersionCombo.getSelectedIndex() < 3 ? false : true;
	}

	
	/**
	 * Returns null on success, or a message naming the first failed check; fields written before
	 * that check keep their new values in profile.
	 */
	public final String saveProfile(QuicInfo profile)
	{
		// A disabled panel leaves the profile untouched and reports success.
		if (!enabled)
			return null; // no error
		try
		{
			// HTTP
			String url = urlField.getText();
			if (!com.minobex.sp.common.Strings.ValidateUrl(url))
			{
				return "Invalid URL";
			}
			profile.url = url; 
			// Any exception thrown by these range reads or by later steps is caught at the end and
			// its message returned.
			profile.requestSize = (int)requestSizeField.getGTEandLTE("Request Payload Size (bytes)", 1L, 65535L).longValue();
			profile.responseSize = (int)responseSizeField.getGTEandLTE("Response Payload Size (bytes)", 1L, 100000000L).longValue();
			
			// QUIC
			profile.version = quicVersionCombo.getSelectedItem().toString();
			// This branch asks QuicInfo about the version string just written, while the panel's
			// own rows follow the combo index rule.
			if (profile.usesPersistentConnection())
			{
				// Persistent mode stores no retries, a stream count from the combo index, and a
				// packet size of 1200 to 1350.
				profile.clientRetries = 0;
				profile.streamsPerConn = streamsCombo.getSelectedIndex() + 1;
				profile.pktSize = (int)packetSizeField.getGTEandLTE("Packet Size", 1200L, 1350L).longValue();
			}
			else
			{
				if (clientRetriesCheck.isSelected())
				{
					profile.clientRetries = (int)retryCountField.getGTEandLTE("Client Retries", 1L, 10L).longValue();
					profile.clientRetryTimeout = (int)retryTimeoutField.getGTEandLTE("Client Retry Timeout (ms)", 1L, 65535L).longValue();
				}
				else
				{
					// Unchecked retries store 0 and leave clientRetryTimeout as it was.
					profile.clientRetries = 0;
				}
			}
			// Security
			if ( certSelectButton.isVisible() )
			{
	            // A selection counts only with a non-empty name and an id other than -1, so the
	            // initial pair is rejected here.
	            if ( certFile == null || certFile.getName().length() == 0 || certFile.getId() == -1 )
				{
					// Focus moves to the button whose selection failed so the user sees where to
					// act.
					certSelectButton.requestFocus();
					return "Invalid X509/Certificate Test Data File selection";
				}
	            else
	            {
	            	profile.x509Tdf = certFile;
	            }
				
	            if ( keyFile == null || keyFile.getName().length() == 0 || keyFile.getId() == -1 )
				{
					keySelectButton.requestFocus();
					return "Invalid Private Key Test Data File selection";
				}
	            else
	            {
	            	profile.privateKeyTdf = keyFile;
	            }
			}
			else
			{
				// On the pane path, validateInfo returning null is the failure signal; otherwise
				// library and filename become the saved id and name.
				P_TestDataFile td = certPane.validateInfo();
				if (td == null)
				{
					certPane.requestFocus();
					return "Invalid X509 Test Data File selection";
				}
				else
						profile.x509Tdf = new IdNamePair(td.library, td.filename); 
				td = keyPane.validateInfo();
				if (td == null)
				{
					keyPane.requestFocus();
					return "Invalid Private Key Test Data File selection";
				}
				else
					profile.privateKeyTdf = new IdNamePair(td.library, td.filename);
			}
			profile.pseudoEncrypt = twoArmedCheck.isSelected();
			// Stays 0 when the field is disabled, which updateComponentStates does for every
			// non-persistent version.
			int value = 0;
			if (portReuseField.isEnabled())
			{
				value = (int)portReuseField.getGTEandLTE(portReuseLabel.getText(), 0L, 1000L).longValue();
			}
			// With no resolver, both flags are false, so reuse is never allowed and only 0 passes.
			boolean cpm_not_fixed  = dataFileResolver == null ? false : !"Fixed".equals(dataFileResolver.getClientPortMode());
			boolean pc_disabled = dataFileResolver == null ? false : !dataFileResolver.isPersistentConnectionEnabled();
			// Reuse above 0 needs a persistent version, the resolver reporting persistent
			// connection as not enabled, and a client port mode other than "Fixed"; e.g. 30 with
			// mode "Fixed" returns the message below.
			boolean reuse_allowed = usesPersistentConnection() && pc_disabled && cpm_not_fixed;
			if (!reuse_allowed && value >  0)
			{
				return "Client Port Reuse Time (s) can only be 0 (disabled) when Client Port Mode is Fixed or Persistant Connection is Enabled";
			}
			// Reached only when the value is 0 or reuse is allowed.
			profile.clientPortReuseTime = value;
		}
		catch (Exception ex)
		{
			return ex.getMessage();
		}
		return null;
	}

	

	/**
	 * Builds and lays out the panel components
	 */
	private void jbInit()
	{
		// The HTTP panel and each QUIC row use absolute bounds (null layout), and BoxLayout stacks
		// them vertically; any Throwable here is printed and the panel stays as far as it got.
		try {
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.httpPanel.setLayout(null);
			this.httpPanel.setPreferredSize(new Dimension(400, 115));
			this.httpPanel.setMinimumSize(new Dimension(200, 115));
			// The equal minimum, preferred and maximum heights keep BoxLayout from stretching the
			// panel vertically when the window grows.
			this.httpPanel.setMaximumSize(new Dimension(2000, 115));
			this.httpPanel.setBorder(com.minobex.sp.common.StyleUtil.CreateTitledBorder("HTTP/HTTPS Application"));
			this.add(httpPanel);
			this.add(Box.createRigidArea(new Dimension(50, 5)));
			{
				// URL row
				StyleUtil.Apply(urlField);
			    urlField.setBounds(new Rectangle(195, 25, 377, 20));
				httpPanel.add(urlField);
			    urlField.setToolTipText("Valid URL");
			    
				StyleUtil.Apply(urlLabel);
				urlLabel.setText("URL");
				urlLabel.setBounds(new Rectangle(10, 25, 180, 20));
				httpPanel.add(urlLabel);
				
				// Request Payload Size row
				StyleUtil.Apply(requestSizeLabel);
				requestSizeLabel.setBounds(new Rectangle(10, 50, 180, 20));
				httpPanel.add(requestSizeLabel);
				
				StyleUtil.Apply(requestSizeField);
				requestSizeField.setBounds(new Rectangle(195, 50, 86, 20));
				requestSizeField.setToolTipText(com.minobex.sp.common.Strings.GTEandLTE("Request Payload Size (bytes)", "1", "65535"));
				httpPanel.add(requestSizeField);
				
				// Response Payload Size row
				StyleUtil.Apply(responseSizeLabel);
				responseSizeLabel.setBounds(new Rectangle(10, 75, 180, 20));
				httpPanel.add(responseSizeLabel);
				
				StyleUtil.Apply(responseSizeField);
				responseSizeField.setBounds(new Rectangle(195, 75, 86, 20));
				responseSizeField.setToolTipText(com.minobex.sp.common.Strings.GTEandLTE("Response Payload Size (bytes)", "1", "100000000"));
				httpPanel.add(responseSizeField);
			}
			
			this.quicPanel.setLayout(new BoxLayout(quicPanel, BoxLayout.Y_AXIS));
			this.quicPanel.setPreferredSize(new Dimension(400, 225));
			this.quicPanel.setBorder(com.minobex.sp.common.StyleUtil.CreateTitledBorder("QUIC"));
			this.add(quicPanel);
			this.quicPanel.add(Box.createRigidArea(new Dimension(350, 5)));

			
			// Each row is fixed at one line high with a wide maximum width, so hiding the retry or
			// streams row just removes it from the stack.
			this.versionRow.setLayout(null);
			this.versionRow.setPreferredSize(new Dimension(380, 25));
			this.versionRow.setMaximumSize(new Dimension(4380, 25));
			this.versionRow.setMinimumSize(new Dimension(380, 25));
			this.quicPanel.add(versionRow);
			
			// QUIC version row
			StyleUtil.Apply(quicVersionLabel);
			quicVersionLabel.setBounds(new Rectangle(10, 0, 120, 20));
			versionRow.add(quicVersionLabel);
			
			StyleUtil.Apply(quicVersionCombo);
			quicVersionCombo.setBounds(new Rectangle(189, 0, 55, 20));
			// The version combo's events reach actionPerformed, which notifies changeListener and
			// then re-derives the row visibility.
			quicVersionCombo.addActionListener(this);
			versionRow.add(quicVersionCombo);

			// Client Port Reuse Time row
			StyleUtil.Apply(portReuseLabel);
			portReuseLabel.setBounds(new Rectangle(370, 0, 160, 20));
			versionRow.add(portReuseLabel);
			
			StyleUtil.Apply(portReuseField);
			portReuseField.setBounds(new Rectangle(550, 0, 75, 20));
			// The tooltip's lower bound text says 1 with 0 meaning disabled, while saveProfile
			// accepts 0 to 1000.
			portReuseField.setToolTipText(com.minobex.sp.common.Strings.GTEandLTE(portReuseLabel.getText(), "1 (0=disabled)", "1000"));
			versionRow.add(portReuseField);
			
			this.retryRow.setLayout(null);
			this.retryRow.setPreferredSize(new Dimension(380, 20));
			this.retryRow.setMaximumSize(new Dimension(4380, 20));
			this.retryRow.setMinimumSize(new Dimension(380, 20));
			this.quicPanel.add(retryRow);
			
			// Client retries row
			StyleUtil.Apply(clientRetriesCheck);
			clientRetriesCheck.setBounds(new Rectangle(10, 0, 173, 20));
			retryRow.add(clientRetriesCheck);
			clientRetriesCheck.addActionListener(this);
			clientRetriesCheck.setToolTipText("Unchecked no retries, i.e. ClientRetries=0");
			
			StyleUtil.Apply(retryCountField);
			retryCountField.setBounds(new Rectangle(189, 0, 55, 20));
			retryCountField.setToolTipText(com.minobex.sp.common.Strings.GTEandLTE("Client Retries", "1 (0=none)", "10"));
			retryRow.add(retryCountField);
			
			StyleUtil.Apply(retryTimeoutLabel);
			retryTimeoutLabel.setBounds(new Rectangle(370, 0, 120, 20));
			retryRow.add(retryTimeoutLabel);
			
			StyleUtil.Apply(retryTimeoutField);
			retryTimeoutField.setBounds(new Rectangle(550, 0, 75, 20));
			retryTimeoutField.setToolTipText(com.minobex.sp.common.Strings.GTEandLTE("Client Retry Timeout (ms)", "1", "65535"));
			retryRow.add(retryTimeoutField);
			
			this.streamsRow.setLayout(null);
			this.streamsRow.setPreferredSize(new Dimension(380, 20));
			this.streamsRow.setMaximumSize(new Dimension(4380, 20));
			this.streamsRow.setMinimumSize(new Dimension(380, 20));
			this.quicPanel.add(streamsRow);
			
			// Streams row
			StyleUtil.Apply(streamsLabel);
			streamsLabel.setBounds(new Rectangle(10, 0, 169, 20));
			streamsRow.add(streamsLabel);
			
			StyleUtil.Apply(streamsCombo);
			streamsCombo.setBounds(new Rectangle(189, 0, 55, 20));
			streamsCombo.addActionListener(this);
			streamsRow.add(streamsCombo);
			
			StyleUtil.Apply(packetSizeLabel);
			packetSizeLabel.setBounds(new Rectangle(370, 0, 120, 20));
			streamsRow.add(packetSizeLabel);
			
			StyleUtil.Apply(packetSizeField);
			packetSizeField.setBounds(new Rectangle(550, 0, 75, 20));
			packetSizeField.setToolTipText(com.minobex.sp.common.Strings.GTEandLTE("Packet Size", "1200", "1350"));
			streamsRow.add(packetSizeField);
			
			this.quicPanel.add(Box.createRigidArea(new Dimension(50, 5)));
			
			

			// Security Panel
			this.securityPanel.setLayout(null);
			this.securityPanel.setPreferredSize(new Dimension(380, 115));
			this.securityPanel.setMinimumSize(new Dimension(180, 115));
			this.securityPanel.setMaximumSize(new Dimension(1980, 115));
			this.securityPanel.setBorder(com.minobex.sp.common.StyleUtil.CreateTitledBorder("Security"));
			this.quicPanel.add(securityPanel);
			{
				// Private Key row
				this.keyPane.setBounds(new Rectangle(191, 50, 370, 20));
				securityPanel.add(keyPane);
				
				StyleUtil.Apply(keySelectButton);
				keySelectButton.setBounds(new Rectangle(481, 50, 85, 20));
				securityPanel.add(keySelectButton);
				keySelectButton.setText("Select...");
				keySelectButton.addActionListener(this);

				// Certificate row
				StyleUtil.Apply(certLabel);
				certLabel.setBounds(new Rectangle(10, 25, 180, 20));
				securityPanel.add(certLabel);
				certLabel.setText("Certificate Test Data File");
				
				StyleUtil.Apply(certField);
				certField.setBounds(new Rectangle(191, 25, 285, 20));
				securityPanel.add(certField);
				// Read-only display: the file is changed only through the Select button and the
				// resolver.
				certField.setEditable(false);
				certField.setBackground(Color.white);
				
				// Certificate row
				this.certPane.setBounds(new Rectangle(191, 25, 370, 20));
				securityPanel.add(certPane);
				
				StyleUtil.Apply(certSelectButton);
				certSelectButton.setBounds(new Rectangle(481, 25, 85, 20));
				securityPanel.add(certSelectButton);
				certSelectButton.setText("Select...");
				certSelectButton.addActionListener(this);
				
				// Private Key row
				StyleUtil.Apply(keyLabel);
				keyLabel.setBounds(new Rectangle(10, 50, 180, 20));
				securityPanel.add(keyLabel);
				keyLabel.setText("Private Key Test Data File");
				
				StyleUtil.Apply(keyField);
				keyField.setBounds(new Rectangle(191, 50, 285, 20));
				securityPanel.add(keyField);
				keyField.setEditable(false);
				keyField.setBackground(Color.white);
				
				// Two-armed encryption row
				StyleUtil.Apply(twoArmedCheck);
				twoArmedCheck.setText("Performance Two-Armed Encryption");
				twoArmedCheck.setBounds(new Rectangle(10, 75, 235, 20));
				twoArmedCheck.addActionListener(this);
				twoArmedCheck.setToolTipText(com.minobex.sp.common.Strings.InHtml("Improved performance, requires Landslide client and server (mandatory for fb_quic), Requires QUIC version is not 50"));
				securityPanel.add(twoArmedCheck);
			}
		
			// This choice is made once; loadProfile and saveProfile later tell the layouts apart
			// by the buttons' visibility.
			if (TasServicesFactory.Instance() != null)
			{
				securityPanel.remove(certSelectButton);
				securityPanel.remove(certField);
				securityPanel.remove(keySelectButton);
				securityPanel.remove(keyField);
			   	// The removed buttons are also hidden, because removing them alone leaves
			   	// isVisible true and would send load and save down the button path.
			   	certSelectButton.setVisible(false);
				keySelectButton.setVisible(false);
			}
			else
			{
				// The buttons keep their default visibility, which marks the Select-button layout.
				securityPanel.remove(certPane);
				securityPanel.remove(keyPane);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		// Dispatches on the source; check boxes and the streams combo have no branch and only
		// reach the state refresh at the end.
		Object src = ae.getSource();
		if (src == certSelectButton)
		{
            if ( dataFileResolver != null )
            {
            	// The resolver receives the current selection; a null result or an empty name
            	// leaves the selection and the field unchanged.
            	IdNamePair tdr = dataFileResolver.selectTestDataFile(certFile);
            	if ( tdr != null && tdr.getName().length() > 0 )
            	{
            		certFile = tdr;
            		certField.setText(dataFileResolver.getDisplayName(certFile));
            	}
            }
		}
		else if (src == keySelectButton)
		{
            if ( dataFileResolver != null )
            {
            	// Same flow as the certificate branch, applied to the key file and key field.
            	IdNamePair tdr = dataFileResolver.selectTestDataFile(keyFile);
            	if ( tdr != null && tdr.getName().length() > 0 )
            	{
            		keyFile = tdr;
            		keyField.setText(dataFileResolver.getDisplayName(keyFile));
            	}
            }
		}
		else if (src == quicVersionCombo)
		{
			// Only a version change is reported outward, since it decides which rows the
			// surrounding form shows.
			if (changeListener != null)
				changeListener.actionPerformed(new ActionEvent(this, -1, ""));
		}
		// Runs for every event, so any change re-derives enabled and visible flags from the
		// current widget values.
		updateComponentStates();
	}
}
