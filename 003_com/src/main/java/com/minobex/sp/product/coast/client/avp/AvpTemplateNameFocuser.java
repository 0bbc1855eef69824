package com.minobex.sp.product.coast.client.avp;

/** Puts the focus in the template name of the save dialog. */
final class AvpTemplateNameFocuser implements Runnable
{
    private final AvpEditor editor;

    AvpTemplateNameFocuser(AvpEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void run()
    {
        editor.libraryField.requestFocus();
    }
}
