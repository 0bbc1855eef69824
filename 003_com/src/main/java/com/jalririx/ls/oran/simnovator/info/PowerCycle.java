/*
 * Holds the settings for cycling attach and power on/off, with defaults from the no-argument
 * constructor and deep copies of the nested PowerTime and the list from copyFrom. validate checks
 * fields in a fixed order and returns the first error message, or null when all checks pass,
 * ending with PowerTime's own validation. toJson writes every field, nulls included, under numeric
 * field ids. fromJson assigns only the fields present in the input, so a caller can construct
 * defaults first and overlay JSON on top of them.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Options for CONTEXT attach/power on/off cycling
 */
public class PowerCycle {

	// Constants:
	public static final String[] PROFILE_RANGE = new String[] {"Apply To All", "Range#1"};

	/**
	 * validate and the constructor pick entries by index, with [0] as bursty and [1] as staggered,
	 * so reordering this array changes the default type and which validation branch applies.
	 */
	public static final NVPair[] ATTACH_TYPE_NV = new NVPair[] {
		new NVPair("Fast", "bursty"), new NVPair("Slow", "staggered")
	};
	/**
	 * Index 0 (disabled) is the constructor default, and validate treats index 1 (by count) as the
	 * only looping profile.
	 */
	public static final NVPair[] LOOP_PROFILE_NV = new NVPair[] {
		new NVPair("Disable", "disable"), new NVPair("By Count", "count"),
	};

	/**
	 * Must equal a LOOP_PROFILE_NV value to pass validate.
	 */
	public String loopProfile;
	/**
	 * validate never checks this value; it is only copied, compared, printed and serialized.
	 */
	public Long multiple_rach_tti;
	public Long totalTestDuration;
	public Long noOfPowerOnCycles;

	public Long attachDelay;
	public Long attachRate;
	public String attachType;							// "bursty" or "staggered"
	/**
	 * setPowerTime and validate dereference this without a null check, and fromJson can set it to
	 * null from a JSON null.
	 */
	public PowerTime powerTime;
	public Long staggerTime;							// if attach type staggered
	/**
	 * validate rejects a null or empty list.
	 */
	public ArrayList<Long> subscriberGroup;

	// Setters for selected fields:

	public void setAttachDelay(Long attachDelay) { this.attachDelay = attachDelay; }
	public void setAttachRate(Long attachRate) { this.attachRate = attachRate; }
	public void setAttachType(String attachType) { this.attachType = attachType; }
	public void setLoopProfile(String loopProfile) { this.loopProfile = loopProfile; }
	public void setTotalTestDuration(Long totalTestDuration) { this.totalTestDuration = totalTestDuration; }
	public void setNoOfPowerOnCycles(Long noOfPowerOnCycles) { this.noOfPowerOnCycles = noOfPowerOnCycles; }
	/**
	 * Writes into the existing PowerTime rather than replacing it, so powerTime must be non-null,
	 * and copies made by copyFrom are not affected.
	 */
	public void setPowerTime(Long powerOnTime, Long powerOffTime) {
		powerTime.powerOnTime = powerOnTime;
		powerTime.powerOffTime = powerOffTime;
	}
	public void setStaggerTime(Long staggerTime) { this.staggerTime = staggerTime; }
	
	/**
	 * These defaults do not pass validate: the type is staggered and attachRate is null, so
	 * validate returns the "attachRate when using Slow" message until attachRate (and then
	 * staggerTime) is set.
	 */
	public PowerCycle() {

		// Attach:
		this.attachDelay = 0l;
		this.attachRate = null;
		this.attachType = ATTACH_TYPE_NV[1].value;		// "staggered", "bursty"
		this.loopProfile = LOOP_PROFILE_NV[0].value;	// Loop profile disabled
		this.multiple_rach_tti = null;
		this.totalTestDuration = 0l;
		this.noOfPowerOnCycles = 2l;
		this.powerTime = new PowerTime();
		this.staggerTime = null;
		this.subscriberGroup = new ArrayList<Long>();
		// One entry of 0 lets the non-empty subscriberGroup check pass.
		this.subscriberGroup.add(0l);
	}

	public PowerCycle(PowerCycle pc) {
		copyFrom(pc);
	}

