package com.minobex.sp.common;

/** A settings object that Tcl scripts reach by name: 003's name for TclAccessBase. */
public abstract class TclConfigNode extends TclAccessBase
{
    protected TclConfigNode()
    {
    }

    protected TclConfigNode(String tclName)
    {
        super(tclName);
    }
}
