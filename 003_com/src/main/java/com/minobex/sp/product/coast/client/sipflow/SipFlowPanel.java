/*
 * Edits the SIP message flows of one interface in a Swing panel: a flow table on top, and below it
 * a split between the message list of the selected flow and a message editor. The flows list is
 * filled from DefaultSipFlowStore at construction. set replaces its entries from a variable map,
 * and validate writes them back under keys built from varPrefix and baseVarname with a 1-based
 * index. Selecting a table row makes that flow current, and selecting a message shows it in the
 * editor; in both cases pending editor edits are committed first. Toolbar buttons open and save
 * flow templates through the repository, and can move the editor split into a modal dialog. Most
 * handlers end in enableFields, which syncs enabled and editable states with the current flow.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.comm.sip.SipFlowInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.ModelWidgetInterface;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;

/**
 * The panel is its own listener for the toolbar buttons, the use-default checkbox, flow table
 * actions, property changes and message list selection, so actionPerformed dispatches on the event
 * source.
 */
public final class SipFlowPanel extends JPanel implements ModelWidgetInterface, SipFlowEditorPanel.SipFlowEditor, ActionListener, PropertyChangeListener, ListSelectionListener
{
	/**
	 * Supplies the interface name, interfaceIndex, varPrefix and baseVarname that build map keys
	 * and pick the default flow store.
	 */
	private final SipFlowEditorPanel.Attr attr;
	/**
	 * validate does its work only while this is 0.
	 */
	private int displayState;
	
	/**
	 * Static, so it is shared by every panel instance; it stays null until the first undocked
	 * dialog closes, and later dialogs reopen at that size.
	 */
	private static Dimension lastDialogSize = null;
	/**
	 * Starting divider position of mainSplit in pixels; it is saved before undocking and restored
	 * after docking back.
	 */
	private int dividerLocation = 120;
	/**
	 * Kept separate from Swing's enabled flag; enableFields enables controls only when both are
	 * true.
	 */
	private boolean widgetEnabled = true;
	
	// Identity
	private int flowId = 0;
	/**
	 * Stays -1 until a flow is selected or a template is opened or saved; an empty templateName
	 * makes openTemplate pass no library hint.
	 */
	private int libraryId = -1;
	private String templateName = "";
	
	// Flow state
	private final ArrayList<P_SipFlow> flows = new ArrayList<>();
	/**
	 * Null means no flow row is selected, and most methods check for that before touching it.
	 */
	private P_SipFlow currentFlow = new P_SipFlow();
	/**
	 * Holds the list entry being replaced during the loop in set.
	 */
	private P_SipFlow listedFlow = null;
	/**
	 * The message currently shown in the editor; refreshMessageSelection compares it by reference
	 * to decide whether to commit and switch.
	 */
	private P_SipFlow.Msg currentMessage = null;
		
