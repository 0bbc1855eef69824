/*
 * Converts P_HttpFlow objects to and from a compact XML form. Formatting writes a Flows list of
 * Flow elements, each holding notes, role labels, messages and steps. Messages carry hex-encoded
 * header and SDP text plus filler offsets, and each step carries its roles and one action. Parsing
 * reads the same tree back through parseFlowElement, which passes an interface id down so message
 * type names can be resolved. Both directions work through the shared flow field, and parse
 * failures return false, usually after recording text through setErrorMessage.
 */
package com.minobex.sp.product.coast.comm.http;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;
import com.minobex.sp.product.coast.testcase.P_HttpFlow.Action;
import com.minobex.sp.product.coast.testcase.P_HttpFlow.Filler;
import com.minobex.sp.product.coast.testcase.P_HttpFlow.Msg;
import com.minobex.sp.product.coast.testcase.P_HttpFlow.Step;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HttpFlowInfoElement
{
	/**
	 * The flow being formatted or parsed; formatList replaces it once per element, and
	 * parseFlowElement replaces it on every call.
	 */
	private P_HttpFlow flow;
	/**
	 * Last error text set through setErrorMessage; a later successful parse does not clear it.
	 */
	private String error;

	/* XML message element/attributes tags */
	public static final String E_LIST	= "Flows";
	public static final String E_DOC = "Flow";
	public static final String E_FLOW = "Flow";
	public static final String A_IF = "i";
	public static final String A_ID	= "id";
	public static final String A_SCRIPT_MODE = "m";
	/**
	 * Short attribute names are reused across constants ("l", "d", "c", "p"), which is safe only
	 * because each one appears on a different element: Flow uses l for library, and Role uses l
	 * for label.
	 */
	public static final String A_LIB = "l";
	public static final String A_NAME = "n";
	public static final String A_VALUE = "v";
	public static final String A_USE_DEFAULT = "d";
	public static final String A_FOR_ODC = "fo";
	public static final String A_CONTINUATION = "c";
        
	public static final String E_MESSAGE = "Msg";
	public static final String E_NOTES = "Notes";

	/* some elements */
	public static final String E_ROLE = "Role";
	public static final String E_PROPERTY = "Prop";
	public static final String A_NO_HEADER = "ah";
	public static final String A_NO_SDP = "as";
	public static final String A_DEFAULT_HEADER = "dh";
	public static final String A_DEFAULT_SDP = "ds";
	public static final String A_LABEL = "l";
	public static final String A_PARTY_ID = "p";
	public static final String A_FROM = "f";
	public static final String A_TO	= "t";
	public static final String A_MSG_TYPE = "msg-type";
	public static final String A_MSG_PROTO = "proto";
	public static final String A_DEFAULT_ID = "d";

	/* header, message */
	public static final String E_HEADER = "HDR";
	public static final String E_HEADER_FILLERS = "HF";
	public static final String E_SDP = "SDP";
	public static final String E_SDP_FILLERS = "SF";

	/* body, message */
	public static final String E_FIXED = "man";
	public static final String E_OPTIONAL = "opt";

	/* fills */
	public static final String E_PARAM = "p";	// parameters
	public static final String E_FIELD = "f";	// fields

	public static final String A_VARIABLE = "vr";
	
	/* step contents */
	public static final String E_STEP = "Step";
	public static final String A_ACTION_ID = "aid";
	public static final String A_INDEX = "idx";

	/* action elements */
	public static final String E_ACTION = "Action";
	public static final String A_CLASS_ID = "c";
	public static final String A_ROLE = "r";
	/**
	 * Shares "c" with A_CLASS_ID; the Role element carries this one and the Action element carries
	 * the other.
	 */
	public static final String A_ASSIGNED_CALLER = "c";

	/* filler format */
	public static final String E_FILLER	= "F";
	public static final String A_OFFSET	= "o";
	/**
	 * Upper-case "C", so it is a different attribute from the lower-case "c" names.
	 */
	public static final String A_CATEGORY	= "C";

	/* formatting support */
	public final void setFlow(P_HttpFlow p)	{ flow = p; }
	public final P_HttpFlow getFlow()		{ return flow; }

	public final String formatList(Collection<P_HttpFlow> fs)
	{
		StringBuilder sb = new StringBuilder();
		formatList(fs, sb);
		return sb.toString();
	}

	/**
	 * Each element is assigned to flow before formatElement runs, so after the call flow is the
	 * last one written; with an empty collection flow is left unchanged.
	 */
	public final void formatList(Collection<P_HttpFlow> fs, StringBuilder sb)
	{
		XMLHandler.OpenElement(sb, E_LIST);
		{
			for (P_HttpFlow e : fs)	{ flow = e; formatElement(sb); }
		}
		XMLHandler.CloseElement(sb, E_LIST);
	}

	public final String formatElement()
	{
		StringBuilder sb = new StringBuilder();
		formatElement(sb);
		return sb.toString();
	}

	/**
	 * Needs flow to be set; the start tag is left open by StartElement so attributes can follow,
	 * and it is closed by hand below.
	 */
	public final void formatElement(StringBuilder sb)
	{
		XMLHandler.StartElement(sb, E_FLOW);
		// The interface attribute is left out when the name is null or "Gm".
		if (flow.interfaceName != null && !flow.interfaceName.equals("Gm"))
		{
			XMLHandler.FormatAttribute(sb, A_IF, flow.interfaceName);
		}
		XMLHandler.FormatAttribute(sb, A_ID, flow.id);
		// The mode is written only for ids below 1, matching parseFlowAttributes, which reads it
		// only under the same condition.
		if (flow.id < 1)
		{
			XMLHandler.FormatAttribute(sb, A_SCRIPT_MODE, flow.mode);
		}
		// Library and name travel together and are written only when a non-empty name exists.
		if (flow.name != null && flow.name.length() > 0)
		{ 
			XMLHandler.FormatAttribute(sb, A_LIB, flow.library);
			// In case it carries encoding characters
			XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.EncodeXMLString(flow.name));
		}
		XMLHandler.FormatAttribute(sb, A_USE_DEFAULT, flow.useDefault);
		sb.append('>').append('\n');

		XMLHandler.FormatElement(sb, E_NOTES, flow.notes);

		for (String e : flow.roles)
		{
			XMLHandler.StartElement(sb,  E_ROLE);
			XMLHandler.FormatAttribute(sb, A_LABEL, e);
			sb.append("/>\n");
		}

		if (flow.messages.size() > 0)
		{
			formatMessages(sb, flow.messages);
		}

		// do steps
		for (Step s : flow.steps)
		{
			XMLHandler.StartElement(sb, E_STEP);
			XMLHandler.FormatAttribute(sb, A_ACTION_ID, s.actionId);
			sb.append('>').append('\n');
			// Each step role is a three-entry array of role, party id and assigned caller, written
			// as r, p and c.
			for (String [] roleStr : s.roles)
			{
				XMLHandler.StartElement(sb, E_ROLE);
				XMLHandler.FormatAttribute(sb, A_ROLE, roleStr[0]);
				XMLHandler.FormatAttribute(sb, A_PARTY_ID, roleStr[1]);
				XMLHandler.FormatAttribute(sb, A_ASSIGNED_CALLER, roleStr[2]);
				sb.append("/>\n");
			}
			// Needs s.action to be non-null, since formatAction reads its fields directly.
			formatAction(sb, s.action);
			XMLHandler.CloseElement(sb, E_STEP);
		}		
		
		XMLHandler.CloseElement(sb, E_FLOW);
	}

	void formatAction(StringBuilder sb, Action a)
	{
		XMLHandler.StartElement(sb, E_ACTION);
		XMLHandler.FormatAttribute(sb, A_ID, a.id);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.EncodeXMLString(a.name));	// In case it carries encoding characters
		XMLHandler.FormatAttribute(sb, A_CLASS_ID, a.classId);
		XMLHandler.FormatAttribute(sb, A_FOR_ODC, a.forOdcOnly);
		// A negative insertion index means none, so the idx attribute is left out.
		if (a.insertionIndex >= 0)
		{
			XMLHandler.FormatAttribute(sb, A_INDEX, a.insertionIndex);
		}
		sb.append('>').append('\n');
		XMLHandler.FormatElement(sb, E_NOTES, a.notes);
		for (String [] roleStr : a.roles)
		{
			XMLHandler.StartElement(sb, E_ROLE);
			XMLHandler.FormatAttribute(sb, A_ROLE, roleStr[0]);
			XMLHandler.FormatAttribute(sb, A_PARTY_ID, roleStr[1]);
			XMLHandler.FormatAttribute(sb, A_ASSIGNED_CALLER, roleStr[2]);
			sb.append("/>\n");
		}
		if (a.messages.size() > 0)
		{
			formatMessages(sb, a.messages);
		}
		// Each property is a name/value pair held in entries 0 and 1.
		for (String [] prop : a.properties)
		{
			XMLHandler.StartElement(sb, E_PROPERTY);
			XMLHandler.FormatAttribute(sb,  A_NAME, prop[0]);
			XMLHandler.FormatAttribute(sb,  A_VALUE, prop[1]);
			sb.append(" />\n");
		}
		XMLHandler.CloseElement(sb, E_ACTION);
	}

	/**
	 * Formats message elements.  These elements consist of the hexadecimal
	 * header and body data for messages and their filler positions.
	 * @param sb to format into
	 * @param msgs to format
	 * @throws NullPointerException
	 */
	void formatMessages(StringBuilder sb, Collection<Msg> msgs)
	{
		// handle individual flow message definitions
		for (Msg m : msgs)
		{
			XMLHandler.StartElement(sb, E_MESSAGE);
			XMLHandler.FormatAttribute(sb, A_FROM, m.from);
			XMLHandler.FormatAttribute(sb, A_TO, m.to);
			XMLHandler.FormatAttribute(sb, A_ID, m.type);
			XMLHandler.FormatAttribute(sb, A_NAME, m.name);
			XMLHandler.FormatAttribute(sb, A_MSG_TYPE, m.typeStr);
			// Each of these four attributes holds the negation of its flag; on parsing, the mere
			// presence of the attribute clears the flag.
			XMLHandler.FormatAttribute(sb, A_NO_HEADER, !m.allowsHeaders);
			XMLHandler.FormatAttribute(sb, A_NO_SDP, !m.allowsBody);
			XMLHandler.FormatAttribute(sb, A_DEFAULT_HEADER, !m.useDefaultHeaders);
			XMLHandler.FormatAttribute(sb, A_DEFAULT_SDP, !m.useDefaultBody);
			XMLHandler.FormatAttribute(sb, A_DEFAULT_ID, m.defaultId);
			// Needs m.category to be non-null; an empty category writes no C attribute.
			if (m.category.length() > 0)	{ XMLHandler.FormatAttribute(sb, A_CATEGORY, m.category); }
			sb.append('>').append('\n');

			// An empty HDR and an empty HF element are still written, because parseMessageElement
			// requires exactly one of each.
			if (!m.allowsHeaders || m.useDefaultHeaders)
			{
				XMLHandler.FormatElement(sb, E_HEADER, "");
				XMLHandler.OpenElement(sb, E_HEADER_FILLERS);
			}
			else
			{
				// The header text is turned into bytes with the platform default charset and then
				// hex-encoded; parsing decodes with the default charset again.
				XMLHandler.FormatElement(sb, E_HEADER, Hexadecimal.Encode(m.header.getBytes()));
				XMLHandler.OpenElement(sb, E_HEADER_FILLERS);
				{
					for (Filler f : m.headerFillers)
					{
						XMLHandler.StartElement(sb, E_FILLER);
						XMLHandler.FormatAttribute(sb, A_ID, f.id);
						XMLHandler.FormatAttribute(sb, A_OFFSET, f.offset);
						sb.append(" />");
					}
				}
			}
			XMLHandler.CloseElement(sb, E_HEADER_FILLERS);

			// Same as for headers: an empty SDP/SF pair keeps the parser's exactly-one checks
			// satisfied.
			if (!m.allowsBody || m.useDefaultBody)
			{
				XMLHandler.FormatElement(sb, E_SDP, "");
				XMLHandler.OpenElement(sb, E_SDP_FILLERS);
			}
			else
			{
				XMLHandler.FormatElement(sb, E_SDP, Hexadecimal.Encode(m.body.getBytes()));
				XMLHandler.OpenElement(sb, E_SDP_FILLERS);
				{
					for (Filler f : m.bodyFillers)
					{
						XMLHandler.StartElement(sb, E_FILLER);
						XMLHandler.FormatAttribute(sb, A_ID, f.id);
						XMLHandler.FormatAttribute(sb, A_OFFSET, f.offset);
						sb.append(" />");
					}
				}
			}
			XMLHandler.CloseElement(sb, E_SDP_FILLERS);
			XMLHandler.CloseElement(sb, E_MESSAGE);
		}
	}
	
	/**
	 * Holds the most recent error only; callers should read it right after a false return.
	 */
	public final String getErrorMessage()	{ return error; }

	public final boolean parseList(Collection<P_HttpFlow> flows, final Node e)
	{
		if (e == null)
		{
			setErrorMessage("null Element node");
			System.out.println("null Element node");
			return false;
		}

		// The root must be named Flows; any other root is rejected before children are examined.
		if (!e.getNodeName().equals(E_LIST))
		{
			setErrorMessage("Not a Flows element node");
			return false;
		}

		// for each flow in the list
		{
			// FindNamedChildren returns one list per requested name, in request order, so index 0
			// holds the Flow children.
			final List<Node> kids = XMLHandler.FindNamedChildren(e, new String [] {E_FLOW})[0];
			for (Node f : kids)
			{
				// Parsing stops at the first bad flow, and flows added before it stay in the
				// caller's collection.
				if (!parseFlowElement(f))
				{
					return false;
				}
				// parseFlowElement leaves its result in the flow field, so it is read from there.
				flows.add(flow);
			}
		}
		return true;
	}

	/**
	 * Parses the xml node into a flow
	 * @param e the node
	 * @return true if node parsed into a flow, false if not and sets an internal error
	 */
	public boolean parseFlowElement(final Node e)
	{
		flow = new P_HttpFlow();

		// Set before the attributes are read, because steps and actions copy this value when they
		// are created.
		flow.useDefault = false;
		// parseFlowAttributes fails only when the id is missing or unparsable, and in that case no
		// error text is set.
		if (!parseFlowAttributes(e, flow))
		{
			return false;
		}
		// The id is resolved from the interface name and passed to message parsing to resolve
		// msg-type names.
		final int interfaceId = DefaultHttpFlowStore.GetInterfaceId(flow.interfaceName); 

		// The lists come back in request order: 0 Notes, 1 Role, 2 Step, 3 Msg.
		final List<Node>[] kids = XMLHandler.FindNamedChildren(e, new String [] {E_NOTES, E_ROLE, E_STEP, E_MESSAGE});
		
		// process flow-notes list
		{
			final StringBuilder sb = new StringBuilder();
			final List<Node> notes = kids[0];
			for (Node note : notes)
			{
				// Notes are joined with newlines, with no separator while the buffer is still
				// empty; for example "" followed by "b" gives "b", and "a" followed by "b" gives
				// "a\nb".
				if (sb.length() > 0)
				{
					sb.append("\n");
				}
				sb.append(XMLHandler.GetElementText(note));
			}
			flow.notes = sb.toString();
		}
		
		// process flow-roles list
		for (Node x : kids[1])
		{
			// A Role without an l attribute fails the whole flow without setting an error message.
			if (!parseRoleAttributes(x, flow))
			{
				return false;
			}
		}
	
		// process flow-steps list
		for (Node x : kids[2])
		{
			// parse steps
			if (!parseStepElement(x, flow.steps, interfaceId))
			{
				return false;
			}
		}
		
		// process flow-messages list
		for (Node x : kids[3])
		{
			if (!parseMessageElement(x, flow.messages, interfaceId))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the error message
	 * @param msg to set
	 */
	public final void setErrorMessage(String msg)	{ error = "HttpFlowInfoElement " + msg; }

	/**
	 * Encodes the input string for storage by replacing backslash, newline
	 * and carriage return with their escaped two-character forms.
	 * @param s the string to encode
	 * @return the encoded string
	 */
	public static final String EncodeEscapedString(String s)
	{
		// Backslashes are doubled first; if newlines were replaced first, the backslash that
		// replacement adds would be doubled too, turning a newline into two backslashes plus n.
		String x = s.replace("\\", "\\\\");
		x = x.replace("\n", "\\n");
		x = x.replace("\r", "\\r");
		return x;
	}

	/**
	 * Parses the node into a collection of messages
	 * @param e the top-level node
	 * @param msgs the list of the messages
	 * @return true if success, false otherwise with an internal eror set
	 */
	private boolean parseMessageElement(final Node e, ArrayList<Msg> msgs, int interfaceId)
	{
		// The message is added to msgs only after every part has parsed, so a failure leaves msgs
		// unchanged.
		final Msg m = new Msg();
		if (!parseMessageAttributes(e, m, interfaceId))
		{
			return false;
		}

		// Index 0 holds HDR, 1 HF, 2 SDP and 3 SF.
		List<Node>[] kids = XMLHandler.FindNamedChildren(e, new String [] {E_HEADER, E_HEADER_FILLERS, E_SDP, E_SDP_FILLERS, E_FIXED, E_OPTIONAL});

		// process fixed header data if any
		{
			List<Node> xml = kids[0];
			// Exactly one HDR is required, so both zero and two cause the message to be rejected.
			if (xml == null || xml.size() != 1)
			{
				setErrorMessage("Invalid Header Elements");
				return false;
			}

			try
			{
				// The hex text is decoded to bytes and then read with the default charset,
				// mirroring formatMessages.
				m.header = new String(Hexadecimal.Decode(XMLHandler.GetElementText(xml.get(0))));
			}
			catch (ParseException ex)
			{
					setErrorMessage("Header parse: " + ex);
					return false;
			}

			// process header fillers
			xml = kids[1];
			// The exactly-one rule means this loop runs once, collecting the F children of the
			// single HF element.
			if (xml == null || xml.size() != 1)
			{
				setErrorMessage("Invalid Header Filler Elements");
				return false;
			}

			for (Node x : xml)
			{
				// parseFills sets its own error text, so the failure is passed straight up.
				if (!parseFills(x, m.headerFillers))
				{
					return false;
				}
			}
		}
		
		// process fixed sdp data if any
		{
			List<Node> xml = kids[2];
			if (xml == null || xml.size() != 1)
			{
				setErrorMessage("Invalid SDP Elements");
				return false;
			}

			try
			{
				m.body = new String(Hexadecimal.Decode(XMLHandler.GetElementText(xml.get(0))));
			}
			catch (ParseException ex)
			{
				setErrorMessage("SDP parse: " + ex);
				return false;
			}

			// process sdp fillers
			xml = kids[3];
			if (xml == null || xml.size() != 1)
			{
				setErrorMessage("Invalid SDP Filler Elements");
				return false;
			}
			for (Node x : xml)
			{
				if (!parseFills(x, m.bodyFillers))
				{
					return false;
				}
			}
		}
		
		// add fully populated message
		msgs.add(m);
		return true;
	}

	private boolean parseRoleElement(final Node e, ArrayList<String[]> roles)
	{
		try
		{
			// Missing attributes stay as empty strings, so every stored role array has three
			// entries for formatting.
			String[] role = new String[] {"", "", ""};
			NamedNodeMap nnm = e.getAttributes();
			Node n = nnm.getNamedItem(A_ROLE);
			if (n != null)
			{
				role[0] = n.getNodeValue();
			}
			n = nnm.getNamedItem(A_PARTY_ID);
			if (n != null)
			{
				role[1] = n.getNodeValue();
			}
			n = nnm.getNamedItem(A_ASSIGNED_CALLER);
			if (n != null)
			{
				role[2] = n.getNodeValue();
			}
			roles.add(role);
		}
		catch (Exception ex)
		{
			// The exception is printed and the method still returns true, so a failing role
			// element may be dropped without stopping the parse.
			ex.printStackTrace();
		}
		return true;
	}
	
	private boolean parseStepElement(final Node e, ArrayList<Step> steps, int interfaceId)
	{
		Step step = new Step();
		// Copies flow.useDefault, so the flow attributes must be parsed before any step.
		step.useDefault = flow.useDefault;

		try
		{
			NamedNodeMap nnm = e.getAttributes();
			Node n = nnm.getNamedItem(A_ACTION_ID);
			if (n != null)
			{
				// An unparsable action id is printed and ignored, and the step keeps its default
				// actionId.
				int x = Integer.parseInt(n.getNodeValue());
				step.actionId = x;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		List<Node>[] elements = XMLHandler.FindNamedChildren(e, new String [] { E_ACTION, E_ROLE });
		
		for (Node x : elements[0])
		{
			// Each Action child overwrites step.action, so with several Action elements the last
			// one parsed wins.
			if (!parseActionElement(x, step, interfaceId))
			{
				return false;
			}
		}
		for (Node x : elements[1])
		{
			if (!parseRoleElement(x, step.roles))
			{
				return false;
			}
		}		
		// The step is added only after its action and roles have all parsed.
		steps.add(step);			
		return true;
	}
	
	/**
	 * Parses the node into an action
	 * @param e the top-level node
	 * @param step the step to add to
	 * @return true if success, false otherwise (with an internal error set)
	 */
	boolean parseActionElement(final Node e, P_HttpFlow.Step step, int interfaceId)
	{
		final Action action = new Action();
		// Reads the flow field, so the method needs a current flow, which parseFlowElement
		// provides.
		action.useDefault = flow.useDefault;
		try
		{
			// Attributes are read in the order id, c, n, idx, fo, and the first exception ends the
			// block; a non-numeric c keeps the parsed id but skips name, index and fo.
			NamedNodeMap nnm = e.getAttributes();
			Node n = nnm.getNamedItem(A_ID);
			if (n != null)
			{
				int x = Integer.parseInt(n.getNodeValue());
				action.id = x;
			}
			n = nnm.getNamedItem(A_CLASS_ID);
			if (n != null)
			{
				int x = Integer.parseInt(n.getNodeValue());
				action.classId = x;
			}
			n = nnm.getNamedItem(A_NAME);
			if (n != null)
			{
				String x = n.getNodeValue();
				action.name = x;
			}
			n = nnm.getNamedItem(A_INDEX);
			if (n != null)
			{
				int x = Integer.parseInt(n.getNodeValue());
				action.insertionIndex = x;
			}
			n = nnm.getNamedItem(A_FOR_ODC);
			// Presence alone sets forOdcOnly, whatever the attribute value is.
			if (n != null)
			{
				action.forOdcOnly = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		List<Node>[] elements = XMLHandler.FindNamedChildren(e, new String [] {E_NOTES, E_ROLE, E_MESSAGE, E_PROPERTY});
		
		// process action notes
		StringBuilder sb = new StringBuilder();
		// Notes are joined the same way as flow notes: a newline between pieces, none while the
		// buffer is empty.
		for (Node note : elements[0])
		{
			if (sb.length() > 0)
			{
				sb.append("\n");
			}
			sb.append(XMLHandler.GetElementText(note));
		}
		action.notes = sb.toString();

		for (Node x : elements[1])
		{
			if (!parseRoleElement(x, action.roles))
			{
				return false;
			}
		}
		
		// process all messages
		for (Node msgNode : elements[2])
		{
			if (!parseMessageElement(msgNode, action.messages, interfaceId))
			{
				return false;
			}
		}

		// parse properties
		for (Node x : elements[3])
		{
			String [] p = new String[2];

			try
			{
				NamedNodeMap nnm = x.getAttributes();
				// A property missing either attribute falls back to the empty-string default; only
				// a ValidationException rejects the action.
				p[0] = XMLHandler.GetStringAttribute(nnm, A_NAME, "");
				p[1] = XMLHandler.GetStringAttribute(nnm, A_VALUE, "");
			}
			catch (ValidationException ex)
			{
				setErrorMessage(action.name + " Invalid Action Property: " + ex.getMessage());
				return false;
			}
			action.properties.add(p);
		}
		
		// The action is attached only at the end, so a failed parse leaves step.action as it was.
		step.action = action;
		return true;
	}

	/**
	 * Parses the node into a collection of fills
	 * @param e the top-level node
	 * @param fs the collection of fillers to parse into
	 * @return true if success, false otherwise with an internal eror set
	 */
	private boolean parseFills(Node e, Collection<Filler> fs)
	{
		// process fillers
		List<Node> xml = XMLHandler.FindNamedChildren(e, new String [] {E_FILLER})[0];
		// A missing filler list is an error, while an empty list simply adds no fillers.
		if (xml == null)
		{
			setErrorMessage("Invalid Filler Elements");
			return false;
		}

		for (Node x : xml)
		{
			Filler f = new Filler();
			if (!parseFillerAttributes(x, f))
			{
				return false;
			}
			fs.add(f);
		}
		return true;
	}

	private boolean parseFlowAttributes(final Node e, P_HttpFlow f)
	{
		// Success depends only on the id attribute; a later exception, such as a non-numeric l, is
		// printed and still returns true, leaving the name and d unread.
		boolean success = false;
		try
		{
			NamedNodeMap nnm = e.getAttributes();
			Node n = nnm.getNamedItem(A_ID);
			if (n != null)
			{
				int x = Integer.parseInt(n.getNodeValue());
				f.id = x;
				success = true;
			}
			// The mode is read only for ids below 1, mirroring formatElement.
			if (f.id < 1)
			{
				n = nnm.getNamedItem(A_SCRIPT_MODE);
				if (n != null)
				{
					f.mode = Integer.parseInt(n.getNodeValue());
				}
			}
			n = nnm.getNamedItem(A_IF);
			if (n != null)
			{
				f.interfaceName = n.getNodeValue();
			}
			n = nnm.getNamedItem(A_LIB);
			if (n != null)
			{
				f.library = Integer.parseInt(n.getNodeValue());
			}
			n = nnm.getNamedItem(A_NAME);
			if (n != null)
			{
				f.name = n.getNodeValue();
			}
			n = nnm.getNamedItem(A_USE_DEFAULT);
			if (n != null)
			{
				// Presence alone sets useDefault, so any value, including "false", turns it on.
				f.useDefault = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return success;
	}

	private boolean parseRoleAttributes(final Node e, P_HttpFlow f)
	{
		try
		{
			NamedNodeMap nnm = e.getAttributes();
			Node n = nnm.getNamedItem(A_LABEL);
			// A missing label rejects the flow, and no error text is set.
			if (n == null)
			{
				return false;
			}
			f.roles.add(n.getNodeValue());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Parses a message element attributes
	 * @param n the message element node to parse
	 * @param msg the object to parse into
	 * @return true if successful, false if not and sets an internal error
	 * @throws NullPointerException
	 */
	private boolean parseMessageAttributes(final Node n, Msg msg, int interfaceId)
	{
		final NamedNodeMap nnm = n.getAttributes();
		final int len = nnm.getLength();
		
		// These -1 and empty values act as sentinels for the mandatory-field check at the end.
		msg.defaultId = -1;
		msg.from = "";
		msg.to = "";
		msg.type = -1;
		msg.typeStr = "";
		msg.name = "";
		
		// parse attributes
		for (int i = 0; i < len; i++)
		{
			// Attributes are read in NamedNodeMap order; both id and msg-type assign msg.type, so
			// whichever of the two is visited later decides the final value.
			final Node p = nnm.item(i);
			final String aName = p.getNodeName();
			final String aVal = p.getNodeValue();

			if (aName.equals(A_FROM))
			{
				msg.from = aVal;
			}
			else if (aName.equals(A_TO))
			{
				msg.to = aVal;
			}
			else if (aName.equals(A_ID))
			{
				// A non-numeric id throws NumberFormatException, which is not caught here or by
				// the callers shown.
				msg.type = Integer.parseInt(aVal);
			}
			else if (aName.equals(A_NAME))
			{
				msg.name = aVal;
			}
			else if (aName.equals(A_MSG_PROTO))
			{
				msg.protocol = aVal;
			}
			else if (aName.equals(A_CATEGORY))
			{
				msg.category = aVal;
			}
			else if (aName.equals(A_MSG_TYPE))
			{
				msg.typeStr = aVal;
				try
				{
					// The type name is looked up in the interface's msgIdIndex; when this throws,
					// the catch below decides the fallback.
					msg.type = DefaultHttpFlowStore.Instance(interfaceId).msgIdIndex.get(aVal);
				}
				catch (Exception ex)
				{
					// unknown message type without a protocol: log it and fall back to 9999
					if (null == nnm.getNamedItem(A_MSG_PROTO))
					{
						// Without a protocol attribute, the bad name is logged (when a flow
						// exists) and the type is set to 9999; with a protocol attribute, the type
						// keeps its earlier value.
						if (flow != null)
						{
							SPLogger.Instance().logPS(flow.interfaceName + "/" + flow.notes + ": SAVED TEST MSG TYPE BAD: " + aVal);
						}
                        msg.type = 9999;	
					}
				}
			}
            else if (aName.equals(A_NO_HEADER))
            {
                // Presence alone clears each of these four flags; their values are never read.
                msg.allowsHeaders = false;
            }
            else if (aName.equals(A_NO_SDP))
            {
                msg.allowsBody = false;
            }
            else if (aName.equals(A_DEFAULT_HEADER))
            {
    			msg.useDefaultHeaders = false;
            }
            else if (aName.equals(A_DEFAULT_SDP))
    		{
    			msg.useDefaultBody = false;
    		}
    		else if (aName.equals(A_DEFAULT_ID))
    		{
    			msg.defaultId = Integer.parseInt(aVal);
    		}
		}

		// sanity check
		if (msg.typeStr.length() == 0 || (msg.defaultId == -1))
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}

		return true;
	}

	private boolean parseFillerAttributes(final Node n, Filler f)
	{
		final NamedNodeMap nnm = n.getAttributes();
		final int len = nnm.getLength();

		// Boxed nulls tell a missing attribute apart from a real value of 0.
		Integer id = null;
		Integer offset = null;
		for (int i = 0; i < len; i++)
		{
			final Node p = nnm.item(i);
			final String aName = p.getNodeName();
			final String aVal = p.getNodeValue();

			if (aName.equals(A_ID))
			{
				// A non-numeric value throws NumberFormatException, which passes straight out of
				// the parse.
				id = Integer.parseInt(aVal);
			}
			else if (aName.equals(A_OFFSET))
			{
				offset = Integer.parseInt(aVal);
			}
		}
		// Both id and offset are required; for example, a filler carrying only an o attribute is
		// rejected.
		if (id == null || offset == null)
		{
				setErrorMessage("One or more mandatory filler attributes are missing");
				return false;
		}
		f.id = id;
		f.offset = offset;
		return true;
	}
}
