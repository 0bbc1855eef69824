package com.minobex.sp.product.coast.comm.ssh;

import com.minobex.sp.comm.xml.system.FileInfo;
import com.minobex.sp.common.SshClient;
import com.minobex.sp.product.coast.comm.tsconfig.TsCommunications;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * An SSH shell session to a test server (user cfguser or spcoast, a password or a key file,
 * optionally one hop further to an inner host), and the TS commands the configuration dialogs run
 * through it: file lists and deletes, log tarballs, debug mode, trace levels and snapshots, the
 * UE TeamViewer id. The newer form of 001's TsCommunications, whose file types, directories,
 * trace names and address choice it shares. Output goes to the listener, activity to the logger.
 */
public final class TsConfigLookup
{
    public static final String[] TRACE_NAMES = TsCommunications.LEVELS;
    private static final String ERRNO = "echo $?";
    private static final String END_MARKER = "UTV_DONE";

    /** Where the session's activity is logged. */
    public static class Logger
    {
        public void log(String msg)
        {
            new TsCommunications.Logger().logTasMsg(msg);
        }
    }

    /** The default logging of a session. */
    public static class ConnectionOptions extends Logger
    {
    }

    public abstract static class LogSink extends Logger
    {
        public abstract void logMessage(String msg);

        @Override
        public void log(String msg)
        {
            logMessage(msg);
        }
    }

    public interface ErrorListener
    {
        void appendError(String msg);

        void onDisconnect(String msg);
    }

    public interface ConnectionListener
    {
        void onOutput(String msg);

        void onDisconnect(String msg);
    }

    public interface Listener
    {
        void append(String text);

        void loggedOut(String text);
    }

    public interface OutputListener
    {
        void append(String text);

        void appendAndNoteLogout(String text);
    }

    /** A directory on the test server. */
    public static class RemoteDir extends TsCommunications.DIR
    {
        public RemoteDir(String name)
        {
            super(name);
        }
    }

    public static class LogDirectory extends RemoteDir
    {
        public LogDirectory(String name)
        {
            super(name);
        }
    }

    public static class RsaDir extends RemoteDir
    {
        public RsaDir(String name)
        {
            super(name);
        }
    }

    /** File name patterns (ls arguments) with their descriptions, in a directory. */
    public static class FileTypes extends TsCommunications.CRIT
    {
        public FileTypes(String pattern, String description, RemoteDir dir)
        {
            super(pattern, description, dir);
        }

        public FileTypes(String[] patterns, String[] descriptions, RemoteDir dir)
        {
            super(patterns, descriptions, dir);
        }

        public int count()
        {
            return getNumCrits();
        }

        public RemoteDir getDirectory()
        {
            return (RemoteDir) getDir();
        }
    }

    public static class LogFileSpec extends FileTypes
    {
        public LogFileSpec(String[] patterns, String[] descriptions, RemoteDir dir)
        {
            super(patterns, descriptions, dir);
        }
    }

    public static class CertFilter extends FileTypes
    {
        public CertFilter(String pattern, String description, RemoteDir dir)
        {
            super(pattern, description, dir);
        }

        public CertFilter(String[] patterns, String[] descriptions, RemoteDir dir)
        {
            super(patterns, descriptions, dir);
        }
    }

    public static class TarballSpec extends FileTypes
    {
        public TarballSpec(String[] patterns, String[] descriptions, RemoteDir dir)
        {
            super(patterns, descriptions, dir);
        }
    }

    /** The test server process: the pid file and the log it writes. */
    public static final class ProcessState
    {
        public String pidPath = "";
        public String logPath = "";
    }

    private final TsInfo tsInfo;
    private final Logger logger;
    private final Consumer<String> output;
    private final Consumer<String> logout;
    private SshClient ssh;
    private String user;

    public TsConfigLookup(TsInfo tsInfo, Logger logger, ErrorListener l)
    {
        this(tsInfo, logger, l::appendError, l::onDisconnect);
    }

    public TsConfigLookup(TsInfo tsInfo, Logger logger, ConnectionListener l)
    {
        this(tsInfo, logger, l::onOutput, l::onDisconnect);
    }

    public TsConfigLookup(TsInfo tsInfo, Logger logger, Listener l)
    {
        this(tsInfo, logger, l::append, l::loggedOut);
    }

    public TsConfigLookup(TsInfo tsInfo, Logger logger, OutputListener l)
    {
        this(tsInfo, logger, l::append, l::appendAndNoteLogout);
    }

    private TsConfigLookup(TsInfo tsInfo, Logger logger, Consumer<String> output, Consumer<String> logout)
    {
        this.tsInfo = tsInfo;
        this.logger = logger;
        this.output = output;
        this.logout = logout;
    }

