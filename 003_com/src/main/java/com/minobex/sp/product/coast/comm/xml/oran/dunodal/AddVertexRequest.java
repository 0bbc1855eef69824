package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Add a Vertex (PRODUCT request 84): &lt;add_vertex&gt;&lt;vertex .../&gt;&lt;/add_vertex&gt;. */
public class AddVertexRequest extends Request
{
    private VertexInfo vertex;

    public void setVertex(VertexInfo vertex)
    {
        this.vertex = vertex;
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<add_vertex>" + vertex.toXml() + "</add_vertex>";
    }
}
