/*
 * Runs a multi-page wizard that moves test cases from their current test servers to newly chosen
 * ones, then repairs their ports, IP addresses, capture settings and port reservations to fit the
 * new servers. One ReassignState object is shared by every page and by this controller; the pages
 * write the user's choices into it, and this class reads them back. onNext steps through the
 * pages: server selection, then either warnings or port selection (or override editing when
 * auto-start reservations exist), and then applyChanges. applyChanges moves the scripts and hands
 * off to updateReservations or applyPortReservations. The outcome is reported to the owning
 * listener as command strings ("validate", "saveCurrentTestCaseInfo", "checkParameters",
 * "reserve_ports", "auto-save-linked-tcs"). Every path that ends the wizard goes through
 * resetState, which disposes the frame and empties the shared collections.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.xml.capture.config.WlanCaptureConfig;
import com.minobex.sp.product.coast.comm.xml.system.NodeIpEnumerator;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;
import com.minobex.sp.product.coast.testcase.P_TestNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Serves as the Wizard's navigation listener (next, back, cancel, help) and as the ActionListener
 * through which pages turn the Next button on and off or relabel it.
 */
public final class TsReassignWizard implements Wizard.WizardListener, ActionListener 
{
	private final ServerSelectPage serverPage;
    private final PortSelectPage portPage;
    private final OverridePage overridePage;
	
    /**
     * Shared with all three pages, which take it in their constructors. resetState empties its
     * collections but keeps the object, so the pages still hold the same instance.
     */
    private ReassignState state;
    
    private final Wizard wizard;
	/**
	 * Owner's listener. Finished work is reported to it as ActionEvents whose command string names
	 * the action; some events also carry a ScheduleEntry or TsInfo as source and a table row as
	 * ID.
	 */
	private final ActionListener listener;
	
    /**
     * The warnings area does double duty: before ports are chosen it lists reassignment warnings,
     * and afterwards it shows the execution log built by applyPortReservations.
     */
    private final JPanel warningPanel = new JPanel(new BorderLayout()); 
	private final JScrollPane warningScroll = new JScrollPane();
	private final JTextArea warningArea = new JTextArea();
    private final SSEJInternalFrame frame;    

    /**
     * tsInfos maps a server id to its info and is cleared on reset; the RunScriptModel supplies
     * the scripts, schedule table and reservations that the wizard changes in place.
     */
    public TsReassignWizard(SSEJInternalFrame f, ActionListener l, Map<Integer, TsInfo> tsInfos, RunScriptModel model) 
    {
    	frame = f;
    	listener = l;
        // The state must exist before any page, because every page constructor takes it.
        state = new ReassignState(tsInfos, model);
        serverPage = new ServerSelectPage(this, state);

        warningScroll.setViewportView(warningArea);
        warningPanel.add(warningScroll, BorderLayout.CENTER);
        warningArea.setEditable(false);
        
        portPage = new PortSelectPage(state);
        overridePage = new OverridePage(this, state);
        
        wizard = new Wizard(this, f);
        wizard.setTitle("TS Reassignment Wizard Page 1, Select Test Servers");
        wizard.showPanel(serverPage);
        // Both buttons start disabled. The server page enables Next by sending a "next"
        // ActionEvent with ID 1 through actionPerformed.
        wizard.backButton.setEnabled(false);
        wizard.nextButton.setEnabled(false);

        // Check if any scripts are linked to determine if auto-save check should be visible
        boolean hasLinked = false;
        for (ScriptInfo s : model.getScripts()) {
        	if (s.isLinked()) {
        		hasLinked = true;
        		break;
        	}
        }
        // The auto-save check box is shown only when some script is linked; onNext reads it at
        // finish to decide whether to send "auto-save-linked-tcs".
        wizard.autoSaveCheck.setVisible(hasLinked);
        

        // With a main menu the wizard is registered there. Otherwise it is added to the frame's
        // desktop, given a closing handler and shown and selected by hand. The closing handler is
        // attached only in that fallback branch.
        if (MainMenu.getMainMenu() != null) {
        	MainMenu.getMainMenu().addInternalFrame(wizard, frame);	
        } else {        	
        	JDesktopPane desktop = SSEJInternalFrame.GetDesktopPane(frame);
        	if (desktop != null) {
        		desktop.add(wizard);
        	}

        	wizard.addInternalFrameListener(new InternalFrameAdapter() { 
                public @Override void internalFrameClosing(InternalFrameEvent evt) {
                	wizard.defaultClose();
                }
            });        

        	wizard.pack();
            wizard.setVisible(true);

            try {
                wizard.setSelected(true);
            } catch(Exception eee) {
                ClientLog.log("TsReassignW.exception " + eee);
                eee.printStackTrace();
            }
        }
        
        // The wizard copies the parent frame's size, bounds and maximized state. The hourglass set
        // up here is cleared again in resetState.
        if (f != null) {
        	try {
        		wizard.setSize(f.getSize());
        		wizard.setBounds(f.getBounds());					
        		if (f.isMaximum()) { wizard.setMaximum(true); }
        	} catch(Exception eee) {
            	ClientLog.log("TsReassignW.exception " + eee);
            	eee.printStackTrace();
        	}
        	f.setUpHourGlass();
        }
        
        // The server list is loaded only after the frame is on screen and sized.
        serverPage.loadServers();
        
        ClientLog.log("TsReassignW.INIT");
    }
    
    /**
     * Ends the wizard on every terminal path: error, cancel, finish, or finishing with nothing to
     * report. The wizard frame is disposed, so the instance cannot be shown again. usedEths and
     * newServers are set to null rather than cleared, while oldServers, rows and testCases are
     * left untouched.
     */
    private final void resetState() 
    {
    	wizard.dispose();
    	
    	if (frame != null) {
    		frame.cleanUpHourGlass();
    	}
        state.tsInfos.clear();
        state.originalReservations.clear();
        state.removedServers.clear();
        state.ipv4Ports.clear();
        state.ipv6Ports.clear();
        state.ipv4Profiles.clear();
        state.ipv6Profiles.clear();
        state.portOverrides.clear();
        state.portGroups.clear();
        state.usedEths      = null;
        state.newServers    = null;
        state.addedServers.clear();
    }

    /**
     * The event ID works as a flag. A "next" event with ID 1 enables Next and any other ID
     * disables it. A "finish" event with ID 1 labels the button "Next" and any other ID labels it
     * "Finish".
     */
    @Override public final void actionPerformed(ActionEvent ae) 
    {
        if ("next".equals(ae.getActionCommand())) 
        {
            wizard.nextButton.setEnabled(ae.getID() == 1);
        } 
        else if ("finish".equals(ae.getActionCommand())) 
        {
            wizard.nextButton.setText(ae.getID() == 1 ? "Next" : "Finish");
        }
    }
    
