package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.common.BackgroundThread;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.DmfProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Evaluates the items picked for export: reads each test session, test case, DMF and data profile
 * from the server and adds it to what is already to be exported. An item named like one already
 * to be exported from another library, or that cannot be read, is left out with a warning.
 */
final class ExportEvaluator extends BackgroundThread
{
    final ExportActionHandler handler;
    private final ExportSelection sel;

    ExportEvaluator(ExportActionHandler handler, ExportSelection sel)
    {
        super("ExportEvaluator");
        this.handler = handler;
        this.sel = sel;
    }

    @Override
    public final void execute()
    {
        try
        {
            final ExportTabSet tabs = handler.tabs;
            final ExportSelection all = new ExportSelection();
            all.tests.addAll(tabs.testPanel.exportTable.model.items);
            all.testDetails.addAll(tabs.testPanel.exportTable.model.details);
            all.testCases.addAll(tabs.tcPanel.exportTable.model.items);
            all.testCaseDetails.addAll(tabs.tcPanel.exportTable.model.details);
            all.dmfs.addAll(tabs.dmfPanel.exportTable.model.items);
            all.dmfDetails.addAll(tabs.dmfPanel.exportTable.model.details);
            all.dataProfiles.addAll(tabs.dataProfilePanel.exportTable.model.items);
            all.dataProfileDetails.addAll(tabs.dataProfilePanel.exportTable.model.details);
            all.tdfs.addAll(tabs.tdfPanel.exportTable.model.items);
            all.msgEditors.addAll(tabs.msgEditorPanel.exportTable.model.items);
            final List<String> warnings = new ArrayList<String>();
            final int count = sel.tests.size() + sel.testCases.size() + sel.dmfs.size() + sel.dataProfiles.size();
            int done = 0;
            for (RepositoryItemInfo item : sel.tests)
            {
                handler.progress.update(++done * 100 / (count + 1), "Loading Test Sessions");
                MasterSessionInfo[] result = new MasterSessionInfo[1];
                if (isNew(all.tests, item, warnings) && loaded(item, handler.filter.retrieveTestSession(item, result), warnings))
                {
                    all.tests.add(item);
                    all.testDetails.add(result[0]);
                }
            }
            for (RepositoryItemInfo item : sel.testCases)
            {
                handler.progress.update(++done * 100 / (count + 1), "Loading Test Cases");
                ScriptInfo[] result = new ScriptInfo[1];
                if (isNew(all.testCases, item, warnings) && loaded(item, handler.filter.retrieveTestCase(item, result), warnings))
                {
                    all.testCases.add(item);
                    all.testCaseDetails.add(result[0]);
                }
            }
            for (RepositoryItemInfo item : sel.dmfs)
            {
                handler.progress.update(++done * 100 / (count + 1), "Loading DMFs");
                TcProfileInfo[] result = new TcProfileInfo[1];
                if (isNew(all.dmfs, item, warnings) && loaded(item, handler.filter.retrieveDmf(item, result), warnings))
                {
                    all.dmfs.add(item);
                    all.dmfDetails.add(result[0]);
                }
            }
            for (RepositoryItemInfo item : sel.dataProfiles)
            {
                handler.progress.update(++done * 100 / (count + 1), "Loading Data Profiles");
                DmfProfileInfo[] result = new DmfProfileInfo[1];
                if (isNew(all.dataProfiles, item, warnings) && loaded(item, handler.filter.retrieveDataProfile(item, result), warnings))
                {
                    all.dataProfiles.add(item);
                    all.dataProfileDetails.add(result[0]);
                }
            }
            if (!warnings.isEmpty())
            {
                handler.showWarnings(warnings);
            }
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    handler.applyImport(all);
                }
            });
            SwingUtilities.invokeLater(new ExportEvaluationFinisher(this));
        }
        finally
        {
            SwingUtilities.invokeLater(new ExportEvaluationCleanup(this));
        }
    }

    /** False, with a warning for a name already to be exported from another library, when the item is there already. */
    private static boolean isNew(List<RepositoryItemInfo> chosen, RepositoryItemInfo item, List<String> warnings)
    {
        int found = ExportActionHandler.compareItem(chosen, item.getUid(), item.getName());
        if (found == -1)
        {
            warnings.add("'" + item.getName() + "' is already to be exported from another library, skipping");
        }
        return found == 1;
    }

    private static boolean loaded(RepositoryItemInfo item, String err, List<String> warnings)
    {
        if (err != null)
        {
            warnings.add("Failed to open '" + item.getName() + "', skipping, error=" + err);
        }
        return err == null;
    }
}
