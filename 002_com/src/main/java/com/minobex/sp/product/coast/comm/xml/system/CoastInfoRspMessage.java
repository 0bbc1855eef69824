/*
 * Carries the product_info response as a set of lists: SUTs, test servers, dynamic features,
 * repository items, custom and sub libraries, name-value pairs, SIM arrays, simnovators, vertices
 * and SUT pools. Setters and add methods fill the lists. formatMessage writes them in a fixed
 * order through one helper per section, mostly using element classes that are reused from item to
 * item. parseMessage walks the children of product_info and sends each named section to a helper
 * that fills the same fields. The tcs, libs, sub_libs and feats sections replace their list, while
 * sut_info, sim_info, ts_info, simnovators, vertices and sut_pools add to it, so parsing twice
 * into one instance makes those lists grow.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.NameValuePairsElement;
import com.minobex.sp.comm.xml.system.SMSRspMessage;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;
import com.minobex.sp.product.coast.comm.xml.testserver.TsFeaturesElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class CoastInfoRspMessage extends SMSRspMessage {
	
	//Data
    private Vector sutList = new Vector();
    /**
     * Holds IdNamePair entries for test servers; both addTs overloads add to it, and formatTSInfo
     * casts each entry back to IdNamePair.
     */
    private final Vector tsList = new Vector();
    /**
     * Each String[] is one feature row handed to TsFeaturesElement, both when formatting and when
     * a feats section is parsed.
     */
    private List<String[]> tsFeatList = new ArrayList<>();
    /**
     * When not null, this text is written as it stands in place of tsFeatList; parsing never sets
     * it.
     */
    private String dynamicFeaturesXML = null;
    /**
     * Raw Vector of RepositoryItemInfo; formatRepoItems casts every entry, so any other type
     * causes a ClassCastException there.
     */
    private Vector tcs = new Vector();
    private List<LibraryInfo> customLibraries = new ArrayList<>();
    private List<IdNamePair> subLibraries = new ArrayList<>();
    /**
     * One element object serves every repository item, both for formatting and parsing, which is
     * why parsed items are copied before being stored.
     */
    private final RepositoryItemInfoElement itemElement = new RepositoryItemInfoElement();
    /**
     * Owns the name-value list itself; setNameValuePairs and getNameValuePairs both work on the
     * list inside this element.
     */
    private final NameValuePairsElement nvpairs = new NameValuePairsElement();
    private List<SimInfo> simArrays = new ArrayList<>();
    private final Vector<SimnovatorInfo> simnovators = new Vector<>();
    private final Vector<VertexInfo> vertices = new Vector<>();
    private final List<SutPoolInfo> sutPools = new ArrayList<>();

    //Constructor
    public CoastInfoRspMessage() {
    }

    //set methods
    public final void setSuts(Vector sut_infos) {
        // A null list is refused at once; any other list is kept by reference, so later changes
        // made by the caller show up in the output.
        if (null == sut_infos) throw new NullPointerException("sut_infos is null");
        sutList = sut_infos;
    }
    
    public final void setSimArrays(List <SimInfo> simInfos) {     	
    	// Stored as given, without the null check that setSuts and setRepoItems make.
    	simArrays = simInfos;
    }

    public final void addSimnovator(SimnovatorInfo s) {
        simnovators.add(s);
    }

    public final void addVertex(VertexInfo v) {
        vertices.add(v);
    }

    public final void addSutPool(SutPoolInfo pool) {
        sutPools.add(pool);
    }

    public final void addTs(int id, String name) {
        // Wraps the id and name in a new IdNamePair so both overloads store the same type.
        tsList.add(new IdNamePair(id, name));
    }

    public final void addTs(IdNamePair IdNamePair) {
        tsList.add(IdNamePair);
    }

    public final void setDynamicFeats(List<String[]> featInfos) {
        // Replaces the feature rows; they are only written while dynamicFeaturesXML is null.
        tsFeatList = featInfos;
    }

    public final void setDynamicFeaturesXML(String x) {
    	// A non-null value takes precedence over the feature rows in formatDynamicFeats.
    	dynamicFeaturesXML = x;
    }

    public final void setRepoItems(Vector repoItems) {
        if (null == repoItems) throw new NullPointerException("repo items is null");
        // Rejects null like setSuts; the vector is later read as RepositoryItemInfo entries.
        tcs = repoItems;
    }

    public final void setCustomLibraries(List<LibraryInfo> libInfos) {
        customLibraries = libInfos;
    }

    public final void setSubLibraries(List<IdNamePair> libInfos) {
        subLibraries = libInfos;
    }

    public final void setNameValuePairs(List<NameValuePair> nvpList) {
        // Appends to the pairs already held, so two calls with two pairs each leave four pairs.
        nvpairs.getNameValuePairs().addAll(nvpList);
    }
    //=======================================================
    //get methods
    //=======================================================
    public final Integer nuSutLists() {
        // Boxes the list size; formatTSInfo depends on the same kind of boxing and unboxing for
        // the TS count.
        return new Integer(sutList.size());
    }

    public final Integer nuTsLists() {
        return new Integer(tsList.size());
    }

    public final SutInfo getSUTAt(int index) {
        // Casts the stored entry; an index outside the list throws ArrayIndexOutOfBoundsException,
        // and an entry that is not a SutInfo throws ClassCastException.
        return (SutInfo) sutList.elementAt(index);
    }

    /**
     * Returns the live vector, so a caller that changes it changes what formatMessage writes.
     */
    public final Vector getSutList() {
        return sutList;
    }

    public final List<SimInfo> getSimList() {
        return simArrays;
    }
    public final Vector getTsList() {
        return tsList;
    }

    public final List<String[]> getDynamicFeats() {
        return tsFeatList;
    }

    public final Vector getRepoItems() {
        return tcs;
    }

    public final List<LibraryInfo> getCustomLibs() {
        return customLibraries;
    }

    public final List<IdNamePair> getSubLibraries() {
        return subLibraries;
    }

    public final List<NameValuePair> getNameValuePairs() {
        // Returns the element's own list, so additions through this getter are formatted as well.
        return nvpairs.getNameValuePairs();
    }

    public final Vector<SimnovatorInfo> getSimnovators() {
        return simnovators;
    }

    public final Vector<VertexInfo> getVertices() {
        return vertices;
    }

    public final List<SutPoolInfo> getSutPools() {
        return sutPools;
    }

    //=======================================================
    //This format uses the Utility function to do formatting.
    //=======================================================
    @Override public final String formatMessage(boolean includeXmlDeclaration) {
        // Starts with room for 2000 characters to cut down on regrowth while the sections are
        // added.
        final StringBuilder buff = new StringBuilder(2000);

        if (includeXmlDeclaration) {
            buff.append("<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n");
        }

        // Sections come out as SUTs, test servers, features, repository items, custom libraries,
        // sub libraries, name-value pairs, SIM arrays, then simnovators, vertices and pools.
        buff.append("<product_info>\n");
        formatSUTInfo(buff);

        formatTSInfo(buff);

        formatDynamicFeats(buff);

        formatRepoItems(buff);

        formatCustomLibraries(buff);

        formatSubLibraries(buff);

        formatNameValuePairs(buff);

        formatSimArrays(buff);

        formatOranAndPools(buff);
        
        buff.append("</product_info>\n");

        return buff.toString();
    }// public final String formatMessage(boolean includeXmlDeclaration) {

    private void formatSUTInfo(StringBuilder buff) {
        SutInfo sut_info;
        int nu_suts = sutList.size();
        // With no SUTs the whole sut_info wrapper is left out rather than written empty.
        if (nu_suts > 0) {
            SutInformationElement sut_info_element = new SutInformationElement();
            buff.append("\t<sut_info>\n");
            for (int i = 0; i < nu_suts; i++) {
                sut_info = (SutInfo) sutList.get(i);
                // The one element object is pointed at each SutInfo in turn and formatted
                // immediately, so only the current item is ever held.
                sut_info_element.setSutInfo(sut_info);
                buff.append("\t\t" + sut_info_element.formatElement());
            }
            buff.append("\t</sut_info>\n");
        }
    }// private void formatSUTInfo(StringBuilder buff) {
    
    private void formatSimArrays(StringBuilder buff) {
    	SimInfo sim_info;
        int nu_sims = simArrays.size();
        // As with SUTs, an empty SIM list writes nothing, not even the sim_info tags.
        if (nu_sims > 0) {
            SimInformationElement sim_info_element = new SimInformationElement();
            buff.append("\t<sim_info>\n");
            for (int i = 0; i < nu_sims; i++) {
                sim_info = simArrays.get(i);
                sim_info_element.setSimInfo(sim_info);
                buff.append("\t\t" + sim_info_element.formatElement());
            }
            buff.append("\t</sim_info>\n");        	
        }

    }// private void formatSimArrays(StringBuilder buff) {
    /** Simnovators, vertices and SUT pools, each list in its own element, left out when empty. */
    private void formatOranAndPools(StringBuilder buff) {
        // Each of the three lists is checked on its own; for example, two vertices and no
        // simnovators write only a vertices element holding two entries.
        if (!simnovators.isEmpty()) {
            buff.append("<simnovators>");
            simnovators.forEach(s -> buff.append(s.toXml()));
            buff.append("</simnovators>\n");
        }
        if (!vertices.isEmpty()) {
            buff.append("<vertices>");
            vertices.forEach(v -> buff.append(v.toXml()));
            buff.append("</vertices>\n");
        }
        // One pool parser is made even when there are no pools, and it is reused for each pool by
        // giving it the next info before calling format.
        SutPoolParser poolParser = new SutPoolParser();
        if (!sutPools.isEmpty()) {
            buff.append("<sut_pools>");
            for (SutPoolInfo pool : sutPools) {
                poolParser.setInfo(pool);
                buff.append(poolParser.format());
            }
            buff.append("</sut_pools>\n");
        }
    }

    private void formatDynamicFeats(StringBuilder buff) {
        // Only one source of features is written: the stored text when it is set, otherwise the
        // rows formatted through TsFeaturesElement.
        if (dynamicFeaturesXML != null) {
            buff.append(dynamicFeaturesXML);
        } else {
            TsFeaturesElement tsFeaturesElement = new TsFeaturesElement();
            tsFeaturesElement.setFeatures(tsFeatList);
            buff.append(tsFeaturesElement.formatElement());
        }

    }// private void formatDynamicFeats(StringBuilder buff) {

    private void formatTSInfo(StringBuilder buff) {
        // The Integer from nuTsLists is unboxed into the loop bound.
        int nu_ts = nuTsLists();
        if (nu_ts > 0) {
            buff.append("\t<ts_info>\n");
            IdNamePair IdNamePair;
            for (int i = 0; i < nu_ts; i++) {
                IdNamePair = (IdNamePair) tsList.get(i);
                buff.append("\t\t<ts ");
                XMLHandler.FormatAttribute(buff, "id", IdNamePair.getId());
                XMLHandler.FormatAttribute(buff, "name", XMLHandler.encodeXMLString(IdNamePair.getName()));
                // Each ts line ends in a newline and a tab, so the closing ts_info tag written
                // after the loop starts on an indented line.
                buff.append("/>\n\t");
            }
            XMLHandler.CloseElement(buff, "ts_info");
        }
    }// private void formatTSInfo(StringBuilder buff) {

    private void formatRepoItems(StringBuilder buff) {
        // The tcs wrapper is written even when there are no items, giving an empty tcs element.
        buff.append("<tcs>\n");
        for (int i = 0; i < tcs.size(); i++) {
            itemElement.setRepositoryItemInfo((RepositoryItemInfo) tcs.get(i));
            buff.append(itemElement.formatElement());
        }
        buff.append("</tcs>\n");
    }// private void formatRepoItems(StringBuilder buff) {

    private void formatCustomLibraries(StringBuilder buff) {
        LibraryInfosElement libsElement = new LibraryInfosElement();
        // The element gets a copy of the list instead of the field itself.
        libsElement.setLibs(new ArrayList<LibraryInfo>(customLibraries));
        buff.append(libsElement.formatElement());
    }

    private void formatSubLibraries(StringBuilder buff) {
        IdNamePairElement idnp = new IdNamePairElement();
        // Sub libraries follow the SUT pattern: no entries means no sub_libs element.
        if (subLibraries.size() > 0) {
            XMLHandler.OpenElement(buff, "sub_libs");
            for (IdNamePair idlib : subLibraries) {
                idnp.setIdNamePair(idlib);
                buff.append(idnp.formatElement());
            }
            XMLHandler.CloseElement(buff, "sub_libs");
        }
    }

    private void formatNameValuePairs(StringBuilder buff) {
        // The element writes its own tags and pairs; this class adds nothing around them.
        buff.append(nvpairs.formatElement());
    }

    @Override
    public final boolean parseMessage(String xml) {
        Node node = null;
        node = getFirstRootElement(xml);
        // A null root means the base class could not get a root element; its error message is
        // printed and false returned.
        if (node == null) {
            System.out.println("Parse error: " + this.getErrorMessage());
            return false;
        }
        if (node.getNodeName().equals("product_info")) {
            return parseProductInfoElement(node);
        } else {		// do not recognize element
            setErrorMessage("Unrecognized node: " + node.getNodeName());
            return false;
        }
    }// public final boolean parseMessage(String xml) {

    /**
     * A failing section stops the walk at once and returns false, and sections parsed before it
     * stay in the fields.
     */
    private boolean parseProductInfoElement(Node prod_req_node) {
        Node node = null;
        for (node = prod_req_node.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                if (nodename.equals("sut_info")) {
                    if (!parseSUTElement(node)) {
                        return false;
                    }
                } else if (nodename.equals("sim_info")) {
                	if (!parseSimArrays(node)) {
                		return false;
                	}
                } else if (nodename.equals("ts_info")) {
                    if (!parseTSElement(node)) {
                        return false;
                    }
                } else if (nodename.equals("feats")) {
                    TsFeaturesElement tsFeaturesElement = new TsFeaturesElement();
                    if (tsFeaturesElement.parseElement(node)) {
                        // The features come from a fresh element each time, so a later feats
                        // section replaces the earlier rows.
                        tsFeatList = tsFeaturesElement.getFeatures();
                    } else {
                        return false;
                    }
                } else if (nodename.equals("tcs")) {
                    // The repository list is replaced before items are read, so earlier contents
                    // are dropped, unlike the SUT and SIM lists.
                    tcs = new Vector();
                    if (!parseRepoItemElement(node)) {
                        return false;
                    }
                } else if (nodename.equals("libs")) {
                    // Reset here, and parseCustomLibraries assigns the list again from the parsed
                    // element.
                    customLibraries = new ArrayList<LibraryInfo>();
                    if (!parseCustomLibraries(node)) {
                        return false;
                    }
                } else if (nodename.equals("sub_libs")) {
                    // Cleared before parseSubLibraries adds to it, so only the entries from this
                    // section remain.
                    subLibraries = new ArrayList<IdNamePair>();
                    if (!parseSubLibraries(node)) {
                        return false;
                    }
                } else if (nodename.equals("simnovators") || nodename.equals("vertices") || nodename.equals("sut_pools")) {
                    // The three sections share one loop; the section name picks the type built
                    // from each child element, and non-element children are skipped.
                    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element && nodename.equals("simnovators")) {
                            SimnovatorInfo sim = new SimnovatorInfo();
                            // The return value of parse is not checked here, so each simnovator
                            // child is added whatever parse does with it.
                            sim.parse((Element) n);
                            simnovators.add(sim);
                        } else if (n instanceof Element && nodename.equals("vertices")) {
                            VertexInfo vertex = new VertexInfo();
                            vertex.parse((Element) n);
                            vertices.add(vertex);
                        } else if (n instanceof Element) {
                            SutPoolParser poolParser = new SutPoolParser();
                            // A pool that will not parse fails the whole message; pools read
                            // before it remain in sutPools.
                            if (!poolParser.parse(n)) {
                                setErrorMessage("Invalid SUT pool");
                                return false;
                            }
                            sutPools.add(poolParser.getInfo());
                        }
                    }
                } else if (nodename.equals("nvps")) {
                    if (!nvpairs.parseElement(node)) {
                        setErrorMessage("Invalid NVPairs: " + nvpairs.getErrorMessage());
                        return false;
                    }
                } else {		// do not recognize element
                    setErrorMessage("Do not recognize element: " + nodename);
                    System.out.println("Do not recognize element: " + nodename);
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node
        return true;
    }// private boolean parseProductInfoElement(Node prod_req_node) {

    private boolean parseSUTElement(Node sut_info_node) {
        Node node = null;
        for (node = sut_info_node.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                if (nodename.equals("sut")) {
                    SutInformationElement sutInfoElement = new SutInformationElement();
                    if (sutInfoElement.parseElement(node)) {
                        // Adds to the existing list, so a second sut_info section adds its SUTs
                        // after the first.
                        sutList.add(sutInfoElement.getSutInfo());
                    } else {
                        setErrorMessage(sutInfoElement.getErrorMessage());
                        return false;
                    }
                } else {		// do not recognize element
                    setErrorMessage("Do not recognize element: " + nodename);
                    return false;
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node
        return true;
    }// private boolean parseSUTElement(Node sut_info_node) {
    
    private boolean parseSimArrays(Node sim_info_node) {
        Node node = null;
        for (node = sim_info_node.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                if (nodename.equals("sim")) {
                	SimInformationElement simInfoElement = new SimInformationElement();
                    if (simInfoElement.parseElement(node)) {
                    	// Adds to simArrays in place, so if setSimArrays stored a list that cannot
                    	// be changed, this add can throw.
                    	simArrays.add(simInfoElement.getSimInfo());
                    } else {
                        setErrorMessage(simInfoElement.getErrorMessage());
                        return false;
                    }
                } else {		// do not recognize element
                    setErrorMessage("Do not recognize element: " + nodename);
                    return false;
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node
        return true;
    }// private boolean parseSimArrays(Node sim_info_node) {
    private boolean parseTSInfoElement(Node ts_info_node) {
        int id = -1;
        String name = null;

        NamedNodeMap map = ts_info_node.getAttributes();
        // A ts element must have exactly two attributes, and they are then looked up by name, so
        // their order does not matter.
        if (map.getLength() != 2) {
            setErrorMessage("Invalid number of attributes in the TS element");
            return false;
        }
        Node node = map.getNamedItem("id");
        if (node != null) {
            // The id is read with parseInt, so a non-numeric value throws NumberFormatException
            // out of this method instead of returning false.
            id = Integer.parseInt(node.getNodeValue());
            node = map.getNamedItem("name");
            if (node != null) {
                name = node.getNodeValue();
            } else {
                setErrorMessage("The second ts attribute is not - name");
                return false;
            }
        } else {
            setErrorMessage("The first ts attribute is not - id");
            return false;
        }
        // Goes through addTs, so each parsed server is stored as a new IdNamePair.
        addTs(id, name);

        return true;
    }// private boolean parseTSInfoElement(Node ts_info_node) {

    private boolean parseTSElement(Node tsInfoNode) {
        Node node = null;
        for (node = tsInfoNode.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                // Only ts children are allowed; any other element ends the whole parse with an
                // error.
                if (nodename.equals("ts")) {
                    if (!parseTSInfoElement(node)) {
                        return false;
                    }
                } else {		// do not recognize element
                    setErrorMessage("Do not recognize element: " + nodename);
                    return false;
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node
        return true;
    }// private boolean parseTSElement(Node tsInfoNode) {

    private boolean parseRepoItemElement(Node repoitem_info_node) {
        Node node = null;
        for (node = repoitem_info_node.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                if (nodename.equals("repository_item")) {
                    if (itemElement.parseElement(node)) {
                        // The shared itemElement is reused for the next item, so a copy is stored
                        // instead of its current info.
                        tcs.add(new RepositoryItemInfo(itemElement.getRepositoryItemInfo()));
                    } else {
                        setErrorMessage(itemElement.getErrorMessage());
                        return false;
                    }
                } else { // do not recognize element
                	setErrorMessage("Not a Test Case Element node");                   
                    return false;
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node
        return true;
    }// private boolean parseRepoItemElement(Node repoitem_info_node) {

    private boolean parseCustomLibraries(Node custom_lib_info_node) {
        LibraryInfosElement libsElement = new LibraryInfosElement();
        // On success the list comes whole from the element and replaces the list set before this
        // call.
        if (libsElement.parseElement(custom_lib_info_node)) {
            customLibraries = libsElement.getLibs();
        } else {
            // On failure the list is left empty instead of half-filled.
            customLibraries = new ArrayList<LibraryInfo>();
            setErrorMessage("Invalid Custom Library Node: " + libsElement.getErrorMessage());
            return false;
        }
        return true;
    }// private boolean parseCustomLibraries(Node custom_lib_info_node) {

    private boolean parseSubLibraries(Node custom_lib_info_node) {
        // One element object parses every idnp child, which is why each result is copied before it
        // is stored.
        IdNamePairElement idnp = new IdNamePairElement();
        Node node = null;
        for (node = custom_lib_info_node.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {			// it is an element
                String nodename = node.getNodeName();
                if (nodename.equals("idnp")) {
                    if (idnp.parseElement(node)) {
                        subLibraries.add(new IdNamePair(idnp.getIdNamePair()));
                    } else {
                        setErrorMessage("Invalid Sub Library Node: " + idnp.getErrorMessage());
                        return false;
                    }
                } else { // do not recognize element
                    setErrorMessage("Do not recognize element: " + nodename);
                    return false;
                }
            }	// end (node.getNodeType() == Node.ELEMENT_NODE)
        } // end for (node
        return true;
    }// private boolean parseSubLibraries(Node custom_lib_info_node) {
}
