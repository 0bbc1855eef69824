package com.minobex.sp.product.coast.client.message;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Page 1: the .pdml file (a Wireshark "Export Packet Dissections as PDML") to read. */
final class FilePage extends JPanel
{
	interface Listener
	{
		void browseFile(FilePage page);
	}

	final JCheckBox optionCheckBox = new JCheckBox("Use the time between packets as message delays");
	private final JTextField fileField = new JTextField();
	private File file;

	FilePage(final Listener listener)
	{
		super(new BorderLayout());
		JPanel row = new JPanel(new BorderLayout());
		JButton browseButton = new JButton("Browse...");
		browseButton.addActionListener(e -> listener.browseFile(FilePage.this));
		fileField.setEditable(false);
		row.add(new JLabel("PDML File: "), BorderLayout.WEST);
		row.add(fileField, BorderLayout.CENTER);
		row.add(browseButton, BorderLayout.EAST);
		JPanel top = new JPanel(new BorderLayout());
		top.add(row, BorderLayout.NORTH);
		top.add(optionCheckBox, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
	}

	final File getFile()
	{
		return file;
	}

	final void setFile(File file)
	{
		this.file = file;
		fileField.setText(file.getPath());
	}
}
