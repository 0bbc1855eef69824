package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.IdNamePair;

import javax.swing.SwingUtilities;

/** TsUpgradeFrame's upgrade of the test servers chosen in the selection dialog (rows: select, IdNamePair...), off the event thread. */
final class SelectedTsUpgrader implements Runnable
{
    private final TsUpgradeFrame frame;
    private final int action;
    private final String fileName;
    private final int total;
    private final Object[][] list;
    private final boolean optimized;

    SelectedTsUpgrader(TsUpgradeFrame frame, int action, String fileName, int total, Object[][] list, boolean optimized)
    {
        this.frame = frame;
        this.action = action;
        this.fileName = fileName;
        this.total = total;
        this.list = list;
        this.optimized = optimized;
    }

    @Override
    public void run()
    {
        StringBuilder errors = new StringBuilder();
        int sent = 0;
        for (Object[] row : list)
        {
            if (Boolean.TRUE.equals(row[0]) && !frame.isCanceled())
            {
                IdNamePair ts = (IdNamePair) row[1];
                frame.update(100 * sent++ / Math.max(total, 1), "Upgrading " + ts.getName());
                frame.sendUpgradeRequest(action, fileName, ts.getId(), optimized, errors);
            }
        }
        finish(frame, errors);
    }

    /** Ends a multi-server upgrade: the frame is usable again and the errors, if any, are shown. */
    static void finish(final TsUpgradeFrame frame, final StringBuilder errors)
    {
        SwingUtilities.invokeLater(() -> {
            frame.done();
            frame.cleanUpHourGlass();
            frame.setClosable(true);
            if (errors.length() > 0)
            {
                Dialogs.ShowErrorDialog(frame, errors.toString());
            }
            else
            {
                Dialogs.ShowInfoDialog(frame, "Test server upgrade requests sent", "Test Server Upgrade");
            }
        });
    }
}
