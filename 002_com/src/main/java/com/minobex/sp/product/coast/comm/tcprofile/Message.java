/*
 * Holds one message of a TCP profile and lets Tcl read and edit it. The message data is a hex
 * string, and a list of auto-fill rows inserts or extracts values at byte offsets within it. The
 * message can also use padding, a filler test data file, certificate signing, or distributed test
 * data files. validate checks the data first and then calls validateMessage, which checks the rows
 * and the fill settings and returns the first problem as text. dumpTclConfig writes the settings
 * as a Tcl script, and the Tcl get, set, create and delete methods work on the autoFills array and
 * the parallel distTdfs and distPcts lists. The child access objects hold only an index, so each
 * call reads whatever row or entry sits at that index at the time.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A binary message within a TCP Profile, with its Tcl access.
 */
public final class Message implements TclAccess 
{
	/**
	 * Message kinds stored in type; they are used only when sender is null, and validate skips
	 * every check when type is NONE.
	 */
	public static final byte NONE = 0;
	public static final byte REQUEST = 1;
	public static final byte RESPONSE = 2;
	
	/**
	 * Highest sendDelay that validate accepts; the lowest is 0.
	 */
	public static final int MAX_SEND_DELAY = 2000000000;
	
	/**
	 * Values CertificateFileFormat accepts through Tcl; the first one is the default for
	 * fileFormat.
	 */
	public static final String[] FILE_FORMATS = {"RSA", "EVP"};

	/**
	 * Values the Sender attribute accepts; clientToServer compares sender with the first one.
	 */
	public static final String[] SENDERS = {"Client", "Server"};

	public static final String CLIENT_TO_SERVER = SENDERS[0];
	public static final String SERVER_TO_CLIENT = SENDERS[1];

	/**
	 * Positions within each auto-fill row, an Object[4] holding an Integer type, an Integer
	 * format, an Integer byte offset and a String search pattern.
	 */
	public static final int TYPE_IDX = 0;
	public static final int FORMAT_IDX = 1;
	public static final int OFFSET_IDX = 2;
	public static final int SEARCH_PAT = 3;

	/**
	 * Upper limit on distributed TDF entries, checked both when create adds an entry and in
	 * validateMessage.
	 */
	public static int MAX_TDFS = 30;
	/**
	 * Starts at 0 and is raised by each AutoFillType constructor when that enum first loads; with
	 * the constants shown it ends at 106, and it is used only in an error message.
	 */
	public static int MAX_TYPES = 0;
        /**
         * Data size limits: 65535 bytes, which is 131070 hex characters, the length validate
         * compares message against.
         */
        public static int MAX_SIZE_BYTES = 65535;
        public static int MAX_SIZE_HEX = MAX_SIZE_BYTES * 2;
	
	public static final int NUM_HIDDEN = 2;
	public static final int BYTES_PER_ROW = 16;
	public static final int NUM_EVT_DATA = 1;
		
	/**
	 * Format ids stored in an auto-fill row's FORMAT_IDX slot; calculateAutoFillIncrease maps them
	 * to byte counts.
	 */
	public static final int AF_F_ASCII = 1;
	public static final int AF_F_8 = 2;
	public static final int AF_F_16 = 3;
	public static final int AF_F_32 = 4;
	public static final int AF_F_64 = 5;
	public static final int AF_F_NOB = 6;
	public static final int AF_F_96 = 7;
	public static final int AF_F_REC_RTE = 8;
	public static final int AF_F_RTE = 9;
	public static final int AF_F_VIA = 10;
	public static final int AF_F_NTP = 11;
	
	/**
	 * Id and display name pairs for each format; validateMessage matches a row's format against
	 * the ids.
	 */
	public static final IdNamePair AF_ASCII = new IdNamePair(AF_F_ASCII, "Ascii/String");
	public static final IdNamePair AF_8 = new IdNamePair(AF_F_8, "8-bit Binary");
	public static final IdNamePair AF_16 = new IdNamePair(AF_F_16, "16-bit Binary");
	public static final IdNamePair AF_32 = new IdNamePair(AF_F_32, "32-bit Binary");
	public static final IdNamePair AF_64 = new IdNamePair(AF_F_64, "64-bit Binary");
	public static final IdNamePair AF_NOB = new IdNamePair(AF_F_NOB, "Binary");
	public static final IdNamePair AF_96 = new IdNamePair(AF_F_96, "96-bit Binary");
	public static final IdNamePair AF_REC_RTE = new IdNamePair(AF_F_REC_RTE, "SIP:Record-Route");
	public static final IdNamePair AF_RTE = new IdNamePair(AF_F_RTE, "SIP:Route");
	public static final IdNamePair AF_VIA = new IdNamePair(AF_F_VIA, "SIP:Via");
	public static final IdNamePair AF_NTP = new IdNamePair(AF_F_NTP, "NTP");
	
	/**
	 * Each AutoFillType holds one of these groups, and a row is valid only if its format id
	 * appears in its type's group.
	 */
	public static final IdNamePair[] AF_GRP_A = { AF_ASCII, AF_NOB };
	public static final IdNamePair[] AF_GRP_B = { AF_ASCII, AF_16 };
	public static final IdNamePair[] AF_GRP_C = { AF_ASCII, AF_8, AF_16, AF_32, AF_64 };
	public static final IdNamePair[] AF_GRP_D = { AF_ASCII, AF_8, AF_16, AF_32, AF_64, AF_96, AF_NOB };
	public static final IdNamePair[] AF_GRP_E = { AF_8, AF_16, AF_32, AF_64, AF_96, AF_NOB };
	public static final IdNamePair[] AF_GRP_F = { AF_8, AF_16, AF_32, AF_64 };
	public static final IdNamePair[] AF_GRP_G = { AF_ASCII };
	public static final IdNamePair[] AF_GRP_H = { AF_ASCII, AF_8, AF_16, AF_32, AF_64, AF_NTP};
	public static final IdNamePair[] AF_GRP_COPY = { AF_ASCII, AF_8, AF_16, AF_32, AF_64, AF_REC_RTE, AF_RTE, AF_VIA};
	public static final IdNamePair[] ALL_FORMATS = { AF_ASCII, AF_8, AF_16, AF_32, AF_64, AF_NOB, AF_96, AF_REC_RTE, AF_RTE, AF_VIA, AF_NTP};
	
	/**
	 * When null, equals, dumpTclConfig and getAllAttributes treat the message as identified by
	 * type; when set, they treat it as identified by sender and connectionIndex.
	 */
	public String sender = null;
	/**
	 * Copied by copyFrom and readable through Tcl as Index, but equals does not compare it and
	 * setAttribute has no branch to write it.
	 */
	public int index;
	
	public int 		connectionIndex;
	public byte 	type = NONE;
	public boolean	waitForResponse = false;

	/**
	 * Number of response bytes to check and the byte offset where the check starts; validate
	 * limits both to the data length plus fillerDataSize.
	 */
	public int checkResponseBytes = 0;
	public int checkPositionStart = 0;

	/**
	 * Message bytes as hex, two characters per byte; the Tcl setter accepts only hex digits, and
	 * validate also requires an even length.
	 */
	public String message = "";
	public Object[][] autoFills = {};
	/**
	 * Must lie in 0..MAX_SEND_DELAY for validate to pass.
	 */
	public int sendDelay = 0;
	public boolean incPreFillDataAsHdr = false;
        public boolean enableRegularExpressions;
	/**
	 * Limited to 0..255 by the Tcl setter.
	 */
	public int dscp = 0;

	/**
	 * A positive value turns on padding up to that total size in bytes; updateTdfsLibrary treats
	 * -1 as the marker for a filler file.
	 */
	public int fillerDataSize = 0;
	/**
	 * Byte offset where filler data starts; validation requires it to come after every inserting
	 * auto-fill and after the bytes to check.
	 */
	public int fillerDataPosition = 0;
       	/**
       	 * A non-empty name turns on filling from a test data file; the id is the library that
       	 * holds the file.
       	 */
       	public IdNamePair fillerFile = new IdNamePair(-1, "");

       	/**
       	 * Certificate settings, used when the rows mark a signed-content range; validateMessage
       	 * then requires both file names and at least one entry.
       	 */
       	public int numCertEntries = 0;
       	public IdNamePair certFile = new IdNamePair(-1, "");
       	public IdNamePair privFile = new IdNamePair(-1, "");
        public String fileFormat = FILE_FORMATS[0];

	/**
	 * Parallel lists in which entry i of distTdfs has the percentage at index i of distPcts;
	 * create and deleteChild change both lists together, and with more than one entry the
	 * percentages must add up to 100.
	 */
	public ArrayList<IdNamePair> distTdfs = new ArrayList<IdNamePair>();
	public ArrayList<Integer> distPcts = new ArrayList<Integer>();
	