    /**
     * The button label and the current panel together pick the step. The warnings panel handles
     * both the pre-port warnings and the final log, and the label tells them apart. Any exception
     * is caught at the end of this method, so the wizard stays on its current page after an error.
     */
    @Override public final void onNext(Wizard d) 
    {
    	ClientLog.log("TsReassignW.next");
        d.backButton.setEnabled(true);

        try
        {
        	JPanel currentPanel = d.getCurrentPanel();

        	if (currentPanel == serverPage) 
        	{        // Server Select
        		// Stop when the selection is rejected or when there is not exactly one new server
        		// per old server. For example, 3 old servers and 2 selected new ones closes the
        		// wizard.
        		if (!serverPage.commitSelection() || state.newServers == null || state.newServers.length != state.oldServers.length) {
        			ClientLog.log("TsReassignW.next error");
        			resetState();
        			return;
        		} 
        		
        		ClientLog.log("TsReassignW.next Test Servers selected");
                StringBuilder warnings = new StringBuilder();
                // Besides collecting warning text, this call builds the port groups, rows and
                // per-server port lists that the override and port pages read on refresh, so it
                // must run before either page is refreshed.
                collectWarnings(warnings);
                
                // With auto-start on and reservations present, the flow goes to the override page;
                // otherwise it goes to the warnings or port selection page.
                if (state.scriptModel.autoStartEnabled && state.scriptModel.reservedPorts.size() > 0)
                {
                	StringBuilder missing =  new StringBuilder();
                	
                	// collect the ports used by each test case
                	state.usedEths      = new Collection[state.oldServers.length];

                	for (int i = 0; i < state.usedEths.length; ++i) 
                	{
                		state.usedEths[i] = state.testCases[i].getUsedEths(true);
                		// An empty string among a test case's used interfaces marks a missing port
                		// or IP address, and any such case stops the whole reassignment.
                		if (state.usedEths[i].contains("")) {
                			missing.append("Test case '" + state.testCases[i] + "' is missing Ports and/or IP addresses\n");
                		}
                	}

                	if (missing.length() > 0)
                	{
                        ClientLog.log("TsReassignW.Page Warnings TestNodes cleared");
                        wizard.showPanel(warningPanel);
                        wizard.setTitle("TS Reassignment Wizard Page 2, Warnings");
                        warningArea.setText(missing.toString());
                        warningArea.setCaretPosition(0);
                        
                        Dialogs.ShowErrorDialog(d, missing.toString() + 
                        		"Ports and IP Addresses must be valid to start.  If you imported the test from\na test suite, you must have forgotten to check 'Do Not Clear TestNodes'"); 
                        // onCancel runs resetState, so the wizard closes right after the error
                        // dialog.
                        onCancel();
                        return;
                	}
                	
                	overridePage.refresh();
                	wizard.showPanel(overridePage);                	
                	d.setTitle("TS Reassignment Wizard Page 2, Update Overridden Port-Subnets Configurations");
                    wizard.nextButton.setText("Finish");		
                }
                else 
                {
                	// Warnings are shown while the button still reads "Next", so pressing Next on
                	// the warnings panel leads to port selection rather than finishing.
                	if (warnings.length() > 0) {
                        ClientLog.log("TsReassignW.Page Warnings");
                        wizard.showPanel(warningPanel);
                        wizard.setTitle("TS Reassignment Wizard Page 2, Warnings");
                        warningArea.setText(warnings.toString());
                        warningArea.setCaretPosition(0);
        			} else {
                		portPage.refresh();
                		wizard.showPanel(portPage);
                		d.setTitle("TS Reassignment Wizard Page 2, Select Ports");
                		d.nextButton.setText("Finish");
                	}
                }
            }
        	else if (currentPanel == portPage) 
        	{       // Port Select
        		ClientLog.log("TsReassignW.next PhyChange");
        		portPage.commit();
        		applyChanges();
        	} 
        	else if (currentPanel == overridePage) 
        	{       // Override
        		ClientLog.log(state.reassigned ? "TsReassignW.next PhyChange" : "TsReassignW.next OverridePhy");
        		overridePage.commit();
        		applyChanges();

        		// Not validated: close the wizard, then ask the owner to validate and, if the
        		// check box is ticked, auto-save linked test cases. resetState runs before the
        		// events are sent.
        		if (!state.validated) 
        		{
            		resetState();
        			
        			ClientLog.log("TsReassignW.validating");
        			listener.actionPerformed(new ActionEvent(listener, 0, "validate"));        			
        			
        			if (d.autoSaveCheck.isSelected()) {
        				ClientLog.log("TsReassignW.savingLinked");
        				listener.actionPerformed(new ActionEvent(listener, 0, "auto-save-linked-tcs"));        				
        			}        	
        			return;
        		}
        		// Reassigned but not yet executed: stay on the override page as page 3 with Back
        		// locked, and let canFinish decide whether Next is enabled.
        		if (state.reassigned && !state.executed) {
        			overridePage.refresh();
        			d.setTitle("TS Reassignment Wizard Page 3, Apply Network Profile(s) / Reassign Ports");
        			d.backButton.setEnabled(false);
        			d.nextButton.setEnabled(state.canFinish());
        			d.nextButton.setText("Finish");
        			return;
        		} else if (state.reassigned && state.executed) {
        			d.setTitle("TS Reassignment Wizard Page 4, Execution Log");
        			d.nextButton.setEnabled(true);
        			return;
        		}
        		
        		// Reached only when reassigned is still false after applyChanges. The other two
        		// exits of applyChanges both set it to true, so this means applyPortReservations
        		// ran with reassigned unset.
        		StringBuilder warnings = new StringBuilder();
                collectWarnings(warnings);  			
                d.backButton.setEnabled(false);
                
            	if (warnings.length() > 0) {
                    ClientLog.log("TsReassignW.Page Warnings");
                    wizard.showPanel(warningPanel);
                    wizard.setTitle("TS Reassignment Wizard Page 3, Warnings");
                    warningArea.setText(warnings.toString());
                    warningArea.setCaretPosition(0);
                    return;
            	} else { 
            		portPage.refresh();
            		wizard.showPanel(portPage);
            		d.setTitle("TS Reassignment Wizard Page 3, Select Ports");
            		d.nextButton.setText("Finish");
            	}
        	} 
        	else if (currentPanel == warningPanel) 
        	{    // Warnings
        		ClientLog.log("TsReassignW.next Confirm");
        		// "Next" marks the warnings shown before port selection. Any other label ("Finish"
        		// or the "Close" set by applyPortReservations) marks a final page, so pressing the
        		// button ends the wizard.
        		if (wizard.nextButton.getText().equals("Next")) 
        		{
        			ClientLog.log("TsReassignW.next Select Ports");
        			portPage.refresh();
        			wizard.showPanel(portPage);
        			d.setTitle("TS Reassignment Wizard Page 3, Select Ports");
        			d.nextButton.setText("Finish");
        			return;
        		}
        		
        		ClientLog.log("TsReassignW.finished");

        		resetState();
        		
        		ClientLog.log("TsReassignW.validating");
        		listener.actionPerformed(new ActionEvent(listener, 0, "validate"));
        		
    			if (d.autoSaveCheck.isSelected()) {
    				ClientLog.log("TsReassignW.savingLinked");
    				listener.actionPerformed(new ActionEvent(listener, 0, "auto-save-linked-tcs"));        				
    			}        	        		
        	} else {
        		ClientLog.log("TsReassignW.BadPath");
        	}
        } catch (Exception ee) {        	
        	ClientLog.log("TsReassignW.Next exception " + ee);
            ClientLog.log(AppLogger.getStackTrace(ee));
        	AppLogger.getInstance().logError("TsReassignW.Exception:\n" + AppLogger.getStackTrace(ee));        	
            Dialogs.ShowErrorDialog(d, "Unexpected error occurred, if reproduced please send a TAC Report to Support");
        }
    }

