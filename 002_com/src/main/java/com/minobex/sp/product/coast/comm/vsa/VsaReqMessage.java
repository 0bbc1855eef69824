package com.minobex.sp.product.coast.comm.vsa;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * VSA Request Message.
 * Class to store data from an VSA Request Message text and used to create 
 * an VSA Request Message from data.
 * 
 */
public class VsaReqMessage extends SMSReqMessage {

  /**
   * The default is 0 for building messages. parseAttributes resets it to -1 to detect a missing
   * sub attribute.
   */
  private short subRequest = 0;
  private boolean force = false;
  private final VsaElement vsaElement = new VsaElement();
  private final IdNamePairElement idnpElement = new IdNamePairElement();


  // Element and attribute identifiers
  private static final String ELEMENT_DOC = "vsa_req";
  private static final String ATTR_SUB = "sub";
  /**
   * Like the VsaElement flags, this holds the full attribute text for appending, and parsing
   * matches it by prefix.
   */
  private static final String ATTR_FORCE = "force=\"y\" ";
  
  /**
   * Class constructor. 
   */
  public VsaReqMessage() {
    // A new request starts with IdNamePair id 0.
    getIdNamePair().setId(0);
  }
  
  /**
   * Retrieves the value of the sub-request member
   * 
   */
  public final short getSubRequest() {
    return subRequest;
  }
  
  /**
   * Sets the value of the sub-request member
   * 
   *  @param val the sub-request value
   */
  public final void setSubRequest(short val) {
    subRequest = val;  
  }

  /**
   * Retrieves the value of the IdNamePair member
   * 
   */
  public final IdNamePair getIdNamePair() {
    return idnpElement.getIdNamePair();
  }
  
  /**
   * Sets the value of the IdNamePair member
   * 
   *  @param idnp the IdNamePair
   */
  public final void setIdNamePair(IdNamePair idnp) {
    idnpElement.setIdNamePair(idnp);
  }

  /**
   * Retrieves the value of the VSAInfo member
   * 
   */
  public final VsaInfo getVsa() {
    return vsaElement.getInfo();
  }
  
  /**
   * Sets the value of the VSAInfo member
   * 
   *  @param vsa the VsaInfo
   */
  public final void setVsa(VsaInfo vsa) {
    vsaElement.setInfo(vsa);
  }
  
  /**
   * Gets the value of the force boolean
   * 
   */
  public final boolean getForce() {
    return force;
  }
  
  /**
   * Sets the value of the force property
   * 
   *  @param val the force value
   */
  public final void setForce(boolean val) {
    force = val;
  }
  
  /**
   * Retrieves the XML string representing this message. 
   * 
   *  @param includeVersion - if true, include the 
   *  XML version and encoding information.
   *  
   *  @return String containing the XML string.
   */
  @Override
  public final String formatMessage(boolean includeVersion) {
    StringBuffer messageBuffer = new StringBuffer();
    // Add the XML version line if required
    if (includeVersion) {
      messageBuffer.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
    }
    
    // Add the sub request as an attribute
    messageBuffer.append("<vsa_req ");
    if (force) {
      messageBuffer.append(ATTR_FORCE);
    }
    // Single quotes are used here, while the other attributes use the XMLHandler format. Both are
    // valid XML.
    messageBuffer.append(ATTR_SUB + "='" + subRequest + "' >");
    // Add the VSA Info
    messageBuffer.append(vsaElement.formatElement());
    // Add the IdNamePair Info
    messageBuffer.append(idnpElement.formatElement());

    messageBuffer.append("</").append(ELEMENT_DOC).append(">\n");
    return messageBuffer.toString();
  }

