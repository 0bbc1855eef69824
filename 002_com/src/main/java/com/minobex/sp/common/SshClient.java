/*
 * Wraps a JSch SSH session to one host and offers three ways to work on it: one-off exec commands,
 * an SFTP channel, and an interactive shell that a background thread reads. A caller first logs in
 * with login, loginSftp or loginSsh, which fills the session field. Every other operation checks
 * isConnected and then works through that session. innerLogin can replace the session with one
 * tunnelled through it. File transfers use the scp protocol over exec channels, and checkAck reads
 * the remote acknowledgement at each step. Every step is appended to the activity list, while
 * lastError and lastCode keep the latest failure for getLastError.
 */
package com.minobex.sp.common;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

public final class SshClient
{
	/**
	 * When true, the constructor installs a JSch logger, stack traces and messages go to the
	 * console, and dispose writes the activity to a per-host file. It is read at call time, so
	 * changing it later changes logging for existing clients.
	 */
	public static boolean DEBUG = false;
	/**
	 * Shared by all instances. It is set by the first client built while DEBUG is true and is
	 * registered with JSch globally.
	 */
	public static Logger LOGGER = null;
	
	private final String host;
	private final int port;
	private final String username;
	private final String passwd;
	/**
	 * The active session. After innerLogin it is the tunnelled inner session, and the original
	 * moves to outerSession.
	 */
	private Session session;
	/**
	 * Set only by innerLogin. close disconnects it after dispose has closed the inner session.
	 */
	private Session outerSession;
	/**
	 * Non-null only through the key-file constructor. login then adds it as a JSch identity, and
	 * passwd stays null.
	 */
	private File keyFile;
	/**
	 * Counts password prompts for the current connect attempt. It is reset before each connect so
	 * that MyUserInfo.promptPassword lets JSch try the password only once.
	 */
	private int loginCounter = 0;
	/**
	 * Holds the first line of the latest failure text, an SFTP error detail, or a JSch exception
	 * string. Later successes never clear it.
	 */
	private String lastError = null;
	/**
	 * Exit status of the latest command run through execCommandRsp.
	 */
	private int lastCode = 0;

	/**
	 * Timestamped log of everything sent and received. It grows for the client's lifetime, and
	 * getActivity hands out the live list.
	 */
	private final ArrayList<String> activity = new ArrayList<>();
	
	/**
	 * Set only by loginSftp. While it is non-null, listFiles, pwd and cd go through SFTP instead
	 * of exec commands.
	 */
	private ChannelSftp sftpComm;
	/**
	 * Set only by loginSsh: the interactive shell together with its reader thread.
	 */
	private Shell sshComm;
	
	public SshClient(String ipAddress, String user, String passwordOrPriv)
	{
		// 22 is the default SSH port
		this(ipAddress, 22, user, passwordOrPriv);
	}
	
	public SshClient(String host, int port, String user, String passwordOrPriv)
	{
		this.host = host;
		this.port = port;
		this.username = user;
		this.passwd = passwordOrPriv;
		
		// The logger is built only once per JVM. Later clients reuse it, and its isEnabled still
		// follows the current DEBUG value.
		if (DEBUG)
		{
			// not thread safe
			if (LOGGER == null)
			{
				System.out.println("Setting up logger for SSH");
				LOGGER = new Logger()
				{
					@Override
					public boolean isEnabled(int level)
					{
						return SshClient.DEBUG;
					}
					@Override
					public void log(int level, String message)
					{
						System.err.println("JSCH:"+level+":"+message);
					}
				};
				JSch.setLogger(LOGGER);
			}
		}
	}
	
	/** Logs in with the private key file instead of a password. */
	public SshClient(String host, int port, String user, File keyFile)
	{
		// Passes a null password, so JSch authenticates with the identity that login adds from
		// keyFile.
		this(host, port, user, (String) null);
		this.keyFile = keyFile;
	}

	public Shell getShell()
	{
		return sshComm;
	}
	
	/**
	 * 
	 * @return Last exit status and, if detected, the first line of the last error
	 */
	public String getLastError()
	{
		// Example: after a command exits with 2 and no stdout, and its stderr starts with 'ls:
		// cannot access x', this gives 'Exit-Status=2:ls: cannot access x'.
		return "Exit-Status=" + lastCode  + ":" + lastError;
	}

	public String getActivityAsString() 
	{
		StringBuilder ret = new StringBuilder();
		for(String a : activity)
		{
			ret.append(a);
			ret.append("\n");
		}
		ret.append("\n\nLastError=" + lastCode + ":" + lastError);
		return ret.toString();
	}

	public List<String> getActivity()
	{
		// Returns the internal list itself, so callers see later entries and can modify it.
		return activity;
	}
	
	public String loginSftp()
	{
		// login returns null both on success and when already connected. On a live session this
		// call only opens a fresh SFTP channel, replacing sftpComm.
		String ret = login();
		if(ret == null)
		{
			log(" Logged in, creating Channel");
			ret = createSftpChannel();
			// createSftpChannel normally returns an error text on failure. This guard covers a
			// null result with no channel, so the caller still gets a message.
			if (ret == null && sftpComm == null)
			{
				ret = "Unable to create SFTP Connection";
				lastError = ret;
			}
		}
		return ret;
	}
	
	public String loginSsh()
	{
		// As in loginSftp, a live session is reused and only a new shell is opened.
		String ret = login();
		if(ret == null)
		{
			log(" Logged in, creating Shell");
			ret = createSshChannel();
			if (ret == null && sshComm == null)
			{
				ret = "Unable to create SSH Connection";
				lastError = ret;
			}
		}
		return ret;
	}

	/**
	 * Returns null when the session is connected, otherwise a user-facing message; failures also
	 * set lastError. Configuration and connection sit in separate try blocks so their errors are
	 * logged with different prefixes. Only connection errors are mapped to friendly texts.
	 */
	public String login()
	{
		// An already open session is reused, so a second login neither reconnects nor changes
		// credentials.
		if (isConnected())
			return null;
		try
		{
			JSch jsch = new JSch();
			if (keyFile != null)
				jsch.addIdentity(keyFile.getPath());
			// Host keys are checked against the user's known_hosts file. With 'ask', an unknown
			// key is passed to MyUserInfo.promptYesNo, which shows a dialog.
			jsch.setKnownHosts(knownHosts());
			session = jsch.getSession(username, host, port);
			// Sets a 60 s socket timeout on the session, which also applies to the connect below.
			session.setTimeout(60 * 1000);
			session.setConfig("StrictHostKeyChecking", "ask");
			
			// When ProxyUtil supplies a proxy for this host, the SSH connection is tunnelled
			// through it as an HTTP proxy. The casts require its address to be an
			// InetSocketAddress.
			Proxy proxy = ProxyUtil.GetSsh(host);
			if (proxy != null)
			{
				String proxyHost = ((InetSocketAddress)proxy.address()).getHostName();
				int proxyPort = ((InetSocketAddress)proxy.address()).getPort();
				session.setProxy(new ProxyHTTP(proxyHost, proxyPort));
			}
		} 
		catch (JSchException jsche)
		{
			if (DEBUG)
				jsche.printStackTrace();
			log(" JSCHE config: " + jsche);
			lastError = jsche.toString();
			return "Unknown Error " + jsche;
		}
		try
		{
			loginCounter = 0;
			// Each connect gets a fresh MyUserInfo, which supplies passwd and answers JSch's
			// prompts.
			session.setUserInfo(new MyUserInfo());
			session.connect();
			return null;
		}
		catch (JSchException jsche)
		{
			if (DEBUG)
				jsche.printStackTrace();
			log(" JSCHE connect: " + jsche);
			lastError = jsche.toString();
			// Matches substrings of the JSch message in this order. For example, a message
			// containing both 'Connect' and 'Auth' is reported as a connection failure.
			if(jsche.toString().contains("Connect"))
				return "Failed to connect to server";	
			else if(jsche.toString().contains("Auth"))
				return "Invalid username or password";	
			else if(jsche.toString().contains("timeout: socket"))
				return "Connection timeout";
			else
				return "Unknown error: " + jsche;
		}
	}
	

