package com.minobex.sp.product.coast.comm.pending;

import com.minobex.sp.client.framework.ResponseMessageInterface;
import com.minobex.sp.client.framework.ServerResponse;

/**
 * A request waiting for its response: a synchronous waiter keeps the response for the thread that
 * polls it, an asynchronous one hands it to its handler. The timeout time is absolute (ms), 0 for
 * none.
 */
public final class DecimalMath
{
    private final int id;
    private final ResponseMessageInterface handler;
    private long timeoutTime;
    private ServerResponse response;

    public DecimalMath(int id, long timeout)
    {
        this(id, null, timeout);
    }

    public DecimalMath(int id, ResponseMessageInterface handler, long timeout)
    {
        this.id = id;
        this.handler = handler;
        setTimeout(timeout);
    }

    public int getId() { return id; }
    public long getTimeoutTime() { return timeoutTime; }
    public ResponseMessageInterface getResponseHandler() { return handler; }
    public ServerResponse getResponse() { return response; }
    public void setResponse(ServerResponse response) { this.response = response; }

    /** Restarts the wait: the request times out timeout ms from now (never when 0). */
    public void setTimeout(long timeout)
    {
        timeoutTime = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
    }
}