    /** The address of the TS the client can reach (asks when the TS is behind a VPN); null when cancelled. */
    public static String lookupAddress(Component parent, TsInfo ts)
    {
        return TsCommunications.DetermineTsAddress(parent, ts);
    }

    /** Opens the shell as user, with the password or else the key file. */
    public synchronized boolean login(String host, int port, String user, String password, File keyFile)
    {
        close();
        ssh = keyFile == null ? new SshClient(host, port, user, password) : new SshClient(host, port, user, keyFile);
        String err = ssh.loginSsh();
        if (err != null)
        {
            output.accept("SSH login to " + host + ":" + port + " failed: " + err + "\n");
            logger.log("Failed login: " + ssh.getActivityAsString());
            ssh.dispose();
            ssh = null;
            return false;
        }
        try
        {
            setPrompt(user);
            this.user = user;
            logger.log("Connected to TS " + tsInfo.getName() + "@" + host + ":" + port + " as " + user);
            return true;
        }
        catch (IOException e)
        {
            output.accept("SSH shell: " + e + "\n");
            close();
            return false;
        }
    }

    public boolean connect(String host, int port, String user, String password, File keyFile)
    {
        return login(host, port, user, password, keyFile);
    }

    /** From the TS, one hop further: ssh to the inner host, logged in with the same key. */
    public synchronized boolean innerLogin(String host, int port)
    {
        try
        {
            ssh.getShell().send("ssh -o StrictHostKeyChecking=no -p " + port + " " + host);
            setPrompt(user);
            return ok();
        }
        catch (IOException e)
        {
            output.accept("Inner login to " + host + ":" + port + " failed: " + e + "\n");
            return false;
        }
    }

    public boolean connectInner(String host, int port)
    {
        return innerLogin(host, port);
    }

    public synchronized void close()
    {
        if (ssh != null)
        {
            ssh.dispose();
            ssh = null;
            logger.log("Disconnected from TS " + tsInfo.getName());
        }
    }

    public void disconnect()
    {
        close();
    }

    public boolean isConnected()
    {
        return ssh != null;
    }

