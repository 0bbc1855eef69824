package com.jalririx.ls.oran.simnovator.info;

import java.util.ArrayList;
import java.util.Objects;

/** The subscriber profiles of a DU nodal test: 1 to MAX_SUBS profiles, each a Subscriber. */
public class SubsConfig
{
    public static final int MAX_SUBS = 8;
    public static final String[] NUM_SUBS = { "1", "2", "3", "4", "5", "6", "7", "8" };

    public ArrayList<Subscriber> subs = new ArrayList<>();

    public SubsConfig()
    {
        subs.add(new Subscriber(0));
    }

    public void copyFrom(SubsConfig from)
    {
        subs = new ArrayList<>();
        for (Subscriber s : from.subs)
        {
            subs.add(new Subscriber(s));
        }
    }

    /** Null when valid, else the first profile's message. */
    public String validate()
    {
        if (subs == null || subs.isEmpty() || subs.size() > MAX_SUBS)
        {
            return "subsConfig.subs must hold 1 to " + MAX_SUBS + " profiles";
        }
        for (int i = 0; i < subs.size(); i++)
        {
            String err = subs.get(i).validate();
            if (err != null)
            {
                return "subsConfig.subs(" + i + ")." + err;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof SubsConfig && Objects.equals(subs, ((SubsConfig) o).subs);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(subs);
    }
}
