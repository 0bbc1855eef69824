package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The auto-increment wizard's inputs: how many instances, the node of the first and the client
 * port of the first and its step. values and steps hold the node and port of each instance.
 */
final class IncrementParams extends JPanel
{
	private static final String[] MODES = {"Add to the existing instances", "Replace the selected instance, add the rest", "Replace all instances of the DMF"};
	private final JComboBox<String> mode = new JComboBox<>(MODES);
	private final JSpinner count, firstNode, firstPort, portStep;
	private final int maxGroups;
	String[] values;
	String[] steps;

	IncrementParams(int mode, P_DMF.Row row, int maxGroups, int mainflowIndex)
	{
		super(new GridLayout(0, 2, 4, 4));
		this.maxGroups = Math.max(1, maxGroups);
		this.mode.setSelectedIndex(mode);
		count = new JSpinner(new SpinnerNumberModel(2, 1, 325, 1));
		firstNode = new JSpinner(new SpinnerNumberModel(Math.min(row.node, this.maxGroups - 1), 0, this.maxGroups - 1, 1));
		firstPort = new JSpinner(new SpinnerNumberModel(row.clientPort, 0, 65535, 1));
		portStep = new JSpinner(new SpinnerNumberModel(0, 0, 1000, 1));
		add(new JLabel("Mode"));
		add(this.mode);
		add(new JLabel("Instances"));
		add(count);
		add(new JLabel("First node (nodes cycle)"));
		add(firstNode);
		add(new JLabel("First client port (0 any)"));
		add(firstPort);
		add(new JLabel("Port step"));
		add(portStep);
		for (JSpinner s : new JSpinner[] {count, firstNode, firstPort, portStep})
			s.addChangeListener(e -> update());
		update();
	}

	int getMode()
	{
		return mode.getSelectedIndex();
	}

	private void update()
	{
		int n = (Integer) count.getValue(), node = (Integer) firstNode.getValue(), port = (Integer) firstPort.getValue(), step = (Integer) portStep.getValue();
		values = new String[n];
		steps = new String[n];
		for (int i = 0; i < n; i++)
		{
			values[i] = String.valueOf((node + i) % maxGroups);
			steps[i] = String.valueOf(port == 0 ? 0 : Math.min(65535, port + i * step));
		}
	}
}
