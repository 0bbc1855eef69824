/*
 * Builds a Swing editor for one message step. The top half holds rows for type, procedure,
 * instance, override type, replace-body, PDU group index and stack swap, plus a scrolling list of
 * header editors; the bottom half is a scrolling list of body element editors. The constructor
 * reads the message types and the first type's procedures from MessageDefinition, fills the combos
 * and lays everything out in jbInit. loadFrom copies a MessageStep into the controls, with every
 * listener detached so the load raises no change events. saveTo writes the controls back into a
 * step. User actions reach actionPerformed, which may rebuild the procedure list, notifies the
 * callback and re-runs refreshEnabled.
 */
package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.me.MessageDefinition;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The headers and body for our editor
 */
@SuppressWarnings("serial")
public final class MessageEditPanel extends JPanel implements ActionListener {

	/**
	 * Passed to ComponentEnabler.apply on every refreshEnabled, before the per-control enable
	 * rules are applied on top.
	 */
	private final boolean readOnly;
	/**
	 * Notified from actionPerformed after every action event; a null callback is allowed and
	 * simply skipped.
	 */
	private final EditorCallback callback;
	/**
	 * The three document listeners are kept as fields so loadFrom can remove and later re-add the
	 * very same instances; a fresh instance could not be removed.
	 */
	private final FieldChangeListener overrideListener;
	private final FieldChangeListener instanceListener;
	private final FieldChangeListener pduIndexListener;

	/**
	 * Fixed for the panel's lifetime; the constructor reads types[0], so the definition must yield
	 * at least one type.
	 */
	private final NVPair[] types;
	/**
	 * Replaced whenever procedures depend on the selected type; refreshEnabled and the loadFrom
	 * search both read this array, so it must always match the subtype combo's items.
	 */
	private NVPair[] subTypes;

	/**
	 * Its flags decide which rows are shown or hidden, and which step fields saveTo keeps.
	 */
	private final MessageEditorInfo.Attr definition;

