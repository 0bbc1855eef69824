/*
 * Holds a view's display name together with its TS and TC indices, all fixed at construction;
 * toString returns only the name.
 */
package com.minobex.sp.product.coast.comm.meas;

public class ViewSelector
{
    public final String name;
    public final int ts;
    public final int tc;

    /**
     * The default selects the "Summary" view, with -1 for both TS and TC.
     */
    public ViewSelector()
    {
        ts = -1;
        tc = -1;
        name = "Summary";
    }

    public ViewSelector(String n, int t, int c)
    {
        ts = t;
        tc = c;
        name = n;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
