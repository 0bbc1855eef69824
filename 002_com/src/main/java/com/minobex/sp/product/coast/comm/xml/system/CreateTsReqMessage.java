/*
 * Builds and reads the create_ts request, which wraps one test server description handled by
 * TsInformationElement. formatMessage copies tsInfo into the element and encloses its XML in
 * create_ts tags. parseMessage finds the root with getFirstRootElement and keeps the TsInfo from
 * the first ts child that parses.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSReqMessage;

import org.w3c.dom.Node;

/**
 * <p/>
 * This file supports the Create Test Server request from the client to the server.
 */
public class CreateTsReqMessage extends SMSReqMessage {

    // enclosed items
    private final TsInformationElement tsElement = new TsInformationElement();

    /**
     * Starts as a new TsInfo rather than null.
     */
    private TsInfo tsInfo = new TsInfo();

    public static final String ELEMENT_MESSAGE = "create_ts";

    public CreateTsReqMessage() {
    }


    public TsInfo getTsInfo() {
        return tsInfo;
    }

    public void setTsInfo(final TsInfo tsInfo) {
        this.tsInfo = tsInfo;
    }


    @Override
    public final String formatMessage(final boolean header) {
        StringBuilder sb = new StringBuilder();
        tsElement.setTsInfo(tsInfo);
        if (header) {
            sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>");
            sb.append("\n");
        }
        sb.append("<" + ELEMENT_MESSAGE + ">\n");
        sb.append(tsElement.formatElement());
        sb.append("</" + ELEMENT_MESSAGE + ">\n");
        return sb.toString();
    }

    @Override
    public final boolean parseMessage(final String aMessage) {
        Node node = getFirstRootElement(aMessage);
        if (node == null) {
            System.out.println("Parse error, null node: " + getErrorMessage());
            return false;
        }
        if (node.getNodeName().equals(ELEMENT_MESSAGE)) {
            // Unlike the create_sut parser, any element other than ts fails at once. A ts that
            // fails to parse only records the error and the walk continues, so children bad ts
            // then good ts succeed with the second. With no element children the method returns
            // false and sets no message.
            for (Node i = node.getFirstChild(); i != null; i = i.getNextSibling()) {
                if (i.getNodeType() == Node.ELEMENT_NODE) {
                    final String name = i.getNodeName();
                    if (name.equals("ts")) {
                        if (tsElement.parseElement(i)) {
                            tsInfo = tsElement.getTsInfo();
                            return true;
                        } else {
                            setErrorMessage("Error parsing ts" + tsElement.getErrorMessage());
                        }
                    } else {
                        setErrorMessage("Do not recognize element: " + name);
                        return false;
                    }
                }
            }
            return false;
        } else {
            setErrorMessage("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }


}
