/*
 * TAS stand-in (see TasStandIn): custom libraries, PRODUCT 0x21, and sub-libraries, PRODUCT 0x3f,
 * {@code <request op=><libs><lib i= n= r=/></libs></request>} (LibraryInfosElement): op 0 creates
 * (a custom library takes the first free id of -5..-54; a sub-library, sent with its parent's id,
 * the first free place 1..100 under it), 1 renames (and sets the rules), 2 deletes (a custom
 * library with its sub-libraries). A name taken by another custom library, or by another
 * sub-library of the same library, is refused (409). They are kept in Store, listed in the product information
 * (PRODUCT 1) and each change is pushed: notification 7/8 (custom), 13/14 (sub-library).
 * Part of the TAS stand-in.
 */
package tasstub;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfosElement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class LibraryRequests
{
    private LibraryRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        tas.register("PRODUCT", 0x21, (session, req) -> custom(tas, req.getContent()));
        tas.register("PRODUCT", 0x3f, (session, req) -> sub(tas, req.getContent()));
    }

    /** The request's operation and its one library; null when the request holds no library. */
    private static LibraryInfo parse(String body, int[] op) throws Exception
    {
        Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        op[0] = Integer.parseInt(req.getAttribute("op"));
        LibraryInfosElement libs = new LibraryInfosElement();
        Element e = (Element) req.getElementsByTagName(LibraryInfosElement.ELEMENT_START).item(0);
        return e != null && libs.parseElement(e) && libs.getLibs().size() == 1 ? (LibraryInfo) libs.getLibs().get(0) : null;
    }

    private static TasStandIn.Reply custom(TasStandIn tas, String body) throws Exception
    {
        int[] op = new int[1];
        LibraryInfo lib = parse(body, op);
        if (lib == null) return new TasStandIn.Reply(400, "Bad library request", null);
        Store s = tas.store;
        synchronized (s)
        {
            LibraryInfo kept = null;
            for (LibraryInfo l : s.libraries)
            {
                if (op[0] != 2 && l.getId() != lib.getId() && l.getName().equalsIgnoreCase(lib.getName())) return new TasStandIn.Reply(409, "Library " + lib.getName() + " already exists", null);
                if (l.getId() == lib.getId()) kept = l;
            }
            if (op[0] != 2 && lib.getName().trim().isEmpty()) return new TasStandIn.Reply(400, "A library needs a name", null);
            switch (op[0])
            {
            case 0:
                int id = LibraryInfo.LIB_CUST_MAX;
                while (id >= LibraryInfo.LIB_CUST_MIN && find(s, id) != null) id--;
                if (id < LibraryInfo.LIB_CUST_MIN) return new TasStandIn.Reply(409, "No more custom libraries", null);
                kept = new LibraryInfo(id, lib.getName(), lib.getRules());
                s.libraries.add(kept);
                return changed(tas, 7, kept);
            case 1:
                if (kept == null) return new TasStandIn.Reply(404, "No such library", null);
                kept.setName(lib.getName());
                kept.setRules(lib.getRules());
                return changed(tas, 7, kept);
            case 2:
                if (kept == null) return new TasStandIn.Reply(404, "No such library", null);
                s.libraries.remove(kept);
                for (Integer sub : new ArrayList<Integer>(s.subLibraries.keySet()))
                {
                    if (LibraryInfo.GetTopLibraryId(sub) == lib.getId()) changed(tas, 14, new LibraryInfo(sub, s.subLibraries.remove(sub), null));
                }
                return changed(tas, 8, kept);
            default:
                return new TasStandIn.Reply(400, "Unknown library operation " + op[0], null);
            }
        }
    }

    private static TasStandIn.Reply sub(TasStandIn tas, String body) throws Exception
    {
        int[] op = new int[1];
        LibraryInfo lib = parse(body, op);
        if (lib == null) return new TasStandIn.Reply(400, "Bad sub-library request", null);
        if (op[0] != 2 && lib.getName().trim().isEmpty()) return new TasStandIn.Reply(400, "A sub-library needs a name", null);
        Store s = tas.store;
        synchronized (s)
        {
            int parent = op[0] == 0 ? lib.getId() : LibraryInfo.GetTopLibraryId(lib.getId());
            for (Map.Entry<Integer, String> sub : s.subLibraries.entrySet())
            {
                if (op[0] != 2 && sub.getKey() != lib.getId() && LibraryInfo.GetTopLibraryId(sub.getKey()) == parent
                        && sub.getValue().equalsIgnoreCase(lib.getName()))
                {
                    return new TasStandIn.Reply(409, "Sub-library " + lib.getName() + " already exists", null);
                }
            }
            switch (op[0])
            {
            case 0:
                for (int place = 1; place <= LibraryInfo.MAX_SUBLIBS; place++)
                {
                    int id = LibraryInfo.CreateFullLibraryId(parent, place);
                    if (!s.subLibraries.containsKey(id))
                    {
                        s.subLibraries.put(id, lib.getName());
                        return changed(tas, 13, new LibraryInfo(id, lib.getName(), null));
                    }
                }
                return new TasStandIn.Reply(409, "No more sub-libraries", null);
            case 1:
                if (!s.subLibraries.containsKey(lib.getId())) return new TasStandIn.Reply(404, "No such sub-library", null);
                s.subLibraries.put(lib.getId(), lib.getName());
                return changed(tas, 13, new LibraryInfo(lib.getId(), lib.getName(), null));
            case 2:
                String name = s.subLibraries.remove(lib.getId());
                if (name == null) return new TasStandIn.Reply(404, "No such sub-library", null);
                return changed(tas, 14, new LibraryInfo(lib.getId(), name, null));
            default:
                return new TasStandIn.Reply(400, "Unknown sub-library operation " + op[0], null);
            }
        }
    }

    private static LibraryInfo find(Store s, int id)
    {
        for (LibraryInfo l : s.libraries) if (l.getId() == id) return l;
        return null;
    }

    private static TasStandIn.Reply changed(TasStandIn tas, int notification, LibraryInfo lib)
    {
        LibraryInfosElement e = new LibraryInfosElement();
        ArrayList<LibraryInfo> one = new ArrayList<LibraryInfo>();
        one.add(lib);
        e.setLibs(one);
        AdminRequests.notifier(tas).notify(notification, lib.getName(), e.formatElement());
        return new TasStandIn.Reply(200, "OK", null);
    }

    /** The sub-libraries of the product information: id and bare name. */
    static ArrayList<IdNamePair> subLibraries(Store s)
    {
        ArrayList<IdNamePair> list = new ArrayList<IdNamePair>();
        s.subLibraries.forEach((id, name) -> list.add(new IdNamePair(id, name)));
        return list;
    }
}