	/**
	 * Left out of copyFrom, equals and serialization.
	 */
	transient public int overallTime = 0;

	/**
	 * Leaves sender null, so the message is identified by type.
	 */
	public Message()
	{}
	
	public Message(String sender) {
		this.sender = sender;
	}

	/**
	 * Builds a copy whose pairs and rows can be edited without touching m.
	 */
	public Message(Message m)
	{
		copyFrom(m);
	}
	
	/**
	 * Copies every field except overallTime; each IdNamePair is rebuilt, so setId or setName on
	 * this message does not reach m.
	 */
	public void copyFrom(Message m)
	{
		sender = m.sender;
		connectionIndex = m.connectionIndex;
		index = m.index;
		type = m.type;
		waitForResponse = m.waitForResponse;
		
		checkPositionStart = m.checkPositionStart;
		checkResponseBytes = m.checkResponseBytes;

		fillerDataSize = m.fillerDataSize;
		fillerDataPosition = m.fillerDataPosition;
		fillerFile = new IdNamePair(m.fillerFile);
		
		message = m.message;
	
		// Each auto-fill row is copied, so a row edited through one message leaves the other alone.
		autoFills = new Object[m.autoFills.length][];
		for (int i = 0; i < autoFills.length; i++) {
			autoFills[i] = m.autoFills[i].clone();
		}
		sendDelay = m.sendDelay;
		
		dscp = m.dscp;
		
		incPreFillDataAsHdr = m.incPreFillDataAsHdr;
                enableRegularExpressions = m.enableRegularExpressions;
		numCertEntries = m.numCertEntries;
		certFile = new IdNamePair(m.certFile);
		privFile = new IdNamePair(m.privFile);
		fileFormat = m.fileFormat;
		
		// The lists are refilled in place with copies of the source message's IdNamePair entries.
		distTdfs.clear();
		for (IdNamePair p : m.distTdfs) {
			distTdfs.add(new IdNamePair(p));
		}
		distPcts.clear();
		distPcts.addAll(m.distPcts);
	}
	
	/**
	 * Returns false as soon as one field differs; index and overallTime are not compared.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Message)) {
			return false;
		}
		Message m = (Message)obj;
		
		// Without a sender the message is matched on type; with a sender it is matched on sender
		// and connection index. Sender is compared by value.
		if (sender == null) { 
			if (type != m.type) {
				return false;
			}
	    }
		else if (!sender.equals(m.sender) || connectionIndex != m.connectionIndex) {		
	    	return false;
		}
	    
	    if (waitForResponse != m.waitForResponse) {    	
	    	return false;
	    }
	    
	    if (checkResponseBytes != m.checkResponseBytes) {
	    	return false;
	    }
	    
	    if (checkPositionStart != m.checkPositionStart) {
	    	return false;
	    }
	    
	    if (fillerDataSize != m.fillerDataSize) {
	    	return false;
	    }
	
	    if (fillerDataPosition != m.fillerDataPosition) {
	    	return false;
	    }
		
	    // Compared without case, because "0a" and "0A" denote the same byte.
	    if (!message.equalsIgnoreCase(m.message)) {
	    	return false;
	    }
	    
	    if (sendDelay != m.sendDelay) {
	    	return false;
	    }

	    if (dscp != m.dscp) {
	    	return false;
	    }
	    
	    if (autoFills.length != m.autoFills.length) {
	    	return false;
	    }
	    // Arrays.equals compares each row's elements with equals, so Integer and String values are
	    // compared by value.
	    for (int i = 0; i < autoFills.length; i++) {
			if (!Arrays.equals(autoFills[i], m.autoFills[i])) {
				return false;
			}
	    }
	    
	    if (incPreFillDataAsHdr != m.incPreFillDataAsHdr) {
	    	return false;
	    }

            if (enableRegularExpressions != m.enableRegularExpressions) {
	    	return false;
	    }

	    // File pairs match only when both library id and name are equal.
	    if (fillerFile.getId() != m.fillerFile.getId() || !fillerFile.getName().equals(m.fillerFile.getName())) {
	    	return false;
	    }
	    
	    if (numCertEntries != m.numCertEntries) {
	    	return false;
	    }
	    
	    if (certFile.getId() != m.certFile.getId() || !certFile.getName().equals(m.certFile.getName())) {
	    	return false;
	    }
	    if (privFile.getId() != m.privFile.getId() || !privFile.getName().equals(m.privFile.getName())) {
	    	return false;
	    }
	    if (!fileFormat.equals(m.fileFormat)) {
	    	return false;
	    }

	    // Percentages are compared as whole lists, and TDF pairs one by one with
	    // IdNamePair.equalTo.
	    if (distTdfs.size() != m.distTdfs.size() || !distPcts.equals(m.distPcts)) {
	    	return false;
	    }
	    for (int i = 0; i < distTdfs.size(); i++) {
	    	if (!distTdfs.get(i).equalTo(m.distTdfs.get(i))) {
	    		return false;
	    	}
	    }
	    
	    
	    // Don't include overall timing
	    
	    return true;
	}
	
	/**
	 * Returns fillerDataSize when it is at least 1; otherwise returns -1 when a filler file is
	 * named and 0 when none is, so size 0 with file "x.tdf" gives -1.
	 */
	public int getTsFillerDataSize()
	{
		int tsMin = fillerDataSize;
		if (tsMin < 1) {
			tsMin = (fillerFile.getName().length() > 0) ? -1 : 0;
		}
		return tsMin;
	}
	
	
	/** The bytes the message sends: its data and auto-fills, or the padded size when it pads to more. */
	public int getSendSize()
	{
		// The data length is the trimmed hex length halved with integer division. For example,
		// "0A0B0C" gives 3 bytes, plus one 16-bit auto-fill gives 5, and with fillerDataSize 100
		// the result is 100.
		return Math.max(calculateAutoFillIncrease() + message.trim().length() / 2, fillerDataSize);
	}

	/**
	 * Adds the bytes each inserting row writes: 1, 2, 4, 8 or 10 for the binary widths and 5 for
	 * ASCII or any other format. Extract rows and unknown types add nothing, and each row's type
	 * and format must already hold Integers, because the casts unbox them.
	 */
	public int calculateAutoFillIncrease() 
	{
		int autoFillIncrease = 0;
		for (Object[] autoFill : autoFills) {
			AutoFillType t = AutoFillType.FindByTclValue((Integer) autoFill[TYPE_IDX]);
			if ((t != null) && !t.isExtract) {
				int f = (Integer) autoFill[FORMAT_IDX];
				switch (f)
				{
				case AF_F_8:   autoFillIncrease += 1; break;
				case AF_F_16:  autoFillIncrease += 2; break;
				case AF_F_32:  autoFillIncrease += 4; break;
				case AF_F_64:  autoFillIncrease += 8; break;
				case AF_F_96: autoFillIncrease += 10; break;
				
				case AF_F_ASCII:
				default:   autoFillIncrease += 5; break;
				}			
			}
		}
		return autoFillIncrease;
	}

	/**
	 * Builds a short text preview of the data. Longer data is cut to nChars - 2 hex characters,
	 * decoded to characters and followed by "...". With data "48656C6C6F" and nChars 6, the first
	 * 4 characters decode to two bytes, and the preview is those characters plus "...".
	 */
	public String createMsgPeak(int nChars)
	{
		String peak = message;	
		String dots = "";
		if (message.length() > nChars) {
			dots = "...";
			peak = message.substring(0, nChars - 2);
		}

		// Empty data cannot have been cut, so this check sees the full message; a message that is
		// only filler is shown by a marker.
		if ((message.length() == 0) && (fillerFile != null) && (fillerFile.getName().length() > 0)) {
			return "<TDF FILL>";
		}

		try {
            peak = new String(Hexadecimal.Decode(peak));
            peak += dots;
		} 
		catch (Exception e) {
			e.printStackTrace();
			peak = "<n/a>";
		}
		
		return peak;
	}
	
