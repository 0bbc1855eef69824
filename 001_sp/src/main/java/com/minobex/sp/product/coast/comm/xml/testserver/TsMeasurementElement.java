package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.NameValuePairInfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds one block of name/value measurements plus its "from" and "time" fields, written in the
 * short form (ms/m, f/t, n/v) and read back in either the short or the long form.
 */
public final class TsMeasurementElement
{
	public static final String E_S = "ms";
	public static final String E_M = "m";
	public static final String E_START = "measurements";
	public static final String E_MEAS = "measurement";

	private static final String A_F = "f";
	private static final String A_T = "t";
	private static final String A_FROM = "from";
	private static final String A_TIME = "time";
	private static final String A_N = "n";
	private static final String A_V = "v";
	private static final String A_NAME = "name";
	private static final String A_VALUE = "value";

	/**
	 * Never null after construction; each successful parseElement replaces it with a fresh list,
	 * but a failed parse can leave it partly filled.
	 */
	private List<NameValuePairInfo>	measurements;
	private String from;
	private String time;
	private String errorMessage;

	public TsMeasurementElement()
	{
		measurements = new ArrayList<NameValuePairInfo>();
		from = "";
		time = "";
	}

	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTime() {return time;}
	public void setTime (String t) {time = t;}
	public List<NameValuePairInfo> getMeasurements() {
		return measurements;
	}
	public void setMeasurements(List<NameValuePairInfo> measurements) {
		this.measurements = measurements;
	}

	/**
	 * Build and return XML string for this measurement structure.
	 */
	public String formatElement()
	{
		StringBuilder xml = new StringBuilder();
		// Always writes the short element and attribute names, so the long form is only ever
		// accepted on input, never produced.
		xml.append("<" + E_S);
		XMLHandler.FormatAttribute(xml, A_F, from);
		XMLHandler.FormatAttribute(xml, A_T, time);
		xml.append(" >\n");	// end start element tag.
		// An empty list still yields a start and end tag with no children.
		for(int i = 0; i < measurements.size(); ++i)
		{
			NameValuePairInfo pair = measurements.get(i);
			xml.append("<" + E_M);
			XMLHandler.FormatAttribute(xml, A_N, pair.getName());
			XMLHandler.FormatAttribute(xml, A_V, pair.getValue());
			xml.append("/>\n");
		}
		xml.append("</" + E_S + ">\n");	// add end element tag and newline.
		return xml.toString();
	}
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Parse a measurement element, retrieving its data and saving it internally.
	 * accept both long and short forms
	 */
	public boolean parseElement (Node e)
	{
		// The node is the start node, either <ms> or <measurements>.
		if (null == e)
		{
			setErrorMessage("null START Element node");
			return false;
		}
		else if( e.getNodeName().equals(E_S) || e.getNodeName().equals(E_START))
		{
			if (!parseAttributes(e))
			{
				return false;
			}
			// Replaced only after the start attributes pass, so a missing "from" keeps the
			// previous list; a bad child stops the loop with the earlier children already added.
			measurements = new ArrayList<NameValuePairInfo>();
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())	// find children
			{
				// Text, comments and unknown child elements are skipped silently.
				if (c.getNodeType() == Node.ELEMENT_NODE && (c.getNodeName().equals(E_M) || c.getNodeName().equals(E_MEAS)) )
				{
					if (!parseMeasurementAttributes(c))
					{
						return false;
					}
				}
			}
		}
		else
		{
			setErrorMessage("Do not recognize element: " + e.getNodeName());
			return false;
		}
		// Made it here? Must be success!
		return true;
	}

	/**
	 * Parse attributes of the starting element.
	 * There should be 0 or more sub-element, each a name/value element.
	 * accept both long and short forms
	 */
	private boolean parseAttributes(Node s) 
	{
		NamedNodeMap attributes = s.getAttributes();
		from = "";
		time = "";
		// f starts as null so an absent "from" can be told apart from an empty one; t starts empty
		// because "time" is optional.
		String f = null;
		String t = "";
		// If both the short and long name of a field appear, whichever comes later in the
		// attribute map wins.
		int nl = attributes.getLength();
		for (int i = 0; i < nl; ++i)
		{
			Node a = attributes.item(i);
			String an = a.getNodeName();
			String av = a.getNodeValue();
			if( an.equals(A_F) )
			{
				f = av;
			}
			else if( an.equals(A_T) )
			{
				t = av;
			}	
			else if( an.equals(A_FROM) )
			{
				f = av;
			}
			else if( an.equals(A_TIME) )
			{
				t = av;
			}	
		}
		// from and time were cleared above, so on this failure both stay empty rather than keeping
		// older values.
		if( null == f)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		from = f;
		time = t;
		return true;
	}

	/**
	 *  Parse the measurement sub-element attributes and add data to internal measurements list.
	 *  accept both long and short forms
	 */
	private boolean parseMeasurementAttributes(Node c) 
	{
		NamedNodeMap attributes = c.getAttributes();
		String n = null;
		String v = null;
		int nl = attributes.getLength();
		for (int i = 0; i < nl; ++i)
		{
			Node a = attributes.item(i);
			String an = a.getNodeName();
			String av = a.getNodeValue();
			if (an.equals(A_N))
			{
				n = av;
			}
			else if (an.equals(A_V))
			{
				v = av;
			}
			else if (an.equals(A_NAME))
			{
				n = av;
			}
			else if (an.equals(A_VALUE))
			{
				v = av;
			}
		}	// end for attributes
		// Both name and value are required; an empty value is accepted, a missing one is not.
		if( null == n || null == v)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		// Duplicate names are kept as separate entries in document order.
		measurements.add(new NameValuePairInfo(n, v));
		return true;
	}
	private void setErrorMessage(String e)
	{
		errorMessage = e;
	}
}
