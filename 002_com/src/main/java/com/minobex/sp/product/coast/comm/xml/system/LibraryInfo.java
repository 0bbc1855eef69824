/*
 * Describes one repository library and holds the static registry of system libraries. A library
 * id's sign and range decide its kind. Positive ids are user libraries. Ids -1..-4 and -500..-550
 * are system read-only, 0 is Global, and any other negative id is custom. User and custom ids pack
 * a sub-library number above their low 16 bits. InitLibraries must run before the registry
 * lookups, license checks and the scenario, APT and VW2 lists give useful answers, because it
 * fills them from SYS_LIBRARIES and a license checker. Instances expose their attributes to Tcl
 * and sort non-custom system ids first, then custom, then user.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.LCheckInterface;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class LibraryInfo extends TclAccessBase implements Comparable<LibraryInfo>
{
    // id is an integer - private library numbers in system are negative
    public static final int LIB_BASIC  = -3;
    public static final int LIB_GLOBAL =  0;

    /**
     * IsSSE treats the whole range from -500 down to -550 as system read-only. The private range
     * -510..-530 lies inside it, so private libraries count as system, not custom.
     */
    public static final int LIB_SYSTEM_MAX = -500;
    public static final int LIB_SYSTEM_MIN = -550;

    /**
     * These 50 ids match NUM_CUST_LIBS. Only GetUserLibraryRepoPath checks this range;
     * IsCustomLibrary accepts any negative id outside the IsSSE ranges.
     */
    public static final int LIB_CUST_MAX = -5;
    public static final int LIB_CUST_MIN = -54;

    // Private libraries such as those used for 5G apt testing
    public static final int LIB_PRIVATE_MAX = -510;
    public static final int LIB_PRIVATE_MIN = -530;

    public static final int    NUM_CUST_LIBS = 50;
    /**
     * Packed id layout: the low 16 bits (USERLIB_MASK) hold the top library and the bits above
     * hold the sub-library. For example, user 7 with sub-library 3 is 7 | (3 << 16) = 196615.
     */
    public static final int    SUBLIB_SHIFT_RIGHT = 16;
    public static final int    USERLIB_MASK = 65535;
    public static final int    MAX_SUBLIBS = 100;

    public static final String WRITEABLE_BY_ALL = "All";
    public static final String SYSTEM_ADMIN = "sa";
    public static final String USER_GROUP_PREFIX = "g-";

    public static final String DEFAULT_RULES = "";    // Not WRITEABLE_BY_ALL

    /**
     * Basic (-3) and Extended (-2) fall in IsSSE's -4..-1 band, so they are system read-only.
     * Their rules are null, so neither global-writable nor admin checks pass.
     */
    public static final LibraryInfo BASIC = new LibraryInfo(LIB_BASIC, "Basic", null);
    public static final LibraryInfo EXTENDED = new LibraryInfo(-2, "Extended", null);
    public static final LibraryInfo GLOBAL = new LibraryInfo(LIB_GLOBAL, "Global", null);

    /**
     * Order matters: InitLibraries licenses entry i with LICENSES[i], so 5G Security (-515) sits
     * at index 6 to line up with FIVEG_SECURITY. Unlicensed entries are replaced in place in this
     * array.
     */
    public static final LibraryInfo[] SYS_LIBRARIES = {
        new LibraryInfo(LIB_SYSTEM_MAX -  0, "Studio Base Applications", null, SysType.Scenarios),
        new LibraryInfo(LIB_SYSTEM_MAX -  1, "Studio Vulnerabilities and Malware", null, SysType.Scenarios),
        new LibraryInfo(LIB_SYSTEM_MAX -  2, "Custom Imported", null, SysType.Scenarios),

        // APT private libraries
        new LibraryInfo(LIB_PRIVATE_MAX - 0, "5G Compliance", null, SysType.Apt),
        new LibraryInfo(LIB_PRIVATE_MAX - 1, "5G Capacity And Performance", null, SysType.Apt),
        new LibraryInfo(LIB_PRIVATE_MAX - 2, "5G Service Based", null, SysType.Apt),
        new LibraryInfo(LIB_PRIVATE_MAX - 5, "5G Security", null, SysType.Apt),
        new LibraryInfo(LIB_PRIVATE_MAX - 3, "4G", null, SysType.Apt),
        new LibraryInfo(LIB_PRIVATE_MAX - 4, "4G Regression", null, SysType.Apt),

        new LibraryInfo(LIB_PRIVATE_MAX - 15, "VW2.0", null, SysType.Vw2)
    };

    /**
     * These lists are empty until InitLibraries sorts SYS_LIBRARIES into them by SysType; each
     * call clears and refills them.
     */
    public static final List<LibraryInfo> SCENARIO_LIBRARIES = new ArrayList<>();
    public static final List<LibraryInfo> APT_LIBRARIES = new ArrayList<>();
    public static final List<LibraryInfo> VW2_LIBRARIES = new ArrayList<>();

    /**
     * SYS_LIBS maps a system id to its (possibly renamed) entry, and LIBS_LICENSED maps the same
     * id to its license flag. Both stay empty until InitLibraries runs, so lookups return null
     * before then.
     */
    static private final HashMap<Integer, LibraryInfo> SYS_LIBS = new HashMap<>();
    static private final HashMap<Integer, Boolean> LIBS_LICENSED = new HashMap<>();

    public static final String[] SCENARIO_GROUP_NAMES = {"Not Scenario", "Free", "Studio Base Applications", "Studio Vulnerabilities and Malware", "Custom Imported"};
    /**
     * Parallel to SCENARIO_GROUP_NAMES, with indexes matching NO_SCENARIO and the *_GROUP
     * constants: index 2 is -500, index 4 is -502.
     */
    public static final int[] SCENARIO_GROUP_LIB_IDS = {LibraryInfo.NO_SCENARIO, LIB_BASIC, LIB_SYSTEM_MAX, LIB_SYSTEM_MAX - 1, LIB_SYSTEM_MAX - 2};
    public static final int NO_SCENARIO = 0;

    public static final int BASE_GROUP = 1;
    public static final int APPLICATIONS_GROUP = 2;
    public static final int MALWARE_GROUP = 3;
    public static final int IMPORT_GROUP = 4;

    public static final String APPLICATION_LIC = "studio_apps";
    public static final String MALWARE_LIC = "studio_malware";
    public static final String IMPORT_LIC = "studio_import";

    public static final String FIVEG_CONTROL_LIC = "apt_5g_compliance";
    public static final String FIVEG_DATA_LIC = "apt_5g_cap_perf";
    public static final String SBI_LIC = "apt_sbi";
    public static final String FIVEG_SECURITY = "apt_5g_sec";
    public static final String FOURG_LIC = "apt_4g";
    public static final String FOURG_REGRESSION_LIC = "apt_4g_regress";
    public static final String VW2_LIC = "vw_2_dev";

    public static final String [] LICENSES = {APPLICATION_LIC, MALWARE_LIC, IMPORT_LIC, FIVEG_CONTROL_LIC, FIVEG_DATA_LIC, SBI_LIC, FIVEG_SECURITY, FOURG_LIC, FOURG_REGRESSION_LIC, VW2_LIC};
    /**
     * Index-aligned with LICENSES. InitLibraries sets entries to true and never back to false, and
     * IsScenarioLicensed reads the first three.
     */
    public static final boolean [] LICENSED = new boolean [LICENSES.length];

    public static final String DEV_LIC = "feat_export";

    private int id;
    private String name;
    private String rules;
    /**
     * Chooses the brace form in toString. The constructors and setId derive it from the id;
     * enableCustomIndicator can force it on.
     */
    private boolean customInd;

    /**
     * Only the four-argument constructor sets a type other than None, so only SYS_LIBRARIES
     * entries carry Scenarios, Apt or Vw2.
     */
    public final SysType type;

    public static final Comparator NAME_COMPARATOR = new Comparator()
    {
        // Case-insensitive comparison of two names.
        // Return: negative integer, zero, or a positive integer as the first name
        // is less than, equal to, or greater than the second.
        // java.lang.ClassCastException - if either Object is not a String.
        @Override
        public int compare(Object o1, Object o2)
        {
            return ((String)o1).compareToIgnoreCase ((String)o2);
        }
    };

    public LibraryInfo(final LibraryInfo copy)
    {
        // The type is not copied: the copy always has SysType.None even when the source is a
        // private system library.
        super ("LibraryInfo");

        this.id = copy.id;
        this.name = copy.name;
        this.rules = copy.rules;
        this.customInd = copy.customInd;
        this.type = SysType.None;
    }

    public LibraryInfo (final int i, final String n)
    {
        this(i, n, DEFAULT_RULES);
    }

    public LibraryInfo (final int i, final String n, final String r)
    {
        this(i, n, r, SysType.None);
    }

    public LibraryInfo (final int i, final String n, final String r, final SysType type)
    {
        super ("LibraryInfo");

        // A null name is rejected, but an empty name is replaced by the id, so id -12 with ""
        // becomes "ID--12". Rules may be null, as for the built-in libraries.
        if (null == n)
        {
            throw new NullPointerException("name is null");
        }
        else if (n.length() == 0)
        {
            name = "ID-" + i;
        }
        else
        {
            name = n;
        }
        id = i;
        rules = r;
        customInd = isCustomLibrary();
        this.type = type;
    }

    public LibraryInfo()
    {
        // customInd keeps its default false and rules are "", not null.
        super ("LibraryInfo");

        id = 0;
        name = "";
        rules = "";
        type = SysType.None;
    }

    // Get the repository rules for this library.
    public final String getRules()
    {
        return rules;
    }

    public final Integer getUserGroupId()
    {
        // Rules "g-17" give 17. Rules "g-x" print a stack trace and give null, as do rules without
        // the prefix.
        return GetUserGroupFromRules(rules);
    }

    public final boolean isGlobalWritable ()
    {
        // Matches "All" in any case, while isSystemAdmin needs exactly "sa". Null rules are
        // neither.
        return (rules != null) && rules.equalsIgnoreCase(WRITEABLE_BY_ALL);
    }
    public final boolean isSystemAdmin ()
    {
        return (rules != null) && rules.equals(SYSTEM_ADMIN);
    }

    public final boolean isUserLibrary ()
    {
        return id > 0;
    }

    public final boolean isSystemReadOnly ()
    {
        return IsSSE(id);
    }

    public final boolean isCustomLibrary ()
    {
        return IsCustomLibrary(id);
    }

    public final boolean isSubLibrary ()
    {
        // GetSubLibraryId returns -1 for Global and system ids, so only user or custom ids with
        // nonzero upper bits count.
        return getSubLibraryId() > 0;
    }

    public final int getTopLibraryId ()
    {
        return GetTopLibraryId(id);
    }

    public final int getSubLibraryId ()
    {
        return GetSubLibraryId(id);
    }

    public final void setRules (final String dbRule)
    {
        this.rules = dbRule;
    }

    public final int getId()
    {
        return id;
    }

    public final void setId(final int value)
    {
        id = value;
        // Recomputing here overwrites any indicator forced on by enableCustomIndicator.
        customInd = isCustomLibrary();
    }

    public final String getName()
    {
        return name;
    }

    public final String getSubLibraryName()
    {
        String subLibName = "";
        // Takes the text after the first slash, so "Parent/Folder" gives "Folder". A name with no
        // slash returns whole, because indexOf gives -1 and substring starts at 0.
        if (isSubLibrary())
        {
            try
            {
                // Name is "parentName/subLibName"
                subLibName = name.substring((name.indexOf("/")+1));
            }
            catch (Exception e)
            {
                subLibName = "";
            }
        }
        return subLibName;
    }

    public final void setName(final String value)
    {
        if (null == value)
        {
            throw new NullPointerException("name is null");
        }

        name = value;
    }

    // Show the user as having a customized library
    public final void enableCustomIndicator ()
    {
        // The forced indicator lasts until setId recomputes it from the id.
        customInd = true;
    }

    public final boolean isLicensed()
    {
        return IsLicensed(id);
    }

    public final void copyFrom(final LibraryInfo l)
    {
        // The final type field is left unchanged, so it keeps this object's SysType.
        id = l.id;
        name = l.name;
        rules = l.rules;
        customInd = l.customInd;
    }

    @Override
    public final String toString ()
    {
        // Custom libraries print as "{Team}", other non-user libraries as "[Basic]", and user
        // libraries bare. The brace test comes first, so a forced custom indicator wins.
        if (customInd)
        {
            return "{" + name + "}";
        }
        else
        {
            if (!isUserLibrary())
            {
                return "[" + name + "]";
            }
            else
            {
                return name;
            }
        }
    }

    @Override
    public int compareTo (final LibraryInfo other)
    {
        // The overall order is non-user non-custom ids first, then custom, then user. Names are
        // compared case-insensitively within the custom and user groups.
        if (other.isUserLibrary())
        {
            if (isUserLibrary())
            {
                // Compare user names if both are user
                return getName().compareToIgnoreCase(other.getName());
            }
            else if (isCustomLibrary())
            {
                return -1;
            }
            else
            {
                return -1;
            }
        }
        else if (other.isCustomLibrary())
        {
            if (isCustomLibrary())
            {
                // Both libraries are custom so compare names
                return getName().compareToIgnoreCase(other.getName());
            }
            else if (isUserLibrary())
            {
                // This is user, other is custom so this is not less than other
                return 1;
            }
            else
            {
                // this is not user or custom so this is less than other
                return -1;
            }
        }
        else
        {
            // other is not user or custom library
            if (isCustomLibrary())
            {
                // this is custom, other is not user or custom so this is greater than other
                return 1;
            }
            else if (isUserLibrary())
            {
                // this is user, other is not user or custom so this is greater than other
                return 1;
            }
            else if (other.getId() == getId())
            {
                // this and other are the same library
                return 0;
            }
            else if (getId() <= -50 && other.getId() <= -50)
            {
                // both are system libraries, compare names
                return getName().compareToIgnoreCase(other.getName());
            }
            else if (getId() > -50)
            {
                // An id at or below -50 sorts after this one; otherwise both ids are non-positive
                // and close to zero, so subtraction is safe.
                return other.getId() <= -50 ? -1 : getId() - other.getId();
            }
            else
            {
                // Reached when this id is at or below -50 and the other is above it. For example,
                // this -500 and other 0 give 500, so this sorts after Global.
                return other.getId() - getId();
            }
        }
    }

    public static final boolean IsCustomLibrary(final int id)
    {
        // Custom library IDs are less than 0 but the system libraries are in a range that starts with -500
        // as such they will be considered NOT custom libraries
        return id < 0 && !IsSSE(id);
    }

    public static final int GetTopLibraryId(final int id)
    {
        if (id > 0)
        {
            return (id & USERLIB_MASK);
        }
        else
        {
            if (IsCustomLibrary(id))
            {
                // Strips the sub-library bits from the magnitude and restores the sign. For
                // example, -131082 is -(10 | 2 << 16) and gives -10. System ids and 0 pass through
                // unchanged.
                return -(-id & USERLIB_MASK);
            }
            else
            {
                return id;
            }
        }
    }

    public static final int GetSubLibraryId(final int id)
    {
        if (id > 0)
        {
            // An unsigned shift of a positive id. For example, 196615 >>> 16 = 3.
            return (id >>> SUBLIB_SHIFT_RIGHT);
        }
        else
        {
            if (IsCustomLibrary(id))
            {
                return -id >> SUBLIB_SHIFT_RIGHT;
            }
            else
            {
                // A value of -1 marks Global and system ids as having no sub-library, which keeps
                // isSubLibrary false for them.
                return -1;
            }
        }
    }

    public static final Integer GetUserGroupFromRules(final String dbRule)
    {
        if (dbRule != null && dbRule.startsWith(USER_GROUP_PREFIX))
        {
            try
            {
                // The substring starts after the two-character "g-" prefix. Any parse failure is
                // printed and yields null rather than propagating.
                return new Integer(dbRule.substring(2));
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static final boolean IsSubLibrary(final int id)
    {
        if (id > 0)
        {
            return (0 < (id >>> SUBLIB_SHIFT_RIGHT));
        }
        else
        {
            // Unlike GetSubLibraryId, this does not check the custom range, so every non-positive
            // id is tested by magnitude. System ids such as -500 have no upper bits and give
            // false.
            return (0 < (-id >> SUBLIB_SHIFT_RIGHT));
        }
    }

    public static final int CreateFullLibraryId(int userLib, final int subLib)
    {
        if (userLib > 0)
        {
            // The inverse of GetTopLibraryId and GetSubLibraryId. For example, (7, 3) gives 196615
            // and (-10, 2) gives -131082; subLib is assumed to fit above bit 16.
            return (userLib | (subLib << SUBLIB_SHIFT_RIGHT));
        }
        else
        {
            return -(-userLib | (subLib << SUBLIB_SHIFT_RIGHT));
        }
    }

    public static final int[] GetLibraryHierachy(int id)
    {
        // Returns {top library, sub-library}. Negative ids are split on their magnitude and the
        // top id is given the sign back, so -131082 gives {-10, 2} and 0 gives {0, 0}.
        int [] uids = {id, -1};

        if (id > 0)
        {
            uids[0] = id & USERLIB_MASK;
            uids[1] = id >>> SUBLIB_SHIFT_RIGHT;
        }
        else
        {
            id = -id;
            uids[0] = -(id & USERLIB_MASK);
            uids[1] = id >>> SUBLIB_SHIFT_RIGHT;
        }

        return uids;
    }


    /**
     * Computes the repository path of a library.
     * @param uid UId of the lib
     * @return the path of the library in the repository that is the non-system location
     */
    public static final String GetUserLibraryRepoPath(int uid)
    {
        // Sub-library paths nest a "_s" folder under the top id. 196615 gives "/uid7/_s3/" and
        // -131082 gives "/uid-10/_s2/"; any other id, including top-level ones, gives "/uid<id>/".
        final int []list = GetLibraryHierachy(uid);
        if (list[0] > 0)
        {
            // User
            if (list[1] > 0)
            {
                return "/uid" + (uid & USERLIB_MASK) + "/_s" + (uid >>> SUBLIB_SHIFT_RIGHT) + "/";
            }
        }
        else if (list[0] >= LIB_CUST_MIN && list[0] <= LIB_CUST_MAX)
        {
            // Custom
            if (list[1] > 0)
            {
                return "/uid" + (-(-uid & USERLIB_MASK)) + "/_s" + (-uid >>> SUBLIB_SHIFT_RIGHT) + "/";
            }
        }

        return  "/uid" + uid + "/";
    }

    // Check name for: null, empty and format rules
    // Return null if no error, or String with error msg
    public static final String ValidateName(final String name)
    {
        String errMsg = null;

        // The regex allows 1 to 30 characters: an alphanumeric first character, then letters,
        // digits, dots, hyphens or spaces. So "my lib-2.0" passes, while " lib" and "a/b" fail.
        if (name == null || name.length() == 0 || ! name.matches("[0-9a-zA-Z][0-9a-zA-Z.\\- ]{0,29}"))
        {
            errMsg = "Name must be between 1 and 30 characters starting with alpha-numeric";
        }

        return errMsg;
    }


    public static final boolean IsSSE(int uid)
    {
        // True for -4..-1 (Basic and Extended live here) and for -500..-550. Global 0 and the
        // custom band -5..-54 are excluded.
        return ((uid > LIB_CUST_MAX && uid < LIB_GLOBAL)) || (uid <= LIB_SYSTEM_MAX && uid >= LIB_SYSTEM_MIN);
    }

    public static final void InitLibraries(final LCheckInterface checker)
    {
        // Everything is cleared first so the method can be called again.
        SCENARIO_LIBRARIES.clear();
        APT_LIBRARIES.clear();
        VW2_LIBRARIES.clear();
        SYS_LIBS.clear();
        LIBS_LICENSED.clear();

        final boolean [] lics = new boolean[LICENSES.length];

        // A DEV_LIC value of "SSE" licenses every entry without reading the individual keys.
        if ("SSE".equals(checker.readValue(DEV_LIC)))
        {
            Arrays.fill(lics, true);
        }
        else
        {
            for (int i = 0; i < LICENSES.length; i++)
            {
                final String value = checker.readValue(LICENSES[i]);

                if (Strings.IsLicensed(value))
                {
                    lics[i] = true;
                }
            }
        }

        // Loops over lics.length, so each of the ten SYS_LIBRARIES entries is paired with the
        // LICENSES key at the same index.
        for (int i = 0; i < lics.length; i++)
        {
            if (!lics[i])
            {
                // The unlicensed entry is replaced rather than renamed because name has no mutator
                // here besides setName. The replacement keeps the id and type, so SYS_LIBS and the
                // typed lists hold the "- Need License" name.
                SYS_LIBRARIES[i] = new LibraryInfo(SYS_LIBRARIES[i].getId(), SYS_LIBRARIES[i].getName() + " - Need License", null, SYS_LIBRARIES[i].type);
            }
            else
            {
                LICENSED[i] = true;
            }

            LIBS_LICENSED.put(SYS_LIBRARIES[i].id, lics[i]);
            SYS_LIBS.put(SYS_LIBRARIES[i].id, SYS_LIBRARIES[i]);
            if (SYS_LIBRARIES[i].type == SysType.Scenarios)
            {
                SCENARIO_LIBRARIES.add(SYS_LIBRARIES[i]);
            }
            else if (SYS_LIBRARIES[i].type == SysType.Apt)
            {
                APT_LIBRARIES.add(SYS_LIBRARIES[i]);
            }
            else if (SYS_LIBRARIES[i].type == SysType.Vw2)
            {
                VW2_LIBRARIES.add(SYS_LIBRARIES[i]);
            }
        }
    }

    public static final List<LibraryInfo> GetLibraries()
    {
        // This is a fixed-size view backed by SYS_LIBRARIES, so in-place replacements made by a
        // later InitLibraries call show through it.
        return Arrays.asList(SYS_LIBRARIES);
    }

    public static final List<LibraryInfo> GetScenarioLibraries()
    {
        return SCENARIO_LIBRARIES;
    }

    public static final String GetPrivateLibraryName(final int id)
    {
        LibraryInfo lib = SYS_LIBS.get(id);
        if (lib != null)
        {
            return lib.getName();
        }

        // Ids not registered by InitLibraries, including before it runs, fall back to this text.
        return "Unknown Private Library: " + id;
    }

    public static final boolean IsPrivate(final int uid)
    {
        LibraryInfo info = SYS_LIBS.get(uid);

        // Every SYS_LIBRARIES entry has a non-None type, so this is true for any id registered by
        // InitLibraries.
        return info != null && info.type != SysType.None;
    }

    public static final boolean IsApt(final int uid)
    {
        LibraryInfo info = SYS_LIBS.get(uid);

        return info != null && info.type == SysType.Apt;
    }

    public static final boolean IsScenario(final int uid)
    {
        LibraryInfo info = SYS_LIBS.get(uid);

        return info != null && info.type == SysType.Scenarios;
    }

    public static final boolean IsVw2(final int uid)
    {
        LibraryInfo info = SYS_LIBS.get(uid);

        return info != null && info.type == SysType.Vw2;
    }

    // Return null if ok, return error string otherwise

    public static final String IsLicensed(final RepositoryItemInfo info)
    {
        // Only ids recorded as unlicensed fail. The message uses the registry name, for example
        // "X, Not licensed for 4G - Need License".
        Boolean lic = LIBS_LICENSED.get(info.getUid());
        if (lic != null && !lic)
        {
            return info.getName() + ", Not licensed for " + SYS_LIBS.get(info.getUid()).getName();
        }

        // Has a side effect: a type-0 item in an APT library gets meta2 set to "1" even though the
        // result is null.
        if ((0 == info.getType()) && IsApt(info.getUid()))
        {
            info.setMeta2("1");    // If not App, but apt, set meta2
        }

        return null;
    }

    public static final boolean IsLicensed(final int lib)
    {
        // Unknown ids, such as user or custom libraries or any id before InitLibraries runs, count
        // as licensed.
        Boolean lic = LIBS_LICENSED.get(lib);
        if (lic != null && !lic)
        {
            return false;
        }
        return true;
    }

    public static final boolean IsScenarioLicensed(final int groupIndex)
    {
        // Groups 0 and 1 (and negative indexes) need no license. Groups 2..4 read LICENSED[0..2],
        // which are APPLICATION_LIC, MALWARE_LIC and IMPORT_LIC; anything above 4 is unlicensed.
        if (groupIndex < 2)
        {
            return true;
        }
        else if (groupIndex <= 4)
        {
            return LICENSED[groupIndex - 2];
        }
        return false;
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        final TclUtil tu = new TclUtil();

        // FolderName is added only for sub-libraries, and it comes before Id in the list.
        if (isSubLibrary())
        {
            tu.add("FolderName", getSubLibraryName());
        }
        tu.add("Id", id);
        tu.add("Name", name);
        tu.add("Rules", rules);

        // The classification order matters: user ids are tested first, then custom, then IsSSE.
        // Global 0 passes none of these and reports "Unknown/Invalid".
        if (id > 0)
        {
            if (isSubLibrary())
            {
                tu.add("Type", "User-Sub");
            }
            else
            {
                tu.add("Type", "User");
            }
        }
        else if (isCustomLibrary())
        {
            if (isSubLibrary())
            {
                tu.add("Type", "Custom-Sub");
            }
            else
            {
                tu.add("Type", "Custom");
            }
        }
        else if (isSystemReadOnly())
        {
            tu.add("Type", "System");
        }
        else
        {
            tu.add("Type", "Unknown/Invalid");
        }

        return tu.getList();
    }

    @Override
    public TclObject getAttribute(final TclJavaObjectRef ref) throws TclException
    {
        final String lcName = ref.name.toLowerCase();
        if (lcName.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (lcName.equals("name"))
        {
            return TclUtil.CreatePair("Name", name);
        }
        else if (lcName.equals("foldername"))
        {
            return TclUtil.CreatePair("FolderName", getSubLibraryName());
        }
        else if (lcName.equals("id"))
        {
            return TclUtil.CreatePair("Id", id);
        }
        else if (lcName.equals("rules"))
        {
            return TclUtil.CreatePair("Rules", rules);
        }
        else if (lcName.equals("type"))
        {
            if (id > 0)
            {
                if (isSubLibrary())
                {
                    return TclUtil.CreatePair("Type", "User-Sub");
                }
                else
                {
                    return TclUtil.CreatePair("Type", "User");
                }
            }
            else if (isCustomLibrary())
            {
                return TclUtil.CreatePair("Type", "Custom");
            }
            else if (isSystemReadOnly())
            {
                return TclUtil.CreatePair("Type", "System");
            }
            else
            {
                return TclUtil.CreatePair("Type", "Unknown/Invalid");
            }
        }
        else
        {
            throw TclUtil.UnknownAttribute(tclName, lcName);
        }
    }

    @Override
    public void setAttribute(final TclJavaObjectRef ref, final TclObject value) throws TclException
    {
        final String lcName = ref.name.toLowerCase();
        if (lcName.startsWith("children"))
        {
            throw TclUtil.NoChildrenMsg(tclName);
        }
        else if (lcName.equals("name"))
        {
            // A rejected name throws before assignment, so the old name is kept.
            final String strictFormatRules = LibraryInfo.ValidateName(value.toString());   // null if valid
            if (strictFormatRules != null)
            {
                throw TclUtil.GenericException(strictFormatRules);
            }
            name = value.toString();
        }
        else if (lcName.equals("rules"))
        {
            // Valid values are "All" or "" (Empty String)
            final String rvalue = value.toString();
            if (rvalue.equals(""))
            {
                rules = "";
            }
            else
            {
                if (rvalue.equalsIgnoreCase(WRITEABLE_BY_ALL))
                {
                    // Any capitalisation of "All" is stored as the canonical "All", which
                    // isGlobalWritable then matches.
                    rules = WRITEABLE_BY_ALL;
                }
                else
                {
                    throw TclUtil.GenericException("Rules must be '" + WRITEABLE_BY_ALL + "' or '' (empty string)");
                }
            }
        }
        else
        {
            // Only name and rules are writable; id, type and foldername fall through to this
            // error.
            throw TclUtil.UnknownWritableAttribute(tclName, lcName);
        }
    }

    public enum SysType
    {
        None,
        Scenarios,
        Apt,
        Vw2
    }

    public static class Filter
    {
        public final int repoType;
        public final boolean basic;
        public final boolean global;
        public final SysType [] types;

        public Filter (final int rt, final boolean b, final boolean g)
        {
            repoType = rt;
            basic = b;
            global = g;
            types = new SysType[] {SysType.None};
        }

        // rType is a repository item type
        public Filter(final int rType)
        {
            // Type 4 admits Basic, Global and all three private types. Types 0 and 7 drop Basic
            // and Scenarios. Types 3, 14, 5 and 6 keep Global only, with no private type. Any
            // other type admits Basic and Global.
            if (rType == 4)
            {
                repoType = rType;
                basic = true;
                global = true;
                types = new SysType[] {SysType.Apt, SysType.Scenarios, SysType.Vw2};
            }
            else if (rType == 0 || rType == 7)
            {
                repoType = rType;
                basic = false;
                global = true;
                types = new SysType[] {SysType.Apt, SysType.Vw2};
            }
            else if (rType == 3 || rType == 14 ||
                    rType == 5 || rType == 6)
            {
                repoType = rType;
                basic = false;
                global = true;
                types = new SysType[] {SysType.None};
            }
            else
            {
                repoType = rType;
                basic = true;
                global = true;
                types = new SysType[] {SysType.None};
            }
        }
    }
}
