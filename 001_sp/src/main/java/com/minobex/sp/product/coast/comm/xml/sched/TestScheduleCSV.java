package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.ConfigInfoCache;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Parse the import file
 *
 */
public final class TestScheduleCSV
{
    /**
     * One String[13] per parsed line, appended before validation, so a line that fails still
     * leaves its partly filled array here.
     */
    final List<String[]> items = new ArrayList<String[]>();
    /**
     * One entry per non-blank line, in step with items: "" on success, "Error: ..." on failure.
     */
    final List<String> errors = new ArrayList<String>();

    static final int COL_START_TIME = 0;
    static final int COL_LIBRARY = 1;
    static final int COL_TEST = 2;
    static final int COL_USER = 3;
    static final int COL_STOP = 4;			// False or True
    static final int COL_STOP_DURATION = 5;	// 0 - 10080 Minutes (168 Hours)
    static final int COL_REPEAT = 6;		// False or True
    static final int COL_REPEAT_TYPE = 7; 	// Daily, Weekly or Interval
    static final int COL_REPEAT_FREQ = 8;	// If Daily "Days: TueMonWedSat", otherwise "Every N Week(s)" or "Every N Minute(s)"
    static final int COL_REPEAT_LIMIT = 9;	// 0 or 2 - 9999 (0 for no limit)
    static final int COL_ABORT = 10;		// False or True
    static final int COL_ABORT_DURATION = 11; // 0 - 10080 Minutes (168 Hours)
    static final int COL_TYPE = 12;			// DTA or STR or TEST

    static final int NUM_OF_FIELDS = 13; // Size of all Columns
    
    /**
     * SimpleDateFormat is not thread-safe and this one is shared by every instance and by
     * FormatCsvOutput, so parsing and formatting must not run at the same time on several threads.
     */
    static final DateFormat DATE_FMT = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
    static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    static final String WEEKS = "Every {0,number,integer} Week(s)";
    static final String INTERVAL = "Every {0,number,integer} Minute(s)";
    final MessageFormat formatWeek = new MessageFormat(WEEKS);
    final MessageFormat formatInterval = new MessageFormat(INTERVAL);
    
