package com.minobex.sp.client.widgets;

/** How the main window lays out its screens (client setting "DT.mode"). */
public final class DesktopLayout
{
    public enum DesktopMode { Cascade, Maximize, Tile }

    private DesktopLayout()
    {
    }
}
