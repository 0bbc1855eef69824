/*
 * Converts one scenario between a ScenarioInfo object and its XML element "scenario". That element
 * carries a ts_id attribute and an optional rp attribute, and may contain a scripts child and an
 * idnps child. For reading, parseElement checks the node, parseItemAttributes builds a fresh
 * ScenarioInfo from the attributes, and parseItemElement fills in its test cases and ARP list from
 * the children. For writing, setScenarioInfo must be called before formatElement; it also loads
 * the test cases into the shared ScriptsElement, which both directions use. Failures return false
 * and leave a message for getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ScenarioInfoElement
{

    
    /**
     * Null until setScenarioInfo runs or an attribute parse succeeds; parseItemAttributes replaces
     * it with a new object rather than updating the old one.
     */
    private ScenarioInfo itemInfo = null;
	/**
	 * Reused by every parse and format call, so formatElement emits whatever script list this
	 * object last received.
	 */
	private final ScriptsElement testCases = new ScriptsElement();
	/**
	 * Holds the last failure message and is not cleared when a later parse succeeds.
	 */
	private String errorMessage;
      
    public ScenarioInfo getScenarioInfo()
    {
        return itemInfo;
    }

    public final void setScenarioInfo(ScenarioInfo info)
    {
        if (null == info)
        {
            throw new NullPointerException("info is null");
        }
        this.itemInfo = info;
        // The test case list is copied into a new ArrayList, so the ScriptsElement and the
        // ScenarioInfo hold separate list objects.
        testCases.setScriptInfos(new ArrayList<>(info.getTestCases()));
    }
    
    /**
	 * Format the XML element for the focused info. Must call setScenarioInfo first.
	 */
	public final String formatElement()
	{
        if (null == itemInfo)
        {
            throw new NullPointerException("info is null");
        }
          final StringBuilder s = new StringBuilder();
        XMLHandler.StartElement(s, ELEMENT_ITEM);
        XMLHandler.FormatAttribute(s, A_ID, itemInfo.getTsId());
        // rp is written only when positive, so a value of 0, which is also the parse default,
        // leaves the attribute out and reads back as 0.
        if (itemInfo.requestedProcesses > 0)
        {
            XMLHandler.FormatAttribute(s, A_REQ_PROCS, itemInfo.requestedProcesses);
        }
        // Closes the start tag left open by StartElement, so the child elements that follow sit
        // inside "scenario".
        s.append(" >\n");

        // Test Cases
        s.append(testCases.formatElement());

        // ARP List
        if (itemInfo.preResolvedArpList.size() > 0) {
            // An empty ARP list writes no idnps child, and parsing a scenario without idnps also
            // yields an empty list.
            PreResolvedArpInfo.FormatTo(itemInfo.preResolvedArpList, s);
        }
		XMLHandler.CloseElement(s, ELEMENT_ITEM);
		return s.toString();
	}

	/**
	 * Obtain an error message when parseElement returned false
	 */
	public final String getErrorMessage()
	{
		return errorMessage;
	}

    // XML element and attribute names
    public static final String ELEMENT_ITEM = "scenario";
    private static final String A_ID = "ts_id";
    private static final String A_REQ_PROCS = "rp";
    private static final String E_TEST_CASES = "scripts";
    private static final String E_ARPS = "idnps";
    
	/**
     * Walk an ScenarioElement tree and build up an ScenarioInfo object.
     * @return true if successful
     */
    public final boolean parseElement(Node baseNode)
    {
        // Null nodes and nodes with the wrong name are rejected before any state changes, so
        // itemInfo keeps its previous value.
        if (baseNode == null) {
            setErrorMessage("null Element node");
            return false;
        }
        else if (!baseNode.getNodeName().equals(ELEMENT_ITEM)) {
            setErrorMessage("Do not recognize element: " + baseNode.getNodeName());
            return false;
        }
        else {
            return parseItemElement(baseNode);
        }
    }

    /**
     * Parse  the scenario  element.
     * @return true if successful
     */
    private final boolean parseItemElement(Node baseNode)
    {
        // Is required
        if (parseItemAttributes(baseNode))
        {
            itemInfo.preResolvedArpList.clear();
            // Non-element children, such as whitespace text between tags, are skipped; each
            // element child must be scripts or idnps, and the first failure ends the walk.
            for (Node child = baseNode.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (child.getNodeName().equals(E_TEST_CASES))
                    {
	                    if (!testCases.parseElement(child))
	                    {
	                    	setErrorMessage(testCases.getErrorMessage());
	                        return false;
	                    }
                		// Copies the parsed script list into the new ScenarioInfo, so it does not
                		// share the list that the ScriptsElement keeps for later calls.
                		itemInfo.setTestCases(new ArrayList<>(testCases.getScriptInfos()));
                    }
                    else if (child.getNodeName().equals(E_ARPS))
                    {
                        // ParseList returns null on success or an error message on failure, and
                        // appends into the freshly cleared list.
                        String rc = PreResolvedArpInfo.ParseList(child, itemInfo.preResolvedArpList);
                        if (rc != null)
                        {
                            setErrorMessage(rc);
                            return false;
                        }
                    }
                    else
                    {
                        // Any other child element fails the whole parse; the message uses the
                        // node's string form rather than its name.
                        setErrorMessage("Do not recognize element: " + child);
                        return false;
                    }
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Parse the attributes of the scenario element
     * @return true if successful
     */
    private final boolean parseItemAttributes(Node baseNode)
    {
        final NamedNodeMap attrs = baseNode.getAttributes();
        final int n = attrs.getLength();
        String attrName;
        String attrVal;
        // ts_id defaults to -1 when the attribute is absent, and attributes other than ts_id and
        // rp are ignored.
        int tsId = -1;
        Node attr;
        int requestedProcesses = 0;     // Default is 0

        for (int i = 0; i < n; i++)
        {
            attr = attrs.item(i);
            attrName = attr.getNodeName();
            attrVal = attr.getNodeValue();
            if (attrName.equals(A_ID))
            {
                try
                {
                    tsId = Integer.parseInt(attrVal);
                }
                catch (NumberFormatException e)
                {
                    // Returning here leaves itemInfo unchanged, because it is replaced only after
                    // both attributes parse. For example, ts_id="7a" fails with "Attribute ts_id
                    // has non-numeric value 7a".
                    setErrorMessage("Attribute " + A_ID + " has non-numeric value " + attrVal);
                    return false;
                }
            }
            else if (attrName.equals(A_REQ_PROCS))
            {
                try
                {
                    requestedProcesses = Integer.parseInt(attrVal);
                }
                catch (NumberFormatException e)
                {
                    setErrorMessage("Attribute " + A_REQ_PROCS + " has non-numeric value " + attrVal);
                    return false;
                }
            }
        }

        itemInfo = new ScenarioInfo();
        itemInfo.setTsId(tsId);
        itemInfo.requestedProcesses = requestedProcesses;
        return true;
    }

    public final void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

}
