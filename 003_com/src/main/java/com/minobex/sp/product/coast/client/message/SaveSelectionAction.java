package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.common.Hexadecimal;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/** Saves the selected hex digits as binary data to a local file. */
@SuppressWarnings("serial")
final class SaveSelectionAction extends AbstractAction
{
	private final JTextComponent text;
	private final JOptionPane pane;

	SaveSelectionAction(JTextComponent text, JOptionPane pane)
	{
		super("Save Selection As Binary File...");
		this.text = text;
		this.pane = pane;
	}

	public void actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new SSEJFileChooser();
		if (chooser.showSaveDialog(pane) != JFileChooser.APPROVE_OPTION)
			return;
		try (FileOutputStream out = new FileOutputStream(chooser.getSelectedFile()))
		{
			out.write(Hexadecimal.Decode(text.getSelectedText()));
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(pane, "Unable to save the file: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
