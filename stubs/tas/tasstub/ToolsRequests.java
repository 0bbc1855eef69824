/*
 * TAS stand-in (see TasStandIn): the Tools-menu requests. Test server reservations: PRODUCT 0x1c
 * retrieves the {@code <schedule>} of all reservations, 0x1d adds (or, with duration 0, removes)
 * the reservations sent, refusing one that overlaps another user's reservation when either is
 * dedicated; 0x1e (leaving the scheduler) is acknowledged. System status: PRODUCT 23 answers and
 * pushes the status (notification 5, {@code <update_status>}) of what the stand-in holds: its
 * test servers (NOT_READY, none is behind them), the logged-in users, its own memory and the disk
 * of its data directory; the license server section always reads "Not Licensed". 24 (leaving the
 * status window) is acknowledged. Part of the TAS stand-in.
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.sched.ModifyScheduleReqMessage;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;
import com.minobex.sp.product.coast.comm.xml.sched.ScheduleElement;

import com.minobex.sp.product.coast.comm.xml.stat.LicenseServerStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.MemoryStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.StatusElement;
import com.minobex.sp.product.coast.comm.xml.stat.TsStatusInfo;
import com.minobex.sp.product.coast.comm.xml.stat.UserStatusInfo;

import java.io.File;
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
        tas.register("PRODUCT", 23, (session, req) -> {
            session.push(3, "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<notification type=\"5\" name=\"status\">" + status(tas) + "</notification>\n");
            return new TasStandIn.Reply(200, "OK", null);
        });
        tas.register("PRODUCT", 24, (session, req) -> new TasStandIn.Reply(200, "OK", null));
    }

    private static String status(TasStandIn tas) throws java.io.IOException
    {
        StatusElement status = new StatusElement();
        int id = 1;
        synchronized (tas.store)
        {
            for (String name : tas.store.testServers.keySet())
            {
                TsStatusInfo ts = new TsStatusInfo();
                ts.setId(id);
                ts.setName(name);
                ts.setStatus("NOT_READY");
                status.getTsStatusInfo().put(id++, ts);
            }
        }
        id = 1;
        for (TasStandIn.Session s : tas.getSessions())
        {
            if (s.user != null) status.getUserStatusInfo().put(id, new UserStatusInfo(id++, s.socket.getInetAddress().getHostAddress(), s.user, UserStatusInfo.CLIENT_LOGGED_ON));
        }
        Runtime rt = Runtime.getRuntime();
        status.setTasMemoryStatusInfo(new MemoryStatusInfo(MemoryStatusInfo.TAS_MEMORY, (int) (rt.totalMemory() >> 20), (int) ((rt.totalMemory() - rt.freeMemory()) >> 20)));
        File disk = tas.store.file("");
        status.setDiskMemoryStatusInfo(new MemoryStatusInfo(MemoryStatusInfo.TAS_DISK, (int) (disk.getTotalSpace() >> 20), (int) ((disk.getTotalSpace() - disk.getUsableSpace()) >> 20)));
        status.setLicenseServerInfo(new LicenseServerStatusInfo("Not Licensed", 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        return status.formatElement();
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
