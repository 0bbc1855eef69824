/*
 * Converts RepositoryItemInfo objects to and from XML. Formatting appends a repository_item
 * element to a caller's StringBuilder, with attributes, a description child and an optional
 * keywords child. Parsing walks W3C DOM nodes and builds new info objects from them. Both
 * directions go through the single itemInfo field: formatList and the parse methods replace
 * whatever it held, and formatElement needs it set first, either by setRepositoryItemInfo or by a
 * parse. The writer emits the short names (sl, d, ks, k) while the reader accepts both short and
 * long forms. A failure is reported as a false return, with the reason left in errorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Formats and parses xml for repository item info objects.
 */
public class RepositoryItemInfoElement
{
    /// The info object currently being operated on
    private RepositoryItemInfo itemInfo = null;

    /// The error message.
    private String errorMessage;

    // Define the XML elements and attributes.
    public static final String ELEMENT_LIST = "repo_items";
    public static final String ELEMENT_ITEM = "repository_item";
    
    private static final String A_NAME = "name";
    private static final String A_ID = "id";
    private static final String A_TYPE = "type";
    private static final String A_UID = "uid";
    private static final String A_SAVE_LEVEL = "save_level";
    /**
     * Short form of save_level; formatElement writes only this one, while parseItemAttributes
     * accepts either.
     */
    private static final String A_SAVE_LEVEL_2 = "sl";
    private static final String A_META1 = "m1";
    private static final String A_META2 = "m2";
    private static final String A_META3 = "m3";
    private static final String A_META4 = "m4";
    /**
     * Holds the same text as A_VALUE_2, but the two are read on different elements (the item and a
     * keyword), so they do not clash.
     */
    private static final String A_VERSION = "v";

    private static final String E_DESCRIPTION = "description";
    /**
     * Written by formatDescription; parseItemElement also accepts the long E_DESCRIPTION name.
     */
    private static final String E_DESCRIPTION_2 = "d";
    private static final String E_KEYWORDS = "keywords";
    private static final String E_KEYWORD = "keyword";
    /**
     * The short keyword names are the ones written; parsing accepts both pairs.
     */
    private static final String E_KEYWORDS_2 = "ks";
    private static final String E_KEYWORD_2 = "k";  
    /**
     * Keyword elements are always written with this name, but "v" is read as well.
     */
    private static final String A_VALUE = "value";
    private static final String A_VALUE_2 = "v";
    
    public RepositoryItemInfoElement()
    {
    }

    /**
     * Holds the object last set, formatted by formatList or created by a parse; it is null before
     * any of these happen.
     */
    public final RepositoryItemInfo getRepositoryItemInfo()
    {
        return itemInfo;
    }

    public final void setRepositoryItemInfo( RepositoryItemInfo value )
    {
        // Only non-null values are stored, so after this call formatElement will not throw for a
        // missing object.
        if ( null == value )
        {
            throw new NullPointerException( "info is null" );
        }
        itemInfo = value;
    }

    // Formatting methods
    
    /// Formats all of the items into the XML format.
    public final void formatList( StringBuilder xmlBuffer, List< RepositoryItemInfo > items )
    {
        xmlBuffer.append( "<" + ELEMENT_LIST + ">" );
              
        // Each item is written through the shared itemInfo field, so afterwards that field holds
        // the last item. An empty list writes just the open and close tags and leaves the field
        // unchanged.
        for( Iterator< RepositoryItemInfo > iter = items.iterator(); iter.hasNext(); )
        {
            itemInfo = iter.next();
            formatElement( xmlBuffer );
        }
        
        xmlBuffer.append( "</" + ELEMENT_LIST + ">" );
    }
    
    //    Formats the repository info object into an XML element.
    //    This is a convenience method that returns a new String containing the formatted result
    public final String formatElement()
    {
        StringBuilder xmlBuffer = new StringBuilder();
        formatElement( xmlBuffer );
        return xmlBuffer.toString();
    }
    
