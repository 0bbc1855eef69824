/*
 * Holds a port's IE-validation and SBI-validation settings and moves them between four forms:
 * compact XML (formXmlElement/parseXmlElement), JSON member text (toJson), a Tcl script that
 * rebuilds them (dumpTclConfig), and live Tcl attribute access through the TclAccessBase
 * overrides. IE rules are four-field string arrays and SBI rules eight-field arrays, kept in lists
 * alongside the SBI ports, compliance flag and version. Tcl callers add entries with create, read
 * and change them through per-item accessors such as ItemAccess, and remove them with deleteChild.
 * validate checks shape and consistency first, then checks each rule through validateMsgs against
 * the protocols selected in portDef, which must be assigned before that step.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;
import com.minobex.sp.product.coast.testcase.ValidationPortInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class IeValidationInfo extends TclAccessBase {

    /**
     * Type keys that an SBI rule names in its seventh field (index 6) to pick a format check from
     * JSON_VALIDATOR.
     */
    private final static String VT_STRING = "string";
    private final static String VT_NUMBER = "number";
    private final static String VT_NULL = "null";
    private final static String VT_ARRAY = "array";
    private final static String VT_OBJECT = "object";
    private final static String VT_BOOL = "bool";

    /**
     * Maps a type key to a check that returns true when the value does NOT have that type's form,
     * so validateMsgs rejects a rule whenever the check returns true.
     */
    public final static Map<String, Function<String, Boolean>> JSON_VALIDATOR = new HashMap<>();

    /**
     * Converts a Tcl value to an Integer for SBI port accessors, so a port set from Tcl must parse
     * as an integer or the TclException propagates.
     */
    public ThrowableFn<TclObject, Integer, TclException> TclIntIdentity = TclUtil::ParseInt;

    static {
        // Checks are purely textual: an object only needs a leading and a trailing brace, so "{x"
        // fails but "{not json}" passes.
        JSON_VALIDATOR.put(VT_OBJECT, s -> !s.startsWith("{") || !s.endsWith("}"));
        JSON_VALIDATOR.put(VT_ARRAY, s -> !s.startsWith("[") || !s.endsWith("]"));
        JSON_VALIDATOR.put(VT_NULL, s -> !s.equals("null"));
        // Only unsigned digit strings count as numbers: "42" passes, while "-1" and "3.5" miss the
        // regex and the check returns true.
        JSON_VALIDATOR.put(VT_NUMBER, s -> !s.matches("[0-9]+"));
        JSON_VALIDATOR.put(VT_STRING, s -> !s.startsWith("\"") || !s.endsWith("\""));
        // Both comparisons must differ for a failure, so only the exact lowercase words pass and
        // "True" is rejected.
        JSON_VALIDATOR.put(VT_BOOL, s -> !s.equals("true") && !s.equals("false"));
    }
    public static final Pattern WORD_PATTERN = Pattern.compile("[\\d]");

    /**
     * Index 0 of this sorted list is the default version used by the field initializer and by
     * reset.
     */
    public static final String[] SBI_VERSIONS = IevVersionDesc.GetSortedListAllVersion();

    /**
     * Field counts of an IE rule and an SBI rule; parseXmlElement drops stored rules of any other
     * length and validate rejects them.
     */
    public static final int IEV_RULE_SIZE = 4;
    public static final int SBI_RULE_SIZE = 8;

    /**
     * Element names of the XML form; rule, protocol and port elements get their list index
     * appended, e.g. r0, r1, sr0, sp2, c0.
     */
    public static final String E_DOC = "iev";
    private final static String E_IEV_RULES = "r";
    private final static String E_IEV_C = "c";
    private final static String E_SBI_RULES = "sr";
    private final static String E_SBI_VERSION = "sv";
    private final static String E_SBI_PORT = "sp";
    private final static String E_SBI_COM = "sc";

    /**
     * Separates the fields of one rule inside a single XML element; a field value that itself
     * contains this sequence splits into extra parts, and the rule is dropped on parse.
     */
    private final static String DELIMITER = "~~";
    private final static String COMMA_DELIMITER = ",";

    /**
     * Port definition whose selected protocols validation checks against; null makes
     * isEmptySbiProto report no SBI protocols.
     */
    public ValidationPortInfo portDef = null;

    public ArrayList<String> ieComplianceProtocols = new ArrayList<>();
    public boolean sbiCompliance = false;
    /**
     * Each entry is a rule array: IE rules hold protocol, message and IE at indices 0 to 2; SBI
     * rules hold service, URI, message type, operation and component at 0 to 4 and the type key
     * and expected value at 6 and 7.
     */
    public ArrayList<String[]> ieValidations = new ArrayList<>();
    public ArrayList<String[]> sbiValidations = new ArrayList<>();
    // All User-Selected SBI Ports
    public ArrayList<Integer> sbiPorts = new ArrayList<>();

    public String sbiVersion = SBI_VERSIONS[0];

    public IeValidationInfo() {
        super("IeValidation");
    }

    /**
     * Restores the defaults; parseXmlElement only appends, so call this first when reloading to
     * avoid doubled entries.
     */
    public final void reset() {
        sbiVersion = SBI_VERSIONS[0];
        ieValidations.clear();
        sbiValidations.clear();
        ieComplianceProtocols.clear();
        sbiCompliance = false;
        sbiPorts.clear();
    }

    /**
     * Writes the compliance flag and version first, then one indexed element per rule, protocol
     * and port; e.g. rule {"A","B","C",""} becomes element r0 with text A~~B~~C~~.
     */
    public final void formXmlElement(StringBuilder oBuf) {
        XMLHandler.OpenElement(oBuf, E_DOC);

        XMLHandler.FormatElement(oBuf, E_SBI_COM, XMLHandler.EncodeXMLString(String.valueOf(sbiCompliance)));
        XMLHandler.FormatElement(oBuf, E_SBI_VERSION, XMLHandler.EncodeXMLString(sbiVersion));

        forEachItemOfList(ieValidations, (s, integer) -> {
            XMLHandler.FormatElement(oBuf, E_IEV_RULES + integer, XMLHandler.EncodeXMLString(String.join(DELIMITER, (String[]) s)));
        });
        // Joining a single string just yields that string, so each protocol or port is written as
        // its own element holding its plain text.
        forEachItemOfList(ieComplianceProtocols, (s, integer) -> XMLHandler.FormatElement(oBuf, E_IEV_C + integer, XMLHandler.EncodeXMLString(String.join(COMMA_DELIMITER, s.toString()))));

        forEachItemOfList(sbiValidations, (s, integer) -> {
            XMLHandler.FormatElement(oBuf, E_SBI_RULES + integer, XMLHandler.EncodeXMLString(String.join(DELIMITER, (String[]) s)));
        });
        forEachItemOfList(sbiPorts, (s, integer) -> XMLHandler.FormatElement(oBuf, E_SBI_PORT + integer, XMLHandler.EncodeXMLString(String.join(COMMA_DELIMITER, s.toString()))));

        XMLHandler.CloseElement(oBuf, E_DOC);
    }

    /**
     * Runs action on the element text only when the node name begins with the given prefix, so
     * each processNode call in parseXmlElement acts only on its own family of elements.
     */
    private final void processNode(Node n, String startsWith, Consumer<String> action){
        String data = null;
        if (n.getNodeName().startsWith(startsWith)) {
            data = XMLHandler.GetElementText(n);
            if (data != null) action.accept(data);
        }
    }

    /**
     * Walks the direct children once; sv and sc are matched exactly, and every other child is
     * offered to each prefix handler. Always returns null.
     */
    public final String parseXmlElement(Node oNode) {
        if (!E_DOC.equals(oNode.getNodeName())) {
        }
        Node n = oNode.getFirstChild();
        while (n != null) {
            if (n.getNodeName().equals("sv")) {
                sbiVersion = XMLHandler.GetElementText(n);
            } else  if (n.getNodeName().equals("sc")) {
                sbiCompliance = DataUtil.IsTrue(XMLHandler.GetElementText(n));
            } else {
                processNode(n, E_IEV_RULES, s -> {
                    String[] split = s.split(DELIMITER, -1);
                    // A negative limit keeps trailing empty strings, so a stored rule with an empty
                    // trailing field still has IEV_RULE_SIZE parts and is kept.
                    if (split != null && split.length == IEV_RULE_SIZE) ieValidations.add(split);
                });
                processNode(n, E_IEV_C, s -> ieComplianceProtocols.add(s));
                processNode(n, E_SBI_RULES, s -> {
                    String[] split = s.split(DELIMITER, -1);
                    if (split != null && split.length == SBI_RULE_SIZE) sbiValidations.add(split);
                });
                // A port text that is not an integer makes Integer.valueOf throw
                // NumberFormatException, which ends the parse.
                processNode(n, E_SBI_PORT, s -> sbiPorts.add(Integer.valueOf(s)));
            }
            n = n.getNextSibling();
        }
        return null;
    }

    /**
     * Passes each element with its zero-based index, which the callers append to the element name.
     */
    private final void forEachItemOfList(List<? extends Object> list, BiConsumer<Object, Integer> consumer){
        for (int i = 0; i < list.size(); i++) {
            consumer.accept(list.get(i), i);
        }
    }

    /**
     * Returns the first failure message, or null when all rules fit the protocols currently
     * selected in portDef; portDef must be non-null here.
     */
    private String validateMsgs(){
        List<String> selectedProtocols = portDef.ieProtocols.get();
        List<String> serviceNames = new LinkedList<>();
        List<String> lte4gProtocols = new LinkedList<>();
        // Splits the selection into 4G protocols and the SBI service names that the other selected
        // interfaces map to; a protocol that is neither is ignored.
        for (String s : selectedProtocols) {
            if (Is4GProtocol(s)) lte4gProtocols.add(s);
            else if (Iev5GMsg.INTERFACE_SERVICE_MAP.containsKey(s)) serviceNames.addAll(Iev5GMsg.INTERFACE_SERVICE_MAP.get(s));
        }

        // IE rules are only checked when at least one 4G protocol is selected; each must name a
        // selected protocol, a message known for it, and an IE known for that message.
        if (ieValidations.size() > 0 && lte4gProtocols.size() > 0) {
            for (String[] rule : ieValidations) {
                if (!lte4gProtocols.contains(rule[0])) return "Protocol " + rule[0] + " is No longer valid";
                Map<String, List<String>> messageIEMap = Iev4GMsg.PROTOCOL_MESSAGE_IE_MAP.get(rule[0]);
                if (messageIEMap.containsKey(rule[1]) == false) return "Message: " + rule[1] + " is not valid";
                if (messageIEMap.get(rule[1]).contains(rule[2]) == false) return "IE: " + rule[2] + " is not valid";
            }
        }

        // For each SBI rule, the service must be among the mapped service names, fields 1 to 4
        // must equal some supported message's URI, type, operation and component, and the expected
        // value at index 7 must fit the type key at index 6.
        if (sbiValidations.size() > 0 && serviceNames.size() > 0) {
            for (String[] rule : sbiValidations) {
                if (!serviceNames.contains(rule[0])) return "SBI Service " + rule[0] + " is no longer valid";
                List<String[]> aSupportedMsgs = Iev5GMsg.GetSupportedMsgs(selectedProtocols, rule[0]);
                if (
                        aSupportedMsgs.stream().anyMatch(a -> {
                            String sUri = a[0], sMsgType = a[1], sOperation = a[2], sComponent = a[3];
                            return sUri.equals(rule[1]) && sMsgType.equals(rule[2]) && sOperation.equals(rule[3]) && sComponent.equals(rule[4]);
                        }) == false
                ) return "SBI Rule: " + String.join(",", rule) + " is not valid";
                // An unknown type key such as "date" gets a null function and its own message; a
                // known key like "number" with value "-1" fails the format check instead.
                Function<String, Boolean> vFn = JSON_VALIDATOR.get(rule[6]);
                if (vFn == null) return "SBI Rule: " + String.join(",", rule) + " type field is not supported";
                if (vFn.apply(rule[7])) return "SBI Rule: " + String.join(",", rule) + " expected value should following the type field's format";
            }
        }
        return null;
    }

    /**
     * Builds a JSON array of escaped, quoted strings, e.g. a and b give ["a","b"]; an empty input
     * gives [].
     */
    private String iterableToJsonStr(Iterable<String> list) {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        List<String> items = new LinkedList<>();
        for (final String a : list) {
            items.add("\"" + JsonUtil.Escape(a) + "\"");
        }
        sb.append(String.join(",", items));
        sb.append("]");
        return sb.toString();
    }

    /**
     * True when one 5G protocol is selected more than once: a list with the same protocol twice
     * gives a set of size 1 against a list of size 2.
     */
    private boolean isConflictingSbi() {
        if (this.portDef != null && this.portDef.ieProtocols.get().size() > 0) {
            final List<String> sbiProto = portDef.ieProtocols.get().stream().filter(s -> Is5GProtocol(s)).collect(Collectors.toList());
            return new HashSet<>(sbiProto).size() != sbiProto.size();
        }
        return false;
    }

    /**
     * True when portDef is null, or when protocols are selected but none is 5G; a non-null portDef
     * with an empty selection gives false.
     */
    private boolean isEmptySbiProto(){
        if (this.portDef != null && this.portDef.ieProtocols.get().size() > 0 && !portDef.ieProtocols.get().stream().anyMatch(s -> Is5GProtocol(s))) {
            return true;
        } 
        else if (this.portDef == null) {
            return true;
        }
        else {
            return false;
        }
    }



    /**
     * Requires a non-null portDef; validate only calls it after isEmptySbiProto has returned
     * false, which rules out null.
     */
    private String[] get5GProtocols(){
        List<String> seletedSbiProtos = this.portDef.ieProtocols.get().stream().filter(IeValidationInfo::Is5GProtocol).collect(Collectors.toList());
        return seletedSbiProtos.toArray(new String[seletedSbiProtos.size()]);
    }

    /**
     * Returns the first problem found as a message, or null when valid: shape checks on IE data,
     * then SBI version, port and rule checks, then rule contents through validateMsgs.
     */
    public String validate() {
        if (ieComplianceProtocols.size() > 0) {
            //Check that every IEV rule has the required size
            if (ieValidations.size() > 0) {
                for (int i = 0; i < ieValidations.size(); i++) {
                    if (ieValidations.get(i).length != IEV_RULE_SIZE) return "Invalid IEV Validation Rule: " + i;
                }
            }
        } else {
            // IE rules need at least one IE compliance protocol.
            if (ieValidations.size() > 0) return "IEV Validation Rules non-empty without IE Compliance";
        }
        if (sbiCompliance) {
            // Version and port checks are skipped when the selection has a duplicated 5G protocol
            // or no 5G protocol, but the SBI rule size check below still runs.
            if (!isConflictingSbi() && !isEmptySbiProto()) {
                // The chosen version must be one allowed for the selected 5G protocols; the error
                // lists the allowed set.
                Set<String> versions = IevVersionDesc.GetVersionsSafelyOf(get5GProtocols());
                if (!versions.contains(sbiVersion)) {
                    return "Current Selected SBI Version is not allowed, Allowed Version are: " + versions;
                }
                if (this.sbiPorts.size() == 0) return "At least one SBI Port is required with SBI Compliance";
                // Comparing set size with list size finds repeats, e.g. ports 80, 80 give a set of
                // one.
                if (new HashSet<>(this.sbiPorts).size() != this.sbiPorts.size()) return "Duplicate SBI Ports is not allowed";
            }
             if (sbiValidations.size() > 0) {
                for (int i = 0; i < sbiValidations.size(); i++) {
                    if (sbiValidations.get(i).length != SBI_RULE_SIZE) return "Invalid SBI Validation Rule: " + i;
                }
            }
        } else {
            // Leftover SBI ports or rules are tolerated without SBI compliance only when no 5G
            // protocol is selected or portDef is null.
            if (sbiPorts.size() > 0 && !isEmptySbiProto()) return "SBI Ports are not expected without SBI Compliance";
            if (sbiValidations.size() > 0 && !isEmptySbiProto()) return "SBI Validation Rules non-empty without SBI Compliance";
        }

        return validateMsgs();
    }

    public static final boolean Is4GProtocol(String protocol) {
        return Iev4GMsg.Is4GProtocol(protocol);
    }

    public static final boolean Is5GProtocol(String protocol){
        return Iev5GMsg.Is5GProtocol(protocol);
    }

    /**
     * Appends the members of a JSON object without the enclosing braces, so the caller supplies
     * them; sbiCompliance is written last with no trailing comma.
     */
    final public void toJson(final StringBuilder sb) {
        sb.append("\"ieComplianceProtocols\":");
        // 5G protocols are left out of this list, and the IE rule array is written only when IE
        // compliance protocols exist.
        sb.append(iterableToJsonStr(ieComplianceProtocols.stream().filter(s -> !Is5GProtocol(s)).collect(Collectors.toList())));
        sb.append(",\n");
        if (ieComplianceProtocols.size() > 0) {
            sb.append("\"ieValidations\":[\n");
            List<String> ieVs = new LinkedList<>();
            for (String[] a : ieValidations) {
                ieVs.add(iterableToJsonStr(Arrays.asList(a)));
            }
            sb.append(String.join(",\n", ieVs));
            sb.append("],\n");
        }

        //SBI Validations
        if (sbiCompliance) {
            sb.append("\"sbiValidations\":[\n");
            List<String> sbiVs = new LinkedList<>();
            for (String[] a : sbiValidations) {
                sbiVs.add(iterableToJsonStr(Arrays.asList(a)));
            }
            sb.append(String.join(",\n", sbiVs));
            sb.append("],\n");
            // Ports are written as JSON strings, e.g. 80 and 8080 give ["80","8080"].
            sb.append("\"sbiPorts\":" + iterableToJsonStr(sbiPorts.stream().map(String::valueOf).collect(Collectors.toList())) + ",");
            sb.append("\"sbiVersion\":\"" + sbiVersion + "\",");
        }
        sb.append("\"sbiCompliance\":" + String.valueOf(sbiCompliance) + "\n");
    }

    @Override
    public TclAccess create(String sClassSimple, TclObject... theOtherArgs) throws TclException {
        sClassSimple = sClassSimple.toLowerCase();
        if (sClassSimple.startsWith("sbiport")) {
            sbiPorts.add(80);
            // The accessor addresses the entry by index, here the last position just appended.
            return new ItemAccess<>("SbiPort", sbiPorts.size() - 1, sbiPorts, o -> TclUtil.ParseInt(o));
        }
        else if (sClassSimple.startsWith("ievalidation")) {
            String[] aRule = new String[]{"", "", "", ""};
            ieValidations.add(aRule);
            // The array handed to the accessor is the very object stored in ieValidations.
            return new P_HttpFlow.ArrayTclAccess("IeValidation", aRule);
        } else if (sClassSimple.startsWith("sbivalidation")) {
            String[] aRule = new String[]{"", "", "", "", "", "", "", ""};
            sbiValidations.add(aRule);
            return new P_HttpFlow.ArrayTclAccess("SbiValidation", aRule);
        }
        throw TclUtil.UnknownChild(tclName, sClassSimple);
    }

    /**
     * Emits Tcl commands that rebuild the children: for each entry an ls::create, a lookup of the
     * new child by index into holder_, and one ls::config per field as -Value0, -Value1 and so on,
     * each value Tcl-escaped and quoted.
     */
    public void dumpTclConfig(String sVarName, final StringBuilder buffer) {
        buffer.append("\n\n### IE Validation Information\n");

        String sConfigurePrefix = "\nls::config " + sVarName;

        // IE rules are emitted only when IE compliance protocols exist, as in toJson; the protocol
        // list itself is not written here.
        if (ieComplianceProtocols.size() > 0){
            buffer.append("\n### IE Validation \n");
            for (int i = 0, size = ieValidations.size(); i < size; i ++){
                buffer.append("\nls::create IeValidation -under " + sVarName);
                buffer.append("\nset holder_ [ls::get " + sVarName + " -children-IeValidation("+ i + ")]");
                String[] ie_rule = ieValidations.get(i);
                for (int j = 0, length = ie_rule.length; j < length; j ++) {
                    String evaled_value = "\"" + TclUtil.EscapeForTcl(ie_rule[j]) + "\"";
                    buffer.append("\nls::config $holder_ -Value" + j + " " + evaled_value);
                }
            }
        }

        if (sbiCompliance) {
            // The version is set on the parent object only when SBI compliance is on; ports use a
            // single -Value option rather than numbered ones.
            sConfigurePrefix = sConfigurePrefix + " -SbiVersion \"" + sbiVersion + "\"";
            buffer.append(sConfigurePrefix);
            buffer.append("\n### Sbi Ports\n");
            for (int i = 0, size = sbiPorts.size(); i < size; i ++) {
                buffer.append("\nls::create SbiPort -under " + sVarName);
                buffer.append("\nset holder_ [ls::get " + sVarName + " -children-SbiPort("+ i + ")]");
                buffer.append("\nls::config $holder_ -Value " + sbiPorts.get(i));
            }
            buffer.append("\n### SBI Validation \n");
            for (int i = 0, size = sbiValidations.size(); i < size; i ++){
                buffer.append("\nls::create SbiValidation -under " + sVarName);
                buffer.append("\nset holder_ [ls::get " + sVarName + " -children-SbiValidation("+ i + ")]");
                String[] ie_rule = sbiValidations.get(i);
                for (int j = 0, length = ie_rule.length; j < length; j ++) {
                    String evaled_value = "\"" + TclUtil.EscapeForTcl(ie_rule[j]) + "\"";
                    buffer.append("\nls::config $holder_ -Value" + j + " " + evaled_value);
                }
            }
        }

        buffer.append("\n### END OF IE Validation Information ###");
    }

    @Override
    public TclObject getAllAttributes() throws TclException {
        // Builds a flat list with a children pair whose entries are keyed by type plus index, e.g.
        // IeValidation0 or SbiPort1, followed by SbiCompliance and SbiVersion.
        TclUtil tu = new TclUtil();
        TclUtil tuChildren = new TclUtil();

        // children
        final  List<String> quotedProtoList = ieComplianceProtocols.stream().map(s -> "\"" + s + "\"").collect(Collectors.toList());
        // Protocols are rendered as a Tcl brace list of double-quoted names, e.g. {"A" "B"}.
        tuChildren.add("IeComplianceProtocols", "{" + String.join(" ", quotedProtoList) + "}");
        for (int i = 0, size = ieValidations.size(); i < size; i ++) {
            tuChildren.add("IeValidation" + i, ieValidations.get(i));
        }
        for (int i = 0, size = sbiPorts.size(); i < size; i ++) {
            tuChildren.add("SbiPort" + i, sbiPorts.get(i));
        }
        for (int i = 0, size = sbiValidations.size(); i < size; i ++) {
            tuChildren.add("SbiValidation" + i, sbiValidations.get(i));
        }
        tu.add(TclUtil.CreatePair("children", tuChildren.getList()));
        // others
        tu.add("SbiCompliance", sbiCompliance);
        tu.add("SbiVersion", sbiVersion);
        return tu.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException {
        // Attribute names match case-insensitively; child lookups take the index from objRef and
        // the type from the part after children-.
        String sAttrName = objRef.name.toLowerCase();
        if (sAttrName.equals("sbicompliance")) {
            return TclUtil.CreatePair("SbiCompliance", sbiCompliance);
        } else if (sAttrName.equals("sbiversion")) {
            return TclUtil.CreatePair("SbiVersion", sbiVersion);
        } else if (sAttrName.equals("iecomplianceprotocols")) {
            final  List<String> quotedProtoList = ieComplianceProtocols.stream().map(s -> "\"" + s + "\"").collect(Collectors.toList());
            return TclUtil.CreatePair("IeComplianceProtocols", "{" + String.join(" ", quotedProtoList) + "}");
        } else if (sAttrName.equals("children") || sAttrName.startsWith("children-")) {
            int childIdx = objRef.index;
            String childName = TclUtil.ParseChild(sAttrName).toLowerCase();     // Tuple name, ex: '<attribute>-childName'

            if (childName.length() < 0){
                TclUtil tu = new TclUtil();
                for (int i = 0, size = sbiPorts.size(); i < size; i ++) {
                    tu.add("SbiPort" + i, new ItemAccess<>("SbiPort", i, sbiPorts, TclIntIdentity));
                }
                for (int i = 0, size = ieValidations.size(); i < size; i ++) {
                    tu.add("IeValidation" + i, new P_HttpFlow.ArrayTclAccess("IeValidation", ieValidations.get(i)));
                }
                for (int i = 0, size = sbiValidations.size(); i < size; i ++) {
                    tu.add("SbiValidation" + i, new P_HttpFlow.ArrayTclAccess("SbiValidation", sbiValidations.get(i)));
                }
                return tu.getList();
            } else if (childName.startsWith("sbiport")) {
                // An index outside the list makes the ItemAccess constructor throw NoChildAt,
                // while rule lookups fail through List.get.
                return TclUtil.CreatePair("SbiPort"+childIdx, new ItemAccess<>("SbiPort", childIdx, sbiPorts, TclIntIdentity));
            } else if (childName.startsWith("ievalidation")) {
                return TclUtil.CreatePair("IeValidation"+childIdx, new P_HttpFlow.ArrayTclAccess("IeValidation", ieValidations.get(childIdx)));
            } else if (childName.startsWith("sbivalidation")) {
                return TclUtil.CreatePair("SbiValidation"+childIdx, new P_HttpFlow.ArrayTclAccess("SbiValidation", sbiValidations.get(childIdx)));
            }

            throw TclUtil.UnknownChild(tclName, childName);

        }
        throw TclUtil.UnknownAttribute(tclName, sAttrName);
    }

    @Override
    public void setAttribute(TclJavaObjectRef objRef, TclObject newValue) throws TclException {
        // Only SbiVersion can be written here; the value is not checked until validate compares it
        // with the allowed versions.
        String sAttrName = objRef.name.toLowerCase();
        if (sAttrName.equals("sbiversion")) {
            this.sbiVersion = newValue.toString();
        } else if (sAttrName.equals("children") || sAttrName.startsWith("children-")) {
            throw TclUtil.NoCreateableChildren(tclName);
        } else {
            throw TclUtil.UnknownAttribute(tclName, sAttrName);
        }
    }

    @Override
    public void deleteChild(TclJavaObjectRef childRef) throws TclException {
        // A negative index is treated as 0. Removing shifts later entries down one place, so
        // accessors built for higher indices then refer to the next entry or fail their bounds
        // check.
        int nth = childRef.index <= 0 ? 0 : childRef.index;
        String lowerName = childRef.name.toLowerCase();
        if ("ievalidation".equals(lowerName)) {
            if (nth >= ieValidations.size()) throw TclUtil.GenericException("No IeValidation at index " + nth);
            ieValidations.remove(nth);
        } else if ("sbivalidation".equals(lowerName)) {
            if (nth >= sbiValidations.size()) throw TclUtil.GenericException("No SbiValidation at index " + nth);
            sbiValidations.remove(nth);
        } else if ("sbiport".equals(lowerName)) {
            if (nth >= sbiPorts.size()) throw TclUtil.GenericException("No SbiPort at index " + nth);
            // nth is an int, so List.remove removes by position, not by port value.
            sbiPorts.remove(nth);
        }else {
            throw TclUtil.UnknownChild(tclName, lowerName);
        }
    }

    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException {
        TclUtil.DisplayTrace(path);
        TclJavaObjectRef currObjRef = path.get(0);
        String lowerName = currObjRef.name.toLowerCase();
        int nth = currObjRef.index <= 0 ? 0 : currObjRef.index;
        if (lowerName.equals("sbiport")){
            if (nth <  sbiPorts.size()) return new ItemAccess<>("SbiPort", nth, sbiPorts, TclIntIdentity);
            else throw TclUtil.GenericException("No SbiPort at " + nth);
        } else if ( lowerName.equals("ievalidation")){
            if (nth < ieValidations.size()) return new P_HttpFlow.ArrayTclAccess("IeValidation", ieValidations.get(nth));
            else throw TclUtil.GenericException("No IeValidation at " + nth);
        } else if (lowerName.equals("sbivalidation")){
            if (nth < sbiValidations.size()) return new P_HttpFlow.ArrayTclAccess("SbiValidation", sbiValidations.get(nth));
            else throw TclUtil.GenericException("No SbiValidation at " + nth);
        }
        throw TclUtil.UnknownChild(tclName, lowerName);
    }

    @Override
    public String toString(){
        final StringBuilder builder = new StringBuilder();
        toJson(builder);
        return builder.toString();
    }

    /**
     * Tcl accessor for one element of a list, addressed by position rather than holding the value,
     * so reads and writes go to whatever currently sits at idx.
     */
    public class ItemAccess<T> extends TclAccessBase {

        final int idx;
        final List<T> list;
        final ThrowableFn<TclObject, T, TclException> identity;

        public ItemAccess(final String tclName, int idx, List<T> list, ThrowableFn<TclObject, T, TclException> identity) throws TclException {
            super(tclName);
            this.idx = idx;
            this.list = list;
            this.identity = identity;
            // The index must be in range at creation.
            if (idx < 0 || idx >= list.size()) throw TclUtil.NoChildAt(tclName, idx);
        }

        @Override
        public TclObject getAllAttributes() throws TclException {
            // The list can shrink after creation through deleteChild, so each access re-checks the
            // index.
            if (idx >= list.size()) throw TclUtil.GenericException(tclName + " has been deleted or out of index");
            TclUtil tu = new TclUtil();
            tu.add("Value", list.get(idx).toString());
            return tu.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef objRef) throws TclException {
            if (idx >= list.size()) throw TclUtil.GenericException(tclName + " has been deleted or out of index");
            String sAttrName = objRef.name.toLowerCase();
            if (sAttrName.equals("children") || sAttrName.startsWith("children-")) {
                throw TclUtil.NoChildrenMsg(tclName);
            } else if (sAttrName.equals("value")) {
                return TclUtil.CreatePair("Value", list.get(idx).toString());
            }
            
            throw TclUtil.UnknownAttribute(tclName, sAttrName);
        }

        @Override
        public void setAttribute(TclJavaObjectRef objRef, TclObject theValue) throws TclException {
            if (idx >= list.size()) throw TclUtil.GenericException(tclName + " has been deleted or out of index");
            String sAttrName = objRef.name.toLowerCase();
            if (sAttrName.equals("value")) {
                // The Tcl value is converted by the supplied function, which may throw
                // TclException, before it replaces the element.
                T value = identity.apply(theValue);
                list.set(idx, value);
            } else {
                throw TclUtil.UnknownWritableAttribute(tclName, objRef.name);
            }
        }
    }

    @FunctionalInterface
    public static interface ThrowableFn<T, R, E extends Throwable> {
        R apply(T t) throws E;
    }

}
