/*
 * Runs shell commands on a test server over a single SSH session and turns their output into
 * results for the client. `login` opens the session and changes the remote prompt to a known
 * marker. `sendCommand` then treats that marker as the end of each reply, and most operations
 * follow a command with `echo $?`, counting it as success when the reply contains "0". The
 * session, prompt, password and a cached platform check are shared by all instance methods, so
 * `login` must run before any command. A `SocketException` is passed to the receiver's `logout`
 * and ends the session; other failures are logged and returned as false or null. A static helper
 * asks the user which address to use when the server sits behind a VPN.
 */
package com.minobex.sp.product.coast.comm.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.FileInfo;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.SshClient;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ProgressMonitor;

/**
 * This class provides the communications functionality with a Test Server(TS).
 * It logs into a TS over SSH and executes various commands such as
 * rebooting, listing files, deleting files and logging out.
 *
 * Receiver is an interface the user can implement to receive messages about the progress of commands.
 */
public final class TsCommunications
{
    /**
     * Null whenever there is no session: `login` creates it, `logout` disposes and clears it, and
     * `isConnected` only tests it for null.
     */
    private SshClient ssh;
    private final String ipAddr;
    private final int port;

    private final Logger logger;
    private final Receiver msgRecv;

    /**
     * Updated only after a successful login or password change; `changeCfguserPassword` compares
     * the caller's old password with it before sending anything.
     */
    private String password = "";

    /**
     * Marker that every reply loop searches for to know the remote command has finished; `login`
     * replaces this default with "<<user>>" to match the PS1 it sets.
     */
    private String prompt = "##>";
    /**
     * Null until `isMontavista()` first runs, after which the result is reused for the life of
     * this object.
     */
    private Boolean isMontavista = null;

    /**
     * Sent right after another command; the shell prints that command's exit status, and callers
     * check the reply for "0".
     */
    private static final String ERRNO = "echo $?";
    private static final String DELETE = "rm -f";
    private static final String RESTORE = "sudo restore.sh ";
    private static final String CHG_CFGUSER = "sudo /usr/sms/bin/.chgCfguserPwd.sh ";
    private static final String TS_ENABLED = "ls -l /etc/rc3.d/S98test_server";
    private static final String REBOOT_OLD = "sudo /usr/bin/reboot";
    private static final String REBOOT_NEW = "/usr/local/bin/.reboot.sh";
    private static final String TEAMVIEWER = "/usr/local/bin/activate-ue-teamviewer";
    private static final String TRACE = "trace -t ";
    private static final String TRACE_V2 = "trace";
    private static final String TRACE_ARG = " -t";
    /**
     * Runs the listing as another user through su, which may stop at a "Password:" prompt;
     * `isDebugMode` answers that prompt and then looks for "normal" in the output.
     */
    private static final String CHECK_MODE = "su -lc \"ls --color=never -l /home/spcoast/bin/ssesh | grep normal\" spcoast";
    private static final String SET_DEBUG = "enable-debug";
    private static final String SET_NORMAL = "disable-debug";
    private static final String LS_LOG = "ls --color=never -lt --time-style=long-iso /usr/log/ts.log.";
    /**
     * -X sorts by extension, so with names of the form ts.log.<suffix>, tail keeps the one whose
     * suffix sorts last.
     */
    private static final String LS_LAST_LOG = "ls --color=never -lX --time-style=long-iso /usr/log/ts.log.* | tail -n 1";
    /**
     * The grep -v drops the grep process itself, which would otherwise match "ssesh" too.
     */
    private static final String PS_CHECK = "ps -C ssesh -o pid,size,command | grep ssesh | grep -v grep";
    private static final String MV_CHECK = "ls --color=never /mvl";

    /**
     * Callback supplied by the owner: `message` receives progress and error text for the user, and
     * `logout` is called with a reason when a connection error ends the session.
     */
    public interface Receiver
    {
        void message(String msg);    // message to display to user
        void logout(String reason);
    }

    /**
     * Prefixes each message with "TSCommLog: " and hands it to `SPLogger`; the class and method
     * are not final, so a caller may pass a subclass.
     */
    public static class Logger
    {
        public void logTasMsg(String msg)
        {
            SPLogger.Instance().logPI("TSCommLog: " + msg);
        }
    }

    /**
     * The SSH address and port are read from the `TsInfo` once, here, and each argument must be
     * non-null or a `NullPointerException` naming it is thrown.
     */
    public TsCommunications(TsInfo ts_ip, Logger logger, Receiver recv)
    {
        if (null == ts_ip)
        {
            throw new NullPointerException("ts_ip is null");
        }
        if (null == logger)
        {
            throw new NullPointerException("log is null");
        }
        if (null == recv)
        {
            throw new NullPointerException("recv is null");
        }
        this.ipAddr = ts_ip.getSshIp();
        this.port = ts_ip.getSshPort();
        this.logger = logger;
        this.msgRecv = recv;
    }

    /**
     * Logs in as cfguser with the given password.
     */
    public boolean login(String newPword)
    {
        return login("cfguser", newPword, 4);
    }

    public boolean login(String user, String pword)
    {
        return login(user, pword, 4);
    }

