package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;

/** The Vertex admin window as ConfigChangeDispatcher hands it the Vertex add, modify and delete notifications. */
public interface CoastVertexChangeNotificationInterface
{
    void addElement(VertexInfo info);

    void modifyElement(VertexInfo info);

    void deleteElement(VertexInfo info);
}