	/**
	 * Appends ls::config and ls::create lines for this message under hook. Filler file settings
	 * win over distributed TDFs, which win over certificate settings, so at most one of those
	 * three blocks is written. Distributed TDFs are written only when there are two or more, -Data
	 * is left out when empty, and each auto-fill row becomes its own ls::create AutoFill line.
	 */
	public void dumpTclConfig(String hook, StringBuilder sb)
	{
		String hookid = "\nls::config " + hook;
		
		if (sender == null) {
			sb.append(hookid + " -Type " + type);
		}
		else {
			sb.append(hookid + " -Sender " + sender);
			sb.append(" -ConnectionIndex " + connectionIndex);
		}
		// Written only when true, so a false value adds nothing to the script.
		if (enableRegularExpressions) {
	            sb.append(hookid + " -EnableRegularExpressions " + enableRegularExpressions);
		}		
		sb.append(hookid + " -FillerDataOffset " + fillerDataPosition);
		sb.append(hookid + " -FillerDataSize " + fillerDataSize);
		if (fillerFile.getName().length() > 0) {
			sb.append(hookid + " -FillerFileLibrary " + fillerFile.getId());
			sb.append(hookid + " -FillerFileName \"" + XMLHandler.EscapeForTcl(fillerFile.getName()) + "\"");
		}
		else if (distTdfs.size() > 1) {
			for (int i = 0; i < distTdfs.size(); i++) {
				IdNamePair tdf = distTdfs.get(i);
				Integer pct = distPcts.get(i);
				sb.append("\nls::create DistTdf -under " + hook);
				sb.append(" -Library " + tdf.getId());
				sb.append(" -Filename \"" + XMLHandler.EscapeForTcl(tdf.getName()) + "\"");
				sb.append(" -Pct " + pct);
			}
		}
		else if ((numCertEntries > 0) || (certFile.getId() != -1) || (privFile.getId() != -1)) {					
			sb.append(hookid + " -CertificateFileLibrary " + certFile.getId());
			sb.append(hookid + " -CertificateFileName \"" + XMLHandler.EscapeForTcl(certFile.getName()) + "\"");
			sb.append(hookid + " -PrivateKeyFileLibrary " + privFile.getId());
			sb.append(hookid + " -PrivateKeyFileName \"" + XMLHandler.EscapeForTcl(privFile.getName()) + "\"");
			sb.append(hookid + " -CertificateFileFormat " + fileFormat);
			sb.append(hookid + " -NumCertificateEntries " + numCertEntries);
		}
		sb.append(hookid + " -IncPreFillDataAsHdr " + incPreFillDataAsHdr);
		sb.append(hookid + " -WaitForResponse " + waitForResponse);
		sb.append(hookid + " -CheckResponseBytes " + checkResponseBytes);
		sb.append(hookid + " -CheckStartingOffset " + checkPositionStart);
		sb.append(hookid + " -SendDelay " + sendDelay);
		sb.append(hookid + " -Dscp " + dscp);
		if (message.length() > 0)
		{
			sb.append(hookid + " -Data " + message);
		}
		for (int af = 0; af < autoFills.length; af++) {
			sb.append("\nls::create AutoFill -under " + hook);
			sb.append(" -Type " + autoFills[af][TYPE_IDX]);
			// The escaped backslash and newline make a Tcl line continuation, so the AutoFill
			// command stays a single command across two lines.
			sb.append(" \\\n    -Format " + autoFills[af][FORMAT_IDX]);
			sb.append(" -Offset " + autoFills[af][OFFSET_IDX]);
			sb.append(" -SearchPattern \"");
			// The search pattern is the only row field that is escaped and quoted; the other three
			// are written with their toString form.
			sb.append(XMLHandler.EscapeForTcl((String)autoFills[af][SEARCH_PAT]));
			sb.append("\"");
		}
	}
	
	/**
	 * Compares from the constant side, so a null sender gives false rather than an exception.
	 */
	public boolean clientToServer() 
	{
		return CLIENT_TO_SERVER.equals(sender);
	}

	/**
	 * Returns null when the message passes, or the first error text. The order is: empty data,
	 * length, send delay, hex form, response-check range, and then validateMessage. It returns
	 * null at once when type is NONE, the default value, so no other check runs then.
	 */
	public String validate() {
		String err = "";
		if (type == NONE) return null;

		// Empty data is allowed only when a padding size or a filler file name is set.
		if (message.length() == 0 && (fillerDataSize == 0 && fillerFile.getName().length() == 0))
		{
			err = "Message.Data cannot be empty unless using TDF/Padding Filler Data";
		}
		else if (message.length() > MAX_SIZE_HEX)
		{
			err = "Message.Data cannot be greater than " + MAX_SIZE_BYTES + " bytes";
		}
		else if ((sendDelay < 0) || (sendDelay > MAX_SEND_DELAY)) {
			err = Strings.GTEandLTE("Message.SendDelay", "0", "" + MAX_SEND_DELAY);
		}
		else {
			// Byte count of the data, for example 2 for "0A0B".
			int length = message.length() / 2;
			
			if (message.length() % 2 != 0 || !message.matches("[a-fA-F0-9]*"))
			{
				err = "Message data must consist of only 8-bit ascii bytes represented as pairs of hex characters";
			}
			else {
		    	final int textLength = length;
				// From here on, length includes the padding size, because the response check may
				// reach into padded bytes; for example, 4 data bytes and fillerDataSize 100 give
				// 104.
				length += fillerDataSize;
				
				// Stays 0 when no response bytes are checked, so the later offset checks against
				// it always pass.
				long checkPositionEnd = 0;
				// message should be in hex, so 2 hex chars == 1 byte
				if (checkResponseBytes > 0)
				{
					if ((checkResponseBytes < 0) || (checkResponseBytes > length)) 
					{
						err = Strings.GTEandLTE("Message.CheckResponseBytes", "0", ""+length);
					}
					else if ((checkPositionStart < 0) || (checkPositionStart > length)) 
					{
						err = Strings.GTEandLTE("Message.CheckStartingOffset", "0", ""+length);
					}
					else if ((checkPositionEnd = (long) checkPositionStart + checkResponseBytes) - 1 > length)
					{
						err = Strings.GTEandLTE("Message  ([CheckStartingOffset] + [CheckResponseBytes])", "0", ""+length);						
					}
			    }

				if (err.length() == 0) {
					try {
						// Receives only the data byte count without padding, because auto-fill
						// offsets and the filler start must fall inside the data.
						long minPosition = validateMessage(textLength, checkPositionEnd, autoFills);
		
						// The filler offset and size are checked here only when the offset is
						// positive. The size must then be strictly larger than the data, so 20
						// data bytes with size 20 report a range of 21..10000000.
						if (fillerDataPosition > 0) {
							if ((fillerDataPosition < 0) || (fillerDataPosition < minPosition) || (fillerDataPosition > textLength) || (fillerDataPosition < checkPositionEnd)) {
								long m = Math.max(minPosition, checkPositionEnd);
								err = Strings.GTEandLTE("Message.FillerDataOffset", "" + m + " (i.e. after any auto-fills and bytes to check)", ""+textLength);
							}
							else if ((fillerDataSize > 0) && !(fillerDataSize > textLength && fillerDataSize <= 10000000)) {
								err = Strings.GTEandLTE("Message.FillerDataSize", ""+(textLength + 1), "10000000");
							}
						}
					}
					catch (Exception e) {
						return e.getMessage();
					}
				}
			}
		}			
		return err.length() == 0 ? null : err;
	}
	
