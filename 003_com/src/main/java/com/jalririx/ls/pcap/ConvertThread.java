/*
 * Runs the final PCAP-to-DMF conversion off the event thread. It optionally swaps the A and B
 * endpoints of the selected flows, then asks the wizard's loader to import them with the
 * reassembly index map and the progress dialog. It then hands the resulting model to a DmfImporter
 * on the event thread. The Flow objects and the loader are shared with the wizard.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.util.HashMap;

import javax.swing.SwingUtilities;

final class ConvertThread extends Thread
{
	ConvertThread(PcapImportWizard owner, HashMap map, ProgressDialog progressDialog, WizardFrame w)
	{
		super();
		this.owner = owner;
		indexRemap = map;
		progress = progressDialog;
		theWizard = w;
	}
	
	@Override
	public final void run()
	{
		boolean swapped = false;
		try
		{
			// Swaps A and B endpoints in place on the shared Flow objects; they are swapped
			// back if the import does not complete.
			if (owner.reassemblePanel.flipCheckBox.isSelected())
			{
				swapEndpoints();
				swapped = true;
			}
			final TcProfileInfo dmfModel = owner.loader.importFlows(owner.selectedStreams, indexRemap, owner.flipped, progress);
			SwingUtilities.invokeLater(new DmfImporter(this, dmfModel));	
			// The flag is cleared only after the hand-off is queued, so the finally block restores
			// the endpoints whenever the import or the queuing throws, including on
			// OutOfMemoryError.
			swapped = false;
		}
		catch (OutOfMemoryError e)
		{
			owner.loader.clear();
			ClientLog.log("PcapIW.OutOfMemory");
			throw e;
		}
		catch (Throwable e)
		{
			ClientLog.log("PcapIW.exception " + e);
			e.printStackTrace();
		}
		finally
		{
			if (swapped)
			{
				swapEndpoints();
			}
		}
		
	}
	
	private void swapEndpoints()
	{
		for (Flow c : owner.selectedStreams)
		{
			int hold = c.portA;
			c.portA = c.portB;
			c.portB = hold;
			String sh = c.addressA;
			c.addressA = c.addressB;
			c.addressB = sh;
		}
	}
	
	private HashMap indexRemap;
	private ProgressDialog progress;
	final WizardFrame theWizard;
	final PcapImportWizard owner;
}
