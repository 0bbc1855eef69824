package com.minobex.sp.product.coast.client.tcprofile;

/**
 * The text column of a HexAsciiPane: the same 16 bytes a row as characters ('.' for those that
 * do not print). A typed character inserts (insert mode) or overwrites the byte at the cursor.
 */
final class AsciiView extends HexView
{
    AsciiView(HexAsciiPane pane)
    {
        super(pane);
    }

    @Override
    int columnOf(int i)
    {
        return i;
    }

    @Override
    String textOf(byte b)
    {
        return b >= ' ' && b < 127 ? String.valueOf((char) b) : ".";
    }

    @Override
    int columns()
    {
        return 16;
    }

    @Override
    void typed(char c)
    {
        int cursor = pane.cursor;
        if (pane.insertMode || cursor >= pane.data.length)
        {
            if (!insert(cursor, (byte) c))
            {
                return;
            }
        }
        else
        {
            pane.data[cursor] = (byte) c;
            pane.notifyChanged(cursor, 1);
        }
        pane.cursor = cursor + 1;
        pane.anchor = pane.cursor;
        pane.hexView.caretColumn = 0;
        pane.repaint();
    }
}
