/*
 * Keeps the client-side state behind the data profile tables: the chosen mainflows, one AData
 * instance per mainflow followed by any extra instances, a parallel InstanceInfo list, traffic mix
 * details, and a flat list of table rows. load and refresh pass the assignments through
 * rebuildAssignments, so each instance has one row per current subflow. They then rebuild
 * rowEntries and fill each InstanceInfo from MixInfo data fetched through TasServicesFactory. The
 * add, duplicate and remove operations keep instances, instanceInfos and rowEntries in step, then
 * call fireDataChanged so every registered table model redraws. refresh and addMainflow use the
 * tasInterface field, which load does not set, so it must be assigned before either runs.
 */
package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;
import com.minobex.sp.product.coast.testcase.DmfAssignmentsDiag;
import com.minobex.sp.product.coast.testcase.DmfPane;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_DMF.AData;
import com.minobex.sp.product.coast.testcase.P_DMF.Pair;
import com.minobex.sp.product.coast.testcase.TasInterface;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;

/**
 * Model of the DMF mainflows, their instances and the assignment rows shown in the data profile tables.
 */
public final class DmfListModel
{
	/**
	 * Every default row built in this class uses index 0, "Any", as its transport.
	 */
	private static String[] transports = {"Any", "IPv4", "IPv6"};

	/**
	 * When set, addMainflow sends it an "updatedmfinfo" action event each time the added mainflow
	 * comes back with a subflow list.
	 */
	ActionListener actionListener = null;
	DmfPane.TftSettingsUpdater tftSettingsUpdater = null;
	/**
	 * addMainflow asks this for enough hosts when a subflow set needs more than one host; while it
	 * is null, attr.numNodes is taken as the host count.
	 */
	private DmfPane.TargetHostUpdater targetHostUpdater = null;

	/**
	 * Supplies the label scheme (type and the primary and secondary counts), chooseContexts for
	 * load, maxInstances for the instance limit checks and numNodes for addMainflow.
	 */
	DmfAssignmentsDiag.Attr attr;

	String label;
	ArrayList<Integer>	selectedIndexes = new ArrayList<>();
	ArrayList<Long>		selectedIds 	= new ArrayList<>();

	/**
	 * Holds 20 labels built from attr; hasSecondary is true when any of them contains "-B", which
	 * only the default D/B label scheme produces.
	 */
	ArrayList<String> rowLabels;
	boolean hasSecondary;

	long timeout = 100;

