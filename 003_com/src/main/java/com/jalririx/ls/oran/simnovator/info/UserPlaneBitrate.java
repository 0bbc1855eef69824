/*
 * Pairs a downlink and an uplink UserPlaneBandwidth, each defaulting to a new "mbps"/0 instance.
 * copyFrom builds fresh bandwidth objects, and validate defers to each side's validate, adding a
 * prefix that names the side. writeFields and readFields serialize both sides as nested objects
 * under field ids 61 (dl) and 290 (ul), passing each nested value to a Gson adapter for
 * UserPlaneBandwidth. Errors from the writer, reader or adapters escape unwrapped through
 * sneakyThrow.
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

public class UserPlaneBitrate {
    public UserPlaneBandwidth dl;
    public UserPlaneBandwidth ul;

    public UserPlaneBitrate() {
        dl = new UserPlaneBandwidth();
        ul = new UserPlaneBandwidth();
    }

    public UserPlaneBitrate(com.jalririx.ls.oran.simnovator.info.UserPlaneBitrate src) {
        copyFrom(src);
    }

    /**
     * Deep copy: each non-null side is duplicated through the UserPlaneBandwidth copy constructor,
     * so edits to this object's bandwidths never touch src. A null side stays null.
     */
    public void copyFrom(com.jalririx.ls.oran.simnovator.info.UserPlaneBitrate src) {
        if (src.dl != null) {
            dl = new UserPlaneBandwidth(src.dl);
        } else {
            this.dl = null;
        }
        if (src.ul != null) {
            ul = new UserPlaneBandwidth(src.ul);
        } else {
            this.ul = null;
        }
    }

    /**
     * Checks dl first and stops there if it fails, so at most one message is returned. Example:
     * dl.unit = "kbps" gives "dl.unit must be mbps", and ul is not examined. A null dl or ul
     * throws NullPointerException when reached.
     */
    public String validate() {
        String result = dl.validate();
        if (result != null) {
            result = "dl." + result;
        } else {
            result = ul.validate();
            if (result != null) {
                result = "ul." + result;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof com.jalririx.ls.oran.simnovator.info.UserPlaneBitrate) {
            com.jalririx.ls.oran.simnovator.info.UserPlaneBitrate r = (com.jalririx.ls.oran.simnovator.info.UserPlaneBitrate) o;
            return Objects.equals(ul, r.ul)
                    && Objects.equals(dl, r.dl);
        } else {
            return false;
        }
    }

    /**
     * Nested values use UserPlaneBandwidth.toString, so the defaults give
     * {"dl":{"unit":mbps,"value":0},"ul":{"unit":mbps,"value":0}}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"dl\":" + this.dl + ",");
        sb.append("\"ul\":" + this.ul);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Writes dl and then ul. The identity guards hold for any field value, so both keys are
     * written every time, null included. TypeAdapterLookup picks the adapter from the Gson
     * instance, the declared class and the value.
     */
    public final void writeFields(Gson gson, JsonWriter out, FieldIdWriter fieldIdWriter) {
        try {
            out.beginObject();
            if ((Object) this != this.dl) {
                fieldIdWriter.writeFieldId(out, 61);
                UserPlaneBandwidth tmp = this.dl;
                TypeAdapterLookup.<UserPlaneBandwidth>adapterFor(gson, UserPlaneBandwidth.class, tmp).write(out, tmp);
            }
            if ((Object) this != this.ul) {
                fieldIdWriter.writeFieldId(out, 290);
                UserPlaneBandwidth tmp = this.ul;
                TypeAdapterLookup.<UserPlaneBandwidth>adapterFor(gson, UserPlaneBandwidth.class, tmp).write(out, tmp);
            }
            out.endObject();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Keys may arrive in any order. A present key replaces the whole nested object with a newly
     * read one instead of merging into the existing instance. JSON null clears that side, an
     * absent key leaves it unchanged, and unknown ids are skipped.
     */
    public final void readFields(Gson gson, JsonReader in, FieldIdReader fieldIdReader) {
        try {
            in.beginObject();
            while (in.hasNext()) {
                int fieldId = fieldIdReader.readFieldId(in);
                boolean notNull = in.peek() != JsonToken.NULL;
                switch (fieldId) {
                    case 290: {
                        if (notNull) {
                            UserPlaneBandwidth tmp = gson.<UserPlaneBandwidth>getAdapter(UserPlaneBandwidth.class).read(in);
                            ul = tmp;
                        } else {
                            this.ul = null;
                            in.nextNull();
                        }
                        continue;
                    }
                    case 61: {
                        if (notNull) {
                            UserPlaneBandwidth tmp = gson.<UserPlaneBandwidth>getAdapter(UserPlaneBandwidth.class).read(in);
                            dl = tmp;
                        } else {
                            this.dl = null;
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
