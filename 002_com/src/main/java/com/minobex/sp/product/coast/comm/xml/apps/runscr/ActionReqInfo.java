package com.minobex.sp.product.coast.comm.xml.apps.runscr;

/**
 * Holds the id, run id, verb and help text of an action request; verb and help text are never
 * null.
 */
public class ActionReqInfo
{
	private int id;
	private int runId;
	private String verb;
	private String helpText;

	/**
	 * Defaults are zero ids and empty strings, so the getters never return null.
	 */
	public ActionReqInfo()
	{
		id = 0;
		runId = 0;
		verb = "";
		helpText = "";
	}

	/**
	 * Class constructor.
	 * 
	 * @param aId the identifier
	 * @param aRunId the run identifier
	 * @param aVerb the verb
	 * @param aHelpText the help text for the verb
	 * @throws NullPointerException if the given verb or help text is null
	 */
	public ActionReqInfo(int aId, int aRunId, String aVerb, String aHelpText) 
	{
		if(null == aVerb)
		{
			throw new NullPointerException("verb is null");
		}
		if(null == aHelpText)
		{
			throw new NullPointerException("help text is null");
		}

		id = aId;
		runId = aRunId;
		verb = aVerb;
		helpText = aHelpText;
	}

	public int getId()
	{
		return id;
	}

	public int getRunId()
	{
		return runId;
	}

	public String getVerb()
	{
		return verb;
	}

	public String getHelpText()
	{
		return helpText;
	}

	public void setId(int aId)
	{
		id = aId;
	}

	public void setRunId(int aRunId)
	{
		runId = aRunId;
	}

	/**
	 * Sets the verb.
	 * 
	 * @param aVerb the verb
	 * @throws NullPointerException if the given verb is null
	 */
	public void setVerb(String aVerb)
	{
		if(null == aVerb)
		{
			throw new NullPointerException("verb is null");
		}

		verb = aVerb;
	}

	/**
	 * Sets the help text.
	 * 
	 * @param aHelpText the help text for the verb
	 * @throws NullPointerException if the given help text is null
	 */
	public void setHelpText(String aHelpText)
	{
		if(null == aHelpText)
		{
			throw new NullPointerException("help text is null");
		}

		helpText = aHelpText;
	}

}
