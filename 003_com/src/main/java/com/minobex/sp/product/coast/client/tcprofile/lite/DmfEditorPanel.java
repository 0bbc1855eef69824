/*
 * Provides the Swing editor for a "lite" DMF traffic profile: a General tab with rate and
 * transaction settings above a connections table, a Message Sequence tab pairing a message list
 * with a detail editor, and a Paste Buffers tab. updateDisplay keeps the caller's profile as the
 * saved one and gives all three sub-panels a shared working copy; edits go only into that copy.
 * Leaving a tab, validate and hasChanged commit the on-screen values into the copy and check them,
 * and validate then copies the result into the profile it is given. In read-only mode the panel
 * follows a running test, reading and writing loop count, pause state and rates through the
 * EditorHost as string parameters. The validated profile can also be exported as Tcl text or as an
 * XML .dmf file.
 */
package com.minobex.sp.product.coast.client.tcprofile.lite;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.tcprofile.ActionChoice;
import com.minobex.sp.product.coast.client.tcprofile.DmfEditorInterface;
import com.minobex.sp.product.coast.client.tcprofile.MessageEditorPanel;

import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** DMF Type "Lite" Editor
 */
public final class DmfEditorPanel extends JPanel implements DmfEditorInterface, ActionListener, ChangeListener, DocumentListener
{
	/**
	 * Owner of the editor for a running test. Parameters are read and written with keys built from
	 * getPrefix() plus a suffix such as "::Paused" or "::TrafficRate", and setParam reports
	 * whether the host accepted the new value.
	 */
	public interface EditorHost {
		void register(final DmfEditorInterface dc);
		boolean canClose(final DmfEditorInterface dc);
		String getParam(final String key);
		boolean setParam(final String key, final String value);
		String getPrefix();
	}

	/**
	 * Tab indices, matching the order in which buildLayout adds the three tabs; validate and
	 * stateChanged compare selectedTab against them.
	 */
	private static int TAB_GENERAL          = 0;
	private static int TAB_MESSAGE_SEQUENCE = 1;
	private static int TAB_PASTE_BUFFERS    = 2;

	private final SSEJInternalFrame frame;
	private final EditorHost host;
	private final boolean editable;

	/**
	 * Reported by isNew; it stays true until setNotNew is called and nothing else in this class
	 * changes it.
	 */
	private boolean fresh = true;

	/**
	 * savedDmf is the profile last passed to updateDisplay and currentDmf is the working copy that
	 * every sub-panel edits; hasChanged decides whether there are unsaved edits by comparing the
	 * two.
	 */
	private TcProfileInfo savedDmf = new TcProfileInfo();
	private TcProfileInfo currentDmf = new TcProfileInfo();

	// Selected tab index, the selected row in the connection list, and its connection
	private int selectedTab = 0;
	/**
	 * -1 means no row is selected in the message list; it is compared against the list's current
	 * row to detect a real selection change.
	 */
	private int selectedRow = -1;
	private Message selectedConnection = null;

	// Borders
	private final Border connectionsBorder = StyleUtil.CreateTitledBorder("Connections/5-Tuples");
	private final Border copyPasteBorder   = StyleUtil.CreateTitledBorder("Copy/Paste Buffers");
	private final Border generalBorder     = StyleUtil.CreateTitledBorder("General");

	private final JSplitPane generalSplit = new JSplitPane();
	private final JSplitPane messageSplit = new JSplitPane();

	/**
	 * Detail editor for the selected message. The message list is built around it, and its
	 * document events push the edited bytes back into the list row.
	 */
	private final MessageEditorPanel customDetail;
	private final LiteMessagePanel connectionList;

	private final ConnectionsPanel connectionsPanel;
	private final PasteBufferPanel pasteBufferPanel;

	private final JPanel messagePanel = new JPanel();
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final JScrollPane generalScroll = new JScrollPane();
	private final JPanel generalPanel = new JPanel();
	private final JPanel transactionPanel = new JPanel();
	private final JLabel transactionsLabel = new JLabel();
	/**
	 * Index 0 means continuous traffic (a total of 0), which is how updateDisplay and
	 * loadTrafficState map a zero count; any other index enables transactionsField for an explicit
	 * count.
	 */
	private final JComboBox transactionsCombo = new JComboBox(TcProfileInfo.TRANS_TYPES);
	private final LongTextField transactionsField = new LongTextField(7, false);

	private final JLabel rateLabel = new JLabel();
	/**
	 * updateDisplay makes it visible only in read-only mode, where it opens the change-rate dialog
	 * that sends the new rate to the host.
	 */
	private final JButton rateChangeButton = new JButton();			// Only shown when not editable
	private final DoubleTextField rateField = new DoubleTextField();

	/**
	 * Filled in by the message list's rate calculation and not editable, so its value is always
	 * derived from the message sequence.
	 */
	private final JLabel throughputLabel = new JLabel();			// Total Throughput, value calculated using dialog
	private final JButton calculateButton = new JButton();
	private final DoubleTextField throughputField = new DoubleTextField();

	private final JLabel ratioLabel = new JLabel();					// Tx/Rx Ratio
	private final JTextField ratioField = new JTextField();

	private final JCheckBox startPausedBox = new JCheckBox();		// Start paused configuration item
	private final JLabel retriesLabel = new JLabel();
	private final LongTextField retriesField = new LongTextField(7, false);

	private final JPanel handoverPanel = new JPanel();
	private final JLabel targetRateLabel = new JLabel();
	private final DoubleTextField targetRateField = new DoubleTextField();
	private final JCheckBox separateRateBox = new JCheckBox();

