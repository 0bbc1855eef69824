package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/** An open DMF editor as its host sees it: registered on close, asked to validate and save. */
public interface DmfEditorInterface
{
    boolean isNew();

    void setNotNew();

    boolean hasChanged();

    String validateCurrent();

    SSEJInternalFrame getInternalFrame();
}
