/*
 * Models a library record identified by an integer id, with static helpers that classify ids, pack
 * a top-level library id and a sub-library number into one int, and resolve the names and license
 * state of the fixed system libraries. InitLibraries must run first. It reads licenses, renames
 * unlicensed entries of SYS_LIBRARIES, and fills the by-id maps and per-type lists that
 * IsLicensed, IsApt, IsPrivate and the name lookups read. Before it runs those lookups find
 * nothing and every id counts as licensed. Instances also act as Tcl config nodes exposing Id,
 * Name, Rules, FolderName and a derived Type, of which only Name and Rules are writable.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.LCheckInterface;
import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Library IDs and library name information.
 * IDs greater than zero are user libraries.
 * IDs between -54 and -5 are custom libraries.
 * IDs between -4 and -1 and between -550 and -500 are system (SSE) libraries; 0 is the global library.
 */
public class LibraryInfo extends TclConfigNode implements Comparable<LibraryInfo> {

    public static final int LIB_BASIC = -3;   // The basic library
    public static final int LIB_GLOBAL = 0;   // The global library
    /**
     * This block spans -550 to -500, but IsSSE also counts -4 to -1 as system ids.
     */
    public static final int LIB_SYSTEM_MAX = -500;
    public static final int LIB_SYSTEM_MIN = -550;
    /**
     * GetUserLibraryRepoPath checks this -54 to -5 range, while IsCustomLibrary accepts any
     * negative id outside the IsSSE ranges.
     */
    public static final int LIB_CUST_MAX = -5;
    public static final int LIB_CUST_MIN = -54;
    public static final int LIB_PRIVATE_MAX = -510;
    public static final int LIB_PRIVATE_MIN = -550;
    /**
     * Counts ids -54 through -5 inclusive: -5 - (-54) + 1 = 50.
     */
    public static final int NUM_CUST_LIBS = LIB_CUST_MAX - LIB_CUST_MIN + 1;

    /**
     * A full id keeps the top-level id in its low 16 bits (USERLIB_MASK) and the sub-library
     * number in the bits above. Negative ids use the same layout on their absolute value.
     */
    public static final int SUBLIB_SHIFT_RIGHT = 16;
    public static final int USERLIB_MASK = 0xFFFF;
    public static final int MAX_SUBLIBS = 100;

    public final static String WRITEABLE_BY_ALL = "All";  // Permissions ("Rules" setting) to allow writes by ALL users
    public final static String SYSTEM_ADMIN = "sa";       // Members of the system_admin group is allowed
    public final static String USER_GROUP_PREFIX = "g-";  // Prefix of a user group id
    public final static String DEFAULT_RULES = "";        // Default rules
    /**
     * BASIC, EXTENDED and GLOBAL are not in SYS_LIBRARIES, so InitLibraries neither licenses them
     * nor registers them in librariesById.
     */
    public static final LibraryInfo BASIC = new LibraryInfo(LIB_BASIC, "Basic", null);
    public static final LibraryInfo EXTENDED = new LibraryInfo(-2, "Extended", null);
    public static final LibraryInfo GLOBAL = new LibraryInfo(LIB_GLOBAL, "Global", null);

    // Names of unlicensed libraries get " - Need License" appended by InitLibraries
    public static final LibraryInfo[] SYS_LIBRARIES = {
            new LibraryInfo(-500, "Studio Base Applications", null, LibraryType.Scenarios),
            new LibraryInfo(-501, "Studio Vulnerabilities and Malware", null, LibraryType.Scenarios),
            new LibraryInfo(-502, "Custom Imported", null, LibraryType.Scenarios),

            new LibraryInfo(-510, "5G Compliance", null, LibraryType.Apt),
            new LibraryInfo(-511, "5G Capacity and Performance", null, LibraryType.Apt),
            new LibraryInfo(-515, "5G Security", null, LibraryType.Apt),

            new LibraryInfo(-513, "ORAN CU Compliance", null, LibraryType.Apt),
            new LibraryInfo(-514, "ORAN DU Compliance ", null, LibraryType.Apt),
            new LibraryInfo(-516, "ORAN E2E Compliance", null, LibraryType.Apt),
            new LibraryInfo(-517, "ORAN RIC Compliance ", null, LibraryType.Apt),

            new LibraryInfo(-518, "ORAN CU Capacity and Performance ", null, LibraryType.Apt),
            new LibraryInfo(-519, "ORAN DU Capacity and Performance  ", null, LibraryType.Apt),
            new LibraryInfo(-520, "ORAN E2E Capacity and Performance  ", null, LibraryType.Apt),
            new LibraryInfo(-521, "ORAN RIC Capacity and Performance  ", null, LibraryType.Apt),

            new LibraryInfo(-525, "VW2.0", null, LibraryType.Vw2),
            new LibraryInfo(-545, "DU Nodal Templates", null, LibraryType.Oran)
    };

