/*
 * Holds one serial test runner: its repository metadata in common, library settings, sort
 * settings, execution count and durations, a run id, and the list of test sessions it runs. The
 * session list, sort array and library are final objects owned by this instance. Their setters
 * copy the given content in rather than replacing the reference, and copyFrom builds on those
 * setters to copy a whole runner.
 */
package com.minobex.sp.product.coast.comm.xml.apps.str;

import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the settings of a serial test runner session and the test sessions it runs. 
 */
public class SerialTestRunnerInfo
{
    /**
     * Stays null until createRepositoryInfo or copyFrom sets it, and toString calls getName on it,
     * so toString needs it set first.
     */
    private RepositoryItemInfo common = null;
    private boolean isLibraryType = false;
    private int numExecutions = 1, stopDuration = 0, abortDuration = 0;
    private final List<RepositoryItemInfo> sessions = new ArrayList<RepositoryItemInfo>();
    /**
     * Always holds two entries; setSortInfo copies only indices 0 and 1, and getSortInfo hands out
     * this array itself, so writes by callers change it.
     */
    private final int[] sortInfo = new int[]{0, 0};
    private final LibraryInfo library = new LibraryInfo();
    private int runId = -1;

    // getters/setters
    
    public final RepositoryItemInfo getCommon() { return common; }
    
    // 14 is the repository item type of a serial test runner
    public final void createRepositoryInfo() { common = new RepositoryItemInfo(14); }
    
    /**
     * Returns the live list, so changes made by the caller alter this runner's sessions.
     */
    public List<RepositoryItemInfo> getTestSessions() { return sessions; }
    
    public void setTestSessions(List<RepositoryItemInfo> sessions)
    {
        this.sessions.clear();
        this.sessions.addAll(sessions);
    }
    
    @Override public final String toString() { return getCommon().getName(); }
	    
	public final boolean isLibraryType()	{ return isLibraryType; }

    public final void setLibrary(LibraryInfo library) { this.library.copyFrom(library); }
	
	public final LibraryInfo getLibrary() { return this.library; }

	public final void setLibraryType(boolean isLibraryType) { this.isLibraryType = isLibraryType; }
    
    public final int[] getSortInfo() { return sortInfo; }
    
    /**
     * The argument must have at least two entries; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setSortInfo(int[] sortInfo) { this.sortInfo[0] = sortInfo[0]; this.sortInfo[1] = sortInfo[1]; }
    
    public final int getNumExecutions() { return numExecutions; }
    
    public final void setNumExecutions(int numExecutions) { this.numExecutions = numExecutions; }
	    
	public final int getStopDuration() { return stopDuration; }
    
    public final void setStopDuration(int stopDuration) { this.stopDuration = stopDuration; }
    
    public final int getAbortDuration() { return abortDuration; }
    
    public final void setAbortDuration(int abortDuration) { this.abortDuration = abortDuration; }
    
    public final int getRunId() { return runId; }

    public final void setRunId(int runId) { this.runId = runId; }
	
	public void copyFrom(SerialTestRunnerInfo strInfo)
	{
        // The common metadata gets its own new RepositoryItemInfo built from the source's, rather
        // than sharing the source object.
        common = new RepositoryItemInfo(strInfo.getCommon());
        setSortInfo(strInfo.getSortInfo());
		isLibraryType = strInfo.isLibraryType;
		setLibrary(strInfo.getLibrary());
        setTestSessions(strInfo.getTestSessions());
		
        runId = strInfo.runId;
        numExecutions = strInfo.numExecutions;
        stopDuration = strInfo.stopDuration;
        abortDuration = strInfo.abortDuration;
	}

}
