/*
 * Keeps one lazily built store of HTTP flow defaults per interface, loaded from a bundled XML
 * resource chosen by interface index. The constructor reads the whole resource and parses it with
 * HttpDefaultsElement. On success it copies in the header and body fillers, role/party maps,
 * default actions and scripts, the super flow and the message indexes. Flows, action lists,
 * scripts and messages are handed out as new objects, while findAction, the filler maps and the
 * public message indexes give the stored objects themselves. Load failures are logged and the
 * instance is still cached with whatever it holds.
 */
package com.minobex.sp.product.coast.comm.http;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public final class DefaultHttpFlowStore
{
	public final static String [] INTERFACES = P_HttpFlow.INTERFACES;

	/**
	 * Labels indexed by class id; getClassLabel turns any out-of-range id into "Unknown".
	 */
	private static String [] CLASS_IDS = new String [] {"N/A", "Signaling", "Media", "Provisional", "Other", "Independent", "Misc"};

	final HashMap <Integer, HttpFiller> headerFillers = new HashMap<Integer, HttpFiller>();
	final HashMap <Integer, HttpFiller> bodyFillers = new HashMap<Integer, HttpFiller>();
	private final ArrayList<P_HttpFlow.Action> defaultActions = new ArrayList<P_HttpFlow.Action>();
	private final ArrayList<P_HttpFlow.Script> defaultScripts = new ArrayList<P_HttpFlow.Script>();
	private final HashMap <String, String> roleToPartyId = new HashMap<String, String>();
	private final HashMap <String, String> partyIdToRole = new HashMap<String, String>();
	private final HashMap <Integer, P_HttpFlow.Action> actionIdToAction = new HashMap<Integer, P_HttpFlow.Action>();
	public final HashMap <String, Integer> msgIdIndex = new HashMap<String, Integer>(20);
	public final ArrayList <String> msgNameIndex = new ArrayList<String>(20);
	private P_HttpFlow superFlow = null;
	
	
	/**
	 * One slot per interface; Instance needs an index from 0 to INTERFACES.length - 1, and other
	 * values throw ArrayIndexOutOfBoundsException.
	 */
	private static DefaultHttpFlowStore [] Instances = new DefaultHttpFlowStore [INTERFACES.length];

	public static DefaultHttpFlowStore Instance(int interfaceId)
	{
		if (Instances[interfaceId] == null)
		{
			Instances[interfaceId] =  new DefaultHttpFlowStore(interfaceId);
		}
		return Instances[interfaceId];		
	}

	
	/**
	 * Linear search by exact name; -1 for an unknown name, which must not be passed on to
	 * Instance.
	 */
	public static int GetInterfaceId(String interfaceName)
	{
		for (int idx = 0; idx < INTERFACES.length; idx++)
		{
			if (INTERFACES[idx].equals(interfaceName))
			{
				return idx;
			}
		}
		return -1;
	}

	
	public P_HttpFlow getSuperFlow()
	{
		// Returns a new P_HttpFlow built from the super flow, or null when the resource had no
		// flow 999.
		return (superFlow == null ? null : new P_HttpFlow(superFlow));
	}
	
	public ArrayList<P_HttpFlow.Action> getActions()
	{
		ArrayList<P_HttpFlow.Action> list = new ArrayList<P_HttpFlow.Action>();
		for (P_HttpFlow.Action a : defaultActions)
		{
			list.add(new P_HttpFlow.Action(a));
		}
		return list;
	}

	
	/**
	 * Unlike getActions, returns the stored action itself; null for an unknown id.
	 */
	public P_HttpFlow.Action findAction(int actionId)
	{
		return actionIdToAction.get(actionId);
	}

	
	/**
	 * Matches the default action by id only and returns a new Msg built from its message at
	 * msgIndex; null when no default action has that id.
	 */
	public P_HttpFlow.Msg findActionMessage(P_HttpFlow.Action action, int msgIndex)
	{
		for (P_HttpFlow.Action a : defaultActions)
		{
			if (a.id == action.id)
			{
				return new P_HttpFlow.Msg(a.messages.get(msgIndex));
			}
		}
		return null;
	}
	

	/**
	 * The live map, so changes by callers affect every later user of this store.
	 */
	public HashMap<Integer, HttpFiller> getHeaderFillers()
	{
		return headerFillers;
	}

	public HashMap<Integer, HttpFiller> getBodyFillers()
	{
		return bodyFillers;
	}

	public ArrayList<P_HttpFlow.Script> getScripts()
	{
		ArrayList<P_HttpFlow.Script> list = new ArrayList<P_HttpFlow.Script>();
		for (P_HttpFlow.Script a : defaultScripts)
		{
			list.add(new P_HttpFlow.Script(a));
		}
		return list;
	}
	

	public String getRoleFromPartyId(String partyId)
	{
		return partyIdToRole.get(partyId);
	}
	
	public String getPartyIdFromRole(String role)
	{
		return roleToPartyId.get(role);
	}	
		
	/**
	 * Catches both negative and too-large ids, e.g. 2 gives "Media" and 7 gives "Unknown".
	 */
	public String getClassLabel (int id)
	{
		try
		{
			return CLASS_IDS[id];
		}
		catch (Exception ex)
		{
			return "Unknown";
		}		
	}
	
	private DefaultHttpFlowStore(int interfaceId)
	{
		// 100 "N/A" placeholders keep name lookups working if loading fails; a successful load
		// clears and replaces them.
		for (int idx = 0; idx < 100; idx++)
		{
			msgNameIndex.add("N/A");
		}
		
		// Any load failure is logged here, and the partly filled instance is still returned and
		// cached.
		try
		{
			loadDefaults(interfaceId);			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			SPLogger.Instance().logPS("DSFS.init: " + interfaceId + ": " + ex);
			SPLogger.Instance().logPI(SPLogger.convertStackTrace(ex));
		}
	}
	
	private void loadDefaults(int interfaceId)
	{
		final StringBuilder sb = new StringBuilder();

		// A missing resource yields null, and the reader constructor then throws outside the try
		// below, which the constructor catches.
		InputStream is = this.getClass().getResourceAsStream(P_HttpFlow.FILES[interfaceId]);
		InputStreamReader isr = new InputStreamReader(is);
		int nchars = 0;
		final char[] cbuf = new char[65535];
		try
		{
			// Reads in chunks of up to 65535 characters until read returns -1.
			while (0 < (nchars = isr.read(cbuf)))
			{
				sb.append(cbuf, 0, nchars);
			}

			loadDefaults(INTERFACES[interfaceId], sb.toString());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
		
	
	private boolean loadDefaults(String configName, String xmlString)
	{
		final HttpDefaultsElement e = new HttpDefaultsElement();
		// On parse failure, the message is printed and nothing is copied, so the placeholder name
		// index stays.
		if (!e.parseElement(XMLHandler.instance().parse(xmlString)))
		{
			System.out.println("Failed to parse HTTP Defaults: " + e.getErrorMessage());
			return false;
		}
		else
		{
			headerFillers.putAll(e.headerFillers);
			bodyFillers.putAll(e.bodyFillers);
			roleToPartyId.putAll(e.roleToPartyId);
			partyIdToRole.putAll(e.partyIdToRole);

			// Flow 999 is the super flow
			for (P_HttpFlow f : e.flows)
			{
				// If several flows carry id 999, the last one wins; a new P_HttpFlow built from it
				// is stored.
				if (f.id == 999)
				{
					superFlow = new P_HttpFlow(f);
				}
			}
			
			for (P_HttpFlow.Action a : e.actions)
			{
                // Each action is marked as a default and added to both the list and the id map;
                // with duplicate ids the list keeps both and the map keeps the last.
                a.useDefault = true;
				defaultActions.add(a);
				actionIdToAction.put(a.id, a);
			}

			for (P_HttpFlow.Script s : e.scripts)
			{
				defaultScripts.add(s);
			}
			
			// Clearing first drops the 100 placeholders so the indexes hold only what the resource
			// defined.
			msgIdIndex.clear();
			msgNameIndex.clear();
			msgIdIndex.putAll(e.msgIdIndex);
			msgNameIndex.addAll(e.msgNameIndex);
			
			return true;
		}
	}
}
