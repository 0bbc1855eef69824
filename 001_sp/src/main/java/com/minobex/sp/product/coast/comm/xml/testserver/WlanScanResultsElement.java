/*
 * Wraps a scan_results XML element whose whole payload is the element text: parseElement copies
 * that text into data after checking the node name, and formatElement writes data back out as the
 * same element. Errors are reported by a false return plus getErrorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.testserver;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class WlanScanResultsElement
{
    public static final String ELEMENT_START = "scan_results";
    
    private   final List<String[]> rows = new ArrayList<>();
    private String data = "";
    
    private String           errorMessage;   
    
    public WlanScanResultsElement()
    {
        data = "";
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
        
        XMLHandler.FormatElement(xmlString, ELEMENT_START, data, true);
        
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
        // A null node or any other element name leaves data unchanged and returns false.
        if (null == domNode)
        {
            setErrorMessage("null START Element node");
            return false;
        }
        
        if (domNode.getNodeName().equals(ELEMENT_START))
        {
            data = XMLHandler.GetElementText(domNode);
            // A successful parse leaves any earlier error message in place, so getErrorMessage is
            // meaningful only after a false return.
            return true;
        }

        setErrorMessage("Do not recognize element: " + domNode.getNodeName());
        return false;       
    }

    private final void setErrorMessage(String s)
    {
        errorMessage = s;    
    }
}
