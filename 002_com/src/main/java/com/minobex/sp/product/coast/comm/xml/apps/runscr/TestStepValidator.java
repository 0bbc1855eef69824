/*
 * Checks an ordered array of test steps against a per-test-case state machine. The constructor
 * creates one holder for each session/test-case pair named by a step's activity or predecessor and
 * picks its starting state. validate() then replays the steps in order: it checks each activity
 * against the current state, checks each predecessor state against what the current state may
 * reach, and enforces loop markers. validate(MasterSessionInfo) first checks every step's indices
 * against the session data and then runs the same replay. Holder states are changed by the replay
 * and never reset, so a second validate call starts from the states the first one left.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.util.HashMap;
import java.util.Iterator;

public class TestStepValidator
{
	/**
	 * Local aliases so the state tables below can refer to states and activities by position.
	 */
	private static final String[] STATES = ScriptInfo.ALL_STATES;

	private static final String[] ACTS = ScriptInfo.BASIC_ACTIVITIES;

	/**
	 * Upper bound on the step count, enforced in the constructor; with 601 steps the exception
	 * reports step index 599.
	 */
	public static final int MAX_NUM_STEPS = 600;

	/**
	 * Maps the key "ts-tc" (for example "1-12") to the TcHolder for that pair; the dash keeps
	 * "1-12" apart from "11-2".
	 */
	private final HashMap tcs = new HashMap();
	
	/**
	 * The caller's array reference is stored as is, so later changes to it are seen by validate.
	 */
	private final TestStep[] steps;
	
    // ////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////

	public TestStepValidator(TestStep[] steps) throws ValidationException
    {
        // Reject a null array up front, before any holder is built.
        if (steps == null)
        {
            throw new NullPointerException("steps is null");
        }
        else
        {
            this.steps = steps;
        }
        
		if (this.steps.length > MAX_NUM_STEPS)
			throw new ValidationException(this.steps[MAX_NUM_STEPS -1], MAX_NUM_STEPS -1, "Maximum number of steps (" + MAX_NUM_STEPS + ") reached");

		for(int i = 0; i < this.steps.length; i++)
		{
			int loopStart = -1, loopEnd = -1;
			
			// The tc index is already known to be at least 0 here, so the check below can only
			// fail on a negative ts index.
			if (this.steps[i].getActivity().length() > 0 && this.steps[i].getTestCaseInstanceTcIndex() >= 0)
			{
				int tc = this.steps[i].getTestCaseInstanceTcIndex();
				int ts = this.steps[i].getTestCaseInstanceTsIndex();
				
				if (tc <= -1 || ts <= -1)
					throw new ValidationException(this.steps[i], i, "Has an invalid test case for activity");
								
				final String key = "" + ts + "-" + tc;
				
				TcHolder tch = (TcHolder) tcs.get(key);
				
				if (null == tch)
				{
					tch = new TcHolder(ts, tc);
					tcs.put(key, tch);
				}
									
				// A holder still in its initial state takes its starting state from the first
				// activity that matches ACTS[1] or ACTS[2], so replay can begin mid-cycle. Once
				// changed, the state is not adjusted again here.
				if (tch.state.equals(STATES[2]))
				{
					final String act = this.steps[i].getActivity();
					
					if (act.equals(ACTS[1]))
						tch.state = STATES[0];
					else if (act.equals(ACTS[2]))
						tch.state = STATES[1];
				}
			}
			
			// Predecessor pairs are registered without changing their state, so validate can
			// always find a holder for them.
			if (this.steps[i].getPredecessorState().length() > 0 && this.steps[i].getPredecessorTcIndex() >= 0)
			{								
				final int tc = this.steps[i].getPredecessorTcIndex();
				final int ts = this.steps[i].getPredecessorTsIndex();

				if (tc <= -1 || ts <= -1)
					throw new ValidationException(this.steps[i], i, "Has an invalid predecessor test case");
				
				final String key = "" + ts + "-" + tc;
				
				TcHolder tch = (TcHolder) tcs.get(key);

				if (null == tch)
				{
					tch = new TcHolder(ts, tc);
					tcs.put(key, tch);
				}
			}
		}
    }
	
	public final void validate() throws ValidationException
	{		
		// Set to false by any predecessor, loop marker or other non-empty step type, and not set
		// back to true in this loop.
		boolean emptyStep = true;
		int loopStart = -1, loopEnd = -1;
		
		for(int i = 0; i < this.steps.length; i++)
		{
			int tc, ts;
			int check_tc = -1, check_ts = -1;
			
			if (this.steps[i].getPredecessorState().length() > 0 && this.steps[i].getPredecessorTcIndex() >= 0)
			{								
				check_tc = tc = this.steps[i].getPredecessorTcIndex();
				check_ts = ts = this.steps[i].getPredecessorTsIndex();
				
				emptyStep = false;
				String key = "" + ts + "-" + tc;
				
				// The holder exists because the constructor registered every pair under this same
				// condition. A step that names both a predecessor and an activity checks and
				// applies the predecessor state first.
				TcHolder tch = (TcHolder) tcs.get(key);
				if (!isValidExpectedState(tch.state, this.steps[i].getPredecessorState()))
								throw new ValidationException(this.steps[i], i, "Predecessor is not expected to reach state " + this.steps[i].getPredecessorState() + " at this step");

				tch.state = this.steps[i].getPredecessorState();
			}
			
			if (this.steps[i].getActivity().length() > 0 && this.steps[i].getTestCaseInstanceTcIndex() >= 0)
			{
				tc = this.steps[i].getTestCaseInstanceTcIndex();
				ts = this.steps[i].getTestCaseInstanceTsIndex();
								
				String key = "" + ts + "-" + tc;
				TcHolder tch = (TcHolder) tcs.get(key);
				
				// The activity must be allowed in the pair's current state. The pair then moves to
				// the state that activity leads to, and the count of activities since the last
				// loop start grows by one.
				if (!isValidActivity(tch.state, this.steps[i].getActivity()))
								throw new ValidationException(this.steps[i], i, "Activity, " + this.steps[i].getActivity() +
										", is not allowed at this time because the test case is expected to be in state, " + tch.state);
								
				tch.state = this.getNextState(this.steps[i].getActivity());				
                tch.state_cnt++;
			}
			
			// A tc index of -2 marks a loop start and -3 a loop end. A loop start resets every
			// holder's activity count to zero.
			if (this.steps[i].getTestCaseInstanceTcIndex() == -2)
			{
				emptyStep = false;
				loopStart = i; // Loop start marker
				for(Iterator it = tcs.values().iterator(); it.hasNext(); )
					((TcHolder) it.next()).state_cnt = 0;
			}
			else if (this.steps[i].getTestCaseInstanceTcIndex() == -3)
			{
				emptyStep = false;
				loopEnd = i;
				if (loopStart == -1)
					throw new ValidationException(this.steps[i], i, "Loop end without a matching loop start");
				
				for(Iterator it = tcs.values().iterator(); it.hasNext(); )
				{
					TcHolder tch = (TcHolder) it.next();
				    // Four activities make one full cycle back to the starting state: ACTS[1] from
				    // STATES[0] to STATES[1], ACTS[2] to STATES[2], ACTS[3] to STATES[5], then,
				    // after a predecessor step reaches STATES[6], ACTS[4] back to STATES[0]. Any
				    // count other than 0 or 4 means the pair ends the loop in a different state.
				    if (tch.state_cnt != 0 && tch.state_cnt != 4)
				    {
				        throw new ValidationException(this.steps[i], i, "The Loop that ends at step " + i + " (0-based index) is invalid because the test case ts" +
				                tch.ts + "::tc" + tch.tc + " does not end the loop in the same state it started.");				        
				    }
				}
			}
			else if (this.steps[i].getTestCaseInstanceTcIndex() == -1 || this.steps[i].getTestCaseInstanceTcIndex() == -1)
			{
			}
			else
			{
				emptyStep = false;
			}
			
			if (emptyStep)
				throw new ValidationException(this.steps[i], i, "Empty step, no test case, predecessor or other step type indicated");
		}

		// A loop start that is still open when the steps run out is reported at the start marker's
		// index.
		if (loopStart > -1 && loopEnd == -1)
			throw new ValidationException(this.steps[loopStart], loopStart, "Loop start without a matchin loop end");

	
	}
	
	/**
	 * Each rule is an else-if, so only the first broken rule per step is reported. Steps are read
	 * from msi by the same index as this.steps, so msi must have an entry for every index.
	 * Negative ts/tc values must match pairwise (for example -2/-2 for a loop start), and
	 * predecessor pairs are either both -1 or a real session and test case.
	 */
	public final void validate(MasterSessionInfo msi) throws ValidationException
	{
		for(int i = 0; i < this.steps.length; i++)
		{
			final int tcIs = msi.getSteps().get(i).getTestCaseInstanceTcIndex();
			final int tsIs = msi.getSteps().get(i).getTestCaseInstanceTsIndex();
			
			final int predecessorTc = msi.getSteps().get(i).getPredecessorTcIndex();
			final int predecessorTs = msi.getSteps().get(i).getPredecessorTsIndex();
			
			if (tsIs >= msi.getSessions().size() || tsIs < -4)
				throw new ValidationException(this.steps[i], i, "TsIndex (" + tsIs + ") must be between -4 and " + (msi.getSessions().size() - 1) + " (max TS index)");
			else if (tsIs >= 0 && tcIs >= msi.getSessions().get(tsIs).getTestCases().size())
				throw new ValidationException(this.steps[i], i, "TcIndex (" + tcIs + ") must be between -4 and " + (msi.getSessions().get(tsIs).getTestCases().size() -1) + " (max TC index)");
			else if (tsIs < 0 && (tcIs >= 0 || tcIs < -4))
				throw new ValidationException(this.steps[i], i, "TcIndex (" + tcIs + ") must be a valid TC index >= 0 when TsIndex > -1");
			else if (tsIs >= 0 && tcIs < 0)
				throw new ValidationException(this.steps[i], i, "TcIndex (" + tcIs + ") must equal TsIndex if either value is < 0, representing Wait or Loop");
			else if (tcIs < 0 && tcIs != tsIs)
				throw new ValidationException(this.steps[i], i, "TcIndex (" + tcIs + ") must equal TsIndex if either value is < 0, representing Wait or Loop");
			else if (predecessorTs >= msi.getSessions().size() || predecessorTs < -1)
				throw new ValidationException(this.steps[i], i, "predecessorTsIndex (" + predecessorTs + ") must be between -1 and " + (msi.getSessions().size() - 1) + " (max TS index)");
			else if (predecessorTs >= 0 && predecessorTc < 0)
				throw new ValidationException(this.steps[i], i, "predecessorTcIndex (" + predecessorTc + ") must be a valid TC index >= 0 when predecessorTsIndex > -1");
			else if (predecessorTs >= 0 && predecessorTc >= msi.getSessions().get(predecessorTs).getTestCases().size())
				throw new ValidationException(this.steps[i], i, "predecessorTcIndex (" + predecessorTc + ") must be between -1 and " + (msi.getSessions().get(predecessorTs).getTestCases().size() -1) + " (max TC index)");
			else if ((predecessorTs == -1 || predecessorTc == -1) && predecessorTc != predecessorTs)
				throw new ValidationException(this.steps[i], i, "predecessorTcIndex (" + predecessorTc + ") must equal predecessorTsIndex when either is -1");
		}
	
		// The structural replay runs only after every step's indices have passed the checks above.
		this.validate();
	}
			
	/**
	 * Decides whether a predecessor state may be expected from the pair's current state. STATES[2]
	 * may reach 2, 4 or 6; STATES[4] may reach 4 or 6; STATES[5] may reach 5 or 6; STATES[6] may
	 * reach only itself. Any other state accepts an equal state or STATES[3]. For example,
	 * STATES[5] with expected STATES[3] is rejected because the STATES[5] branch is taken first.
	 */
	private final boolean isValidExpectedState(String state, String expectedState)
	{
		boolean valid = false;
		
		if (state.equals(STATES[2]))
		{
			if (expectedState.equals(STATES[2]) ||
				expectedState.equals(STATES[4]) ||
				expectedState.equals(STATES[6]))
				valid = true;
		}
		else if (state.equals(STATES[4]))
		{
			if (expectedState.equals(STATES[4]) ||
				expectedState.equals(STATES[6]))
				valid = true;
		}
		else if (state.equals(STATES[5]))
		{
			if (expectedState.equals(STATES[6]) ||
				expectedState.equals(STATES[5]))
				valid = true;
		}
		else if (state.equals(STATES[6]))
		{
			if (expectedState.equals(STATES[6]))
				valid = true;
		}
		else if (state.equals(expectedState))
		{
			valid = true;
		}
		else if (expectedState.equals(STATES[3]))
		{
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * The comparison ignores case here, as it does in getNextState.
	 */
	private final boolean isValidActivity(String state, String activity)
	{
		boolean valid = false;
		
		if (state.equals(STATES[0]))
		{
			if (activity.equalsIgnoreCase(ACTS[1]))
				valid = true;
		}
		else if (state.equals(STATES[1]))
		{
			if (activity.equalsIgnoreCase(ACTS[2]))
				valid = true;
		}
		else if (state.equals(STATES[2]))
		{
			if (activity.equalsIgnoreCase(ACTS[3]))
				valid = true;
		}
		else if (state.equals(STATES[4]))
		{
			if (activity.equalsIgnoreCase(ACTS[3]))
				valid = true;
		}
		else if (state.equals(STATES[6]))
		{
			if (activity.equalsIgnoreCase(ACTS[4]))
				valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Maps each activity to the state it leaves the pair in, and returns null for an activity that
	 * matches none of ACTS[1] to ACTS[4].
	 */
	private final String getNextState(String activity)
	{
		String nextState = null;
		
		if (activity.equalsIgnoreCase(ACTS[1]))
			nextState = STATES[1];
		else if (activity.equalsIgnoreCase(ACTS[2]))
			nextState = STATES[2];
		else if (activity.equalsIgnoreCase(ACTS[3]))
			nextState = STATES[5];
		else if (activity.equalsIgnoreCase(ACTS[4]))
			nextState = STATES[0];
		
		return nextState;
	}
	
	/**
	 * Replay state for one session/test-case pair. It starts in STATES[2] and counts activities
	 * since the last loop start.
	 */
	private static class TcHolder
	{
		int ts;
		int tc;
		int state_cnt;
		String state = ScriptInfo.ALL_STATES[2];

		TcHolder(int ts, int tc)
		{
			this.ts = ts;
			this.tc = tc;
		}
	}
	
	/**
	 * Carries the failing step and its 0-based index with the message. It is an inner class, so it
	 * can only be created from within a validator instance.
	 */
	public class ValidationException extends Exception
	{
		private final TestStep step;
		private final int index;
		
		ValidationException(TestStep step, int index, String msg)
		{
			super(msg);
			this.step = step;
			this.index = index;
		}
		
		public TestStep getStep() {
			return step;
		}
		
		public int getIndex() {
			return index;
		}
	}
}
