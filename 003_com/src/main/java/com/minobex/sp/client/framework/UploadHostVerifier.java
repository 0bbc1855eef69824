package com.minobex.sp.client.framework;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts the TLS host of a file upload only when it is the TAS the connection talks to. */
final class UploadHostVerifier implements HostnameVerifier
{
    private final HttpClientConnection connection;

    UploadHostVerifier(HttpClientConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        try
        {
            return InetAddress.getByName(hostname).equals(connection.getRemoteAddress());
        }
        catch (UnknownHostException e)
        {
            return false;
        }
    }
}
