/*
 * Turns a flow configuration and its sub flows into a Tcl profile of variable lines, written to a
 * named file in a given directory. The public writers open the file and write the main flow
 * through writeFlowBody. They then check the paste-buffer and auto-fill demands that
 * appendTriggers recorded into two small arrays shared across the writeFlowBody calls. Finally
 * they write each sub flow inside its own namespace eval subN block, clearing those arrays after
 * each sub flow. Referenced data files are registered through TasInterface.addTDF, and the
 * returned name is written under the Tcl test root directory; errors come back as a message
 * string, with null meaning success.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.comm.xml.system.XmlWriter;
import com.minobex.sp.common.Logger2;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Using a FlowConfig data object, writes a TcProfile file (Tcl).
 */
public abstract class TcProfileFile
{
    /**
     * Platform line separator, read once; it ends each emitted line, so the profile gets CRLF
     * endings on Windows and LF elsewhere.
     */
    private final static String lineSeparator = System.getProperty("line.separator");

    /**
     * Caller-supplied collector of per-sub-flow results. The writers overwrite subFlowCount but
     * only append to the lists and increment the counters, so reusing one instance across several
     * writes accumulates earlier entries. The six lists are filled together and stay
     * index-aligned. They hold only sub flows whose getFlowName() is non-null, so they can be
     * shorter than subFlowCount.
     */
    public static final class ProfileStats
    {
        public List<Integer> destPorts      = new ArrayList<Integer>(); // filled with each sub flow's source port
        public List<Integer> srcPorts       = new ArrayList<Integer>(); // filled with each sub flow's destination port
        public List<String>  names          = new ArrayList<String>();
        public List<Boolean> serverSides    = new ArrayList<Boolean>();
        public List<String>  addresses      = new ArrayList<String>();
        public List<Short>   typesOfService = new ArrayList<Short>();
        /**
         * Set to the number of sub flows the main flow declares before any of them is checked, so
         * it keeps that figure even when a later sub flow fails.
         */
        public int   subFlowCount = 0;
        /**
         * Counts sub flows whose dataType is exactly ping, whether or not they have a flow name.
         */
        public short pingCount    = 0;
        /**
         * Counts sub flows whose dataType or underlyingType is raw; a flow with both still counts
         * once.
         */
        public short rawCount     = 0;
    }

    /**
     * Services the writers need from the caller. This class only calls addTDF(DmfKey), to register
     * a test data file and get the name it is written under, and retrieve, to load a sub flow's
     * configuration by key; retrieve returning null is reported as a missing sub flow.
     */
    public interface TasInterface
    {
        String addTDF(DmfKey dmfKey);
        String addFile(String path, String label);
        String addFile(String dmfPathForAddress);
        FlowConfig retrieve(DmfKey dmfKey);
        String addTDF(DmfKey dmfKey, String actualFileName);
    }

    /**
     * Entry point for a single main flow whose sub flows are loaded through tas.retrieve.
     * Validation is always on here, so an unsized paste buffer used by the main flow is an error.
     * Returns null on success or an error message. The file tcProfileName in tcDir is created or
     * truncated even when an error is returned, and it keeps whatever was written before the
     * error.
     */
    public static final String writeProfile(FlowConfig fc, TasInterface tas, ProfileStats profileStats, String tcsIdStr, String tcProfileName, File tcDir)
    {
        return writeProfileFlows(fc, tas, profileStats, tcsIdStr, tcProfileName, tcDir, true);
    }

    /**
     * Shared implementation of writeProfile. It writes the main flow body, checks its paste
     * buffers when validation is on, and checks its auto-fill demand against the declared sub flow
     * count. It then writes each sub flow in turn and stops at the first problem. Errors are
     * returned rather than thrown. The main flow's paste-buffer scan is the one place that keeps
     * going after a hit.
     */
    private static String writeProfileFlows(FlowConfig fc, TasInterface tas, ProfileStats profileStats, String tcsIdStr, String tcProfileName, File tcDir, boolean validation)
    {

        // A lite configuration is first converted by LiteConverter. A validation message is
        // returned before any file is opened; otherwise the converted flow is written by calling
        // this method again, with validation forced on.
        if ("lite".equals(fc.dataType))
        {
            LiteConverter lc = new LiteConverter(fc);
            String err = lc.validate();
            if (err != null) return err;
            return writeProfileFlows(lc.toFlow(), tas, profileStats, tcsIdStr, tcProfileName, tcDir, true);
        }

        // Stays null unless a check or an exception supplies a message; a non-null value skips
        // every later writing step.
        String err = null;
        PrintWriter out = null;
        try
        {
            // PrintWriter(File) creates or truncates the file, so an earlier profile of the same
            // name is lost from here on; a FileNotFoundException lands in the catch below and its
            // message is returned.
            out = new PrintWriter(new File(tcDir, tcProfileName));

            // pasteBufferUsed[k-1] is set by appendTriggers when a trigger refers to paste buffer
            // k. Its length follows the main flow's pasteBufferSizes. writeFlowBody reads indexes
            // 0 to 9 of that array, so it needs at least ten entries.
            final boolean[] pasteBufferUsed = new boolean[fc.pasteBufferSizes.length];
            // One-element array so appendTriggers can lower it across calls. It holds the smallest
            // trigger buffer number seen, starting at 0, so only negative numbers move it, and its
            // negation is the number of sub flows the auto-fill fields demand. Example: buffer
            // numbers 3, -2 and -4 leave -4, so at least 4 sub flows are needed.
            final int[] minAutoFill = new int[1];

            // The main flow is written first; its triggers fill the two arrays that the checks
            // below read.
            err = writeFlowBody(fc, out, tas, tcsIdStr, pasteBufferUsed, minAutoFill);

            if (err == null && validation)
            {
                // The scan does not stop at the first hit, so when several used buffers have size
                // 0 or less the message names the highest-numbered one. Buffer numbers in messages
                // are 1-based.
                for (int i = 0; i < pasteBufferUsed.length; ++i)
                {
                    if (pasteBufferUsed[i] && fc.pasteBufferSizes[i] <= 0)
                    {
                        err = "The DMF uses paste buffer #" + (1 + i) + " but the buffer size is set to 0 in the Configuration Dialog";
                    }
                }
            }

            if (err == null)
            {
                // Example: minAutoFill of -3 with two declared sub flows produces the message
                // asking for at least 3 sub flows; with three or more it passes.
                if (-minAutoFill[0] > fc.subFlows.size())
                {
                    err = "The DMF requires at least " + (-minAutoFill[0]) + " sub flows for auto-fill field(s)";
                }
                // Cleared so each sub flow's demand is measured on its own rather than mixed with
                // the main flow's.
                minAutoFill[0] = 0;
            }

            if (err == null)
            {
                // Usage flags are cleared for the same reason, so the check after each sub flow
                // only sees buffers that sub flow itself uses.
                Arrays.fill(pasteBufferUsed, false);
                final ArrayList<DmfKey> subFlowIds = fc.subFlows;
                final int numSubFlows = subFlowIds.size();

                // Counts the declared keys, not the sub flows that end up written.
                profileStats.subFlowCount = numSubFlows;

                // The header and num_subFlows count are written before any sub flow is fetched, so
                // a failing sub flow leaves the full count in the file with fewer namespace blocks
                // after it.
                out.append("  # START OF SUB FLOWS").append(lineSeparator);
                out.append(("     variable num_subFlows ") + numSubFlows + lineSeparator);
                out.append(lineSeparator);

                for (int subFlowIdx = 0; subFlowIdx < numSubFlows; ++subFlowIdx)
                {
                    final DmfKey dmfKey = subFlowIds.get(subFlowIdx);
                    // Sub flows are loaded by key from the caller; a null result stops the loop
                    // with a not-found message naming the key's label.
                    final FlowConfig subFc = tas.retrieve(dmfKey);
                    if (subFc == null)
                    {
                        err = "Sub flow '" + dmfKey.getLabel()+ "' not found";
                        break;
                    }
                    // Only one level of nesting is written: a sub flow that itself lists sub flows
                    // is rejected instead of being expanded.
                    if (subFc.subFlows.size() > 0)
                    {
                        err = "Sub flow '" + dmfKey.getLabel() + "' has nested sub flow(s)";
                        break;
                    }
                    // Each sub flow's variables go in a Tcl namespace named by its 0-based
                    // position, such as sub0 and sub1, so the same variable names from different
                    // flows do not collide.
                    out.append("  namespace eval " + ("sub" + subFlowIdx) + " {").append(lineSeparator);
                    out.flush();

                    final boolean wasPaused = subFc.startPaused;
                    subFc.startPaused = false;    // the sub flow is written unpaused, its own setting is restored afterwards
                    // Same body writer as the main flow, sharing the cleared usage arrays, so
                    // afterwards they describe only this sub flow's triggers.
                    err = writeFlowBody(subFc, out, tas, tcsIdStr, pasteBufferUsed, minAutoFill);
                    subFc.startPaused = wasPaused;
                    if (err != null) break;

                    // The namespace block is closed only after a successful body; an error leaves
                    // it open in the file.
                    out.append("  }").append(lineSeparator);

                    // A sub flow may use a buffer that its own configuration leaves at size 0, as
                    // long as the main flow sizes it, and the reverse; only a buffer unsized in
                    // both fails. Example: buffer #2 sized 0 in the sub flow but 64 in the main
                    // flow passes.
                    for (int i = 0; i < pasteBufferUsed.length; ++i)
                    {
                        if (pasteBufferUsed[i] && fc.pasteBufferSizes[i] <= 0 && subFc.pasteBufferSizes[i] <= 0)
                        {
                            err = "Sub flow '" + dmfKey.getLabel() + "' uses paste buffer #" + (1 + i) +
                                " but the buffer size is 0 even in the main DMF";
                            break;
                        }
                    }
                    if (err != null) break;

                    // Cleared after the check so the next sub flow starts with no buffers marked.
                    Arrays.fill(pasteBufferUsed, false);

                    // A sub flow's auto-fill demand is compared with the main flow's number of sub
                    // flows, not with anything in the sub flow itself. Example: a demand of 5 with
                    // four sub flows fails.
                    if (-minAutoFill[0] > numSubFlows)
                    {
                        err = "Sub flow '" + dmfKey.getLabel() + "' requires at least " + (-minAutoFill[0]) + " sub flows in the mainflow, for auto-fill field";
                        break;
                    }
                    // Reset so the next sub flow's demand is measured alone.
                    minAutoFill[0] = 0;

                    if ("ping".equals(subFc.dataType)) ++profileStats.pingCount;
                    if ("raw".equals(subFc.dataType) || "raw".equals(subFc.underlyingType)) ++profileStats.rawCount;

                    final String flowName = subFc.getFlowName();
                    // A sub flow without a flow name is still written and still counted in
                    // pingCount and rawCount, but it adds nothing to the lists.
                    if (flowName != null)
                    {
                        profileStats.srcPorts.add(subFc.destPort);
                        profileStats.destPorts.add(subFc.srcPort);
                        profileStats.names.add(flowName);
                        profileStats.serverSides.add("Server".equals(subFc.sideInitiated));
                        profileStats.addresses.add(subFc.getAddress());
                        profileStats.typesOfService.add(subFc.typeOfService);
                    }
                }
            }
            // Pushes out what the main flow and any completed sub flows wrote, also on the paths
            // that only break out of the loop.
            out.flush();
        }
        catch (Exception e)
        {
            // Any runtime failure while writing, such as a null field or an array shorter than the
            // fixed indexes writeFlowBody reads, is logged with its stack trace, and its message
            // becomes the return value.
            Logger2.getInstance().error("TcProfileFile: " + Logger2.stackTrace(e));
            err = e.getMessage();
        }
        finally
        {
            // Closed in every case so the file handle is released; the file stays on disk,
            // possibly incomplete when an error was returned.
            if (out != null) out.close();
        }
        return err;
    }

