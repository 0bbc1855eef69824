/*
 * Converts a DMF profile, made of a RepositoryItemInfo and a P_DMF, to and from XML, and can
 * rewrite the library ids and names of its flow pairs. format writes a d_profile element holding
 * the repository item followed by a dmf element, whose nested es, e, rws and rw elements hold the
 * entries and their rows. parse walks the same tree through parseDmf, parseEntry and parseRows.
 * Parse errors come back as strings, with null meaning success, but some malformed numbers throw
 * instead. The P_DMF is held by reference, so profiles built by copyFrom or the constructor share
 * it and all see updateDMFsLibrary's in-place edits.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XmlWriter;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *  Helper class for reading/writing DMF Profiles as XML
 */
public final class DmfProfileInfo {
	/**
	 * Final, so getCommon always hands out this same object and setCommon or copyFrom copy values
	 * into it rather than replacing it; edits made through the returned object change this
	 * profile.
	 */
	private final RepositoryItemInfo common = new RepositoryItemInfo(5);
    /**
     *  DMF data
     */
	private P_DMF dmf = new P_DMF(new P_DMF.Pair[0]);

    /**
     * Root element name: format writes it as the outer tag and parse rejects a root with any other
     * name.
     */
    public static final String E_TOP = "d_profile";
    public DmfProfileInfo() {
	}

	/**
	 * Stores the caller's P_DMF without copying, so a later updateDMFsLibrary also changes the
	 * caller's object.
	 */
	public DmfProfileInfo(P_DMF dmfSet) {
        dmf = dmfSet;
    }

    public final P_DMF getP_DMF() {
        return dmf;
    }

    /**
     * The repository item is copied field by field, but the P_DMF reference is shared with the
     * other profile.
     */
    public final void copyFrom(DmfProfileInfo other) {
        common.copyFrom(other.common);
        dmf = other.dmf;
	}

	public final RepositoryItemInfo getCommon() {
		return common;
	}

	public final void setCommon(RepositoryItemInfo value) {
		common.copyFrom(value);
	}

    /**
     * Update all the Pairs in the DMF to have the mapped new library id
     */
    public final void updateDMFsLibrary(int libId, HashMap<String, String> mapOfLibrary) {
        final P_DMF aprofile = dmf;
        for (int i = 0; i < aprofile.list.length; i++) {
            // A libId of -3 keeps every name and only replaces the library id; any other libId
            // also renames through mapOfLibrary. Pairs for which LibraryInfo.IsSSE is true are
            // left alone in both cases. Each change builds a new Pair that carries the old
            // protocol over.
            if (libId == -3) {
                if (!LibraryInfo.IsSSE(aprofile.list[i].library)) {
                    aprofile.list[i] = new P_DMF.Pair(libId, aprofile.list[i].name, aprofile.list[i].protocol);
                }
            } else {
                if (!LibraryInfo.IsSSE(aprofile.list[i].library)) {
                    // A name missing from the map is kept. For example, libId 7 and a map of a to
                    // b turn (2, a, tcp) into (7, b, tcp) and (2, c) into (7, c).
                    String newName = mapOfLibrary.get(aprofile.list[i].name);
                    if (newName == null) newName = aprofile.list[i].name;
                    aprofile.list[i] = new P_DMF.Pair(libId, newName, aprofile.list[i].protocol);
                }
            }
        }

        // With no entries, only the top-level list is updated.
        if (aprofile.aData == null) return;
        for (int i = 0; i < aprofile.aData.length; i++) {
            // mainflow is a local reference, so its replacement is stored only when the AData is
            // rebuilt below. The subflows array, by contrast, is edited in place.
            P_DMF.Pair mainflow = aprofile.aData[i].mainflow;
            P_DMF.Pair[] subflows = aprofile.aData[i].subflows;
			P_DMF.Row[] rows = aprofile.aData[i].rows;

            if (mainflow != null) {
                if (libId == -3) {
                    if (!LibraryInfo.IsSSE(mainflow.library)) {
                        mainflow = new P_DMF.Pair(libId, mainflow.name, mainflow.protocol);
                    }
                }
                else {
                    if (!LibraryInfo.IsSSE(mainflow.library)) {
                        String newName = mapOfLibrary.get(mainflow.name);
                        if (newName == null) newName = mainflow.name;
                        mainflow = new P_DMF.Pair(libId, newName, mainflow.protocol);
                    }
                }
            }

            if (subflows != null) {
                for (int j = 0; j < subflows.length; j++) {
                    if (libId == -3) {
                        if (!LibraryInfo.IsSSE(subflows[j].library)) {
                            subflows[j] = new P_DMF.Pair(libId, subflows[j].name, subflows[j].protocol);
                        }
                    }
                    else {
                        if (!LibraryInfo.IsSSE(subflows[j].library)) {
                            String newName = mapOfLibrary.get(subflows[j].name);
                            if (newName == null) newName = subflows[j].name;
                            subflows[j] = new P_DMF.Pair(libId, newName, subflows[j].protocol);
                        }
                    }
                }
            }
            final P_DMF.AData pData = aprofile.aData[i];
            // A fresh AData is built to hold the new mainflow, so rate, mixType and startPaused
            // are copied from the old entry; without these lines they would be lost.
            aprofile.aData[i] = new P_DMF.AData(mainflow, subflows, rows);
            if (pData != null) {
                aprofile.aData[i].mixType = pData.mixType;
                aprofile.aData[i].rate = pData.rate;
                aprofile.aData[i].startPaused = pData.startPaused;
            }
        }
    }

