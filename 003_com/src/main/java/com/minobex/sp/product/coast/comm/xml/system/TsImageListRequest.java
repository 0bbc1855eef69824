package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.Request;

/** The list of test server images (TSU files) on the TAS (PRODUCT 19); answered by ListTsUpgradesRspMessage. */
public class TsImageListRequest extends Request
{
    @Override
    public String formatMessage(boolean formatDocument)
    {
        return (formatDocument ? XML_HEADER : "") + "<ts_image_list_req/>\n";
    }
}
