package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalririx.ls.oran.simnovator.info.LogProfile;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;

/**
 * A DU nodal test: its Simnovators' configurations, the run options, the repository item it is
 * saved as (type 15) and the run id once started. Its JSON form is the configuration file:
 * {"simnovators":[{"simnovatorId", "cellConfig", "subsConfig", "userPlaneConfig",
 * "powerCycleConfig", "mobilityConfig", "customLogProfile", "settings", "coreTest", "dataTest"}]}.
 */
public class TestSessionConfig
{
    public ArrayList<TestSimnovatorConfig> simnovators = new ArrayList<>();
    private boolean keepTempFiles;
    private boolean retrieveDiagnostics;
    private int zipThreshold = 100;
    private int runId = -1;
    private RepositoryItemInfo info;

    /** With one default Simnovator configuration when asked. */
    public TestSessionConfig(boolean withSimnovator)
    {
        if (withSimnovator)
        {
            simnovators.add(new TestSimnovatorConfig());
        }
    }

    public void setSimnovators(ArrayList<TestSimnovatorConfig> l) { simnovators = l; }
    public boolean isKeepTempFiles() { return keepTempFiles; }
    public void setKeepTempFiles(boolean b) { keepTempFiles = b; }
    public boolean isRetrieveDiagnostics() { return retrieveDiagnostics; }
    public void setRetrieveDiagnostics(boolean b) { retrieveDiagnostics = b; }
    public long getZipThreshold() { return zipThreshold; }
    public void setZipThreshold(int mib) { zipThreshold = mib; }
    public int getRunId() { return runId; }
    public void setRunId(int id) { runId = id; }
    public RepositoryItemInfo getInfo() { return info; }
    public RepositoryItemInfo getRepositoryItem() { return info; }

    public void createInfo()
    {
        info = new RepositoryItemInfo(15);
    }

    public String toJson()
    {
        Gson gson = new Gson();
        JsonArray sims = new JsonArray();
        for (TestSimnovatorConfig c : simnovators)
        {
            JsonObject e = new JsonObject();
            e.addProperty("simnovatorId", c.simnovatorId);
            e.add("cellConfig", gson.toJsonTree(c.cellConfigData.cellConfig));
            e.add("subsConfig", gson.toJsonTree(c.subsConfigData.subsConfig));
            e.add("userPlaneConfig", gson.toJsonTree(c.userPlaneConfigData.userPlaneConfig));
            e.add("powerCycleConfig", gson.toJsonTree(c.powerCycleConfigData.powerCycleConfig));
            e.add("mobilityConfig", gson.toJsonTree(c.mobilityConfigData.mobilityConfig));
            e.add("customLogProfile", gson.toJsonTree(c.logProfile));
            e.add("settings", gson.toJsonTree(c.settingsData.settings));
            e.add("channelConfig", c.channelConfig);
            e.add("coreTest", test(c.coreTestDelay, c.coreTestInfo));
            e.add("dataTest", test(c.dataTestDelay, c.dataTestInfo));
            sims.add(e);
        }
        JsonObject root = new JsonObject();
        root.add("simnovators", sims);
        return gson.toJson(root);
    }

    private static JsonObject test(int delay, RepositoryItemInfo item)
    {
        JsonObject t = new JsonObject();
        t.addProperty("delay", delay);
        t.addProperty("id", item.getId());
        t.addProperty("uid", item.getUid());
        t.addProperty("name", item.getName());
        return t;
    }

    /** Reads the configurations of a toJson text (the core and data tests' delays; their items by name only). */
    public void fromJson(String json)
    {
        Gson gson = new Gson();
        simnovators = new ArrayList<>();
        for (var el : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("simnovators"))
        {
            JsonObject e = el.getAsJsonObject();
            TestSimnovatorConfig c = new TestSimnovatorConfig();
            c.simnovatorId = e.get("simnovatorId").getAsInt();
            c.cellConfigData.cellConfig.copyFrom(gson.fromJson(e.get("cellConfig"), c.cellConfigData.cellConfig.getClass()));
            c.subsConfigData.subsConfig.copyFrom(gson.fromJson(e.get("subsConfig"), c.subsConfigData.subsConfig.getClass()));
            c.userPlaneConfigData.userPlaneConfig.copyFrom(gson.fromJson(e.get("userPlaneConfig"), c.userPlaneConfigData.userPlaneConfig.getClass()));
            c.powerCycleConfigData.powerCycleConfig.copyFrom(gson.fromJson(e.get("powerCycleConfig"), c.powerCycleConfigData.powerCycleConfig.getClass()));
            c.mobilityConfigData.mobilityConfig.copyFrom(gson.fromJson(e.get("mobilityConfig"), c.mobilityConfigData.mobilityConfig.getClass()));
            c.setLogProfile(gson.fromJson(e.get("customLogProfile"), LogProfile.class));
            c.settingsData.settings.copyFrom(gson.fromJson(e.get("settings"), c.settingsData.settings.getClass()));
            c.channelConfig = e.has("channelConfig") ? e.getAsJsonObject("channelConfig") : new JsonObject();
            c.coreTestDelay = e.getAsJsonObject("coreTest").get("delay").getAsInt();
            c.dataTestDelay = e.getAsJsonObject("dataTest").get("delay").getAsInt();
            simnovators.add(c);
        }
    }

    /** As a test is listed for reconnecting: its name and run. */
    @Override
    public String toString()
    {
        return (info == null ? "<New>" : info.getName()) + " (run " + runId + ")";
    }
}
