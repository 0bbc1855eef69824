package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.product.coast.comm.xml.system.SuiteImportInfo;

import javax.swing.SwingUtilities;

/**
 * The answer to TestSuiteImporter's import (operation 2): the imported items into the
 * SuiteImportInfo, a message, and the importer back to idle (its import lock released).
 */
final class SuiteImportResponseHandler implements ResponseMessageInterface
{
    private final TestSuiteImporter importer;
    private final SuiteImportInfo data;

    SuiteImportResponseHandler(TestSuiteImporter importer, SuiteImportInfo data)
    {
        this.importer = importer;
        this.data = data;
    }

    @Override
    public void responseReceived(final ServerResponse r, int correlationId)
    {
        SwingUtilities.invokeLater(() -> {
            importer.new ResetUiTask().run();
            if (r == null || r.getCode() != 200 || !"OK".equals(r.getMessage()))
            {
                String error = r == null ? "No answer to the import request" : r.getMessage();
                ClientLog.log("TSI.import failed: " + error);
                Dialogs.ShowErrorDialog(importer, error);
            }
            else if (!data.parse(r.getBody()))
            {
                Dialogs.ShowErrorDialog(importer, data.getError());
            }
            else
            {
                ClientLog.log("TSI.imported " + data.getItems().size());
                Dialogs.ShowInfoDialog(importer, "Test suite imported: " + data.getItems().size() + " items", "Test Suite Import");
            }
        });
    }
}
