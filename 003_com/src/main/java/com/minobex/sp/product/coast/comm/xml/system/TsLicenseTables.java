package com.minobex.sp.product.coast.comm.xml.system;

/**
 * Empties the TS licence tables of TsLicenseInfo before a new licence is read (login), so that no
 * licence of an earlier session is granted while TsLicenseInfo.Init runs.
 */
public final class TsLicenseTables
{
    private TsLicenseTables()
    {
    }

    public static void clear()
    {
        TsLicenseInfo.LICENSES.clear();
        TsLicenseInfo.PREFIX_INDEX.clear();
        TsLicenseInfo.PG_WITH_NO_DEFAULT_LICENSE.clear();
        TsLicenseInfo.PG_NAME.clear();
    }
}
