package com.jalririx.ls.oran.simnovator.info;

/** The fading profile of a mobility profile; it carries no settings of its own yet. */
public class MobilityFadingProfile
{
    public MobilityFadingProfile()
    {
    }

    public MobilityFadingProfile(MobilityFadingProfile other)
    {
    }

    public String validate()
    {
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof MobilityFadingProfile;
    }

    @Override
    public int hashCode()
    {
        return 1;
    }

    @Override
    public String toString()
    {
        return "{}";
    }
}
