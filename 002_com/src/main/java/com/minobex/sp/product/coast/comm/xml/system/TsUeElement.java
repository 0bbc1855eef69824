/*
 * Converts a list of TsUeInfo to and from XML: formatElement writes a usb_phones element with one
 * self-closing ue child per entry, and parseElement rebuilds the list from a DOM node by passing
 * each ue child to parseAttributes. Both directions use the same short attribute-name constants,
 * so a formatted element can be parsed back. When parseElement returns false, getErrorMessage
 * gives the reason, and any entries parsed before the failure stay in the list.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TsUeElement 
{
 /**
  * Root element name; parseElement fails on any other root name.
  */
 public final static String E_START = "usb_phones";
 /**
  * Child element name; any other element child fails the parse, while text and comment nodes
  * between children are skipped.
  */
 public final static String E_UE = "ue";
 
 // Mandatory Attributes
 private final static String A_SERIAL_NUM = "i"; // serial number 
 
 // Optional Attributes
 private final static String A_MEID = "e"; // meid
 private final static String A_USB = "u"; // usbSlotId
 private final static String A_MANU = "m"; // manufacturer 
 private final static String A_PRODUCT = "p"; // product 
 private final static String A_DEVICE = "d"; // device 
 private final static String A_STATE = "s"; // device state
 /**
  * Written only for a reserved ue and carries the reserving run id, which parsing reads as a
  * short.
  */
 private final static String A_RESERVED = "r"; // device reserved
 private final static String A_VERSION = "v"; // app version
 private final static String A_MDN = "mdn"; // mdn
 private final static String A_QCAT = "q"; // qcat
 private final static String A_SBM = "sbm"; // setup bitmask
 private final static String A_DISK_FREE = "df"; // free disk space
 private final static String A_SYS_AVAIL_MEM = "sam"; // system available memory
 private final static String A_TEMPERATURE = "tp"; // temperature
 private final static String A_BATTERY = "bl"; // battery level
 private final static String A_WD_VERSION = "wdver"; // watchdog version
 
 /**
  * List that formatElement writes and parseElement refills; setUes keeps the caller's list object
  * itself.
  */
 private List<TsUeInfo> ues = new ArrayList<TsUeInfo>();
 private String errorMessage;
  
 public void setUes(List<TsUeInfo> ueInfos)
 {
	 this.ues = ueInfos;
 }
          
 public List<TsUeInfo> getUes()
 {
	 return this.ues;
 }      
 
 public String formatElement()
 {
	 StringBuilder sb = new StringBuilder();

	 return formatElement(sb);
 }

 /**
  * Appends to the given builder and returns all of its contents, including any text it already
  * held; formatElement() passes a fresh builder so it returns only this element. Every attribute
  * is written except sbm when empty and r when not reserved.
  */
 public String formatElement(StringBuilder sb)
 {
	 XMLHandler.OpenElement(sb, E_START);
	 for (TsUeInfo info : ues)
	 {
		 XMLHandler.StartElement(sb, E_UE);
		 XMLHandler.FormatAttribute(sb, A_SERIAL_NUM, info.getSerialNum());
		 XMLHandler.FormatAttribute(sb, A_MEID, info.getMeid());
		 XMLHandler.FormatAttribute(sb, A_USB, info.getUsbSlotId());
		 XMLHandler.FormatAttribute(sb, A_MANU, info.getManufacturer());
		 XMLHandler.FormatAttribute(sb, A_PRODUCT, info.getProduct());
		 XMLHandler.FormatAttribute(sb, A_VERSION, info.getAppVersion());
		 XMLHandler.FormatAttribute(sb, A_DEVICE, info.getDevice());
		 XMLHandler.FormatAttribute(sb, A_MDN, info.getMdn());
		 XMLHandler.FormatAttribute(sb, A_QCAT, info.getQcat());
		 // Omitting an empty sbm still round-trips, because parseAttributes defaults setupBits to
		 // "".
		 if (info.getSetupBitmask().length()>0)
			 XMLHandler.FormatAttribute(sb, A_SBM, info.getSetupBitmask());
		 XMLHandler.FormatAttribute(sb, A_STATE, info.getState());
		 if (info.isReserved())
			 XMLHandler.FormatAttribute(sb, A_RESERVED, info.getReservedRid());
		 XMLHandler.FormatAttribute(sb, A_DISK_FREE, info.getDiskFree());
		 XMLHandler.FormatAttribute(sb, A_SYS_AVAIL_MEM, info.getSysAvailMemory());
		 XMLHandler.FormatAttribute(sb, A_TEMPERATURE, info.getTemperature());
		 XMLHandler.FormatAttribute(sb, A_BATTERY, info.getBattery());
		 XMLHandler.FormatAttribute(sb, A_WD_VERSION, info.getWatchdogVersion());
		 sb.append(" />\n");
	 }
	 XMLHandler.CloseElement(sb, E_START);
	 return sb.toString();
 }
     
 public String getErrorMessage()
 {
	 return errorMessage;
 }
   
 public boolean parseElement(Node element)
 {
	 // Resets the list before any check, so even a null or wrong root leaves an empty or partial
	 // list instead of the previous one.
	 ues = new ArrayList<TsUeInfo>();
	 if (null == element)
	 {
		 setErrorMessage("null START Element node");
		 return false;
	 }
	 // Verify this is the correct element
	 if (element.getNodeName().equals(E_START))
	 {
		 // get children (each child of the element represents a ue)
		 Node node = element.getFirstChild(); 
		 while (node != null)
		 {
			 if (node.getNodeType() == Node.ELEMENT_NODE)
			 {
				 // get attributes only
				 if (node.getNodeName().equals(E_UE))
				 {
					 // Stops at the first bad ue; ues appended before it stay in the list.
					 if (!parseAttributes(node))
						 return false;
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
        
 private boolean parseAttributes(Node child)
 {
	 NamedNodeMap attrList = child.getAttributes();
	 int numAttributes = attrList.getLength();
	 // Null marks the one mandatory attribute as missing; every other field has a default, so <ue
	 // i="X"/> yields state "unknown", reserved run id 0 and empty strings elsewhere.
	 String serialNum = null;
	 String meid ="";
	 String usbSlotId ="";
	 String manufacturer ="";
	 String product ="";
	 String device ="";
	 String version = "";
	 String mdn = "";
	 String qcat = "";
	 String setupBits = "";
	 String state = "unknown";
	 // Stays 0 when r is absent or cannot be parsed as a short.
	 short reservedRunId = 0;
	 String temp = "";
	 String battery = "";
	 String wdVersion = "";
	 String diskFree = "";
	 String sysAvailMemory = "";
	 
	 // Attribute names not matched below are ignored, so unknown attributes do not fail the parse.
	 for (int i = 0; i < numAttributes; i++)
	 {
		 Node attrNode = attrList.item(i);
		 String attrName = attrNode.getNodeName();
		 String attrValue = attrNode.getNodeValue();
    
		 if (attrName.equals(A_SERIAL_NUM))
		 {
			 serialNum = attrValue;			
		 }
		 else if (attrName.equals(A_MEID))
		 {
			 meid = attrValue;
		 }
		 else if (attrName.equals(A_DEVICE))
		 {
			 device = attrValue;
		 }
		 else if (attrName.equals(A_PRODUCT))
		 {
			 product = attrValue;
		 }
		 else if (attrName.equals(A_MANU))
		 {
			 manufacturer = attrValue;
		 }
		 else if (attrName.equals(A_USB))
		 {
			 usbSlotId = attrValue;
		 }
		 else if (attrName.equals(A_STATE))
		 {
			 state = attrValue;			
		 }
		 else if (attrName.equals(A_VERSION))
		 {
			 version = attrValue;			
		 }
		 else if (attrName.equals(A_QCAT))
		 {
			 qcat = attrValue;			
		 }
		 else if (attrName.equals(A_MDN))
		 {
			 mdn = attrValue;
		 }
		 else if (attrName.equals(A_SBM))
		 {
			 setupBits = attrValue;
		 }
		 else if (attrName.equals(A_DISK_FREE))
		 {
			 diskFree = attrValue;
		 }
		 else if (attrName.equals(A_SYS_AVAIL_MEM))
		 {
			 sysAvailMemory = attrValue;
		 }
		 else if (attrName.equals(A_TEMPERATURE)) // may be empty
		 {
			 temp = attrValue;
		 }
		 else if (attrName.equals(A_BATTERY)) // may be empty
		 {
			 battery = attrValue;
		 }
		 else if (attrName.equals(A_WD_VERSION)) // may be empty
		 {
			 wdVersion = attrValue;
		 }
		 else if (attrName.equals(A_RESERVED)) // optional
		 {
			 try
			 {
				 // A value outside the short range (for example "40000") or not a number throws
				 // NumberFormatException, which is swallowed, keeping 0 so the ue still parses.
				 reservedRunId = Short.parseShort(attrValue);
			 }
			 catch (NumberFormatException nfe)
			 {}
		 }
	 }
	 
	 // Only the serial number is checked; any other attribute may be missing.
	 if (null == serialNum)
	 {
		 // One or more mandatory fields are missing
		 setErrorMessage("One or more mandatory fields are missing");
		 return false;
	 }
	 // Appended in document order, so list order matches the order of the ue children.
	 ues.add(new TsUeInfo(serialNum, meid, usbSlotId, manufacturer, product, device, state, 
			 version, mdn, qcat, setupBits, wdVersion, temp, battery, diskFree, sysAvailMemory, reservedRunId));
	 return true;
 }
       
 private void setErrorMessage(String s)
 {
	 this.errorMessage = s;
 }
}
