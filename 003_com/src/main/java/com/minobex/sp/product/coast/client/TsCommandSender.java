package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.CreateTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.DeleteTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.ModifyTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.ResetTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.RetrieveTsReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.RetrieveTsRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.util.List;

/**
 * Sends the test server requests of the TS screens to the server (PRODUCT requests, ids from
 * CoastRequestID). With a callback a request returns once it is sent (code 200, null when it could
 * not be sent) and the reply goes to the callback; without one it returns the reply. Commands on
 * one TS are sent as {@code <ts_cmd id=".." arg=".."/>}.
 */
public class TsCommandSender
{
    private static final long TIMEOUT = 60000L;

    private final ServerConnection connection = ServerConnection.getInstance();
    private volatile boolean stopped;

    /**
     * The response, or one with code -1 and the connection's last error when nothing came back.
     */
    public static ServerResponse awaitResponse(ServerResponse response)
    {
        return response != null ? response : new ServerResponse(-1, ServerConnection.getInstance().getLastError());
    }

    /**
     * Like awaitResponse; on a 200 reply the body of the retrieved TS is parsed into holder[0].
     */
    public ServerResponse awaitResponse(ServerResponse response, TsInfo[] holder)
    {
        response = awaitResponse(response);
        if (response.getCode() == 200 && holder != null && holder.length > 0)
        {
            RetrieveTsRspMessage rsp = new RetrieveTsRspMessage();
            if (!rsp.parseMessage(response.getBody()))
            {
                return new ServerResponse(-1, rsp.getErrorMessage());
            }
            holder[0] = rsp.getTsInfo();
        }
        return response;
    }

    /**
     * For a scan: a 200 reply holds a status line and then the scan CSV; the CSV goes to csv and
     * the response returned holds the status line.
     */
    public ServerResponse awaitResponse(ServerResponse response, StringBuilder csv)
    {
        response = awaitResponse(response);
        String body = response.getBody();
        if (response.getCode() == 200 && body != null)
        {
            int nl = body.indexOf('\n');
            csv.append(nl < 0 ? "" : body.substring(nl + 1));
            return new ServerResponse(200, response.getStatusText(), nl < 0 ? body.trim() : body.substring(0, nl).trim());
        }
        return response;
    }

    /** No reply is handed on after this. */
    public void stop()
    {
        stopped = true;
    }

    private ServerResponse send(int id, SMSReqMessage msg, ResponseMessageInterface callback)
    {
        return send(id, msg.formatMessage(true), callback);
    }

    private ServerResponse send(int id, String xml, final ResponseMessageInterface callback)
    {
        if (callback == null)
        {
            return connection.send(0, id, "PRODUCT", xml, TIMEOUT);
        }
        int sent = connection.sendRequest(0, id, "PRODUCT", xml, new ResponseMessageInterface()
        {
            @Override
            public void responseReceived(ServerResponse response, int requestId)
            {
                if (!stopped)
                {
                    callback.responseReceived(response, requestId);
                }
            }
        }, TIMEOUT);
        return sent < 0 ? null : new ServerResponse(200, "Sent");
    }

    private ServerResponse command(int id, int tsId, String arg, ResponseMessageInterface callback)
    {
        StringBuilder sb = new StringBuilder();
        XMLHandler.StartElement(sb, "ts_cmd");
        XMLHandler.FormatAttribute(sb, "id", tsId);
        XMLHandler.FormatAttribute(sb, "arg", XMLHandler.EncodeXMLString(arg));
        sb.append("/>\n");
        return send(id, sb.toString(), callback);
    }

    public ServerResponse createAddRequest(String name, String address, ResponseMessageInterface callback)
    {
        TsInfo ts = new TsInfo();
        ts.setName(name);
        ts.setIp(address);
        CreateTsReqMessage msg = new CreateTsReqMessage();
        msg.setTsInfo(ts);
        return send(CoastRequestID.ADD_TS_REQUEST, msg, callback);
    }

