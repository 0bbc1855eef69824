/*
 * Static helpers that tie Java objects to one shared Tcl interpreter, which SetInterp must store
 * before anything here evaluates Tcl or builds interpreter-bound values. A small instance API
 * gathers name/value pairs into a single Tcl list. The Parse, Check and Get helpers turn Tcl
 * arguments into Java values or throw TclExceptions with readable messages. Dotted handle paths
 * such as "a.b(2).c" are split by Parse into TclJavaObjectRef entries. GetHandle and SetAttributes
 * then walk those entries through TclAccess.getChildHandle, starting from the object held in a Tcl
 * variable. Logging goes to a swappable PrintStream filtered by Level, and every message also
 * reaches SPLogger.
 */
package com.minobex.sp.common;

import com.minobex.sp.comm.xml.system.IdNamePair;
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

/**
 * calls to Tcl should be in the TclUtil class
 * Parse will convert a string into a subtree
 */

public class TclUtil
{
  // USE DebugLog for debug info you want as possible use
  // USE Log for better tracking of possible test failures
  // USE the Levels declared below to categorize your Log entries
  public static int LOG_DEBUG = 0;       // Log - Debug messages
  /**
   * Levels rise with severity. Log prints a message only when its level is at least Level, and it
   * sends levels from LOG_ERROR (5) upward to a different SPLogger call than lower levels.
   */
  public static int LOG_INFO = 1;        // Log - Info
  public static int LOG_MINOR = 2;       // Log - Minor problems
  public static int LOG_MAJOR = 3;       // Log - Major problems
  public static int LOG_WARNING = 4;     // Log - Warnings
  public static int LOG_ERROR = 5;       // Log - Errors
  public static int LOG_IMPORTANT = 6;   // Log - Important messages from client, e.g. scenario start/stop
  public static int LOG_FATAL = 7;       // Log - Fatal

  /**
   * Suffix counter for the temporary Tcl variable names used by GetObject. It is bumped on each
   * call and reset to 0 once it passes 1000, so the names repeat after that.
   */
  private static int Salt = 0;
  private static boolean DEBUG_MODE = false;      // if true generates debug info
  /**
   * The default of LOG_IMPORTANT (6) means only LOG_IMPORTANT and LOG_FATAL messages print until
   * SetLevel lowers it.
   */
  private static int Level = LOG_IMPORTANT;           // minimum log level to display
  /**
   * Log prints to System.out without a timestamp and to any other stream with one, so
   * setPrintStream decides the line format.
   */
  private static PrintStream out = System.out;
  /**
   * A single interpreter shared by every instance and static method. It is passed to TclList,
   * ReflectObject and TclException calls, and eval is called on it directly.
   */
  private static Interp TclInterp;
  /**
   * Each TclUtil owns its own list, so separate instances never share pairs.
   */
  private final TclObject tclList = TclList.newInstance();

  public TclUtil() {}
  /**
   * Each add appends one element to this instance's list. The named overloads append a two-element
   * {name value} sublist built by the matching CreatePair.
   */
  public void add(TclObject obj) throws TclException {TclList.append(TclInterp,tclList,obj);}
  public void add(String name, String val) throws TclException {TclList.append(TclInterp,tclList,CreatePair(name, val));}
  public void add(String name, int val) throws TclException {TclList.append(TclInterp, tclList, CreatePair(name, val));}
  public void add(String name, float val) throws TclException {TclList.append(TclInterp, tclList, CreatePair(name, val));}
  public void add(String name, long val) throws TclException {TclList.append(TclInterp, tclList, CreatePair(name, val));}
  public void add(String name, double val) throws TclException {TclList.append(TclInterp, tclList, CreatePair(name, val));}
  public void add(String name, boolean val) throws TclException {TclList.append(TclInterp, tclList, CreatePair(name, val));}// nvPair
  /**
   * Java picks the overload by the static type of val, so a TclObject passed here is wrapped by
   * ReflectObject and is not appended as a Tcl value.
   */
  public void add(String name, Object val) throws TclException {TclList.append(TclInterp,tclList,CreatePair(name,val));}// nvPair

  public TclObject getList() { return tclList; }

  //-------------------------------------------------------------------------
  // TclException factory!
  //-------------------------------------------------------------------------

  static public TclException GenericException(String msg) 
  {
    // These factories only build exceptions tied to the shared interpreter, and callers must throw
    // them. For example, NoChildAt("port", 3) yields "No port at 3".
    return new TclException(TclInterp,msg);
  }

  static public TclException InvalidArguments(String msg) 
  {
    return new TclException(TclInterp,"Invalid arguments\n" + msg);
  }

  static public TclException InvalidHandle(TclObject name) 
  {
    return new TclException(TclInterp, "Invalid HANDLE: " + name);
  }

  static public TclException NoChildrenMsg(String parent) 
  {
    return new TclException(TclInterp,parent + " does not have any children");
  }

  static public TclException NoChildAt(String relation, int index)
  {
    return new TclException(TclInterp, "No " + relation + " at " + index);
  }

