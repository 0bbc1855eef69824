package com.minobex.sp.product.coast.client.message;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.jalririx.ls.pcap.WizardFrame;

/**
 * A PDML wizard page that offers a list to pick one entry from, with the "Show PDML" box that
 * opens the viewer beside the wizard.
 */
abstract class SelectionPage extends JPanel
{
	final CommandSequence data;
	final WizardFrame wizard;
	final DefaultListModel<String> choices = new DefaultListModel<String>();
	final JList<String> list = new JList<String>(choices);
	final JCheckBox viewerCheckBox = new JCheckBox("Show PDML");
	PdmlViewer viewer;

	SelectionPage(WizardFrame wizard, CommandSequence data, ActionListener owner, String help)
	{
		super(new BorderLayout());
		this.wizard = wizard;
		this.data = data;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		viewerCheckBox.setActionCommand("PDML");
		viewerCheckBox.addActionListener(owner);
		add(new JLabel(help), BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(viewerCheckBox, BorderLayout.SOUTH);
	}

	final void setViewer(PdmlViewer viewer)
	{
		this.viewer = viewer;
		viewerCheckBox.setSelected(viewer != null);
	}

	final void addChoice(ArrayList<String> seen, String choice)
	{
		if (!seen.contains(choice))
		{
			seen.add(choice);
			choices.addElement(choice);
		}
	}

	/** False, with the reason shown, when nothing is picked; else the pick is stored in data. */
	final boolean checkSelection()
	{
		if (list.getSelectedIndex() < 0)
		{
			JOptionPane.showMessageDialog(wizard, "Select one entry of the list", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		store(list.getSelectedValue());
		return true;
	}

	abstract void store(String choice);
}
