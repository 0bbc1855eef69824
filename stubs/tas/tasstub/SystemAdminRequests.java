/*
 * System administration requests of the TAS stand-in (see TasStandIn): 4, 5, 6, 7, 8 create,
 * modify, delete, view and list user accounts (the passwords in the Store, that login checks); 11 search the log, 12 the
 * next page of the search, 13 the log verbs (a blank one first: no verb); 18, 19, 20 create, modify, delete a user group (kept in
 * the Store, sent in the login reply, and notified to the clients as 28, 29, 30); 17 the server options
 * (op 1 reads them, op 2 saves them; kept while the stand-in runs, a "PENDING name" store path
 * becomes the name, "PENDING Delete" empty). The stand-in keeps its own log: a start line and a
 * line for each request these handlers answer (and the login and logout lines, verb Login).
 */
package tasstub;

import com.minobex.sp.comm.xml.system.AccountInfo;
import com.minobex.sp.comm.xml.system.AddAccountRequest;
import com.minobex.sp.comm.xml.system.BitFlags;
import com.minobex.sp.comm.xml.system.DeleteAccountRequest;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.ParamList;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.comm.xml.system.ListAccountsResponse;
import com.minobex.sp.comm.xml.system.UpdateAccountRequest;
import com.minobex.sp.comm.xml.system.ViewAccountRequest;
import com.minobex.sp.comm.xml.system.ViewAccountResponse;
import com.minobex.sp.common.Strings;
import com.minobex.sp.comm.xml.system.LogMessage;
import com.minobex.sp.comm.xml.system.LogSearchRequest;
import com.minobex.sp.comm.xml.system.LogSearchResponse;
import com.minobex.sp.comm.xml.system.NextLogSearchRequest;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.comm.xml.system.UserGroupInfo;
import com.minobex.sp.comm.xml.system.UserGroupNotification;