  static public TclException UnknownChild(String parent, String relation) 
  {
    return new TclException(TclInterp, "Unknown child " + relation + " for " + parent);
  }

  static public TclException NoCreateableChildren(String parent) 
  {
    return new TclException(TclInterp,  "No user created children for " + parent);
  }

  static public TclException UncreateableChild(String parent, String relation) 
  {
    return new TclException(TclInterp, "Unknown or user cannot create child " + relation + " for " + parent);
  }

  static public TclException UndeletableChild(String parent, String relation) 
  {
    return new TclException(TclInterp, "Unknown or undeletable child " + relation + " for " + parent);
  }

  static public TclException UnknownAttribute(String parent, String attr) 
  {
    return new TclException(TclInterp,  "Unknown ATTRIBUTE " + attr + " for " + parent);
  }

  static public TclException UnknownWritableAttribute(String parent, String attr) 
  {
    return new TclException(TclInterp, "Unknown Writable ATTRIBUTE " + attr + " for " + parent);
  }

  static public TclException NotAnInteger(TclObject value) 
  {
    return new TclException(TclInterp, "Value is not an integer: " + value);
  }

  //-------------------------------------------------------------------------
  // Tcl Helper Functions
  //-------------------------------------------------------------------------

  static public void SetInterp(Interp i) 
  {
    // This must run before GetObject, QueueTclEvent or any ReflectObject-based CreatePair, since
    // those use this field directly.
    TclInterp = i;
  }

  static public Interp GetInterp() 
  {
    return TclInterp;
  }

  static public void setPrintStream(PrintStream out1) 
  { 
    // A null stream puts logging back on System.out, so out itself is never null.
    if (out1 != null) out = out1; else out = System.out; 
  }

  static public int GetLevel() 
  {
    return Level;
  }

  static public void SetLevel(int Level1) 
  {
    Level = Level1;
    // The confirmation is logged at LOG_IMPORTANT, so SetLevel(7) sets the new level first and
    // then hides its own message, while SetLevel(2) shows it.
    Log("SET LEVEL: "+ Level1);
  }

  static public void SetDebugMode(boolean dMode) 
  {
    // This flag also gates DebugLog, DisplayTrace and the debug-only messages in GetObject,
    // PrepareForReturn, ParseChild and QueueTclEvent.
    DEBUG_MODE = dMode;
    Log("SET DEBUG: " + dMode);
  }

  static public void DebugLog(String msg)
  {
    // The debug flag and Level are separate gates, so a message shows only when DEBUG_MODE is on
    // and Level is LOG_DEBUG (0).
    if (DEBUG_MODE)
      Log(LOG_DEBUG, msg);
  }

  static public void Log(String msg)
  {
    Log(LOG_IMPORTANT, msg);
  }
  
  static public void Log(int loglevel, String msg) 
  {
    // The Level filter applies only to the PrintStream output. SPLogger below receives every
    // message whatever its level.
    if (loglevel >= Level)
    {
      // The check compares identity, so a stream that wraps System.out still counts as "other" and
      // gets the timestamp prefix.
      if (out == System.out)
        out.println(msg);
      else
        out.println(new Timestamp(System.currentTimeMillis()) + ":" + msg);
    }
    // The split depends only on loglevel: LOG_ERROR and LOG_FATAL go to logPS, and all lower
    // levels go to logPI.
    if (loglevel >= TclUtil.LOG_ERROR)
    {
      SPLogger.Instance().logPS(msg);
    }
    else
    {
      SPLogger.Instance().logPI(msg);
    }
  }

  static public String ToBrief(TclObject[] args) 
  {
    StringBuilder brief = new StringBuilder();

    for (int i=0; i < args.length; i++) 
    {
      // The checks run before each append. So at most the first 11 arguments (i = 0..10) are
      // shown, and the text may run past 120 characters by one argument before "..." is added. For
      // example, 15 short arguments give the first 11 followed by "...".
      if(i>10 || brief.length() > 120) 
      {
        brief.append("...");
        break;
      }
      brief.append(args[i] + " ");
    }
    return brief.toString();
  }

  //-------------------------------------------------------------------------
  // Helper function to create the Tcl list pairs <name> <value>
  //-------------------------------------------------------------------------
  static public TclObject CreatePair(String name, TclObject value) throws TclException
  {
    TclObject pair = TclList.newInstance ();
    TclList.append(TclInterp, pair,TclString.newInstance (name));
    // A null value gives a one-element list holding just the name, not a pair.
    if (value != null)
    {
      TclList.append(TclInterp, pair, value);
    }
    return pair;

  }
  
  static public TclObject CreatePair(String name, Object value) throws TclException {
    TclObject pair = TclList.newInstance ();
    TclList.append(TclInterp, pair, TclString.newInstance (name));
    if (value != null) {
      // The value is wrapped as a ReflectObject registered in the shared interpreter under its
      // runtime class, so Tcl code can later pass the handle back and GetObject can recover the
      // Java object.
      TclList.append(TclInterp, pair, ReflectObject.newInstance(TclInterp, value.getClass(), value));
    }
    return pair;
  }

