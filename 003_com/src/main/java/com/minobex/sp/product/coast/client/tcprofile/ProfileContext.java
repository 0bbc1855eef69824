package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

/**
 * What the DMF editor that hosts a profile panel offers to it: the DMF's protocol and settings,
 * the choice of test data files (library id + file name) and the sub-flow DMFs.
 */
public interface ProfileContext
{
	/** Lets the user pick a test data file; null when cancelled. */
	IdNamePair selectTestDataFile(IdNamePair current);

	/** The file reference as shown to the user (library and file name). */
	String getDisplayName(IdNamePair ref);

	/** The DMF's protocol, one of TcProfileInfo.ALL_DMF_PROTOCOLS. */
	String getProtocol();

	/** The DMF's underlying transport protocol. */
	String getTransport();

	/** The protocol name of the DMF being edited ("webauth", "oauth", ...). */
	String getDmfName();

	/** The name under which the DMF is saved. */
	String getProfileName();

	/** "Fixed" or the range mode of the client port. */
	String getClientPortMode();

	boolean isPersistentConnectionEnabled();

	/** Called when the HTTP redirect setting of the sequence changes. */
	void redirectChanged();

	/** Lets the user pick DMFs to add as sub-flows; null when cancelled. */
	IdNamePair[] selectDmfs();

	/** Retrieves a sub-flow DMF; null when it can't be had. */
	TcProfileInfo getProfile(IdNamePair dmf);

	/** Opens a DMF in its own editor. */
	void openProfile(TcProfileInfo dmf, boolean isNew);
}
