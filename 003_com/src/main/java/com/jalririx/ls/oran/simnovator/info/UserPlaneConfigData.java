/*
 * Wraps a single UserPlaneConfig as the top-level user-plane configuration; the config starts with
 * its default of one profile. validate rejects a null config and otherwise returns
 * UserPlaneConfig.validate(numSubs). copyFrom deep-copies through the UserPlaneConfig copy
 * constructor. writeFields and readFields carry the config as a nested object under field id 293.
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

public class UserPlaneConfigData {
    public UserPlaneConfig userPlaneConfig;

    public UserPlaneConfigData() {
        userPlaneConfig = new UserPlaneConfig();
    }

    public UserPlaneConfigData(com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData src) {
        copyFrom(src);
    }

    /**
     * Builds a new UserPlaneConfig every time, so profiles are copied, not shared. A null
     * src.userPlaneConfig throws NullPointerException inside that copy.
     */
    public void copyFrom(com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData src) {
        userPlaneConfig = new UserPlaneConfig(src.userPlaneConfig);
    }

    /**
     * numSubs passes straight through to the profile rules, where it matters only for a single
     * profile with a one-entry subscriber group. Returns null when valid.
     */
    public String validate(final int numSubs) {
        if (userPlaneConfig == null) {
            return "userPlaneConfig cannot be null";
        } else {
            return userPlaneConfig.validate(numSubs);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData) {
            com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData r = (com.jalririx.ls.oran.simnovator.info.UserPlaneConfigData) o;
            return Objects.equals(userPlaneConfig, r.userPlaneConfig);
        } else {
            return false;
        }
    }

    /**
     * Embeds UserPlaneConfig.toString, giving {"userPlaneConfig":{"profiles":[...]}}, where the
     * list uses its own formatting.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"userPlaneConfig\":" + this.userPlaneConfig);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Key 293 is written every time, null included, and TypeAdapterLookup picks the adapter that
     * serializes the config.
     */
    public final void writeFields(Gson gson, JsonWriter out, FieldIdWriter fieldIdWriter) {
        try {
            out.beginObject();
            if ((Object) this != this.userPlaneConfig) {
                fieldIdWriter.writeFieldId(out, 293);
                UserPlaneConfig tmp = this.userPlaneConfig;
                TypeAdapterLookup.<UserPlaneConfig>adapterFor(gson, UserPlaneConfig.class, tmp).write(out, tmp);
            }
            out.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A present key replaces the config with a newly read object. JSON null sets it to null, so
     * validate reports it. An absent key keeps the current config, and unknown ids are skipped.
     */
    public final void readFields(Gson gson, JsonReader in, FieldIdReader fieldIdReader) {
        try {
            in.beginObject();
            while (in.hasNext()) {
                int fieldId = fieldIdReader.readFieldId(in);
                boolean notNull = in.peek() != JsonToken.NULL;
                switch (fieldId) {
                    case 293: {
                        if (notNull) {
                            UserPlaneConfig tmp = gson.<UserPlaneConfig>getAdapter(UserPlaneConfig.class).read(in);
                            userPlaneConfig = tmp;
                        } else {
                            this.userPlaneConfig = null;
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

}
