/*
 * PRODUCT requests of the TAS stand-in (see TasStandIn): 1 product information, built with the
 * product's own CoastInfoReqMessage/CoastInfoRspMessage from what the stand-in holds (its test
 * servers and the settings the client reads); a startup code is never asked for and never
 * accepted.
 */
package tasstub;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoRspMessage;

import java.util.ArrayList;
import java.util.List;

public final class ProductRequests
{
    private ProductRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        tas.register("PRODUCT", 1, (session, req) -> productInfo(tas, req.getContent(), rsp -> { }));
    }

    /** lists adds what other handler families hold (SUTs, test servers). */
    static TasStandIn.Reply productInfo(TasStandIn tas, String body, java.util.function.Consumer<CoastInfoRspMessage> lists)
    {
        CoastInfoReqMessage request = new CoastInfoReqMessage();
        if (!request.parseMessage(body) || !"coast".equals(request.getProductId()))
        {
            return new TasStandIn.Reply(400, "Bad product information request", null);
        }
        if (request.getStartupCode().length() > 0)
        {
            return new TasStandIn.Reply(403, "Invalid startup code", null);
        }
        CoastInfoRspMessage rsp = new CoastInfoRspMessage();
        synchronized (tas.store)
        {
            int id = 1;
            for (String ts : tas.store.testServers.keySet())
            {
                rsp.addTs(id++, ts);
            }
            rsp.setCustomLibraries(new ArrayList<>(tas.store.libraries));
            rsp.setSubLibraries(LibraryRequests.subLibraries(tas.store));
        }
        lists.accept(rsp);
        List<NameValuePair> settings = new ArrayList<NameValuePair>();
        settings.add(new NameValuePair("mts_app", "OFF"));
        settings.add(new NameValuePair("test_server_manager", tas.store.testServerManager));
        rsp.setNameValuePairs(settings);
        return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
    }
}
