package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class TcProfileElement
{		
	TcProfileInfo info = new TcProfileInfo();
	
    private String errorMessage;

	private boolean parseRtpVideoElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	RtpVideoInfo v = info.rtpVideoInfo;
    	try {
    		v.maxNetworkDelay = (int) XMLHandler.GetLongAttribute(attr, "md", (long) 1500);		
			v.jitterSize = (int) XMLHandler.GetLongAttribute(attr, "j", (long) 200);		
			v.payloadType = (int) XMLHandler.GetLongAttribute(attr, "p", (long) 96);				
			v.direction = (int) XMLHandler.GetLongAttribute(attr, "d", (long) 0);	
			v.directionTerminating = (int) XMLHandler.GetLongAttribute(attr, "td", (long) v.direction);
			v.codec = XMLHandler.GetStringAttribute(attr, "c", RtpVideoInfo.CODECS[0]);
			v.sameInBothDirections = XMLHandler.GetBooleanAttribute(attr, "s", false);
			v.callHoldTime = (int) XMLHandler.GetLongAttribute(attr, "cht", (long) 20);
			v.callPendingTime = (int) XMLHandler.GetLongAttribute(attr, "cpt", (long) 10);

			if (v.direction != 2) {
				v.txSize = (int) XMLHandler.GetLongAttribute(attr, "ts", (long) 1024);
				String tdfName = XMLHandler.GetStringAttribute(attr, "tmn", "");
				int tdf = (int) XMLHandler.GetLongAttribute(attr, "tml", (long) (int) Integer.MAX_VALUE);
				if (tdf != Integer.MAX_VALUE) {
					v.txTdf = new IdNamePair(tdf, tdfName);
				}
			}
			if (v.direction != 1) {
				v.rxSize = (int) XMLHandler.GetLongAttribute(attr, "rs", (long) 1024);						
				String tdfName = XMLHandler.GetStringAttribute(attr, "rmn", "");
				int tdf = (int) XMLHandler.GetLongAttribute(attr, "rml", (long) (int) Integer.MAX_VALUE);
				if (tdf != Integer.MAX_VALUE) {
					v.rxTdf = new IdNamePair(tdf, tdfName);
				}
			}
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }
    
	
	
	private boolean parseRtpVoiceElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	RtpVoiceInfo r = info.rtpVoiceInfo;
    	try {
    		r.mode = (int) XMLHandler.GetLongAttribute(attr, "m", (long) 0);
    		r.modeTerm = (int) XMLHandler.GetLongAttribute(attr, "tm", (long) r.mode);
    		r.jitterBufferSize = (int) XMLHandler.GetLongAttribute(attr, "j", (long) 200);	
    		r.maxNetworkDelay = (int) XMLHandler.GetLongAttribute(attr, "md", (long) 1500);
    		r.codec = XMLHandler.GetStringAttribute(attr, "c", r.codec);
    		r.mediaSubtype = XMLHandler.GetStringAttribute(attr, "sc", r.mediaSubtype);
    		r.samplesPerRtpPacket = (int) XMLHandler.GetLongAttribute(attr, "spp", (long) 1);
        	r.codecBitRate = XMLHandler.GetStringAttribute(attr, "r", r.codecBitRate);
        	r.frameFormat = (int) XMLHandler.GetLongAttribute(attr, "ff", (long) 0);
        	r.payloadType = (int) XMLHandler.GetLongAttribute(attr, "p", (long) 0);            	
        	r.maxBitRate = XMLHandler.GetStringAttribute(attr, "mr", r.maxBitRate);
        	r.payloadFormat = (int) XMLHandler.GetLongAttribute(attr, "pf", (long) 1);
        	r.maxInterleave = (int) XMLHandler.GetLongAttribute(attr, "mi", (long) 5);
        	r.bandwidth = XMLHandler.GetStringAttribute(attr, "bw", "");
        	r.vadDtxEn = XMLHandler.GetBooleanAttribute(attr, "vad", false);
        	r.sampleInterval = (int) XMLHandler.GetLongAttribute(attr, "fi", (long) 20);
        	r.callHoldTime = (int) XMLHandler.GetLongAttribute(attr, "cht", (long) 20);
        	r.callPendingTime = (int) XMLHandler.GetLongAttribute(attr, "cpt", (long) 10);
        	r.pktGapEn = XMLHandler.GetBooleanAttribute(attr, "pge", false);

			if (r.pktGapEn) {
        		r.pktGapShort = (int) XMLHandler.GetLongAttribute(attr, "pgs", (long) 300);
        		r.pktGapMiddle = (int) XMLHandler.GetLongAttribute(attr, "pgm", (long) 500);
        		r.pktGapLong = (int) XMLHandler.GetLongAttribute(attr, "pgl", (long) 1000);
        	}
        	String tdfName = XMLHandler.GetStringAttribute(attr, "rmn", "");
        	int tdf = (int) XMLHandler.GetLongAttribute(attr, "rml", (long) (int) Integer.MAX_VALUE);
        	if (tdf != Integer.MAX_VALUE) {
        		r.tdf = new IdNamePair(tdf, tdfName);
        	}
			
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }

	private boolean parseAbrMediaElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	AbrMediaInfo a = info.abrMediaInfo;
    	try {
    		a.remoteFile = XMLHandler.GetStringAttribute(attr, "crf", "");
    		a.dwnloadQuality = XMLHandler.GetStringAttribute(attr, "cdq", "auto");
    		a.clientManifestCompressed = XMLHandler.GetBooleanAttribute(attr, "cmc", false);   

    		a.configServer = XMLHandler.GetBooleanAttribute(attr, "sen", false);   
			if (a.configServer) {
        		String tdfName = XMLHandler.GetStringAttribute(attr, "sltn", "");     
        		int tdf = (int) XMLHandler.GetLongAttribute(attr, "sltl", (long) (int) Integer.MAX_VALUE);
        		if (tdf != Integer.MAX_VALUE) {
        			a.lowQualTdf = new IdNamePair(tdf, tdfName);
        		}
        		tdfName = XMLHandler.GetStringAttribute(attr, "smtn", "");     
        		tdf = (int) XMLHandler.GetLongAttribute(attr, "smtl", (long) (int) Integer.MAX_VALUE);
        		if (tdf != Integer.MAX_VALUE) {
        			a.medQualTdf = new IdNamePair(tdf, tdfName);
        		}
        		tdfName = XMLHandler.GetStringAttribute(attr, "shtn", "");     
        		tdf = (int) XMLHandler.GetLongAttribute(attr, "shtl", (long) (int) Integer.MAX_VALUE);
        		if (tdf != Integer.MAX_VALUE) {
        			a.hiQualTdf = new IdNamePair(tdf, tdfName);
        		}
        		a.segLen = (int) XMLHandler.GetLongAttribute(attr, "ssl", (long) 10);   
        		a.segType = XMLHandler.GetStringAttribute(attr, "sst", "3gp");
        		a.svrCompressManifest = XMLHandler.GetBooleanAttribute(attr, "scm", false);  
        		a.manifestType = XMLHandler.GetStringAttribute(attr, "smt", "");
        		if (a.manifestType.length() == 0) {
        			// if manifest type not specified, then it's probably a dynamic manifest media profile
        			a.manifestType = "dynamic";
        			info.persistentConnection = true;
        		}
        		a.dwnlinkMbr = (int) XMLHandler.GetLongAttribute(attr, "smbr", (long) 1000);
        		a.shape = XMLHandler.GetStringAttribute(attr, "sdi", "Fixed");
    			if (!"Fixed".equals(a.shape)) {
            		a.dev = (int) XMLHandler.GetLongAttribute(attr, "sde", (long) 10);
    			}
			}
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }
	
	
	
	private boolean parseQuicElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	QuicInfo q = info.quicInfo;
    	try {
    		String tdfName = XMLHandler.GetStringAttribute(attr, "xln", "");     
    		int tdf = (int) XMLHandler.GetLongAttribute(attr, "xkl", (long) (int) Integer.MAX_VALUE);
    		if (tdf != Integer.MAX_VALUE) {
    			q.x509Tdf = new IdNamePair(tdf, tdfName);
    		}
    		tdfName = XMLHandler.GetStringAttribute(attr, "pkn", "");     
    		tdf = (int) XMLHandler.GetLongAttribute(attr, "pkl", (long) (int) Integer.MAX_VALUE);
    		if (tdf != Integer.MAX_VALUE) {
    			q.privateKeyTdf = new IdNamePair(tdf, tdfName);
    		}
    		q.pseudoEncrypt = XMLHandler.GetBooleanAttribute(attr, "pe", false);
    		q.url = XMLHandler.GetStringAttribute(attr, "url", "");
    		q.requestSize = (int) XMLHandler.GetLongAttribute(attr, "req", (long) 64);
    		q.responseSize = (int) XMLHandler.GetLongAttribute(attr, "rsp", (long) 64);
    		q.version = XMLHandler.GetStringAttribute(attr, "qv", "50");
    		q.clientRetries = (int) XMLHandler.GetLongAttribute(attr, "qcr", (long) 0);
    		q.clientRetryTimeout = (int) XMLHandler.GetLongAttribute(attr, "qcrt", (long) 500);
    		q.streamsPerConn = (int) XMLHandler.GetLongAttribute(attr, "qspc", (long) 1);
    		q.pktSize = (int) XMLHandler.GetLongAttribute(attr, "qps", (long) 1350);
    		q.clientPortReuseTime = (int) XMLHandler.GetLongAttribute(attr, "qcpruse", (long) 180);
    		
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }	
	
	
	
	private boolean parseProtocolDnsElement(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();
    	
    	DnsInfo d = info.dnsInfo;
    	try {
    		d.natEnable = XMLHandler.GetBooleanAttribute(attr, "nen", false);
    		if (d.natEnable) {
                d.natRatio = (int) XMLHandler.GetLongAttribute(attr, "nr", (long) 1000);		
                d.natIpAddr = XMLHandler.GetStringAttribute(attr, "nip", "");
                d.natPort = (int) XMLHandler.GetLongAttribute(attr, "nsp", (long) 1000);
                d.natPortChunkSize = (int) XMLHandler.GetLongAttribute(attr, "npcs", (long) 1);
    		}
    		d.autoIncr = XMLHandler.GetBooleanAttribute(attr, "dnsautoinc", false);
    		d.queries.clear();
    		for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    		{
    			if (n.getNodeName().equals("dnsquery")) {
    				attr = n.getAttributes();
    				String qt = XMLHandler.GetStringAttribute(attr, "qt", "0x01");
        			String qc = XMLHandler.GetStringAttribute(attr, "qc", "0x01");
        			String qn = XMLHandler.GetStringAttribute(attr, "qn", "");
        			d.queries.add(new DnsInfo.QueryInfo(qt, qc, qn));
    			}
    		}
    		
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}        	
    	return true;
    }
    
	private boolean parseDnsElement(Node elmNode) {
        int e = 0;
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeName().equals("entry")) {
        		if (!parseDnsElement(n, e++)) {
        			return false;
        		}    			
    		}
    	}  
    	return true;
    }
		
	private boolean parseDnsElement(Node elmNode, int entry) {        
		NamedNodeMap attr = elmNode.getAttributes();
    	try {
    		info.httpDnsHostnames[entry] = XMLHandler.GetStringAttribute(attr, "h", "");
    		info.httpDnsIPs[entry] = XMLHandler.GetStringAttribute(attr, "i", "");        			
    	} catch (Exception ee) {
    		setErrorMessage(ee.getMessage());
    		return false;
    	}
    	return true;
	}
	
	private int[] parseValueList(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();        	
    	int cnt = attr.getLength();
    	int[] vals = new int[cnt];        	       	
    	for (int i = 0; i < cnt; ++i) {
    		Node valueName = attr.getNamedItem("v" + i);
    		if (valueName != null) {
    			String value = valueName.getNodeValue();
    			try {
    				vals[i] = Integer.parseInt(value);
    			} catch (Exception ee) {
    				vals = null;
    				errorMessage = "Invalid Value List";
    				break;
    			}
    		} else {
    			errorMessage = "Invalid Value List";
    			vals = null;
    			break;
    		}
    	}
    	return vals;
    }
	
    /**
     * @return true if ok, otherwise false with the error message set
     */
	public boolean parseDistTdfs(Node elmNode, Command cmd) {
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
    			String name = n.getNodeName();
    			if (name.equals("t")) {
            		String errMsg = parseDistTdfList(n, cmd.server.distTdfs, cmd.server.distPcts);
            		if (errMsg != null) {
            			errorMessage = "Server has " + errMsg;
            			return false;            			
            		}  
    			} else {
    				setErrorMessage("Invalid element, expected t got " + name);
    				return false;
    			}
    		}
    	}      	    		
    	return true;
    }
	
	
	public boolean parseEventDatas(Node elmNode, Command cmd) {
    	cmd.evtDataInfo = new EventDataInfo[cmd.triggers.length / 3];
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
    			String name = n.getNodeName();
    			if (name.equals("evd")) {
            		if (!parseEventData(n, cmd)) {
            			return false;            			
            		}  
    			} else {
    				setErrorMessage("Invalid element, expected evd got " + name);
    				return false;
    			}
    		}
    	}      	    		
    	return true;
    }
	
	
	
	public boolean parseEventData(Node elmNode, Command cmd) {
    	NamedNodeMap attr = elmNode.getAttributes();
   	
    	try {
        	EventDataInfo data = new EventDataInfo();
	    	data.description = XMLHandler.GetStringAttribute(attr, "d", "");
	    	long ti = XMLHandler.GetLongAttribute(attr, "ti", null);
	    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
	    	{
	    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
	    			String name = n.getNodeName();
	    			if (name.equals("args")) {
	    				EventDataInfo.EventArgument arg = new EventDataInfo.EventArgument();
	    				NamedNodeMap argAttr = n.getAttributes();
	    				arg.name = XMLHandler.GetStringAttribute(argAttr, "n", "");
	    				arg.type = Integer.parseInt(XMLHandler.GetStringAttribute(argAttr, "t", ""));
	    				arg.pattern = XMLHandler.GetStringAttribute(argAttr, "p", "");
	    				data.eventArgs.add(arg);
	    			} else {
	    				setErrorMessage("Invalid Element, expected argsgot " + name);
	    				return false;
	    			}
	    		}
	    	} 
	    	if (ti >= 0) {
	    		cmd.evtDataInfo[(int) ti] = data;
	    	} else {
	    		setErrorMessage("Invalid Trigger Index: " + ti);
	    		return false;
	    	}
    	} catch (Exception ex) {
    		setErrorMessage(ex.getMessage());
    		return false;
    	}
    	return true;
    }

	
	private Object[] parseAutoList(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();        	
    	int cnt = attr.getLength();
    	Object[] vals = new Object[cnt];        	       	
    	for (int i = 0; i < cnt; ++i) {
    		Node valueName = attr.getNamedItem("v" + i);
    		if (valueName != null) {
    			String value = valueName.getNodeValue();
    			try {
    				vals[i] = new Integer(value);
    			} catch (Exception ee) {
    				vals = null;
    				errorMessage = "Invalid Value List";
    				break;
    			}
    		} else {
    			errorMessage = "Invalid Value List";
    			vals = null;
    			break;
    		}
    	}
    	return vals;        	
    }
	
	
	// Values come in groups of four: the first three are integers, the fourth stays a string
	private Object[] parseAutoFillList(Node elmNode) {
    	NamedNodeMap attr = elmNode.getAttributes();        	
    	int cnt = attr.getLength();
    	Object[] vals = new Object[cnt];        	
    	int idx = 0;
    	for (int i = 0; i < cnt; ++i) {
    		Node valueName = attr.getNamedItem("v" + i);
    		if (valueName != null) {
    			String value = valueName.getNodeValue();
    			try {
    				if (idx < 2) {
    					vals[i] = new Integer(value);
    				} else if (idx == 2) {
    					vals[i] = new Integer(value); 
    				} else {
    					vals[i] = value;
    				}
    				++idx;
    				if (idx == 4) {
    					idx = 0;
    				}
    			} catch (Exception ee) {
    				vals = null;
    				errorMessage = "Invalid Value List";
    				break;
    			}
    		} else {
    			errorMessage = "Invalid Value List";
    			vals = null;
    			break;
    		}
    	}
    	return vals;        	
    }
	
	
	/**
	 * @return null if ok, otherwise error message
	 */
	private String parseDistTdfList(Node elmNode, ArrayList<IdNamePair> tdfs, ArrayList<Integer> pers) {    	
		NamedNodeMap attr = elmNode.getAttributes();
    	long tdfId;
    	String tdfName;
    	Long pct;
    	try {		        				
			tdfId = XMLHandler.GetLongAttribute(attr, "l", -1L);
			tdfName = XMLHandler.GetStringAttribute(attr, "n", "");
			pct = XMLHandler.GetLongAttribute(attr, "p", 0L);			
    	} catch (ValidationException e) {
    		return "Dist TDF Invalid: " + e.getMessage();
    	}
    	
    	tdfs.add(new IdNamePair((int) tdfId, tdfName));
    	pers.add((int) pct.longValue());
    	return null;        	
    }
	
	
	
	private boolean parseSubFlowElements(Node elmNode) {    	
		IdNamePairElement idnpe = new IdNamePairElement();
		info.subProfiles.clear();
    	for (Node n = elmNode.getFirstChild(); n != null; n = n.getNextSibling())
    	{
    		if (n.getNodeType() == Node.ELEMENT_NODE) {      		
    			String name = n.getNodeName();
    			if (name.equals("idnp")) {
            		if (!idnpe.parseElement(n)) {
            			setErrorMessage(idnpe.getErrorMessage());
            			return false;            			
            		} else {
            			info.subProfiles.add(new IdNamePair(idnpe.getIdNamePair()));
            		}  
    			} else {
    				setErrorMessage("Invalid element, expected idnpgot " + name);
    				return false;
    			}
    		}
    	}      	    		
    	return true;
    }
	
	/**
	 * Add missing insert lines
	 * @param rows
	 * @param offsets [0] = cert offset, [1] = signed start offset, [2] = signed end offset
	 * @return
	 */
	private Object[][] signedContentUpgrade(Object[][] rows, int[] offsets) {
		int cifi = (offsets[0] >= 0 ? -1 : -2);
		int ssfi = -1;
		int sefi = -1; 	// -1 means missing with no later row found, so it goes at the end
		int needed = offsets[0] >= 0 ? 3 : 2; // -2 means already present or handled
		for (int i = 0; i < rows.length; ++i) {
			if (offsets[0] >= 0 && cifi >= -1) {
				if (((Integer) rows[i][0]) == Message.Types.Cert_Insert.tclValue) {
					cifi = -2;
					--needed;
				} else if (((Long)rows[i][2])> offsets[0]) {
					cifi = i;
				}
			}
			if (offsets[1] >= 0 && ssfi >= -1) {
				if (((Integer) rows[i][0]) == Message.Types.Signed_Start.tclValue) {
					ssfi = -2;
					--needed;
				} else if (((Integer)rows[i][2])> offsets[1]) {
					ssfi = i;
				}
			}
			if (offsets[2] >= 0 && sefi >= -1) {
				if (((Integer) rows[i][0]) == Message.Types.Signed_End.tclValue) {
					sefi = -2;
					--needed;
				} else if (((Integer)rows[i][2])> offsets[2]) {
					sefi = i;
				}
			}
				
		}
		if (needed <= 0) {
			return rows;
		}
		Object[][] newRows = new Object[rows.length+needed][];
		int j = 0;
		for (int i = 0; (i < rows.length && i < newRows.length); ++i) {
			// Insert each missing line before the row chosen for it
			if (cifi == i && offsets[0] >= 0) {
				newRows[j++] = new Object[]{new Integer(Message.Types.Cert_Insert.tclValue), 1, offsets[0], ""};
				cifi = -2;
			}
			if (ssfi == i) {
				newRows[j++] = new Object[]{new Integer(Message.Types.Signed_Start.tclValue), 1, offsets[1], ""};
				ssfi = -2;
			}
			if (sefi == i) {
				newRows[j++] = new Object[]{new Integer(Message.Types.Signed_End.tclValue), 1, offsets[2], ""};
				sefi = -2;
			}
			newRows[j++] = rows[i];
		}
		// Fall-Back: Place the missing lines at the end
		if (cifi >= -1) {
			newRows[j++] = new Object[]{new Integer(Message.Types.Cert_Insert.tclValue), 1, offsets[0], ""};
		}
		if (ssfi >= -1) {
			newRows[j++] = new Object[]{new Integer(Message.Types.Signed_Start.tclValue), 1, offsets[1], ""};
		}
		if (sefi >= -1) {
			newRows[j++] = new Object[]{new Integer(Message.Types.Signed_End.tclValue), 1, offsets[2], ""};
		}
		return newRows;
	}
}
