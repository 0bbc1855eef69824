/*
 * Holds twelve min/max pairs of long values plus a single long tcpAdvDl, and the no-arg
 * constructor seeds each list with a default pair. validate checks that each pair has exactly two
 * non-null values with the max strictly above the min, and that tcpAdvDl is set. It returns the
 * first failure message, or null. writeJson and readJson move the same fields through Gson as an
 * object keyed by numeric field ids. copyFrom and the copy constructor duplicate an instance with
 * fresh lists.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.Objects;

public class CellRuDelayWindow {
	/**
	 * validate reads each list as [min, max]. copyFrom and readJson replace these public lists
	 * outright rather than filling them, so a list reference taken before either call no longer
	 * reflects the object afterwards.
	 */
	public ArrayList<Long> t12 = new ArrayList<Long>();
	public ArrayList<Long> t2aUlcp = new ArrayList<Long>();
	public ArrayList<Long> t2aDlcp = new ArrayList<Long>();
	public ArrayList<Long> t2aDlup = new ArrayList<Long>();
	public ArrayList<Long> ta3 = new ArrayList<Long>();
	public ArrayList<Long> t34 = new ArrayList<Long>();
	public ArrayList<Long> t1aUlcp = new ArrayList<Long>();
	public ArrayList<Long> t1aDlcp = new ArrayList<Long>();
	public ArrayList<Long> t1aDlup = new ArrayList<Long>();
	public ArrayList<Long> ta4 = new ArrayList<Long>();
	public ArrayList<Long> ta3125kHz = new ArrayList<Long>();
	public ArrayList<Long> ta4125kHz = new ArrayList<Long>();
	/**
	 * Boxed so it can hold null, which readJson can store and validate then rejects.
	 */
	public Long tcpAdvDl;

	/**
	 * Every default pair passes validate, e.g. t12 is [0, 160] and 160 > 0, and ta4125kHz is [827,
	 * 1810].
	 */
	public CellRuDelayWindow( ) {
		t12.add((long) 0);
		t12.add((long) 160);
		t2aUlcp.add((long) 35);
		t2aUlcp.add((long) 336);
		t2aDlcp.add((long) 259);
		t2aDlcp.add((long) 470);
		t2aDlup.add((long) 134);
		t2aDlup.add((long) 345);
		ta3.add((long) 50);
		ta3.add((long) 171);
		t34.add((long) 0);
		t34.add((long) 160);
		t1aUlcp.add((long) 285);
		t1aUlcp.add((long) 336);
		t1aDlcp.add((long) 419);
		t1aDlcp.add((long) 470);
		t1aDlup.add((long) 294);
		t1aDlup.add((long) 345);
		ta4.add((long) 50);
		ta4.add((long) 331);
		ta3125kHz.add((long) 827);
		ta3125kHz.add((long) 1650);
		ta4125kHz.add((long) 827);
		ta4125kHz.add((long) 1810);
		tcpAdvDl = (long) 125;
	}

	/**
	 * Field initializers first create empty lists, then copyFrom replaces each one with a copy of
	 * other's list, so the default pairs of the no-arg constructor are never added here.
	 */
	public CellRuDelayWindow (CellRuDelayWindow other) {
		this.copyFrom(other);
	}

	/**
	 * Checks fields in declaration order and returns the message for the first that fails, or null
	 * when all pass. A pair passes only with exactly two non-null entries and a strictly greater
	 * second one: [0, 160] passes, while [160, 160], [0, 160, 200] and a null list left by
	 * readJson all fail.
	 */
	public String validate() {
		if (t12 != null && t12.size() == 2 && t12.get(0) != null && t12.get(1) != null && t12.get(1) > t12.get(0)) {

		} else {
			return "Invalid values for t12. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (t2aUlcp != null && t2aUlcp.size() == 2 && t2aUlcp.get(0) != null && t2aUlcp.get(1) != null && t2aUlcp.get(1) > t2aUlcp.get(0)) {

		} else {
			return "Invalid values for t2aUlcp. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (t2aDlcp != null && t2aDlcp.size() == 2 && t2aDlcp.get(0) != null && t2aDlcp.get(1) != null && t2aDlcp.get(1) > t2aDlcp.get(0)) {

		} else {
			return "Invalid values for t2aDlcp. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (t2aDlup != null && t2aDlup.size() == 2 && t2aDlup.get(0) != null && t2aDlup.get(1) != null && t2aDlup.get(1) > t2aDlup.get(0)) {

		} else {
			return "Invalid values for t2aDlup. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (ta3 != null && ta3.size() == 2 && ta3.get(0) != null && ta3.get(1) != null && ta3.get(1) > ta3.get(0)) {

		} else {
			return "Invalid values for ta3. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (t34 != null && t34.size() == 2 && t34.get(0) != null && t34.get(1) != null && t34.get(1) > t34.get(0)) {

		} else {
			return "Invalid values for t34. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (t1aUlcp != null && t1aUlcp.size() == 2 && t1aUlcp.get(0) != null && t1aUlcp.get(1) != null && t1aUlcp.get(1) > t1aUlcp.get(0)) {

		} else {
			return "Invalid values for t1aUlcp. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (t1aDlcp != null && t1aDlcp.size() == 2 && t1aDlcp.get(0) != null && t1aDlcp.get(1) != null && t1aDlcp.get(1) > t1aDlcp.get(0)) {

		} else {
			return "Invalid values for t1aDlcp. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (t1aDlup != null && t1aDlup.size() == 2 && t1aDlup.get(0) != null && t1aDlup.get(1) != null && t1aDlup.get(1) > t1aDlup.get(0)) {

		} else {
			return "Invalid values for t1aDlup. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (ta4 != null && ta4.size() == 2 && ta4.get(0) != null && ta4.get(1) != null && ta4.get(1) > ta4.get(0)) {

		} else {
			return "Invalid values for ta4. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (ta3125kHz != null && ta3125kHz.size() == 2 && ta3125kHz.get(0) != null && ta3125kHz.get(1) != null && ta3125kHz.get(1) > ta3125kHz.get(0)) {

		} else {
			return "Invalid values for ta3125kHz. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		if (ta4125kHz != null && ta4125kHz.size() == 2 && ta4125kHz.get(0) != null && ta4125kHz.get(1) != null && ta4125kHz.get(1) > ta4125kHz.get(0)) {

		} else {
			return "Invalid values for ta4125kHz. Please enter two values where the second one (Max) is greater than the first (Min).";
		}
		// tcpAdvDl gets no range check, so any non-null value, negative included, is accepted.
		if (tcpAdvDl != null) {

		} else {
			return "tcpAdvDl must be set";
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Lists compare with ArrayList.equals, so two instances match only when every pair holds
		// the same values in the same order; a null field matches only a null field.
		if (obj instanceof CellRuDelayWindow) {
			var other = (CellRuDelayWindow) obj;
			return (Objects.equals(t12, other.t12) &&
					Objects.equals(t2aUlcp, other.t2aUlcp) &&
					Objects.equals(t2aDlcp, other.t2aDlcp) &&
					Objects.equals(t2aDlup, other.t2aDlup) &&
					Objects.equals(ta3, other.ta3) &&
					Objects.equals(t34, other.t34) &&
					Objects.equals(t1aUlcp, other.t1aUlcp) &&
					Objects.equals(t1aDlcp, other.t1aDlcp) &&
					Objects.equals(t1aDlup, other.t1aDlup) &&
					Objects.equals(ta4, other.ta4) &&
					Objects.equals(ta3125kHz, other.ta3125kHz) &&
					Objects.equals(ta4125kHz, other.ta4125kHz) &&
					Objects.equals(tcpAdvDl, other.tcpAdvDl) 
					);
		}
		else
		{
			return false;
		}
	}

	@Override
	public String toString() {
		// Builds JSON-like text keyed by field names rather than the numeric ids writeJson uses. A
		// list prints through ArrayList.toString, e.g. [0, 160], and a null field prints as null.
		StringBuilder buf = new StringBuilder();
		buf.append('{');
		buf.append("\"t12\":").append(t12).append(',');
		buf.append("\"t2aUlcp\":").append(t2aUlcp).append(',');
		buf.append("\"t2aDlcp\":").append(t2aDlcp).append(',');
		buf.append("\"t2aDlup\":").append(t2aDlup).append(',');
		buf.append("\"ta3\":").append(ta3).append(',');
		buf.append("\"t34\":").append(t34).append(',');
		buf.append("\"t1aUlcp\":").append(t1aUlcp).append(',');
		buf.append("\"t1aDlcp\":").append(t1aDlcp).append(',');
		buf.append("\"t1aDlup\":").append(t1aDlup).append(',');
		buf.append("\"ta4\":").append(ta4).append(',');
		buf.append("\"ta3125kHz\":").append(ta3125kHz).append(',');
		buf.append("\"ta4125kHz\":").append(ta4125kHz).append(',');
		buf.append("\"tcpAdvDl\":").append(tcpAdvDl);
		buf.append('}');
		return buf.toString();
	}


	/**
	 * Gives each list a new ArrayList holding other's elements, so later changes to either
	 * object's lists do not reach the other; the Long values are immutable and can be shared.
	 * Every list in other must be non-null, since the ArrayList copy constructor throws
	 * NullPointerException on null.
	 */
	public void copyFrom(CellRuDelayWindow other) { 
		t12 =new ArrayList<Long>(other.t12); 
		t2aUlcp =new ArrayList<Long>(other.t2aUlcp); 
		t2aDlcp =new ArrayList<Long>(other.t2aDlcp); 
		t2aDlup =new ArrayList<Long>(other.t2aDlup); 
		ta3 =new ArrayList<Long>(other.ta3); 
		t34 =new ArrayList<Long>(other.t34); 
		t1aUlcp =new ArrayList<Long>(other.t1aUlcp); 
		t1aDlcp =new ArrayList<Long>(other.t1aDlcp); 
		t1aDlup =new ArrayList<Long>(other.t1aDlup); 
		ta4 =new ArrayList<Long>(other.ta4); 
		ta3125kHz =new ArrayList<Long>(other.ta3125kHz); 
		ta4125kHz =new ArrayList<Long>(other.ta4125kHz); 
		tcpAdvDl =other.tcpAdvDl; 
	}

	// Fields are written under numeric ids instead of their names.
	public final void writeJson(Gson gson,
			JsonWriter out,
			FieldIdWriter fieldIdWriter) {
		// Any failure, including a checked IOException from the writer, leaves through sneakyThrow
		// unchecked, so callers need no throws clause; part of the object may already have been
		// written by then.
		try {
			out.beginObject();
			CellRuDelayWindow defaultInstance = this;
			// Reference check against this object; always true, so every field is written.
			if ((Object) this != defaultInstance.t12) {
				// Each id must match a case label in readJson: t12 goes out as 175 and comes back
				// through case 175. Changing only one side sends the field to the default branch
				// on read, where it is skipped.
				fieldIdWriter.writeId(out, 175);
				var instance = defaultInstance.t12;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.t2aUlcp) {
				fieldIdWriter.writeId(out, 321);
				var instance = defaultInstance.t2aUlcp;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.t2aDlcp) {
				fieldIdWriter.writeId(out, 46);
				var instance = defaultInstance.t2aDlcp;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.t2aDlup) {
				fieldIdWriter.writeId(out, 307);
				var instance = defaultInstance.t2aDlup;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.ta3) {
				fieldIdWriter.writeId(out, 376);
				var instance = defaultInstance.ta3;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.t34) {
				fieldIdWriter.writeId(out, 199);
				var instance = defaultInstance.t34;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.t1aUlcp) {
				fieldIdWriter.writeId(out, 35);
				var instance = defaultInstance.t1aUlcp;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.t1aDlcp) {
				fieldIdWriter.writeId(out, 408);
				var instance = defaultInstance.t1aDlcp;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.t1aDlup) {
				fieldIdWriter.writeId(out, 45);
				var instance = defaultInstance.t1aDlup;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.ta4) {
				fieldIdWriter.writeId(out, 375);
				var instance = defaultInstance.ta4;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.ta3125kHz) {
				fieldIdWriter.writeId(out, 75);
				var instance = defaultInstance.ta3125kHz;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.ta4125kHz) {
				fieldIdWriter.writeId(out, 310);
				var instance = defaultInstance.ta4125kHz;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			if ((Object) this != defaultInstance.tcpAdvDl) {
				fieldIdWriter.writeId(out, 88);
				var instance = defaultInstance.tcpAdvDl;
				var adapter =  TypeAdapterLookup.adapterFor(gson, Long.class, instance);
				adapter.write(out, instance);
			}
			out.endObject();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Reads an object keyed by numeric field ids into this instance. A field whose id does not
	 * appear keeps its current value, so reading into a freshly constructed object leaves the
	 * default pair for any missing field.
	 */
	public final void readJson(Gson gson,
			JsonReader in,
			FieldIdReader fieldIdReader) {
		try {
			in.beginObject();
			while (in.hasNext()) {
				int fieldId = fieldIdReader.readId(in);
				// Peeking before dispatch lets each case tell an explicit null from a value. A
				// null sets the field to null, and nextNull consumes the token so the reader stays
				// in step for the next id.
				boolean fieldPresent = (in.peek() != JsonToken.NULL);
				// The cases run in a different order from writeJson, which does no harm because
				// each id selects its own field whatever order the input uses.
				switch (fieldId) {
				case 45:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t1aDlup = adapter.read(in);
					} else {
						this.t1aDlup = null;
						in.nextNull();
					}
					break;
				case 46:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t2aDlcp = adapter.read(in);
					} else {
						this.t2aDlcp = null;
						in.nextNull();
					}
					break;
				case 35:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t1aUlcp = adapter.read(in);
					} else {
						this.t1aUlcp = null;
						in.nextNull();
					}
					break;
				case 321:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t2aUlcp = adapter.read(in);
					} else {
						this.t2aUlcp = null;
						in.nextNull();
					}
					break;
				case 175:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t12 = adapter.read(in);
					} else {
						this.t12 = null;
						in.nextNull();
					}
					break;
				case 75:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.ta3125kHz = adapter.read(in);
					} else {
						this.ta3125kHz = null;
						in.nextNull();
					}
					break;
				case 88:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(Long.class);
						this.tcpAdvDl = adapter.read(in);
					} else {
						this.tcpAdvDl = null;
						in.nextNull();
					}
					break;
				case 408:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t1aDlcp = adapter.read(in);
					} else {
						this.t1aDlcp = null;
						in.nextNull();
					}
					break;
				case 310:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.ta4125kHz = adapter.read(in);
					} else {
						this.ta4125kHz = null;
						in.nextNull();
					}
					break;
				case 307:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t2aDlup = adapter.read(in);
					} else {
						this.t2aDlup = null;
						in.nextNull();
					}
					break;
				case 376:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.ta3 = adapter.read(in);
					} else {
						this.ta3 = null;
						in.nextNull();
					}
					break;
				case 199:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.t34 = adapter.read(in);
					} else {
						this.t34 = null;
						in.nextNull();
					}
					break;
				case 375:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.ta4 = adapter.read(in);
					} else {
						this.ta4 = null;
						in.nextNull();
					}
					break;
				// Unknown ids have their value skipped, so extra fields in the input are ignored
				// rather than causing a failure.
				default:
					in.skipValue();
					break;
				}
			}
			in.endObject();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write throw sneakyThrow(x), so the
		// compiler sees the catch branch end. The cast to T is unchecked and does nothing at run
		// time.
		throw (T) thrown;
	}

}
