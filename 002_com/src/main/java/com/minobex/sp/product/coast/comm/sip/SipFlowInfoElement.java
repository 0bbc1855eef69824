/*
 * Converts P_SipFlow test flows to and from a compact XML form whose element and attribute names
 * are the short constants declared below. Writing walks the current flow's attributes, notes,
 * roles, messages, callers and steps into a StringBuilder. It recurses through each step's action
 * and that action's provisional actions, and each message carries its optional ISUP parameters,
 * encoded header and SDP bodies, filler positions and copy lists. Reading goes the other way from
 * a DOM Node, building a fresh P_SipFlow and returning false at the first part it rejects, with
 * the reason kept for getErrorMessage. Both directions work through the single flow field, which
 * each list entry replaces in turn.
 */
package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SipFlowInfoElement 
{	
	/**
	 * An attribute name only has to differ from the other attributes of the same element; c, p, l
	 * and d each mean different things on Flow, Caller, Action, Role and Msg.
	 */
	public static final String E_LIST = "Flows";
	public static final String E_DOC = "Flow";	
	public static final String E_FLOW = "Flow";
	/**
	 * Written only for interfaces other than Gm; when it is absent on read, interfaceName keeps
	 * whatever value P_SipFlow starts with.
	 */
	public static final String A_IF = "i";
	public static final String A_ID = "id";
	/**
	 * Both writer and reader handle the mode attribute only when the flow id is below 1.
	 */
	public static final String A_SCRIPT_MODE="m";
	public static final String A_LIB = "l";	
	public static final String A_NAME = "n";
	public static final String A_VALUE = "v";
	/**
	 * The reader treats d, c, uv, fo and rs as set by their mere presence and ignores their text.
	 */
	public static final String A_USE_DEFAULT = "d";
	public static final String A_FOR_ODC = "fo";	
	public static final String A_CONTINUATION = "c";
	public static final String A_REQ_SUPPLEMENTARY = "rs";
	
	/**
	 * Prefix only: buffer i is written and read as p followed by its index, e.g. p0 and p2 for
	 * buffers 0 and 2.
	 */
	public static final String A_PASTE_BUFFER = "p";
	public static final String A_USER_VALUES = "uv";
	
	public static final String E_MESSAGE = "Msg";
	public static final String E_NOTES = "Notes";
	public static final String E_ROLE = "Role";
	public static final String E_PROPERTY = "Prop";
	/**
	 * The writer stores the negations of allowsHeaders, allowsSdp, useDefaultHeaders and
	 * useDefaultSdp here; on read, the presence of each attribute sets its field to false whatever
	 * its value.
	 */
	public static final String A_NO_HEADER = "ah";
	public static final String A_NO_SDP = "as";
	public static final String A_DEFAULT_HEADER = "dh";
	public static final String A_DEFAULT_SDP = "ds";
	
	public static final String A_LABEL = "l";
	public static final String A_PARTY_ID = "p";
	public static final String A_FROM = "f";
	public static final String A_TO = "t";
	public static final String A_MSG_TYPE = "msg-type";
	public static final String A_MSG_PROTO = "proto";
	public static final String A_MSG_PROTO_ID = "p";
	public static final String A_MSG_PROV_INSERT = "pi";
	public static final String A_DEFAULT_ID = "d";
	
	public static final String E_HEADER = "HDR";
	public static final String E_HEADER_FILLERS = "HF";
	public static final String E_SDP = "SDP";
	public static final String E_SDP_FILLERS = "SF";
	
	/**
	 * ISUP parameter containers under a message: man holds mandatory parameters and opt optional
	 * ones, each as p elements with f field children that carry v.
	 */
	public static final String E_FIXED = "man";
	public static final String E_OPTIONAL = "opt";
	public static final String E_PARAM = "p";
	public static final String E_FIELD = "f";
	public static final String A_VARIABLE = "vr";
	
	public static final String E_CALLER = "Caller";
	public static final String A_CALLER = "c";
	public static final String A_CALLER_TYPE = "t";
	public static final String A_CALLER_RANGE = "r";
	public static final String A_CALLER_SIZE = "s";
	
	public static final String E_STEP = "Step";
	public static final String A_ACTION_ID = "aid";
	public static final String A_INDEX = "idx";	
	
	public static final String E_ACTION = "Action";
	public static final String A_CLASS_ID = "c";
		
	/**
	 * Roles inside steps and actions use r for the role name, whereas flow-level Role elements
	 * carry their name in l.
	 */
	public static final String A_ROLE = "r";
	public static final String A_ASSIGNED_CALLER = "c";
	public static final String A_ASSIGNED_SUB = "u";
	public static final String A_ENDING_SUB = "e";
		
	/**
	 * F elements serve both filler lists and copy lists; in a copy entry, o carries the buffer id
	 * instead of an offset.
	 */
	public static final String E_FILLER = "F"; 
	public static final String A_OFFSET = "o";
	public static final String A_CATEGORY = "C";
	public static final String A_ENABLED = "E";
	
	public static final String E_HEADER_COPIES = "HC";
	public static final String E_BODY_COPIES = "BC";
	
	/**
	 * Flow being written or most recently parsed; parseStepElement, parseActionElement and the
	 * message-type log read it, so it must be set before those run.
	 */
	private P_SipFlow flow;
	/**
	 * Last failure text, prefixed by setErrorMessage; only setErrorMessage writes it, so after a
	 * successful parse it may still hold an older message.
	 */
	private String error;
	
	/**
	 * Must be given a non-null flow before either formatElement overload runs, since both
	 * dereference the field without a check.
	 */
	public final void setFlow(P_SipFlow se)
	{
		this.flow = se;
	}
	
	public final P_SipFlow getFlow()
	{
		return this.flow;
	}

    public final String formatList(Collection<P_SipFlow> flows)
    {
        StringBuilder sb = new StringBuilder();
        formatList(flows, sb);
        return sb.toString();
    }

	/**
	 * Each entry is assigned to the flow field before it is written, so afterwards the field holds
	 * the last flow; an empty collection writes only the Flows wrapper and leaves the field
	 * unchanged.
	 */
	public final void formatList(Collection<P_SipFlow> flows, StringBuilder sb)
	{
		XMLHandler.OpenElement(sb, E_LIST);
		
		for (P_SipFlow p : flows)
		{
			 flow=p;
			 formatElement(sb);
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
	 * Writes the Flow start tag and attributes, then children in the order Notes, Role, Msg,
	 * Caller and Step; the reader looks children up by name, so it does not rely on this order.
	 */
	public final void formatElement(StringBuilder sb)
	{
		// StartElement leaves the tag open for attributes; the '>' or '/>' appended afterwards
		// closes it.
		XMLHandler.StartElement(sb, E_FLOW);
        if (flow.interfaceName != null && !flow.interfaceName.equals("Gm"))
        {
        	XMLHandler.FormatAttribute(sb, A_IF, flow.interfaceName);
        }
		XMLHandler.FormatAttribute(sb, A_ID, flow.id);
		if (flow.id < 1)
		{
			XMLHandler.FormatAttribute(sb, A_SCRIPT_MODE, flow.mode);
		}
		// library and the XML-encoded name are emitted together and only for a non-empty name, so
		// an unnamed flow is written without l or n.
		if (flow.name != null && flow.name.length() > 0)
        {
            XMLHandler.FormatAttribute(sb, A_LIB, flow.library);
            XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.EncodeXMLString(flow.name));
        }
		XMLHandler.FormatAttribute(sb, A_USE_DEFAULT, flow.useDefault);
		// Written as the inverse of reset: a continuation flow has reset false, and on read the
		// presence of c sets reset back to false.
		XMLHandler.FormatAttribute(sb, A_CONTINUATION, !flow.reset);
		
		// Only non-empty buffers are written; every entry must be non-null, since length() is
		// called on each.
		for (int i = 0; i < flow.pasteBuffers.length; i++)
		{
			if (flow.pasteBuffers[i].length() > 0)
			{
				XMLHandler.FormatAttribute(sb, A_PASTE_BUFFER+i, XMLHandler.EncodeXMLString(flow.pasteBuffers[i]));
			}
		}
		XMLHandler.FormatAttribute(sb, A_USER_VALUES, flow.userFieldsEn);
		sb.append(">\n");		
		
		XMLHandler.FormatElement(sb, E_NOTES, flow.notes);
		
		// Flow-level roles are plain strings written under l; parseRoleAttributes rejects the
		// whole flow when l is missing.
		for (String role : flow.roles)
		{
			XMLHandler.StartElement(sb, E_ROLE);
			XMLHandler.FormatAttribute(sb, A_LIB, role);
			sb.append("/>\n");
		}
		
		// messages	
		if (flow.messages.size() > 0)
		{
			formatMessages(sb, flow.messages);
		}
		
		for (P_SipFlow.Caller caller : flow.callerObjs)
		{
            XMLHandler.StartElement(sb, E_CALLER);
            XMLHandler.FormatAttribute(sb, A_NAME, caller.name);
            XMLHandler.FormatAttribute(sb, A_CALLER, caller.spec);
            XMLHandler.FormatAttribute(sb, A_CALLER_RANGE, caller.numCallGroups);
            XMLHandler.FormatAttribute(sb, A_CALLER_TYPE, caller.type);
            // s appears only for caller B with more than one subscriber per group; the reader
            // restores 1 when it is absent, e.g. B with 1 writes nothing and reads back as 1.
            if ("B".equals(caller.name) && caller.numSubsPerGroup > 1)
            {
            	XMLHandler.FormatAttribute(sb, A_CALLER_SIZE, caller.numSubsPerGroup);
            }            
            sb.append("/>\n");
		}
		
		for (P_SipFlow.Step s : flow.steps)
		{
			XMLHandler.StartElement(sb, E_STEP);
			XMLHandler.FormatAttribute(sb, A_ACTION_ID, s.actionId);
			sb.append(">\n");
			
			for (P_SipFlow.Role role : s.roleObjs)
			{
	            XMLHandler.StartElement(sb, E_ROLE);
	            XMLHandler.FormatAttribute(sb, A_ROLE, role.name);
	            XMLHandler.FormatAttribute(sb, A_PARTY_ID, role.partyId);
	            XMLHandler.FormatAttribute(sb, A_ASSIGNED_CALLER, role.assignedCaller);
	            // The start sub-index is written only for a role assigned to caller B with
	            // subIndex above 0, and the ending sub-index only alongside it and only when it is
	            // also above 0.
	            if (role.subIndex > 0 && "B".equals(role.assignedCaller))
	            {
		            XMLHandler.FormatAttribute(sb, A_ASSIGNED_SUB, role.subIndex);
		            if (role.endSubIndex > 0)
		            {
		            	XMLHandler.FormatAttribute(sb, A_ENDING_SUB, role.endSubIndex); 
		            }
	            }
			    sb.append("/>\n");
			}
			
			// Each step writes exactly one Action after its roles, so s.action must be non-null.
			formatAction(sb, s.action);
			
			XMLHandler.CloseElement(sb, E_STEP);								
		}		
		
		XMLHandler.CloseElement(sb, E_FLOW);
	}
	
	/**
	 * Writes one Action with its notes, roles, messages and Prop entries, then its provisional
	 * actions as nested Action elements through the same method; parseActionElement reads them
	 * back with the matching recursion.
	 */
	void formatAction(StringBuilder sb, P_SipFlow.Action a)
	{
		XMLHandler.StartElement(sb, E_ACTION);
		XMLHandler.FormatAttribute(sb, A_ID, a.id);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.EncodeXMLString(a.name));
		XMLHandler.FormatAttribute(sb, A_CLASS_ID, a.classId);
		XMLHandler.FormatAttribute(sb, A_FOR_ODC, a.forOdcOnly);
		XMLHandler.FormatAttribute(sb, A_REQ_SUPPLEMENTARY, a.supplementary);
		// A negative insertion index is left out; on read the field then keeps P_SipFlow.Action's
		// initial value.
		if (a.insertionIndex >= 0)
		{
			XMLHandler.FormatAttribute(sb, A_INDEX, a.insertionIndex);
		}
		sb.append(">\n");
				
		XMLHandler.FormatElement(sb, E_NOTES, a.notes);
		
		for (P_SipFlow.Role role : a.roleObjs)
		{
            XMLHandler.StartElement(sb, E_ROLE);
            XMLHandler.FormatAttribute(sb, A_ROLE, role.name);
            XMLHandler.FormatAttribute(sb, A_PARTY_ID, role.partyId);
            XMLHandler.FormatAttribute(sb, A_ASSIGNED_CALLER, role.assignedCaller);
            if (role.subIndex > 0 && "B".equals(role.assignedCaller))
            {
	            XMLHandler.FormatAttribute(sb, A_ASSIGNED_SUB, role.subIndex);
	            if (role.endSubIndex > 0)
	            {
	            	XMLHandler.FormatAttribute(sb, A_ENDING_SUB, role.endSubIndex); 
	            }
            }
            sb.append("/>\n");
		}
		
		if (a.messages.size() > 0)
		{
			formatMessages(sb, a.messages);
		}
		
		// Each property is a two-element array: index 0 is the name and index 1 the value.
		for (String[] prop : a.properties)
		{
			XMLHandler.StartElement(sb, E_PROPERTY);
			XMLHandler.FormatAttribute(sb, A_NAME, prop[0]);
			XMLHandler.FormatAttribute(sb, A_VALUE, prop[1]);
			sb.append(" />\n");
		}
		
		for (P_SipFlow.Action prov : a.provisionals)
	    {
		    formatAction(sb, prov);
		}
		
		XMLHandler.CloseElement(sb, E_ACTION);
	}	
	
	/**
	 * For each message writes the Msg attributes, ISUP parameters when the protocol is isup, then
	 * HDR, HF, optional HC, SDP, SF and optional BC. HDR, HF, SDP and SF are always present
	 * because parseMessageElement requires exactly one of each.
	 */
	void formatMessages(StringBuilder sb, Collection<P_SipFlow.Msg> messages)
	{
		for (P_SipFlow.Msg m : messages)
		{
	        XMLHandler.StartElement(sb, E_MESSAGE);
	        XMLHandler.FormatAttribute(sb, A_FROM, m.from);
	        XMLHandler.FormatAttribute(sb, A_TO, m.to);
	        XMLHandler.FormatAttribute(sb, A_ID, m.type);
	        XMLHandler.FormatAttribute(sb, A_NAME, m.name);
	        // proto is emitted only for isup, so for every other protocol the reader leaves
	        // protocol at the Msg default.
	        if ("isup".equals(m.protocol))
	        {
	            XMLHandler.FormatAttribute(sb, A_MSG_PROTO, m.protocol);	        	
	        }
	        XMLHandler.FormatAttribute(sb, A_MSG_TYPE, m.typeStr);
	        XMLHandler.FormatAttribute(sb, A_NO_HEADER, !m.allowsHeaders);
	        XMLHandler.FormatAttribute(sb, A_NO_SDP, !m.allowsSdp);
	        XMLHandler.FormatAttribute(sb, A_DEFAULT_HEADER, !m.useDefaultHeaders);
	        XMLHandler.FormatAttribute(sb, A_DEFAULT_SDP, !m.useDefaultSdp);
	        XMLHandler.FormatAttribute(sb, A_DEFAULT_ID, m.defaultId);
	        XMLHandler.FormatAttribute(sb, A_MSG_PROTO_ID, m.protoId);
	        XMLHandler.FormatAttribute(sb, A_MSG_PROV_INSERT, m.provInsertable);
	        // Empty categories are omitted; category must be non-null.
	        if (m.category.length() > 0) {
		        XMLHandler.FormatAttribute(sb, A_CATEGORY, m.category);	        	
	        }
	        XMLHandler.FormatAttribute(sb, A_ENABLED, m.enabled);
	        sb.append(">\n");
	        
	        if ("isup".equals(m.protocol))
	        {
		        // fixed parameters
	        	if (m.mandatory.size() > 0)
	        	{
		        	XMLHandler.OpenElement(sb, E_FIXED);
		        	for (P_SipFlow.IsupParameter p : m.mandatory)
		        	{
	    	            XMLHandler.StartElement(sb, E_PARAM);
	    	            XMLHandler.FormatAttribute(sb, A_ID, p.id); 
	    	            XMLHandler.FormatAttribute(sb, A_VARIABLE, p.variable); 
	    	            // A parameter with fields becomes an open p element with f children and a
	    	            // closing tag; one without fields is self-closed.
	    	            if (p.fields.length > 0) {
	    	                sb.append(" >");			    	            		
	    		    	
	    	            	for (P_SipFlow.IsupField f : p.fields)
	    	            	{
	    		    	        XMLHandler.StartElement(sb, E_FIELD);
	    		    	        XMLHandler.FormatAttribute(sb, A_VALUE, f.value);			    	        	
	    		    	        sb.append(" />");
	    	            	}
	    	            	XMLHandler.CloseElement(sb, E_PARAM);			    	            	
	    	            }
	    	            else
	    	            {
	    	                sb.append(" />");			    	            	
	    	            }
		        		
		        	}
		        	XMLHandler.CloseElement(sb, E_FIXED);
		        }
		        
		        // optional parameters
	        	if (m.optional.size() > 0)
	        	{
		        	XMLHandler.OpenElement(sb, E_OPTIONAL);
		        	for (P_SipFlow.IsupParameter p : m.optional)
		        	{
	    	            XMLHandler.StartElement(sb, E_PARAM);
	    	            XMLHandler.FormatAttribute(sb, A_ID, p.id); 
	    	            // Optional parameters carry their enabled flag under the literal i, which
	    	            // parseParams reads for mandatory and optional parameters alike.
	    	            XMLHandler.FormatAttribute(sb, "i", p.optionalEnabled); 
	    	            
	    	            if (p.fields.length > 0) {
	    	                sb.append(" >");			    	            		
	    		    	
	    	            	for (P_SipFlow.IsupField f : p.fields)
	    	            	{
	    		    	        XMLHandler.StartElement(sb, E_FIELD);
	    		    	        XMLHandler.FormatAttribute(sb, A_VALUE, f.value);			    	        	
	    		    	        sb.append(" />");
	    	            	}
	    	            	XMLHandler.CloseElement(sb, E_PARAM);			    	            	
	    	            }
	    	            else
	    	            {
	    	                sb.append(" />");			    	            	
	    	            }
		        		
		        	}
		        	XMLHandler.CloseElement(sb, E_OPTIONAL);
		        }
	        	
	    		
	        }
	        
	        // When headers are disallowed or default, an empty HDR and an empty HF are still
	        // written, and the stored header text and fillers are not written.
	        if (!m.allowsHeaders || m.useDefaultHeaders)
	        {
		        XMLHandler.FormatElement(sb, E_HEADER, "");
		        XMLHandler.OpenElement(sb, E_HEADER_FILLERS);		        	
	        }
	        else
	        {
		        // The header text becomes bytes in the platform default charset before
		        // Hexadecimal.Encode; the reader rebuilds it with new String, which uses the same
		        // default charset.
		        XMLHandler.FormatElement(sb, E_HEADER, Hexadecimal.Encode(m.header.getBytes()));
		        XMLHandler.OpenElement(sb, E_HEADER_FILLERS);		        	
	            for (P_SipFlow.Filler f : m.headerFillers)
	            {
    	            XMLHandler.StartElement(sb, E_FILLER);
    	            XMLHandler.FormatAttribute(sb, A_ID, f.id); 
    	            XMLHandler.FormatAttribute(sb, A_OFFSET, f.offset); 
	        		sb.append(" />");
	            }			        	
	        }
	        XMLHandler.CloseElement(sb, E_HEADER_FILLERS);
	        
	        // Copy lists are written only when non-empty; the reader treats a missing HC or BC as
	        // an empty list.
	        if (m.headerCopies.size() > 0)
	        {
		        XMLHandler.OpenElement(sb, E_HEADER_COPIES);
		        for (P_SipFlow.FillerCopyToBuffer h : m.headerCopies)
		        {
    	            XMLHandler.StartElement(sb, E_FILLER);
    	            XMLHandler.FormatAttribute(sb, A_ID, h.fillerId); 
    	            // bufferId is stored under the offset attribute o; parseCopies maps it back
    	            // through Filler.offset.
    	            XMLHandler.FormatAttribute(sb, A_OFFSET, h.bufferId); 
	        		sb.append(" />");
		        }
		        XMLHandler.CloseElement(sb, E_HEADER_COPIES);			        	
	        }
	        
	        // Same rule as the header: disallowed or default SDP yields an empty SDP and an empty
	        // SF.
	        if (!m.allowsSdp || m.useDefaultSdp)
	        {	
	        	XMLHandler.FormatElement(sb, E_SDP, "");
	        	XMLHandler.OpenElement(sb, E_SDP_FILLERS);
	        }
	        else
	        {	
	        	XMLHandler.FormatElement(sb, E_SDP, Hexadecimal.Encode(m.sdp.getBytes()));
		        
		        XMLHandler.OpenElement(sb, E_SDP_FILLERS);
	            for (P_SipFlow.Filler f : m.sdpFillers)
	            {
    	            XMLHandler.StartElement(sb, E_FILLER);
    	            XMLHandler.FormatAttribute(sb, A_ID, f.id); 
    	            XMLHandler.FormatAttribute(sb, A_OFFSET, f.offset); 
        		    sb.append(" />");
	            }			        	
	        }
	        XMLHandler.CloseElement(sb, E_SDP_FILLERS);
		    
		    if (m.bodyCopies.size() > 0)
		    {
                XMLHandler.OpenElement(sb, E_BODY_COPIES);
		        for (P_SipFlow.FillerCopyToBuffer b : m.bodyCopies)
		        {
    	            XMLHandler.StartElement(sb, E_FILLER);
    	            XMLHandler.FormatAttribute(sb, A_ID, b.fillerId); 
    	            XMLHandler.FormatAttribute(sb, A_OFFSET, b.bufferId); 
	        		sb.append(" />");
		        }
                XMLHandler.CloseElement(sb, E_BODY_COPIES);	        	
		    }

		    XMLHandler.CloseElement(sb, E_MESSAGE);
		}
	}

	public final String getErrorMessage()
	{
		return error;
	}

	/**
	 * Reads a Flows element, parsing each Flow child and adding it to flows. Returns false on a
	 * null node, a wrong element name or the first flow that fails; flows parsed before the
	 * failure stay in the collection.
	 */
	public final boolean parseList(Collection<P_SipFlow> flows, Node node) 
	{				
		if (node == null)
		{
			setErrorMessage("null Element node");
                
			System.out.println("null Element node");
			return false;
		}			
	
		if (node.getNodeName().equals(E_LIST))
		{
			// FindNamedChildren returns one list per requested name, in the same order, so index 0
			// here holds the Flow children.
			List[] childNodes = XMLHandler.FindNamedChildren(node, new String[] { E_FLOW });
		
			for (Node flows_child : (List<Node>)childNodes[0]) 
			{ 
				if (!parseFlowElement(flows_child))	return false;
				// parseFlowElement left the new flow in the field, so this adds that same object.
				flows.add(flow);
			}
		}
		else
		{
			setErrorMessage("Not a " + E_LIST + " element node");
			return false;
		}
		return true;
	}
	
	public boolean parseFlowElement(Node node)
	{
		// A new P_SipFlow replaces the field before any attribute is read, so parseStepElement and
		// parseActionElement, which copy flow.useDefault, see this flow's value.
		flow = new P_SipFlow();
		
        flow.useDefault = false; // import is default false
        
		if (!parseFlowAttributes(node, flow)) {
			return false;
		}
		
        // The interface id depends on the i attribute, so it can only be looked up after
        // parseFlowAttributes; messages pass it on to select the DefaultSipFlowStore instance.
        int ifIndex = DefaultSipFlowStore.GetInterfaceId(flow.interfaceName);
		List[] childNodes = XMLHandler.FindNamedChildren(node, new String[] { E_NOTES, E_ROLE, E_MESSAGE, E_CALLER, E_STEP });
		
		List notesElement = childNodes[0];
		
		// Several Notes elements are joined with newline separators, e.g. texts a and b become a,
		// newline, b; no Notes gives an empty string.
		StringBuilder notes = new StringBuilder();
		for (Node flow_notes_child : (List<Node>)notesElement) 
		{
			if (notes.length() > 0)
			{
				notes.append("\n");
			}
			notes.append(XMLHandler.GetElementText(flow_notes_child));
		}
		flow.notes = notes.toString();
		
		for (Node role : (List<Node>)childNodes[1]) 
		{ 
			if (!parseRoleAttributes(role, flow))
			{
				return false;
			}
		}
		
		for (Node msg : (List<Node>)childNodes[2]) 
		{ 
			if (!parseMessageElement(msg, flow.messages, ifIndex)) 
			{
				return false;
			}
		}
        
        for (Node caller : (List<Node>)childNodes[3]) 
        { 
            if (!parseCallerElement(caller, flow.callerObjs))
            {
                return false;
            }
        }	
        // copyCallers runs after every Caller element has been read and before any Step is parsed.
        flow.copyCallers();
		
		for (Node step : (List<Node>)childNodes[4]) 
		{ 
			if (!parseStepElement(step, flow.steps, ifIndex)) 
			{
				return false;
			}
		}
		
		return true;	
	}	

	/**
	 * Every message is prefixed with the class name.
	 */
	public final void setErrorMessage(String msg) 
	{
		this.error = "SipFlowInfoElement " + msg;
	}

    /**
     * Escapes backslash, newline and carriage return so the result has no line breaks, e.g. a line
     * break between a and b becomes a, backslash, n, b.
     */
    public static final String EncodeEscapedString(String data)
    {
        // Backslashes are doubled first; doing it later would also double the backslashes just
        // inserted for the newline and carriage-return escapes.
        return data.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

	/**
	 * Parses one Msg into a new P_SipFlow.Msg and appends it only when every required part is
	 * valid. Attributes come first, then exactly one HDR, HF, SDP and SF, then the optional man,
	 * opt, HC and BC groups.
	 */
	private boolean parseMessageElement(Node messageNode, ArrayList<P_SipFlow.Msg> messages, int ifIndex)
	{
		P_SipFlow.Msg message = new P_SipFlow.Msg();
		
		if (!parseMessageAttributes(messageNode, message))
		{
			return false;
		}
				
		List[] childNodes = XMLHandler.FindNamedChildren(messageNode, new String[] { E_HEADER, E_HEADER_FILLERS, E_SDP, E_SDP_FILLERS, E_FIXED, E_OPTIONAL, E_HEADER_COPIES, E_BODY_COPIES });		
			
		List headerElement = childNodes[0];
		// Zero or several HDR elements are rejected, as is a body that Hexadecimal.Decode cannot
		// parse.
		if (headerElement != null && headerElement.size() == 1)
		{
			try {
				message.header = new String(Hexadecimal.Decode(XMLHandler.GetElementText((Node)headerElement.get(0) )));
			} catch (ParseException ex) {
				setErrorMessage("Header parse: " + ex);
				return false;
			}
		}
		else
		{
			setErrorMessage("Invalid Header Elements");
			return false;			
		}			
		
		List headerFillers = childNodes[1];
		// The single HF element's F children become header fillers; each needs both id and o.
		if (headerFillers != null && headerFillers.size() == 1)
		{			
			for (Node filler : (List<Node>)headerFillers) 
			{ 
				if (!parseFills(filler, message.headerFillers))
				{
					return false;
				}
			}
		}
		else
		{
			setErrorMessage("Invalid Header Filler Elements");
			return false;			
		}
		
		List sdpBody = childNodes[2];
		if (sdpBody != null && sdpBody.size() == 1)
		{
			try {
				message.sdp = new String(Hexadecimal.Decode(XMLHandler.GetElementText((Node)sdpBody.get(0) )));
			} catch (ParseException ex) {
				setErrorMessage("SDP parse: " + ex);
				return false;
			}
		}
		else
		{
			setErrorMessage("Invalid SDP Elements");
			return false;			
		}			
		
		List sdpFillers = childNodes[3];
		// SF follows the same one-element rule as HF and fills the SDP filler list.
		if (sdpFillers != null && sdpFillers.size() == 1)
		{			
			for (Node filler : (List<Node>)sdpFillers) 
			{ 
				if (!parseFills(filler, message.sdpFillers))
				{
					return false;
				}
			}
		}
		else
		{
			setErrorMessage("Invalid Header Elements");
			return false;			
		}
		
		List mandatory = childNodes[4];
		// ISUP groups are optional. Each parsed parameter is then passed to fillIsupParmater of
		// the DefaultSipFlowStore for this flow's interface index.
		if (mandatory != null)
		{			
			for (Node param : (List<Node>)mandatory) 
			{ 
				if (!parseParams(param, message.mandatory))
				{
					return false;
				}
			}
            DefaultSipFlowStore store = DefaultSipFlowStore.Instance(ifIndex);
            for (P_SipFlow.IsupParameter p : message.mandatory)
            {
            	store.fillIsupParmater(p);
            }
		}
		
		List optional = childNodes[5];
		if (optional != null)
		{			
			for (Node param : (List<Node>)optional) 
			{ 
				if (!parseParams(param, message.optional))
				{
					return false;
				}
                DefaultSipFlowStore store = DefaultSipFlowStore.Instance(ifIndex);
                for (P_SipFlow.IsupParameter p : message.optional)
                {
                	store.fillIsupParmater(p);
                }
			}
		}
		
		// header copies
		List headerCopies = childNodes[6];
		// A copy group counts only when exactly one HC element exists; otherwise copies are
		// skipped without an error.
		if (headerCopies != null && headerCopies.size() == 1)
		{			
			for (Node filler : (List<Node>)headerCopies) 
			{ 
				if (!parseCopies(filler, message.headerCopies))
				{
					return false;
				}
			}
		}

		// body copies
		List bodyCopies = childNodes[7];
		if (bodyCopies != null && bodyCopies.size() == 1)
		{			
			for (Node filler : (List<Node>)bodyCopies) 
			{ 
				if (!parseCopies(filler, message.bodyCopies))
				{
					return false;
				}
			}
		}
				
		messages.add(message);
		return true;
	}
	
	/**
	 * Reads one Caller element. Any exception is printed and the caller is dropped, yet the method
	 * still returns true, so a bad caller does not abort the flow.
	 */
	private boolean parseCallerElement(Node callerNode, ArrayList<P_SipFlow.Caller> callers) 
	{
		try
		{
			P_SipFlow.Caller caller = new P_SipFlow.Caller(); 
			
			NamedNodeMap map = callerNode.getAttributes();
		    map.getNamedItem(A_NAME);
	        caller.name = XMLHandler.GetStringAttribute(map, A_NAME, "");
	        caller.spec = XMLHandler.GetStringAttribute(map, A_CALLER, "");
	        try
	        {
	            // A range that fails validation falls back to one call group instead of failing.
	            caller.numCallGroups = (int)XMLHandler.GetLongAttribute(map, A_CALLER_RANGE, 1);
	        }
	        catch (ValidationException x)
	        {
	        	caller.numCallGroups = 1;
	        }
	        // A missing type defaults to the first entry of P_SipFlow.CALLER_CHOICES.
	        caller.type = XMLHandler.GetStringAttribute(map, A_CALLER_TYPE, P_SipFlow.CALLER_CHOICES[0]);
	        // A ValidationException here is not caught by the inner handler; it reaches the outer
	        // catch and the caller is skipped.
	        caller.numSubsPerGroup = (int)XMLHandler.GetLongAttribute(map, A_CALLER_SIZE, 0);
	        // Only caller B has subscribers per group: any other name is forced to 0, and B is
	        // raised to at least 1, e.g. B with s=0 or no s gives 1, A with s=3 gives 0.
	        if (!"B".equals(caller.name))
	        {
	        	caller.numSubsPerGroup = 0;
	        }
	        else if (caller.numSubsPerGroup < 1)
	        {
	        	caller.numSubsPerGroup = 1;
	        }
	        callers.add(caller);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		return true;		
	}
	
	/**
	 * Reads r, p, c, u and e onto a new role; missing attributes keep the Role defaults. A
	 * non-numeric u or e throws inside the try, which prints the trace and drops the role while
	 * still returning true.
	 */
	private boolean parseRoleElement(Node roleNode, ArrayList<P_SipFlow.Role> roles) 
	{
		try {
			
			P_SipFlow.Role role = new P_SipFlow.Role(); 
			
			NamedNodeMap map = roleNode.getAttributes();
		    Node item = map.getNamedItem(A_ROLE);
		    if (item != null)
		    {
		    	role.name = item.getNodeValue();
		    }
		    
		    item = map.getNamedItem(A_PARTY_ID);
		    if (item != null)
		    {
		    	role.partyId = item.getNodeValue();
		    }
		    
		    item = map.getNamedItem(A_ASSIGNED_CALLER);
		    if (item !=  null)
		    {
		    	role.assignedCaller = item.getNodeValue();
		    }
		    
		    item = map.getNamedItem(A_ASSIGNED_SUB);
		    if (item != null)
		    {
		    	role.subIndex = Integer.parseInt(item.getNodeValue());
		    }
		    
		    item = map.getNamedItem(A_ENDING_SUB);
		    if (item != null)
		    {
		    	role.endSubIndex = Integer.parseInt(item.getNodeValue());
		    }
		    
			roles.add(role);
			
		} catch (Exception e) {
			e.printStackTrace();
		
		}							
		
		return true;
	}
	
	/**
	 * Builds a step that inherits the flow's useDefault, reads aid, then its Action and Role
	 * children. A bad aid is printed and leaves actionId at its initial value.
	 */
	private boolean parseStepElement(Node stepNode, ArrayList<P_SipFlow.Step> steps, int ifIndex) 
	{
		P_SipFlow.Step step = new P_SipFlow.Step();
        step.useDefault = flow.useDefault;
			
		try {
			
			NamedNodeMap map = stepNode.getAttributes();
			
			Node item = map.getNamedItem(A_ACTION_ID);
		    if (item != null)
		    {
		        step.actionId = Integer.parseInt(item.getNodeValue());
		    }
		
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		List[] childNodes = XMLHandler.FindNamedChildren(stepNode, new String[] { E_ACTION, E_ROLE });
		
		// Each Action child writes into step.action, so with several only the last remains.
		for (Node action : (List<Node>)childNodes[0]) { 
						
			if (!parseActionElement(action, step, ifIndex))
			{
				return false;			
			}
		}
		
		for (Node role : (List<Node>)childNodes[1]) 
		{ 
			if (!parseRoleElement(role, step.roleObjs))
			{
				return false;
			}
		}
	
		steps.add(step);			
		return true;
	}
	
	/**
	 * Parses an Action into step.action. Attribute errors are printed and the remaining attributes
	 * skipped; failures in roles, messages or property validation return false. Nested Action
	 * children are provisional actions parsed with this same method.
	 */
	boolean parseActionElement(Node actionNode, P_SipFlow.Step step, int ifIndex)
	{
		P_SipFlow.Action action = new P_SipFlow.Action();
        action.useDefault = flow.useDefault;
			
		try {
			
			NamedNodeMap map = actionNode.getAttributes();
			
			Node item = map.getNamedItem(A_ID);
		    if (item != null)
		    {
		        action.id = Integer.parseInt(item.getNodeValue());
		    }
			
			item = map.getNamedItem(A_CLASS_ID);
		    if (item != null)
		    {
		        action.classId = Integer.parseInt(item.getNodeValue());
		    }
		    
		    item = map.getNamedItem(A_NAME);
		    if (item != null)
		    {
		        action.name = item.getNodeValue();
		    }
			
			item = map.getNamedItem(A_INDEX);
		    if (item != null)
		    {
		        action.insertionIndex  = Integer.parseInt(item.getNodeValue());
		    }
			
			// fo and rs set their flags by presence, so a false value is only expressed by leaving
			// them out.
			item = map.getNamedItem(A_FOR_ODC);
		    if (item != null)
		    {
		        action.forOdcOnly = true;
		    }
			
			item = map.getNamedItem(A_REQ_SUPPLEMENTARY);
		    if (item != null)
		    {
		        action.supplementary = true;
		    }			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
				
		List[] childNodes = XMLHandler.FindNamedChildren(actionNode, new String[] { E_NOTES, E_ROLE, E_MESSAGE, E_PROPERTY, E_ACTION });
		
		List notesElement = childNodes[0];
		
		StringBuilder notes = new StringBuilder();
		for (Node action_notes_child : (List<Node>)notesElement) 
		{
			if (notes.length() > 0)
			{
				notes.append("\n");
			}
			notes.append(XMLHandler.GetElementText(action_notes_child));
		}
		action.notes = notes.toString();
		
		for (Node role : (List<Node>)childNodes[1]) 
		{ 
			if (!parseRoleElement(role, action.roleObjs))
			{
				return false;
			}
		}
		
		for (Node msg : (List<Node>)childNodes[2]) 
		{ 
			if (!parseMessageElement(msg, action.messages, ifIndex))
			{
				return false;
			}
		}
			
		for (Node prop : (List<Node>)childNodes[3]) 
		{ 
			// Missing name or value default to empty strings; a validation failure aborts the
			// action with the action name in the error.
			String[] property = {"", ""};
				
			try {
				property[0] = XMLHandler.GetStringAttribute(prop.getAttributes(), A_NAME, "");
				property[1] = XMLHandler.GetStringAttribute(prop.getAttributes(), A_VALUE, "");
			} catch (ValidationException ex) {
					
				setErrorMessage(action.name + " Invalid Action Property: " + ex.getMessage());
				return false;
			}
			action.properties.add(property);
		}
		
		// parseActionElement stores its result in the step it is given, so a temporary step
		// collects each provisional and its action is then moved into the list.
		for (Node provAction : (List<Node>)childNodes[4]) 
		{ 
			P_SipFlow.Step provStep = new P_SipFlow.Step();
						
			if (!parseActionElement(provAction, provStep, ifIndex))
			{
				return false;			
			}
			action.provisionals.add(provStep.action);
		}
		
		step.action=action;
		return true;
	}
	
	/**
	 * Parses the F children of a filler group into id/offset entries; the first entry missing id
	 * or o fails the whole message.
	 */
	private boolean parseFills(Node fillerNode, Collection<P_SipFlow.Filler> fillers) 
	{
		List fills = XMLHandler.FindNamedChildren(fillerNode, new String[] { E_FILLER })[0];
		if( fills != null)
		{
			for (Node fill : (List<Node>)fills) 
			{ 
				P_SipFlow.Filler filler = new P_SipFlow.Filler();
				if(!parseFillerAttributes(fill, filler))
				{
					return false;
				}
				
				fillers.add(filler);
			}
		}
		else
		{
			setErrorMessage("Invalid Filler Elements");
			return false;
		}		
		return true;		
	}
	
	/**
	 * Copy entries reuse the filler parser: id becomes the filler id and o the buffer id, matching
	 * what formatMessages writes.
	 */
	private boolean parseCopies(Node bufferNode, Collection<P_SipFlow.FillerCopyToBuffer> buffers) 
	{
		List copies = XMLHandler.FindNamedChildren(bufferNode, new String[] { E_FILLER })[0];
		if( copies != null)
		{
			for (Node fill : (List<Node>)copies) 
			{ 
				P_SipFlow.Filler filler = new P_SipFlow.Filler();
				if(!parseFillerAttributes(fill, filler))
				{
					return false;
				}
				
				buffers.add(new P_SipFlow.FillerCopyToBuffer(filler.id, filler.offset));
			}
		}
		else
		{
			setErrorMessage("Invalid Copies Elements");
			return false;
		}		
		return true;		
	}
	
	/**
	 * Parses the p children of a man or opt group. id defaults to -1, vr and i to false; each f
	 * child contributes one field value, defaulting to an empty string.
	 */
	private boolean parseParams(Node parmNode, Collection<P_SipFlow.IsupParameter> parms) 
	{
		List parameters = XMLHandler.FindNamedChildren(parmNode, new String[] { E_PARAM })[0];
		if( parameters != null)
		{
			for (Node parameter : (List<Node>)parameters) 
			{ 
				P_SipFlow.IsupParameter p = new P_SipFlow.IsupParameter();
		        NamedNodeMap map = parameter.getAttributes();
		        try
		        {
		            p.id = (int)XMLHandler.GetLongAttribute(map, A_ID, -1);
		            p.variable = XMLHandler.GetBooleanAttribute(map, A_VARIABLE, false);
		            p.optionalEnabled = XMLHandler.GetBooleanAttribute(map, "i", false);
		        }
		        catch (ValidationException x)
		        {
		        	setErrorMessage("param attributes: " + x.toString());
		        	return false;
		        }
		        
		        Node fl;
		        List fields = XMLHandler.FindNamedChildren(parameter, new String[] { E_FIELD })[0];
		        if (fields != null)
		        {
			        // The array is sized from the f children, so a p element with n fields yields
			        // exactly n entries in document order.
			        p.fields = new P_SipFlow.IsupField[fields.size()];
			        for (int i = 0; i < p.fields.length; ++i)
			        {
			            fl = (Node)fields.get(i);
			            P_SipFlow.IsupField f = new P_SipFlow.IsupField();
			            map = fl.getAttributes();
		                try
		                {
		                    f.value = XMLHandler.GetStringAttribute(map, A_VALUE, "");
		                }
				        catch (ValidationException x)
				        {
				        	setErrorMessage("param.field attributes: " + x.toString());
				        	return false;
				        }
			            p.fields[i] = f;
			        }		        	
		        }
		        parms.add(p);
			}
		}
		else
		{
			setErrorMessage("Invalid Filler Elements");
			return false;
		}		
		return true;		
	}
	
	/**
	 * Succeeds only when the id attribute is present and numeric. An exception after id has been
	 * read is printed and leaves the later attributes unread, while still returning true.
	 */
	private boolean parseFlowAttributes(Node flowNode, P_SipFlow flow)
	{
		boolean success = false;
		
		try
		{
			NamedNodeMap map = flowNode.getAttributes();
			
			Node item = map.getNamedItem(A_ID);
		    if (item != null)
		    {
		        flow.id = Integer.parseInt(item.getNodeValue());
		        success = true;
		    }
		    
		    // The mode check uses the id just read, mirroring the writer, which emits m only for
		    // ids below 1.
		    if (flow.id < 1)
			{
			    item = map.getNamedItem(A_SCRIPT_MODE);
			    if (item != null)
			    {
			    	flow.mode = Integer.parseInt(item.getNodeValue());
			    }
			}		    
			
			item = map.getNamedItem(A_IF);
		    if (item != null)
		    {
		        flow.interfaceName = item.getNodeValue();
		    }
		    
			// l must be an integer here; a non-numeric value throws and is handled by the outer
			// catch.
			item = map.getNamedItem(A_LIB);
		    if (item != null)
		    {
		        flow.library = Integer.parseInt(item.getNodeValue());
		    }			
			
			item = map.getNamedItem(A_NAME);
		    if (item != null)
		    {
		        flow.name = item.getNodeValue();
		    }			
			
			item = map.getNamedItem(A_USE_DEFAULT);
		    if (item != null)
		    {
		        flow.useDefault = true;
		    }
		    
			item = map.getNamedItem(A_CONTINUATION);
		    if (item != null)
		    {
		        flow.reset = false;
		    }		    

		    // Reads p0 up to one less than the buffer count; absent entries keep their current
		    // contents.
		    for (int i = 0; i < flow.pasteBuffers.length; i++)
		    {
			    item = map.getNamedItem(A_PASTE_BUFFER+i);
			    if (item != null)
			    {
			        flow.pasteBuffers[i] = item.getNodeValue();
			    }		    	
		    }
		    
			item = map.getNamedItem(A_USER_VALUES);
		    if (item != null)
		    {
		        flow.userFieldsEn = true;
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		return success;
	}	
	
	/**
	 * Appends the l value of a flow-level Role to the flow's role list; a missing l or any
	 * exception returns false and aborts the flow.
	 */
	private boolean parseRoleAttributes(Node roleNode, P_SipFlow sipFlowElement)
	{
		try
		{
			NamedNodeMap map = roleNode.getAttributes();
			Node item = map.getNamedItem(A_LIB);
		    if (item == null)
	    	{
	    		return false;
	    	}
			sipFlowElement.roles.add(item.getNodeValue());
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}		
	}	
	
	/**
	 * Resets the required fields to sentinels, then scans every attribute once by name; unknown
	 * attribute names are ignored.
	 */
	private boolean parseMessageAttributes(Node messageNode, P_SipFlow.Msg message)
	{
		NamedNodeMap map = messageNode.getAttributes();
		int numOfAttributes = map.getLength();
		
		// A defaultId of -1 and an empty typeStr mark the two required attributes, checked after
		// the loop.
		message.defaultId = -1;
		message.from = "";
		message.to = "";
		message.type = -1;
		message.typeStr = "";
		message.name = "";

		Node item;
		String attrName;
		String attrValue;
				
		// NamedNodeMap order is not tied to document order, so a branch may run before or after
		// another attribute it depends on.
		for (int i = 0; i < numOfAttributes; ++i)
		{
			item = map.item(i);
			attrName = item.getNodeName();
			attrValue = item.getNodeValue();
				
			if(attrName.equals(A_FROM))
			{
				message.from = attrValue;
			}
			else if(attrName.equals(A_TO))
			{
				message.to = attrValue;
			}
			else if(attrName.equals(A_ID))
			{
				// A non-numeric id, d or p throws NumberFormatException, which no method here
				// catches, so it propagates out of parseList.
				message.type = Integer.parseInt(attrValue);
			}
			else if(attrName.equals(A_NAME))
			{
				message.name = attrValue;
			}
			else if(attrName.equals(A_MSG_PROTO))
			{
				message.protocol = attrValue;
			}
			else if(attrName.equals(A_MSG_TYPE))
			{
			    message.typeStr = attrValue;
			    try
			    {
			        // protocol may still be unset here if proto has not been visited yet. When
			        // valueOf fails, the catch checks the proto attribute directly: without it the
			        // type is logged and replaced, with it the type from id stays.
			        if (!"isup".equals(message.protocol))
			        {
			    	    message.type = SipMessage.Type.valueOf(attrValue).ordinal(); // attr value must be the name of one of the enums
			        }
			    }
			    catch (java.lang.Exception ex)
			    {
			    	if (null == map.getNamedItem(A_MSG_PROTO))
			    	{
				    	if (flow != null) {
				        	SPLogger.Instance().logPS(flow.interfaceName + "/" + flow.notes + ": SAVED TEST MSG TYPE BAD: " + attrValue);
					    			    		
				    	}
				        message.type = 9999; // don't quit, absorb the error
			    	}
			    }
			}
			else if(attrName.equals(A_NO_HEADER))
			{
				message.allowsHeaders = false;
			}
			else if(attrName.equals(A_NO_SDP))
			{
				message.allowsSdp = false;
			}
			else if(attrName.equals(A_DEFAULT_HEADER))
			{
				message.useDefaultHeaders = false;
			}
			else if(attrName.equals(A_DEFAULT_SDP))
			{
				message.useDefaultSdp = false;
			}
			else if(attrName.equals(A_DEFAULT_ID))
			{
				message.defaultId = Integer.parseInt(attrValue);
			}
			else if(attrName.equals(A_MSG_PROTO_ID))
			{
				message.protoId = Integer.parseInt(attrValue);
			}
			else if(attrName.equals(A_CATEGORY))
			{
				message.category = attrValue;
			}
			else if(attrName.equals(A_ENABLED))
			{
				message.enabled = true;
			}
			else if(attrName.equals(A_MSG_PROV_INSERT))
			{
				message.provInsertable = true;
			}
		}
		// Fails when msg-type is missing or empty, or when d is missing or itself -1.
		if (message.typeStr.length() == 0 || message.defaultId == -1)
		{
			setErrorMessage("One or more mandatory fields are missing");
			return false;					
		}
		return true;
	}	

	
	/**
	 * Requires both id and o as integers, e.g. id=3 o=12 sets id 3 and offset 12, while id=3 alone
	 * fails; other attributes are ignored.
	 */
	private boolean parseFillerAttributes(Node fillerNode, P_SipFlow.Filler filler)
	{
		NamedNodeMap map = fillerNode.getAttributes();
		int numOfAttributes = map.getLength();
		Integer fillerId = null;
		Integer fillerOffset = null;
		
		Node item;
		String attrName;
		String attrValue;
		
		for (int i = 0; i < numOfAttributes; ++i)
		{
			item = map.item(i);
			attrName = item.getNodeName();
			attrValue = item.getNodeValue();
			
			if(attrName.equals(A_ID))
			{
				// A non-numeric value throws NumberFormatException out of this method and up
				// through the parse chain.
				fillerId = Integer.parseInt(attrValue);
			}
			else if (attrName.equals(A_OFFSET))
			{
				fillerOffset = Integer.parseInt(attrValue);
			}
		}
		
		if (fillerId != null && fillerOffset != null)		
		{
			filler.id = fillerId;
			filler.offset = fillerOffset;
		}
		else
		{
			setErrorMessage("One or more mandatory filler attributes are missing");
			return false;
		}
		return true;		
	}
}
