package com.jalririx.ls.oran.simnovator.info;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;

import java.util.Objects;

/**
 * Power Time defines the power-on and power-off timing in sec
 * - Minimum => 0
 * - Maximum => 4294967295
 * - powerOnTime: Default => 75 sec
 */
public class PowerTime 
{
	/**
	 * <pre>
	 * powerOnTime=(sec)
	 * - Minimum => 0
	 * - Maximum => 4294967295
	 * - Default => 75
	 * </pre>
	 */
	public Long powerOnTime;

	/**
	 * <pre>
	 * powerOffTime=(sec)
	 * - Minimum => 0
	 * - Maximum => 4294967295
	 * - Default => No Default
	 * </pre>
	 */
	public Long powerOffTime;

	public PowerTime() 
	{
		powerOnTime = Long.valueOf(75);
		powerOffTime = null;
	}
	
	/**
	 * @param time an PowerTime object to initialize the settings from
	 */
	public PowerTime(PowerTime time) 
	{
		// This fails if time is null. Both fields are Long values and are copied by reference.
		copyFrom(time);
	}

	/**
	 * @param time an PowerTime object to copy the values from
	 */
	public void copyFrom(PowerTime time)
	{
		this.powerOnTime = time.powerOnTime;
		this.powerOffTime = time.powerOffTime;
	}

	/**
	 * @return null on success, otherwise an error-message
	 */
	public String validate()
	{
		// powerOnTime is required, while powerOffTime may be null. Both fields, when present, must
		// lie in 0..MAX_UINT32.
		if (this.powerOnTime == null || this.powerOnTime < 0 || this.powerOnTime > LongTextField.MAX_UINT32)
		{ 
			return Strings.GTEandLTE("powerOnTime", "0", String.valueOf(LongTextField.MAX_UINT32));
		}
		
		// A null powerOffTime is valid. This is the value the no-arg constructor leaves, and
		// PowerCycleConfig passes it for CAPACITY.
		if (this.powerOffTime != null && (this.powerOffTime < 0 || this.powerOffTime > LongTextField.MAX_UINT32))
		{ 
			return Strings.GTEandLTE("powerOffTime", "0", String.valueOf(LongTextField.MAX_UINT32));
		}

		return null;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof PowerTime)
		{
			PowerTime rhs = (PowerTime)obj;
			// Both fields are compared with null-safe equality, so two null powerOffTime values
			// count as equal.
			if (Objects.equals(this.powerOffTime, rhs.powerOffTime) && Objects.equals(this.powerOnTime, rhs.powerOnTime))
			{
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

		sb.append("\"powerOnTime\":");
		sb.append(this.powerOnTime);
		sb.append(',');

		sb.append("\"powerOffTime\":");
		sb.append(this.powerOffTime);

		sb.append('}');
		return sb.toString();
	}
}
