package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Hexadecimal;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/**
 * Moves the selected hex digits into a new Test Data File: the message keeps the rest and uses
 * the file as filler data at the selection's place.
 */
@SuppressWarnings("serial")
final class ConvertSelectionAction extends AbstractAction
{
	private final JTextComponent text;
	private final MessageData message;
	private final JDialog dialog;
	private final int depth;

	ConvertSelectionAction(JTextComponent text, MessageData message, JDialog dialog, int depth)
	{
		super("Convert Selection To TDF...");
		this.text = text;
		this.message = message;
		this.dialog = dialog;
		this.depth = depth;
	}

	public void actionPerformed(ActionEvent e)
	{
		// whole bytes only
		int start = text.getSelectionStart() & ~1;
		int end = text.getSelectionEnd() & ~1;
		if (end <= start)
			return;
		IdNamePair tdf = new IdNamePair(-1, "");
		try
		{
			if (TdfCreator.createTdf(Hexadecimal.Decode(text.getText().substring(start, end)), dialog, tdf, depth))
			{
				message.tdf = tdf;
				message.tdfOffset = start / 2;
				text.setText(text.getText().substring(0, start) + text.getText().substring(end));
			}
		}
		catch (java.text.ParseException ex)
		{
			ex.printStackTrace();
		}
	}
}
