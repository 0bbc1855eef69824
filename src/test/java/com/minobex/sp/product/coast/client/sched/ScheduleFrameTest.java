package com.minobex.sp.product.coast.client.sched;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.widgets.DurationPicker;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleElement;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleInfo;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Test schedules: the Test Scheduler window against the TAS stand-in (DISPLAY=:99). */
public class ScheduleFrameTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
        MasterSessionInfo s = new MasterSessionInfo();
        s.createRepositoryInfo();
        s.getCommon().setName("S1");
        MasterSessionInfoElement e = new MasterSessionInfoElement();
        e.setSessionInfo(s);
        ToolWindows.tas.store.repositoryItems.put("0:0:S1", e.formatElement());
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    private static void all(Container root, Class<?> type, List<Component> found)
    {
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c)) found.add(c);
            if (c instanceof Container) all((Container) c, type, found);
        }
    }

    @Test
    public void theWeekShownIsTheCurrentOneWhereWeeksStartOnMonday() throws Exception
    {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        try
        {
            ScheduleFrame frame = (ScheduleFrame) ToolWindows.open(new TestSchedulerInit());
            Field weekStart = ScheduleFrame.class.getDeclaredField("weekStart");
            weekStart.setAccessible(true);
            long sinceStart = System.currentTimeMillis() - ((Calendar) weekStart.get(frame)).getTimeInMillis();
            assertTrue(sinceStart >= 0 && sinceStart < 7 * 24 * 3600000L);
            SwingUtilities.invokeAndWait(frame::dispose);
        }
        finally
        {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void scheduleASessionAfterAZeroRepeatIntervalIsRefused() throws Exception
    {
        ScheduleFrame frame = (ScheduleFrame) ToolWindows.open(new TestSchedulerInit());
        // the week grid shows when the window opens
        JSplitPane split = (JSplitPane) find(frame.getContentPane(), JSplitPane.class::isInstance);
        waitFor(() -> split.getTopComponent().getHeight() > 200);
        click(frame, "Add");
        JDialog d = dialog("Schedule Test Sessions");
        // no DTA session without the DTA licence
        assertNull(find(d, c -> c instanceof AbstractButton && "Add DTA Session...".equals(((AbstractButton) c).getText())));
        click(d, "Add Session...");
        JDialog items = dialog("Select Test Session");
        JTable table = (JTable) find(items, c -> c instanceof JTable && ((JTable) c).getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(items, "Select");
        click(d, "OK");
        assertEquals("Repeat interval must be greater than 0", message("Error"));
        List<Component> durations = new ArrayList<>();
        all(d, DurationPicker.class, durations);
        SwingUtilities.invokeAndWait(() -> ((DurationPicker) durations.get(durations.size() - 1)).setMinutes(60));
        click(d, "OK");
        waitFor(() -> frame.scheduleTable.getRowCount() == 1);
        assertEquals("S1 sms 60", frame.scheduleTable.getValueAt(0, 0) + " " + frame.scheduleTable.getValueAt(0, 2) + " " + frame.scheduleTable.getValueAt(0, 4));

        // with DTA licensed (this test's own call), DTA sessions can be scheduled
        ToolWindows.info.getProperties().put("dta_max_tests", "2");
        try
        {
            click(frame, "Add");
            JDialog dta = dialog("Schedule Test Sessions");
            assertNotNull(find(dta, c -> c instanceof AbstractButton && "Add DTA Session...".equals(((AbstractButton) c).getText())));
            click(dta, "Cancel");
        }
        finally
        {
            ToolWindows.info.getProperties().remove("dta_max_tests");
        }
    }

    @Test
    public void aSkipRequestStaysWithItsOwnSchedule()
    {
        TestScheduleElement e = new TestScheduleElement();
        e.setScheduleArray(new ArrayList<TestScheduleInfo>());
        assertTrue(e.parseElement(XMLHandler.instance().parse("<schedules><schedule start=\"1\" duration=\"1\" user=\"a\" skip=\"t\" isdelall=\"t\"/>"
            + "<schedule start=\"2\" duration=\"1\" user=\"b\"/></schedules>")));
        assertTrue(e.getScheduleArray().get(0).getSkipRequest());
        assertFalse(e.getScheduleArray().get(1).getSkipRequest());
        assertFalse(e.getScheduleArray().get(1).getIsDeleteAllRequest());
    }

    @Test
    public void aDailyRunOnTheLastDayOfTheRangeIsShown()
    {
        TestScheduleInfo daily = new TestScheduleInfo();
        daily.setRepeatType(TestScheduleInfo.Repeat.Daily);
        daily.setDays(new String[] {"true", "true", "true", "true", "true", "true", "true"});
        long day = 24L * 3600 * 1000;
        daily.setStartTime(10 * 3600 * 1000L); // 10:00, runs every day
        assertEquals(List.of(3 * day + 10 * 3600 * 1000L, 4 * day + 10 * 3600 * 1000L),
            daily.getRecurringTimesForRange(2 * day + 12 * 3600 * 1000L, 4 * day + 11 * 3600 * 1000L, java.util.TimeZone.getTimeZone("UTC")));
    }
}
