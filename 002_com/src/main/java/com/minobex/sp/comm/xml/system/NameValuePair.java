package com.minobex.sp.comm.xml.system;

/**
 * A name and its value, as carried by the "nvp" elements of NameValuePairsElement.
 */
public class NameValuePair
{
    private String name;
    private String value;

    public NameValuePair()
    {
    }

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public final String getName() { return name; }

    public final String getValue() { return value; }

    /** The value as written to XML; a missing value is written as an empty string. */
    public final String getValueStr() { return value == null ? "" : value; }

    public final void setName(String name) { this.name = name; }

    public final void setValue(String value) { this.value = value; }

    @Override
    public String toString() { return name + "=" + value; }
}
