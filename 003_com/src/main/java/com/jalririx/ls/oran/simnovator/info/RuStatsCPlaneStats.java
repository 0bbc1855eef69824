/*
 * Holds four Long counters and moves them between Java objects, a debug string and a JSON stream
 * keyed by integer field ids. writeJson writes id and value pairs through the FieldIdWriter and
 * Gson adapters, and readJson maps the ids from the FieldIdReader back to fields, so both must
 * keep the same id per field. The ids 198, 200, 317 and 286 are the same ones the seven-field
 * stats classes use for their fields of the same names.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.io.IOException;

public class RuStatsCPlaneStats {
	public Long total;
	public Long on_time;
	public Long early;
	public Long late;

    /**
     * The defaults add up: 36190 on time plus 0 early plus 110 late equals the total of 36300.
     */
    public RuStatsCPlaneStats() {
        total = Long.valueOf(36300L);
        on_time = Long.valueOf(36190L);
        early = Long.valueOf(0L);
        late = Long.valueOf(110L);
    }

    /**
     * copyFrom overwrites all four fields, so the new object starts as an exact copy.
     */
    public RuStatsCPlaneStats(RuStatsCPlaneStats ruStatsCPlaneStats) {
        copyFrom(ruStatsCPlaneStats);
    }

    /**
     * Copies the four references; Long values are immutable, so neither object can change the
     * other through them. A null argument throws NullPointerException.
     */
    public void copyFrom(RuStatsCPlaneStats cps) {
        this.total = cps.total;
        this.on_time = cps.on_time;
        this.early = cps.early;
        this.late = cps.late;
    }

    /**
     * Keys are the literal names, and only the last entry has no trailing comma, giving
     * {"total":36300,"on_time":36190,"early":0,"late":110} for a default instance.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"" + "total" + "\":" + this.total + ",");
        sb.append("\"" + "on_time" + "\":" + this.on_time + ",");
        sb.append("\"" + "early" + "\":" + this.early + ",");
        sb.append("\"" + "late" + "\":" + this.late);
        sb.append('}');
        return sb.toString();
    }

	/**
	 * Writes ids in field order, and the value for each comes from an adapter chosen by
	 * TypeAdapterLookup for Long and the current value.
	 */
	public final void writeJson(Gson gson, JsonWriter out, FieldIdWriter idWriter) {
		try {
		out.beginObject();
		// Comparing against this never matches, so every field is written, null or not.
		if ((Object) this != this.total) {
			idWriter.writeFieldId(out, 198);
			TypeAdapterLookup.getAdapter(gson, Long.class, this.total).write(out, this.total);
		}
		if ((Object) this != this.on_time) {
			idWriter.writeFieldId(out, 200);
			TypeAdapterLookup.getAdapter(gson, Long.class, this.on_time).write(out, this.on_time);
		}
		if ((Object) this != this.early) {
			idWriter.writeFieldId(out, 317);
			TypeAdapterLookup.getAdapter(gson, Long.class, this.early).write(out, this.early);
		}
		if ((Object) this != this.late) {
			idWriter.writeFieldId(out, 286);
			TypeAdapterLookup.getAdapter(gson, Long.class, this.late).write(out, this.late);
		}
		out.endObject();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Members are matched by id in any order: a missing member leaves its field unchanged, a JSON
	 * null sets it to null, and an unknown id has its value skipped.
	 */
	public final void readJson(Gson gson, JsonReader in, FieldIdReader idReader) {
		try {
		in.beginObject();
		while (in.hasNext()) {
			final int fieldId = idReader.readFieldId(in);
			final boolean valueNotNull = (in.peek() != JsonToken.NULL );
			switch (fieldId){
			case 198: // "total"
				if (valueNotNull) {
					this.total = gson.getAdapter(Long.class).read(in);
				} else {
					this.total = null;
					// nextNull consumes the null token so that the following readFieldId lands on
					// a member name.
					in.nextNull();
				}
				break;
			case 200: // "on_time"
				if (valueNotNull) {
					this.on_time = gson.getAdapter(Long.class).read(in);
				} else {
					this.on_time = null;
					in.nextNull();
				}
				break;
			case 286: // "late"
				if (valueNotNull) {
					this.late = gson.getAdapter(Long.class).read(in);
				} else {
					this.late = null;
					in.nextNull();
				}
				break;
			case 317: // "early"
				if (valueNotNull) {
					this.early = gson.getAdapter(Long.class).read(in);
				} else {
					this.early = null;
					in.nextNull();
				}
				break;
			default:
				in.skipValue();
				break;
			}
		}
		in.endObject();
		} catch (IOException e) {
			// Rethrows the reader's IOException without wrapping it.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
