/*
 * Modal dialog that changes a Test Server's debug mode and sets its trace levels or trace snapshot
 * through the connection TsConfigLookup opens. ShowDialog builds and shows it, the constructor
 * seeds the controls from the TsInfo, and actionPerformed keeps the debug, trace and snapshot
 * controls consistent as the user edits them. Pressing OK hides the dialog and starts
 * SequencerThread, which logs in and can switch debug mode and wait for the server to recycle and
 * report READY again. It then sends the trace-level or snapshot command and disconnects.
 * ReceiverBuffer collects connection output for login error messages, and ProgressOptions
 * configures the progress window the thread drives.
 */
package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.CredentialsProvider;
import com.minobex.sp.product.coast.client.TsCommandSender;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Acts as its own ActionListener for every button, checkbox, radio and combo, so actionPerformed
 * dispatches on the event source; it is also called directly with synthetic events to re-run that
 * logic after selections are set in code.
 */
public final class TsDebugAndTracingDiag extends javax.swing.JDialog implements java.awt.event.ActionListener
{
    /**
     * Index order matters: index 1 means Enabled, and both the constructor and the sequencer treat
     * getSelectedIndex() == 1 as debug on and 0 as debug off.
     */
    private static final String[] MODES = new String[] {"Disabled", "Enabled"};
    private static final String ERRORS_TITLE = "Error!";
    private static final String WARNING_TITLE = "Warning";
    private static final String LOGIN_ERROR = "There were problems:\n";
    private static final String AGAIN = "\nDo you want to try again?";
    private static final String DISCONNECTED_MSG = "You were disconnected from the TS, this is normally an idle timeout\nYou should close the dialog.  This was the last error:\n";
    private static final String RECYCLE_WARNING = "Setting Debug Mode will recycle the TS.\nThe TS indicates test(s) are running.\nAre you sure?";

    /**
     * Process-count suffixes searched for in the TS status; the id of the matching entry becomes
     * the procId passed to the trace and snapshot commands, with 1 used when none matches.
     */
    static final IdNamePair[] PROCESS_SUFFIXES = new IdNamePair[] {new IdNamePair(3, "/3"), new IdNamePair(4, "/4"), new IdNamePair(8, "/8")};
    /**
     * Snapshot size units; the value of the selected pair is appended to the entered number, so
     * 200 with MiB becomes the spec "200M".
     */
    static final NVPair[] UNITS = new NVPair[] {new NVPair("MiB", "M"), new NVPair("GiB", "G")};
    
    /** The connection to the Test Server. */
    private final TsConfigLookup comm;

    /** Callback to receive output from the stream */
    private final ReceiverBuffer receiver = new ReceiverBuffer();

    /** Progress dialog used to display waiting status */
    private ProgressDialog progress;

    /** The Test Server being configured */
    private final TsInfo tsInfo;
    
    /** OK button */
    JButton jBtnOk = new JButton();

    /** Cancel button */
    JButton jBtnCancel = new JButton();

    /**
     * Ticked to apply a trace level or mask; actionPerformed keeps it mutually exclusive with
     * jChkSnapshot.
     */
    JCheckBox jChkTraceLevel = new JCheckBox();
    /**
     * Ticked to change debug mode; the target value comes from jCboDebugMode, which is only
     * enabled while this is ticked.
     */
    JCheckBox jChkDebugMode = new JCheckBox();
    JComboBox jCboDebugMode = new JComboBox(MODES);
    /**
     * Its credentials are saved by the sequencer only after a successful login.
     */
    PasswordPanel passwordPanel;
    /**
     * Supplies the host and, when its tunnel checkbox is ticked, the tunnel host and port plus the
     * inner host and port used for the second hop.
     */
    LoginDialog tasTunnelPanel;

    /**
     * One label and one radio per trace name; the checkbox array is one shorter because row 0 has
     * no checkbox, so checkbox c belongs to row c + 1 and row 0 is always sent as enabled.
     */
    JLabel     [] jLblEnablers = new JLabel[TsConfigLookup.TRACE_NAMES.length];
    JRadioButton [] jRdoEnablers = new JRadioButton[TsConfigLookup.TRACE_NAMES.length];        
    JCheckBox  [] jChkEnablers = new JCheckBox[TsConfigLookup.TRACE_NAMES.length - 1];        

    /**
     * Keeps at most one radio selected; a selected radio i stands for rows 1..i enabled, and the
     * group is cleared when the ticked checkboxes stop forming such a prefix.
     */
    ButtonGroup btnGroup = new ButtonGroup();

    JCheckBox jChkSnapshot = new JCheckBox("Set Trace Snapshot");
    /**
     * Snapshot size, checked against 0..9999999 on OK and again in the sequencer; jbInit starts it
     * at 200.
     */
    LongTextField jTxtSnapshot = new LongTextField(7, false);
    JComboBox<NVPair> jCboSnapshot = new JComboBox<NVPair>(UNITS);
    
    boolean lastModeNormal = false;
        
