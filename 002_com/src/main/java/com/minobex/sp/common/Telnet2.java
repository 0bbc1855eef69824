/*
 * Implements a Telnet client over a plain socket that sends text and reads server output with the
 * protocol commands removed. Every read goes through receive, which hands the raw bytes to the
 * inner state machine. The state machine strips IAC sequences and answers option negotiation by
 * writing straight back to the socket. Four 256-slot tables, created by reset, record the
 * DO/DONT/WILL/WONT values last sent and received for each option, so a repeated identical request
 * gets no second reply. connect must run before any read or write, because it opens the streams
 * and clears the negotiation state.
 */
package com.minobex.sp.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

public final class Telnet2
{
	/**
	 * Shared by all instances: 0 is silent, above 0 logs calls, above 1 dumps raw bytes, above 2
	 * traces each byte through the state machine.
	 */
	public static int DEBUG = 0;

	private static final byte[] CRLF = { 13, 10 };
	private static final byte[] CR   = { 13, 0 };

	private BufferedInputStream in;
	private BufferedOutputStream out;
	/**
	 * When null, sendLine sends without reading a reply.
	 */
	private String prompt = null;
	private Socket  socket;
	private final int port = 23;
	private final StateMachine stateMachine = new StateMachine();
	/**
	 * Option code of the subnegotiation in progress; 0 once it has ended.
	 */
	private byte current_sub;

    /**
     * Thrown when waiting for data from the connection times out.
     */
    public static final class TimedOutException extends IOException
    {
        /**
         * Creates a <code>TimedOutException</code> with a detail
         * message.
         * @param msg the detail message
         */
        public TimedOutException(String msg)
        {
            super(msg);
        }

        /**
         * Construct a TimedOutException with the default message.
         */

        public TimedOutException()
        {
            super("Telnet connection timedout");
        }
    }

	/*
	 * Telnet protocol characters (don't change)
	 */
	private static final byte IAC  = -1; // Interpret As Command
	private static final byte EOR  = -17; // End Of Record
	private static final byte WILL = -5; // 251
	private static final byte WONT = -4; // 252
	private static final byte DO   = -3; // 253
	private static final byte DONT = -2; // 254
	private static final byte SB   = -6; // Subnegotiation Begin
	private static final byte SE   = -16; // Subnegotiation End

	private static final byte BINARY_MODE	= 0x0;
	private static final byte ECHO_MODE		= 0x1;
	private static final byte SGA			= 0x3;
	private static final byte TELOPT_EOR 	= 0x19;		// End Of Record option
	private static final byte NAWS			= 0x1f;	// Negotiate About Window Size

	private static final byte TERM_TYPE  = 0x18;
	private static final byte QUAL_IS    = 0;
	private static final byte QUAL_SEND  = 1;
	/**
	 * Reply to a terminal-type SEND request: IAC SB TERMINAL-TYPE IS, then four fixed name bytes,
	 * then IAC SE.
	 */
	private static final byte[] TTYPE_RESPONSE = { IAC, SB, TERM_TYPE, QUAL_IS, 100, 117, 109, 98, IAC, SE };

	/**
	 * The parse state is a field, so a command split across two reads picks up where the previous
	 * call to process stopped.
	 */
	private class StateMachine
	{
		private byte state = STATE_DATA;
		private int subCount = 0;
		private byte[] subBuffer;

		private static final int STATE_DATA 	   = 0;
		private static final int STATE_WAITING_FOR_CMD  = 1;
		private static final int STATE_SUB_CMD	   = 2;
		private static final int STATE_WILL_CMD     = 3;
		private static final int STATE_DO_CMD       = 4;
		private static final int STATE_WONT_CMD     = 5;
		private static final int STATE_DONT_CMD     = 6;
		private static final int STATE_SUB_IAC      = 7;
		private static final int STATE_SUB_DATA    = 8;
		private static final int STATE_SUB_DATA_IAC = 9;

