package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.AdminMessageRequest;

/** Upgrade of a test server from a TSU file (PRODUCT 20): the TS id, the file and (action, "optimized"|"normal"). */
public class TsUpgradeRequest extends AdminMessageRequest
{
}
