package com.minobex.sp.product.coast.client.export;

import java.awt.event.ActionEvent;

/**
 * Receives the actions of the export tabs. Event ids: 15 library changed, 16 vendor changed,
 * 5 move to export, 10 remove from export.
 */
interface ExportListener
{
    /** The tab an action comes from. */
    enum ExportMode
    {
        Test, RootTc, Tc, Dmf, DataProfile, Tdf, MsgEditor, TcSequencer, SipFlow, TcTemplate, Vsa, Avp, Sut
    }

    void handleAction(ExportMode mode, ActionEvent ev);
}