	/**
	 *  Writes the profile out as XML.
	 */
	public final String format() {
		// The repository item is written before the dmf element, although parse accepts them in
		// either order.
		final StringBuilder sb = new StringBuilder();
        sb.append("<" + E_TOP + ">\n");
        final RepositoryItemXml me = new RepositoryItemXml();
        me.set(common);
		me.write(sb);
        appendDmf(sb);
        sb.append("</" + E_TOP + ">\n");
        return sb.toString();
    }

    private void appendDmf(StringBuilder sb) {
        sb.append("<dmf ");
        final StringBuilder sb1 = new StringBuilder();
        for (int i = 0; i < dmf.list.length; i++) {
            // Each pair becomes library:name, plus :protocol when one is set, followed by a
            // semicolon. For example, (4, f1, tcp) and (-5, f2) give 4:f1:tcp;-5:f2;, which
            // parseDmf splits back on ; and :.
            sb1.append(dmf.list[i].library + ":" + dmf.list[i].name);
            if (dmf.list[i].protocol != null) sb1.append(":" + dmf.list[i].protocol);
            sb1.append(";");
        }
        sb.append("v=\"" + XmlWriter.escape(sb1.toString()));
        sb.append("\" ");
        // Written only when a filter exists; ["tcp", "udp"] is joined to tcp,udp, and parseDmf
        // splits it back on commas.
        if (dmf.protocolFilter != null) {
            sb1.setLength(0);
            for (String proto: dmf.protocolFilter) {
                if (sb1.length() > 0) sb1.append(",");
                sb1.append(proto);
            }
            XmlWriter.attr(sb, "p", XmlWriter.escape(sb1.toString()));
        }
        // pc and cpo are written only under checkPorts, because parseDmf turns checkPorts on
        // whenever pc is present.
        if (dmf.checkPorts) {
            XmlWriter.attr(sb, "pc", dmf.contextPeriod);
            XmlWriter.attr(sb, "cpo", dmf.clientPortOnly);
        }
        sb.append(" >\n");
        sb.append("  <es>\n");
        final P_DMF.AData[] a = dmf.aData;
        for (int i = 0; i < a.length; i++) {
            final P_DMF.AData e = a[i];
            sb.append("   <" + "e" + " ");
            // Only the library and name of the mainflow are written, with no protocol; parseEntry
            // splits this value at its first colon.
            XmlWriter.attr(sb, "m", e.mainflow.library + ":" + e.mainflow.name);
            // rate 0, an empty mixType and startPaused 0 are left out; parseEntry reads them back
            // as 0, "" and 0.
            if (e.rate > 0) XmlWriter.attr(sb, "rt", String.valueOf(e.rate));
            if (e.mixType.length() > 0) XmlWriter.attr(sb, "mx", e.mixType);
            if (e.startPaused > 0) XmlWriter.attr(sb, "sp", e.startPaused);
            final StringBuilder sb2 = new StringBuilder();
            // Subflows are also written without their protocol, as library:name; pairs.
            for (int j = 0; j < a[i].subflows.length; j++) {
                sb2.append(a[i].subflows[j].library + ":" + a[i].subflows[j].name + ";");
            }
            sb.append("v=\"" + XmlWriter.escape(sb2.toString()) + "\" >\n");

            // Write out the rows for this entry

            sb.append("    <" + "rws" + ">\n");
            final P_DMF.Row[] rows = a[i].rows;
            for (int j = 0; j < rows.length; j++) {
                final P_DMF.Row row = rows[j];
                sb.append("     <" + "rw" + " ");
                sb.append("n=\"" + row.node + "\" ");
                sb.append("c=\"" + row.context + "\" ");
                if (row.transport != "Any") {
                    XmlWriter.attr(sb, "tr", row.transport);
                }
                // p is written only when the port is overridden, since parseRows sets overridePort
                // from the mere presence of p.
                if (row.overridePort) {
                    XmlWriter.attr(sb, "p", row.clientPort);
                }
                // Zero values of r, rg and si are left out; parseRows defaults each of them to 0.
                if (row.role != 0) {
                    XmlWriter.attr(sb, "r", row.role);
                }
                if (row.ratingGroup != 0) {
                    XmlWriter.attr(sb, "rg", row.ratingGroup);
                }
                if (row.serviceId != 0) {
                    XmlWriter.attr(sb, "si", row.serviceId);
                }
                sb.append(" />\n");
            }
            XmlWriter.endTag(sb, "rws");

            // Done writing rows
            XmlWriter.endTag(sb, "e");
        }
        XmlWriter.endTag(sb, "es");
        XmlWriter.endTag(sb, "dmf");
    }