import java.io.IOException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SystemAdminRequests
{
    static final String[] VERBS = {"", "System", "Login", "Account", "Group", "Settings"};
    private final TasStandIn tas;
    private final List<LogMessage> log;
    /** The server options (system request 17). */
    private final Map<String, String> options = new LinkedHashMap<String, String>();
    /** Per session, the matches of its last search not yet sent. */
    private final Map<TasStandIn.Session, List<LogMessage>> pending = new WeakHashMap<TasStandIn.Session, List<LogMessage>>();

    private SystemAdminRequests(TasStandIn tas)
    {
        this.tas = tas;
        this.log = tas.store.log;
    }

    public static void register(TasStandIn tas)
    {
        SystemAdminRequests s = new SystemAdminRequests(tas);
        s.log(3, null, "System", "TAS stand-in started");
        tas.register(null, 11, (session, req) -> {
            s.log(3, session.user, "System", "Log search");
            return s.search(session, req.getContent());
        });
        tas.register(null, 12, (session, req) -> s.next(session, req.getContent()));
        tas.register(null, 13, (session, req) -> {
            ListAccountsResponse verbs = new ListAccountsResponse();
            for (String v : VERBS) verbs.addItem(v);
            return new TasStandIn.Reply(200, "OK", verbs.toXml(true));
        });
        for (int id = 4; id <= 8; id++)
        {
            final int op = id;
            tas.register(null, id, (session, req) -> s.account(session, op, req.getContent()));
        }
        tas.register(null, 17, (session, req) -> s.options(session, req.getContent()));
        for (int id = 18; id <= 20; id++)
        {
            final int op = id;
            tas.register(null, id, (session, req) -> s.group(session, op, req.getContent()));
        }
    }

    /** The account of a user of the Store (the first user, sms, is a super user); login sends its privileges. */
    static AccountInfo details(Store s, String user)
    {
        return s.accounts.computeIfAbsent(user, u -> {
            AccountInfo a = new AccountInfo();
            a.setUserName(u);
            a.setEnabled(true);
            a.setLocalAuth(true);
            a.setPrivilegeLevel(0);
            a.setPrivileges(BitFlags.getInstance().getPrivilegeBits(0));
            return a;
        });
    }

    private TasStandIn.Reply account(TasStandIn.Session session, int op, String body)
    {
        synchronized (tas.store)
        {
            if (op == 8)
            {
                ListAccountsResponse list = new ListAccountsResponse();
                for (String u : tas.store.passwords.keySet()) list.addEntry(tas.store.userId(u), u);
                return new TasStandIn.Reply(200, "OK", list.toXml(true));
            }
            if (op == 7)
            {
                ViewAccountRequest req = new ViewAccountRequest();
                if (!req.parseMessage(body) || !tas.store.passwords.containsKey(req.userName))
                {
                    return new TasStandIn.Reply(404, "No user " + req.userName, null);
                }
                ViewAccountResponse rsp = new ViewAccountResponse();
                rsp.setAccount(details(tas.store, req.userName));
                rsp.getAccount().setId(tas.store.userId(req.userName));
                rsp.getAccount().setPassword(null);
                return new TasStandIn.Reply(200, "OK", rsp.toXml(true));
            }
            if (op == 6)
            {
                DeleteAccountRequest req = new DeleteAccountRequest();
                if (!req.parseMessage(body) || tas.store.passwords.remove(req.getUserName()) == null)
                {
                    return new TasStandIn.Reply(404, "No user " + req.getUserName(), null);
                }
                tas.store.accounts.remove(req.getUserName());
                log(3, session.user, "Account", "Deleted user " + req.getUserName());
                return new TasStandIn.Reply(200, "OK", null);
            }
            AddAccountRequest req = op == 4 ? new AddAccountRequest() : new UpdateAccountRequest();
            if (!req.parseMessage(body))
            {
                return new TasStandIn.Reply(400, "Bad account request: " + req.getErrorMessage(), null);
            }
            AccountInfo a = req.getAccount();
            String err = Strings.ValidateUserNameAllowSpecial(a.getUserName());
            if ((err == null || err.isEmpty()) && (op == 4 || a.getPassword() != null))
            {
                err = Strings.ValidatePassword(a.getPassword() == null ? "" : a.getPassword());
            }
            if (err != null && !err.isEmpty())
            {
                return new TasStandIn.Reply(400, err, null);
            }
            boolean known = tas.store.passwords.containsKey(a.getUserName());
            if (op == 4 && known)
            {
                return new TasStandIn.Reply(409, "User \"" + a.getUserName() + "\" already exists", null);
            }
            if (op == 5 && !known)
            {
                return new TasStandIn.Reply(404, "No user " + a.getUserName(), null);
            }
            if (a.getPassword() != null)
            {
                tas.store.passwords.put(a.getUserName(), a.getPassword());
            }
            a.setLastLogin(op == 5 ? details(tas.store, a.getUserName()).getLastLogin() : 0);
            a.setPassword(null);
            tas.store.accounts.put(a.getUserName(), a);
            log(3, session.user, "Account", (op == 4 ? "Created user " : "Modified user ") + a.getUserName());
            return new TasStandIn.Reply(op == 4 ? 201 : 200, "OK", null);
        }
    }

    /** Reads (op 1) or saves (op 2) the server options; both answer with all the options. */
    private synchronized TasStandIn.Reply options(TasStandIn.Session session, String body)
    {
        org.w3c.dom.Node req = body == null ? null : TextEncoder.getInstance().decode(body);
        String op = req instanceof org.w3c.dom.Element ? ((org.w3c.dom.Element) req).getAttribute("op") : "";
        if (!op.equals("1") && !op.equals("2"))
        {
            return new TasStandIn.Reply(400, "Bad server options request", null);
        }
        if (op.equals("2"))
        {
            org.w3c.dom.NodeList params = ((org.w3c.dom.Element) req).getElementsByTagName("param");
            for (int i = 0; i < params.getLength(); i++)
            {
                org.w3c.dom.Element p = (org.w3c.dom.Element) params.item(i);
                String value = p.getAttribute("value");
                options.put(p.getAttribute("name"), value.equals("PENDING Delete") ? "" : value.startsWith("PENDING ") ? value.substring(8) : value);
            }
            log(3, session.user, "Settings", "Server settings saved");
        }
        ParamList list = new ParamList();
        for (Map.Entry<String, String> e : options.entrySet())
        {
            list.add(new NameValue(e.getKey(), e.getValue()));
        }
        ImportResponse rsp = new ImportResponse();
        rsp.setContent(list.toXml());
        return new TasStandIn.Reply(200, "OK", rsp.toXml(true));
    }

    /** Creates (18, id 0), modifies (19) or deletes (20) a user group; the name is unique. */
    private TasStandIn.Reply group(TasStandIn.Session session, int op, String body)
    {
        UserGroupNotification ugn = new UserGroupNotification();
        if (!ugn.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad user group request: " + ugn.getErrorMessage(), null);
        }
        UserGroupInfo g = ugn.getInfo();
        String err = g.validate();
        synchronized (tas.store)
        {
            UserGroupInfo old = tas.store.userGroups.get(g.getId());
            if (op != 20 && err != null)
            {
                return new TasStandIn.Reply(400, err, null);
            }
            if (op != 18 && old == null)
            {
                return new TasStandIn.Reply(404, "No user group " + g.getId(), null);
            }
            for (UserGroupInfo other : tas.store.userGroups.values())
            {
                if (op != 20 && other.getId() != g.getId() && other.getName().equalsIgnoreCase(g.getName()))
                {
                    return new TasStandIn.Reply(409, "User group \"" + g.getName() + "\" already exists", null);
                }
            }
            if (op == 18)
            {
                g.setId(tas.store.userGroups.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
            }
            if (op == 20)
            {
                tas.store.userGroups.remove(g.getId());
            }
            else
            {
                tas.store.userGroups.put(g.getId(), g);
            }
        }
        log(3, session.user, "Group", (op == 18 ? "Created" : op == 19 ? "Modified" : "Deleted") + " user group " + g.getName());
        String content = ServerNotification.XML_HEADER + "<notification type=\"" + (op + 10) + "\" name=\"user_group\">" + ugn.getPayload() + "</notification>";
        for (TasStandIn.Session other : tas.getSessions())
        {
            try
            {
                if (other.user != null) other.push(3, content);
            }
            catch (IOException e)
            {
                // that client went away
            }
        }
        return new TasStandIn.Reply(op == 18 ? 201 : 200, "OK", null);
    }

    void log(int level, String user, String verb, String text)
    {
        LogMessage m = new LogMessage(level, user == null ? "" : user, user == null ? 0 : tas.store.userId(user), verb, text);
        synchronized (this)
        {
            log.add(m);
        }
    }

    private synchronized TasStandIn.Reply search(TasStandIn.Session session, String body)
    {
        LogSearchRequest req = new LogSearchRequest();
        if (!req.parseMessage(body))
        {
            return new TasStandIn.Reply(400, "Bad log search: " + req.getErrorMessage(), null);
        }
        List<LogMessage> found = new ArrayList<LogMessage>();
        for (LogMessage m : log)
        {
            if (m.getTime() >= req.getStartTime() && (req.getEndTime() == 0 || m.getTime() <= req.getEndTime())
                && (req.getSeverities().isEmpty() || req.getSeverities().contains(m.getSeverity()))
                && (req.getUserId() == null || req.getUserId() == m.getUserId())
                && (req.getVerb() == null || req.getVerb().equals(m.getVerb()))
                && (req.getSearchText() == null || m.getText().contains(req.getSearchText())))
            {
                found.add(m);
            }
        }
        LogSearchResponse rsp = new LogSearchResponse();
        rsp.totalCount = found.size();
        pending.put(session, found);
        return new TasStandIn.Reply(200, "OK", page(rsp, found, req.getResultsPerPage()).toXml(true));
    }

    private synchronized TasStandIn.Reply next(TasStandIn.Session session, String body)
    {
        NextLogSearchRequest req = new NextLogSearchRequest();
        List<LogMessage> found = pending.get(session);
        if (!req.parseMessage(body) || found == null)
        {
            return new TasStandIn.Reply(400, "No log search to continue", null);
        }
        LogSearchResponse rsp = new LogSearchResponse();
        rsp.totalCount = found.size();
        return new TasStandIn.Reply(200, "OK", page(rsp, found, req.getCount()).toXml(true));
    }

    /** Moves the first count matches into the reply. */
    private static LogSearchResponse page(LogSearchResponse rsp, List<LogMessage> found, int count)
    {
        for (int i = 0; i < count && !found.isEmpty(); i++)
        {
            rsp.addMessage(found.remove(0));
        }
        return rsp;
    }
}
