/*
 * Holds one list of long values, seeded with 0 and 1, that validate checks entry by entry against
 * 0 to 65536 inclusive. It returns a Strings.GTEandLTE message for the first entry out of range,
 * or null. The list is read and written through Gson under field id 274, and copyFrom copies the
 * list so instances share none.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.Objects;

public class CellRuDlEAxCIDs {
	public ArrayList<Long> sectionType1 = new ArrayList<Long>();

	public CellRuDlEAxCIDs( ) {
		sectionType1.add((long) 0);
		sectionType1.add((long) 1);
	}

	public CellRuDlEAxCIDs (CellRuDlEAxCIDs other) {
		this.copyFrom(other);
	}

	/**
	 * Checks entries in index order, and an empty list passes. [0, 1] passes, while [0, 70000]
	 * fails at index 1 with the label "sectionType1 : 1".
	 */
	public String validate() {
		for (int i = 0; i < sectionType1.size(); ++i) {
			if (sectionType1 != null && sectionType1.get(i) >= 0 && sectionType1.get(i) <= 65536) {

			} else {
				return Strings.GTEandLTE("sectionType1 : " + i, "0", "65536");
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CellRuDlEAxCIDs) {
			var other = (CellRuDlEAxCIDs) obj;
			return (Objects.equals(sectionType1, other.sectionType1) 
					);
		}
		else
		{
			return false;
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append('{');
		buf.append("\"sectionType1\":").append(sectionType1);
		buf.append('}');
		return buf.toString();
	}


	/**
	 * other.sectionType1 must be non-null, since the ArrayList copy constructor throws on null.
	 */
	public void copyFrom(CellRuDlEAxCIDs other) { 
		sectionType1 =new ArrayList<Long>(other.sectionType1); 
	}

	// Fields are written under numeric ids instead of their names.
	public final void writeJson(Gson gson,
			JsonWriter out,
			FieldIdWriter fieldIdWriter) {
		try {
			out.beginObject();
			CellRuDlEAxCIDs defaultInstance = this;
			// Reference check against this object; always true, so the field is always written.
			if ((Object) this != defaultInstance.sectionType1) {
				// Id 274 must match the case label in readJson, or the field is skipped on read.
				fieldIdWriter.writeId(out, 274);
				var instance = defaultInstance.sectionType1;
				var adapter = TypeAdapterLookup.adapterFor(gson, new TypeToken<java.util.ArrayList<java.lang.Long>>() {}, instance);
				adapter.write(out, instance);
			}
			out.endObject();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final void readJson(Gson gson,
			JsonReader in,
			FieldIdReader fieldIdReader) {
		try {
			in.beginObject();
			while (in.hasNext()) {
				int fieldId = fieldIdReader.readId(in);
				// A JSON null sets sectionType1 to null, while an absent id leaves the current
				// list in place.
				boolean fieldPresent = (in.peek() != JsonToken.NULL);
				switch (fieldId) {
				case 274:
					if (fieldPresent) {
						var adapter =  gson.getAdapter(new TypeToken<java.util.ArrayList<java.lang.Long>>() {});
						this.sectionType1 = adapter.read(in);
					} else {
						this.sectionType1 = null;
						in.nextNull();
					}
					break;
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
		throw (T) thrown;
	}

}
