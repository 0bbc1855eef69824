package com.minobex.sp.product.coast.comm.xml.oran.dunodal;

import com.minobex.sp.comm.xml.system.LCheckInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The DU-nodal / O-RAN licence flags, read from the licence values the TAS sends (the login
 * reply's licence properties on the client, set through init at login). Nothing is licensed
 * until init has been given a licence source, and each flag also needs a_du_nodal ON.
 * Licence keys: a_du_nodal, a_du_nodal_ue_sim, a_du_nodal_ru_sim, a_du_nodal_vertex,
 * a_du_nodal_chan_emul, a_du_nodal_fronthaul, a_du_nodal_max_sims, a_du_nodal_licenses.
 */
public class SystemCapabilities
{
    private static LCheckInterface license;

    public static void init(LCheckInterface lc)
    {
        license = lc;
    }

    private static boolean isOn(String key)
    {
        return license != null && "ON".equalsIgnoreCase(license.readValue(key));
    }

    /** DU-nodal testing licensed. */
    public static boolean isDuNodalLicensed()
    {
        return isOn("a_du_nodal");
    }

    private static boolean feature(String key)
    {
        return isDuNodalLicensed() && isOn(key);
    }

    public static boolean hasUeSim()
    {
        return feature("a_du_nodal_ue_sim");
    }

    public static boolean hasRuSim()
    {
        return feature("a_du_nodal_ru_sim");
    }

    public static boolean isUESimLicensed()
    {
        return hasUeSim();
    }

    public static boolean isUeSimLicensed()
    {
        return hasUeSim();
    }

    public static boolean isRUSimLicensed()
    {
        return hasRuSim();
    }

    public static boolean isOruSimLicensed()
    {
        return hasRuSim();
    }

    public static boolean hasChannelEmulation()
    {
        return feature("a_du_nodal_chan_emul");
    }

    public static boolean isFronthaulEnabled()
    {
        return feature("a_du_nodal_fronthaul");
    }

    public static boolean isVertexAssociationSupported()
    {
        return feature("a_du_nodal_vertex");
    }

    /** Number of Simnovators a DU nodal test may use, 0 when unlicensed. */
    public static int getMaxSimnovators()
    {
        return isDuNodalLicensed() ? Math.max(0, license.readNumericValue("a_du_nodal_max_sims")) : 0;
    }

    /** The licence ids a Simnovator may be assigned (comma-separated a_du_nodal_licenses). */
    public static Collection<String> getLicenseIds()
    {
        List<String> ids = new ArrayList<>();
        String value = isDuNodalLicensed() ? license.readValue("a_du_nodal_licenses") : null;
        if (value != null)
        {
            for (String id : value.split(","))
            {
                if (!id.trim().isEmpty())
                {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }
}
