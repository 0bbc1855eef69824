/*
 * PRODUCT 31 of the TAS stand-in (see TasStandIn): the AVP/VSA database, read and written with the
 * product's VsaReqMessage/VsaRspMessage. Sub-requests: 0 the vendors, 1 add, 2 rename, 3 delete the
 * request's id/name pair as a vendor (409/404 when it exists/is missing), 4 save an entry (a template, known by its name: 350 when it
 * exists and the request is not forced), 5 the VSAs and 7 the AVPs of a vendor and library,
 * 6 delete an entry. It keeps what is saved while it runs; vendors are those of saved entries,
 * named by the request's id/name pair when it names the entry's vendor.
 */
package tasstub;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.vsa.VsaRspMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class VsaRequests
{
    private final Map<String, VsaInfo> entries = new LinkedHashMap<String, VsaInfo>();
    private final Map<Integer, String> vendors = new TreeMap<Integer, String>();

    public static void register(TasStandIn tas)
    {
        VsaRequests db = new VsaRequests();
        tas.register("PRODUCT", 31, (session, req) -> db.handle(req.getContent()));
    }

    private static String key(VsaInfo v)
    {
        return v.version + "/" + v.getLibrary() + "/" + v.vendorId + "/" + v.getName();
    }

    synchronized TasStandIn.Reply handle(String body)
    {
        VsaReqMessage req = new VsaReqMessage();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad VSA request", null);
        }
        VsaInfo v = req.getVsa();
        VsaRspMessage rsp = new VsaRspMessage();
        switch (req.getSubRequest())
        {
            case 0:
                ArrayList<IdNamePair> list = new ArrayList<IdNamePair>();
                vendors.forEach((id, name) -> list.add(new IdNamePair(id, name)));
                rsp.setIdNamePairs(list);
                break;
            case 1:
            case 2:
            case 3:
                IdNamePair named = req.getIdNamePair();
                if (req.getSubRequest() == 1 ? vendors.containsKey(named.getId()) : !vendors.containsKey(named.getId()))
                {
                    return new TasStandIn.Reply(req.getSubRequest() == 1 ? 409 : 404, "Vendor " + named.getId() + (req.getSubRequest() == 1 ? " exists" : " not found"), null);
                }
                if (req.getSubRequest() == 3)
                {
                    vendors.remove(named.getId());
                }
                else
                {
                    vendors.put(named.getId(), named.getName());
                }
                break;
            case 4:
                if (entries.containsKey(key(v)) && !req.getForce())
                {
                    return new TasStandIn.Reply(350, "'" + v.getName() + "' exists, overwrite it?", null);
                }
                entries.put(key(v), new VsaInfo(v));
                IdNamePair vendor = req.getIdNamePair();
                if (vendor.getId() == v.vendorId && vendor.getName() != null && vendor.getName().length() > 0)
                {
                    vendors.put(v.vendorId, vendor.getName());
                }
                vendors.putIfAbsent(v.vendorId, String.valueOf(v.vendorId));
                break;
            case 5:
            case 7:
                ArrayList<VsaInfo> found = new ArrayList<VsaInfo>();
                int version = req.getSubRequest() == 5 ? VsaInfo.VER_VSA : VsaInfo.VER_AVP;
                for (VsaInfo e : entries.values())
                {
                    if (e.version == version && e.vendorId == v.vendorId && e.getLibrary() == v.getLibrary())
                    {
                        found.add(e);
                    }
                }
                rsp.setVsas(found);
                break;
            case 6:
                if (entries.remove(key(v)) == null)
                {
                    return new TasStandIn.Reply(404, "'" + v.getName() + "' not found", null);
                }
                break;
            default:
                return new TasStandIn.Reply(400, "Unknown VSA request " + req.getSubRequest(), null);
        }
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }
}