  /**
   * Parses the XML text and fills the data with the obtained information. 
   *  
   *  @param msgText - containing the XML message text.
   *    
   *  @return boolean - True if successful, false otherwise
   */
  @Override
  public final boolean parseMessage(String msgText) {

    // Failures in this method are printed to standard output rather than recorded, so
    // getErrorMessage can return a stale or null value after a false result.
    Document doc = null;
    Node child;
    boolean found = false;
    
    DocumentBuilder docBuilder = XMLHandler.instance().getDocBuilder();
         
     if (docBuilder == null) {
      System.out.println("error obtaining an XML document builder");
      return false;
     }
     
     InputSource docIS = new InputSource(new StringReader(msgText));
    
     try {
       doc = docBuilder.parse(docIS);
     }
     catch (SAXException saxEx) {

       System.out.println("Error parsing document: " + saxEx.getMessage());
       return false;
     }
     catch (IOException ioEx) {
       System.out.println("IO error: " + ioEx.getMessage());
       return false;
     }
     // Check the type of the root element
     if (doc.getNodeType() != Node.DOCUMENT_NODE) {
       System.out.println("The root element is not of the type NODE");
     }
    
     // Find the first element node
     for (child = doc.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        found = true;
        break;
      }
    }
    if (!found) {
      System.out.println("An element node was not found");
      return false;
    }
    
    // Check the first element
    if (child == null) {
      System.out.println("Parse error: node is null ");
      return false;
    }
    
    if (child.getNodeName().equals(ELEMENT_DOC) == true) {
      return parseElement(child);
    }
    
    System.out.println("Unrecognized node: " + child.getNodeName());
    return false;

  }

  /**
   * Parses the XML element representation of this message text and
   * obtains data from the element.
   * 
   * @param node - the element node to be parsed
   * 
   * @return boolean -  True if successful, false otherwise
   */
  private final boolean parseElement(Node node) {
    if (node == null) {
      setErrorMessage("null VSA Req Message node");
      System.out.println("null VSA Req Message node");
      return false;
    }
    if (node.getNodeName().equals(ELEMENT_DOC)) {
      if (!parseAttributes(node)) {
        return false;
      }
    }
    else {
      setErrorMessage("Not a VSA Req Message node");
      return false;
    }
    // Check for the sub-elements
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {

        if (vsaElement.ELEMENT_DOC.equals(child.getNodeName())) {
          if (!vsaElement.parseElement(child)) {
            setErrorMessage("Invalid VSA: " + vsaElement.getErrorMessage()); 
            return false;
          }
        }
        else if (idnpElement.ELEMENT_DOC.equals(child.getNodeName())) {
          if (!idnpElement.parseElement(child)) {
            setErrorMessage("Invalid IdNamePair: " + idnpElement.getErrorMessage()); 
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Parses the XML element attributes representation of this message text 
   * and obtains data from the element.
   * 
   * @param node - the element node to be parsed
   * 
   * @return boolean -  True if successful, false otherwise
   */
  private final boolean parseAttributes(Node node) {

    // -1 marks the sub attribute as missing. An explicit sub='-1' is therefore also rejected as
    // missing.
    subRequest = -1;
    // force is reset so that a flag left from an earlier parse does not carry over when the
    // attribute is absent.
    force = false;
    
    NamedNodeMap attributeMap = node.getAttributes();
    int attrCount = attributeMap.getLength();
    String attrName, attrValue;
    Node aNode;
    
    // For each attribute
    for (int i = 0; i < attrCount; i++) {
      aNode = attributeMap.item(i);
      attrName = aNode.getNodeName();
      attrValue = aNode.getNodeValue();
      if (attrName.equals(ATTR_SUB)) {
        try {
          subRequest = Short.parseShort(attrValue);
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " is invalid: " + attrValue);
          return false;
        }
      }
      else if (ATTR_FORCE.startsWith(attrName)) {
        try {
          force = true;
        }
        catch (Exception e) {
          setErrorMessage("Attribute " + attrName + " is invalid: " + attrValue);
          return false;
        }
      }
      else {
        setErrorMessage("Attribute " + attrName + " is not recognized");
        return false;
      }
    }
    
    // Check for missing required values
    if (-1 == subRequest) {
      setErrorMessage("One or more mandatory fields are missing");
      return false;
    }
   
    return true;
  }
  
}
