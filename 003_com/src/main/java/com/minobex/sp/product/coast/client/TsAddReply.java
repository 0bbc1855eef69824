package com.minobex.sp.product.coast.client;

/**
 * Reply to the add request of TsAdminFrame; the server list follows through the change
 * notification.
 */
final class TsAddReply extends TsAdminReply
{
    TsAddReply(TsAdminFrame frame)
    {
        super(frame, "Add");
    }
}
