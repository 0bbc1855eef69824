package com.minobex.sp.product.coast.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.tsconfig.CertFilesDialog;
import com.minobex.sp.product.coast.client.tsconfig.TsConfigDialog;
import com.minobex.sp.product.coast.client.tsconfig.TsDebugAndTracingDiag;
import com.minobex.sp.product.coast.client.tsconfig.TsLogRetrieveDialog;
import com.minobex.sp.product.coast.client.tsconfig.UeTeamViewerDiag;
import com.minobex.sp.product.coast.comm.util.TsConfigLookup;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

@SuppressWarnings({"serial"})
public final class TsAdminFrame extends SSEJInternalFrame implements ActionListener, CoastChangeNotificationInterface, ClientWindowInterface, UpgradeTsInterface, CaretListener
{
	static TsAdminFrame instance = null;

	private static Rectangle lastBounds = null;
	TsInfo tsInfo = new TsInfo();

	private final ArrayList<TsNetworkProfileInfo> networkProfiles = new ArrayList<>();
	TestDataFileRef selectedProfile = null;
	int licenseId = 0;

	public static final String[] columnNames;
	private final RowsModel wwanModel = new RowsModel();

	public static final String[] portColumnNames;
	private final PairModel ueModel = new PairModel();

	public static final String[] licenseOptions;

	final MetaDataTable dataContext;
	final DeletableRowsModel profileTableModel = new DeletableRowsModel();
	public static final String[] ENTRY_NAMES;

	private static final ArrayList<TsNetworkProfileInfo> cachedProfiles;

	private final DefaultListModel<TestDataFileRef> listModel2;

	private final int maxTs;

	final TsCommandSender commSender = new TsCommandSender();

	private final JButton addButton = new JButton(), editButton = new JButton(), applyButton = new JButton(), copyButton = new JButton(), closeButton = new JButton(), applyButton2 = new JButton();

	private final JLabel statusLabel = new JLabel();

	private final JButton helpButton = new JButton(Icons.HELP_ICON_16);

	private boolean connected = false;
	private final JButton upgradeButton = new JButton();

	private final JTable wifiTable = new JTable();
	private final JTable wwanTable = new JTable();
	private final JTable ueTable = new JTable()
	{
		@Override
		public final TableCellEditor getCellEditor(int row, int column)
		{
			// Column 7 of the UE table always edits through statusCellEditor, whatever the row;
			// every other column keeps the table's default editor for its class.
			if (column == 7)
				return statusCellEditor;
			return super.getCellEditor(row, column);
		}
	};
	private final JButton addButton2;

	private final JTabbedPane tabbedPane;

	protected JButton actionButton;
	private final LicenseController licenseController;
	JList<TestDataFileRef> serverList;
	private JButton helpButton2;
	private JButton startButton;
	private JButton debugButton;
	private JButton restartButton;
	private JButton closeButton2;
	private final JButton addLicenseButton;
	private final JButton metaAddButton;
	private final JButton editLicenseButton;

	private final JButton metaCopyButton;

	private final JButton metaPasteButton;

	private final JButton browseButton;

	private final JButton metaDownButton;

	private final JTextField licenseField;

	private final JCheckBox limitProcessesBox;
	private final JComboBox<Integer> forceProcessCombo;
	private final JPanel errorsPanel;
	private final JButton errorsHelpButton;
	private final JButton clearErrorsButton;
	private final DefaultTableModel errorTableModel;
	private final JButton browseButton2;
	private final JPopupMenu contextMenu;
	private final JButton forceStopButton;
	private final JCheckBox autoResizeCheck;
	private final JButton reloadButton;
	private final JButton aggregateScanButton;
	private final JButton adbStatusButton;
	private final JButton disconnectButton;
	private final JButton teamViewerButton;
	private final JButton remoteSetupButton;
	private final JButton wwanUpgradeButton;
	private final JButton abortButton;
	private final JCheckBox autoCheckBox;

	private final JButton accessButton1;
	private final JButton accessButton2;
	private final JButton accessButton3;
	private final JButton accessButton4;
	private final JButton accessButton5;
	private final JTable profileTable;

