/*
 * Models an HTTP test flow as a tree that Tcl scripts can read and edit. A flow holds ordered
 * Steps, a Step may own an Action, and an Action holds Msgs (with header and body Fillers) plus
 * name/value properties. The TclAccessBase subclasses lowercase each requested attribute name, so
 * lookups are case-insensitive; they answer reads and writes, and most resolve child handles by
 * the first entry of a trace. The copy constructors copy children deeply, so editing a copy leaves
 * the source alone. The flow's flat message list is mirrored into Category groups, which copyFrom
 * and copyMessages rebuild after clearing both lists. Msg.toTcl writes ls:: commands that replay
 * only the headers and body that are not left at their defaults.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * An HTTP flow
 */
public final class P_HttpFlow extends TclAccessBase
{
    /**
     * Interface names a flow may use. Each entry pairs by position with FILES and with an IF_*_IDX
     * constant; for example, position 2 holds "CSC-4", FILES[2] is "/McCsc4HttpDefaults.xml" and
     * IF_CSC4_IDX is 2.
     */
    public static final String[] INTERFACES = new String[]
            {
                "Ut",
                "Ua",
                "CSC-4",
                "Le",
                "Ub",
                "PC3PC8",
                "WebRTC",
            };
    // These should line-up with the above list
    public static final int   IF_UT_IDX     = 0;
    public static final int   IF_UA_IDX     = 1;
    public static final int   IF_CSC4_IDX   = 2;
    public static final int   IF_LE_IDX     = 3;
    public static final int   IF_UB_IDX     = 4;
    public static final int   IF_PC3PC8_IDX = 5;
    /**
     * Highest index in INTERFACES, so all three parallel lists have seven entries; a new interface
     * needs an entry in each at the same position.
     */
    public static final int   IF_WEBRTC_IDX = 6;

    /**
     * Resource paths for the per-interface HTTP defaults, kept in the same order as INTERFACES.
     */
    public static final String[] FILES      = new String[] {"/UtHttpDefaults.xml",
                                                            "/UaHttpDefaults.xml",
                                                            "/McCsc4HttpDefaults.xml",
                                                            "/LeHttpDefaults.xml",
                                                            "/UbHttpDefaults.xml",
                                                            "/Pc3Pc8HttpDefaults.xml",
                                                            "/WebRtcHttpDefaults.xml"};

    public static final String HTTP = "http";

    /**
     * Five media choices, each built from a display text and a numeric string, with "-1" beside
     * ALL and "0" beside None.
     */
    public static final NVPair MEDIA_CHOICES[] = new NVPair[]{new NVPair("ALL", "-1"),
                                                              new NVPair("None", "0"),
                                                              new NVPair("DMF 1", "1"),
                                                              new NVPair("DMF 2", "2"),
                                                              new NVPair("MSRP", "5")};
    public static final String[]  CALLER_CHOICES = new String[] {"S", "AS"};

    public static final int SUPER_FLOW_ID = 999;

    /**
     * Party and node names used as strings; PROSE_FN and WEBRTC_GW also have _DISP forms that
     * contain a space.
     */
    public static final String UE            = "UE";
    public static final String AS            = "AS";
    public static final String BSF           = "BSF";
    public static final String NAF           = "NAF";
    public static final String ANY           = "Any";
    public static final String CMC           = "CMC";
    public static final String CMS           = "CMS";
    public static final String PROSE_FN      = "PROSE_FN";
    public static final String PROSE_FN_DISP = "ProSe Fn";
    public static final String WEBRTC_GW     = "WebRTC_GW";
    public static final String WEBRTC_GW_DISP= "WebRTC GW";

    /**
     * CALLERS offers both UE and AS, while ASSIGNED_CALLERS offers only UE.
     */
    public static final String[] CALLERS          = { UE, AS };
    public static final String[] ASSIGNED_CALLERS = { UE };

    /**
     * Starts as "Ut", the first INTERFACES entry, unless a constructor or copyFrom sets it.
     */
    public String interfaceName = "Ut";
    public int id;
    public String notes = "";
    /**
     * Starts at -1. It can be read and written from Tcl as "library", and equals compares it.
     */
    public int library = -1;
    public String name = "";
    /**
     * During equals, this flag is copied into every step's useDefault before the steps are
     * compared.
     */
    public boolean useDefault=true;
    /**
     * Tested against MODE_NORMAL (0) and MODE_ODC (2). The default of 0 makes a new flow normal.
     */
    public int mode;
    /**
     * Compared by equals together with name and mode.
     */
    public ArrayList<String> roles = new ArrayList<String>();
    public ArrayList<Step> steps = new ArrayList<Step>();
    /**
     * The Msg objects in this list are the same objects held by the Category entries, so any
     * change to the list must also rebuild categories.
     */
    public final ArrayList<Msg> messages = new ArrayList<Msg>();
    /**
     * One Category per distinct Msg.category name, in the order each name was first seen, filled
     * by addToCategories.
     */
    public ArrayList<Category> categories = new ArrayList<Category>();

    /**
     * The mode values that isNormal and isOdc compare against.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_ODC    = 2;


    /**
     * The Tcl class name is "HttpFlow"; the interface stays "Ut".
     */
    public P_HttpFlow()
    {
        super("HttpFlow");
    }

    public P_HttpFlow(String interfaceName)
    {
        super("HttpFlow");
        this.interfaceName = interfaceName;
    }

    /**
     * Only the script's steps are taken, each through Step's copy constructor, so later edits to
     * the flow do not reach the script. The script's notes and flags are not carried over, and id
     * is set to 0.
     */
    public P_HttpFlow(Script script)
    {
        super("HttpFlow");
        id = 0;
        for (Step step : script.steps)
            steps.add(new Step(step));
    }

    /**
     * Delegates to copyFrom, so both copy paths fill fields the same way.
     */
    @SuppressWarnings("CopyConstructorMissesField")
    public P_HttpFlow(P_HttpFlow other)
    {
        super("HttpFlow");
        copyFrom(other);
    }

    /**
     * Copies the scalar fields, replaces steps and messages with deep copies, and regroups the
     * cloned messages. As a result, no Category of this flow points at a Msg owned by the other
     * flow.
     */
    public void copyFrom(P_HttpFlow other)
    {
        interfaceName = other.interfaceName;
        id = other.id;
        mode = other.mode;
        library = other.library;
        name = other.name;
        notes = other.notes;
        useDefault = other.useDefault;
        // Clearing first makes copyFrom replace the existing steps rather than append to them, so
        // it can be called on a flow that is already filled.
        steps.clear();
        for (Step step : other.steps)
            steps.add(new Step(step));
        // addToCategories appends to any group it finds, so without this clear the old messages
        // would stay in categories next to the new clones.
        categories.clear();
        messages.clear();
        for (Msg msg : other.messages)
        {
            Msg msgClone = new Msg(msg);
            messages.add(msgClone);
            addToCategories(msgClone);  // Make sure we add the category for the clone
        }
    }

