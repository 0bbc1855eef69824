/*
 * Shows a dialog for viewing, editing or creating one criterion. A criterion here has a name, a
 * result type, a condition type with its own edit panel, and start, stop, expire and reset
 * references that point either to default events or to other criteria in the table. The static
 * edit and create methods wrap a private editor in a modal dialog, call loadCriterion, then block
 * in setVisible until Save or Cancel hides the dialog. Save runs validateCriterion, which writes
 * the UI state into a target criterion and lets the current condition panel fill in the rest. The
 * editor's changed flag carries the outcome back to the caller, while actionPerformed keeps the
 * combos, toggles and swapped-in condition panel consistent.
 */
package com.minobex.sp.product.coast.client.criteria;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.criteria.Condition;
import com.minobex.sp.product.coast.comm.criteria.TcStateCondition;
import com.minobex.sp.product.coast.comm.criteria.RunLogCondition;
import com.minobex.sp.product.coast.comm.criteria.TestStateOrStepCondition;
import com.minobex.sp.product.coast.comm.criteria.MeasurementsCondition;
import com.minobex.sp.product.coast.comm.criteria.MeasurementCondition;
import com.minobex.sp.product.coast.comm.criteria.TsCpuCondition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * This class is used to edit/view a single criterion.
 */
@SuppressWarnings("serial")
public final class CriterionEditor extends JPanel implements ActionListener {

    /**
     * Working copy filled by loadCriterion; every condition panel created later by
     * getConditionPanel is first loaded from it, not from the caller's object.
     */
    private final Criterion criterion = new Criterion();
	private final CriteriaContext context;
    /**
     * Lazy cache with one panel per entry of Criterion.CONDITIONS, so switching condition type and
     * back returns the same panel with its edits intact.
     */
    private final BaseEditPanel[] conditionPanels = new BaseEditPanel[Criterion.CONDITIONS.length];
    /**
     * Panel currently shown in the center of centerPanel; it is also the panel whose
     * buildCriterion runs in validateCriterion, and it may be null.
     */
    private BaseEditPanel currentPanel = null;
    /**
     * Set by validateCriterion to whether the last validation produced no error; the static edit
     * and create methods read it after the dialog closes.
     */
    private boolean changed;

    /**
     * Window that resizeToFit widens when a condition panel needs more width than the editor has.
     */
    private final Container owner;
    private final JPanel centerPanel = new JPanel(new BorderLayout());
    private final JScrollPane scrollPane = new SSEJScrollPane();

    /**
     * Table of all criteria. Its row indexes are the ids used in the start, stop, expire and reset
     * combos, and findCondition turns a selected id back into a Criterion.
     */
    private final ConditionTableModel criteria;

