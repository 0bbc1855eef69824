/*
 * Administers a remote host over two SSH sessions opened as cfguser. One session keeps an
 * interactive shell whose prompt is set to <<cfguser>> and carries every command; the other
 * carries SCP transfers. connect must succeed first, because the methods use the shell without
 * null checks. A typical operation calls syncPrompt to flush stale console output, runs runCommand
 * or executeCommand, reads the status with getExitCode, reports to the Receiver and writes a
 * transcript to CommLog. Shared state includes the cached cfguser password and the platform and
 * advanced-security values, which getVersion or getSystemInfo fill and checkTestServer and
 * isRadiusManaged read.
 */
package com.minobex.sp.client.admin;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import com.minobex.sp.client.log.AppLogger;
import com.minobex.sp.listing.RemoteFile;
import com.minobex.sp.ssh.SshSession;

/**
 * Each instance serves one host address. The shell is stateful: it keeps its working directory,
 * prompt and last exit status between calls. Methods that cd elsewhere therefore return with cd -,
 * and each exit status must be read right after the command it belongs to, before any other
 * command replaces $?.
 */
final class TasRemoteAdmin
{
    /** Session to the actual TAS Unix box */
    private SshSession sshSession, scpSession;

    /** The IP address for the TAS server that this class talks to */
    private final String _tas_ip;
    /** Logger for communication with the TAS */
    private final CommLog commLog;
    /** An interface for communicating informational status to the user */
    private final Receiver receiver;

    /**
     * Set in connect as soon as both session objects exist, before either login is tried.
     * changeCfguserPassword compares the old password against it and replaces it after a
     * successful change.
     */
    private String password="";

    /** Cached result of whether the TAS runs on Ubuntu, checked once */
    private Boolean tasDetected = null;
    /**
     * Stays null until getSystemInfo parses a PLATFORM= value or the boot info fallback.
     * checkTestServer reads it to treat E10 and C50 hosts as combined systems.
     */
    private String platform = null;

    /** Holds a counter used to identify an echo command to sync-up with the console */
    private int promptCounter = 0;
    /**
     * Written by getVersion and getSystemInfo under the object's lock, true when their output
     * contains 'Advanced Security is ON'. It defaults to false, so isRadiusManaged answers false
     * unless one of those ran first.
     */
    private boolean advancedSecurity;
    /**
     * Tri-state cache for isRadiusManaged: null means not yet probed. connect and disconnect reset
     * it, so each new connection probes again.
     */
    private Boolean radiusEnabled;

    /**
     * Null arguments are rejected here, so later methods use the address, log and receiver without
     * checks. Nothing touches the network until connect.
     */
    TasRemoteAdmin(String tas_ip, CommLog log, Receiver recv)
    {
        if (tas_ip == null) throw new NullPointerException("tas_ip is null");
        if (log == null) throw new NullPointerException("log is null");
        if (recv  == null) throw new NullPointerException("recv is null");

        _tas_ip = tas_ip;
        commLog  = log;
        receiver = recv;
    }

    /**
     * Builds both sessions with the same credentials and port and returns true only when the SCP
     * login and the SSH shell login both succeed. Any exception tears down whatever was created
     * and leaves both fields null, which checkConnection and isConnected then report as not
     * connected.
     */
    final boolean connect(String user_password, int port)
    {
        // Cleared so the RADIUS probe runs again against the host reached by this connection.
        radiusEnabled = null;

        // msg starts as the failure text and is switched once both session objects have been
        // constructed.
        String msg = "Unable to connect to Landslide Manager";
        boolean status = false;

        try
        {
            this.receiver.info("SSH/SCP Connecting to " + _tas_ip + ":" + port);
            scpSession = new SshSession(_tas_ip, port, "cfguser", user_password);
            sshSession = new SshSession(_tas_ip, port, "cfguser", user_password);

            // status becomes true once both objects exist; each failed login below sets it back to
            // false, so either failure alone makes the method return false.
            status = true;
            password = user_password;

            msg = "Connected to Landslide Manager";
            this.commLog.log(msg);

            String error;

            this.receiver.info("SSH/SCP Login as cfguser");

            commLog.log("SCP Login: " + _tas_ip + ":" + port + ",cfguser,********");
            if ((error=scpSession.connectSession()) != null)
            {
                this.receiver.info("SCP Login: " + error);
                commLog.log(scpSession.getFullLog());
                status = false;
            }


            commLog.log("SSH Login: " + _tas_ip + ":" + port + ",cfguser,********");
            if ((error=sshSession.connectShell()) != null)
            {
                this.receiver.info("SSH Login: " + error);
                commLog.log(sshSession.getFullLog());
                status = false;
            }
            else
            {
                this.receiver.info("Confirming Login...");
                // A blank line and a 200 ms pause let any login banner arrive, so that clearStdout
                // discards it before the prompt is redefined.
                sshSession.getShell().sendLine("");
                //noinspection BusyWait
                Thread.sleep(200);
                sshSession.getShell().clearStdout();
                sshSession.getShell().sendLine("PS1='<<\\u>>'");
                // The OK and DONE echoes give known markers. waitForOutput returns the text once
                // DONE appears; -1 is passed as its wait argument.
                sshSession.getShell().sendLine("echo OK");
                sshSession.getShell().sendLine("echo DONE");
                this.receiver.info("Waiting for prompt...");
                String result = sshSession.getShell().waitForOutput("DONE",-1);
                // Some shells print the prompt twice in a row between OK and the echoed DONE
                // command. In that case the stored prompt becomes the doubled form, so
                // readResponse matches both copies.
                if (result.contains("OK\r\n<<cfguser>>\r\n<<cfguser>>echo DONE"))
                    // Double prompt
                    sshSession.getShell().setPrompt("<<cfguser>>\r\n<<cfguser>>");
                else
                    sshSession.getShell().setPrompt("<<cfguser>>");
            }
        }
        catch (Exception e)
        {
            // Any failure, including an interrupted sleep, ends here: the full session log is
            // written, both sessions are closed and both fields are nulled.
            e.printStackTrace();
            this.commLog.log("Exception: " + e);
            if (scpSession != null)
            {
                this.commLog.log("SSH: " + sshSession.getFullLog());
                scpSession.disconnect();
            }
            if (sshSession != null)
            {
                sshSession.disconnect();
            }
            scpSession = null;
            sshSession = null;
            status = false;
        }

        this.commLog.log(msg);

        return status;
    }

    /**
     * Reads the output of a long running command until the prompt returns, echoing complete lines to the receiver
     */
    private String readResponse(long _timeout_millis) throws IOException
    {
        // A non-negative limit acts as an inactivity timeout: the deadline is renewed whenever
        // output is pending, so with 30 minutes a long upgrade fails only after 30 silent minutes.
        // A negative limit skips the waiting block, and output is drained on every pass without
        // sleeping.
        long timeout = _timeout_millis >= 0 ? new Date().getTime() + _timeout_millis : 0;
        // stringBuffer2 collects every chunk for the return value. stringBuffer1 holds the current
        // unfinished line that will be shown to the receiver once its line feed arrives.
        StringBuilder stringBuffer2 = new StringBuilder();
        int newLineIndex;
        // first and j record the first line feed seen. j is used after the loop to cut the echoed
        // command from the returned text.
        boolean first = true;
        int j = 0;
        String string;
        String contents = "";
        StringBuilder stringBuffer1 = new StringBuilder();
        // The prompt stored by connect, either the single or the doubled form.
        String prompt = sshSession.getShell().getPrompt();

        // Completion text printed by the upgrade script. Two fallbacks below use it to end the
        // read without a clean prompt.
        String field = "Upgrade of files is complete";

        // The label lets the stall check inside the nested wait loop leave the outer read loop
        // directly.
        readLoop:
        do
        {
            if (_timeout_millis >= 0)
            {
                long t_start = System.nanoTime();
                while (sshSession.getShell().pendingStdoutCount() <= 0)
                {
                    long t_now = new Date().getTime();
                    if (t_now > timeout)
                    {
                        throw new SshSession.ShellTimeoutException();
                    }

                    // Look for issue where upgrade is already completed but it doesnt come back to us
                    sleepMillis(500);

                    if (System.nanoTime() - t_start > 30*1000*1000)
                    {
                        t_start = System.nanoTime();
                        // While output is stalled, p1 is the first prompt and p2 the first
                        // completion line in the text gathered so far.
                        int p1 = contents.indexOf("<<cfguser>>");
                        int p2 = contents.indexOf(field);

                        // A prompt after the completion line, or any prompt when no completion
                        // line exists (indexOf gives -1), is taken as a finished upgrade.
                        // syncPrompt realigns the console and reading stops.
                        if (p1 > p2)
                        {
                            this.receiver.info("\nUpgrade seems to have completed, but communications got corrupted\n");
                            syncPrompt();
                            break readLoop;
                        }
                    }
                }
                // Output is pending, so the inactivity deadline starts again from now.
                timeout = new Date().getTime()+_timeout_millis;
            }

            string = sshSession.getShell().drainStdout();

            // Removes the _clearN_ markers that syncPrompt echoes, so they never appear in the
            // upgrade text.
            string = string.replaceAll("_clear[0-9]_", "");

            int idx;
            // 10 is the line-feed character. A chunk without one only extends the current line.
            if ((idx=string.indexOf(10)) == -1)
            {
                stringBuffer1.append(string);
            }
            else
            {
                // Copies the bytes before the line feed except the one just ahead of it, which
                // drops the carriage return of a CRLF ending. For "abc\r\n", idx is 4 and "abc" is
                // appended. Only the first line feed of a chunk is split here; later lines in the
                // same chunk stay in the remainder and are shown together with it.
                if (idx > 0) stringBuffer1.append(new String(string.getBytes(), 0, idx - 1));

                // Display previous line if we have more than one line to process
                if (first)
                {
                    // The first completed line is not shown, because it is the command echoed back
                    // by the shell. Its line-feed offset is kept in j.
                    newLineIndex = idx;
                    first = false;
                    j = newLineIndex;
                }
                else
                    this.receiver.info(stringBuffer1.toString().replaceAll("<<cfguser>>", ""));

                try
                {
                    // The text after the line feed becomes the start of the next pending line. A
                    // failure here only loses that partial line.
                    stringBuffer1 = new StringBuilder(new String(string.getBytes(), idx + 1, string.length() - idx - 1));
                }
                catch (Exception e)
                {
                    commLog.log("Issue Reading Upgrade Response: " + e);
                    this.receiver.info("Issue Reading Upgrade Response: " + e);

                    stringBuffer1 = new StringBuilder();
                }
            }

            stringBuffer2.append(string);
            contents = stringBuffer2.toString();
            // Normal end: the stored prompt has appeared somewhere in the accumulated output.
            if (contents.indexOf(prompt) != -1)
            {
                break;
            }

            String old_contents = contents;
            // p1 is the last prompt position. The check below ends reading when p1 lies within the
            // last 12 characters of more than 999 characters of output and the completion text is
            // in the final 250. For 2000 characters, the prompt must start at 1988 or later.
            int p1 = contents.lastIndexOf("<<cfguser>>");

            // The prompt may not arrive in time, so finish once the upgrade reports completion right before a prompt
            if (p1 > old_contents.length()-13 && old_contents.length() > 999 && old_contents.substring(old_contents.length()-250).contains(field))
            {
                break;
            }
        } while(true);

        // After the loop, stringBuffer1 holds the last unfinished line. It is shown up to the
        // prompt, with prompt text removed.
        string = stringBuffer1.toString();

        try
        {
            int idx = string.indexOf(prompt);
            if (idx >= 0) string=string.substring(0, idx);
            string = string.replaceAll("<<cfguser>>", "");
            this.receiver.info(string);
        }
        catch (Exception e)
        {
            commLog.log("Issue Returning Upgrade Response: " + e);
            this.receiver.info("Issue Returning Upgrade Response: " + e);
        }

        // Prompt text is removed from the full output before the leading j characters are dropped.
        // That covers the echoed command when it arrived in the first chunk.
        stringBuffer2 = new StringBuilder(stringBuffer2.toString().replaceAll("<<cfguser>>", ""));

        // Remove the first line
        string = stringBuffer2.toString().substring(j);
        // Drops a trailing blank line when a CRLF pair starts within the last five characters. For
        // a 100-character result, idx2 must be 95 or more.
        int idx2 = string.lastIndexOf("\r\n\r\n");
        if (idx2 > string.length()-6)
        {
            string = string.substring(0,idx2);
        }

        return string;
    }

    /**
     * Closes whichever sessions exist and nulls them, so checkConnection and isConnected report
     * false afterwards. An error while closing is only logged, and the RADIUS cache is reset
     * either way.
     */
    final void disconnect()
    {
        try
        {
            if (sshSession != null)
            {
                sshSession.disconnect();
                sshSession = null;
            }
            if (scpSession != null)
            {
                scpSession.disconnect();
                scpSession = null;
            }

            this.commLog.log("Disconnected from Landslide Manager");
        }
        catch (Exception e)
        {
            this.commLog.log("Exception on logout: " + e);
        }

        radiusEnabled = null;
    }

    /**
     * Checks more than the session flags. It runs an empty command on the shell and an empty exec
     * on the SCP session, and any exception or null reply counts as disconnected. Each call
     * therefore costs two round trips. A missing SCP session alone does not make the result false.
     */
    final boolean isConnected()
    {
        boolean status = false;

        if (sshSession != null)
        {
            status = sshSession.isConnected() && sshSession.getShell().isChannelConnected();
        }

        if (status)
        {
            try
            {
                // An empty command still has to wait for the prompt, which proves the shell
                // answers.
                String result = sshSession.getShell().runCommand("");

                if (result == null) status = false;
                this.commLog.log("sshChecked");
            }
            catch (IOException ignored)
            {
                status = false;
            }
        }

        if (status)
        {
            if (scpSession != null)
            {
                if ((status = scpSession.isConnected()))
                {
                    try
                    {
                        String result = scpSession.execute("");
                        if (result == null) status = false;
                        this.commLog.log("scpChecked");
                    }
                    catch (Exception ex)
                    {
                        status = false;
                    }
                }
            }
        }

        return status;
    }

