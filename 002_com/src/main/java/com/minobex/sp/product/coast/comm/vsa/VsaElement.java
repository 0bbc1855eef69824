/*
 * Converts VSA records (VsaInfo) and variable-table entries (P_VSA.Variable) to and from compact
 * XML, building output text through XMLHandler and reading input by walking DOM attribute maps.
 * The formatters and parsers share the mutable field info: formatElement(VsaInfo) points it at the
 * caller's object, and parseElement replaces it with a fresh VsaInfo before filling it. parseList
 * and parseVSA read info right after parseElement, so that call must come first. Parse failures
 * return false and leave a reason in errorMessage instead of throwing.
 */
package com.minobex.sp.product.coast.comm.vsa;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.testcase.P_VSA;

import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A class that handles XML parsing and formatting of VSA information.
 *
 */
public final class VsaElement {

  // Element and attribute designators
  public static final String ELEMENT_DOCS = "vsas";
  public static final String ELEMENT_DOC = "vsa";
  public static final String ELEMENT_VARS = "vars";
  public static final String ELEMENT_VAR = "var";
  public static final String A_VERSION = "z";
  public static final String A_NAME = "n";
  public static final String A_VID = "i";
  public static final String A_TYPE = "t";
  public static final String A_TYPENAME = "y";
  public static final String A_LIB = "l";
  public static final String A_VTYPE = "q";
  /**
   * Flag constants carry their full text, including ="t" and a trailing space, so formatters
   * append them verbatim. Parsers treat the attribute's presence as true and never read its value.
   */
  public static final String A_AUTO = "x=\"t\" ";
  public static final String A_OVERRIDE = "o=\"t\" ";
  public static final String A_REMOVE = "r=\"t\" ";
  public static final String A_VALUE = "v";
  public static final String A_INSTANCE_FILTER = "if";
  public static final String A_VARIABLE = "var";
  public static final String A_ACCESS_REQ = "a=\"t\" ";
  public static final String A_ACCOUNT_START = "b=\"t\" ";
  public static final String A_ACCOUNT_STOP = "c=\"t\" ";
  public static final String A_ACCOUNT_INTERIM = "d=\"t\" ";
  public static final String A_ACCESS_ACCEPT = "e=\"t\" ";
  public static final String A_ACCOUNT_RSP = "f=\"t\" ";
  public static final String A_ACCESS_REQNODE2 = "g=\"t\" ";
  public static final String A_ACCOUNT_FINALSTOP = "h=\"t\" ";
  public static final String A_MESSAGE_IND = "m";
  public static final String A_M_FLAG = "fm=\"t\" ";
  public static final String A_P_FLAG = "fp=\"t\" ";
  public static final String A_HASH_TYPE = "ht";
  public static final String A_OPERATOR = "op";

  /**
   * A_INIT_VALUE and A_MAX_SIZE reuse the letters v and m from A_VALUE and A_MESSAGE_IND. There is
   * no clash because they are read only inside var elements, never inside vsa elements.
   */
  public static final String A_INIT_VALUE = "v";
  public static final String A_MAX_SIZE = "m";
  public static final String A_REQ_SEND_SAVE = "rss";
  public static final String A_REQ_RCVD_SAVE = "rrs";
  public static final String A_ANS_SEND_SAVE = "ass";
  public static final String A_ANS_RCVD_SAVE = "ars";
  public static final String A_REQ_SEND_ACTION = "rsa";
  public static final String A_ANS_SEND_ACTION = "asa";
  public static final String A_REQ_SEND_ARG = "ra";
  public static final String A_ANS_SEND_ARG = "aa";

  /**
   * Package-private and shared by every format and parse call, so one VsaElement should not be
   * used by two threads at once.
   */
  VsaInfo info = new VsaInfo();
  private String errorMessage;

  /**
   * Returns a new VsaInfo built from the current one, not the field itself.
   */
  public VsaInfo getInfo() {
    return new VsaInfo(info);
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String msg) {
    errorMessage = msg;
  }

  public void setInfo(VsaInfo info) {
    this.info = new VsaInfo(info);
  }

