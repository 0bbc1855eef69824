package com.jalririx.ls.oran.simnovator.info;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/* Power Cycle Configuration Info */
public class PowerCycleConfig
{
	public static final Long[] NUM_PROFILES = { Long.valueOf(1), Long.valueOf(2), Long.valueOf(3), Long.valueOf(4), Long.valueOf(5), Long.valueOf(6), Long.valueOf(7), Long.valueOf(8), Long.valueOf(9), Long.valueOf(10), Long.valueOf(11), Long.valueOf(12), Long.valueOf(13), Long.valueOf(14), Long.valueOf(15) };
	public static final int MAX_PROFILES = NUM_PROFILES.length;

	// Test Activity
	public static final String CAPACITY = "Capacity";
	public static final String SESSION_LOADING = "Session Loading";
	public static final String CUSTOM = "Custom";
	public static final String[] TEST_ACTIVITY = { CAPACITY, SESSION_LOADING, CUSTOM };

	/**
	 * Power Cycle
	 */
	public ArrayList<PowerCycle> profiles;

	// Simotron Test Activity Parameters

	/**
	 * <pre>
	 * testActivity
	 * - Allowed => {@code CAPACITY}, {@code SESSION_LOADING}, {@code CUSTOM}
	 * - Default => No default
	 * </pre>
	 */
	public String testActivity;

	/**
	 * <pre>
	 * activationRate=(units/sec)
	 * - Ex: 1/2 = 0.5, 1/3 = 0.33333, 1/4 = 0.25, etc.
	 * - Minimum => 0.00001
	 * - Maximum => 4294967295
	 * - Default => 1.0
	 * </pre>
	 */
	public Double activationRate;

	/**
	 * <pre>
	 * testDuration=(sec)
	 * - Minimum => 0
	 * - Maximum => 4294967295
	 * - Default => 75
	 * </pre>
	 */
	public Long testDuration;

	/**
	 * <pre>
	 * totalExecutions
	 * - Minimum => 0
	 * - Maximum => 4294967295
	 * - Default => 10
	 * </pre>
	 */
	public Long totalExecutions;

	/**
	 * <pre>
	 * holdTime=(sec)
	 * - Minimum => 0
	 * - Maximum => 4294967295
	 * - Default => 75
	 * </pre>
	 */
	public Long holdTime;

	/**
	 * <pre>
	 * pendingTime=(sec)
	 * - Minimum => 0
	 * - Maximum => 4294967295
	 * - Default => 75
	 * </pre>
	 */
	public Long pendingTime;

	/**
	 * <pre>
	 * totalDuration
	 * - Default => 0
	 * </pre>
	 */
	public Long totalDuration;

	/**
	 * The defaults match the documented field defaults. testActivity stays null, so validate fails
	 * until it is set.
	 */
	public PowerCycleConfig()
	{
		profiles = new ArrayList<>();
		testActivity = null;
		activationRate = 1.0;
		testDuration = Long.valueOf(75);
		totalExecutions = Long.valueOf(10);
		holdTime = Long.valueOf(75);
		pendingTime = Long.valueOf(75);
		totalDuration = 0L;
	}

	/**
	 * Set Power Cycle Info based on Test Activity Info
	 */
	public void setPowerCycleFromTestActivity()
	{
		if (CAPACITY.equals(testActivity))
		{
			profiles.clear();
			profiles.add(new PowerCycle());
			profiles.get(0).setAttachDelay(0L);
			// Rates below 1 become staggered with one attach every round(1/rate) seconds; for
			// example, 0.25 gives a stagger of 4. Rates of 1 and above become bursty with attach
			// rate round(rate); for example, 2.6 gives 3. This throws if activationRate is null.
			if (activationRate < 1.0)
			{
				profiles.get(0).setAttachType("staggered");
				profiles.get(0).setStaggerTime(Math.round(1.0/activationRate));
				profiles.get(0).setAttachRate(1L);
			}
			else
			{
				profiles.get(0).setAttachType("bursty");
				profiles.get(0).setAttachRate(Math.round(activationRate));
				profiles.get(0).setStaggerTime(null);
			}
			profiles.get(0).setLoopProfile("disable");
			profiles.get(0).setTotalTestDuration(null);
			profiles.get(0).setNoOfPowerOnCycles(null);
			profiles.get(0).setPowerTime(testDuration, null);
			// Group index 0 is the only entry for the single generated profile.
			profiles.get(0).subscriberGroup = new ArrayList<Long>();
			profiles.get(0).subscriberGroup.add(Long.valueOf(0));			
		}
		else if (SESSION_LOADING.equals(testActivity))
		{
			profiles.clear();
			profiles.add(new PowerCycle());
			profiles.get(0).setAttachDelay(0L);
			if (activationRate < 1.0)
			{
				profiles.get(0).setAttachType("staggered");
				profiles.get(0).setStaggerTime(Math.round(1.0/activationRate));
				profiles.get(0).setAttachRate(1L);
			}
			else
			{
				profiles.get(0).setAttachType("bursty");
				profiles.get(0).setAttachRate(Math.round(activationRate));
				profiles.get(0).setStaggerTime(null);
			}
			profiles.get(0).setLoopProfile("count");
			profiles.get(0).setTotalTestDuration(null);
			profiles.get(0).setNoOfPowerOnCycles(totalExecutions);
			profiles.get(0).setPowerTime(holdTime, pendingTime);
			profiles.get(0).subscriberGroup = new ArrayList<Long>();
			profiles.get(0).subscriberGroup.add(Long.valueOf(0));			
		}
		
		// The activity parameters are cleared even when testActivity matches neither case, so a
		// second call will not rebuild the profiles. totalDuration and profiles are kept.
		activationRate = null;
		holdTime = null;
		pendingTime = null;
		testActivity = null;
		testDuration = null;
		totalExecutions = null;
	}

