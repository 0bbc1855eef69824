/*
 * Abstract base for XML messages: subclasses format and parse themselves, record parse failures in
 * a shared error message that starts out empty, and parse text through the object returned by
 * XMLHandler.instance().
 */
package com.minobex.sp.comm.xml.system;

import org.w3c.dom.Node;

public abstract class SMSMessage 
{
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n";
	private String errorMessage = "";

    public abstract String formatMessage(final boolean formatDocument);

    public abstract boolean parseMessage(final String xml);


    public String getErrorMessage() {
        return errorMessage;
    }

    protected Node getFirstRootElement(final String xml) {
        return XMLHandler.instance().parse(xml);
    }

    protected void setErrorMessage(final String in_value) {
        errorMessage = in_value;
    }
}
