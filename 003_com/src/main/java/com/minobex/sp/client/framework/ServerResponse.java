package com.minobex.sp.client.framework;

/**
 * A reply of the TAS: status code, status text and body (null when empty). The status text of the
 * login reply carries the server's time-zone id.
 */
public final class ServerResponse
{
    private int statusCode;
    private String statusText;
    private final String body;
    private String detail;

    public ServerResponse(int statusCode, String statusText)
    {
        this(statusCode, statusText, null);
    }

    public ServerResponse(int statusCode, String statusText, String body)
    {
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.body = body;
    }

    public int getStatusCode() { return statusCode; }
    public int getStatus() { return statusCode; }
    public int getCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }

    public String getStatusText() { return statusText; }
    public String getText() { return statusText; }
    public String getMessage() { return statusText; }
    public void setStatusText(String statusText) { this.statusText = statusText; }
    /** The server's error text: the status text of a failed reply, null for success. */
    public String getErrorMessage() { return statusCode >= 300 ? statusText : null; }

    public String getBody() { return body; }
    public String getData() { return body; }
    public String getContent() { return body; }
    public String getPayload() { return body; }

    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }

    /** The reply, or for a request that got none, an error holding the connection's last error. */
    public static ServerResponse validate(ServerResponse response)
    {
        return response != null ? response : new ServerResponse(500, ServerConnection.getInstance().getLastError());
    }

    @Override
    public String toString()
    {
        return statusCode + " " + statusText + (detail == null ? "" : " (" + detail + ")");
    }
}
