/*
 * Wraps a list of StatsGlobal entries and reads or writes it as a one-key JSON object whose key
 * maps to id 233 through FieldIdReader and FieldIdWriter. The list's element type is carried by
 * the nested TypeToken subclass so Gson can pick an adapter for the generic list.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;

public class StatsGlobalResponse
{
	public ArrayList<StatsGlobal> stats = new ArrayList<>();

	public void copyFrom(StatsGlobalResponse other)
	{
		// Shares the reference instead of copying, so later changes to the list through either
		// object show in both.
		this.stats = other.stats;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append("\"stats\":" + stats);
		sb.append('}');
		return sb.toString();
	}

	//<editor-fold defaultstate="collapsed" desc="Gson">
	public final void readFrom(Gson gson, JsonReader reader, FieldIdReader idFor) {
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				int id = idFor.readFieldId(reader);
				boolean isSuccess = reader.peek() != JsonToken.NULL;
				switch (id) {
					case 233:
						if (isSuccess) {
							// A JSON null sets stats to null rather than to an empty list, so
							// users of stats must check for null after a read.
							this.stats = gson.getAdapter(new GlobalStatsListToken()).read(reader);
						}
						else {
							this.stats = null;

							reader.nextNull();
						}
						break;
					default:
						reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final void writeTo(Gson gson, JsonWriter writer, FieldIdWriter idFor) {
		try {
			writer.beginObject();
			// this check always passes: the field is written, null included
			if((Object) this != this.stats) {
				idFor.writeFieldName(writer, 233);
				// The token instance gives Gson the full ArrayList<StatsGlobal> type, which a
				// plain class literal could not express.
				TypeAdapterLookup.adapterFor(gson, new GlobalStatsListToken(), this.stats).write(writer, this.stats);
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

    // gson types of the generic fields read and written above
    static class GlobalStatsListToken extends com.google.gson.reflect.TypeToken<ArrayList<StatsGlobal>> {}
}
