package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/** Asks for an account by user name (system request 7): &lt;view_account name=/&gt;. */
public final class ViewAccountRequest extends Request
{
    public String userName;

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return attr(new StringBuilder(formatDocument ? XML_HEADER : "").append("<view_account"), "name", userName).append("/>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            userName = ((Element) getFirstRootElement(xml)).getAttribute("name");
            return true;
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
