package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;

/**
 * An administration request on one item (a test server's upgrade, an image file...): the item's
 * id, a file name and (id, name) parameters.
 * &lt;admin_msg id= file=&gt;&lt;param id= name=/&gt;...&lt;/admin_msg&gt;
 */
public class AdminMessageRequest extends Request
{
    private int id;
    private String fileName;
    private ArrayList<IdNamePair> params = new ArrayList<IdNamePair>();

    public void setId(int id) { this.id = id; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public ArrayList getParams() { return params; }
    public void setParams(ArrayList list) { params = list; }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<admin_msg");
        attr(sb, "id", id);
        attr(sb, "file", fileName).append(">");
        for (IdNamePair p : params)
        {
            attr(attr(sb.append("<param"), "id", p.getId()), "name", p.getName()).append("/>");
        }
        return sb.append("</admin_msg>\n").toString();
    }
}
