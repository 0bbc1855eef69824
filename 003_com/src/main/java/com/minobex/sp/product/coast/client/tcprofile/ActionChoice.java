package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.product.coast.comm.tcprofile.Message;

/**
 * An auto-fill type as offered in the editors' lists, with the name it is shown under: paste
 * buffer types carry the name the DMF gives the buffer (Copy_name, Paste_name). A null type is
 * the message's content-fill marker.
 */
public final class ActionChoice
{
    public final Message.AutoFillType type;
    public final String displayName;

    public ActionChoice(Message.AutoFillType type, String displayName)
    {
        this.type = type;
        this.displayName = displayName;
    }

    /** One choice per auto-fill type, buffers named from the DMF's paste buffer names (buffer n = names[n-1]). */
    public static ActionChoice[] fromNames(String[] bufferNames)
    {
        Message.AutoFillType[] types = Message.AutoFillType.values();
        ActionChoice[] choices = new ActionChoice[types.length];
        for (int i = 0; i < types.length; i++)
        {
            Message.AutoFillType t = types[i];
            String name = t.name().replace('_', ' ');
            if (t.isBuffer() && bufferNames != null && t.bufferIndex <= bufferNames.length)
            {
                name = t.name().substring(0, t.name().indexOf('_') + 1) + bufferNames[t.bufferIndex - 1];
            }
            choices[i] = new ActionChoice(t, name);
        }
        return choices;
    }

    /** The choices of fromNames without the TCL command, for servers that don't support it. */
    public static ActionChoice[] forTypes(String[] bufferNames)
    {
        java.util.ArrayList<ActionChoice> list = new java.util.ArrayList<ActionChoice>();
        for (ActionChoice c : fromNames(bufferNames))
        {
            if (c.type != Message.AutoFillType.TCL_Command)
            {
                list.add(c);
            }
        }
        return list.toArray(new ActionChoice[0]);
    }

    @Override
    public String toString()
    {
        return displayName;
    }
}
