/*
 * Builds a Swing form for editing one UeInfoCriterion and wraps it in two modal dialogs: one edits
 * an existing criterion in place, the other creates a new one. Each dialog helper builds the
 * panel, loads a criterion into the widgets with populateFields, then waits while the user edits.
 * Every checkbox, browse button, combo and watched text field routes back to actionPerformed,
 * which works out which controls are enabled and rebuilds the preview text. Save calls validate,
 * which builds a fresh criterion from the widgets in a fixed order (main field condition, UE
 * index, bearer index, second field) and copies it out only when all checks pass. Each helper
 * reads the saved flag, set by validate and the save and cancel handlers, after setVisible
 * returns.
 */
package com.minobex.sp.product.coast.client.ueinfocriteria;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCondition;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

/**
 * Provides the ability to create or edit a UeInfoCriterion built from these conditions:
 * - match on a ueInfo field via operator
 * - optional UE Index condition
 * - optional DefBearer index condition
 * - optional second field condition
 * Also supports showing UeInfo Field Selection for built in/common fields
 */

@SuppressWarnings("serial")
public final class UeInfoCriterionEditor extends JPanel implements ActionListener, PropertyChangeListener
{
	/**
	 * Fixed at construction from the node name prefix. When false, the bearer controls are hidden
	 * and the bearer checkbox is forced off on every refresh, so validate never adds a bearer
	 * condition.
	 */
	private final boolean bearerSupported;
	/**
	 * Passed to the field selector dialog so the browse buttons can offer names for this node.
	 */
	private final String nodeName;
	/**
	 * Outcome flag that the dialog helpers read after the modal dialog closes. validate sets it at
	 * the end of a full check, and the save and cancel handlers reset it around that call.
	 */
	private boolean saved;
    /**
     * Working copy filled by populateFields; validate builds its result from the widgets, not from
     * this object.
     */
    private final UeInfoCriterion criterion = new UeInfoCriterion();

    // Global Controls
    private final JLabel resultTypeLabel = new JLabel();
    /**
     * Raw combo holding the result type values; validate casts the selection back to ResultType
     * and the preview uses its toString.
     */
    private final JComboBox resultTypeCombo = new JComboBox(UeInfoCriterion.ResultType.values());
    private final JPanel buttonPanel = new JPanel();
    private final JButton saveButton = new JButton();
    private final JButton cancelButton = new JButton();

