package com.minobex.sp.product.coast.client.message;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import com.jalririx.ls.pcap.WizardFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Lists the packets of the PDML file beside the wizard, by address, port or protocol stack as
 * the wizard's page asks; the packets of the current choice are selected.
 */
final class PdmlViewer extends SSEJInternalFrame
{
	interface Listener
	{
		void onViewerClosed();
	}

	private final Listener listener;
	private final DefaultListModel<String> rows = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(rows);
	private MessageData[] shown = new MessageData[0];

	PdmlViewer(Listener listener, WizardFrame parent)
	{
		super(parent);
		this.listener = listener;
		setClosable(true);
		setResizable(true);
		getContentPane().add(new JScrollPane(list));
	}

	@Override
	public void defaultClose()
	{
		listener.onViewerClosed();
	}

	final void showIps(CommandSequence data)
	{
		show(data.messages, 0);
	}

	final void showPorts(CommandSequence data)
	{
		show(data.messages, 1);
	}

	final void showLayers(CommandSequence data)
	{
		show(data.getMessageList().toArray(new MessageData[0]), 2);
	}

	final void selectIps(CommandSequence data)
	{
		select(data);
	}

	final void selectPorts(CommandSequence data)
	{
		select(data);
	}

	private void show(MessageData[] packets, int what)
	{
		shown = packets;
		rows.clear();
		for (MessageData md : packets)
		{
			String from = md.clientLabel, to = md.serverLabel;
			if (what == 1)
			{
				from += ":" + md.requestLabel;
				to += ":" + md.responseLabel;
			}
			rows.addElement("#" + md.index + "  " + from + IpPage.ARROW + to + (what == 2 ? "  " + md.note : ""));
		}
	}

	private void select(CommandSequence data)
	{
		ArrayList<MessageData> chosen = data.getMessageList();
		list.clearSelection();
		for (int i = 0; i < shown.length; i++)
		{
			if (chosen.contains(shown[i]))
				list.addSelectionInterval(i, i);
		}
	}
}