  static public TclObject CreatePair( String name, String val ) throws TclException
  {
    TclObject pair = TclList.newInstance ();
    // The primitive and String overloads append through a null interpreter and store the value as
    // a plain string. For example, CreatePair("rate", 2.5) gives {rate 2.5}.
    TclList.append(null, pair, TclString.newInstance (name));
    TclList.append(null, pair, TclString.newInstance( val ) );
    return pair;
  }

  static public TclObject CreatePair( String name, int val ) throws TclException
  {
    TclObject pair = TclList.newInstance ();
    TclList.append(null, pair, TclString.newInstance (name));
    TclList.append(null, pair, TclString.newInstance( String.valueOf(val) ) );
    return pair;
  }

  static public TclObject CreatePair( String name, float val ) throws TclException
  {
    TclObject pair = TclList.newInstance ();
    TclList.append(null, pair, TclString.newInstance (name));
    TclList.append(null, pair, TclString.newInstance( String.valueOf(val) ) );
    return pair;
  }

  static public TclObject CreatePair( String name, long val ) throws TclException
  {
    TclObject pair = TclList.newInstance ();
    TclList.append(null, pair, TclString.newInstance (name));
    TclList.append(null, pair, TclString.newInstance( String.valueOf(val) ) );
    return pair;
  }

  static public TclObject CreatePair( String name, double val ) throws TclException
  {
    TclObject pair = TclList.newInstance ();
    TclList.append(null, pair, TclString.newInstance (name));
    TclList.append(null, pair, TclString.newInstance( String.valueOf(val) ) );
    return pair;
  }

  static public TclObject CreatePair( String name, boolean val ) throws TclException
  {
    TclObject pair = TclList.newInstance ();
    TclList.append(null, pair, TclString.newInstance (name));
    TclList.append(null, pair, TclString.newInstance( String.valueOf(val) ) );
    return pair;
  }

  //-------------------------------------------------------------------------
  // Returns the child at index as a name/handle pair, or all children if index < 0
  //-------------------------------------------------------------------------
  static public TclObject GetChildren(String name, int index, List children) throws TclException 
  {
    // A negative index lists every child as {name<i> handle}, such as {port0 h0} {port1 h1}. The
    // whole call fails on the first element that is not a TclAccess, so no partial list is
    // returned.
    if (index < 0) 
    { // Enumerate all
      TclUtil tclUtil = new TclUtil();
      for(int i = 0; i < children.size(); i++) 
      {
        if (children.get(i) instanceof TclAccess) 
        {
          // Because children.get(i) has static type Object, this binds to add(String, Object), and
          // each child becomes a ReflectObject handle.
          tclUtil.add(name+i, children.get(i));
        } 
        else 
        {
          throw GenericException("Invalid " + name + " Object");
        }
      }
      return tclUtil.getList();
    } 
    else if (index < children.size()) 
    {
      if (children.get(index) instanceof TclAccess) 
      {
        // A single index returns one bare pair rather than a list holding one pair.
        return CreatePair(name + index, children.get(index));
      } 
      else 
      {
        throw GenericException("Invalid " + name + " Object");
      }
    } 
    else 
    {
      throw NoChildAt(name,index);
    }
  }

  //-------------------------------------------------------------------------
  // Gets the object
  //-------------------------------------------------------------------------

  static public TclAccess GetChild(String name, int index, List children) throws TclException 
  {
    // Unlike GetChildren, a negative index is rejected here instead of meaning "all".
    if ((index < 0) || (index >= children.size())) 
    {
      throw NoChildAt(name,index);
    } 
    else 
    {
      if (children.get(index) instanceof TclAccess) 
      {
        return (TclAccess)children.get(index);
      } 
      else 
      {
        throw GenericException("Invalid " + name + " Object");
      }
    }
  }

  //-------------------------------------------------------------------------
  // GetObject: the actual object behind the Tcl Object
  //-------------------------------------------------------------------------

  static public Object GetObject(String tchObject) 
  { 
    try
    {
      // The string is resolved by having Tcl assign it to a scratch variable. Any substitution in
      // it, such as "$h", is carried out by the interpreter before the stored object is read back.
      final String var = "tmp_102919" + Salt++;
      if (Salt > 1000)
        Salt = 0;
      // tchObject is spliced into a Tcl command unquoted, so it must form a single Tcl word.
      TclInterp.eval("set " + var + " " + tchObject);
      final TclObject tObj = TclInterp.getVar(var, 0);
      try 
      {
        return ReflectObject.get(TclInterp, tObj);
      } 
      catch (Exception ex) 
      {
        if (DEBUG_MODE)
          Log(TclUtil.LOG_DEBUG, "TclUtil.GetObject inner exception: " + ex);
      }
      finally
      {
        // The scratch variable is removed even when reading the reflected object fails, so no
        // temporaries pile up in the interpreter.
        TclInterp.eval("unset " + var);
      }
    } 
    catch (Exception ex) 
    {
      if (DEBUG_MODE)
        Log(TclUtil.LOG_DEBUG, "TclUtil.GetObject outter exception: " + ex);
    }
    // Every failure ends here, whether the eval fails or the value is not a reflected Java object.
    // Callers must treat null as "no such object".
    return null;
  }
  //-------------------------------------------------------------------------
  // Parse
  //-------------------------------------------------------------------------