    /**
     * Builds the connection and sub-panels, lays out the controls, then sets the initial
     * selections from tsInfo; any exception during setup is printed and logged rather than thrown,
     * so the caller still gets a dialog.
     */
    public TsDebugAndTracingDiag (Frame owner, TsInfo tsInfo, String address)
    {
        super(owner);
        this.tsInfo = tsInfo;
        // receiver is passed as the listener, so connection output and disconnect messages
        // accumulate in ReceiverBuffer for later error messages.
        this.comm = new TsConfigLookup(tsInfo, new TsConfigLookup.ConnectionOptions(), receiver);
        this.passwordPanel = new PasswordPanel(tsInfo.getName());
        this.tasTunnelPanel = new LoginDialog(tsInfo);
		try
            {
			jbInit();
			// A null debug flag is treated like false: the combo stays at Disabled and the
			// checkbox stays unticked.
			if (this.tsInfo.getDebugMode() != null && this.tsInfo.getDebugMode().booleanValue())
			{
				jCboDebugMode.setSelectedIndex(1);
				jChkDebugMode.setSelected(true);
			}
            final String traceMode = this.tsInfo.getTraceMode();
            // Empty trace mode with a level of at most 10 is the legacy scheme: one level chosen
            // by radio, with the row checkboxes disabled. actionPerformed repeats the same test,
            // so the two must stay in step.
            if (traceMode.length() == 0 && this.tsInfo.getTraceLevel() <= 10)
            {
                jChkTraceLevel.setText("Set Trace Level");
                for (JCheckBox chk : jChkEnablers) chk.setEnabled(false);
                // The level is used directly as a row index, e.g. level 3 selects the fourth
                // radio; the synthetic event then runs the radio branch of actionPerformed, which
                // ticks checkboxes 0..2 to match.
                jRdoEnablers[this.tsInfo.getTraceLevel()].setSelected(true);
                actionPerformed(new java.awt.event.ActionEvent(jRdoEnablers[this.tsInfo.getTraceLevel()], 0, ""));
            }
            else if (traceMode.length() == 0)
            {
                jChkTraceLevel.setText("Set Normal Trace");
                jRdoEnablers[4].setSelected(true);
                actionPerformed(new java.awt.event.ActionEvent(jRdoEnablers[4], 0, ""));
            }
            else
            {
                // A non-empty trace mode is a mask: each row whose trimmed name occurs in the mode
                // string gets its checkbox ticked, and a radio is chosen only if the matched rows
                // form an unbroken run.
                jChkTraceLevel.setText("Set Trace Mask");
                int last = 0;
                boolean gapSeen = false;
                boolean currentStreak = true;
                for (int t = 0; t < jLblEnablers.length; t++)
                {
                    if (traceMode.contains(TsConfigLookup.TRACE_NAMES[t].trim()))
                    {
                        // Row 0 has no checkbox, so a match on it neither ticks anything nor moves
                        // last; a missing row 0 still counts as a gap.
                        if (t>0)
                        {
                            jChkEnablers[t - 1].setSelected(true);
                            last = t;
                            if (gapSeen) currentStreak = false;
                        }
                    }
                    else
                        gapSeen = true;
                }
                // E.g. rows 1, 2 and 3 matched with later rows missing leaves currentStreak true
                // and selects radio 3; rows 1 and 3 matched with row 2 missing clears it, so no
                // radio is selected. With no match at all, last stays 0 and radio 0 is selected.
                if (currentStreak)
                    jRdoEnablers[last].setSelected(true);
            }
            addComponentListener(passwordPanel.getComponentListener());
		}
		catch(Exception e)
		{
            e.printStackTrace();
            AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
        }
	}

