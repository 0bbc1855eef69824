/*
 * Holds the test cases of one TS group and works out how they are split among TS processes
 * (daemons). determineDaemonGroups first clusters the test cases by the phys they share into
 * daemonGroups. assignDaemonGroups, for an explicit process list, and prepareDaemonGroups then
 * merge those clusters to fit the processes and fill daemonPorts and daemonGroupTCs. getPortForTc
 * reads those lists, so the earlier calls must come first. The TclAccess methods expose the object
 * to Tcl under the name TsGroup and read and edit its test case and pre-resolved ARP lists.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPortCaptureStatusInfo;
import com.minobex.sp.product.coast.testcase.P_TestNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class ScenarioInfo implements TclAccess
{

    /**
     * Tcl can set this only within 0 to TsLicenseInfo.GetMaxTsProcessesSupported().
     */
    public int requestedProcesses = 0; // User Requested TsProcesses to use 
    public List<PreResolvedArpInfo> preResolvedArpList = new ArrayList<PreResolvedArpInfo>();

    private List<TsPhyReservationInfo> parentReservations;

    public TsPhyReservationInfo reservations;
    
    /**
     * Holds one map per daemon, from phy name to the indexes in testCases of the test cases that
     * use that phy.
     */
    public List<Map<String, List<Integer>>> daemonGroups;
    
    /**
     * Only assignDaemonGroups sets this, in ascending process id order, with entry i belonging to
     * daemonGroups entry i.
     */
    public List<Integer> daemonProcesses; // the id's of the TSprocess for the TS to run the above groups of script 
    
    /**
     * Entry i lists the distinct test case indexes of group i. Their order is not defined because
     * they are copied out of a HashSet.
     */
    public List<List<Integer>> daemonGroupTCs; // the list of test case position (in testCases) for the assigned daemo group

    /**
     * Entry i is the port for group i, computed as process id plus 8890. For example, process 2
     * gets port 8892.
     */
    public List<Integer> daemonPorts;
    public List<HashMap<String, TsPortCaptureStatusInfo>> pcapCaptures = new ArrayList<HashMap<String, TsPortCaptureStatusInfo>>();

    public int processReportingReadyCount = 0;
    public int processReportedReadyCount = 0;
    
    
    public ScenarioInfo()
    {
    	tsId=0;
    }

    public static final String STATE_CREATED = "CREATED";
    public static final String STATE_STARTING = "STARTING";
    public static final String STATE_LIVE = "TS_LIVE";
    public static final String STATE_COMPLETE = "COMPLETE";
    public static final String STATE_COMPLETE_ERROR = "COMPLETE_ERROR";
    
    private int tsId;
    public int getTsId()
    {
    	return tsId;
    }
    
    /**
     * The positions in this list are the test case numbers stored in the daemon groups. Reordering
     * or removing entries after grouping changes what those numbers point to.
     */
    private List<ScriptInfo> testCases = new ArrayList<ScriptInfo>();
    public List<ScriptInfo> getTestCases()
    {
        return testCases;
    }
    
    public final Set<String> getUsedEths()
    {
        return GetUsedEths(testCases, true);    
    }
    
    /**
     * Needs prepareDaemonGroups to have run first, or it throws. The first group that lists the
     * index decides the port, and tc == tcIndex compares by value after unboxing. An index found
     * in no group gets 8890, the same port as process 0.
     */
    public final int getPortForTc(int tcIndex)
    {
    	if (daemonGroupTCs == null)
    		throw new NullPointerException("daemonGroupsTCs is null");
    	if (daemonPorts == null)
    		throw new NullPointerException("daemonPorts is null");
    	for (int di=0; di<daemonGroupTCs.size(); di++)
    	{
    		for (Integer tc : daemonGroupTCs.get(di))
    		{
    			if (tc == tcIndex)
    				return daemonPorts.get(di);
    		}
    	}
    	return 8890;
    }
    
    public final List<Map<String, List<Integer>>> determineDaemonGroups()
    {
    	/*
    	 *  Build the list of phy-test cases groups  to be handled by each daemon
    	 *  Start with all phy names 
    	 *      form a phy -> tc list map
    	 *      take first item in group from next phy to check
    	 *      add to group any phy that shares tcs with group (restart test from first phy)
    	 *      remove phy once added to a group
    	 *  list of groups is the return value (List<Map<String, List<Integer>>>)
    	 */
    	
        Set<String> allEths = new TreeSet<String>(); 
        // A TreeMap walks the phys in sorted name order, so the grouping comes out the same every
        // time and the lowest remaining name seeds each group.
        Map<String, List<Integer>> ethmap = new TreeMap<String, List<Integer>>();
        
        List<List<Integer>> tclist = new ArrayList<List<Integer>>();
        List<List<String>> allTcInts = new ArrayList<List<String>>();

        List<Integer> unassigned = new ArrayList<Integer>();
        
		for (int i=0; i<testCases.size(); i++)
		{
			// Each test case index starts out unassigned.
			List<String> temp = testCases.get(i).getUsedPhys();
			allTcInts.add(temp);
			allEths.addAll(temp);
			unassigned.add(i);
		}
		
		// Builds, for each phy, the list of test cases that use it. Any test case that lists at
		// least one phy leaves unassigned, so only test cases listing no phy stay there.
		for (String  ethname : allEths)
		{
			List<Integer> templist = new ArrayList<Integer>();
			for (int i=0; i<allTcInts.size(); i++)
			{
				if (allTcInts.get(i).contains(ethname))
				{
					templist.add(i);
					unassigned.remove(new Integer(i));
				}
			}
			tclist.add(templist);
			ethmap.put(ethname, templist);
		}
		
		List<Map<String, List<Integer>>> groups = new ArrayList<Map<String, List<Integer>>>();
		// Each outer pass builds one group and removes its phys from ethmap. Example: eth1 maps to
		// [0,1], eth2 to [1] and eth3 to [2]. eth1 seeds the first group, and eth2 joins because
		// it shares test case 1. eth3 shares nothing, so it seeds a second group, giving
		// [{eth1,eth2},{eth3}].
		while (ethmap.size() > 0)
		{
			Map<String, List<Integer>> group = new HashMap <String, List<Integer>>();
			groups.add(group);
			boolean done = false;
			while (done == false)
			{
				done = true;
				Iterator<Map.Entry<String, List<Integer>>> pi = ethmap.entrySet().iterator();
				outer:
				while (pi.hasNext())
				{
					Map.Entry<String, List<Integer>> pipair = pi.next();
					// The first remaining entry of each new group becomes its seed.
					if (group.isEmpty())
					{
						group.put(pipair.getKey(), pipair.getValue());
						pi.remove();
						continue;
					}
					// A phy joins when it shares any test case with any phy already in the group.
					// Setting done to false forces another full pass, because a newly added phy
					// can link a phy that was skipped earlier in this pass.
					for (List<Integer> target : group.values())
					{
						for (Object o : target)
						{
							if (pipair.getValue().contains(o))
							{
								done = false;
								group.put(pipair.getKey(), pipair.getValue());
								pi.remove();
								continue outer;
							}
						}
					}
				}
			}
		}
	 	// adding the unassigned test case to a group that have a lo
	 	HashMap<String, List<Integer>> lotcs = new HashMap<String, List<Integer>> ();
	 	// Test cases that use no phy are gathered into one extra group, appended after the phy
	 	// groups. Each is keyed by a lo phy it lists or, failing that, by a single shared key.
	 	for (Integer i : unassigned)
	 	{
	 		List<String> socs = allTcInts.get(i);
	 		boolean nolo = true;
			for (String soc : socs)
	 		{  
			    if (soc.startsWith("lo"))
	            {
			    	nolo = false;
					List<Integer> grt = lotcs.get(soc);
					if (grt == null)
					{
						grt = new ArrayList<Integer>();
						lotcs.put(soc, grt);
					}
					grt.add(i);
	            } 
	        }
	 		if (nolo == true)
	 		{
				List<Integer> grt = lotcs.get("");
				if (grt == null)
				{
					grt = new ArrayList<Integer>();
					lotcs.put("", grt);
				}
				grt.add(i);
	 		}
	 	}
		// The extra group is added only when such test cases exist, so the group count is the
		// number of phy clusters, possibly plus one.
		if (lotcs.size() > 0)
			groups.add(lotcs);
	 	daemonGroups = groups;
   	 	return groups;
    }
    
    // this method reassignee the daemon groups to different process id's, input parameter is a list of integer which is the TsProcess id's that the daemon groups to assign to
    public String assignDaemonGroups(List<Integer> processes)
    {
    	if (daemonGroups == null)
    		throw new NullPointerException("daemonGroups is null");
    	if (processes == null || processes.size() == 0)
    		return null;  // not going to assign, that will happen when we prepare daemon groups later
    	if (processes.size() != daemonGroups.size())
    		return "Invalid TS Process Assignments";
    	Map<Integer, List<Map<String, List<Integer>>>> ngrouping = new TreeMap<Integer,List<Map<String, List<Integer>>>>();
    	List<Map<String, List<Integer>>> ees = new ArrayList<Map<String, List<Integer>>>();
    	List<Integer> threes = new ArrayList<Integer>();
    	for (int i=0;i<daemonGroups.size();i++)
    	{
    		Map<String, List<Integer>> egroup = daemonGroups.get(i);
    		Integer tspid = processes.get(i);
       		List<Map<String, List<Integer>>> foos = ngrouping.get(tspid);
       		if (foos == null)
       		{	
       		  	foos = new ArrayList<Map<String, List<Integer>>>();
       			ngrouping.put(tspid, foos);
       		}
       		foos.add(egroup);
    	}
    	
    	for (Integer tspid : ngrouping.keySet())
    	{
    		List<Map<String, List<Integer>>> fives = ngrouping.get(tspid);
    		Map<String, List<Integer>> eess = new HashMap<String,List<Integer>>();
    		ees.add(eess);
    		threes.add(tspid);
    		for (Map<String, List<Integer>> egrap : fives)
    		{
    			eess.putAll(egrap);
    		}
    	}
    	daemonGroups = ees;
    	daemonProcesses = threes;
    	// if the daemon ports already exist, re-compute them based on the new process ids
    	if (daemonPorts != null)
    	{
    		daemonPorts = new ArrayList<Integer>();
    		for (Integer tspid : threes)
    			daemonPorts.add(tspid + 8890);
    	}
    	// if the daemon group tcs already exist, re-compute it based on the new daemon groups
    	if (daemonGroupTCs != null)
    	{
    		daemonGroupTCs = new ArrayList<List<Integer>>();
        	for (int i=0; i<daemonGroups.size(); i++)
        	{
        		HashSet<Integer> tcvals = new HashSet<Integer>();
         		for (List<Integer> vals : daemonGroups.get(i).values())
        			tcvals.addAll(vals);
        		daemonGroupTCs.add(new ArrayList<Integer>(tcvals));
        	}
    	}
    	return null;
    }
    
    public String prepareDaemonGroups(List<Integer> processes)
    {
    	
    	// One port is made per process, and this happens before any check, so ports are set even
    	// when an error is returned.
    	daemonPorts = new ArrayList<Integer>();
    	for (Integer i : processes)
    		daemonPorts.add(i + 8890);
    	
    	if (daemonGroups == null)
    		throw new NullPointerException("daemonGroups is null");
    	
    	String err = null;
    	// With no processes, the error is returned and daemonGroupTCs is left as it was.
    	if (processes.size() == 0)
    	{
    		err = "No TS processes available to run test";
    	}
    	else
    	{
    		// Groups are merged only when there are more groups than processes. Example: groups of
    		// sizes [2,1,3,1] with 2 processes. Group 2 goes into group 1, the smaller, which
    		// grows to 4. Group 3 then goes into group 0, which is now the smaller with 2. Groups
    		// 3 and 2 are then dropped.
    		if (daemonGroups.size() > 1 && daemonGroups.size() > processes.size())
    		{
    			if (daemonGroups.size() - processes.size() > 0)
    			{
    			}
    			int sz = processes.size();
    			// merge each surplus group into the smallest of the first sz groups
    			for (int offset = sz;  offset < daemonGroups.size(); offset++)
    			{
    				Map<String, List<Integer>> bongroup = daemonGroups.get(offset);
    				int didx = 0,
    			        csize = 9999;
    				for (int i=0;i<sz;i++)
					{
    					Map<String, List<Integer>> cand = daemonGroups.get(i);
    					// Size counts phy keys, not test cases. The strict < means ties go to the
    					// lowest index.
    					if (cand.size() < csize)
    					{
    						didx = i;
    						csize = cand.size();
    					}
					}
    				daemonGroups.get(didx).putAll(bongroup);
    			}
    			// Removal runs from the end so the indexes still to be removed stay valid.
    			for (int i=daemonGroups.size()-1; i>=processes.size(); i--)
    				daemonGroups.remove(i);
        	}
            // prepare the daemon group tcs
    		daemonGroupTCs = new ArrayList<List<Integer>>();
        	for (int i=0; i<daemonGroups.size(); i++)
        	{
        		// A set drops a test case that appears under several phys of the same group.
        		HashSet<Integer> tcvals = new HashSet<Integer>();
         		for (List<Integer> vals : daemonGroups.get(i).values())
        			tcvals.addAll(vals);
        		daemonGroupTCs.add(new ArrayList<Integer>(tcvals));
        	}
    	}
    	return err;
    }
    
    public static void ShowDaemonGroups(List<Map<String, List<Integer>>> groups)
    {
 		for (Map<String, List<Integer>> grp : groups)
 		{
 			System.out.println("GROUP: ");
 			for (Map.Entry<String, List<Integer>> entry : grp.entrySet())
 			{
 				System.out.print(entry.getKey()+"{ ");
 				for ( Integer one : entry.getValue())
 					System.out.print(" "+one);
 				System.out.println(" };");
 			}
 		}
    }
    
    public void setTsId(int id)
    {
    	tsId = id;
    }
    
    public void setTestCases(List<ScriptInfo> sharedTcs)
    {
        testCases = sharedTcs;
    }

    /**
     * Returns the union of every test case's associated eths, its P_TestNode interfaces and any
     * forced interfaces.
     */
    public static Set<String> GetUsedEths(List<ScriptInfo> tcHandles, boolean physical)
    {
        Set<String> allEths = new HashSet<String>();
        for (ScriptInfo tcHandle : tcHandles)
        {
            List<String> ethList = Arrays.asList(tcHandle.getAssociatedEths());
            allEths.addAll(ethList);
            // Care about actual interfaces (eth1), not host names
            Map<String, ?> p2Map = tcHandle.getP2Parameters();
            for (Object p2Param : p2Map.values())
            {
                if (p2Param instanceof P_TestNode)
                {
                    P_TestNode par = (P_TestNode) p2Param;
                    if (physical)
                    {
                    	// When physical is true, node interfaces are stored through
                    	// GetPhysicalName, and otherwise as written.
                    	allEths.add(TsPhyInfo.GetPhysicalName(par.nodeInterface));
                    } else {
                    	allEths.add(par.nodeInterface);
                    }
                    if (par.forcedEthInterface != null && par.forcedEthInterface.length() > 0)
                    {
                        // Forced interfaces are added exactly as given, without mapping to a
                        // physical name.
                        allEths.add(par.forcedEthInterface);
                    }
                }
            }
        }
        return allEths;
    }

    /**
     * The physical names of the IPv6 interfaces (named with "v6") that the test cases use.
     */
    public static Set<String> GetIpv6Eths(List<ScriptInfo> tcHandles)
    {
        Set<String> ipv6 = new HashSet<String>();
        // The names are fetched unmapped so the "v6" check sees the interface as written. Only the
        // names that match are then converted to physical names.
        for (String eth : GetUsedEths(tcHandles, false))
        {
            if (eth.contains("v6"))
            {
                ipv6.add(TsPhyInfo.GetPhysicalName(eth));
            }
        }
        return ipv6;
    }

    /**
     * Like GetUsedEths, but it adds only associated and forced interfaces and skips node
     * interfaces.
     */
    public static Set<String> GetExtraEths(List<ScriptInfo> tcHandles)
    {
        Set<String> allEths = new HashSet<String>();
        for (ScriptInfo tcHandle : tcHandles)
        {
            List<String> ethList = Arrays.asList(tcHandle.getAssociatedEths());
            allEths.addAll(ethList);
            // Care about actual interfaces (eth1), not host names
            Map<String, ?> p2Map = tcHandle.getP2Parameters();
            for (Object p2Param : p2Map.values())
            {
                if (p2Param instanceof P_TestNode)
                {
                    P_TestNode par = (P_TestNode) p2Param;
                    if (par.forcedEthInterface != null && par.forcedEthInterface.length() > 0)
                    {
                        allEths.add(par.forcedEthInterface);
                    }
                }
            }
        }
        return allEths;
    }

    // TclAccess methods
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Builds a flat list of RequestedNumProcesses and TsId, followed by one children pair
        // holding PreResolvedArpAddressN and TcN entries, numbered from 0.
        TclUtil tu = new TclUtil();
        tu.add("RequestedNumProcesses", requestedProcesses);
        tu.add("TsId", tsId);
        TclUtil children = new TclUtil();
        for  (int i=0; i<preResolvedArpList.size(); i++)
        {
            children.add("PreResolvedArpAddress"+i, preResolvedArpList.get(i));
        }
        for  (int i=0; i<testCases.size(); i++)
        {
            children.add("Tc"+i, testCases.get(i));
        }
        
        TclObject child = TclUtil.CreatePair("children", children.getList());
        tu.add(child);
        return tu.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef r) throws TclException
    {
        // The name is lower-cased, so lookups ignore case. A bare children, or a children name
        // that yields no child type, returns both child lists.
        String name = r.name.toLowerCase();
        int i = r.index;
        if (name.equals("children") || name.startsWith("children-"))
        {
        	String child = TclUtil.ParseChild(name);
        	if (child.length() > 0)
        	{    
                if ("Tc".equalsIgnoreCase(child))
                {
                    return TclUtil.GetChildren("Tc", i, testCases);
                }
                else if ("PreResolvedArpAddress".equalsIgnoreCase(child))
                {
                    // A negative index lists every ARP entry, and an index past the end throws.
                    if (i < 0)
                    {
                        TclUtil tu = new TclUtil();
                        for  (int n=0; n<preResolvedArpList.size(); n++)
                        {
                            tu.add("PreResolvedArpAddress"+n, preResolvedArpList.get(n));
                        }
                        return tu.getList();
                    }
                    if (i < preResolvedArpList.size())
                    {
                        return TclUtil.CreatePair(child+i, preResolvedArpList.get(i));
                    }
                    throw TclUtil.NoChildAt(child, i);
                }
                else 
                {
                    throw TclUtil.UnknownChild("TsGroup", child);
                }
        	}
            TclUtil tu = new TclUtil();
            for  (int n=0; n<preResolvedArpList.size(); n++)
            {
                tu.add("PreResolvedArpAddress"+n, preResolvedArpList.get(n));
            }
            for  (int n=0; n<testCases.size(); n++)
            {
                tu.add("Tc"+n, testCases.get(n));
            }

            return tu.getList();
        }
        else if (name.equals("tsid"))
        {
            return TclUtil.CreatePair("TsId", tsId);
        }
        else if (name.equals("requestednumprocesses"))
        {
            return TclUtil.CreatePair("RequestedNumProcesses", requestedProcesses);
        }
        else
        {
            throw TclUtil.UnknownAttribute("TsGroup", name);
        }
    }

    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> names) throws TclException 
    {
        TclUtil.DisplayTrace(names);
        TclJavaObjectRef ref = names.get(0);
        String child = ref.name.toLowerCase();
        // A negative index is treated as 0, and only the first reference in names is used.
        int index = ref.index <= 0 ? 0 : ref.index;
        if (child.equals("tc"))
        {
            return TclUtil.GetChild("TestCase/Tc", index, testCases);
        }
        else if (child.equals("preresolvedarpaddress"))
        {
            if (index >=0 && index < preResolvedArpList.size())
            {
                return preResolvedArpList.get(index);
            }
            throw TclUtil.NoChildAt(child, index);
        }
        else
        {
            throw TclUtil.UnknownChild("TsGroup", child);
        }
    }

    @Override
    public void setAttribute(TclJavaObjectRef r, TclObject val) throws TclException
    {
        String name = r.name.toLowerCase();
        try
        {

        	if (name.equals("tsid"))
            {
               setTsId(Integer.parseInt(val.toString()));
        	}
        	else if (name.equals("requestednumprocesses"))
            {
        		int num = TclUtil.ParseInt(val);
        		TclUtil.CheckRange("RequestedNumProcesses", num, Long.valueOf(0), new Long(TsLicenseInfo.GetMaxTsProcessesSupported()));
        		requestedProcesses = num;
            }
        	else if (name.equals("children") || name.startsWith("children-"))
        	{
        		String stype = TclUtil.ParseChild(name);
        		int index = r.index;
                Object obj = TclUtil.GetObject(val.toString());
                if (!(obj instanceof ScriptInfo))
                {
                    throw TclUtil.GenericException("Value is not a Test Case handle");
                }
                // The handle is appended when no child type is given, when the index is negative,
                // or when the index equals the list size. For example, index 3 on a list of three
                // appends. Indexes inside the list replace that entry, and larger ones throw.
                if (stype.length() == 0 || (stype.equals("tc") && index < 0) || index == getTestCases().size() || index < 0)
                {
                    // Add this one to the end
                    getTestCases().add((ScriptInfo) obj);
                }
                else if (index >= 0 && index < getTestCases().size())
                {
                    getTestCases().set(index, (ScriptInfo) obj);
                }
                else
                {
                    throw TclUtil.GenericException("TC index is out of bounds");
                }
        	}
            else
            {
        		throw TclUtil.UnknownWritableAttribute("TsGroup", name);
            }
        }
        catch(NumberFormatException nfe) 
        {
           // A non-numeric tsid value surfaces as a Tcl not-an-integer error.
           throw TclUtil.NotAnInteger(val);
        }

    }

    @Override
    public void deleteChild(TclJavaObjectRef r) throws TclException 
    {
        // A negative index is treated as 0, as in getChildHandle.
        int index = r.index <= 0 ? 0 : r.index;
        String name = r.name.toLowerCase();
        if ("tc".equals(name))
        {
            TclUtil.DeleteListItem(testCases, index, "Tc (TestCase)");
        }
        else if ("preresolvedarpaddress".equals(name))
        {
            TclUtil.DeleteListItem(preResolvedArpList, index, "PreResolvedArpAddress");
        }
        else
        {
            throw TclUtil.UndeletableChild("TsGroup", name);
        }
    }

    @Override
    public TclAccess create(String name, TclObject ... params) throws TclException 
    {
        if ("preresolvedarpaddress".equalsIgnoreCase(name))
        {
            // Only ARP entries can be created here. Each new one is appended and returned for the
            // caller to fill in.
            PreResolvedArpInfo pras = new PreResolvedArpInfo();
            preResolvedArpList.add(pras);
            return pras;
        }
        else if ("tc".equalsIgnoreCase(name))
        {
            throw TclUtil.UncreateableChild("TsGroup", name);
        }
        else
        {
            throw TclUtil.UnknownChild("TsGroup", name);
        }
    }

	public void setTestReservations(List<TsPhyReservationInfo> parentReservations)
	{
		this.parentReservations = parentReservations;
	}

	/**
	 * Returns the list stored by the one-argument overload.
	 */
	public List<TsPhyReservationInfo> setTestReservations()
	{
		return parentReservations;
	}

}