  static public boolean ParseBoolean(TclObject bool) throws TclException 
  {
    String s = bool.toString();
    // A string of only digits that starts with 1-9 or with '-' counts as true, such as "5" or
    // "-3". "true" and "false" match in any case. "0" is false, and anything else, such as "00" or
    // "yes", throws.
    if (s.equalsIgnoreCase("true") || s.matches("[\\-1-9][0-9]*")) 
    {
      return true;
    }
    if (s.equalsIgnoreCase("false") || s.equals("0")) 
    {
      return false;
    }
    throw new TclException(TclInterp,"Invalid boolean value: " + bool.toString());
  }

  static public float ParseFloat(TclObject f) throws TclException 
  {
    try 
    {
      // Any parse failure, including a null from toString, is turned into a TclException that
      // quotes the original text.
      return Float.parseFloat(f.toString());
    } 
    catch (Exception e) 
    {
      throw new TclException(TclInterp,"Invalid float value: " + f.toString());
    }
  }

  static public int ParseInt(TclObject i) throws TclException 
  {
    try 
    {
      return Integer.parseInt(i.toString());
    } 
    catch (Exception e) 
    {
      throw new TclException(TclInterp,"Invalid integer value: " + i.toString());
    }
  }

  static public long ParseLong(TclObject l) throws TclException 
  {
    try 
    {
      return Long.parseLong(l.toString());
    } 
    catch (Exception e) 
    {
      throw new TclException(TclInterp,"Invalid long value: " + l.toString());
    }
  }

  static public short ParseShort(TclObject sh) throws TclException 
  {
    try 
    {
      // Short.parseShort also rejects values outside -32768..32767, so for example "40000"
      // produces the same "Invalid short integer value" error.
      return Short.parseShort (sh.toString());
    }
    catch (Exception e) 
    {
      throw new TclException(TclInterp,"Invalid short integer value: " + sh.toString());
    }
  }

  //-------------------------------------------------------------------------
  // Params : Arg, enum (or list in Tcl)
  // func
  // check Enforcement of correct range
  //-------------------------------------------------------------------------
  static public <T extends Enum<T>> T CheckEnum(Class<T> c, TclObject arg) throws TclException 
  {
    try 
    {
      // The argument is upper-cased before lookup, so "udp" matches a constant named UDP.
      // Constants with lowercase letters in their names can never match.
      return Enum.valueOf(c, arg.toString().toUpperCase());
    } 
    catch (Exception e) 
    {
      StringBuilder tmp = new StringBuilder();
      // The error lists every constant comma-separated, for example "Invalid value: x not in (
      // A,B,C ) ".
      T[] em = c.getEnumConstants();

      tmp.append(em[0].name());
      for (int i = 1; i < em.length; ++i)
        tmp.append("," + em[i].name());

      throw new TclException(TclInterp, "Invalid value: " + arg.toString() + " not in ( " + tmp + " ) ");
    }
  }

  static public long CheckRange(String what, long i, Long min, Long max) throws TclException 
  {
    // Both bounds are inclusive and optional. A null min or max skips that side, so
    // CheckRange("count", 5, 1L, null) returns 5.
    if(min != null && i < min)
    {
      throw new TclException(TclInterp, Strings.GTE(what, min.toString()));
    }
    if(max != null && i > max) 
    {
      throw new TclException(TclInterp, Strings.LTE(what, max.toString()));
    }
    return i;
  }

  static public String CheckRange(String what, String s, String[] valid) throws TclException
  {
    boolean ok = false;
    for(int i = 0; i < valid.length; ++i) 
    {
      if(s.equalsIgnoreCase(valid[i])) 
      {
        ok = true;
        // The match ignores case, but the spelling from valid is returned. So "udp" checked
        // against {"UDP","TCP"} comes back as "UDP".
        s = valid[i];
        break;
      }
    }
    if(!ok) 
    {
      StringBuilder tmp = new StringBuilder();
      if(valid.length > 0) 
      {
        tmp.append(valid[0]);
        for(int i = 1; i < valid.length; ++i) 
        {
          tmp.append(", ");
          tmp.append(valid[i]);
        }
        throw new TclException(TclInterp, what + " must be one of " + tmp);
      }
      // This branch is reached only with an empty valid array, and then the message ends after
      // "must be ".
      throw new TclException(TclInterp, what + " must be " + tmp);
    }
    return s;
  }
  
