package com.minobex.sp.client.framework;

import com.minobex.sp.comm.xml.system.ServerNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Passes each notification the TAS pushes on to the client windows registered for them. */
public final class ClientListenerHub
{
    private static final ClientListenerHub instance = new ClientListenerHub();
    private final List<NotificationMessageInterface> listeners = new CopyOnWriteArrayList<NotificationMessageInterface>();

    public static ClientListenerHub getInstance()
    {
        return instance;
    }

    public void register(NotificationMessageInterface listener)
    {
        listeners.add(listener);
    }

    public void unregister(NotificationMessageInterface listener)
    {
        listeners.remove(listener);
    }

    public void processNotificationMessage(ServerNotification msg)
    {
        for (NotificationMessageInterface l : listeners)
        {
            l.processNotificationMessage(msg);
        }
    }
}
