package com.minobex.sp.product.coast.client.avp;

/** Puts the focus in the template name of the save dialog. */
final class IClosure4 implements Runnable
{
    private final VsaEditFrame editor;

    IClosure4(VsaEditFrame editor)
    {
        this.editor = editor;
    }

    @Override
    public void run()
    {
        editor.templateNameField.requestFocus();
    }
}
