package com.minobex.sp.product.coast.client;

import com.minobex.sp.comm.xml.system.IdNamePair;

/**
 * Told by ConfigChangeDispatcher when a test server record is added or deleted on the server.
 */
public interface CoastChangeNotificationInterface
{
    void addElement(IdNamePair item);

    void deleteElement(IdNamePair item);
}
