/*
 * Builds a tabbed editor for one simulator's configuration, with Cell, Subscriber, User Plane,
 * Power Cycle, Mobility and Settings tabs over the config objects passed in. The constructor first
 * copies summary values into the shared context and creates five of the panels. It then wires the
 * cell panel's mobility listener, adds the tabs and loads every panel from the configs. The
 * Mobility tab at index 4 is enabled only while channelSim is on in the cell master config, on
 * load and whenever the cell panel reports a change. validate writes edits back panel by panel and
 * stops at the first error.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.CellConfigData;
import com.jalririx.ls.oran.simnovator.info.LogProfile;
import com.jalririx.ls.oran.simnovator.info.MobilityConfigData;
import com.jalririx.ls.oran.simnovator.info.PowerCycleConfigData;
import com.jalririx.ls.oran.simnovator.info.SettingsData;
import com.jalririx.ls.oran.simnovator.info.SubsConfigData;
import com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.widgets.SSEJFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DuNodalGui extends JPanel implements ActionListener
{
    /**
     * Every panel created in updateContext receives this same object, so the ids and counts
     * written into it are what those panels read.
     */
    public final DuNodalContext context = new DuNodalContext(ServerConnection.getInstance());

    public CellConfigData cellInfo;
    public SubsConfigData subInfo;
    public UserPlaneConfigData usrPlnInfo;
    public PowerCycleConfigData powerCycleInfo;
    public MobilityConfigData mobilityInfo;
    public SettingsData settingsInfo;
    public LogProfile logProfileInfo;

    public JTabbedPane jTabPaneConfig = new JTabbedPane();
    private CellPanel cellPanel;
    private SubscriberPanel subscriberPanel;
    private UserPlanePanel userPlanePanel;
    private PowerCyclePanel powerCyclePanel;
    private MobilityPanel mobilityPanel;
    /**
     * Built at field initialization, unlike the other five panels, which stay null until
     * updateContext runs.
     */
    private final SettingsPanel settingsPanel = new SettingsPanel();

    public DuNodalGui(CellConfigData cellInfo, SubsConfigData subInfo, UserPlaneConfigData usrPlnInfo, PowerCycleConfigData powerCycleInfo, MobilityConfigData mobilityInfo, LogProfile logProfileInfo, SettingsData settingsInfo, int simNovatorId, String simNovatorType)
    {
        try
        {
            this.cellInfo = cellInfo;
            this.subInfo = subInfo;
            this.usrPlnInfo = usrPlnInfo;
            this.powerCycleInfo = powerCycleInfo;
            this.mobilityInfo = mobilityInfo;
            this.logProfileInfo = logProfileInfo;
            this.settingsInfo = settingsInfo;

            // Has to come before the listener and tab wiring below, because it is what creates the
            // cell, subscriber, user plane, power cycle and mobility panels. Any exception from
            // here on is only printed, leaving a partly built panel.
            updateContext(simNovatorId,simNovatorType,cellInfo,subInfo,usrPlnInfo,powerCycleInfo,mobilityInfo);

            final DuNodalGui gui = this;

            this.setLayout(new BorderLayout());

            //When the cell panel reports a mobility change, enable or disable the mobility tab
            cellPanel.addMobilityUpdateListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent event)
                {
                    // Index 4 is the Mobility tab, the fifth one added below. A SELECTED event
                    // enables it and the mobility panel, and any other state change disables both.
                    boolean isSelected = event.getStateChange() == ItemEvent.SELECTED;
                    gui.jTabPaneConfig.setEnabledAt(4, isSelected);
                    gui.mobilityPanel.setEnabled(isSelected);
                    gui.mobilityPanel.updateEnabledState();
                }
            });

            // The order of these calls fixes the tab indexes: Cell 0, Subscriber 1, User Plane 2,
            // Power Cycle 3, Mobility 4, Settings 5.
            gui.jTabPaneConfig.add("Cell",              gui.cellPanel);
            gui.jTabPaneConfig.add("Subscriber",        gui.subscriberPanel);
            gui.jTabPaneConfig.add("User Plane",        gui.userPlanePanel);
            gui.jTabPaneConfig.add("Power Cycle",       gui.powerCyclePanel);
            gui.jTabPaneConfig.add("Mobility",          gui.mobilityPanel);
            gui.jTabPaneConfig.add("Settings",          gui.settingsPanel);
            this.add(gui.jTabPaneConfig, BorderLayout.CENTER);

            this.updateDisplay(cellInfo, subInfo, usrPlnInfo, powerCycleInfo, mobilityInfo, logProfileInfo, settingsInfo);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the simulator id and type, the cell count, the master RU value and one entry per
     * subscriber profile into the context, then creates new instances of five panels around it.
     * Each call replaces those panel fields; the constructor is what adds them to the tabs.
     */
    public void updateContext(int simNovatorId, String simNovatorType, CellConfigData cellInfo, SubsConfigData subInfo, UserPlaneConfigData usrPlnInfo, PowerCycleConfigData powerCycleInfo, MobilityConfigData mobilityInfo)
    {
        context.simnovatorId = simNovatorId;
        context.simnovatorType = simNovatorType;
        context.cells.numCells = cellInfo.cellConfig.cells.size();
        context.cells.ru = cellInfo.cellConfig.master.ru;
        context.subs.numProfiles = subInfo.subsConfig.subs.size();
        // Cleared first so that a repeated call does not append to the old list. With three
        // subscriber profiles, numProfiles is 3 and the list ends with three entries.
        context.subs.subscribers.clear();
        for (int i=0; i<subInfo.subsConfig.subs.size(); ++i)
        {
            DuNodalContext.SubsDetail subs = new DuNodalContext.SubsDetail();
            subs.numUes = subInfo.subsConfig.subs.get(i).ueCount;
            // The profile's SIM algorithm, read by the user plane panels.
            subs.simAlgorithm = subInfo.subsConfig.subs.get(i).algorithm;
            context.subs.subscribers.add(subs);
        }
        usrPlnInfo.userPlaneConfig.profiles.size();
        powerCycleInfo.powerCycleConfig.profiles.size();
        mobilityInfo.mobilityConfig.profiles.size();

        cellPanel       = new CellPanel(context);
        subscriberPanel = new SubscriberPanel(context);
        userPlanePanel  = new UserPlanePanel(context);
        powerCyclePanel = new PowerCyclePanel(context);
        mobilityPanel   = new MobilityPanel(context);
    }

    /**
     * Loads each panel from its config, then sets the Mobility tab and panel from channelSim. A
     * config with channel simulation off therefore shows the tab disabled, whatever the mobility
     * panel loaded.
     */
    public void updateDisplay(CellConfigData cellInfo, SubsConfigData subInfo, UserPlaneConfigData usrPlnInfo, PowerCycleConfigData powerCycleInfo, MobilityConfigData mobilityInfo, LogProfile logProfileInfo, SettingsData settingsInfo)
    {
        cellPanel.loadFromConfig(cellInfo);
        subscriberPanel.updateDisplay(subInfo);
        userPlanePanel.updateDisplay2(usrPlnInfo);
        powerCyclePanel.loadConfig(powerCycleInfo);
        mobilityPanel.loadConfig(mobilityInfo);
        settingsPanel.loadSettings(settingsInfo, logProfileInfo);
        
        boolean enable = cellInfo.cellConfig.master.channelSim;
        jTabPaneConfig.setEnabledAt(4, enable);
        mobilityPanel.setEnabled(enable);
        mobilityPanel.updateEnabledState();
    }

    public void updateSimnovatorInfo(int simnovatorId, String simnovatorType)
    {
        context.simnovatorId = simnovatorId;
        context.simnovatorType = simnovatorType;
        // Only the cell panel is asked to refresh after the context changes.
        cellPanel.refreshControls();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Any action event, whatever its source, reapplies the enabled state to every tab.
        enableFields();
    }

    /**
     * Hands each tab's values to its matching config in tab order and returns null when all pass.
     * On the first non-null message, that tab is selected and the message is returned, and no
     * later panel runs. For example, a subscriber error returns before the user plane, power
     * cycle, mobility or settings panels are checked.
     */
    public String validate(CellConfigData cellInfo, SubsConfigData subInfo, UserPlaneConfigData usrPlnInfo, PowerCycleConfigData powerCycleInfo, MobilityConfigData mobilityInfo, LogProfile logProfileInfo, SettingsData settingsInfo)
    {
        try 
        {
            String result = null;
            
            result = cellPanel.applyToConfig(cellInfo);
            if(result != null) {jTabPaneConfig.setSelectedComponent(cellPanel); return result;}
            
            result = subscriberPanel.validate(subInfo);
            if(result != null) {jTabPaneConfig.setSelectedComponent(subscriberPanel); return result;}
            
            result = userPlanePanel.validate(usrPlnInfo);
            if(result != null) {jTabPaneConfig.setSelectedComponent(userPlanePanel); return result;}
            
            result = powerCyclePanel.validateInput(powerCycleInfo);
            if(result != null) {jTabPaneConfig.setSelectedComponent(powerCyclePanel); return result;}
            
            // Reads channelSim after the cell panel has processed cellInfo above. The mobility
            // panel is skipped entirely when it is off, matching its disabled tab.
            if(cellInfo.cellConfig.master.channelSim)
            {
                result = mobilityPanel.applyToConfig(mobilityInfo);
                if(result != null) {jTabPaneConfig.setSelectedComponent(mobilityPanel); return result;}
            }
            
            result = settingsPanel.applySettings(settingsInfo, logProfileInfo);
            if(result != null) {jTabPaneConfig.setSelectedComponent(settingsPanel); return result;}

            return null;
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
            // Falls back to the exception's string form when its message is null, so callers never read it as success.
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
    }

    /**
     * Pushes this panel's enabled state to all child components, then to each panel followed by
     * that panel's own refresh call.
     */
    public void enableFields()
    {
        SSEJFrame.EnableComps(this, this.isEnabled());
        // The tab strip stays enabled even when this panel is disabled, so tabs can still be
        // switched.
        jTabPaneConfig.setEnabled(true);
        
        cellPanel.setEnabled(this.isEnabled());
        cellPanel.refreshControls();
        subscriberPanel.setEnabled(this.isEnabled());
        subscriberPanel.enableFields();
        powerCyclePanel.setEnabled(this.isEnabled());
        powerCyclePanel.refreshState();
        
        // Uses the cellInfo field stored by the constructor, not an argument. Mobility stays
        // disabled while that config has channel simulation off, whatever this panel's state.
        boolean enable = cellInfo.cellConfig.master.channelSim;
        mobilityPanel.setEnabled(enable && this.isEnabled());
        mobilityPanel.updateEnabledState();
        
        userPlanePanel.setEnabled(this.isEnabled()); 
        userPlanePanel.refreshEnabled();

        settingsPanel.setEnabled(this.isEnabled());
        settingsPanel.updateEnabledState();
    }

    /**
     * Runs only the settings panel's check and returns its message or null, without switching
     * tabs.
     */
    final String validateSettings(SettingsData settingsInfo, LogProfile logProfileInfo)
    {
        return settingsPanel.applySettings(settingsInfo, logProfileInfo);
    }
} //end DuNodalGui class
