/*
 * Reads a Defaults XML element into in-memory SIP test definitions: flows, actions, scripts,
 * default messages, body templates, parties, and ISUP parameters and messages. It then links them
 * so that each flow and action message carries the header and SDP text and the filler offsets of
 * the default it names. parseElement drives everything: it groups the top-level children by name
 * and hands each group to a private parser that fills one of the shared collections. After
 * parsing, it runs linking passes over those collections. Fillers must be read before any Body or
 * Default, and bodies before defaults, because field parsing looks fillers up by name and defaults
 * splice in body templates by id. The boolean parsers return false on a fatal problem, which stops
 * parseElement at once, while lesser problems are only printed; formatElement writes the parsed
 * state back out as a mix of XML elements and plain text lines.
 */
package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * this class is responsible for recalling SIP message field defaults in an XMLNode 
 *
 */
public class SipDefaultsElement
{
    /**
     * Element and attribute names recognised in the Defaults document. E_ constants name elements
     * and A_ constants name attributes, and every parser below finds its children and attributes
     * through them.
     */
    public static final String E_DOC        = "Defaults";
    public static final String E_DEFAULT   = "Default";

    public static final String A_ID        = "id";
    public static final String A_NAME      = "name";
    
    public static final String E_HEADER_FILLERS    = "Header_Fillers";
    public static final String E_BODY_FILLERS      = "Body_Fillers";
    public static final String E_FILLER            = "filler";
    public static final String E_BODY              = "Body";
    public static final String E_FLOW              = "Flow";
    public static final String E_PARTY             = "Party";
    public static final String E_ACTION            = "Action";
    public static final String E_SCRIPT            = "Script";
    public static final String E_STEP              = "Step";
    public static final String E_CALLER            = "Caller";
    public static final String E_APPLY             = "Apply";
    public static final String E_MESSAGE           = "Message";
    public static final String E_PROPERTY          = "Property";
    public static final String E_NOTES             = "Notes";
    public static final String E_ROLE              = "Role";

    public static final String A_CLASS_ID          = "class-id";
    public static final String A_PROTO_ID          = "prototype-id";
    public static final String A_ODC_ONLY          = "odc-only";
    public static final String A_FOR_ODC           = "for-odc";
    public static final String A_B_LIST            = "b-as-list";
    public static final String A_B_RANGE           = "b-as-range";
    public static final String A_RESET             = "reset";
    
    public static final String A_ROLE              = "role";
    public static final String A_CALLER            = "caller";
    public static final String A_LABEL             = "label";
    public static final String A_CALLER_INFO       = "info";
    public static final String A_PARTY_ID          = "party-id";
    public static final String A_ASSIGNED          = "assigned";
    
    public static final String A_FROM              = "from";
    public static final String A_TO                = "to";
    public static final String A_MSG_TYPE          = "msg-type";
    public static final String A_MSG_PROTO         = "msg-protocol";
    public static final String A_MSG_CAT           = "cat";
    public static final String A_MSG_ENABLER       = "enabler";
    public static final String A_MSG_PROV_INSERT   = "prov-ins";
    public static final String A_DEFAULT_ID        = "default-id";
    public static final String A_MSG_PROTO_ID      = "msg-prototype-id";
    public static final String A_SCRIPT_ID         = "script-id";
    public static final String A_TYPE              = "type";
    public static final String A_COPY              = "copied";
    
    public static final String E_IES        = "information_elements";
    public static final String E_IE         = "information_element";
    public static final String E_SDPS       = "sdp_elements";
    public static final String E_SDP        = "sdp_element";
    public static final String E_FIELDS     = "ie_fields";
    public static final String E_FIELD      = "ie_field";
    public static final String E_BODY_TEMPLATES = "body_part_templates";
    public static final String E_BODY_TEMPLATE = "body_part";
    
    public static final String A_BODY_ID   = "body-id";

    public static final String A_VALUE     = "value";
    
    public static final String E_ISUP_PARAMETER  = "parameter";
    public static final String E_ISUP_MESSAGE    = "message";
    
    /**
     * Letters given to Apply roles whose caller attribute is present but empty. The number of
     * roles already on the step picks the letter, so with two roles already present the new role
     * gets "C"; with five or more it keeps the empty caller.
     */
    public static final String[] CALLER_CONVERTER   = { "A", "B", "C", "D", "E" };
    /**
     * Two-way map between party ids and the role names taken from each Party element's first Notes
     * text; parsePartyElement fills both maps together, and a repeated key replaces the earlier
     * entry.
     */
    final HashMap<String, String> roleToPartyId = new HashMap<String, String>();
    final HashMap<String, String> partyIdToRole = new HashMap<String, String>();
    /**
     * Parsed Flow, Action and Script elements in document order; the linking passes in
     * parseElement walk these lists only after all elements have been parsed.
     */
    final List<P_SipFlow> flows = new ArrayList<P_SipFlow>();
    final List<P_SipFlow.Action> actions = new ArrayList<P_SipFlow.Action>();
    final List<P_SipFlow.Script> scripts = new ArrayList<P_SipFlow.Script>();
    /**
     * Default messages keyed by their id attribute; flow and action messages copy header, SDP,
     * fillers and body-part lists from here using their default-id.
     */
    final TreeMap<Integer, SipMessage> defaultMessages = new TreeMap<Integer, SipMessage>();
    /**
     * ISUP parameters keyed by id. They are filled before any ISUP message is parsed, because
     * IsupMessage.ParseMessage receives this index.
     */
    final TreeMap<Integer, P_SipFlow.IsupParameter> isupParamIndex = new TreeMap<Integer, P_SipFlow.IsupParameter>();
    /**
     * ISUP messages keyed by defaultId; flow messages whose protocol is "isup" take their type,
     * name and mandatory and optional lists from here.
     */
    final TreeMap<Integer, P_SipFlow.Msg> isupMsgIndex = new TreeMap<Integer, P_SipFlow.Msg>();
    /**
     * Body templates parsed from Body elements, keyed by id. parseDefaultElement splices their SDP
     * into a default through insertBody, so they must be complete before any Default is parsed.
     */
    final TreeMap<Integer, SipMessage> bodyTemplates = new TreeMap<Integer, SipMessage>();
    /**
     * The same body templates rebuilt as P_SipFlow.Msg objects that allow SDP only and have an
     * empty header.
     */
    final TreeMap<Integer, P_SipFlow.Msg> bodyTemplates2 = new TreeMap<Integer, P_SipFlow.Msg>();
   
