package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.product.coast.testcase.P_DMF;

/**
 * The traffic mix of one DMF instance (dmf is its mainflow, subflow its instance data), or a
 * totals row: the mix info of the DMF and the rates and throughputs the mixer works out.
 */
final class InstanceInfo
{
	P_DMF.Pair dmf;
	P_DMF.AData subflow;
	String protocol = "";
	String mixType = "";
	String label = "";
	String condition = "";
	String ulProtocol = "";
	String dlProtocol = "";
	String inaccurateReason = "";
	String ratio = "";
	boolean hasCondition, rateOverridden, edited, inaccurate, testCaseTotals, perMnTotals;
	int issueCount;
	int timeLimit;
	float rate, defaultRate, currentRate, ulRate, dlRate, maxRate = 1000;
	float baseRate = -1;
	long sessions, txBytes, rxBytes;
	float txPpt, rxPpt, txAvgPacket, rxAvgPacket, txPct, rxPct, txPpsPct, rxPpsPct;
	double txPps, rxPps, txThroughput, rxThroughput;

	final boolean hasTx()
	{
		return txBytes > 0;
	}

	final boolean hasRx()
	{
		return rxBytes > 0;
	}

	final boolean hasUlProtocol()
	{
		return ulProtocol != null && ulProtocol.length() > 0;
	}

	final boolean hasDlProtocol()
	{
		return dlProtocol != null && dlProtocol.length() > 0;
	}
}
