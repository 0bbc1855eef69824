package com.minobex.sp.client.framework;

/** Told when the connection to the TAS is lost. */
public interface ClosedConnectionInterface
{
    void connectionClosed(String reason);
}
