package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The undocked data profile's Close button: puts the profile back in the test case frame and closes its window. */
final class ProfileRedocker implements ActionListener
{
	private final DataProfilePanel self;
	private final SSEJInternalFrame dmfFrame;
	private final SSEJInternalFrame dmf;

	ProfileRedocker(DataProfilePanel self, SSEJInternalFrame dmfFrame, SSEJInternalFrame dmf, DataProfilePanel owner)
	{
		this.self = self;
		this.dmfFrame = dmfFrame;
		this.dmf = dmf;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (self.mainPanel.getParent() == self)
			return; // already docked
		self.remove(self.titleLabel);
		self.add(self.mainPanel, BorderLayout.CENTER);
		self.undockButton.setVisible(true);
		self.validate();
		self.repaint();
		dmfFrame.setClosable(true);
		dmfFrame.cleanUpHourGlass();
		dmf.dispose();
	}
}
