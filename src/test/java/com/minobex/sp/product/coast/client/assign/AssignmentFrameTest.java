package com.minobex.sp.product.coast.client.assign;

import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.product.coast.client.ToolWindows;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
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
}
