/*
 * Loads a "Defaults" XML tree into in-memory HTTP message templates, message flows, actions and
 * scripts, and can dump them back as mixed XML and plain text. parseElement drives everything: it
 * gathers each kind of child element and parses the kinds in a fixed order, because later kinds
 * look up what earlier ones stored (fillers by name, msgType ids, body templates by id). Header
 * and body text is assembled field by field, and each named filler is recorded with the character
 * offset where its value belongs. A final pass copies template text and fillers into every flow
 * and action message, and links each script step to its action while merging their role tables.
 */
package com.minobex.sp.product.coast.comm.http;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HttpDefaultsElement
{
	// ==============XML Tag Strings=======================================================
	public static final String E_DOC                = "Defaults";
	public static final String E_DEFAULT            = "Default";
	public static final String A_ID                 = "id";
	public static final String A_NAME               = "name";
	public static final String E_HEADER_FILLERS     = "Header_Fillers";
	public static final String E_BODY_FILLERS       = "Body_Fillers";
	public static final String E_FILLER             = "filler";
	public static final String E_BODY               = "Body";
	public static final String E_FLOW               = "Flow";
	public static final String E_PARTY              = "Party";
	public static final String E_ACTION             = "Action";
	public static final String E_SCRIPT             = "Script";
	public static final String E_STEP               = "Step";
	public static final String E_CALLER             = "Caller";
	public static final String E_APPLY              = "Apply";
	public static final String E_MESSAGE            = "Message";
	public static final String E_PROPERTY           = "Property";
	public static final String E_NOTES              = "Notes";
	public static final String E_ROLE               = "Role";
	public static final String E_MSG_TYPE           = "msgType";
	public static final String A_CLASS_ID           = "class-id";
	public static final String A_PROTO_ID           = "prototype-id";
	public static final String A_MSG_ID             = "msg-seq-number";
	public static final String A_ODC_ONLY           = "odc-only";
	public static final String A_FOR_ODC            = "for-odc";
	public static final String A_RESET              = "reset";
	public static final String A_ROLE               = "role";
	public static final String A_CALLER             = "caller";
	public static final String A_LABEL              = "label";
	public static final String A_CALLER_INFO        = "info";
	public static final String A_PARTY_ID           = "party-id";
	public static final String A_ASSIGNED           = "assigned";
	public static final String A_FROM               = "from";
	public static final String A_TO                 = "to";
	public static final String A_MSG_TYPE           = "msg-type";
	public static final String A_MSG_PROTO          = "msg-protocol";
	public static final String A_DEFAULT_ID         = "msg-id";
	public static final String A_SCRIPT_ID          = "script-id";
	public static final String E_IES                = "information_elements";
	public static final String E_IE                 = "information_element";
	public static final String E_SDPS               = "body_elements";
	public static final String E_SDP                = "body_element";
	public static final String E_FIELDS             = "ie_fields";
	public static final String E_FIELD              = "ie_field";
	public static final String A_VALUE              = "value";
	public static final String A_TYPE               = "type";
	public static final String E_BODY_TEMPLATES     = "body_part_templates";
	public static final String E_BODY_TEMPLATE      = "body_part";
	public static final String A_BODY_ID            = "body-id";
	public static final String A_MSG_DEFAULT_ID     = "default-id";
	public static final String A_MSG_CATEGORY       = "cat";
	public static final String E_ISUP_PARAMETER     = "parameter";
	public static final String E_ISUP_MESSAGE       = "message";
	/**
	 * Default caller names chosen by position when an Apply element gives an empty caller; index 0
	 * is also used for callers written as role names, and positions past the end keep the empty
	 * caller.
	 */
	public static final String[] CALLER_CONVERTER   = new String[] { "UE", "UE" };

	// Roles
	final HashMap<String, String> roleToPartyId = new HashMap();
	/**
	 * Both party maps are filled only by parsePartyElement, which stores each party-id/role pair
	 * in both directions, so a repeated party-id or role replaces the earlier entry.
	 */
	final HashMap<String, String> partyIdToRole = new HashMap();

	// message flows
	final List<P_HttpFlow>         flows = new ArrayList();
	/**
	 * Parsed actions in document order; parseElement later links script steps to these by matching
	 * the action id.
	 */
	final List<P_HttpFlow.Action> actions = new ArrayList();
	final List<P_HttpFlow.Script> scripts = new ArrayList();

	// TreeMap<DefaultId, HttpMessage>
	final TreeMap<Integer, HttpMessage> defaultMessages = new TreeMap();

	// msg name to msgType-value mappings
	public final HashMap<String,Integer> msgIdIndex = new HashMap(32);
	// msgType-value to name array where index == msgType value
	public final ArrayList<String> msgNameIndex = new ArrayList(20);

	// TreeMap(BodyId, HttpMessage)
	final TreeMap<Integer, HttpMessage> bodyTemplates = new TreeMap();

	// TreeMap(BodyId, P_HttpFlow.Msg)
	final TreeMap<Integer, P_HttpFlow.Msg> bodyTemplates2 = new TreeMap();

	// per layer fillers
	final HashMap<Integer, HttpFiller> headerFillers            = new HashMap();
	/**
	 * Name-keyed copies of the same fillers as the id-keyed map above; parseIeFieldAttributes
	 * resolves "parameter" fields through the name maps only.
	 */
	final HashMap<String, HttpFiller> headerFillersByName = new HashMap();
	final HashMap<Integer, HttpFiller> bodyFillers            = new HashMap();
	final HashMap<String, HttpFiller> bodyFillersByName = new HashMap();

	/**
	 * Holds the last message from setErrorMessage; several parse paths return false without
	 * updating it, so it may describe an earlier failure or be null.
	 */
	private String error;

	// ==============Element Format Methods===========================================
	public final String formatElement()
	{
		StringBuilder buff = new StringBuilder();
		return formatElement(buff);
	}

	/**
	 * Appends to the caller's builder and returns its whole content, so text already in buff
	 * appears in the result. Flows and actions are written as XML-like elements, while defaults,
	 * action notes and scripts are written as readable text blocks.
	 */
	public final String formatElement(StringBuilder buff)
	{
		XMLHandler.OpenElement(buff, E_DOC);

		// FLOWS
		for (P_HttpFlow m : flows)
		{
			XMLHandler.OpenElement(buff, E_FLOW);
			XMLHandler.FormatAttribute(buff, A_PROTO_ID, m.id);
			for (String r : m.roles)
			{
				XMLHandler.FormatElement(buff, E_ROLE, r, true);
			}
			for (P_HttpFlow.Msg t : m.messages)
			{
				XMLHandler.FormatElement(buff, E_MESSAGE, t.toString(), true);
			}
		}

		// defaultMessages is a TreeMap, so defaults come out in ascending default-id order
		// whatever order they were parsed in.
		for (HttpMessage m : defaultMessages.values())
		{
			XMLHandler.OpenElement(buff, E_DEFAULT);
			XMLHandler.FormatAttribute(buff, A_ID, m.defaultId);
			XMLHandler.FormatAttribute(buff, A_NAME, m.name);
			buff.append(m.displayHeader());
			buff.append("\n\nSDP\n" + m.displayBody());
			XMLHandler.CloseElement(buff, E_DEFAULT);
		}

		// ACTIONS
		for (P_HttpFlow.Action a : actions)
		{
			// Action roles are three-element arrays, but only the label and party-id are printed
			// here, joined by a dash.
			buff.append("\n\nACTION:" + a.id + ": " + a.notes);
			for (String[] r : a.roles)
			{
				XMLHandler.FormatElement(buff, E_ROLE, r[0] + "-" + r[1], true);
			}
			for (P_HttpFlow.Msg t : a.messages)
			{
				XMLHandler.FormatElement(buff, E_MESSAGE, t.toString(), true);
			}
			for (String[] t : a.properties)
			{
				XMLHandler.StartElement(buff, E_PROPERTY);
				XMLHandler.FormatAttribute(buff, A_NAME,t[0]);
				XMLHandler.FormatAttribute(buff, A_VALUE, t[1]);
				buff.append(" />\n");
			}
		}

		// SCRIPTS
		for (P_HttpFlow.Script f : scripts)
		{
			buff.append("\n\nScript:" + f.id + ": " + f.notes);
			for (P_HttpFlow.Step s : f.steps)
			{
				buff.append("\nStep: " + s.actionId);
			}
		}
		XMLHandler.CloseElement(buff, E_DOC);

		return buff.toString();
	}

	public final String getErrorMessage()
	{
		return error;
	}

	/**
	 * Returns true only if every element parsed; the first failing child stops parsing and leaves
	 * everything stored so far in the collections. A node with a name other than "Defaults" sets
	 * an error and returns false. The null check also prints to standard output.
	 */
	public final boolean parseElement(final Node top)
	{
		if (top == null)
		{
			setErrorMessage("null Element node");
			System.out.println("null Element node");
			return false;
		}
		if (top.getNodeName().equals(E_DOC))
		{
			// The listIdx walk below relies on the lists coming back in the same order as this
			// name array, so a new element kind must be added to the array and to the walk at the
			// same position.
			List[] lists = XMLHandler.FindNamedChildren(top, new String[] { E_HEADER_FILLERS, E_BODY_FILLERS, E_MSG_TYPE, E_FLOW, 
				E_ACTION, E_SCRIPT, E_BODY, E_DEFAULT, E_PARTY });
			int listIdx = 0;
			// Fillers go first because parseIeFieldAttributes looks them up by name while defaults
			// and body templates are parsed; a filler declared later would be reported as missing.
			for (Object o : lists[listIdx++])
			{//Node
				parseHeaderFillers((Node)o);
			}
			for (Object o : lists[listIdx++])
			{//Node
				parseBodyFillers((Node)o);
			}
			// msgType entries must be indexed before flows and actions, since
			// parseMessageAttributes reads msgIdIndex to set each message's type.
			for (Object o : lists[listIdx++])
			{//MsgType Attributes
				if (!parseMsgTypeAttributes((Node)o))
				{
					return false;
				}
			}
			for (Object o : lists[listIdx++])
			{//Flow Element
				if (!parseFlowElement((Node)o))
				{
					return false;
				}
			}
			for (Object o : lists[listIdx++])
			{//Action Element
				if (!parseActionElement((Node)o))
				{
					return false;
				}
			}
			for (Object o : lists[listIdx++])
			{//Script Element
				if (!parseScriptElement((Node)o))
				{
					return false;
				}
			}
			// Body templates are parsed before defaults because a default's IE with a body-id
			// copies the template from bodyTemplates, and an unknown id fails that default.
			for (Object o : lists[listIdx++])
			{//Body Elements
				if (!parseBodyElement((Node)o))
				{
					return false;
				}
			}
			for (Object o : lists[listIdx++])
			{//Default Elements
				if (!parseDefaultElement((Node)o))
				{
					return false;
				}
			}
			for (Object o : lists[listIdx++])
			{//Party Elements
				if (!parsePartyElement((Node)o))
				{
					return false;
				}
			}

			// setup Messages
			for (P_HttpFlow m : flows)
			{
				// Each flow message is filled from the default with the same defaultId;
				// allowsHeaders and allowsBody are true only for non-empty text. Filler lists are
				// appended to, not replaced.
				for (P_HttpFlow.Msg m2 : m.messages)
				{
					// A message whose defaultId has no default is only reported on standard output
					// and keeps its unfilled fields; parsing still succeeds.
					HttpMessage hMsg = defaultMessages.get(m2.defaultId);
					if (hMsg != null)
					{
						m2.allowsHeaders = hMsg.header != null && hMsg.header.length() > 0;
						m2.header        = hMsg.header;
						m2.name          = hMsg.name;
						for (HttpFiller f : hMsg.headerFillers)
						{
							// Only the filler id and offset are carried over into the flow
							// message's own Filler objects.
							m2.headerFillers.add(new P_HttpFlow.Filler(f.id, f.offset));
						}

						m2.allowsBody = hMsg.body != null && hMsg.body.length() > 0;
						m2.body       = hMsg.body;
						for (HttpFiller f : hMsg.bodyFillers)
						{
							m2.bodyFillers.add(new P_HttpFlow.Filler(f.id, f.offset));
						}
					}
					else
					{
						System.out.println("DEFAULT MESSAGE NOT FOUND!");
					}
				}
			}

			for (P_HttpFlow.Action a : actions)
			{
				for (P_HttpFlow.Msg m2 : a.messages)
				{
					HttpMessage hMsg = defaultMessages.get(m2.defaultId);
					if (hMsg != null)
					{
						m2.allowsHeaders = hMsg.header != null && hMsg.header.length() > 0;
						m2.header        = hMsg.header;
						m2.name          = hMsg.name;
						for (HttpFiller f : hMsg.headerFillers)
						{
							m2.headerFillers.add(new P_HttpFlow.Filler(f.id, f.offset));
						}

						m2.allowsBody = hMsg.body != null && hMsg.body.length() > 0;
						m2.body       = hMsg.body;
						for (HttpFiller f : hMsg.bodyFillers)
						{
							m2.bodyFillers.add(new P_HttpFlow.Filler(f.id, f.offset));
						}
					}
					else
					{
						System.out.println("DEFAULT MESSAGE NOT FOUND!");
					}
				}
			}

			// setup Script Steps
			for (P_HttpFlow.Script s : scripts)
			{
				for (P_HttpFlow.Step s2 : s.steps)
				{
					// A step takes the first action whose id equals its actionId; a step with no
					// matching action keeps a null action and its roles untouched.
					for (P_HttpFlow.Action a : actions)
					{
						if (a.id == s2.actionId)
						{
							s2.action = a;
							// This is to match the roles from parties in the Action, with that in the Script Step
							for (String[] a_role : a.roles)
							{
								String [] match = null;
								// Roles match on the first entry. For example, a step role {A, A,
								// UE} and an action role {A, P1, A} make the step role {A, P1,
								// UE}: the party-id is taken from the action and the caller is
								// kept.
								for (String[] s_role : s2.roles) //Assigned to Actual
								{
									if (s_role[0].equals(a_role[0]))
									{
										s_role[1] = a_role[1];
										match     = a_role;
										break;
									}
								}

								if (match == null)
								{
									// An action role the step never applied is added as a copy, so
									// later edits to the step's roles do not reach the action's
									// array; the copy keeps the action's three fields.
									s2.roles.add(Arrays.copyOf(a_role, a_role.length));
								}
							}
							break;
						}
					}
				}
			}
			return true;
		}
		// Reached only when the top node is not named "Defaults".
		setErrorMessage("Not a Defaults element node");
		return false;
	}

	/**
	 * Builds one flow from its prototype-id, joined Notes text, Role labels and Message elements,
	 * and adds it to flows only if every part parsed. A failing message leaves nothing stored for
	 * this flow.
	 */
	private boolean parseFlowElement(final Node top)
	{
		P_HttpFlow p = new P_HttpFlow();
		if (!parseFlowAttributes(top, p))
		{
			return false;
		}

		final HashMap<String, Character> holds = new HashMap();
		List[] lists = XMLHandler.FindNamedChildren(top, new String[] { E_NOTES, E_ROLE, E_MESSAGE });
		int listIdx = 0;
		List notes = lists[listIdx++]; //E_NOTES
		Iterator it = notes.iterator();

		StringBuilder sb = new StringBuilder();
		while (it.hasNext())
		{
			// Every Notes element contributes its text plus a newline, so one note "x" yields
			// "x\n".
			sb.append(XMLHandler.GetElementText((Node)it.next()));
			sb.append("\n");
		}
		p.notes = sb.toString();

		for (Object role1 : lists[listIdx++])
		{//E_ROLE
			if (!parseRoleAttributes((Node)role1, p))
			{
				return false;
			}
		}

		for (Object e : lists[listIdx++])
		{//E_MESSAGE
			P_HttpFlow.Msg m2 = new P_HttpFlow.Msg();
			if (!parseMessageAttributes((Node)e, m2))
			{
				return false;
			}
			p.messages.add(m2);
		}

		flows.add(p);
		return true;
	}

	/**
	 * Reads the required prototype-id, optional class-id and for-odc, then notes, roles, messages
	 * and properties. The action is added to actions only after all of them succeed. A non-numeric
	 * id is caught, printed and turns into a false return.
	 */
	private boolean parseActionElement(final Node top)
	{
		P_HttpFlow.Action a = new P_HttpFlow.Action();
		try
		{
			NamedNodeMap map = top.getAttributes();

			Node node;
			// A missing prototype-id returns false without setting an error message.
			if ((node = map.getNamedItem(A_PROTO_ID)) == null)
			{
				return false;
			}
			a.id = Integer.parseInt(node.getNodeValue());

			if ((node = map.getNamedItem(A_CLASS_ID)) != null)
			{
				a.classId = Integer.parseInt(node.getNodeValue());
			}

			if ((node = map.getNamedItem(A_FOR_ODC)) != null)
			{
				a.forOdcOnly = Boolean.parseBoolean(node.getNodeValue());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		List[] lists = XMLHandler.FindNamedChildren(top, new String[] { E_NOTES, E_ROLE, E_MESSAGE, E_PROPERTY });
		int listIdx = 0;
		List notes = lists[listIdx++];
		Iterator it = notes.iterator();

		// the first note is the action name, the rest are notes
		boolean isName = true;
		StringBuilder sb = new StringBuilder();
		while (it.hasNext())
		{
			if (isName)
			{
				a.name = XMLHandler.GetElementText((Node)it.next());
				isName = false;
			}
			else
			{
				sb.append(XMLHandler.GetElementText((Node)it.next()));
				sb.append("\n");
			}
		}
		a.notes = sb.toString();

		for (Object role1 : lists[listIdx++])
		{//E_ROLE
			if (!parseRoleAttributes((Node)role1, a.roles))
			{
				return false;
			}
		}

		for (Object e : lists[listIdx++])
		{//E_MESSAGE
			P_HttpFlow.Msg m2 = new P_HttpFlow.Msg();
			if (!parseMessageAttributes((Node)e, m2))
			{
				return false;
			}
			a.messages.add(m2);
		}

		// Each property becomes a {name, value} pair, with an absent attribute read as an empty
		// string.
		for (Object e : lists[listIdx++])
		{//E_PROPERTY
			String[] prop = new String[2];
			try
			{
				NamedNodeMap map = ((Node)e).getAttributes();
				prop[0] = XMLHandler.GetStringAttribute(map, A_NAME, "");
				prop[1] = XMLHandler.GetStringAttribute(map, A_VALUE, "");
			}
			catch (ValidationException ex)
			{
				setErrorMessage(a.name + " Invalid Action Property: " + ex.getMessage());
				return false;
			}
			a.properties.add(prop);
		}

		actions.add(a);
		return true;
	}

	/**
	 * Reads the required script-id and three flags, then notes and steps. Defaults when a flag is
	 * absent are supplementary = true, forOdcOnly = false and reset = true.
	 */
	private boolean parseScriptElement(final Node top)
	{
		P_HttpFlow.Script s = new P_HttpFlow.Script();
		try
		{
			NamedNodeMap map = top.getAttributes();
			Node node;
			if ((node = map.getNamedItem(A_SCRIPT_ID)) == null)
			{
				return false;
			}
			s.id = Integer.parseInt(node.getNodeValue());

			if ((node = map.getNamedItem(A_ODC_ONLY)) != null)
			{
				// supplementary is the inverse of odc-only: odc-only="true" gives false, while any
				// other value, such as "yes", parses as false and gives true.
				s.supplementary = !Boolean.parseBoolean(node.getNodeValue());
			}
			else
			{
				s.supplementary = true;
			}

			if ((node = map.getNamedItem(A_FOR_ODC)) != null)
			{
				s.forOdcOnly = Boolean.parseBoolean(node.getNodeValue());
			}
			else
			{
				s.forOdcOnly = false;
			}

			if ((node = map.getNamedItem(A_RESET)) != null)
			{
				s.reset = Boolean.parseBoolean(node.getNodeValue());
			}
			else
			{
				s.reset = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		List[] lists = XMLHandler.FindNamedChildren(top, new String[] { E_NOTES, E_STEP });
		int listIdx = 0;
		List notes = lists[listIdx++];
		Iterator it = notes.iterator();

		StringBuilder sb = new StringBuilder();
		while (it.hasNext())
		{
			sb.append(XMLHandler.GetElementText((Node)it.next()));
			sb.append("\n");
		}
		s.notes = sb.toString();

		for (Object e : lists[listIdx++])
		{//E_STEP
			P_HttpFlow.Step step = new P_HttpFlow.Step();
			if (!parseStepAttributes((Node)e, step))
			{
				return false;
			}
			s.steps.add(step);
		}

		scripts.add(s);
		return true;
	}

	/**
	 * Builds one default message from three optional child sections checked by index: 0 is the
	 * header IE list, 1 is the body IE list, 2 is the body part templates. Header and body text
	 * are each assembled in a fresh buffer with their own filler list.
	 */
	private boolean parseDefaultElement(final Node top)
	{
		HttpMessage m = new HttpMessage();
		if (!parseDefaultAttributes(top, m))
		{
			return false;
		}

		String[] checks = new String[] { E_IES, E_SDPS, E_BODY_TEMPLATES };
		final List[] lists = XMLHandler.FindNamedChildren(top, checks);
		for (int i = 0; i < checks.length; ++i)
		{
			final StringBuilder buff = new StringBuilder();
			// A section is used only when exactly one such child exists; zero or several are
			// treated as absent.
			if (lists[i].size() == 1)
			{
				// Template references are recorded as id/name pairs in the message's own
				// bodyTemplates, not in the element-wide template map.
				if (i == 2)
				{
					// check for body templates
					String[] checks2 = new String[] { E_BODY_TEMPLATE };
					List[] lists2 = XMLHandler.FindNamedChildren((Node)lists[i].get(0), checks2);
					for (Object e : lists2[0])
					{//E_BODY_TEMPLATE
						if (!parseBodyPartAttributes((Node)e, i == 0, buff, m.bodyTemplates))
						{
							return false;
						}
					}
				}
				else
				{
					// Filler offsets in this list are relative to this section's buffer, which
					// becomes the message's header or body text.
					final ArrayList<HttpFiller> fillers = new ArrayList();
					for (Object ie : lists[i])
					{//List of IEs
						// cycle through IEs
						String[] checks2 = new String[] { E_IE };
						// The IEs are always read from the single section child, which is why the
						// outer loop runs exactly once.
						List[] lists2 = XMLHandler.FindNamedChildren((Node)lists[i].get(0), checks2);
						for (Object e : lists2[0])
						{//E_IE
							Node node;
							final NamedNodeMap map2 = ((Node)e).getAttributes();
							node = map2.getNamedItem(A_BODY_ID);
							try
							{
								// A body-id on an IE appends that template's body, with its
								// fillers shifted, before the IE's own fields, so the template
								// text precedes the fields in the output.
								if (node != null)
								{
									// need to insert BODY SDP which must be done before fields
									int bodyId = Integer.parseInt(node.getNodeValue());
									HttpMessage mBody = bodyTemplates.get(bodyId);
									if (mBody != null)
									{
										insertBody(buff, fillers, mBody);
									}
									else
									{
										System.out.println("Msg: " + m.name + " Unknown Body-id: " + bodyId);
										return false;
									}
								}
							}
							catch (Exception e2)
							{
								System.out.println("Failed to insert Body Template: " + e2);
								System.out.println("Msg: " + m.name + " Body-Node: " + node);
								e2.printStackTrace();
								return false;
							}

							// Only an IE with exactly one ie_fields child contributes fields; each
							// field appends text or records a filler at the current buffer length.
							checks2 = new String[] { E_FIELDS };
							lists2 = XMLHandler.FindNamedChildren((Node)e, checks2);
							if (lists2[0].size() == 1)
							{
								checks2 = new String[] { E_FIELD };
								List dummy[] = XMLHandler.FindNamedChildren((Node)lists2[0].get(0), checks2);
								{
									for (Object field : dummy[0])
									{//E_FIELD
										if (!parseIeFieldAttributes((Node)field, i == 0, buff, fillers))
										{
											return false;
										}
									}
								}
							}
						}
					}

					// Section 0 becomes the header and section 1 the body; section 2 never reaches
					// this branch.
					if (i == 0)
					{
						// HEADER
						m.header = buff.toString();
						m.headerFillers = fillers;
					}
					else
					{
						// BODY
						m.body = buff.toString();
						m.bodyFillers = fillers;
					}
					// The same message object is stored after each text section, so a message with
					// only a header is still registered, and a later default with the same id
					// replaces it.
					defaultMessages.put(m.defaultId, m);
				}
			}
			else
			{
				// A missing header or body section leaves an empty string rather than an unset
				// value, so the allowsHeaders and allowsBody checks later come out false.
				if (i == 0)
				{
					m.header = "";
				}
				else if (i == 1)
				{
					m.body = "";
				}
			}
		}
		return true;
	}

	/**
	 * Parses a reusable body template: its IE fields are assembled into body text and body
	 * fillers, and the result is stored in bodyTemplates under its id for later insertion by
	 * parseDefaultElement. Fields are always read as body fields, so parameters resolve against
	 * body fillers.
	 */
	private boolean parseBodyElement(final Node top)
	{
		HttpMessage m = new HttpMessage();
		if (!parseDefaultAttributes(top, m))
		{
			return false;
		}

		String[] checks = new String[] { E_IES };
		final List[] lists = XMLHandler.FindNamedChildren(top, checks);
		final StringBuilder buff = new StringBuilder();
		if (lists[0].size() == 1)
		{
			final ArrayList<HttpFiller> fillers = new ArrayList();
			for (Object ie : lists[0])
			{//List of IEs
				// cycle through IEs
				String[] checks2 = new String[] { E_IE };
				List[] lists2 = XMLHandler.FindNamedChildren((Node)lists[0].get(0), checks2);
				for (Object e : lists2[0])
				{//E_IE
					checks2 = new String[] { E_FIELDS };
					lists2 = XMLHandler.FindNamedChildren((Node)e, checks2);
					if (lists2[0].size() == 1)
					{
						checks2 = new String[] { E_FIELD };
						List dummy[] = XMLHandler.FindNamedChildren((Node)lists2[0].get(0), checks2);
						{
							for (Object field : dummy[0])
							{//E_FIELD
								if (!parseIeFieldAttributes((Node)field, false, buff, fillers))
								{
									return false;
								}
							}
						}
					}
				}

				m.body = buff.toString();
				m.bodyFillers = fillers;
				// Only templates with exactly one IE section are stored; without it the method
				// still returns true but nothing is registered.
				bodyTemplates.put(m.defaultId, m);
			}
		}
		return true;
	}

	/**
	 * Registers each filler child under both its id and its name; header and body fillers use
	 * separate maps, so the same name can exist in each.
	 */
	private void parseHeaderFillers(final Node top)
	{
		String[] checks = new String[] { E_FILLER };
		List[] lists = XMLHandler.FindNamedChildren(top, checks);
		for (Object e : lists[0])
		{//Filler
			HttpFiller is = parseFiller((Node)e);
			// A later filler with the same id or name replaces the earlier one in that map.
			headerFillers.put(is.id, is);
			headerFillersByName.put(is.name, is);
		}
	}

	private void parseBodyFillers(final Node top)
	{
		String[] checks = new String[] { E_FILLER };
		List[] lists = XMLHandler.FindNamedChildren(top, checks);
		for (Object e : lists[0])
		{//Filler
			HttpFiller is = parseFiller((Node)e);
			bodyFillers.put(is.id, is);
			bodyFillersByName.put(is.name, is);
		}
	}

	/**
	 * Reads id, name and type with defaults 0 and empty string; the id is read as a long and
	 * narrowed to int. Any exception is printed and null is returned.
	 */
	private HttpFiller parseFiller(final Node top)
	{
		final NamedNodeMap map;
		try
		{
			map = top.getAttributes();
			Long id = XMLHandler.GetLongAttribute(map, A_ID, 0L);
			String name = XMLHandler.GetStringAttribute(map, A_NAME, "");
			String type = XMLHandler.GetStringAttribute(map, A_TYPE, "");
			return new HttpFiller(id.intValue(), name, type);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps a party-id to the text of its first Notes child and back. A party with no Notes stores
	 * nothing but still succeeds; a missing party-id fails without an error message.
	 */
	private boolean parsePartyElement(final Node top)
	{
		NamedNodeMap map;

		String[] ids = new String[2];
		try
		{
			map = top.getAttributes();
			Node node;
			if ((node = map.getNamedItem(A_PARTY_ID)) == null)
			{
				return false;
			}
			ids[0] = node.getNodeValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		String[] checks = new String[] { E_NOTES };
		Iterator<Node> it = XMLHandler.FindNamedChildren(top, checks)[0].iterator();
		// Only the first Notes element is used; any more are ignored.
		if (it.hasNext())
		{
			ids[1] = XMLHandler.GetElementText(it.next());
			partyIdToRole.put(ids[0], ids[1]);
			roleToPartyId.put(ids[1], ids[0]);
		}
		return true;
	}

	/**
	 * Requires a name and a non-negative msg-id. It records name to id in msgIdIndex and id to
	 * name in msgNameIndex, so the list index equals the id. A non-numeric msg-id throws out of
	 * this method.
	 */
	private final boolean parseMsgTypeAttributes(final Node node)
	{
		String name;
		int seqNum;
		final NamedNodeMap map = node.getAttributes();
		final int listLen = map.getLength();
		name = null;
		seqNum = -1;
		for (int i = 0; i < listLen; ++i)
		{
			Node n = map.item(i);
			final String nodeName;
			final String nodeValue;
			nodeName = n.getNodeName();
			nodeValue = n.getNodeValue();

			if (nodeName.equals(A_NAME))
			{
				name = nodeValue;
			}
			else if (nodeName.equals(A_DEFAULT_ID))
			{
				seqNum = Integer.parseInt(nodeValue);
			}
		}

		if (null == name || seqNum < 0)
		{
			setErrorMessage("One or more mandatory msgType fields are missing");
			return false;
		}
		msgIdIndex.put(name,seqNum);
		// Pads unused slots with "N/A". For example, id 3 with an empty list adds four "N/A"
		// entries, and index 3 is then set to the name.
		while(seqNum>=msgNameIndex.size())
		{
			msgNameIndex.add("N/A");
		}
		msgNameIndex.set(seqNum,name);
		return true;
	}

	/**
	 * Shared by defaults and body templates: name is mandatory, while a missing id leaves
	 * defaultId at 0, so several unnumbered entries share key 0 and each replaces the previous.
	 */
	private final boolean parseDefaultAttributes(final Node node, HttpMessage p)
	{
		String name;
		int defaultId;
		final NamedNodeMap map = node.getAttributes();
		final int listLen = map.getLength();
		name = null;
		defaultId = 0;

		for (int i = 0; i < listLen; ++i)
		{
			Node n = map.item(i);
			final String nodeName;
			final String nodeValue;
			nodeName = n.getNodeName();
			nodeValue = n.getNodeValue();

			if (nodeName.equals(A_NAME))
			{
				name = nodeValue;
			}
			else if (nodeName.equals(A_ID))
			{
				defaultId = Integer.parseInt(nodeValue);
			}
		}

		if (null == name)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		p.defaultId = defaultId;
		p.name      = name;
		return true;
	}

	private boolean parseFlowAttributes(final Node node, final P_HttpFlow p)
	{
		try
		{
			NamedNodeMap map = node.getAttributes();
			Node n;
			if ((n = map.getNamedItem(A_PROTO_ID)) == null)
			{
				return false;
			}
			p.id = Integer.parseInt(n.getNodeValue());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Flow roles are plain labels; a role without a label fails the whole flow.
	 */
	private boolean parseRoleAttributes(final Node node, final P_HttpFlow p)
	{
		try
		{
			NamedNodeMap map = node.getAttributes();
			Node n;
			if ((n = map.getNamedItem(A_LABEL)) == null)
			{
				return false;
			}
			p.roles.add(n.getNodeValue());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Action roles are stored as {label, party-id, assigned}, each defaulting to an empty string.
	 * The third entry is what parseElement copies into a script step when the step has no role
	 * with the same label.
	 */
	private final boolean parseRoleAttributes(final Node node, final ArrayList<String[]> roles)
	{
		Node n;

		try
		{
			final NamedNodeMap map = node.getAttributes();
			final String[] ids = new String[] { "", "","" };
			if ((n = map.getNamedItem(A_LABEL)) != null)
			{
				ids[0] = n.getNodeValue();
			}
			if ((n = map.getNamedItem(A_PARTY_ID)) != null)
			{
				ids[1] = n.getNodeValue();
			}
			if ((n = map.getNamedItem(A_ASSIGNED)) != null)
			{
				ids[2] = n.getNodeValue();
			}
			else
			{
				// An absent assigned attribute means the role is assigned to itself, for example
				// label "A" gives {A, "", A}.
				ids[2] = ids[0];
			}
			roles.add(ids);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * A step needs a prototype-id naming the action it runs, then collects its Apply elements as
	 * role rows in document order.
	 */
	private boolean parseStepAttributes(final Node node, final P_HttpFlow.Step p)
	{
		try
		{
			NamedNodeMap map = node.getAttributes();
			Node n;
			if ((n = map.getNamedItem(A_PROTO_ID)) == null)
			{
				return false;
			}
			p.actionId = Integer.parseInt(n.getNodeValue());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		List[] lists = XMLHandler.FindNamedChildren(node, new String[] { E_APPLY });
		for (Object e : lists[0])
		{//E_APPLY
			if (!parseApplyAttributes((Node)e, p))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a step role row {role, party-id, caller}. A missing party-id copies the role value,
	 * which is null when role is also missing. A missing caller attribute copies the role.
	 */
	private final boolean parseApplyAttributes(final Node node, final P_HttpFlow.Step step)
	{
		try
		{
			final NamedNodeMap map = node.getAttributes();
			Node n;

			final String[] dummy = new String[3];
			if ((n = map.getNamedItem(A_ROLE)) != null)
			{
				dummy[0] = n.getNodeValue();
			}
			// The party-id is written back over by the action's party-id in parseElement when the
			// action has a role with the same label.
			if ((n = map.getNamedItem(A_PARTY_ID)) != null)
			{
				dummy[1] = n.getNodeValue();
			}
			else
			{
				// assign on default party-id to role
				dummy[1] = dummy[0];
			}

			if ((n = map.getNamedItem(A_CALLER)) != null)
			{
				dummy[2] = n.getNodeValue();

                // For an empty caller the row's position picks a default. The first Apply (0 rows
                // so far) gets CALLER_CONVERTER[0], the second gets [1], and from the third on the
                // caller stays empty.
                if ( (dummy[2] == null) || (dummy[2].length() == 0) )
                {
                    // If caller is empty, assign a default based on the position of the role in the step
                    if (step.roles.size() < CALLER_CONVERTER.length)
                    {
                      dummy[2] = CALLER_CONVERTER[step.roles.size()];
                    }
                }
                // Convert callers given by role names (e.g. B or Alice) to the first caller name
                else if ( (dummy[2].length() > 1) &&
                          ( (dummy[2].startsWith("Al") || (dummy[2].startsWith("B"))) ) )
                {
                    // Only callers longer than one character are converted, so "Bob" or "Alice"
                    // becomes the first converter name while a lone "B" is kept as written.
                    dummy[2] = CALLER_CONVERTER[0];
                }
			}
			else
			{
				// in case not specified, assign to role
			  dummy[2] = dummy[0];
			}

			// Rows are appended, so the position rule above depends on the order of the Apply
			// elements.
			step.roles.add(dummy);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads from, to, msg-type, msg-protocol, category and a default id into the message. The type
	 * name is looked up in msgIdIndex, so msgType elements must already be parsed. Success needs a
	 * non-empty type name and a default id.
	 */
	private final boolean parseMessageAttributes(final Node node, final P_HttpFlow.Msg p)
	{
		final NamedNodeMap map = node.getAttributes();
		final int listLen = map.getLength();
		// -1 marks "no default id seen", checked after the attribute loop.
		p.defaultId = -1;
		for (int i = 0; i < listLen; ++i)
		{
			Node n = map.item(i);
			final String nodeName;
			final String nodeValue;
			nodeName = n.getNodeName();
			nodeValue = n.getNodeValue();

			if (nodeName.equals(A_FROM))
			{
				p.from = nodeValue;
			}
			else if (nodeName.equals(A_TO))
			{
				p.to = nodeValue;
			}
			else if (nodeName.equals(A_MSG_TYPE))
			{
				p.name = nodeValue;
				p.typeStr = nodeValue;
				try
				{
					p.type = msgIdIndex.get(nodeValue);
				}
				catch (Exception e)
				{
					// a message with a protocol attribute may have no msgType entry
					if (null == map.getNamedItem(A_MSG_PROTO))
					{
						System.out.println("MSG TYPE BAD: "+nodeValue);
						p.type = 9999;
					}
				}
			}
			else if (nodeName.equals(A_MSG_PROTO))
			{
				p.protocol = nodeValue;
			}
			else if (nodeName.equals(A_MSG_CATEGORY))
			{
				p.category = nodeValue;
			}
			else if (nodeName.equals(A_MSG_DEFAULT_ID) || nodeName.equals(A_DEFAULT_ID))
			{
				// Either default-id or msg-id is accepted; if both appear, the one later in
				// attribute order wins. A non-numeric value throws out of this method.
				p.defaultId = Integer.parseInt(nodeValue);
			}
		}

		// Both checks set the same generic error, so the message does not say which field was
		// missing.
		if (p.typeStr.length() == 0 || p.defaultId == -1)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}
		return true;
	}

	/**
	 * Applies one ie_field to the text being built. A "prefix" appends its decoded value. A
	 * "parameter" records the named filler at the current buffer length, from the header maps when
	 * header is true and from the body maps otherwise. Any other field name is ignored. Name and
	 * value are both required.
	 */
	private final boolean parseIeFieldAttributes(final Node node, boolean header, StringBuilder buff, final List<HttpFiller> fillers)
	{
		String name;
		String value;
		final NamedNodeMap map = node.getAttributes();
		final int listLen = map.getLength();
		name = null;
		value = null;
		for (int i = 0; i < listLen; ++i)
		{
			Node n = map.item(i);
			final String nodeName;
			final String nodeValue;
			nodeName = n.getNodeName();
			nodeValue = n.getNodeValue();

			if (nodeName.equals(A_NAME))
			{
				name = nodeValue;
			}
			else if (nodeName.equals(A_VALUE))
			{
				value = nodeValue;
			}
		}

		if (null == name || null == value)
		{
			setErrorMessage("One or more mandatory ie_field attributes are missing");
			return false;
		}

		// add body element fields to the buffer
		if ("prefix".equals(name))
		{
			// Prefix values use '/' escapes, decoded before appending, so "/r/n" in XML becomes a
			// real CR LF.
			buff.append(decodeEscapedString(value));
		}
		else if ("parameter".equals(name))
		{
			if (header)
			{
				HttpFiller hf = headerFillersByName.get(value);
				if (hf == null)
				{
					System.out.println("MISSING Hfiller:" + value);
				}
				else
				{
					// The offset is where the filler's value will go. For example, after a prefix
					// "GET " the buffer is 4 long, so the filler is recorded at offset 4. An
					// unknown filler name is printed and skipped without failing.
					fillers.add(new HttpFiller(hf.id, buff.length()));
				}
			}
			else
			{
				HttpFiller f = bodyFillersByName.get(value);
				if (f == null)
				{
					System.out.println("MISSING Bfiller:" + value);
				}
				else
				{
					fillers.add(new HttpFiller(f.id, buff.length()));
				}
			}
		}
		//else given http field names are not used, ignore
		return true;
	}

	/**
	 * Records one body part template reference as an id/name pair; both attributes are required. A
	 * non-numeric body-id is printed and left at -1, which then fails the mandatory check.
	 */
	private boolean parseBodyPartAttributes(final Node node, boolean header, StringBuilder buff, final List<IdNamePair> cTemplates)
	{
		String name;
		int bodyId;
		final NamedNodeMap map = node.getAttributes();
		final int listLen = map.getLength();
		name = null;
		bodyId = -1;

		for (int i = 0; i < listLen; ++i)
		{
			Node n = map.item(i);
			final String nodeName;
			final String nodeValue;
			nodeName = n.getNodeName();
			nodeValue = n.getNodeValue();

			if (nodeName.equals(A_NAME))
			{
				name = nodeValue;
			}
			else if (nodeName.equals(A_BODY_ID))
			{
				try
				{
					bodyId = Integer.parseInt(nodeValue);
				}
				catch (NumberFormatException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		if (null == name || -1 == bodyId)
		{
			setErrorMessage("One or more mandatory body_part_template attributes are missing");
			return false;
		}
		cTemplates.add(new IdNamePair(bodyId, name));
		return true;
	}

	/**
	 * Appends a stored template body and rebases its filler offsets onto this buffer. For example,
	 * with 10 characters already present, a template filler at offset 3 is added at offset 13.
	 */
	private void insertBody(StringBuilder buff, List<HttpFiller> fillers, HttpMessage mBody)
	{
		// offset at which the body is inserted
		final int mark = buff.length();
		buff.append(mBody.body);

		// insert body fillers after the mark
		for (HttpFiller f : mBody.bodyFillers)
		{
			fillers.add(new HttpFiller(f.id,f.offset+mark));
		}
	}

	/**
	 * Decodes '/' escapes: "/r" gives CR, "/n" gives LF, "//" gives a slash, and '/' before any
	 * other character gives that character alone, so "x/qy" becomes "xqy".
	 */
	private final String decodeEscapedString (String orig) {
		int length = orig.length();
		StringBuilder buff = new StringBuilder();

		// copy the string, translating the character after each '/' escape
		char c;
		char n;
		int i;
		for (i = 0; i < length; ++i) {
			c = orig.charAt(i);

			if (c == '/') {
				// A '/' at the very end has nothing after it and is dropped from the output.
				if (++i < length) {      // look ahead to next character
					n = orig.charAt(i);
					switch (n) {
						case 'r':           // output carriage return
							buff.append('\r');
							break;
						case 'n':        // output new line
							buff.append('\n');
							break;
						case '/':        // means they typed a '/' character
							buff.append('/');
							break;
						default:           // can add to escape if needed
							buff.append(n);      // just add what ever type as unknown char
							break;
					}
				}
			} else {
				buff.append(c);
			}
		}
		return buff.toString();
	}

	/**
	 * Prefixes the class name so the message shows where it came from; each call replaces the
	 * previous message.
	 */
	public final void setErrorMessage(String msg)
	{
		error = "HttpDefaultsElement " + msg;
	}
}