		/**
		 * Strips telnet commands from the input, answers option negotiations
		 * and returns the remaining data bytes.
		 */
		public byte[] process(byte[] input, int inputLength) throws IOException
		{
			// Removing commands only shrinks the data (IAC IAC becomes one byte), so the input
			// length is enough room; the array is trimmed at the end.
			byte[] output = new byte[inputLength];
			int newCount = 0;
			int location = 0;

			subCount = 0;
			subBuffer = new byte[inputLength];

			// An empty read returns an empty array and leaves the parse state unchanged.
			if (0 == inputLength)
			{
				return new byte[0];
			}

			while (location < inputLength)
			{
				// Bytes come in signed (-128..127), which matches the negative command constants,
				// so the switches compare them directly.
				int current = input[location++];
				if (DEBUG > 2)
				    System.out.print("\nTelnet2.process byte: " + current);

				if (current >= 0x80)
				{
					current -= 0x100;
				}

				switch (state)
				{
					case STATE_WAITING_FOR_CMD:
						newCount = handleStateWaitingForCmd(current,newCount,output);
						break;
					case STATE_SUB_CMD:
						if (DEBUG > 2) System.out.print(current + " ");
						switch (current)
						{
							case IAC:
								state = STATE_SUB_IAC;
								break;
							default:
								current_sub = (byte)current;
								subCount = 0;
								state = STATE_SUB_DATA;
								break;
						}
						break;
					case STATE_SUB_DATA:
						if (DEBUG > 2) System.out.print(current + " ");
						switch (current)
						{
							case IAC:
								state = STATE_SUB_DATA_IAC;
								break;
							default:
								subBuffer[subCount++] = (byte)current;
								break;
						}
						break;
					case STATE_SUB_DATA_IAC:
						if (DEBUG > 2) System.out.print(current + " ");
						switch (current)
						{
							// A doubled IAC inside subnegotiation data stands for one literal 0xFF
							// byte.
							case IAC:
								state = STATE_SUB_DATA;
								subBuffer[subCount++] = (byte)current;
								break;
							// At IAC SE, if the server sent TERMINAL-TYPE SEND (first data byte
							// QUAL_SEND), the fixed terminal-type reply is written.
							case SE:
								if (current_sub == TERM_TYPE && subCount > 0 && subBuffer[0] == QUAL_SEND)
								{
									write(TTYPE_RESPONSE);
								}
								current_sub = 0;
								state = STATE_DATA;
								break;
							case SB:
								if (current_sub == TERM_TYPE && subCount > 0 && subBuffer[0] == QUAL_SEND)
								{
									write(TTYPE_RESPONSE);
								}
								state = STATE_SUB_CMD;
								break;
							default:
								state = STATE_DATA;
								break;
						}
						break;
					case STATE_SUB_IAC:
						if (DEBUG > 2) System.out.print(current + " ");
						if (current == IAC)
						{
							subCount = 0;
							current_sub = (byte)current;
							state = STATE_SUB_DATA;
						}
						else
						{
							System.out.print("(bad) " + current + " ");
							state = STATE_DATA;
						}
						break;
					case STATE_WILL_CMD:
						handleWillCmd((byte)current);
						break;
					case STATE_WONT_CMD:
						handleWontCmd((byte)current);
						break;
					case STATE_DO_CMD: // We agree to enable the following options
					{
						// The answer starts as WONT; only the options listed below switch it to
						// WILL.
						int cmd = WONT;
						switch (current)
						{
							case BINARY_MODE:
								if (DEBUG > 2) System.out.print("BINARY");
								cmd = WILL;
								break;
							case ECHO_MODE:
								if (DEBUG > 2) System.out.print("ECHO");
								cmd = WILL;
								if (DEBUG > 0) System.out.println("local echo on");
								break;
							case SGA:
								if (DEBUG > 2) System.out.print("SGA");
								cmd = WILL;
								break;
							case TERM_TYPE:
								if (DEBUG > 2) System.out.print("TTYPE");
								cmd = WILL;
								break;
							case NAWS:
							{
								if (DEBUG > 2) System.out.print("NAWS");
								receivedDos[current] = DO;
								cmd = WILL;
								sentWills[current] = WILL;
								write(new byte[] { IAC, WILL, NAWS });

								// Report a window size of 80 x 24
								write(IAC);
								write(SB);
								write(NAWS);
								write((byte)0);
								write((byte)80);
								write((byte)0);
								write((byte)24);
								write(IAC);
								write(SE);
								break;
							}
							default: /* Say we won't for all others */
								if (DEBUG > 2) System.out.print("<UNKNOWN," + current + ">");
								cmd = WONT;
								break;
						}
						// Option codes are signed, so 128 is added to reach slots 0..255; SGA (3),
						// for example, uses slot 131. A reply goes out only if this answer or the
						// recorded request differs from the last one, so repeated identical DOs
						// are not answered again.
						if (cmd != sentWills[128 + current] ||
								DO != receivedDos[128 + current])
						{
							if (DEBUG > 2) System.out.print(" Sending Reply: " + cmd);
							write(new byte[] { IAC, (byte)cmd, (byte)current });
							sentWills[current + 128] = (byte)cmd;
							receivedDos[current + 128] = DO;
						}
						state = STATE_DATA;
						break;
					}
					case STATE_DONT_CMD: // We agree to disable the following options
					{
						// The default is replaced in every branch, so the reply to any DONT is
						// WONT.
						int cmd = WILL;
						switch (current)
						{
							case BINARY_MODE:
								if (DEBUG > 2) System.out.print("BINARY");
								cmd = WONT;
								break;
							case ECHO_MODE:
								if (DEBUG > 2) System.err.print("ECHO");
								cmd = WONT;
								if (DEBUG > 0) System.out.println("local echo off");
								break;
							case SGA:
								if (DEBUG > 2) System.out.print("SGA");
								cmd = WONT;
								break;
							case NAWS:
								if (DEBUG > 2) System.out.print("NAWS");
								cmd = WONT;

								break;
							default: /* Say we won't for all others */
								if (DEBUG > 2) System.out.print("<UNKNOWN," + current + ">");
								cmd = WONT;
								break;
						}
						// Same change test as for DO, recording DONT as the last request received
						// for this option.
						if (cmd != sentWills[current + 128] ||
								DONT != receivedDos[current + 128])
						{
							write(IAC);
							write((byte)cmd);
							write((byte)current);
							sentWills[current + 128] = (byte)cmd;
							receivedDos[current + 128] = DONT;
						}
						state = STATE_DATA;
						break;
					}
					case STATE_DATA:
					{
						if (current == IAC)
						{
							state = STATE_WAITING_FOR_CMD;
							if (DEBUG > 2) System.out.print("IAC ");
						}
						else
						{
							// Plain data byte, copied to the output.
							output[newCount++] = (byte)current;
						}
						break;
					}
					default:
					{
						// Reached only if state holds a value with no case, for example
						// STATE_WAITING_FOR_CMD's neighbours outside 0..9; parsing falls back to
						// data.
						if (DEBUG > 1) System.out.println("Invalid state: " + state);
						state = STATE_DATA;
						break;
					}
				}
			}

			byte[] newOutput = new byte[newCount];
			System.arraycopy(output, 0, newOutput, 0, newCount);
			return newOutput;
		}
		/**
		 * Reads the byte after an IAC and returns the updated output count. IAC IAC adds one
		 * literal -1 byte; EOR and unknown commands are dropped.
		 */
		private final int handleStateWaitingForCmd(int current,int newCount,byte[] output)
		{
			switch (current)
			{
				case SB:
					if (DEBUG > 2) System.out.print("SB ");
					state = STATE_SUB_CMD;
					break;
				case WILL:
					if (DEBUG > 2) System.out.print("WILL ");
					state = STATE_WILL_CMD;
					break;
				case WONT:
					if (DEBUG > 2) System.out.print("WONT ");
					state = STATE_WONT_CMD;
					break;
				case DO:
					if (DEBUG > 2) System.out.print("DO ");
					state = STATE_DO_CMD;
					break;
				case DONT:
					if (DEBUG > 2) System.out.print("DONT ");
					state = STATE_DONT_CMD;
					break;
				case EOR:
					if (DEBUG > 1) System.out.print("EOR ");
					state = STATE_DATA;
					break;
				case IAC:
					if (DEBUG > 2) System.out.print("IAC literal");
					state = STATE_DATA;
					output[newCount++] = (byte)current;
					break;
				default:
					if (DEBUG > 2) System.out.print("<UNKNOWN " + current + " > ");
					state = STATE_DATA;
					break;
			}
			return newCount;
		}
		/**
		 * We agree to enable the following options
		 */
		private final void handleWillCmd(byte current) throws IOException
		{
			int newCount = 0;
			// Agrees (DO) to binary, echo, SGA and end-of-record; any other offered option gets
			// DONT.
			int cmd = DONT;
			switch (current)
			{
				case BINARY_MODE:
					if (DEBUG > 2) System.out.println("BINARY");
					cmd = DO;
					break;
				case ECHO_MODE:
					if (DEBUG > 2) System.out.println("ECHO");
					cmd = DO;
					if (DEBUG > 0) System.out.println("local echo off");
					break;
				case SGA:
					if (DEBUG > 2) System.out.println("SGA");
					cmd = DO;
					break;
				case TELOPT_EOR:
					if (DEBUG > 2) System.out.println("EOR");
					cmd = DO;
					break;
				default: /* say we won't do anything else */
					if (DEBUG > 2) System.out.println("<UNKNOWN," + current + ">");
					cmd = DONT;
					break;
			}
			if (DEBUG > 1) System.err.println("<" + current + ", WILL =" + (WILL) + ">");
			// Replies only when the answer or the server's offer changed since the last exchange
			// for this option.
			if (cmd != sentDos[128 + current] ||
					WILL != receivedWills[128 + current])
			{
				write(new byte[] { IAC, (byte)cmd, current });
				sentDos[current + 128] = (byte)cmd;
				receivedWills[current + 128] = WILL;
			}
			state = STATE_DATA;
			if (DEBUG > 2) System.out.println("Telnet2.handleWillCmd() Switched to DATA");
		}