    /**
     * Every Back press sets the label to "Next" and returns to server selection. From the warnings
     * panel the Back button is left enabled, while from the port and override pages it is
     * disabled.
     */
    @Override public final void onBack(Wizard d)
    {
    	ClientLog.log("TsReassignW.back");
        d.nextButton.setText("Next");
        JPanel p = d.getCurrentPanel();
        if (p == serverPage) {
            d.backButton.setEnabled(false);
        } else if (p == portPage) {           // Ports
        	d.backButton.setEnabled(false);
            d.showPanel(serverPage); 
            d.setTitle("TS Reassignment Wizard Page 1, Select Test Servers");
        } else if (p == overridePage) {
        	d.backButton.setEnabled(false);
            d.showPanel(serverPage); 
            d.setTitle("TS Reassignment Wizard Page 1, Select Test Servers");
        } else if (p == warningPanel) {   // Warnings
            d.showPanel(serverPage);
            wizard.setTitle("TS Reassignment Wizard Page 1, Select Test Servers");
        }
    }

    /**
     * Also called internally after the missing-ports error, not only from the Cancel button.
     */
    @Override public final void onCancel() 
    {
    	ClientLog.log("TsReassignW.cancel");
    	resetState();
    }

    @Override public final void onHelp()
    {
    	ClientLog.log("TsReassignW.help");
    }

