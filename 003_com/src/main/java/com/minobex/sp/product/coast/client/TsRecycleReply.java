package com.minobex.sp.product.coast.client;

/**
 * Reply to the recycle request of TsAdminFrame; the server list follows through the change
 * notification.
 */
final class TsRecycleReply extends TsAdminReply
{
    TsRecycleReply(TsAdminFrame frame)
    {
        super(frame, "Recycle");
    }
}