	/**
	 * Checks each row in turn, then the fill mode and its settings, and throws a RuntimeException
	 * at the first failure. Rows come from the autoFills parameter, while filler, certificate and
	 * distributed settings come from this message's fields. It returns the largest offset of any
	 * inserting row, which validate uses as the lowest allowed filler offset.
	 */
	public long validateMessage(int messageLength, long checkPositionEnd, Object[][] autoFills)
	{
		int i, j;
		boolean found;
		long maxAutoFill = 0;
		// offsets of Cert_Insert, Signed_Start and Signed_End, -1 when absent
		int[] eventData = { -1, -1, -1 };
		int[] eventIdx = { -1, -1, -1 };
		// Is either 0 or 1: a start raises it and an end lowers it. Start, End, Start, End passes;
		// Start, Start fails, and so does an End with no open Start.
		int numUrlEncodeStart = 0;
		String autoIndex;
		
		
		for (i = 0; i < autoFills.length; i++) {
			autoIndex = "Message.AutoFill(" + i + ")";
			found = false;
			if (autoFills[i][TYPE_IDX] == null || !(autoFills[i][TYPE_IDX] instanceof Integer)) {
				throw new RuntimeException(autoIndex + ".Type is invalid");
			}
			AutoFillType afType = AutoFillType.FindByTclValue((Integer)autoFills[i][TYPE_IDX]);
			if (null == afType) {
				// MAX_TYPES holds the highest tclValue seen while the AutoFillType enum loaded.
				throw new RuntimeException(Strings.GTEandLTE(autoIndex + ".Type", "0", ""+MAX_TYPES));
			}
			if (autoFills[i][FORMAT_IDX] == null || !(autoFills[i][FORMAT_IDX] instanceof Integer)) {
				throw new RuntimeException(autoIndex + ".Format is invalid");
			}

			int afFormat =(Integer)autoFills[i][FORMAT_IDX];
			// Scans the type's format group; for example, Source_Port uses AF_GRP_B and accepts 1
			// or 3, so format 4 fails.
			for (j = 0; j < afType.formatGroup.length; j++) {
				if (afFormat == afType.formatGroup[j].getId()) {
					found = true;
				}
			}
			
			if (!found) {
				throw new RuntimeException(autoIndex + ".Format is invalid for selected Type");
			}
			
			if (autoFills[i][OFFSET_IDX] == null || !(autoFills[i][OFFSET_IDX] instanceof Integer)) {
				throw new RuntimeException(autoIndex + ".Offset is invalid: "+autoFills[i][OFFSET_IDX]);
			}
			
			// Offsets count bytes from the start of the data, and they may equal messageLength to
			// place a row at the very end.
			long afOffset = (Integer)autoFills[i][OFFSET_IDX];
			if ((afOffset < 0) || (afOffset > messageLength)) {
				throw new RuntimeException(Strings.GTEandLTE(autoIndex + ".Offset",  "0", "end of the message (" + messageLength + ")"));				
			}
			
			// Only inserting rows raise the minimum filler offset and must come after the checked
			// bytes; extract rows, including Copy_Buffer rows, are exempt.
			if (!afType.isExtract && (maxAutoFill < afOffset)) {
				maxAutoFill = afOffset;
			}
			if (!afType.isExtract && afOffset < checkPositionEnd) {
				throw new RuntimeException(autoIndex + ".Offset must be after the bytes to check");
			}
			if (autoFills[i][SEARCH_PAT] == null || !(autoFills[i][SEARCH_PAT] instanceof String)) {
				throw new RuntimeException(autoIndex + ".SearchPattern is invalid");
			}			
			String afExtractPat = (String)autoFills[i][SEARCH_PAT];
			// Search patterns are limited to 200 characters.
			if (null != afExtractPat && afExtractPat.length() > 200) {
				throw new RuntimeException(autoIndex + ".SearchPattern cannot exceed 200 characters");
			}

			// Each of the three signed-content markers may appear at most once, and the offset of
			// each is kept for the checks after the loop.
			if (afType == AutoFillType.Cert_Insert) {
				if (eventData[0] >= 0) {
					throw new RuntimeException(autoIndex + ".Only one Cert_Insert allowed, found a repeat");
				}
				else {
					eventData[0] = (int) afOffset;
					eventIdx[0] = i;
				}
			}
			else if (afType == AutoFillType.Signed_Start) {
				if (eventData[1] >= 0) {
					throw new RuntimeException(autoIndex + ".Only one Signed_Start allowed, found a repeat");
				}
				else {
					eventData[1] = (int) afOffset;
					eventIdx[1] = i;
				}
			}
			else if (afType == AutoFillType.Signed_End) {
				if (eventData[2] >= 0) {
					throw new RuntimeException(autoIndex + ".Only one Signed_End allowed, found a repeat");
				}
				else {
					eventData[2] = (int) afOffset;
					eventIdx[2] = i;
				}
			}
			else if (afType == AutoFillType.URL_Encode_Start) {
				if (numUrlEncodeStart > 0) {
					throw new RuntimeException(autoIndex + ".URL Encode sections cannot be nested, found repeat URL_Encode_Start");					
				}
				else {
					numUrlEncodeStart++;
				}
			}
			else if (afType == AutoFillType.URL_Encode_End) {
				if (numUrlEncodeStart != 1) {
					throw new RuntimeException(autoIndex + ".Each URL_Encode_Start must have matching URL_Encode_End, found repeated URL_Encode_End");					
				}
				else {
					numUrlEncodeStart--;
				}
			}
		}
		int numUrlEncodes = numUrlEncodeStart;
		if (numUrlEncodes != 0) {
			throw new RuntimeException("Message.URL_Encode_Start must have URL_Encode_End");
		}
		
		// Four fill modes: padding when fillerDataSize > 0, file when a filler name is set,
		// distributed when there are two or more TDFs, and signing when a Signed_Start row exists
		// and neither padding nor file is on.
		boolean padded = fillerDataSize > 0;
		boolean useTdf = (fillerFile.getName().length() > 0);
		boolean useDistTdf = (distTdfs.size() > 1);
		boolean genPadOrTdf = padded || useTdf;
		boolean crypt = eventData[1] >= 0 && !genPadOrTdf;
		
		int totalFill = 0;
		long fillerStart = fillerDataPosition;
		// When padding, a file or distributed TDFs are on, the filler start must be inside the
		// data and not before any inserting row or checked byte. For example, with a row at 12, a
		// check ending at 8 and 40 data bytes, the start must be 12..40.
		if (!genPadOrTdf && !useDistTdf) {
			; // No checks for not using pad/tdf
		}
		else if ((fillerStart >= 0) && (fillerStart >= maxAutoFill) && (fillerStart <= messageLength) && (fillerStart >= checkPositionEnd)) {
			; // Filler start position is OK
		}
		else {
			long m = Math.max(maxAutoFill, checkPositionEnd);
			throw new RuntimeException("Message." + Strings.GTEandLTE("Filler Start", "" + m + " (after auto-fills and bytes to check)", ""+messageLength + " (defined msg size)"));
		}
		
		// The padded size may equal the data length here, and it cannot exceed 10,000,000 bytes.
		if (padded){
			totalFill++;
			if (fillerDataSize < messageLength) {
				throw new RuntimeException("Message." + Strings.GT("Padded Message Size", ""+messageLength + " (defined msg size)"));
			} 
			else if (fillerDataSize > 10000000) {
				throw new RuntimeException("Message." + Strings.LTE("Padded Message Size", "10000000"));
			}
		}
		if (useTdf) {
			totalFill++;
			if (null == fillerFile || (fillerFile.getName().length() == 0)){
				throw new RuntimeException("Message.Invalid Test Data File selection");
			}			
		}
		// Signing needs certificate and key file names and at least one entry. A Cert_Insert
		// offset must lie within the data, after the checked bytes and outside the signed range:
		// with a range of 10..30, an insert at 20 fails and one at 5 passes.
		if (crypt) {
			totalFill++;
			if (null == certFile || (certFile.getName().length() == 0)){
				throw new RuntimeException("Message.Invalid CertificateFile selection");
			}
			else if (null == privFile || (privFile.getName().length() == 0)){
				throw new RuntimeException("Message.Invalid PrivateKeyFile selection");
			}
			else if (numCertEntries < 1){
				throw new RuntimeException("Message.Invalid NumCertificateEntries");
			}
			if (eventData[0] > -1) {
				if ((eventData[0] > messageLength) || (eventData[0] < checkPositionEnd)) {
					long m = Math.max(maxAutoFill, checkPositionEnd);
					String lte = Strings.GTEandLTE("Certificate Insert Start", "" + m + " (after auto-fills and bytes to check)", ""+messageLength + " (defined msg size)");
					throw new RuntimeException("Message." + lte);
				} else if ((eventData[1] <= eventData[0]) && (eventData[0] <= eventData[2])){
					throw new RuntimeException("Message.Certificate Insert Offset must not be inside the Signed Content");
				}
			}
			if (eventData[1] < 0){
				throw new RuntimeException("Message.Signed Content Start and Signed Content End must both be set");
			}
			else if (eventData[2] <= eventData[1]) {
				throw new RuntimeException("Message.Signed Content End must be > Signed Content Start");
			}
						
		}
		// Each entry needs a file name and a percentage of 0..99, and the percentages must add up
		// to exactly 100; for example, 50, 30 and 20 pass.
		if (useDistTdf) {
			totalFill++;
			int pctSum = 0;
			if (distTdfs.size() < 2 || distTdfs.size() > MAX_TDFS) {
				throw new RuntimeException("Message." + Strings.GTEandLTE("Number of Distributed TDFs", "2", "" + MAX_TDFS));
			}
			for (int t = 0; t < distTdfs.size(); t++) {
				IdNamePair tdf = distTdfs.get(t);
				Integer pct = distPcts.get(t);
				if (null == tdf || (tdf.getName().length() == 0)){
					throw new RuntimeException("Message.Invalid DistTdf(" + t + "), missing TDF");
				}
				else if (pct < 0 || pct > 99) {
					throw new RuntimeException("Message.Invalid DistTdf(" + t + "), invalid Pct");
				}
				pctSum += pct;
			}
			if (pctSum != 100){
				throw new RuntimeException("Message.Total TDF Distribution Frequencies must equal 100%");
			}
		}
		
		// At most one fill mode may be on; for example, fillerDataSize 100 together with a filler
		// file name gives 2 and fails.
		if (totalFill > 1) {
			throw new RuntimeException("Message.The message has more than one fill type enabled: tdf-"+useTdf + " pad-"+genPadOrTdf + " crypt-"+crypt + " distTdf-"+useDistTdf);
		}

		// Distributed TDFs alone do not count here, so empty data needs padding or a filler file.
		if (messageLength == 0 && !genPadOrTdf) {
			throw new RuntimeException("Message.The message cannot be empty if you are not auto-padding or filling");
		}
		
		// Cert_Insert, Signed_Start and Signed_End rows are rejected whenever signing is off,
		// including when padding or a file disabled it.
		if ((!crypt) && (eventData[0] > -1 || eventData[1] > -1 || eventData[2] > -1)) {
			throw new RuntimeException("Message.Signed Content Start/End and Certificate Insert Start must be -1 if not using Signed Content");
		}
		
		return maxAutoFill;
	}

	
	/**
	 * Points file references at library newId and renames each file whose name is a key in
	 * importFcMap; names not in the map are kept. The filler file is updated only when
	 * fillerDataSize is -1 and there are no certificate entries, the certificate and key files
	 * only when there are entries, and every distributed TDF always.
	 */
	void updateTdfsLibrary(int newId, HashMap<String,String> importFcMap)
	{
		String s;
		
		if (fillerDataSize == -1 && numCertEntries == 0) {
			fillerFile.setId(newId);
			s = importFcMap.get(fillerFile.getName());
 			if (s != null) {
 				fillerFile.setName(s);
 			}
		}
		else if (numCertEntries > 0) {
			certFile.setId(newId);
			s = importFcMap.get(certFile.getName());
			if (s != null) {
				certFile.setName(s);
			}
			
			privFile.setId(newId);
			s = importFcMap.get(privFile.getName());
			if (s != null) {
				privFile.setName(s);
			}
		}
		
		for (IdNamePair p : distTdfs) {
			p.setId(newId);
			s = importFcMap.get(p.getName());
			if (s != null) {
				p.setName(s);
			}
		}
	}	

