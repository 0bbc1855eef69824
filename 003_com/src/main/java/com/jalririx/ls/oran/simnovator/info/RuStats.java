/*
 * Holds one sample of a sync status, an execution time, a timestamp and per-radio-unit statistics,
 * and implements TimestampedItem by exposing timeStamp as the absolute time. Copies get a fresh
 * list of RuList copies. writeJson and readJson exchange the fields as JSON under numeric ids that
 * both methods must keep in step. aggregateDataForAllCells finds the entry with a given timestamp
 * in a response and sums its units' traffic and error counters into one RuList.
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
import java.util.HashMap;
import java.util.Map;

public class RuStats implements TimestampedItem {
	public String sync_status; 
	public long execution_time;
    public long timeStamp;
	public ArrayList<RuList> ru_list;
	
	/**
	 * sync_status starts as LOCKED and ru_list starts empty. execution_time and timeStamp start at
	 * zero, Java's default for long.
	 */
	public RuStats() {
		this.sync_status = "LOCKED";	
		this.ru_list = new ArrayList<RuList>();
	}

	public RuStats(RuStats src) {
		this.copyFrom(src);
	}

    /**
     * The list is new, and each element is rebuilt through RuList's copy constructor. A null
     * ru_list in src throws NullPointerException in the loop.
     */
    public void copyFrom(RuStats src) {
    	this.sync_status = src.sync_status;
    	this.execution_time = src.execution_time;
    	this.timeStamp = src.timeStamp;
    	this.ru_list = new ArrayList<RuList>();
		for (RuList u: src.ru_list)
		{
			this.ru_list.add(new RuList(u));
		}
    }	
    
	 /** Sums the counters of all RUs for the entry with the given timestamp.
	 * @param ruMetricsResponse : the collected RU statistics
	 * @param timeStamp: points to the timestamp for which data should be aggregated.
	 * @return map from the timestamp to the summed counters; empty if no entry matches
	 */
	public Map<Long,RuList> aggregateDataForAllCells(RuStatsResponse ruMetricsResponse, long timeStamp){
		// Reads only its arguments, never this object's fields. A null response or a null stats
		// list returns the empty map.
		Map<Long,RuList> mapOfMetricsStats = new HashMap<Long,RuList>();

		if(ruMetricsResponse != null && ruMetricsResponse.stats != null) {
			for(int j = 0; j < ruMetricsResponse.stats.size(); j++){
				RuStats perTimeStampEntry = ruMetricsResponse.stats.get(j);
				// Only the first entry with an exactly equal timestamp is used, because the break
				// skips any later duplicates. With no match the map stays empty.
				if(perTimeStampEntry.timeStamp == timeStamp){
					RuList metricStats = new RuList();
					// Nine counters are summed across every unit. ru_id, bw, the antennas, cell_id
					// and the nested stats keep the defaults of new RuList(). A null counter adds
					// zero, so units with dl_bitrate 100, null and 50 give 150. The sums use long
					// arithmetic and wrap on overflow without an error.
					for(int cellIndex = 0; cellIndex < perTimeStampEntry.ru_list.size(); cellIndex++){
						RuList cellMetrics = perTimeStampEntry.ru_list.get(cellIndex);
						if(metricStats.dl_bitrate==null) metricStats.dl_bitrate=0l;
						metricStats.dl_bitrate += (cellMetrics.dl_bitrate!=null)?cellMetrics.dl_bitrate:0l;
						if(metricStats.ul_bitrate==null) metricStats.ul_bitrate=0l;
						metricStats.ul_bitrate += (cellMetrics.ul_bitrate!=null)?cellMetrics.ul_bitrate:0l;
						if(metricStats.ul_pps==null) metricStats.ul_pps=0l;
						metricStats.ul_pps += (cellMetrics.ul_pps!=null)?cellMetrics.ul_pps:0l;
						if(metricStats.dl_pps==null) metricStats.dl_pps=0l;
						metricStats.dl_pps += (cellMetrics.dl_pps!=null)?cellMetrics.dl_pps:0l;
						if(metricStats.rx_total==null) metricStats.rx_total=0l;
						metricStats.rx_total += (cellMetrics.rx_total!=null)?cellMetrics.rx_total:0l;
						if(metricStats.tx_total==null) metricStats.tx_total=0l;
						metricStats.tx_total += (cellMetrics.tx_total!=null)?cellMetrics.tx_total:0l;
						if(metricStats.dropped==null) metricStats.dropped=0l;
						metricStats.dropped += (cellMetrics.dropped!=null)?cellMetrics.dropped:0l;
						if(metricStats.duplicate==null) metricStats.duplicate=0l;
						metricStats.duplicate += (cellMetrics.duplicate!=null)?cellMetrics.duplicate:0l;
						if(metricStats.corrupted==null) metricStats.corrupted=0l;
						metricStats.corrupted += (cellMetrics.corrupted!=null)?cellMetrics.corrupted:0l;
					}
					// The key is the matched timestamp, so the map holds at most one entry.
					mapOfMetricsStats.put(perTimeStampEntry.timeStamp, metricStats);
					break;
				}
			}
		}
		return mapOfMetricsStats;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append('{');		
        // sync_status is inserted without quotes, and ru_list is printed through ArrayList's
        // toString, which calls each RuList's toString.
        builder.append("\"sync_status\":" + sync_status + ",");
        builder.append("\"execution_time\":" + execution_time + ",");
        builder.append("\"timeStamp\":" + timeStamp + ",");
        builder.append("\"ru_list\":" + ru_list);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Writes all fields of this object as a JSON object, each under its numeric field id.
     */
    public final void writeJson(final Gson gson, final JsonWriter writer,
            final FieldIdWriter fieldIdWriter) {
      try {
    	writer.beginObject();
        if ((Object) this != this.sync_status) {
        	fieldIdWriter.writeId(writer, 140);
            writer.value(this.sync_status);
        }
        // The two primitive longs cannot be null and are written under ids 416 and 163 without a
        // guard. The other two fields use the same identity test as RuList, which always passes.
        fieldIdWriter.writeId(writer, 416);
        TypeAdapterLookup.lookup(gson, long.class, this.execution_time).
        	write(writer, this.execution_time);
        fieldIdWriter.writeId(writer, 163);
        TypeAdapterLookup.lookup(gson, long.class, this.timeStamp).
        	write(writer, this.timeStamp);
        if ((Object) this != this.ru_list) {
        	fieldIdWriter.writeId(writer, 275);
        	TypeAdapterLookup.lookup(gson, new RuListListType(), this.ru_list).
        	write(writer, this.ru_list);
        }
        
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
      try {
        reader.beginObject();
        while (reader.hasNext()) {
            final int num = fieldIdReader.readId(reader);
            final boolean notNull = reader.peek() != JsonToken.NULL;
            switch (num) {
            case 140: {
            	if (notNull) {
	            	if (reader.peek() != JsonToken.BOOLEAN) {
	                    this.sync_status = reader.nextString();
	                } else {
	                    this.sync_status = Boolean.toString(reader.nextBoolean());               
	                }
                    
            	} else {
            		this.sync_status = null;
            		reader.nextNull();
            	}
                break;
            }
            case 416: {
	            	if (notNull) {
	            		// The value is read as a boxed Long and unboxed into the primitive field.
	            		// A JSON null only consumes the token and leaves the previous value, since
	            		// a long cannot hold null.
	            		this.execution_time = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		reader.nextNull();
	            	}
                    break;
            	}
            case 163: {
	            	if (notNull) {
	            		this.timeStamp = gson.getAdapter(Long.class).read(reader);
	            	} else {
	            		reader.nextNull();
	            	}
	                break;
            	}
           case 275: {
	                if (notNull) {
	                        // Each element is read by whatever adapter Gson has for RuList, and
	                        // the result replaces the whole list.
	                        this.ru_list = gson.getAdapter(new RuListListType())
	                        	.read(reader);
	                } else {
	                        this.ru_list = null;
	                        reader.nextNull();
	                }
	                    break;
            	}
            default:
                // An unknown id skips its whole value, so extra fields do not stop the read.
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
        throw (T) thrown;
    }

	@Override
	public Double getElapsedTime() {
		// Returns a constant 0.0 whatever the state. Only getAbsoluteTime reflects this entry's
		// time.
		return 0.0;
	}

	@Override
	public long getAbsoluteTime() {
		return timeStamp;
	}

    // gson types of the generic fields read and written above
    static class RuListListType extends com.google.gson.reflect.TypeToken<ArrayList<RuList>> {}
}
