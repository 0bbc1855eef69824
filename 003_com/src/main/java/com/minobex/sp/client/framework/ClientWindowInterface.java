package com.minobex.sp.client.framework;

import com.minobex.sp.comm.xml.system.ServerNotification;

import org.w3c.dom.Node;

/** A client window or dispatcher that handles pushed notifications by type, name and content. */
public interface ClientWindowInterface extends NotificationMessageInterface
{
    void handleNotificationMessage(int type, String name, Node node);

    @Override
    default void processNotificationMessage(ServerNotification notification)
    {
        handleNotificationMessage(notification.getType(), notification.getName(), notification.getContent());
    }
}
