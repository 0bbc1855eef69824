/*
 * Describes one measurement: display name, report tab path, value type, variable name, and
 * optional rate, source and expected-value settings. The value type must come from the fixed set
 * of names in VTYPE_HASH. Constructors reject null names and unknown types and derive rateType
 * from the type prefix. Settings a constructor does not take get defaults: factor 1, sources -1
 * and references null. equals compares name, report type, value type and variable name, while
 * createKey leaves the variable name out.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import java.util.Hashtable;
import java.util.List;

public class ScriptMeasurement
{
	/**
	 * Settable later through setId and not part of equals or createKey.
	 */
	private int id = 0;
	public final String name;
	public final String valueType;
	public final String reportType;
	/**
	 * Not final: setVarName can change it, which changes how equals compares this object.
	 */
	private String varName;
	/**
	 * Only the constructor taking a double sets this; all other constructors set 1.
	 */
	public final double factor;
	/**
	 * Holds template_name in the blocked/template constructors and the extra argument in the
	 * others. It is null in the source-index constructor.
	 */
	public final String extra;

	/**
	 * Set only by the constructor taking ref_var1 and ref_var2 (and copied by the clone
	 * constructor); null everywhere else.
	 */
	public final String refVar1;
	public final String refVar2;
	/**
	 * blocked comes from some constructors or setBlocked; dbBlocked starts false and only
	 * setDbBlocked changes it.
	 */
	private boolean blocked = false;
	private boolean dbBlocked = false;

	/**
	 * True when the value type starts with rate or div, which covers rate, rate_list, rate_pair,
	 * div, div_us and div_pair but not pct_ratio. The source-index constructor always sets false.
	 */
	public final boolean rateType;
	
	// source indices, -1 when not set
	public final int source1;
	public final int source2;
	

	public List<String> refVarList; // only for rates types

	/** How a measured value is shown when it compares (operator) with expectedValue; null if not set */
	public enum ColorLevel { ERROR, CAUTION }
	public enum Op { EQ, GT }
	/**
	 * Filled only from an Attr or by the clone constructor; otherwise null unless assigned
	 * directly, since these fields are public.
	 */
	public ColorLevel level;
	public Op operator;
	public String expectedValue;

	/** The settings a measurement is built from (ScriptMeasurement(int, Attr)); one Attr may build several. */
	public static class Attr
	{
		public String name;
		public String tab;
		/**
		 * Defaults to int, so an Attr without a type builds an integer measurement.
		 */
		public String type = VTYPE_INT;
		public String varName;
		public ColorLevel level;
		public Op operator;
		public String expectedValue;
	}
	
	
	public final static String VTYPE_INT = "int";
	public final static String VTYPE_STRING = "string";
	public final static String VTYPE_FLOAT = "float";
	public final static String VTYPE_TIME_S = "time_s";
	public final static String VTYPE_TIME_US = "time_us";
	public final static String VTYPE_TIME_US_MIN = "time_us_min";
	public final static String VTYPE_RATE = "rate";
	public final static String VTYPE_RATE_LIST = "rate_list";
	public final static String VTYPE_RATE_PAIR = "rate_pair";
	public final static String VTYPE_DIV = "div";
	public final static String VTYPE_DIV_US = "div_us";
	public final static String VTYPE_MAX_FLOAT = "max_float";
	public final static String VTYPE_MIN_FLOAT = "min_float";
	public final static String VTYPE_AVG_FLOAT = "avg_float";
	public final static String VTYPE_DIV_PAIR = "div_pair";
	public final static String VTYPE_DIV_PCT = "pct_ratio";
	
	/**
	 * Each type name maps to itself; only the keys matter, as the set of names isValidValueType
	 * accepts.
	 */
	public static final Hashtable VTYPE_HASH = new Hashtable();
	
	static {
		VTYPE_HASH.put(VTYPE_INT, VTYPE_INT);
		VTYPE_HASH.put(VTYPE_STRING, VTYPE_STRING);
		VTYPE_HASH.put(VTYPE_FLOAT, VTYPE_FLOAT);
		VTYPE_HASH.put(VTYPE_TIME_S, VTYPE_TIME_S);
		VTYPE_HASH.put(VTYPE_TIME_US, VTYPE_TIME_US);
		VTYPE_HASH.put(VTYPE_TIME_US_MIN, VTYPE_TIME_US_MIN);
		VTYPE_HASH.put(VTYPE_RATE, VTYPE_RATE);
		VTYPE_HASH.put(VTYPE_RATE_PAIR, VTYPE_RATE_PAIR);
		VTYPE_HASH.put(VTYPE_RATE_LIST, VTYPE_RATE_LIST);
		VTYPE_HASH.put(VTYPE_DIV, VTYPE_DIV);
		VTYPE_HASH.put(VTYPE_DIV_US, VTYPE_DIV_US);
		VTYPE_HASH.put(VTYPE_DIV_PCT, VTYPE_DIV_PCT);
		VTYPE_HASH.put(VTYPE_MIN_FLOAT, VTYPE_MIN_FLOAT);
		VTYPE_HASH.put(VTYPE_MAX_FLOAT, VTYPE_MAX_FLOAT);
		VTYPE_HASH.put(VTYPE_AVG_FLOAT, VTYPE_AVG_FLOAT);
		VTYPE_HASH.put(VTYPE_DIV_PAIR, VTYPE_DIV_PAIR);
	}
	
	public static final boolean isValidValueType(String vt)
	{
		// Needed because Hashtable.containsKey throws NullPointerException for a null key.
		if (null == vt) return false;
		return VTYPE_HASH.containsKey(vt);
	}
	
	public ScriptMeasurement(int id, String name, String report_type, String value_type, String variable_name, String template_name, boolean blocked, String extra)
	{
		// Checks run in the order variable name, name, value type, report type; the first null
		// throws NullPointerException before any field is assigned.
		if (null == variable_name) throw new NullPointerException("variable_name is null");
		if (null == name) throw new NullPointerException("name is null");
		if (null == value_type) throw new NullPointerException("value type is null");
		if (null == report_type) throw new NullPointerException("report type is null");
		this.id = id;
		this.name = name;
		this.varName = variable_name;
		this.reportType = report_type;
		this.blocked = blocked;
		this.extra = extra;
		this.refVar1 = null;
		this.refVar2 = null;
		this.source1 = -1;
		this.source2 = -1;
		this.factor = 1;

		// A type outside VTYPE_HASH throws RuntimeException, so no instance holds an unknown type.
		// Example: "rate_pair" passes and sets rateType true, while "integer" throws.
		if (ScriptMeasurement.isValidValueType(value_type)) {
			this.valueType = value_type;
			rateType = (this.valueType.startsWith("rate") || this.valueType.startsWith("div"));
		} else {
			throw new RuntimeException("invalid value type: " + createKey());
		}			
	}	

	/**
	 * Same checks as above, but extra comes from template_name and the given factor is kept
	 * instead of 1.
	 */
	public ScriptMeasurement(final int id, final String name, final String report_type, final String value_type, final String variable_name, final boolean blocked, final double factor, final String template_name)
	{
		if (null == variable_name) throw new NullPointerException("variable_name is null");
		if (null == name) throw new NullPointerException("name is null");
		if (null == value_type) throw new NullPointerException("value type is null");
		if (null == report_type) throw new NullPointerException("report type is null");
		this.id = id;
		this.name = name;
		this.varName = variable_name;
		this.reportType = report_type;
		this.blocked = blocked;
		this.extra = template_name;
		this.refVar1 = null;
		this.refVar2 = null;
		this.source1 = -1;
		this.source2 = -1;
		this.factor = factor;
		
		if (ScriptMeasurement.isValidValueType(value_type)) {
			this.valueType = value_type;
			rateType = (this.valueType.startsWith("rate") || this.valueType.startsWith("div"));
		} else {
			throw new RuntimeException("invalid value type: " + createKey());
		}
	}


	public ScriptMeasurement(final int id, final String name, final String report_type, final String value_type, final String variable_name, final boolean blocked, final String template_name)
	{
		if (null == variable_name) throw new NullPointerException("variable_name is null");
		if (null == name) throw new NullPointerException("name is null");
		if (null == value_type) throw new NullPointerException("value type is null");
		if (null == report_type) throw new NullPointerException("report type is null");
		this.id = id;
		this.name = name;
		this.varName = variable_name;
		this.reportType = report_type;
		this.blocked = blocked;
		this.extra = template_name;
		this.refVar1 = null;
		this.refVar2 = null;
		this.source1 = -1;
		this.source2 = -1;
		this.factor = 1;
		
		if (ScriptMeasurement.isValidValueType(value_type)) {
			this.valueType = value_type;
			rateType = (this.valueType.startsWith("rate") || this.valueType.startsWith("div"));
		} else {
			throw new RuntimeException("invalid value type: " + createKey());
		}
	}

	/**
	 * Source indices are stored as given, and rateType is false here even for a rate or div type.
	 */
	public ScriptMeasurement(final int id, final String name, final String report_type, final String value_type, final String variable_name, final int src1, final int src2)
	{
		if (null == variable_name) throw new NullPointerException("variable_name is null");
		if (null == name) throw new NullPointerException("name is null");
		if (null == value_type) throw new NullPointerException("value type is null");
		if (null == report_type) throw new NullPointerException("report type is null");
		this.id = id;
		this.name = name;
		this.varName = variable_name;
		this.reportType = report_type;
		this.blocked = false;
		this.extra = null;
		this.refVar1 = null;
		this.refVar2 = null;
		this.source1 = src1;
		this.source2 = src2;
		this.factor = 1;
		
		if (ScriptMeasurement.isValidValueType(value_type)) {
			this.valueType = value_type;
			rateType = false;
		} else {
			throw new RuntimeException("invalid value type: " + createKey());
		}
	}	

	/**
	 * The only constructor that fills refVar1 and refVar2; blocked starts false.
	 */
	public ScriptMeasurement(final int id, final String name, final String report_type, final String value_type, final String variable_name, final String ref_var1, final String ref_var2, final String extra)
	{
		if (null == variable_name) throw new NullPointerException("variable_name is null");
		if (null == name) throw new NullPointerException("name is null");
		if (null == value_type) throw new NullPointerException("value type is null");
		if (null == report_type) throw new NullPointerException("report type is null");

		this.id = id;
		this.name = name;
		this.varName = variable_name;
		this.reportType = report_type;
		this.blocked = false;
		this.extra = extra;
		this.refVar1 = ref_var1;
		this.refVar2 = ref_var2;
		this.source1 = -1;
		this.source2 = -1;
		this.factor = 1;
		
		if (ScriptMeasurement.isValidValueType(value_type)) {
			this.valueType = value_type;
			rateType = (this.valueType.startsWith("rate") || this.valueType.startsWith("div"));
		} else {
			throw new RuntimeException("invalid value type: " + createKey());
		}
	}	

	public ScriptMeasurement(final int id, final String name, final String report_type, final String variable_name)
	{
		// Shorthand for an unblocked int measurement with null extra.
		this(id, name, report_type, VTYPE_INT, variable_name, false, null);
	}	

	// A constructor for the implicit summation rate "rate_list" type
	public ScriptMeasurement(final int id, final String name, final String report_type, final String value_type, final List<String> refVarList, final String variable_name, final String template_name)
	{
		// Always builds a rate_list measurement, so rateType is true, and keeps the caller's
		// refVarList object as it is.
		this(id, name, report_type, VTYPE_RATE_LIST, variable_name, false, template_name);
		this.refVarList = refVarList;
	}

	public ScriptMeasurement(final int id, final Attr attr)
	{
		// attr.tab becomes the report type. A null name, tab or varName throws
		// NullPointerException from the delegated constructor, and an unknown type throws
		// RuntimeException.
		this(id, attr.name, attr.tab, attr.type, attr.varName, false, null);
		this.level = attr.level;
		this.operator = attr.operator;
		this.expectedValue = attr.expectedValue;
	}

	// clones a measurement
	public ScriptMeasurement(final ScriptMeasurement in)
	{
		// Copies fields directly with no null checks or type validation.
		this.id = in.id;
		this.name = in.name;
		this.reportType = in.reportType;
		this.valueType = in.valueType;
		this.varName = in.varName;
		this.blocked = in.blocked;
		this.extra = in.extra;
		this.refVar1 = in.refVar1;
		this.refVar2 = in.refVar2;
		this.rateType = in.rateType;
		this.source1 = in.source1;
		this.source2 = in.source2;
		this.factor = in.factor;
		this.level = in.level;
		this.operator = in.operator;
		this.expectedValue = in.expectedValue;

		if (in.refVarList != null) {
			// refVarList ends up as the same list object as the source's, so changes to it show in
			// both measurements.
			this.refVarList = in.refVarList;
		}
	}


	public final int getId() { return id; }
	public final String getVarName() { return varName; }
	public final boolean isBlocked() { return blocked; }
	public final boolean isDbBlocked() { return dbBlocked; }

	public final String getTopTabName() 
	{
		// Text before the first |; a string without |, or one starting with |, is returned whole.
		// Example: "Stats|CPU|Load" gives "Stats", while "|CPU" gives "|CPU".
		int dx = reportType.indexOf("|");
		if (dx > 0) {
			return reportType.substring(0, dx);
		}

		return reportType;
	}

	public final void setId(int id) { this.id = id; }
	public final void setVarName(String varName) { this.varName = varName; }
	public final void setBlocked(boolean blocked) { this.blocked = blocked; }
	public final void setDbBlocked(boolean blocked) { this.dbBlocked = blocked; }
	
	/**
	 * Joins name, value type and report type with no separator, so "cpu", "int" and "System" give
	 * "cpuintSystem".
	 */
	public final String createKey() { return this.name + this.valueType + this.reportType; }

	@Override
	public boolean equals(Object o)
	{
		// instanceof is false for null, so null never equals a measurement. id, the blocked flags,
		// factor and the other settings play no part.
		if (!(o instanceof ScriptMeasurement)) return false;
		ScriptMeasurement m = (ScriptMeasurement) o;

		if (this.name.equals(m.name) && this.reportType.equals(m.reportType) && this.valueType.equals(m.valueType) && this.varName.equals(m.varName)) return true;
		return false;
	}
	

	public void display()
	{
		// Writes id, name, reportType, valueType and varName to standard output, separated by
		// colons.
		System.out.println("MEAS: "+ this.id +":"+this.name+":"+this.reportType+":"+this.valueType+":"+this.varName);
	}
	

}
