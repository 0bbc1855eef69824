package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

//we take in this element and populate the tsPhyInfo
public final class TsPhysElement
{
 public final static String ELEMENT_START = "phys";
 public final static String ELEMENT_PHY = "phy";

 // Mandatory Attributes
 private final static String A_NAME = "n"; // phy name
 private final static String A_BASE = "b"; // base IP to use in conjunction with the mask
 private final static String A_MASK = "m"; // mask applied to the base (/NN prefix or IP style mask)
 private final static String A_CNT = "c"; // How many usable IPs are in this range
 // Optional Attributes
 private final static String A_CAPTURING = "pc"; // Is capture running on this port?
 private final static String A_DOWN = "d"; // Is link down?
 private final static String A_RESERVED = "r"; // Reserved by a test?
 private final static String A_DRIVER = "drv"; // If not default driver, driver name
 private final static String A_SPEED = "spd"; // speed description
 private final static String A_HYBRID = "hb"; // Is Phy hybrid?
 private final static String A_PROMISC = "p"; // Is Promisc mode enabled on this port?
 private final static String A_VLAN = "v"; // vlan info
 private final static String A_DIS_RTE_ADVERT = "dra"; // disable route advert on this port
 private final static String A_RUNIDS = "rids"; // run ids using this port

 /**
  * Replaced wholesale by parseElement and setPhys; the caller's list is held, not copied.
  */
 private List<TsPhyInfo> phys = new ArrayList<TsPhyInfo>();
 private String errorMessage;

 public void setPhys(List<TsPhyInfo> physList)
 {
	phys = physList;
 }
 public List<TsPhyInfo> getPhys()
 {
	return phys;
 }


