/*
 * Edits fronthaul O-RU interfaces and PTP settings in a modal dialog and passes the result back as
 * JSON text through a StringBuilder. ShowDialog builds the panel, and updateDisplay decodes the
 * incoming text, parses the PtpResponse JSON held in its child nodes, fills the controls and
 * snapshots them as a PtpUpdateProfile. On Save, buildUpdateProfile reads and checks the controls
 * and toJson serializes the result with Gson. On Close, a fresh build is compared with the
 * snapshot to decide whether to confirm. The profile combo switches between a destination MAC list
 * and an IP field, and the O-RU count combo toggles the second interface.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.google.gson.Gson;
import com.jalririx.ls.oran.simnovator.info.PtpProfileCommon;
import com.jalririx.ls.oran.simnovator.info.PtpResponse;
import com.jalririx.ls.oran.simnovator.info.PtpUpdate;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Node;

public class FronthaulPtpPanel extends JPanel implements ActionListener
{
    /**
     * Equals the first entry of profileOptions, and actionPerformed treats index 0 as this
     * profile, so the two have to stay in step. This profile uses the MAC list; any other profile
     * uses the IP field.
     */
    private static String defaultProfile = "G_8275_1";

    /**
     * Shown with the "LLS-" prefix. updateDisplay adds the prefix when the server value lacks it,
     * and extractTopology strips it again before sending.
     */
    private static String[] topologyOptions = {
        "LLS-C1",
        "LLS-C2",
        "LLS-C3"};

    /**
     * Held as strings. buildUpdateProfile parses the chosen one with Integer.valueOf and compares
     * it with "2" to decide whether O-RU 2 is required.
     */
    private static String[] oruCountOptions = {
        "1",
        "2",
    };

    private static String[] profileOptions = {
            "G_8275_1",
            "G_8275_2",
    };

    // Response from server
    private PtpResponse.PtpProfile ptpProfile;

    // Values as last loaded, compared on close to detect changes
    private PtpUpdate.PtpUpdateProfile updateProfile;

    private final JLabel  fronthaulLabel = new JLabel("Fronthaul");
    private final JLabel  oruCountLabel = new JLabel("Number of O-RUs");
    private final JComboBox<String> oruCountBox = new JComboBox<>(oruCountOptions);
    private final JLabel  oru1Label = new JLabel("O-RU 1 Interface Name");
    private final JComboBox<String> oru1InterfaceBox = new JComboBox<>();
    private final JLabel  oru2Label = new JLabel("O-RU 2 Interface Name");
    private final JComboBox<String> oru2InterfaceBox = new JComboBox<>();

    private final JLabel  ptpLabel = new JLabel("PTP");
    private final JLabel  topologyLabel = new JLabel("Topology");
    private final JComboBox<String> topologyBox = new JComboBox<>(topologyOptions);
    private final JLabel  interfaceLabel = new JLabel("Interface Name");
    private final JComboBox<String> interfaceBox = new JComboBox<>();
    private final JLabel  profileLabel = new JLabel("Profile Name");
    private final JComboBox<String> profileBox = new JComboBox<>(profileOptions);
    private final JLabel  domainLabel = new JLabel("Domain Number");
    private final LongTextField domainField = new LongTextField();
    /**
     * Has no text until the profile combo's action listener sets it to "Destination MAC" or
     * "Destination IP".
     */
    private final JLabel  destLabel = new JLabel();
    private final JComboBox<String> destMacBox = new JComboBox<>();
    /**
     * Placed on the same bounds as destMacBox. Only one of the two is visible at a time, chosen by
     * the PTP profile.
     */
    private final JTextField destIpField = new RegExTextField("[a-zA-Z0-9-:./]");

    /**
     * Places every control with absolute bounds on a null layout. The fronthaul column is on the
     * left, with labels at x 15 and combos at x 158, and the PTP column is on the right, with
     * labels at x 325 and fields at x 433. Each row steps down 25 pixels (the 20 pixel label
     * height plus 5), so the profile row sits at y 5 + 3 × 25 = 80.
     */
    protected FronthaulPtpPanel()
    {
        try
        {
            int labelHeight = 20;
            int textHeight = 20;
            int textWidth = 150;
            int xStart1 = 15;
            int xStart2 = 325;
            int ptpWidth = 110;
            int ptpLabelWidth = 115;
            int xField2 = 433;
            int width = 630;

            int yStart1 = 5;
            this.setLayout(null);
            this.setPreferredSize(new Dimension(width, 200));
            this.setBorder(BorderFactory.createEtchedBorder());

            this.add(fronthaulLabel);
            fronthaulLabel.setBounds(5, yStart1, 215, labelHeight);
            StyleUtil.Apply(fronthaulLabel);
            fronthaulLabel.setFont(StyleUtil.BOLD_FONT);

            yStart1 += labelHeight + 5;
            this.add(oruCountLabel);
            oruCountLabel.setBounds(xStart1, yStart1, 140, labelHeight);
            StyleUtil.Apply(oruCountLabel);
            this.add(oruCountBox);
            oruCountBox.setToolTipText("Number of ORU");
            oruCountBox.setBounds(158, yStart1, textWidth, textHeight);
            // Lets actionPerformed enable or disable the O-RU 2 controls whenever the count
            // changes.
            oruCountBox.addActionListener(this);
            StyleUtil.Apply(oruCountBox);

            yStart1 += labelHeight + 5;
            this.add(oru1Label);
            oru1Label.setBounds(xStart1, yStart1, 140, labelHeight);
            StyleUtil.Apply(oru1Label);
            this.add(oru1InterfaceBox);
            oru1InterfaceBox.setToolTipText("O-RU 1 Interface Name");
            oru1InterfaceBox.setBounds(158,  yStart1, textWidth, textHeight);
            StyleUtil.Apply(oru1InterfaceBox);
            oru1InterfaceBox.addActionListener(this);

            yStart1 += labelHeight + 5;
            this.add(oru2Label);
            oru2Label.setBounds(xStart1, yStart1, 140, labelHeight);
            StyleUtil.Apply(oru2Label);
            this.add(oru2InterfaceBox);
            StyleUtil.Apply(oru2InterfaceBox);
            oru2InterfaceBox.setToolTipText("O-RU 2 Interface Name");
            oru2InterfaceBox.setBounds(158,  yStart1, textWidth, textHeight);
            oru2InterfaceBox.addActionListener(this);

            // Reset so the PTP column starts at the same height as the fronthaul heading.
            yStart1 = 5;
            ptpLabel.setBounds(xStart2-5, yStart1, ptpWidth, labelHeight);
            this.add(ptpLabel);
            StyleUtil.Apply(ptpLabel);
            ptpLabel.setFont(StyleUtil.BOLD_FONT);
            
            yStart1 += labelHeight + 5;
            StyleUtil.Apply(topologyLabel);
            topologyLabel.setBounds(xStart2, yStart1, ptpLabelWidth, labelHeight);
            this.add(topologyLabel);
            StyleUtil.Apply(topologyBox);
            topologyBox.setBounds(xField2, yStart1, textWidth + 20, textHeight);
            this.add(topologyBox);
            topologyBox.setToolTipText("Topology");

            yStart1 += labelHeight + 5;
            StyleUtil.Apply(interfaceLabel);
            interfaceLabel.setBounds(xStart2, yStart1, ptpLabelWidth, labelHeight);
            this.add(interfaceLabel);
            StyleUtil.Apply(interfaceBox);
            interfaceBox.setBounds(xField2, yStart1, textWidth+20, textHeight);
            this.add(interfaceBox);
            interfaceBox.setToolTipText("Interface Name");
            StyleUtil.Apply(interfaceBox);

            yStart1 += labelHeight + 5;
            StyleUtil.Apply(profileLabel);
            profileLabel.setBounds(xStart2, yStart1, ptpLabelWidth, labelHeight);
            this.add(profileLabel);
            StyleUtil.Apply(profileBox);
            profileBox.setBounds(xField2, yStart1, textWidth+20, textHeight);
            this.add(profileBox);
            profileBox.setToolTipText("Profile Name");
            // This listener swaps between the MAC list and the IP field and sets destLabel's text.
            profileBox.addActionListener(this);
            
            yStart1 += labelHeight + 5;
            StyleUtil.Apply(domainLabel);
            domainLabel.setBounds(xStart2, yStart1, ptpLabelWidth, labelHeight);
            this.add(domainLabel);
            StyleUtil.Apply(domainField);
            domainField.setBounds(xField2, yStart1, textWidth+20, textHeight);
            this.add(domainField);
            domainField.setToolTipText("Domain Number");      

            yStart1 += labelHeight + 5;
            StyleUtil.Apply(destLabel);
            destLabel.setBounds(xStart2, yStart1, ptpLabelWidth, labelHeight);
            this.add(destLabel);
            StyleUtil.Apply(destMacBox);
            destMacBox.setBounds(xField2, yStart1, 150+20, textHeight);
            this.add(destMacBox);

            StyleUtil.Apply(destIpField);
            destIpField.setBounds(xField2, yStart1, 150+20, textHeight);
            this.add(destIpField);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the builder as both input and output. It holds the JSON text on entry and is cleared
     * once the panel has loaded it. After the dialog it holds the update JSON if Save succeeded,
     * and is empty if the user closed. If the values fail the checks on Save, the original text is
     * put back and a fresh dialog is opened on it.
     */
    public static void ShowDialog(final Component parent, final StringBuilder ptpConfigJson)
    {
        final FronthaulPtpPanel panel = new FronthaulPtpPanel();
        panel.updateDisplay(ptpConfigJson.toString());
        // Kept so a failed Save can restore the text the dialog was opened with.
        final StringBuilder original = new StringBuilder(ptpConfigJson.toString());
        ptpConfigJson.setLength(0);

        final JOptionPane op = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE);
        final JButton closeBut = new JButton("Close");
        final JButton saveBut = new JButton("Save");
        saveBut.setEnabled(true);
        op.setOptions(new Object[] {saveBut, closeBut});
        final JDialog dialog = op.createDialog(parent, "Fronthaul PTP Information");
        MainMenu.bindHelpKeyStatic("help/mng/dunodal/simnovatorover.htm", dialog.getRootPane());
        closeBut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ClientLog.log("FPP.Cancel");
                // Closes at once when a fresh build equals the snapshot taken at load; otherwise
                // it asks for confirmation. The builder is emptied so the caller receives nothing.
                // The fresh build can itself show an error dialog for missing or duplicate
                // interfaces.
                if (panel.updateProfile.equals(panel.buildUpdateProfile(parent)) || Dialogs.ShowYesNo(dialog, "There are changes, are you sure you want to cancel?", "Changes!") == Boolean.TRUE)
                {
                    dialog.setVisible(false);
                    ptpConfigJson.setLength(0);
                }
            }
        });
        saveBut.setToolTipText("Save the settings");
        saveBut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Hidden before the checks run, so any error dialog from them is parented to the
                // caller's component.
                dialog.setVisible(false);
                String update = panel.toJson(parent);
                if (update != null)
                {
                    ptpConfigJson.setLength(0);
                    ptpConfigJson.append(update);
                }
                else
                {
                    ptpConfigJson.setLength(0);
                    ptpConfigJson.append(original);
                    // The nested call reloads the original text and clears the builder again, and
                    // its own buttons then decide what the builder holds.
                    ShowDialog(parent, ptpConfigJson);
                }
            }
        });
        // setVisible(true) on the modal dialog blocks until a button hides it, and dispose then
        // releases it.
        dialog.pack();
        dialog.setModal(true);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Returns false when the text does not decode to a node or the node is not named
     * "xml_node_rsp". Each child node with a value is parsed as PtpResponse JSON and, while a
     * profile is known, fills the controls; a child that parses to null keeps the previous
     * profile. The snapshot used by the Close check is taken at the end.
     */
    public boolean updateDisplay(final String jsonString) {
        Node domNode = null;
        domNode = TextEncoder.getInstance().decode(jsonString);
        if (domNode == null) return false;

        if (domNode.getNodeName().equals("xml_node_rsp")) {
            Node subNode = domNode.getFirstChild();
            String jsonText;
            while (subNode != null) {
                jsonText = subNode.getNodeValue();
                if (jsonText != null) {
                    Gson gson = new Gson();
                    PtpResponse ptpResponse = gson.fromJson(jsonText, PtpResponse.class);
                    if (ptpResponse != null) {
                        this.ptpProfile = ptpResponse.ptpProfile;
                    }

                    if (this.ptpProfile != null) {
                        // Populate data in GUI
                        oruCountBox.setSelectedItem(String.valueOf(this.ptpProfile.oru_count));
                        // Both O-RU combos offer the same fronthaul interface list. The first and
                        // second entries of nic.interfaces then select O-RU 1 and O-RU 2.
                        for (String name : this.ptpProfile.interfaces.fronthaul) {
                            oru1InterfaceBox.addItem(name);
                            oru2InterfaceBox.addItem(name);
                        }
                        if (null != ptpProfile.nic && ptpProfile.nic.interfaces != null && ptpProfile.nic.interfaces.size()>0) {
                            oru1InterfaceBox.setSelectedItem(ptpProfile.nic.interfaces.get(0).name);
                            if (ptpProfile.nic.interfaces.size()>1) {
                                oru2InterfaceBox.setSelectedItem(ptpProfile.nic.interfaces.get(1).name);
                            }
                        }

                        // Only a count of 1 disables the O-RU 2 controls here.
                        if (this.ptpProfile.oru_count == 1) {
                            this.oru2Label.setEnabled(false);
                            this.oru2InterfaceBox.setEnabled(false);
                        }

                        for (String name : this.ptpProfile.interfaces.ptp) {
                            interfaceBox.addItem(name);
                        }

                        interfaceBox.setSelectedItem(this.ptpProfile.ptp.interface_name);
                        String topology = this.ptpProfile.ptp.topology;
                        // A server value such as "C2" becomes "LLS-C2" so it matches
                        // topologyOptions; a value already starting with "LLS-" is kept as it is.
                        if (!this.ptpProfile.ptp.topology.startsWith("LLS-")) {
                            topology = "LLS-"+topology;
                        }
                        topologyBox.setSelectedItem(topology);
                        // Selecting the profile also runs this panel's action listener, which sets
                        // destLabel's text.
                        profileBox.setSelectedItem(this.ptpProfile.ptp.profile);
                        domainField.setValue(this.ptpProfile.ptp.domain_number);
                        destMacBox.removeAllItems();
                        // For the default profile, the MAC list is filled from dest_mac and the
                        // configured MAC is selected. Other profiles show the IP field holding
                        // dest_ip.
                        if (defaultProfile.equals(this.ptpProfile.ptp.profile)) {
                            destMacBox.removeAllItems();
                            for (String name : this.ptpProfile.dest_mac) {
                                destMacBox.addItem(name);
                            }
                            destMacBox.setSelectedItem(this.ptpProfile.ptp.dest_mac);
                            destMacBox.setVisible(true);
                            destIpField.setVisible(false);
                        } else {
                            destMacBox.setVisible(false);
                            destIpField.setVisible(true);
                            destIpField.setText(this.ptpProfile.ptp.dest_ip);
                        }
                    }
                }
                subNode = subNode.getNextSibling();
            }

            // Built with this panel as parent, so a loaded config that fails the checks shows its
            // error dialog during load.
            this.updateProfile = buildUpdateProfile(this);

            return true;
        }
        return false;
    }

    /**
     * Returns an empty profile when nothing is loaded. Returns null, after showing an error
     * dialog, when interfaces are missing or duplicated or the domain number is not a number.
     * This shares the loaded nic object and
     * clears its interface list, so every call changes ptpProfile.nic as well.
     */
    private PtpUpdate.PtpUpdateProfile buildUpdateProfile(Component parentComponent)
    {
        PtpUpdate.PtpUpdateProfile updateProfile = new PtpUpdate.PtpUpdateProfile();
        if (this.ptpProfile == null) {
            return updateProfile;
        }

        // Update profile
        updateProfile.nic = this.ptpProfile.nic;
        // The count combo holds "1" or "2", so this parses to 1 or 2.
        updateProfile.oru_count = Integer.valueOf((String)oruCountBox.getSelectedItem());
        // update interface name
        updateProfile.nic.interfaces.clear();
        if (oru1InterfaceBox.getSelectedItem() == null) {
            Dialogs.ShowErrorDialog(parentComponent, "O-RU 1 Interface Name does not configure");
            return null;
        } else {
            String name1 = (String)oru1InterfaceBox.getSelectedItem();
            updateProfile.nic.addName(name1);
            // O-RU 2 is read only when the count is "2". With a count of 1, any selection in the
            // disabled O-RU 2 combo is ignored.
            if ("2".equals(oruCountBox.getSelectedItem())) {
                if (null == oru2InterfaceBox.getSelectedItem()) {
                    Dialogs.ShowErrorDialog(parentComponent, "O-RU 2 Interface Name does not configure");
                    return null;
                } else {
                    String name2= (String)oru2InterfaceBox.getSelectedItem();
                    // For example, setting both O-RUs to the same interface shows this error and
                    // returns null.
                    if (name2.equals(name1)) {
                        Dialogs.ShowErrorDialog(parentComponent, "O-RU Interface Names cannot be the same");
                        return null;
                    } else {
                        updateProfile.nic.addName(name2);
                    }
                }
            }
        }

        // Displayed topology "LLS-Cx" is sent without its "LLS-" prefix
        PtpProfileCommon.PtpConfig ptp = new PtpProfileCommon.PtpConfig();
        ptp.topology = extractTopology((String)topologyBox.getSelectedItem());
        ptp.interface_name = (String)interfaceBox.getSelectedItem();
        ptp.profile = (String) profileBox.getSelectedItem();
        // An empty or non-numeric domain field is reported as an error.
        try {
            ptp.domain_number = Integer.valueOf(domainField.getText());
        } catch (NumberFormatException ex) {
            Dialogs.ShowErrorDialog(parentComponent, "Domain Number is not valid");
            return null;
        }
        // Only one destination is filled: the MAC for the default profile, the IP text otherwise.
        // The other field is left unset.
        if (defaultProfile.equals(ptp.profile)) {
            ptp.dest_mac = (String)destMacBox.getSelectedItem();
        } else {
            ptp.dest_ip = destIpField.getText();
        }

        updateProfile.ptp = ptp;

        return updateProfile;
    }

    /**
     * Returns the part after the first dash: "LLS-C3" gives "C3", and a string without a dash
     * gives null. With more dashes, only the second part is kept, so "LLS-C3-x" gives "C3".
     */
    private static String extractTopology(String quantum) {
        String parts[] = quantum.split("-");
        if (parts.length >= 2) {
            return parts[1];
        }
        return null;
    }

    /**
     * Returns the Gson JSON of a PtpUpdate whose data is the built profile, or null after an error
     * dialog when the checks fail; ShowDialog uses that null to restore and reopen. Gson leaves
     * out null fields by default, so only one of dest_mac and dest_ip appears in the text.
     */
    public String toJson(Component parentComponent)
    {
        PtpUpdate.PtpUpdateProfile updateProfile = buildUpdateProfile(parentComponent);
        if (updateProfile == null) {
            return null;
        }

        PtpUpdate ptpUpdate = new PtpUpdate();
        ptpUpdate.data = updateProfile;
        Gson gson = new Gson();
        String jsonUpdate = gson.toJson(ptpUpdate);
        return jsonUpdate;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the profile and O-RU count combos are handled. Events from the O-RU interface
        // combos, which also use this listener, do nothing.
        Object source = e.getSource();
        if (profileBox == source) {
            // Index 0 is "G_8275_1", the default profile. The MAC list is rebuilt from the loaded
            // dest_mac values, which moves its selection to the first entry.
            if (profileBox.getSelectedIndex() == 0) {
                destLabel.setText("Destination MAC");
                destIpField.setVisible(false);
                destMacBox.setVisible(true);
                destMacBox.removeAllItems();
                for (String name : this.ptpProfile.dest_mac) {
                    destMacBox.addItem(name);
                }
            } else {
                destLabel.setText("Destination IP");
                destIpField.setVisible(true);
                destMacBox.setVisible(false);
            }
        } else if (oruCountBox ==source) {
            // A count of "1" disables the O-RU 2 controls, and any other count enables them.
            if ("1".equals(oruCountBox.getSelectedItem())) {
                oru2Label.setEnabled(false);
                oru2InterfaceBox.setEnabled(false);
            } else {
                oru2Label.setEnabled(true);
                oru2InterfaceBox.setEnabled(true);
            }
        }
    }
}
