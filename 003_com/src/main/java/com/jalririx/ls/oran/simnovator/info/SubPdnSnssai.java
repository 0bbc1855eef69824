package com.jalririx.ls.oran.simnovator.info;

import com.minobex.sp.common.Strings;

import java.util.Objects;

/** One network slice (S-NSSAI) of a subscriber: slice/service type and slice differentiator. */
public class SubPdnSnssai
{
    public Long sst;
    public Long sd;

    public SubPdnSnssai()
    {
    }

    public SubPdnSnssai(SubPdnSnssai other)
    {
        sst = other.sst;
        sd = other.sd;
    }

    /** Null when valid, else the message naming the slice by its index. */
    public String validate(int index)
    {
        if (sst != null && (sst < 1 || sst > 255))
        {
            return Strings.GTEandLTE("sst " + index, "1", "255");
        }
        if (sd != null && (sd < 1 || sd > 255))
        {
            return Strings.GTEandLTE("sd " + index, "1", "255");
        }
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof SubPdnSnssai && Objects.equals(sst, ((SubPdnSnssai) obj).sst) && Objects.equals(sd, ((SubPdnSnssai) obj).sd);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(sst, sd);
    }

    @Override
    public String toString()
    {
        return "{\"sst\":" + sst + ",\"sd\":" + sd + "}";
    }
}
