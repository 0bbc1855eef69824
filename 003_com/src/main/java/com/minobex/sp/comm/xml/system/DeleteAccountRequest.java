package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/** Deletes an account (system request 6): &lt;delete_account id= name=/&gt;. */
public final class DeleteAccountRequest extends Request
{
    private int id;
    private String userName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUserName() { return userName; }
    public void setUserName(String s) { userName = s; }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<delete_account");
        attr(sb, "id", id);
        return attr(sb, "name", userName).append("/>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            Element e = (Element) getFirstRootElement(xml);
            id = Integer.parseInt(e.getAttribute("id"));
            userName = e.getAttribute("name");
            return true;
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
