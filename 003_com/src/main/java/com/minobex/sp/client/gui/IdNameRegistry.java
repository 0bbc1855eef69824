package com.minobex.sp.client.gui;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.TestDataFileRef;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** The user accounts of the TAS, by name and id. */
public final class IdNameRegistry extends AbstractList<IdNamePair>
{
    private final List<NameValuePair> accounts;

    IdNameRegistry(List<NameValuePair> accounts)
    {
        this.accounts = accounts;
    }

    @Override
    public IdNamePair get(int i) { return getEntries().get(i); }

    @Override
    public int size() { return accounts.size(); }

    public String[] getUserNames()
    {
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = accounts.get(i).getName();
        }
        return names;
    }

    /** The id of the named user, null when there is none. */
    public Integer getUserId(String name)
    {
        for (NameValuePair a : accounts)
        {
            if (a.getName().equals(name))
            {
                return Integer.valueOf(a.getValue());
            }
        }
        return null;
    }

    public ArrayList<TestDataFileRef> getEntries()
    {
        ArrayList<TestDataFileRef> entries = new ArrayList<TestDataFileRef>();
        for (NameValuePair a : accounts)
        {
            entries.add(new TestDataFileRef(Integer.parseInt(a.getValue()), a.getName()));
        }
        return entries;
    }

    /** The name of the id, null when there is none. */
    public String getName(int id)
    {
        for (NameValuePair a : accounts)
        {
            if (a.getValue().equals(String.valueOf(id)))
            {
                return a.getName();
            }
        }
        return null;
    }

    public String lookupName(int id) { return getName(id); }

    String getUserName(Integer id)
    {
        String name = getName(id);
        return name == null ? String.valueOf(id) : name;
    }
}