    /**
     * Per-type views of SYS_LIBRARIES, rebuilt by each InitLibraries call; they stay empty until
     * it runs.
     */
    public final static List<LibraryInfo> SCENARIO_LIBRARIES = new ArrayList<>();
    public final static List<LibraryInfo> APT_LIBRARIES = new ArrayList<>();
    public final static List<LibraryInfo> VW2_LIBRARIES = new ArrayList<>();
    public final static List<LibraryInfo> ORAN_LIBRARIES = new ArrayList<>();
    /**
     * Keyed by library id and filled only in InitLibraries. Ids absent from licenseStateById are
     * treated as licensed by both IsLicensed methods.
     */
    private static final HashMap<Integer, LibraryInfo> librariesById = new HashMap<>();
    private static final HashMap<Integer, Boolean> licenseStateById = new HashMap<>();

    /**
     * Parallel to SCENARIO_GROUP_LIB_IDS and indexed by the group constants below. The names are
     * read at class load, before InitLibraries can append " - Need License", so they never carry
     * that suffix.
     */
    public static final String[] SCENARIO_GROUP_NAMES = new String[]{
            "Not Scenario", "Free", SYS_LIBRARIES[0].getName(), SYS_LIBRARIES[1].getName(), SYS_LIBRARIES[2].getName()};
    public static final int[] SCENARIO_GROUP_LIB_IDS = new int[]{LIB_GLOBAL, LIB_BASIC, SYS_LIBRARIES[0].getId(), SYS_LIBRARIES[1].getId(), SYS_LIBRARIES[2].getId()};
    // Scenario groups, indexes into SCENARIO_GROUP_LIB_IDS & SCENARIO_GROUP_NAMES
    public static final int NO_SCENARIO = 0;
    public static final int BASE_GROUP = 1;
    public static final int APPLICATIONS_GROUP = 2;
    public static final int MALWARE_GROUP = 3;
    public static final int IMPORT_GROUP = 4;

    public enum LibraryType {
        None, Scenarios, Apt, Vw2, Oran
    }

    public static final String APPLICATION_LIC = "studio_apps";
    public static final String MALWARE_LIC = "studio_malware";
    public static final String IMPORT_LIC = "studio_import";
    public static final String FIVEG_CO_LIC = "apt_5g_compliance";
    public static final String FIVEG_CAP_LIC = "apt_5g_cap_perf";
    public static final String FIVEG_SECURITY = "apt_5g_sec";
    public static final String CU_CO_LIC = "apt_oran_cu_compliance";
    public static final String DU_CO_LIC = "apt_oran_du_compliance";
    public static final String E2E_CO_LIC = "apt_oran_e2e_compliance";
    public static final String RIC_CO_LIC = "apt_oran_ric_compliance";
    public static final String CU_CAP_LIC = "apt_oran_cu_cap_perf";
    public static final String DU_CAP_LIC = "apt_oran_du_cap_perf";
    public static final String E2E_CAP_LIC = "apt_oran_e2e_cap_perf";
    public static final String RIC_CAP_LIC = "apt_oran_ric_cap_perf";
    public static final String VW2_LIC = "vw_2_dev";
    public static final String ORAN_LIC = "a_du_nodal";
    /**
     * Entry i is the license key for SYS_LIBRARIES[i]. InitLibraries pairs them by position, so
     * both arrays must keep the same order and length, currently 16 each.
     */
    public static final String[] LICENSES = new String[]{APPLICATION_LIC, MALWARE_LIC, IMPORT_LIC, FIVEG_CO_LIC, FIVEG_CAP_LIC, FIVEG_SECURITY,
            CU_CO_LIC, DU_CO_LIC, E2E_CO_LIC, RIC_CO_LIC, CU_CAP_LIC, DU_CAP_LIC, E2E_CAP_LIC, RIC_CAP_LIC, VW2_LIC, ORAN_LIC};