    /**
     * Validates port assignments and builds internal IPv4 and IPv6 port lists
     * by group and by test case row.
     * <p>
     * Groups are formed based on test cases on the same original test server that will be moving 
     * to the same new test server.
     *
     * @param warnings Adds descriptive text explaining port issues
     */
    private void collectWarnings(StringBuilder warnings)
    {
        // The arrays oldServers, newServers and rows are read with the same index i, so they must
        // be parallel and at least as long as rows.
        ReassignState.PortGroup group;
        ReassignState.PortRow  row;
    	
        // Key of a port group, for example old server 12 moving to server 30 gives "12-30"; every
        // row with that pair joins the same group.
        final String[] oldNewMap = new String[state.oldServers.length];
        for (int i = 0; i < oldNewMap.length; ++i) {                    //Build an OldServerId  + NewServerId key
            oldNewMap[i] = state.oldServers[i].getId() + "-" + state.newServers[i].getId();
        }
        final Map<String, ReassignState.PortGroup> portMap = new HashMap<String, ReassignState.PortGroup>(); // key to port group
        
        for (int i = 0; i < state.rows.length; ++i) 
        {
            // Row i of the server table gives the schedule entry matching oldServers[i] and
            // newServers[i].
            ScheduleEntry si = (ScheduleEntry) TableUtil.GetValueAt(state.scriptModel.getServerModel(), i, RunScriptModel.COL_ITEM);
            // The port and profile lists are cached per new server id; the first row that targets
            // a server builds them and later rows reuse them.
            List<String> ipv4 = state.ipv4Ports.get(state.newServers[i].getId());
            List<String> ipv6 = state.ipv6Ports.get(state.newServers[i].getId());
            List<String> ipv4Profiles = state.ipv4Profiles.get(state.newServers[i].getId());
            List<String> ipv6Profiles = state.ipv6Profiles.get(state.newServers[i].getId());
            TsInfo tsInfo = null;
            
            if (null != state.newServers[i] && (tsInfo = state.tsInfos.get(state.newServers[i].getId())) != null) 
            {
                // Node IP names containing "v6" count as IPv6 and all others as IPv4; for example
                // "eth1v6" goes to ipv6 and "eth1" to ipv4.
                if (null == ipv4 || null == ipv6) 
                {
                    ipv4 = new ArrayList<String>();
                    ipv6 = new ArrayList<String>();
                    
                    for (TsPhyInfo tpi: tsInfo.getNodeIps()) 
                    {
                        if (tpi.getName().contains("v6")) {
                            ipv6.add(tpi.getName());
                        } else {
                            ipv4.add(tpi.getName());
                        }
                    }
                    
                    state.ipv4Ports.put(state.newServers[i].getId(), ipv4);
                    state.ipv6Ports.put(state.newServers[i].getId(), ipv6);
                }
                
                if (ipv4Profiles == null || ipv6Profiles == null) 
                {
                	ipv4Profiles = new ArrayList<String>();
                	ipv6Profiles = new ArrayList<String>();
                	
                    for (TsNetworkProfileInfo tpi: tsInfo.getNetworkProfiles()) 
                    {
                        if (tpi.getStartingIpAddress().contains(".")) {
                        	ipv4Profiles.add(tpi.getName());
                        } else {
                        	ipv6Profiles.add(tpi.getName());
                        }
                    }                	
                    
                    state.ipv4Profiles.put(state.newServers[i].getId(), ipv4Profiles);
                    state.ipv6Profiles.put(state.newServers[i].getId(), ipv6Profiles);
                }
            }            
            else {
            // A server without info only adds a warning. The row is still grouped, and its port
            // matching falls to "N/A" unless lists for that server were cached earlier.
            warnings.append(si.toString() + ", TS " + state.newServers[i].getName() + " not found\n");
            }

            
            group = portMap.get(oldNewMap[i]);
            
            if (group == null) {
                group = new ReassignState.PortGroup();
                portMap.put(oldNewMap[i], group);
            }
            
        	List<String> testPorts = si.getTestNodePorts();
            
            // These fields are overwritten for every row of the group, but the group key fixes
            // both servers, so the values stay the same.
            group.oldServerName   = state.oldServers[i].getName();
            group.newServerId = state.newServers[i].getId();
            group.newServerName = state.newServers[i].getName();
            group.ports.addAll(testPorts);
            group.hasSubInterfaces = false;
            
            for (String p : testPorts) 
            {
                // An underscore marks a sub-interface; for example "eth2_5" sets hasSubInterfaces,
                // while "eth2" is added to basePorts.
                if (p.contains("_")) {
                    group.hasSubInterfaces = true;
                } else {
                	group.basePorts.add(p);
                }
            }

            row = new ReassignState.PortRow();
            group.rows.add(row);
            // changed is true only when the row really moves to a different server.
            row.changed = !state.newServers[i].equals(state.oldServers[i]);
            row.rowIndex = state.scriptModel.indexOfScriptRow(si);
            row.entry = si;

            row.newServerId = state.newServers[i].getId();
            row.newServerName = group.newServerName;
            row.ports.addAll(testPorts);
            
            // A row with no ports keeps an empty targetPorts list and gets only a warning.
            if (testPorts.size() == 0) 
            {
                warnings.append(si.toString() + ", TS(" + state.newServers[i].getName() + ") no ports found in use\n");
            } 
            else 
            {
            	// Per-row memory of the substitute chosen for each missing IPv4 base port, so that
            	// sub-interfaces of the same base land on the same replacement.
            	Map<String, String> defaults = new HashMap<String, String>();
            	
                for (String p : row.ports) 
                {
                    // The base is the text before the first underscore, so "eth3_2" gives "eth3";
                    // a name without an underscore is its own base.
                    String base = p.indexOf("_") != -1 ? p.substring(0, p.indexOf("_")) : p;
                    
                    // Matching order: the exact name, then its base, then a fallback on the
                    // server, and "N/A" when the server has no ports of that family. Every choice
                    // other than an exact match adds a warning.
                    if (p.contains("v6")) 
                    {
                        if (ipv6 != null && ipv6.contains(p)) {
                            row.targetPorts.add(p);
                        } else if (ipv6 != null && ipv6.contains(base)) {
                            row.targetPorts.add(base);
                            warnings.append(si.toString() + ", Port " + p + " not found on TS " + state.newServers[i].getName() + ", defaulting to " + base + "\n");
                        } else if (ipv6 != null && ipv6.size() > 0) {
                            row.targetPorts.add(ipv6.get(0));
                            warnings.append(si.toString() + ", Port " + p + " not found on TS " + state.newServers[i].getName() + ", defaulting to " + ipv6.get(0) + "\n");
                        } else {
                            row.targetPorts.add("N/A");
                            warnings.append(si.toString() + ", TS " + state.newServers[i].getName() + " no ports not found, will not update test case\n");
                        }
                    } 
                    else 
                    {
                        if (ipv4 != null && ipv4.contains(p)) {
                            row.targetPorts.add(p);
                        } else if (ipv4 != null && ipv4.contains(base)) {
                            row.targetPorts.add(base);
                            warnings.append(si.toString() + ", Port " + p + " not found on TS " + state.newServers[i].getName() + ", defaulting to " + base + "\n");
                        } else if (ipv4 != null && ipv4.size() > 0) {
                        	// IPv4 fallback: reuse the substitute already chosen for this base,
                        	// else take the first server port that this row does not already use.
                        	// For example, row ports [eth1, eth2] on a server with [eth1, eth5]:
                        	// eth2 is missing and eth1 is taken, so eth5 is chosen and remembered
                        	// for base eth2.
                        	String portUsed = "";
                        	if ((portUsed = defaults.get(base)) != null) {
                                row.targetPorts.add(portUsed);
                                
                                warnings.append(si.toString() + ", Port " + p + " not found on TS " + state.newServers[i].getName() + ", defaulting to " + portUsed + "\n");
                        	} else { 
                        		for (String candidate : ipv4)
                        		{
                        			if (!row.ports.contains(candidate)) 
                        			{
                        				portUsed = candidate;
                        				row.targetPorts.add(portUsed);
                        				warnings.append(si.toString() + ", Port " + p + " not found on TS " + state.newServers[i].getName() + ", defaulting to " + portUsed + "\n");
                        				defaults.put(base, candidate);
                        				break;
                        			}
                        		}
                        		
                        		// portUsed is still null here only when every IPv4 port on the
                        		// server is already used by this row; then the first port is taken
                        		// even though it repeats.
                        		if (portUsed == null) {
                                    row.targetPorts.add(ipv4.get(0));
                                    warnings.append(si.toString() + ", Port " + p + " not found on TS " + state.newServers[i].getName() + ", defaulting to " + ipv4.get(0) + "\n");                        			
                        		}
                        	}
                        } else {
                            row.targetPorts.add("N/A");
                            warnings.append(si.toString() + ", no ports found on TS " + state.newServers[i].getName() + ", will not update test case\n");
                        }
                    }
                } // for each port
            } // else there are ports to consider            
            
            // Map each test node interface to a port on the new server
            for (Map.Entry<?, ?> v : ((Map<?, ?>) si.getP2Parameters()).entrySet()) 
            {
                // Each test-node parameter gets a binding. It keeps its interface if the new
                // server has it, else takes the first port of the same family, else "N/A". Unlike
                // ports, no base-name matching is tried.
                if (v.getValue() instanceof P_TestNode) 
                {
                    P_TestNode tn = (P_TestNode) v.getValue();
                    ReassignState.NodeBinding nb = new ReassignState.NodeBinding();
                    row.bindings.add(nb);
                    nb.oldInterface = tn.nodeInterface;
                    
                    if (tn.nodeInterface.contains("v6")) 
                    {
                        if (ipv6 != null && ipv6.contains(tn.nodeInterface)) {
                            nb.newInterface = nb.oldInterface;
                        } else if (ipv6 != null && ipv6.size() > 0) {
                            nb.newInterface = ipv6.get(0);
                        } else {
                            nb.newInterface = "N/A";
                        }
                    } 
                    else 
                    {
                        if (ipv4 != null && ipv4.contains(tn.nodeInterface)) {
                            nb.newInterface = nb.oldInterface;
                        } else if (ipv4 != null && ipv4.size() > 0) {
                            nb.newInterface = ipv4.get(0);
                        } else {
                            nb.newInterface = "N/A";
                        }
                    }
                    
                    nb.entry = row.entry;
                    nb.newServerId = state.newServers[i].getId();
                    // Both paramKey and paramName hold the parameter map key's string form.
                    nb.paramKey      = v.getKey().toString();
                    nb.paramName = v.getKey().toString();

                    nb.testNode = tn;
                }
            }
        }

        // Groups are rebuilt from a HashMap, so their order in portGroups follows hash order
        // rather than row order. applyPortReservations pairs the groups by this order with the
        // selection results.
        state.portGroups.clear();
        
        for (String groupKey : portMap.keySet()) 
        {
            group = portMap.get(groupKey);
            final List<String> ipv4 = state.ipv4Ports.get(group.newServerId);
            final List<String> ipv6 = state.ipv6Ports.get(group.newServerId);
            
            state.portGroups.add(group);
            // Group targets follow the row rules without the per-row substitute memory.
            // group.ports collects every row's ports, so a port shared by two rows appears and
            // resolves twice.
            for (String p : group.ports) 
            {
                String base = p.indexOf("_") != -1 ? p.substring(0, p.indexOf("_")) : p;
              
                if (p.contains("v6")) 
                    {
                    if (ipv6 != null && ipv6.contains(p)) 
                    {
                        group.targetPorts.add(p);
                    } else if (ipv6 != null && ipv6.contains(base)) {
                        group.targetPorts.add(base);
                    } else if (ipv6 != null && ipv6.size() > 0) {
                        group.targetPorts.add(ipv6.get(0));
                    } else {
                        group.targetPorts.add("N/A");
                    }
                } 
                else 
                {
                    if (ipv4 != null && ipv4.contains(p)) 
                    {
                        group.targetPorts.add(p);
                    } else if (ipv4 != null && ipv4.contains(base)) {
                        group.targetPorts.add(base);
                    } else if (ipv4 != null && ipv4.size() > 0) {
                        group.targetPorts.add(ipv4.get(0));
                    } else {
                        group.targetPorts.add("N/A");
                    }
                }
                // One blank override per port keeps overrides index-aligned with targetPorts,
                // which applyPortOverrides relies on.
                group.overrides.add("");
            }
        }
    }

