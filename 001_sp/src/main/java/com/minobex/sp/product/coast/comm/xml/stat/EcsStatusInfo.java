/*
 * Holds the status of one run: its id, name, the ts and tc counters, a type that is POLQA or PEVQ,
 * and the total and hourly ECS consumed. The fields are package-private, so EcsStatusElement reads
 * and fills them directly, while other code uses the getters, setters and the all-fields
 * constructor.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

public final class EcsStatusInfo
{
    public static final String POLQA = "olqa";
    public static final String PEVQ = "evq";

    int runId;
    /**
     * Defaults to the empty string, but EcsStatusElement stores null here when the n attribute is
     * missing.
     */
    String runName = "";
    int ts;
    int tc;
	String type = POLQA;
    float totalEcsConsumed; // The accumulated total ECS consumed for this run.
	float ecsThisHour; 	// The ECS consumed this current hour.

    public EcsStatusInfo()
    {

    }

	public EcsStatusInfo(int runId, String runName, int ts, int tc, String type, float totalEcsConsumed, float ecsThisHour)
    {
        this.runId = runId;
        this.runName = runName;
        this.ts = ts;
        this.tc = tc;
        this.type = type;
	    this.totalEcsConsumed = totalEcsConsumed;
	    this.ecsThisHour = ecsThisHour;
    }

    public int getRunId()
    {
        return runId;
    }

    public String getRunName()
    {
        return runName;
    }

	public String getType()
	{
		return type;
	}

    public int getTs()
    {
        return ts;
    }

    public int getTc()
    {
        return tc;
    }

	public float getTotalEcsConsumed()
	{
		return totalEcsConsumed;
	}

	public float getEcsThisHour()
	{
		return ecsThisHour;
	}

    public void setRunId(int runId)
    {
        this.runId = runId;
    }

    public void setRunName(String runName)
    {
        this.runName = runName;
    }

	public void setType(String type)
	{
		this.type = type;
	}

    public void setTs(int ts)
    {
        this.ts = ts;
    }

    public void setTc(int tc)
    {
        this.tc = tc;
    }

	public void setTotalEcsConsumed(float totalEcsConsumed)
	{
		this.totalEcsConsumed = totalEcsConsumed;
	}

	public void setEcsThisHour(float ecsThisHour)
	{
		this.ecsThisHour = ecsThisHour;
	}

    @Override
    public final String toString()
    {
        // Leaves out the type and the hourly value. For example, run 7 named x with ts 2, tc 3 and
        // total 1.5 prints "(7) x:TS2::TC3 - TotalConsumed = 1.5".
        return "("  + runId + ") " + runName + ":TS" + ts + "::TC" + tc + " - TotalConsumed = " + totalEcsConsumed;
    }

	public final void update(EcsStatusInfo ecsStatusInfo)
	{

	}
}
