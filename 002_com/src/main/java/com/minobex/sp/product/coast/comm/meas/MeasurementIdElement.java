/*
 * Converts collections of MeasurementId to and from XML. format writes a wrapper element holding
 * one self-closing meas_id element per item, using short attribute names, and parse walks the
 * child elements of such a wrapper, filling one MeasurementId per meas_id. Errors are returned as
 * strings rather than thrown, with null meaning success. Both directions read and write
 * MeasurementId's package-private fields directly.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MeasurementIdElement
{
	/**
	 * These short names are the stored format shared by format and parseMeasurementId. Renaming
	 * one stops previously written documents from reading back.
	 */
	private static final String E_MEAS_ID = "meas_id";
	private static final String A_TS = "ts";
	private static final String A_TC = "tc";
	private static final String A_TAB = "tab";
	private static final String A_NAME = "n";
	private static final String A_SUBTOTAL = "sub";
	private static final String A_PER_INTERVAL = "pi2";
	private static final String A_YAXIS = "y";
	private static final String A_USE_MARKERS = "um";
	
	public MeasurementIdElement() {
	}

	public final String format(String elementName, Collection<MeasurementId> ds) {
		StringBuilder b = new StringBuilder();
		format(elementName, b, ds);
		return b.toString();
	}

	public final void format(final String elementName, StringBuilder b, Collection<MeasurementId> ds) {
		b.append("<" + elementName + ">\n");
		for (MeasurementId m: ds) {
			format(b, m);
		}
		b.append("</" + elementName + ">\n");
	}

	public final String format(MeasurementId p) {
		StringBuilder b = new StringBuilder();
		format(b, p);
		return b.toString();
	}

	/**
	 * ts and tc are written only when not -1, and the parser reads them back as -1 when absent.
	 * tab and name are always written because the parser rejects an element that lacks either one.
	 */
	public final void format(StringBuilder b, MeasurementId p)
	{
		b.append("<" + E_MEAS_ID);
		if (p.ts > -1) {
			XMLHandler.FormatAttribute(b, A_TS, p.ts);
		}
		if (p.tc > -1) {
			XMLHandler.FormatAttribute(b, A_TC, p.tc);
		}
		XMLHandler.FormatAttribute(b, A_TAB, XMLHandler.encodeXMLString(p.tab));
		XMLHandler.FormatAttribute(b, A_NAME, XMLHandler.encodeXMLString(p.name));
		if (p.subtotal != null && p.subtotal.length() > 0) {
			// Like tab and name, the subtotal is passed through encodeXMLString.
			XMLHandler.FormatAttribute(b, A_SUBTOTAL, XMLHandler.encodeXMLString(p.subtotal));
		}
		// Boolean flags are written only when true. The parser treats the mere presence of the
		// attribute as true, whatever its value.
		if (p.perInterval) {
			XMLHandler.FormatAttribute(b, A_PER_INTERVAL, p.perInterval);
		}
		if (p.yAxis > 0) {
			XMLHandler.FormatAttribute(b, A_YAXIS, p.yAxis);
		}
		if (p.useMarkers) {
			XMLHandler.FormatAttribute(b, A_USE_MARKERS, p.useMarkers);
		}
		b.append("/>\n");
	}

	public final String parse(Node listNode, Collection<MeasurementId> dsl)
	{
		if (listNode == null) {
			return "null MeasurementId Element node";
		}
		if (Node.ELEMENT_NODE != listNode.getNodeType()) {
			return "Do not recognize meas_id list element: " + listNode;
		}

		String ret = null;

		// Non-element children such as whitespace text are skipped. The loop stops at the first
		// bad child, and any items added to dsl before it stay there.
		for (Node n = listNode.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (Node.ELEMENT_NODE == n.getNodeType())
			{
				String name = n.getNodeName();
				if (name.equals(E_MEAS_ID))
				{
					MeasurementId p = new MeasurementId();
					ret = parseMeasurementId(n, p);
					if (ret == null) {
						dsl.add(p);
					}
				}
				else
				{
					ret = "Unrecognized parameter type: " + name;
				}
			}
			if (ret != null) {
				// The error is printed to standard output as well as returned.
				System.out.println(ret);
				break;
			}
		}
		return ret;
	}

	public final String parseMeasurementId(final Node n, final MeasurementId p)
	{
		final NamedNodeMap nodeAttrs = n.getAttributes();
		String ret = null;
		int ts = -1;
		int tc = -1;
		String tab = null;
		String name = null;
		String subtotal = "";
		boolean perInterval = false;
		int yAxis = 0;
		boolean useMarkers = false;

		// A number that fails to parse is ignored and keeps its default (-1 for ts and tc, 0 for
		// yAxis). Attributes with other names are skipped.
		for (int i = 0; i < nodeAttrs.getLength(); i++)
		{
			final Node a = nodeAttrs.item(i);
			final String type = a.getNodeName();
			String text = a.getNodeValue();
			if (type.equals(A_TS))
			{
				try { ts = Integer.parseInt(text); }
				catch (NumberFormatException e) { /* Skip the error */ }
			}
			else if (type.equals(A_TC))
			{
				try { tc = Integer.parseInt(text); }
                catch (NumberFormatException e) { /* Skip the error */ }
			}
			else if (type.equals(A_TAB)) {
				tab = text;
			}
			else if (type.equals(A_NAME)) {
				name = text;
			}
			else if (type.equals(A_PER_INTERVAL)) {
				perInterval = true;
			}
			else if (type.equals(A_SUBTOTAL)) {
				subtotal = text;
			}
			else if (type.equals(A_YAXIS)) {
				try { yAxis = Integer.parseInt(text); }
                catch (NumberFormatException e) { /* Skip the error */ }
			}
			else if (type.equals(A_USE_MARKERS)) {
				useMarkers = true;
			}
		}

		// p is written only when every check passes, so on error it keeps what it held. For
		// example, an element with n="Rate" but no tab attribute leaves tab null and returns the
		// error, and ts="-5" is rejected as well.
		if (ts < -1 || tc < -1 || tab == null || name == null || subtotal == null)
		{
			ret = "Missing required Measurement Condition attributes";
		}
		else
		{
			p.ts = ts;
			p.tc = tc;
			p.tab = tab;
			p.name = name;
			p.subtotal = subtotal;
			p.perInterval = perInterval;
			p.yAxis = yAxis;
			p.useMarkers = useMarkers;
		}
		return ret;
	}
}
