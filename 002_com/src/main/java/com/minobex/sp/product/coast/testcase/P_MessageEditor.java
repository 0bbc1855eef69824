/*
 * Describes a message editor by library index, name, a meta string and a counter-mode flag, and
 * exposes library and name to Tcl as a MessageEditor object. Tcl access goes through getAttribute
 * and setAttribute. JSON input comes through updateParam and updateVw2, which return an error
 * message or null, and asJson writes output. These paths touch only library and name; meta and
 * hasCounterModes come from the four-argument constructor and count toward equality.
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

public final class P_MessageEditor extends TclAccessBase {

    /**
     * Named integer codes; no code in this class reads them.
     */
    public static final int ME_GTP0 = 80;
    public static final int ME_GTP1 = 81;
    public static final int ME_GTP2 = 31;
    public static final int ME_S1AP = 43;
    public static final int ME_CAPWAP = 61;
    public static final int ME_PMIPV6 = 44;
    public static final int ME_PFCP = 84;
    public static final int ME_5G_SM = 16;
    public static final int ME_5G_MM = 73;
    public static final int ME_NGAP = 85;
    public static final int ME_PFCP_5G = 90;
    public static final int ME_NAS_NODE = -42;
    public static final int ME_S1AP_NODE = -43;

    public int library;
    public String name;
    public String meta;
    public boolean hasCounterModes;

    /**
     * Leaves library at 0 and name and meta null; since only -1 skips the lookup in toString, a
     * default library 0 still goes through it.
     */
    public P_MessageEditor() {
        super("MessageEditor");
    }

    public P_MessageEditor(int library, String name, String meta, boolean hasCounterModes) {
        super("MessageEditor");
        this.library = library;
        this.name = name;
        this.meta = meta;
        this.hasCounterModes = hasCounterModes;
    }

    /**
     * Equal when library, name, meta and the counter-mode flag all match.
     */
    public boolean equals(Object obj) {
        if (obj instanceof P_MessageEditor) {
            P_MessageEditor me = (P_MessageEditor) obj;
            if (this.library == me.library &&
                    this.name.equals(me.name) &&
                    this.meta.equals(me.meta) &&
                    this.hasCounterModes == me.hasCounterModes) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // A library of -1 or a missing DataUtil.LibraryIndex yields the name alone; otherwise the
        // result is the library entry, a slash, then the name.
        if((DataUtil.LibraryIndex==null) || (library == -1))
            return name;

        return DataUtil.LibraryIndex.get(library) +"/"+name;
    }

    /**
     * Reports only Class, Library and Name; meta and the flag are not exposed to Tcl.
     */
    public TclObject getAllAttributes() throws TclException {
        TclUtil util = new TclUtil();
        util.add("Class", "MessageEditor");
        util.add("Library", library);
        util.add("Name", name);
        return util.getList();
    }

    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        // The local name shadows the field, hence this.name in the branches below.
        String name = ref.name.toLowerCase();
        if (name.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        if (name.equals("name")) {
            return TclUtil.CreatePair("Name", this.name);
        }
        if (name.equals("class")) {
            return TclUtil.CreatePair("Class", "MessageEditor");
        }
        if (name.equals("library")) {
            return TclUtil.CreatePair("Library", this.library);
        }
        throw TclUtil.UnknownAttribute(tclName, name);
    }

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
     * Walks the JSON keys in the key set's order and returns at the first problem, so keys handled
     * earlier may already be applied. An unparsable library such as "abc" gives the invalid
     * library message, and a class key must read messageeditor in any case.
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
                this.name = value;
            }
            else
            if (jsonName.equalsIgnoreCase("library")) {
                try {
                    this.library = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    return "Invalid MessageEditor.library value";
                }
            }
            else
            if (jsonName.equalsIgnoreCase("class")) {
                if (!"messageeditor".equalsIgnoreCase(value)) {
                    return "class attribute cannot be changed";
                }
            }
            else {
                return "Unknown writeable MessageEditor attribute \'" + jsonName + "\'";
            }
        }
        return null;
    }

    /**
     * The name is escaped, while library is written as a number.
     */
    public void asJson(StringBuilder sb, String indent) {
        sb.append("\n");
        JsonUtil.Print(sb, indent, "class", "MessageEditor");
        sb.append(",\n");
        JsonUtil.Print(sb, indent, "library", library);
        sb.append(",\n");
        JsonUtil.Print(sb, indent, "name", JsonUtil.Escape(name));
        sb.append("\n");
    }

    /**
     * Setter table keyed by JSON name and type, applied in order: library, then name.
     */
    private static final JsonUtil.JsonSetter[] JSON_SETTER = new JsonUtil.JsonSetter[] {
            new JsonUtil.JsonSetter<P_MessageEditor>("library", JsonUtil.JsonSetter.Type.INT) {
                @Override
                public void update(P_MessageEditor obj, int value) {
                    obj.library = value;
                }
            },
            new JsonUtil.JsonSetter<P_MessageEditor>("name", JsonUtil.JsonSetter.Type.STRING) {
                @Override
                public void update(P_MessageEditor obj, String value) {
                    obj.name = value;
                }
            }
    };

    /**
     * Returns the first setter's error and skips the rest; null means both setters succeeded.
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
