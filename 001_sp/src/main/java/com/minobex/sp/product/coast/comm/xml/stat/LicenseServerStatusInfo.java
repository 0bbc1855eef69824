/*
 * Holds one snapshot of license server status. The eleven final fields are fixed by the
 * constructor from the lic_status attributes. The mutable public fields after them are filled in
 * by LicenseServerStatusElement once the object exists. Snapshots with the same eleven values are
 * equal even when their features or process counts differ.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

public final class LicenseServerStatusInfo
{
	public final String licenseState;
	public final long lastCheckout;
	public final int maxTs;
	public final int remainingTs;
	public final int fullyReservedTs;
	public final int localReservedTs;
	public final int overReservedTs;
	public final int maxTsDays;
	public final int remainingTsDays;
	public final int usedTsDays;
	public final boolean tsTypeLimit;
	/** Set by the parser after construction and not compared: the active license server, the TS process counts and the per-type licences by type id. */
	public boolean hasActiveServer;
	public String activeServer = "";
	public int maxProcesses;
	public int remainingProcesses;
	public int reservedProcesses;
	/**
	 * The map reference is final but its contents are not; the parser adds one entry for each
	 * lic_type element.
	 */
	public final java.util.HashMap<Integer, LicenseFeature> features = new java.util.HashMap<Integer, LicenseFeature>();

	public LicenseServerStatusInfo(String licenseState, long lastCheckout, int maxTs, int remainingTs, int fullyReservedTs,
			                       int localReservedTs, int overReservedTs, int maxTsDays, int remainingTsDays,
			                       int usedTsDays, boolean tsTypeLimit)
	{
		this.licenseState = licenseState;
		this.lastCheckout = lastCheckout;
		this.maxTs = maxTs;
		this.remainingTs = remainingTs;
		this.fullyReservedTs = fullyReservedTs;
		this.localReservedTs = localReservedTs;
		this.overReservedTs = overReservedTs;
		this.maxTsDays = maxTsDays;
		this.remainingTsDays = remainingTsDays;
		this.usedTsDays = usedTsDays;
		this.tsTypeLimit = tsTypeLimit;
	}

	/**
	 * instanceof already rejects null. licenseState is dereferenced, so it must not be null; the
	 * parser always supplies at least the empty string.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof LicenseServerStatusInfo))
		{
			return false;
		}

		LicenseServerStatusInfo licenseServerStatusInfo = (LicenseServerStatusInfo)obj;

		return (licenseState.equals(licenseServerStatusInfo.licenseState) &&
				(licenseServerStatusInfo.lastCheckout == lastCheckout) &&
				(licenseServerStatusInfo.maxTs == maxTs) &&
				(licenseServerStatusInfo.remainingTs == remainingTs) &&
				(licenseServerStatusInfo.fullyReservedTs == fullyReservedTs) &&
				(licenseServerStatusInfo.localReservedTs == localReservedTs) &&
				(licenseServerStatusInfo.overReservedTs == overReservedTs) &&
				(licenseServerStatusInfo.remainingTsDays == remainingTsDays) &&
				(licenseServerStatusInfo.usedTsDays == usedTsDays) &&
				(licenseServerStatusInfo.maxTsDays == maxTsDays) &&
				(licenseServerStatusInfo.tsTypeLimit == tsTypeLimit));
	}
}
