package com.jalririx.ls.oran.simnovator.info;

import com.minobex.sp.common.Strings;

import java.util.Objects;

/** VLAN ids of an O-RU's control and user planes (1..4094). */
public class CellRuVlanInfo
{
    public Long cplaneVlanId = 1L;
    public Long uplaneVlanId = 2L;

    public CellRuVlanInfo()
    {
    }

    public CellRuVlanInfo(CellRuVlanInfo other)
    {
        cplaneVlanId = other.cplaneVlanId;
        uplaneVlanId = other.uplaneVlanId;
    }

    public String validate()
    {
        if (cplaneVlanId == null || cplaneVlanId < 1 || cplaneVlanId > 4094)
        {
            return Strings.GTEandLTE("cplaneVlanId", "1", "4094");
        }
        if (uplaneVlanId == null || uplaneVlanId < 1 || uplaneVlanId > 4094)
        {
            return Strings.GTEandLTE("uplaneVlanId", "1", "4094");
        }
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof CellRuVlanInfo && Objects.equals(cplaneVlanId, ((CellRuVlanInfo) obj).cplaneVlanId)
                && Objects.equals(uplaneVlanId, ((CellRuVlanInfo) obj).uplaneVlanId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(cplaneVlanId, uplaneVlanId);
    }

    @Override
    public String toString()
    {
        return "{\"cplaneVlanId\":" + cplaneVlanId + ",\"uplaneVlanId\":" + uplaneVlanId + "}";
    }
}
