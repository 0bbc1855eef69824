/*
 * TAS stand-in: the meta-data files of the libraries (PRODUCT 0x38 get, 0x39 save, 0x3b delete,
 * 0x3c list), each a {@code <metadata t="library id" f="file name">} element kept in memory.
 * Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

import com.minobex.sp.product.coast.comm.xml.system.MetaDataElement;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

public final class MetaDataHandler
{
    private final Map<String, String> files = new TreeMap<>();

    public synchronized TasStandIn.Reply handle(int type, String body) throws Exception
    {
        MetaDataElement element = new MetaDataElement();
        if (!element.parseElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes("US-ASCII"))).getDocumentElement()))
        {
            return new TasStandIn.Reply(400, element.getErrorMessage(), null);
        }
        String library = element.getType() + "/";
        String key = library + element.getFilename();
        switch (type)
        {
        case 0x38:
            return files.containsKey(key) ? new TasStandIn.Reply(200, "OK", files.get(key)) : new TasStandIn.Reply(404, "No meta data file " + element.getFilename(), null);
        case 0x39:
            if (element.getFilename().trim().length() == 0) return new TasStandIn.Reply(400, "Invalid meta data file name", null);
            files.put(key, element.formatElement());
            return new TasStandIn.Reply(200, "OK", null);
        case 0x3b:
            return files.remove(key) != null ? new TasStandIn.Reply(200, "OK", null) : new TasStandIn.Reply(404, "No meta data file " + element.getFilename(), null);
        default:
            StringBuilder names = new StringBuilder();
            for (String k : files.keySet()) if (k.startsWith(library)) names.append(k.substring(library.length())).append('\n');
            return new TasStandIn.Reply(200, "OK", names.toString());
        }
    }
}
