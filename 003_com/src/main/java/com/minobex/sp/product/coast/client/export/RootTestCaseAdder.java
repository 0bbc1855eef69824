package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

/**
 * Adds the root test cases the loader read to those to be exported (on the EDT) and tells of the
 * ones it skipped.
 */
final class RootTestCaseAdder implements Runnable
{
    private final RootTestCaseLoader owner;

    RootTestCaseAdder(RootTestCaseLoader owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        RowRemovalContext<ScriptInfo> tc = owner.handler.tabs.rootTcPanel;
        for (int i = 0; i < owner.loadedItems.size(); i++)
        {
            RepositoryItemInfo item = (RepositoryItemInfo) owner.loadedItems.get(i);
            if (ExportActionHandler.compareItem(tc.exportTable.model.items, item.getUid(), item.getName()) == 1)
            {
                tc.exportTable.model.items.add(item);
                tc.exportTable.model.details.add((ScriptInfo) owner.loadedScripts.get(i));
            }
        }
        tc.libraryTable.model.excludeItems(tc.getLibraryUid(), tc.exportTable.model.getItemsForLibrary(tc.getLibraryUid()));
        tc.libraryTable.refresh();
        tc.exportTable.refresh();
        if (!owner.errors.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            for (Object e : owner.errors)
            {
                sb.append(e).append('\n');
            }
            Dialogs.ShowWarningDialog(owner.handler.frame, sb.toString());
        }
    }
}
