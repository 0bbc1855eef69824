/*
 * Collects every section of a status update message and converts it to and from an update_status
 * XML element. formatElement writes four scalar attributes, then hands the shared StringBuilder to
 * one element class per section in a fixed order. parseElement checks the root name;
 * parseStatusElement then reads the attributes and sends each known child to the matching parser,
 * which fills the maps and memory records held here. Keyed sections are parsed into the existing
 * maps, so entries accumulate, while the license server and usage sections are replaced as whole
 * objects. Failures return false with the reason in errorMessage.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.ValidationException;

import java.util.HashMap;

import org.w3c.dom.Node;

public final class StatusElement
{
    /**
     * Set by parseElement for an unknown root, or copied from the section parser that failed; the
     * parse methods never clear it.
     */
    private String errorMessage;
    
    /**
     * Each map is keyed by the integer id its section parser reads from the entries. The maps
     * start empty and non-null, so parsing can add to them without any setup call.
     */
    private HashMap<Integer, TsStatusInfo> tsStatusInfo = new HashMap<Integer, TsStatusInfo>();
    private HashMap<Integer, RunStatusInfo> runStatusInfo = new HashMap<Integer, RunStatusInfo>();
    private HashMap<Integer, UserStatusInfo> userStatusInfo = new HashMap<Integer, UserStatusInfo>();
    /**
     * POLQA and PEVQ share the EcsStatusInfo type and its element class; only the element name
     * passed in, polqa_status or pevq_status, tells them apart.
     */
    private HashMap<Integer, EcsStatusInfo> polqaStatusInfo = new HashMap<Integer, EcsStatusInfo>();
    private HashMap<Integer, EcsStatusInfo> pevqStatusInfo = new HashMap<Integer, EcsStatusInfo>();
    /**
     * Memory and disk records start non-null, so formatElement writes both sections even when
     * nothing was set. License and usage start null and are written only after a setter or a parse
     * supplies them.
     */
    private MemoryStatusInfo memStatusInfo = new MemoryStatusInfo();
    private MemoryStatusInfo diskStatusInfo = new MemoryStatusInfo();
    private LicenseServerStatusInfo licServerStatusInfo;
    private int resultsMiB;
    /**
     * Starts as an empty string rather than null, so formatting never passes null for the or
     * attribute.
     */
    private String oldestResults="";
    private UsageStatusInfo usageStatusInfo;
    /** The results storage limits (rsl_high, rsl_low) in MiB. */
    private int rslMax;
    private int rslMin;

    private static final String E_MESSAGE = "update_status";
    
    // attributes
    private static final String A_RESULTS_MB = "r";
    private static final String A_OLDEST_RESULTS = "or";
    private static final String A_RSL_MAX = "rh";
    private static final String A_RSL_MIN = "rl";

    /**
     * The getters return the stored maps themselves, so a caller that changes them changes what
     * this message formats.
     */
    public HashMap<Integer, TsStatusInfo> getTsStatusInfo() {
        return tsStatusInfo;
    }

    public HashMap<Integer, RunStatusInfo> getRunStatusInfo() {
        return runStatusInfo;
    }

    public HashMap<Integer, UserStatusInfo> getUserStatusInfo() {
        return userStatusInfo;
    }

    public HashMap<Integer, EcsStatusInfo> getPolqaStatusInfo() {
        return polqaStatusInfo;
    }

    public HashMap<Integer, EcsStatusInfo> getPevqStatusInfo() {
        return pevqStatusInfo;
    }

    public MemoryStatusInfo getTasMemoryStatusInfo() {
        return memStatusInfo;
    }

    public MemoryStatusInfo getDiskMemoryStatusInfo() {
        return diskStatusInfo;
    }

    public LicenseServerStatusInfo getLicenseServerStatusInfo() {
        return licServerStatusInfo;
    }

    public int getResultsMiB() {
        return resultsMiB;
    }

    public String getOldestResults() {
        return oldestResults;
    }

    public UsageStatusInfo getUsageStatusInfo() {
        return usageStatusInfo;
    }

    public HashMap<Integer, LicenseFeature> getLicenseFeatures() {
        // Without license server info, a new empty map is returned on each call, so adding to it
        // changes nothing here. Otherwise the features map of the stored info is returned itself.
        return licServerStatusInfo == null ? new HashMap<Integer, LicenseFeature>() : licServerStatusInfo.features;
    }

    public int getRslMax() {
        return rslMax;
    }

    public int getRslMin() {
        return rslMin;
    }

    /**
     * Takes the high limit first and the low limit second, matching the rh and rl attributes.
     */
    public void setRslLimits(int max, int min) {
        rslMax = max;
        rslMin = min;
    }

    /**
     * Passing null to any of these setters makes formatElement leave that section out entirely.
     */
    public void setTsStatusInfo(HashMap<Integer, TsStatusInfo> tsStatus) {
        tsStatusInfo = tsStatus;
    }

    public void setRunStatusInfo(HashMap<Integer, RunStatusInfo> runStatus) {
        runStatusInfo = runStatus;
    }

    public void setUserStatusInfo(HashMap<Integer, UserStatusInfo> userStatus) {
        userStatusInfo = userStatus;
    }

    public void setPolqaStatusInfo(HashMap<Integer, EcsStatusInfo> polqaStatus) {
        polqaStatusInfo = polqaStatus;
    }

    public void setPevqStatusInfo(HashMap<Integer, EcsStatusInfo> pevqStatus) {
        pevqStatusInfo = pevqStatus;
    }

    public void setTasMemoryStatusInfo(MemoryStatusInfo memStats) {
        memStatusInfo = memStats;
    }

    public void setDiskMemoryStatusInfo(MemoryStatusInfo diskStats) {
        diskStatusInfo = diskStats;
    }

    public void setLicenseServerInfo(LicenseServerStatusInfo licServer) {
        licServerStatusInfo = licServer;
    }

    public void setResultsMiB(int mb) {
        resultsMiB = mb;
    }

    public void setOldestResults(String date) {
        oldestResults = date;
    }

    public void setUsageStatusInfo(UsageStatusInfo usage) {
        usageStatusInfo = usage;
    }

    /**
     * Example: resultsMiB 120, oldestResults empty and limits 900 and 100 give a start tag with r,
     * or, rh and rl attributes. The sections follow in this order: ts, run, user, polqa, pevq,
     * mem, disk, license server, usage. The closing tag comes last.
     */
    public String formatElement() {
        StringBuilder sb = new StringBuilder();
        XMLHandler.StartElement(sb, E_MESSAGE);
        XMLHandler.FormatAttribute(sb, A_RESULTS_MB, resultsMiB);
        XMLHandler.FormatAttribute(sb, A_OLDEST_RESULTS, oldestResults);
        XMLHandler.FormatAttribute(sb, A_RSL_MAX, rslMax);
        XMLHandler.FormatAttribute(sb, A_RSL_MIN, rslMin);
        // The start tag ends with " >" rather than " />" because the sections follow as children
        // and CloseElement ends the element after them.
        sb.append(" >\n");

        // Each section is formatted in its own try block. A RuntimeException in one section is
        // logged with its stack trace and the remaining sections are still written. Text the
        // failing section appended before it threw stays in the builder.
        if(tsStatusInfo != null) {
            try {
                TsStatusElement element = new TsStatusElement();
                element.formatElement(sb, tsStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("TS error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(runStatusInfo != null) {
            try {
                RunStatusElement element = new RunStatusElement();
                element.formatElement(sb, runStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("Run error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(userStatusInfo != null) {
            try {
                UserStatusElement element = new UserStatusElement();
                element.formatElement(sb, userStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("User error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(polqaStatusInfo != null) {
            try {
                EcsStatusElement element = new EcsStatusElement();
                element.formatElement(sb, "polqa_status", polqaStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("POLQA error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(pevqStatusInfo != null) {
            try {
                EcsStatusElement element = new EcsStatusElement();
                element.formatElement(sb, "pevq_status", pevqStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("PEVQ error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(memStatusInfo != null) {
            try {
                MemoryStatusElement element = new MemoryStatusElement();
                element.formatElement(sb, "mem_status", memStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("TAS Memory error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(diskStatusInfo != null) {
            try {
                MemoryStatusElement element = new MemoryStatusElement();
                element.formatElement(sb, "disk_status", diskStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("TAS Disk error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(licServerStatusInfo != null) {
            try {
                LicenseServerStatusElement element = new LicenseServerStatusElement();
                element.formatElement(sb, licServerStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("Lic Server error: " + SPLogger.convertStackTrace(e));
            }
        }
        if(usageStatusInfo != null) {
            try {
                UsageStatusElement element = new UsageStatusElement();
                element.formatElement(sb, usageStatusInfo);
            } catch (RuntimeException e) {
                SPLogger.Instance().logPS("Usage error: " + SPLogger.convertStackTrace(e));
            }
        }

        XMLHandler.CloseElement(sb, E_MESSAGE);
        return sb.toString();
    }

    /**
     * Only an element named update_status is accepted; any other root fails with its name in the
     * error.
     */
    public boolean parseElement(Node element)
    {
        if(element.getNodeName().equals(E_MESSAGE))
            return parseStatusElement(element);
        setErrorMessage( "Do not recognize element: " + element.getNodeName());
        return false;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private boolean parseStatusElement(Node element)
    {
        try {
            // The attributes are read in the order r, or, rh, rl, and each falls back to 0 or
            // empty when absent. A ValidationException is dropped and the children are still
            // parsed. Fields read before the failing attribute keep their new values, and the rest
            // keep what this object held before. Example: an invalid rh sets resultsMiB and
            // oldestResults but leaves rslMax and rslMin unchanged. The long values are narrowed
            // to int by the cast.
            resultsMiB = (int)XMLHandler.GetLongAttribute(element.getAttributes(), A_RESULTS_MB, 0L);
            oldestResults = XMLHandler.GetStringAttribute(element.getAttributes(), A_OLDEST_RESULTS, "");
            rslMax = (int)XMLHandler.GetLongAttribute(element.getAttributes(), A_RSL_MAX, 0L);
            rslMin = (int)XMLHandler.GetLongAttribute(element.getAttributes(), A_RSL_MIN, 0L);
        } catch(ValidationException vE) {
        }

        //Parse main elements and add to status info map
        for(Node topElementIter = element.getFirstChild(); topElementIter != null; topElementIter = topElementIter.getNextSibling()) {
            // Only element nodes are dispatched; text between sections and element names not
            // matched below are skipped without error.
            if(topElementIter.getNodeType() == Node.ELEMENT_NODE)
            {
                //Parse TSStatus
                if(topElementIter.getNodeName().equals(TsStatusElement.E_TS_STATUS))
                {
                    TsStatusElement tse = new TsStatusElement();
                    // TsStatusElement adds into the map held here, so ids already present are
                    // replaced and the other entries are kept.
                    if( ! tse.parseElement(topElementIter, tsStatusInfo))
                    {
                        // The section parser's own message is copied so callers need only this
                        // object's getErrorMessage. The first failing section stops the loop, and
                        // sections parsed before it have already updated this object's maps and
                        // fields.
                        setErrorMessage(tse.getErrorMessage());
                        return false;
                    }
                }
                //Parse RunStatus
                else if(topElementIter.getNodeName().equals(RunStatusElement.E_RUN_STATUS))
                {
                    RunStatusElement rse = new RunStatusElement();
                    if( ! rse.parseElement(topElementIter, runStatusInfo))
                    {
                        setErrorMessage(rse.getErrorMessage());
                        return false;
                    }
                } else if(topElementIter.getNodeName().equals("user_status")) { //Parse UserStatus
                    UserStatusElement use = new UserStatusElement();
                    if( ! use.parseElement(topElementIter, userStatusInfo))
                    {
                        setErrorMessage(use.getErrorMessage());
                        return false;
                    }
                } else if(topElementIter.getNodeName().equals("polqa_status")) { //Parse POLQAStatus
                    EcsStatusElement pse = new EcsStatusElement();
                    if( ! pse.parseElement(topElementIter, polqaStatusInfo))
                    {
                        setErrorMessage(pse.getErrorMessage());
                        return false;
                    }                    
                } else if(topElementIter.getNodeName().equals("pevq_status")) { //Parse PEVQStatus
                    EcsStatusElement pse = new EcsStatusElement();
                    if( ! pse.parseElement(topElementIter, pevqStatusInfo))
                    {
                        setErrorMessage(pse.getErrorMessage());
                        return false;
                    }                  
                } else if(topElementIter.getNodeName().equals("mem_status")) { //Parse TAS Memory Info
                    MemoryStatusElement mse = new MemoryStatusElement();
                    if( ! mse.parseElement(topElementIter, memStatusInfo))
                    {
                        setErrorMessage(mse.getErrorMessage());
                        return false;
                    }                        
                } else if(topElementIter.getNodeName().equals("disk_status")) { //Parse TAS Disk Info
                    MemoryStatusElement mse = new MemoryStatusElement();
                    if( ! mse.parseElement(topElementIter, diskStatusInfo))
                    {
                        setErrorMessage(mse.getErrorMessage());
                        return false;
                    }                    
                } else if(topElementIter.getNodeName().equals("lic_status")) { //Parse License Server Info
                    LicenseServerStatusElement lse = new LicenseServerStatusElement();
                    // The license and usage parsers return a new object, or null on failure,
                    // instead of filling one held here. A successful parse therefore replaces any
                    // earlier info, and a second lic_status child replaces the first.
                    LicenseServerStatusInfo statusInfo = lse.parseElement(topElementIter);
                    if(null == statusInfo)
                    {
                        setErrorMessage(lse.getErrorMessage());
                        return false;
                    }
                    licServerStatusInfo = statusInfo;
                } else if(topElementIter.getNodeName().equals("usage_status")) { //Parse Usage Info
                    UsageStatusElement use = new UsageStatusElement();
                    UsageStatusInfo statusInfo = use.parseElement(topElementIter);
                    if(null == statusInfo)
                    {
                        setErrorMessage(use.getErrorMessage());
                        return false;
                    }
                    usageStatusInfo = statusInfo;
                }
            }
        }

        // Reaching here means every recognised child parsed; sections absent from the XML leave
        // their current contents untouched.
        return true;
    }

}