	/**
	 * Turns a zero-based row index into a label chosen by attr.type. The counting schemes step a
	 * counter j once per label they emit and return when j reaches rowIndex + 1. For example, with
	 * type 0, numPrimary 2 and numSecondary 1, rows 0 to 3 give P0, P0-S0, P1 and P1-S0, and row 4
	 * falls through to the fallback.
	 */
	private static String getRowLabel(int rowIndex, DmfAssignmentsDiag.Attr attr) {
        if (attr.type == 1) {
            // A negative index is treated like row 0 here; for example, row 3 gives "Aux-2".
            if (rowIndex <= 0)
                return ("Main");
            return ("Aux-" + (rowIndex - 1));
        }
        if (attr.type == 3) {
            // Type 3 emits one label per primary, so row i gives "C" + i while i < numPrimary.
            int j = 0;
            for (int i = 0; i < attr.numPrimary; i++) {
            	j++;
            	if (j == rowIndex + 1)
            		return ("C" + i);
            }
        }
        else if (attr.type == 0) {
            int j = 0;
            for (int i = 0; i < attr.numPrimary; i++) {
            	j++;
            	if (j == rowIndex + 1)
            		return ("P" + i);
            	// Each primary label is followed by numSecondary secondary labels before the next
            	// primary, which is why j is stepped inside this inner loop too.
            	for (int i2 = 0; i2 < attr.numSecondary; i2++) {
                	j++;
                	if (j == rowIndex + 1)
                		return ("P" + i+"-S" + i2);
                }
            }
        }
        else if (attr.type == 4) {
            int j = 0;
            for (int i = 0; i < attr.numPrimary; i++) {
            	j++;
            	if (j == rowIndex + 1)
            		return ("APN" + i);
            }
        }
        else if (attr.type == 5) {
            if (rowIndex == 0)
                return ("All Subs");
            // Groups are numbered from 1 because row 0 is taken by "All Subs"; with numPrimary 3,
            // row 2 gives "Group2" and row 4 falls through.
            for (int i = 1; i <= attr.numPrimary; i++) {
                if (i == rowIndex) return ("Group" + i);
            }
        }
        else if (attr.type == 6) {
        	// Row 0 and every row above 2 return "Both", so type 6 never reaches the fallback.
        	if (rowIndex==1)
        		return ("LTE");
        	if (rowIndex==2)
        		return ("DSL");
        	return ("Both");
        }
        else {
            // Every other type value, including 2 and negative values, uses the D/B scheme; its
            // "-B" labels are what set hasSecondary.
            int j = 0;
            for (int i = 0; i < attr.numPrimary; i++) {
            	j++;
            	if (j == rowIndex + 1)
            		return ("D" + i);
            	for (int i2 = 0; i2 < attr.numSecondary; i2++) {
                	j++;
                	if (j == rowIndex + 1)
                		return ("D" + i+"-B" + i2);
                }
            }
        }
        // Rows past the listed labels repeat the first label only when there is one primary and no
        // secondary. Type 5 is not matched here and gets "D0"; all other cases give "INVALID?".
        if (attr.numPrimary == 1 && attr.numSecondary == 0) {
            if (attr.type == 1)
                return ("Main");
            if (attr.type == 3)
                return ("C0");
            if (attr.type == 0)
                return ("P0");
            if (attr.type == 4)
                return ("APN0");
            if (attr.type == 6)
                return ("Both");
            return ("D0");
        }
        return ("INVALID?");
    }
	/**
	 * Build the row labels for the given assignment attributes
	 *
	 * @param attr The assignment attributes
	 */
    public DmfListModel(DmfAssignmentsDiag.Attr attr)
    {
        // The constructor fills the 20 labels once; setAttr repeats the same loop for a new attr.
        this.attr = attr;
            rowLabels = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
            	String l = getRowLabel(i, attr);
                rowLabels.add(l);
                if (l.contains("-B"))
                	hasSecondary = true;
            }
    }

    /**
     * The position of a mainflow in this list is also the position of its first instance in
     * instances and of its mix info in trafficMixInfos, because load fetches the mix list in this
     * same order.
     */
    final ArrayList<P_DMF.Pair> mainflows = new ArrayList<>(); // allowed Mainflows

    final ArrayList<ArrayList<P_DMF.Pair>> subflowPairLists = new ArrayList<>(); // Element index array of secondary flows
    /**
     * Returns null when the list is empty. An index out of range is also mapped to null, because
     * the IndexOutOfBoundsException is caught.
     */
    public final ArrayList<P_DMF.Pair> getSubflowPairs(int index)
    {
        try
        {
            if (subflowPairLists != null && subflowPairLists.size() > 0)
            {
                return subflowPairLists.get(index);
            }
        }
        catch (Exception ex)
        {}
        return null;
    }

    /**
     * The first mainflows.size() entries are the per-mainflow instances in mainflows order; the
     * extra instances added by applyInstances and duplicateInstance follow them.
     */
    final ArrayList<P_DMF.AData> instances = new ArrayList<>(); // Instances and assignments
    final ArrayList<ArrayList<P_DMF.AData>> instanceRowLists = new ArrayList<>(); // Element index array of secondary flows

    /**
     * Kept index-parallel to instances: each insert or removal in one is repeated at the same
     * index in the other.
     */
    final ArrayList<InstanceInfo> instanceInfos = new ArrayList<>(); 
    // Element index array of mainflow names (for drop downs) and read only info (like protocol, default rate)
    
    final ArrayList<MixInfo> trafficMixInfos = new ArrayList<>();
    final ArrayList<ArrayList<P_DMF.Pair>> mainflowLists = new ArrayList<>(); // the mainflows of each group
    final ArrayList<ArrayList<MixInfo>> trafficMixInfoLists = new ArrayList<>();    
    
    /**
     * Table rows are flattened per instance: one row whose pair is the instance mainflow, then one
     * per subflow row with a synthetic pair of id -9999 and an italic HTML label.
     */
    final ArrayList<InstanceRow> rowEntries = new ArrayList<>();  // These are InstanceRow objects
    final ArrayList<ArrayList<InstanceRow>> rowEntryLists = new ArrayList<>();
    
    final ArrayList<P_DMF> subflowLists = new ArrayList<>();
    boolean loaded = false;
    TasInterface tasInterface     = null;
    boolean enabled = true;
    int minIndex = 1;

    /**
     * load, refresh and applyTrafficMix overwrite this with the lowest percentage of current rate
     * to rate they see, starting from 250.
     */
    int minRate = 99;
    float maxRate = 0.00001F;
    float minAllowedRate = 0.00001F;
    float maxAllowedRate = 1000000;
    float scale = 0;
    /**
     * Every model registered here gets fireTableDataChanged from each fireDataChanged call.
     */
    final ArrayList<AbstractTableModel> tableModels = new ArrayList<>();

    

    /**
     * Clears the labels and hasSecondary first, so nothing from the previous attr survives the
     * rebuild.
     */
    final void setAttr(DmfAssignmentsDiag.Attr attr) {
        this.attr = attr;
        rowLabels.clear();
        hasSecondary = false;
		for (int i = 0 ; i < 20; i++) {
			String l = getRowLabel(i, attr);
			rowLabels.add(l);
			if (l.contains("-B"))
				hasSecondary = true;
		}
    }

    /**
     * The rows in the instances cannot be trusted as the Role could have
     * changed for some of the parent mainflows, so the rows are rebuilt from
     * the Mainflow list properties for each Instance.
     *
     * Any row that does not correspond to a mainflow/subflow is dropped.
     */
	private AData[] rebuildAssignments(P_DMF.Pair[] mainflowPairs, AData[] datas, TasInterface tasInterface)
	{
		// With no instances or no mainflows there is nothing to rebuild, so the result is empty.
		if (datas.length == 0 || mainflowPairs.length == 0)
			return new AData[0];
		
        // One service call returns the subflows for all mainflows; entry i belongs to
        // mainflowPairs[i].
        P_DMF[]  subflows  = tasInterface.getSubflows(new P_DMF(mainflowPairs));
        P_DMF.Pair[][] subflowsArray = new P_DMF.Pair[mainflowPairs.length][];
        // A missing result, or a missing entry, becomes an empty subflow array, so that mainflow's
        // instances are rebuilt with only a main row.
        for (int i = 0; i < mainflowPairs.length; i++)
        {
        	subflowsArray[i] = new P_DMF.Pair[0];
            if (subflows == null || subflows[i] == null)
            	continue;
        	P_DMF subf = subflows[i];
        	subflowsArray[i] = subf.list;
        }
		// Slots of dropped instances stay null here and are squeezed out by the compaction at the
		// end.
		AData[] datasRebuild = new AData[datas.length];        
		boolean warned = false;
		int lCount = 0;
        for (int iA = 0; iA < datas.length; iA++)
        {
        	P_DMF.AData adx = new P_DMF.AData(datas[iA]);   // dxmodel DMF
        	// The lookup uses the mainflows field, not mainflowPairs, so load must fill mainflows
        	// before calling. Indexes line up with subflowsArray because load adds mainflowPairs
        	// to mainflows in order, and refresh builds mainflowPairs from mainflows.
        	int idxMf = mainflows.indexOf(adx.mainflow);
        	if (idxMf < 0)
        	{
        		// An unknown mainflow takes the mainflow at its own position when one exists, and
        		// is dropped otherwise. With mainflows [A, B] and instances [A, X, Y], X is
        		// reassigned to B and Y is dropped, making lCount 1.
        		if (iA >= mainflows.size())
        		{
        			lCount++;
        			continue;
        		}
        		idxMf = iA;
        		ClientLog.log("DPDM.refreshDmfs OLD mainflow doesn't match instance missing for DMF#" + iA + ":" + adx.mainflow + " vs " + mainflows.get(iA));
        		adx.mainflow = mainflows.get(iA);
        	}
        	P_DMF.Pair[] subflowPairsMf = subflowsArray[idxMf];
        	// One main row plus one row per current subflow. For example, two old rows and three
        	// subflows keep rows 0 and 1 and add default rows at 2 and 3.
        	P_DMF.Row[] rows = new P_DMF.Row[subflowPairsMf.length+1];
        	P_DMF.Row[] oRows = adx.rows;
        	if (oRows.length == 0)
        	{
        		// A default row has zeros in its numeric fields, transport "Any" and false for its
        		// flag.
        		rows[0] = new P_DMF.Row(0, 0, transports[0], false, 0, 0, 0, 0);
        		ClientLog.log("DPDM.refreshDmfs OLD mainflow row missing for DMF#" + idxMf + ":" + adx.mainflow);
        		warned = true;
        	}
        	else
        		rows[0] = oRows[0];
        	for (int iR = 1; iR <= subflowPairsMf.length ; iR++)
        	{
        		if (oRows.length <= iR)
        		{
            		rows[iR] = new P_DMF.Row(0, 0, transports[0], false, 0, 0, 0, 0);
            		ClientLog.log("DPDM.refreshDmfs OLD subflow row missing for DMF#" + idxMf + ":" +  adx.mainflow + " subflow#" + iR + ":" + subflowPairsMf[iR-1]);
            		warned = true;
        		}
        		else
        			rows [iR] = oRows[iR];
        	}
        	// Old rows beyond the new length are simply not copied, so they are lost.
        	if (oRows.length > rows.length)
        	{
        		ClientLog.log("DPDM.refreshDmfs OLD subflow rows no longer valid removed for DMF#" + idxMf + ":" +  adx.mainflow);
        		warned = true;;
        	}
        	// The rebuilt instance takes its mainflow from the mainflows list and its subflows
        	// from the current query. Only mixType, rate and startPaused are carried over from the
        	// old instance.
        	P_DMF.AData adxx = new P_DMF.AData(mainflows.get(idxMf), subflowPairsMf, rows);
        	adxx.mixType = adx.mixType; // Restore from old
        	adxx.rate = adx.rate;		// Restore from old
        	adxx.startPaused = adx.startPaused; // Restore from old
    		// Nulling the caller's slot marks this instance as rebuilt; refresh reads those nulls
    		// to match its instances to the compacted result.
    		datas[iA] = null;
    		datasRebuild[iA] = adxx;
    		// warned is never reset inside the loop, so once any instance warns, this message is
    		// logged for that instance and for every later one.
    		if (warned)
    			ClientLog.log("DPDM.refreshDmfs DMFs instances/assignments refreshed");
        }
    
		// Drops the skipped slots and keeps order, so the result has datas.length - lCount
		// entries.
		AData[] datasRebuild2 = new AData[datasRebuild.length - lCount];
		lCount=0;
        for (int iA = 0; iA < datasRebuild.length; iA++)
        {
        	if (datasRebuild[iA] != null && lCount < datasRebuild2.length)
        		datasRebuild2[lCount++] = datasRebuild[iA];
        }

		return datasRebuild2;
	}
    
    /**
     * Load the assignment mainflows into the dialog
     *
     * @param mainflowPairs The mainflows
     * @param datas DataInstances and assignments
     */
    public final void load(P_DMF.Pair[] mainflowPairs, AData[] datas, TasInterface tasInterface) {
        // These lists are cleared even when mainflowPairs is empty; that early return then skips
        // fireDataChanged.
        mainflows.clear();
        instances.clear();
        instanceInfos.clear();
        trafficMixInfos.clear();
        rowEntries.clear();
    	ArrayList<TestDataFileRef> trafficMixFileList = new ArrayList<>();
        if (mainflowPairs.length == 0) {
            return;
        }
        // Local minimum percentage, starting at 250; it is copied to the field only after the
        // notification at the end.
        int minRate = 250;

        // Works on a copy, because rebuildAssignments nulls slots in the array it is given and the
        // caller's array must be left alone.
        AData[] datasRebuild = new AData[datas.length];     	
        System.arraycopy(datas, 0, datasRebuild, 0, datas.length); 	
    	
        // The mix file references follow mainflows order, so the returned mix list can be indexed
        // by mainflow position.
        for (Pair dmf : mainflowPairs) {
        	mainflows.add(new Pair(dmf));
        	trafficMixFileList.add(new TestDataFileRef(dmf.library, dmf.name));
        }

    	/*
    	 * Rebuild mainflow model, fixing the OLD ROLE issue
    	 */
    	datasRebuild = rebuildAssignments(mainflowPairs, datasRebuild, tasInterface);
    	datas = datasRebuild;

        for (int iA = 0; iA < datas.length; iA++) {
        	// instances holds copies of the rebuilt data, and every instance gets an InstanceInfo,
        	// keeping the two lists parallel.
        	P_DMF.AData adx  = new P_DMF.AData(datas[iA]);
        	instances.add(adx);
           	InstanceInfo d2 = new InstanceInfo();
           	{
           		d2.dmf = adx.mainflow;
           		d2.subflow  = adx;
           		instanceInfos.add(d2);
           	}
        	if (mainflows.contains(adx.mainflow)) {
        		P_DMF.Pair keyPair = adx.mainflow;
        		{
        			InstanceRow iRow = new InstanceRow();
        			iRow.pair = keyPair;
        			iRow.instance = adx;
        			rowEntries.add(iRow);
        			if (adx.rows.length <= 0) {
        				iRow.row = new P_DMF.Row(0, 0, transports[0], false, 0, 0, 0, 0);
        			}
        			else {
        				iRow.row = adx.rows[0];
        	            // The table row and the instance share the same Row object, so forcing
        	            // context to 0 here changes the instance's assignment too.
        	            if (!attr.chooseContexts) {
        	                iRow.row.context = 0;
        	            }
        				// Subflow table rows are limited by both the row count and the subflow
        				// count, so a short rows or subflows array cannot go out of bounds.
        				for (int i = 1; i < adx.rows.length && i <= adx.subflows.length; i++) {
        		           	InstanceRow iRow2 = new InstanceRow();
        		           	iRow2.pair = keyPair;
        		           	iRow2.pair = new P_DMF.Pair(-9999, "<html><i>-Sub" + (i-1) + "- " + adx.subflows[i-1].toString() + "</i></html>");
        		           	iRow2.instance = adx;
        		           	iRow2.row = adx.rows[i];
        		            if (!attr.chooseContexts) {
        		            	iRow2.row.context = 0;
        		            }
        					rowEntries.add(iRow2);
        				}
        			}
        		}
        	}
        }
        
        {
        	// Load the traffic mix details
            List<MixInfo> trafficMixInfoList = TasServicesFactory.Instance().getDmfTrafficMixInfo(trafficMixFileList);
            // A null answer leaves every InstanceInfo without mix details and leaves the local
            // minRate at 250.
            if (trafficMixInfoList != null) {
            	trafficMixInfos.clear();
            	trafficMixInfos.addAll(trafficMixInfoList);
            	
        		for (int i = 0; i < instanceInfos.size(); i++) {            			
        			InstanceInfo d = instanceInfos.get(i);
        			// Mix info is looked up by mainflow position, so extra instances share their
        			// mainflow's mix info; infos whose mainflow is not found, or that lie beyond
        			// the mix list, are skipped.
        			int midx = mainflows.indexOf(d.dmf);
        			if (midx < 0 || midx >= trafficMixInfos.size())
        				continue;
        			MixInfo m = new MixInfo(trafficMixInfos.get(midx));
        			if (d.subflow.rows.length <= 0) 
        				continue;
        			// Role 2 swaps the directions: a mix with ulRate 10 and dlRate 50 gives this
        			// instance ulRate 50 and dlRate 10.
        			if (d.subflow.rows[0].role == 2) {
        				d.ulRate = m.dlRate;	
        				d.dlRate = m.ulRate;	
        			}
        			else {
        				d.ulRate = m.ulRate;	
        				d.dlRate = m.dlRate;	
        			}
        			// The mix protocol always wins over the instance mainflow's protocol, and a
        			// change is logged; the entry in mainflows is filled only while its protocol
        			// is null.
        			if (d.subflow.mainflow.protocol == null) {
        				ClientLog.log("DPI.Mainflow '" + d.subflow.mainflow + "' protocol null set " + m.protocol);
        				d.subflow.mainflow.protocol = m.protocol;
        			}
        			else if (!d.subflow.mainflow.protocol.equals(m.protocol)) {
        				ClientLog.log("DPI.Mainflow '" + d.subflow.mainflow + "' protocol " + d.subflow.mainflow.protocol + " set " + m.protocol);
        				d.subflow.mainflow.protocol = m.protocol;
        			}
        			if (mainflows.get(midx).protocol == null)
        				mainflows.get(midx).protocol = m.protocol;
        			d.protocol = m.protocol;
        			d.txBytes = m.txBytes; d.rxBytes = m.rxBytes; d.txPpt = m.txPackets; d.rxPpt = m.rxPackets; d.maxRate = m.maxRate;
        			d.currentRate = m.currentRate;
        			d.timeLimit = m.timeLimit;
        			d.subflow.startPaused = m.startPaused ? 1 : 0;
        			
        			// Assumes the mix condition is a non-null string; an empty one means no
        			// condition.
        			d.hasCondition = (m.condition.length()>0 ? true : false);
        			d.condition = m.condition;
        			
        			d.ulProtocol = m.ulProtocol;
        			d.dlProtocol = m.dlProtocol;
        			// An instance without its own mixType shows the mix protocol in its place.
        			if (d.subflow.mixType == null || d.subflow.mixType.length() == 0)
        				d.mixType = m.protocol;
        			else
        				d.mixType = d.subflow.mixType;
        			try {
        				d.defaultRate = m.rate;
            			// A positive instance rate overrides the base pattern rate and is flagged,
            			// so refresh later keeps it.
            			if (d.subflow.rate > 0)  {
              				d.rate = d.subflow.rate;  // Use the instance rate (overrides the base rate)
              				d.rateOverridden = true;
        				}
            			else {
              				d.rate = m.rate;	// Default to the Base Pattern rate
            			}
            			// For example, currentRate 30 and rate 60 give 50, which is below 250 and
            			// becomes the new minimum; the int cast drops any fraction, so 49.7
            			// becomes 49.
            			float rval = 100 * m.currentRate / d.rate;
    	    			if (rval < minRate)
    	    				minRate = (int) rval;
        			}
        			catch (Exception ex) {
        				ex.printStackTrace();
        			}
        		}
            }
        }
        // Listeners notified here still read the previous minRate, because the field is written
        // only after this call.
        fireDataChanged();
        this.minRate = minRate;
    }

    /**
     * Rebuild the instance rows after the mainflows or assignments were modified
     */
    final void refresh() {
        // Without mainflows every list is emptied and the tables are notified, so no rebuild or
        // service call takes place.
        if (mainflows.size() == 0) {
            instances.clear();
            instanceInfos.clear();
            trafficMixInfos.clear();
            rowEntries.clear();
            fireDataChanged();
            return;
        }
    	ArrayList<TestDataFileRef> trafficMixFileList = new ArrayList<>();
        int minRate = 250;

        // Holds the live instance objects, not copies; rebuildAssignments copies them itself and
        // only nulls these slots.
        AData[] datas = new AData[this.instances.size()];
        for ( int i =0; i < datas.length; i++) 
        	datas[i] = this.instances.get(i);

        Pair[] mainflowPairs = new Pair[mainflows.size()];
        for ( int i =0; i < mainflowPairs.length; i++) {
        	mainflowPairs[i] = this.mainflows.get(i);
        	trafficMixFileList.add(new TestDataFileRef(mainflowPairs[i].library, mainflowPairs[i].name));
        }

    	/*
    	 * Rebuild mainflow model, fixing the OLD ROLE issue
    	 */
    	AData[] datasRebuild = rebuildAssignments(mainflowPairs, datas, tasInterface);
    	
        rowEntries.clear();
        // Separate cursor into the compacted rebuilt array, advanced only for slots that
        // rebuildAssignments nulled.
        int iRebuilt = 0;
        for (int iA = 0; iA < this.instances.size(); iA++) {
           	// The rebuilt array is compacted, so it is walked on its own index. Rebuilding clears
           	// an instance's slot in datas; a dropped instance keeps it and its old data.
           	AData data2 = datas[iA] == null ? datasRebuild[iRebuilt++] : null; // The subflows for this instance are set up by this list
           	if (data2 == null) {
           		data2 = datas[iA];
           	}
        
        		// The live instance is kept, and its rows and subflows are replaced only when the
        		// row count changed. With an equal count, the rebuilt rows are not used and the
        		// old rows stay.
        		AData data = this.instances.get(iA);       	

        	// Fix any major changes to the Mainflow list
    		int rowCountDiff = data2.rows.length - data.rows.length;
    		if (rowCountDiff != 0) {
    			data.rows = data2.rows;
    			data.subflows = data2.subflows;
    		}
    		
        	{
           		// rowEntries is rebuilt in instances order in the same main-then-subflow layout as
           		// load, but contexts are left as they are.
           		InstanceRow d2 = new InstanceRow();
           		d2.pair = data.mainflow;
           		d2.instance  = data;
           		rowEntries.add(d2);
            	if (data.rows.length <= 0) {
            		d2.row = new P_DMF.Row(0, 0, transports[0], false, 0, 0, 0, 0);
            	}
            	else {
            		d2.row = data.rows[0];
            		for (int i = 1; i < data.rows.length && i <= data.subflows.length; i++) {
                		InstanceRow d3  = new InstanceRow();
                		d3.pair = data.mainflow;
                		d3.instance = data;
                		d3.pair = new P_DMF.Pair(-9999, "<html><i>-Sub" + (i-1) + "- " + data.subflows[i-1].toString() + "</i></html>");
                		d3.instance = data;
                		d3.row = data.rows[i];
                		rowEntries.add(d3);
            		}
            	}
        	}
        }
        
        {
        	// Load the traffic mix details
            List<MixInfo> trafficMixInfoList = TasServicesFactory.Instance().getDmfTrafficMixInfo(trafficMixFileList);
            if (trafficMixInfoList != null) {
            	trafficMixInfos.clear();
            	trafficMixInfos.addAll(trafficMixInfoList);
            	// Walks rowEntries alongside instanceInfos, skipping subflow rows so that each
            	// info meets its own instance's main row. With rows [A, A-s0, A-s1, B], info 0
            	// uses row 0 and info 1 skips to row 3.
            	int rowEntry = 0;
            	
        		for (int i = 0; i < instanceInfos.size(); i++, rowEntry++) {            			
        			InstanceInfo d = instanceInfos.get(i);
        			InstanceRow rowEntry2 = rowEntries.get(rowEntry);
        			while (i < rowEntries.size() && !(rowEntry2.instance.mainflow).equals(rowEntry2.pair)) { // In the DMF Instance hierarchy skip over the subflows
                		rowEntry2 = rowEntries.get(++rowEntry);
        			}

        			int midx = mainflows.indexOf(rowEntry2.pair);
        			if (midx < 0 || midx >= trafficMixInfos.size())
        				continue;
        			if (!rowEntry2.instance.mainflow.equals(rowEntry2.pair))
        				continue;
        			MixInfo m = new MixInfo(trafficMixInfos.get(midx));
        			// The info's dmf is reset to the main row's pair, which is the instance's
        			// mainflow.
        			d.dmf = rowEntries.get(rowEntry).pair;
        			if (d.subflow.rows.length <= 0)
        				continue;
        			if (d.subflow.rows[0].role == 2) {
        				d.ulRate = m.dlRate;	
        				d.dlRate = m.ulRate;	
        			}
        			else {
        				d.ulRate = m.ulRate;	
        				d.dlRate = m.dlRate;	
        			}
        			if (d.subflow.mainflow.protocol == null) {
        				ClientLog.log("DPI.Mainflow '" + d.subflow.mainflow + "' protocol null set " + m.protocol);
        				d.subflow.mainflow.protocol = m.protocol;
        			}
        			else if (!d.subflow.mainflow.protocol.equals(m.protocol)) {
        				ClientLog.log("DPI.Mainflow '" + d.subflow.mainflow + "' protocol " + d.subflow.mainflow.protocol + " set " + m.protocol);
        				d.subflow.mainflow.protocol = m.protocol;
        			}
        			d.protocol = m.protocol;
        			d.txBytes = m.txBytes; d.rxBytes = m.rxBytes; d.txPpt = m.txPackets; d.rxPpt = m.rxPackets; d.maxRate = m.maxRate;
        			d.currentRate = m.currentRate;
        			d.timeLimit = m.timeLimit;
        			d.subflow.startPaused = m.startPaused ? 1 : 0;
        			
        			d.hasCondition = (m.condition.length()>0 ? true : false);
        			d.condition = m.condition;
        			
        			d.ulProtocol = m.ulProtocol;
        			d.dlProtocol = m.dlProtocol;
        			
        			if (d.subflow.mixType == null || d.subflow.mixType.length() == 0)
        				d.mixType = m.protocol;
        			else
        				d.mixType = d.subflow.mixType;
        			try {
        				d.defaultRate = m.rate;
            			// Unlike load, the instance rate is not re-read here: the rate is reset to
            			// the mix rate only when the info has an uplink or downlink protocol and
            			// was not overridden.
            			if (d.hasUlProtocol() || d.hasDlProtocol()) { // Lock to the base pattern rate unless the rate was overridden
                  			if (!d.rateOverridden)
                  				d.rate = m.rate;	// Default to the Base Pattern rate
            			}
            			float rval = 100 * m.currentRate / d.rate;
    	    			if (rval < minRate)
    	    				minRate = (int) rval;
        			}
        			catch (Exception ex) {
        				ex.printStackTrace();
        			}
        		}
        		// minRate is updated only when the mix details could be fetched.
        		this.minRate = minRate;
            }   
        }
        
        fireDataChanged();
    }
    
    /**
     * Maps a table row, whether a main row, a subflow row or an extra instance's row, to its
     * mainflow's position; returns -1 for a bad row or an unknown mainflow.
     */
    final int getMainflowIndex(int listIndex) {
        
    	if (listIndex < 0 || listIndex >= rowEntries.size()) { 
            ClientLog.log("DPDM.getMainflowIndex BAD index : " + listIndex);
            return -1;
    	}
    	
        // Now find which item in the main list this refers to
        P_DMF.Pair pPair = rowEntries.get(listIndex).instance.mainflow;
        return mainflows.indexOf(pPair);
    }

    /**
     * Bad row indexes are logged and skipped, so the result can be shorter than the input; unknown
     * mainflows appear as -1.
     */
    final int[] getMainflowIndexes(int[] listIndexes) {
    	    	
    	List<Integer> ixsL = new ArrayList<Integer>();
    	
        // Now find which item in the main list this refers to
        for (int i = 0; i < listIndexes.length; i++) {
        	if (listIndexes[i] < 0 || listIndexes[i] >= rowEntries.size()) { 
                ClientLog.log("DPDM.getMainflowIndex BAD index : " + listIndexes[i]);
                continue;
        	}
            P_DMF.Pair pPair = rowEntries.get(listIndexes[i]).instance.mainflow;
            Integer mIndex = mainflows.indexOf(pPair);
            ixsL.add(mIndex);
        }

        return ixsL.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * These indexes point into instances, not table rows; an index outside instances throws
     * IndexOutOfBoundsException.
     */
    final boolean hasSubflows(int[] listIndexes) {
    	for (int i = 0; i < listIndexes.length; i++) {
    		P_DMF.AData instance = new P_DMF.AData(instances.get(listIndexes[i]));
    		if (instance.subflows.length > 0) {
    			return true;
    		}
    	}
    	return false;
    }

    
    /**
     * Returns the Row objects themselves, shared with the instances, so callers that edit them
     * change the assignments; one bad index makes the whole result null.
     */
    final P_DMF.Row[] getRows(int[] listIndexes) {

    	List<P_DMF.Row> rowsL = new ArrayList<P_DMF.Row>();
    	
    	for (int i = 0 ; i < listIndexes.length; i++) {
	    	if (listIndexes[i] < 0 || listIndexes[i] >= rowEntries.size()) { 
	            ClientLog.log("DPDM.getRow BAD index : " + listIndexes);
	            return null;
	    	}
	
    		rowsL.add(rowEntries.get(listIndexes[i]).row);
        }
    	P_DMF.Row[] rows = new P_DMF.Row[rowsL.size()];
    	rowsL.toArray(rows);
        return rows;
    }
    
    /**
     * Set the assignments of the DMF for the given rows
     *
     * @param rowIndexes      The rows to modify
     * @param mainflowIndexes The mainflows to modify
     * @param clientHosts     The client (or server) host device per row
     * @param clientPorts     The client (or server) alias port number per row
     * @param type            Above 0 replaces the first row, 2 also removes the extra instances first
     * @return null if ok, otherwise error message
     */
    final String applyInstances(int[] rowIndexes,	// Rows to modify
						    		int[] mainflowIndexes,	// Mainflows to modify 
									String[] clientHosts, 
									String[] clientPorts, 
									int type) {
        // mainflowIndexes and rowIndexes are paired by position. An early return on a bad index
        // keeps the changes already made for earlier pairs.
        for (int iM = 0 ; iM < mainflowIndexes.length; iM++) {
        	int mainflowIndex = mainflowIndexes[iM];
	    	if (mainflowIndex < 0 || mainflowIndex >= mainflows.size()) { 
	            ClientLog.log("DPDM.MultipleInstance: bad index" + mainflowIndexes);
	            return "Invalid Mainflow Index";
	    	}
	        ClientLog.log("DPDM.MultipleInstance: " + mainflows.get(mainflowIndex));
	    	P_DMF.AData instance = instances.get(mainflowIndex);
	           
	    	// For example, with maxInstances 10 and 8 table rows, a three-row instance is refused
	    	// because 3 + 8 = 11.
	    	if (instance.rows.length + rowEntries.size() > attr.maxInstances)
	    		return "Cannot have more than " + attr.maxInstances + " DMF instances";
	        P_DMF.Pair instanceMainflow = mainflows.get(mainflowIndex);
	       	InstanceRow row = rowEntries.get(rowIndexes[iM]);
	
	       	if (type == 2) {
	       		// Remove the extra instances of this mainflow
	            ClientLog.log("DPDM.Removing: " + mainflowIndexes[iM] + "/" + mainflows.get(mainflowIndexes[iM]));
	           
	            // The mainflow instances come first in instances, so the row count of the first
	            // mainflows.size() instances is where extra instance rows begin. Row removal scans
	            // only from there, and instance removal only from mainflows.size().
	            int count = 0;
	            for (int i = 0 ; i <this.mainflows.size(); i++) {
	            	count = count + this.instances.get(i).rows.length;
	            }
	            // Scans only from the first row past the per-mainflow instance rows, so the
	            // mainflow's own rows and instance survive the removal.
	            int minIndex = count;
	            
	            {
	                if (mainflowIndex < 0 || mainflowIndex >= mainflows.size()) {
	                    ClientLog.log("DPDM.removeExtraInstances BAD index : " + mainflowIndex);
	                }
	                else {
	            		P_DMF.AData adx = instances.get(mainflowIndex);
	                    ClientLog.log("DPDM.removeExtraInstances deleting all instances of: "  + adx.mainflow);
	                    // Both removals run from the end, so earlier indexes stay valid as entries
	                    // are removed; infos are removed at the same index to keep them parallel
	                    // with instances.
	                    for (int i = rowEntries.size() - 1; i >= minIndex; i--) {
	                    	InstanceRow row2 = rowEntries.get(i);
	                        if (row2.instance.mainflow.equals(adx.mainflow)) {
	                        	rowEntries.remove(i);
	                            ClientLog.log("DPDM.removing row " + i);
	                        }
	                    }
	                    for (int i = instances.size() - 1; i >= mainflows.size(); i--) {
	                        if (instances.get(i).mainflow.equals(adx.mainflow)) {
	                            instances.remove(i);
	                            this.instanceInfos.remove(i);
	                            ClientLog.log("DPDM.removing instance " + i);
	                        }
	                    }
	                    fireDataChanged();
	                }
	            }
	       	}
	        
	        // The first port decides the flag for every new row: a non-empty value is parsed (a
	        // non-number throws NumberFormatException) and any nonzero value sets it; "0" clears
	        // it. Without a value, the selected row's clientPort is used.
	        boolean clientSetPromiscuous;
	        
	        if (null != clientPorts[0] && clientPorts[0].length()>0)
	        	clientSetPromiscuous = Integer.valueOf(clientPorts[0])!= 0;
	        else
	        	clientSetPromiscuous = row.row.clientPort != 0;	

			// One pass per host. With type above 0 the first host rewrites the selected row; every
			// other host adds a new instance.
			for (int iR = 0 ; iR < clientHosts.length; iR++) {

		        if (iR == 0 && type > 0) {
		            ClientLog.log("DPDM.Replacing: " + instanceMainflow);
		            InstanceInfo d = instanceInfos.get(mainflowIndexes[iM]);
		        	d.subflow  = instances.get(mainflowIndexes[iM]);
		            // Empty or null host and port entries keep the selected row's node and port;
		            // context, transport, role, rating group and service id are always copied from
		            // it.
		            row.row = new P_DMF.Row(clientHosts[0] != null && clientHosts[0].length()>0 ? Integer.valueOf(clientHosts[0]) : row.row.node, 
				            				row.row.context,  
				            				row.row.transport,
				            				clientSetPromiscuous,
				            				clientPorts[0] != null && clientPorts[0].length()>0 ? Integer.valueOf(clientPorts[0]) : row.row.clientPort,
				            				row.row.role,
				            				row.row.ratingGroup,
				            				row.row.serviceId);
		            // The new row is stored both in the table row and as the mainflow instance's
		            // main row, so the two stay the same object.
		            instances.get(mainflowIndexes[iM]).rows[0] =  row.row;
		        }
		        else {
		            ClientLog.log("DPDM.Adding: " + instanceMainflow);
		            // The copy is taken from the mainflow's instance after any replacement above.
		            // Only a main table row is added for it, and its info is appended so that
		            // instanceInfos lines up with instances.
		            AData dn = new P_DMF.AData(instances.get(mainflowIndexes[iM]));
		            InstanceRow newRow = new InstanceRow();
		            newRow.pair = instanceMainflow;
		            newRow.instance = dn;
		            newRow.row = new P_DMF.Row(clientHosts[iR] != null && clientHosts[iR].length()>0 ? Integer.valueOf(clientHosts[iR]) : row.row.node, 
		            						row.row.context,  
		            						row.row.transport, 
						            		clientSetPromiscuous,
						            		clientPorts[iR] != null && clientPorts[iR].length()>0 ? Integer.valueOf(clientPorts[iR]) : row.row.clientPort,
						            		row.row.role,
						            		row.row.ratingGroup,
						            		row.row.serviceId);
		            dn.rows[0] = newRow.row;
		            rowEntries.add(newRow);
		            instances.add(dn);
		            InstanceInfo d = new InstanceInfo();
		           	{
		           		d.dmf = instanceMainflow;
		           		d.subflow  = dn;
		           		applyTrafficMix(d, instanceInfos.size());
		           	}
		        }
	        }
    	}
        fireDataChanged();
        return null;
    }
    
    /**
     * Duplicate an instance of a given mainflow DMF.
     *
     * @param instanceIndex Index of the mainflow to duplicate
     * @return null if ok, otherwise error message
     */
    final String duplicateInstance(int instanceIndex) {
    	// Only mainflow positions are accepted, so only the first instance of a mainflow can be
    	// duplicated here.
    	if (instanceIndex >= 0 && instanceIndex < mainflows.size()) {
	        ClientLog.log("DPDM.DuplicateInstance: " + mainflows.get(instanceIndex));
	        
	        AData instance = instances.get(instanceIndex);
	        if (instance.rows.length + rowEntries.size() > attr.maxInstances)
	            return "Cannot have more than " + attr.maxInstances +" DMF instances";

	        Pair dmf = mainflows.get(instanceIndex);
	        AData dn = new P_DMF.AData(instances.get(instanceIndex));
	    	InstanceRow newRow = new InstanceRow();
	    	newRow.pair = dmf;
	    	newRow.instance = dn;
	    	// The duplicate's main row and each subflow row are reset to defaults instead of
	    	// copying the source's assignments. This relies on the copied rows having room for one
	    	// row per subflow.
	    	newRow.row = new P_DMF.Row(0, 0, transports[0], false, 0, 0, 0, 0);
	    	dn.rows[0] = newRow.row;
	        rowEntries.add(newRow);
	        instances.add(dn);
	        InstanceInfo d = new InstanceInfo();
	       	{
	       		d.dmf = dmf;
	       		d.subflow  = dn;
	       		applyTrafficMix(d, instanceInfos.size());
	       	}
	        for (int i = 1; i <= dn.subflows.length; i++) {
	        	newRow = new InstanceRow();
	        	newRow.pair = new P_DMF.Pair(-9999, "<html><i>-Sub" + (i-1) + "- " + dn.subflows[i-1].toString() + "</i></html>");
	        	newRow.instance = dn;
	        	newRow.row = new P_DMF.Row(0, 0, transports[0], false, 0, 0, 0, 0);
	        	dn.rows[i] = newRow.row;
	        	rowEntries.add(newRow);
	        }
	        fireDataChanged();
	        return null;
    	}
        ClientLog.log("DPDM.DuplicateInstance: bad index" + instanceIndex);
        return "Invalid Mainflow Index";
    }

    /**
     * This removes the selected instance entry at the dpRowIndex from the DPDM
     *
     * @param dpRowIndex This is the index in the DPDM model (do not confuse with index in mainflow array!)
     * @return the error message (null if success) and the row index to select
     */
    final HttpResult<String, Integer> removeInstance(int dpRowIndex) {
    	
        if (dpRowIndex < 0 || dpRowIndex >= rowEntries.size()) {
            ClientLog.log("DPDM.removeInstance BAD index : " + dpRowIndex);
            return new HttpResult(("Invalid Instance Index"), dpRowIndex);
        }

        // Use instance model so we can move in same order as we were displaying
        InstanceRow d = rowEntries.get(dpRowIndex);
        AData adx = d.instance;

        // Test if we have the one-per-mainflow or more
        int assignmentIndex = -1;
        for (int i = 0; i < instances.size(); i++) {
        	if (adx == instances.get(i)) {
        		assignmentIndex = i;
        		break;
        	}
        }        
        if (assignmentIndex == -1) {
        	ClientLog.log("DPDM.removeInstance couldn't find instance : " + dpRowIndex + ":" + d.instance.mainflow);
            return new HttpResult(("Invalid Instance Index"), dpRowIndex);
        }
        
        // An extra instance goes alone: its instance and info are removed, then its table rows
        // from index mainflows.size() upward. The returned index is the lowest removed row.
        if (assignmentIndex >= mainflows.size()) {
            ClientLog.log("DPDM.removeInstance deleting extra instance of: "  + adx.mainflow);
            instances.remove(assignmentIndex);
            this.instanceInfos.remove(assignmentIndex);
            
            int newIndex = dpRowIndex;
            for (int i = rowEntries.size() - 1; i >= mainflows.size(); i--) {
            	InstanceRow row = rowEntries.get(i);
                if (row.instance == adx) {
                	rowEntries.remove(i);
                    newIndex = i;
                }
            }
            fireDataChanged();
            return new HttpResult((null), newIndex);
        }

        // Removing a mainflow's own instance drops the whole mainflow. This means every row of any
        // instance with that mainflow, the primary instance, its info and mix info at the same
        // position, all extra instances of it, and finally the mainflow itself.
        ClientLog.log("DPDM.removeInstance deleting all instances of: "  + adx.mainflow);
        int newIndex = dpRowIndex;
        for (int i = rowEntries.size() - 1; i >= 0 ; i--) {
        	InstanceRow row = rowEntries.get(i);
            if (row.instance.mainflow.equals(adx.mainflow)) {
            	rowEntries.remove(i);
                newIndex = i;
            }
        }
        instances.remove(assignmentIndex);
        this.instanceInfos.remove(assignmentIndex);
        trafficMixInfos.remove(assignmentIndex);

        for (int i = instances.size() - 1; i >= 0; i--) {
            if (instances.get(i).mainflow.equals(adx.mainflow)) {
                instances.remove(i);
                this.instanceInfos.remove(i);
            }
        }
        
        mainflows.remove(adx.mainflow);
        fireDataChanged();
        // Old and new sizes differ, so JComponent delivers the "DmfList" change to its listeners.
        if (component != null)
        	component.firePropertyChange("DmfList", mainflows.size(), mainflows.size()+1);
        return new HttpResult((null), newIndex);
    }

    /**
     * This removes the mainflow at the given index and all of its instances from the DPDM
     *
     * @param selectedRow This is the index in the mainflow array
     * @return null if success, otherwise error message
     */
    final String removeMainflow(int selectedRow) {
    	
        // Works like the mainflow branch of removeInstance but takes a mainflow position; the mix
        // info is removed only when one exists at that position.
        if (selectedRow < 0 || selectedRow >= mainflows.size()) {
            ClientLog.log("DPDM.removeMainflow BAD index : " + selectedRow);
            return "Invalid Mainflow Index";
        }
        AData adx = instances.get(selectedRow);

        {
            ClientLog.log("DPDM.removeMainflow deleting all instances of: "  + adx.mainflow);
            for (int i = rowEntries.size() - 1; i >= 0; i--)
            {
            	InstanceRow row = rowEntries.get(i);
                if (row.instance.mainflow.equals(adx.mainflow)) {
                	rowEntries.remove(i);
                }
            }
            instances.remove(selectedRow);
            this.instanceInfos.remove(selectedRow);
            for (int i = instances.size() - 1; i >= 0; i--) {
                if (instances.get(i).mainflow.equals(adx.mainflow)) {
                    instances.remove(i);
                    this.instanceInfos.remove(i);
                }
            }
        }
        
        this.mainflows.remove(adx.mainflow);
        if (selectedRow < trafficMixInfos.size())
        	trafficMixInfos.remove(selectedRow);
        fireDataChanged();

        if (component != null)
        	component.firePropertyChange("DmfList", mainflows.size(), mainflows.size()+1);
        return null;
    }

    /**
     * When set, it receives a "DmfList" property change each time a mainflow is added or removed.
     */
    JComponent component = null;
        
    /**
     * Add a mainflow to the grid.
     *
     * @param dataProfileFlow The mainflow to add
     * @return null if ok, otherwise error message
     */
    final String addMainflow(P_DMF.Pair dataProfileFlow) {
    	
    	// Duplicates are detected with the mainflow's equality, so the same mainflow can only be
    	// added once.
    	if (dataProfileFlow == null || mainflows.contains(dataProfileFlow)) {
    		if (dataProfileFlow == null)
    			return("Invalid DMF");
    		return "Duplicate Mainflow DMF";
    	}

        int oldSize = mainflows.size();
        
        // A null answer or a null entry rejects the mainflow before any list is changed.
        P_DMF[]  subflowPairs = tasInterface.getSubflows(new P_DMF(new P_DMF.Pair[]{dataProfileFlow}));
        
        if (subflowPairs == null || subflowPairs[0] == null) 
        	return "Invalid DMF, not licensed, missing subflows, or other issue";
        
        // The mainflow is added before its mix info is fetched; if that fetch returns null, the
        // mix list stays shorter and later lookups skip this mainflow.
        mainflows.add(dataProfileFlow);

        ArrayList<TestDataFileRef> trafficMixFileList = new ArrayList<>();
        trafficMixFileList.add(new TestDataFileRef(dataProfileFlow.library, dataProfileFlow.name));
        List<MixInfo> trafficMixInfoList = TasServicesFactory.Instance().getDmfTrafficMixInfo(trafficMixFileList);
        if (trafficMixInfoList != null)
        	trafficMixInfos.addAll(trafficMixInfoList);
        
        int numRows = 1;
        Pair[] subflows = new Pair[0];
        if (subflowPairs[0].list != null) {
           	numRows += subflowPairs[0].list.length;
        	subflows = subflowPairs[0].list;
        	
       		if (actionListener != null)
       			actionListener.actionPerformed(new ActionEvent(this, 0, "updatedmfinfo"));
            
        	// Only subflow sets needing more than one host are checked; the updater may raise the
        	// host count, and if it is still short a warning is shown but the mainflow is still
        	// added.
        	int hostCount = subflowPairs[0].getNumberOfLiteDmfHosts();
    		int numHosts = attr.numNodes;
    		if (subflowPairs[0].getNumberOfLiteDmfHosts() > 1) {
    			if (targetHostUpdater != null)
    				numHosts = targetHostUpdater.provideEnoughHosts(hostCount);
    			if (numHosts < subflowPairs[0].getNumberOfLiteDmfHosts()) {
    				String msg = "Lite DMF '" + dataProfileFlow.toString() + "' expects "+hostCount
    					+" Network Host nodes but this test case " + (numHosts > 0 ? "only provides " + numHosts : "is configured for MN to MN only")
    					+ "\nIncrease the number and/or fix instances and assignments before closing test case";
    				if (numHosts > 0)
    					Dialogs.ShowWarningDialog(null, msg);
    				else
    					Dialogs.ShowWarningDialog(null, msg);
    			}
    		}
        }
        
        // Rows start with the main node taken from the result's targetHost and each subflow row's
        // node taken from that subflow's targetHost; every other field is at its default.
        AData adx = new P_DMF.AData(dataProfileFlow, subflows, new P_DMF.Row[numRows]);
        for (int i = 0; i < adx.rows.length; i++) {
            int targetHost = subflowPairs[0].targetHost;
            if (i > 0) {                    
                targetHost = subflows[i-1].targetHost;
            }
        	adx.rows[i] = new P_DMF.Row(targetHost, 0, transports[0], false, 0, 0, 0, 0);
        }

        InstanceInfo d2 = new InstanceInfo();
       	{
       		d2.dmf = dataProfileFlow;
       		d2.subflow  = adx;
       		
            int firstRow = rowEntries.size();
       		
        	// When extra instances exist, insert after the last mainflow's rows instead of at the end
       		
       		if (instances.size() >= mainflows.size()) {
        		instances.add(mainflows.size()-1, adx);
        		applyTrafficMix(d2, mainflows.size()-1);
        		firstRow = 0;
        		for (int i = 0; i < mainflows.size()-1; i++)
        			firstRow +=instances.get(i).rows.length;
        	}
        	else {
        		instances.add(adx);
        		applyTrafficMix(d2, instanceInfos.size());
        	}

        	{
        		InstanceRow newRow = new InstanceRow();
        		newRow.pair = adx.mainflow;
        		newRow.instance = adx;
        		// The insert point is advanced after each row, so subflow rows follow their main
        		// row ahead of any extra instances' rows.
        		rowEntries.add(firstRow++, newRow);
            	if (adx.rows.length <= 0) {
            		newRow.row = new P_DMF.Row(0, 0, transports[0], false, 0, 0, 0, 0);
            	}
            	else {
        			newRow.row = adx.rows[0];
        			for (int i = 1; i < adx.rows.length && i <= adx.subflows.length; i++) {
        		      	InstanceRow newRow2 = new InstanceRow();
        		       	newRow2.pair = adx.mainflow;
        		       	newRow2.instance  = adx;
        		       	newRow2.pair = new P_DMF.Pair(-9999, "<html><i>-Sub" + (i-1) + "- " + adx.subflows[i-1].toString() + "</i></html>");
        		       	newRow2.instance = adx;
        		       	newRow2.row = adx.rows[i];
        		       	rowEntries.add(firstRow++, newRow2);
        			}
        		}
        	}
        }
        
        if (oldSize != mainflows.size())
        	if (component != null)
        		component.firePropertyChange("DmfList", oldSize, mainflows.size());

        fireDataChanged();
        return null;
    }

    /**
     * Every table gets a full data-changed event, not a row-level update.
     */
    final void fireDataChanged() {
        for (final AbstractTableModel tm : tableModels) {
            tm.fireTableDataChanged();
        }
    }

    /**
     * Fills display info from the mainflow's mix info and inserts it at the given index. Without
     * matching mix info or rows, it is inserted unfilled, keeping the parallel with instances.
     */
    private void applyTrafficMix(InstanceInfo d, int index) {
		
		int midx = mainflows.indexOf(d.dmf);
		// Starts at 250 and is always written to the field, so after this call minRate reflects
		// only this instance, or 250 when nothing was filled.
		int minRate = 250;
		if (midx >= 0 && midx < trafficMixInfos.size() && d.subflow.rows.length > 0) {
			MixInfo m = new MixInfo(trafficMixInfos.get(midx));
			if (d.subflow.rows[0].role == 2) {
				d.ulRate = m.dlRate;	
				d.dlRate = m.ulRate;	
			}
			else {
				d.ulRate = m.ulRate;	
				d.dlRate = m.dlRate;	
			}
			if (d.subflow.mainflow.protocol == null) {
				ClientLog.log("DPI.Mainflow '" + d.subflow.mainflow + "' protocol null set " + m.protocol);
				d.subflow.mainflow.protocol = m.protocol;
			}
			else if (!d.subflow.mainflow.protocol.equals(m.protocol)) {
				ClientLog.log("DPI.Mainflow '" + d.subflow.mainflow + "' protocol " + d.subflow.mainflow.protocol + " set " + m.protocol);
				d.subflow.mainflow.protocol = m.protocol;
			}
			d.protocol = m.protocol;
			d.txBytes = m.txBytes; d.rxBytes = m.rxBytes; d.txPpt = m.txPackets; d.rxPpt = m.rxPackets; d.maxRate = m.maxRate;
			d.currentRate = m.currentRate;
			d.timeLimit = m.timeLimit;
			d.subflow.startPaused = m.startPaused ? 1 : 0;
			
			d.hasCondition = (m.condition.length()>0 ? true : false);
			d.condition = m.condition;
			
			d.ulProtocol = m.ulProtocol;
			d.dlProtocol = m.dlProtocol;
			
			if (d.subflow.mixType == null || d.subflow.mixType.length() == 0)
				d.mixType = m.protocol;
			else
				d.mixType = d.subflow.mixType;
			try {
				d.defaultRate = m.rate;
    			// Same rate rule as load: a positive instance rate overrides the mix rate and sets
    			// rateOverridden.
    			if (d.subflow.rate > 0)  {
      				d.rate = d.subflow.rate;
      				d.rateOverridden = true;
				}
    			else {
      				d.rate = m.rate;
    			}
    			float rval = 100 * m.currentRate / d.rate;
    			if (rval < minRate)
    				minRate = (int) rval;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}            		
		instanceInfos.add(index, d);
        this.minRate = minRate;
    }

}