    public TestScheduleCSV(String msg)
    {
        // The whole input is held in memory; a read error here can only come from the reader, so
        // it is printed and the lines read so far are kept.
        final LineNumberReader reader = new LineNumberReader(new StringReader(msg));
        String line = null;
        
        // 1st Row means first after any list of headings	
        boolean firstRow = true;
        
        try
        {
            while (null != (line = reader.readLine()))
            {
                // Search for the word "Start" in the first 5 Chars
                if (firstRow)
                {
                    // Only the heading check works on the trimmed line; data lines reach parseLine
                    // untrimmed, and trimField trims each field instead.
                    line = line.trim();
                    int x = line.indexOf("Start"); // Search for the word "Start"
                    // A heading is any leading line with "Start" in its first five characters,
                    // e.g. "Start Time,Library,..."; once a data line is parsed, later lines
                    // containing "Start" are parsed as data.
                    if ( (x >= 0) && (x < 5) ) continue; // Ignore this heading line
                }  
                // Ignore empty lines
                if (line.matches("[ \\n]*")) continue;
                // firstRow is cleared before parsing, so a first data line that fails validation
                // still ends heading detection.
                try { firstRow = false; parseLine(line); errors.add(""); }
                catch (Exception e)
                {
                    // Record the error and parse the rest of the file
                    errors.add("Error: " + e.getMessage());
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    void parseLine(String line) throws Exception
    {
        boolean repeat = false;
        TestScheduleInfo.Repeat repeatType = null;
        
        // StringTokenizer skips empty tokens and does not honour quotes, so ",," drops a column
        // and a comma inside a quoted test name splits it, shifting every later field.
        StringTokenizer strtok = new StringTokenizer(line, ",");
        String[] item = new String[NUM_OF_FIELDS];
        // Added before validation so items and errors stay the same length even when a field
        // throws.
        items.add(item);
        int curField = 0;
        // Tokens past the thirteenth are ignored without error because the loop stops at
        // item.length.
        for (; strtok.hasMoreElements() && curField < item.length; ++curField)
        {
            item[curField] = trimField(strtok.nextToken());
           
            switch (curField)
            {
            case COL_START_TIME:
            	// Make sure the Start Time is Valid
                DATE_FMT.parse(item[curField]); 
                break;
            case COL_LIBRARY:
                // Check this is Not Empty
                if (item[curField].length() == 0) throw new ValidationException("Missing Library");
                break;
            case COL_TEST:
                // Check this is Not Empty
                if (item[curField].length() == 0) throw new ValidationException("Missing Test");
                // Check if the tests are quoted
                if (item[curField].startsWith("\"")) item[curField] = item[curField].substring(1);
                // Quotes are also stripped in trimField, so this removes a second pair, e.g.
                // ""Name"" becomes Name.
                if (item[curField].endsWith("\"")) item[curField] = item[curField].substring(0, item[curField].length()-1);
                break;
            case COL_STOP:
                // Check this is (i.e. False or True)
                if (!item[curField].toLowerCase().matches("true|false")) 
                    throw new ValidationException("Invalid Stop Indicator (true or false): " + item[curField]);
                break;
            case COL_STOP_DURATION:
                // Check this is 0 - 10080 Minutes (168 Hours)
                final int minutes = Integer.parseInt(item[curField]);
                if (minutes < 0 || minutes > 168 * 60)
                    throw new ValidationException("Stop Duration must be between than 1 minute and 168 hours");
                break;
            case COL_REPEAT:
                // Check this is (i.e. False or True)
                if (!item[curField].toLowerCase().matches("true|false")) 
                    throw new ValidationException("Invalid Recurring Indicator (true or false): " + item[curField]);
                // Sets repeat for the COL_REPEAT_TYPE check, which relies on columns being read in
                // index order.
                repeat = Boolean.parseBoolean(item[curField]);
                break;
            case COL_REPEAT_TYPE:
                // Check the Repeat Type matches the Recurring Indicator
                repeatType = parseRepeat(item[curField]);
                // Not a Weekly or Daily or Interval Recurring
                if (repeat && repeatType == null) 
                    throw new ValidationException("Invalid Repeating Period: " + item[curField]);

                // If the Test is NOT Recurring it must not have a Repeat Type
                if (repeat == false && repeatType != null)
                    throw new ValidationException("A Non-Recurring Test shouldn't have Repeating Period");
                break;
            case COL_REPEAT_FREQ:
                // Check this is Missing or Valid Freq
                
                // Frequency Daily
                if (repeatType == TestScheduleInfo.Repeat.Daily)
                {
                    if (null == parseDays(item[curField])) 
                        throw new ValidationException("Invalid Days: " + item[curField]);
                }
                else if (repeatType == TestScheduleInfo.Repeat.Weekly)
                {
                	if (-1 == parseWeeks(item[curField])) 
                        throw new ValidationException("Invalid Weeks: " + item[curField]);
                }
                else if (repeatType == TestScheduleInfo.Repeat.Interval)
                {
                	if (-1 == parseInterval(item[curField])) 
                        throw new ValidationException("Invalid Interval: " + item[curField]);
                }
                break;
            case COL_REPEAT_LIMIT:
                // 0 or 2 - 9999 (0 for no limit)
                // Check to see if No Limit
                if ("0".equals(item[curField])) continue;
                final int prevalue = Integer.parseInt(item[curField]);
                if (prevalue < 2 || prevalue > 9999)
                    throw new ValidationException("Repeat must be between than 2 and 9999");
                break;
            case COL_ABORT:
                // Check this is (i.e. False or True)
                if (!item[curField].toLowerCase().matches("true|false")) 
                    throw new ValidationException("Invalid Abort Indicator (true or false): " + item[curField]);
                break;
            case COL_ABORT_DURATION:
                // Check this is 0 - 10080 Minutes (168 Hours)
                final int prevalue2 = Integer.parseInt(item[curField]);
                if (prevalue2 < 0 || prevalue2 > 168 * 60)
                    throw new ValidationException("Abort Duration must be between than 1 minute and 168 hours");
                break;
            case COL_TYPE:
                // Check this is (i.e. DTA or STR or TEST)
                if (!item[curField].toLowerCase().matches("true|false|test|str|dta")) 
                    throw new ValidationException("Invalid Recurring Indicator (DTA or STR or TEST): " + item[curField]);
                break;
            }
        }
        
        // Check the Number of Fields
        if (curField == 9)
        {
            // Default the missing fields
            item[COL_REPEAT_LIMIT]   = "0";
            item[COL_ABORT]   = "false";
            item[COL_ABORT_DURATION] = "0";
            item[COL_TYPE]    = "test";
        }
        else if (curField == 12)
        {
            // Default the missing type
            item[COL_TYPE]    = "test";          
        }
        else if (curField < 9)
        {
            throw new ValidationException("Invalid Test Schedule ( < 9 fields )");
        }
        else if (curField != 13)
        {
            throw new ValidationException("Invalid Test Schedule ( != 13 fields )");
        }
    }
    
    /**
     * Returns null on success or an error text; tri may be partly filled when an error is
     * returned.
     */
    public String fillItem(String[] item, TestScheduleInfo tri)
    {
        try
        {
            // Arrays from parseLine always have 13 slots, so this length check and the ones below
            // always hold for them; COL_TYPE may still be null when the row was rejected early.
            if (item.length > COL_TYPE)
            {
	            // "true" is accepted as a synonym for DTA, matching the values parseLine allows.
	            if (item[COL_TYPE].toLowerCase().equals("true") ||
	                item[COL_TYPE].toLowerCase().equals("dta"))
	            {
	            	tri.setDta(true);
	                tri.setStr(false);
	            }
	            else if (item[COL_TYPE].toLowerCase().equals("str"))
	            {
	                tri.setDta(false);
	                tri.setStr(true);
	            }
	            else
	            {
		            tri.setDta(false);
		            tri.setStr(false);
	            }
            }
            else
            {
            	tri.setDta(false);
	            tri.setStr(false);
            }
            
            // Build the Data Structure
            tri.setStartTime(DATE_FMT.parse(item[COL_START_TIME]).getTime());  
            // A DTA test never gets a stop command; without a stop its duration defaults to 5
            // minutes.
            tri.setStopCommand(Boolean.parseBoolean(item[COL_STOP]) && !tri.isDta());
            if (tri.getStopCommand())
                tri.setDuration(Integer.parseInt(item[COL_STOP_DURATION]));
            else
                tri.setDuration(5);

            // Check for Value Abort Values, if Missing Default Values
            if (item.length > COL_REPEAT_FREQ)
            {
	            // Without an abort command the abort duration is one minute past the stop
	            // duration, e.g. 5 becomes 6.
	            tri.setAbortCommand(Boolean.parseBoolean(item[COL_ABORT]) && !tri.isDta());
	            if (tri.getAbortCommand())
	                tri.setAbortDuration(Integer.parseInt(item[COL_ABORT_DURATION]));
	            else
	                tri.setAbortDuration(tri.getDuration() + 1);
            }
            
            tri.setRecurring(Boolean.parseBoolean(item[COL_REPEAT]));
            if (tri.getRecurring())
            {
                final TestScheduleInfo.Repeat period = parseRepeat(item[COL_REPEAT_TYPE]);
            	tri.setRepeatType(period);
                
                if (tri.getRepeatType() == TestScheduleInfo.Repeat.Daily)
                {
                	tri.setDays(parseDays(item[COL_REPEAT_FREQ]));
                }
                else if (tri.getRepeatType() == TestScheduleInfo.Repeat.Weekly)
                {
                	tri.setWeekRep(parseWeeks(item[COL_REPEAT_FREQ]));
                }
                else if (tri.getRepeatType() == TestScheduleInfo.Repeat.Interval)
                {
                	tri.setIntervalDuration(parseInterval(item[COL_REPEAT_FREQ]));
                }
                else
                {
                	return "Invalid Repeat Type";
                }
                
            	// Need to check if there is a valid value before applying
                if (item.length > COL_REPEAT_FREQ)
                {
                    if (item[COL_REPEAT_LIMIT].length() > 0)
                    {
                    	tri.setRepeatLimit(Integer.parseInt(item[COL_REPEAT_LIMIT]));
                    }
                }
            }
        }
        catch (Exception e)
        {
            return e.toString();
        }
        
        return null; // SUCCESSFUL
    }
    
    // Parse the Schedule Repeat Types
    TestScheduleInfo.Repeat parseRepeat(String value)
    {
        if ("weekly".equalsIgnoreCase(value))
            return TestScheduleInfo.Repeat.Weekly;
        else if ("daily".equalsIgnoreCase(value))
            return TestScheduleInfo.Repeat.Daily;
        else if ("interval".equalsIgnoreCase(value))
            return TestScheduleInfo.Repeat.Interval;
        // Not a valid Value, return null
        else
            return null;
    }
    
    // Parse the Schedule Repeat Days (i.e. "Days: TueMonWedSat")
    String[] parseDays(String msg)
    {
        // The prefix must match exactly, including case and the single space after the colon.
        if (msg.startsWith("Days: "))
        {
            try
            {
            	// Declare the Return Array
                final String[] returnvalue = { "false", "false", "false", "false", "false", "false", "false" };
                
                // Isolate the Days (i.e. "TueMonWedFri")
                msg = msg.substring("Days: ".length()).trim();
                
                // Walks DAYS in week order while consuming msg from the front, so days must be
                // listed Sun..Sat order: "MonWed" gives Mon and Wed true, but "WedMon" leaves
                // "Mon" unconsumed and Mon false without an error. Trailing text shorter than
                // three characters is ignored.
                for (int x=0; msg.length() > 2 && x < DAYS.length; )
                {
                	// Get the Current Day (i.e. Tue)
                	String string = msg.substring(0, 3);
                	
                	// Check for valid Days
                    if (!string.matches("Sun|Mon|Tue|Wed|Thu|Fri|Sat")) return null;
                    
                    // Check if Current is the Day (i.e. TueMonWedFri)
                    if (msg.startsWith(DAYS[x++]))
                    {
                    	// Isolate the Remaining Days (i.e. "MonWedFri)
                        msg = msg.substring("Tue".length());
                    	
                        // Toggle the Current Day
                        returnvalue[x - 1] = "true";
                    }
                }
                
                // Successful
                return returnvalue;
            }
            catch (RuntimeException e)
            {
                // Guards the substring calls against unexpected input; any failure means invalid
                // days.
                return null;
            }
        }
        else
        {
        	// General Error
            return null;
        }
    }
    
    // Parse the Week(s) String Format (i.e. "Every {0,number,integer} Week(s)")
    int parseWeeks(String msg)
    {
        try
        { 
        	// Successful
        	return ((Long )formatWeek.parse(msg)[0]).intValue();
        }
        catch (Exception e)
        {
            // General Error
            return -1;
        }
    }
    
    // Parse the Minute(s) String Format (i.e. "Every {0,number,integer} Minute(s)")
    int parseInterval(String value)
    {
        try
        { 
        	// Successful
        	return ((Long )formatInterval.parse(value)[0]).intValue();
        }
        catch (Exception e)
        {
            // General Error
            return -1;
        }
    }
    
    /**
     * Null passes through unchanged; one leading and one trailing quote are removed independently,
     * so a lone quote is also dropped.
     */
    String trimField(String value)
    {
        if (value != null)
        {
        	// Remove the Spaces at the Beginning and End of the Value, then Un-Quote it (i.e. ["])
        	value = value.trim();
        	if (value.startsWith("\"")) value = value.substring(1);
            if (value.endsWith("\"")) value = value.substring(0, value.length()-1);
        }
        
        return value;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<String[]> getItems()
    {
        return items;
    }
    
    public List<String> getErrors()
    {
        return errors;
    }
    
    /**
     * Writes one line in the column order parseLine reads, so its output can be imported again.
     */
    public static String FormatCsvOutput(TestScheduleInfo tri)
    {	
    	// Build the CSV line
        final StringBuilder build = new StringBuilder();
        
        build.append(DATE_FMT.format(new Date(tri.getStartTime()))); build.append(",");
        
        // For library get name instead of uid
        if (tri.getRii() != null)
        {
        	// Writes the library name, not its uid, so the import side gets a name in COL_LIBRARY.
        	build.append(ConfigInfoCache.getInstance().getLibrary(tri.getRii().getUid()));
        }
        else
        {
        	build.append("????");
        }
        // The test name is quoted but inner quotes or commas are not escaped, so a name with a
        // comma splits on re-import.
        build.append(",\""); build.append(tri.getTestName());  build.append("\",");
        build.append(tri.getUserId());				  build.append(",");
        // Mirrors fillItem: DTA tests always export stop false and duration 0.
        build.append(tri.getStopCommand() && !tri.isDta()); build.append(",");
        if (tri.getStopCommand() && !tri.isDta())
	        build.append(tri.getDuration());
	    else
	    	build.append(0);
        build.append(",");
        build.append(tri.getRecurring());			  build.append(",");
        if (tri.getRecurring())
        {            
            if (tri.getRepeatType() == TestScheduleInfo.Repeat.Daily)
            	 build.append("daily");
            else if (tri.getRepeatType() == TestScheduleInfo.Repeat.Weekly)
            	 build.append("weekly");
            else if (tri.getRepeatType() == TestScheduleInfo.Repeat.Interval)
            	 build.append("interval");
        }
        else
        {
            // "N/A" is not a valid repeat type, but parseLine accepts it because a non-recurring
            // row only fails when the type does parse.
            build.append("N/A");
        }
        build.append(",");
        
        // Add the applicable Days or Weeks
        if (tri.getRepeatType() == TestScheduleInfo.Repeat.Daily)
        {
            // Days:true,true,true,true,true,true,true
            // Sun,Mon,Tue,Wed,Thu,Fri,Sat
            String temp = "Days: ";
            
            for (int x=0; x<tri.getDays().length; x++)
            {
                if ("true".equalsIgnoreCase(tri.getDays()[x]))
                	temp = temp + TestScheduleInfo.DAYS_ABBREVATIONS[x];
            }
            
            // Add to the Builder
            build.append(temp);
        }
        else if (tri.getRepeatType() == TestScheduleInfo.Repeat.Weekly)
        {
        	// Add to the Builder
        	build.append("Every " + tri.getWeekRep() + " Week(s)");
        }
        else if (tri.getRepeatType() == TestScheduleInfo.Repeat.Interval)
        {
        	// Add to the Builder
            build.append("Every " + tri.getIntervalDuration() + " Minute(s)");
        }
        
        build.append(","); build.append(tri.getRepeatLimit());
        
        build.append(","); build.append(tri.getAbortCommand() && !tri.isDta());
        build.append(","); 
        if (tri.getAbortCommand() && !tri.isDta())
        	build.append(tri.getAbortDuration());
        else
        	build.append(0);
        // Type (i.e. DTA or STR or TEST)
        build.append(",");build.append(tri.getTestType());
        // One schedule per line; callers append lines to build the file.
        build.append("\n");
        
        return build.toString();
    }
}
