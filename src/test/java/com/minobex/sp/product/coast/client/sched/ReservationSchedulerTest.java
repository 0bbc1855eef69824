package com.minobex.sp.product.coast.client.sched;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;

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
