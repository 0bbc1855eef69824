package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

/** Adds the VSA/AVP made in the edit window to the list, or closes the window on Cancel. */
final class VsaConfigEditListener implements VsaEditFrame.EditListener
{
    private final VsaConfigFrame frame;

    VsaConfigEditListener(VsaConfigFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void confirm(VsaEditFrame editor)
    {
        VsaInfo item = new VsaInfo();
        String err = editor.validateAndApply(item);
        if (err != null)
        {
            frame.showError(err);
            return; // the edit window stays open
        }
        frame.addItem(item);
        dismiss(editor);
        frame.table.selectRow(frame.table.getItemCount() - 1);
    }

    @Override
    public void dismiss(VsaEditFrame editor)
    {
        editor.dispose();
        frame.cleanUpHourGlass();
        frame.setClosable(true);
    }
}
