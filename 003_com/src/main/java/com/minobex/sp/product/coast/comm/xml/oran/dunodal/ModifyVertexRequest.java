package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Modify a Vertex (PRODUCT request 85): &lt;modify_vertex&gt;&lt;vertex .../&gt;&lt;/modify_vertex&gt;. */
public class ModifyVertexRequest extends Request
{
    private VertexInfo vertex;

    public void setVertex(VertexInfo vertex)
    {
        this.vertex = vertex;
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<modify_vertex>" + vertex.toXml() + "</modify_vertex>";
    }
}
