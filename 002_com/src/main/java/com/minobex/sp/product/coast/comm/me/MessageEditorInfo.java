/*
 * Keeps one message-editor repository item: a capability table for each supported protocol, plus
 * the item's master fields, master IEs and message definitions, with code to check them, export
 * them and script them. The TclAccessBase methods (create, setAttribute, deleteChild,
 * getAttribute, getChildHandle) add, change, remove and read the three child lists. Setting
 * ProtocolId picks an Attr from PROTO_ATTRS and pushes it onto the existing messages and IEs.
 * validate checks the whole tree for duplicates, reused objects and endless chains of linked IEs,
 * and stores the protocol and counter mode in the common item info. writeMasterScript writes the
 * tree as Tcl variable lines, resolving linked fields and IEs by name against the master lists,
 * and dumpTclConfig writes ls:: commands that rebuild the item.
 */
package com.minobex.sp.product.coast.comm.me;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The child lists and settings are public fields, so any caller can replace or edit them directly.
 * Consistency is checked in validate, not in the setters: setAttribute and create only refuse
 * master items for a protocol that forbids them.
 */
public final class MessageEditorInfo extends TclAccessBase
{
    /**
     * Each protocol's numeric id is paired with its display name. The id is what protocol,
     * PROTO_ATTRS and the common meta data hold; the name is what the Tcl side sees, by way of the
     * ME_PROTOS table.
     */
    public static final IdNamePair ME_PROTO_GTP0 = new IdNamePair(80, "GTP0");
    public static final IdNamePair ME_PROTO_GTP1 = new IdNamePair(81, "GTP1");
    public static final IdNamePair ME_PROTO_GTP2 = new IdNamePair(31, "GTP2");
    public static final IdNamePair ME_PROTO_S1AP = new IdNamePair(43, "S1ap");
    public static final IdNamePair ME_PROTO_CAPWAP = new IdNamePair(61, "CapWap");
    public static final IdNamePair ME_PROTO_PMIPV6 = new IdNamePair(44, "PMipv6");
    public static final IdNamePair ME_PROTO_PFCP = new IdNamePair(84, "PFCP");
    public static final IdNamePair ME_PROTO_5G_SM = new IdNamePair(16, "5G SM");
    public static final IdNamePair ME_PROTO_5G_MM = new IdNamePair(73, "5G MM");
    public static final IdNamePair ME_PROTO_NGAP = new IdNamePair(85, "NGAP");
    public static final IdNamePair ME_PROTO_PFCP_5G = new IdNamePair(90, "5G PFCP");
    /**
     * These last two ids are negative, unlike the rest, but they are ordinary keys in PROTO_ATTRS
     * and PROTO_IDS like any other.
     */
    public static final IdNamePair ME_PROTO_NAS_MME = new IdNamePair(-42, "NasMme");
    public static final IdNamePair ME_PROTO_S1AP_MME = new IdNamePair(-43, "S1apMme");

    /**
     * This is the lookup table passed to TclUtil.GetNameForId and TclUtil.CheckRangeAsInt for
     * ProtocolId, and the source of PROTO_IDS. Each of its thirteen entries has a matching
     * PROTO_ATTRS entry, so the unknown-protocol branch in validate is reached only for ids
     * outside this array.
     */
    public static final IdNamePair[] ME_PROTOS = new IdNamePair[] {
            ME_PROTO_GTP0, ME_PROTO_GTP1, ME_PROTO_GTP2, ME_PROTO_S1AP, ME_PROTO_CAPWAP,
            ME_PROTO_PMIPV6, ME_PROTO_PFCP, ME_PROTO_5G_SM, ME_PROTO_5G_MM,
            ME_PROTO_NGAP, ME_PROTO_PFCP_5G, ME_PROTO_NAS_MME, ME_PROTO_S1AP_MME
    };
    /**
     * Largest unsigned 32-bit value, 2^32 - 1. It equals the Attr default maxConfiguredType of
     * 0xFFFFFFFF, so assigning it to CAPWAP leaves that limit where the default put it.
     */
    public static final long MAX_UINT32 = 4294967295L;
    public static final int MAX_UINT8 = 255;
    /**
     * Pattern for hex digits of either case, repeated zero or more times.
     */
    public static final String HEX = "[a-f0-9A-F]*";
    /**
     * The only counter modes setAttribute accepts for CounterMode; any other integer raises an
     * error there.
     */
    public static final int COUNTER_MODE_DEFAULT = 0;
    public static final int COUNTER_MODE_PER_UE = 1;

    /**
     * Two labels per array, at index 0 and index 1, the same numbers as COUNTER_MODE_DEFAULT and
     * COUNTER_MODE_PER_UE.
     */
    public static final String[] BEARER_COUNTER_MODES = {
            "Instances counted separately for each UE-Default-Bearer",
            "Instances counted separately for each UE"
    };
    public static final String[] CONTEXT_COUNTER_MODES = {
            "Instances counted separately for each UE-Primary-PDPContext",
            "Instances counted separately for each UE"
    };

    /**
     * Holds the name, library uid, description, keywords and save level of the item. validate also
     * writes the protocol and the counter mode into its meta slots as strings.
     */
    public RepositoryItemInfo common;

    /**
     * -1 means no protocol has been chosen. validate rejects that value, and setAttribute replaces
     * it only with an id accepted against ME_PROTOS.
     */
    public int protocol = -1;
    /**
     * Counter mode, 0 by default. writeMasterScript writes it for GTP0, GTP1, GTP2, PFCP and 5G
     * PFCP, but the Tcl get and set paths accept it only for GTP2.
     */
    public int counterType = 0;

    /**
     * Capability entry for the current protocol. It stays null until ProtocolId is set through
     * setAttribute or copied in by copyFrom. create, setAttribute and dumpTclConfig treat null as
     * allowing master fields and master IEs.
     */
    public Attr protoAttr = null;

    /**
     * Element order matters in these lists: equals compares them position by position, and the Tcl
     * accessors and script writers number children by their index.
     */
    public ArrayList<MessageDefinition> messages = new ArrayList<>();
    public ArrayList<MessageInfoElement> masterIes = new ArrayList<>();
    public ArrayList<MessageField> masterFields = new ArrayList<>();

