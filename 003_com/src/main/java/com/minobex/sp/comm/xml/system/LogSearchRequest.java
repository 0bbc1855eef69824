package com.minobex.sp.comm.xml.system;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A log search (system request 11): time range (end 0 = open), levels, severities, user, verb
 * and text, and the page size of the reply.
 * &lt;log_search_req start= end= per_page= levels="0,1" severities="3" user_id= verb= text=/&gt;
 */
public final class LogSearchRequest extends SMSReqMessage
{
    private long startTime;
    private long endTime;
    private int resultsPerPage = 100;
    private final List<Integer> logLevels = new ArrayList<Integer>();
    private final List<Integer> severities = new ArrayList<Integer>();
    private Integer userId;
    private String verb;
    private String searchText;

    public void setStartTime(long t) { startTime = t; }
    public void setEndTime(long t) { endTime = t; }
    public void setResultsPerPage(int n) { resultsPerPage = n; }
    public void setStart(long t) { startTime = t; }
    public void setCount(int n) { resultsPerPage = n; }
    /** Searches only the log level given; -1 searches all. */
    public void setFilter(int level) { if (level >= 0) addLogLevel(level); }
    public int getResultsPerPage() { return resultsPerPage; }
    public void addLogLevel(int level) { logLevels.add(level); }
    public void addSeverity(int severity) { severities.add(severity); }
    public void setUserId(Integer id) { userId = id; }
    public void setVerb(String v) { verb = v; }
    public void setSearchText(String t) { searchText = t; }

    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public List<Integer> getLogLevels() { return logLevels; }
    public List<Integer> getSeverities() { return severities; }
    public Integer getUserId() { return userId; }
    public String getVerb() { return verb; }
    public String getSearchText() { return searchText; }

    public String toXml(boolean formatDocument)
    {
        return formatMessage(formatDocument);
    }

    @Override
    public String formatMessage(boolean formatDocument)
    {
        StringBuilder sb = new StringBuilder(formatDocument ? XML_HEADER : "").append("<log_search_req");
        SystemInfoMessage.attr(sb, "start", String.valueOf(startTime));
        SystemInfoMessage.attr(sb, "end", String.valueOf(endTime));
        SystemInfoMessage.attr(sb, "per_page", String.valueOf(resultsPerPage));
        SystemInfoMessage.attr(sb, "levels", join(logLevels));
        SystemInfoMessage.attr(sb, "severities", join(severities));
        SystemInfoMessage.attr(sb, "user_id", userId == null ? null : userId.toString());
        SystemInfoMessage.attr(sb, "verb", verb);
        SystemInfoMessage.attr(sb, "text", searchText);
        return sb.append("/>").toString();
    }

    @Override
    public boolean parseMessage(String xml)
    {
        try
        {
            Element e = (Element) getFirstRootElement(xml);
            startTime = Long.parseLong(e.getAttribute("start"));
            endTime = Long.parseLong(e.getAttribute("end"));
            resultsPerPage = Integer.parseInt(e.getAttribute("per_page"));
            split(e.getAttribute("levels"), logLevels);
            split(e.getAttribute("severities"), severities);
            userId = e.hasAttribute("user_id") ? Integer.valueOf(e.getAttribute("user_id")) : null;
            verb = e.hasAttribute("verb") ? e.getAttribute("verb") : null;
            searchText = e.hasAttribute("text") ? e.getAttribute("text") : null;
            return true;
        }
        catch (RuntimeException ex)
        {
            setErrorMessage(String.valueOf(ex.getMessage()));
            return false;
        }
    }

    private static String join(List<Integer> l)
    {
        StringBuilder sb = new StringBuilder();
        for (Integer i : l)
        {
            sb.append(sb.length() == 0 ? "" : ",").append(i);
        }
        return sb.toString();
    }

    private static void split(String s, List<Integer> into)
    {
        for (String p : s.split(","))
        {
            if (!p.isEmpty())
            {
                into.add(Integer.valueOf(p));
            }
        }
    }
}
