/*
 * Extends a script description with a list position, a width and a suffix, and renders it as a
 * label whose form depends on whether it is linked and has a root name.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

public final class ScheduleEntry extends ScriptInfo
{
    int position = -1;
    int width    = 4;
    String suffix = "";
    
    String tag;
    SSEJInternalFrame frame;
    
    public ScheduleEntry(ScriptInfo scriptInfo) {
        super(scriptInfo);
    }

    /**
     * Inherited fields come from copyFrom; tag and frame are not copied and stay null.
     */
    ScheduleEntry(ScheduleEntry other)
    {
        copyFrom(other, true);
        position = other.position;
        width    = other.width;
        suffix   = other.suffix;
    }
    
    public final String getSuffix()
    {
        return suffix;
    }
    
    @Override
    public final String toString()
    {
        if (linked)
        {
            return "{Link}-- " + name + " [" + rootName + "]/ " + position + suffix;
        }
        else if (rootName == null || rootName.length() == 0)
        {
            return super.toString() + " / " + position + suffix;
        }
        else
        {
            if (name.length() == 0)
            {
                return "[" + rootName + "]/ " + position + suffix;
            }
            else
            {
                // For example, name "a", rootName "r", position 3 and suffix "" give "a [r]/ 3".
                return name + " [" + rootName + "]/ " + position + suffix;
            }
        }
    }
}
