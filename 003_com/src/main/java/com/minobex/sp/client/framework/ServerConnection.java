package com.minobex.sp.client.framework;

import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.comm.xml.system.LogMessage;
import com.minobex.sp.comm.xml.system.SMSSystemRequestID;
import com.minobex.sp.comm.xml.system.ServerNotification;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client's connection to the TAS over HttpClientConnection. A successful login makes it the
 * connection getInstance returns. Requests the TAS pushes (log lines, notifications) go to the
 * listeners the main window sets; status listeners hear each heartbeat result.
 */
public final class ServerConnection extends HttpClientConnection implements RequestMessageInterface
{
    private static volatile ServerConnection instance;

    private final List<PropertyChangeListener> statusListeners = new CopyOnWriteArrayList<PropertyChangeListener>();
    private volatile LogMessageInterface logListener;
    private volatile NotificationMessageInterface notificationListener;
    /** Log lines pushed before the main window listens for them (they follow the login reply). */
    private final List<LogMessage> earlyLogs = new ArrayList<LogMessage>();

    public ServerConnection(String host, int port, boolean secure) throws IOException
    {
        super(host, port, secure);
        setRequestListener(this);
        setPropertyChangeListener(evt -> {
            for (PropertyChangeListener l : statusListeners)
            {
                l.propertyChange(evt);
            }
        });
    }

    /** The logged-in connection, null before the first login. */
    public static ServerConnection getInstance()
    {
        return instance;
    }

    /** Sends the login request with the user's credentials; a reply of 200 or 202 makes this the connection of the session. */
    public ServerResponse sendLoginRequest(int appId, int type, String target, String content, long timeout, String userName, String password, String clientInfo)
    {
        ServerResponse response = sendRequest(appId, type, target, content, timeout, userName, password, clientInfo);
        if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 202))
        {
            instance = this;
        }
        return response;
    }

    public ServerResponse send(int appId, int type, String target, String content, long timeout)
    {
        return sendRequest(appId, type, target, content, timeout);
    }

    /** Sends asynchronously; the handler gets the response. Returns the request's id, -1 when it could not be sent. */
    public int sendRequest(int appId, int type, String target, String content, ResponseMessageInterface handler, long timeout)
    {
        return sendAsync(appId, type, target, content, handler, timeout);
    }

    public int send(int appId, int type, String target, String content, ResponseMessageInterface handler, long timeout)
    {
        return sendAsync(appId, type, target, content, handler, timeout);
    }

    public int sendRequestAsync(int appId, int type, String target, String content, ResponseMessageInterface handler, long timeout)
    {
        return sendAsync(appId, type, target, content, handler, timeout);
    }

    public ServerResponse download(String remoteFile, String localFile, int timeout, ProgressControllerInterface progress)
    {
        return downloadFile(remoteFile, localFile, timeout, progress);
    }

    public ServerResponse upload(String localFile, String remoteFile, int timeout, ProgressControllerInterface progress)
    {
        return uploadFile(localFile, remoteFile, timeout, progress);
    }

    public String getErrorMessage() { return getLastError(); }
    public String getError() { return getLastError(); }
    public String getErrorDetail() { return getLastError(); }
    public String getClientSessionId() { return getClientId(); }
    public String getHeartbeatStatus() { return getConnectionStatus(); }
    public String getStatusMessage() { return getConnectionStatus(); }
    public String getConnectionInfo() { return getConnectionStatus(); }

    public InetAddress getServerAddress()
    {
        return getRemoteAddress();
    }

    public void addStatusListener(PropertyChangeListener listener)
    {
        statusListeners.add(listener);
    }

    /** Sets who gets the pushed log lines, handing it those that came before. */
    public void setLogListener(LogMessageInterface listener)
    {
        synchronized (earlyLogs)
        {
            logListener = listener;
            for (LogMessage m : earlyLogs)
            {
                listener.processLogMessage(m);
            }
            earlyLogs.clear();
        }
    }

    public void setNotificationListener(NotificationMessageInterface listener)
    {
        notificationListener = listener;
    }

    /** Hands log lines and notifications the TAS pushes to their listeners and acknowledges each request. */
    @Override
    public void requestReceived(int requestId, int appId, int correlationId, String content, String appName)
    {
        int status = 200;
        if (appName == null && requestId == SMSSystemRequestID.LOG_REQUEST)
        {
            LogMessage msg = new LogMessage();
            if (!msg.parse(content))
            {
                status = 400;
            }
            else
            {
                synchronized (earlyLogs)
                {
                    if (logListener != null)
                    {
                        logListener.processLogMessage(msg);
                    }
                    else
                    {
                        earlyLogs.add(msg);
                    }
                }
            }
        }
        else if (appName == null && (requestId == SMSSystemRequestID.NOTIFICATION_REQUEST || requestId == SMSSystemRequestID.SYSTEM_NOTIFICATION_REQUEST) && notificationListener != null)
        {
            ServerNotification msg = new ServerNotification();
            if (msg.parse(content))
            {
                notificationListener.processNotificationMessage(msg);
            }
            else
            {
                status = 400;
            }
        }
        else
        {
            ClientLog.log("SC.unhandled request " + requestId + " for " + appName);
            status = 501;
        }
        if (correlationId != 0)
        {
            sendResponse(status, status == 200 ? "OK" : "Not processed", requestId, String.valueOf(correlationId), appName, null);
        }
    }
}
