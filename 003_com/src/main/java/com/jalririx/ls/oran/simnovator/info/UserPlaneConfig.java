/*
 * Holds the list of user-plane profiles, between 1 and MAX_USERPLANES (15) of them, starting with
 * one default UserPlane. validate(numSubs) applies the size limits, each profile's own validate,
 * and cross-profile rules that tie subscriber groups to internal or external data types. copyFrom
 * rebuilds the list with copied profiles. writeFields and readFields move the list under field id
 * 405, using a Gson adapter looked up through UserPlaneListTypeToken.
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class UserPlaneConfig {
    /**
     * Allowed profile counts are 1 through 15, and the array's length sets MAX_USERPLANES.
     */
    public static final Long[] NUM_USERPLANES = {1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L};
    public static final int MAX_USERPLANES = NUM_USERPLANES.length;

    public ArrayList<UserPlane> profiles;

    public UserPlaneConfig() {
        profiles = new ArrayList<>();
        profiles.add(new UserPlane());
    }

    public UserPlaneConfig(com.jalririx.ls.oran.simnovator.info.UserPlaneConfig src) {
        copyFrom(src);
    }

    /**
     * Replaces the list with a new one that holds a copy of each profile, made by the UserPlane
     * copy constructor, in the same order. A null src.profiles throws NullPointerException.
     */
    public void copyFrom(com.jalririx.ls.oran.simnovator.info.UserPlaneConfig src) {
        profiles = new ArrayList<>();
        for (UserPlane o : src.profiles) {
            profiles.add(new UserPlane(o));
        }
    }

    /**
     * Returns null when all rules pass, otherwise the first failure, checking profiles in list
     * order. The size check comes first: 0 or 16 profiles fail with the GTEandLTE message.
     */
    public String validate(final int numSubs) {
        String result = null;
        boolean blExternal = false;
        boolean blInternal = false;
        Set<Long> internalRange= new HashSet<Long>();
        Set<Long> externalRange= new HashSet<Long>();

        if (profiles.size() == 0 || profiles.size() > MAX_USERPLANES) {
            result = Strings.GTEandLTE("userPlaneConfig.profiles.size()", "1", String.valueOf(MAX_USERPLANES));
        } else {
            for (int i = 0; i < profiles.size(); ++i) {
                if ((result = profiles.get(i).validate()) != null) {
                    result = "userPlaneConfig.profiles(" + i + ")." + result;
                    return result;
                }

                // With a single profile, its subscriber group must be non-empty, and a one-entry
                // group is allowed only when numSubs is 1. Example: one profile, a group of size 1
                // and numSubs 4 return the 'Apply To All' error.
                if (profiles.size() == 1) {
                    if(profiles.get(i).subscriberGroup.isEmpty()) {
                        return "Error: Invalid Subscriber Range Selection";
                    }
                    if(profiles.get(i).subscriberGroup.size() == 1 && profiles.size() != numSubs) {
                        return "Error: Either 'Apply To All' Subscriber Range can be selected for a single Profile OR match the Number of Profiles with Number of Subscribers";
                    }
                }
                // A profile is classed as external when its dataType matches TYPE_EXTERNAL's value
                // and as internal otherwise. Only the first subscriber group entry is recorded in
                // that class's set.
                if (UserPlane.TYPE_EXTERNAL.value.equals(profiles.get(i).dataType)) {
                    blExternal = true;
                    externalRange.add(profiles.get(i).subscriberGroup.get(0));
                }
                else {
                    if(!UserPlane.TYPE_EXTERNAL.value.equals(profiles.get(i).dataType)) {
                        blInternal = true;
                        internalRange.add(profiles.get(i).subscriberGroup.get(0));
                    }
                }

                // Once both classes have appeared, a start entry shared by the two sets fails, and
                // the message shows that entry plus one. Example: profile 0 external with group
                // [2] and profile 1 internal with group [2] give "Range#3 cannot be associated
                // ...".
                if((blExternal) && (blInternal)) {
                    if(!Collections.disjoint(internalRange, externalRange)) {
                        return "Error: Subscriber Range: Range#" + (profiles.get(i).subscriberGroup.get(0)+1) + " cannot be associated with both External "
                                + "and Internal Data Types.";
                    }
                }
            }
            // With both classes present, no profile may have a subscriber group of more than one
            // entry.
            if((blExternal) && (blInternal)) {
                for(int i = 0; i < profiles.size(); ++i) {
                    if(profiles.get(i).subscriberGroup.size() > 1) {
                        return "Error: Subscriber Range 'Apply To All' cannot be selected for multiple profiles with External "
                                + "and Internal Data Types.";
                    }
                }
            }
       }
        // On success, result holds the null returned by the last profile's validate.
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof com.jalririx.ls.oran.simnovator.info.UserPlaneConfig) {
            com.jalririx.ls.oran.simnovator.info.UserPlaneConfig r = (com.jalririx.ls.oran.simnovator.info.UserPlaneConfig) o;
            return Objects.equals(profiles, r.profiles);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"profiles\":" + this.profiles);
        sb.append('}');
        return sb.toString();
    }

    /**
     * profiles is written under 405 every time, null included, because the identity guard holds
     * for any list.
     */
    public final void writeFields(Gson gson, JsonWriter out, FieldIdWriter fieldIdWriter) {
        try {
            out.beginObject();
            if ((Object) this != this.profiles) {
                fieldIdWriter.writeFieldId(out, 405);
                ArrayList<UserPlane> tmp = this.profiles;
                TypeAdapterLookup.<ArrayList<UserPlane>>adapterFor(gson, new UserPlaneListTypeToken(), tmp).write(out, tmp);
            }
            out.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A present key replaces the list with a newly read one, JSON null sets it to null, an absent
     * key keeps the current list, and unknown ids are skipped.
     */
    public final void readFields(Gson gson, JsonReader in, FieldIdReader fieldIdReader) {
        try {
            in.beginObject();
            while (in.hasNext()) {
                int fieldId = fieldIdReader.readFieldId(in);
                boolean notNull = in.peek() != JsonToken.NULL;
                switch (fieldId) {
                    case 405: {
                        if (notNull) {
                            ArrayList<UserPlane> tmp = gson.<ArrayList<UserPlane>>getAdapter(new UserPlaneListTypeToken()).read(in);
                            profiles = tmp;
                        } else {
                            this.profiles = null;
                            in.nextNull();
                        }
                        continue;
                    }
                    default: {
                        in.skipValue();
                    }
                }
            }
            in.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception, checked or not, unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // gson types of the generic fields read and written above
    static class UserPlaneListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<UserPlane>> {}
}
