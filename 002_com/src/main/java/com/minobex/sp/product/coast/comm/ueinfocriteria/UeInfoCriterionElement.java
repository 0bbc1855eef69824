/*
 * Converts UeInfoCriterion collections to and from a compact XML form: Format writes a ueinfocrits
 * element holding one criterion element per rule with a conds child, and Parse reads the same
 * shape back into new UeInfoCriterion objects. The short attribute names are shared by writer and
 * reader, so changing a constant changes both directions. Reading goes from Parse to
 * ParseUeInfoCriterion for each criterion, then ParseCondition for its conds element, then
 * ParseUeInfoCondition for each cond, and each of these returns null on success or an error
 * message.
 */
package com.minobex.sp.product.coast.comm.ueinfocriteria;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class UeInfoCriterionElement
{
    public static final String E_LIST = "ueinfocrits";
    public static final String E_TOP = "criterion";

    private static final String A_RESULT_TYPE = "r";
    /**
     * The same name "s" is used for status and source; they never clash because status sits on
     * criterion elements and source on cond elements.
     */
    private static final String A_STATUS = "s";
    private static final String E_CONDITIONS = "conds";
    private static final String E_CONDITION = "cond";
    private static final String A_OPERATOR = "op";
    private static final String A_SOURCE = "s";
    private static final String A_FIELD = "f";
    private static final String A_VALUE = "v";

    /**
     * Wraps all criteria in a single ueinfocrits element, the only top-level element Parse
     * accepts.
     */
    public static String Format( Collection<UeInfoCriterion> ueinfocrits )
    {
        StringBuilder sb = new StringBuilder();
        Format( sb, ueinfocrits );
        return sb.toString();
    }
    public static void Format( StringBuilder ret, Collection<UeInfoCriterion> ueinfocrits )
    {
        ret.append( "<" + E_LIST + ">\n" );
        for ( UeInfoCriterion ueinfocrit : ueinfocrits )
        {
            UeInfoCriterionElement.Format( ret, ueinfocrit );
        }
        ret.append( "</" + E_LIST + ">\n" );
    }

    public static String Format( UeInfoCriterion ueinfocrit )
    {
        StringBuilder sb = new StringBuilder();
        Format( sb, ueinfocrit );
        return sb.toString();
    }
    /**
     * Status is written only when it is not NA; on parsing a missing status leaves the constructor
     * default NA, so the round trip keeps it.
     */
    public static void Format( StringBuilder ret, UeInfoCriterion ueinfocrit )
    {
        ret.append( "<" + E_TOP + " " );
        XMLHandler.FormatAttribute( ret, A_RESULT_TYPE, ueinfocrit.getTypeStr() );
        if ( ueinfocrit.getStatus() != UeInfoCriterion.Status.NA )
            XMLHandler.FormatAttribute( ret, A_STATUS, ueinfocrit.getStatusString());
        ret.append( ">\n" );

        XMLHandler.OpenElement( ret, E_CONDITIONS);
        for ( UeInfoCondition condition : ueinfocrit.conditions )
        {
    		Format( ret, condition );
    	}
        XMLHandler.CloseElement( ret, E_CONDITIONS );

        ret.append( "</" + E_TOP + ">\n" );
    }

	/**
	 * The field attribute is written only for FIELD sources; field and value are XML-encoded
	 * because they are free text.
	 */
	private static void Format( StringBuilder ret, UeInfoCondition condition )
    {
        ret.append( "<" + E_CONDITION );
        XMLHandler.FormatAttribute( ret, A_SOURCE, condition.source.name() );
        if ( condition.source == UeInfoCondition.Source.FIELD)
        	XMLHandler.FormatAttribute( ret, A_FIELD, XMLHandler.encodeXMLString( condition.field ) );

        XMLHandler.FormatAttribute( ret, A_OPERATOR, condition.operator.name() );
        XMLHandler.FormatAttribute( ret, A_VALUE, XMLHandler.encodeXMLString( condition.value ) );
        ret.append( "/>\n" );
    }
    /**
     * Appends each parsed criterion to ueinfocrits and returns null, or the first error found.
     */
    public static String Parse( Node match, Collection<UeInfoCriterion> ueinfocrits )
    {
        if ( match == null )
        {
            // Shouldn't occur
           return "null Criteria Element node";
        }

        switch ( match.getNodeType() )
        {
            case Node.ELEMENT_NODE:
            {
                break;
            }
            default:
            {
                return "Do not recognize criterion element: " + match;
            }
        }
        if ( match.getNodeName().equals( E_LIST ) )
        {
            String errmsg = null;
            // Process element list of parameters in this command
            for ( Node uecNode = match.getFirstChild(); uecNode != null; uecNode = uecNode.getNextSibling() )
            {
                // Text, comment and other non-element children, such as whitespace between
                // elements, are skipped.
                switch ( uecNode.getNodeType() )
                {
                    case Node.ELEMENT_NODE:
                    {
                        String childNodeName = uecNode.getNodeName();
                        if ( childNodeName.equals( E_TOP ) )
                        {
                            UeInfoCriterion uec = new UeInfoCriterion();
                            errmsg = ParseUeInfoCriterion( uecNode, uec );
                            if ( errmsg != null )
                            {
                                break;
                            }
                            ueinfocrits.add( uec );
                        }
                        else
                        {
                            errmsg = "Unrecognized parameter type: " + childNodeName;
                        }
                        break;
                    }
                }
                // Parsing stops at the first error, but criteria appended before it stay in the
                // collection.
                if ( errmsg != null )
                {
                    System.out.println( errmsg );
                    break;
                }
            }
            return errmsg;
        }
        else
        {
            System.out.println( "invalid element" );
            return "Invalid element: " + match.getNodeName() + " Expected: " + E_LIST;
        }
    }

    /**
     * Reads the criterion's own attributes, then its conditions; r is required and s is optional.
     * Names are matched case-sensitively, which fits Format writing them with name().
     */
    public static String ParseUeInfoCriterion( Node node, UeInfoCriterion uec )
    {
    	NamedNodeMap attrs = node.getAttributes();
	    UeInfoCriterion.ResultType type = null;

	   for ( int i = 0;  i < attrs.getLength(); i++ )
    	{
    		Node attr = attrs.item( i );
            String attrName = attr.getNodeName();
            String attrVal = attr.getNodeValue();
            if ( attrName.equals( A_RESULT_TYPE ) )
            {
            	try
            	{
		    		type = UeInfoCriterion.ResultType.ValueOf( attrVal );
            	}
            	catch ( RuntimeException e )
            	{
            		return "Invalid UeInfoCriterion Result Type: " + attrVal;
            	}
            }
            else if ( attrName.equals( A_STATUS ))
            {
            	try
            	{
            		uec.status = UeInfoCriterion.Status.ValueOf( attrVal );
            	}
            	catch ( RuntimeException e )
            	{
            		return "Invalid UeInfoCriterion Status";
            	}
            }
    	}
    	// The result type is assigned only after all attributes are read, so a missing r leaves
    	// uec's result type unchanged.
    	if ( type == null )
    	{
	    		return  "Missing required UeInfoCriterion attributes";
    	}
    	uec.resultType = type;

    	return ParseCondition( node, uec );
    }

    /**
     * Looks through the criterion's child elements for conds and parses each cond inside it; any
     * other child element name is an error.
     */
    private static String ParseCondition( Node top, UeInfoCriterion uec )
    {
	    String errmsg = null;
	    switch ( top.getNodeType() )
        {
            case Node.ELEMENT_NODE:
            {
                break;
            }
            default:
            {
                return "Do not recognize condition element: " + top;
            }
        }
        // Process element list of parameters in this command
        for ( Node conditionNode = top.getFirstChild(); conditionNode != null; conditionNode = conditionNode.getNextSibling() )
        {
            switch ( conditionNode.getNodeType() )
            {
                case Node.ELEMENT_NODE:
                {
                    String childNodeName = conditionNode.getNodeName();
                    if ( childNodeName.equals( E_CONDITIONS ) )
                    {

                        // The first list of the result is read as the cond children of the conds
                        // element.
                        List<Node>[] namedSets = XMLHandler.FindNamedChildren( conditionNode, new String[] { E_CONDITION } );
                        for ( Node conditionItem : namedSets[0] )
                        {
                            errmsg = ParseUeInfoCondition( conditionItem, uec );
                        }
                    }
                    else
                    {
                        errmsg = "Unrecognized condition type: " + childNodeName;
                    }
                    break;
                }
            }
            if ( errmsg != null )
            {
                break;
            }
        }
        return errmsg;
    }

    /**
     * Builds one condition from a cond element's attributes and appends it to uec; the condition
     * is not checked with validate here.
     */
    private static String ParseUeInfoCondition( Node top, UeInfoCriterion uec )
    {
    	NamedNodeMap attrs = top.getAttributes();
	    UeInfoCondition.Source source = null;
	    // Starts empty because Format omits f for non-FIELD sources.
	    String field = "";
	    UeInfoCondition.Op op = null;
	    String value = null;

	    for ( int i = 0;  i < attrs.getLength(); i++ )
    	{
    		Node attr = attrs.item( i );
            String attrName = attr.getNodeName();
            String attrVal = attr.getNodeValue();
            if ( attrName.equals( A_FIELD ) )
            {
            	field = attrVal;
            }
            else if ( attrName.equals( A_SOURCE ))
            {
            	try
            	{
		    		source = UeInfoCondition.Source.valueOf(attrVal);
            	}
            	catch (Exception e)
            	{
            		return "Invalid Column Type";
            	}
            }
    		else if ( attrName.equals( A_OPERATOR ))
            {
            	try
            	{
		    		op = UeInfoCondition.Op.valueOf(attrVal);
            	}
            	catch ( RuntimeException e )
            	{
            		// An unrecognised operator name is replaced by EQ instead of being reported.
            		op = UeInfoCondition.Op.EQ;
            	}
            }
    		else if ( attrName.equals( A_VALUE ))
            {
            		value = attrVal;
            }
    	}
    	// Source, operator and value are mandatory; only the field may be absent.
    	if ( source == null || op == null || value == null )
    	{
	    		return  "Missing required UeInfoCondition attributes";
    	}

    	UeInfoCondition condition = new UeInfoCondition();

    	condition.field = field;
    	condition.source = source;
    	condition.operator = op;
    	// Surrounding whitespace is removed from the value, so " 5 " is stored as "5".
    	condition.value = value.trim();

    	uec.addCondition( condition );

    	return null;
    }
}
