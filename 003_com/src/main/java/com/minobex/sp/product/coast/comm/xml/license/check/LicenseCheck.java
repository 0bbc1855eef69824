package com.minobex.sp.product.coast.comm.xml.license.check;

import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;

/** The name CellConfig.validate uses for the DU-nodal licence flags. */
public class LicenseCheck extends SystemCapabilities
{
}
