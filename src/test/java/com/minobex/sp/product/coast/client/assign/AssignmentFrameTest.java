package com.minobex.sp.product.coast.client.assign;

import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.xml.assign.TsUserAssignInfo;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TS assignment: the TS Assignments window against the TAS stand-in (DISPLAY=:99); skipped until TsAssignInit builds. */
public class AssignmentFrameTest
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

    private static void showing(Container root, Class<?> type, List<Component> found)
    {
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c) && c.isShowing()) found.add(c);
            if (c instanceof Container) showing((Container) c, type, found);
        }
    }

    @Test
    public void assignATestServerToTheUserOnlyOnceOneIsSelected() throws Exception
    {
        ToolWindows.info.setProperty("ts_assignment_level", "2");   // assignments by the script import permission
        AssignmentFrame frame = (AssignmentFrame) ToolWindows.open(new TsAssignInit());
        List<Component> lists = new ArrayList<>(), buttons = new ArrayList<>();
        showing(frame, JList.class, lists);
        showing(frame, JButton.class, buttons);
        JList<?> available = (JList<?>) lists.get(0), assigned = (JList<?>) lists.get(1);
        JButton assign = (JButton) buttons.stream().filter(b -> b.getY() == 80).findFirst().get();
        waitFor(() -> available.getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(assign::doClick);   // nothing selected: nothing is sent
        Thread.sleep(300);
        assertEquals(0, assigned.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> {
            available.setSelectedIndex(0);
            assign.doClick();
        });
        waitFor(() -> assigned.getModel().getSize() == 1);
        assertEquals("ts1", assigned.getModel().getElementAt(0));
    }

    @Test
    public void eachTabListsAndAssignsForWhatItsComboShowsAfterTheOtherTabAssigned() throws Exception
    {
        ToolWindows.info.setProperty("ts_assignment_level", "2");
        List<TsUserAssignInfo> sent = new ArrayList<>();
        AssignmentFrame[] f = {null};
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new AssignmentFrame(new AssignmentFrame.AssignmentActions() {
                public void assign(ArrayList<TsUserAssignInfo> a) { sent.addAll(a); }
                public void unassign(ArrayList<TsUserAssignInfo> a) { }
                public void refresh() { }
            });
            ToolWindows.main.addInternalFrame(f[0], ToolWindows.main);
            f[0].loadServers();   // ts1 shown in the Test Server combo
            f[0].addElement(new IdNamePair(2, "ts2"));
            f[0].loadUsers(new ArrayList<>(Arrays.asList("sms", "zed")));   // sms shown in the User combo
        });
        JTabbedPane tabs = (JTabbedPane) ToolWindows.find(f[0], JTabbedPane.class::isInstance);
        // on the User tab, ts2 assigned to sms
        assign(f[0], "ts2 *");
        SwingUtilities.invokeAndWait(() -> {
            f[0].setAssignments(new ArrayList<>(sent));
            tabs.setSelectedIndex(1);
        });
        // the Test Server tab still lists and assigns the users of ts1, which has none
        assertEquals("All users have access", lists(f[0]).get(1).getModel().getElementAt(0));
        assign(f[0], "zed");
        assertEquals("ts1 zed", sent.get(1).getDeviceName() + " " + sent.get(1).getUserName());
        SwingUtilities.invokeAndWait(() -> {
            f[0].setAssignments(new ArrayList<>(sent));
            tabs.setSelectedIndex(0);
        });
        // and the User tab those of sms
        assertEquals("ts2", lists(f[0]).get(1).getModel().getElementAt(0));
        assign(f[0], "ts1");
        assertEquals("ts1 sms", sent.get(2).getDeviceName() + " " + sent.get(2).getUserName());
        SwingUtilities.invokeAndWait(f[0]::dispose);
    }

    private static List<JList<?>> lists(Container root)
    {
        List<Component> found = new ArrayList<>();
        showing(root, JList.class, found);
        List<JList<?>> lists = new ArrayList<>();
        for (Component c : found) lists.add((JList<?>) c);
        return lists;
    }

    /** Selects the entry in the tab's available list and presses the tab's assign arrow. */
    private static void assign(Container frame, String entry) throws Exception
    {
        List<Component> buttons = new ArrayList<>();
        showing(frame, JButton.class, buttons);
        JButton assign = (JButton) buttons.stream().filter(b -> b.getY() == 80).findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            lists(frame).get(0).setSelectedValue(entry, false);
            assign.doClick();
        });
    }
}
