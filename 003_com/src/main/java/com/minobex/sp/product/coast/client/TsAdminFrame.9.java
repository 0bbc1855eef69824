package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.criteria.UeInfoCriteriaUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;

import org.w3c.dom.Node;

/**
 * Test Server administration window. It has one list of servers (listModel2, shown in serverList)
 * and the detail of the one selected (tsInfo). Every request to the server goes through
 * TsCommandSender with a callback object. A send that returns 200 puts up the hourglass until the
 * reply arrives. A send that fails shows an error dialog straight away.
 */
public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener
{
    static TsAdminFrame instance = null;
    TsInfo tsInfo = new TsInfo();
    private final ArrayList<TsNetworkProfileInfo> networkProfiles = new ArrayList<>();
    private ArrayList<UeInfoCriteriaUtil> items = new ArrayList<>();
    private String pendingName = "";
    TestDataFileRef selectedProfile = null;
    int licenseId = 0;
    private final boolean allowIpDiscovery;
    private final boolean byLicense;
    public static final String[] columnNames;
    public static final String[] portColumnNames;
    final NetworkProfileModel profileTableModel = new NetworkProfileModel();
    private final DefaultListModel<TestDataFileRef> listModel2;
    private final int maxTs;
    final TsCommandSender commSender = new TsCommandSender();
    private String placeholderText = "<Must be filled out>";
    JList<TestDataFileRef> serverList;
    final MetaDataTable dataContext;
    private final JCheckBox limitProcessesBox;
    private final JComboBox<Integer> forceProcessCombo;
    private final JComboBox<TestDataFileRef> userGroupCombo;
    private final RegExTextField sshAddressField;
    private final LongTextField sshPortField;
    private final JCheckBox autoCheckBox;
    private final JCheckBox teamViewerBox;
    private final JTable profileTable;
    OwnerPanel connectionState;

    public final boolean selectTs(TestDataFileRef ts)
    {
        // While a request is pending (hourglass shown) the selection is not changed, so the reply
        // cannot be applied to a different server.
        if (hasHourGlass() || ts == null)
            return false;
        for (int i = 0; i < listModel2.getSize(); ++i)
        {
            TestDataFileRef item;
            // Entries whose text is empty are skipped. Otherwise a match is made by name, ignoring
            // case, or by id, and the first match wins.
            if ((item = listModel2.get(i)).toString().length() > 0 && (ts.getName().equalsIgnoreCase(item.toString()) || ts.getId() == item.getId()))
            {
                serverList.getSelectionModel().setSelectionInterval(i, i);
                serverList.scrollRectToVisible(serverList.getCellBounds(i, i));
                return true;
            }
        }
        return false;
    }

    /**
     * An empty address never counts as resolvable. Any name that InetAddress can look up does
     * count, so this may run a DNS query and block the calling thread. The second parameter is not
     * read.
     */
    private static boolean isResolvableAddress(String address, boolean unused)
    {
        if (address.length() == 0)
            return false;
        try
        {
            InetAddress.getByName(address);
            return true;
        }
        catch (Exception e1)
        {
            return false;
        }
    }

    /**
     * Asks for the selected server's details. Without a selection only an error is shown and
     * nothing is sent.
     */
    final void retrieveTs()
    {
        int selectedIndex;
        if ((selectedIndex = serverList.getSelectedIndex()) >= 0)
        {
            TestDataFileRef selectedValue = serverList.getSelectedValue();
            AjClosure13 callback = new AjClosure13(this, selectedValue);
            ClientLog.log("TSA.Retrieve: TS: " + selectedValue);
            ServerResponse request;
            ServerResponse response;
            if ((response = TsCommandSender.submit(request = commSender.createRetrieveRequest(selectedValue, true, callback, null))).getStatusCode() != 200)
            {
                ClientLog.log("TSA.Retrieve failed send: " + response.getStatusText());
                String message = "Failed sending retrieve TS: " + response.getStatusText();
                JComponent component = null;
                String s1 = message;
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, s1, component);
                return;
            }
            setUpHourGlass();
        }
        else
        {
            JComponent component = null;
            String message = "Test Server not selected";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, message, component);
        }
    }

    /**
     * Shows the Add dialog again and again until addTs accepts the input or the user cancels. On a
     * validation error the typed values are kept and the dialog reopens. The dialog returns true
     * only when the add request was sent.
     */
    final boolean showAddDialog()
    {
        ClientLog.log("TSA.AddDialog");
        JPanel panel;
        (panel = new JPanel()).setLayout(null);
        RegExTextField field = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]");
        // The address field allows only letters, digits and . : ; -, which covers hostnames, IPv4
        // and IPv6.
        RegExTextField field1 = new RegExTextField("[a-zA-Z0-9.:;-]")
        {
            // Draws the placeholder text while the field is empty
            @Override
            public final void paint(Graphics graphics)
            {
                super.paint(graphics);
                if (getText().length() == 0)
                {
                    Color color = graphics.getColor();
                    graphics.setColor(Color.LIGHT_GRAY);
                    graphics.drawString(TsAdminFrame.this.placeholderText, 5, getHeight() / 2 + (graphics.getFontMetrics().getHeight() - 5) / 2);
                    graphics.setColor(color);
                }
            }
        };
        JLabel label = new JLabel("Name");
        if (allowIpDiscovery)
        {
            label.setText("Hostname");
            field1.setToolTipText(Strings.InHtml("Leave blank to let TAS discover TS management IP Address via TS Registration.<br/>If you already know the correct address, enter it, however it might be replaced.<br/>When the TAS receives registration message, it will match the reported hostname<br/>to a provisioned TS name and associate the sender's IP Address with the matching TS.<br/>Make sure all TSs are provisioned with names that match their configured hostnames."));
        }
        else
        {
            field1.setToolTipText("Enter the Management IP Address of the TS");
        }
        StyleUtil.Apply(label);
        StyleUtil.Apply(field);
        StyleUtil.Apply(field1);
        label.setBounds(5, 0, 235, 20);
        field.setBounds(5, 20, 235, 20);
        panel.add(label);
        panel.add(field);
        JLabel label1 = new JLabel("Management IP Address");
        if (allowIpDiscovery)
            label1.setText("Management IP Address (Optional)");
        label1.setBounds(5, 45, 235, 20);
        field1.setBounds(5, 65, 235, 20);
        panel.add(label1);
        panel.add(field1);
        panel.setPreferredSize(new Dimension(250, 100));
        StyleUtil.Apply(label1);
        int keepGoing = 1;
        while (keepGoing != 0)
        {
            // Posted before the modal dialog opens, so it runs once the dialog is showing.
            SwingUtilities.invokeLater(new AjClosure16(this, field));
            // Option type 2 is OK/Cancel and message type -1 is plain. A result of 0 means OK.
            if (0 == JOptionPane.showConfirmDialog(this, panel, "Add New Test Server", 2, -1))
            {
                if (addTs(field.getText(), field1.getText()))
                    return true;
                continue;
            }
            keepGoing = 0;
        }
        return false;
    }

    private boolean addTs(String name, String address)
    {
        if (TsInfo.validateName(name))
        {
            // An empty address is accepted only when IP discovery is allowed. Any other address
            // must resolve.
            if (allowIpDiscovery && address.length() == 0 || isResolvableAddress(address, false))
            {
                // Any address that is not IPv4 is rewritten to the form getHostAddress returns,
                // and the user is told when the text changes. If the lookup fails the address is
                // kept exactly as typed.
                if (address.length() > 0 && !IpAddressUtil.IsIPv4Address(address))
                    try
                    {
                        String hostAddress = InetAddress.getByName(address).getHostAddress();
                        if (!address.equals(hostAddress))
                        {
                            Dialogs.ShowInfoDialog(this, "IPv6 addresses will be converted to unpadded full format", "IPv6 Warning");
                            address = hostAddress;
                        }
                    }
                    catch (UnknownHostException e1)
                    {
                    }
                // Adding is refused once the cached count of known servers reaches maxTs.
                if (ConfigInfoCache.getInstance().getIdNameCount().intValue() < maxTs)
                {
                    AjClosure17 callback = new AjClosure17(this);
                    // Set before the request is sent, so addElement can select the new server when
                    // it arrives.
                    pendingName = name;
                    ClientLog.log("TSA.Add TS" + name + "@" + address);
                    ServerResponse request;
                    ServerResponse response;
                    if ((response = TsCommandSender.submit(request = commSender.createAddRequest(name, address, callback))).getStatusCode() == 200)
                    {
                        setUpHourGlass();
                        return true;
                    }
                    ClientLog.log("TSA.Add failed send: " + response.getStatusText());
                    String message = "Failed sending add TS: " + response.getStatusText();
                    JComponent component = null;
                    String s2 = message;
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, s2, component);
                }
                else
                {
                    JComponent component = null;
                    String message = "Maximum number of TSs exceeded";
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, message, component);
                }
            }
            else
            {
                JComponent component = null;
                String message = "Invalid IP Address";
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, message, component);
            }
        }
        else
        {
            JComponent component = null;
            String message = "Invalid Test Server Name";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, message, component);
        }
        return false;
    }

    /**
     * Sends a modify request for the selected server built from the form. Every validation runs
     * first, and any failure returns false with nothing sent. The method returns false even after
     * a successful send, so the caller cannot use the result to tell whether the send succeeded.
     */
    private boolean modifyTs(boolean z)
    {
        // This runs before the selection check below, so it requires a selected value.
        int b1 = serverList.getSelectedValue().getId();
        if (tsInfo.getStatus().startsWith("RUNNING"))
            Dialogs.ShowInfoDialog(this, "Only Network Profile and Meta Data can be modified when TS is in RUNNING State.", "RUNNING TS Modify Warning");
        int selectedIndex;
        if ((selectedIndex = serverList.getSelectedIndex()) >= 0)
        {
            String s = serverList.getSelectedValue().toString();
            int forcedProcesses = limitProcessesBox.isSelected() ? forceProcessCombo.getItemAt(forceProcessCombo.getSelectedIndex()) : 0;
            boolean requestCtrlAccelerator = autoCheckBox.isSelected() && autoCheckBox.isVisible();
            TsLicenseInfo info;
            if (forcedProcesses > 0 && (info = TsLicenseInfo.GetLicense(licenseId)) != null)
            {
                // A forced process count must be below the license's numTsProcesses. When the
                // limit controls can be edited, the request is rejected. When they are disabled,
                // forcing is quietly turned off instead.
                if (forcedProcesses >= info.numTsProcesses)
                    if (limitProcessesBox.isEnabled() && forceProcessCombo.isEnabled())
                    {
                        Dialogs.ShowInfoDialog(this, "The selected license does not support limiting the selected number of processes", "Limiting Processes Warning");
                        ClientLog.log("TSA.Modify rejected forced processes: " + forcedProcesses);
                        return false;
                    }
                    else
                    {
                        ClientLog.log("TSA.Modify reseting forced processes to off from: " + forcedProcesses);
                        forcedProcesses = 0;
                    }
                // A license with at most one control core cannot use the control accelerator, so
                // the box is cleared and the value dropped.
                if (requestCtrlAccelerator && info.maxCtlCores <= 1)
                {
                    autoCheckBox.setSelected(false);
                    ClientLog.log("TSA.Modify deselecting multi control cores");
                    requestCtrlAccelerator = false;
                }
            }
            Long.valueOf(tsInfo.getSshPort());
            Long sshPort;
            try
            {
                // The SSH port must be between 1 and 65535 inclusive.
                sshPort = sshPortField.getGTEandLTE("SSH Port", 1L, 65535L);
            }
            catch (ValidationException e1)
            {
                sshPortField.requestFocus();
                Dialogs.ShowErrorDialog(this, e1.getMessage());
                return false;
            }
            int fnpProcesses = forcedProcesses;
            TsLicenseInfo info1 = null;
            boolean contains = tsInfo.getDataGenPerformance().contains("Fireball");
            // Applies only when the data generator is Fireball and the license has a positive
            // ts_fb value. The number of processes that will actually run is the forced count when
            // one is set, otherwise the license maximum. If that exceeds maxFireballProcesses the
            // user must confirm, and anything other than Yes cancels.
            if ((info1 = TsLicenseInfo.GetLicense(licenseId)) != null && contains)
            {
                Long l2 = DataUtil.GetLong(info1.getLicenseValue("ts_fb"));
                int numTsProcesses = info1.numTsProcesses;
                if (forcedProcesses > 0)
                    numTsProcesses = forcedProcesses;
                if (l2 != null && l2 > 0L && info1.maxFireballProcesses < numTsProcesses)
                {
                    Boolean b2 = Dialogs.ShowYesNo(this, "In order to use Fireball with the selected license,\nyou must limit number of processes to " + info1.maxFireballProcesses + " or fewer.\n\nChoose No and fix this if you intend to use Fireball", "Apply the Changes?");
                    if (!Boolean.TRUE.equals(b2))
                    {
                        ClientLog.log("TSA.Modify rejected fireball confirmation: " + info1.numTsProcesses + info1.maxFireballProcesses + forcedProcesses);
                        return false;
                    }
                }
            }
            // Commits edits still open in the table cells so the values checked below include
            // them.
            TableUtil.CompleteEdits(profileTable);
            ArrayList list = new ArrayList();
            int rowIndex = 0;
            // Each network profile must validate, and names must be unique with case counted. The
            // first failing row is selected before the error is shown.
            for (TsNetworkProfileInfo profile : profileTableModel.profiles)
            {
                TsNetworkProfileInfo profileInfo;
                String message;
                if ((message = (profileInfo = profile).validate()) != null)
                {
                    profileTable.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    Dialogs.ShowErrorDialog(this, message);
                    return false;
                }
                if (list.contains(profileInfo.getName()))
                {
                    profileTable.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    Dialogs.ShowErrorDialog(this, "Duplicate profile names (" + profileInfo.getName() + ")");
                    return false;
                }
                ++rowIndex;
                list.add(profileInfo.getName());
            }
            boolean selected = teamViewerBox.isSelected();
            boolean ipDiscoveryEnabled = tsInfo.isIpDiscoveryEnabled();
            String s3 = hostField.getText();
            TableUtil.CompleteEdits(dataContext);
            if (TsInfo.validateName(s))
            {
                // With IP discovery off, the host must resolve and is normalised as in addTs. With
                // discovery on, any host text is accepted.
                if (!ipDiscoveryEnabled && !isResolvableAddress(s3, false))
                {
                    RegExTextField field = hostField;
                    String message = "Invalid IP Address";
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, message, field);
                }
                else
                {
                    if (!ipDiscoveryEnabled && !IpAddressUtil.IsIPv4Address(s3))
                        try
                        {
                            String hostAddress = InetAddress.getByName(s3).getHostAddress();
                            if (!s3.equals(hostAddress))
                            {
                                Dialogs.ShowInfoDialog(this, "IPv6 addresses will be converted to unpadded full format", "IPv6 Warning");
                                hostField.setText(hostAddress);
                                s3 = hostAddress;
                            }
                        }
                        catch (UnknownHostException e1)
                        {
                        }
                    // Changing the IP of a server that discovery has already fingerprinted needs
                    // explicit confirmation.
                    if (allowIpDiscovery && s3.length() > 0 && !s3.equals(tsInfo.getIp()) && tsInfo.getFingerprint().length() > 0 && tsInfo.getIp().length() > 0)
                    {
                        Boolean b2 = Dialogs.ShowYesNo(this, "TS IP Discovery is enabled and this TS seems to have been discovered already. You\nare trying to change its IP Address, only do this if you know its exact IP Address.\nRecycle the TS to clear the discovered association and fingerpint.\nIf you are unsure, please read the help for how to manage TS IP Discovery", "Apply the Changes?");
                        if (!Boolean.TRUE.equals(b2))
                        {
                            ClientLog.log("TSA.Modify rejected TS IP Discovery confirmation: " + tsInfo.getIp() + " vs " + s3);
                            return false;
                        }
                    }
                    int sshPortValue = sshPort.intValue();
                    String sshAddress;
                    String sshError;
                    // The SSH address is checked only when its field is enabled and not empty. A
                    // disabled field sends an empty address.
                    if ((sshAddress = sshAddressField.isEnabled() ? sshAddressField.getText() : "").length() > 0 && (sshError = IpAddressUtil.Validate(sshAddress, false)) != null)
                    {
                        Dialogs.ShowErrorDialog(this, "Invalid SSH Address (" + sshAddress + "): " + sshError);
                        return false;
                    }
                    String address = s3;
                    TestDataFileRef itemAt = userGroupCombo.getItemAt(userGroupCombo.getSelectedIndex());
                    AjClosure18 callback = new AjClosure18(this, address, sshAddress, sshPortValue, fnpProcesses, selected, itemAt, z);
                    // Changing the requested license while the reservation state is
                    // LocallyReserved needs confirmation. Cancel returns without sending.
                    if (byLicense && licenseId != tsInfo.getRequestedLicense() && "LocallyReserved".equals(tsInfo.getReservedLicenseState()) && 0 != JOptionPane.showConfirmDialog(this, "Modifying the Requested License while License Server is offline and current License Server state is LocallyReserved\n will result in the Test Server being unreservable until connection to License Server is restored if licensed by TS Type", "Modify Requested License", 2, -1))
                        return false;
                    ClientLog.log("TSA.Apply: TS: " + s + " newIP=" + s3 + " lic_id=" + licenseId + " fnp=" + fnpProcesses + " ug=" + itemAt);
                    TsInfo newInfo;
                    (newInfo = new TsInfo(b1, s, s3, licenseId, fnpProcesses, "")).setMetaData(dataContext.metaDataModel.metaData);
                    newInfo.setNetworkProfiles(profileTableModel.profiles);
                    newInfo.setPrivateUserGroup(itemAt.getId());
                    newInfo.setSshAddr(sshAddress);
                    newInfo.setSshPort(sshPortValue);
                    newInfo.setAnyTeamViewer(selected);
                    // Accelerator settings depend on the license. Without a license the request is
                    // off and one control core is sent.
                    if (info1 != null)
                        newInfo.setRequestCtrlAccelerator(requestCtrlAccelerator);
                    if (info1 != null && requestCtrlAccelerator)
                        newInfo.setNumControlCores(info1.maxCtlCores);
                    else
                        newInfo.setNumControlCores(1);
                    ServerResponse request;
                    ServerResponse response;
                    if ((response = TsCommandSender.submit(request = commSender.createModifyRequest(newInfo, callback))).getStatusCode() == 200)
                    {
                        setUpHourGlass();
                    }
                    else
                    {
                        ClientLog.log("TSA.Apply failed send: " + response.getStatusText());
                        String message = "Failed sending modify TS: " + response.getStatusText();
                        JComponent component = null;
                        String s5 = message;
                        TsAdminFrame tsAdminFrame1 = this;
                        Dialogs.ShowErrorDialog(this, s5, component);
                    }
                }
            }
            else
            {
                JList list1 = serverList;
                String message = "Invalid TS Name\nMaximum length 64 characters";
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, message, list1);
            }
        }
        else
        {
            JList list1 = serverList;
            String s = "TS does not exist";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, s, list1);
        }
        return false;
    }

    /**
     * Renames the selected server with its id. A rename is sent only when the name changed and
     * passes validateName. As in modifyTs, the method always returns false.
     */
    private boolean renameTs(boolean z)
    {
        int selectedIndex;
        if ((selectedIndex = serverList.getSelectedIndex()) >= 0)
        {
            ClientLog.log("TSA.RenameDialog");
            String s = serverList.getSelectedValue().toString();
            int b1 = serverList.getSelectedValue().getId();
            JPanel panel;
            (panel = new JPanel()).setLayout(null);
            RegExTextField field;
            (field = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]")).setText(s);
            JLabel label = new JLabel("New Name");
            if (allowIpDiscovery)
                label.setText("New Hostname");
            StyleUtil.Apply(label);
            StyleUtil.Apply(field);
            label.setBounds(5, 0, 235, 20);
            field.setBounds(5, 20, 235, 20);
            panel.add(label);
            panel.add(field);
            panel.setPreferredSize(new Dimension(250, 100));
            StyleUtil.Apply(label);
            String newName = null;
            if (0 == JOptionPane.showConfirmDialog(this, panel, "Rename Test Server", 2, -1))
            {
                try
                {
                    // A failed commit is ignored, and the text as currently shown is used.
                    field.commitEdit();
                }
                catch (ParseException e1)
                {
                }
                if (!s.equals(field.getText()))
                    newName = field.getText();
                else
                {
                    JComponent component2 = null;
                    String message = "Name not changed";
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, message, component2);
                }
            }
            if (newName == null)
                return false;
            ClientLog.log("TSA.Rename to " + newName);
            if (TsInfo.validateName(newName))
            {
                AjClosure19 callback = new AjClosure19(this, false);
                ClientLog.log("TSA.Rename: TS: " + s + " to " + newName);
                ServerResponse request;
                ServerResponse response;
                if ((response = TsCommandSender.submit(request = commSender.createRenameRequest(b1, newName, callback))).getStatusCode() == 200)
                {
                    setUpHourGlass();
                }
                else
                {
                    ClientLog.log("TSA.Apply failed send: " + response.getStatusText());
                    String message = "Failed sending modify TS: " + response.getStatusText();
                    JComponent component2 = null;
                    String s3 = message;
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, s3, component2);
                }
            }
            else
            {
                JList list = serverList;
                String message = "Invalid TS Name\nMaximum length 64 characters";
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, message, list);
            }
        }
        else
        {
            JList list = serverList;
            String s = "TS does not exist";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, s, list);
        }
        return false;
    }

    /**
     * Sends a recycle request for the selected value without checking that anything is selected
     * first.
     */
    final void recycleTs(boolean z)
    {
        AjClosure21 callback = new AjClosure21(this);
        ClientLog.log("TSA.Recycle: TS: " + serverList.getSelectedValue());
        ServerResponse request;
        ServerResponse response;
        if ((response = TsCommandSender.submit(request = commSender.createRecycleRequest(serverList.getSelectedValue(), true, z, callback))).getStatusCode() == 200)
        {
            setUpHourGlass();
            return;
        }
        ClientLog.log("TSA.Restart failed send: " + response.getStatusText());
        String message = "Failed sending restart TS: " + response.getStatusText();
        JComponent component = null;
        String s1 = message;
        TsAdminFrame tsAdminFrame1 = this;
        Dialogs.ShowErrorDialog(this, s1, component);
    }

    @Override
    public final void handleNotificationMessage(int messageId, String s, Node node)
    {
        // Message 11 is a single TS update. It is applied only when it matches the TS now shown,
        // so updates for other servers leave the detail view alone.
        if (messageId == 11)
        {
            com.minobex.sp.product.coast.comm.xml.system.TsUpdateMessage o;
            if ((o = new com.minobex.sp.product.coast.comm.xml.system.TsUpdateMessage()).parse(node))
            {
                if (tsInfo.getId() == o.getTsInfo().getId())
                {
                    tsInfo.setStatus(o.getTsInfo().getStatus());
                    // The whole tsInfo is replaced by the received copy, so the status set on the
                    // line above is overwritten as well. License counts are global, so they are
                    // updated before the display is redrawn.
                    tsInfo = o.getTsInfo();
                    TsLicenseInfo.SetLicenseCounts(o.getLicenseCounts());
                    refreshDisplay();
                }
            }
            else
                ClientLog.log("TSA.notification Bad Ts Update");
            return;
        }
        // Message 10 replaces the full assignment list. A message that fails to parse leaves the
        // previous items unchanged.
        if (messageId == 10)
        {
            com.minobex.sp.product.coast.comm.xml.tsassign.TsAssignUpdate assignment;
            if (!(assignment = new com.minobex.sp.product.coast.comm.xml.tsassign.TsAssignUpdate()).parse(node))
            {
                ClientLog.log("TSA.notification Bad Ts Assign Update");
                return;
            }
            items = assignment.getAssignments();
        }
        else
            ClientLog.log("TSA.notification Unexpected NID");
    }

    @Override
    public final void addElement(TestDataFileRef ts)
    {
        // Keeps listModel2 sorted by name, ignoring case. The new entry goes in before the first
        // element that sorts after it. Equal names go after the existing ones, for example adding
        // "ts2" to [TS1, ts2, TS3] puts it at index 2. The entry is appended when nothing sorts
        // after it.
        int size = listModel2.getSize();
        for (int i = 0; i < size; ++i)
        {
            TestDataFileRef elementAt = listModel2.getElementAt(i);
            if (ts.toString().compareToIgnoreCase(elementAt.toString()) < 0)
            {
                listModel2.insertElementAt(ts, i);
                // The server just added through addTs has its name stored in pendingName. When
                // that name shows up here it is selected once, and pendingName is cleared so later
                // arrivals are not selected.
                if (ts.getName().equalsIgnoreCase(pendingName))
                {
                    pendingName = "";
                    serverList.setSelectedIndex(i);
                }
                return;
            }
        }
        listModel2.addElement(ts);
        if (ts.getName().equalsIgnoreCase(pendingName))
        {
            pendingName = "";
            serverList.setSelectedIndex(listModel2.getSize() - 1);
        }
    }
}