    /**
     * Variant of writeProfile for flows already loaded: fc[0] is the main flow and fc[1], fc[2]
     * and so on are its sub flows in order. Nothing is fetched through tas.retrieve, and no lite
     * conversion happens. validation only governs the main flow's paste-buffer scan; the auto-fill
     * and sub flow checks always run. The remaining steps mirror writeProfileFlows.
     */
    public static final String writeMultiProfile(FlowConfig[] fc, TasInterface tas, ProfileStats profileStats, String tcsIdStr, String tcProfileName, File tcDir, boolean validation)
    {
        PrintWriter out = null;
        String err = null;
        try
        {
            out = new PrintWriter(new File(tcDir, tcProfileName));

            // Sized and checked against the main flow fc[0]; an empty fc array throws here and
            // ends in the catch below.
            final boolean[] pasteBufferUsed = new boolean[fc[0].pasteBufferSizes.length];
            final int[] minAutoFill = new int[1];

            // Main flow written first into the shared arrays, then checked as in
            // writeProfileFlows.
            err = writeFlowBody(fc[0], out, tas, tcsIdStr, pasteBufferUsed, minAutoFill);

            if (err == null && validation)
            {
                for (int i = 0; i < pasteBufferUsed.length; ++i)
                {
                    if (pasteBufferUsed[i] && fc[0].pasteBufferSizes[i] <= 0)
                    {
                        err = "The DMF uses paste buffer #" + (1 + i) + " but the buffer size is set to 0 in the Configuration Dialog";
                    }
                }
            }

            if (err == null)
            {
                if (-minAutoFill[0] > fc[0].subFlows.size())
                {
                    err = "The DMF requires at least " + (-minAutoFill[0]) + " sub flows for auto-fill field(s)";
                }
                minAutoFill[0] = 0;
            }

            if (err == null)
            {
                Arrays.fill(pasteBufferUsed, false);
                // The sub flow count comes from fc[0].getSubFlows(), while the auto-fill check
                // above uses fc[0].subFlows.size(). The array must hold at least one more element
                // than this count, or fc[1 + index] throws and the catch returns its message.
                final int numSubFlows = fc[0].getSubFlows().length;

                profileStats.subFlowCount = numSubFlows;

                out.append("  # START OF SUB FLOWS").append(lineSeparator);
                out.append(("     variable num_subFlows ") + numSubFlows + lineSeparator);
                out.append(lineSeparator);

                for (int subFlowIdx = 0; subFlowIdx < numSubFlows; ++subFlowIdx)
                {
                    // Sub flows are taken by position; a null slot is reported by its 1-based
                    // number because there is no key label to name.
                    final FlowConfig subFc = fc[1+subFlowIdx];
                    if (subFc == null)
                    {
                        err = "Sub flow '" + (1+subFlowIdx)+ "' not found";
                        break;
                    }
                    // sourceFile names the sub flow in later messages, so each non-null sub flow
                    // needs a non-null sourceFile; it is read before the nesting check.
                    String fileName = subFc.sourceFile.getName();
                    if (subFc.subFlows.size() > 0)
                    {
                        err = "Sub flow '" + fileName + "' has nested sub flow(s)";
                        break;
                    }
                    out.append("  namespace eval " + ("sub" + subFlowIdx) + " {").append(lineSeparator);
                    out.flush();

                    final boolean wasPaused = subFc.startPaused;
                    subFc.startPaused = false;    // the sub flow is written unpaused, its own setting is restored afterwards
                    err = writeFlowBody(subFc, out, tas, tcsIdStr, pasteBufferUsed, minAutoFill);
                    subFc.startPaused = wasPaused;
                    if (err != null) break;

                    out.append("  }").append(lineSeparator);

                    for (int i = 0; i < pasteBufferUsed.length; ++i)
                    {
                        // Same rule as in the single-profile writer: a used buffer fails only when
                        // both fc[0] and this sub flow size it at 0 or below.
                        if (pasteBufferUsed[i] && fc[0].pasteBufferSizes[i] <= 0 && subFc.pasteBufferSizes[i] <= 0)
                        {
                            err = "Sub flow '" + fileName + "' uses paste buffer #" + (1 + i) +
                                " but the buffer size is 0 even in the main DMF";
                            break;
                        }
                    }
                    if (err != null) break;

                    Arrays.fill(pasteBufferUsed, false);

                    // Auto-fill demand is compared with numSubFlows, the count taken from
                    // getSubFlows().
                    if (-minAutoFill[0] > numSubFlows)
                    {
                        err = "Sub flow '" + fileName + "' requires at least " + (-minAutoFill[0]) + " sub flows in the mainflow, for auto-fill field";
                        break;
                    }
                    minAutoFill[0] = 0;

                    if ("ping".equals(subFc.dataType)) ++profileStats.pingCount;
                    if ("raw".equals(subFc.dataType) || "raw".equals(subFc.underlyingType)) ++profileStats.rawCount;

                    final String flowName = subFc.getFlowName();
                    if (flowName != null)
                    {
                        profileStats.srcPorts.add(subFc.destPort);
                        profileStats.destPorts.add(subFc.srcPort);
                        profileStats.names.add(flowName);
                        profileStats.serverSides.add("Server".equals(subFc.sideInitiated));
                        profileStats.addresses.add(subFc.getAddress());
                        profileStats.typesOfService.add(subFc.typeOfService);
                    }
                }
            }
            out.flush();
        }
        catch (Exception e)
        {
            Logger2.getInstance().error("TcProfileFile: " + Logger2.stackTrace(e));
            err = e.getMessage();
        }
        finally
        {
            if (out != null) out.close();
        }
        return err;
    }

    /**
     * Writes one quoted file-path variable for an optional test data file; prefix carries the
     * variable name and the opening quote. With a key, the file is registered through tas.addTDF,
     * and the escaped name is appended after root. Without one, the prefix is closed at once,
     * giving an empty string. Example: prefix variable X plus quote, root $::tcs1::testRootDir/
     * and name a.tdf give variable X with value $::tcs1::testRootDir/a.tdf in quotes.
     */
    private static void appendTdfReference(DmfKey tdfKey, String prefix, String root, TasInterface tas, PrintWriter out)
    {
        if (tdfKey != null)
        {
            final String fname = tas.addTDF(tdfKey);
            out.append(prefix).append(root).append(XmlWriter.escape(fname)).append("\"").append(lineSeparator);
        }
        else
        {
            out.append(prefix).append("\"").append(lineSeparator);
        }
    }