  /**
   * Each formatElement(i) call reassigns info, so afterwards info refers to the last element of
   * col. An empty collection yields only the vsas open and close tags.
   */
  public String formatList(Collection<VsaInfo> col) {
    StringBuilder b = new StringBuilder(1024);
    XMLHandler.OpenElement(b, ELEMENT_DOCS);
    for (VsaInfo i : col)
      b.append(formatElement(i));
    XMLHandler.CloseElement(b, ELEMENT_DOCS);
    return b.toString();
  }

  /**
   * Stores the caller's reference without building a new object, unlike setInfo.
   */
  public String formatElement(VsaInfo info) {
    this.info = info;
    return formatElement();
  }

  /**
   * Writes a single self-closing vsa element. version, vendorId, type, format and value are always
   * written; the remaining attributes appear only when set.
   */
  public String formatElement() {
    if (null == info)
      throw new NullPointerException("info is null");
    StringBuilder result = new StringBuilder();
    XMLHandler.StartElement(result, ELEMENT_DOC);
    XMLHandler.FormatAttribute(result, A_VERSION, info.version);
    XMLHandler.FormatAttribute(result, A_VID, info.vendorId);
    XMLHandler.FormatAttribute(result, A_TYPE, info.type);
    XMLHandler.FormatAttribute(result, A_TYPENAME, XMLHandler.encodeXMLString(info.typeName));
    XMLHandler.FormatAttribute(result, A_VTYPE, info.format);
    XMLHandler.FormatAttribute(result, A_VALUE, XMLHandler.encodeXMLString(info.value));
    // The operator is written only for criteria entries. The parser sets isCriteria whenever op is
    // present, so the flag survives a round trip.
    if (info.isCriteria)
      XMLHandler.FormatAttribute(result, A_OPERATOR, info.criteriaOperator);
    if (info.autoIncrement)
      result.append(A_AUTO);
    // Remove wins over override. With both true, only r="t" is written; with only override true,
    // o="t" is written.
    if (!info.remove && info.override)
      result.append(A_OVERRIDE);
    else if (info.remove)
      result.append(A_REMOVE);

    if (info.mFlag) { result.append(A_M_FLAG); }
    if (info.pFlag) { result.append(A_P_FLAG); }
    // Zero and negative hash types are left out. The parser accepts any short up to 2.
    if (info.hashType > 0) { XMLHandler.FormatAttribute(result, A_HASH_TYPE, info.hashType); }
    if (info.instanceFilter != null && info.instanceFilter.length() > 0) { XMLHandler.FormatAttribute(result, A_INSTANCE_FILTER, info.instanceFilter); }
    if (info.variable > 0) { XMLHandler.FormatAttribute(result, A_VARIABLE, info.variable); }
    // Each true slot i becomes its own attribute, for example appliesToArr[17] true gives m17="t".
    for (int i = 0 ; i < info.appliesToArr.length; i++) {
      if (info.appliesToArr[i]) { result.append(A_MESSAGE_IND + i + "=\"t\" "); }
    }

    // Name and library are only written when a name is set
    if (info.name != null && info.name.length() > 0) {
      // The library is written only alongside a name, but the parser reads l whether or not n is
      // present.
      XMLHandler.FormatAttribute(result, A_NAME, XMLHandler.encodeXMLString(info.name));
      XMLHandler.FormatAttribute(result, A_LIB, info.library);
    }
    // Self-closing, so a vsa element never has children.
    result.append(" />");
    return result.toString();
  }

  /**
   * Creates the XML representation of this variable table.
   *
   * @return  A String containing the XML representation
   */
  public String formatList(P_VSA.Variable[] varList) {
    StringBuilder builder = new StringBuilder();
    XMLHandler.OpenElement(builder, ELEMENT_VARS);
    // i counts every slot, including null and default ones, so the written index always equals the
    // table position. For example, if slots 0 to 2 are skipped, slot 3 is still written with
    // i="3".
    int i = 0;
    for (P_VSA.Variable v : varList) {
      if (v != null && !v.isDefault()) {
        // Formatting has a side effect: it stores the position in the variable's index field.
        v.index = i;
        formatElement(builder, v);
      }
      i++;
    }
    XMLHandler.CloseElement(builder, ELEMENT_VARS);
    return builder.toString();
  }

