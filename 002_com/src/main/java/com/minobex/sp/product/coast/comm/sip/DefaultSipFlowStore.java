/*
 * Holds, for each interface, the SIP defaults read once from that interface's XML resource: filler
 * maps, default flows, body templates, actions, scripts, party roles and ISUP parameter
 * definitions. Instance(int) builds one store per index on first use. The private constructor
 * loads everything through loadDefaults(int), which reads the resource text and hands it to
 * loadDefaults(String, String) to parse and merge. No method adds to the store after construction.
 * Flow, action and script getters hand out new objects, while filler maps, body templates and
 * found actions are returned as the stored objects, so changes to those reach every later caller.
 */
package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Action;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Filler;
import com.minobex.sp.product.coast.testcase.P_SipFlow.IsupField;
import com.minobex.sp.product.coast.testcase.P_SipFlow.IsupParameter;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Msg;
import com.minobex.sp.product.coast.testcase.P_SipFlow.Script;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A store per interface, containing all SIP defaults, such as P-SIP-Fillers and SipFlows.
 */
public final class  DefaultSipFlowStore {

	public final static String[] INTERFACES = P_SipFlow.INTERFACES;
    /**
     * Flow id that loadDefaults also keeps as superFlow; such a flow stays in defaultSipFlows too,
     * so it is counted and listed with the others.
     */
    public final static int SUPER_FLOW_ID = 999;

    /**
     * Labels for getClassLabel, indexed by class id 0 to 6.
     */
    private static String[] CLASS_IDS = new String[] {
        "N/A", "Signaling", "Media", "Provisional", "Other", "Independent", "Misc"
    };


	final HashMap<Integer, SipFiller> headerFillers = new HashMap<Integer, SipFiller>();
	final HashMap<Integer, SipFiller> bodyFillers = new HashMap<Integer, SipFiller>();
	/**
	 * Filled at load with one Filler per header filler whose supportsCopy is set;
	 * getCopySupportedHeaderFillers returns this list itself.
	 */
	final ArrayList<Filler> supportedHeaderCopyFillers = new ArrayList<Filler>();
	private P_SipFlow superFlow = null;

	private final HashMap<Integer, P_SipFlow> defaultSipFlows = new HashMap<Integer, P_SipFlow>();
    private final HashMap<Integer, Msg> bodyTemplates = new HashMap<Integer, Msg>();
    
    private final ArrayList<Action> defaultActions = new ArrayList<Action>();
    private final ArrayList<Script> defaultScripts = new ArrayList<Script>();
    
    
    private final HashMap<String, String> roleToPartyId = new HashMap<String,String>();
    private final HashMap<String, String> partyIdToRole = new HashMap<String,String>();
	
    private final HashMap<Integer, Action> actionIdToAction = new HashMap<Integer, Action>();
    
    // ISUP parameters by id, taken from the defaults XML
    private final TreeMap<Integer, IsupParameter> isupParamIndex = new TreeMap<Integer, IsupParameter>();
    
	/**
	 * One lazily created store per entry of INTERFACES, at the same index.
	 */
	private static DefaultSipFlowStore[] Instances = new DefaultSipFlowStore[INTERFACES.length];

    @Deprecated
	public static DefaultSipFlowStore Instance() {
        // Slot 0 is shared with Instance(0), so both calls return the same store.
        if (Instances[0] == null) {
            Instances[0] = new DefaultSipFlowStore(0);
        }
        return Instances[0];
	}

    public static DefaultSipFlowStore Instance(int interfaceId) {
        // The index must lie between 0 and INTERFACES.length - 1; a value outside that range, such
        // as the -1 that GetInterfaceId returns for an unknown name, throws
        // ArrayIndexOutOfBoundsException.
        if (Instances[interfaceId] == null) {
            Instances[interfaceId] = new DefaultSipFlowStore(interfaceId);
        }
        return Instances[interfaceId];
    }

    /** Returns the appropriate index into Instances */
    public static int GetInterfaceId(String name) {
        int id = -1;
        for (int i = 0; i < INTERFACES.length; i++) {
            if (INTERFACES[i].equals(name)) {
                id = i;
                break;
            }
        }
        //
        // Alternate name
        //
        if (id == -1) {
            // Checked only when no INTERFACES entry matched, so it maps "SIP-T" to index 2; any
            // other unknown name returns -1.
            if ("SIP-T".equals(name)) {
                id = 2;
            }
        }
        return id;
    }

