package com.minobex.sp.product.coast.testcase;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Picks a test data file of a TDF library: the library number and the file name, checked against
 * the kind of file the caller's Attr allows.
 */
@SuppressWarnings("serial")
public class TestDataFilePane extends JPanel
{
	/** What kind of file the pane takes. */
	public static class Attr
	{
		public boolean canBeBinary;
		public boolean canBeText;
		/** false: the file must be a CSV file (*.csv) */
		public boolean notCsv;
		public boolean allowNew;
		/** the CSV is edited in place with the TDF CSV editor */
		public boolean embedded;
		/** the columns of the CSV, null when any */
		public TdfCsvAttr csvSpec;
		/** when set, the file name must match it */
		public String filenameRegex;
		public String filenameDescription;
	}

	private final Attr attr;
	private final JLabel libraryLabel = new JLabel("Library");
	private final LongTextField libraryField = new LongTextField(5, false);
	private final JTextField fileField = new JTextField();

	public TestDataFilePane(Attr attr)
	{
		super(new BorderLayout(5, 0));
		this.attr = attr;
		JPanel library = new JPanel(new BorderLayout(5, 0));
		library.add(libraryLabel, BorderLayout.WEST);
		library.add(libraryField, BorderLayout.CENTER);
		libraryField.setColumns(4);
		add(library, BorderLayout.WEST);
		add(fileField, BorderLayout.CENTER);
		fileField.setToolTipText(attr.filenameDescription != null ? attr.filenameDescription
				: attr.notCsv ? "Test data file name" : "CSV test data file name (*.csv)");
		StyleUtil.Apply(libraryLabel);
		StyleUtil.Apply(libraryField);
		StyleUtil.Apply(fileField);
	}

	/** Shows the file; null clears the pane. */
	public void set(P_TestDataFile tdf)
	{
		libraryField.setValue(tdf == null || tdf.library < 0 ? null : Long.valueOf(tdf.library));
		fileField.setText(tdf == null ? "" : tdf.filename);
	}

	/** The chosen file, or null when none is chosen or it is not of the kind the pane takes. */
	public P_TestDataFile validateInfo()
	{
		Long library = libraryField.getLong();
		String name = fileField.getText().trim();
		if (library == null || name.isEmpty())
		{
			return null;
		}
		if (attr.filenameRegex != null ? !name.matches(attr.filenameRegex) : !attr.notCsv && !name.toLowerCase().endsWith(".csv"))
		{
			return null;
		}
		return new P_TestDataFile(library.intValue(), name);
	}

	public void setWidgetEnabled(boolean enabled)
	{
		libraryLabel.setEnabled(enabled);
		libraryField.setEnabled(enabled);
		fileField.setEnabled(enabled);
	}

	@Override
	public void requestFocus()
	{
		fileField.requestFocus();
	}
}
