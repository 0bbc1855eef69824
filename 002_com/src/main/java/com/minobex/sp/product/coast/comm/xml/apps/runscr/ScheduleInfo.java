/*
 * Holds when and how often a run is scheduled: the start in minutes since the epoch, the number of
 * runs, the repeat period, and the stop and abort limits. It moves these values between XML
 * attributes (formatElement and parseFrom), Tcl attributes (setAttribute, getAttribute and
 * getAllAttributes) and Tcl config script text (dumpTclConfig). Zero in a field means its default:
 * start now, run one time, no stop and no abort. XML output leaves defaulted fields out, and
 * parseFrom restores the same defaults for missing attributes. Static helpers convert between
 * minute counts and "uuuu-MM-dd__HH-mm" UTC text.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class ScheduleInfo extends TclAccessBase
{
    public static final String E_DOC = "sch";
  
    /**
     * Minute precision only; seconds are neither written nor read.
     */
    public static final String UTC_FORMAT = "uuuu-MM-dd__HH-mm";
    /**
     * Same pattern plus a zone id, used only for parsing after " Z" has been appended to the
     * input.
     */
    public static final String TS_UTC_FORMAT = "uuuu-MM-dd__HH-mm VV";
    
    public long startAtMin = 0;                 // 0 = Now, otherwise # minutes since epoch in UTC
    public int numberOfRuns = 1;
    public int repeatPeriodMinutes = 0;         // 0 = one-time only
    public int stopAfterMinutes = 0;            // 0 = none
    public int abortAfterMinutes = 0;           // 0 = none
    
    public ScheduleInfo() { super("ScheduleInfo"); }
    
    /**
     * A freshly constructed instance holding the defaults that isDefaultReport compares against.
     */
    private static final ScheduleInfo DEFAULT = new ScheduleInfo();
    
    public final boolean isDefaultReport()
    {
        // Resolves to the equals(ScheduleInfo) overload, so this is true when all five fields
        // match the defaults: start 0, runs 1, and repeat, stop and abort 0.
        return DEFAULT.equals(this);
    }
    
    public static final String ConvertMinutesToUtc(long minutesSinceEpochUtc)
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(UTC_FORMAT);
        // Minutes are turned into epoch seconds and formatted as UTC; for example, 1440 minutes is
        // 86400 seconds and gives "1970-01-02__00-00".
        return formatter.format(LocalDateTime.ofEpochSecond(minutesSinceEpochUtc * 60, 0, ZoneOffset.UTC));
	}
    public static final int ConvertUtcToMinutes(String utcTime)
    {
        // Seems to be no easy way to parse dates that do not have a zone, so we have to add it
        final DateTimeFormatter parser = DateTimeFormatter.ofPattern(TS_UTC_FORMAT);
        // Example: "1970-01-02__00-00" becomes "1970-01-02__00-00 Z" and parses as midnight UTC on
        // that day, which is 86400 seconds and returns 1440. Text that does not match the pattern
        // throws from the parser.
        ZonedDateTime utc_zdt = Instant.from(parser.parse(utcTime + " Z")).atZone(ZoneOffset.UTC);
        // Whole seconds are divided by 60 and the result is narrowed to int.
        return (int) (utc_zdt.toInstant().getEpochSecond() / 60L);
    }
    
    public String getDescription()
    {
    	final StringBuilder s = new StringBuilder();
        
    	// Start
    	s.append("Start@");
    	// Example: start 0 with 3 runs every 60 minutes and no limits gives "Start@Immediate #:3
    	// times every 60min". A positive stop or abort appends only " Stopped" or " Aborted",
    	// without the minute count.
    	if (startAtMin > 0)
    	    s.append(ScheduleInfo.ConvertMinutesToUtc(startAtMin));
    	else
    	    s.append("Immediate");
    	
    	// Repeats
    	if (numberOfRuns <= 1)
    	    s.append(" One-Time");
    	else
    	{
    	    s.append(" #:" + numberOfRuns + " times ");
    	    s.append("every " + repeatPeriodMinutes + "min");
    	}
    	
        // End
    	if (stopAfterMinutes > 0)
    	    s.append(" Stopped");
        
        if (abortAfterMinutes > 0)
            s.append(" Aborted");
    	
    	return s.toString();
    }
    
    public void formatMasterScript(StringBuilder s)
    {
        // Writes the tag name as the literal "Schedule", unlike formatTo, which uses E_DOC; both
        // close the tag as empty with " />".
        s.append("<Schedule ");
        formatElement(s);
        s.append(" />");
    }
    
    public void formatTo(StringBuilder s)
    {
        XMLHandler.StartElement(s, E_DOC);
        formatElement(s);
        s.append(" />");
    }
    
    public void formatElement(StringBuilder s)
    {
    	// t: current UTC time in seconds
    	XMLHandler.FormatAttribute(s, "t", ZonedDateTime.now(ZoneOffset.UTC).toEpochSecond());

    	if (startAtMin > 0)
            XMLHandler.FormatAttribute(s, "s", startAtMin);
        
        if (repeatPeriodMinutes > 0) 
            XMLHandler.FormatAttribute(s, "rp", repeatPeriodMinutes);
        
        // Default of 1, do not save if 1
        if (numberOfRuns > 1) 
            XMLHandler.FormatAttribute(s, "nr", numberOfRuns);

        if (stopAfterMinutes > 0) 
            XMLHandler.FormatAttribute(s, "stop", stopAfterMinutes);
        
        if (abortAfterMinutes > 0) 
            XMLHandler.FormatAttribute(s, "a", abortAfterMinutes);
    }
    
    public boolean parseFrom(Node baseNode)
    {
        // Any node that is not an element named "sch" returns false without changing the fields.
        if (baseNode.getNodeType() == Node.ELEMENT_NODE && baseNode.getNodeName().equals(E_DOC))
        {
            NamedNodeMap attrs = baseNode.getAttributes();
            try {
                
                attrs.getNamedItem("r");
                
                // Missing attributes take the given defaults: 0, except nr, which defaults to 1.
                // The t attribute written by formatElement is not read back. Fields are assigned
                // in order, so if a later read throws, the earlier fields keep their new values
                // and false is returned.
                startAtMin = (int) XMLHandler.GetLongAttribute(attrs, "s", 0L);
                repeatPeriodMinutes = (int) XMLHandler.GetLongAttribute(attrs, "rp", 0L);
                abortAfterMinutes = (int) XMLHandler.GetLongAttribute(attrs, "a", 0L);
                stopAfterMinutes = (int) XMLHandler.GetLongAttribute(attrs, "stop", 0L);
                numberOfRuns = (int) XMLHandler.GetLongAttribute(attrs, "nr", 1L);
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return false;
    }

    public boolean equals(ScheduleInfo i)
    {
        // Compares only the five schedule fields; because it is an overload taking ScheduleInfo,
        // Java does not use it when the call goes through an Object reference.
        if (startAtMin != i.startAtMin) return false;
        if (repeatPeriodMinutes != i.repeatPeriodMinutes) return false;
        if (numberOfRuns != i.numberOfRuns) return false;
        if (abortAfterMinutes != i.abortAfterMinutes) return false;
        if (stopAfterMinutes != i.stopAfterMinutes) return false;
        return true;
    }
    
    public void copyFrom(ScheduleInfo i)
    {
        // Only the five schedule fields are copied; tclName stays as the constructor set it.
        startAtMin = i.startAtMin;
        repeatPeriodMinutes = i.repeatPeriodMinutes;
        numberOfRuns = i.numberOfRuns;
        stopAfterMinutes = i.stopAfterMinutes;
        abortAfterMinutes = i.abortAfterMinutes;
    }

    //
    // TclAccessBase supported methods
    //

    @Override
    public void setAttribute(final TclJavaObjectRef pRef, final TclObject pValue) throws TclException
    {
      /** Attributes */
      final String myAttr = pRef.name.toLowerCase();
      // Names are matched case-insensitively because of the lowercasing above, and any name
      // starting with "children" is rejected with the no-children error.
      if (myAttr.startsWith("children")) { throw TclUtil.NoChildrenMsg(tclName); }
      else
      {
        // Each value goes through TclUtil.ParseInt, so startAtMin, although a long, is set only
        // from int values here.
        if (myAttr.equals("repeatperiod")) { repeatPeriodMinutes = TclUtil.ParseInt(pValue); }
        else if (myAttr.equals("startat")) { startAtMin = TclUtil.ParseInt(pValue); }
        else if (myAttr.equals("stopafter")) { stopAfterMinutes = TclUtil.ParseInt(pValue); }
        else if (myAttr.equals("abortafter")) { abortAfterMinutes = TclUtil.ParseInt(pValue); }
        else if (myAttr.equals("numberofruns")) { numberOfRuns = TclUtil.ParseInt(pValue); }
        else
        {
          throw TclUtil.UnknownAttribute(tclName, myAttr);
        }
      }
    }

    public void dumpTclConfig(final String pRef, final StringBuilder s)
    {
      // Fields with a positive value are written as live ls::config lines, and zero or negative
      // ones as "## " comment lines, so the script lists them without setting them. For example,
      // with pRef s and abort 0 the output is "\n## ls::config s -AbortAfter 0".
      final String myConfig = "\nls::config " + pRef + " -";
      final String myCfgCmt = "\n## ls::config " + pRef + " -";

      if (abortAfterMinutes > 0) { s.append(myConfig + "AbortAfter " + abortAfterMinutes); }
      else { s.append(myCfgCmt + "AbortAfter " + abortAfterMinutes); }

      // numberOfRuns defaults to 1, so even a default schedule writes this line live.
      if (numberOfRuns > 0) { s.append(myConfig + "NumberOfRuns " + numberOfRuns); }
      else { s.append(myCfgCmt + "NumberOfRuns " + numberOfRuns); }

      if (repeatPeriodMinutes > 0) { s.append(myConfig + "RepeatPeriod " + repeatPeriodMinutes); }
      else { s.append(myCfgCmt + "RepeatPeriod " + repeatPeriodMinutes); }

      if (startAtMin > 0) { s.append(myConfig + "StartAt " + startAtMin); }
      else { s.append(myCfgCmt + "StartAt " + startAtMin); }

      if (stopAfterMinutes > 0) { s.append(myConfig + "StopAfter " + stopAfterMinutes); }
      else { s.append(myCfgCmt + "StopAfter " + stopAfterMinutes); }
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
      final  TclUtil myBldr = new TclUtil();
      // Pairs are added in alphabetical name order, using the same names that getAttribute returns
      // one at a time.
      myBldr.add("AbortAfter", abortAfterMinutes);
      myBldr.add("NumberOfRuns", numberOfRuns);
      myBldr.add("RepeatPeriod", repeatPeriodMinutes);
      myBldr.add("StartAt", startAtMin);
      myBldr.add("StopAfter", stopAfterMinutes);
      return myBldr.getList();
    }

    @Override
    public TclObject getAttribute(final TclJavaObjectRef pRef) throws TclException
    {
      /** Attributes */
      final String myAttr = pRef.name.toLowerCase();
      if (myAttr.startsWith("children")) { throw TclUtil.NoChildrenMsg(tclName); }
      else if (myAttr.equals("abortafter")) { return TclUtil.CreatePair("AbortAfter", abortAfterMinutes); }
      else if (myAttr.equals("numberofruns")) { return TclUtil.CreatePair("NumberOfRuns", numberOfRuns); }
      else if (myAttr.equals("repeatperiod")) { return TclUtil.CreatePair("RepeatPeriod", repeatPeriodMinutes); }
      else if (myAttr.equals("startat")) { return TclUtil.CreatePair("StartAt", startAtMin); }
      else if (myAttr.equals("stopafter")) { return TclUtil.CreatePair("StopAfter", stopAfterMinutes); }
      else
      {
        throw TclUtil.UnknownAttribute(tclName, myAttr);
      }
    }
}
