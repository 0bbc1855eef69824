package com.minobex.sp.product.coast.comm.xml.system;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The server's answer to a RepositoryQueryRequest (open_repository_item_rsp): the XML of the item
 * it encloses.
 */
public class TestCaseQueryResponse
{
    private String data;
    private String error;

    /** False (getError() telling why) when the reply encloses no item. */
    public boolean parse(String body)
    {
        OpenRepositoryItemRspMessage rsp = new OpenRepositoryItemRspMessage();
        if (body == null || !rsp.parseMessage(body) || rsp.getEnclosedItem() == null)
        {
            error = "The reply holds no repository item";
            return false;
        }
        try
        {
            StringWriter w = new StringWriter();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(rsp.getEnclosedItem()), new StreamResult(w));
            data = w.toString();
            return true;
        }
        catch (Exception e)
        {
            error = e.getMessage();
            return false;
        }
    }

    public String getData()
    {
        return data;
    }

    public String getXml()
    {
        return data;
    }

    public String getError()
    {
        return error;
    }
}
