package com.minobex.sp.client.framework;

/**
 * The client's yes/no preferences (ClientPreferences keys, "true" or "false") with the text the
 * Client Settings window shows for them, grouped by its pages, and the choices of its lists.
 */
public enum ClientPrefKeys
{
    GRID("GRP.grid", "Show the grid in graphs", false),
    ZERO_VISIBLE("GRP.zeroHidden", "Let the Y axis of graphs leave out zero", false),
    MARKERS("GRP.markers", "Always show the markers in graphs", false),
    SNMP_ENABLE_WARNING("SRVSSNMPENCFG", "Server Settings: enabling SNMP traps takes minutes", true),
    SNMPV3_WARNING("SRVSSNMPCFG", "Server Settings: SNMPv3 compliance", true),
    ALWAYS_SKIP_TC_LOADING("TCM.skipLoading", "Don't load the test cases at login", true),
    SKIP_DISCONNECTED_TESTS("LOGIN.skipDisconnected", "Don't look for disconnected tests at login", false),
    COLLAPSE_TC_DIAGRAM("TC.collapseDiagram", "Show test case diagrams collapsed", false),
    LOW_MEMORY_WARNING("MM.lowMemory", "Warn when the client runs low on memory", true),
    SHOW_HIDDEN_FILES("DIR.hidden", "Show hidden files and folders in file choosers", false);

    public static final ClientPrefKeys[] GROUP_LABEL_SETTINGS = {GRID, ZERO_VISIBLE, MARKERS};
    /** The messages shown unless the user dismissed them (ConfirmDialogs). */
    public static final ClientPrefKeys[] CONFIRMATION_SETTINGS = {SNMP_ENABLE_WARNING};
    public static final ClientPrefKeys SSE_CONFIRMATION_SETTING = SNMPV3_WARNING;
    public static final ClientPrefKeys[] LOGIN_SETTINGS = {ALWAYS_SKIP_TC_LOADING, SKIP_DISCONNECTED_TESTS};
    /** The test session settings' and the product login's name for it. */
    public static final ClientPrefKeys NO_DISCONNECTED_TEST_CHECK = SKIP_DISCONNECTED_TESTS;
    /** The Directories page: the file choosers' (FileChooserFactory) setting. */
    public static final ClientPrefKeys[] DIRECTORY_SETTINGS = {SHOW_HIDDEN_FILES};
    public static final ClientPrefKeys SSE_DIRECTORY_SETTING = SHOW_HIDDEN_FILES;
    public static final ClientPrefKeys OPTION_SETTING = COLLAPSE_TC_DIAGRAM;
    public static final ClientPrefKeys LOW_MEMORY_SETTING = LOW_MEMORY_WARNING;

    public static final String[] AXIS_TICKS_OPTIONS = {"4", "6", "8", "10", "12", "16"};
    public static final String[] AXIS_LABEL_COUNTS = AXIS_TICKS_OPTIONS;
    public static final String[] LABEL_COUNTS = AXIS_TICKS_OPTIONS;
    public static final String[] WINDOW_TREE_OPTIONS = {"Shown", "Hidden"};
    public static final String[] RTL_STARTUP_OPTIONS = {"Minimized", "Restored"};
    public static final String[] RTL_MAX_LOGS_OPTIONS = {"100", "500", "1000", "5000"};
    /** NONE, the default, the two built-in pictures (stored as "Jalririx" and "Network"), a file of the user's. */
    public static final String[] WALLPAPER_OPTIONS = {"None", "Default", "Logo", "Network", "File..."};
    public static final String[] AUTO_WINDOW_OPTIONS = {"Cascade", "Maximize", "Tile"};

    private final String key;
    private final String label;
    private final boolean defaultValue;

    ClientPrefKeys(String key, String label, boolean defaultValue)
    {
        this.key = key;
        this.label = label;
        this.defaultValue = defaultValue;
    }

    public String key() { return key; }
    public String getKey() { return key; }
    public String getLabel() { return label; }

    /** The stored value, or the default when none is stored. */
    public boolean isSet()
    {
        String v = ClientPreferences.getInstance().get(key);
        return v == null ? defaultValue : !"false".equals(v);
    }
}
