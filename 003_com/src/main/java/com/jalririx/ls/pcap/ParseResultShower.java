package com.jalririx.ls.pcap;

/** Runs on the event thread once ParseThread is done: shows the parse result and moves the wizard on. */
final class ParseResultShower implements Runnable
{
	private final ParseThread thread;

	ParseResultShower(ParseThread thread)
	{
		this.thread = thread;
	}

	@Override
	public void run()
	{
		thread.theWizard.cleanUpHourGlass();
		thread.owner.showParseResult(thread.theWizard, thread.result);
	}
}