	/**
	 * The field initializers further down run before this body, so overrideField, instanceField
	 * and pduGroupField already exist when the listeners are built. definition must be assigned
	 * first because both lookups and jbInit read it. Any exception from jbInit is printed and
	 * swallowed, which leaves a partly built panel.
	 */
	public MessageEditPanel(MessageEditorInfo.Attr proto, EditorCallback callback, boolean readOnly) {
		this.definition = proto;
		this.types = MessageDefinition.GetMessageTypes(definition.id);
		this.subTypes = MessageDefinition.GetMessageProcedure(definition.id, types[0].value);
		this.callback = callback;
		this.readOnly = readOnly;
		this.overrideListener = new FieldChangeListener(overrideField, this);
		this.instanceListener = new FieldChangeListener(instanceField, this);
		this.pduIndexListener = new FieldChangeListener(pduGroupField, this);
		populateTypes();
		populateSubTypes();

		try {
			jbInit();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void populateTypes() {
		for (NVPair nvp : types) {
			typeCombo.addItem(nvp);
		}
	}

	/**
	 * Appends without clearing, so every later caller empties subTypeCombo with removeAllItems
	 * first.
	 */
	private void populateSubTypes() {
		for (NVPair nvp : subTypes) {
			subTypeCombo.addItem(nvp);
		}
	}

	/**
	 * Listeners are detached first so the programmatic selections and setValue calls below neither
	 * run actionPerformed (rebuild, callback) nor fire document listeners; they are re-attached at
	 * the end, before refreshEnabled.
	 */
	public final void loadFrom(MessageStep step) {
		typeCombo.removeActionListener(this);
		subTypeCombo.removeActionListener(this);

		overrideField.getDocument().removeDocumentListener(overrideListener);
		instanceField.getDocument().removeDocumentListener(instanceListener);
		pduGroupField.getDocument().removeDocumentListener(pduIndexListener);

		// A step only shows replace-body as ticked when the definition also allows it, matching
		// the mask saveTo applies.
		replaceBodyCheck.setSelected(step.replaceBody && definition.allowsReplacingEntireBody);
		replaceBodyCheck.setVisible(definition.allowsReplacingEntireBody);
		
		// Matches by value; if no type matches, the combo keeps whatever it showed before.
		for (int i = 0; i < types.length; i++) {
			if (types[i].value.equals(step.typeValue)) {
				typeCombo.setSelectedIndex(i);
				break;
			}
		}
		
		// Rebuilt for the step's own type so the subtype search below indexes the right list; the
		// constructor's list was built for types[0].
		if (definition.proceduresDifferPerMsg) {
			subTypes = MessageDefinition.GetMessageProcedure(definition.id, step.typeValue);
			subTypeCombo.removeAllItems();
			populateSubTypes();
		}

		if (definition.hasMessageProcedure) {
			for (int i = 0; i < this.subTypes.length; i++) {
				if (subTypes[i].value.equals(step.subTypeValue)) {
					subTypeCombo.setSelectedIndex(i);
					break;
				}
			}
			if (definition.proceduresDifferPerMsg) {
				// For example, a type with a single procedure leaves both the label and the combo
				// disabled, since there is nothing to choose.
				subTypeLabel.setEnabled(subTypes.length > 1);
				subTypeCombo.setEnabled(subTypeLabel.isEnabled());
			}
		}
		else {
			// Doesn't support subTypes
			subTypeRow.setVisible(false);
			this.remove(typeSpacer);
		}

		// The field is reset to 0 before the conditional set, so a step without an override never
		// shows the previous step's value.
		overridePanel.setVisible(definition.allowsOverrideType);
		overrideCheck.setSelected(step.overrideType);
		overrideField.setValue(0L);
		if (step.overrideType) {
			overrideField.setValue(step.overrideTypeValue);
		}

		// occurrence is widened to long for the LongTextField.
		instanceField.setValue((long) step.occurrence);

		// Reset to 0 first for the same reason as the override field, so a hidden row never
		// carries a stale index.
		pduGroupField.setValue(0L);
		if (definition.showPduIndex) {
			pduGroupField.setValue((long) step.pduIndex);
		}
		else {
			// Doesn't support PDU GROUP
			pduGroupRow.setVisible(false);
			this.remove(pduGroupSpacer);
		}

		if (definition.showStackSwapOption) {
			stackSwapCheck.setText(definition.stackSwapLabel);
			stackSwapCheck.setSelected(step.stackSwap);
		}
		else {
			// Doesn't support stack swap
			stackSwapRow.setVisible(false);
			this.remove(stackSwapSpacer);
		}

		// Load the Headers

		headerContainer.clear();
		// Only ElementNode2 children that supply a non-null panel become header editors; other
		// child types are skipped. With no children the container, just cleared, is empty, so
		// updateHeaderSize shrinks the rows panel to 75 pixels high.
		if (definition.hasHeaderFields) {
			final DefaultMutableTreeNode iterator = step.getHeaderNode();
			if (iterator.getChildCount() > 0) {
				for (int headerIndex = 0; headerIndex < iterator.getChildCount(); headerIndex++) {
					final DefaultMutableTreeNode child = (DefaultMutableTreeNode) iterator.getChildAt(headerIndex);
					if (child instanceof ElementNode2) {
						final ElementNode2 node2 = (ElementNode2) child;
						ChildEditor panelNode = node2.getPanel();
						if (panelNode != null) {
							headerContainer.append(panelNode);
						}
					}
				}
			}
			else {
				updateHeaderSize();
			}
		}
		// Load the Body

		TreeNode iterator = step.getBodyNode();
		bodyContainer.clear();
		for (int index = 0; index < iterator.getChildCount(); index++) {
			JPanel panel = null;
			TreeNode o = iterator.getChildAt(index);

			if (o instanceof IeNode) {
				IeNode node = (IeNode) o;
				InformationElementPanel ie = node.getEditor();
				ie.loadElement(node);
				panel = ie;
			}
			else if (o instanceof ElementNode2) {
				final ElementNode2 node = (ElementNode2) o;
				panel = node.getPanel();
			}
			if (panel != null) {
				bodyContainer.append(panel);
			}
		}

		typeCombo.addActionListener(this);
		subTypeCombo.addActionListener(this);

		overrideField.getDocument().addDocumentListener(overrideListener);
		instanceField.getDocument().addDocumentListener(instanceListener);
		pduGroupField.getDocument().addDocumentListener(pduIndexListener);
		refreshEnabled();
	}

	/**
	 * ComponentEnabler.apply runs first because it would overwrite the specific overrides that
	 * follow; then child editors in both containers are refreshed.
	 */
	private void refreshEnabled() {

		// Update all components.
		ComponentEnabler.apply(this, readOnly);

		// The override value is editable only while its checkbox is both enabled and ticked.
		overrideField.setEnabled(overrideCheck.isEnabled() && overrideCheck.isSelected());
		// If the sub-types are driven by selected TYPE then we must disable if there is
		// only 1 sub-type
		boolean enabled = definition.hasMessageProcedure && (!definition.proceduresDifferPerMsg || (definition.proceduresDifferPerMsg && subTypes.length > 1));
		// The expression reduces to hasMessageProcedure && (!proceduresDifferPerMsg ||
		// subTypes.length > 1). For example, with both flags true and one procedure it gives
		// false; with procedures fixed per definition it stays true.
		subTypeLabel.setEnabled(enabled);
		subTypeCombo.setEnabled(enabled);
		
		for (int index = 0; index < headerContainer.getComponentCount(); index++) {
			if (headerContainer.getComponent(index) instanceof ChildEditor) {
				final ChildEditor editor = (ChildEditor) headerContainer.getComponent(index);
				editor.refresh();
			}
		}
		for (int index = 0; index < bodyContainer.getComponentCount(); index++) {
			if (bodyContainer.getComponent(index) instanceof ChildEditor) {
				final ChildEditor editor = (ChildEditor) bodyContainer.getComponent(index);
				editor.refresh();
			}
			else if (bodyContainer.getComponent(index) instanceof InformationElementPanel) {
				final InformationElementPanel editor = (InformationElementPanel) bodyContainer.getComponent(index);
				editor.updateEnabledState();
			}
		}
	}

	/**
	 * Height 230 when any header editor exists and 75 otherwise; resetToPreferredSizes then moves
	 * the split divider to fit the new size.
	 */
	private void updateHeaderSize() {
		if (headerContainer.getComponentCount() > 0) {
			rowsPanel.setPreferredSize(new Dimension(640, 230));
		}
		else {
			rowsPanel.setPreferredSize(new Dimension(640, 75));
		}
		splitPane.resetToPreferredSizes();
	}

	/**
	 * Expects a selected type; a null selection would throw at selected.name.
	 */
	public final void saveTo(MessageStep step) {
		final NVPair selected = (NVPair) typeCombo.getSelectedItem();
		step.typeName = selected.name;
		step.typeValue = selected.value;
		// replaceBody and overrideType are masked by the definition flags, so a hidden control can
		// never turn them on.
		step.replaceBody = (replaceBodyCheck.isSelected() && definition.allowsReplacingEntireBody);
		step.overrideType = (overrideCheck.isSelected() && definition.allowsOverrideType);
		if (step.overrideType) {
			// When override is off, overrideTypeValue keeps whatever the step already held.
			step.overrideTypeValue = overrideField.getLong();
		}
		// The long values are narrowed with intValue, which keeps only the low 32 bits of an
		// out-of-range entry.
		step.occurrence = instanceField.getLong().intValue();
		step.pduIndex = pduGroupField.getLong().intValue();
		// Saved even when the stack swap row is hidden; loadFrom then never sets this checkbox, so
		// it keeps its previous state.
		step.stackSwap = stackSwapCheck.isSelected();
		// True only with at least one header editor present and a definition that supports
		// headers.
		step.hasHeaders = ((headerContainer.getComponentCount() > 0) && definition.hasHeaderFields);
		// The procedure is only written when the definition has one, so the combo must then hold a
		// selection.
		if (definition.hasMessageProcedure) {
			step.subTypeValue = ((NVPair)subTypeCombo.getSelectedItem()).value;
		}
	}

	private final TitledBorder headerBorder = StyleUtil.CreateTitledBorder("Message Header");
	private final TitledBorder bodyBorder = StyleUtil.CreateTitledBorder("Message Body");
	/**
	 * All component fields are declared with initializers; Java runs these before the constructor
	 * body, whatever their position in the class.
	 */
	private final JSplitPane splitPane = new JSplitPane();
	private final JPanel rowsPanel = new JPanel();

	private final JPanel typeRow = new JPanel();
	private final JLabel typeLabel = new JLabel();
	/**
	 * Raw JComboBox; items are NVPair, and saveTo and actionPerformed cast the selection back to
	 * NVPair.
	 */
	private final JComboBox typeCombo = new JComboBox();

	private final JPanel subTypeRow = new JPanel();
	private final Component typeSpacer = Box.createRigidArea(new Dimension(20, 5));
	private final JLabel subTypeLabel = new JLabel();
	private final JComboBox subTypeCombo = new JComboBox();

	private final JPanel instanceRow = new JPanel();
	private final Component instanceSpacer = Box.createRigidArea(new Dimension(20, 5));
	private final JPanel overridePanel = new JPanel();
	private final JCheckBox overrideCheck = new JCheckBox();
	private final LongTextField overrideField = new LongTextField(10);
	private final JLabel instanceLabel = new JLabel();
	private final LongTextField instanceField = new LongTextField(3);
	private final JCheckBox replaceBodyCheck = new JCheckBox();

	private final JScrollPane bodyScroll = new SSEJScrollPane();
	private final JScrollPane headerScroll = new SSEJScrollPane();
	private final PanelList headerContainer = new PanelList();
	private final PanelList bodyContainer = new PanelList();
	private final JPanel pduGroupRow = new JPanel();
	private final Component pduGroupSpacer = Box.createRigidArea( new Dimension(20, 5));

	private final JLabel pduGroupLabel = new JLabel();
	private final LongTextField pduGroupField = new LongTextField(10);

	private final JPanel stackSwapRow = new JPanel();
	private final Component stackSwapSpacer = Box.createRigidArea( new Dimension(20, 5));
	private final JCheckBox stackSwapCheck = new JCheckBox();

	/**
	 * Builds a vertical split with rowsPanel on top and bodyScroll below. Rows are added top to
	 * bottom as type, instance/override/replace, procedure, PDU group, stack swap and then the
	 * header scroll.
	 */
	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(650, 500));
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		this.add(splitPane, BorderLayout.CENTER);

		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

		rowsPanel.setBorder(headerBorder);
		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.PAGE_AXIS));
		rowsPanel.setPreferredSize(new Dimension(640, 230));
		splitPane.setLeftComponent(rowsPanel);

		typeRow.setPreferredSize(new Dimension(640, 20));
		typeRow.setMinimumSize(new Dimension(640, 20));
		// A 64000 maximum width with a fixed 20 pixel height lets BoxLayout stretch each row
		// sideways but never taller.
		typeRow.setMaximumSize(new Dimension(64000, 20));
		typeRow.setLayout(new BoxLayout(typeRow, BoxLayout.X_AXIS));
		typeRow.add(Box.createRigidArea(new Dimension(5, 20)));
		rowsPanel.add(typeRow);
		rowsPanel.add(Box.createRigidArea(new Dimension(5, 5)));

		StyleUtil.Apply(typeLabel);
		typeLabel.setText("Type");
		typeLabel.setPreferredSize(new Dimension(120, 20));
		typeLabel.setMinimumSize(new Dimension(120, 20));
		typeLabel.setMaximumSize(new Dimension(120, 20));
		typeRow.add(typeLabel);

		StyleUtil.Apply(typeCombo);
		typeCombo.setPreferredSize(new Dimension(480, 20));
		typeCombo.setMinimumSize(new Dimension(480, 20));
		typeCombo.setMaximumSize(new Dimension(480, 20));
		typeCombo.addActionListener(this);
		typeCombo.setMaximumRowCount(25);
		typeRow.add(typeCombo);
		typeRow.add(Box.createHorizontalGlue());

		instanceRow.setPreferredSize(new Dimension(640, 20));
		instanceRow.setMinimumSize(new Dimension(640, 20));
		instanceRow.setMaximumSize(new Dimension(64000, 20));
		instanceRow.setLayout(new BoxLayout(instanceRow, BoxLayout.X_AXIS));
		instanceRow.add(Box.createRigidArea(new Dimension(5, 20)));
		rowsPanel.add(instanceRow);
		rowsPanel.add(instanceSpacer);

		overridePanel.setPreferredSize(new Dimension(220, 20));
		overridePanel.setMinimumSize(new Dimension(220, 20));
		overridePanel.setMaximumSize(new Dimension(220, 20));
		// The override panel uses a null layout, so the checkbox and field sit at the absolute
		// bounds given below inside a fixed 220 by 20 area.
		overridePanel.setLayout(null);
		StyleUtil.Apply(overrideCheck);
		overrideCheck.setText("Override Type");
		overrideCheck.setBounds(0, 0, 114, 20);
		overrideCheck.addActionListener(this);
		overridePanel.add(overrideCheck);
		StyleUtil.Apply(overrideField);
		overrideField.setBounds(120, 0, 80, 20);
		overridePanel.add(overrideField);
		instanceRow.add(overridePanel);

		StyleUtil.Apply(instanceLabel);
		instanceLabel.setText("Instance");
		instanceLabel.setPreferredSize(new Dimension(120, 20));
		instanceLabel.setMinimumSize(new Dimension(120, 20));
		instanceLabel.setMaximumSize(new Dimension(120, 20));
		instanceRow.add(instanceLabel);

		StyleUtil.Apply(instanceField);
		instanceField.setPreferredSize(new Dimension(50, 20));
		instanceField.setMinimumSize(new Dimension(50, 20));
		instanceField.setMaximumSize(new Dimension(50, 20));
		instanceField.setToolTipText("<html><b>0 = all instances, 1-255 = nth instance only</b></html>");
		instanceRow.add(instanceField);
		instanceRow.add(Box.createRigidArea(new Dimension(40, 20)));

		StyleUtil.Apply(replaceBodyCheck);
		replaceBodyCheck.setText("Replace Entire Message Body");
		replaceBodyCheck.setPreferredSize(new Dimension(210, 20));
		replaceBodyCheck.setMinimumSize(new Dimension(210, 20));
		replaceBodyCheck.setMaximumSize(new Dimension(210, 20));
		replaceBodyCheck.addActionListener(this);
		instanceRow.add(replaceBodyCheck);

		instanceRow.add(Box.createHorizontalGlue());

		subTypeRow.setPreferredSize(new Dimension(640, 20));
		subTypeRow.setMinimumSize(new Dimension(640, 20));
		subTypeRow.setMaximumSize(new Dimension(64000, 20));
		subTypeRow.setLayout(new BoxLayout(subTypeRow, BoxLayout.X_AXIS));
		subTypeRow.add(Box.createRigidArea(new Dimension(5, 20)));
		rowsPanel.add(subTypeRow);
		rowsPanel.add(typeSpacer);

		StyleUtil.Apply(subTypeLabel);
		// Reads definition, which is why the constructor assigns definition before calling jbInit.
		subTypeLabel.setText(definition.proceduresLabel);
		subTypeLabel.setPreferredSize(new Dimension(120, 20));
		subTypeLabel.setMinimumSize(new Dimension(120, 20));
		subTypeLabel.setMaximumSize(new Dimension(120, 20));
		subTypeRow.add(subTypeLabel);

		StyleUtil.Apply(subTypeCombo);
		subTypeCombo.setPreferredSize(new Dimension(480, 20));
		subTypeCombo.setMinimumSize(new Dimension(480, 20));
		subTypeCombo.setMaximumSize(new Dimension(480, 20));
		subTypeCombo.addActionListener(this);
		subTypeCombo.setMaximumRowCount(7);
		subTypeRow.add(subTypeCombo);
		subTypeRow.add(Box.createHorizontalGlue());

		pduGroupRow.setPreferredSize(new Dimension(640, 20));
		pduGroupRow.setMinimumSize(new Dimension(640, 20));
		pduGroupRow.setMaximumSize(new Dimension(64000, 20));
		pduGroupRow.setLayout(new BoxLayout(pduGroupRow, BoxLayout.X_AXIS));
		pduGroupRow.add(Box.createRigidArea(new Dimension(5, 20)));
		rowsPanel.add(pduGroupRow);
		rowsPanel.add(pduGroupSpacer);

		StyleUtil.Apply(pduGroupLabel);
		pduGroupLabel.setText("PDU Group Index");
		pduGroupLabel.setPreferredSize(new Dimension(120, 20));
		pduGroupLabel.setMinimumSize(new Dimension(120, 20));
		pduGroupLabel.setMaximumSize(new Dimension(120, 20));
		pduGroupRow.add(pduGroupLabel);

		StyleUtil.Apply(pduGroupField);
		pduGroupField.setPreferredSize(new Dimension(50, 20));
		pduGroupField.setMinimumSize(new Dimension(50, 20));
		pduGroupField.setMaximumSize(new Dimension(50, 20));
		pduGroupField.setToolTipText("<html><b>0 - n, n = # PDU per UE, max = 11</b></html>");
		pduGroupRow.add(pduGroupField);
		pduGroupRow.add(Box.createHorizontalGlue());

		stackSwapRow.setPreferredSize(new Dimension(640, 20));
		stackSwapRow.setMinimumSize(new Dimension(640, 20));
		stackSwapRow.setMaximumSize(new Dimension(64000, 20));
		stackSwapRow.setLayout(new BoxLayout(stackSwapRow, BoxLayout.X_AXIS));
		stackSwapRow.setOpaque(false);
		stackSwapRow.add(Box.createRigidArea(new Dimension(5, 20)));
		rowsPanel.add(stackSwapRow);
		rowsPanel.add(stackSwapSpacer);

		StyleUtil.Apply(stackSwapCheck);
		stackSwapCheck.setText("Stack Swap");
		stackSwapCheck.setPreferredSize(new Dimension(250, 20));
		stackSwapCheck.setMinimumSize(new Dimension(250, 20));
		stackSwapCheck.setMaximumSize(new Dimension(250, 20));
		stackSwapCheck.addActionListener(this);
		stackSwapCheck.setToolTipText(Strings.InHtml("Not supported by all test cases, refer to the Help documentation."));
		stackSwapRow.add(stackSwapCheck);

		rowsPanel.add(headerScroll);
		StyleUtil.Apply(headerScroll);
		headerScroll.setViewportView(headerContainer);
		rowsPanel.add(Box.createVerticalGlue());

		StyleUtil.Apply(bodyScroll);
		bodyScroll.setViewportBorder(bodyBorder);
		splitPane.setRightComponent(bodyScroll);
		splitPane.setOneTouchExpandable(true);
		bodyScroll.setViewportView(bodyContainer);

		// Initial attachment; loadFrom later removes and re-adds these same listener instances.
		overrideField.getDocument().addDocumentListener(overrideListener);
		instanceField.getDocument().addDocumentListener(instanceListener);
		pduGroupField.getDocument().addDocumentListener(pduIndexListener);

		// Without header fields the header scroll is taken out and the rows panel drops to the 75
		// pixel height.
		if (!definition.hasHeaderFields) {
			rowsPanel.remove(headerScroll);
			updateHeaderSize();
		}
	}

	/**
	 * Resizes only when the count becomes 1, so adding the first editor to an empty list grows the
	 * panel from 75 to 230. Removing editors never shrinks it back.
	 */
	public final void addHeaderPanel(int index, JPanel panel) {
		headerContainer.insert(index, panel);
		if (headerContainer.getComponentCount() == 1) {
			updateHeaderSize();
		}
	}

	/**
	 * The remove methods delegate to the PanelList and never call updateHeaderSize.
	 */
	public final void removeHeaderPanel(JPanel panel) {
		headerContainer.remove(panel);
	}

	public final void removeHeaderPanelAt(int index, JPanel panel) {
		headerContainer.removeAt(index, panel);
	}

	public final void addBodyPanel(int index, JPanel panel) {
		bodyContainer.insert(index, panel);
	}

	public final void removeBodyPanel(JPanel panel) {
		bodyContainer.remove(panel);
	}

	public final void removeBodyPanelAt(int index, JPanel panel) {
		bodyContainer.removeAt(index, panel);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Every action source arrives here: both combos and the override, replace-body and stack
		// swap checkboxes. Only a type change under per-type procedures rebuilds the procedure
		// list; getSelectedIndex >= 0 skips the event fired while the combo is being cleared.
		if (e.getSource() == typeCombo && definition.hasMessageProcedure && definition.proceduresDifferPerMsg) {
			if (typeCombo.getSelectedIndex() >= 0) {
				Object newT = typeCombo.getSelectedItem();
				if (newT instanceof NVPair) {
					final NVPair newTV = (NVPair)newT;
					subTypes = MessageDefinition.GetMessageProcedure(definition.id, newTV.value);
					// The subtype listener is detached so removeAllItems and the refill do not
					// re-enter this method; setSelectedIndex(0) assumes the new type has at least
					// one procedure.
					subTypeCombo.removeActionListener(this);
					subTypeCombo.removeAllItems();
					populateSubTypes();
					subTypeCombo.setSelectedIndex(0);
					subTypeCombo.addActionListener(this);
				}
			}
		}
		// Runs for every event, including the rebuild above, so the callback and the enabled state
		// always reflect the newest selection.
		if (callback != null) {
			callback.onChange();
		}
		refreshEnabled();
	}
}
