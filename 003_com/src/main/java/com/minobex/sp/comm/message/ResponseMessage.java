package com.minobex.sp.comm.message;

/**
 * A response: "HTTP/1.1 code text". The Correlation-Id header ties it to its request.
 */
public final class ResponseMessage extends ProtocolMessage
{
    private int statusCode;
    private String statusText = "";

    public ResponseMessage()
    {
    }

    ResponseMessage(int statusCode, String statusText)
    {
        this.statusCode = statusCode;
        this.statusText = statusText;
    }

    /** Sets the status and names the request answered, as RequestMessage.setTarget does. */
    public void setResult(int statusCode, String statusText, int requestId, String applicationName)
    {
        this.statusCode = statusCode;
        this.statusText = statusText == null ? "" : statusText;
        setHeader("SP-Version", "1.0.0");
        setHeader("Request-Id", String.valueOf(requestId));
        setHeader("Request-Type", applicationName == null ? "SYSTEM" : "APPLICATION");
        if (applicationName != null)
        {
            setHeader("Application-Name", applicationName);
        }
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getStatusText()
    {
        return statusText;
    }

    @Override
    protected String getStartLine()
    {
        return "HTTP/1.1 " + statusCode + " " + statusText;
    }
}
