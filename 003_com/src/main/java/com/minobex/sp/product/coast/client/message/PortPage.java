package com.minobex.sp.product.coast.client.message;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import com.jalririx.ls.pcap.WizardFrame;

/** Page 3: the client and server port of the conversation. */
final class PortPage extends SelectionPage
{
	PortPage(WizardFrame wizard, CommandSequence data, ActionListener owner)
	{
		super(wizard, data, owner, "Select the client and server ports of the messages");
		ArrayList<String> seen = new ArrayList<String>();
		for (MessageData md : data.getMessageList())
		{
			boolean fromClient = md.clientLabel.equals(data.clientAddress);
			String client = fromClient ? md.requestLabel : md.responseLabel;
			String server = fromClient ? md.responseLabel : md.requestLabel;
			addChoice(seen, client + IpPage.ARROW + server);
		}
		if (choices.size() == 1)
			list.setSelectedIndex(0);
	}

	void store(String choice)
	{
		data.srcPort = choice.substring(0, choice.indexOf(IpPage.ARROW));
		data.dstPort = choice.substring(choice.indexOf(IpPage.ARROW) + IpPage.ARROW.length());
	}
}
