package com.minobex.sp.product.coast.client.message;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.minobex.sp.common.HexTextField;

/**
 * Asks for the byte and word values that fill the gaps the PDML leaves between fields (missing
 * fields), with the number of packets that have such gaps.
 */
final class MissingFieldsPanel extends JPanel
{
	final HexTextField fillByteField = new HexTextField(true, 2);
	final HexTextField fillWordField = new HexTextField(true, 4);

	MissingFieldsPanel(CommandSequence data, ArrayList[] fieldRanges)
	{
		super(new GridLayout(3, 2, 4, 4));
		int packets = 0;
		for (ArrayList ranges : fieldRanges)
		{
			if (ranges != null && ranges.size() > 0)
				packets++;
		}
		fillByteField.setValue("0x00");
		fillWordField.setValue("0x0000");
		add(new JLabel(packets + " packet(s) have fields missing in the PDML."));
		add(new JLabel());
		add(new JLabel("Fill single bytes with:"));
		add(fillByteField);
		add(new JLabel("Fill longer gaps with the word:"));
		add(fillWordField);
	}
}
