package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

/** An open DMF editor as its host sees it: registered on close, asked to validate and save. */
public interface DmfEditorInterface
{
    boolean isNew();

    void setNotNew();

    boolean hasChanged();

    String validateCurrent();

    SSEJInternalFrame getInternalFrame();

    /** The DMF being edited. */
    TcProfileInfo getDmf();

    /** Shows the DMF again (after it was saved). */
    void updateDisplay(TcProfileInfo dmf);
}
