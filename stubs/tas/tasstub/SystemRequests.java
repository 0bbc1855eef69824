/*
 * System requests of the TAS stand-in (see TasStandIn): 1 login, answered with the SystemInfo
 * of the user (the system menus, the permission bits of the user's privilege as User Admin keeps
 * them, sms a super user with the TS admin permission 18, a server version equal to the client's,
 * and licence properties that license nothing); 9 change the logged-in user's password (the old one must match).
 */
package tasstub;

import com.minobex.sp.common.Encryption;
import com.minobex.sp.common.Strings;
import com.minobex.sp.comm.xml.system.ChangePasswordRequest;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.product.ProductConstants;

import java.util.TimeZone;

public final class SystemRequests
{
    static final String[] MENUS = {"User Admin", "User Groups", "Log Search", "Server Settings", "Client Settings", "Change Password"};

    private SystemRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        tas.register(null, 1, (session, req) -> login(tas, session, req.getHeader("Authentication-Information"), req.getContent()));
        tas.register(null, 9, (session, req) -> changePassword(tas, session, req.getContent()));
    }

    static TasStandIn.Reply changePassword(TasStandIn tas, TasStandIn.Session session, String body)
    {
        ChangePasswordRequest req = new ChangePasswordRequest();
        if (session.user == null || !req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad change password request", null);
        }
        String err = Strings.ValidatePassword(req.getNewPassword() == null ? "" : req.getNewPassword());
        if (err != null && !err.isEmpty())
        {
            return new TasStandIn.Reply(400, err, null);
        }
        synchronized (tas.store)
        {
            String known = tas.store.passwords.get(session.user);
            if (known == null || !known.equals(req.getOldPassword()))
            {
                return new TasStandIn.Reply(403, "The old password is not correct", null);
            }
            tas.store.passwords.put(session.user, req.getNewPassword());
        }
        return new TasStandIn.Reply(200, "OK", null);
    }

    static TasStandIn.Reply login(TasStandIn tas, TasStandIn.Session session, String auth, String body)
    {
        LoginRequest lr = new LoginRequest();
        if (!lr.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad login request: " + lr.getErrorMessage(), null);
        }
        int slash = auth == null ? -1 : auth.indexOf('/');
        if (slash < 0)
        {
            return new TasStandIn.Reply(401, "Single sign-on is not enabled on this TAS", null);
        }
        String user = auth.substring(0, slash);
        String password = Encryption.Instance().decrypt(auth.substring(slash + 1));
        String known;
        synchronized (tas.store)
        {
            known = tas.store.passwords.get(user);
        }
        if (known == null || !known.equals(password))
        {
            return new TasStandIn.Reply(401, "Login failed: invalid user name or password", null);
        }
        session.user = user;
        SystemInfoMessage si = new SystemInfoMessage();
        si.setUserName(user);
        si.setServerVersion(ProductConstants.Instance().getFullVersion());
        si.setBuildVersion(ProductConstants.Instance().getFullVersion());
        si.setMenuContext("system");
        for (String m : MENUS)
        {
            si.addMenu(m);
        }
        synchronized (tas.store)
        {
            SystemAdminRequests.details(tas.store, user).getPrivileges().stream().forEach(si::addPermission);
        }
        if ("sms".equals(user))
        {
            si.addPermission(18); // the TS admin permission
        }
        for (int c = 0; c < 3; c++)
        {
            si.addServiceClass(c);
        }
        si.setUsingDefaultSmsPassword("sms".equals(user) && "sms".equals(password));
        // licence properties that license nothing
        si.setProperty("ts_sim_cln_sess", "0");
        si.setProperty("ts_sim_cln_5g_sess", "0");
        si.setProperty("dta_max_tests", "-1");
        si.setProperty("a_du_nodal", "OFF");
        si.setProperty("test_server_manager", "OFF");
        si.setProperty("max_total_ts", "0");
        si.setProperty("max_ts", "0");
        synchronized (tas.store)
        {
            for (String u : tas.store.passwords.keySet())
            {
                si.addAccount(u, tas.store.userId(u));
            }
            si.getUserGroups().addAll(tas.store.userGroups.values());
        }
        return new TasStandIn.Reply(200, lr.isIncludeTimeZone() ? TimeZone.getDefault().getID() : "OK", si.toXml(true));
    }
}