	//----------------------------------------------------------------------------
	// Tcl Access Stuff

	public TclObject getAllAttributes() throws TclException 
	{
		// Builds the list of attribute name and value pairs, with either ConnectionIndex and
		// Sender or Type depending on sender. At the end comes a nested children list with one
		// access object per auto-fill row and per distributed TDF, named AutoFill0, AutoFill1 and
		// so on.
		TclUtil tcl = new TclUtil();
		tcl.add("CertificateFileFormat", fileFormat);
		tcl.add("CertificateFileLibrary", certFile.getId());
		tcl.add("CertificateFileName", certFile.getName());
		tcl.add("CheckResponseBytes", checkResponseBytes);
		tcl.add("CheckStartingOffset", checkPositionStart);
		if (sender != null) {
			tcl.add("ConnectionIndex", connectionIndex);
		}
		tcl.add("Data", message);
		tcl.add("Dscp", dscp);
                if (enableRegularExpressions) {
                        tcl.add("EnableRegularExpressions", enableRegularExpressions);
                }
		tcl.add("FillerDataOffset", fillerDataPosition);
		tcl.add("FillerDataSize", fillerDataSize);
		tcl.add("FillerFileLibrary", fillerFile.getId());
		tcl.add("FillerFileName", fillerFile.getName());
		tcl.add("IncPreFillDataAsHdr", incPreFillDataAsHdr);
		tcl.add("NumCertificateEntries", numCertEntries);
		tcl.add("PrivateKeyFileLibrary", privFile.getId());
		tcl.add("PrivateKeyFileName", privFile.getName());
		tcl.add("SendDelay", sendDelay);
		if (sender == null) {
			tcl.add("Type", type);
		}
		else {
			tcl.add("Sender", sender);
		}
		tcl.add("WaitForResponse", waitForResponse);
		
		TclUtil kidTcl = new TclUtil();
		for (int i = 0; i < autoFills.length; i++) {
			kidTcl.add("AutoFill" + i, new AutoFillTclAccess(i));
		}
		for (int i = 0; i < distTdfs.size(); i++) {
			kidTcl.add("DistTdf" + i, new DistTdfTclAccess(i));
		}
		tcl.add(TclUtil.CreatePair("children", kidTcl.getList()));
		return tcl.getList();
	}

	/**
	 * Names are matched without case. "children" or "children-<kind>" returns access objects: a
	 * negative ref.index returns every child of that kind, and a valid index returns one. Every
	 * other name returns a single name and value pair.
	 */
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
	{
		String objName = ref.name.toLowerCase();
		int incNum = ref.index;
		TclObject to = null;

		if (objName.equals("children") || objName.startsWith("children-")) {
			String kidType = TclUtil.ParseChild(objName);
			// An empty kind means plain "children", and both child kinds are listed.
			if (kidType.length() == 0) {
				TclUtil tclKids = new TclUtil();
				for (int i = 0; i < autoFills.length; i++) {
					tclKids.add("AutoFill" + i, new AutoFillTclAccess(i));
				}
				for (int i = 0; i < distTdfs.size(); i++) {
					tclKids.add("DistTdf" + i, new DistTdfTclAccess(i));
				}
				to = tclKids.getList();
			}
			else if (kidType.equals("autofill")) {
				if (incNum < 0) {
					TclUtil tclKids = new TclUtil();
					for (int i = 0; i < autoFills.length; i++) {
						tclKids.add("AutoFill" + i, new AutoFillTclAccess(i));
					}
					to = tclKids.getList();
				}
				else if (incNum < autoFills.length) {
					to = TclUtil.CreatePair("AutoFill" + incNum, new AutoFillTclAccess(incNum));
				}
				else {
					throw TclUtil.GenericException("No AutoFill at index " + incNum);
				}
			}
			else if (kidType.equals("disttdf")) {
				if (incNum < 0) {
					TclUtil tclKids = new TclUtil();
					for (int i = 0; i < distTdfs.size(); i++) {
						tclKids.add("DistTdf" + i, new DistTdfTclAccess(i));
					}
					to = tclKids.getList();
				}
				else if (incNum < distTdfs.size()) {
					to = TclUtil.CreatePair("DistTdf" + incNum, new DistTdfTclAccess(incNum));
				}
				else {
					throw TclUtil.GenericException("No DistTdf at index " + incNum);
				}
			}
			else {
				throw TclUtil.UnknownChild("Message", kidType);
			}
 		}
		else if (objName.equals("sender")) {
			to = TclUtil.CreatePair("Sender", sender);
		}
		else if (objName.equals("connectionindex")) {
			to = TclUtil.CreatePair("ConnectionIndex", connectionIndex);
		}
		else if (objName.equals("index")) {
			to = TclUtil.CreatePair("Index", index);
		}
		else if (objName.equals("type")) {
			to = TclUtil.CreatePair("Type", type);
		}
                else if (objName.equals("enableregularexpressions")) {
                     to = TclUtil.CreatePair("EnableRegularExpressions", enableRegularExpressions);
		}
		else if (objName.equals("fillerdatasize")) {
			to = TclUtil.CreatePair("FillerDataSize", fillerDataSize);
		}
		else if (objName.equals("fillerdataoffset")) {
			to = TclUtil.CreatePair("FillerDataOffset", fillerDataPosition);
		}
		else if (objName.equals("fillerfilelibrary")) {
			to = TclUtil.CreatePair("FillerFileLibrary", fillerFile.getId());
		}
		else if (objName.equals("fillerfilename")) {
			to = TclUtil.CreatePair("FillerFileName", fillerFile.getName());
		}
		else if (objName.equals("incprefilldataashdr")) {
			to = TclUtil.CreatePair("IncPreFillDataAsHdr", incPreFillDataAsHdr);
		}
		else if (objName.equals("waitforresponse")) {
			to = TclUtil.CreatePair("WaitForResponse", waitForResponse);
		}
		else if (objName.equals("checkresponsebytes")) {
			to = TclUtil.CreatePair("CheckResponseBytes", checkResponseBytes);
		}
		else if (objName.equals("checkstartingoffset")) {
			to = TclUtil.CreatePair("CheckStartingOffset", checkPositionStart);
		}
		else if (objName.equals("senddelay")) {
			to = TclUtil.CreatePair("SendDelay", sendDelay);
		}
		else if (objName.equals("dscp")) {
			to = TclUtil.CreatePair("Dscp", dscp);
		}
		else if (objName.equals("data")) {
			to = TclUtil.CreatePair("Data", message);
		}
		else if (objName.equals("cer")) {
			to = TclUtil.CreatePair("Data", message);
		}
		else if (objName.equals("data")) {
			to = TclUtil.CreatePair("Data", message);
		}
		else if (objName.equals("certificatefilelibrary")) {
			to = TclUtil.CreatePair("CertificateFileLibrary", certFile.getId());
		}
		else if (objName.equals("certificatefilename")) {
			to = TclUtil.CreatePair("CertificateFileName", certFile.getName());
		}
		else if (objName.equals("privatekeyfilelibrary")) {
			to = TclUtil.CreatePair("PrivateKeyFileLibrary", privFile.getId());
		}
		else if (objName.equals("privatekeyfilename")) {
			to = TclUtil.CreatePair("PrivateKeyFileName", privFile.getName());
		}
		else if (objName.equals("certificatefileformat")) {
			to = TclUtil.CreatePair("CertificateFileFormat", fileFormat);
		}
		else if (objName.equals("numcertificateentries")) {
			to = TclUtil.CreatePair("NumCertificateEntries", numCertEntries);
		}
		else {
			throw TclUtil.UnknownAttribute("Message", objName);
		}

		return to;
	}

