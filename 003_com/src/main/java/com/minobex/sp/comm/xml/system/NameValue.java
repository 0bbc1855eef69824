package com.minobex.sp.comm.xml.system;

/**
 * A name and its value as the client's lists and settings use it: the key is the name, the
 * payload (and a tab's title) is the value.
 */
public class NameValue extends NameValuePair
{
    public NameValue(String name, String value)
    {
        super(name, value);
    }

    public final String getKey() { return getName(); }

    public final String getPayload() { return getValue(); }

    public final String getTitle() { return getValue(); }

    @Override
    public String toString() { return getName(); }
}
