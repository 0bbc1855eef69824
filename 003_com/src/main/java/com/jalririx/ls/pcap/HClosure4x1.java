package com.jalririx.ls.pcap;

import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

/** Runs on the event thread once ConvertThread has built the DMF: hands it to the wizard's editor. */
final class HClosure4x1 implements Runnable
{
	private final ConvertThread thread;
	private final TcProfileInfo dmf;

	HClosure4x1(ConvertThread thread, TcProfileInfo dmf)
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
