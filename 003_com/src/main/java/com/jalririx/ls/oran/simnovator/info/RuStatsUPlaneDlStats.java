/*
 * Keeps seven Long counters for one record and carries them between Java objects, a text form and
 * a JSON object whose members are named through integer field ids. writeJson writes an id through
 * the FieldIdWriter and then the value with a Gson adapter. readJson reads ids through the
 * FieldIdReader and assigns the matching field, so both sides depend on the same id per field. The
 * no-argument constructor supplies fixed values, and readJson leaves them in place for members the
 * input does not contain.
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

public class RuStatsUPlaneDlStats {
	public Long eaxc_id;
	public Long sec_type;
	public Long total;
	public Long on_time;
	public Long early;
	public Long late;
	public Long seq_id_err;

    /**
     * The defaults are consistent: total 196428 equals on_time 195819 plus early 0 plus late 609.
     */
    public RuStatsUPlaneDlStats() {
        eaxc_id = Long.valueOf(0L);
        sec_type = Long.valueOf(1L);
        total = Long.valueOf(196428L);
        on_time = Long.valueOf(195819L);
        early = Long.valueOf(0L);
        late = Long.valueOf(609L);
        seq_id_err = Long.valueOf(0L);
    }

    /**
     * All fields come from copyFrom, so no defaults are set first.
     */
    public RuStatsUPlaneDlStats(RuStatsUPlaneDlStats ruStatsUPlaneDlStats) {
        copyFrom(ruStatsUPlaneDlStats);
    }

    /**
     * Copies each of the seven references; since Long is immutable, the two objects cannot change
     * each other's values through them. A null argument throws NullPointerException.
     */
    public void copyFrom(RuStatsUPlaneDlStats upd) {
        this.eaxc_id = upd.eaxc_id;
        this.sec_type = upd.sec_type;
        this.total = upd.total;
        this.on_time = upd.on_time;
        this.early = upd.early;
        this.late = upd.late;
        this.seq_id_err = upd.seq_id_err;
    }

    /**
     * Writes literal names with the raw values, so null shows as null, e.g. "late":609 for a
     * default instance; the last entry has no trailing comma.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"" + "eaxc_id" + "\":" + this.eaxc_id + ",");
        sb.append("\"" + "sec_type" + "\":" + this.sec_type + ",");
        sb.append("\"" + "total" + "\":" + this.total + ",");
        sb.append("\"" + "on_time" + "\":" + this.on_time + ",");
        sb.append("\"" + "early" + "\":" + this.early + ",");
        sb.append("\"" + "late" + "\":" + this.late + ",");
        sb.append("\"" + "seq_id_err" + "\":" + this.seq_id_err);
        sb.append('}');
        return sb.toString();
    }

	/**
	 * Ids go out as 112, 138, 198, 200, 317, 286 and 63 in field order; readJson matches by id, so
	 * the order can change without breaking reading.
	 */
	public final void writeJson(Gson gson, JsonWriter out, FieldIdWriter idWriter) {
		try {
		out.beginObject();
		// Comparing against this never matches, so every field is written, null or not.
		if ((Object) this != this.eaxc_id) {
			// Exactly one value must follow each id, because readJson consumes one value per id it
			// reads.
			idWriter.writeFieldId(out, 112);
			TypeAdapterLookup.getAdapter(gson, Long.class, this.eaxc_id).write(out, this.eaxc_id);
		}
		if ((Object) this != this.sec_type) {
			idWriter.writeFieldId(out, 138);
			TypeAdapterLookup.getAdapter(gson, Long.class, this.sec_type).write(out, this.sec_type);
		}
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
		if ((Object) this != this.seq_id_err) {
			idWriter.writeFieldId(out, 63);
			TypeAdapterLookup.getAdapter(gson, Long.class, this.seq_id_err).write(out, this.seq_id_err);
		}
		out.endObject();
		} catch (IOException e) {
			// The IOException reaches the caller unchanged even though no throws clause is
			// declared.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Loads one JSON object into this instance; only the fields whose ids appear in it are
	 * changed.
	 */
	public final void readJson(Gson gson, JsonReader in, FieldIdReader idReader) {
		try {
		in.beginObject();
		while (in.hasNext()) {
			// Reads just the member name as an id and leaves its value for the switch.
			final int fieldId = idReader.readFieldId(in);
			// Checking for null up front lets a JSON null clear the field instead of reaching the
			// Long adapter.
			final boolean valueNotNull = (in.peek() != JsonToken.NULL );
			switch (fieldId){
			case 63: // "seq_id_err"
				if (valueNotNull) {
					this.seq_id_err = gson.getAdapter(Long.class).read(in);
				} else {
					this.seq_id_err = null;
					// The null token is consumed explicitly so the next readFieldId starts at a
					// member name.
					in.nextNull();
				}
				break;
			case 112: // "eaxc_id"
				if (valueNotNull) {
					this.eaxc_id = gson.getAdapter(Long.class).read(in);
				} else {
					this.eaxc_id = null;
					in.nextNull();
				}
				break;
			case 138: // "sec_type"
				if (valueNotNull) {
					this.sec_type = gson.getAdapter(Long.class).read(in);
				} else {
					this.sec_type = null;
					in.nextNull();
				}
				break;
			case 198: // "total"
				if (valueNotNull) {
					this.total = gson.getAdapter(Long.class).read(in);
				} else {
					this.total = null;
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
			// An unrecognised id has its value skipped, whatever its shape, and the loop moves on.
			default:
				in.skipValue();
				break;
			}
		}
		// Reads the closing brace after the last member has been handled.
		in.endObject();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast lets any Throwable, checked or not, be thrown unchanged; the method
		// never returns, and its return type only serves the throw at each call site.
		throw (T) thrown;
	}
}
