/*
 * Wraps a list of RuStats records for JSON transfer under the single field id 233. writeJson hands
 * the whole list to a Gson adapter obtained for ArrayList<RuStats>. readJson replaces the list
 * with a freshly read one, or with null. copyFrom builds a separate list of new RuStats objects.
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
import java.util.ArrayList;

public class RuStatsResponse {
	public ArrayList<RuStats> stats;

	/**
	 * Starts with an empty list so that copyFrom, toString and writeJson have a list to work with.
	 */
	public RuStatsResponse() {
		this.stats = new ArrayList<>();
	}

	public RuStatsResponse(RuStatsResponse ruStatsResponse) {
		copyFrom(ruStatsResponse);
	}

	/**
	 * Builds a new list holding one new RuStats per element, made with the RuStats copy
	 * constructor, so adding or removing entries in either list does not affect the other. A null
	 * source list throws NullPointerException.
	 */
	public void copyFrom(RuStatsResponse ruStatsResponse) {
		this.stats = new ArrayList<>();
		for (RuStats russ : ruStatsResponse.stats) {
			this.stats.add(new RuStats(russ));
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		// ArrayList.toString renders the elements as [a, b] using each element's toString, and a
		// null list prints as null.
		sb.append("\"" + "stats" + "\":" + this.stats);
		sb.append('}');
		return sb.toString();
	}

	public final void writeJson(Gson gson, JsonWriter out, FieldIdWriter idWriter) {
		try {
		out.beginObject();
		// Comparing against this never matches, so the field is written, null or not.
		if ((Object) this != this.stats) {
			idWriter.writeFieldId(out, 233);
			// The type token keeps the element type RuStats, which a plain ArrayList.class would
			// lose to erasure.
			TypeAdapterLookup.getTypeTokenAdapter(gson, new RuStatsListTypeToken(), this.stats).write(out, this.stats);
		}
		out.endObject();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public final void readJson(Gson gson, JsonReader in, FieldIdReader idReader) {
		try {
		in.beginObject();
		while (in.hasNext()) {
			final int fieldId = idReader.readFieldId(in);
			final boolean valueNotNull = (in.peek() != JsonToken.NULL);
			// Only id 233 is recognised; the value of any other member is skipped.
			if (fieldId == 233) {
				if (valueNotNull) {
					// The read replaces the existing list rather than appending to it.
					this.stats = gson.getAdapter(new RuStatsListTypeToken()).read(in);
				} else {
					this.stats = null;
					in.nextNull();
				}
			} else {
				in.skipValue();
			}
		}
		in.endObject();
		} catch (IOException e) {
			// Rethrows the reader's IOException unchecked.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

    // gson types of the generic fields read and written above
    static class RuStatsListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<RuStats>> {}
}
