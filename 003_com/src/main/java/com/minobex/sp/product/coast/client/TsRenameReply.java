package com.minobex.sp.product.coast.client;

/**
 * Reply to the rename request of TsAdminFrame; the new name arrives through the change
 * notification.
 */
final class TsRenameReply extends TsAdminReply
{
    TsRenameReply(TsAdminFrame frame, boolean unused)
    {
        super(frame, "Rename");
    }
}
