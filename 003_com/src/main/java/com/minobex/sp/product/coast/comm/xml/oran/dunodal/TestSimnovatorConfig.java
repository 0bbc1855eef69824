package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.google.gson.JsonObject;
import com.jalririx.ls.oran.simnovator.info.CellConfigData;
import com.jalririx.ls.oran.simnovator.info.LogProfile;
import com.jalririx.ls.oran.simnovator.info.MobilityConfigData;
import com.jalririx.ls.oran.simnovator.info.PowerCycleConfigData;
import com.jalririx.ls.oran.simnovator.info.SettingsData;
import com.jalririx.ls.oran.simnovator.info.SubsConfigData;
import com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

/**
 * What one Simnovator runs in a DU nodal test: its id, the cell, subscriber, user plane, power
 * cycle, mobility, log and settings configurations, the Vertex channel configuration, and the
 * core and data tests (repository items) started after a delay.
 */
public class TestSimnovatorConfig
{
    public int simnovatorId = -1;
    public CellConfigData cellConfigData = new CellConfigData();
    public SubsConfigData subsConfigData = new SubsConfigData();
    public UserPlaneConfigData userPlaneConfigData = new UserPlaneConfigData();
    public PowerCycleConfigData powerCycleConfigData = new PowerCycleConfigData();
    public MobilityConfigData mobilityConfigData = new MobilityConfigData();
    public LogProfile logProfile = new LogProfile();
    public SettingsData settingsData = new SettingsData();
    public JsonObject channelConfig = new JsonObject();
    public boolean coreTestEnabled;
    public int coreTestDelay;
    public RepositoryItemInfo coreTestInfo = new RepositoryItemInfo(2);
    public int dataTestDelay;
    public RepositoryItemInfo dataTestInfo = new RepositoryItemInfo(2);

    public void setLogProfile(LogProfile p) { logProfile = new LogProfile(p); }
    public void setCellConfigData(CellConfigData d) { cellConfigData = d; }
    public void setSubsConfigData(SubsConfigData d) { subsConfigData = d; }
    public void setUserPlaneConfigData(UserPlaneConfigData d) { userPlaneConfigData = d; }
    public void setPowerCycleConfigData(PowerCycleConfigData d) { powerCycleConfigData = d; }
    public void setMobilityConfigData(MobilityConfigData d) { mobilityConfigData = d; }
    public void setSettingsData(SettingsData d) { settingsData = d; }
    public void setChannelConfig(JsonObject c) { channelConfig = c; }

    /** Null when the configurations are valid, else the first message. */
    public String validate()
    {
        String err = simnovatorId < 0 ? "simnovatorId must be set" : cellConfigData.cellConfig.validate();
        if (err == null) err = subsConfigData.subsConfig.validate();
        if (err == null) err = userPlaneConfigData.userPlaneConfig.validate(subsConfigData.subsConfig.subs.size());
        if (err == null) err = mobilityConfigData.mobilityConfig.validate(subsConfigData.subsConfig.subs.size());
        if (err == null) err = powerCycleConfigData.powerCycleConfig.validate(subsConfigData.subsConfig.subs.size());
        if (err == null) err = settingsData.settings.validate();
        return err == null ? logProfile.validate() : err;
    }
}
