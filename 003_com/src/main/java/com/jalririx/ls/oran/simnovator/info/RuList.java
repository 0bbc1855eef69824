/*
 * Holds one radio unit's counters and nested plane statistics, and moves them between Java objects
 * and a compact JSON form. The no-argument constructor fills every field with zero, an empty
 * string or a new empty instance. copyFrom builds a separate copy whose nested objects and list
 * elements are new instances made by their copy constructors. writeJson and readJson must agree on
 * one numeric id per field: writeJson emits each field under its id, and readJson switches on the
 * id to send the value back into the same field. toString gives a JSON-like text dump.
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

/**
 * Every field is public and may be null after readJson reads a JSON null, even though the
 * no-argument constructor never leaves one null, so code using these fields should check for null.
 */
public class RuList {
	public Long ru_id;
	public String bw;
	public Long antenna_ul;
	public Long antenna_dl;
	public Long ul_pps;
	public Long dl_pps;
	public Long ul_bitrate;
	public Long dl_bitrate;
	public Long rx_total;
	public Long tx_total;
	public Long dropped;
	public Long duplicate;
	public Long corrupted;
	public Long cell_id;
	public RuStatsCPlaneStats cPlane;
	public RuStatsUPlaneStats uPlane;
	/**
	 * The three lists are replaced, not filled in place, by copyFrom and readJson. readJson
	 * restores their element types through the TypeToken subclasses at the end of the class.
	 */
	public ArrayList<RuStatsCPlaneDlStats> c_plane_dl;
	public ArrayList<RuStatsUPlaneDlStats> u_plane_dl;
	public ArrayList<RuStatsCPlaneUlStats> c_plane_ul;

	/**
	 * Starts every counter at zero, bw as an empty string, and the nested stats and lists as new
	 * empty instances, so a fresh object has no null field and copyFrom can loop over its lists.
	 */
	public RuList() {
		this.ru_id = 0l;
		this.bw = "";
		this.antenna_ul = 0l;
		this.antenna_dl = 0l;
		this.dl_pps = 0l;
		this.dl_bitrate = 0l;
		this.ul_pps = 0l;
		this.ul_bitrate = 0l;
		this.tx_total = 0l;
		this.rx_total = 0l;
		this.corrupted = 0l;
		this.duplicate = 0l;
		this.dropped = 0l;
		this.cell_id = 0l;
		this.cPlane = new RuStatsCPlaneStats();
		this.uPlane = new RuStatsUPlaneStats();
		this.u_plane_dl = new ArrayList<RuStatsUPlaneDlStats>();
		this.c_plane_dl = new ArrayList<RuStatsCPlaneDlStats>();
		this.c_plane_ul = new ArrayList<RuStatsCPlaneUlStats>();
	}
	
	/**
	 * Does not run the no-argument constructor first. Every field comes from src through copyFrom,
	 * so a null src throws NullPointerException.
	 */
	public RuList(RuList src) {
		this.copyFrom(src);
	}
	
    /**
     * Overwrites every field of this object. Long and String values are shared with src, which is
     * harmless because both types are immutable. The nested stats and the list elements are
     * rebuilt with their copy constructors into new lists, so adding to or removing from src's
     * lists afterwards does not change this object's lists.
     */
    public void copyFrom(RuList src) {
		this.ru_id = src.ru_id;
		this.bw = src.bw;		
		this.antenna_ul = src.antenna_ul;
		this.antenna_dl = src.antenna_dl;
		this.dl_pps = src.dl_pps;
		this.dl_bitrate = src.dl_bitrate;
		this.ul_pps = src.ul_pps;
		this.ul_bitrate = src.ul_bitrate;
		this.tx_total = src.tx_total;
		this.rx_total = src.rx_total;
		this.corrupted = src.corrupted;
		this.duplicate = src.duplicate;
		this.dropped = src.dropped;
		this.cell_id = src.cell_id;
		this.cPlane = new RuStatsCPlaneStats(src.cPlane);
		this.uPlane = new RuStatsUPlaneStats(src.uPlane);
		
		
		// A null list in src, as readJson leaves after a JSON null, makes this for-each throw
		// NullPointerException. The same holds for the two lists below.
		this.u_plane_dl = new ArrayList<RuStatsUPlaneDlStats>();
		for (RuStatsUPlaneDlStats u: src.u_plane_dl)
		{
			this.u_plane_dl.add(new RuStatsUPlaneDlStats(u));
		}
		
		this.c_plane_dl = new ArrayList<RuStatsCPlaneDlStats>();
		for (RuStatsCPlaneDlStats u: src.c_plane_dl)
		{
			this.c_plane_dl.add(new RuStatsCPlaneDlStats(u));
		}
		this.c_plane_ul = new ArrayList<RuStatsCPlaneUlStats>();
		for (RuStatsCPlaneUlStats u: src.c_plane_ul)
		{
			this.c_plane_ul.add(new RuStatsCPlaneUlStats(u));
		}
	}