    /**
     * Maps each protocol id to its Attr. The static block that fills it must stay below the
     * ME_PROTO_* constants: static initialisers run in text order, and the block reads their ids.
     */
    public static final Map<Integer, Attr> PROTO_ATTRS = new HashMap<>();
    static
    {
        // Each entry starts from the Attr defaults and overrides only the flags set here. No entry
        // changes hasMasterFields or hasMasterIes, so every listed protocol keeps both master
        // lists allowed.
        Attr gtp2 = new Attr();
        gtp2.label = "GTPv2";
        gtp2.id = ME_PROTO_GTP2.getId();
        gtp2.showStackSwapOption = true;
        PROTO_ATTRS.put(ME_PROTO_GTP2.getId(), gtp2);

        Attr s1ap = new Attr();
        s1ap.label = "S1-AP";
        s1ap.id = ME_PROTO_S1AP.getId();
        s1ap.hasHeaderFields = false;
        s1ap.allowsOverrideType = false;
        s1ap.hasFieldLength = false;
        s1ap.lengthMandatory = false;
        s1ap.maxIeLevel = 3;
        s1ap.maxIeType = 65535;
        s1ap.hasInstance = false;
        s1ap.instanceMandatory = false;
        s1ap.allowsReplacingEntireBody = false;
        PROTO_ATTRS.put(ME_PROTO_S1AP.getId(), s1ap);

        Attr capwap = new Attr();
        capwap.label = "CAPWAP";
        capwap.id = ME_PROTO_CAPWAP.getId();
        capwap.hasInstance = false;
        capwap.maxIeType = 2047;
        capwap.maxConfiguredType = MAX_UINT32;
        PROTO_ATTRS.put(ME_PROTO_CAPWAP.getId(), capwap);

        Attr pm = new Attr();
        pm.label = "PMIPV6";
        pm.id = ME_PROTO_PMIPV6.getId();
        pm.hasInstance = false;
        pm.hasMessageProcedure = true;
        PROTO_ATTRS.put(ME_PROTO_PMIPV6.getId(), pm);

        // GTPv0 and GTPv1 differ from the defaults only in having no instance, apart from their id
        // and label.
        Attr gtp0 = new Attr();
        gtp0.label = "GTPv0";
        gtp0.hasInstance = false;
        gtp0.id = ME_PROTO_GTP0.getId();
        PROTO_ATTRS.put(ME_PROTO_GTP0.getId(), gtp0);

        Attr gtp1 = new Attr();
        gtp1.label = "GTPv1";
        gtp1.hasInstance = false;
        gtp1.id = ME_PROTO_GTP1.getId();
        PROTO_ATTRS.put(ME_PROTO_GTP1.getId(), gtp1);

        // PFCP turns on message procedures that differ per message, labelled Message Event, and
        // turns on occurrence. The 5G PFCP entry below has the same limits and occurrence but
        // keeps the default with no procedures.
        Attr pfcp = new Attr();
        pfcp.id = ME_PROTO_PFCP.getId();
        pfcp.label = "PFCP";
        pfcp.hasInstance = false;
        pfcp.instanceMandatory = false;
        pfcp.allowsOverrideType = false;
        pfcp.maxIeLevel = 2;
        pfcp.maxIeType = 65535;
        pfcp.hasMessageProcedure = true;
        pfcp.proceduresDifferPerMsg = true;
        pfcp.proceduresLabel = "Message Event";
        pfcp.hasOccurrence = true;
        PROTO_ATTRS.put(ME_PROTO_PFCP.getId(), pfcp);

        // Apart from id and label, the two 5G NAS entries differ only in that SM shows the PDU
        // index and allows replacing the entire body, while MM does neither.
        Attr sm5g = new Attr();
        sm5g.id = ME_PROTO_5G_SM.getId();
        sm5g.label = "5G SM";
        sm5g.hasHeaderFields = false;
        sm5g.maxIeLevel = 0;
        sm5g.hasInstance = false;
        sm5g.hasOccurrence = false;
        sm5g.allowsOverrideType = false;
        sm5g.allowsReplacingEntireBody = true;
        sm5g.showPduIndex = true;
        sm5g.is5gNas = true;
        PROTO_ATTRS.put(ME_PROTO_5G_SM.getId(), sm5g);

        Attr mm5g = new Attr();
        mm5g.id = ME_PROTO_5G_MM.getId();
        mm5g.label = "5G MM";
        mm5g.hasHeaderFields = false;
        mm5g.maxIeLevel = 0;
        mm5g.hasInstance = false;
        mm5g.hasOccurrence = false;
        mm5g.allowsOverrideType = false;
        mm5g.allowsReplacingEntireBody = false;
        mm5g.is5gNas = true;
        PROTO_ATTRS.put(ME_PROTO_5G_MM.getId(), mm5g);

        Attr ngap = new Attr();
        ngap.id = ME_PROTO_NGAP.getId();
        ngap.label = "NGAP";
        ngap.hasHeaderFields = false;
        ngap.maxIeLevel = 8;
        ngap.hasInstance = false;
        ngap.hasOccurrence = false;
        ngap.hasFieldLength = false;
        ngap.allowsOverrideType = false;
        ngap.allowsReplacingEntireBody = false;
        ngap.isNgap = true;
        PROTO_ATTRS.put(ME_PROTO_NGAP.getId(), ngap);

        Attr pfcp5g = new Attr();
        pfcp5g.id = ME_PROTO_PFCP_5G.getId();
        pfcp5g.label = "5G PFCP";
        pfcp5g.hasInstance = false;
        pfcp5g.instanceMandatory = false;
        pfcp5g.allowsOverrideType = false;
        pfcp5g.maxIeLevel = 2;
        pfcp5g.maxIeType = 65535;
        pfcp5g.hasOccurrence = true;
        PROTO_ATTRS.put(ME_PROTO_PFCP_5G.getId(), pfcp5g);

        Attr nas_mme = new Attr();
        nas_mme.id = ME_PROTO_NAS_MME.getId();
        nas_mme.label = "NAS MME";
        nas_mme.hasHeaderFields = false;
        nas_mme.maxIeLevel = 0;
        nas_mme.hasInstance = false;
        nas_mme.hasOccurrence = false;
        nas_mme.allowsOverrideType = false;
        nas_mme.allowsReplacingEntireBody = false;
        nas_mme.isNas = true;
        PROTO_ATTRS.put(ME_PROTO_NAS_MME.getId(), nas_mme);

        // Has the same flags as the S1-AP entry except for the label and a lower maxIeType, 1024
        // instead of 65535.
        Attr s1ap_mme = new Attr();
        s1ap_mme.id = ME_PROTO_S1AP_MME.getId();
        s1ap_mme.label = "S1-AP MME";
        s1ap_mme.hasHeaderFields = false;
        s1ap_mme.allowsOverrideType = false;
        s1ap_mme.hasFieldLength = false;
        s1ap_mme.lengthMandatory = false;
        s1ap_mme.maxIeLevel = 3;
        s1ap_mme.hasInstance = false;
        s1ap_mme.instanceMandatory = false;
        s1ap_mme.allowsReplacingEntireBody = false;
        s1ap_mme.maxIeType = 1024;
        PROTO_ATTRS.put(ME_PROTO_S1AP_MME.getId(), s1ap_mme);
    }

    /**
     * Reverse lookup from display name to id, built from ME_PROTOS. HashMap.put overwrites, so two
     * entries with the same name would leave only the later id.
     */
    public static final Map<String, Integer> PROTO_IDS = new HashMap<>();
    static
    {
        for (int i3 = 0; i3 < ME_PROTOS.length; ++i3)
        {
            PROTO_IDS.put(ME_PROTOS[i3].getName(), ME_PROTOS[i3].getId());
        }
    }

    public static final String DEFAULT_VALUE = "0";

    /**
     * Construct blank info
     */
    public MessageEditorInfo()
    {
        // A blank item has protocol -1, counter mode 0, empty lists and a fresh RepositoryItemInfo
        // built with argument 2.
        super("MessageEditor");
        this.common = new RepositoryItemInfo(2);
    }

    /**
     * Construct from existing items
     * @param messages the list of Messages
     * @param masterIes the list of MasterIEs
     * @param masterFields the list of MasterFields
     */
    public MessageEditorInfo(ArrayList<MessageDefinition> messages, ArrayList<MessageInfoElement> masterIes, ArrayList<MessageField> masterFields)
    {
        super("MessageEditor");
        this.common = new RepositoryItemInfo(2);
        // Non-null lists are stored by reference, so the caller and this object share them and
        // later edits on either side show in both. A null argument keeps the empty list from the
        // field initialiser.
        if (messages != null) this.messages = messages;
        if (masterIes != null) this.masterIes = masterIes;
        if (masterFields != null) this.masterFields = masterFields;
    }

