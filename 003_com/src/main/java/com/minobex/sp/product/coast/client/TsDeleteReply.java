package com.minobex.sp.product.coast.client;

/**
 * Reply to the delete request of TsAdminFrame; the server list follows through the change
 * notification.
 */
final class TsDeleteReply extends TsAdminReply
{
    TsDeleteReply(TsAdminFrame frame)
    {
        super(frame, "Delete");
    }
}
