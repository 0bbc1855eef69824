/*
 * Repository requests of the TAS stand-in (see TasStandIn): PRODUCT 26 save DMF and 61 save
 * repository item, 27 open DMF, 13 open test case and 62 open repository item, 15 delete
 * (and 4, the test cases' older delete), with the product's own Save/Open/DeleteRepositoryItem
 * messages. The stand-in keeps each saved item's XML in Store by type, library (uid) and name
 * (those of the item's repository_item element); a new item gets the next id, and saving over an
 * existing name without "forced" answers 350 (exists); a test case is kept as its script element. PRODUCT 14 lists the kept items of a type,
 * of a library (uid) and name when the query gives them. PRODUCT 50 lists (op 0), copies (1) or
 * moves (2) items to another library: the request's item list starts with the parameters (name
 * "true" to overwrite, uid the target library), the reply's list tells each item's outcome in its
 * description.
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.system.DeleteRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;

import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.QueryRepositoryRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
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
        tas.register("PRODUCT", 13, (session, req) -> open(tas, RepositoryItemInfo.TYPE_TEST_CASE, req.getContent()));
        tas.register("PRODUCT", 14, (session, req) -> query(tas, req.getContent()));
        tas.register("PRODUCT", 15, (session, req) -> delete(tas, req.getContent()));
        tas.register("PRODUCT", 4, (session, req) -> delete(tas, req.getContent()));
        tas.register("PRODUCT", 50, (session, req) -> copyMove(tas, req.getContent()));
    }

    static String key(int type, String uid, String name)
    {
        return type + ":" + (uid.isEmpty() ? "0" : uid) + ":" + name;
    }

    static TasStandIn.Reply delete(TasStandIn tas, String body)
    {
        DeleteRepositoryItemReqMessage req = new DeleteRepositoryItemReqMessage();
        if (!req.parseMessage(body) || req.getRepositoryItemInfo() == null)
        {
            return new TasStandIn.Reply(400, "Bad delete request", null);
        }
        RepositoryItemInfo info = req.getRepositoryItemInfo();
        synchronized (tas.store)
        {
            if (tas.store.repositoryItems.remove(key(info.getType(), String.valueOf(info.getUid()), info.getName())) == null)
            {
                return new TasStandIn.Reply(404, "No such item: " + info.getName(), null);
            }
        }
        return new TasStandIn.Reply(200, "OK", null);
    }

    static TasStandIn.Reply copyMove(TasStandIn tas, String body) throws Exception
    {
        Element request = parse(body);
        List<RepositoryItemInfo> items = new ArrayList<RepositoryItemInfo>();
        NodeList lists = request.getElementsByTagName(RepositoryItemInfoElement.ELEMENT_LIST);
        if (lists.getLength() == 0 || !new RepositoryItemInfoElement().parseList(lists.item(0), items))
        {
            return new TasStandIn.Reply(400, "Bad copy/move request", null);
        }
        int op = Integer.parseInt(request.getAttribute("op"));
        RepositoryItemInfo param = items.remove(0);
        boolean overwrite = Boolean.parseBoolean(param.getName());
        String target = String.valueOf(param.getUid());
        synchronized (tas.store)
        {
            for (RepositoryItemInfo item : items)
            {
                String from = key(item.getType(), String.valueOf(item.getUid()), item.getName());
                String to = key(item.getType(), target, item.getName());
                String xml = tas.store.repositoryItems.get(from);
                boolean exists = tas.store.repositoryItems.containsKey(to);
                if (xml == null)
                {
                    item.setDescription("Not found");
                }
                else if (op == 0 || (exists && !overwrite))
                {
                    item.setDescription(exists ? "Exists" : "");
                }
                else
                {
                    Element copy = parse(xml);
                    infoOf(copy).setAttribute("uid", target);
                    tas.store.repositoryItems.put(to, xml(copy));
                    if (op == 2)
                    {
                        tas.store.repositoryItems.remove(from);
                    }
                    item.setUid(Integer.parseInt(target));
                    item.setDescription(op == 2 ? "Moved" : "Copied");
                }
            }
        }
        StringBuilder reply = new StringBuilder();
        new RepositoryItemInfoElement().formatList(reply, items);
        com.minobex.sp.comm.xml.system.ImportResponse response = new com.minobex.sp.comm.xml.system.ImportResponse();
        response.setContent(reply.toString());
        return new TasStandIn.Reply(200, "OK", response.toXml(false));
    }

    private static Element parse(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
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
        String key = key(type < 0 ? req.getType() : type, info.getAttribute("uid"), name);
        synchronized (tas.store)
        {
            String old = tas.store.repositoryItems.get(key);
            if (old != null && !req.isForced())
            {
                return new TasStandIn.Reply(SaveRepositoryItemRspMessage.EXISTS, "Exists", reply(item));
            }
            if (info.getAttribute("id").isEmpty() || "0".equals(info.getAttribute("id")))
            {
                info.setAttribute("id", String.valueOf(tas.store.repositoryItems.size() + 1));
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
            item = tas.store.repositoryItems.get(key(type < 0 ? info.getType() : type, String.valueOf(info.getUid()), info.getName()));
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
                if (!e.getKey().startsWith(req.getType() + ":"))
                {
                    continue;
                }
                // a test case is kept as its script element (ScriptsElement), which holds its item
                ScriptInfo tc = req.getType() == RepositoryItemInfo.TYPE_TEST_CASE ? new ScriptsElement().parseScript(parse(e.getValue())) : null;
                if (tc == null && !el.parseElement(infoOf(parse(e.getValue()))))
                {
                    continue;
                }
                RepositoryItemInfo i = tc != null ? tc.getRepositoryItem() : el.getRepositoryItemInfo();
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
