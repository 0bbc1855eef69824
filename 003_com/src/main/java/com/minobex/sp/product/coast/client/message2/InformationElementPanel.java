/*
 * Builds and drives a Swing panel that edits one information element node of a message tree, and
 * recursively hosts the panels of its child nodes. The protocol descriptor given at construction
 * decides which rows exist: length, instance and occurrence, presence and format, and choice.
 * loadElement copies an IeNode into the widgets with change listeners detached. saveElement
 * commits and copies the widgets back into the node. updateEnabledState recomputes which controls
 * are editable from the Linked box, the selected action and the enabled flags, then passes the
 * result down to nested editors. Every checkbox, radio and combo routes to actionPerformed, which
 * notifies the callback and re-runs the enable logic.
 */
package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageInfoElement;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Each toggle and combo registers this panel as its ActionListener, so any click reaches
 * actionPerformed.
 */
public final class InformationElementPanel extends JPanel implements ActionListener {
	/**
	 * Background applied by clearFields.
	 */
	private final Color backgroundColor = new Color(248, 248, 248);
    /**
     * Protocol descriptor whose flags pick the visible rows and the load and save rules, and whose
     * limits fill the range tooltips; the constructor rejects null.
     */
    private final MessageEditorInfo.Attr proto;
    /**
     * Fixed at construction; combined with the enabled field, it gates every editable control in
     * updateEnabledState.
     */
    private final boolean editable;
    /**
     * May be null; actionPerformed skips notification in that case.
     */
    private final EditorCallback changeListener;
    /**
     * Set through the overridden setEnabled and read only by updateEnabledState, so the Swing
     * enabled state of the panel itself is never touched by it.
     */
    private boolean enabled = true;

    // Border shown while the panel is not highlighted
    private final Border defaultBorder;
    /**
     * Swapped in by setHighlighted as the inner border of titledBorder, so the title text stays
     * while the frame thickens.
     */
    private final Border selectedBorder = BorderFactory.createLineBorder(Color.black, 2);
    private final TitledBorder titledBorder = StyleUtil.CreateTitledBorder("Information Element");
    // linked, name, type, action
    private final JPanel headerRow = new JPanel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel typeLabel = new JLabel();
    /**
     * LongTextField instances are JFormattedTextFields, as commitField requires; the constructor
     * argument is passed on as a column width.
     */
    private final LongTextField typeField = new LongTextField(5);
    private final JLabel actionLabel = new JLabel();
    /**
     * Item strings are compared in updateEnabledState against "Remove" and "Override", which
     * change which controls are enabled.
     */
    private final JComboBox actionCombo = new JComboBox<>(MessageInfoElement.IE_ACTIONS);
    // length, calculate, value
    private final JPanel calcRow = new JPanel();
    private final Component calcSpacer = Box.createRigidArea(new Dimension(20, 5));
    private final JPanel lengthPanel = new JPanel();
    /**
     * Shown when the length is optional; it shares lengthPanel's single slot with lengthLabel,
     * which is shown instead when the length is mandatory.
     */
    private final JCheckBox includeLength = new JCheckBox();
    private final JLabel lengthLabel = new JLabel();
    /**
     * Calculate and Set are in calcGroup, so exactly one is selected; Calculate saves the
     * CALC_LENGTH marker and Set saves setValueField.
     */
    private final JRadioButton calculateRadio = new JRadioButton();
    private final JRadioButton setRadio = new JRadioButton();
    private final ButtonGroup calcGroup = new ButtonGroup();
    /**
     * Editable only while Set is selected and enabled.
     */
    private final LongTextField setValueField = new LongTextField(5);
    // instance, override, occurence
    private final JPanel instanceRow = new JPanel();
    private final JPanel instancePanel = new JPanel();
    private final Component instanceSpacer = Box.createRigidArea(new Dimension(20, 5));
    private final JCheckBox includeInstance = new JCheckBox();
    private final LongTextField instanceValue = new LongTextField(3);
    private final JCheckBox overrideInstance = new JCheckBox();
    private final LongTextField overrideInstanceValue = new LongTextField(3);
    private final JLabel occurrenceLabel = new JLabel();
    /**
     * Built in the constructor instead of here because its width depends on proto.maxOccurrence.
     */
    private final LongTextField occurrenceField;
    // presence, position, format
    private final JPanel presenceRow = new JPanel();
    private final Component presenceSpacer = Box.createRigidArea(new Dimension(20, 5));
    private final JLabel presenceLabel = new JLabel();
    private final JRadioButton optionalRadio = new JRadioButton();
    private final JRadioButton mandatoryRadio = new JRadioButton();
    private final ButtonGroup presenceGroup = new ButtonGroup();
    private final JLabel positionLabel = new JLabel();
    private final LongTextField positionField = new LongTextField(3);
    private final JLabel formatLabel = new JLabel();
    /**
     * The combo index is the format value minus one, in both loadElement and saveElement.
     */
    private final JComboBox<NVPair> formatCombo = new JComboBox<>(MessageInfoElement.IE_FORMATS);
    // presence, position, choice
    private final JPanel choiceRow = new JPanel();
    private final Component choiceSpacer = Box.createRigidArea(new Dimension(20, 5));
    private final JLabel choicePresenceLabel = new JLabel();
    private final JRadioButton choiceOptionalRadio = new JRadioButton();
    private final JRadioButton choiceMandatoryRadio = new JRadioButton();
    private final ButtonGroup choiceGroup = new ButtonGroup();
    private final JLabel choicePositionLabel = new JLabel();
    /**
     * On NGAP panels this field, not positionField, holds node.position.
     */
    private final LongTextField choicePositionField = new LongTextField(5);
    private final JLabel choiceLabel = new JLabel();
    private final LongTextField choiceField = new LongTextField(3);
    // values
    private final JLabel valuesLabel = new JLabel();
    /**
     * Holds the child panels of the node's children, rebuilt by every loadElement and walked by
     * updateEnabledState.
     */
    private final PanelList valuesPanel = new PanelList();

