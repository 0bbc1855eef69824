package com.minobex.sp.client.gui;

import com.minobex.sp.comm.xml.system.OidcInfo;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The OIDC fields of the Server Settings' user authentication page (auth URL, its query, redirect URL and name property). */
final class OidcPanel extends JPanel
{
    final OidcSettingsPanel form = new OidcSettingsPanel(false);

    OidcPanel()
    {
        super(new BorderLayout());
        add(form, BorderLayout.CENTER);
    }

    void load(OidcInfo info)
    {
        OidcSettingsPanel.OidcSettings s = new OidcSettingsPanel.OidcSettings();
        s.authUrl = info.authUrl;
        s.tokenUrl = info.tokenUrl;
        s.clientId = info.clientId;
        s.clientSecret = info.clientSecret;
        s.infoUrl = info.infoUrl;
        s.redirectUrl = info.getCallbackUrl();
        s.queryParams = info.authUrlQueryParameters.getMap();
        s.namePropertyName = info.nameProperty;
        form.loadSettings(s);
    }

    /** Copies the form into the settings (the client secret encrypted); returns the error to show, or null. */
    String save(OidcInfo info)
    {
        OidcSettingsPanel.OidcSettings s = new OidcSettingsPanel.OidcSettings();
        String error = form.applySettings(s);
        if (error != null)
        {
            return error;
        }
        info.authUrl = s.authUrl;
        info.tokenUrl = s.tokenUrl;
        info.clientId = s.clientId;
        info.clientSecret = s.clientSecret;
        info.infoUrl = s.infoUrl;
        info.authUrlQueryParameters.setAll(s.queryParams);
        info.nameProperty = s.namePropertyName;
        return info.validate();
    }
}