    /**
     * Two items are equal when their counter mode matches and all three lists have the same sizes
     * and pairwise equal elements in the same order. protocol, protoAttr and common take no part
     * in the comparison.
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof MessageEditorInfo)) return false;
        MessageEditorInfo o = (MessageEditorInfo) other;
        if (this.messages.size() != o.messages.size() || this.masterFields.size() != o.masterFields.size() || this.masterIes.size() != o.masterIes.size() || this.counterType != o.counterType)
            return false;
        for (int i3 = 0; i3 < this.messages.size(); i3++)
        {
            if (!this.messages.get(i3).equals(o.messages.get(i3))) return false;
        }
        for (int i3 = 0; i3 < this.masterFields.size(); i3++)
        {
            if (!this.masterFields.get(i3).equals(o.masterFields.get(i3))) return false;
        }
        for (int i3 = 0; i3 < this.masterIes.size(); i3++)
        {
            if (!this.masterIes.get(i3).equals(o.masterIes.get(i3))) return false;
        }
        return true;
    }

    /**
     * Only references are assigned. Afterwards both objects share the same lists, common item and
     * protoAttr, so an edit made through either one is seen by both.
     */
    public void copyFrom(MessageEditorInfo other)
    {
        this.common = other.common;
        this.protocol = other.protocol;
        this.protoAttr = other.protoAttr;
        this.messages = other.messages;
        this.masterFields = other.masterFields;
        this.masterIes = other.masterIes;
        this.counterType = other.counterType;
    }

    public RepositoryItemInfo getCommon() { return this.common; }
    /**
     * Delegates to the existing common object's copyFrom rather than replacing the reference, so
     * anything already holding this.common sees the new values.
     */
    public void setCommon(RepositoryItemInfo itemInfo) { this.common.copyFrom(itemInfo); }

    public String validate() throws TclException
    {
	    // The checks run in a fixed order and the first failure message is returned. Messages
	    // carry an index, for example MasterField2: ... or Message0: .... A null return means
	    // everything passed.
	    if (common == null) return "Invalid ME Name, Library, Description";
	    String result = common.validate();
        if (result != null) return result;

        // The Attr used for the checks is looked up in PROTO_ATTRS by id rather than taken from
        // the protoAttr field, so validation works even when protoAttr was never set. The -1 test
        // below is still reported before an unknown id.
        Attr protoInfo = PROTO_ATTRS.get(this.protocol);
        if (this.protocol == -1) return "ProtocolId is not set";
        if (protoInfo == null) return "Unknown/Unsupported/Invalid Protocol: " + this.protocol;
        // The protocol and counter mode are written into the meta slots before any child is
        // checked. They are therefore stored even when validate later returns an error.
        this.common.setMeta1(String.valueOf(this.protocol));
        this.common.setMeta2(String.valueOf(this.counterType));

        // Gathers every master field, master IE, nested content item and message body item seen in
        // this run. HashSet.add fails on an element equal to one already present, which is how one
        // object reused in two places is found, including one placed both in a master list and in
        // a message body.
        HashSet<Object> setObjs = new HashSet<>();
        
        // A protocol that forbids master fields still passes here when the list is empty. The else
        // branch then holds all the remaining checks.
        if (!protoInfo.hasMasterFields && !masterFields.isEmpty())
        {
            return "MasterFields are not allowed with this protocol";
        }
        else
        {
            // Master field names collected here are kept after the loop and passed to
            // checkForEndlessLoops, which uses them to confirm that each linked field names an
            // existing master field.
            HashSet<String> names = new HashSet<>();
            if (!masterFields.isEmpty())
            {
                for (int i3 = 0; i3 < masterFields.size(); ++i3)
                {
                    MessageField f = masterFields.get(i3);
                    // Master fields are validated with a null argument, while IEs and messages are
                    // given the protocol Attr and the master lists.
                    result = f.validate(null);
                    if (result != null)
                    {
                        return "MasterField" + i3 + ": " + result;
                    }
                    else if (!names.add(f.name))
                    {
                        return "Master Field names must be unique; MasterField" + i3 + " is a duplicate";
                    }
                    else if (!setObjs.add(masterFields.get(i3)))
                    {
                        return "Same object used twice in the Master Fields at index " + i3;
                    }
                }
            }

            if (!protoInfo.hasMasterIes && !masterIes.isEmpty())
            {
                return "MasterIes are not allowed with this protocol";
            }
            else if (!masterIes.isEmpty())
            {
                Map<String, MessageInfoElement> ies = new HashMap<>();
                Set<String> ieNames = new HashSet<>();
                for (int i3 = 0; i3 < masterIes.size(); ++i3)
                {
                    MessageInfoElement ie = masterIes.get(i3);
                    // level and protoAttr are set before validate runs, so each master IE is
                    // checked as a top-level element of the current protocol. These values stay on
                    // the IE afterwards.
                    ie.level = 0;
                    ie.protoAttr = this.protoAttr;
                    result = ie.validate(protoInfo, this.masterIes, this.masterFields);
                    if (result != null)
                    {
                        return "MasterIE(" + i3 + "): " + result;
                    }
                    else if (!ieNames.add(ie.name))
                    {
                        return "Master IE names must be unique; MasterIE(" + i3 + ") is a duplicate";
                    }
                    else if (!setObjs.add(ie))
                    {
                        return "Same object used twice in the Master IE at index " + i3;
                    }
                    else if (ie.isLinked)
                    {
                        // A master IE must not itself be linked; only the items in its contents
                        // are resolved as links by checkForEndlessLoops.
                        return "MasterIE(" + i3 + ") should not be linked at top level";
                    }

                    // Walks the IE's nested contents into the same setObjs, so a sub-item shared
                    // between two master IEs, or between a master IE and a master field, is caught
                    // here.
                    result = validateDuplicates(ie, setObjs);

                    if (result != null)
                    {
                        return "Same object used twice in " + result + " of the Master IE at index " + i3;
                    }

                    // Map from name to IE used to resolve links. Names were already checked for
                    // uniqueness, so no entry is overwritten.
                    ies.put(ie.name, ie);
                }
                
                // The loop check runs only once every master IE is in the map, because a link can
                // point to an IE later in the list. visitedIes is cleared for each root so that
                // chains from different roots do not mix.
                Set<String> visitedIes = new HashSet<>();
                for (int i3 = 0; i3 < masterIes.size(); ++i3)
                {
                    MessageInfoElement ie = masterIes.get(i3);
                    visitedIes.clear();

                    result = checkForEndlessLoops(ie, visitedIes, names, ies);

                    if (result != null)
                    {
                        return "MasterIe(" + i3 + ")." + result;
                    }
                }
            }

            if (!messages.isEmpty())
            {
                HashSet<String> messageSet = new HashSet<>();
                for (int i3 = 0; i3 < messages.size(); ++i3)
                {
                    MessageDefinition msg = messages.get(i3);
                    // The uniqueness key joins type, instance and procedure with underscores. For
                    // example type 32, instance 0 and procedure 1 give 32_0_1, and a second
                    // message with the same key is reported as a duplicate.
                    String message = msg.standardType + "_" + msg.instance + "_" + msg.msgProcedureType;
                
                    result = msg.validate(protoInfo, this.masterFields, this.masterIes);
                    if (result != null)
                    {
                        return "Message" + i3 + ": " + result;
                    }
                    else if (!messageSet.add(message))
                    {
                        return "Messages must be unique by Type, Instance and Procedure; Message" + i3 + " is a duplicate";
                    }
                    
                    // Each top-level body item, and for IEs all their nested contents, goes into
                    // setObjs. That set already holds the master items, so a body that reuses one
                    // of those objects is rejected with its body and message indexes.
                    int bodySize = messages.get(i3).body.size();
                    for (int i4 = 0; i4 < bodySize; ++i4)
                    {
                        Object o = messages.get(i3).body.get(i4);
                        if (!setObjs.add(o))
                        {
                            return "Same object used twice in the Field/IE at index " + i4 + " in Message at " + i3;
                        }

                        if (o instanceof MessageInfoElement)
                        {
                            result = validateDuplicates((MessageInfoElement)o, setObjs);
                            if (result != null)
                            {
                                return "Same object used twice in the IE" + result + " at " + i4 + " in Message at " + i3;
                            }
                        }
                    }
                }
            }
        }
        
        // result is null here, because every path that sets it to a non-null value returns first.
        return result;
    }