    public InformationElementPanel(MessageEditorInfo.Attr proto, EditorCallback changeListener, boolean editable) {
        this.proto = proto;
        this.changeListener = changeListener;
        this.editable = editable;

        // The assignment above already ran, but the throw stops construction, so no panel exists
        // with a null proto.
        if (proto == null) {
            throw new NullPointerException("Proto is null");
        }

        // The listeners must exist before initComponents, which registers them on the field
        // documents.
        nameListener = new FieldChangeListener(nameField, this);
        typeListener = new FieldChangeListener(typeField, this);
        instanceListener = new FieldChangeListener(instanceValue, this);
        overrideInstanceListener = new FieldChangeListener(overrideInstanceValue, this);
        setValueListener = new FieldChangeListener(setValueField, this);
        // Column count equals the digit count of maxOccurrence; for example, 255 gives
        // "255".length() = 3 columns.
        occurrenceField = new LongTextField(String.valueOf(proto.maxOccurrence).length());
        positionListener = new FieldChangeListener(positionField, this);
        choicePositionListener = new FieldChangeListener(choicePositionField, this);
        choiceListener = new FieldChangeListener(choiceField, this);

        defaultBorder = titledBorder.getBorder();

        // Tooltips only display the accepted ranges; nothing in this class rejects values outside
        // them.
        typeField.setToolTipText("<html><b>0 &lt= VALUE &lt= " + proto.maxIeType + "</b></html>");
        setValueField.setToolTipText("<html><b>0 &lt= VALUE &lt= " + 0xffff + "</b></html>");
        instanceValue.setToolTipText("<html><b>0 &lt= VALUE &lt= " + 0xff + "</b></html>");
        overrideInstanceValue.setToolTipText("<html><b>0 &lt= VALUE &lt= " + 0xff + "</b></html>");
        occurrenceField.setToolTipText("<html><b>0 &lt= VALUE &lt= " + proto.maxOccurrence + "</b></html>");
        // The lower position bound shown is 4 for NAS and 5 otherwise.
        if (proto.isNas) {
            positionField.setToolTipText("<html><b>4 &lt= VALUE &lt= 255</b></html>");
        } else
            positionField.setToolTipText("<html><b>5 &lt= VALUE &lt= 255</b></html>");
        choicePositionField.setToolTipText("<html><b>0 &lt= VALUE &lt= 65535</b></html>");
        choiceField.setToolTipText("<html><b>0 &lt= VALUE &lt= 255</b></html>");

        // A failure while building the layout is printed and swallowed, so the constructor still
        // returns a possibly incomplete panel.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Deliberately does not call super: only the flag is stored, and updateEnabledState applies it
	 * to the child controls.
	 */
	@Override // Don't do anything in Java's portion of this world
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Takes the action controls out of the header row and resets the background; the removals
     * cannot be undone by loadElement, which never re-adds them.
     */
    public final void clearFields() {
        headerRow.remove(actionLabel);
        headerRow.remove(actionCombo);
        headerRow.remove(occurrenceLabel);
        headerRow.remove(occurrenceField);
		setBackground(backgroundColor);
    }

    /**
     * Unchecks Linked; the argument plays no part in the result. Call updateEnabledState
     * afterwards to refresh the controls.
     */
    public final void clearLinked(boolean enabled) {
        linkedCheck.setSelected(false);
    }

    /**
     * Highlighting also scrolls the enclosing PanelList so that this panel's bounds come into
     * view.
     */
    public final void setHighlighted(boolean hi) {
        titledBorder.setBorder(hi ? selectedBorder : defaultBorder);
        repaint();
        if (this.getParent() instanceof PanelList) {
            PanelList parent = (PanelList) getParent();
            parent.scrollRectToVisible(this.getBounds());
        }
    }

    /**
     * Change listeners are detached first so that the setText, setValue and setSelected calls
     * below do not reach actionPerformed or the field listeners as if the user had edited. They
     * are re-attached after loading.
     */
    public final void loadElement(IeNode node) {
        actionCombo.removeActionListener(this);
        formatCombo.removeActionListener(this);
        nameField.getDocument().removeDocumentListener(nameListener);
        typeField.getDocument().removeDocumentListener(typeListener);
        instanceValue.getDocument().removeDocumentListener(instanceListener);
        overrideInstanceValue.getDocument().removeDocumentListener(overrideInstanceListener);
        setValueField.getDocument().removeDocumentListener(setValueListener);
        positionField.getDocument().removeDocumentListener(positionListener);
        choicePositionField.getDocument().removeDocumentListener(choicePositionListener);
        choiceField.getDocument().removeDocumentListener(choiceListener);

        linkedCheck.setSelected(node.linked);
        nameField.setText(node.ieName);
        typeField.setValue((long) node.type);
        // Falls back to the first action when node.action matches none of IE_ACTIONS.
        actionCombo.setSelectedIndex(0);
        for (String typeName : MessageInfoElement.IE_ACTIONS) {
            if (node.action.equals(typeName)){
                actionCombo.setSelectedItem(typeName);
                break;
            }
        }

        // Without a field length the row and its spacer are removed for good; this is consistent
        // because proto is final.
        setValueField.setVisible(proto.hasFieldLength);
        if (proto.hasFieldLength) {
            includeLength.setVisible(!proto.lengthMandatory);
            lengthLabel.setVisible(proto.lengthMandatory);
            // Defaults first: Calculate with value 0. Set is chosen only when the stored length is
            // above CALC_LENGTH, the marker saveElement writes for Calculate. A Set value at or
            // below that marker therefore reloads as Calculate.
            calculateRadio.setSelected(true);
            setValueField.setValue(0L);
            includeLength.setSelected(node.lengthCalculated);
            if (node.lengthCalculated && node.length > (long) MessageInfoElement.CALC_LENGTH) {
                setRadio.setSelected(true);
                setValueField.setValue(node.length);
            }
        } else {
            calcRow.setVisible(false);
            remove(calcSpacer);
        }

        // Exactly one of includeInstance and instanceLabel is visible when instances exist; both
        // sit at the same bounds in instancePanel.
        includeInstance.setVisible(proto.hasInstance && !proto.instanceMandatory);
        instanceLabel.setVisible(proto.hasInstance && proto.instanceMandatory);
        instanceValue.setVisible(proto.hasInstance);
        overrideInstance.setVisible(proto.hasInstance);
        overrideInstanceValue.setVisible(proto.hasInstance);

        if (proto.hasInstance) {
            // Reset before applying the node, so values from a previously loaded node do not
            // remain.
            includeInstance.setSelected(false);
            instanceValue.setValue(0L);
            overrideInstance.setSelected(false);
            overrideInstanceValue.setValue(0L);
            // A mandatory instance is treated as included even if the node says otherwise; the
            // override value is read only when the instance is included.
            includeInstance.setSelected(node.hasDefaultInstance || proto.instanceMandatory);
            if (includeInstance.isSelected()) {
                instanceValue.setValue((long) node.defaultInstance);
                if (node.hasConfiguredInstance) {
                    overrideInstance.setSelected(true);
                    overrideInstanceValue.setValue((long) node.configuredInstance);
                }
            }
        }

        occurrenceLabel.setVisible(proto.hasOccurrence);
        occurrenceField.setVisible(proto.hasOccurrence);
        occurrenceField.setValue(0L);

        if (proto.hasOccurrence) {
            // The occurrence field displays node.sizeBits, which saveElement writes back only for
            // top-level Override nodes.
            occurrenceField.setValue((long) node.sizeBits);
        }

        // The instance row is dropped only when neither instances nor occurrences apply, because
        // it holds both.
        if (!proto.hasInstance && !proto.hasOccurrence) {
            instanceRow.setVisible(false);
            remove(instanceSpacer);
        }

        optionalRadio.setSelected(true);
        positionField.setValue(0L);
        // Default format index. For example, a DEFAULT_IE_FORMAT of 1 selects index 0.
        formatCombo.setSelectedIndex(MessageInfoElement.DEFAULT_IE_FORMAT.intValue() - 1);

        // The presence and format row applies only to NAS and 5G NAS; otherwise it is hidden along
        // with its spacer.
        if (!proto.is5gNas && !proto.isNas) {
            presenceRow.setVisible(false);
            remove(presenceSpacer);
        } else {
            if (node.mandatory) {
                mandatoryRadio.setSelected(true);
                // The position is loaded only for mandatory nodes; optional ones keep 0.
                positionField.setValue((long) node.position);
            }
            // Out-of-range formats keep the default selection. For example, a format of 3 that is
            // within range selects index 2.
            if((node.format >= MessageInfoElement.MIN_IE_FORMAT) && (node.format <= MessageInfoElement.MAX_IE_FORMAT)) {
                formatCombo.setSelectedIndex(node.format.intValue() - 1);
            }
        }

        // choice
        choiceMandatoryRadio.setSelected(true);
        choicePositionField.setValue(0L);
        choiceField.setValue(0L);

        if (proto.isNgap) {
            // The presence and position controls appear only for nested nodes (depth above 0); the
            // choice label and field stay visible at every depth.
            choicePresenceLabel.setVisible(proto.isNgap && node.depth > 0);
            choiceOptionalRadio.setVisible(choicePresenceLabel.isVisible());
            choiceMandatoryRadio.setVisible(choicePresenceLabel.isVisible());
            choicePositionLabel.setVisible(choicePresenceLabel.isVisible());
            choicePositionField.setVisible(choicePresenceLabel.isVisible());

            if (!node.mandatory) {
                choiceOptionalRadio.setSelected(true);
            }
            choicePositionField.setValue((long) node.position);
            choiceField.setValue((long) node.choice);
        } else {
            choiceRow.setVisible(false);
            remove(choiceSpacer);
        }

        // Cleared first so that reloading does not append duplicates of the child panels.
        valuesPanel.clearPanels();

        for (int i = 0; i < node.getChildCount(); i++) {
            // Each child IeNode's panel is loaded recursively before being added; ElementNode2
            // children contribute their panel as-is; any other child adds nothing.
            ElementNode child = (ElementNode) node.getChildAt(i);
            JPanel newPanel = null;
            if (child instanceof IeNode) {
                IeNode ie = (IeNode) child;
                ie.getPanel().loadElement(ie);
                newPanel = ((IeNode) child).getPanel();
            } else if (child instanceof ElementNode2) {
                newPanel = ((ElementNode2) child).getPanel();
            }
            if (newPanel != null) {
                valuesPanel.addPanel(newPanel);
            }
        }
        // The height follows the children: 120 pixels for this panel's own rows plus the values
        // list. For example, a 300-pixel list gives 650 by 420.
        setPreferredSize(new Dimension(650, valuesPanel.getPreferredSize().height + 120));

        actionCombo.addActionListener(this);
        formatCombo.addActionListener(this);

        nameField.getDocument().addDocumentListener(nameListener);
        typeField.getDocument().addDocumentListener(typeListener);
        instanceValue.getDocument().addDocumentListener(instanceListener);
        overrideInstanceValue.getDocument().addDocumentListener(overrideInstanceListener);
        setValueField.getDocument().addDocumentListener(setValueListener);
        positionField.getDocument().addDocumentListener(positionListener);
        choicePositionField.getDocument().addDocumentListener(choicePositionListener);
        choiceField.getDocument().addDocumentListener(choiceListener);

        // Runs last, after the action combo and the Linked box hold the node's values, because the
        // enable logic reads them.
        updateEnabledState();
    }

    public final void updateEnabledState() {
        // The panel is editable only if it was created editable and its parent has not disabled
        // it.
        boolean ns = editable && enabled;
        // Disables everything while Linked is checked. The values list is then re-enabled
        // wholesale, because each child decides its own state in the loop at the end.
        MessageEditorFrame.setEnabledRecursive(this, ns && !linkedCheck.isSelected());
        MessageEditorFrame.setEnabledRecursive(valuesPanel, true);

        // Linked is enabled only while checked, so the user can unlink a node but cannot re-link
        // it from this panel.
        linkedCheck.setEnabled(ns && linkedCheck.isSelected());
        // Remains false when linked, since the block below is skipped; linked children are
        // excluded through ns2 anyway.
        boolean remove = false;
        if (!linkedCheck.isSelected()) {
            String actionStr = actionCombo.getSelectedItem().toString();
            remove = actionStr.equals("Remove");
            boolean override = actionStr.equals("Override");

            includeLength.setEnabled(ns && !remove);
            // The length mode is selectable only when the length is included or mandatory; the
            // label and Set radio follow the same state.
            calculateRadio.setEnabled(ns && !remove && (includeLength.isSelected() || proto.lengthMandatory));
            lengthLabel.setEnabled(calculateRadio.isEnabled());
            setRadio.setEnabled(calculateRadio.isEnabled());
            setValueField.setEnabled(setRadio.isEnabled() && setRadio.isSelected());

            includeInstance.setEnabled(ns && !remove);
            instanceValue.setEnabled(ns && (includeInstance.isSelected() || proto.instanceMandatory));
            instanceLabel.setEnabled(instanceValue.isEnabled());
            // Override Instance requires both an editable instance value and the Override action.
            overrideInstance.setEnabled(instanceValue.isEnabled() && override);
			overrideInstance.setOpaque(false);

            // Switching away from Override leaves Override Instance checked but disabled, so it is
            // unchecked here. The synthetic event notifies the callback and re-enters this method
            // once; the second pass finds the box unchecked and does not repeat.
            if (ns && !overrideInstance.isEnabled() && overrideInstance.isSelected()) {
                overrideInstance.setSelected(false);
                actionPerformed(new ActionEvent(overrideInstance, -1, ""));
            }

            overrideInstanceValue.setEnabled(overrideInstance.isEnabled() && overrideInstance.isSelected());
            valuesLabel.setEnabled(ns && !remove);
            occurrenceLabel.setEnabled(proto.hasOccurrence && override);
            occurrenceField.setEnabled(occurrenceLabel.isEnabled());
            presenceLabel.setEnabled(!remove);
            optionalRadio.setEnabled(!remove);
            // Outside Override, presence is forced back to Optional; only Override can pick
            // Mandatory and edit the position.
            if (!override) optionalRadio.setSelected(true);
            mandatoryRadio.setEnabled(override);
            positionLabel.setEnabled(override && mandatoryRadio.isSelected());
            positionField.setEnabled(positionLabel.isEnabled());
			formatLabel.setEnabled(!remove);
            formatCombo.setEnabled(!remove);
        }

        // Each nested editor or element panel receives the combined flag and then recomputes its
        // own controls, so disabling propagates down the tree.
        for (int i = 0; i < valuesPanel.getComponentCount(); i++) {
            boolean ns2 = ns && !linkedCheck.isSelected() && !remove;
            if (valuesPanel.getComponent(i) instanceof ChildEditor) {
                ChildEditor editor = (ChildEditor) valuesPanel.getComponent(i);
                editor.setEnabled(ns2);
                editor.updateEnabledState();
            } else if (valuesPanel.getComponent(i) instanceof InformationElementPanel) {
                InformationElementPanel ies = (InformationElementPanel) valuesPanel.getComponent(i);
                ies.setEnabled(ns2);
                ies.updateEnabledState();
            }
        }
    }

    public final boolean isLinked() {
        return linkedCheck.isSelected();
    }

    /**
     * Formatted fields hold typed text apart from their value until committed. Committing all of
     * them first makes the getLong calls below see the user's latest valid input; unparsable text
     * leaves the previous value.
     */
    public final void saveElement(IeNode node) {
		commitField(typeField);
		commitField(positionField);
		commitField(choiceField);
		commitField(instanceValue);
		commitField(setValueField);
		commitField(choicePositionField);
		commitField(occurrenceField);
		commitField(overrideInstanceValue);

        String ieName = nameField.getText();
        // Each field is copied only when it yields a value, so a null leaves the node's existing
        // value in place.
        if (ieName != null) {
            node.ieName = ieName;
        }
      	Long ty = typeField.getLong();
        if (ty != null) {
            node.type = ty.intValue();
        }
        node.action = actionCombo.getSelectedItem().toString();

        if (proto.hasFieldLength) {
            // A mandatory length is always flagged as calculated. Calculate stores the CALC_LENGTH
            // marker, which loadElement uses to tell Calculate apart from Set.
            node.lengthCalculated = includeLength.isSelected() || proto.lengthMandatory;
            if (node.lengthCalculated) {
                Long length;
                if (setRadio.isSelected()) {
                    length = setValueField.getLong();
                    if (length != null) {
                        node.length = length;
                    }
                } else if (calculateRadio.isSelected()) {
                    node.length = (long) MessageInfoElement.CALC_LENGTH;
                }
            }
        }

        if (proto.hasInstance) {
            // hasConfiguredInstance and the override value are written only when the instance is
            // included; otherwise they keep their old values.
            node.hasDefaultInstance = includeInstance.isSelected();
            if (node.hasDefaultInstance) {
                Long defaultInstance = instanceValue.getLong();
                if (defaultInstance != null) {
                    node.defaultInstance = defaultInstance.intValue();
                }
                node.hasConfiguredInstance = overrideInstance.isSelected();
                if (node.hasConfiguredInstance) {
                    defaultInstance = overrideInstanceValue.getLong();
                    if (defaultInstance != null) {
                        node.configuredInstance = defaultInstance.intValue();
                    }
                }
            }
        }

        // The occurrence override is written only for top-level nodes with the Override action.
        if (proto.hasOccurrence && node.depth == 0) {
        	if ("Override".equals(node.action)) {
				Long overrideVal = occurrenceField.getLong();
				if (overrideVal != null) {
					node.sizeBits = overrideVal.intValue();
				}
			}
		}

        if (proto.is5gNas || proto.isNas) {
            node.mandatory = mandatoryRadio.isSelected();
            if (node.mandatory) {
                Long position = positionField.getLong();
                if (position != null) {
                    node.position = position.intValue();
                }
            }
            // Turns the combo index back into a format value. For example, index 2 saves format 3,
            // and only values within the MIN and MAX range are stored.
            int format = formatCombo.getSelectedIndex() + 1;
            if ((format >= MessageInfoElement.MIN_IE_FORMAT) && (format <= MessageInfoElement.MAX_IE_FORMAT)) {
                node.format = (long) format;
            }
        }

        // For NGAP the choice row writes mandatory and position. If a descriptor were both NAS and
        // NGAP, these writes would replace the ones above.
        if (proto.isNgap) {
            node.mandatory = choiceMandatoryRadio.isSelected();
            Long choice = choicePositionField.getLong();
            if (choice != null) {
                node.position = choice.intValue();
            }
            choice = choiceField.getLong();
            if (choice != null) {
                node.choice = choice.intValue();
            }
        }

    }

    /**
     * Stacks the rows vertically in this order: header, instance, presence, length, choice, the
     * values title, then the values list. Each optional row is followed by its own spacer so
     * loadElement can remove both together.
     */
    private void initComponents() throws Exception {
        setPreferredSize(new Dimension(650, 200));
        setMinimumSize(new Dimension(400, 200));
        setMaximumSize(new Dimension(2500, 64000));
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(titledBorder);

        // linked, name, type, action
        headerRow.setPreferredSize(new Dimension(575, 20));
        headerRow.setMinimumSize(new Dimension(400, 20));
        headerRow.setMaximumSize(new Dimension(64000, 20));
        headerRow.setLayout(new BoxLayout(headerRow, BoxLayout.X_AXIS));
        headerRow.setOpaque(false);
        // Leading 5-pixel gap; each row starts with the same gap to align its first control.
        headerRow.add(Box.createRigidArea(new Dimension(5, 20)));
        add(headerRow);
        add(Box.createRigidArea(new Dimension(20, 5)));

        StyleUtil.Apply(linkedCheck);
        linkedCheck.setText("Linked");
        linkedCheck.setPreferredSize(new Dimension(80, 20));
        linkedCheck.setMinimumSize(new Dimension(80, 20));
        linkedCheck.setMaximumSize(new Dimension(80, 20));
        linkedCheck.setOpaque(false);
        linkedCheck.addActionListener(this);
        headerRow.add(linkedCheck);

        StyleUtil.Apply(nameLabel);
        nameLabel.setText("Name");
        nameLabel.setPreferredSize(new Dimension(60, 20));
        nameLabel.setMinimumSize(new Dimension(60, 20));
        nameLabel.setMaximumSize(new Dimension(60, 20));
        headerRow.add(nameLabel);

        StyleUtil.Apply(nameField);
        nameField.setPreferredSize(new Dimension(150, 20));
        nameField.setMinimumSize(new Dimension(150, 20));
        nameField.setMaximumSize(new Dimension(150, 20));
        headerRow.add(nameField);

        headerRow.add(Box.createRigidArea(new Dimension(30, 20)));

        StyleUtil.Apply(typeLabel);
        typeLabel.setText("Type");
        typeLabel.setPreferredSize(new Dimension(55, 20));
        typeLabel.setMinimumSize(new Dimension(55, 20));
        typeLabel.setMaximumSize(new Dimension(55, 20));
        headerRow.add(typeLabel);

        StyleUtil.Apply(typeField);
        typeField.setPreferredSize(new Dimension(50, 20));
        typeField.setMinimumSize(new Dimension(50, 20));
        typeField.setMaximumSize(new Dimension(50, 20));
        headerRow.add(typeField);

        headerRow.add(Box.createRigidArea(new Dimension(50, 20)));

        StyleUtil.Apply(actionLabel);
        actionLabel.setText("Action");
        actionLabel.setPreferredSize(new Dimension(80, 20));
        actionLabel.setMinimumSize(new Dimension(80, 20));
        actionLabel.setMaximumSize(new Dimension(80, 20));
        headerRow.add(actionLabel);

        StyleUtil.Apply(actionCombo);
        actionCombo.setPreferredSize(new Dimension(80, 20));
        actionCombo.setMinimumSize(new Dimension(80, 20));
        actionCombo.setMaximumSize(new Dimension(80, 20));
        actionCombo.addActionListener(this);
        actionCombo.setMaximumRowCount(20);
        headerRow.add(actionCombo);

        // instance, override, occurrence
        instanceRow.setPreferredSize(new Dimension(575, 20));
        instanceRow.setMinimumSize(new Dimension(575, 20));
        instanceRow.setMaximumSize(new Dimension(64000, 20));
        instanceRow.setLayout(new BoxLayout(instanceRow, BoxLayout.X_AXIS));
        instanceRow.setOpaque(false);
        instanceRow.add(Box.createRigidArea(new Dimension(5, 20)));
        add(instanceRow);
        add(instanceSpacer);

        // Null layout with both the checkbox and the label at the same bounds, so whichever one
        // loadElement makes visible fills the same 140-pixel slot.
        instancePanel.setLayout(null);
        instancePanel.setPreferredSize(new Dimension(140, 20));
        instancePanel.setMinimumSize(new Dimension(140, 20));
        instancePanel.setMaximumSize(new Dimension(140, 20));
        instancePanel.setOpaque(false);

        StyleUtil.Apply(includeInstance);
        includeInstance.setText("Include Instance");
        includeInstance.setBounds(0, 0, 140, 20);
        includeInstance.setOpaque(false);
        includeInstance.addActionListener(this);
        instancePanel.add(includeInstance);

        StyleUtil.Apply(instanceLabel);
        instanceLabel.setText("Instance");
        instanceLabel.setBounds(0, 0, 140, 20);
        instancePanel.add(instanceLabel);
        instanceRow.add(instancePanel);

        StyleUtil.Apply(instanceValue);
        instanceValue.setPreferredSize(new Dimension(50, 20));
        instanceValue.setMinimumSize(new Dimension(50, 20));
        instanceValue.setMaximumSize(new Dimension(50, 20));
        instanceRow.add(instanceValue);

        instanceRow.add(Box.createRigidArea(new Dimension(40, 20)));

        StyleUtil.Apply(overrideInstance);
        overrideInstance.setText("Override Instance");
        overrideInstance.setPreferredSize(new Dimension(145, 20));
        overrideInstance.setMinimumSize(new Dimension(145, 20));
        overrideInstance.setMaximumSize(new Dimension(145, 20));
        overrideInstance.addActionListener(this);
        instanceRow.add(overrideInstance);

        StyleUtil.Apply(overrideInstanceValue);
        overrideInstanceValue.setPreferredSize(new Dimension(50, 20));
        overrideInstanceValue.setMinimumSize(new Dimension(50, 20));
        overrideInstanceValue.setMaximumSize(new Dimension(50, 20));
        instanceRow.add(overrideInstanceValue);

        instanceRow.add(Box.createRigidArea(new Dimension(50, 20)));

        StyleUtil.Apply(occurrenceLabel);
        occurrenceLabel.setText("Occurrence");
        occurrenceLabel.setPreferredSize(new Dimension(80, 20));
        occurrenceLabel.setMinimumSize(new Dimension(80, 20));
        occurrenceLabel.setMaximumSize(new Dimension(80, 20));
        instanceRow.add(occurrenceLabel);

        StyleUtil.Apply(occurrenceField);
        occurrenceField.setPreferredSize(new Dimension(50, 20));
        occurrenceField.setMinimumSize(new Dimension(50, 20));
        occurrenceField.setMaximumSize(new Dimension(50, 20));
        instanceRow.add(occurrenceField);

        // presence, position, format
        presenceRow.setPreferredSize(new Dimension(575, 20));
        presenceRow.setMinimumSize(new Dimension(575, 20));
        presenceRow.setMaximumSize(new Dimension(64000, 20));
        presenceRow.setLayout(new BoxLayout(presenceRow, BoxLayout.X_AXIS));
        presenceRow.setOpaque(false);
        presenceRow.add(Box.createRigidArea(new Dimension(5, 20)));
        add(presenceRow);
        add(presenceSpacer);

        StyleUtil.Apply(presenceLabel);
        presenceLabel.setText("Presence");
        presenceLabel.setPreferredSize(new Dimension(65, 20));
        presenceLabel.setMinimumSize(new Dimension(65, 20));
        presenceLabel.setMaximumSize(new Dimension(65, 20));
        presenceRow.add(presenceLabel);

        StyleUtil.Apply(optionalRadio);
        optionalRadio.setText("Optional/Conditional");
        optionalRadio.setPreferredSize(new Dimension(150, 20));
        optionalRadio.setMinimumSize(new Dimension(150, 20));
        optionalRadio.setMaximumSize(new Dimension(150, 20));
        optionalRadio.setOpaque(false);
        optionalRadio.addActionListener(this);
        presenceGroup.add(optionalRadio);
        presenceRow.add(optionalRadio);

        StyleUtil.Apply(mandatoryRadio);
        mandatoryRadio.setText("Mandatory");
        mandatoryRadio.setPreferredSize(new Dimension(105, 20));
        mandatoryRadio.setMinimumSize(new Dimension(105, 20));
        mandatoryRadio.setMaximumSize(new Dimension(105, 20));
        mandatoryRadio.setOpaque(false);
        mandatoryRadio.addActionListener(this);
        presenceGroup.add(mandatoryRadio);
        presenceRow.add(mandatoryRadio);

        StyleUtil.Apply(positionLabel);
        positionLabel.setText("Position");
        positionLabel.setPreferredSize(new Dimension(55, 20));
        positionLabel.setMinimumSize(new Dimension(55, 20));
        positionLabel.setMaximumSize(new Dimension(55, 20));
        presenceRow.add(positionLabel);

        StyleUtil.Apply(positionField);
        positionField.setPreferredSize(new Dimension(50, 20));
        positionField.setMinimumSize(new Dimension(50, 20));
        positionField.setMaximumSize(new Dimension(50, 20));
        presenceRow.add(positionField);
        presenceRow.add(Box.createRigidArea(new Dimension(50, 20)));

        StyleUtil.Apply(formatLabel);
        formatLabel.setText("Format");
        formatLabel.setPreferredSize(new Dimension(80, 20));
        formatLabel.setMinimumSize(new Dimension(80, 20));
        formatLabel.setMaximumSize(new Dimension(80, 20));
        presenceRow.add(formatLabel);

        StyleUtil.Apply(formatCombo);
        formatCombo.setPreferredSize(new Dimension(80, 20));
        formatCombo.setMinimumSize(new Dimension(80, 20));
        formatCombo.setMaximumSize(new Dimension(80, 20));
        formatCombo.addActionListener(this);
        formatCombo.setMaximumRowCount(8);
        presenceRow.add(formatCombo);

        // length, calculate, set value
        calcRow.setPreferredSize(new Dimension(575, 20));
        calcRow.setMinimumSize(new Dimension(575, 20));
        calcRow.setMaximumSize(new Dimension(64000, 20));
        calcRow.setLayout(new BoxLayout(calcRow, BoxLayout.X_AXIS));
        calcRow.setOpaque(false);
        calcRow.add(Box.createRigidArea(new Dimension(5, 20)));
        add(calcRow);
        add(calcSpacer);

        // Same overlay scheme as instancePanel: the Include Length box and the Length label share
        // one slot.
        lengthPanel.setLayout(null);
        lengthPanel.setPreferredSize(new Dimension(140, 20));
        lengthPanel.setMinimumSize(new Dimension(140, 20));
        lengthPanel.setMaximumSize(new Dimension(140, 20));
        lengthPanel.setOpaque(false);

        StyleUtil.Apply(includeLength);
        includeLength.setText("Include Length");
        includeLength.setBounds(0, 0, 140, 20);
        includeLength.setOpaque(false);
        includeLength.addActionListener(this);
        lengthPanel.add(includeLength);

        StyleUtil.Apply(lengthLabel);
        lengthLabel.setText("Length");
        lengthLabel.setBounds(0, 0, 140, 20);
        lengthPanel.add(lengthLabel);
        calcRow.add(lengthPanel);

        StyleUtil.Apply(calculateRadio);
        calculateRadio.setText("Calculate");
        calculateRadio.setPreferredSize(new Dimension(110, 20));
        calculateRadio.setMinimumSize(new Dimension(110, 20));
        calculateRadio.setMaximumSize(new Dimension(110, 20));
        calculateRadio.setOpaque(false);
        calculateRadio.addActionListener(this);
        calcGroup.add(calculateRadio);
        calcRow.add(calculateRadio);

        StyleUtil.Apply(setRadio);
        setRadio.setText("Set");
        setRadio.setPreferredSize(new Dimension(125, 20));
        setRadio.setMinimumSize(new Dimension(125, 20));
        setRadio.setMaximumSize(new Dimension(125, 20));
        setRadio.setOpaque(false);
        setRadio.addActionListener(this);
        calcGroup.add(setRadio);
        calcRow.add(setRadio);

        StyleUtil.Apply(setValueField);
        setValueField.setPreferredSize(new Dimension(50, 20));
        setValueField.setMinimumSize(new Dimension(50, 20));
        setValueField.setMaximumSize(new Dimension(50, 20));
        calcRow.add(setValueField);

        calcRow.add(Box.createHorizontalGlue());

        // presence, position, choice
        choiceRow.setPreferredSize(new Dimension(575, 20));
        choiceRow.setMinimumSize(new Dimension(575, 20));
        choiceRow.setMaximumSize(new Dimension(64000, 20));
        choiceRow.setLayout(new BoxLayout(choiceRow, BoxLayout.X_AXIS));
        choiceRow.setOpaque(false);
        choiceRow.add(Box.createRigidArea(new Dimension(5, 20)));
        add(choiceRow);
        add(choiceSpacer);

        StyleUtil.Apply(choicePresenceLabel);
        choicePresenceLabel.setText("Presence");
        choicePresenceLabel.setPreferredSize(new Dimension(65, 20));
        choicePresenceLabel.setMinimumSize(new Dimension(65, 20));
        choicePresenceLabel.setMaximumSize(new Dimension(65, 20));
        choiceRow.add(choicePresenceLabel);

        StyleUtil.Apply(choiceOptionalRadio);
        choiceOptionalRadio.setText("Optional/Conditional");
        choiceOptionalRadio.setPreferredSize(new Dimension(150, 20));
        choiceOptionalRadio.setMinimumSize(new Dimension(150, 20));
        choiceOptionalRadio.setMaximumSize(new Dimension(150, 20));
        choiceOptionalRadio.setOpaque(false);
        choiceOptionalRadio.addActionListener(this);
        choiceGroup.add(choiceOptionalRadio);
        choiceRow.add(choiceOptionalRadio);

        StyleUtil.Apply(choiceMandatoryRadio);
        choiceMandatoryRadio.setText("Mandatory");
        choiceMandatoryRadio.setPreferredSize(new Dimension(105, 20));
        choiceMandatoryRadio.setMinimumSize(new Dimension(105, 20));
        choiceMandatoryRadio.setMaximumSize(new Dimension(105, 20));
        choiceMandatoryRadio.setOpaque(false);
        choiceMandatoryRadio.addActionListener(this);
        choiceGroup.add(choiceMandatoryRadio);
        choiceRow.add(choiceMandatoryRadio);

        StyleUtil.Apply(choicePositionLabel);
        choicePositionLabel.setText("Position");
        choicePositionLabel.setPreferredSize(new Dimension(55, 20));
        choicePositionLabel.setMinimumSize(new Dimension(55, 20));
        choicePositionLabel.setMaximumSize(new Dimension(55, 20));
        choiceRow.add(choicePositionLabel);

        StyleUtil.Apply(choicePositionField);
        choicePositionField.setPreferredSize(new Dimension(50, 20));
        choicePositionField.setMinimumSize(new Dimension(50, 20));
        choicePositionField.setMaximumSize(new Dimension(50, 20));
        choiceRow.add(choicePositionField);
        choiceRow.add(Box.createRigidArea(new Dimension(50, 20)));

        StyleUtil.Apply(choiceLabel);
        choiceLabel.setText("Choice");
        choiceLabel.setPreferredSize(new Dimension(80, 20));
        choiceLabel.setMinimumSize(new Dimension(80, 20));
        choiceLabel.setMaximumSize(new Dimension(80, 20));
        choiceRow.add(choiceLabel);

        StyleUtil.Apply(choiceField);
        choiceField.setPreferredSize(new Dimension(80, 20));
        choiceField.setMinimumSize(new Dimension(80, 20));
        choiceField.setMaximumSize(new Dimension(80, 20));
        choiceRow.add(choiceField);

        choiceRow.add(Box.createHorizontalGlue());

        // First registration of the document listeners; loadElement later removes and re-adds
        // these same instances around each load.
        nameField.getDocument().addDocumentListener(nameListener);
        typeField.getDocument().addDocumentListener(typeListener);
        instanceValue.getDocument().addDocumentListener(instanceListener);
        overrideInstanceValue.getDocument().addDocumentListener(overrideInstanceListener);
        setValueField.getDocument().addDocumentListener(setValueListener);
        positionField.getDocument().addDocumentListener(positionListener);
        choicePositionField.getDocument().addDocumentListener(choicePositionListener);
        choiceField.getDocument().addDocumentListener(choiceListener);

        // values
        valuesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        valuesLabel.setPreferredSize(new Dimension(575, 20));
        valuesLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        valuesLabel.setFont(StyleUtil.BOLD_FONT);
        valuesLabel.setText("Values");
        add(valuesLabel);

        // Initial size only; loadElement and refreshLayout recompute this panel's height from the
        // list's preferred height.
        valuesPanel.setPreferredSize(new Dimension(575, 75));
        valuesPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(valuesPanel);
    }

    /**
     * Pushes the edited text into the field's value; on a ParseException the field keeps its last
     * valid value, and the error is ignored.
     */
    private static void commitField(JFormattedTextField field) {
    	try {
    		field.commitEdit();
		} catch (ParseException ignored) {
    		;
		}
    }

    /**
     * Inserts a child panel at the given index of the values list, then resizes this panel and its
     * ancestors.
     */
    public final void addHeaderPanelAt(int i, JPanel p) {
        valuesPanel.addPanelAt(i, p);
        refreshLayout();
    }

    public final void appendChild(JPanel p) {
        valuesPanel.appendPanel(p);
        refreshLayout();
    }

    /**
     * Recomputes this panel's height and walks up through the enclosing PanelList and element
     * panels so the outer containers grow too. Each ancestor element panel runs its own walk as
     * well, so the higher levels are refreshed more than once.
     */
    private void refreshLayout() {
        setPreferredSize(new Dimension(650, valuesPanel.getPreferredSize().height + 120));
        invalidate();
        Container c = this.getParent();
        while (c instanceof PanelList || c instanceof InformationElementPanel) {
            if (c instanceof InformationElementPanel) {
                ((InformationElementPanel) c).refreshLayout();
            }
            if (c instanceof PanelList) {
                ((PanelList) c).refreshLayout();
            }
            c = c.getParent();
        }
    }

    /**
     * Delegates to the values list with both the index and the panel.
     */
    public final void removeChild(int i, JPanel p) {
        valuesPanel.removePanel(i, p);
    }

    /**
     * Shared handler for every toggle and combo: it reports a change first and then recomputes the
     * enabled state. updateEnabledState also calls it directly with a synthetic event.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        if (changeListener != null) {
            changeListener.changed();
        }
        updateEnabledState();
    }

    private final FieldChangeListener nameListener;
    private final FieldChangeListener typeListener;
    private final FieldChangeListener instanceListener;
    private final FieldChangeListener overrideInstanceListener;
    private final FieldChangeListener setValueListener;
    /**
     * Shown instead of the Include Instance box when the instance is mandatory.
     */
    private final JLabel instanceLabel = new JLabel();
    private final FieldChangeListener positionListener;
    private final FieldChangeListener choicePositionListener;
    private final FieldChangeListener choiceListener;
    /**
     * While checked, all of this panel's own controls and its nested children are disabled; only
     * unchecking is possible.
     */
    private final JCheckBox linkedCheck = new JCheckBox();

}
