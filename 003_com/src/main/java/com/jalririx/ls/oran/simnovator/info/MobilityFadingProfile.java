package com.jalririx.ls.oran.simnovator.info;

import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.Objects;

/** The fading profile of a mobility profile: fading type, and for any type but awgn the MIMO correlation and Doppler frequency. */
public class MobilityFadingProfile
{
    public String fadingType = Mobility.FADING_TYPE_5G_NV[0].value;
    public String mimoCorrelation = Mobility.MIMO_CORRELATION_NV[0].value;
    public Long frequencyDoppler = 70L;

    public MobilityFadingProfile()
    {
    }

    public MobilityFadingProfile(MobilityFadingProfile other)
    {
        fadingType = other.fadingType;
        mimoCorrelation = other.mimoCorrelation;
        frequencyDoppler = other.frequencyDoppler;
    }

    public String validate()
    {
        if (NVPair.FindByValue(Mobility.FADING_TYPE_5G_NV, fadingType) == null)
        {
            return NVPair.OneOfValues(Mobility.FADING_TYPE_5G_NV, "fadingType");
        }
        if (!"awgn".equals(fadingType) && NVPair.FindByValue(Mobility.MIMO_CORRELATION_NV, mimoCorrelation) == null)
        {
            return NVPair.OneOfValues(Mobility.MIMO_CORRELATION_NV, "mimoCorrelation");
        }
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MobilityFadingProfile))
        {
            return false;
        }
        MobilityFadingProfile o = (MobilityFadingProfile) obj;
        return Objects.equals(fadingType, o.fadingType) && Objects.equals(mimoCorrelation, o.mimoCorrelation)
                && Objects.equals(frequencyDoppler, o.frequencyDoppler);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(fadingType, mimoCorrelation, frequencyDoppler);
    }
}
