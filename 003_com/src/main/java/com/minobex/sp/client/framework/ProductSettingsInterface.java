package com.minobex.sp.client.framework;

import com.minobex.sp.client.gui.ClientSettingsFrame;
import com.minobex.sp.common.ValidationException;

/**
 * The product's pages of the Client Settings window (set with ClientSettingsFrame.setProductSettings):
 * added when the window is built, saved before the client preferences are written.
 */
public interface ProductSettingsInterface
{
    void addProductClientSettings(ClientSettingsFrame settingsPanel);

    void saveProductClientSettings() throws ValidationException;
}
