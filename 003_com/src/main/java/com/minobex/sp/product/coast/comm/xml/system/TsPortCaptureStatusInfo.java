/*
 * Tracks one port's capture state, identified by port id, type and run id, as a set of flags. The
 * flags are driven by start and stop requests, by Ts notifications through setTsCapturing and by
 * the transferComplete callback. After each change, capturing is recomputed as the OR of
 * tsCapturing and the three waiting flags, so it stays true until every phase is done. A normal
 * cycle runs startCapturing, setTsCapturing(true), stopCapturing, setTsCapturing(false) and then
 * transferComplete when a capture file is held. Only transferComplete is synchronized.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.Logger2;

public final class TsPortCaptureStatusInfo implements TsCaptureFileInfo.TransferCompleteInterface
{
	public enum PortType {
		Eth,
		Wlan,
		Wwan,
		Generic
	}

	private String portId;
	private final PortType type;
	private final int runId;
	
	private boolean waitingForTsStart;
	private boolean waitingForTsStop;
	
	private boolean waitingForTransfer;
	private boolean triggeredForTransfer;
	private boolean tsCapturing;
	private boolean capturing;
	private TsCaptureFileInfo captureFileInfo;
	private long notCapturingStartTime;
	/**
	 * The period is 30 * 1000 units of the values passed to checkNotCapturingTimer, which is 30
	 * seconds if those are milliseconds.
	 */
	public static final int NOT_CAPTURING_TIME = 30 * 1000; // 30 second repeat
	
	public TsPortCaptureStatusInfo(String portId, PortType type)
	{
		this.portId = portId;
		this.type = type;
		// A run id of -1 is used when none is given.
		this.runId = -1;
	}

	public TsPortCaptureStatusInfo(String portId, PortType type, int runId)
	{
		this.portId = portId;
		this.type = type;
		this.runId = runId;		
	}
	
	public final void setId(String portId) { this.portId = portId; }
	public final String getId() { return this.portId; }
	public final PortType getType() { return this.type; }

	public final int getRunId() { return this.runId; }
	
	public final boolean isEth() { return type == PortType.Eth; }
	public final boolean isWlan() { return type == PortType.Wlan; }
	public final boolean isWwan() { return type == PortType.Wwan; }
	
	public final boolean isWaitingForTsStart() { return waitingForTsStart; }
	public final boolean isWaitingForTsStop() { return waitingForTsStop; }
	public final boolean isWaitingForTransfer() { return waitingForTransfer; }
	
	public final void setTriggeredForTransfer(boolean triggeredForTransfer)
	{
        // Setting true while already true only logs a warning; the value is still stored.
        if (this.triggeredForTransfer && triggeredForTransfer)
        {
            Logger2.getInstance().warning("PCAP Already triggered for transfer: " + toString());
        }
		this.triggeredForTransfer = triggeredForTransfer;
	}
	
	public final boolean isTriggeredForTransfer() { return this.triggeredForTransfer; }
	
	public final boolean isTsCapturing() { return this.tsCapturing; }
	public final boolean isCapturing() { return this.capturing; } 

	public final String getStatus()
	{
		// Checks run in a fixed order of precedence, so with both waitingForTransfer and
		// tsCapturing set the result is "TransferringFiles:TS-Capturing".
		final String tsCaptureStr = tsCapturing ? ":TS-Capturing" : "";
		if (waitingForTransfer) { return "TransferringFiles" + tsCaptureStr; }
		if (waitingForTsStart) { return "Starting" + tsCaptureStr; }
		if (waitingForTsStop) { return "Stopping" + tsCaptureStr; }
		if (tsCapturing) { return "FullCapturing"; } 
		if (capturing) { return "Capturing"; }
		return "Idle"; 
	}
	
	/**
	 * A null result means a start may proceed. Only the capturing flag decides this; the rest of
	 * the method just picks a message.
	 */
	public final String canStartCapturing()
	{
		if (capturing)
		{
			if (tsCapturing) 
			{ 
				return "Already started, capturing is already on"; 
			} 
			else if (waitingForTransfer) 
			{ 
				return "Already started, waiting for previous capture to transfer files"; 
			} 
			else if (waitingForTsStart) 
			{ 
				return "Already started, waiting for TS to indicate started"; 
			} 
			else if (waitingForTsStop) 
			{ 
				return "Already started, waiting for TS to indicate stopped"; 
			} 
			else
			{
				return "Already started, capturing in unknown state"; 
			}
		}
		return null;
	}
	
	/**
	 * Returns false and changes nothing if already capturing. Otherwise it stores fi, resets the
	 * timer and waits for Ts, which makes capturing true.
	 */
	public final boolean startCapturing(TsCaptureFileInfo fi)
	{
		if (!capturing)
		{
			if (fi == null)
				throw new RuntimeException("Capture File Info is null, cannot start capture");

			notCapturingStartTime = 0;
			captureFileInfo = fi;
			waitingForTsStart = true;

			capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop;
			return true;
		}
		return false;
	}
	
	/**
	 * A null result means a stop may proceed.
	 */
	public final String canStopCapturing()
	{
		if (!capturing)
		{
			return "Capturing is already stopped"; 
		} 
		else if (waitingForTransfer) 
		{
			return "Waiting for previous capture file transfers"; 
		} 
		return null;
	}
	
	public final void clearWaitingToStart() 
	{ 
		waitingForTsStart = false; 
		capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop;
		Logger2.getInstance().debug("Waiting to start cleared: " + toString());
	}

	/**
	 * Clears every state flag and the timer, but keeps captureFileInfo and triggeredForTransfer as
	 * they are.
	 */
	public final void forceStopCapturing()
	{
		waitingForTsStart = false;
		waitingForTsStop = false;
		waitingForTransfer = false;
		tsCapturing = false;
		capturing = false;
		notCapturingStartTime = 0;
    }
	
	/**
	 * A null fi drops the stored capture file, so a later Ts stop skips the transfer wait; a
	 * non-null fi is not stored. If Ts had not yet started, nothing remains pending and capturing
	 * drops to false unless a transfer is outstanding.
	 */
	public final boolean stopCapturing(TsCaptureFileInfo fi)
	{
		if (capturing)
		{
			if (fi == null)
			{
				this.captureFileInfo = null;
			}
			notCapturingStartTime = 0;
			waitingForTsStart = false;
			if (tsCapturing)
			{
				waitingForTsStop = true;
			}
			capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop;
			return true;
		}
		return false;
	}
	
	/**
	 * A true value counts as a start only while a start is pending. A false value moves a running
	 * capture into waiting for transfer when file info is held. A stop that arrives while a stop
	 * is pending, with Ts never started, resets everything and drops the file info.
	 */
	public final void setTsCapturing(boolean capturing)
	{
		if (capturing)
		{
			if (!this.tsCapturing && waitingForTsStart) 
			{ 
				this.tsCapturing = capturing; 
				waitingForTsStop = false; 
				waitingForTsStart = false; 
				clearNotCapturingTimer();
			}
			else
			{
				waitingForTsStart = false; 
			}
		}
		else
		{
			if (this.tsCapturing) 
			{ 
				this.tsCapturing = false; 
				waitingForTsStop = false; 
				waitingForTsStart = false; 
				if (captureFileInfo == null)
				{
					waitingForTransfer = false;
				}
				else
				{
		        	waitingForTransfer = true;
				}
				clearNotCapturingTimer();
			}
			else
			{
				if (!this.tsCapturing && waitingForTsStop) 
				{ 
					waitingForTsStop = false; 
					waitingForTsStart = false; 
					waitingForTransfer = false;
					captureFileInfo = null;
					clearNotCapturingTimer();
				}
				else
				{
					waitingForTsStop = false; 
				}
			}
		}
		this.capturing = this.tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop;
	}
	
	@Override
	public final synchronized void transferComplete() 
	{ 
		waitingForTransfer = false; 
		triggeredForTransfer = false;
		captureFileInfo = null;
		capturing = tsCapturing || waitingForTransfer || waitingForTsStart || waitingForTsStop;
	}
	
	public final TsCaptureFileInfo getCaptureFileInfo()
	{ 
		return captureFileInfo; 
	}

	public final void clearNotCapturingTimer()
	{
		notCapturingStartTime = 0;
	}
	
	// check if X seconds has passed and if so, then reset and return true
	public final boolean checkNotCapturingTimer(long now) 
	{
		if (notCapturingStartTime == 0) 
		{
			notCapturingStartTime = now;
		}
		if (now - notCapturingStartTime > NOT_CAPTURING_TIME)
		{
			notCapturingStartTime = now;
			return true;
		}
		return false;
	}
	
	@Override
	public final String toString()
	{
		return "Capturing-" + portId + "-" + type + "-" + runId + 
			" status=" + getStatus() +
			" waitForStart=" + waitingForTsStart +
			" waitForStop=" + waitingForTsStop +
			" waitForTrans=" + waitingForTransfer +
			":" + triggeredForTransfer +
			" tsCapturing=" + tsCapturing +
			" capturing=" + capturing +
			" file=" + captureFileInfo;
	}
}
