/*
 * Describes a capture file by name, owner and run id, and holds a callback of the nested
 * TransferCompleteInterface.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.AccountElement;

public class TsCaptureFileInfo
{
	public static final String EXTENSION = "_capture.pcap";
	
	public final String filename;
	public final AccountElement owner;
	public final int runId;
	public final TransferCompleteInterface completeListener;
	public TsCaptureFileInfo(TransferCompleteInterface tc, String filename, AccountElement owner, int runId)
	{
		// Appends the extension unless the name is empty or already ends with it, e.g. "run5"
		// becomes "run5_capture.pcap"; a null filename throws NullPointerException.
		if (filename.length() > 0 && !filename.endsWith(EXTENSION))
			filename = filename + EXTENSION;
		this.filename = filename;
		this.owner = owner;
		this.runId = runId;
		this.completeListener = tc;
	}
	
	public interface TransferCompleteInterface
	{
		public void transferComplete();
	}

	public String toString()
	{
		return "CaptureFile: " +filename+ " o="+owner + " rid=" + runId;
	}

}
