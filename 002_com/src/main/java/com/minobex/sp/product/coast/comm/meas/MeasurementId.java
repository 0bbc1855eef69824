/*
 * Holds the identifying fields of one measurement (ts and tc indices, tab, name, subtotal,
 * per-interval flag, y-axis and marker flag) and exposes them three ways: as a readable label in
 * toString, as an ls::config command appended by dumpTclConfig, and as Tcl attributes read and
 * written through the TclAccessBase overrides. A value of -1 for ts or tc means unset, and the
 * label and config command leave it out. MeasurementIdElement reads and writes the package-private
 * fields directly when converting to and from XML.
 */
package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.io.Serializable;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class MeasurementId extends TclAccessBase implements Serializable
{
    /**
     * Shared constants built with an empty tab and ts and tc of -1, so toString yields just the
     * name, such as "Elapsed Time". Because equals compares field values, any instance with the
     * same fields equals these.
     */
    public static final MeasurementId ELAPSED_TIME_MEAS_ID = new MeasurementId("", "Elapsed Time");
    public static final MeasurementId ACTUAL_TIME_MEAS_ID = new MeasurementId("", "Actual Time");
    public static final MeasurementId ITERATION_MEAS_ID = new MeasurementId("", "Iteration");

    /** The measurement's id in the run's reports; -1 when not set. */
    int id = -1;
    /**
     * -1 marks ts or tc as unset. toString needs both to be 0 or more before it adds the ts::tc
     * prefix, while dumpTclConfig and the XML writer test each one on its own.
     */
    int ts = -1;
    int tc = -1;
    String tab = "";
    String name = "";
    String subtotal = "";
    /**
     * Read only by toString, where a non-empty label replaces the subtotal text.
     */
    String subtotalLabel = "";
    boolean perInterval = false;
    /**
     * Defaults to 0. The config command, the attribute list and the XML output include it only
     * when it is greater than 0.
     */
    int yAxis;
    boolean useMarkers = false;

    public MeasurementId() {
    	super("MeasurementId");
    }

    public MeasurementId(String tab, String name) {
    	super("MeasurementId");
    	this.tab = tab;
    	this.name = name;
    }

    public MeasurementId(int ts, int tc, String tab, String name, String subtotal, boolean perInterval) {
    	super("MeasurementId");
        this.ts = ts;
        this.tc = tc;
        // Sets tclName, the name reported in the no-children and unknown-attribute errors below.
        this.tclName = "MeasurementCondition";
        this.tab = tab;
        this.name = name;
        this.subtotal = subtotal;
        this.perInterval = perInterval;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public int getTc() {
        return tc;
    }

    public void setTc(int tc) {
        this.tc = tc;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
    	// A null tab is rejected here, unlike setName and the subtotal setters, which turn null
    	// into an empty string; this keeps tab non-null for toString and equals.
    	if (tab == null) throw new NullPointerException("tab is null");
        this.tab = tab;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
    	if (name == null) this.name = "";
    	else this.name = name;
    }

    public String getSubtotalTab() {
        return subtotal;
    }

    public void setSubtotalTab(String subname) {
    	if (subname == null) subtotal = "";
    	else subtotal = subname;
    }
    
    public void setSubtotalLabel(String sublabel) {
    	if (sublabel == null) subtotalLabel = "";
    	else subtotalLabel = sublabel;
    }

    public boolean isPerInterval() {
        return perInterval;
    }

    public void setPerInterval(boolean perInterval) {
        this.perInterval = perInterval;
    }

    public int getYaxis() {
        return yAxis;
    }

    public void setYaxis(int yAxis) {
        this.yAxis = yAxis;
    }

    public boolean usesMarkers() {
        return useMarkers;
    }

    public void setUseMarkers(boolean uses) {
        useMarkers = uses;
    }

    @Override
    public String toString()
    {
    	String res = "";
    	// Example: ts 1, tc 2, tab "Load", subtotal "S" with no label, name "Rate" and perInterval
    	// set give "ts1::tc2::Load::S::Rate (P-I) ". With ts at -1 the whole ts/tc prefix is
    	// dropped.
    	if (ts >= 0 && tc >= 0) res = "ts" + ts + "::tc" + tc + "::";
    	if (tab.length() > 0) {
    		res += tab + "::";
    	}
    	if (subtotal.length() > 0) {
    	    if (subtotalLabel.length() > 0) res += subtotalLabel + "::";
    	    else res += subtotal + "::";
    	}
    	res += name;
    	if (this.perInterval) res += " (P-I)" + " ";

    	return res;
    }

    @Override
    public MeasurementId clone()
    {
        MeasurementId r = new MeasurementId();

        r.ts = this.ts;
        r.tc = this.tc;

        r.tab = this.tab;
        r.name = this.name;
        r.subtotal = this.subtotal;
        r.perInterval = this.perInterval;
        r.yAxis = this.yAxis;
        r.useMarkers = this.useMarkers;

        return r;
    }

    @Override
    public boolean equals(Object other) {
    	// Compares every field except id and subtotalLabel. instanceof also returns false for
    	// null.
    	if (!(other instanceof MeasurementId)) {
    		return false;
    	}
    	MeasurementId mid = (MeasurementId) other;
    	if (mid.tab == null || mid.name == null || mid.subtotal == null) {
    		return false;
    	}
    	return (mid.perInterval == perInterval && mid.ts == ts && mid.tc == tc &&
    			mid.tab.equals(tab) && mid.name.equals(name) && mid.subtotal.equals(subtotal) &&
    			mid.yAxis == yAxis && mid.useMarkers == useMarkers);
    }

    public void dumpTclConfig(String ref, StringBuilder b)
    {
        // Each call appends one line that starts with a newline. -Tab and -Name are always written
        // and escaped for Tcl, and the other options only when set, so ts 0 with tc -1 yields -Ts
        // 0 but no -Tc.
        b.append("\nls::config " + ref);
        if (ts >= 0) b.append(" -Ts " + ts);
        if (tc >= 0) b.append(" -Tc " + tc);
        b.append(" -Tab \"" + XMLHandler.EscapeForTcl(tab) + "\"");
        b.append(" -Name \"" + XMLHandler.EscapeForTcl(name) + "\"");
        if (subtotal.length() > 0) b.append(" -SubtotalTab \"" + XMLHandler.EscapeForTcl(subtotal) + "\"");
        if (perInterval) b.append(" -PerInterval true");
        if (yAxis> 0) b.append(" -Yaxis " + yAxis);
        if (useMarkers) b.append(" -UseMarkers " + this.useMarkers);
    }

	@Override
	public TclObject getAllAttributes() throws TclException {
		TclUtil u = new TclUtil();
		u.add("Name", name);
		if (perInterval) u.add("PerInterval", perInterval);
		if (subtotal.length() > 0) u.add("SubtotalTab", subtotal);
		u.add("Tab", tab);
		// Unlike dumpTclConfig, this lists Tc and Ts even when they are -1. The flags, the
		// subtotal and the y-axis appear only when set.
		u.add("Tc", tc);
		u.add("Ts", ts);
		if (yAxis > 0) u.add("Yaxis", yAxis);
        if (useMarkers) u.add("UseMarkers", useMarkers);
		return u.getList();
	}

	@Override
	public TclObject getAttribute(TclJavaObjectRef concreteRef) throws TclException {
		// Lower-casing makes attribute names case-insensitive, so "Tab" and "tab" both match. Any
		// name beginning with "children" is refused because this object has no children.
		String n = concreteRef.name.toLowerCase();
		if (n.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);

		if (n.equals("subtotaltab")) return TclUtil.CreatePair("SubtotalTab", subtotal);
		if (n.equals("name")) return TclUtil.CreatePair("Name", name);
		if (n.equals("tab")) return TclUtil.CreatePair("Tab", tab);
		if (n.equals("tc")) return TclUtil.CreatePair("Tc", tc);
		if (n.equals("ts")) return TclUtil.CreatePair("Ts", ts);
		if (n.equals("perinterval")) return TclUtil.CreatePair("PerInterval", perInterval);
		if (n.equals("yaxis")) return TclUtil.CreatePair("Yaxis", yAxis);
		if (n.equals("usemarkers")) return TclUtil.CreatePair("UseMarkers", useMarkers);

		throw TclUtil.UnknownAttribute(tclName, n);
	}

	@Override
	public void setAttribute(TclJavaObjectRef concreteRef, TclObject value) throws TclException {
		String n = concreteRef.name.toLowerCase();
		if (n.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);

		// tab, name and subtotal are stored from value.toString() without going through the
		// setters. subtotalLabel has no Tcl attribute.
		if (n.equals("tc")) tc = TclUtil.ParseInt(value);
		else if (n.equals("ts")) ts = TclUtil.ParseInt(value);
		else if (n.equals("tab")) tab = value.toString();
		else if (n.equals("name")) name = value.toString();
		else if (n.equals("perinterval")) perInterval = TclUtil.ParseBoolean(value);
		else if (n.equals("subtotaltab")) subtotal = value.toString();
		else if (n.equals("yaxis")) yAxis = TclUtil.ParseInt(value);
		else if (n.equals("usemarkers")) useMarkers = TclUtil.ParseBoolean(value);
		else throw TclUtil.UnknownAttribute(tclName, n);
	}
}
