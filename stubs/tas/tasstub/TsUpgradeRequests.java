/*
 * TAS stand-in: the test server images of TS administration (PRODUCT 19 list, 20 upgrade, 21
 * delete). The images are the .tsu files uploaded to tsupgrades/ of the stand-in's files. No test
 * server is behind the stand-in, so an upgrade of a known image answers 503 (the TS is not ready).
 * Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.system.ListTsUpgradesRspMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class TsUpgradeRequests
{
    private TsUpgradeRequests()
    {
    }

    public static void register(final TasStandIn tas)
    {
        tas.register("PRODUCT", 19, (session, req) -> {
            ListTsUpgradesRspMessage rsp = new ListTsUpgradesRspMessage();
            rsp.setFiles(images(tas));
            return new TasStandIn.Reply(200, "OK", rsp.formatMessage(true));
        });
        for (final int id : new int[] { 20, 21 })
        {
            tas.register("PRODUCT", id, (session, req) -> {
                Element msg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(req.getContent().getBytes("UTF-8"))).getDocumentElement();
                String file = msg.getAttribute("file");
                if (!file.isEmpty() && !images(tas).contains(file))
                {
                    return new TasStandIn.Reply(404, "No test server image " + file, null);
                }
                if (id == 20)
                {
                    return new TasStandIn.Reply(503, "Test server " + msg.getAttribute("id") + " is not ready", null);
                }
                new File(tas.store.file(ListTsUpgradesRspMessage.TS_UPGRADE_PATH), file).delete();
                return new TasStandIn.Reply(200, "OK", null);
            });
        }
    }

    private static Vector<String> images(TasStandIn tas) throws java.io.IOException
    {
        Vector<String> files = new Vector<String>();
        String[] names = tas.store.file(ListTsUpgradesRspMessage.TS_UPGRADE_PATH).list();
        for (String n : names == null ? new String[0] : names)
        {
            if (n.endsWith("." + ListTsUpgradesRspMessage.TS_UPGRADE_FILE_EXT)) files.add(n);
        }
        java.util.Collections.sort(files);
        return files;
    }
}
