/*
 * Orders VsaInfo rows by numeric vendorId. The larger id gets val -1 and ascending order negates
 * it, so ids 10 and 4 in ascending order give 1 and 4 comes first; descending order returns val
 * unchanged.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.util.Comparator;

final class VendorComparator implements Comparator
{

    private boolean ascending;

    VendorComparator(ExportTableModel exportTableModel, boolean ascending)
    {
        this.ascending = ascending;
    }

    public final int compare(Object one, Object two)
    {
        // Numeric Vendor ID
        VsaInfo item1 = (VsaInfo) one;
        VsaInfo item2 = (VsaInfo) two;
        int val = 0;
        if (item1.vendorId > item2.vendorId)
            val = -1;
        else if (item1.vendorId == item2.vendorId)
            val = 0;
        else
            val = 1;
        if (ascending)
        {
            return -val;
        }
        else
        {
            return val;
        }
    }
}
