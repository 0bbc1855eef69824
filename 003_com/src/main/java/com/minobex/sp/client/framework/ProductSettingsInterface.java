package com.minobex.sp.client.framework;

import com.minobex.sp.client.gui.ClientSettingsFrame;
import com.minobex.sp.common.ValidationException;

/** A product's own pages of the Client Settings window (ClientSettingsFrame.setProductSettings). */
public interface ProductSettingsInterface
{
    /** Adds the product's categories (ClientSettingsFrame.insertCategory). */
    void addProductClientSettings(ClientSettingsFrame settingsFrame);

    /** Stores the product's settings in the client preferences; throws when one is invalid. */
    void saveProductClientSettings() throws ValidationException;
}