    /**
     * Replaces this flow's messages and categories with clones of copyMsgs; steps and the scalar
     * fields are left unchanged.
     */
    public void copyMessages(ArrayList<Msg> copyMsgs)
    {
        messages.clear();
        categories.clear();
        for (Msg msg : copyMsgs)
        {
            // When copying a message to a flow, we don't copy headers if default.
            Msg msgClone = new Msg(msg);
            // Example: a clone with allowsHeaders true and useDefaultHeaders true, or one with
            // allowsHeaders false, loses its header text and header fillers. The body is always
            // kept as cloned.
            if (!msgClone.allowsHeaders || msgClone.useDefaultHeaders)
            {
                msgClone.header = "";
                msgClone.headerFillers.clear();
            }
            messages.add(msgClone);
            addToCategories(msgClone);
        }
    }

    /**
     * Adds msg to the first Category whose name equals msg.category, using a linear scan. When no
     * name matches, a new Category is appended, so a message with category "" still lands in a
     * group named "".
     */
    void addToCategories(Msg msg)
    {
        // Add to the message's category, creating the category if needed
        Category cat = null;
        for (Category cat1 : categories)
        {
            if (cat1.name.equals(msg.category))
            {
                cat = cat1;
                break;
            }
        }
        if (cat == null)
        {
            cat = new Category(msg.category);
            categories.add(cat);
        }
        cat.messages.add(msg);
    }


    public boolean isNormal()
    {
        return this.mode == MODE_NORMAL;
    }


    public boolean isOdc()
    {
        return this.mode == MODE_ODC;
    }


    /**
     * Writes each filler as " { id offset }" in iteration order. For fillers (3,10) and (4,20) the
     * result is " { 3 10 } { 4 20 }"; an empty collection gives "".
     */
    public static String GetFillsAsList(Collection<Filler> fillers)
    {
        StringBuilder sb = new StringBuilder();
        for (Filler f : fillers)
        {
            sb.append(" { ");
            sb.append(f.id);
            sb.append(" ");
            sb.append(f.offset);
            sb.append(" }");
        }
        return sb.toString();
    }


    /**
     * The notes line comes first, then each step's own toString on its own line, in list order.
     */
    public String toString()
    {
        String s = "HttpFlow: "+ notes +"\n";
        for (int i = 0; i < steps.size(); i++)
        {
            P_HttpFlow.Step step = steps.get(i);
            s += step.toString() + "\n";
        }
        return s;
    }


    /**
     * Returns Class, Interface, Name, Notes and UseDefault, then a "children" pair that lists the
     * steps as Step0 up to Step(n-1).
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil attrs = new TclUtil();

        attrs.add("Class", tclName);
        attrs.add("Interface", interfaceName);

        attrs.add("Name", name);
        attrs.add("Notes", notes);
        attrs.add("UseDefault", useDefault);

        TclUtil children = new TclUtil();
        for (int i = 0; i < steps.size(); i++)
            children.add("Step"+i, steps.get(i));
        attrs.add(TclUtil.CreatePair("children", children.getList()));

        return attrs.getList();
    }

    /**
     * A bare "children" returns every step; a "children-<type>" form returns only that child type.
     * Plain attribute names map onto the fields, and any other name throws UnknownAttribute.
     */
    @Override
    public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
    {
        String attr = objRef.name.toLowerCase();
        int idx = objRef.index;
        String childName;

        if (attr.equals("children") || attr.startsWith("children-"))
        {
            childName = TclUtil.ParseChild(attr);
            if (childName.length() == 0)
            {
                // An index is rejected when no child type is given; without a type, only the full
                // list is available.
                if (idx >= 0) throw TclUtil.NoChildAt(tclName, idx);
                TclUtil attrs = new TclUtil();
                for (int i = 0; i < steps.size(); i++)
                    attrs.add("Step"+i, steps.get(i));
                return attrs.getList();
            }
            // The child type is compared in lowercase, because attr was lowercased before
            // ParseChild saw it.
            if ("step".equals(childName))
                return TclUtil.GetChildren("Step", idx, steps);
            throw TclUtil.UnknownChild(tclName, attr);
        }
        if (attr.equals("class"))
            return TclUtil.CreatePair("Class", tclName);
        if (attr.equals("interface"))
            return TclUtil.CreatePair("Interface", interfaceName);
        if (attr.equals("notes"))
            return TclUtil.CreatePair("Notes", notes);
        if (attr.equals("name"))
            return TclUtil.CreatePair("Name", name);
        if (attr.equals("library"))
            return TclUtil.CreatePair("Library", library);
        if (attr.equals("usedefault"))
            return TclUtil.CreatePair("UseDefault", useDefault);

        throw TclUtil.UnknownAttribute(tclName, attr);
    }

    /**
     * Writable attributes are usedefault, name, library and the step children. Any other name,
     * including interface and notes, throws UnknownWritableAttribute.
     */
    @Override
    public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
    {
        String attr = objRef.name.toLowerCase();
        if (attr.equals("children") || attr.startsWith("children-"))
        {
            int idx = objRef.index;
            String childName = TclUtil.ParseChild(attr);
            // The handle string is resolved to an object, which must be a Step. That same object
            // is stored, not a copy, so later edits through the handle show up in this flow.
            Object obj = TclUtil.GetObject(value.toString());
            if ("step".equalsIgnoreCase(childName))
            {
                if (!(obj instanceof Step)) throw TclUtil.GenericException("Value is not a Step handle");
                // Example with three steps: index -1 or 3 appends a fourth step, index 1 replaces
                // the second step, and index 5 throws the out-of-bounds error.
                if ((idx < 0) || (idx == steps.size()))
                    steps.add((Step) obj);
                else if ((idx >= 0) && (idx < steps.size()))
                    steps.set(idx, (Step) obj);
                else
                    throw TclUtil.GenericException("Step index is out of bounds");
                return;
            }
            throw TclUtil.UnknownWritableAttribute(tclName, attr);
        }
        if (attr.equals("usedefault"))
        {
            useDefault = TclUtil.ParseBoolean(value);
        }
        else if (attr.equals("name"))
        {
            this.name = value.toString();
        }
        else if (attr.equals("library"))
        {
            this.library = TclUtil.ParseInt(value);
        }
        else
        {
            throw TclUtil.UnknownWritableAttribute(tclName, attr);
        }
    }