	/**
	 * Long and String values are immutable and are shared, while powerTime and subscriberGroup get
	 * new objects so later edits do not reach pc. A null pc.subscriberGroup makes the ArrayList
	 * copy throw NullPointerException.
	 */
	public void copyFrom(PowerCycle pc) {

		// Attach:
		this.attachDelay = pc.attachDelay;
		this.attachRate = pc.attachRate;
		this.attachType = pc.attachType;
		this.loopProfile = pc.loopProfile;
		this.multiple_rach_tti = pc.multiple_rach_tti;
		this.totalTestDuration = pc.totalTestDuration;	
		this.noOfPowerOnCycles = pc.noOfPowerOnCycles;
		this.powerTime = new PowerTime(pc.powerTime);
		this.staggerTime = pc.staggerTime;
		this.subscriberGroup = new ArrayList<>(pc.subscriberGroup);
	}

	/**
	 * Validate this object.
	 * 
	 * @return If error, then the error message.
	 */
	public String validate() {
		
		// Sum of powerOnTime and powerOffTime, used only when powerOffTime is set.
		final long powerOnRequired;		// minimum total test duration when powerOffTime is given

		if (attachDelay == null || attachDelay < 0 || attachDelay > LongTextField.MAX_UINT32) {
			return Strings.GTEandLTE("attachDelay", "0", String.valueOf(LongTextField.MAX_UINT32));
		} else if (NVPair.FindByValue(ATTACH_TYPE_NV, this.attachType) == null) {
			return NVPair.OneOfValues(ATTACH_TYPE_NV, "attachType");
		} else if (NVPair.FindByValue(LOOP_PROFILE_NV, this.loopProfile) == null) {
			return NVPair.OneOfValues(LOOP_PROFILE_NV, "loopProfile");

		} else if (this.subscriberGroup == null || this.subscriberGroup.size() == 0) {
			return "subscriberGroup must be set";

		} else if (this.attachDelay == null || this.attachDelay < 0 || this.attachDelay > LongTextField.MAX_UINT32) {
			return Strings.GTEandLTE("attachDelay", "0", String.valueOf(LongTextField.MAX_UINT32));
		} else if (this.attachType.equals(ATTACH_TYPE_NV[0].value)) {	// bursty
			if (this.attachRate == null || this.attachRate < 0 || this.attachRate > LongTextField.MAX_UINT32) {
				return Strings.GTEandLTE("attachRate", "0", String.valueOf(LongTextField.MAX_UINT32));
			}
		} else if (this.attachRate == null) {							// staggered
			return Strings.GTEandLTE("attachRate when using Slow", "0", String.valueOf(LongTextField.MAX_UINT32));
		}
		// Kept as a separate if so that a staggered type that passed the chain above still has
		// staggerTime range-checked.
		if (this.attachType.equals(ATTACH_TYPE_NV[1].value)) {			// staggered
			if (this.staggerTime == null || this.staggerTime < 0 || this.staggerTime > LongTextField.MAX_UINT32) {
				return Strings.GTEandLTE("staggerTime", "0", String.valueOf(LongTextField.MAX_UINT32));
			}
		}
		// Only the by-count profile may carry powerOffTime, which is range-checked when
		// totalTestDuration is set. Any other profile must leave it null.
		if (LOOP_PROFILE_NV[1].value.equals(this.loopProfile)) {		// By Count loop profile
			if (this.noOfPowerOnCycles == null || this.noOfPowerOnCycles < 0 || this.noOfPowerOnCycles > LongTextField.MAX_UINT32) {
				return Strings.GTEandLTE("noOfPowerOnCycles", "0", String.valueOf(LongTextField.MAX_UINT32));

			} else if (this.totalTestDuration != null
					&& (this.powerTime.powerOffTime == null || this.powerTime.powerOffTime < 0
											|| this.powerTime.powerOffTime > LongTextField.MAX_UINT32)) {
				return Strings.GTEandLTE("powerOffTime", "0", String.valueOf(LongTextField.MAX_UINT32));
			}
			
		} else if (this.powerTime.powerOffTime != null) {
			return "powerTime.powerOffTime must be null for non-looping profile";
		}

		// Looping sanity check (one power on/off cycle must fit within the test duration):

		if (this.powerTime.powerOffTime != null) {
			if (this.totalTestDuration == null) {
				return "totalTestDuration must be set in this configuration";
			} else {
				powerOnRequired = this.powerTime.powerOnTime + this.powerTime.powerOffTime;
				if (this.totalTestDuration < powerOnRequired) {
					return Strings.GTE("totalTestDuration", "powerOnTime + powerOffTime");
				}
			}
		}
		
		// Validate "powerTime"
		
		final String error = powerTime.validate();
		// Runs only after every check above has passed, and prefixes any PowerTime error with
		// "powerTime." to show where it came from.
		return (error != null) ? ("powerTime." + error) : null;
	}

