/*
 * Converts in both directions between a list of TestScheduleInfo objects and a DOM wrapper element
 * whose child schedule elements each carry one test schedule as attributes, plus an optional
 * repository_item child. parseElement walks the wrapper's children and calls parseScheduleElement
 * to load one element's attributes into the instance fields. It then copies those fields into a
 * new TestScheduleInfo and appends it to the list. formatElement does the reverse, emitting a
 * wrapper with one schedule element per list entry. The instance fields are scratch state shared
 * by all these calls, one RepositoryItemInfoElement is reused for every repository_item read or
 * written, and the list is only assigned through setScheduleArray, so it must be set before
 * parseElement or formatElement runs.
 */
package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleInfo.Repeat;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Test Schedule Element. This class parses test schedules into a list of
 * test schedule info and formats that list back into XML.
 *
 */
public final class TestScheduleElement 
{
    // <schedule
    //     start     = "nnn"   # Start time
    //     duration  = "nnn"   # Duration
    //     aduration = "nnn"   # Abort duration
    //     user      = "xxx"   # User id
    //     specific  = "xxx"   # Specific stop time or not
    //     stop      = "xxx"   # Stop command
    //     aspecific = "xxx"   # Specific abort time or not
    //     abort     = "xxx"   # Abort command
    //     type      = "nnn"   # Type of repetition
    //     days      = "xxx"   # Days to repeat for
    //     repeat    = "nnn"   # Number of weeks to repeat
    //     limit     = "nnn"   # Number of repetitions
    //     iduration = "nnn"   # Interval duration
    //     pause     = "xxx"   # Present if the schedule is paused
    //     resume    = "nnn"   # Resume time
    //     skip      = "xxx"   # Skip request
    //     dta       = "xxx"
    //     str       = "xxx"
    //     isdelall  = "xxx"   # Delete all request
    // >
    //     <repository_item/>
    // </schedule>
    
    // define constants
    public static final String ELEMENT_SCHEDULE = "schedule";

    /**
     * Attribute names matched by parseScheduleElement and written by formatScheduleElement;
     * specific, stop, aspecific, abort, dta, str and skip are matched as prefixes rather than by
     * equality.
     */
    static final private String ATTRIBUTE_START = "start";
    static final private String ATTRIBUTE_DURATION = "duration";
    static final private String ATTRIBUTE_USER = "user";
    static final private String ATTRIBUTE_SPECIFIC = "specific";
    static final private String ATTRIBUTE_STOP = "stop";
    static final private String ATTRIBUTE_ABORT_DURATION = "aduration";
    static final private String ATTRIBUTE_ABORT_SPECIFIC = "aspecific";
    static final private String ATTRIBUTE_ABORT = "abort";
    static final private String ATTRIBUTE_TYPE = "type";
    static final private String ATTRIBUTE_DAYS = "days";
    static final private String ATTRIBUTE_REPEAT = "repeat";
    static final private String ATTRIBUTE_LIMIT = "limit"; 
    static final private String ATTRIBUTE_INTERVALS = "iduration";
    static final private String ATTRIBUTE_PAUSE = "pause";
    static final private String ATTRIBUTE_RESUME = "resume";
    static final private String ATTRIBUTE_SKIP = "skip";
    static final private String ATTRIBUTE_DTA = "dta";
    static final private String ATTRIBUTE_STR = "str";
    static final private String ATTRIBUTE_IS_DELETE_ALL = "isdelall";

    // values
    private final RepositoryItemInfoElement repoElement = new RepositoryItemInfoElement();
    /**
     * Text of the last parse failure, from this class or from the repository item parser; a
     * successful parse does not clear it, so it may still hold a message from an earlier failed
     * call.
     */
    private String errorMessage;
    
    // list holding the schedule info parsed from or formatted into this element
    public void setScheduleArray(ArrayList<TestScheduleInfo> scheduleArray) {
        this.scheduleArray = scheduleArray;
    }
    public ArrayList<TestScheduleInfo> getScheduleArray() {
        return scheduleArray;
    }

    public void setRii(RepositoryItemInfo rii) {
        this.rii = rii;
    }
    public RepositoryItemInfo getRii() {
        return rii;
    }
    
