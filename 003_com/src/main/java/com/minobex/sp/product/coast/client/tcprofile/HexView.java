package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.Dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The hex column of a HexAsciiPane: 16 bytes a row as two hex digits each, a gap after byte 7.
 * Typing hex digits edits the byte under the cursor, the first digit the high half
 * (caretColumn 0) and the second the low half (caretColumn 1); in insert mode the first digit
 * inserts a new byte. Other keys move the cursor through the pane.
 */
class HexView extends JComponent
{
    final HexAsciiPane pane;
    int caretColumn = 0;

    HexView(HexAsciiPane pane)
    {
        this.pane = pane;
        setFocusable(true);
        setFont(HexAsciiPane.monoFont);
        addFocusListener(pane);
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                HexView.this.pane.handleKey(e);
                HexView.this.pane.repaint();
            }

            @Override
            public void keyTyped(KeyEvent e)
            {
                if (HexView.this.pane.editable && !e.isControlDown() && e.getKeyChar() >= ' ' && e.getKeyChar() < 127)
                {
                    typed(e.getKeyChar());
                    HexView.this.pane.scrollToCursor();
                    HexView.this.pane.setCursorOffset(HexView.this.pane.cursor);
                }
            }
        });
        MouseAdapter mouse = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                requestFocus();
                if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
                {
                    HexView.this.pane.showContextMenu(e);
                    return;
                }
                HexView.this.pane.setCursorOffset(offsetAt(e.getX(), e.getY()));
                HexView.this.pane.anchor = HexView.this.pane.cursor;
                caretColumn = 0;
                HexView.this.pane.repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                HexView.this.pane.setCursorOffset(offsetAt(e.getX(), e.getY()));
                HexView.this.pane.repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /** The text column of byte i of a row. */
    int columnOf(int i)
    {
        return i * 3 + (i > 7 ? 1 : 0);
    }

    /** The text of one byte. */
    String textOf(byte b)
    {
        String s = "0" + Integer.toHexString(b & 0xff);
        return s.substring(s.length() - 2);
    }

    int columns()
    {
        return 3 * 16 + 1;
    }

    /** The byte offset at a point, at most the data length (the append position). */
    final int offsetAt(int x, int y)
    {
        int row = pane.getFirstRow() + Math.max(0, (y - pane.margin) / pane.lineHeight);
        int col = Math.max(0, (x - pane.margin) / pane.charWidth);
        int i = 15;
        while (i > 0 && columnOf(i) > col)
        {
            i--;
        }
        return Math.min(row * 16 + i, pane.data.length);
    }

    /** A hex digit typed at the cursor. */
    void typed(char c)
    {
        int digit = Character.digit(c, 16);
        if (digit < 0)
        {
            return;
        }
        int cursor = pane.cursor;
        if (caretColumn == 0)
        {
            if (pane.insertMode || cursor >= pane.data.length)
            {
                if (!insert(cursor, (byte) (digit << 4)))
                {
                    return;
                }
            }
            else
            {
                pane.data[cursor] = (byte) ((digit << 4) | (pane.data[cursor] & 0x0f));
                pane.notifyChanged(cursor, 1);
            }
            caretColumn = 1;
        }
        else
        {
            pane.data[cursor] = (byte) ((pane.data[cursor] & 0xf0) | digit);
            pane.notifyChanged(cursor, 1);
            pane.cursor = cursor + 1;
            caretColumn = 0;
        }
        pane.anchor = pane.cursor;
        pane.repaint();
    }

    /** Inserts one byte at the offset; false (and a warning) when the data is full. */
    final boolean insert(int at, byte b)
    {
        if (pane.data.length >= pane.maxLength)
        {
            Dialogs.ShowWarningDialog(this, pane.tooLongMessage);
            return false;
        }
        byte[] newData = new byte[pane.data.length + 1];
        System.arraycopy(pane.data, 0, newData, 0, at);
        newData[at] = b;
        System.arraycopy(pane.data, at, newData, at + 1, pane.data.length - at);
        pane.data = newData;
        pane.updateBytesRemaining();
        pane.notifyInserted(at, 1);
        return true;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(columns() * pane.charWidth + 2 * pane.margin + 1, pane.lineHeight * 10 + 2 * pane.margin + 1);
    }

    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(columns() * pane.charWidth + 2 * pane.margin + 1, pane.lineHeight + 2 * pane.margin + 1);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.setColor(isEnabled() ? Color.white : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(HexAsciiPane.monoFont);
        int first = pane.getFirstRow();
        int selStart = Math.min(pane.anchor, pane.cursor);
        int selEnd = Math.max(pane.anchor, pane.cursor);
        int width = textOf((byte) 0).length();
        for (int row = 0; row < pane.getVisibleRows(); row++)
        {
            for (int i = 0; i < 16; i++)
            {
                int offset = (first + row) * 16 + i;
                if (offset > pane.data.length)
                {
                    return;
                }
                if (offset == pane.cursor)
                {
                    g.setColor(pane.caretColor);
                    pane.drawCellOutline(g, columnOf(i), row, width);
                }
                if (offset == pane.data.length)
                {
                    return;
                }
                if (selStart != selEnd && offset >= selStart && offset <= selEnd)
                {
                    g.setColor(new Color(0xc8, 0xdc, 0xff));
                    pane.fillCell(g, columnOf(i), row, width);
                }
                g.setColor(Color.black);
                pane.drawText(g, textOf(pane.data[offset]), columnOf(i), row);
            }
        }
    }
}
