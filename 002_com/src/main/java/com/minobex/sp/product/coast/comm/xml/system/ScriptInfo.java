/*
 * Holds the editable description of one test case: its identity, repository placement, files,
 * keywords, measurements and runtime state, plus a parameter map of typed parameter objects, UE
 * info criteria and tags. A Tcl scripting layer reads and changes it through the TclAccessBase
 * overrides at the end, and dumpTclConfig writes it back out as "ls::config" commands. Helper
 * methods scan the parameter map by runtime type (test nodes, Wi-Fi and wireless nodes, DMFs, data
 * files, message editors, SUTs) to list the interfaces and library items in use, and to rewrite
 * library references when the script moves to another library. Static helpers parse the runtime
 * state text, which starts with "RUNNING:" and carries the sequencer position, for example
 * "RUNNING:3#10:PAUSED".
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;
import com.minobex.sp.product.coast.testcase.P_SUT;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.P_TestNode;
import com.minobex.sp.product.coast.testcase.P_WifiNode;
import com.minobex.sp.product.coast.testcase.P_WirelessNode;
import com.minobex.sp.product.coast.comm.csv.CsvCriterion;
import com.minobex.sp.product.coast.testcase.TcUeInfoItemsInfo;
import com.minobex.sp.product.coast.testcase.meas.TsMeasurements;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerItem;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerItemTclParser;
import com.minobex.sp.product.coast.testcase.sequencer.SyncPointSItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class ScriptInfo extends TclAccessBase
{
    public static int MAX_NAME_LENGTH = 64;
    public static int MAX_DESCRIPTION_LENGTH = 255;
    public static int MAX_FILENAME_LENGTH = 127;

    public static final int TC_CHANGED_TO_MATCH_ROOT_BUT_NOT_SAVED = -1;

    public static final int OK = 0;
    public static final int DELETED = 1;
    public static final int CHANGED = 2;
    public static final int ROOT_CHANGED = 3;
    public static final int ROOT_DELETED = 4;
    public static final int SESSION_CHANGED = 99;

    /**
     * Repository ids: the built-in kinds are negative and REPO_USER_GLOBAL is 0. New scripts start
     * in REPO_ROOT with rootRepository NO_ROOT, and prepareForSave and updateDMFsLibrary compare
     * against these values.
     */
    public static final int NO_ROOT = -4;
    public static final int REPO_ROOT = -3;
    public static final int REPO_SSE_DERIVED = -2;
    public static final int REPO_USER_ROOT = -1;
    public static final int REPO_USER_GLOBAL = 0;

    public static final String NO_ROOT_STR = "None";
    public static final String REPO_ROOT_STR = "Basic";
    public static final String REPO_SSE_DERIVED_STR = "Extended";
    public static final String REPO_USER_ROOT_STR = "Imported";
    public static final String REPO_USER_GLOBAL_STR = "Global";

    /**
     * Listed in the same order as the ids REPO_ROOT (-3) through REPO_USER_GLOBAL (0), so id + 3
     * lines up with the entry; for example REPO_USER_ROOT (-1) gives index 2, "Imported".
     */
    public static final String repoNames[] = {REPO_ROOT_STR, REPO_SSE_DERIVED_STR, REPO_USER_ROOT_STR, REPO_USER_GLOBAL_STR};
    
    /**
     * Entries line up with the STATE_ constants below, index 0 "UNINITIALIZED" pairing with
     * STATE_VOID and index 8 "CLEANUP" with STATE_CLEANUP.
     */
    public static final String[] ALL_STATES = { "UNINITIALIZED", "INITIALIZED", "STARTED", "PAUSED", "RUNNING", 
                                                "STOPPING", "STOPPED", "INITIALIZING", "CLEANUP" };
    public static final String[] BASIC_STATES = { "RUNNING", "STOPPED" };
    /**
     * Accepted values of abortStartTimerAfter; setAttribute upper-cases its input before checking
     * it against this list, and the field defaults to index 1, "START".
     */
    public static final String[] ABORT_STATES = new String[] {"INIT", "START" };
    
    public static final int STATE_VOID = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_RUNNING = 4;
    public static final int STATE_STOPPING = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_INITIALIZING = 7;
    public static final int STATE_CLEANUP = 8;
    
    /**
     * Results of GetSequencerState: SEQ_STATE_NA when the state carries no sequencer position,
     * SEQ_STATE_RUNNING when it has a position but no trailing state word.
     */
    public static final String SEQ_STATE_NA = "VOID";
    public static final String SEQ_STATE_RUNNING = "RUNNING";
    public static final String SEQ_STATE_PAUSING = "PAUSING";
    public static final String SEQ_STATE_PAUSED = "PAUSED";
    public static final String SEQ_STATE_WAITING = "WAITING";
    
    /**
     * Indexed by the ACTIVITY_ constants, with the empty string at index 0 standing for
     * ACTIVITY_NONE.
     */
    public static final String[] BASIC_ACTIVITIES = { "", "Init", "Start", "Stop", "Cleanup" };
    public static final int ACTIVITY_NONE = 0;
    public static final int ACTIVITY_INIT = 1;
    public static final int ACTIVITY_START = 2;
    public static final int ACTIVITY_STOP = 3;
    public static final int ACTIVITY_CLEANUP = 4;

    /**
     * Allowed values of intentOfTest when it is set from Tcl, checked by value; the first pair
     * maps its display text to the empty string, and dumpTclConfig writes an empty intent as a
     * commented-out line.
     */
    public static final NVPair[] INTENT_OF_TESTS =
            {
            new NVPair("<use test default>", ""),
        	new NVPair("Data", "Data"),
        	new NVPair("Enterprise", "Enterprise"),
        	new NVPair("VoLTE", "VoLTE"), 
        	new NVPair("SMS-MMS", "SMS-MMS"),
        	new NVPair("Network-Latency", "Network-Latency" ),
        	new NVPair("OTT-Video", "OTT-Video"),
        	new NVPair("NB-IOT", "NB-IOT"),
        	new NVPair("Emerg-Svcs", "Emerg-Svcs"),
        	new NVPair("INTERCARRIER", "INTERCARRIER"),
        	new NVPair("Video-Streaming", "Video-Streaming" ),
        	new NVPair("Voice-EPS", "Voice-EPS"),
        	new NVPair("VoNR", "VoNR"),
            };
    protected int id;
    protected int code;
    protected String name;
    /**
     * The first entry is the primary file: getFilename reads index 0, and setFilename replaces or
     * creates index 0 and leaves any later entries alone.
     */
    protected Vector<String> filenames;
    protected String description;
    /**
     * Seconds since 1970; the Tcl layer turns it into the LastSavedDate text, and
     * getRepositoryItem copies it into the repository record.
     */
    protected int saveLevel;
    protected Vector<String> keywords;
    protected Vector<ScriptMeasurement> measurements; // measured items
    protected Vector<String> customStates; // custom states

    protected int repository; // Each test script element belongs to a repository
    /**
     * Repository and name of the root script this one derives from; rootRepository is NO_ROOT
     * until prepareForSave or a setter assigns a root.
     */
    protected int rootRepository;
    protected String rootName;
    protected String version; // Script version
    protected String feats; // Script features
    protected String md;
    /**
     * May be null; both copy paths then leave it null, and otherwise they build a new HashMap from
     * it.
     */
    protected HashMap dynamicVars;
    protected String className;
    protected LauncherInterface launcher;
    
    /**
     * Maps parameter names to parameter objects of several types; most helpers below walk its
     * values and act only on the types they recognise.
     */
    protected Map parameters2;
    protected String errors;
    /**
     * Space-separated interface names such as "eth1 wlan0"; getAssociatedPhys, getAssociatedEths
     * and getAssociatedWlans split it back apart.
     */
    protected String associatedPhys;
    protected boolean linked;
    /**
     * Set from Tcl only within 0..65535.
     */
    protected int abortAfterS = 0;
    protected String abortStartTimerAfter = ABORT_STATES[1];	// START

    /**
     * Runtime state text; while a sequencer runs it has the form
     * "RUNNING:<index>#<count>[:<state>]", and the Tcl getters pull those parts out by position.
     */
    public String state;
    public int progress;
    public String progressMessage;

    protected String encodedDiagram;

    protected TcUeInfoItemsInfo ueInfoItemsConfig = new TcUeInfoItemsInfo();
    protected List<UeInfoCriterion> criteria = new ArrayList<>();
    public UeInfoCriterion.Status pfStatus = UeInfoCriterion.Status.NA;
    protected List<CsvCriterion> csvCriteria = new ArrayList<>();
    public CsvCriterion.Status csvStatus = CsvCriterion.Status.NONE;

    protected String intentOfTest;
    protected VwTagsInfo vwTags = new VwTagsInfo();

    /**
     * Sets the defaults that the rest of the class relies on being non-null: empty strings and
     * empty vectors, version "1.0", a REPO_ROOT script with no root, and an empty parameter map.
     */
    public ScriptInfo()
    {
        super("Tc");
        id = -1;
        code = 0;
        name = "";
        description = "";
        filenames = new Vector<String>();
        saveLevel = 0;
        keywords = new Vector<String>();
        measurements = new Vector<ScriptMeasurement>();
        repository = REPO_ROOT;
        rootRepository = NO_ROOT;
        rootName = "";
        version = "1.0";
        feats = "";
        dynamicVars = null;
        customStates = new Vector<String>();
        md = null;
        className = null;
        launcher = null;
        parameters2 = new HashMap();
        linked = false;
        associatedPhys = "";
        intentOfTest = "";
    }
    /**
     * Runs the default constructor first and then allocates fresh collections again; setName trims
     * the name, and each of name, filename and description throws NullPointerException when null.
     */
    public ScriptInfo(int id, String name, String filename, String description)
    {
        this();   // create empty kw vector,  meas, etc
        this.id = id;
        this.code = 0;
        setName(name);
        setFilename(filename);
        setDescription(description);
        this.saveLevel = 0;
        keywords = new Vector<String>();
        measurements = new Vector<ScriptMeasurement>();
        customStates = new Vector<String>();
        md = null;
        feats = "";
        className = null;
        launcher = null;
        parameters2 = new HashMap();
        linked = false;
        associatedPhys = "";
        intentOfTest = "";
    }
    /**
     * Copies into new vectors, so adding to or removing from one script's lists does not touch the
     * other, but the element objects themselves are shared. ueInfoItemsConfig is shared by
     * reference, each UE info criterion is rebuilt through its copy constructor, and csvCriteria,
     * errors, state and progress keep their initial values.
     */
    public ScriptInfo(ScriptInfo script)
    {
        super("Tc");
        this.id = script.id;
        this.code = script.code;
        this.name = script.name;
        this.filenames = new Vector<String>();
        for (int i = 0; i < script.filenames.size(); ++i)
            this.filenames.add(script.filenames.get(i));
        this.description = script.description;
        this.encodedDiagram = script.encodedDiagram;
        this.saveLevel = script.saveLevel;
        this.keywords = new Vector<String>();
        for (int i = 0; i < script.keywords.size(); ++i)
            this.keywords.add(script.keywords.get(i));
        this.measurements = new Vector<ScriptMeasurement>();
        for (int i = 0; i < script.measurements.size(); ++i)
            this.measurements.add(script.measurements.get(i));
        this.customStates = new Vector<String>();
        for (int i = 0; i < script.customStates.size(); ++i)
            this.customStates.add(script.customStates.get(i));
        this.repository = script.repository;
        this.rootRepository = script.rootRepository;
        this.rootName = script.rootName;
        this.version = script.version;
        this.feats = script.feats;
        this.md = script.md;
        if (script.dynamicVars != null)
            this.dynamicVars = new HashMap(script.dynamicVars);
        this.className = script.className;
        this.launcher = script.launcher;
        this.parameters2 = new HashMap();
        this.parameters2.putAll(script.parameters2);
        this.linked = script.linked;
        this.associatedPhys = script.associatedPhys;
        this.abortAfterS = script.abortAfterS;
        this.abortStartTimerAfter = script.abortStartTimerAfter;
        this.ueInfoItemsConfig = script.ueInfoItemsConfig;
        for (int i = 0; i < script.criteria.size(); ++i)
            this.criteria.add(new UeInfoCriterion(script.criteria.get(i)));
        this.intentOfTest = script.intentOfTest;
        vwTags.copyFrom(script.vwTags);
    }

    /**
     * Same as copyFrom(script, false): parameter values are shared with the source rather than
     * duplicated.
     */
    public void copyFrom(ScriptInfo script)
    {
        copyFrom(script, false);
    }

    /**
     * Unlike the copy constructor, this shares the source's measurements, filenames and
     * customStates vectors, while keywords get a new vector. Criteria and csvCriteria are left as
     * they were, and ueInfoItemsConfig and vwTags are copied into the objects this script already
     * owns.
     */
    public void copyFrom(ScriptInfo script, boolean deep)
    {
        this.id = script.id;
        this.code = script.code;
        this.name = script.name;
        this.description = script.description;
        this.measurements = script.measurements;
        this.filenames = script.filenames;
        this.saveLevel = script.saveLevel;
        this.keywords = new Vector<String>(script.keywords);
        this.repository = script.repository;
        this.rootRepository = script.rootRepository;
        this.rootName = script.rootName;
        this.version = script.version;
        this.feats = script.feats;
        this.customStates = script.customStates;
        this.md = script.md;
        this.dynamicVars = null;
        if (script.dynamicVars != null)
            this.dynamicVars = new HashMap(script.dynamicVars);
        this.className = script.className;
        this.launcher = script.launcher;
        if (deep)
        {
            this.parameters2 = new HashMap();
            // A deep copy duplicates each parameter value through
            // TcParametersElement.DuplicateParameter, so later edits to the copy's parameters stay
            // out of the source.
            for (Map.Entry<String, Object> e : ((Set<Map.Entry<String, Object>>) script.parameters2.entrySet()))
            {
                this.parameters2.put(e.getKey(), TcParametersElement.DuplicateParameter(e.getValue()));
            }
        }
        else
        {
            // When both scripts already share one map, clearing it would also wipe the source
            // before putAll, so a new map is built from it instead.
            if (this.parameters2 == script.parameters2)
            {
                this.parameters2 = new HashMap(script.parameters2);
            }
            else
            {
                this.parameters2.clear();
                this.parameters2.putAll(script.parameters2);
            }
        }
        this.linked = script.linked;
        this.associatedPhys = script.associatedPhys;
        this.abortAfterS = script.abortAfterS;
        this.abortStartTimerAfter = script.abortStartTimerAfter;
        this.ueInfoItemsConfig.copyFrom(script.ueInfoItemsConfig);
        this.intentOfTest = script.intentOfTest;
        vwTags.copyFrom(script.vwTags);
    }

    /**
     * Example: repository REPO_ROOT, rootRepository NO_ROOT and name "Ping" end as rootRepository
     * REPO_ROOT, rootName "Ping" and name "". Any other combination is left unchanged.
     */
    public final void prepareForSave()
    {
        // A basic test without a root becomes its own root
        if (NO_ROOT == rootRepository)
        {
            if (REPO_ROOT == repository)
            {
                this.rootRepository = this.repository;
                this.rootName = this.name;
                this.name = "";
            }
        }
    }
    public final int getId()                           { return id; }
    public final int getCode()                         { return code; }
    public final String getName()                      { return name; }
    public final String getDescription()               { return description; }
    /**
     * Throws ArrayIndexOutOfBoundsException from Vector.get when no filename has been set.
     */
    public final String getFilename()                  { return filenames.get(0).toString(); }
    /**
     * Returns the live vector, so changes made by callers show up in this script.
     */
    public final Vector getFilenames()                 { return filenames; }
    public final int getSaveLevel()                    { return saveLevel; }
    public final Vector getKeywords()                  { return keywords; }
    public final Vector getMeasurements()              { return measurements; }
    public final int getRepository()                   { return repository; }
    public final String getRootName()                  { return rootName; }
    public final int getRootRepository()               { return rootRepository; }
    public final String getVersion()                   { return version; }
    public final String getFeatures()                  { return feats; }
    public final Vector getCustomStates()              { return customStates; }
    public final String getMd()                        { return md; }
    public final HashMap<String, String> getDynamicVars() { return dynamicVars; }
    public final int getAbortAfterS()                  { return abortAfterS; }
    public final String getAbortStartTimerAfter()      { return abortStartTimerAfter; }
    public final String getClassName()                 { return className; }
    public final LauncherInterface getLauncher()       { return launcher; }
    public final Map getP2Parameters()                 { return parameters2; }
    public final String getErrors()                    { return errors; }
    public final boolean isLinked()                    { return linked; }
    public final String getAssociatedPhysString()      { return associatedPhys; }
    /**
     * Text shorter than 2 characters counts as no interfaces; otherwise it is trimmed and split on
     * single spaces, so "eth1 wlan0" gives ["eth1", "wlan0"].
     */
    public final String[] getAssociatedPhys()          { 
    	String[] arr = associatedPhys.length()<2? new String[0] : associatedPhys.trim().split(" ");
    	return arr;
    }
      
    /**
     * When wlan entries are present, they are removed and the trimmed remainder is split on runs
     * of spaces, so whole names are returned.
     */
    public final String[] getAssociatedEths()          { return associatedPhys.length()<2 || !associatedPhys.contains("eth") ? new String[0] : (associatedPhys.contains("wlan")? associatedPhys.replaceAll("wlan[0-9]*","").trim().split("[ ]+"):associatedPhys.trim().split(" ")); }
    /**
     * This mirrors getAssociatedEths: eth entries are removed and the trimmed remainder is split on
     * runs of spaces whenever both kinds are present.
     */
    public final String[] getAssociatedWlans()         { return associatedPhys.length()<2 || !associatedPhys.contains("wlan") ? new String[0] :(associatedPhys.contains("eth")? associatedPhys.replaceAll("eth[0-9]*","").trim().split("[ ]+"):associatedPhys.trim().split(" ")); }
    public final String getEncodedDiagram()            { return encodedDiagram; }
    public final TcUeInfoItemsInfo getUeInfoItemsConfig() { return ueInfoItemsConfig; }
    public List<UeInfoCriterion> getCriteria()         { return criteria; }
    public List<CsvCriterion> getCsvCriteria()         { return csvCriteria; }
    public final String getIntentOfTest()              { return intentOfTest; }
    public final VwTagsInfo getVwTags()                { return vwTags; }


    /**
     * Examples with rootName "Ping": linked gives " [Ping]"; name "A" gives "A [Ping]/ "; an empty
     * name gives "[Ping]". With no rootName the plain name is returned.
     */
    @Override
    public String toString()
    {
        if (linked) return (" " + "[" + rootName + "]");
        return (rootName == null || rootName.length() == 0) ? name : (name.length() == 0) ? ("[" + rootName + "]") : (name + " " + "[" + rootName + "]"  +"/ ");
    }
    /**
     * Packs this script into a repository record, carrying feats as meta1 and className as meta2;
     * setRepositoryItemFields reads them back the same way.
     */
    public final RepositoryItemInfo getRepositoryItem()
    {
        RepositoryItemInfo rii = new RepositoryItemInfo(id, 3, repository, name, description);
        rii.setKeywords(keywords);
        rii.setSaveLevel(saveLevel);
        rii.setVersion(version);
        rii.setMeta1(feats);
        rii.setMeta2(className);

        return rii;
    }
    /**
     * Reverse of getRepositoryItem: repository comes from the record's uid, feats is kept when
     * meta1 is null, and className is always replaced, even by null. The keywords field takes
     * whatever vector the record returns.
     */
    public final void setRepositoryItemFields(RepositoryItemInfo rii)
    {
        name = rii.getName();
        id = rii.getId();
        description = rii.getDescription();
        keywords = rii.getKeywords();
        saveLevel = rii.getSaveLevel();
        repository = rii.getUid();
        version = rii.getVersion();
        if (rii.getMeta1() != null)
            feats = rii.getMeta1();
        className =  rii.getMeta2();
    }
    public final void setId(int arg)                      { id = arg; }
    public final void setCode(int arg)                    { code = arg; }
    /**
     * Rejects null with NullPointerException and stores the trimmed text, so "  Ping " becomes
     * "Ping".
     */
    public final void setName(String arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("name is null");
        }
        name = arg.trim();
    }
    /**
     * Only slot 0 is touched: on an empty list the file is appended, otherwise it replaces the
     * first entry.
     */
    public final void setFilename(String arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("filename is null");
        }
        if (0 >= this.filenames.size())
        {
            this.filenames.add(arg);
        }
        else
        {
            this.filenames.set(0, arg);
        }
    }
    /**
     * Stores the caller's vector itself, so later changes to it show up in this script.
     */
    public final void setFilenames(Vector<String> arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("filenames is null");
        }
        this.filenames = arg;
    }
    public final void setDescription(String arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("description is null");
        }
        this.description = arg;
    }
    public final void setSaveLevel(int arg)               { this.saveLevel = arg;}
    public final void setKeywords(Vector<String> arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("keywords is null");
        }
        this.keywords = arg;
    }
    public final void setMeasurements(Vector<ScriptMeasurement> arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("measurements is null");
        }
        this.measurements = arg;

    }
    public final void setRepository(int arg)              { this.repository = arg; }
    public final void setRootRepository(int arg)          { this.rootRepository = arg; }
    public final void setRootName(String arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("root name is null");
        }
        this.rootName = arg;
    }
    public final void setVersion(String arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("version is null");
        }
        version = arg;
    }
    public final void setFeatures(String arg)
    {
        if (null == arg)
        {
            throw new java.lang.NullPointerException("features is null");
        }
        feats = arg;
    }
    public final void setCustomStates(Vector<String> arg)
    {
        if (null == arg)
        {
            throw new NullPointerException("custom states is null");
        }
        customStates = arg;
    }
    public final void setMd(String arg)               { this.md = arg; }
    public final void setDynamicVars(HashMap arg)     { this.dynamicVars = arg; }
    public final void setAbortAfterS(int abortAfterS)  { this.abortAfterS = abortAfterS; }
    public final void setAbortStartTimerAfter(String abortStartTimerAfter) { this.abortStartTimerAfter = abortStartTimerAfter; }

    public final void setClassName(String arg)              {this.className = arg; }
    public final void setLauncher(LauncherInterface arg)    {this.launcher = arg; }
    public final void setP2Parameters(Map arg)              {this.parameters2 = arg; }
    public final void setErrors(String arg)                 {this.errors = arg; }
    public final void setLinked(boolean arg)                {this.linked = arg; }
    /**
     * Trims the text before storing it; a null argument throws NullPointerException from trim.
     */
    public final void setAssociatedPhys(String arg)         {this.associatedPhys = arg.trim(); }
    /**
     * Joins the names with single spaces and trims the trailing one, so ["eth1", "wlan0"] gives
     * "eth1 wlan0" and an empty array gives "".
     */
    public final void setAssociatedPhys(String[] arg)       {
    	this.associatedPhys = "";
    	for(int i = 0; i<arg.length;i++){
    		this.associatedPhys +=arg[i]+" ";
    	}
    	this.associatedPhys = this.associatedPhys.trim();
    }
    public final void setEncodedDiagram(String arg)         {this.encodedDiagram = arg; }
    public final void setIntentOfTest(String arg)           {this.intentOfTest = arg; }

    // Get script type, script type is root if it exists, if no root, type is name
    public final String getType()
    {
        if (rootName != null && rootName.length() > 0)
        {
            return (rootName);
        }
        else if (rootRepository == ScriptInfo.NO_ROOT)
        {
            return (name);
        }
        else
        {
            // Reached when a root repository is set but rootName is null or empty, and returns
            // that value unchanged.
            return (rootName);  // empty root name
        }
    }
    /**
     * Merges the three interface lists into a TreeSet, which sorts them and drops duplicates. It
     * then removes the "__none__" marker that each helper adds when it finds nothing, so a script
     * with no interfaces yields an empty list.
     */
    public final List<String> getUsedPhys()
    {
        TreeSet<String> set = new TreeSet<>();
        set.addAll(getUsedEths(false));
        set.addAll(getUsedWlans(true));
        set.addAll(getUsedWwans());
        set.remove("__none__");
        return new ArrayList<>(set);
    }
    /**
     * Collects interface names in a HashMap used as a set, so duplicates collapse and the order is
     * unspecified. A forced Ethernet interface is added whenever it is non-empty. The associated
     * eth names are added as well, and "__none__" is returned alone when nothing was found.
     */
    public final List<String> getUsedEths(boolean tsLevelOnly)
    {
        Map<String, String> ethsMap = new HashMap<>();
        for (Object o : parameters2.values())
        {
            String node = null;
            if (o instanceof P_TestNode)
            {
                 P_TestNode s = (P_TestNode) o;
             	 node = s.nodeInterface;
                 if (s.forcedEthInterface.length() > 0) ethsMap.put(s.forcedEthInterface, s.forcedEthInterface);
            }

            if (node != null)
            {
            	// With tsLevelOnly the interface name is kept as written; otherwise
            	// TsPhyInfo.GetPhysicalName reduces it to the physical port before it is stored.
            	if (tsLevelOnly) {
            		ethsMap.put(node, node);
            	} else {
            		//Need to strip out possible supplementary addresses
            		node = TsPhyInfo.GetPhysicalName(node);	
            		ethsMap.put(node, node);
            	}
            }
        }
        String assocEths[] = getAssociatedEths();
        for (int i = 0; i < assocEths.length; i++) ethsMap.put(assocEths[i], assocEths[i]);
        
        if (ethsMap.size() == 0) ethsMap.put("__none__", "__none__");
        return new ArrayList<>(ethsMap.keySet());
    }
    /**
     * Lists the names of wireless nodes in the parameters; the associated interface text is not
     * consulted here, and "__none__" stands in for an empty result.
     */
    public final List<String> getUsedWwans()
    {
        Map<String, String> wwans = new HashMap<>();
        for (Object o : parameters2.values())
        {
            String name = null;
            if (o instanceof P_WirelessNode)
            {
                name = ((P_WirelessNode) o).name;
            }
            if (name != null)
            {
                wwans.put(name, name);
            }
        }
        if (wwans.size() == 0) wwans.put("__none__", "__none__");
        return new ArrayList<>(wwans.keySet());
    }
    /**
     * Each Wi-Fi configuration becomes "wlan" plus its id, so id 2 gives "wlan2"; associated wlan
     * names are added only when includeAssoc is set.
     */
    public final List<String> getUsedWlans(boolean includeAssoc)
    {
        Map<String, String> wlans = new HashMap<>();
        for (Object o : parameters2.values())
        {
            if (o instanceof P_WifiNode)
            {
                P_WifiNode wifi = (P_WifiNode) o; 
                for (P_WifiNode.WifiConfig wc : wifi.list) {
                    String intf = "wlan"+wc.id;
                    wlans.put(intf, intf);
                }
            }
        }
        
        if (includeAssoc) {
	        String assocWlans[] = getAssociatedWlans();
	        for (int i=0;i<assocWlans.length;i++) {
	            wlans.put(assocWlans[i], assocWlans[i]);
	        }
        }
        
        if (wlans.size() == 0) wlans.put("__none__", "__none__");
        return new ArrayList<>(wlans.keySet());
    }
    /**
     * The TreeMap sorts and de-duplicates the port names, including the placeholder entries.
     */
    public final List<String> getTestNodePorts()
    {
        Map<String, String> ports = new TreeMap<>();
        for (Object o : parameters2.values())
        {
            if (o instanceof P_TestNode)
            {
            	P_TestNode tn = (P_TestNode) o;
            	// A null or empty interface falls through to the "???v4"/"???v6" placeholder
            	// chosen by the IP family.
            	if (tn.nodeInterface != null && tn.nodeInterface.length() != 0)
                	ports.put(tn.nodeInterface, tn.nodeInterface);
            	else 
            	{
                	// A null ip takes the IPv6 placeholder, as does any text that IpAddressUtil
                	// does not accept as IPv4.
                	if (tn.ip == null || !IpAddressUtil.IsIPv4Address(tn.ip))
                    	ports.put("???v6", "???v6");
                	else
                    	ports.put("???v4", "???v4");
            	}
            }
        }
       return new ArrayList<>(ports.keySet());
    }
    /**
     * Only test nodes with ethStats set and an interface name longer than 3 characters count. Each
     * name loses every "v6" and everything from its first underscore, so "eth2v6_1" becomes
     * "eth2_1" and then "eth2". The TreeMap keeps the result sorted and unique.
     */
    public final List<String> getEthStatPorts()
    {
        Map<String, String> ports = new TreeMap<>();
        for (Object o : parameters2.values())
        {
            if (o instanceof P_TestNode)
            {
            	P_TestNode tn = (P_TestNode) o;
            	if (!tn.ethStats) continue;
            	if (tn.nodeInterface == null || tn.nodeInterface.length() <= 3) continue;
            	String name = tn.nodeInterface.replace("v6", "");
            	int n = name.indexOf("_");
            	if (n > 0) name = name.substring(0, n);
               	ports.put(name, name);
            }
        }
       return new ArrayList<>(ports.keySet());
    }
    
    /**
     * Appends into the caller's list; each port name loses its first three characters, so "eth2"
     * passes "2" to TsMeasurements.AddEthMeasurements.
     */
    public final void getEthStatMeasurements(List<ScriptMeasurement> measurements)
    {
        for (String port : getEthStatPorts())
        {
            port = port.substring(3); // Remove "eth" prefix
            TsMeasurements.AddEthMeasurements(measurements, port);
        }
    }
    /**
     * Checks the given map (not necessarily this script's own parameters) for Ethernet test nodes
     * whose address ranges overlap on the same interface and VLAN. It returns a message for the
     * first conflict found in map iteration order, or null when there is none.
     */
    public final String findDuplicatePhys(Map ports)
    {
        Map<String, List<IpAddressUtil.Range>> addrMap = new HashMap<>();
        Map<String, List<String>> labelsMap = new HashMap<>();
        for (Map.Entry<String,Object> entry : ((Set<Map.Entry<String,Object>>)ports.entrySet()))
        {
            Object o = entry.getValue();
            if (o instanceof P_TestNode)
            {
                P_TestNode node = (P_TestNode) o;
                // Nodes that are not Ethernet, have no ip, or whose ip IpAddressUtil cannot
                // convert are left out of the check.
                if (!node.isEth() || node.ip == null || node.ip.length() <= 0) continue;
                int[] a = new int[8];
                if (!IpAddressUtil.ConvertIP(node.ip, a)) continue;
                String name = node.nodeInterface;
                // The VLAN becomes part of the grouping key, so "eth1-Vlan=5" and plain "eth1" are
                // never compared with each other.
                if (node.vlanId > 0) name += ("-Vlan=" + node.vlanId);
                IpAddressUtil.Range range = new IpAddressUtil.Range(a, node.getNumberOfIpAddresses());
                String desc = entry.getKey() + " with starting IP " + node.ip + " and " + node.numLinksOrNodes;
                if (node.linkMultiplier > 1) desc += ("*" + node.linkMultiplier);
                desc += " nodes";
                List<String> labels = labelsMap.get(name);
                List<IpAddressUtil.Range> ranges = addrMap.get(name);
                if (ranges != null)
                {
                    for (int i = 0; i < ranges.size(); i++)
                    {
                        if (range.intersects(ranges.get(i)))
                        {
                            return ("TestNode IP Address range conflict on " + name + ":\n" + desc + "\noverlaps with\n" + labels.get(i));
                        }
                    }
                }
                else
                {
                    ranges = new ArrayList<>();
                    addrMap.put(name, ranges);
                    labels = new ArrayList<>();
                    labelsMap.put(name, labels);
                }
                ranges.add(range);
                labels.add(desc);
            }
        }
        return null;
    }

    // Return the library and name of every DMF referenced by the parameters
    public final IdNamePair[] getDMFs()
    {
        ArrayList<IdNamePair> dmfs = new ArrayList<>();
        ScriptInfo.GetDMFs(parameters2, dmfs);
        return dmfs.toArray(new IdNamePair[0]);
    }
    public final IdNamePair[] getTestDataFiles()
    {
        ArrayList<IdNamePair> tdfs = new ArrayList<>();
        ScriptInfo.GetTDFs(parameters2, tdfs);
        return tdfs.toArray(new IdNamePair[0]);
    }
    public final IdNamePair[] getMsgEditors()
    {
        ArrayList<IdNamePair> mes = new ArrayList<>();
        ScriptInfo.GetMsgEditors(parameters2, mes);
        return mes.toArray(new IdNamePair[0]);
    }
    /**
     * The TreeSet returns SUT names sorted with duplicates dropped.
     */
    public final List<String> getUsedSuts()
    {
        TreeSet<String> names = new TreeSet<>();
        ScriptInfo.GetSUTs(parameters2, names);
        return new ArrayList<>(names);
    }
    /**
     * Reads the "CommandSequence" parameter as text, parses it as a Tcl sequencer script and
     * collects the ids of its sync points as strings. The HashSet removes repeats but leaves the
     * order unspecified. A parse failure is printed, and the ids gathered before it are still
     * returned; no sequence text gives an empty list.
     */
    public final List<String> getSyncPoints()
    {
        List<String> syncPoints = new ArrayList<>();
        Object o = parameters2.get("CommandSequence");
        String seq = DataUtil.GetString(o);
        if (seq != null)
        {
            Set<String> pointNames = new HashSet<>();
			try {
				SequencerItemTclParser parser = new SequencerItemTclParser(seq);
				List<SequencerItem> list = parser.parse();
				for (SequencerItem i : list)
				{
					if (i.type == SequencerItem.Type.SyncPoint)
					{
						SyncPointSItem sps = (SyncPointSItem) i;
						pointNames.add(String.valueOf(sps.getId()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            syncPoints.addAll(pointNames);  // Unique
        }
        return syncPoints;
    }


  
    /**
     * Rewrites every DMF reference (the list pairs plus each data entry's mainflow and subflows)
     * for a move into library lib. For the root or a private target, pairs in REPO_ROOT stay there
     * and all others move to lib under the same name. For any other target, pairs outside SSE
     * libraries move to lib and are renamed through map, keeping their name when the map has no
     * entry, while SSE pairs are left untouched.
     */
    public final void updateDMFsLibrary(int lib, HashMap<String,String> map)
    {
        for (Map.Entry<String,Object> e : ((Set<Map.Entry<String,Object>>)parameters2.entrySet()))
        {
            Object o = e.getValue();
            if (o instanceof P_DMF)
            {
                P_DMF dmf = (P_DMF) o;
                for (int j = 0; j < dmf.list.length; j++)
                {
                    if (lib == REPO_ROOT || LibraryInfo.IsPrivate(lib))
                    {
                        // Pairs from the root library stay there, all others move into the target library
                        int defaultLib = (dmf.list[j].library == REPO_ROOT ? REPO_ROOT : lib);
                        dmf.list[j] = new P_DMF.Pair(defaultLib, dmf.list[j].name, dmf.list[j].protocol); 
                    }
                    else
                    {
                        if (!LibraryInfo.IsSSE(dmf.list[j].library))
                        {
                            String newname = map.get(dmf.list[j].name);
                            if (newname == null) newname = dmf.list[j].name;
                            // Example: lib 5 (not private), pair (2, "flowA") with library 2 not
                            // SSE, and map {flowA: flowA_copy} becomes (5, "flowA_copy").
                            dmf.list[j] = new P_DMF.Pair(lib, newname, dmf.list[j].protocol);
                        }
                    }
                }
                // A DMF without data entries has only its list updated.
                if (dmf.aData == null) continue;
                for (int i = 0; i < dmf.aData.length; i++)
                {
                    P_DMF.Pair mainflow = dmf.aData[i].mainflow;
                    P_DMF.Row[] rows = dmf.aData[i].rows;

                    if (mainflow != null)
                    {
                        if (lib == REPO_ROOT|| LibraryInfo.IsPrivate(lib))
                        {
                            // Pairs from the root library stay there, all others move into the target library
                            int defaultLib = (mainflow.library == REPO_ROOT ? REPO_ROOT : lib);
                            mainflow = new P_DMF.Pair(defaultLib, mainflow.name, mainflow.protocol); 
                        }
                        else
                        {
                            if (!LibraryInfo.IsSSE(mainflow.library))
                            {
                                String newname = map.get(mainflow.name);
                                if (newname == null) newname = mainflow.name;
                                mainflow = new P_DMF.Pair(lib, newname, mainflow.protocol);
                            }
                        }
                    }

                    // update subflows
                    P_DMF.Pair[] subflows = dmf.aData[i].subflows;
                    if (subflows != null)
                    {
                        // The subflow array is changed in place and then handed to the rebuilt
                        // data entry below.
                        for (int j = 0; j < subflows.length; j++)
                        {
                            if (lib == REPO_ROOT || LibraryInfo.IsPrivate(lib))
                            {
                                // Pairs from the root library stay there, all others move into the target library
                                int defaultLib = (subflows[j].library == REPO_ROOT ? REPO_ROOT : lib);
                                subflows[j] = new P_DMF.Pair(defaultLib, subflows[j].name, subflows[j].protocol); 
                            }
                            else
                            {
                                if (!LibraryInfo.IsSSE(subflows[j].library))
                                {
                                    String newname = map.get(subflows[j].name);
                                    if (newname == null) newname = subflows[j].name;
                                    subflows[j] = new P_DMF.Pair(lib, newname, subflows[j].protocol);
                                }
                            }
                        }
                    }

                    // create new data entry
                    P_DMF.AData oldDataentry = dmf.aData[i];
                    // The rebuilt entry carries the new mainflow, but the constructor does not
                    // take mixType, rate or startPaused, so those are copied over from the old
                    // entry.
                    dmf.aData[i] = new P_DMF.AData(mainflow, subflows, rows);
                    if (oldDataentry != null)
                    {
                        dmf.aData[i].mixType = oldDataentry.mixType;
                        dmf.aData[i].rate = oldDataentry.rate;
                        dmf.aData[i].startPaused = oldDataentry.startPaused;
                    }
                }
            }
        }

    }
    /**
     * Replaces every test data file value with one in the given library; the filename is renamed
     * through map when it has an entry and kept otherwise. Entry.setValue is not a structural
     * change, so it is allowed while the HashMap is being iterated.
     */
    public final void updateTDFsLibrary(int library, HashMap<String,String> map)
    {
        for (Map.Entry<String,Object> es : ((Set<Map.Entry<String,Object>>)parameters2.entrySet()))
        {
            Object o = es.getValue();
            if (o instanceof P_TestDataFile)
            {
                P_TestDataFile tdf = (P_TestDataFile) o;
                String filename = map.get(tdf.filename);
                if (filename != null)
                {
                    es.setValue(new P_TestDataFile(library, filename));
                }
                else
                {
                    es.setValue(new P_TestDataFile(library, tdf.filename));
                }

            }
        }
    }
    /**
     * Changes each message editor object in place: the library is always set, and the name changes
     * only when map has an entry for it.
     */
    public final void updateMEs(int library, HashMap<String,String> map)
    {
        for (Map.Entry<String,Object> es : ((Set<Map.Entry<String,Object>>)parameters2.entrySet()))
        {
            Object o = es.getValue();
            if (o instanceof P_MessageEditor)
            {
                P_MessageEditor me = (P_MessageEditor) o;
                me.library = library;
                String newname = map.get(me.name);
                if (newname != null)
                {
                    me.name = newname;
                }
            }
        }
    }
    /**
     * Only SUTs with an entry in map are replaced with a renamed object; all others keep their
     * current value.
     */
    public final void updateSUTs(HashMap<String,String> map)
    {
        for (Map.Entry<String,Object> es : ((Set<Map.Entry<String,Object>>)parameters2.entrySet()))
        {
            Object o = es.getValue();
            if (o instanceof P_SUT)
            {
                P_SUT sut = (P_SUT) o;
                String newname = map.get(sut.name);
                if (newname != null)
                {
                    es.setValue(new P_SUT(newname));
                }
            }
        }
    }


    /**
     * Appends one (library, filename) pair per test data file to the caller's list, without
     * removing duplicates.
     */
    public static final void GetTDFs(Map p2Params, ArrayList<IdNamePair> tdfs)
    {
        for (Map.Entry<String,Object> e : ((Set<Map.Entry<String,Object>>)p2Params.entrySet()))
        {
            Object o = e.getValue();
            if (o instanceof P_TestDataFile)
            {
                P_TestDataFile tdf = (P_TestDataFile) o;
                tdfs.add(new IdNamePair(tdf.library, tdf.filename));
            }
        }
    }
    /**
     * Reports only the pairs in each DMF's list; the mainflows and subflows inside its data
     * entries are not included.
     */
    public static final void GetDMFs(Map p2Params, ArrayList<IdNamePair> dmfs)
    {
        for (Map.Entry<String,Object> e : ((Set<Map.Entry<String,Object>>)p2Params.entrySet()))
        {
            Object o = e.getValue();
            if (o instanceof P_DMF)
            {
                P_DMF dmf = (P_DMF) o;
                for (int j = 0; j < dmf.list.length; j++)
                {
                    dmfs.add(new IdNamePair(dmf.list[j].library, dmf.list[j].name));
                }
            }
        }
    }
    /**
     * Message editors with a null or empty name are skipped.
     */
    public static final void GetMsgEditors(Map p2Params, ArrayList<IdNamePair> mes)
    {
        for (Map.Entry<String,Object> e : ((Set<Map.Entry<String,Object>>)p2Params.entrySet()))
        {
            Object o = e.getValue();
            if (o instanceof P_MessageEditor)
            {
                P_MessageEditor me = (P_MessageEditor) o;
                if (me.name != null && me.name.length() > 0)
                    mes.add(new IdNamePair(me.library, me.name));
            }
        }
    }
    /**
     * Adds SUT names to the caller's set, so whether duplicates are kept depends on the set type
     * passed in.
     */
    public static final void GetSUTs(Map p2Params, Set<String> sut)
    {
        for (Map.Entry<String,Object> e : ((Set<Map.Entry<String,Object>>)p2Params.entrySet()))
        {
            Object o = e.getValue();
            if (o instanceof P_SUT)
            {
                sut.add(((P_SUT) o).name);
            }
        }
    }

    /**
     * Example: "RUNNING:3#10:PAUSED" has '#' at 9 and its last ':' at 12, so "PAUSED" is returned.
     * "RUNNING:3#10" only has the ':' at 7, before the '#', so it gives RUNNING. A null state, or
     * one with no '#' past index 8, gives VOID.
     */
    public static final String GetSequencerState(String state)
    {
        if (state != null)
        {
            int co = state.indexOf('#');
            if (co > 8)
            {
                int i2 = state.lastIndexOf(":") + 1;
                if (i2 > co)
                {
                    return (state.substring(i2));
                }
                return (SEQ_STATE_RUNNING);
            }
        }
        return (SEQ_STATE_NA);
    }

    /**
     * Parses the number between the last "/ ts" and the last ":tc", allowing a gap of at most 5
     * characters. Example: "x/ ts12:tc3" has "/ ts" at 1 and ":tc" at 7, so the gap is 2 and the
     * result is 12. Returns -1 when either marker is missing or sits at index 0. Non-numeric text
     * throws NumberFormatException.
     */
    public static int GetTsIndex(String state)
    {
        int i1 = state.lastIndexOf(":tc");
        int i2 = state.lastIndexOf("/ ts");

        if (i2 > 0 && i1 > 0 && i1 - (i2 + 4) <= 5)
        {
            return (Integer.parseInt(state.substring(i2+4, i1)));
        }
        return (-1);
    }

    /**
     * Parses everything after the last ":tc" to the end, so "x/ ts12:tc3" gives 3; returns -1 when
     * the marker is absent, and throws NumberFormatException when the tail is not an integer.
     */
    public static int GetTcIndex(String state)
    {
        int i1 = state.lastIndexOf(":tc");
        if (i1 > 0)
        {
            return (Integer.parseInt(state.substring(i1+3)));
        }
        return (-1);
    }

    /**
     * Returns null for an acceptable name and an error message otherwise; the empty name is
     * accepted, and anything over 64 characters is rejected.
     */
    public static String IsNameValid(String name)
    {
        int n = name.length();
        if (n < 0 || n > 64)
        {
            return ("Test case instance name must be less than 65 characters in length");
        }
        else
        {
            if (n > 0)
            {
                char[] ca = name.toCharArray();
                // The first character decides the outcome for the whole loop: when it is not a
                // letter or digit, the check already fails at index 0, so "_x" is rejected while
                // "Ping-1" passes.
                boolean hasAlphaNumeric = Character.isLetterOrDigit(ca[0]);
                for (int i = 0; i < n; i++)
                {
                    if (!(hasAlphaNumeric && (
                            Character.isLetterOrDigit(ca[i]) ||
                            Character.isSpaceChar(ca[i]) ||
                            ca[i] == '_' || ca[i] == '-'  ||
                            ca[i] == '+' || ca[i] == '=' || ca[i] == '@' || ca[i] == '#' || ca[i] == '%' || ca[i] == '^' || ca[i] == '[' || ca[i] == ']' || ca[i] == ',' || ca[i] == '.' || ca[i] == '~')))
                    {
                        return ("Test case instance name must consist of valid File Name characters\nand must begin with an alphanumeric");
                    }
                }
            }
        }
        return (null);
    }
    /**
     * Appends Tcl commands that rebuild this script's settings under the object named by prop. For
     * prop "$tc_" the first line reads ls::config $tc_ -Library -3 -Name "Ping". It then adds the
     * UE info configuration and criteria, and writes the parameters last through
     * ParametersTclAccess using idNodeMap.
     */
    public void dumpTclConfig(String prop, StringBuilder buf, Map<String, String> idNodeMap)
    {
        String p = "\nls::config " + prop + " -";
        buf.append(p).append("Library ").append(this.repository);
        buf.append(" -Name \"").append(this.name).append("\"");
        buf.append(p).append("Description \"");
        // Only the description is passed through XMLHandler.EscapeForTcl; the name, keywords and
        // interfaces are written between quotes as they are.
        buf.append(XMLHandler.EscapeForTcl(this.description)).append("\"");
        buf.append(p).append("Keywords \"").append(getRepositoryItem().getKeywordsAsString()).append("\"");
        buf.append(p).append("Linked ").append(this.linked);
        buf.append(p).append("AssociatedPhys \"").append(this.associatedPhys).append("\"");
        // An empty intent is still written, but behind "##", which Tcl reads as a comment line, so
        // replaying the script leaves the intent at its default.
        if (this.intentOfTest.length() > 0)
        	buf.append(p).append("VisionWorksIntentOfTest \"").append(this.intentOfTest).append("\"");
        else
        	buf.append("\n##").append(p).append("VisionWorksIntentOfTest \"").append(this.intentOfTest).append("\"");
        	

        // The configuration block is written only when maxUes is positive; the criteria heading
        // also needs monitored UEs, but the criteria themselves are written by the loop below in
        // every case.
        if (ueInfoItemsConfig.maxUes > 0) {
        	buf.append("\n\n### UE Info Monitoring And Reporting Configuration");
        	buf.append("\nset ueinfo_ [ls::get " + prop + " -children-UeInfoConfig(0)]\n");
        	ueInfoItemsConfig.toTcl(buf,"$ueinfo_");
        	if (ueInfoItemsConfig.totalMonitoredUes > 0) {
        		buf.append("\n### UE Info Criteria");
        	}
        }
        for (UeInfoCriterion crit : criteria) {
        	buf.append("\n\n### ").append(crit.getFullDescription());
        	// Each criterion is created fresh under prop and configured through the $uecrit_
        	// variable, so the criteria are rebuilt in list order when the script is replayed.
        	buf.append("\nset uecrit_ [ls::create UeInfoCriterion -under " + prop + " ]");
        	crit.dumpTclConfig("$uecrit_", buf);
        }
        
        buf.append("\n\nset p_ [ls::get " + prop + " -children-Parameters(0)]");
        ParametersTclAccess pta = new ParametersTclAccess(parameters2);
        pta.dumpTclConfig("$p_", buf, idNodeMap);
    }
    /**
     * Builds the full name/value list for Tcl, followed by a "children" pair. FullState appears
     * only while the state starts with "RUNNING:", Progress and State only when a state is set,
     * and UeInfoCriteriaStatus only when it is not NA. Type reports rootName directly, not
     * getType.
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        TclUtil tcl = new TclUtil();

        tcl.add("AbortAfterS",          abortAfterS);
        tcl.add("AbortStartTimerAfter", abortStartTimerAfter);
        tcl.add("AssociatedPhys",       associatedPhys);
        tcl.add("Description",          description);
        if ((state != null) && (state.startsWith("RUNNING:")))
            tcl.add("FullState",        state); 

        tcl.add("VisionWorksIntentOfTest",  intentOfTest);
        tcl.add("Keywords",             getRepositoryItem().getKeywordsAsString());
        // Multiplying by 1000L does the arithmetic in long; in int, a seconds value such as
        // 1,700,000,000 times 1000 would overflow.
        tcl.add("LastSavedDate",        new Date(saveLevel * 1000L).toString());
        tcl.add("Library",              this.repository);
        tcl.add("Linked",               this.linked);
        tcl.add("Name",                 this.name);

        if (state != null) 
        {
            tcl.add("Progress",         progress);
            tcl.add("ProgressMessage",  progressMessage);
            
            if (state.startsWith("RUNNING:")) {
                tcl.add("State",        "RUNNING");
            } else
                tcl.add("State",        state);
        }

        tcl.add("Type",                 rootName);
        if (this.pfStatus != UeInfoCriterion.Status.NA)
            tcl.add("UeInfoCriteriaStatus", pfStatus.toString());
        tcl.add("Version",              this.version);

        TclUtil children = new TclUtil();
        children.add("Parameters",   new ParametersTclAccess(parameters2));
        
        children.add("UeInfoConfig",    this.ueInfoItemsConfig);
        // Criteria are named by position, UeInfoCriterion0, UeInfoCriterion1 and so on;
        // csvCriteria are not exposed to Tcl.
        for (int i=0; i<criteria.size(); i++) children.add("UeInfoCriterion" + i, criteria.get(i));
        children.add("VwTagsInfo",      this.vwTags);
        tcl.add(TclUtil.CreatePair("children", children.getList()));

        return tcl.getList();
    }
    /**
     * Attribute names are matched case-insensitively. "children" or "children-<name>" returns the
     * child objects, and for the single-instance children an index below 0 gives the list form,
     * index 0 a single pair, and any other index an error. Unknown names throw UnknownAttribute.
     */
    @Override
    public TclObject getAttribute(TclJavaObjectRef tclo) throws TclException
    {
        String attr = tclo.name.toLowerCase();
        if (attr.equals("children") || attr.startsWith("children-"))
        {
            final String child = TclUtil.ParseChild(attr);
            // "children" with no child name lists the parameters, the UE info configuration, all
            // criteria and the tags together.
            if ("".equals(child))
            {
                TclUtil all = new TclUtil();
                all.add("Parameters", new ParametersTclAccess(parameters2));
                all.add("UeInfoConfig",      this.ueInfoItemsConfig);
                all.add(TclUtil.GetChildren("UeInfoCriterion", -1, criteria));
                all.add("VwTagsInfo",        this.vwTags);
                return all.getList();
            }

            if (child.equals("parameters"))
            {
                if (tclo.index < 0)
                {
                    TclUtil tcl = new TclUtil();
                    tcl.add("Parameters", new ParametersTclAccess(parameters2));
                    return tcl.getList();
                }
                else if (tclo.index == 0)
                {
                    return (TclUtil.CreatePair("Parameters", new ParametersTclAccess(parameters2)));
                }
                throw TclUtil.GenericException("No Parameters object at index");
            }
            else if (child.equals("ueinfoconfig"))
            {
                if (tclo.index < 0)
                {
                    TclUtil tcl = new TclUtil();
                    tcl.add("UeInfoConfig", this.ueInfoItemsConfig);
                    return tcl.getList();
                }
                else if (tclo.index == 0)
                {
                    return (TclUtil.CreatePair("UeInfoConfig", this.ueInfoItemsConfig));
                }
                throw TclUtil.GenericException("No UeInfoObject object at index");
            }
            else if (child.equals("ueinfocriterion"))
            {
                return TclUtil.GetChildren("UeInfoCriterion", tclo.index, criteria);
            }
            else if (child.equals("vwtagsinfo"))
            {
                if (tclo.index < 0)
                {
                    TclUtil tcl = new TclUtil();
                    tcl.add("VwTagsInfo", this.vwTags);
                    return tcl.getList();
                }
                if (tclo.index == 0)
                {
                    return (TclUtil.CreatePair("VwTagsInfo", this.vwTags));
                }
                throw TclUtil.GenericException("No VwTagsInfo object at index");
            }
            
            throw TclUtil.GenericException("No such child " + child);
        }
        else if (attr.equals("name"))
        {
            return (TclUtil.CreatePair("Name", this.name));
        }
        else if (attr.equals("type"))
        {
            return (TclUtil.CreatePair("Type", rootName));
        }
        else if (attr.equals("ueinfocriteriastatus"))
        {
            return (TclUtil.CreatePair("UeInfoCriteriaStatus", pfStatus.toString()));
        }
        else if (attr.equals("description"))
        {
            return (TclUtil.CreatePair("Description", this.description));
        }
        else if (attr.equals("visionworksintentoftest"))
        {
            return (TclUtil.CreatePair("VisionWorksIntentOfTest", this.intentOfTest));
        }
        else if (attr.equals("keywords"))
        {
            return (TclUtil.CreatePair("Keywords", getRepositoryItem().getKeywordsAsString()));
        }
        else if (attr.equals("lastsaveddate"))
        {
            // saveLevel holds seconds since 1970
            Date d = new Date(this.saveLevel * 1000L);
            return (TclUtil.CreatePair("LastSavedDate", d.toString()));
        }
        else if (attr.equals("library"))
        {
            return (TclUtil.CreatePair("Library", String.valueOf(this.repository)));
        }
        else if (attr.equals("version"))
        {
            return (TclUtil.CreatePair("Version", this.version));
        }
        else if (attr.equals("linked"))
        {
            return (TclUtil.CreatePair("Linked", String.valueOf(this.linked)));
        }
        else if (attr.equals("associatedphys"))
        {
            return (TclUtil.CreatePair("AssociatedPhys", this.associatedPhys));
        }
        else if (attr.equals("abortafters"))
        {
            return (TclUtil.CreatePair("AbortAfterS", abortAfterS));
        }
        else if (attr.equals("abortstarttimerafter"))
        {
            return (TclUtil.CreatePair("AbortStartTimerAfter", abortStartTimerAfter));
        }
        else if (attr.equals("state"))
        {
            // Like getAllAttributes, this reports only "RUNNING" for a running state and leaves
            // the full text to the FullState attribute.
            if (state != null && state.startsWith("RUNNING:")) 
                return (TclUtil.CreatePair("State", "RUNNING"));
            else
                return (TclUtil.CreatePair("State", state));
        }
        else if (attr.equals("fullstate"))
        {
            return (TclUtil.CreatePair("FullState", state));
        }
        else if (attr.equals("sequencercommandindex"))
        {
            // "RUNNING:" is 8 characters long, so the index is the text from position 8 up to the
            // '#': "RUNNING:3#10:PAUSED" gives "3". Without a '#' past position 8 the result is
            // empty.
            if (state != null && state.startsWith("RUNNING:"))
            {
                int index2 = state.indexOf('#');
                if (index2 > 8)
                    return (TclUtil.CreatePair("SequencerCommandIndex", state.substring(8, index2)));
            }
            return (TclUtil.CreatePair("SequencerCommandIndex", ""));
        }
        else if (attr.equals("sequencercommandcount"))
        {
            if (state != null && state.startsWith("RUNNING:"))
            {
                // a2 is the position just after '#', or 0 when there is no '#'. The count runs
                // from there to the last ':' when that ':' comes after it, otherwise to the end,
                // so both "RUNNING:3#10:PAUSED" and "RUNNING:3#10" give "10".
                int a2 = state.indexOf('#') + 1;
                if (a2 > 8)
                {
                    int index2 = state.lastIndexOf(":");
                    if (index2 > a2)
                        return (TclUtil.CreatePair("SequencerCommandCount", state.substring(a2, index2)));
                    else
                        return (TclUtil.CreatePair("SequencerCommandCount", state.substring(a2)));
                }
            }
            return (TclUtil.CreatePair("SequencerCommandCount", ""));
        }
        else if (attr.equals("sequencerstate"))
        {
            // Outside a running state the sequencer state is reported as empty text, not as the
            // VOID value GetSequencerState would return.
            if (state != null && state.startsWith("RUNNING:"))
                return (TclUtil.CreatePair("SequencerState", GetSequencerState(state)));
            return (TclUtil.CreatePair("SequencerState", ""));
        }
        else if (attr.equals("progress"))
        {
            return (TclUtil.CreatePair("Progress", this.progress));
        }
        else if (attr.equals("progressmessage"))
        {
            return (TclUtil.CreatePair("ProgressMessage", this.progressMessage));
        }
        throw TclUtil.UnknownAttribute(this.tclName, attr);
    }
    /**
     * Uses only the first reference in args, with negative indexes treated as 0. The UE info
     * configuration and tags are returned as this script's own objects, so changes made through
     * those handles apply to this script.
     */
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> args) throws TclException
    {
        TclUtil.DisplayTrace(args);
        TclJavaObjectRef jorDetails = args.get(0);
        String name = jorDetails.name.toLowerCase();
        int index = (jorDetails.index <= 0 ? 0 : jorDetails.index);

        if (name.equals("parameters"))
        {
            return new ParametersTclAccess(parameters2);
        }
        else if (name.equals("ueinfoconfig"))
        {
            return (this.ueInfoItemsConfig);
        }
        else if (name.equals("ueinfocriterion"))
        {
            return (TclUtil.GetChild("UeInfoCriterion", index, criteria));
        }
        else if (name.equals("vwtagsinfo"))
        {
            return (this.vwTags);
        }
        throw TclUtil.UnknownChild(this.tclName, name);
    }
    /**
     * Only the attributes listed here can be written; read-only ones such as State, Type or
     * Progress throw UnknownWritableAttribute. Library, version, linked and associatedphys are
     * stored without range checks.
     */
    @Override
    public void setAttribute(TclJavaObjectRef tclo, TclObject value) throws TclException
    {
        String attr = tclo.name.toLowerCase();
        if (attr.equals("name"))
        {
            String str = value.toString();
            // An empty name is stored without validation; non-empty names go through
            // RepositoryItemInfo.IsValidName rather than IsNameValid.
            if (str.length() > 0)
            {
                String errorMsg = RepositoryItemInfo.IsValidName(str);
                if (errorMsg != null)
                    throw TclUtil.GenericException(errorMsg);
            }
            this.name = str; 
        }
        else if (attr.equals("description"))
        {
            String str = value.toString();
            String errorMsg = RepositoryItemInfo.IsValidDescription(str);
            if (errorMsg != null)
                throw TclUtil.GenericException(errorMsg);
            this.description = str; 
        }
        else if (attr.equals("visionworksintentoftest"))
        {
        	this.intentOfTest = TclUtil.CheckRangeByValue(attr, value.toString(), INTENT_OF_TESTS); 
        }
        else if (attr.equals("keywords"))
        {
            String script = value.toString().trim();
            // Splitting on single spaces leaves empty tokens for runs of spaces, which the loop
            // drops: "  a  b " becomes ["a", "b"].
            String[] tok_keywords = script.split(" ");
            Vector<String> kw = new Vector<String>();
            for (String s : tok_keywords) 
            {
            	s = s.trim();
            	if (s.length() > 0) kw.add(s);
            }
            String errorMsg = RepositoryItemInfo.IsValidKeywords(kw);
            if (errorMsg != null)
                throw TclUtil.GenericException(errorMsg);
            this.keywords = kw;
        }
        else if (attr.equals("library"))
        {
            this.repository = TclUtil.ParseInt(value);
        }
        else if (attr.equals("version"))
        {
            this.version = value.toString();
        }
        else if (attr.equals("linked"))
        {
            this.linked = TclUtil.ParseBoolean(value);
        }
        else if (attr.equals("associatedphys"))
        {
            this.associatedPhys = value.toString().trim();
        }
        else if (attr.equals("abortafters"))
        {
            int v = TclUtil.ParseInt(value);
            if (v < 0 || v > 65535)
                throw TclUtil.InvalidArguments(Strings.GTEandLTE(attr, "0", "65535"));
            abortAfterS = v;
        }
        else if (attr.equals("abortstarttimerafter"))
        {
            // Upper-casing first lets "start" or "init" pass the check against ABORT_STATES, and
            // the upper-case form is what gets stored.
            abortStartTimerAfter = TclUtil.CheckRange("AbortStartTimeAfter", value.toString().toUpperCase(), ABORT_STATES);
        }
        else
            throw TclUtil.UnknownWritableAttribute(this.tclName, attr);
    }
    /**
     * Only UE info criteria can be created; each new one goes to the end of the list, so its index
     * is the previous list size.
     */
    @Override
    public TclAccess create(String type, TclObject... args) throws TclException
    {
        type = type.toLowerCase();
        if (type.equals("ueinfocriterion"))
        {
            UeInfoCriterion uci = new UeInfoCriterion();
            criteria.add(uci);
            return uci;
        }
        throw TclUtil.UncreateableChild(this.tclName, type);
    }
    /**
     * Accepts only the plural name "ueinfocriteria", unlike the singular child name used by create
     * and getChildHandle; a negative index removes the first criterion.
     */
    @Override
    public void deleteChild(TclJavaObjectRef tfr) throws TclException
    {
        int index = (tfr.index <= 0 ? 0 : tfr.index);
        String name = tfr.name.toLowerCase();
        if ("ueinfocriteria".equals(name))
        {
            TclUtil.DeleteListItem(criteria, index, "UeInfoCriterion");
            return;
        }
        throw TclUtil.UndeletableChild(tclName, name);
    }
}
