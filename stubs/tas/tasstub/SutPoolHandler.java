/*
 * TAS stand-in: the SUT pool requests (PRODUCT 78, {@code <sut_pool_req op="create|modify|delete">}).
 * The pools are kept in memory; each change is pushed as notification 25 (added), 26 (modified) or
 * 27 (deleted) with the pool element, and listPools gives the pools of the product info reply.
 * Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class SutPoolHandler
{
    private final List<SutPoolInfo> pools = new ArrayList<>();
    private int nextId = 1;

    public synchronized TasStandIn.Reply handle(int type, String body, Notifier notifier) throws Exception
    {
        if (type != 78) return null;
        Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes("US-ASCII"))).getDocumentElement();
        SutPoolParser parser = new SutPoolParser();
        if (!parser.parse(req)) return new TasStandIn.Reply(400, "Mandatory element: sut_pool missing", null);
        SutPoolInfo pool = parser.getInfo();
        SutPoolInfo old = null;
        for (SutPoolInfo p : pools) if (p.getId() == pool.getId() || p.getName().equalsIgnoreCase(pool.getName())) old = p;
        switch (req.getAttribute("op"))
        {
        case "create":
            String error = pool.validate();
            if (error != null) return new TasStandIn.Reply(400, error, null);
            if (old != null) return new TasStandIn.Reply(409, "SUT Pool " + pool.getName() + " already exists", null);
            pool.setId(nextId++);
            pools.add(pool);
            return changed(25, pool, notifier);
        case "modify":
            if (old == null) return new TasStandIn.Reply(404, "SUT Pool does not exist", null);
            old.copyFrom(pool);
            return changed(26, old, notifier);
        case "delete":
            if (old == null) return new TasStandIn.Reply(404, "SUT Pool does not exist", null);
            pools.remove(old);
            return changed(27, old, notifier);
        default:
            return new TasStandIn.Reply(400, "Unknown SUT Pool operation", null);
        }
    }

    private TasStandIn.Reply changed(int notification, SutPoolInfo pool, Notifier notifier)
    {
        SutPoolParser parser = new SutPoolParser();
        parser.setInfo(pool);
        notifier.notify(notification, pool.getName(), parser.format());
        return new TasStandIn.Reply(200, "OK", null);
    }

    /** The SUT pools of the product info reply. */
    public synchronized List<SutPoolInfo> listPools()
    {
        return new ArrayList<>(pools);
    }
}
