package com.minobex.sp.client.framework;

/** Receives the requests the TAS pushes to the client (log lines, notifications). */
public interface RequestMessageInterface
{
    void requestReceived(int requestId, int appId, int correlationId, String content, String appName);
}