    public synchronized boolean isLoggedIn()
    {
        try
        {
            return ssh != null && send("", 5000) != null;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** The files of dir matching the types' patterns (ls -l), by name; none when the listing fails. */
    public synchronized List<FileInfo> listFiles(String dir, FileTypes types)
    {
        Map<String, FileInfo> files = new LinkedHashMap<String, FileInfo>();
        try
        {
            String cd = send("cd " + quote(dir), 15000);
            if (cd != null && cd.contains("cd:"))
            {
                output.accept(cd + "\n");
                return new ArrayList<FileInfo>();
            }
            for (int i = 0; i < types.count(); i++)
            {
                String out = send(FileInfo.NORMAL_LS + types.getCrit(i), 15000);
                if (!ok())
                {
                    continue;
                }
                LineNumberReader r = new LineNumberReader(new StringReader(out));
                for (String line = r.readLine(); line != null; line = r.readLine())
                {
                    try
                    {
                        FileInfo f = new FileInfo(line, FileInfo.LsType.NORMAL);
                        files.put(f.getName(), f);
                    }
                    catch (RuntimeException notAFile)
                    {
                        // a total or error line
                    }
                }
            }
            send("cd -", 15000);
        }
        catch (IOException e)
        {
            output.accept("Listing " + dir + ": " + e + "\n");
        }
        return new ArrayList<FileInfo>(files.values());
    }

    public synchronized boolean deleteFile(RemoteDir dir, String name)
    {
        return run("rm -f " + quote(dir + "/" + name), 15000);
    }

    public boolean deleteRemoteFile(RemoteDir dir, String name)
    {
        return deleteFile(dir, name);
    }

    /** The TS's own tarball of all its logs (get-ts-logs, into /home/cfguser/logs). */
    public synchronized boolean generateAllLogsTarball()
    {
        return run("get-ts-logs", 120000) && run("ls " + TsCommunications.TS_LOGS_TARBALL_DIR + TsCommunications.TS_LOGS_TARBALL_FILE, 15000);
    }

    /** A tarball of the given log paths, /home/spcoast/ts_logs.tar.gz. */
    public synchronized boolean generateLogsTarball(String... paths)
    {
        StringBuilder cmd = new StringBuilder("tar zcf /home/spcoast/ts_logs.tar.gz");
        for (String p : paths)
        {
            cmd.append(' ').append(quote(p));
        }
        return run(cmd.toString(), 120000);
    }

    public synchronized String getCurrentLogPath()
    {
        return command("ls --color=never -lt --time-style=long-iso /usr/log/ts.log.* | head -n 1");
    }

    /** The pid file and log of the test server process (ps of ssesh); null when it does not run. */
    public synchronized ProcessState getProcessState()
    {
        String pid = command("ls --color=never -l --time-style=long-iso /var/run/ssesh*.pid");
        if (pid == null || !run("test -n \"$(ls /var/run/ssesh*.pid 2>/dev/null)\"", 15000))
        {
            return null;
        }
        String log = command("ls --color=never -lt --time-style=long-iso /usr/log/ts.log.* | head -n 1");
        ProcessState state = new ProcessState();
        state.pidPath = pid.trim();
        state.logPath = log == null ? "" : log.trim();
        return state;
    }

    /** The listing of log file ts.log.suffix. */
    public synchronized String readLog(String suffix)
    {
        return command("ls --color=never -l --time-style=long-iso /usr/log/ts.log." + suffix);
    }

    public synchronized boolean setDebugMode(boolean debug)
    {
        return run(debug ? "enable-debug" : "disable-debug", 60000);
    }

    public synchronized boolean setTraceLevelV1(int level)
    {
        return run("trace -t " + level, 15000);
    }

    /** trace -t NAME for each chosen name, on process procId (1 the first, -d 889x for the others). */
    public synchronized boolean setTraceLevelV2(boolean[] enabled, int procId)
    {
        return run(traceCommand(enabled, procId), 15000);
    }

    /** Like setTraceLevelV2, also keeping a snapshot of the given size (e.g. 10M) of the trace. */
    public synchronized boolean setSnapshot(boolean[] enabled, String bytes, int procId)
    {
        return run(traceCommand(enabled, procId) + " -s " + bytes, 15000);
    }

    /** Runs the UE TeamViewer script for the UE with serial number sn; the id, or "ERROR: output". */
    public synchronized String requestTeamViewerId(String sn) throws IOException
    {
        String out = send("/usr/local/bin/activate-ue-teamviewer " + quote(sn) + "; echo " + END_MARKER, 60000);
        int p = out == null ? -1 : out.indexOf("TV_ID=");
        if (p < 0)
        {
            return "ERROR: " + out;
        }
        String id = out.substring(p + 6);
        return id.substring(0, id.indexOf('\n') < 0 ? id.length() : id.indexOf('\n')).trim();
    }

    /** What the shell printed within waitMs; null when the session ended. */
    public String readOutput(int waitMs) throws IOException
    {
        SshClient s = ssh;
        if (s == null)
        {
            return null;
        }
        long end = System.currentTimeMillis() + waitMs;
        while (s.getShell().available() <= 0 && System.currentTimeMillis() < end)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        return s.getShell().available() > 0 ? s.getShell().receive() : "";
    }

    /** The line the TeamViewer script's output ends with. */
    public String getEndMarker()
    {
        return END_MARKER;
    }

    private String traceCommand(boolean[] enabled, int procId)
    {
        StringBuilder cmd = new StringBuilder("trace");
        for (int i = 0; i < enabled.length && i < TRACE_NAMES.length; i++)
        {
            if (enabled[i])
            {
                cmd.append(" -t ").append(TRACE_NAMES[i].trim());
            }
        }
        return procId > 1 ? cmd.append(" -d ").append(8889 + procId).toString() : cmd.toString();
    }

    /** The prompt <<user>>: the command that sets it (with \\u) never matches it when echoed. */
    private void setPrompt(String user) throws IOException
    {
        ssh.getShell().setPrompt("<<" + user + ">>");
        ssh.getShell().sendCommand("PS1='<<\\u>>'");
    }

    private String send(String cmd, int timeoutMs) throws IOException
    {
        if (ssh == null)
        {
            throw new IOException("Not connected to TS");
        }
        try
        {
            String rsp = ssh.getShell().sendCommand(cmd, timeoutMs);
            logger.log("SENT: " + cmd + "\nRSP: " + rsp);
            return rsp;
        }
        catch (java.net.SocketException e)
        {
            logout.accept("Connection error: " + e.getMessage());
            close();
            throw e;
        }
    }

    private boolean ok() throws IOException
    {
        String code = send(ERRNO, 15000);
        return code != null && code.trim().startsWith("0");
    }

    /** Runs the command; true when its exit status is 0, else its output goes to the listener. */
    private boolean run(String cmd, int timeoutMs)
    {
        try
        {
            String out = send(cmd, timeoutMs);
            if (ok())
            {
                return true;
            }
            output.accept(cmd + ": " + out + "\n");
        }
        catch (IOException e)
        {
            output.accept(cmd + ": " + e + "\n");
        }
        return false;
    }

    private String command(String cmd)
    {
        try
        {
            return send(cmd, 15000);
        }
        catch (IOException e)
        {
            output.accept(cmd + ": " + e + "\n");
            return null;
        }
    }

    private static String quote(String s)
    {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
