package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import org.w3c.dom.Element;

import java.util.Objects;

/**
 * A Simnovator (O-RAN simulator box) as the TAS keeps it: id, name, type (UESim or RUSim),
 * address and port, assigned licence id and associated Vertex id (-1 none, -2 missing).
 * XML: &lt;simnovator id= name= type= address= port= license_id= vertex_id=/&gt;.
 */
public class SimnovatorInfo
{
    private int id;
    private String name = "";
    private String type = "";
    private String address = "";
    private int port;
    private String licenseId = "";
    private int vertexId = -1;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getLicenseId() { return licenseId; }
    public void setLicenseId(String licenseId) { this.licenseId = licenseId; }
    public int getVertexId() { return vertexId; }
    public void setVertexId(int vertexId) { this.vertexId = vertexId; }

    /** Why a test can not run on this Simnovator (it has no licence assigned), null when it can. */
    public String getError()
    {
        return licenseId.isEmpty() || "<NONE>".equals(licenseId) ? "No license assigned to " + name : null;
    }

    public void copyFrom(SimnovatorInfo o)
    {
        id = o.id;
        name = o.name;
        type = o.type;
        address = o.address;
        port = o.port;
        licenseId = o.licenseId;
        vertexId = o.vertexId;
    }

    /** An IPv4/IPv6 address or host name: letters, digits, '-', ':', '.', with a '.' or ':' in it. */
    public static boolean isValidAddress(String address)
    {
        return address != null && address.matches("[a-zA-Z0-9-:.]+") && (address.contains(".") || address.contains(":"))
                && !address.startsWith(".") && !address.endsWith(".");
    }

    public String toXml()
    {
        return "<simnovator id=\"" + id + "\" name=\"" + VertexInfo.esc(name) + "\" type=\"" + VertexInfo.esc(type) + "\" address=\""
                + VertexInfo.esc(address) + "\" port=\"" + port + "\" license_id=\"" + VertexInfo.esc(licenseId) + "\" vertex_id=\"" + vertexId + "\"/>";
    }

    /** Reads the attributes of a &lt;simnovator&gt; element. */
    public void parse(Element e)
    {
        id = Integer.parseInt(e.getAttribute("id"));
        name = e.getAttribute("name");
        type = e.getAttribute("type");
        address = e.getAttribute("address");
        port = Integer.parseInt(e.getAttribute("port"));
        licenseId = e.getAttribute("license_id");
        vertexId = Integer.parseInt(e.getAttribute("vertex_id"));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof SimnovatorInfo && toXml().equals(((SimnovatorInfo) obj).toXml());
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