    /**
     * Formats the repository info object into an XML element.
     * @param xmlBuffer The string builder to append the formatted information to
     */
    public final void formatElement( StringBuilder xmlBuffer )
    {
        // itemInfo starts as null, so calling this before setRepositoryItemInfo or a successful
        // parse throws.
        if ( null == itemInfo )
        {
            throw new NullPointerException( "info is null" );
        }

        xmlBuffer  .append ( "<" + ELEMENT_ITEM );
        XMLHandler.FormatAttribute( xmlBuffer, A_ID     + "", itemInfo.getId() );
        XMLHandler.FormatAttribute( xmlBuffer, A_TYPE   + "", itemInfo.getType() );
        XMLHandler.FormatAttribute( xmlBuffer, A_UID    + "", itemInfo.getUid() );
        // The name, version and meta values are encoded explicitly.
        XMLHandler.FormatAttribute( xmlBuffer, A_NAME    , XMLHandler.encodeXMLString( itemInfo.getName() ) );
        XMLHandler.FormatAttribute( xmlBuffer, A_SAVE_LEVEL_2 + "", itemInfo.getSaveLevel() );
        XMLHandler.FormatAttribute( xmlBuffer, A_VERSION + "", XMLHandler.encodeXMLString( itemInfo.getVersion() ) );
        
        // Each meta attribute is left out when it is null, and a missing attribute parses back as
        // null, so null survives a round trip; an empty string is still written.
        if ( itemInfo.getMeta1() != null )
        {
            XMLHandler.FormatAttribute( xmlBuffer, A_META1, XMLHandler.encodeXMLString( itemInfo.getMeta1() ) );
        }
        if ( itemInfo.getMeta2() != null )
        {
            XMLHandler.FormatAttribute( xmlBuffer, A_META2, XMLHandler.encodeXMLString( itemInfo.getMeta2() ) );
        }
        if ( itemInfo.getMeta3() != null )
        {
            XMLHandler.FormatAttribute( xmlBuffer, A_META3, XMLHandler.encodeXMLString( itemInfo.getMeta3() ) );
        }
        if ( itemInfo.getMeta4() != null )
        {
            XMLHandler.FormatAttribute( xmlBuffer, A_META4, XMLHandler.encodeXMLString( itemInfo.getMeta4() ) );
        }
        
        // The start tag never self-closes, because a description child always follows.
        xmlBuffer.append( " >" + "\n" );
       
        formatDescription( xmlBuffer );
        formatKeywords( xmlBuffer );
        xmlBuffer.append( "</" + ELEMENT_ITEM + ">" + "\n" );
    }

    // Formats the description as an XML element.
    private final void formatDescription( StringBuilder xmlBuffer )
    {
        // Written even when the description is empty. On reading, an empty element has no text
        // child, so the description stays at its empty default.
        xmlBuffer.append( "\t" + "<" + E_DESCRIPTION_2 + ">" );
        xmlBuffer.append( XMLHandler.encodeXMLString( itemInfo.getDescription() ) );
        xmlBuffer.append( "</" + E_DESCRIPTION_2 + ">" + "\n" );
    }
    

    // Formats the keywords as an XML element.
    private final void formatKeywords( StringBuilder xmlBuffer )
    {
    	List< String >  keywords = itemInfo.getKeywords();
    	int numKeyWords = keywords.size();
    	
    	// An item with no keywords gets no ks element at all; the parser then leaves the keyword
    	// vector empty.
    	if( 0 < numKeyWords )
    	{
    		xmlBuffer.append( "\t" + "<" + E_KEYWORDS_2 + ">" +  "\n" );
    	        
            for( int i = 0; i < numKeyWords; i++ )
            {
            	String keyword = keywords.get( i );

                // Blank keywords are dropped and the rest are written trimmed, so " abc " comes
                // back as "abc". A list holding only blanks still yields an empty ks element.
                if ( keyword.trim().length() > 0 )
                {
                	xmlBuffer.append( "\t\t" + "<" + E_KEYWORD_2 );
                	XMLHandler.FormatAttribute( xmlBuffer, A_VALUE + "", keyword.trim() ); 
                	xmlBuffer.append( " />" + "\n" );
                }
            }
            
            xmlBuffer.append( "\t" + "</" + E_KEYWORDS_2 + ">" +  "\n" );
    	}
    }
    
    /**
     * @return The last error message.
     */
    public final String getErrorMessage()
    {
        // Set on every failing parse path and not cleared when a later call succeeds.
        return errorMessage;
    }

    //  Parse the repo_items element and add the info items to a list passed in by the caller. 
    public final boolean parseList( Node root, List< RepositoryItemInfo >  dataObjects )
    {
        // result turns true only after at least one item parses. A repo_items element with no
        // items, or a root with another name, returns false without setting an error message.
        boolean result = false;
        
        if ( root.getNodeName().equals( ELEMENT_LIST ) )
        {
            // Iterate over the subelements and get them.
            Node node = root.getFirstChild();     
            while( node != null )
            {
                // Non-element nodes, such as whitespace between items, are skipped; any element
                // not named repository_item aborts the whole list.
                if ( node.getNodeType() == Node.ELEMENT_NODE )
                {
                	if ( node.getNodeName().equals( ELEMENT_ITEM ) )
                    {
                        if ( parseElement( node ) )
                        {
                     	    // A copy is added, with its own cloned keyword vector, so the list
                     	    // entry is separate from the itemInfo field that later calls replace
                     	    // or format.
                     	    dataObjects.add( new RepositoryItemInfo( itemInfo ) );
                    	    result = true;
                        }
                        else
                        {
                            // Items parsed before the failing one stay in dataObjects; the nested
                            // reason is kept after the prefix.
                            setErrorMessage( "RepoItem failed parse: " + getErrorMessage() );
                            result = false;
                            break;
                       
                        }
                    }
                    else
                    {
                        setErrorMessage( "Not a valid sub-element node" );
                        result = false;
                        break;
                    }
                }
                
                node = node.getNextSibling();
            }      
        }
        
        return result;
    }

