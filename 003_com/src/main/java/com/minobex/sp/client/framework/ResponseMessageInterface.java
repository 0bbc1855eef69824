package com.minobex.sp.client.framework;

/** Receives the response (or the timeout) of an asynchronous request. */
public interface ResponseMessageInterface
{
    void responseReceived(ServerResponse response, int correlationId);
}
