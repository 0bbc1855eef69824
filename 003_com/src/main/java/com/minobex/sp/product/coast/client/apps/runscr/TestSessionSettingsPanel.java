package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.client.framework.ClientPreferences;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The Client Settings' Test Session page: whether the client asks the TAS for the user's
 * disconnected test sessions after login (ProductLoginAction reads the same preference).
 */
public class TestSessionSettingsPanel extends JPanel
{
    private final JCheckBox noDisconnectedCheck = new JCheckBox("Do not check for disconnected test sessions at login");

    public TestSessionSettingsPanel()
    {
        super(new FlowLayout(FlowLayout.LEFT));
        add(noDisconnectedCheck);
    }

    public void load()
    {
        noDisconnectedCheck.setSelected("true".equals(ClientPreferences.getInstance().get(ClientPrefKeys.NO_DISCONNECTED_TEST_CHECK.getKey())));
    }

    public void save()
    {
        ClientPreferences.getInstance().put(ClientPrefKeys.NO_DISCONNECTED_TEST_CHECK.getKey(), String.valueOf(noDisconnectedCheck.isSelected()));
    }
}
