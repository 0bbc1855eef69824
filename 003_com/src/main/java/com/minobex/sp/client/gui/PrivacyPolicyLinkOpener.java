package com.minobex.sp.client.gui;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

/** Opens the OOKLA privacy policy in the browser when its link is clicked. */
final class PrivacyPolicyLinkOpener extends MouseAdapter
{
    PrivacyPolicyLinkOpener(LoginActions actions)
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        try
        {
            Desktop.getDesktop().browse(new URI("http://www.speedtest.net/privacy"));
        }
        catch (Exception ex)
        {
            com.minobex.sp.client.framework.ClientLog.log("Cannot open the privacy policy: " + ex);
        }
    }
}
