package com.minobex.sp.comm.xml.system;

/**
 * A request carrying an operation, an id, a name, a Simnovator id and a value or an XML body:
 * &lt;request op= id= name= simnovator_id=&gt;value or body&lt;/request&gt;.
 */
public class RequestBuilder extends Request
{
    private int id;
    private String name;
    private String value;
    private Integer simnovatorId;
    private Integer operation;
    private String body;

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setValue(String value) { this.value = value; }
    public void setSimnovatorId(int id) { this.simnovatorId = id; }
    public void setOperation(int operation) { this.operation = operation; }
    public void setBody(String body) { this.body = body; }
    public void setPayload(String payload) { body = payload; }
    public void addPayload(String payload) { body = body == null ? payload : body + payload; }

    public String build(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<request");
        attr(sb, "op", operation);
        attr(sb, "id", id);
        attr(sb, "name", name);
        attr(sb, "simnovator_id", simnovatorId).append('>');
        if (value != null)
        {
            sb.append(value.replace("&", "&amp;").replace("<", "&lt;"));
        }
        if (body != null)
        {
            sb.append(body);
        }
        return sb.append("</request>").toString();
    }
}
