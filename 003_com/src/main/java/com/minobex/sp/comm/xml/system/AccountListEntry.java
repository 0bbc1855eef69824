package com.minobex.sp.comm.xml.system;

/** An account in the account list (system request 8): its id and user name. */
public final class AccountListEntry
{
    private final int id;
    private final String userName;

    public AccountListEntry(int id, String userName)
    {
        this.id = id;
        this.userName = userName;
    }

    public int getId() { return id; }
    public String getUserName() { return userName; }
}