		/*
		We answer DONT to every option the server won't do.
		 */
		private final void handleWontCmd(byte current) throws IOException
		{
			int newCount = 0;
			int cmd = DONT;
			switch (current)
			{
				case BINARY_MODE:
					if (DEBUG > 2) System.out.println("BINARY");
					cmd = DONT;
					break;
				case ECHO_MODE:
					if (DEBUG > 2) System.out.println("ECHO");
					cmd = DONT;
					if (DEBUG > 0) System.out.println("local echo on");
					break;
				case SGA:
					if (DEBUG > 2) System.out.println("SGA");
					cmd = DONT;
					break;
				case TELOPT_EOR:
					if (DEBUG > 2) System.out.println("EOR");
					cmd = DONT;
					break;
				default: /* say we won't do anything else */
					if (DEBUG > 2) System.out.println("<UNKNOWN," + current + ">");
					cmd = DONT;
					break;
			}
			if (cmd != sentDos[current + 128] ||
					WONT != receivedWills[current + 128])
			{
				write(new byte[] { IAC, (byte)cmd, current });
				sentDos[current + 128] = (byte)cmd;
				receivedWills[current + 128] = WONT;
			}
			state = STATE_DATA;
			if (DEBUG > 2) System.out.println("Telnet2.handleWontCmd() Switched to DATA");
		}
	}

