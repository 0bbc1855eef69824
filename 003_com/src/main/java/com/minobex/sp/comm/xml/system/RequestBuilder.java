package com.minobex.sp.comm.xml.system;

/** A request carrying an id, a name, a Simnovator id and a value: &lt;request id= name= simnovator_id=&gt;value&lt;/request&gt;. */
public class RequestBuilder extends Request
{
    private int id;
    private String name;
    private String value;
    private Integer simnovatorId;

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setValue(String value) { this.value = value; }
    public void setSimnovatorId(int id) { this.simnovatorId = id; }

    public String build(boolean formatDocument)
    {
        return toXml(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<request");
        attr(sb, "id", id);
        attr(sb, "name", name);
        attr(sb, "simnovator_id", simnovatorId).append('>');
        if (value != null)
        {
            sb.append(value.replace("&", "&amp;").replace("<", "&lt;"));
        }
        return sb.append("</request>").toString();
    }
}