    //
    // Returns a copy of the special internal flow (id SUPER_FLOW_ID), or null if none was loaded.
    //
    public P_SipFlow getSuperFlow() {
        return superFlow != null? new P_SipFlow(superFlow) : null;
    }

    //
    // Returns number of flows
    //
    public int getNumDefaultSipFlows() {
    	// Includes the flow with id SUPER_FLOW_ID when one was loaded.
    	return defaultSipFlows.size();
    }

    public P_SipFlow getDefaultSipFlow(int id) {
    	try
    	{
    		// return the flow that corresponds to this id
    		return new P_SipFlow(defaultSipFlows.get(id));
    	}
    	catch (Exception e) {
    		// flow with id does not exist
    		return null;
    	}
    }
     
    
   	public ArrayList<Action> getActions() {
   		ArrayList<Action> actions = new ArrayList<Action>();
   		// Each returned action is a new Action built from the stored one, not the stored object
   		// that findAction returns.
   		for (Action a : defaultActions) {
   			actions.add(new Action(a));
   		}
   		return actions;
   	}

   	
   	/**
   	 * Returns the stored template itself, not a copy, or null when no template has that id.
   	 */
   	public P_SipFlow.Msg findBodyPart(int id) {
   		return bodyTemplates.get(id);
   	}
    
   	/**
   	 * Returns the same object held in defaultActions, not a new one as getActions gives.
   	 */
   	public Action findAction(int id) {
   		return actionIdToAction.get(id);
   	}
   	
   	public Msg findActionMessage(Action fromAction, int index) {
   		// Matches on id only, scanning defaultActions in load order; returns null if no action has
   		// that id, and an index outside the action's message list throws from get.
   		for (Action a : defaultActions) {
   			if (a.id == fromAction.id) {
   				return new Msg(a.messages.get(index));
   			}
   		}
   		return null;
   	}

   	
	/**
	 * Returns the live map, so a caller's changes reach every user of this store.
	 */
	public HashMap<Integer, SipFiller> getHeaderFillers() {
		return headerFillers;
	}

	public HashMap<Integer, SipFiller> getBodyFillers() {
		return bodyFillers;
	}
	
	public ArrayList<Filler> getCopySupportedHeaderFillers() {
		return supportedHeaderCopyFillers;
	}

	public ArrayList<Script> getScripts() {
		ArrayList<Script> scripts = new ArrayList<Script>();
		for (Script s : defaultScripts) {
			scripts.add(new Script(s));
		}
		return scripts;
	}

	public ArrayList<P_SipFlow> getAllFlows() {
		ArrayList<P_SipFlow> all = new ArrayList<P_SipFlow>();
		// Order follows HashMap key order, not load order.
		for (Integer id : defaultSipFlows.keySet()) {
			P_SipFlow f = defaultSipFlows.get(id);
			all.add(new P_SipFlow(f));
		}
		return all;
	}
	
	public String getRoleFromPartyId(String partyId) {
		return partyIdToRole.get(partyId);
	}

	public String getPartyIdFromRole(String role) {
		return roleToPartyId.get(role);
	}
	
	public String getClassLabel(int classId) {
		// An id outside 0 to 6 raises ArrayIndexOutOfBoundsException, which is caught; for example
		// 2 gives "Media", while 7 or -1 gives "Unknown".
		try {
			return CLASS_IDS[classId];
		}
		catch (Exception e) {
		}
		return "Unknown";
	}

	public void fillIsupParmater(IsupParameter p) {
	    // Fills p from the loaded definition with the same id, and leaves p unchanged when there
	    // is none.
	    IsupParameter fill = isupParamIndex.get(p.id);
	    // If we have it here, we can get the code, name, fields & their lengths & bits etc
	    if (fill != null) {
	        p.code = fill.code;
	        p.name = fill.name;
	        // When the counts differ, the fields are rebuilt from copies of the template fields
	        // and the old values are carried over by position; for example a parameter with 2
	        // fields against a template with 3 keeps the values of fields 0 and 1, and field 2
	        // holds whatever the copied template field holds.
	        if (p.fields.length != fill.fields.length) {
	            IsupField[] fs = p.fields; 
	            p.fields = new IsupField[fill.fields.length];
	            for (int i = 0; i < p.fields.length; i++) {
	                p.fields[i] = new IsupField(fill.fields[i]);
                    if (fs.length > i) {
                        p.fields[i].value = fs[i].value;
                    }
	            }
	        } else {
	            // When the counts match, each existing field object and its value are kept and
	            // only its description is taken from the template; values and choices are
	            // assigned, so both parameters then refer to the same objects.
	            for (int i = 0; i < p.fields.length; i++) {
	                p.fields[i].bits = fill.fields[i].bits;
	                p.fields[i].minLength = fill.fields[i].minLength;
	                p.fields[i].maxLength = fill.fields[i].maxLength;
	                p.fields[i].values = fill.fields[i].values;
	                p.fields[i].choices = fill.fields[i].choices;
	                p.fields[i].name = fill.fields[i].name;
	                p.fields[i].type = fill.fields[i].type;
	            }
	        }
	    }
	}
	
	
	private DefaultSipFlowStore(int interfaceId) {

    	try
    	{
            // Any exception from loading is logged here so construction still returns a store,
            // possibly empty.
            loadDefaults(interfaceId);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
            SPLogger.Instance().logPS("DSFS.init: " + interfaceId + ": " + e);
            SPLogger.Instance().logPI(SPLogger.convertStackTrace(e));
    	}
    }

