/*
 * DMF requests of the TAS stand-in (see TasStandIn): PRODUCT 54 gives the sizes of the test data
 * files a lite DMF's messages name (an admin_message of id = library, name entries). The reply is
 * the repository item list of the kept files found, each with its size in bytes as uid; a file not
 * kept is left out.
 */
package tasstub;

import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class DmfRequests
{
    private DmfRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        tas.register("PRODUCT", 54, (session, req) -> tdfSizes(tas, req.getContent()));
    }

    static TasStandIn.Reply tdfSizes(TasStandIn tas, String body)
    {
        AdminMessageRequest req = new AdminMessageRequest();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad request", null);
        }
        List<RepositoryItemInfo> found = new ArrayList<RepositoryItemInfo>();
        synchronized (tas.store)
        {
            for (IdNamePair tdf : req.getEntries())
            {
                String xml = tas.store.repositoryItems.get(RepositoryItemInfo.TYPE_TDF + ":" + tdf.getId() + ":" + tdf.getName());
                if (xml != null)
                {
                    RepositoryItemInfo info = new RepositoryItemInfo(RepositoryItemInfo.TYPE_TDF);
                    info.setId(tdf.getId());
                    info.setName(tdf.getName());
                    info.setUid(xml.getBytes(StandardCharsets.UTF_8).length);
                    found.add(info);
                }
            }
        }
        StringBuilder reply = new StringBuilder();
        new RepositoryItemInfoElement().formatList(reply, found);
        return new TasStandIn.Reply(200, "OK", reply.toString());
    }
}
