package com.minobex.sp.product.coast.client;

/**
 * Reply to the restart request of TsAdminFrame; the server list follows through the change
 * notification.
 */
final class TsRestartReply extends TsAdminReply
{
    TsRestartReply(TsAdminFrame frame)
    {
        super(frame, "Restart");
    }
}
