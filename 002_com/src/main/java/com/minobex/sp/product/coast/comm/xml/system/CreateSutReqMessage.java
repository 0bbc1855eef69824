/*
 * Builds and reads the create_sut request, which wraps one SUT description handled by
 * SutInformationElement. formatMessage copies sutInfo into the element and surrounds its XML with
 * create_sut tags. parseMessage finds the root with getFirstRootElement and takes the SutInfo
 * parsed from the first sut child.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import org.w3c.dom.Node;

/**
 * <p/>
 * This file supports the Create System Under Test (SUT) request from the client to the server.
 */
public class CreateSutReqMessage extends SMSReqMessage {
    // enclosed items
    private final SutInformationElement sutElement = new SutInformationElement();
    /**
     * Null until set or parsed; formatMessage passes it to the element unchanged.
     */
    private SutInfo sutInfo = null;
    // xml information
    private static final String E_MESSAGE = "create_sut";

    public final SutInfo getSutInfo() {
        return sutInfo;
    }

    public final void setSutInfo(final SutInfo SutInfo) {
        this.sutInfo = SutInfo;
    }

    @Override
    public final String formatMessage(final boolean xml) {
        StringBuilder sb = new StringBuilder();
        sutElement.setSutInfo(sutInfo);
        if (xml) {
            sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>");
            sb.append("\n");
        }
        XMLHandler.OpenElement(sb, E_MESSAGE);
        sb.append(sutElement.formatElement());
        XMLHandler.CloseElement(sb, E_MESSAGE);
        return sb.toString();
    }

    @Override
    public final boolean parseMessage(final String aMessage) {
        Node node = getFirstRootElement(aMessage);
        // A null root returns false here without setting a message of its own.
        if (node == null) {
            return false;
        }
        if (node.getNodeName().equals(E_MESSAGE)) {
            Node i = node.getFirstChild();
            // Non-element nodes and elements with other names are skipped. The first sut element
            // decides the outcome, and any later sut elements are never read.
            while (i != null) {
                if (i.getNodeType() == Node.ELEMENT_NODE) {
                    if (i.getNodeName().equals("sut")) {
                        boolean result = sutElement.parseElement(i);
                        if (result) {
                            sutInfo = sutElement.getSutInfo();
                            return true;
                        }
                        setErrorMessage(sutElement.getErrorMessage());
                        return false;
                    }
                }
                i = i.getNextSibling();
            }
            setErrorMessage("Mandatory element: sut missing");
        } else {
            setErrorMessage("Unrecognized element: " + node.getNodeName());
        }
        return false;
    }
}
