/*
 * Holds a filler's id, name, type and copy flag, plus an offset. The first constructor defaults
 * the copy flag to true, the second takes it explicitly, and asIdNamePair pairs only the id with
 * the name.
 */
package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.IdNamePair;

public class SipFiller {

    /** The filler id. */
    int id;
    public final String name;
    public final String type;
    public final boolean supportsCopy;
    /**
     * Stays -1 unless the (id, offset) constructor sets it, and that constructor leaves name and
     * type empty.
     */
    int offset = -1;

    SipFiller(int id, String Name, String Type) 
    {
        this.id = id;
        name = Name;
        type = Type;
        supportsCopy = true;
    }
    
    SipFiller(int id, String Name, String Type, boolean SupportsCopy) 
    {
        this.id = id;
        name = Name;
        type = Type;
        supportsCopy = SupportsCopy;
    }

    SipFiller(int id, int offset) {
        this.id = id;
        this.offset = offset;
        name = "";
        type = "";
        supportsCopy = true;
    }

    public IdNamePair asIdNamePair()
    {
        return new IdNamePair(this.id, this.name);
    }

}