    /**
     * Moves every qualifying row's script to its new server and records node enumerators and
     * capture settings taken under the old server. It then hands off to updateReservations (first
     * pass with existing reservations) or applyPortReservations, and finally re-keys the captured
     * settings under the new server ids.
     */
    @SuppressWarnings("unchecked")
	private void applyChanges() 
    {
        wizard.backButton.setEnabled(false);
        wizard.nextButton.setText("Finish");
        // Indexed by table row; entries stay null for rows skipped below.
        ArrayList<NodeIpEnumerator> nodeList[] = new ArrayList[state.rows.length];
        // Enumerators grouped by server id, so rows in one group are normalized together by
        // normalizeTestCases.
        final Map<Integer, ArrayList<NodeIpEnumerator>> normalize = new HashMap<Integer, ArrayList<NodeIpEnumerator>>();
        boolean startChanged = false;
        final StringBuilder existingBadAddresses = new StringBuilder();
        state.scriptModel.rebuildCaptureList();
        ArrayList <WlanCaptureConfig> list = new ArrayList<WlanCaptureConfig>();
        // normalize1st is a first pass over existing reservations without copying overrides.
        // normalizeOver is a later pass once reassigned and validated, and normalizeChg is that
        // pass without copying overrides, which groups by new server instead of old.
        final boolean normalize1st = !state.reassigned && state.originalReservations.size() > 0 && !state.copyOverrides;
        final boolean normalizeOver = state.reassigned && state.validated;
        final boolean normalizeChg = normalizeOver && !state.copyOverrides;

        for (int idx = 0; idx < state.rows.length; ++idx) 
        {
            // Rows with no new server are always skipped. When reservations exist and neither flag
            // is set, rows staying on their server are skipped too; for example, with reservations
            // and copyOverrides on during the first pass, unchanged rows are left alone.
            if (null == state.newServers[idx] || (state.originalReservations.size() > 0 && !normalizeOver && !normalize1st && state.newServers[idx].equals(state.oldServers[idx]))) {
                continue;
            }
            final TsInfo tsInfo = state.tsInfos.get(state.newServers[idx].getId());
            
            // Missing server info only produces a dialog; the row is skipped and the other rows
            // still move.
            if (tsInfo == null) {
                final String txt = "Failed to retrieve information for TS " + state.oldServers[idx] + " from TAS";
                ClientLog.log("TsReassignW.displayError " + txt);
                Dialogs.ShowErrorDialog(frame, txt);
                continue;
            }
            
            ClientLog.log("TsReassignW.reassigning " + tsInfo.toString());
            ScheduleEntry si = (ScheduleEntry) TableUtil.GetValueAt(state.scriptModel.getServerModel(), idx, RunScriptModel.COL_ITEM);
            // Enumerators are taken before moveScript runs, from the entry's current script data
            // and row.
            nodeList[idx] = NodeIpEnumerator.enumerate(state.scriptModel.getScriptData(si), state.scriptModel.indexOfScriptRow(si), si);                                
            // Example: a row moving from server 12 to 30 is grouped under 30 when normalizeChg is
            // set and under 12 otherwise.
            final int mapTargetId = normalizeChg ? state.newServers[idx].getId() : state.oldServers[idx].getId();
            final ArrayList<NodeIpEnumerator> nEnum = normalize.get(Integer.valueOf(mapTargetId));
            ArrayList<NodeIpEnumerator> node = nEnum;

            if (nEnum == null) 
            {
            	node = new ArrayList<NodeIpEnumerator>();
                normalize.put(Integer.valueOf(mapTargetId), node);
            }
            
            node.addAll(nodeList[idx]);
            
            @SuppressWarnings("rawtypes")
			ArrayList used = new ArrayList();
            used.addAll(si.getUsedEths(false));
            used.addAll(si.getUsedWlans(true));
            for (Object u : used) 
            {
                String eth = u.toString();
                // The values "__none__", names starting with "lo", and empty names are never
                // captured.
                if ("__none__".equals(eth) || eth.startsWith("lo") || eth.length() == 0) {
                    continue;
                }
                String key = WlanCaptureConfig.makeKey(state.oldServers[idx].getId(), eth);
                // A capture entry is recorded for each interface in row order, looked up by the
                // old server's key; the re-keying loop below consumes them in the same order.
                list.add(new WlanCaptureConfig(state.scriptModel.captureByKey.get(key)));
            }
            
            ScheduleEntry copy = si;
            
            // The width is read before moveScript and, if it was 4, written back onto the same
            // entry afterwards.
            int widthCopy = si.width;
            state.scriptModel.moveScript(state.oldServers[idx], state.newServers[idx], si, null);
            if (widthCopy == 4) { si = copy; si.width = widthCopy;}
            
            startChanged = true;
        }

        // Nothing moved: the pass is simply marked reassigned. With existing reservations on a
        // first pass the reservations are merged; otherwise ports are reserved from the user's
        // choices.
        if (!startChanged) 
        {
            ClientLog.log("TsReassignW.None changed");
            state.reassigned = true;
        } 
        else if (state.originalReservations.size() > 0 && !state.reassigned) {
        	updateReservations(existingBadAddresses, nodeList, normalize);
        } else {
        	applyPortReservations(existingBadAddresses, nodeList, normalize);        	
    	}        

        
        ClientLog.log("TsReassignW.refreshing port captures");

        for (int idx = 0; idx < state.rows.length; ++idx) 
        {
	        // This filter differs from the first loop: with reservations present, every row
	        // staying on its server is skipped whatever the flags.
	        if (null == state.newServers[idx] || (state.originalReservations.size() > 0 && state.newServers[idx].equals(state.oldServers[idx]))) 
	        {
	            continue;
	        }
	        
	        TsInfo tsInfo = state.tsInfos.get(state.newServers[idx].getId());
	        
	        if (tsInfo == null) {
	            continue;
	        }
	        ClientLog.log("TsReassignW.refreshing port captures " + tsInfo.toString());
	        ScheduleEntry si = (ScheduleEntry) TableUtil.GetValueAt(state.scriptModel.getServerModel(), idx, RunScriptModel.COL_ITEM);
            @SuppressWarnings("rawtypes")
			ArrayList used = new ArrayList();
            used.addAll(si.getUsedEths(false));
            used.addAll(si.getUsedWlans(true));
            for (Object u : used) 
            {
                String eth = u.toString();
                if ("__none__".equals(eth) || eth.startsWith("lo") || eth.length() == 0) {
                    continue;
                }
                // Saved configs are taken from the front of the list. Each one is stamped with the
                // new server id and stored under the new key, and a new config built from it is
                // appended at the back, so the list never shrinks here.
                if (list.isEmpty()) {
                    break;
                }
                WlanCaptureConfig obj = list.remove(0);
                if (obj != null) 
                {
                    String key = WlanCaptureConfig.makeKey(state.newServers[idx].getId(), eth);
                    obj.tsId = state.newServers[idx].getId() ;
	                state.scriptModel.captureByKey.put(key, obj);
	                list.add(new WlanCaptureConfig(state.scriptModel.captureByKey.get(key)));
                }
            }	            
        }
    }

