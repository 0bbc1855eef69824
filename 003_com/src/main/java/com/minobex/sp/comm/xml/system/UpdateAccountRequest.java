package com.minobex.sp.comm.xml.system;

/** Modifies an account (system request 5); the password is left out when it does not change. */
public final class UpdateAccountRequest extends AddAccountRequest
{
    @Override
    protected String tag() { return "update_account"; }
}