  //-------------------------------------------------------------------------
  // Params : Arg, NVPair
  // func - return valid value if found (case sensitive) else throw
  //-------------------------------------------------------------------------
  static public String CheckRangeByValue(String what, String s, NVPair[] valid) throws TclException
  {
    boolean ok = false;
    for(int i = 0; i < valid.length; ++i) 
    {
      // The match is exact and case-sensitive against each pair's value, not its name. The
      // returned string equals the input.
      if(s.equals(valid[i].value)) 
      {
        ok = true;
        s = valid[i].value;
        break;
      }
    }
    if(!ok) 
    {
      StringBuilder tmp = new StringBuilder();
      if(valid.length > 0) 
      {
        tmp.append(valid[0].value);
        for(int i = 1; i < valid.length; ++i) 
        {
          tmp.append(", ");
          tmp.append(valid[i].value);
        }
        throw new TclException(TclInterp, what + " must be one of " + tmp);
      }
      throw new TclException(TclInterp, what + " must be " + tmp);
    }
    return s;
  }

  static public String CheckRange(String name, String value, NVPair[] pairs) throws TclException
  {
    // If value is one of the names, then return the value
    for (int i = 0; i < pairs.length; ++i) 
    {
      // This maps a user-facing name to its stored value, the reverse of GetNameForValue. The
      // first matching pair wins when names repeat.
      if (value.equals(pairs[i].name)) 
        return pairs[i].value;
    }
    
    // Not found, throw exception
    StringBuilder tmp = new StringBuilder();
    if (pairs.length > 0) 
    {
      tmp.append(pairs[0].name);
      for (int i = 1; i < pairs.length; ++i) 
      {
        tmp.append(", ");
        tmp.append(pairs[i].name);
      }
      throw new TclException(TclInterp, name + " must be one of " + tmp);
    }
    throw new TclException(TclInterp, name + " must be " + tmp);
  }
  
  static public String GetNameForValue(String name, String value, NVPair[] pairs)
  {
    // If value is one of the values, then return its name
    for (int i = 0; i < pairs.length; ++i) 
    {
      // Returns the name of the first pair whose value matches exactly, or null when none does.
      if (value.equals(pairs[i].value)) 
        return pairs[i].name;
    }
    return null;         // Not found
  }
  
  static public int CheckRangeAsInt(String what, String s, String[] valid) throws TclException
  {
    boolean ok = false;
    int i = 0;
    for(i = 0; i < valid.length; ++i) 
    {
      if(s.equalsIgnoreCase(valid[i])) 
      {
        ok = true;
        break;
      }
    }
    if(!ok) 
    {
      StringBuilder tmp = new StringBuilder();
      if(valid.length > 0) 
      {
        tmp.append(valid[0]);
        for(i = 1; i < valid.length; ++i) 
        {
          tmp.append(", ");
          tmp.append(valid[i]);
        }
        throw new TclException(TclInterp, what + " must be one of " + tmp);
      }
      throw new TclException(TclInterp, what + " must be " + tmp);
    }
    // Returns the position of the case-insensitive match. For example, "HIGH" checked against
    // {"low","high"} gives 1.
    return i;
  }

  static public int CheckRangeAsInt(String what, String s, IdNamePair[] valid) throws TclException
  {
    boolean ok = false;
    int i = 0;
    for (i = 0; i < valid.length; i++) 
    {
      if (s.equalsIgnoreCase(valid[i].getName())) 
      {
        ok = true;
        break;
      }
    }
    if(!ok) 
    {
      StringBuilder tmp = new StringBuilder();
      if(valid.length > 0) 
      {
        tmp.append(valid[0].getName());
        for(i = 1; i < valid.length; ++i) 
        {
          tmp.append(", ");
          tmp.append(valid[i].getName());
        }
        throw new TclException(TclInterp, what + " must be one of " + tmp);
      }
      throw new TclException(TclInterp, what + " must be " + tmp);
    }
    // Returns the matched entry's id, not its position, so ids need not follow array order.
    return valid[i].getId();
  }
  
  static public String GetNameForId(String what, int id, IdNamePair[] valid)
  {
    for (IdNamePair v : valid)
    {
      if(v.getId() == id) 
        return v.getName();
    }
    // A missing id yields the literal text "Not found" instead of null or an exception.
    return "Not found";
  }
  
  //-------------------------------------------------------------------------
  // Params : Arg, pattern match
  // func
  //-------------------------------------------------------------------------
  static public String CheckString(String name, TclObject val, String re, String desc) throws TclException 
  {
    String s = val.toString();
    // String.matches needs the whole string to fit re, so "12a" fails "[0-9]+". desc supplies the
    // wording of the error message.
    if(!s.matches(re))
    {
      throw new TclException(TclInterp, name + " must be " + desc); 
    }
    return s;
  }
  
  //-------------------------------------------------------------------------
  // Params : List, index, name(for exception)
  // func : Delete from list at the index with boundrary check
  //-------------------------------------------------------------------------
  static public void DeleteListItem(List l, int index, String name) throws TclException 
  {
    // The bounds check runs first, so a bad index gives a Tcl "No <name> at <index>" error instead
    // of an IndexOutOfBoundsException.
    if (index < 0 || index >= l.size()) 
      throw NoChildAt(name, index);
    l.remove(index);
  }