    /**
     * Merges the existing reservations into the new server layout. In order, it may normalize,
     * then ensures every added server has an entry, copies or rebuilds reservations, marks and
     * removes unused servers, rebuilds the table, saves and checks each moved test case, and sets
     * reassigned.
     */
    private void updateReservations(StringBuilder existingBadAddresses, ArrayList<NodeIpEnumerator>[] nodeList,
    		Map<Integer, ArrayList<NodeIpEnumerator>> normalize) 
    {
    	if (!state.copyOverrides) {
            normalizeTestCases(existingBadAddresses, normalize, state.keepExisting);
    	}
		
        for (TestDataFileRef stp : state.addedServers) 
        {
            // The table index of the added server becomes the index stored in a newly created
            // reservation.
            int idx = state.scriptModel.indexOfServerId(stp.getId());
            TsPhyReservationInfo phyRes = null;
            
            for (TsPhyReservationInfo pr : state.scriptModel.reservedPorts) 
            {
                if (pr.getTsId() == stp.getId()) 
            	{
                    phyRes = pr;
                    ClientLog.log("TsReassignW.added/found PhyRes " + stp);
                    break;
                }
            }
            
            // An added server with no reservation gets an empty entry, so the copying loop below
            // can find it as a target.
            if (phyRes == null) 
            {
                phyRes = new TsPhyReservationInfo();
                phyRes.setTsInfo(idx, stp.getId(), stp.getName());
                state.scriptModel.reservedPorts.add(phyRes);
                ClientLog.log("TsReassignW.adding " + stp);
            }
        }
        
        if (state.copyOverrides || state.addedServers.size() > 0) 
        {
            Set<Integer> addedSet = new HashSet<Integer>();
            TsPhyReservationInfo originalPrs;
            
            for (TestDataFileRef t: state.addedServers) {
                addedSet.add(t.getId());
            }
            for (int i = 0; i < state.newServers.length; ++i) 
            {
                int oldId       = state.oldServers[i].getId();
                // sourcePrs holds the old server's original reservations and originalPrs the new
                // server's; either may be null.
                TsPhyReservationInfo sourcePrs = state.originalReservations.get(oldId);
                originalPrs = state.originalReservations.get(state.newServers[i].getId());

                if (sourcePrs == null) {
            		ClientLog.log("TsReassignW.ChgTss couldn't find source " + state.oldServers[i]);
                	continue;
                }

                TestDataFileRef stp = state.newServers[i];
                TsPhyReservationInfo targetPrs = null;
                
                for (TsPhyReservationInfo prs : state.scriptModel.reservedPorts) 
                {
                    if (prs.getTsId() == stp.getId()) 
                	{
                        targetPrs = prs;
                        break;
                    }
                }
                
                // Skip when the new server has no entry in reservedPorts, or when overrides are
                // not copied and the server was not added in this run. For example, an
                // already-reserved server receiving a test case is left as is unless copyOverrides
                // is set.
                if (targetPrs == null || !state.copyOverrides && !addedSet.contains(stp.getId())) 
                {
                    if (state.copyOverrides) {
                		ClientLog.log("TsReassignW.ChgTss couldn't find target " + stp);
                    }
                    continue;
                }
                
                if (!state.copyOverrides) 
                {            	
                	// With no original reservations for the new server, one is built from its node
                	// IPs, keeping only those whose names appear in the old server's reservations,
                	// in the new server's node order.
                	if (originalPrs == null) 
                	{                		
                        TsInfo tsInfo = state.tsInfos.get(targetPrs.getTsId());
                        
                        if (tsInfo != null && tsInfo.getNodeIps() != null) 
                    	{
                            originalPrs = new TsPhyReservationInfo();
                            
                            for (TsPhyInfo srcTpi : tsInfo.getNodeIps()) 
                            {
                                for (TsPhyInfo dstTpi : sourcePrs.getReservations()) 
                                {
                                    if (srcTpi.getName().equals(dstTpi.getName())) 
                                	{
                                        originalPrs.getReservations().add(new TsPhyInfo(srcTpi));
                                        break;
                                    }
                                }
                            }
                        }
                	}

                	// The target's reservations and routes are replaced wholesale, not merged.
                	if (originalPrs != null)
                    {
                        ClientLog.log("TsReassignW.using original overrides defined for " + stp);
                        targetPrs.getReservations().clear();
                        targetPrs.getRoutes().clear();
                        targetPrs.getReservations().addAll(originalPrs.getReservations());
                        targetPrs.getRoutes().addAll(originalPrs.getRoutes());
                    }

                	TsInfo tsInfo = state.tsInfos.get(state.newServers[i].getId());
                	// The reservation now current for the new server is applied to row i's
                	// enumerators.
                	TsPhyReservationInfo phyRes = (tsInfo == null ? null : findReservation(tsInfo));
                    if (phyRes != null) {
                        NodeIpEnumerator.applyPhys(nodeList[i], phyRes.getReservations(), existingBadAddresses);
                    }
                }
                else 
                {
        			// With copyOverrides, the target takes the old server's reservations and
        			// routes as they are.
        			ClientLog.log("TsReassignW.overriding " + stp + " with " + state.oldServers[i]);
            		targetPrs.getReservations().clear();
            		targetPrs.getRoutes().clear();
            		targetPrs.getReservations().addAll(sourcePrs.getReservations());
            		targetPrs.getRoutes().addAll(sourcePrs.getRoutes());
                }
            } // for each newServer
        } // if copying overrides or servers were added to the move list
        
        
        // Every server holding original reservations that is neither a new server nor already
        // listed as removed is added to removedServers.
        if (state.removeUnused) 
        {
            for (Integer tsId : state.originalReservations.keySet()) 
            {
                boolean keep = true;
                for (TestDataFileRef sel : state.newServers) 
                {
                    if (tsId.intValue() == sel.getId()) 
                	{
                        keep = false;
                        break;
                    }
                }
                if (keep) 
                {
                    for (TestDataFileRef rem : state.removedServers) 
                    {
                    	if (rem.getId() == tsId.intValue()) 
                    	{
                            keep = false;
                            break;
                        }
                    }
                    if (keep) 
                	{
                    	ClientLog.log("TsReassignW.marking for removal TS ID:" + tsId);
                        state.removedServers.add(new TestDataFileRef(tsId.intValue(), state.originalReservations.get(tsId).getTsName())); 
                    }
                }
            }
        }
        
        
        // For each removed server, its reservation entry is deleted (removeUnused) or kept with
        // index -1. It leaves removedServers when removeUnused is set or an entry was found.
        for (Iterator<TestDataFileRef> iter = state.removedServers.iterator(); iter.hasNext();) 
        {
        	TestDataFileRef rem = iter.next();
            TsPhyReservationInfo phyRes;
            boolean found = false;
            
            for (Iterator<TsPhyReservationInfo> it = state.scriptModel.reservedPorts.iterator(); it.hasNext();) 
            {
                phyRes = it.next();
                if (phyRes.getTsId() != rem.getId()) {
                    continue;
                }
                if (state.removeUnused) 
            	{
                    it.remove();
                    ClientLog.log("TsReassignW.removing " + rem);
                } 
            	else {
                    phyRes.setTsInfo(-1, rem.getId(), rem.getName());
    		        ClientLog.log("TsReassignW.settingUnused " + rem);
                    found = true;
                }
                break;
            }
            
            if (state.removeUnused || found) 
            {
                iter.remove();
            }
        }
        
        // Only servers without a current entry are left at this point, and only when removeUnused
        // is off; their original reservations are put back with index -1.
        for (TestDataFileRef rem : state.removedServers) 
        {
            TsPhyReservationInfo phyRes = state.originalReservations.get(rem.getId());
            
            if (phyRes != null) 
            {
                state.scriptModel.reservedPorts.add(phyRes);
                phyRes.setTsInfo(-1, rem.getId(), rem.getName());
		        ClientLog.log("TsReassignW.maintaining " + rem);
            }
        }

        // The table is rebuilt before the save and check events, so row indexes refer to the
        // updated table.
        state.scriptModel.rebuildTable();
        
        // Save and validate the moved test cases after the reservation
        for (int i = 0; i < state.testCases.length; ++i) 
        {
            // Only rows that actually changed server are saved and checked; rows without server
            // info are skipped silently.
            if (null == state.newServers[i] || state.newServers[i].equals(state.oldServers[i])) {
                continue;
            }

            TsInfo tsInfo = state.tsInfos.get(state.newServers[i].getId());
            
            if (null != tsInfo) 
            {
                ScheduleEntry si = state.testCases[i];
                int row = state.scriptModel.indexOfScriptRow(state.testCases[i]);
                listener.actionPerformed(new ActionEvent(si, row, "saveCurrentTestCaseInfo"));
                ClientLog.log("TsReassignW.validating " + si);
                listener.actionPerformed(new ActionEvent(tsInfo, row, "checkParameters"));
            }
        }
        
        state.reassigned = true;
    }

