/*
 * Wraps an HTTP flow editor from TasServicesFactory in a Swing panel and forwards widget calls to
 * it, and provides static routines that check, upgrade and report HTTP flow values held in a
 * variable map. Validate reads the flow stored under varPrefix+baseVarname, or numbered keys in
 * ODC mode, and hands ordinary scripts to validateSteps. validateSteps compares each step with the
 * factory's default action through UpdateAction, which, like UpdateSuperFlow, reconciles messages
 * through updateMessage and dropFillerTextNotAllowed. Corrected flows are written back into the
 * same map, and every problem or change note is appended to the caller's StringBuffer. Detail goes
 * through log, which decides on its first call whether it runs on the server.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class HttpFlowEditorPanel extends JPanel implements ModelWidgetInterface, ActionListener
{
	/**
	 * Cached outcome of the server check in log; null means it has not been decided yet.
	 */
	private static Boolean _isServer = null;
	public static final String BASE_VN = "HttpFlow";
	/**
	 * Validate clamps the ODC script count to this value and never reads a numbered key above it.
	 */
	public static final int MAX_ODC_SCRIPTS = 10;
	
	// ModelWidgetInterface implementation
	private int displayState = 0;
	/**
	 * Together with displayState this gates validate: the editor is consulted only when enabled
	 * and displayState is 0.
	 */
	private boolean widgetEnabled = false;
	public void setDisplayState(int m) { displayState = m; }
	public void set(Map varmap) { _editor.set(varmap); }
	public void setTasInterface(TasInterface tasIf) { }
	/**
	 * The flag is stored before enableFields runs. The editor is then told to show reject-specific
	 * buttons only when displayState is 0.
	 */
	public void setWidgetEnabled(boolean isOdel)
	{ 
		this.widgetEnabled = isOdel; 
		enableFields();
		_editor.setWidgetEnabled(this.displayState == 0, isOdel);
	}
	/**
	 * Same as the one-argument form, except the caller decides whether reject-specific buttons
	 * show.
	 */
	public void setWidgetEnabled(boolean showRejectSpecificButtons, boolean codecWidgetEnabled)
	{ 
		this.widgetEnabled = codecWidgetEnabled;
		enableFields();
		_editor.setWidgetEnabled(showRejectSpecificButtons, codecWidgetEnabled);
	}
	
	
	public void setOdcMode(boolean b)
	{
		_editor.setOdcMode(b);
	}
	public void setNumberOfSubscribers(int n)
	{
		_editor.setNumberOfSubscribers(n);
	}
	
	
	@Deprecated
	public HttpFlowEditorPanel() { this(new Attr()); }
    
	/**
	 * Any Throwable from the factory, errors included, makes the constructor build an inert editor
	 * instead. Its validate returns null and its getScripts returns an empty list, so the panel
	 * can still be built. A failure while laying out the panel is printed and swallowed.
	 */
	public HttpFlowEditorPanel(Attr attr)
	{
		HttpFlowEditor ed = null;
		try
		{
			ed = TasServicesFactory.Instance().createHttpFlowMessageEditor(attr);
		}
		catch (Throwable t)
		{
			log("TAS does not support TC, HTTP interface " + attr.getInterfaceName() + "/" + attr.interfaceIndex);
			// Every call on this editor does nothing. Its panel holds only the label added below.
			ed = new HttpFlowEditor()
			{
				private JPanel _panel = new JPanel();
				public String validate(Map varmap) { return null; }
				public void set(Map varmap) { }
				public void setWidgetEnabled(boolean showRejectSpecificButtons, boolean codecWidgetEnabled) { }
				public void setOdcMode(boolean b) { }
				public void setNumberOfSubscribers(int n) { }
				public void setDisplayState(int m) {	}
				public ArrayList<String> getScripts() { return new ArrayList<String>(); }
				public JPanel getJPanel() { return _panel; }
				public void enableFields() { }
			};
			
			ed.getJPanel().add(new JLabel("STUBBED INTERFACE"));
		}
		
		_editor = ed;

		try
		{
			// The editor's panel fills the center of a gapless BorderLayout at a fixed preferred
			// size of 755 by 450.
			this.setPreferredSize(new Dimension(755, 450));
			this.setLayout(new BorderLayout(0, 0));
			this.add(_editor.getJPanel(), BorderLayout.CENTER);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	private HttpFlowEditor _editor;
	
	// In Multi-Mode this provides the Scripts
	public ArrayList<String> getScripts() { return _editor.getScripts(); };
	
	/**
	 * Beyond ModelWidgetInterface, an editor must expose its panel and accept every call that the
	 * outer panel forwards.
	 */
	public static interface HttpFlowEditor extends ModelWidgetInterface
	{
		public JPanel getJPanel();
		public void setDisplayState(int m);
		public void setWidgetEnabled(boolean showRejectSpecificButtons, boolean codecWidgetEnabled);
		public void setOdcMode(boolean b);
		public void setNumberOfSubscribers(int n);
		public ArrayList<String> getScripts();
		public void enableFields();
	}
	

    public void enableFields()
    {
    	_editor.enableFields();
    }

	/**
	 * When the widget is disabled or displayState is not 0, this returns null without consulting
	 * the editor at all.
	 */
	@Override
	public String validate(Map varmap)
	{
		// Only validated when enabled and in edit state
		if (widgetEnabled && displayState == 0) return _editor.validate(varmap);
		return null;
	}
	
	/**
	 * Selects the interface and the map key that the static routines work on; a fresh Attr uses
	 * index 0, normal mode and key "HttpFlow".
	 */
	public static class Attr
    {
	    public Attr() {    }
	    
    	/**
    	 * Indexes 1 to 6 map to fixed names. Any other value, including the default 0 and negative
    	 * numbers, yields "Ut".
    	 */
    	public String getInterfaceName() 
    	{ 
    		try 
    		{
    			if (interfaceIndex == 1) return "Ua";
    			if (interfaceIndex == 2) return "CSC-4";
    			if (interfaceIndex == 3) return "Le";
    			if (interfaceIndex == 4) return "Ub";
    			if (interfaceIndex == 5) return "PC3PC8";
    			if (interfaceIndex == 6) return "WebRTC";
    			return "Ut"; 
    		}
    		catch (Exception e) { return "Unknown"; }
    	}
    	/**
    	 * Only index 6 counts as a super flow interface. Validate uses the same index test to
    	 * choose its super flow branch.
    	 */
    	public boolean isSuperFlowInterface()
    	{
			if (interfaceIndex == 6) return true; // HTTP, WebRTC
    		return false;
    	}
		/**
		 * Validate also uses this as an index into P_HttpFlow.INTERFACES, so it must fall within
		 * that array's bounds.
		 */
		public int interfaceIndex = 0; 
    	public int mode = P_HttpFlow.MODE_NORMAL;
    	public boolean bootstrap = false;
    	/**
    	 * The map key is varPrefix followed by baseVarname; for example, a prefix of "A_" gives
    	 * "A_HttpFlow".
    	 */
    	public String  varPrefix = "";
    	public String  baseVarname = BASE_VN;
    }
	
	/**
	 * Returns true only when an error was found. Corrections such as defaults, clamps and upgrades
	 * are logged but do not count as errors. There are three paths: ODC mode, index 6 super flows,
	 * and single flows. superflowId appears only in a message, and the varmap may be changed.
	 */
	public static boolean Validate(Map varmap, TasInterface tasIf, StringBuffer errorlog, String lineprefix, Attr a, int superflowId)
	{
		boolean hasErrors = false;
		String varname = a.varPrefix + a.baseVarname;

		if (a.mode == P_HttpFlow.MODE_ODC)
		{
			// The count is read from the key plus "Cnt", for example "HttpFlowCnt".
			Long scnt = DataUtil.GetLong(varmap.get(varname + "Cnt"));

			// A missing count or one below 1 falls back to 1. It is noted, but it is not an error.
			if (scnt == null || scnt < 1)
			{
				scnt = (long) 1;
				errorlog.append(lineprefix + "HTTP Script Count [" + varname + "Cnt=null->1] set to default value");
			}
			
			// For example, a count of 15 is logged and reduced to 10, again without marking an
			// error.
			if (scnt > MAX_ODC_SCRIPTS)
			{
				errorlog.append(lineprefix + "HTTP Script Count [" + varname + "Cnt=" + scnt + "->" + MAX_ODC_SCRIPTS + "] reduce to valid count");
				scnt = (long) MAX_ODC_SCRIPTS;
			}
			
			// Scripts are read from key+1 up to key+count, for example "HttpFlow1" and
			// "HttpFlow2". A missing one is an error, and the loop moves on to the next.
			for (int i = 1; i <= scnt && i <= MAX_ODC_SCRIPTS; ++i)
			{
				P_HttpFlow hf = DataUtil.GetP_HttpFlow(varmap.get(varname + i));
				if (hf == null)
				{
					errorlog.append(lineprefix + "HTTP Script [" + varname + i + "] is invalid, not found");
					hasErrors = true;
					continue;
				}
				// Mode and interface name are stamped on the flow before its steps are checked.
				hf.mode = a.mode;
				hf.interfaceName = P_HttpFlow.INTERFACES[a.interfaceIndex];
				// The running hasErrors is passed in, so validateSteps' early stop takes errors
				// from earlier scripts into account.
				if (validateSteps(errorlog, lineprefix, true, hasErrors, hf, varmap, a.interfaceIndex, varname, null)) hasErrors = true;
			}

			return hasErrors;
		}
		
		// Any interface other than 6 holds a single flow under the key. Its messages are prefixed
		// with the script name.
		if (a.interfaceIndex != 6)
		{
			P_HttpFlow hf = DataUtil.GetP_HttpFlow(varmap.get(varname));
			if (hf == null)
			{
				errorlog.append(lineprefix + "HTTP Script [" + varname + "] is invalid, not found");
				hasErrors = true;
			}
			else
			{
				hf.mode = a.mode;
				hf.interfaceName = P_HttpFlow.INTERFACES[a.interfaceIndex];
				if (validateSteps(errorlog, lineprefix + "HTTP Script [" + varname + "] ", true, false, hf, varmap, a.interfaceIndex, varname, null)) hasErrors = true;
			}
		}
		else
		{
			// WebRTC HTTP P_HttpFlow upgrade or validation of steps
			P_HttpFlow superFlow = TasServicesFactory.Instance().getDefaultHttpSuperFlow(a.interfaceIndex);
			// The default super flow comes from the factory. If no flow is stored, a copy of the
			// super flow is put into the map. Otherwise UpdateSuperFlow reconciles the stored
			// flow, and it is written back only when that returned a change note.
			P_HttpFlow hf = DataUtil.GetP_HttpFlow(varmap.get(varname));
			if (superFlow != null)
			{
				if (hf == null)
				{
					hf = new P_HttpFlow(superFlow);
					varmap.put(varname, hf);
					errorlog.append(lineprefix + "HTTP Flow [" + varname + "] upgraded");
				}
				else
				{
					String supnote = HttpFlowEditorPanel.UpdateSuperFlow(hf, superFlow);
					if (supnote != null)
					{
						errorlog.append(lineprefix + "HTTP Flow [" + varname + "] updated: " + supnote);
						errorlog.append(lineprefix + "HTTP Flow [" + varname + "] updated - View Client Logger for details");
						varmap.put(varname, hf);
					}
				}
			}
			else
			{
				// A missing default super flow is an error, but any stored flow is still checked
				// below.
				errorlog.append(lineprefix + "HTTP Flow [" + varname + "] is invalid, default flow " + superflowId + " not found");
				hasErrors = true;
			}

			// Validate the Default Flow
			if (hf != null)
			{
				// A super flow is always forced to normal mode whatever a.mode says. It must not
				// contain steps, so validateSteps is not used for it.
				hf.mode = P_HttpFlow.MODE_NORMAL;
				hf.interfaceName = P_HttpFlow.INTERFACES[a.interfaceIndex];
				if (hf.steps.size() > 0)
				{
					errorlog.append(lineprefix + "HTTP Flow [" + varname + "] is invalid, includes Script Actions");
					hasErrors = true;
				}
			}
			else
			{
				errorlog.append(lineprefix + "HTTP Flow [" + varname + "] is invalid, missing");
				hasErrors = true;
			}

		}
		return hasErrors;
	}	

	
	/**
	 * Clears hf.messages and notes "updated" if any were present. For each step it then fetches
	 * the default action by interfaceIndex and actionId, upgrades it, rebuilds the caller roles if
	 * they are out of date, and checks the TIME_MS and MEDIA_CHOICE properties. If any action was
	 * upgraded or not found, hf is put back into the varmap.
	 */
	private static boolean validateSteps(StringBuffer errorlog, String lineprefix, boolean hasFormLineptr, boolean hasErrors, P_HttpFlow hf, Map varmap, int interfaceIndex, String varname, P_DMF dmfSet)
	{
		int logRecs = 0;
		
		if (hf.messages.size() > 0)
		{
			errorlog.append(lineprefix + "updated");
			++logRecs;
		}
		hf.messages.clear();
		
		if (hf.steps.size() == 0) 
		{
			errorlog.append(lineprefix + "is invalid, no steps defined");
			hasErrors = true;
			++logRecs;
		}
		else
		{
			boolean actionUpgraded = false;
			int actionNum = 0;
			for (P_HttpFlow.Step s : hf.steps)
			{
				// logRecs counts only some messages. Once more than five are counted and an error
				// exists, the method returns before the next step.
				if (logRecs > 5 && hasErrors) return hasErrors; // Stop once too many errors were logged
				
				TasServices svcs = TasServicesFactory.Instance();
				P_HttpFlow.Action scr = svcs.getDefaultHttpScriptAction(interfaceIndex, s.actionId);
			
				// A missing default action is noted and triggers the write-back, but it is not an
				// error. The role checks are skipped, while the step's existing properties are
				// still checked.
				if (scr == null)
				{
					errorlog.append(lineprefix + " Action(" + actionNum + ") not found!");
					actionUpgraded = true;
				}
				else
				{
					String actionUpdates = UpdateAction(s.action, actionNum, scr);
					if (actionUpdates != null)
					{
						errorlog.append(lineprefix + " Action(" + actionNum + ") updated: " + actionUpdates);
						actionUpgraded = true;
					}
					// The step's roles are current only when the sizes match and the role ID
					// matches at each position, compared in order.
					boolean callerAssignCurrent = true;
					if (s.action.roles.size() != s.roles.size())
					{
						callerAssignCurrent = false;
						log("HTTP Script [" + varname + "] Action(" + actionNum + ")/" + s.action.name + ": Caller Assignments Size Mismatch");
					}
					else
					{
						for (int n = 0; n < s.action.roles.size(); ++n)
						{
							if (!s.action.roles.get(n)[P_HttpFlow.Action.ROLE_ID_IDX].equals(s.roles.get(n)[P_HttpFlow.Action.ROLE_ID_IDX]))
							{
								callerAssignCurrent = false;
								log("HTTP Script [" + varname + "] Action(" + actionNum + ")/" + s.action.name + ": Caller Assignment(" + n + ") mismatch");
								break;
							}
						}
					}
					
					if (!callerAssignCurrent)
					{
						// Parent role IDs are saved by role name first, because the step's roles
						// are then replaced by copies of the action's roles. Each saved parent ID
						// is restored onto the copy whose name, at index 0, matches.
						HashMap<String,String> parentRoleIdBy = new HashMap<String,String>();

						for (String[] x : s.roles)
						{
							log("HTTP Script [" + varname + "] Action(" + s.action.name + "): Old Caller Assignment: " + x[P_HttpFlow.Action.ROLE_NAME_IDX] + "-" + x[P_HttpFlow.Action.ROLE_ID_IDX] + "-" + x[P_HttpFlow.Action.PARENT_ROLE_ID_IDX]);
							parentRoleIdBy.put(x[P_HttpFlow.Action.ROLE_NAME_IDX], x[P_HttpFlow.Action.PARENT_ROLE_ID_IDX]);
						}
						
						s.roles.clear();
						
						for (String[] arrA : s.action.roles)
						{
							// A shallow copy, so that writing the parent ID does not alter the
							// action's own role array.
							String[] arrB = new String[arrA.length];
							
							System.arraycopy(arrA, 0, arrB, 0, arrA.length);
							
							s.roles.add(arrB);
							
							String p = parentRoleIdBy.get(arrA[0]);
							
							if (p != null)
							{
								log("HTTP Script [" + varname + "] Action(" + s.action.name + "): New Caller Assignment: " + arrB[P_HttpFlow.Action.ROLE_NAME_IDX] + "-" + arrB[P_HttpFlow.Action.ROLE_ID_IDX] + "-" + arrB[P_HttpFlow.Action.PARENT_ROLE_ID_IDX]);
								arrB[P_HttpFlow.Action.PARENT_ROLE_ID_IDX] = p;
							}
						}
						
						log("HTTP Script [" + varname + "] Action(" + s.action.name + "): Caller Assigments Updated");
						errorlog.append(lineprefix + " Action(" + actionNum + ") Caller Assignments Upgraded");
					}
				}
				
				int propNum = 0;
				for (String[] prop : s.action.properties)
				{
					if (logRecs > 5 && hasErrors) return hasErrors; // Stop once too many errors were logged
					// This continue, like the one for a null name or value, skips the ++propNum at
					// the end, so reported property numbers do not count those entries.
					if (prop == null || prop[0] == null) continue;
					String propName = prop[0];
					String propValue = prop[1];
					if (propName == null || propValue == null)
					{
						errorlog.append(lineprefix + "is invalid, Step(" + actionNum + ").Action.Property(" + propNum + ") " + propName + " is null");
						hasErrors = true;
						++logRecs;
						continue;
					}
					else if (propName.equals("TIME_MS"))
					{
						Long val = DataUtil.GetLong(prop[1]);
						if (val == null)
						{
							errorlog.append(lineprefix + "is invalid, Step(" + actionNum + ").Action.Property(" + propNum + ") " + propName + " defaulted to 1000");
							prop[1] = "1000";
						}
						else if (val < 0 || val > LongTextField.MAX_UINT32)
						{
							errorlog.append(lineprefix + "is invalid, Step(" + actionNum + ").Action.Property(" + propNum + ") " + propName + " " + Strings.GTEandLTE(propName, "0", String.valueOf(LongTextField.MAX_UINT32)));
							hasErrors = true;
							++logRecs;
						}
					}
					else if (propName.equals("MEDIA_CHOICE"))
					{
						boolean invalidChoice = false;
						String[] strMediaChoices = propValue.split(",");
						int[] mediaChoices = new int[strMediaChoices.length];
						// split drops trailing empty strings, so a value of only commas such as
						// "," gives length 0. An empty value gives one empty element, which then
						// fails to parse below.
						if (strMediaChoices.length == 0)
						{
							invalidChoice = true;
						}
						else
						{
							boolean hasALL = false, hasNone = false;
							for (int i = 0; i < strMediaChoices.length; ++i)
							{
								try
								{
									// Short.parseShort throws on text that is not a number or is
									// outside short range. That marks the choice invalid and ends
									// the scan.
									mediaChoices[i] = Short.parseShort(strMediaChoices[i]);
									if (mediaChoices[i] < -1 || mediaChoices[i] > 5)
									{
										invalidChoice = true;
										break;
									}
									// The flags depend on the first element. For "-1,3", hasALL is
									// set on both passes, the DMF check is skipped, and the
									// singular-value check below reports an error.
									if (mediaChoices[0] == -1)
									{
										hasALL = true;
									}
									else if (mediaChoices[0] == 0)
									{
										hasNone = true;
									}
									else if (mediaChoices[i] > 0 && mediaChoices[i] < 4 && (dmfSet == null || dmfSet.list.length < mediaChoices[i]))
									{
										// Must be an index to a DMF
										errorlog.append(lineprefix + "is invalid, Step(" + actionNum + ").Action.Property(" + propNum + ") " + propName + " must be index to a DMF");
										hasErrors = true;
										++logRecs;
										invalidChoice = false;
										break;
									}
								}
								catch (Exception ex)
								{
									invalidChoice = true;
									break;
								}
							}
							// -1 (ALL) and 0 (None) are accepted only as the only value.
							if (mediaChoices.length > 1 && (hasALL || hasNone))
							{
								errorlog.append(lineprefix + "is invalid, Step(" + actionNum + ").Action.Property(" + propNum + ") " + propName + " ALL/-1 or None/0 must be singular values, not CSV");
								hasErrors = true;
								++logRecs;
							}
						}
						
						if (invalidChoice)
						{
							errorlog.append(lineprefix + "is invalid, Step(" + actionNum + ").Action.Property(" + propNum + ") " + propName + " must be CSVs between -1 to 5, e.g. 1,2,5");
							hasErrors = true;
							++logRecs;
						}
					}
					++propNum;
				}
				++actionNum;
			}
			// hf was changed in place. This put stores it under varname again when an action
			// changed or was missing.
			if (actionUpgraded)
			{
				varmap.put(varname, hf);
			}
		}
		return hasErrors;
	}

	
	/**
	 * Reconciles a stored flow with the default super flow. It forces id 999, copies the notes,
	 * then brings the messages into line. Returns null when nothing changed; otherwise returns the
	 * change tags joined by commas. Tags sit in a HashSet, so their order is not fixed and repeats
	 * such as "Message added" appear once.
	 */
	public static String UpdateSuperFlow(P_HttpFlow hf, P_HttpFlow superFlow)
	{
		String logprefix = hf.interfaceName + " - "; 
		HashSet<String> updatedSet = new HashSet<String>();
		if (hf.id != 999)
		{
			log(hf.interfaceName + " - Updated from " + hf.id + " to Super Flow/999");
			updatedSet.add("ID");
			hf.id = 999;
		}
		if (!hf.notes.equals(superFlow.notes))
		{
			hf.notes = superFlow.notes;
			log(hf.interfaceName + " - Notes Updated!");
			updatedSet.add("Notes");
		}
		// When prototype IDs are missing, messages are paired by position instead. For example,
		// with 5 stored and 3 default messages, indexes 0 to 2 are updated and the last two are
		// removed as "Message(3)" and "Message(4)".
		if (hf.missingPrototypeIds()) // There are missing Prototype IDs
		{
			
			int updates = updatedSet.size();

			for (int i = 0; i < hf.messages.size() && i < superFlow.messages.size(); ++i) 
			{
				P_HttpFlow.Msg m = hf.messages.get(i);
				if (superFlow.messages.size() <= i) break;
				updateMessage(logprefix, i, m, superFlow.messages.get(i), updatedSet);
			}

			if (hf.messages.size() > superFlow.messages.size())
			{
				int n = superFlow.messages.size();
				int idx = n;
				while (hf.messages.size() > superFlow.messages.size())
				{
					// Removing at n moves the next extra message into n. idx keeps the original
					// position for the log.
					P_HttpFlow.Msg m = hf.messages.remove(n);
					updatedSet.add("Message(" + idx + ") removed");
					log(logprefix + "Removed Msg '" + m.name + "'/ID=" + m.protoId + "/DEF=" + m.defaultId + "/#" + (idx++));
				}
			}

			if (hf.messages.size() < superFlow.messages.size())
			{
				for (int n = hf.messages.size(); n < superFlow.messages.size(); ++n)
				{
					P_HttpFlow.Msg m = superFlow.messages.get(n);
					hf.messages.add(new P_HttpFlow.Msg(m));
					updatedSet.add("Message added");
					log(logprefix + "Added Msg '" + m.name + "'/ID=" + m.protoId + "/DEF=" + m.defaultId + "/#" + n);
				}
			}
			
		}
		else
		{
			// Messages are matched by prototype ID. For example, if hf holds A and C and the
			// default holds A and B, then A is updated, a copy of B is added, C is dropped, and
			// the result is A, B in the default's order.
			List<P_HttpFlow.Msg> newMsgs = new ArrayList<P_HttpFlow.Msg>();
			List<P_HttpFlow.Msg> remMsgs = new ArrayList<P_HttpFlow.Msg>();

			for (int i = 0; i < superFlow.messages.size(); ++i) 
			{
				P_HttpFlow.Msg msg = superFlow.messages.get(i);
				P_HttpFlow.Msg filMsg = P_HttpFlow.findByProtoId(hf.messages, msg.getProtoId());
				if (filMsg != null)
				{
					updateMessage(logprefix, hf.messages.indexOf(filMsg), filMsg, msg, updatedSet);
					remMsgs.add(filMsg);
				}
				else
				{
					newMsgs.add(new P_HttpFlow.Msg(msg));
					log(logprefix + "Added Msg '" + msg.name + "'/ID=" + msg.protoId + "/DEF=" + msg.defaultId + "/#" + i);
					updatedSet.add("Message added");
				}
			}

			// Removal tags use positions in the old list, so they must be produced before the list
			// is cleared.
			for (int i = 0; i < hf.messages.size(); ++i)
			{
				P_HttpFlow.Msg msg = hf.messages.get(i);
				if (!remMsgs.contains(msg))
				{
					log(logprefix + "Removed Msg '" + msg.name + "'/ID=" + msg.protoId + "/DEF=" + msg.defaultId + "/#" + i);
					updatedSet.add("Message(" + i + ") removed");
				}
			}

			hf.messages.clear();
			for (int n = 0; n < superFlow.messages.size(); ++n)
			{
				// A kept message is preferred. Otherwise the fresh copy is used after filler-based
				// text it may not carry is dropped.
				P_HttpFlow.Msg msg = P_HttpFlow.findByProtoId(remMsgs, superFlow.messages.get(n).protoId);
				if (msg == null)
				{
					msg = P_HttpFlow.findByProtoId(newMsgs, superFlow.messages.get(n).protoId);
					dropFillerTextNotAllowed(msg);
				}
				hf.messages.add(msg);
			}
		}

		// Callers treat null as "unchanged" and skip writing the flow back.
		if (updatedSet.size() == 0) return null;
		StringBuilder s = new StringBuilder();
		for (String u : updatedSet) { if (s.length() > 0) s.append(", "); s.append(u); }
		return s.toString() + " - View Client Logger for details";
	}
	
	/**
	 * Brings action a into line with default action b. It copies name and notes, adds properties
	 * missing from a using b's values, and removes properties b lacks except MEDIA_CHOICE. Roles
	 * are replaced wholesale when they differ, and messages are reconciled as in UpdateSuperFlow.
	 * i only labels the log lines.
	 */
	public static String UpdateAction(P_HttpFlow.Action a, int i, P_HttpFlow.Action b)
	{
		String lp = "Action(" + i + "): ";
		HashSet<String> updatedSet = new HashSet<String>();

		if (!a.name.equals(b.name))
		{
			log("Name Updated: " + a.name + " -> " + b.name);
			a.name = b.name;
			updatedSet.add("Name");
		}

		if (!a.notes.equals(b.notes))
		{
			a.notes = b.notes;
			log("Notes Updated!");
			updatedSet.add("Notes");
		}

		ArrayList<String[]> propsMissng = new ArrayList<String[]>();
		// Starts with all of a's properties. Each one whose name b also has is removed, leaving
		// only those absent from b.
		ArrayList<String[]> propsFromA = new ArrayList<String[]>(a.properties);
		for (String[] prop : b.properties) 
		{ 
			boolean found = false;
			for (String[] apr : a.properties) { if (apr[0].equals(prop[0])) { found = true; propsFromA.remove(apr); break; } }
			
			// Each missing property becomes a new two-element array of name and value. These are
			// collected and added after the loop, so a.properties is not changed while it is being
			// iterated.
			if (!found)	{ String[] p = new String[2]; propsMissng.add(p); p[0] = prop[0]; p[1] = prop[1]; log("Adding missing Property: " + prop[0]); updatedSet.add("Adding-Action-Property-" + prop[0]); }
		}
		
		if (propsMissng.size() > 0)	{ a.properties.addAll(propsMissng); updatedSet.add("Added-Action-Properties: " + propsMissng.size()); }
		
		if (propsFromA.size() > 0)	
		{ 
			for (String[] prop : propsFromA)
			{
				// MEDIA_CHOICE is kept even when the default action lacks it.
				if ("MEDIA_CHOICE".equals(prop[0])) continue;
				updatedSet.add("Removing-Action-Property-" + prop[0]); 
				a.properties.remove(prop);
			}
		}	
		
		boolean rolemismatch = false;
		// addAll below puts b's role arrays into a by reference. validateSteps copies them before
		// changing parent IDs on a step.
		if (a.roles.size() != b.roles.size())
		{
			rolemismatch = true;
		}
		else if (!P_HttpFlow.DeepEquals(a.roles, b.roles))
		{
			rolemismatch = true;
		}
		if (rolemismatch)
		{
			for (String[] x : a.roles)
			{
				log("Old Role: " + x[P_HttpFlow.Action.ROLE_NAME_IDX] + "-" + x[P_HttpFlow.Action.ROLE_ID_IDX] + "-" + x[P_HttpFlow.Action.PARENT_ROLE_ID_IDX]);
			}
			a.roles.clear();
			a.roles.addAll(b.roles);
			for (String[] x : a.roles)
			{
				log("New Role: " + x[P_HttpFlow.Action.ROLE_NAME_IDX] + "-" + x[P_HttpFlow.Action.ROLE_ID_IDX] + "-" + x[P_HttpFlow.Action.PARENT_ROLE_ID_IDX]);
			}
			log("Roles Updated!");
			updatedSet.add("Roles");
		}
		
		if (a.missingPrototypeIds()) // There are missing Prototype IDs
		{
			int updates = updatedSet.size();
			for (int ai = 0; ai < a.messages.size() && ai < b.messages.size(); ++ai) 
			{
				P_HttpFlow.Msg m = a.messages.get(ai);
				if (b.messages.size() <= ai) break;
			
				updateMessage(lp, ai, m, b.messages.get(ai), updatedSet);
			}
			
			if (a.messages.size() > b.messages.size())
			{
				int n = b.messages.size();
				int idx = n;
				while (a.messages.size() > b.messages.size())
				{
					P_HttpFlow.Msg m = a.messages.remove(n);
					updatedSet.add("Message(" + idx + ") removed");
					log(lp + "Removed Msg '" + m.name + "'/ID=" + m.protoId + "/DEF=" + m.defaultId + "/#" + (idx++));
				}
			}

			if (a.messages.size() < b.messages.size())
			{
				for (int n = a.messages.size(); n < b.messages.size(); ++n)
				{
					P_HttpFlow.Msg m = b.messages.get(n);
					a.messages.add(new P_HttpFlow.Msg(m));
					updatedSet.add("Message added");
					log(lp + "Added Msg '" + m.name + "'/ID=" + m.protoId + "/DEF=" + m.defaultId + "/#" + n);
				}
			}

			// updates was taken before the message pass. If that pass added any new tag,
			// "Legacy-Upgrade" is added and the log asks for a review of the action.
			if (updatedSet.size() > updates)
			{
				log(lp + "Action " + a.name + " upgrade may be incomplete, review the Action, and remove and re-add to script if needed");
				updatedSet.add("Legacy-Upgrade");
			}
		}
		else
		{
			List<P_HttpFlow.Msg> newMsgs = new ArrayList<P_HttpFlow.Msg>();
			List<P_HttpFlow.Msg> remMsgs = new ArrayList<P_HttpFlow.Msg>();

			for (int ai = 0; ai < b.messages.size(); ++ai) 
			{
				P_HttpFlow.Msg msg = b.messages.get(ai);
				P_HttpFlow.Msg filMsg = P_HttpFlow.findByProtoId(a.messages, msg.getProtoId());
				if (filMsg != null)
				{
					updateMessage(lp, a.messages.indexOf(filMsg), filMsg, msg, updatedSet);
					remMsgs.add(filMsg);
				}
				else
				{
					newMsgs.add(new P_HttpFlow.Msg(msg));
					log(lp + "Added Msg '" + msg.name + "'/ID=" + msg.protoId + "/DEF=" + msg.defaultId + "/#" + ai);
					updatedSet.add("Message added");
				}
			}

			for (int ai = 0; ai < a.messages.size(); ++ai)
			{
				P_HttpFlow.Msg msg = a.messages.get(ai);
				if (!remMsgs.contains(msg))
				{
					log(lp + "Removed Msg '" + msg.name + "'/ID=" + msg.protoId + "/DEF=" + msg.defaultId + "/#" + ai);
					updatedSet.add("Message(" + ai + ") removed");
				}
			}

			a.messages.clear();
			for (int n = 0; n < b.messages.size(); ++n)
			{
				P_HttpFlow.Msg msg = P_HttpFlow.findByProtoId(remMsgs, b.messages.get(n).protoId);
				if (msg == null)
				{
					msg = P_HttpFlow.findByProtoId(newMsgs, b.messages.get(n).protoId);
					dropFillerTextNotAllowed(msg);
				}
				a.messages.add(msg);
			}
						
		}
		
		if (updatedSet.size() == 0) return null;
		StringBuilder s = new StringBuilder();
		for (String u : updatedSet) { if (s.length() > 0) s.append(", "); s.append(u); }
		return s.toString() + " - View Client Logger for details";
	}

	
	/**
	 * A new copy drops header or body text that is fillers-based when the default does not permit
	 * it; a blank header or body with fillers stays as it is.
	 */
	private static void dropFillerTextNotAllowed(P_HttpFlow.Msg msg)
	{
		// Text is also dropped when headers are allowed but the message uses its default headers;
		// the same applies to the body.
		if ((!msg.allowsHeaders || msg.useDefaultHeaders) && msg.header.length() != 0 && msg.headerFillers.size() != 0)
		{
			msg.header = "";
			msg.headerFillers.clear();
		}

		if ((!msg.allowsBody || msg.useDefaultBody) && msg.body.length() != 0 && msg.bodyFillers.size() != 0)
		{
			msg.body   = "";
			msg.bodyFillers.clear();
		}
	}

	/**
	 * Always copies protocol and enabler without adding a tag. If default ID, prototype ID, type
	 * or name differ, all identity fields including typeStr are replaced together. x is built
	 * before any change, so the logs show the old identity.
	 */
	private static void updateMessage(String lp, int i, P_HttpFlow.Msg m, P_HttpFlow.Msg b, HashSet<String> updatedSet)
	{
		String x = (lp + "Updated Msg(" + i + ") '" + m.name + "'/ID=" + m.protoId + "/DEF=" + m.defaultId);
		m.protocol = b.protocol;
		if (m.defaultId != b.defaultId || m.protoId != b.protoId || m.type != b.type || !m.name.equals(b.name))
		{
			log(x + " update to '" + b.name + "'/ID=" + b.protoId + "/DEF=" + b.defaultId + "Type=" + b.typeStr);
			updatedSet.add("Common-Fields");
			
			m.defaultId = b.defaultId;
			m.protoId = b.protoId;
			m.type = b.type;
			m.typeStr = b.typeStr;
			m.name = b.name;
		}
		if (!m.category.equals(b.category))
		{
			log(x + " updated Category: " + b.category);
			m.category = b.category;
			updatedSet.add("Category");
		}
		if (!m.from.equals(b.from) || !m.to.equals(b.to))
		{
			log(x + " updated To/From: " + b.to + "/" + b.from);
			m.from = b.from;
			m.to = b.to;
			updatedSet.add("To/From");
		}
		m.enabler = b.enabler;
		if (b.allowsHeaders != m.allowsHeaders)
		{
			m.allowsHeaders = b.allowsHeaders;
			log(x + " allow Header");
			updatedSet.add("AllowsHeader");
		}
		
		// By this point m.allowsHeaders already equals b.allowsHeaders. Filler-based text is
		// cleared when headers are not allowed or the default headers are in use.
		if ((!b.allowsHeaders || m.useDefaultHeaders) && m.header.length() != 0 && m.headerFillers.size() != 0)
		{
			m.header = "";
			m.headerFillers.clear();
			log(x + " updated Header");
			updatedSet.add("Header");
		}
		
		if (b.allowsBody != m.allowsBody)
		{
			m.allowsBody = b.allowsBody;
			log(x + " allow SDP");
			updatedSet.add("AllowsBody");
		}

		if ((!b.allowsBody || m.useDefaultBody) && m.body.length() != 0 && m.bodyFillers.size() != 0)
		{
			m.body = "";
			m.bodyFillers.clear();
			updatedSet.add("Body");
			log(x + " updated Body");
		}
	}
	
	
	/**
	 * Adds one entry keyed "HTTP Script [key]", whose value is null when no flow is stored. Normal
	 * mode reports the name. Other modes, ODC included, read the same single key and report name
	 * and notes joined by a colon.
	 */
	public static void GenerateReport(Map varmap, ArrayList<NVPair> reportData, Attr a)
	{
		String varname = a.varPrefix + a.baseVarname;
		if (a.mode == P_HttpFlow.MODE_NORMAL)
		{
			P_HttpFlow hf = DataUtil.GetP_HttpFlow(varmap.get(varname));
			if (hf == null)
			{
				reportData.add(new NVPair("HTTP Script [" + varname + "]", null));
			}
			else
			{
				reportData.add(new NVPair("HTTP Script [" + varname + "]", hf.name));
			}
			return;
		}
		P_HttpFlow hf = DataUtil.GetP_HttpFlow(varmap.get(varname));
		if (hf == null)
		{
			reportData.add(new NVPair("HTTP Script [" + varname + "]", null));
		}
		else
		{
			reportData.add(new NVPair("HTTP Script [" + varname + "]", hf.name + ":" + hf.notes));
		}
	}
	
	/**
	 * Any action event only refreshes which of the editor's fields are enabled.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{ 
		enableFields();
	}
	
	
	// Logs through the server logger when running in TAS, else to stdout
	private static synchronized void log(String s) 
	{
		// Decided once under the class lock: a logger prefix starting with "tas" means server. Any
		// Throwable leaves logging on stdout for good.
		if (_isServer == null)
		{
			try
			{
				String logPrefix = SPLogger.Instance().getLogPrefix();
				_isServer = logPrefix.startsWith("tas");
			}
			catch (Throwable t) { System.out.println("HFEP.SetIsServer: " + t); _isServer = false; }
		}
		if (_isServer) SPLogger.Instance().logPI("HFEP.log: " + s);
		else System.out.println(s);
	}
}
