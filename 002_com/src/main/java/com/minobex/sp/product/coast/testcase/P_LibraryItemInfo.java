/*
 * Holds a library index and an item name and exposes them to Tcl as a LibraryItemInfo object, with
 * matching JSON input and output. Tcl reads go through getAttribute and getAllAttributes, and
 * writes go through setAttribute. JSON input comes either through updateParam, which walks every
 * key present, or through updateVw2, which runs a fixed table of setters. Both JSON paths return
 * an error message on failure and null on success.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Set;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class P_LibraryItemInfo extends TclAccessBase {

    /**
     * -1 means no library, and toString then prints only the name.
     */
    public int library = -1;
    public String name = "";
    public String type;
    public String tc;

    public P_LibraryItemInfo() {
        super("LibraryItemInfo");
    }

    @Override
    public String toString() {
        // With a library index set and DataUtil.LibraryIndex present, the result is the entry at
        // that index, a slash, then the name.
        if((DataUtil.LibraryIndex==null) || (library == -1))
            return name;

        return DataUtil.LibraryIndex.get(library) +"/"+name;
    }

    public TclObject getAllAttributes() throws TclException {
        TclUtil util = new TclUtil();
        util.add("Class", tclName);
        util.add("Library", library);
        util.add("Name", name);
        return util.getList();
    }

    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        // This local shadows the name field, so the field is read as this.name below.
        String name = ref.name.toLowerCase();
        if (name.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        if (name.equals("name")) {
            return TclUtil.CreatePair("Name", this.name);
        }
        if (name.equals("library")) {
            return TclUtil.CreatePair("Library", this.library);
        }
        if (name.equals("class")) {
            return TclUtil.CreatePair("Class", this.tclName);
        }
        throw TclUtil.UnknownAttribute(tclName, name);
    }

    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
        String name = ref.name.toLowerCase();
        if (name.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        if (name.equals("name")) {
            this.name = value.toString();
        } else if (name.equals("library")) {
            // TclUtil.ParseInt converts the Tcl value to the integer library index.
            this.library = TclUtil.ParseInt(value);
        } else {
            throw TclUtil.UnknownWritableAttribute(tclName, name);
        }
    }

    /**
     * Keys are handled in the key set's iteration order, and the first problem returns at once, so
     * fields handled earlier stay changed. A class key passes only when its value is
     * libraryiteminfo in any case, and {"library":"x"} returns the invalid library message.
     */
    public String updateParam(JSONObject jobj) {
        for( String jsonName : (Set<String>) jobj.keySet() )
        {
            if (jsonName == null) {
                return "NULL json name";
            }
            String value = JsonUtil.RetrieveJsonPathValue(jobj, jsonName);
            if (value == null) {
                return "NULL value for \'" + jsonName +"\'";
            }

            if (jsonName.equalsIgnoreCase("name")) {
                name = value;
            }
            else
            if (jsonName.equalsIgnoreCase("library")) {
                try {
                    library = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    return "Invalid LibraryItemInfo.library value";
                }
            }
            else
            if (jsonName.equalsIgnoreCase("class")) {
                if (!"libraryiteminfo".equalsIgnoreCase(value)) {
                    return "class attribute cannot be changed";
                }
            }
            else {
                return "Unknown writeable LibraryItemInfo attribute \'" + jsonName + "\'";
            }
        }
        return null;
    }

    public void asJson(StringBuilder sb, String indent) {
        sb.append("\n");
        JsonUtil.Print(sb, indent, "class", "LibraryItemInfo");
        sb.append(",\n");
        JsonUtil.Print(sb, indent, "library", library);
        sb.append(",\n");
        JsonUtil.Print(sb, indent, "name", JsonUtil.Escape(name));
        sb.append("\n");
    }

    /**
     * One setter per JSON key with its expected type; updateVw2 applies them in this order,
     * library then name.
     */
    private static final JsonUtil.JsonSetter[] JSON_SETTER = new JsonUtil.JsonSetter[] {
            new JsonUtil.JsonSetter<P_LibraryItemInfo>("library", JsonUtil.JsonSetter.Type.INT) {
                @Override
                public void update(P_LibraryItemInfo obj, int value) {
                    obj.library = value;
                }
            },
            new JsonUtil.JsonSetter<P_LibraryItemInfo>("name", JsonUtil.JsonSetter.Type.STRING) {
                @Override
                public void update(P_LibraryItemInfo obj, String value) {
                    obj.name = value;
                }
            }
    };

    /**
     * Stops at the first setter that reports an error and returns its message, so a library error
     * leaves name unchanged by this call.
     */
    public String updateVw2(JSONObject jobj) {
        for (JsonUtil.JsonSetter setter : JSON_SETTER) {
            final String json_parsing_error = setter.update(this, jobj);
             if (json_parsing_error != null) {
                return json_parsing_error;
             }
        }
        return null;
    }

}
