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
        VsaInfo a = new VsaInfo();
        String err = editor.validateInput(a);
        if (err != null)
        {
            frame.showError(err);
            return; // the editor stays open
        }
        frame.addAvp(a);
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
