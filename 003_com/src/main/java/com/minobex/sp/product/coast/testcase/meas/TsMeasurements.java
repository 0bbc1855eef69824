/*
 * Builds the ScriptMeasurement entries that describe which counters a test case reports, and
 * appends them to a collection the caller supplies. Every method numbers its new entries from the
 * collection's current size plus one. Successive calls on the same collection therefore continue
 * one 1-based sequence. AddMeasurements reads the boolean flags of an Attr to choose its Test
 * Summary entries and adds a few entries in every case. The VSA and attribute-criterion methods
 * add one entry per level. The map-based AddEthMeasurements gathers interface names from test
 * nodes and calls the per-interface overload once for each name.
 */
package com.minobex.sp.product.coast.testcase.meas;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.testcase.P_TestNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////////////////////
//TsMeasurements
////////////////////////////////////////////////////////////////////////////////////////////////
public abstract class TsMeasurements {
    ////////////////////////////////////////////////////////////////////////////////////
    //AddMeasurements
    ////////////////////////////////////////////////////////////////////////////////////
    public static final void AddMeasurements(final Collection lst, final Attr att)
    //Examine the protocol stacks involved in the test case, and then fill in the collection with
    //the proper NRT Script measurements
    {
        // genTestSum is a template reused for several entries. Its tab, ERROR level, EQ operator
        // and expected value "0" are set once here. Later blocks overwrite only name, varName and
        // type before each add, so the type left by the previous use carries over unless it is set
        // again.
        final ScriptMeasurement.Attr genTestSum = new ScriptMeasurement.Attr();
        genTestSum.tab = "Test Summary";
        genTestSum.level = ScriptMeasurement.ColorLevel.ERROR;
        genTestSum.operator = ScriptMeasurement.Op.EQ;
        genTestSum.expectedValue = "0";

        // sesErrs is a second template with CAUTION level and a GT operator against "0". It is
        // used only for the generic Session Errors entry, when neither Ubicell nor Femtocell is
        // selected.
        final ScriptMeasurement.Attr sesErrs = new ScriptMeasurement.Attr();
        sesErrs.tab = "Test Summary";
        sesErrs.level = ScriptMeasurement.ColorLevel.CAUTION;
        sesErrs.operator = ScriptMeasurement.Op.GT;
        sesErrs.expectedValue = "0";

        // Numbering starts after whatever the collection already holds and advances with each add.
        // For example, with 5 entries already present, Start Time gets index 6 and the next entry
        // gets 7.
        int nextIdx = lst.size() + 1;
        // Start Time always heads this method's output. It uses the long constructor form with
        // type "string". The seventh argument false keeps it from being hidden, and the last
        // argument is null because only div_us entries use it.
        lst.add(new ScriptMeasurement(nextIdx++, "Start Time", "Test Summary", "string", "StartTime", "", false, null));

        // Server-side PCRF adds Tx and TyCc counters. The four-argument constructor takes only
        // index, label, tab and variable name, while rate entries use the long form with type
        // "rate" over the same counter.
        if (att.incServerPcrf)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Diameter Sessions Idle", "Test Summary", "TxSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Diameter Session Disconnects", "Test Summary", "TxSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Diameter Session Disconnects Rate (Sessions/Second)", "Test Summary", "rate", "TxSessionDisconnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Diameter Sessions Established", "Test Summary", "TxSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "Diameter Sessions Errors", "Test Summary", "TxSessionErrors"));

            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Idle", "Test Summary", "TyCcSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Disconnects", "Test Summary", "TyCcSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Disconnects Rate (Sessions/Second)", "Test Summary", "rate", "TyCcSessionDisconnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Established", "Test Summary", "TyCcSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Errors", "Test Summary", "TyCcSessionErrors"));
        }
        // The PCRF client flag reads the Cln-suffixed variables. Unlike the server block, it also
        // adds connect counts and connect rates, plus a third BBERF group on the Gxc variables.
        if (att.incPcrf)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Diameter Sessions Idle", "Test Summary", "TxClnSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Diameter Session Disconnects", "Test Summary", "TxClnSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Diameter Session Disconnects Rate (Sessions/Second)", "Test Summary", "rate", "TxClnSessionDisconnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Diameter Sessions Established", "Test Summary", "TxClnSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Diameter Session Connects", "Test Summary", "TxClnSessionConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Diameter Session Connects Rate (Sessions/Second)", "Test Summary", "rate", "TxClnSessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Diameter Session Errors", "Test Summary", "TxClnSessionErrors"));

            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Idle", "Test Summary", "TyCcClnSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Disconnects", "Test Summary", "TyCcClnSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Disconnects Rate (Sessions/Second)", "Test Summary", "rate", "TyCcClnSessionDisconnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Established", "Test Summary", "TyCcClnSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Connects", "Test Summary", "TyCcClnSessionConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Connects Rate (Sessions/Second)", "Test Summary", "rate", "TyCcClnSessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Session Errors", "Test Summary", "TyCcClnSessionErrors"));

            lst.add(new ScriptMeasurement(nextIdx++, "BBERF Sessions Idle", "Test Summary", "GxcClnSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual BBERF Session Disconnects", "Test Summary", "GxcClnSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual BBERF Session Disconnects Rate (Sessions/Second)", "Test Summary", "rate", "GxcClnSessionDisconnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "BBERF Sessions Established", "Test Summary", "GxcClnSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual BBERF Session Connects", "Test Summary", "GxcClnSessionConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual BBERF Session Connects Rate (Sessions/Second)", "Test Summary", "rate", "GxcClnSessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "BBERF Session Errors", "Test Summary", "GxcClnSessionErrors"));
        }
        // PDF reads the same TyCc and TyCcCln variables as the PCRF blocks but labels the client
        // side as R3. Nothing removes duplicates, so if incServerPcrf is also set, the DCCA
        // entries at the top of this block appear twice under different indices.
        if (att.incPdf)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Idle", "Test Summary", "TyCcSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Disconnects", "Test Summary", "TyCcSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual DCCA Session Disconnects Rate (Sessions/Second)", "Test Summary", "rate", "TyCcSessionDisconnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Established", "Test Summary", "TyCcSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "DCCA Sessions Errors", "Test Summary", "TyCcSessionErrors"));

            lst.add(new ScriptMeasurement(nextIdx++, "R3 Sessions Idle", "Test Summary", "TyCcClnSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual R3 Session Disconnects", "Test Summary", "TyCcClnSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual R3 Session Disconnects Rate (Sessions/Second)", "Test Summary", "rate", "TyCcClnSessionDisconnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "R3 Sessions Established", "Test Summary", "TyCcClnSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual R3 Session Connects", "Test Summary", "TyCcClnSessionConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual R3 Session Connects Rate (Sessions/Second)", "Test Summary", "rate", "TyCcClnSessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "R3 Session Errors", "Test Summary", "TyCcClnSessionErrors"));
        }

        // LTE adds dedicated bearer counts, their rates and their average times. Mobile Nodes Idle
        // here is added a second time by the SGSN/UMTS/HNB block below when one of those flags is
        // also set.
        if (att.incLte)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Mobile Nodes Idle", "Test Summary", "int", "MnStandby", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Dedicated Bearer Session Connects", "Test Summary", "DedicatedSessionConnectAttempts"));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Dedicated Bearer Session Disconnects", "Test Summary", "DedicatedSessionDisconnectAttempts"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Dedicated Bearer Session Connects", "Test Summary", "DedicatedSessionConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Dedicated Bearer Session Disconnects", "Test Summary", "DedicatedSessionDisconnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Dedicated Bearer Session Connect Rate", "Test Summary", "rate", "DedicatedSessionConnectAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Dedicated Bearer Session Disconnect Rate", "Test Summary", "rate", "DedicatedSessionDisconnectAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Dedicated Bearer Session Connect Rate", "Test Summary", "rate", "DedicatedSessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Dedicated Bearer Session Disconnect Rate", "Test Summary", "rate", "DedicatedSessionDisconnects", "", false, null));
            // The Pending label reads the Idle variable, the same pairing used by the other
            // Pending entries in this method.
            lst.add(new ScriptMeasurement(nextIdx++, "Dedicated Bearer Sessions Pending", "Test Summary", "DedicatedSessionsIdle"));
            lst.add(new ScriptMeasurement(nextIdx++, "Dedicated Bearer Sessions Established", "Test Summary", "DedicatedSessionsEstablished"));
            // A div_us entry names its divisor in the last argument. Here the accumulated
            // dedicated connect time is divided by DedicatedSessionConnects, which this same block
            // added above, so the divisor always has its own entry.
            lst.add(new ScriptMeasurement(nextIdx++, "Average Dedicated Bearer Session Connect Time", "Test Summary", "div_us", "DedicatedAccumulatedConnectTime", "", false, "DedicatedSessionConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Average Dedicated Bearer Session Disconnect Time", "Test Summary", "div_us", "DedicatedAccumulatedDisconnectTime", "", false, "DedicatedSessionDisconnects"));
        }
        // SGSN, UMTS and HNB cases share the mobile node attach and detach counts and rates. The
        // Average GMM times further down divide by ActualMnConnects and ActualMnDetaches, and only
        // this block adds entries for those variables.
        if (att.incSgsnNode || att.incUMTS || att.incHnb)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Mobile Nodes Connected", "Test Summary", "int", "MnEstablished", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Mobile Nodes Idle", "Test Summary", "int", "MnStandby", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Mobile Nodes Detached", "Test Summary", "int", "MnIdle", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Mobile Node Connects", "Test Summary", "int", "AttemptedMnConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Mobile Node Detaches", "Test Summary", "int", "AttemptedMnDetaches", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Mobile Node Connects", "Test Summary", "int", "ActualMnConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Mobile Node Detaches", "Test Summary", "int", "ActualMnDetaches", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Mobile Node Connect Rate", "Test Summary", "rate", "AttemptedMnConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted Mobile Node Detach Rate", "Test Summary", "rate", "AttemptedMnDetaches", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Mobile Node Connect Rate", "Test Summary", "rate", "ActualMnConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Mobile Node Detach Rate", "Test Summary", "rate", "ActualMnDetaches", "", false, null));
        }

        // IP application nodes add client data node and data-flow resource counts. Together with
        // incAaa, incIpAppNode also decides which handoff time entry is added later.
        if (att.incIpAppNode)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Client Data Nodes Established", "Test Summary", "int", "ClientDataNodesStarting", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Client Data Nodes Pending", "Test Summary", "int", "ClientDataNodesStopping", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Basic Data Flow Resources Started", "Test Summary", "int", "BasicDataFlowsStarted", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Advanced Data Flow Resources Started", "Test Summary", "int", "AdvancedDataFlowsStarted", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Enhanced L4-L7 Data Flow Resources Started", "Test Summary", "int", "EnhancedDataFlowsStarted", "", false, null));
        }

        //Session measurements
        if (!att.incUMTS && !att.incHnb)
        {
            //Not UMTS or HNB
            genTestSum.name = "Attempted Connect Rate (Sessions/Second)";
            // Outside UMTS and HNB, the four session rates come from the genTestSum template and
            // so carry its ERROR/EQ "0" settings. Type is set to "rate" once and stays in force
            // for the next three adds.
            genTestSum.varName = "SessionConnectAttempts";
            genTestSum.type = "rate";
            lst.add(new ScriptMeasurement(nextIdx++, genTestSum));

            genTestSum.name = "Attempted Disconnect Rate (Sessions/Second)";
            genTestSum.varName = "SessionDisconnectAttempts";
            lst.add(new ScriptMeasurement(nextIdx++, genTestSum));

            genTestSum.name = "Actual Connect Rate (Sessions/Second)";
            genTestSum.varName = "SessionConnects";
            lst.add(new ScriptMeasurement(nextIdx++, genTestSum));

            genTestSum.name = "Actual Disconnect Rate (Sessions/Second)";
            genTestSum.varName = "SessionDisconnects";
            lst.add(new ScriptMeasurement(nextIdx++, genTestSum));
        }
        else
        {
            // UMTS and HNB read the same four session variables but label them as PDP activations
            // and deactivations. These entries are built with the long constructor rather than
            // from the template.
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted PDP Activation Rate (Sessions/Second)", "Test Summary", "rate", "SessionConnectAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted PDP Deactivation Rate (Sessions/Second)", "Test Summary", "rate", "SessionDisconnectAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual PDP Activation Rate (Sessions/Second)", "Test Summary", "rate", "SessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual PDP Deactivation Rate (Sessions/Second)", "Test Summary", "rate", "SessionDisconnects", "", false, null));
        }

        if (att.incHandoffs)
        {
            // Type is assigned again here because on the UMTS/HNB path the template's type has not
            // been set yet.
            genTestSum.name = "Actual Handoff Rate (Handoffs/Second)";
            genTestSum.varName = "HandoffSuccesses";
            genTestSum.type = "rate";
            lst.add(new ScriptMeasurement(nextIdx++, genTestSum));
        }
        if (att.incFaNodal || att.incHaNodal)
        {
            // The revocation rate comes only from FA or HA nodal. The revocation counts further
            // down also accept incCDMA.
            lst.add(new ScriptMeasurement(nextIdx++, "Actual Revocation Rate (Revocations/Second)", "Test Summary", "rate", "MipRevocationSuccesses", "", false, null));
        }
        if (att.incEndToEnd || att.incFaNodal || att.incSimpleIp || att.incSimpleIpVPN)
        {
            // Tunnel and main/aux session counts. The HSGW block below reads the same two main/aux
            // variables, so with incHsgw also set those two entries appear twice.
            lst.add(new ScriptMeasurement(nextIdx++, "Tunnels Established", "Test Summary", "int", "TunnelsEstablished", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Tunnels Pending", "Test Summary", "int", "TunnelsIdle", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Main Sessions Established", "Test Summary", "int", "MainSessionsEstablished", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Aux Sessions Established", "Test Summary", "int", "AuxSessionsEstablished", "", false, null));
        }
        if (att.incHsgw)
        { //HSGW
            lst.add(new ScriptMeasurement(nextIdx++, "Main Sessions Established", "Test Summary", "MainSessionsEstablished"));
            lst.add(new ScriptMeasurement(nextIdx++, "Aux Sessions Established", "Test Summary", "AuxSessionsEstablished"));
        }
        if (att.incSimpleIpVPN || att.incGgsn)
        { //L2TP
            // L2TP tunnel counts are shared by the Simple IP VPN and GGSN cases.
            lst.add(new ScriptMeasurement(nextIdx++, "L2TP Tunnels Established", "Test Summary", "int", "L2TPTunnelsEstablished", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "L2TP Tunnels Pending", "Test Summary", "int", "L2TPTunnelsIdle", "", false, null));
        }
        // Exactly one branch of this session state block runs. UMTS/HNB labels the entries as PDP
        // contexts; otherwise the AAA server wins over Ubicell, Ubicell wins over Femtocell, and a
        // generic pair is the fallback.
        if (!att.incUMTS && !att.incHnb)
        {  //not UMTS or HNB
            if (att.incAaaServer)
            {
                // For an AAA server, SessionsEstablished and SessionsIdle are labelled as Auth
                // sessions, with separate Acct variables beside them.
                lst.add(new ScriptMeasurement(nextIdx++, "Auth Sessions Established", "Test Summary", "SessionsEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "Auth Sessions Pending", "Test Summary", "SessionsIdle"));
                lst.add(new ScriptMeasurement(nextIdx++, "Acct Sessions Established", "Test Summary", "AcctSessionsEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "Acct Sessions Pending", "Test Summary", "AcctSessionsIdled"));
            }
            else if (att.incUbicell)
            {
                // Ubicell splits base station and mobile node state into A1/A2 and A8/A9 groups,
                // each with Established and Idle variables.
                lst.add(new ScriptMeasurement(nextIdx++, "BS A1/A2 Established", "Test Summary", "A1A2NodeEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "BS A1/A2 Pending", "Test Summary", "A1A2NodeIdle"));
                lst.add(new ScriptMeasurement(nextIdx++, "MN A1/A2 Sessions Established", "Test Summary", "A1A2SessionsEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "MN A1/A2 Sessions Pending", "Test Summary", "A1A2SessionsIdle"));

                lst.add(new ScriptMeasurement(nextIdx++, "BS A8/A9 Established", "Test Summary", "A8A9NodeEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "BS A8/A9 Pending", "Test Summary", "A8A9NodeIdle"));
                lst.add(new ScriptMeasurement(nextIdx++, "MN A8/A9 Sessions Established", "Test Summary", "A8A9SessionsEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "MN A8/A9 Sessions Pending", "Test Summary", "A8A9SessionsIdle"));
            }
            else if (att.incFemtocell)
            {
                // Femtocell shows the node state and reuses the generic session variables,
                // labelling SessionsIdle as MNs Pending.
                lst.add(new ScriptMeasurement(nextIdx++, "Femtocells Established", "Test Summary", "FemToCellNodeEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "Femtocells Pending", "Test Summary", "FemToCellNodeIdle"));
                lst.add(new ScriptMeasurement(nextIdx++, "Main MN Sessions Established", "Test Summary", "MainSessionsEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "Aux MN Sessions Established", "Test Summary", "AuxSessionsEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "MN Sessions Established", "Test Summary", "SessionsEstablished"));
                lst.add(new ScriptMeasurement(nextIdx++, "MNs Pending", "Test Summary", "SessionsIdle"));
            }
            else
            {
                // This fallback pair is what a default Attr gets, since every flag tested above
                // starts false.
                lst.add(new ScriptMeasurement(nextIdx++, "Sessions Established", "Test Summary", "int", "SessionsEstablished", "", false, null));
                lst.add(new ScriptMeasurement(nextIdx++, "Sessions Pending", "Test Summary", "int", "SessionsIdle", "", false, null));
            }

        }
        else
        {
            //UMTS or HNB
            lst.add(new ScriptMeasurement(nextIdx++, "PDP Contexts Active", "Test Summary", "int", "SessionsEstablished", "", false, null));
            // Active and available PDP contexts read SessionsEstablished and SessionsIdle, the
            // same variables the non-UMTS branches label as sessions.
            lst.add(new ScriptMeasurement(nextIdx++, "PDP Contexts Available", "Test Summary", "int", "SessionsIdle", "", false, null));
        }

        if (att.incWiMax)
        {
            // WiMAX adds one network-idle count.
            lst.add(new ScriptMeasurement(nextIdx++, "Sessions Network Idle", "Test Summary", "SessionsNetworkIdle"));
        }
        if (att.incAaa)
        {
            // Accounting start and stop counts depend only on incAaa. incAaa also decides the
            // handoff time entry further down.
            lst.add(new ScriptMeasurement(nextIdx++, "Accounting Started Sessions", "Test Summary", "int", "AccountingStartedSessions", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Accounting Stopped Sessions", "Test Summary", "int", "AccountingStoppedSessions", "", false, null));
        }

        // Now - add the Attempted vs Actual session measurements
        if (!att.incUMTS && !att.incHnb)
        {
            // Ubicell is checked first here and there is no AAA server case. When incAaaServer and
            // incUbicell are both set, the state block above shows Auth sessions while this block
            // shows BS A1/A2 and A8/A9 counts.
            if (att.incUbicell)
            {
                lst.add(new ScriptMeasurement(nextIdx++, "Attempted BS A1/A2 Connects", "Test Summary", "A1A2NodeConnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Attempted BS A1/A2 Disconnects", "Test Summary", "A1A2NodeDisconnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual BS A1/A2 Connects", "Test Summary", "A1A2NodeConnects"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual BS A1/A2 Disconnects", "Test Summary", "A1A2NodeDisconnects"));

                lst.add(new ScriptMeasurement(nextIdx++, "Attempted BS A8/A9 Connects", "Test Summary", "A8A9NodeConnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Attempted BS A8/A9 Disconnects", "Test Summary", "A8A9NodeDisconnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual BS A8/A9 Connects", "Test Summary", "A8A9NodeConnects"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual BS A8/A9 Disconnects", "Test Summary", "A8A9NodeDisconnects"));
            }
            else if (att.incFemtocell)
            {
                // Femtocell node counts come first, then mobile node counts on the generic session
                // variables, which the Average Session times below divide by.
                lst.add(new ScriptMeasurement(nextIdx++, "Attempted Femtocell Connects", "Test Summary", "FemToCellNodeConnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Attempted Femtocell Disconnects", "Test Summary", "FemToCellNodeDisconnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual Femtocell Connects", "Test Summary", "FemToCellNodeConnects"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual Femtocell Disconnects", "Test Summary", "FemToCellNodeDisconnects"));

                lst.add(new ScriptMeasurement(nextIdx++, "Attempted MN Connects", "Test Summary", "SessionConnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Attempted MN Disconnects", "Test Summary", "SessionDisconnectAttempts"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual MN Connects", "Test Summary", "SessionConnects"));
                lst.add(new ScriptMeasurement(nextIdx++, "Actual MN Disconnects", "Test Summary", "SessionDisconnects"));
            }
            else
            {
                //not UMTS, HNB, UBICELL, or FEMTOCELL
                genTestSum.name = "Attempted Session Connects";
                // The template is reused again. Type must be switched to "int" because the session
                // rates above left it as "rate", while the ERROR/EQ "0" settings still apply.
                genTestSum.varName = "SessionConnectAttempts";
                genTestSum.type = "int";
                lst.add(new ScriptMeasurement(nextIdx++, genTestSum));

                genTestSum.name = "Attempted Session Disconnects";
                genTestSum.varName = "SessionDisconnectAttempts";
                lst.add(new ScriptMeasurement(nextIdx++, genTestSum));

                genTestSum.name = "Actual Session Connects";
                genTestSum.varName = "SessionConnects";
                lst.add(new ScriptMeasurement(nextIdx++, genTestSum));

                genTestSum.name = "Actual Session Disconnects";
                genTestSum.varName = "SessionDisconnects";
                lst.add(new ScriptMeasurement(nextIdx++, genTestSum));
            }
        }
        else
        {
            // UMTS or HNB
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted PDP Activations", "Test Summary", "int", "SessionConnectAttempts", "", false, null));
            // In UMTS and HNB cases, the same session variables appear as PDP counts built with
            // the long constructor.
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted PDP Deactivations", "Test Summary", "int", "SessionDisconnectAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual PDP Activations", "Test Summary", "int", "SessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual PDP Deactivations", "Test Summary", "int", "SessionDisconnects", "", false, null));
        }
        // The Ubicell and Femtocell checks here do not depend on the UMTS/HNB split, so they apply
        // on either path. A1/A2 session counts use the long form with "int", while A8/A9 counts
        // use the short form.
        if (att.incUbicell)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted MN A1/A2 Session Connects", "Test Summary", "int", "A1A2SessionConnectAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted MN A1/A2 Session Disconnects", "Test Summary", "int", "A1A2SessionDisconnectAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual MN A1/A2 Session Connects", "Test Summary", "int", "A1A2SessionConnects", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual MN A1/A2 Session Disconnects", "Test Summary", "int", "A1A2SessionDisconnects", "", false, null));

            lst.add(new ScriptMeasurement(nextIdx++, "Attempted MN A8/A9 Session Connects", "Test Summary", "A8A9SessionConnectAttempts"));
            lst.add(new ScriptMeasurement(nextIdx++, "Attempted MN A8/A9 Session Disconnects", "Test Summary", "A8A9SessionDisconnectAttempts"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual MN A8/A9 Session Connects", "Test Summary", "A8A9SessionConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Actual MN A8/A9 Session Disconnects", "Test Summary", "A8A9SessionDisconnects"));

            // Error counts for each Ubicell group replace the single Session Errors entry used in
            // the generic case.
            lst.add(new ScriptMeasurement(nextIdx++, "BS A1/A2 Errors", "Test Summary", "A1A2NodeErrors"));
            lst.add(new ScriptMeasurement(nextIdx++, "MN A1/A2 Errors", "Test Summary", "A1A2SessionErrors"));
            lst.add(new ScriptMeasurement(nextIdx++, "BS A8/A9 Errors", "Test Summary", "A8A9NodeErrors"));
            lst.add(new ScriptMeasurement(nextIdx++, "MN A8/A9 Errors", "Test Summary", "A8A9SessionErrors"));
        }
        else if (att.incFemtocell)
        {
            // Femtocell reports node errors separately and labels the generic SessionErrors as MN
            // Errors.
            lst.add(new ScriptMeasurement(nextIdx++, "Femtocell Errors", "Test Summary", "FemToCellNodeErrors"));
            lst.add(new ScriptMeasurement(nextIdx++, "MN Errors", "Test Summary", "SessionErrors"));
        }
        else
        {
            //not UBICELL or FEMTOCELL
            sesErrs.name = "Session Errors";
            // Only this generic branch uses sesErrs, which gives Session Errors a CAUTION level
            // with a GT operator against "0".
            sesErrs.varName = "SessionErrors";
            sesErrs.type = "int";
            lst.add(new ScriptMeasurement(nextIdx++, sesErrs));
        }
        // Handoff counts are on by default because incHandoffs starts true. HandoffSuccesses is
        // also the variable of the earlier handoff rate and the divisor of the Average Handoff
        // Time entries below.
        if (att.incHandoffs)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Handoff Attempts", "Test Summary", "int", "HandoffAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Handoff Successes", "Test Summary", "int", "HandoffSuccesses", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Sessions Not Ready For Handoff", "Test Summary", "int", "SessionNotReady", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Handoff Failures", "Test Summary", "int", "HandoffFailures", "", false, null));
        }
        if (att.incLte)
        {
            // LTE alone adds the interrupted handoff count.
            lst.add(new ScriptMeasurement(nextIdx++, "Handoffs Interrupted", "Test Summary", "HandoffInterrupted"));
        }
        // trafIpInstHandoffTime gets exactly one entry: a visible average when both AAA and IP
        // application node are set, otherwise a hidden int entry (seventh argument true). The
        // average's divisor HandoffSuccesses has its own entry only when incHandoffs is true.
        if (att.incAaa && att.incIpAppNode)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Average Handoff Time", "Test Summary", "div_us", "trafIpInstHandoffTime", "", false, "HandoffSuccesses"));
        }
        else
        {
            //Without AAA and IP application node the instant handoff time is kept hidden
            lst.add(new ScriptMeasurement(nextIdx++, "Invisible Handoff Time", "Test Summary", "int", "trafIpInstHandoffTime", "", true, null));
            // The PCF-based average can only be added in this branch, so it never appears together
            // with the traffic-based average.
            if (att.incPcfHandoffTime)
            {
                lst.add(new ScriptMeasurement(nextIdx++, "Average Handoff Time", "Test Summary", "div_us", "pcfMipHandoffTime", "", false, "HandoffSuccesses"));
            }
        }

        // From here on, the returning-home and BS link counts are added for every test case,
        // whatever the flags.
        lst.add(new ScriptMeasurement(nextIdx++, "Returning Home Attempts", "Test Summary", "int", "ReturningHomeAttempts", "", false, null));
        lst.add(new ScriptMeasurement(nextIdx++, "Returning Home Successes", "Test Summary", "int", "ReturningHomeSuccesses", "", false, null));

        lst.add(new ScriptMeasurement(nextIdx++, "BS Links Established", "Test Summary", "int", "BsLinksEstablished", "", false, null));
        lst.add(new ScriptMeasurement(nextIdx++, "BS Links Pending", "Test Summary", "int", "BsLinksIdle", "", false, null));
        lst.add(new ScriptMeasurement(nextIdx++, "Target BS Links Established", "Test Summary", "int", "TargetBsLinksEstablished", "", false, null));
        lst.add(new ScriptMeasurement(nextIdx++, "Target BS Links Pending", "Test Summary", "int", "TargetBsLinksIdle", "", false, null));
        // Revocation counts accept CDMA as well as FA and HA nodal, although the revocation rate
        // earlier is added only for FA or HA nodal.
        if (att.incFaNodal || att.incHaNodal || att.incCDMA)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Revocation Attempts", "Test Summary", "int", "MipRevocationAttempts", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Revocation Successes", "Test Summary", "int", "MipRevocationSuccesses", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Revocation Failures", "Test Summary", "int", "MipRevocationFailures", "", false, null));
        }
        if (att.incFaNodal || att.incCDMA)
        {
            // The not-ready-for-revocation count covers FA nodal and CDMA but not HA nodal.
            lst.add(new ScriptMeasurement(nextIdx++, "Sessions Not Ready For Revocation", "Test Summary", "int", "SessionNotReadyForRevocation", "", false, null));
        }
        // SUT CPU utilization is always added, with type "string" like Start Time.
        lst.add(new ScriptMeasurement(nextIdx++, "SUT CPU Utilization (Percent)", "Test Summary", "string", "SutCpuUtil", "", false, null));

        // Average times follow the same UMTS/HNB split. Each div_us divisor is a variable that
        // received its own entry earlier in this method on the same path.
        if (!att.incUMTS && !att.incHnb)
        {
            if (att.incUbicell)
            {
                // These divisors come from the incUbicell block above, which runs on this path
                // too.
                lst.add(new ScriptMeasurement(nextIdx++, "Average MN A1/A2 Connect Time", "Test Summary", "div_us", "A1A2AccumulatedConnectTime", "", false, "A1A2SessionConnects"));
                lst.add(new ScriptMeasurement(nextIdx++, "Average MN A1/A2 Disconnect Time", "Test Summary", "div_us", "A1A2AccumulatedDisconnectTime", "", false, "A1A2SessionDisconnects"));
                // Each of the four averages here divides an A1A2- or A8A9-prefixed time
                // variable by the matching session count.
                lst.add(new ScriptMeasurement(nextIdx++, "Average MN A8/A9 Connect Time", "Test Summary", "div_us", "A8A9AccumulatedConnectTime", "", false, "A8A9SessionConnects"));
                lst.add(new ScriptMeasurement(nextIdx++, "Average MN A8/A9 Disconnect Time", "Test Summary", "div_us", "A8A9AccumulatedDisconnectTime", "", false, "A8A9SessionDisconnects"));
            }
            else
            {
                // The divisors SessionConnects and SessionDisconnects were added by the femtocell
                // or generic branch of the attempted-versus-actual block. One of those branches
                // always runs when neither UMTS, HNB nor Ubicell is set.
                lst.add(new ScriptMeasurement(nextIdx++, "Average Session Connect Time", "Test Summary", "div_us", "AccumulatedConnectTime", "", false, "SessionConnects"));
                lst.add(new ScriptMeasurement(nextIdx++, "Average Session Disconnect Time", "Test Summary", "div_us", "AccumulatedDisconnectTime", "", false, "SessionDisconnects"));
            }
        }
        else
        {
            // GMM attach and detach averages divide the accumulated times by the mobile node
            // counts that the SGSN/UMTS/HNB block added, and that block always runs on this path.
            lst.add(new ScriptMeasurement(nextIdx++, "Average GMM Attach Time", "Test Summary", "div_us", "AccumulatedConnectTime", "", false, "ActualMnConnects"));
            lst.add(new ScriptMeasurement(nextIdx++, "Average GMM Detach Time", "Test Summary", "div_us", "AccumulatedDisconnectTime", "", false, "ActualMnDetaches"));

            //UMTS or HNB
            lst.add(new ScriptMeasurement(nextIdx++, "PDP Activation Count", "Test Summary", "int", "PdpActivationCount", "", true, null)); // Hidden
            lst.add(new ScriptMeasurement(nextIdx++, "Average PDP Activation Time", "Test Summary", "div_us", "PdpActivationTime", "", false, "PdpActivationCount"));
            // Minimum values use type "time_us_min" while maximum values use "time_us"; the two
            // types are kept distinct.
            lst.add(new ScriptMeasurement(nextIdx++, "Minimum PDP Activation Time", "Test Summary", "time_us_min", "PdpMinActivationTime", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Maximum PDP Activation Time", "Test Summary", "time_us", "PdpMaxActivationTime", "", false, null));

            // As with activations, the hidden deactivation count is the divisor of the average
            // that follows it.
            lst.add(new ScriptMeasurement(nextIdx++, "PDP Deactivations", "Test Summary", "int", "PdpDeactivationCount", "", true, null)); // Hidden
            lst.add(new ScriptMeasurement(nextIdx++, "Average PDP Deactivation Time", "Test Summary", "div_us", "PdpDeActivationTime", "", false, "PdpDeactivationCount"));
            lst.add(new ScriptMeasurement(nextIdx++, "Minimum PDP Deactivation Time", "Test Summary", "time_us_min", "PdpMinDeactivationTime", "", false, null));
            lst.add(new ScriptMeasurement(nextIdx++, "Maximum PDP Deactivation Time", "Test Summary", "time_us", "PdpMaxDeactivationTime", "", false, null));
        }
        // RNC labels win over HNB labels when SGSN, UMTS or LTE is set alongside incHnb. Both
        // branches read EstRnc and IdleRnc.
        if (att.incSgsnNode || att.incUMTS || att.incLte)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "RNC Established", "Test Summary", "int", "EstRnc", "", false, null));
            // The method's last add does not advance nextIdx because nothing follows. The next
            // call derives its starting index from lst.size() again.
            lst.add(new ScriptMeasurement(nextIdx, "RNC Idle", "Test Summary", "int", "IdleRnc", "", false, null));
        }
        else if (att.incHnb)
        {
            // HNB reuses the RNC variables with HNB labels and the short constructor form.
            lst.add(new ScriptMeasurement(nextIdx++, "HNB Established", "Test Summary", "EstRnc"));
            lst.add(new ScriptMeasurement(nextIdx, "HNB Idle", "Test Summary", "IdleRnc"));
        }

    } //AddMeasurements

    /**
     * Flag set passed to AddMeasurements, where each field switches groups of entries on or off.
     * Every flag starts false except incHandoffs, so a default instance gets the non-UMTS generic
     * branches plus the handoff counts.
     */
    public static class Attr {

        /**
         * Gates only the tunnel and main/aux session counts.
         */
        public boolean incEndToEnd = false;
        /**
         * Gates the revocation rate, tunnel counts, revocation counts and the
         * not-ready-for-revocation count.
         */
        public boolean incFaNodal = false;
        /**
         * Gates the revocation rate and revocation counts, but not the not-ready-for-revocation
         * count.
         */
        public boolean incHaNodal = false;
        /**
         * Enables the mobile node counts and the RNC entries.
         */
        public boolean incSgsnNode = false;
        public boolean incSimpleIp = false;
        public boolean incSimpleIpVPN = false;
        /**
         * Switches every session-related split to PDP labels and GMM/PDP timing, and also enables
         * the mobile node counts and RNC entries.
         */
        public boolean incUMTS = false;
        /**
         * Adds the data node and data-flow counts and, together with incAaa, selects the visible
         * average handoff time.
         */
        public boolean incIpAppNode = false;
        public boolean incGgsn = false;
        /**
         * Adds the accounting counts and, together with incIpAppNode, selects the visible
         * traffic-based average handoff time.
         */
        public boolean incAaa = false;
        /**
         * Read only in the session state block, where it takes precedence over Ubicell and
         * Femtocell.
         */
        public boolean incAaaServer = false;
        /**
         * Enables the revocation counts and the not-ready-for-revocation count, but not the
         * revocation rate.
         */
        public boolean incCDMA = false;
        /**
         * Has effect only when the traffic-based handoff average is not selected.
         */
        public boolean incPcfHandoffTime = false;
        public boolean incWiMax = false;
        /**
         * Client-side PCRF: adds the Cln-suffixed Tx, TyCc and Gxc groups.
         */
        public boolean incPcrf = false;
        /**
         * Server-side PCRF: adds the Tx and TyCc groups without the Cln suffix.
         */
        public boolean incServerPcrf = false;
        /**
         * Adds the dedicated bearer entries and interrupted handoffs, and selects RNC labels.
         */
        public boolean incLte = false;
        public boolean incPdf = false;
        /**
         * Wherever it appears in an else-if chain it is checked before incFemtocell, so it
         * replaces Femtocell entries there.
         */
        public boolean incUbicell = false;
        public boolean incHsgw = false;
        /**
         * Ignored in every else-if chain where incUbicell is also set, and in the state block
         * where incAaaServer is set.
         */
        public boolean incFemtocell = false;
        /**
         * Acts like incUMTS for the session splits and mobile node counts, and adds HNB-labelled
         * RNC entries unless the RNC branch applies.
         */
        public boolean incHnb = false;
        /**
         * The only flag that starts true: it gates the handoff rate and the handoff counts.
         */
        public boolean incHandoffs = true;
    }
    ////////////////////////////////////////////////////////////////////////////////////
    //AddVsaMeasurements
    ////////////////////////////////////////////////////////////////////////////////////
    public static final void AddVsaMeasurements(final Collection lst, final String tab, final String nodeType, final int VSALevel)
    {
        int i;
        // Adds one entry per level from 1 up to VSALevel, so a level of zero or below adds
        // nothing. For example, nodeType "N" with VSALevel 2 adds NVsaCriterion1 and
        // NVsaCriterion2, labelled "VSA Criterion 1 Failed" and "VSA Criterion 2 Failed", on the
        // given tab.
        int nextIdx = lst.size() + 1;
        for (i = 1; i <= VSALevel; i++)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "VSA Criterion " + i + " Failed", tab, nodeType + "VsaCriterion" + i));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //AddAvpCritMeasurements
    ////////////////////////////////////////////////////////////////////////////////////
    public static final void AddAvpCritMeasurements(final Collection lst, final String tab, final String nodeType, final int RequestAttributeLevel)
    {
        int i;
        // Works like AddVsaMeasurements but uses the ApplAttrCriterion suffix and labels without
        // "Failed". For example, nodeType "N" with level 1 adds NApplAttrCriterion1, labelled
        // "Attribute Criterion 1".
        int nextIdx = lst.size() + 1;
        for (i = 1; i <= RequestAttributeLevel; i++)
        {
            lst.add(new ScriptMeasurement(nextIdx++, "Attribute Criterion " + i, tab, nodeType + "ApplAttrCriterion" + i));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //AddEthMeasurements
    ////////////////////////////////////////////////////////////////////////////////////
    // Summarize Ethernet statistics for all possible Ethernet interfaces but add measurements only for those used
    public static void AddEthMeasurements(Collection lst, Map tnMap)
    {
        // The HashSet keeps each interface name once, so nodes that share an interface, or its v4
        // and v6 forms, yield one set of Ethernet entries. Its iteration order is unspecified, and
        // that order decides which interface gets the lower indices.
        final HashSet ifaces = new HashSet();

        for (final Object o : tnMap.values())
        {
            // Map values that are not P_TestNode instances, and nodes without ethStats, add no
            // interface.
            if (o instanceof P_TestNode)
            {
                final P_TestNode tn = (P_TestNode) o;

                if (tn.ethStats)
                {
                    // replace removes every "v6" in the name, so for example "eth1v6" and "eth1"
                    // both become "eth1".
                    final String n = tn.nodeInterface.replace("v6", ""); // -- combine v6 with v4
                    ifaces.add(n);
                }
            }
        }

        for (final Object o : ifaces)
        {
            final String iface = (String) o;
            // substring(3) keeps everything after the first three characters, so "eth1" gives "1"
            // and the overload builds the prefix "Eth1". A name shorter than three characters
            // throws StringIndexOutOfBoundsException.
            AddEthMeasurements(lst, iface.substring(3)); // -- skip the "eth" part of the name
        }
    }

    /**
     * Adds 24 per-interface counters in a fixed order, each variable formed as "Eth" + ethxx + a
     * counter suffix and all placed on one tab. On an empty list with ethxx "1", they get indices
     * 1 to 24, the first reading Eth1TxPkts on tab "Ethernet|Eth1".
     */
    public static void AddEthMeasurements(Collection lst, String ethxx)
    {
        int idx = lst.size() + 1;
        final String prefix = "Eth" + ethxx;
        final String tab = "Ethernet|" + prefix; // -- combined tab for all such measurements

        // Packet totals, both directions, plus transmit failures.
        lst.add(new ScriptMeasurement(idx++, "Packets Transmitted", tab, prefix + "TxPkts"));
        lst.add(new ScriptMeasurement(idx++, "Packets Received", tab, prefix + "RxPkts"));
        lst.add(new ScriptMeasurement(idx++, "Packets Failed Transmission", tab, prefix + "TxPktsErrs"));

        // Receive-side drop and error breakdown, each as its own variable.
        lst.add(new ScriptMeasurement(idx++, "Received Packets Dropped", tab, prefix + "RxPktsDropped"));
        lst.add(new ScriptMeasurement(idx++, "Received Packets with Error", tab, prefix + "RxPktsErr"));
        lst.add(new ScriptMeasurement(idx++, "Invalid Q Dropped Received Packets", tab, prefix + "RxPktsInvQErr"));
        lst.add(new ScriptMeasurement(idx++, "Pause Frame Dropped Received Packets", tab, prefix + "RxPktsPauseErr"));
        lst.add(new ScriptMeasurement(idx++, "Received Packets with Transport Checksum Error", tab, prefix + "RxPktsChksumErr"));
        lst.add(new ScriptMeasurement(idx++, "Received Packets with IP Checksum Error", tab, prefix + "RxPktsIPChksumErr"));
        lst.add(new ScriptMeasurement(idx++, "Q Dropped Received Packets", tab, prefix + "RxPktsQDropped"));

        // ARP request, reply and gratuitous ARP counts, sent and received.
        lst.add(new ScriptMeasurement(idx++, "ARP Requests Sent", tab, prefix + "ArpReqSent"));
        lst.add(new ScriptMeasurement(idx++, "ARP Requests Received", tab, prefix + "ArpReqRcvd"));
        lst.add(new ScriptMeasurement(idx++, "ARP Replies Sent", tab, prefix + "ArpRspSent"));
        lst.add(new ScriptMeasurement(idx++, "ARP Replies Received", tab, prefix + "ArpRspRcvd"));
        lst.add(new ScriptMeasurement(idx++, "Gratuitous ARP Sent", tab, prefix + "GarpSent"));
        lst.add(new ScriptMeasurement(idx++, "Gratuitous ARP Received", tab, prefix + "GarpRcvd"));

        // IPv6 neighbor discovery counters for neighbor and router solicitations and
        // advertisements, sent and received.
        lst.add(new ScriptMeasurement(idx++, "Neighbor Solicitations Sent", tab, prefix + "NdpNsSent"));
        lst.add(new ScriptMeasurement(idx++, "Neighbor Solicitations Received", tab, prefix + "NdpNsRcvd"));
        lst.add(new ScriptMeasurement(idx++, "Neighbor Advertisements Sent", tab, prefix + "NdpNaSent"));
        lst.add(new ScriptMeasurement(idx++, "Neighbor Advertisements Received", tab, prefix + "NdpNaRcvd"));
        lst.add(new ScriptMeasurement(idx++, "Router Solicitations Sent", tab, prefix + "NdpRsSent"));
        lst.add(new ScriptMeasurement(idx++, "Router Solicitations Received", tab, prefix + "NdpRsRcvd"));
        lst.add(new ScriptMeasurement(idx++, "Router Advertisements Sent", tab, prefix + "NdpRaSent"));
        // The last add does not advance idx since nothing follows, and a later call restarts from
        // lst.size() + 1.
        lst.add(new ScriptMeasurement(idx, "Router Advertisements Received", tab, prefix + "NdpRaRcvd"));
    }
}//TsMeasurements
