package com.minobex.sp.product.coast.client.stat;

import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.xml.stat.TsStatusInfo;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** System and licence status: the System Status window against the TAS stand-in (DISPLAY=:99); skipped until StatusInit builds. */
public class SystemStatusFrameTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start("ts1");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    private static TreeNode root(JInternalFrame frame, String name)
    {
        return (TreeNode) ((JTree) find(frame, c -> c instanceof JTree && name.equals(((JTree) c).getModel().getRoot().toString()))).getModel().getRoot();
    }

    @Test
    public void showsTheServersTheUserAndTheLicenceServerRefusing() throws Exception
    {
        ToolWindows.info.setProperty("MAC", "ls");   // the TAS licenses through a license server
        JInternalFrame frame = ToolWindows.open(new StatusInit());
        TreeNode servers = root(frame, "Test Servers");
        TreeNode users = root(frame, "Users");
        waitFor(() -> servers.getChildCount() == 1 && users.getChildCount() == 1);
        TsStatusInfo ts = (TsStatusInfo) ((DefaultMutableTreeNode) servers.getChildAt(0)).getUserObject();
        assertEquals("ts1 NOT_READY sms (127.0.0.1)", ts.getName() + " " + ts.getStatus() + " " + users.getChildAt(0));
        LicenseStatusPanel licence = (LicenseStatusPanel) find(frame, LicenseStatusPanel.class::isInstance);
        waitFor(() -> find(licence, c -> c instanceof JTextField && "Not Licensed".equals(((JTextField) c).getText())) != null);
    }
}