	/**
	 * Gives Tcl access to one auto-fill row by position. Each call reads the message's current
	 * autoFills array again, so after deleteChild removes an earlier row this object refers to the
	 * row that moved into its slot.
	 */
	public class AutoFillTclAccess extends TclAccessBase
	{
		final int afIdx;
		
		public AutoFillTclAccess(int index)
		{
			super("AutoFill");
			afIdx = index;
		}

		public TclObject getAllAttributes() throws TclException 
		{
			TclUtil tcl = new TclUtil();
			if (afIdx < autoFills.length) {
				// A row made by create holds nulls until each field is set, and unboxing a null
				// here throws.
				tcl.add("Type", ((Integer)autoFills[afIdx][TYPE_IDX]).intValue());
				tcl.add("Format", ((Integer)autoFills[afIdx][FORMAT_IDX]).intValue());
				tcl.add("Offset", ((Integer)autoFills[afIdx][OFFSET_IDX]).intValue());
				tcl.add("SearchPattern", (String)autoFills[afIdx][SEARCH_PAT]);
			}
			else {
				throw TclUtil.GenericException("No " + tclName + " at index " + afIdx);
			}
			return tcl.getList();
		}


		public TclObject getAttribute(TclJavaObjectRef ref) throws TclException 
		{
			Object obj = null;
			
			if (afIdx < autoFills.length) {

				Object[] attrib = autoFills[afIdx];
				String objName = ref.name.toLowerCase();
				
				if (objName.startsWith("children")) {
					throw TclUtil.NoChildrenMsg(tclName);
				}
				else if (objName.equals("type")) {
					obj = TclUtil.CreatePair("Type", ((Integer)attrib[TYPE_IDX]).intValue());
				}
				else if (objName.equals("format")) {
					obj = TclUtil.CreatePair("Format", ((Integer)attrib[FORMAT_IDX]).intValue());
				}
				else if (objName.equals("offset")) {
					obj = TclUtil.CreatePair("Offset", ((Integer)attrib[OFFSET_IDX]).intValue());
				}
				else if (objName.equals("searchpattern")) {
					obj = TclUtil.CreatePair("SearchPattern", (String)attrib[SEARCH_PAT]);
				}
				else {
					throw TclUtil.UnknownAttribute(tclName, objName);
				}
			}
			else {
				throw TclUtil.GenericException("No " + tclName + " at index " + afIdx);
			}

			return (TclObject) obj;
		}

		/**
		 * Writes straight into the row array held by the message, so the change is seen there at
		 * once. Values are not range-checked here; validateMessage checks them later.
		 */
		public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException 
		{
			Object obj = null;
			
			if (afIdx < autoFills.length) {

				Object[] attrib = autoFills[afIdx];
				String objName = ref.name.toLowerCase();
				
				if (objName.startsWith("children")) {
					throw TclUtil.NoChildrenMsg(tclName);
				}
				else if (objName.equals("type")) {
					attrib[TYPE_IDX] = TclUtil.ParseInt(value);
				}
				else if (objName.equals("format")) {
					attrib[FORMAT_IDX] = TclUtil.ParseInt(value);
				}
				else if (objName.equals("offset")) {
					attrib[OFFSET_IDX] = new Integer(TclUtil.ParseInt(value));
				}
				else if (objName.equals("searchpattern")) {
					attrib[SEARCH_PAT] = value.toString();
				}
				else {
					throw TclUtil.UnknownWritableAttribute(tclName, objName);
				}
			}
			else {
				throw TclUtil.GenericException("No " + tclName + " at index " + afIdx);
			}
		}

	}
	
	/**
	 * Gives Tcl access to one distributed TDF entry, reading entry i of both parallel lists on
	 * each call.
	 */
	public class DistTdfTclAccess extends TclAccessBase
	{
		final int i;
		
		public DistTdfTclAccess(int index) {
			super("DistTdf");
			i = index;
		}
		
		public TclObject getAllAttributes() throws TclException {
			TclUtil tcl = new TclUtil();
			if (i < distTdfs.size()) {
				tcl.add("Library", distTdfs.get(i).getId());
				// The file name is returned escaped for Tcl, while setAttribute stores it as
				// given.
				tcl.add("Filename", TclUtil.EscapeForTcl(distTdfs.get(i).getName()));
				tcl.add("Pct", distPcts.get(i).intValue());
			}
			else {
				throw TclUtil.GenericException("No " + tclName + " at index " + i);
			}
			return tcl.getList();
		}

		public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
			TclObject obj = null;
			if (i < distTdfs.size() && (i >= 0)) {

				String objName = ref.name.toLowerCase();
				if (objName.startsWith("children")) {
					throw TclUtil.NoChildrenMsg(tclName);
				}

				if (objName.equals("library")) {
					obj = TclUtil.CreatePair("Library", distTdfs.get(i).getId());
				}
				else if (objName.equals("filename")) {
					obj = TclUtil.CreatePair("Filename", TclUtil.EscapeForTcl(distTdfs.get(i).getName()));
				}
				else if (objName.equals("pct")) {
					obj = TclUtil.CreatePair("Pct", distPcts.get(i).intValue());
				}
				else {
					throw TclUtil.UnknownAttribute(tclName, objName);
				}
			}
			else {
				throw TclUtil.GenericException("No " + tclName + " at index " + i);
			}

			return obj;
		}

