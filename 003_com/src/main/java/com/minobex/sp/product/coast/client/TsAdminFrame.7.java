package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

@SuppressWarnings({"serial"})
public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, 
                                                                     UpgradeTsInterface, ActionListener, CaretListener
{
	private static ImageIcon tsIcon = null;
	// This is a single shared frame instance. lastIndex and lastBounds are static, so they outlive
	// any one instance.
	static TsAdminFrame theTsAdminFrame = null;
	private static int lastIndex = -1;
    private static Rectangle lastBounds=null;
	TsInfo tsInfo = new TsInfo();
	private boolean loading = false;
	TestDataFileRef tdf = null;
    final DeletableRowsModel profileTableModel = new DeletableRowsModel();
    private final static ArrayList<TsNetworkProfileInfo> tsProfiles; 
    private final DefaultListModel<TestDataFileRef> listModel2;
	private final boolean allowIpDiscovery;
	private final int maxTs;
	private final JButton addButton = new JButton();
	private final JButton editButton = new JButton();
	private final JButton applyButton = new JButton();
	private final JButton copyButton = new JButton();
	private final JButton applyButton2 = new JButton();
	private final JLabel statusLabel2 = new JLabel();
	private boolean connected = false;
	private boolean restartable=false;
	private final JButton upgradeButton = new JButton();
    private final JTable wifiTable = new JTable();
    private final JTable wwanTable = new JTable();

    private final JTable ueTable = new JTable()
    {
        @Override
        public final TableCellEditor getCellEditor(final int rowIndex, final int columnIndex)
        {
            // Column 7 of the UE table always uses statusCellEditor. Every other column uses the
            // default editor for its type.
            if (columnIndex == 7)
            {
                return statusCellEditor;
            }
            return super.getCellEditor(rowIndex, columnIndex);
        }
    };

    private final JButton addButton2;
	protected JButton actionButton;
    JList<TestDataFileRef> serverList;
    private JButton startButton;
    private JButton debugButton;
    private JButton restartButton;
    private JButton closeButton2;
    final EditablePanel dataContext;

    private final JButton addLicenseButton;
    private final JButton metaAddButton;
    private final JButton editLicenseButton;
    private final JButton metaCopyButton;
    private final JButton metaPasteButton;
    private final JButton browseButton;
    private final JButton metaDownButton;

    private final JLabel licenseLabel;
	private final JTextField licenseField;
	private final JCheckBox limitProcessesBox;
	private final JComboBox<Integer> forceProcessCombo;

	private final JButton clearErrorsButton;
	private final DefaultTableModel errorTableModel;

	private final JButton browseButton2;
	private final JButton reloadButton;

	private final JButton aggregateScanButton;
    private final JLabel userGroupLabel;
    private final JComboBox<TestDataFileRef> userGroupCombo;
    private final JButton adbStatusButton;
    private final JButton disconnectButton;
    private final JButton remoteSetupButton;
    private final JButton wwanUpgradeButton;
    private final JButton abortButton;

	private final JCheckBox sshAddressCheck;
	private final RegExTextField sshAddressField;
	private final JLabel sshPortLabel;
	private final LongTextField sshPortField;
	private final JCheckBox autoCheckBox;

	private final JCheckBox teamViewerBox;
	private final JButton accessButton1;
	private final JButton accessButton2;
	private final JButton accessButton3;
	private final JButton accessButton4;
	private final JButton accessButton5;
    private final JTable profileTable;


    OwnerPanel connectionState;

	private void refreshEditControls()
	{
		setTitle("Test Server Administration - " + tsInfo.getName() + " <edits pending>");

		// The apply state is worked out only when the button goes from disabled to enabled, and
		// never while loading. Once on, it stays on until refreshControls or disableAll turns it
		// off, even if the edit is undone.
		if (!applyButton.isEnabled() && !loading)
		{
            // Apply needs a connection plus something to send: a host, IP discovery, a changed
            // profile list, or an enabled SSH address with text in it.
            applyButton.setEnabled(connected && (hostField.getText().length() > 0 || allowIpDiscovery || hasProfileChanges() || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0))));
		}
		copyButton.setEnabled(connected);

		addButton2.setEnabled(false);
		upgradeButton.setEnabled(false);
		actionButton.setEnabled(false);
		reloadButton.setEnabled(false);
		aggregateScanButton.setEnabled(false);
        adbStatusButton.setEnabled(false);
        disconnectButton.setEnabled(false);
        // disconnectButton was disabled on the line above, so this always disables remote setup as
        // well.
        remoteSetupButton.setEnabled(disconnectButton.isEnabled());
        wwanUpgradeButton.setEnabled(false);
		applyButton2.setEnabled(false);
		addButton.setEnabled(false);
		editButton.setEnabled(false);
		startButton.setEnabled(hostField.getText().length() > 0 || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0)));
		restartButton.setEnabled(startButton.isEnabled());
		debugButton.setEnabled(startButton.isEnabled());
		closeButton2.setEnabled(true);
        abortButton.setEnabled(false);

        // These are compared before setting, so setEditable and the model flag are only touched
        // when the state actually changes.
        if (dataContext.model.editable != connected) dataContext.setEditable(connected);
        if (profileTableModel.editable != connected) profileTableModel.editable = connected;

        accessButton1.setEnabled(connected);
        accessButton2.setEnabled(connected && profileTable.getSelectedRows().length > 0);
        accessButton4.setEnabled(accessButton2.isEnabled());
        accessButton3.setEnabled(accessButton2.isEnabled());
        accessButton5.setEnabled(connected && tsProfiles.size() > 0);
        metaAddButton.setEnabled(connected);
        addLicenseButton.setEnabled(connected);
		clearErrorsButton.setEnabled(connected && errorTableModel.getRowCount() > 0);
		browseButton2.setEnabled(connected);
        // The process-count combo only makes sense while process limiting is both enabled and
        // checked.
        forceProcessCombo.setEnabled(limitProcessesBox.isEnabled() && limitProcessesBox.isSelected());

		sshPortLabel.setEnabled(connected);
		sshPortField.setEnabled(sshPortLabel.isEnabled());
		
		sshAddressCheck.setEnabled (connected);
		// The SSH address field follows its checkbox and does not depend on the connection. Both
		// readyText and the start checks count the SSH address only while this field is enabled.
		sshAddressField.setEnabled (sshAddressCheck.isSelected());
        teamViewerBox.setEnabled(restartable);
    }

	private void refreshControls()
	{
		setTitle("Test Server Administration - " + tsInfo.getName());

		applyButton.setEnabled(false);

        final boolean readyText = hostField.getText().length() > 0 || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0));
        // Ownership lets a user apply or abort even when not connected.
        final boolean canReload = isOwnedByUser();
		final boolean selectedItem = connected && serverList.getSelectedIndex() >= 0;
		final String cur = tsInfo.getStatus();

		applyButton2.setEnabled(readyText && (connected || canReload));
		// Upgrade is blocked while the server is RUNNING. The action button also accepts READY,
		// NEEDS_UPGRADE and NEEDS_LICENSE prefixes, but NEEDS_UPGRADE must match exactly.
		upgradeButton.setEnabled(!cur.startsWith("RUNNING") && selectedItem && readyText);
		actionButton.setEnabled((cur.startsWith("READY") || cur.startsWith("RUNNING") || cur.equals("NEEDS_UPGRADE") || cur.startsWith("NEEDS_LICENSE")) && selectedItem && readyText);
        // Reload needs exactly one wifi row selected and a status label that reads READ..., which
        // is the leading space from updateStatusColor plus the READY text.
        reloadButton.setEnabled(actionButton.isEnabled() && wifiTable.getSelectedRowCount() == 1 && statusLabel2.getText().startsWith(" READ"));
        adbStatusButton.setEnabled(actionButton.isEnabled() && ueTable.getRowCount() > 0);
        disconnectButton.setEnabled(actionButton.isEnabled() && ueTable.getRowCount() > 0);
        remoteSetupButton.setEnabled(disconnectButton.isEnabled());
        wwanUpgradeButton.setEnabled(cur.startsWith("READY") && actionButton.isEnabled() && wwanTable.getRowCount() > 0);
		aggregateScanButton.setEnabled(actionButton.isEnabled() && wifiTable.getRowCount() > 0);
		addButton2.setEnabled(readyText && connected && !cur.startsWith("RUNNING"));
		startButton.setEnabled(readyText);
		restartButton.setEnabled(readyText);
		debugButton.setEnabled(readyText);
		closeButton2.setEnabled(true);
        // Abort is allowed while RUNNING, either for a connected, restartable server or for its
        // owner.
        abortButton.setEnabled((connected && restartable || canReload) && cur.startsWith("RUNNING"));

        // allow Add if there is additional room for TS registration entries
        addButton.setEnabled(connected && listModel2.getSize() < maxTs);
		editButton.setEnabled(connected && serverList.getSelectedIndices().length == 1);
		copyButton.setEnabled(connected);

        if (dataContext.model.editable != connected) dataContext.setEditable(connected);
		metaAddButton.setEnabled(connected);
		addLicenseButton.setEnabled(connected);
		clearErrorsButton.setEnabled(connected && errorTableModel.getRowCount() > 0);
		browseButton2.setEnabled(connected);
        forceProcessCombo.setEnabled(limitProcessesBox.isEnabled() && limitProcessesBox.isSelected());

		sshPortLabel.setEnabled(connected);
		sshPortField.setEnabled(sshPortLabel.isEnabled());
		
		sshAddressCheck.setEnabled (true);
		sshAddressField.setEnabled (sshAddressCheck.isSelected());
	}

	private void disableAll()
	{
		sshPortLabel.setEnabled(false);
		sshPortField.setEnabled(sshPortLabel.isEnabled());
		
		hostField.setEnabled(false);
		sshAddressField.setEnabled(false);
		sshAddressCheck.setEnabled(false);

		limitProcessesBox.setEnabled(false);
		forceProcessCombo.setEnabled(false);
		autoCheckBox.setEnabled(false);

		licenseLabel.setEnabled(false);
		browseButton2.setEnabled(false);
		licenseField.setEnabled(false);
        userGroupLabel.setEnabled(false);
        userGroupCombo.setEnabled(false);

		applyButton.setEnabled(false);

        // Add and Edit keep their connection-based state even when everything else is disabled, so
        // the server list can still be managed.
        addButton.setEnabled(connected && listModel2.getSize() < maxTs);
		editButton.setEnabled(connected && serverList.getSelectedIndices().length == 1);

		applyButton2.setEnabled(false);
		upgradeButton.setEnabled(false);
		actionButton.setEnabled(false);
		reloadButton.setEnabled(false);
		aggregateScanButton.setEnabled(false);
        adbStatusButton.setEnabled(false);
        disconnectButton.setEnabled(false);
        remoteSetupButton.setEnabled(false);
        wwanUpgradeButton.setEnabled(false);
		addButton2.setEnabled(false);
		startButton.setEnabled(false);
		restartButton.setEnabled(false);
		debugButton.setEnabled(false);
		closeButton2.setEnabled(false);
        abortButton.setEnabled(false);
		detailsTable.setEnabled(false);
		ueTable.setEnabled(false);

		statusLabel2.setForeground(Color.BLACK);
	    statusLabel2.setBackground(Color.WHITE);

		clearErrorsButton.setEnabled(false);
		teamViewerBox.setEnabled(false);

        if (dataContext.model.editable) dataContext.setEditable(false);
		metaAddButton.setEnabled(false);
		addLicenseButton.setEnabled(false);
		clearErrorsButton.setEnabled(false);

		editLicenseButton.setEnabled(false);
		metaCopyButton.setEnabled(false);
		metaPasteButton.setEnabled(false);
		browseButton.setEnabled(false);
		metaDownButton.setEnabled(false);

		// Clearing the status makes later startsWith checks fail for every known state.
		tsInfo.setStatus("");
		setTitle("Test Server Administration");
	}
	
	// Returns true when the table's profiles differ from the stored ones, either in count or in
	// any element at the same position by equals. Two lists with the same items in a different
	// order count as changed.
	private boolean hasProfileChanges()
	{
	    List<TsNetworkProfileInfo> profileList = tsInfo.getNetworkProfiles();
	    if(profileTableModel.profiles.size() == profileList.size())
	    {
	        for(int i=0; i<profileTableModel.profiles.size(); i++)
	        {
	            if(!profileList.get(i).equals(profileTableModel.profiles.get(i)))
	            {
	                return true;
	            }
	        }
	        return false;
	    }
	    return true;
	}

	private void updateStatusColor()
	{
		statusLabel2.setText(" " + tsInfo.getStatus());
        // Upgrade needs an address and a selected server. The host field only counts while it is
        // enabled, so disableAll leaves Upgrade off even when the host text is still there. The
        // action button copies this state.
        upgradeButton.setEnabled((hostField.getText().length() > 0 && hostField.isEnabled() || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0)))&& serverList.getSelectedIndex() >= 0);
		actionButton.setEnabled(upgradeButton.isEnabled());

		// Colors follow the status prefix: RUNNING is green (or yellow/orange by its count), READY
		// white, NOT_READY red, NEEDS_UPGRADE and NOT_SUPPORTED orange, and anything else white
		// text on black.
		if (tsInfo.getStatus().startsWith("RUNNING"))
		{
			statusLabel2.setForeground(Color.BLACK);
			statusLabel2.setBackground(Color.GREEN);

			try
			{
				// Status format is "RUNNING [n]..." - extract the 'n' portion, dropping a trailing 'r'
				String status = tsInfo.getStatus(), statusValue;
				// The status text is expected to begin with "RUNNING [" (9 characters), so the
				// count starts at index 9 and runs to the first ']'. With "RUNNING [3]",
				// statusValue is "3"; with "RUNNING [2r]", it is "2r" and then becomes "2" once
				// the trailing 'r' is removed below. A missing ']' or a shorter string throws, and
				// the catch below logs it, leaving the label green.
				statusValue = status.substring(9, status.indexOf("]"));

				if (statusValue.endsWith("r")) statusValue = Strings.TrimEnd(statusValue, 1); 
				// A value that does not parse as a short throws NumberFormatException here, and
				// the catch below handles it, so the background stays green rather than taking a
				// count color.
				short s = Short.parseShort(statusValue);

				// A count of 2 shows yellow, more than 2 shows orange

                if (s <=2)
                {
                    // A count of 1 or less keeps the green background set above. Only 2 turns it
                    // yellow, and 3 or more goes to the else branch, which turns it orange.
                    if (s > 1) statusLabel2.setBackground(Color.YELLOW);
                }
                else statusLabel2.setBackground(Color.ORANGE);
			}
			catch  (Exception e)
			{
				ClientLog.log("TA.unable to set TS status color: " + e);
			}
		}
		else if (tsInfo.getStatus().startsWith("READY"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.WHITE);
		}
		else if (tsInfo.getStatus().startsWith("NOT_READY"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.RED);
		}
		else if (tsInfo.getStatus().startsWith("NEEDS_UPGRADE"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.ORANGE);
		}
		else if (tsInfo.getStatus().startsWith("NOT_SUPPORTED"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.ORANGE);
		}
		else
		{
			statusLabel2.setForeground(Color.WHITE);
		    statusLabel2.setBackground(Color.BLACK);
		}
	}

}
