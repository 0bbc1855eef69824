package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.LoginRequest;

import java.awt.Container;
import java.util.function.Function;

/**
 * The single sign-on login: sends the login request without credentials (the TAS identifies the
 * user through its SSO provider) and hands the reply to the login handler.
 */
public final class LoginTask
{
    private final ServerConnection connection;
    private final Function<ServerResponse, Boolean> handler;
    private boolean loggedIn;

    public LoginTask(Container owner, ServerConnection connection, Function<ServerResponse, Boolean> handler)
    {
        this.connection = connection;
        this.handler = handler;
    }

    public void execute() throws Exception
    {
        LoginRequest request = new LoginRequest();
        request.setIncludeSystemInfo(true);
        request.setIncludeTimeZone(true);
        ServerResponse response = connection.sendLoginRequest(0, 1, null, request.toXml(true), 30000L, null, null, "Client=GUI SSO " + AppContext.getClientVersion());
        if (response == null)
        {
            throw new Exception(connection.getLastError());
        }
        loggedIn = Boolean.TRUE.equals(handler.apply(response));
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    public static String getErrorMessage(Exception e)
    {
        return "SSO login failed: " + (e.getMessage() == null ? e.toString() : e.getMessage());
    }
}
