package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.common.HttpResult;

import java.io.File;

/**
 * The SSH sign-on for test servers set in the client preferences: user name (ssh.user) and,
 * optionally, a private key file (ssh.key_file). None set means the default account.
 */
public final class CredentialsProvider
{
    /** The user and key file (null for a password login); null when no user is set. */
    public HttpResult<String, File> getCredentials()
    {
        ClientPreferences prefs = ClientPreferences.getInstance();
        String user = prefs.get("ssh.user");
        if (user == null || user.trim().isEmpty())
        {
            return null;
        }
        String key = prefs.get("ssh.key_file");
        return new HttpResult<String, File>(user.trim(), key == null || key.trim().isEmpty() ? null : new File(key.trim()));
    }
}