    /**
     * LICENSED[i] is set true when InitLibraries finds LICENSES[i] licensed; IsScenarioLicensed
     * reads indexes 0 to 2.
     */
    public static final boolean[] LICENSED = new boolean[LICENSES.length];
    /**
     * When this key reads "SSE", InitLibraries treats every entry of LICENSES as licensed.
     */
    public static final String DEV_LIC = "feat_export";
    private int id;
    private String name;
    private String rules;
    /**
     * Drives the braces in toString. It is derived from the id by the constructors and setId, or
     * forced on by enableCustomIndicator.
     */
    private boolean customFlag;
    public final LibraryType type;
    /**
     * A raw type cast from a String comparator; it compares two strings ignoring case and expects
     * String arguments.
     */
    public static final Comparator NAME_COMPARATOR = (Comparator<String>) (o1, o2) -> o1.compareToIgnoreCase(o2);

    // Constructors

    public LibraryInfo(LibraryInfo src) {
        // Copies id, name, rules and the custom flag, but type is final and is set to None rather
        // than taken from src.
        super("LibraryInfo");
        id = src.id;
        name = src.name;
        rules = src.rules;
        customFlag = src.customFlag;
        type = LibraryType.None;
    }

    /**
     * Uses empty rules, which neither isGlobalWritable nor isSystemAdmin match.
     */
    public LibraryInfo(int id, String name) {
        this(id, name, DEFAULT_RULES);
    }

    public LibraryInfo(int id, String name, String rules) {
        this(id, name, rules, LibraryType.None);
    }

    /**
     * The name must not be null. An empty name becomes "ID-" plus the id, e.g. id 12 gives
     * "ID-12". The custom flag is computed from the id at this point.
     */
    public LibraryInfo(int id, String name, String rules, LibraryType type) {
        super("LibraryInfo");
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        if (name.length() == 0) {
            name = "ID-" + id;
        }
        this.id = id;
        this.name = name;
        this.rules = rules;
        this.customFlag = isCustomLibrary();
        this.type = type;
    }

    /**
     * Leaves id at 0 and the custom flag false, so a default instance reads as the global library
     * until setId is called.
     */
    public LibraryInfo() {
        super("LibraryInfo");
        name = "";
        this.rules = DEFAULT_RULES;
        this.type = LibraryType.None;
    }

    public final String getRules() {
        return rules;
    }

    /**
     * Returns the number after the "g-" prefix of the rules, e.g. "g-42" gives 42; otherwise null.
     */
    public final Integer getUserGroupId() {
        return GetUserGroupFromRules(rules);
    }

