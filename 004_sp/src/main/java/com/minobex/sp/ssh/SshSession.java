/*
 * Wraps a JSch SSH session to one host. It logs in by password or by the ~/.ssh/id_rsa key, runs
 * single commands on exec channels, copies files with the scp protocol, and drives an interactive
 * shell. connectSession must succeed first: the exec, scp and shell-opening methods check
 * isConnected and otherwise return null, false or an error text. The shell path runs through
 * ShellReader, a background thread that copies the shell channel's stdout and stderr into queues
 * that the caller's thread drains and scans for a prompt string. Most steps add a timestamped line
 * to a shared in-memory log read by getFullLog, and failures store a short text in lastError for
 * describeStatus.
 */
package com.minobex.sp.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class SshSession {

    public static boolean verbose = false;

    /**
     * Progress callback for the scp transfers below. onProgress receives the total byte count once
     * before data flows, and only for sizes above 2. The inherited count is passed the running
     * total of bytes moved so far, not an increment, and returning false from it cancels the
     * transfer.
     */
    public interface TransferListener extends SftpProgressMonitor {
        void onProgress(long size);
    }

    private static Logger logger = null;

    /**
     * Maps SFTP status codes 0 to 8 to readable text; the static block below fills it once.
     */
    private final static HashMap<Integer, String> sftpErrorMessages;

    static {
        sftpErrorMessages = new HashMap<>();
        sftpErrorMessages.put(5, "SFTP Bad Message");
        sftpErrorMessages.put(7, "SFTP Connection Lost");
        sftpErrorMessages.put(1, "SFTP EOF");
        sftpErrorMessages.put(4, "SFTP General Failure");
        sftpErrorMessages.put(6, "SFTP No Connection");
        sftpErrorMessages.put(2, "SFTP No Such File");
        sftpErrorMessages.put(0, "SFTP OK");
        sftpErrorMessages.put(8, "SFTP OP Unsupported");
        sftpErrorMessages.put(3, "SFTP Permission Denied");
    }

    /**
     * Thrown by ShellReader.waitForOutput when its deadline passes while no new output is queued.
     */
    public static final class ShellTimeoutException extends IOException {
        public ShellTimeoutException() {
            super("SSH Shell connection timedout");
        }
    }

    /**
     * Outcome of one exec-channel command. exitStatus and output come from readChannelOutput, and
     * errorOutput holds the first stderr line only when the command failed with no stdout, so
     * toString shows the status followed by either the output or that line.
     */
    public static final class ExecResult {
        int exitStatus = 0;
        String output = "";
        String errorOutput = ""; // set by runExecChannel when the command fails without output

        @Override
        public final String toString() {
            return "Exit-Status=" + exitStatus + "\n" + output + errorOutput;
        }
    }


    /**
     * Inner per-shell reader thread. The constructor starts it, run copies bytes from the channel
     * into stdoutBuffer and stderrBuffer every 50 ms, and callers on other threads send lines
     * through writer and consume the queued chunks. Being non-static, it uses the enclosing
     * session's user, host and log.
     */
    public final class ShellReader extends Thread {

        private final ChannelShell channel;
        private final PrintStream writer;

        /**
         * Matched as plain text by indexOf in waitForOutput and runCommandWaitPrompt, but also
         * placed inside a regular expression in runCommandWaitPrompt, so characters with regex
         * meaning change how repeated prompts are collapsed.
         */
        private String prompt = "##>";  // raw prompt to match, used internally
        /**
         * Chunks of text in arrival order; Vector's synchronized methods let the reader thread
         * append while a caller removes from the front.
         */
        private Vector<String> stdoutBuffer = new Vector<>();
        private Vector<String> stderrBuffer = new Vector<>();
        private boolean running = true;

        ShellReader(ChannelShell channel) throws IOException {
            super("SSHReader-for-" + user + "@" + host);
            this.channel = channel;
            // Auto-flushing, so each println reaches the channel at once.
            this.writer = new PrintStream(this.channel.getOutputStream(), true);
            log(" Created Shell, starting Reader");
            // The thread runs as soon as the object exists; openShell still checks isAlive
            // afterwards.
            this.start();
            Thread.yield();
        }

        public final void setPrompt(String newPrompt) {
            this.prompt = newPrompt;
        }

        public final String getPrompt() {
            return prompt;
        }

        /**
         * Writes byte 3, the Ctrl-C character, so the remote terminal interrupts its foreground
         * job; the lock on writer keeps it from interleaving with a line sent by sendLine.
         */
        public final void sendCtrlC() {
            log(" Sending: Cntl-C");
            try {
                synchronized (writer) {
                    writer.write(3);
                    writer.flush();
                }
            } catch (Exception ex) {
                // Errors go to the enclosing session's log instead of being thrown.
                log.add(ex.toString());
            }
        }

        /**
         * Special method to send Cntl-C, then wait for a prompt from the shell, discarding all input before the prompt
         */
        public final void interruptAndResync() {
            // Waits at most 5000 ms for the prompt; a ShellTimeoutException or a closed channel
            // lands in the catch, and any text drained before that is discarded.
            try {
                this.sendCtrlC();
                if (channel.isConnected()) {
                    // drain stdout to the prompt
                    final String data = waitForOutput(prompt, 5000);
                    log(" Received: " + data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Sends a command string to the shell, followed by a line separator
         *
         * @param line string to send
         */
        public final void sendLine(String line) {
            // only stderr is drained and logged here, stdout is left untouched
            final String stde = drainStderr();
            if (stde.length() > 0) {
                log(" StdErr: " + stde);
            }

            log(" Sending: " + line);
            try {
                synchronized (writer) {
                    writer.println(line);
                }
            } catch (Exception ex) {
                log.add(ex.toString());
            }
        }

        /**
         * Runs the command on the shell and waits for the prompt
         *
         * @param command command to execute
         * @return output data
         */
        public final String runCommand(String command) throws IOException {
            // A timeout of -1 disables the deadline in waitForOutput, so this waits until the
            // prompt appears or the channel closes.
            return runCommandWaitPrompt(command, -1);
        }

        private String runCommandWaitPrompt(String command, int timeout) throws IOException {
            // Stderr is logged and stdout cleared first, so the reply scanned below starts with
            // this command's own echo rather than leftovers from an earlier one.
            final String stderrOutput = drainStderr();
            if (stderrOutput != null && stderrOutput.length() > 0) {
                log(" StdErr: " + stderrOutput);
            }
            clearStdout();
            sendLine(command);
            String ret1 = waitForOutput(prompt, timeout);
            // Collapses a prompt, a CR, an optional LF and another prompt into one prompt, as when
            // the shell prints it twice. For prompt ##>, '##>\r\n##>' becomes '##>'.
            ret1 = ret1.replaceAll(prompt + "[\r][\n]{0,1}" + prompt, prompt);
            // Normal case: the shell echoes the command, then CR LF, then the output, then the
            // prompt, so the output starts command.length()+2 characters in. For command 'ls' and
            // reply 'ls\r\na.txt\r\n##>', the substring runs from index 4 to the prompt at 11,
            // giving 'a.txt\r\n'.
            if (ret1.indexOf(command) >= 0 && ret1.lastIndexOf(prompt) >= 2) {
                return ret1.substring(command.length() + 2, ret1.lastIndexOf(prompt));
            } else if (ret1.endsWith(prompt) && ret1.indexOf("\r\n") > 0) {
                // Echo not found but the reply ends with the prompt: take everything after the
                // first CR LF up to the last prompt, and drop any prompts left inside.
                log(" Corrupted Prompt Retrieve, ret1=" + ret1);
                return ret1.substring(ret1.indexOf("\r\n") + 2, ret1.lastIndexOf(prompt)).replace(prompt, "");
            } else {
                // Neither shape matched, so wait up to 30 s for another prompt and cut the output
                // from that new text. If the echo is in it, the same +2 offset applies and the
                // text ends at the first prompt after the echo; otherwise everything before the
                // first prompt is returned.
                log(" Double Retrieve, ret1=" + ret1);
                final String ret2 = waitForOutput(prompt, 30000);
                if (ret2.indexOf(command) >= 0) {
                    return ret2.substring(command.length() + 2, ret2.indexOf(prompt, ret2.indexOf(command)));
                } else {
                    log(" Gave up");
                    return ret2.substring(0, ret2.indexOf(prompt));
                }
            }
        }

        /**
         * Accumulates drained output until pattern appears anywhere in the text gathered by this
         * call, then returns all of it, including the pattern and anything after it. With
         * timeoutMilli >= 0, the deadline is checked only while the queue is empty, polling every
         * 50 ms. A negative value skips that wait and relies on drainStdout, which throws
         * IOException once the channel has closed with nothing left.
         */
        public final String waitForOutput(String pattern, long timeoutMilli) throws ShellTimeoutException, IOException {
            StringBuilder sb = new StringBuilder();
            long stop = 0;
            if (timeoutMilli >= 0) {
                stop = (new Date()).getTime() + timeoutMilli;
            }
            do {
                if (timeoutMilli >= 0) {
                    while (stdoutBuffer.size() <= 0) {
                        if ((new Date()).getTime() > stop) {
                            throw new ShellTimeoutException();
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ie) {/* ignore */}
                    }
                }
                sb.append(drainStdout());
            }
            while (sb.toString().indexOf(pattern) == -1);
            return sb.toString();
        }

        /**
         * Takes a snapshot of the queue length and removes exactly that many chunks, so chunks
         * added meanwhile stay for the next call. With an empty queue it polls up to 100 times at
         * 50 ms, about 5 s. If nothing comes while the channel is open, it returns an empty
         * string.
         */
        public final String drainStdout() throws IOException {
            int size = stdoutBuffer.size();
            if (size == 0) {
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {/* ignore */}
                    size = stdoutBuffer.size();
                    if (size > 0) {
                        break;
                    }
                }
                if (size == 0 && this.channel.isClosed()) {
                    // this check is done here, so that if we get data after the channel is closed, we process it first before end
                    size = -1; // signal close
                }
            }
            final StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < size; i++) {
                String ttt = stdoutBuffer.remove(0);
                sb2.append(ttt);
            }
            // Size -1 marks a closed channel with no data left; the loop above did nothing, and
            // the caller gets an IOException.
            if (size < 0) {
                // no more data
                log("RecievedBeforeClosed: " + sb2.toString());
                throw new IOException("Connection closed");
            }
            log("Recieved: " + sb2.toString());
            return sb2.toString();
        }

        public final boolean isChannelConnected() {
            return channel.isConnected();
        }

        public final int pendingStdoutCount() {
            return stdoutBuffer.size();
        }

        /**
         * Clearing running before the interrupt makes run report a normal stop. Disconnecting the
         * channel and interrupting the 50 ms sleep end the reader loop.
         */
        final void shutdown() {
            running = false;
            this.channel.disconnect();
            FileUtil.closeQuietly(writer);
            interrupt();
        }

        /**
         * Removes and joins every queued stderr chunk. On an error it logs and returns what was
         * joined so far, so callers get a non-null string.
         */
        private String drainStderr() {
            final StringBuilder sb = new StringBuilder();
            try {
                while (stderrBuffer.size() > 0) {
                    final String s = stderrBuffer.remove(0);
                    sb.append(s);
                }
            } catch (Exception ex) {
                logException(ex);
            }
            return sb.toString();
        }

        /**
         * Drops queued output unread; runCommandWaitPrompt calls it before sending so old text
         * cannot satisfy the next prompt match.
         */
        public final void clearStdout() {
            try {
                stdoutBuffer.clear();
            } catch (Exception ex) {
                log(" clearstdout: " + ex);
            }
        }

        @Override
        public final void run() {
            log(" Starting Reader Thread");
            InputStream stdout = null;
            BufferedInputStream stderr = null;
            try {
                stdout = this.channel.getInputStream();
                stderr = new BufferedInputStream(this.channel.getExtInputStream());
                final byte[] buf = new byte[65535];
                // Polls rather than blocks: it reads only what available() reports, then sleeps 50
                // ms, so the loop notices running turning false or an interrupt.
                while (running) {
                    while (stdout.available() > 0) {
                        // Bytes become text with the platform default charset, one queue chunk per
                        // read of up to 65535 bytes; stderr reads take at most 1024 bytes each.
                        int recv_bytes = stdout.read(buf, 0, 65535);
                        stdoutBuffer.add(new String(buf, 0, recv_bytes));
                    }
                    while (stderr.available() > 0) {
                        int recv_bytes = stderr.read(buf, 0, 1024);
                        stderrBuffer.add(new String(buf, 0, recv_bytes));
                    }
                    Thread.sleep(50);
                }
            } catch (InterruptedException ie) {
                // When running is already false, the interrupt came from shutdown.
                if (running) {
                    log(" Read interrupted unexpectedly");
                } else {
                    log(" Reader stopped");
                }
            } catch (Exception ex) {
                log(" Reader: " + ex);
            } finally {
                FileUtil.closeQuietly(stderr, stdout);
            }
        }
    }

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    /**
     * Set only when no password is given: the RSA key at ~/.ssh/id_rsa, used by connectSession for
     * public-key login.
     */
    private final File keyFile;
    private Session session;
    private Session backupSession;
    /**
     * Short text of the latest failure. connectSession sets it, runExecChannel sets it when a
     * command fails with no stdout, and checkAck sets it on scp errors.
     */
    private String lastError = null;
    /**
     * Exit code of the most recent exec command.
     */
    private int exitStatus = 0;
    /**
     * Shared by log, logException, direct adds and the inner ShellReader; nothing here removes
     * entries.
     */
    private final ArrayList<String> log = new ArrayList<>();

    private ChannelSftp sftpChannel;
    private ShellReader shell;

    public final ShellReader getShell() {
        return this.shell;
    }

    public final String describeStatus() {
        return "Exit-Status=" + exitStatus + ":" + lastError;
    }

    public final String getFullLog() {
        final StringBuilder sb = new StringBuilder();
        for (String s : this.log) {
            sb.append(s);
            sb.append("\n");
        }
        sb.append("\n\nLastError=" + exitStatus + ":" + lastError);
        return sb.toString();
    }

    public SshSession(final String hostname, final int port, final String username, final String password) {
        this.host = hostname;
        this.port = port;
        this.user = username;
        this.password = password;
        this.keyFile = password == null ? new File(System.getProperty("user.home"), ".ssh/id_rsa") : null;
    }

    /**
     * Logs in if needed, then opens a fresh shell. Returns null on success or the first error
     * text, so a caller checks for null before using getShell.
     */
    public final String connectShell() {
        String sshErrorMsg; // returns null if ok
        if ((sshErrorMsg = connectSession()) == null) {
            log(" Logged in, creating Shell");
            sshErrorMsg = openShell();
            if (sshErrorMsg == null) {
                if (shell == null) {
                    lastError = sshErrorMsg = "Unable to create SSH Connection";
                }
            }
        }
        return sshErrorMsg;
    }

    /**
     * Returns null when connected, or when already connected, and an error text otherwise; a new
     * attempt replaces any earlier session object.
     */
    public final String connectSession() {
        if (isConnected()) {
            return null;
        }
        try {
            final JSch jsch = new JSch();
            log("Connecting " + user + "@" + host + ":" + port);
            // Without a password the key file is the only credential; a missing file returns
            // before any network work.
            if (password == null) {
                if (!keyFile.exists()) {
                    return "SSH Key File does not exist at: " + keyFile.getAbsolutePath();
                }
                log("Connecting with key file: " + keyFile.getAbsolutePath());
                jsch.addIdentity(keyFile.getAbsolutePath());
            }
            jsch.setKnownHosts(knownHosts());
            session = jsch.getSession(user, host, port);
            session.setTimeout(60000);
            // With 'ask', an unknown or changed host key is handed to HostKeyPrompt.promptYesNo,
            // whose dialog decides whether the connection continues.
            session.setConfig("StrictHostKeyChecking", "ask");

            // When ProxyUtil reports a SOCKS proxy for this host, its host and port are read from
            // the socket address and given to JSch as a ProxyHTTP.
            final Proxy socksProxy = ProxyUtil.getSocksProxy(host);
            if (socksProxy != null) {
                String proxyHost = ((InetSocketAddress) socksProxy.address()).getHostName();
                int proxyPort = ((InetSocketAddress) socksProxy.address()).getPort();
                session.setProxy(new ProxyHTTP(proxyHost, proxyPort));
            }
        } catch (JSchException jsche) {
            log(" JSCHE config: " + jsche);
            lastError = jsche.toString();
            return "SSH Error: " + jsche.getMessage();
        }
        try {
            if (password != null) {
                session.setPassword(password);
            }
            session.setUserInfo(new HostKeyPrompt());
            session.connect();
        } catch (JSchException jsche) {
            log(" JSCHE connect: " + jsche);
            lastError = jsche.toString();
            // The exception text is tested in this order and the first hit decides. 'Auth fail'
            // maps to the credentials message, but a text containing both 'Connect' and 'Auth'
            // reports a connection failure; matching is case-sensitive.
            if (jsche.toString().contains("Connect")) {
                return "Failed to connect to server";
            } else if (jsche.toString().contains("Auth")) {
                return "Invalid username or password";
            } else if (jsche.toString().contains("timeout: socket")) {
                return "Connection timeout";
            } else if (jsche.toString().contains("invalid private")) {
                return "Invalid private key";
            } else {
                return "Unknown error: " + jsche;
            }
        }
        return null;
    }

    /**
     * Closes the sftp channel, the shell reader, then both sessions. The fields keep their
     * objects, so isConnected turns false through the session's own state.
     */
    public final void disconnect() {
        if (sftpChannel != null) {
            sftpChannel.disconnect();
        }
        if (shell != null) {
            shell.shutdown();
        }
        if (session != null) {
            session.disconnect();
        }
        if (backupSession != null) {
            backupSession.disconnect();
        }
    }

    public final boolean isConnected() {
        if (session != null && session.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns stdout only for exit status 0. A failed command, a lost connection or an exception
     * gives null; for a failed command, describeStatus then shows the code and lastError.
     */
    public final String execute(String cmd) {
        ExecResult e;
        if ((e = runExecChannel(cmd)) != null) {
            if (e.exitStatus == 0) {
                return e.output;
            }
        }
        return null;
    }

    private ExecResult runExecChannel(final String cmd) {
        if (!isConnected()) {
            return null;
        }
        log(" Sending: " + cmd);
        Channel channel = null;
        PrintStream errStream = null;
        try {
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(cmd);
            channel.setInputStream(null);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Stderr is collected into baos while readChannelOutput consumes stdout.
            errStream = new PrintStream(baos);
            ((ChannelExec) channel).setErrStream(errStream);
            final ExecResult ret = readChannelOutput(channel);
            exitStatus = ret.exitStatus;
            if (exitStatus != 0 && ret.output.length() == 0) {
                // pull out any errors if no output, else keep output so one can parse it
                lastError = firstLine(baos.toString("UTF8"));
                ret.errorOutput = lastError;
            }
            log(" Received: " + ret.toString());
            return ret;
        } catch (Exception ex) {
            log.add(ex.toString());
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
            FileUtil.closeQuietly(errStream);
        }
        return null;
    }

    /**
     * Sends one local file with the scp sink protocol to the remote 'scp -p -t'. It sends a T line
     * with the times, a C line with mode 0644, size and name, the raw bytes and a zero byte; each
     * step must be acknowledged with a zero byte read by checkAck. Returns true only after the
     * final ack; any failure or cancel returns false with details in the log.
     */
    public final boolean uploadFile(final File us, final String remoteDest, final TransferListener tl) {
        if (!isConnected()) {
            return false;
        }
        log(" SCP Sending: " + us + " to " + remoteDest);
        String charEscaped = remoteDest;
        // Escapes the path for use inside the double quotes of the remote command. Backslashes go
        // first so the backslashes added for $, backquote and quote are not doubled; for a$b the
        // command holds "a\$b".
        charEscaped = charEscaped.replace("\\", "\\\\");
        charEscaped = charEscaped.replace("$", "\\$");
        charEscaped = charEscaped.replace("`", "\\`");
        charEscaped = charEscaped.replace("\"", "\\\"");
        FileInputStream fis = null;
        OutputStream out = null;
        InputStream in = null;
        Channel channel = null;
        try {
            log(" Opening Channel");
            String command = "scp -p -t \"" + charEscaped + "\"";
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(command);

            out = channel.getOutputStream(); // buf raw
            in = channel.getInputStream(); // buf raw

            // get I/O streams for remote scp
            log(" Connecting Channel");
            channel.connect();

            log(" Check first Ack Channel");
            if (checkAck(in) != 0) {
                log(" Failed Command: " + lastError);
                return false;
            }

            // Modification time in seconds, then 0, sent twice as mtime and atime: 'T<secs> 0
            // <secs> 0' followed by a newline.
            command = "T" + (us.lastModified() / 1000) + " 0";
            // The access time should be sent here,
            // but it is not accessible with JavaAPI ;-<
            command += (" " + (us.lastModified() / 1000) + " 0\n");
            out.write(command.getBytes());
            out.flush(); // here raw
            if (checkAck(in) != 0) {
                log(" SCP Failed Timestamp: " + lastError);
                return false;
            }

            long filesize = us.length();
            // Only the part after the last slash names the file. A slash at index 0 is not
            // stripped, so '/x' is sent as is and logged below.
            int idx = charEscaped.lastIndexOf('/');
            String fname = charEscaped;
            if (idx > 0) {
                fname = charEscaped.substring(idx + 1);
            }
            command = "C0644 " + filesize + " " + '\"' + fname + '\"' + '\n';
            if (fname.contains("/")) {
                log(" Bad filename? " + fname);
            }
            log(" Writing Channel: " + command);
            out.write(command.getBytes());
            out.flush(); // here raw
            if (checkAck(in) != 0) {
                log(" Failed Filesize: " + lastError);
                return false;
            }

            // send a content of lfile
            byte[] buf = new byte[64 * 1024 - 1];

            // onProgress is called only for files larger than 2 bytes; count still runs for every
            // chunk.
            if (filesize > 2 && tl != null) {
                tl.onProgress(filesize);
            }
            log(" Opening local file to send size=" + filesize);
            fis = new FileInputStream(us);
            long totLen = 0;
            // The condition still holds once totLen equals filesize, so the loop ends when read
            // returns -1 at end of file and the else branch logs and breaks; a zero-length file
            // ends on the first read.
            while (totLen <= filesize) {
                int len = fis.read(buf, 0, 64 * 1024 - 1);
                if (len > 0) {
                    out.write(buf, 0, len); // out writes Raw
                    out.flush();
                    totLen += len;
                } else {
                    log("Bad write len=" + len);
                    break;
                }
                // count gets the running total. On false, a zero byte is sent, the streams and
                // channel are closed, and false is returned.
                if (tl != null && !tl.count(totLen)) {
                    log("Cancelled");
                    fis.close();
                    fis = null;
                    // send '\0' to close
                    out.write(0);
                    out.flush();
                    out.close();
                    in.close();
                    channel.disconnect();
                    return false;
                }
            }
            fis.close();
            fis = null;
            // send '\0'
            out.write(0);
            // The zero byte ends the data; the remote then replies with its own status, which must
            // be 0.
            out.flush();

            if (checkAck(in) != 0) {
                log(" Failed Upload: " + lastError);
                return false;
            }

            out.close();
            channel.disconnect();
            log("Upload complete: size=" + totLen + " vs " + filesize);
            return true;
        } catch (Exception ex) {
            logException(ex);
        } finally {
            FileUtil.closeQuietly(fis);
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(in);
            if (channel != null) {
                channel.disconnect();
            }
        }
        return false;
    }

    /**
     * Fetches with the scp source protocol. After an initial zero byte, the remote 'scp -f' sends,
     * for each file, a C header with mode, size and name, then the data and a status byte; each is
     * answered with a zero byte. Returns true once at least one file arrived and the header loop
     * ends normally.
     */
    public final boolean downloadFile(final String remoteSrc, final String pathToDest, final TransferListener tl) {
        if (!isConnected()) {
            return false;
        }
        log(" Retrieving: " + remoteSrc + " to " + pathToDest);
        String charEscaped = remoteSrc;
        charEscaped = charEscaped.replace("\\", "\\\\");
        charEscaped = charEscaped.replace("$", "\\$");
        charEscaped = charEscaped.replace("`", "\\`");
        charEscaped = charEscaped.replace("\"", "\\\"");
        boolean okFlag = false;
        FileOutputStream fos = null;
        OutputStream out = null;
        InputStream in = null;
        Channel channel = null;
        try {
            // when pathToDest is a directory, received files are written into it
            String dstPath = null;
            // If the destination is not a directory, every received file is written to pathToDest
            // itself.
            boolean isDir = new File(pathToDest).isDirectory();
            if (isDir) {
                dstPath = pathToDest + File.separator;
            }

            String command = "scp -f \"" + charEscaped + "\"";
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(command);

            out = channel.getOutputStream(); // raw buf
            in = channel.getInputStream(); // raw buf

            channel.connect();

            byte[] buf = new byte[64 * 1024 - 1];
            buf[0] = 0;
            out.write(buf, 0, 1);
            out.flush();

            while (true) {
                // checkAck reads only the first byte of a non-error reply, so 'C' means the rest
                // of a file header follows. Any other result ends the loop with okFlag, which is
                // true only if a file was already written.
                int c = checkAck(in);
                if (c != 'C') {
                    if (!okFlag) {
                        log(" Failed to start: " + lastError);
                    }
                    return okFlag;
                }

                // read '0644 '
                in.read(buf, 0, 5);

                // The decimal size is built one digit at a time until the space; for '1234 ' it
                // goes 1, 12, 123, 1234.
                long filesize = 0L;
                while (true) {
                    if (in.read(buf, 0, 1) < 0) {
                        // error
                        log(" Failed read: " + lastError);
                        break;
                    }
                    if (buf[0] == ' ') {
                        break;
                    }
                    filesize = filesize * 10L + (long) (buf[0] - '0');
                }
                if (filesize > 2 && tl != null) {
                    tl.onProgress(filesize);
                }
                log(" Download file size: " + filesize);

                String file;
                // Reads one byte at a time into buf up to LF; the name excludes the LF and is
                // decoded with the default charset.
                for (int i = 0; ; i++) {
                    in.read(buf, i, 1); // file name runs up to the newline
                    if (buf[i] == (byte) 0x0a) {
                        file = new String(buf, 0, i);
                        break;
                    }
                }
                // In the directory case, the name is resolved against the absolute, normalized
                // base. A name that lands outside the base or on the base itself, such as '../x',
                // '/etc/x' or '.', aborts with an IOException.
                if (dstPath != null) {
                    final Path base = Paths.get(pathToDest).toAbsolutePath().normalize();
                    final Path target = base.resolve(file).normalize();
                    if (!target.startsWith(base) || target.equals(base)) {
                        log(" Bad filename: " + file);
                        throw new IOException("Invalid file name received: " + file);
                    }
                }

                // send '\0'
                buf[0] = 0;
                // This zero byte tells the sender to start the data.
                out.write(buf, 0, 1);
                out.flush();

                // read a content of lfile
                String fileName = dstPath == null ? pathToDest : (dstPath + file);
                log("writing to: " + fileName);
                fos = new FileOutputStream(fileName);
                long totLen = 0;
                int foo;
                while (true) {
                    // Each read asks for at most 0xffff bytes or what remains. filesize counts
                    // down to exactly zero; a zero-length file asks for 0 bytes, reads 0 and
                    // leaves at once.
                    if (0xffff < filesize) {
                        foo = 0xffff;
                    } else {
                        foo = (int) filesize;
                    }
                    int recv_bytes = in.read(buf, 0, foo);
                    if (recv_bytes < 0) {
                        log(" Failed recv_bytes < 0 : " + lastError);
                        // error
                        break;
                    }

                    fos.write(buf, 0, recv_bytes);

                    // Diagnostic only: logs when the written file still reports zero length.
                    File tf = new File(fileName);
                    if (tf.length() == 0L) {
                        log("fos_f length: 0 - " + tf.isFile());
                    }

                    totLen += recv_bytes;
                    if (tl != null && !tl.count(totLen)) {
                        log("Cancelled");
                        fos.close();
                        fos = null;

                        // send '\0' to close
                        out.write(0);
                        out.flush();
                        out.close();
                        in.close();

                        channel.disconnect();
                        return false;
                    }

                    filesize -= recv_bytes;
                    if (filesize == 0L) {
                        break;
                    }
                }
                fos.close();
                fos = null;

                // Reads the sender's status byte after the data. A 1 or 2 records its message in
                // lastError, but the loop still continues.
                checkAck(in);

                // send '\0'
                buf[0] = 0;
                out.write(buf, 0, 1);
                out.flush();

                // Marks success so a later non-C reply ends with true; the loop then reads the
                // next header.
                okFlag = true;
                log(" Transferred");
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            FileUtil.closeQuietly(fos);
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(in);
            if (channel != null) {
                channel.disconnect();
            }
        }
        log(" Not Transferred");
        return false;
    }

    /**
     * Replaces any existing shell: the old reader is shut down first, the new channel is
     * connected, and a ShellReader is started on it. Returns null on success or the exception
     * text, leaving shell null on failure.
     */
    private String openShell() {
        if (!isConnected()) {
            return "Not Connected";
        }
        try {
            if (shell != null) {
                log(" Disconnecting previous shell channel");
                shell.shutdown();
            }
            log(" Creating shell channel to " + session.getHost());
            final ChannelShell shellChan = (ChannelShell) session.openChannel("shell");
            shellChan.connect();
            shell = new ShellReader(shellChan);
            // Gives the new thread up to about 110 ms to come alive; if it still is not alive,
            // this continues without an error.
            if (!shell.isAlive()) {
                Thread.sleep(10);
            }
            if (!shell.isAlive()) {
                log(" Delayed Reader Startup, Waiting....");
                Thread.sleep(100);
            }
            return null;
        } catch (Exception ex) {
            log.add(ex.toString());
            if (shell != null) {
                shell.shutdown();
            }
            shell = null;
            return ex.toString();
        }
    }

    /**
     * Reads one scp status byte. 0 and -1 return at once; 1 or 2 is followed by a message up to
     * LF, which goes to the log and, as its first line, to lastError. Any other byte, such as 'C'
     * from a source, returns without reading further so the caller can parse the rest of that
     * line.
     */
    private int checkAck(InputStream in) throws IOException {
        // b may be 0 for success,
        //          1 for error,
        //          2 for fatal error,
        //          -1

        int b = in.read();
        // for a cfile, rc  = "C06440000 0 NNNNNNN\n"
        // for a dfile, rc  = "D06440000 0 \n"
        if (b == 0) {
            return b;
        }
        if (b == -1) {
            return b;
        }

        if (b == 1 || b == 2) {
            StringBuffer sb = new StringBuffer();
            int c;
            do {
                c = in.read();
                sb.append((char) c);
            }
            while (c != '\n');
            if (b == 1 || b == 2) { // error
                final String err = sb.toString();
                log.add(err);
                lastError = firstLine(err);
            }
        }
        log(" checkAck == " + b);
        return b;
    }

    /**
     * Returns the text before the first newline, trimmed and with every non-ASCII character
     * removed; a newline at index 0 makes it trim the whole text instead. For 'scp: a: No such
     * file\nx' it gives 'scp: a: No such file'.
     */
    private static String firstLine(String s) {
        final int nlIdx = s.indexOf("\n");
        if (nlIdx > 0) {
            return s.substring(0, nlIdx).trim().replaceAll("[^\\x00-\\x7F]", "");
        } else {
            return s.trim().replaceAll("[^\\x00-\\x7F]", "");
        }
    }

    /**
     * Each entry is the timestamp followed directly by the message, which is why most messages
     * begin with a space.
     */
    private void log(String s) {
        this.log.add(new Timestamp(System.currentTimeMillis()) + s);
    }

    private void logException(Throwable ex) {
        this.log.add(new Timestamp(System.currentTimeMillis()) + " " + ex.toString());
    }

    /** The user's known hosts file (~/.ssh/known_hosts), created empty when missing so that JSch can add a host's key to it. */
    private static String knownHosts() {
        File file = new File(System.getProperty("user.home"), ".ssh/known_hosts");
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            // JSch then asks before it creates the file
        }
        return file.getPath();
    }

    /**
     * Asks the user about a host key that is not known or has changed. The password is given to the session,
     * so nothing else is asked; as keyboard-interactive it answers nothing, as JSch does without one.
     */
    private static final class HostKeyPrompt implements UserInfo, UIKeyboardInteractive {
        public String getPassphrase() { return null; }
        public String getPassword() { return null; }
        public boolean promptPassword(String message) { return false; }
        public boolean promptPassphrase(String message) { return false; }
        /**
         * Only the Yes button accepts. No, or closing the dialog, returns false and the connection
         * attempt fails.
         */
        public boolean promptYesNo(String message) {
            return JOptionPane.showConfirmDialog(null, message, "SSH Host Key", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
        }
        public void showMessage(String message) { }
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) { return null; }
    }

    /**
     * Connects the channel and collects stdout until the channel is closed and no unread bytes
     * remain, then records the exit status. Checks run once a second, so a result can arrive up to
     * a second after the command ends; each read is decoded with the default charset.
     */
    private static ExecResult readChannelOutput(Channel channel) throws IOException, JSchException {
        ExecResult er = new ExecResult();
        InputStream in = channel.getInputStream();
        channel.connect();
        StringBuilder sb = new StringBuilder();
        byte[] tmp = new byte[0xFFFF];
        while (true) {
            int i;
            while (in.available() > 0) {
                i = in.read(tmp, 0, tmp.length);
                if (i < 0) {
                    break;
                }
                String s = new String(tmp, 0, i);
                sb.append(s);
            }
            if (channel.isClosed()) {
                // Data may still be queued after the close; continue drains it before the exit
                // status is read.
                if (in.available() > 0) {
                    continue;
                }
                er.exitStatus = channel.getExitStatus();
                er.output = sb.toString();
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (Exception ee) {
            }
        }
        return er;
    }

}
