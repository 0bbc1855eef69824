package com.minobex.sp.product.coast.client.message;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import com.jalririx.ls.pcap.WizardFrame;

/**
 * Page 4: the protocol layer the message data starts at (its fields and those above become the
 * message); validate() stores the pick.
 */
final class LayerPage extends SelectionPage
{
	LayerPage(WizardFrame wizard, CommandSequence data, ActionListener owner)
	{
		super(wizard, data, owner, "Select the layer where the message data starts");
		ArrayList<String> seen = new ArrayList<String>();
		for (MessageData md : data.getMessageList())
		{
			// layers above the IP layer
			for (int i = md.fieldOffset + 1; i < md.protocols.length; i++)
				addChoice(seen, md.protocols[i]);
		}
		list.setSelectedIndex(choices.size() - 1);
	}

	@Override
	public void validate()
	{
		super.validate();
		if (list.getSelectedIndex() >= 0)
			store(list.getSelectedValue());
	}

	void store(String choice)
	{
		data.layerName = choice;
		data.layerIndex = -1;
		for (MessageData md : data.getMessageList())
		{
			for (int i = md.fieldOffset + 1; i < md.protocols.length && data.layerIndex < 0; i++)
				if (md.protocols[i].equals(choice))
					data.layerIndex = i - md.fieldOffset;
		}
		data.skipCount = data.protocolBase = data.layerIndex;
	}
}
