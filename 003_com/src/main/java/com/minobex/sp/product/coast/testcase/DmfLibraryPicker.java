package com.minobex.sp.product.coast.testcase;

import java.awt.Cursor;

/** DmfPane's Library button: adds the DMFs picked from the repository, up to the pane's limit. */
final class DmfLibraryPicker implements Runnable
{
    private final DmfPane pane;

    DmfLibraryPicker(DmfPane pane)
    {
        this.pane = pane;
    }

    public void run()
    {
        try
        {
            P_DMF.Pair[] picked = pane.tasInterface.selectDmfs(Boolean.TRUE, pane.protocolFilter);
            if (picked != null)
            {
                for (P_DMF.Pair pair : picked)
                {
                    if (pane.dmfListModel.getSize() >= pane.maxDmfs)
                    {
                        break;
                    }
                    pane.insertDmf(pair);
                }
            }
        }
        finally
        {
            pane.setCursor(Cursor.getDefaultCursor());
        }
    }
}
