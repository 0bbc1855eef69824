package com.minobex.sp.product.coast.client;

import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;

/** The Simnovator admin window as ConfigChangeDispatcher hands it the Simnovator add, modify and delete notifications. */
public interface CoastSimnovatorChangeNotificationInterface
{
    void addElement(SimnovatorInfo info);

    void modifyElement(SimnovatorInfo info);

    void deleteElement(SimnovatorInfo info);
}
