/*
 * TAS stand-in: the test server requests of TS administration (PRODUCT 9 add, 10 retrieve,
 * 11 modify, 12 delete, 16 reset, 0x47 rename and the per-TS commands sent as
 * {@code <ts_cmd id="" arg=""/>}, and 0x19 the TS's configuration, a {@code ts_cfg}). The records are kept in the Store (tsRecords; the system status lists them). No test server is behind them:
 * a TS stays NOT_READY, and commands that need one (scan, upgrade, abort...) answer 503. Adds,
 * renames and deletes are pushed as notification 1 ({@code coast_change}), modifies and resets as
 * notification 11 (the TS element).
 * Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.ChangeNotificationElement;
import com.minobex.sp.product.coast.comm.xml.system.CreateTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.DeleteTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.ModifyTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.ResetTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.RetrieveTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.RetrieveTsRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInformationElement;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class TsHandler
{
    private final List<TsInfo> servers;
    private int nextId = 1;

    public TsHandler(List<TsInfo> servers)
    {
        this.servers = servers;
    }

    public synchronized TasStandIn.Reply handle(int type, String body, Notifier notifier) throws Exception
    {
        switch (type)
        {
        case 9:
            CreateTsReqMessage add = new CreateTsReqMessage();
            if (!add.parseMessage(body)) return new TasStandIn.Reply(400, add.getErrorMessage(), null);
            TsInfo ts = add.getTsInfo();
            if (!TsInfo.validateName(ts.getName())) return new TasStandIn.Reply(400, "Invalid Test Server Name", null);
            if (find(ts.getName()) != null) return new TasStandIn.Reply(409, "TS " + ts.getName() + " already exists", null);
            ts.setId(nextId++);
            ts.setStatus("NOT_READY");
            servers.add(ts);
            return change("add", ts, notifier);
        case 10:
            RetrieveTsReqMessage get = new RetrieveTsReqMessage();
            if (!get.parseMessage(body)) return new TasStandIn.Reply(400, get.getErrorMessage(), null);
            TsInfo found = find(get.getIdNamePair().getId());
            if (found == null) return new TasStandIn.Reply(404, "TS does not exist", null);
            RetrieveTsRspMessage rsp = new RetrieveTsRspMessage();
            rsp.setTsInfo(found);
            return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
        case 11:
            ModifyTsReqMessage modify = new ModifyTsReqMessage();
            if (!modify.parseMessage(body)) return new TasStandIn.Reply(400, modify.getErrorMessage(), null);
            TsInfo old = find(modify.getTsInfo().getId());
            if (old == null) return new TasStandIn.Reply(404, "TS does not exist", null);
            String status = old.getStatus();
            boolean tsDay = old.isTsDay(); // what the TS reports (status, today's process minutes) is kept
            int tsMinutes = old.getTsMinutes();
            old.copyFrom(modify.getTsInfo()); // in place: what copyFrom leaves out (the data gen performance...) stays
            old.setStatus(status);
            old.setTsDay(tsDay);
            old.setTsMinutes(tsMinutes);
            return update(old, notifier);
        case 12:
            DeleteTsReqMessage delete = new DeleteTsReqMessage();
            if (!delete.parseMessage(body)) return new TasStandIn.Reply(400, delete.getErrorMessage(), null);
            TsInfo gone = find(delete.getIdNamePair().getId());
            if (gone == null) return new TasStandIn.Reply(404, "TS does not exist", null);
            servers.remove(gone);
            return change("delete", gone, notifier);
        case 16:
            ResetTsReqMessage reset = new ResetTsReqMessage();
            if (!reset.parseMessage(body)) return new TasStandIn.Reply(400, reset.getErrorMessage(), null);
            TsInfo recycled = find(reset.getIdNamePair().getId());
            if (recycled == null) return new TasStandIn.Reply(404, "TS does not exist", null);
            recycled.setStatus("NOT_READY");
            return update(recycled, notifier);
        case 0x40: case 0x41: case 0x43: case 0x44: case 0x46: case 0x47: case 0x48: case 0x49: case 0x4b: case 0x4c: case 0x28: case 0x19:
            Element cmd = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes("US-ASCII"))).getDocumentElement();
            // the TS configuration request (0x19) names its TS in the t attribute of a ts_cfg element
            TsInfo target = find(Integer.parseInt(cmd.getAttribute(type == 0x19 ? "t" : "id")));
            if (target == null && type != 0x46) return new TasStandIn.Reply(404, "TS does not exist", null);
            if (type == 0x47)
            {
                if (!TsInfo.validateName(cmd.getAttribute("arg"))) return new TasStandIn.Reply(400, "Invalid Test Server Name", null);
                target.setName(cmd.getAttribute("arg"));
                return change("rename", target, notifier);
            }
            if (type == 0x40)
            {
                return update(target, notifier);
            }
            return new TasStandIn.Reply(503, "Test Server " + (target == null ? "" : target.getName()) + " is not connected", null);
        case 0x45:
            return new TasStandIn.Reply(200, "OK", "");
        default:
            return null;
        }
    }

    /** The {@code <ts id= name=/>} entries of the product info reply. */
    public synchronized List<IdNamePair> listServers()
    {
        List<IdNamePair> list = new ArrayList<>();
        for (TsInfo t : servers) list.add(new IdNamePair(t.getId(), t.getName()));
        return list;
    }

    private TasStandIn.Reply change(String action, TsInfo ts, Notifier notifier)
    {
        ChangeNotificationElement chg = new ChangeNotificationElement();
        chg.setInfo(new IdNamePair(ts.getId(), ts.getName()));
        chg.setType(ChangeNotificationElement.TYPE_TS);
        chg.setAction(action);
        notifier.notify(1, ts.getName(), chg.formatElement());
        return new TasStandIn.Reply(200, "OK", null);
    }

    private TasStandIn.Reply update(TsInfo ts, Notifier notifier)
    {
        TsInformationElement element = new TsInformationElement();
        element.setTsInfo(ts);
        notifier.notify(11, ts.getName(), element.formatElement());
        return new TasStandIn.Reply(200, "OK", null);
    }

    private TsInfo find(String name)
    {
        for (TsInfo t : servers) if (t.getName().equalsIgnoreCase(name)) return t;
        return null;
    }

    private TsInfo find(int id)
    {
        for (TsInfo t : servers) if (t.getId() == id) return t;
        return null;
    }
}
