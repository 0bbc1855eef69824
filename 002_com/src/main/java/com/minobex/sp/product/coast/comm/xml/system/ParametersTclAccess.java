/*
 * Connects a test case's parameter map to a Tcl command layer in two directions. dumpTclConfig
 * walks every non-null entry and appends ls::create, ls::config and ls::perform commands that
 * rebuild that parameter under a given parent; the runtime type of each value picks the branch.
 * The TclAccess methods let scripts list, read, create and delete entries. Values that are not
 * TclAccess themselves are wrapped in ParamTclAccess, which hands out nested handles for DMF
 * mainflows, instance groups and rows and for VSA variables. Each of these handles keeps a map key
 * plus indexes and looks the value up in params again on every attribute or child call, so a value
 * replaced in the map is seen by handles made earlier.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.testcase.P_Array;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;
import com.minobex.sp.product.coast.testcase.P_LibraryItemInfo;
import com.minobex.sp.product.coast.testcase.P_LongHex;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;
import com.minobex.sp.product.coast.testcase.P_SUT;
import com.minobex.sp.product.coast.testcase.P_SimClient;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.P_TestNode;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.P_WifiNode;
import com.minobex.sp.product.coast.testcase.P_WirelessNode;
import com.minobex.sp.product.coast.testcase.WifiPhy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Access the parameters for Tcl. Will be referred to through the P_ variable
 */
public class ParametersTclAccess implements TclAccess {

    /**
     * Backing store shared by this object and every inner handle class below. Keys are cast to
     * String wherever they are read. Values are plain Strings, one of the P_ parameter types, or
     * null. The type is a raw Map, so nothing enforces these value types at compile time. create,
     * deleteChild and the handles' setAttribute and deleteChild methods write straight into this
     * map.
     */
    public final Map params;


    /**
     * Keeps a reference to the caller's map rather than a copy, so edits made through Tcl show up
     * for the caller and the reverse also holds.
     */
    public ParametersTclAccess(Map params) {
        this.params = params;
    }

