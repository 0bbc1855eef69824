package com.minobex.sp.product.coast.client.message;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import com.jalririx.ls.pcap.WizardFrame;

/** Page 2: the conversation (client and server address) to import; the client sent first. */
final class IpPage extends SelectionPage
{
	static final String ARROW = " -> ";

	IpPage(WizardFrame wizard, CommandSequence data, ActionListener owner)
	{
		super(wizard, data, owner, "Select the client and server addresses of the messages");
		ArrayList<String> seen = new ArrayList<String>();
		for (MessageData md : data.messages)
		{
			if (!seen.contains(md.serverLabel + ARROW + md.clientLabel))
				addChoice(seen, md.clientLabel + ARROW + md.serverLabel);
		}
		if (choices.size() == 1)
			list.setSelectedIndex(0);
	}

	void store(String choice)
	{
		data.clientAddress = choice.substring(0, choice.indexOf(ARROW));
		data.serverAddress = choice.substring(choice.indexOf(ARROW) + ARROW.length());
		data.srcPort = data.dstPort = "-1";
	}
}
