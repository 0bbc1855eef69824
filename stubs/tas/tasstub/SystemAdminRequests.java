/*
 * System administration requests of the TAS stand-in (see TasStandIn): 11 search the log, 12 the
 * next page of the search, 13 the log verbs; 18, 19, 20 create, modify, delete a user group (kept in
 * the Store, sent in the login reply, and notified to the clients as 28, 29, 30). The stand-in keeps its own log: a start line and a
 * line for each request these handlers answer.
 */
package tasstub;

import com.minobex.sp.comm.xml.system.ListAccountsResponse;
import com.minobex.sp.comm.xml.system.LogMessage;
import com.minobex.sp.comm.xml.system.LogSearchRequest;
import com.minobex.sp.comm.xml.system.LogSearchResponse;
import com.minobex.sp.comm.xml.system.NextLogSearchRequest;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.comm.xml.system.UserGroupInfo;
import com.minobex.sp.comm.xml.system.UserGroupNotification;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SystemAdminRequests
{
    static final String[] VERBS = {"System", "Login", "Account", "Group", "Settings"};
    private final TasStandIn tas;
    private final List<LogMessage> log = new ArrayList<LogMessage>();
    /** Per session, the matches of its last search not yet sent. */
    private final Map<TasStandIn.Session, List<LogMessage>> pending = new WeakHashMap<TasStandIn.Session, List<LogMessage>>();

    private SystemAdminRequests(TasStandIn tas)
    {
        this.tas = tas;
    }

    public static void register(TasStandIn tas)
    {
        SystemAdminRequests s = new SystemAdminRequests(tas);
        s.log(3, null, "System", "TAS stand-in started");
        tas.register(null, 11, (session, req) -> s.search(session, req.getContent()));
        tas.register(null, 12, (session, req) -> s.next(session, req.getContent()));
        tas.register(null, 13, (session, req) -> {
            ListAccountsResponse verbs = new ListAccountsResponse();
            for (String v : VERBS) verbs.addItem(v);
            return new TasStandIn.Reply(200, "OK", verbs.toXml(true));
        });
        for (int id = 18; id <= 20; id++)
        {
            final int op = id;
            tas.register(null, id, (session, req) -> s.group(session, op, req.getContent()));
        }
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

    synchronized void log(int level, String user, String verb, String text)
    {
        log.add(new LogMessage(level, user == null ? "" : user, user == null ? 0 : tas.store.userId(user), verb, text));
    }

    private synchronized TasStandIn.Reply search(TasStandIn.Session session, String body)
    {
        log(3, session.user, "System", "Log search");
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
