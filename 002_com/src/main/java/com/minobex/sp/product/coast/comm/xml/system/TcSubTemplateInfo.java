/*
 * Holds a test case template as a repository item header plus a parameter map, and writes or reads
 * it as an XML element named by E_INFO. format emits the header element and then the parameters
 * element, and parse fills this object from such child elements. equals compares only the
 * parameter maps.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.testcase.P_LibraryItemInfo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public final class TcSubTemplateInfo {

	public Map parameters = new HashMap();
	private RepositoryItemInfo common = new RepositoryItemInfo(11);

	static
	final String E_INFO = "tct";

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TcSubTemplateInfo) {
			return ((TcSubTemplateInfo)obj).parameters.equals(parameters);
		}
		return false;
	}

	public void copyFrom(TcSubTemplateInfo item) {
		// This copies the other item's RepositoryItemInfo into this item's own instance, while
		// the parameters are copied entry by entry.
		common.copyFrom(item.common);
		parameters.clear();
		parameters.putAll(item.parameters);
	}

	public RepositoryItemInfo getCommon() {
		return common;
	}

	public void setCommon(RepositoryItemInfo i) {
		common.copyFrom(i);
	}

	/**
	 * Maps library to uid, type to meta1 and tc to meta2; other fields of common keep their
	 * previous values.
	 */
	public void setCommon(P_LibraryItemInfo i) {
		common.setUid(i.library);
		common.setName(i.name);
		common.setMeta1(i.type);
		common.setMeta2(i.tc);
	}

	@Override
	public String toString() {

		return "TC Template - " + common.getMeta1() + ": " + common.getName();
	}

	public final String format() {
		StringBuilder sb = new StringBuilder();
		XMLHandler.OpenElement(sb, E_INFO);

		RepositoryItemInfoElement infoItemInfoElement = new RepositoryItemInfoElement();
		infoItemInfoElement.setRepositoryItemInfo(common);
		infoItemInfoElement.formatElement(sb);

		sb.append(new TcParametersElement().format(parameters));

		XMLHandler.CloseElement(sb, E_INFO);

		return sb.toString();
	}

	/**
	 * parameters is cleared before the children are walked, so after a failed header parse the map
	 * may be empty. Returns null on success, otherwise an error message. Child elements other than
	 * "repository_item" and "p2s" are skipped.
	 */
	public final String parse(org.w3c.dom.Node root) {

		parameters.clear();

		Node node = root.getFirstChild();
		while (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if ("repository_item".equals(node.getNodeName())) {
					RepositoryItemInfoElement infoItemInfoElement = new RepositoryItemInfoElement();
					if (infoItemInfoElement.parseElement(node) == false) {
						return "Failed to parse common: " + infoItemInfoElement.getErrorMessage();
					}
					this.setCommon(infoItemInfoElement.getRepositoryItemInfo());
				}
				else if ("p2s".equals(node.getNodeName())) {
					new TcParametersElement().parse(node,parameters);
				}
			}

			node = node.getNextSibling();
		}

		return null;
	}

}