    /**
     * Depth-first walk over an IE's contents that adds every item to setObjs and returns a dotted
     * path to the first repeated item, or null if there is none. A nested IE's children are added
     * before the nested IE itself. For example, if item 0 inside the child IE at index 1 repeats,
     * the inner call returns ContentItem(0) and this level returns ContentItem(1).ContentItem(0).
     * The IE passed in is not added here; the callers add it first.
     */
    String validateDuplicates(MessageInfoElement ie, HashSet<Object> setObjs)
    {
        for (int i3 = 0; i3 < ie.contents.size(); ++i3)
        {
            Object o = ie.contents.get(i3);

            if (o instanceof MessageInfoElement)
            {
                String result = validateDuplicates((MessageInfoElement)o, setObjs);
                if (result != null)
                {
                    return "ContentItem(" + i3 + ")." + result;
                }
            }

            if (!setObjs.add(o))
            {
                return "ContentItem(" + i3 + ")";
            }
        }

        return null;
    }

    /**
     * Follows linked sub-IEs through allIes to find cycles, and checks that each linked sub-IE and
     * linked field names an existing master. It returns a dotted path message or null. visitedIes
     * holds the IE names on the current chain from the root, and masterFields is the set of master
     * field names, not the field list.
     */
    String checkForEndlessLoops(MessageInfoElement ie, Set<String> visitedIes, Set<String> masterFields, Map<String, MessageInfoElement> allIes)
    {
        for (int i3 = 0; i3 < ie.contents.size(); ++i3)
        {
            Object o = ie.contents.get(i3);
            // Only linked sub-IEs are followed; the contents of an unlinked nested IE are not
            // walked by this method.
            if (o instanceof MessageInfoElement)
            {
                MessageInfoElement subIe = (MessageInfoElement)o;
                if (subIe.isLinked)
                {
                    MessageInfoElement obj = allIes.get(subIe.name);
                    if (null != obj)
                    {
                        // Add the actual ie we are just beginning to process
                        visitedIes.add(ie.name);
                        // Example: master A links to B at index 2, and B links back to A at index
                        // 0. At A, the name A is recorded and B is unseen, so B is entered. At B,
                        // B is recorded and A is already present, so the result is
                        // ContentItem(2).ContentItem(0) linked IE named 'A' results in endless
                        // loop, and validate puts MasterIe(n). in front of it. A link from A to
                        // itself is caught at the first step.
                        if (visitedIes.contains(subIe.name))
                        {
                            return "ContentItem(" + i3 + ") linked IE named '" + subIe.name + "' results in endless loop";
                        }
                        String result = checkForEndlessLoops(obj, visitedIes, masterFields, allIes);
                        // After its branch is done, the linked name is removed so that a later
                        // sibling linking to the same IE is not mistaken for a loop. The current
                        // IE's own name stays in the set for the rest of its loop.
                        visitedIes.remove(subIe.name);
                        if (result != null)
                        {
                            return "ContentItem(" + i3 + ")." + result;
                        }
                    }
                    else return "ContentItem(" + i3 + ") linked IE named '" + subIe.name + "' does not exist";
                }
            }

            if (o instanceof MessageField)
            {
                MessageField field = (MessageField)o;
                if (field.isLinked)
                {
                    if (!masterFields.contains(field.name))
                    {
                        return "ContentItem(" + i3 + ") linked Field named '" + field.name + "' does not exist";
                    }
                }
            }
        }

        return null;
    }


    /**
     * Reports counts only, for example msgs: 2, fields: 0, IEs: 3.
     */
    public String toString()
    {
        return "msgs: " + this.messages.size() + ", fields: " + this.masterFields.size() + ", IEs: " + this.masterIes.size();
    }

    /**
     * Parts of each emitted Tcl line: the variable keyword with two leading spaces, then the name,
     * then a space and a value in double quotes.
     */
    private static final String SCRIPT_START = "  variable ";
    private static final String SCRIPT_START_VAL = " \"";
    private static final String SCRIPT_END_VAL = "\"";

