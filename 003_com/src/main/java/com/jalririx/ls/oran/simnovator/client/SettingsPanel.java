/*
 * Builds a fixed-position Swing form for a log profile: a profile selector, eight per-layer
 * log-level combos from SIP to PHY, and three option check boxes. loadSettings copies values from
 * a LogProfile into the controls, and from SettingsData as well for the profile name when one is
 * given. applySettings copies them back and returns the first validation error. updateEnabledState
 * keeps the per-layer controls usable only while the panel is enabled and the fifth profile name
 * is selected. The panel listens to its own profile combo, so picking a profile re-runs that rule,
 * and hideOptionalChecks removes the three check boxes from view.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.LogProfile;
import com.jalririx.ls.oran.simnovator.info.LogSetting;
import com.jalririx.ls.oran.simnovator.info.Settings;
import com.jalririx.ls.oran.simnovator.info.SettingsData;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.util.DecimalMath;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The layout manager is null, so every control is placed by setBounds and adding or moving a row
 * means adjusting the y coordinates by hand.
 */
class SettingsPanel extends JPanel implements ActionListener
{
    private final JLabel logLevelLabel = new JLabel();
    /**
     * Built from Settings.LOGGING_PROFILE_NAME; its selection is compared and stored by toString
     * text, not by index.
     */
    private final JComboBox loggingProfileCombo = new JComboBox(Settings.LOGGING_PROFILE_NAME);
    private final JLabel sipLabel = new JLabel();
    /**
     * Each layer combo lists LogSetting.LOG_LEVELS; loadSettings selects by value and
     * applySettings stores the selected text in the matching LogProfile.setting field.
     */
    private final JComboBox sipCombo = new JComboBox(LogSetting.LOG_LEVELS);
    private final JLabel ipLabel = new JLabel();
    private final JComboBox ipCombo = new JComboBox(LogSetting.LOG_LEVELS);
    private final JLabel nasLabel = new JLabel();
    private final JComboBox nasCombo = new JComboBox(LogSetting.LOG_LEVELS);
    private final JLabel rrcLabel = new JLabel();
    private final JComboBox rrcCombo = new JComboBox(LogSetting.LOG_LEVELS);
    private final JLabel pdcpLabel = new JLabel();
    private final JComboBox pdcpCombo = new JComboBox(LogSetting.LOG_LEVELS);
    private final JLabel rlcLabel = new JLabel();
    private final JComboBox rlcCombo = new JComboBox(LogSetting.LOG_LEVELS);
    private final JLabel macLabel = new JLabel();
    private final JComboBox macCombo = new JComboBox(LogSetting.LOG_LEVELS);
    private final JLabel phyLabel = new JLabel();
    private final JComboBox phyCombo = new JComboBox(LogSetting.LOG_LEVELS);
    /**
     * The three check boxes reach logProfile.setting only when applySettings is given a non-null
     * SettingsData.
     */
    private final JCheckBox securityKeysBox = new JCheckBox();
    private final JCheckBox encryptedPayloadBox = new JCheckBox();
    private final JCheckBox phySignalsBox = new JCheckBox();

