package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

/** Offers only the command sequence templates of the panel's test case type (kept in meta1). */
final class CommandSequenceTemplateFilter implements RepositoryItemDialog.ItemFilter
{
    private final CommandSequencePanel panel;

    CommandSequenceTemplateFilter(CommandSequencePanel panel)
    {
        this.panel = panel;
    }

    @Override
    public boolean accept(RepositoryItemInfo item)
    {
        return panel.context.testCase.equals(item.getMeta1());
    }
}
