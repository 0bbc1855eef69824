/*
 * Turns ISUP message definitions from a variant XML document into P_SipFlow.Msg objects, and
 * writes a message's parameters out as Tcl variable text. ParseFromXml calls ParseMessage for each
 * message element, and ParseMessage calls ParseParameterRefs for each of its three parts,
 * resolving every parameter reference by id against a map of known parameters. On failure these
 * return null or false and leave a description in the static Error field, which each level
 * overwrites with its own prefix, so callers must read Error right after a failed call.
 */
package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IsupMessage {

    public static final String E_DOC = "variant";
    public static final String E_DOC2 = "messages";
    public static final String E_MSG = "message";
    public static final String E_MANDATORY = "mandatoryFixedPart";
    public static final String E_VARIABLE = "mandatoryVariablePart";
    public static final String E_OPTIONAL = "optionalPart";
    public static final String E_PARAM = "parameterRef";
    public static final String A_M_ID = "msgId";
    public static final String A_M_CODE = "msgCode";
    public static final String A_P_ID = "paramId";
    public static final String A_M_NAME = "msgName";
    public static final String A_P_NAME = "paramName";


    /**
     * Last error from any parse call; it is shared by all callers and threads and overwritten on
     * each failure.
     */
    public static String Error;
    
    public static void ToTcl(String gid, P_SipFlow.Msg m, PrintWriter pw)
    {
        final StringBuilder b = new StringBuilder();
        // Numbers parameters from 1 across both lists, so after the loops i - 1 is the count
        // written; for example 2 mandatory and 3 optional parameters with one enabled give Param1
        // to Param3 and NumParams 3.
        int i = 1;
        for (P_SipFlow.IsupParameter p : m.mandatory) {
            b.append(gid + "Param" + i++);
            IsupParameter.ToTcl(p, b);
        }
        for (P_SipFlow.IsupParameter o : m.optional) {
            // Optional parameters that are not enabled are skipped and take no number.
            if (o.optionalEnabled) {
                b.append(gid + "Param" + i++);
                IsupParameter.ToTcl(o, b);
            }
        }
        // The count is known only after the loops, so the parameter text is built in b first and
        // written after the NumParams line.
        pw.append(gid);
        pw.append("NumParams " + (i-1));
        pw.append(b);
    }

    
    /**
     * Parses the messages of a variant XML document, keyed by message id.
     * The top of the doc is <variant>
     *   <message> -- any number of these
     *      <mandatoryFixedPart>
     *          <parameterRef></parameterRef> -- zero or more of these
     *      </mandatoryFixedPart>
     *      <mandatoryVariablePart>
     *          <parameterRef></parameterRef> -- zero or more of these
     *      </mandatoryVariablePart>
     *      <optionalPart>
     *          <parameterRef></parameterRef> -- zero or more of these
     *      </optionalPart>
     *   </message>
     * </variant> 
     *  
     * @param message the variant node, could be null
     * @param params the known ISUP parameters by id
     * @return the parsed messages, or null on error
     */
    public static Map<Integer, P_SipFlow.Msg> ParseFromXml(final Node message, final Map<Integer, P_SipFlow.IsupParameter> params)
    {
        final Map<Integer, P_SipFlow.Msg> messages = new TreeMap<Integer, P_SipFlow.Msg>();
        if (message == null) {
            SetErrorMessage("null Element node");
            System.out.println("null Element node");
            return null;
        }
        // A root with any other name gives an empty map, not null.
        if (message.getNodeName().equals(E_DOC)) {
            @SuppressWarnings("unchecked")
            final List<Node>[] msgs = XMLHandler.FindNamedChildren(message, E_MSG);
            for (Node msg : msgs[0]) {
                final P_SipFlow.Msg m = ParseMessage(msg, params);
                if (m == null) {
                    // One bad message discards every message parsed so far.
                    return null;
                }
                // Keyed by msgId in ascending order; a later message with the same id replaces the
                // earlier one.
                messages.put(m.defaultId, m);
            }
        }
        return messages;
    }

    public static P_SipFlow.Msg ParseMessage(final Node message, final Map<Integer, P_SipFlow.IsupParameter> params)
    {
        final P_SipFlow.Msg msg = new P_SipFlow.Msg();
        msg.protocol = "isup";
        final NamedNodeMap attrs = message.getAttributes();
        
        try {
            // Missing attributes fall back to -1 for the id and the code and to an empty name.
            msg.defaultId = (int)XMLHandler.GetLongAttribute(attrs, A_M_ID, -1L);
            msg.type = (int)XMLHandler.GetLongAttribute(attrs, A_M_CODE, -1L);
            msg.name = XMLHandler.GetStringAttribute(attrs, A_M_NAME, "");
        } catch (ValidationException e) {
            SetErrorMessage(e.toString());
            return null;
        }
        
        @SuppressWarnings("unchecked")
        List<Node>[] els = XMLHandler.FindNamedChildren(message, E_MANDATORY, E_VARIABLE, E_OPTIONAL);
        for (Node el : els[0]) {
            if (!ParseParameterRefs(msg.mandatory, params, false, el)) {
                SetErrorMessage("ParseMandatory: " + Error);
                return null;
            }
        }
        for (Node el : els[1]) {
            // Variable parameters go into the same mandatory list as the fixed ones, after them,
            // and differ only by the variable flag.
            if (!ParseParameterRefs(msg.mandatory, params, true, el)) {
                SetErrorMessage("ParseVariable: " + Error);
                return null;
            }
        }
        for (Node el : els[2]) {
            if (!ParseParameterRefs(msg.optional, params, false, el)) {
                SetErrorMessage("ParseOptional: " + Error);
                return null;
            }
        }
        return msg;
    }

    public static boolean ParseParameterRefs(final List<P_SipFlow.IsupParameter> list, final Map<Integer, P_SipFlow.IsupParameter> params, final boolean variable, final Node el)
    {
        @SuppressWarnings("unchecked")
        final List<Node>[] els = XMLHandler.FindNamedChildren(el, E_PARAM);
        for (Node e : els[0]) {
            final NamedNodeMap attrs = e.getAttributes();
            try {
                // A reference without paramId is treated as id 1.
                final int id = (int)XMLHandler.GetLongAttribute(attrs, A_P_ID, 1L);
                final P_SipFlow.IsupParameter p = params.get(id);
                if (p != null) {
                    // Each reference gets its own copy of the parameter, so its variable flag does
                    // not change the other references to that parameter.
                    final P_SipFlow.IsupParameter ref = new P_SipFlow.IsupParameter(p);
                    ref.variable = variable;
                    list.add(ref);
                } else {
                    // An unknown id stops the whole part, and the references already added to list
                    // stay there.
                    SetErrorMessage("Missing param: " + id);
                    return false;
                }
            } catch (Exception ex) {
                SetErrorMessage("Parse params: " + ex.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Only sets the shared Error field; nothing is logged here.
     */
    static void SetErrorMessage(String error) {
        IsupMessage.Error = error;
    }
}
