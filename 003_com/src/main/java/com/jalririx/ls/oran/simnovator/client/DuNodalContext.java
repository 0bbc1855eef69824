/*
 * Holds state shared by the DU nodal panels: the server connection, the simulator id and type, and
 * per-section settings objects that panels read and write directly. A panel that changes shared
 * state calls notifyListeners, as CellPanel does after a cell count change, and each registered
 * ContextUpdateListener then gets contextUpdated.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.ContextUpdateListener;
import com.minobex.sp.client.framework.ServerConnection;

import java.util.ArrayList;
import java.util.List;

public class DuNodalContext
{
    public static class CellsCommon
    {
        /**
         * CellPanel stores this as its combo index plus one, so 1 is the smallest count it writes.
         */
        public int numCells;
        public boolean ru;
    }

    public static class UserPlaneCommon
    {        
    }
    
    public static class PowerCycleCommon
    {        
    }
    
    public static class MobilityCommon
    {        
    }
    
    public static class SubsCommon 
    {        
        public int numProfiles;
        public final ArrayList<SubsDetail> subscribers = new ArrayList<SubsDetail>();
    }
    
    public static class SubsDetail
    {        
        public Long numUes;
        public String simAlgorithm;

    }
    
    public final ServerConnection comm;
    private final List<ContextUpdateListener>listeners = new ArrayList<>();
    
    public int simnovatorId;
    public String simnovatorType;
    
    public DuNodalContext(ServerConnection comm)
    {
        this.comm = comm;
    }
    
    public void addListener(ContextUpdateListener l)
    {
        listeners.add(l);
    }
    
    /**
     * Listeners run in the order they were added, on the caller's thread, and a listener added
     * twice is called twice.
     */
    public void notifyListeners()
    {
            for (ContextUpdateListener l : listeners)
            {
                l.contextUpdated();
            }
    }
    
    /**
     * These fields are public and not final, so a caller can replace a whole section as well as
     * change its contents.
     */
    public CellsCommon cells = new CellsCommon();
    public PowerCycleCommon powerCycles = new PowerCycleCommon();
    public UserPlaneCommon userPlanes = new UserPlaneCommon();
    public MobilityCommon mobilitys = new MobilityCommon();
    public SubsCommon subs = new SubsCommon();
}
