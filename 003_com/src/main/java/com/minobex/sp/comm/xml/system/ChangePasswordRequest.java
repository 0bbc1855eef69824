package com.minobex.sp.comm.xml.system;

import com.minobex.sp.common.Encryption;

import org.w3c.dom.Element;

/**
 * Changes the logged-in user's password (system request 9): &lt;change_password old= new=/&gt;.
 * Both passwords travel encrypted, as at login.
 */
public final class ChangePasswordRequest extends Request
{
    private String oldPassword;
    private String newPassword;

    public String getOldPassword() { return oldPassword; }
    public String getNewPassword() { return newPassword; }

    public ChangePasswordRequest()
    {
    }

    public ChangePasswordRequest(String oldPassword, String newPassword)
    {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<change_password");
        attr(sb, "old", Encryption.Instance().encrypt(oldPassword));
        return attr(sb, "new", Encryption.Instance().encrypt(newPassword)).append("/>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            Element e = (Element) getFirstRootElement(xml);
            oldPassword = Encryption.Instance().decrypt(e.getAttribute("old"));
            newPassword = Encryption.Instance().decrypt(e.getAttribute("new"));
            return true;
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
