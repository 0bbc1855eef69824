/*
 * Converts a map of TS status records keyed by id to and from the ts_status XML section.
 * formatElement writes one ts element per record, with id, name, status and version attributes.
 * parseElement reads every ts child through parseTsInfoElement, which builds a TsStatusInfo and
 * puts it into the caller's map. Any parse failure stops the walk and leaves the reason in
 * errorMessage for the caller.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TsStatusElement
{

    /**
     * Package-private so StatusElement can match this section's name when it dispatches children.
     */
    static final String E_TS_STATUS = "ts_status";
  
    private static final String E_TS_INFO = "ts";

    // attributes
    private static final String A_ID = "id";
    private static final String A_NAME = "n";
    private static final String A_STATUS = "s";
    private static final String A_VERSION = "v";
    
    private String errorMessage = null;

    public TsStatusElement() {
    }

    /**
     * A null map still produces an empty ts_status element; records are written in the map's
     * iteration order.
     */
    public void formatElement(StringBuilder sb, Map<Integer, TsStatusInfo> tsStatusInfoMap) {
        XMLHandler.OpenElement(sb, E_TS_STATUS);
        if(tsStatusInfoMap != null) {
            for(TsStatusInfo statusInfo : tsStatusInfoMap.values()) {
                formatInfoElement(sb, statusInfo);
            }
        }
        XMLHandler.CloseElement(sb, E_TS_STATUS);
    }

    public String getErrorMessage(){ return errorMessage;}
    public void setErrorMessage(String errMessage){ errorMessage = errMessage;}

    /**
     * Records are added as each ts element is parsed, so a failure midway leaves the earlier ones
     * in the map. Children with other names are ignored.
     */
    public boolean parseElement(Node element, Map<Integer, TsStatusInfo> tsStatusInfoMap) {
        for(Node elementIter = element.getFirstChild(); elementIter != null; elementIter = elementIter.getNextSibling()) {
            if(elementIter.getNodeType() == Node.ELEMENT_NODE) {
                if(elementIter.getNodeName().equals(E_TS_INFO)) {
                    if(! parseTsInfoElement(elementIter, tsStatusInfoMap)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void formatInfoElement(StringBuilder sb, TsStatusInfo statusInfo) {
        XMLHandler.StartElement(sb, E_TS_INFO);
        XMLHandler.FormatAttribute(sb, A_ID, statusInfo.id);
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(statusInfo.name));
        XMLHandler.FormatAttribute(sb, A_STATUS, XMLHandler.encodeXMLString(statusInfo.status));
        XMLHandler.FormatAttribute(sb, A_VERSION, XMLHandler.encodeXMLString(statusInfo.version));
        // The ts start tag ends with " >" and gets a separate closing tag, so each record is
        // written as an empty pair of tags rather than a self-closed one.
        sb.append(" >\n");
        XMLHandler.CloseElement(sb, E_TS_INFO);
    }

    private boolean parseTsInfoElement(Node element, Map<Integer, TsStatusInfo> map) {

        // id starts at -1 as the not-yet-seen marker and must be set by an id attribute. Name,
        // status and version default to empty strings when absent.
        int id = -1;
        String name = "";
        String status = "";
        String version = "";
        
        NamedNodeMap attributes = element.getAttributes();
        for(int i = 0, len = attributes.getLength(); i < len; i++) {
            Node attrib = attributes.item(i);
            String nameStr = attrib.getNodeName();
            String value = attrib.getNodeValue();

            // Unlike run_info, any attribute outside id, n, s and v fails the element. Example: ts
            // with id 3, n a, s up and v 1.2 gives record 3. Adding an attribute x fails it with
            // "Attribute x is not recognized".
            if(nameStr.equals(A_NAME))
                name = value;
            else if(nameStr.equals(A_STATUS))
                status = value;
            else if(nameStr.equals(A_ID)) {
                try {
                    id = Integer.parseInt(value);
                } catch(NumberFormatException e) {
                    setErrorMessage("Attribute " + A_ID + " has non-numeric value " + value);
                    return false;
                }
            }
            else if(nameStr.equals(A_VERSION)) {
                version = value;
            }
            else {
                setErrorMessage( "Attribute " + nameStr + " is not recognized");
                return false;
            }
        }

        if(-1 == id) {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }

        TsStatusInfo statInfo = new TsStatusInfo();
        statInfo.setId(id);
        statInfo.setName(name);
        statInfo.setStatus(status);
        statInfo.setVersion(version);

        // A second ts with the same id replaces the first record.
        map.put(id, statInfo);
        return true;
    }
}
