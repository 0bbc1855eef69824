package com.minobex.sp.product.coast.client.metadata;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.FrameMenuInit;

/**
 * Tools menu entry "Metadata": the meta-data file administration window.
 */
public final class MetaDataMenuInit extends FrameMenuInit
{
    public MetaDataMenuInit()
    {
        super("Metadata");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return MetaDataAdmin.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new MetaDataAdmin();
    }
}