		public void setAttribute(TclJavaObjectRef ref, TclObject tclValue)
				throws TclException {
			if (i < distTdfs.size() && (i >= 0)) {

				String objName = ref.name.toLowerCase();
				if (objName.startsWith("children")) {
					throw TclUtil.NoChildrenMsg(tclName);
				}

				if (objName.equals("library")) {
					distTdfs.get(i).setId(TclUtil.ParseInt(tclValue));
				}
				else if (objName.equals("filename")) {
					// The name is checked against the allowed filename characters before it is
					// stored.
					TclUtil.CheckString("Filename", tclValue, "[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]*", "valid filename characters");
					distTdfs.get(i).setName(tclValue.toString());
				}
				else if (objName.equals("pct")) {
					// The percentage is not range-checked here; validateMessage requires 0..99 and
					// a total of 100.
					distPcts.set(i, TclUtil.ParseInt(tclValue));
				}
				else {
					throw TclUtil.UnknownWritableAttribute(tclName, objName);
				}
			}
			else {
				throw TclUtil.GenericException("No " + tclName + " at index " + i);
			}

		}

	}

	/**
	 * Uses only the first reference in the path, and treats an index of zero or less as 0.
	 */
	public TclAccess getChildHandle(List<TclJavaObjectRef> children) throws TclException 
	{
		TclUtil.DisplayTrace(children);
		
		TclJavaObjectRef ref = children.get(0);
		String objName = ref.name.toLowerCase();		
		int afIdx = ref.index;
		if (afIdx <= 0) {
			afIdx = 0;
		}
		
		if (objName.equals("autofill")) {
			if (afIdx < autoFills.length) {
				return new AutoFillTclAccess(afIdx);
			}
			else {
				throw TclUtil.GenericException("No AutoFill at index " + afIdx);
			}
		}
		else if (objName.equals("disttdf")) {
			if (afIdx < distTdfs.size()) {
				return new DistTdfTclAccess(afIdx);
			}
			else {
				throw TclUtil.GenericException("No DistTdf at index " + afIdx);
			}
		}
		else {
			throw TclUtil.UnknownChild("Message", objName);
		}
	}

	/**
	 * Names are matched without case. Sender must be one of SENDERS, ConnectionIndex 0..20 and
	 * Dscp 0..255, and Data must contain only hex digits; validate checks the even length later.
	 */
	public void setAttribute(TclJavaObjectRef ref, TclObject value)
			throws TclException 
	{
		String objName = ref.name.toLowerCase();

		// Only these two child names are refused with this message; any other "children-..." name
		// reaches the unknown-attribute error.
		if (objName.equals("children") || objName.equals("children-autofill")) {
			TclUtil.ParseChild(objName);
			throw TclUtil.GenericException("No Writeable children");
		}
		else if (objName.equals("sender")) {
			TclUtil.CheckRange("Sender", value.toString(), SENDERS);
			sender = value.toString();
		}
		else if (objName.equals("connectionindex")) {
			int cn = TclUtil.ParseInt(value);
			TclUtil.CheckRange("ConnectionIndex", cn, 0L, 20L);
			connectionIndex = cn;
		}
		else if (objName.equals("type")) {
			// Byte.parseByte throws NumberFormatException for text that is not a number in
			// -128..127.
			type = Byte.parseByte(value.toString());
		}
                else if (objName.equals("enableregularexpressions")) {
                    enableRegularExpressions = TclUtil.ParseBoolean(value);
		}
		else if (objName.equals("fillerdatasize")) {
			fillerDataSize = TclUtil.ParseInt(value);
		}
		else if (objName.equals("fillerdataoffset")) {
			fillerDataPosition = TclUtil.ParseInt(value);
		}
		else if (objName.equals("fillerfilelibrary")) {
			// The pair is rebuilt when missing, so setting either the library or the name works on
			// its own.
			if (fillerFile == null) fillerFile = new IdNamePair(-1, "");
			fillerFile.setId(TclUtil.ParseInt(value));
		}
		else if (objName.equals("fillerfilename")) {
			if (fillerFile == null) fillerFile = new IdNamePair(-1, "");
			fillerFile.setName(value.toString());
		}
		else if (objName.equals("incprefilldataashdr")) {
			incPreFillDataAsHdr = TclUtil.ParseBoolean(value);
		}		
		else if (objName.equals("waitforresponse")) {
			waitForResponse = TclUtil.ParseBoolean(value);
		}		
		else if (objName.equals("checkresponsebytes")) {
			checkResponseBytes = TclUtil.ParseInt(value);
		}		
		else if (objName.equals("checkstartingoffset")) {
			checkPositionStart = TclUtil.ParseInt(value);
		}		
		else if (objName.equals("senddelay")) {
			sendDelay = TclUtil.ParseInt(value);
		}
		else if (objName.equals("dscp")) {
			int dscpNum = TclUtil.ParseInt(value);
			TclUtil.CheckRange("Dscp", dscpNum, 0L, 255L);
			dscp = dscpNum;
		}
		else if (objName.equals("data")) {
			String writeableData = value.toString();
			if (!writeableData.matches("[0-9a-fA-F]*"))
				throw TclUtil.GenericException("Invalid Data, value must be in hex");
			message = writeableData;
		}
		else if (objName.equals("certificatefilelibrary")) {
			if (certFile == null) certFile = new IdNamePair(-1, "");
			certFile.setId(TclUtil.ParseInt(value));
		}
		else if (objName.equals("certificatefilename")) {
			if (certFile == null) certFile = new IdNamePair(-1, "");			
			certFile.setName(value.toString());
		}
		else if (objName.equals("privatekeyfilelibrary")) {
			if (privFile == null) privFile = new IdNamePair(-1, "");
			privFile.setId(TclUtil.ParseInt(value));
		}
		else if (objName.equals("privatekeyfilename")) {
			if (privFile == null) privFile = new IdNamePair(-1, "");
			privFile.setName(value.toString());
		}
		else if (objName.equals("certificatefileformat")) {
			// CheckRange returns the accepted value, which is stored.
			fileFormat = TclUtil.CheckRange("CertificateFileFormat", value.toString(), FILE_FORMATS);			
		}
		else if (objName.equals("numcertificateentries")) {
			numCertEntries = TclUtil.ParseInt(value);
		}				
		else {
			throw TclUtil.UnknownWritableAttribute("Message", objName);
		}
	}

	/**
	 * Removes one child, treating an index of zero or less as 0. Access objects already handed out
	 * keep their index, so they then refer to the next child.
	 */
	public void deleteChild(TclJavaObjectRef ref) throws TclException 
	{
		int index = ref.index;
		if (index <= 0) {
			index = 0;
		}
		String type = ref.name.toLowerCase();
		
		if ("autofill".equals(type)) {
			if (index >= autoFills.length) {
				throw TclUtil.GenericException("No AutoFill at index " + index);
			}
			Object[][] old = autoFills;
			// The array is rebuilt one shorter: the rows before index are copied as they are, and
			// the rows after it move down one place.
			autoFills = new Object[old.length - 1][];
			if (index > 0) {
				System.arraycopy(old, 0, autoFills, 0, index);
			}
			// For example, deleting index 2 of 5 rows copies rows 0..1, then moves old rows 3..4
			// into 2..3, since after = 4 - 2 = 2.
			int after = autoFills.length - index;
			if (after > 0) {
				System.arraycopy(old, index + 1, autoFills, index, after);
			}
		}
		else if ("disttdf".equals(type)) {
			if (index >= distTdfs.size()) {
				throw TclUtil.GenericException("No DistTdf at index " + index);
			}
			// The same index is removed from both lists to keep them in step.
			distTdfs.remove(index);
			distPcts.remove(index);
		}
		else {
			throw TclUtil.UndeletableChild("Message", type);
		}
	}

	public TclAccess create(String type, TclObject... createAttrs)
			throws TclException 
	{
	    // Appends a child and returns its access object.
	    type = type.toLowerCase();
	    if (type.equals("autofill")) {
		Object[][] old = autoFills; 
		autoFills = new Object[old.length + 1][];
		// The new row's four fields are all null until set through its access object, and
		// validateMessage rejects a row with null fields.
		autoFills[old.length] = new Object[4];
		System.arraycopy(old, 0, autoFills, 0, old.length);		

	    	return new AutoFillTclAccess(old.length); 
		}
	    else if (type.equals("disttdf")) {
	    	if (distTdfs.size() >= MAX_TDFS) {
	    		throw TclUtil.GenericException("Max DistTdfs reached");
	    	}
            // New entries start with library -1, an empty name and 0 percent, which
            // validateMessage rejects until they are set.
            distTdfs.add(new IdNamePair(-1, ""));
	    	distPcts.add(new Integer(0));
	        return new DistTdfTclAccess(distTdfs.size() - 1);
        }
	    else {
	    	throw TclUtil.UnknownChild("Message", type);
	    }
	}

    /**
     * Auto-fill kinds. Each constant holds its Tcl integer, a buffer number (positive for copy and
     * paste buffers, negative for subflows), a paste id and the formats it allows. A paste id of 0
     * marks an inserting type; any other value marks an extract, including Copy_Buffer types. A
     * positive paste id names the paired insert, so Copy_Buffer_1 (9) pairs with 10 and
     * Extract_RAND (33) with 35.
     */
    public static enum AutoFillType
    {
    	TCL_Command     ( 98, 0, 0, AF_GRP_G), 
    	User_Value      ( 92, 0, 0, ALL_FORMATS),	
    	Source_IP_Address (1, 0, 0, AF_GRP_A), 
    	Dest_IP_Address  (2, 0, 0, AF_GRP_A), 
    	Source_Port      (3, 0, 0, AF_GRP_B), 
    	Dest_Port        (4, 0, 0, AF_GRP_B), 
    	Session_Offset   (5, 0, 0, AF_GRP_C), 
    	Transaction_Count(6, 0, 0, AF_GRP_C), 
    	Message_Count    (7, 0, 0, AF_GRP_C),
    	DMF_Row_Count    (8, 0, 0, AF_GRP_C),
    	
    	Cert_Insert      (99, 0, 0, AF_GRP_G),
    	Signed_Start     (100, 0, 0, AF_GRP_G),
    	Signed_End       (101, 0, 0, AF_GRP_G),
    	
    	URL_Encode_Start (102, 0, 0, AF_GRP_G),
    	URL_Encode_End   (103, 0, 0, AF_GRP_G),
    	
    	Domain_Name      (104, 0, 0, AF_GRP_G),
    	FQDN             (105, 0, 0, AF_GRP_G),
    	MSISDN           (106, 0, 0, AF_GRP_G),
    	
    	Copy_Buffer_1    (9,   1, 10, AF_GRP_COPY),
    	Paste_Buffer_1   (10,  1, 0, AF_GRP_E),
    	Copy_Buffer_2    (11,   2, 12, AF_GRP_COPY),
    	Paste_Buffer_2   (12,  2, 0, AF_GRP_E),
    	Copy_Buffer_3    (13,   3, 14, AF_GRP_COPY),
    	Paste_Buffer_3   (14,   3, 0, AF_GRP_E),
    	Copy_Buffer_4    (15,   4, 16, AF_GRP_COPY),
    	Paste_Buffer_4   (16,  4, 0, AF_GRP_E),

    	Copy_Buffer_5    (64,   5, 65, AF_GRP_COPY),
    	Paste_Buffer_5   (65,  5, 0, AF_GRP_E),
    	Copy_Buffer_6    (66,   6, 67, AF_GRP_COPY),
    	Paste_Buffer_6   (67,   6, 0, AF_GRP_E),
    	Copy_Buffer_7    (68,   7, 69, AF_GRP_COPY),
    	Paste_Buffer_7   (69,   7, 0, AF_GRP_E),
    	Copy_Buffer_8    (70,   8, 71, AF_GRP_COPY),
    	Paste_Buffer_8   (71,  8, 0, AF_GRP_E),
    	Copy_Buffer_9    (72,   9, 73, AF_GRP_COPY),
    	Paste_Buffer_9   (73,   9, 0, AF_GRP_E),
    	Copy_Buffer_10   (74,  10, 75, AF_GRP_COPY),
    	Paste_Buffer_10  (75, 10, 0, AF_GRP_E),
    	
    	Insert_Subflow_1_Src_Port(17, -1,  0, AF_GRP_B),
    	Extract_Subflow_1_Src_Port(18, -1, 17, AF_GRP_B),
    	Insert_Subflow_1_Dest_Port(19, -1,  0, AF_GRP_B),
    	Extract_Subflow_1_Dest_Port(20, -1, 19, AF_GRP_B),
    	Insert_Subflow_2_Src_Port(21, -2,  0, AF_GRP_B),
    	Extract_Subflow_2_Src_Port(22, -2, 21, AF_GRP_B),
    	Insert_Subflow_2_Dest_Port(23, -2,  0, AF_GRP_B),
    	Extract_Subflow_2_Dest_Port(24, -2, 23, AF_GRP_B),
    	Insert_Subflow_3_Src_Port(25, -3,  0, AF_GRP_B),
    	Extract_Subflow_3_Src_Port(26, -3, 25, AF_GRP_B),
    	Insert_Subflow_3_Dest_Port(27, -3,  0, AF_GRP_B),
    	Extract_Subflow_3_Dest_Port(28, -3, 27, AF_GRP_B),
    	Insert_Subflow_4_Src_Port(83, -4,  0, AF_GRP_B),
    	Extract_Subflow_4_Src_Port(84, -4, 83, AF_GRP_B),
    	Insert_Subflow_4_Dest_Port(85, -4,  0, AF_GRP_B),
    	Extract_Subflow_4_Dest_Port(86, -4, 85, AF_GRP_B),
    	Insert_Subflow_5_Src_Port(87, -5,  0, AF_GRP_B),
    	Extract_Subflow_5_Src_Port(88, -5, 87, AF_GRP_B),
    	Insert_Subflow_5_Dest_Port(89, -5,  0, AF_GRP_B),
    	Extract_Subflow_5_Dest_Port(90, -5, 89, AF_GRP_B),    	
    	
    	Extract_Subflow_1_Dest_IP(76, -1, -1, AF_GRP_A),
    	Extract_Subflow_2_Dest_IP(77, -2, -1, AF_GRP_A),
    	Extract_Subflow_3_Dest_IP(78, -3, -1, AF_GRP_A),
    	Extract_Subflow_4_Dest_IP(79, -4, -1, AF_GRP_A),
    	Extract_Subflow_5_Dest_IP(91, -5, -1, AF_GRP_A),
    	
    	Insert_Local_Time(29,  0,  0, AF_GRP_H), 
    	Extract_Remote_Time   (30,  0, -1, AF_GRP_F), 
    	Extract_Source_Billing_Reference(31, 0, -1, AF_GRP_C), 
    	Extract_Dest_Billing_Reference(32, 0, -1, AF_GRP_C), 
    	
    	Extract_RAND     (33, 0, 35, AF_GRP_B), 
    	Insert_Digest    (34,  0, 0, AF_GRP_B), 
    	Insert_RAND      (35,  0, 0, AF_GRP_B), 
    	Extract_QOP      (36,  0, 37, AF_GRP_B), 
    	Insert_QOP       (37,  0, 0, AF_GRP_B), 
    	Extract_Source_Method(38,  0, -1, AF_GRP_B), 
    	Extract_Dest_Method (39,  0, -1, AF_GRP_B), 
    	Insert_Method    (40,  0, 0, AF_GRP_B), 
    	Insert_IK    	 (81,  0, 0, AF_GRP_B),
    	Insert_CK        (82,  0, 0, AF_GRP_B),
    	
    	Extract_Realm         (44, 0, 45, AF_GRP_B),
    	Insert_Realm          (45, 0, 0, AF_GRP_B),
    	Extract_Nonce         (46, 0, 47, AF_GRP_B),
    	Insert_Nonce          (47, 0, 0, AF_GRP_B),
    	Extract_Peer_SPI_1    (48, 0, 49, AF_GRP_B),
    	Insert_Peer_SPI_1     (49, 0, 0, AF_GRP_B),
    	Extract_Source_SPI_1  (50, 0, 51, AF_GRP_B),
    	Insert_Source_SPI_1   (51, 0, 0, AF_GRP_B),
    	Extract_Peer_SPI_2    (52, 0, 53, AF_GRP_B),
    	Insert_Peer_SPI_2     (53, 0, 0, AF_GRP_B),
    	Extract_Source_SPI_2  (54, 0, 55, AF_GRP_B),
    	Insert_Source_SPI_2   (55, 0, 0, AF_GRP_B),
    	Extract_Peer_SPI_3    (56, 0, 57, AF_GRP_B),
    	Insert_Peer_SPI_3     (57, 0, 0, AF_GRP_B),
    	Extract_Source_SPI_3  (58, 0, 59, AF_GRP_B),
    	Insert_Source_SPI_3   (59, 0, 0, AF_GRP_B),
    	Extract_Peer_SPI_4    (60, 0, 61, AF_GRP_B),
    	Insert_Peer_SPI_4     (61, 0, 0, AF_GRP_B),
    	Extract_Source_SPI_4  (62, 0, 63, AF_GRP_B),
    	Insert_Source_SPI_4   (63, 0, 0, AF_GRP_B),
    	
    	Insert_Content_Length (80, 0, 0, AF_GRP_C),
    	
    	Extract_CNonce        (93, 0, 42, AF_GRP_B),
    	Insert_CNonce         (42, 0, 0, AF_GRP_B),
    	Extract_UserName      (94, 0, 95, AF_GRP_B),
    	Insert_UserName       (95, 0, 0, AF_GRP_B),
    	Extract_Digest_URI    (96, 0, 41, AF_GRP_B),
    	Insert_Digest_URI     (41, 0, 0, AF_GRP_B),
    	Extract_Nonce_Count   (97, 0, 43, AF_GRP_C),
    	Insert_Nonce_Count    (43, 0, 0, AF_GRP_C),
    	
    	;
    	
		public final int tclValue;
		public final int bufferIndex;
		public final boolean isExtract;
		public final int insertId;
		/**
		 * The constructor sets this to false for every constant.
		 */
		public final boolean requiresSubflow;
    	public final IdNamePair[] formatGroup;
    	
		AutoFillType(int tclValue, int bufferIdx, int pasteId, IdNamePair[] fmts)
		{
			this.tclValue = tclValue;
			bufferIndex = bufferIdx;
			insertId = pasteId;
			isExtract = (pasteId != 0);
			formatGroup = fmts;
			requiresSubflow = false;
			
			// Runs once per constant while the enum loads, leaving MAX_TYPES at the highest
			// tclValue.
			if (MAX_TYPES < tclValue) {
				MAX_TYPES = tclValue;
			}
		}
		
		/**
		 * Returns null for inserting types (0) and for extracts without a pair (-1); otherwise
		 * looks up the paired type, so Extract_QOP gives Insert_QOP.
		 */
		public final AutoFillType getPasteOperation()
		{
			return insertId <= 0 ? null : FindByTclValue(insertId);
		}
		
		/**
		 * Filled on the first FindByTclValue call rather than at load time; an unknown value
		 * returns null, which validateMessage reports as an invalid type.
		 */
		static final Map<Integer,AutoFillType> TCL_INDEX = new HashMap<Integer, AutoFillType>();
        public static final AutoFillType FindByTclValue(int v)
        {
        	if (TCL_INDEX.size() == 0) {
        		for (AutoFillType t : values()) {
        			TCL_INDEX.put(t.tclValue, t);
        		}
        	}
        	return TCL_INDEX.get(v);
        }
		
		/**
		 * Decided by the constant's name prefix.
		 */
		public final boolean isBuffer()
		{
			return name().startsWith("Copy_") || name().startsWith("Paste_");
		}
		
		public final boolean isSignedContentRange()
		{
			// 100 and 101 are the tclValues of Signed_Start and Signed_End.
			return tclValue == 100 || tclValue == 101;
		}
		
		public final boolean isUrlEncodeRange()
		{
			// 102 and 103 are the tclValues of URL_Encode_Start and URL_Encode_End.
			return tclValue == 102 || tclValue == 103;
		}
    }
}
