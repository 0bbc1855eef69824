package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * 
 * Response message carrying the list of available upgrade files.
 */
public final class ListTsUpgradesRspMessage extends SMSRspMessage
{
	/**
	 * Upgrade file names are sent as plain strings, so these path and extension constants are not
	 * used by formatting or parsing in this class.
	 */
	public static final String TS_UPGRADE_PATH = "tsupgrades";
	public static final String TS_UPGRADE_FILE_EXT = "tsu";
	public static final String UE_UPGRADE_PATH = "ueupgrades";
	public static final String UE_UPGRADE_FILE_EXT = "uea";
    // Define XML elements
    private static final String E_START    = "ts_upgrade_files";
    private static final String E_FILES = "files";
    private static final String E_FILE = "file";        
    
    // Instance data
    private Vector  files = new Vector();
    private String[] listing = null;
    
    public ListTsUpgradesRspMessage(){}
    
    /**
     * Sets the list of files to be send back to the client
     * @param in_files
     */
    
	public void setFiles(Vector in_files)
	{
		// This checks the current field, not the argument, so a null in_files is stored and later
		// calls that read the Vector will fail.
		if (null == files)
		{
			throw new NullPointerException("in_files is null");
		}
		files = in_files;
	}
	
	/**
	 * Set the file listing in the local message data
	 * @param in_listing
	 */
	
	public void setFilesAsStringArray(String[] in_listing)
	{
	    if (null == in_listing)
	    {
	        throw new NullPointerException("in_listing is null");
	    }
	    // The array is stored without copying, so later changes by the caller show up in the
	    // formatted message.
	    this.listing = in_listing;
	    // The Vector is cleared so getFiles() and a later fallback do not report a different set
	    // than the array.
	    this.files = new Vector(); // To remove all other lists
	}
	/**
	 * Gets the vectored collection of files contained in the message.
	 * 
	 * @return The Vector of file names.
	 * 
	 **/
	
	public Vector getFiles()
	{
		return files;
	}
    
    public String[] getFilesAsStringArray()
    {
        // The cast in toArray throws ArrayStoreException if the Vector holds anything other than
        // Strings.
        return (String[]) files.toArray(new String[0]);
    }
		
	
	public String formatMessage(boolean includeHeader)
	{
		StringBuffer msg = new StringBuffer();
		if (includeHeader)
		{
			msg.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		msg.append("<" + E_START + ">\n");
		msg.append(formatFiles());
		msg.append("</" + E_START + ">\n");
		return msg.toString();
	}
	
	private String formatFiles()
	{
		StringBuilder sb = new StringBuilder();
        // The Vector is copied into listing only on the first format call, so files set afterwards
        // through setFiles are not formatted.
        if (null == this.listing)
        {
            this.listing = getFilesAsStringArray();
        }
		// Start the TsUpgradeFiles element
		int count = this.listing.length;
		
		// An empty listing writes only the root element, and parsing that back leaves files
		// unchanged.
		if (count > 0) // If no files, then leave this element out
		{
			sb.append("\t" + "<" + E_FILES + ">\n");
			for (int i = 0; i < count; i++)
			{
				// Each name is XML-encoded so characters such as '<' or '&' in a file name cannot
				// break the element.
				sb.append("\t\t" + "<" + E_FILE +">" + XMLHandler.encodeXMLString(this.listing[i]) + "</" + E_FILE + ">\n");
			}
			sb.append("\t" + "</" + E_FILES + ">\n");
		}
		return sb.toString();
	}
	
   /**
    * 
    * @param xmlMessage the XML message to parse
    * @return <code>true</code> if parse is successful, <code>false</code> otherwise.
    */
	public boolean parseMessage(String xmlMessage)
	{
		// Obtain the xmlMessage as an Element instance. If the xml message
        // could not be parsed or is not a xml message, then return null
        Node rootElem = getFirstRootElement(xmlMessage); 
        if (rootElem == null)
        {
            // On a failed root parse the error is printed, and the error text is left to whatever
            // getFirstRootElement set.
            System.out.println("Parse error: " + getErrorMessage());
            return false; 
        }
        
        if (rootElem.getNodeName().equals(E_START) == false) // check root
        {
            setErrorMessage("Unrecognized node: " + rootElem.getNodeName());
            return false;
        }
        
        return parseElement(rootElem);
	}
	
	private boolean parseElement(Node listElement)
	{
       	Node node = null;

        Node child = listElement.getFirstChild();
        
        while (child != null)
        {
            if (child.getNodeType () == Node.ELEMENT_NODE)
            {
                String elementName = child.getNodeName();

                if (elementName.equals(E_FILES))
                {
                    	if (false == parseFilesElement(child))
                    	{
                    		return false;
                    	}
                }
                else
                {
                    // An unknown top-level element is recorded and printed but does not stop the
                    // parse, so the method can return true with an error message set.
                    setErrorMessage("Do not recognize element: " + elementName);
                    System.out.println("Do not recognize element: " + elementName);
                }
            }
            child = child.getNextSibling();
        }
        return true;
	}

	private boolean parseFilesElement(Node filesElement)
	{
	    Node node = null;
        // Each files element replaces earlier results, so with two files elements only the last
        // one is kept.
        this.files = new Vector();  // remove any previous records        
	    
	    Node child = filesElement.getFirstChild();

	    while (child != null)
	    {
	        if (child.getNodeType() == Node.ELEMENT_NODE)
	        {
	            String elementName = child.getNodeName();
	            	            
	            if (elementName.equals(E_FILE ))
	            {
	            	node = child.getFirstChild();
                    // An empty file element has no child, so getFirstChild() returns null here and
                    // this line throws NullPointerException.
                    if (node.getNodeType() == Node.TEXT_NODE)
                    {
                        String tsUpgradeFile = node.getNodeValue();
                        files.add(tsUpgradeFile);
                    }
	            }
	            else
	            {
                    // Inside files, an unknown element rejects the whole message, unlike the laxer
                    // check at the top level.
                    setErrorMessage("Do not recognize element: " + elementName);
                    return false;
	            }
	        }
	        child = child.getNextSibling();
	    }
	    return true;
	}
	
}
