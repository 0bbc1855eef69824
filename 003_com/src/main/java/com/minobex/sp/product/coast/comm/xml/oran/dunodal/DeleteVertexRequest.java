package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.Request;

/** Delete a Vertex (PRODUCT request 86): &lt;delete_vertex&gt;&lt;vertex .../&gt;&lt;/delete_vertex&gt;. */
public class DeleteVertexRequest extends Request
{
    private VertexInfo vertex;

    public void setVertex(VertexInfo vertex)
    {
        this.vertex = vertex;
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<delete_vertex>" + vertex.toXml() + "</delete_vertex>";
    }
}
