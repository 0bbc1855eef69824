package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaSystemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.Arrays;

/** DtaTestSessionPanel's Open Test Case filter: only DTA test cases of a type the test case editor offers (the type is in meta1). */
final class DtaTestCaseFilter implements RepositoryItemDialog.ItemFilter
{
    private final DtaTestSessionPanel panel;

    DtaTestCaseFilter(DtaTestSessionPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public boolean accept(RepositoryItemInfo item)
    {
        return Arrays.asList(DtaSystemInfo.ALL_TESTS).contains(item.getMeta1());
    }
}
