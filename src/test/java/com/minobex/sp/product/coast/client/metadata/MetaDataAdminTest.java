package com.minobex.sp.product.coast.client.metadata;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.product.coast.client.ToolWindows;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Meta-data files: the Metadata window against the TAS stand-in (DISPLAY=:99). */
public class MetaDataAdminTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    private static void add(MetaDataAdmin frame, String name) throws Exception
    {
        click(frame, "Add");
        JDialog d = dialog("Add New Meta Data File");
        SwingUtilities.invokeAndWait(() -> ((RegExTextField) find(d, RegExTextField.class::isInstance)).setText(name));
        click(d, "OK");
    }

    @Test
    public void addAFileToTheGlobalLibraryAndRefuseTheSameNameAgain() throws Exception
    {
        MetaDataAdmin frame = (MetaDataAdmin) ToolWindows.open(new MetaDataMenuInit());
        add(frame, "site1");
        waitFor(() -> frame.fileListModel.contains("site1"));
        add(frame, "site1");
        assertEquals("A Meta Data File named site1 already exists", message("Error"));
        click(dialog("Add New Meta Data File"), "Cancel");
        assertEquals(1, frame.fileListModel.size());
    }
}