    /**
     * Dumps out to Tcl the Parameters
     *
     * @param under      The attribute name for the Tcl under parameter
     * @param buff       The Tcl buffer
     * @param parmsSteps A map of parameter name to the number of steps it is used in
     */
    public void dumpTclConfig(String under, StringBuilder buff, Map<String, String> parmsSteps) {

        // The whole dump goes into the caller's buffer in map iteration order. Nothing is cleared
        // first, so the output follows whatever the buffer already holds.
        buff.append("\n##Setup the test case parameters\n");
        // Shared placement fragment appended after every created object's name. For example, under
        // "$p_" gives " -under $p_ ", which puts each parameter beneath that parent.
        String many_ = " -under " + under + " ";
        for (Object o : params.entrySet()) {
            Map.Entry me = (Map.Entry) o;
            String key = (String) me.getKey();
            Object value = me.getValue();
            // A key mapped to null produces no output at all. The Tcl accessors below report such
            // keys as invalid instead of unknown.
            if (value == null) {
                continue;
            }
            // parmsSteps stores the count as text. A used parameter gets a trailing Tcl comment
            // after the semicolon; for example "Dest" mapped to "3" ends its line with "; #3". An
            // unused parameter gets nothing after the semicolon.
            String stepCount = parmsSteps.get(key);
            if (stepCount == null) { // This parameter is not used in any steps,
                stepCount = "";
            } else {
               stepCount = " #" + stepCount;
            }
            // Every branch continues this "ls::create " prefix, so each one must write the object
            // name next. Plain strings use the bare key. Other types use "-Type-key", which is the
            // form create() splits back into a class and a name.
            buff.append("ls::create ");
            // Example: key "Port", value "80", under "$p_" produces: ls::create Port -under $p_
            // -Value "80"; followed by any step comment and a newline.
            if (value instanceof String) {
                buff.append(key);
                buff.append(many_);
                buff.append("-Value \"");
                buff.append(XMLHandler.EscapeForTcl((String) value));
                buff.append("\";" + stepCount +"\n");
            } else if (value instanceof P_TestNode) {
                P_TestNode tn = (P_TestNode) value;
                buff.append("-TestNode-" + key);
                buff.append(many_);
                buff.append(" -Phy \"");
                buff.append(tn.nodeInterface);
                buff.append("\" -Ip \"");
                buff.append(tn.ip);
                buff.append("\"");
                buff.append(" -NumLinksOrNodes ");
                buff.append(tn.numLinksOrNodes);
                if (tn.mac.length() > 0) {
                    buff.append(" -Mac \"");
                    buff.append(tn.mac);
                    buff.append("\"");
                }
                // -MTU is omitted when mtu equals 1500, so only other values appear in the script.
                if (tn.mtu != 1500) {
                    buff.append(" -MTU ");
                    buff.append(tn.mtu);
                }
                if (tn.nextHop.length() > 0) {
                    buff.append(" -NextHop \"");
                    buff.append(tn.nextHop);
                    buff.append("\"");
                }
                // vlanDynamic takes precedence. Static VLAN settings (id, user priority, count,
                // unique addressing, inner tag) are written only when vlanDynamic is 0 or less and
                // vlanId is positive. -UniqueVlanAddr is written for any positive vlanId.
                // -VlanTagType is written only together with a positive innerVlanId.
                if (tn.vlanDynamic > 0) {
                    buff.append(" -VlanDynamic ");
                    buff.append(tn.vlanDynamic);
                } else if (tn.vlanId > 0) {
                    buff.append(" -VlanId ");
                    buff.append(tn.vlanId);
                    if (tn.userPriority > 0) {
                        buff.append(" -VlanUserPriority ");
                        buff.append(tn.userPriority);
                    }
                    if (tn.numVlan > 0) {
                        buff.append(" -NumVlan ");
                        buff.append(tn.numVlan);
                    }
                    buff.append(" -UniqueVlanAddr ");
                    buff.append(tn.uniqueVlanAddr);
                    if (tn.innerVlanId > 0) {
                        buff.append(" -InnerVlanId ");
                        buff.append(tn.innerVlanId);
                        buff.append(" -VlanTagType ");
                        buff.append(tn.vlanTagType);
                    }
                }
                if (tn.forcedEthInterface.length() > 0) {
                    buff.append(" -ForcedEthInterface \"");
                    buff.append(tn.forcedEthInterface);
                    buff.append("\"");
                }
                // Both boolean flags are written only when true, so the printed value here is
                // always "true". A false value is left to whatever default the created object has.
                if (tn.ethStats) {
                    buff.append(" -EthStatsEnabled ");
                    buff.append(tn.ethStats);
                }
                if (tn.publicIpEn) {
                    buff.append(" -PublicIpEnabled ");
                    buff.append(tn.publicIpEn);
                    buff.append(" -PublicIp \"");
                    buff.append(tn.publicIp);
                    buff.append("\"");
                }
                buff.append(";" + stepCount + "\n");
            } else if (value instanceof P_LongHex) {
                buff.append("-LongHex-" + key);
                buff.append(many_);
                P_LongHex hex = (P_LongHex) value;
                buff.append("-Value ");
                buff.append(XMLHandler.EscapeForTcl(hex.value));
                buff.append(";" + stepCount);
                buff.append("\n");
            } else if (value instanceof P_DMF) {
                buff.append("-Dmf-" + key);
                buff.append(many_);
                buff.append(";" + stepCount);
                P_DMF dmf = (P_DMF) value;
                buff.append("\n\n### Add DMF(s) and setup Instances and Assignments\n");
                // Dotted path used by every later command for this parameter. For example, under
                // "$p_" and key "Traffic" give "$p_.Traffic", and group 0, row 1 becomes
                // "$p_.Traffic.InstanceGroup(0).Row(1)".
                String se_p_ = under + "." + key;
                // aData[i] is read for every list index, so aData must be at least as long as
                // list.
                for (int i = 0; i < dmf.list.length; i++) {
                    buff.append("ls::perform AddDmfMainflow ");
                    buff.append(se_p_ + " ");
                    buff.append(dmf.list[i].library);
                    buff.append(" \"" + dmf.list[i].name + "\"\n");
                    P_DMF.AData data = dmf.aData[i];
                    // A group config line is written only when some group field is set.
                    // startPaused 0 means default and contributes nothing; 1 writes "false" and 2
                    // writes "true". Any other positive value still triggers the line but adds no
                    // StartPaused flag.
                    if (data.rate > 0 || data.mixType.length() > 0 || data.startPaused > 0) {
                        buff.append("ls::config ");
                        buff.append(se_p_ + ".InstanceGroup(" + i + ")");
                        if (data.rate > 0) buff.append(" -Rate " + data.rate);
                        if (data.mixType.length() > 0) buff.append(" -MixType " + data.mixType);
                        if (data.startPaused == 1)
                            buff.append(" -StartPaused \"false\"");
                        else if (data.startPaused == 2)
                            buff.append(" -StartPaused \"true\"");
                        buff.append("\n");
                    }
                    // Every row is written with all of its fields, even when they hold defaults,
                    // so the rebuilt rows match the stored ones exactly.
                    for (int j = 0; j < data.rows.length; j++) {
                        buff.append("ls::config ");
                        buff.append(se_p_ + ".InstanceGroup(" + i + ").Row(" + j + ")");
                        buff.append(" -Node " + data.rows[j].node);
                        buff.append(" -OverridePort " + data.rows[j].overridePort);
                        buff.append(" -ClientPort " + data.rows[j].clientPort);
                        buff.append(" -Context " + data.rows[j].context);
                        // Role is stored as an index into ROLES. For example, role 2 prints
                        // "Server", while a negative or too-large role such as 5 prints "Default".
                        if (data.rows[j].role >= 0 && data.rows[j].role < ROLES.length)
                            buff.append(" -Role " + ROLES[data.rows[j].role]);
                        else
                            buff.append(" -Role Default");
                        buff.append(" -PreferredTransport " + data.rows[j].transport);
                        buff.append(" -RatingGroup " + data.rows[j].ratingGroup);
                        buff.append(" -ServiceID " + data.rows[j].serviceId);
                        buff.append("\n");
                    }
                }
                // Indexing continues from list.length, so the InstanceGroup(i) numbers written
                // here match the aData positions used by InstanceGroupTclAccess.
                for (int i = dmf.list.length; i < dmf.aData.length; i++) {
                    buff.append("ls::perform AddDmfInstance ");
                    buff.append(se_p_ + " ");
                    buff.append(dmf.aData[i].mainflow.library);
                    buff.append(" \"" + dmf.aData[i].mainflow.name + "\"\n");
                    P_DMF.AData data = dmf.aData[i];
                    // Same optional group settings as in the mainflow loop above, with the same
                    // startPaused encoding.
                    if (data.rate > 0 || data.mixType.length() > 0 || data.startPaused > 0) {
                        buff.append("ls::config ");
                        buff.append(se_p_ + ".InstanceGroup(" + i + ")");
                        if (data.rate > 0) buff.append(" -Rate " + data.rate);
                        if (data.mixType.length() > 0) buff.append(" -MixType " + data.mixType);
                        if (data.startPaused == 1)
                            buff.append(" -StartPaused \"false\"");
                        else if (data.startPaused == 2)
                            buff.append(" -StartPaused \"true\"");
                        buff.append("\n");
                    }
                    // Rows of an extra instance are written in full, the same way as rows of a
                    // mainflow group.
                    for (int j = 0; j < data.rows.length; j++) {
                        buff.append("ls::config ");
                        buff.append(se_p_ + ".InstanceGroup(" + i + ").Row(" + j + ")");
                        buff.append(" -Node " + data.rows[j].node);
                        buff.append(" -OverridePort " + data.rows[j].overridePort);
                        buff.append(" -ClientPort " + data.rows[j].clientPort);
                        buff.append(" -Context " + data.rows[j].context);
                        if (data.rows[j].role >= 0 && data.rows[j].role < ROLES.length)
                            buff.append(" -Role " + ROLES[data.rows[j].role]);
                        else
                            buff.append(" -Role Default");
                        buff.append(" -PreferredTransport " + data.rows[j].transport);
                        buff.append(" -RatingGroup " + data.rows[j].ratingGroup);
                        buff.append(" -ServiceID " + data.rows[j].serviceId);
                        buff.append("\n");
                    }
                }
                // The three DMF-level flags are Boolean objects. null means unset and writes
                // nothing, while an explicit false is written.
                if (dmf.httpStats != null) {
                    buff.append("ls::config ");
                    buff.append(se_p_);
                    buff.append(" -HttpStats ");
                    buff.append(dmf.httpStats);
                    buff.append("\n");
                }
                if (dmf.strictPause != null) {
                    buff.append("ls::config ");
                    buff.append(se_p_);
                    buff.append(" -StrictPause ");
                    buff.append(dmf.strictPause);
                    buff.append("\n");
                }
                if (dmf.udpEstStats != null) {
                    buff.append("ls::config ");
                    buff.append(se_p_);
                    buff.append(" -UdpEstStats ");
                    buff.append(dmf.udpEstStats);
                    buff.append("\n");
                }
                buff.append("\n");
            } else if (value instanceof P_SUT) {
                buff.append("-Sut-" + key);
                buff.append(many_);
                P_SUT sut = (P_SUT) value;
                buff.append("-Name \"");
                buff.append(XMLHandler.EscapeForTcl(sut.name));
                buff.append("\";" + stepCount + "\n");
            } else if (value instanceof P_WirelessNode) {
                buff.append("-WirelessNode-" + key);
                buff.append(many_);
                P_WirelessNode node = (P_WirelessNode) value;
                buff.append("-Name \"");
                buff.append(XMLHandler.EscapeForTcl(node.name));
                buff.append("\";" + stepCount + "\n");
            } else if (value instanceof P_VSA) {
                buff.append("-Vsa-" + key);
                buff.append(many_);
                buff.append(";" + stepCount + "\n");
                P_VSA con = (P_VSA) value;
                if (con.isGeneric)
                    buff.append("ls::config $p_." + key + " -IsGeneric true; ##Set as Generic AVP\n");
                // Each VsaInfo appends its own flags after the "-under $p_.key" prefix written
                // here, so the command is complete only after its dumpTclConfig returns.
                for (int i = 0; i < con.vsas.size(); i++) {
                    buff.append("ls::create AttrInfo -under $p_.");
                    buff.append(key);
                    ((VsaInfo) con.vsas.get(i)).dumpTclConfig(buff);
                    buff.append("\n");
                }
                if (con.isGeneric) {
                    // Null slots and slots reporting isDefault are skipped. The loop index is
                    // still used in the path, so Variable(i) keeps its array position even when
                    // earlier slots were skipped.
                    for (int i = 0; i < con.variables.length; i++) {
                        if (con.variables[i] == null || con.variables[i].isDefault()) {
                            continue;
                        }
                        P_VSA.Variable var = con.variables[i];
                        // Each variable's settings are split across three ls::config commands on
                        // the same path. For example, key "Avp" and i 2 give "ls::config
                        // $p_.Avp.Variable(2)".
                        String se_ = "\nls::config $p_." + key + ".Variable(" + i + ")";
                        buff.append(se_);
                        buff.append(" -AnsRcvdSave " + var.ansRcvdSave);
                        buff.append(" -AnsSentOp " + var.ansSentAction);
                        // The operation argument is written only when the operation is not "none".
                        // The same rule applies to the request side below.
                        if (!"none".equals(var.ansSentAction))
                            buff.append(" -AnsSentOpArg \"" + XMLHandler.EscapeForTcl(var.ansSentArg) + "\"");
                        buff.append(" -AnsSentSave " + var.ansSentSave);
                        buff.append(se_);
                        buff.append(" -InitialValue \"" + XMLHandler.EscapeForTcl(var.initialValue) + "\"");
                        buff.append(" -MaxSize " + var.maxSize);
                        buff.append(se_);
                        buff.append(" -ReqRcvdSave " + var.reqRcvdSave);
                        buff.append(" -ReqSentOp " + var.reqSentAction);
                        if (!"none".equals(var.reqSentAction))
                            buff.append(" -ReqSentOpArg \"" + XMLHandler.EscapeForTcl(var.reqSentArg) + "\"");
                        buff.append(" -ReqSentSave " + var.reqSentSave);
                    }
                    buff.append("\n\n");
                }
            } else if (value instanceof P_SipFlow) {
                buff.append("-SipFlow-" + key);
                buff.append(many_);
                buff.append(";" + stepCount);
                P_SipFlow f = (P_SipFlow) value;
                if (f.id != 0) {
                    buff.append("\n\n##Get the default flow\nset sip_flow_ [ls::perform GetDefaultSipFlow ");
                    buff.append(f.interfaceName + " " + f.id + " " + key + " $p_ ]\n");
                    buff.append("ls::config $sip_flow_ -UseDefault " + f.useDefault + "\n");
                    // When useDefault is true, the UserFieldsEnabled command is still written but
                    // prefixed with ##, so it is kept only as a Tcl comment.
                    if (!f.useDefault)
                        buff.append("ls::config  $sip_flow_ -UserFieldsEnabled " + f.userFieldsEn + "\n");
                    else
                        buff.append("##ls::config  $sip_flow_ -UserFieldsEnabled " + f.userFieldsEn + "\n");
                    for (int i = 0; i < f.pasteBuffers.length; i++) {
                        // Empty paste buffers are skipped. The array index becomes part of the
                        // flag name, so buffer 2 is written as -PasteBuffer2.
                        if (f.pasteBuffers[i].length() > 0) {
                            buff.append("ls::config $sip_flow_ -PasteBuffer" + i + " \"");
                            buff.append(XMLHandler.EscapeForTcl(f.pasteBuffers[i]) + "\"\n");
                        }
                    }
                    for (int i = 0; i < f.messages.size(); i++) {
                        P_SipFlow.Msg msg = f.messages.get(i);
                        // A message is patched only when its SDP or its headers differ from the
                        // default. msg.toTcl appends the config commands against the $sip_msg_
                        // handle fetched just before.
                        if (!msg.useDefaultSdp || !msg.useDefaultHeaders) {
                            buff.append("set sip_msg_ [ls::get $sip_flow_ -children-Message(" + i + ")]\n");
                            msg.toTcl(buff, "$sip_msg_");
                        }
                    }
                } else {
                    // The script branch works on the first child named after the key under $p_,
                    // which the ls::create written above has just made.
                    buff.append("### " + f.name);
                    buff.append("\n\nset sip_script_ [ls::get $p_ -children-" + key + "(0)]\n");
                    buff.append("ls::config $sip_script_ -UseDefault " + f.useDefault + "\n");
                    if (!f.useDefault) {
                        buff.append("ls::config  $sip_script_ -UserFieldsEnabled " + f.userFieldsEn + "\n");
                    }
                    for (int i = 0; i < f.pasteBuffers.length; i++) {
                        if (f.pasteBuffers[i].length() > 0) {
                            buff.append("ls::config $sip_script_ -PasteBuffer" + i + " \"");
                            buff.append(XMLHandler.EscapeForTcl(f.pasteBuffers[i]) + "\"\n");
                        }
                    }
                    // -Reset is written when reset is false, and also for any mode above
                    // MODE_SCRIPT whatever the reset value is.
                    if (!f.reset || f.mode > P_SipFlow.MODE_SCRIPT)
                        buff.append("ls::config $sip_script_ -Reset " + f.reset + "\n");
                    buff.append("ls::config $sip_script_ -Name \"" + f.name + "\"\n");
                    buff.append("ls::config $sip_script_ -Library " + f.library + "\n");
                    // For each step, the action is obtained from GetSipActionStep using the
                    // interface name and the action id, then attached as a Step child of the
                    // script.
                    for (P_SipFlow.Step step : f.steps) {
                        buff.append("\n\n##Get the Action: ");
                        buff.append(step.action.name);
                        buff.append("\nset step_ [ls::perform GetSipActionStep " + f.interfaceName);
                        buff.append(" " + step.actionId + "]\n");
                        buff.append("ls::config $sip_script_ -children-Step $step_\n");
                        //need to determine whether any Caller group members (ie, B) were used
                        //,in which case -SubIndex of Role object must be set
                        int numSubsPerGroup = 0;
                        {
                            // The result depends only on f.callerObjs, so it is the same for every
                            // step. It becomes 1 only when a caller named "B" has numSubsPerGroup
                            // above 1; a B caller with exactly 1 gives 0. If several B callers
                            // have a positive count, the last one decides.
                            for (int ci = 0; ci < f.callerObjs.size(); ++ci) {
                                P_SipFlow.Caller caller = f.callerObjs.get(ci);
                                if ("B".equals(caller.name)) {
                                    if (caller.numSubsPerGroup > 0) {
                                        numSubsPerGroup = caller.numSubsPerGroup > 1 ? 1 : 0;
                                    }
                                }
                            }
                        }
                        // AssignedCaller is written for every role. SubIndex is written only for
                        // caller "B" when the flag above is non-zero and subIndex is 0 or more.
                        // EndingSubIndex is added only for range actions whose end is not below
                        // the start.
                        for (int ri = 0; ri < step.roleObjs.size(); ++ri) {
                            P_SipFlow.Role role = step.roleObjs.get(ri);
                            buff.append("ls::config $step_.Role(" + ri + ") -AssignedCaller " + role.assignedCaller + "\n");
                            if ("B".equals(role.assignedCaller)) {
                                if (numSubsPerGroup != 0 && role.subIndex >= 0) {
                                    buff.append("ls::config $step_.Role(" + ri + ") -SubIndex " + role.subIndex + "\n");
                                    if (step.action.bAsRange) {
                                        if (role.endSubIndex >= role.subIndex) {
                                            buff.append("ls::config $step_.Role(" + ri + ") -EndingSubIndex " + role.endSubIndex + "\n");
                                        }
                                    }
                                }
                            }
                        }
                        // Per-step message overrides are emitted only when the flow does not use
                        // defaults. As in the flow branch, a message is written only when its SDP
                        // or headers are non-default.
                        if (!f.useDefault) {
                            for (int i = 0; i < step.action.messages.size(); i++) {
                                P_SipFlow.Msg msg = step.action.messages.get(i);
                                if (!msg.useDefaultSdp || !msg.useDefaultHeaders) {
                                    buff.append("set sip_msg_ [ls::get $step_.Action -children-Message(" + i + ")]\n");
                                    msg.toTcl(buff, "$sip_msg_");
                                }
                            }
                        }
                        // The emitted Tcl does an update-or-insert. It scans existing Property
                        // children for one whose Value0 matches; on a match it updates value1 and
                        // sets i to -1 before breaking. Otherwise the loop ends with i equal to
                        // num_props, which is 0 or more, so the final check creates a new
                        // Property.
                        for (int i = 0; i < step.action.properties.size(); i++) {
                            String[] prop = step.action.properties.get(i);
                            buff.append("## Update or Add " + prop[0] + " Property to the Action, check if exists already\n");
                            buff.append("set num_props [ls::determineChildrenListSize Property [ls::get $step_.Action -children-Property]]\n");
                            buff.append("for { set i 0} { $i < $num_props } {incr i} {\n");
                            buff.append("  if { [ls::get $step_.Action.Property($i) -Value0] == \"" + prop[0] + "\" } {\n");
                            buff.append("     ls::config $step_.Action.Property($i) -value1 \"" + TclUtil.EscapeForTcl(prop[1]) + "\"\n");
                            buff.append("     set i -1\n     break\n  }\n}\n");
                            buff.append("if { $i != -1 } { ls::create Property -under $step_.Action -value0 ");
                            buff.append(prop[0] + " -value1 \"");
                            buff.append(TclUtil.EscapeForTcl(prop[1]) + "\" }\n");
                        }
                        // Provisional actions are fetched by id alone, appended as Provisional
                        // children and numbered by their list position. Their roles set
                        // ParentPartyId. SubIndex is written for caller "B" only when subIndex is
                        // above 0, and this test does not consult the caller-group flag used for
                        // step roles.
                        for (int i = 0; i < step.action.provisionals.size(); i++) {
                            P_SipFlow.Action prov = step.action.provisionals.get(i);
                            buff.append("\n\n##Get the Provisional Action: " + prov.name);
                            buff.append("\nset prov_ [ls::perform GetSipActionStep ");
                            buff.append(prov.id + "]\n");
                            buff.append("ls::config $step_.Action -children-Provisional [ls::get $prov_ -children-Action]\n");
                            buff.append("ls::config $step_.Action.Provisional(" + i + ") -InsertionIndex " + prov.insertionIndex + "\n");
                            for (int j = 0; j < prov.roleObjs.size(); j++) {
                                P_SipFlow.Role role = prov.roleObjs.get(j);
                                buff.append("ls::config $step_.Action.Provisional(" + i + ").Role(" + j + ") -ParentPartyId " + role.assignedCaller + "\n");
                                if ("B".equals(role.assignedCaller)) {
                                    if (role.subIndex > 0) {
                                        buff.append("ls::config $step_.Action.Provisional(" + i + ").Role(" + j + ") -SubIndex " + role.subIndex + "\n");
                                        if (step.action.bAsRange) {
                                            if (role.endSubIndex >= role.subIndex) {
                                                buff.append("ls::config $step_.Action.Provisional(" + i + ").Role(" + j + ") -EndingSubIndex " + role.endSubIndex + "\n");
                                            }
                                        }
                                    }
                                }
                            }
                            // Every provisional message is written when the flow is not default.
                            // There is no check of its default SDP or header state.
                            if (!f.useDefault) {
                                for (int j = 0; j < prov.messages.size(); j++) {
                                    P_SipFlow.Msg msg = prov.messages.get(j);
                                    buff.append("set msg2_ [ls::get $step_.Action.Provisional(" + i + ") -children-Message(" + j + ")]\n");
                                    msg.toTcl(buff, "$msg2_");
                                }
                            }
                        }
                    }
                    // Callers are configured only after all steps are in place. Each one is
                    // addressed by its position in callerObjs after GenerateSipCallers has run.
                    buff.append("\n\n##Generate the proper set of Callers\n");
                    buff.append("ls::perform GenerateSipCallers $sip_script_\n");
                    for (int i = 0; i < f.callerObjs.size(); i++) {
                        P_SipFlow.Caller cal = f.callerObjs.get(i);
                        // Spec, NumCalls and Type are written for every caller. NumSubsPerCaller
                        // is added only for the caller named "B" when its count is positive.
                        buff.append("ls::config $sip_script_.Caller(" + i + ") -Spec \"");
                        buff.append(cal.spec + "\" -NumCalls ");
                        buff.append(cal.numCallGroups + " -Type ");
                        buff.append(cal.type);
                        if ("B".equals(cal.name) && cal.numSubsPerGroup > 0)
                            buff.append(" -NumSubsPerCaller " + cal.numSubsPerGroup);
                        buff.append(" \n");
                    }
                }
                buff.append("\n");
            } else if (value instanceof P_HttpFlow) {
                buff.append("-HttpFlow-" + key);
                buff.append(many_);
                buff.append(";" + stepCount);
                P_HttpFlow f = (P_HttpFlow) value;
                if (f.id == 999) {
                    buff.append("\n\n##Get the default flow\nset http_flow_ [ls::perform GetDefaultHttpFlow ");
                    buff.append(f.interfaceName + " " + f.id + " " + key + " $p_ ]\n");
                    buff.append("ls::config $http_flow_ -UseDefault " + f.useDefault + "\n");
                    for (int i = 0; i < f.messages.size(); i++) {
                        P_HttpFlow.Msg msg = f.messages.get(i);
                        // In the default-flow form only header overrides trigger a message patch.
                        // In the script form below, a non-default body or non-default headers
                        // trigger it.
                        if (!msg.useDefaultHeaders) {
                            buff.append("set http_msg_ [ls::get $http_flow_ -children-Message(" + i + ")]\n");
                            msg.toTcl(buff, "$http_msg_");
                        }
                    }
                } else {
                    buff.append("### " + f.name);
                    buff.append("\n\nset http_script_ [ls::get $p_ -children-" + key + "(0)]\n");
                    buff.append("ls::config $http_script_ -UseDefault " + f.useDefault + "\n");
                    buff.append("ls::config $http_script_ -Name \"" + f.name + "\"\n");
                    buff.append("ls::config $http_script_ -Library " + f.library + "\n");
                    for (P_HttpFlow.Step step : f.steps) {
                        buff.append("\n\n##Get the Action: ");
                        buff.append(step.action.name);
                        buff.append("\nset step_ [ls::perform GetHttpActionStep " + f.interfaceName);
                        buff.append(" " + step.actionId + "]\n");
                        buff.append("ls::config $http_script_ -children-Step $step_\n");
                        if (!f.useDefault) {
                            for (int i = 0; i < step.action.messages.size(); i++) {
                                P_HttpFlow.Msg msg = step.action.messages.get(i);
                                if (!msg.useDefaultBody || !msg.useDefaultHeaders) {
                                    buff.append("set http_msg_ [ls::get $step_.Action -children-Message(" + i + ")]\n");
                                    msg.toTcl(buff, "$http_msg_");
                                }
                            }
                        }
                        // Same update-or-insert Tcl for action properties as in the SIP branch:
                        // update value1 of a Property whose Value0 matches, otherwise create a new
                        // one.
                        for (int i = 0; i < step.action.properties.size(); i++) {
                            String[] prop = step.action.properties.get(i);
                            buff.append("## Update or Add " + prop[0] + " Property to the Action, check if exists already\n");
                            buff.append("set num_props [ls::determineChildrenListSize Property [ls::get $step_.Action -children-Property]]\n");
                            buff.append("for { set i 0} { $i < $num_props } {incr i} {\n");
                            buff.append("  if { [ls::get $step_.Action.Property($i) -Value0] == \"" + prop[0] + "\" } {\n");
                            buff.append("     ls::config $step_.Action.Property($i) -value1 \"" + TclUtil.EscapeForTcl(prop[1]) + "\"\n");
                            buff.append("     set i -1\n     break\n  }\n}\n");
                            buff.append("if { $i != -1 } { ls::create Property -under $step_.Action -value0 ");
                            buff.append(prop[0] + " -value1 \"");
                            buff.append(TclUtil.EscapeForTcl(prop[1]) + "\" }\n");
                        }
                    }
                }
                buff.append("\n");
            } else if (value instanceof P_Array) {
                buff.append("-Array-" + key);
                buff.append(many_);
                buff.append(";" + stepCount + "\n");
                P_Array ar = (P_Array) value;
                for (int i = 0; i < ar.array.size(); i++) {
                    buff.append("ls::create ArrayItem -under $p_.");
                    buff.append(key);
                    buff.append(" -Value \"");
                    buff.append(XMLHandler.EscapeForTcl(ar.array.get(i).toString()));
                    buff.append("\"\n");
                }
            } else if (value instanceof P_TestDataFile) {
                buff.append("-TestDataFile-" + key);
                buff.append(many_);
                P_TestDataFile file = (P_TestDataFile) value;
                buff.append("-Library ");
                buff.append(file.library);
                buff.append(" -Name \"");
                buff.append(XMLHandler.EscapeForTcl(file.filename));
                buff.append("\";" + stepCount + "\n");
            } else if (value instanceof P_MessageEditor) {
                buff.append("-MessageEditor-" + key);
                buff.append(many_);
                P_MessageEditor file = (P_MessageEditor) value;
                buff.append("-Library ");
                buff.append(file.library);
                buff.append(" -Name \"");
                buff.append(XMLHandler.EscapeForTcl(file.name));
                buff.append("\";" + stepCount + "\n");
            } else if (value instanceof P_WifiNode) {
                buff.append("-WifiNode-" + key);
                buff.append(many_);
                buff.append(";" + stepCount);
                P_WifiNode node = (P_WifiNode) value;
                for (int i = 0; i < node.list.size(); i++) {
                    buff.append("\nls::create WifiConfig -under $p_.");
                    buff.append(key);
                    P_WifiNode.WifiConfig cfg = node.list.get(i);
                    buff.append(" -Id ");
                    buff.append(cfg.id);
                    // Names shorter than 4 characters are replaced by WifiPhy.GetName for the
                    // config's id. For example, a name "ab" is written as the name looked up from
                    // its id.
                    buff.append(" -Name ");
                    if (cfg.name.length() < 4)
                        buff.append(WifiPhy.GetName(cfg.id.intValue()));
                    else
                        buff.append(cfg.name);
                    buff.append(" -A1 ");
                    buff.append(cfg.ant1Mode);
                    buff.append(" -A2 ");
                    buff.append(cfg.ant2Mode);
                    buff.append(" -A3 ");
                    buff.append(cfg.ant3Mode);
                    buff.append(" -A4 ");
                    buff.append(cfg.ant4Mode);
                    buff.append(" -Band ");
                    buff.append(cfg.band);
                    buff.append(" -Bw ");
                    buff.append(cfg.bw);
                    buff.append(" -Pwr ");
                    buff.append(cfg.pwrLvl);
                    buff.append(" -Type ");
                    buff.append(cfg.type);
                    buff.append(" -Mcs ");
                    buff.append(cfg.mcsIndex);
                    buff.append(" -Gi ");
                    buff.append(cfg.gi);
                    buff.append("\n");
                }
                buff.append("\n");
            } else if (value instanceof P_LibraryItemInfo) {
                buff.append("-LibraryItemInfo-" + key);
                buff.append(many_);
                P_LibraryItemInfo file = (P_LibraryItemInfo) value;
                buff.append("-library " + file.library);
                buff.append(" -Name \"");
                buff.append(XMLHandler.EscapeForTcl(file.name));
                buff.append("\";" + stepCount + "\n");
            } else if (value instanceof P_SimClient) {
                buff.append("-SimClient-" + key);
                buff.append(many_);
                P_SimClient file = (P_SimClient) value;
                buff.append("-Name \"");
                buff.append(XMLHandler.EscapeForTcl(file.arrayName));
                buff.append("\"");
                buff.append(" -Slot ");
                buff.append(file.slot);
                buff.append(";" + stepCount + "\n");
            } else {
                buff.append("# UNSUPPORTED TYPE  ");
                buff.append(key);
                buff.append(many_);
                buff.append("-Value \"");
                buff.append(XMLHandler.EscapeForTcl(value.toString()));
                buff.append("\";" + stepCount + "\n");
            }
        }
    }

