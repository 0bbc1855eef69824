/*
 * Carries one message's hex data, role, Request/Response type, command number and optional TDF
 * link; the panels read and overwrite these fields in place.
 */
package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.comm.xml.system.IdNamePair;

import org.w3c.dom.Node;

/**
 * Saves data for a message
 */
public final class MessageData
{
	Node[] nodes = new Node[0];
	String[] protocols = new String[0];
	long sequence;
	int index;
	String clientLabel = "";
	String serverLabel = "";
	String requestLabel = "";
	String responseLabel = "";
	String note = "";
	String hex = "";
	int fieldOffset = 0;
	String messageType = "None";
	String role = "";
	short flags = -1;
	int commandNumber = -1;
	IdNamePair tdf = null;
	int tdfOffset = -1;
	
	public static final String[] MESSAGE_TYPES = { "Request", "Response"};
	
	final void updateRole(String clientAddress)
	{
		// Any label other than an exact match, empty included, yields Server.
		if (clientAddress.equals(clientLabel)) 
		{
			role = "Client";
		}
		else 
		{
			role = "Server";
		}
	}
}
