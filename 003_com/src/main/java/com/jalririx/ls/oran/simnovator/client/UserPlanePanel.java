/*
 * Edits a list of user-plane profiles. A combo box in the header picks how many profiles there
 * are, and a tab pane shows one UserPlaneDetailPanel per profile. All MAX_USERPLANES detail panels
 * are built up front and kept in detailPanels; changing the count only adds or removes tabs, so a
 * panel survives when the count is lowered and raised again. updateDisplay2 loads a fetched config
 * into the panels and sets the count. validate resizes the given config's profile list to the
 * selected count, checks each shown profile, and then checks the whole config.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.UserPlane;
import com.jalririx.ls.oran.simnovator.info.UserPlaneConfig;
import com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class UserPlanePanel extends JPanel implements ActionListener
{
    private final JPanel headerPanel = new JPanel();
    private final ArrayList<UserPlaneDetailPanel> detailPanels = new ArrayList<UserPlaneDetailPanel>();

    private final JTabbedPane tab = new JTabbedPane(); // one tab per user plane profile
    private final JLabel profilesLabel = new JLabel();

    /**
     * Selected index i is treated as i+1 profiles throughout this class.
     */
    final private JComboBox profileCountBox = new JComboBox(UserPlaneConfig.NUM_USERPLANES);

    private DuNodalContext context;

    UserPlanePanel(DuNodalContext context)
    {
        this.context = context;
        try
        {
            buildLayout();
            profileCountBox.addActionListener((e) -> profileCountBox.getSelectedIndex());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildLayout() throws Exception
    {
        setPreferredSize(new Dimension(880, 800));
        setBorder(null);
        setLayout(new BorderLayout());

        add(headerPanel, BorderLayout.NORTH);

        headerPanel.setPreferredSize(new Dimension(750, 45));
        headerPanel.setBorder(null);

        // The null layout places the label and the combo box by the absolute bounds given below.
        headerPanel.setLayout(null);
        // Number of Profiles label
        StyleUtil.Apply(profilesLabel);
        profilesLabel.setText("Number of Profiles ");
        profilesLabel.setBounds(20, 10, 130, 20);
        headerPanel.add(profilesLabel);

        // Number of Profile drop down List
        StyleUtil.Apply(profileCountBox);
        profileCountBox.setBounds(150, 10, 50, 20);
        headerPanel.add(profileCountBox);
        profileCountBox.setToolTipText("Set the number of profile");
        profileCountBox.addActionListener(this);

        // Every panel exists from the start, so detailPanels.get(i) is valid for any i below
        // MAX_USERPLANES, but only the first is shown as a tab.
        for (int i = 0; i < UserPlaneConfig.MAX_USERPLANES; i++)
        {
            detailPanels.add(new UserPlaneDetailPanel(context, i));
        }

        tab.add("UserPlane#1", detailPanels.get(0));

        add(tab, BorderLayout.CENTER);
    }

    /**
     * Each detail panel's own enableFields runs after the blanket enable pass, so its settings are
     * the ones left on its fields.
     */
    final void refreshEnabled()
    {
        SSEJFrame.EnableComps(this, isEnabled());
        for (int i = 0; i < UserPlaneConfig.MAX_USERPLANES; i++)
        {
            detailPanels.get(i).enableFields();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        refreshEnabled();

        // Read before removeAll clears the tabs, so the selection can be restored afterward.
        int previousTab = tab.getSelectedIndex();

        if (e.getSource() == profileCountBox)
        { // When profile count is changed rebuild the tabs and keep the selected tab if it still exists
            tab.removeAll();

            // Bounded by both the selected count and MAX_USERPLANES. Index 2 gives tabs #1 to #3,
            // and index -1 (no selection) gives no tabs.
            for (int i = 0; i < profileCountBox.getSelectedIndex() + 1 && i < UserPlaneConfig.MAX_USERPLANES; i++)
            {
                UserPlaneDetailPanel panel = detailPanels.get(i);
                tab.add("UserPlane#" + (i + 1), panel);
                panel.enableFields();
            }
            // If the old tab no longer exists, e.g. tab index 2 after the count drops to 2, the
            // tab pane's own default selection stands.
            if (previousTab < tab.getTabCount() && previousTab >= 0)
            {
                tab.setSelectedIndex(previousTab);
            }
        }
    }

    public String validate(UserPlaneConfigData uppCfgData)
    {
        try
        {
            int profileCount = profileCountBox.getSelectedIndex()+1;

            // Mutates the caller's config. The list is grown with new UserPlane entries until it
            // reaches the count; for example, size 1 with count 3 appends two entries.
            for (int i = 0; i < profileCount; i++)
            {
                if (profileCount > uppCfgData.userPlaneConfig.profiles.size())
                {
                    uppCfgData.userPlaneConfig.profiles.add(new UserPlane());
                }
            }
            // trim the profile list if length is greater than profile count
            while (uppCfgData.userPlaneConfig.profiles.size() > profileCount)
            {
                uppCfgData.userPlaneConfig.profiles.remove(uppCfgData.userPlaneConfig.profiles.size() - 1);
            }

            // The first profile that fails selects its tab and returns that panel's message.
            // Exceptions are returned as their message, or as their text when they have no
            // message.
            for (int i = 0; i < profileCount; i++)
            {
                String errorString;
                if ((errorString = detailPanels.get(i).validate(uppCfgData.userPlaneConfig.profiles.get(i))) != null)
                {
                    tab.setSelectedIndex(i);
                    return errorString;
                }
            }
            String errorString;
            // The whole-config check runs only after every profile passes, and it uses the
            // subscriber profile count from the context.
            if ((errorString = uppCfgData.userPlaneConfig.validate(context.subs.numProfiles)) != null)
            {
                return errorString;
            }
            return null;
        }
        catch (Exception ex)
        {
            ClientLog.log("UPP.exception validating display " + ex);
            ex.printStackTrace();
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
    }

    final void updateDisplay2(UserPlaneConfigData fetchedUppCfgData)
    {
        try
        {
            if (fetchedUppCfgData != null)
            {
                // An empty fetched list selects index -1 and leaves no tabs.
                profileCountBox.setSelectedIndex(fetchedUppCfgData.userPlaneConfig.profiles.size() - 1);
                tab.removeAll();
                UserPlane defaultProfile = new UserPlane();
                for (int i = 0; i < UserPlaneConfig.MAX_USERPLANES; i++)
                {
                    // Panels beyond the fetched count are given one shared default UserPlane,
                    // which resets their fields while keeping them out of the tabs.
                    final UserPlane profile = (i < fetchedUppCfgData.userPlaneConfig.profiles.size()) ? fetchedUppCfgData.userPlaneConfig.profiles.get(i) : defaultProfile;
                    final UserPlaneDetailPanel panel = detailPanels.get(i);
                    if (i < fetchedUppCfgData.userPlaneConfig.profiles.size())
                    {
                        tab.add("UserPlane#" + (i + 1), panel);
                    }
                    panel.updateDisplay(profile);
                }

                refreshEnabled();
            }
        }
        catch (Exception ex)
        {
            ClientLog.log("UPP.exception updating display " + ex);
            ex.printStackTrace();
        }
    }
}
