package com.minobex.sp.product.coast.comm.xml.a.b;

import com.minobex.sp.comm.xml.system.LCheckInterface;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;

/** The short name ProductLoginAction uses for SystemCapabilities. */
public class s extends SystemCapabilities
{
    public static void a(LCheckInterface lc)
    {
        init(lc);
    }

    /** Vertex admin. */
    public static boolean b()
    {
        return isVertexAssociationSupported();
    }

    /** DU nodal. */
    public static boolean c()
    {
        return isDuNodalLicensed();
    }

    /** RU simulator Simnovators. */
    public static boolean d()
    {
        return hasRuSim();
    }

    /** UE simulator Simnovators. */
    public static boolean f()
    {
        return hasUeSim();
    }
}