    /**
     * Writes one flow's variables to out in a fixed order: common settings, authentication, TLS,
     * type-specific sections chosen by dataType, then the src and dst command lists. Along the way
     * appendTriggers marks used paste buffers and lowers minAutoFill, which the callers check
     * afterwards. This method itself always returns null, so its failures surface as exceptions.
     * It also rebuilds each command's routes array.
     */
    private static String writeFlowBody(FlowConfig fc, PrintWriter out, TasInterface tas, String tcsIdStr, boolean[] pasteBufferUsed, int[] minAutoFill)
    {
        // Tcl reference to the testRootDir variable in the namespace named by tcsIdStr; file paths
        // are written as this prefix plus the registered name, so they resolve when the script
        // runs. Example: tcsIdStr tcs3 gives $::tcs3::testRootDir/.
        final String tdfPathForDmfAddress = "$::" + tcsIdStr + "::testRootDir/";

        out.append("#Common Information for DMF '" + fc.getFile().getName() + "'").append(lineSeparator);
        // Commas in the file name become semicolons before escaping, so the written DmfName
        // contains no comma.
        out.append(("   variable DmfName ") + "\"" + XmlWriter.escape(fc.getFile().getName().replaceAll(",",";")) + "\"" + lineSeparator);
        out.append(("   variable srcPort ") + fc.srcPort + lineSeparator);
        out.append(("   variable ClientPortRange ") + fc.clientPortRange + lineSeparator);
        out.append(("   variable ClnIgnoreAckIn3WayHsEn ") + fc.clnIgnoreAckIn3WayHsEn + lineSeparator);
        out.append(("   variable MinClientPort ") + fc.minClientPort + lineSeparator);
        out.append(("   variable MaxClientPort ") + fc.maxClientPort + lineSeparator);
        out.append(("   variable destPort ") + fc.destPort + lineSeparator);
        out.append(("   variable sideInitiated ") + fc.sideInitiated + lineSeparator);
        out.append(("   variable sideDisconnect ") + fc.sideDisconnect + lineSeparator);
        // The fb_ marker is removed from dataType and reported separately as isFireball. Example:
        // fb_quic writes dataType quic and isFireball true; replaceAll removes every occurrence of
        // fb_, not just a leading one.
        out.append(("   variable dataType ") + fc.dataType.replaceAll("fb_", "") + lineSeparator);
        out.append(("   variable isFireball ") + fc.dataType.startsWith("fb_") + lineSeparator);
        out.append(("   variable underlyingType ") + fc.underlyingType + lineSeparator);
        out.append(("   variable underlyingProtoId ") + fc.underlyingProtoId + lineSeparator);
        out.append(("   variable persistentConnection ") + (fc.persistentConnection ? 1 : 0) + lineSeparator);
        out.append(("   variable BurstCount ") + fc.burstCount + lineSeparator);
        out.append(("   variable SampPktEn ") + fc.sampPktEn + lineSeparator);
        out.append(("   variable SampPktRate ") + fc.sampPktRate + lineSeparator);
        out.append(("   variable EstClockSkew ") + fc.estClockSkew + lineSeparator);
        out.append(("   variable TrafficIntervalShape ") + fc.trafficIntervalShape + lineSeparator);
        out.append(("   variable TrafficIntervalDeviation ") + fc.trafficIntervalDeviation + lineSeparator);
        // Rates are written as two-element Tcl lists of value and unit, and the target rate uses
        // trafficRateUnit as well.
        out.append(("   variable TrafficRate ") + "{ " + fc.trafficRate + " " + fc.trafficRateUnit + " }" + lineSeparator);
        out.append(("   variable TgtTrafficRateEn ") + fc.tgtTrafficRateEn + lineSeparator);
        if (fc.tgtTrafficRateEn)
        {
            out.append(("   variable TgtTrafficRate ") + "{ " + fc.tgtTrafficRate + " " + fc.trafficRateUnit + " }" + lineSeparator);
        }
        else
        {   // without a target rate the regular traffic rate is written as the target
            out.append(("   variable TgtTrafficRate ") + "{ " + fc.trafficRate + " " + fc.trafficRateUnit + " }" + lineSeparator);
        }
        // Exactly ten buffer sizes and ten initial contents are written, each quoted. Arrays with
        // fewer entries throw, and extra entries are ignored.
        out.append("   variable PasteBufferSizes { \"" + fc.pasteBufferSizes[0]);
        out.append("\" \"" + fc.pasteBufferSizes[1]);
        out.append("\" \"" + fc.pasteBufferSizes[2]);
        out.append("\" \"" + fc.pasteBufferSizes[3]);
        out.append("\" \"" + fc.pasteBufferSizes[4]);
        out.append("\" \"" + fc.pasteBufferSizes[5]);
        out.append("\" \"" + fc.pasteBufferSizes[6]);
        out.append("\" \"" + fc.pasteBufferSizes[7]);
        out.append("\" \"" + fc.pasteBufferSizes[8]);
        out.append("\" \"" + fc.pasteBufferSizes[9] + "\" }").append(lineSeparator);
        out.append("   variable PasteBuffersInit { \"" + XmlWriter.escape(fc.pasteBuffersInit[0]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[1]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[2]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[3]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[4]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[5]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[6]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[7]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[8]));
        out.append("\" \"" + XmlWriter.escape(fc.pasteBuffersInit[9]) + "\" }").append(lineSeparator);
        out.flush();
        // All three flags are written, but at most one detail block follows: incAka wins over
        // incHttp, which wins over incHttpBasic.
        out.append(("   variable IncAka ") + (fc.incAka ? 1 : 0) + lineSeparator);
        out.append(("   variable IncHttp ") + (fc.incHttp ? 1 : 0) + lineSeparator);
        out.append(("   variable IncHttpBasic ") + (fc.incHttpBasic ? 1 : 0) + lineSeparator);
        if (fc.incAka)
        {
            // Only the AKA block writes version, operator variant and the IPsec flag; the
            // empty-string concatenations leave these values unquoted, unlike the URI and nonce
            // lines.
            out.append(("   variable AkaVersion ") + "" + XmlWriter.escape(fc.akaVersion) + "" + lineSeparator);
            out.append(("   variable AkaAlgorithm ") + "" + XmlWriter.escape(fc.akaAlgorithm) + "" + lineSeparator);
            out.append(("   variable AkaSecretKey ") + "" + XmlWriter.escape(fc.akaSecretKey) + "" + lineSeparator);
            out.append(("   variable AkaOpVar ") + "" + XmlWriter.escape(fc.akaOpVar) + "" + lineSeparator);
            out.append(("   variable UseAkaForIpSec ") + (fc.useAkaForIpSec ? 1 : 0) + lineSeparator);
            out.append(("   variable AkaDigestUri ") + "\"" + XmlWriter.escape(fc.akaDigestUri) + "\"" + lineSeparator);
            out.append(("   variable AkaCnonce ") + "\"" + XmlWriter.escape(fc.akaCnonce) + "\"" + lineSeparator);
            out.append(("   variable AkaNonceCount ") + fc.akaNonceCount + lineSeparator);
            out.append(("   variable AkaFixedRand ") + "\"" + fc.akaFixedRand + "\"" + lineSeparator);
        }
        else if (fc.incHttp)
        {
            out.append(("   variable AkaAlgorithm ") + "" + XmlWriter.escape(fc.akaAlgorithm) + "" + lineSeparator);
            out.append(("   variable AkaSecretKey ") + "" + XmlWriter.escape(fc.akaSecretKey) + "" + lineSeparator);
            out.append(("   variable AkaDigestUri ") + "\"" + XmlWriter.escape(fc.akaDigestUri) + "\"" + lineSeparator);
            out.append(("   variable AkaCnonce ") + "\"" + XmlWriter.escape(fc.akaCnonce) + "\"" + lineSeparator);
            out.append(("   variable AkaNonceCount ") + fc.akaNonceCount + lineSeparator);
            out.append(("   variable AkaFixedRand ") + "\"" + fc.akaFixedRand + "\"" + lineSeparator);
        }
        else if (fc.incHttpBasic)
        {
            out.append(("   variable AkaAuthUser ") + "" + XmlWriter.escape(fc.akaAuthUser) + "" + lineSeparator);
            out.append(("   variable AkaSecretKey ") + "" + XmlWriter.escape(fc.akaSecretKey) + "" + lineSeparator);
            out.append(("   variable AkaDigestUri ") + "\"" + XmlWriter.escape(fc.akaDigestUri) + "\"" + lineSeparator);
            out.append(("   variable AkaHostUri ") + "\"" + XmlWriter.escape(fc.akaHostUri) + "\"" + lineSeparator);
        }

        out.flush();

        // TLS lines appear only when usesTls() holds; the connection-rate and
        // after-all-established lines are further limited to the https data type.
        if (fc.usesTls())
        {
            if ("https".equals(fc.dataType))
            {
                out.append(("   variable TlsConnRate ") + fc.tls.connRate + lineSeparator);
                out.append(("   variable TlsAfterAllEst ") + fc.tls.afterAllEst + lineSeparator);
            }
            // Each enabled flag adds the power of two its name carries, from 2 to 32, so bit 0 is
            // never set. Example: Bit2 and Bit8 enabled give 2 + 8 = 10.
            int sslVersions = 0;
            if (fc.tls.sslVersionBit2) sslVersions += (1 << 1);
            if (fc.tls.sslVersionBit4) sslVersions += (1 << 2);
            if (fc.tls.sslVersionBit8) sslVersions += (1 << 3);
            if (fc.tls.sslVersionBit16) sslVersions += (1 << 4);
            if (fc.tls.sslVersionBit32) sslVersions += (1 << 5);
            out.append(("   variable TlsSslVersions ") + sslVersions + lineSeparator);
            // Bit mask of enabled ciphers, with index i adding 2 to the power i. Math.pow yields a
            // double, which the compound assignment narrows back to long. Example: entries 0 and 2
            // enabled give 1 + 4 = 5.
            long tlsCiphers = 0;
            for (int i = 0; i < fc.tls.cipherEnabled.length; ++i)
            {
                if (fc.tls.cipherEnabled[i])
                {
                    tlsCiphers += Math.pow(2, i);
                }
            }
            out.append(("   variable TlsCiphers ") + tlsCiphers + lineSeparator);
            out.append(("   variable TlsPseudoEncryptionEn ") + fc.tls.pseudoEncryptionEn + lineSeparator);
            out.append(("   variable TlsPskCiphersEn ") + fc.tls.pskCiphersEn + lineSeparator);
            // With pre-shared-key ciphers on, no certificate or private-key file is written; the
            // hint line needs its own flag as well.
            if (fc.tls.pskCiphersEn)
            {
                out.append(("   variable TlsPreSharedKey ") + "\"" + XmlWriter.escape(fc.tls.preSharedKey) + "\"" + lineSeparator);
                out.append(("   variable TlsPskIdentity ") + "\"" + XmlWriter.escape(fc.tls.pskIdentity) + "\"" + lineSeparator);
                out.append(("   variable TlsPskIdHintEn ") + fc.tls.pskIdHintEn + lineSeparator);
                if (fc.tls.pskIdHintEn)
                {
                    out.append(("   variable TlsPskIdHint ") + "\"" + XmlWriter.escape(fc.tls.pskIdHint) + "\"" + lineSeparator);
                }
            }
            else
            {
                // Without auto download, both the certificate and the private key are registered
                // as test data files, so both keys must be set; with auto download only the flag
                // line is written.
                if (!fc.tls.autoDownloadCert)
                {
                    String fname = tas.addTDF(fc.tls.x509CertFile);
                    out.append(("   variable TlsX509CertTdfLabel ") + "\"" + XmlWriter.escape(fc.tls.x509CertFile.getLabel()) + "\"" + lineSeparator);
                    out.append(("   variable TlsX509CertTestDataFile ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                    fname = tas.addTDF(fc.tls.privateKeyFile);
                    out.append(("   variable TlsPrivateKeyTdfLabel ") + "\"" + XmlWriter.escape(fc.tls.privateKeyFile.getLabel()) + "\"" + lineSeparator);
                    out.append(("   variable TlsPrivateKeyTestDataFile ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable TlsAutoDownloadCert ") + fc.tls.autoDownloadCert + lineSeparator);
                }
            }
            // The server name is written for each TLS flow after whichever credential branch ran.
            out.append(("   variable TlsServerName ") + "\"" + XmlWriter.escape(fc.tls.serverName) + "\"" + lineSeparator);
        }

        // With no buffer configuration file, BufferCfgFile is still written as an empty string, so
        // the variable is defined either way.
        if (fc.bufferCfgFile != null)
        {
            final String fname = tas.addTDF(fc.bufferCfgFile);
            out.append(("   variable BufferCfgFileLabel ") + XmlWriter.escape(fc.bufferCfgFile.getLabel()) + "\"" + lineSeparator);
            out.append(("   variable BufferCfgFile ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
        }
        else
        {
            out.append(("   variable BufferCfgFile ") + "\"\"" + lineSeparator);
        }

        out.append(("   variable loopCount ") + fc.loopCount + lineSeparator);
        out.append(("   variable reqRetryCount ") + fc.reqRetryCount + lineSeparator);
        out.append(("   variable responseAckTime ") + fc.responseAckTime + lineSeparator);
        out.append(("   variable fragmentSize ") + fc.fragmentSize + lineSeparator);
        out.append(("   variable PacketSizeShape ") + fc.packetSizeShape + lineSeparator);
        out.append(("   variable PacketSizeDeviation ") + fc.packetSizeDeviation + lineSeparator);
        out.append(("   variable typeOfService ") + fc.typeOfService + lineSeparator);
        out.append(("   variable timeToLive ") + fc.timeToLive + lineSeparator);
        out.append(("   variable innerChecksumValidation ") + fc.innerChecksumValidation + lineSeparator);
        out.append(("   variable force3WayHandshake ") + fc.force3WayHandshake + lineSeparator);
        out.append(("   variable multipathTcp ") + fc.multipathTcp + lineSeparator);
        out.append(("   variable AdvRtd ") + fc.advRtd + lineSeparator);
        out.append(("   variable fixedRetryTime ") + fc.fixedRetryTime + lineSeparator);
        out.append(("   variable PacketToForceAck ") + fc.packetToForceAck + lineSeparator);
        out.append(("   variable TcpHeaderPad ") + fc.tcpHeaderPad + lineSeparator);
        out.append(("   variable StopOnError ") + fc.stopOnError + lineSeparator);
        out.append(("   variable StartOnEvent ") + fc.startOnEvent + lineSeparator);
        out.append(("   variable StartPaused ") + fc.startPaused + lineSeparator);
        out.append(("   variable TrafficWindowSize ") + fc.trafficWindowSize + lineSeparator);
        out.append(("   variable BillingIncludeSyn ") + (fc.billingIncludeSyn ? 1 : 0) + lineSeparator);
        out.append(("   variable BillingIncludeSub ") + (fc.billingIncludeSub ? 1 : 0) + lineSeparator);
        out.append(("   variable BillingGeneratePerTransaction ") + (fc.billingGeneratePerTransaction ? 1 : 0) + lineSeparator);
        // Example: a fractional 1.25 writes 1.250, while 2.0 writes 2.
        if (fc.hasFractionalExpansion())
        {
            out.append("   variable hostDataExpansion ").append(String.format("%.3f", fc.hostDataExpansion)).append(lineSeparator);
        }
        else
        {
            out.append("   variable hostDataExpansion ").append(String.format("%.0f", fc.hostDataExpansion)).append(lineSeparator);
        }
        out.append(("   variable connectOnly ") + fc.connectOnly + lineSeparator);
        // Maps the stored scaling factor: any negative value writes 0, zero writes 16, and
        // positive values pass through. Example: -1 writes 0, 0 writes 16 and 7 writes 7.
        if (fc.scalingFactor < 0)
        {
            out.append("   variable scalingFactor 0").append(lineSeparator);
        }
        else if (fc.scalingFactor == 0)
        {
            out.append("   variable scalingFactor 16").append(lineSeparator);
        }
        else
        {
            out.append("   variable scalingFactor " + fc.scalingFactor).append(lineSeparator);
        }
        out.append(("   variable disableFinAckWait ") + fc.disableFinAckWait + lineSeparator);
        out.append(("   variable disconnectType ") + fc.disconnectType + lineSeparator);
        out.append(("   variable slowStart ") + fc.slowStart + lineSeparator);
        out.append(("   variable SctpVTagMask ") + fc.sctpVTagMask + lineSeparator);
        out.append(("   variable SctpVTagValue ") + fc.sctpVTagValue + lineSeparator);
        out.append(("   variable mss ") + fc.mss + lineSeparator);
        out.append(("   variable dnsServerIpv4Address ") + "\"" + fc.dnsServerIpv4Address + "\"" + lineSeparator);
        out.append(("   variable dnsServerIpv6Address ") + "\"" + fc.dnsServerIpv6Address + "\"" + lineSeparator);
        out.append(("   variable dnsDomain ") + "\"" + fc.dnsDomain + "\"" + lineSeparator);
        out.append(("   variable dnsEachTrans ") + fc.dnsEachTrans + lineSeparator);
        out.append(("   variable dnsIpv6AddrSynthesis ") + fc.dnsIpv6AddrSynthesis + lineSeparator);
        out.append(("   variable dnsAsyncMode ") + fc.dnsAsyncMode + lineSeparator);
        // Paused is written false regardless of configuration; the stored start-paused setting
        // goes to StartPaused instead, which the sub flow writers force to false while writing.
        out.append(("   variable Paused ") + "false" + lineSeparator);
        out.append(("   variable SctpPayloadProtocolId ") + fc.sctpPayloadProtocolId + lineSeparator);
        out.append(("   variable TcpPush ") + fc.tcpPush + lineSeparator);
        out.append(("   variable WaitForSubflows ") + fc.waitForSubflows + lineSeparator + lineSeparator);
        out.flush();

        // Redirect lines apply to webauth flows and to http flows with redirectDisabled, and
        // RedirectEn is written true in both cases. This chain picks at most one type-specific
        // section.
        if ("webauth".equals(fc.dataType) || ("http".equals(fc.dataType) && fc.redirectDisabled))
        {
            out.append(("   variable RedirectEn ") + "true" + lineSeparator);
            out.append(("   variable RewordUrl ") + fc.rewordUrl + lineSeparator);
            out.append(("   variable DnsNames ") + "{ ");
            // Exactly ten DNS names and ten addresses are written, quoted and escaped, so both
            // arrays need at least ten entries.
            for (int i = 0; i < 10; ++i)
            {
                out.append("\"" + XmlWriter.escape(fc.dnsNames[i]) + "\" ");
            }
            out.append(" }").append(lineSeparator);
            out.append(("   variable DnsIps ") + "{ ");
            for (int i = 0; i < 10; ++i)
            {
                out.append("\"" + XmlWriter.escape(fc.dnsIps[i]) + "\" ");
            }
            out.append(" }").append(lineSeparator + lineSeparator);
        }
        else if ("rtpfile".equals(fc.dataType))
        {
            out.append("  # RTP FILE").append(lineSeparator);
            out.append("   variable RtpVersion " + fc.rtpFile.rtpVersion).append(lineSeparator);
            out.append("   variable RtpPayloadType " + fc.rtpFile.payloadType).append(lineSeparator);
            out.append("   variable RtpDirection " + fc.rtpFile.direction).append(lineSeparator);
            out.append("   variable RtpSameInBoth " + fc.rtpFile.sameInBoth).append(lineSeparator);
            // Direction decides which halves appear: any direction except 2 writes the Tx lines,
            // and 2, or 3 without sameInBoth, writes the Rx lines. Example: 3 with sameInBoth
            // writes only Tx, while 3 without it writes both.
            if (fc.rtpFile.direction != 2)
            {
                out.append("   variable RtpTxSize " + fc.rtpFile.txSize).append(lineSeparator);
                out.append("   variable RtpTxInterval " + fc.rtpFile.txInterval).append(lineSeparator);
                // A missing media file still defines RtpTxMediaTdf as an empty string, without a
                // label line.
                if (fc.rtpFile.txMediaTdf != null)
                {
                    final String fname = tas.addTDF(fc.rtpFile.txMediaTdf);
                    out.append(("   variable RtpTxMediaTdfLabel ") + "\"" + XmlWriter.escape(fc.rtpFile.txMediaTdf.getLabel()) + "\"" + lineSeparator);
                    out.append(("   variable RtpTxMediaTdf ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable RtpTxMediaTdf ") + "\"\"" + lineSeparator);
                }
            }
            if (fc.rtpFile.direction == 2 || (fc.rtpFile.direction == 3 && !fc.rtpFile.sameInBoth))
            {
                out.append("   variable RtpRxSize " + fc.rtpFile.rxSize).append(lineSeparator);
                out.append("   variable RtpRxInterval " + fc.rtpFile.rxInterval).append(lineSeparator);
                if (fc.rtpFile.rxMediaTdf != null)
                {
                    final String fname = tas.addTDF(fc.rtpFile.rxMediaTdf);
                    out.append(("   variable RtpRxMediaTdfLabel ") + "\"" + XmlWriter.escape(fc.rtpFile.rxMediaTdf.getLabel()) + "\"" + lineSeparator);
                    out.append(("   variable RtpRxMediaTdf ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable RtpRxMediaTdf ") + "\"\"" + lineSeparator);
                }
            }
        }
        else if ("rtpvideo".equals(fc.dataType))
        {
            out.append("  # RTP VIDEO").append(lineSeparator);
            out.append("   variable RtpDirection " + fc.rtpVideo.direction).append(lineSeparator);
            out.append("   variable RtpTerminatingDirection " + fc.rtpVideo.terminatingDirection).append(lineSeparator);
            out.append("   variable RtpSameInBoth " + fc.rtpVideo.sameInBoth).append(lineSeparator);
            if (fc.rtpVideo.direction != 2)
            {
                out.append("   variable RtpTxSize " + fc.rtpVideo.txSize).append(lineSeparator);
                if (fc.rtpVideo.txMediaTdf != null)
                {
                    final String fname = tas.addTDF(fc.rtpVideo.txMediaTdf);
                    out.append(("   variable RtpTxMediaTdfLabel ") + "\"" + XmlWriter.escape(fc.rtpVideo.txMediaTdf.getLabel()) + "\"" + lineSeparator);
                    out.append(("   variable RtpTxMediaTdf ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable RtpTxMediaTdf ") + "\"\"" + lineSeparator);
                }
            }
            // Same direction rule as the RTP file section, without the interval lines.
            if (fc.rtpVideo.direction == 2 || (fc.rtpVideo.direction == 3 && !fc.rtpVideo.sameInBoth))
            {
                out.append("   variable RtpRxSize " + fc.rtpVideo.rxSize).append(lineSeparator);
                if (fc.rtpVideo.rxMediaTdf != null)
                {
                    final String fname = tas.addTDF(fc.rtpVideo.rxMediaTdf);
                    out.append(("   variable RtpRxMediaTdfLabel ") + "\"" + XmlWriter.escape(fc.rtpVideo.rxMediaTdf.getLabel()) + "\"" + lineSeparator);
                    out.append(("   variable RtpRxMediaTdf ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable RtpRxMediaTdf ") + "\"\"" + lineSeparator);
                }
            }
            out.append("   variable RtpCodec " + fc.rtpVideo.codec).append(lineSeparator);
            out.append("   variable RtpSubtype " + fc.rtpVideo.subtype).append(lineSeparator);
            out.append("   variable RtpJitterBufferSize " + fc.rtpVideo.jitterBufferSize).append(lineSeparator);
            out.append("   variable RtpMaxNetworkDelay " + fc.rtpVideo.maxNetworkDelay).append(lineSeparator);
            out.append("   variable RtpPayloadType " + fc.rtpVideo.payloadType).append(lineSeparator);
            out.append("   variable RtpCallHoldTime " + fc.rtpVideo.callHoldTime).append(lineSeparator);
            out.append("   variable RtpCallPendingTime " + fc.rtpVideo.callPendingTime).append(lineSeparator);
        }
        else if ("rtpvoice".equals(fc.dataType))
        {
            out.append("  # RTP VOICE").append(lineSeparator);
            out.append("   variable RtpVoiceMode " + fc.rtpVoice.voiceMode).append(lineSeparator);
            out.append("   variable RtpVoiceTerminatorMode " + fc.rtpVoice.terminatorMode).append(lineSeparator);
            out.append("   variable RtpVoiceJitterBufferSize " + fc.rtpVoice.jitterBufferSize).append(lineSeparator);
            out.append("   variable RtpVoiceMaxNetworkDelay " + fc.rtpVoice.maxNetworkDelay).append(lineSeparator);
            out.append("   variable RtpVoiceCodec " + fc.rtpVoice.codec).append(lineSeparator);
            out.append("   variable RtpVoiceCodecSdpName").append(" ").append("\"" + XmlWriter.escape(fc.rtpVoice.codecSdpName) + "\"").append(lineSeparator);
            out.append("   variable RtpVoiceSamplesPerRtpPacket " + fc.rtpVoice.samplesPerRtpPacket).append(lineSeparator);

            // When the codec is known and lists frame intervals, the stored value is converted
            // through toFrameInterval before writing; otherwise it is written as stored.
            final CodecInfo codecInfo = CodecInfo.lookup(fc.rtpVoice.codec);
            if (codecInfo != null && codecInfo.getFrameIntervals() != null)
            {
                String frameIntervalStr = codecInfo.toFrameInterval(fc.rtpVoice.frameInterval);
                out.append("   variable RtpVoiceFrameInterval " + frameIntervalStr).append(lineSeparator);
            }
            else
            {
                out.append("   variable RtpVoiceFrameInterval " + fc.rtpVoice.frameInterval).append(lineSeparator);
            }
            out.append("   variable RtpVoiceCodecBitRate " + fc.rtpVoice.codecBitRate).append(lineSeparator);
            out.append("   variable RtpVoiceFrameFormat " + fc.rtpVoice.frameFormat).append(lineSeparator);
            out.append("   variable RtpVoicePayloadType " + fc.rtpVoice.payloadType).append(lineSeparator);
            out.append("   variable RtpVoicePacketPayloadFormat " + fc.rtpVoice.packetPayloadFormat).append(lineSeparator);
            out.append("   variable RtpVoiceMaxRate " + fc.rtpVoice.maxRate).append(lineSeparator);
            out.append("   variable RtpVoiceAudioBandwidth " + fc.rtpVoice.audioBandwidth).append(lineSeparator);
            out.append("   variable RtpVoiceVadCtxEn " + fc.rtpVoice.vadCtxEn).append(lineSeparator);
            out.append("   variable RtpVoiceMaxInterleave " + fc.rtpVoice.maxInterleave).append(lineSeparator);
            out.append("   variable RtpCallHoldTime " + fc.rtpVoice.callHoldTime).append(lineSeparator);
            out.append("   variable RtpCallPendingTime " + fc.rtpVoice.callPendingTime).append(lineSeparator);
            out.append("   variable RtpVoicePacketGapEn " + fc.rtpVoice.packetGapEn).append(lineSeparator);
            out.append("   variable RtpVoicePacketGapSmall " + fc.rtpVoice.packetGapSmall).append(lineSeparator);
            out.append("   variable RtpVoicePacketGapMiddle " + fc.rtpVoice.packetGapMiddle).append(lineSeparator);
            out.append("   variable RtpVoicePacketGapLarge " + fc.rtpVoice.packetGapLarge).append(lineSeparator);
            out.append("   variable RtpVoiceDynamicPayloadEn " + fc.rtpVoice.dynamicPayloadEn).append(lineSeparator);
            if (fc.rtpVoice.txMediaTdf != null)
            {
                final String fname = tas.addTDF(fc.rtpVoice.txMediaTdf);
                out.append(("   variable RtpTxMediaTdfLabel ")).append("\"")
                    .append(XmlWriter.escape(fc.rtpVoice.txMediaTdf.getLabel())).append("\"").append(lineSeparator);
                out.append(("   variable RtpTxMediaTdf ")).append("\"").append(tdfPathForDmfAddress)
                    .append(XmlWriter.escape(fname)).append("\"").append(lineSeparator);
            }
            else
            {
                out.append(("   variable RtpTxMediaTdf ")).append("\"\"").append(lineSeparator);
            }
        }
        else if ("tracert".equals(fc.dataType))
        {
            final Traceroute t = fc.traceroute;
            out.append("  # TRACEROUTE").append(lineSeparator);
            // Each traceroute setting renders its own line through toConfigLine; the port line is
            // added only when the protocol name is exactly UDP.
            out.append(t.hopLimit.toConfigLine(lineSeparator));
            out.append(t.probeCount.toConfigLine(lineSeparator));
            out.append(t.timeoutMs.toConfigLine(lineSeparator));
            out.append(t.protocol.toConfigLine(lineSeparator));
            if ("UDP".equals(t.protocol.getName()))
            {
                out.append(t.port.toConfigLine(lineSeparator));
            }
        }
        else if ("ulp".equals(fc.dataType))
        {
            out.append("  # ULP").append(lineSeparator);
            out.append("   variable UlpImsi " + fc.ulp.imsi).append(lineSeparator);
            out.append("   variable UlpMcc " + fc.ulp.mcc).append(lineSeparator);
            out.append("   variable UlpMnc " + fc.ulp.mnc).append(lineSeparator);
            out.append("   variable UlpCellId " + fc.ulp.cellId).append(lineSeparator);
            out.append("   variable UlpPhysCellId " + fc.ulp.physCellId).append(lineSeparator);
            out.append("   variable UlpTac " + fc.ulp.tac).append(lineSeparator);
            out.append("   variable UlpRsrpResult " + fc.ulp.rsrpResult).append(lineSeparator);
            out.append("   variable UlpRsrqResult " + fc.ulp.rsrqResult).append(lineSeparator);
            out.append("   variable UlpTa " + fc.ulp.ta).append(lineSeparator);
            // The count comes first, then three variables per neighbor cell, numbered from 0.
            out.append("   variable UlpNumNeighborCell " + fc.ulp.neighborCells.size()).append(lineSeparator);
            for (int i = 0; i < fc.ulp.neighborCells.size(); ++i)
            {
                out.append("   variable UlpNeighborPhysCellId_" + i + " " + fc.ulp.neighborCells.get(i).physCellId).append(lineSeparator);
                out.append("   variable UlpNeighborRsrpResult_" + i + " " + fc.ulp.neighborCells.get(i).rsrpResult).append(lineSeparator);
                out.append("   variable UlpNeighborRsrqResult_" + i + " " + fc.ulp.neighborCells.get(i).rsrqResult).append(lineSeparator);
            }

            out.append("   variable UlpQopEn " + fc.ulp.qopEn).append(lineSeparator);
            if (fc.ulp.qopEn)
            {
                out.append("   variable UlpQopHorAcc " + fc.ulp.qopHorAcc).append(lineSeparator);
                out.append("   variable UlpQopVerAcc " + fc.ulp.qopVerAcc).append(lineSeparator);
                out.append("   variable UlpQopMaxLocAge " + fc.ulp.qopMaxLocAge).append(lineSeparator);
                out.append("   variable UlpQopDelay " + fc.ulp.qopDelay).append(lineSeparator);
            }
            out.append("   variable UlpUt1Time " + fc.ulp.ut1Time).append(lineSeparator);
            out.append("   variable UlpUt2Time " + fc.ulp.ut2Time).append(lineSeparator);
            out.append("   variable UlpUt3Time " + fc.ulp.ut3Time).append(lineSeparator);
            out.append("   variable UlpPosPeriod " + fc.ulp.posPeriod).append(lineSeparator);
            out.append("   variable UlpPosTechSetAssistedAGps " + fc.ulp.posTechSetAssistedAGps).append(lineSeparator);
            out.append("   variable UlpPosTechSetBasedAGps " + fc.ulp.posTechSetBasedAGps).append(lineSeparator);
            out.append("   variable UlpPosTechAutoGps " + fc.ulp.posTechAutoGps).append(lineSeparator);
            out.append("   variable UlpPosTechAflt " + fc.ulp.posTechAflt).append(lineSeparator);
            out.append("   variable UlpPosTechEcid " + fc.ulp.posTechEcid).append(lineSeparator);
            out.append("   variable UlpPosTechEotd " + fc.ulp.posTechEotd).append(lineSeparator);
            out.append("   variable UlpPosTechOtdoa " + fc.ulp.posTechOtdoa).append(lineSeparator);

            out.append("   variable UlpClnCfgFileEn " + fc.ulp.clnCfgFileEn).append(lineSeparator);
            // An enabled client configuration file with no key still writes the variable as an
            // empty string; when disabled, only the enable flag is written. The server file below
            // follows the same rule.
            if (fc.ulp.clnCfgFileEn)
            {
                if (fc.ulp.clnCfgFile != null)
                {
                    final String fname = tas.addTDF(fc.ulp.clnCfgFile);
                    out.append(("   variable UlpClnCfgFile ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable UlpClnCfgFile ") + "\"\"" + lineSeparator);
                }
            }
            out.append("   variable UlpSrvPosMethod " + fc.ulp.srvPosMethod).append(lineSeparator);
            out.append("   variable UlpSrvCfgFileEn " + fc.ulp.srvCfgFileEn).append(lineSeparator);
            if (fc.ulp.srvCfgFileEn)
            {
                if (fc.ulp.srvCfgFile != null)
                {
                    final String fname = tas.addTDF(fc.ulp.srvCfgFile);
                    out.append(("   variable UlpSrvCfgFile ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable UlpSrvCfgFile ") + "\"\"" + lineSeparator);
                }
            }
            out.append("variable UlpVersion " + fc.ulp.version).append(lineSeparator);
            out.append("variable UlpInitByNtwkEn " + fc.ulp.initByNtwkEn).append(lineSeparator);
            if (fc.ulp.initByNtwkEn)
            {
                out.append("variable UlpStartTime " + fc.ulp.startTime).append(lineSeparator);
                out.append("variable UlpStartRate " + fc.ulp.startRate).append(lineSeparator);
                out.append("variable UlpSetIpAddrEn " + fc.ulp.setIpAddrEn).append(lineSeparator);
                if (fc.ulp.setIpAddrEn)
                {
                    out.append("variable UlpSetIpAddr " + fc.ulp.setIpAddr).append(lineSeparator);
                }
            }
            out.append("variable UlpEslpAddrEn " + fc.ulp.eslpAddrEn).append(lineSeparator);
            if (fc.ulp.eslpAddrEn)
            {
                out.append("variable UlpEslpAddrType " + fc.ulp.eslpAddrType).append(lineSeparator);
                out.append("variable UlpEslpAddr " + fc.ulp.eslpAddr).append(lineSeparator);
            }
            out.append("variable UlpSt1Time " + fc.ulp.st1Time).append(lineSeparator);
            out.append("variable UlpSt2Time " + fc.ulp.st2Time).append(lineSeparator);
            out.append("   variable LppClnOriginHostCfgFileEn " + fc.lpp.clnOriginHostCfgFileEn).append(lineSeparator);
            if (fc.lpp.clnOriginHostCfgFileEn)
            {
                if (fc.lpp.clnOriginHostCfgFile != null)
                {
                    final String fname = tas.addTDF(fc.lpp.clnOriginHostCfgFile);
                    out.append(("   variable LppClnOriginHostCfgFile ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable LppClnOriginHostCfgFile ") + "\"\"" + lineSeparator);
                }
            }
            out.append("   variable LppSrvOriginHostCfgFileEn " + fc.lpp.srvOriginHostCfgFileEn).append(lineSeparator);
            if (fc.lpp.srvOriginHostCfgFileEn)
            {
                if (fc.lpp.srvOriginHostCfgFile != null)
                {
                    final String fname = tas.addTDF(fc.lpp.srvOriginHostCfgFile);
                    out.append(("   variable LppSrvOriginHostCfgFile ") + "\"" + tdfPathForDmfAddress + XmlWriter.escape(fname) + "\"" + lineSeparator);
                }
                else
                {
                    out.append(("   variable LppSrvOriginHostCfgFile ") + "\"\"" + lineSeparator);
                }
            }
            out.append("   variable LppClnLocEstimate " + fc.lpp.clnLocEstimate).append(lineSeparator);
            // Location-estimate details are written only when clnLocEstimate equals 1, and polygon
            // points only when coordinateType is also 4.
            if (fc.lpp.clnLocEstimate == 1)
            {
                out.append("   variable LppClnLocEstCoordinateType " + fc.lpp.coordinateType).append(lineSeparator);
                out.append("   variable LppClnLocEstLatitudeSign " + fc.lpp.latitudeSign).append(lineSeparator);
                out.append("   variable LppClnLocEstLatitudeDegree " + fc.lpp.latitudeDegree).append(lineSeparator);
                out.append("   variable LppClnLocEstLongitudeDegree " + fc.lpp.longitudeDegree).append(lineSeparator);
                out.append("   variable LppClnLocEstAltitudeDirection " + fc.lpp.altitudeDirection).append(lineSeparator);
                out.append("   variable LppClnLocEstAltitude " + fc.lpp.altitude).append(lineSeparator);
                out.append("   variable LppClnLocEstInnerRadius " + fc.lpp.innerRadius).append(lineSeparator);
                out.append("   variable LppClnLocEstUncertainty " + fc.lpp.uncertainty).append(lineSeparator);
                out.append("   variable LppClnLocEstUncertaintySemiMajor " + fc.lpp.uncertaintySemiMajor).append(lineSeparator);
                out.append("   variable LppClnLocEstUncertaintySemiMinor " + fc.lpp.uncertaintySemiMinor).append(lineSeparator);
                out.append("   variable LppClnLocEstUncertaintyAltitude " + fc.lpp.uncertaintyAltitude).append(lineSeparator);
                out.append("   variable LppClnLocEstUncertaintyRadius " + fc.lpp.uncertaintyRadius).append(lineSeparator);
                out.append("   variable LppClnLocEstOrientationMajorAxis " + fc.lpp.orientationMajorAxis).append(lineSeparator);
                out.append("   variable LppClnLocEstOffsetAngle " + fc.lpp.offsetAngle).append(lineSeparator);
                out.append("   variable LppClnLocEstIncludedAngle " + fc.lpp.includedAngle).append(lineSeparator);
                out.append("   variable LppClnLocEstConfidence " + fc.lpp.confidence).append(lineSeparator);
                if (fc.lpp.coordinateType == 4)
                {
                    out.append("   variable LppClnLocEstPolygonPointNum " + fc.lpp.polygonPointNum).append(lineSeparator);
                    // polygonPointNum drives the loop, so polygon must hold at least that many
                    // points; suffixes here are 1-based, unlike the neighbor cells.
                    for (int i = 0; i < fc.lpp.polygonPointNum; ++i)
                    {
                        out.append("   variable LppClnLocEstPolygonLatitudeSign_" + (i + 1) + " " + fc.lpp.polygon[i].latitudeSign).append(lineSeparator);
                        out.append("   variable LppClnLocEstLatitudeDegree_" + (i + 1) + " " + fc.lpp.polygon[i].latitudeDegree).append(lineSeparator);
                        out.append("   variable LppClnLocEstLongitudeDegree_" + (i + 1) + " " + fc.lpp.polygon[i].longitudeDegree).append(lineSeparator);
                    }
                }
            }
            out.append("   variable LppClnVelocityEstimate " + fc.lpp.clnVelocityEstimate).append(lineSeparator);
            out.append("   variable LppClnVelEstType " + fc.lpp.clnVelEstType).append(lineSeparator);
            out.append("   variable LppClnVelEstBearing " + fc.lpp.bearing).append(lineSeparator);
            out.append("   variable LppClnVelEstHorizontalSpeed " + fc.lpp.horizontalSpeed).append(lineSeparator);
            out.append("   variable LppClnVelEstVerticalDirection " + fc.lpp.verticalDirection).append(lineSeparator);

            out.append("   variable LppClnVelEstVerticalSpeed " + fc.lpp.verticalSpeed).append(lineSeparator);
            out.append("   variable LppClnVelEstUncertaintySpeed " + fc.lpp.uncertaintySpeed).append(lineSeparator);
            out.append("   variable LppClnVelEstHorizontalUncertaintySpeed " + fc.lpp.horizontalUncertaintySpeed).append(lineSeparator);
            out.append("   variable LppClnVelEstVerticalUncertaintySpeed " + fc.lpp.verticalUncertaintySpeed).append(lineSeparator);

            out.append("   variable LppClnLocError " + fc.lpp.locError).append(lineSeparator);
            out.append("   variable LppClnLocErrorFailureCause " + fc.lpp.locErrorFailureCause).append(lineSeparator);
            out.append("   variable LppClnProvideCapPayloadEn " + fc.lpp.clnProvideCapPayloadEn).append(lineSeparator);
            if (fc.lpp.clnProvideCapPayloadEn)
            {
                out.append("   variable LppClnProvideCapPayload " + fc.lpp.clnProvideCapPayload).append(lineSeparator);
            }
            out.append("   variable LppClnReqAdPayloadEn " + fc.lpp.clnReqAdPayloadEn).append(lineSeparator);
            if (fc.lpp.clnReqAdPayloadEn)
            {
                out.append("   variable LppClnReqAdPayload " + fc.lpp.clnReqAdPayload).append(lineSeparator);
            }
            out.append("   variable LppClnProvideLocInfoPayloadEn " + fc.lpp.clnProvideLocInfoPayloadEn).append(lineSeparator);
            if (fc.lpp.clnProvideLocInfoPayloadEn)
            {
                out.append("   variable LppClnProvideLocInfoPayload " + fc.lpp.clnProvideLocInfoPayload).append(lineSeparator);
            }
            out.append("   variable LppSrvReqCapPayloadEn " + fc.lpp.srvReqCapPayloadEn).append(lineSeparator);
            if (fc.lpp.srvReqCapPayloadEn)
            {
                out.append("   variable LppSrvReqCapPayload " + fc.lpp.srvReqCapPayload).append(lineSeparator);
            }
            out.append("   variable LppSrvProvideAdPayloadEn " + fc.lpp.srvProvideAdPayloadEn).append(lineSeparator);
            if (fc.lpp.srvProvideAdPayloadEn)
            {
                out.append("   variable LppSrvProvideAdPayload " + fc.lpp.srvProvideAdPayload).append(lineSeparator);
            }
            out.append("   variable LppSrvReqLocInfoPayloadEn " + fc.lpp.srvReqLocInfoPayloadEn).append(lineSeparator);
            if (fc.lpp.srvReqLocInfoPayloadEn)
            {
                out.append("   variable LppSrvReqLocInfoPayload " + fc.lpp.srvReqLocInfoPayload).append(lineSeparator);
            }
            // LPPe settings depend on UlpRules.requiresLppe for the ULP settings. Each side's two
            // file references are written only when that side is enabled, and are empty strings
            // when their key is null.
            if (UlpRules.requiresLppe(fc.ulp))
            {
                //Client LPPe Information
                out.append("variable LppClnLppeEn " + fc.lppe.clnLppeEn).append(lineSeparator);
                if (fc.lppe.clnLppeEn)
                {
                    appendTdfReference(fc.lppe.clnNodeCfgFile, "variable LppClnLppeNodeCfgFile \"", tdfPathForDmfAddress, tas, out);
                    appendTdfReference(fc.lppe.clnSessionCfgFile, "variable LppClnLppeSessionCfgFile \"", tdfPathForDmfAddress, tas, out);
                }

                //Server LPPe Information
                out.append("variable LppSrvLppeEn " + fc.lppe.srvLppeEn).append(lineSeparator);
                if (fc.lppe.srvLppeEn)
                {
                    appendTdfReference(fc.lppe.srvNodeCfgFile, "variable LppSrvLppeNodeCfgFile \"", tdfPathForDmfAddress, tas, out);
                    appendTdfReference(fc.lppe.srvSessionCfgFile, "variable LppSrvLppeSessionCfgFile \"", tdfPathForDmfAddress, tas, out);
                }
            }
        }
        else if ("abr".equals(fc.dataType) || "fb_abr".equals(fc.dataType))
        {
            out.append("  # ABR FILE").append(lineSeparator);
            out.append("   variable AbrRmtUrl " + fc.abr.rmtUrl).append(lineSeparator);
            out.append("   variable AbrVideoQuality " + fc.abr.videoQuality).append(lineSeparator);
            out.append("   variable AbrClnManifestCompEn " + fc.abr.manifestCompEn).append(lineSeparator);
            out.append("   variable AbrServerEn " + fc.abr.serverEn).append(lineSeparator);
            // Media files are written only when serverEn is set; low, medium and high each get a
            // label and path when set, or an empty path otherwise.
            if (fc.abr.serverEn)
            {
                if (fc.abr.mediaLow != null)
                {
                    final String fname = tas.addTDF(fc.abr.mediaLow);
                    out.append(("   variable AbrMediaLabelLow ")).append("\"").append(XmlWriter.escape(fc.abr.mediaLow.getLabel())).append("\"").append(lineSeparator);
                    out.append(("   variable AbrMediaFileLow ")).append("\"").append(tdfPathForDmfAddress).append(XmlWriter.escape(fname)).append("\"").append(lineSeparator);
                }
                else
                {
                    out.append("   variable AbrMediaFileLow \"\"").append(lineSeparator);
                }
                if (fc.abr.mediaMed != null)
                {
                    final String fname = tas.addTDF(fc.abr.mediaMed);
                    out.append(("   variable AbrMediaLabelMed ")).append("\"").append(XmlWriter.escape(fc.abr.mediaMed.getLabel())).append("\"").append(lineSeparator);
                    out.append(("   variable AbrMediaFileMed ")).append("\"").append(tdfPathForDmfAddress).append(XmlWriter.escape(fname)).append("\"").append(lineSeparator);
                }
                else
                {
                    out.append("   variable AbrMediaFileMed \"\"").append(lineSeparator);
                }
                if (fc.abr.mediaHigh != null)
                {
                    final String fname = tas.addTDF(fc.abr.mediaHigh);
                    out.append(("   variable AbrMediaLabelHigh ")).append("\"").append(XmlWriter.escape(fc.abr.mediaHigh.getLabel())).append("\"").append(lineSeparator);
                    out.append(("   variable AbrMediaFileHigh ")).append("\"").append(tdfPathForDmfAddress).append(XmlWriter.escape(fname)).append("\"").append(lineSeparator);
                }
                else
                {
                    out.append("   variable AbrMediaFileHigh \"\"").append(lineSeparator);
                }
            }
            out.append("   variable AbrSegLen " + fc.abr.segLen).append(lineSeparator);
            out.append("   variable AbrSegType " + fc.abr.segType).append(lineSeparator);
            out.append("   variable AbrManifestType " + fc.abr.manifestType).append(lineSeparator);
            out.append("   variable AbrSvrCompManifestEn " + fc.abr.svrCompManifestEn).append(lineSeparator);
            out.append("   variable AbrMaxBitrate " + fc.abr.maxBitrate).append(lineSeparator);
            out.append("   variable AbrShape " + fc.abr.shape).append(lineSeparator);
            // The deviation line is left out only when shape is exactly Fixed.
            if (!"Fixed".equals(fc.abr.shape))
            {
                out.append("   variable AbrDeviation " + fc.abr.deviation).append(lineSeparator);
            }

        }

        // A separate chain from the one above, so fb_abr flows get both the ABR section and this
        // QUIC section. The certificate and key are registered without a null check, so both must
        // be set for these types.
        if ("fb_quic".equals(fc.dataType) || "fb_abr".equals(fc.dataType))
        {
            out.append("  # QUIC").append(lineSeparator);

            String fname = tas.addTDF(fc.quic.x509CertFile);
            out.append(("   variable QuicX509CertTdfLabel ")).append("\"")
               .append(XmlWriter.escape(fc.quic.x509CertFile.getLabel())).append("\"").append(lineSeparator);
            out.append(("   variable QuicX509CertTestDataFile ")).append("\"")
               .append(tdfPathForDmfAddress).append(XmlWriter.escape(fname)).append("\"").append(lineSeparator);

            fname = tas.addTDF(fc.quic.privateKeyFile);
            out.append(("   variable QuicPrivateKeyTdfLabel ")).append("\"")
               .append(XmlWriter.escape(fc.quic.privateKeyFile.getLabel())).append("\"").append(lineSeparator);
            out.append(("   variable QuicPrivateKeyTestDataFile ")).append("\"")
               .append(tdfPathForDmfAddress).append(XmlWriter.escape(fname)).append("\"").append(lineSeparator);

            out.append("   variable QuicPseudoEncryptionEn " + fc.quic.pseudoEncryptionEn).append(lineSeparator);
            out.append("   variable QuicUrl").append(" ").append("\"" + fc.quic.url + "\"").append(lineSeparator);
            out.append("   variable QuicRequestSize " + fc.quic.requestSize).append(lineSeparator);
            out.append("   variable QuicResponseSize " + fc.quic.responseSize).append(lineSeparator);
            out.append("   variable QuicVersion \"" + fc.quic.version + "\"").append(lineSeparator);
            out.append("   variable QuicClientRetries " + fc.quic.clientRetries).append(lineSeparator);
            out.append("   variable QuicClientRetryTimeout " + fc.quic.clientRetryTimeout).append(lineSeparator);
            out.append("   variable QuicStreamsPerConn " + fc.quic.streamsPerConn).append(lineSeparator);
            out.append("   variable QuicPacketSize " + fc.quic.packetSize).append(lineSeparator);
            out.append("   variable ClientPortReuseTimes " + fc.quic.clientPortReuseTimes).append(lineSeparator);
        }
        else if ("dns".equals(fc.dataType))
        {
            out.append("  # DNS").append(lineSeparator);
            out.append(("   variable DnsAutoInc ") + fc.dns.autoInc).append(lineSeparator);
            // Each query becomes DnsQueryN, with N from 0, holding name, type and the escaped
            // address in a quoted list.
            final int numQueries = fc.dns.queries.size();
            out.append(("   variable DnsQueryCnt ") + numQueries).append(lineSeparator);
            for (int i = 0; i < numQueries; ++i)
            {
                final DnsQuerySet.Query query = fc.dns.queries.get(i);
                out.append(("   variable DnsQuery" + i) + " { \"" + query.getName() + "\" \"" + query.getType()
                   + "\" \"" + XmlWriter.escape(query.address) + "\" }").append(lineSeparator);
            }
            out.append(("   variable DnsNatEn ") + fc.dns.natEn).append(lineSeparator);
            // NAT details follow only when natEn is set.
            if (fc.dns.natEn)
            {
                out.append(("   variable DnsNatRatio ") + fc.dns.natRatio).append(lineSeparator);
                out.append(("   variable DnsNatStartingIpAddr ") + "\"" + fc.dns.natStartingIp + "\"").append(lineSeparator);
                out.append(("   variable DnsNatStartingPort ") + fc.dns.natStartingPort).append(lineSeparator);
                out.append(("   variable DnsNatPortChunkSize ") + fc.dns.natPortChunkSize).append(lineSeparator);
            }
        }

        // Application attributes are added for the data types FlowConfig.hasAppAttributes accepts,
        // independent of the chains above.
        if (FlowConfig.hasAppAttributes(fc.dataType))
        {
            out.append("   variable AppAttrOsIdEn " + fc.appAttr.osIdEn).append(lineSeparator);
            out.append("   variable AppAttrOsId").append(" ").append("\"" + XmlWriter.escape(fc.appAttr.osId) + "\"").append(lineSeparator);
            out.append("   variable AppAttrOsAppId").append(" ").append("\"" + XmlWriter.escape(fc.appAttr.osAppId) + "\"").append(lineSeparator);
            out.append("   variable AppAttrFqdn").append(" ").append("\"" + XmlWriter.escape(fc.appAttr.fqdn) + "\"").append(lineSeparator);
            out.append("   variable AppAttrDnn").append(" ").append("\"" + XmlWriter.escape(fc.appAttr.dnn) + "\"").append(lineSeparator);
            out.append("   variable AppAttrConCapImsEn " + fc.appAttr.conCapImsEn).append(lineSeparator);
            out.append("   variable AppAttrConCapMmsEn " + fc.appAttr.conCapMmsEn).append(lineSeparator);
            out.append("   variable AppAttrConCapSuplEn " + fc.appAttr.conCapSuplEn).append(lineSeparator);
            out.append("   variable AppAttrConCapInetEn " + fc.appAttr.conCapInetEn).append(lineSeparator);
        }

        // Route pass. Each command keeps its trigger and wait specs as flat triples whose first
        // number is a selector. filterBelowTwo keeps selectors below 2 for the src side, and
        // filterEven keeps even selectors for the dst side, so selector 0 reaches both. The pass
        // also counts two entries per command side and finds the loop-end entry. endSrcCmd and
        // endDstCmd track the latest earlier command with that side.
        int endSrc = -1;
        int endDst = -1;
        int numSrc = 0;
        int numDst = 0;
        Command endDstCmd = null;
        Command endSrcCmd = null;
        // A value of -1 makes the loop end at the last command.
        int endCommand = fc.loopEndCommand;
        if (endCommand == -1)
        {
            endCommand = fc.commands.size() - 1;
        }
        for (int i = 0; i < fc.commands.size(); ++i)
        {
            final Command command = fc.commands.get(i);
            // Routes are rebuilt on each write, replacing any earlier result. All four slots start
            // empty, which matters because slots 0 and 2 can stay empty when their triggers are
            // handed to an earlier command.
            command.routes = new int[4][0];
            // Carry-over of waits. Route slots are 0 = src triggers, 1 = src waits, 2 = dst
            // triggers, 3 = dst waits. Take the case where the last dst-side command had no src
            // entry and still holds src waits. This command's src waits then start with that
            // command's src waits, followed by its own wait specs whose selector is below 2.
            if (endDstCmd != endSrcCmd && endDstCmd != null && !endDstCmd.hasSrcCmd && endDstCmd.routes[1].length > 0)
            {
                final int[] filtered = filterBelowTwo(command.waitSpecs);
                final int[] merged = new int[filtered.length + endDstCmd.routes[1].length];
                System.arraycopy(endDstCmd.routes[1], 0, merged, 0, endDstCmd.routes[1].length);
                System.arraycopy(filtered, 0, merged, endDstCmd.routes[1].length, filtered.length);
                command.routes[1] = merged;
            }
            else
            {
                command.routes[1] = filterBelowTwo(command.waitSpecs);
            }

            // When this command has no dst side, its even-selector triggers are appended to slot 2
            // of the latest earlier dst command, the list the dst output prints, and this
            // command's slot 2 stays empty. The test uses the unfiltered length, so triggers with
            // only odd selectors append nothing. Example: triggers with selectors 0 and 3 on a
            // src-only command add only the selector-0 triple.
            if (!command.hasDstCmd && endDstCmd != null && command.triggerSpecs.length > 0)
            {
                final int[] filtered = filterEven(command.triggerSpecs);
                final int[] merged = new int[endDstCmd.routes[2].length + filtered.length];
                System.arraycopy(endDstCmd.routes[2], 0, merged, 0, endDstCmd.routes[2].length);
                System.arraycopy(filtered, 0, merged, endDstCmd.routes[2].length, filtered.length);
                endDstCmd.routes[2] = merged;
            }
            else
            {
                command.routes[2] = filterEven(command.triggerSpecs);
            }

            // Mirror of the src-wait carry-over for the dst side. Waits held by a latest src
            // command that has no dst side, and differs from the latest dst command, are placed
            // ahead of this command's even-selector waits. The dst output prints only commands
            // with a dst side.
            if (endDstCmd != endSrcCmd && endSrcCmd != null && !endSrcCmd.hasDstCmd && endSrcCmd.routes[3].length > 0)
            {
                final int[] filtered = filterEven(command.waitSpecs);
                final int[] merged = new int[filtered.length + endSrcCmd.routes[3].length];
                System.arraycopy(endSrcCmd.routes[3], 0, merged, 0, endSrcCmd.routes[3].length);
                System.arraycopy(filtered, 0, merged, endSrcCmd.routes[3].length, filtered.length);
                command.routes[3] = merged;
            }
            else
            {
                command.routes[3] = filterEven(command.waitSpecs);
            }

            // Mirror of the dst trigger hand-off: triggers of a command without a src side are
            // filtered to selectors below 2 and appended to slot 0 of the latest earlier src
            // command.
            if (!command.hasSrcCmd && endSrcCmd != null && command.triggerSpecs.length > 0)
            {
                final int[] filtered = filterBelowTwo(command.triggerSpecs);
                final int[] merged = new int[endSrcCmd.routes[0].length + filtered.length];
                System.arraycopy(endSrcCmd.routes[0], 0, merged, 0, endSrcCmd.routes[0].length);
                System.arraycopy(filtered, 0, merged, endSrcCmd.routes[0].length, filtered.length);
                endSrcCmd.routes[0] = merged;
            }
            else
            {
                command.routes[0] = filterBelowTwo(command.triggerSpecs);
            }

            // Updated only after this command's routes are built, so the merges above always refer
            // to earlier commands; each side contributes one entry for msgA and one for msgB.
            if (command.hasDstCmd)
            {
                numDst += 2;
                endDstCmd = command;
            }
            if (command.hasSrcCmd)
            {
                numSrc += 2;
                endSrcCmd = command;
            }
            // At the loop-end command, endSrc and endDst become the index of the msgB entry of the
            // latest command with that side so far. Example: commands src+dst, src-only and
            // dst-only with loop end 1 give endSrc 3 and endDst 1.
            if (i == endCommand)
            {
                endSrc = numSrc - 1;
                endDst = numDst - 1;
            }
        }
        // A value of -1 here means the loop-end index was never reached or no entry of that side
        // came before it, and it becomes the count minus 2. In both cases the mark lands on the
        // last msgB entry of that side. Marking is only tested on msgB entries, whose indexes are
        // odd, and it takes the first at or above the target.
        if (endSrc == -1) endSrc = numSrc - 2;
        if (endDst == -1) endDst = numDst - 2;

        out.append("  # Lists of commands ").append(lineSeparator);
        boolean hasLoopStart = false;
        boolean hasLoopEnd = false;
        int cmdCount = 0;
        int numDirCmds = 0;
        // Src list: each command with a src side gets a msgA entry and then a msgB entry, with
        // consecutive cmdCount indexes and a shared entryNumber equal to the count of earlier src
        // commands. msgA entries carry loopStart and the waits list; msgB entries carry loopEnd
        // and the triggers list; the opposite marker is written as 0.
        out.append(("   variable src_numCommands ") + numSrc + lineSeparator);
        for (int i = 0; i < fc.commands.size(); ++i)
        {
            final Command command = fc.commands.get(i);
            if (command.hasSrcCmd)
            {
                // Entry type 0 writes only the four basic variables, with no filler,
                // response-check or autoFills lines; any other type writes the full set.
                if (command.msgA.entryType == 0)  // msgA simple message
                {
                    out.append(("     variable src_cmd" + cmdCount + "_entryNumber ") + (numDirCmds) + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_msgSide ") + 0 + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_msgEntryType ") + command.msgA.entryType + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_waitForResponse ") + (command.msgA.waitForResponse ? 1 : 0) + lineSeparator);
                }
                else
                {
                    out.append(("     variable src_cmd" + cmdCount + "_entryNumber ") + (numDirCmds) + lineSeparator +
                        ("     variable src_cmd" + cmdCount + "_msgSide ") + 0 + lineSeparator +
                        ("     variable src_cmd" + cmdCount + "_msgEntryType ") + command.msgA.entryType + lineSeparator +
                        ("     variable src_cmd" + cmdCount + "_waitForResponse ") + (command.msgA.waitForResponse ? 1 : 0) + lineSeparator +
                        ("     variable src_cmd" + cmdCount + "_fillerDataPosition ") + command.msgA.fillerDataPosition + lineSeparator +
                        ("     variable src_cmd" + cmdCount + "_fillerDataSize ") + command.msgA.fillerDataSize() + lineSeparator);
                    // The filler file is referenced only when fillerMode is 0 or below, numEntries
                    // is 0 and the file's label is non-empty, so fillerDataFile must be non-null
                    // whenever the first two conditions hold. Otherwise signed-content settings
                    // are written when numEntries is positive.
                    if (command.msgA.fillerMode > 0 || command.msgA.numEntries != 0 || command.msgA.fillerDataFile.getLabel().length() <= 0)
                    {
                        if (command.msgA.numEntries > 0)
                        {
                            out.append("     variable src_cmd" + cmdCount + "_signedContentEn true").append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_fileFormat " + command.msgA.fileFormat).append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_certFile ")
                               .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgA.certFile)) + "\"")).append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_privKeyFile ")
                               .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgA.privKeyFile)) + "\"")).append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_numEntries " + command.msgA.numEntries).append(lineSeparator);
                        }
                    }
                    else
                    {
                        out.append(("     variable src_cmd" + cmdCount + "_fillerDataFile ") + "\"" + tdfPathForDmfAddress +
                            XmlWriter.escape(tas.addTDF(command.msgA.fillerDataFile)) + "\"").append(lineSeparator);
                    }

                    // The two spaces appended after some values combine with the three-space start
                    // of the next piece, so these variable lines still begin with five spaces.
                    out.append(("     variable src_cmd" + cmdCount) + "_checkResponseSize " + command.msgA.checkResponseSize + lineSeparator);
                    out.append(("     variable src_cmd" + cmdCount) + "_checkResponseStart ");
                    out.append(command.msgA.checkResponseStart + lineSeparator + "  ");
                    out.append(("   variable src_cmd" + cmdCount) + "_dscp " + command.msgA.dscp + lineSeparator + "  ");
                    out.append(("   variable src_cmd" + cmdCount) + "_delay " + command.msgA.delay + lineSeparator);
                    out.append(("     variable src_cmd" + cmdCount) + "_incPreFillDataAsHdr ");
                    out.append(command.msgA.incPreFillDataAsHdr + lineSeparator + "  ");
                    out.append(("   variable src_cmd" + cmdCount) + "_commandString \"" + command.msgA.commandString + "\"").append(lineSeparator);
                    out.append(("     variable src_cmd" + cmdCount) + "_regexEn " + command.msgA.regexEn).append(lineSeparator);
                    out.append(("     variable src_cmd" + cmdCount) + "_autoFills ").append("{ ");
                    // Closes the autoFills list opened by the brace just written and records
                    // paste-buffer and auto-fill use for the callers' checks.
                    appendTriggers(command.msgA, out, pasteBufferUsed, minAutoFill);
                }
                out.flush();
                out.append("     variable src_cmd" + cmdCount);
                // Loop start is compared with the command's index in fc.commands, not the entry
                // index, and only on msgA entries. The first src command at or after
                // loopStartCommand gets 1; the returned flag makes later entries write 0.
                hasLoopStart = appendLoopStart(hasLoopStart, fc.loopStartCommand, i, out);
                out.append("     variable src_cmd" + cmdCount);
                // msgA entries always write loopEnd 0; passing true forces that branch.
                appendLoopEnd(true, 0, 0, out);
                out.append("     variable src_cmd" + cmdCount + "_waits { ");
                // Src waits carry no auto-fills; appendWaitList closes the brace opened just
                // before.
                appendWaitList(command.routes[1], out, null);
                cmdCount++;
                // Second entry of the same command: msgSide 1 and the same entryNumber.
                if (command.msgB.entryType == 0)  // msgB simple message
                {
                    out.append(("     variable src_cmd" + cmdCount + "_entryNumber ") + numDirCmds + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_msgSide ") + 1 + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_msgEntryType ") + command.msgB.entryType + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_waitForResponse ") + (command.msgB.waitForResponse ? 1 : 0) + lineSeparator);
                }
                else
                {
                    out.append(("     variable src_cmd" + cmdCount + "_entryNumber ") + numDirCmds + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_msgSide ") + 1 + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_msgEntryType ") + command.msgB.entryType + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_waitForResponse ") + (command.msgB.waitForResponse ? 1 : 0) + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_fillerDataPosition ") + command.msgB.fillerDataPosition + lineSeparator +
                               ("     variable src_cmd" + cmdCount + "_fillerDataSize ") + command.msgB.fillerDataSize() + lineSeparator);
                    if (command.msgB.fillerMode > 0 || command.msgB.numEntries != 0 || command.msgB.fillerDataFile.getLabel().length() <= 0)
                    {
                        // Only msgB can carry a distribution of several test data files. With more
                        // than one, each is written with its percentage from distTdfPcts at the
                        // same index, which must be at least as long. This takes the place of the
                        // signed-content lines.
                        if (command.msgB.distTdfs.size() > 1)
                        {
                            out.append("     variable src_cmd" + cmdCount + "_numDistTdfs " + command.msgB.distTdfs.size()).append(lineSeparator);
                            for(int p = 0; p < command.msgB.distTdfs.size(); ++p)
                            {
                                out.append("     variable src_cmd" + cmdCount + "_distTdf" + p).append(" \"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgB.distTdfs.get(p))) + "\"").append(lineSeparator);
                                out.append("     variable src_cmd" + cmdCount + "_distTdfPct" + p + " " + command.msgB.distTdfPcts.get(p)).append(lineSeparator);
                            }
                        }
                        else if (command.msgB.numEntries > 0)
                        {
                            out.append("     variable src_cmd" + cmdCount + "_signedContentEn  true ").append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_fileFormat " + command.msgB.fileFormat).append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_certFile ")
                                .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgB.certFile)) + "\"")).append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_privKeyFile ")
                                .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgB.privKeyFile)) + "\"")).append(lineSeparator);
                            out.append("     variable src_cmd" + cmdCount + "_numEntries " + command.msgB.numEntries).append(lineSeparator);
                        }
                    }
                    else
                    {
                        out.append(("     variable src_cmd" + cmdCount + "_fillerDataFile ") + "\"" + tdfPathForDmfAddress +
                            XmlWriter.escape(tas.addTDF(command.msgB.fillerDataFile)) + "\"").append(lineSeparator);
                    }

                    out.append(("     variable src_cmd" + cmdCount) + "_checkResponseSize ");
                    out.append(command.msgB.checkResponseSize + lineSeparator);
                    out.append(("     variable src_cmd" + cmdCount) + "_checkResponseStart ");
                    out.append(command.msgB.checkResponseStart + lineSeparator);
                    out.append(("   variable src_cmd" + cmdCount) + "_dscp " + command.msgB.dscp + lineSeparator + "  ");
                    out.append(("     variable src_cmd" + cmdCount) + "_delay " + command.msgB.delay);
                    out.append(lineSeparator + ("     variable src_cmd" + cmdCount) + "_incPreFillDataAsHdr ");
                    out.append(command.msgB.incPreFillDataAsHdr + lineSeparator + ("     variable ") + "src_cmd" + cmdCount + "_commandString \"" + command.msgB.commandString + "\"").append(lineSeparator);
                    out.append(("     variable src_cmd" + cmdCount) + "_regexEn " + command.msgB.regexEn).append(lineSeparator);
                    out.append(("     variable src_cmd" + cmdCount) + "_autoFills ").append("{ ");
                    appendTriggers(command.msgB, out, pasteBufferUsed, minAutoFill);
                    out.flush();
                }
                out.append("     variable src_cmd" + cmdCount);
                appendLoopStart(true, 0, 0, out);
                out.append("     variable src_cmd" + cmdCount);
                // Loop end is compared with the msgB entry index; the first msgB entry at or above
                // endSrc gets 1.
                hasLoopEnd = appendLoopEnd(hasLoopEnd, endSrc, cmdCount, out);
                out.append("     variable src_cmd" + cmdCount + "_triggers { ");
                // Src triggers are paired by position with this command's autoFills. Triggers
                // handed over from later commands without a src side take the autofill at their
                // position here, or {} past the end of the array.
                appendWaitList(command.routes[0], out, command.autoFills);
                ++cmdCount;
                // Counts src commands written so far; the next command's two entries use it as
                // entryNumber.
                ++numDirCmds;
            }
            // A blank line follows each command, including those with no src side.
            out.append(lineSeparator);
        }
        out.append(("   variable dst_numCommands ") + numDst + lineSeparator);
        // Markers and counters restart for the dst list, which is built the same way from commands
        // with a dst side, using slot 3 for waits and slot 2 for triggers.
        hasLoopStart = false;
        hasLoopEnd = false;
        cmdCount = 0;
        numDirCmds = 0;
        out.flush();
        for (int i = 0; i < fc.commands.size(); ++i)
        {
            final Command command = fc.commands.get(i);
            if (command.hasDstCmd)
            {
                if (command.msgA.entryType == 0)  // msgA simple message
                {
                    out.append(("     variable dst_cmd" + cmdCount + "_entryNumber ") + (numDirCmds) + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_msgSide ") + 0 + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_msgEntryType ") + command.msgA.entryType + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_waitForResponse ") + (command.msgA.waitForResponse ? 1 : 0) + lineSeparator);
                }
                else
                {
                    out.append(("     variable dst_cmd" + cmdCount + "_entryNumber ") + (numDirCmds) + lineSeparator +
                        ("     variable dst_cmd" + cmdCount + "_msgSide ") + 0 + lineSeparator +
                        ("     variable dst_cmd" + cmdCount + "_msgEntryType ") + command.msgA.entryType + lineSeparator +
                        ("     variable dst_cmd" + cmdCount + "_waitForResponse ") + (command.msgA.waitForResponse ? 1 : 0) + lineSeparator +
                        ("     variable dst_cmd" + cmdCount + "_fillerDataPosition ") + command.msgA.fillerDataPosition + lineSeparator +
                        ("     variable dst_cmd" + cmdCount + "_fillerDataSize ") + command.msgA.fillerDataSize() + lineSeparator);
                    if (command.msgA.fillerMode > 0 || command.msgA.numEntries != 0 || command.msgA.fillerDataFile.getLabel().length() <= 0)
                    {
                        if (command.msgA.numEntries > 0)
                        {
                            out.append("     variable dst_cmd" + cmdCount + "_signedContentEn  true ").append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_fileFormat " + command.msgA.fileFormat).append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_certFile ")
                               .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgA.certFile)) + "\"")).append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_privKeyFile ")
                               .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgA.privKeyFile)) + "\"")).append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_numEntries " + command.msgA.numEntries).append(lineSeparator);
                        }

                    }
                    else
                    {
                        out.append(("     variable dst_cmd" + cmdCount + "_fillerDataFile ") + "\"" + tdfPathForDmfAddress +
                            XmlWriter.escape(tas.addTDF(command.msgA.fillerDataFile)) + "\"").append(lineSeparator);
                    }

                    out.append(("     variable dst_cmd" + cmdCount) + "_checkResponseSize ");
                    out.append(command.msgA.checkResponseSize + lineSeparator);
                    out.append(("     variable dst_cmd" + cmdCount) + "_checkResponseStart ");
                    out.append(command.msgA.checkResponseStart + lineSeparator);
                    out.append(("   variable dst_cmd" + cmdCount) + "_dscp " + command.msgA.dscp + lineSeparator + "  ");
                    out.append(("     variable dst_cmd" + cmdCount) + "_delay " + command.msgA.delay);
                    out.append(lineSeparator + ("     variable dst_cmd" + cmdCount) + "_incPreFillDataAsHdr ");
                    out.append(command.msgA.incPreFillDataAsHdr + lineSeparator + ("     variable ") + "dst_cmd" + cmdCount + "_commandString \""
                        + command.msgA.commandString + "\"").append(lineSeparator);
                    out.append(("     variable dst_cmd" + cmdCount) + "_regexEn " + command.msgA.regexEn).append(lineSeparator);
                    out.append(("     variable dst_cmd" + cmdCount) + "_autoFills ").append("{ ");
                    appendTriggers(command.msgA, out, pasteBufferUsed, minAutoFill);
                }
                out.append("     variable dst_cmd" + cmdCount);
                hasLoopStart = appendLoopStart(hasLoopStart, fc.loopStartCommand, i, out);
                out.append("     variable dst_cmd" + cmdCount);
                appendLoopEnd(true, 0, 0, out);
                out.append("     variable dst_cmd" + cmdCount + "_waits { ");
                // Dst waits come from slot 3 of the route pass, again without auto-fills.
                appendWaitList(command.routes[3], out, null);
                cmdCount++;
                out.flush();

                if (command.msgB.entryType == 0)  // msgB simple message
                {
                    out.append(("     variable dst_cmd" + cmdCount + "_entryNumber ") + (numDirCmds) + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_msgSide ") + 1 + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_msgEntryType ") + command.msgB.entryType + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_waitForResponse ") + (command.msgB.waitForResponse ? 1 : 0) + lineSeparator);
                }
                else
                {
                    out.append(("     variable dst_cmd" + cmdCount + "_entryNumber ") + (numDirCmds) + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_msgSide ") + 1 + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_msgEntryType ") + command.msgB.entryType + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_waitForResponse ") + (command.msgB.waitForResponse ? 1 : 0) + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_fillerDataPosition ") + command.msgB.fillerDataPosition + lineSeparator +
                               ("     variable dst_cmd" + cmdCount + "_fillerDataSize ") + command.msgB.fillerDataSize() + lineSeparator);
                    if (command.msgB.fillerMode > 0 || command.msgB.numEntries != 0 || command.msgB.fillerDataFile.getLabel().length() <= 0)
                    {
                        if (command.msgB.distTdfs.size() > 1)
                        {
                            out.append("     variable dst_cmd" + cmdCount + "_numDistTdfs " + command.msgB.distTdfs.size()).append(lineSeparator);
                            for(int p = 0; p < command.msgB.distTdfs.size(); ++p)
                            {
                                out.append("     variable dst_cmd" + cmdCount + "_distTdf" + p).append(" \"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgB.distTdfs.get(p))) + "\"").append(lineSeparator);
                                out.append("     variable dst_cmd" + cmdCount + "_distTdfPct" + p + " " + command.msgB.distTdfPcts.get(p)).append(lineSeparator);
                            }
                        }
                        else if (command.msgB.numEntries > 0)
                        {
                            out.append("     variable dst_cmd" + cmdCount + "_signedContentEn  true ").append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_fileFormat " + command.msgB.fileFormat).append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_certFile ")
                                .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgB.certFile)) + "\"")).append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_privKeyFile ")
                                .append(("\"" + tdfPathForDmfAddress + XmlWriter.escape(tas.addTDF(command.msgB.privKeyFile)) + "\"")).append(lineSeparator);
                            out.append("     variable dst_cmd" + cmdCount + "_numEntries " + command.msgB.numEntries).append(lineSeparator);
                        }
                    }
                    else
                    {
                        out.append(("     variable dst_cmd" + cmdCount + "_fillerDataFile ") + "\"" + tdfPathForDmfAddress +
                            XmlWriter.escape(tas.addTDF(command.msgB.fillerDataFile)) + "\"").append(lineSeparator);
                    }

                    // The dst msgB entry writes the response start before the size; the variables
                    // written match the src msgB entry.
                    out.append(("     variable dst_cmd" + cmdCount) + "_checkResponseStart ");
                    out.append(command.msgB.checkResponseStart + lineSeparator);
                    out.append(("   variable dst_cmd" + cmdCount) + "_dscp " + command.msgB.dscp + lineSeparator + "  ");
                    out.append(("     variable dst_cmd" + cmdCount) + "_checkResponseSize ");
                    out.append(command.msgB.checkResponseSize + lineSeparator);
                    out.append(("     variable dst_cmd" + cmdCount) + "_delay " + command.msgB.delay);
                    out.append(lineSeparator + ("     variable dst_cmd" + cmdCount) + "_incPreFillDataAsHdr ");
                    out.append(command.msgB.incPreFillDataAsHdr + lineSeparator + ("     variable ") + "dst_cmd" + cmdCount + "_commandString \""
                        + command.msgB.commandString + "\"").append(lineSeparator);
                    out.append(("     variable dst_cmd" + cmdCount) + "_regexEn " + command.msgB.regexEn).append(lineSeparator);
                    out.append(("     variable dst_cmd" + cmdCount) + "_autoFills ").append("{ ");
                    appendTriggers(command.msgB, out, pasteBufferUsed, minAutoFill);
                }
                out.append("     variable dst_cmd" + cmdCount);
                appendLoopStart(true, 0, 0, out);
                out.append("     variable dst_cmd" + cmdCount);
                hasLoopEnd = appendLoopEnd(hasLoopEnd, endDst, cmdCount, out);
                out.append("     variable dst_cmd" + cmdCount + "_triggers { ");
                // Dst triggers from slot 2, paired with autoFills by position as in the src list.
                appendWaitList(command.routes[2], out, command.autoFills);
                cmdCount++;
                out.flush();
                numDirCmds++;
            }
            out.append(lineSeparator);
        }

        // No error is returned here; failures surface as exceptions caught by the public writers.
        return null;
    }

    /**
     * Writes the tail of a loopStart variable onto a name the caller already appended. It returns
     * true once marked, and the caller feeds the result back in, so only the first entry whose
     * commandNumber is at or after startCmd writes 1. Example: startCmd 2 with src commands at
     * indexes 0, 3 and 4 marks the one at 3.
     */
    private static boolean appendLoopStart(boolean hasLoopStart, int startCmd, int commandNumber, PrintWriter out)
    {
        if (hasLoopStart)
        {
            out.append(("_loopStart ") + " " + 0 + lineSeparator);
        }
        else if (startCmd <= commandNumber)
        {
            out.append(("_loopStart ") + " " + 1 + lineSeparator);
            hasLoopStart = true;
        }
        else
        {
            out.append(("_loopStart ") + " " + 0 + lineSeparator);
        }
        return hasLoopStart;
    }

    /**
     * Same once-only marking as appendLoopStart, compared against an entry index. Example: endCmd
     * 3 with msgB entries 1, 3 and 5 marks entry 3.
     */
    private static boolean appendLoopEnd(boolean hasLoopEnd, int endCmd, int commandNumber, PrintWriter out)
    {
        if (hasLoopEnd)
        {
            out.append(("_loopEnd ") + " " + 0 + lineSeparator);
        }
        else if (endCmd <= commandNumber)
        {
            out.append(("_loopEnd ") + " " + 1 + lineSeparator);
            hasLoopEnd = true;
        }
        else
        {
            out.append(("_loopEnd ") + " " + 0 + lineSeparator);
        }
        return hasLoopEnd;
    }

    /**
     * Writes flat triples as brace groups holding only each triple's second and third numbers,
     * dropping the selector in the first slot; the list length must be a multiple of three.
     * Example: 0 5 7 2 1 3 gives the groups { 5 7 } and { 1 3 } inside the list, then the list's
     * closing brace.
     */
    private static void appendWaitList(int[] list, PrintWriter out, AutoFill[] autofills)
    {
        for (int i = 0; i < list.length; i += 3)
        {
            if (i > 0) out.append(" ");
            out.append(" { " + list[i + 1] + " " + list[i + 2] + " ");
            // With autofills, the triple at position i/3 takes the autofill at the same position,
            // or {} when the array is shorter; without autofills, as for wait lists, nothing is
            // added.
            if (autofills != null)
            {
                if (autofills.length > (i/3))
                {
                    appendAutoFill(out, autofills[i/3]);
                }
                else
                {
                    out.append("{}");
                }
            }
            out.append(" } ");
        }
        out.append(" } ").append(lineSeparator);
    }

    /**
     * Null writes {}. Otherwise the group holds the quoted name as its own list, then one list per
     * item of name, kind and quoted value. Example: name ip with item port of kind 1 and value 80
     * gives { { "ip" } { "port" 1 "80" } }.
     */
    private static void appendAutoFill(PrintWriter out, AutoFill autofill)
    {
        if (autofill == null)
        {
            out.append("{}");
            return;
        }

        out.append(" { ");

        // AutoFill Name
        out.append(" { \"");
        out.append(XmlWriter.escape(autofill.name));
        out.append("\" }");

        final List<AutoFill.Item> items = autofill.items;

        for (int j = 0; j < items.size(); ++j)
        {
            // Each item is written as a list: { name kind value }
            out.append(" { \"");
            out.append(XmlWriter.escape(items.get(j).name));
            out.append("\" " + items.get(j).kind);
            out.append(" \"");
            // An empty value is written as the text null inside the quotes, so the reader gets
            // that word instead of an empty string.
            if (items.get(j).value.length() > 0)
            {
                out.append(XmlWriter.escape(items.get(j).value));
            }
            else
            {
                out.append("null");
            }
            out.append("\" }");
            out.append(" ");
        }

        out.append(" } ");
    }

    /**
     * Writes each trigger row as a group of its first three cells and the quoted, escaped fourth
     * cell, then closes the list the caller opened. Each row needs at least four cells, and the
     * fourth must be a String. The first cell selects a CommandMessage.Trigger whose bufferNumber
     * feeds the two shared arrays.
     */
    private static void appendTriggers(CommandMessage msg, PrintWriter out, boolean[] pasteBufferUsed, int[] minAutoFill)
    {
        final Object[][] triggers = msg.triggerRows;
        for(int i = 0; i < triggers.length; ++i)
        {
            if (i > 0) out.append(" ");
            out.append(" { " + triggers[i][0] + " " + triggers[i][1] + " " + triggers[i][2] + " \"" + XmlWriter.escape((String)triggers[i][3]) + "\" } ");
            // Failures while recording use, such as a first cell that is not an Integer or a
            // buffer number beyond pasteBufferUsed, are ignored; the row is still written but not
            // counted.
            try
            {
                final CommandMessage.Trigger fa = CommandMessage.Trigger.find((Integer)triggers[i][0]);
                if (fa != null)
                {
                    // Positive buffer numbers are 1-based: bufferNumber 3 marks
                    // pasteBufferUsed[2].
                    if (fa.bufferNumber > 0)
                    {
                        pasteBufferUsed[fa.bufferNumber - 1] = true;
                    }
                    // Keeps the minimum seen. Since callers start the value at 0, positive numbers
                    // never change it, and negative ones record the auto-fill sub flow demand.
                    if (fa.bufferNumber < minAutoFill[0])
                    {
                        minAutoFill[0] = fa.bufferNumber;
                    }
                }
            }
            catch (Exception ignore) {}
        }
        out.append(" } ").append(lineSeparator);
    }

    /**
     * Keeps whole triples whose selector is below 2, negatives included, in their original order;
     * the first pass sizes the result exactly. Example: 0 1 1 2 5 5 1 9 9 gives 0 1 1 1 9 9.
     */
    private static int[] filterBelowTwo(int[] patterns)
    {
        int count = 0;
        for(int i = 0; i < patterns.length; i += 3)
        {
            if (patterns[i] < 2) count += 3;
        }
        final int[] result = new int[count];
        int index = 0;
        for(int i = 0; i < patterns.length; i += 3)
        {
            if (patterns[i] < 2)
            {
                result[index++] = patterns[i];
                result[index++] = patterns[i+1];
                result[index++] = patterns[i+2];
            }
        }
        return result;
    }

    /**
     * Keeps whole triples with an even selector, in order. The remainder keeps the sign in Java,
     * so negative even selectors pass and negative odd ones do not. Example: 0 1 1 3 4 4 2 6 6
     * gives 0 1 1 2 6 6.
     */
    private static int[] filterEven(int[] patterns)
    {
        int count = 0;
        for(int i = 0; i < patterns.length; i += 3)
        {
            if (patterns[i] % 2 == 0) count += 3;
        }
        final int[] result = new int[count];
        int index = 0;
        for(int i = 0; i < patterns.length; i += 3)
        {
            if (patterns[i] % 2 == 0)
            {
                result[index++] = patterns[i];
                result[index++] = patterns[i+1];
                result[index++] = patterns[i+2];
            }
        }
        return result;
    }
}
