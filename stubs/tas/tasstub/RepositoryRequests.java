/*
 * Repository requests of the TAS stand-in (see TasStandIn): PRODUCT 26 save DMF and 61 save
 * repository item, 27 open DMF and 62 open repository item, with the product's own
 * Save/OpenRepositoryItem messages. The stand-in keeps each saved item's XML in Store by type
 * and name (the name and uid of the item's repository_item element); a new item gets the next
 * uid, and saving over an existing name without "forced" answers 350 (exists). PRODUCT 14 lists
 * the kept items of a type, of a library (uid) and name when the query gives them.
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;

import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RepositoryRequests
{
    private RepositoryRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        tas.register("PRODUCT", 26, (session, req) -> save(tas, RepositoryItemInfo.TYPE_DATA_FLOW, req.getContent()));
        tas.register("PRODUCT", 61, (session, req) -> save(tas, -1, req.getContent()));
        tas.register("PRODUCT", 27, (session, req) -> open(tas, RepositoryItemInfo.TYPE_DATA_FLOW, req.getContent()));
        tas.register("PRODUCT", 62, (session, req) -> open(tas, -1, req.getContent()));
        tas.register("PRODUCT", 14, (session, req) -> query(tas, req.getContent()));
    }

    /** type -1: the type the request names. */
    static TasStandIn.Reply save(TasStandIn tas, int type, String body) throws Exception
    {
        SaveRepositoryItemReqMessage req = new SaveRepositoryItemReqMessage();
        if (!req.parseMessage(body) || !(req.getEnclosedItem() instanceof Element))
        {
            return new TasStandIn.Reply(400, "Bad save request", null);
        }
        Element item = (Element) req.getEnclosedItem();
        Element info = infoOf(item);
        String name = info.getAttribute("name");
        if (name.isEmpty())
        {
            return new TasStandIn.Reply(400, "The item has no name", null);
        }
        String key = (type < 0 ? req.getType() : type) + ":" + name;
        synchronized (tas.store)
        {
            String old = tas.store.repositoryItems.get(key);
            if (old != null && !req.isForced())
            {
                return new TasStandIn.Reply(SaveRepositoryItemRspMessage.EXISTS, "Exists", reply(item));
            }
            if (info.getAttribute("uid").isEmpty() || "0".equals(info.getAttribute("uid")))
            {
                info.setAttribute("uid", String.valueOf(tas.store.repositoryItems.size() + 1));
            }
            tas.store.repositoryItems.put(key, xml(item));
        }
        return new TasStandIn.Reply(200, "OK", reply(item));
    }

    static TasStandIn.Reply open(TasStandIn tas, int type, String body)
    {
        OpenRepositoryItemReqMessage req = new OpenRepositoryItemReqMessage();
        if (!req.parseMessage(body) || req.getRepositoryItemInfo() == null)
        {
            return new TasStandIn.Reply(400, "Bad open request", null);
        }
        RepositoryItemInfo info = req.getRepositoryItemInfo();
        String item;
        synchronized (tas.store)
        {
            item = tas.store.repositoryItems.get((type < 0 ? info.getType() : type) + ":" + info.getName());
        }
        if (item == null)
        {
            return new TasStandIn.Reply(404, "No such item: " + info.getName(), null);
        }
        OpenRepositoryItemRspMessage rsp = new OpenRepositoryItemRspMessage();
        rsp.setEnclosedItem(item);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }

    /** The kept items of the type the query names, of its library (uid) and name when it gives them. */
    static TasStandIn.Reply query(TasStandIn tas, String body) throws Exception
    {
        QueryRepositoryReqMessage req = new QueryRepositoryReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad repository query", null);
        }
        Vector<RepositoryItemInfo> found = new Vector<RepositoryItemInfo>();
        synchronized (tas.store)
        {
            for (Map.Entry<String, String> e : tas.store.repositoryItems.entrySet())
            {
                RepositoryItemInfoElement el = new RepositoryItemInfoElement();
                if (!e.getKey().startsWith(req.getType() + ":") || !el.parseElement(infoOf(DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(new InputSource(new StringReader(e.getValue()))).getDocumentElement())))
                {
                    continue;
                }
                RepositoryItemInfo i = el.getRepositoryItemInfo();
                if ((req.getUid() == null || req.getUid() == i.getUid()) && (req.getName() == null || req.getName().equals(i.getName())))
                {
                    found.add(i);
                }
            }
        }
        QueryRepositoryRspMessage rsp = new QueryRepositoryRspMessage();
        rsp.setItems(found);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }

    /** The item's own repository_item element, or the item itself when it is one. */
    private static Element infoOf(Element item)
    {
        if ("repository_item".equals(item.getTagName()))
        {
            return item;
        }
        NodeList l = item.getElementsByTagName("repository_item");
        return l.getLength() > 0 ? (Element) l.item(0) : item;
    }

    private static String reply(Element item) throws Exception
    {
        SaveRepositoryItemRspMessage rsp = new SaveRepositoryItemRspMessage();
        rsp.setEnclosedItem(xml(item));
        return rsp.formatMessage(true);
    }

    private static String xml(Node node) throws Exception
    {
        StringWriter w = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(node), new StreamResult(w));
        return w.toString();
    }
}