	@Override
	public boolean equals(Object other) {
		// Objects.equals treats two nulls as equal, and subscriberGroup compares element by
		// element in order.
		return (other instanceof PowerCycle &&
				Objects.equals(this.attachDelay, ((PowerCycle)other).attachDelay) &&
				Objects.equals(this.attachRate, ((PowerCycle)other).attachRate) &&
				Objects.equals(this.attachType, ((PowerCycle)other).attachType) &&
				Objects.equals(this.staggerTime, ((PowerCycle)other).staggerTime) &&
				Objects.equals(this.loopProfile, ((PowerCycle)other).loopProfile) &&
				Objects.equals(this.multiple_rach_tti, ((PowerCycle)other).multiple_rach_tti) &&
				Objects.equals(this.totalTestDuration, ((PowerCycle)other).totalTestDuration) &&
				Objects.equals(this.noOfPowerOnCycles, ((PowerCycle)other).noOfPowerOnCycles) &&
				Objects.equals(this.powerTime, ((PowerCycle)other).powerTime) &&
				Objects.equals(this.subscriberGroup, ((PowerCycle)other).subscriberGroup));
	}
	
	@Override
	public String toString() {
		// Looks like JSON but leaves strings unquoted, for example "attachType":staggered, and
		// PowerTime is appended through its own toString, so the text is meant for reading, not
		// parsing.
		StringBuilder s = new StringBuilder();
		s.append('{');
		s.append("\"attachDelay\":" + attachDelay + ",");
		s.append("\"attachRate\":" + attachRate + ",");
		s.append("\"attachType\":" + attachType + ",");
		s.append("\"loopProfile\":" + loopProfile + ",");
		s.append("\"multiple_rach_tti\":" + multiple_rach_tti + ",");
		s.append("\"totalTestDuration\":" + totalTestDuration + ",");
		s.append("\"noOfPowerOnCycles\":" + noOfPowerOnCycles + ",");
		s.append("\"powerTime\":" + powerTime + ",");
		s.append("\"staggerTime\":" + staggerTime + ",");
		s.append("\"subscriberGroup\":" + subscriberGroup);
		s.append('}');
		return s.toString();
	}

