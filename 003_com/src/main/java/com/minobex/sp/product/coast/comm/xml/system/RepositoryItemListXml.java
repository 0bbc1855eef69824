package com.minobex.sp.product.coast.comm.xml.system;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** A list of repository items as text: the repo_items element of RepositoryItemInfoElement. */
public class RepositoryItemListXml extends RepositoryItemInfoElement
{
    public void write(StringBuilder xml, List<RepositoryItemInfo> items)
    {
        formatList(xml, items);
    }

    /** Adds the items of the text to the list; false, with getError() set, when it is no item list. */
    public boolean parse(String xml, List<RepositoryItemInfo> items)
    {
        setErrorMessage(null);
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            // an empty list parses as false without an error
            if (parseList(root, items) || (getErrorMessage() == null && root.getNodeName().equals(ELEMENT_LIST)))
            {
                return true;
            }
        }
        catch (Exception e)
        {
            setErrorMessage(e.getMessage());
        }
        if (getErrorMessage() == null)
        {
            setErrorMessage("Invalid item list");
        }
        return false;
    }

    public String getError()
    {
        return getErrorMessage();
    }
}