    /**
     * Condition Panel
     */
    private final JCheckBox nameCheckBox = new JCheckBox("Name");
    /**
     * Accepts only characters matched by the given class and, while empty, paints a grey hint over
     * itself.
     */
    private final RegExTextField nameField = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64)
    {
        @Override
        public final void paint(Graphics g)
        {
            super.paint(g);
            // The hint is drawn after super.paint so it lies on top of the empty field, and the
            // original colour is restored so later painting is unaffected.
            if (getText().length() == 0)
            {
                Color oldColor = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                // Baseline is half the height plus half of the font height less 5; for example, a
                // 20 pixel field with a 15 pixel font draws at y = 10 + 5 = 15.
                g.drawString("Custom name for condition", 5, (getHeight() / 2) + ((g.getFontMetrics().getHeight() - 5) / 2));
                g.setColor(oldColor);
            }
        }
    };
    private final JButton refreshButton = new JButton("Refresh");
    private final JTextField descriptionField = new JTextField();

    private final JLabel conditionLabel = new JLabel();
    /**
     * Entry order must match both the instanceof chain in loadCriterion and the switch in
     * getConditionPanel, because all three use the selected index as the condition type.
     */
    private final JComboBox conditionCombo = new ItemComboBox(Criterion.CONDITIONS);

    private final JLabel resultTypeLabel = new JLabel();
    private final JComboBox resultTypeCombo = new ItemComboBox(Criterion.ResultType.values());

    private final JPanel buttonPanel = new JPanel();
    private final JButton saveButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JLabel startLabel = new JLabel();
    private final JLabel stopLabel = new JLabel();
    /**
     * Starts with the default events; loadCriterion appends the other criteria after them, so any
     * index at or above the length of the defaults refers to a table criterion.
     */
    private final JComboBox startCombo = new JComboBox(Criterion.DEFAULT_START_EVENTS);
    private final JComboBox stopCombo = new JComboBox(Criterion.DEFAULT_STOP_EVENTS);
    private final JLabel expireLabel = new JLabel();
    private final JLabel resetLabel = new JLabel();
    private final JComboBox expireCombo = new JComboBox(Criterion.DEFAULT_EXPIRE_EVENTS);
    private final JComboBox resetCombo = new JComboBox(Criterion.DEFAULT_RESET_EVENTS);
    /**
     * Inverts the referenced criterion's result (the LogicalNot flags). It is only enabled while a
     * table criterion, not a default event, is selected in the matching combo.
     */
    private final JToggleButton startToggle = new JToggleButton();
    private final JToggleButton stopToggle = new JToggleButton();
    private final JToggleButton expireToggle = new JToggleButton();
    private final JToggleButton resetToggle = new JToggleButton();

    /**
     * Top area laid out with absolute bounds, which is why each child below gets setBounds.
     */
    private final JPanel conditionPanel = new JPanel();
    private final JPanel startPanel = new JPanel();
    private final Component startGlue = Box.createGlue();
    private final JPanel stopPanel = new JPanel();
    private final Component stopGlue = Box.createGlue();
    private final JPanel expirePanel = new JPanel();
    private final JPanel resetPanel = new JPanel();
    private final Component expireGlue = Box.createGlue();
    private final Component resetGlue = Box.createGlue();
	
	/** Prompt the user with the criteria property editor and wait for the dialog to be closed
	 * @param criterion -- The criterion to use
     * @param context  -- The criteria context
     * @param criteria -- The table of existing criteria
	 * @param parent The parent component used to locate the parent frame
	 * @return true if the dialog was closed by a Save that passed validation
	 */
	public static final boolean edit(Criterion criterion, CriteriaContext context, ConditionTableModel criteria, JComponent parent) {
        // Save and Cancel write the UI state into this scratch object, so the caller's criterion
        // stays untouched until a validated Save copies into it.
        Criterion copy = new Criterion();

		final JDialog dialog = new JDialog(SSEJInternalFrame.GetWindowForComponent(parent), "View/Edit Criterion", Dialog.ModalityType.APPLICATION_MODAL);

		// Add a help function (the GUI will need to map this to the actual user manual)
        final CriterionEditor editor = new CriterionEditor(dialog, criteria, context);
		dialog.setContentPane(editor);

        AbstractAction help = new AbstractAction() {public final void actionPerformed(ActionEvent e) { MainMenu.showHelp("help/start/env/criterioneditor.htm"); }};
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        dialog.getRootPane().getActionMap().put("openHelp", help);
		// Set an action for the cancel button
		final ActionListener canceller = new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
                String message;
                // validateCriterion fills copy from the UI and also sets editor.changed. An
                // invalid state, or values that differ from the original, asks for confirmation,
                // and answering No leaves the dialog open with changed as validation left it.
                if ((message = editor.validateCriterion(copy)) != null || !copy.equals(criterion)) {
                    if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(dialog,
                            "There are changes, are you sure you want to cancel?", "Changes!", JOptionPane.YES_NO_OPTION)) {
                       return;
                    }
                }
                // Cleared so that a cancelled dialog makes edit return false, whatever the
                // validation above set.
                editor.changed = false;
				dialog.setVisible(false);
				dialog.dispose();
			}
		};
		editor.cancelButton.addActionListener(canceller); 
		editor.saveButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
                // validateCriterion sets the flag again from its own result, so after a validation
                // error it stays false and the dialog stays open.
                editor.changed = false;

                // Validate input
                String error;
                if ((error = editor.validateCriterion(copy)) != null) {
                    JOptionPane.showMessageDialog(dialog, error, "Error!", JOptionPane.ERROR_MESSAGE);
                    return;
                }

				// The table is marked modified only when the saved values really differ; the
				// compound OR keeps an earlier modification from being cleared.
				criteria.modified |= !criterion.equals(copy);
				// Copies in place so that everyone holding the caller's criterion, including the
				// table, sees the saved values.
				criterion.copyFrom(copy);
				dialog.setVisible(false);
				dialog.dispose();
			}
		});		
		// Closing the window is the same as cancel
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent e) { canceller.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "cancel")); }
		});
		editor.loadCriterion(criterion);
		// This modality type replaces the one given to the constructor. Because the dialog is
		// modal, setVisible below blocks until a Save or Cancel handler hides it, which is what
		// lets the return read editor.changed.
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.getRootPane().setDefaultButton(editor.saveButton);
		dialog.setResizable(true);
		dialog.pack();
        // The fixed 500 x 520 size replaces what pack computed; pack still runs first so the
        // children are laid out once.
        dialog.setSize(new Dimension(500, 520));
        dialog.setMinimumSize(new Dimension(450, 350));
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
        // Is true only when the last Save passed validation. Cancel, or closing the window, sets
        // it to false.
        return editor.changed;
	}

    /** Prompt the user with the criteria property editor and wait for the dialog to be closed
     * @param context The criteria context
     * @param criteria The table of existing criteria
     * @param parent The parent component used to locate the parent frame
     * @return the new criterion created, or null if cancelled
     */
    public static final Criterion create(CriteriaContext context, ConditionTableModel criteria, JComponent parent)
    {
        // Starts as a state-or-step condition, which loadCriterion maps to index 0 in the
        // condition combo.
        final Criterion criterion = new Criterion();
        criterion.setCondition(new TestStateOrStepCondition());

        final JDialog dialog = new JDialog(SSEJInternalFrame.GetWindowForComponent(parent), "View/Edit Criterion", Dialog.ModalityType.APPLICATION_MODAL);

        // Add a help function (the GUI will need to map this to the actual user manual)
        final CriterionEditor editor = new CriterionEditor(dialog, criteria, context);
        dialog.setContentPane(editor);

        AbstractAction help = new AbstractAction() {public final void actionPerformed(ActionEvent e) { MainMenu.showHelp("help/start/env/criterioneditor.htm"); }};
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        dialog.getRootPane().getActionMap().put("openHelp", help);
        // Set an action for the cancel button
        final ActionListener canceller = new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                // Only an explicit No keeps the dialog open; Yes, or closing the confirmation box,
                // closes the editor without saving.
                if (JOptionPane.NO_OPTION != JOptionPane.showConfirmDialog(dialog, "Are you sure you want to cancel?", "Changes!", JOptionPane.YES_NO_OPTION)) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        };
        editor.cancelButton.addActionListener(canceller);
        editor.saveButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                // Reset before validating so that a failed Save cannot leave the flag true.
                editor.changed = false;

                // Validate input
                String error;
                if ((error = editor.validateCriterion(criterion)) != null) {
                    JOptionPane.showMessageDialog(dialog, error, "Error!", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Set again explicitly; validateCriterion has already set it, but this makes a
                // successful Save the only path to a non-null result.
                editor.changed = true;
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        // Closing the window is the same as cancel
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter()
        {
            public final void windowClosing(WindowEvent e)
            {
                canceller.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "cancel"));
            }
        });
        editor.loadCriterion(criterion);
        dialog.setModal(true);
        dialog.getRootPane().setDefaultButton(editor.saveButton);
        dialog.setResizable(true);
        dialog.pack();
        dialog.setSize(new Dimension(500, 520));
        dialog.setMinimumSize(new Dimension(450, 350));
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // On success the criterion was filled by validateCriterion during Save; Cancel never
        // touches changed here, so null means the dialog was cancelled.
        return editor.changed ? criterion : null;
    }


    private CriterionEditor(Container owner, ConditionTableModel criteria, CriteriaContext context)
    {
        this.owner = owner;
        this.context = context;
        this.criteria = criteria;

		// Any error while building the UI is printed and swallowed, so the editor is still
		// returned even if some components were not set up.
		try {
			jbInit();
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialize the properties editor using the current criterion selected
	 */
	private void loadCriterion(Criterion condition) {
        // Only the editor's working copy is changed; the caller's condition object is read but
        // never written here.
        criterion.copyFrom(condition);

        Criterion c;
        for (int i = 0; i < criteria.getRowCount(); i++)
        {
            c = criteria.findCondition(i);
            // Compared by identity so that the criterion being edited cannot reference itself; in
            // create the new criterion is not in the table, so every row is offered.
            if (condition != c)
            {
                // Each row is listed under its table index as the id, with the label formatted as
                // index, colon, description. The same item object is added to all four combos.
                TestDataFileRef item = new TestDataFileRef(i, i + ":" + c.getFullDescription());
                startCombo.addItem(item);
                stopCombo.addItem(item);
                expireCombo.addItem(item);
                resetCombo.addItem(item);
            }
        }

        // The name box starts ticked only when the criterion already has a non-empty name.
        nameCheckBox.setSelected(criterion.getName().length() > 0);
        nameField.setText(criterion.getName());
        nameField.setEnabled(nameCheckBox.isSelected());

        descriptionField.setText(criterion.getCondition().getDescription());

        resultTypeCombo.setSelectedItem(criterion.getType());
        int index = 0;
        Condition cc = criterion.getCondition();
        // Maps the condition class to its combo index, matching the switch in getConditionPanel; a
        // class not listed falls back to index 0.
        if (cc instanceof TestStateOrStepCondition)
            index = 0;
        else if (cc instanceof TcStateCondition)
            index = 3;
        else if (cc instanceof MeasurementsCondition)
            index = 2;
        else if (cc instanceof MeasurementCondition)
            index = 1;
        else if (cc instanceof TsCpuCondition)
            index = 4;
        else if (cc instanceof RunLogCondition)
            index = 5;

        // Selecting an index also fires actionPerformed through the listener registered in jbInit,
        // which already swaps in the matching condition panel.
        conditionCombo.setSelectedIndex(index);

        // Each combo is selected before its toggle is set. The selection fires actionPerformed,
        // which disables and clears toggles for default events, and doing it afterwards would wipe
        // the loaded LogicalNot value.
        selectItemById(condition.startCriterion, startCombo);
        startToggle.setSelected(condition.startLogicalNot);
        selectItemById(condition.stopCriterion, stopCombo);
        stopToggle.setSelected(condition.stopLogicalNot);
        selectItemById(condition.expireCriterion, expireCombo);
        expireToggle.setSelected(condition.expireLogicalNot);
        selectItemById(condition.resetCriterion, resetCombo);
        resetToggle.setSelected(condition.resetLogicalNot);

        // Replaces whatever panel the combo event above installed, then reloads it from the
        // working copy, so the panel shows this criterion even if it was cached earlier.
        if (currentPanel != null) {
            this.centerPanel.remove(currentPanel);
        }
        currentPanel = getConditionPanel(conditionCombo.getSelectedIndex());
        if (currentPanel != null) {
            currentPanel.loadCriterion(criterion);
            this.centerPanel.add(currentPanel, BorderLayout.CENTER);
            resizeToFit();

            validate();
            repaint();
        }
    }

    /**
     * Writes the UI state into crit and returns an error message, or null when it is valid. crit
     * is changed even when an error is returned, and the changed flag is updated as a side effect.
     */
    public final String validateCriterion(Criterion crit) {
        String error = null;

        // With the box unticked, crit keeps whatever name it already had.
        if (nameCheckBox.isSelected())
        {
            crit.setName(nameField.getText());
        }
        crit.setType((Criterion.ResultType) resultTypeCombo.getSelectedItem());

        Criterion c;
        IdNamePair item;
        if ((item = (IdNamePair) startCombo.getSelectedItem()) != null)
        {
            // Negative ids are default events and keep a null reference; other ids are table rows
            // looked up by index.
            c = item.getId() < 0 ? null : criteria.findCondition(item.getId());
            crit.start = c;
            crit.startCriterion = item.getId();
            // The inversion counts only while the toggle is enabled, so a stale selection on a
            // default event is ignored.
            crit.startLogicalNot = startToggle.isSelected() && startToggle.isEnabled();
        }

        if ((item = (IdNamePair) stopCombo.getSelectedItem()) != null)
        {
            c = item.getId() < 0 ? null : criteria.findCondition(item.getId());
            crit.stop = c;
            crit.stopCriterion = item.getId();
            crit.stopLogicalNot = stopToggle.isSelected() && stopToggle.isEnabled();
        }
        if ((item = (IdNamePair) expireCombo.getSelectedItem()) != null)
        {
            c = item.getId() < 0 ? null : criteria.findCondition(item.getId());
            crit.expire = c;
            crit.expireCriterion = item.getId();
            crit.expireLogicalNot = expireToggle.isSelected() && expireToggle.isEnabled();
        }
        if ((item = (IdNamePair) resetCombo.getSelectedItem()) != null)
        {
            c = item.getId() < 0 ? null : criteria.findCondition(item.getId());
            crit.reset = c;
            crit.resetCriterion = item.getId();
            crit.resetLogicalNot = resetToggle.isSelected() && resetToggle.isEnabled();
        }
        // When the start id is -2, any expire id other than -2 is rejected with this message.
        if (crit.startCriterion == -2 && crit.expireCriterion != -2)
        {
            error = "Criterion expires before it is even started?";
        }

        // The condition panel is asked to fill in its part only after the common checks pass, and
        // its message, if any, becomes the result.
        if (error == null && currentPanel != null)
        {
            error = currentPanel.buildCriterion(crit);
        }
        changed = (error == null);
        return error;
    }
	
	/**
	 * Handle UI modifications
	 */
	public final void actionPerformed(ActionEvent e) {
        // Several independent checks follow, because one event can need more than one of them; a
        // startCombo event also reaches the generic combo branch at the end.
        if (e.getSource() == startCombo)
        {
            // Selecting start entry 1 disables the other three combos and resets each to index 0.
            // Each reset fires this method again through the generic combo branch, which updates
            // the toggles.
            if (startCombo.getSelectedIndex() == 1)
            {
                stopCombo.setEnabled(false);
                expireCombo.setEnabled(false);
                resetCombo.setEnabled(false);
                stopCombo.setSelectedIndex(0);
                expireCombo.setSelectedIndex(0);
                resetCombo.setSelectedIndex(0);
            }
            else
            {
                stopCombo.setEnabled(true);
                expireCombo.setEnabled(true);
                resetCombo.setEnabled(true);
            }
        }

        if (e.getSource() == nameCheckBox) {
            nameField.setEnabled(nameCheckBox.isSelected());
        }

        // Builds a throwaway criterion only to preview its description; the criterion being edited
        // is not touched.
        if (e.getSource() == refreshButton) {
            Criterion crit = new Criterion();
            String error = validateCriterion(crit);
            // A refresh is not a save, so the flag set by validateCriterion is cleared.
            changed = false;
            if (error == null)
            {
                descriptionField.setText(crit.getCondition().getDescription());
            }
            else
            {
                descriptionField.setText(error);
            }
        }

        // The old panel is removed before the new one is added because BorderLayout.CENTER holds
        // only one component. An index without a panel leaves the center empty.
        if (e.getSource() == conditionCombo) {
			if (currentPanel != null)
                centerPanel.remove(currentPanel);
			currentPanel = getConditionPanel(conditionCombo.getSelectedIndex());
			if (currentPanel != null) {
				centerPanel.add(currentPanel, BorderLayout.CENTER);
                resizeToFit();
            }
			validate();
			repaint();
        } else if (e.getSource() instanceof JComboBox) {
            startToggle.setEnabled(startCombo.getSelectedIndex() >= Criterion.DEFAULT_START_EVENTS.length);
            stopToggle.setEnabled(stopCombo.getSelectedIndex() >= Criterion.DEFAULT_STOP_EVENTS.length);
            expireToggle.setEnabled(expireCombo.getSelectedIndex() >= Criterion.DEFAULT_EXPIRE_EVENTS.length);
            resetToggle.setEnabled(resetCombo.getSelectedIndex() >= Criterion.DEFAULT_RESET_EVENTS.length);
            // A disabled toggle is also unselected, so a hidden inversion cannot survive a switch
            // back to a default event.
            if (!startToggle.isEnabled())
                startToggle.setSelected(false);
            if (!stopToggle.isEnabled())
                stopToggle.setSelected(false);
            if (!expireToggle.isEnabled())
                expireToggle.setSelected(false);
            if (!resetToggle.isEnabled())
                resetToggle.setSelected(false);
        }
	}

    /**
     * Leaves the current selection unchanged when no item has the id. Every item must be an
     * IdNamePair, or the cast throws ClassCastException.
     */
    private static void selectItemById(int id, JComboBox combo)
    {
        for (int i = 0; i < combo.getItemCount(); i++)
        {
            IdNamePair item = (IdNamePair) combo.getItemAt(i);
            if (item.getId() == id)
            {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Only widens and never shrinks, and the height is left alone. For example, an owner 500 wide,
     * an editor 490 wide and a panel wanting 600 gives an owner of 500 + 110 = 610. Callers must
     * ensure currentPanel is not null.
     */
    private void resizeToFit()
    {
        Dimension dimension = owner.getSize();
        Dimension mySize = this.getSize();
        Dimension panelSize;
        if ((panelSize = currentPanel.getPreferredSize()).width > mySize.width)
        {
            dimension.width += panelSize.width - mySize.width;
        }
        owner.setSize(dimension);
    }


	/**
	 * Get the panel used to edit the given condition type, or null if there is no implemented panel
	 * @param type The one of the Criterion Condition types
	 * @return An actual panel to use to edit the condition extra arguments
	 */
	private BaseEditPanel getConditionPanel(int type) {
		// Out-of-range types, and in-range types with no case in the switch, return null and
		// nothing is cached.
		BaseEditPanel result = null;
		if (type >= 0 && type < Criterion.CONDITIONS.length) {
			// A panel is built and loaded from the working copy only on first use; later calls
			// return the cached panel as it was left.
			if (conditionPanels[type] == null) {
				switch (type) {
                    case 0:
                        conditionPanels[type] = result = new StateCriterionPanel(context);
                        break;
                    case 1:
                        conditionPanels[type] = result = new MeasurementEditPanel(context);
                        break;
                    case 2:
                        conditionPanels[type] = result = new ValueConditionPanel(context);
                        break;
                    case 3:
                        conditionPanels[type] = result = new InstanceCriterionPanel(context);
                        break;
                    case 4:
				        conditionPanels[type] = result = new AlwaysConditionPanel(context);
                        break;
                    case 5:
                        conditionPanels[type] = result = new LevelCriterionPanel(context);
                        break;
				}
				if (result != null) {
					result.loadCriterion(this.criterion);
				}
			}
			result = conditionPanels[type];
		}
		return result;
	}
	
	/**
	 * Initialize the UI components
	 */
	private void jbInit()
    {
        JLabel label;
        StyleUtil.Apply(this.saveButton);
        StyleUtil.Apply(this.cancelButton);
        this.setLayout(new BorderLayout());
		// The whole editor area scrolls, so a condition panel taller than the dialog can still be
		// reached.
		scrollPane.getViewport().add(centerPanel);

        this.add(scrollPane, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(saveButton);
        saveButton.setText("Save");
        buttonPanel.add(cancelButton);
        cancelButton.setText("Cancel");
        // The fixed top area sits at NORTH and the type-specific panel takes CENTER.
        centerPanel.add(conditionPanel, BorderLayout.NORTH);
        conditionPanel.setPreferredSize(new Dimension(370, 260));
        // The null layout is why this panel needs an explicit preferred size; without it the
        // scroll pane and BorderLayout would size it to nothing.
        conditionPanel.setLayout(null);

        StyleUtil.Apply(nameCheckBox);
        nameCheckBox.setBounds(0, 10, 65, 16);
        conditionPanel.add(nameCheckBox);

        StyleUtil.Apply(nameField);
        nameField.setBounds(70, 10, 368, 20);
        conditionPanel.add(nameField);
        nameField.setToolTipText("Give the Criterion's condition a name instead of auto-generated description");
        nameCheckBox.addActionListener(this);

        StyleUtil.Apply(refreshButton);
        refreshButton.setBounds(0, 40, 70, 20);
        conditionPanel.add(refreshButton);
        refreshButton.setToolTipText("Refresh default condition description");
        refreshButton.addActionListener(this);

        StyleUtil.Apply(descriptionField);
        descriptionField.setBounds(70, 40, 368, 20);
        conditionPanel.add(descriptionField);
        descriptionField.setToolTipText("Default condition description");
        descriptionField.setEditable(false);
        descriptionField.setBackground(Color.white);

        label = conditionLabel;
        StyleUtil.Apply(label);
         label.setBounds(8, 74, 60, 16);
        conditionPanel.add(label);
        label.setText("Condition");

        StyleUtil.Apply(conditionCombo);
        conditionCombo.setBounds(67, 70, 200, 25);
        conditionPanel.add(conditionCombo);
        conditionCombo.addActionListener(this);

        label = resultTypeLabel;
        StyleUtil.Apply(label);
        label.setBounds(273, 74, 75, 16);
        conditionPanel.add(label);
        label.setText("Result Type");

        StyleUtil.Apply(resultTypeCombo);
        resultTypeCombo.setBounds(348, 70, 87, 25);
        conditionPanel.add(resultTypeCombo);

        StyleUtil.Apply(startCombo);
        startCombo.setMaximumRowCount(12);
        startCombo.setMinimumSize(new Dimension(100, 25));
        startCombo.setMaximumSize(new Dimension(650, 27));
        // Inside startPanel's BoxLayout, these bounds are replaced when the row is laid out.
        startCombo.setBounds(91, 40, 350, 25);
        startPanel.add(startCombo);
        // This second call replaces the 650 x 27 maximum, so 325 x 25 caps the combo's width in
        // the row.
        startCombo.setMaximumSize(new Dimension(325, 25));
        startCombo.addActionListener(this);

        // Each toggle sits just left of its combo row at x 67, while the rows start at x 92.
        startToggle.setBounds(67, 103, 25, 20);
        conditionPanel.add(startToggle);
        startToggle.setMargin(new Insets(2, 2, 2, 2));
        startToggle.setSelectedIcon(new ToggleIcon(true));
        startToggle.setIcon(new ToggleIcon(false));
        startToggle.setBorderPainted(false);
        startToggle.setFocusPainted(false);

        conditionPanel.add(startPanel);
        startPanel.setBorder(new EmptyBorder(2, 0, 2, 0));
        startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.X_AXIS));
        startPanel.setBounds(92, 99, 700, 30);
        // The glue after the combo takes the spare width, so the combo stays at the left of the
        // row.
        startPanel.add(startGlue);

        stopToggle.setBounds(67, 135, 25, 20);
        conditionPanel.add(stopToggle);
        stopToggle.setMargin(new Insets(2, 2, 2, 2));
        stopToggle.setSelectedIcon(new ToggleIcon(true));
        stopToggle.setIcon(new ToggleIcon(false));
        stopToggle.setBorderPainted(false);
        stopToggle.setFocusPainted(false);
        conditionPanel.add(stopPanel);
        stopPanel.setBorder(new EmptyBorder(2, 0, 2, 0));
        stopPanel.setLayout(new BoxLayout(stopPanel, BoxLayout.X_AXIS));
        stopPanel.setBounds(92, 130, 750, 30);
        StyleUtil.Apply(stopCombo);
        stopCombo.setMaximumRowCount(12);
        stopCombo.setMinimumSize(new Dimension(100, 25));
        stopCombo.setMaximumSize(new Dimension(650, 27));
        stopPanel.add(stopCombo);
        stopCombo.setMaximumSize(new Dimension(325, 25));
        stopCombo.addActionListener(this);
        stopPanel.add(stopGlue);

        expireToggle.setBounds(67, 165, 25, 20);
        conditionPanel.add(expireToggle);
        expireToggle.setMargin(new Insets(2, 2, 2, 2));
        expireToggle.setSelectedIcon(new ToggleIcon(true));
        expireToggle.setIcon(new ToggleIcon(false));
        expireToggle.setBorderPainted(false);
        expireToggle.setFocusPainted(false);

        conditionPanel.add(expirePanel);
        expirePanel.setBorder(new EmptyBorder(2, 0, 2, 0));
        expirePanel.setLayout(new BoxLayout(expirePanel, BoxLayout.X_AXIS));
        expirePanel.setBounds(92, 160, 700, 30);
        StyleUtil.Apply(expireCombo);
        expireCombo.setMaximumRowCount(12);
        expireCombo.setMinimumSize(new Dimension(100, 25));
        expireCombo.setMaximumSize(new Dimension(650, 27));
        expirePanel.add(expireCombo);
        expireCombo.setMaximumSize(new Dimension(325, 25));
        expireCombo.addActionListener(this);
        expirePanel.add(expireGlue);

        label = startLabel;
        label.setBounds(12, 106, 52, 16);
        // With right-to-left orientation the label's text lines up against the toggle on its
        // right.
        label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        conditionPanel.add(label);
        label.setText("Start");
        StyleUtil.Apply(label);

        label = stopLabel;
        label.setBounds(5, 138, 59, 16);
        label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        conditionPanel.add(label);
        label.setText("Stop");
        StyleUtil.Apply(label);

        label = expireLabel;
        label.setBounds(5, 168, 59, 16);
        label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        conditionPanel.add(label);
        label.setText("Expire");
        StyleUtil.Apply(label);

        label = resetLabel;
        label.setBounds(12, 198, 52, 16);
        label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        conditionPanel.add(label);
        label.setText("Reset");
        StyleUtil.Apply(label);

        resetToggle.setBounds(67, 195, 25, 20);
        conditionPanel.add(resetToggle);
        resetToggle.setMargin(new Insets(2, 2, 2, 2));
        resetToggle.setSelectedIcon(new ToggleIcon(true));
        resetToggle.setIcon(new ToggleIcon(false));

        resetToggle.setBorderPainted(false);
        resetToggle.setFocusPainted(false);
        conditionPanel.add(resetPanel);
        resetPanel.setLayout(new BoxLayout(resetPanel, BoxLayout.X_AXIS));
        // This row is 25 high without the 2 pixel border the other rows have, so its combo keeps
        // the same height as theirs.
        resetPanel.setBounds(92, 192, 700, 25);
        StyleUtil.Apply(resetCombo);
        resetCombo.setMaximumRowCount(12);
        resetCombo.setMinimumSize(new Dimension(100, 25));
        resetCombo.setMaximumSize(new Dimension(650, 27));
        resetPanel.add(resetCombo);
        resetCombo.setMaximumSize(new Dimension(325, 25));
        resetCombo.addActionListener(this);
        resetPanel.add(resetGlue);
    }
}
