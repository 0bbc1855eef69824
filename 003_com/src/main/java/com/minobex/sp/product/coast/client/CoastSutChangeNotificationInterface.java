package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.system.SutInfo;

/**
 * Told by ConfigChangeDispatcher when a SUT is added, modified or deleted on the server.
 */
public interface CoastSutChangeNotificationInterface
{
    void addElement(SutInfo info);

    void modifyElement(SutInfo info);

    void deleteElement(SutInfo info);
}