	/**
	 * Closes the channels before the session, because the channels run over it. outerSession is
	 * left alone here; close handles it.
	 */
	public void dispose()
	{
		if (sftpComm != null)
			sftpComm.disconnect();
		if (sshComm != null)
			sshComm.disconnect();
		if (session != null)
			session.disconnect();
		if (SshClient.DEBUG)
		{
			FileUtil.SaveToFile(new File("/usr/sms/data/SSH-"+host+".log"), getActivityAsString());
		}
	}

	public boolean isConnected()
	{
		return session != null && session.isConnected();
	}

	/**
	 * Returns bare file names, or null on failure. With SFTP, every entry that ls returns is kept,
	 * directories included. Through exec, directories are left out.
	 */
	public List<String> listFiles(String dir)
	{
		if (sftpComm != null)
		{
			try
			{
				log(" Send: ls " + dir);
				// JSch returns a raw Vector of LsEntry, so each element is cast.
				Vector filelist = sftpComm.ls(dir); // Vector<ChannelSftp.LsEntry>
				List<String> files = new ArrayList<String>();
				for (Object entry : filelist)
					files.add(((ChannelSftp.LsEntry) entry).getFilename());
				log(" Recv:" + files.size());
				return files;
			}
			catch (SftpException se)
			{
				if (DEBUG)
					se.printStackTrace();
				lastError = getDetails(se);
				log(lastError);
			}
			return null;
		}
		else
		{
			// Without SFTP it runs ls over exec. The -p flag marks directories with a trailing
			// slash so they can be skipped below.
			MyResponse resp = execCommandRsp("ls -1p "+dir); // -p to differentiate files from dirs
			if (resp != null )
			{
				List<String> files = new ArrayList<String>();
				// Exit 0 parses the output, exit 2 falls through to an empty list, and any other
				// code returns null.
				if (resp.code == 0 && resp.data != null)
				{
					for (String f : resp.data.split("\n"))
					{
						if (f.endsWith("/")) continue;
						// Strips any leading path, so 'a/b.txt' becomes 'b.txt'. A slash at index
						// 0 is not stripped, so '/x' stays '/x'.
						int lastSlash = f.lastIndexOf("/");
						if (lastSlash > 0 )
							files.add(f.substring(lastSlash+1));
						else
							files.add(f);
					}
				}
				else if (resp.code != 0 && resp.code != 2) // 2=no such directory
				{
					return null;
				}
				return files;
			}
			return null;
		}
	}

	/**
	 * Runs the same ls -1p exec as listFiles but keeps only entries ending in a slash, with the
	 * slash and any leading path removed; for example 'logs/' becomes 'logs'. It never uses SFTP,
	 * and exit codes are handled as in listFiles.
	 */
	public List<String> listDirs(String dir)
	{
		MyResponse resp = execCommandRsp("ls -1p "+dir); // -p to differentiate files from dirs
		if (resp != null )
		{
			List<String> files = new ArrayList<String>();
			if (resp.code == 0 && resp.data != null)
			{
				for (String f : resp.data.split("\n"))
				{
					if (f.endsWith("/"))
					{
						f = f.substring(0, f.length() - 1);
						int lastSlash = f.lastIndexOf("/");
						if (lastSlash > 0 )
							files.add(f.substring(lastSlash+1));
						else
							files.add(f);
					}
				}
			}
			else if (resp.code != 0 && resp.code != 2) // 2=no such directory
			{
				return null;
			}
			return files;
		}
		return null;
	}
	
	/**
	 * With a channel, returns SFTP's remembered directory. Otherwise it runs pwd as a fresh exec
	 * command, which prints the directory the command starts in, followed by a newline.
	 */
	public String pwd()
	{
		if (sftpComm != null)
		{
			try
			{
				log(" Send: pwd");
				String dir = sftpComm.pwd();
				log(" Recv:" + dir);
				return dir;
			}
			catch (SftpException se)
			{
				lastError = getDetails(se);
				log(lastError);
				return null;
			}
		}
		return execCommand("pwd");
	}

	/**
	 * Returns null on success, otherwise an error text.
	 */
	public String cd(String dir)
	{
		if (sftpComm != null)
		{
			try
			{
				log(" Send: cd " + dir);
				sftpComm.cd(dir);
				return null;
			}
			catch (SftpException se)
			{
				if (DEBUG)
					se.printStackTrace();
				lastError = getDetails(se);
				log(lastError);
				return lastError;
			}
		}
		else
		{
			// Each exec command runs in its own channel, so this only checks that the directory
			// can be entered; later exec commands still start where they did. On success
			// execCommand returns non-null, possibly empty, output.
			return execCommand("cd "+dir) != null ? null : getLastError();
		}
	}


	/**
	 * @param filename
	 * @return the command output if ok, null otherwise
	 */
	public String delete(String filename)
	{
		// Quoting keeps the name as one shell word. With -f a missing file still exits 0, which
		// returns an empty string.
		return execCommand("rm -f "+shellQuote(filename));
	}
	
	/**
	 * @param dir
	 * @return the command output if ok, null otherwise
	 */
	public String rmdir(String dir)
	{
		// With -fr the whole tree is removed, and a missing path still succeeds.
		return execCommand("rm -fr "+shellQuote(dir));
	}

	/**
	 * @param dirs
	 * @return the command output if ok, null otherwise
	 */
	public String mkdir(String dirs)
	{
		// With -p missing parents are created, and an existing directory still succeeds.
		return execCommand("mkdir -p "+shellQuote(dirs));
	}

	private static String shellQuote(String s)
	{
		// Wraps the text in single quotes and turns each embedded quote into quote, backslash,
		// quote, quote. For example, it's becomes 'it'\''s'.
		return "'" + s.replace("'", "'\\''") + "'";
	}


	
	
	/**
	 * @param cmd
	 * @return the command output if the exit status is 0, null otherwise
	 */
	public String execCommand(String cmd)
	{
		// Exit 0 with no output returns an empty string, which is distinct from null for a failure
		// or a missing session.
		MyResponse resp = execCommandRsp(cmd);	
		if (resp != null && resp.code == 0)
			return resp.data;
		return null;
	}
	