	/**
	 * Writes this object as JSON, each field name given by its field id.
	 */
	public final void toJson(Gson gson, JsonWriter writer, FieldIdWriter fieldWriter) {
		try {
			writer.beginObject();
			// The identity checks are always true: every field is written, nulls included
			if ((Object) this != this.attachDelay) {
				fieldWriter.writeName(writer, FID_attachDelay);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.attachDelay).write(writer, this.attachDelay);
			}
			if ((Object) this != this.attachRate) {
				fieldWriter.writeName(writer, FID_attachRate);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.attachRate).write(writer, this.attachRate);
			}
			if ((Object) this != this.attachType) {
				fieldWriter.writeName(writer, FID_attachType);
				// JsonWriter.value writes a JSON null for a null string, so the key is still
				// emitted.
				writer.value(this.attachType);
			}
			if ((Object) this != this.loopProfile) {
				fieldWriter.writeName(writer, FID_loopProfile);
				writer.value(this.loopProfile);
			}
			if ((Object) this != this.multiple_rach_tti) {
				fieldWriter.writeName(writer, FID_multipleRachTti);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.multiple_rach_tti).write(writer, this.multiple_rach_tti);
			}
			if ((Object) this != this.totalTestDuration) {
				fieldWriter.writeName(writer, FID_totalTestDuration);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.totalTestDuration).write(writer, this.totalTestDuration);
			}
			if ((Object) this != this.noOfPowerOnCycles) {
				fieldWriter.writeName(writer, FID_noOfPowerOnCycles);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.noOfPowerOnCycles).write(writer, this.noOfPowerOnCycles);
			}
			if ((Object) this != this.powerTime) {
				fieldWriter.writeName(writer, FID_powerTime);
				TypeAdapterLookup.adapterFor(gson, PowerTime.class, this.powerTime).write(writer, this.powerTime);
			}
			if ((Object) this != this.staggerTime) {
				fieldWriter.writeName(writer, FID_staggerTime);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.staggerTime).write(writer, this.staggerTime);
			}
			if ((Object) this != this.subscriberGroup) {
				fieldWriter.writeName(writer, FID_subscriberGroup);
				// The TypeToken subclass carries the generic type ArrayList<Long> that a plain
				// class literal cannot express.
				TypeAdapterLookup.adapterForType(gson, new LongListTypeToken(), this.subscriberGroup).write(writer, this.subscriberGroup);
			}
			writer.endObject();
		} catch (Throwable thrown) {
			// Lets an IOException from the writer propagate unchanged even though this method
			// declares no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Reads this object from JSON, each field name resolved to its field id.
	 */
	@SuppressWarnings("unchecked")
	public final void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldReader) {
		try {
			// Fields absent from the input keep their current values, so reading into a freshly
			// constructed object keeps its defaults for missing keys.
			reader.beginObject();
			while (reader.hasNext()) {
				// Names the FieldIdReader does not map to one of the ids below fall through to the
				// default case.
				int fieldId = fieldReader.readFieldId(reader);
				// Peeked once before the switch. In every case a JSON null is consumed with
				// nextNull so the reader stays aligned on the next name.
				boolean present = reader.peek() != JsonToken.NULL;
				switch (fieldId) {
				case FID_staggerTime:
					if (present) {
						this.staggerTime = gson.getAdapter(Long.class).read(reader);
					} else {
						this.staggerTime = null;
						reader.nextNull();
					}
					break;
				case FID_noOfPowerOnCycles:
					if (present) {
						this.noOfPowerOnCycles = gson.getAdapter(Long.class).read(reader);
					} else {
						this.noOfPowerOnCycles = null;
						reader.nextNull();
					}
					break;
				case FID_totalTestDuration:
					if (present) {
						this.totalTestDuration = gson.getAdapter(Long.class).read(reader);
					} else {
						this.totalTestDuration = null;
						reader.nextNull();
					}
					break;
				case FID_attachType:
					if (present) {
						// A JSON boolean is accepted and stored as the string "true" or "false",
						// which then fails validate because it matches no attach type.
						if (reader.peek() != JsonToken.BOOLEAN) {
							this.attachType = reader.nextString();
						} else {
							this.attachType = Boolean.toString(reader.nextBoolean());
						}
					} else {
						this.attachType = null;
						reader.nextNull();
					}
					break;
				case FID_attachRate:
					if (present) {
						this.attachRate = gson.getAdapter(Long.class).read(reader);
					} else {
						this.attachRate = null;
						reader.nextNull();
					}
					break;
				case FID_multipleRachTti:
					if (present) {
						this.multiple_rach_tti = gson.getAdapter(Long.class).read(reader);
					} else {
						this.multiple_rach_tti = null;
						reader.nextNull();
					}
					break;
				case FID_powerTime:
					if (present) {
						// A JSON null here leaves powerTime null, which setPowerTime and validate
						// cannot handle.
						this.powerTime = gson.getAdapter(PowerTime.class).read(reader);
					} else {
						this.powerTime = null;
						reader.nextNull();
					}
					break;
				case FID_loopProfile:
					if (present) {
						if (reader.peek() != JsonToken.BOOLEAN) {
							this.loopProfile = reader.nextString();
						} else {
							this.loopProfile = Boolean.toString(reader.nextBoolean());
						}
					} else {
						this.loopProfile = null;
						reader.nextNull();
					}
					break;
				case FID_subscriberGroup:
					if (present) {
						// Replaces the whole list rather than merging into the default single
						// entry.
						this.subscriberGroup = gson.getAdapter(new LongListTypeToken()).read(reader);
					} else {
						this.subscriberGroup = null;
						reader.nextNull();
					}
					break;
				case FID_attachDelay:
					if (present) {
						this.attachDelay = gson.getAdapter(Long.class).read(reader);
					} else {
						this.attachDelay = null;
						reader.nextNull();
					}
					break;
				default:
					// Skipping the value of an unknown key lets newer or extra fields be read
					// without error.
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable (e.g. IOException) without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to the type parameter checks nothing at run time, so the original
		// throwable is thrown as is. The RuntimeException return type lets call sites write throw
		// sneakyThrow(...) to end the path.
		throw (T) thrown;
	}

	/**
	 * Each id must stay distinct because the ids are switch labels in fromJson, and each must
	 * match the name the field-id reader and writer map it to.
	 */
	private static final int FID_powerTime = 345;
	private static final int FID_subscriberGroup = 359;
	private static final int FID_attachDelay = 397;
	private static final int FID_attachRate = 246;
	private static final int FID_staggerTime = 106;
	private static final int FID_totalTestDuration = 143;
	private static final int FID_multipleRachTti = 334;
	private static final int FID_attachType = 216;
	private static final int FID_noOfPowerOnCycles = 142;
	private static final int FID_loopProfile = 352;

    // gson types of the generic fields read and written above
    static class LongListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Long>> {}
}
