package com.minobex.sp.comm.xml.system;

/** One setting of a settings object (key and value), as it travels in a ParamList. */
public class ConfigEntry extends NameValue
{
    public ConfigEntry(String key, String value)
    {
        super(key, value);
    }
}