    //  Parse the repo_item element and store the information in the itemInfo field of the 
    //  parser.
    //
    public final boolean parseElement( Node node  )
    {
        if ( node == null )
        {
            setErrorMessage( "null repository_item node" );
            return false;
        }
        else
        {
            if ( node.getNodeName().equals( ELEMENT_ITEM ) )
            {
                return parseItemElement( node );
            }
            else
            {
                setErrorMessage( "Do not recognize element: " + node.getNodeName() );
                return false;
            }
        }
    }

    //  Parse a repository item element: its attributes, description and keywords.
    private final boolean parseItemElement( Node node )
    {
        // Attributes are parsed first because they create the new itemInfo that the description
        // and keyword children are stored into.
        if ( parseItemAttributes( node ) )
        {           
            Node x = node.getFirstChild();
            
            while ( x != null ) 
            {
                if ( x.getNodeType() == Node.ELEMENT_NODE )
                {
                	// Only a text first child is read; a first child of any other node type leaves
                	// the description empty.
                	if ( x.getNodeName().equals( E_DESCRIPTION_2 ) || x.getNodeName().equals( E_DESCRIPTION  ) )
                    {
                        Node cdata = x.getFirstChild();

                        if( ( null != cdata ) && ( Node.TEXT_NODE == cdata.getNodeType() ) )
                        {
                       	    String description = cdata.getNodeValue();
                            int length = description.length();
                            // Longer text is cut to MAX_DESCRIPTION_LENGTH (1024) characters
                            // rather than rejected, and its characters are not checked against
                            // DESC_CHARS here.
                            if ( length > RepositoryItemInfo.MAX_DESCRIPTION_LENGTH )
                            {
                            	description = description.substring( 0, RepositoryItemInfo.MAX_DESCRIPTION_LENGTH );
                            }
                            itemInfo.setDescription( description );
                        }
                    }
                    else if ( x.getNodeName().equals( E_KEYWORDS_2 ) || x.getNodeName().equals( E_KEYWORDS  ) )
                    {
                        // A failing keyword list aborts the item; child elements with other names
                        // are ignored.
                        if ( !parseKeywords( x ) )
                        {
                            return false;
                        }
                    }
                }
                
                x = x.getNextSibling();
            }
            return true;
        }
        return false;   
    }
    
