package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;

import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.comm.xml.system.UserGroupInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;

import java.util.Vector;

import org.junit.Test;

/** The config cache's access rules, read from the login reply's user, groups and permissions. */
public class ConfigInfoCacheTest
{
    private static SutInfo sut(String name, int group)
    {
        SutInfo s = new SutInfo();
        s.setName(name);
        s.setPrivateUserGroup(group);
        return s;
    }

    @Test
    public void privateSutsOfOtherGroupsAreHiddenWithoutPermission17()
    {
        SystemInfoMessage info = new SystemInfoMessage();
        info.setUserName("sms");
        info.addAccount("sms", 1);
        info.addAccount("bob", 2);
        UserGroupInfo mine = new UserGroupInfo();
        mine.setId(5);
        mine.getUsers().add(1);
        UserGroupInfo other = new UserGroupInfo();
        other.setId(6);
        other.getUsers().add(2);
        info.getUserGroups().add(mine);
        info.getUserGroups().add(other);
        AppContext.setSystemInfo(info);
        Vector<SutInfo> suts = new Vector<SutInfo>();
        suts.add(sut("a", 0));
        suts.add(sut("b", 6));
        suts.add(sut("c", 5));
        new ConfigInfoCache().setSuts(suts);
        assertEquals("[a, c]", suts.toString());

        info.addPermission(17);
        suts.add(sut("b", 6));
        new ConfigInfoCache().setSuts(suts);
        assertEquals("[a, b, c]", suts.toString());
        assertEquals("sms", AppContext.getUserGroups().getName(1));
    }

    /** A SUT change from the TAS: a private SUT of another group is not added; a renamed SUT replaces its entry. */
    @Test
    public void sutChangesHidePrivateOnesAndKeepOneEntryPerId()
    {
        SystemInfoMessage info = new SystemInfoMessage();
        info.setUserName("sms");
        info.addAccount("sms", 1);
        info.addAccount("bob", 2);
        UserGroupInfo other = new UserGroupInfo();
        other.setId(6);
        other.getUsers().add(2);
        info.getUserGroups().add(other);
        AppContext.setSystemInfo(info);
        Vector<SutInfo> suts = new Vector<SutInfo>();
        suts.add(sut("a", 0));
        suts.get(0).setId(1);
        ConfigInfoCache cache = new ConfigInfoCache();
        cache.setSuts(suts);
        SutInfo hidden = sut("b", 6);
        hidden.setId(2);
        cache.addSut(hidden);
        SutInfo renamed = sut("z", 0);
        renamed.setId(1);
        cache.updateSut(renamed);
        assertEquals("[z]", suts.toString());
    }
}
