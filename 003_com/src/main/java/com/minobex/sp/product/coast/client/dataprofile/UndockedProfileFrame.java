package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** The undocked data profile's own window: closing it docks the profile back in the test case frame. */
final class UndockedProfileFrame extends SSEJInternalFrame
{
	UndockedProfileFrame(final DataProfilePanel self, final SSEJInternalFrame dmfFrame, SSEJInternalFrame openedFrom, final DataProfilePanel owner)
	{
		super(openedFrom);
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosed(InternalFrameEvent e)
			{
				new ProfileRedocker(self, dmfFrame, UndockedProfileFrame.this, owner).actionPerformed(null);
			}
		});
	}
}