	/**
	 * The enabled flag becomes editable and is also handed to each sub-panel. Any exception thrown
	 * while building the layout is printed and swallowed, so construction itself never fails.
	 */
	public DmfEditorPanel(final EditorHost host, final SSEJInternalFrame frame, final boolean enabled)
	{
		this.host = host;
		this.frame = frame;
		this.editable = enabled;

		this.customDetail    = new MessageEditorPanel(editable, "cust");
		this.connectionList  = new LiteMessagePanel(enabled, customDetail);
		this.connectionsPanel = new ConnectionsPanel(editable);
		this.pasteBufferPanel = new PasteBufferPanel(editable);

		try {
			buildLayout();
			customDetail.updateDisplay(null, true, null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * With no host or frame, updateDisplay skips setting the title, while togglePause and
	 * showChangeRateDialog dereference both and so need the other constructor.
	 */
	public DmfEditorPanel()
	{
		this.frame = null;
		this.host = null;
		this.editable = true;

		this.customDetail    = new MessageEditorPanel(editable, "cust");
		this.connectionList  = new LiteMessagePanel(editable, customDetail);
		this.connectionsPanel = new ConnectionsPanel(editable);
		this.pasteBufferPanel = new PasteBufferPanel(editable);

		try {
			buildLayout();
			customDetail.updateDisplay(null, true, null);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Returns the working copy, including edits that have not been validated yet, not the saved
	 * profile.
	 */
	public final TcProfileInfo getDmf()
	{
		return currentDmf;
	}

    /**
     * Returns one {ActionChoice, row label} pair per buffer. The label is the 1-based position of
     * the last message before the selected row that writes that buffer.
     */
    final ArrayList buildBufferChoices(final int selectedRow)
    {
		// Paste buffers written by the messages before the selected row
        final ArrayList writableBuffers = new ArrayList();

        for (Message m : connectionList.tableModel.getMessages()) {
			// The loop stops at the selected message, so only earlier messages can offer buffers;
			// if no message has that index, every message is scanned.
			if (m.index == selectedRow)
				break;
			if (m.autoFills.length > 0) {
				for (int i = 0; i < m.autoFills.length; i++) {
					// Column 0 of each autoFills row holds the Tcl value that identifies the fill
					// type; only types that have a paste operation add a buffer.
					Message.AutoFillType afi = Message.AutoFillType.FindByTclValue(((Integer) m.autoFills[i][0]).intValue());
					final Message.AutoFillType a = afi.getPasteOperation();
					if (a != null) {
						// Re-add at the end so each buffer is listed once
						writableBuffers.remove(a);
						writableBuffers.add(a);
					}
				}
			}
            // Adds an Integer marker after each message's buffers. The second loop counts these
            // markers to work out which message an entry belongs to.
            writableBuffers.add(Integer.valueOf(m.index));
        }

        final ArrayList values = new ArrayList();

    	// r starts at 1 and grows by one at each marker, so a buffer gets the number of the
    	// message that precedes its marker. For example, with [A, 0, B, 1], A is labelled "1" and
    	// B "2"; if message 2 writes A again, the list becomes [0, B, 1, A, 2] and A is labelled
    	// "3".
    	int r = 1;
		for (int i = 0; i < writableBuffers.size(); i++) {
			if (writableBuffers.get(i) instanceof Message.AutoFillType) {
				Message.AutoFillType _bi = (Message.AutoFillType) writableBuffers.get(i);
				String display = "";
				if (_bi.toString().startsWith("Copy")) {
					// bufferIndex is 1-based and the names array is 0-based. Buffer 1 shows as
					// "Copy_" followed by names[0].
					display = "Copy_"+currentDmf.getNames()[_bi.bufferIndex-1];
				} else if (_bi.toString().startsWith("Paste")) {
					display = "Paste_"+currentDmf.getNames()[_bi.bufferIndex-1];
				} else {
					display = _bi.toString();
				}
				values.add(new Object[] { new ActionChoice(_bi, display), ""+r });
			} else {
				r++;
			}
		}

		return values;
	}

	/** Create the UI vars and lay out the window.
	 *
	 * @throws Exception    If the setup fails
	 */
	private void buildLayout() throws Exception {
		// Both tabs are split panes with a one-touch divider; the form panels inside them use null
		// layouts with absolute bounds, so moving a control means editing its Rectangle.
		this.setLayout(new BorderLayout());
		this.add(tabbedPane);

		tabbedPane.addTab("General", null, generalSplit, null);

		generalSplit.setOneTouchExpandable(true);
		generalSplit.setDividerSize(15);
		generalSplit.setDividerLocation(160);
		generalSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		generalSplit.setLeftComponent(generalScroll);
		// The upper half holds the scrollable transaction settings and the lower half holds the
		// connections table.
		generalSplit.setRightComponent(connectionsPanel);
		connectionsPanel.setBorder(connectionsBorder);

		generalPanel.setLayout(new BorderLayout());
		generalScroll.setViewportView(generalPanel);

		transactionPanel.setPreferredSize(new Dimension(660, 95));
		transactionPanel.setBorder(generalBorder);
		transactionPanel.setLayout(null);
		generalPanel.add(transactionPanel, BorderLayout.CENTER);

		// # of Transactions
		StyleUtil.Apply(transactionsLabel);
		transactionPanel.add(transactionsLabel);
		transactionsLabel.setText("Transactions");
		transactionsLabel.setBounds(new Rectangle(10, 20, 93, 20));

		StyleUtil.Apply(transactionsCombo);
		transactionPanel.add(transactionsCombo);
		transactionsCombo.setSelectedIndex(0);
		transactionsCombo.setFont(new java.awt.Font("Dialog", 0, 12));
		transactionsCombo.setBackground(Color.white);
		transactionsCombo.setBounds(new Rectangle(117, 20, 116, 20));
		transactionsCombo.addActionListener(this);

		StyleUtil.Apply(transactionsField);
		transactionPanel.add(transactionsField);
		transactionsField.setToolTipText("0 <= VALUE, 0=Continuous");
		transactionsField.setBackground(Color.white);
		transactionsField.setBounds(new Rectangle(233, 20, 87, 20));
		// Starts disabled to match combo index 0 (continuous); actionPerformed enables it when
		// another entry is chosen.
		transactionsField.setEnabled(false);
		transactionsField.setValue(0L);

		// Traffic rate
		StyleUtil.Apply(rateLabel);
		transactionPanel.add(rateLabel);
		rateLabel.setText("Transaction Rate (trans/s)");
		rateLabel.setBounds(new Rectangle(343, 20, 165, 20));

		StyleUtil.Apply(rateChangeButton);
		transactionPanel.add(rateChangeButton);
		rateChangeButton.setToolTipText("Change the transaction rate");
		rateChangeButton.setMnemonic('H');
		rateChangeButton.setMargin(new Insets(1, 0, 1, 0));
		rateChangeButton.setText("Chg...");
		rateChangeButton.setBounds(new Rectangle(514, 20, 52, 20));
		rateChangeButton.setVisible(false);
		rateChangeButton.addActionListener(this);

		StyleUtil.Apply(rateField);
		transactionPanel.add(rateField);
		rateField.setToolTipText("0.001 <= VALUE <= 1000.0");
		// PERSIST keeps invalid text on focus loss instead of reverting it, so
		// commitAndValidateGeneral can report the error. Disabled text is red because in read-only
		// mode this field shows the live rate pushed by the host.
		rateField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		rateField.setDisabledTextColor(Color.RED);
		rateField.setBackground(Color.white);
		rateField.setBounds(new Rectangle(566, 20, 87, 20));
		rateField.setValue(1.0);

		// Throughput Field
		StyleUtil.Apply(throughputLabel);
		transactionPanel.add(throughputLabel);
		throughputLabel.setFont(new java.awt.Font("Dialog", 0, 12));
		throughputLabel.setText("Throughput (bits/s)");
		throughputLabel.setBounds(new Rectangle(10, 45, 128, 20));

		transactionPanel.add(calculateButton);
		calculateButton.setToolTipText("Open Basic Data Throughput Calculator");
		calculateButton.setMnemonic('C');
		calculateButton.setMargin(new Insets(1, 0, 1, 0));
		calculateButton.setFont(new java.awt.Font("Dialog", 0, 12));
		calculateButton.setText("Calculate");
		calculateButton.setBounds(new Rectangle(152, 45, 81, 20));
		calculateButton.addActionListener(this);

		StyleUtil.Apply(throughputField);
		transactionPanel.add(throughputField);
		throughputField.setToolTipText("Total Throughput Tx+Rx");
		throughputField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		// Read-only in every mode; only the rate calculation fills it.
		throughputField.setEditable(false);
		throughputField.setBackground(Color.white);
		throughputField.setBounds(new Rectangle(233, 45, 87, 20));

		// Ratio
		StyleUtil.Apply(ratioLabel);
		transactionPanel.add(ratioLabel);
		ratioLabel.setText("Tx/Rx Ratio");
		ratioLabel.setBounds(new Rectangle(343, 45, 93, 20));

		StyleUtil.Apply(ratioField);
		transactionPanel.add(ratioField);
		ratioField.setFont(new java.awt.Font("Dialog", 0, 12));
		ratioField.setEditable(false);
		ratioField.setBackground(Color.white);
		ratioField.setBounds(new Rectangle(438, 45, 215, 20));

		// Start Paused
		StyleUtil.Apply(startPausedBox);
		transactionPanel.add(startPausedBox);
		startPausedBox.setText("Start Paused");
		startPausedBox.setBounds(new Rectangle(10, 70, 258, 20));

		// Retries
		StyleUtil.Apply(retriesLabel);
		transactionPanel.add(retriesLabel);
		retriesLabel.setText("Total Retries");
		retriesLabel.setBounds(new Rectangle(342, 70, 193, 20));

		StyleUtil.Apply(retriesField);
		transactionPanel.add(retriesField);
		retriesField.setToolTipText("0 <= VALUE");
		retriesField.setBackground(Color.white);
		retriesField.setBounds(new Rectangle(566, 70, 65, 20));
		retriesField.setValue(5L);

		handoverPanel.setPreferredSize(new Dimension(660, 55));
		handoverPanel.setLayout(null);
		handoverPanel.setBorder(StyleUtil.CreateTitledBorder("On Handover to Target Network"));
		generalPanel.add(handoverPanel, BorderLayout.SOUTH);

		StyleUtil.Apply(separateRateBox);
		separateRateBox.setText("Separate Transaction Rate for Target Network");
		separateRateBox.setBounds(new Rectangle(10, 25, 289, 20));
		// Its action keeps the target rate label and field enabled only while the box is both
		// enabled and ticked.
		separateRateBox.addActionListener(this);
		separateRateBox.setToolTipText("Only Applicable for Dual Connectivity, 4G+5G");
		handoverPanel.add(separateRateBox);

		StyleUtil.Apply(targetRateLabel);
		targetRateLabel.setText("Transaction Rate (trans/s)");
		targetRateLabel.setBounds(new Rectangle(343, 25, 165, 20));
		handoverPanel.add(targetRateLabel);

		StyleUtil.Apply(targetRateField);
		targetRateField.setValue(1.0);
		targetRateField.setToolTipText("0.001 <= VALUE <= 1000.0");
		targetRateField.setBounds(new Rectangle(566, 25, 87, 20));
		handoverPanel.add(targetRateField);



		// Message Sequence tab
		tabbedPane.addTab("Message Sequence", null, messageSplit, null);

		messageSplit.setOneTouchExpandable(true);
		messageSplit.setDividerSize(15);
		messageSplit.setDividerLocation(150);
		messageSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		messageSplit.setLeftComponent(connectionList);
		messageSplit.setRightComponent(messagePanel);

		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(customDetail, BorderLayout.CENTER);
		// Makes this panel listen to the detail editor's text, so every edit reaches the list row
		// through updateSelectedConnection.
		customDetail.setDocumentListener(this);

		connectionList.getSelectionModel().addListSelectionListener(
 			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e)  {
					final int row = connectionList.getSelectedRow();
					// Acts only when the row really changes, which filters out repeated selection
					// events for the same row.
					if (selectedRow != row) {
						// The previous message is validated only if it still exists in the list;
						// if it was deleted, its errors cannot block the move.
						if (selectedRow >= 0 && (selectedConnection != connectionList.getSelectedMessage()))	{
							if (connectionList.containsMessage(selectedConnection)) {
								// Validate the details
								String err = customDetail.validateInputs2();
								if (err != null) {
									// Puts the selection back on the old row and returns before
									// selectedRow is updated. The event this fires has row equal
									// to selectedRow, so it skips these checks.
									connectionList.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
									Dialogs.ShowErrorDialog(customDetail, err);
									return;
								}
							}
						}

						final Message m = connectionList.getSelectedMessage();
						if (m != null) {
							// Skips reloading when the editor already shows this message, so its
							// unsaved text is not reset.
							if (m != customDetail.getProfile()) {
								// buildBufferChoices receives the newly selected row.
								customDetail.updateDisplay(m, editable, buildBufferChoices(row));
								selectedConnection = m;
							}
						} else {
							// With nothing selected, the editor is cleared and shown editable with
							// no buffer choices.
							customDetail.updateDisplay(null, true, null);
							selectedConnection = null;
						}
					}
					selectedRow = row;

					// Update the data of the currently selected connection in the connection list panel
					if (selectedConnection != null) {
						updateSelectedConnection();
					}
				}
 			}
		);

		// Paste Buffers tab
		tabbedPane.addTab("Paste Buffers", null, pasteBufferPanel, null);
		pasteBufferPanel.setBorder(copyPasteBorder);

		// Listen for tab changes
		tabbedPane.addChangeListener(this);
	}

	/** Load the UI based on the current profile
	 *
	 * @param dmf		The dmf specification
	 */
	public final void updateDisplay(final TcProfileInfo dmf)
	{
		// Keeps the caller's object as the saved profile and edits a copy of it, so nothing
		// changes in the caller's profile until validate copies into it.
		savedDmf = dmf;
		currentDmf = new TcProfileInfo(dmf);		// Clone
		// All three sub-panels receive the same working copy, so changes made in one tab are seen
		// by the others.
		connectionsPanel.setDmf(currentDmf);
		connectionList.setStream(currentDmf);
		pasteBufferPanel.setDmf(currentDmf);
		customDetail.setPasteBufferNames(currentDmf.getNames());

		rateField.setValue((double) currentDmf.getTransRate());
		transactionsField.setValue((long) currentDmf.getTotalTransactions());
		// A total of 0 selects continuous (index 0); any other total selects index 1 and shows the
		// count.
		transactionsCombo.setSelectedIndex(currentDmf.getTotalTransactions() == 0 ? 0 : 1);
		startPausedBox.setSelected(currentDmf.getStartPaused());
		retriesField.setValue((long) currentDmf.getRetries());
		// Recomputes the throughput and Tx/Rx ratio fields from the loaded connections, passing
		// false to calculateRatesWithDialog.
		connectionList.calculateRatesWithDialog(rateField, targetRateField, ratioField, throughputField, false,
												connectionsPanel.model.getRows());

		separateRateBox.setSelected(currentDmf.isSeparateTgtRate());
		targetRateField.setValue((double) currentDmf.getTgtTransRate());

		retriesField.setEnabled(editable);
		retriesLabel.setEnabled(editable);
		startPausedBox.setEnabled(editable);
		rateField.setEnabled(editable);
		transactionsLabel.setEnabled(editable);
		// The rate change button is the only way to change the rate while read-only, so it appears
		// exactly when editing is off.
		rateChangeButton.setVisible(!editable);
		separateRateBox.setEnabled(editable);
		// A synthetic event from separateRateBox brings the target rate controls in line with the
		// loaded checkbox state and the editable flag.
		actionPerformed(new ActionEvent(separateRateBox, 0 , ""));

		P_DMF.Pair p = new P_DMF.Pair(dmf.getCommon().getUid(), dmf.getCommon().getName());
		if (frame != null) {
			// Scenario profiles get a prefix on the title; for example, group 3 gives "S3 - "
			// followed by the uid/name pair's text.
			if (currentDmf.scenarioGroup > 0) {
				frame.setTitle("S"+currentDmf.scenarioGroup + " - " + p.toString());
			} else {
				frame.setTitle(p.toString());
			}
		}
	}

	/**
	 * Validates into currentDmf itself, so nothing is copied into another object; the on-screen
	 * values are still committed into the working copy.
	 */
	public final String validateCurrent()
	{
		return validate(currentDmf);
	}
	
	/** Validate the current entry and store the results in dmf
	 *
	 * @return null if no errors, otherwise returns the error text
	 */
	public final String validate(final TcProfileInfo dmf)
	{
		// Keep the scenario number of the saved DMF
		currentDmf.scenarioGroup = savedDmf.scenarioGroup;
		String err = null;
		// The tab the user is on is checked first, so its error is reported without switching
		// away; paste buffers are only checked here, not stored.
		if (selectedTab == TAB_PASTE_BUFFERS) {
			err = pasteBufferPanel.validateInputs();
		}
		else if (selectedTab == TAB_GENERAL) {
			err = commitAndValidateGeneral();
			if (err == null)  err = connectionsPanel.validateInputs();
		}
		else if (customDetail.isVisible()) {
			err = customDetail.validateInputs2();
		}
		if (err != null) {
			tabbedPane.setSelectedIndex(selectedTab);
			return err;
		}

		// Then every section is checked in a fixed order (General with connections, message
		// detail, paste buffers), and the tab holding the first error is selected so the user sees
		// it.
		err = commitAndValidateGeneral();
		if (err == null)  err = connectionsPanel.validateInputs();
		if (err != null) {
			tabbedPane.setSelectedIndex(TAB_GENERAL);
			return err;
		}

		err = customDetail.validateInputs2();
		if (err != null) {
			tabbedPane.setSelectedIndex(TAB_MESSAGE_SEQUENCE);
			return err;
		}

		// Commits any cell edit still open in the message list before the whole profile is
		// checked.
		connectionList.commitPendingEdit();

		err = ((false) ? "" : null);
		if (err != null) {
			tabbedPane.setSelectedIndex(TAB_MESSAGE_SEQUENCE);
			return err;
		}

		err = pasteBufferPanel.validateInputs();
		if (err != null) {
			tabbedPane.setSelectedIndex(TAB_PASTE_BUFFERS);
			return err;
		}

		// A profile needs at least one connection and one message; this check runs before
		// validateLite.
		if (currentDmf.liteConnections.size() == 0 || currentDmf.liteMessages.size() == 0) {
			return "Empty definition";
		}

		err = currentDmf.validateLite();

		if (err != null) {
			return err;
		}

		// The caller's profile is written only after every check has passed; currentDmf, however,
		// already holds the committed General values even when a later check fails.
		if (dmf != currentDmf) {
			dmf.copyFrom(currentDmf);
		}

		return err;
	}

	public final void actionPerformed(ActionEvent ae)
	{
		Object source = ae.getSource();
		if (source == calculateButton) {
			// Passing true for the dialog flag runs the interactive calculation, after which the
			// target rate controls are re-synced because the separate-rate box may have changed.
			connectionList.calculateRates(rateField, targetRateField, ratioField, throughputField, separateRateBox,true
							, connectionsPanel.model.getRows());
			targetRateLabel.setEnabled(editable && separateRateBox.isEnabled() && separateRateBox.isSelected());
			targetRateField.setEnabled(targetRateLabel.isEnabled());
		} else if (source == transactionsCombo) {
			// An explicit count is editable only when the combo is not on the continuous entry.
			transactionsField.setEnabled(transactionsCombo.getSelectedIndex() > 0);
		} else if (source == rateChangeButton) {
			showChangeRateDialog(separateRateBox.isSelected());
		} else if (source == separateRateBox){
			targetRateLabel.setEnabled(editable && separateRateBox.isEnabled() && separateRateBox.isSelected());
			targetRateField.setEnabled(targetRateLabel.isEnabled());
		}
	}
	
	public final boolean isNew()
	{
		return fresh;
	}

	public final void setNotNew()
	{
		fresh = false;
	}
	
	/**
	 * Commits and validates first, so the comparison sees the latest screen values. An invalid
	 * state always counts as changed; otherwise edits exist only when the working copy differs
	 * from the saved profile.
	 */
	public final boolean hasChanged()
	{
		String err = validateCurrent();
		if (err == null && savedDmf.equals(currentDmf)) {
			return false;
		}
		return true;
	}
	
	public final SSEJInternalFrame getInternalFrame()
	{
		return frame;
	}

    /**
     * Only acts in read-only mode, where it reads the running test's parameters into the fields. A
     * value that fails to parse is printed and leaves its field as it was.
     */
    public final void loadTrafficState(JButton pauseTrafficButton)
    {
		if (!editable) {
			// Update the number of transactions
			String val = host.getParam(host.getPrefix() + "::loopCount");
			if (val != null) {
				try {
					Long l = Long.valueOf(val);
					transactionsField.setValue(l);
					// A loop count of 0 means continuous, so the combo goes to index 0; any other
					// count selects index 1.
					if (l.longValue() == 0) {
						transactionsCombo.setSelectedIndex(0);
					} else {
						transactionsCombo.setSelectedIndex(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Update the traffic rate
			val = host.getParam(host.getPrefix() + "::TrafficRate");
			// Rates arrive as "{ rate 64 }", the form showChangeRateDialog sends. The first two
			// characters are dropped and the text up to the next space is parsed; for example, "{
			// 2.5 64 }" gives "2.5 64 }" and then 2.5.
			if (val != null && val.startsWith("{ ") && val.endsWith(" }")) {
				try {
					char[] chars = val.toCharArray();
					val = new String(chars, 2, chars.length-2);
					chars = val.substring(0, val.indexOf(" ")).toCharArray();
					String temp = new String(chars);
					rateField.setDisabledTextColor(Color.RED);
					rateField.setValue(Double.valueOf(temp));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Update the target traffic rate
			String valTgt = host.getParam(host.getPrefix() + "::TgtTrafficRate");
			if (valTgt != null && valTgt.startsWith("{ ") && valTgt.endsWith(" }")) {
				try {
					char[] chars = valTgt.toCharArray();
					valTgt = new String(chars, 2, chars.length-2);
					chars = valTgt.substring(0, valTgt.indexOf(" ")).toCharArray();
					String temp = new String(chars);
					targetRateField.setDisabledTextColor(Color.RED);
					targetRateField.setValue(Double.valueOf(temp));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Update the pause button
			val = host.getParam(host.getPrefix() + "::Paused");
			// Counts as paused when the host says so, or when it has no value and the profile
			// starts paused. While traffic runs, the transaction controls are locked.
			if ((null == val && startPausedBox.isSelected()) || DataUtil.TRUE.equals(val)) {
				pauseTrafficButton.setText("Resume Traffic");
			} else {
				transactionsCombo.setEnabled(false);
				transactionsField.setEnabled(false);
			}
		}
    }

	/**
	 * Requires a host and frame. The button's current text decides the direction: "Pause Traffic"
	 * pauses and anything else resumes. Any setParam failure ends in the generic error dialog.
	 */
	public final void togglePause(JButton pauseTrafficButton)
	{
		try {
			// A parse failure is ignored, so the field keeps its last committed value, which is
			// what getLong reads below.
			transactionsField.commitEdit();
		} catch (ParseException e) {
			;
		}

		String txt = frame.getTitle();
		final String pausedKey     = host.getPrefix() + "::Paused";
		final String loopsKey      = host.getPrefix() + "::loopCount";

		if (pauseTrafficButton.getText()== "Pause Traffic") {
			ClientLog.log("LDE." + "Pausing Traffic for " + txt);
			if (host.setParam(pausedKey, DataUtil.TRUE)) {
				pauseTrafficButton.setText("Resume Traffic");
				// After a pause, the combo is unlocked only when "::sub" is absent from the prefix
				// or starts it (indexOf is -1 or 0); for example, "x::sub1" gives 1 and keeps the
				// combo locked.
				transactionsCombo.setEnabled(0 >= host.getPrefix().indexOf("::sub"));
				transactionsField.setEnabled(transactionsCombo.getSelectedIndex() > 0);
				ClientLog.log("LDE." +"OK");
				return;
			}
		} else {
			ClientLog.log("LDE." +"Resuming Traffic for " + txt);
			String newLoops = transactionsField.getLong().toString();
			// The loop count is sent only when it differs from the host's value and either the
			// host already has a value or the field differs from the profile's total. With no host
			// value and a field equal to the profile total, nothing is sent.
			if (!newLoops.equals(host.getParam(loopsKey)) && (host.getParam(loopsKey) != null || currentDmf.getTotalTransactions() != transactionsField.getLong().longValue())) {
				// # of loops changed
				ClientLog.log("LDE."+"Changing Transactions/Loops to " + newLoops);
				// If the loop count is rejected, traffic stays paused and this method returns
				// after its own error dialog.
				if (!host.setParam(loopsKey, newLoops)) {
					Dialogs.ShowErrorDialog(this, "Attempt to set # of Transactions failed");
					ClientLog.log("LDE." + "Failed Loops");
					return;
				}
			}
			// Once resumed, the transaction controls are locked again until the next pause.
			if (host.setParam(pausedKey, DataUtil.FALSE)) {
				pauseTrafficButton.setText("Pause Traffic");
				transactionsCombo.setEnabled(false);
				transactionsField.setEnabled(false);
				ClientLog.log("LDE."+"OK");
				return;
			}
		}

		Dialogs.ShowErrorDialog(this, "Attempt to pause or resume traffic failed");
		ClientLog.log("LDE." +"Failed");
	}

	/**
	 * Requires a host and frame. It shows a modal dialog with the current rate and, when
	 * visibleTarget is true, the target rate as well; any change is sent to the host and copied
	 * into the read-only fields only if the host accepts it.
	 */
	private final void showChangeRateDialog(final boolean visibleTarget)
	{
		ClientLog.log("LDE.Change Traffic Rate for " + frame.getTitle());
		if (visibleTarget) ClientLog.log("LDE.Change Target Traffic Rate for " + frame.getTitle());

		Double newRate = null;
		Double newTargetRate = null;
		JOptionPane op = new JOptionPane();
		JPanel panel = new JPanel(); // For holding stuff.
		JPanel panel2 = new JPanel(); // For units and input...
		DoubleTextField txtRate = new DoubleTextField();
		JLabel targetRateMessage = new JLabel("New Target Transaction Rate: ");
		DoubleTextField txtTargetRate = new DoubleTextField();

		txtRate.setValue(rateField.getDouble());
		txtRate.setColumns(6);
		// Without a separate target rate, the hidden target field is set to 0.0 and its value is
		// never used.
		if (visibleTarget) txtTargetRate.setValue(targetRateField.getDouble());
		else txtTargetRate.setValue(0.0);
		txtTargetRate.setColumns(6);
		targetRateMessage.setVisible(visibleTarget);
		txtTargetRate.setVisible(visibleTarget);

		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("<html><font color=red>WARNING:</font> When changing the DMF transaction rate during a test<br>" +
				"run, the new rate only applies to the currently running test.  To make<br>" +
				"the change permanent, the DMF must be saved when the test completes.<br>" +
				"</html>"), "North");
		panel.add(panel2, "South");
		panel2.add(new JLabel("New Transaction Rate: "));
		panel2.add(txtRate);
		panel2.add(targetRateMessage);
		panel2.add(txtTargetRate);

		op.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		op.setMessage(panel);
		JDialog dlg = op.createDialog(this, "Change Transaction Rate");
		dlg.setVisible(true);
		// Anything other than an Integer OK_OPTION counts as cancel, including closing the
		// window.
		if (null == op.getValue() || !(op.getValue() instanceof Integer) || (((Integer)op.getValue()).intValue() != JOptionPane.OK_OPTION)) // NOT OK
		{
			return;
		}
		else
		{
			try {
				txtRate.commitEdit();
				if (visibleTarget) txtTargetRate.commitEdit();
			}
			catch (Exception e) {txtRate.setValue(0.0);txtTargetRate.setValue(0.0);}
			boolean rateChanged=false;
			newRate = txtRate.getDouble();
			boolean targetChanged = false;
			if (newRate != null) {
				// A change is measured against the value shown in the panel, not against the
				// host's value.
				rateChanged = (!newRate.equals(rateField.getDouble()));
			}
			ClientLog.log("LDE.Changing Transaction Rate: " + host.getPrefix() + "::TrafficRate { " + txtRate.getDouble() + " 64 }");

			if (visibleTarget)
			{
				newTargetRate = txtTargetRate.getDouble();
				ClientLog.log("LDE.Changing Target Transaction Rate: " + host.getPrefix() + "::TgtTrafficRate { " + txtTargetRate.getDouble() + " 64 }");

				if (newTargetRate != null) {
					targetChanged = (!newTargetRate.equals(targetRateField.getDouble()));
				}
			}

			// An unchanged rate and an unchanged target rate (or no target shown) produce only an
			// information message.
			if (!rateChanged && !(visibleTarget && targetChanged))
			{
				// The value didn't change!
				JOptionPane.showMessageDialog(this, "The value didn't change", "No Change?", JOptionPane.INFORMATION_MESSAGE);
			} else {
				// The value did change, but is it in range?
				if (newRate == null || newRate <= 0.001 || newRate > 1000.0) {
					// Outside range - go back and try again
					Dialogs.ShowErrorDialog(this, Strings.GTEandLTE("Transaction Rate", "0.001", "1000.0"));
					// The dialog is reopened later on the event thread, so the current call
					// finishes before the next dialog opens.
					SwingUtilities.invokeLater(new Runnable() {
						public final void run() {
							showChangeRateDialog(visibleTarget);
						}
					});
				} else {
					// The value changed, and it is in range
					if (rateChanged && host.setParam(host.getPrefix() + "::TrafficRate", "{ " + txtRate.getDouble() + " 64 }")) {
						rateField.setDisabledTextColor(Color.RED);
						rateField.setValue(txtRate.getDouble());
						ClientLog.log("LDE.OK");
					} else {
						ClientLog.log("LDE.Failed");
					}
				}

				// Check target traffic rate value again...
				if (visibleTarget) {
					// The target rate is range-checked on its own, so a bad target value reopens
					// the dialog even when the main rate was sent.
					if (newTargetRate == null || newTargetRate <= 0.001 || newTargetRate > 1000.0) {
						// Outside range - go back and try again
						Dialogs.ShowErrorDialog(this, Strings.GTEandLTE("Target Transaction Rate", "0.001", "1000.0"));
						SwingUtilities.invokeLater(new Runnable() {
							public final void run() {
								showChangeRateDialog(visibleTarget);
							}
						});
					} else {
						// The value changed, and it is in range
						if (targetChanged && host.setParam(host.getPrefix() + "::TgtTrafficRate", "{ " + txtTargetRate.getDouble() + " 64 }")) {
							targetRateField.setDisabledTextColor(Color.RED);
							targetRateField.setValue(txtTargetRate.getDouble());
							ClientLog.log("DE.OK");
						} else {
							ClientLog.log("DE.Failed");
						}
					}
				}
			}
		}
	}

	/**
	 * Commits the General tab's values into currentDmf and returns the first error text, or null.
	 * Values set before an error stay in the working copy.
	 */
	private String commitAndValidateGeneral()
	{
		// All commits share one try, so the first ParseException skips the remaining commits and
		// those fields keep their last valid values for the checks below.
		try {
			rateField.commitEdit();
			transactionsField.commitEdit();
			throughputField.commitEdit();
			retriesField.commitEdit();
			targetRateField.commitEdit();
		} catch (ParseException pe) {}

		try {
			// getGTEandLTE throws ValidationException with a ready-made message when the value is
			// out of range, and the catch below returns that message.
			Double rate = rateField.getGTEandLTE("Transaction Rate", 0.001, 1000.0);
			currentDmf.setTransRate(rate.floatValue());

			Long transactions = transactionsField.getGTEandLTE("Total Transactions", 0L, LongTextField.MAX_UINT32);
			// Continuous mode (index 0) stores 0 no matter what the count field holds.
			if (transactionsCombo.getSelectedIndex() == 0)
			{
				currentDmf.setTotalTransactions(0);
			} else {
				currentDmf.setTotalTransactions(transactions.intValue());
			}

			currentDmf.setStartPaused(startPausedBox.isSelected());

			Long retries = retriesField.getGTEandLTE("Retries", 0L, LongTextField.MAX_UINT32);
			currentDmf.setRetries(retries.intValue());
			currentDmf.setSeparateTgtRate(separateRateBox.isSelected());
			// The target rate is checked only when it is separate; otherwise 1.0 is stored.
			if (separateRateBox.isSelected()) {
				Double rate1 = targetRateField.getGTEandLTE("Target Transaction Rate", 0.001, 1000.0);
				currentDmf.setTgtTransRate(rate1.floatValue());
			} else {
				//Default value..
				currentDmf.setTgtTransRate(1.0f);
			}

			// initialize
			currentDmf.setIpHeaderSize(0);
			currentDmf.setNumTxCtlPkts(0);
			currentDmf.setNumRxCtlPkts(0);

			// Header size and control packet counts
			final int headerSize = connectionList.headerSize;
			final int txControl  = connectionList.txHeaderCount;
			final int rxControl  = connectionList.rxHeaderCount;

			// Values come from the message list. For example, with a segment size of 1400, 40
			// passes, 1400 fails here and 120 fails the next check. Each failure switches to the
			// General tab and focuses Calculate.
			if (headerSize < 0 || headerSize >= currentDmf.getFragSize()) {
				tabbedPane.setSelectedComponent(generalSplit);
				calculateButton.requestFocus();
				return "Header Size must be greater than or equal to 0 and (much) less than Segment Size";
			}

			if (headerSize > 100) {
				tabbedPane.setSelectedComponent(generalSplit);
				calculateButton.requestFocus();
				return "Header Size must be less than or equal to 100";
			}

			// A zero header size allows no control packets in either direction.
			if (headerSize == 0) {
				if (txControl > 0) {
					tabbedPane.setSelectedComponent(generalSplit);
					calculateButton.requestFocus();
					return "Tx # of Control Packets must be 0 when Header Size is 0";
				}

				if (rxControl > 0) {
					tabbedPane.setSelectedComponent(generalSplit);
					calculateButton.requestFocus();
					return "Rx # of Control Packets must be 0 when Header Size is 0";
				}
			}

			if (headerSize != 0) {
				currentDmf.setIpHeaderSize(headerSize);
				currentDmf.setNumTxCtlPkts(txControl);
				currentDmf.setNumRxCtlPkts(rxControl);
			}

		} catch (ValidationException ve) {
			return ve.getMessage();
		}

		return null;
	}

	/**
	 * Runs later on the event thread, so the row and message bytes are read as they are when it
	 * runs, after the current document or selection event is done; with no selected row, nothing
	 * is queued.
	 */
	final void updateSelectedConnection()
	{
		if (selectedRow >= 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					connectionList.setMessageData(selectedRow, customDetail.getMessageBytes());
				}
			});
		}
	}

	/**
	 * All three document callbacks push the edited message bytes into the selected row.
	 */
	public final void changedUpdate(DocumentEvent e)
	{
		updateSelectedConnection();
	}

	public final void insertUpdate(DocumentEvent e)
	{
		updateSelectedConnection();
	}

	public final void removeUpdate(DocumentEvent e)
	{
		updateSelectedConnection();
	}

	public final void stateChanged(ChangeEvent ce)
	{
		// Events that come while no tab is selected or fewer than two tabs exist are ignored.
		if ( (tabbedPane.getSelectedComponent() == null) || (tabbedPane.getTabCount() < 2)) {
			// Ignore while the tabs are being added
			return;
		}

		final int newTab = tabbedPane.getSelectedIndex();
		// Returns early when the tab has not changed, which also covers the event fired when an
		// error below puts the selection back.
		if (selectedTab == newTab) {
			return;	// Already on tab that is gaining focus
		}

		String err = null;
		if (selectedTab == TAB_PASTE_BUFFERS) {
			// Leaving the paste buffer tab stores its values into the working copy, unlike
			// validate, which only checks them.
			err = pasteBufferPanel.validateAndStore(currentDmf);
		}
		else if (selectedTab == TAB_GENERAL) {
			err = commitAndValidateGeneral();
			if (err == null) err = connectionsPanel.validateInputs();
		}
		else if (customDetail.isVisible()) {
			err = customDetail.validateInputs2();
		}
		if (err != null) {			
			// On an error the old tab is selected again and the error is shown; selectedTab is not
			// updated, so the user stays on the invalid tab.
			if (selectedTab >= 0 && newTab != -1) {	// In case Tabs being built...
				tabbedPane.setSelectedIndex(selectedTab);
				Dialogs.ShowErrorDialog(this, err);
			}
			return;
		}

		// Load the connectionList
		if (TAB_MESSAGE_SEQUENCE == newTab) {
			// Change row count to the number of connections
			connectionList.setRowCount(connectionsPanel.model.getRows().size());
			// Refresh the paste buffer names
			customDetail.setPasteBufferNames(currentDmf.getNames());
		}

		// Leaving the message sequence recomputes the throughput and ratio, because messages may
		// have been edited there.
		if (TAB_MESSAGE_SEQUENCE == selectedTab) {
			connectionList.calculateRatesWithDialog(rateField, targetRateField, ratioField, throughputField, false,
												connectionsPanel.model.getRows());
		}

		// Update selected tab
		selectedTab = newTab;
	}

	/** Show convert to editor would save as modal dialog; let user copy or save to file
	 */
	public final void saveAsTcl()
	{
		ClientLog.log("LDE.AsTcl");
		// Validating into a new object copies the working profile into it only on success, so the
		// export never sees an invalid profile.
		final TcProfileInfo dmf = new TcProfileInfo();
		String err = validate(dmf);
		if (err != null) {
			Dialogs.ShowErrorDialog(this, "DMF must be valid to save as tcl, error: " + err);
			return;
		}
		// Profiles in a scenario group cannot be exported and are refused before any text is
		// built.
		if (dmf.scenarioGroup > 0) {
			Dialogs.ShowErrorDialog(this, "Studio Scenarios cannot be saved as tcl");
			return;
		}

		final String asTcl = dmf.asTcl();

		final JScrollPane sp = new JScrollPane();
		sp.setPreferredSize(new Dimension(400, 500));

		final JTextArea text = new JTextArea(asTcl);
		text.setEditable(false);
		sp.setViewportView(text);

		String options[] = { "Save to File", "Cancel" };
		final JOptionPane op = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options);
		final JDialog dlg = op.createDialog(this, "DMF As Tcl");
		dlg.setResizable(true);
		dlg.setVisible(true);

		// JOptionPane returns the chosen option object itself, so comparing by identity with
		// options[0] detects "Save to File"; closing the window or choosing Cancel leaves a
		// different value.
		if (op.getValue() == options[0])  // YES
		{
			ClientLog.log("LDE.Save to Tcl File");
			final SSEJFileChooser fc = new FileChooserFactory("SATcl") {
				public final void approveSelection()
				{
					File selectedFile = getSelectedFile();
					String fileName = selectedFile.getAbsolutePath();

					// The .tcl suffix is added only while the tcl filter is active; with the
					// accept-all filter the name is used as typed.
					if (getFileFilter().getDescription().indexOf("tcl") >= 0) {	// Tcl files
						if (!fileName.toLowerCase().endsWith(".tcl")) {
							fileName += ".tcl";
							setSelectedFile(new File(fileName));
							selectedFile = getSelectedFile();
						}
					}
					// Returning without calling super keeps the chooser open when the user
					// declines to overwrite.
					if (!Dialogs.ShowFileExistsWarning(this, selectedFile)) {
						return;
					}

					super.approveSelection();
				}
			};
			fc.setAcceptAllFileFilterUsed(true);
			fc.setFileFilter(new SteFileFilter("tcl"));

			fc.setApproveButtonText("Save Tcl Script");

			int returnVal = fc.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				if (fc.getSelectedFile() != null){
					File outFile = fc.getSelectedFile();
					FileWriter fileWriter = null;

					ClientLog.log("LDE."+"Saving to file: " + outFile.getAbsolutePath());
					// A write or close failure is only logged; the user gets no dialog.
					try {
						fileWriter = new FileWriter(outFile);
						fileWriter.write(asTcl);
					} catch (IOException e) {
						ClientLog.log("LDE." +"error: " + e);
					} finally {
						if (fileWriter != null) {
							try {
								fileWriter.close();
							} catch (IOException e) {
								ClientLog.log("LDE."+"error(close): " + e);
							}
						}
					}
				}
			}
		}
	}
	/** Save the DMF as an XML .dmf file chosen by the user
	 */
	public final void saveAsXml()
	{
		ClientLog.log("DE.AsXml");
		final TcProfileInfo dmf = new TcProfileInfo();
		String err = validate(dmf);
		// The protocol check is made first, so a non-lite profile gets the LITE message even when
		// validation also failed.
		if (!"lite".equals(dmf.getDataProtocol()) || err != null) {
			if (!"lite".equals(dmf.getDataProtocol())) {
				Dialogs.ShowErrorDialog(this, "DMF must be LITE to save as XML");
			} else {
				Dialogs.ShowErrorDialog(this, "DMF must be valid to save as xml .dmf, error: " + err);
			}
			return;
		}
		// The uid is cleared only on the exported copy; the working profile keeps its own uid.
		dmf.getCommon().setUid(0);
		final TcProfileElement xmlWriter = new TcProfileElement();
		xmlWriter.setInfo(dmf);
		final String asXml = xmlWriter.formatElement();
		ClientLog.log("DE.Save to .dmf XML File");
		final SSEJFileChooser fc = new FileChooserFactory("SATcl") {
			public final void approveSelection()
			{
				File selectedFile = getSelectedFile();
				String fileName = selectedFile.getAbsolutePath();

				// The accept-all filter is disabled below, so the dmf filter is the only one
				// offered and the .dmf suffix is added whenever it is missing.
				if (getFileFilter().getDescription().indexOf("dmf") >= 0) {	// dmf files, DMF files are an xml format...
					if (!fileName.toLowerCase().endsWith(".dmf")) {
						fileName += ".dmf";
					       setSelectedFile(new File(fileName));
					       selectedFile = getSelectedFile();
					}
				}
				if (!Dialogs.ShowFileExistsWarning(this, selectedFile)) {
					return;
				}
				super.approveSelection();
			}
		};
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new SteFileFilter("dmf"));
		fc.setApproveButtonText("Save XML file");
		fc.setApproveButtonToolTipText("Save as XML .dmf file");
		fc.setDialogTitle("Save DMF as XML .dmf file");
		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			if (fc.getSelectedFile() != null){
				File outFile = fc.getSelectedFile();
				FileWriter fileWriter = null;

				ClientLog.log("DE."+"Saving to file: " + outFile.getAbsolutePath());
				// As with the Tcl export, IO errors are only logged, and the writer is closed in
				// finally when it was opened.
				try {
					fileWriter = new FileWriter(outFile);
					fileWriter.write(asXml);
				} catch (IOException e) {
					ClientLog.log("DE." +"error: " + e);
				} finally {
					if (fileWriter != null) {
						try {
							fileWriter.close();
						} catch (IOException e) {
							ClientLog.log("DE."+"error(close): " + e);
						}
					}
				}
			}
		}
	}
}