    public ServerResponse createRetrieveRequest(IdNamePair ts, boolean register, ResponseMessageInterface callback, TsInfo[] holder)
    {
        RetrieveTsReqMessage msg = new RetrieveTsReqMessage();
        msg.setIdNamePair(ts);
        msg.setRegister(register);
        ServerResponse response = send(CoastRequestID.RETRIEVE_TS_REQUEST, msg, callback);
        return callback == null ? awaitResponse(response, holder) : response;
    }

    public ServerResponse requestTsInfo(IdNamePair ts, boolean register, ResponseMessageInterface callback, TsInfo[] holder)
    {
        return createRetrieveRequest(ts, register, callback, holder);
    }

    public ServerResponse createModifyRequest(TsInfo ts, ResponseMessageInterface callback)
    {
        ModifyTsReqMessage msg = new ModifyTsReqMessage();
        msg.setTsInfo(ts);
        return send(CoastRequestID.MODIFY_TS_REQUEST, msg, callback);
    }

    public ServerResponse deleteTs(IdNamePair ts, ResponseMessageInterface callback)
    {
        DeleteTsReqMessage msg = new DeleteTsReqMessage();
        msg.setIdNamePair(ts);
        return send(CoastRequestID.DELETE_TS_REQUEST, msg, callback);
    }

    public ServerResponse createRecycleRequest(IdNamePair ts, boolean tsdRestart, boolean confirmTasAddr, ResponseMessageInterface callback)
    {
        ResetTsReqMessage msg = new ResetTsReqMessage();
        msg.setIdNamePair(ts);
        msg.setTsdRestart(tsdRestart);
        msg.setConfirmTasAddr(confirmTasAddr);
        return send(CoastRequestID.RESET_TS_REQUEST, msg, callback);
    }

    public ServerResponse recycleTs(IdNamePair ts, boolean tsdRestart, boolean confirmTasAddr, ResponseMessageInterface callback)
    {
        return createRecycleRequest(ts, tsdRestart, confirmTasAddr, callback);
    }

    public ServerResponse createRenameRequest(int tsId, String newName, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.RENAME_TS_REQUEST, tsId, newName, callback);
    }

    public ServerResponse abortAllTests(IdNamePair ts, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.ABORT_TS_TESTS_REQUEST, ts.getId(), "", callback);
    }

    public ServerResponse clearWarnings(int tsId, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.CLEAR_TS_WARNINGS, tsId, "", callback);
    }

    public ServerResponse stopCapture(int tsId, String ports, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.PORT_CAPTURE_REQUEST, tsId, ports, callback);
    }

    public ServerResponse startUeScan(int tsId, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.UE_ADB_SCAN_REQUEST, tsId, "", callback);
    }

    public ServerResponse upgradeWwan(int tsId, String wwan, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.WWAN_UPGRADE_REQUEST, tsId, wwan, callback);
    }

    public ServerResponse requestVw2Config(int tsId, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.VW2_REQUEST, tsId, "", callback);
    }

    public ServerResponse sendSetup(int tsId, String setup, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.UE_SETUP_REQUEST, tsId, setup, callback);
    }

    public ServerResponse sendWifiScan(int tsId, String wlanAndFilter, int timeoutS, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.WLAN_SCAN_REQUEST, tsId, timeoutS + ";" + wlanAndFilter, callback);
    }

    public ServerResponse upgradeUe(int tsId, String upgrade, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.UE_UPGRADE_REQUEST, tsId, upgrade, callback);
    }

    public ServerResponse requestFileList(ResponseMessageInterface callback)
    {
        return command(CoastRequestID.LIST_UE_UPGRADES_REQUEST, 0, "", callback);
    }

    /**
     * Fills files with the lines of a 200 reply to requestFileList.
     */
    public ServerResponse parseFileList(ServerResponse response, List<String> files)
    {
        response = awaitResponse(response);
        if (response.getCode() == 200 && response.getBody() != null)
        {
            for (String line : response.getBody().split("\n"))
            {
                if (line.trim().length() > 0)
                {
                    files.add(line.trim());
                }
            }
        }
        return response;
    }

    public ServerResponse deleteFile(String file, ResponseMessageInterface callback)
    {
        return command(CoastRequestID.DELETE_UE_UPGRADE_REQUEST, 0, file, callback);
    }
}
