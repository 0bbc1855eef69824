/*
 * Builds and reads the product_info_reqd XML request. formatMessage writes a product element that
 * carries the product id, an optional startup code and the agreement flag. It follows that with an
 * additional_info_reqd block holding one send entry for each enabled SUT or TS flag. parseMessage
 * gets the first root element from the base class, checks its name and walks its children. It
 * hands product and additional_info_reqd elements to helpers that fill the same fields
 * formatMessage reads. Each helper stops at the first unexpected element or attribute, records a
 * reason with setErrorMessage and returns false.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class CoastInfoReqMessage extends SMSReqMessage {
	//constructor
    public CoastInfoReqMessage() {
    }
    
    //Data
    private String mProductId = "coast";
    /**
     * The send flags start true. Parsing clears them first and then sets each one the document
     * names, so a parsed request carries exactly the flags that were formatted.
     */
    private boolean sendSUT = true;
    private boolean sendTS = true;
    /**
     * Neither formatMessage nor parsing reads or changes this flag, so it keeps whatever
     * setSendSIM last stored.
     */
    private boolean sendSIM = true;
    /**
     * An empty code means formatMessage leaves out the s_c attribute, and parsing turns a missing
     * s_c back into an empty string.
     */
    private String startupCode = "";
    /**
     * Parsing sets this again on every product element, falling back to false when ala is absent
     * or unreadable.
     */
    private boolean acceptAgreement = false;

    public String getProductId() {
        return mProductId;
    }

    public boolean getSendSUT() {
        return sendSUT;
    }

    public void setSendSUT(boolean sendSUT) {
        this.sendSUT = sendSUT;
    }

    public void setSendTS(boolean sendTS) {
        this.sendTS = sendTS;
    }

    public boolean getSendTS() {
        return sendTS;
    }

    public boolean getSendSIM() {
        return sendSIM;
    }

    public void setSendSIM(boolean sendSIM) {
        this.sendSIM = sendSIM;
    }
    
    public void setStartupCode(String startupCode) {
        this.startupCode = startupCode;
    }

    public String getStartupCode() {
        return startupCode;
    }

    public void setAcceptAgreement(boolean acceptAgreement) {
        this.acceptAgreement = acceptAgreement;
    }

    /**
     * Getter for the agreement flag; formatMessage writes its value as the ala attribute on every
     * request.
     */
    public boolean acceptAgreement() { return acceptAgreement; }

    public String formatMessage(boolean includeXmlDeclaration) {
        // The same name is used for the opening and closing tags, so the root always matches what
        // parseMessage expects.
        final String DocType = "product_info_reqd";
        StringBuilder buff = new StringBuilder();

        if (includeXmlDeclaration) {
            buff.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }

        XMLHandler.OpenElement(buff, DocType);

        //  Product
        buff.append("\t<product ");
        //  Product Attributes
        XMLHandler.FormatAttribute(buff, "value", XMLHandler.encodeXMLString(mProductId));
        // When a code such as ABC123 is set, the output gains s_c="ABC123" after the value
        // attribute; with an empty code the attribute is skipped.
        if (startupCode.length() > 0) {
            XMLHandler.FormatAttribute(buff, "s_c", XMLHandler.encodeXMLString(startupCode));
        }
        // Written on every request, so a receiver always sees ala as either true or false.
        XMLHandler.FormatAttribute(buff, "ala", acceptAgreement);
        buff.append(" />\n");

        // When both flags are off the whole block is skipped; with SUT on and TS off it holds a
        // single send value="SUT" line.
        if (getSendSUT() || getSendTS()) {
            buff.append("\t<additional_info_reqd>\n");
            //SUT Required
            if (getSendSUT()) {
                buff.append("\t<send value=\"SUT\"/>\n");
            }

            //TS Required
            if (getSendTS()) {
                buff.append("\t<send value=\"TS\"/>\n");
            }
            buff.append("\t</additional_info_reqd>\n");
        }

        buff.append("</" + DocType + ">\n");

        return buff.toString();
    }

    public boolean parseMessage(String xml) {
        Node node = null;
        node = getFirstRootElement(xml);
        // A null root means the base class could not get a root element; its error message is
        // printed and parsing stops.
        if (node == null) {
            System.out.println("Parse error: " + this.getErrorMessage());
            return false;
        }
        if (node.getNodeName().equals("product_info_reqd")) {
            return parseProductInfoReqElement(node);
        } else {		// do not recognize element
            setErrorMessage("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }

    private boolean parseProductInfoReqElement(Node prod_req_node) {
        Node node = null;
        // Clearing both flags before the loop means only send elements present in the document
        // turn them on, so a request with no additional_info_reqd parses with both off.
        setSendSUT(false);
        setSendTS(false);
        for (node = prod_req_node.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text and whitespace children between tags are not elements and are skipped instead
            // of being rejected.
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                if (nodename.equals("product")) {
                    if (!parseProductElement(node)) {
                        return false;
                    }
                } else if (nodename.equals("additional_info_reqd")) {
                    if (!parseAdditionalInfoReqdElement(node)) {
                        return false;
                    }
                } else {		// do not recognize element
                    setErrorMessage("Do not recognize element: " + nodename);
                    return false;
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node
        return true;
    }// private boolean parseProductInfoReqElement(Node prod_req_node) {

    private boolean parseAdditionalInfoReqdElement(Node addit_info_reqd_node) {
        Node node = null;
        for (node = addit_info_reqd_node.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                if (nodename.equals("send")) {
                    if (!parseSendElement(node)) {
                        return false;
                    }
                } else {		// do not recognize element
                    setErrorMessage("Do not recognize element: " + nodename);
                    return false;
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node

        return true;
    }// private boolean parseAdditionalInfoReqdElement(Node addit_info_reqd_node) {

    private boolean parseProductElement(Node prod_node) {
        String product;

        NamedNodeMap map = prod_node.getAttributes();
        // An empty attribute list is rejected here; whether value is present is checked separately
        // below.
        if (map.getLength() < 1) {  // We always have at least one attribute
            setErrorMessage("Invalid number of attributes in the product element");
            return false;
        }

        Node node = map.getNamedItem("value");

        if (node != null && node.getNodeName().equals("value")) {
            product = node.getNodeValue();
            // Only the coast product is accepted; any other value fails with a message that names
            // the value received.
            if (product.equals("coast")) {
                mProductId = "coast";
                node = map.getNamedItem("s_c");
                if (node != null && node.getNodeName().equals("s_c")) {
                    startupCode = node.getNodeValue();
                } else {
                    startupCode = "";
                }
                // A missing ala gives the default false, and a ValidationException also yields
                // false, so this attribute alone never fails the parse.
                try {
                    acceptAgreement = XMLHandler.GetBooleanAttribute(map, "ala", false);
                } catch (ValidationException e) {
                    acceptAgreement = false;
                }
                return true;
            } else {
                setErrorMessage("Product requested by client is not supported by server, " + node.getNodeValue() + " != coast\n");
                return false;
            }
        } else {
            setErrorMessage("The product is not listed in value");
            return false;
        }
    }// private boolean parseProductElement(Node prod_node) {

    /**
     * Each send element must carry exactly one attribute, value, set to SUT or TS. A matching
     * element turns its flag on; flags cleared at the start of the parse stay off otherwise.
     */
    private boolean parseSendElement(Node sut_node) {
        NamedNodeMap map = sut_node.getAttributes();
        // Exactly one attribute is allowed, so a send element with an extra attribute fails even
        // if value is correct.
        if (map.getLength() != 1) {
            setErrorMessage("Invalid number of attributes in the from element");
            return false;
        }

        // With the count fixed at one, item(0) is the only attribute, and its name must be value.
        Node node = map.item(0);

        if (node.getNodeName().equals("value")) {
            if (node.getNodeValue().equals("SUT")) {
                setSendSUT(true);
            } else if (node.getNodeValue().equals("TS")) {
                setSendTS(true);
            } else {
                setErrorMessage("Value attribute " + node.getNodeValue() + " is invalid\n");
                return false;
            }
        } else {
            setErrorMessage("The send attribute is not - value");
            return false;
        }

        return true;
    }// private boolean parseSendElement(Node sut_node) {
}
