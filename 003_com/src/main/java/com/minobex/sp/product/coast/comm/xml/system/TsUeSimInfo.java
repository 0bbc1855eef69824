/*
 * Holds one SIM's active flag, name, provider and MDN as a leaf Tcl configuration node under a UE,
 * and converts itself to a UeNodePane.Sim for display. Callers read it either as a full attribute
 * list through getAllAttributes or one named value at a time through getAttribute.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.UeNodePane;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class TsUeSimInfo extends TclConfigNode
{
    private boolean active;
    private String name;
    private String provider;
    private String mdn;

    // Copy constructor
    public TsUeSimInfo(TsUeSimInfo sim)
    {
        super("TsUeSimInfo");
        // Copies all four fields; since they are a boolean and immutable strings, later changes to
        // the source do not reach the copy.
        copyFrom(sim);
    }

    public TsUeSimInfo(boolean active, String name, String provider, String mdn)
    {
        super("TsUeSimInfo");
        this.active = active;
        this.name = name;
        this.provider = provider;
        this.mdn = mdn;
    }

    public TsUeSimInfo()
    {
        super("TsUeSimInfo");
        // A fresh SIM starts inactive with empty text fields.
        active = false;
        name = "";
        provider = "";
        mdn = "";
    }

    public void copyFrom(TsUeSimInfo sim)
    {
        this.active = sim.active;
        this.name = sim.name;
        this.provider = sim.provider;
        this.mdn = sim.mdn;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getProvider()
    {
        return provider;
    }

    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    public String getMdn()
    {
        return mdn;
    }

    public void setMdn(String mdn)
    {
        this.mdn = mdn;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(":").append(active).append(":").append(name).append(":").append(provider).append(":").append(mdn);
        return sb.toString();
    }

    public UeNodePane.Sim toSim()
    {
        // Passes the four values in the order active, name, provider, mdn.
        return new UeNodePane.Sim(this.active, this.name, this.provider, this.mdn);
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Keys come out in alphabetical order, with Active added as a boolean value.
        TclUtil attributeList = new TclUtil();
        attributeList.add("Active", this.active);
        attributeList.add("Mdn", this.mdn);
        attributeList.add("Name", this.name);
        attributeList.add("Provider", this.provider);
        return attributeList.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
    {
        // Lower-casing makes lookups case-insensitive, so "MDN" and "mdn" both match.
        String attribute_name = attr.name.toLowerCase();
        if (attribute_name.equals("children") || attribute_name.startsWith("children-"))
        {
            // A SIM has no children, so any children query raises an error rather than returning
            // an empty list.
            throw TclUtil.NoChildrenMsg(this.tclName);
        }
        else if (attribute_name.equals("name"))
        {
            return TclUtil.CreatePair("Name", this.name);
        }
        else if (attribute_name.equals("provider"))
        {
            return TclUtil.CreatePair("Provider", this.provider);
        }
        else if (attribute_name.equals("mdn"))
        {
            // String.valueOf turns a null MDN into the text "null".
            return TclUtil.CreatePair("Mdn", String.valueOf(this.mdn));
        }
        else if (attribute_name.equals("active"))
        {
            return TclUtil.CreatePair("Active", this.active);
        }
        else
        {
            throw TclUtil.UnknownAttribute("TsUeSimInfo", attribute_name);
        }
    }
}