	/**
	 * @param pcfg an PowerCycleConfig object to copy from
	 */
	public PowerCycleConfig(PowerCycleConfig pcfg) 
	{
		copyFrom(pcfg);
	}

	/**
	 * @param pcfg an PowerCycleConfig object to copy the values from
	 */
	public void copyFrom(PowerCycleConfig pcfg)
	{
		this.profiles = new ArrayList<PowerCycle>();
		// Each profile is deep-copied, so the two configs never share PowerCycle instances. pcfg
		// and its profiles list must be non-null.
		for (PowerCycle pc : pcfg.profiles) this.profiles.add(new PowerCycle(pc));

		// Simotron Test Activity Parameters
		this.testActivity = pcfg.testActivity;
		this.activationRate = pcfg.activationRate;
		this.testDuration = pcfg.testDuration;
		this.totalExecutions = pcfg.totalExecutions;
		this.holdTime = pcfg.holdTime;
		this.pendingTime = pcfg.pendingTime;
		this.totalDuration = pcfg.totalDuration;
	}

	/**
	 * @param max maximum number of subscribers
	 * @return null on success, otherwise an error-message
	 */
	public String validate(int max)
	{
		Set<Long> set = new HashSet<Long>(); //Keep track of the subscriber values
		String err = null;
		// A null or unknown activity produces an error here, and the profile checks are skipped.
		if (this.testActivity == null || !Strings.Contains(TEST_ACTIVITY, this.testActivity))
			{ err = Strings.OneOf("testActivityType", TEST_ACTIVITY); }
		else if (!CAPACITY.equals(this.testActivity) && !SESSION_LOADING.equals(this.testActivity))
		{
			if (profiles.size() == 0 || profiles.size() > MAX_PROFILES) 
			{ 
				err = Strings.GTEandLTE("powerCycleConfig.profiles.size()", "1", String.valueOf(MAX_PROFILES));
			}
			else
			{
				if (this.testActivity.equals(CAPACITY))
				{
					if (this.testDuration == null || this.testDuration < 0 || this.testDuration > LongTextField.MAX_UINT32)
					{ 
						return Strings.GTEandLTE("testDuration", "0", String.valueOf(LongTextField.MAX_UINT32));
					}
				}
				else if (this.testActivity.equals(SESSION_LOADING))
				{
					if (this.totalExecutions == null || this.totalExecutions < 0 || this.totalExecutions > LongTextField.MAX_UINT32)
					{ 
						return Strings.GTEandLTE("totalExecutions", "0", String.valueOf(LongTextField.MAX_UINT32));
					}
					if (this.holdTime == null || this.holdTime < 0 || this.holdTime > LongTextField.MAX_UINT32)
					{ 
						return Strings.GTEandLTE("holdTime", "0", String.valueOf(LongTextField.MAX_UINT32));
					}
					if (this.pendingTime == null || this.pendingTime < 0 || this.pendingTime > LongTextField.MAX_UINT32)
					{ 
						return Strings.GTEandLTE("pendingTime", "0", String.valueOf(LongTextField.MAX_UINT32));
					}
				}

				//this is to make sure each of the profile is valid
				for (int i = 0; i < profiles.size(); i++) {
					try {
						err = profiles.get(i).validate();
					} catch (Exception e) {
						// A validation exception is turned into an error string that carries the
						// profile index, so it is never thrown to the caller.
						return "powerCycleConfig.profiles(" + i + ")." + e;
					}
					if (err != null) return "powerCycleConfig.profiles(" + i + ")." + err;

					//if there is just one profile then OK
					//else the profile index(subscriberGroup) should be unique for each
					if (profiles.size() == 1) {
						if (profiles.get(i).subscriberGroup.isEmpty())
							return "Error: Invalid Profile Range Selection";
						else if (profiles.get(i).subscriberGroup.size() == 1 && profiles.size() != max)
							return "Error: Either 'Apply To All' Profile Range can be selected for a single Profile OR match the Number of Profiles with Number of Subscribers";
					} else {
						// With several profiles, the count must equal max, and each profile must
						// name exactly one group index in 0..max-1. The set rejects an index that is
						// used twice. Error messages show the index plus 1.
						if (profiles.size() != max) {
							return "Error: The Number of Profiles do not match with Number of Subscribers";
						} else if (profiles.get(i).subscriberGroup.size() != 1) {
							return "Error: Profile Range cannot be selected 'Apply To All' for multiple profiles";
						} else if(profiles.get(i).subscriberGroup.get(0)<0 || profiles.get(i).subscriberGroup.get(0)>=max) {
							return "Error: Invalid Profile Range Selection";
						} else if (set.contains(profiles.get(i).subscriberGroup.get(0))) {
							return "Error: The Profile Range : Range#"+(profiles.get(i).subscriberGroup.get(0)+1)+" has already been selected for another Profile";
						}
						set.add(profiles.get(i).subscriberGroup.get(0));
					}
				}
			}
		}
		else
		{
			// The first branch covers CAPACITY and SESSION_LOADING; only activationRate is checked
			// here.
			if (this.activationRate == null || this.activationRate < 0.00001 || this.activationRate > LongTextField.MAX_UINT32)
			{ 
				err = Strings.GTEandLTE("activationRate", "0.00001", String.valueOf(LongTextField.MAX_UINT32));
			}
			else
			{
				// Ensure all reciprocals of integers greater than 1 that are integers and the reciprocal is < 1 can be exactly specified.
				// For example: 1/3 = 0.33333, 1/4 = 0.25, etc. (What about 1/7 = 0.142857142857142857142857142857142857?)
				// All reciprocals that are converted to 5 places should also work in the backend.
				this.activationRate = Math.round(this.activationRate * 100000)/100000.0;

				err = checkReciprocalRate(this.activationRate);
			}
		}

		return err;
	}