    /**
     * Fillers from Header_Fillers and Body_Fillers, each indexed both by numeric id and by name.
     * The by-name maps resolve "parameter" fields in parseIeFieldAttributes, and a later filler
     * with the same id or name replaces the earlier one.
     */
    final HashMap<Integer, SipFiller> headerFillers = new HashMap<Integer, SipFiller>();
    final HashMap<String, SipFiller> headerFillersByName = new HashMap<String, SipFiller>();
    final HashMap<Integer, SipFiller> bodyFillers = new HashMap<Integer, SipFiller>();
    final HashMap<String, SipFiller> bodyFillersByName = new HashMap<String, SipFiller>();
    
    /**
     * Last message set through setErrorMessage. It is null until the first failure and is not
     * cleared by a later successful parse.
     */
    private String error;
    
    /**
     * Writes the dump into a fresh builder; see the overload for the layout.
     */
    public final String formatElement()
    {
        return formatElement(new StringBuilder());
    }
    
    /**
     * Appends a readable dump of everything parsed to sb and returns the whole builder content. It
     * writes flows with their roles and messages, then body templates and default messages with
     * their header and SDP display text, then actions and scripts. Body templates and defaults
     * come out sorted by id because they are stored in TreeMaps.
     */
    public final String formatElement(StringBuilder sb)
    {
        XMLHandler.OpenElement(sb, E_DOC);
        for (P_SipFlow f : flows) 
        {
            XMLHandler.OpenElement(sb, E_FLOW);
            XMLHandler.FormatAttribute(sb, A_PROTO_ID, f.id);
            for (String r : f.roles) 
            {
                XMLHandler.FormatElement(sb, E_ROLE, r, true);
            }
            
            for (P_SipFlow.Msg m : f.messages) 
            {
                XMLHandler.FormatElement(sb, E_MESSAGE, m.toString(), true);
            }
        }
        for (SipMessage d : bodyTemplates.values()) 
        {
            XMLHandler.OpenElement(sb, E_BODY);
            XMLHandler.FormatAttribute(sb, A_ID, d.defaultId);
            XMLHandler.FormatAttribute(sb, A_NAME, d.name);
            // Header and SDP text come from SipMessage's own display methods, separated by a blank
            // line and an SDP label.
            sb.append(d.displayHeader());
            sb.append("\n\nSDP\n" + d.displaySdp());
            
            XMLHandler.CloseElement(sb, E_DEFAULT);
        }
        for (SipMessage d : defaultMessages.values()) 
        {
            XMLHandler.OpenElement(sb, E_DEFAULT);
            XMLHandler.FormatAttribute(sb, A_ID, d.defaultId);
            XMLHandler.FormatAttribute(sb, A_NAME, d.name);
            sb.append(d.displayHeader());
            sb.append("\n\nSDP\n" + d.displaySdp());
            
            XMLHandler.CloseElement(sb, E_DEFAULT);
        }
        for (P_SipFlow.Action a : actions) 
        {
            // Actions and scripts are written as plain text lines that start with their id and
            // notes, followed by their nested roles, messages and properties.
            sb.append("\n\nACTION:" + a.id + ": " + a.notes);
            for (P_SipFlow.Role r : a.roleObjs) 
            {
                // Each role is shown as its name and party id joined by a hyphen, so role A with
                // party id 1 prints as "A-1".
                XMLHandler.FormatElement(sb, E_ROLE, r.name + "-" + r.partyId, true);
            }
            for (P_SipFlow.Msg m: a.messages) 
            {
                XMLHandler.FormatElement(sb, E_MESSAGE, m.toString(), true);
            }
            for (String[] property : a.properties) 
            {
                // A property becomes a self-closing Property element with name and value
                // attributes; the closing " />" is appended by hand after the attributes.
                XMLHandler.StartElement(sb, E_PROPERTY);
                XMLHandler.FormatAttribute(sb, A_NAME, property[0]);
                XMLHandler.FormatAttribute(sb, A_VALUE, property[1]);
                sb.append(" />\n");
            }
        }

        for (P_SipFlow.Script s: scripts) 
        {
            sb.append("\n\nScript:" + s.id + ": " + s.notes);
            for (P_SipFlow.Caller c: s.callerObjs) 
            {
                sb.append("\nCaller: " + c.name + "-" + c.spec);
            }
            for (P_SipFlow.Step st : s.steps) 
            {
                // Steps show only the id of the action they refer to, not the linked action's
                // content.
                sb.append("\nStep: " + st.actionId);
            }
        }

        XMLHandler.CloseElement(sb, E_DOC);
        return sb.toString();
    }
    
    /**
     * Returns the last error recorded, or null if none was set. Some parsers return false without
     * setting a message, and then this still holds whatever was set before.
     */
    public final String getErrorMessage()
    {
        return error;
    }