    SettingsPanel()
    {
        try
        {
            // Only the profile combo gets this panel as its ActionListener; the layer combos and
            // check boxes trigger no re-evaluation.
            SettingsPanel _this = this;
            // Tall enough for the last row, placed at y 295 with height 20 and so ending at 315.
            this.setPreferredSize(new Dimension(250, 335));
            this.setBorder(null);
            this.setLayout(null);
            StyleUtil.Apply(this.logLevelLabel);
            this.logLevelLabel.setText("Log Level");
            // Rows step 25 pixels down from y 20; layer labels sit at x 40 and their combos at x
            // 110, while this profile row uses 30 and 100.
            this.logLevelLabel.setBounds(30, 20, 100, 20);
            this.add(this.logLevelLabel);
            StyleUtil.Apply(this.loggingProfileCombo);
            this.loggingProfileCombo.setBounds(100, 20, 100, 20);
            this.loggingProfileCombo.setToolTipText("The different options available are Error, Debug, Info and Custom with individual layers. Based on the option selected, logs will be generated accordingly.");
            this.add(this.loggingProfileCombo);
            this.loggingProfileCombo.addActionListener(_this);
            StyleUtil.Apply(this.sipLabel);
            this.sipLabel.setText("SIP");
            this.sipLabel.setBounds(40, 45, 100, 20);
            this.add(this.sipLabel);
            StyleUtil.Apply(this.sipCombo);
            this.sipCombo.setBounds(110, 45, 100, 20);
            this.sipCombo.setToolTipText("Session Initiation Protocol");
            this.add(this.sipCombo);
            StyleUtil.Apply(ipLabel);
            this.ipLabel.setText("IP");
            this.ipLabel.setBounds(40, 70, 100, 20);
            this.add(this.ipLabel);
            StyleUtil.Apply(ipCombo);
            this.ipCombo.setBounds(110, 70, 100, 20);
            this.ipCombo.setToolTipText("Internet Protocol");
            this.add(this.ipCombo);
            StyleUtil.Apply(nasLabel);
            this.nasLabel.setText("NAS");
            this.nasLabel.setBounds(40, 95, 100, 20);
            this.add(this.nasLabel);
            StyleUtil.Apply(nasCombo);
            this.nasCombo.setBounds(110, 95, 100, 20);
            this.nasCombo.setToolTipText("Non-access Stratum");
            this.add(this.nasCombo);
            StyleUtil.Apply(rrcLabel);
            this.rrcLabel.setText("RRC");
            this.rrcLabel.setBounds(40, 120, 100, 20);
            this.add(this.rrcLabel);
            StyleUtil.Apply(rrcCombo);
            this.rrcCombo.setBounds(110, 120, 100, 20);
            this.rrcCombo.setToolTipText("Radio Resource Control Protocol");
            this.add(this.rrcCombo);
            StyleUtil.Apply(pdcpLabel);
            this.pdcpLabel.setText("PDCP");
            this.pdcpLabel.setBounds(40, 145, 100, 20);
            this.add(this.pdcpLabel);
            StyleUtil.Apply(pdcpCombo);
            this.pdcpCombo.setBounds(110, 145, 100, 20);
            this.pdcpCombo.setToolTipText("Packet Data Convergence Protocol");
            this.add(this.pdcpCombo);
            StyleUtil.Apply(rlcLabel);
            this.rlcLabel.setText("RLC");
            this.rlcLabel.setBounds(40, 170, 100, 20);
            this.add(this.rlcLabel);
            StyleUtil.Apply(rlcCombo);
            this.rlcCombo.setBounds(110, 170, 100, 20);
            this.rlcCombo.setToolTipText("Radio Link Control");
            this.add(this.rlcCombo);
            StyleUtil.Apply(macLabel);
            this.macLabel.setText("MAC");
            this.macLabel.setBounds(40, 195, 100, 20);
            this.add(this.macLabel);
            StyleUtil.Apply(macCombo);
            this.macCombo.setBounds(110, 195, 100, 20);
            this.macCombo.setToolTipText("Medium Access Control");
            this.add(this.macCombo);
            StyleUtil.Apply(phyLabel);
            this.phyLabel.setText("PHY");
            this.phyLabel.setBounds(40, 220, 100, 20);
            this.add(this.phyLabel);
            StyleUtil.Apply(phyCombo);
            this.phyCombo.setBounds(110, 220, 100, 20);
            this.phyCombo.setToolTipText("Physical Layer");
            this.add(this.phyCombo);
            StyleUtil.Apply(securityKeysBox);
            this.securityKeysBox.setToolTipText("Enable Security Keys");
            this.securityKeysBox.setText("Enable Security Keys");
            // Check boxes are 190 wide, spanning x 40 to 230, against 100 for the combos.
            this.securityKeysBox.setBounds(40, 245, 190, 20);
            this.add(this.securityKeysBox);
            StyleUtil.Apply(encryptedPayloadBox);
            this.encryptedPayloadBox.setToolTipText("Enable Encrypted Payload");
            this.encryptedPayloadBox.setText("Enable Encrypted Payload");
            this.encryptedPayloadBox.setBounds(40, 270, 190, 20);
            this.add(this.encryptedPayloadBox);
            StyleUtil.Apply(phySignalsBox);
            this.phySignalsBox.setToolTipText("Enable PHY Signals");
            this.phySignalsBox.setText("Enable PHY Signals");
            this.phySignalsBox.setBounds(40, 295, 190, 20);
            this.add(this.phySignalsBox);
        }
        catch(Exception e)
        {
            // Any exception while building is printed and swallowed, leaving a partly filled panel
            // and no error for the caller.
            e.printStackTrace();
        }

    }

    /**
     * First passes the panel's own enabled flag to SSEJFrame.EnableComps, then narrows the layer
     * rows; the later setEnabled calls override what EnableComps set for those controls, so the
     * order matters.
     */
    final void updateEnabledState()
    {
        final boolean enabled = this.isEnabled();
        SSEJFrame.EnableComps(this, enabled);
        // True only when the panel is enabled and the selected text equals entry 4 of
        // Settings.LOGGING_PROFILE_NAME; a disabled panel leaves every layer control disabled
        // whatever is selected.
        final boolean customLogProfileSelected = this.loggingProfileCombo.getSelectedItem().toString().equals(Settings.LOGGING_PROFILE_NAME[4]) && enabled;
        this.sipLabel.setEnabled(customLogProfileSelected);
        this.sipCombo.setEnabled(customLogProfileSelected);
        this.ipLabel.setEnabled(customLogProfileSelected);
        this.ipCombo.setEnabled(customLogProfileSelected);
        this.nasLabel.setEnabled(customLogProfileSelected);
        this.nasCombo.setEnabled(customLogProfileSelected);
        this.rrcLabel.setEnabled(customLogProfileSelected);
        this.rrcCombo.setEnabled(customLogProfileSelected);
        this.pdcpLabel.setEnabled(customLogProfileSelected);
        this.pdcpCombo.setEnabled(customLogProfileSelected);
        this.rlcLabel.setEnabled(customLogProfileSelected);
        this.rlcCombo.setEnabled(customLogProfileSelected);
        this.macLabel.setEnabled(customLogProfileSelected);
        this.macCombo.setEnabled(customLogProfileSelected);
        this.phyLabel.setEnabled(customLogProfileSelected);
        this.phyCombo.setEnabled(customLogProfileSelected);
        // The check boxes follow the same rule as the layer combos.
        this.securityKeysBox.setEnabled(customLogProfileSelected);
        this.encryptedPayloadBox.setEnabled(customLogProfileSelected);
        this.phySignalsBox.setEnabled(customLogProfileSelected);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Fired by the profile combo; re-applies the enabling rule for the new selection.
        this.updateEnabledState();
    }

