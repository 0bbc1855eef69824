/*
 * Builds a Swing form for one CSV criterion: a file name, a result type and one to four field
 * conditions, with a live text preview. The static showEditDialog and showAddDialog each put a
 * fresh panel in a modal dialog, attach their own Save, Save and Add Another and Cancel handlers,
 * fill it through loadCriteria and block until it closes. The panel also listens to its own
 * widgets, so action and property-change events run actionPerformed, which switches condition rows
 * on or off and rebuilds the preview. saveCriteria reads the rows into a fresh CsvCriterion,
 * validates it and copies it into the caller's object only on success, setting the saved flag the
 * dialogs report. The static lastFileName is shared by all panels and seeds each new add dialog.
 */
package com.minobex.sp.product.coast.client.csvcriteria;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.csv.CsvCondition;
import com.minobex.sp.product.coast.comm.csv.CsvCriterion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

/**
 * Acts as its own ActionListener and PropertyChangeListener, so every registered widget event ends
 * up in actionPerformed or propertyChange.
 */
public final class CsvCriteriaPanel extends JPanel implements ActionListener, PropertyChangeListener
{
	/**
	 * Draws a grey hint over the field while it is enabled and empty; the typed text itself is
	 * painted by the superclass first.
	 */
	final class HintTextField extends RegExTextField {
		private String hint = "Enter field value";
		
		public HintTextField(String regex, int maxLength, String h) {
			super(regex, 64);
			hint = h;
		}
		public HintTextField(String hintText) {
			hint = hintText;
		}
	
		@Override
		public void paint(Graphics g) {
	       super.paint(g);
	       // A disabled condition row shows no hint, so only the rows that count toward the
	       // condition number carry one.
	       if (isEnabled()) {
	            if( getText().length() == 0 )
	            {
	                Color c = g.getColor();
	                g.setColor( Color.LIGHT_GRAY );
	                if (!hint.isEmpty()) {
	                    // The hint starts 7 pixels in and sits 5 pixels above the bottom edge; the
	                    // colour is restored afterwards so later painting is unaffected.
	                    g.drawString(hint, 7, getHeight()-5);
	                }
	                g.setColor( c );
	            }
	        }
	    }
	}
    /**
     * The panel's own copy of the criterion, filled by loadCriteria.
     */
    private final CsvCriterion criteria = new CsvCriterion();
	/**
	 * Set by saveCriteria to whether the last read passed validation; the dialog handlers reset it
	 * before saving and on cancel.
	 */
	private boolean saved;
	
