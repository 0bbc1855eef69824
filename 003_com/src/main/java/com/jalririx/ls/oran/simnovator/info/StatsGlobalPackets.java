/*
 * Holds five packet counters and a Double named bler, each starting at zero, and moves them to and
 * from a compact JSON form. readFrom walks one JSON object and maps each key to a numeric id
 * through the supplied FieldIdReader to pick the field to set. writeTo emits all six fields under
 * the same ids through a FieldIdWriter, so the two methods must agree on every id. copyFrom and
 * toString give a field-by-field copy and a JSON-like text view.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

public class StatsGlobalPackets
{
	/**
	 * Fields start at zero but become null when read from a JSON null, so callers that unbox them
	 * must allow for null.
	 */
	public Long dl_rx_count = 0L;

	public Long dl_err_count = 0L;

	public Long ul_tx_count = 0L;

	public Long ul_retx_count = 0L;

	public Long dl_retx_count = 0L;

	public Double bler = 0.0;

	public void copyFrom(StatsGlobalPackets other)
	{
		// Copies the six wrapper references; Long and Double are immutable, so this object stays
		// independent of other afterwards.
		this.dl_rx_count = other.dl_rx_count;
		this.dl_err_count = other.dl_err_count;
		this.ul_tx_count = other.ul_tx_count;
		this.ul_retx_count = other.ul_retx_count;
		this.dl_retx_count = other.dl_retx_count;
		this.bler = other.bler;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		// Values are appended by string concatenation, so a null field prints as the word null, as
		// in {"dl_rx_count":5,...,"bler":null}.
		sb.append("\"dl_rx_count\":" + dl_rx_count + ",");
		sb.append("\"dl_err_count\":" + dl_err_count + ",");
		sb.append("\"ul_tx_count\":" + ul_tx_count + ",");
		sb.append("\"ul_retx_count\":" + ul_retx_count + ",");
		sb.append("\"dl_retx_count\":" + dl_retx_count + ",");
		sb.append("\"bler\":" + bler);
		sb.append('}');
		return sb.toString();
	}

	//<editor-fold defaultstate="collapsed" desc="Gson">
	public final void readFrom(Gson gson, JsonReader reader, FieldIdReader idFor) {
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				// Peeking for NULL before the switch lets each case either read a value or consume
				// the null. A key whose id matches no case has its whole value skipped, and fields
				// absent from the input keep their current values.
				int id = idFor.readFieldId(reader);
				boolean isSuccess = reader.peek() != JsonToken.NULL;
				switch (id) {
					case 1:
						if (isSuccess) {
							this.dl_rx_count = gson.getAdapter(Long.class).read(reader);
						}
						else {
							this.dl_rx_count = null;

							reader.nextNull();
						}
						break;
					case 228:
						if (isSuccess) {
							this.dl_err_count = gson.getAdapter(Long.class).read(reader);
						}
						else {
							this.dl_err_count = null;

							reader.nextNull();
						}
						break;
					case 295:
						if (isSuccess) {
							this.ul_tx_count = gson.getAdapter(Long.class).read(reader);
						}
						else {
							this.ul_tx_count = null;

							reader.nextNull();
						}
						break;
					case 267:
						if (isSuccess) {
							this.ul_retx_count = gson.getAdapter(Long.class).read(reader);
						}
						else {
							this.ul_retx_count = null;

							reader.nextNull();
						}
						break;
					case 303:
						if (isSuccess) {
							this.dl_retx_count = gson.getAdapter(Long.class).read(reader);
						}
						else {
							this.dl_retx_count = null;

							reader.nextNull();
						}
						break;
					case 262:
						if (isSuccess) {
							this.bler = gson.getAdapter(Double.class).read(reader);
						}
						else {
							this.bler = null;

							reader.nextNull();
						}
						break;
					default:
						reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Throwable e) {
			// Any failure, including the checked IOException of the stream API, is rethrown
			// unchanged, and fields assigned before it keep their new values.
			throw sneakyThrow(e);
		}
	}

	public final void writeTo(Gson gson, JsonWriter writer, FieldIdWriter idFor) {
		try {
			writer.beginObject();
			// these checks always pass: every field is written, nulls included
			if((Object) this != this.dl_rx_count) {
				// Each id here must equal its case label in readFrom, such as 228 for
				// dl_err_count, or a round trip would put values in the wrong field or drop them.
				idFor.writeFieldName(writer, 1);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.dl_rx_count).write(writer, this.dl_rx_count);
			}
			if((Object) this != this.dl_err_count) {
				idFor.writeFieldName(writer, 228);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.dl_err_count).write(writer, this.dl_err_count);
			}
			if((Object) this != this.ul_tx_count) {
				idFor.writeFieldName(writer, 295);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.ul_tx_count).write(writer, this.ul_tx_count);
			}
			if((Object) this != this.ul_retx_count) {
				idFor.writeFieldName(writer, 267);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.ul_retx_count).write(writer, this.ul_retx_count);
			}
			if((Object) this != this.dl_retx_count) {
				idFor.writeFieldName(writer, 303);
				TypeAdapterLookup.adapterFor(gson, Long.class, this.dl_retx_count).write(writer, this.dl_retx_count);
			}
			if((Object) this != this.bler) {
				idFor.writeFieldName(writer, 262);
				TypeAdapterLookup.adapterFor(gson, Double.class, this.bler).write(writer, this.bler);
			}
			writer.endObject();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable propagates as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
	//</editor-fold>

}