    /**
     * Any previous session is closed first, so calling this again replaces the session rather than
     * adding one. On success the shell prompt is set to "<<user>>" and the password is remembered.
     * On a login error the message goes to the receiver and the client is disposed. On an
     * exception the client is dropped and false is returned.
     */
    public boolean login(String user, String pword, int attempts)
    {
        boolean ok = false;
        String msg = "Unable to connect to TS";
        try
        {
            logout();
            ssh = new SshClient(ipAddr, port, user, pword);
            String err = ssh.loginSsh();
            if (null == err)
            {
                logger.logTasMsg("waiting for Prompt");
                prompt =  "<<" + user + ">>";
                ssh.getShell().setPrompt(prompt);
                ssh.getShell().sendCommand("PS1='<<\\u>>'");
                ok = true;
                this.password = pword;
                msg = "Connected to TS@" + ipAddr + ":" + port;
                logger.logTasMsg(msg);
            }
            else
            {
                msg = err;
                msgRecv.message("SSH Login: " + err);
                logger.logTasMsg("Failed login: " + err);
                logger.logTasMsg(ssh.getActivityAsString());
                // Disposes the client that failed to log in, so `isConnected` reports false
                // afterwards.
                logout();
            }
        }
        catch (Exception e)
        {
            msg += ": " + e;
            try
            {
                ssh.dispose();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            // Cleared even if dispose threw, so later calls see no session.
            ssh = null;
            e.printStackTrace();
            logger.logTasMsg("Exception: " + e);
        }
        // Reached on every path, so the log always ends with the outcome or the exception text.
        logger.logTasMsg(msg);
        return ok;
    } 	// end - login

    /**
     * With no session it only logs the disconnect message; an exception during dispose is logged,
     * not thrown.
     */
    public void logout()
    {
        try
        {
            if (null != ssh)
            {
                ssh.dispose();
                ssh = null;

            }
            logger.logTasMsg("Disconnected from TS");
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception on logout: " + e);
        }
    }

    /**
     * Unlike `isConnected`, this makes a round trip: it sends an empty command and reports true
     * only if a reply comes back; an `IOException` counts as not logged in.
     */
    public boolean isLoggedIn()
    {
        boolean ok = false;
        if (null != ssh)
        {
            try
            {
                if (null != ssh.getShell().sendCommand(""))
                {
                    ok = true;
                }
            }
            catch (IOException e)
            {
                // ignore
            }
        }
        return ok;
    }


    public String getPassword()
    {
        return password;
    }

    public String getPrompt()
    {
        return prompt;
    }

    public boolean isConnected()
    {
        return null != ssh;
    }

    /**
     * Uses a 15 second wait for the first output.
     */
    String sendCommand(String command) throws IOException
    {
        return sendCommand(command, 15000L);
    }

    /**
     * Allows 120 seconds for output to start. Success means the reply holds neither "failed" nor
     * "upgradeTs: ". A timeout is reported to the user, and any failure is also logged through
     * `SPLogger`.
     */
    public boolean upgrade()
    {
        boolean ok = false;
        try
        {
            String rsp = sendCommand("upgradeTs upgrade.tsu", 120000 /* timeoutMs */);
            ok = (rsp.indexOf("failed") == -1) && (rsp.indexOf("upgradeTs: ") == -1);
            logger.logTasMsg(rsp);
        }
        catch (SshClient.TimedOutException e)
        {
            logger.logTasMsg("Upgrade timedout");
            msgRecv.message("Upgrade timedout");
        }
        catch (IOException e)
        {
            logger.logTasMsg("Exception during upgrade: " + e);
        }
        if (!ok)
        {
            SPLogger.Instance().logPS("TSCommLog.upgrade failed");
        }
        return ok;
    }

    /**
     * Sends the command, then polls every 50 ms and appends output until the prompt or a sudo
     * password request appears. Being synchronized keeps two of these calls on one instance from
     * mixing their replies. It throws when there is no session, when no output arrives before the
     * deadline, or when sudo asks for a password. Otherwise it returns the text between the echoed
     * command and the prompt.
     */
    synchronized String sendCommand(String cmd, long msecs) throws IOException
    {
        if (ssh == null)
        {
            throw new IOException("\nNot connected to TS");
        }
        ssh.getShell().send(cmd);
        String result = null;
        StringBuilder so = new StringBuilder();
        // The first output must arrive within msecs; with the default 15000 that is 15 seconds.
        long timeout = new Date().getTime() + msecs;
        while (true)
        {
            if (ssh.getShell().available() > 0)
            {
                // Each arrival moves the deadline to twice msecs from now, so with 15000 a
                // long-running command may pause up to 30 seconds between chunks.
                timeout = new Date().getTime() + 2 * msecs;
                so.append(ssh.getShell().receive());
                result = so.toString();
                if (failsSudo(result) || result.indexOf(prompt) > -1)
                {
                    break;
                }
            }
            else
            {
                long now = new Date().getTime();
                if (now > timeout)
                {
                    // The command is masked before logging so a password-change command's
                    // arguments are not written out.
                    logger.logTasMsg("Command timedout: " + mask(cmd, so.toString()));
                    throw new SshClient.TimedOutException();
                }
                else
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException ie)
                    {
                        // ignore
                    }
                }
            }
        }
        String rval;
        // A sudo password request would leave the shell waiting for input; Ctrl-C cancels it so
        // the session can take the next command.
        if (failsSudo(result))
        {
            log(mask(cmd, cmd), mask(cmd, result));
            ssh.getShell().sendCtrlC();
            throw new IOException("\nCommand not supported by TS");
        }
        // The prompt is present here, because the loop only exits on it or on a sudo request,
        // which was handled above.
        int p = result.indexOf(prompt);
        // Strips the echoed command and the one character after it. For cmd "ls" and reply
        // "ls\nfoo\n<<cfguser>>", p is 7, so the result is "foo\n".
        if (p > cmd.length())
        {
            rval = result.substring(cmd.length() + 1, p);
        }
        else
        {
            rval = result.substring(0, p);
        }
        log(mask(cmd, cmd), mask(cmd, rval));
        return rval;
    }

    // Hides the passwords of a cfguser password change in log output
    private static String mask(String cmd, String text)
    {
        // Only password-change commands are altered; any other text is returned unchanged.
        if (cmd == null || text == null || !cmd.startsWith(CHG_CFGUSER))
        {
            return text;
        }
        // Every copy of the full command in the text becomes the script path plus "****", which
        // drops both quoted passwords.
        return text.replace(cmd, CHG_CFGUSER + "****");
    }

    /**
     * Changes into /usr/sms, runs the restore script on the quoted file with a 45 second wait,
     * reads its exit status, and then returns with cd -. A status containing "0" means success.
     * Otherwise the user is sent the mapped reason and the script output, and false is returned.
     */
    boolean restore(String id, String file)
    {
        String err;
        try
        {
            ssh.getShell().sendCommand("cd /usr/sms");
            err = sendCommand(RESTORE + shellQuote(file) + " none", 45000 /* timeoutMs */);
            if (null == err)
            {
                err = "------Error during restore-------";
            }
            String rcode = ssh.getShell().sendCommand(ERRNO);
            ssh.getShell().sendCommand("cd -");
            if (-1 != rcode.indexOf("0"))
            {
                return true;
            }
            // The status text is mapped through the restore table; for example "4" becomes
            // "Invalid Backup File".
            msgRecv.message("Restore failed: " + CODES.getReason(CODES.RESTORE, rcode));
            msgRecv.message("Output:\n" + err);
            err = "------Restore TS failed code: " + rcode;
            logger.logTasMsg(err);
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            // The connection is gone, so the local client is disposed as well.
            logout();
        }
        catch (SshClient.TimedOutException e)
        {
            logger.logTasMsg("Restore timedout");
            // The restore may still be running on the server, so the user is told it may have
            // finished.
            msgRecv.message("Restore timedout, it may have still completed");
        }
        catch (IOException e)
        {
            msgRecv.message("Problem during restore: " + e);
            logger.logTasMsg("Problem during restore: " + e);
        }
        return false;
    }

    /**
     * Like the read loop in `sendCommand`, but with no deadline and a 100 ms poll: it returns only
     * once the prompt or a sudo password request has been read, and it returns all the raw output.
     */
    private String waitForPromptOrPassword() throws IOException
    {
        StringBuilder so = new StringBuilder();
        while (true)
        {
            if (ssh.getShell().available() > 0)
            {

                so.append(ssh.getShell().receive());
                if (failsSudo(so) || so.indexOf(prompt) > -1)
                {
                    break;
                }
            }
            else
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    //ignore
                }
            }
        }
        return so.toString();
    }

    /**
     * The old password is checked against the one remembered from login, so a mismatch is rejected
     * without contacting the server. The new and confirmation passwords are quoted and passed to
     * the script. A status containing "0" makes newp the remembered password; any other status
     * goes to the user as a raw code.
     */
    boolean changeCfguserPassword(String oldp, String confirmp, String newp)
    {
        boolean ok = false;

        if (!oldp.equals(password))
        {
            msgRecv.message("Error: Old password is incorrect");
            return false;
        }

        try
        {
            sendCommand(CHG_CFGUSER + shellQuote(newp) + " " + shellQuote(confirmp));
            String rcode = ssh.getShell().sendCommand(ERRNO);
            log(ERRNO, rcode);
            if (-1 != rcode.indexOf("0"))
            {
                password = newp;
                ok = true;
            }
            else
            {
                msgRecv.message("Change cfguser password failed code: " + rcode);
            }
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (IOException e)
        {
            msgRecv.message("Problem during cfguser password change: " + e);
            logger.logTasMsg("Exception during cfguser password change: " + e);
        }
        return ok;
    }

    /**
     * Runs one listing per criterion in the current remote directory and skips any criterion whose
     * exit status lacks "0". Each output line that `FileInfo` can parse becomes an entry, and
     * lines it rejects with a runtime exception are dropped. A file matched by several criteria
     * appears once per match.
     */
    public List<FileInfo> listFiles(CRIT criteria) throws Exception
    {
        List<FileInfo> files = new ArrayList<>();
        String cmd = FileInfo.NORMAL_LS;
        for (int i = 0; i < criteria.getNumCrits(); i++)
        {
            String output = sendCommand(cmd + criteria.getCrit(i));
            String code = ssh.getShell().sendCommand(ERRNO);
            log(ERRNO, code);
            if (-1 == code.indexOf("0"))
            {
                continue;
            }
            LineNumberReader r = new LineNumberReader(new StringReader(output));
            String line = null;
            while (null != (line = r.readLine()))
            {
                try
                {
                    files.add(new FileInfo(line, FileInfo.LsType.NORMAL));
                }
                catch (RuntimeException ex)
                {
                    //ignore, probably not a file . . .
                }
            }
        }
        return files;
    }

    /**
     * Changes into dir first. If the shell answers with "cd:", the directory is taken as bad and
     * an empty list is returned. Otherwise the listing is keyed by file name, so a file matched by
     * several criteria is returned once, with the last match winning. The list order follows the
     * HashMap and is not fixed.
     */
    public List<FileInfo> listFiles(String dir, CRIT criteria)
    {
        Map<String, FileInfo> files = new HashMap<>();
        try
        {
            String output = ssh.getShell().sendCommand("cd " + dir);
            if (output != null && output.contains("cd:")) // bad directory
            {
                ClientLog.log("TSC.listFiles " + output);
            }
            else
            {
                for (FileInfo rfi : listFiles(criteria))
                {
                    files.put(rfi.getName(), rfi);
                }
                // Returns to the directory that was current before the listing.
                ssh.getShell().sendCommand("cd -");
            }
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception listing files: " + e);
        }
        return new ArrayList<>(files.values());
    }

    /**
     * The path is built from the directory's `toString` and quoted, so dir "/usr/log" and name "a
     * b" give rm -f '/usr/log/a b'. Because rm -f exits with 0 when the file does not exist, a
     * missing file also returns true.
     */
    public boolean deleteFile(DIR dir, String name)
    {
        try
        {
            String deleteCmd = DELETE + " " + shellQuote(dir + "/" + name) + " ";
            String output = ssh.getShell().sendCommand(deleteCmd);
            log(deleteCmd, output);
            String code = ssh.getShell().sendCommand(ERRNO);
            log(ERRNO, code);
            if (-1 == code.indexOf("0"))
            {
                return false;
            }
            return true;
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
            return false;
        }
        catch (IOException e)
        {
            logger.logTasMsg("Exception during delete: " + e);
            return false;
        }
    }

    /**
     * The server counts as enabled when the runlevel 3 start link exists, that is, when the ls
     * exits with status 0.
     */
    boolean isTsEnabled()
    {
        try
        {
            sendCommand(TS_ENABLED);
            String rcode = sendCommand(ERRNO);
            return rcode != null && -1 != rcode.indexOf("0");
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while checking for TS: " + e);
        }
        return false;
    }

    /**
     * Uses the newer reboot script when ls finds it and falls back to `rebootOld` otherwise. The
     * script is sent raw and output is read for at most 10 seconds in total, with no extension.
     * True means "The system is going down" was seen. A timeout just ends the wait, and a sudo
     * password request ends in false.
     */
    boolean reboot()
    {
        try
        {
            // Use the new reboot script if it exists, otherwise fall back to the old reboot command
            sendCommand("ls "+ REBOOT_NEW);
            String rcode = sendCommand(ERRNO);
            // A null or non-zero status means the new script is missing.
            boolean rebootOld = ((rcode == null) || (-1 == rcode.indexOf("0")));

            if (rebootOld)
            {
                return rebootOld();
            }
            // Sent without the prompt-waiting loop, because a rebooting host may never print the
            // prompt again.
            ssh.getShell().send(REBOOT_NEW + "\r");
            StringBuilder so = new StringBuilder();
            long timeout = new Date().getTime() + 10000;
            while (true)
            {
                if (ssh.getShell().available() > 0)
                {
                    so.append(ssh.getShell().receive());
                    if (-1 != so.indexOf("The system is going down") || failsSudo(so) || so.indexOf(prompt) > -1)
                    {
                        break;
                    }
                }
                else
                {
                    long now = new Date().getTime();
                    if (now > timeout)
                    {
                        logger.logTasMsg("Command timedout: " + REBOOT_NEW);
                        break;
                    }
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ie)
                    {
                        // ignore
                    }
                }
            }
            String llmsg = so.toString();
            log(REBOOT_NEW, llmsg);
            if (failsSudo(llmsg))
                {
                ssh.getShell().sendCtrlC();
                // Caught by the general handler below, which logs it, so the caller gets false.
                throw new IOException("\nCommand not supported by TAS, you may need to logout/login");
            }
            return -1 != llmsg.indexOf("The system is going down");
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while rebooting system: " + e);
        }
        return false;
    }

    /**
     * Same 10 second read as `reboot`, using the older sudo reboot command, but "Stopping" in the
     * output also counts as the reboot having started.
     */
    boolean rebootOld()
    {
        try
        {
            ssh.getShell().send(REBOOT_OLD + "\r");
            StringBuilder so = new StringBuilder();
            long timeout = new Date().getTime() + 10000;
            while (true)
            {
                if (ssh.getShell().available() > 0)
                {
                    so.append(ssh.getShell().receive());
                    if (-1 != so.indexOf("The system is going down")
                            || -1 != so.indexOf("Stopping")
                            || failsSudo(so)
                            || so.indexOf(prompt) > -1)
                    {
                        break;
                    }
                }
                else
                {
                    long now = new Date().getTime();
                    if (now > timeout)
                    {
                        logger.logTasMsg("Command timedout: " + REBOOT_OLD);
                        break;
                    }
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ie)
                    {
                        // ignore
                    }
                }
            }
            String llmsg = so.toString();
            log(REBOOT_OLD, llmsg);
            if (failsSudo(llmsg))
            {
                ssh.getShell().sendCtrlC();
                throw new IOException("\nCommand not supported by TS, you may need to logout/login");
            }
            return (-1 != llmsg.indexOf("The system is going down") || -1 != llmsg.indexOf("Stopping"));
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while rebooting system: " + e);
        }
        return false;
    }

    /**
     * Sends the mode check and answers a "Password:" request with pword if one appears. The result
     * is normal mode (false) only when "normal" appears after the first character of the final
     * output. Any other output means debug mode, but an exception or connection error returns
     * false.
     */
    public boolean isDebugMode(String pword)
    {
        try
        {
            ssh.getShell().send(CHECK_MODE);
            String rsp = waitForPromptOrPassword();
            if (0 < rsp.indexOf("Password:"))
            {
                ssh.getShell().send(pword);
            }
            rsp = waitForPromptOrPassword();
            log(CHECK_MODE, rsp);
            if (0 < rsp.indexOf("normal"))
            {
                return false;
            }
            return true;
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while checking for Debug Mode: " + e);
        }
        return false;
    }

    /**
     * True means only that the command finished at the prompt; the output is not examined.
     */
    public boolean setDebugMode(boolean debugmode)
    {
        try
        {
            if (debugmode)
            {
                sendCommand(SET_DEBUG);
                return true;
            }
            sendCommand(SET_NORMAL);
            return true;
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while setting debug mode: " + e);
        }
        return false;
    }

    /**
     * Sends the same trace level three times: once with no -d option and once each with -d 8891
     * and -d 8892.
     */
    public boolean setTrace(int traceLevel)
    {
        try
        {
            sendCommand(TRACE + traceLevel);
            sendCommand(TRACE + traceLevel + " -d 8891");
            sendCommand(TRACE + traceLevel + " -d 8892");
            return true;
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while setting trace: " + e);
        }
        return false;
    }

    /**
     * Indexed in step with the selected array of `setTraceV2`. Each name but the last ends with a
     * space so the next " -t" is separated from it.
     */
    static public final String[] LEVELS =
        { "Assert ", "Critical ", "Major ", "Minor ", "Warning ", "Info ", "State ", "Message ", "Database ", "Debug ", "Function" };

    /**
     * Builds one trace command from the selected levels. Selecting Assert and Debug gives "trace
     * -tAssert  -tDebug ", and selected must be no longer than `LEVELS`. The command is sent once
     * with no -d option, then once per extra process to ports 8891 upward. For example, 3
     * processes also send -d 8891 and -d 8892, while 0 or 1 send only the first.
     */
    public boolean setTraceV2(boolean[] selected, int numberOfInProcesses)
    {

        StringBuilder cmdLine = new StringBuilder();
        cmdLine.append(TRACE_V2);
        for (int i = 0; i < selected.length; i++)
        {
            if (selected[i])
            {
                cmdLine.append(TRACE_ARG);        //  -t
                cmdLine.append(LEVELS[i]);        //  assert
            }
        }

        logger.logTasMsg("Trace command: " + cmdLine.toString() + " #procs=" + numberOfInProcesses);

        try
        {
            sendCommand(cmdLine.toString());

            // Send MULTI-TRACES for our MULTI TS-Processes on other ports
            for (int i = 1; i < numberOfInProcesses; i++)
            {
                sendCommand(cmdLine.toString() + " -d " + (8890 + i));
                logger.logTasMsg("Multi-TS-Processes:  -d " + (8890 + i));
            }
            return true;
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            SPLogger.Instance().logPS("Set Trace Failed");
            logger.logTasMsg("Exception while setting trace: " + e);
        }
        return false;
    }

    public boolean createTsLogTarball(String[] logfiles)
    {
        StringBuilder cmdLine = new StringBuilder();
        // -C makes tar read the names relative to /usr/log, so logfiles are plain file names from
        // that directory.
        cmdLine.append("tar zcf /usr/log/tslogs.tar.gz -C /usr/log ");

        for (String logName : logfiles)
        {
            cmdLine.append(" ").append(logName);
        }

        try
        {
            msgRecv.message("Creating TS Logs tarball");
            // Removes any earlier tarball first, so the ls check below can only find the file this
            // call creates.
            String rsp = sendCommand("rm -vf /usr/log/tslogs.tar.gz");
            rsp = sendCommand(ERRNO);
            // The tar gets a 60 second wait, and its output is what the user sees if its exit
            // status lacks "0".
            rsp = sendCommand(cmdLine.toString(), 60000 /* timeoutMs */);
            if (-1 != sendCommand(ERRNO).indexOf("0"))
            {
                msgRecv.message("TS Logs tarball created");
            }
            else
            {
                msgRecv.message("Creating TS Logs tarball failed: " + rsp);
                return false;
            }
            // check for file
            rsp = sendCommand("ls /usr/log/tslogs.tar.gz");
            if (-1 != sendCommand(ERRNO).indexOf("0"))
            {
                msgRecv.message("TS Logs tarball confirmed");
            }
            else
            {
                msgRecv.message("TS Logs tarball file not found: " + rsp);
                return false;
            }
            return true;
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while creating tarball: " + e);
            // `sendCommand` puts "Command not supported" in its exception message when sudo asks
            // for a password; only that case is reported to the user.
            if (e.getMessage().contains("Command not supported"))
            {
                msgRecv.message("Command not supported by TS");
                msgRecv.message("command not found");
            }
        }
        return false;
    }

    private static final String GENERATE_TS_LOGS_TARBALL = "get-ts-logs";
    public static final String TS_LOGS_TARBALL_FILE = "all_ts_logs.tar.gz";
    public static final String TS_LOGS_TARBALL_DIR = "/home/cfguser/logs/";

    /**
     * Runs the server's log collection command with a 60 second wait, checks its exit status, and
     * then confirms that the tarball exists at the directory and file constants joined, which
     * works because the directory ends with a slash. The user gets a message for each step, and
     * the call returns true only when both checks pass.
     */
    public boolean generateTsLogsTarball()
    {
        try
        {
            msgRecv.message("Generating TS Logs tarball");
            String rsp = sendCommand(GENERATE_TS_LOGS_TARBALL, 60000 /* timeoutMs */);
            if (-1 != sendCommand(ERRNO).indexOf("0"))
            {
                msgRecv.message("TS Logs tarball generated");
            }
            else
            {
                msgRecv.message("Generate TS Logs tarball failed: " + rsp);
                return false;
            }
            // check for file
            rsp = sendCommand("ls " + TS_LOGS_TARBALL_DIR + TS_LOGS_TARBALL_FILE);
            if (-1 != sendCommand(ERRNO).indexOf("0"))
            {
                msgRecv.message("TS Logs tarball confirmed");
            }
            else
            {
                msgRecv.message("TS Logs tarball file not generated/found: " + rsp);
                return false;
            }
            return true;
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while generating tarball: " + e);
            if (e.getMessage().contains("Command not supported"))
            {
                msgRecv.message("Command not supported by TS");
                msgRecv.message("command not found");
            }
        }
        return false;
    }

    /**
     * Returns the long listing of ts.log.<proc>, newest first, or null after any failure. A bare
     * carriage return is sent and answered with a prompt first, and its reply is discarded.
     */
    public String listTsLog(String proc)
    {
        try
        {
            sendCommand("\r");
            return sendCommand(LS_LOG + proc);
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while listing TS Log file: " + e);
        }
        return null;
    }

    /**
     * Returns the single listing line kept by `LS_LAST_LOG`, or null after any failure.
     */
    public String listLastTsLog()
    {
        try
        {
            sendCommand("\r");
            return sendCommand(LS_LAST_LOG);
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while listing Last TS Log file: " + e);
        }
        return null;
    }

    /**
     * The check runs once: the cache is set to false before the probe, so a failed or erroring
     * probe is also remembered as false. It is true only when listing /mvl exits with a status
     * containing "0".
     */
    public boolean isMontavista()
    {
        if (null == isMontavista)
        {
            isMontavista = false;
            try
            {
                sendCommand(MV_CHECK);
                String rcode = sendCommand(ERRNO);
                if (-1 != rcode.indexOf("0"))
                {
                    isMontavista = true;
                }
            }
            catch (java.net.SocketException e)
            {
                msgRecv.logout("Connection error: " + e.getMessage());
                logout();
            }
            catch (Exception e)
            {
                logger.logTasMsg("Exception while checking for TS: " + e);
            }
            SPLogger.Instance().logPI("MONTAVISTA: " + isMontavista);
        }
        return isMontavista;
    }

    /**
     * Plain holder of three text fields; `toString` joins them as name:date:size.
     */
    public static class FS
    {
        public String size;
        public String date;
        public String name;

        public String toString()
        {
            return name + ":" + date + ":" + size;
        }
    }


    /**
     * Parses the first ssesh process line from ps and fills name with the first column (the pid)
     * and size with the second, leaving date null. It returns null when the reply is 10 characters
     * or shorter, lacks "ssesh", or has too few columns, and also on errors.
     */
    public FS psSsesh()
    {
        try
        {
            // Expected output, e.g.:
            //   2093 365000 ssesh
            String rsp = ssh.getShell().sendCommand(PS_CHECK);
            log(PS_CHECK, rsp);
            // The status reply is read and discarded, so nothing from this call is left waiting to
            // be read.
            ssh.getShell().sendCommand(ERRNO);

            if (rsp.length() > 10 && -1 != rsp.indexOf("ssesh"))
            {
                // Only one leading newline is removed, so the pid is not glued to it after
                // splitting on spaces.
                if (rsp.startsWith("\n"))
                {
                    rsp = rsp.substring(1);
                }
                FS fs = new FS();

                int i = 0;
                // Splitting "  2093 365000 ssesh" on single spaces gives "", "", "2093", "365000"
                // and "ssesh"; the loops below skip the empty strings, which yields name "2093"
                // and size "365000".
                String s2[] = rsp.split(" ");
                if (s2.length < 3)
                {
                    return null;
                }
                while (i < s2.length && s2[i].length() == 0) // first column
                {
                    i++;
                }
                if (i >= s2.length)
                {
                    return null;
                }
                fs.name = s2[i++];
                while (i < s2.length && s2[i].length() == 0) // second column
                {
                    i++;
                }
                if (i >= s2.length)
                {
                    return null;
                }
                fs.size = s2[i++];

                return fs;
            }
        }
        catch (java.net.SocketException e)
        {
            msgRecv.logout("Connection error: " + e.getMessage());
            logout();
        }
        catch (Exception e)
        {
            logger.logTasMsg("Exception while checking for TS: " + e);
        }
        return null;
    }

    // works with the SshClient directly
    public String waitForTeamViewer(String em) throws IOException
    {
        // Returns the TV_ID as a string
        if (ssh == null)
        {
            throw new IOException("\nNot connected to TS");
        }
        logger.logTasMsg("Sending: " + TEAMVIEWER + " " + em);
        // Earlier output is cleared so a prompt or TV_ID left from a previous command is not
        // matched.
        ssh.getShell().clearStdOut();
        ssh.getShell().send(TEAMVIEWER + " " + em);
        StringBuilder so = new StringBuilder();
        // Calls receive on every pass without checking available or a deadline, and stops once the
        // output holds a line starting with TV_ID= or the prompt.
        while (true)
        {
            so.append(ssh.getShell().receive());
            logger.logTasMsg("Receiving...");
            if (so.indexOf("\nTV_ID=") > -1 || so.indexOf(prompt) > -1)
            {
                logger.logTasMsg("Received: " + so.toString());
                break;
            }
        }
        // For "...\nTV_ID=123456\n<<cfguser>>" the id becomes "123456"; if only the prompt
        // arrived, the reply is "ERROR: " followed by the output.
        int p = so.indexOf("TV_ID=");

        if (p > 10) // ignore a TV_ID= at the very start of the output
        {
            String id = so.substring(p + 6);
            String extra = "";
            // No newline after the id, or one right at its start, means the line may be cut off.
            // After a 2 second pause, any newly available output up to its first newline is added
            // to the id.
            if (id.indexOf('\n') < 1)
            {
                // So we make sure we have the new line character
                so.setLength(0);
                pause(2);
                if (ssh.getShell().available() > 0)
                {
                    so.append(ssh.getShell().receive());
                    logger.logTasMsg("Received: " + so.toString());
                    int e = so.indexOf("\n");
                    if (e > 1)
                    {
                        extra = so.substring(0, e);
                    }
                }
            }
            else
            {
                id = id.substring(0, id.indexOf('\n'));
            }
            return id + extra;
        }
        else
        {
            return "ERROR: " + so.toString();
        }
    }

    // works with the SshClient directly
    public String waitForPrompt(int waitInMsec) throws IOException
    {
        if (ssh == null)
        {
            throw new IOException("\nNot connected to TS");
        }
        long waitUntil = System.currentTimeMillis() + waitInMsec;
        logger.logTasMsg("Waiting for prompt");
        StringBuilder so = new StringBuilder();
        while (true)
        {
            // Before the deadline, nothing is read until output is available.
            if (System.currentTimeMillis() < waitUntil && ssh.getShell().available() <= 0)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                    // ignore
                }
                continue;
            }
            if (null != ssh && ssh.getShell().available() > 0)
            {
                so.append(ssh.getShell().receive());
                logger.logTasMsg("Receiving...");
            }
            // Stops once the prompt shows up or the deadline has passed, even if more output is
            // still arriving.
            if (so.indexOf(prompt) > -1 || System.currentTimeMillis() >= waitUntil || null == ssh)
            {
                break;
            }
        }
        logger.logTasMsg("Received: " + so.toString());

        if (so.indexOf(prompt) >= 0)
        {
            return null;
        }
        return so.toString();
    }


    // --------------------------------------------------------------------------------
    static class CODES
    {
        public static final String[] BACKUP = { "Success"
            , "Permissions Error"
            , "Argument Error"
            , "Database Backup Error"
        };

        public static final String[] RESTORE = { "Success"
            , "Permissions Error"
            , "Argument Error"
            , "Code Error"
            , "Invalid Backup File"
            , "Reset Database Failed"
            , "Update Database Failed"
            , "XML Library Failed"
        };

        public static final String[] ROOT_PWD = { "Success"
            , "Permissions Error"
            , "Password Confirmation Error"
            , "MySql Password Change Failed"
        };

        public static final String[] SMS_PWD = { "Success"
            , "TS Must Be Stopped"
            , "Old Password Does Not Match"
            , "Password Confirmation Error"
            , "MySql Password Change Failed"
        };

        /**
         * The code is trimmed and parsed, so "5\n" on the restore table gives "Reset Database
         * Failed". An out-of-range number gives "Code: n", and text that does not parse keeps the
         * initial value and gives "Code: -2147483648".
         */
        public static String getReason(String[] codes, String code)
        {
            int idx = Integer.MIN_VALUE;

            try
            {
                idx = Integer.parseInt(code.trim());

                if (idx < 0 || idx >= codes.length)
                {
                    return "Code: " + idx;
                }
                else
                {
                    return codes[idx];
                }

            }
            catch (Exception e)
            {
            }

            return "Code: " + idx;

        }
    }

    /**
     * A match counts only right after a newline, so "Password:" or "[sudo]" at the very start of
     * the output is not treated as a sudo request.
     */
    boolean failsSudo(StringBuilder so)
    {
        return so.indexOf("\nPassword:") > -1  || so.indexOf("\n[sudo]") > -1 ;
    }

    boolean failsSudo(String line)
    {
        return line.indexOf("\nPassword:") > -1 || line.indexOf("\n[sudo]") > -1;
    }


    /**
     * An interrupt ends the pause early and is not reported.
     */
    void pause(int seconds)
    {
        try { Thread.sleep(1000 * seconds); } catch (InterruptedException e) { }
    }

    // --------------------------------------------------------------------------------

    public static class CRIT
    {
        private final DIR dir;
        private final String[] crits;
        private final String[] descs;

        public CRIT(String flags, String description, DIR directory)
        {
            crits = new String[1];
            descs = new String[1];
            crits[0] = flags;
            descs[0] = description;
            dir = directory;
        }

        public CRIT(String[] flags, String[] desc, DIR directory)
        {
            crits = flags;
            descs = desc;
            dir = directory;
        }

        public String toString()
        {
            String s = "";
            for (int i = 0; i < crits.length; ++i)
            {
                s += crits[i] + " ";
            }
            return s;
        }

        public DIR getDir()
        {
            return dir;
        }

        public String getDescription(int idx)
        {
            return descs[idx];
        }

        public String getCrit(int idx)
        {
            return crits[idx];
        }

        public int getNumCrits()
        {
            return crits.length;
        }
    }


    /**
     * Remote directory path, whose `toString` is joined with a file name in `deleteFile`.
     */
    public static class DIR
    {
        private final String dir;

        public DIR(String name)
        {
            dir = name;
        }

        public String toString()
        {
            return dir;
        }
    }

    /**
     * Runnable that sets the note and then the progress value captured when it was created, for
     * whatever thread runs it.
     */
    public static class ProgressUpdater implements Runnable
    {
        final int pct;
        final String msg;
        final ProgressMonitor prog;

        ProgressUpdater(int pct, String msg, ProgressMonitor prog)
        {
            this.pct = pct;
            this.msg = msg;
            this.prog = prog;
        }

        @Override
        public void run()
        {
            prog.setNote(msg);
            prog.setProgress(pct);
        }
    }

    private void log(String cmd, String result)
    {
        // Callers pass masked text for password-change commands, because this writes both the
        // command and the result verbatim.
        logger.logTasMsg("SENT: " + cmd + "\n" + "RSP: " + result);
    }

    // Wraps a value in single quotes so the remote shell passes it as one literal argument
    private static String shellQuote(String value)
    {
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it, so it's
        // becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }


    // ----------------------------------------------------------------------------
    // Static methods
    // ----------------------------------------------------------------------------

    // Asks the user which TS address to use when the TS communicates through a VPN
    public static String DetermineTsAddress(final Component parent, final TsInfo ti)
    {
        // Just return the SSH address if there is no VPN
        String ts_ip = ti.getSshIp();

        // A dialog appears only when a VPN public address is set and differs from the server's IP;
        // otherwise the SSH address is returned unchanged.
        if (ti.getVpnPublicAddr().length() > 0 && !ti.getVpnPublicAddr().equals(ti.getIp()))
        {
            // determine the real address of the TS
            final JPanel pnl_choose_ts_address = new JPanel();
            final JPanel pnl_message = new JPanel();
            final JPanel pnl_question = new JPanel();
            final JPanel pnl_rdo = new JPanel(new FlowLayout(FlowLayout.LEADING));
            final JPanel pnl_rdo2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
            final JLabel lbl_message = new JLabel("The Test Server is using a VPN to communicate with its TAS");
            final JLabel lbl_question = new JLabel("Which IP Address does the client have direct access to?");
            final JRadioButton rdo_vpn = new JRadioButton(ti.getIp());
            final JButton btn_vpn_ping = new JButton("Ping");
            btn_vpn_ping.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    String ts_ip = rdo_vpn.getText();
                    try
                    {
                        InetAddress ip = InetAddress.getByName(ts_ip);
                        ClientLog.log("TSC.vpnPing Sending Ping Request to " + ts_ip);
                        // `isReachable` blocks for up to 5 seconds inside the button handler, so
                        // the dialog does not respond until the check ends.
                        if (ip.isReachable(5000))
                        {
                            Dialogs.ShowInfoDialog(parent, "Can reach " + ts_ip, "Confirmed");
                            ClientLog.log("TSC.confirmed");
                        }
                        else
                        {
                            Dialogs.ShowInfoDialog(parent, "Unable to reach " + ts_ip, "Unreachable");
                            ClientLog.log("TSC.notconfirmed");
                        }
                    }
                    catch (UnknownHostException uhe)
                    {
                        Dialogs.ShowErrorDialog(parent, uhe);
                        ClientLog.log(uhe.toString());
                    }
                    catch (IOException ie)
                    {
                        Dialogs.ShowErrorDialog(parent, ie);
                        ClientLog.log(ie.toString());
                    }
                }
            });
            final JRadioButton rdo_pub = new JRadioButton(ti.getVpnPublicAddr());
            final JButton btn_pub_ping = new JButton("Ping");
            btn_pub_ping.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    String ts_ip = rdo_pub.getText();
                    try
                    {
                        InetAddress ip = InetAddress.getByName(ts_ip);
                        ClientLog.log("TSC.vpnPing Sending Ping Request to " + ts_ip);
                        if (ip.isReachable(5000))
                        {
                            Dialogs.ShowInfoDialog(parent, "Can reach " + ts_ip, "Confirmed");
                            ClientLog.log("TSC.confirmed");
                        }
                        else
                        {
                            Dialogs.ShowInfoDialog(parent, "Unable to reach " + ts_ip, "Unreachable");
                            ClientLog.log("TSC.notconfirmed");
                        }
                    }
                    catch (UnknownHostException uhe)
                    {
                        Dialogs.ShowErrorDialog(parent, uhe);
                        ClientLog.log(uhe.toString());
                    }
                    catch (IOException ie)
                    {
                        Dialogs.ShowErrorDialog(parent, ie);
                        ClientLog.log(ie.toString());
                    }
                }
            });
            final ButtonGroup grp_ips = new ButtonGroup();
            grp_ips.add(rdo_vpn);
            grp_ips.add(rdo_pub);

            pnl_choose_ts_address.setLayout(new BoxLayout(pnl_choose_ts_address, BoxLayout.Y_AXIS));
            pnl_choose_ts_address.add(pnl_message);
            pnl_choose_ts_address.add(pnl_question);
            pnl_choose_ts_address.add(pnl_rdo);
            pnl_choose_ts_address.add(pnl_rdo2);
            pnl_message.add(lbl_message);
            pnl_question.add(lbl_question);
            pnl_rdo.add(Box.createHorizontalStrut(50));
            pnl_rdo.add(rdo_vpn);
            pnl_rdo.add(btn_vpn_ping);
            pnl_rdo2.add(Box.createHorizontalStrut(50));
            pnl_rdo2.add(rdo_pub);
            pnl_rdo2.add(btn_pub_ping);

            rdo_pub.setSelected(true); // by default, want them to try pub TS IP

            Boolean ok = Dialogs.ShowOkCancelInput(parent, pnl_choose_ts_address, "Choose TS Address", null);

            // Anything other than `Boolean.TRUE`, including null, is taken as cancel and returns
            // null.
            if (Boolean.TRUE != ok)
            {
                return null;
            }
            // Choosing the other button keeps the SSH address from above, not the IP shown on that
            // button.
            if (rdo_pub.isSelected())
            {
                ts_ip = ti.getVpnPublicAddr();
            }
        }
        return ts_ip;
    }
}
