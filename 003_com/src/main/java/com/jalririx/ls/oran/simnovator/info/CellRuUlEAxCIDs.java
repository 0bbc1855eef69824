package com.jalririx.ls.oran.simnovator.info;

import com.minobex.sp.common.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Uplink eAxC ids of an O-RU for section types 1 and 3 (0..65536 each), as CellRuDlEAxCIDs for the downlink. */
public class CellRuUlEAxCIDs
{
    public ArrayList<Long> sectionType1 = new ArrayList<>(List.of(0L, 1L));
    public ArrayList<Long> sectionType3 = new ArrayList<>(List.of(2L, 3L));

    public CellRuUlEAxCIDs()
    {
    }

    public CellRuUlEAxCIDs(CellRuUlEAxCIDs other)
    {
        sectionType1 = new ArrayList<>(other.sectionType1);
        sectionType3 = new ArrayList<>(other.sectionType3);
    }

    public String validate()
    {
        for (int i = 0; i < sectionType1.size(); ++i)
        {
            if (sectionType1.get(i) == null || sectionType1.get(i) < 0 || sectionType1.get(i) > 65536)
            {
                return Strings.GTEandLTE("sectionType1 : " + i, "0", "65536");
            }
        }
        for (int i = 0; i < sectionType3.size(); ++i)
        {
            if (sectionType3.get(i) == null || sectionType3.get(i) < 0 || sectionType3.get(i) > 65536)
            {
                return Strings.GTEandLTE("sectionType3 : " + i, "0", "65536");
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof CellRuUlEAxCIDs && Objects.equals(sectionType1, ((CellRuUlEAxCIDs) obj).sectionType1)
                && Objects.equals(sectionType3, ((CellRuUlEAxCIDs) obj).sectionType3);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(sectionType1, sectionType3);
    }

    @Override
    public String toString()
    {
        return "{\"sectionType1\":" + sectionType1 + ",\"sectionType3\":" + sectionType3 + "}";
    }
}