    /** Parse a Defaults element and link its messages, actions and scripts
     * 
     * @param xmlElement : an XML element with children
     * @return true if the parse was successful
     */
    public final boolean parseElement(Node xmlElement)
    {
        // A null node is reported both through the error message and on standard output.
        if (null == xmlElement)
        {
            setErrorMessage("null Element node");
            System.out.println("null Element node");
            return false;
        }
        
        // Only an element named exactly Defaults is parsed; any other name fails with an error
        // message.
        if (xmlElement.getNodeName().equals(E_DOC))
        {
          // Children are grouped by name in the order of this array, so elements[0] holds
          // Header_Fillers, elements[2] Flow and elements[9] the ISUP message elements. The
          // processing order below follows these indexes and matters: fillers feed field parsing,
          // bodies feed defaults, and ISUP parameters feed ISUP messages.
          List<Node>[] elements = XMLHandler.FindNamedChildren(xmlElement, new String[] { E_HEADER_FILLERS, E_BODY_FILLERS, E_FLOW, E_ACTION, E_SCRIPT, E_BODY, E_DEFAULT, E_PARTY, E_ISUP_PARAMETER, E_ISUP_MESSAGE });

          // Get Header Fillers
          for (Node hf : elements[0]) 
          {
              // Fillers go first because ie_field parsing in Body and Default elements resolves
              // "parameter" names against them while the text is being built.
              parseHeaderFillers(hf);
          }
          
          // Get Body Fillers
          for (Node bf : elements[1]) 
          {
              parseBodyFillers(bf);
          }
          // Get all Flows
          for (Node f: elements[2])
          {
              // Flows, actions and scripts are only stored at this point. Their messages are
              // filled from defaults by the linking passes further down, so they may refer to
              // Default elements that are parsed after them.
              if (!parseFlowElement(f))
              {
                  return false;
              }
          }

          // Get all Actions
          for (Node f: elements[3])
          {
              if (!parseActionElement(f))
              {
                  return false;
              }
          }

          // Get all Scripts
          for (Node f: elements[4])
          {
              if (!parseScriptElement(f))
              {
                  return false;
              }
          }

          // Get all Default Bodys
          for (Node b: elements[5])
          {
              // Bodies must be parsed before defaults, because an information_element with a
              // body-id in a Default is resolved against bodyTemplates at parse time, and an
              // unknown id fails the whole parse.
              if (!parseBodyElement(b))
              {
                  return false;
              }
          }
          
          // Get all Default Messages
          for (Node d: elements[6])
          {
              if (!parseDefaultElement(d))
              {
                  return false;
              }
          }

          // Get all Party
          for (Node p: elements[7])
          {
              // Party elements only fill the role and party-id maps; the linking passes below do
              // not consult them.
              if (!parsePartyElement(p))
              {
                  return false;
              }
          }

          // Get all ISUP Parameters
          for (Node parm: elements[8])
          {
              // A null result means the parameter failed to parse. The reason is taken from
              // IsupParameter's static Error and the whole parse stops.
              P_SipFlow.IsupParameter iparm = IsupParameter.ParseParameter(parm);
              if (null == iparm)
              {
                  setErrorMessage("IsupParam: " + IsupParameter.Error);
                  return false;
              }
              isupParamIndex.put(iparm.id, iparm);
          }
          
          // Get all ISUP Messages
          for (Node msg: elements[9])
          {
              // Each ISUP message is parsed against the parameter index built just above and
              // stored under its defaultId, replacing any earlier message with the same id.
              P_SipFlow.Msg imsg = IsupMessage.ParseMessage(msg, isupParamIndex);
              if (null == imsg)
              {
                  setErrorMessage("IsupMsg: " + IsupMessage.Error);
                  return false;
              }
              isupMsgIndex.put(imsg.defaultId, imsg);
          }
          
          // Build Body Templates
          for (int b : bodyTemplates.keySet())
          {
              // Converts each body template into an SDP-only P_SipFlow.Msg, copying every SDP
              // filler as a new id and offset pair.
              SipMessage sm = bodyTemplates.get(b);
              if (null != sm)
              {
                  P_SipFlow.Msg msg = new P_SipFlow.Msg();
                  msg.name = sm.name;
                  msg.allowsHeaders = false; msg.header = "";
                  msg.allowsSdp = true; msg.sdp = sm.sdp;
                  for (SipFiller f : sm.sdpFillers)
                  {
                      msg.sdpFillers.add(new P_SipFlow.Filler(f.id, f.offset));
                  }
                  bodyTemplates2.put(b, msg);
              }
              else
              {
                  System.out.println("DEFAULT BODY TEMPLATE NOT FOUND: action=" + b);
              }
            
          }
          // Build Flows
          for (P_SipFlow flow : flows)
          {
              // Linking pass for flows. A message whose protocol equals "isup" (compared
              // case-sensitively) is completed from isupMsgIndex; any other message, including one
              // with no protocol, is completed from defaultMessages. Both lookups use the
              // message's default-id.
              for (P_SipFlow.Msg msg : flow.messages)
              {
                  if ("isup".equals(msg.protocol))
                  {
                      // The ISUP source supplies the type and name, and its mandatory and optional
                      // lists are appended to whatever the message already holds.
                      P_SipFlow.Msg src = isupMsgIndex.get(msg.defaultId);
                      msg.type = src.type;
                      msg.name = src.name;
                      msg.mandatory.addAll(src.mandatory);
                      msg.optional.addAll(src.optional);
                  }
                  else
                  {
                      SipMessage sm = defaultMessages.get(msg.defaultId);
                      if (null != sm)
                      {
                          // A name given on the Message element is kept; only an empty name is
                          // replaced by the default's name.
                          if (msg.name.length() == 0) msg.name = sm.name; 
                          // Headers and SDP count as allowed only when the default has non-empty
                          // text for them, but the text is copied even when it is empty or null.
                          msg.allowsHeaders = (null != sm.header && sm.header.length() > 0);
                          msg.header = sm.header;
                          // Filler offsets are positions in the header or SDP text, and they stay
                          // valid because that text is copied unchanged.
                          for (SipFiller f : sm.headerFillers)
                          {
                              msg.headerFillers.add(new P_SipFlow.Filler(f.id, f.offset));
                          }
                          msg.allowsSdp = (null != sm.sdp && sm.sdp.length() > 0); 
                          msg.sdp = sm.sdp;
                          for (SipFiller f : sm.sdpFillers)
                          {
                              msg.sdpFillers.add(new P_SipFlow.Filler(f.id, f.offset));
                          }
  
                          // Body-part references are appended to the message's existing list
                          // rather than replacing it.
                          if (sm.bodyTemplates.size() > 0)
                          {
                              msg.bodyTemplates.addAll(sm.bodyTemplates);
                          }
                      }
                      else
                      {
                          // A message whose default-id has no Default is only printed, with its
                          // index in the flow, category, type name and id. The parse still
                          // succeeds, and the message stays as parsed.
                          System.out.println("DEFAULT MESSAGE NOT FOUND: flow=" + flow.id + " msg=" + flow.messages.indexOf(msg) + "/" + msg.category + "/" + msg.typeStr + " id=" + msg.defaultId);
                      }
                  }
              }
          }
          
          // Build Actions
          for (P_SipFlow.Action a : actions)
          {
              // Linking pass for actions. It copies data the same way as for non-ISUP flow
              // messages but has no ISUP branch, so every action message is looked up in
              // defaultMessages.
              for (P_SipFlow.Msg m : a.messages)
              {
                  SipMessage sm = defaultMessages.get(m.defaultId);
                  if (null != sm)
                  {
                      if (m.name.length() == 0) m.name = sm.name; 
                      m.allowsHeaders = (null != sm.header && sm.header.length() > 0);
                      m.header = sm.header;
                      for (SipFiller f : sm.headerFillers)
                      {
                          m.headerFillers.add(new P_SipFlow.Filler(f.id, f.offset));
                      }
                      m.allowsSdp = (null != sm.sdp && sm.sdp.length() > 0); 
                      m.sdp = sm.sdp;
                      for (SipFiller f : sm.sdpFillers)
                      {
                          m.sdpFillers.add(new P_SipFlow.Filler(f.id, f.offset));
                      }

                      if (sm.bodyTemplates.size() > 0)
                      {
                          m.bodyTemplates.addAll(sm.bodyTemplates);
                      }
                  }
                  else
                  {
                      // As with flows, a missing default is printed and the action message is kept
                      // without header or SDP data.
                      System.out.println("DEFAULT MESSAGE NOT FOUND: action=" + a.id + " msg=" + a.messages.indexOf(m) + "/" + m.category + "/" + m.typeStr + " id=" + m.defaultId);
                  }
              }
          }
          
          // Linking pass for scripts: each step is tied to the first action whose id equals the
          // step's action id, and that action's roles are merged into the step's roles.
          for (P_SipFlow.Script s : scripts)
          {
              for (P_SipFlow.Step step : s.steps)
              {
                  for (P_SipFlow.Action a : actions)
                  {
                      if (a.id == step.actionId) 
                      {
                          step.action = a;
                          // Merge example: an action has roles A (party 1) and B (party 2), and
                          // the step applies only B with party 7. B's party id becomes 2, and a
                          // new role built from A is appended, leaving the step with B and then A.
                          for (P_SipFlow.Role r : a.roleObjs)
                          {
                              boolean rolePassThru = true;
                              for (P_SipFlow.Role r2: step.roleObjs)
                              {
                                  if (r2.name.equals(r.name))
                                  {
                                      // A role named both on the step and on the action takes the
                                      // action's party id, overriding the value from Apply.
                                      r2.partyId = r.partyId;
                                      rolePassThru = false;
                                      break;
                                  }
                              }
                              
                              if (rolePassThru)
                              {
                                  step.roleObjs.add(new P_SipFlow.Role(r));
                              }
                          }
                          // Stops at the first matching action, so a later action with the same id
                          // is never linked to a step.
                          break;
                      }
                  }
              }
          }
          return true;
        }
        else
        {
            setErrorMessage("Not a Defaults element node");
            return false;
        }
    }
    