	/**
	 * Edits criteria in place and returns true only when Save succeeded; criteria is left
	 * untouched on cancel or on a failed save.
	 */
	public static final boolean showEditDialog(final CsvCriterion criteria, final CsvCriteriaTableModel table, JComponent caller)
	{
		// Scratch target for saveCriteria, so a failed or cancelled edit never writes into
		// criteria.
		final CsvCriterion working = new CsvCriterion();
		final JDialog dialog = new JDialog(SSEJInternalFrame.GetWindowForComponent(caller), "View/Edit CSV Criteria", Dialog.ModalityType.APPLICATION_MODAL);
		final CsvCriteriaPanel panel = new CsvCriteriaPanel();
		dialog.setContentPane(panel);
		final AbstractAction helpAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainMenu.openWebPage("help/start/env/csvcriterioneditor.htm");
			}
		};
		// Assign HELP to F1
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
		dialog.getRootPane().getActionMap().put("openHelp", helpAction);
		
		final ActionListener cancelListener = new ActionListener() {public void actionPerformed(final ActionEvent e) 
		{
			String save_error;
			// Closes without asking only when the form reads without error and matches the
			// original; an unchanged but invalid form, or any change, triggers the yes/no prompt.
			if ((save_error = panel.saveCriteria(working)) == null && working.equals(criteria) || Boolean.TRUE == Dialogs.ShowYesNo(dialog, "There are changes, are you sure you want to cancel?", "Changes!")) { 
				panel.saved = false;
				dialog.setVisible(false); dialog.dispose(); 
			}
		}};
		panel.cancelButton.addActionListener(cancelListener);
		panel.saveButton.addActionListener(new ActionListener() { public final void actionPerformed(final ActionEvent evt) {
			panel.saved = false;
			String save_error;
			if ((save_error = panel.saveCriteria(working)) != null) {
				Dialogs.ShowErrorDialog(dialog, save_error);
			}
			else
			{
				@SuppressWarnings("unused")
				boolean _ignored = criteria.equals(working);
				// Copying from working, not replacing the object, keeps the caller's reference to
				// criteria valid.
				criteria.copyFrom(working);
				dialog.setVisible(false); 
				dialog.dispose();
			}
			
		}});
		// Closing the window is routed through cancelListener, so the title-bar close gets the
		// same change check as Cancel.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {public void windowClosing(WindowEvent e) {
			cancelListener.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "cancel"));
		}});
		// Loading fires the condition-count box's action event, which enables the matching rows
		// before the dialog is shown.
		panel.loadCriteria(criteria);
		// Replaces the application modality given to the constructor before the dialog becomes
		// visible.
		dialog.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.getRootPane().setDefaultButton(panel.saveButton);
		dialog.setResizable(true);
		dialog.pack();
		dialog.setSize(new Dimension(600, 345));
		dialog.setMinimumSize(new Dimension(600, 345));
		dialog.setLocationRelativeTo(caller);
		dialog.setVisible(true);// Modal, blocks until closed
		// This reflects the last saveCriteria call made by Save. A cancel always leaves it false.
		return panel.saved;
	}
	
	/**
	 * Returns the new criterion from Save, or null on cancel; entries made with Save and Add
	 * Another are added to table directly and are not part of the return value.
	 */
	public static final CsvCriterion showAddDialog(final CsvCriteriaTableModel table, JComponent caller)
	{
		CsvCriterion working = new CsvCriterion();
		// Pre-fills the file name last chosen or typed in any panel, so adding several criteria
		// for one file needs no retyping.
		working.setFileName(lastFileName);
		
		final JDialog dialog = new JDialog(SSEJInternalFrame.GetWindowForComponent(caller), "Add CSV Criteria", javax.swing.JDialog.ModalityType.APPLICATION_MODAL);
		final CsvCriteriaPanel panel = new CsvCriteriaPanel();
		dialog.setContentPane(panel);
		
		final AbstractAction helpAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MainMenu.openWebPage("help/start/env/csvcriterioneditor.htm");
			}
		};
		// Assign HELP to F1
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
		dialog.getRootPane().getActionMap().put("openHelp", helpAction);

		
		final ActionListener cancelListener = new ActionListener() {public void actionPerformed(final ActionEvent e) 
		{
			// Unlike the edit dialog, this cancel always asks, because a new entry has no original
			// to compare with.
			if (Boolean.TRUE == Dialogs.ShowYesNo(dialog, "Are you sure you want to cancel?", "Changes!")) { 
				panel.saved = false;
				dialog.setVisible(false); dialog.dispose(); 
			}
		}};
		panel.cancelButton.addActionListener(cancelListener);
		panel.saveButton.addActionListener(new ActionListener() { public final void actionPerformed(final ActionEvent evt) {
			panel.saved = false;
			String save_error;
			if ((save_error = panel.saveCriteria(working)) != null) {
				Dialogs.ShowErrorDialog(dialog, save_error);
			}
			else
			{
				// Already set by saveCriteria on success; set again explicitly before closing.
				panel.saved = true;
				dialog.setVisible(false);
				dialog.dispose();
			}
			
		}});
		if (table.getRowCount() < 299) {
			panel.saveAddButton.setVisible(true);
			panel.saveAddButton.addActionListener(new ActionListener() { public final void actionPerformed(final ActionEvent evt) {
				panel.saved = false;
				String save_error;
				if ((save_error = panel.saveCriteria(working)) != null) {
					Dialogs.ShowErrorDialog(dialog, save_error);
				}
				else
				{
					// A copy is added because working is reused by the next Save or Save and Add
					// Another.
					CsvCriterion newCriteria = new CsvCriterion(working);
					table.addCriteria(newCriteria);
					table.fireTableDataChanged();
					table.refresh();
					// The form keeps its values after each add, so the user can change only what
					// differs for the next entry.
					panel.saveAddButton.setVisible(table.getRowCount() < 299);
				}
			}});
		}
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {@Override public void windowClosing(WindowEvent e) {
			cancelListener.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, "cancel"));
		}});
		// Loads the scratch criterion, which at this point only carries lastFileName.
		panel.loadCriteria(working);
		dialog.setModal(true);
		dialog.getRootPane().setDefaultButton(panel.saveButton);
		dialog.setResizable(true);
		dialog.pack();
		dialog.setSize(new Dimension(600, 345));
		dialog.setMinimumSize(new Dimension(600, 345));
		dialog.setLocationRelativeTo(caller);
		dialog.setVisible(true);// Modal, blocks until closed
		// Reached after the modal dialog closes; saved is true only after a successful Save, since
		// cancel resets it.
		if (panel.saved) {
			return working;
		} else {
			return null; // user cancelled
		}
	}
	
	private final JPanel topPanel = new javax.swing.JPanel();
    private final JLabel csvFileLabel = new javax.swing.JLabel();
    private final JButton browseButton = new JButton("...");
    /**
     * The regex restricts which characters the file name field accepts.
     */
    private final RegExTextField fileNameField = new HintTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64, "Enter file name");

    private final JLabel resultTypeLabel = new javax.swing.JLabel();
    private final JComboBox resultTypeBox = new JComboBox(CsvCriterion.ResultType.values());
    private final JLabel conditionCountLabel = new javax.swing.JLabel();
    /**
     * The selected index is the condition count minus one, so index 2 means three conditions.
     */
    private static String[] conditionChoices = { "1","2","3","4" };
    private final JComboBox conditionCountBox = new JComboBox(conditionChoices);
    private final JLabel previewLabel = new JLabel("Condition Preview");
    private final JTextPane previewPane = new javax.swing.JTextPane();
	
    private final JLabel ifLabel1 = new javax.swing.JLabel();
	private RegExTextField fieldNameField1 = new HintTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64, "Enter field name");
	private final JComboBox<CsvCondition.Operator> operatorBox1 = new JComboBox<>(CsvCondition.Operator.values());	
	private JTextField fieldValueField1 = new HintTextField("Enter field value");
	private final JLabel ifLabel2 = new javax.swing.JLabel();
	private RegExTextField fieldNameField2 = new HintTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64, "Enter field name");
	private final JComboBox<CsvCondition.Operator> operatorBox2 = new JComboBox<>(CsvCondition.Operator.values());	
	private JTextField fieldValueField2 = new HintTextField("Enter field value");
    private final JLabel ifLabel3 = new javax.swing.JLabel();
	private RegExTextField fieldNameField3 = new HintTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64, "Enter field name");
	private final JComboBox<CsvCondition.Operator> operatorBox3 = new JComboBox<>(CsvCondition.Operator.values());	
	private JTextField fieldValueField3 = new HintTextField("Enter field value");
    private final JLabel ifLabel4 = new javax.swing.JLabel();
	private RegExTextField fieldNameField4 = new HintTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64, "Enter field name");
	private final JComboBox<CsvCondition.Operator> operatorBox4 = new JComboBox<>(CsvCondition.Operator.values());	
	private JTextField fieldValueField4 = new HintTextField("Enter field value");
	
    private final JPanel buttonPanel = new javax.swing.JPanel();
    private final JButton saveButton = new javax.swing.JButton();
    private final JButton saveAddButton = new javax.swing.JButton();
    private final JButton cancelButton = new javax.swing.JButton();

    /**
     * Static, so it survives across dialogs; it is updated on every preview refresh and on each
     * browse selection.
     */
    private static String lastFileName = "";

    /**
     * Lays out fixed pixel positions; any exception while building is only printed, leaving a
     * partly built panel.
     */
    public CsvCriteriaPanel() 
    {
    	super();
        try {
            setLayout(new BorderLayout());
            add(topPanel, BorderLayout.NORTH);
            topPanel.setPreferredSize(new Dimension(500, 270));
            // A null layout means every child needs explicit bounds, which the dialogs' fixed 600
            // by 345 size is sized around.
            topPanel.setLayout(null);
            csvFileLabel.setText("CSV File");
            csvFileLabel.setBounds(10, 5, 125, 20);
            topPanel.add(csvFileLabel);
            browseButton.setBounds(65, 5, 25, 20);
            topPanel.add(browseButton);
            browseButton.addActionListener(this);
            browseButton.setToolTipText("Click to select a well known file name, otherwise enter by hand exact file name");
            fileNameField.setBounds(90, 5, 200, 20);
            topPanel.add(fileNameField);
            fileNameField.addActionListener(this);
            
            // Result Type and Condition Count
            resultTypeLabel.setText("Result Type");
            resultTypeLabel.setBounds(10, 30, 100, 20);
            topPanel.add(resultTypeLabel);
            resultTypeBox.setBounds(90, 30, 80, 20);
            topPanel.add(resultTypeBox);
            resultTypeBox.addActionListener(this);
            conditionCountLabel.setText("Number of Conditions");
            conditionCountLabel.setBounds(350, 5, 130, 20);
            topPanel.add(conditionCountLabel);
            conditionCountBox.setBounds(490, 5, 50, 20);
            topPanel.add(conditionCountBox);
            conditionCountBox.addActionListener(this);

            // Condition rows
            addConditionRow(ifLabel1, fieldNameField1, operatorBox1, fieldValueField1, 55);
            // Rows sit 25 pixels apart from y=55, ending above the preview at y=155.
            addConditionRow(ifLabel2, fieldNameField2, operatorBox2, fieldValueField2, 80);
            addConditionRow(ifLabel3, fieldNameField3, operatorBox3, fieldValueField3, 105);
            addConditionRow(ifLabel4, fieldNameField4, operatorBox4, fieldValueField4, 130);

            previewLabel.setBounds(10, 155, 185, 20);
            topPanel.add(previewLabel);
            previewPane.setBounds(10, 175, 566, 80);
            previewPane.setEditable(false);
            topPanel.add(previewPane);
            
            StyleUtil.ApplyAll(topPanel);
    
            add(buttonPanel, BorderLayout.SOUTH);
            saveButton.setText("Save");
            StyleUtil.Apply(saveButton);
            buttonPanel.add(saveButton);
            saveButton.addActionListener(this);
            saveAddButton.setText("Save and Add Another");
            StyleUtil.Apply(saveAddButton);
            buttonPanel.add(saveAddButton);
            saveAddButton.addActionListener(this);
            // Hidden by default; only showAddDialog makes it visible.
            saveAddButton.setVisible(false);
            cancelButton.setText("Cancel");
            StyleUtil.Apply(cancelButton);
            buttonPanel.add(cancelButton);
            cancelButton.addActionListener(this);
     
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
	/**
	 * Places one condition row at vertical offset topOfs and hooks its text fields to
	 * propertyChange and its operator box to actionPerformed, so edits refresh the preview.
	 */
	private void addConditionRow(JLabel ifLabel, JTextField fieldNameField, JComboBox<CsvCondition.Operator> operatorBox, JTextField fieldValueField, int topOfs) throws Exception {
		ifLabel.setText("If Field");
        ifLabel.setBounds(10, topOfs, 58, 20);
        topPanel.add(ifLabel);
        fieldNameField.setBounds(90, topOfs, 195, 20);
        topPanel.add(fieldNameField);
        fieldNameField.addPropertyChangeListener(this);
        operatorBox.setBounds(286, topOfs, 85, 20);
        topPanel.add(operatorBox);
        operatorBox.addActionListener(this);
        fieldValueField.setBounds(371, topOfs, 205, 20);
        topPanel.add(fieldValueField);
        fieldValueField.addPropertyChangeListener(this);
	}
	
	/**
	 * Handles browse and condition-count events, then for every other source, including a null
	 * event, rebuilds the preview and records the current file name.
	 */
	public final void actionPerformed(final java.awt.event.ActionEvent evt) 
	{
		if (evt != null)
		{
			if (evt.getSource() == browseButton)
			{
				// A null return from the selector leaves the field as it was; the early return
				// skips the preview rebuild.
				String fileName = CsvFileSelectorDiag.Select(this);
				if (fileName != null)
				{
					fileNameField.setValue(fileName);
					lastFileName = fileName;
				}
				return;
			}
			else if (evt.getSource() == conditionCountBox)
			{
				// Rows 2 to 4 are on only when the count covers them; with index 1 ("2"), row 2 is
				// enabled and rows 3 and 4 are disabled.
				ifLabel2.setEnabled(conditionCountBox.getSelectedIndex() > 0);
				fieldNameField2.setEnabled(ifLabel2.isEnabled());
				operatorBox2.setEnabled(ifLabel2.isEnabled());
				fieldValueField2.setEnabled(ifLabel2.isEnabled());
				ifLabel3.setEnabled(conditionCountBox.getSelectedIndex() > 1);
				fieldNameField3.setEnabled(ifLabel3.isEnabled());
				operatorBox3.setEnabled(ifLabel3.isEnabled());
				fieldValueField3.setEnabled(ifLabel3.isEnabled());
				ifLabel4.setEnabled(conditionCountBox.getSelectedIndex() > 2);
				fieldNameField4.setEnabled(ifLabel4.isEnabled());
				operatorBox4.setEnabled(ifLabel4.isEnabled());
				fieldValueField4.setEnabled(ifLabel4.isEnabled());
			}
		}
		// Also runs on null events, so loading a criterion resets lastFileName to its file name.
		lastFileName = fileNameField.getText().trim();
		StringBuilder sb = new StringBuilder();
		// Preview reads as "<type> if name op value and name op value ..."; with index 1 it holds
		// exactly two clauses.
		sb.append(resultTypeBox.getSelectedItem().toString());
		
		sb.append(" if "); 					sb.append(fieldNameField1.getText());
		sb.append(" "); 					sb.append(operatorBox1.getSelectedItem());
		sb.append(" "); 					sb.append(fieldValueField1.getText());
		if (conditionCountBox.getSelectedIndex() > 0) {
			sb.append(" and "); 			sb.append(fieldNameField2.getText());
			sb.append(" "); 				sb.append(operatorBox2.getSelectedItem());
			sb.append(" "); 				sb.append(fieldValueField2.getText());
		}
		if (conditionCountBox.getSelectedIndex() > 1) {
			sb.append(" and "); 			sb.append(fieldNameField3.getText());
			sb.append(" "); 				sb.append(operatorBox3.getSelectedItem());
			sb.append(" "); 				sb.append(fieldValueField3.getText());
		}
		if (conditionCountBox.getSelectedIndex() > 2) {
			sb.append(" and "); 			sb.append(fieldNameField4.getText());
			sb.append(" "); 				sb.append(operatorBox4.getSelectedItem());
			sb.append(" "); 				sb.append(fieldValueField4.getText());
		}
		previewPane.setText(sb.toString());
	}

	/**
	 * Any property change on a condition text field just rebuilds the preview.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		actionPerformed(null);
	}
	
	/**
	 * Fills every widget from criteria_delme; rows beyond its condition count get blank values
	 * from a default CsvCondition.
	 */
	private void loadCriteria(CsvCriterion criteria_delme) 
	{
		criteria.copyFrom(criteria_delme);
		
		resultTypeBox.setSelectedItem(criteria.getResultType());
		
		fileNameField.setValue(criteria_delme.getFileName());
		CsvCondition dummy = new CsvCondition();
		List<CsvCondition> conditions = criteria_delme.getConditions();
		loadConditionRow(conditions.size() > 0? conditions.get(0) : dummy, fieldNameField1, operatorBox1, fieldValueField1);
		loadConditionRow(conditions.size() > 1? conditions.get(1) : dummy, fieldNameField2, operatorBox2, fieldValueField2);
		loadConditionRow(conditions.size() > 2? conditions.get(2) : dummy, fieldNameField3, operatorBox3, fieldValueField3);
		loadConditionRow(conditions.size() > 3? conditions.get(3) : dummy, fieldNameField4, operatorBox4, fieldValueField4);
		// Maps the condition count to a box index: 0 or 1 conditions give index 0, more than 4 are
		// clamped to index 3, which shows only the first four.
		switch (conditions.size())
		{
		case 3:
			conditionCountBox.setSelectedIndex(2); break;
		case 2:
			conditionCountBox.setSelectedIndex(1); break;
		case 1:
		case 0:
			conditionCountBox.setSelectedIndex(0); break;
		case 4:
		default:
			conditionCountBox.setSelectedIndex(3); break;
		}
		
		// Rebuilds the preview once all widgets hold the loaded values.
		this.actionPerformed(null);
	}
	
	/**
	 * Copies one condition's name, operator and value into its row widgets.
	 */
	private static void loadConditionRow(CsvCondition cond, JTextField fieldNameField, JComboBox<CsvCondition.Operator> operatorBox, JTextField fieldValueField) {
		fieldNameField.setText(cond.fieldName);
		operatorBox.setSelectedItem(cond.operator);
		fieldValueField.setText(cond.value);
	}
	
	/**
	 * Reads one row into a new condition and appends it to criteria_delme only if it passes; on
	 * failure it focuses the bad field and returns the message.
	 */
	private static String readConditionRow(CsvCriterion criteria_delme, JTextField fieldNameField, JComboBox<CsvCondition.Operator> operatorBox, JTextField fieldValueField) 
	{
		CsvCondition condition = new CsvCondition();
		condition.kind = CsvCondition.Kind.DEFAULT;
		condition.fieldName = fieldNameField.getText().trim();
		// The operator comes from the selected index, so it is the enum constant currently shown.
		condition.operator = operatorBox.getItemAt(operatorBox.getSelectedIndex());
		condition.value = fieldValueField.getText();
		// The field name is trimmed before this check, so whitespace alone counts as empty; the
		// value is kept untrimmed.
		if (condition.fieldName == null || condition.fieldName.length() == 0) 
		{
			fieldNameField.requestFocus();
			return "Invalid Field";
		} 
		else if (condition.value.length() == 0)
		{
			fieldValueField.requestFocus();
			return "Invalid Field Value";
		}
		else if (condition.operator.isNumeric())
		{
			// Numeric operators need a value Double.parseDouble accepts, such as "3.5" or "-2";
			// "abc" is rejected.
			try {
				Double.parseDouble(condition.value);
			} catch (NumberFormatException e) {
				fieldValueField.requestFocus();
				return "Invalid Field Value, must be Integer/Float for given Operator";
			}
		}
		else if (condition.operator == CsvCondition.Operator.REGEX) {
			// A REGEX value must compile; the compiler's message is appended to the error.
			try {
				final Pattern pattern = Pattern.compile(condition.value);
			} catch (Exception ex) {
				fieldValueField.requestFocus();
				return "Invalid REGEX value: " + ex.getMessage();
			}
		}
		
		// Only reached when every check passed, so failed rows never reach the criterion.
		criteria_delme.addCondition(condition);
		return null;
	}
	
	/**
	 * Reads the whole form into criteria_delme and returns null, or returns the first error and
	 * leaves criteria_delme unchanged.
	 */
	public final String saveCriteria(final CsvCriterion criteria_delme) 
	{
		String error;
		// A fresh criterion each call, so repeated saves never pile up conditions from earlier
		// reads.
		CsvCriterion working = new CsvCriterion();
		working.setResultType((CsvCriterion.ResultType)resultTypeBox.getSelectedItem());
		working.setFileName(fileNameField.getText());
		// Rows are read in order and reading stops at the first error, so conditions keep row
		// order and the message refers to the earliest bad row.
		if ((error = readConditionRow(working, fieldNameField1, operatorBox1, fieldValueField1)) == null 
				&& conditionCountBox.getSelectedIndex() > 0)
		{
			error = readConditionRow(working, fieldNameField2, operatorBox2, fieldValueField2);
		}
		if (error == null && conditionCountBox.getSelectedIndex() > 1)
		{
			error = readConditionRow(working, fieldNameField3, operatorBox3, fieldValueField3);
		}
		if (error == null && conditionCountBox.getSelectedIndex() > 2)
		{
			error = readConditionRow(working, fieldNameField4, operatorBox4, fieldValueField4);
		}
		if (error == null) 
		{
			// Criterion-level checks run only once every row has passed.
			error = working.validate();
		}
		// The flag is set before copying, so the dialogs see the same outcome as the returned
		// error.
		saved = error == null;
		if (saved)
		{
			criteria_delme.copyFrom(working);
		}
		return error;
	}
}
