/*
 * Parses ISUP parameter definitions from an XML DOM into P_SipFlow.IsupParameter objects, and
 * renders one parameter as a Tcl list. ParseFromXml walks the parameter children of an
 * isup_parameters element and hands each one to ParseParameter. ParseParameter fills the field
 * array from an inputValue, subParameter or singleValueSelection child, and passes subParameter
 * lists to ParseSubParams. A failure at any level sets the shared static Error string and comes
 * back as null or false, so a caller reads Error after a null result. ToTcl does not depend on
 * parsing, but it reads p.fields.length, so the fields array must be set.
 */
package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IsupParameter {
	
	public static final String E_DOC = "isup_parameters";
	public static final String E_DOC2 = "parameters";
	public static final String A_ID = "id";
	public static final String E_P = "parameter";
	public static final String E_SUB_P = "subParameter";
	public static final String E_INPUT = "inputValue";
	public static final String E_SINGLEV = "singleValueSelection";
	public static final String E_SIMPLEV = "simpleValue";
	public static final String A_TYPE = "type";
	public static final String A_OCTECTS = "encodedOctetLength";
	public static final String A_BITS = "encodedBitLength";
	public static final String A_MIN_LEN = "minLength";
	public static final String A_MAX_LEN = "maxLength";
	public static final String A_P_ID = "paramId";
	public static final String A_P_CODE = "paramCode";
	public static final String A_P_NAME = "paramName";
	public static final String A_NAME = "name";
	public static final String A_DEFAULT = "default";
	
	/**
	 * Holds the message of the latest parse failure. It is static, so every caller shares it, and
	 * each failure overwrites it; in this class it is only written on failure, so a successful
	 * parse leaves the old message in place.
	 */
	public static String Error;
	
	// use the following two methods to convert a single parameter to tcl format
	// (O - optional, V - variable, F - mandatory)
	public static String ToTcl(P_SipFlow.IsupParameter p) {
		StringBuilder sb = new StringBuilder();
		IsupParameter.ToTcl(p, sb);
		return sb.toString();
	}
	/**
	 * Appends one braced list: the flag, id and code, then either the single field as type, width
	 * and quoted value, or "sub", the field count, a literal 0 and one type/width/value triple per
	 * field. Optional takes precedence over variable when both are set. For example, id 5, code 10
	 * and one non-optional, non-variable int field of 8 bits with value 3 give ' { F 5 10 int 8
	 * "3"  } '.
	 */
	public static void ToTcl(P_SipFlow.IsupParameter p, StringBuilder sb) {
		sb.append(" { ");
		if (p.optionalEnabled) {
			sb.append("O ");
		} else if (p.variable) {
			sb.append("V ");
		} else {
			sb.append("F ");
		}
		sb.append(p.id);
		sb.append(" ");
		sb.append(p.code);
		sb.append(" ");
		// An empty fields array matches neither branch, so only the flag, id and code are written.
		if (p.fields.length == 1) {
			sb.append(p.fields[0].type);
			sb.append(" ");
			// A hexString field is written with width -1 whatever its bits value holds, and the
			// same applies to each sub field below.
			if ("hexString".equals(p.fields[0].type)) {
				sb.append(-1);
			} else {
				sb.append(p.fields[0].bits);
			}
			sb.append(" \"");
			sb.append(p.fields[0].value);
			sb.append("\" ");
		} else if (p.fields.length > 1) {
			sb.append("sub");
			sb.append(" ");
			sb.append(p.fields.length);
			sb.append(" ");
			sb.append(0);
			sb.append(" ");
			for (P_SipFlow.IsupField f : p.fields) {
				sb.append(f.type);
				sb.append(" ");
				if ("hexString".equals(f.type)) {
					sb.append(-1);
				} else {
					sb.append(f.bits);
				}
				sb.append(" \"");
				sb.append(f.value);
				sb.append("\" ");
			}
		}
		sb.append(" } " );
	}
	
	/**
	 * Returns the parameters sorted by ascending id. If the node has a different name, including
	 * parameters, the result is an empty list. It returns null when the node is null or any
	 * parameter fails to parse, in which case the whole result is discarded, not just the bad
	 * entry.
	 */
	public static List<P_SipFlow.IsupParameter> ParseFromXml(Node p_elem) {
		TreeMap<Integer, P_SipFlow.IsupParameter> paramMap = new TreeMap<>(); // keyed by id, so ids are unique and ordered
		if (p_elem == null) {
			SetErrorMessage("null Element node");
			System.out.println("null Element node");
			return null;
		}
		if (p_elem.getNodeName().equals(E_DOC)) {
			// FindNamedChildren returns an array of lists indexed in the order of the requested
			// names, so index 0 holds the parameter children.
			List<Node> parameters = XMLHandler.FindNamedChildren(p_elem, new String[] { E_P })[0];
			for ( Node p : parameters) {
				P_SipFlow.IsupParameter param = ParseParameter(p);
				if (param != null) {
					paramMap.put(param.id, param); // a later duplicate replaces the earlier one
				} else {
					return null;
				}
			}
		}
		return new ArrayList<P_SipFlow.IsupParameter>(paramMap.values());
	}
	
	/**
	 * Reads paramId, paramCode and paramName, using -1, -1 and an empty string when they are
	 * absent, then builds fields from the children. Each inputValue or singleValueSelection child
	 * replaces fields with a new one-element array, and the subParameter list builds its own
	 * array. Because the kinds are processed as inputValue, subParameter, singleValueSelection, a
	 * later kind overwrites an earlier one, and among repeated children the last wins. Returns
	 * null with Error set on any attribute, text or number failure.
	 */
	public static P_SipFlow.IsupParameter ParseParameter(Node p_elem) {
		P_SipFlow.IsupParameter isupParameter = new P_SipFlow.IsupParameter();
		// get parameter attributes
		NamedNodeMap attrs = p_elem.getAttributes();
		try {
			// The (int) cast silently truncates a long that falls outside int range.
			isupParameter.id = (int)XMLHandler.GetLongAttribute(attrs, A_P_ID, -1);
			isupParameter.code = (int)XMLHandler.GetLongAttribute(attrs, A_P_CODE, -1);
			isupParameter.name = XMLHandler.GetStringAttribute(attrs, A_P_NAME, "");
		} catch (ValidationException e) {
			SetErrorMessage(e.toString());
			return null;
		}
		// get parameter children
		List<Node>[] elems = XMLHandler.FindNamedChildren(p_elem, new String[] {E_INPUT, E_SUB_P, E_SINGLEV});
		for (Node e : elems[0]) { // E_INPUT
			NamedNodeMap eattrs = e.getAttributes();
			isupParameter.fields = new P_SipFlow.IsupField[1];
			isupParameter.fields[0] = new P_SipFlow.IsupField();
			try {
				isupParameter.fields[0].type = XMLHandler.GetStringAttribute(eattrs, A_TYPE, "");
				// The length is given in octets and stored as bits: encodedOctetLength 3 gives 24,
				// and an absent attribute gives 8.
				isupParameter.fields[0].bits = 8 * (int)XMLHandler.GetLongAttribute(eattrs, A_OCTECTS, 1); // default to 1 byte
				isupParameter.fields[0].minLength = (int)XMLHandler.GetLongAttribute(eattrs, A_MIN_LEN, -1);
				isupParameter.fields[0].maxLength = (int)XMLHandler.GetLongAttribute(eattrs, A_MAX_LEN, -1);
				isupParameter.fields[0].value = XMLHandler.GetElementText(e);
			} catch (Exception ex) {
				SetErrorMessage(ex.toString());
				return null;
			}
		}
		if (elems[1].size() > 0) { // E_SUB_P
			if (!ParseSubParams(elems[1], isupParameter)) {
				return null;
			}
		}
		for (Node e : elems[2]) { // E_SINGLEV
			NamedNodeMap eattrs = e.getAttributes();
			isupParameter.fields = new P_SipFlow.IsupField[1];
			isupParameter.fields[0] = new P_SipFlow.IsupField();
			try {
				isupParameter.fields[0].type = XMLHandler.GetStringAttribute(eattrs, A_TYPE, "");
				// Unlike inputValue, this width is read directly in bits with no scaling.
				isupParameter.fields[0].bits = (int)XMLHandler.GetLongAttribute(eattrs, A_BITS, 1); // default to 1 bit
			} catch (Exception ex) {
				SetErrorMessage(ex.toString());
				return null;
			}
			// get E_INPUT and E_SIMPLEV under E_SINGLEV
			List<Node>[] inputMenuElems = XMLHandler.FindNamedChildren(e, new String[] {E_SIMPLEV, E_INPUT});
			// every option has its name and value
			isupParameter.fields[0].choices = new String[inputMenuElems[0].size() + inputMenuElems[1].size()];
			// choices and values are parallel arrays sized for both option kinds; simpleValue
			// options fill the first slots and inputValue options fill the rest.
			isupParameter.fields[0].values = new int[isupParameter.fields[0].choices.length];
			// If several options are marked default="true", the last one read wins; the stored
			// string is the option's raw text.
			isupParameter.fields[0].value = "0"; // default to 0
			int index = 0;
			// max tracks the largest simpleValue number read so far, starting at 0. A user-input
			// option is given max + 1, so its value is larger than every simpleValue read before
			// it. For example, options 0, 3, then user-input with text 1 store 0, 3, 4.
			int max = 0;
			for (Node ie : inputMenuElems[0]) { // E_SIMPLEV
				NamedNodeMap ieattrs = ie.getAttributes();
				try {
					isupParameter.fields[0].choices[index] = XMLHandler.GetStringAttribute(ieattrs, A_NAME, "");
					String value = XMLHandler.GetElementText(ie);
					// Non-numeric text throws NumberFormatException, which the catch below turns
					// into a null result.
					int v = Integer.parseInt(value);
					if (v > max) {
						max = v;
					}
					isupParameter.fields[0].values[index++] = v;
					String isDefault = XMLHandler.GetStringAttribute(ieattrs, A_DEFAULT, "");
					if ("true".equals(isDefault)) {
						isupParameter.fields[0].value = value;
					}
					// The check uses index - 1 because index has already been advanced past this
					// option.
					if ("user-input".equals(isupParameter.fields[0].choices[index - 1])) {
						isupParameter.fields[0].values[index - 1] = max + 1; // use the max value plus 1
					}
				} catch (Exception ex) {
					SetErrorMessage(ex.toString());
					return null;
				}
			}
			// inputValue options never update max, so a user-input option here receives one more
			// than the largest simpleValue, whatever its own text or the other inputValue numbers
			// are.
			for (Node ie : inputMenuElems[1]) { // E_INPUT
				NamedNodeMap ieattrs = ie.getAttributes();
				try {
					isupParameter.fields[0].choices[index] = XMLHandler.GetStringAttribute(ieattrs, A_NAME, "");
					String value = XMLHandler.GetElementText(ie);
					isupParameter.fields[0].values[index++] = Integer.parseInt(value);
					String isDefault = XMLHandler.GetStringAttribute(ieattrs, A_DEFAULT, "");
					if ("true".equals(isDefault)) {
						isupParameter.fields[0].value = value;
					}
					if ("user-input".equals(isupParameter.fields[0].choices[index - 1])) {
						isupParameter.fields[0].values[index - 1] = max + 1; // use the max value plus 1
					}
				} catch (Exception ex) {
					SetErrorMessage(ex.toString());
					return null;
				}
			}
		}
		return isupParameter;
	}
	
	/**
	 * Allocates one field per subParameter element, aligned by index with the list. Each is filled
	 * from its simpleValue, singleValueSelection or inputValue children and takes the
	 * subParameter's name. Each child replaces the field at that index, so inputValue, processed
	 * last, wins. A subParameter with none of these children leaves its slot null. Returns false
	 * with Error set on the first failure, leaving parsedParameter.fields partly filled.
	 */
	static boolean ParseSubParams(List<Node> p_elems, P_SipFlow.IsupParameter parsedParameter) {
		parsedParameter.fields = new P_SipFlow.IsupField[p_elems.size()];
		for (int i=0;i<parsedParameter.fields.length;i++) {
			Node p_elem = p_elems.get(i);
			String name = "";
			try {
				NamedNodeMap attrs = p_elem.getAttributes();
				name = XMLHandler.GetStringAttribute(attrs, A_NAME, "");
			} catch (ValidationException e) {
				SetErrorMessage(e.toString());
				return false;
			}
			// Unlike the top level, a subParameter may hold a plain simpleValue, whose text is
			// stored as-is without numeric parsing.
			List<Node>[] elems = XMLHandler.FindNamedChildren(p_elem, new String[] {E_SIMPLEV, E_SINGLEV, E_INPUT});
			for (Node e : elems[0]) { // E_SIMPLEV
				NamedNodeMap eattrs = e.getAttributes();
				parsedParameter.fields[i] = new P_SipFlow.IsupField();
				parsedParameter.fields[i].name = name;
				try {
					parsedParameter.fields[i].type = XMLHandler.GetStringAttribute(eattrs, A_TYPE, "");
					// This width is in bits with no octet scaling, so an absent attribute gives 1.
					parsedParameter.fields[i].bits = (int)XMLHandler.GetLongAttribute(eattrs, A_BITS, 1); // default to 1 bit
					parsedParameter.fields[i].value = XMLHandler.GetElementText(e);
				} catch (Exception ex) {
					SetErrorMessage(ex.toString());
					return false;
				}
			}
			for (Node e : elems[1]) { // E_SINGLEV
				NamedNodeMap eattrs = e.getAttributes();
				parsedParameter.fields[i] = new P_SipFlow.IsupField();
				parsedParameter.fields[i].name = name;
				try {
					parsedParameter.fields[i].type = XMLHandler.GetStringAttribute(eattrs, A_TYPE, "");
					parsedParameter.fields[i].bits = (int)XMLHandler.GetLongAttribute(eattrs, A_BITS, 1); // default to 1 bit
				} catch (Exception ex) {
					SetErrorMessage(ex.toString());
					return false;
				}
				// get E_INPUT and E_SIMPLEV under E_SINGLEV
				List<Node>[] inputMenuElems = XMLHandler.FindNamedChildren(e, new String[] {E_SIMPLEV, E_INPUT});
				// every option has its name and value
				parsedParameter.fields[i].choices = new String[inputMenuElems[0].size() + inputMenuElems[1].size()];
				parsedParameter.fields[i].values = new int[parsedParameter.fields[i].choices.length];
				parsedParameter.fields[i].value = "0"; // default to 0
				int index = 0;
				// max is reset for each field, so user-input numbering only considers this field's
				// own simpleValue options.
				int max = 0;
				for (Node ie : inputMenuElems[0]) { // E_SIMPLEV
					NamedNodeMap ieattrs = ie.getAttributes();
					try {
						parsedParameter.fields[i].choices[index] = XMLHandler.GetStringAttribute(ieattrs, A_NAME, "");
						String value = XMLHandler.GetElementText(ie);
						int v = Integer.parseInt(value);
						if (v > max) {
							max = v;
						}
						parsedParameter.fields[i].values[index++] = v;
						String isDefault = XMLHandler.GetStringAttribute(ieattrs, A_DEFAULT, "");
						if ("true".equals(isDefault)) {
							parsedParameter.fields[i].value = value;
						}
						if ("user-input".equals(parsedParameter.fields[i].choices[index - 1])) {
							parsedParameter.fields[i].values[index - 1] = max + 1; // use the max value plus 1
						}
					} catch (Exception ex) {
						SetErrorMessage(ex.toString());
						return false;
					}
				}
				for (Node ie : inputMenuElems[1]) { // E_INPUT
					NamedNodeMap ieattrs = ie.getAttributes();
					try {
						parsedParameter.fields[i].choices[index] = XMLHandler.GetStringAttribute(ieattrs, A_NAME, "");
						String value = XMLHandler.GetElementText(ie);
						parsedParameter.fields[i].values[index++] = Integer.parseInt(value);
						String isDefault = XMLHandler.GetStringAttribute(ieattrs, A_DEFAULT, "");
						if ("true".equals(isDefault)) {
							parsedParameter.fields[i].value = value;
						}
						if ("user-input".equals(parsedParameter.fields[i].choices[index - 1])) {
							// As at the top level, this uses the simpleValue max, not the
							// inputValue numbers.
							parsedParameter.fields[i].values[index - 1] = max + 1; // use the max value plus 1
						}
					} catch (Exception ex) {
						SetErrorMessage(ex.toString());
						return false;
					}
				}
			}
			for (Node e : elems[2]) { // E_INPUT
				NamedNodeMap eattrs = e.getAttributes();
				parsedParameter.fields[i] = new P_SipFlow.IsupField();
				parsedParameter.fields[i].name = name;
				try {
					parsedParameter.fields[i].value = XMLHandler.GetElementText(e);
					parsedParameter.fields[i].type = XMLHandler.GetStringAttribute(eattrs, A_TYPE, "");
					// Octets are scaled to bits here too: encodedOctetLength 2 gives 16.
					parsedParameter.fields[i].bits = 8 * (int)XMLHandler.GetLongAttribute(eattrs, A_OCTECTS, 1); // default to 1 byte
					parsedParameter.fields[i].minLength = (int)XMLHandler.GetLongAttribute(eattrs, A_MIN_LEN, -1);
					parsedParameter.fields[i].maxLength = (int)XMLHandler.GetLongAttribute(eattrs, A_MAX_LEN, -1);
				} catch (Exception ex) {
					SetErrorMessage(ex.toString());
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * All parse paths write the static Error field through this method.
	 */
	static void SetErrorMessage(String s) {
		Error = s;
	}
}