    /**
     * parseElement appends to this list and formatElement reads it, and both dereference it
     * without a null check.
     */
    private ArrayList<TestScheduleInfo> scheduleArray;
    /**
     * Scratch fields for the schedule element being parsed; parseScheduleElement resets them for
     * each element to values that differ from these initializers, so the initializers only show
     * through getters such as getSkipRequest or getRii called before any parse.
     */
    private long start = 0;
    private int duration = 0;
    private int durationAbort = 0;
    private String userId = "";
    private boolean specific = true;
    private boolean stop = true;
    private boolean specificAbort = true;
    private boolean abort = false;
    private RepositoryItemInfo rii = null;
    private boolean dta = false;
    private boolean str = false;
    private int repeatType = 0;
    private int repeatLimit = 0;
    /**
     * Seven day flags kept as text, joined with ", " when written and split on ", " when read.
     */
    private String[] days = {"false", "false", "false", "false", "false", "false", "false"};
    private int weekRep = 1;
    private int intervals = 0;
    private boolean paused = false;
    private long resume = 0;
    private boolean skip = false;
    private boolean isDeleteAll = false;
    
    /**
     * Produces the shape parseElement expects, an outer wrapper whose child schedule elements each
     * hold one list entry; an empty list yields just the opening and closing wrapper tags.
     */
    public String formatElement()
    {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append("<schedule >\n");    	
    	for(int i=0; i<scheduleArray.size(); i++) {
    		sb.append(formatScheduleElement(scheduleArray.get(i)));
    	}    	 
    	sb.append("</schedule >\n");
    	
    	return sb.toString();
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }    

    public void setErrorMessage(String s) {
        errorMessage = s;
    }
    
    /**
     * Returns the skip flag of the most recently parsed schedule element, or false before any
     * parse; it does not summarize the whole list.
     */
    public boolean getSkipRequest() {
        return skip;
	}

    /**
     * Returns false at the first child whose attributes are rejected or whose repository_item
     * fails to parse; entries added for earlier children stay in the list, because nothing is
     * removed on failure.
     */
    public boolean parseElement(Node domNode)
    {
    	TestScheduleInfo tsi = null;
        Node currentChild = domNode.getFirstChild();
        Node schedChild = null;
        
        while (currentChild != null)
        {
            // Text and other non-element children, such as whitespace between elements, are
            // skipped.
            if (currentChild.getNodeType() == Node.ELEMENT_NODE)
            {
            	// Created for every element child, not only schedule elements, so a child with
            	// another name is still appended with default content plus any repository_item
            	// found beneath it.
            	tsi = new TestScheduleInfo();
                if (currentChild.getNodeName().equals(ELEMENT_SCHEDULE))
                {                                        
                    // parseScheduleElement leaves its results in the shared fields, so they are
                    // copied out here before the next child overwrites them.
                    if (parseScheduleElement(currentChild))
    		        {
                		tsi.setDta(dta);
                		tsi.setStr(str);
	    		        tsi.setStartTime(start);
	    		        tsi.setDuration(duration);
	                    tsi.setUserId(userId);	                    
	                    tsi.setSpecificStopTime(specific); 
	                    tsi.setStopCommand(stop); 	                    
	                    tsi.setAbortDuration(durationAbort);	                    
	                    tsi.setSpecificAbortTime(specificAbort);
	                    tsi.setAbortCommand(abort);	
	                    
	                    // Maps the numeric type: 0 becomes Daily, 1 Weekly and 2 Interval, and the
	                    // last two also mark the entry recurring; any other number sets no repeat
	                    // type here.
	                    if (repeatType == 0) 
	                    	tsi.setRepeatType(Repeat.Daily);	                    	   
	                    else if (repeatType == 1) {
	                    	tsi.setRepeatType(Repeat.Weekly);
	                    	tsi.setRecurring(true);
	                    }
	                    else if (repeatType == 2) {
	                    	tsi.setRepeatType(Repeat.Interval);	   
	                    	tsi.setRecurring(true);
	                    }
	                    
	                    tsi.setDays(days);
	                    tsi.setWeekRep(weekRep);
	                    tsi.setIntervalDuration(intervals);
	                    tsi.setRepeatLimit(repeatLimit);
	                    tsi.setPaused(paused);
	                    tsi.setResumeTime(resume);	 
	                    
	                    // Compares against the literal text "null". With the default days array,
	                    // whose first entry is "false", recurring is therefore set as well; only a
	                    // days attribute whose first entry is "null" leaves recurring as the type
	                    // mapping set it.
	                    if (!days[0].equals("null"))
	                    	tsi.setRecurring(true);
	                    
	                    tsi.setSkipRequest(skip);
	                    tsi.setIsDeleteAllRequest(isDeleteAll);
    		        }
    		        else
    			        return false;
                }
    		        
    		    // Scans the direct children for repository_item; if there is more than one, each
    		    // is parsed and the entry keeps the info of the last.
    		    schedChild = currentChild.getFirstChild();
    		    while (schedChild != null) 
    		    {
    		        if (schedChild.getNodeName().equals("repository_item"))
		            {
		                if (!repoElement.parseElement(schedChild)) {
		                    setErrorMessage(repoElement.getErrorMessage());
		                    return false;
		                }
		                rii = repoElement.getRepositoryItemInfo();
		                tsi.setRii(rii);
		            }		              
    		        schedChild = schedChild.getNextSibling();
    		    }
    		    scheduleArray.add(tsi);
            }
            currentChild = currentChild.getNextSibling();
        }
        
        return true;
    }

