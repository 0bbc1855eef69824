/*
 * Converts test-system-to-user assignments between TsUserAssignInfo lists and a <ts_assignments>
 * block of <ts_assign t=".." u=".."> elements. The fields mTsName and mUserName hold one
 * assignment at a time and are shared by both directions. formatTsAssignments loads each list
 * entry into them and then calls formatElement. parseTsAssignments calls parseElement for each
 * child, which fills the pair, and getAssignment then copies the pair into a new entry. Failures
 * return false and leave a reason in getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.assign;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TsAssignElement
{
	/**
	 * Stays null until setTsAssignments or parseTsAssignments runs, and formatTsAssignments needs
	 * it to be non-null.
	 */
	private ArrayList<TsUserAssignInfo> tsAssignments = null;

	private String errorMessage;
	/**
	 * Both start as a single space, so getAssignment before any parse still passes non-null names
	 * to the TsUserAssignInfo constructor, which rejects null.
	 */
	private String mTsName				= " ";
	private String mUserName			= " ";

	// Apply flag constants
	public final static String APPLY_CONFIRM	= "confirm";
	public final static String APPLY_LOCKED		= "locked";

	// TS assign XML attributes =================================================
	public static final String ELEMENT_TS_ASSIGN	= "ts_assign";
	static private final String ATTRIBUTE_TS_NAME		= "t";
	static private final String ATTRIBUTE_USER_NAME		= "u";
	/**
	 * The buffer is cleared at the start of each formatTsAssignments call.
	 */
	StringBuilder buffer;

	public TsAssignElement()
	{
		buffer = new StringBuilder("");
	}

	public final ArrayList<TsUserAssignInfo> getTsAssignments() { return tsAssignments; }
	/**
	 * Builds a new object from the current pair each time, so entries added to the list do not
	 * share state with this element.
	 */
	public final  TsUserAssignInfo getAssignment(){return new TsUserAssignInfo(mTsName, mUserName);}
	public final String getErrorMessage() {return errorMessage;}
	public final void setErrorMessage(String msg) {errorMessage = msg;}
	// setting
	public final void setTsAssignments(ArrayList<TsUserAssignInfo> tsAssignments) { this.tsAssignments = tsAssignments; }
	public final void setTsName(String tsName){mTsName = tsName;}
	public final void setUserName(String userName){mUserName =userName;}


	/*******************************************************************************************************************
	 * Build xml from the configuration 
	 * @return String the <ts_assignments> element
	 */
	public final String formatTsAssignments()
	{
		int i;
		TsUserAssignInfo assignment;
		int size = tsAssignments.size();
		// Clearing first keeps a repeated call from appending to the previous output.
		this.buffer.setLength(0);
		this.buffer.append("\t<ts_assignments>\n");
		// An empty list yields only the wrapper, "\t<ts_assignments>\n\t</ts_assignments>\n".
		if(size > 0){
			for(i = 0; i < size; i++)
			{
				assignment = tsAssignments.get(i);
				// These calls overwrite the current pair, so after the loop it holds the last
				// entry.
				this.setTsName(assignment.getDeviceName());
				this.setUserName(assignment.getUserName());
				this.buffer.append(this.formatElement());
			}
		}
		this.buffer.append("\t</ts_assignments>\n");
		return this.buffer.toString();
	}

	/**
	 * Writes the current pair. For example, t "ts1" and u "bob" give <ts_assign t="ts1" u="bob"
	 * ></ts_assign> followed by a newline.
	 */
	public final String formatElement()
	{
		// the <ts_assign> element and attributes
		String assign = new StringBuilder()
			.append("<").append(ELEMENT_TS_ASSIGN)
			.append(" ").append(ATTRIBUTE_TS_NAME).append("=\"").append(this.mTsName).append("\" ")
			.append(ATTRIBUTE_USER_NAME).append("=\"").append(this.mUserName).append("\" ")
			.append(">")
			.append("</").append(ELEMENT_TS_ASSIGN).append(">\n")
			.toString();
		return assign;
	}


	/*******************************************************************************************************************
	 * Build configuration (runtime values) from the xml data passed
	 * @return boolean true if completed successfully;  otherwise false
	 */
	public final boolean parseElement(Node node)
	{
		if (null == node)
		{
			setErrorMessage("null Ts Reserve Element node");
			return false;
		}

		if (node.getNodeName().equals(ELEMENT_TS_ASSIGN) )
		{
			return parseCfgElement(node);
		}
		else
		{
			setErrorMessage("Do not recognize element: "+node.getNodeName());
			return false;
		}
	}

	/***
	 * Parse <ts_assign t="test_system" u="user_name"/>
	 * @param node
	 * @return boolean true if completed successfully;  otherwise false
	 */
	private final boolean parseCfgElement(Node node)
	{
		int i;
		String tsName = null, userName = null;
		final NamedNodeMap attrs = node.getAttributes();
		final int n = attrs.getLength();
		// Any attribute other than t or u rejects the whole element.
		for (i = 0; i < n; i++) 
		{
			Node attr = attrs.item(i);
			String name  = attr.getNodeName();
			String value = attr.getNodeValue();
			if (name.equals(ATTRIBUTE_TS_NAME)){
				tsName = value;
			} 
			else if(name.equals(ATTRIBUTE_USER_NAME)){
				userName = value;
			}
			else{ 
				setErrorMessage("Attribute "+name+" is not recognized");
				return false;
			}
		}

		// Both attributes are required. The pair is assigned only after this check, so a failed
		// parse leaves the previous values in place.
		if(tsName == null || userName == null){
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}

		mTsName = tsName;
		mUserName = userName;
		return true;
	}


	/***
	 * Parses <ts_assignments> tag
	 * @param Node
	 * @return boolean
	 */
	public final boolean parseTsAssignments(Node node)
	{
		String elementType = null;
		TsUserAssignInfo assignment = null;
		// The list is replaced before the loop, so after a failure it holds only the entries
		// parsed before the bad child. The node must be non-null, and its own name is not checked.
		tsAssignments = new ArrayList<TsUserAssignInfo>();
		Node child = node.getFirstChild();
		while (child != null)
		{
			// Text nodes such as whitespace between elements are skipped. Any other element name
			// fails the parse.
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				elementType = child.getNodeName();
				if (elementType.equals(ELEMENT_TS_ASSIGN)){	
					boolean status = parseElement(child);
					if(status == false){
						setErrorMessage(getErrorMessage());
						return false;
					}
					// Reads the pair that parseElement has just filled.
					tsAssignments.add(getAssignment());
				}
				else{
					setErrorMessage("Do not recognize element: "+elementType);
					return false;
				}
			}

			child = child.getNextSibling();
		}
		return true;
	}
}
