package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;

/** A row of the Vertex admin list: the vertex, shown by its name. */
final class VertexListItem
{
    final VertexInfo vertex;

    VertexListItem(VertexInfo vertex)
    {
        this.vertex = vertex;
    }

    @Override
    public String toString()
    {
        return vertex.getName();
    }
}
