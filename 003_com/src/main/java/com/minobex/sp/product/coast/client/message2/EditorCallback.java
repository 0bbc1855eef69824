package com.minobex.sp.product.coast.client.message2;

/**
 * What an editor panel tells the tree node it edits when one of its controls changes: the node
 * reads the panel back.
 */
public interface EditorCallback
{
    void applyEdit();

    default void changed()
    {
        applyEdit();
    }

    default void onChange()
    {
        applyEdit();
    }
}
