package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.FullTokenEditor;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.util.function.Consumer;

/**
 * One auto-fill of a message being edited: its type, format, offset in the message and its
 * command or search pattern. It is also the token the text editor shows at the offset; a move
 * of the token is passed to the listener.
 */
public final class AutoFillEntry implements FullTokenEditor.FillerInterface
{
    public ActionChoice choice;
    public IdNamePair format;
    public int offset;
    public String pattern;
    private final Consumer<Object> listener;

    @SuppressWarnings("unchecked")
    public AutoFillEntry(ActionChoice choice, IdNamePair format, int offset, String pattern, Consumer listener)
    {
        this.choice = choice;
        this.format = format;
        this.offset = offset;
        this.pattern = pattern;
        this.listener = listener;
    }

    /** A marker with no auto-fill type (the content fill of a message). */
    public AutoFillEntry(String name, IdNamePair format, int offset, String pattern, Consumer listener)
    {
        this(new ActionChoice(null, name), format, offset, pattern, listener);
    }

    @Override
    public int getId()
    {
        return choice.type == null ? -1 : choice.type.tclValue;
    }

    @Override
    public void setId(int id)
    {
        Message.AutoFillType t = Message.AutoFillType.FindByTclValue(id);
        choice = new ActionChoice(t, t == null ? choice.displayName : t.name().replace('_', ' '));
    }

    @Override
    public int getOffset()
    {
        return offset;
    }

    @Override
    public void setOffset(int offset)
    {
        if (this.offset != offset)
        {
            this.offset = offset;
            if (listener != null)
            {
                listener.accept(this);
            }
        }
    }

    @Override
    public String getLabel()
    {
        return choice.displayName;
    }

    @Override
    public String toString()
    {
        return choice.displayName + "@" + offset;
    }
}
