package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.MenuWrapperInterface;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Base of the main-menu entries that open one administration window: the text, an optional
 * mnemonic and accelerator, and no sub-items.
 */
public abstract class FrameMenuInit implements MenuWrapperInterface
{
    private final String text;
    private final char mnemonic;
    private final KeyStroke accelerator;

    protected FrameMenuInit(String text, char mnemonic, String accelerator)
    {
        this.text = text;
        this.mnemonic = mnemonic;
        this.accelerator = accelerator == null ? null : KeyStroke.getKeyStroke(accelerator);
    }

    protected FrameMenuInit(String text)
    {
        this(text, KeyEvent.CHAR_UNDEFINED, null);
    }

    @Override
    public final String getMenuText() { return text; }

    @Override
    public final String getMenuItemName() { return text; }

    @Override
    public ImageIcon getIcon() { return null; }

    @Override
    public final char getMnemonic() { return mnemonic; }

    @Override
    public final KeyStroke getAccelerator() { return accelerator; }

    @Override
    public final JMenuItem[] getJMenuItems() { return null; }
}