    /**
     * Reserves ports from the user's selections or overrides, optionally rewrites IP addresses,
     * then saves and checks each moved test case and shows the execution log. Back and Cancel are
     * disabled and Next becomes "Close", so the next press ends the wizard.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void applyPortReservations(StringBuilder existingBadAddresses, ArrayList<NodeIpEnumerator>[] nodeList, Map<Integer, ArrayList<NodeIpEnumerator>> normalize) 
    {
		wizard.backButton.setEnabled(false);
		wizard.cancelButton.setEnabled(false);		
        wizard.nextButton.setText("Close");
        // With existing reservations this pass counts as the executed one.
        boolean executed = state.originalReservations.size() > 0;
        
        if (state.updateIps || executed) 
        {
        	normalizeTestCases(existingBadAddresses, normalize, state.keepExisting);        	
        } 

        // Entered when a port selection exists or on the executed pass. applyPortOverrides is
        // evaluated first and fills portOverrides as a side effect, even when the selections-only
        // branch then runs.
        if (state.selectedIndex >= 0 || executed)
        {	
        	if (!applyPortOverrides() && !executed)
        	{
                existingBadAddresses.append("\nUpdating Ports based on user selection\n");
                PortSelectPage.applySelections(state, existingBadAddresses);
                existingBadAddresses.append("\n\n");
        	} 
        	else 
        	{
                existingBadAddresses.append("\nUpdating Ports based on user selection\n");
            	// Element i of the result is a Map whose values become the reservations of
            	// portGroups element i, so both lists must have the same order and length. Every
            	// group's new server must have info in tsInfos for the name lookup.
            	List newReservations = PortSelectPage.applySelections(state, existingBadAddresses);
            	existingBadAddresses.append("\n\n");
                state.scriptModel.autoStartEnabled = true;
                // Existing reservations are replaced by exactly one entry per port group, indexed
                // by group position, and the owner is then asked to reserve them.
                state.scriptModel.reservedPorts.clear();
                int i = 0;

                for (ReassignState.PortGroup pg : state.portGroups) 
                {
                	ArrayList prc = new ArrayList(((Map) newReservations.get(i)).values());
                    TsPhyReservationInfo phyRes = new TsPhyReservationInfo();
                    phyRes.setTsInfo(i, pg.newServerId, state.tsInfos.get(pg.newServerId).getName());
                    List tmpPorts = phyRes.getReservations();
                    tmpPorts.clear();
                    tmpPorts.addAll(prc);
                    state.scriptModel.reservedPorts.add(phyRes);
                    i++;
				}
                
                listener.actionPerformed(new ActionEvent(listener, 0, "reserve_ports")); 
        	}
        }
        state.scriptModel.rebuildTable();

        if (state.updateIps) {
        	existingBadAddresses.append("\nAutomatically updating IP Addresses based on new Port-Subnets\n\n");
        }
        
        // Save and validate the moved test cases after the reservation
        for (int i = 0; i < state.testCases.length; ++i) 
        {
            // This filter differs from applyChanges: on the executed pass, rows staying on their
            // server are saved and checked too.
            if (null == state.newServers[i] || (state.originalReservations.size() > 0 && !executed && state.newServers[i].equals(state.oldServers[i]))) 
            {
                continue;
            }

            TsInfo tsInfo = state.tsInfos.get(state.newServers[i].getId());
            
            if (tsInfo != null) 
            {
                ScheduleEntry si = state.testCases[i];
                int row = state.scriptModel.indexOfScriptRow(state.testCases[i]); 
                listener.actionPerformed(new ActionEvent(si, row, "saveCurrentTestCaseInfo"));                
                
                if (state.updateIps) 
                {
                	try {
                		List<TsPhyInfo> phys = tsInfo.getNodeIps();
                	
                		// This call repeats the same puts into portOverrides. When overrides exist
                		// or on the executed pass, addresses come from network profiles using the
                		// server's current reservation, falling back to its node IPs; otherwise
                		// the node IPs are applied directly.
                		if (applyPortOverrides() || executed)
                		{
                			TsPhyReservationInfo phyRes = findReservation(tsInfo);
                			if (phyRes != null) {
                				phys = phyRes.getReservations();
                			}
                			NodeIpEnumerator.applyProfiles(tsInfo.getId(), nodeList[i], phys, tsInfo.getNetworkProfiles(), state.portOverrides, existingBadAddresses);
                		} 
                		else 
               		{
                			NodeIpEnumerator.applyPhys(nodeList[i], phys, existingBadAddresses);
               		}
                	} catch (Exception ee) {
                    	AppLogger.getInstance().logError("applyEnumeration:\n" + AppLogger.getStackTrace(ee));
                    	ClientLog.log("TsReassignW.applyEnumeration error " + ee);
                		existingBadAddresses.append("\nThere was an error for " + si + "\n\n");
                    }    	
            	}
                
                ClientLog.log("TsReassignW.validating " + si);
                listener.actionPerformed(new ActionEvent(tsInfo, row, "checkParameters"));
            } 
            else 
            {
                existingBadAddresses.append("Failed to retrieve TS information from TAS for " + state.newServers[i] + "\n");
            }
        }

        if (executed) {
        	state.executed = true;
        }
        
        // A non-empty log is shown on the warnings panel under the "Close" label; an empty log
        // closes the wizard at once.
        if (existingBadAddresses.length() > 0) 
        {
            ClientLog.log("TsReassignW.Updated");
            wizard.showPanel(warningPanel);
            wizard.setTitle("TS Reassignment Wizard Page 3, Execution Log");
            warningArea.setText(existingBadAddresses.toString());
            warningArea.setCaretPosition(0);
        } 
        else 
        {
        	ClientLog.log("TsReassignW.NothingUpdated");
        	resetState();
        }    	
	}

	/**
	 * Normalizes each server id's enumerators: against the server's known ports when they exist,
	 * otherwise among the test cases themselves. Each group has its own error handling, so one
	 * failure does not stop the others.
	 */
	private void normalizeTestCases(StringBuilder existingBadAddresses, Map<Integer, ArrayList<NodeIpEnumerator>> normalize, boolean keepExisting) 
    {
        for (Integer tsId : normalize.keySet()) 
        {
        	try 
        	{
	            final ArrayList<NodeIpEnumerator> lst = normalize.get(tsId);
	            
	            if (lst == null) {
	                continue;
	            }
	    
	            final TsInfo tsInfoOriginal = state.tsInfos.get(tsId);
	            final List<TsPhyInfo> originalPorts = getPhysForTs(tsInfoOriginal);
	            
	            // When tsInfoOriginal is null, the && stops before the size check, so a null port
	            // list is never dereferenced.
	            if (tsInfoOriginal != null && originalPorts.size() > 0) {
	                // Make test cases originally on the same test server use the same ports
	                // after they move.
		            ClientLog.log("TsReassignW.normalizing against original TS IP pools");
	                existingBadAddresses.append(tsInfoOriginal + ": Normalizing test cases against original TS IP pools\n\n");
	            	NodeIpEnumerator.normalize(lst, originalPorts, existingBadAddresses, keepExisting);
	            	ClientLog.log(NodeIpEnumerator.describe(lst));
	            } 
	            else 
	            {
	            	ClientLog.log("TsInfo or phys not found for id=" + tsId);
	                existingBadAddresses.append("TsInfo or phys not found for id=" + tsId + "\n");
		            ClientLog.log("TsReassignW.normalizing against test cases on same original TS");
	                existingBadAddresses.append(tsInfoOriginal + ": Original TS ports unknown, normalizing test cases against others on same original TS\n\n");
		            NodeIpEnumerator.normalizeAmong(lst);
	                ClientLog.log(NodeIpEnumerator.describe(lst));
	            }
        	} catch (Exception ee) {
        		existingBadAddresses.append("Unable to Normalize test cases\n");
            	AppLogger.getInstance().logError("normalizeTestCases:\n" + AppLogger.getStackTrace(ee));
        		ClientLog.log("TsReassignW.normalizeTestCases error " + ee);
        	}        		
        }
    }

