package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads the &lt;simnovator&gt; element of a Simnovator change notification (the node itself or the first one below it) into the info set before. */
public class SimnovatorParser
{
    private SimnovatorInfo info;

    public void setInfo(SimnovatorInfo info)
    {
        this.info = info;
    }

    public SimnovatorInfo getInfo()
    {
        return info;
    }

    /** False when there is no &lt;simnovator&gt; element or its attributes do not parse. */
    public boolean parse(Node node)
    {
        Element e = null;
        if (node instanceof Element)
        {
            NodeList l = ((Element) node).getElementsByTagName("simnovator");
            e = "simnovator".equals(node.getNodeName()) ? (Element) node : (Element) l.item(0);
        }
        try
        {
            info.parse(e);
            return true;
        }
        catch (RuntimeException ex)
        {
            return false;
        }
    }
}
