package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.util.Comparator;

/** Orders the template table by type/code. */
final class TemplateTypeComparator implements Comparator<VsaInfo>
{
    private final boolean ascending;

    TemplateTypeComparator(VsaTemplateFrame.TemplateTableModel model, boolean ascending)
    {
        this.ascending = ascending;
    }

    @Override
    public int compare(VsaInfo a1, VsaInfo a2)
    {
        return ascending ? Integer.compare(a1.type, a2.type) : Integer.compare(a2.type, a1.type);
    }
}
