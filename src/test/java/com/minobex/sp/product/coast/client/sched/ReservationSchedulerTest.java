package com.minobex.sp.product.coast.client.sched;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;

import java.awt.Point;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TS reservations: the TS Scheduler window against the TAS stand-in (DISPLAY=:99). */
public class ReservationSchedulerTest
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

    @Test
    public void theDayListHoldsEachDayOnce() throws Exception
    {
        ReservationScheduler frame = (ReservationScheduler) ToolWindows.open(new SchedulerInit());
        click(frame, "Reserve");
        JDialog d = dialog("Reservation");
        JComboBox<?> days = (JComboBox<?>) find(d, c -> c instanceof JComboBox && "1".equals(((JComboBox<?>) c).getItemAt(0)));
        assertEquals(String.valueOf(days.getItemCount()), days.getItemAt(days.getItemCount() - 1));
        click(d, "Cancel");
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void aReservationStartsOnTheChosenHourInAHalfHourZone() throws Exception
    {
        TimeZone india = TimeZone.getTimeZone("Asia/Kolkata");
        Calendar next = Calendar.getInstance(india);
        next.add(Calendar.HOUR_OF_DAY, 2);
        ReservationInfo[] made = {null};
        SwingUtilities.invokeLater(() -> new ReservationDialog(res -> { made[0] = res; return false; }, new Point(0, 0), next, 1, true, india).setVisible(true));
        JDialog d = dialog("Reservation");
        click(d, "Add");
        waitFor(() -> made[0] != null);
        SwingUtilities.invokeAndWait(d::dispose);
        Calendar start = Calendar.getInstance(india);
        start.setTimeInMillis(made[0].getStartTime());
        assertEquals(next.get(Calendar.HOUR_OF_DAY) + ":00", String.format("%d:%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
    }

    @Test
    public void theWeekShownIsTheCurrentOneWhereWeeksStartOnMonday() throws Exception
    {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        try
        {
            ReservationScheduler frame = (ReservationScheduler) ToolWindows.open(new SchedulerInit());
            WeekScheduleView view = (WeekScheduleView) find(frame, WeekScheduleView.class::isInstance);
            long sinceStart = System.currentTimeMillis() - view.cal.getTimeInMillis();
            assertTrue(sinceStart >= 0 && sinceStart < 7 * 24 * 3600000L);
            SwingUtilities.invokeAndWait(frame::dispose);
        }
        finally
        {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void reserveTheSelectedServerAfterAZeroDurationIsRefused() throws Exception
    {
        ReservationScheduler frame = (ReservationScheduler) ToolWindows.open(new SchedulerInit());
        assertEquals("ts1", String.valueOf(((JList<?>) find(frame, JList.class::isInstance)).getSelectedValue()));
        click(frame, "Reserve");
        JDialog d = dialog("Reservation");
        JTextField duration = (JTextField) find(d, c -> c.getClass() == JTextField.class);
        SwingUtilities.invokeAndWait(() -> duration.setText("0"));
        click(d, "Add");
        assertEquals("The Duration must be greater than 0", message("Invalid Duration"));
        SwingUtilities.invokeAndWait(() -> duration.setText("2"));
        click(d, "Add");
        assertEquals("Reservation successfully confirmed", message("Reservation Status"));
        WeekScheduleView view = (WeekScheduleView) find(frame, WeekScheduleView.class::isInstance);
        waitFor(() -> view.items.size() == 1);
        ReservationInfo res = view.items.get(0);
        assertEquals("ts1 sms 2", res.getDeviceName() + " " + res.getUserId() + " " + res.getDuration());
    }
}
