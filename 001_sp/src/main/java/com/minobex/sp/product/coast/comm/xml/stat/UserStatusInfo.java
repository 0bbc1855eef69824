/*
 * Mutable holder for one user's id, user name, client name and status text, with string constants
 * for status values. The fields are package-visible, so UserStatusElement reads them directly when
 * formatting.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

public final class UserStatusInfo
{
    public static final String CLIENT_LOGGED_ON = "LOGGED IN";
    public static final String CLIENT_LOGGED_OFF = "LOGGED OUT";
    public static final String USER_CONNECTED = "CONNECTED";
    public static final String USER_DISCONNECTED = "DISCONNECTED";

    int clientId;
    String userName;
    String clientName;
    String status;

    public UserStatusInfo()
    {
        // The no-argument form starts with id 0 and empty strings, never null.
        clientId = 0;
        clientName = "";
        userName = "";
        status = "";
    }
    
    public UserStatusInfo(int clientId, String clientName, String userName, String status)
    {
        this.clientId = clientId;
        this.clientName = clientName;
        this.userName = userName;
        this.status = status;
    }

    public int getClientId()
    {
        return clientId;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getClientName()
    {
        return clientName;
    }

    public String getStatus()
    {
        return status;
    }

    public void setClientId(int id)
    {
        clientId = id;
    }

    public void setClientName(String name)
    {
        clientName = name;
    }

    public void setUserName(String name)
    {
        userName = name;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
    /**
     * Gives "user (client)", for example "op1 (desk1)" for user name op1 and client name desk1.
     */
    public String toString()
    {
        return userName + " (" + clientName + ")";
    }
}
