/*
 * Builds and parses an "info_sub" XML element holding tc entries, each stored as a four-string
 * array: namespace, start UE, number of UEs and interval. formatElement writes one self-closing tc
 * per array. parseElement rebuilds the list and fails on any unknown child element or attribute.
 */
package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TsUeInfoSubscriptionElement {
	// START ELEMENT /////////////////////////////////////////////////
	public static final String E_START 	= "info_sub";
	/**
	 * The list passed in is stored by reference; each array must have at least four entries in the
	 * order ns, start_ue, num_ues, interval.
	 */
	public static final String E_TC = "tc";

	// Attribute Names
	private static final String A_NAME = "ns";
	private static final String A_START = "start_ue";
	private static final String A_NUM = "num_ues";
	private static final String A_INTERVAL = "interval";

	// Members
	private List<String[]> testCases = new ArrayList<String[]>();


	public TsUeInfoSubscriptionElement() {
	}

	public void setTestCases(List<String[]> testCases) {
		this.testCases = testCases;
	}

	public List<String[]> getParameters() {
		return testCases;
	}

	public String formatElement() {
		StringBuilder xml = new StringBuilder();
		
		XMLHandler.OpenElement(xml, E_START);
		
		for(String p[] : testCases) {
			 XMLHandler.StartElement(xml, E_TC);
			 XMLHandler.FormatAttribute(xml, A_NAME, p[0]);
			 // The start_ue, num_ues and interval attributes are written only when num_ues is
			 // non-empty. Example: {"s1", null, "", "5"} produces a tc with ns alone.
			 if (p[2].length() > 0) {
				 XMLHandler.FormatAttribute(xml, A_START, p[1]);
				 XMLHandler.FormatAttribute(xml, A_NUM, p[2]);
				 XMLHandler.FormatAttribute(xml, A_INTERVAL, p[3]);
			 }
			 xml.append(" />\n");
		}

        XMLHandler.CloseElement(xml, E_START);

        return xml.toString();
    }

    private String errorMessage;
	public String getErrorMessage() {	return errorMessage;	}

	public boolean parseElement(Node node)
	{
		// The list is cleared before the null check, so any failed parse leaves it empty or partly
		// filled.
		testCases.clear();
		
		if(node == null)
        {
            setErrorMessage("null START Element node");
            return false;
        }
		
		if(!node.getNodeName().equals(E_START) )
        {
            setErrorMessage("Do not recognize element: " + node.getNodeName() );
            return false;
        }
		
		Node child = node.getFirstChild(); 
		while (child != null)
		{
           	if( child.getNodeType() == 1 )
           	{
           		// OPEN TEST_CASE ELEMENT 
           		if(child.getNodeName().equals(E_TC))
           		{
           			if(!parseParamAttributes(child))
           				return false;
           		}
           		else 
           		{
           			setErrorMessage("Not a sub request Element node");
           			return false;
           		}
           	}
           	child = child.getNextSibling();
		}
		return true;
	}
	
	private boolean parseParamAttributes(Node node)
	{
		NamedNodeMap nnm = node.getAttributes();
		int length = nnm.getLength();

		String ns = null;
		String sue = null;
		String nues = null;
		String inrvl = null;

		Node n;
		String s,v;

        for(int i = 0; i < length; i++)
        {
        	n = nnm.item(i);
        	s = n.getNodeName();
			v = n.getNodeValue();
        	
        	if(s.equals(A_NAME))
        		ns = v;
        	else if(s.equals(A_START))
        		sue = v;
        	else if (s.equals(A_NUM))
        		nues = v;
        	else if (s.equals(A_INTERVAL))
        		inrvl = v;
        	else
        	{
        		setErrorMessage("Attribute "+s+" is not recognized");
        		return false;
        	}
        }
        
        // Do nothing without a namespace and interval
        if(null == ns || null == inrvl)
        {
        	setErrorMessage("One or more mandatory fields are missing");
        	return false;
        }
        
        // A missing num_ues is stored as "", which tells formatElement to skip the range
        // attributes.
        testCases.add(new String[]{ns, sue, nues == null ? "" : nues, inrvl});

		return true;
	}
	
	
	private void setErrorMessage(String m)
	{
		errorMessage = m;
	}
}
