package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/** Creates an account (system request 4): &lt;add_account&gt;&lt;account .../&gt;&lt;/add_account&gt;. */
public class AddAccountRequest extends Request
{
    private AccountInfo account = new AccountInfo();

    public AccountInfo getAccount() { return account; }
    public void setAccount(AccountInfo account) { this.account = account; }

    protected String tag() { return "add_account"; }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<" + tag() + ">" + account.toXml() + "</" + tag() + ">";
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            return account.parse((Element) getFirstRootElement(xml));
        }
        catch (RuntimeException e)
        {
            setErrorMessage(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