    /**
     * True only when the rules equal "All" ignoring case; null rules give false.
     */
    public final boolean isGlobalWritable() {
        if (rules != null && rules.equalsIgnoreCase(WRITEABLE_BY_ALL)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isGlobalWritable, this match is case-sensitive: only "sa" passes.
     */
    public final boolean isSystemAdmin() {
        if (rules != null && rules.equals(SYSTEM_ADMIN)) {
            return true;
        }
        return false;
    }

    /**
     * Only positive ids are user libraries; 0 (global) and every negative id are not.
     */
    public final boolean isUserLibrary() {
        if (id > LIB_GLOBAL) {
            return true;
        }
        return false;
    }

    public final boolean isSystemReadOnly() {
        return IsSSE(id);
    }

    public final boolean isCustomLibrary() {
        return IsCustomLibrary(id);
    }

    public final boolean isSubLibrary() {
        // GetSubLibraryId returns -1 for system and global ids, so only packed user or custom ids
        // with a non-zero upper part count.
        if (getSubLibraryId() > 0) {
            return true;
        }
        return false;
    }

    public final int getTopLibraryId() {
        return GetTopLibraryId(id);
    }

    public final int getSubLibraryId() {
        return GetSubLibraryId(id);
    }

    public final void setRules(String rules) {
        this.rules = rules;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        // Recomputes the custom flag from the new id, which discards any earlier
        // enableCustomIndicator call.
        this.id = id;
        this.customFlag = isCustomLibrary();
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the text after the first "/" in the name, e.g. "Lab/Radio" gives "Radio". With no
     * "/", indexOf gives -1, so the whole name comes back. Non-sub-libraries give "".
     */
    public final String getSubLibraryName() {
        if (isSubLibrary()) {
            try {
                return name.substring(name.indexOf("/") + 1);
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Unlike the constructor, an empty name is stored as is and not replaced by "ID-" plus the id.
     */
    public final void setName(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public final void enableCustomIndicator() {
        customFlag = true;
    }

    /**
     * Delegates to IsLicensed(int), so this is false only after InitLibraries has marked this id
     * unlicensed.
     */
    public final boolean isLicensed() {
        return IsLicensed(id);
    }
    // Methods

    public final void copyFrom(LibraryInfo src) {
        // Copies every field except type, which is final and keeps this instance's value.
        id = src.id;
        name = src.name;
        rules = src.rules;
        customFlag = src.customFlag;
    }

    /**
     * Custom-flagged libraries print in braces, e.g. "{Lab}". Other non-user libraries print in
     * brackets, e.g. "[Basic]". User libraries print as the bare name.
     */
    public final String toString() {
        if (customFlag) {
            return "{" + name + "}";
        } else if (!isUserLibrary()) {
            return "[" + name + "]";
        } else {
            return name;
        }
    }

    /**
     * Orders non-user, non-custom libraries first, then custom, then user libraries. Within the
     * user or the custom group, names compare ignoring case. Among the first group, ids above -50
     * come first in ascending id order, e.g. -4, -3, -2, -1, 0. Ids at or below -50, such as -500,
     * follow and are sorted by name.
     */
    public int compareTo(LibraryInfo v) {
        if (v.isUserLibrary()) {  // Sort lower level libraries before user libraries
            if (isUserLibrary()) {
                return this.getName().compareToIgnoreCase(v.getName());
            }
            if (isCustomLibrary()) {
                return -1;
            } else {
                return -1;
            }
        } else if (v.isCustomLibrary()) {
            if (isCustomLibrary()) {
                return this.getName().compareToIgnoreCase(v.getName());
            }
            if (isUserLibrary()) {
                return 1;
            } else {
                return -1;
            }
        } else { // v is a system library
            if (isCustomLibrary()) {
                return 1;
            } else if (isUserLibrary()) {
                return 1;
            } else {
                if (v.getId() == this.getId()) {
                    return 0;
                }
                if (this.getId() <= -50 && v.getId() <= -50) {
                    return this.getName().compareToIgnoreCase(v.getName());
                }
                if (this.getId() > -50) {
                    return v.getId() <= -50 ? -1 : this.getId() - v.getId();
                } else {
                    return v.getId() - this.getId();
                }
            }
        }
    }

    // Statics

    public static final boolean IsCustomLibrary(int id) {
        // Any negative id outside the IsSSE ranges counts as custom. This includes packed custom
        // sub-library ids such as -131082, which lie far below LIB_CUST_MIN.
        if (id < 0 && !IsSSE(id)) {
            return true;
        }
        return false;
    }

    /**
     * Strips the sub-library bits: 196615 (top 7, sub 3) gives 7, and custom -131082 gives -10.
     * System and other non-custom ids come back unchanged.
     */
    public static final int GetTopLibraryId(int id) {
        if (id > 0) {
            return id & USERLIB_MASK;
        } else if (IsCustomLibrary(id)) {
            return -((-id) & USERLIB_MASK);
        } else {
            return id;
        }
    }

    /**
     * Shifts out the top-level part: 196615 gives 3 and -131082 gives 2. System and global ids
     * give -1, so callers test for a value above 0.
     */
    public static final int GetSubLibraryId(int id) {
        if (id > 0) {
            return id >>> SUBLIB_SHIFT_RIGHT;
        } else if (IsCustomLibrary(id)) {
            return (-id) >> SUBLIB_SHIFT_RIGHT;
        } else {
            return -1;
        }
    }

    /**
     * "g-42" gives 42. A prefix followed by a non-number prints the stack trace and gives null, as
     * do null and any text without the "g-" prefix.
     */
    public static final Integer GetUserGroupFromRules(String value) {
        if ((value != null) && value.startsWith(USER_GROUP_PREFIX)) {
            try {
                return Integer.valueOf(value.substring(USER_GROUP_PREFIX.length()));
            } catch (Exception e) {
                e.printStackTrace();
                // Fall-through
            }
        }
        return null;
    }

    /**
     * Unlike GetSubLibraryId, this does not check the custom range. Any non-positive id whose
     * absolute value has bits above the low 16 counts, while system ids such as -500 do not.
     */
    public static final boolean IsSubLibrary(int id) {
        if (id > 0) {
            if (0 < (id >>> SUBLIB_SHIFT_RIGHT)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (0 < ((-id) >> SUBLIB_SHIFT_RIGHT)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Create a library ID with sub-library info from the top-level ID and sub-lib ID
     */
    public static final int CreateFullLibraryId(int top, int sub) {
        // For example, top 7 and sub 3 give 7 | (3 << 16) = 196615, and top -10 and sub 2 give
        // -(10 | 131072) = -131082. The top id must fit in 16 bits, or its bits mix with the
        // sub-library number.
        if (top > 0) {
            return top | (sub << SUBLIB_SHIFT_RIGHT);
        } else {
            return -(-top | (sub << SUBLIB_SHIFT_RIGHT));
        }
    }

    /**
     * Return the TOP lib id and SUB-LIB id by splitting full ID
     */
    public static final int[] GetLibraryHierachy(int topOrTub) {
        // Index 0 gets the top id and index 1 the sub-library number. Both branches overwrite the
        // -1 default, so a plain id yields sub 0: -500 gives {-500, 0} and -131082 gives {-10, 2}.
        int[] ids = new int[]{topOrTub, -1};
        if (topOrTub > 0) {
            ids[0] = topOrTub & USERLIB_MASK;
            ids[1] = topOrTub >>> SUBLIB_SHIFT_RIGHT;
        } else {
            topOrTub = -topOrTub;
            ids[0] = -(topOrTub & USERLIB_MASK);
            ids[1] = topOrTub >>> SUBLIB_SHIFT_RIGHT;
        }
        return ids;
    }

    /**
     * Sub-libraries of user or custom libraries get a nested folder, e.g. 196615 gives
     * "/uid7/_s3/" and -131082 gives "/uid-10/_s2/". Any other id gives "/uid" plus the id, e.g.
     * "/uid-500/".
     */
    public static final String GetUserLibraryRepoPath(int fullId) {
        int[] ids = GetLibraryHierachy(fullId);
        if (ids[0] > 0) {
            if (ids[1] > 0) {
                // User sub-library
                return '/' + "uid" + (fullId & USERLIB_MASK) + "/_s" + (fullId >>> SUBLIB_SHIFT_RIGHT) + "/";
            }
        } else {
            if (ids[0] >= LIB_CUST_MIN && ids[0] <= LIB_CUST_MAX) {
                if (ids[1] > 0) {
                    // Custom sub-library
                    return '/' + "uid" + (-(-fullId & USERLIB_MASK)) + "/_s" + (-fullId >>> SUBLIB_SHIFT_RIGHT) + "/";
                }
            }
        }
        return '/' + "uid" + fullId + "/";
    }

    public static final String ValidateName(String value) {
        // Accepts 1 to 30 characters: the first must be a letter or digit, and the rest letters,
        // digits, dots, hyphens or spaces. Returns an error message on failure and null on
        // success.
        if (value == null || value.length() == 0 || !value.matches("[0-9a-zA-Z][0-9a-zA-Z.\\- ]{0,29}")) {
            return "Name must be between 1 and 30 characters starting with alpha-numeric";
        }
        return null;
    }

    /**
     * System ids are -4 to -1 and -550 to -500 inclusive. Zero and -499 through -5 are not.
     */
    public static final boolean IsSSE(int id) {
        if ((id > LIB_CUST_MAX && id < LIB_GLOBAL) || (id <= LIB_SYSTEM_MAX && id >= LIB_SYSTEM_MIN)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Safe to call again, since all lists and maps are cleared first. The " - Need License" suffix
     * is stripped before it is re-applied, so names never collect it twice. License index s pairs
     * with SYS_LIBRARIES[s].
     */
    public static final void InitLibraries(LCheckInterface lci) {
        SCENARIO_LIBRARIES.clear();
        APT_LIBRARIES.clear();
        VW2_LIBRARIES.clear();
        librariesById.clear();
        ORAN_LIBRARIES.clear();
        licenseStateById.clear();
        boolean status[] = new boolean[LICENSES.length];
        // A DEV_LIC value of "SSE" licenses every entry; otherwise each key is checked through
        // Strings.IsLicensed.
        if ("SSE".equals(lci.readValue(DEV_LIC))) {
            Arrays.fill(status, true);
        } else {
            for (int l = 0; l < LICENSES.length; l++) {
                if (Strings.IsLicensed(lci.readValue(LICENSES[l]))) {
                    status[l] = true;
                }
            }
        }
        for (int s = 0; s < status.length; s++) {
            // setName changes the existing object in place. An unlicensed entry is then replaced
            // by a new object, so references to the old entry taken elsewhere keep the unsuffixed
            // name.
            SYS_LIBRARIES[s].setName(SYS_LIBRARIES[s].getName().replaceAll(" - Need License", ""));
            if (!status[s]) {
                SYS_LIBRARIES[s] = new LibraryInfo(SYS_LIBRARIES[s].getId(), SYS_LIBRARIES[s].getName() + " - Need License", null, SYS_LIBRARIES[s].type);
            } else {
                LICENSED[s] = true;
            }
            // Both maps store the current array entry, so lookups see the suffixed name of an
            // unlicensed library.
            licenseStateById.put(SYS_LIBRARIES[s].id, status[s]);
            librariesById.put(SYS_LIBRARIES[s].id, SYS_LIBRARIES[s]);
            if (SYS_LIBRARIES[s].type == LibraryType.Scenarios) {
                SCENARIO_LIBRARIES.add(SYS_LIBRARIES[s]);
            } else if (SYS_LIBRARIES[s].type == LibraryType.Apt) {
                APT_LIBRARIES.add(SYS_LIBRARIES[s]);
            } else if (SYS_LIBRARIES[s].type == LibraryType.Vw2) {
                VW2_LIBRARIES.add(SYS_LIBRARIES[s]);
            } else if (SYS_LIBRARIES[s].type == LibraryType.Oran) {
                ORAN_LIBRARIES.add(SYS_LIBRARIES[s]);
            }
        }
    }

    /**
     * A fixed-size list view backed by SYS_LIBRARIES, so it reflects entries that InitLibraries
     * replaces.
     */
    public static final List<LibraryInfo> GetLibraries() {
        return Arrays.asList(SYS_LIBRARIES);
    }

    public static final List<LibraryInfo> GetScenarioLibraries() {
        return SCENARIO_LIBRARIES;
    }

    /**
     * Only ids registered by InitLibraries resolve; anything else gives "Unknown Private Library:
     * " plus the id.
     */
    public static final String GetPrivateLibraryName(int id) {
        LibraryInfo lnfo = librariesById.get(id);
        if (lnfo != null) {
            return lnfo.getName();
        }
        return "Unknown Private Library: " + id;
    }

    /**
     * Like GetPrivateLibraryName, but also resolves LIB_BASIC and LIB_GLOBAL from the constants.
     */
    public static final String GetSystemLibraryName(int id) {
        LibraryInfo lnfo = librariesById.get(id);
        if (lnfo != null) {
            return lnfo.getName();
        }
        if (id == LIB_BASIC) {
            return BASIC.getName();
        }
        if (id == LIB_GLOBAL) {
            return GLOBAL.getName();
        }
        return "Unknown Private Library: " + id;
    }

    /**
     * Every entry of SYS_LIBRARIES has a type other than None, so after InitLibraries this is true
     * for exactly those sixteen ids.
     */
    public static final boolean IsPrivate(int id) {
        LibraryInfo lnfo = librariesById.get(id);
        if (lnfo != null && lnfo.type != LibraryType.None) {
            return true;
        }
        return false;
    }

    /**
     * These type checks see only ids registered by InitLibraries; before it runs they all return
     * false.
     */
    public static final boolean IsApt(int id) {
        LibraryInfo lnfo = librariesById.get(id);
        if (lnfo != null && lnfo.type == LibraryType.Apt) {
            return true;
        }
        return false;
    }

    public static final boolean IsScenario(int id) {
        LibraryInfo lnfo = librariesById.get(id);
        if (lnfo != null && lnfo.type == LibraryType.Scenarios) {
            return true;
        }
        return false;
    }

    public static final boolean IsVw2(int id) {
        LibraryInfo lnfo = librariesById.get(id);
        if (lnfo != null && lnfo.type == LibraryType.Vw2) {
            return true;
        }
        return false;
    }

    public static final boolean IsOran(int id) {
        LibraryInfo lnfo = librariesById.get(id);
        if (lnfo != null && lnfo.type == LibraryType.Oran) {
            return true;
        }
        return false;
    }

    /**
     * Check if this item's library is licensed at the time this method is called.
     * Returns an error message if not licensed, otherwise null.
     */
    public static final String IsLicensed(RepositoryItemInfo item) {
        // Returns a message such as "<item name>, Not licensed for <library name>" when the item's
        // library is known and unlicensed. Otherwise, for items of type 0, it sets meta2 to "1" if
        // the library is APT and to null if not.
        Boolean b;
        if (((b = licenseStateById.get(item.getUid())) != null) && !b) {
            return item.getName() +
                    ", Not licensed for " + librariesById.get(item.getUid()).getName();
        } else if (0 == item.getType()) {
            if (IsApt(item.getUid())) {
                item.setMeta2("1");
            } else {
                item.setMeta2(null);
            }
        }
        return null;
    }

    /**
     * Returns false only if the library is known and not licensed
     */
    public static final boolean IsLicensed(int userLibId) {
        // Ids never registered count as licensed, including every id before InitLibraries runs.
        Boolean b;
        if (((b = licenseStateById.get(userLibId)) != null) && !b) {
            return false;
        }
        return true;
    }

    /**
     * Takes a group index, not a library id. Values below APPLICATIONS_GROUP, including negatives,
     * give true. Groups 2 to 4 read LICENSED[0] to LICENSED[2], the apps, malware and import keys.
     * Larger values give false.
     */
    public static final boolean IsScenarioLicensed(int scenarioLibType) {
        if (scenarioLibType < APPLICATIONS_GROUP) {
            return true;
        }
        if (scenarioLibType <= IMPORT_GROUP) {
            return LICENSED[scenarioLibType - APPLICATIONS_GROUP];
        }
        return false;
    }

    /**
     * For upgrade and import to update to new library id and return if item should be imported
     *
     * @param currentKey Original key from file
     * @param newLibId The new library ID
     * @return TRUE is the item should be imported
     */
    public static final boolean UpdateLibrary(DmfKey currentKey, int newLibId) {
        // System ids leave the key untouched and report false. Any other uid, user or custom, is
        // rewritten to newLibId and reported true.
        if (!(LibraryInfo.IsSSE(currentKey.getUid()))) {
            // Overwrite with the prospective lib
            currentKey.setUid(newLibId);
            return true;
        }
        return false;
    }

    /**
     * For upgrade and import to update to new library id
     * Replace the name if it changed in the map, using the old name as the key
     *
     * @param currentKey Original key from file
     * @param newLibId The new library ID
     */
    public static final void UpdateLibraryItem(DmfKey currentKey, int newLibId, Map<String, String> renames) {
        // The rename runs only when the key was moved, and it looks up the key's current name;
        // names missing from the map stay as they are.
        if (UpdateLibrary(currentKey, newLibId)) {
            String ckey = renames.get(currentKey.getName());
            if (ckey != null) {
                currentKey.setName(ckey);
            }
        }
    }

    // TclConfigNode methods

    public TclObject getAllAttributes() throws TclException {

        // FolderName is added first and only for sub-libraries. Type follows the id checks below;
        // since every negative non-system id counts as custom, only id 0 reaches Unknown/Invalid.
        TclUtil l = new TclUtil();

        if (isSubLibrary()) {
            l.add("FolderName", getSubLibraryName());
        }

        l.add("Id", id);
        l.add("Name", name);
        l.add("Rules", rules);

        if (id > 0) {
            if (isSubLibrary()) {
                l.add("Type", "User-Sub");
            } else {
                l.add("Type", "User");
            }
        } else if (isCustomLibrary()) {
            if (isSubLibrary()) {
                l.add("Type", "Custom-Sub");
            } else {
                l.add("Type", "Custom");
            }
        } else if (isSystemReadOnly()) {
            l.add("Type", "System");
        } else {
            l.add("Type", "Unknown/Invalid");
        }

        return l.getList();
    }

    public TclObject getAttribute(ConfigAttribute attrib) throws TclException {

        // Attribute names match ignoring case. Any name starting with "children" raises the
        // no-children error.
        String lower = attrib.name.toLowerCase();

        if (lower.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(nodeName);
        } else if (lower.equals("name")) {
            return TclUtil.CreatePair("Name", name);
        } else if (lower.equals("foldername")) {
            return TclUtil.CreatePair("FolderName", getSubLibraryName());
        } else if (lower.equals("id")) {
            return TclUtil.CreatePair("Id", id);
        } else if (lower.equals("rules")) {
            return TclUtil.CreatePair("Rules", rules);
        } else if (lower.equals("type")) {
            // Same classification as getAllAttributes, except that custom libraries report
            // "Custom" whether or not they are sub-libraries.
            if (id > 0) {
                if (isSubLibrary()) {
                    return TclUtil.CreatePair("Type", "User-Sub");
                } else {
                    return TclUtil.CreatePair("Type", "User");
                }
            } else if (isCustomLibrary()) {
                return TclUtil.CreatePair("Type", "Custom");
            } else if (isSystemReadOnly()) {
                return TclUtil.CreatePair("Type", "System");
            } else {
                return TclUtil.CreatePair("Type", "Unknown/Invalid");
            }
        } else {
            throw TclUtil.UnknownAttribute(nodeName, lower);
        }
    }

    public void setAttribute(ConfigAttribute attrib, TclObject value) throws TclException {

        String lower = attrib.name.toLowerCase();

        // Only Name and Rules are writable; Id, FolderName and Type are rejected as unknown
        // writable attributes.
        if (lower.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(nodeName);
        } else if (lower.equals("name")) {
            String str;
            // The new name goes through ValidateName, so Tcl writes are stricter than setName,
            // which rejects only null.
            if ((str = ValidateName(value.toString())) != null) {
                throw TclUtil.GenericException(str);
            }
            this.name = value.toString();
        } else if (lower.equals("rules")) {
            String str = value.toString();
            // Any casing of "All" is stored as "All", so isGlobalWritable matches it. Neither "sa"
            // nor a "g-" group can be set from Tcl.
            if (str.equals("")) {
                this.rules = "";
            } else if (str.equalsIgnoreCase("All")) {
                this.rules = "All";
            } else {
                throw TclUtil.GenericException("Rules must be 'All' or '' (empty string)");
            }
        } else {
            throw TclUtil.UnknownWritableAttribute(nodeName, lower);
        }
    }

    /**
     * Maps a mode number to the library types to include plus two flags.
     */
    public static final class LibraryTypeFilter {
        public final LibraryType[] types;
        public final boolean flagA, flagB;

        public LibraryTypeFilter(int listType, boolean bFlagA, boolean bFlagB) {
            flagA = false;
            flagB = false;
            types = new LibraryType[]{LibraryType.None};
        }

        /**
         * Modes 0 and 7 select Apt, Vw2 and Oran with both flags set, and 4 adds Scenarios. Modes
         * 3, 5, 6 and 14 select None with only flagB, and 15 selects Oran with only flagB. Modes
         * 1, 2 and any other value select None with both flags.
         */
        public LibraryTypeFilter(int dashMode) {
            switch (dashMode) {
                case 0:
                case 7:
                    flagA = true;
                    flagB = true;
                    types = new LibraryType[]{LibraryType.Apt, LibraryType.Vw2, LibraryType.Oran};
                    break;
                case 4:
                    flagA = true;
                    flagB = true;
                    types = new LibraryType[]{LibraryType.Apt, LibraryType.Scenarios, LibraryType.Vw2, LibraryType.Oran};
                    break;
                case 3:
                case 14:
                case 5:
                case 6:
                    flagA = false;
                    flagB = true;
                    types = new LibraryType[]{LibraryType.None};
                    break;
                case 15:
                    flagA = false;
                    flagB = true;
                    types = new LibraryType[]{LibraryType.Oran};
                    break;
                case 1:
                case 2:
                default:
                    flagA = true;
                    flagB = true;
                    types = new LibraryType[]{LibraryType.None};
                    break;
            }
        }
    }
}
