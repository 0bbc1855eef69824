package com.minobex.sp.comm.xml.system;

/** A request carrying an id, a name and a value: &lt;request id= name=&gt;value&lt;/request&gt;. */
public class RequestBuilder extends Request
{
    private int id;
    private String name;
    private String value;

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setValue(String value) { this.value = value; }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<request");
        attr(sb, "id", id);
        attr(sb, "name", name).append('>');
        if (value != null)
        {
            sb.append(value.replace("&", "&amp;").replace("<", "&lt;"));
        }
        return sb.append("</request>").toString();
    }
}