	/**
	 * reset allocates the option tables, which process and encode index into.
	 */
	public Telnet2()
	{
		reset();
	}

	public final void setLogging(boolean log)
	{
		if (log)
			DEBUG = 1;
		else
			DEBUG = 0;
	}

	/**
	 * Needs connect first, since the socket is null until then; the value is in milliseconds and
	 * bounds each blocking read.
	 */
	public final void setTimeout(int timeout) throws SocketException
	{
		socket.setSoTimeout(timeout);
	}

	public final void connect(String host, int port)
	throws IOException
	{
		if (DEBUG > 0) System.out.println("Telnet2: connect(" + host + "," + port + ")");
		try
		{
			socket = new Socket(host, port);
			// reset runs after the streams are opened, so a reconnect starts with empty
			// negotiation state.
			socket.setKeepAlive(true);
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
			reset();
		}
		catch (Exception e)
		{
			// Closes any socket that was opened, then rethrows.
			System.err.println("Telnet2: " + e);
			disconnect();
			throw (IOException)e;
		}
	}

	public final void connect(String host) throws IOException
	{
		this.connect(host, port);
	}

	public final void disconnect() throws IOException
	{
		if (DEBUG > 0) System.out.println("Telnet2: disconnect()");
		if (socket != null) socket.close();
	}

	public void login(String login, String password) throws IOException
	{
		// Waits for each prompt before sending, and ends each entry with a bare CR.
		wait("login:");
		send(login + "\r");
		wait("Password:");
		send(password + "\r");
	}

	public final void setPrompt(String prompt)
	{
		this.prompt = prompt;
	}

	public final void send(String input) throws IOException
	{
		// Uses the platform default charset and sends the bytes as they are, without the IAC
		// doubling or line-end translation that encode does.
		write(input.getBytes());
	}

