package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.MetaDataElement;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The meta-data files of a library on the server (PRODUCT GET/SAVE/DELETE/LIST_META_DATA). Each
 * request carries a {@code <metadata t="library id" f="file name">} element; the reply to a load
 * is that element with its pairs, the reply to a list has one file name a line.
 */
public final class MetaDataFileService
{
    private static final long TIMEOUT = 30000L;

    public ServerResponse saveFile(int libraryId, String name, List<NVPair> pairs, ResponseMessageInterface callback)
    {
        return send(CoastRequestID.SAVE_META_DATA, libraryId, name, pairs);
    }

    public ServerResponse loadFile(int libraryId, String name, List<NVPair> pairs, ResponseMessageInterface callback)
    {
        ServerResponse response = send(CoastRequestID.GET_META_DATA, libraryId, name, null);
        if (response.getCode() == 200)
        {
            MetaDataElement element = new MetaDataElement();
            try
            {
                if (!element.parseElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(response.getBody().getBytes("US-ASCII"))).getDocumentElement()))
                {
                    return new ServerResponse(-1, element.getErrorMessage());
                }
            }
            catch (Exception e)
            {
                return new ServerResponse(-1, "Bad meta data reply: " + e.getMessage());
            }
            pairs.addAll(element.getData());
        }
        return response;
    }

    public ServerResponse listFiles(int libraryId, List<String> names, ResponseMessageInterface callback)
    {
        ServerResponse response = send(CoastRequestID.LIST_META_DATA, libraryId, "", null);
        if (response.getCode() == 200 && response.getBody() != null)
        {
            for (String line : response.getBody().split("\n"))
            {
                if (line.trim().length() > 0)
                {
                    names.add(line.trim());
                }
            }
        }
        return response;
    }

    public ServerResponse deleteFile(int libraryId, String name, ResponseMessageInterface callback)
    {
        return send(CoastRequestID.DELETE_META_DATA, libraryId, name, null);
    }

    private ServerResponse send(int id, int libraryId, String name, List<NVPair> pairs)
    {
        MetaDataElement element = new MetaDataElement();
        element.setType(libraryId);
        element.setFilename(name);
        if (pairs != null)
        {
            element.setData(pairs);
        }
        ServerConnection connection = ServerConnection.getInstance();
        ServerResponse response = connection.send(0, id, "PRODUCT", "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n" + element.formatElement(), TIMEOUT);
        return response != null ? response : new ServerResponse(-1, connection.getLastError());
    }
}
