/*
 * Models one rule for a test: a Condition, a result type (PASS, FAIL or LOG) and a live Status.
 * Four triggers (start, stop, expire, reset) each hold either a negative event code or, when
 * linked to another Criterion, that criterion's index; refresh and the children setters keep the
 * int in step with the link. Status moves from initialize (PENDING) through occurred and expire,
 * and AND folds several statuses into one. Tcl code reads and writes attributes by lower-cased
 * name, reaches the condition and linked criteria as children, and dumpTclConfig writes the same
 * state back out as ls::config commands.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class Criterion extends TclAccessBase
{

	public static final int MAX_CRITERIA_PER_TEST = 300;

	public static final String CONDITIONS[] = 
	{
		"Test State Or Step", "Measurement", "Compare Two Measurements", "Test Case State", "TS CPU %" , "Run Log"
	};


	// index to CONDITIONS string array
	public static final int COND_TEST_STATE_OR_STEP    = 0;
	public static final int COND_MEASUREMENT           = 1;
	public static final int COND_MEASUREMENTS          = 2;
	public static final int COND_TC_STATE              = 3;
	public static final int COND_TS_CPU                = 4;
	public static final int COND_RUN_LOG               = 5;

	
	/**
	 * Event codes are negative so that negating them indexes EVENTS and EVENTS2: -1 gives slot 1,
	 * "START_OF_TEST". Zero and positive trigger values hold a linked criterion's index instead.
	 */
	public static final int START_OF_TEST 		= -1;
	public static final int END_OF_TEST   		= -2;
	public static final int START_OF_ITERATION  = -3;
	public static final int END_OF_ITERATION    = -4;

	public static final String EVENTS[] =
	{ "", "START_OF_TEST", "END_OF_TEST", "START_OF_ITERATION", "END_OF_ITERATION" };

	/**
	 * Same as EVENTS except slot 2 reads "NEVER". The reset trigger always goes through it, and
	 * the stop trigger goes through it when read as an attribute, so -2 shows as NEVER there.
	 */
	public static final String EVENTS2[] =
	{ "", "START_OF_TEST", "NEVER", "START_OF_ITERATION", "END_OF_ITERATION" };


	public static final IdNamePair EVT_START_OF_TEST 	  	= new IdNamePair(START_OF_TEST, "Start of Test");
	public static final IdNamePair EVT_END_OF_TEST 	  		= new IdNamePair(END_OF_TEST, "End of Test");
	/**
	 * Shares id -2 with EVT_END_OF_TEST; only the label differs, which is why stop and reset can
	 * offer Never without a separate code.
	 */
	public static final IdNamePair EVT_NEVER 	  			= new IdNamePair(END_OF_TEST, "Never");
	public static final IdNamePair EVT_START_OF_ITERATION   = new IdNamePair(START_OF_ITERATION, "Start of Iteration");
	public static final IdNamePair EVT_END_OF_ITERATION  	= new IdNamePair(END_OF_ITERATION, "End of Iteration");

	public static final IdNamePair DEFAULT_EVENTS[]  =    { EVT_START_OF_TEST, EVT_END_OF_TEST, EVT_START_OF_ITERATION, EVT_END_OF_ITERATION};
	public static final IdNamePair DEFAULT_EXPIRE_EVENTS[] =    { EVT_END_OF_TEST, EVT_START_OF_ITERATION, EVT_END_OF_ITERATION};
	public static final IdNamePair DEFAULT_START_EVENTS[]  =    { EVT_START_OF_TEST, EVT_END_OF_TEST, EVT_START_OF_ITERATION, EVT_END_OF_ITERATION};
	/**
	 * The stop and reset choices put Never where the start list has End of Test.
	 */
	public static final IdNamePair DEFAULT_STOP_EVENTS[]   =    { EVT_NEVER, EVT_START_OF_ITERATION, EVT_END_OF_ITERATION};
	public static final IdNamePair DEFAULT_RESET_EVENTS[]  =    { EVT_NEVER, EVT_START_OF_ITERATION, EVT_END_OF_ITERATION};


	public static final int DEFAULT_START_CRIT = START_OF_TEST;
	public static final int DEFAULT_STOP_CRIT = END_OF_TEST;
	public static final int DEFAULT_EXPIRE_CRIT = END_OF_ITERATION;
	public static final int DEFAULT_RESET_CRIT = START_OF_ITERATION;

	/**
	 * Read by refresh and by the children-* setters of other criteria to fill their trigger ints.
	 */
	public int index;

	String name = "";

	
	ResultType resultType;

	Status status;

	Condition condition;
	
	/**
	 * Zeroed by initialize and reported to Tcl as FailureCount.
	 */
	public int failureCount;

	/**
	 * Each trigger int is an event code or the linked criterion's index; it goes with the
	 * Criterion field of the same name and the matching LogicalNot flag.
	 */
	public int startCriterion = START_OF_TEST;

	public Criterion start; // <-- references startCriterion
	
	public boolean startLogicalNot;

	public int stopCriterion = END_OF_TEST;  

	public Criterion stop;

	public boolean stopLogicalNot;

	/**
	 * -4 is END_OF_ITERATION, the same value as DEFAULT_EXPIRE_CRIT.
	 */
	public int expireCriterion = -4;
	
	public Criterion expire;
	
	public boolean expireLogicalNot;

	public int resetCriterion = START_OF_ITERATION;
	
	public Criterion reset;
	
	public boolean resetLogicalNot;

	public String value;
	
	public long timestamp;

	/**
	 * A new criterion has an empty placeholder Condition, status NA and result type PASS until it
	 * is configured.
	 */
	public Criterion()
	{
		super("Criterion");
		condition = new Condition();
		status = Status.NA;
		resultType = ResultType.PASS;
	}

	
	/**
	 * The condition is cloned, but the four trigger links are shared, so the copy points at the
	 * same linked Criterion objects. Index, failureCount, value and timestamp are not copied.
	 */
	public void copyFrom(Criterion src)
    {
    	resultType = src.resultType;
    	status = src.status;
    	name = src.name;
    	condition = src.condition.clone();
  
    	startCriterion = src.startCriterion;  
    	stopCriterion = src.stopCriterion; 
    	expireCriterion = src.expireCriterion;  
    	resetCriterion = src.resetCriterion; 
    	
    	startLogicalNot = src.startLogicalNot;  
    	stopLogicalNot = src.stopLogicalNot;  
    	expireLogicalNot = src.expireLogicalNot; 
    	resetLogicalNot = src.resetLogicalNot;
    	
    	start = src.start;  
    	stop = src.stop;  
    	expire = src.expire;  
    	reset = src.reset;
    }
	
	
	public ResultType getType()
	{
		return resultType;
	}

	public String getTypeStr()
	{
		return	resultType.name();
	}
	
	public Condition getCondition()
	{
		return condition;
	}
	
	/**
	 * A non-empty name takes priority over the condition's description.
	 */
	public String getConditionStr()
	{
		if(name.length() > 0)
			return name;
		else
			return condition.getDescription();
	}

	public Status getStatus()
	{
		return status;
	}

	public String getName()
	{
		return name;
	}
	
	public String getStatusString()
	{
		return status.name();
	}
	

	/**
	 * For example, type FAIL with name "cpu high" gives "[ FAIL if (cpu high) ]".
	 */
	public String getFullDescription()
	{
		if(name.length() > 0)
			return "[ " + resultType + " if (" + name + ") ]";
		else
			return "[ " + resultType + " if (" + condition.getDescription() + ") ]";
	}

	public void setType(ResultType type)
	{
		this.resultType = type;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

    public void setName(String name) 
    {
    	this.name = name;
    }

	/**
	 * Copies each linked criterion's current index into its trigger int, so the ints follow any
	 * change in the linked criteria's indexes; triggers with no link keep their event codes.
	 */
	public void refresh()
	{
		if(start != null)
			startCriterion = start.index;
		if(stop != null)
			stopCriterion = stop.index;
		if(expire != null)
			expireCriterion = expire.index;
		if(reset != null)
			resetCriterion = reset.index;
	}

	/**
	 * Every result type starts in PENDING, so occurred and expire can then settle it.
	 */
	public void initialize()
	{
		switch (resultType)
		{
			case PASS:
				status = Status.PENDING;
				break;
			case FAIL:
				status = Status.PENDING;
				break;
			default:
				status = Status.PENDING;
				break;
		}
		failureCount = 0;
	}

	/**
	 * Only a PENDING status changes: PASS becomes FAILED, FAIL becomes PASSED, and LOG stays
	 * PENDING.
	 */
	public void expire()
	{
		status = resultType.expire(status);
	}

	/**
	 * Overwrites whatever status was there, including a status already set by expire.
	 */
	public void occurred()
	{		
		status = resultType.occurred();
	}

	public void setCondition(Condition condition)
	{
		this.condition = condition;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Criterion)
		{
			Criterion c; 
			c = (Criterion)obj;
			
			// Equality covers the condition, name, result type and all four trigger codes and
			// negate flags; status, index, failureCount and the link objects are not compared.
			if (c.condition.equals(this.condition) && name.equals(c.name))
			{
				return c.resultType == resultType
						&&  c.expireLogicalNot == expireLogicalNot &&  c.expireCriterion == expireCriterion  
						&& c.startLogicalNot == startLogicalNot &&  c.startCriterion == startCriterion    
						&& c.stopLogicalNot == stopLogicalNot &&  c.stopCriterion == stopCriterion   
						&& c.resetLogicalNot == resetLogicalNot &&  c.resetCriterion == resetCriterion; 
			}
		}
		return false;
	}

	/**
	 * Folds from PENDING using Status.and. For example, [PASSED, PENDING] gives PASSED and
	 * [PASSED, FAILED] gives FAILED; an empty list stays PENDING.
	 */
	public static Status AND(List<Criterion> deps)
	{
		Status mandStatus = Status.PENDING;
		for (int i = 0; i < deps.size(); i++)
		{
			Criterion dep = deps.get(i);
			mandStatus = dep.status.and(mandStatus);
		}
		return mandStatus;
	}
	
	public void dumpTclConfig(String parent, StringBuilder stb)
	{
		String cmd;
		// Each cmd starts a new ls::config line, and further options are appended to it. Trigger
		// ints go through getWhen, so -4 prints END_OF_ITERATION and a link index of 7 prints 7.
		// Stop goes through EVENTS here, so -2 prints END_OF_TEST. An empty name is left out.
		cmd = "\nls::config " + parent + " -";
		stb.append(cmd);
		stb.append("ExpireCriterion "+ getWhen(EVENTS,expireCriterion));
		stb.append(" -ExpireLogicalNot "+ expireLogicalNot);
		if(name.length() > 0)
			stb.append(cmd+"Name \""+XMLHandler.EscapeForTcl(name)+"\"");
		stb.append(cmd+"ResetCriterion "+ getWhen(EVENTS2,resetCriterion));
		stb.append(" -ResetLogicalNot "+ resetLogicalNot);
		stb.append(" -ResultType "+resultType.toString());		
		stb.append(cmd+"StartCriterion "+ getWhen(EVENTS,startCriterion));
		stb.append(" -StartLogicalNot "+ startLogicalNot);		
		stb.append(cmd+"StopCriterion "+ getWhen(EVENTS,stopCriterion));
		stb.append(" -StopLogicalNot "+ stopLogicalNot);
		// The condition is created under the parent into the Tcl variable cond_, then its own
		// settings are written against $cond_.
		stb.append("\nset cond_ [ls::create "+condition.getTclName()+" -under "+parent+" ]");
		condition.dumpTclConfig("$cond_", stb);
	}

	//////////////////////////////////// tcl stuff ///////////////////////////////////////////////
	
	@Override
	public TclAccess create(String type, TclObject... args) throws TclException
	{
		
		// The type name is matched case-insensitively. A match replaces the current condition with
		// a new instance of that subclass and returns it as the new child; an unknown type throws
		// UnknownChild.
		type = type.toLowerCase();
		if(type.equals("measurementcondition"))
		{
			condition = new MeasurementCondition();
			return condition;	
		}
		else if(type.equals("comparemeasurementscondition"))
		{
			condition = new MeasurementsCondition();
			return condition;	
		}
		else if(type.equals("tcstatecondition"))
		{
			condition = new TcStateCondition();
			return condition;	
		}
		else if(type.equals("teststateorstepcondition"))
		{
			condition = new TestStateOrStepCondition();
			return condition;			
		}
		else if(type.equals("tscpucondition"))
		{
			condition = new TsCpuCondition();
			return condition;			
		}
		else if(type.equals("runlogcondition"))
		{
			condition = new RunLogCondition();
			return condition;			
		}
		throw TclUtil.UnknownChild(tclName, type);
	}	
	
	@Override
	public void deleteChild(TclJavaObjectRef ref) throws TclException
	{
		// Only the link is cleared; the trigger int keeps the last index it copied, so the trigger
		// still holds that number.
		String attr = ref.name.toLowerCase();
		if("startcriterion".equals(attr))
			start = null;
		else if("stopcriterion".equals(attr))
			stop = null;
		else if("expirecriterion".equals(attr))
			expire = null;
		else if("resetcriterion".equals(attr))
			reset = null;
		else
			throw TclUtil.UndeletableChild(tclName, attr);
	}

	
	@Override
	public TclObject getAllAttributes() throws TclException
	{
		TclUtil stb;
		TclUtil stb_;
		
		// Builds a flat attribute list and then a nested "children" entry with the condition and
		// any links that are set.
		stb = new TclUtil();

		
		stb.add("ExpireCriterion", getWhen(EVENTS,expireCriterion));
		stb.add("ExpireLogicalNot", expireLogicalNot);
		stb.add("Description", getFullDescription());
		stb.add("Index", index);
		stb.add("FailureCount", failureCount);
		stb.add("Name", name);
		
		stb.add("ResetCriterion", getWhen(EVENTS2,resetCriterion));
		stb.add("ResetLogicalNot", resetLogicalNot);
		stb.add("ResultType", resultType.name());

		stb.add("StartCriterion", getWhen(EVENTS,startCriterion));
		stb.add("StartLogicalNot", startLogicalNot);
		stb.add("Status", status.toString());
		stb.add("StopCriterion", getWhen(EVENTS2,stopCriterion));
		stb.add("StopLogicalNot", stopLogicalNot);
		
		stb_ = new TclUtil();
		stb_.add("Condition", condition);
		if(start != null)
			stb_.add("StartCriterionHandle", start);
		if(stop != null)
			stb_.add("StopCriterionHandle", stop);
		if(expire != null)
			stb_.add("ExpireCriterionHandle", expire);
		if(reset != null)
			stb_.add("ResetCriterionHandle", reset);

		stb.add(TclUtil.CreatePair("children", stb_.getList()));		
									
		return stb.getList();
	}
	
	@Override
	public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
	{
		TclUtil stb;
		// "children" returns every child. "children-<name>" returns one child, and an index above
		// 0 is refused because each child appears once. A link that is not set falls through to
		// UnknownChild.
		String attr = ref.name.toLowerCase();
		if(attr.equals("children"))
		{
			stb = new TclUtil();
			stb.add("Condition", condition);
			if(start != null)
				stb.add("StartCriterionHandle", start);
			if(stop != null)
				stb.add("StopCriterionHandle", stop);
			if(expire != null)
				stb.add("ExpireCriterionHandle", expire);
			if(reset != null)
				stb.add("ResetCriterionHandle", reset);
			return stb.getList();
		}	
		else if(attr.startsWith("children-"))
		{
			String child = TclUtil.ParseChild(attr);
			if(ref.index > 0)
				throw TclUtil.NoChildAt(child, ref.index);
			if("condition".equals(child))
			{
				return TclUtil.CreatePair("Condition", condition);
			}
			else if(start != null && "startcriterionhandle".equals(child))
			{
				return TclUtil.CreatePair("StartCriterionHandle", start);
			}
			else if(stop != null && "stopcriterionhandle".equals(child))
			{
				return TclUtil.CreatePair("StopCriterionHandle", stop);
			}
			else if(expire != null && "expirecriterionhandle".equals(child))
			{
				return TclUtil.CreatePair("ExpireCriterionHandle", expire);
			}
			else if(reset != null && "resetcriterionhandle".equals(child))
			{
				return TclUtil.CreatePair("ResetCriterionHandle", reset);
			}

        	throw TclUtil.UnknownChild(tclName, child);
		}
		else if(attr.equals("expirecriterion"))
		{
			return TclUtil.CreatePair("ExpireCriterion", getWhen(EVENTS,expireCriterion));
		}
		else if(attr.equals("expirelogicalnot"))
		{
			return TclUtil.CreatePair("ExpireLogicalNot", expireLogicalNot);
		}
		else if(attr.equals("description"))
		{
			return TclUtil.CreatePair("Description", getFullDescription());
		}
		else if(attr.equals("index"))
		{
			return TclUtil.CreatePair("Index", index);
		}
		else if(attr.equals("failurecount"))
		{
			return TclUtil.CreatePair("FailureCount", failureCount);
		}
		else if(attr.equals("name"))
		{
			return TclUtil.CreatePair("Name", name);
		}
		else if(attr.equals("resetcriterion"))
		{
			return TclUtil.CreatePair("ResetCriterion", getWhen(EVENTS2,resetCriterion));
		}
		else if(attr.equals("resetlogicalnot"))
		{
			return TclUtil.CreatePair("ResetLogicalNot", resetLogicalNot);
		}
		else if(attr.equals("resulttype"))
		{
			return TclUtil.CreatePair("ResultType", resultType.name());
		}
		else if(attr.equals("startcriterion"))
		{
			return TclUtil.CreatePair("StartCriterion", getWhen(EVENTS,startCriterion));
		}
		else if(attr.equals("startlogicalnot"))
		{
			return TclUtil.CreatePair("StartLogicalNot", startLogicalNot);
		}
		else if(attr.equals("status"))
		{
			return TclUtil.CreatePair("Status", status.toString());
		}
		else if(attr.equals("stopcriterion"))
		{
			return TclUtil.CreatePair("StopCriterion", getWhen(EVENTS2,stopCriterion));
		}
		else if(attr.equals("stoplogicalnot"))
		{
			return TclUtil.CreatePair("StopLogicalNot", stopLogicalNot);
		}
    	throw TclUtil.UnknownAttribute(tclName, attr);
	}


	@Override
	public  TclAccess getChildHandle(List<TclJavaObjectRef> refs) throws TclException
	{
        // Only the first reference is used. The condition is always returned, while a link that is
        // not set ends at UnknownChild.
        TclUtil.DisplayTrace(refs);
		TclJavaObjectRef ref = refs.get(0);
		String attr = ref.name.toLowerCase();
		if(ref.index > 0)
			throw TclUtil.NoChildAt(attr, ref.index);		
		if(attr.equals("condition"))
			return condition;
		else if(attr.equals("startcriterionhandle"))
		{
			if(start != null) return start;
		}
		else if(attr.equals("stopcriterionhandle"))
		{
			if(stop != null) return stop;
		}
		else if(attr.equals("expirecriterionhandle"))
		{
			if(expire != null) return expire;
		}
		else if(attr.equals("resetcriterionhandle"))
		{
			if(reset != null) return reset;
		}
    	throw TclUtil.UnknownChild(tclName, attr);
	}	


	@Override
	public void setAttribute(TclJavaObjectRef ref, TclObject obj) throws TclException
	{
		Object obj_;
		// Setting a trigger from a value clears its link, so a later refresh does not overwrite
		// the new value with the old link's index.
		String attr = ref.name.toLowerCase();
		int i;
		
		try
		{
			if(attr.equals("expirecriterion"))
			{
	        	expireCriterion = getWhen(obj.toString());
	        	expire = null;
			}
			else if(attr.equals("expirelogicalnot"))
			{
	        	expireLogicalNot = TclUtil.ParseBoolean(obj);
			}
			else if(attr.equals("resetcriterion"))
			{
				// EVENTS2 names map to minus their slot, so "NEVER" becomes -2, and an empty
				// string matches slot 0 and becomes 0. A match returns at once; anything else is
				// parsed as an integer.
				for(i = 0; i < EVENTS2.length; i++)
				{
					if(EVENTS2[i].equals(obj.toString()))
					{
						resetCriterion = -i;
						reset = null;
						return;
					}
				}
				resetCriterion = TclUtil.ParseInt(obj);
				reset = null;
	        	
			}
			else if(attr.equals("resetlogicalnot"))
			{
	        	resetLogicalNot = TclUtil.ParseBoolean(obj);
			}
			else if(attr.equals("resulttype"))
			{
	        	resultType = TclUtil.CheckEnum(ResultType.class, obj);
			}
			else if(attr.equals("startcriterion"))
			{
	        	startCriterion = getWhen(obj.toString());
	        	start = null;
			}
			else if(attr.equals("startlogicalnot"))
			{
	        	startLogicalNot = TclUtil.ParseBoolean(obj);
			}
			else if(attr.equals("stopcriterion"))
			{
	        	// "NEVER" is handled first because getWhen only searches EVENTS and would reject
	        	// it. Other names and integers go through getWhen.
	        	stopCriterion = EVENTS2[-END_OF_TEST].equals(obj.toString()) ? END_OF_TEST : getWhen(obj.toString());
	        	stop = null;
			}
			else if(attr.equals("stoplogicalnot"))
			{
	        	stopLogicalNot = TclUtil.ParseBoolean(obj);
			}
			else if(attr.equals("name"))
			{
				// Up to 64 characters from the allowed set; the name is only stored after the
				// check passes.
				TclUtil.CheckString("Name", obj, "[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]{0,64}", "Must be 64 or less filename valid characters");
				name = obj.toString();
	        }
	    	else if(attr.startsWith("children-"))
	    	{
	    		String child = TclUtil.ParseChild(attr);
	    		// The value is a handle string resolved to an object. For a trigger child, the
	    		// link is stored and its current index is copied into the trigger int at once.
	    		obj_ = TclUtil.GetObject(obj.toString());
	    		if(child.equals("condition"))
	    		{	    		
		    		if(obj_ instanceof Condition)
		    			condition = (Condition) obj_;
		    		else                   
		    			throw TclUtil.GenericException("Value is not a Condition handle");
	    		}
	    		else if(child.equals("startcriterion") || child.equals("stopcriterion")
						|| child.equals("expirecriterion") || child.equals("resetcriterion"))
	    		{
		    		if(obj_ instanceof Criterion)
		    		{
		    			if(child.startsWith("start"))
		    			{
		    				start = (Criterion) obj_;
			        		startCriterion = start.index;
		    			}
		    			else if( child.startsWith("stop"))
		    			{
		    				stop = (Criterion) obj_;
			        		stopCriterion = stop.index;
		    			}
		    			else if( child.startsWith("expire"))
		    			{
		    				expire = (Criterion) obj_;
			        		expireCriterion = expire.index;
		    			}
		    			else if( child.startsWith("reset"))
		    			{
		    				reset = (Criterion) obj_;
			        		resetCriterion = reset.index;
		    			}
		    		}
		    		else                   
		    			throw TclUtil.GenericException("Value is not a Criterion handle");
	    		}
	    		else
	    			throw TclUtil.UnknownChild(tclName, child);
	    	}
			else
	    		throw TclUtil.UnknownAttribute(tclName, attr);
		}
		catch(NumberFormatException x)
		{
			throw TclUtil.NotAnInteger(obj);
		}
	}

	
	/**
	 * Only -1 to -4 map to names, through list[-when], so -3 gives "START_OF_ITERATION"; any other
	 * value, such as 0 or 12, prints as a number.
	 */
	private final String getWhen(String list[], int when)
	{
		if(when < 0 && when > -5)
		{
			return list[-when];
		}
		else
		{
			return String.valueOf(when);
		}

	}
	
	
	/**
	 * Only strings longer than three characters are looked up in EVENTS, so "END_OF_TEST" gives
	 * -2. Short numbers go straight to parseInt, and the empty slot 0 can never match.
	 */
	private final int getWhen(String when)
	{
		if(when.length() > 3 )
		{
			for(int i = 0; i < EVENTS.length; i++)
			{
				if(EVENTS[i].equals(when))
				{
					return -i;
				}
			}	 
		}
		return Integer.parseInt(when);
	}
	
	
	/**
	 * Public static twin of the private getWhen(String[], int), with the same -1 to -4 mapping for
	 * callers outside this class.
	 */
	public static final String GetWhen(String list[], int when)
	{
		if(when < 0 && when > -5)
		{
			return list[-when];
		}
		else
		{
			return String.valueOf(when);
		}

	}
	/**
	 * Representation of the current state of a step being tested
	 */
	public static enum Status
	{
		PASSED, FAILED, OCCURRED, PENDING, NA, INVALID,;

		/**
		 * Precedence is FAILED, then INVALID, then PASSED; any other pair, such as OCCURRED with
		 * NA, gives PENDING.
		 */
		public Status and(Status s)
		{
			if(s == FAILED || this == FAILED) return FAILED;
			if(s == INVALID || this == INVALID) return INVALID;
			if(s == PASSED || this == PASSED) return PASSED;
			return PENDING;
		}
		
		/**
		 * Matches the exact constant name, case-sensitive, and throws for anything else.
		 */
		public static Status ValueOf(String value)
		{

			Status n[];
			n = Status.values();

			for (int i = 0; i < n.length; i++)
			{
				if (n[i].name().equals(value))
				{
					return n[i];
				}
			}

			throw new IllegalArgumentException("Invalid Status: " + value);
		}
	}

	/**
	 * Representation of the possible results of a step being tested
	 */
	public static enum ResultType
	{
		PASS, FAIL, LOG;

		/**
		 * @param s - the current status of the result
		 * @return the appropriate new status based on the current status and the ResultType
		 */
		public Status expire(Status s)
		{
			if(Status.PENDING == s)
			{
				switch (this)
				{
					case PASS:
						return Status.FAILED;
					case FAIL:
						return Status.PASSED;
					default:
						return Status.PENDING;
				}
			}
			return s;
		}

		/**
		 * LOG never passes or fails; it only records that the condition happened.
		 */
		public Status occurred()
		{
			switch (this)
			{
				case PASS:
					return Status.PASSED;
				case FAIL:
					return Status.FAILED;
				default:
					return Status.OCCURRED;
			}
		}
		
		/**
		 * Matches the exact constant name such as "FAIL", case-sensitive, and throws
		 * IllegalArgumentException otherwise.
		 */
		public static ResultType ValueOf(String value)
		{

			ResultType n[];
			n = ResultType.values();

			for (int i = 0; i < n.length; i++)
			{
				if (n[i].name().equals(value))
				{
					return n[i];
				}
			}

			throw new IllegalArgumentException("Invalid ResultType: " + value);
		}
	}
}
