package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Element;

/** The account a view request (system request 7) asked for: its &lt;account/&gt; element. */
public final class ViewAccountResponse extends SMSRspMessage
{
    private AccountInfo account = new AccountInfo();

    public AccountInfo getAccount() { return account; }
    public void setAccount(AccountInfo account) { this.account = account; }
    public String getError() { return getErrorMessage(); }

    public boolean parse(String xml)
    {
        return parseMessage(xml);
    }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + account.toXml();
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
