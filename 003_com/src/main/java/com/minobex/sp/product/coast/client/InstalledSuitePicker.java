package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The test suites installed on the TAS (LIST_TEST_SUITE_FILES_REQUEST), one of which the user
 * picks to import without uploading it.
 */
final class InstalledSuitePicker
{
    private InstalledSuitePicker()
    {
    }

    /** The file name of the suite picked, null when none is (or none is installed). */
    static String pick(Component parent, TestSuiteImporter importer)
    {
        ServerResponse r = ServerConnection.getInstance().send(0, CoastRequestID.LIST_TEST_SUITE_FILES_REQUEST, "PRODUCT", new RequestBuilder().build(true), 25000L);
        ImportResponse list = new ImportResponse();
        if (r == null || r.getCode() != 200 || !list.parse(r.getBody()))
        {
            Dialogs.ShowErrorDialog(importer, "The installed test suites cannot be listed: " + (r == null ? ServerConnection.getInstance().getLastError() : r.getMessage()));
            return null;
        }
        List<NameValue> suites = list.getParams();
        if (suites.isEmpty())
        {
            Dialogs.ShowInfoDialog(importer, "No test suite is installed on the TAS", "Installed Test Suites");
            return null;
        }
        Object[] names = new Object[suites.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = suites.get(i).getValue();
        }
        return (String) JOptionPane.showInputDialog(parent, "Test suite to import", "Installed Test Suites", JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
    }
}
