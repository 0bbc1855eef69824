package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.click;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.dialog;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.find;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.onEdt;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.product.coast.comm.xml.system.VwTagsInfo;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The VisionWorks tags of a test, set in TagsDialog and kept in its QuickList for the next test. */
public class TagsDialogTest
{
    private static JDialog open(VwTagsInfo tags) throws Exception
    {
        SwingUtilities.invokeLater(() -> TagsDialog.show(new JFrame(), tags));
        return dialog("Set VisionWorks Tags");
    }

    @Test
    public void tagsSetKeptInTheQuickListAndTakenFromIt() throws Exception
    {
        VwTagsInfo tags = new VwTagsInfo();
        JDialog d = open(tags);
        JTable table = find(d, JTable.class, t -> t.getRowCount() == 20);
        onEdt(() -> table.setValueAt("x", 0, 2));
        click(d, "Ok"); // a value without a name
        JDialog error = dialog("Error");
        assertEquals("Invalid tag, must have a name if value is not empty", find(error, JOptionPane.class, p -> true).getMessage());
        click(error, "OK");
        onEdt(() -> table.setValueAt("Region", 0, 1));
        onEdt(find(d, AbstractButton.class, b -> "Add Tags Profile to QuickList (Alt-I)".equals(b.getToolTipText()))::doClick);
        click(d, "Ok");
        waitFor(() -> !d.isShowing());
        assertEquals("Region=x", tags.tags[0].name + "=" + tags.tags[0].value);

        VwTagsInfo next = new VwTagsInfo();
        JDialog d2 = open(next);
        SwingUtilities.invokeLater(find(d2, AbstractButton.class, b -> "Open Tags Profile QuickList (Alt-Q)".equals(b.getToolTipText()))::doClick);
        JDialog quickList = dialog("VisionWorks TAGs List QuickList");
        JTable kept = find(quickList, JTable.class, t -> t.getRowCount() > 0);
        assertEquals("T1:Region=x", kept.getValueAt(kept.getRowCount() - 1, 0));
        onEdt(() -> kept.setRowSelectionInterval(kept.getRowCount() - 1, kept.getRowCount() - 1));
        click(quickList, "Select");
        waitFor(() -> !quickList.isShowing());
        click(d2, "Ok");
        waitFor(() -> "Region".equals(next.tags[0].name));
    }
}