 /**
  * Boolean flags and the count are always written; driver, speed, vlan and run ids are written
  * only when non-empty, so parseAttributes falls back to its empty defaults for them.
  */
 public String formatElement()
 {
	StringBuilder sb = new StringBuilder();
	XMLHandler.OpenElement(sb, ELEMENT_START);
	for (TsPhyInfo tpi : phys)
	{
	 XMLHandler.StartElement(sb, ELEMENT_PHY);
	 XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(tpi.getName()));
	 XMLHandler.FormatAttribute(sb, A_BASE, XMLHandler.encodeXMLString(tpi.getBase()));
	 XMLHandler.FormatAttribute(sb, A_MASK, XMLHandler.encodeXMLString(tpi.getMask()));
	 XMLHandler.FormatAttribute(sb, A_CNT, tpi.getNumIps());
	 XMLHandler.FormatAttribute(sb, A_CAPTURING, tpi.isCapturing());
	 XMLHandler.FormatAttribute(sb, A_DOWN, tpi.isDown());
	 XMLHandler.FormatAttribute(sb, A_RESERVED, tpi.isReserved());
	 if (tpi.getDriver().length() > 0)
	 	XMLHandler.FormatAttribute(sb, A_DRIVER, XMLHandler.encodeXMLString(tpi.getDriver()));
	 if (tpi.getSpeed().length() > 0)
	 	XMLHandler.FormatAttribute(sb, A_SPEED, XMLHandler.encodeXMLString(tpi.getSpeed()));
	 XMLHandler.FormatAttribute(sb, A_HYBRID, tpi.isHybrid());
	 XMLHandler.FormatAttribute(sb, A_PROMISC, tpi.isPromisc());
	 if (tpi.getVlanInfo().length() > 0)
	 	XMLHandler.FormatAttribute(sb, A_VLAN, tpi.getVlanInfo());
	 XMLHandler.FormatAttribute(sb, A_DIS_RTE_ADVERT, tpi.isDisableRteAdvert());
	 String rids = tpi.getTestsString();
	 if (rids.length() > 0)
	   XMLHandler.FormatAttribute(sb, A_RUNIDS, rids);
	 sb.append(" />\n");
	}
	XMLHandler.CloseElement(sb, ELEMENT_START);
	return sb.toString();
 }

 public String getErrorMessage()
 {
	return errorMessage;
 }

 public boolean parseElement(Node element)
 {
	// The list is replaced before any check, so a failed parse leaves only the phys read before
	// the failure, and a null or wrong element leaves it empty.
	phys = new Vector<TsPhyInfo>();
	if (null == element)
	{
	 setErrorMessage("null START Element node");
	 return false;
	}
	// Verify this is the correct element
	if (element.getNodeName().equals(ELEMENT_START))
	{
	 // get children (each child of the element represents a phy)
	 Node node = element.getFirstChild();
	 while (null != node)
	 {
		// Text and comment nodes between phy elements are skipped; any other element name fails
		// the whole parse.
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
		 // get attributes only
		 if (node.getNodeName().equals(ELEMENT_PHY))
		 {
			if (!parseAttributes(node))
			{
			 return false;
			}
		 }
		 else
		 {
			setErrorMessage("Not a Phy Element node");
			return false;
		 }
		}
		node = node.getNextSibling();
	 }
	}
	else
	{
	 setErrorMessage("Do not recognize element: " + element.getNodeName());
	 return false;
	}
	return true;
 }

 /**
  * Builds one TsPhyInfo from a phy element and appends it to phys. Returns false with errorMessage
  * set on the first bad value or when a mandatory field is absent.
  */
 private boolean parseAttributes(Node child)
 {
	NamedNodeMap attrList = child.getAttributes();
	int numAttributes = attrList.getLength();
	String name = null;
	String base = null;
	String mask = null;
	String driver ="";
	String speed = "";
	boolean isHybrid = false;
	boolean isPromisc = false;
	String vlanInfo = "";
	boolean dra = false;
	// -1 marks the count as not seen, so an explicit c="-1" is reported as a missing mandatory
	// field.
	int numIps = -1;
	boolean isCapturing = false;
	boolean isDown = false;
	boolean isReserved = false;
	String testsStr = null;
	for (int i = 0; i < numAttributes; i++)
	{
	 Node attrNode = attrList.item(i);
	 String attrName = attrNode.getNodeName();
	 String attrValue = attrNode.getNodeValue();
	 if (attrName.equals(A_NAME))
	 {
	  name = attrValue;
	 }
	 else if (attrName.equals(A_BASE))
	 {
		try
		{
		 // Only used for validation; getByName also accepts host names and may do a lookup. The
		 // "::" check comes after it because "::" resolves but is refused as a base.
		 InetAddress.getByName(attrValue);
		 if (attrValue.equals("::"))
		 {
			throw new RuntimeException("Attempted to set base to '::'");
		 }
		}
		catch (Exception iae)
		{
		 // The phy name appears in the message only if the n attribute came earlier in attribute
		 // order.
		 if (null != name)
		   setErrorMessage("Phy '"+name+"' has an invalid base IP: " +attrValue);
		 else
		   setErrorMessage("Attribute " + attrName + " is not a valid IP: " + attrValue);
		 return false;
		}
		base = attrValue;
	 }
	 else if (attrName.equals(A_MASK))
	 {
		// It will be one of two types
		// 1) A prefix length in the form of /NN where NN is a number
		// 2) An IP style mask, same as Base.
		if (attrValue.startsWith("/"))
		{
		 try
		 {
			// Only checks that the text after "/" fits a short; "/-5" or "/200" pass, no prefix
			// range is enforced.
			Short.parseShort(attrValue.substring(1));
		 }
		 catch (Exception e)
		 {
			if (null != name)
			  setErrorMessage("Phy '"+name+"' has an invalid mask: " +attrValue);
			else
			  setErrorMessage("Attribute " + attrName + " is not a valid mask: " + attrValue);
			return false;
		 }
		}
		else
		{
		 try
		 {
			InetAddress.getByName(attrValue);
		 }
		 catch (Exception iae)
		 {
			if (null != name)
			  setErrorMessage("Phy '"+name+"' has an invalid mask IP: " +attrValue);
			else
			  setErrorMessage("Attribute " + attrName + " is not a valid mask IP: " + attrValue);
			return false;
		 }
		}
		mask = attrValue;
	 }
	 else if (attrName.equals(A_CNT))
	 {
		try
		{
		 numIps = Integer.parseInt(attrValue);
		}
		catch (NumberFormatException nfe)
		{
		 setErrorMessage("Attribute " + attrName + " is not an integer: " + attrValue);
		 return false;
		}
	 }
	 else if (attrName.equals(A_CAPTURING))
	 {
		// Flag attributes count as true by presence alone; their values are ignored, so pc="false"
		// still sets the flag.
		isCapturing = true;
	 }

	 else if (attrName.equals(A_DOWN))
	 {
		isDown = true;
	 }

	 else if (attrName.equals(A_RESERVED))
	 {
		isReserved = true;
	 }
	 else if (attrName.equals(A_SPEED))
	 {
		speed = attrValue;
	 }
	 else if (attrName.equals(A_DRIVER))
	 {
		driver = attrValue;
	 }
	 else if (attrName.equals(A_RUNIDS))
  	{
  		testsStr = attrValue;
  	}
	 else if (attrName.equals(A_HYBRID))
	 {
		isHybrid = true;
	 }
	 else if (attrName.equals(A_PROMISC))
	 {
		isPromisc = true;
	 }
	 else if (attrName.equals(A_VLAN))
	 {
		vlanInfo = attrValue;
	 }
	 else if (attrName.equals(A_DIS_RTE_ADVERT))
	 {
		dra = true;
	 }
	}
	// Name, base, mask and count are required; any other unknown attribute is silently ignored.
	if (null == name || null == base || null == mask || -1 == numIps)
	{
	 // One or more mandatory fields are missing
	 setErrorMessage("One or more mandatory fields are missing");
	 return false;
	}
	phys.add(new TsPhyInfo(name, base, mask, numIps, isCapturing, isDown, driver, speed, isHybrid, isPromisc, vlanInfo, dra, isReserved, testsStr));
	return true;
 }

 private void setErrorMessage(String e)
 {
	errorMessage = e;
 }
}
