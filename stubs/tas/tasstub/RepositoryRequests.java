/*
 * Repository requests of the TAS stand-in (see TasStandIn): PRODUCT 61 saves a repository item
 * (a SIP or HTTP flow template, a DMF profile...; 350 when it exists and the save is not forced),
 * 62 opens one and 14 lists the items of a type in a library or of a name, with the product's
 * Save/Open/QueryRepository messages. An item is known by its type, library and name; its XML is
 * kept in the stand-in's Store while it runs.
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemReqMessage;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RepositoryRequests
{
    private final Store store;
    private final Map<String, RepositoryItemInfo> items = new LinkedHashMap<String, RepositoryItemInfo>();

    private RepositoryRequests(Store store)
    {
        this.store = store;
    }

    public static void register(TasStandIn tas)
    {
        RepositoryRequests repo = new RepositoryRequests(tas.store);
        tas.register("PRODUCT", 61, (session, req) -> repo.save(req.getContent()));
        tas.register("PRODUCT", 62, (session, req) -> repo.open(req.getContent()));
        tas.register("PRODUCT", 14, (session, req) -> repo.query(req.getContent()));
    }

    private static String key(int type, int library, String name)
    {
        return type + "/" + library + "/" + name;
    }

    TasStandIn.Reply save(String body) throws Exception
    {
        SaveRepositoryItemReqMessage req = new SaveRepositoryItemReqMessage();
        Node item = req.parseMessage(body) ? req.getEnclosedItem() : null;
        NodeList infos = item instanceof Element ? ((Element) item).getElementsByTagName(RepositoryItemInfoElement.ELEMENT_ITEM) : null;
        RepositoryItemInfoElement e = new RepositoryItemInfoElement();
        if (infos == null || infos.getLength() == 0 || !e.parseElement(infos.item(0)))
        {
            return new TasStandIn.Reply(400, "Bad save request: no repository item", null);
        }
        RepositoryItemInfo info = e.getRepositoryItemInfo();
        String k = key(req.getType(), info.getUid(), info.getName());
        synchronized (store)
        {
            if (store.repositoryItems.containsKey(k) && !req.isForced())
            {
                return new TasStandIn.Reply(350, "'" + info.getName() + "' exists, overwrite it?", null);
            }
            StringWriter xml = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(item), new StreamResult(xml));
            store.repositoryItems.put(k, xml.toString());
            items.put(k, info);
        }
        return new TasStandIn.Reply(200, "OK", null);
    }

    TasStandIn.Reply open(String body)
    {
        OpenRepositoryItemReqMessage req = new OpenRepositoryItemReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad open request", null);
        }
        RepositoryItemInfo info = req.getRepositoryItemInfo();
        String xml;
        synchronized (store)
        {
            xml = store.repositoryItems.get(key(info.getType(), info.getUid(), info.getName()));
        }
        if (xml == null)
        {
            return new TasStandIn.Reply(404, "'" + info.getName() + "' not found", null);
        }
        OpenRepositoryItemRspMessage rsp = new OpenRepositoryItemRspMessage();
        rsp.setEnclosedItem(xml);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }

    TasStandIn.Reply query(String body)
    {
        QueryRepositoryReqMessage req = new QueryRepositoryReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad repository query", null);
        }
        Vector<RepositoryItemInfo> found = new Vector<RepositoryItemInfo>();
        synchronized (store)
        {
            for (RepositoryItemInfo i : items.values())
            {
                if (i.getType() == req.getType() && (req.getUid() == null || req.getUid() == i.getUid()) && (req.getName() == null || req.getName().equals(i.getName())))
                {
                    found.add(i);
                }
            }
        }
        QueryRepositoryRspMessage rsp = new QueryRepositoryRspMessage();
        rsp.setItems(found);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }
}