    /** Check if connected and cleanup up if not */
    final boolean checkConnection()
    {
        // Uses only the session flags, with no round trip. If either session object exists but the
        // pair is not fully connected, the user is told and disconnect clears both, so later
        // checks see nulls.
        if (sshSession != null && sshSession.isConnected()) if (scpSession != null && scpSession.isConnected())
            return true;

        if (sshSession != null || scpSession != null)
        {
            this.receiver.error("Disconnected");
            disconnect();
        }

        return false;
    }

    /** Clears pending output, sends the command and waits for the prompt, returning the command's response */
    final synchronized String executeCommand(String command, long _timeout, boolean show) throws IOException
    {
        long timeout;
        // Synchronized, so two threads cannot interleave commands on the single shell inside this
        // method. The sequence is: wait 250 ms and drain leftovers, send the command, wait up to
        // _timeout for the first output, then read until the prompt or a password prompt. Later
        // gaps in the output may last up to twice _timeout.
        SshSession.ShellReader shell = sshSession.getShell();
        TasRemoteAdmin tas = this;

        // Clear out the shell (it can have lingering junk if it responded with empty lines multiple times)
        sleepMillis(250);
        // The drain continues while output is pending, even past 200 ms. Passing that mark only
        // writes a note to the log; it does not stop the loop.
        timeout = new Date().getTime()+200;
        String msg = "";
        while (shell.pendingStdoutCount() > 0)
        {
            msg += shell.drainStdout();
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException ignored)
            {
            }
            if (new Date().getTime() > timeout)
            {
                tas.commLog.log("Clearing Reciever took too long");
            }
        }
        tas.commLog.log("Cleared out: " + msg);

        StringBuilder stringBuffer1;
        stringBuffer1 = new StringBuilder();

        {
            boolean first = true;

            // The command is sent as given. Callers quote arguments themselves with shellQuote,
            // quoteArg or remotePath.
            shell.sendLine(command);

            StringBuilder stringBuffer2 = new StringBuilder();
            timeout = new Date().getTime()+_timeout;

            String string;
            // First wait: nothing has come back yet, and _timeout is the limit, for example 15000
            // ms for runCommand.
            while (shell.pendingStdoutCount() <= 0)
            {
                if (new Date().getTime() > timeout)
                {
                    commLog.log("Command timedout: " + stringBuffer2);
                    throw new SshSession.ShellTimeoutException();
                }

                // Use less CPU
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException ignored)
                {
                }
            }

            // After the first output, the limit becomes twice _timeout and is renewed with every
            // chunk. For runCommand, each quiet gap may therefore last up to 30 s.
            timeout = new Date().getTime()+(_timeout << 1);
            string = shell.drainStdout();

            // With show set, completed lines are passed to the receiver as they arrive, using the
            // same splitting as readResponse. The first line, the echoed command, is skipped.
            if (show)
            {
                try
                {
                    int idx;
                    if ((idx = string.indexOf(10)) == -1)
                    {
                        stringBuffer1.append(string);
                    }
                    else
                    {
                        if (idx > 0) stringBuffer1.append(new String(string.getBytes(), 0, idx - 1));

                        // Display previous line if we have more than one line to process
                        if (first)
                        {
                            first = false;
                        }
                        else if (show)
                            this.receiver.info(stringBuffer1.toString().replace("<<cfguser>>", ""));

                        try
                        {
                            stringBuffer1 = new StringBuilder(new String(string.getBytes(), idx + 1, string.length() - idx - 1));
                        }
                        catch (Exception e)
                        {
                            commLog.log("Issue Reading Response: " + e);
                            this.receiver.info("Issue Reading Response: " + e);

                            stringBuffer1 = new StringBuilder();
                        }
                    }
                }
                catch (Exception e)
                {
                    commLog.log("Issue Reading Response: " + e);
                    this.receiver.info("Issue Reading Response: " + e);

                    stringBuffer1 = new StringBuilder();
                }
            }

