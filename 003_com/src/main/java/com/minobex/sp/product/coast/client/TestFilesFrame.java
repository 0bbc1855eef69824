package com.minobex.sp.product.coast.client;

import com.jalririx.ls.tdfutil.EmbeddedCsvEditor;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.product.coast.client.export.ExportServerClient;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Tests > Test Files: the test data files of a library (LIST_TEST_FILES). Delete removes one
 * (DELETE_TEST_FILE); Edit opens a CSV file in the TDF CSV editor (EmbeddedCsvEditor), whose Save
 * sends it back to the TAS and Save As under a new name. getInstance is null while no window is open.
 */
public final class TestFilesFrame extends SSEJInternalFrame
{
    private static TestFilesFrame instance;
    final LibraryComboBox libraryCombo = new LibraryComboBox(false);
    private final DefaultListModel<RepositoryItemInfo> model = new DefaultListModel<RepositoryItemInfo>();
    final JList<RepositoryItemInfo> list = new JList<RepositoryItemInfo>(model);

    public TestFilesFrame()
    {
        super("Test Files");
        libraryCombo.addActionListener(e -> refresh());
        list.setCellRenderer((l, item, index, selected, focus) -> new javax.swing.DefaultListCellRenderer()
                .getListCellRendererComponent(l, item.getName() + "  (" + item.getVersion() + ")", index, selected, focus));
        JPanel top = new JPanel();
        top.add(new javax.swing.JLabel("Library"));
        top.add(libraryCombo);
        JPanel buttons = new JPanel();
        buttons.add(LibraryAdminFrame.button("Refresh", this::refresh));
        buttons.add(LibraryAdminFrame.button("Edit", this::edit));
        buttons.add(LibraryAdminFrame.button("Delete", this::delete));
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(420, 420);
        instance = this;
        refresh();
    }

    public static TestFilesFrame getInstance()
    {
        return instance;
    }

    private int libraryId()
    {
        LibraryInfo lib = (LibraryInfo) libraryCombo.getSelectedItem();
        return lib == null ? LibraryInfo.LIB_GLOBAL : lib.getId();
    }

    /** The TAS path of a library's test data file (the global library's under tdf/). */
    private static String path(int library, String name)
    {
        return library == LibraryInfo.LIB_GLOBAL ? "tdf/" + name : "tdf/" + library + "/" + name;
    }

    final void refresh()
    {
        List<RepositoryItemInfo> files = new ArrayList<RepositoryItemInfo>();
        String error = new ExportServerClient().queryTestDataFiles(libraryId(), files);
        model.clear();
        if (error != null)
        {
            Dialogs.ShowErrorDialog(this, error);
            return;
        }
        files.forEach(model::addElement);
    }

    private void delete()
    {
        RepositoryItemInfo file = list.getSelectedValue();
        if (file == null || Dialogs.ShowYesNo(this, "Delete the test data file " + file.getName() + "?", "Test Files") != Boolean.TRUE)
        {
            return;
        }
        AdminMessageRequest req = new AdminMessageRequest();
        req.setLibraryId(libraryId());
        req.setFileName(file.getName());
        ServerConnection tas = ServerConnection.getInstance();
        ServerResponse rsp = tas.send(0, CoastRequestID.DELETE_TEST_FILE, "PRODUCT", req.toXml(true), 30000L);
        if (rsp == null || rsp.getCode() != 200)
        {
            Dialogs.ShowErrorDialog(this, rsp == null ? "Error sending the delete request: " + tas.getLastError() : rsp.getMessage());
            return;
        }
        ClientLog.log("TF.delete " + file.getName());
        refresh();
    }

    /** Opens the selected CSV file in the TDF CSV editor; its saves go back to the TAS. */
    private void edit()
    {
        RepositoryItemInfo file = list.getSelectedValue();
        if (file == null)
        {
            return;
        }
        if (!file.getName().toLowerCase().endsWith(".csv"))
        {
            Dialogs.ShowErrorDialog(this, "Only a CSV file opens in the TDF CSV editor");
            return;
        }
        final int library = libraryId();
        ServerConnection tas = ServerConnection.getInstance();
        try
        {
            final File local = new File(java.nio.file.Files.createTempDirectory("tdf").toFile(), file.getName());
            local.deleteOnExit();
            local.getParentFile().deleteOnExit();
            ServerResponse rsp = tas.download(path(library, file.getName()), local.getPath(), 30000, null);
            if (rsp == null || rsp.getCode() != 200)
            {
                Dialogs.ShowErrorDialog(this, rsp == null ? "Error downloading " + file.getName() + ": " + tas.getLastError() : rsp.getMessage());
                return;
            }
            new EmbeddedCsvEditor(this, local, true, null, e -> {
                String name = file.getName();
                if ("tdf_saved_as".equals(e.getActionCommand()))
                {
                    name = JOptionPane.showInputDialog(this, "Save the test data file as", name);
                }
                if (name == null || !e.getActionCommand().startsWith("tdf_saved"))
                {
                    return;
                }
                ServerResponse up = tas.upload(local.getPath(), path(library, name.trim()), 30000, null);
                if (up == null || up.getCode() != 200)
                {
                    Dialogs.ShowErrorDialog(this, up == null ? "Error sending " + name + " to the TAS: " + tas.getLastError() : up.getMessage());
                }
                refresh();
            }).show();
        }
        catch (java.io.IOException e)
        {
            Dialogs.ShowErrorDialog(this, "Unable to open " + file.getName() + ": " + e.getMessage());
        }
    }

    @Override
    public void dispose()
    {
        instance = null;
        super.dispose();
    }
}
