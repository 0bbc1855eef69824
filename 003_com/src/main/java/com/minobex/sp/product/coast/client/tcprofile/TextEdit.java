package com.minobex.sp.product.coast.client.tcprofile;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.Element;

/** A document event of the hex editor: bytes inserted, removed or changed at an offset. */
final class TextEdit implements DocumentEvent
{
    private final int offset;
    private final int length;
    private final EventType type;

    TextEdit(int offset, int length, EventType type)
    {
        this.offset = offset;
        this.length = length;
        this.type = type;
    }

    @Override
    public int getOffset()
    {
        return offset;
    }

    @Override
    public int getLength()
    {
        return length;
    }

    @Override
    public Document getDocument()
    {
        return null;
    }

    @Override
    public EventType getType()
    {
        return type;
    }

    @Override
    public ElementChange getChange(Element elem)
    {
        return null;
    }
}