    @Override
    public String toString() {
        // Values are concatenated as they are: bw appears without quotes, null fields print as
        // null, and nested objects and lists use their own toString. For example, ru_id 5 and bw
        // 20 start the output as {"ru_id":5,"bw":20,...}.
        final StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("\"ru_id\":" + ru_id + ",");
        builder.append("\"bw\":" + bw + ",");
        builder.append("\"antenna_ul\":" + antenna_ul + ",");
        builder.append("\"antenna_dl\":" + antenna_dl + ",");
        builder.append("\"dl_pps\":" + dl_pps + ",");
        builder.append("\"dl_bitrate\":" + dl_bitrate + ",");
        builder.append("\"ul_pps\":" + ul_pps + ",");
        builder.append("\"ul_bitrate\":" + ul_bitrate + ",");
        builder.append("\"tx_total\":" + tx_total + ",");
        builder.append("\"rx_total\":" + rx_total + ",");
        builder.append("\"corrupted\":" + corrupted + ",");
        builder.append("\"duplicate\":" + duplicate + ",");
        builder.append("\"dropped\":" + dropped + ",");
        builder.append("\"cell_id\":" + cell_id + ",");
        builder.append("\"cPlane\":" + cPlane + ",");
        builder.append("\"uPlane\":" + uPlane + ",");
        builder.append("\"u_plane_dl\":" + u_plane_dl + ",");
        builder.append("\"c_plane_dl\":" + c_plane_dl + ",");
        builder.append("\"c_plane_ul\":" + c_plane_ul);
        builder.append('}');
        return builder.toString();
    }
    