	// UI Swing Components
	private final JPanel centerPanel = new JPanel();
	private final JToolBar toolBar = new JToolBar();
	private final JButton openButton = new JButton();
	private final JButton saveButton = new JButton();
	/**
	 * Read-only field that paints a light grey hint when empty.
	 */
	private final JTextField nameField = new JTextField() {
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            // The hint is drawn after super.paint so it sits over the empty field, 2 px from the
            // left and 5 px above the bottom; the old colour is restored for later painting.
            if(getText().length() == 0)
            {
                Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Last Saved/Opened SIP Flow Template (none)", 2, getHeight() - 5);
                g.setColor(color);
            }
        }
    };
	private final JButton undockButton = new JButton();
	private JSplitPane editorSplit = new JSplitPane();
	private SipMessageEditor messageEditor;
	private MessageListPanel messageListPanel = new MessageListPanel();
	private JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	/**
	 * Gets the same list object as flows; flows is initialized first because field initializers
	 * run in declaration order.
	 */
	private FlowTablePanel flowTablePanel = new FlowTablePanel(this.flows, this);

	public SipFlowPanel()
	{
		// Uses a default Attr.
		this(new SipFlowEditorPanel.Attr());
	}
	
	public SipFlowPanel(SipFlowEditorPanel.Attr attr)
	{
		this.attr = attr;
		
		currentFlow.interfaceName = attr.getInterfaceName();
		// Built here rather than at the field because it needs attr.interfaceIndex.
		messageEditor = new SipMessageEditor(attr.interfaceIndex);
		flows.add(currentFlow); // initialize

        // Load default flows. Do not assign to the flows variable, as there maybe
        // references held to it from the FlowTablePanel. Instead, populate it and
        // keep it's reference.
        loadDefaultFlows();

 		// A failure while building the layout is only printed, so the panel is still constructed.
 		try
		{
            jbInit();
        }
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	private static final Insets toolBarMargin = new Insets(1, 1, 1, 1);
	private static Dimension buttonSize = new Dimension(25, 20);
	private static Insets buttonMargin = new Insets(0, 0, 0, 0);
	
	/**
	 * Builds the layout. centerPanel holds the toolbar (north) and the message list (center).
	 * editorSplit puts centerPanel on the left and the editor on the right. The vertical mainSplit
	 * puts the flow table on top and editorSplit below.
	 */
	private void jbInit()
	{
		setPreferredSize(new Dimension(755, 450));
		this.setLayout(new BorderLayout(0, 0));

		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(messageListPanel, BorderLayout.CENTER);
	    
	    // Top Bar

		centerPanel.add(toolBar, BorderLayout.NORTH);
		toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
		toolBar.setFloatable(false);
	
		StyleUtil.Apply(openButton);
		toolBar.add(openButton);
		openButton.setIcon(Icons.OPEN_ICON_16);
		openButton.setMnemonic('O');
		openButton.addActionListener(this);
		
		StyleUtil.Apply(saveButton);
		toolBar.add(saveButton);
		saveButton.setIcon(Icons.SAVE_ICON_16);
		saveButton.setMnemonic('S');
		saveButton.addActionListener(this);
		
		toolBar.addSeparator();
		toolBar.add(nameField);
		toolBar.add(Box.createGlue());
		StyleUtil.Apply(undockButton);
		toolBar.add(undockButton);
		undockButton.setIcon(Icons.UNDOCK_16);
		undockButton.setMnemonic('D');
		undockButton.addActionListener(this);
		// The name field is only written by code: selection, open and save.
		nameField.setEditable(false);
		
		undockButton.setPreferredSize(buttonSize);
		undockButton.setMargin(buttonMargin);

        openButton.setPreferredSize(buttonSize);
		openButton.setMargin(buttonMargin);

        saveButton.setPreferredSize(buttonSize);
		saveButton.setMargin(buttonMargin);
		
		toolBar.setMargin(toolBarMargin);
		
		openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Flow Template (Alt-O)"));
		saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Flow as a Template (Alt-S)"));
		nameField.setToolTipText(Strings.InBoldHtml("Displays the last opened/saved SIP Flow Template"));
		undockButton.setToolTipText(Strings.InBoldHtml("Pop out the SIP Flow into a resizable dialog"));
		
		// Main Layout
		editorSplit.setResizeWeight(0.5);
		editorSplit.setDividerSize(5);
		editorSplit.setLeftComponent(centerPanel);
		// Message list selections come back through valueChanged into refreshMessageSelection.
		messageListPanel.messageList.addListSelectionListener(this);

		editorSplit.setRightComponent(messageEditor);
		editorSplit.setDividerLocation(.3);
			
		// Checkbox toggles reach the useDefaultBox branch of actionPerformed.
		messageListPanel.useDefaultBox.addActionListener(this);

		// Main Editor controls
		openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Script Template (Alt-O)"));
		saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Script as a Template (Alt-S)"));
		nameField.setToolTipText(Strings.InBoldHtml("Displays the last SIP Script name (And last saved template library/name)"));
		undockButton.setToolTipText(Strings.InBoldHtml("Pop out the selected SIP Script into a resizable dialog"));

		mainSplit.setRightComponent(editorSplit);
		mainSplit.setLeftComponent(flowTablePanel);

        // The new object is not an element of flows, so the first row selection goes through the
        // full switch path in selectFlow instead of the same-flow branch.
        currentFlow = new P_SipFlow(attr.getInterfaceName());
		add(mainSplit);
		mainSplit.setDividerLocation(dividerLocation);

		// F1 and Ctrl+F1 open the help page in a new browser target whenever focus is anywhere
		// inside this panel.
		AbstractAction helpAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				MainMenu.getInstance().loadWebPage("help/params/ims/isup_flow_panel.htm#SIP_Messages", "_blank");
			}
		};
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
		getActionMap().put("openHelp", helpAction);
	}

	@Override
	public final void setDisplayState(int m)
	{
		this.displayState = m;
	}
	
	/**
	 * Walks the existing slots only, so the number of flows never changes. Slot i reads key
	 * varPrefix+baseVarname+(i+1); with prefix "p" and base "Flow", slot 0 reads "pFlow1". A value
	 * that DataUtil turns into null leaves that slot as it was. Otherwise a new P_SipFlow is built
	 * with the panel's interface name and the slot's id and notes, reconciled by UpdateSipFlow
	 * (errors are only logged) and stored in the slot.
	 */
	@Override
	public final void set(Map varMap)
	{
		final int count = flows.size();
		for (int i = 0; i < count; ++i)
		{
			listedFlow = flows.get(i);

            Object flowObj =  varMap.get(this.attr.varPrefix + this.attr.baseVarname + (i+1));
			P_SipFlow flow = DataUtil.GetP_SipFlow(flowObj);
			if (flow != null)
			{
				P_SipFlow compFlow = new P_SipFlow(flow);
				compFlow.interfaceName = this.attr.getInterfaceName();
                if (listedFlow != null)
                {
                    // Identity and notes come from the list entry, not from the map value.
                    compFlow.id = listedFlow.id;
                    compFlow.notes = listedFlow.notes;
                }
				String err = SipFlowEditorPanel.UpdateSipFlow(compFlow, listedFlow);
                if (err != null)
                {
                    ClientLog.log("ISTFEPI.updateFlow changed: " + err);
                }
				// Replace existing
				flows.set(i, compFlow);
			}
		}

		// The table is redrawn once, after all slots are replaced.
		flowTablePanel.model.fireTableDataChanged();

		openButton.setToolTipText(Strings.InBoldHtml("Open an existing SIP Script Template (Alt-O)"));
		saveButton.setToolTipText(Strings.InBoldHtml("Save selected SIP Script as a Template (Alt-S)"));
		nameField.setToolTipText(Strings.InBoldHtml("Displays the last SIP Script name (And last saved template library/name)"));
		undockButton.setToolTipText(Strings.InBoldHtml("Pop out the selected SIP Script into a resizable dialog"));
		
		// The slot entries are new objects now. Resetting currentFlow makes selectCurrentRow load
		// the selected row's new entry instead of matching a stale reference.
		currentFlow = new P_SipFlow(attr.getInterfaceName());

		// The first call switches to the selected row. enableFields then runs, and the second call
		// hits the same-flow branch, which rereads the name field and checkbox from the flow.
		selectCurrentRow();
		this.invalidate();
		enableFields();
		selectCurrentRow();
	}

	@Override
	public final int getCurrentMessageFlowId()
	{
		// Returns 0 when no flow is current, even if flowId still holds an older value.
		return currentFlow != null ? this.flowId : 0;
	}

	@Override
	public final void setMessageFlow(int id)
	{
		// The id argument is ignored; the call is only logged.
		ClientLog.log("ISTFEPI.WRONG setting flow ID not supported");
	}

	@Override
	public final void setNumberOfSubscribers(int n) {}

	@Override
	public final void filterSuperFlow(Map<String, Boolean> iTypes) {}

	@Override
	public final void setFileTransferringInfo(ArrayList<String> dirs, String[] filetypes) {}

	@Override
	public final void filterActions(Map<String, Boolean> actionTypes) {}

	@Override
	public final void setOdcMode(boolean mode)
	{
		throw new RuntimeException("Not Supported");
	}

	@Override
	public final void setSupplementaryEnabled(boolean mode)
	{
		throw new RuntimeException("Not Supported");
	}

	/**
	 * Mutates the list in place so the list held by the flow table stays valid. If the store
	 * fails, the list is left empty and the failure is only logged.
	 */
	private void loadDefaultFlows()
	{
		flows.clear();
		try
		{
            var fs = DefaultSipFlowStore.Instance(this.attr.interfaceIndex);
            var sipFlows = fs.getAllFlows();
			flows.addAll(sipFlows);
		}
		catch (Exception ex)
		{
			ClientLog.log("ISTFEPI.setDefaults unable to load SIP Flows");
		}
	}

	@Override
	public final void setGeneratedFiles(ArrayList<String> flist) {}

	@Override
	public final void setWidgetEnabled(boolean widgetEnabled, boolean parentEnabled)
	{
		// parentEnabled goes to Swing's enabled flag and widgetEnabled is kept for enableFields;
		// neither triggers a refresh here.
		this.setEnabled(parentEnabled);
		this.widgetEnabled = widgetEnabled;
	}

	/**
	 * Returns an error text or null. The table's selected row is passed straight through, and
	 * selectFlow uses it as an index into flows.
	 */
	private String selectCurrentRow()
	{
		return selectFlow(flowTablePanel.table.getSelectedRow());
	}

	/**
	 * Handles three cases: no selection, which clears the editor side; reselecting the current
	 * flow, which only rereads name and checkbox; and switching, which commits edits first. A
	 * commit error is returned and the switch is abandoned.
	 */
	private String selectFlow(int viewIndex)
	{
		// No flow selected
		if(viewIndex < 0)
		{
			if (currentFlow == null)
			{
				return null;
			}

			String err;
			// Edits of the flow being left must commit first; on error, the current flow stays in
			// place.
			if ((err = messageEditor.commitEdits()) != null)
			{
				return err;
			}

			// The leaving flow's use-default choice is taken from the checkbox before the list is
			// pointed at an empty placeholder flow.
			this.currentFlow.useDefault = messageListPanel.useDefaultBox.isSelected();
			currentFlow = null;
			messageListPanel.setFlow(new P_SipFlow(attr.getInterfaceName()));
			messageListPanel.useDefaultBox.setSelected(true);
			messageListPanel.setEnabled(false);
			messageListPanel.refresh();
			nameField.setText("");
		}
		else // User selected existing flow
		{
			P_SipFlow flow = flows.get(viewIndex);
			// Compared by reference, so only the very object in currentFlow counts as the same
			// flow.
			if(flow == currentFlow)
			{
				// User selected the same flow they already had open, so typically we want to refresh the data
				// Just read out the old properties and return
				this.libraryId = currentFlow.library;
				this.templateName = currentFlow.name;
				// The name field shows "library/template" only when both a template name and a
				// known library exist.
				LibraryInfo lib = ConfigInfoCache.getInstance().getLibrary(libraryId);
				if(templateName.length() > 0 && lib != null)
				{
					nameField.setText(lib.toString() + "/" + templateName);
				}
				else
				{
					nameField.setText("");
				}

				messageListPanel.useDefaultBox.setSelected(currentFlow.useDefault);
				return null;
			}

			// A list element can be null; that is reported as an error instead of being selected.
			if (flow == null)
			{
				return "Invalid selection";
			}

			if(currentFlow != null)
			{
				String err;
				if ((err = messageEditor.commitEdits()) != null)
				{
					// On a commit failure the table row of the flow still being edited is
					// reselected, so table and editor agree.
					int modelIndex = flows.indexOf(currentFlow);
					flowTablePanel.table.setRowSelectionInterval(modelIndex, modelIndex);
					return err;
				}

				this.currentFlow.useDefault = messageListPanel.useDefaultBox.isSelected();
			}

			currentFlow = flow;
			this.flowId = currentFlow.id;
			this.libraryId = currentFlow.library;
			this.templateName = currentFlow.name;
			// The message list is repointed and enabled for the new flow before the name field is
			// updated.
			messageListPanel.setFlow(currentFlow);
			messageListPanel.useDefaultBox.setSelected(currentFlow.useDefault);
			messageListPanel.setEnabled(true);
			messageListPanel.refresh();

			LibraryInfo lib = ConfigInfoCache.getInstance().getLibrary(currentFlow.library);
			if (currentFlow.name.length() > 0 && lib != null)
			{
				nameField.setText(lib.toString() + "/" + currentFlow.name);
			}
			else
			{
				// Falls back to the bare flow name when the library is unknown or the name is
				// empty.
				nameField.setText(currentFlow.name);
			}
		}
		
		// Keeps the editor in step with whichever message is selected in the list now shown.
		refreshMessageSelection();
		return null;
	}

	/**
	 * Returns one name per flow slot, in list order; empty or repeated names are included as they
	 * are.
	 */
	public final ArrayList<String> getScripts()
	{
        var scriptNames = new ArrayList<String>();

        for(P_SipFlow o : this.flows)
        {
            scriptNames.add(o.name);
        }
        return scriptNames;
	}

	@Override
	public final void enableFields()
	{
		// Every control is first set to the combined enabled state, then narrowed below.
		boolean enabled = this.widgetEnabled && isEnabled();

		// Set everything enabled/disabled
		SSEJFrame.EnableComps(this, enabled);

		// Without a current flow that has a positive id, the editor is cleared and read-only and
		// the message list is disabled. The toolbar stays usable only if some flow is current.
		if ((this.flowId <= 0) || (currentFlow == null) || (currentFlow.id <= 0))
		{
			SSEJFrame.EnableComps(toolBar, currentFlow != null);
			flowTablePanel.setEnabled(this.widgetEnabled && isEnabled());
			flowTablePanel.refresh();
			messageEditor.setEditState(false, false);
			messageEditor.showMessage(currentFlow, -1, null);
			messageListPanel.setEnabled(false);
			messageListPanel.refresh();
		}
		else
		{
			// A checked use-default box keeps the editor read-only even when the panel is enabled.
			if (messageListPanel.useDefaultBox.isSelected())
			{
				messageEditor.setEditState(false, false);
			}
			else
			{
				messageEditor.setEditState(this.widgetEnabled, this.isEnabled());
			}
			messageEditor.showMessage(currentFlow, -1, null);

			messageListPanel.setEnabled(true);
			messageListPanel.refresh();

			SSEJFrame.EnableComps(toolBar, currentFlow != null);
			flowTablePanel.setEnabled(this.widgetEnabled && isEnabled());
			flowTablePanel.refresh();

			// When a message is selected it is shown and the method returns early, so the split
			// enabling at the end is skipped.
			int index = messageListPanel.selectedIndex();

			if (index >= 0)
			{
				P_SipFlow.Msg message = (P_SipFlow.Msg) currentFlow.messages.get(index);
				if (message != null)
				{
					messageEditor.showMessage(currentFlow, index, message);
					return;
				}
			}
		}

		editorSplit.setEnabled(true);
		mainSplit.setEnabled(true);
	}
		
	@Override
	public final String validate(Map varMap)
	{
		// Writes nothing and returns null unless the panel is enabled, displayState is 0 and
		// interfaceIndex is 2 or 10. The index also picks the slot count, and flows must hold at
		// least that many entries for flows.get to succeed.
		if (!isEnabled() || this.displayState != 0 || ((this.attr.interfaceIndex != 2) && (this.attr.interfaceIndex != 10)))
		{
			return null;
		}
		final int count = this.attr.interfaceIndex == 2 ? SipFlowEditorPanel.MaxNcFlows : SipFlowEditorPanel.MaxNcIsupFlows;

		String err;
		if (currentFlow != null)
		{
		    // Commit any message edits
			if ((err = messageEditor.commitEdits()) != null)
			{
				return err;
			}

			// Update Info
			currentFlow.interfaceName = attr.getInterfaceName();
			currentFlow.library = libraryId;
			currentFlow.name = templateName;
			currentFlow.useDefault = messageListPanel.useDefaultBox.isSelected();
		}

		// Validate all flows
		P_SipFlow flow;
		// The count is written before any check, so on an error the map already holds it plus the
		// flows before the failing one; a failure in flow 3 leaves keys 1 and 2 written.
		varMap.put(this.attr.varPrefix + this.attr.baseVarname + "Cnt", String.valueOf(count));
		for (int i = 1; i <= count; ++i)
		{
			flow = flows.get(i-1);
			// Mandatory and then optional parameters of each message are checked field by field,
			// and the first field error stops validation.
			for (P_SipFlow.Msg message : (List<P_SipFlow.Msg>) (List) flow.messages)
			{
				for (P_SipFlow.IsupParameter param : (ArrayList<P_SipFlow.IsupParameter>) (ArrayList) message.mandatory)
				{
					for (P_SipFlow.IsupField field : param.fields)
					{
						if ((err = field.validate()) != null)
						{
							// Reported as "Error in flow #<i>/<notes> <param>-<field>:<error>",
							// where i is 1-based.
							return "Error in flow #" + i + "/" + flow.notes + " " + param.name + "-" + field.name + ":" + err;
						}
					}
				}
		
				for (P_SipFlow.IsupParameter param : (ArrayList<P_SipFlow.IsupParameter>) (ArrayList) message.optional)
				{
					for (P_SipFlow.IsupField field : param.fields)
					{
						if ((err = field.validate()) != null)
						{
							return "Error in flow #" + i + "/" + flow.notes + " " + param.name + "-" + field.name + ":" + err;
						}
					}
				}
			}

			// Key uses the 1-based index, matching the keys read by set.
			varMap.put(attr.varPrefix + attr.baseVarname + i, flow);
		}

		return null;
	}
	
	@Override
	public final JPanel getJPanel()
	{
		return SipFlowPanel.this;
	}

	/**
	 * Dispatches on the event source. Every branch ends in enableFields except the early returns.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (openButton == source) //======================================= OPEN TEMPLATE (PARENT)
		{
            openTemplate();
		}
        //======================================= SAVE TEMPLATE (PARENT)
        else if (saveButton == source)
        {
			final SipFlowPanel self = this;

            ClientLog.log("ISTFEPI.Save SIP Flow/Script Template");
            String err;
            // Editor edits are committed, then validate runs into a throwaway map whose only use
            // is its error result.
            err = self.messageEditor.commitEdits();
			if (err == null)
			{
                HashMap<String, Object> varMap = new HashMap<>();
                err = self.validate(varMap);
            }

            if (err != null)
            {
                showError(err, self);
            }
            else
            {
                int flowId;
                SipFlowInfo flowTemplate;
                String label;
                int libId;

                // With a positive flowId the flow is saved under that id; otherwise it is saved
                // with id 0, which needs a current flow.
                if (self.flowId > 0)
                {
                    flowId = self.flowId;
                    flowTemplate = new SipFlowInfo(self.currentFlow);
                    label = self.currentFlow.name;
                    libId = self.currentFlow.library;
                }
                else
                {
                    if (self.currentFlow == null)
                    {
                        ClientLog.log("ISTFEPI.Save SIP ODC Script Template, no selection");
                        this.enableFields();
                        return ;
                    }

                    flowId = 0;
                    flowTemplate = new SipFlowInfo(self.currentFlow);
                    label = self.currentFlow.name;
                    libId = self.currentFlow.library;
                }

                RepositoryItemInfo curItem = flowTemplate.getCommon();
                curItem.setName(label);
                curItem.setUid(libId);

                int itemType = curItem.getType();
                // meta1 carries the flow id as text; openTemplate lists only items whose meta1
                // matches the current id, so templates saved under id 5 appear only for flow 5.
                curItem.setMeta1(String.valueOf(flowId));
                curItem.setMeta2(self.attr.getInterfaceName());

                int curLibId = self.libraryId;
                // The dialog title says Flow for a positive id and Script otherwise.
                final String TITLE1 = flowId > 0 ? " Flow" : " Script";
                final String TITLE = self.attr.getInterfaceName() + TITLE1;
                RepositoryItemDialog2 dialog = new RepositoryItemDialog2(MainMenu.getMainMenu(),
                        "Save SIP " + TITLE + " ID=" + self.flowId + " Template",
                        itemType, curLibId, curItem);
                dialog.setLocationRelativeTo(MainMenu.getMainMenu());
                // A null result means the dialog was cancelled and nothing is saved.
                RepositoryItemInfo item = dialog.showModal(itemType);
                if (item != null)
                {
                    // Version, id and interface name are applied again to the item returned by the
                    // dialog before it replaces the template's common info.
                    item.setVersion("");
                    item.setMeta1(String.valueOf(flowId));
                    item.setMeta2(self.attr.getInterfaceName());

                    flowTemplate.setCommon(item);

                    self.saveTemplate(flowTemplate, false);

                    // Afterwards the panel remembers the library and name of the item the dialog
                    // returned.
                    self.libraryId = item.getUid();
                    self.templateName = item.getName();

                    LibraryInfo lib = ConfigInfoCache.getInstance().getLibrary(self.libraryId);
                    if (self.templateName.length() > 0 && lib != null)
                    {
                        self.nameField.setText(lib.toString() + "/" + self.templateName);
                    }
                    else
                    {
                        self.nameField.setText("");
                    }
                }
            }
		}
		else if (undockButton == source)
		{
			final SipFlowPanel self = this;

            ClientLog.log("ISTFEPI.ShowingAsDialog" );
            // Placeholder for the editor area; it is removed again once the dialog closes.
            JLabel placeholder = new JLabel("EDITING IN DIALOG");
            self.add(placeholder);

            // Toolbar buttons are hidden while the editor lives in the dialog.
            self.undockButton.setVisible(false);
            self.openButton.setVisible(false);
            self.saveButton.setVisible(false);
			// The editor uses a different dialog owner while undocked.
			self.messageEditor.useMainMenuOwner = false;
			self.dividerLocation = self.mainSplit.getDividerLocation();
			JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(self), "SIP Flow Editor");
			// A Swing component has one parent, so adding editorSplit here takes it out of
			// mainSplit.
			dialog.getContentPane().add(editorSplit, BorderLayout.CENTER);
			JPanel buttonPanel = new JPanel();
			dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			JButton closeButton = new JButton("Close");
			buttonPanel.add(closeButton);
			closeButton.addActionListener(new DClosure3(self, dialog));
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// Modal, so setVisible blocks until the dialog closes and the docking code below runs
			// afterwards.
			dialog.setModal(true);
			dialog.setResizable(true);
			dialog.pack();
			
			// The first undock sizes the dialog like the main window.
			if (lastDialogSize == null)
			{
				dialog.setSize(MainMenu.getInstance().getSize());
			}
			else
			{
				dialog.setSize(lastDialogSize);
			}
			dialog.setLocationRelativeTo(MainMenu.getMainMenu());
			dialog.setVisible(true);
			dialog.dispose();
            ClientLog.log("ISTFEPI.Docking");

			// The size is read after dispose and kept for the next undock.
			lastDialogSize = dialog.getSize();
			self.remove(placeholder);
			self.add(self.mainSplit);
			// editorSplit goes back as the bottom component of mainSplit.
			self.mainSplit.setRightComponent(editorSplit);
            self.undockButton.setVisible(true);
            self.openButton.setVisible(true);
            self.saveButton.setVisible(true);
            self.messageEditor.useMainMenuOwner = true;
			self.mainSplit.setDividerLocation(dividerLocation);
            // This is Container's no-argument validate, which lays the panel out again, not the
            // map-based validate above.
            self.validate();
        }
		else if (messageListPanel.useDefaultBox == source)
		{
			// A disabled checkbox always leaves the editor read-only.
			if (!messageListPanel.useDefaultBox.isEnabled())
			{
				messageEditor.setEditState(false, false);
			}
			else if (messageListPanel.useDefaultBox.isSelected() && currentFlow != null && this.flowId > 0)
			{
				// Any answer other than Yes unchecks the box and returns before enableFields runs.
				Boolean answer = Dialogs.ShowYesNo("This will reset all messages to default", "Are you sure?");
				
				if(answer != Boolean.TRUE)
				{
					messageListPanel.useDefaultBox.setSelected(false);
					return;
				}					
				
				try
				{
                    var fs = DefaultSipFlowStore.Instance(this.attr.interfaceIndex);
                    // The default flow for flowId replaces the current messages only when both
                    // have the same message count.
                    final P_SipFlow flow = fs.getDefaultSipFlow(this.flowId);
					if (flow.messages.size() == currentFlow.messages.size())
					{
						for (int i = 0; i < flow.messages.size(); ++i)
						{

                            currentFlow.messages.clear();

                            currentFlow.messages.addAll(flow.messages);

							refreshMessageSelection();
						}
                        ClientLog.log("ISTFEPI.setUseDefault updated");
					}
					else
					{
                        // On a count mismatch the messages stay unchanged and the mismatch is only
                        // logged.
                        ClientLog.log("ISTFEPI.setUseDefault msg default mismatch?");
					}
				}
				catch (Exception ex)
				{
					ClientLog.log("ISTFEPI.setUseDefault unable to load flow");
				}
			}
			else if (messageListPanel.useDefaultBox.isSelected())
			{
				this.messageEditor.setEditState(false, false);
				if (this.flowId > 0)
				{
					// OK to have a static flow?
                    ClientLog.log("ISTFEPI.setUseDefault flow ID mismatch?");
				}
			}
			else
			{
				// Unchecking lets the editor follow the panel's enabled state again.
				this.messageEditor.setEditState(this.widgetEnabled, this.isEnabled());
			}
		}
		else if (this.flowTablePanel == source)
		{
			String command = e.getActionCommand();
			if("OPEN_SCRIPT".equals(command))
			{
				openTemplate();
			}
			else if("RESET_SCRIPT".equals(command))
			{
				// After the reload, currentFlow is no longer in flows, so selectCurrentRow
				// switches to the row's fresh entry.
				this.loadDefaultFlows();
				String err = selectCurrentRow();
				if(err != null) { showError(err, this); }
			}
			else if (!"SCRIPT_SELECTED".equals(command))
			{
				// Other type of selection
				String err = selectCurrentRow();
				if(err != null) { showError(err, this); }
			}
			else
			{
				// New Sip Script selected
				String err = selectCurrentRow();
				if(err != null) { showError(err, this); }
			}
		}
		enableFields();
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent event)
	{
		refreshMessageSelection();
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent evt)
	{
		// Only a non-null "SipFlow" value changes the current flow; any other property only
		// refreshes enabled states. A value that is not a P_SipFlow fails the cast before
		// assignment and leaves currentFlow unchanged.
		if ("SipFlow".equals(evt.getPropertyName()) && evt.getNewValue() != null)
        {
			try
			{
				currentFlow = (P_SipFlow)evt.getNewValue();
				if(currentFlow != null)
				{
					this.flowId = currentFlow.id;
				}
				else
				{
					this.flowId = 0;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
        }
		enableFields();
	}

	/**
	 * Three cases: no valid message selected, a null message entry, or a different message. The
	 * shown message's edits are committed before the editor is cleared or switched.
	 */
	private void refreshMessageSelection()
	{
		final int index = messageListPanel.selectedIndex();
		
		// An index out of range for the current flow is treated the same as no selection.
		if(currentFlow == null || index < 0 || index >= currentFlow.messages.size())
		{
			if (currentMessage != null)
			{
				String err;
				if ((err = messageEditor.commitEdits()) != null)
				{
					ClientLog.log("ISTFEPI.valueChanged msg validation ERROR: " + err);
					showError(err, this);
				}
				messageEditor.showMessage(currentFlow, -1, null);
				currentMessage = null;
			}
		}
		else // Selecting a message
		{
			P_SipFlow.Msg message = (P_SipFlow.Msg) currentFlow.messages.get(index);
			
			// For a null entry the commit errors are only logged, not shown.
			if (message == null)
			{
				if (currentMessage != null)
				{
					String err;
					if ((err = messageEditor.commitEdits()) != null)
					{
						ClientLog.log("ISTFEPI.valueChanged msg validation ERROR: " + err);
					}
					messageEditor.showMessage(currentFlow, -1, null);
					currentMessage = null;
				}
				return;
			}
			// Reselecting the message already shown does nothing, so its edits are not committed
			// again.
			if (currentMessage != message)
			{
				String err;
				if ((err = messageEditor.commitEdits()) != null)
				{
					ClientLog.log("ISTFEPI.valueChanged msg validation ERROR: " + err);
					// The error is shown, but the editor still moves to the new message.
					showError(err, this);
				}
				
				messageEditor.showMessage(currentFlow, index, message);
				currentMessage = message;
			}
		}
	}

	/**
	 * Fetches template from Repository and parses it into the current flow
	 */
	private void openTemplate()
	{
        ClientLog.log("ISTFEPI.Open SIP Flow Template");

        // Non-positive ids are treated as 0 for the filter and the titles.
        final int curFlowId = this.flowId > 0 ? this.flowId : 0;

        // An empty flow with the current id, which parse fills from the fetched XML node.
        SipFlowInfo curTemplate = new SipFlowInfo(new P_SipFlow(curFlowId, new ArrayList<>()));
        curTemplate.flow.interfaceName = this.attr.getInterfaceName();

        // The current library is offered as a hint only when a template name is known; otherwise
        // null is passed.
        Integer libId = this.templateName.length() > 0 ? libraryId : null;
        final String matchFlowId = String.valueOf(curFlowId);
        RepositoryItemDialog.ItemFilter filter = new RepositoryItemDialog.ItemFilter()
        {
            @Override
            public boolean accept(RepositoryItemInfo candidate)
            {
                // Matches meta1 against the id text ignoring case; flow 5 matches "5".
                return matchFlowId.equalsIgnoreCase(candidate.getMeta1());
            }
        };
        final String TITLE1 = curFlowId > 0 ? " Flow" : " Script";
        final String TITLE = curTemplate.flow.interfaceName + TITLE1;
        RepositoryItemInfo item = RepositoryItemDialog.selectItemAtIndex(MainMenu.getMainMenu(),
                "Select SIP " + TITLE + " ID=" + curFlowId + " Template",
                8, libId, true, filter);

        if(item != null)
        {
            ClientLog.log("ISTFEPI.Opening " + item.getName());

            Node[] node = new Node[1];
            // Fetch the selected repository item
            RepositoryClient client = new RepositoryClient();
            // fetch fills node[0]; success needs code 200 and the message "OK".
            ServerResponse resp = client.fetch(item, null, node);
            if (resp.getCode() == 200 && "OK".equals(resp.getMessage()))
            {

                String errorMessage = curTemplate.parse(node[0]);
                if (errorMessage == null)
                {
                    if (curTemplate.flow != null)
                    {
                        curTemplate.flow.interfaceName = this.attr.getInterfaceName();
                        // The parsed flow is copied into currentFlow, so the same object stays in
                        // flows, and indexOf finds its table row for the update below.
                        currentFlow.copyFrom(curTemplate.flow);

                        currentFlow.name = item.getName();
						currentFlow.library = item.getUid();
                        messageListPanel.setFlow(currentFlow);
                        flowTablePanel.model.fireTableRowsUpdated(flows.indexOf(currentFlow), flows.indexOf(currentFlow));
                        selectCurrentRow();
                        this.libraryId = item.getUid();
                        this.templateName = item.getName();
                        LibraryInfo lib = ConfigInfoCache.getInstance().getLibrary(this.libraryId);
                        if (this.templateName.length() > 0 && lib != null)
                        {
                            this.nameField.setText(lib.toString() + "/" + this.templateName);
                        }
                        else
                        {
                            this.nameField.setText("");
                        }
                    }
                }
                else
                {
                    showError("Failed to parse sequence: " + errorMessage, this);
                }
            }
            else
            {
                showError(resp.getMessage(), this);
            }
        }
	}

	/**
	 * Stores the template to the repository as a new entry or overwrites one
	 */
	private void saveTemplate(SipFlowInfo template, boolean replace)
	{
        ClientLog.log("ISTFEPI.Saving As " + template.getCommon().getName());

		// Store to repository
		RepositoryClient rc = new RepositoryClient();
		ServerResponse resp = rc.save(template.format(), RepositoryItemInfo.TYPE_SIPFLOW, replace, null);
		if (!replace && resp.getCode() == SaveRepositoryItemRspMessage.EXISTS)
		{
			Boolean answer = Dialogs.ShowYesNo(this, "A SIP Flow with this name already exists, " +
					"overwrite?", "SIP FLow Exists");

			if (answer == Boolean.TRUE)
			{
                ClientLog.log("ISTFEPI.Overwriting");
				saveTemplate(template, true);
			}
			return;
		}

		if (resp.getCode() != 200)
		{
			showError(resp.getError(), this);
		}
	}

	/**
	 * Logs the text, then shows it in an error dialog over the given parent.
	 */
	private static void showError(String text, Component parent)
	{
        ClientLog.log("ISTFEPI.Error: " + text);
		Dialogs.ShowErrorDialog(parent, text);
	}

}