    /**
	 *  Parse a DMF profile element tree and set the values of this profile
	 */
	public final String parse(Node e_top) {
		// Returns null on success and otherwise a message; the name check runs before the
		// node-type check.
		if (e_top == null) return "null Parameters Element node";

        // Make sure this element is the active one we expect
        if (! e_top.getNodeName().equals(E_TOP)) return "Invalid element: " + e_top.getNodeName() + " Expected: " + E_TOP;

        final Node n = e_top;
        final DmfProfileInfo dmfProfile = this;
	
		int et = n.getNodeType();
		if (Node.ELEMENT_NODE != et) {
			return "Do not recognize element: " + n;
		}
	
		// Look for common elements
		String err = null;
		for (Node n2 = n.getFirstChild(); n2 != null; n2 = n2.getNextSibling()) {
			int et2 = n2.getNodeType();
			if (Node.ELEMENT_NODE == et2) {
				final String n2Name = n2.getNodeName();

                // Each dmf child replaces this profile's P_DMF, so with several dmf children the
                // last one wins, unless an earlier one fails and stops the loop.
                if (n2Name.equals("dmf")) {
                    err = dmfProfile.parseDmf(n2);
                }
                else if(n2Name.equals("repository_item")) {
					final RepositoryItemXml cxml = new RepositoryItemXml();
		
					boolean ok = cxml.parse(n2);
					if (!ok) return "Common->" + cxml.error();

                    dmfProfile.common.copyFrom(cxml.get());
		
				}
				
			}

            // Checked after each child, so the first failing dmf child ends the parse with its
            // message.
            if(err != null) return err;

		}

		return null;
	}