    /**
     * Writes all fields of this object as a JSON object, each under its numeric field id.
     */
    public final void writeJson(final Gson gson, final JsonWriter writer,
            final FieldIdWriter fieldIdWriter) {
      // Any exception from the writer or an adapter, checked IOException included, is passed on
      // unchanged through rethrow, so callers can receive it even though the method declares none.
      try {
    	writer.beginObject();

		// The identity test compares this object with one of its own fields, which can never be
		// the same object, so the branch runs for every value, null included, and each field is
		// always emitted. Each id must match a case in readJson: ru_id goes out as 323 and comes
		// back through case 323.
		if ((Object) this != this.ru_id) {
        	fieldIdWriter.writeId(writer, 323);
        	TypeAdapterLookup.lookup(gson, Long.class, this.ru_id).
        	write(writer, this.ru_id);
        }
        // bw is written directly as a string. Gson's JsonWriter.value writes a JSON null when bw
        // is null.
        if ((Object) this != this.bw) {
        	fieldIdWriter.writeId(writer, 41);
        	writer.value(this.bw);
        }
        if ((Object) this != this.antenna_ul) {
        	fieldIdWriter.writeId(writer, 204);
        	TypeAdapterLookup.lookup(gson, Long.class, this.antenna_ul).
        	write(writer, this.antenna_ul);
        }
        if ((Object) this != this.antenna_dl) {
        	fieldIdWriter.writeId(writer, 415);
        	TypeAdapterLookup.lookup(gson, Long.class, this.antenna_dl).
        	write(writer, this.antenna_dl);
        }
        if ((Object) this != this.ul_pps) {
        	fieldIdWriter.writeId(writer, 122);
        	TypeAdapterLookup.lookup(gson, Long.class, this.ul_pps).
        	write(writer, this.ul_pps);
        }
        if ((Object) this != this.dl_pps) {
        	fieldIdWriter.writeId(writer, 335);
        	TypeAdapterLookup.lookup(gson, Long.class, this.dl_pps).
        	write(writer, this.dl_pps);
        }
        if ((Object) this != this.ul_bitrate) {
        	fieldIdWriter.writeId(writer, 130);
        	TypeAdapterLookup.lookup(gson, Long.class, this.ul_bitrate).
        	write(writer, this.ul_bitrate);
        }
        if ((Object) this != this.dl_bitrate) {
        	fieldIdWriter.writeId(writer, 302);
        	TypeAdapterLookup.lookup(gson, Long.class, this.dl_bitrate).
        	write(writer, this.dl_bitrate);
        }
        if ((Object) this != this.rx_total) {
        	fieldIdWriter.writeId(writer, 325);
        	TypeAdapterLookup.lookup(gson, Long.class, this.rx_total).
        	write(writer, this.rx_total);
        }
        if ((Object) this != this.tx_total) {
        	fieldIdWriter.writeId(writer, 379);
        	TypeAdapterLookup.lookup(gson, Long.class, this.tx_total).
        	write(writer, this.tx_total);
        }
        if ((Object) this != this.dropped) {
        	fieldIdWriter.writeId(writer, 117);
        	TypeAdapterLookup.lookup(gson, Long.class, this.dropped).
        	write(writer, this.dropped);
        }        
        if ((Object) this != this.duplicate) {
        	fieldIdWriter.writeId(writer, 299);
        	TypeAdapterLookup.lookup(gson, Long.class, this.duplicate).
        	write(writer, this.duplicate);
        }
        if ((Object) this != this.corrupted) {
        	fieldIdWriter.writeId(writer, 403);
        	TypeAdapterLookup.lookup(gson, Long.class, this.corrupted).
        	write(writer, this.corrupted);
        }        
        if ((Object) this != this.cell_id) {
        	fieldIdWriter.writeId(writer, 292);
        	TypeAdapterLookup.lookup(gson, Long.class, this.cell_id).
        	write(writer, this.cell_id);
        }
        // Nested objects go through the adapter Gson finds for their class, so their JSON layout
        // is whatever that adapter produces.
        if ((Object) this != this.cPlane) {
        	fieldIdWriter.writeId(writer, 247);
        	TypeAdapterLookup.lookup(gson, RuStatsCPlaneStats.class, this.cPlane).
        	write(writer, this.cPlane);
        }
        if ((Object) this != this.uPlane) {
        	fieldIdWriter.writeId(writer, 297);
        	TypeAdapterLookup.lookup(gson, RuStatsUPlaneStats.class, this.uPlane).
        	write(writer, this.uPlane);
        }
        // List fields need a TypeToken subclass rather than ArrayList.class so that the adapter
        // knows the element type. A new token instance is built on every call.
        if ((Object) this != this.c_plane_dl) {
        	fieldIdWriter.writeId(writer, 67);
        	TypeAdapterLookup.lookup(gson, new CPlaneDlListType(), this.c_plane_dl).
        	write(writer, this.c_plane_dl);
        }
        if ((Object) this != this.u_plane_dl) {
        	fieldIdWriter.writeId(writer, 394);
        	TypeAdapterLookup.lookup(gson, new UPlaneDlListType(), this.u_plane_dl).
        	write(writer, this.u_plane_dl);
        }
        if ((Object) this != this.c_plane_ul) {
        	fieldIdWriter.writeId(writer, 276);
        	TypeAdapterLookup.lookup(gson, new CPlaneUlListType(), this.c_plane_ul).
        	write(writer, this.c_plane_ul);
        }
        
        // Fields are written in a fixed order, but readJson matches them by id, so reading back
        // does not depend on that order.
        writer.endObject();
      } catch (Throwable thrown) {
        throw rethrow(thrown);
      }
    }

