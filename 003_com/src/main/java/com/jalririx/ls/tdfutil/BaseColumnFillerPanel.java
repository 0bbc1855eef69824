package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A filler of the Column Fill Wizard: generates the values of the selected rows of a column and
 * shows the first previewRows of them through its owner whenever one of its fields changes.
 */
@SuppressWarnings("serial")
public abstract class BaseColumnFillerPanel extends JPanel implements PropertyChangeListener
{
	/** The wizard that holds the filler: the row range to fill and the preview list. */
	public interface Owner
	{
		int getStartingRow();

		int getEndingRow();

		int getNumberOfRows();

		/** Shows the values, or "<INVALID>" and the reasons. */
		void updatePreview(Object[] values);
	}

	protected final Owner owner;
	public int previewRows = 10;

	protected BaseColumnFillerPanel(Owner owner)
	{
		this.owner = owner;
	}

	/** Adds a labelled field on the given line of the panel's fixed layout; its edits update the preview. */
	protected final <T extends JFormattedTextField> T addField(String label, T field, Object value, int line)
	{
		setLayout(null);
		setPreferredSize(new Dimension(320, 35 + 25 * (line + 1)));
		JLabel l = new JLabel(label);
		add(l);
		l.setBounds(10, 10 + 25 * line, 120, 20);
		add(field);
		field.setBounds(135, 10 + 25 * line, 170, 20);
		field.setValue(value);
		field.addPropertyChangeListener("value", this);
		StyleUtil.Apply(l);
		StyleUtil.Apply(field);
		return field;
	}

	/** The field's value; an empty field counts as 0. */
	protected static long valueOf(LongTextField field)
	{
		try
		{
			field.commitEdit();
		}
		catch (java.text.ParseException e)
		{
			// the last valid value stays
		}
		return field.getLong() == null ? 0 : field.getLong();
	}

	/** The values of rowCount rows, or "<INVALID>" followed by the reason. */
	public abstract String[] execute(int rowCount);

	/** Takes the settings of another filler panel of the same class. */
	public abstract void updateDisplay(BaseColumnFillerPanel other);

	public void updatePreview()
	{
		int rows = owner.getNumberOfRows();
		if (rows <= 0 || owner.getStartingRow() < 0 || owner.getEndingRow() > ColumnFillWizardPanel.maxRowCount)
		{
			owner.updatePreview(new String[] {"<INVALID>", "Too many rows"});
			return;
		}
		owner.updatePreview(execute(Math.min(rows, previewRows)));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ("value".equals(evt.getPropertyName()))
		{
			updatePreview();
		}
	}
}