  //-------------------------------------------------------------------------
  // Displays the tree
  //-------------------------------------------------------------------------
  static public void DisplayTrace(List<TclJavaObjectRef> objectList) 
  {
    if (!DEBUG_MODE)
      return;

    for (TclJavaObjectRef obj : objectList) 
    {
      // Only a positive index is shown in brackets, so entries with index 0 or the key-marker -1
      // print as just their name. Output uses Log(String), so Level must still allow
      // LOG_IMPORTANT.
      if (obj.index > 0)
        Log(obj.name + " [" + obj.index + "] ->");
      else
        Log(obj.name + " ->");
    }
    Log("]");
  }

  //-------------------------------------------------------------------------
  // trys to get a string from a Tcl object
  //-------------------------------------------------------------------------
  static public String GetString(TclObject obj) 
  {
    return obj.toString();
  }
  

  // Checks to see if a return should be interpreted a list or a single element
  static TclObject ReturnFirstOrAll(TclObject result) throws TclException
  {
    // A one-element list is unwrapped to its element, and anything else is returned as it is.
    if(result.getInternalRep() instanceof TclList && TclList.getLength(null, result) == 1)
    {
      result = TclList.index(null, result, 0);
    }
    return result;
  }

  static public void ParseObject(String thisContext, TclJavaObjectRef tclPtr) 
  {
    int obj = thisContext.indexOf("(");
    int last = thisContext.indexOf(")");

    // A name needs at least one character before "(" and a ")" after it. Otherwise, including when
    // there are no parentheses at all, the whole text becomes the name.
    if(obj < last && obj > 0) 
    {
      tclPtr.name = thisContext.substring(0,obj);
      try 
      {
        // "port(3)" gives name "port" and index 3.
        tclPtr.index = Integer.parseInt(thisContext.substring(obj + 1,last));
      } 
      catch(Exception e) 
      {
        // A non-numeric subscript marks the ref as keyed: "port(eth0)" gives index -1 and key
        // "eth0".
        tclPtr.index = -1;
        tclPtr.key = thisContext.substring(obj + 1,last);
      }
    } 
    else 
    {
      // index and key are not touched here, so they keep whatever the ref already held.
      tclPtr.name = thisContext;
    }
  }

  static public void Insert(Object obj, List objects, int index) throws TclException 
  {
    for (Object o : objects)
    {
      // The duplicate test uses identity (==), not equals, so an equal but distinct object is
      // still inserted.
      if (o == obj) // Same object alread in list? Likely not what they intended, so throw
      {
        Log(LOG_ERROR, "List already contains this same object");
        throw GenericException("List already contains this same object");
      }
    }
    if (index >= 0 && index < objects.size())
    {
      // An index inside the list shifts later items right. Any other index, including a negative
      // one, appends at the end, and only indexes at or past the size are logged.
      objects.add(index, obj);
    }
    else
    {
      if (index >= objects.size())
        Log(LOG_DEBUG, "Index " + index + " is out of bounds, item will be added to end of list with size=" + objects.size());

      objects.add(obj);                       // Index out of range, add at the end
    }
  }

  static public void Replace(Object obj, List objects, int index) throws TclException 
  {
    // set replaces the element in place, so the size never changes.
    if (index >= 0 && index <= objects.size())
      objects.set(index, obj);
    else
    {
      String message = "insertion index " + index + " is out of bounds, list size=" + objects.size();
      Log(LOG_ERROR, "TclUtil: " + message);
      throw GenericException(message);
    }
  }

  static public TclObject PrepareForReturn(TclObject obj) throws TclException 
  {
    if (obj.getInternalRep() instanceof TclList) 
    {
      int len = TclList.getLength(TclInterp,obj);

      // A two-item list whose first item is one word, such as {port0 h}, is treated as a
      // name/value pair, and a copy of the value h is returned.
      if(len == 2) 
      {
        TclObject tclObj = TclList.index(TclInterp,obj,0);

        if(1 == TclList.getLength(TclInterp,tclObj))
        {
          tclObj = TclList.index(TclInterp, obj, 1);
          return tclObj.duplicate();
        } 
      } 
      else if(len == 1) 
      {
        // A one-element list is unwrapped. All other shapes, including a two-item list whose first
        // item has several words, are returned unchanged.
        return TclList.index(TclInterp, obj, 0);
      }
    } 
    else 
    {
      if (DEBUG_MODE)
        Log(TclUtil.LOG_DEBUG, "PrepareForReturn, not a TCLList? " + obj.getInternalRep());
    }
    return obj;
  }

  static public String ParseChild(String relation) 
  {
    if (DEBUG_MODE)
      Log(TclUtil.LOG_DEBUG, "Child: " + relation);

    // Returns the text after the first dash. So "create-port" gives "port", and a dash at position
    // 0 or no dash gives "".
    int sep = relation.indexOf("-");
    if(sep > 0) 
    {
      return relation.substring(sep + 1);
    } 
    else 
    {
      return "";
    }
  }

  //-------------------------------------------------------------------------
  // GetHandle : walks the parsed handle path
  // -> container -> child1 -> child2
  // path_start -> child1 -> path_end
  // output objects in tree as its generated
  //-------------------------------------------------------------------------
  
