/*
 * Models an HTTP message flow for a test case and exposes it as a Tcl configuration tree. A flow
 * holds a list of messages, indexed by key, by category and by prototype id, and an ordered list
 * of steps. Each step wraps an action that carries its own copies of messages, role assignment
 * rows and name/value property rows. Each nested Msg, Action, Step and Filler node answers Tcl
 * get, set, create and delete requests by lowercased attribute name, and maps child names such as
 * Message, Step or HeadersFiller onto its lists. The copy constructors and copyFrom build new
 * steps, actions, messages, fillers and row arrays, and copyFrom and copyMessages rebuild the
 * message indexes from scratch.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.comm.xml.system.XmlWriter;
import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAcConfigNode;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tcl.lang.TclException;
import tcl.lang.TclObject;

@SuppressWarnings("Duplicates")
public final class P_HttpFlow extends TclAcConfigNode {
    /**
     * Index constants into INTERFACES and FILES, which are parallel arrays. IF_LE_IDX (3), for
     * example, selects both "Le" and "/LeHttpDefaults.xml", so the three lists must keep the same
     * order and length.
     */
    public static final int IF_UT_IDX = 0, IF_UA_IDX = 1, IF_CSC4_IDX = 2, IF_LE_IDX = 3, IF_UB_IDX = 4, IF_PC3PC8_IDX = 5, IF_WEBRTC_IDX = 6;
    public static final String[] INTERFACES = {"Ut", "Ua", "CSC-4", "Le", "Ub", "PC3PC8", "WebRTC"};
    public static final String[] FILES = {"/UtHttpDefaults.xml", "/UaHttpDefaults.xml", "/McCsc4HttpDefaults.xml", "/LeHttpDefaults.xml", "/UbHttpDefaults.xml", "/Pc3Pc8HttpDefaults.xml", "/WebRtcHttpDefaults.xml"};
    public static final String HTTP = "http";
    /**
     * Each entry pairs a display label with the string value it stands for, for example "None"
     * with "0".
     */
    public static final NVPair[] MEDIA_CHOICES = {new NVPair("ALL", "-1"), new NVPair("None", "0"), new NVPair("DMF 1", "1"), new NVPair("DMF 2", "2"), new NVPair("MSRP", "5")};
    public static final String[] CALLER_CHOICES = {"S", "AS"};

    public static final int SUPER_FLOW_ID = 999;

    /**
     * Role labels used in flows; each *_DISP string is the display form of the identifier before
     * it, for example PROSE_FN is shown as "ProSe Fn".
     */
    public static final String UE = "UE", AS = "AS", BSF = "BSF", NAF = "NAF";
    public static final String ANY = "Any", CMC = "CMC", CMS = "CMS", PROSE_FN = "PROSE_FN", PROSE_FN_DISP = "ProSe Fn";
    public static final String WEBRTC_GW = "WebRTC_GW", WEBRTC_GW_DISP = "WebRTC GW";

    public static final String[] ASSIGNED_CALLERS = {UE};

    /**
     * Values of mode tested by isNormal and isOdc. A mode of 1, or any value other than these two,
     * makes both tests false.
     */
    public static int MODE_NORMAL = 0, MODE_ODC = 2;

    /**
     * Defaults to the Ut interface; the String constructor replaces it, and copyFrom copies it.
     * equals does not compare it.
     */
    public String interfaceName = INTERFACES[IF_UT_IDX]; //tag
    public int id;  // tag
    public int mode;    // tag
    /**
     * Starts at -1. It is readable and writable as the Tcl attribute Library, and two flows with
     * different values are never equal.
     */
    public int library = -1;
    public String name = "", notes = "";  // tags
    public boolean useDefault = true; //tag
    public ArrayList<String> roles = new ArrayList<>();  //tag
    public ArrayList<Step> steps = new ArrayList<>();    //tag

    /**
     * The list object is final and is refilled in place. copyFrom and copyMessages clear it
     * together with defaultIndex and categories, so the three structures always describe the same
     * messages.
     */
    public final ArrayList<Msg> messages = new ArrayList<>();

    // Messages grouped by their key (see Msg.getKey)
    public Map<Integer, List<Msg>> defaultIndex = new HashMap<>();

    /**
     * Filled only by addToCategory, with one Category per distinct category string, in the order
     * each string is first seen. Messages with an empty category share one Category whose name is
     * "".
     */
    public ArrayList<Category> categories = new ArrayList<>();

    // Messages by their prototype id
    public HashMap<Integer, Msg> protoTypeIds = null;

    /**
     * A saved sequence of steps with notes and flags. It can be turned into a flow through the
     * P_HttpFlow(Script) constructor, which copies only its steps.
     */
    public static class Script {
        public String notes = "";   // tag
        public ArrayList<Step> steps = new ArrayList<>();  // tag
        public int id; // tag
        public boolean supplementary, reset;
        public boolean forOdcOnly;

        public Script() {
        }

        public Script(final Script o) {
            copyFrom(o);
        }

        /**
         * Clears this script's steps before adding copies, so calling it twice does not double the
         * list. Each step is copied with new Step(s), which also copies its action and role rows.
         */
        public void copyFrom(final Script o) {
            id = o.id;
            notes = o.notes;
            supplementary = o.supplementary;
            forOdcOnly = o.forOdcOnly;
            reset = o.reset;

            steps.clear();
            for (var s : o.steps) {
                steps.add(new Step(s));
            }
        }

        /**
         * Takes the text before the first newline. An index of 0 fails the e > 0 test, so
         * "Login\nmore" gives "Login", while "\nX" and notes with no newline are returned whole.
         */
        public String getName() {
            final int e = notes.indexOf("\n");
            return e > 0 ? notes.substring(0, e) : notes;  // first line of the notes
        }
    }

    /**
     * Groups the messages that share one category string. The enabled flag starts false, and
     * nothing in this class sets it.
     */
    public static class Category {
        public final String name;
        public final ArrayList<Msg> messages = new ArrayList<>();
        public boolean enabled;

        public Category(final String name) {
            this.name = name;
        }
    }

    /**
     * An (id, offset) pair attached to a message header or body. It is exposed to Tcl as
     * HttpFlowFiller with the attributes Id and Offset, and it has no children.
     */
    public static class Filler extends TclAcConfigNode {// tag
        public int id;    // tag
        public int offset;  // tag

        public Filler() {
            super("HttpFlowFiller");
        }

        public Filler(final int id, final int offset) {
            super("HttpFlowFiller");
            this.id = id;
            this.offset = offset;
        }

        public Filler(final Filler o) {
            super("HttpFlowFiller");
            id = o.id;
            offset = o.offset;
        }

        /**
         * Equal when id and offset match. Msg.equals relies on this through List.equals when it
         * compares filler lists.
         */
        @Override
        public boolean equals(final Object o) {
            if (o instanceof Filler) {
                final Filler r = ((Filler) o);
                return r.id == id && r.offset == offset;
            } else {
                return false;
            }
        }

        public TclObject getAllAttributes() throws TclException {
            final TclUtil u = new TclUtil();
            u.add("Id", id);
            u.add("Offset", offset);
            return u.getList();
        }

        /**
         * The attribute name is lowercased first, so "ID", "Id" and "id" all match. Any request
         * for children is rejected because a filler has none.
         */
        public TclObject getAttribute(final ConfigAttribute attr) throws TclException {
            final String name = attr.name.toLowerCase();
            if (name.equals("children") || name.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg(className);
            } else if (name.equals("id")) {
                return TclUtil.CreatePair("Id", id);
            } else if (name.equals("offset")) {
                return TclUtil.CreatePair("Offset", offset);
            } else {
                throw TclUtil.UnknownAttribute(className, name);
            }
        }

        /**
         * Both attributes are parsed with TclUtil.ParseInt, so a value that is not an integer
         * fails in the parser before the field changes.
         */
        public void setAttribute(final ConfigAttribute attr, final TclObject newValue) throws TclException {
            final String name = attr.name.toLowerCase();
            if (name.equals("children") || name.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg(className);
            } else if (name.equals("id")) {
                id = TclUtil.ParseInt(newValue);
            } else if (name.equals("offset")) {
                offset = TclUtil.ParseInt(newValue);
            } else {
                throw TclUtil.UnknownWritableAttribute(className, name);
            }
        }
    }

    /**
     * Wraps a String array as a Tcl node with the attributes value0 to valueN-1. It keeps a
     * reference to the array itself, so writes go straight into whatever list owns that array,
     * such as Action.properties.
     */
    public static class ArrayTclAccess extends TclAcConfigNode {  // notTag
        public final String[] values;

        public ArrayTclAccess(final String className, final String[] values) {
            super(className);
            this.values = values;
        }

        public TclObject getAllAttributes() throws TclException {
            final TclUtil u = new TclUtil();
            for (int i = 0; i < values.length; i++) {
                u.add("value" + i, values[i]);
            }
            return u.getList();
        }

        /**
         * Scans the indices and compares the lowercased name with "value" + i, so "Value1" matches
         * index 1. The reply is labelled "Value" + i, and a name past the array's end is unknown.
         */
        public TclObject getAttribute(final ConfigAttribute attr) throws TclException {
            final String name = attr.name.toLowerCase();
            if (name.equals("children") || name.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg(className);
            } else {
                for (int i = 0; i < values.length; i++) {
                    if (name.equals("value" + i)) {
                        return TclUtil.CreatePair("Value" + i, values[i]);
                    }
                }
                throw TclUtil.UnknownAttribute(className, name);
            }
        }

        /**
         * Replaces one element in place. The array length never changes, so "value2" on a
         * two-element array raises an unknown-attribute error.
         */
        public void setAttribute(final ConfigAttribute attr, final TclObject newValue) throws TclException {
            final String name = attr.name.toLowerCase();
            if (name.equals("children") || name.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg(className);
            } else {
                for (int i = 0; i < values.length; i++) {
                    if (name.equals("value" + i)) {
                        values[i] = newValue.toString();
                        return;
                    }
                }
                throw TclUtil.UnknownWritableAttribute(className, name);
            }
        }
    }

    /**
     * One message in a flow. type and typeStr identify it and from and to hold the roles of its
     * ends. header and body carry edited text with fillers, the allows* flags say whether each
     * part may be edited, and the useDefault* flags say whether the default is used instead.
     */
    public static class Msg extends TclAcConfigNode {// tags
        public String protocol = "sip", typeStr = "", name = "", category="", enabler="";  // Tags
        public int type = 0, defaultId;   //tag
        /**
         * -1 is the starting value. missingPrototypeIds treats any value of 0 or below as a
         * missing prototype id, and copyFrom indexes only positive ids.
         */
        public int protoId = -1;   //tag

        public String from = "", to = "";//tag
        public boolean allowsHeaders = true, enabled;
        public boolean allowsBody = true, useDefaultHeaders = true, useDefaultBody = true;//tags
        public String header = "", body = "";//tags
        public final ArrayList<Filler> headerFillers = new ArrayList<>();
        public final ArrayList<Filler> bodyFillers = new ArrayList<>();

        public Msg() {
            super("HttpFlowMessage");
        }

        public Msg(final int type, final String typeStr, final String from, final String to) {
            super("HttpFlowMessage");
            this.type = type;
            this.typeStr = typeStr;
            this.from = from;
            this.to = to;
        }

        /**
         * Copies every field except enabled, which stays false in the copy. Each filler is copied
         * into a new Filler, so later filler edits on either message do not reach the other.
         */
        public Msg(final Msg o) {
            super("HttpFlowMessage");
            protocol = o.protocol;
            type = o.type;
            typeStr = o.typeStr;
            category = o.category;
            enabler = o.enabler;
            defaultId = o.defaultId;
            protoId = o.protoId;
            name = o.name;
            from = o.from;
            to = o.to;
            allowsHeaders = o.allowsHeaders;
            allowsBody = o.allowsBody;
            useDefaultHeaders = o.useDefaultHeaders;
            useDefaultBody = o.useDefaultBody;
            header = o.header;
            body = o.body;

            headerFillers.clear();
            for (Filler f : o.headerFillers) {
                headerFillers.add(new Filler(f));
            }
            for (Filler f : o.bodyFillers) {
                bodyFillers.add(new Filler(f));
            }
        }

        /**
         * Matches on type, typeStr, from and to. The protoId test passes when this id is 0 or
         * below, when the other id is 0, or when the ids are equal. The test is one-sided: this -1
         * against other 7 passes, this 3 against other 7 fails, this 3 against other 0 passes, and
         * this 3 against other -1 fails.
         */
        public boolean theSame(final Msg msg) {
            return type == msg.type && typeStr.equals(msg.typeStr) && from.equals(msg.from) && to.equals(msg.to) && (protoId <= 0 || msg.protoId == 0 || protoId == msg.protoId);
        }

        /**
         * The base test compares protocol, type, from, name, to, defaultId and protoId. typeStr,
         * category, enabler and enabled take no part in equality.
         */
        @Override
        public boolean equals(final Object o) {
            boolean notChanged = false;
            if (o instanceof Msg) {
                final Msg r = ((Msg) o);
                boolean eqBase = r.protocol.equals(protocol) && r.type == type && r.from.equals(from) && r.name.equals(name) && r.to.equals(to) && r.defaultId == defaultId && r.protoId == protoId;
                if (eqBase) {
                    // If the editing flags differ, notChanged stays false regardless of content.
                    // Only when they agree are the header, body and filler lists compared, and
                    // only for parts that are editable and not defaulted.
                    boolean eqHead = r.allowsHeaders == allowsHeaders && r.allowsBody == allowsBody && r.useDefaultHeaders == useDefaultHeaders && r.useDefaultBody == useDefaultBody;
                    // Headers and body are only compared when the editing flags match
                    notChanged = eqHead &&
                            (!r.allowsHeaders || r.useDefaultHeaders || r.header.equals(header) && r.headerFillers.equals(headerFillers)) &&
                            (!r.allowsBody || r.useDefaultBody || r.body.equals(body) && r.bodyFillers.equals(bodyFillers));
                }
            }
            return notChanged;
        }

        /**
         * Reports the lengths of header and body and the number of fillers rather than their
         * content, which keeps log lines short.
         */
        @Override
        public String toString() {
            String s = super.toString();
            s += ":MSG proto= " + protocol + " type=" + type + "/" + typeStr + "/" + name + " from=" + from + " to=" + to;
            s += " hlen=" + header.length() + " #hfills=" + headerFillers.size() + " body_len=" + body.length() + " #sfills=" + bodyFillers.size()
                    + " default-id=" + defaultId+ " proto-id=" + protoId;
            return s;
        }

        int getProtoId() {
            return protoId;
        }

        /**
         * Combines type and defaultId into one bucket key for defaultIndex. Type 3 with defaultId
         * 12 gives 3012. The keys stay distinct only while defaultId is in 0..999, because type 2
         * with defaultId 1012 also gives 3012.
         */
        public int getKey() {
            return type*1000+defaultId;
        }

        /**
         * Category and Enabled are listed only when category is non-empty. In the children list,
         * body fillers come before header fillers, which is the reverse of the order used by
         * getAttribute.
         */
        public TclObject getAllAttributes() throws TclException {
            final TclUtil u = new TclUtil();
            u.add("AllowsEditingHeaders", allowsHeaders);
            u.add("AllowsEditingBody", allowsBody);
            u.add("Body", body);
            u.add("DefaultId", defaultId);
            if (category.length() > 0) {
                u.add("Category", category);
                u.add("Enabled", enabled);
            }
            u.add("From", from);
            u.add("Headers", header);
            u.add("Id", protoId);
            u.add("Name", name);
            u.add("To", to);
            u.add("Type", type);
            u.add("TypeStr", typeStr);
            u.add("UseDefaultHeaders", useDefaultHeaders);
            u.add("UseDefaultBody", useDefaultBody);
            final TclUtil cu = new TclUtil();
            for (int i = 0; i < bodyFillers.size(); i++) {
                cu.add("BodyFiller" + i, bodyFillers.get(i));
            }
            for (int i = 0; i < headerFillers.size(); i++) {
                cu.add("HeadersFiller" + i, headerFillers.get(i));
            }
            u.add(TclUtil.CreatePair("children", cu.getList()));
            return u.getList();
        }

        /**
         * A children or children-<name> request is split by TclUtil.ParseChild. An empty child
         * name with a negative index lists every filler, header fillers first, and an empty name
         * with an index of 0 or more raises NoChildAt.
         */
        public TclObject getAttribute(final ConfigAttribute attr) throws TclException {
            final String name = attr.name.toLowerCase();
            final int index = attr.index;
            if (name.equals("children") || name.startsWith("children-")) {
                String child = TclUtil.ParseChild(name);
                boolean allChildren = child.length() == 0;
                if (allChildren) {
                    if (index < 0) {
                        final TclUtil u = new TclUtil();
                        for (int i = 0; i < headerFillers.size(); i++) {
                            u.add("HeadersFiller" + i, headerFillers.get(i));
                        }
                        for (int i = 0; i < bodyFillers.size(); i++) {
                            u.add("BodyFiller" + i, bodyFillers.get(i));
                        }
                        return u.getList();
                    } else {
                        throw TclUtil.NoChildAt(className, index);
                    }
                } else if ("headersfiller".equals(child)) {
                    return TclUtil.GetChildren("HeadersFiller", index, headerFillers);
                } else if ("bodyfiller".equals(child)) {
                    return TclUtil.GetChildren("BodyFiller", index, bodyFillers);
                } else {
                    throw TclUtil.UnknownChild(className, name);
                }
            } else if (name.equals("allowseditingheaders")) {
                return TclUtil.CreatePair("AllowsEditingHeaders", allowsHeaders);
            } else if (name.equals("allowseditingbody")) {
                return TclUtil.CreatePair("AllowsEditingBody", allowsBody);
            } else if (name.equals("defaultid")) {
                return TclUtil.CreatePair("DefaultId", defaultId);
            } else if (name.equals("category")) {
                return TclUtil.CreatePair("Category", category);
            } else if (name.equals("enabled")) {
                return TclUtil.CreatePair("Enabled", enabled);
            } else if (name.equals("from")) {
                return TclUtil.CreatePair("From", from);
            } else if (name.equals("headers")) {
                return TclUtil.CreatePair("Headers", header);
            } else if (name.equals("id")) {
                return TclUtil.CreatePair("Id", protoId);
            } else if (name.equals("name")) {
                return TclUtil.CreatePair("Name", this.name);
            } else if (name.equals("body")) {
                return TclUtil.CreatePair("Body", body);
            } else if (name.equals("to")) {
                return TclUtil.CreatePair("To", to);
            } else if (name.equals("type")) {
                return TclUtil.CreatePair("Type", type);
            } else if (name.equals("typestr")) {
                return TclUtil.CreatePair("TypeStr", typeStr);
            } else if (name.equals("usedefaultheaders")) {
                return TclUtil.CreatePair("UseDefaultHeaders", useDefaultHeaders);
            } else if (name.equals("usedefaultbody")) {
                return TclUtil.CreatePair("UseDefaultBody", useDefaultBody);
            } else {
                throw TclUtil.UnknownAttribute(className, name);
            }
        }

        /**
         * Only four attributes can be written, and each is refused when the matching allows flag
         * is false. Setting Headers or Body does not clear the useDefault flag, and toTcl and
         * copyMessages ignore that text until the flag is also set false.
         */
        public void setAttribute(final ConfigAttribute attr, final TclObject newValue) throws TclException {
            final String name = attr.name.toLowerCase();
            if (name.equals("children") || name.startsWith("children-")) {
                throw TclUtil.NoCreateableChildren(className);
            } else if (name.equals("usedefaultheaders")) {
                if (allowsHeaders) {
                    useDefaultHeaders = TclUtil.ParseBoolean(newValue);
                } else {
                    throw TclUtil.GenericException("Not allowed to change the headers for this message");
                }
            } else if (name.equals("usedefaultbody")) {
                if (allowsBody) {
                    useDefaultBody = TclUtil.ParseBoolean(newValue);
                } else {
                    throw TclUtil.GenericException("Not allowed to change the body for this message");
                }
            } else if (name.equals("headers")) {
                if (allowsHeaders) {
                    header = newValue.toString();
                } else {
                    throw TclUtil.GenericException("Not allowed to change the headers for this message");
                }
            } else if (name.equals("body")) {
                if (allowsBody) {
                    body = newValue.toString();
                }  else {
                    throw TclUtil.GenericException("Not allowed to change the body for this message");
                }
            } else {
                throw TclUtil.UnknownWritableAttribute(className, name);
            }
        }

        @SuppressWarnings("Duplicates")
        public TclAccess getChildHandle(final List<ConfigAttribute> trace) throws TclException {
            TclUtil.DisplayTrace(trace);
            final ConfigAttribute a = trace.get(0);
            final String name = a.name.toLowerCase();
            final int index = (a.index <= 0) ? 0 : a.index;
            if (name.equals("bodyfiller")) {
                return TclUtil.GetChild("BodyFiller", index, bodyFillers);
            } else if (name.equals("headersfiller")) {
                return TclUtil.GetChild("HeadersFiller", index, headerFillers);
            } else {
                throw TclUtil.UnknownChild(className, name);
            }
        }

        /**
         * Any negative index becomes -1 and clears the whole list. That is what the
         * "HeadersFiller(-1)" and "BodyFiller(-1)" deletes in toTcl's output rely on.
         */
        public void deleteChild(final ConfigAttribute ch) throws TclException {
            final int index = (ch.index < 0) ? -1 : ch.index;
            final String name = ch.name.toLowerCase();
            if ("headersfiller".equals(name)) {
                if (index == -1) {
                    headerFillers.clear();
                } else {
                    TclUtil.DeleteListItem(headerFillers, index, "HeadersFiller");
                }
            } else if ("bodyfiller".equals(name)) {
                if (index == -1) {
                    bodyFillers.clear();
                } else {
                    TclUtil.DeleteListItem(bodyFillers, index, "BodyFiller");
                }
            } else {
                throw TclUtil.UnknownChild(className, name);
            }
        }

        /**
         * Appends a new Filler with id 0 and offset 0 and returns it. The caller is expected to
         * set Id and Offset on the result afterwards, as toTcl's script does, and tcl_values is
         * not read.
         */
        public TclAccess create(final String name, final TclObject... tcl_values) throws TclException {
            final String child = name.toLowerCase();
            if (child.equals("headersfiller")) {
                final Filler filler = new Filler();
                headerFillers.add(filler);
                return filler;
            } else if (child.equals("bodyfiller")) {
                final Filler filler = new Filler();
                bodyFillers.add(filler);
                return filler;
            }
            throw TclUtil.UnknownChild(className, child);
        }

        /**
         * Writes only the edited parts as ls:: commands under prefix. For each part it turns off
         * the default, sets the text after XmlWriter.escape, deletes every existing filler and
         * then recreates each one in order, so replaying the script rebuilds the list instead of
         * adding to it. A filler with id 2 and offset 10 becomes "ls::config $fill_ -Id 2 -Offset
         * 10".
         */
        public void toTcl(StringBuilder out, String prefix) {
            if (allowsHeaders && !useDefaultHeaders) {
                out.append("ls::config " + prefix + " -useDefaultHeaders false\n");
                out.append("ls::config " + prefix + " -Headers \"" + XmlWriter.escape(header) + "\"\n");
                out.append("ls::delete HeadersFiller(-1) -under " + prefix + "\n");
                for (Filler f : headerFillers) {
                    out.append("set fill_ [ls::create HeadersFiller -under " + prefix + "]\n");
                    out.append("ls::config $fill_ -Id " + f.id + " -Offset " + f.offset + "\n");
                }
            }
            if (allowsBody && !useDefaultBody) {
                out.append("ls::config " + prefix + " -useDefaultBody false\n");
                out.append("ls::config " + prefix + " -Body \"" + XmlWriter.escape(body) + "\"\n");
                out.append("ls::delete BodyFiller(-1) -under " + prefix + "\n");
                for (Filler f : bodyFillers) {
                    out.append("set fill_ [ls::create BodyFiller -under " + prefix + "]\n");
                    out.append("ls::config $fill_ -Id " + f.id + " -Offset " + f.offset + "\n");
                }
            }
        }
    }


    /**
     * A named bundle of messages, role rows and name/value property rows. A Step holds its own
     * copy of it through Step(Action) or the Step copy constructor.
     */
    public static class Action extends TclAcConfigNode {// tags
        public int id, classId;
        public String name = "", notes = ""; // tags
        public boolean forOdcOnly, useDefault = false; //tags
        public int insertionIndex = -1;
        /**
         * Column indices into each row of roles. A row may hold only the first two columns;
         * GetParentPartyId returns "" for such a row.
         */
        public static int ROLE_NAME_IDX = 0, ROLE_ID_IDX = 1, PARENT_ROLE_ID_IDX = 2;
        //Key 0 - Name of the role (UE, AS etc)
        //Key 1 - ID associated with the role in the msg
        //Key 2 - Parent Role (UE, AS etc)
        public ArrayList<String[]> roles = new ArrayList<>(); //tag
        public final ArrayList<Msg> messages = new ArrayList<>();  //tag
        public final ArrayList<String[]> properties = new ArrayList<>(); //tag 0:name, 1:value

        public HashMap<Integer, Msg> protoTypeIds = null;

        public Action()  {
            super("HttpFlowAction");
        }

        /**
         * Copies each role and property row with Arrays.copyOf and each message with new Msg, so
         * the copy's rows and messages can be edited on their own. protoTypeIds stays null in the
         * copy.
         */
        public Action(final Action o) {
            super("HttpFlowAction");
            id = o.id;
            name = o.name;
            notes = o.notes;
            classId = o.classId;
            useDefault = o.useDefault;
            insertionIndex = o.insertionIndex;
            forOdcOnly = o.forOdcOnly;
            roles.clear();
            for (String[] args : o.roles) {
                roles.add(Arrays.copyOf(args, args.length));
            }
            messages.clear();
            for (Msg m : o.messages) {
                messages.add(new Msg(m));
            }
            properties.clear();
            for (String[] args : o.properties) {
                properties.add(Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public String toString() {
            String s = "Step:  ActionId=" + id + " Name: " + name + "\n";
            s += "Notes: " + notes + "\n";
            for (final String[] r : roles) {
                s += " Role " + r[0] + " " + r[1] + " " + GetParentPartyId(r) + "\n";
            }
            for (int i = 0; i < messages.size(); i++) {
                s += messages.get(i).toString() + "\n";
            }
            return s;
        }

        /**
         * Copies the messages and then blanks the header or body text, and its fillers, wherever
         * that part cannot be edited or uses its default. The stored copies therefore hold only
         * edited content, which matches what Msg.equals compares.
         */
        public void copyMessages(final ArrayList<Msg> newMessages) {
            messages.clear();
            for (Msg m : newMessages) {
                Msg nm = new Msg(m);
                if (!nm.allowsHeaders || nm.useDefaultHeaders) {
                    nm.header = "";
                    nm.headerFillers.clear();
                }
                if (!nm.allowsBody || nm.useDefaultBody) {
                    nm.body = "";
                    nm.bodyFillers.clear();
                }
                messages.add(nm);
            }
        }

        /**
         * Messages are compared in order with Msg.equals, and roles and properties row by row
         * through DeepEquals. protoTypeIds does not affect equality.
         */
        @Override
        public boolean equals(final Object o) {
            if (o instanceof Action) {
                final Action a = (Action) o;
                return a.forOdcOnly == forOdcOnly && a.useDefault == useDefault && a.classId == classId && a.name.equals(name) && a.id == id && a.insertionIndex == insertionIndex && a.notes.equals(notes) && a.messages.equals(messages) && P_HttpFlow.DeepEquals(a.roles, roles) && P_HttpFlow.DeepEquals(a.properties, properties);
            } else {
                return false;
            }
        }

        public Action findActionForMessage(final Msg msg) {
            // This relies on Msg.equals, which skips header and body content that is not editable
            // or defaulted, so it can match a message that is not identical.
            int i = messages.indexOf(msg);
            return i >= 0 ? this : null;
        }


        public static String GetRoleLabel(String[] assignment) {
            return assignment[ROLE_NAME_IDX];
        } // Name of the role

        public static String GetPartyId(String[] assignment) {
            return assignment[ROLE_ID_IDX];
        }// ID associated with the role

        /**
         * A row with only a name and an id yields "" here instead of failing on a missing third
         * entry.
         */
        public static String GetParentPartyId(String[] assignment) {
            return assignment.length > PARENT_ROLE_ID_IDX ? assignment[PARENT_ROLE_ID_IDX] : "";
        } // Parent Role in the assignment table


        /**
         * Looks up the first row whose label equals caller and returns its parent party id. It
         * returns null when no row matches, and "" when the matching row has no third entry.
         */
        public String findParentPartyId(String caller) {
            for (String[] r : roles) {
                if (GetRoleLabel(r).equals(caller)) {
                    return GetParentPartyId(r);
                }
            }
            return null;
        }

        /**
         * Same as findParentPartyId but matches on the party id column.
         */
        public String findParentRole(String partyId) {
            for (String[] r : roles) {
                if (GetPartyId(r).equals(partyId)) {
                    return GetParentPartyId(r);
                }
            }
            return null;
        }

        /**
         * Writes value into every row whose party id matches, not only the first. Objects.equals
         * lets a null role match a null id, and each matching row must have at least three
         * entries. The method always returns null.
         */
        public String setParentParty(String role, String value) {
            for (String[] r : roles) {
                if (Objects.equals(GetPartyId(r), role)) {
                    r[PARENT_ROLE_ID_IDX] = value;
                }
            }

            return null;
        }

        /**
         * Returns the value of the first property row named name, so among duplicates the earliest
         * row wins. It returns null when no row has that name.
         */
        public String findProperty(String name) {
            for (String[] prop : properties) {
                if (prop[0].equals(name)) {
                    return prop[1];
                }
            }
            return null;
        }

        /**
         * The default protoId of -1 counts as missing, as does 0.
         */
        public boolean missingPrototypeIds() {
            return messages.stream().anyMatch(m -> m.protoId <= 0);
        }

        @Override
        public TclObject getAllAttributes() throws TclException {
            final TclUtil u = new TclUtil();
            u.add("Id", id);
            u.add("Name", this.name);
            u.add("Notes", notes);
            final TclUtil cu = new TclUtil();
            for (int i = 0; i < messages.size(); i++) {
                cu.add("Message" + i, messages.get(i));
            }
            for (int i = 0; i < properties.size(); i++) {
                cu.add("Property" + i, properties.get(i));
            }
            u.add(TclUtil.CreatePair("children", cu.getList()));
            return u.getList();
        }

        /**
         * Children requests resolve Message, MessageById and Property. For MessageById, index is a
         * prototype id, not a list position.
         */
        public TclObject getAttribute(final ConfigAttribute attr) throws TclException {
            final String name = attr.name.toLowerCase();
            final int index = attr.index;
            if (name.equals("children") || name.startsWith("children-")) {
                String child = TclUtil.ParseChild(name);
                boolean allChildren = child.length() == 0;
                if (allChildren) {
                    if (index < 0) {
                        final TclUtil u = new TclUtil();
                        for (int i = 0; i < messages.size(); i++) {
                            u.add("Message" + i, messages.get(i));
                        }
                        for (int i = 0; i < properties.size(); i++) {
                            u.add("Property" + i, new ArrayTclAccess("HttpFlowProperty", properties.get(i)));
                        }
                        return u.getList();
                    } else {
                        throw TclUtil.NoChildAt(className, index);
                    }
                }
                if ("message".equals(child)) {
                    return TclUtil.GetChildren("Message", index, messages);

                } else if ("messagebyid".equals(child)) {
                    // With no index, the messages are listed sorted by protoId and labelled by it:
                    // prototype ids 7 and 3 come back as Message3, then Message7.
                    if (index < 0) {
                        final List<Msg> protoMsgs = P_HttpFlow.sortedByProtoId(messages);
                        TclUtil u = new TclUtil();
                        for (int i = 0; i < protoMsgs.size(); i++) {
                            if (protoMsgs.get(i) instanceof TclAccess) {
                                u.add("Message" + protoMsgs.get(i).getProtoId(), protoMsgs.get(i));
                            } else {
                                throw TclUtil.GenericException("Invalid Message Object");
                            }
                        }
                        return u.getList();
                    } else {
                        final Msg m = P_HttpFlow.findByProtoId(messages, index);
                        if (m != null) {
                            return TclUtil.CreatePair("Message" + index, m);
                        } else {
                            throw TclUtil.GenericException("No Message with ID=" + index);
                        }
                    }

                } else if ("property".equals(child)) {
                    // Properties are addressed by list position and wrapped in a new
                    // ArrayTclAccess that shares the row array.
                    if (index < 0) {
                        final TclUtil u = new TclUtil();
                        for (int i = 0; i < properties.size(); i++) {
                            u.add("Property" + i, new ArrayTclAccess("HttpFlowProperty", properties.get(i)));
                        }
                        return u.getList();
                    } else if (index < properties.size()) {
                        return TclUtil.CreatePair("Property" + index, new ArrayTclAccess("HttpFlowProperty", properties.get(index)));
                    } else {
                        throw TclUtil.NoChildAt("Property", index);
                    }
                } else {
                    throw TclUtil.UnknownChild(className, name);
                }
            } else if (name.equals("id")) {
                return TclUtil.CreatePair("Id", id);
            } else if (name.equals("name")) {
                return TclUtil.CreatePair("Name", this.name);
            } else if (name.equals("notes")) {
                return TclUtil.CreatePair("Notes", notes);
            } else {
                throw TclUtil.UnknownAttribute(className, name);
            }
        }

        /**
         * An action has no attributes that Tcl can write; every name, including children, raises
         * an error.
         */
        public void setAttribute(final ConfigAttribute key, final TclObject newValue) throws TclException {
            final String name = key.name.toLowerCase();
            if (name.equals("children") || name.startsWith("children-")) {
                throw TclUtil.NoCreateableChildren(className);
            } else {
                throw TclUtil.UnknownWritableAttribute(className, name);
            }
        }

        /**
         * An index of 0 or below maps to 0. For messagebyid, that means a handle without an index
         * searches for the message whose protoId is 0.
         */
        public TclAccess getChildHandle(final List<ConfigAttribute> trace) throws TclException {
            TclUtil.DisplayTrace(trace);
            final ConfigAttribute a = trace.get(0);
            final String name = a.name.toLowerCase();
            final int index = (a.index <= 0) ? 0 : a.index;
            if (name.equals("message")) {
                return TclUtil.GetChild("Message", index, messages);
            } else if (name.equals("messagebyid")) {
                final Msg m = P_HttpFlow.findByProtoId(messages, index);
                if (m != null) {
                    return m;
                } else {
                    throw TclUtil.GenericException("No Message with ID=" + index);
                }
            } else if (name.equals("property")) {
                if (index >= 0 && index < properties.size()) {
                    return new ArrayTclAccess("HttpFlowProperty", properties.get(index));
                } else {
                    throw TclUtil.NoChildAt("HttpFlowProperty", index);
                }
            } else {
                throw TclUtil.UnknownChild(className, name);
            }
        }

        /**
         * Adds a new property row of two empty strings and returns a wrapper that shares it, so
         * setting value0 and value1 on the result fills that row in properties.
         */
        public TclAccess create(final String name, final TclObject... tcl_values) throws TclException {
            final String child = name.toLowerCase();
            if (child.equals("property")) {
                final ArrayTclAccess acc = new ArrayTclAccess("HttpFlowProperty", new String[]{"", ""});
                properties.add(acc.values);
                return acc;
            }
            throw TclUtil.UnknownChild(className, child);
        }
    }

    /**
     * One step of a flow. Its role rows read [message role, party id, assigned caller], as the
     * accessors below show, and action holds this step's own copy of its action.
     */
    public static class Step extends TclAcConfigNode {// tags
        public int actionId;
        public boolean useDefault = false;
        public ArrayList<String[]> roles = new ArrayList<>(); //tag
        public Action action;   // Holds an action which consists of a collection of messages

        public Step() {
            super("HttpFlowStep");
        }

        /**
         * The action is copied only when the source has one, so a step without an action stays
         * without one.
         */
        public Step(final Step o) {
            super("HttpFlowStep");
            actionId = o.actionId;
            useDefault = o.useDefault;
            if (o.action != null) {
                action = new Action(o.action);
            }
            roles.clear();
            for (String[] args : o.roles) {
                roles.add(Arrays.copyOf(args, args.length));
            }
        }

        /**
         * Builds a step from an action: it copies the action, takes the action's id as actionId,
         * sets useDefault to true and copies the action's role rows as they are.
         */
        public Step(final Action ar) {
            super("HttpFlowStep");
            action = new Action(ar);
            actionId = action.id;
            useDefault = true;
            roles.clear();
            for (String[] args : ar.roles) {
                roles.add(Arrays.copyOf(args, args.length));
            }
        }

        @Override
        public String toString() {
            // Reads r[2], so every row must have three entries for this to succeed.
            String s = "Step:  ActionId=" + actionId + "\n";
            for (final String[] r : roles) {
                s += " Role " + r[0] + " " + r[1] + " " + r[2] + "\n";
            }
            if (action != null) {
                s += action.toString();
            }
            return s;
        }

        @Override
        public boolean equals(final Object o) {
            if (o instanceof Step) {
                final Step s = (Step) o;
                // Two null actions compare equal; a null action on one side only returns false.
                return s.useDefault == useDefault && actionId == s.actionId && DeepEquals(s.roles, roles) && Objects.equals(s.action, action);
            } else {
                return false;
            }
        }

        /**
         * Fills apr with the callers for party ids 1, 2 or 254, and 5, and returns the callers of
         * all parties but 1, -1 and 5 (2 and 254 included) sorted by first character. apr must
         * have at least 3 slots.
         */
        public ArrayList<String> getActionCallerIds(String[] apr) {
            final ArrayList<String> actionCallers = new ArrayList<>();
            // Resets all three slots so that values from an earlier call do not survive. Any extra
            // slots in apr are left untouched.
            apr[0] = "";
            apr[1] = "";
            apr[2] = "";
                for (final String[] assignments : roles) {
                    final String caller = GetAssignedCaller(assignments);
                    final String role = GetPartyId(assignments);
                    // Party "1" fills slot 0 and is never added to the returned list.
                    if ("1".equals(role)) {
                        apr[0] = caller;
                        continue;
                    } else if ("2".equals(role)) {
                        apr[1] = caller;
                    } else if ("254".equals(role)) {
                        if (apr[1].length() == 0) {
                            apr[1] = caller;
                        }
                    } else if ("-1".equals(role)) { //ALL
                        if (apr[0].length() == 0) {
                            apr[0] = caller;
                        }
                        continue;
                    } else if ("5"  .equals(role)) {
                        apr[2] = caller;
                        continue;
                    }
                    // Insertion sort keyed on the first character. -1 means append, an index of 0
                    // or more means insert before that entry, and -2 marks a caller whose first
                    // character is already present, which is then dropped. Callers "UE" then "AS"
                    // give ["AS", "UE"], and "AS" then "AX" keep only "AS". Any caller compared
                    // here must be non-empty for charAt(0).
                    int index = -1;
                    for (int i = 0; i < actionCallers.size(); i++) {
                        if (actionCallers.get(i).charAt(0) > caller.charAt(0)) {
                            index = i;
                            break;
                        } else if (actionCallers.get(i).charAt(0) == caller.charAt(0)) {
                            index = -2; //This caller is already in the list
                            break;
                        }
                    }
                    if (index == -1) {
                        actionCallers.add(caller);
                    } else if (index >= 0) {
                        actionCallers.add(index, caller); //This will preserve sorted order
                    }
                }

            return actionCallers;
        }

        /**
         * Starts from the message's own from and to roles and swaps in the assigned caller of each
         * row whose message role matches, with later rows overwriting earlier ones. A message from
         * "UE" to "AS" with rows [UE,1,S] and [AS,2,AS] gives ["S", "AS"], and an unmatched end
         * keeps its role name.
         */
        public String[] getFromToPartyIds(final Msg msg) {
            final String[] fromTo = new String[2];
            fromTo[0] = msg.from;
            fromTo[1] = msg.to;
            for (final String[] assignments : roles) {
                if (GetMessageRole(assignments).equals(msg.from)) {
                    fromTo[0] =  GetAssignedCaller(assignments);
                }
                if (GetMessageRole(assignments).equals(msg.to)) {
                    fromTo[1] =  GetAssignedCaller(assignments);
                }
            }
            return fromTo;
        }

        public static String GetMessageRole(String[] assignment) { return assignment[0]; }
        public static String GetPartyId(String[] assignment) { return assignment[1]; }
        public static String GetAssignedCaller(String[] assignment) { return assignment[2]; }
        /**
         * Writes column 2 of the row in place and returns the value, so the row list that owns the
         * array sees the change.
         */
        public static String SetAssignedCaller(String val, String[] assignment) { assignment[2] = val; return val; }

        /**
         * Returns the caller of the first row with that message role, or null when none matches.
         */
        public String findCallerByMsgRole(String role) {
            for (String[] r : roles) {
                if (GetMessageRole(r).equals(role)) {
                    return GetAssignedCaller(r);
                }
            }
            return null;
        }

        /**
         * Returns the caller of the first row with that party id, or null when none matches.
         */
        public String findCallerByPartyId(String id) {
            for (String[] r : roles) {
                if (GetPartyId(r).equals(id)) {
                    return GetAssignedCaller(r);
                }
            }
            return null;
        }

        /**
         * Returns the row array itself, not a copy, so changes made through it show in roles.
         */
        public String[] findAssignmentByCaller(String caller) {
            for (String[] r : roles) {
                if (GetAssignedCaller(r).equals(caller)) {
                    return r;
                }
            }
            return null;
        }

        public TclObject getAllAttributes() throws TclException {
            final TclUtil u = new TclUtil();
            u.add("ActionId", actionId);
            final TclUtil cu = new TclUtil();
            cu.add("Action", action);
            u.add(TclUtil.CreatePair("children", cu.getList()));
            return u.getList();
        }

        /**
         * The Action child returns the string "null" when the step has no action, so callers can
         * test for that value instead of getting an error.
         */
        public TclObject getAttribute(final ConfigAttribute attr) throws TclException {
            final String name = attr.name.toLowerCase();
            final int index = attr.index;
            if (name.equals("children") || name.startsWith("children-")) {
                final String child = TclUtil.ParseChild(name);
                final boolean allChildren = child.length() == 0;
                if (allChildren) {
                    if (index < 0) {
                        final TclUtil u = new TclUtil();
                        if (action != null) {
                            u.add("Action", action);
                        }
                        return u.getList();
                    } else {
                        throw TclUtil.NoChildAt(className, index);
                    }
                } else if ("action".equals(child)) {
                    if (action != null) {
                        return TclUtil.CreatePair("Action", action);
                    } else {
                        return TclUtil.CreatePair("Action", "null");
                    }
                } else {
                    throw TclUtil.UnknownChild(className, name);
                }
            } else if (name.equals("actionid")) {
                return TclUtil.CreatePair("ActionId", actionId);
            } else if (name.equals("usedefault")) {
                TclUtil.Log("UseDefault not used");
            }
            throw TclUtil.UnknownAttribute(className, name);
        }

        /**
         * Setting ActionId changes only this step's field, not action.id, and Step.equals compares
         * actionId.
         */
        public void setAttribute(final ConfigAttribute key, final TclObject newValue) throws TclException {
            final String name = key.name.toLowerCase();
            if (name.equals("children") || name.startsWith("children-")) {
                throw TclUtil.NoCreateableChildren(className);
            } else if (name.equals("actionid")) {
                actionId = TclUtil.ParseInt(newValue);
            } else if (name.equals("usedefault")) {
                useDefault = TclUtil.ParseBoolean(newValue);
            } else {
                throw TclUtil.UnknownWritableAttribute(className, name);
            }
        }

        /**
         * Returns the action field directly, which is null for a step built without one.
         */
        public TclAccess getChildHandle(final List<ConfigAttribute> trace) throws TclException {
            TclUtil.DisplayTrace(trace);
            final ConfigAttribute a = trace.get(0);
            final String name = a.name.toLowerCase();
            if (name.equals("action")) {
                return action;
            } else {
                throw TclUtil.UnknownChild(className, name);
            }
        }
    }

    public final boolean isNormal() {
        return mode == MODE_NORMAL;
    }

    public final boolean isOdc() {
        return mode == MODE_ODC;
    }

    /**
     * Compares the rows pairwise in order with Arrays.deepEquals, so the same rows in a different
     * order are unequal. Both lists must be non-null.
     */
    public static boolean DeepEquals(final ArrayList<String[]> a1, final ArrayList<String[]> a2) {
        if (a1.size() != a2.size()) {
            return false;
        }
        for (int i = 0; i < a1.size(); i++) {
            if (!Arrays.deepEquals(a1.get(i), a2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as Action.missingPrototypeIds: a protoId of 0 or below counts as missing.
     */
    public final boolean missingPrototypeIds() {
        return messages.stream().anyMatch(m -> m.protoId <= 0);
    }

    /**
     * Formats each filler as " { id offset }". Fillers (1,0) and (2,15) give " { 1 0 } { 2 15 }",
     * and an empty collection gives "".
     */
    public static String GetFillsAsList(final Collection<Filler> filles) {
        final StringBuilder sb = new StringBuilder();
        for (final Filler fille : filles) {
            sb.append(" { ");
            sb.append(fille.id);
            sb.append(" ");
            sb.append(fille.offset);
            sb.append(" }");
        }
        return sb.toString();
    }

    @Override
    public final String toString() {
        String s = "HttpFlow: " + notes + "\n";
        for (int i = 0; i < steps.size(); i++) {
            s += steps.get(i).toString() + "\n";
        }
        return s;
    }

    public P_HttpFlow() {
        super("HttpFlow");
    }

    public P_HttpFlow(final String inName) {
        super("HttpFlow");
        interfaceName = inName;
    }

    /**
     * Takes only the script's steps, each copied. id is 0, the other fields keep their defaults
     * and the message list starts empty.
     */
    public P_HttpFlow(final Script s) {
        super("HttpFlow");
        id = 0;
        for (Step step : s.steps) {
            steps.add(new Step(step));
        }
    }

    public P_HttpFlow(final P_HttpFlow o) {
        super("HttpFlow");
        copyFrom(o);
    }

    /**
     * Copies the scalar fields, then rebuilds steps from copies. The flow's own roles list is not
     * copied.
     */
    public final void copyFrom(final P_HttpFlow o) {
        interfaceName = o.interfaceName;
        id = o.id;
        mode = o.mode;
        library = o.library;
        name = o.name;
        notes = o.notes;
        useDefault = o.useDefault;

        steps.clear();
        for (Step s : o.steps) {
            steps.add(new Step(s));
        }

        categories.clear();
        messages.clear();
        defaultIndex.clear();
        // A fresh map on every call. It holds only messages with a positive protoId, and when two
        // messages share an id the later one replaces the earlier.
        protoTypeIds = new HashMap<>();
        // Each copy goes into messages, into its category and into the defaultIndex bucket for its
        // key, so all three indexes point at the same new objects.
        for (Msg msg : o.messages) {
            var m = new Msg(msg);
            messages.add(m);
            addToCategory(m);
            List<Msg> lm;
            if ((lm = defaultIndex.get(msg.getKey())) == null) {
                defaultIndex.put(msg.getKey(), lm = new ArrayList<>());
            }
            lm.add(m);
            // Make a prototype map
            if (msg.protoId > 0) {
                protoTypeIds.put(msg.protoId, m);
            }
        }
    }

    /**
     * Rebuilds messages, categories and defaultIndex the way copyFrom does, but first blanks the
     * header or body content of each part that cannot be edited or uses its default. protoTypeIds
     * is left as it was.
     */
    public final void copyMessages(final ArrayList<Msg> newMessages) {
        messages.clear();
        categories.clear();
        defaultIndex.clear();
        for (Msg msg : newMessages) {
            final Msg nm = new Msg(msg);
            if (!nm.allowsHeaders || nm.useDefaultHeaders) {
                nm.header = "";
                nm.headerFillers.clear();
            }
            if (!nm.allowsBody || nm.useDefaultBody) {
                nm.body = "";
                nm.bodyFillers.clear();
            }
            messages.add(nm);
            addToCategory(nm);
            List<Msg> lm;
            if ((lm = defaultIndex.get(msg.getKey())) == null) {
                defaultIndex.put(msg.getKey(), lm = new ArrayList<>());
            }
            lm.add(nm);
        }
    }

    /**
     * Finds the category by a linear search on its name and creates it on first use. Categories
     * therefore keep the order in which their names first appear among the messages.
     */
    private void addToCategory(Msg msg) {
        Category category = null;
        for (var c : categories) {
            if (c.name.equals(msg.category)) {
                category = c;
                break;
            }
        }
        if (category == null) {
            category = new Category(msg.category);
            categories.add(category);
        }
        category.messages.add(msg);
    }

    /**
     * Lists Class, Interface, Name, Notes and UseDefault, then under children all messages
     * followed by all steps.
     */
    public final TclObject getAllAttributes() throws TclException {
        final TclUtil u = new TclUtil();
        u.add("Class", className);
        u.add("Interface", interfaceName);
        u.add("Name", name);
        u.add("Notes", notes);
        u.add("UseDefault", useDefault);
        final TclUtil cu = new TclUtil();
        for (int i = 0; i < messages.size(); i++) {
            cu.add("Message" + i, messages.get(i));
        }
        for (int i = 0; i < steps.size(); i++) {
            cu.add("Step" + i, steps.get(i));
        }
        u.add(TclUtil.CreatePair("children", cu.getList()));
        return u.getList();
    }

    /**
     * Children lookups resolve Message, MessageById and Step. MessageById treats index as a
     * prototype id, and with no index lists the messages sorted and labelled by protoId.
     */
    public final TclObject getAttribute(final ConfigAttribute attr) throws TclException {
        final String name = attr.name.toLowerCase();
        final int index = attr.index;
        if (name.equals("children") || name.startsWith("children-")) {
            String child = TclUtil.ParseChild(name);
            boolean allChildren = child.length() == 0;
            if (allChildren) {
                if (index < 0) {
                    final TclUtil u = new TclUtil();
                    for (int i = 0; i < messages.size(); i++) {
                        u.add("Message" + i, messages.get(i));
                    }
                    for (int i = 0; i < steps.size(); i++) {
                        u.add("Step" + i, steps.get(i));
                    }
                    return u.getList();
                } else {
                    throw TclUtil.NoChildAt(className, index);
                }
            } else if ("message".equals(child)) {
                return TclUtil.GetChildren("Message", index, messages);
            } else if ("messagebyid".equals(child)) {
                if (index < 0) {
                    final List<Msg> protoMsgs = P_HttpFlow.sortedByProtoId(messages);
                    TclUtil u = new TclUtil();
                    for (int i = 0; i < protoMsgs.size(); i++) {
                        if (protoMsgs.get(i) instanceof TclAccess) {
                            u.add("Message" + protoMsgs.get(i).getProtoId(), protoMsgs.get(i));
                        } else {
                            throw TclUtil.GenericException("Invalid Message Object");
                        }
                    }
                    return u.getList();
                } else {
                    final Msg m = P_HttpFlow.findByProtoId(messages, index);
                    if (m != null) {
                        return TclUtil.CreatePair("Message" + index, m);
                    } else {
                        throw TclUtil.GenericException("No Message with ID=" + index);
                    }
                }

            } else if ("step".equals(child)) {
                return TclUtil.GetChildren("Step", index, steps);
            } else {
                throw TclUtil.UnknownChild(className, name);
            }
        } else if (name.equals("class")) {
            return TclUtil.CreatePair("Class", className);
        } else if (name.equals("interface")) {
            return TclUtil.CreatePair("Interface", interfaceName);
        } else if (name.equals("notes")) {
            return TclUtil.CreatePair("Notes", notes);
        } else if (name.equals("name")) {
            return TclUtil.CreatePair("Name", this.name);
        } else if (name.equals("library")) {
            return TclUtil.CreatePair("Library", library);
        } else if (name.equals("usedefault")) {
            return TclUtil.CreatePair("UseDefault", useDefault);
        } else {
            throw TclUtil.UnknownAttribute(className, name);
        }
    }

    /**
     * Steps are replaced or added by passing a handle string, which TclUtil.GetObject turns back
     * into the object. With three steps, index 3 or a negative index appends, index 1 replaces,
     * and index 5 raises an error. The Step object is stored itself, not copied.
     */
    public final void setAttribute(final ConfigAttribute key, final TclObject newValue) throws TclException {
        final String name = key.name.toLowerCase();
        if (name.equals("children") || name.startsWith("children-")) {
            final int index = key.index;
            String child = TclUtil.ParseChild(name);
            Object o = TclUtil.GetObject(newValue.toString());
            if ("step".equalsIgnoreCase(child)) {
                if (o instanceof Step) {
                    if (index < 0 || index == steps.size()) {
                        steps.add((Step)o);
                    } else if (index >=0 && index < steps.size()) {
                        steps.set(index, (Step)o);
                    } else {
                    throw TclUtil.GenericException("Step index is out of bounds");
                    }
                } else {
                    throw TclUtil.GenericException("Value is not a Step handle");
                }
            } else {
                throw TclUtil.UnknownWritableAttribute(className, name);
            }
        } else if (name.equals("usedefault")) {
            useDefault = TclUtil.ParseBoolean(newValue);
        } else if (name.equals("name")) {
            this.name = newValue.toString();
        } else if (name.equals("library")) {
            library = TclUtil.ParseInt(newValue);
        } else {
            throw TclUtil.UnknownWritableAttribute(className, name);
        }
    }

    /**
     * Only the first trace element is used, and an index of 0 or below selects the first message
     * or step.
     */
    public final TclAccess getChildHandle(final List<ConfigAttribute> trace) throws TclException {
        TclUtil.DisplayTrace(trace);
        final ConfigAttribute a = trace.get(0);
        final String name = a.name.toLowerCase();
        final int index = (a.index <= 0) ? 0 : a.index;
        if (name.equals("message")) {
            return TclUtil.GetChild("Message", index, messages);
        } else if (name.equals("messagebyid")) {
            final Msg m = P_HttpFlow.findByProtoId(messages, index);
            if (m != null) {
                return m;
            } else {
                throw TclUtil.GenericException("No Message with ID=" + index);
            }
        } else if (name.equals("step")) {
            return steps.get(index);
        } else {
            throw TclUtil.UnknownChild(className, name);
        }
    }

    /**
     * Compares id, useDefault, library, messages, steps, roles, name and mode; interfaceName and
     * notes are left out. Before comparing steps, it overwrites the useDefault flags on the steps
     * of both flows, so calling equals changes them.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof P_HttpFlow) {
            final P_HttpFlow c = (P_HttpFlow) o;
            if (c.id != id || c.useDefault != useDefault || c.library != library) {
                return false;
            } else if (!messages.equals(c.messages)) {
                return false;
            }
            // Align the step useDefault flags with the flow before comparing the steps
            for (Step s : c.steps) {
                s.useDefault = c.useDefault;
                if (s.action != null) s.action.useDefault = c.useDefault;
            }
            for (Step s : steps) {
                s.useDefault = useDefault;
                if (s.action != null) s.action.useDefault = c.useDefault;
            }
            if (!steps.equals(c.steps)) {
                return false;
            } else if (!roles.equals(c.roles)) {
                return false;
            } else if (!name.equals(c.name)) {
                return false;
            }
            return c.mode == mode;
        }
        return false;
    }

    /**
     * Linear search returning the first message with that protoId, or null when none matches.
     */
    static Msg findByProtoId(final List<Msg> msgs, final int id) {
        for (Msg m : msgs) {
            if (m.getProtoId() == id) {
                return m;
            }
        }
        return null;
    }

    /**
     * Sorts a new list, so the input keeps its order. Collections.sort is stable, so messages with
     * the same protoId stay in their original relative order.
     */
    static List<Msg> sortedByProtoId(final List<Msg> msgs) {
        final ArrayList<Msg> sorted = new ArrayList<>(msgs);
        Collections.sort(sorted, Comparator.comparingInt(Msg::getProtoId));
        return sorted;
    }
}