    private String parseDmf(Node n) {
        final NamedNodeMap nnm = n.getAttributes();
		String v = "", p = null;
        boolean checkPorts = false, clientPortOnly = false;
        short contextPeriod = 1;
		for (int i = 0; i < nnm.getLength(); i++) {
			final Node n3 = nnm.item(i);
			final String name2 = n3.getNodeName();
			final String value2 = n3.getNodeValue(); 
			if (name2.equals("v")) {
				v = value2;
			} else if (name2.equals("p")) {
				p = value2;
            } else if (name2.equals("pc")) {
                // The presence of pc is what turns checkPorts on. Short.parseShort throws
                // NumberFormatException on a bad value, and nothing here catches it.
                checkPorts = true;
                contextPeriod = Short.parseShort(value2);
            } else if (name2.equals("cpo")) {
                // Only the presence of cpo is checked; its value is never read.
                clientPortOnly = true;
            } // else - ignore
        }
        // StringTokenizer drops empty tokens, so a;;b; yields two pairs and the array is sized
        // exactly.
        final StringTokenizer st1 = new StringTokenizer(v, ";", false);
        final P_DMF.Pair[] mylist = new P_DMF.Pair[st1.countTokens()];
        int i = 0;
		while (st1.hasMoreTokens()) {
			final String str = st1.nextToken();
			String fname = "";
            int lid = -5;
			// For example, 4:f1:tcp gives id 4, name f1 and protocol tcp, while f2 gives id -5 and
			// name f2. x:f3 also gives id -5, because the id does not parse, with name f3.
			final String a[] = str.split(":");
			int cur = 0;
			try {
				if (a.length > 1)
                {
                    // cur moves past the id before parsing it, so a bad id still leaves a[1] as
                    // the name.
                    cur++;
					lid = Integer.parseInt(a[0]);
                }
			} catch (Exception e) {
                lid = -5;
			}	
			fname = a[cur];
			cur++;

            if (a.length > cur)
                mylist[i++] = new P_DMF.Pair(lid, fname, a[cur]);
            else
                mylist[i++] = new P_DMF.Pair(lid, fname);
        }

        // Stays empty if no es child exists; only the first es child is read.
        P_DMF.AData[] pdata = new P_DMF.AData[0];
        for (Node n2 = n.getFirstChild(); n2 != null; n2 = n2.getNextSibling()) {
			if (Node.ELEMENT_NODE != n2.getNodeType() || ! "es".equals(n2.getNodeName()))
                continue;

			final ArrayList<P_DMF.AData> newNodesList = new ArrayList<P_DMF.AData>();
            final String err = parseEntries(n2, newNodesList);
            if(err != null) return err;
            pdata = newNodesList.toArray(new P_DMF.AData[0]);
            break;
        }
        // A new P_DMF replaces any previous one, and its protocol filter is set only when p was
        // present.
        final P_DMF me = new P_DMF(mylist, pdata);
        if (p != null) me.protocolFilter = p.split(",");
        me.checkPorts = checkPorts;
        me.clientPortOnly = clientPortOnly;
        me.contextPeriod = contextPeriod;
        this.dmf = me;
        return null;
    }

    private String parseEntries(Node n, ArrayList<P_DMF.AData> newNodes) {
		for (Node n2 = n.getFirstChild(); n2 != null; n2 = n2.getNextSibling()) {

            if(Node.ELEMENT_NODE != n2.getNodeType() || ! "e".equals(n2.getNodeName())) continue;

            final String err = parseEntry(n2, newNodes);
            if(err != null) return err;
        }
        return null;
    }

