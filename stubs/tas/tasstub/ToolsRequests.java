/*
 * TAS stand-in (see TasStandIn): the Tools-menu requests. Test server reservations: PRODUCT 0x1c
 * retrieves the {@code <schedule>} of all reservations, 0x1d adds (or, with duration 0, removes)
 * the reservations sent, refusing one that overlaps another user's reservation when either is
 * dedicated; 0x1e (leaving the scheduler) is acknowledged. Part of the TAS stand-in.
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.sched.ModifyScheduleReqMessage;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;
import com.minobex.sp.product.coast.comm.xml.sched.ScheduleElement;

import java.util.Vector;

public final class ToolsRequests
{
    private final Vector<ReservationInfo> reservations = new Vector<ReservationInfo>();

    private ToolsRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        ToolsRequests tools = new ToolsRequests();
        tas.register("PRODUCT", 0x1c, (session, req) -> tools.schedule());
        tas.register("PRODUCT", 0x1d, (session, req) -> tools.reserve(session.user, req.getContent()));
        tas.register("PRODUCT", 0x1e, (session, req) -> new TasStandIn.Reply(200, "OK", null));
    }

    private synchronized TasStandIn.Reply schedule()
    {
        ScheduleElement element = new ScheduleElement();
        element.setScheduleArray(reservations);
        return new TasStandIn.Reply(200, "OK", element.formatElement());
    }

    private synchronized TasStandIn.Reply reserve(String user, String body)
    {
        ModifyScheduleReqMessage req = new ModifyScheduleReqMessage();
        if (!req.parseMessage(body)) return new TasStandIn.Reply(400, req.getErrorMessage(), null);
        for (Object o : req.getScheduleArray())
        {
            ReservationInfo res = (ReservationInfo) o;
            if (!res.getUserId().equals(user)) return new TasStandIn.Reply(403, "A reservation of another user", null);
            for (ReservationInfo other : reservations)
            {
                if (res.getDuration() > 0 && !other.getUserId().equals(user) && (res.getDedicated() || other.getDedicated()) && res.reservationOverlap(other))
                    return new TasStandIn.Reply(409, res.getDeviceName() + " is reserved by " + other.getUserId() + " at that time", null);
            }
        }
        for (Object o : req.getScheduleArray()) ((ReservationInfo) o).updateSchedule(reservations);
        return new TasStandIn.Reply(200, "OK", null);
    }
}