	/**
	 * Used on error text: keeps the first line, trimmed, with non-ASCII characters removed. A
	 * newline at index 0 is ignored, so the whole text is trimmed instead.
	 */
	private String getFirstLine(String str)
	{
		int indexOfNewline = str.indexOf("\n");
		if (indexOfNewline > 0)
			return str.substring(0, indexOfNewline).trim().replaceAll("[^\\x00-\\x7F]", "");
		return str.trim().replaceAll("[^\\x00-\\x7F]", "");
	}
	
	/**
	 * Runs cmd in a new exec channel, waits until the channel closes, and returns the output and
	 * exit status. It returns null when not connected or when an exception occurs; the exception
	 * goes to activity. lastCode is updated on every run, but lastError only when the command
	 * fails with no stdout.
	 */
	public MyResponse execCommandRsp(String cmd)
	{
		if (!isConnected())
		{
			return null;
		}
		log(" Sending: " + cmd);
		Channel channel = null;
		PrintStream errStreamPs = null;
		try
		{
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(cmd);
			// The command gets no stdin.
			channel.setInputStream(null);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Stderr is collected in memory, separately from the stdout that channelResponse
			// reads.
			errStreamPs = new PrintStream(baos);
			((ChannelExec) channel).setErrStream(errStreamPs);
			MyResponse rsp = channelResponse(channel);
			this.lastCode = rsp.code;
			// Stderr is kept only when the command failed and printed nothing to stdout. For
			// example, exit 1 with stdout 'partial' leaves lastError and rsp.error unchanged.
			if (this.lastCode != 0 && rsp.data.length() == 0)
			{
				this.lastError = getFirstLine(baos.toString("UTF8"));
				rsp.error = this.lastError;
			}
			log(" Received: " + rsp.toString());
			return rsp;
		}
		catch (Exception e)
		{
			if (DEBUG)
				e.printStackTrace();
			activity.add(e.toString());
		}
		finally
		{
			// The channel is disconnected whatever the outcome, so each call opens and closes one
			// channel.
			if (channel != null)
				channel.disconnect();
			FileUtil.Close(errStreamPs);
		}
		return null;
	}
	