    /**
     * Writes the whole tree as Tcl variable declarations whose names are built from parentVariable
     * plus underscore-separated indexes. For example, with parentVariable me, the second message's
     * type goes into me_1_ followed by MessageDefinition.VN_TYPE. Its first body IE uses the
     * prefix me_1_Ie_0_, and that IE's first sub-IE uses me_1_Ie_0_SubIe_0_. A linked field or IE
     * is written with the data of the master that has the same name.
     */
    public void writeMasterScript(final PrintWriter out, final String parentVariable)
    {
        final String meVar = parentVariable + "_";

        out.println(SCRIPT_START + meVar + MessageDefinition.VN_COUNT + SCRIPT_START_VAL + this.messages.size() + SCRIPT_END_VAL);
        // The counter type is written only for GTP0, GTP1, GTP2, PFCP and 5G PFCP. Other protocols
        // get no such variable.
        if (ME_PROTO_GTP2.getId() == protocol || ME_PROTO_GTP0.getId() == protocol || ME_PROTO_GTP1.getId() == protocol ||
                ME_PROTO_PFCP.getId() == protocol || ME_PROTO_PFCP_5G.getId() == protocol)
        {
            out.println(SCRIPT_START + meVar + MessageDefinition.VN_COUNTER_TYPE +  SCRIPT_START_VAL + this.counterType  + SCRIPT_END_VAL);
        }

        for (int i3 = 0; i3 < this.messages.size(); ++i3)
        {
            MessageDefinition md = this.messages.get(i3);
            final String msgVar = meVar + i3 + "_";

            out.println(SCRIPT_START + msgVar + MessageDefinition.VN_TYPE + SCRIPT_START_VAL + md.standardType + SCRIPT_END_VAL);
            out.println(SCRIPT_START + msgVar + MessageDefinition.VN_PROCEDURE_TYPE + SCRIPT_START_VAL + md.msgProcedureType + SCRIPT_END_VAL);
            if (md.overrideType)
            {
                // If present, override type is saved here
                out.println(SCRIPT_START + msgVar + MessageDefinition.VN_CFG_TYPE + SCRIPT_START_VAL + md.configuredType + SCRIPT_END_VAL);
            }
            else
            {
                out.println(SCRIPT_START + msgVar + MessageDefinition.VN_CFG_TYPE + SCRIPT_START_VAL + md.standardType + SCRIPT_END_VAL);
            }
            out.println(SCRIPT_START + msgVar + MessageDefinition.VN_INSTANCE + SCRIPT_START_VAL + md.instance + SCRIPT_END_VAL);
            out.println(SCRIPT_START + msgVar + MessageDefinition.VN_REPLACE + SCRIPT_START_VAL + md.replaceMessage + SCRIPT_END_VAL);
            out.println(SCRIPT_START + msgVar + MessageDefinition.VN_DELAY + SCRIPT_START_VAL + md.delayTime + SCRIPT_END_VAL);
            out.println(SCRIPT_START + msgVar + MessageDefinition.VN_PDU_INDEX + SCRIPT_START_VAL + md.pduIndex + SCRIPT_END_VAL);
            // StackSwap is written as 1 or 0 for every protocol, whether or not its Attr shows the
            // stack swap option.
            out.println(SCRIPT_START + msgVar + "StackSwap" + SCRIPT_START_VAL + (md.stackSwap ? "1" : "0") + SCRIPT_END_VAL);

            // The count is always the list size, but the entries are written only when
            // overrideHeader is set. A reader can therefore see a non-zero HeaderFieldCount with
            // no HeaderField_ variables after it.
            out.println(SCRIPT_START + msgVar + "HeaderFieldCount" + SCRIPT_START_VAL + md.headerFields.size() + SCRIPT_END_VAL);
            if (md.overrideHeader)
            {
                for (int i4 = 0; i4 < md.headerFields.size(); ++i4)
                {
                    final String fVarName = msgVar + "HeaderField_" + i4;
                    final MessageHeaderField headerField  = md.headerFields.get(i4);
                    // Each entry is a braced list of four quoted values, for example   variable
                    // me_0_HeaderField_0 { "v" "i" "f" "t"}. Only the value goes through
                    // XMLHandler.EscapeForTcl; the other three are printed as they are.
                    out.println(SCRIPT_START + fVarName + " {" +
                                    SCRIPT_START_VAL + XMLHandler.EscapeForTcl(headerField.value) + SCRIPT_END_VAL +
                                    SCRIPT_START_VAL + headerField.isIncremented + SCRIPT_END_VAL +
                                    SCRIPT_START_VAL + headerField.format + SCRIPT_END_VAL +
                                    SCRIPT_START_VAL + headerField.type + SCRIPT_END_VAL +
                                    "}");
                }
            }
            // Body items are split by type. Fields and IEs each get their own count line and their
            // own running number starting at 0, and items keep their body order within each type.
            int fldCount = 0;
            for (int i4 = 0; i4 < md.body.size(); ++i4)
            {
                if (md.body.get(i4) instanceof MessageField) ++fldCount;
            }
            out.println(SCRIPT_START + msgVar + "FieldCount" + SCRIPT_START_VAL + fldCount + SCRIPT_END_VAL);

            int ieCount = 0;
            for (int i4 = 0; i4 < md.body.size(); ++i4)
            {
                if (md.body.get(i4) instanceof MessageInfoElement) ++ieCount;
            }
            out.println(SCRIPT_START + msgVar + "IeCount" + SCRIPT_START_VAL + ieCount + SCRIPT_END_VAL);

            if (fldCount > 0 || ieCount > 0)
            {
                // Example: a body of field, IE, field writes Field_0, then Ie_0_, then Field_1.
                // The counts include linked items even when their master is missing and nothing is
                // printed for them.
                int fldNum = 0;
                int ieNum = 0;
                for (int i4 = 0; i4 < md.body.size(); ++i4)
                {
                    if (md.body.get(i4) instanceof MessageField)
                    {
                        final String fVarName = msgVar + "Field_" + fldNum++;
                        WriteFieldScript(out, (MessageField)md.body.get(i4), fVarName, masterFields);
                    }
                    else if (md.body.get(i4) instanceof MessageInfoElement)
                    {
                        final String ieVar = msgVar + "Ie_" + ieNum++ + "_";
                        WriteIeScript(out, (MessageInfoElement)md.body.get(i4), ieVar, masterIes, masterFields);
                    }
                }
            }
        }
    }

    /**
     * Writes one field as a braced list of its escaped value, isIncremented and format, for
     * example   variable me_0_Field_0 { "v" "i" "f" }. A linked field is replaced by the master
     * field with the same name. If there is none, nothing is printed, although the caller has
     * already counted the field.
     */
    private static void WriteFieldScript(final PrintWriter out, final MessageField f, final String fVarName, final ArrayList<MessageField> masterFields)
    {
        final MessageField field = f.isLinked ? FindMasterField(f, masterFields) : f;

        if (field != null)
        {
            out.println(SCRIPT_START + fVarName + " {" +
                            SCRIPT_START_VAL + XMLHandler.EscapeForTcl(field.value) + SCRIPT_END_VAL +
                            SCRIPT_START_VAL + field.isIncremented + SCRIPT_END_VAL +
                            SCRIPT_START_VAL + field.format + SCRIPT_END_VAL + " }");
        }
    }

    /**
     * Linear search by exact name: the first master with that name is returned, or null if none
     * matches. validate is what keeps master field names unique.
     */
    public static MessageField FindMasterField(MessageField f, ArrayList<MessageField> masterFields)
    {
        final String name = f.name;
        for (MessageField mf : masterFields)
        {
            if (mf.name.equals(name)) return mf;
        }
        return null;
    }

