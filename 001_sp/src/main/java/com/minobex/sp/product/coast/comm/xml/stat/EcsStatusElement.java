/*
 * Converts between a map of per-run ECS status records, keyed by run id, and an XML element whose
 * ecs_info children each carry one record as attributes. formatElement wraps every map value in an
 * element named by the caller. parseElement walks the children of a given node and passes each
 * ecs_info element to parseTsInfoElement, which builds an EcsStatusInfo and puts it into the
 * caller's map. The only state is errorMessage: the parse helpers set it on failure, and callers
 * read it through getErrorMessage after a false return.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class EcsStatusElement
{
    // Subelements.
    static final String E_POLQA_STATUS			= "polqa_status";
    static final String E_PEVQ_STATUS			= "pevq_status";
    private static final String E_ECS_INFO              = "ecs_info";

    // General attributes.
    private static final String A_ID					= "id";
    private static final String A_NAME				= "n";
    private static final String A_TS					= "ts";
    private static final String A_TC					= "tc";
    private static final String A_TYPE               = "p";
	private static final String A_TOTAL				= "t";			// Total ECS consumed.
	private static final String A_HOUR				= "h";			// ECS consumed this hour.

	/**
	 * Holds the text of the last parse failure. A later successful parse does not clear it, so it
	 * only describes the current call right after parseElement returns false.
	 */
	private String errorMessage;


	/**
	 * The caller names the wrapper element, so the same records can be written under different
	 * wrappers. A null map gives only the open and close tags with no children. Entries are
	 * written in the map's own iteration order.
	 */
	public void formatElement(StringBuilder sb, String element, Map<Integer, EcsStatusInfo> ecsStatusMap)
    {
        XMLHandler.OpenElement(sb, element);

        if(ecsStatusMap != null)
        {
            for(EcsStatusInfo ecsStatusInfo : ecsStatusMap.values())
            {
                formatInfoElement(sb, ecsStatusInfo);
            }
        }

        XMLHandler.CloseElement(sb, element);
    }

	public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Only element children named ecs_info are handled; text, comments and other elements are
     * skipped. The loop stops at the first bad child and returns false, but records that earlier
     * children already put into the map stay there, so the map can be partly filled on failure.
     * With no ecs_info children it returns true and leaves the map untouched.
     */
    public boolean parseElement(Node parentNode, Map<Integer, EcsStatusInfo> ecsStatusMap)
    {
        boolean success = true;

        Node childNode = parentNode.getFirstChild();

        while(childNode != null)
        {
            if(childNode.getNodeType() == Node.ELEMENT_NODE)
            {
                if(childNode.getNodeName().equals(E_ECS_INFO))
                {
                    success = parseTsInfoElement(childNode, ecsStatusMap);

                    if(!success)
                    {
                        break;
                    }
                }
            }
            childNode = childNode.getNextSibling();
        }

        return success;
    }

    // Private methods.
    private void formatInfoElement(StringBuilder sb, EcsStatusInfo ecsStatusInfo)
    {
        XMLHandler.StartElement(sb, E_ECS_INFO);

        XMLHandler.FormatAttribute(sb, A_ID, ecsStatusInfo.runId);
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(ecsStatusInfo.runName));
        XMLHandler.FormatAttribute(sb, A_TS, ecsStatusInfo.ts);
        XMLHandler.FormatAttribute(sb, A_TC, ecsStatusInfo.tc);
        // The p attribute is written from whether the type equals PEVQ. On parsing, p being
        // present at all, with any value, selects PEVQ, and its absence leaves POLQA.
        XMLHandler.FormatAttribute(sb, A_TYPE, EcsStatusInfo.PEVQ.equals(ecsStatusInfo.type));
        // The float counters are turned into text with String.valueOf, so 2.5f becomes "2.5",
        // which Float.parseFloat reads back when parsing.
        XMLHandler.FormatAttribute(sb, A_TOTAL, String.valueOf(ecsStatusInfo.totalEcsConsumed));
        XMLHandler.FormatAttribute(sb, A_HOUR, String.valueOf(ecsStatusInfo.ecsThisHour));

        sb.append(" >\n"); // Close the start tag.

        XMLHandler.CloseElement(sb, E_ECS_INFO);
    }

    /**
     * Builds one record from the attributes of an ecs_info element, in whatever order they appear,
     * and ignores unknown attributes. A non-numeric id, ts, tc, t or h returns false before
     * anything is stored, with a message naming that attribute.
     */
    private boolean parseTsInfoElement(Node childNode, Map<Integer, EcsStatusInfo> ecsStatusMap)
    {
        // Process the attributes.
        int runId = -1;
        // Starts as null rather than the empty-string default of EcsStatusInfo, so a record parsed
        // without n has a null name.
        String runName = null;
        // -1 marks ts and tc as not given, as it does for runId. Only runId is checked afterwards,
        // so a stored record may keep ts or tc at -1.
        int ts = -1;
        int tc = -1;
        float total = 0;
        float hour = 0;
        String type = EcsStatusInfo.POLQA;

        NamedNodeMap attributes = childNode.getAttributes();
        int count = attributes.getLength();

        for(int i = 0; i < count; i++)
        {
            Node attributeNode = attributes.item(i);
            final String attributeName = attributeNode.getNodeName();
            final String attributeValue = attributeNode.getNodeValue();

            if(attributeName.equals(A_NAME))
            {
                runName = attributeValue;
            }

            else if(attributeName.equals(A_ID))
            {
                try
                {
                    runId = Integer.parseInt(attributeValue);
                }
                catch(NumberFormatException e)
                {
                    setErrorMessage("Attribute " + A_ID + " has non-numeric value " + attributeValue);
                    return false;
                }
            }

            else if(attributeName.equals(A_TS))
            {
                try
                {
                    ts = Integer.parseInt(attributeValue);
                }
                catch(NumberFormatException e)
                {
                    setErrorMessage("Attribute " + A_TS + " has non-numeric value " + attributeValue);
                    return false;
                }
            }

            else if(attributeName.equals(A_TC))
            {
                try
                {
                    tc = Integer.parseInt(attributeValue);
                }
                catch(NumberFormatException e)
                {
                    setErrorMessage("Attribute " + A_TC + " has non-numeric value " + attributeValue);
                    return false;
                }
            }

	        else if(attributeName.equals(A_TOTAL))
	        {
		        try
		        {
			        total = Float.parseFloat(attributeValue);
		        }
		        catch(NumberFormatException e)
		        {
			        setErrorMessage("Attribute " + A_TOTAL + " has non-numeric value " + attributeValue);
			        return false;
		        }
	        }

	        else if(attributeName.equals(A_HOUR))
	        {
		        try
		        {
			        hour = Float.parseFloat(attributeValue);
		        }
		        catch(NumberFormatException e)
		        {
			        setErrorMessage("Attribute " + A_HOUR + " has non-numeric value " + attributeValue);
			        return false;
		        }
	        }

            else if(attributeName.equals(A_TYPE))
            {
                type = EcsStatusInfo.PEVQ;
            }
        }

        // Handle any missing mandatory fields.
        if(-1 == runId)
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        EcsStatusInfo ecsStatusInfo = new EcsStatusInfo();
        ecsStatusInfo.runId = runId;
        ecsStatusInfo.runName = runName;
        ecsStatusInfo.ts = ts;
        ecsStatusInfo.tc = tc;
	    ecsStatusInfo.totalEcsConsumed = total;
	    ecsStatusInfo.ecsThisHour = hour;
        ecsStatusInfo.type = type;

        // Records are keyed by run id, so a later ecs_info with the same id replaces the earlier
        // one. For example, two entries with id="7" leave only the second in the map.
        ecsStatusMap.put(runId, ecsStatusInfo);

        return true;
    }
}
