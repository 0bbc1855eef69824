/*
 * Holds one test case command sequence, its optional stop index, an auto-stop flag and a
 * RepositoryItemInfo record, and converts them to and from XML. format writes a TcSequence element
 * with a tc attribute, the repository item and a sequence element; parse reads the same shape back
 * from a DOM node and returns an error string or null. getCommon copies testCase into the record's
 * meta1 before returning it.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XmlWriter;

import java.util.Objects;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TcCommandSequenceInfo 
{
	public String testCase="";
	public String sequence;
	/**
	 * -1 means no stop index. format writes stopAt only when the value is 0 or more, and parse
	 * resets it to -1 when stopAt is absent.
	 */
	public int stopSequenceIndex=-1;
	public boolean autoStop;
	/**
	 * No method reassigns this object; setCommon and copyFrom copy into it, so a reference from
	 * getCommon stays tied to this instance.
	 */
	private RepositoryItemInfo common = new RepositoryItemInfo(6);
	
	/**
	 * Equality covers only sequence, stopSequenceIndex and autoStop, ignoring testCase and the
	 * record. A null sequence is handled by Objects.equals.
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	public final boolean equals(Object o)
	{
		if(o instanceof TcCommandSequenceInfo)
		{
			TcCommandSequenceInfo x=(TcCommandSequenceInfo)o;
			if(!Objects.equals(x.sequence, sequence)) return(false);
			if(stopSequenceIndex!=x.stopSequenceIndex) return(false);
			if(autoStop!=x.autoStop) return(false);
			return(true);
		}
		else
		{
			return(false);
		}
	}
	public final void copyFrom(TcCommandSequenceInfo i)
	{
		// Copies the source's RepositoryItemInfo into this object's own common.
		common.copyFrom(i.common);
		testCase=i.testCase;
		sequence=i.sequence;
		stopSequenceIndex=i.stopSequenceIndex;
		autoStop=i.autoStop;
	}
	public final RepositoryItemInfo getCommon()
	{
		common.setMeta1(testCase);
		return(common);
	}
	public final void setCommon(RepositoryItemInfo i)
	{
		common.copyFrom(i);
	}
	public final String toString()
	{
		String s="testCase: "+testCase+": "+sequence;
		return(s);
	}
	public final String format()
	{
		StringBuilder sb=new StringBuilder();
		
		sb.append("<TcSequence");
		XmlWriter.appendAttribute(sb, "tc", testCase);
		sb.append(" >\n");

		RepositoryItemXml dmfi=new RepositoryItemXml();
		dmfi.setItem(common);
		dmfi.appendTo(sb);

		// Build the sequence
		if(stopSequenceIndex >= 0 || autoStop)
		{
			sb.append("<sequence");
			if(stopSequenceIndex >= 0)
			{
				XmlWriter.appendAttribute(sb, "stopAt",stopSequenceIndex);
			}
			if(autoStop)
			{
				XmlWriter.appendAttribute(sb,"autoStop", autoStop);
			}
			sb.append(" >\n");
		}
		else
		{
			XmlWriter.openTag(sb, "sequence");
		}
		sb.append(XmlWriter.escape(sequence));
		XmlWriter.closeTag(sb,"sequence");
		XmlWriter.closeTag(sb,"TcSequence");
		return(sb.toString());
	}

	public final String parse(Node node)
	{
		// Every field is reset first so values from an earlier parse do not survive. An error
		// return can leave the object partly filled, for example with testCase set but sequence
		// null.
		testCase=null;
		sequence=null;
		
		stopSequenceIndex=-1;
		autoStop=false;
		
		NamedNodeMap nnm=node.getAttributes();
		Node n=nnm.getNamedItem("tc");
		
		if(n==null) return("Missing mandatory parameter attributes - testcase ");
		
		testCase=n.getNodeValue();
				
	    for(Node node2=node.getFirstChild(); node2!= null; node2=node2.getNextSibling()) 
		{
			if(node2.getNodeType()!=Node.ELEMENT_NODE) continue;

			if("repository_item".equals(node2.getNodeName()))
			{
				RepositoryItemXml dmfi=new RepositoryItemXml();
				if(!dmfi.parse(node2))
				{
					return("Failed to parse common: " + dmfi.getError());
				}
				setCommon(dmfi.getItem());
			}	    	
			else if("sequence".equals(node2.getNodeName()))
			{
				NamedNodeMap nnm2=node2.getAttributes();
				Node n2;
				
				n2=nnm2.getNamedItem("stopAt");
				if(n2!=null) 
				{
					// A non-numeric stopAt throws NumberFormatException instead of returning an
					// error string.
					stopSequenceIndex=Integer.parseInt(n2.getNodeValue());
				}
				// Only the attribute's presence counts, so autoStop="false" still reads as true;
				// format writes the attribute only when the flag is true, so round trips agree.
				autoStop=nnm2.getNamedItem("autoStop")!=null;
				sequence=XmlWriter.getText(node2);
			}
		}
		// A node with no sequence child is an error even if tc and repository_item were read.
		if(sequence==null||testCase==null)
		{
			return("Missing mandatory element sequence");
		}
		return(null);
	}	
}
