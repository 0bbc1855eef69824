package com.minobex.sp.product.coast.client.message2;

import java.awt.Container;

/** Enables a panel and all it holds, or disables it all when it is read only. */
final class ComponentEnabler
{
    private ComponentEnabler()
    {
    }

    static void apply(Container container, boolean readOnly)
    {
        MessageEditorFrame.setEnabledRecursive(container, !readOnly);
    }
}
