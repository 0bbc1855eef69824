/*
 * Wraps the name, owner and run id of a packet-capture file with a listener to call when its
 * transfer finishes, adding the capture extension to the name when needed.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.CaptureOwner;

/**
 * Hold's a packet capture finish message until all packet capture files have been transferred to the controller
 */
public class TsCaptureFileInfo
{
	public final String filename;
	public final CaptureOwner owner; 
	public final int runId;
	public final TransferCompleteInterface completeListener;
	public static final String EXTENSION = "_capture.pcap";
	
	public TsCaptureFileInfo(TransferCompleteInterface completeListener, String filename, CaptureOwner owner, int runId)
	{
	    // An empty name stays empty and one already ending in EXTENSION is kept, so "run7" becomes
	    // "run7_capture.pcap"; a null name throws NullPointerException.
	    if (filename.length() > 0 && !filename.endsWith(EXTENSION))
	    {
	        this.filename = filename + EXTENSION;
	    }
	    else
	    {
	        this.filename = filename;
	    }
		this.owner = owner;
		this.runId = runId;
		this.completeListener = completeListener;
	}
	
	@Override
	public String toString()
	{
		return "CaptureFile: " + filename + " o=" + owner + " rid=" + runId;
	}
	
	public interface TransferCompleteInterface
	{
		public void transferComplete();
	}
}