    /**
     * Reads the fields of this object from a JSON object keyed by numeric field ids;
     * unknown ids are skipped.
     */
    public final void readJson(final Gson gson, final JsonReader reader,
            final FieldIdReader fieldIdReader) {
      // Fields absent from the JSON keep their current values, so reading into a fresh object
      // leaves them at the constructor's zeros and empty instances.
      try {
        reader.beginObject();
        while (reader.hasNext()) {
            final int num = fieldIdReader.readId(reader);
            // Peeking once before the switch lets each case choose between reading a value and
            // consuming a JSON null. The null must be consumed with nextNull, or the next readId
            // would start on the wrong token.
            final boolean notNull = reader.peek() != JsonToken.NULL;
            switch (num) {
            // A JSON null sets the field to null rather than to zero, unlike the constructor's
            // defaults.
            case 323: {
	            	if (notNull) {
	            		this.ru_id = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.ru_id = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 41: {
	            	if (notNull) {
		            	// A boolean is stored as its text, so true becomes "true". Gson's
		            	// nextString also accepts a number and returns its text form, so 100
		            	// becomes "100".
		            	if (reader.peek() != JsonToken.BOOLEAN) {
		                    this.bw = reader.nextString();
		                } else {
		                    this.bw = Boolean.toString(reader.nextBoolean());               
		                }
                        
	            	} else {
	            		this.bw = null;
	            		reader.nextNull();
	            	}
                    break;
                }
            case 204: {
	            	if (notNull) {
	            		this.antenna_ul = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.antenna_ul = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 415: {
	            	if (notNull) {
	            		this.antenna_dl = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.antenna_dl = null;
	            		reader.nextNull();
	            	}
	                break;
            	}

            case 335: {
	            	if (notNull) {
	            		this.dl_pps = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.dl_pps = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 122: {
	            	if (notNull) {
	            		this.ul_pps = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.ul_pps = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 130: {
	            	if (notNull) {
	            		this.ul_bitrate = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.ul_bitrate = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 302: {
	            	if (notNull) {
	            		this.dl_bitrate = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.dl_bitrate = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 325: {
	            	if (notNull) {
	            		this.rx_total = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.rx_total = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 379: {
	            	if (notNull) {
	            		this.tx_total = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.tx_total = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 117: {
	            	if (notNull) {
	            		this.dropped = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.dropped = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 299: {
	            	if (notNull) {
	            		this.duplicate = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.duplicate = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 403: {
	            	if (notNull) {
	            		this.corrupted = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.corrupted = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 292: {
	            	if (notNull) {
	            		this.cell_id = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		this.cell_id = null;
	            		reader.nextNull();
	            	}
	                break;
            	}
            case 247: {
                    if (notNull) {
                            // Nested objects and lists are built fresh by the Gson adapter and
                            // replace the current instance rather than being merged into it.
                            this.cPlane = gson.getAdapter(RuStatsCPlaneStats.class)
                                            .read(reader);
                    } else {
                            this.cPlane = null;
                            reader.nextNull();
                    }
                    break;
            	}
            case 297: {
                if (notNull) {
                        this.uPlane = gson.getAdapter(RuStatsUPlaneStats.class)
                                        .read(reader);
                } else {
                        this.uPlane = null;
                        reader.nextNull();
                }
	            break;
            	}
            case 67: {
                if (notNull) {
                        this.c_plane_dl = gson.getAdapter(new CPlaneDlListType())
                                        .read(reader);
                } else {
                        this.c_plane_dl = null;
                        reader.nextNull();
                }
	            break;
            	}
            case 394: {
                if (notNull) {
                        this.u_plane_dl = gson.getAdapter(new UPlaneDlListType())
                                        .read(reader);
                } else {
                        this.u_plane_dl = null;
                        reader.nextNull();
                }
	            break;
            	}
            case 276: {
                if (notNull) {
                        this.c_plane_ul = gson.getAdapter(new CPlaneUlListType())
                                        .read(reader);
                } else {
                        this.c_plane_ul = null;
                        reader.nextNull();
                }
	            break;
            	}
            default:
                // An unknown id skips its whole value, nested objects and arrays included, so JSON
                // with extra fields still reads.
                reader.skipValue();
            }
        }
        reader.endObject();
      } catch (Throwable thrown) {
        throw rethrow(thrown);
      }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original throwable, checked or not,
        // propagates unchanged. The method never returns normally, and its RuntimeException return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    // gson types of the generic fields read and written above
    static class CPlaneDlListType extends com.google.gson.reflect.TypeToken<ArrayList<RuStatsCPlaneDlStats>> {}
    static class CPlaneUlListType extends com.google.gson.reflect.TypeToken<ArrayList<RuStatsCPlaneUlStats>> {}
    static class UPlaneDlListType extends com.google.gson.reflect.TypeToken<ArrayList<RuStatsUPlaneDlStats>> {}
}
