package com.minobex.sp.product.coast.comm.xml.system;

import org.w3c.dom.Node;

/** The TAS's answer to a SaveRequest: the item as it was saved (save_repository_item_rsp). */
public class SaveResult
{
    private final SaveRepositoryItemRspMessage rsp = new SaveRepositoryItemRspMessage();

    public boolean parse(String xml)
    {
        return rsp.parseMessage(xml);
    }

    /** The saved item's element. */
    public Node getXml()
    {
        return rsp.getEnclosedItem();
    }

    public String getErrorMessage()
    {
        return rsp.getErrorMessage();
    }
}