	/**
	 * Adds a CR unless the text already ends with one. Without a prompt it returns null after
	 * sending.
	 */
	public final String sendLine(String input) throws IOException
	{
		// Terminate the command with CR
		if (input.length() < 1 || input.charAt(input.length() - 1) != '\r')
			input += "\r";
		send(input);
		if (prompt == null) return null;
		// Read up to the prompt, then cut off the echoed command and the prompt.
		String answer = receiveUntil(prompt);

		// Skips the echoed command plus one more character and cuts at the prompt; for "ls\r" (3
		// characters) the answer starts at index 4.
		return answer.substring(input.length() + 1, answer.indexOf(prompt));
	}

	/**
	 * Receive until the specified delimiter String is found.
	 * Waits without a timeout.
	 * @param delimiter String to find.
	 * @return String received including delimiting string.
	 */
	public final String receiveUntil(String delimiter) throws IOException
	{
		return receiveUntil(delimiter, -1);
	}

	/**
	 * Receive until the specified delimiter String is found.
	 * Timeout after the given number of milliseconds,
	 * or -1 for no timeout.
	 * @param delimiter String to find.
	 * @return String received including delimiting string.
	 * @throws TimedOutException if timedout occurs
	 */
	public final String receiveUntil(String delimiter, long timeout) throws TimedOutException, IOException
	{
		// The delimiter is searched in the whole accumulated text, so it is found even if it
		// arrives split across two reads.
		StringBuilder buff = new StringBuilder();
		long endTime = 0;
		if (timeout >= 0)
			endTime = new Date().getTime() + timeout;
		do
		{
			if (timeout >= 0)
			{
				// With a timeout, checks for data every 50 ms until the deadline, then throws
				// TimedOutException. The receive call after that can still block for a while.
				while (available() <= 0)
				{
					if (new Date().getTime() > endTime)
					{
						throw new TimedOutException();
					}
					try { Thread.sleep(50); } catch (InterruptedException e) {}
				}
			}
			buff.append(receive());
		}
		while (buff.toString().indexOf(delimiter) == -1);
		return buff.toString();
	}

	public final String wait(String[] waitFor) throws IOException
	{
		StringBuilder retVal = new StringBuilder();
		String current;
		// receive returns a string or throws, so this loop ends only on a match or an I/O error.
		while ((current = receive()) != null)
		{
			if (DEBUG > 0) System.out.println("Telnet2.wait() current: " + current.length() + ":" + current);
			retVal.append(current);
			if (DEBUG > 0) System.out.println("Telnet2.wait() ret: " + retVal.length() + ":" + retVal);
			for (int i = 0; i < waitFor.length; i++)
			{
				// Returns as soon as any one of the strings appears anywhere in the received text.
				if (-1 < retVal.indexOf(waitFor[i]))
				{
					return retVal.toString();
				}
			}
		}
		return null;
	}

	public final String wait(String waitFor) throws IOException
	{
		return wait(new String[] { waitFor });
	}

	/**
	 * Like receiveUntil, but checks for data every 100 ms and throws away what it read.
	 */
	public final void wait(String waitFor, long timeout) throws TimedOutException, IOException
	{
		String current = "";
		int available;
		long endTime = 0;
		if (timeout >= 0)
			endTime = new Date().getTime() + timeout;
		do
		{
			if (timeout >= 0)
			{
				available = available();
				while (available <= 0)
				{
					if (new Date().getTime() > endTime)
						throw new TimedOutException();
					try
					{
						Thread.currentThread();
						Thread.sleep(100);
					}
					catch (InterruptedException ignore) {}
					available = available();
				}
			}

			current += receive();
			//no need to do anything fancy when not looking for timeout
			//we might as well block, much simpler to timeout a test by
			//just not reading the data and calling close
		}
		while (current.indexOf(waitFor) == -1);
	}

	public final boolean isConnected()
	{
		return (socket.isConnected());
	}

	public final int available() throws IOException
	{
		return in.available();
	}

