/*
 * Defines a profile step that waits for an event from a chosen source, using the combo boxes and
 * label inherited from ProfileStep. Both constructors put Command.EVT_STOP_SUB first in the
 * event-type list. The copy constructor also copies the mode, source entries and selections of
 * another step. validate checks the choices, addParams writes the mode, source index and type id,
 * and loadParams reads them back from parms.waits.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.tcprofile.Command;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

/** The step that waits for an event from a selected source */
public final class WaitForEventStep extends ProfileStep
{
	/** constructor */
	public WaitForEventStep(final ProfileContext context)
	{
		super(context, "Wait For Event");
		try 
		{
			setSourceLabelText();
			((DefaultComboBoxModel)typeCombo.getModel()).insertElementAt(Command.EVT_STOP_SUB, 0);
			sourceCombo.setSelectedIndex(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** copy constructor */
	public WaitForEventStep(final ProfileContext context, final WaitForEventStep step)
	{
		super(context, "Wait For Event");

		try 
		{
			setSourceLabelText();
			((DefaultComboBoxModel)typeCombo.getModel()).insertElementAt(Command.EVT_STOP_SUB, 0);
			modeCombo.setModel(new DefaultComboBoxModel<>(modeItems));
			modeCombo.setSelectedIndex(step.modeCombo.getSelectedIndex());
			// The other step's source entries are copied into this step's model before selecting,
			// so the copied selection index points at the same entry.
			sourceModel.removeAllElements();
			for (int i = 0; i < step.sourceModel.getSize(); i++)
				sourceModel.addElement(step.sourceModel.getElementAt(i));
			sourceCombo.setModel(sourceModel);
			sourceCombo.setSelectedIndex(step.sourceCombo.getSelectedIndex());
			typeCombo.setSelectedIndex(step.typeCombo.getSelectedIndex());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSourceLabelText() throws Exception
	{
		sourceLabel.setText("Wait for Event From:");
	}
	
	@Override
	public final String validate(final ArrayList sources, final ArrayList transactions, final ArrayList outParams)
	{
		final IdNamePair source = (IdNamePair)sourceCombo.getSelectedItem();
		// the first two entries of the source combo are not transactions
		final int idx = sourceCombo.getSelectedIndex() - 2;

		final IdNamePair eventType = typeCombo.getItemAt(typeCombo.getSelectedIndex());
		// Event types are compared by identity, so only the shared constants in Command
		// match here.
		if (eventType == Command.EVT_WEBAUTH_LOGOUT
				&& !"webauth".equals(context.getDmfName())) return Command.EVT_WEBAUTH_LOGOUT.getName() + " only valid for webauth DMF";
		if (eventType == Command.EVT_OAUTH_NETWORK_CHALLENGE
				&& !"oauth".equals(context.getDmfName()) && !"oidc".equals(context.getDmfName())) return Command.EVT_OAUTH_NETWORK_CHALLENGE.getName() + " only valid for oauth DMF";
		
		// A negative idx (entry 0 or 1) skips the sources check; selecting entry 3 gives idx 1,
		// and that source must be in sources.
		if (source == null || (idx >= 0 && !sources.contains(source)))
			return "Invalid source selected";

		// Only the source index and type id are added here; the mode is added only by addParams.
		outParams.add(idx);
		outParams.add(eventType.getId());
		
		return null;
	}

	@Override
	public final void addParams(final TcProfileInfo stream2, final ArrayList inParams, final ArrayList outParams)
	{
		final IdNamePair source = (IdNamePair)sourceCombo.getSelectedItem();
		final int idx = sourceCombo.getSelectedIndex() - 2;

		if (source != null)
		{
			// The order is mode, source index, then type id; loadParams reads the mode at waits[p]
			// and the type at waits[p+2].
			outParams.add(modeCombo.getSelectedIndex());
			outParams.add(idx);
			final IdNamePair eventType = (IdNamePair)typeCombo.getSelectedItem();
			if (eventType != null)
				outParams.add(eventType.getId());		
		}
	}

	@Override
	public final void loadParams(final TcProfileInfo stream2, final Command parms, final int p)
	{
		loadSource(stream2, parms.waits, p);
		try
		{
			modeCombo.setSelectedIndex(parms.waits[p]);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Each read has its own try, so a bad mode value does not stop the type from being
		// selected.
		try
		{
			selectTypeById(parms.waits[p+2]);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