  static public TclAccess GetHandle(List<TclJavaObjectRef> contexts) throws TclException 
  {           
    TclAccess accessObj;
    try
    {
      // first context is a variable name, get the value

      TclJavaObjectRef tpo = contexts.get(0);

      // The first ref names a Tcl variable or value, and GetObject resolves it to the Java object
      // behind it. A failed lookup gives null, which then fails the TclAccess check.
      Object o = TclUtil.GetObject(tpo.name);
      // if there is only one, and is a class, return it
      if (contexts.size() == 1)
      {
        try
        {
          if (!(o instanceof TclAccess)) 
          {
            throw new TclException(TclInterp, "Invalid Handle");
          }
          // Each resolved object is stored on its ref, so callers can read the whole chain of
          // objects after the walk.
          contexts.get(0).javaObject = o;
          return (TclAccess)o;
        }
        catch(TclException te) 
        {
          throw new TclException(TclInterp,te.getMessage());
        }
      }
      // otherwise, it should be TclAccess class
      else if (o instanceof TclAccess)
      {
        // recurse on the elements
        accessObj = (TclAccess) o;
        final String invalidhspec = "Invalid handle spec";

        // save the first
        contexts.get(0).javaObject = o;

        for (int i = 1; i < contexts.size(); i++)
        {
          String name = contexts.get(i).name;
          // Each child is asked to resolve the rest of the path from position i. It may use later
          // refs, for example for an index or key, but the loop still steps one ref at a time.
          TclAccess childObj = accessObj.getChildHandle(contexts.subList(i, contexts.size()));

          contexts.get(i).javaObject = childObj;

          if (childObj == null)
            throw new TclException(TclInterp, invalidhspec + ", no object " + name);
          else
          {
            // save and keep going if not null
            accessObj = childObj;
          }
        }
      }
      // if the first var isn't TclAccess class and more values, stop
      else
      {
        throw new TclException(TclInterp, "Invalid Handle");
      }
    }
    catch(TclException te) 
    {
      // A caught exception is rethrown with only its message, bound to the shared interpreter.
      throw new TclException(TclInterp,te.getMessage());
    }
    return accessObj; 
  }

  //-------------------------------------------------------------------------
  // GetHandle : used, when it comes to here, the handle is a string
  // -> container -> child1 -> child2
  // path_start -> child1 -> path_end
  // output objects in tree as its generated
  //-------------------------------------------------------------------------
  static public TclAccess GetHandle(String path_start) throws TclException 
  {           

    // Parse returns null or an empty list for input it cannot split, and both become an "Invalid
    // handle" error.
    ArrayList<TclJavaObjectRef> lstTojobj = TclUtil.Parse(path_start);
    try
    {
      // if the parse fails, which could be a throw, ok, return invalid handle
      if (lstTojobj != null && lstTojobj.size() > 0)
      {
        DisplayTrace(lstTojobj);
        return GetHandle(lstTojobj);
      }
      else
      {
        throw new TclException(TclInterp, "Invalid handle: "+path_start);
      }
    }
    catch(TclException te) 
    {
      throw new TclException(TclInterp,te.getMessage());
    }
  } 

  //-------------------------------------------------------------------------
  // Parse : If throw or bad string, return null
  // returns a list of parsed objects
  //-------------------------------------------------------------------------

