package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML form of a SUT pool, in the SUT pool requests and change notifications:
 * {@code <sut_pool id="" name="" type=""><sut id="" name=""/>...</sut_pool>}.
 */
public final class SutPoolParser
{
    public static final String E_POOL = "sut_pool";

    private SutPoolInfo info = new SutPoolInfo();

    public SutPoolInfo getInfo()
    {
        return info;
    }

    public void setInfo(SutPoolInfo info)
    {
        this.info = info;
    }

    public String format()
    {
        StringBuilder sb = new StringBuilder();
        XMLHandler.StartElement(sb, E_POOL);
        XMLHandler.FormatAttribute(sb, "id", info.getId());
        XMLHandler.FormatAttribute(sb, "name", XMLHandler.EncodeXMLString(info.getName()));
        XMLHandler.FormatAttribute(sb, "type", XMLHandler.EncodeXMLString(info.getType()));
        sb.append(">\n");
        for (IdNamePair sut : info.getSuts())
        {
            XMLHandler.StartElement(sb, "sut");
            XMLHandler.FormatAttribute(sb, "id", sut.getId());
            XMLHandler.FormatAttribute(sb, "name", XMLHandler.EncodeXMLString(sut.getName()));
            sb.append("/>\n");
        }
        XMLHandler.CloseElement(sb, E_POOL);
        return sb.toString();
    }

    /** Reads the pool element (or the first one under the given node) into the info. */
    public boolean parse(Node node)
    {
        if (!E_POOL.equals(node.getNodeName()) && node instanceof Element)
        {
            NodeList pools = ((Element) node).getElementsByTagName(E_POOL);
            if (pools.getLength() == 0) return false;
            node = pools.item(0);
        }
        if (!(node instanceof Element)) return false;
        Element pool = (Element) node;
        try
        {
            info.setId(Integer.parseInt(pool.getAttribute("id")));
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        info.setName(pool.getAttribute("name"));
        info.setType(pool.getAttribute("type"));
        info.getSuts().clear();
        NodeList suts = pool.getElementsByTagName("sut");
        for (int i = 0; i < suts.getLength(); i++)
        {
            Element sut = (Element) suts.item(i);
            info.getSuts().add(new IdNamePair(Integer.parseInt(sut.getAttribute("id")), sut.getAttribute("name")));
        }
        return true;
    }
}