    /**
     * Returns a single pair named "children" whose list maps every key to a handle. Values that
     * already implement TclAccess are passed through as they are. Every other value, null
     * included, is wrapped in a new ParamTclAccess, and a null value then reports Class Null.
     */
    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil Global = new TclUtil();
        TclUtil tmp = new TclUtil();
        for (Object o : params.entrySet()) {
            Map.Entry me = (Map.Entry) o;
            if (me.getValue() instanceof TclAccess) {
                tmp.add((String) me.getKey(), me.getValue());
            } else {
                tmp.add((String) me.getKey(), new ParamTclAccess((String) me.getKey(), me.getValue()));
            }
        }
        Global.add(TclUtil.CreatePair("children", tmp.getList()));
        return Global.getList();
    }


    /**
     * Only "children" and "children-<name>" are readable here. The prefix test is
     * case-insensitive, but the child name is parsed from the original ref.name, so the lookup in
     * params is case-sensitive.
     */
    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        String which = ref.name.toLowerCase();
        if (which.equals("children") || which.startsWith(("children-"))) {
            String child = TclUtil.ParseChild(ref.name);
            if (child.length() > 0) {
                Object value = params.get(child);
                if (value != null) {
                    // With an index of 0 or more, a single pair is returned. With a negative
                    // index, a one-entry list is built, matching the list shape of the
                    // all-children form.
                    if (ref.index >= 0) {
                        if (value instanceof TclAccess) {
                            return TclUtil.CreatePair(child, value);
                        }
                        return TclUtil.CreatePair(child, new ParamTclAccess(child, value));
                    } else {
                        TclUtil tmp = new TclUtil();
                        if (value instanceof TclAccess)
                            tmp.add(child, value);
                        else
                            tmp.add(child, new ParamTclAccess(child, value));
                        return tmp.getList();
                    }
                } else {
                    // containsKey tells a key explicitly set to null apart from an absent one, so
                    // each case gets its own message.
                    if (params.containsKey(child)) {
                        throw TclUtil.GenericException("Child " + child + " of Parameters is invalid, set to NULL, delete then re-add it");
                    } else {
                        throw TclUtil.UnknownChild("Parameters", child);
                    }
                }
            } else {
                // A bare "children" lists every entry, wrapping non-TclAccess values the same way
                // as getAllAttributes.
                TclUtil tmp = new TclUtil();
                for (Object o : params.entrySet()) {
                    Map.Entry me = (Map.Entry) o;
                    if (me.getValue() instanceof TclAccess) {
                        tmp.add(me.getKey().toString(), me.getValue());
                    } else {
                        tmp.add(me.getKey().toString(), new ParamTclAccess(me.getKey().toString(), me.getValue()));
                    }
                }
                return tmp.getList();
            }
        }
        throw TclUtil.UnknownAttribute("Parameters", which);
    }

    /**
     * Only the first path element is used, and its index is ignored. The value itself is returned
     * when it is TclAccess; otherwise a fresh wrapper is built on each call.
     */
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException {
        TclUtil.DisplayTrace(path);
        TclJavaObjectRef ref = path.get(0);
        String child = ref.name;
        Object value = params.get(child);
        if (value != null) {
            if (value instanceof TclAccess) {
                return (TclAccess) value;
            }
            return new ParamTclAccess(ref.name, value);
        } else {
            if (params.containsKey(child)) {
                throw TclUtil.GenericException("Child " + child + " of Parameters is invalid, set to NULL, delete then re-add it");
            } else {
                throw TclUtil.UnknownChild("Parameters", child);
            }
        }
    }

    /**
     * Parameters has no writable attributes, so every name is rejected.
     */
    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
        throw TclUtil.UnknownWritableAttribute("Parameters", ref.name.toLowerCase());
    }

    /**
     * Matches the exact key. containsKey lets a key mapped to null be removed too.
     */
    @Override
    public void deleteChild(TclJavaObjectRef ref) throws TclException {
        String child = ref.name;
        if (params.containsKey(child)) {
            params.remove(child);
        } else {
            throw TclUtil.UndeletableChild("Parameters", child);
        }
    }

    /**
     * Parses names of the form "-Class-Name". For example, "-TestNode-Client" yields class
     * "TestNode" and key "Client". "-Foo" has no second dash, so the class is "Foo" and the key
     * stays "-Foo". "Port" with no leading dash creates a plain string parameter.
     */
    @Override
    public TclAccess create(String name, TclObject... optional) throws TclException {
        String cls = "";
        if (name.startsWith("-")) {
            cls = name.substring(1);
            int sep = cls.indexOf("-");
            if (sep > 0) {
                name = cls.substring(sep + 1);
                cls = cls.substring(0, sep);
            }
        }
        String originalCls = cls;
        cls = cls.toLowerCase();
        // Creation is refused only when the key holds a non-null value. A key mapped to null is
        // overwritten.
        if (params.get(name) == null) {
            // With no class given, the new parameter is an empty string, which the accessors
            // report as Class Basic.
            Object newObj = "";
            if (cls.length() > 0) {
                // Class names match case-insensitively. The error below quotes the caller's
                // original spelling, and it is thrown before anything is put into the map.
                if ("testnode".equals(cls)) {
                    newObj = new P_TestNode();
                } else if ("sut".equals(cls)) {
                    newObj = new P_SUT("");
                } else if ("wirelessnode".equals(cls)) {
                    newObj = new P_WirelessNode("");
                } else if ("longhex".equals(cls)) {
                    newObj = new P_LongHex("0");
                } else if ("dmf".equals(cls)) {
                    newObj = new P_DMF(new P_DMF.Pair[]{});
                } else if ("vsa".equals(cls)) {
                    newObj = new P_VSA(new ArrayList<>());
                } else if ("array".equals(cls)) {
                    newObj = new P_Array(new ArrayList<>());
                } else if ("testdatafile".equals(cls)) {
                    newObj = new P_TestDataFile(0, "");
                } else if ("messageeditor".equals(cls)) {
                    newObj = new P_MessageEditor();
                } else if ("sipflow".equals(cls)) {
                    newObj = new P_SipFlow();
                } else if ("httpflow".equals(cls)) {
                    newObj = new P_HttpFlow();
                } else if ("wifinode".equals(cls)) {
                    newObj = new P_WifiNode();
                } else if ("libraryiteminfo".equals(cls)) {
                    newObj = new P_LibraryItemInfo();
                } else if ("simclient".equals(cls)) {
                    newObj = new P_SimClient("", "");
                } else {
                    throw TclUtil.GenericException("Invalid TC Parameter Class: " + originalCls);
                }
            }
            // The new value is stored before the handle is returned. Types that implement
            // TclAccess are returned directly; others get a ParamTclAccess wrapper.
            params.put(name, newObj);
            if (newObj instanceof TclAccess) {
                return (TclAccess) newObj;
            } else {
                return new ParamTclAccess(name, newObj);
            }
        } else
            throw TclUtil.GenericException("Member " + name + " already exists");
    }

    /**
     * A DMF row stores its role as an index into ROLES, and role 0 is Default. TRANSPORTS lists
     * the values the Row handle accepts for PreferredTransport.
     */
    public static final String[] ROLES = {"Default", "Client", "Server"};
    public static final String[] TRANSPORTS = {"Any", "IPv4", "IPv6"};

    /**
     * Handle on a single row of one instance group of the DMF parameter stored under name. Each
     * call re-reads the map and indexes aData[index].rows[rowIndex] directly.
     */
    public class RowTclAccess extends TclAccessBase {
        /**
         * Map key of the DMF parameter, not the handle's Tcl name, which is "Row".
         */
        final String name;
        final int index;
        final int rowIndex;
        /**
         * Set once from rowIndex. Row 0 describes the group's mainflow; every later row describes
         * a subflow.
         */
        final String instanceType;
        Object param;

        /**
         * The range check runs against the value currently in params, which replaces the param
         * argument before the check. It throws for a non-DMF value, and for a group or row index
         * outside the current arrays.
         */
        RowTclAccess(String name, int groupIndex, int rowIndex, Object param) throws TclException {
            super("Row");
            this.name = name;
            this.index = groupIndex;
            this.rowIndex = rowIndex;
            if (this.rowIndex == 0)
                this.instanceType = "Mainflow";
            else
                this.instanceType = "Subflow";
            this.param = param;
            this.param = params.get(this.name);
            if (this.param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) this.param;
                if (this.index < 0 || this.index >= dmf.aData.length || this.rowIndex < 0 || this.rowIndex >= dmf.aData[this.index].rows.length) {
                    throw TclUtil.GenericException("No Row at index: " + this.rowIndex + " of InstancesAssignements index " + this.index);
                }
            } else {
                throw TclUtil.GenericException("Not a Row");
            }
        }

        /**
         * Indexes were checked only in the constructor. These accessors index the arrays directly
         * with the stored values.
         */
        @Override
        public TclObject getAllAttributes() throws TclException {
            this.param = params.get(name);
            TclUtil tmp = new TclUtil();
            if (this.param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) this.param;
                P_DMF.Row row = dmf.aData[index].rows[rowIndex];
                P_DMF.Pair mainFlow = dmf.aData[index].mainflow;
                // Row r above 0 takes its library and name from subflows[r - 1]. This is why rows
                // and subflows are offset by one.
                if (rowIndex > 0)
                    mainFlow = dmf.aData[index].subflows[rowIndex - 1];
                // Index is the row's position counted across all groups. For example, groups with
                // 2 and 3 rows put group 1, row 1 at 2 + 1 = 3.
                int flatIndex = 0;
                for (int i = 0; i < index; i++) {
                    flatIndex += dmf.aData[i].rows.length;
                }
                flatIndex += rowIndex;
                tmp.add("ClientPort", row.clientPort);
                tmp.add("Context", row.context);
                tmp.add("DmfLibrary", mainFlow.library);
                tmp.add("DmfName", mainFlow.name);
                tmp.add("DmfType", instanceType);
                tmp.add("Index", flatIndex);
                tmp.add("Node", row.node);
                tmp.add("OverridePort", row.overridePort);
                tmp.add("PreferredTransport", row.transport);
                // Role is reported by its ROLES name when in range. Otherwise the raw number is
                // reported.
                if (row.role >= 0 && row.role < ROLES.length)
                    tmp.add("Role", ROLES[row.role]);
                else
                    tmp.add("Role", row.role);
                tmp.add("RatingGroup", row.ratingGroup);
                tmp.add("ServiceID", row.serviceId);
                return tmp.getList();
            } else
                throw TclUtil.GenericException("Invalid Handle");
        }

        /**
         * Attribute names are matched case-insensitively. An unknown name and a non-DMF value both
         * end in the same "Invalid Handle" error.
         */
        @Override
        public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
            this.param = params.get(name);
            String attr = ref.name.toLowerCase();
            if (this.param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) this.param;
                P_DMF.Row row = dmf.aData[index].rows[rowIndex];
                P_DMF.Pair mainFlow = dmf.aData[index].mainflow;
                if (attr.equals("children") || attr.startsWith(("children-"))) {
                    throw TclUtil.NoChildrenMsg(tclName);
                } else if (attr.equals("node")) {
                    return TclUtil.CreatePair("Node", row.node);
                } else if (attr.equals("context")) {
                    return TclUtil.CreatePair("Context", row.context);
                } else if (attr.equals("dmflibrary")) {
                    // As in getAllAttributes, rows after the first read library and name from the
                    // subflow one position earlier.
                    if (rowIndex > 0)
                        mainFlow = dmf.aData[index].subflows[rowIndex - 1];
                    return TclUtil.CreatePair("DmfLibrary", mainFlow.library);
                } else if (attr.equals("dmfname")) {
                    if (rowIndex > 0)
                        mainFlow = dmf.aData[index].subflows[rowIndex - 1];
                    return TclUtil.CreatePair("DmfName", mainFlow.name);
                } else if (attr.equals("dmftype")) {
                    return TclUtil.CreatePair("DmfType", instanceType);
                } else if (attr.equals("index")) {
                    int flatIndex = 0;
                    for (int i = 0; i < index; i++) {
                        flatIndex += dmf.aData[i].rows.length;
                    }
                    flatIndex += rowIndex;
                    return TclUtil.CreatePair("Index", flatIndex);
                } else if (attr.equals("overrideport")) {
                    return TclUtil.CreatePair("OverridePort", row.overridePort);
                } else if (attr.equals("clientport")) {
                    return TclUtil.CreatePair("ClientPort", row.clientPort);
                } else if (attr.equals("role")) {
                    if (row.role >= 0 && row.role < ROLES.length)
                        return TclUtil.CreatePair("Role", ROLES[row.role]);
                    else
                        return TclUtil.CreatePair("Role", row.role);
                } else if (attr.equals("preferredtransport")) {
                    return TclUtil.CreatePair("PreferredTransport", row.transport);
                } else if (attr.equals("ratinggroup")) {
                    return TclUtil.CreatePair("RatingGroup", row.ratingGroup);
                } else if (attr.equals("serviceid")) {
                    return TclUtil.CreatePair("ServiceID", row.serviceId);
                }
            }
            throw TclUtil.GenericException("Invalid Handle");
        }

        /**
         * All current row fields are copied into locals, one is replaced after parsing and a range
         * check, and the row is then rebuilt as a whole new P_DMF.Row instead of being edited in
         * place.
         */
        @Override
        public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
            this.param = params.get(name);
            if (this.param instanceof P_DMF) {
                String attr = ref.name.toLowerCase();
                P_DMF dmf = (P_DMF) this.param;
                P_DMF.Row row = dmf.aData[index].rows[rowIndex];
                int node = row.node;
                int clientPort = row.clientPort;
                int context = row.context;
                int role = row.role;
                String transport = row.transport;
                boolean overrideport = row.overridePort;
                long serviceId = row.serviceId;
                long ratingGroup = row.ratingGroup;
                // Accepted ranges: Node from -1 up, Context from 0 up, ClientPort 0 to 65535,
                // RatingGroup and ServiceID 0 to MAX_UINT32. Role and transport are matched
                // against ROLES and TRANSPORTS, and role is stored as the matched index.
                if (attr.equals("node")) {
                    node = TclUtil.ParseInt(value);
                    TclUtil.CheckRange("Node", node, -1L, null);
                } else if (attr.equals("preferredtransport")) {
                    transport = TclUtil.CheckRange("PreferredTransport", value.toString(), TRANSPORTS);
                } else if (attr.equals("context")) {
                    context = TclUtil.ParseInt(value);
                    TclUtil.CheckRange("Context", context, 0L, null);
                } else if (attr.equals("clientport")) {
                    clientPort = TclUtil.ParseInt(value);
                    TclUtil.CheckRange("ClientPort", clientPort, 0L, 65535L);
                } else if (attr.equals("role")) {
                    role = TclUtil.CheckRangeAsInt("Role", value.toString(), ROLES);
                } else if (attr.equals("overrideport")) {
                    overrideport = TclUtil.ParseBoolean(value);
                } else if (attr.equals("ratinggroup")) {
                    ratingGroup = TclUtil.ParseLong(value);
                    TclUtil.CheckRange("RatingGroup", ratingGroup, 0L, LongTextField.MAX_UINT32);
                } else if (attr.equals("serviceid")) {
                    serviceId = TclUtil.ParseLong(value);
                    TclUtil.CheckRange("ServiceID", serviceId, 0L, LongTextField.MAX_UINT32);
                } else if (attr.equals("dmflibrary") || attr.equals("dmfname")) {
                    // Library and name are read-only through a row handle. The error directs
                    // callers to the ModifyDmfMainflow function.
                    throw TclUtil.UnknownWritableAttribute("Row, use ModifyDmfMainflow function", ref.name);
                } else {
                    throw TclUtil.UnknownWritableAttribute("Row", ref.name);
                }
                // The constructor takes the fields in this order: node, context, transport,
                // overridePort, clientPort, role, ratingGroup, serviceId. This differs from the
                // order the locals are declared in.
                dmf.aData[index].rows[rowIndex] = new P_DMF.Row(node, context, transport, overrideport, clientPort, role, ratingGroup, serviceId);
                return;
            }
            throw TclUtil.GenericException("Invalid Handle");
        }
    }

    /**
     * Handle on aData[groupIndex] of the DMF parameter stored under name. It exposes rate, mix
     * type and start-paused state, plus one Row child per row.
     */
    public class InstanceGroupTclAccess extends TclAccessBase {
        final String name;
        final int groupIndex;
        Object param;

        /**
         * Unlike RowTclAccess, the constructor validates against the param argument itself, not
         * the map. It throws NoChildAt when groupIndex lies outside aData.
         */
        InstanceGroupTclAccess(String name, int groupIndex, Object param) throws TclException {
            super("InstanceGroup");
            this.name = name;
            this.groupIndex = groupIndex;
            this.param = param;
            if (this.param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) this.param;
                if (this.groupIndex < 0 || this.groupIndex >= dmf.aData.length) {
                    throw TclUtil.NoChildAt("InstanceGroup", this.groupIndex);
                }
            } else {
                throw TclUtil.GenericException("Not an InstanceGroup");
            }
        }

        /**
         * StartPaused is listed only for the stored values 1 and 2. Children are named Row0, Row1
         * and so on, and each RowTclAccess constructor re-checks its indexes.
         */
        @Override
        public TclObject getAllAttributes() throws TclException {
            this.param = params.get(name);
            TclUtil tmp = new TclUtil();
            if (this.param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) this.param;
                tmp.add("MixType", dmf.aData[groupIndex].mixType);
                tmp.add("Rate", dmf.aData[groupIndex].rate);
                if (dmf.aData[groupIndex].startPaused == 1)
                    tmp.add("StartPaused", false);
                else if (dmf.aData[groupIndex].startPaused == 2)
                    tmp.add("StartPaused", true);
                TclUtil tmp2 = new TclUtil();
                for (int i = 0; i < dmf.aData[groupIndex].rows.length; i++) {
                    tmp2.add("Row" + i, new RowTclAccess(name, groupIndex, i, this.param));
                }
                tmp.add(TclUtil.CreatePair("children", tmp2.getList()));
                return tmp.getList();
            } else
                throw TclUtil.GenericException("Invalid Handle");
        }

        /**
         * A "children-row..." request is matched by prefix. A negative index lists every row, an
         * index inside the row count returns one pair, and a larger index fails with NoChildAt.
         */
        @Override
        public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
            this.param = params.get(name);
            String attr = ref.name.toLowerCase();
            if (this.param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) this.param;
                if (attr.equals("children") || attr.startsWith(("children-"))) {
                    String which = TclUtil.ParseChild(attr);
                    if (which.length() > 0) {
                        if (which.startsWith("row")) {
                            if (ref.index < 0) {
                                TclUtil tmp = new TclUtil();
                                for (int i = 0; i < dmf.aData[groupIndex].rows.length; i++) {
                                    tmp.add("Row" + i, new RowTclAccess(name, groupIndex, i, this.param));
                                }
                                return tmp.getList();
                            } else if (ref.index < dmf.aData[groupIndex].rows.length) {
                                return TclUtil.CreatePair("Row", new RowTclAccess(name, groupIndex, ref.index, this.param));
                            } else {
                                throw TclUtil.NoChildAt("Row", ref.index);
                            }
                        } else
                            throw TclUtil.UnknownChild(tclName, which);
                    } else {
                        TclUtil tmp = new TclUtil();
                        for (int i = 0; i < dmf.aData[groupIndex].rows.length; i++) {
                            tmp.add("Row" + i, new RowTclAccess(name, groupIndex, i, this.param));
                        }
                        return tmp.getList();
                    }
                } else if (attr.equals("mixtype")) {
                    return TclUtil.CreatePair("MixType", dmf.aData[groupIndex].mixType);
                } else if (attr.equals("rate")) {
                    return TclUtil.CreatePair("Rate", dmf.aData[groupIndex].rate);
                } else if (attr.equals("startpaused")) {
                    // The stored code maps to text: 1 is "false", 2 is "true", and anything else
                    // is the empty string.
                    switch (dmf.aData[groupIndex].startPaused) {
                        case 1:
                            return TclUtil.CreatePair("StartPaused", "false");
                        case 2:
                            return TclUtil.CreatePair("StartPaused", "true");
                        default:
                            return TclUtil.CreatePair("StartPaused", "");
                    }
                }
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        /**
         * A negative index is clamped to 0, so "Row" with no index gives row 0. Only the child
         * name "row" is recognised, and the Row constructor rejects an index past the end.
         */
        @Override
        public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException {
            TclUtil.DisplayTrace(path);
            TclJavaObjectRef ref = path.get(0);
            String child = ref.name.toLowerCase();
            int instance = ref.index;
            if (instance <= 0)
                instance = 0;
            // Re-reads the map so the null check and type check see the current value. A missing
            // key is reported as a missing -Dmf- parameter.
            this.param = params.get(this.name);
            if (this.param != null) {
                if (this.param instanceof P_DMF) {
                    if (child.equals("row")) {
                        return new RowTclAccess(name, groupIndex, instance, this.param);
                    }
                }
                throw TclUtil.UnknownChild(tclName, child);
            } else {
                throw TclUtil.GenericException("-Dmf-Parameter not found");
            }
        }

        /**
         * Rate is parsed as a float and must lie between 0 and 1000. Mix type is stored as given,
         * with no check.
         */
        @Override
        public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
            this.param = params.get(name);
            if (this.param instanceof P_DMF) {
                String attr = ref.name.toLowerCase();
                P_DMF dmf = (P_DMF) this.param;
                P_DMF.AData data = dmf.aData[groupIndex];
                if (attr.equals("rate")) {
                    data.rate = TclUtil.ParseFloat(value);
                    if (data.rate < 0 || data.rate > 1000)
                        throw TclUtil.GenericException(Strings.GTEandLTE(name, "0.0", String.valueOf(1000.0f)));
                } else if (attr.equals("mixtype")) {
                    data.mixType = value.toString();
                } else if (attr.equals("startpaused")) {
                    // Matching is case-insensitive: "true" stores 2, "false" stores 1, and "" or
                    // "default" stores 0. Any other text is rejected.
                    if ("true".equalsIgnoreCase(value.toString()))
                        data.startPaused = 2;
                    else if ("false".equalsIgnoreCase(value.toString()))
                        data.startPaused = 1;
                    else if ("".equals(value.toString()) || "default".equalsIgnoreCase(value.toString()))
                        data.startPaused = 0;
                    else
                        throw TclUtil.GenericException("StartPaused must be true or false or default");
                } else
                    throw TclUtil.UnknownWritableAttribute(tclName, attr);
            }
        }
    }

    /**
     * Wraps one map entry as a Tcl object. Its tclName is the map key and all state is read back
     * from params. The type of the stored value decides which attributes and children exist.
     */
    public class ParamTclAccess extends TclAccessBase {
        /**
         * Refreshed from the map at the start of each accessor. MainflowTclAccess also assigns it
         * in its constructor and accessors.
         */
        Object param;

        ParamTclAccess(String name, Object param) {
            super(name);
            this.param = param;
        }

        /**
         * Reads the live map value, not the cached param field.
         */
        public Object getParameter() {
            return params.get(tclName);
        }

        /**
         * Replaces the map entry under this handle's key. Other handles on the same key see the
         * new value on their next call.
         */
        public void setParameter(Object param) {
            params.put(tclName, param);
        }

        @Override
        public TclObject getAllAttributes() throws TclException {

            // Reports by type. null gives Class Null. A String gives Class Basic with its value. A
            // DMF gives its set flags with Mainflow and InstanceGroup children. A VSA gives
            // IsGeneric with AttrInfo children, plus Variable children only when generic. Any
            // other type gives its Java class name and toString value.
            param = params.get(tclName);
            TclUtil tmp = new TclUtil();
            if (param == null) {
                tmp.add("Class", "Null");
            } else if (param instanceof String) {
                tmp.add("Class", "Basic");
                tmp.add("Value", (String) param);
            } else if (param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) param;
                tmp.add("Class", "Dmf");
                if (dmf.httpStats != null)
                    tmp.add("HttpStats", dmf.httpStats.booleanValue());
                if (dmf.strictPause != null)
                    tmp.add("StrictPause", dmf.strictPause.booleanValue());
                if (dmf.udpEstStats != null)
                    tmp.add("UdpEstStats", dmf.udpEstStats.booleanValue());
                TclUtil tmp2 = new TclUtil();
                for (int i = 0; i < dmf.list.length; i++) {
                    tmp2.add("Mainflow" + i, new MainflowTclAccess(i, dmf));
                }
                for (int i = 0; i < dmf.aData.length; i++) {
                    tmp2.add("InstanceGroup" + i, new InstanceGroupTclAccess(tclName, i, dmf));
                }
                tmp.add(TclUtil.CreatePair("children", tmp2.getList()));
            } else if (param instanceof P_VSA) {
                P_VSA con = (P_VSA) param;
                tmp.add("Class", "Vsa");
                tmp.add("IsGeneric", con.isGeneric);
                TclUtil tmp2 = new TclUtil();
                for (int i = 0; i < con.vsas.size(); i++) {
                    tmp2.add("AttrInfo" + i, con.vsas.get(i));
                }
                if (con.isGeneric) {
                    for (int i = 0; i < con.variables.length; i++) {
                        tmp2.add("Variable" + i, new AvpVariableTclAccess(tclName, i, param));
                    }
                }
                tmp.add(TclUtil.CreatePair("children", tmp2.getList()));
            } else {
                tmp.add("Class", param.getClass().getName());
                tmp.add("Value", param.toString());
            }
            return tmp.getList();
        }

        /**
         * Children requests are handled first for every value type. Any name not matched for the
         * current type falls through to UnknownAttribute; this includes a DMF flag whose Boolean
         * is null.
         */
        @Override
        public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
            param = params.get(tclName);
            String attr = ref.name.toLowerCase();
            if (param != null) {
                if (attr.equals("children") || attr.startsWith("children-")) {
                    String which = TclUtil.ParseChild(attr);
                    if (which.length() > 0) {
                        return getChild(param, which, ref.index);
                    } else {
                        return getAllChildren(param);
                    }
                } else if (param instanceof String) {
                    if (attr.equals("value")) {
                        return TclUtil.CreatePair("Value", (String) param);
                    } else if (attr.equals("class")) {
                        return TclUtil.CreatePair("Class", "Basic");
                    }
                } else if (param instanceof P_DMF) {
                    if (attr.equals("class")) {
                        return TclUtil.CreatePair("Class", "Dmf");
                    } else if (attr.equals("httpstats")) {
                        if (((P_DMF) param).httpStats != null)
                            return TclUtil.CreatePair("HttpStats", ((P_DMF) param).httpStats.booleanValue());
                    } else if (attr.equals("strictpause")) {
                        if (((P_DMF) param).strictPause != null)
                            return TclUtil.CreatePair("StrictPause", ((P_DMF) param).strictPause.booleanValue());
                    } else if (attr.equals("udpeststats")) {
                        if (((P_DMF) param).udpEstStats != null)
                            return TclUtil.CreatePair("UdpEstStats", ((P_DMF) param).udpEstStats.booleanValue());
                    }
                } else if (param instanceof P_VSA) {
                    if (attr.equals("class")) {
                        return TclUtil.CreatePair("Class", "Vsa");
                    } else if (attr.equals("isgeneric")) {
                        return TclUtil.CreatePair("IsGeneric", ((P_VSA) param).isGeneric);
                    }
                } else {
                    if (attr.equals("value")) {
                        return TclUtil.CreatePair("Value", param.toString());
                    } else if (attr.equals("class")) {
                        return TclUtil.CreatePair("Class", param.getClass().getName());
                    }
                }
                throw TclUtil.UnknownAttribute(tclName, attr);
            } else {
                throw TclUtil.GenericException("Parameter, " + tclName + " not found in test case");
            }
        }

        /**
         * Only DMF, VSA and WifiNode values have children. DMF lists mainflows before instance
         * groups, and VSA lists variables only when isGeneric is set.
         */
        private TclObject getAllChildren(Object pp) throws TclException {
            if (pp instanceof P_DMF) {
                P_DMF dmf = (P_DMF) pp;
                TclUtil tmp = new TclUtil();
                for (int i = 0; i < dmf.list.length; i++) {
                    tmp.add("Mainflow" + i, new MainflowTclAccess(i, dmf));
                }
                for (int i = 0; i < dmf.aData.length; i++) {
                    tmp.add("InstanceGroup" + i, new InstanceGroupTclAccess(tclName, i, dmf));
                }
                return tmp.getList();
            } else if (pp instanceof P_VSA) {
                P_VSA con = (P_VSA) pp;
                TclUtil tmp = new TclUtil();
                for (int i = 0; i < con.vsas.size(); i++) {
                    tmp.add("AttrInfo" + i, con.vsas.get(i));
                }
                if (con.isGeneric) {
                    for (int i = 0; i < con.variables.length; i++) {
                        tmp.add("Variable" + i, new AvpVariableTclAccess(tclName, i, pp));
                    }
                }
                return tmp.getList();
            } else if (pp instanceof P_WifiNode) {
                P_WifiNode node = (P_WifiNode) pp;
                return TclUtil.GetChildren("WifiConfig", -1, node.list);
            }
            throw TclUtil.NoChildrenMsg(tclName);
        }

        /**
         * Child names are matched by prefix, so "mainflows" matches "mainflow". A negative
         * instance returns every child, and an index past the end fails with NoChildAt. A known
         * type with an unmatched name reaches UnknownChild.
         */
        private TclObject getChild(Object pp, String which, int instance) throws TclException {
            if (pp instanceof P_DMF) {
                P_DMF dmf = (P_DMF) pp;
                if (which.startsWith("mainflow")) {
                    if (instance < 0) {
                        TclUtil tmp = new TclUtil();
                        for (int i = 0; i < dmf.list.length; i++) {
                            tmp.add("Mainflow" + i, new MainflowTclAccess(i, dmf));
                        }
                        return tmp.getList();
                    } else if (instance < dmf.list.length) {
                        return TclUtil.CreatePair("Mainflow" + instance, new MainflowTclAccess(instance, dmf));
                    } else {
                        throw TclUtil.NoChildAt("Mainflow", instance);
                    }
                } else if (which.startsWith("instancegroup")) {
                    if (instance < 0) {
                        TclUtil tmp = new TclUtil();
                        for (int i = 0; i < dmf.aData.length; i++) {
                            tmp.add("InstanceGroup" + i, new InstanceGroupTclAccess(tclName, i, dmf));
                        }
                        return tmp.getList();
                    } else if (instance < dmf.aData.length) {
                        return TclUtil.CreatePair("InstanceGroup" + instance, new InstanceGroupTclAccess(tclName, instance, dmf));
                    } else {
                        throw TclUtil.NoChildAt("InstanceGroup", instance);
                    }
                }
            } else if (pp instanceof P_VSA) {
                P_VSA con = (P_VSA) pp;
                if (which.startsWith("attrinfo")) {
                    return TclUtil.GetChildren("AttrInfo", instance, con.vsas);
                } else if (which.startsWith("variable")) {
                    if (instance < 0) {
                        TclUtil tmp = new TclUtil();
                        for (int i = 0; i < con.variables.length; i++) {
                            tmp.add("Variable" + i, new AvpVariableTclAccess(tclName, i, con));
                        }
                        return tmp.getList();
                    } else if (instance < con.variables.length) {
                        return TclUtil.CreatePair("Variable" + instance, new AvpVariableTclAccess(tclName, instance, con));
                    } else {
                        throw TclUtil.NoChildAt("Variable", instance);
                    }
                }
            } else if (pp instanceof P_WifiNode) {
                P_WifiNode con = (P_WifiNode) pp;
                if (which.startsWith("wificonfig")) {
                    return TclUtil.GetChildren("WifiConfig", instance, con.list);
                }
            } else {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            throw TclUtil.UnknownChild(tclName, which);
        }

        /**
         * Here names must match exactly, unlike the prefix match in getChild. A negative index is
         * clamped to 0, and the range checks are left to the handle constructors or to
         * TclUtil.GetChild.
         */
        @Override
        public TclAccess getChildHandle(List<TclJavaObjectRef> path) throws TclException {
            TclUtil.DisplayTrace(path);
            TclJavaObjectRef ref = path.get(0);
            String child = ref.name.toLowerCase();
            int instance = ref.index;
            if (instance <= 0)
                instance = 0;
            param = params.get(tclName);
            if (param != null) {
                if (param instanceof P_DMF) {
                    if (child.equals("mainflow")) {
                        return new MainflowTclAccess(instance, (P_DMF) param);
                    } else if (child.equals("instancegroup")) {
                        return new InstanceGroupTclAccess(tclName, instance, param);
                    }
                } else if (param instanceof P_VSA) {
                    P_VSA con = (P_VSA) param;
                    if (child.equals("attrinfo")) {
                        return TclUtil.GetChild("AttrInfo", instance, con.vsas);
                    } else if (child.equals("variable")) {
                        return new AvpVariableTclAccess(tclName, instance, param);
                    }
                } else if (param instanceof P_WifiNode) {
                    P_WifiNode con = (P_WifiNode) param;
                    if (child.equals("wificonfig")) {
                        return TclUtil.GetChild("WifiConfig", instance, con.list);
                    }
                } else {
                    throw TclUtil.NoChildrenMsg(tclName);
                }
                throw TclUtil.UnknownChild(tclName, child);
            } else {
                throw TclUtil.GenericException("Underlying Parameter, " + tclName + " not found in test case");
            }
        }

        @Override
        public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
            param = params.get(tclName);
            String attr = ref.name.toLowerCase();
            if (param == null) {
                throw TclUtil.GenericException("Underlying Parameter, " + tclName + " not found in test case");
            }
            // A String parameter is immutable, so a new value is put into the map instead of being
            // edited.
            if (param instanceof String) {
                if (attr.equals("value")) {
                    params.put(tclName, value.toString());
                    return;
                }
            } else if (param instanceof P_DMF) {
                if (attr.equals("httpstats")) {
                    ((P_DMF) param).httpStats = TclUtil.ParseBoolean(value);
                    return;
                } else if (attr.equals("strictpause")) {
                    ((P_DMF) param).strictPause = TclUtil.ParseBoolean(value);
                    return;
                } else if (attr.equals("udpeststats")) {
                    ((P_DMF) param).udpEstStats = TclUtil.ParseBoolean(value);
                    return;
                }
            } else if (param instanceof P_VSA) {
                P_VSA con = (P_VSA) param;
                if (attr.equals("isgeneric")) {
                    con.isGeneric = TclUtil.ParseBoolean(value);
                    // Turning generic on also sets protocol to "0". Turning it off leaves protocol
                    // unchanged.
                    if (con.isGeneric)
                        con.protocol = "0";
                    return;
                } else if (attr.equals("children") || attr.startsWith("children-")) {
                    String which = TclUtil.ParseChild(attr);
                    // Setting children-attrinfo to an existing AttrInfo handle places that VsaInfo
                    // at ref.index through TclUtil.Insert. Any other object is rejected.
                    if ("attrinfo".equals(which)) {// Need to move or insert
                        int loc = ref.index;
                        // The handle string is turned back into its Java object before the type
                        // check.
                        Object inst = TclUtil.GetObject(value.toString());
                        if (inst instanceof VsaInfo) {
                            TclUtil.Insert((VsaInfo) inst, con.vsas, loc);
                        } else
                            throw TclUtil.GenericException("Value is not an AttrInfo handle");
                        return;
                    }
                }
            }
            throw TclUtil.UnknownWritableAttribute(tclName, attr);
        }

        /**
         * A negative index is clamped to 0. Structural DMF deletes build a new P_DMF and put it in
         * the map, while VSA and WifiNode deletes edit their lists in place.
         */
        @Override
        public void deleteChild(TclJavaObjectRef ref) throws TclException {
            int instance = ref.index;
            if (instance <= 0)
                instance = 0;
            String child = ref.name.toLowerCase();
            param = params.get(tclName);
            if (param instanceof P_DMF) {
                P_DMF dmf = (P_DMF) param;
                if ("mainflow".equals(child)) {
                    // Rejects an index past the end and an empty mainflow list.
                    if (instance >= dmf.list.length || dmf.list.length <= 0) {
                        throw TclUtil.NoChildAt("Mainflow", instance);
                    }
                    // Delete a mainflow and the same type of instance
                    P_DMF.Pair[] list = new P_DMF.Pair[dmf.list.length - 1];
                    // The mainflow list is rebuilt without one entry. For example, length 3 with
                    // instance 1 copies entry 0 to the front, then end = 2 - 1 = 1 copies entry 2
                    // into position 1.
                    if (instance > 0) // Copy front
                        System.arraycopy(dmf.list, 0, list, 0, instance);
                    int end = list.length - instance;
                    if (end > 0) // Copy end
                        System.arraycopy(dmf.list, instance + 1, list, instance, end);
                    // AData, count the number of instances getting deleted, usually the first count (but multiple could be added)
                    int count = 1;
                    // The count starts at 1 for the group paired with this mainflow and adds one
                    // for each extra instance naming the same library and name. For example, list
                    // [A, B] with aData [A, B, A'] and instance 0 gives count 2, leaving only B.
                    for (int i = dmf.list.length; i < dmf.aData.length; i++) {
                        if (dmf.aData[i].mainflow.library == dmf.list[instance].library && dmf.aData[i].mainflow.name.equals(dmf.list[instance].name))
                            count++;
                    }
                    P_DMF.AData d_List[] = new P_DMF.AData[dmf.aData.length - count];
                    int j_a = 0;
                    if (d_List.length > 0) {
                        for (int i = 0; i < dmf.aData.length; i++) {
                            // Every group whose mainflow matches is skipped, which covers both the
                            // paired group and the extra instances counted above.
                            if (dmf.aData[i].mainflow.library == dmf.list[instance].library && dmf.aData[i].mainflow.name.equals(dmf.list[instance].name))
                                continue;
                            d_List[j_a++] = dmf.aData[i];
                        }
                    }
                    // The new P_DMF replaces the map entry. Existing handles pick it up because
                    // they re-read params on each call.
                    dmf = new P_DMF(list, d_List);
                    params.put(tclName, dmf);
                    return;
                } else if ("instancegroup".equals(child)) {
                    // Only extra instance groups can be removed; groups paired with a mainflow go
                    // when that mainflow is deleted. For example, with 2 mainflows and 4 groups,
                    // only indexes 2 and 3 are accepted.
                    if (instance < dmf.list.length || dmf.list.length == 0 || dmf.aData.length == 0) {
                        throw TclUtil.GenericException("Cannot delete InstanceGroup for default DMF instances idx=" + instance);
                    }
                    if (instance >= dmf.aData.length) {
                        throw TclUtil.NoChildAt("InstanceGroup", instance);
                    }
                    P_DMF.AData d_List[] = new P_DMF.AData[dmf.aData.length - 1];
                    if (instance > 0) // Copy front
                        System.arraycopy(dmf.aData, 0, d_List, 0, instance);
                    // Same front-and-end copy as the mainflow delete, applied to the group array.
                    int end = d_List.length - instance;
                    if (end > 0) // Copy end
                        System.arraycopy(dmf.aData, instance + 1, d_List, instance, end);
                    dmf = new P_DMF(dmf.list, d_List);
                    params.put(tclName, dmf);
                    return;
                }
            } else if (param instanceof P_VSA) {
                P_VSA con = (P_VSA) param;
                if ("attrinfo".equals(child)) {
                    // VSA AttrInfo and WifiNode WifiConfig entries are removed from their lists by
                    // index through TclUtil.DeleteListItem.
                    TclUtil.DeleteListItem(con.vsas, instance, "AttrInfo");
                    return;
                }
            } else if (param instanceof P_WifiNode) {
                P_WifiNode con = (P_WifiNode) param;
                if ("wificonfig".equals(child)) {
                    TclUtil.DeleteListItem(con.list, instance, "WifiConfig");
                    return;
                }
            }
            throw TclUtil.UndeletableChild(tclName, child);
        }

        /**
         * ParseObject splits the requested name into a child name and an index. DMF mainflows and
         * instance groups cannot be created here; the errors point to the perform commands
         * instead.
         */
        @Override
        public TclAccess create(String name, TclObject... optional) throws TclException {
            param = params.get(tclName);
            TclJavaObjectRef ref = new TclJavaObjectRef();
            TclUtil.ParseObject(name, ref);
            String attr = ref.name.toLowerCase();
            if (param instanceof P_DMF) {
                if ("mainflow".equals(attr)) {
                    throw TclUtil.GenericException("Use perform AddDmfMainflow DMF_CLASS_PARAMETER_HANDLE LIBRARY NAME to add mainflow");
                } else if ("instancegroup".equals(attr)) {
                    throw TclUtil.GenericException("Use perform AddDmfInstance DMF_CLASS_PARAMETER_HANDLE LIBRARY NAME to add an extra instance of a DMF (InstanceGroup)");
                }
            } else if (param instanceof P_VSA) {
                P_VSA con = (P_VSA) param;
                // The new, empty VsaInfo is inserted at the parsed index and is itself returned as
                // the handle. WifiConfig below follows the same pattern.
                if ("attrinfo".equals(attr)) {
                    VsaInfo info = new VsaInfo();
                    TclUtil.Insert(info, con.vsas, ref.index);
                    return info;
                }
            } else if (param instanceof P_WifiNode) {
                P_WifiNode con = (P_WifiNode) param;
                if ("wificonfig".equals(attr)) {
                    P_WifiNode.WifiConfig cfg = new P_WifiNode.WifiConfig();
                    TclUtil.Insert(cfg, con.list, ref.index);
                    return cfg;
                }
            } else {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            throw TclUtil.UnknownChild(tclName, attr);
        }


        /**
         * Read-only view of one entry of a DMF parameter's mainflow list. tclName inside this
         * class is its own "Mainflow", so the outer key is kept in pname.
         */
        public class MainflowTclAccess extends TclAccessBase {
            final String pname;
            final int index;

            /**
             * Sets the enclosing handle's param field to the given DMF. The index is checked
             * against that DMF's mainflow list.
             */
            MainflowTclAccess(int index, P_DMF param) throws TclException {
                super("Mainflow");
                this.pname = ParamTclAccess.this.tclName;
                this.index = index;
                ParamTclAccess.this.param = param;
                if (this.index < 0 || this.index >= param.list.length) {
                    throw TclUtil.NoChildAt("Mainflow", this.index);
                }
            }

            /**
             * Class reports this handle's own name "Mainflow" and not the parameter key.
             */
            @Override
            public TclObject getAllAttributes() throws TclException {
                ParamTclAccess.this.param = params.get(pname);
                TclUtil tmp = new TclUtil();
                if (ParamTclAccess.this.param instanceof P_DMF) {
                    P_DMF dmf = (P_DMF) ParamTclAccess.this.param;
                    tmp.add("Class", tclName);
                    tmp.add("Library", dmf.list[index].library);
                    tmp.add("Name", dmf.list[index].name);
                } else {
                    throw TclUtil.GenericException("Invalid Handle");
                }
                return tmp.getList();
            }

            @Override
            public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
                ParamTclAccess.this.param = params.get(pname);
                String attr = ref.name.toLowerCase();
                if (ParamTclAccess.this.param instanceof P_DMF) {
                    P_DMF dmf = (P_DMF) ParamTclAccess.this.param;
                    if (attr.equals("children") || attr.startsWith(("children-"))) {
                        throw TclUtil.NoChildrenMsg(tclName);
                    } else if (attr.equals("library")) {
                        return TclUtil.CreatePair("Library", dmf.list[index].library);
                    } else if (attr.equals("name")) {
                        return TclUtil.CreatePair("Name", dmf.list[index].name);
                    } else if (attr.equals("class")) {
                        return TclUtil.CreatePair("Class", tclName);
                    }
                }
                throw TclUtil.UnknownAttribute(tclName, attr);
            }

            /**
             * Library and name cannot be set here, and the error names ModifyDmfMainflow. A value
             * that is no longer a DMF gets "Not a Dmf".
             */
            @Override
            public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
                ParamTclAccess.this.param = params.get(pname);
                if (ParamTclAccess.this.param instanceof P_DMF) {
                    throw TclUtil.UnknownWritableAttribute(tclName + ", use ModifyDmfMainflow function", ref.name);
                }
                throw TclUtil.GenericException("Not a Dmf");
            }
        }


        /**
         * Handle on slot index of the VSA parameter's variables array. Reading or writing a null
         * slot first fills it with a new Variable, and the variable's index field is synced to the
         * slot on each call.
         */
        public class AvpVariableTclAccess extends TclAccessBase {
            final String name;
            final int index;
            Object param;

            /**
             * Validates against the map value, which replaces the param argument, and requires a
             * VSA whose variables array contains the index.
             */
            AvpVariableTclAccess(String name, int index, Object param) throws TclException {
                super("Variable");
                this.name = name;
                this.index = index;
                this.param = param;
                this.param = params.get(this.name);
                if (this.param instanceof P_VSA) {
                    P_VSA con = (P_VSA) this.param;
                    if (this.index < 0 || this.index >= con.variables.length) {
                        throw TclUtil.GenericException("No Variable at index: " + this.index);
                    }
                } else {
                    throw TclUtil.GenericException("Not a AVP.Variable");
                }
            }

            /**
             * Reading a null slot stores a new Variable into the array, so even a read can change
             * the parameter.
             */
            @Override
            public TclObject getAllAttributes() throws TclException {
                this.param = params.get(name);
                TclUtil tmp = new TclUtil();
                if (this.param instanceof P_VSA) {
                    P_VSA con = (P_VSA) this.param;
                    if (con.variables[index] == null) {
                        con.variables[index] = new P_VSA.Variable();
                    }
                    P_VSA.Variable var = con.variables[index];
                    var.index = index;
                    tmp.add("AnsRcvdSave", var.ansRcvdSave);
                    tmp.add("AnsSentOp", var.ansSentAction);
                    tmp.add("AnsSentOpArg", var.ansSentArg);
                    tmp.add("AnsSentSave", var.ansSentSave);
                    tmp.add("Index", index);
                    tmp.add("InitialValue", var.initialValue);
                    tmp.add("MaxSize", var.maxSize);
                    tmp.add("ReqRcvdSave", var.reqRcvdSave);
                    tmp.add("ReqSentOp", var.reqSentAction);
                    tmp.add("ReqSentOpArg", var.reqSentArg);
                    tmp.add("ReqSentSave", var.reqSentSave);
                    return tmp.getList();
                } else
                    throw TclUtil.GenericException("Invalid Handle");
            }

            /**
             * Names are matched case-insensitively. Both an unknown name and a non-VSA value end
             * in "Invalid Handle".
             */
            @Override
            public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
                this.param = params.get(name);
                String attr = ref.name.toLowerCase();
                if (this.param instanceof P_VSA) {
                    P_VSA con = (P_VSA) this.param;
                    if (con.variables[index] == null) {
                        con.variables[index] = new P_VSA.Variable();
                    }
                    P_VSA.Variable var = con.variables[index];
                    var.index = index;
                    if (attr.equals("children") || attr.startsWith(("children-"))) {
                        throw TclUtil.NoChildrenMsg(tclName);
                    } else if (attr.equals("ansrcvdsave")) {
                        return TclUtil.CreatePair("AnsRcvdSave", var.ansRcvdSave);
                    } else if (attr.equals("anssentop")) {
                        return TclUtil.CreatePair("AnsSentOp", var.ansSentAction);
                    } else if (attr.equals("anssentoparg")) {
                        return TclUtil.CreatePair("AnsSentOpArg", var.ansSentArg);
                    } else if (attr.equals("anssentsave")) {
                        return TclUtil.CreatePair("AnsSentSave", var.ansSentSave);
                    } else if (attr.equals("index")) {
                        return TclUtil.CreatePair("Index", index);
                    } else if (attr.equals("initialvalue")) {
                        return TclUtil.CreatePair("InitialValue", var.initialValue);
                    } else if (attr.equals("maxsize")) {
                        return TclUtil.CreatePair("MaxSize", var.maxSize);
                    } else if (attr.equals("reqrcvdsave")) {
                        return TclUtil.CreatePair("ReqRcvdSave", var.reqRcvdSave);
                    } else if (attr.equals("reqsentop")) {
                        return TclUtil.CreatePair("ReqSentOp", var.reqSentAction);
                    } else if (attr.equals("reqsentoparg")) {
                        return TclUtil.CreatePair("ReqSentOpArg", var.reqSentArg);
                    } else if (attr.equals("reqsentsave")) {
                        return TclUtil.CreatePair("ReqSentSave", var.reqSentSave);
                    }
                }
                throw TclUtil.GenericException("Invalid Handle");
            }

            /**
             * The two operation fields must match an entry in P_VSA.Variable.OPS. MaxSize is
             * parsed as an int with no range check, argument and initial value texts are stored as
             * given, and the save flags are parsed as booleans.
             */
            @Override
            public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException {
                this.param = params.get(name);
                if (this.param instanceof P_VSA) {
                    String attr = ref.name.toLowerCase();
                    P_VSA con = (P_VSA) this.param;
                    if (con.variables[index] == null) {
                        con.variables[index] = new P_VSA.Variable();
                    }
                    P_VSA.Variable var = con.variables[index];
                    var.index = index;
                    if (attr.equals("ansrcvdsave")) {
                        var.ansRcvdSave = TclUtil.ParseBoolean(value);
                    } else if (attr.equals("anssentop")) {
                        var.ansSentAction = TclUtil.CheckRange("AnsSentOp", value.toString(), P_VSA.Variable.OPS);
                    } else if (attr.equals("anssentoparg")) {
                        var.ansSentArg = value.toString();
                    } else if (attr.equals("anssentsave")) {
                        var.ansSentSave = TclUtil.ParseBoolean(value);
                    } else if (attr.equals("initialvalue")) {
                        var.initialValue = value.toString();
                    } else if (attr.equals("maxsize")) {
                        var.maxSize = TclUtil.ParseInt(value);
                    } else if (attr.equals("reqrcvdsave")) {
                        var.reqRcvdSave = TclUtil.ParseBoolean(value);
                    } else if (attr.equals("reqsentop")) {
                        var.reqSentAction = TclUtil.CheckRange("ReqSentOp", value.toString(), P_VSA.Variable.OPS);
                    } else if (attr.equals("reqsentoparg")) {
                        var.reqSentArg = value.toString();
                    } else if (attr.equals("reqsentsave")) {
                        var.reqSentSave = TclUtil.ParseBoolean(value);
                    } else {
                        throw TclUtil.UnknownWritableAttribute("Variable", ref.name);
                    }
                    return;
                }
                throw TclUtil.GenericException("Invalid Handle");
            }
        }
    }
}