    /**
     * Writes one IE and, by recursion, its nested fields and sub-IEs. A linked IE is written from
     * the master IE with the same name, and if that master is missing nothing is printed for it.
     */
    private static void WriteIeScript(final PrintWriter out, final MessageInfoElement m, final String ieVar,
                                      final ArrayList<MessageInfoElement> masterIes, final ArrayList<MessageField> masterFields)
    {
        final MessageInfoElement ie = m.isLinked ? FindMasterIe(m, masterIes) : m;

        if (ie != null)
        {
            // the top level information needed to overwrite an existing IE or not
            out.println(SCRIPT_START + ieVar + "Type" + " {" +
                            SCRIPT_START_VAL + ie.type + SCRIPT_END_VAL +
                            SCRIPT_START_VAL + ie.defaultInstance + SCRIPT_END_VAL + " }");
            if (ie.level == 0) // If this is a embedded IE (Sub-IE), then these properties should not be saved.
            {
                out.println(SCRIPT_START + ieVar + "Action" + SCRIPT_START_VAL + ie.action + SCRIPT_END_VAL);
                // Occurrence is only sent if it is an override
                if ("Override".equals(ie.action)) out.println(SCRIPT_START + ieVar + "Occurrence" + SCRIPT_START_VAL + ie.occurrence + SCRIPT_END_VAL);
            }
            // The Instance variable is always written, falling back to defaultInstance when the
            // instance is not overridden. Length, by contrast, is left out unless incLength is
            // set.
            if (ie.overrideInstance)
            {
                // If present, Instance is saved here
                out.println(SCRIPT_START + ieVar + "Instance" + SCRIPT_START_VAL + ie.configInstance + SCRIPT_END_VAL);
            }
            else
            {
                out.println(SCRIPT_START + ieVar + "Instance" + SCRIPT_START_VAL + ie.defaultInstance + SCRIPT_END_VAL);
            }
            if (ie.incLength)
            {
                // If present, the length of the IE
                out.println(SCRIPT_START + ieVar + "Length" + SCRIPT_START_VAL + ie.length + SCRIPT_END_VAL);
            }
            // Presence is 1 for mandatory, 0 otherwise
            out.println(SCRIPT_START + ieVar + "Presence" + SCRIPT_START_VAL + (ie.presenceMandatory ? "1":"0") + SCRIPT_END_VAL);
            // Position is where in the Body the IE goes
            out.println(SCRIPT_START + ieVar + "Position" + SCRIPT_START_VAL + ie.position + SCRIPT_END_VAL);
            out.println(SCRIPT_START + ieVar + "Format" + SCRIPT_START_VAL + ie.format + SCRIPT_END_VAL);
            out.println(SCRIPT_START + ieVar + "Choice" + SCRIPT_START_VAL + ie.choice + SCRIPT_END_VAL);

            // FieldCount and SubIeCount are written for every IE, as zeros when contents is empty,
            // so each IE prefix always has both counts.
            if (!ie.contents.isEmpty())
            {
                // ieNum serves first as the field number and is reset to 0 before the sub-IE loop,
                // so fields and sub-IEs are each numbered from 0 on their own.
                int ieNum = 0;
                int fldCount = 0;
                for (int i4 = 0; i4 < ie.contents.size(); ++i4)
                {
                    if (ie.contents.get(i4) instanceof MessageField) ++fldCount;
                }
                out.println(SCRIPT_START + ieVar + "FieldCount" + SCRIPT_START_VAL + fldCount + SCRIPT_END_VAL);
                if (fldCount > 0)
                {
                    for (int i4 = 0; i4 < ie.contents.size(); ++i4)
                    {
                        if (ie.contents.get(i4) instanceof MessageField)
                        {
                            final String fVarName = ieVar + "Field_" + ieNum++;
                            WriteFieldScript(out, (MessageField)ie.contents.get(i4), fVarName, masterFields);
                        }
                    }
                }

                ieNum = 0;
                int ieCount = 0;
                for (int i4 = 0; i4 < ie.contents.size(); ++i4)
                {
                    if (ie.contents.get(i4) instanceof MessageInfoElement) ++ieCount;
                }
                out.println(SCRIPT_START + ieVar + "SubIeCount" + SCRIPT_START_VAL + ieCount + SCRIPT_END_VAL);
                if (ieCount > 0)
                {
                    for (int i4 = 0; i4 < ie.contents.size(); ++i4)
                    {
                        if (ie.contents.get(i4) instanceof MessageInfoElement)
                        {
                            // Sub-IEs
                            final String ie2Var = ieVar + "SubIe_" + ieNum++ + "_";
                            // Recursion depth follows the nesting of contents, and a linked sub-IE
                            // is expanded with its master's contents. Cyclic links would therefore
                            // recurse without end here; they are rejected only by
                            // checkForEndlessLoops in validate.
                            WriteIeScript(out, (MessageInfoElement)ie.contents.get(i4), ie2Var, masterIes, masterFields);
                        }
                    }
                }
            }
            else
            {
                out.println(SCRIPT_START + ieVar + "FieldCount" + SCRIPT_START_VAL + "0" + SCRIPT_END_VAL);
                out.println(SCRIPT_START + ieVar + "SubIeCount" + SCRIPT_START_VAL + "0" + SCRIPT_END_VAL);
            }
        }
    }

    /**
     * Same lookup as FindMasterField, for IEs: the first exact name match, or null if there is
     * none.
     */
    public static MessageInfoElement FindMasterIe(MessageInfoElement f, ArrayList<MessageInfoElement> masterIes)
    {
        final String name = f.name;
        for (MessageInfoElement mf : masterIes)
        {
            if (mf.name.equals(name)) return mf;
        }
        return null;
    }

    /**
     * Builds a Tcl script that recreates this item with ls:: commands. It creates the editor and
     * configures its properties, then creates master fields, master IEs and messages under it in
     * that order, and each child appends its own configuration lines. Name and keywords are
     * inserted as they are; only the description is escaped.
     */
    public String dumpTclConfig()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("set me_ [ls::create MessageEditor]");
        sb.append("\nls::config $me_ -Library " + this.common.getUid());
        sb.append("\nls::config $me_ -Name \"" + this.common.getName() + "\"");

        sb.append("\nls::config $me_ -Description \"");
        sb.append(XMLHandler.EscapeForTcl(this.common.getDescription()) + "\"");
        sb.append("\nls::config $me_ -Keywords \"" + this.common.getKeywordsAsString() + "\"");
        
        // If the name lookup for the protocol id throws, the exception is only printed and the
        // ProtocolId line is left out. The rest of the script is still produced.
        try
        {
            sb.append("\nls::config $me_ -ProtocolId \"" + TclUtil.GetNameForId("ProtocolId", this.protocol, ME_PROTOS) + "\"");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Unlike writeMasterScript, CounterMode is emitted only for GTP2, the same rule that
        // getAttribute and setAttribute follow.
        if (ME_PROTO_GTP2.getId() == this.protocol)
        {
            sb.append("\nls::config $me_ -CounterMode \"" + this.counterType + "\"");
        }

        // A null protoAttr counts as allowing master lists, so an item whose protocol was never
        // set through setAttribute still dumps its master fields and IEs.
        if (!this.masterFields.isEmpty() && (protoAttr == null || protoAttr.hasMasterFields))
        {
            sb.append("\n\n### Master Fields\n");
            for (int i3 = 0; i3 < this.masterFields.size(); ++i3)
            {
                sb.append("\n### Master Field" + i3);
                MessageField f = this.masterFields.get(i3);
                sb.append("\nset mfield_ [ls::create MasterField -under $me_]");
                f.dumpTclConfig("$mfield_", sb);
            }
        }

        if (!this.masterIes.isEmpty() && (protoAttr == null || protoAttr.hasMasterIes))
        {
            sb.append("\n### Master IEs\n");
            for (int i3 = 0; i3 < this.masterIes.size(); ++i3)
            {
                sb.append("\n### Master IE" + i3);
                MessageInfoElement ie = this.masterIes.get(i3);
                // protoAttr is pushed onto each IE and message before it dumps itself, and that
                // change stays on those children after the call.
                ie.protoAttr = this.protoAttr;
                sb.append("\nset mie_ [ls::create MasterIE -under $me_]");
                ie.dumpTclConfig("$mie_", sb);
            }
        }

        if (!this.messages.isEmpty())
        {
            sb.append("\n### Messages\n");
            for (int i3 = 0; i3 < this.messages.size(); ++i3)
            {
                sb.append("\n### Message" + i3);
                MessageDefinition m = this.messages.get(i3);
                m.protoAttr = this.protoAttr;
                sb.append("\nset msg_ [ls::create Message -under $me_]");
                m.dumpTclConfig("$msg_", sb);
            }
        }

        return sb.toString();
    }

    /// Tcl Access Methods

    /**
     * Provides all attributes in format as: Key Value ..
     * @return the list as TclObject
     */
    public TclObject getAllAttributes() throws TclException
    {
        // Returns the item's properties as a flat key-value list, followed by a children pair. In
        // that pair the entries are named MasterField0.., MasterIe0.. and Message0.., in that
        // order. CounterMode appears only when the protocol is GTP2.
        TclUtil r = new TclUtil();
        r.add("Description", this.common.getDescription());
        r.add("Keywords", this.common.getKeywordsAsString());
        r.add("LastSavedDate", this.common.getSaveLevelAsDate().toString());
        r.add("Library", this.common.getUid());
        r.add("Name", this.common.getName());
        r.add("ProtocolId", TclUtil.GetNameForId("ProtocolId", this.protocol, ME_PROTOS));
        if (ME_PROTO_GTP2.getId() == this.protocol)
        {
            r.add("CounterMode", this.counterType);
        }

        TclUtil r2 = new TclUtil();
        for (int i3 = 0; i3 < this.masterFields.size(); ++i3)
        {
            r2.add("MasterField" + i3, this.masterFields.get(i3));
        }
        for (int i3 = 0; i3 < this.masterIes.size(); ++i3)
        {
            r2.add("MasterIe" + i3, this.masterIes.get(i3));
        }
        for (int i3 = 0; i3 < this.messages.size(); ++i3)
        {
            r2.add("Message" + i3, this.messages.get(i3));
        }
        r.add(TclUtil.CreatePair("children", r2.getList()));

        return r.getList();
    }