    /*
     * Generate XML format string
     * @return XML string
     */
    private String formatScheduleElement(TestScheduleInfo info)
    {
        StringBuilder sb = new StringBuilder();  
        String strDays = "";

        // Maps the enum back to the numeric type that parseElement reads: Daily becomes 0,
        // Interval 2 and any other value 1. The result is stored in the shared repeatType field
        // before it is formatted.
        Repeat rptType = info.getRepeatType();
        
        if (rptType == Repeat.Daily) 
        	repeatType = 0;
        else if (rptType == Repeat.Interval)
        	repeatType = 2;
        else
        	repeatType = 1;
        
        // Joins the seven day entries with ", " so that the split on the same separator in
        // parseScheduleElement gives them back; seven false flags, for example, become "false,
        // false, false, false, false, false, false".
        strDays = info.getDays()[0] + ", " + info.getDays()[1] + ", " + info.getDays()[2] + ", " + 
        		  info.getDays()[3] + ", " + info.getDays()[4] + ", " + info.getDays()[5] + ", " + 
        		  info.getDays()[6];
        sb.append("  " + "<" + ELEMENT_SCHEDULE + " ");
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_START, info.getStartTime());
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_DURATION, info.getDuration());   
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_ABORT_DURATION, info.getAbortDuration());
        // The user id is the only value this method passes through encodeXMLString; the days
        // string and the numeric and boolean values are written as they are.
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_USER, XMLHandler.encodeXMLString(info.getUserId()));     
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_TYPE, repeatType);               
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_LIMIT, info.getRepeatLimit());               
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_DAYS, strDays);               
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_REPEAT, info.getWeekRep());               
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_INTERVALS, info.getIntervalDuration());               
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_PAUSE, info.getPaused());               
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_RESUME, info.getResumeTime());               
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_SPECIFIC, info.getSpecificStopTime());        
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_STOP, info.getStopCommand());      
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_ABORT, info.getAbortCommand());	
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_ABORT_SPECIFIC, info.getSpecificAbortTime());	
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_SKIP, info.getSkipRequest());
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_DTA, info.isDta());
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_STR, info.isStr());
        XMLHandler.FormatAttribute(sb, ATTRIBUTE_IS_DELETE_ALL, info.getIsDeleteAllRequest());
        sb.append(">\n");
        // The repository item is written only when present, through the shared repoElement, whose
        // info is replaced on each call.
        if (null != info.getRii()) {
            repoElement.setRepositoryItemInfo(info.getRii());
            sb.append(repoElement.formatElement());
        }
        sb.append("</" + ELEMENT_SCHEDULE + ">\n");
        return sb.toString();
    }
    
    /**
     * Loads one schedule element's attributes into the shared fields. It returns false, with an
     * error message, on a non-numeric value, an unrecognized attribute name or a missing mandatory
     * field. Flag attributes take effect just by being present, and their values are not read.
     */
    private boolean parseScheduleElement(Node domNode) 
    {
        Node currentAttribute;
        NamedNodeMap list;
        int len;
        String attrName;
        String attrValue;

        list = domNode.getAttributes();
        len = list.getLength();
        
        // reset schedule element attributes
        userId = "";
        // A value of -1 marks start and duration as not yet seen for the mandatory check below.
        // Every field must be reset because the fields are shared; without this, a flag or value
        // from the previous schedule element would carry into the next.
        start = -1;        
        duration = -1;
        specific = false;
        stop = false;
        durationAbort = -1;
        specificAbort = false;
        abort = false;
        rii = null;   
        repeatType = 0;
        days = new String[] {"false", "false", "false", "false", "false", "false", "false"};
        weekRep = 1;
        intervals = 0;
        repeatLimit = 0;
        paused = false;
        resume = 0;
        dta = false;
        str = false;
        skip = false;
        isDeleteAll = false;

        for (int i=0; i<len; i++)
        {
            currentAttribute = list.item(i);
            attrName = currentAttribute.getNodeName();
            attrValue = currentAttribute.getNodeValue();
            if (attrName.equals(ATTRIBUTE_USER))
                userId = attrValue;    
            else if (attrName.equals(ATTRIBUTE_DURATION))
            {
                try
                {
                    duration = Integer.parseInt(attrValue);
                }
                catch (final NumberFormatException e)
                {
                    setErrorMessage("Attribute " + ATTRIBUTE_DURATION + " has non-numeric value " + attrValue);
                    return false;               	
                }
            }
            else if (attrName.equals(ATTRIBUTE_ABORT_DURATION))
            {
                try
                {
                    durationAbort = Integer.parseInt(attrValue);
                }
                catch (final NumberFormatException e)
                {
                    setErrorMessage("Attribute " + ATTRIBUTE_ABORT_DURATION + " has non-numeric value " + attrValue);
                    return false;               	
                }
            }
            else if (attrName.equals(ATTRIBUTE_START))
            {
                try
                {
                    start = Long.parseLong(attrValue);
                }
                catch (final NumberFormatException e)
                {                	
                    setErrorMessage("Attribute " + ATTRIBUTE_START + " has non-numeric value " + attrValue);
                    return false;               	
                }         
            }
            // flag attributes are matched by prefix
            else if (ATTRIBUTE_SPECIFIC.startsWith(attrName)) {
                specific = true;
            }
            else if (ATTRIBUTE_STOP.startsWith(attrName)) {
                stop = true;
            }
            else if (ATTRIBUTE_ABORT_SPECIFIC.startsWith(attrName)) {
                specificAbort = true;
            }
            else if (ATTRIBUTE_ABORT.startsWith(attrName)) {
                abort = true;
            }
            else if(ATTRIBUTE_DTA.startsWith(attrName)) {
                dta = true;
            }
            else if(ATTRIBUTE_STR.startsWith(attrName)) {
                str = true;
            }
            else if (attrName.equals(ATTRIBUTE_TYPE))
            {
                try
                {
                    repeatType = Integer.parseInt(attrValue);
                }
                catch (final NumberFormatException e)
                {
                    setErrorMessage("Attribute " + ATTRIBUTE_TYPE + " has non-numeric value " + attrValue);
                    return false;               	
                }
            }
            else if (attrName.equals(ATTRIBUTE_LIMIT))
            {
                try
                {
                    repeatLimit = Integer.parseInt(attrValue);
                }
                catch (final NumberFormatException e)
                {
                    setErrorMessage("Attribute " + ATTRIBUTE_LIMIT + " has non-numeric value " + attrValue);
                    return false;               	
                }
            }
            else if (attrName.equals(ATTRIBUTE_DAYS)) {
            	// Splits on comma plus space, the separator formatScheduleElement writes; the
            	// number of entries follows the text rather than being fixed at seven.
            	days = attrValue.split(", ");
            }
            else if (attrName.equals(ATTRIBUTE_REPEAT))
            {
                try
                {
                    weekRep = Integer.parseInt(attrValue);
                }
                catch (final NumberFormatException e)
                {
                    setErrorMessage("Attribute " + ATTRIBUTE_REPEAT + " has non-numeric value " + attrValue);
                    return false;               	
                }
            }
            else if (attrName.equals(ATTRIBUTE_INTERVALS))
            {
                try
                {
                    intervals = Integer.parseInt(attrValue);
                }
                catch (final NumberFormatException e)
                {
                    setErrorMessage("Attribute " + ATTRIBUTE_INTERVALS + " has non-numeric value " + attrValue);
                    return false;               	
                }
            }
            else if (attrName.equals(ATTRIBUTE_PAUSE))
            	paused = true;           
            else if (attrName.equals(ATTRIBUTE_RESUME))
            {
                try
                {
                    resume = Long.parseLong(attrValue);
                }
                catch (final NumberFormatException e)
                {
                    setErrorMessage("Attribute " + ATTRIBUTE_RESUME + " has non-numeric value " + attrValue);
                    return false;               	
                }
            }
            else if (ATTRIBUTE_SKIP.startsWith(attrName)) {
                skip = true;
            }
            else if (ATTRIBUTE_IS_DELETE_ALL.equals(attrName))
            {
                // Unlike the other flags, isdelall must match exactly.
                isDeleteAll = true;
            }
            else
            {
                // Any attribute name not matched above rejects the whole element.
                setErrorMessage("Attribute " + attrName + " is not recognized");
                return false;
            }
        } 

        // if mandatory fields are missing then return false
        if ((-1 == duration) || (-1 == start) || (userId.length() == 0))        
        {
            // An explicit -1 counts as missing too, so start="-1" fails here just as an absent
            // start does, and the user attribute must be non-empty.
            setErrorMessage("One or more mandatory fields are missing");
            return false;
        }
        
        return true;
    }       
}
