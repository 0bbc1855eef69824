package tas;

import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * TAS stand-in: the SUT pool requests (PRODUCT 78, {@code <sut_pool_req op="create|modify|delete">}).
 * The pools are kept in memory; each change is pushed as notification 25 (added), 26 (modified) or
 * 27 (deleted) with the pool element.
 */
public final class SutPoolHandler
{
    private final List<SutPoolInfo> pools = new ArrayList<>();
    private int nextId = 1;

    public synchronized ServerResponse handle(int type, String body, Notifier notifier) throws Exception
    {
        if (type != 78) return null;
        Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes("US-ASCII"))).getDocumentElement();
        SutPoolParser parser = new SutPoolParser();
        if (!parser.parse(req)) return new ServerResponse(400, "Mandatory element: sut_pool missing");
        SutPoolInfo pool = parser.getInfo();
        SutPoolInfo old = null;
        for (SutPoolInfo p : pools) if (p.getId() == pool.getId() || p.getName().equalsIgnoreCase(pool.getName())) old = p;
        switch (req.getAttribute("op"))
        {
        case "create":
            String error = pool.validate();
            if (error != null) return new ServerResponse(400, error);
            if (old != null) return new ServerResponse(409, "SUT Pool " + pool.getName() + " already exists");
            pool.setId(nextId++);
            pools.add(pool);
            return changed(25, pool, notifier);
        case "modify":
            if (old == null) return new ServerResponse(404, "SUT Pool does not exist");
            old.copyFrom(pool);
            return changed(26, old, notifier);
        case "delete":
            if (old == null) return new ServerResponse(404, "SUT Pool does not exist");
            pools.remove(old);
            return changed(27, old, notifier);
        default:
            return new ServerResponse(400, "Unknown SUT Pool operation");
        }
    }

    private ServerResponse changed(int notification, SutPoolInfo pool, Notifier notifier)
    {
        SutPoolParser parser = new SutPoolParser();
        parser.setInfo(pool);
        notifier.notify(notification, pool.getName(), parser.format());
        return new ServerResponse(200, "OK");
    }
}