    /**
     * Gives the value of an attribute in the format: {Key Value}
     * Or if index > 0 for children: {Key-Index Value}
     * @param attr the attribute
     * @return the Key Value list
     */
    public TclObject getAttribute(TclJavaObjectRef attr) throws TclException
    {
        // Attribute names are matched without regard to case. index is used only for
        // children-<class> requests.
        String getName = attr.name.toLowerCase();

        int index = attr.index;

        if (getName.equals("library"))
        {
            return TclUtil.CreatePair("Library", this.common.getUid());
        }
        else if (getName.equals("name"))
        {
            return TclUtil.CreatePair("Name", this.common.getName());
        }
        else if (getName.equals("lastsaveddate"))
        {
            return TclUtil.CreatePair("LastSavedDate", this.common.getSaveLevelAsDate().toString());
        }
        else if (getName.equals("description"))
        {
            return TclUtil.CreatePair("Description", this.common.getDescription());
        }
        else if (getName.equals("keywords"))
        {
            return TclUtil.CreatePair("Keywords", this.common.getKeywordsAsString());
        }
        else if (getName.equals("protocolid"))
        {
            return TclUtil.CreatePair("ProtocolId", TclUtil.GetNameForId("ProtocolId", this.protocol, ME_PROTOS));
        }
        else if (getName.equals("countermode"))
        {
            // CounterMode can be read only for GTP2, as with setting it; any other protocol gets
            // an error instead of a value.
            if (ME_PROTO_GTP2.getId() == this.protocol)
            {
                return TclUtil.CreatePair("CounterMode", this.counterType);
            }
            throw TclUtil.GenericException("CounterMode not supported for this protocol");
        }
        else if (getName.equals("children") || getName.startsWith("children-"))
        {
            // Plain children returns every child in the order master IEs, master fields, messages,
            // which differs from the order in getAllAttributes. A children-<class> request returns
            // only the matching list at the given index.
            TclUtil r2 = new TclUtil();
            for (int i3 = 0; i3 < this.masterIes.size(); ++i3)
            {
                r2.add("MasterIe" + i3, this.masterIes.get(i3));
            }
            for (int i3 = 0; i3 < this.masterFields.size(); ++i3)
            {
                r2.add("MasterField" + i3, this.masterFields.get(i3));
            }
            for (int i3 = 0; i3 < this.messages.size(); ++i3)
            {
                r2.add("Message" + i3, this.messages.get(i3));
            }
            // An empty string from TclUtil.ParseChild leads to the full list. Otherwise the text
            // chooses one list by prefix, so message, masterie and masterfield each match names
            // that start with them.
            String cls = TclUtil.ParseChild(getName);
            if (cls.length() > 0)
            {
                if (cls.startsWith("message"))
                {
                    return TclUtil.GetChildren("Message", index, this.messages);
                }
                else if (cls.startsWith("masterie"))
                {
                    return TclUtil.GetChildren("MasterIe", index, this.masterIes);
                }
                else if (cls.startsWith("masterfield"))
                {
                    return TclUtil.GetChildren("MasterField", index, this.masterFields);
                }
                throw TclUtil.UnknownChild(tclName, cls);
            }
            else
            {
                return r2.getList();
            }
        }
        else throw TclUtil.UnknownAttribute(tclName, getName);
    }

    /**
     * Gives a handle to the child object
     * @param objRef the list of Object References to follow
     * @return the object handle
     * @throws TclException if the child is unknown
     */
    public TclAccess getChildHandle(List<TclJavaObjectRef> objRef) throws TclException
    {
        // Only the first reference in the path is used. Its name picks a list without regard to
        // case, and a zero or negative index becomes 0.
        TclUtil.DisplayTrace(objRef);

        TclJavaObjectRef ref0 = objRef.get(0);
        final String cls = ref0.name.toLowerCase();
        final int idx = ref0.index <= 0 ? 0 : ref0.index;
        if (cls.equals("message"))
        {
            return TclUtil.GetChild("Message", idx, this.messages);
        }
        if (cls.equals("masterie"))
        {
            return TclUtil.GetChild("MasterIe", idx, this.masterIes);
        }
        if (cls.equals("masterfield"))
        {
            return TclUtil.GetChild("MasterField", idx, this.masterFields);
        }
        throw TclUtil.UnknownChild(tclName, cls);
    }

