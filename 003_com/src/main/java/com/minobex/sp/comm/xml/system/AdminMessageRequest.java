package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An administration request: optionally the item's id and a file name (a test server's upgrade, an
 * image file...), and a list of id/name entries (for example TS type ids with the offline reservations
 * asked for, system request 23): &lt;admin_message id= file=&gt;&lt;entry id= name=/&gt;...&lt;/admin_message&gt;.
 */
public class AdminMessageRequest extends Request
{
    private int id;
    private String fileName;
    private ArrayList<IdNamePair> entries = new ArrayList<IdNamePair>();

    public ArrayList<IdNamePair> getEntries() { return entries; }
    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    /** A library's id and a file name filter (the test data files of a library, PRODUCT 34). */
    public void setLibraryId(int id) { this.id = id; }
    public void setFilter(String filter) { fileName = filter; }
    public String getFileName() { return fileName; }
    public ArrayList getParams() { return entries; }
    public void setParams(ArrayList list) { entries = list; }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<admin_message");
        if (fileName != null)
        {
            attr(attr(sb, "id", id), "file", fileName);
        }
        sb.append(">");
        for (IdNamePair e : entries)
        {
            attr(attr(sb.append("<entry"), "id", e.getId()), "name", e.getName()).append("/>");
        }
        return sb.append("</admin_message>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        Element root = (Element) getFirstRootElement(xml);
        if (root == null || !"admin_message".equals(root.getTagName()))
        {
            return false;
        }
        if (root.hasAttribute("file"))
        {
            id = Integer.parseInt(root.getAttribute("id"));
            fileName = root.getAttribute("file");
        }
        NodeList list = root.getElementsByTagName("entry");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            entries.add(new IdNamePair(Integer.parseInt(e.getAttribute("id")), e.getAttribute("name")));
        }
        return true;
    }
}