    private void loadDefaults(int interfaceIndex) {
       final StringBuilder buf = new StringBuilder();
        // A missing resource yields null here; the reader is created before the try, so the
        // exception this causes reaches the constructor's handler and the placeholder flows below
        // are not added.
        final InputStream in = getClass().getResourceAsStream(P_SipFlow.FILES[interfaceIndex]);
        InputStreamReader is = new InputStreamReader(in);
        // Read the XML defaults file into a string
        char[] cbuf = new char[65535];
        int cread =   0;
        try {
            // read returns -1 at end of stream, which ends the loop; each pass appends only the
            // cread characters actually read.
            while (0 < (cread = is.read(cbuf))) {
                buf.append(cbuf, 0, cread);
            }
            loadDefaults(INTERFACES[interfaceIndex], buf.toString());
            
        } catch (Exception e2) {
            e2.printStackTrace();
            SPLogger.Instance().logPS("DSFS.loadDefaults: " + e2);
            SPLogger.Instance().logPI(SPLogger.convertStackTrace(e2));
            
            // Fall back to hard coded placeholder flows
            P_SipFlow f = new P_SipFlow();
            f.id = 1;
            f.useDefault = true;
            f.messages.add(new Msg(0, "BOGUS 1", "A", "B"));
            f.messages.add(new Msg(1, "BOGUS 1", "B", "A"));
            defaultSipFlows.put(f.id, f);
            f = new P_SipFlow();
            f.id = 2;
            f.useDefault = true;
            f.messages.add(new Msg(2, "BOGUS 1", "Any", "NET"));
            f.messages.add(new Msg(3, "BOGUS 1", "NET", "Any"));
            defaultSipFlows.put(f.id, f);
        }
    }

    private boolean loadDefaults(String ipProt, String xml)
    {
        SipDefaultsElement sde = new SipDefaultsElement();
        org.w3c.dom.Element e = (org.w3c.dom.Element) XMLHandler.instance().parse(xml);
        if (sde.parseElement(e)) {
            headerFillers.putAll(sde.headerFillers);
            bodyFillers.putAll(sde.bodyFillers);
            bodyTemplates.putAll(sde.bodyTemplates2);
            roleToPartyId.putAll(sde.roleToPartyId);
            partyIdToRole.putAll(sde.partyIdToRole);
            
            // Every flow is stamped with the interface name and marked as default before being
            // stored; a later flow with an id already present replaces the earlier one.
            for (P_SipFlow f : sde.flows) {
            	f.interfaceName = ipProt;
                f.useDefault = true;
                defaultSipFlows.put(f.id, f);
                if (f.id == SUPER_FLOW_ID) {
                    // Held as its own object built from f, apart from the entry in
                    // defaultSipFlows.
                    superFlow = new P_SipFlow(f);
                }
            }
            
            for (Action a : sde.actions) {
            	a.useDefault = true;
            	defaultActions.add(a);
            	actionIdToAction.put(a.id, a);
            }
            
            for (Script s : sde.scripts) {
            	defaultScripts.add(s);
            }
            
            isupParamIndex.putAll(sde.isupParamIndex);
            
            // Runs after putAll, so it looks at every header filler in the store.
            for (SipFiller f : headerFillers.values()) {
                if (f.supportsCopy) {
                    supportedHeaderCopyFillers.add(new Filler(f.asIdNamePair().getId(), 0));
                }
            }
        } else {
            // Nothing is merged in this case and the caller gets false; loadDefaults(int) ignores
            // that result.
            System.out.println("Failed to parse SIP Defaults: " + sde.getErrorMessage());
            return false;
        }
        return true;
    }
}
