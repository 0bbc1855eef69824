package com.minobex.sp.product.coast.client.avp;

/** Puts the focus in the template name of the save dialog. */
final class BClosure2 implements Runnable
{
    private final AvpEditor editor;

    BClosure2(AvpEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void run()
    {
        editor.libraryField.requestFocus();
    }
}
