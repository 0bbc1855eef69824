package com.jalririx.ls.oran.simnovator.info;

import java.util.Objects;

/** Wraps the SubsConfig of a DU nodal test, as the other *ConfigData classes wrap theirs. */
public class SubsConfigData
{
    public SubsConfig subsConfig = new SubsConfig();

    public void copyFrom(SubsConfigData from)
    {
        subsConfig = new SubsConfig();
        subsConfig.copyFrom(from.subsConfig);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof SubsConfigData && Objects.equals(subsConfig, ((SubsConfigData) o).subsConfig);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(subsConfig);
    }
}