  /**
   * Creates the XML representation of a VSA Variable table entry.
   *
   * @return  A String containing the XML representation
   */
  public String formatElement(StringBuilder builder, P_VSA.Variable v) {
    XMLHandler.StartElement(builder, ELEMENT_VAR);
    // initialValue, reqSentArg and ansSentArg are dereferenced with length(), so a null in any of
    // them throws NullPointerException.
    if (v.initialValue.length() > 0) {
      XMLHandler.FormatAttribute(builder, A_INIT_VALUE, XMLHandler.encodeXMLString(v.initialValue));
    }
    // A size of 8 is not written. parseVariableElement assigns maxSize only when m is present, so
    // 8 is restored only if a new P_VSA.Variable already holds 8.
    if (v.maxSize != 8) {
      XMLHandler.FormatAttribute(builder, A_MAX_SIZE, v.maxSize);
    }
    XMLHandler.FormatAttribute(builder, A_VID, v.index);
    // The four save flags are always written. The parser sets each one true whenever its attribute
    // is present, whatever the value.
    XMLHandler.FormatAttribute(builder, A_REQ_SEND_SAVE, v.reqSentSave);
    XMLHandler.FormatAttribute(builder, A_REQ_RCVD_SAVE, v.reqRcvdSave);
    XMLHandler.FormatAttribute(builder, A_ANS_SEND_SAVE, v.ansSentSave);
    XMLHandler.FormatAttribute(builder, A_ANS_RCVD_SAVE, v.ansRcvdSave);
    XMLHandler.FormatAttribute(builder, A_REQ_SEND_ACTION, v.reqSentAction);
    XMLHandler.FormatAttribute(builder, A_ANS_SEND_ACTION, v.ansSentAction);
    if (v.reqSentArg.length() > 0) {
      XMLHandler.FormatAttribute(builder, A_REQ_SEND_ARG, XMLHandler.encodeXMLString(v.reqSentArg));
    }
    if (v.ansSentArg.length() > 0) {
      XMLHandler.FormatAttribute(builder, A_ANS_SEND_ARG, XMLHandler.encodeXMLString(v.ansSentArg));
    }
    builder.append(" />");
    return builder.toString();
  }