            stringBuffer2.append(string);
            String contents = stringBuffer2.toString();
            // Reading stops only on the <<cfguser>> text or a password prompt; the stored prompt
            // from connect is not consulted here.
            while (!hasPasswordPrompt(contents) && contents.indexOf("<<cfguser>>") < 0)
            {
                if (shell.pendingStdoutCount() <= 0)
                {
                    if (new Date().getTime() > timeout)
                    {
                        // Reached inactivity timeout
                        commLog.log("Command timedout: " + stringBuffer2);
                        throw new SshSession.ShellTimeoutException();
                    }

                    // Use less CPU
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
                else
                {
                    timeout = new Date().getTime()+(_timeout << 1);
                    string = shell.drainStdout();

                    if (show)
                    {
                        try
                        {
                            int idx;
                            if ((idx = string.indexOf(10)) == -1)
                            {
                                stringBuffer1.append(string);
                            }
                            else
                            {
                                if (idx > 0) stringBuffer1.append(new String(string.getBytes(), 0, idx - 1));

                                // Display previous line if we have more than one line to process
                                if (first)
                                {
                                    first = false;
                                }
                                else if (show)
                                    this.receiver.info(stringBuffer1.toString().replace("<<cfguser>>", ""));

                                try
                                {
                                    stringBuffer1 = new StringBuilder(new String(string.getBytes(), idx + 1, string.length() - idx - 1));
                                }
                                catch (Exception e)
                                {
                                    commLog.log("Issue Reading Response: " + e);
                                    this.receiver.info("Issue Reading Response: " + e);

                                    stringBuffer1 = new StringBuilder();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            commLog.log("Issue Reading Response: " + e);
                            this.receiver.info("Issue Reading Response: " + e);

                            stringBuffer1 = new StringBuilder();
                        }
                    }

                    stringBuffer2.append(string);
                    contents = stringBuffer2.toString();
                }
            }

            string = stringBuffer2.toString();
            // A sudo or login password prompt would leave the shell waiting. Ctrl-C cancels it,
            // and the IOException message is the one getSystemInfo looks for to take its fallback
            // path.
            if (hasPasswordPrompt(string))
            {
                logCommand(command, string);
                // The shell is waiting for a password, abort the command
                shell.sendCtrlC();
                throw new IOException("\nCommand not supported by TAS, you may need to restart TAS Manager");
            }

            int idx;
            // The loop above only ends with the prompt present (the password case has already
            // thrown), so idx is never -1 here. For command "ls" and output
            // "ls\r\nfile\r\n<<cfguser>>", idx is 10 and the result is the text from index 3 to
            // 10, "\nfile\r\n". When the prompt starts no later than the command length, the text
            // before it is returned instead.
            if ((idx = string.indexOf("<<cfguser>>")) > command.length())
                string = string.substring(command.length()+1, idx);
            else
                string = string.substring(0, idx);

            // The last partial line, cut at the prompt, is shown so the receiver sees the whole
            // output.
            if (show)
            {
                if (stringBuffer1.length() > 0)
                {
                    if ((idx = stringBuffer1.indexOf("<<cfguser>>")) >= 0)
                    {
                        this.receiver.info(stringBuffer1.substring(0, idx));
                    }
                    else
                        this.receiver.info(stringBuffer1.toString());
                }
            }

            // Every command that passes through here is written to the comm log together with its
            // response. Commands carrying passwords go to the shell directly for that reason.
            logCommand(command, string);

            return string;
        }
    }

    /** Runs a command with a timeout of 15 seconds */
    final String runCommand(String command) throws IOException
    {
        // Nothing is echoed to the receiver. The first reply must come within 15 s, and later
        // quiet gaps may reach 30 s.
        return executeCommand(command, 15000, false);
    }

    /** Reports whether the scheduled backup is enabled */
    public final void checkScheduledBackup()
    {
        try
        {
            // syncPrompt first discards stale console output, so the file reads below are not
            // mixed with earlier replies.
            syncPrompt();

            // Get contents of tasBackup.conf
            String file_contents;
            // readFile returns null when cat fails, which is reported as disabled. Otherwise the
            // configuration is scanned line by line.
            if ((file_contents = readFile("/usr/sms/data/tasBackup.conf")) != null)
            {
                String[] lines = file_contents.split("\n");

                for (String line : lines)
                {
                    // An Enabled=yes line leads to a read of the backup log. Any 'ERROR: ' in that
                    // log changes the message and ends the method at once.
                    if (line.startsWith("Enabled=yes"))
                    {
                        String log_contents;
                        if ((log_contents = readFile("/usr/log/tasBackup.log")) != null && log_contents.contains("ERROR: "))
                        {
                            this.receiver.info("Scheduled Backup is Enabled: Errors are reported in the log");
                            return;
                        }

                        this.receiver.info("Scheduled Backup is Enabled");
                    }
                    else if (line.startsWith("Enabled=no"))
                    {
                        this.receiver.info("Scheduled Backup is Disabled");
                    }
                }
            }
            else
                this.receiver.info("Scheduled Backup is Disabled");
        }
        catch (SocketException e)
        {
            // A socket error means the connection is gone, so both sessions are closed. Other
            // failures are only reported and logged.
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());

            disconnect();
        }
        catch (Exception e)
        {
            this.receiver.info("Problem checking Scheduled Backup: " + e);
            this.commLog.log("Problem checking Scheduled Backup: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }
    }

    /** Runs a backup on the TAS and dumps any output/response to the log file */
    final boolean runBackup(String backup_or_restore, String opts, String file)
    {
        // Returns true only when the output contains the expected completion text. Timeouts and
        // I/O errors are logged and give false.
        boolean status = false;

        try
        {
            syncPrompt();
            String cmd = "sudo /usr/sms/bin/backup.sh ";
            String complete_str;

            // For backup_or_restore "backup" and file "my file.bck", the command ends with: backup
            // <opts> -f 'my file.bck'. The file name is trimmed and quoted by shellQuote.
            cmd = cmd + " " + backup_or_restore + " " + opts;
            cmd += " -f " + shellQuote(file);
            complete_str = "TAS backup is complete: " + file;

            // The info operation never prints the completion line, so its success is judged by the
            // text ' data to backup'.
            if (backup_or_restore.equals("info"))
            {
                complete_str = " data to backup";
            }

            // Wait up to 30 minutes for response
            String result = executeCommand(cmd, 30*60*1000, true);

            // executeCommand waits 30*60*1000 = 1,800,000 ms for the first output and echoes each
            // line to the user as it arrives.
            if (result == null) result="------Error during backup-------";
            if (-1==result.indexOf(complete_str))
            {
                // Nothing has run since the backup script, so $? still holds its status. A status
                // containing 0 is reported as partial success; anything else is mapped to text
                // through sharedErrors.
                String exitcode = runCommand("echo $?");
                if (-1 != exitcode.indexOf("0"))
                {
                    this.receiver.info("Backup partially succeeded");
                }
                else
                {
                    this.receiver.info("Backup failed: " + ErrorCodes.codeToMessage(ErrorCodes.sharedErrors, exitcode));
                }
            }
            else
            {
                result = "-------Backup complete-----";
                status = true;
            }
            // The log receives the full output on failure and a short banner on success.
            this.commLog.log(result);
        }
        catch (SshSession.ShellTimeoutException e)
        {
            // A timeout does not stop the remote script, so the backup may still finish; status
            // stays false.
            this.commLog.log("Backup timedout");
            this.receiver.info("Backup timedout, it may have still saved copy on Landslide Manager");
        }
        catch (IOException e2)
        {
            this.commLog.log("Exception during backup: " + e2);
        }

        return status;
    }

    /** Runs a backup on the TAS and dumps any output/response to the log file */
    final boolean createBackup(boolean create_local_copy)
    {
        // Follows the same flow as runBackup, but with the dot-prefixed script and a fixed output
        // path. create_local_copy selects 'y' instead of 'n' as the script's second argument.
        boolean status = false;

        try
        {
            syncPrompt();
            String cmd = "sudo /usr/sms/bin/.backup.sh ";
            String complete_str;

            String noarchive = "n";
            if (create_local_copy) noarchive = "y";

            cmd = cmd + " a " + noarchive;
            complete_str = "TAS backup is complete: /usr/sms/TAS.bck";

            // Wait up to 30 minutes for response
            String result = executeCommand(cmd, 30*60*1000, true);

            if (result == null) result="------Error during backup-------";
            if (-1==result.indexOf(complete_str))
            {
                String exitcode = runCommand("echo $?");
                if (-1 != exitcode.indexOf("0"))
                {
                    this.receiver.info("Backup partially succeeded");
                }
                else
                {
                    this.receiver.info("Backup failed: " + ErrorCodes.codeToMessage(ErrorCodes.sharedErrors, exitcode));
                }
            }
            else
            {
                int idx1, idx2;
                String msg;
                // The saved copy's name is cut from the text after this prefix up to and including
                // '.bck'. For '...Saved to /usr/sms/data/backups/TAS_1.bck done', the user sees
                // 'TAS_1.bck'.
                String savedBackupText = "Saved to /usr/sms/data/backups/";
                if (create_local_copy)
                {
                    if ((idx1= result.indexOf(savedBackupText)) != -1)
                    {
                        msg = result.substring(idx1 + savedBackupText.length());
                        if ((idx2=msg.indexOf(".bck")) != -1)
                        {
                            msg = msg.substring(0,idx2+4);
                            this.receiver.info("Copy saved on Landslide Manager: " + msg);
                        }
                    }
                }
                result = "-------Backup complete-----";
                status = true;
            }
            this.commLog.log(result);
        }
        catch (SshSession.ShellTimeoutException e)
        {
            this.commLog.log("Backup timedout");
            this.receiver.info("Backup timedout, it may have still saved copy on Landslide Manager");
        }
        catch (IOException e2)
        {
            this.commLog.log("Exception during backup: " + e2);
        }

        return status;
    }

    /** Returns the name of the currently installed license file, or "<undetermined>" */
    final String getLastLicenseFile()
    {
        // The listing depends on the shell's working directory: mkdir -p makes sure cd can
        // succeed, listFilesOf runs ls in the current folder, and cd - goes back. If an exception
        // strikes before cd -, the shell stays in the license folder.
        String filename = "<undetermined>";

        List<RemoteFile> remote_files = null;
        try
        {
            String output, result;
            result = sshSession.getShell().runCommand("mkdir -p " + TasRemoteAdmin.currentLicenseDir);
            logCommand("mkdir -p " + TasRemoteAdmin.currentLicenseDir, result);
            result = sshSession.getShell().runCommand("cd " + TasRemoteAdmin.currentLicenseDir);
            logCommand("cd " + TasRemoteAdmin.currentLicenseDir, result);

            remote_files = listFilesOf(TasRemoteAdmin.lastLicenseFileType);

            output = sshSession.getShell().runCommand("cd -");
            logCommand("cd -", output);
        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing last license file: " + e);
        }

        if (remote_files != null)
        {
            if (remote_files.size() > 0)
            {
                // The first entry of the listing is taken. An empty folder or a failed listing
                // leaves the '<undetermined>' text.
                filename = remote_files.get(0).getName();
            }
        }

        return filename;
    }

    /** Install the license file */
    final boolean installLicense(String filename)
    {
        try
        {
            // getExitCode runs right after the install script, so $? still belongs to it.
            syncPrompt();

            String cmd2 = "sudo /usr/sms/bin/.installLicense.sh ";

            cmd2 += shellQuote(filename);

            // A fixed trailing argument is appended after the quoted file name.
            cmd2 += " 232";

            String result = runCommand(cmd2);

            if (result == null) result="------Unknown error during license-------";

            String exitcode = getExitCode();
            logCommand("echo $?", exitcode);
            // On success the method returns without writing to the comm log. On failure, the
            // output and the status are shown to the user.
            if (-1 != exitcode.indexOf("0"))
            {
                return true;
            }
            else
            {
                this.receiver.info(result);
                this.receiver.info("Install license failure code: " + exitcode);
                result = exitcode + "------Install license failed-------";
            }

            this.commLog.log(result);
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            disconnect();
        }
        catch (IOException e2)
        {
            this.receiver.info("Problem while installing license: " + e2);
            this.commLog.log("Problem while installing license: " + e2);
        }

        return false;
    }

    /** Install the settings file */
    final boolean installSettings(String filename)
    {
        try
        {
            syncPrompt();
            // The status is captured before the uploaded file is removed, because rm would replace
            // $?. The file is deleted whether the install worked or not.
            String quoted = shellQuote(filename);

            {
                runCommand("sudo /usr/sms/bin/.saveConfiguration.sh " + quoted);
                String exitcode = getExitCode();
                syncPrompt();
                this.commLog.log("Deleted "+filename+": " + runCommand("rm -f  " + quoted));
                syncPrompt();
                syncPrompt();

                if (-1 != exitcode.indexOf("0"))
                {
                    return true;
                }
                else
                {
                    this.receiver.info("Install settings failure code: " + exitcode);
                    String result = exitcode + "------Install settings failed-------";
                    this.commLog.log(result);
                }
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            disconnect();
        }
        catch (IOException e2)
        {
            this.receiver.info("Problem while installing settings: " + e2);
            this.commLog.log("Problem while installing settings: " + e2);
        }

        return false;
    }

    /** Restores a remote backup file */
    final boolean restoreBackup(String filename)
    {
        try
        {
            // The restore runs from /usr/sms. The exit status is read before cd - returns to the
            // previous folder, since cd sets a new status.
            syncPrompt();

            {
                String cmd = "cd /usr/sms";
                String result = sshSession.getShell().runCommand(cmd);
                logCommand(cmd, result);
            }

            {
                String cmd = "sudo /usr/sms/bin/.restore.sh ";

                // For filename 'a.bck', the command becomes: sudo /usr/sms/bin/.restore.sh code
                // 'a.bck' none.
                cmd += "code " + shellQuote(filename) + " none";

                // Wait up to 30 minutes for response
                String result = executeCommand(cmd, 30*60*1000, true);

                if (result == null) result="------Error during restore-------";

                String exitcode = getExitCode();
                logCommand("echo $?", exitcode);
                logCommand("cd /usr/sms",  sshSession.getShell().runCommand("cd -"));

                if (-1 != exitcode.indexOf("0"))
                {
                    return true;
                }
                else
                {
                    // The numeric status is mapped to text through restoreErrors, and the full
                    // output is shown to the user.
                    this.receiver.info("Restore failed: " + ErrorCodes.codeToMessage(ErrorCodes.restoreErrors, exitcode));
                    this.receiver.info("Output:\n" + result);
                    result = "------Restore TAS failed code: " + exitcode;
                    this.commLog.log(result);
                }
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            disconnect();
        }
        catch (SshSession.ShellTimeoutException e)
        {
            this.commLog.log("Restore timedout");
            this.receiver.info("Restore timedout, it may have still completed");
        }
        catch (IOException e2)
        {
            this.receiver.info("Problem during restore: " + e2);
            this.commLog.log("Problem during restore: " + e2);
        }

        return false;
    }

    /** Runs a remote upgrade */
    final String runUpgrade(String filename)
    {
        try
        {
            String result, cmd;
            {
                // Unlike the other long operations, the upgrade is sent raw and read with
                // readResponse. That method streams the output and can finish on the completion
                // text even when the prompt arrives garbled.
                cmd = "cd /usr/sms";
                result = sshSession.getShell().runCommand(cmd);
                logCommand(cmd, result);
            }

            // remotePath returns the quoted full path with a space on each side, so it can follow
            // the script name directly.
            filename = remotePath(upgradesDir.toString(), filename);
            // readResponse has no drain step of its own, so leftovers are cleared before the
            // command is sent.
            sshSession.getShell().clearStdout();
            cmd = "sudo /usr/sms/bin/upgrade.sh " + filename;
            sshSession.getShell().sendLine(cmd);
            result = readResponse(30 * 60 * 1000);
            logCommand(cmd + "\n", result);

            // The exit status is read before cd - so it reflects the upgrade script. Success
            // returns the upgrade text; every other path returns null.
            String exitcode = getExitCode();
            logCommand("echo $?", exitcode);
            logCommand("cd -", sshSession.getShell().runCommand("cd -"));

            if (-1 != exitcode.indexOf("0"))
            {
                return result;
            }
            else
            {
                this.receiver.info("Upgrade failed with code: " + exitcode);
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());

            disconnect();
        }
        catch (SshSession.ShellTimeoutException e)
        {
            this.commLog.log("Upgrade timedout");
            this.receiver.info("Upgrade timedout, but it may have still completed");
            this.receiver.info("Try again, or attempt to complete the last steps separately!");
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
            this.receiver.info("Problem during upgrade:" + e2);
            this.commLog.log("Problem during upgrade: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return null;
    }

    /** Returns the exit code of the last session command ("echo $?") */
    final String getExitCode() throws IOException
    {
        // lastLine keeps the last non-blank piece, so an output such as "0\r\n" gives "0". This
        // call bypasses logCommand, so callers log the status themselves.
        return lastLine(sshSession.getShell().runCommand("echo $?"));
    }

    /** Returns the extended version information about TAS installed */
    final String getVersion()
    {
        // The returned text always starts with this label and ends either with the script output
        // or with 'Indeterminate'.
        String res = "version installed: ";

        try
        {
            syncPrompt();
            String cmd = "sudo /usr/sms/bin/.getProdVersion.sh";
            String result = runCommand(cmd);
            String exitcode = getExitCode();

            if (-1 != exitcode.indexOf("0"))
            {
                // advancedSecurity is written under the object's lock, like the writes in
                // getSystemInfo and the read in isRadiusManaged.
                synchronized (this)
                {
                    if (result.contains("Advanced Security is ON"))
                    {
                        advancedSecurity = true;
                    }
                    else
                        advancedSecurity = false;
                }
                res += result;
            }
            else
                res+= "Indeterminate\n";
        }
        catch (Exception e)
        {
            res += "Indeterminate\n";
            this.receiver.info("Problem getting version: " + e);
            this.commLog.log("Exception getting version: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return res;
    }

    /** Gets self's current license key */
    final String getLicenseKey()
    {
        // On success, the whole label is replaced by the raw output of display-tas-id. The label
        // text comes back only when the command fails.
        String licenseKey = " License File installed: ";

        try
        {
            syncPrompt();

            licenseKey = runCommand("display-tas-id");

        }
        catch (Exception e)
        {
            this.receiver.info("Problem getting licensing key: " + e);
            this.commLog.log("Exception getting licensing key: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return licenseKey;
    }

    /** Checks the directory and returns true if there are any files that have modification times older than 365 days */
    final boolean hasFilesOlderThan(int days, TasRemoteAdmin.RemoteDir dir)
    {
        // The age limit comes from the local day_count of 365. find lists the entries under dir
        // with -mtime +365 and wc -l counts them, so any count above zero returns true. A reply
        // that is not a number fails in parseInt and gives false.
        boolean status = false;

        try
        {
            syncPrompt();

            int day_count = 365;

            String result = runCommand("find " + dir.toString() + "/. -mtime +" + day_count + " | wc -l");

            if (result != null && result.trim().length() > 0)
            {
                if (Integer.parseInt(result.trim()) > 0) status = true;
            }
        }
        catch (Exception e)
        {
            this.receiver.info("Problem determining number of files in directory: " + e);
            this.commLog.log("Exception determining number of files in directory: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return status;
    }

    /** Fetches number of KB remaining of free disk space */
    final long getFreeDiskSpace()
    {
        // -1 means unknown: fewer than two output lines, no line starting with '/', or a value
        // that does not parse.
        try
        {
            syncPrompt();

            String res = runCommand("df /usr/sms/data");

            // df prints a header line and then one line per filesystem. Only a line that starts
            // with a device path is used.
            String[] lines = res.split("\\r\\n");
            if (lines.length <= 1) return -1;

            for (String line: lines)
            {
                // Trouble if this changes...
                if (line.startsWith("/"))
                {
                    // Runs of whitespace become ';' so the columns split cleanly. '/dev/sda3
                    // 1000  400  600 40% /usr/sms/data' gives fields[3] = '600'.
                    line = line.replaceAll("\\s{1,}", ";");

                    String[] fields = line.split(";");

                    if (fields.length > 3)
                    {
                        // KB Remaining column
                        String kb_remaining_str = fields[3];

                        if (kb_remaining_str != null && kb_remaining_str.length() > 0)
                        {
                            return Long.parseLong(kb_remaining_str);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            this.receiver.info("Problem determining remaining disk space: " + e);
            this.commLog.log("Exception determining remaining disk space: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return -1;
    }

    /** Checks set requirements
     * @return If not enough space on the HD, returns error string, this includes fetching the upgrade file size to
     *         compare system remaining HD space, on success returns null
     **/
    final String checkUpgradeSpace(String fileName)
    {
        try
        {
            // upgradeFileKbs stays null when no file name is given. Free space is then only
            // reported, and no limit is enforced.
            Long upgradeFileKbs = null;

            // Use command if filename was passed
            if (fileName != null)
            {
                syncPrompt();

                // stat -c %s prints the size in bytes, which is divided by 1024 to give KB. If the
                // output is not a number, parseLongOrNull gives null, and unboxing it throws. The
                // catch then returns the 'Cannot determine' message.
                String res = runCommand("stat -c %s" + remotePath(upgradesDir.toString(), fileName));

                upgradeFileKbs = parseLongOrNull(res) / 1024;
            }

            // Slots 0 and 1 hold the device and free KB for '/', and slots 2 and 3 the same for
            // /usr/sms/data. A slot stays null when its df line is not found.
            String[] dfCmd = new String[4];
            String[] lines, fields;

            syncPrompt();

            String res = runCommand("df /");
            lines = res.split("\\r\\n");
            if (lines.length > 1)
            {
                for (String line: lines)
                {
                    // Trouble if this changes...
                    if (line.startsWith("/"))
                    {
                        line = line.replaceAll("\\s{1,}", ";");

                        fields = line.split(";");

                        if (fields.length > 3)
                        {
                            // KB Remaining column
                            if (fields[3] != null && fields[3].length() > 0)
                            {
                                dfCmd[0] = fields[0];
                                dfCmd[1] = fields[3];
                            }
                        }
                    }
                }
            }

            res = runCommand("df /usr/sms/data");
            lines = res.split("\\r\\n");
            if (lines.length > 1)
            {
                for (String line: lines)
                {
                    // Trouble if this changes...
                    if (line.startsWith("/"))
                    {
                        line = line.replaceAll("\\s{1,}", ";");

                        fields = line.split(";");
                        if (fields.length > 3)
                        {
                            // KB Remaining column
                            if (fields[3] != null && fields[3].length() > 0)
                            {
                                dfCmd[2] = fields[0];
                                dfCmd[3] = fields[3];
                            }
                        }
                    }
                }
            }

            // Equal device names mean both paths share one partition, so a single check applies:
            // free KB must be at least twice the file size. A file of 512000 KB needs 1024000 KB.
            // Objects.equals also treats two null devices as equal.
            if (Objects.equals(dfCmd[0], dfCmd[2]))
            {
                this.receiver.info("Hard drive remaining: " + dfCmd[1] + " KBs");

                Long NumKbs;
                // KB Remaining column
                if (upgradeFileKbs != null)
                {
                    if ((NumKbs = parseLongOrNull(dfCmd[1])) != null)
                    {
                        if (NumKbs < (upgradeFileKbs << 1L))
                        {
                            this.receiver.info("Warning not enough space to perform upgrade, estimated to need " + (upgradeFileKbs << 1L)  + " KBs");
                            return "Not enough space to perform the upgrade";
                        }
                    }
                }
            }
            else
            {
                // Separate partitions: the OS side must have 2097152 KB (2 GiB) free, and the data
                // side twice the file size. A free value that does not parse skips its check.
                this.receiver.info("OS Hard drive partition remaining: " + dfCmd[1] + " KBs");
                this.receiver.info("TAS Hard drive partition remaining: " + dfCmd[3] + " KBs");

                if (upgradeFileKbs != null)
                {
                    Long NumKbs = parseLongOrNull(dfCmd[1]);
                    if (NumKbs != null)
                    {
                        if (NumKbs < 2097152L)
                        {
                            String message = "Warning not enough space on OS partition to perform upgrade, estimated to need 2097152 KBs";
                            this.receiver.info(message);
                            return "Not enough space to perform the upgrade";
                        }
                    }

                    NumKbs = parseLongOrNull(dfCmd[3]);
                    if (NumKbs != null)
                    {
                        if (NumKbs < (upgradeFileKbs << 1L))
                        {
                            String message = "Warning not enough space on TAS partition to perform upgrade, estimated to need " + (upgradeFileKbs << 1L) + " KBs";
                            this.receiver.info(message);
                            return "Not enough space to perform the upgrade";
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            this.receiver.info("Problem determining remaining disk space: " + e);
            this.commLog.log("Exception determining remaining disk space: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());

            return "Cannot determine HD space to check for minimum requirements";
        }

        return null;
    }

    /** Fetches the disk usage in percent */
    final int getDiskUsagePercent()
    {
        try
        {
            syncPrompt();

            String res = runCommand("df /usr/sms/data");
            int idx;

            // A '%' at index 20 or earlier counts as no usable data line and gives -1. The value
            // is read from the four characters before the last '%': in '... 1234   40%
            // /usr/sms/data' they are '  40', trimmed to 40.
            if ((idx=res.lastIndexOf("%")) <= 20) return -1;

            // Get the 4 characters before that...
            res = res.substring(idx-4, idx);

            return Integer.parseInt(res.trim());
        }
        catch (Exception e)
        {
            this.receiver.info("Problem determining disk usage %: " + e);
            this.commLog.log("Exception determining disk usage %: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return -1;
    }

    /** Runs save logs */
    final boolean saveLogs()
    {
        try
        {
            // Success requires the script to print the line naming the created archive. The first
            // output must come within one minute, and lines are echoed to the user.
            syncPrompt();
            // Wait up to a minute for response
            String result = executeCommand("sudo /usr/sms/bin/save_logs.sh", 60 * 1000, true);

            if (result == null) result="------Error during save logs-------";
            if (-1 != result.indexOf("Created file /usr/sms/taslogs.jar"))
            {
                return true;
            }
            else
            {
                result += "------Save Logs failed-------";
                this.receiver.info(result);
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (IOException e)
        {
            this.receiver.info("Problem during save_logs: " + e);
            this.commLog.log("Problem during save_logs: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /**
     * The old password is checked locally against the one stored by connect or by the last
     * successful change. A mismatch returns false without any remote command.
     */
    final boolean changeCfguserPassword(String old_pw, String new_pw1, String new_pw2)
    {
        if (old_pw.equals(password))
        {
            try
            {
                syncPrompt();

                // History is switched off around the change, so the line carrying the new password
                // is not kept in the remote shell history. The command goes to the shell directly,
                // so logCommand never records it; only its exit status is logged.
                runCommand("set +o history");
                // new_pw2 is passed first and new_pw1 second. quoteArg keeps leading and trailing
                // spaces, which shellQuote would trim.
                sshSession.getShell().runCommand("sudo /usr/sms/bin/.chgCfguserPwd.sh " + quoteArg(new_pw2) + " " + quoteArg(new_pw1));
                String exit_str = getExitCode();

                logCommand("echo $?", exit_str);

                runCommand("set -o history");

                if (-1 != exit_str.indexOf("0"))
                {
                    // The stored password follows the change, so a later change is checked against
                    // the new value.
                    password = new_pw2;
                    return true;
                }
                else
                    this.receiver.info("Change cfguser password failed code: " + exit_str);
            }
            catch (SocketException e)
            {
                this.receiver.error("Connection error: " + e.getMessage());
                this.commLog.log("SSH: " + sshSession.getFullLog());
                disconnect();
            }
            catch (IOException e)
            {
                this.receiver.info("Problem during cfguser password change: " + e);
                this.commLog.log("Exception during cfguser password change: " + e);
                this.commLog.log("SSH: " + sshSession.getFullLog());
            }
        }
        else
            receiver.info("Error: Old password is incorrect");

        return false;
    }

    /**
     * The new password is passed twice, the second time as its confirmation. The command bypasses
     * runCommand, so its arguments are not logged. A failed status is mapped through
     * passwordErrors, and only on failure is the command output shown.
     */
    final boolean changeMysqlRootPassword(String old_pw, String new_pw)
    {
        try
        {
            syncPrompt();
            String result = sshSession.getShell().runCommand("chg-mysql-root-password " + quoteArg(old_pw) + " " + quoteArg(new_pw) + " " + quoteArg(new_pw));
            String exit_str = getExitCode();
            logCommand("echo $?", exit_str);
            if (-1 != exit_str.indexOf("0"))
            {
                return true;
            }
            else
                this.receiver.info("Change MySql Root password failed: " + ErrorCodes.codeToMessage(ErrorCodes.passwordErrors, exit_str));

            this.receiver.info("Output: \n" + result);
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (IOException e)
        {
            this.receiver.info("Problem during MYSQL password change: " + e);
            this.commLog.log("Exception during MYSQL password change: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }
        return false;
    }

    /**
     * Works like changeMysqlRootPassword, with a different script. Its status is mapped through
     * tasPasswordErrors, whose entry 1 covers the case where the server must be stopped first.
     */
    final boolean changeMysqlTasPassword(String old_pw, String new_pw)
    {
        try
        {
            syncPrompt();
            String result = sshSession.getShell().runCommand("chg-mysql-tas-password " + quoteArg(old_pw) + " " + quoteArg(new_pw) + " " + quoteArg(new_pw));
            String exit_str = getExitCode();
            logCommand("echo $?", exit_str);
            if (-1 != exit_str.indexOf("0"))
            {
                return true;
            }
            else
                this.receiver.info("Change MySql TAS/sms password failed: " + ErrorCodes.codeToMessage(ErrorCodes.tasPasswordErrors, exit_str));

            this.receiver.info("Output: \n" + result);
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (IOException e)
        {
            this.receiver.info("Problem during MYSQL password change: " + e);
            this.commLog.log("Exception during MYSQL password change: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /**
     * Returns true when more test servers are provisioned than the license's max_ts allows. It
     * returns false when they fit or when either number cannot be parsed. Connection failures
     * propagate to the caller.
     */
    final boolean checkMaxTsLimit(String licenseFile) throws Exception
    {
        String result;

        syncPrompt();
        // The mysql client counts the rows of ts_tbl in the sms database. The count is stored in
        // the shell variable db and then echoed on its own, so the next result holds just the
        // number.
        runCommand("export db=`mysql --defaults-extra-file=/etc/mysql/mylogin.cnf  -e \"select count(*) from ts_tbl\" -B -r -N sms`");
        result = runCommand("echo $db");
        String provisTs = result.trim();
        result = runCommand("grep \"'max_ts'\"" + remotePath(licensesDir.toString(), licenseFile));
        try
        {
            // The license file holds a 'max_ts','N' pair, and N is read up to the next quote. A
            // line containing ('max_ts','32') gives 32.
            String key = "'max_ts','";
            int idx = result.indexOf(key);
            int provsTs = Integer.parseInt(provisTs);

            int idx2 = result.indexOf("'", idx+key.length());
            int maxTs = Integer.parseInt(result.substring(idx+key.length(), idx2));
            commLog.log("max_ts license check:  provisioned_ts=" + provsTs + " -> new_max_ts=" + maxTs);
            return provsTs > maxTs;
        }
        catch (Exception e)
        {
            commLog.log("Unable to confirm max_ts limit is enough: " + provisTs + " vs " + result);
        }

        return false;
    }

    /** Lists all files matching fileFilter in the current directory */
    private List<RemoteFile> listFilesOf(FileType fileFilter) throws Exception
    {
        // Runs one ls per glob of the filter in the shell's current folder, so callers must cd
        // into the folder first. Output for a glob whose ls status lacks 0 is skipped, such as a
        // glob that matches nothing. The list is never null but may be empty.
        String res, ret;
        RemoteFile.Mode mode;
        List<RemoteFile> remote_files;
        int idx;

        syncPrompt();

        remote_files = new ArrayList<>();
        for (idx=0; idx < fileFilter.getCount(); idx++)
        {
            String filter = fileFilter.getGlob(idx);

            res = runCommand(RemoteFile.LS_COMMAND + filter);

            ret = getExitCode();
            logCommand("echo $?",ret);

            if (-1 != ret.indexOf("0"))
            {
                mode = RemoteFile.Mode.NORMAL;
                // Can get multiple responses, depending on the file types
                remote_files.addAll(RemoteFile.parseListing(res));
            }
        }

        return  remote_files;
    }

    final List<RemoteFile> listBackupFiles()
    {
        // Creates the backups folder if needed, enters it, lists both backup globs and returns
        // with cd -. Any exception gives null.
        List<RemoteFile> remote_files = null;

        try
        {
            sshSession.getShell().runCommand("mkdir -p " + TasRemoteAdmin.backupsDir.toString());

            sshSession.getShell().runCommand("cd " + TasRemoteAdmin.backupsDir.toString());

            remote_files = listFilesOf(TasRemoteAdmin.backupFileType);

            sshSession.getShell().runCommand("cd -");
        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing backup files: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return remote_files;
    }

    final List<RemoteFile> listFiles(FileType fn_filter)
    {
        // Unlike the other listers, it checks the status of cd and returns null when cd failed, so
        // ls never runs in the wrong folder.
        List<RemoteFile> remote_files = null;

        try
        {
            sshSession.getShell().runCommand("mkdir -p " + fn_filter.getDir());

            sshSession.getShell().runCommand("cd " + fn_filter.getDir());

            String res = sshSession.getShell().runCommand("echo $?");

            if (-1 == res.indexOf("0")) return null;

            remote_files = listFilesOf(fn_filter);

            sshSession.getShell().runCommand("cd -");
        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing files: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return remote_files;
    }

    final List<RemoteFile> listLicenseFiles()
    {
        // Same pattern as listBackupFiles, for the license folder and the *.sql glob.
        List<RemoteFile> remote_files = null;

        try
        {
            sshSession.getShell().runCommand("mkdir -p " + TasRemoteAdmin.licensesDir);

            sshSession.getShell().runCommand("cd " + TasRemoteAdmin.licensesDir);

            remote_files = listFilesOf(TasRemoteAdmin.licenseFileType);

            sshSession.getShell().runCommand("cd -");
        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing license files: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return remote_files;
    }

    /** Read license. If include downloaded is true, and a downloaded license file exists, that is returned.
     * The file parameter is ignored if there is a downloaded file */
    final String readLicense(String file, boolean include_downloaded)
    {
        // With include_downloaded set, the downloaded license wins over the requested file;
        // otherwise the file is looked up under .current. For file 'x.sql' without a download, the
        // path becomes ' '/usr/sms/data/licenses/.current/x.sql' '.
        String downloaded_str="";

        if (include_downloaded)
        {
            if (hasDownloadedLicense())
            {
                file = ".download/license.sql";
                downloaded_str = "\n--DOWNLOADED LICENSE FROM LICENSE SERVER--\n";
            }
            else
                file = ".current/" + file;
        }

        file = remotePath(licensesDir.toString(), file);

        try
        {
            String str;
            {
                // Assume we can just grep out the comments at the beginning and that will be all the information we care about
                str = sshSession.getShell().runCommand("grep \"^#\" " + file);
                // Only comment lines, those starting with #, are fetched. They are expected to
                // carry the readable license details.
                logCommand("grep \"^#\" " + file, str);

                String exitcode = getExitCode();
                logCommand("echo $?", exitcode);

                if (-1 != exitcode.indexOf("0"))
                {
                    // When the output contains four backspace characters, everything before them
                    // and the rest of their line is dropped. If no line feed follows, substring
                    // throws and the method returns null.
                    int idx = str.indexOf("\b\b\b\b");
                    if (idx > 0)
                    {
                        str = str.substring(idx);
                        int idx2 = str.indexOf("\n");
                        str = str.substring(idx2);
                    }

                    // Cut off the MySQL 'sysinfo_tbl' information
                    {
                        // The header text is 41 characters long, so everything up to its end is
                        // cut. NUL characters in what remains become spaces.
                        int idx_chop_place = str.indexOf("# Table structure for table 'sysinfo_tbl'");

                        if (idx_chop_place > 0)
                        {
                            str = str.substring(idx_chop_place+41);
                            str = str.replace('\0', ' ');
                        }
                    }

                    // Text under 10 characters counts as empty. The '#' marks are then blanked out
                    // so the header reads as plain text.
                    if (str.length() < 10) str = "";
                    return downloaded_str+str.replace('#', ' ');
                }

            }
        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing license files: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return null;
    }

    /** Gets Admin.log contents */
    final String readAdminLog()
    {
        // Uses the same cleanup as readFile. It returns null when cat fails or throws.
        try
        {
            String str;
            {
                str = sshSession.getShell().runCommand("cat /usr/sms/data/admin.log ");
                logCommand("cat /usr/sms/data/admin.log ", str);

                String exitcode = getExitCode();
                logCommand("echo $?", exitcode);

                if (-1 != exitcode.indexOf("0"))
                {
                    int idx = str.indexOf("\b\b\b\b");
                    if (idx > 0)
                    {
                        str = str.substring(idx);
                        int idx2 = str.indexOf("\n");
                        str = str.substring(idx2);
                    }

                    if (str.length() < 10) str = "";
                    return str;
                }

            }
        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing admin log: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return null;
    }

    /** Read file on remote box */
    final String readFile(String filepath)
    {
        try
        {
            // The path is passed to cat unquoted, so callers must pass a path that needs no
            // quoting.
            String str = sshSession.getShell().runCommand("cat " + filepath);

            logCommand("cat " + filepath, str);

            String exitcode = getExitCode();
            logCommand("echo $?", exitcode);

            if (-1 != exitcode.indexOf("0"))
            {
                // Text before a run of four backspace characters is dropped up to the next line
                // feed, and replies under 10 characters become "". null means cat failed or an
                // exception occurred.
                int idx = str.indexOf("\b\b\b\b");
                if (idx > 0)
                {
                    str = str.substring(idx);
                    int idx2 = str.indexOf("\n");
                    str = str.substring(idx2);
                }

                if (str.length() < 10) str = "";
                return str;
            }

        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing file: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return null;
    }

    /** Writes the given contents to a file on the remote host */
    final String writeFile(String contents, String filepath)
    {
        // Returns null on success and an error text otherwise. The whole contents are copied to
        // the comm log first.
        commLog.log("Sending data to file "+ filepath + ", data:");
        commLog.log(contents);

        try
        {
            StringReader r = new StringReader(contents);
            LineNumberReader lnr = new LineNumberReader(r);

            // The single > truncates the file and writes a header line. Every later line is
            // appended with >>.
            sshSession.getShell().runCommand("echo \"##TAS Manager Console Generated\" > "+filepath);

            // A StringReader reports ready while it is open, so the loop actually ends when
            // readLine returns null.
            while(lnr.ready())
            {
                String s = lnr.readLine();

                if (s == null) break;

                // Lines are trimmed, so indentation is lost. Each single quote becomes '"'"'
                // (close, insert the quote, reopen), so it's is sent as echo 'it'"'"'s'.
                s = s == null ? "" : s.trim();
                // For SSH, need to do some extra processing
                s = s.replace("'", "'\"'\"'");
                sshSession.getShell().runCommand("echo '"+s+"' >> " + filepath);
            }

            // Only the status of the last echo is checked.
            String exitcode = getExitCode();
            logCommand("echo $?", exitcode);

            if (-1 != exitcode.indexOf("0"))
            {
                return null;
            }
            else
                return "There was an error";

        }
        catch (Exception e)
        {
            this.commLog.log("Exception listing file: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return "There was an exception";
    }

    /**
     * Deletes a remote host file
     */
    final boolean deleteFile(RemoteDir dir, String filepath)
    {
        try
        {
            // rm -f also exits with 0 for a file that does not exist, so a missing file gives true
            // as well.
            String cmd = "rm -f " + remotePath(dir.toString(), filepath);

            String str = sshSession.getShell().runCommand(cmd);
            logCommand(cmd, str);

            String exitcode = getExitCode();
            logCommand("echo $?", exitcode);

            if (-1 != exitcode.indexOf("0"))
                return true;

        }
        catch (SocketException e)
        {
            receiver.error("Connection error: " + e.getMessage());
            disconnect();
        }
        catch (IOException e)
        {
            this.commLog.log("Exception during delete: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /**
     * Deletes a remote host directory
     */
    final boolean deleteDir(RemoteDir dir, String filepath)
    {
        try
        {
            // remotePath quotes the name. The folder is removed together with everything below it.
            String cmd = "rm -rf " + remotePath(dir.toString(), filepath);

            String str = sshSession.getShell().runCommand(cmd);
            logCommand(cmd, str);

            String exitcode = getExitCode();
            logCommand("echo $?", exitcode);

            if (-1 != exitcode.indexOf("0"))
                return true;

        }
        catch (SocketException e)
        {
            receiver.error("Connection error: " + e.getMessage());
            disconnect();
        }
        catch (IOException e)
        {
            this.commLog.log("Exception during deleteDir: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /**
     * Uploads a file to the TAS over SCP
     * @param local_filepath The complete path (including filename) to upload
     * @param target_filepath The target path, including the filename
     */
    final String uploadFile(String local_filepath, String target_filepath, ProgressMonitor pm)
    {
        // Returns null on success or an error text. Swing progress updates are posted with
        // invokeLater, so the dialog is changed on the event dispatch thread.
        commLog.log("Uploading: " + local_filepath + " to:" + target_filepath);

        String msg=null;

        try
        {
            try
            {
                // Wait onscreen while uploading
                SwingUtilities.invokeLater(new ProgressUpdate(3, "Starting Transfer", pm));

                SshSession.TransferListener ls = new SshSession.TransferListener()
                {
                    // totalBytes starts as the local file size and only grows if the transfer
                    // reports a larger one. lastUpdateSecs throttles dialog updates, and
                    // lastPercent keeps the shown percentage from going backwards.
                    private long totalBytes, lastUpdateSecs, bytesSent;
                    private String msgPrompt;
                    private int lastPercent;

                    {
                        this.lastPercent = 0;
                        this.lastUpdateSecs = 0;
                        this.totalBytes = (new File(local_filepath)).length();
                        // Sizes are shown in whole units of 1,000,000 bytes, so a 2,500,000-byte
                        // file shows ' of 2MB'.
                        this.msgPrompt=" of " + totalBytes/1000000 + "MB";
                        bytesSent = 0;
                        long currentTimeMillis = System.currentTimeMillis();
                    }

                    @Override
                    public final void onProgress(long totalBytes)
                    {
                        if (totalBytes > this.totalBytes) this.totalBytes = totalBytes;
                        this.msgPrompt=" of " + this.totalBytes/1000000 + "MB";
                        commLog.log("Setup upload filesize:" + this.totalBytes / 1024 + "KB");
                    }

                    @Override
                    public final void init(int op, String s, String d, long max)
                    {
                        if (max > totalBytes) totalBytes = max;
                        this.msgPrompt=" of " + this.totalBytes/1000000 + "MB";
                        commLog.log("Start uploading file from:" + s + " to:" + d + "Total file size:" + totalBytes/1024 + "KB");
                    }

                    @Override
                    public final boolean count(long bytesSoFar)
                    {
                        // A count of -1 is logged as a retry, and any other non-positive count as
                        // unknown. In both cases the transfer continues unless the dialog was
                        // cancelled.
                        if (bytesSoFar <= 0)
                        {
                            if (bytesSoFar == -1)
                            {
                                AppLogger.log("FileUpload Retrying... @" + bytesSoFar);
                            }
                            else
                            {
                                commLog.log("Upload unknown indication: " + bytesSoFar);
                                AppLogger.log("FileUpload unknown indication: " + bytesSoFar);
                            }

                            return !pm.isCanceled();
                        }

                        bytesSent = bytesSoFar;
                        final long now = System.currentTimeMillis();

                        long nowSecs = now / 1000;
                        // For example, 750,000 of 3,000,000 bytes gives 25.
                        int percent = (int)(bytesSent*100F/totalBytes);
                        // An update is posted only if the percentage has not dropped and the
                        // current second is past lastUpdateSecs. Setting that to now+2 keeps posts
                        // at least three seconds apart.
                        if (!pm.isCanceled() && percent >= lastPercent)
                            if (nowSecs > lastUpdateSecs)
                            {
                                SwingUtilities.invokeLater(new ProgressUpdate(percent, "Uploaded " + bytesSent/1000000 + msgPrompt, pm));
                                lastPercent = percent;
                                lastUpdateSecs = nowSecs+2;
                            }

                        // User Canceled dialog!
                        if (pm.isCanceled())
                        {
                            commLog.log("Upload canceled");
                            AppLogger.log("FileUpload Canceled");
                            return false;
                        }

                        // true means continue
                        return true;
                    }

                    @Override
                    public final void end()
                    {
                        commLog.log("Download finished");
                    }
                };

                // With the SCP session down, the upload is skipped and the session's status text
                // is returned.
                if (scpSession.isConnected() && scpSession.uploadFile(new File(local_filepath), target_filepath, ls))
                {
                    commLog.log("Uploaded");
                    SwingUtilities.invokeLater(new ProgressUpdate(100, "Upload complete, reloading file list", pm));
                }
                else
                {
                    msg = scpSession.describeStatus();
                    commLog.log("SSH Error: " + scpSession.getFullLog());
                }

                // Group permissions are set on the target whether or not the upload worked. Errors
                // from chmod are only logged.
                String cmd = "chmod g+rwx " + shellQuote(target_filepath);

                logCommand(cmd, sshSession.getShell().runCommand(cmd)+" (ANY ERRORS CAN BE IGNORED)");
                return msg;
            }
            catch (Exception e)
            {
                // The outer handler below sees only exceptions raised inside this handler itself,
                // such as while writing the session log.
                e.printStackTrace();
                this.commLog.log("Exception: " + e);
                commLog.log("SSH: " + sshSession.getFullLog());
                return "Problem during file upload: " + e.getMessage();
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
            commLog.log("SSH Exception: " + e2);
            commLog.log("SSH: " + sshSession.getFullLog());
            return "Unknown problem during file upload";
        }
    }

    /**
     * Copies a file from the TAS over SCP
     */
    final String downloadFile(String remoteFn, String localFn, ProgressMonitor pm)
    {
        commLog.log("Downloading: " + remoteFn + " to:" + localFn);
        // Returns null on success and a message on failure. pm may be null, in which case progress
        // goes to the receiver as text.
        boolean status = false;

        try
        {
            try
            {

                if (pm != null)
                {
                    // Wait onscreen while downloading
                    SwingUtilities.invokeLater(new ProgressUpdate(3, "Starting Transfer", pm));
                }

                SshSession.TransferListener ls = new SshSession.TransferListener()
                {
                    // Note, starting guess is 100K
                    private long lastTimeMillis, totalBytes;

                    private int lastPercent, stepPercent;
                    {
                        this.lastTimeMillis = System.currentTimeMillis();
                        this.totalBytes = 100000L;
                        this.stepPercent = 5;
                        this.lastPercent = 0;
                    }

                    @Override
                    public final void onProgress(long totalBytes)
                    {
                        this.totalBytes = totalBytes;
                        // Files above 100,000 bytes report in 1% steps, and smaller files in 5%
                        // steps.
                        this.stepPercent = totalBytes > 100000L ? 1 : 5;
                        commLog.log("Setup download filesize:" + this.totalBytes / 1024 + "KB");
                        receiver.info("Setup download filesize:" + this.totalBytes / 1024 + "KB");
                    }

                    @Override
                    public final void init(int op, String s, String d, long max)
                    {
                        this.totalBytes = max;
                        stepPercent = this.totalBytes > 100000L ? 1 : 5;
                        commLog.log("Start downloading file from:" + s + " to:" + d + "Total file size:" + totalBytes/1024 + "KB");
                    }

                    @Override
                    public final boolean count(long totalBytes)
                    {
                        if (totalBytes <= 0)
                        {
                            commLog.log("Download unknown indication: " + totalBytes);
                            AppLogger.log("FileDownload unknown indication: " + totalBytes);

                            if (pm != null)
                                return !pm.isCanceled();

                            return true;
                        }

                        // Integer math: 250,000 of 1,000,000 bytes gives 25.
                        int percent = (int)(totalBytes*100/this.totalBytes);

                        final long now = System.currentTimeMillis();

                        // An update fires when the percentage has moved more than one step past
                        // the last shown value, or after 5 s with any gain. With step 1 and last
                        // 25, 27 fires at once, while 26 waits for the 5 s mark.
                        if ((percent > this.lastPercent+stepPercent) || ((now - lastTimeMillis) > 5000 && percent > this.lastPercent))
                        {
                            lastTimeMillis = now;
                            this.lastPercent = percent;

                            String msg = "Bytes Remaining: " + (this.totalBytes-totalBytes);
                            if (pm != null)
                                SwingUtilities.invokeLater(new ProgressUpdate(percent, msg, pm));
                            else
                                receiver.info(percent + "% Complete, " + (this.totalBytes-totalBytes) / 1024 + "KB Remaining");
                        }

                        // User Canceled dialog!
                        if (pm != null && pm.isCanceled())
                        {
                            commLog.log("Download canceled");
                            AppLogger.log("FileDownload Canceled");
                            receiver.info("Canceled");
                            return false;
                        }

                        // true means continue
                        return true;
                    }

                    @Override
                    public final void end()
                    {
                        commLog.log("Download finished");
                        receiver.info("Download completed");
                    }
                };

                if (scpSession.downloadFile(remoteFn, localFn, ls))
                {
                    commLog.log("Downloaded");
                    status = true;
                }
                else
                {
                    commLog.log("SSH Error: " + scpSession.getFullLog());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.commLog.log("Exception: " + e);
                commLog.log("SSH: " + sshSession.getFullLog());
                return "Problem during file download: " + e.getMessage();
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
            commLog.log("SSH Exception: " + e2);
            commLog.log("SSH: " + sshSession.getFullLog());
            return null;
        }

        return status ? null : "Failed to download";
    }

    /** Starts dashboard */
    final boolean startDashboard()
    {
        // Success is judged from the output text, ignoring case: the script must print 'dashboard
        // started'.
        try
        {
            syncPrompt();
            String cmd = "sudo /usr/sms/bin/dashAdmin.sh start mgr";
            String result = runCommand(cmd);

            if (-1 != result.toLowerCase().indexOf("dashboard started"))
            {
                return true;
            }
            else
            {
                this.receiver.info("Failed to start Dashboard: " + result);
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.receiver.info("Problem starting Dashboard: " + e2);
            this.commLog.log("Problem starting Dashboard: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Stops dashboard */
    final boolean stopDashboard()
    {
        // Success requires 'dashboard stopped' in the output, ignoring case. Anything else is
        // shown to the user as a failure.
        try
        {
            syncPrompt();
            String cmd = "sudo /usr/sms/bin/dashAdmin.sh stop mgr";
            String result = runCommand(cmd);

            if (-1 != result.toLowerCase().indexOf("dashboard stopped"))
            {
                return true;
            }
            else
            {
                this.receiver.info("Failed to stop Dashboard: " + result);
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.receiver.info("Problem stopping Dashboard: " + e2);
            this.commLog.log("Problem stopping Dashboard: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Restarts dashboard */
    final boolean restartDashboard()
    {
        // A restart counts as successful when the output contains 'dashboard started', ignoring
        // case.
        try
        {
            syncPrompt();
            String cmd = "sudo /usr/sms/bin/dashAdmin.sh restart mgr";
            String result = runCommand(cmd);

            if (-1 != result.toLowerCase().indexOf("dashboard started"))
            {
                return true;
            }
            else
            {
                this.receiver.info("Failed to restart Dashboard: " + result);
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.receiver.info("Problem restarting Dashboard: " + e2);
            this.commLog.log("Problem restarting Dashboard: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Checks if dashboard is running.
     * If msg_to_recv is true, error output goes to the comm log instead of the receiver */
    final boolean checkDashboard(boolean msg_to_recv)
    {
        // Returns true only when the output says 'is running at PID'. Output containing 'dashboard
        // is' is shown to the user unless msg_to_recv is set and it starts with ERROR.
        try
        {
            syncPrompt();
            String cmd = "sudo /usr/sms/bin/dashAdmin.sh check";
            String result = runCommand(cmd);

            if (-1 != result.toLowerCase().indexOf("dashboard is"))
            {
                if (msg_to_recv && result.startsWith("ERROR"))
                    this.commLog.log(result);
                else
                    this.receiver.info(result);

                return -1 != result.indexOf("is running at PID");
            }
            else if (msg_to_recv)
            {
                this.commLog.log("Failed to check Dashboard: " + result);
            }
            else
            {
                this.receiver.info("Failed to check Dashboard: " + result);
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.receiver.info("Problem checking Dashboard: " + e2);
            this.commLog.log("Problem checking Dashboard: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Starts TAS */
    final boolean startTas()
    {
        try
        {
            // Returns true at once if a server process is already found. Otherwise success means
            // the start script printed 'Starting TAS'.
            syncPrompt();

            if (isTasRunning(false))
                return true;

            syncPrompt();

            syncPrompt();
            String cmd = "sudo /usr/sms/bin/sms_server.sh start mgr";
            String result = runCommand(cmd);

            if (-1 != result.indexOf("Starting TAS"))
            {
                return true;
            }
            else
            {
                this.receiver.info("Failed to start TAS: " + result);
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.receiver.info("Problem starting TAS: " + e2);
            this.commLog.log("Problem starting TAS: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }
        return false;
    }

    /** Stops TAS.  0 = success (or not running), 1 = stopped with a warning, -1 = error
     *  forcefully adds the -force option to the stop command
     */
    final int stopTas(boolean forcefully)
    {
        try
        {
            // isTasRunning(true) also runs tascheck and shows its output to the user before the
            // stop is attempted.
            if (!isTasRunning(true))
            {
                return 0;
            }

            {
                syncPrompt();
                String cmd = "tasstop";
                if (forcefully) cmd += " -force ";

                // Long command, because of delay first issuing this command.
                String result = executeCommand(cmd, 90 * 1000, true);

                // The first output must come within 90 s. 'Shutdown initiated' means success and
                // returns 0. Otherwise a status containing 2 returns 1, and anything else falls
                // through to -1.
                if (-1 != result.indexOf("Shutdown initiated"))
                {
                    commLog.log("TAS Shutdown initiated: \n" + result);

                    return 0;
                }
                else
                {
                    String exit_str = sshSession.getShell().runCommand("echo $?");
                    // Exit code 2 is reported as a warning
                    if (-1 != exit_str.indexOf("2"))
                    {
                        commLog.log("TAS Shutdown warning: \n" + result);

                        return 1;
                    }

                    this.receiver.info("Failed to stop TAS: " + result);
                }
            }
        }
        catch (SocketException e)
        {
            this.commLog.log("TAS Stop Returning -1: " + e);

            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.receiver.info("Problem stopping TAS: " + e2);
            this.commLog.log("Problem stopping TAS: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return -1;
    }

    /** Terminates TAS the hard way by killing manager process */
    final boolean forceStopTas() throws Exception
    {
        try
        {
            // A server that is not running counts as success. The kill script's result is judged
            // by its exit status. On a socket error, the connection is closed and true is
            // returned.
            if (!isTasRunning(true))
                return true;

            String str;
            syncPrompt();

            String cmd = "sudo /usr/sms/bin/taskill.sh -9";

            runCommand(cmd);
            str = getExitCode();

            logCommand("echo $?", str);

            if (-1 != str.indexOf("0"))
            {
                return true;
            }
            else
            {
                this.commLog.log("Forced TAS shutdown failed");
                return false;
            }

        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
            return true;
        }
        catch (Exception e)
        {
            this.commLog.log("Problem terminating TAS: " + e);
            this.receiver.info("Problem terminating TAS: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());

            return false;
        }
    }

    final boolean isUbuntu()
    {
        // The answer is cached in tasDetected for the life of the object, and connect does not
        // reset it. The field is set to false before the probe, so any failure leaves false.
        if (tasDetected == null)
        {
            tasDetected = false;
            try
            {
                syncPrompt();
                // The host is detected when listing /ubuntu succeeds, that is, when the status
                // contains 0.
                runCommand("ls --color=never /ubuntu");
                String exitcode = runCommand("echo $?");
                if (-1 != exitcode.indexOf("0")) tasDetected = true;
            }
            catch (SocketException e)
            {
                this.receiver.error("Connection error: " + e.getMessage());
                this.commLog.log("SSH: " + sshSession.getFullLog());
                disconnect();
            }
            catch (Exception e)
            {
                this.commLog.log("Exception while checking for TAS: " + e);
                this.commLog.log("SSH: " + sshSession.getFullLog());
            }

            // The inner call finds tasDetected already set and just returns it, so the line prints
            // only when the probe was negative.
            if (!isUbuntu())
            {
                System.out.println("UBUNTU: " + tasDetected);
            }
        }
        return tasDetected;
    }

    /** Returns true is TAS is running */
    final boolean isTasRunning(boolean recindicate)
    {
        try
        {
            // A java process whose ps line contains '-server' counts as running. Output of 10
            // characters or less counts as not running.
            String grep_cmd = "-server";

            {
                syncPrompt();
                String result = runCommand("ps -efw | grep " + grep_cmd + " | grep java | grep -v grep");

                String exitcode = getExitCode();

                logCommand("echo $?", exitcode);

                // With recindicate set, tascheck also runs and its output goes to the user. It
                // does not affect the result.
                if (recindicate)
                {
                    String check_result = runCommand("tascheck");
                    exitcode = getExitCode();
                    logCommand("echo $?", exitcode);
                    this.receiver.info(check_result);
                }

                // We don't need to check exit-code, since a non-zero exit code will just mean we won't parse an answer from the result, which is what we want anyway
                if (result.length() > 10)
                    return result.indexOf(grep_cmd) > 0;

                return false;
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while checking for TAS: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Returns true if a license downloaded from the license server exists */
    private boolean hasDownloadedLicense()
    {
        try
        {
            // Existence is probed with ls and its status. A null status, or one without 0, means
            // no downloaded license.
            syncPrompt();
            runCommand("ls --color=never -l /usr/sms/data/licenses/.download/license.sql");
            String exitcode = runCommand("echo $?");
            syncPrompt();

            if (exitcode != null)
            {
                if (-1 == exitcode.indexOf("0")) return false;
            }
            else
                return false;

            return true;

        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while checking for TS: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Returns true if a test server is installed */
    final boolean isTestServerInstalled()
    {
        try
        {
            // Two boot-link paths are checked in turn, and the second only when the first is
            // absent. Either one found returns true.
            String exitcode;
            boolean has_tas = false;

            syncPrompt();
            runCommand("ls --color=never -l /etc/LS_rc3.d/S98test_server");
            exitcode = runCommand("echo $?");

            if (exitcode != null)
            {
                if (-1 != exitcode.indexOf("0")) has_tas = true;
            }

            if (!has_tas)
            {
                runCommand("ls --color=never -l /etc/rc2.d/S98test_server");
                exitcode = runCommand("echo $?");

                if (exitcode != null)
                {
                    if (-1 != exitcode.indexOf("0")) has_tas = true;
                }
            }

            syncPrompt();
            if (has_tas || (exitcode != null && -1 != exitcode.indexOf("0"))) return true;
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while checking for TS: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Returns true is TAS is enabled on boot */
    private boolean isTasEnabled()
    {
        try
        {
            // The host is treated as enabled when the boot link for the server exists, judged by
            // the status of ls.
            boolean has_tas = false;

            syncPrompt();
            runCommand("ls /etc/LS_rc3.d/S99sms.server");

            String exitcode = runCommand("echo $?");

            if (exitcode != null)
            {
                if (-1 != exitcode.indexOf("0")) has_tas = true;
            }

            syncPrompt();
            if (has_tas || (exitcode != null && -1 != exitcode.indexOf("0"))) return true;
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while checking for TAS: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Returns true if system is rebooting */
    final boolean rebootSystem()
    {
        try
        {
            syncPrompt();
            // A running upgrade.tsu process blocks the reboot. grep finding a match sets the
            // status to 0, and the method returns false.
            String result = runCommand("ps -ef | grep upgrade.tsu | grep -v grep");
            String exitcode = runCommand("echo $?");

            logCommand("echo $?", exitcode);

            if (exitcode != null)
            {
                if (-1 < exitcode.indexOf("0"))
                {
                    this.receiver.info("Unable to reboot, test server upgrade is still active.\nWait a few minutes and try again");
                    this.commLog.log("TS.tsu still upgrading:\n" + result);
                    return false;
                }
            }

            // Hosts without the reboot script fall back to a plain sudo reboot.
            runCommand("ls /usr/local/bin/.reboot.sh");
            exitcode = runCommand("echo $?");

            boolean wrong_version = !(exitcode != null && -1 != exitcode.indexOf("0"));

            // Without the reboot script fall back to a plain reboot
            if (wrong_version)
            {
                return rebootSystemFallback();
            }

            sshSession.getShell().sendLine("/usr/local/bin/.reboot.sh");

            StringBuilder sb = new StringBuilder();
            String s;
            // Waits up to 15,000 ms (30*500) for output. It stops early on the shutdown message, a
            // password prompt, or the prompt returning.
            long timeout = new Date().getTime()+(30*500);
            while (true)
            {
                if (sshSession.getShell().pendingStdoutCount() <= 0)
                {
                    if (new Date().getTime() > timeout)
                    {
                        this.commLog.log("Command timedout: /usr/local/bin/.reboot.sh");
                        break;
                    }

                    // Use less CPU
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
                else
                {
                    s = sshSession.getShell().drainStdout();
                    sb.append(s);

                    if (-1 != sb.indexOf("The system is going down"))
                        break;
                    else if (hasPasswordPrompt(sb))
                        break;
                    else if (sb.indexOf("<<cfguser>>") >= 0)
                        break;
                }
            }
            String rtn = sb.toString();

            logCommand("/usr/local/bin/.reboot.sh", rtn);

            if (hasPasswordPrompt(sb))
            {
                // The shell is waiting for a password, abort the command
                sshSession.getShell().sendCtrlC();
                throw new IOException("\nCommand not supported by TAS, you may need to restart TAS Manager");
            }

            // Only the shutdown message counts as success. A returned prompt means the reboot did
            // not start.
            if (-1 != rtn.indexOf("The system is going down"))
                return true;

        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while rebooting system: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Reboots with sudo /usr/bin/reboot when the reboot script is not available */
    private boolean rebootSystemFallback()
    {
        try
        {
            sshSession.getShell().sendLine("sudo /usr/bin/reboot\r");

            StringBuilder sb = new StringBuilder();
            String s;
            // Waits up to 10,000 ms (100*100). Besides the shutdown message, 'Stopping' in the
            // output also counts as a started shutdown.
            long timeout = new Date().getTime()+(100*100);

            while (true)
            {
                if (sshSession.getShell().pendingStdoutCount() <= 0)
                {
                    if (new Date().getTime() > timeout)
                    {
                        this.commLog.log("Command timedout: sudo /usr/bin/reboot");
                        break;
                    }

                    // Use less CPU
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
                else
                {
                    s = sshSession.getShell().drainStdout();
                    sb.append(s);

                    if (hasPasswordPrompt(sb))
                        break;
                    else if (-1 != sb.indexOf("The system is going down"))
                        break;
                    else if (-1 != sb.indexOf("Stopping"))
                        break;
                    else if (sb.indexOf("<<cfguser>>") >= 0)
                        break;
                }
            }

            String rtn = sb.toString();

            logCommand("sudo /usr/bin/reboot", rtn);

            if (hasPasswordPrompt(sb))
            {
                // The shell is waiting for a password, abort the command
                sshSession.getShell().sendCtrlC();
                throw new IOException("\nCommand not supported by TAS, you may need to restart TAS Manager");
            }

            if (-1 != rtn.indexOf("The system is going down"))
                return true;
            if (-1 != rtn.indexOf("Stopping"))
                return true;

        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while rebooting system: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Returns true if system accepts a resync */
    final boolean resyncNtp()
    {
        try
        {
            // True only means the command returned within runCommand's limits. Its output and
            // status are not checked.
            syncPrompt();
            runCommand("/usr/local/bin/resync");

            return true;
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while resyncing NTP: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /**
     * Returns the raw ntptrace output, allowing up to 60 s for the first reply, or null on
     * failure.
     */
    final String getNtpStatus()
    {
        try
        {
            syncPrompt();

            String result = executeCommand("/usr/sbin/ntptrace -n", 1000*60, false);

            return result;
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while getting NTP status: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return null;
    }

    /** Returns true is able to install certificates */
    final boolean installCertificate(String cert_filename, String key_filename)
    {
        try
        {
            // True whenever the command returns without an exception. The script's status is not
            // checked. Both names are trimmed and quoted.
            syncPrompt();
            runCommand("sudo /usr/sms/bin/install-certificate.sh " + shellQuote(cert_filename) + " " + shellQuote(key_filename));

            return true;

        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while installing SSL server certificate: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Returns true is able to restore certificates */
    final boolean restoreCertificate()
    {
        try
        {
            // True whenever the script returns without an exception. Its output and status are not
            // checked.
            syncPrompt();
            runCommand("sudo /usr/sms/bin/restore-certificate.sh");

            return true;
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while restoring default server certificate: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Returns true is able to delete all nagios TS entries */
    final boolean deleteNagiosEntries()
    {
        try
        {
            // The first output must come within 10 s, and each line is echoed to the user. The
            // status is not checked.
            syncPrompt();

            executeCommand("/usr/local/bin/delete-nagios-all-ts-entries ", 1000*10, true);

            return true;
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e2)
        {
            this.commLog.log("Exception while deleting Nagios TS entries: " + e2);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Reports the system information and returns the TAS version line, or null */
    final String getSystemInfo()
    {
        try
        {
            // info starts as 'Indeterminate' and is replaced by the script output when the script
            // succeeds.
            String info = "Indeterminate\n";

            syncPrompt();
            // checks info from the OS
            String result = runCommand("sudo /usr/sms/bin/checkInfo.sh");

            String exitcode = getExitCode();

            if (-1 != exitcode.indexOf("0") && result!=null)
            {
                synchronized (this)
                {
                    if (result.contains("Advanced Security is ON"))
                    {
                        advancedSecurity = true;
                    }
                    else
                        advancedSecurity = false;
                    // 'PLATFORM=' is 9 characters long, and the name runs to the next '/', so
                    // 'PLATFORM=E10/xyz' gives 'E10'. A missing or empty name leaves platform as
                    // it was.
                    int idx = result.indexOf("PLATFORM=");

                    if (idx > 0)
                    {
                        int idx2 = result.indexOf("/", idx);
                        String str;
                        if (idx2 > idx + 9)
                        {
                            str = result.substring(idx + 9, idx2);
                            if (str != null) platform = str;
                        }
                    }

                    // A platform still unknown, or one equal to E5, adds a warning or error line
                    // to the text shown to the user.
                    if (platform == null)
                    {
                        commLog.log("Platform undetermined");
                        result = result + "\n\n WARNING: The system needs to be upgraded with an official Landslide.upg file\n";
                    }
                    else if ("E5".equals(platform))
                    {
                        result = result + "\n\n ERROR: The TAS cannot run on an E5 system\n";
                    }

                    info = result;
                }
            }
            else
            {
                if (result != null) info += result;
            }

            syncPrompt();
            this.receiver.info(info);

            // See if we can minimally parse this
            int idx;
            // The line starting with 'TAS (' is returned as the version. If no line feed follows
            // it, substring throws and the generic handler below returns null.
            if ((idx=info.indexOf("TAS (")) > 0)
            {
                return info.substring(idx, info.indexOf("\n", idx));
            }
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            this.commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e)
        {
            String msg = e.getMessage();

            // The message matches the IOException that executeCommand throws when it meets a
            // password prompt. In that case the boot-time info file is used instead.
            if (msg != null && msg.contains("Command not supported"))
            {
                // The shell is waiting for a password, abort the command
                sshSession.getShell().sendCtrlC();

                // See if we can parse the data from the boot system info
                String result;

                try
                {
                    syncPrompt();

                    result = runCommand("cat /usr/sms/systemInfo_BOOT_");

                    syncPrompt();

                    // The boot snapshot is parsed as Java properties once double quotes are
                    // removed. Text under 100 characters, or without PLATFORM, is ignored.
                    if (result.length() >= 100 && result.contains("PLATFORM"))
                    {
                        Properties properties = new Properties();
                        properties.load(new StringReader(result.replace("\"", "").trim()));

                        StringBuilder sb = new StringBuilder();
                        sb.append("System Information: \n");
                        // LS_PLATFORM_CONCLUSIVE, when present, becomes the stored platform and is
                        // put in front of the friendly name.
                        String pVal =properties.getProperty("LS_PLATFORM_CONCLUSIVE");
                        String fr = properties.getProperty("LS_PLATFORM_FRIENDLY", "<undetermined>");

                        if (pVal != null)
                        {
                            platform = pVal;
                            fr = pVal + "/" + fr;
                        }

                        sb.append("PLATFORM="+fr);

                        sb.append("\nOS="+properties.getProperty("LS_OS", "<undetermined>"));
                        sb.append(" v"+properties.getProperty("LS_OS_VER", "<undetermined>"));
                        sb.append(" ("+properties.getProperty("LS_KERNEL", "<undetermined kernel>")+")");
                        sb.append("\nMEMORY-MiB="+properties.getProperty("LS_MEMORY_MB", "<undetermined>"));
                        sb.append("  #CPUs=" + properties.getProperty("LS_CPUCOUNT", "<undetermined>"));

                        if (pVal == null)
                            sb.append("\n\n WARNING: The system needs to be upgraded with an official Landslide.upg file\n");
                        else if ("E5".equals(platform))
                        {
                            sb.append("\n\n ERROR: The TAS cannot run on an E5 system\n");
                        }

                        this.receiver.info(sb.toString());
                    }
                }
                catch (SocketException e2)
                {
                    this.receiver.error("Connection error: " + e2.getMessage());
                    this.commLog.log("SSH: " + sshSession.getFullLog());
                    disconnect();
                }
                catch (Exception e2)
                {
                    this.commLog.log("Exception while checking system information: " + e2);
                    this.commLog.log("SSH: " + sshSession.getFullLog());
                }

                // This path returns the getVersion text instead of a 'TAS (' line.
                return getVersion();
            }

            this.commLog.log("Exception while checking info: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return null;
    }

    final String readTasOutput()
    {
        try
        {
            syncPrompt();

            // Reads at most the first 10000 lines. On failure a fixed message is returned, so the
            // result is never null.
            String result = runCommand("head -n 10000 /usr/sms/data/tasoutput.txt");

            // Remove the prompt sync markers
            return result.replaceAll("_clear[0-9]_", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.commLog.log("Exception while checking for TAS output: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return "Unable to retrieve tasoutput.txt";
    }

    /** Returns true is TAS is started */
    final boolean checkTasStarted(String[] output)
    {
        try
        {
            syncPrompt();

            // output needs at least one slot, which receives the text from 'CHECKING LINUX'
            // onward, or all of it. True requires 'TAS started version' within the first 1000
            // lines.
            String result = runCommand("head -n 1000 /usr/sms/data/tasoutput.txt");

            int idx;
            if ((idx=result.indexOf("CHECKING LINUX")) == -1) idx = 0;

            output[0] = result.substring(idx);

            if (result.length() > 10)
                if (-1 != result.indexOf("TAS started version"))
                    return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.commLog.log("Exception while checking for TAS started: " + e);
            this.commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    /** Waits up to 10 minutes for the TAS to start, returns true if it is confirmed started */
    final boolean waitForTasStart(String[] router_string)
    {
        // Polls every pass, with a 5 s interval for the slower checks. One 10-minute deadline
        // covers both phases.
        final int DISK_INTERVAL= 5000;
        final int WAIT_TIME = 600000;

        String result;
        router_string[0] = "Nothing";

        try
        {
            boolean ret;

            if (!isTasRunning(false))
            {
                router_string[0] = "TAS startup was not initiated";
                return false;
            }

            receiver.info("Monitoring TAS startup (waiting up to 10 minutes):");
            sshSession.getShell().runCommand("set tmp");
            syncPrompt();

            long timeout = System.currentTimeMillis()+WAIT_TIME;
            long intervalDT = System.currentTimeMillis()+DISK_INTERVAL;

            ret = true;

            // Phase one waits for 'CHECKING' in the server output. Once 5 s have passed, a
            // still-running process is also taken as starting, and a vanished process ends the
            // wait as failed.
            while (ret && System.currentTimeMillis() < timeout)
            {
                syncPrompt();

                runCommand("grep 'CHECKING' /usr/sms/data/tasoutput.txt");

                if (-1 != runCommand("echo $?").indexOf("0"))
                {
                    receiver.info("TAS is starting up");
                    ret = false;
                }
                else
                {
                    if (System.currentTimeMillis() > intervalDT)
                    {
                        if (!isTasRunning(false))
                        {
                            receiver.info("TAS failed to start");
                            break;
                        }
                        else
                        {
                            receiver.info("TAS is starting up");
                            ret = false;
                        }
                    }
                }
            }

            if (ret) receiver.info("Timedout waiting for confirmation TAS was starting");
            else
            {
                // Phase two shows the output so far, then polls for the started or failed text.
                // Every 5 s it prints only what was added: if the earlier read held 800 characters
                // and the new one 950, the last 150 are shown.
                result = readTasOutput();
                receiver.info(result);

                ret = true;
                String result_new;
                long nexttimeout = System.currentTimeMillis()+DISK_INTERVAL;

                while (ret && System.currentTimeMillis() < timeout)
                {
                    syncPrompt();

                    runCommand("grep 'TAS started version' /usr/sms/data/tasoutput.txt");

                    if (-1 != runCommand("echo $?").indexOf("0"))
                    {
                        receiver.info("TAS is started");
                        ret = false;
                    }
                    else
                    {
                        runCommand("grep 'TAS startup failed' /usr/sms/data/tasoutput.txt");

                        if (-1 != runCommand("echo $?").indexOf("0"))
                        {
                            receiver.info("TAS failed to start");
                            break;
                        }
                        else
                        {
                            if (System.currentTimeMillis() > nexttimeout)
                            {
                                nexttimeout = System.currentTimeMillis()+DISK_INTERVAL;
                                result_new = readTasOutput();
                                if (result_new.length() > result.length())
                                {
                                    receiver.info(result_new.substring(result.length()));
                                }
                                result = result_new;
                            }
                        }
                    }
                }

                result_new = readTasOutput();
                if (result_new.length() > result.length())
                {
                    result_new = result_new.substring(result.length());
                    receiver.info(result_new);
                }

                if (ret) receiver.info("TAS is not confirmed started");
                else
                {
                    // A confirmed start must still be backed by a running process.
                    return isTasRunning(false);
                }
            }
        }
        catch (SshSession.ShellTimeoutException e)
        {
            // A timeout may leave the shell mid-command, so it is interrupted and resynced before
            // the result is reported.
            flushSession();
            router_string[0] = "Timedout";
            commLog.log("Timedout");
            receiver.info("Timedout waiting for TAS startup indication, it may have still started...");
        }
        catch (SocketException e)
        {
            receiver.error("Connection error: " + e.getMessage());
            commLog.log("SSH: " + sshSession.getFullLog());
            disconnect();
        }
        catch (Exception e)
        {
            flushSession();
            commLog.log("Exception while checking for TAS started: " + e);
            commLog.log("SSH: " + sshSession.getFullLog());
        }

        return false;
    }

    private void flushSession()
    {
        try
        {
            // Used after timeouts and failures in waitForTasStart. A failure here is only logged.
            sshSession.getShell().interruptAndResync();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            commLog.log("SSH: " + sshSession.getFullLog());
        }
    }

    private static void sleepMillis(int millis)
    {
        try
        {
            // An interrupt ends the sleep early and is absorbed here.
            Thread.sleep(millis);
        }
        catch (InterruptedException ignored)
        {
        }
    }

    static void sleepSeconds(int seconds)
    {
        try
        {
            // seconds*1000 is computed in int arithmetic before it is passed to sleep.
            Thread.sleep(seconds*1000);
        }
        catch (InterruptedException ignored)
        {
        }
    }

    /** Determines if last upgrade was to jalririx.upg or a jalririx.jar */
    final boolean checkLastUpgrade()
    {
        commLog.log("Checking last upgrade...");

        String res = null;
        // Line numbers are held as short, so a line number above 32767 fails to parse and lands in
        // the catch.
        short idx, idx2, last_jar_line = 0;

        try
        {

            syncPrompt();
            // Does this by search for jalririx.jar
            if ((res=runCommand("grep -n 'jalririx.jar' /usr/sms/data/admin.log | grep Upgrading | tail -1")) != null)
            {
                res = lastLine(res);

                // Looking for [1234:...]
                if (0 < (idx = (short)res.indexOf(':')))
                {
                    commLog.log("A jalririx.jar upgrade was found: " + res + "\n");
                    last_jar_line = Short.parseShort(res.substring(0,idx));
                }

                // Now for jalririx.upg
                if ((res=runCommand("grep -n 'jalririx.upg' /usr/sms/data/admin.log | grep Upgrading | tail -1")) != null)
                {
                    res = lastLine(res);

                    commLog.log("A jalririx.upg upgrade was found: " + res + "\n");

                    // Found a jar upgrade, see if we have a later upg upgrade...
                    if (res.length() > 0)
                        if (0 < (idx2 = (short)res.indexOf(':')))
                        {
                            idx = Short.parseShort(res.substring(0,idx2));
                            commLog.log("Line numbers jalririx.upg > jalririx.jar: " + idx + " > " + last_jar_line);
                            return idx > last_jar_line;
                        }

                    last_jar_line = 0;
                }
            }

            commLog.log("No upg found ret: " + res + " last_jar_line=" + last_jar_line + "\n");
        }
        catch (Exception e)
        {
            commLog.log("check-last-upgrade: last_jar=" + last_jar_line + " Exception:" + e);
            receiver.info("Failed to determine if upgrade was a upg or a jar, will prompt to reboot");
        }

        return last_jar_line > 0;
    }

    final boolean checkTestServer()
    {
        String str;
        try
        {
            // A disabled server only adds a warning to the user. It does not change the result.
            if (!(isTasEnabled()))
                this.receiver.info("\nERROR: THE TAS IS NOT ENABLED (enable-tas)\n");

            {
                syncPrompt();
                runCommand("ps -eLf | grep bin/tsd | grep -v grep");
                str = getExitCode();
                logCommand("echo $?", str);
                // A trimmed status longer than 3 characters is treated as a garbled reply, and the
                // probe is repeated once.
                if (str.trim().length() > 3)
                {
                    commLog.log("Trying again because of errno response: " + str);
                    syncPrompt();
                    runCommand("ps -eLf | grep bin/tsd | grep -v grep");
                    str = getExitCode();
                    str = str.trim();
                    logCommand("echo $?", str);
                }

                // A status containing 0 means grep found a running tsd process.
                if (0 <= str.indexOf("0"))
                {
                    // E10 and C50 platforms may run a test server alongside, so they get only a
                    // notice and false. Elsewhere a running test server is an error, and true is
                    // returned.
                    if (platform != null && (platform.contains("E10") || platform.contains("C50")))
                    {
                        // Probably running a combo mode system
                        this.receiver.info("\nDetected a Combo System: a TS is also running locally on the TAS");
                        return false;
                    }
                    this.receiver.info("\nERROR: THERE IS A TEST SERVER ENABLED AND RUNNING ON THIS TAS (disable-ts)\n");
                    return true;
                }
            }

            // A test server that is installed but not running only produces a message. From here
            // on, false is returned in every case.
            if (!isTestServerInstalled()) return false;

            if (platform != null && (platform.contains("E10") || platform.contains("C50")))
            {
                // Probably running a combo mode system
                this.receiver.info("\nDetected a Combo System: a TS is also running locally on the TAS");
            }
            else
                this.receiver.info("\nERROR: THERE IS A TEST SERVER ENABLED ON THIS TAS (disable-ts)\n");
        }
        catch (SocketException e)
        {
            this.receiver.error("Connection error: " + e.getMessage());
            disconnect();
            return false;
        }
        catch (IOException e2)
        {
            this.receiver.info("Problem while installing license: " + e2);
            this.commLog.log("Problem while installing license: " + e2);
        }

        return false;
    }

    final boolean isRadiusManaged()
    {
        // The cached answer is reused until connect or disconnect clears it.
        if (radiusEnabled != null) return radiusEnabled;

        try
        {
            // The lock keeps the advancedSecurity read and the probe together with the writers in
            // getVersion and getSystemInfo. executeCommand locks the same object, which is allowed
            // because Java monitors are reentrant.
            synchronized (this)
            {
                if (advancedSecurity)
                {
                    syncPrompt();
                    runCommand("ls /usr/local/bin/ls-radius-manage");

                    String exit_str = getExitCode();

                    // A status containing 0 means the tool exists.
                    radiusEnabled = exit_str.contains("0");
                }
                else
                    radiusEnabled = false;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            this.commLog.log("Exception: " + e);
            commLog.log("SSH: " + sshSession.getFullLog());
        }

        // An IOException during the probe leaves the cache null, so this call answers false and
        // the next call probes again.
        return radiusEnabled != null && radiusEnabled;
    }

    final String radiusManage(String args) throws IOException
    {
        syncPrompt();
        // Other arguments go through runCommand and are logged with their output. args is appended
        // unquoted, so callers must quote anything that needs it.
        String command = "ls-radius-manage " + args;
        // A password change goes to the shell directly, so its command line is not logged
        String ret = args.startsWith("--chgpwd ") ? sshSession.getShell().runCommand(command) : runCommand(command);

        return ret;
    }

    final String getHtmlMessageInfo() throws IOException
    {
        syncPrompt();

        // Returns the raw output. The first reply must come within 15 s.
        return runCommand("html-message-admin info");
    }

    final String removeHtmlMessage(String key) throws IOException
    {
        syncPrompt();

        // The key is appended unquoted.
        return runCommand("html-message-admin remove " + key);
    }

    final String installHtmlMessage(String key, String filename) throws IOException
    {
        syncPrompt();
        // Only the file name is quoted; the key is appended as given.
        String result = runCommand("html-message-admin install " + key + " " + shellQuote(filename));
        return result;
    }

    /**
     * Echoes a numbered marker and waits until the console answers with it, clearing out stale output otherwise
     */
    private void syncPrompt() throws IOException
    {
        // The counter cycles from 0 to 9, giving markers _clear0_ to _clear9_, which readResponse
        // and readTasOutput strip with _clear[0-9]_.
        sleepMillis(100);

        String command_echo = "_clear" + promptCounter++ + "_";
        if (promptCounter > 9) promptCounter=0;

        String result;
        // If the echo does not come back containing the marker, the console is out of step. An
        // empty command with a 2 s limit is run to collect stray output. If that still returns
        // text, another empty command follows one second later. Exceptions from these calls go to
        // the caller.
        if ((result=runCommand("echo "+command_echo)) == null || !result.trim().contains(command_echo))
        {
            sleepMillis(200);
            if ((result=executeCommand("", 2000, true)) == null || result.trim().length() > 0)
            {
                sleepSeconds(1);
                executeCommand("", 2000, true);
            }
        }
    }

    private void logCommand(String sent, String rsp)
    {
        // Each entry carries the full text that was sent, so commands with passwords bypass this
        // method.
        commLog.log("SENT: " + sent + "\nRSP: " + rsp);
    }

    private static boolean hasPasswordPrompt(String text)
    {
        // Matches only prompts at the start of a line.
        return text.indexOf("\nPassword:") >= 0 || text.indexOf("\n[sudo]") >= 0;
    }

    private static boolean hasPasswordPrompt(StringBuilder text)
    {
        // Same check for the StringBuilder buffers used by the reboot loops, avoiding a String
        // copy on every chunk.
        return text.indexOf("\nPassword:") >= 0 || text.indexOf("\n[sudo]") >= 0;
    }

    private static Long parseLongOrNull(String text)
    {
        // Only non-numeric text gives null. A null argument throws NullPointerException from trim.
        try
        {
            return Long.valueOf(text.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private String lastLine(String buf)
    {
        // Splits on carriage returns and returns the last piece that is not blank after trimming.
        // "echo $?\r\n0\r\n" splits into 'echo $?', '\n0' and '\n', which yields '0'. Input with
        // no non-blank piece gives an empty string.
        String last = "";

        String lines[] = buf.split("\\r");
        int i=lines.length-1;
        for (; i>=0; i--)
        {
            last = lines[i].trim();
            if (last.length() > 0)
            {
                if (i > 0)
                    commLog.log("Parse Results chose line: " + i + " from: " + buf);

                return last;
            }
        }

        return last;
    }

    /**
     * Generate shell quoted string with single quotes
     */
    private static String shellQuote(String text)
    {
        // Trims the text, then replaces each single quote with '\'' (close, escaped quote, reopen)
        // and wraps the result in single quotes. O'Neil.bck becomes 'O'\''Neil.bck'.
        text = text.trim();
        text = text.replace("'", "'\\''");
        return "'" + text + "'";
    }

    /** Single quotes a shell argument without trimming it */
    private static String quoteArg(String text)
    {
        // Spaces are kept. A null argument becomes the text 'null'.
        return "'" + String.valueOf(text).replace("'", "'\\''") + "'";
    }

    /** Builds a shell quoted path of the file inside the directory */
    private static String remotePath(String dir, String file)
    {
        // Only the file part is trimmed and escaped; the directory is inserted as given. The
        // spaces on either side let the result follow a command word directly:
        // ("/usr/sms/data/upgrades", "a b.upg") gives " '/usr/sms/data/upgrades/a b.upg' ".
        return " '" + dir + "/" + file.trim().replace("'", "'\\''") + "' ";
    }

    // The remote directories
    public static final RemoteDir tsUpgradesDir = new RemoteDir("/usr/sms/data/tsupgrades");
    public static final RemoteDir testSuitesDir = new RemoteDir("/usr/sms/data/testsuites");
    public static final RemoteDir backupsDir = new RemoteDir("/usr/sms/data/backups");
    public static final RemoteDir upgradesDir = new RemoteDir("/usr/sms/data/upgrades");
    public static final RemoteDir licensesDir = new RemoteDir("/usr/sms/data/licenses");
    /**
     * Folder of the *.gz test server backups. It is used only by the FileType built in the static
     * block below.
     */
    private static RemoteDir tsBackupDir = new RemoteDir("/usr/sms/data/tsbackups");
    private static RemoteDir currentLicenseDir = new RemoteDir("/usr/sms/data/licenses/.current");
    public static final RemoteDir cfguserHome;
    /**
     * Set in the static block to the same object as cfguserHome. htmlMessageFileType uses it.
     */
    private static RemoteDir cfguserHomeRef;

    static {
        cfguserHomeRef = cfguserHome = new RemoteDir("/home/cfguser");
    }

    public final static FileType testSuiteFileType = new FileType("*.ste", "Test Suite File (*.ste)", testSuitesDir);

    public final static FileType tsUpgradeFileType = new FileType("*.tsu", "TS Upgrade File (*.tsu)", tsUpgradesDir);

    static {
        new FileType("*.gz", "TS Backup File (*.gz)", tsBackupDir);
    }

    private static String[] backupFileGlobs = new String[] { "*.bck", "*.tar.gz" };
    private static String[] backupFileDescriptions ;

    static {
        // Static fields and blocks run in text order. This block fills backupFileDescriptions
        // before backupFileType is built from it below; placed after that field, the FileType
        // would receive a null array.
        backupFileDescriptions = new String[]{"TAS Backup File (*.bck)", "TAS Full Backup File (*.tar.gz)"};
    }

    /**
     * Holds two globs, so listFilesOf runs ls twice. The descriptions pair with the globs by
     * index.
     */
    public final static FileType backupFileType = new FileType(backupFileGlobs, backupFileDescriptions, backupsDir);

    private final static String[] installFileGlobs = new String[] { "*.jar", "*.upg" };

    private final static String[] installFileDescriptions = new String[]
    {
        "TAS Install File (*.jar)",
        "Landslide Upgrade File (*.upg)"
    };

    /**
     * Also holds two globs with descriptions paired by index, looked up under the upgrades folder.
     */
    public final static FileType installFileType = new FileType(installFileGlobs, installFileDescriptions,upgradesDir);

    /**
     * Lists every license file in the licenses folder. lastLicenseFileType uses the same glob for
     * the .current subfolder.
     */
    public final static FileType licenseFileType = new FileType("*.sql","TAS License File (*.sql)", licensesDir);

    // Used to find the currently installed license file
    private static FileType lastLicenseFileType = new FileType("*.sql","TAS License File (*.sql)", currentLicenseDir);

    /**
     * Built from cfguserHomeRef, which the static block above has already set.
     */
    public final static FileType htmlMessageFileType = new FileType("*.html","TAS HTML Message File (*.html)", cfguserHomeRef);

    /** Files folders on the remote host */
    static final class RemoteDir
    {
        /**
         * toString yields this path, and callers insert it into shell commands as is.
         */
        private final String path;
        /**
         * The private constructor means only the constants in the outer class create instances.
         */
        private RemoteDir(String path) { this.path = path; }
        @Override
        public final String toString() { return path; }
    }

    /**
     * Pairs parallel arrays of globs and descriptions with the folder they live in. Index i of one
     * array matches index i of the other.
     */
    static final class FileType
    {
        private final RemoteDir dir;
        private final String[] globs;
        private final String[] descriptions;

        /**
         * Wraps a single glob and description in one-element arrays, so every FileType works the
         * same way.
         */
        private FileType(String glob, String description, RemoteDir dir)
        {
            this.globs = new String[1];
            this.descriptions = new String[1];
            this.globs[0] = glob;
            this.descriptions[0] = description;
            this.dir = dir;
        }

        /**
         * The arrays are stored as passed, not copied.
         */
        private FileType(String[] globs, String[] descriptions, RemoteDir dir)
        {
            this.globs = globs;
            this.descriptions = descriptions;
            this.dir = dir;
        }

        @Override
        public final String toString()
        {
            // Joins the globs, each followed by a space, for example '*.bck *.tar.gz '.
            String ret = "";
            for (int idx=0; idx < globs.length; idx++)
            {
                ret+=globs[idx]+" ";
            }
            return ret;
        }

        /**
         * listFiles creates and enters this folder before listing.
         */
        public final RemoteDir getDir()
        {
            return dir;
        }

        /**
         * idx must be below getCount, or the array access throws.
         */
        public final String getDescription(int idx)
        {
            return descriptions[idx];
        }

        /**
         * The glob is appended unquoted after the ls command, so the remote shell expands it.
         */
        public final String getGlob(int idx)
        {
            return globs[idx];
        }

        /**
         * The number of globs. listFilesOf runs one ls for each.
         */
        public final int getCount()
        {
            return globs.length;
        }
    }

    /** Logs the communication with the TAS to standard output */
    static class CommLog
    {
        public void log(String msg)
        {
            // Each message goes to standard output with a fixed prefix.
            System.out.println("TASCommLog: " + msg);
        }
    }

    /** Feeds info/errors to the client */
    interface Receiver
    {
        /**
         * Progress and status text intended for the user.
         */
        void info(String string);

        /**
         * Used for connection errors, usually just before disconnect is called.
         */
        void error(String msg);
    }

    /** Implements a queueable message onto a progress monitor */
    static final class ProgressUpdate implements Runnable
    {
        private int progress;
        private String note;
        private ProgressMonitor pm;

        /**
         * Values are captured when the update is created, so each queued update shows the state at
         * the time it was posted.
         */
        ProgressUpdate(int percent, String msg, ProgressMonitor pm)
        {
            this.progress = percent;
            this.note = msg;
            this.pm = pm;
        }

        @Override
        public final void run()
        {
            // Runs on the event dispatch thread through invokeLater. pm must not be null.
            pm.setNote(this.note);
            pm.setProgress(this.progress);
        }
    }

    /**
     * Each table maps a script's exit status to text by position, and entry 0 is success.
     */
    static final class ErrorCodes
    {
        /**
         * Used by runBackup and createBackup.
         */
        public final static String[] sharedErrors = { "Success",
                "Permissions Error",
                "Argument Error",
                "Database Backup Error",
                "Another Backup/Restore In Progress",
                "MySql Issue"
        };

        /**
         * Used by restoreBackup.
         */
        public final static String[] restoreErrors = { "Success",
                "Permissions Error",
                "Argument Error",
                "Code Error",
                "Invalid Backup File",
                "Reset Database Failed",
                "Update Database Failed",
                "XML Library Failed"
        };

        /**
         * Used by changeMysqlRootPassword.
         */
        public final static String[] passwordErrors = { "Success",
                "Permissions Error",
                "Password Confirmation Error",
                "MySql Password Change Failed"
        };

        /**
         * Used by changeMysqlTasPassword.
         */
        public final static String[] tasPasswordErrors = { "Success",
                "TAS Must Be Stopped",
                "Old Password Does Not Match",
                "Password Confirmation Error",
                "MySql Password Change Failed"
        };

        /**
         * The code "4\r" trims to 4, which in sharedErrors gives 'Another Backup/Restore In
         * Progress'. Text that is not a number leaves idx at Integer.MIN_VALUE and returns 'Code:
         * -2147483648'. A number outside the table raises an index exception inside the try and
         * returns 'Code: N'.
         */
        public static String codeToMessage(String[] priority_errors, String code)
        {
            int idx = Integer.MIN_VALUE;

            try
            {
                idx = Integer.parseInt(code.trim());
                if (idx >= 0 || idx < priority_errors.length)
                {
                    return priority_errors[idx];
                }
            }
            catch (Exception ignored)
            {
            }

            return "Code: " + idx;
        }
    }
}
