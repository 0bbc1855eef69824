/*
 * Holds the list of mobility profiles for a test and checks them against the number of test
 * subscribers. validate checks the profile count, then each profile's own fields, then how the
 * profiles' subscriber groups divide the subscribers. One profile may cover everyone, while
 * several profiles must match the subscriber count one to one with distinct range indexes.
 * copyFrom copies the profiles deeply, and writeFields and readFields stream the list as one JSON
 * field under a numeric id.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class MobilityConfig
{
    /**
     * NUM_MOB lists the selectable profile counts 1 to 15, and its length sets MAX_PROFILES to 15.
     */
    public static final Long[] NUM_MOB = {1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L};
    public static final int MAX_PROFILES = NUM_MOB.length;
    
	/**
	 * A fresh config starts with one default profile, so its list is never empty.
	 */
	public MobilityConfig()
	{
		profiles = new ArrayList<Mobility>();
		profiles.add(new Mobility());
	}
	
	public MobilityConfig(MobilityConfig orig)
	{
		copyFrom(orig);
	}

	/**
	 * Each profile is duplicated through Mobility's copy constructor, so the copy shares no
	 * Mobility or list with orig. orig.profiles must be non-null.
	 */
	public void copyFrom(MobilityConfig orig)
	{
		profiles = new ArrayList<Mobility>();
		for (Mobility prof :orig.profiles) {
                profiles.add(new Mobility(prof));
        }
	}
	
	public ArrayList<Mobility> profiles;

    /**
     * Returns null when all checks pass, otherwise the first message found. A message m from the
     * profile at index 2 is returned as "mobilityConfig.profiles(2)." followed by m.
     */
    public String validate(int numberOfTestSubscribers)
    {
    	Set<Long> profRangeSet = new HashSet<Long>();
    	// An empty list fails here, as does one with more than MAX_PROFILES entries; 1 to 15
    	// profiles pass.
    	if(profiles.size() == 0 || profiles.size() > MAX_PROFILES)
    	{
    		return Strings.GTEandLTE("mobilityConfig.profiles.size()", "1", "5");
    	}
    	for (int i = 0; i < profiles.size(); i++)
        {
            // A profile's own field checks run before the cross-profile rules for the same index,
            // so a field error is reported first.
            final String s = profiles.get(i).validate();
            if (s != null)
            {
                return "mobilityConfig.profiles(" + i + ")." + s;
            }
            
            else if(profiles.size() == 1) { 
            	// With a single profile, a one-entry group is allowed only when there is exactly
            	// one test subscriber. For example, group [0] with 3 subscribers fails, while a
            	// group of two or more entries passes whatever the count.
            	if(profiles.get(i).subscriberGroup.isEmpty() ) {
            		return "Error: Invalid Profile Range Selection";
            	}
            	else if(profiles.get(i).subscriberGroup.size() == 1 && profiles.size() != numberOfTestSubscribers) {
            		return "Error: Either 'Apply To All' Profile Range can be selected for a single Profile OR match the Number of Profiles with Number of Subscribers";
            	}
            } else {
            	// With several profiles, each one picks one distinct range index from 0 to
            	// numberOfTestSubscribers - 1.
            	if(profiles.size() == numberOfTestSubscribers ) {
            		// When there are several profiles, each must name exactly one range in its
            		// group.
            		if(profiles.get(i).subscriberGroup.size() != 1) {
            			return "Error: Profile Range cannot be selected 'Apply To All' for multiple profiles";
            		} else {
            			long gp = profiles.get(i).subscriberGroup.get(0);
                		// Range indexes are zero-based: with 3 subscribers, 0, 1 and 2 pass and 3
                		// fails.
                		if(0 > gp || gp >= numberOfTestSubscribers) {
                    		return "Error: Invalid Profile Range Selection";
                		} else {
                			// profRangeSet holds the indexes claimed by earlier profiles. For
                			// example, groups [0], [2], [0] fail at index 2 with "Range#1",
                			// because the message shows the index plus one.
                			if(profRangeSet.contains(gp)) {
                				return "Error: The Profile Range : Range#" + (gp + 1) + " has already been selected for another Profile";
                			} else {
                				profRangeSet.add(gp);
                			}
                		}
            		}
            	} else {
            		// The count is the same for every index, so a mismatch is always reported
            		// while checking the first profile.
            		return "Error: The Number of Profiles do not match with Number of Subscribers";
            	}
            }
            
        }
        return null;
    }

    /**
     * List.equals compares the profiles pairwise in order using Mobility.equals, so the same
     * profiles in another order are not equal.
     */
    @Override
	public boolean equals(Object obj)
    {
    	if (!(obj instanceof MobilityConfig)) {
            return false;
        }
        MobilityConfig o = (MobilityConfig) obj;
		return 	(Objects.equals(profiles, o.profiles));
    }
	
    @Override
    public String toString()
    {
    	StringBuilder result = new StringBuilder();
        result.append('{');
        result.append("\"profiles\":" + profiles);
        result.append('}');
        return result.toString();
    }

	/**
	 * defs is this object and profiles cannot refer to it, so the list is always written under id
	 * 405, which readFields must match.
	 */
	public final void writeFields(Gson gson, JsonWriter out, FieldIdWriter fieldWriter)
    {
		MobilityConfig _this = this, defs = _this;
		try  {
			out.beginObject();
			if ((Object) _this != defs.profiles) {
			    fieldWriter.writeName(out, 405);
			    TypeAdapterLookup.getTokenAdapter(gson, new MobilityListType(), _this.profiles).write(out, _this.profiles);
			}
			out.endObject();
		}
		catch (java.io.IOException e) {throw rethrow(e);}
    }
	
	/**
	 * A missing id 405 keeps the current list, a JSON null sets it to null, and any other id is
	 * skipped.
	 */
	public final void readFields(com.google.gson.Gson gson, com.google.gson.stream.JsonReader in, FieldIdReader fieldReader)
    {
		try {
			in.beginObject();
			while (in.hasNext()) {
				switch (fieldReader.readId(in)) {
					case 405:
						if (in.peek() != JsonToken.NULL) {
						    profiles = gson.getAdapter(new MobilityListType()).read(in);
						}
						else {
						    profiles = null;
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
		// The erased cast lets the caught IOException leave writeFields and readFields unchanged
		// without being declared.
		throw (T) thrown;
	}
    

    // gson types of the generic fields read and written above
    static class MobilityListType extends com.google.gson.reflect.TypeToken<ArrayList<Mobility>> {}
}
