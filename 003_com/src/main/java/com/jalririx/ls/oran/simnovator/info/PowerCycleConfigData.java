package com.jalririx.ls.oran.simnovator.info;

import java.util.Objects;

/* Power Cycle Configuration Info */
public class PowerCycleConfigData
{
	/**
	 * <pre>
	 * Simotron Test Activity Parameters
	 * - Default -> new PowerCycleConfig()
	 * </pre>
	 */
	public PowerCycleConfig powerCycleConfig;

	/**
	 * Constructor
	 */
	public PowerCycleConfigData() 
	{ 
		// This default keeps validate from reporting null on a freshly built instance.
		powerCycleConfig = new PowerCycleConfig();
	}

	/**
	 * @param pcfg an PowerCycleConfigData object to copy from
	 */
	public PowerCycleConfigData(PowerCycleConfigData pcfg) 
	{
		copyFrom(pcfg);
	}

	/**
	 * @param pcfg an PowerCycleConfigData object to copy the values from
	 */
	public void copyFrom(PowerCycleConfigData pcfg)
	{
		// The nested config is deep-copied through the PowerCycleConfig copy constructor, which
		// fails if either pcfg or its powerCycleConfig is null.
		this.powerCycleConfig = new PowerCycleConfig(pcfg.powerCycleConfig);
	}

	/**
	 * @param max maximum number of the subscribers
	 * @return null on success, otherwise an error-message
	 */
	public String validate(int max)
	{
		// A null config is reported as an error message rather than throwing, which keeps the
		// "null means success" contract.
		if (this.powerCycleConfig == null) return "powerCycleConfig cannot be null";
		return this.powerCycleConfig.validate(max);
	}


	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof PowerCycleConfigData)
		{
			PowerCycleConfigData rhs = (PowerCycleConfigData)obj;
			// Equality depends only on the nested config, and a null config on both sides counts
			// as equal.
			if (Objects.equals(this.powerCycleConfig, rhs.powerCycleConfig))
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

		sb.append("\"powerCycleConfig\":");
		sb.append(this.powerCycleConfig);

		sb.append('}');
		return sb.toString();
	}
}
