package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.SPLogger;

/**
 * Tracks one port's capture state across start, the test server's start/stop reports, and file
 * transfer. capturing is always recomputed as the OR of tsCapturing and the three waiting flags.
 */
public final class TsPortCaptureStatusInfo implements TsCaptureFileInfo.TransferCompleteInterface
{
	public enum Type
	{
		Eth, Wlan, Wwan, Generic
	}

	/**
	 * Milliseconds; checkNotCapturingTimer reports at most once per 30 seconds.
	 */
	public final static int NOT_CAPTURING_TIME = 30000;

	private String id;
	private final Type type;
	private final int rid;
	private boolean waitingForTsStart = false;
	private boolean waitingForTsStop = false;
	private boolean waitingForTransfer = false;
	private boolean triggeredForTransfer = false;
	private boolean tsCapturing = false;
	private boolean capturing = false;
	private TsCaptureFileInfo captureFileInfo;

	private long notCapturingStartTime;


	public TsPortCaptureStatusInfo(String id, Type type)
	{
		this.id = id;
		this.type = type;
		this.rid = -1;
	}
	
	public TsPortCaptureStatusInfo(String id, Type type, int rid)
	{
		this.id = id;
		this.type = type;
		this.rid = rid;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	public String getId()
	{
		return this.id;
	}
	public Type getType()
	{
		return type;
	}
	public int getRunId() {
		return rid;
	}
	public boolean isEth()
	{
		return type == Type.Eth;
	}
	public boolean isWlan()
	{
		return type == Type.Wlan;
	}
	public boolean isWwan()
	{
		return type == Type.Wwan;
	}
	public boolean isWaitingForTsStart()
	{
		return waitingForTsStart;
	}
	public boolean isWaitingForTsStop()
	{
		return waitingForTsStop;
	}
	public boolean isWaitingForTransfer()
	{
		return waitingForTransfer;
	}
	public void setTriggeredForTransfer(boolean triggered)
	{
		if (triggeredForTransfer && triggered)
		{
			SPLogger.Instance().logPS("PCAP Already triggered for transfer: " + this.toString());
		}
		this.triggeredForTransfer = triggered;
	}
	public boolean isTriggeredForTransfer()
	{
		return triggeredForTransfer;
	}
	public boolean isTsCapturing()
	{
		return tsCapturing;
	}

	public boolean isCapturing()
	{
		return capturing;
	}

	/**
	 * Order matters: transfer outranks starting, which outranks stopping, so a state with several
	 * flags set shows the first.
	 */
	public String getStatus()
	{
		String tsStatus = tsCapturing ? ":TS-Capturing" : "";
		if (waitingForTransfer)
		{
			return "TransferringFiles" + tsStatus;
		}
		if (waitingForTsStart)
		{
			return "Starting" + tsStatus;
		}
		if (waitingForTsStop)
		{
			return "Stopping" + tsStatus;
		}
		if (tsCapturing)
		{
			return "FullCapturing";
		}
		if (capturing)
		{
			return "Capturing"; // Should not see this as tsCapturing is true if capturing
		}
		return "Idle";
	}

	public String canStartCapturing()
	{
		if (capturing)
		{
			if (tsCapturing)
			{
				return "Already started, capturing is already on";
			}
			if (waitingForTransfer)
			{
				return "Already started, waiting for previous capture to transfer files";
			}
			if (waitingForTsStart)
			{
				return "Already started, waiting for TS to indicate started";
			}
			if (waitingForTsStop)
			{
				return "Already started, waiting for TS to indicate stopped";
			}
			return "Already started, capturing in unknown state";
		}
		return null;
	}
	
	/**
	 * Returns false without changes if already capturing. Any earlier capture file info is
	 * replaced even if it was waiting for transfer.
	 */
	public boolean startCapturing(TsCaptureFileInfo captureInfo)
	{
		if (capturing)
		{
			// This should not happen so caller should call CanStartCapturing first
			return false;
		}

		if (captureInfo == null)
		{
			throw new RuntimeException("Capture File Info is null, cannot start capture");
		}
		notCapturingStartTime = 0; // Just calling start clears any current "not capturing" timer
		captureFileInfo = captureInfo;
		waitingForTsStart = true; // Always wait for TS to begin
		// Always true here since waitingForTsStart was just set.
		capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop;
		return true;
	}
	
	public String canStopCapturing()
	{
		if (!capturing)
		{
			return "Capturing is already stopped";
		}
		if (waitingForTransfer)
		{
			return "Waiting for previous capture file transfers";
		}
		return null;
	}

	public void clearWaitingToStart()
	{
		waitingForTsStart = false;
		capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop; 
		SPLogger.Instance().logPI("Waiting to start cleared: " + this.toString());
	}

	public void forceStopCapturing()
	{
		waitingForTsStart = false;
		waitingForTsStop = false;
		waitingForTransfer = false;
		tsCapturing = false;
		capturing = false;
		notCapturingStartTime = 0;
	}

	/**
	 * A non-null argument is not stored; the file info from startCapturing is kept. Only a null
	 * argument drops it so no transfer is awaited.
	 */
	public boolean stopCapturing(TsCaptureFileInfo captureFileInfo)
	{
		if (!capturing)
		{
			return false;
		}
		
		if (captureFileInfo == null)
		{
			this.captureFileInfo = null;  // No file given on stop, so nothing to transfer
		}
		
		notCapturingStartTime = 0;
		waitingForTsStart = false; // If we were waiting for capture to start then we don't need to wait since we are commanded to stop
		// If the test server never reported capturing, no stop wait is set and capturing becomes
		// false at once.
		if (tsCapturing)
		{
			waitingForTsStop = true;  // wait for it to stop
		}
		capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop;
		return true;
	}

	/**
	 * Called with the test server's reported state. A true report only takes effect while waiting
	 * to start; a false report after capturing moves to waiting for transfer when a file info is
	 * held.
	 */
	public void setTsCapturing(boolean capturing)
	{
		if (capturing)
		{
			if (!tsCapturing && waitingForTsStart)
			{
				// Normal Case (not captured, start, capturing)
				tsCapturing = capturing;
				waitingForTsStop = false;
				waitingForTsStart = false;
				clearNotCapturingTimer();
			}
			else
			{
				// Already capturing or not waiting to start, just clear the start wait
				waitingForTsStart = false;
			}
		}
		else
		{
			if (tsCapturing)
			{
				tsCapturing = false; // Stopped and capture file written, we still need to transfer files
				waitingForTsStop = false;
				waitingForTsStart = false;
				waitingForTransfer = (captureFileInfo != null);  // Only wait for transfer if there are files to transfer
				clearNotCapturingTimer();
				
				if (waitingForTransfer)
				{
					// Now we have to go wait for it to be transferred
				}
			}
			else if (!tsCapturing && waitingForTsStop)
			{
				// The TS never reported capturing, but we are not waiting anymore, so clear our status
				waitingForTsStop = false;
				waitingForTsStart = false;
				waitingForTransfer = false;
				captureFileInfo = null;
				clearNotCapturingTimer();
			}
			else
			{
				waitingForTsStop = false;  // Did not see tsCapturing go true, so no transfer needed
			}
		}
		capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop; 
	}
	
	/**
	 * Only this method is synchronized; the other state changes are not guarded by this lock.
	 */
	@Override
	public synchronized void transferComplete()
	{
		if (!waitingForTransfer)
		{
			// Error in tracking
		}
		waitingForTransfer = false;
		triggeredForTransfer = false;
		captureFileInfo = null; 
		capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop; 
	}
	
	public TsCaptureFileInfo getCaptureFileInfo()
	{
		return captureFileInfo;
	}
	
	public void clearNotCapturingTimer()
	{
		notCapturingStartTime = 0L;
	}
	
	/**
	 * The first call with a cleared timer starts it at now. Example: start at 1000, a call at
	 * 31001 returns true and restarts the timer at 31001; 31000 returns false.
	 */
	public boolean checkNotCapturingTimer(long now)
	{
		if (notCapturingStartTime == 0L)
		{
			notCapturingStartTime = now;
		}
		// Else check if timed out and return flag
		if (now - notCapturingStartTime > NOT_CAPTURING_TIME)
		{
			// Reset to check again
			notCapturingStartTime = now;
			return true;
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		return "Capturing-" + id + "-" + type + "-" + rid + " status=" + getStatus() + 
				" waitForStart=" + waitingForTsStart + 
				" waitForStop=" + waitingForTsStop +
				" waitForTrans=" + waitingForTransfer + ":" + triggeredForTransfer +
				" tsCapturing=" + tsCapturing + " capturing=" + capturing + " file=" + captureFileInfo;
	}
}