    /**
     * Get a handle to a child using the specified trace list to refer to the child
     *
     * @param trace The trace list that refers to a child
     * @return The TclAccess for the child @throws TclException a service exception
     */
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> trace) throws TclException
    {
        TclUtil.DisplayTrace(trace);

        TclJavaObjectRef objRef = trace.get(0);
        String attr = objRef.name.toLowerCase();

        int idx = objRef.index;
        if (idx <= 0) idx = 0;

        if (attr.equals("step"))
            return steps.get(idx);

        throw TclUtil.UnknownChild(tclName, attr);
    }


    /**
     * Compares id, useDefault, library, steps, roles, name and mode. interfaceName, notes and
     * messages are not compared. Before the comparison, this method writes useDefault flags into
     * the steps and actions of both flows, so calling equals changes them.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof P_HttpFlow))
            return false;
        P_HttpFlow other = (P_HttpFlow) obj;

        if ((other.id != id) || (other.useDefault != useDefault) || (other.library != library))
            return false;
        // Step and action useDefault flags are not compared; align them with the flows first
        for (Step oStep : other.steps)
        {
            oStep.useDefault = other.useDefault;
            if (oStep.action != null) oStep.action.useDefault = other.useDefault;
        }
        for (Step oStep : steps)
        {
            oStep.useDefault = useDefault;
            if (oStep.action != null) oStep.action.useDefault = other.useDefault;
        }
        // Step.equals checks useDefault, which is why the flags are aligned above before the lists
        // are compared element by element in order.
        if (steps.equals(other.steps) != true)
            return false;
        if ((roles.equals(other.roles) != true) || (name.equals(other.name) != true) || (mode != other.mode))
            return false;
        return true;
    }

    /**
     * Compares two lists of string arrays position by position, stopping at the first mismatch.
     * Order counts: [["a","1"],["b","2"]] is not equal to [["b","2"],["a","1"]], and lists of
     * different sizes fail at once.
     */
    public static boolean DeepEquals(ArrayList<String[]> m, ArrayList<String[]> o)
    {
        if (m.size() != o.size()) return false;
        for (int i1=0; i1 < m.size(); i1++)
        {
            boolean eq = Arrays.deepEquals(m.get(i1), o.get(i1));
            if (!eq)
                return eq;
        }
        return true;
    }

    /**
     * True when any message has protoId of 0 or less. Because protoId starts at -1, any message
     * still holding its default counts; an empty message list gives false.
     */
    public final boolean missingPrototypeIds()
    {
        return messages.stream().anyMatch(m -> m.protoId <= 0);
    }

    /** The first message with this prototype id, or null. */
    static Msg findByProtoId(List<Msg> msgs, int id)
    {
        for (Msg m : msgs)
        {
            if (m.getProtoId() == id) return m;
        }
        return null;
    }

    /**
     * Message
     */
    public static class Msg extends TclAccessBase
    {
        /**
         * Defaults to "sip"; the other value named beside it is "http". Msg.equals compares it.
         */
        public String   protocol = "sip";  // sip, http
        /**
         * Numeric message type, combined with defaultId in getKey. typeStr holds its text form,
         * which theSame compares.
         */
        public int      type = 0;
        public String   typeStr = "";
        public String   name = "";
        public String   category = "";
        public String   enabler = "";
        /**
         * Reported in getAllAttributes only when category is non-empty.
         */
        public boolean  enabled;
        public int      defaultId;
        public int      provisionalId = 0;
        /**
         * Starts at -1. Any value of 0 or less counts as missing in missingPrototypeIds, and
         * findByProtoId looks messages up by this value.
         */
        public int      protoId = -1;
        public String   from = "";
        public String   to = "";
        /**
         * allowsHeaders and allowsBody decide whether Tcl may change the matching useDefault flag
         * and text. They also decide whether equals and toTcl look at the content at all.
         */
        public boolean  allowsHeaders = true;
        public boolean  allowsBody = true;
        /**
         * While true, the header text and fillers are ignored by equals and toTcl, and
         * copyMessages clears them.
         */
        public boolean  useDefaultHeaders = true;
        public boolean  useDefaultBody = true;
        public String   header = "";
        public final ArrayList<Filler> headerFillers = new ArrayList<Filler>();
        public String   body = "";
        public final ArrayList<Filler> bodyFillers = new ArrayList<Filler>();

        public Msg()
        {
            super("HttpFlowMessage");
        }

        public Msg(int type, String typeStr, String from, String to)
        {
            super("HttpFlowMessage");
            this.type = type;
            this.typeStr = typeStr;
            this.from = from;
            this.to = to;
        }

        /**
         * Copies identity, flags and text, and builds new Filler objects for both filler lists, so
         * editing the copy's fillers leaves the source message unchanged.
         */
        @SuppressWarnings("CopyConstructorMissesField")
        public Msg(Msg o)
        {
            super("HttpFlowMessage");
            protocol = o.protocol;
            this.type = o.type;
            this.typeStr = o.typeStr;
            this.category = o.category;
            this.enabler = o.enabler;
            this.defaultId = o.defaultId;
            this.protoId = o.protoId;
            this.name = o.name;
            this.from = o.from;
            this.to = o.to;
            this.allowsHeaders = o.allowsHeaders;
            this.allowsBody = o.allowsBody;
            this.useDefaultHeaders = o.useDefaultHeaders;
            this.useDefaultBody = o.useDefaultBody;
            this.header = o.header;
            this.body = o.body;
            headerFillers.clear();
            for (Filler f : o.headerFillers)
                headerFillers.add(new Filler(f));
            for (Filler f : o.bodyFillers)
                bodyFillers.add(new Filler(f));
        }

        // Does o look like this message?
        public boolean theSame(Msg o)
        {
            return (type == o.type)
                   && typeStr.equals(o.typeStr)
                   && from.equals(o.from)
                   && to.equals(o.to);
        }

        /**
         * Compares identity fields first, then the four edit flags, then content only where the
         * flags say it is editable. typeStr, category and protoId do not take part.
         */
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Msg)) return false;
            Msg o = (Msg) obj;

            if ((o.protocol.equals(protocol) != true)
                    || (o.type != type)
                    || (o.from.equals(from) != true)
                    || (o.name.equals(name) != true)
                    || (o.to.equals(to) != true)
                    || (o.defaultId != defaultId)
                ) return false;

            // Messages whose edit flags differ are not equal
            if ((o.allowsHeaders != allowsHeaders)
                    || (o.allowsBody    != allowsBody)
                    || (o.useDefaultHeaders != useDefaultHeaders)
                    || (o.useDefaultBody != useDefaultBody)
                ) return false;

            // Header text and fillers are compared only when editing is allowed and defaults
            // are off.
            if (allowsHeaders && !o.useDefaultHeaders)
                if ((o.header.equals(header) != true) || (o.headerFillers.equals(headerFillers) != true)) return false;

            // The flags were already found equal, so testing o's flag here has the same effect as
            // testing this one's. Two messages that both use the default body compare equal even
            // when their body strings differ.
            if (allowsBody && !o.useDefaultBody)
                if ((o.body.equals(body) != true) || (o.bodyFillers.equals(bodyFillers) != true)) return false;

            return true;
        }

        /**
         * Reports lengths and filler counts rather than the header and body text.
         */
        public String toString()
        {
            String s = super.toString();
            s += ":MSG proto= "+this.protocol+" type="+this.type+"/"+this.typeStr
                    +"/"+this.name+" from="+this.from+" to="+this.to;
            s += " hlen="+this.header.length()+" #hfills="+this.headerFillers.size();
            s += " body_len="+this.body.length()+" #sfills="+this.bodyFillers.size()+" default-id="+this.defaultId;
            return s;
        }

        /**
         * Packs type and defaultId into one int; type 3 with defaultId 12 gives 3012. Keys stay
         * distinct only while defaultId stays within 0..999: type 3 with defaultId 1000 gives
         * 4000, the same as type 4 with defaultId 0.
         */
        public int getKey()
        {
            return (type*1000)+defaultId;
        }

        /**
         * Category and Enabled are listed only for a message with a non-empty category. Under
         * children, body fillers come before header fillers.
         */
        @Override
        public TclObject getAllAttributes() throws TclException
        {
            TclUtil attrs = new TclUtil();

            attrs.add("AllowsEditingHeaders", allowsHeaders);
            attrs.add("AllowsEditingBody", allowsBody);
            attrs.add("Body", body);
            attrs.add("DefaultId", defaultId);
            if (category.length() > 0)
            {
                attrs.add("Category", category);
                attrs.add("Enabled", enabled);
            }
            attrs.add("From", from);
            attrs.add("Headers", header);
            attrs.add("Name", name);
            attrs.add("To", to);
            attrs.add("Type", type);
            attrs.add("TypeStr", typeStr);
            attrs.add("UseDefaultHeaders", useDefaultHeaders);
            attrs.add("UseDefaultBody", useDefaultBody);

            TclUtil children = new TclUtil();
            for (int i1 = 0; i1 < bodyFillers.size(); i1++) children.add("BodyFiller"+i1, bodyFillers.get(i1));
            for (int i1 = 0; i1 < headerFillers.size(); i1++) children.add("HeadersFiller"+i1, headerFillers.get(i1));
            attrs.add(TclUtil.CreatePair("children", children.getList()));

            return attrs.getList();
        }


        /**
         * A bare "children" lists header fillers first, then body fillers.
         * "children-headersfiller" or "children-bodyfiller" returns one kind only, and an index
         * without a child type throws NoChildAt.
         */
        @Override
        public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
        {
            String attr = objRef.name.toLowerCase();
            int idx = objRef.index;
            String childName;

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                childName = TclUtil.ParseChild(attr);
                if (childName.length() == 0)
                {
                    if (idx >= 0) throw TclUtil.NoChildAt(tclName, idx);
                    TclUtil attrs = new TclUtil();
                    for (int i1 = 0; i1 < headerFillers.size(); i1++) attrs.add("HeadersFiller"+i1, headerFillers.get(i1));
                    for (int i1 = 0; i1 < bodyFillers.size(); i1++) attrs.add("BodyFiller"+i1, bodyFillers.get(i1));
                    return attrs.getList();
                }
                if ("headersfiller".equals(childName))
                    return TclUtil.GetChildren("HeadersFiller", idx, headerFillers);
                if ("bodyfiller".equals(childName))
                    return TclUtil.GetChildren("BodyFiller", idx, bodyFillers);
                throw TclUtil.UnknownChild(tclName, attr);
            }
            if (attr.equals("allowseditingheaders"))
                return TclUtil.CreatePair("AllowsEditingHeaders", allowsHeaders);
            if (attr.equals("allowseditingbody"))
                return TclUtil.CreatePair("AllowsEditingBody", allowsBody);
            if (attr.equals("defaultid"))
                return TclUtil.CreatePair("DefaultId", defaultId);
            if (attr.equals("category"))
                return TclUtil.CreatePair("Category", category);
            if (attr.equals("enabled"))
                return TclUtil.CreatePair("Enabled", enabled);
            if (attr.equals("from"))
                return TclUtil.CreatePair("From", from);
            if (attr.equals("headers"))
                return TclUtil.CreatePair("Headers", header);
            if (attr.equals("name"))
                return TclUtil.CreatePair("Name", name);
            if (attr.equals("body"))
                return TclUtil.CreatePair("Body", body);
            if (attr.equals("to"))
                return TclUtil.CreatePair("To", to);
            if (attr.equals("type"))
                return TclUtil.CreatePair("Type", type);
            if (attr.equals("typestr"))
                return TclUtil.CreatePair("TypeStr", typeStr);
            if (attr.equals("usedefaultheaders"))
                return TclUtil.CreatePair("UseDefaultHeaders", useDefaultHeaders);
            if (attr.equals("usedefaultbody"))
                return TclUtil.CreatePair("UseDefaultBody", useDefaultBody);

            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        /**
         * Writable: usedefaultheaders, usedefaultbody, headers, body
         */
        @Override
        public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
        {
            String attr = objRef.name.toLowerCase();

            // Fillers are added through create, not through children attributes.
            if (attr.equals("children") || attr.startsWith("children-"))
                throw TclUtil.NoCreateableChildren(tclName);
            if (attr.equals("usedefaultheaders"))
            {
                if (!allowsHeaders) throw TclUtil.GenericException("Not allowed to change the headers for this message");
                useDefaultHeaders = TclUtil.ParseBoolean(value);
            }
            else if (attr.equals("usedefaultbody"))
            {
                if (!allowsBody) throw TclUtil.GenericException("Not allowed to change the body for this message");
                useDefaultBody = TclUtil.ParseBoolean(value);
            }
            else if (attr.equals("headers"))
            {
                if (!allowsHeaders) throw TclUtil.GenericException("Not allowed to change the headers for this message");
                header = value.toString();
            }
            else if (attr.equals("body"))
            {
                if (!allowsBody) throw TclUtil.GenericException("Not allowed to change the body for this message");
                body = value.toString();
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }

        /**
         * Get a handle to a child using the specified trace list to refer to the child
         *
         * @param trace The trace list that refers to a child
         * @return The TclAccess for the child @throws TclException a service exception
         */
        @Override
        public TclAccess getChildHandle(List<TclJavaObjectRef> trace) throws TclException
        {
            TclUtil.DisplayTrace(trace);

            TclJavaObjectRef objRef = trace.get(0);
            String attr = objRef.name.toLowerCase();

            int idx = objRef.index;
            if (idx <= 0) idx = 0;

            if (attr.equals("bodyfiller"))
                return TclUtil.GetChild("BodyFiller", idx, bodyFillers);
            if (attr.equals("headersfiller"))
                return TclUtil.GetChild("HeadersFiller", idx, headerFillers);

            throw TclUtil.UnknownChild(tclName, attr);
        }

        /**
         * Any negative index becomes -1 and clears every filler of that kind. toTcl relies on this
         * when it writes "ls::delete HeadersFiller(-1)" before recreating the fillers.
         */
        @Override
        public void deleteChild(TclJavaObjectRef access) throws TclException
        {
            int idx = access.index < 0 ? -1 : access.index;
            String attr = access.name.toLowerCase();
            if ("headersfiller".equals(attr))
            {
                if (idx == -1)
                    headerFillers.clear();
                else
                    TclUtil.DeleteListItem(headerFillers, idx, "HeadersFiller");
            }
            else if ("bodyfiller".equals(attr))
            {
                if (idx == -1)
                    bodyFillers.clear();
                else
                    TclUtil.DeleteListItem(bodyFillers, idx, "BodyFiller");
            }
            else
                throw TclUtil.UnknownChild(tclName, attr);
        }

        // create
        @Override
        public TclAccess create(String attr, TclObject... args) throws TclException
        {
            attr = attr.toLowerCase();

            if (attr.equals("headersfiller"))
            {
                Filler filler = new Filler();
                headerFillers.add(filler);
                return filler;
            }
            else if (attr.equals("bodyfiller"))
            {
                Filler filler = new Filler();
                bodyFillers.add(filler);
                return filler;
            }
            else
                throw TclUtil.UnknownChild(tclName, attr);
        }

        /**
         * @param sb The Tcl to append to
         * @param to The Tcl handle of this message
         */
        public void toTcl(StringBuilder sb, String to)
        {
            if (this.allowsHeaders && !this.useDefaultHeaders)
            {
                sb.append("ls::config "+to+" -useDefaultHeaders false\n");
                sb.append("ls::config "+to+" -Headers \""+ XMLHandler.EscapeForTclOneLine(this.header)+"\"\n");

                // The delete must come before the creates; otherwise, replaying the script on a
                // message that already has fillers would leave duplicates.
                sb.append("ls::delete HeadersFiller(-1) -under "+to+"\n");
                for (Filler f : this.headerFillers)
                {
                    // Example for to "m1" with one header filler (2,5): "set fill_ [ls::create
                    // HeadersFiller -under m1]" then "ls::config $fill_ -Id 2 -Offset 5". The
                    // fill_ variable is reused for each filler.
                    sb.append("set fill_ [ls::create HeadersFiller -under "+to+"]\n");
                    sb.append("ls::config $fill_ -Id "+f.id+" -Offset "+f.offset+"\n");
                }
            }
            if (this.allowsBody && !this.useDefaultBody)
            {
                sb.append("ls::config "+to+" -useDefaultBody false\n");
                sb.append("ls::config "+to+" -Body \""+ XMLHandler.EscapeForTclOneLine(this.body)+"\"\n");

                sb.append("ls::delete BodyFiller(-1) -under "+to+"\n");
                for (Filler f : this.bodyFillers)
                {
                    sb.append("set fill_ [ls::create BodyFiller -under "+to+"]\n");
                    sb.append("ls::config $fill_ -Id "+f.id+" -Offset "+f.offset+"\n");
                }
            }
        }

        /**
         * Package-level accessor used by findByProtoId.
         */
        int getProtoId()
        {
            return protoId;
        }
    }


    /**
     * Exposes a String array to Tcl as attributes value0 to value(n-1). The array is shared with
     * the caller, so a write through setAttribute changes the caller's array directly.
     */
    public static class ArrayTclAccess extends TclAccessBase
    {
        public final  String[] values;

        public ArrayTclAccess(String name, String[] vals)
        {
            super(name);
            values = vals;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            TclUtil attrs = new TclUtil();
            for (int i = 0; i < values.length; i++) attrs.add("value"+i, values[i]);
            return attrs.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
        {
            String attr = objRef.name.toLowerCase();

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            // Matches the name against value0, value1 and so on in turn. On a two-element array,
            // "value2" falls through to UnknownAttribute.
            for (int i = 0; i < values.length; i++)
                if (attr.equals("value"+i)) return TclUtil.CreatePair("Value"+i, values[i]);
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        @Override
        public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
        {
            String attr = objRef.name.toLowerCase();
            if (attr.equals("children") || attr.startsWith("children-"))
            {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            for (int i = 0; i < values.length; i++)
                if (attr.equals("value"+i))
                {
                    values[i] = value.toString();
                    return;
                }
            throw TclUtil.UnknownWritableAttribute(tclName, attr);
        }
    }


    /**
     * Action
     */
    public static class Action extends TclAccessBase
    {
        /**
         * Copied into a new Step's actionId by Step(Action).
         */
        public int id;
        public String name = "";
        public String notes = "";
        public int classId;
        public boolean useDefault=false;
        /**
         * Compared in equals with the other scalar fields and copied by the copy constructor.
         */
        public boolean forOdcOnly;
        public int insertionIndex = -1;
        public ArrayList<String[]> roles = new ArrayList<String[]>(); // [name, partyId, parentPartyId]
        public final ArrayList<Msg> messages = new ArrayList<Msg>();
        public final ArrayList<String[]> properties = new ArrayList<String[]>(); // [name, value]
        /**
         * Positions inside each roles entry, read by the static accessors below.
         */
        public static int ROLE_NAME_IDX = 0;
        public static int ROLE_ID_IDX   = 1;
        public static int PARENT_ROLE_ID_IDX= 2;


        public Action()
        {
            super("HttpFlowAction");
        }

        /**
         * Role and property arrays are copied with Arrays.copyOf and messages through Msg's copy
         * constructor, so edits to the copy do not reach o.
         */
        @SuppressWarnings("CopyConstructorMissesField")
        public Action(Action o)
        {
            super("HttpFlowAction");
            id = o.id;
            name = o.name;
            notes = o.notes;
            classId = o.classId;
            useDefault = o.useDefault;
            insertionIndex = o.insertionIndex;
            forOdcOnly = o.forOdcOnly;

            roles.clear();
            for (String[] p : o.roles) roles.add(Arrays.copyOf(p, p.length));
            messages.clear();
            for (Msg msg : o.messages) messages.add(new Msg(msg));
            properties.clear();
            for (String[] pt : o.properties) properties.add(Arrays.copyOf(pt, pt.length));
        }

        public String toString()
        {
            String r ="Step:  ActionId="+id+" Name: "+name+"\n";
            r+="Notes: "+notes+"\n";

            for (String[] r1 : roles)
                r += " Role "+r1[0]+" "+r1[1]+" "+GetParentPartyId(r1)+"\n";

            for (int i1 = 0; i1 < messages.size(); i1++)
            {
                P_HttpFlow.Msg msg = messages.get(i1);
                r += msg.toString() + "\n";
            }
            return r;
        }

        /**
         * Scalars are compared first, then messages in list order via Msg.equals, then roles and
         * properties via DeepEquals.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Action))
                return false;
            Action o = (Action) obj;
            if ((o.forOdcOnly != forOdcOnly)
                    || (o.useDefault != useDefault)
                    || (o.classId != classId)
                    || o.name.equals(name) != true
                    || (o.id != id)
                    || (o.insertionIndex != insertionIndex)
                    || o.notes.equals(notes) != true)
                return false;
            if (o.messages.equals(messages) != true)
                return false;
            if (DeepEquals(o.roles, roles) != true)
                return false;
            if (DeepEquals(o.properties, properties) != true)
                return false;
            return true;
        }
        
        public static String GetRoleLabel(String[] role)
        {
            return role[ROLE_NAME_IDX];
        }

        public static String GetPartyId(String[] role)
        {
            return role[ROLE_ID_IDX];
        }

        /**
         * Role arrays with only a name and party id yield "" instead of failing.
         */
        public static String GetParentPartyId(String[] role)
        {
            return (role.length > PARENT_ROLE_ID_IDX) ? role[PARENT_ROLE_ID_IDX] : "";
        }

        /**
         * indexOf uses Msg.equals, so an equal copy of a message also matches. The result is this
         * action or null, never another action.
         */
        public Action findActionForMessage(Msg msg)
        {
            int idx = messages.indexOf(msg);
            return idx < 0 ? null : this;
        }

        /**
         * Returns the parent party id of the first role whose label matches. The result is null
         * when no role matches and "" when that role has no third element.
         */
        public String findParentPartyId(String msgRoleLabel)
        {
            for (String[] role : roles)
                if (GetRoleLabel(role).equals(msgRoleLabel))
                    return GetParentPartyId(role);
            return null;
        }

        /**
         * Like findParentPartyId, but matches on the party id instead of the label.
         */
        public String findParentRole(String roleId)
        {
            for (String[] role : roles)
                if (GetPartyId(role).equals(roleId))
                    return GetParentPartyId(role);
            return null;
        }

        /**
         * Updates every matching role, not only the first, and always returns null. Objects.equals
         * lets a null partyId match a null party id. A matching role with fewer than three
         * elements makes the assignment throw ArrayIndexOutOfBoundsException.
         */
        public String setParentParty(String partyId, String parentPartId)
        {
            for (String[] role : roles)
                if (Objects.equals(GetPartyId(role), partyId))
                    role[PARENT_ROLE_ID_IDX] = parentPartId;
            return null;
        }

        /**
         * Reads element 0 as the name and element 1 as the value; the first name that matches
         * wins, and null means the property is absent.
         */
        public String findProperty(String property)
        {
            for (String[] prop : properties)
            {
                if (prop[0].equals(property))
                    return prop[1];
            }
            return null;
        }

        /**
         * Messages become Message0 up to Message(n-1), and properties are added as their raw
         * String arrays.
         */
        @Override
        public TclObject getAllAttributes() throws TclException
        {
            TclUtil attrs = new TclUtil();

            attrs.add("Id", id);
            attrs.add("Name", name);
            attrs.add("Notes", notes);

            TclUtil children = new TclUtil();
            for (int i1 = 0; i1 < messages.size(); i1++) children.add("Message"+i1, messages.get(i1));
            for (int i1 = 0; i1 < properties.size(); i1++) children.add("Property"+i1, properties.get(i1));
            attrs.add(TclUtil.CreatePair("children", children.getList()));

            return attrs.getList();
        }


        /**
         * Each property read wraps the stored array in a new ArrayTclAccess, so writes through the
         * returned handle change the action's own property.
         */
        @Override
        public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
        {
            String attr = objRef.name.toLowerCase();
            int idx = objRef.index;
            String childName;

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                childName = TclUtil.ParseChild(attr);
                if (childName.length() == 0)
                {
                    if (idx >= 0) throw TclUtil.NoChildAt(tclName, idx);
                    TclUtil attrs = new TclUtil();
                    for (int i1 = 0; i1 < messages.size(); i1++) attrs.add("Message"+i1, messages.get(i1));
                    for (int i1 = 0; i1 < properties.size(); i1++) attrs.add("Property"+i1, new ArrayTclAccess("HttpFlowProperty", properties.get(i1)));
                    return attrs.getList();
                }
                if ("message".equals(childName))
                    return TclUtil.GetChildren("Message", idx, messages);
                if ("property".equals(childName))
                {
                    // A negative index returns all properties, an index below the count returns
                    // that one, and any larger index throws NoChildAt.
                    if (idx < 0)
                    {
                        TclUtil attrs = new TclUtil();
                        for (int i1 = 0; i1 < properties.size(); i1++) attrs.add("Property"+i1, new ArrayTclAccess("HttpFlowProperty", properties.get(i1)));
                        return attrs.getList();
                    }
                    else if (idx < properties.size())
                    {
                        return TclUtil.CreatePair("Property"+idx, new ArrayTclAccess("HttpFlowProperty", properties.get(idx)));
                    }
                    else
                        throw TclUtil.NoChildAt("Property", idx);
                }
                throw TclUtil.UnknownChild(tclName, attr);
            }
            if (attr.equals("id"))
                return TclUtil.CreatePair("Id", id);
            if (attr.equals("name"))
                return TclUtil.CreatePair("Name", name);
            if (attr.equals("notes"))
                return TclUtil.CreatePair("Notes", notes);

            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        /**
         * Actions expose no writable attributes, so every call throws.
         */
        @Override
        public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
        {
            String attr = objRef.name.toLowerCase();

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                throw TclUtil.NoCreateableChildren(tclName);
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }

        /**
         * Get a handle to a child using the specified trace list to refer to the child
         *
         * @param trace The trace list that refers to a child
         * @return The TclAccess for the child @throws TclException a service exception
         */
        @Override
        public TclAccess getChildHandle(List<TclJavaObjectRef> trace) throws TclException
        {
            TclUtil.DisplayTrace(trace);

            TclJavaObjectRef objRef = trace.get(0);
            String attr = objRef.name.toLowerCase();

            int idx = objRef.index;
            if (idx <= 0) idx = 0;
            if (attr.equals("message"))
            {
                return TclUtil.GetChild("Message", idx, messages);
            }
            else if (attr.equals("property"))
            {
                if ((idx >= 0) && (idx < properties.size()))
                    return new ArrayTclAccess("HttpFlowProperty", properties.get(idx));
                else
                    throw TclUtil.NoChildAt("HttpFlowProperty", idx);
            }
            else
                throw TclUtil.UnknownChild(tclName, attr);
        }

        /**
         * Appends a two-element array to properties and returns a handle over that same array.
         * Configuring value0 then sets the name and value1 sets the value, as findProperty reads
         * them.
         */
        @Override
        public TclAccess create(String attr, TclObject ... args) throws TclException
        {
            attr = attr.toLowerCase();
            if (attr.equals("property"))
            {
                ArrayTclAccess prop = new ArrayTclAccess("HttpFlowProperty", new String[] {"", ""});
                properties.add(prop.values);
                return prop;
            }
            else
                throw TclUtil.UnknownChild(tclName, attr);
        }

        /**
         * Same rule as the flow-level check, applied to this action's messages: any protoId of 0
         * or less counts.
         */
        public boolean missingPrototypeIds()
        {
            return messages.stream().anyMatch(m -> m.protoId <= 0);
        }
    }


    /**
     * A single step
     */
    public static class Step extends TclAccessBase
    {
        public int actionId;
        public boolean useDefault=false;
        /**
         * Each entry is [message-role-name, party-id, assigned-caller]. The static accessors below
         * read these positions.
         */
        public ArrayList<String[]> roles = new ArrayList<String[]>(); // [message-role-name, party-id, assigned-caller]
        /**
         * May be null; equals, toString, getAttribute and Step's copy constructor handle that
         * case.
         */
        public Action action;

        public Step()
        {
            super("HttpFlowStep");
        }

        /**
         * The action is copied only when present, and every role array is copied, so the copy
         * shares no mutable state with o.
         */
        @SuppressWarnings("CopyConstructorMissesField")
        public Step(Step o)
        {
            super("HttpFlowStep");
            this.actionId = o.actionId;
            this.useDefault = o.useDefault;
            if (o.action != null)
                this.action = new Action(o.action);
            roles.clear();
            for (String[] r : o.roles)
                roles.add(Arrays.copyOf(r, r.length));
        }

        /**
         * Copies the action, takes actionId from the copy's id and sets useDefault. The roles are
         * copied from the action's [name, partyId, parentPartyId] entries, so the third element,
         * which this class reads as the assigned caller, starts as the parent party id until
         * SetAssignedCaller replaces it.
         */
        public Step(Action action)
        {
            super("HttpFlowStep");
            this.action = new Action(action);
            this.actionId = this.action.id;
            this.useDefault = true;
            roles.clear();
            for (String[] r : this.action.roles)
                roles.add(Arrays.copyOf(r, r.length));
        }


        public String toString()
        {
            String r ="Step:  ActionId="+actionId+"\n";
            for (String[] r1 : roles)
                r += " Role "+r1[0]+" "+r1[1]+" "+Action.GetParentPartyId(r1)+"\n";
            if (action != null) r += action.toString();
            return r;
        }

        /**
         * Null actions on both sides compare equal; otherwise the comparison goes through
         * Action.equals.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Step))
                return false;
            Step o = (Step) obj;
            if ((o.useDefault != useDefault) || (o.actionId != actionId))
                return false;
            if (DeepEquals(o.roles, roles) != true)
                return false;
            // Two null actions compare equal; a null action on one side only makes the result
            // false.
            if (Objects.equals(o.action, action) != true)
                return false;
            return true;
        }

        public static String GetMessageRole(String[] ma)
        {
            return ma[0];
        }

        public static String GetPartyId(String[] ma)
        {
            return ma[1];
        }

        public static String GetAssignedCaller(String[] ma)
        {
            return ma[2];
        }

        /**
         * Writes the caller into position 2 of the live role array and returns the same caller.
         */
        public static String SetAssignedCaller(String cc, String[] ma)
        {
            ma[2] = cc;
            return cc;
        }

        /**
         * Get the callers of the parties of this step
         *
         * @param ids Filled with the callers of party 1 (or -1), party 2 (or 254) and party 5
         * @return The callers of all parties except 1, -1 and 5, one per first character, ascending by first character
         */
        public ArrayList<String> getActionCallerIds(String[] ids)
        {
            ArrayList<String> callerIds = new ArrayList();
            ids[0] = "";
            ids[1] = "";
            ids[2] = "";
            for (String[] role : roles)
            {
                String caller = GetAssignedCaller(role);
                String pid = GetPartyId(role);
                // Party "1" always overrides ids[0], while "-1" only fills it when it is empty.
                // Neither joins the list, and neither does party "5".
                if ("1".equals(pid)) { ids[0] = caller; continue; }
                if ("2".equals(pid)) ids[1] = caller;
                else if ("254".equals(pid)) { if (ids[1].length() == 0) ids[1] = caller; }
                else if ("-1".equals(pid)) { if (ids[0].length() == 0) ids[0] = caller; continue; }
                else if ("5".equals(pid)) { ids[2] = caller; continue; }

                // idx stays -1 to append at the end, becomes the position of the first entry with
                // a larger first character to insert before it, or becomes -2 to skip a caller
                // whose first character is already present. Example: UE1, then AS2, then UE4 gives
                // [AS2, UE1].
                int idx = -1;
                for (int i1 = 0; i1 < callerIds.size(); i1++)
                {
                    // Only first characters are compared, so a caller of "" would throw on charAt
                    // once the list already holds an entry.
                    if (callerIds.get(i1).charAt(0) > caller.charAt(0))
                    {
                        idx = i1;
                        break;
                    }
                    else if (callerIds.get(i1).charAt(0) == caller.charAt(0))
                    {
                        idx = -2; // already added
                        break;
                    }
                }
                if (idx == -1)
                    callerIds.add(caller);
                else if (idx >= 0)
                    callerIds.add(idx, caller);
            }
            return callerIds;
        }

        /**
         * Get caller ids of a messages source and target
         * @param request The message we want the caller ids for
         * @return Array of caller for message source and target
         */
        public String[] getFromToPartyIds(P_HttpFlow.Msg request)
        {
            String[] fromTo = new String[2];
            fromTo[0] = request.from;
            fromTo[1] = request.to;
            for (String[] r1 : roles)
            {
                if (GetMessageRole(r1).equals(request.from))
                    fromTo[0] = GetAssignedCaller(r1);
                if (GetMessageRole(r1).equals(request.to))
                    fromTo[1] = GetAssignedCaller(r1);
            }
            return fromTo;
        }

        /**
         * Returns the caller of the first role with this message role name, or null.
         */
        public String findCallerByMsgRole(String role)
        {
            for (String[] r : roles)
                if (GetMessageRole(r).equals(role))
                    return GetAssignedCaller(r);
            return null;
        }

        public String findCallerByPartyId(String roleId)
        {
            for (String[] r : roles)
                if (GetPartyId(r).equals(roleId))
                    return GetAssignedCaller(r);
            return null;
        }

        /**
         * Returns the stored role array itself, so changing it changes this step's roles.
         */
        public String[] findAssignmentByCaller(String caller)
        {
            for (String[] r : roles)
                if (GetAssignedCaller(r).equals(caller))
                    return r;
            return null;
        }

        /**
         * Lists ActionId and a children pair holding the Action.
         */
        @Override
        public TclObject getAllAttributes() throws TclException
        {
            TclUtil attrs = new TclUtil();

            attrs.add("ActionId", actionId);

            TclUtil children = new TclUtil();
            children.add("Action", action);
            attrs.add(TclUtil.CreatePair("children", children.getList()));

            return attrs.getList();
        }


        @Override
        public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
        {
            String attr = objRef.name.toLowerCase();
            int idx = objRef.index;
            String childName;

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                childName = TclUtil.ParseChild(attr);
                if (childName.length() == 0)
                {
                    if (idx >= 0) throw TclUtil.NoChildAt(tclName, idx);
                    TclUtil attrs = new TclUtil();
                    if (action != null) attrs.add("Action", action);
                    return attrs.getList();
                }
                // Without an action, the answer is the pair Action/"null" rather than an error.
                if ("action".equals(childName))
                    if (action != null)
                        return TclUtil.CreatePair("Action", action);
                    else
                        return TclUtil.CreatePair("Action", "null");
                throw TclUtil.UnknownChild(tclName, attr);
            }
            if (attr.equals("actionid"))
                return TclUtil.CreatePair("ActionId", actionId);
            // usedefault can be written but not read: reading it logs a note and then still throws
            // UnknownAttribute.
            if (attr.equals("usedefault"))
            {
                TclUtil.Log("UseDefault not used");
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        @Override
        public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
        {
            String attr = objRef.name.toLowerCase();

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                throw TclUtil.NoCreateableChildren(tclName);
            }
            if (attr.equals("actionid"))
            {
                actionId = TclUtil.ParseInt(value);
            }
            else if (attr.equals("usedefault"))
            {
                useDefault = TclUtil.ParseBoolean(value);
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }

        /**
         * Get a handle to a child using the specified trace list to refer to the child
         *
         * @param trace The trace list that refers to a child
         * @return The TclAccess for the child @throws TclException a service exception
         */
        @Override
        public TclAccess getChildHandle(List<TclJavaObjectRef> trace) throws TclException
        {
            // Only the first trace entry's name is checked and its index is ignored. The returned
            // action may be null.
            TclUtil.DisplayTrace(trace);

            TclJavaObjectRef objRef = trace.get(0);
            String attr = objRef.name.toLowerCase();
            if (attr.equals("action"))
            {
                return action;
            }
            throw TclUtil.UnknownChild(tclName, attr);
        }
    }

    /**
     * A script
     */
    public static class Script
    {
        public int id;
        public String notes = "";
        public boolean supplementary;
        public boolean forOdcOnly;
        public boolean reset;
        public ArrayList<Step> steps = new ArrayList<Step>();

        public Script() {}

        @SuppressWarnings("CopyConstructorMissesField")
        public Script(Script o)
        {
            copyFrom(o);
        }

        /**
         * Steps are cleared and then copied one by one, so copyFrom replaces the existing steps,
         * and the copy shares no Step with o.
         */
        public void copyFrom(Script o)
        {
            id = o.id;
            notes = o.notes;
            supplementary = o.supplementary;
            forOdcOnly = o.forOdcOnly;
            reset = o.reset;
            steps.clear();
            for (Step s : o.steps)
                steps.add(new Step(s));
        }

        /**
         * Returns notes up to the first newline; "Login\nmore" gives "Login". The result is the
         * whole notes when there is no newline or when notes start with one, since the index must
         * be above 0.
         */
        public String getName()
        {
            int idx = notes.indexOf("\n");
            return (idx > 0) ? notes.substring(0, idx) : notes;
        }
    }

    /**
     * Groups the flow's messages that share a category name. Its messages list holds the same Msg
     * objects as the flow's message list.
     */
    public static class Category
    {
        public final String name;
        public final ArrayList<Msg> messages = new ArrayList<Msg>();
        public boolean enabled;

        public Category(String name)
        {
            this.name = name;
        }
    }

    /**
     * A content filler
     */
    public static class Filler extends TclAccessBase
    {
        public int id;
        public int offset;

        public Filler()
        {
            super("HttpFlowFiller");
        }

        public Filler(int id, int offset)
        {
            super("HttpFlowFiller");
            this.id = id;
            this.offset = offset;
        }

        @SuppressWarnings("CopyConstructorMissesField")
        public Filler(Filler o)
        {
            super("HttpFlowFiller");
            this.id = o.id;
            this.offset = o.offset;
        }

        /**
         * Fillers are equal when both id and offset match; Filler(2,5) equals another Filler(2,5)
         * but not Filler(2,6).
         */
        public boolean equals(Object obj)
        {
            if (!(obj instanceof Filler)) return false;
            Filler o = (Filler) obj;
            return o.id == id && o.offset == offset;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            TclUtil attrs = new TclUtil();
            attrs.add("Id", id);
            attrs.add("Offset", offset);
            return attrs.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException
        {
            String attr = objRef.name.toLowerCase();

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            if (attr.equals("id"))
            {
                return TclUtil.CreatePair("Id", id);
            }
            if (attr.equals("offset"))
            {
                return TclUtil.CreatePair("Offset", offset);
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        /**
         * Only id and offset are writable, each parsed as an int. Filler has no children, so
         * children attributes always throw.
         */
        @Override
        public void setAttribute(TclJavaObjectRef objRef, TclObject value) throws TclException
        {
            String attr = objRef.name.toLowerCase();

            if (attr.equals("children") || attr.startsWith("children-"))
            {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            if (attr.equals("id"))
                id = TclUtil.ParseInt(value);
            else if (attr.equals("offset"))
                offset = TclUtil.ParseInt(value);
            else
                throw TclUtil.UnknownWritableAttribute(tclName, attr);
        }
    }
}
