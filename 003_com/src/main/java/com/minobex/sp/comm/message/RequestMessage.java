package com.minobex.sp.comm.message;

/**
 * A request: "METHOD path version". Requests to the TAS name their target with the headers
 * Request-Id, Request-Type (SYSTEM without an application, else APPLICATION) and
 * Application-Name, the same headers the client checks on requests the TAS pushes to it.
 */
public final class RequestMessage extends ProtocolMessage
{
    private String method = "POST";
    private String path = "/";
    private String protocolVersion = "HTTP/1.1";

    public void setTarget(int requestId, String applicationName)
    {
        setHeader("SP-Version", "1.0.0");
        setHeader("Request-Id", String.valueOf(requestId));
        setHeader("Request-Type", applicationName == null ? "SYSTEM" : "APPLICATION");
        if (applicationName != null)
        {
            setHeader("Application-Name", applicationName);
        }
    }

    public void setTypedTarget(int requestId, String applicationName)
    {
        setTarget(requestId, applicationName);
    }

    public void setQuickTypedTarget(int requestId, String applicationName)
    {
        setTarget(requestId, applicationName);
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getMethod()
    {
        return method;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setProtocolVersion(String protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

    @Override
    protected String getStartLine()
    {
        return method + " " + path + " " + protocolVersion;
    }
}
