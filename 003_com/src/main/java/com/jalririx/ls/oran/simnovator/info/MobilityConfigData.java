/*
 * Wraps a single MobilityConfig so it can be validated, copied, compared and streamed as an object
 * with one field. validate rejects a null config before delegating with the subscriber count. The
 * JSON methods use the same numeric field id for that field in both directions.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.Objects;

public class MobilityConfigData
{
	/**
	 * A new wrapper holds a MobilityConfig that already contains one default profile.
	 */
	public MobilityConfigData()
	{
		mobilityConfig = new MobilityConfig();
	}
	
	/**
	 * Null is checked first because calling validate on a null config would throw. Otherwise the
	 * result is MobilityConfig's message, or null when everything passes.
	 */
	public String validate(int numberOfTestSubscribers)
    {
        if (mobilityConfig == null) {
            return "mobilityConfig cannot be null";
        }
        return mobilityConfig.validate(numberOfTestSubscribers);
    }
	

	public MobilityConfigData(MobilityConfigData orig)
	{
		copyFrom(orig);
	}
	
	/**
	 * orig.mobilityConfig must be non-null, because MobilityConfig's copy constructor reads its
	 * profiles list.
	 */
	public void copyFrom(MobilityConfigData orig)
	{
		this.mobilityConfig = new MobilityConfig(orig.mobilityConfig);
	}
	
	public MobilityConfig mobilityConfig;
	
	/**
	 * Two wrappers are equal when their configs are equal, and two null configs count as equal.
	 */
	public boolean equals(Object obj)
    {
    	if (!(obj instanceof MobilityConfigData)) {
            return false;
        }
        MobilityConfigData o = (MobilityConfigData) obj;
		return 	(Objects.equals(mobilityConfig, o.mobilityConfig));
    }

	
    public String toString()
    {
    	StringBuilder result = new StringBuilder();
        result.append('{');
        result.append("\"mobilityConfig\":" + mobilityConfig);
        result.append('}');
        return result.toString();
    }

	public final void writeFields(Gson gson, JsonWriter out, FieldIdWriter fieldWriter)
    {
		MobilityConfigData _this = this, defs = _this;
		try  {
			out.beginObject();
			// defs is this object and the field cannot refer to it, so the config is always
			// written under id 40.
			if ((Object) _this != defs.mobilityConfig) {
			    fieldWriter.writeName(out, 40);
			    TypeAdapterLookup.getAdapter(gson, MobilityConfig.class, _this.mobilityConfig).write(out, _this.mobilityConfig);
			}
			out.endObject();
		}
		catch (java.io.IOException e) {throw rethrow(e);}
    }
	
	/**
	 * A missing id 40 leaves mobilityConfig as it was, while a JSON null sets it to null, which
	 * validate then reports.
	 */
	public final void readFields(com.google.gson.Gson gson, com.google.gson.stream.JsonReader in, FieldIdReader fieldReader)
    {
		try {
			in.beginObject();
			while (in.hasNext()) {
				switch (fieldReader.readId(in)) {
					case 40:
						if (in.peek() != JsonToken.NULL) {
						    mobilityConfig = gson.getAdapter(MobilityConfig.class).read(in);
						}
						else {
						    mobilityConfig = null;
						    in.nextNull();
						}
						break;
					default:
						in.skipValue();
						break;
				}
			}
			in.endObject();
		}
		catch (java.io.IOException e) {throw rethrow(e);}
    }

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The erased cast passes the caught IOException through unchanged while the methods
		// declare no checked exception.
		throw (T) thrown;
	}
    
}