    /**
     * Builds one P_SipFlow from a Flow element. prototype-id is required, Notes texts are joined
     * one per line, each Role needs a label, and each Message must pass parseMessageAttributes.
     * Any failure drops the flow and stops the parse.
     */
    private boolean parseFlowElement(Node flowElement)
    {
        P_SipFlow flow = new P_SipFlow();
        if (!parseFlowAttributes(flowElement, flow))
        {
            return false;
        }
        
        // Used only for the flow with id 999: maps each message key to the index of the message
        // that used it, so repeated keys can be reported.
        HashMap<Integer, Integer> nonversions = new HashMap<Integer, Integer>();
        List<Node>[] elements = XMLHandler.FindNamedChildren(flowElement, new String[] { E_NOTES, E_ROLE, E_MESSAGE });
        List<Node> notes = elements[0];
        StringBuilder sb = new StringBuilder();
        
        for (Node note : notes)
        {
            sb.append(XMLHandler.GetElementText(note));
            sb.append("\n");
        }
        flow.notes = sb.toString();
        
        for (Node roleElement: elements[1])
        {
            if (!parseRoleAttributes(roleElement, flow))
            {
                return false;
            }
        }
        HashMap<Integer, P_SipFlow.Msg> fmtypes = new HashMap<Integer, P_SipFlow.Msg>();
        for (Node messageElement: elements[2])
        {
            P_SipFlow.Msg msg = new P_SipFlow.Msg();
            if (!parseMessageAttributes(messageElement, msg))
            {
                return false;
            }
            // Only the flow whose id is 999 gets this duplicate-key check; a repeat is logged as a
            // warning and the message is still added.
            if (flow.id == 999)
            {
                //The Key Type+Id must be unique
                if (msg.allowsHeaders || msg.allowsSdp)
                {
                    // put returns the index stored earlier for the same key; the new index is
                    // flow.messages.size() because the message has not been added yet. A repeat is
                    // logged unless the earlier index was 10 or 38 to 40, so a message repeating
                    // the key of the message at index 39 is not logged.
                    Integer oldIndex = nonversions.put(msg.getKey(), flow.messages.size());
                    if (null != oldIndex && oldIndex != 10 && (oldIndex < 38 || oldIndex > 40)) // ISUP and Fax
                    {
                        SPLogger.Instance().logPW("SDE.parseFlow: Duplicate Super Flow Message FOUND!" + oldIndex + " for " + msg.typeStr + "/" + msg.defaultId);
                    }
                }
            }
            // Messages with a positive msg-prototype-id are indexed by it; a repeated id replaces
            // the earlier message in the map and is printed. The flow's protoTypeIds is set only
            // if at least one message has such an id.
            if (msg.protoId > 0)
            {
                    Object old = fmtypes.put(msg.protoId, msg);
                    if (null != old)
                    {
                        System.out.println("SDE.parseFlow: Duplicate Prototype ID for Message FOUND for " + msg.typeStr + "/" + msg.protoId);
                    }
                flow.protoTypeIds = fmtypes;
            }
            flow.messages.add(msg);
        }
        flows.add(flow);
        return true;
    }

    /**
     * Builds a P_SipFlow.Action. prototype-id is required, and a missing one returns false without
     * an error message. A non-numeric number attribute throws inside the try, and the exception is
     * printed and turned into false.
     */
    private boolean parseActionElement(Node actionElement)
    {
        P_SipFlow.Action action = new P_SipFlow.Action();

        try
        {
            NamedNodeMap attributes = actionElement.getAttributes();
            Node n;
            n = attributes.getNamedItem(A_PROTO_ID);
            if (null == n) return false;
            action.id = Integer.parseInt(n.getNodeValue());
            
            n = attributes.getNamedItem(A_CLASS_ID);
            if (null != n)
            {
                action.classId = Integer.parseInt(n.getNodeValue());
            }

            n = attributes.getNamedItem(A_ODC_ONLY);
            if (null != n)
            {
                // odc-only is stored inverted, so odc-only="true" makes the action
                // non-supplementary. Boolean.parseBoolean treats any text other than "true"
                // (ignoring case) as false, and an absent attribute leaves supplementary
                // unchanged.
                action.supplementary = !Boolean.parseBoolean(n.getNodeValue());
            }

            n = attributes.getNamedItem(A_B_LIST);
            if (null != n)
            {
                action.bAsList = Boolean.parseBoolean(n.getNodeValue());
            }

            n = attributes.getNamedItem(A_B_RANGE);
            if (null != n)
            {
                action.bAsRange = Boolean.parseBoolean(n.getNodeValue());
            }

            n = attributes.getNamedItem(A_FOR_ODC);
            if (null != n)
            {
                action.forOdcOnly = Boolean.parseBoolean(n.getNodeValue());
            }
        }
        catch (Exception e) { e.printStackTrace(); return false; }
        
        List<Node>[] elements = XMLHandler.FindNamedChildren(actionElement, new String[] { E_NOTES, E_ROLE, E_MESSAGE, E_PROPERTY });
        List<Node> notes = elements[0];
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // The first Notes element becomes the action's name, and any further Notes are joined one
        // per line into notes; with no Notes, the name is left unchanged.
        for (Node note : notes)
        {
            if (first)
            {
                action.name = XMLHandler.GetElementText(note);
                first = false;
            }
            else
            {
                sb.append(XMLHandler.GetElementText(note));
                sb.append("\n");
            }
        }
        action.notes = sb.toString();
        
        for (Node roleElement: elements[1])
        {
            // Action roles use the Role-list parser, where label, party-id and assigned are all
            // optional.
            if (!parseRoleAttributes(roleElement, action.roleObjs))
            {
                return false;
            }
        }
        HashMap<Integer, P_SipFlow.Msg> fmtypes = new HashMap<Integer, P_SipFlow.Msg>();
        for (Node messageElement: elements[2])
        {
            P_SipFlow.Msg msg = new P_SipFlow.Msg();
            if (!parseMessageAttributes(messageElement, msg))
            {
                return false;
            }
            action.messages.add(msg);
            // Uses the same prototype-id indexing as parseFlowElement, except that the message is
            // already in the action's list before it is indexed.
            if (msg.protoId > 0)
            {
                    Object old = fmtypes.put(msg.protoId, msg);
                    if (null != old)
                    {
                        System.out.println("SDE.parseFlow: Duplicate Prototype ID for Action Message FOUND," + msg.typeStr + "/" + msg.protoId + " in Action/" + action.id);
                    }
                action.protoTypeIds = fmtypes;
            }
        }

        // Each Property becomes a two-element name and value array, with empty strings for missing
        // attributes. A ValidationException from XMLHandler fails the action and names the action
        // in the error message.
        for (Node n: elements[3])
        {
            String[] p = new String[2];
            
            try
            {
                p[0] = XMLHandler.GetStringAttribute(n.getAttributes(), A_NAME, "");
                p[1] = XMLHandler.GetStringAttribute(n.getAttributes(), A_VALUE, "");
            }
            catch (ValidationException ve)
            {
                setErrorMessage(action.name + " Invalid Action Property: " + ve.getMessage());
                return false;
            }
            action.properties.add(p);
        }
        actions.add(action);
        return true;
    }