	/**
	 * Variant for an exec channel the caller creates. It must be an unconnected ChannelExec,
	 * because channelResponse connects it, and cmd is only logged. The caller keeps the channel,
	 * since it is not disconnected here.
	 */
	public MyResponse execCommandRsp(String cmd, Channel channel)
	{
		if (!isConnected())
		{
			return null;
		}
		log(" Sending: " + cmd);
		PrintStream errStreamPs = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			errStreamPs = new PrintStream(baos);
			((ChannelExec) channel).setErrStream(errStreamPs);
			MyResponse rsp = channelResponse(channel);
			this.lastCode = rsp.code;
			if (this.lastCode != 0 && rsp.data.length() == 0)
			{
				this.lastError = getFirstLine(baos.toString("UTF8"));
				rsp.error = this.lastError;
			}
			log(" Received: " + rsp.toString());
			return rsp;
		}
		catch (Exception e)
		{
			if (DEBUG)
				e.printStackTrace();
			activity.add(e.toString());
		}
		finally
		{
			FileUtil.Close(errStreamPs);
		}
		return null;
	}

	
	/**
	 * Convenience overload with no monitor, so no progress is reported and the transfer cannot be
	 * cancelled.
	 */
	public boolean scpTo(String localFile, String remoteFile)
	{
		return this.scpToNoRetry(new File(localFile), remoteFile, null);
	}

	/**
	 * Same as scpToNoRetry, which repeats this connection check.
	 */
	public boolean scpTo(File localFile, String remoteFile, Updater monitor)
	{
		if (!isConnected())
		{
			return false;
		}
		return this.scpToNoRetry(localFile, remoteFile, monitor);
	}
	
	/**
	 * Sends a local file to the remote host over scp, without retrying
	 * @param localFile
	 * @param remoteFileName
	 * @param monitor
	 * @return true if the file was sent
	 */
	public boolean scpToNoRetry(File localFile, String remoteFileName, Updater monitor)
	{
		if (!isConnected())
		{
			return false;
		}

		log(" SCP Sending: " + localFile + " to " + remoteFileName);

		// escape dollars, backslashes, backticks and double quotes
		remoteFileName = remoteFileName.replace("\\", "\\\\").replace("$", "\\$").replace("`", "\\`").replace("\"", "\\\"");

		FileInputStream fis = null;
		OutputStream out = null;
		InputStream in = null;
		Channel channel = null;

		try
		{
			log(" Opening Channel");
			// With -t the remote scp receives. With -p it accepts the T time line sent below.
			String command = "scp -p -t \"" + remoteFileName + "\"";
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);

			// get I/O streams for remote scp
			out = channel.getOutputStream();
			in = channel.getInputStream();

			log(" Connecting Channel");
			channel.connect();

			log(" Check first Ack Channel");
			// The remote scp sends a zero byte when it is ready. Anything else means it did not
			// start, and checkAck has put its message in lastError.
			if (0 != checkAck(in))
			{
				log(" Failed Command: " + lastError);
				return false;
			}

			// send "T mtime 0 atime 0" to preserve the modification time
			String finalCommand = "T" + (localFile.lastModified() / 1000) + " 0";
			finalCommand += " " + (localFile.lastModified() / 1000) + " 0\n";
			// lastModified is in milliseconds, so dividing by 1000 gives seconds. For example,
			// 5000 ms gives 'T5 0 5 0\n', using the same time for modification and access.
			out.write(finalCommand.getBytes());
			out.flush();
			if (0 != checkAck(in))
			{
				log(" SCP Failed Timestamp: " + lastError);
				return false;
			}

			long filesize = localFile.length();

			// The header carries only the last path component, because the path is already on the
			// command line. A slash at index 0 is not stripped, so '/f' stays '/f' and is logged
			// as suspicious.
			String nameOnly = remoteFileName;
			int lastIndexOfSlash = remoteFileName.lastIndexOf('/');
			if (lastIndexOfSlash > 0)
			{
				nameOnly = remoteFileName.substring(lastIndexOfSlash + 1);
			}
			// C0644 filesize filename - header for a regular file
			// T time 0 time 0\n - present if preserve time
			finalCommand = "C0644 " + filesize + " ";
			// Mode 0644 is always sent. For example, a 1500-byte file 'a.txt' gives the header
			// 'C0644 1500 "a.txt"' followed by a newline.
			finalCommand += "\"" + nameOnly + "\"\n";
			if (nameOnly.contains("/"))
			{
				log(" Bad filename? " + nameOnly);
			}

			log(" Writing Channel: " + finalCommand);
			out.write(finalCommand.getBytes());
			out.flush();
			if (0 != checkAck(in))
			{
				log(" Failed Filesize: " + lastError);
				return false;
			}

			// send a content of lfile
			if (filesize > 2)
			{
				// setup is skipped for files of two bytes or fewer, but count is still called
				// after each block.
				if (monitor != null)
					monitor.setup(filesize);
			}
			log(" Opening local file to send size=" + filesize);
			// Reads in blocks of 64 KiB minus one byte, that is 65535 bytes.
			byte[] buf = new byte[64 * 1024 -1];
			fis = new FileInputStream(localFile);

			long written = 0;
			// Reads until the local file runs out, then a read of -1 breaks the loop. For example,
			// a 100000-byte file goes as 65535 and then 34465 bytes; the next read returns -1 with
			// written equal to filesize.
			while (written <= filesize)
			{
				int len = fis.read(buf, 0, buf.length);
				if (len <= 0)
				{
					log("Bad write len=" + len);
					break;
				}
				out.write(buf, 0, len);
				out.flush();
				written += len;
				if (monitor != null)
				{
					// If the monitor returns false, a zero byte is written, the streams and
					// channel are closed, and false is returned.
					if (!monitor.count(written))
					{
						log("Cancelled");
						fis.close();
						fis = null;

						out.write(0);
						out.flush();
						out.close();
						in.close();
						channel.disconnect();

						return false;
					}
				}
			}
			fis.close();
			fis = null;
			// send '\0'
			buf[0] = 0;
			// A single zero byte after the content tells scp the file is complete. The final
			// acknowledgement is read, but its value does not change the result.
			out.write(buf, 0, 1);
			out.flush();
			checkAck(in);
			out.close();
			channel.disconnect();
			log("Upload complete: size=" + written + " vs " + filesize);
			return true;
		}
		catch (Exception e)
		{
			// Any I/O or JSch error is logged and reported as false. The finally block closes
			// everything, including streams already closed above.
			log(e);
			return false;
		}
		finally
		{
			FileUtil.Close(fis);
			FileUtil.Close(out);
			FileUtil.Close(in);
			if (channel != null)
				channel.disconnect();
		}
	}

	/**
	 * Send data (bytes) to remote file
	 * 
	 * @param data
	 *            (bytes)
	 * @param remoteFileName
	 * @param monitor
	 * @return true if the data was sent
	 */
	public boolean scpTo(byte[] data, String remoteFileName, Updater monitor)
	{
		if (!isConnected())
		{
			return false;
		}

		log(" Sending: data to " + remoteFileName);

		// escape dollars, backslashes, backticks and double quotes
		remoteFileName = remoteFileName.replace("\\", "\\\\").replace("$", "\\$").replace("`", "\\`").replace("\"", "\\\"");

		OutputStream out = null;
		InputStream in = null;
		Channel channel = null;

		try
		{
			// Without -p no time line is sent. The double space is a harmless separator to the
			// shell.
			String command = "scp  -t \"" + remoteFileName + "\"";
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);

			// get I/O streams for remote scp
			out = channel.getOutputStream();
			in = channel.getInputStream();

			channel.connect();

			checkAck(in);

			long filesize = data.length;

			String nameOnly = remoteFileName;
			int lastIndexOfSlash = remoteFileName.lastIndexOf('/');
			if (lastIndexOfSlash > 0)
			{
				nameOnly = remoteFileName.substring(lastIndexOfSlash + 1);
			}
			// C0644 filesize filename - header for a regular file
			// T time 0 time 0\n - present if preserve time
			String finalCommand = "C0644 " + filesize + " ";
			finalCommand += "\"" + nameOnly + "\"\n";
			if (nameOnly.contains("/"))
			{
				log(" Bad filename? " + nameOnly);
			}

			out.write(finalCommand.getBytes());
			out.flush();
			checkAck(in);
			int i = 0, j = 0;
			int max = 64 * 1024 -1;
			// Writes in chunks of at most 65535 bytes; for example, 70000 bytes go as 65535 and
			// then 4465. Empty data skips the loop, so only the header and the end byte are sent.
			while (i < data.length)
			{
				if (i >= data.length)
					break;
				if (data.length - i < max)
				{
					j = data.length - i;
				}
				else
				{
					j = max;
				}
				out.write(data, i, j);
				i += j;
				if (monitor != null)
				{
					// count receives the running byte total, not the chunk size.
					if (!monitor.count(i))
					{
						log("Cancelled");
						out.write(0);
						out.flush();
						out.close();
						in.close();
						channel.disconnect();
						return false;
					}
				}
			}
			out.write(0);
			out.flush();
			checkAck(in);
			out.close();
			channel.disconnect();
			return true;
		}
		catch (Exception e)
		{
			log(e);
			return false;
		}
		finally
		{
			FileUtil.Close(out);
			FileUtil.Close(in);
			if (channel != null)
				channel.disconnect();
		}
	}


	/**
	 * 
	 * @param remoteFile
	 * @param localFile - must be a single name or a directory
	 * @return true if at least one file was transferred
	 */
	public boolean scpFrom(String remoteFile, String localFile)
	{
		return scpFrom(remoteFile, localFile, null);
	}
	
	/**
	 * Runs the remote scp in source mode (-f) and saves each file it sends. If localFile is a
	 * directory, each file keeps its remote name inside it; otherwise each file is written to
	 * localFile itself. Returns true once at least one file has been fully received.
	 */
	public boolean scpFrom(String remoteFile, String localFile, Updater monitor)
	{
		if (!isConnected())
		{
			return false;
		}

		log(" Retrieving: " + remoteFile + " to " + localFile);
		
		remoteFile = remoteFile.replace("\\", "\\\\").replace("$", "\\$").replace("`", "\\`").replace("\"", "\\\"");

		boolean ret = false;
				
		FileOutputStream fos = null;
		OutputStream out = null;
		InputStream in = null;
		Channel channel = null;

		try
		{
			
			String prefix = null;
			// Checked once, before the transfer starts.
			if (new File(localFile).isDirectory())
			{
				prefix = localFile + File.separator;
			}

			// exec 'scp -f rfile' remotely
			String command = "scp -f \"" + remoteFile + "\"";
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);

			// get I/O streams for remote scp
			out = channel.getOutputStream();
			in = channel.getInputStream();

			channel.connect();

			byte[] buf = new byte[64 * 1024 -1];

			// send '\0'
			buf[0] = 0;
			// In source mode the receiver speaks first: this zero byte asks the remote scp to
			// start sending.
			out.write(buf, 0, 1);
			out.flush();

			while (true)
			{
				// checkAck returns the first byte of the next header, and 'C' starts a file. End
				// of stream, an error code or any other byte ends the loop. The result is true
				// only if a file was already received.
				int c = checkAck(in);
				if (c != 'C')
				{
					if (!ret)
						log(" Failed to start: " + lastError);
					return ret;
				}

				// read '0644 '
				in.read(buf, 0, 5);

				// After the mode digits and space are skipped, the size is parsed digit by digit
				// up to the next space. For example, 'C0644 1234 name' gives ((1*10+2)*10+3)*10+4
				// = 1234.
				long filesize = 0L;
				while (true)
				{
					if (in.read(buf, 0, 1) < 0)
					{
						// error
						break;
					}
					if (buf[0] == ' ')
						break;
					filesize = filesize * 10L + (long) (buf[0] - '0');
				}
				
				if(filesize > 2 && monitor != null)
					monitor.setup(filesize);

				log(" Download file size: " + filesize);
				
				// The file name runs up to the newline and is read one byte at a time into buf.
				String file = null;
				for (int i = 0;; i++)
				{
					in.read(buf, i, 1);
					if (buf[i] == (byte) 0x0a)
					{
						file = new String(buf, 0, i);
						break;
					}
				}

				// send '\0'
				buf[0] = 0;
				out.write(buf, 0, 1);
				out.flush();

				// fileInDir rejects names that resolve outside the target directory, such as
				// '../x'.
				fos = new FileOutputStream(prefix == null ? new File(localFile) : fileInDir(localFile, file));

				// read a content of lfile
				
				long totalRead = 0;
				while (true)
				{
					// Each read asks for no more than the bytes still owed for this file, so the
					// next header is not taken as content. For example, 70000 bytes are read in
					// pieces of up to 65535 and then up to 4465 bytes.
					if (buf.length < filesize)
						c = buf.length;
					else
						c = (int) filesize;
					c = in.read(buf, 0, c);
					if (c < 0)
						break;
					fos.write(buf, 0, c);
					totalRead += c;
					if (monitor != null)
					{
						if (!monitor.count(totalRead))
						{
							log("Cancelled");
							fos.close();
							fos = null;

							buf[0] = 0;
							out.write(buf, 0, 1);
							out.flush();
							
							out.close();
							in.close();
							channel.disconnect();

							return false;
						}						
					}
					filesize -= c;
					if (filesize == 0L)
						break;
				}
				fos.close();
				fos = null;
				// After the content, scp sends its own status byte. The zero byte that follows
				// asks for the next file.
				checkAck(in);
				// send '\0'
				buf[0] = 0;
				out.write(buf, 0, 1);
				out.flush();
				ret = true;
				log(" Transferred");
			}
		}
		catch (Exception e)
		{
			log(e);
		}
		finally
		{
			FileUtil.Close(fos);
			FileUtil.Close(out);
			FileUtil.Close(in);
			if (channel != null)
				channel.disconnect();
		}
		// Reached only after an exception.
		log(" Not Transferred");
		return false;
	}

	
	/**
	 * Uploads over SFTP with resume, logging in on each attempt. On failure it waits retryCount
	 * seconds and calls itself with one less. Started with 10, that is up to 11 attempts with
	 * waits of 10, 9, ... 1 seconds.
	 */
	boolean retry(File localFile, String remoteFile, SftpProgressMonitor monitor, int retryCount)
	{
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		if(10 != retryCount)
			log("Retry: " + (10 - retryCount) + " :" + ts);
		try
		{
			// Its result is not checked. If no SFTP channel exists, put fails with an exception
			// that is handled below as a failed attempt.
			this.loginSftp(); // this will be closed after file is transferred in dispose method
			
			log("upload the file: " + localFile.getAbsolutePath() + "to remote: " + remoteFile);
			// RESUME continues a partial remote file, so a later attempt does not resend bytes
			// already written.
			sftpComm.put(localFile.getAbsolutePath(), remoteFile, monitor, ChannelSftp.RESUME);
			return true;
		}
		catch (Exception e)
		{
			log("transfer attempt failed: " + e);
			// wait retryCount seconds before retrying
			if (retryCount > 0) 
			{
				try
				{
					if (monitor != null)
					{
						// count(-1) lets the monitor cancel between attempts by returning false.
						if (!monitor.count(-1))
						{
							log("transfer attempt canceled");
							retryCount = 0;
							return false;
						}
					}
				
					log("retrying after short delay");
					TimeUnit.SECONDS.sleep(retryCount);
				}
				catch (Exception ee)
				{
				}
				--retryCount;
				return retry(localFile, remoteFile, monitor, retryCount);
			} 
			else 
			{
				return false;
			}
		}
	}
	

	/**
	 * Returns null when the channel is open, otherwise an error text. On failure sftpComm is left
	 * null, so listFiles, pwd and cd fall back to exec commands.
	 */
	private String createSftpChannel()
	{
		String ret = null;
		if (!isConnected())
		{
			ret = "Not Connected";
		}
		else
		{
			try
			{
				log(" Creating sftp channel");
				sftpComm = (ChannelSftp) session.openChannel("sftp");
				// Waits at most 15 s for the SFTP channel to connect.
				sftpComm.connect(15 * 1000);
				log(" Created Channel");
			}
			catch(Exception e)
			{
				if (DEBUG)
					e.printStackTrace();
				activity.add(e.toString());
				if (sftpComm != null)
					sftpComm.disconnect();
				sftpComm = null;
				ret = e.toString();
			}
		}
		return ret;
	}

	/**
	 * Opens an interactive shell and wraps it in Shell, whose constructor starts the reader
	 * thread. The short sleeps give that thread time to start before the caller sends anything.
	 */
	private String createSshChannel()
	{
		String ret = null;
		if (!isConnected())
		{
			ret = "Not Connected";
		}
		else
		{
			try
			{
				ChannelShell cshell = (ChannelShell) session.openChannel("shell");
				cshell.connect();
				sshComm = new Shell(cshell);
				if (!sshComm.isAlive())
					Thread.sleep(10);
				if (!sshComm.isAlive())
				{
					log(" Delayed Reader Startup, Waiting....");
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				if (DEBUG)
					e.printStackTrace();
				activity.add(e.toString());
				if (sshComm != null)
					sshComm.disconnect();
				sshComm = null;
				ret = e.toString();
			}
		}
		return ret;
	}

	/**
	 * Resolves name inside dir and throws IOException if the canonical path leaves it. The
	 * separator is appended to the base so that a sibling such as '/tmp/dir2' does not pass as
	 * inside '/tmp/dir'.
	 */
	private static File fileInDir(String dir, String name) throws IOException
	{
		String basePath = new File(dir).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		File target = new File(dir + File.separator + name);
		if (!target.getCanonicalPath().startsWith(basePath))
			throw new IOException("Remote file name outside of target directory: " + name);
		return target;
	}

	/**
	 * Appends the throwable's text after a timestamp and a space.
	 */
	private void log(Throwable t)
	{
		if (DEBUG)
			System.out.println(t);
		activity.add(""+new Timestamp(System.currentTimeMillis())+" "+t.toString());
	}

	private void log(String s)
	{
		if (DEBUG)
			System.out.println(s);
		// The message is appended directly after the timestamp, which is why callers start their
		// messages with a space.
		activity.add(""+new Timestamp(System.currentTimeMillis())+s);
	}

	/**
	 * Reads one scp status byte. For 1 or 2 it also reads the message line, adds it to activity
	 * and puts its first line in lastError. Any other byte, such as 'C' from a source, is returned
	 * without reading further.
	 */
	private int checkAck(InputStream in) throws IOException
	{
		int ret = in.read();
		// the ack may be 0 for success,
		// 1 for error,
		// 2 for fatal error,
		// -1
		if (ret == 0)
		{
			return ret;
		}
		if (ret == -1)
		{
			return ret;
		}
		if (ret == 1 || ret == 2)
		{
			StringBuffer sb = new StringBuffer();
			int c;
			// Reads the message up to and including the newline.
			do
			{
				c = in.read();
				sb.append((char) c);
			} while (c != '\n');
			if (ret == 1)
			{ // error
				String str = sb.toString();
				if (DEBUG)
				{
					System.out.print(str);
				}
				activity.add(str);
				this.lastError = getFirstLine(str);
			}
			if (ret == 2)
			{ // fatal error
				String str = sb.toString();
				if (DEBUG)
				{
					System.out.print(str);
				}
				activity.add(str);
				this.lastError = getFirstLine(str);
			}
		}
		log(" checkAck == " + ret);
		return ret;
	}

	/**
	 * Connects the channel and collects stdout until the channel closes, then returns the text and
	 * exit status. While bytes are available it reads them. Otherwise it checks for close and
	 * sleeps one second, so even a quick command can take about a second to return.
	 */
	private MyResponse channelResponse(Channel channel) throws IOException, JSchException
	{
		MyResponse response = new MyResponse();
		// The stream is taken before connect, as JSch requires, so output that arrives early is
		// not lost.
		InputStream in = channel.getInputStream();
		channel.connect();
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[64 * 1024 -1];
		while (true)
		{
			if (in.available() > 0)
			{
				int read = in.read(buf, 0, buf.length);
				if (read >= 0)
				{
					// Each chunk is decoded on its own with the platform charset.
					sb.append(new String(buf, 0, read));
					continue;
				}
			}
			if (channel.isClosed())
			{
				// drain what arrived before the channel closed
				if (in.available() > 0)
					continue;
				// The exit status is read only after the channel has closed; JSch gives -1 if the
				// server sent none.
				response.code = channel.getExitStatus();
				response.data = sb.toString();
				return response;
			}
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Maps JSch's SFTP status ids to short texts for getDetails. The static block below fills it
	 * once.
	 */
	private static final HashMap<Integer, String> SFTP_EXCEPTIONS = new HashMap<Integer, String>();
	/**
	 * Example: a missing path, id 2, gives '2:SFTP No Such File'. An id not in the map gives, for
	 * example, '9:UNKNOWN ID'.
	 */
	private String getDetails(SftpException se)
	{
		String msg = SFTP_EXCEPTIONS.get(se.id);
		if(msg != null)
			return se.id + ":" + msg;
		return se.id+":UNKNOWN ID";
	}

	// ID: 5, Message:SSH_FX_BAD_MESSAGE
	// ID: 7, Message:SSH_FX_CONNECTION_LOST
	// ID: 1, Message:SSH_FX_EOF
	// ID: 4, Message:SSH_FX_FAILURE
	// ID: 6, Message:SSH_FX_NO_CONNECTION
	// ID: 2, Message:SSH_FX_NO_SUCH_FILE
	// ID: 0, Message:SSH_FX_OK
	// ID: 8, Message:SSH_FX_OP_UNSUPPORTED
	// ID: 3, Message:SSH_FX_PERMISSION_DENIED
	static
	{
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_BAD_MESSAGE, "SFTP Bad Message");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_CONNECTION_LOST, "SFTP Connection Lost");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_EOF, "SFTP EOF");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_FAILURE, "SFTP General Failure");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_NO_CONNECTION, "SFTP No Connection");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_NO_SUCH_FILE, "SFTP No Such File");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_OK, "SFTP OK");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_OP_UNSUPPORTED, "SFTP OP Unsupported");
		SFTP_EXCEPTIONS.put(ChannelSftp.SSH_FX_PERMISSION_DENIED, "SFTP Permission Denied");
	}
	
	/**
	 * Thrown by Shell's receiveUntil and wait when no output arrives before the deadline. Because
	 * it is an IOException, handlers for that type also catch it.
	 */
	public static final class TimedOutException extends IOException
	{
		public TimedOutException()
		{
			super("SSH Shell connection timedout");
		}

		public TimedOutException(String string)
		{
			super(string);
		}
	}	
	
	/**
	 * Wraps an interactive shell channel. Its run loop moves stdout and stderr chunks into two
	 * queues every 50 ms, while the caller's thread writes commands through comm and drains
	 * stdOutQueue with receive. sendCommand treats the prompt text as the end of a command's
	 * output.
	 */
	public final class Shell extends Thread
	{
		private final ChannelShell channel;

		/**
		 * Auto-flushing stream, so each println reaches the channel at once. Writers synchronize
		 * on it.
		 */
		private final PrintStream comm;
		/**
		 * sendCommand and cancelAndClear wait until this text appears in the output; setPrompt
		 * replaces it.
		 */
		private String prompt = "##>";

		/**
		 * Vectors are synchronized, so the reader thread and callers can add and remove at the
		 * same time. Each element is one raw chunk, not one line.
		 */
		Vector<String> stdOutQueue = new Vector<String>();
		Vector<String> stdErrQueue = new Vector<String>();
		
		/**
		 * disconnect clears it to end the reader loop.
		 */
		private boolean reading = true;
		Shell(ChannelShell channel) throws IOException
		{
			super("SSHReader-for-" +SshClient.this.username + "@" + SshClient.this.host);
			this.channel = channel;
	    comm = new PrintStream(this.channel.getOutputStream(), true);
			log(" Created Shell, starting Reader");			
			// The thread starts from the constructor. yield gives it a chance to run before
			// createSshChannel checks isAlive.
			start();
			Thread.yield();
		}
		
		public void setPrompt(String prompt)
		{
			if (prompt == null) throw new RuntimeException("Prompt must not be null");
			this.prompt = prompt;
		}
		
		public String getPrompt()
		{
			return prompt;
		}
		
		public void noop() throws IOException
		{
			sendCommand("");
		}
		
		public void sendCtrlC()
		{
			log(" Sending: Cntl-C");
			try
			{
				synchronized (comm)
				{
					// Byte 3 is the interrupt character that Ctrl-C types.
					comm.write((char) 3);
				}
			}
			catch (Exception se)
			{
				if (DEBUG)
					se.printStackTrace();
				activity.add(se.toString());
			}
		}
		
		/**
		 * Interrupts the running command and discards output up to the next prompt, giving up
		 * after 5 s. Exceptions, including a timeout, are only printed.
		 */
		public void cancelAndClear()
		{
			try
			{
				sendCtrlC();
				if (this.isConnected())
				{
					// consume input
					String r = receiveUntil(this.prompt, 5000);
					log(" Received: "+r);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		/**
		 * Writes one line without waiting for output. Pending stderr is first moved into the
		 * activity log so it is not mixed with the next command's output.
		 */
		public void send(String cmd)
		{
			String stdErr = readStdErr();
			if (stdErr.length() > 0)
			{
				log(" StdErr: " + stdErr);
			}
			log(" Sending: " + cmd);
			try
			{
				synchronized (comm)
				{
					comm.println(cmd);
				}
			}
			catch (Exception se)
			{
				if (DEBUG)
					se.printStackTrace();
				activity.add(se.toString());
			}
		}
		
		public String sendCommand(String cmd) throws IOException 
		{
			return sendCommand(cmd, -1);
		}

		/**
		 * Sends cmd and returns the output between the echoed command and the prompt. A negative
		 * timeout waits without limit. Stdout left over from earlier commands is cleared first so
		 * it is not counted.
		 */
		public String sendCommand(String cmd, int timeout) throws IOException 
		{
			String stdErr = readStdErr();
			if (stdErr.length() > 0)
			{
				log(" StdErr: " + stdErr);
			}
			this.clearStdOut();
			
			// send command
			send(cmd);
		
			String ret1 = receiveUntil(prompt, timeout);
			
			// flush echoed command and prompt
			if (ret1.indexOf(cmd) >= 0)
			{
				// Expects the echo at the start, followed by CR LF. For example, for 'ls' and
				// '##>' the text 'ls\r\na\r\n##>' gives 'a\r\n'.
				return ret1.substring(cmd.length()+2, ret1.indexOf(prompt));
			}
			else
			{
				// echo missing: take the text after the first line up to the last prompt
				if (ret1.endsWith(prompt) && ret1.indexOf("\r\n") > 0)
				{
					// Example: 'XX\r\nout\r\n##>' gives 'out\r\n', which is the text from after
					// the first CR LF up to the last prompt.
					log(" Corrupted Prompt Retrieve, ret1=" + ret1);
					ret1 = ret1.substring(ret1.indexOf("\r\n")+2, ret1.lastIndexOf(prompt ));
					return ret1.replace(prompt, "");
				}
				
				// retrieve once more
				log(" Double Retrieve, ret1=" + ret1);
				// The second read waits up to 30 s for another prompt, in case the first one seen
				// did not follow this command.
				String ret2 = receiveUntil(prompt, 30000);
				if (ret2.indexOf(cmd) >= 0)
				{
					if (DEBUG)
						System.out.println(ret2);
					return ret2.substring(cmd.length()+2, ret2.indexOf(prompt ));
				}
				else
				{
					log(" Gave up");
					// With no echo found, the text up to the first prompt is returned.
					return ret2.substring(0, ret2.indexOf(prompt ));
				}
			}
		}
		
		/**
		 * Receives until the given text is seen, without a timeout
		 */
		public String receiveUntil(String string) throws IOException 
		{
			return receiveUntil(string, -1);
		}
		
		/**
		 * @param timeout in milliseconds, no timeout if negative
		 */
		public String receiveUntil(String string, long timeout) throws TimedOutException, IOException 
		{
			StringBuilder sb = new StringBuilder();
			long currentTime = 0;
			long timeoutTime = 0;
			// The deadline is fixed at the start, so the timeout covers the whole wait, not each
			// chunk. Chunks are added until the text appears anywhere in the collected output, and
			// the result may include text after it.
			if (timeout >= 0)
			{
				currentTime = new Date().getTime();
				timeoutTime = currentTime + timeout;
			}
			do 
			{
				if (timeout >= 0)
				{
					// Only polls while the queue is empty. receive itself also waits up to 5 s and
					// throws if the channel is closed.
					while(this.available() <= 0)
					{
						currentTime = new Date().getTime();
						
						if(currentTime > timeoutTime)
						{
							throw new TimedOutException();
						}
						
						try
						{
							Thread.sleep(50);
						} catch (InterruptedException ex)
						{
						}
					}
				}
				sb.append(receive());
			} while (sb.toString().indexOf(string) == -1);
			return sb.toString();
		}

		/**
		 * Returns all the text read as soon as any of the strings appears in it. There is no
		 * timeout, so it keeps reading until a match or until receive throws because the channel
		 * closed.
		 */
		public String wait(String[] strings) throws IOException
		{
			StringBuilder ret = new StringBuilder();
			for(String current = receive(); current != null; current = receive())
			{
				if (SshClient.DEBUG)
					System.out.println("Shell.wait() current: "+current.length()+":"+current);
				ret.append(current);
				if (SshClient.DEBUG)
					System.out.println("Shell.wait() ret: "+ret.length()+":"+ret);
				for(int i = 0; i < strings.length; i++)
				{
					if(-1 < ret.indexOf(strings[i]))
					{
						return ret.toString();
					}
				}
			} 
			return null;	
		}
		
		public String wait(String string) throws IOException
		{
			return wait(new String[] {string});
		}

		/**
		 * @param timeout in milliseconds, never times out if negative
		 */
		public void wait(String string, long timeout) throws TimedOutException, IOException 
		{
			String current = "";
			long currentTime = 0;
			long timeoutTime = 0;
			if (timeout >= 0)
			{
				currentTime = new Date().getTime();
				timeoutTime = currentTime + timeout;
			}
			// Each chunk is tested on its own and then dropped. Returning normally is the only
			// sign that the text arrived.
			do 
			{
				if (timeout >= 0)
				{
					while(this.available() <= 0) 
					{
						currentTime = new Date().getTime();
						
						if(currentTime > timeoutTime)
						{
							throw new TimedOutException();
						}
						
						try
						{
							Thread.currentThread().sleep(100);
						} catch (InterruptedException ex)
						{
						}
					}
				}
				current = receive();
			} while(current.indexOf(string) == -1);
		}

		/**
		 * Takes every chunk queued so far and joins them. If none is queued, it polls every 50 ms
		 * for up to 100 tries, about 5 s. It then returns an empty string, or throws IOException
		 * if the channel has closed.
		 */
		public String receive() throws IOException
		{
			int available = stdOutQueue.size();
			if (SshClient.DEBUG)
				System.out.println("Shell.receive Available: "+available);
			if (available == 0)
			{
				for(int i = 0; i < 100; i++) // try for 5 sec
				{
					try
					{
						Thread.sleep(50);
					} catch (InterruptedException ex)
					{
					}
					available = stdOutQueue.size();
					if (available > 0)
					{
						if (SshClient.DEBUG)
							System.out.println("Shell.receive Available polled: "+available);
						break;
					}
				}
				if (available == 0 && channel.isClosed())
				{
					available = -1;
				}
			}
			StringBuilder ret = new StringBuilder();
			// available is read once, so chunks added meanwhile stay queued for the next call.
			// With -1 the loop does nothing.
			for (int i = 0; i < available; i++)
			{
				ret.append(stdOutQueue.remove(0));
			}
			if (SshClient.DEBUG)
				System.out.println("Shell.receive read: "+available+":"+ret.toString());
				
			if (available < 0) // nothing queued and the channel is closed
				{
					log("RecievedBeforeClosed: "+ret.toString());
					throw new IOException("Connection closed");
				}
			log("Recieved: "+ret.toString());
			return ret.toString();
		}
		
		public boolean isConnected()
		{
			return channel.isConnected();
		}
		
		public int available()
		{
			return stdOutQueue.size();
		}

		/**
		 * Stops the reader: the flag ends its loop, and the interrupt wakes it from sleep, which
		 * run logs as a normal stop.
		 */
		void disconnect()
		{
			reading = false;
			channel.disconnect();
			FileUtil.Close(comm);
			this.interrupt();
		}
		
		/**
		 * Empties the stderr queue into one string. send and sendCommand call it before writing.
		 */
		String readStdErr()
    {
    	StringBuilder stderr = new StringBuilder();
    	try
    	{
    		while(stdErrQueue.size() > 0)
    			stderr.append(stdErrQueue.remove(0));
    	}
    	catch (Exception e)
    	{
    		log(e);
    	}
    	return stderr.toString();
    }
		
		public void clearStdOut()
		{
			try
			{
				stdOutQueue.clear();
			}
			catch(Exception e)
			{
				log(" clearstdout: "+e);
			}
		}			
		
		

		@Override
		public void run()
		{
			log(" Starting Reader Thread");
			InputStream in = null;
			BufferedInputStream err = null;
			try
			{
				in = channel.getInputStream();
			  err = new BufferedInputStream(channel.getExtInputStream());
				byte[] buf = new byte[64 * 1024 -1];
				while (reading)
				{
					while (in.available() > 0)
					{
						int read = in.read(buf, 0, buf.length);
						stdOutQueue.add(new String(buf, 0	, read));
						if (SshClient.DEBUG)
							System.out.println("Added to Std #" + read);
					}
					while (err.available() > 0)
					{
						int read = err.read(buf, 0, 1024);
						stdErrQueue.add(new String(buf, 0	, read));
						if (SshClient.DEBUG)
							System.out.println("Added to StdErr #" + read);
					}
					Thread.sleep(50);
				}
			} 
			catch (InterruptedException e)
			{
				// The flag separates a stop that disconnect asked for from an unexpected
				// interrupt.
				if (reading)
					log(" Read interrupted unexpectedly");
				else
					log(" Reader stopped");
			}
			catch (Exception e)
			{
				log(" Reader: " +e);
			}
			finally
			{
				FileUtil.Close(err, in);
			}
		}
	}
	
	/**
	 * Progress callback for the scp methods: setup gets the file size before the data, and count
	 * gets the running total and cancels by returning false.
	 */
	public interface Updater extends SftpProgressMonitor
	{
		public void setup(long size);
	}

	/** Progress of a transfer: count gets the bytes done so far and returns false to stop. */
	public interface ProgressListener
	{
		boolean count(long total);
		void setFileSize(long size);
		void init(int numFiles, String localFiles, String remoteFiles, long totalSize);
		void end();
	}

	/**
	 * Implementers supply onFileSize, and the default setFileSize forwards to it.
	 */
	public interface TransferListener extends ProgressListener
	{
		void onFileSize(long size);
		default void setFileSize(long size) { onFileSize(size); }
	}

	/** What the session did, with the last error. */
	public String getLog()
	{
		return getActivityAsString();
	}

	public void disconnect()
	{
		close();
	}

	/**
	 * dispose closes the channels and the active session, then the outer session is closed when
	 * innerLogin was used. The inner session goes first because it runs through a forward on the
	 * outer one.
	 */
	public void close()
	{
		dispose();
		if (outerSession != null)
			outerSession.disconnect();
	}

	/** From the logged-in host, one hop on: the session then runs on innerHost:innerPort (same user and credentials); null when it worked. */
	public String innerLogin(String innerHost, int innerPort)
	{
		// Requires a prior login. Opens a local forward on a free port chosen by JSch (0) to
		// innerHost:innerPort, then connects a new session to that local port. On success the
		// forwarding session becomes outerSession and the new one becomes session, so later calls
		// reach the inner host.
		try
		{
			int local = session.setPortForwardingL(0, innerHost, innerPort);
			JSch jsch = new JSch();
			if (keyFile != null)
				jsch.addIdentity(keyFile.getPath());
			jsch.setKnownHosts(knownHosts());
			Session inner = jsch.getSession(username, "127.0.0.1", local);
			// the forwarded port changes each time: the key is known under the inner host's own name
			inner.setHostKeyAlias(innerPort == 22 ? innerHost : "[" + innerHost + "]:" + innerPort);
			inner.setConfig("StrictHostKeyChecking", "ask");
			loginCounter = 0;
			inner.setUserInfo(new MyUserInfo());
			inner.connect();
			outerSession = session;
			session = inner;
			return null;
		}
		catch (JSchException e)
		{
			lastError = e.toString();
			return "Inner login failed: " + e;
		}
	}

	public boolean download(String remoteFile, String localFile, ProgressListener l)
	{
		return scpFrom(remoteFile, localFile, updater(l));
	}

	public boolean upload(File localFile, String remoteFile, ProgressListener l)
	{
		return scpTo(localFile, remoteFile, updater(l));
	}

	/**
	 * Adapts a ProgressListener to the Updater that the scp methods take, and forwards init as a
	 * one-file transfer. l must not be null, because every method calls it.
	 */
	private static Updater updater(final ProgressListener l)
	{
		return new Updater()
		{
			public void setup(long size) { l.setFileSize(size); }
			public void init(int op, String src, String dest, long max) { l.init(1, src, dest, max); }
			public boolean count(long n) { return l.count(n); }
			public void end() { l.end(); }
		};
	}
	
	/** The user's known hosts file (~/.ssh/known_hosts), created empty when missing so that JSch can add a host's key to it. */
	private static String knownHosts()
	{
		File file = new File(System.getProperty("user.home"), ".ssh/known_hosts");
		try
		{
			// mkdirs and createNewFile do nothing when the directory or file already exists;
			// createNewFile never overwrites.
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		catch (IOException e)
		{
			// JSch then asks before it creates the file
		}
		return file.getPath();
	}

	/**
	 * Answers JSch's callbacks for this client: supplies passwd, asks the user about host keys
	 * through a Swing dialog, and logs every message to activity.
	 */
	private class MyUserInfo implements UserInfo
	{

		public String getPassword()
		{
			return passwd;
		}

		public boolean promptYesNo(String str)
		{
			if (DEBUG)
				System.out.println("Warning: " + str);
			activity.add("PromptYesNo: "+str);
			// Blocks the calling thread until the user answers, and only YES accepts the key. It
			// needs a display; in a headless JVM the dialog call throws.
			return JOptionPane.showConfirmDialog(null, str, "SSH Host Key", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
		}

		public String getPassphrase()
		{
			return null;
		}

		public boolean promptPassphrase(String message)
		{
			if (DEBUG)
				System.out.println("PromptPassphrase: " + message);
			activity.add("PromptPassphrase: "+message);
			return true;
		}

		public boolean promptPassword(String message)
		{
			if (DEBUG)
				System.out.println("Prompt for pwd " + message);
			activity.add("PromptPassword: "+message);
			// True only for the first prompt because of the post-increment: 0 < 1 lets JSch try
			// passwd, then 1 < 1 refuses. Password authentication then stops instead of repeating
			// a wrong password.
			return loginCounter++ < 1;
		}

		public void showMessage(String message)
		{
			if (DEBUG)
				System.out.println(message);
			activity.add("ShowMessage: "+message);
		}
	}

// Class to contain data returned from execution of command.
  public static class MyResponse
  {
    /**
     * Holds the exit status, the output, and the first stderr line on failure, which
     * execCommandRsp sets. toString joins them for the activity log.
     */
    int code = 0;
    String data = "";
    String error = "";
    @Override
    public String toString()
    {
      return ("Exit-Status="+code+"\n")+data+error;
    }
  }
  
	

	
}
