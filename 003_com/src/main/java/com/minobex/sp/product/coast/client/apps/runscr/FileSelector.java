package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SteFileFilter;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/** The save-file chooser of the report and TAC report actions (moved out of ReportManager). */
final class FileSelector
{
	/**
	 * Returns null when the user cancels; only files with the given extension are offered.
	 */
	static final File chooseSaveFile(String extension, Component container)
	{
		File result = null;
		JFileChooser chooser = FileChooserFactory.create(container, "RLM", new SSEJFileChooser.DefaultApprover(extension));
		chooser.setAcceptAllFileFilterUsed(false);
		SteFileFilter filter = new SteFileFilter(extension);
		chooser.addChoosableFileFilter(filter);

		int returnVal = chooser.showDialog(container, "Save");
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			result = chooser.getSelectedFile();
		}

		return result;
	}
}