	public final String receive() throws IOException
	{
		// If nothing is buffered, checks 100 times at 50 ms intervals, about 5 seconds. If still
		// nothing, it asks for one byte, so the read blocks until data arrives or the socket
		// timeout expires.
		int numBytes = in.available();
		if (DEBUG > 1) System.out.println("Telnet2.receive Available: " + numBytes);
		if (numBytes == 0)
		{
			for (int i = 0; i < 100; i++)
			{
				try { Thread.sleep(50); } catch (InterruptedException e) {}
				numBytes = in.available();
				if (numBytes > 0)
				{
					if (DEBUG > 0) System.out.println("Telnet2.receive Available polled: " + numBytes);
					break;
				}
			}
			if (numBytes == 0)
			{
				if (DEBUG > 0) System.out.println("Telnet2.receive Available count set to 1");
				numBytes++;
			}
		}
		byte[] readBytes = new byte[numBytes];
		int bytesRead;
		bytesRead = in.read(readBytes);
		if (DEBUG > 0) System.out.println("Telnet2.receive read: " + bytesRead + ":" + new String(readBytes));
		// -1 from read means the peer closed the stream.
		if (bytesRead < 0)
		throw new IOException("Connection closed.");
		if (DEBUG > 1)
		{
			System.out.print("Receiving: " + new String(readBytes));
			for (int i = 0; i < readBytes.length; i++)
			System.out.print(Integer.toString(readBytes[i]) + " ");
			System.out.println("");
		}
		// Only bytesRead bytes are parsed, which can be fewer than the array holds.
		byte[] parsedBytes = stateMachine.process(readBytes, bytesRead);
		if (DEBUG > 0) System.out.println("Telnet2.receive returning: " + new String(parsedBytes));
		return new String(parsedBytes);
	}

	public final void write(byte[] data) throws IOException
	{
		if (DEBUG > 1)
		{
			System.out.print("Sending: " + new String(data));
			for (int i = 0; i < data.length; i++)
				System.out.print(Integer.toString(data[i]) + " ");
			System.out.println("");
		}
		// Flushes on every write, so negotiation replies leave at once rather than waiting in the
		// buffer.
		out.write(data);
		out.flush();

	}

	private final void write(byte data) throws IOException
	{
		write(new byte[] { data });
	}

	public final void reset()
	{
		// Sets parsing back to data and replaces all four option tables with empty ones, in which
		// 0 means nothing recorded.
		stateMachine.state = StateMachine.STATE_DATA;
		receivedDos = new byte[256];
		sentDos = new byte[256];
		receivedWills = new byte[256];
		sentWills = new byte[256];
	}

	/**
	 * Doubles each IAC byte. Unless the server has sent DO BINARY, it turns CR into CR NUL and LF
	 * into CR LF; "a\n" goes out as 'a', 13, 10. The result is written to the socket, and the
	 * caller's array is not changed.
	 */
	public final void encode(byte[] data) throws IOException
	{
		byte[] newData = new byte[data.length * 2];  //worst case each byte is turned into 2
		int newDataCounter = 0;
		for (int counter = 0; counter < data.length; counter++)
		{
			switch(data[counter])
			{
			case IAC:		newData[newDataCounter++] = IAC;
					newData[newDataCounter++] = IAC;
					break;
			case '\r':	if (receivedDos[128+BINARY_MODE] == DO)
						{
							newData[newDataCounter++] = data[counter];
						}
						else
						{
							// Grows the buffer by doubling until the two-byte sequence fits.
							while (newData.length - newDataCounter < CR.length)
							{
								byte[] reallocatedData = new byte[newData.length * 2];
								System.arraycopy(newData, 0, reallocatedData, 0, newDataCounter);
								newData = reallocatedData;
							}
							for (int i = 0; i < CR.length; i++)
								newData[newDataCounter++] = CR[i];
						}
						break;
			case '\n':	if (receivedDos[128+BINARY_MODE] == DO)
						{
							newData[newDataCounter++] = data[counter];
						}
						else
						{

							while (newData.length - newDataCounter < CRLF.length)
							{
								byte[] reallocatedData = new byte[newData.length * 2];
								System.arraycopy(newData, 0, reallocatedData, 0, newDataCounter);
								newData = reallocatedData;
							}
							for (int i = 0; i < CRLF.length; i++)
								newData[newDataCounter++] = CRLF[i];
						}
						break;
			default: 	newData[newDataCounter++] = data[counter];
					break;
			}
		}
		data = new byte[newDataCounter];
		System.arraycopy(newData, 0, data, 0, newDataCounter);
		write(data);
	}

	/**
	 * Each table is indexed by option code + 128 and holds the last DO/DONT or WILL/WONT value for
	 * that option.
	 */
	private byte[] receivedDos;
	private byte[] receivedWills;
	private byte[] sentDos;
	private byte[] sentWills;
}
