package com.jalririx.ls.oran.simnovator.info;

import java.util.Objects;

/** A log profile of a DU nodal test: its name (one of Settings.LOGGING_PROFILE_NAME) and, for the custom one, the per-layer settings. */
public class LogProfile
{
    public String logProfileName = Settings.LOGGING_PROFILE_NAME[0];
    public LogSetting setting = new LogSetting();

    public LogProfile()
    {
    }

    public LogProfile(LogProfile o)
    {
        copyFrom(o);
    }

    public void copyFrom(LogProfile o)
    {
        logProfileName = o.logProfileName;
        setting = new LogSetting(o.setting);
    }

    public String validate()
    {
        if (!com.minobex.sp.common.Strings.Contains(Settings.LOGGING_PROFILE_NAME, logProfileName))
        {
            return com.minobex.sp.common.Strings.OneOf("logProfileName", Settings.LOGGING_PROFILE_NAME);
        }
        return setting.validate();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof LogProfile && Objects.equals(logProfileName, ((LogProfile) o).logProfileName)
                && Objects.equals(setting, ((LogProfile) o).setting);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(logProfileName, setting);
    }
}