    /**
     * Builds one AData from an e element and appends it to newNodes; on error it returns a message
     * and adds nothing.
     */
    private String parseEntry(Node n, ArrayList<P_DMF.AData> newNodes) {
        final NamedNodeMap nnm = n.getAttributes();
		String v = "", m = null;
        float rate = 0;
        String mx = "";
        int sp = 0;
		for (int i = 0; i < nnm.getLength(); i++) {
			final Node n3 = nnm.item(i);
			final String name2 = n3.getNodeName();
			final String value2 = n3.getNodeValue();
			if (name2.equals("v")) {
				v = value2;
			} else if (name2.equals("m")) {
				m = value2;
            } else if (name2.equals("rt")) {
                // A bad rt or sp value throws NumberFormatException out of the parse, while a bad
                // library id falls back to -5.
                rate = Float.parseFloat(value2);
            } else if (name2.equals("mx")) {
                mx = value2;
            } else if (name2.equals("sp")) {
                sp = Integer.parseInt(value2);
            } // else - ignore
        }
        // m is required, and the message calls it mainflow.
        if (m == null) return "Required attribute 'mainflow' not found";
        int ilib = -5;
        // Only the first colon splits id from name, so 7:a:b gives id 7 and name a:b with no
        // protocol, unlike parseDmf.
        int idx = m.indexOf(':');
        if (idx != -1) {
            try {
                ilib = Integer.parseInt(m.substring(0, idx));
            }
            catch (Exception e) {
                ilib = -5;
            }
        }
        // When there is no colon, idx is -1 and substring(0) keeps the whole string as the name,
        // with id -5.
        final P_DMF.Pair mainflow = new P_DMF.Pair(ilib, m.substring(idx+1));
		final StringTokenizer st1 = new StringTokenizer(v, ";", false);
        final P_DMF.Pair[] subflows = new P_DMF.Pair[st1.countTokens()];
        int i = 0;
		while (st1.hasMoreTokens()) {
			final String str = st1.nextToken();
            ilib = -5;
            idx = str.indexOf(':');
            if (idx != -1) {
                try {
                    ilib = Integer.parseInt(str.substring(0, idx));
                }
                catch (Exception e) {
                    ilib = -5;
                }
            }
            subflows[i++] = new P_DMF.Pair(ilib, str.substring(idx+1));
        }
        P_DMF.Row[] rows = new P_DMF.Row[0];
        // Only the first rws child is read; with none, the entry gets an empty row array.
        for (Node n2 = n.getFirstChild(); n2 != null; n2 = n2.getNextSibling()) {
            if (Node.ELEMENT_NODE != n2.getNodeType() || ! "rws".equals(n2.getNodeName()))
                continue;

            final ArrayList<P_DMF.Row> newRowsList  = new ArrayList<P_DMF.Row>();
            final String err = DmfProfileInfo.parseRows(n2, newRowsList);
            if(err != null) return err;
            rows = newRowsList.toArray(new P_DMF.Row[0]);
            break;
        }
        final P_DMF.AData e = new P_DMF.AData(mainflow, subflows, rows);
        // These fields are not constructor arguments, so they are set after construction.
        e.rate = rate;
        e.mixType = mx;
        e.startPaused = sp;
        newNodes.add(e);
        return null;
    }

    private static String parseRows(Node aNode, ArrayList<P_DMF.Row> rows) {
        for (Node n = aNode.getFirstChild(); n != null; n = n.getNextSibling()) {

            // Ignore anything not rw ele
            if (Node.ELEMENT_NODE != n.getNodeType() || ! "rw".equals(n.getNodeName())) continue;

            // Build the row
            short rnode = 0;
            // These defaults match what appendDmf leaves out, so attributes that were omitted read
            // back as the same values.
            short rctxt = 0;
            String rtran = "Any";
            boolean override = false;
            int rport = 0;
            int role = 0;
            long rg = 0;
            long si = 0;
            final NamedNodeMap nnm = n.getAttributes();

            // Process attributes
            Node ag = nnm.getNamedItem("n"); if(ag != null) try { rnode = Short.parseShort(ag.getNodeValue()); } catch(Exception ignore) {}
            // Unparsable values are swallowed and keep their defaults, so a malformed row never
            // fails the parse.
            ag = nnm.getNamedItem("c"); if(ag != null) try { rctxt = Short.parseShort(ag.getNodeValue()); } catch(Exception ignore) {}
            ag = nnm.getNamedItem("tr"); if(ag != null) try { rtran = ag.getNodeValue(); } catch(Exception ignore) {}
            // The presence of p sets override even if its value does not parse, leaving port 0.
            ag = nnm.getNamedItem("p"); if(ag != null) { override = true; try { rport = Integer.parseInt(ag.getNodeValue()); } catch(Exception ignore) {} }
            ag = nnm.getNamedItem("r"); if(ag != null) try { role = Integer.parseInt(ag.getNodeValue()); } catch(Exception ignore) {}
            ag = nnm.getNamedItem("rg"); if(ag != null) try { rg = Long.parseLong(ag.getNodeValue()); } catch(Exception ignore) {}
            ag = nnm.getNamedItem("si"); if(ag != null) try { si = Long.parseLong(ag.getNodeValue()); } catch(Exception ignore) {}

            // Add to list
            rows.add(new P_DMF.Row(rnode, rctxt, rtran, override, rport, role, rg, si));
        }
        // Always returns null, so parseEntry's error check on the rows never triggers.
        return null;
    }

}
