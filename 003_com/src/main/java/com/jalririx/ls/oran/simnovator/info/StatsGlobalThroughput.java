/*
 * Holds downlink and uplink bitrates as Longs that start at zero and converts them to and from
 * JSON with numeric field ids, 302 for downlink and 130 for uplink. readFrom and writeTo use the
 * same ids through FieldIdReader and FieldIdWriter, and copyFrom copies both values.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

public class StatsGlobalThroughput
{
	/**
	 * Reading a JSON null replaces the zero default with null, so code that unboxes these values
	 * must handle null.
	 */
	public Long dl_bitrate = 0L;

	public Long ul_bitrate = 0L;

	public void copyFrom(StatsGlobalThroughput other)
	{
		this.dl_bitrate = other.dl_bitrate;
		this.ul_bitrate = other.ul_bitrate;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append("\"dl_bitrate\":" + dl_bitrate + ",");
		sb.append("\"ul_bitrate\":" + ul_bitrate);
		sb.append('}');
		return sb.toString();
	}

	//<editor-fold defaultstate="collapsed" desc="Gson">
	public final void readFrom(Gson gson, JsonReader reader, FieldIdReader idFor) {
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				int id = idFor.readFieldId(reader);
				// Keys absent from the input leave the field at its current value, and keys with
				// unknown ids are skipped as whole values, nested ones included.
				boolean isSuccess = reader.peek() != JsonToken.NULL;
				switch (id) {
					case 302:
						if (isSuccess) {
							this.dl_bitrate = gson.getAdapter(Long.class).read(reader);
						}
						else {
							this.dl_bitrate = null;

							reader.nextNull();
						}
						break;
					case 130:
						if (isSuccess) {
							this.ul_bitrate = gson.getAdapter(Long.class).read(reader);
						}
						else {
							this.ul_bitrate = null;

							reader.nextNull();
						}
						break;
					default:
						reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Throwable e) {
			// Rethrows any failure unchanged, so a malformed input can leave one bitrate updated
			// and the other not.
			throw sneakyThrow(e);
		}
	}

	public final void writeTo(Gson gson, JsonWriter writer, FieldIdWriter idFor) {
		try {
			writer.beginObject();
			// these checks always pass: every field is written, nulls included
			if((Object) this != this.dl_bitrate) {
				idFor.writeFieldName(writer, 302);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.dl_bitrate).write(writer, this.dl_bitrate);
			}
			if((Object) this != this.ul_bitrate) {
				idFor.writeFieldName(writer, 130);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.ul_bitrate).write(writer, this.ul_bitrate);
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
