/*
 * Builds and reads a reset_ts request: two boolean attributes, tsd and cta, plus one nested
 * id/name pair handled by a shared IdNamePairElement. formatMessage copies the current pair into
 * that element before formatting it. parseMessage reads the flags, treating an absent flag as
 * false, then takes the pair from the first idnp child.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;

import org.w3c.dom.Node;

public final class ResetTsReqMessage extends SMSReqMessage 
{
	private final IdNamePairElement idNamePairElement = new IdNamePairElement();
	/**
	 * Starts as id -1 with an empty name until it is set or parsed.
	 */
	private IdNamePair idNamePair = new IdNamePair( -1, "" );
	private boolean tsdRestart = false;
	private boolean confirmTasAddr = false;
	// XML elements and attributes
	private static final String E_MSG    = "reset_ts";
	private static final String A_TSD_RESTART    = "tsd";
	private static final String A_CONFIRM_TAS    = "cta";
	
	public IdNamePair getIdNamePair()
	{
		return idNamePair;
	}

	public void setIdNamePair(IdNamePair idNamePair)
	{
		this.idNamePair = idNamePair;
	}
	
	public boolean isTsdRestart()
	{
		return tsdRestart;
	}

	public void setTsdRestart( boolean tsdRestart )
	{
		this.tsdRestart = tsdRestart;
	}
	
	public boolean confirmTasAddr()
    {
        return confirmTasAddr;
    }

    public void setConfirmTasAddr( boolean confirmTsAddrChange )
    {
        this.confirmTasAddr = confirmTsAddrChange;
    }

    @Override
    public String formatMessage(boolean includeDeclaration)
	{
		StringBuilder xmlBuffer = new StringBuilder();
		
		// The element keeps its own pair, so it is refreshed on every call to pick up any
		// setIdNamePair made since the last format.
		idNamePairElement.setIdNamePair( idNamePair );
		
		if ( includeDeclaration )
		{
			xmlBuffer.append( "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n" );
		}

		XMLHandler.StartElement( xmlBuffer, E_MSG );
		XMLHandler.FormatAttribute( xmlBuffer, A_TSD_RESTART + "", tsdRestart );
		XMLHandler.FormatAttribute( xmlBuffer, A_CONFIRM_TAS + "", confirmTasAddr );
	    xmlBuffer.append( " >\n" );
	    xmlBuffer.append( idNamePairElement.formatElement() );
	    
		XMLHandler.CloseElement( xmlBuffer, E_MSG );
		
		return xmlBuffer.toString();
	}


	@Override
	public boolean parseMessage( String message )
	{
	    Node node = getFirstRootElement( message );
	    
	    if ( node == null )
	    {
	        return false;
	    }	    
	    
		if ( node.getNodeName().equals( E_MSG ) )
		{
		    try
            {
                // Both flags default to false when absent. A ValidationException from the helper
                // becomes a false return, with its message kept.
                tsdRestart = XMLHandler.GetBooleanAttribute( node.getAttributes(), A_TSD_RESTART, false  );
                confirmTasAddr = XMLHandler.GetBooleanAttribute( node.getAttributes(), A_CONFIRM_TAS, false  );
            }
            catch ( ValidationException ex )
            {
                setErrorMessage( ex.getMessage() );
                return false;
            }
		    
			Node subNode = node.getFirstChild();
			
			while( subNode != null )
			{
				if( subNode.getNodeType() == Node.ELEMENT_NODE )
				{
					// Only the first idnp child is used; the method returns right after it, so
					// later children are never examined.
					if( subNode.getNodeName().equals( "idnp" ) )
					{
						if( idNamePairElement.parseElement( subNode ) )
						{
							idNamePair = idNamePairElement.getIdNamePair();
						}
						else
						{
							setErrorMessage( idNamePairElement.getErrorMessage()  );
							return false;
						}
						return true;
					}
				}
				
				subNode = subNode.getNextSibling();
			}
			
			// Reached when no idnp element exists. The flags read above keep their new values even
			// though the parse fails.
			setErrorMessage( "Mandatory element: idnp missing" );
	
			return false;
		}
		else
		{
			setErrorMessage( "Unrecognized element: " + node.getNodeName() );
			return false;
		}
	}
}
