package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A list of name/value parameters: &lt;params&gt;&lt;param name= value=/&gt;...&lt;/params&gt;. */
public final class ParamList extends SMSRspMessage
{
    private final List<NameValue> params = new ArrayList<NameValue>();

    public List<NameValue> getParams() { return params; }
    public List<NameValue> getItems() { return params; }
    public List<NameValue> getValues() { return params; }
    public void add(NameValue nv) { params.add(nv); }
    public void addAll(Collection<? extends NameValue> nvs) { params.addAll(nvs); }
    public String getError() { return getErrorMessage(); }

    public String toXml()
    {
        return formatMessage(false);
    }

    public boolean parse(String xml)
    {
        return parseMessage(xml);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<params>");
        for (NameValue nv : params)
        {
            SystemInfoMessage.attr(SystemInfoMessage.attr(sb.append("<param"), "name", nv.getKey()), "value", nv.getValue()).append("/>");
        }
        return sb.append("</params>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        Node root = xml == null ? null : TextEncoder.getInstance().decode(xml);
        if (root == null || !"params".equals(root.getNodeName()))
        {
            setErrorMessage("Not a parameter list");
            return false;
        }
        params.clear();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                params.add(new NameValue(((Element) n).getAttribute("name"), ((Element) n).getAttribute("value")));
            }
        }
        return true;
    }
}
