/*
 * Static helpers connect Java objects to a Tcl interpreter held in one static field. They build
 * name/value Tcl lists, parse and check Tcl arguments, resolve dotted handle paths to TclAccess
 * objects and queue Tcl callbacks. SetInterp should run first, because list appends, handle
 * lookup, attribute setting and event queueing all call into that interpreter. A dotted path goes
 * through Parse, which splits it into ConfigAttribute entries with ParseObject, and then through
 * GetHandle, which resolves the first entry with GetObject and walks the rest with getChildHandle.
 * Logging is filtered by a static level and a debug flag, prints to a replaceable stream and also
 * goes to Logger2.
 */
package com.minobex.sp.common;

import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclEvent;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class TclUtil
{
    /**
     * Severity levels in rising order; Log compares them numerically against logLevel, so a
     * message is printed when its level is at least the current threshold.
     */
    public static int LOG_DEBUG     = 0;
    public static int LOG_INFO      = 1;
    public static int LOG_MINOR     = 2;
    public static int LOG_MAJOR     = 3;
    public static int LOG_WARNING   = 4;
    public static int LOG_ERROR     = 5;
    public static int LOG_IMPORTANT = 6;
    public static int LOG_FATAL     = 7;

    /**
     * Suffix counter for the temporary Tcl variable names made by GetObject; it runs from 0 to
     * 1000 and then starts again at 0.
     */
    private static int tmpCounter = 0;
    /**
     * When true, DebugLog and DisplayTrace produce output and GetObject, PrepareForReturn,
     * ParseChild and QueueTclEvent log extra detail.
     */
    private static boolean debugEnabled = false;
    /**
     * Print threshold for Log; the default LOG_IMPORTANT means only LOG_IMPORTANT and LOG_FATAL
     * messages are printed until SetLevel lowers it.
     */
    private static int logLevel = LOG_IMPORTANT;
    private static PrintStream logStream = System.out;

    /**
     * Interpreter shared by every static and instance method; it stays null until SetInterp is
     * called, and GetObject, SetAttributes and QueueTclEvent call methods on it directly.
     */
    private static Interp interp;

    /**
     * Tcl list that the add overloads append to; getList hands out this same object rather than a
     * copy.
     */
    private final TclObject list;

    /**
     * Construct an empty TclList
     */
    public TclUtil()
    {
        // The list starts empty, so getList returns an empty Tcl list until add is called.
        list = TclList.newInstance();
    }

    /**
     * Appends obj as a single element, unlike the other overloads, which append a two-element
     * name/value sublist.
     */
    public void add(TclObject obj) throws TclException
    {
        TclList.append(interp, list, obj);
    }

    public void add(String name, String val) throws TclException
    {
        TclList.append(interp, list, CreatePair(name, val));
    }

    public void add(String name, int val) throws TclException
    {
        TclList.append(interp, list, CreatePair(name, val));
    }

    public void add(String name, float val) throws TclException
    {
        TclList.append(interp, list, CreatePair(name, val));
    }

    public void add(String name, long val) throws TclException
    {
        TclList.append(interp, list, CreatePair(name, val));
    }

    public void add(String name, double val) throws TclException
    {
        TclList.append(interp, list, CreatePair(name, val));
    }

    public void add(String name, boolean val) throws TclException
    {
        TclList.append(interp, list, CreatePair(name, val));
    }

    /**
     * Routes to CreatePair(String, Object), which wraps val as a Tcl reflect object, or adds a
     * one-element list holding just the name when val is null.
     */
    public void add(String name, Object val) throws TclException
    {
        TclList.append(interp, list, CreatePair(name, val));
    }

    public TclObject getList()
    {
        return list;
    }

    //------------------------------------------------------
    public static void SetInterp(Interp newInterp)
    {
        TclUtil.interp = newInterp;
    }

    //------------------------------------------------------
    public static Interp GetInterp()
    {
        return interp;
    }

    //------------------------------------------------------
    public static void setPrintStream(PrintStream stream)
    {
        // A null stream resets output to System.out, which also turns off the timestamp prefix
        // that Log adds for every other stream.
        if (stream != null)
        {
        	logStream = stream;
        }
        else
        {
            logStream = System.out;
        }
    }

    //------------------------------------------------------
    public static int GetLevel()
    {
        return logLevel;
    }

    //------------------------------------------------------
    public static void SetLevel(int level)
    {
        // The confirmation below is logged at LOG_IMPORTANT after the new threshold is in place,
        // so it is printed only when the new level is LOG_IMPORTANT or lower.
        logLevel = level;
        TclUtil.Log("SET LEVEL: " + level);
    }

    //------------------------------------------------------
    public static void SetDebugMode(boolean on)
    {
        // The confirmation is logged through Log at LOG_IMPORTANT whatever the flag is, so turning
        // debug off is also reported.
        TclUtil.debugEnabled = on;
        TclUtil.Log("SET DEBUG: " + on);
    }

    //------------------------------------------------------
    public static void DebugLog(String text)
    {
    	// Debug text is dropped entirely unless debugEnabled is set; when set, it still has to
    	// pass the logLevel check in Log to be printed.
    	if (debugEnabled)
    	{
    		TclUtil.Log(LOG_DEBUG, text);
    	}
    }

    //------------------------------------------------------
    public static void Log(String text)
    {
        // Messages without a level count as LOG_IMPORTANT, so they are printed under the default
        // threshold.
        Log(LOG_IMPORTANT, text);
    }

    //------------------------------------------------------
    public static void Log(int level, String text)
    {
        // Only printing is filtered by logLevel; the Logger2 forwarding below runs for every
        // message whatever the threshold.
        if (level >= logLevel)
        {
            // The timestamp prefix is added only for a stream set through setPrintStream; console
            // output is printed bare.
            if (logStream == System.out)
            {
            	logStream.println(text);
            }
            else
            {
            	logStream.println(new Timestamp(System.currentTimeMillis()) + ":" + text);
            }

        }
        // LOG_ERROR, LOG_IMPORTANT and LOG_FATAL go to Logger2's error method, and all lower
        // levels go to its debug method.
        if (level >= TclUtil.LOG_ERROR)
        {
            Logger2.getInstance().error(text);
        }
        else
        {
            Logger2.getInstance().debug(text);
        }
    }

    //------------------------------------------------------
    // After 11 items or 120 characters, stop
    public static String ToBrief(TclObject[] objv)
    {
        // Each element is followed by one space, so the result has a trailing blank unless the
        // loop stops early.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < objv.length; i++)
        {
            // Both limits are checked before appending, so the last element added can push the
            // text past 120 characters; with 15 short items, items 0 to 10 are kept and "..."
            // replaces the rest.
            if (i > 10 || result.length() > 120)
            {
                result.append("...");
                break;
            }
            result.append(objv[i] + " ");
        }
        return result.toString();
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, TclObject value) throws TclException
    {
        // The pair is a Tcl list of the name and the value; with a null value the result is a
        // one-element list holding only the name.
        TclObject pair = TclList.newInstance();
        TclList.append(interp, pair, TclString.newInstance(name));
        if (value != null)
        {
            TclList.append(interp, pair, value);
        }
        return pair;
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, Object value) throws TclException
    {
        TclObject pair = TclList.newInstance();
        TclList.append(interp, pair, TclString.newInstance(name));
        if (value != null)
        {
            // Any Java object is wrapped as a Tcl reflect object of its runtime class, so Tcl code
            // receives a handle to it rather than its string form.
            TclList.append(interp, pair, ReflectObject.newInstance(interp, value.getClass(), value));
        }
        return pair;
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, String value) throws TclException
    {
        TclObject pair = TclList.newInstance();
        // These primitive and String overloads append with a null interpreter, so they do not
        // depend on SetInterp having been called, unlike the two overloads above.
        TclList.append(null, pair, TclString.newInstance(name));
        TclList.append(null, pair, TclString.newInstance(value));
        return pair;
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, int value) throws TclException
    {
        TclObject pair = TclList.newInstance();
        TclList.append(null, pair, TclString.newInstance(name));
        TclList.append(null, pair, TclString.newInstance(String.valueOf(value)));
        return pair;
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, float value) throws TclException
    {
        TclObject pair = TclList.newInstance();
        TclList.append(null, pair, TclString.newInstance(name));
        TclList.append(null, pair, TclString.newInstance(String.valueOf(value)));
        return pair;
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, long value) throws TclException
    {
        TclObject pair = TclList.newInstance();
        TclList.append(null, pair, TclString.newInstance(name));
        TclList.append(null, pair, TclString.newInstance(String.valueOf(value)));
        return pair;
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, double value) throws TclException
    {
        TclObject pair = TclList.newInstance();
        TclList.append(null, pair, TclString.newInstance(name));
        TclList.append(null, pair, TclString.newInstance(String.valueOf(value)));
        return pair;
    }

    //------------------------------------------------------
    public static TclObject CreatePair(String name, boolean value) throws TclException
    {
        TclObject pair = TclList.newInstance();
        TclList.append(null, pair, TclString.newInstance(name));
        TclList.append(null, pair, TclString.newInstance(String.valueOf(value)));
        return pair;
    }

    //------------------------------------------------------
    public static TclObject GetChildren(String name, int index, List list) throws TclException
    {
        // A negative index asks for every child; the result is a Tcl list of pairs named name plus
        // position, for example port0 and port1 for a list of two.
        if (index < 0)
        {
        	TclUtil tmpList = new TclUtil();
            for (int i = 0; i < list.size(); i++)
            {
                // Each element must be a TclAccess; the first one that is not aborts the whole
                // listing, so no partial list is returned.
                if (!(list.get(i) instanceof TclAccess))
                {
                    throw TclUtil.GenericException("Invalid " + name + " Object");
                }
                // list.get returns Object, so this resolves to the Object overload of add and each
                // child becomes a reflect-object handle.
                tmpList.add(name + i, list.get(i));
            }
            return tmpList.getList();
        }
        else
        {
            // A non-negative index returns a single pair for that child, or reports no child at
            // that index when it is past the end.
            if (index < list.size())
            {
                if (list.get(index) instanceof TclAccess)
                {
                    return CreatePair(name + index, list.get(index));
                }
                else
                {
                    throw TclUtil.GenericException("Invalid " + name + " Object");
                }
            }
            else
            {
                throw TclUtil.NoChildAt(name, index);
            }
        }
    }

    //------------------------------------------------------
    public static TclAccess GetChild(String name, int index, List list) throws TclException
    {
        // Unlike GetChildren, a negative index is an error here and there is no all-children mode.
        if (index >= 0 && index < list.size())
        {
            if (list.get(index) instanceof TclAccess)
            {
                return (TclAccess) list.get(index);
            }
            else
            {
                throw TclUtil.GenericException("Invalid " + name + " Object");
            }
        }
        throw TclUtil.NoChildAt(name, index);
    }

    //------------------------------------------------------
    public static Object GetObject(String objStr)
    {

        try
        {
            // A fresh temporary variable holds the evaluated text, so objStr is evaluated as Tcl
            // source; the counter cycles through 1001 names, 0 to 1000.
            String varName = "tmp_102919" + tmpCounter++;
            if (tmpCounter > 1000)
            {
                tmpCounter = 0;
            }
            // The set command is how a handle string becomes a TclObject whose internal reflect
            // object can then be read.
            TclUtil.interp.eval("set " + varName + " " + objStr);
            TclObject to = TclUtil.interp.getVar(varName, 0);

            try
            {
                // On success the Java object behind the Tcl handle is returned; the finally block
                // still removes the temporary variable before the method returns.
                return ReflectObject.get(TclUtil.interp, to);
            }
            catch (Exception e)
            {
                if (debugEnabled)
                {
                    TclUtil.Log(0, "TclUtil.GetObject inner exception: " + e);
                }
            }
            finally
            {
                // Unsetting keeps the temporary names from accumulating in the interpreter; a
                // failure here falls to the outer catch and the method returns null.
                TclUtil.interp.eval("unset " + varName);
            }
        }
        catch (Exception e)
        {
            if (debugEnabled)
            {
                TclUtil.Log(0, "TclUtil.GetObject outter exception: " + e);
            }
        }

        // Every failure, including a null interp or text that is not a reflect handle, ends here
        // with null; callers such as GetHandle treat null as an invalid handle.
        return null;
    }

    //------------------------------------------------------
    public static boolean ParseBoolean(TclObject tobj) throws TclException
    {
        String val = tobj.toString();
        // True is "true" in any case, or an integer text that starts with a minus sign or a
        // non-zero digit; for example "12" and "-3" give true, "0" gives false, and "05" or "yes"
        // throw.
        if (val.equalsIgnoreCase("true") || val.matches("[\\-1-9][0-9]*"))
        {
            return true;
        }
        else if (val.equalsIgnoreCase("false") || val.equals("0"))
        {
            return false;
        }
        else
        {
            throw new TclException(interp, "Invalid boolean value: " + tobj.toString());
        }
    }

    //------------------------------------------------------
    public static float ParseFloat(TclObject tobj) throws TclException
    {
        // Any parse failure, including NumberFormatException and NullPointerException, is turned
        // into a TclException that quotes the input text.
        try
        {
            return Float.parseFloat(tobj.toString());
        }
        catch (Exception e)
        {
            throw new TclException(interp, "Invalid float value: " + tobj.toString());
        }
    }

    //------------------------------------------------------
    public static int ParseInt(TclObject tobj) throws TclException
    {
        try
        {
            // Integer.parseInt takes only plain decimal text with an optional sign, so "0x10",
            // "1.0" or a value past the int range are reported as invalid integers.
            return Integer.parseInt(tobj.toString());
        }
        catch (Exception e)
        {
            throw new TclException(interp, "Invalid integer value: " + tobj.toString());
        }
    }

    //------------------------------------------------------
    public static long ParseLong(TclObject tobj) throws TclException
    {
        try
        {
            return Long.parseLong(tobj.toString());
        }
        catch (Exception e)
        {
            throw new TclException(interp, "Invalid long value: " + tobj.toString());
        }
    }

    //------------------------------------------------------
    public static short ParseShort(TclObject tobj) throws TclException
    {
        try
        {
            // Values outside the short range, such as "40000", fail parsing and are reported as
            // invalid short integers.
            return Short.parseShort(tobj.toString());
        }
        catch (Exception e)
        {
            throw new TclException(interp, "Invalid short integer value: " + tobj.toString());
        }
    }

    //------------------------------------------------------
    public static <T extends Enum<T>> T CheckEnum(Class<T> enumType, TclObject value) throws TclException
    {
        try
        {
            // Input is upper-cased before lookup, so "fast" matches a constant named FAST, while
            // constants with lower-case letters in their names can never match.
            return Enum.valueOf(enumType, value.toString().toUpperCase());
        }
        catch (Exception e)
        {
            // The error message lists every constant name in declaration order, separated by
            // commas, for example ( SLOW,FAST ).
            StringBuilder enums = new StringBuilder();
            Object[] vals = enumType.getEnumConstants();
            enums.append(((T) vals[0]).name());
            for (int i = 1; i < vals.length; i++)
            {
                enums.append(",");
                enums.append(((T) vals[i]).name());
            }
            throw new TclException(interp, "Invalid value: " + value.toString() + " not in ( " + enums + " ) ");
        }
    }

    //------------------------------------------------------
    public static long CheckRange(String attribute, long val, Long min, Long max) throws TclException
    {
        // A null bound means that side is unchecked and both bounds are inclusive; with min 1 and
        // max 10, the values 1 and 10 pass and 11 throws the LTE message.
        if (min != null && val < min)
        {
            throw new TclException(interp, Strings.GTE(attribute, min.toString()));
        }
        if (max != null && val > max)
        {
            throw new TclException(interp, Strings.LTE(attribute, max.toString()));
        }
        return val;
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static String CheckRange(String title, String item, String[] items) throws TclException
    {
        // Matching ignores case but the spelling stored in items is returned, so "AUTO" against
        // {"auto","off"} gives "auto".
        for (int i = 0; i < items.length; i++)
        {
            if (item.equalsIgnoreCase(items[i]))
            {
                return items[i];
            }
        }

        StringBuilder acceptedItems = new StringBuilder();
        if (items.length > 0)
        {
            acceptedItems.append(items[0]);
            for (int i = 1; i < items.length; i++)
            {
                acceptedItems.append(", ");
                acceptedItems.append(items[i]);
            }
            throw new TclException(interp, title + " must be one of " + acceptedItems);
        }
        else
        {
            // With an empty items array the message ends after "must be" with nothing listed.
            throw new TclException(interp, title + " must be " + acceptedItems);
        }
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static String CheckRangeByValue(String title, String item, NVPair[] items) throws TclException
    {
        // Only the value field is compared, case-sensitively, and the value stored in the matching
        // entry is returned.
        for (int i = 0; i < items.length; i++)
        {
            if (item.equals(items[i].value))
            {
                return items[i].value;
            }
        }

        StringBuilder acceptedItems = new StringBuilder();
        if (items.length > 0)
        {
            acceptedItems.append(items[0].value);
            for (int i = 1; i < items.length; i++)
            {
                acceptedItems.append(", ");
                acceptedItems.append(items[i].value);
            }
            throw new TclException(interp, title + " must be one of " + acceptedItems);
        }
        else
        {
            throw new TclException(interp, title + " must be " + acceptedItems);
        }
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static String CheckRange(String title, String item, NVPair[] items) throws TclException
    {
        // The name field is matched case-sensitively and the paired value is returned, so this
        // maps a user-facing name to its stored value.
        for (int i = 0; i < items.length; i++)
        {
            if (item.equals(items[i].name))
            {
                return items[i].value;
            }
        }

        // The error lists the accepted names, not the values, because names are what the caller
        // must type.
        StringBuilder acceptedItems = new StringBuilder();
        if (items.length > 0)
        {
            acceptedItems.append(items[0].name);
            for (int i = 1; i < items.length; i++)
            {
                acceptedItems.append(", ");
                acceptedItems.append(items[i].name);
            }
            throw new TclException(interp, title + " must be one of " + acceptedItems);
        }
        else
        {
            throw new TclException(interp, title + " must be " + acceptedItems);
        }
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static String GetNameForValue(String title, String value, NVPair[] items)
    {
        // This is the reverse of CheckRange for NVPair: the first entry whose value matches gives
        // its name, and null is returned when there is no match.
        for (int i = 0; i < items.length; i++)
        {
            if (value.equals(items[i].value))
            {
                return items[i].name;
            }
        }
        return null;
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static int CheckRangeAsInt(String title, String item, String[] items) throws TclException
    {
        // The position of the case-insensitive match in items is returned, so the order of the
        // array defines the numeric codes.
        for (int i = 0; i < items.length; i++)
        {
            if (item.equalsIgnoreCase(items[i]))
            {
                return i;
            }
        }

        StringBuilder acceptedItems = new StringBuilder();
        if (items.length > 0)
        {
            acceptedItems.append(items[0]);
            for (int i = 1; i < items.length; i++)
            {
                acceptedItems.append(", ");
                acceptedItems.append(items[i]);
            }
            throw new TclException(interp, title + " must be one of " + acceptedItems);
        }
        else
        {
            throw new TclException(interp, title + " must be " + acceptedItems);
        }
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static int CheckRangeAsInt(String title, String item, DmfKey[] items) throws TclException
    {
        // Unlike the String array overload, this returns the key's own id rather than its position
        // in the array.
        for (int i = 0; i < items.length; i++)
            if (item.equalsIgnoreCase(items[i].getName()))
            {
                return items[i].getId();
            }

        StringBuilder acceptedItems = new StringBuilder();
        if (items.length > 0)
        {
            acceptedItems.append(items[0].getName());
            for (int i = 1; i < items.length; i++)
            {
                acceptedItems.append(", ");
                acceptedItems.append(items[i].getName());
            }
            throw new TclException(interp, title + " must be one of " + acceptedItems);
        }
        else
        {
            throw new TclException(interp, title + " must be " + acceptedItems);
        }
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static String GetNameForId(String title, int id, DmfKey[] items)
    {
        // The first key with a matching id wins; when none matches, the fixed text "Not found" is
        // returned instead of null.
        for (DmfKey item : items)
        {
            if (item.getId() == id)
            {
                return item.getName();
            }
        }
        return "Not found";
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static String CheckString(String name, TclObject value, String regex, String text) throws TclException
    {
        String val = value.toString();
        // String.matches needs the whole value to match regex; text supplies the wording for the
        // error, as in "name must be text".
        if (val.matches(regex))
        {
            return val;
        }
        throw new TclException(interp, name + " must be " + text);
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static void DeleteListItem(List list, int index, String type) throws TclException
    {
        // Indexes outside 0 to size minus 1 are reported as no child of type at that index, and
        // the list is left unchanged.
        if (index >= 0 && index < list.size())
        {
            list.remove(index);
        }
        else
        {
            throw NoChildAt(type, index);
        }
    }

    //------------------------------------------------------
    public static void DisplayTrace(List<ConfigAttribute> attrs)
    {

        // Every line is logged at LOG_IMPORTANT through Log, so once debug is on the trace is
        // printed under the default threshold.
        if (debugEnabled)
        {
            for (ConfigAttribute attr : attrs)
            {
                // Only a positive index is shown in brackets, so index 0 and the -1 set by
                // ParseObject print the name alone.
                if (attr.index > 0)
                {
                    TclUtil.Log(attr.name + " [" + attr.index + "] ->");
                }
                else
                {
                    TclUtil.Log(attr.name + " ->");
                }
            }
            Log("]");
        }
    }

    //------------------------------------------------------
    public static String GetString(TclObject na)
    {
        return na.toString();
    }

    //------------------------------------------------------
    public static void ParseObject(String val, ConfigAttribute attr)
    {

        int startIdx, endIdx;

        // The first "(" and the first ")" are used, so in "port(2)(3)" the index text is "2".
        startIdx = val.indexOf("(");
        endIdx = val.indexOf(")");

        // A "(" at position 0, a missing ")" or a ")" before the "(" all fall to the else branch,
        // which keeps the whole text as the name.
        if ((startIdx < endIdx) && (startIdx > 0))
        {
            attr.name = val.substring(0, startIdx);

            try
            {
                // For "port(3)" the name becomes "port" and the index 3; any text after the ")" is
                // ignored.
                attr.index = Integer.parseInt(val.substring(startIdx + 1, endIdx));
            }
            catch (Exception e)
            {
                // Text between the brackets that is not an integer, such as "port(a)", leaves the
                // name set and the index -1.
                attr.index = -1;
                String temp = val.substring(startIdx + 1, endIdx);
            }
        }

        else
        {
            // When no bracket form is found the index field is not touched, so it keeps whatever
            // value the ConfigAttribute already held.
            attr.name = val;
        }
    }

    //------------------------------------------------------
    public static void Insert(Object item, List list, int item_idx) throws TclException
    {
    	// Duplicates are found by identity, not equals, so an equal but distinct object can still
    	// be inserted.
    	for (Object obj : list)
        {
            if (obj == item)
        	{
                String msg = "List already contains this same object"; 
                Log(LOG_ERROR, msg);
                throw GenericException(msg);
            }
        }

    	// Valid index?
        if (item_idx >= 0 && item_idx < list.size())
        {
        	// Yes, insert the item
            list.add(item_idx, item);
        }
    	// Index is after the end, is this an error?
        else
        {
        	// Notify user of the situation, but return without error
        	if (item_idx >= list.size())
        	{
            	Log(LOG_DEBUG, "Index " + item_idx + " is out of bounds, item will be added to end of list with size=" + list.size());
        	}
            list.add(item);
        }
    }

    //------------------------------------------------------
    public static void Replace(Object item, List list, int item_idx) throws TclException
    {
    	// Valid index?
        if (item_idx >= 0 && item_idx < list.size())
        {
        	// Yes, replace the existing item
            list.set(item_idx, item);
        }
    	// Index is after the end, is this an error?
        else
        {
        	String msg = "insertion index " + item_idx + " is out of bounds, list size=" + list.size(); 
            Log(LOG_ERROR, "TclUtil: " + msg);
        	throw GenericException(msg);
        }
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static TclObject PrepareForReturn(TclObject to) throws TclException
    {
        TclObject newTo = to;
        // Only objects whose internal form is already a Tcl list are unpacked; anything else is
        // returned unchanged.
        if (to.getInternalRep() instanceof TclList)
        {
	        int levels = TclList.getLength(interp, to);
	        // A two-element list whose first element is a single word is taken as a name/value
	        // pair, so {speed 10} returns a copy of 10.
	        if (levels == 2)
	        {
	        	TclObject child = TclList.index(interp, to, 0);
	            // Name/value pair, only return a copy of the value
	        	if (TclList.getLength(interp, child) == 1)
		            newTo = TclList.index(interp, to, 1).duplicate();
 	        }
	        else if (levels == 1)
	        {
	        	// Only return first element
	            newTo = TclList.index(interp, to, 0);
	        }
        }
        else if (debugEnabled)
        {
        	TclUtil.Log(0, "PrepareForReturn, not a TCLList? " + to.getInternalRep());
        }
		return newTo;
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static String ParseChild(String child)
    {
        if (debugEnabled)
        {
        	TclUtil.Log(0, "Child: " + child);
		}
        String childSpec = "";
        // The first hyphen splits the text and the part after it is returned, so "port-3" gives
        // "3".
        int dot = child.indexOf("-");
        // A hyphen at position 0, or no hyphen at all, returns an empty string.
        if (dot > 0)
        {
        	childSpec = child.substring(dot + 1);
        }
        return childSpec;
    }

    //------------------------------------------------------
    public static TclAccess GetHandle(List<ConfigAttribute> attrs) throws TclException
    {
        // The first path entry is looked up as Tcl text through GetObject, so it should name a
        // reflect handle; GetObject gives null on any failure, which is reported here as an
        // invalid handle.
        Object obj = GetObject(attrs.get(0).name);

        TclAccess handle = null;

        if (attrs.size() == 1)
        {
            try
            {
                if (obj instanceof TclAccess)
                {
                    handle = (TclAccess) obj;
                }
                else
                {
                    throw new TclException(interp, "Invalid Handle");
                }
            }
            catch (TclException e)
            {
                // The exception is rebuilt from its message only, so what reaches the caller is a
                // new TclException with the same text.
                throw new TclException(interp, e.getMessage());
            }
        }
        else if (obj instanceof TclAccess)
        {
            try
            {
            	// Each step passes the remaining entries, from the current one onward, to
            	// getChildHandle on the node reached so far, and that child becomes the next root.
            	TclAccess root = (TclAccess) obj;
            	String name = attrs.get(0).name;
                handle = root;
                for (int i = 1; i < attrs.size(); i++)
                {
                	name = attrs.get(i).name;
                    handle = root.getChildHandle(attrs.subList(i, attrs.size()));
                    root = handle;
                    // A null child stops the walk, and the error names the path entry that could
                    // not be resolved.
                    if (root == null)
                    {
                        throw new TclException(interp, "Invalid handle spec, no object " + name);
                    }
                }
            }
            catch (TclException e)
            {
                throw new TclException(interp, e.getMessage());
            }
        }
        else
        {
            throw new TclException(interp, "Invalid Handle");
        }
        return handle;
    }

    //------------------------------------------------------
    public static TclAccess GetHandle(String path) throws TclException
    {
        List<ConfigAttribute> attrs;
        // Parse returns null when splitting fails, and that is reported the same way as an empty
        // path.
        attrs = Parse(path);

        if (attrs == null || attrs.size() <= 0)
        {
            String errorStr = "Invalid handle: " + path;
            throw new TclException(interp, errorStr);

        }
        // The parsed trace is printed only in debug mode, before the lookup is tried.
        DisplayTrace(attrs);
        return GetHandle(attrs);
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static ArrayList<ConfigAttribute> Parse(String path)
    {

        int dotIdx;
        String temp;
        ConfigAttribute attr = new ConfigAttribute();
        ArrayList<ConfigAttribute> attrs = new ArrayList<ConfigAttribute>(); // return value

        try
        {
        	// The loop splits on each dot whose index is greater than 0, so "h.port(2).speed"
        	// gives h, then port with index 2, then speed.
        	while (0 < (dotIdx = path.indexOf(".")))
        	{
        		try
        		{
        			temp = path.substring(0, dotIdx);
        			ParseObject(temp, attr);
        			attrs.add(attr);
        			// A new ConfigAttribute is made for each segment, because the list keeps
        			// references and reusing one object would make every entry the same.
        			attr = new ConfigAttribute();
        			path = path.substring(dotIdx + 1);
        		}
        		catch (Exception e)
        		{
        			return null;
        		}
        	}
            // The text after the last dot, or the whole path when there is no dot, becomes the
            // final entry.
            ParseObject(path, attr);
            attrs.add(attr);
        }
        catch (Exception e)
        {
            return null;
        }

        return attrs;
    }

    //------------------------------------------------------
    //------------------------------------------------------
    public static void SetAttributes(TclAccess parent,
                                     List<List<ConfigAttribute>> pathList,
                                     List<TclObject> values) throws TclException
    {
    	TclUtil attrList = new TclUtil();

        // pathList and values are read in step by index, so values must have at least as many
        // entries as pathList.
        for (int obj_idx = 0; obj_idx < pathList.size(); obj_idx++)
        {

            List<ConfigAttribute> attrs = pathList.get(obj_idx);
            TclObject value = values.get(obj_idx);

            DisplayTrace(attrs);
            if (attrs.size() > 1)
            {
                TclAccess node = parent;

                try
                {
                	String name;
                    // All entries except the last are used to walk down from parent, each step
                    // passing the remaining entries to getChildHandle; the last entry names the
                    // attribute to set.
                    for (int i = 0; i < attrs.size() - 1; i++)
                    {
                        name = attrs.get(i).name;
                        TclAccess child_access_obj = node.getChildHandle(attrs.subList(i, attrs.size()));
                        node = child_access_obj;
                        if (node == null)
                        {
                            throw GenericException("Invalid handle spec, no object " + name);
                        }
                    }
                    node.setAttribute(attrs.get(attrs.size() - 1), value);
                    // The interpreter result is cleared after each set, so any result a setter
                    // leaves behind is discarded.
                    TclUtil.interp.setResult("");
                }
                catch (TclException e)
                {
                    // Navigation and setter errors on multi-level paths are rethrown with an
                    // "Invalid DAN Path: " prefix; single-level paths below pass errors through
                    // unchanged.
                    throw GenericException("Invalid DAN Path: " + e.getMessage());
                }
            }
            else
            {
                parent.setAttribute(attrs.get(0), value);
                TclUtil.interp.setResult("");
            }
        }
        // attrList gets no entries in this method, so the final interpreter result is the empty
        // list it was created with.
        TclUtil.interp.setResult(attrList.getList());
    }

    //---------------------------------------------------
    public static void QueueTclEvent(String cbName, Object ... args)
    {
        StringBuilder callback;
        callback = new StringBuilder();

        // The command text is the callback name followed by each argument in double quotes, for
        // example cb "1" "a\$b"; String.valueOf turns a null argument into the word null.
        callback.append(cbName + " ");
        for (Object arg : args)
        {
        	// Each argument is escaped so that quotes, brackets, braces, backslashes and dollar
        	// signs inside it do not split it or cause substitution when the command is evaluated.
        	callback.append("\"" + EscapeForTcl(String.valueOf(arg)) + "\" ");
        }
        TclEvent cbEvent = new TclEvent()
        {
            // The command runs later, when the interpreter's notifier processes the event, not
            // when QueueTclEvent is called.
            public final int processEvent(int flags)
            {
                try
                {
                    if (TclUtil.debugEnabled)
                	{
                		TclUtil.Log(0, "executing event: " + callback.toString());
                	}
                	TclUtil.interp.eval(callback.toString());
                }
                catch (TclException e)
                {
                    // Evaluation errors are only printed to standard error; they are not passed to
                    // the code that queued the event.
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The result 1 tells the notifier the event was handled, so it is not kept for
                // later processing.
                return 1;
            }
        };// cbEvent

        if (debugEnabled)
        {
        	TclUtil.Log(0, "TclUtil.QueueTclEvent: " + callback.toString());
		}
        // Queuing needs the shared interpreter's notifier, so SetInterp must have been called
        // before any callback is queued.
        interp.getNotifier().queueEvent(cbEvent, 0);
    }

    //---------------------------------------------------
    // Ensures a string can safely be included in an escaped Tcl list which is ultimately evaluated
    public static final String EscapeForTcl(String in)
    {
        StringBuilder outStr = new StringBuilder();
        char f[] = in.toCharArray();
        for (int i = 0; i < f.length; i++)
        {
            switch(f[i])
            {
               // These two code points are escaped the same way as a straight double quote, so
               // they come out as an escaped straight double quote.
               case (char)8220:  // Weird quote type
               case (char)8221:  // Weird quote type
               case '"':
               {
                   outStr.append("\\\"");
                   break;
               }
               // Only the opening bracket is escaped; that alone is enough to stop command
               // substitution inside a quoted word.
               case '[':
               {
                   outStr.append("\\[");
                   break;
               }
               case '{':
               {
                   outStr.append("\\{");
                   break;
               }
               case '}':
               {
                   outStr.append("\\}");
                   break;
               }
               case '\\':
               {
                   outStr.append("\\\\");
                   break;
               }
               case '$':
               {
                   outStr.append("\\$");
                   break;
               }
               default:
               {
	               // If not one of above characters, only copy when within acceptable character range (no control characters) 
            	   if ((f[i] > 31 && f[i] < 127) || f[i] == 9 || f[i] == 10 || f[i] == 13)
            	   {
                       outStr.append(f, i, 1);
            	   }
               }
            }
        }
		return outStr.toString();
    }

    //------------------------------------------------------
    public static TclException GenericException(String msg)
    {
        // All the exception factories below go through here and return the exception rather than
        // throwing it, so callers write "throw TclUtil.GenericException(...)".
        return new TclException(interp, msg);
    }

    //------------------------------------------------------
    public static TclException InvalidArguments(String args)
    {
        // The argument text is put on a new line under the "Invalid arguments" heading.
        return new TclException(interp, "Invalid arguments\n" + args);
    }

    //------------------------------------------------------
    public static TclException InvalidHandle(TclObject handle)
    {
        return new TclException(interp, "Invalid HANDLE: " + handle);
    }

    //------------------------------------------------------
    public static TclException NoChildrenMsg(String string)
    {
        return TclUtil.GenericException(string + " does not have any children");
    }

    //------------------------------------------------------
    public static TclException NoChildAt(String type, int index)
    {
        // This message is shared by GetChildren, GetChild and DeleteListItem for indexes outside
        // the list, for example "No port at 5".
        return TclUtil.GenericException("No " + type + " at " + index);
    }

    //------------------------------------------------------
    public static TclException UnknownChild(String string, String type)
    {
        return TclUtil.GenericException("Unknown child " + type + " for " + string);
    }

    //------------------------------------------------------
    public static TclException NoCreateableChildren(String string)
    {
        return TclUtil.GenericException("No user created children for " + string);
    }

    //------------------------------------------------------
    public static TclException UncreateableChild(String string, String type)
    {
        return TclUtil.GenericException("Unknown or user cannot create child " + type + " for " + string);
    }

    //------------------------------------------------------
    public static TclException UndeletableChild(String string, String type)
    {
        return TclUtil.GenericException("Unknown or undeletable child " + type + " for " + string);
    }

    //------------------------------------------------------
    public static TclException UnknownAttribute(String string, String attr)
    {
        return TclUtil.GenericException("Unknown ATTRIBUTE " + attr + " for " + string);
    }

    //------------------------------------------------------
    public static TclException UnknownWritableAttribute(String string, String attr)
    {
        return TclUtil.GenericException("Unknown Writable ATTRIBUTE " + attr + " for " + string);
    }

    //------------------------------------------------------
    public static TclException NotAnInteger(TclObject obj)
    {
        // obj is concatenated through its string form, so the message shows the value as Tcl
        // prints it.
        return TclUtil.GenericException("Value is not an integer: " + obj);
    }
}
