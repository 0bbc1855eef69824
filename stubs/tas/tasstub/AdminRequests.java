/*
 * Administration requests of the TAS stand-in (see TasStandIn): SUTs (SutHandler), SUT pools
 * (SutPoolHandler), test servers (TsHandler), test server assignments (TsAssignHandler) and
 * meta-data files (MetaDataHandler). Their changes are pushed to every logged-in
 * client as notifications (system request 3, {@code <notification type= name=>element</notification>}).
 */
package tasstub;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;

public final class AdminRequests
{
    private AdminRequests()
    {
    }

    public static void register(final TasStandIn tas)
    {
        final SutHandler suts = tas.store.sutHandler;
        final SutPoolHandler pools = new SutPoolHandler();
        final TsHandler servers = new TsHandler(tas.store.tsRecords);
        final MetaDataHandler metaData = new MetaDataHandler();
        final TsAssignHandler assignments = new TsAssignHandler();
        final Notifier notifier = notifier(tas);
        tas.register("PRODUCT", 1, (session, req) -> ProductRequests.productInfo(tas, req.getContent(), rsp -> {
            rsp.setSuts(suts.listSuts());
            servers.listServers().forEach(t -> rsp.addTs(t.getId(), t.getName()));
            pools.listPools().forEach(rsp::addSutPool);
        }));
        for (int id : new int[] { 5, 7, 8 })
        {
            tas.register("PRODUCT", id, (session, req) -> suts.handle(id, req.getContent(), notifier));
        }
        tas.register("PRODUCT", 78, (session, req) -> pools.handle(78, req.getContent(), notifier));
        for (int id : new int[] { 9, 10, 11, 12, 16, 0x19, 0x28, 0x40, 0x41, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4b, 0x4c })
        {
            tas.register("PRODUCT", id, (session, req) -> servers.handle(id, req.getContent(), notifier));
        }
        tas.register("PRODUCT", 39, (session, req) -> assignments.handle(tas, req.getContent(), notifier));
        for (int id : new int[] { 0x38, 0x39, 0x3b, 0x3c })
        {
            tas.register("PRODUCT", id, (session, req) -> metaData.handle(id, req.getContent()));
        }
    }

    /** Pushes a change to every logged-in client. */
    static Notifier notifier(final TasStandIn tas)
    {
        return (type, name, xml) -> {
            String content = "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<notification type=\"" + type + "\" name=\""
                    + XMLHandler.EncodeXMLString(name) + "\">" + xml.trim() + "</notification>\n";
            for (TasStandIn.Session s : tas.getSessions())
            {
                try
                {
                    if (s.user != null) s.push(3, content);
                }
                catch (IOException e)
                {
                    // that client went away
                }
            }
        };
    }
}
