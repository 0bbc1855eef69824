/*
 * What the TAS stand-in keeps: the user accounts (it starts with sms / sms123), the SUTs, test
 * servers, user groups and repository items clients save (XML by name), its log, and files under its data directory
 * (files/ for transfers, www/ for the web pages). Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

import com.minobex.sp.comm.xml.system.AccountInfo;
import com.minobex.sp.comm.xml.system.LogMessage;
import com.minobex.sp.comm.xml.system.UserGroupInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaSystemInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Store
{
    public final Map<String, String> passwords = new LinkedHashMap<String, String>();
    /** The accounts' details by user name (SystemAdminRequests), their privileges the login's permissions. */
    public final Map<String, AccountInfo> accounts = new HashMap<String, AccountInfo>();
    public final Map<String, String> suts = new LinkedHashMap<String, String>();
    /** The SUTs clients add (AdminRequests) and test suites import (ToolsRequests). */
    public final SutHandler sutHandler = new SutHandler();
    /** The custom libraries and the sub-libraries (id: bare name) clients create (LibraryRequests). */
    public final java.util.List<LibraryInfo> libraries = new java.util.ArrayList<LibraryInfo>();
    public final Map<Integer, String> subLibraries = new java.util.TreeMap<Integer, String>();
    public final Map<String, String> testServers = new LinkedHashMap<String, String>();
    public final Map<String, String> repositoryItems = new LinkedHashMap<String, String>();
    public final Map<Integer, UserGroupInfo> userGroups = new LinkedHashMap<Integer, UserGroupInfo>();
    /** The searchable log (system request 11): SystemAdminRequests' lines and the login and logout lines pushed. */
    public final List<LogMessage> log = new CopyOnWriteArrayList<LogMessage>();
    /** The test server records of TS administration (TsHandler). */
    public final List<TsInfo> tsRecords = new CopyOnWriteArrayList<TsInfo>();
    /** The TAS's test_server_manager setting (ON: TS Scheduler, else TS Assignments), taken at the start. */
    public volatile String testServerManager = "OFF";
    /** The DTAs (phones with the test agent) registered with the TAS. */
    public final DtaSystemInfo dtas = new DtaSystemInfo();
    private final File files;
    private final File www;

    Store(File dir)
    {
        files = new File(dir, "files");
        www = new File(dir, "www");
        files.mkdirs();
        www.mkdirs();
        passwords.put("sms", "sms123");
    }

    /** The id of a user: its place among the accounts, from 1. */
    public synchronized int userId(String user)
    {
        int id = 1;
        for (String u : passwords.keySet())
        {
            if (u.equals(user))
            {
                return id;
            }
            id++;
        }
        return 0;
    }

    /** A transferred file by its TAS path; null when the path leaves the files directory. */
    public File file(String path) throws IOException
    {
        return inside(files, path);
    }

    public File webFile(String path) throws IOException
    {
        return inside(www, path);
    }

    private static File inside(File root, String path) throws IOException
    {
        File f = new File(root, path).getCanonicalFile();
        return f.toPath().startsWith(root.getCanonicalFile().toPath()) ? f : null;
    }
}
