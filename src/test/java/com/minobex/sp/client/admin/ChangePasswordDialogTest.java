package com.minobex.sp.client.admin;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChangePasswordDialogTest {
    @Test
    public void cfguserPasswordRule() {
        assertTrue(ChangePasswordDialog.isValidPassword("Cfg-user1"));
        for (String bad : new String[] { "Cf-use1", "Cfg-user1-too-long", "cfg-user1", "CFG-USER1", "Cfg-userX", "Cfguser12",
                "Cfg'user1", "Cfg\"user1", "Cfg\\user1" })
            assertFalse(bad, ChangePasswordDialog.isValidPassword(bad));
    }
}