    /**
     * Sets the value of the Attribute with value of the TclObject
     * @param attr the child.attribute
     * @param value the value
     */
    public void setAttribute(TclJavaObjectRef attr, TclObject value) throws TclException
    {
        // A children name adds a child by handle: the object behind the value string is looked up,
        // and the result of its copyFrom() is inserted, not the object itself. Any other name sets
        // one property of the item.
        String setName = attr.name.toLowerCase();

        int index = attr.index;

        // Allow setting of children
        if (setName.equals("children") || setName.startsWith("children-"))
        {
            String cls = TclUtil.ParseChild(setName);
            Object o = TclUtil.GetObject(value.toString());

            if (o instanceof MessageInfoElement)
            {
                if (this.protoAttr == null || this.protoAttr.hasMasterIes)
                {
                    MessageInfoElement ie = ((MessageInfoElement)o).copyFrom();
                    ie.protoAttr = this.protoAttr;
                    ie.level = 0;
                    // The item is inserted only when the index is strictly between 0 and the list
                    // size; index 0, a negative index, or one at or past the end appends. For
                    // example, with three master IEs, index 1 puts the new IE second, while index
                    // 0 or 3 adds it last.
                    if (index > 0 && index < this.masterIes.size())
                    {
                        this.masterIes.add(index, ie);
                    }
                    else this.masterIes.add(ie);
                }
                else
                {
                    // When the protocol forbids master IEs, the whole list is emptied before the
                    // error is thrown, not just the new item refused.
                    this.masterIes.clear();
                    throw TclUtil.GenericException("Master IEs not allowed with this protocol");
                }
            }
            else if (o instanceof MessageField)
            {
                if (this.protoAttr == null || this.protoAttr.hasMasterFields)
                {
                    MessageField fd = ((MessageField)o).copyFrom();
                    if (index > 0 && index < this.masterFields.size())
                    {
                        this.masterFields.add(index, fd);
                    }
                    else this.masterFields.add(fd);
                }
                else
                {
                    this.masterFields.clear();
                    throw TclUtil.GenericException("Master Fields not allowed with this protocol");
                }
            }
            else if (o instanceof MessageDefinition)
            {
                // Messages are accepted for every protocol, and the inserted message gets the
                // current protoAttr.
                MessageDefinition msg = ((MessageDefinition)o).copyFrom();
                msg.protoAttr = this.protoAttr;
                if (index > 0 && index < this.messages.size())
                {
                    this.messages.add(index, msg);
                }
                else this.messages.add(msg);
            }
            else throw TclUtil.UnknownChild("MessageEditor", cls);
        }
        else
        {
            String setVal = value.toString();
            if (setName.equals("library"))
            {
                // The value must parse as a decimal int; otherwise Integer.parseInt throws
                // NumberFormatException.
                this.common.setUid(Integer.parseInt(setVal));
            }
            else if (setName.equals("name"))
            {
                // An empty name skips the validity check and is stored as it is.
                if (setVal.length() > 0)
                {
                    String eMsg = RepositoryItemInfo.IsValidName(setVal);
                    if (eMsg != null)
                    {
                        throw TclUtil.GenericException(eMsg);
                    }
                }
                this.common.setName(setVal);
            }
            else if (setName.equals("description"))
            {
                String dsc = setVal;
                String eMsg = RepositoryItemInfo.IsValidDescription(dsc);
                if (eMsg != null)
                {
                    throw TclUtil.GenericException(eMsg);
                }
                else this.common.setDescription(dsc);
            }
            else if (setName.equals("keywords"))
            {
                // Splits on single spaces and drops the empty pieces, so runs of spaces are
                // tolerated. For example, ' a  b ' trims to 'a  b', splits into a, an empty piece
                // and b, and keeps a and b.
                String[] keys = setVal.trim().split(" ");
                Vector<String> keywords = new Vector<>();
                for (String s : keys)
                {
                    if (s.trim().length() > 0) keywords.add(s.trim());
                }
                String eMsg = RepositoryItemInfo.IsValidKeywords(keywords);
                if (eMsg != null)
                {
                    throw TclUtil.GenericException(eMsg);
                }
                else this.common.setKeywords(keywords);
            }
            else if (setName.equals("protocolid"))
            {
                // The value must be accepted against ME_PROTOS. The matching Attr then becomes
                // protoAttr and is pushed to every message, to each IE placed directly in a
                // message body, and to every master IE. Master fields are not touched.
                this.protocol = TclUtil.CheckRangeAsInt("ProtocolId", setVal, MessageEditorInfo.ME_PROTOS);
                this.protoAttr = PROTO_ATTRS.get(this.protocol);
                // Make sure the proto attr is set for existing children as well
                for (int i4 = 0; i4 < this.messages.size(); ++i4)
                {
                    MessageDefinition msg = this.messages.get(i4);
                    msg.protoAttr = this.protoAttr;
                    for (int i5 = 0; i5 < msg.body.size(); ++i5)
                    {
                        if (msg.body.get(i5) instanceof MessageInfoElement)
                        {
                            MessageInfoElement ie = (MessageInfoElement)msg.body.get(i5);
                            ie.setProtoAttr(this.protoAttr);
                        }
                    }
                }
                for (int i4 = 0; i4 < this.masterIes.size(); ++i4)
                {
                    MessageInfoElement ie = this.masterIes.get(i4);
                    ie.setProtoAttr(this.protoAttr);
                }
            }
            else if (setName.equals("countermode"))
            {
                if (ME_PROTO_GTP2.getId() == this.protocol)
                {
                    // counterType is assigned before the range check, so a value other than 0 or 1
                    // stays stored when the exception is thrown. For any protocol other than GTP2
                    // the request is refused without changing it.
                    this.counterType = TclUtil.ParseInt(value);
                    if (this.counterType == COUNTER_MODE_DEFAULT || this.counterType == COUNTER_MODE_PER_UE)
                    {
                        return;
                    }
                    throw TclUtil.GenericException("Invalid Counter Mode");
                }
                throw TclUtil.GenericException("CounterMode not supported for this protocol");
            }
            else throw TclUtil.UnknownWritableAttribute(tclName, setName);
        }
    }

    /**
     * Delete a child object, accepted filter is: child[index]
     * @param attr the filter
     * @throws TclException if child is not allowed or invalid filter
     */
    public void deleteChild(TclJavaObjectRef attr) throws TclException
    {
        // A zero or negative index selects the first item. Removing the item and handling bounds
        // are left to TclUtil.DeleteListItem.
        final int index = (attr.index <= 0 ? 0 : attr.index);
        final String name = attr.name.toLowerCase();

        if ("message".equals(name))
        {
            TclUtil.DeleteListItem(this.messages, index, "Message");
        }
        else if ("masterie".equals(name))
        {
            TclUtil.DeleteListItem(this.masterIes, index, "MasterIe");
        }
        else if ("masterfield".equals(name))
        {
            TclUtil.DeleteListItem(this.masterFields, index, "MasterField");
        }
        else
        {
            throw TclUtil.UndeletableChild(tclName, name);
        }
    }

    /**
     * Give a handle to the created child object
     * @param name the name of the child, e.g, Message
     * @param params ... parameters to create item, not used
     * @return the handle
     * @throws TclException if cannot be created
     */
    public TclAccess create(String name, TclObject ... params) throws TclException
    {
        // Creates an empty child of the named kind, appends it and returns it as the handle;
        // params are ignored. Messages and master IEs get the current protoAttr, and master fields
        // do not. When the protocol refuses a master kind, that list is cleared before the error
        // is thrown.
        name = name.toLowerCase();
        if ("message".equals(name))
        {
            MessageDefinition m = new MessageDefinition();
            m.protoAttr = this.protoAttr;
            this.messages.add(m);
            return m;
        }
        else if ("masterie".equals(name))
        {
            if (this.protoAttr == null || this.protoAttr.hasMasterIes)
            {
                MessageInfoElement ie = new MessageInfoElement();
                ie.protoAttr = this.protoAttr;
                this.masterIes.add(ie);
                return ie;
            }
            else
            {
                this.masterIes.clear();
                throw TclUtil.GenericException("Master IEs not allowed with this protocol");
            }
        }
        else if ("masterfield".equals(name))
        {
            if (this.protoAttr == null || this.protoAttr.hasMasterFields)
            {
                MessageField fd = new MessageField();
                this.masterFields.add(fd);
                return fd;
            }
            else
            {
                this.masterFields.clear();
                throw TclUtil.GenericException("Master Fields not allowed with this protocol");
            }
        }
        
        throw TclUtil.UnknownChild(tclName, name);
    }

    /**
     * Capability flags and limits for one protocol. The defaults here hold for any flag that a
     * PROTO_ATTRS entry does not set. Within this class only hasMasterFields and hasMasterIes are
     * read directly; the whole object is passed to message and IE validation and stored on
     * children through protoAttr.
     */
    public static final class Attr
    {
        public int id = 0;
        public String label = "";
        public boolean hasTopLevelFieldsInBody = false;
        public boolean hasTopLevelIesInBody = true;
        public boolean hasMasterFields = true;
        public boolean hasMasterIes = true;
        public boolean hasHeaderFields = true;
        public boolean allowsOverrideType = true;
        public boolean hasFieldLength = true;
        public boolean lengthMandatory = true;
        public boolean hasInstance = true;
        public boolean instanceMandatory = true;
        public boolean allowsReplacingEntireBody = true;
        public int maxIeLevel = 1;
        public int maxIeType = 255;
        /**
         * Same value as MAX_UINT32.
         */
        public long maxConfiguredType = 0XFFFFFFFFL;
        public boolean hasMessageProcedure = false;
        public boolean proceduresDifferPerMsg = false;
        /**
         * Label for the procedure setting; the PFCP entry replaces it with Message Event.
         */
        public String proceduresLabel = "Message Procedure";
        public boolean hasOccurrence = false;
        public int maxOccurrence = 255;
        public boolean showPduIndex = false;
        public boolean isNas = false;
        public boolean is5gNas = false;
        public boolean isNgap = false;
        public boolean showStackSwapOption = false;
        public String stackSwapLabel = "GTP-C Dual Stack Address Swap";

        /**
         * Takes no arguments; all state comes from the field initialisers.
         */
        public Attr()
        {
        }
    }
}
