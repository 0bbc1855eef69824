/*
 * TAS stand-in: the SUT requests (PRODUCT 5 add, 7 modify, 8 delete). The SUTs are kept in memory;
 * each change is pushed as notification 2 (added), 3 (modified) or 4 (deleted) with the SUT's
 * element, and listSuts gives the SUT list of the product info reply; put adds or replaces a test
 * suite's SUT (ToolsRequests' import).
 * Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.system.CreateSutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.DeleteSutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.ModifySutReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInformationElement;

import java.util.ArrayList;
import java.util.List;

public final class SutHandler
{
    private final List<SutInfo> suts = new ArrayList<>();
    private int nextId = 1;

    public synchronized TasStandIn.Reply handle(int type, String body, Notifier notifier)
    {
        switch (type)
        {
        case 5:
            CreateSutReqMessage add = new CreateSutReqMessage();
            if (!add.parseMessage(body)) return new TasStandIn.Reply(400, add.getErrorMessage(), null);
            SutInfo sut = add.getSutInfo();
            String error = sut.validate();
            if (error != null) return new TasStandIn.Reply(400, error, null);
            if (find(sut.getName()) != null) return new TasStandIn.Reply(409, "SUT " + sut.getName() + " already exists", null);
            sut.setId(nextId++);
            suts.add(sut);
            return changed(2, sut, notifier);
        case 7:
            ModifySutReqMessage modify = new ModifySutReqMessage();
            if (!modify.parseMessage(body)) return new TasStandIn.Reply(400, modify.getErrorMessage(), null);
            SutInfo old = find(modify.getSutInfo().getId());
            if (old == null) return new TasStandIn.Reply(404, "SUT does not exist", null);
            old.copyFrom(modify.getSutInfo());
            return changed(3, old, notifier);
        case 8:
            DeleteSutReqMessage delete = new DeleteSutReqMessage();
            if (!delete.parseMessage(body)) return new TasStandIn.Reply(400, delete.getErrorMessage(), null);
            SutInfo gone = find(delete.getIdNamePair().getId());
            if (gone == null) return new TasStandIn.Reply(404, "SUT does not exist", null);
            suts.remove(gone);
            return changed(4, gone, notifier);
        default:
            return null;
        }
    }

    /** Adds the SUT, or replaces the one of its name (a test suite import), and pushes the change. */
    public synchronized void put(SutInfo sut, Notifier notifier)
    {
        SutInfo old = find(sut.getName());
        sut.setId(old == null ? nextId++ : old.getId());
        if (old == null) suts.add(sut);
        else old.copyFrom(sut);
        changed(old == null ? 2 : 3, old == null ? sut : old, notifier);
    }

    public synchronized boolean has(String name)
    {
        return find(name) != null;
    }

    /** The SUTs of the product info reply. */
    public synchronized java.util.Vector<SutInfo> listSuts()
    {
        return new java.util.Vector<>(suts);
    }

    private TasStandIn.Reply changed(int notification, SutInfo sut, Notifier notifier)
    {
        notifier.notify(notification, sut.getName(), new SutInformationElement().formatElement(sut));
        return new TasStandIn.Reply(200, "OK", null);
    }

    private SutInfo find(String name)
    {
        for (SutInfo s : suts) if (s.getName().equalsIgnoreCase(name)) return s;
        return null;
    }

    private SutInfo find(int id)
    {
        for (SutInfo s : suts) if (s.getId() == id) return s;
        return null;
    }
}
