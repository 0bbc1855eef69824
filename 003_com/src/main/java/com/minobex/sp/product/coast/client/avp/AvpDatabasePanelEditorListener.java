package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

/** Adds the AVP made in the AVP editor to the AVP database panel, or closes the editor on Cancel. */
final class AvpDatabasePanelEditorListener implements AvpEditor.EditorListener
{
    private final AvpDatabasePanel panel;

    AvpDatabasePanelEditorListener(AvpDatabasePanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void onAccept(AvpEditor editor)
    {
        VsaInfo avp = new VsaInfo();
        String err = editor.validateInput(avp);
        if (err != null)
        {
            panel.showError(err);
            return; // the editor stays open
        }
        panel.addAvp(avp);
        onCancel(editor);
    }

    @Override
    public void onCancel(AvpEditor editor)
    {
        editor.dispose();
        panel.frame.cleanUpHourGlass();
        panel.frame.setClosable(true);
    }
}
