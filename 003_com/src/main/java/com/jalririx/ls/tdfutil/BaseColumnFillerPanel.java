package com.jalririx.ls.tdfutil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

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
	int previewRows = 10;

	protected BaseColumnFillerPanel(Owner owner)
	{
		this.owner = owner;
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