    /**
     * Builds a P_SipFlow.Script. script-id is required, and the odc-only, for-odc and reset flags
     * get explicit values when their attributes are absent.
     */
    private boolean parseScriptElement(Node scriptElement)
    {
        P_SipFlow.Script script = new P_SipFlow.Script();

        try
        {
            NamedNodeMap attributes = scriptElement.getAttributes();
            Node n;
            n = attributes.getNamedItem(A_SCRIPT_ID);
            if (null == n) return false;
            script.id = Integer.parseInt(n.getNodeValue());
            
            n = attributes.getNamedItem(A_ODC_ONLY);
            if (null != n)
            {
                // As with actions, odc-only is inverted into supplementary.
                script.supplementary = !Boolean.parseBoolean(n.getNodeValue());
            }
            else
            {
                script.supplementary = true; // no odc-only attribute: treated as supplementary
            }
            n = attributes.getNamedItem(A_FOR_ODC);
            if (null != n)
            {
                script.forOdcOnly = Boolean.parseBoolean(n.getNodeValue());
            }
            else
            {
                script.forOdcOnly = false; // no for-odc attribute: not limited to ODC
            }
            n = attributes.getNamedItem(A_RESET);
            if (null != n)
            {
                script.reset = Boolean.parseBoolean(n.getNodeValue());
            }
            else
            {
                script.reset = true; // no reset attribute: reset by default
            }
        }
        catch (Exception e) { e.printStackTrace(); return false; }
        
        List<Node>[] elements = XMLHandler.FindNamedChildren(scriptElement, new String[] { E_NOTES, E_CALLER, E_STEP });
        List<Node> notes = elements[0];
        StringBuilder sb = new StringBuilder();
        
        for (Node note : notes)
        {
            sb.append(XMLHandler.GetElementText(note));
            sb.append("\n");
        }
        script.notes = sb.toString();
        
        for (Node callerElement: elements[1])
        {
            if (!parseCallerAttributes(callerElement, script))
            {
                return false;
            }
        }
        // Steps keep document order. Each step's Apply children become its roles here, before the
        // script linking pass in parseElement merges in the action's roles.
        for (Node stepElement: elements[2])
        {
            P_SipFlow.Step step = new P_SipFlow.Step();
            if (!parseStepAttributes(stepElement, step))
            {
                return false;
            }
            script.steps.add(step);
        }
        scripts.add(script);
        return true;
    }