  /**
   * Parses an XML node representation of a VSA list and fills the list with VsaInfo objects
   * obtained from the nodes.
   *
   * @param node The XML Document node
   * @param col The collection receiving the parsed VsaInfo objects
   * @return  True if successful, false otherwise
   */
  public boolean parseList(Node node, Collection<VsaInfo> col) {
    // Parsing stops at the first bad child. Entries already added to col stay there after a false
    // return.
    if (node == null) { setErrorMessage("null AVP/VSA Element node"); return false; }
    if (node.getNodeName().equals(ELEMENT_DOCS)) {
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
        // Text and comment children are skipped. Any element child that is not named vsa fails
        // through parseElement.
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          if (!parseElement(child)) {
            return false;
          }
          // Safe to add info directly: parseElement allocated a new VsaInfo for this child, so
          // each entry in col is a distinct object.
          col.add(info);
        }
      }
      return true;
    }
    setErrorMessage("Do not recognize element: " + node.getNodeName());
    return false;
  }

  /**
   * Parses an XML node representation of a VSA and fills an VsaInfo object
   * with the obtained information.
   *
   * @param node The XML Document node
   * @return  True if successful, false otherwise
   */
  public boolean parseElement(Node node) {
    if (node == null) { setErrorMessage("null AVP/VSA Element node"); return false; }
    if (node.getNodeName().equals(ELEMENT_DOC)) {
      // A fresh object means no fields carry over from an earlier parse. On failure, info holds
      // the partly filled result.
      info = new VsaInfo();
      return parseVsaElement(node);
    }
    setErrorMessage("Do not recognize element: " + node.getNodeName());
    return false;
  }

  /**
   * Parses an XML node representation of a VSA and fills an VsaInfo object with the obtained
   * information.
   *
   * @param node The XML Document node
   * @return  The parsed VsaInfo if successful, null otherwise
   */
  public VsaInfo parseVSA(Node node) {
    if (parseElement(node)) {
      // Returns the field object itself. A later parseElement replaces the field rather than
      // changing this object.
      return info;
    }
    else return null;
  }

  /**
   * Parses an XML node representation of an VSA and fills an VsaInfo object
   * with the obtained information.
   *
   * @param node The XML Document node containing the information
   * @return  true if successful, false otherwise
   */
  private boolean parseVsaElement(Node node) {
    // Records whether m17 was seen, so the version 1 remapping can run after all attributes,
    // whatever their order in the map.
    boolean hasM17 = false;
    NamedNodeMap attrMap = node.getAttributes();
    String attrName, attrValue;
    Node aNode;
    int numAttr = attrMap.getLength();
    // Attributes matching none of the branches below are ignored without error.
    for (int i = 0; i < numAttr; i++) {
      aNode = attrMap.item(i);
      attrName = aNode.getNodeName();
      attrValue = aNode.getNodeValue();
      if (attrName.equals(A_VID)) {
        try {
          info.vendorId = Integer.parseInt(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (attrName.equals(A_TYPE)) {
        try {
          info.type = Integer.parseInt(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (attrName.equals(A_LIB)) {
        try {
          info.library = Short.parseShort(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (attrName.equals(A_VTYPE)) {
        try {
          // Byte.parseByte accepts only -128 to 127, so a value such as 200 is rejected here.
          info.format = Byte.parseByte(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer 0-255");
          return false;
        }
      }
      else if (attrName.equals(A_NAME)) {
        info.name = attrValue;
      }
      else if (attrName.equals(A_TYPENAME)) {
        info.typeName = attrValue;
      }
      else if (attrName.equals(A_VALUE)) {
        info.value = attrValue;
      }
      else if (A_AUTO.startsWith(attrName)) {
        info.autoIncrement = true;
      }
      else if (A_OVERRIDE.startsWith(attrName)) {
        info.override = true;
      }
      else if (A_REMOVE.startsWith(attrName)) {
        info.remove = true;
      }
      else if (A_M_FLAG.startsWith(attrName + "=")) {
        info.mFlag = true;
      }
      else if (A_P_FLAG.startsWith(attrName + "=")) {
        info.pFlag = true;
      }
      else if (A_INSTANCE_FILTER.equals(attrName)) {
        info.instanceFilter = attrValue;
      }
      else if (A_VARIABLE.equals(attrName)) {
        try {
          info.variable = Short.parseShort(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (A_HASH_TYPE.equals(attrName)) {
        try {
          info.hashType = Short.parseShort(attrValue);
          // Only the upper bound is checked, so negative values pass and are later omitted by
          // formatElement.
          if (info.hashType > 2) {
            setErrorMessage("Attribute " + attrName + " must be between 0 and " + 2);
            return false;
          }
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (attrName.equals(A_VERSION)) {
        try {
          info.version = Integer.parseInt(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (attrName.startsWith(A_MESSAGE_IND)) {
        try {
          // For m17 the index is 17. mx throws NumberFormatException. m-1, or an index past the
          // end of appliesToArr, throws an index exception that the second catch reports as
          // invalid.
          int msgInd = Integer.parseInt(attrName.substring(1));
          info.appliesToArr[msgInd] = true;
          if (msgInd == 17) {
            hasM17 = true;
          }
        } catch (NumberFormatException ex) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        } catch (Exception ex) {
          setErrorMessage("Attribute " + attrName + " invalid");
          return false;
        }
      }
      else if (attrName.equals(A_OPERATOR)) {
        try {
          info.criteriaOperator = Integer.parseInt(attrValue);
          info.isCriteria = true;
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (A_ACCESS_ACCEPT.startsWith(attrName)) {
        info.appliesToArr[4] = true;
      }
      else if (A_ACCESS_REQ.startsWith(attrName)) {
        info.appliesToArr[0] = true;

      }
      else if (A_ACCOUNT_INTERIM.startsWith(attrName)) {
        info.appliesToArr[3] = true;
      }
      else if (A_ACCESS_REQNODE2.startsWith(attrName)) {
        info.appliesToArr[6] = true;
      }
      else if (A_ACCOUNT_RSP.startsWith(attrName + "=")) {
        info.appliesToArr[5] = true;
      }
      else if (A_ACCOUNT_START.startsWith(attrName)) {
        info.appliesToArr[1] = true;

      }
      else if (A_ACCOUNT_STOP.startsWith(attrName)) {
        info.appliesToArr[2] = true;
      }
      else if (A_ACCOUNT_FINALSTOP.startsWith(attrName)) {
        info.appliesToArr[7] = true;
      }
    }
    // For version 1, message indicator 17 is moved to indicators 56, 57 and 58
    if (hasM17 && info.version == 1) {
      info.appliesToArr[17] = false;
      info.appliesToArr[56] = true;
      info.appliesToArr[57] = true;
      info.appliesToArr[58] = true;
    }
    // Version 0 entries with format 6 are converted to format 8 or 9
    if (info.format == 6 && info.version == 0) {
      if (info.vendorId == 24757 && info.type == 4 &&
          (info.appliesToArr[0] ||
          info.appliesToArr[15] ||
          info.appliesToArr[6] ||
          info.appliesToArr[3] ||
          info.appliesToArr[1] ||
          info.appliesToArr[2] ||
          info.appliesToArr[7])
          ) {
        info.format = 8;
      } else {
        info.format = 9;
      }
    }

    return true;
  }

  /**
   * Parses an XML node representation of a VSA Variable table and fills the table with obtained information.
   *
   * @param node The XML Document node
   * @return  True if successful, false otherwise
   */
  public boolean parseVariableList(Node node, P_VSA.Variable[] varTable) {
    if (node == null) { setErrorMessage("null Variables Element node"); return false; }
    if (node.getNodeName().equals(ELEMENT_VARS)) {
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          // Each element child gets a new Variable, so values never leak between entries.
          P_VSA.Variable v = new P_VSA.Variable();
          if (!parseVariableElement(child, v)) {
            return false;
          }
          // Save it
          if (v.index < 0 || v.index >= varTable.length) {
            setErrorMessage("Invalid AVP Variable Index");
            return false;
          }
          varTable[v.index] = v;
        }
      }
      return true;
    }
    setErrorMessage("Do not recognize element: " + node.getNodeName());
    return false;
  }

  /**
   * Parses an XML node representation of a VSA Variable table entry and fills the table with obtained information.
   *
   * @param node The XML Document node
   * @return  True if successful, false otherwise
   */
  public boolean parseVariable(Node node, P_VSA.Variable v) {
    if (node == null) { setErrorMessage("null Variable Element node"); return false; }
    if (node.getNodeName().equals(ELEMENT_VAR)) {
      // Fills the caller's Variable in place. On failure, it may already be partly filled.
      return parseVariableElement(node, v);
    }
    setErrorMessage("Do not recognize element: " + node.getNodeName());
    return false;
  }

  /**
   * Parses an XML node representation of an VSA Variable table entry and fills an VSAVariable object
   * with the obtained information.
   *
   * @param node The XML Document node containing the information
   * @return  true if successful, false otherwise
   */
  private boolean parseVariableElement(Node node, P_VSA.Variable v) {
    NamedNodeMap attrMap = node.getAttributes();
    String attrName, attrValue;
    Node aNode;
    int numAttr = attrMap.getLength();
    for (int i = 0; i < numAttr; i++) {
      aNode = attrMap.item(i);
      attrName = aNode.getNodeName();
      attrValue = aNode.getNodeValue();
      if (attrName.equals(A_MAX_SIZE)) {
        try {
          v.maxSize = Integer.parseInt(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }

      }
      else if (attrName.equals(A_VID)) {
        try {
          v.index = Integer.parseInt(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " must be an integer");
          return false;
        }
      }
      else if (attrName.equals(A_INIT_VALUE)) {
        v.initialValue = attrValue;
      }
      else if (attrName.equals(A_REQ_RCVD_SAVE)) {
        // Presence alone sets the flag true, even if the value reads false.
        v.reqRcvdSave = true;
      }
      else if (attrName.equals(A_REQ_SEND_SAVE)) {
        v.reqSentSave = true;
      }
      else if (attrName.equals(A_ANS_RCVD_SAVE)) {
        v.ansRcvdSave = true;
      }
      else if (attrName.equals(A_ANS_SEND_SAVE)) {
        v.ansSentSave = true;
      }
      else if (attrName.equals(A_REQ_SEND_ACTION)) {
        v.reqSentAction = attrValue;
      }
      else if (attrName.equals(A_ANS_SEND_ACTION)) {
        v.ansSentAction = attrValue;
      }
      else if (attrName.equals(A_REQ_SEND_ARG)) {
        v.reqSentArg = attrValue;
      }
      else if (attrName.equals(A_ANS_SEND_ARG)) {
        v.ansSentArg = attrValue;
      }
    }
    return true;
  }
}
