/*
 * Holds two averaged scheduled-user values, both Doubles that start as null, and moves them to and
 * from JSON keyed by numeric field ids. readFrom maps each key through FieldIdReader to 283 or 102
 * and skips any other. writeTo emits both under those same ids, so a change to one id must be made
 * in both methods.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

public class StatsGlobalSchedule
{
	/**
	 * Left without an initial value, so toString and writeTo show null until a value is set,
	 * copied or read.
	 */
	public Double dl_sched_users_avg;

	public Double ul_sched_users_avg;

	public void copyFrom(StatsGlobalSchedule other)
	{
		this.dl_sched_users_avg = other.dl_sched_users_avg;
		this.ul_sched_users_avg = other.ul_sched_users_avg;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		// A null average prints as null, giving for example
		// {"dl_sched_users_avg":null,"ul_sched_users_avg":2.5}.
		sb.append("\"dl_sched_users_avg\":" + dl_sched_users_avg + ",");
		sb.append("\"ul_sched_users_avg\":" + ul_sched_users_avg);
		sb.append('}');
		return sb.toString();
	}

	//<editor-fold defaultstate="collapsed" desc="Gson">
	public final void readFrom(Gson gson, JsonReader reader, FieldIdReader idFor) {
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				int id = idFor.readFieldId(reader);
				// Checking for a JSON null first lets each case store null and consume the token
				// with nextNull instead of handing the null to the Double adapter.
				boolean isSuccess = reader.peek() != JsonToken.NULL;
				switch (id) {
					case 283:
						if (isSuccess) {
							this.dl_sched_users_avg = gson.getAdapter(Double.class).read(reader);
						}
						else {
							this.dl_sched_users_avg = null;

							reader.nextNull();
						}
						break;
					case 102:
						if (isSuccess) {
							this.ul_sched_users_avg = gson.getAdapter(Double.class).read(reader);
						}
						else {
							this.ul_sched_users_avg = null;

							reader.nextNull();
						}
						break;
					default:
						reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Throwable e) {
			// Rethrows any failure unchanged, so a malformed input can leave the first average
			// updated and the second not.
			throw sneakyThrow(e);
		}
	}

	public final void writeTo(Gson gson, JsonWriter writer, FieldIdWriter idFor) {
		try {
			writer.beginObject();
			// these checks always pass: every field is written, nulls included
			if((Object) this != this.dl_sched_users_avg) {
				idFor.writeFieldName(writer, 283);
				TypeAdapterLookup.adapterFor(gson, Double.class, this.dl_sched_users_avg).write(writer, this.dl_sched_users_avg);
			}
			if((Object) this != this.ul_sched_users_avg) {
				idFor.writeFieldName(writer, 102);
				TypeAdapterLookup.adapterFor(gson, Double.class, this.ul_sched_users_avg).write(writer, this.ul_sched_users_avg);
			}
			writer.endObject();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	//</editor-fold>

}