  static public ArrayList<TclJavaObjectRef> Parse(String hpath) 
  {
    // tree node contexts to return
    ArrayList<TclJavaObjectRef> paths = new ArrayList<TclJavaObjectRef>();
    TclJavaObjectRef tobj = new TclJavaObjectRef();
    int n = -1;

    try
    {
      // The string is split at each "." that is not at position 0. For example,
      // "sys.port(2).stream" gives refs "sys", "port" with index 2, and "stream". If the remaining
      // text starts with ".", the loop stops and that text is parsed as the last ref. A null path
      // makes indexOf throw, which is caught and returns null.
      while (0 < (n = hpath.indexOf("."))) 
      {
        try
        {
          ParseObject(hpath.substring(0, n), tobj);
          paths.add(tobj);
          tobj = new TclJavaObjectRef();
          hpath = hpath.substring(n + 1);
        }
        catch (Exception e)
        {
          return null;
        }
      }

      // last object on tree
      ParseObject(hpath, tobj);
      // Every ref gets its own TclJavaObjectRef, so later changes to javaObject affect only that
      // step.
      paths.add(tobj);
    }
    catch (Exception e)
    {
      return null;
    }
    return paths;
  }

  
  static public void SetAttributes( TclAccess root, 
    List<List<TclJavaObjectRef>> sortedObjects,
    List<TclObject> sortedLastObjects ) throws TclException {
  
    // Nothing is ever added to this list, so the final interpreter result is an empty Tcl list.
    TclUtil tclUtil = new TclUtil();
    
    // Now that the attributes are sorted, iterate over them all and set them
    for( int i = 0; i < sortedObjects.size(); i++ )  {
      
      List     attribute = sortedObjects.get( i );
      TclObject attributeSelector = sortedLastObjects.get( i );
      
      TclUtil.DisplayTrace( attribute );
      
      // sortedObjects and sortedLastObjects must be parallel, so entry i of one pairs with entry i
      // of the other. Only the last ref in each path names the attribute; the refs before it name
      // objects to walk through.
      if ( attribute.size() > 1 ) {
    
        // Decompose the array into the object chain and the attribute
        try {
      
          String invalidhspec = "Invalid handle spec";
          // Unlike GetHandle, the walk starts at root and resolves even the first ref as a child.
          // For example, path "port(1).speed" calls getChildHandle for "port(1)" and then sets
          // "speed" on that child.
          TclAccess accessObj = root;
      
          // Walk to the parent of the attribute, if we are working with a direct attribute,
          // this will be the root object
          for( int k = 0; k < attribute.size() - 1; k++ ) {

            String name = ((TclJavaObjectRef)attribute.get( k )).name;
            // Each step stores the resolved child on its ref before the null check, so a failed
            // step leaves null recorded on that ref.
            TclAccess childObj = accessObj.getChildHandle( attribute.subList( k, attribute.size() ) );
            ((TclJavaObjectRef)attribute.get( k )).javaObject = childObj;
        
            if ( childObj != null ) {
              accessObj = childObj;
            } else {
              throw new TclException( TclUtil.GetInterp(), invalidhspec +
                  ", no object " + name );
            }
          } 
      
          // Set the actual attribute
          accessObj.setAttribute( ( (TclJavaObjectRef) attribute.get( attribute.size() - 1 ) ), attributeSelector );
          
          // Clear the interpreter result
          TclUtil.GetInterp().setResult( "" );
        } catch( TclException te ) {
          throw new TclException( TclUtil.GetInterp(), "Invalid DAN Path: " + te.getMessage() );
        }
      } 
      else {
        // A one-ref path is a direct attribute of root, and no walk is needed.
        root.setAttribute( (TclJavaObjectRef) attribute.get(0), attributeSelector );
        TclUtil.GetInterp().setResult( "" );
      }
    }
    
    // Return the empty result(s)
    TclUtil.GetInterp().setResult( tclUtil.getList() );
  }
  
  static public void QueueTclEvent( String cmd, Object... arg ) {
    
    // The command text is fixed now, but it runs later on the interpreter's event loop, so callers
    // get no result or error back.
    StringBuilder tclCmd = new StringBuilder();
    tclCmd.append(cmd + " ");
    
    // Every argument is appended as its string, wrapped in double quotes after escaping.
    for( Object a : arg ) {
      
      // Each argument becomes one quoted Tcl word. For example, cmd "puts" with argument a$b
      // yields puts "a\$b" and prints the text literally.
      tclCmd.append( "\"" + TclUtil.EscapeForTcl(String.valueOf(a))+ "\" " );
    }
    
    // Failures during evaluation are only printed as stack traces, and the event always reports
    // itself as handled, so it is never retried.
    TclEvent evt = new TclEvent() {

      @Override
      public int processEvent( int flags ) {
        
        try {
          
          if ( DEBUG_MODE )
          {
            Log(TclUtil.LOG_DEBUG, "executing event: " + tclCmd.toString());
          }
          TclUtil.GetInterp().eval( tclCmd.toString() );
        } catch( TclException e ) {

          e.printStackTrace();
          
        } catch (Exception e) {
          e.printStackTrace();
        }
        return 1; // event processed
      }
      
    };
    
    if ( DEBUG_MODE )
    {
      Log(TclUtil.LOG_DEBUG, "TclUtil.QueueTclEvent: " + tclCmd.toString());
    }
    // Queueing only adds the event. It runs when the interpreter's notifier next services events
    // on its own thread.
    TclUtil.GetInterp().getNotifier().queueEvent(evt, 0); // queue at the tail
  }
  
  /**
   * Escapes the characters in string <code>s</code> that need a backslash to
   * be used within a quoted Tcl word: [, ", \, $, { and }. Curly quotes are
   * turned into \", other control and non-ASCII characters are dropped.
   */
  static public final String EscapeForTcl(String s) {
    StringBuilder out = new StringBuilder();
    char[] a = s.toCharArray();
    
    for (int i = 0; i < a.length; i++) {
      
      switch (a[i]) {
        
        case '[':
          out.append("\\[");
          break;
        case '"':
        case '\u201C':
        case '\u201D':
          out.append("\\\"");
          break;
        case '\\':
          out.append("\\\\");
          break;
        case '$':
          out.append("\\$");
          break;
        case '{':
          out.append("\\{");
          break;
        case '}':
          out.append("\\}");
          break;
        default:
          // Only printable ASCII (0x20 to 0x7E), tab, line feed and carriage return are kept. Any
          // other character, such as é or a NUL, is dropped silently, so the output may be shorter
          // than the input.
          if( (a[i] > 0x1F && a[i] < 0x7F) || a[i] == 0x9 || a[i] == 0xA || a[i] == 0xD ) {
            out.append(a, i, 1);
          }
      }
    }
    return out.toString();
  }
}
