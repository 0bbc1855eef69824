package com.minobex.sp.product.coast.client;

/**
 * Reply to the add request of TsAdminFrame; the server list follows through the change
 * notification.
 */
final class AjClosure17 extends TsAdminReply
{
    AjClosure17(TsAdminFrame frame)
    {
        super(frame, "Add");
    }
}
