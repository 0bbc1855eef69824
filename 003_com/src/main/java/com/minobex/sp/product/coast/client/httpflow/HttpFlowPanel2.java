/*
 * Shows an HTTP message flow as an editable sequence diagram inside a single-selection JList.
 * Vertical lanes stand for the nodes of the chosen mode, and each step of the flow is a list row
 * that draws labelled arrows between lanes, optionally followed by one row per message. setFlow
 * wraps every step in a StepRow, carrying over the collapsed and selection flags of old rows for
 * the same Step object. It then calls rebuildLanes to create the lanes and rebuildRows to refill
 * the list model between a top and a bottom ruler. Lane positions live in one-element int arrays
 * shared with every arrow, and whichever row paints first after a width change recomputes them.
 */
package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class HttpFlowPanel2 extends JPanel implements ActionListener
{
	private static String[] ueAsNodes = new String[]{"UE","AS"};
	private static String[] ueBsfNafNodes = new String[]{"UE","BSF","NAF"};
	private static String[] cmcCmsNodes = new String[]{"CMC","CMS"};
	private static String[] ueAsNodesAlt = new String[]{"UE","AS"};
	private static String[] ueBsfNodes = new String[]{"UE","BSF"};
	private static String[] ueProseFnNodes = new String[]{"UE", "PROSE_FN"};
	private static String[] ueWebRtcGwNodes = new String[]{"UE", "WebRTC_GW"};
	/**
	 * Indexed by mode: 0 and 3 give UE/AS, 1 gives UE/BSF/NAF, 2 gives CMC/CMS, 4 gives UE/BSF, 5
	 * gives UE/PROSE_FN and 6 gives UE/WebRTC_GW. A mode outside 0 to 6 makes the constructor
	 * throw before its try block.
	 */
	private static String[][] nodesByMode = new String[][]{ueAsNodes, ueBsfNafNodes, cmcCmsNodes, ueAsNodesAlt, ueBsfNodes, ueProseFnNodes, ueWebRtcGwNodes};

	/**
	 * Every list row reports this height, so rulers, step rows and message rows are all 40 pixels
	 * tall.
	 */
	static final int RULER_HEIGHT = 40;
	static final int BAR_HEIGHT = 5;
	static final int LANE_WIDTH = 20;
	/**
	 * 25 pixels, used as the y of step-row arrows; it equals the 25 computed for message-row
	 * labels.
	 */
	static final int MESSAGE_HEIGHT = (BAR_HEIGHT + LANE_WIDTH);

	/**
	 * One-pixel stroke with 9-pixel dashes and 9-pixel gaps.
	 */
	static final Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {9}, 0);
	static final Font smallFont = StyleUtil.SMALL_FONT;
	static final Color blueColor = Color.blue;
	static final Color orangeColor = Color.orange;
	static final Color grayColor = Color.lightGray;
	static final Color blackColor = Color.black;
	static final Color textColor = Color.black;
	static final Color yellowColor = Color.yellow;

	static
	{
		Color.cyan.brighter();
		Color.gray.brighter().brighter();
		NVPair[] callerChoices = 
		{
			new NVPair("Subscriber", P_HttpFlow.CALLER_CHOICES[0]),
			new NVPair("App Server", P_HttpFlow.CALLER_CHOICES[1])
		};
	}


	/**
	 * Selects the node set in nodesByMode and the branch in rebuildLanes, and is passed on to
	 * ActionOptionsPanel.edit.
	 */
	private int mode = 0;
	private String[] nodeNames;
	/**
	 * Empty until rebuildLanes runs; layoutLanes and every paint method iterate it.
	 */
	Lane[] lanes = new Lane[0];
	/**
	 * Horizontal span of the diagram, set 10% in from each side of the row width; selection
	 * highlights reach 20 pixels beyond it on both sides.
	 */
	int leftEdge = 0;
	int rightEdge = 0;
	/**
	 * Row width the lanes were last laid out for; rebuildRows resets it to 0 so the next painted
	 * row forces layoutLanes.
	 */
	int lastWidth = 0;

	private P_HttpFlow flow;	// null if no message flow

	/**
	 * Gates the move, edit and remove buttons in updateButtons.
	 */
	boolean editable = true;
	
	private StepClickListener toggleListener = new StepClickListener();

	/**
	 * Node name to lane, used by every buildArrows to turn a node or role name into a lane; a name
	 * with no lane gives null and usually draws no arrow.
	 */
	final java.util.HashMap<String, Lane> laneByNode = new HashMap<String, Lane>();
	
	/**
	 * Slot 0 is always null and stands for the top ruler, so rows.get(i + 1) wraps
	 * flow.steps.get(i); message rows are not kept here.
	 */
	private final java.util.ArrayList<StepRow> rows = new java.util.ArrayList<StepRow>();
	/**
	 * Set while rebuildRows clears the list model, so the selection listener ignores the event
	 * that clearing fires and does not wipe the highlight flags rebuildRows is about to read.
	 */
	private boolean rebuilding = false;
	
	
	private final ComboBoxModel comboModel = new DefaultComboBoxModel();
	private final DefaultListModel listModel = new DefaultListModel();
	private final TopRuler topRuler = new TopRuler();
	private final BottomRuler bottomRuler = new BottomRuler();

	
	private final JPanel southPanel = new JPanel();
	private final JToolBar toolBar = new JToolBar();
	private final JLabel statusLabel = new JLabel();
	private final JScrollPane scrollPane = new JScrollPane();

	/**
	 * Holds topRuler, then each StepRow followed by its MessageRows when its collapsed flag is
	 * set, then bottomRuler; the row components serve as their own renderers.
	 */
	final JList stepList = new JList(listModel);

	final JCheckBox useDefaultBox = new JCheckBox("Use Default");

	private JButton removeButton = new JButton();
	private JButton moveUpButton = new JButton();
	private JButton moveDownButton = new JButton();
	final JButton editButton = new JButton();

	@SuppressWarnings("rawtypes")
	private JComboBox stepAddCombo = new JComboBox(comboModel);

	
	/**
	 * Builds the toolbar and list and wires the listeners, but shows no steps until setFlow is
	 * called; a failure during setup is only printed and leaves a partly built panel.
	 */
	public HttpFlowPanel2(int aMode)
	{
		mode = aMode;
		nodeNames = nodesByMode[mode];
		
		try
		{
			final HttpFlowPanel2 panel = this;
			
			setLayout(new BorderLayout());
			add(southPanel, BorderLayout.SOUTH);
			add(toolBar, BorderLayout.NORTH);
			add(scrollPane, BorderLayout.CENTER);
			scrollPane.getViewport().add(stepList);
			
			toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
			toolBar.setFloatable(false);
			toolBar.add(Box.createHorizontalStrut(5));
			
			StyleUtil.ApplyIconBtn(new JButton[]{removeButton, moveUpButton, moveDownButton, editButton});
			moveUpButton.setIcon(Icons.UP_ICON_16);
			moveUpButton.setToolTipText(Strings.InBoldHtml("Move selected Action up"));
			toolBar.add(moveUpButton);
			moveUpButton.addActionListener(this);
			
			moveDownButton.setIcon(Icons.DOWN_ICON_16);
			moveDownButton.setToolTipText(Strings.InBoldHtml("Move selected Action down"));
			toolBar.add(moveDownButton);
			moveDownButton.addActionListener(this);

			toolBar.add(Box.createHorizontalStrut(5));
			
			editButton.setIcon(Icons.EDIT_ICON_16);
			editButton.setToolTipText(Strings.InBoldHtml("Edit selected Action"));
			toolBar.add(editButton);
			editButton.addActionListener(this);
			
			removeButton.setIcon(Icons.REMOVE_ICON_16);
			removeButton.setToolTipText(Strings.InBoldHtml("Delete/Remove selected Action"));
			toolBar.add(removeButton);
			removeButton.addActionListener(this);

			toolBar.add(Box.createHorizontalGlue());

			StyleUtil.Apply(useDefaultBox);
			useDefaultBox.setToolTipText(Strings.InBoldHtml("Toggle to enable/disable overriding any messages in the flow"));
			toolBar.add(useDefaultBox);
			toolBar.add(statusLabel);
			StyleUtil.Apply(statusLabel);
			statusLabel.setFont(StyleUtil.SMALL_FONT);
			
			stepList.setCellRenderer(new StepCellRenderer());
			stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			stepList.addMouseListener(toggleListener);
			
			stepList.addMouseListener(new MouseAdapter()
			{
				// A left double-click to the right of x 30 opens the editor. This leaves the
				// expander area at x 20 and less to StepClickListener, and doClick runs only while
				// editButton is enabled.
				public final void mousePressed(MouseEvent e) 
				{
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
					{
						int x = e.getPoint().x;
						if (x > 30 && panel.editButton.isEnabled())
						{
							panel.editButton.doClick();
						}
					}
				}
			});
			
			stepList.addListSelectionListener(new ListSelectionListener()
			{
				public final void valueChanged(ListSelectionEvent e)
				{
					if (rebuilding)
					{
						return;
					}
					// unhilight any selected rows if switching steps
					for (StepRow stepRow : rows)
					{
						if (stepRow != null)
						{
							stepRow.selected = false;
							stepRow.focused = false;
							for (MessageRow msgRow : stepRow.msgRows)
							{
								msgRow.highlighted = false;
							}
						}
					}
					// After the flags are cleared, a selected step row is marked selected and
					// focused. A selected message row is highlighted and only focuses its step, so
					// the step row's yellow fill stays off.
					Object obj = stepList.getSelectedValue();
					if (obj instanceof StepRow)
					{
						StepRow stepRow = (StepRow) obj;
						stepRow.selected = true;
						stepRow.focused = true;
						for (MessageRow msgRow : stepRow.msgRows)
						{
							msgRow.invalidate();
						}
						stepRow.invalidate();
					}
					else if (obj instanceof MessageRow)
					{
						MessageRow msgRow = (MessageRow) obj;
						msgRow.highlighted = true;
						msgRow.stepRow.focused = true;
						msgRow.invalidate();
					}
					stepList.repaint();
				}
			});
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Each button acts on the step under the selection, whether that is the step row or one of its
	 * message rows; remove and the move buttons rebuild through setFlow so the row wrappers match
	 * flow.steps.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == removeButton)
		{
			int index = selectedStepIndex();
			if (index >= 0)
			{
				ClientLog.log("HFSCP.delete Action: " + flow.steps.get(index).action.name);
				flow.steps.remove(index);
				setFlow(flow);
				// Chooses the next selection by list position; with no message rows listed, the
				// list holds steps + 2 entries. Example: 5 steps, remove index 2, size 6, 6 - 3 =
				// 3 > 2, so position 3, the step that followed, is selected. Removing the last
				// step falls back to size - 2, the entry just above the bottom ruler.
				if (listModel.size() - 3 > index)
				{
					stepList.setSelectedIndex(index + 1);
				}
				else if (listModel.size() > 2)
				{
					stepList.setSelectedIndex(listModel.size() - 2);
				}
			}
		}
		else if (e.getSource() == moveUpButton)
		{
			int stepIndex = selectedStepIndex();
			MessageRow msgRow = selectedMessage();
			// Only a selected step row moves; with one of its message rows selected nothing
			// happens.
			if (msgRow == null && canMoveUp(stepIndex))
			{
				TableUtil.MoveUp(stepIndex, flow.steps);
				setFlow(flow);
				// rows.get(0) is the ruler placeholder, so after moving up, the moved step (now at
				// stepIndex - 1) lives at rows[stepIndex]; its list position is looked up after
				// setFlow has rebuilt the list.
				stepList.setSelectedIndex(listModel.indexOf(rows.get(stepIndex)));
			}
		}
		else if (e.getSource() == moveDownButton)
		{
			int stepIndex = selectedStepIndex();
			MessageRow msgRow = selectedMessage();
			if (msgRow == null && canMoveDown(stepIndex))
			{
				TableUtil.MoveDown(stepIndex, flow.steps);
				setFlow(flow);
				// After moving down the step is at flow index stepIndex + 1, which is rows slot
				// stepIndex + 2 because of the null slot 0.
				stepList.setSelectedIndex(listModel.indexOf(rows.get(stepIndex + 2)));
			}
		}
		else if (e.getSource() == editButton)
		{
			int index = selectedStepIndex();
			if (index >= 0)
			{
				// When edit returns true, lanes and list rows are rebuilt from the existing
				// StepRow wrappers, since the step list itself is not changed here.
				if (ActionOptionsPanel.edit(this, flow, flow.steps.get(index), mode))
				{
					rebuildLanes();
					rebuildRows();
				}
			}
		}
	}

	/**
	 * Copies the checkbox into the flow when one is set; the return value is always null.
	 */
	final String applyUseDefault()
	{
		if (flow != null)
		{
			flow.useDefault = useDefaultBox.isSelected();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	final void setFlow(P_HttpFlow flow)
	{
		this.flow = flow;

		ArrayList<StepRow> oldRows = new ArrayList<StepRow>();
		// note: rows[0] is null, always
		if (rows.size() > 0)
		{
			// Drops the null placeholder so that oldRows holds only StepRows whose step can be
			// compared.
			rows.remove(0);
		}
		
		oldRows.addAll(rows);
		rows.clear();
		listModel.clear();

		rows.add(null);	// ruler placeholder
		for (P_HttpFlow.Step step : this.flow.steps)
		{
			StepRow row = new StepRow(step);

			// Scans every old row for each step; if several old rows wrap the same Step, the last
			// match wins.
			for (StepRow old : oldRows)
			{
				if (old.step == step)
				{
					row.collapsed = old.collapsed;
					row.selected = old.selected;
					row.focused = old.focused;
				}
			}

			rows.add(row);
		}
		statusLabel.setText("");
		// The flow's notes become the panel's tooltip.
		setToolTipText(this.flow.notes);

		rebuildLanes();
		rebuildRows();
	}

	/**
	 * Opens the editor for a new step and inserts it only when edit returns true. It goes before
	 * all steps when the top ruler is selected, after the selected step otherwise, and at the end
	 * when nothing or the bottom ruler is selected.
	 */
	final void addStep(P_HttpFlow.Step step)
	{
		if (ActionOptionsPanel.edit(HttpFlowPanel2.this, flow, step, this.mode))
		{
			if (stepList.getSelectedIndex() == 0)
			{
				flow.steps.add(0, step);
			}
			else
			{
				int index = selectedStepIndex();
				if (index < 0) 
				{
					flow.steps.add(step);
				}
				else
				{
					flow.steps.add(index + 1, step);
				}
			}
			setFlow(flow);
			// auto select - select the row with the action just added
			int rowToSelect = 1;
			for (int i = 1; i < rows.size(); i++)
			{
				StepRow row = rows.get(i);
				if (row.step == step)
				{
					stepList.setSelectedIndex(rowToSelect);
					break;
				}
				// List positions advance by one per step row, plus its message rows when they are
				// listed. Example: step A with 2 listed messages, then the new step B: A is at 1,
				// its messages at 2 and 3, so B is selected at 1 + 2 + 1 = 4.
				rowToSelect = row.collapsed ? rowToSelect + row.msgRows.length + 1 : rowToSelect + 1;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void rebuildLanes()
	{
		java.util.HashMap<String, String> laneDefs = new HashMap<String, String>();
		
		if (mode == 0 || mode == 3)
		{
			laneDefs.put("UE", "UE");
			laneDefs.put("AS", "AS");
		}
		else if (mode == 1)
		{
			laneDefs.put("UE", "UE");
			laneDefs.put("BSF", "BSF");
			laneDefs.put("NAF", "NAF");
		}
		else if (mode == 4)
		{
			laneDefs.put("UE", "UE");
			laneDefs.put("BSF", "BSF");
		}
		else if (mode == 5)
		{
			laneDefs.put("UE", "UE");
			laneDefs.put("PROSE_FN", "PROSE_FN");
		}
		else if (mode == 6)
		{
			laneDefs.put("UE", "UE");
			laneDefs.put("WebRTC_GW", "WebRTC_GW");
		}
		else
		{
			laneDefs.put("CMC", "CMC");
			laneDefs.put("CMS", "CMS");
		}
		
		final int numLanes = nodesByMode[mode].length;
		nodeNames = new String[numLanes];
		lanes = new Lane[numLanes];
		laneByNode.clear();
		
		int k = 0;
		for (String name : nodesByMode[mode])
		{
			if (laneDefs.containsKey(name))
			{
				lanes[k] = new Lane();
				lanes[k].nodeName = name;
				lanes[k].place(k * 5);
				laneByNode.put(name, lanes[k]);
				nodeNames[k] = name;
				k++;
			}
		}
	}
	
	/**
	 * Refills the list model from rows and restores the selection. Every step's nodes and arrows
	 * are recomputed here, so this must run after rebuildLanes has filled laneByNode.
	 */
	final void rebuildRows()
	{
		lastWidth = 0;
		int selectedRow = -1;
		rebuilding = true;
		listModel.clear();
		rebuilding = false;
		listModel.addElement(topRuler);
		int index = 1;
		for (int i = 1; i < rows.size(); i++)
		{
			StepRow row = rows.get(i);
			
			// Class 4 actions take their lanes from the CALLER property: absent or ALL spans from
			// the first to the last lane, and any other value starts and ends on that node. Other
			// actions ask the step for up to three caller role ids.
			if (row.step.action.classId == 4)
			{
				String caller = row.step.action.findProperty("CALLER");
				if (caller == null || "ALL".equals(caller))
				{
					row.fromNode = nodeNames[0];
					row.toNode = nodeNames[nodeNames.length - 1];	// last 
				}
				else
				{
					row.fromNode = caller;
					row.toNode = caller;
					
				}
			}
			else
			{
				String[] callerRoleIds = new String[3];
				row.callerIds = row.step.getActionCallerIds(callerRoleIds);
				row.fromNode = callerRoleIds[0];
				row.toNode = callerRoleIds[1];
				row.thirdNode = callerRoleIds[2];
			}
			// Step numbers drawn in the rows run 1, 2, 3 and skip listed message rows.
			row.index = index++;
			row.buildArrows();
			if (row.selected)
			{
				// The size before adding is the position this row is about to take.
				selectedRow = listModel.getSize();
			}
			listModel.addElement(row);
			
			// also add message rows if collapsed
			if (row.collapsed)
			{
				for (MessageRow msgRow : row.msgRows)
				{
					// Message ends are given as roles and are resolved to node names through the
					// step.
					msgRow.fromNode = row.step.findCallerByMsgRole(msgRow.msg.from);
					msgRow.toNode = row.step.findCallerByMsgRole(msgRow.msg.to);
					msgRow.buildArrows();
					if (msgRow.highlighted)
					{
						selectedRow = listModel.getSize();
					}
					listModel.addElement(msgRow);
				}
			}
			else
			{
				// if a message row is selected, select the step row, collapse
				for (MessageRow msgRow : row.msgRows)
				{
					if (msgRow.highlighted)
					{
						msgRow.highlighted = false;
						row.selected = true;
						row.focused = true;
						// getSize() - 1 is this step row, added just before, so a highlighted
						// message that is not listed moves the selection to its step.
						selectedRow = listModel.getSize() - 1;
					}
				}
			}
		}
		listModel.addElement(bottomRuler);
		// Selecting an index also reaches the selection listener, which resets the flags and
		// reapplies them for the chosen row.
		if (selectedRow == -1)
		{
			stepList.clearSelection();
		}
		else
		{
			stepList.setSelectedIndex(selectedRow);
		}
		stepList.validate();
	}
	
	/**
	 * Syncs the children's enabled state with the panel's own. An enabled panel gets per-button
	 * rules from the current selection; a disabled one greys the list and drops its selection.
	 */
	final void updateButtons()
	{
		boolean state = this.isEnabled();
		if (state)
		{
			SSEJFrame.EnableComps(this, true);
			int index = selectedStepIndex();
			MessageRow msgRow = selectedMessage();
			moveUpButton.setEnabled(editable && msgRow == null && canMoveUp(index));
			moveDownButton.setEnabled(editable && msgRow == null && canMoveDown(index));
			editButton.setEnabled(editable && index >= 0);
			// Remove follows edit, so it needs a step under the selection; with a message row
			// selected, it also needs that row to carry an action.
			removeButton.setEnabled(editable && editButton.isEnabled() && (msgRow == null || msgRow.action != null));
			stepList.setBackground(Color.white);
			scrollPane.setBackground(Color.white);
		}
		else
		{
			SSEJFrame.EnableComps(this, false);
			stepList.setBackground(Color.lightGray);
			scrollPane.setBackground(Color.lightGray);
			stepList.clearSelection();
		}
	}
	
	/**
	 * Takes a flow.steps position from selectedStepIndex, where -1 means none; the first step
	 * cannot move up.
	 */
	private static boolean canMoveUp(int stepIndex)
	{
		return stepIndex > 0;
	}
	
	/**
	 * Reads flow.steps, so a flow must be set; the last step cannot move down.
	 */
	private boolean canMoveDown(int stepIndex)
	{
		return (stepIndex >= 0 && stepIndex < flow.steps.size() - 1);
	}
	
	/**
	 * Maps the list selection to a flow.steps position. Rulers and no selection give -1, a step
	 * row maps through rows minus the null slot, and a message row maps to its owning step.
	 */
	final int selectedStepIndex()
	{
		int r = stepList.getSelectedIndex();
		if (r <= 0 || r >= listModel.getSize() - 1)
		{
			return -1;
		}
		try
		{
			Object item = listModel.get(r);
			if (item instanceof StepRow)
			{
				return rows.indexOf(item) - 1; 	// minus 1 b/c of the top ruler placeholder row
			}
			if (item instanceof MessageRow)
			{
				MessageRow row = (MessageRow) item;
				return rows.indexOf(row.stepRow) - 1; 	// minus 1 b/c of the top ruler placeholder row
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns null when a ruler, a step row or nothing is selected.
	 */
	final MessageRow selectedMessage()
	{
		int r = stepList.getSelectedIndex();
		if (r <= 0 || r >= listModel.getSize() - 1)
		{
			return null;
		}
		Object item = listModel.get(r);
		if (item instanceof StepRow)
		{
			return null; 	
		}
		if (item instanceof MessageRow)
		{
			return (MessageRow) item;
		}
		return null;
	}

	/**
	 * Spreads the lanes evenly across the middle 80% of width x and needs at least two lanes;
	 * every mode has two or three. Example: x 500 gives edges 50 and 450, two lanes at 50 and 450,
	 * three at 50, 250 and 450. place writes into the lanes' shared arrays, so arrows already
	 * built move with them.
	 */
	private void layoutLanes(int x)
	{
		leftEdge = (int)(x * .10f);
		rightEdge = x - (int)(x * .10f);
		
		final int dist = rightEdge - leftEdge;
		int laneCenterX = leftEdge;
		int spacing = dist / (lanes.length - 1);
		for (Lane l : lanes)
		{
			l.place(laneCenterX);
			laneCenterX += spacing;
		}
	}
	
	/**
	 * Returns the row components themselves after copying the JList selection state into their
	 * flags; rulers are returned unchanged.
	 */
	final class StepCellRenderer implements ListCellRenderer
	{
		public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
		{
			if (value instanceof StepRow)
			{
				StepRow row = (StepRow) value;
				row.selected = isSelected;
				// For step rows, focused mirrors selection; a selected message row below also
				// focuses its step.
				row.focused = isSelected;
				row.validate();
				return row;
			}
			if (value instanceof MessageRow)
			{
				MessageRow row = (MessageRow) value;
				row.highlighted = isSelected;
				if (isSelected)
				{
					row.stepRow.focused = true;
				}
				row.validate();
				return row;
			}
			return (Component) value;
		}
	}

	/**
	 * Header row with each lane's name above the top of its bar; like the other rows, it lays out
	 * the lanes again when its width differs from the last layout.
	 */
	final class TopRuler extends JComponent
	{
		private HttpFlowPanel2 panel = HttpFlowPanel2.this;
		public Dimension getPreferredSize()
		{
			final Dimension d = super.getPreferredSize();
			return new Dimension(d.width, getHeight());
		}
		public int getHeight()
		{
			return RULER_HEIGHT;
		}

		public final void paint(final Graphics g)
		{
			// Every row type runs this check, so whichever row paints first after a resize or
			// rebuildRows updates the lanes for all rows.
			if (getWidth() != panel.lastWidth)
			{
				panel.layoutLanes(getWidth());
				panel.lastWidth = getWidth();
			}

			final Graphics2D g2d = (Graphics2D)g;

			// draw names 
			for (Lane l : panel.lanes)
			{
				g2d.setColor(textColor);
				// Shifts the label left by one pixel per character; the two long node names get
				// wider fixed offsets and spaced display names.
				int x = l.centerX[0] - l.nodeName.length();
				if ("PROSE_FN".equals(l.nodeName))
				{
					g2d.drawString("ProSe Fn", x - 20, 20);
				}
				else if ("WebRTC_GW".equals(l.nodeName))
				{
					g2d.drawString("WebRTC GW", x - 45, 20);
				}
				else
				{
					g2d.drawString(l.nodeName, x, 20);
				}
			}
			
			// draw ruler bar
			g2d.setColor(blueColor);
			// AS lanes are orange and all others light gray; inside the loop each lane replaces
			// the blue set just before.
			for (Lane l : panel.lanes)
			{
				if ("AS".equalsIgnoreCase(l.nodeName))
				{
					g2d.setColor(orangeColor);
				}
				else
				{
					g2d.setColor(grayColor);
				}
				// The bar runs from y 25 to the row bottom, 15 pixels, and continues into the lane
				// bars of the rows below.
				g2d.fillRect(l.centerX[0], 25, BAR_HEIGHT, getHeight() - 25);
			}
		}
	}

	/**
	 * Footer version of TopRuler: names are drawn lower at y 30 and the bar runs 15 pixels from
	 * the top, so the lanes end above the names.
	 */
	final class BottomRuler extends JComponent
	{
		private HttpFlowPanel2 panel = HttpFlowPanel2.this;
		public Dimension getPreferredSize()
		{
			final Dimension d = super.getPreferredSize();
			return new Dimension(d.width, getHeight());
		}
		public int getHeight()
		{
			return RULER_HEIGHT;
		}

		public final void paint(final Graphics g)
		{
			if (getWidth() != panel.lastWidth)
			{
				panel.layoutLanes(getWidth());
				panel.lastWidth = getWidth();
			}

			final Graphics2D g2d = (Graphics2D)g;

			// draw names 
			for (Lane l : panel.lanes)
			{
				g2d.setColor(textColor);
				int x = l.centerX[0] - l.nodeName.length();
				if ("PROSE_FN".equals(l.nodeName))
				{
					g2d.drawString("ProSe Fn", x - 20, 30);
				}
				else if ("WebRTC_GW".equals(l.nodeName))
				{
					g2d.drawString("WebRTC GW", x - 45, 30);
				}
				else
				{
					g2d.drawString(l.nodeName, x, 30);
				}
			}
			
			// draw ruler bar
			g2d.setColor(blueColor);
			for (Lane l : panel.lanes)
			{
				if ("AS".equalsIgnoreCase(l.nodeName))
				{
					g2d.setColor(orangeColor);
				}
				else
				{
					g2d.setColor(grayColor);
				}
				g2d.fillRect(l.centerX[0], 0, BAR_HEIGHT, getHeight() - 25);
			}
		}
	}

	/**
	 * List row for one flow step: draws the lanes, the step's arrows at y 25, an expander glyph
	 * when the action has messages, and the step number. It owns one MessageRow per action
	 * message, all built once in the constructor.
	 */
	final class StepRow extends JComponent
	{
		private HttpFlowPanel2 panel = HttpFlowPanel2.this;
		final P_HttpFlow.Step step;

		private int rowHeight;
		int index;
		boolean selected;
		boolean focused;
		/**
		 * When set, rebuildRows lists this step's message rows after it; StepClickListener toggles
		 * it.
		 */
		boolean collapsed;
		String fromNode = "";
		String toNode = "";
		String thirdNode = "";
		/**
		 * Role ids from getActionCallerIds; stays null for class 4 actions.
		 */
		java.util.ArrayList<String> callerIds;

		private java.util.ArrayList<Arrow> arrows = new java.util.ArrayList<Arrow>();
		final MessageRow[] msgRows;

		StepRow(P_HttpFlow.Step step)
		{
			this.step = step;
			int num = this.step.action.messages.size();
			msgRows = new MessageRow[num];
			rowHeight = MESSAGE_HEIGHT;

			int msgIndex = 0;
			for (int i = 0; i < num; i++, msgIndex++)
			{
				msgRows[i] = new MessageRow(msgIndex, this, this.step.action.messages.get(msgIndex));
			}
		}

		/**
		 * Recomputes arrows from fromNode, toNode, thirdNode and callerIds, trying in order:
		 * request/response pairs for classes 4 and 2, Call_Refer chains, multi-caller fan-out, Any
		 * sources or targets, and then one plain arrow.
		 */
		final void buildArrows()
		{
			arrows.clear();
			
			if (step.action.classId == 4 || step.action.classId == 2)
			{
				Lane fromLine = laneByNode.get(fromNode);
				Lane toLine = laneByNode.get(toNode);
				
				// When toNode has no lane, the first caller id that names a lane is used instead.
				if (toLine == null && callerIds != null && callerIds.size() > 0)
				{
					// try one more
					for (int i=0; toLine == null && i<callerIds.size(); i++)
					{
						toLine = laneByNode.get(callerIds.get(i));
					}
				}
				
				addArrows(fromLine, toLine, true);
				return;
			}
			
			if (step.action.name.startsWith("Call_Refer"))
			{
				// Up to three lanes are collected in left-to-right lane order, not in
				// from/to/third order; fewer than two matches draws no arrows.
				Lane[] sArr = new Lane[3];
				int i = 0;
				for (Lane l : lanes)
				{
					if (l.nodeName.equals(fromNode) || l.nodeName.equals(toNode) || l.nodeName.equals(thirdNode))
					{
						sArr[i++] = l;
						if (i == 3)
						{
							break;
						}
					}
				}
				// The pair from the first to the second lane carries the label; a third lane adds
				// an unlabelled pair from the second to the third.
				addArrows(sArr[0], sArr[1], true);
				if (sArr[2] != null)
				{
					addArrows(sArr[1], sArr[2], false);
				}
				return;
			}
			
			Lane fromLine = laneByNode.get(fromNode);
			Lane toLine = laneByNode.get(toNode);
			// With more than two role ids, one arrow goes from the from lane to each role's lane
			// unless the from lane is AS. Only the first arrow is labelled, so the name appears
			// once.
			if (callerIds.size() > 2)
			{
				// multi caller
				boolean labeled = true;
				for (String roleId : callerIds)
				{
					Lane ma = laneByNode.get(roleId);
					for (Lane l : lanes)
					{
						if (l == fromLine && !"AS".equalsIgnoreCase(l.nodeName))
						{
							Arrow arrow = panel.new Arrow();
							fillArrow(arrow, l, ma);
							arrow.label = "";
							if (labeled)
							{
								arrow.label = step.action.name;
								labeled = false;
							}
							arrows.add(arrow);
						}
					}
				}
				return;
			}

			// Any as source fans in, with one arrow from every non-AS lane to the target; Any
			// normally has no lane, so fromLine is null and skips nothing.
			if ("Any".equalsIgnoreCase(fromNode))
			{
				if (toLine == null)
				{
					return;
				}
				for (Lane l : lanes)
				{
					if (l != fromLine && !"AS".equalsIgnoreCase(l.nodeName))
					{
						Arrow arrow = panel.new Arrow();
						fillArrow(arrow, l, toLine);
						arrow.label = step.action.name;
						arrows.add(arrow);
					}
				}
				return;
			}
			
			// Any as target fans out from the source to every other non-AS lane.
			if ("Any".equalsIgnoreCase(toNode))
			{
				if (fromLine == null)
				{
					return;
				}
				for (Lane l : lanes)
				{
					if (l != fromLine && !"AS".equalsIgnoreCase(l.nodeName))
					{
						Arrow arrow = panel.new Arrow();
						fillArrow(arrow, fromLine, l);
						arrow.label = step.action.name;
						arrows.add(arrow);
					}
				}
				return;
			}
			
			if (fromLine == null || toLine == null)
			{
				return;
			}

			Arrow arrow = panel.new Arrow();
			fillArrow(arrow, fromLine, toLine);
			arrow.label = step.action.name;
			// Call_Notify arrows are reversed by swapping the shared position arrays, so the head
			// points at the from lane.
			if (step.action.name.startsWith("Call_Notify"))
			{
				int[] temp = arrow.fromX;
				arrow.fromX = arrow.toX;
				arrow.toX = temp;
			}
			arrows.add(arrow);
		}
		
		/**
		 * Ends an arrow on the near side of its target. From a lane further right, it starts at
		 * the source centre and stops at the target's right edge; otherwise it starts at the
		 * source's right edge and stops at the target centre. The arrays are shared, not copied.
		 */
		private static void fillArrow(Arrow arrow, Lane fline, Lane tline)
		{
			if (fline.leftBound[0] > tline.leftBound[0])
			{
				arrow.toX = tline.rightX;
				arrow.fromX = fline.centerX;
			}
			else
			{
				arrow.toX = tline.centerX;
				arrow.fromX = fline.rightX;
			}
		}
		
		/**
		 * Adds a request arrow and a reverse response arrow over the same span at the same height,
		 * which paint as one line with a head at each end. Only the arrow that runs left to right
		 * gets the label, so the label sits just right of its tail.
		 */
		private void addArrows(Lane fromLine, Lane toLine, boolean labeled)
		{
			// A lane that was not found draws no arrows.
			if (fromLine == null || toLine == null)
			{
				return;
			}
			Arrow request = panel.new Arrow();
			request.label = "";
			if (labeled && fromLine.leftBound[0] <=  toLine.leftBound[0])
			{
				if (step.action.classId == 4)
				{
					// Class 4 request labels add the TIME_MS property with an ms suffix; the
					// response label below uses TIME instead.
					request.label = step.action.name + " " + step.action.findProperty("TIME_MS") + "ms";
				}
				else
				{
					request.label = step.action.name;
				}
			}
			if (fromLine.leftBound[0] > toLine.leftBound[0])
			{
				request.toX = toLine.rightX;
				request.fromX = fromLine.centerX;
			}
			else
			{
				request.toX = toLine.centerX;
				request.fromX = fromLine.rightX;
			}
			arrows.add(request);

			Arrow response = panel.new Arrow();
			response.label = "";
			if (labeled && fromLine.leftBound[0] > toLine.leftBound[0])
			{
				if (step.action.classId == 4)
				{
					response.label = step.action.name + " " + step.action.findProperty("TIME");
				}
				else
				{
					response.label = step.action.name;
				}
			}
			if (fromLine.leftBound[0] > toLine.leftBound[0])
			{
				response.fromX = toLine.rightX;
				response.toX = fromLine.centerX;
			}
			else
			{
				response.fromX = toLine.centerX;
				response.toX = fromLine.rightX;
			}
			arrows.add(response);
		}
		
		public Dimension getPreferredSize()
		{
			final Dimension d = super.getPreferredSize();
			return new Dimension(d.width, getHeight());
		}

		public int getHeight()
		{
			return RULER_HEIGHT;
		}

		public final void paint(final Graphics g)
		{
			if (getWidth() != panel.lastWidth)
			{
				panel.layoutLanes(getWidth());
				panel.lastWidth = getWidth();
			}

			final Graphics2D g2d = (Graphics2D)g;

			if (selected)
			{
				g2d.setColor(yellowColor);
				// The highlight spans from 20 pixels left of leftEdge to 20 pixels right of
				// rightEdge.
				g2d.fill3DRect(leftEdge - 20, 0, rightEdge - leftEdge + 40, RULER_HEIGHT, true);
			}

			g2d.setColor(blueColor);
			for (Lane l : lanes)
			{
				if ("AS".equalsIgnoreCase(l.nodeName))
				{
					g2d.setColor(orangeColor);
				}
				else
				{
					g2d.setColor(grayColor);
				}
				l.drawLane(g2d, 0, getHeight());
			}

			for (Arrow arrow : arrows)
			{
				arrow.draw(g2d, MESSAGE_HEIGHT);
			}

			// Expander glyph between x 16 and 24: a minus while message rows are listed, with a
			// vertical stroke added to make a plus while they are not.
			if (msgRows.length > 0)
			{
				g2d.drawLine(16, 23, 24, 23);
				if (!collapsed)
				{
					g2d.drawLine(20, 19, 20, 27);
				}
			}
			// draw icon number
			g2d.drawString(String.valueOf(index), 5, 27);
		}
	}

	/**
	 * List row for one message of a step, shown under its step row when that step's collapsed flag
	 * is set. This constructor always sets action to null, so hasAction is false, position returns
	 * the message index and the arrows are solid.
	 */
	final class MessageRow extends JComponent
	{
		private HttpFlowPanel2 panel = HttpFlowPanel2.this;
		final StepRow stepRow;
		final P_HttpFlow.Action action;
		final P_HttpFlow.Msg msg;

		private int labelY;

		private int index;

		boolean highlighted;
		String fromNode = "";
		String toNode = "";

		private java.util.ArrayList<Arrow> arrows = new java.util.ArrayList<Arrow>();

		MessageRow(int index, StepRow stepRow, P_HttpFlow.Msg msg)
		{
			this.index = index;
			this.stepRow = stepRow;
			this.msg = msg;
			this.action = null;

			// getHeight is overridden to return 40 even before layout, so labelY is 40 / 2 + 5 =
			// 25, level with step-row arrows.
			labelY = getHeight() / 2 + 5;
		}

		final boolean hasAction()
		{
			return action != null;
		}
		
		final int position()
		{
			if (this.action == null)
			{
				return this.index;
			}
			return action.insertionIndex;
		}

		/**
		 * Follows the Any and single-arrow cases of StepRow.buildArrows, but labels with the
		 * message name, uses a thin shaft and adds no response arrow.
		 */
		final void buildArrows()
		{
			arrows.clear();
			Lane fromLine = laneByNode.get(fromNode);
			Lane toLine = laneByNode.get(toNode);
			if ("Any".equalsIgnoreCase(fromNode))
			{
				if (toLine == null)
				{
					return;
				}
				for (Lane l : lanes)
				{
					if (l != fromLine && !"AS".equalsIgnoreCase(l.nodeName))
					{
						Arrow arrow = panel.new Arrow();
						if (l.leftBound[0] > toLine.leftBound[0])
						{
							arrow.toX = toLine.rightX;
							arrow.fromX = l.centerX;
						}
						else
						{
							arrow.toX = toLine.centerX;
							arrow.fromX = l.rightX;
						}
						arrow.label = msg.name;
						arrow.arrowHead = false;
						arrow.dashed = this.action != null;
						arrows.add(arrow);
					}
				}
				return;
			}
			
			if ("Any".equalsIgnoreCase(toNode))
			{
				if (fromLine == null)
				{
					return;
				}
				for (Lane l : lanes)
				{
					if (l != fromLine && !"AS".equalsIgnoreCase(l.nodeName))
					{
						Arrow arrow = panel.new Arrow();
						if (fromLine.leftBound[0] > l.leftBound[0])
						{
							arrow.toX = l.rightX;
							arrow.fromX = fromLine.centerX;
						}
						else
						{
							arrow.toX = l.centerX;
							arrow.fromX = fromLine.rightX;
						}
						arrow.label = msg.name;
						arrow.arrowHead = false;
						arrow.dashed = this.action != null;
						arrows.add(arrow);
					}
				}
				return;
			}
			
			if (fromLine == null || toLine == null)
			{
				return;
			}

			Arrow request = panel.new Arrow();
			if (fromLine.leftBound[0] > toLine.leftBound[0])
			{
				request.toX = toLine.rightX;
				request.fromX = fromLine.centerX;
			}
			else
			{
				request.toX = toLine.centerX;
				request.fromX = fromLine.rightX;
			}
			request.label = msg.name;
			request.arrowHead = false;
			request.dashed = this.action != null;
			arrows.add(request);
		}

		public Dimension getPreferredSize()
		{
			final Dimension d = super.getPreferredSize();
			return new Dimension(d.width, getHeight());
		}

		public int getHeight()
		{
			return RULER_HEIGHT;
		}

		public final void paint(final Graphics g)
		{
			if (getWidth() != panel.lastWidth)
			{
				panel.layoutLanes(getWidth());
				panel.lastWidth = getWidth();
			}

			final Graphics2D g2d = (Graphics2D)g;

			if (highlighted)
			{
				g2d.setColor(yellowColor);
				g2d.fill3DRect(leftEdge - 20, 0, rightEdge - leftEdge + 40, getHeight(), true);
			}

			g2d.setColor(blueColor);
			for (Lane l : lanes)
			{
				if ("AS".equalsIgnoreCase(l.nodeName))
				{
					g2d.setColor(orangeColor);
				}
				else
				{
					g2d.setColor(grayColor);
				}
				l.drawLane(g2d, 0, getHeight());
			}

			for (Arrow arrow : arrows)
			{
				arrow.draw(g2d, labelY);
			}
		}
	}

	/**
	 * Position of one node's vertical bar. Each coordinate is a one-element array so that Arrow
	 * objects can hold the same array and follow later place calls without being rebuilt.
	 */
	final class Lane
	{
		String nodeName = "";

		int[] leftBound = new int[] {0};
		int[] centerX = new int[] {2};
		int[] rightX = new int[] {4};
		private int[] edgeX = new int[] {rightX[0] + 4};

		/**
		 * Example: for 250 this gives leftBound 246, centerX 248, rightX 252 and edgeX 254; the
		 * bar itself is 5 pixels wide, starting at centerX.
		 */
		final void place(final int aLeftBound)
		{
			leftBound[0] = aLeftBound - 4;
			centerX[0] = aLeftBound - 2;
			rightX[0] = aLeftBound + 2;
			edgeX[0] = aLeftBound + 4;
		}

		/**
		 * Fills from y 0 whatever y1 is, BAR_HEIGHT pixels wide.
		 */
		final void drawLane(final Graphics2D g2d, final int y1, final int y2)
		{
			g2d.fillRect(centerX[0], 0, BAR_HEIGHT, y2);
		}
	}

	/**
	 * Horizontal arrow between two lane positions, read through the shared arrays at draw time.
	 */
	final class Arrow
	{
		String label;
		int[] fromX;
		int[] toX;
		
		/**
		 * When true, two extra lines thicken the shaft to three pixels; the triangular head is
		 * drawn either way.
		 */
		boolean arrowHead = true;
		boolean dashed = false;

		/**
		 * The label sits 8 pixels above the line. Left-to-right arrows start it just right of the
		 * tail, and right-to-left arrows end it just left of the tail, so it extends away from the
		 * head.
		 */
		final void draw(final Graphics2D g2d, final int labelY)
		{
			g2d.setColor(textColor);
			g2d.setFont(smallFont);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			FontMetrics fontMetrics = g2d.getFontMetrics(smallFont);
			int stringWidth = fontMetrics.stringWidth(label);
			if (fromX[0] < toX[0])
			{
				g2d.drawString(label, fromX[0] + 2, labelY - 8);
			}
			else
			{
				g2d.drawString(label, fromX[0] - stringWidth - 2, labelY - 8);
			}

			drawLine(g2d, fromX[0], labelY, toX[0], labelY);
		}

		/**
		 * Draws on a copy of the graphics that is translated to the start point and rotated toward
		 * the end, so the shaft and head are drawn along the positive x axis and the caller's
		 * transform and stroke are not changed. Example: from 452 to 248 gives dx -204, angle pi
		 * and len 204.
		 */
		private void drawLine(final Graphics aG, final int x1In, final int y1In, final int x2In, final int y2In)
		{
			final Graphics2D g2d = (Graphics2D) aG.create();
			double dx = x2In - x1In;
			double dy = y2In - y1In;
			double angle = Math.atan2(dy, dx);
			int len = (int) Math.sqrt(dx * dx + dy * dy);
			final AffineTransform at = AffineTransform.getTranslateInstance(x1In, y1In);
			at.concatenate(AffineTransform.getRotateInstance(angle));
			g2d.transform(at);

			g2d.setColor(blackColor);
			final Stroke saveStroke = g2d.getStroke();
			
			if (dashed)
			{
				g2d.setStroke(dashedStroke);
				float[] dash1 = {9};
				g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 0, dash1, 0));
			}
			
			// Draw horizontal arrow
			g2d.drawLine(0, 0, len, 0);
			if (arrowHead)
			{
				g2d.drawLine(0, -1, len - 2, -1);
				g2d.drawLine(0, +1, len - 2, +1);
			}
			// The stroke is restored before the head so that the triangle is filled solid, 7
			// pixels long and 14 tall, with its tip at len.
			g2d.setStroke(saveStroke);
			// Draw a tiny arrow
			g2d.fillPolygon(new int[] {len, len - 7, len - 7, len},
							new int[] {0, -7, 7, 0},
							4);
		}
	}

	
	/**
	 * Toggles a step row's message list when the press lands at x 20 or less and y 12 or more,
	 * near the expander glyph, then rebuilds the list and consumes the event. Index 0, the top
	 * ruler, and -1, no row, are skipped.
	 */
	final class StepClickListener extends MouseAdapter
	{
		private HttpFlowPanel2 panel = HttpFlowPanel2.this;
		public final void mousePressed(MouseEvent e)
		{
			int r = panel.stepList.locationToIndex(e.getPoint());
			if (r > 0 && panel.listModel.get(r) instanceof StepRow)
			{
				StepRow row = (StepRow) panel.listModel.get(r);
				int x = e.getX();
				int y = e.getY();
				int xMax = 20;
				int yMax = 12;
				if (x <= xMax && y >= yMax)
				{
					row.collapsed = !row.collapsed;
					rebuildRows();
					e.consume();
				}
			}
		}
	}
}
