package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads the &lt;vertex&gt; element of a Vertex change notification (the node itself or the first one below it) into the info set before. */
public class VertexParser
{
    private VertexInfo info;

    public void setInfo(VertexInfo info)
    {
        this.info = info;
    }

    public VertexInfo getInfo()
    {
        return info;
    }

    /** False when there is no &lt;vertex&gt; element or its attributes do not parse. */
    public boolean parse(Node node)
    {
        Element e = null;
        if (node instanceof Element)
        {
            NodeList l = ((Element) node).getElementsByTagName("vertex");
            e = "vertex".equals(node.getNodeName()) ? (Element) node : (Element) l.item(0);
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
