/*
 * Wraps a mutable list as a Tcl-accessible Array object and writes it out in two JSON forms. Tcl
 * reaches elements through ArrayItemTclAccess handles, which hold only an index into the shared
 * outer list. Deleting or inserting through deleteChild and create therefore shifts what an
 * existing handle refers to. Reads go through getAttribute and getAllAttributes, element values
 * change through a handle's setAttribute, and updateVw2 appends values from numbered JSON keys.
 * AsJson writes a flat string list, while asVwJson writes one name/label/value object per element.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class P_Array extends TclAccessBase {
    /**
     * Backing list shared by the outer object and every item handle, which read and write it
     * directly; elements are held as Objects and rendered with toString.
     */
    public final ArrayList array;

    public P_Array(ArrayList array) {
        super("Array");
        this.array = array;
    }

    /**
     * Joins element strings with ", ": elements a and b give "a, b", and an empty list gives an
     * empty string.
     */
    @Override
    public String toString() {
        String s = "";

        for (int i = 0; i < array.size(); i++) {
            if (i != 0) {
                s += ", ";
            }
            s += array.get(i);
        }
        return s;
    }

    /**
     * Equal when the other object is a P_Array whose list equals this one element by element.
     */
    public boolean equals(Object obj) {
        if ((obj instanceof P_Array) && (((P_Array) obj).array.equals(array))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the class name plus a children list with one handle per element, named ArrayItem0
     * onward by position.
     */
    public TclObject getAllAttributes() throws TclException {
        TclUtil util = new TclUtil();

        util.add("Class", tclName);
        TclUtil util1 = new TclUtil();
        for (int i = 0; i < array.size(); i++) {
            util1.add("ArrayItem" + i, new ArrayItemTclAccess(i));
        }
        util.add(TclUtil.CreatePair("children", util1.getList()));
        return util.getList();
    }

    /**
     * Names are lowercased first, so matching ignores case.
     */
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        String attr = ref.name.toLowerCase();
        int index = ref.index;
        // Both the bare children query and a qualified one such as children-arrayitem land here;
        // ParseChild extracts the child type, and any type other than arrayitem is rejected.
        if (attr.equals("children") || attr.startsWith("children-arrayitem")) {
            String child = TclUtil.ParseChild(attr);
            if ((child.length() > 0) && (!"arrayitem".equals(child))) {
                throw TclUtil.UnknownChild(tclName, child);
            }
            // A negative index asks for every element; an index inside the list returns one named
            // pair, and anything at or past the size throws NoChildAt. With three elements, index
            // 2 gives ArrayItem2 while index 3 throws.
            if (index < 0) {
                TclUtil util = new TclUtil();

                for (int i = 0; i < array.size(); i++) {
                    util.add("ArrayItem" + i, new ArrayItemTclAccess(i));
                }
                return util.getList();
            }
            if (index < array.size()) {
                return TclUtil.CreatePair("ArrayItem" + index, new ArrayItemTclAccess(index));
            }
            throw TclUtil.NoChildAt("ArrayItem", index);
        }
        if (attr.equals("class")) {
            return TclUtil.CreatePair("Class", tclName);
        }
        throw TclUtil.UnknownAttribute(tclName, attr);
    }

    /**
     * Array itself has no writable attributes, so every name is rejected; element values are
     * written through ArrayItemTclAccess.
     */
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
        String name = ref.name.toLowerCase();
        throw TclUtil.UnknownWritableAttribute(tclName, name);
    }

    /**
     * Only the first path element is consulted. A zero or negative index is clamped to 0, so an
     * unindexed reference resolves to the first element, and the handle constructor throws if that
     * position does not exist, as with an empty list.
     */
    public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException {
        TclUtil.DisplayTrace(path);
        TclJavaObjectRef ref = path.get(0);
        String type = ref.name.toLowerCase();
        int index = ref.index <= 0 ? 0 : ref.index;
        if (type.equals("arrayitem")) {
            return new ArrayItemTclAccess(index);
        }
        throw TclUtil.UnknownChild(tclName, type);
    }

    /**
     * Uses the same clamping as getChildHandle, so a negative index targets the first element;
     * later elements then sit at lower positions, which changes what existing handles with higher
     * indexes see.
     */
    public void deleteChild(TclJavaObjectRef child) throws TclException {
        int index = child.index <= 0 ? 0 : child.index;
        String childname = child.name.toLowerCase();
        if ("arrayitem".equals(childname)) {
            TclUtil.DeleteListItem(array, index, "ArrayItem");
        } else {
            throw TclUtil.UndeletableChild(tclName, childname);
        }
    }

    /**
     * Parses a name such as ArrayItem with an optional index, inserts an empty string there and
     * returns a handle to the new element.
     */
    public TclAccess create(String name, TclObject... args) throws TclException {
        TclJavaObjectRef ref = new TclJavaObjectRef();

        TclUtil.ParseObject(name, ref);
        String type = ref.name.toLowerCase();
        if ("arrayitem".equals(type)) {
            TclUtil.Insert(new String(""), array, ref.index);

            // When the requested index was negative or now lies past the end, the handle points at
            // the last element instead.
            if ((ref.index < 0) || (ref.index >= array.size())) {
                ref.index = array.size() - 1;
            }
            return new ArrayItemTclAccess(ref.index);
        }
        throw TclUtil.UnknownChild(tclName, type);
    }

    /**
     * Handle to one element by position rather than by value; it reads the outer list on every
     * call, so it sees whatever element currently sits at that index.
     */
    public class ArrayItemTclAccess extends TclAccessBase {
        final int index;

        ArrayItemTclAccess(int index) throws TclException {
            super("ArrayItem");

            this.index = index;
            // Rejects a position outside 0..size-1 at creation, so later methods only re-check the
            // upper bound.
            if ((this.index < 0) || (this.index >= array.size())) {
                throw TclUtil.NoChildAt("ArrayItem", this.index);
            }
        }

        public TclObject getAllAttributes() throws TclException {

            // The list may have shrunk since the handle was made, so each access re-checks the
            // index against the current size.
            if (index >= array.size()) {
                throw TclUtil.GenericException("ArrayItem has been deleted or out of index");
            }
            TclUtil util = new TclUtil();
            util.add("Class", tclName);
            util.add("Value", array.get(index).toString());
            return util.getList();

        }

        public TclObject getAttribute(TclJavaObjectRef paramTclJavaObjectRef) throws TclException {
            if (index >= array.size()) {
                throw TclUtil.GenericException("ArrayItem has been deleted or out of index");
            }
            String str = paramTclJavaObjectRef.name.toLowerCase();

            // Elements are leaves, so any children query is refused.
            if ((str.equals("children")) || (str.startsWith("children-"))) {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            if (str.equals("value")) {
                return TclUtil.CreatePair("Value", array.get(index).toString());
            }
            if (str.equals("class")) {
                return TclUtil.CreatePair("Class", tclName);
            }
            throw TclUtil.UnknownAttribute(tclName, str);
        }

        public void setAttribute(TclJavaObjectRef paramTclJavaObjectRef, TclObject paramTclObject)
                throws TclException {
            if (index >= array.size()) {
                throw TclUtil.GenericException("ArrayItem has been deleted or out of index");
            }
            String str = paramTclJavaObjectRef.name.toLowerCase();

            if (str.equals("value")) {
                // Stores the Tcl value's string form, replacing whatever object was at that
                // position.
                array.set(index, paramTclObject.toString());
            } else {
                throw TclUtil.UnknownWritableAttribute(tclName, paramTclJavaObjectRef.name);
            }

        }
    }

    /**
     * Writes the class entry, then an array of quoted, escaped element strings separated by commas
     * without spaces, for example [ "a","b" ]; an empty list yields [  ].
     */
    public static void AsJson(P_Array arr, StringBuilder sb, String indent) {
        sb.append("\n");
        JsonUtil.Print(sb, indent, "class", "Array");
        sb.append(",\n");
        sb.append(indent).append("\"").append("array").append("\": [ ");
        boolean comma = false;
        for (Object obj : arr.array) {
            if (comma) {
                sb.append(",");
            } else {
                comma = true;
            }
            sb.append("\"");
            sb.append(JsonUtil.Escape(obj.toString()));
            sb.append("\"");
        }
        sb.append(" ]");
        sb.append("\n");
    }

    /**
     * Writes each element as an object with name itemN, label Item N and the escaped value, with N
     * counting from 1. The counter advances in the label line, so two elements give item1/Item 1
     * and item2/Item 2, and a null element gets an empty value.
     */
    public void asVwJson(StringBuilder sb, String indent) {
        String indt = "";
        int i = 1;
        JsonUtil.Print(sb, indent, "class", "Array");
        sb.append(",\n");
        JsonUtil.Print(sb, indent, "type", "object");
        sb.append(",\n").append(indent);
        sb.append("\"defaultValue\": [");
        for (Object arrItem : array) {
            if (i > 1) {
                sb.append(",");
            }
            indt = indent;
            sb.append("\n" + indt + "   {\n");
            JsonUtil.Print(sb, (indt + "      "), "name", "item" + i);
            sb.append(",\n");
            JsonUtil.Print(sb, (indt + "      "), "label", "Item " + i++);
            sb.append(",\n");
            final String valuestr = (arrItem == null) ? "" : arrItem.toString();
            JsonUtil.Print(sb, (indt + "      "), "value", JsonUtil.Escape(valuestr));
            sb.append("\n" + indt + "   }");
        }
        sb.append("\n" + indent + "]");
    }

    /**
     * Reads item1, item2 and so on, appending each value, and stops at the first key that yields
     * null; with item1 and item3 present only item1 is added. Existing elements are kept, and the
     * return value is null in every case.
     */
    public String updateVw2(JSONObject jobj) {
        int i = 1;
        for (; ; i++) {
            String s = JsonUtil.RetrieveJsonPathValue(jobj, ("item" + i));
            if (null == s) {
                break;
            }
            array.add(s);
        }
        return null;
    }
}
