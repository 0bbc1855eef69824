/*
 * Holds one mobility profile's settings as public fields: subscriber group, trip type, timing,
 * position, motion, fading profile and noise density. The no-argument constructor gives these
 * fields their default values. validate checks the fields in a fixed order and returns the first
 * problem as a message, or null when all pass. Only the round-trip trip type gets the timing and
 * motion range checks, and the fading profile's own validate runs last. writeFields and readFields
 * stream the same twelve fields as one JSON object keyed by numeric field ids, so each field's id
 * must agree in both methods.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.Objects;

public class Mobility
{
	public static final String[] UE_GROUP = {"Apply To All", "Range#1"};
	/**
	 * Every value set here lies inside the ranges validate enforces for a round trip. For example,
	 * startDelay 5 lies within 0 to 2147483647 and direction 30.0 lies within 0 to 360.
	 */
	public Mobility()
	{
		subscriberGroup = new ArrayList<>();
    	subscriberGroup.add(0L);
    	tripType = TRIP_TYPE_ROUND_TRIP.value;
    	uePosition = new ArrayList<>();
    	// add(index, value) on the empty list puts 4.0 at index 0 and then 3.0 at index 1.
    	uePosition.add(0, 4.0);
    	uePosition.add(1, 3.0);
    	fadingProfile = new MobilityFadingProfile();
    	noiseSpectralDensity = -174L;
        loopProfile = TIME_BASED.value;
        waitTime=0L;
        startDelay = 5L;
        duration = 100L;
        speed = 10.0;
        direction = 30.0;
        distance = 50.0;
	}
	
	/**
	 * Delegates to copyFrom, so every field is taken from orig, and orig must not be null.
	 */
	public Mobility(Mobility orig)
	{
		copyFrom(orig);
	}
	
	/**
	 * Each list is rebuilt as a new ArrayList of the same elements, so adding or removing entries
	 * on the copy leaves orig's lists unchanged. Both of orig's lists must be non-null because the
	 * ArrayList copy constructor throws on a null collection.
	 */
	public void copyFrom(Mobility orig)
	{
		subscriberGroup = new ArrayList<>(orig.subscriberGroup);
        this.loopProfile = orig.loopProfile;
        this.tripType = orig.tripType;
        this.startDelay = orig.startDelay;
        this.duration = orig.duration;
        this.waitTime = orig.waitTime;
        this.uePosition = new ArrayList<>(orig.uePosition);
        this.speed = orig.speed;
        this.direction = orig.direction;
        this.distance = orig.distance;
        // The fading profile is duplicated through its own copy constructor instead of being
        // shared by reference.
        this.fadingProfile = new MobilityFadingProfile(orig.fadingProfile);
        noiseSpectralDensity = orig.noiseSpectralDensity;
	}
	
	/**
	 * TIME_BASED is the only entry in LOOP_PROFILE_NV, so validate accepts a single loopProfile
	 * for round trips.
	 */
	public static final NVPair TIME_BASED = new NVPair("Time Based", "time");
	public static final NVPair[] LOOP_PROFILE_NV = {TIME_BASED};
	
	/**
	 * validate tests tripType against TRIP_TYPE_NV[0], not against this constant. Reordering
	 * TRIP_TYPE_NV would therefore change which trip type is range-checked.
	 */
	public static final NVPair TRIP_TYPE_ROUND_TRIP = new NVPair("Bidirectional", "roundTrip");
	public static final NVPair TRIP_TYPE_STATIC = new NVPair("Stationary", "static");
	public static final NVPair[] TRIP_TYPE_NV = {TRIP_TYPE_ROUND_TRIP, TRIP_TYPE_STATIC};
	
	public static final String[] FADING_TYPE_4G = {"AWGN", "EPA", "EVA", "ETU", "MBSFN"};
	
	public static final NVPair TYPE_AWGN   = new NVPair("AWGN", "awgn");
	public static final NVPair TYPE_TDLA   = new NVPair("TDLA30", "tdla30");
    public static final NVPair TYPE_TDLB   = new NVPair("TDLB100", "tdlb100");
    public static final NVPair TYPE_TDLC   = new NVPair("TDLC300", "tdlc300");
    public static final NVPair[] FADING_TYPE_5G_NV = {TYPE_AWGN, TYPE_TDLA, TYPE_TDLB , TYPE_TDLC};

    public static final NVPair MIMO_LOW      = new NVPair("Low", "low");
    public static final NVPair MIMO_MEDIUM   = new NVPair("Medium", "medium");
    public static final NVPair MIMO_HIGH     = new NVPair("High", "high");
    public static final NVPair[] MIMO_CORRELATION_NV = {MIMO_LOW, MIMO_MEDIUM, MIMO_HIGH};
    
    
    /**
     * validate requires this list to be non-null and non-empty. MobilityConfig reads its entries
     * as zero-based range indexes.
     */
    public ArrayList<Long> subscriberGroup;
    public String loopProfile;	
    public String tripType;
    /**
     * startDelay, duration and waitTime are Long, but for round trips validate limits them to 0
     * through Integer.MAX_VALUE inclusive.
     */
    public Long startDelay;
    public Long duration;
    public Long waitTime;
	public ArrayList<Double> uePosition;
	/**
	 * For round trips, speed and distance must lie in 0 through 2147483647 and direction in 0
	 * through 360, all bounds inclusive.
	 */
	public Double speed;	
    public Double direction;
    public Double distance;	
    public MobilityFadingProfile fadingProfile; 
    /**
     * Stored as a Long, but validate requires it to fit in an int; the default of -174 is well
     * inside that range.
     */
    public Long noiseSpectralDensity;
    
    /**
     * The checks run top to bottom and return on the first failure, so at most one problem is
     * reported per call.
     */
    public String validate()
    {
    	if (subscriberGroup == null) {
            return "subscriberGroup must be set";
        }
    	if (0 == subscriberGroup.size()) {
    		return "subscriberGroup must be set";
    	}
    	// An unknown tripType is rejected here, before the equals test below relies on it.
    	if(NVPair.FindByValue(TRIP_TYPE_NV, tripType) == null) {
    		return NVPair.OneOfValues(TRIP_TYPE_NV, "tripType");
    	}
    	// The loop profile and range checks apply only to the round-trip type. The stationary type
    	// skips them and goes straight to the noise density check.
    	if(tripType.equals(TRIP_TYPE_NV[0].value)) {
    		// The else-if chain stops at the first failure, and a null value fails as well. For
    		// example, startDelay 2147483648 is one past Integer.MAX_VALUE and returns the
    		// startDelay message, while 0 passes.
    		if (NVPair.FindByValue(LOOP_PROFILE_NV, loopProfile) == null) {
    			return NVPair.OneOfValues(LOOP_PROFILE_NV, "loopProfile");
    		}
    		else if(startDelay == null || startDelay < 0 || startDelay > Integer.MAX_VALUE)    			
    				{ return Strings.GTEandLTE("startDelay", "0", "2147483647"); }
    		else if(duration == null || duration < 0 || duration > Integer.MAX_VALUE)
    				{ return Strings.GTEandLTE("duration", "0", "2147483647"); }
    		else if(waitTime == null || waitTime < 0 || waitTime > Integer.MAX_VALUE)    			
    				{ return Strings.GTEandLTE("waitTime", "0", "2147483647"); }
    		else if(speed == null || speed < 0 || speed > Integer.MAX_VALUE  )
    				{ return Strings.GTEandLTE("speed", "0", "2147483647"); }
    		else if(direction == null ||  direction < 0 || direction > 360)
    				{ return Strings.GTEandLTE("direction", "0", "360"); }
    		else if(distance == null ||  distance < 0 || distance > Integer.MAX_VALUE)
    				{ return Strings.GTEandLTE("distance", "0", "2147483647"); }
    	}
    	
    	// The bounds are the int range, so a value such as -2147483649 is rejected even though it
    	// fits the Long field.
    	if (noiseSpectralDensity < Integer.MIN_VALUE || noiseSpectralDensity > Integer.MAX_VALUE)
    	{
            return Strings.GTEandLTE("noiseSpectralDensity", "-2147483648", "2147483647");
        }
    	
    	// Runs last, so a fading profile problem is reported only when every earlier check passes.
    	// Its message m comes back as "fadingProfile." followed by m.
    	String s = fadingProfile.validate();
        if (s != null) {
            s = "fadingProfile." + s;
        }
        return s;
    }
    
    /**
     * Compares all twelve fields with Objects.equals, so two nulls count as equal. Lists compare
     * element by element in order, so [4.0, 3.0] differs from [3.0, 4.0].
     */
    @Override
	public boolean equals(Object obj)
    {
    	if (!(obj instanceof Mobility)) {
            return false;
        }
        Mobility o = (Mobility) obj;
		return 	(Objects.equals(subscriberGroup, o.subscriberGroup) &&
				 Objects.equals(loopProfile, o.loopProfile) &&
				 Objects.equals(tripType, o.tripType) &&	  
				 Objects.equals(startDelay, o.startDelay) &&
				 Objects.equals(duration, o.duration) &&
				 Objects.equals(waitTime, o.waitTime) &&
				 Objects.equals(uePosition, o.uePosition) &&
				 Objects.equals(speed, o.speed) &&
				 Objects.equals(direction, o.direction) &&
				 Objects.equals(distance, o.distance) &&
				 Objects.equals(fadingProfile, o.fadingProfile) &&
                 Objects.equals(noiseSpectralDensity, o.noiseSpectralDensity));
    }
	
    /**
     * Builds JSON-like text from each field's toString in the same order as equals. A null field
     * prints as null, and the lists print in ArrayList's bracketed form.
     */
    @Override
    public String toString()
    {
    	StringBuilder result = new StringBuilder();
        result.append('{');
        result.append("\"subscriberGroup\":" + subscriberGroup + ",");
        result.append("\"loopProfile\":" + loopProfile + ",");
        result.append("\"tripType\":" + tripType + ",");
        result.append("\"startDelay\":" + startDelay + ",");
        result.append("\"duration\":" + duration + ",");
        result.append("\"waitTime\":" + waitTime + ",");
        result.append("\"uePosition\":" + uePosition + ",");
        result.append("\"speed\":" + speed + ",");
        result.append("\"direction\":" + direction + ",");
        result.append("\"distance\":" + distance + ",");
        result.append("\"fadingProfile\":" + fadingProfile + ",");
        result.append("\"noiseSpectralDensity\":" + noiseSpectralDensity);
        result.append('}');
        return result.toString();
    }

	/**
	 * Each field is written as a numeric id from fieldWriter followed by its value. An id here
	 * must match a case in readFields, or that value is skipped when read back.
	 */
	public final void writeFields(Gson gson, JsonWriter out, FieldIdWriter fieldWriter)
    {
		// defs is this same object and none of the fields can refer to it, so every guard below
		// holds. All twelve fields are therefore always written, in this order.
		Mobility _this = this, defs = _this;
		try  {
			out.beginObject();
			if ((Object) _this != defs.subscriberGroup) {
			    fieldWriter.writeName(out, 359);
			    // The generic lists go through a TypeToken subclass so Gson gets the element type;
			    // the other fields look up their adapter by class.
			    TypeAdapterLookup.getTokenAdapter(gson, new LongListType(), _this.subscriberGroup).write(out, _this.subscriberGroup);
			}
			if ((Object) _this != defs.loopProfile) {
			    fieldWriter.writeName(out, 352);
			    out.value(_this.loopProfile);
			}
			if ((Object) _this != defs.tripType) {
			    fieldWriter.writeName(out, 328);
			    out.value(_this.tripType);
			}
			if ((Object) _this != defs.startDelay) {
			    fieldWriter.writeName(out, 333);
			    TypeAdapterLookup.getAdapter(gson, Long.class, _this.startDelay).write(out, _this.startDelay);
			}
			if ((Object) _this != defs.duration) {
			    fieldWriter.writeName(out, 93);
			    TypeAdapterLookup.getAdapter(gson, Long.class, _this.duration).write(out, _this.duration);
			}
			if ((Object) _this != defs.waitTime) {
			    fieldWriter.writeName(out, 384);
			    TypeAdapterLookup.getAdapter(gson, Long.class, _this.waitTime).write(out, _this.waitTime);
			}
			if ((Object) _this != defs.uePosition) {
			    fieldWriter.writeName(out, 348);
			    TypeAdapterLookup.getTokenAdapter(gson, new DoubleListType(), _this.uePosition).write(out, _this.uePosition);
			}
			if ((Object) _this != defs.speed) {
			    fieldWriter.writeName(out, 314);
			    TypeAdapterLookup.getAdapter(gson, Double.class, _this.speed).write(out, _this.speed);
			}
			if ((Object) _this != defs.direction) {
			    fieldWriter.writeName(out, 205);
			    TypeAdapterLookup.getAdapter(gson, Double.class, _this.direction).write(out, _this.direction);
			}
			if ((Object) _this != defs.distance) {
			    fieldWriter.writeName(out, 313);
			    TypeAdapterLookup.getAdapter(gson, Double.class, _this.distance).write(out, _this.distance);
			}
			if ((Object) _this != defs.fadingProfile) {
			    fieldWriter.writeName(out, 107);
			    TypeAdapterLookup.getAdapter(gson, MobilityFadingProfile.class, _this.fadingProfile).write(out, _this.fadingProfile);
			}
			if ((Object) _this != defs.noiseSpectralDensity) {
			    fieldWriter.writeName(out, 316);
			    TypeAdapterLookup.getAdapter(gson, Long.class, _this.noiseSpectralDensity).write(out, _this.noiseSpectralDensity);
			}
			out.endObject();
		}
		catch (java.io.IOException e) {throw rethrow(e);}
    }
	
	/**
	 * Dispatches on the id fieldReader returns for each name. A field absent from the input keeps
	 * whatever value it had before the call.
	 */
	public final void readFields(Gson gson, JsonReader in, FieldIdReader fieldReader)
    {
		try {
			in.beginObject();
			while (in.hasNext()) {
				switch (fieldReader.readId(in)) {
					case 359:
						// A JSON null sets the field to null and is still consumed with nextNull,
						// so the reader moves on to the next name.
						if (in.peek() != JsonToken.NULL) {
						    subscriberGroup = gson.getAdapter(new LongListType()).read(in);
						}
						else {
						    subscriberGroup = null;
						    in.nextNull();
						}
						break;
					case 352:
						if (in.peek() != JsonToken.NULL) {
						    // A boolean token is stored as its text, so true becomes the string
						    // "true". Any other token is read with nextString.
						    if (in.peek() != JsonToken.BOOLEAN) {
						        loopProfile = in.nextString();
						    }
						    else {
						        loopProfile = java.lang.Boolean.toString(in.nextBoolean());
						    }
						}
						else {
						    loopProfile = null;
						    in.nextNull();
						}
						break;
					case 328:
						if (in.peek() != JsonToken.NULL) {
						    if (in.peek() != JsonToken.BOOLEAN) {
						        tripType = in.nextString();
						    }
						    else {
						        tripType = java.lang.Boolean.toString(in.nextBoolean());
						    }
						}
						else {
						    tripType = null;
						    in.nextNull();
						}
						break;
					case 333:
						if (in.peek() != JsonToken.NULL) {
						    startDelay = gson.getAdapter(Long.class).read(in);
						}
						else {
						    startDelay = null;
						    in.nextNull();
						}
						break;
					case 93:
						if (in.peek() != JsonToken.NULL) {
						    duration = gson.getAdapter(Long.class).read(in);
						}
						else {
						    duration = null;
						    in.nextNull();
						}
						break;
					case 384:
						if (in.peek() != JsonToken.NULL) {
						    waitTime = gson.getAdapter(Long.class).read(in);
						}
						else {
						    waitTime = null;
						    in.nextNull();
						}
						break;
					case 348:
						if (in.peek() != JsonToken.NULL) {
						    uePosition = gson.getAdapter(new DoubleListType()).read(in);
						}
						else {
						    uePosition = null;
						    in.nextNull();
						}
						break;
					case 314:
						if (in.peek() != JsonToken.NULL) {
						    speed = gson.getAdapter(Double.class).read(in);
						}
						else {
						    speed = null;
						    in.nextNull();
						}
						break;
					case 205:
						if (in.peek() != JsonToken.NULL) {
						    direction = gson.getAdapter(Double.class).read(in);
						}
						else {
						    direction = null;
						    in.nextNull();
						}
						break;
					case 313:
						if (in.peek() != JsonToken.NULL) {
						    distance = gson.getAdapter(Double.class).read(in);
						}
						else {
						    distance = null;
						    in.nextNull();
						}
						break;
					case 107:
						if (in.peek() != JsonToken.NULL) {
						    fadingProfile = gson.getAdapter(MobilityFadingProfile.class).read(in);
						}
						else {
						    fadingProfile = null;
						    in.nextNull();
						}
						break;
					case 316:
						if (in.peek() != JsonToken.NULL) {
						    noiseSpectralDensity = gson.getAdapter(Long.class).read(in);
						}
						else {
						    noiseSpectralDensity = null;
						    in.nextNull();
						}
						break;
					default:
						// An unknown id has its whole value skipped, so extra keys in the input do
						// not stop reading.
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
		// The cast is unchecked and erased, so the original IOException is thrown unchanged. The
		// caller's throw keyword is never reached; it only lets the compiler see that the catch
		// block ends.
		throw (T) thrown;
	}

    // gson types of the generic fields read and written above
    static class LongListType extends com.google.gson.reflect.TypeToken<ArrayList<Long>> {}
    static class DoubleListType extends com.google.gson.reflect.TypeToken<ArrayList<Double>> {}
}
