/*
 * Holds a named group of measurements for one tab, with a name built from ts, tc and tab: ts 2, tc
 * 7 and tab "A" give "TS2_TC7_A".
 */
package com.minobex.sp.product.coast.comm.meas;

import java.util.List;

public class SpreadsheetTable
{
	public final String name;

	public final String tab;
	public final int ts;
	public final int tc;
	
	public final List<Measurement> measurements;

	SpreadsheetTable(String tab, int ts, int tc, List<Measurement> measurements)
    {
		this.tc = tc;
		this.ts = ts;
        this.tab = tab;

        this.measurements = measurements;
        this.name = "TS" + this.ts + "_TC" + this.tc + "_" + this.tab;
    }

}
