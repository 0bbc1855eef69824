package com.minobex.sp.product.coast.client.dataprofile;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The License Limits tab: the profile's mainflows and instances against what the test case allows. */
final class LicenseLimitsPanel extends JPanel
{
	private final DmfListModel model;
	private final JLabel label = new JLabel();

	LicenseLimitsPanel(DmfListModel model)
	{
		super(new FlowLayout(FlowLayout.LEFT));
		this.model = model;
		add(label);
		refreshLimits();
	}

	void refreshLimits()
	{
		label.setText("<html>Mainflow DMFs: " + model.mainflows.size() + " of " + model.attr.maxMainflows
			+ "<br>DMF instances: " + model.rowEntries.size() + " of " + model.attr.maxInstances
			+ "<br>Nodes: " + model.attr.numNodes + "</html>");
	}
}
