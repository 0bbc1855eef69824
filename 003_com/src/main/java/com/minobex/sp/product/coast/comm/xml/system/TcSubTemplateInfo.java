/*
 * Holds a sub-template's parameter map and a RepositoryItemInfo record, and converts them to and
 * from a tct XML element. format writes the repository item followed by the parameters through
 * MsgFlowXml; parse clears the map, reads a repository_item child into the record and lets
 * MsgFlowXml fill the map from a p2s child.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XmlWriter;
import com.minobex.sp.product.coast.testcase.P_LibraryItemInfo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Class for storing and passing TC Template Information and formatting/parsing it to/from XML
 */
public final class TcSubTemplateInfo
{
	/**
	 * A raw map that parse and copyFrom fill and format writes out; equals compares only this map
	 * and ignores the repository record.
	 */
	public Map parameters=new HashMap();
	private RepositoryItemInfo common = new RepositoryItemInfo(11);
	
	@SuppressWarnings("SimplifiableIfStatement")
	public final boolean equals(Object o)
	{
		if(o instanceof TcSubTemplateInfo)
		{
			TcSubTemplateInfo x=(TcSubTemplateInfo)o;
			return(x.parameters.equals(parameters));
		}
		else
		{
			return(false);
		}
	}
	public final void copyFrom(TcSubTemplateInfo i)
	{
		// common is copied into this object's own instance; parameters is copied entry by
		// entry into this object's own map.
		common.copyFrom(i.common);
		parameters.clear();
		parameters.putAll(i.parameters);
	}
	public final RepositoryItemInfo getCommon()
	{
		return(common);
	}
	public final void setCommon(RepositoryItemInfo i)
	{
		common.copyFrom(i);
	}
	/**
	 * Maps library to uid, name to name, type to meta1 and tc to meta2; toString later shows meta1
	 * and the name.
	 */
	public final void setCommon(P_LibraryItemInfo i)
	{
		common.setUid(i.library);
		common.setName(i.name);
		common.setMeta1(i.type);
		common.setMeta2(i.tc);
	}
	public final String toString()
	{
		String s="TC Template - "+common.getMeta1()+": "+common.getName();
		return(s);
	}
	public final String format()
	{
		StringBuilder sb=new StringBuilder();
		
		XmlWriter.openTag(sb, "tct");
		
		RepositoryItemXml dmfi=new RepositoryItemXml();
		dmfi.setItem(common);
		dmfi.appendTo(sb);

		sb.append(new MsgFlowXml().format(parameters));
		XmlWriter.closeTag(sb,"tct");
		return(sb.toString());
	}

	public final String parse(Node node)
	{
		// Only parameters is cleared, so when the node has no repository_item child, common keeps
		// its earlier values. An error is returned only when the repository item fails to parse.
		parameters.clear();
		
	    for(Node n=node.getFirstChild(); n!= null; n=n.getNextSibling()) 
		{
			if(n.getNodeType()!=Node.ELEMENT_NODE) continue;
			
			if("repository_item".equals(n.getNodeName()))
			{
				RepositoryItemXml dmfi=new RepositoryItemXml();
				if(!dmfi.parse(n))
				{
					return("Failed to parse common: " + dmfi.getError());
				}
				setCommon(dmfi.getItem());
			}
			else if("p2s".equals(n.getNodeName()))
			{
				MsgFlowXml mf=new MsgFlowXml();
				mf.parse(n,parameters);				
			}
		}	
		return(null);
	}
}
