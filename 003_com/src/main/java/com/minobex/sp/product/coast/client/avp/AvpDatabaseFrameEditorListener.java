package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

/** Adds the AVP made in the AVP editor to the AVP database window, or closes the editor on Cancel. */
final class AvpDatabaseFrameEditorListener implements AvpEditor.EditorListener
{
    private final AvpDatabaseFrame frame;

    AvpDatabaseFrameEditorListener(AvpDatabaseFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void onAccept(AvpEditor editor)
    {
        VsaInfo avp = new VsaInfo();
        String err = editor.validateInput(avp);
        if (err != null)
        {
            frame.showError(err);
            return; // the editor stays open
        }
        frame.addAvp(avp);
        onCancel(editor);
    }

    @Override
    public void onCancel(AvpEditor editor)
    {
        editor.dispose();
        frame.cleanUpHourGlass();
        frame.setClosable(true);
    }
}