    // Form: field panel, preview pane
    private final JPanel fieldsPanel = new JPanel();
    private JCheckBox ueCheck          = new JCheckBox("For UE (Index)");
    private JCheckBox bearerCheck      = new JCheckBox("For Bearer (Index)");
    private JCheckBox fieldCheck       = new JCheckBox("For UEs with Field");
    private JLabel fieldLabel          = new JLabel("If Field");
    /**
     * Main condition field name; the character class limits what can be typed. The paint override
     * draws a grey hint only while the field is enabled and empty, so disabled or filled fields
     * show none.
     */
    private RegExTextField matchFieldName = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64) {
        @Override
        public final void paint(final Graphics g) {
            super.paint(g);
            if (isEnabled() && getText().length() == 0) {
                final Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Enter field name", 7, this.getHeight() - 5);
                g.setColor(color);
            }
        }
    };
    private JButton matchFieldBrowse   = new JButton("...");
    /**
     * Field name for the optional second condition. It is enabled only while fieldCheck is
     * selected, which also hides its hint when the box is unchecked.
     */
    private RegExTextField fieldCondFieldName = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64) {
        @Override
        public final void paint(final Graphics g) {
            super.paint(g);
            if (isEnabled() && getText().length() == 0) {
                final Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Enter field name", 7, this.getHeight() - 5);
                g.setColor(color);
            }
        }
    };
    private JButton fieldCondBrowse    = new JButton("...");
    /**
     * Both field condition combos offer every operator, while the index combos below are limited
     * to NON_FIELD_OPS.
     */
    private JComboBox<UeInfoCondition.Op> fieldCondOperator  = new JComboBox<UeInfoCondition.Op>(UeInfoCondition.Op.values());
    private JComboBox<UeInfoCondition.Op> matchOperator   = new JComboBox<UeInfoCondition.Op>(UeInfoCondition.Op.values());
    private JComboBox<UeInfoCondition.Op> bearerOperator  = new JComboBox<UeInfoCondition.Op>(UeInfoCondition.NON_FIELD_OPS);
    private JComboBox<UeInfoCondition.Op> ueOperator      = new JComboBox<UeInfoCondition.Op>(UeInfoCondition.NON_FIELD_OPS);
    /**
     * UE index entry; validate accepts 1 to 7 digits here, so 1234567 passes and 12345678 is
     * rejected.
     */
    private JTextField ueIndexField    = new LongTextField(7) {
        @Override
        public final void paint(final Graphics g) {
            super.paint(g);
            if (isEnabled() && getText().length() == 0) {
                final Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Enter UE index", 7, this.getHeight() - 5);
                g.setColor(color);
            }
        }
    };
    /**
     * Bearer or PDU index entry; validate accepts 1 or 2 digits, so 99 passes and 100 does not.
     * Its hint starts at x 3 rather than 7 to fit the narrow field.
     */
    private JTextField bearerIndexField= new LongTextField(2) {
        @Override
        public final void paint(final Graphics g) {
            super.paint(g);
            if (isEnabled() && getText().length() == 0) {
                final Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Bearer/PDU", 3, this.getHeight() - 5);
                g.setColor(color);
            }
        }
    };
    /**
     * Value for the second field condition; validate checks it as a number when its operator
     * requires one.
     */
    private JTextField fieldCondValue = new JFormattedTextField() {
        @Override
        public final void paint(final Graphics g) {
            super.paint(g);
            if (isEnabled() && getText().length() == 0) {
                final Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Enter field value", 7, this.getHeight() - 5);
                g.setColor(color);
            }
        }
    };
    /**
     * Value for the main condition. It must be non-empty, numeric for number operators, and an
     * address or CIDR for IN_SUBNET.
     */
    private JTextField matchValue    = new JFormattedTextField() {
        @Override
        public final void paint(final Graphics g) {
            super.paint(g);
            if (isEnabled() && getText().length() == 0) {
                final Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Enter field value", 7, this.getHeight() - 5);
                g.setColor(color);
            }
        }
    };

    private JLabel previewLabel       = new JLabel("Condition Preview");
    /**
     * Read-only text that actionPerformed rebuilds after each change.
     */
    private JTextPane previewPane     = new JTextPane();

    /** What holds the criterion being edited in the dialog. */
    public interface CriterionOwner
    {
    }

    // ==== BEGIN: Code to Select Criterion via dialog, including drawing dialog, validating and returning result
    
    public static final boolean showCriterionDialog(final UeInfoCriterion criterion, final CriterionOwner criterionOwner, final String nodeName, final JComponent invokingComp)
    {
        // Receives the edited criterion from validate. It starts empty and is filled only when
        // validation passes, so the caller's criterion is not touched until Save succeeds. The
        // method returns true only after a successful Save, and in that case it has updated the
        // caller's object in place.
        final UeInfoCriterion ueInfoCriterionCopy = new UeInfoCriterion();
    	
    	// The owner window is looked up from the invoking component so the dialog stacks over it.
    	final JDialog d = new JDialog(SSEJInternalFrame.GetWindowForComponent(invokingComp), "View/Edit UE Info Criterion", Dialog.ModalityType.APPLICATION_MODAL);
        
    	final UeInfoCriterionEditor editor = new UeInfoCriterionEditor(nodeName);
    	d.setContentPane(editor);
    
        // HELP
        final AbstractAction helpAction = new AbstractAction()
        {
            @Override
            public final void actionPerformed(final ActionEvent ae)
            {
                MainMenu.openWebPage("help/start/env/uecriterioneditor.htm");
            }
        };
        // Bound for WHEN_IN_FOCUSED_WINDOW so F1 opens help whichever child holds focus.
        d.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        d.getRootPane().getActionMap().put("openHelp", helpAction);

        // CANCEL
        final ActionListener cancelActionListener = new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent ae)
            {
                String err;
                // Validation doubles as change detection. If the widgets do not form a valid
                // criterion, or form one that differs from the starting criterion, the user must
                // confirm. When the form validates to a criterion equal to the starting one, the
                // dialog closes without asking.
                if (((err = editor.validate(ueInfoCriterionCopy)) != null || !ueInfoCriterionCopy.equals(criterion)))
                {
                    // Any answer other than Boolean.TRUE keeps the dialog open.
                    if (Boolean.TRUE != Dialogs.ShowYesNo(d, "There are changes, are you sure you want to cancel?", "Changes!"))
                    {
                        return;
                    }
                }
                // Reset because the validate call above sets saved to true whenever the form is
                // valid.
                editor.saved = false;
                d.setVisible(false);
                d.dispose();
            }
        };
        editor.cancelButton.addActionListener(cancelActionListener);

        // OK/SAVE
        editor.saveButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent ae)
            {
            	// Cleared first because validate returns early on field errors without touching
            	// saved, which could otherwise leave a stale true.
            	editor.saved = false;
                final String err;
                if ((err = editor.validate(ueInfoCriterionCopy)) != null)
                {
                	Dialogs.ShowErrorDialog(d, err);
                	return;
                }

                criterion.equals(ueInfoCriterionCopy);
            	// Copies into the caller's object; saved is already true from the successful
            	// validate, and that is what the method returns.
            	criterion.copyFrom(ueInfoCriterionCopy);
            	d.setVisible(false);
                d.dispose();
            }
        });
        // The window close button is routed to the cancel listener, so closing the window gets the
        // same confirmation and can be refused.
        d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        d.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(final WindowEvent e) {
                cancelActionListener.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "cancel"));
            }
        });

        // Loads the widgets and runs a first refresh, so the enabled controls and the preview
        // match the criterion before the dialog shows.
        editor.populateFields(criterion);
        
        // Replaces the modality given at construction before the dialog is shown.
        d.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    	d.getRootPane().setDefaultButton(editor.saveButton);
        d.setResizable(true);
    	d.pack();
    	// The explicit size set after pack wins, so the dialog opens at 600 by 275, which is also
    	// its minimum.
    	d.setSize(new Dimension(600, 275));
    	d.setMinimumSize(new Dimension(600, 275));
        d.setLocationRelativeTo(invokingComp);
        // A modal dialog blocks here until one of the handlers hides it, so editor.saved is final
        // when read below.
        d.setVisible(true);
        // Answer if Saved or Not
        return editor.saved;
    }

    // ==== END: Code to Select Criterion via dialog, including drawing dialog, validating and returning result

    /**
     * Show a dialog for a user to enter a condition and return the UeInfoCriterion entered or null if user cancelled
     * @param nodeName Name of the Node - used to populate field names to select from
     * @param invokingComp Calling Component
     * @return the criterion created or null if cancelled
     */
    public static final UeInfoCriterion showConditionDialog(final String nodeName, final JComponent invokingComp)
    {
        // Starts empty, so populateFields leaves the form at its defaults; validate fills this
        // object when Save succeeds.
        final UeInfoCriterion ueInfoCondition = new UeInfoCriterion();

    	final JDialog d = new JDialog(SSEJInternalFrame.GetWindowForComponent(invokingComp), "View/Edit Criterion Condition", Dialog.ModalityType.APPLICATION_MODAL);
        
    	final UeInfoCriterionEditor editor = new UeInfoCriterionEditor(nodeName);
    	d.setContentPane(editor);
    	    
        // HELP
        final AbstractAction helpAction = new AbstractAction()
        {
            @Override
            public final void actionPerformed(final ActionEvent ae)
            {
                MainMenu.openWebPage("help/start/env/uecriterioneditor.htm");
            }
        };
        d.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
        d.getRootPane().getActionMap().put("openHelp", helpAction);
        
        // CANCEL
        final ActionListener cancelActionListener = new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent ae)
            {
                // Unlike the edit dialog there is no change check: cancel always asks, and only a
                // yes closes, with saved still false.
                if (Boolean.TRUE == Dialogs.ShowYesNo(d, "Are you sure you want to cancel?", "Changes!"))
                {
                    d.setVisible(false);
                    d.dispose();
                }
            }
        };
        editor.cancelButton.addActionListener(cancelActionListener);

        // OK/SAVE
        editor.saveButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent ae)
            {
            	// Cleared first for the same reason as in the edit dialog: a field error returns
            	// before validate sets saved.
            	editor.saved = false;
                final String err;
                if ((err = editor.validate(ueInfoCondition)) != null)
                {
                	Dialogs.ShowErrorDialog(d, err);
                	return;
                }
            	// Set again explicitly, although validate has already set it on success.
            	editor.saved = true;
            	d.setVisible(false);
                d.dispose();
            }
        });
        d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        d.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(final WindowEvent e) {
                cancelActionListener.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "cancel"));
            }
        });

        editor.populateFields(ueInfoCondition);
        
        // setModal(true) selects the default modal type, replacing the one given at construction.
        d.setModal(true);
    	d.getRootPane().setDefaultButton(editor.saveButton);
    	d.setResizable(true);
    	d.pack();
    	d.setSize(new Dimension(600, 275));
    	d.setMinimumSize(new Dimension(600, 275));
        d.setLocationRelativeTo(invokingComp);
        d.setVisible(true);

        // Answer the criterion found only if Saved successfully
        return editor.saved ? ueInfoCondition : null;
    }    

    private UeInfoCriterionEditor(final String nodeName)
	{
    	// nodeName must not be null, because this runs before the try. Bearers are offered only
    	// for the listed prefixes: "SMF N1" enables them, while a name without one of these
    	// prefixes hides the bearer controls.
    	bearerSupported = nodeName.startsWith("PGW N") ||
    					  nodeName.startsWith("MME N") ||
    					  nodeName.startsWith("SGW N") ||
						  nodeName.startsWith("AMF N") ||
						  nodeName.startsWith("UPF N") ||
						  nodeName.startsWith("SMF N") ||
						  nodeName.startsWith("gNB CU");
    	this.nodeName = nodeName;
		try
		{
			// Builds and wires the layout; the tooltips below are set only if it completes.
			jbInit();
            fieldCheck.setToolTipText("Select to only match a field for the UEs that report another field=value, e.g. to confirm IMSI=X for UE that has UE_IP=1.1.1.1");
            bearerIndexField.setToolTipText("Enter Bearer or PDU index to only match fields on specific Bearer/PDU(s)");
            ueIndexField.setToolTipText("Enter UE index to only match fields on specifuc UEs");
            matchFieldBrowse.setToolTipText("Click to select a well known field name, otherwise enter by hand exact name seen in info_report.csv");
            matchFieldName.setToolTipText("Enter the info_report.csv field name to match or click ... button to select from common names");
            fieldCondFieldName.setToolTipText(matchFieldName.getToolTipText());
            fieldCondBrowse.setToolTipText(matchFieldBrowse.getToolTipText());
		}
		catch(Throwable e)
		{
			// Any failure while building is printed and the constructor still returns, so the
			// dialog shows whatever was built.
			e.printStackTrace();
		}
	}

    /**
     * Populate the fields based on the supplied Criterion value
     * @param initialCriterion Initial Value or from previous pass
     */
    private void populateFields(final UeInfoCriterion initialCriterion)
    {
    	// Copies the input so that loading does not change the caller's criterion.
    	criterion.copyFrom(initialCriterion);
    	resultTypeCombo.setSelectedItem(criterion.getType());
        UeInfoCondition ueCond = null;
    	UeInfoCondition bearerCond = null;
    	UeInfoCondition firstFieldCondition = null;
    	UeInfoCondition secondFieldCondition = null;
        // Sorts conditions by source. The first UE_INDEX and the first BEARER_INDEX fill their
        // rows; the first other condition becomes the main match and the second becomes the
        // optional field condition. Duplicates and a third field condition are logged and skipped,
        // so they are dropped if the form is saved. Example: [FIELD IMSI, UE_INDEX 3, FIELD UE_IP]
        // gives main IMSI, UE row 3 and second field UE_IP.
        for (final UeInfoCondition cond : criterion.getConditions())
        {
        	if (cond.source == UeInfoCondition.Source.UE_INDEX)
            {
        		if (ueCond != null)
                {
            		ClientLog.warn("UECE.Extra UE");
            		continue;
                }
        		ueCheck.setSelected(true);
	    		ueOperator.setSelectedItem(cond.operator);
	    		ueIndexField.setText(cond.value);
	    		ueCond = cond;
            }
        	else if (cond.source == UeInfoCondition.Source.BEARER_INDEX)
            {
        		if (bearerCond != null)
                {
                	ClientLog.warn("UECE.Extra Bearer");
                	continue;
                }
        		bearerCheck.setSelected(true);
	    		bearerOperator.setSelectedItem(cond.operator);
	    		bearerIndexField.setText(cond.value);
	    		bearerCond = cond;
            }
            else if (firstFieldCondition == null)
            {
            	firstFieldCondition = cond;
            }
            else if (secondFieldCondition == null)
            {
            	secondFieldCondition = cond;
            }
            else
            {
            	ClientLog.warn("UECE.Extra field");
            }
        }

        // Selecting fieldCheck here only ticks the box; the refresh at the end enables the second
        // row.
        if (secondFieldCondition != null)
        {
        	fieldCheck.setSelected(true);
    		fieldCondFieldName.setValue(secondFieldCondition.field);
    		fieldCondOperator.setSelectedItem(secondFieldCondition.operator);
    		fieldCondValue.setText(secondFieldCondition.value);
        }
        if (firstFieldCondition != null)
        {
    		matchFieldName.setValue(firstFieldCondition.field);
    		matchOperator.setSelectedItem(firstFieldCondition.operator);
    		matchValue.setText(firstFieldCondition.value);
        }
        // A null event skips the browse branches and only refreshes the enabled controls and the
        // preview. It also clears a loaded bearer selection when bearers are not supported.
        actionPerformed(null);
    }

    /**
     * Validate the criterion built/viewed and if ok, answer null and populate the criterionTo with Criterion
     * @param criterionTo The criterion to be filled in with the editied value if valid
     * @return the error if one was found or null if validation was passed
     */
    public final String validate(final UeInfoCriterion criterionTo)
 	{
    	// Built fresh from the widgets, so nothing from the loaded criterion survives unless the
    	// form shows it.
    	final UeInfoCriterion rc = new UeInfoCriterion();
 		String err = null;

        rc.setType((UeInfoCriterion.ResultType)resultTypeCombo.getSelectedItem());

        final UeInfoCondition mc = new UeInfoCondition();
    	mc.source = UeInfoCondition.Source.FIELD;
 		mc.field = matchFieldName.getText();
 		// Checks run in widget order and stop at the first failure, which focuses the offending
 		// field and returns its message; criterionTo and saved are then left as they were.
 		if (mc.field == null || mc.field.length() == 0)
 		{
 			matchFieldName.requestFocus();
 			return "Invalid Field";
 		}
 		mc.operator = matchOperator.getItemAt(matchOperator.getSelectedIndex());
 		mc.value = matchValue.getText();
 		if (mc.value.length() == 0)
 		{
 			matchValue.requestFocus();
 			return "Invalid Field Value";
 		}
 		// Any text Double.parseDouble accepts passes, such as 42, 3.5 or 1e3; "abc" is rejected.
 		if (mc.operator.mustUseNumber())
 		{
	 		try
	 		{
	 			Double.parseDouble(mc.value);
	 		}
	 		catch(NumberFormatException nfe)
	 		{
	 			matchValue.requestFocus();
	 			return "Invalid Field Value, must be Integer/Float for given Operator";
	 		}
 		}
 		if (mc.operator == UeInfoCondition.Op.IN_SUBNET)
 		{
 			// IpAddressUtil.Validate returns an error text or null; the text is appended to the
 			// message shown.
 			if ((err = IpAddressUtil.Validate(mc.value, true)) != null)
 			{
	 			matchValue.requestFocus();
	 			return "Invalid Field Value, must be IP-Address/CIDR for given Operator: " + err;			
 			}
 		}
 		// The main condition is always added first, and populateFields relies on this to restore
 		// it as the main match.
 		rc.addCondition(mc);

 		// UE
 		if (ueCheck.isSelected())
 		{
            final UeInfoCondition uc = new UeInfoCondition();
            uc.source = UeInfoCondition.Source.UE_INDEX;
            uc.operator = ueOperator.getItemAt(ueOperator.getSelectedIndex());
            uc.value = ueIndexField.getText();
            // Only digits are accepted, 1 to 7 of them; a sign, a space or a decimal point fails.
            if (uc.value.length() == 0 || (!uc.value.matches("[0-9]{1,7}")))
            {
                ueIndexField.requestFocus();
                return "Invalid UE Value, must be integer > 0";
            }
            rc.addCondition(uc);
 		}
 		
 		// Bearer
 		if (bearerCheck.isSelected())
 		{
            final UeInfoCondition dbc = new UeInfoCondition();
            dbc.source = UeInfoCondition.Source.BEARER_INDEX;
            dbc.operator = bearerOperator.getItemAt(bearerOperator.getSelectedIndex());
            dbc.value = bearerIndexField.getText();
            // Same rule as the UE index, with at most two digits.
            if (dbc.value.length() == 0 || (!dbc.value.matches("[0-9]{1,2}")))
            {
                bearerIndexField.requestFocus();
            	return "Invalid Default Bearer Value, must be integer > 0";
            }
            rc.addCondition(dbc);
 		}
 		
 		// Field
 		if (fieldCheck.isSelected())
 		{
            // The second field condition repeats the main checks except the subnet check. It is
            // added last, so it loads back as the second field condition.
            final UeInfoCondition fc = new UeInfoCondition();
            fc.source = UeInfoCondition.Source.FIELD;
            fc.field = fieldCondFieldName.getText();
            if (fc.field == null || fc.field.length() == 0)
            {
                fieldCondFieldName.requestFocus();
                return "Invalid Field";
            }
            fc.operator = fieldCondOperator.getItemAt(fieldCondOperator.getSelectedIndex());
            fc.value = fieldCondValue.getText();
            if (fc.value.length() == 0)
            {
                fieldCondValue.requestFocus();
            	return "Invalid Field Value";
            }
            if (fc.operator.mustUseNumber())
            {
		 		try
		 		{
		 			Double.parseDouble(fc.value);
		 		}
		 		catch(NumberFormatException nfe)
		 		{
		 			fieldCondValue.requestFocus();
		 			return "Invalid Field Value, must be Integer/Float for given Operator";
		 		}
            }

            rc.addCondition(fc);
 		}

 		if (err == null)
 		{
 	 		// Once the widget checks pass, the assembled criterion's own validate decides, and its
 	 		// message, if any, is returned as it stands.
 	 		err = rc.validate();
 		}
 		// Side effect: every validate call records the result in saved. The cancel path also calls
 		// validate, and clears saved again when it closes.
 		saved = err == null;
 		if (saved)
 		{
 			// Only a fully valid result is copied out, so callers can compare or store criterionTo
 			// after a null return.
 			criterionTo.copyFrom(rc);
 		}
 		return err;
 	}

    /**
     * Event Handler for Buttons and Checkboxes:
     * - Browse buttons select a field name
     * - Set enable status of text fields based on check box selections and refresh the preview
     */
    @Override
    public final void actionPerformed(ActionEvent ae)
    {
    	// A null event, as sent from populateFields and propertyChange, skips straight to the
    	// refresh.
    	if (ae != null)
        {
            if (ae.getSource() == fieldCondBrowse)
            {
	            // Browse opens the selector for this node; a null result leaves the name
	            // unchanged. The branch returns before the refresh below, so the preview catches
	            // up on the next event.
	            final String fieldName = UeInfoFieldSelectorDiag.Select(this, nodeName);
	            if (fieldName != null)
                {
	            	fieldCondFieldName.setValue(fieldName);
                }
	            return;
            }
            else if (ae.getSource() == matchFieldBrowse)
            {
	            final String fieldName = UeInfoFieldSelectorDiag.Select(this, nodeName);
	            if (fieldName != null)
                {
                	matchFieldName.setValue(fieldName);
                }
	            return;
            }
        }

    	// Now Enable/Disable based on current selections
    	ueOperator.setEnabled(ueCheck.isSelected());
		// Each text field follows its operator combo, which follows its checkbox.
		ueIndexField.setEnabled(ueOperator.isEnabled());

		bearerCheck.setVisible(bearerSupported);
		bearerOperator.setVisible(bearerSupported);
		bearerIndexField.setVisible(bearerSupported);
        // Forcing the box off keeps a bearer condition loaded for an unsupported node out of the
        // preview and out of validate.
        if (!bearerSupported)
        {
            bearerCheck.setSelected(false);
        }
		bearerOperator.setEnabled(bearerCheck.isSelected());
		bearerIndexField.setEnabled(bearerOperator.isEnabled());
		
		fieldCondFieldName.setEnabled(fieldCheck.isSelected());
		fieldCondBrowse.setEnabled(fieldCondFieldName.isEnabled());
		fieldCondOperator.setEnabled(fieldCondFieldName.isEnabled());
		fieldCondValue.setEnabled(fieldCondFieldName.isEnabled());
		
        // The preview follows the same order as validate. Example with UE and the second field
        // checked: type if IMSI op 1  ( for  UE_INDEX op 3 and  FIELD.UE_IP op x ), where each op
        // is the combo's text.
        StringBuilder sb = new StringBuilder();
        sb.append(resultTypeCombo.getSelectedItem().toString());
        sb.append(" if ");
        sb.append(matchFieldName.getText());
        sb.append(" ");
        sb.append(matchOperator.getSelectedItem());
        sb.append( " ");
        sb.append(matchValue.getText());

        // Tracks whether the opening ( for has been written, so the first index or field part
        // opens the group, later parts join with and, and the group is closed once at the end.
        boolean addEnd = false;
        if (ueCheck.isSelected())
        {
            addEnd = true;
        	sb.append("  ( for ");
        	sb.append(" UE_INDEX ");
            sb.append(ueOperator.getSelectedItem());
            sb.append(" ");
            sb.append(ueIndexField.getText());
        }
        if (bearerCheck.isSelected())
        {
        	if (!addEnd)
            {
            	addEnd = true;
            	sb.append("  ( for ");
            }
            else
            {
                sb.append(" and ");
            }
            sb.append(" DEFBEARER_INDEX ");
            sb.append(bearerOperator.getSelectedItem());
            sb.append(" ");
            sb.append(bearerIndexField.getText());
        }
        if (fieldCheck.isSelected())
        {
        	if (!addEnd)
            {
            	addEnd = true;
            	sb.append("  ( for ");
            }
            else
            {
                sb.append(" and ");
            }
            sb.append(" FIELD.");
            sb.append(fieldCondFieldName.getText());
            sb.append(" ");
            sb.append(fieldCondOperator.getSelectedItem());
            sb.append(" ");
            sb.append(fieldCondValue.getText());
        }
        if (addEnd)
        {
            sb.append(" )");
        }
        previewPane.setText(sb.toString());
    }

    /**
     * Any property change on the watched text fields, not only value commits, triggers a full
     * refresh.
     */
    @Override
	public final void propertyChange(PropertyChangeEvent evt)
	{
		actionPerformed(null);
	}

    /**
     * Lays out the form with absolute bounds in fieldsPanel and registers this panel as listener
     * on the controls. Save and Cancel also notify this panel, so it refreshes the preview
     * alongside the dialog handlers.
     */
    private void jbInit() throws Exception
    {
        StyleUtil.Apply(saveButton);
        StyleUtil.Apply(cancelButton);
        
        setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(saveButton);
		saveButton.setText("Save");
		buttonPanel.add(cancelButton);
		cancelButton.setText("Cancel");
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		add(fieldsPanel, BorderLayout.NORTH);
		// The preferred height fits the three rows and the preview label; the preview pane sits
		// below in the center region.
		fieldsPanel.setPreferredSize(new Dimension(350, 135));
		// With a null layout, every child added below needs explicit bounds or it gets zero size
		// and does not show.
		fieldsPanel.setLayout(null);
		
              
        resultTypeLabel.setBounds(10, 10, 120, 20);
        fieldsPanel.add(resultTypeLabel);
        resultTypeLabel.setText("Result Type");

        resultTypeCombo.setBounds(150, 10, 80, 20);
        fieldsPanel.add(resultTypeCombo);


		
		ueIndexField.setBounds(195, 60, 100, 20);
		fieldsPanel.add(ueIndexField);
        
        bearerCheck.setBounds(307, 60, 135, 20);
    	fieldsPanel.add(bearerCheck);
    	bearerCheck.addActionListener(this);
    
    	fieldLabel.setBounds(10, 35, 58, 20);
    	fieldsPanel.add(fieldLabel);
    
    	matchFieldName.setBounds(90, 35, 195, 20);
    	fieldsPanel.add(matchFieldName);
    
    	matchFieldBrowse.setBounds(65, 35, 25, 20);
    	fieldsPanel.add(matchFieldBrowse);
    	matchFieldBrowse.addActionListener(this);
    
    	matchOperator.setBounds(286, 35, 85, 20);
    	fieldsPanel.add(matchOperator);
    
    	matchValue.setBounds(371, 35, 205, 20);
        fieldsPanel.add(matchValue);
        matchValue.addPropertyChangeListener(this);

        ueCheck.setBounds(10, 60, 111, 20);
    	fieldsPanel.add(ueCheck);
    	ueCheck.addActionListener(this);
    
    	ueOperator.setBounds(145, 60, 50, 20);
    	fieldsPanel.add(ueOperator);

		bearerOperator.setBounds(442, 60, 50, 20);
        fieldsPanel.add(bearerOperator);
        bearerOperator.addActionListener(this);
    
		bearerIndexField.setBounds(492, 60, 73, 20);
    	fieldsPanel.add(bearerIndexField);
        
    
    	fieldCheck.setBounds(10, 85, 135, 20);
    	fieldsPanel.add(fieldCheck);
    	fieldCheck.addActionListener(this);
    
        fieldCondFieldName.setBounds(175, 85, 185, 20);
        fieldsPanel.add(fieldCondFieldName);
        
        fieldCondBrowse.setBounds(150, 85, 25, 20);
        fieldsPanel.add(fieldCondBrowse);
        fieldCondBrowse.addActionListener(this);
    
    	fieldCondOperator.setBounds(361, 85, 85, 20);
    	fieldsPanel.add(fieldCondOperator);
    
        fieldCondValue.setBounds(445, 85, 131, 20);
        fieldsPanel.add(fieldCondValue);

        StyleUtil.ApplyAll(fieldsPanel);
		
		// Preview Portion
        previewLabel.setBounds(10, 115, 185, 20);
        fieldsPanel.add(previewLabel);
        
        // BorderLayout sizes the pane in the center region, so these bounds are replaced when the
        // panel is laid out.
        previewPane.setBounds(10, 172, 495, 70);
        previewPane.setEditable(false);
        add(previewPane, BorderLayout.CENTER);

        // Listeners
    	fieldCondOperator.addActionListener(this);
    	matchOperator.addActionListener(this);
    	ueOperator.addActionListener(this);
        resultTypeCombo.addActionListener(this);
        bearerIndexField.addPropertyChangeListener(this);
        ueIndexField.addPropertyChangeListener(this);
    	fieldCondValue.addPropertyChangeListener(this);
	}
}
