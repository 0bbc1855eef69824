/*
 * Carries an export-test-suite request and converts it to and from XML. formatMessage writes the
 * suite attributes, then two scripts blocks (root test cases first, derived second), then the
 * id/name lists, sessions, vendors, templates and SUTs. parseMessage reverses this through
 * parseElement, parseAttributes and parseSubElement, recording failures through setErrorMessage.
 * The element helper fields are shared by formatting and parsing, so each one is loaded with one
 * list, used, and then reloaded. That reuse means a single instance should not format or parse
 * from two threads at once.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.SMSReqMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.vsa.VsaElement;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ExportTestSuiteReqMessage extends SMSReqMessage {

	/**
	 * Written as the literal sse='yes' and read back as true only when the attribute value is
	 * exactly "yes".
	 */
	private boolean isSSE = false;
	private String suiteName, suiteVersion;

	/**
	 * Zero means no scenario group: the attribute is written only when positive, and parsing
	 * defaults to 0 when it is absent.
	 */
	private int scenarioGroupId;

	public ExportTestSuiteReqMessage() {
		super();
	}

	/**
	 * Filled from the first child element of the document during parsing, so it must be written
	 * before derivedTCs to round-trip.
	 */
	private java.util.List<ScriptInfo> rootTCs = new java.util.ArrayList<ScriptInfo>();
	private java.util.List<ScriptInfo> derivedTCs = new java.util.ArrayList<ScriptInfo>();
	private java.util.List<MasterSessionInfo> sessions = new java.util.ArrayList<MasterSessionInfo>();

	private java.util.List<IdNamePair> dmfs = new java.util.ArrayList<IdNamePair>();
	private java.util.List<IdNamePair> dataProfiles = new java.util.ArrayList<IdNamePair>();
	private java.util.List<IdNamePair> msgEditors = new java.util.ArrayList<IdNamePair>();
	private java.util.List<IdNamePair> tcSequencers = new java.util.ArrayList<IdNamePair>();
	private java.util.List<IdNamePair> sipFlows = new java.util.ArrayList<IdNamePair>();
	private java.util.List<IdNamePair> tcTemplates = new java.util.ArrayList<IdNamePair>();
	
	/**
	 * Unlike the id/name lists, this list and vsaVendors, sessions and suts are appended to during
	 * parsing, which is why parseElement replaces them first.
	 */
	private java.util.List<VsaInfo> vsaTemplates = new java.util.ArrayList<VsaInfo>();
	private java.util.List<IdNamePair> vsaVendors = new java.util.ArrayList<IdNamePair>();
	private List<IdNamePair> testDataFiles = new ArrayList<IdNamePair>();

	private List<SutInfo> suts = new ArrayList<SutInfo>();

	public final java.util.List<VsaInfo> getVsaTemplates() {
		return this.vsaTemplates;
	}

	public final void setVsaTemplates(java.util.List<VsaInfo> vsas) {
		this.vsaTemplates = vsas;
	}

	public final java.util.List<IdNamePair> getVsaVendors() {
		return this.vsaVendors;
	}

	public final void setVsaVendors(java.util.List<IdNamePair> vsas) {
		this.vsaVendors = vsas;
	}
	
	public final List<IdNamePair> getTestDataFiles() {
		return this.testDataFiles;
	}

	public final void setTestDataFiles(List<IdNamePair> tdfs) {
		this.testDataFiles = tdfs;
	}

	public final java.util.List<IdNamePair> getDMFs() {
		return this.dmfs;
	}
	public final void setDMFs(java.util.List<IdNamePair> dmfs) {
		this.dmfs = dmfs;
	}
	
	public final java.util.List<IdNamePair> getDataProfiles() {
		return this.dataProfiles;
	}
	
	public final void setDataProfiles(java.util.List<IdNamePair> dps) {
		this.dataProfiles = dps;
	}
	
	public final java.util.List<IdNamePair> getMsgEditors() {
		return this.msgEditors;
	}
	
	public final void setMsgEditors(java.util.List<IdNamePair> list) {
		this.msgEditors = list;
	}

	public final java.util.List<IdNamePair> getTcSequencers() {
		return this.tcSequencers;
	}
	
	public final void setTcSequencers(java.util.List<IdNamePair> list) {
		this.tcSequencers = list;
	}

	public final java.util.List<IdNamePair> getSipFlows() {
		return this.sipFlows;
	}

	public final void setSipFlows(java.util.List<IdNamePair> list) {
		this.sipFlows = list;
	}

	public final java.util.List<IdNamePair> getTcTemplates() {
		return this.tcTemplates;
	}

	public final void setTcTemplates(java.util.List<IdNamePair> list) {
		this.tcTemplates = list;
	}

	public final boolean getIsSSE() {
		return this.isSSE;
	}

	public final void setIsSSE(boolean isSSE) {
		this.isSSE = isSSE;
	}

	public final String getSuiteVersion() {
		return suiteVersion;
	}

	public final void setSuiteVersion(String version) {
		this.suiteVersion = version;
	}

	public final String getSuiteName() {
		return suiteName;
	}

	public final void setSuiteName(String name) {
		this.suiteName = name;
	}

	public final java.util.List getDerivedTCs() {
		return derivedTCs;
	}

	public final void setDerivedTCs(java.util.List<ScriptInfo> tcs) {
		this.derivedTCs = tcs;
	}

	public final java.util.List getRootTCs() {
		return rootTCs;
	}

	public final void setRootTCs(java.util.List<ScriptInfo> tcs) {
		this.rootTCs = tcs;
	}

	public final java.util.List getSessions() {
		return this.sessions;
	}

	public final void setSessions(java.util.List<MasterSessionInfo> sessions) {
		this.sessions = sessions;
	}

	public final int getScenarioGroupId() {
		return this.scenarioGroupId;
	}

	public final void setScenarioGroupId(int id) {
		this.scenarioGroupId = id;
	}

	public final List<SutInfo> getSuts() {
		return suts;
	}

	public final void setSuts(List<SutInfo> suts) {
		this.suts = suts;
	}


	/**
	 * Formats the export request as XML.
	 * 
	 * @param bAddXmlHeader
	 *        whether to prepend the XML declaration
	 */
	@Override
	public final String formatMessage(boolean bAddXmlHeader) {
		StringBuilder sb = new StringBuilder();

		if (bAddXmlHeader) {
			sb.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
		}
		// Attributes are appended while the start tag is still open, so every FormatAttribute call
		// must come before the " >" below.
		XMLHandler.StartElement(sb, E_DOC);
		XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(this.suiteName));
		if (isSSE) {
			sb.append(" sse='yes' ");
		}

		// A value of 0 or below is omitted. For example, 7 writes sgi="7", while 0 writes nothing
		// and parses back as 0.
		if (this.scenarioGroupId > 0) {
			XMLHandler.FormatAttribute(sb, A_SGI, this.scenarioGroupId);
		}

		XMLHandler.FormatAttribute(sb, A_VERSION, XMLHandler.encodeXMLString(this.suiteVersion));
		sb.append(" >\n");

		// The same scriptsElement is reused for both blocks, so it is reloaded before each
		// formatElement call. Root comes first because the parser treats the first child element
		// as root.
		scriptsElement.setScriptInfos(this.rootTCs);
		sb.append(scriptsElement.formatElement());

		scriptsElement.setScriptInfos(this.derivedTCs);
		sb.append(scriptsElement.formatElement());

		// Each list produces its wrapper element even when it is empty, for example an empty dmfs
		// gives just the open and close tags.
		formatItems(sb, E_DMFS, this.dmfs);
		formatItems(sb, E_DATA_PROFILES, this.dataProfiles);
		formatItems(sb, E_MES, msgEditors);
		formatItems(sb, E_SEQ, tcSequencers);
		formatItems(sb, E_SIP_FLOWS, sipFlows);
		formatItems(sb, E_TDFS, this.testDataFiles);
		formatItems(sb, E_TC_TEMPLATES, tcTemplates);
		sb.append(MasterSessionInfoElement.FormatSessions(this.sessions));
		sb.append(vsaVendorsElement.formatList(vsaVendors));
		sb.append(vsaElement.formatList(vsaTemplates));
		sb.append(sutElement.formatList(this.suts));

		sb.append("</" + E_DOC + ">\n");
		return sb.toString();
	}

	/**
	 * These helpers are reused across formatting and parsing instead of being created per call.
	 * The scripts parsed into scriptsElement are copied out before it is reused.
	 */
	private final ScriptsElement scriptsElement = new ScriptsElement();
	private final IdNamePairElement idNamePairElement = new IdNamePairElement();
	private final IdNamePairElement vsaVendorsElement = new IdNamePairElement();
	private final VsaElement vsaElement = new VsaElement();
	private final IdNamePairElement sutsElement = new IdNamePairElement();
	private final SutInformationElement sutElement = new SutInformationElement();

	
	/**
	 * Wraps the values in the named element, rendering each pair through the shared
	 * idNamePairElement by setting the pair and then formatting it.
	 */
	final void formatItems(StringBuilder sb, String element, java.util.List<IdNamePair> values) {
		XMLHandler.OpenElement(sb, element);
		for (IdNamePair e : values) {
			this.idNamePairElement.setIdNamePair(e);
			sb.append(this.idNamePairElement.formatElement());
		}

		XMLHandler.CloseElement(sb, element);
	}
	
	public final String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns true only when parsing reaches parseElement and it succeeds. A null parse result or
	 * any exception stores an error message and returns false.
	 */
	public final boolean parseMessage(String messageData) {
		try {
			org.w3c.dom.Node node = XMLHandler.instance().parse(messageData);

			if (node != null)
				return parseElement(node);

			setErrorMessage("Failed to parse XML");
		} catch (Exception e) {
			// The text of any exception raised while parsing becomes the error message.
			setErrorMessage(e.getMessage());
		}

		return false;
	}

	public static final String TAC_REPORT = "TAC REPORT ";
	private static final String E_DOC = "export_test_suite";
	private static final String A_NAME = "name";
	private static final String A_VERSION = "version";
	private static final String A_SSE = "sse";
	private static final String A_SGI = "sgi";
	private static final String E_SESSIONS = "sessions";
	private static final String E_DMFS = "dmfs";
	private static final String E_DATA_PROFILES = "data_profiles";
	private static final String E_MES = "mes";
	private static final String E_SEQ = "seq";
	private static final String E_SIP_FLOWS = "sf";
	private static final String E_TDFS = "tdfs";
	private static final String E_TC_TEMPLATES = "tcts";
	private String errorMessage;

	/**
	 * Validates the root name and attributes, then walks the element children in order, stopping
	 * at the first child that fails.
	 */
	private boolean parseElement(org.w3c.dom.Node node) {
		if (node == null) {
			setErrorMessage("null Export Test Suite Element node");

			System.out.println("null Export Test Suite Element node");

			return false;
		} else {
			// These four lists are filled by appending in parseSubElement, so they are replaced
			// here to avoid mixing in entries from an earlier parse.
			this.sessions = new java.util.ArrayList<MasterSessionInfo>();
			this.vsaVendors = new java.util.ArrayList<IdNamePair>();
			this.vsaTemplates = new java.util.ArrayList<VsaInfo>();
			this.suts = new ArrayList<SutInfo>();

			// A wrong root name falls through to the final return false with only the error
			// message set.
			if (!node.getNodeName().equals(E_DOC)) {
				setErrorMessage("Not an Export Test Suite Element node");
			} else {
				if (!parseAttributes(node)) {
					return false;
				} else {
					// only the first child element is treated as the root test cases
					boolean isRoot = true;
					node = node.getFirstChild();
					while (node != null) {
						// Text and comment nodes are skipped, so whitespace between elements does
						// not affect which element counts as root.
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (parseSubElement(node, isRoot)) {
								// isRoot is cleared after the first successful element child of
								// any name. A scripts element appearing second is therefore stored
								// as derived.
								isRoot = false;
							} else {
								return false;
							}
						}
						node = node.getNextSibling();
					}
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Reads the attributes into locals and copies them into the fields only after every attribute
	 * is recognised and both name and version are present, so a failure leaves the current fields
	 * unchanged.
	 */
	private final boolean parseAttributes(org.w3c.dom.Node node) {
		NamedNodeMap attrs = node.getAttributes();

		int len = attrs.getLength();
		String name = null, version = null;
		boolean isSse = false;
		int scenarioGroupId = 0;
		for (int index = 0; index < len; index++) {
			org.w3c.dom.Node attr = attrs.item(index);

			String attrName = attr.getNodeName();
			String attrValue = attr.getNodeValue();

			if (attrName.equals(A_NAME)) {
				name = attrValue;
			} else if (attrName.equals(A_SSE)) {
				// Any other value leaves isSse false rather than causing an error.
				if (attrValue.equals("yes")) {
					isSse = true;
				}
			} 
			else if (attrName.equals(A_VERSION)) {
				version = attrValue;
			}
			else if (attrName.equals(A_SGI)) {
				// A non-numeric sgi such as "abc" rejects the whole message.
				try {
					scenarioGroupId = Integer.parseInt(attrValue);
				} catch (NumberFormatException ex) {
					setErrorMessage("Attribute " + attrName + " is not an integer");
					return false;
				}
			}
			else {
				// Unknown attributes are rejected rather than ignored.
				setErrorMessage("Attribute " + attrName + " is not recognized");
				return false;
			}
		}

		if(null == name || null == version) {
			setErrorMessage("One or more mandatory fields are missing");
			return false;
		}

		this.suiteName = name;
		this.suiteVersion = version;
		this.isSSE = isSse;
		this.scenarioGroupId = scenarioGroupId;

		return true;
	}

	/**
	 * Dispatches on the element name. The id/name list elements replace their field with a new
	 * list before filling it, while scripts, idnps, vsas and suts report failures through their
	 * helper's error message. Names that match no branch return true without storing anything.
	 */
	private final boolean parseSubElement(org.w3c.dom.Node node, boolean isRoot) {
		if (node.getNodeName().equals("scripts")) {
			if (!scriptsElement.parseElement(node)) {
				setErrorMessage(scriptsElement.getErrorMessage());
				return false;
			}
			if (isRoot) {
				// Copied into a new list because scriptsElement is reused for the next scripts
				// block and for formatting.
				this.rootTCs = new ArrayList<ScriptInfo>(scriptsElement.getScriptInfos());
			} 
			else {
				this.derivedTCs = new ArrayList<ScriptInfo>(scriptsElement.getScriptInfos());
			}
		} else if (node.getNodeName().equals(E_DMFS)) {
			this.dmfs = new java.util.ArrayList<IdNamePair>();
			return parseIdNamePairs(this.dmfs, node);
		} else if (node.getNodeName().equals(E_DATA_PROFILES)) {
			this.dataProfiles = new java.util.ArrayList<IdNamePair>();
			return parseIdNamePairs(this.dataProfiles, node);
		} else if (node.getNodeName().equals(E_MES)) {
			this.msgEditors = new java.util.ArrayList<IdNamePair>();
			return parseIdNamePairs(this.msgEditors, node);
		} else if (node.getNodeName().equals(E_SEQ)) {
			this.tcSequencers = new java.util.ArrayList<IdNamePair>();
			return parseIdNamePairs(this.tcSequencers, node);
		} else if (node.getNodeName().equals(E_SIP_FLOWS)) {
			this.sipFlows = new java.util.ArrayList<IdNamePair>();
			return parseIdNamePairs(this.sipFlows, node);
		} else if (node.getNodeName().equals(E_TDFS)) {
			this.testDataFiles = new java.util.ArrayList<>();
			return parseIdNamePairs(this.testDataFiles, node);
		} else if (node.getNodeName().equals(E_TC_TEMPLATES)) {
			this.tcTemplates = new java.util.ArrayList<IdNamePair>();
			return parseIdNamePairs(this.tcTemplates, node);
		} else if (node.getNodeName().equals(E_SESSIONS)) {
			// Appends into sessions, which parseElement has just reset.
			return parseSessions(node);
		} else if (node.getNodeName().equals("idnps")) {
			if (!vsaVendorsElement.parseList(node, this.vsaVendors)) {
				setErrorMessage(vsaVendorsElement.getErrorMessage());
				return false;
			}
		} else if (node.getNodeName().equals("vsas")) {
			if (!vsaElement.parseList(node, this.vsaTemplates)) {
				setErrorMessage(vsaElement.getErrorMessage());
				return false;
			}
		} else if (node.getNodeName().equals("suts")) {
			if (!sutElement.parseList(node, suts)) {
				setErrorMessage(sutElement.getErrorMessage());
				return false;
			}
		}

		return true;
	}

	
	/**
	 * Accepts only idnp child elements and ignores non-element nodes. Each pair is parsed by a
	 * local helper and added as a new IdNamePair built from it, because the helper is reused for
	 * the next child.
	 */
	private final boolean parseIdNamePairs(java.util.List<IdNamePair> into, org.w3c.dom.Node node) {
		IdNamePairElement ele = new IdNamePairElement();
		node = node.getFirstChild();

		while (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (!node.getNodeName().equals("idnp")) {
					// The expected and found names are concatenated without a separator.
					setErrorMessage("Invalid element, expected idnp" + "got " + node.getNodeName());
					return false;
				} else if (!ele.parseElement(node)) {
					setErrorMessage(ele.getErrorMessage());
					return false;
				} else {
					into.add(new IdNamePair(ele.getIdNamePair()));
				}
			}

			node = node.getNextSibling();
		}

		return true;
	}

	private final boolean parseSessions(org.w3c.dom.Node node) {
		// ParseSessions signals success with a null return and failure with an error string.
		String error = MasterSessionInfoElement.ParseSessions(node, this.sessions);
		if (null == error) {
			return true;
		} else {
			setErrorMessage(error);
			return false;
		}
	}

	@Override
	public final void setErrorMessage(String errorMsg) {
		this.errorMessage = errorMsg;
	}
}
