package com.minobex.sp.client.framework;

/** The login window the main window returns to on logout. */
public interface AppletLogoutInterface
{
    void logout();
}
