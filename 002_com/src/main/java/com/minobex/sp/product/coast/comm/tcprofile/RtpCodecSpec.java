/*
 * Holds a fixed catalog of RTP audio codec descriptions. Each one gives a display name, media
 * subtypes and selectable bitrates, plus the allowed ranges and defaults for payload type, frame
 * interval and frames per packet, along with payload formats, bandwidths and a VAD flag. Each
 * built-in spec is made through the constructor with the field defaults and then tuned in the
 * static block. All specs are listed in two parallel static arrays of names and specs. FindSpec
 * looks specs up by display name, RemoveSpec drops one from both arrays, and GetEvsMaxRates
 * derives EVS rate choices from per-band tables.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.testcase.NVPair;

public final class RtpCodecSpec {
    
    /**
     * Display name, the key that FindSpec and RemoveSpec match on; it can differ from the media
     * subtype, e.g. G.711-muLaw versus PCMU.
     */
    String name;
    String[] mediaSubtypes;
    String defaultMediaSubtype;
    String[] bitrates;
    /**
     * Index into bitrates for the preselected rate, e.g. 2 picks "12.65" for AMR-WB; OPUS is built
     * with an empty bitrates array, so its index 0 names no entry.
     */
    int defaultBitrateIndex;
    /**
     * The default range 96–127 is the dynamic RTP payload type range; specs with a static payload
     * type pin min, max and default to one value in the static block.
     */
    int minPayloadType = 96;
    int maxPayloadType = 127;
    /**
     * The field default 0 lies outside the 96–127 default range; the static block gives every
     * built-in spec an explicit value.
     */
    int defaultPayloadType = 0;
    /**
     * Frame interval bounds in milliseconds; with both at 20 the interval is fixed at 20 ms unless
     * the static block widens it.
     */
    int minFrameInterval = 20;
    int maxFrameInterval = 20;
    /**
     * When set, lists the selectable intervals as id and display text, the id being a whole-number
     * form (2 stands for 2.5); when null, getFrameIntervalDisplay just prints the number.
     */
    IdNamePair[] frameIntervals = null;
    int minFramesPerPacket = 1;
    int maxFramesPerPacket = 10;
    int defaultFramesPerPacket = 1;
    boolean supportsVad = false;
    /**
     * These start as empty arrays rather than null, so getPayloadFormats and getBandwidths return
     * an empty array for specs the static block leaves alone.
     */
    IdNamePair[] payloadFormats = new IdNamePair[0];
    NVPair[] bandwidths = new NVPair[0];

    public static final String AMR = "AMR";
    public static final String[] AMR_BITRATES = new String[] { "4.75", "5.15", "5.90", "6.70", "7.40", "7.95", "10.20", "12.20" };
    public static final int DEFAULT_AMR_BITRATE_INDEX = 0;
    public static final RtpCodecSpec AMR_SPEC = new RtpCodecSpec(AMR, AMR, new String[] { "AMR" }, AMR_BITRATES, DEFAULT_AMR_BITRATE_INDEX);

    public static final String AMR_WB = "AMR-WB";
    public static final String[] AMR_WB_BITRATES = new String[] { "6.60", "8.85", "12.65", "14.25", "15.85", "18.25", "19.85", "23.05", "23.85" };
    public static final int DEFAULT_AMR_WB_BITRATE_INDEX = 2;
    public static final RtpCodecSpec AMR_WB_SPEC = new RtpCodecSpec(AMR_WB, AMR_WB, new String[] { "AMR-WB" }, AMR_WB_BITRATES, DEFAULT_AMR_WB_BITRATE_INDEX);

    public static final String EVRC_B = "EVRC-B";
    public static final int DEFAULT_EVRC_B_BITRATE_INDEX = 2;
    public static final RtpCodecSpec EVRC_B_SPEC = new RtpCodecSpec(EVRC_B, "EVRCB", new String[] { "EVRCB", "EVRCB0", "EVRCB1" }, new String[] { "0.80", "2.0", "4.0", "8.55" }, DEFAULT_EVRC_B_BITRATE_INDEX);
    public static final IdNamePair[] EVRC_B_PAYLOAD_FORMATS = new IdNamePair[] { new IdNamePair(0, "Interleaved/Bundled"), new IdNamePair(1, "Header-Free"), new IdNamePair(2, "Compact (Header-Free)") };
    public static final NVPair[] EVRC_B_BITRATES = new NVPair[] { new NVPair("ER/0.80", "0.80"), new NVPair("QR/2.0", "2.0"), new NVPair("HR/4.0", "4.0"), new NVPair("FR/8.55", "8.55") };
    /**
     * Holds the same NVPair objects as entries 2 and 3 of EVRC_B_BITRATES, so only the HR/4.0 and
     * FR/8.55 rates.
     */
    public static final NVPair[] EVRC_B1_BITRATES = new NVPair[] { EVRC_B_BITRATES[2], EVRC_B_BITRATES[3] };

    public static final String EVS = "EVS";
    public static final int DEFAULT_EVS_BITRATE_INDEX = 2;
    /**
     * Entry 0, VBR/5.9, is the value GetEvsMaxRates tests to return VBR on its own; the list has
     * the same twelve entries as row 1 of EVS_BAND_BITRATES.
     */
    public static final String[] EVS_BITRATES = new String[] { "VBR/5.9", "7.2", "8", "9.6", "13.2", "16.4", "24.4", "32", "48", "64", "96", "128" };
    public static final RtpCodecSpec EVS_SPEC = new RtpCodecSpec(EVS, EVS, new String[] { "EVS" }, EVS_BITRATES, DEFAULT_EVS_BITRATE_INDEX);
    /**
     * Indexed by bandwidth 0 to 3, four rows for the four EVS_BANDWIDTHS entries; each row lists
     * its rates in ascending order, so the tail GetEvsMaxRates returns is the chosen rate and
     * those above it.
     */
    public static final String[][] EVS_BAND_BITRATES = new String[][]{
            {"VBR/5.9", "7.2", "8", "9.6", "13.2", "16.4", "24.4"},
                    {"VBR/5.9", "7.2", "8", "9.6", "13.2", "16.4", "24.4", "32", "48", "64", "96", "128"},
                    {"9.6", "13.2", "16.4", "24.4", "32", "48", "64", "96", "128"},
                    {"16.4", "24.4", "32", "48", "64", "96", "128"}};
    public static final IdNamePair[] EVS_PAYLOAD_FORMATS = new IdNamePair[] { new IdNamePair(1, "Header-Full"), new IdNamePair(2, "Compact") };
    public static final NVPair[] EVS_BANDWIDTHS = new NVPair[] { new NVPair("Narrowband", "nb"), new NVPair("Wideband", "wb"), new NVPair("Superwideband", "swb"), new NVPair("Fullband", "fb") };
    public static final NVPair[] OPUS_BANDWIDTHS = new NVPair[] { new NVPair("Narrowband", "nb"), new NVPair("MediumBand", "mb"), new NVPair("Wideband", "wb"), new NVPair("Superwideband", "swb"), new NVPair("Fullband", "fb"), };
    public static final NVPair[] ILBC_BANDWIDTHS = new NVPair[] { new NVPair("Narrowband", "nb") };

    public static final String G711U = "G.711-muLaw";
    public static final String PCMU = "PCMU";
    public static final RtpCodecSpec G711U_SPEC = new RtpCodecSpec(G711U, PCMU, new String[] { PCMU }, new String[] { "64" }, 0);

    public static final String G711A = "G.711-ALaw";
    public static final String PCMA = "PCMA";
    public static final RtpCodecSpec G711A_SPEC = new RtpCodecSpec(G711A, PCMA, new String[] { PCMA }, new String[] { "64" }, 0);

    public static final String G722 = "G.722";
    public static final RtpCodecSpec G722_SPEC = new RtpCodecSpec(G722, G722, new String[] { G722 }, new String[] { "64" }, 0);

    public static final String G729AB = "G.729AB";
    public static final String G729 = "G729";
    public static final RtpCodecSpec G729AB_SPEC = new RtpCodecSpec(G729AB, G729, new String[] { G729 }, new String[] { "8.0" }, 0);

    public static final String G729B = "G.729B";
    public static final RtpCodecSpec G729B_SPEC = new RtpCodecSpec(G729B, G729, new String[] { G729 }, new String[] { "8.0" }, 0);

    public static final String OPUS = "OPUS";
    public static final RtpCodecSpec OPUS_SPEC = new RtpCodecSpec(OPUS, OPUS, new String[] { OPUS }, new String[] { }, 0);

    public static final String ILBC = "iLBC";
    public static final RtpCodecSpec ILBC_SPEC = new RtpCodecSpec(ILBC, ILBC, new String[] { ILBC }, new String[] { "13.33", "15.2" }, 0);
    
    static {
        // Static initializers run in textual order, so this block must follow the spec constants
        // and the format and bandwidth tables it reads; placed above them, the qualified reads
        // would see null. AMR and AMR-WB keep the 96–127 range and default to 98.
        AMR_SPEC.defaultPayloadType = 98;
        
        AMR_WB_SPEC.defaultPayloadType = 98; 

        EVRC_B_SPEC.defaultPayloadType = 98; 
        // EVRC-B allows 1 to 3 frames per packet instead of the default 1 to 10.
        EVRC_B_SPEC.maxFramesPerPacket = 3; 
        EVRC_B_SPEC.payloadFormats = RtpCodecSpec.EVRC_B_PAYLOAD_FORMATS;  

        EVS_SPEC.defaultPayloadType = 96; 
        EVS_SPEC.payloadFormats = RtpCodecSpec.EVS_PAYLOAD_FORMATS;  
        EVS_SPEC.bandwidths = RtpCodecSpec.EVS_BANDWIDTHS;  
        EVS_SPEC.maxFramesPerPacket = 12; 
        EVS_SPEC.supportsVad = true;
        
        // Setting min, max and default to 0 fixes muLaw to one static payload type; it allows one
        // frame per packet but intervals from 10 to 180 ms.
        G711U_SPEC.minPayloadType = 0; 
        G711U_SPEC.maxPayloadType = 0; 
        G711U_SPEC.defaultPayloadType = 0; 
        G711U_SPEC.maxFramesPerPacket = 1;
        G711U_SPEC.minFrameInterval = 10;  
        G711U_SPEC.maxFrameInterval = 180;  
        
        G711A_SPEC.minPayloadType = 8; 
        G711A_SPEC.maxPayloadType = 8; 
        G711A_SPEC.defaultPayloadType = 8; 
        G711A_SPEC.maxFramesPerPacket = 1;
        G711A_SPEC.minFrameInterval = 10;  
        G711A_SPEC.maxFrameInterval = 180;  
        
        G722_SPEC.minPayloadType = 9; 
        G722_SPEC.maxPayloadType = 9; 
        G722_SPEC.defaultPayloadType = 9; 
        G722_SPEC.maxFramesPerPacket = 1;
        G722_SPEC.minFrameInterval = 10;  
        G722_SPEC.maxFrameInterval = 180;  

        G729AB_SPEC.minPayloadType = 18; 
        G729AB_SPEC.maxPayloadType = 18; 
        G729AB_SPEC.defaultPayloadType = 18; 
        // G.729 keeps 10 ms frames and reaches longer packet times through 1 to 20 frames per
        // packet, two by default.
        G729AB_SPEC.maxFramesPerPacket = 20;
        G729AB_SPEC.defaultFramesPerPacket = 2;
        G729AB_SPEC.minFrameInterval = 10;  
        G729AB_SPEC.maxFrameInterval = 10;  
        G729AB_SPEC.supportsVad = true;

        // These are the same values as G.729AB; the two specs share the G729 media subtype and
        // differ only in display name.
        G729B_SPEC.minPayloadType = 18; 
        G729B_SPEC.maxPayloadType = 18; 
        G729B_SPEC.defaultPayloadType = 18; 
        G729B_SPEC.maxFramesPerPacket = 20;
        G729B_SPEC.defaultFramesPerPacket = 2;
        G729B_SPEC.minFrameInterval = 10;  
        G729B_SPEC.maxFrameInterval = 10;  
        G729B_SPEC.supportsVad = true;

        OPUS_SPEC.defaultPayloadType = 120; 
        OPUS_SPEC.maxFramesPerPacket = 1;
        OPUS_SPEC.defaultFramesPerPacket = 1;
        // These ids are the only values getFrameIntervalValue can return for OPUS, e.g. "2.5" maps
        // back to 2.
        OPUS_SPEC.frameIntervals = new IdNamePair[] { new IdNamePair(2, "2.5"), new IdNamePair(5, "5"), new IdNamePair(10, "10"), new IdNamePair(20, "20"), new IdNamePair(40, "40"), new IdNamePair(60, "60") };
        // The minimum is the smallest listed id, 2, so the listed 2.5, 5 and 10 ms intervals are
        // in range.
        OPUS_SPEC.minFrameInterval = 2;
        OPUS_SPEC.maxFrameInterval = 60;
        OPUS_SPEC.bandwidths = RtpCodecSpec.OPUS_BANDWIDTHS;
        OPUS_SPEC.supportsVad = false;

        ILBC_SPEC.minPayloadType = 96;
        ILBC_SPEC.maxPayloadType = 127; 
        ILBC_SPEC.defaultPayloadType = 97;
        // iLBC offers 20 or 30 ms; minFrameInterval keeps its default of 20, so only
        // maxFrameInterval needs raising.
        ILBC_SPEC.frameIntervals = new IdNamePair[] { new IdNamePair(20, "20"), new IdNamePair(30, "30") };
        ILBC_SPEC.maxFrameInterval = 30;
        ILBC_SPEC.bandwidths = RtpCodecSpec.ILBC_BANDWIDTHS;
        ILBC_SPEC.supportsVad = false;
    }

    /**
     * Parallel to CODEC_SPECS: entry i here is the name of entry i there, which RemoveSpec relies
     * on when it drops the same index from both.
     */
    public static String[] CODEC_NAMES = new String[] { AMR, AMR_WB, EVRC_B, EVS, G711U, G711A, G722, G729AB, G729B, ILBC, OPUS };

    /**
     * Not final, because RemoveSpec replaces both arrays with shorter copies rather than editing
     * them.
     */
    public static RtpCodecSpec[] CODEC_SPECS = new RtpCodecSpec[] { AMR_SPEC, AMR_WB_SPEC, EVRC_B_SPEC, EVS_SPEC, G711U_SPEC, G711A_SPEC, G722_SPEC, G729AB_SPEC, G729B_SPEC, ILBC_SPEC, OPUS_SPEC };

    /**
     * Package-private, so only code in this package builds specs; the payload, interval and frame
     * fields start at their declared defaults and are tuned afterwards. The arrays are stored as
     * passed.
     */
    RtpCodecSpec(String name, String mediaSubtype, String[] mediaSubtypes, String[] bitrates, int defaultBitrateIndex) {
        this.name = name;
        this.bitrates = bitrates;
        this.mediaSubtypes = mediaSubtypes;
        this.defaultMediaSubtype = mediaSubtype;
        this.defaultBitrateIndex = defaultBitrateIndex;
    }

    public String getName() {
        return name;
    }

    public String getDefaultMediaSubtype() {
        return defaultMediaSubtype;
    }

    /**
     * Returns the stored array itself, as the other array getters do, so a caller writing into it
     * changes the spec, and for shared tables such as EVS_PAYLOAD_FORMATS every spec that uses
     * them.
     */
    public String[] getBitRates() {
        return bitrates;
    }

    public String[] getMediaSubtypes() {
        return mediaSubtypes;
    }

    public int getDefaultBitrateIndex() {
        return defaultBitrateIndex;
    }

    public int getMinPayloadType() {
        return minPayloadType;
    }

    public int getMaxPayloadType() {
        return maxPayloadType;
    }

    public int getDefaultPayloadType() {
        return defaultPayloadType;
    }

    public int getMinFrameInterval() {
        return minFrameInterval;
    }

    public int getMaxFrameInterval() {
        return maxFrameInterval;
    }

    public IdNamePair[] getFrameIntervals() {
        return frameIntervals;
    }

    /**
     * With a list, an id that isn't listed falls back to the first entry: for OPUS 2 gives "2.5"
     * and 15 also gives "2.5", and for iLBC 25 gives "20". Without a list the number is printed as
     * is, so G.711 with 30 gives "30".
     */
    public String getFrameIntervalDisplay(int interval) {
        if (frameIntervals != null) {
            for (IdNamePair pair : frameIntervals) {
                if (pair.getId() == interval) {
                    return pair.getName();
                }
            }
            return frameIntervals[0].getName();
        } else {
            return String.valueOf(interval);
        }
    }

    /**
     * Reverses getFrameIntervalDisplay by exact text match, so "5.0" does not match "5" and yields
     * -1. It reads frameIntervals without a null check, so it only works for specs that have a
     * list (OPUS and iLBC here); for any other spec it throws a NullPointerException.
     */
    public int getFrameIntervalValue(String intervalName) {
        for (IdNamePair pair : frameIntervals) {
            if (pair.getName().equals(intervalName)) {
                return pair.getId();
            }
        }
        return -1;
    }

    public int getMinFramesPerPacket() {
        return minFramesPerPacket;
    }

    public int getMaxFramesPerPacket() {
        return maxFramesPerPacket;
    }

    public int getDefaultFramesPerPacket() {
        return defaultFramesPerPacket;
    }
    
    public boolean getSupportsVad() {
        return supportsVad;
    }

    public IdNamePair[] getPayloadFormats() {
        return payloadFormats;
    }

    public NVPair[] getBandwidths() {
        return bandwidths;
    }

    // Rates of the given EVS band from the given rate upward; VBR allows only itself
    public static final String[] GetEvsMaxRates(int bandwidthIndex, String rate)
    {
        // bandwidthIndex must be 0 to 3, or this lookup throws ArrayIndexOutOfBoundsException.
        String[] rates = EVS_BAND_BITRATES[bandwidthIndex];
        // Stays 0 when the rate isn't in the row, so an unknown rate returns the whole band: band
        // 2 with "7.2" returns all nine of its rates.
        int subIndex = 0; 
        for (int index = 0; index < rates.length; index++)
        {
            if (rates[index].equals(rate))
            {
                subIndex = index;
                break;
            }
        }
        // This check comes after the search and ignores the band, so VBR/5.9 returns only itself
        // even for bands 2 and 3, whose rows don't list it.
        if (EVS_BITRATES[0].equals(rate))
        {
            // VBR/5.9
            return new String[] { rate };
        }
        // Copies the tail from the matched rate on: band 2 with "24.4" gives index 3 and a new
        // array of 9 - 3 = 6 rates, 24.4 through 128.
        String[] eRates = new String[rates.length - subIndex];
        System.arraycopy(rates, subIndex, eRates, 0, eRates.length);
        return eRates;
    }

    /**
     * Searches the current CODEC_SPECS by display name, not media subtype, so "PCMU" finds nothing
     * while "G.711-muLaw" finds G711U_SPEC. It returns null when nothing matches, including for a
     * null name and for specs already dropped by RemoveSpec.
     */
    public static final RtpCodecSpec FindSpec(String name) {
        for (RtpCodecSpec spec : CODEC_SPECS) {
            if (spec.name.equals(name)) {
                return spec;
            }
        }
        return null;
    }

    /**
     * Removes the first matching entry from both parallel arrays and returns true; if nothing
     * matches it returns false and leaves both arrays as they were. Named constants such as
     * G722_SPEC are not touched, only the lists.
     */
    public static final boolean RemoveSpec(String name) {
        for (int i = 0; i < CODEC_NAMES.length; i++) {
            if (CODEC_NAMES[i].equals(name)) {
                // Found
                String[] newCodecNames = new String[CODEC_NAMES.length - 1];
                RtpCodecSpec[] newCodecSpecs = new RtpCodecSpec[CODEC_NAMES.length - 1];
                
                // The front copy is skipped when i is 0, and the back copy is skipped when i is
                // the last index.
                if (i > 0) {
                    System.arraycopy(CODEC_NAMES, 0, newCodecNames, 0, i);
                    System.arraycopy(CODEC_SPECS, 0, newCodecSpecs, 0, i);
                }
                
                // Example with eleven entries and G.722 at index 6: entries 0 to 5 are copied,
                // then 11 - 6 - 1 = 4 entries from index 7 fill slots 6 to 9 of the ten-entry
                // arrays.
                int remaining = CODEC_NAMES.length - i - 1;
                
                if (remaining > 0) {
                    System.arraycopy(CODEC_NAMES, i + 1, newCodecNames, i, remaining);
                    System.arraycopy(CODEC_SPECS, i + 1, newCodecSpecs, i, remaining);
                }
                
                // Both fields are reassigned together to keep them parallel; a reader still
                // holding the old arrays sees the full lists.
                CODEC_NAMES = newCodecNames;
                CODEC_SPECS = newCodecSpecs;
                
                return true;
            }
        }
        return false;
    }    
}
