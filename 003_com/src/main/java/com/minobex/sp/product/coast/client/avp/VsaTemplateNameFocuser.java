package com.minobex.sp.product.coast.client.avp;

/** Puts the focus in the template name of the save dialog. */
final class VsaTemplateNameFocuser implements Runnable
{
    private final VsaEditFrame editor;

    VsaTemplateNameFocuser(VsaEditFrame editor)
    {
        this.editor = editor;
    }

    @Override
    public void run()
    {
        editor.templateNameField.requestFocus();
    }
}
