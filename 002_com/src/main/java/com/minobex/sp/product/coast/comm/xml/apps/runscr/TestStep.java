/*
 * Describes one step in a run sequence: which test case instance acts (test suite index and test
 * case index), what activity it performs, which predecessor instance it follows and in what state,
 * and a delay in seconds. Besides plain getters and setters, it exposes the same seven values to
 * Tcl through case-insensitive attribute names, writes them as ls::config script lines, and gives
 * a one-line text form. Values set through setAttribute are checked against the allowed states and
 * activities; the constructor and the Java setters store whatever they are given.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class TestStep extends TclAccessBase
{
	// Indexes/instances for non-TC actions.
	public final static int INST_BLANK = -1;
	/**
	 * Negative instance values mark steps that are not test cases. Each equals minus its INDEX
	 * counterpart minus one; for example, INST_WAIT -4 pairs with INDEX_WAIT 3.
	 */
	public final static int INST_LOOP_START = -2;
	public final static int INST_LOOP_END = -3;
	public final static int INST_WAIT = -4;
	public final static int INDEX_BLANK = 0;
	public final static int INDEX_LOOP_START = 1;
	public final static int INDEX_LOOP_END = 2;
	/**
	 * Each INDEX value is the position of its label in ACTIONS; for example, ACTIONS[INDEX_WAIT]
	 * is "Wait".
	 */
	public final static int INDEX_WAIT = 3;

	public final static String[] ACTIONS = new String[] { "", "Loop Start", "Loop End", "Wait" };
	/**
	 * Allowed non-empty values for predecessorState when it is set from Tcl.
	 */
	public final static String[] PREDECESSOR_STATES = new String[] { "RUNNING", "STOPPED" };
	/**
	 * Allowed non-empty values for activity when it is set from Tcl.
	 */
	public final static String[] TC_ACTIVITIES = new String[]
	{ "Init", "Start", "Stop", "Cleanup" };

	/**
	 * With the TC index below, identifies the acting instance, exposed to Tcl as TsIndex and
	 * TcIndex.
	 */
	private int testCaseInstanceTsIndex;
	private int testCaseInstanceTcIndex;
	/**
	 * With the TC index below, identifies the predecessor instance, exposed to Tcl as
	 * PredecessorTsIndex and PredecessorTcIndex.
	 */
	private int predecessorTsIndex;
	private int predecessorTcIndex;
	private String predecessorState;
	private String activity;
	private int delaySec;

	public final static String DELAY = "_DELAY";

	public TestStep(int testCaseInstanceTsIndex, int testCaseInstanceTcIndex, int predecessorTsIndex,
			int predecessorTcIndex, String predecessorState, String activity, int delaySec)
	{
		// Passes "Step" as the Tcl object name; setAttribute and getAttribute also hard-code
		// "Step" in their unknown-attribute errors.
		super("Step");
		this.testCaseInstanceTcIndex = testCaseInstanceTcIndex;
		this.testCaseInstanceTsIndex = testCaseInstanceTsIndex;
		this.predecessorTsIndex = predecessorTsIndex;
		this.predecessorTcIndex = predecessorTcIndex;
		this.predecessorState = predecessorState;
		this.activity = activity;
		this.delaySec = delaySec;
	}

	public final String getActivity()
	{
		return activity;
	}

	public final int getDelaySec()
	{
		return delaySec;
	}

	public final String getPredecessorState()
	{
		return predecessorState;
	}

	public final int getPredecessorTcIndex()
	{
		return predecessorTcIndex;
	}

	public final int getPredecessorTsIndex()
	{
		return predecessorTsIndex;
	}

	public final int getTestCaseInstanceTcIndex()
	{
		return testCaseInstanceTcIndex;
	}

	public final int getTestCaseInstanceTsIndex()
	{
		return testCaseInstanceTsIndex;
	}

	public final void setActivity(String activity)
	{
		this.activity = activity;
	}

	public final void setDelaySec(int delaySec)
	{
		this.delaySec = delaySec;
	}

	public final void setPredecessorState(String predecessorState)
	{
		this.predecessorState = predecessorState;
	}

	public final void setPredecessorTcIndex(int predecessorTcIndex)
	{
		this.predecessorTcIndex = predecessorTcIndex;
	}

	public final void setPredecessorTsIndex(int predecessorTsIndex)
	{
		this.predecessorTsIndex = predecessorTsIndex;
	}

	public final void setTestCaseInstanceTcIndex(int testCaseInstanceTcIndex)
	{
		this.testCaseInstanceTcIndex = testCaseInstanceTcIndex;
	}

	public final void setTestCaseInstanceTsIndex(int testCaseInstanceTsIndex)
	{
		this.testCaseInstanceTsIndex = testCaseInstanceTsIndex;
	}

	//
	// TclAccessBase supported methods
	//

	@Override
	public void setAttribute(final TclJavaObjectRef pRef, final TclObject pValue) throws TclException
	{
		/** Attributes */
		final String myAttr = pRef.name.toLowerCase();
		if (myAttr.equals("tsindex"))
		{
			testCaseInstanceTsIndex = TclUtil.ParseInt(pValue);
		}
		else if (myAttr.equals("tcindex"))
		{
			testCaseInstanceTcIndex = TclUtil.ParseInt(pValue);
		}
		else if (myAttr.equals("predecessortsindex"))
		{
			predecessorTsIndex = TclUtil.ParseInt(pValue);
		}
		else if (myAttr.equals("predecessortcindex"))
		{
			predecessorTcIndex = TclUtil.ParseInt(pValue);
		}
		else if (myAttr.equals("predecessorstate"))
		{
			final String s = pValue.toString();
			// An empty string is stored as is, without the range check; any other value must be
			// one of PREDECESSOR_STATES, and the value CheckRange returns is stored.
			if (s.length() == 0) predecessorState = s;
			else predecessorState = TclUtil.CheckRange("PredecessorState", s, PREDECESSOR_STATES);
		}
		else if (myAttr.equals("tcactivity"))
		{
			final String s = pValue.toString();
			// Same rule as for predecessorState: empty is allowed, otherwise the value must be one
			// of TC_ACTIVITIES.
			if (s.length() == 0) activity = s;
			else activity = TclUtil.CheckRange("TcActivity", s, TC_ACTIVITIES);
		}
		else if (myAttr.equals("delaysec"))
		{
			delaySec = TclUtil.ParseInt(pValue);
		}
		else
		{
			// There is no children case here, unlike getAttribute, so setting "children" is
			// reported as an unknown attribute.
			throw TclUtil.UnknownAttribute("Step", myAttr);
		}
	}

	public void dumpTclConfig(final String pRef, final StringBuilder s)
	{
		final String myConfig = "\nls::config " + pRef + " -";

		// Writes two config lines: the acting instance with its activity, then the predecessor
		// with its state and the delay. For example, pRef s gives "\nls::config s -TsIndex 1
		// -TcIndex 2 -TcActivity "Start"" and then "\nls::config s -PredecessorTsIndex 1
		// -PredecessorTcIndex 1 -PredecessorState "RUNNING" -DelaySec 5\n". String values are
		// quoted, so an empty one still appears as "".
		s.append(myConfig + "TsIndex " + testCaseInstanceTsIndex);
		s.append(" -TcIndex " + testCaseInstanceTcIndex);
		s.append(" -TcActivity \"" + activity + "\"");
		s.append(myConfig + "PredecessorTsIndex " + predecessorTsIndex);
		s.append(" -PredecessorTcIndex " + predecessorTcIndex);
		s.append(" -PredecessorState \"" + predecessorState);
		s.append("\" -DelaySec " + delaySec + "\n");
	}

	@Override
	public TclObject getAllAttributes() throws TclException
	{
		final TclUtil myBldr = new TclUtil();
		// Names are added in alphabetical order and match the names that getAttribute returns.
		myBldr.add("DelaySec", delaySec);
		myBldr.add("PredecessorState", predecessorState);
		myBldr.add("PredecessorTcIndex", predecessorTcIndex);
		myBldr.add("PredecessorTsIndex", predecessorTsIndex);
		myBldr.add("TcActivity", activity);
		myBldr.add("TcIndex", testCaseInstanceTcIndex);
		myBldr.add("TsIndex", testCaseInstanceTsIndex);
		return myBldr.getList();
	}

	@Override
	public TclObject getAttribute(final TclJavaObjectRef pRef) throws TclException
	{
		/** Attributes */
		final String myAttr = pRef.name.toLowerCase();
		// A step has no child objects, so a children query returns an empty string rather than an
		// error.
		if (myAttr.equals("children") || myAttr.startsWith("children-"))
		{
			return TclString.newInstance("");
		}
		else if (myAttr.equals("tsindex"))
		{
			return TclUtil.CreatePair("TsIndex", testCaseInstanceTsIndex);
		}
		else if (myAttr.equals("tcindex"))
		{
			return TclUtil.CreatePair("TcIndex", testCaseInstanceTcIndex);
		}
		else if (myAttr.equals("predecessortsindex"))
		{
			return TclUtil.CreatePair("PredecessorTsIndex", predecessorTsIndex);
		}
		else if (myAttr.equals("predecessortcindex"))
		{
			return TclUtil.CreatePair("PredecessorTcIndex", predecessorTcIndex);
		}
		else if (myAttr.equals("predecessorstate"))
		{
			return TclUtil.CreatePair("PredecessorState", predecessorState);
		}
		else if (myAttr.equals("tcactivity"))
		{
			return TclUtil.CreatePair("TcActivity", activity);
		}
		else if (myAttr.equals("delaysec"))
		{
			return TclUtil.CreatePair("DelaySec", delaySec);
		}
		else
		{
			throw TclUtil.UnknownAttribute("Step", myAttr);
		}
	}

	@Override
	public final String toString()
	{
		// Example: "TC: 1:2 ACT: Start PRED: 1:1 ST: RUNNING DEL5"; DEL is followed directly by
		// the seconds, with no separator.
		return "TC: " + testCaseInstanceTsIndex + ":" + testCaseInstanceTcIndex + " ACT: " + activity + " PRED: " + predecessorTsIndex + ":" + predecessorTcIndex + " ST: " + predecessorState + " DEL" + delaySec;
	}
}