	/**
	 * Entry point: resolves the TS address first and shows nothing if the lookup returns null. The
	 * dialog is modal, so setVisible(true) blocks the caller until the dialog is hidden by Cancel,
	 * window close or OK.
	 */
	public static void ShowDialog(JComponent parent, TsInfo tsInfo)
    {
        ClientLog.log("TsDbgTrc.init TS: " + tsInfo.getName());
        final String address = TsConfigLookup.lookupAddress(parent, tsInfo);
        if (address == null) return;
        // The parent's top-level window becomes the owner only when it is a Frame; otherwise the
        // dialog has no owner.
        final Frame owner = parent != null && parent.getTopLevelAncestor() instanceof Frame ? (Frame)parent.getTopLevelAncestor(): null;
        TsDebugAndTracingDiag dlg = new TsDebugAndTracingDiag(owner, tsInfo, address);
        dlg.pack();
        // Fires the debug-combo branch of actionPerformed once after packing, so the enabled state
        // of every row, the snapshot fields and OK matches the selections the constructor set.
        dlg.actionPerformed(new java.awt.event.ActionEvent(dlg.jCboDebugMode, 0, ""));
        dlg.setLocationRelativeTo(parent);
        // Replaces the modality set in jbInit; DOCUMENT_MODAL blocks input only to windows that
        // share this dialog's root window.
        dlg.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dlg.setVisible(true);
    }

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e)
	{
        if (e == null)
        {
            jBtnOk.setEnabled(jChkTraceLevel.isSelected() || jChkDebugMode.isSelected() || jChkSnapshot.isSelected());
            return;
        }
        final Object src = e.getSource();
        if (src == jChkDebugMode || src == jChkTraceLevel || src == jCboDebugMode || src == jChkSnapshot)
        {
            // Snapshot and trace level exclude each other: ticking snapshot clears trace level,
            // otherwise a ticked trace level clears snapshot, so whichever was ticked last wins.
            if (src == jChkSnapshot && jChkSnapshot.isSelected())
                jChkTraceLevel.setSelected(false);
            if (jChkTraceLevel.isSelected())
                jChkSnapshot.setSelected(false);
            jTxtSnapshot.setEnabled(jChkSnapshot.isSelected());
            jCboSnapshot.setEnabled(jChkSnapshot.isSelected());
            final boolean trcEnabled = jChkSnapshot.isSelected() || jChkTraceLevel.isSelected();
            jCboDebugMode.setEnabled(jChkDebugMode.isSelected());
            // enabled is false only when debug mode is being set to Disabled; rows 7 and above are
            // then greyed out, while rows 0..6 depend only on trace or snapshot being ticked.
            final boolean enabled = !(jChkDebugMode.isSelected() && jCboDebugMode.getSelectedIndex() == 0);
            // Legacy TSs get no usable row checkboxes, only radios; SequencerThread relies on
            // this, reading a disabled first checkbox as the legacy case.
            final boolean legacy = tsInfo.getTraceMode().length() == 0 && tsInfo.getTraceLevel() <= 10;                    

            for (int i = 0; i < 7; i++)
            {
                jLblEnablers[i].setEnabled(trcEnabled);
                jRdoEnablers[i].setEnabled(trcEnabled);
                if (i>0)
                    jChkEnablers[i - 1].setEnabled(!legacy && trcEnabled);
            }
            for (int i = 7; i < jLblEnablers.length; i++)
            {
                jLblEnablers[i].setEnabled(trcEnabled && enabled);
                jRdoEnablers[i].setEnabled(trcEnabled && enabled);
                jChkEnablers[i - 1].setEnabled(!legacy && trcEnabled && enabled);
            }
            lastModeNormal = !enabled;
            // OK needs at least one action: a trace change, a snapshot or a debug change.
            jBtnOk.setEnabled(trcEnabled || jChkDebugMode.isSelected());
            return;
        }
        if (src instanceof JRadioButton)
        {
            for (int i = 0; i < jRdoEnablers.length; i++)
            {
                if (src == jRdoEnablers[i])
                {
                    for (int c = 1; c <= i; c++)
                        jChkEnablers[c - 1].setSelected(true);
                    for (int c = i ; c < jChkEnablers.length; c++)
                        jChkEnablers[c].setSelected(false);
                    return;
                }
            }
            return;
        }
        if (src instanceof JCheckBox)
        {
            btnGroup.clearSelection();
            for (JCheckBox chk : jChkEnablers)
                if (chk.isSelected())
                    return;
            jRdoEnablers[0].setSelected(true);
            return;
        }
        if (src == jBtnOk)
        {
            ClientLog.log("TsDbgTrc.OK: debug=" + jChkDebugMode.isSelected() + ":" + jCboDebugMode.getSelectedIndex() + " trace=" + jChkTraceLevel.isSelected() + ":" + btnGroup.getSelection());
            // Changing debug mode recycles the TS, so when the status contains RUNNING the user
            // must confirm; any answer but Yes leaves the dialog open.
            if (jChkDebugMode.isSelected() && -1 != tsInfo.getStatus().indexOf("RUNNING") && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, RECYCLE_WARNING, WARNING_TITLE, JOptionPane.YES_NO_OPTION))
                return;
            if (jChkSnapshot.isSelected())
            {
                try
                {
                    // Validates the size while the dialog is still open so a bad value can be
                    // corrected; the sequencer reads it again later.
                    jTxtSnapshot.getGTEandLTE("Snapshot size", 0L, 9999999L);
                }
                catch (Exception ex)
                {
                    Dialogs.ShowErrorDialog(this, ex.getMessage());
                    ClientLog.log("TsDbgTrc.SetSnapshot: " + ex.getMessage());
                    return;
                }
            }
            // Hiding the modal dialog lets ShowDialog's setVisible call return; the dialog is not
            // disposed here, so a failed login can show it again with the same selections.
            setVisible(false);
            // The progress window belongs to the dialog's parent because this dialog is being
            // hidden; init then sets the text actually shown, and only the sequencer closes it.
            progress = new ProgressDialog((Frame)getParent(), "title", "message", new ProgressOptions());
            progress.setLocationRelativeTo(this);
            progress.init("Set Debug and/or Trace Level", "Progress");
            (new SequencerThread()).start();
            return;
        }
        if (src == jBtnCancel) cancel();
	}

    /**
     * Shared by the Cancel button and the window-close handler; hiding lets ShowDialog's blocking
     * setVisible return, and dispose releases the window.
     */
    final void cancel()
    {
        ClientLog.log("TsDbgTrc.Cancel");
        setVisible(false);
        dispose();
    }

	/**
	 * Uses absolute positioning (null layout), so each control gets explicit bounds; the trace
	 * rows form a column starting at y 65, 20 pixels apart.
	 */
	private void jbInit() throws Exception
    {
        getContentPane().setLayout(null);

        jBtnOk.setMargin(new Insets(2, 5, 2, 5));
        jBtnOk.setText("OK");
        jBtnOk.addActionListener(this);
        jBtnCancel.setMargin(new Insets(2, 5, 2, 5));
        jBtnCancel.setText("Cancel");
        jBtnCancel.addActionListener(this);
        jChkTraceLevel.setMargin(new Insets(0, 0, 0, 0));
        jChkTraceLevel.setText("Set Trace Level(s)");
        jChkDebugMode.setMargin(new Insets(0, 0, 0, 0));
        jChkDebugMode.setText("Set Debug Mode");
        // Closing from the window frame is routed through the listener below to cancel(), so it is
        // logged like the Cancel button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        this.setForeground(Color.black);
        this.setModal(true);
        this.setResizable(false);
        this.setTitle("Set Test Server Debug and Trace or Snapshot");

        jCboDebugMode.setBackground(Color.white);
        // pack() in ShowDialog later resizes the window to the 390x460 preferred size set here.
        this.setSize(390, 590);
        this.setPreferredSize(new Dimension(390, 460));

        jBtnCancel.setBounds(175, 380, 80, 25);
        jBtnOk.setBounds(92, 380, 80, 25);
        passwordPanel.setBounds(10, 290, 360, 55);
        tasTunnelPanel.setBounds(10, 300, 360, 80);
        jChkDebugMode.setBounds(10, 9, 125, 20);
        jCboDebugMode.setBounds(145, 9, 100, 20);
        jChkTraceLevel.setBounds(10, 65, 125, 20);

        StyleUtil.Apply(jChkTraceLevel);
        StyleUtil.Apply(jChkDebugMode);
        StyleUtil.Apply(jCboDebugMode);
        StyleUtil.Apply(jBtnCancel);
        StyleUtil.Apply(jBtnOk);

        getContentPane().add(jBtnCancel);
        getContentPane().add(jBtnOk);
        getContentPane().add(tasTunnelPanel);
        getContentPane().add(jChkDebugMode);
        getContentPane().add(jCboDebugMode);
        getContentPane().add(jChkTraceLevel);

        jChkDebugMode.addActionListener(this);
        jChkTraceLevel.addActionListener(this);
        jCboDebugMode.addActionListener(this);

        this.addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public final void windowClosing(java.awt.event.WindowEvent e)
            {
                cancel();
            }
        });

        passwordPanel.owner = this;
        // One row per trace name: label at x 195, radio at x 146 and, for rows after 0, a checkbox
        // at x 170 stored at index i - 1. E.g. row 4 sits at y 65 + 4 * 20 = 145.
        for (int i = 0; i < TsConfigLookup.TRACE_NAMES.length; i++) 
        {
            jLblEnablers[i] = new JLabel(TsConfigLookup.TRACE_NAMES[i]);
            jRdoEnablers[i] = new JRadioButton();
            btnGroup.add(jRdoEnablers[i]);
            jRdoEnablers[i].addActionListener(this);
            getContentPane().add(jLblEnablers[i]);
            getContentPane().add(jRdoEnablers[i]);
            jLblEnablers[i].setBounds(195, 65 + (i * 20), 120, 20);
            jRdoEnablers[i].setBounds(146, 65 + (i * 20), 25, 20);
            StyleUtil.Apply(jLblEnablers[i]);
            StyleUtil.Apply(jRdoEnablers[i]);
            if (i>0)
            {
                jChkEnablers[i - 1] = new JCheckBox();
                getContentPane().add(jChkEnablers[i - 1]);
                jChkEnablers[i - 1].setBounds(170, 65 + (i * 20), 25, 20);
                StyleUtil.Apply(jChkEnablers[i - 1]);
                jChkEnablers[i - 1].addActionListener(this);
            }
            // Row 4 is the default level, matching the constructor's fallback, so it gets a bold
            // label and a Default tooltip; since 4 > 0 its checkbox exists and index i - 1 is
            // valid.
            if (i==4)
            {
                jLblEnablers[i].setFont(StyleUtil.BOLD_FONT);
                jLblEnablers[i].setToolTipText(Strings.InHtml("Default Old Level " + i));
                jRdoEnablers[i].setToolTipText(Strings.InHtml("Default Old Level " + i));
                jChkEnablers[i - 1].setToolTipText(Strings.InHtml("Default Old Level " + i));
            }
            else
            {
                jLblEnablers[i].setToolTipText(Strings.InHtml("Old Level " + i));
                jRdoEnablers[i].setToolTipText(Strings.InHtml("Old Level " + i));
                if (i>0)
                    jChkEnablers[i - 1].setToolTipText(Strings.InHtml("Old Level " + i));
            }
        }
        StyleUtil.Apply(jChkSnapshot);
        StyleUtil.Apply(jTxtSnapshot);
        StyleUtil.Apply(jCboSnapshot);
        jChkSnapshot.addActionListener(this);
        jChkSnapshot.setBounds(10, 40, 150, 20);
        jTxtSnapshot.setBounds(160, 40, 75, 20);
        jCboSnapshot.setBounds(240, 40, 65, 20);
        jChkSnapshot.setToolTipText(Strings.InHtml("Select to set the trace snapshot details, use no bits and 0 bytes to turn off snapshot<br/>Mutually exclusive from Set Normal Trace, can only set one at time"));
        jTxtSnapshot.setToolTipText("Buffer size units, x1024 base");
        jCboSnapshot.setToolTipText("Set the size of the snapshot buffer, cannot be more than 25% of remaining memory at the time the snapshot is configured");
        jTxtSnapshot.setEnabled(false);
        jCboSnapshot.setEnabled(false);
        // Default snapshot size; with the first unit, MiB, selected this sends 200M if left
        // unchanged.
        jTxtSnapshot.setValue((long)200);
        getContentPane().add(jChkSnapshot);
        getContentPane().add(jTxtSnapshot);
        getContentPane().add(jCboSnapshot);
	}
    
    // ------------------------------------------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------------------------------------------
    final class SequencerThread extends Thread
    {
        /**
         * Two log-date formats tried in turn, ISO first and then syslog style; the text before a
         * log path is cut to 17 and 21 characters for them.
         */
        private SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private SimpleDateFormat syslogFormat = new SimpleDateFormat("MMM dd HH:mm:ss yyyy");
        private TsCommandSender sender = new TsCommandSender();
        private IdNamePair tsRef = new IdNamePair(tsInfo.getId(), tsInfo.getName());
        /**
         * Single-slot holder that requestTsInfo fills; retrieveInfo returns its element on a 200
         * response.
         */
        private TsInfo [] infoHolder = new TsInfo[1];
        /**
         * Baseline taken when OK creates the thread; the last character of initialStatus is later
         * read as the expected process count.
         */
        private String initialStatus = tsInfo.getStatus();
        private Boolean initialDebug = tsInfo.getDebugMode();
        private int initialLevel = tsInfo.getTraceLevel();
        private Boolean currentDebug = initialDebug;
        private int currentLevel = initialLevel;

        @Override
        public final void run()
        {
            // Attempt to login to the TS, this is done in the background.
        	boolean connected = false;
        	try
        	{
                // Picks the login target: the TS host and SSH port directly, or the tunnel host
                // and port when the tunnel checkbox is ticked.
                TsDirBrowser.AuthMode mode = TsDirBrowser.AuthMode.None;
                String pw = TsDirBrowser.getPassword(tsInfo);
                String host = tasTunnelPanel.getHost();
                int port = tsInfo.getSshPort();
                tasTunnelPanel.prepareTunnel();
                if (tasTunnelPanel.tunnelCheckBox.isSelected())
                {
                    mode = TsDirBrowser.AuthMode.Secure;
                    pw = TsDirBrowser.getPassword(tsInfo);
                    host = tasTunnelPanel.getTunnelHost();
                    port = tasTunnelPanel.getTunnelPort();
                }
                ProgressDialog.update(progress, -1, "Logging into TS");
                ClientLog.log("TsDbgTrc.login to " + host + ":" + port);
    			// The credential source decides the login: with none, the fixed user and the TS
    			// password; with a key file, the given user and the key without a password;
    			// otherwise the given user with the TS password.
    			final CredentialsProvider credProvider = new CredentialsProvider();
    			final HttpResult cred = credProvider.getCredentials();
    			if (cred == null)
    			{
    				connected = comm.connect(host, port, "spcoast", pw, null);    				
    			}
    			else
    			{
    				if (cred.getKeyFile() != null)
    				{
    					connected = comm.connect(host, port, (String) cred.getUser(), null, (File) cred.getKeyFile());    				
    				}
    				else
    				{
    					connected = comm.connect(host, port, (String) cred.getUser(), pw, null);    				
    				}    				
    			}
                // Through a tunnel the first connection only reaches the tunnel host; connectInner
                // then reaches the TS, and its result replaces connected.
                if (connected && tasTunnelPanel.tunnelCheckBox.isSelected())
                {
                    ClientLog.log("TsDbTrc.innerLogin to " + tasTunnelPanel.getInnerHost() + ":" + tasTunnelPanel.getInnerPort());
                    connected = comm.connectInner(tasTunnelPanel.getInnerHost(), tasTunnelPanel.getInnerPort());
                    ClientLog.log("TsDbgTrc.InnerLogin: " + connected);
                }
            }
            catch (Exception e)
            {
                // An exception is only logged; connected keeps its last value, so a failure before
                // connect is reported as a failed login.
                AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
            }
            // A failed login shows the collected connection output and offers a retry; Yes shows
            // the undisposed dialog again so OK can start a fresh thread. This path returns before
            // the try/finally below, so the progress window is ended here with done().
            if (!connected)
            {
            	SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        ClientLog.log("TsDbgTrc.Bad Password");
                        progress.done();
                        final String message = receiver.drain();
                        final int choice = JOptionPane.showConfirmDialog(TsDebugAndTracingDiag.this.getParent(), LOGIN_ERROR + message + AGAIN, ERRORS_TITLE, JOptionPane.YES_NO_OPTION);
                        if (choice == JOptionPane.YES_OPTION)
                        {
                            ClientLog.log("TsDbgTrc.Restarting...");
                            TsDebugAndTracingDiag.this.setVisible(true);
                        }
                        else
                        {
                            ClientLog.log("TsDbgTrc.Ending...");
                            setVisible(false);
                            dispose();
                        }
                    }
                });
            	return;
            }
            // After a successful login the dialog is disposed on the event thread; the rest of run
            // still reads its checkbox and combo states.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    setVisible(false);
                    dispose();
                }
            });
            try
            {
            	passwordPanel.saveCredentials();
                if (jChkDebugMode.isSelected())
                {
                    ClientLog.log("TsDbgTrc.SetDebugMode selected");
                    // Debug mode is changed only when the requested value differs from the
                    // baseline or the baseline is null; otherwise the recycle wait is skipped
                    // entirely.
                    if (initialDebug == null || initialDebug.booleanValue() != (1 == jCboDebugMode.getSelectedIndex()))
                    {
                        // Get the date and time of the current log
                        char logFile = '*';
                        String logDateStr = null;
                        Date logDate = null;
                        // Records the current log path and process state before switching, so a
                        // recycle can be recognised afterwards by a new pidPath and a rotated log.
                        String logFileStr = comm.getCurrentLogPath();
                        TsConfigLookup.ProcessState procState = comm.getProcessState();
                        // lastIndexOf finds the last ts.log.9 path; offset 16 is the final
                        // character of that 17-character path, so logFile becomes '9' when it is
                        // found and stays '*' otherwise.
                        int logFilePos = logFileStr.lastIndexOf("/usr/log/ts.log.9");
                        if (logFilePos > 0)
                        {
                            logFile = logFileStr.charAt(logFilePos + 16);
                            if (logFile == '9')
                            {
                                // Check the format
                                logDateStr = logFileStr.substring(logFilePos - 17, logFilePos);
                                try
                                {
                                    logDate = isoFormat.parse(logDateStr);
                                }
                                catch (Exception e)
                                {
                                    try
                                    {
                                        logDateStr = logFileStr.substring(logFilePos - 21, logFilePos);
                                        logDate = syslogFormat.parse(logDateStr);
                                    }
                                    catch (Exception e2)
                                    {
                                    }
                                }
                            }
                        }
                        ClientLog.log("TsDbgTrc.Sequencer setting debug mode");
                        ProgressDialog.update(progress, -1, "Setting Debug Mode");
                        comm.setDebugMode(jCboDebugMode.getSelectedIndex() == 1);
                        ClientLog.log("TsDbgTrc.Sequencer waiting for TS to recycle");
                        ProgressDialog.update(progress, -1, "Waiting for TS to recycle");
                        boolean recycleTimedOut = true;
                        ClientLog.log("TsDbgTrc.TsInfo state=" + initialStatus + " debug=" + initialDebug + " level=" + initialLevel);
                        boolean currentReadyState = initialStatus.startsWith("READY");
                        // First polls, 2 s apart for up to 5 minutes, for the TS to report
                        // NOT_READY; any info returned becomes the new ready, debug and level
                        // baseline.
                        final TsInfo info = waitForState("NOT_READY", 10);
                        if (info != null)
                        {
                            currentReadyState = info.getStatus().startsWith("READY");
                            currentDebug = info.getDebugMode();
                            currentLevel = info.getTraceLevel();
                        }
                        ClientLog.log("TsDbgTrc.TsInfo ready=" + currentReadyState + " debug=" + currentDebug + " level=" + currentLevel);
                        // Then up to 9 rounds of about 2 s look for the recycle: status and debug
                        // changes are only logged, and the loop ends early when the process state
                        // shows a different pidPath with pid and log paths longer than 3 and 5
                        // characters.
                        for (int i = 0; i < 9; i++)
                        {
                            ClientLog.log("TsDbgTrc.Sequencer looping");
                            final TsInfo newInfo = retrieveInfo();
                            if (newInfo != null)
                            {
                                if (currentReadyState != newInfo.getStatus().startsWith("READY"))
                                    ClientLog.log("TsDbgTrc.READY = " + (currentReadyState = !currentReadyState));
                                // Debug values are compared by value, and either side may be null.
                                if (!Objects.equals(currentDebug, newInfo.getDebugMode()))
                                    ClientLog.log("TsDbgTrc.debug = " + (currentDebug = newInfo.getDebugMode()));
                            }
                            try
                            {
                                if (procState != null && procState.pidPath != null)
                                {
                                    final TsConfigLookup.ProcessState newProcState = comm.getProcessState();
                                    ClientLog.log(procState + " == " + newProcState);
                                    // A new process state means the TS has recycled
                                    if (newProcState != null && !procState.pidPath.equals(newProcState.pidPath) && newProcState.pidPath.length() > 3 && newProcState.logPath.length() > 5)
                                    {
                                        // With a log path recorded, logs 7 and 8 are read and
                                        // their timestamps compared with the one saved before
                                        // switching; a log dated at or after it shows that
                                        // rotation happened. If neither date qualifies and neither
                                        // text equals the saved one, an extra 2 s is waited.
                                        if ('-' != logFile && '*' != logFile)
                                        {
                                            if (logDateStr != null)
                                            {
                                                String log7 = comm.readLog("7");
                                                String log8 = comm.readLog("8");
                                                if (log8 != null && newProcState != null)
                                                {
                                                    // Each date is cut from the text before the last
                                                    // /usr/log in the reply, as the baseline was; after
                                                    // an ISO parse failure both are cut again at 21
                                                    // characters and parsed as syslog dates.
                                                    int log7Start = log7.lastIndexOf("/usr/log");
                                                    String log7Date = log7.substring(log7Start - 17, log7Start);
                                                    int log8Start = log8.lastIndexOf("/usr/log");
                                                    String log8Date = log8.substring(log8Start - 17, log8Start);
                                                    Date test7Date = null;
                                                    Date test8Date = null;
                                                    ClientLog.log(logDateStr + " == " + log7Date);
                                                    ClientLog.log(logDateStr + " == " + log8Date);
                                                    try
                                                    {
                                                        test7Date = isoFormat.parse(log7Date);
                                                        test8Date = isoFormat.parse(log8Date);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        try
                                                        {
                                                            log7Start = log7.lastIndexOf("/usr/log");
                                                            log7Date = log7.substring(log7Start - 21, log7Start);
                                                            log8Start = log8.lastIndexOf("/usr/log");
                                                            log8Date = log8.substring(log8Start - 21, log8Start);
                                                            test7Date = syslogFormat.parse(log7Date);
                                                            test8Date = syslogFormat.parse(log8Date);
                                                        }
                                                        catch (Exception e2)
                                                        {
                                                        }
                                                    }
                                                    
                                                    if (test7Date != null && 0 <= test7Date.compareTo(logDate)) // Test logDate <= test7Date
                                                    {
                                                        ClientLog.log("TsDbgTrc: ts.log.7 match i=" + i);
                                                    }
                                                    else if (test8Date != null && 0 <= test8Date.compareTo(logDate)) // Test logDate <= test8Date
                                                    {
                                                        ClientLog.log("TsDbgTrc: ts.log.8 match i=" + i);
                                                    }
                                                    else if (!logDateStr.equals(log7Date) && !logDateStr.equals(log8Date))
                                                    {
                                                        ClientLog.log("TsDbgTrc: Log files don't match wait 2s i="+i);
                                                        sleep(1000 * 2);
                                                    }
                                                    else
                                                    {
                                                        ClientLog.log("TsDbgTrc: ts.log.7/8 text equals match i=" + i);
                                                    }
                                                }
                                            }
                                            else if (-1 != comm.readLog("" + (char)(logFile+1)).indexOf("No such file"))
                                            {
                                                sleep(1000 * 2);
                                            }
                                        }
                                        else
                                        {
                                            // No logs
                                            ClientLog.log("TsDbgTrc: Logs files not found, wait 2 secs i=" + i);
                                            sleep(1000 * 2);
                                        }
                                        // Any detected process change counts as a finished
                                        // recycle, whichever log branch ran.
                                        recycleTimedOut = false;
                                        break;
                                    }
                                }
                                else if (i == 0)
                                {
                                    ClientLog.log("TsDbgTrc: PID undetermined, just waiting full timeout: " + 9);
                                }
                                // Progress runs from 45 to 67 over the rounds: i = 0 gives 45 and
                                // i = 8 gives 45 + 200 / 9 = 67. The remaining-time text is (9 -
                                // i) * 2 seconds, so 18 s in the first round.
                                int progress2 = 45 + ((i * 25) / 9);
                                ClientLog.log("TsDbgTrc.Sequencer Waiting " + ((9-i) << 1) + "more seconds TS to recycle");
                                ProgressDialog.update(progress, progress2, "Waiting " + ((9-i) << 1) + "s for TS to recycle");
                                sleep(1000 * 2);
                            }
                            catch (Exception e)
                            {
                                AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
                            }
                        }
                        if (recycleTimedOut) ClientLog.log("TsDbgTrc.Sequencer Timedout waiting for recycle");
                        // A trace or snapshot change after a debug switch first waits, up to
                        // another 5 minutes, for the recycled TS to report READY.
                        if (jChkTraceLevel.isSelected() || jChkSnapshot.isSelected())
                        {
                            ProgressDialog.update(progress, 70, "Waiting for READY before Setting Trace Level");
                            final TsInfo readyInfo = waitForState("READY", 70);
                            if (readyInfo != null && readyInfo.getStatus().startsWith("READY"))
                            {
                                // The last character of the baseline status is taken as the
                                // expected process count, e.g. a status ending in 0/4 gives "4"; a
                                // READY status ending with it means every process is up.
                                final String allLevel = initialStatus.substring(initialStatus.length() - 1, initialStatus.length());
                                currentDebug = readyInfo.getDebugMode();
                                currentLevel = readyInfo.getTraceLevel();
                                ClientLog.log("TsDbgTrc.TsInfo state=" + readyInfo.getStatus() + " debug=" + currentDebug + " level=" + currentLevel);
                                if (readyInfo.getStatus().endsWith(allLevel))
                                {
                                    ClientLog.log("TsDbgTrc.TS is live");
                                    sleep(1000 * 2);
                                }
                                else
                                {
                                    ClientLog.log("TsDbgTrc.Sequencer Waiting for multiple processes to report READY 0/" + allLevel);
                                    ProgressDialog.update(progress, 85, "Waiting for multi-process TS to be READY 0/" + allLevel);
                                    // Polls every 2 s, at most 15 times (30 s), until the status
                                    // ends with the expected count or a fetch fails; 85 + i * 15 /
                                    // 15 is simply 85 + i, reaching 100 on the 15th poll.
                                    int i = 0;
                                    while (true)
                                    {
                                        sleep(1000 * 2);
                                        i++;
                                        int progress2 = 85 + ((i * 15) / 15);
                                        ProgressDialog.update(progress, progress2, "Waiting " + ((30 - (i << 1))) + "s for Test Server READY 0/" + allLevel);
                                        final TsInfo newInfo = refreshInfo();
                                        if (i >= 15 || newInfo == null || newInfo.getStatus().endsWith(allLevel))
                                            break;
                                    }
                                }
                                refreshInfo();
                            }
                            else
                            {
                                // Still not READY after the wait: pauses 10 s and then sends the
                                // trace command anyway.
                                ClientLog.log("TsDbgTrc.Sequencer BadState: " + readyInfo);
                                ProgressDialog.update(progress, 75, "Slow recycle, waiting 10 more seconds");
                                sleep(1000 * 10);
                            }
                        }
                    }
                    else
                    {
                        ClientLog.log("TsDbgTrc.Skipping SetDebugMode, already in expected debug state");
                    }
				}
                // Runs whether or not debug mode was changed; actionPerformed keeps trace and
                // snapshot mutually exclusive, so only one of them applies.
                if (jChkTraceLevel.isSelected() || jChkSnapshot.isSelected())
				{
                    String snapshotBytesSpec = null;
                    if (jChkSnapshot.isSelected())
                    {
                        ClientLog.log("TsDbgTrc.SetTraceSnapshot selected");
                        try
                        {
                            Long len = jTxtSnapshot.getGTEandLTE("Snapshot size", 0L, 9999999L);
                            // The spec is the number followed by the unit letter, e.g. 200 with
                            // GiB gives "200G". If validation fails here the spec stays null, and
                            // the code below takes the non-snapshot path.
                            snapshotBytesSpec = String.valueOf(len) + jCboSnapshot.getItemAt(jCboSnapshot.getSelectedIndex()).value;
                        }
                        catch (Exception e)
                        {
                            ClientLog.log("TsDbgTrc.Aborting SetTraceSnapshot: " + e.getMessage());
                            AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
                            ProgressDialog.update(progress, -1, "Aborted!");                                
                        }
                    }
                    else
                    {
                        ClientLog.log("TsDbgTrc.SetTraceMode selected");
                    }
                    final TsInfo info = refreshInfo();
                    final String status = info.getStatus();
                    // The process count comes from the refreshed status: a '/' triggers a search
                    // for /3, /4 and /8, and the last match in array order wins, e.g. "READY 0/8"
                    // gives 8; no suffix leaves 1.
                    int procId = 1;
                    if (status.contains("/"))
                    {
                        for (int i = 0; i < PROCESS_SUFFIXES.length; i++) 
                        {
                            if (status.contains(PROCESS_SUFFIXES[i].getName()))
                                procId = PROCESS_SUFFIXES[i].getId();
                        }
                    }
                    ClientLog.log("TsDbgTrc.Sequencer setting trace level #p=" + procId);
                    sleep(1000 * 1);
					ProgressDialog.update(progress, 95, "Setting Trace Level");
                    // A disabled first row checkbox means legacy here: trace or snapshot is
                    // ticked, and in that state actionPerformed disables row 1's checkbox only for
                    // legacy TSs.
                    if (!jChkEnablers[0].isEnabled())
                    {
                        ClientLog.log("TsDbgTrc.Sequencer setting trace level Legacy");
                        // Legacy sends one level, the index of the selected radio; with no radio
                        // selected nothing is sent.
                        for (int i = 0; i < jRdoEnablers.length; i ++)
                            if (jRdoEnablers[i].isSelected())
                            {
                                final boolean result = comm.setTraceLevelV1(i);
                                if (!result)
                                {
                                    AppLogger.getInstance().error("Set Trace V1 Failed");
                                    ClientLog.log("TsDbgTrc.Sequencer FAILED see client debug logs");
                                }
                                break;
                            }
                    }
                    else        
                    {
                        ClientLog.log("TsDbgTrc.Sequencer setting trace level Current");
                        // The mask has one flag per row; row 0 is always true and row c + 1
                        // follows checkbox c. E.g. checkboxes 0 and 2 ticked give true, true,
                        // false, true, false and so on.
                        final boolean [] enabledSet = new boolean[jRdoEnablers.length];
                        enabledSet[0] = true;
                        for (int i = 0; i < jChkEnablers.length; i++) if (jChkEnablers[i].isSelected()) enabledSet[i+1] = true;
                        boolean result; 
                        if (snapshotBytesSpec != null)
                        {
                            ClientLog.log("TsDbgTrc.Setting Snapshot: " + snapshotBytesSpec);
                            result = comm.setSnapshot(enabledSet, snapshotBytesSpec, procId);
                            if (!result)
                            {
                                AppLogger.getInstance().error("Set Snapshot Failed");
                                ClientLog.log("TsDbgTrc.Sequencer FAILED see client debug logs");
                            }
                        }
                        else
                        {
                            result = comm.setTraceLevelV2(enabledSet, procId);
                            if (!result)
                            {
                                AppLogger.getInstance().error("Set Trace V2 Failed");
                                ClientLog.log("TsDbgTrc.Sequencer FAILED see client debug logs");
                            }
                        }
                    }
                }
			    // Reached even when a command returned false, since those failures are only
			    // logged.
			    ClientLog.log("TsDbgTrc.Done");
                ProgressDialog.update(progress, -1, "Done!");
            }
            catch (Exception e)
            {
                ClientLog.log("TsDbgTrc.Sequencer.run: " + e);
                AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
            } finally
            {
                ClientLog.log("TsDbgTrc.Ending...");
                comm.disconnect();
                progress.close();
            }
        }

        /**
         * Polls TS info every 2 s for up to 300000 / 2000 = 150 rounds (5 minutes), stopping at
         * the first status that starts with stateName. Returns the last info fetched, which may be
         * in another state or null after a failed fetch; the dialog's own TsInfo comes back only
         * if no fetch happened at all. Progress runs from progress1 to progress1 + 24, e.g. 70 to
         * 94, while the text counts down from 300 s.
         */
        private TsInfo waitForState(String stateName, int progress1)
        {
            ClientLog.log("TsDbgTrc.WaitingFor " + stateName);
            TsInfo info = TsDebugAndTracingDiag.this.tsInfo;
            for (int i = 0; i < ((1000 * 5 * 60) / (1000 * 2)) ; i++)
            {
                try
                {
                    sleep(1000 * 2);
                    int progress2 = progress1 + ((i * 25) / 150);
                    ProgressDialog.update(progress, progress2, "Waiting " + ((300 - (i << 1))) + "s for Test Server " + stateName);
                    info = retrieveInfo();
                    if (info != null && info.getStatus().startsWith(stateName))
                    {
                        ClientLog.log("TsDbgTrc.state = " + info.getStatus());
                        break;
                    }
                }
                catch (Exception e)
                {
                    ClientLog.log("TsDbgTrc.waitFor: " + e);
                    AppLogger.getInstance().error(AppLogger.stackTraceOf(e));
                }
            }
            return info;
        }
        
        /**
         * Blocks on the info request for this TS; a 200 response yields what requestTsInfo placed
         * in the holder, while any other status is logged and gives null.
         */
        private TsInfo retrieveInfo()
        {
            ClientLog.log("TsDbgTrc.Retrieve: TS: " + tsRef);
            final ServerResponse response = TsCommandSender.awaitResponse(sender.requestTsInfo(tsRef, true, null, infoHolder));
            if (response.getStatusCode() == 200)
            {
                return infoHolder[0];
            }
            else
            {
                ClientLog.log("TsDbgTrc.Retrieve failed send: " + response.getMessage());
                return null;
            }
        }
        
        /**
         * Same fetch as retrieveInfo, but a successful result also updates currentDebug and
         * currentLevel; on failure both keep their previous values.
         */
        private TsInfo refreshInfo()
        {
            TsInfo info = retrieveInfo();
            if (info != null)
            {
                currentDebug = info.getDebugMode();
                currentLevel = info.getTraceLevel();
                ClientLog.log("TsDbgTrc.TsInfo state=" + info.getStatus() + " debug=" + currentDebug + " level=" + currentLevel);
            }
            return info;
        }
    }
    
    // ------------------------------------------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------------------------------------------
    class ReceiverBuffer implements TsConfigLookup.ConnectionListener
    {
        private final StringBuffer buffer = new StringBuffer();
        private boolean disconnectNotified;
    	
        public final synchronized void onOutput(final String message)
        {
            buffer.append(message);
        }

        /**
         * Disconnect text is buffered like output, but the error dialog appears at most once for
         * this dialog's lifetime, since disconnectNotified is never reset; it is shown on the
         * event thread.
         */
        public final synchronized void onDisconnect(final String message)
        {
            buffer.append(message);
            if (disconnectNotified)
                return;
            disconnectNotified = true;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public final void run()
                {
                    Dialogs.ShowErrorDialog(TsDebugAndTracingDiag.this.getParent(), DISCONNECTED_MSG + message + "\n");
                }
            });
        }
        
        /**
         * Returns everything buffered since the last drain and empties the buffer, so each
         * failed-login message shows only new output.
         */
        public final synchronized String drain()
        {
            final String s = buffer.toString();
            buffer.setLength(0);
            return s;
        }
    }

    /**
     * The progress window cannot be cancelled, stays indeterminate and never closes itself;
     * SequencerThread ends it with done() after a failed login or close() in its finally block.
     */
    final class ProgressOptions extends ProgressDialog.ProgressDialogOptions
    {
        @Override
        protected final boolean allowCancel()   {return false;}
        @Override
        protected final boolean isIndeterminate()   {return true;}
        @Override
        protected final boolean autoClose()   {return false;}
    }
}