	/**
	 * Picks the port list used for normalization. It looks first in the current reservedPorts,
	 * then in the original reservations (both only when original reservations exist), then falls
	 * back to the server's node IPs. It returns null only when tsInfo is null.
	 */
	private List<TsPhyInfo> getPhysForTs(final TsInfo tsInfo) 
	{
		List<TsPhyInfo> originalPorts = null;
		if (tsInfo != null)
		{
			if (state.originalReservations.size() != 0) 
			{
				for (TsPhyReservationInfo tp : state.scriptModel.reservedPorts) 
				{
					if (tsInfo.getId() == tp.getTsId()) 
					{
						originalPorts = tp.getReservations();
						break;
					}
				}
				
				if (originalPorts == null)
				{
					for (TsPhyReservationInfo tp : state.originalReservations.values()) 
					{
						if (tsInfo.getId() == tp.getTsId()) 
						{
							originalPorts = tp.getReservations();
							break;
						}
					}
				}
			}
			
			if (originalPorts == null) 
			{
				originalPorts = tsInfo.getNodeIps();
			}			
		}
		return originalPorts;
	}

	/**
	 * Returns the first current reservation whose server id matches, or null when none matches or
	 * tsInfo is null.
	 */
	private TsPhyReservationInfo findReservation(TsInfo tsInfo) 
	{
		TsPhyReservationInfo found = null;
		
		if (tsInfo != null)
		{
			for (TsPhyReservationInfo tp : state.scriptModel.reservedPorts) 
			{
				if (tsInfo.getId() == tp.getTsId()) 
				{
					found = tp;
					break;
				}
			}
		}
			
		return found;
	}

	/**
	 * Fills portOverrides from each group's non-blank overrides and reports whether any was set.
	 * Entries already in the map are not cleared first.
	 */
	private boolean applyPortOverrides()
	{
    	int i;
    	boolean overrideSelected = false;
        
    	for (ReassignState.PortGroup pg : state.portGroups) 
    	{
    		i = 0;
    		for (String s : pg.overrides) 
    		{
    			if (s != null && !"".equals(s)) 
    			{
    				// The key joins the server id and the target port at the same index, for
    				// example server 30 and "eth1" give "30eth1".
    				state.portOverrides.put(pg.newServerId + (String) pg.targetPorts.get(i), s);
    				overrideSelected = true;
    			}
    			++i;
    		}
    	}
    	
    	return overrideSelected;
	}
}
