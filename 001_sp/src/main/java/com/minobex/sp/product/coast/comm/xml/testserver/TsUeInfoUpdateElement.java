/*
 * Carries one informational update as an info_update XML element in both directions: formatElement
 * builds the element text, and parseElement fills the fields from a DOM node. The update is
 * addressed either by a from string or by the three numbers id, ts and tc. Formatting writes the
 * numbers only when all three are zero or more, and otherwise writes from. Parsing reads the
 * numbers only when from is missing or empty. Failures are reported by a false return, with the
 * reason left for getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;

import org.w3c.dom.Node;

/**
 * Used to hold an informational update from the UE
 */
public class TsUeInfoUpdateElement
{
    public static final String E_START = "info_update";
    public static final String A_FROM = "from"; // Optional; when empty, id/ts/tc are used instead
    private   static final String A_TS = "ts";	// ex: "0"
    private   static final String A_TC = "tc";  // ex: "0"
    private   static final String A_RID = "id";	// ex: "0"
    
    private String           from;
    private int runId;
    private int tc, ts;
    private String           data;
    private String           errorMessage;   
    
    /**
     * All three numbers start at -1, so a fresh object formats with the from attribute until
     * runId, ts and tc are each set to zero or more.
     */
    public TsUeInfoUpdateElement()
    {
        from = "";
        ts = -1;
        tc = -1;
        runId = -1;
        data = "";
    }

    public final String getFrom()
    {
        return from;
    }

    public final void setFrom(String from)
    {
        this.from = from;
    }

    public final int getTs() {
        return ts;
    }

    public final void setTs(int ts) {
        this.ts = ts;
    }

    public final int getTc() {
        return tc;
    }

    public final void setTc(int tc) {
        this.tc = tc;
    }

    public final int getRunId() {
        return runId;
    }

    public final void setRunId(int runId) {
        this.runId = runId;
    }

    public final String getData()
    {
        return data;    
    }
    
    public final void setData(String data)
    {
        this.data = data;
    }
    
    /** Converts the object into its XML representation*/
    public final String formatElement()
    {
        StringBuilder xmlString = new StringBuilder();
        XMLHandler.StartElement(xmlString, E_START);
        // All three must be non-negative; for example runId 3, ts 1, tc -1 falls to the else
        // branch and writes only from, even if from is empty.
        if (runId >= 0 && ts >= 0 && tc >=0) 
        {        	
        	XMLHandler.FormatAttribute(xmlString, A_RID, runId);
        	XMLHandler.FormatAttribute(xmlString, A_TS, ts);
        	XMLHandler.FormatAttribute(xmlString, A_TC, tc);
        }
        else
        {
        	XMLHandler.FormatAttribute(xmlString, A_FROM, from);
        }
        // Closes the opening tag by hand after the attributes, then writes the element text in
        // encoded form.
        xmlString.append(">");
        xmlString.append(XMLHandler.EncodeXMLString(data));
        XMLHandler.CloseElement(xmlString, E_START);
        
        return xmlString.toString();
    }
    
    /** Returns a string describing any errors encountered during parsing or formatting. */
    public final String getErrorMessage()
    {
        return errorMessage;    
    }
    
    
    /** Parses the XML received and sets the object properties */
    public final boolean parseElement(Node domNode)
    {
        long n;
        if (null == domNode)
        {
            setErrorMessage("null START Element node");
            return false;
        }
        
        if (domNode.getNodeName().equals(E_START))
        {
            // Text is stored before attributes are checked, so data is updated even when the
            // method then returns false.
            data = XMLHandler.GetElementText(domNode);
            try
            {
                from = XMLHandler.GetStringAttribute(domNode.getAttributes(), A_FROM, "");
                // When from has a value the numbers are not read and keep whatever they held, -1
                // on a fresh object; when it is empty each missing number becomes 0, so a later
                // formatElement writes id, ts and tc rather than from.
                if (from.length() == 0)
                {
                	n = XMLHandler.GetLongAttribute(domNode.getAttributes(), A_RID, 0L);
                	// The long is narrowed with a cast, which keeps only the low 32 bits for
                	// values outside the int range.
                	runId = (int) n;
                	n = XMLHandler.GetLongAttribute(domNode.getAttributes(), A_TS, 0L);
                	ts = (int) n;
                	n = XMLHandler.GetLongAttribute(domNode.getAttributes(), A_TC, 0L);
                	tc = (int) n;
                }
            }
            catch (ValidationException e)
            {
                setErrorMessage("Invalid attribute: " + e);
                return false;   
            }
            return true;
        }

        setErrorMessage("Do not recognize element: " + domNode.getNodeName());
        return false;       
    }

    private void setErrorMessage(String s)
    {
        errorMessage = s;    
    }
}
