package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;

/**
 * What the DMF editor that hosts a profile panel offers to it: the DMF's protocol and settings,
 * the choice of test data files (library id + file name). DmfFrame is that editor.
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
}