    /**
     * Builds a default SipMessage from a Default element. information_elements becomes the header
     * text and its fillers, sdp_elements the SDP text and its fillers, and body_part_templates a
     * list of id and name pairs. Each group is used only when exactly one such child exists;
     * otherwise that part keeps its SipMessage value.
     */
    private boolean parseDefaultElement(Node defaultsElement)
    {
        SipMessage def = new SipMessage();
        
        if (!parseDefaultAttributes(defaultsElement, def))
        {
            return false;
        }
        
        // Note that the order below matches E_IES, E_SDPS, & E_BODY_TEMPLATES 
        String[] patterns = new String[] { E_IES, E_SDPS, E_BODY_TEMPLATES };
        List<Node>[] elements = XMLHandler.FindNamedChildren(defaultsElement, patterns);
        // element indexes patterns: 0 for header, 1 for SDP, 2 for body templates. Each pass
        // starts with its own empty builder, so filler offsets count from the start of that part
        // only.
        for (int element=0; element < patterns.length; element++)
        {
            StringBuilder sb = new StringBuilder();
            if (elements[element].size() == 1) 
            {
                if (element == 2) //BODY TEMPLATES
                {
                    String[] bpatterns = new String[] { E_BODY_TEMPLATE};
                    List<Node>[] belements = XMLHandler.FindNamedChildren(elements[element].get(0), bpatterns);
                    for (Node bpElement: belements[0])
                    {
                        // Each body_part adds an id and name pair to def.bodyTemplates; body parts
                        // add nothing to the builder text.
                        if (!parseBodyPartAttributes(bpElement, element == 0, sb, def.bodyTemplates))
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    // Fillers collected while the text is built; their offsets point into sb.
                    ArrayList<SipFiller> fillers = new ArrayList<SipFiller>();
                    for (Node ie: elements[element])
                    {
                        String[] ipatterns = new String[] { E_IE };
                        // Only the single matching group element is searched, so with exactly one
                        // group the enclosing loop body runs once.
                        List<Node>[] ielements = XMLHandler.FindNamedChildren(elements[element].get(0), ipatterns);
                        for (Node i: ielements[0])
                        {
                            // An information_element with a body-id splices that body template's
                            // SDP into the text at this point, before its own fields are
                            // processed. An unknown id, or a non-numeric one caught below, fails
                            // the default.
                            Node bodyId = i.getAttributes().getNamedItem(A_BODY_ID);
                            try
                            {
                                if (null != bodyId)
                                {
                                    int id = Integer.parseInt(bodyId.getNodeValue());
                                    SipMessage body = bodyTemplates.get(id);
                                    if (null == body)
                                    {
                                        System.out.println("Msg: " + def.name + " Unknown Body-id: " + id);
                                        return false;
                                    }
                                    else
                                    {
                                        insertBody(sb, fillers, body);
                                    }
                                }
                            }
                            catch (Exception e) { System.out.println("Failed to insert Body Template: " + e); System.out.println("Msg: " + def.name + " Body-Node: " + bodyId); e.printStackTrace(); return false; }

                            String[] fpatterns = new String[] { E_FIELDS };
                            List<Node>[] felements = XMLHandler.FindNamedChildren(i, fpatterns);
                            // Fields are read only when the information_element has exactly one
                            // ie_fields child. They are appended in order, and element == 0 makes
                            // the field parser resolve parameters against header fillers instead
                            // of body fillers.
                            if (felements[0].size() == 1)
                            {
                                String[] epatterns = new String[] { E_FIELD };
                                List<Node>[] fielements = XMLHandler.FindNamedChildren(felements[0].get(0), epatterns);
                                for (Node f : fielements[0])
                                {
                                    if (!parseIeFieldAttributes(f, element == 0, sb, fillers))
                                    {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    // The finished text and fillers go to the header for information_elements and
                    // to the SDP for sdp_elements.
                    if (element == 0) 
                    {
                        def.header = sb.toString();
                        def.headerFillers = fillers;
                    }
                    else if (element == 1) 
                    {
                        def.sdp = sb.toString();
                        def.sdpFillers = fillers;
                    }
                }
            }
            // No Else: simply use the defaults (which may be just blank)
            defaultMessages.put(def.defaultId, def);
        }
        return true;
    }
    
    /**
     * Builds a body template from a Body element using only its information_elements, whose fields
     * are resolved against body fillers. The template is stored only when exactly one
     * information_elements child exists; otherwise nothing is stored and the method still returns
     * true.
     */
    private boolean parseBodyElement(Node defaultsElement)
    {
        SipMessage def = new SipMessage();
        
        if (!parseDefaultAttributes(defaultsElement, def))
        {
            return false;
        }
        
        // Note that the order below matches E_IES 
        String[] patterns = new String[] { E_IES };
        List<Node>[] elements = XMLHandler.FindNamedChildren(defaultsElement, patterns);

        StringBuilder sb = new StringBuilder();
        if (elements[0].size() == 1) 
        {
            ArrayList<SipFiller> fillers = new ArrayList<SipFiller>();
            for (Node ie: elements[0])
            {
                String[] ipatterns = new String[] { E_IE };
                List<Node>[] ielements = XMLHandler.FindNamedChildren(elements[0].get(0), ipatterns);
                for (Node i: ielements[0])
                {
                    String[] fpatterns = new String[] { E_FIELDS };
                    List<Node>[] felements = XMLHandler.FindNamedChildren(i, fpatterns);
                    if (felements[0].size() == 1)
                    {
                        String[] epatterns = new String[] { E_FIELD };
                        List<Node>[] fielements = XMLHandler.FindNamedChildren(felements[0].get(0), epatterns);
                        for (Node f : fielements[0])
                        {
                            if (!parseIeFieldAttributes(f, false, sb, fillers))
                            {
                                return false;
                            }
                        }
                    }
                }
                def.sdp = sb.toString();
                def.sdpFillers = fillers;
                // Keyed by the Body's id attribute, which defaults to 0 when absent, so bodies
                // without an id share key 0 and the last one wins.
                bodyTemplates.put(def.defaultId, def);
            }
        }
        return true;
    }

    /**
     * Registers every filler child of a Header_Fillers element; the copied flag defaults to false
     * here and to true in parseBodyFillers.
     */
    private void parseHeaderFillers(Node header)
    {
        String[] xmlElementNames = new String[] { E_FILLER };
        List<Node>[] elements = XMLHandler.FindNamedChildren(header, xmlElementNames);
        for (Node filler : elements[0])
        {
            SipFiller f = parseFiller(filler, false);
            headerFillers.put(f.id, f);
            headerFillersByName.put(f.name, f);
        }
    }

    private void parseBodyFillers(Node body)
    {
        String[] xmlElementNames = new String[] { E_FILLER };
        List<Node>[] elements = XMLHandler.FindNamedChildren(body, xmlElementNames);
        for (Node filler : elements[0])
        {
            SipFiller f = parseFiller(filler, true);
            bodyFillers.put(f.id, f);
            bodyFillersByName.put(f.name, f);
        }
    }

    /**
     * Reads one filler: id, name and type default to 0 and empty strings, and copied defaults to
     * the given value. An exception from XMLHandler is printed and produces null.
     */
    private SipFiller parseFiller(Node filler, boolean defCopied)
    {
        try
        {
            NamedNodeMap attributes = filler.getAttributes();
            Long id = XMLHandler.GetLongAttribute(attributes, A_ID, 0L);
            String name = XMLHandler.GetStringAttribute(attributes, A_NAME, "");
            String type = XMLHandler.GetStringAttribute(attributes, A_TYPE, "");
            Boolean copied = XMLHandler.GetBooleanAttribute(attributes, A_COPY, defCopied);
            return new SipFiller(id.intValue(), name, type, copied.booleanValue());
        }
        catch (Exception e) { e.printStackTrace(); return null; }
    }
    
    /**
     * Reads a Party element. party-id is required, and the text of the first Notes child is the
     * role name. Both maps are updated only when a Notes child exists; a Party without one is
     * accepted but stores nothing.
     */
    private boolean parsePartyElement(Node element)
    {
        String[] p = new String[2];
        try
        {
            Node n = element.getAttributes().getNamedItem(A_PARTY_ID);
            if (null == n) return false;
            p[0] = n.getNodeValue();
        }
        catch (Exception e) { e.printStackTrace(); return false; }

        List<Node>[] elements = XMLHandler.FindNamedChildren(element, new String[] { E_NOTES });
        List<Node> notes = elements[0];
        Iterator<Node> it = notes.iterator();
        if (it.hasNext())
        {
            Node note = it.next();
            String notestr = XMLHandler.GetElementText(note); 
            p[1] = notestr;
            partyIdToRole.put(p[0], p[1]);
            roleToPartyId.put(p[1], p[0]);
        }
        return true;
    }

    
    /**
     * Parse the Default attributes
     * @param defaultsElement
     */
    private boolean parseDefaultAttributes(Node defaultsElement, SipMessage def) 
    {
        // Scans all attributes: name is required, and id is optional with a default of 0. A
        // non-numeric id throws NumberFormatException, which neither this method nor its callers
        // catch, so it propagates out of parseElement.
        NamedNodeMap attributes = defaultsElement.getAttributes();
        int numAttributes = attributes.getLength();

        String name = null;
        int defId = 0;
        Node attribute;
        String nodeName;
        String nodeValue;
        
        for (int count = 0; count < numAttributes; count++)
        {
            attribute = attributes.item(count);
            nodeName = attribute.getNodeName();
            nodeValue = attribute.getNodeValue();
            if (nodeName.equals(A_NAME)) name = nodeValue;
            else if (nodeName.equals(A_ID)) defId = Integer.parseInt(nodeValue);
        }

        if (null == name) // Name is mandatory 
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        def.defaultId = defId;
        def.name = name;
        return true;
    }

    /**
     * Reads the required prototype-id of a Flow; an absent or non-numeric value gives false with
     * no error message.
     */
    private boolean parseFlowAttributes(Node element, P_SipFlow flow)
    {
        try
        {
            Node n = element.getAttributes().getNamedItem(A_PROTO_ID);
            if (null == n) return false;
            flow.id = Integer.parseInt(n.getNodeValue());
            return true;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    /**
     * Flow roles are stored as plain label strings; a Role without a label fails the flow.
     */
    private boolean parseRoleAttributes(Node element, P_SipFlow flow)
    {
        try
        {
            Node n = element.getAttributes().getNamedItem(A_LABEL);
            if (null == n) return false;
            flow.roles.add(n.getNodeValue());
            return true;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    /**
     * Builds an action role in which every attribute is optional. assigned defaults to the label,
     * so a role labelled A with no assigned attribute is assigned to A.
     */
    private boolean parseRoleAttributes(Node element, ArrayList<P_SipFlow.Role> roles)
    {
        try
        {
            NamedNodeMap attributes = element.getAttributes();
            P_SipFlow.Role role = new P_SipFlow.Role();
            
            Node n = attributes.getNamedItem(A_LABEL);
            if (null != n)
            {
                role.name = n.getNodeValue();
            }
            n = attributes.getNamedItem(A_PARTY_ID);
            if (null != n)
            {
                role.partyId = n.getNodeValue();
            }
            n = attributes.getNamedItem(A_ASSIGNED);
            if (null != n)
            {
                role.assignedCaller = n.getNodeValue();
            }
            else
            {
                role.assignedCaller = role.name;
            }
            roles.add(role);
            return true;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    /**
     * Caller label and id are optional. A non-numeric info value is printed and ignored, leaving
     * numCallGroups unchanged, and the caller is still added.
     */
    private boolean parseCallerAttributes(Node element, P_SipFlow.Script script)
    {
        try
        {
            NamedNodeMap attributes = element.getAttributes();
            P_SipFlow.Caller caller = new P_SipFlow.Caller();
            
            Node n = attributes.getNamedItem(A_LABEL);
            if (null != n)
            {
                caller.name = n.getNodeValue();
            }
            n = attributes.getNamedItem(A_ID);
            if (null != n)
            {
                caller.spec = n.getNodeValue();
            }
            n = attributes.getNamedItem(A_CALLER_INFO);
            if (null != n)
            {
                try
                {
                    caller.numCallGroups = Integer.parseInt(n.getNodeValue());
                }
                catch (Exception e) { e.printStackTrace(); }
            }

            script.callerObjs.add(caller);
            return true;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    /**
     * A Step needs a prototype-id that names the action it runs. Each Apply child adds a role in
     * document order, and that order decides which CALLER_CONVERTER letter an empty caller
     * receives.
     */
    private boolean parseStepAttributes(Node element, P_SipFlow.Step step)
    {
        try
        {
            Node n = element.getAttributes().getNamedItem(A_PROTO_ID);
            if (null == n) return false;
            step.actionId = Integer.parseInt(n.getNodeValue());
        }
        catch (Exception e) { e.printStackTrace(); return false; }
        
        List<Node>[] elements = XMLHandler.FindNamedChildren(element, new String[] { E_APPLY });

        for (Node roleElement: elements[0])
        {
            if (!parseApplyAttributes(roleElement, step))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a step role from an Apply element. party-id defaults to the role name, and the caller
     * attribute decides assignedCaller. Example with one role already on the step: caller="" gives
     * "B", caller="Bob" gives "B", caller="NET" stays "NET", and no caller attribute gives the
     * role name.
     */
    private boolean parseApplyAttributes(Node element, P_SipFlow.Step step)
    {
        try
        {
            NamedNodeMap attributes = element.getAttributes();
            P_SipFlow.Role role = new P_SipFlow.Role();
            
            Node n = attributes.getNamedItem(A_ROLE);
            if (null != n)
            {
                role.name = n.getNodeValue();
            }

            n = attributes.getNamedItem(A_PARTY_ID);
            if (null != n)
            {
                role.partyId = n.getNodeValue();
            }
            else
            {
                role.partyId = role.name;
            }
            
            n = attributes.getNamedItem(A_CALLER);
            if (null != n)
            {
                role.assignedCaller = n.getNodeValue();
                if (null == role.assignedCaller || role.assignedCaller.length() == 0)
                {
                    if (step.roleObjs.size() < CALLER_CONVERTER.length)
                    {
                        role.assignedCaller = CALLER_CONVERTER[step.roleObjs.size()];
                    }
                }
                else if (role.assignedCaller.length() > 1 && !"NET".equals(role.assignedCaller)) // multi-character labels keep only their first letter
                {
                    role.assignedCaller = role.assignedCaller.substring(0, 1);
                }
            }
            else
            {
                role.assignedCaller = role.name;
            }
            step.roleObjs.add(role);
            return true;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    /**
     * Fills a flow or action message from its attributes. default-id starts at -1 and protoId at 0
     * so that absence can be detected; prov-ins sets provInsertable to true whatever its value. A
     * non-numeric default-id or msg-prototype-id throws from Integer.parseInt, and nothing here
     * catches it.
     */
    private boolean parseMessageAttributes(Node messageElement, P_SipFlow.Msg def)
    {
        NamedNodeMap attributes = messageElement.getAttributes();
        int numAttributes = attributes.getLength();
        Node attribute;
        String nodeName;
        String nodeValue;
        def.defaultId = -1; def.protoId = 0;
        def.provInsertable = false;
        
        for (int count = 0; count < numAttributes; count++)
        {
            attribute = attributes.item(count);
            nodeName = attribute.getNodeName();
            nodeValue = attribute.getNodeValue();
            if (nodeName.equals(A_FROM)) def.from = nodeValue;
            else if (nodeName.equals(A_TO)) def.to = nodeValue;
            else if (nodeName.equals(A_NAME)) def.name = nodeValue;
            else if (nodeName.equals(A_MSG_PROV_INSERT)) def.provInsertable = true;
            else if (nodeName.equals(A_MSG_TYPE))
            {
                def.typeStr = nodeValue;
                try
                {
                    // type is the ordinal of the SipMessage.Type constant whose name matches the
                    // text exactly, including case.
                    def.type = SipMessage.Type.valueOf(nodeValue).ordinal();
                }
                catch (Exception e)
                {
                    // An unknown type without a msg-protocol attribute is printed and set to 9999.
                    // With a protocol the type is left unchanged, and for an "isup" message it is
                    // later copied from isupMsgIndex.
                    if (null == attributes.getNamedItem(A_MSG_PROTO))
                    {
                        System.out.println("MSG TYPE BAD: " + nodeValue);
                        def.type = 9999;
                    }
                }
            }
            else if (nodeName.equals(A_MSG_PROTO))
            {
                def.protocol = nodeValue;
            }
            else if (nodeName.equals(A_DEFAULT_ID)) def.defaultId = Integer.parseInt(nodeValue);
            else if (nodeName.equals(A_MSG_PROTO_ID)) def.protoId = Integer.parseInt(nodeValue);
            else if (nodeName.equals(A_MSG_CAT)) def.category = nodeValue;
            else if (nodeName.equals(A_MSG_ENABLER)) def.enabler = nodeValue;
            else if (nodeName.equals(A_MSG_PROV_INSERT)) def.provInsertable = true;
        }

        // The type text must be non-empty and default-id must be present; an explicit default-id
        // of -1 is treated as missing.
        if (def.typeStr.length() == 0 || def.defaultId == -1) // all these are mandatory
        {
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        return true;
    }

    /**
     * Handles one ie_field, where name and value are both required. Name "prefix" appends the
     * unescaped value as literal text; name "parameter" records a filler at the current text
     * length, where the filler's value will go. Example: prefix "Via: " followed by a parameter
     * naming header filler 4 gives text of length 5 and a filler (4, 5). Other names are accepted
     * and ignored.
     */
    private boolean parseIeFieldAttributes(Node entry, boolean header, StringBuilder sb, List<SipFiller> fillers)
    {
        NamedNodeMap attributes = entry.getAttributes();
        int numAttributes = attributes.getLength();

        String key = null;
        String value = null;
        Node attribute;
        String nodeName;
        String nodeValue;
        
        for (int count = 0; count < numAttributes; count++)
        {
            attribute = attributes.item(count);
            nodeName = attribute.getNodeName();
            nodeValue = attribute.getNodeValue();
            if (nodeName.equals(A_NAME)) key = nodeValue;
            else if (nodeName.equals(A_VALUE)) value = nodeValue;
        }
        
        if (null != key && null != value)
        {
            if ("prefix".equals(key))
            {
                sb.append(decodeEscapedString(value));
            }
            else if ("parameter".equals(key))
            {
                if (header)
                {
                    SipFiller f = headerFillersByName.get(value);
                    // An unknown filler name is only printed, and the field is skipped without
                    // adding a filler.
                    if (f == null)
                    {
                        System.out.println("MISSING Hfiller:" + value);
                    }
                    else
                    {
                        fillers.add(new SipFiller(f.id, sb.length()));
                    }
                }
                else
                {
                    SipFiller f = bodyFillersByName.get(value);
                    if (f == null)
                    {
                        System.out.println("MISSING Bfiller:" + value);
                    }
                    else
                    {
                        fillers.add(new SipFiller(f.id, sb.length()));
                    }
                }
            }
            return true;
        }
        setErrorMessage("One or more mandatory ie_field attributes are missing");
        return false;
    }
    
    /**
     * Reads one body_part, which needs a name and a numeric body-id. A non-numeric body-id is
     * printed and leaves the id at -1, which then fails as missing.
     */
    private boolean parseBodyPartAttributes(Node entry, boolean header, StringBuilder sb, List<IdNamePair> bodyTemplates)
    {
        NamedNodeMap attributes = entry.getAttributes();
        int numAttributes = attributes.getLength();

        String name = null;
        int bodyId = -1;
        Node attribute;
        String nodeName;
        String nodeValue;
        
        for (int count = 0; count < numAttributes; count++)
        {
            attribute = attributes.item(count);
            nodeName = attribute.getNodeName();
            nodeValue = attribute.getNodeValue();
            if (nodeName.equals(A_NAME)) name = nodeValue;
            else if (nodeName.equals(A_BODY_ID)) 
            {
                try
                {
                    bodyId = Integer.parseInt(nodeValue);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        if (null != name && -1 != bodyId)
        {
            bodyTemplates.add(new IdNamePair(bodyId, name));
            return true;
        }
        else
        {
            setErrorMessage("One or more mandatory body_part_template attributes are missing");
            return false;
        }
    }
    
    /**
     * Appends a body template's SDP to sb and copies its fillers with offsets shifted by the
     * length of the text already there. Example: with 20 characters already in sb, a template
     * filler at offset 7 is recorded at 27.
     */
    private void insertBody(StringBuilder sb, List<SipFiller> fillers, SipMessage body)
    {
        int lengthBefore = sb.length();
        sb.append(body.sdp);

        for (SipFiller f : body.sdpFillers)
        {
            fillers.add(new SipFiller(f.id, f.offset+lengthBefore));
        }
    }
    
    /**
     * Unescapes prefix text, with '/' as the escape character. "//" becomes '/', "/n" a line feed,
     * "/r" a carriage return, and '/' before any other character yields just that character.
     * Example: "a/nb//c/x" becomes a, line feed, b, /, c, x. A lone '/' at the end is dropped.
     */
    private String decodeEscapedString(String escaped)
    {
        int length = escaped.length();
        StringBuilder unescaped = new StringBuilder();

        int idx = 0;
        while (idx < length)
        {
            //Get the next character.
            char ch = escaped.charAt(idx);

            //If the char is the escape char.
            if (ch == '/')
            {
                //Get the next char, which should be used for the escape.
                idx++;

                if (idx < length)
                {
                    ch = escaped.charAt(idx);

                    //Escape the char
                    switch (ch)
                    {
                    case '/': //If escaping the escape char.
                        unescaped.append('/');
                        break;
                    case 'n': //Convert to LF
                        unescaped.append('\n');
                        break;
                    case 'r': //Convert to CR
                        unescaped.append('\r');
                        break;
                    default:  //Keep the escaped char itself
                        unescaped.append(ch);
                        break;
                    }
                }
            }
            else
                unescaped.append(ch);

            idx++;
        }
        return unescaped.toString();
    }
    
    /** Sets the error message, prefixed with the class name */
    public final void setErrorMessage(String errorMessage)
    {
        // Each call replaces the previous message, so only the most recent failure is kept.
        error = "SipDefaultsElement " + errorMessage;
    }
}
