package com.minobex.sp.client.gui;

import com.minobex.sp.comm.xml.system.OauthPasswordInfo;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The OAuth password-grant fields of the Server Settings' user authentication page (the token, client, info and email domain form). */
final class OauthPanel extends JPanel
{
    final OidcSettingsPanel form = new OidcSettingsPanel(true);

    OauthPanel()
    {
        super(new BorderLayout());
        add(form, BorderLayout.CENTER);
    }

    void load(OauthPasswordInfo info)
    {
        OidcSettingsPanel.OidcSettings s = new OidcSettingsPanel.OidcSettings();
        s.tokenUrl = info.tokenUrl;
        s.clientId = info.clientId;
        s.clientSecret = info.clientSecret;
        s.infoUrl = info.infoUrl;
        s.emailDomainEnabled = info.enableEmailDomain;
        s.emailDomain = info.emailDomain;
        form.loadSettings(s);
    }

    /** Copies the form into the settings (the client secret encrypted); returns the error to show, or null. */
    String save(OauthPasswordInfo info)
    {
        OidcSettingsPanel.OidcSettings s = new OidcSettingsPanel.OidcSettings();
        String error = form.applySettings(s);
        if (error != null)
        {
            return error;
        }
        info.tokenUrl = s.tokenUrl;
        info.clientId = s.clientId;
        info.clientSecret = s.clientSecret;
        info.infoUrl = s.infoUrl;
        info.enableEmailDomain = s.emailDomainEnabled;
        info.emailDomain = s.emailDomain;
        return info.validate();
    }
}