	OwnerPanel connectionState;

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object source;
		if ((source = e.getSource()) == this.addButton)
		{
			showAddDialog();
		}
		else if (source == editButton)
			renameTs(false);
		else if (source == closeButton)
		{
			ClientLog.log("TSA.Close");
			dispose();
		}
		else if (source == addButton2)
		{
			ClientLog.log("TSA.ConfigDialog");
			new TsConfigDialog(this, tsInfo);
		}
		else if (source == debugButton)
		{
			// Get the selected item from the list
			if (serverList.getSelectedValue() != null)
				TsDebugAndTracingDiag.ShowDialog(this, tsInfo);
		}
		else if (source == closeButton2)
		{
			ClientLog.log("TSA.VW2");
			ServerResponse response = commSender.requestVw2Config(tsInfo.getId(), null);
			ImportResponse importResponse = new ImportResponse();
			if (response == null)
			{
				Dialogs.ShowErrorDialog(this, "Error sending VW2 request to the server: " + ServerConnection.getInstance().getLastError());
			}
			else
			{
				if (response.getCode() != 200)
				{
					showRequestError(response);
				}
				else
				{
					// On a 200 reply the content is parsed as an import response. The payload is
					// pretty-printed as JSON when it is a JSON object. Otherwise the parse error
					// is shown together with the raw text.
					if (importResponse.parse(response.getContent(), true))
					{
						String s = importResponse.getData();
						try
						{
							JsonObject je = JsonParser.parseString(s).getAsJsonObject();
							Gson gson = new GsonBuilder().setPrettyPrinting().create();
							s = gson.toJson(je);
						}
						catch (Exception ex)
						{
							showTextDialog(ex.getMessage() + "\n\n\n" + s);
							ClientLog.log("VW2 JSOn Invalid");
							return;
						}
						showTextDialog(s);
						ClientLog.log("VW2 OK");
					}
					else
					{
						ClientLog.log("VW2 parse error: " + importResponse.getErrorText());
						Dialogs.ShowErrorDialog(this, importResponse.getErrorText());
					}
				}
			}
		}
		else if (source == abortButton)
		{
			ClientLog.log("TSA.AbortTests");
			ServerResponse sr = TsCommandSender.awaitResponse(commSender.abortAllTests(serverList.getSelectedValue(), null));

			if (sr != null && sr.getCode() == 200)
			{
				Dialogs.ShowInfoDialog(this, "Aborts sent to all tests", "Success");
			}
			else
				Dialogs.ShowErrorDialog(this, String.valueOf(sr), null);
		}
		else if (source == copyButton)
		{
			if (serverList.getSelectedIndex() >= 0)
			{
				// Only OK (same value as YES) continues. The apply button is disabled before the
				// delete request is sent.
				if (JOptionPane.showConfirmDialog(this, "Delete this TS and all of its associated data. \nContinue?", "Delete TS", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
				{
					applyButton.setEnabled(false);
					AjClosure14 callback = new AjClosure14(this);
					ClientLog.log("TSA.Delete: TS: " + serverList.getSelectedValue());
					ServerResponse sr = TsCommandSender.awaitResponse(commSender.deleteTs(serverList.getSelectedValue(), callback));

					// A 200 here only means the request was sent. The callback reports the actual
					// result while the hourglass is shown.
					if (sr.getCode() != 200)
					{
						ClientLog.log("TSA.Delete failed send: " + sr.getText());
						Dialogs.ShowErrorDialog(this, "Failed sending delete TS: " + sr.getText(), null);
					}
					else
					{
						setUpHourGlass();
					}
				}

			}
			else
			{
				Dialogs.ShowErrorDialog(this, "TS does not exist", serverList);
			}
		}
		else if (source == helpButton2)
		{
			ClientLog.log("TSA.Help");
			try
			{
				getRootPane().getActionMap().get("openHelp").actionPerformed(e);
			}
			catch (Exception e1)
			{
				ClientLog.log("TSA.Help failed to load: " + e1);
			}
		}
		else if (source == helpButton)
		{
			ClientLog.log("TSA.HelpStatus");
			MainMenu.openWebPage("/help/mng/ts/tsstatusover.htm");
		}
		else if (source == errorsHelpButton)
		{
			ClientLog.log("TSA.HelpErrors");
			MainMenu.openWebPage("/help/mng/ts/view_errors.htm");
		}
		else if (source == restartButton)
		{
			if (serverList.getSelectedValue() != null)
			{
				String name;
				if ((name = TsConfigLookup.resolveAddress(this, tsInfo)) != null)
				{
					new TsLogRetrieveDialog(MainMenu.getInstance(), this, tsInfo, name);
				}
			}
		}
		else if (source == actionButton)
		{
			ClientLog.log("TSA.ManageIpSecDialog");
			String name;
			if ((name = TsConfigLookup.resolveAddress(this, tsInfo)) != null)
			{
				new CertFilesDialog(MainMenu.getInstance(), this, tsInfo, name);
			}
		}
		else if (source == reloadButton)
		{
			int row = wifiTable.getSelectedRow();
			String ifce = TableUtil.GetStringAt(wifiTable, row, 0);
			ClientLog.log("TSA.WifiScan " + ifce + " on " + tsInfo.getName());

			// A scan starts only when the selected wifi row has an interface name. With no
			// selection, row -1 is passed to the lookup.
			if (ifce != null)
			{
				TsWifiScanHandler.startScan(reloadButton, tsInfo, ifce, commSender, null);
			}

		}
		else if (source == adbStatusButton)
		{
			ClientLog.log("TSA.UeScan on " + tsInfo.getName());
			ServerResponse sr = TsCommandSender.awaitResponse(commSender.startUeScan(tsInfo.getId(), null));
			if (sr != null && sr.getCode() == 200)
			{
				Dialogs.ShowInfoDialog(this, "UE Scan Initiated on TS", "Success");
			}
			else
				Dialogs.ShowErrorDialog(this, String.valueOf(sr), null);
		}
		else if (source == disconnectButton)
		{
			ClientLog.log("TSA.UeUpgrade on " + tsInfo.getName());
			UeUpgradeFrame.open(this, listModel2, this.selectedProfile, commSender);
		}
		else if (source == teamViewerButton)
		{
			ClientLog.log("TSA.UeTeamViewer on " + tsInfo.getName());
			String name;
			if ((name = TsConfigLookup.resolveAddress(this, tsInfo)) != null)
			{
				int[] rows;
				// TeamViewer opens only for exactly one selected UE row, whose column 0 value is
				// passed as the MSISDN.
				if ((rows = ueTable.getSelectedRows()).length == 1)
				{
					final String msisdn = TableUtil.GetStringAt(ueModel, rows[0], 0);
					UeTeamViewerDiag.ShowDialog(this, tsInfo, name, msisdn);
				}
			}
		}
		else if (source == remoteSetupButton)
		{
			ClientLog.log("TSA.UeSetup on " + tsInfo.getName());
			UeSetupFrame.open(this, listModel2, this.selectedProfile, commSender);
		}
		else if (source == wwanUpgradeButton)
		{
			ClientLog.log("TSA.WwanUpgrade on " + tsInfo.getName());

			// An empty wwan name asks the TS to upgrade every wwan.
			String wwanName = "";

			int row = wwanTable.getSelectedRow();
			if(row < 0)
			{
				Object[] options = {"Upgrade All", "Cancel"};

				// With no wwan selected, only index 0 ("Upgrade All") proceeds. Cancel or closing
				// the dialog returns without sending anything.
				if (0 != JOptionPane.showOptionDialog(this,
						"Would you like to upgrade all wwans?",
						"Upgrade wwan modem firmware",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[1]))
					return;
			}
			else
			{
				String wwan = (String) wwanModel.rows.get(row)[0];
				Object[] options = {"Upgrade " + wwan, "Upgrade All", "Cancel"};

				int option = JOptionPane.showOptionDialog(this,
						"Would you like to upgrade selected wwan or all wwans?",
						"Upgrade wwan modem firmware",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[1]);

				// Option 0 targets the selected wwan and option 1 sends an empty name for all
				// wwans. Closing the dialog gives -1 and aborts.
				switch (option)
				{
					case 0:
						wwanName = wwan;
						break;
					case 1:
						wwanName = "";
						break;
					default:
						return;
				}

				ClientLog.log("TSA.WwanUpgrade details=" + wwanName);
			}

			ServerResponse sr = TsCommandSender.awaitResponse(commSender.upgradeWwan(tsInfo.getId(), wwanName, null));
			if (sr.getCode() == 200)
			{
				if ("OK".equals(sr.getText()))
				{
					ClientLog.log("TSA.WwanUpgrade received OK");
				}
				else
				{
					ClientLog.log("TSA.WwanUpgrade failed: " + sr.getText());
				}
			}
			else
			{
				ClientLog.log("TSA.WwanUpgrade failed: " + sr.getText());
			}
		}
		else if (source == this.aggregateScanButton)
		{
			WifiAggregateScanFrame.open(this.aggregateScanButton, listModel2, commSender);
		}
		else if (source == metaAddButton)
		{
			dataContext.addEntry();
		}
		else if (source == metaCopyButton)
		{
			dataContext.copyEntries();
		}
		else if (source == editLicenseButton)
		{
			dataContext.editEntry();
		}
		else if (source == addLicenseButton)
		{
			dataContext.addLicense();
		}
		else if (source == metaDownButton)
		{
			dataContext.moveEntryDown();
		}
		else if (source == metaPasteButton)
		{
			dataContext.pasteEntries();
		}
		else if (source == browseButton)
		{
			dataContext.browse();
		}
		else if (source == accessButton1)
		{
			profileTableModel.profiles.add(new TsNetworkProfileInfo());
			profileTableModel.fireTableDataChanged();
			updateButtonStates();
		}

		else if (source == accessButton2)
		{
			TableUtil.DeleteSelectedRows(profileTable, profileTableModel);
			// This runs after the delete, on the selection left behind. If one row is selected, it
			// is the last row, and more than two rows remain, the selection moves up one row to
			// the next-to-last row.
			if(profileTable.getSelectedRowCount() == 1 && profileTable.getSelectedRow() == profileTable.getRowCount() - 1 && profileTable.getRowCount() > 2)
			{
				profileTable.setRowSelectionInterval(profileTable.getRowCount()-2,profileTable.getRowCount()-2);
			}
			updateButtonStates();
		}
		else if (source == accessButton3 || source == accessButton4)
		{
			int[] rowIndexes;
			if ((rowIndexes = profileTable.getSelectedRows()).length > 0)
			{
				// Pending cell edits are committed first, so the copied values include text still
				// being typed.
				TableUtil.CompleteEdits(profileTable);
				// The profile clipboard is static, so copied rows persist across frames. It is
				// cleared only when at least one row is selected.
				cachedProfiles.clear();
				for (int rowIndex : rowIndexes)
				{
					// Selected indexes at or past the end of the profile list are skipped. The
					// table can show more rows than profiles, so the cut below may remove fewer
					// entries than were selected.
					if (rowIndex < profileTableModel.profiles.size())
					{
						TsNetworkProfileInfo profileEntry;
						// Each copied entry is a new TsNetworkProfileInfo, so later edits in the
						// table do not change the clipboard.
						cachedProfiles.add(new TsNetworkProfileInfo((profileEntry = profileTableModel.profiles.get(rowIndex))));
					}
				}

				// The cut button is the same as copy, plus removal of the selected rows once they
				// are cached.
				if(source == accessButton4)
					profileTableModel.removeRows(rowIndexes);
				updateButtonStates();
			}
		}
		else if (source == accessButton5)
		{
			if(cachedProfiles.size() > 0)
			{
				// Pending edits are committed before the insert, so a half-edited cell is not
				// shifted onto another row.
				TableUtil.CompleteEdits(profileTable);
				int[] rows = profileTable.getSelectedRows();
				ArrayList<TsNetworkProfileInfo> copyData = new ArrayList<>();
				for (TsNetworkProfileInfo tsNetworkProfileInfos : cachedProfiles)
					copyData.add(new TsNetworkProfileInfo(tsNetworkProfileInfos));
				// Pasted rows go before the last selected row when that row is a real profile.
				// Otherwise, including when nothing is selected, they are appended. For example,
				// with rows 1 and 3 selected and 5 profiles, the copies are inserted at index 3.
				if (rows.length > 0 && rows[rows.length - 1] < profileTableModel.profiles.size())
				{
					profileTableModel.profiles.addAll(rows[rows.length - 1], copyData);
					profileTableModel.fireTableDataChanged();
				}
				else
				{
					profileTableModel.profiles.addAll(copyData);
					profileTableModel.fireTableDataChanged();
				}
				updateButtonStates();
			}
		}
		else if (source == applyButton)
		{
			modifyTs(true);
		}
		else if (source == applyButton2)
		{
			if (serverList.getSelectedIndex() >= 0)
			{
				// An empty host field means the TS has not reported its address yet, so a
				// different warning is shown.
				String msg = (hostField.getText().length() == 0) ?
						"This test server has not established its IP Address yet. \nContinue?" :
						"This will restart communications to the Test Server. \nContinue?";
				// Only an explicit TRUE proceeds; No, or closing the dialog, cancels the recycle.
				if (Dialogs.ShowYesNo(this, msg, "Reset TS") != Boolean.TRUE)
				{
					return;
				}

				AjClosure20 callback = new AjClosure20(this);
				ClientLog.log("TSA.Recycle: TS: " + serverList.getSelectedValue());
				ServerResponse sr = TsCommandSender.awaitResponse(commSender.recycleTs(serverList.getSelectedValue(), false, false, callback));

				if (sr.getCode() != 200)
				{
					ClientLog.log("TSA.Recycle failed send: " + sr.getText());
					Dialogs.ShowErrorDialog(this, "Failed sending recycle TS: " + sr.getText(), null);
				}
				else
				{
					setUpHourGlass();
				}
			}
			else
			{
				Dialogs.ShowErrorDialog(this, "TS does not exist", serverList);
			}

		}
		else if (source == startButton)
		{
			String fn;
			if ((fn = TsConfigLookup.resolveAddress(this, tsInfo)) != null)
			{
				SshConnectDiag.ShowDialog(this, "help/mng/ts/telnet_to_test_server.htm", "Connect to Test Server Virtual Terminal", fn, "cfguser", tsInfo.getSshPort());

			}
		}
		else if (source == upgradeButton)
		{
			TsAdminFrame tsAdminFrame = this;
			ClientLog.log("TSA.UpgradeDialog");
			// A NOT_READY status needs explicit confirmation, because another TAS may own this TS.
			if (tsAdminFrame.tsInfo.getStatus().startsWith("NOT_READY"))
			{
				ClientLog.log("TSA.UpgradeDialog NOT_READY warning");
				if (0 != JOptionPane.showConfirmDialog(tsAdminFrame, "This test server is not communicating with this TAS.\nDo not upgrade if this TS is owned by another TAS.\nAre you sure you want to try to upgrade?\n", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
				{
					ClientLog.log("TSA.UpgradeDialog cancelled");
					return;
				}
			}
			// The frame stays busy and cannot be closed while the upgrade frame runs;
			// TsUpgradeFrame receives this frame as its UpgradeTsInterface.
			tsAdminFrame.setUpHourGlass();
			tsAdminFrame.setClosable(false);
			new TsUpgradeFrame(tsAdminFrame, tsAdminFrame, tsAdminFrame.tsInfo, tsAdminFrame.serverList.getSelectedValue());
		}
		else if (e.getSource() == browseButton2)
		{
			contextMenu.pack();
			contextMenu.validate();
			// A negative x offset opens the popup to the left of the browse button, aligned to its
			// top.
			contextMenu.show(browseButton2, -contextMenu.getPreferredSize().width, 0);
		}
		else if (e.getSource() instanceof JMenuItem)
		{
			// The license menu items carry the license id as their action command, so a
			// non-numeric command throws NumberFormatException here. An id of 0 or below unchecks
			// the process-limit box before the license lookup.
			licenseId = Integer.parseInt(e.getActionCommand());
			if (licenseId <= 0 && limitProcessesBox.isSelected())
			{
				limitProcessesBox.setSelected(false);
			}
			TsLicenseInfo tslic = TsLicenseInfo.GetLicense(licenseId);
			if (tslic != null)
			{
				// Show the "number of cores to use" option based on settings in the license, not what the TS supports
				limitProcessesBox.setEnabled(this.connected && tslic.numTsProcesses>1 && licenseId > 0);
				// The process combo follows the box, so it is enabled only when the box is both
				// checked and enabled.
				forceProcessCombo.setEnabled(limitProcessesBox.isSelected() && limitProcessesBox.isEnabled());
				autoCheckBox.setEnabled(this.connected && tslic.maxCtlCores>1 && licenseId > 0 );
				// The license can allow CPA (maxCtlCores above 1) while the TS reports one control
				// core or fewer. The box stays enabled in that case, and only the tooltip warns
				// that CPA will not work.
				if (autoCheckBox.isEnabled() && tsInfo.getMaxControlCores() <= 1)
					autoCheckBox.setToolTipText(Strings.InHtml("Selecting CPA will not work, the selected license supports CPA, but the TS does not.<br/>"
							+ "Check your TS configuration, read TS install documentation, and/or contact support to resolve"));
				else if (autoCheckBox.isEnabled())
					autoCheckBox.setToolTipText(Strings.InHtml("Select to enable Control Plane Accelerator (CPA) feature.<br/>"
							+ "The selected license and the TS currently support the feature"));
				else
					autoCheckBox.setToolTipText(Strings.InHtml("Enables the Control Plane Accelerator (CPA) feature.<br/>Requires a TS-License with CPA included "
							+ "and a TS with the supported configuration"));
			}
			else
			{
				// With no license found for the id, all process and CPA controls are disabled and
				// the limit is cleared, so no stale selection is carried into the next apply.
				limitProcessesBox.setEnabled(false);
				limitProcessesBox.setSelected(false);
				forceProcessCombo.setEnabled(false);
				autoCheckBox.setEnabled(false);
			}
			licenseField.setText(((JMenuItem) e.getSource()).getText());
			licenseField.setToolTipText(licenseField.getText());
			licenseField.setBackground(Color.white);
			licenseField.setCaretPosition(0);
			updateButtonStates();
			// The field text, button states and license controller are updated last, after the
			// checkbox states above are settled.
			licenseController.licenseChanged();
		}
		else if (e.getSource() == clearErrorsButton)
		{
			ClientLog.log("TSA.ClearWarnings");
			ServerResponse resp = TsCommandSender.awaitResponse(commSender.clearWarnings(tsInfo.getId(), null));
			// This assumes awaitResponse returns a non-null response; the abort and UE scan
			// branches check for null, but this one does not.
			if (resp.getCode() == 200)
			{
				if ("OK".equals(resp.getText()))
				{
					errorTableModel.setRowCount(0);
					// The errors tab is removed only when the pane holds exactly 5 tabs. A "NONE"
					// row is then re-added so the table is never left empty.
					if (tabbedPane.getTabCount() == 5)
					{
						tabbedPane.remove(errorsPanel);
					}
					errorTableModel.addRow(new Object[]{"NONE"});
					ClientLog.log("TSA.OK");
				}
				else
				{
					ClientLog.log("TSA.ClearWarnings failed: " + resp.getText());
					Dialogs.ShowErrorDialog(this, "Failed to clear warnings/errors: " + resp.getText(), null);
				}
			}
			else
			{
				ClientLog.log("TSA.ClearWarnings failed send: " + resp.getText());
				Dialogs.ShowErrorDialog(this, "Failed sending clear warnings/error request: " + resp.getText(), null);
			}
		}
		else if (e.getSource() == forceStopButton)
		{
			ClientLog.log("TSA.ForceStopCapture TS" + tsInfo.getName() + " all");
			ServerResponse resp = TsCommandSender.awaitResponse(commSender.stopCapture(tsInfo.getId(), "all", null));
			if (resp.getCode() != 200)
			{
				ClientLog.log("TSA.ForceStopCapture failed send: " + resp.getText());
				Dialogs.ShowErrorDialog(this, "Failed sending stop capture: " + resp.getText(), null);
			}
		}
		else if (e.getSource() == autoResizeCheck)
		{
			if(autoResizeCheck.isSelected())
			{
				tsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				autoResizeCheck.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");
			}
			else
			{
				tsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				autoResizeCheck.setToolTipText("Check to fit columns into viewable space");
			}
		}
		else
		{
			// Any other source, such as a combo or checkbox, only refreshes the button states.
			updateButtonStates();
		}
	}
}