	/**
	 * Only activation rates less than 1 are checked: the reciprocal is rounded to the nearest
	 * integer (0.25 gives 4, 0.33333 gives 3), and the rate rebuilt from that integer must match
	 * the given one within 0.00001.
	 * @return null when it does, or for a rate of 1 or more, otherwise an error-message
	 */
	public static String checkReciprocalRate(double activationRate)
	{
		if (activationRate < 1.0)
		{
			int recip = (int)Math.round(1.0/activationRate);
			if (recip > 0)
			{
				double integerRate = 1.0/(double)recip;
				if (Math.abs(integerRate - activationRate) > 0.00001)
				{
					return "Activation Rate < 1.0 must be the reciprocal of an integer, e.g. 0.5->2, .33333->3, .25->4.";
				}
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof PowerCycleConfig)
		{
			PowerCycleConfig rhs = (PowerCycleConfig)obj;
			if (Objects.equals(testActivity, rhs.testActivity) && Objects.equals(activationRate, rhs.activationRate) && Objects.equals(testDuration, rhs.testDuration) && 
					Objects.equals(totalExecutions, rhs.totalExecutions) && Objects.equals(holdTime, rhs.holdTime) && Objects.equals(pendingTime, rhs.pendingTime) &&
					Objects.equals(totalDuration, rhs.totalDuration))
			{
				// Profiles are compared only for CUSTOM. For the other activities, two configs
				// with different profiles still count as equal. hashCode is not overridden to
				// match.
				if (Objects.equals(CUSTOM, testActivity) && !Objects.equals(profiles, rhs.profiles))
				{
					return false;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() 
	{ //NOSONAR
		StringBuilder sb = new StringBuilder(); //NOSONAR
		sb.append('{');

		sb.append("\"profiles\":");
		sb.append(this.profiles);
		sb.append(',');

		sb.append("\"testActivity\":");
		sb.append(this.testActivity);
		sb.append(',');

		sb.append("\"activationRate\":");
		sb.append(this.activationRate);
		sb.append(',');

		sb.append("\"testDuration\":");
		sb.append(this.testDuration);
		sb.append(',');

		sb.append("\"totalExecutions\":");
		sb.append(this.totalExecutions);
		sb.append(',');

		sb.append("\"holdTime\":");
		sb.append(this.holdTime);
		sb.append(',');

		sb.append("\"pendingTime\":");
		sb.append(this.pendingTime);
		sb.append(',');

		sb.append("\"totalDuration\":");
		sb.append(this.totalDuration);

		sb.append('}');
		return sb.toString();
	}
}
