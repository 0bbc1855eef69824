package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tests > Custom Library Admin, Sub-Library Admin and Test Files against the TAS stand-in (DISPLAY=:99). */
public class LibraryAndTestFilesTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
        ConfigChangeDispatcher.getInstance(); // as the product login does: the pushed changes reach the cache and windows
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    private static List<String> names(ListModel<?> m)
    {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < m.getSize(); i++) l.add(m.getElementAt(i).toString());
        return l;
    }

    private static void answer(String title, String text, String button) throws Exception
    {
        JDialog d = dialog(title);
        if (text != null) SwingUtilities.invokeAndWait(() -> ((JTextField) find(d, JTextField.class::isInstance)).setText(text));
        click(d, button);
    }

    @Test
    public void createRenameAndDeleteLibrariesTheRepositoryDialogsThenOffer() throws Exception
    {
        LibraryAdminFrame libs = (LibraryAdminFrame) ToolWindows.open(new CustomLibraryAdminInit());
        click(libs, "New");
        answer("New Custom Library", "Lab A", "OK");
        waitFor(() -> names(libs.list.getModel()).equals(List.of("{Lab A}")));
        click(libs, "New");
        answer("New Custom Library", "Lab A", "OK");
        assertEquals("Library Lab A already exists", ToolWindows.message("Error"));
        SwingUtilities.invokeAndWait(() -> libs.list.setSelectedIndex(0));
        click(libs, "Rename");
        answer("Rename Custom Library", "Lab B", "OK");
        waitFor(() -> names(libs.list.getModel()).equals(List.of("{Lab B}")));
        int lab = libs.list.getModel().getElementAt(0).getId();

        SubLibraryAdminFrame subs = (SubLibraryAdminFrame) ToolWindows.open(new SubLibraryAdminInit());
        for (int twice = 0; twice < 2; twice++)
        {
            click(subs, "New");
            JDialog d = dialog("New Sub-Library");
            SwingUtilities.invokeAndWait(() -> {
                javax.swing.JComboBox<?> parent = (javax.swing.JComboBox<?>) find(d, javax.swing.JComboBox.class::isInstance);
                for (int i = 0; i < parent.getItemCount(); i++) if (((LibraryInfo) parent.getItemAt(i)).getId() == lab) parent.setSelectedIndex(i);
            });
            answer("New Sub-Library", "runs", "OK");
        }
        assertEquals("Sub-library runs already exists", ToolWindows.message("Error")); // the second one of the same name
        waitFor(() -> names(subs.list.getModel()).equals(List.of("{Lab B/runs}")));
        // the repository dialogs offer the new library and its sub-library
        List<String> offered = new ArrayList<>();
        for (LibraryInfo l : ConfigInfoCache.getInstance().getLibraries(false, true)) offered.add(l.toString());
        assertTrue(offered.toString(), offered.containsAll(List.of("{Lab B}", "{Lab B/runs}")));

        SwingUtilities.invokeAndWait(() -> subs.list.setSelectedIndex(0));
        click(subs, "Delete");
        answer("Sub-Library Admin", null, "Yes");
        waitFor(() -> subs.list.getModel().getSize() == 0);
        SwingUtilities.invokeAndWait(() -> libs.list.setSelectedIndex(0));
        click(libs, "Delete");
        answer("Custom Library Admin", null, "Yes");
        waitFor(() -> libs.list.getModel().getSize() == 0 && ConfigInfoCache.getInstance().getLibrary(lab) == null);
        assertTrue(ToolWindows.tas.store.libraries.isEmpty() && ToolWindows.tas.store.subLibraries.isEmpty());
    }

    @Test
    public void listDeleteAndEditTestDataFilesSavingTheCsvBackToTheTas() throws Exception
    {
        File tdf = new File(ToolWindows.tas.store.file("tdf"), "subs.csv");
        tdf.getParentFile().mkdirs();
        Files.writeString(tdf.toPath(), "Name,IMSI\nA,1\n");
        Files.writeString(new File(tdf.getParentFile(), "old.bin").toPath(), "x");
        TestFilesFrame files = (TestFilesFrame) ToolWindows.open(new TestFileInit());
        waitFor(() -> files.list.getModel().getSize() == 2);
        for (int i = 0; i < files.list.getModel().getSize(); i++) if (files.list.getModel().getElementAt(i).getName().equals("old.bin")) { int k = i; SwingUtilities.invokeAndWait(() -> files.list.setSelectedIndex(k)); }
        click(files, "Edit");
        assertEquals("Only a CSV file opens in the TDF CSV editor", ToolWindows.message("Error"));
        click(files, "Delete");
        answer("Test Files", null, "Yes");
        waitFor(() -> files.list.getModel().getSize() == 1 && !new File(tdf.getParentFile(), "old.bin").exists());

        SwingUtilities.invokeAndWait(() -> files.list.setSelectedIndex(0));
        click(files, "Edit");
        JInternalFrame[] editor = {null};
        waitFor(() -> {
            for (JInternalFrame f : ToolWindows.main.getDesktop().getAllFrames()) if (f.getTitle().startsWith("TDF-CSV Editor")) editor[0] = f;
            return editor[0] != null;
        });
        JTable table = (JTable) find(editor[0].getContentPane(), c -> c instanceof JTable && ((JTable) c).getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> table.setValueAt("Alice", 0, 0));
        click(editor[0].getContentPane(), "Save");
        waitFor(() -> Files.readString(tdf.toPath()).equals("Name,IMSI\nAlice,1\n"));
    }
}
