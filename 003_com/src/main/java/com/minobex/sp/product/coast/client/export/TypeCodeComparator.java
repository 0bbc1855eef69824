/*
 * Orders VsaInfo rows by numeric type. val is -1 when the first type is larger, and ascending
 * order returns its negation; for example, types 7 and 3 in ascending order give 1, so 7 sorts
 * after 3.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.util.Comparator;

final class TypeCodeComparator implements Comparator
{

    private boolean ascending;

    TypeCodeComparator(ExportTableModel exportTableModel, boolean ascending)
    {
        this.ascending = ascending;
    }

    public final int compare(Object one, Object two)
    {
        // Numeric type code
        VsaInfo item1 = (VsaInfo) one;
        VsaInfo item2 = (VsaInfo) two;
        int val = 0;
        if (item1.type > item2.type)
            val = -1;
        else if (item1.type == item2.type)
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