    //  Parse the attributes of a repository item element and create the itemInfo 
    //  from them.
    private final boolean parseItemAttributes( Node node )
    {
        NamedNodeMap attributes = node.getAttributes();
        int numAttributes = attributes.getLength();
        
        String name = null;
        // Integer.MIN_VALUE marks an int attribute as absent, so a value of exactly -2147483648
        // counts as missing for id, type and uid.
        int  id    = Integer.MIN_VALUE;    
        int type 		 = Integer.MIN_VALUE;
        int uid 		 = Integer.MIN_VALUE;
        int saveLevel    = Integer.MIN_VALUE;
        String meta1    = null;
        String meta2    = null;
        String meta3    = null;
        String meta4    = null;
        // Defaults to empty rather than null because setVersion rejects null.
        String version   = "";
        
        for (int i = 0; i < numAttributes; ++i )
        {
            final Node attrNode = attributes.item( i );
            final String attrNodeName = attrNode.getNodeName();
            final String attrValue 	  = attrNode.getNodeValue();
             
            // Attribute names matching no branch fall through and are ignored.
            if ( attrNodeName.equals( A_NAME ) )
            {
                name = attrValue;
            }
            else if ( attrNodeName.equals( A_TYPE ) )
            {
                try
                {
                    type = Integer.parseInt( attrValue );
                }
                catch( NumberFormatException e )
                {
                    setErrorMessage( "Attribute " + A_TYPE + " has non-numeric value " + attrValue );
                    return false;
                }
            }
            else if ( attrNodeName.equals( A_UID ) )
            {
                try
                {
                    uid = Integer.parseInt( attrValue );
                }
                catch( NumberFormatException e )
                {
                    setErrorMessage( "Attribute " + A_UID + " has non-numeric value " + attrValue );
                    return false;
                }
            }
            else if ( attrNodeName.equals( A_SAVE_LEVEL ) || attrNodeName.equals( A_SAVE_LEVEL_2 ) )
            {
                try
                {
                	saveLevel = Integer.parseInt( attrValue );
                }
                catch( NumberFormatException e )
                {
                    setErrorMessage( "Attribute " + A_SAVE_LEVEL + " has non-numeric value " + attrValue );
                    return false;
                }
            }
            else if ( attrNodeName.equals( A_ID ) )
            {
                try
                {
                    id = Integer.parseInt( attrValue );
                }
                catch ( NumberFormatException e )
                {
                    setErrorMessage( "Attribute " + A_ID + " has non-numeric value " + attrValue );
                    return false;
                }
            }
            else if ( attrNodeName.equals( A_META1 ) )
            {
                meta1 = attrValue;
            }
            else if ( attrNodeName.equals( A_META2 ) )
            {
                meta2 = attrValue;
            }
            else if ( attrNodeName.equals( A_META3 ) )
            {
                meta3 = attrValue;
            }
            else if ( attrNodeName.equals( A_META4 ) )
            {
                meta4 = attrValue;
            }
            else if ( attrNodeName.equals( A_VERSION ) )
            {
               version = attrValue;
            }
        }  
        
        // Name, type, uid and id are mandatory, while save level, metas and version are optional.
        // Without a save-level attribute, the sentinel Integer.MIN_VALUE is stored as the save
        // level.
        if ( name != null && ( type != Integer.MIN_VALUE ) &&  ( Integer.MIN_VALUE != uid ) && ( Integer.MIN_VALUE != id ) )
        {
            // The constructor trims the name and throws a RuntimeException for a negative type,
            // which is not caught here, so type="-1" propagates out of parseElement. The
            // description starts empty and is filled in by parseItemElement.
            itemInfo = new RepositoryItemInfo( id, type, uid, name, "" );
            itemInfo.setSaveLevel( saveLevel );
            itemInfo.setVersion( version );
            itemInfo.setMeta1( meta1 );
            itemInfo.setMeta2( meta2 );
            itemInfo.setMeta3( meta3 );
            itemInfo.setMeta4( meta4 );
            parseKeywords( node );
        }
        else
        {
            setErrorMessage( "One or more mandatory fields are missing" );
            return false;
        }
        
        return true;
    }

    //  Parses the keywords from the child elements of the node provided. 
    private boolean parseKeywords( Node keywordsNode )
    {
        // The argument must itself be an element. Its keyword children are appended to itemInfo's
        // existing keyword vector, so itemInfo must already be created.
        if ( ! ( Node.ELEMENT_NODE == keywordsNode.getNodeType() ) )
        {
            setErrorMessage( "Do not recognize element: " + keywordsNode ); 
            return false;
        }

        // Iterate over the subelements and get them.
        Node keywordSubNode = keywordsNode.getFirstChild();     
       
        while( keywordSubNode != null )
        {
            if ( ( Node.ELEMENT_NODE == keywordSubNode.getNodeType() ) )
            {
                final String nodeName = keywordSubNode.getNodeName();

                if ( nodeName.equals( E_KEYWORD ) || nodeName.equals( E_KEYWORD_2 ) )
                {
                	NamedNodeMap attributes = keywordSubNode.getAttributes();
                    int numAttributes 		= attributes.getLength();
                    
                    // Exactly one attribute is required. If that single attribute is named neither
                    // value nor v, the keyword is skipped without an error.
                    if( 1 == numAttributes )
                    {  
                       for( int i = 0; i < numAttributes; ++i )
                       {
                          final Node attrNode = attributes.item( i );
                          final String attrNodeName = attrNode.getNodeName();
                           final String attrValue 	  = attrNode.getNodeValue().trim();
                      
                           // Values are trimmed and empty ones dropped; duplicates are not checked
                           // here, only by RepositoryItemInfo.validate.
                           if( ( attrValue.length() > 0 ) &&
                        	   ( attrNodeName.equals( A_VALUE ) || attrNodeName.equals( A_VALUE_2 ) ) )
                           {
                        	   itemInfo.getKeywords().add( attrValue );
                           }
                       }
                    }
                    else
                    {
                    	setErrorMessage( "Incorrect number of attributes for " + attributes ); 
                        return false;
                    }
                }
                else
                {
                	// Any other element inside the keywords element fails the whole item, while
                	// non-element nodes such as whitespace are passed over.
                	setErrorMessage( "Keyword element is invalid" ); 
                    return false;
                }
            }

            keywordSubNode = keywordSubNode.getNextSibling();
        }      

        return true;
    }

    /**
     * Sets the last error message. 
     * @param errorMessage The detailed error information.
     */
    public final void setErrorMessage( final String errorMessage )
    {
        this.errorMessage = errorMessage;
    }
    
}