    /**
     * 
     * @param full if the full set of user edits
     * @param logProfile the log profile to fill from the controls
     * @return error message, or null if valid
     */
    final String applySettings(SettingsData full, LogProfile logProfile)
    {
        try
        {
            // The eight levels are written into logProfile before any validation, so it holds the
            // edits even when an error message is returned.
            logProfile.setting.sip = sipCombo.getSelectedItem().toString();
            logProfile.setting.ip = ipCombo.getSelectedItem().toString();
            logProfile.setting.nas = nasCombo.getSelectedItem().toString();
            logProfile.setting.rrc = rrcCombo.getSelectedItem().toString();
            logProfile.setting.pdcp = pdcpCombo.getSelectedItem().toString();
            logProfile.setting.rlc = rlcCombo.getSelectedItem().toString();
            logProfile.setting.mac = macCombo.getSelectedItem().toString();
            logProfile.setting.phy = phyCombo.getSelectedItem().toString();

            String errorMsg;
            // With SettingsData, the profile name goes into full.settings and the check boxes into
            // logProfile; without it, the name goes into logProfile itself and its check-box
            // fields are left as they were.
            if (full != null)
            {
                logProfile.setting.displaySecurityKeys = securityKeysBox.isSelected();
                logProfile.setting.displayEncyptedPayload = encryptedPayloadBox.isSelected();
                logProfile.setting.savePhySignals = phySignalsBox.isSelected();
                
                full.settings.loggingProfileName = loggingProfileCombo.getSelectedItem().toString();
                // logProfile.validate runs only when full.settings.validate returned null, so the
                // first error found is the one returned.
                if ((errorMsg = full.settings.validate()) == null) errorMsg = logProfile.validate();
            }
            else // the check boxes are not applied here
            {
                logProfile.logProfileName = loggingProfileCombo.getSelectedItem().toString();
                errorMsg = logProfile.validate();
            }
            // Null means both checks passed.
            return errorMsg == null ? null : errorMsg; // OK
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            // Any Throwable becomes a returned message, its text or else its toString, so a
            // failure never comes back as null.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    /**
     * Mirror of applySettings: the profile name comes from full.settings when full is given, else
     * from logProfile, while levels and check boxes always come from logProfile, which is read in
     * both cases.
     */
    final void loadSettings(SettingsData full, LogProfile logProfile)
    {
        if (full != null)
        {
            DecimalMath.selectItem(loggingProfileCombo, Settings.LOGGING_PROFILE_NAME, full.settings.loggingProfileName);
        }
        else
        {
            DecimalMath.selectItem(loggingProfileCombo, Settings.LOGGING_PROFILE_NAME, logProfile.logProfileName);
        }
        DecimalMath.selectItem(sipCombo, LogSetting.LOG_LEVELS, logProfile.setting.sip);
        DecimalMath.selectItem(ipCombo, LogSetting.LOG_LEVELS, logProfile.setting.ip);
        DecimalMath.selectItem(nasCombo, LogSetting.LOG_LEVELS, logProfile.setting.nas);
        DecimalMath.selectItem(rrcCombo, LogSetting.LOG_LEVELS, logProfile.setting.rrc);
        DecimalMath.selectItem(pdcpCombo, LogSetting.LOG_LEVELS, logProfile.setting.pdcp);
        DecimalMath.selectItem(rlcCombo, LogSetting.LOG_LEVELS, logProfile.setting.rlc);
        DecimalMath.selectItem(macCombo, LogSetting.LOG_LEVELS, logProfile.setting.mac);
        DecimalMath.selectItem(phyCombo, LogSetting.LOG_LEVELS, logProfile.setting.phy);
        DecimalMath.setChecked(securityKeysBox, logProfile.setting.displaySecurityKeys);
        DecimalMath.setChecked(encryptedPayloadBox, logProfile.setting.displayEncyptedPayload);
        DecimalMath.setChecked(phySignalsBox, logProfile.setting.savePhySignals);
        // Run last so the enabled rows match the loaded profile whether or not setting the combo
        // reached actionPerformed.
        this.updateEnabledState();
    }

    /**
     * Hides the optional check boxes and updates the enabled state.
     */
    final void hideOptionalChecks()
    {
        // Hidden boxes keep their checked state, and applySettings still reads them when full is
        // non-null.
        this.securityKeysBox.setVisible(false);
        this.encryptedPayloadBox.setVisible(false);
        this.phySignalsBox.setVisible(false);
        this.updateEnabledState();
    }
}
