package com.minobex.sp.client.framework;

import com.minobex.sp.comm.xml.system.ServerNotification;

/** Receives the notifications the TAS pushes. */
public interface NotificationMessageInterface
{
    void processNotificationMessage(ServerNotification notification);
}
