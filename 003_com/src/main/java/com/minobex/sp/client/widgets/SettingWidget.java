package com.minobex.sp.client.widgets;

import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.comm.xml.system.NameValue;

import javax.swing.JCheckBox;

/** A yes/no client preference of the Client Settings window: shows it, and hands back the chosen value. */
public class SettingWidget extends JCheckBox
{
    private ClientPrefKeys setting;

    public void configure(ClientPrefKeys setting)
    {
        this.setting = setting;
        setText(setting.getLabel());
        setSelected(setting.isSet());
    }

    /** The key and the chosen value, "true" or "false". */
    public NameValue getSetting()
    {
        return new NameValue(setting.getKey(), String.valueOf(isSelected()));
    }
}
