package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import org.w3c.dom.Element;

import java.util.Objects;

/** A Vertex (O-RAN channel emulator box): id, name, address, port. XML: &lt;vertex id= name= address= port=/&gt;. */
public class VertexInfo
{
    private int id;
    private String name = "";
    private String address = "";
    private int port;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }

    public void copyFrom(VertexInfo o)
    {
        id = o.id;
        name = o.name;
        address = o.address;
        port = o.port;
    }

    public static boolean isValidAddress(String address)
    {
        return SimnovatorInfo.isValidAddress(address);
    }

    static String esc(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    public String toXml()
    {
        return "<vertex id=\"" + id + "\" name=\"" + esc(name) + "\" address=\"" + esc(address) + "\" port=\"" + port + "\"/>";
    }

    public void parse(Element e)
    {
        id = Integer.parseInt(e.getAttribute("id"));
        name = e.getAttribute("name");
        address = e.getAttribute("address");
        port = Integer.parseInt(e.getAttribute("port"));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof VertexInfo && toXml().equals(((VertexInfo) obj).toXml());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, name);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
