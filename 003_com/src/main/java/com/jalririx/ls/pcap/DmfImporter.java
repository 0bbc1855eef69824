package com.jalririx.ls.pcap;

import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

/** Runs on the event thread once ConvertThread has built the DMF: hands it to the wizard's editor. */
final class DmfImporter implements Runnable
{
	private final ConvertThread thread;
	private final TcProfileInfo dmf;

	DmfImporter(ConvertThread thread, TcProfileInfo dmf)
	{
		this.thread = thread;
		this.dmf = dmf;
	}

	@Override
	public void run()
	{
		thread.theWizard.cleanUpHourGlass();
		thread.owner.importDmf(thread.theWizard, dmf);
	}
}
