/*
 * Keeps the settings of one test case instance: its identity and repository placement, descriptive
 * text, filenames, keywords, measurements, criteria lists, and a parameter map whose values are
 * typed parameter objects. Query methods scan that map by value type to derive the ports, DMF
 * keys, test data files, message editors, SUTs and sync points the test uses, and update methods
 * rewrite library numbers and names inside those values. The running state string is stored as
 * given and parsed on demand into sequencer fields. The TclConfigNode overrides expose the fields
 * as Tcl attributes and the criteria, parameters, UE info config and tags as indexed child
 * objects.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.comm.xml.system.XmlWriter;
import com.minobex.sp.product.coast.comm.csv.CsvCriterion;
import com.minobex.sp.product.coast.comm.ueinfo.UeInfoCriterion;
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
import com.minobex.sp.product.coast.testcase.TcDataTuningInfo;
import com.minobex.sp.product.coast.testcase.TcUeInfoItemsInfo;
import com.minobex.sp.product.coast.testcase.meas.TsMeasurements;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerItem;
import com.minobex.sp.product.coast.testcase.sequencer.SequencerItemTclParser;
import com.minobex.sp.product.coast.testcase.sequencer.SyncPointSItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Holds information of what's inside a C-TCL file.
 * 
 */
public class ScriptInfo extends TclConfigNode
{
	/**
	 * Upper length limits; they are not final, so any code may reassign them at run time.
	 */
	public static int MAX_NAME_LENGTH = 64;
	public static int MAX_DESCRIPTION_LENGTH = 255;
	public static int MAX_FILENAME_LENGTH = 127;

	/**
	 * Sentinel code meaning the instance was altered to match its root but has not been saved.
	 */
	public static final int TC_CHANGED_TO_MATCH_ROOT_BUT_NOT_SAVED = -1;

	/**
	 * Status values held in the code field; SESSION_CHANGED sits apart from the 0 to 4 sequence.
	 */
	public static final int OK = 0;
	public static final int DELETED = 1;
	public static final int CHANGED = 2;
	public static final int ROOT_CHANGED = 3;
	public static final int ROOT_DELETED = 4;

	public static final int SESSION_CHANGED = 99;

	/**
	 * Values for rootRepository when the instance has no root; the repository levels below run
	 * from -3 up to 0.
	 */
	public static final int NO_ROOT = -4;
	
	public static final int REPO_ROOT = -3;
	public static final int REPO_SSE_DERIVED = -2;
	public static final int REPO_USER_ROOT = -1;
	public static final int REPO_USER_GLOBAL = 0;

    /**
     * Display names for the repository levels; the None name pairs with NO_ROOT.
     */
    public static final String NO_ROOT_STR = "None";
    public static final String REPO_ROOT_STR = "Basic";
    public static final String REPO_SSE_DERIVED_STR = "Extended";
    public static final String REPO_USER_ROOT_STR = "Imported";
    public static final String REPO_USER_GLOBAL_STR = "Global";

    /**
     * Listed in the same order as the levels -3 to 0, so level + 3 gives the matching index;
     * REPO_USER_ROOT is -1, -1 + 3 = 2, which yields Imported.
     */
    public static final String[] repoNames = new String[] { REPO_ROOT_STR, REPO_SSE_DERIVED_STR, REPO_USER_ROOT_STR, REPO_USER_GLOBAL_STR };

	/**
	 * Indexed by the STATE_ constants below: STATE_RUNNING is 5 and ALL_STATES[5] is RUNNING;
	 * index 0 is UNINITIALIZED although its constant is STATE_VOID.
	 */
	public static final String[] ALL_STATES = new String[] { "UNINITIALIZED", "INITIALIZED", "STARTING", "STARTED", "PAUSED", "RUNNING",
			"STOPPING", "STOPPED", "INITIALIZING", "CLEANUP" };
	public static final String[] BASIC_STATES = new String[] { "RUNNING", "STOPPED"};
	
	public static final int STATE_VOID = 0;
	public static final int STATE_INITIALIZED = 1;
	public static final int STATE_STARTING = 2;
	public static final int STATE_STARTED = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_RUNNING = 5;
	public static final int STATE_STOPPING = 6;
	public static final int STATE_STOPPED = 7;
	public static final int STATE_INITIALIZING = 8;
	public static final int STATE_CLEANUP = 9;

	/**
	 * Sequencer sub-states; GetSequencerState returns VOID or RUNNING itself, and otherwise
	 * whatever text follows the last colon of the state string.
	 */
	public static final String SEQ_STATE_NA = "VOID";
    public static final String SEQ_STATE_RUNNING = "RUNNING";
    public static final String SEQ_STATE_PAUSING = "PAUSING";
    public static final String SEQ_STATE_PAUSED = "PAUSED";
    public static final String SEQ_STATE_WAITING = "WAITING";


	/**
	 * Indexed by the ACTIVITY_ constants; ACTIVITY_NONE is 0 and maps to the empty string.
	 */
	public static final String[] BASIC_ACTIVITIES = new String[] {"", "Init", "Start", "Stop", "Cleanup"};
	public static final int ACTIVITY_NONE = 0;
	public static final int ACTIVITY_INIT = 1;
	public static final int ACTIVITY_START = 2;
	public static final int ACTIVITY_STOP = 3;
    public static final int ACTIVITY_CLEANUP = 4;

	// The Intent of Test categories
	public static final NVPair[] INTENT_OF_TESTS = new NVPair[] { 
			new NVPair("<use test default>", ""),
			new NVPair("Data", "Data"), new NVPair("Enterprise", "Enterprise"), new NVPair("VoLTE", "VoLTE"),
			new NVPair("SMS-MMS", "SMS-MMS"), new NVPair("Network-Latency", "Network-Latency"), new NVPair("OTT-Apps", "OTT-Apps"),
			new NVPair("OTT-Video", "OTT-Video"), new NVPair("NB-IOT", "NB-IOT"), new NVPair("Emerg-Svcs", "Emerg-Svcs"),
			new NVPair("INTERCARRIER", "INTERCARRIER"), new NVPair("Video-Streaming", "Video-Streaming"), new NVPair("Voice-EPS", "Voice-EPS"),
			new NVPair("VoNR", "VoNR"), new NVPair("Conference", "Conference") };

	/**
	 * Accepted values for abortStartTimerAfter; setAttribute uppercases its input before checking
	 * it against this list.
	 */
	public static final String[] ABORT_STATES = new String[] {"INIT", "START" };

	
	/**
	 * Stays -1 until a caller assigns it or setRepositoryItemFields copies it from a repository
	 * item.
	 */
	private int id;

	/**
	 * Holds one of the status constants such as OK or CHANGED; the default is OK.
	 */
	private int code;
	protected String name;
	
	/**
	 * The first entry is the primary filename that getFilename returns and setFilename replaces.
	 */
	private Vector<String> filenames;

	private String description;

	/**
	 * Read as seconds since the epoch: the Tcl getters multiply it by 1000 to build the
	 * LastSavedDate.
	 */
	private int saveLevel;

	private Vector<String> keywords;

	private Vector<ScriptMeasurement> measurements;
	
	private Vector<String> customStates;

	/**
	 * repository is the level this instance is stored at; rootRepository is its root's level, or
	 * NO_ROOT when it has none.
	 */
	private int repository;
	private int rootRepository;

	protected String rootName;
	
	private String version;
	
	private String features;
	private String md;
	/**
	 * May be null; both copy paths make a new map only when the source has one.
	 */
	private HashMap dynamicVars;
	private String className;

	private LauncherInterface launcher;
	
	/**
	 * Parameter name mapped to its value; values of types such as P_TestNode, P_DMF or P_SUT are
	 * found by instanceof scans, and keys such as Sessions or CommandSequence are read directly.
	 */
	private Map p2Parameters;

	private String errors;

	/**
	 * Space-separated port names, for example "eth0 wlan1"; the setters trim it, and the eth/wlan
	 * getters filter it by substring.
	 */
	protected String associatedPhys;
	protected boolean linked;
	
	/**
	 * Public run state; a value starting with "RUNNING:" is reported to Tcl as RUNNING, and its
	 * tail is parsed for the sequencer command index, count and sub-state.
	 */
	public String state;
	
	public int progress;
    public String progressMessage;
	
	/**
	 * Set and read only through its accessors here; neither the copy constructor nor copyFrom ever
	 * clears it.
	 */
	protected String encodedDiagram;

	protected TcUeInfoItemsInfo ueInfoItemsConfig = new TcUeInfoItemsInfo();	// UE Info Monitoring

	private TcDataTuningInfo dataTuningConfig = new TcDataTuningInfo();	
	
	/**
	 * Child objects added by create and listed to Tcl as CsvCriterion0, CsvCriterion1 and so on,
	 * in list order.
	 */
	protected List<CsvCriterion> csvCriteria = new ArrayList();
	
	public CsvCriterion.CsvStatus csvStatus = CsvCriterion.CsvStatus.NA;

	protected List<UeInfoCriterion> ueInfoCriteria = new ArrayList();
	/**
	 * While NA, getAllAttributes leaves out the UeInfoCriteriaStatus attribute.
	 */
	public UeInfoCriterion.PfStatus pfStatus = UeInfoCriterion.PfStatus.NA;
	
	protected String intentOfTest;
	
	protected VwTagsInfo vwTags = new VwTagsInfo();
	
	/**
	 * setAttribute keeps this within 0 to 65535, but setAbortAfterS stores any int.
	 */
	protected int abortAfterS = 0;
	protected String abortStartTimerAfter = ABORT_STATES[1];	// START
	
	/**
	 * The node type name is Tc; with repository REPO_ROOT and rootRepository NO_ROOT, a default
	 * instance is the case that prepareForSave rewrites. encodedDiagram, errors and state start as
	 * null.
	 */
	public ScriptInfo()
	{
		super("Tc");
		id = -1;
		code = OK;
		name = "";
		description = "";
		filenames = new Vector<String>();
		saveLevel = 0;
		keywords = new Vector<String>();
		measurements = new Vector();
		repository = ScriptInfo.REPO_ROOT;
		rootRepository = ScriptInfo.NO_ROOT;
		rootName = "";
		version = "1.0";
		features = "";
		dynamicVars = null;
		customStates = new Vector<String>();
		md = null;
		className = null;
		launcher = null;
		p2Parameters = new HashMap();
		linked = false;
		associatedPhys = "";
		intentOfTest = "";
	}

	/**
	 * Runs the default constructor first, then sets the given fields through setters, which trim
	 * the name and throw NullPointerException for a null name, filename or description.
	 */
	public ScriptInfo(int id, String name, String filename, String description)
	{
		this();
		this.id = id;
		code = OK;
		setName(name);
		setFilename(filename);
		setDescription(description);
		saveLevel = 0;
		keywords = new Vector<String>();
		measurements = new Vector<ScriptMeasurement>();
		customStates = new Vector<String>();
		md = null;
		features = "";
		className = null;
		launcher = null;
		p2Parameters = new HashMap();
		linked = false;
		associatedPhys = "";
		intentOfTest = "";
	}

	/**
	 * Does not chain to this(), so every field comes from rhs except errors, state, progress and
	 * the statuses. The four vectors are new but hold the same elements, the two criteria lists
	 * are filled with copies, and ueInfoItemsConfig and dataTuningConfig become the same objects
	 * as in rhs.
	 */
	public ScriptInfo(ScriptInfo rhs)
	{
		super("Tc");
		id = rhs.id;
		code = rhs.code;
		name = rhs.name;
		filenames = new Vector<String>();
		for (int i = 0; i < rhs.filenames.size(); i++) {
			filenames.add(rhs.filenames.get(i));
		}
		description = rhs.description;
		encodedDiagram = rhs.encodedDiagram;
		saveLevel = rhs.saveLevel;
		keywords = new Vector<String>();
		for (int i = 0; i < rhs.keywords.size(); i++) {
			keywords.add(rhs.keywords.get(i));
		}
		measurements = new Vector<ScriptMeasurement>();
		for (int i = 0; i < rhs.measurements.size(); i++) {
			measurements.add(rhs.measurements.get(i));
		}
		customStates = new Vector<String>();
		for (int i = 0; i < rhs.customStates.size(); i++) {
			customStates.add(rhs.customStates.get(i));
		}
		repository = rhs.repository;
		rootRepository = rhs.rootRepository;
		rootName = rhs.rootName;

		version = rhs.version;
		features = rhs.features;
		md = rhs.md;
		if(rhs.dynamicVars != null) dynamicVars = new HashMap(rhs.dynamicVars);
		className = rhs.className;
		launcher = rhs.launcher;
		p2Parameters = new HashMap();
		p2Parameters.putAll(rhs.p2Parameters);
		linked = rhs.linked;
		associatedPhys = rhs.associatedPhys;
		ueInfoItemsConfig = rhs.ueInfoItemsConfig;
		
		dataTuningConfig = rhs.dataTuningConfig;
		
		// csvCriteria and ueInfoCriteria start empty from their initializers, so these loops leave
		// exactly one copy per source criterion.
		for(int i = 0; i < rhs.csvCriteria.size(); i++) csvCriteria.add(new CsvCriterion(rhs.csvCriteria.get(i)));
		
		for(int i = 0; i < rhs.ueInfoCriteria.size(); i++) ueInfoCriteria.add(new UeInfoCriterion(rhs.ueInfoCriteria.get(i)));

		intentOfTest = rhs.intentOfTest;
		
		vwTags.copyFrom(rhs.vwTags);
		
		abortAfterS = rhs.abortAfterS;
		abortStartTimerAfter = rhs.abortStartTimerAfter;
	}
	
	/**
	 * Shallow form: the parameter map entries are copied, but the parameter values are shared.
	 */
	public void copyFrom(final ScriptInfo rhs){
		copyFrom(rhs, false);
	}
	
	/**
	 * Unlike the copy constructor, this shares rhs's measurements, filenames and customStates
	 * vectors and copies only keywords into a new vector. The config objects and vwTags are filled
	 * through their own copyFrom. The criteria lists, statuses and run state are left as they
	 * were. With isDeep, each parameter value is copied through MsgFlowXml.copyValue.
	 */
	public void copyFrom(final ScriptInfo rhs, boolean isDeep) {
		this.id = rhs.id;
		this.code = rhs.code;
		this.name = rhs.name;
		this.description = rhs.description;
		this.measurements = rhs.measurements;
		this.filenames = rhs.filenames;
		this.saveLevel = rhs.saveLevel;
		this.keywords = new Vector<String>(rhs.keywords);
		this.repository = rhs.repository;
		this.rootRepository = rhs.rootRepository;
		this.rootName = rhs.rootName;
		this.version = rhs.version;
		this.features = rhs.features;
		this.customStates = rhs.customStates; 
		this.md = rhs.md;
		// Cleared first so that a null map in rhs also clears this one.
		this.dynamicVars = null;
		if(rhs.dynamicVars != null) this.dynamicVars = new HashMap(rhs.dynamicVars);

		this.className = rhs.className;
		this.launcher = rhs.launcher;
		if (isDeep) {
			this.p2Parameters = new HashMap();
			for(Object o: rhs.p2Parameters.entrySet()) {
				Map.Entry e = (Map.Entry)o;
				this.p2Parameters.put(e.getKey(), MsgFlowXml.copyValue(e.getValue()));
			}
		}
		else {
			// When both instances hold the same map, clear() would empty rhs's map before putAll
			// could read it, so a new map is built from it in that case.
			if (this.p2Parameters == rhs.p2Parameters)
				this.p2Parameters = new HashMap(rhs.p2Parameters);
			else {
				// Refills the existing map in place, so any holder of this map's reference sees
				// the new entries.
				this.p2Parameters.clear();
				this.p2Parameters.putAll(rhs.p2Parameters);
			}
		}
		this.linked = rhs.linked;
		this.associatedPhys = rhs.associatedPhys;
		this.ueInfoItemsConfig.copyFrom(rhs.ueInfoItemsConfig);
		
		this.dataTuningConfig.copyFrom(rhs.dataTuningConfig);

		this.intentOfTest = rhs.intentOfTest;
		
		this.vwTags.copyFrom(rhs.vwTags);
		
		this.abortAfterS = rhs.abortAfterS;
		this.abortStartTimerAfter = rhs.abortStartTimerAfter;
	}

	/**
	 * A root-level instance with no root yet takes its own name as its root. For example, name Foo
	 * with REPO_ROOT/NO_ROOT becomes rootRepository REPO_ROOT, rootName Foo and name empty. Once
	 * rootRepository is set, later calls change nothing.
	 */
	public final void prepareForSave()
	{
		if (NO_ROOT == rootRepository && REPO_ROOT == repository)	// Root is not specified AND this TC is at the lowest level repo
		{
			rootRepository = repository;	// treat full name in name as the root name
			rootName = name;
			name = "";
		}
	}
	
	public boolean isNetworkHost()	{ return "Network Host".equals(rootName); }
	
	/**
	 * Falls back through several parameter keys and then to 1; see GetNumOfSessions.
	 */
	public final Long getNumOfSessions() {
		return GetNumOfSessions(p2Parameters);
	}

	public final int getId()
	{
		return id;
	}

	public final int getCode()
	{
		return code;
	}

	public final String getName()
	{
		return name;
	}

	public final String getDescription()
	{
		return description;
	}

	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException when no filename has been set.
	 */
	public final String getFilename()
	{
		return filenames.get(0).toString();
	}
	
	/**
	 * Returns the live vector, so caller changes alter this instance.
	 */
	public final Vector getFilenames()
	{
		return filenames;
	}
	
	public final int getSaveLevel()
	{
		return saveLevel;
	}

	public final Vector getKeywords()
	{
		return keywords;
	}

	public final Vector getMeasurements()
	{
		return measurements;
	}

	public final int getRepository()
	{
		return repository;
	}
	
	public final String getRootName()
	{
		return rootName;
	}
	
	public final int getRootRepository()
	{
		return rootRepository;
	}

	public final String getVersion()
	{
		return version;
	}
	
	public final String getFeatures()
	{
		return features;
	}
	
	public final Vector getCustomStates()
	{
		return customStates;
	}
	
	public final String getMd()
	{
		return md;
	}

	public final HashMap getDynamicVars()
	{
		return dynamicVars;
	}
	
	public final String getClassName()
	{
		return className;
	}

	public final LauncherInterface getLauncher()
	{
		return launcher;
	}
	
	public final Map getP2Parameters()
	{
		return p2Parameters;
	}
	
	public final String getErrors()
	{
		return errors;
	}
	
	public final boolean isLinked()
	{
		return linked;
	}
	
	public final String getAssociatedPhysString()
	{
		return associatedPhys;
	}
	
	/**
	 * Any value shorter than two characters gives an empty array; otherwise the value is split on
	 * single spaces, so "eth0 wlan1" yields eth0 and wlan1.
	 */
	public final String[] getAssociatedPhys()
	{
		if (associatedPhys.length() < 2) return new String[0]; 
		return associatedPhys.trim().split(" ");
	}
	
	/**
	 * Strips every wlanN token before splitting on runs of spaces: "eth0 wlan1 eth2" becomes "eth0
	 * eth2", then eth0 and eth2. Without wlan, the value is split on single spaces; without eth,
	 * the result is empty.
	 */
	public final String[] getAssociatedEths()
	{
		if (associatedPhys.length() < 2 || !associatedPhys.contains("eth")) return new String[0]; 
		if (associatedPhys.contains("wlan")) 
		    return associatedPhys.trim().replaceAll("wlan[0-9]*", "").trim().split("[ ]+"); 
        else
            return associatedPhys.trim().split(" "); 
		
	}

	/**
	 * Mirror of getAssociatedEths: "eth0 wlan1" loses eth0, trims to "wlan1", and yields that
	 * single entry.
	 */
	public final String[] getAssociatedWlans()
	{
		if (associatedPhys.length() < 2 || !associatedPhys.contains("wlan")) return new String[0]; 
		if (associatedPhys.contains("eth")) 
		    return associatedPhys.trim().replaceAll("eth[0-9]*", "").trim().split("[ ]+"); 
        else
            return associatedPhys.trim().split(" "); 
	}

    public final String getEncodedDiagram()
    {
        return encodedDiagram;
    }

    public final TcUeInfoItemsInfo getUeInfoItemsConfig()
	{
		return ueInfoItemsConfig;
	}

	public final TcDataTuningInfo getDataTuningConfig()
	{
		return dataTuningConfig;
	}
    
    public List<CsvCriterion> getCsvCriteria() { return csvCriteria; }
	
	public List<UeInfoCriterion> getCriteria() { return ueInfoCriteria; }
	
	public final String getIntentOfTest()
	{
		return intentOfTest;
	}
	
	public final VwTagsInfo getVwTags()
	{
		return vwTags;
	}
	
	
	public final int getAbortAfterS()
	{
		return abortAfterS;
	}

	public final String getAbortStartTimerAfter()
	{
		return abortStartTimerAfter;
	}

	/**
	 * The linked test comes first, so a linked instance shows only its root. Name A with root B
	 * gives "A [B]/ ", an empty root gives "A", and an empty name gives "[B]".
	 */
	public String toString()
	{
		if (linked) {
			return " [" + rootName + "]";
		}
		else if (rootName == null || rootName.length() == 0) {
		    return name;
		}
		else if (name.length() == 0) {
			return "[" + rootName + "]";
		}
		return name + " [" + rootName + "]/ ";
	}

	/**
	 * Packs the repository-facing fields into an item: features go into meta1 and className into
	 * meta2. The Tcl code uses it only to format the keywords.
	 */
	public final RepositoryItemInfo getRepositoryItem()
	{
		RepositoryItemInfo item = new RepositoryItemInfo(id, 3, repository, name, description);
		item.setKeywords(keywords);
		item.setSaveLevel(saveLevel);
		item.setVersion(version);
		item.setMeta1(features);
		item.setMeta2(className);
		return item;
	}
	
	/**
	 * Reverse of getRepositoryItem: repository comes from the item's uid. A null meta1 leaves
	 * features unchanged, while className takes meta2 even when it is null. The keywords vector is
	 * taken by reference.
	 */
	public final void setRepositoryItemFields(RepositoryItemInfo item)
	{
		name = item.getName();
		id = item.getId();
		description = item.getDescription();
		keywords = item.getKeywords();
		saveLevel = item.getSaveLevel();
		repository = item.getUid();
		version = item.getVersion();
		if (item.getMeta1() != null) {
			features = item.getMeta1();
		}
		className = item.getMeta2();
	}
	
	public final void setId(int id)
	{
		this.id = id;
	}

	public final void setCode(int code)
	{
		this.code = code;
	}

	public final void setName(String name)
	{
		if (name == null)
			throw new NullPointerException("name is null");
		else
			this.name = name.trim();
	}

	/**
	 * Only the first slot is replaced or, on an empty list, added; any later filenames stay in
	 * place.
	 */
	public final void setFilename(String filename)
	{
		if (filename == null)
			throw new NullPointerException("filename is null");
		if (0 >= filenames.size())
			filenames.add(filename);
		else
			filenames.set(0, filename);
	}
	
	/**
	 * Stores the caller's vector itself, not a copy.
	 */
	public final void setFilenames(Vector<String> filenames)
	{
		if (filenames == null)
			throw new NullPointerException("filenames is null");
		
		this.filenames = filenames;
	}

	public final void setDescription(String description)
	{
		if (description == null)
			throw new NullPointerException("description is null");
		else
			this.description = description;
	}

	public final void setSaveLevel(int saveLevel)
	{
		this.saveLevel = saveLevel;
	}

	public final void setKeywords(Vector<String> keywords)
	{
		if (keywords == null)
			throw new NullPointerException("keywords is null");
		else
			this.keywords = keywords;
	}

	public final void setMeasurements(Vector<ScriptMeasurement> measurements)
	{
		if (measurements == null)
			throw new NullPointerException("measurements is null");
		else
			this.measurements = measurements;
	}

	public final void setRepository(int repository)
	{
		this.repository = repository;
	}
	
	public final void setRootRepository(int repository)
	{
		this.rootRepository = repository;
	}
	
	public final void setRootName(String rootName)
	{
		if (rootName == null)
			throw new NullPointerException("root name is null");
		else
			this.rootName = rootName;
	}

	public final void setVersion(String version)
	{
		if (version == null)
			throw new NullPointerException("version is null");
		else
			this.version = version;
	}

	public final void setFeatures(String features)
	{
		if (features == null)
			throw new NullPointerException("features is null");
		else
			this.features = features;
	}

	public final void setCustomStates(Vector<String> customStates)
	{
		if (customStates == null)
			throw new NullPointerException("custom states is null");
		else
			this.customStates = customStates;
	}

	public final void setMd(String md)
	{
		this.md = md;
	}
	
	public final void setDynamicVars(HashMap dynamicVars)
	{
		this.dynamicVars = dynamicVars;
	}

	public final void setClassName(String className)
	{
		this.className = className;
	}

	public final void setLauncher(LauncherInterface launcher)
	{
		this.launcher = launcher;
	}
	
	public final void setP2Parameters(Map p2Parameters)
	{
		this.p2Parameters = p2Parameters;
	}

	public final void setErrors(String errors)
	{
		this.errors = errors;
	}

	public final void setLinked(boolean linked)
	{
		this.linked = linked;
	}
	
	/**
	 * Calls trim on its argument, so a null argument throws NullPointerException.
	 */
	public final void setAssociatedPhys(String ports)
	{
		this.associatedPhys = ports.trim();
	}
	
	/**
	 * Joins the ports with single spaces and trims the trailing one; an empty array gives the
	 * empty string.
	 */
	public final void setAssociatedPhys(String[] ports)
	{
		this.associatedPhys = "";
		for (int i = 0; i < ports.length; i++)
		{
			associatedPhys += ports[i] + " ";
		}
		associatedPhys = associatedPhys.trim();
	}
	
    public final void setEncodedDiagram(String encodedDiagram)
    {
        this.encodedDiagram = encodedDiagram;
    }

    public final void setIntentOfTest(String intentOfTest)
	{
		this.intentOfTest = intentOfTest;
	}
	
	public final void setAbortAfterS(int abortAfterS)
	{
		this.abortAfterS = abortAfterS;
	}	

	public final void setAbortStartTimerAfter(String abortStartTimerAfter)
	{
		this.abortStartTimerAfter = abortStartTimerAfter;
	}
	

	/**
	 * A non-empty rootName wins. Otherwise an instance without a root reports its own name. In the
	 * last case it returns the empty or null rootName, since the first test already ruled out a
	 * non-empty one.
	 */
	public final String getType()
	{
		if(rootName != null && rootName.length() > 0) {
			return rootName;
		} 
		if (rootRepository == NO_ROOT) {
			return name;
		} 
		else return rootName;
	}

	/**
	 * The TreeSet sorts and removes duplicates across the three sources. Each getter adds the
	 * __none__ placeholder when it finds nothing, and that placeholder is removed here, so an
	 * instance with no ports gives an empty list.
	 */
	public final List<String> getUsedPhys()
	{
		Set<String> physList = new TreeSet<String>();
		
		physList.addAll(getUsedEths(false));
		physList.addAll(getUsedWlans(true));
		physList.addAll(getUsedWwans());
		physList.remove("__none__");
		
		return new ArrayList<String>(physList);
	}

	/**
	 * Map keys remove duplicates, and HashMap leaves the order unspecified. A forced interface is
	 * added under its raw name. The node interface is added raw or through
	 * TsPhyInfo.GetPhysicalName, depending on rawPortNames. Ports from associatedPhys are added
	 * last.
	 */
	public final List<String> getUsedEths(boolean rawPortNames)
	{
		Map<String, String> usedEths = new HashMap<String, String>();
		
		for(Object o : p2Parameters.values())
		{
			String nic = null;
			
			if (o instanceof P_TestNode)
			{
				final P_TestNode msg = (P_TestNode)o;				
				
				nic = msg.nodeInterface;
				
				// forcedEthInterface must be non-null here, since its length is read without a
				// null check.
				if (msg.forcedEthInterface.length() > 0) 
				{
				    usedEths.put(msg.forcedEthInterface, msg.forcedEthInterface);
				}
			}
			
			if(nic != null)
			{
				if(rawPortNames) usedEths.put(nic, nic);
				else usedEths.put(TsPhyInfo.GetPhysicalName(nic), nic);
			}
		}
		
		String [] uEths = getAssociatedEths();
		for(int i = 0; i < uEths.length; i++) usedEths.put(uEths[i], uEths[i]);		
		
		// The __none__ placeholder keeps the result non-empty; getUsedPhys removes it again.
		if(usedEths.size() == 0) usedEths.put("__none__", "__none__");
		
		return new ArrayList<String>(usedEths.keySet());
	}

	/**
	 * Collects the name of every P_WirelessNode value, or only __none__ when there are none.
	 */
	public final List<String> getUsedWwans()
	{
		Map<String, String> usedWwans = new HashMap<String, String>();
		
		for(Object o : p2Parameters.values()) {
			String wwan = null;
			
			if(o instanceof P_WirelessNode) {
				final P_WirelessNode msg = (P_WirelessNode)o;				
				wwan = msg.name;
			}
			
			if(wwan != null)
			{
				usedWwans.put(wwan, wwan);
			}
		}
		
		if(usedWwans.size() == 0) usedWwans.put("__none__", "__none__");
		
		return new ArrayList<String>(usedWwans.keySet());
	}

	/**
	 * Each WifiConfig id becomes a port name, so id 2 gives wlan2. Ports from associatedPhys are
	 * added only when includeWlanPhys is set.
	 */
	public final List<String> getUsedWlans(boolean includeWlanPhys)
	{
		Map<String, String> usedWlans = new HashMap<String, String>();

		for(Object x : p2Parameters.values())

		{
			Object o = null;

			if((o = x) instanceof P_WifiNode)
			{
				final P_WifiNode msg = (P_WifiNode)o;				

				for(Iterator iter = msg.list.iterator(); iter.hasNext(); )
				{
					final P_WifiNode.WifiConfig cfg = (P_WifiNode.WifiConfig)iter.next();
					final String wlanId = "wlan" + cfg.id;
					usedWlans.put(wlanId, wlanId);
				}
			}
		}

		if(includeWlanPhys)
		{
			String [] uWlans = getAssociatedWlans();
			for(int i = 0; i < uWlans.length; i++) usedWlans.put(uWlans[i], uWlans[i]);			
		}

		if(usedWlans.size() == 0) usedWlans.put("__none__", "__none__");

		return new ArrayList<String>(usedWlans.keySet());
	}

	/**
	 * The TreeMap returns the interfaces sorted and unique. Unlike the getUsed methods, an empty
	 * result stays empty, with no placeholder.
	 */
	public final List<String> getTestNodePorts()
	{
		Map<String, String> usedNics = new TreeMap<String, String>();

		for(Object x : p2Parameters.values())
		{
			Object o = null;

			if((o = x) instanceof P_TestNode)
			{
				final P_TestNode msg = (P_TestNode)o;				

				// A test node with a null or empty interface is reported as "???v4" or "???v6". It
				// counts as v6 unless its ip parses as IPv4.
				if(msg.nodeInterface == null || msg.nodeInterface.length() == 0)
				{
					if(msg.ip != null && IpAddressUtil.IsIPv4Address(msg.ip)) usedNics.put("???v4", "???v4");
					else usedNics.put("???v6", "???v6");
				}
				else
				{
					usedNics.put(msg.nodeInterface, msg.nodeInterface);
				}
			}
		}	

		return new ArrayList<String>(usedNics.keySet());
	}

	/**
	 * Only test nodes with ethStats and an interface longer than three characters count. Every
	 * "v6" is removed, then the text is cut at the first underscore past position 0, so "eth1v6_3"
	 * becomes "eth1_3" and then "eth1".
	 */
	public final List<String> getEthStatPorts()
	{
		Map<String, String> usedPorts = new TreeMap<String, String>();

		for(Object x : p2Parameters.values())
		{
			Object o = null;
			P_TestNode msg = null;

			if((o = x) instanceof P_TestNode  && (msg = (P_TestNode)o).ethStats)
			{
				if(msg.nodeInterface != null && msg.nodeInterface.length() > 3)
				{
					String port = msg.nodeInterface.replace("v6", "");

					int pos = port.indexOf("_");
					if(pos > 0) port = port.substring(0, pos);
					usedPorts.put(port, port);
				}
			}
		}	
		return new ArrayList<String>(usedPorts.keySet());
	}
	
	/**
	 * Appends to the caller's list and passes each port without its first three characters, so
	 * eth1 gives 1.
	 */
	public final void getEthStatMeasurements(List<ScriptMeasurement> measurements)
	{
		for(String port : getEthStatPorts())
		{
			TsMeasurements.AddEthMeasurements(measurements, port.substring(3));
		}
	}

	/**
	 * 
	 * @return A NON-NULL error message if overlapping IP address ranges are in the param msgs, else a null
	 */
	public final String findDuplicatePhys(Map msgs)
	{
		// Parallel lists per interface key: entry i of a labels list describes entry i of the
		// ranges list. Only Ethernet test nodes whose non-empty IP converts are checked, and the
		// first overlap found ends the scan.
		Map<String, List<IpAddressUtil.Range>> ranges = new HashMap();
		Map<String, List<String>> labels = new HashMap();
		for (Object o : msgs.entrySet())
		{
			Map.Entry e = (Map.Entry)o;
			Object x = null;

			if(( x = e.getValue()) instanceof P_TestNode)
			{
				P_TestNode tn = (P_TestNode)x;
				// Buffer that ConvertIP fills; when it returns false, the node is skipped.
				final int[] ipa = new int[8];
				if (tn.isEth() && tn.ip != null && tn.ip.length() > 0 && IpAddressUtil.ConvertIP(tn.ip, ipa))
				{
					String key = tn.nodeInterface;
					// With a VLAN the key becomes, for example, "eth1-Vlan=100", so ranges on
					// different VLANs of one port are never compared.
					if(tn.vlanId > 0) key += "-Vlan=" + tn.vlanId;
					IpAddressUtil.Range r = new IpAddressUtil.Range(ipa, tn.getNumberOfIpAddresses());
					// Produces text such as "TN1 with starting IP <ip> and 4*2 nodes"; the
					// multiplier appears only when it exceeds 1.
					String label = e.getKey() + " with starting IP " + tn.ip + " and " + tn.numLinksOrNodes;
					if(tn.linkMultiplier > 1) label += "*" + tn.linkMultiplier;
					label += " nodes";

					List<String> labels_of_one_nic = labels.get(key);
					List<IpAddressUtil.Range> ranges_of_one_nic = null;
					// The new range is compared before it is added, so it is never checked against
					// itself. The first range on a key creates both lists.
					if (null != (ranges_of_one_nic = ranges.get(key)))
					{
						for (int i = 0; i < ranges_of_one_nic.size(); i++) {
							if (r.intersects(ranges_of_one_nic.get(i))) {
								String msg = "TestNode IP Address range conflict on " + key + ":\n" + label + "\noverlaps with\n" + labels_of_one_nic.get(i);
								return msg;										
							}
						}
					}
					else
					{
						ranges_of_one_nic = new ArrayList<IpAddressUtil.Range>();
						ranges.put(key, ranges_of_one_nic);
						labels_of_one_nic = new ArrayList<String>();
						labels.put(key, labels_of_one_nic);
					}
					ranges_of_one_nic.add(r);
					labels_of_one_nic.add(label);
				}
			}
		}
		return null;
	}
	
	/**
	 * Every pair of every P_DMF value gives one key, and duplicates are kept.
	 */
	public final DmfKey [] getDMFs()
	{
		ArrayList l = new ArrayList();
		GetDMFs(p2Parameters, l);
		return (DmfKey[])l.toArray(new DmfKey[0]);
	}

	public final DmfKey [] getTestDataFiles()
	{
		ArrayList l = new ArrayList();
		GetTDFs(p2Parameters, l);
		return (DmfKey[])l.toArray(new DmfKey[0]);
	}

	public final DmfKey [] getMsgEditors()
	{
		ArrayList l = new ArrayList();
		GetMsgEditors(p2Parameters, l);
		return (DmfKey[])l.toArray(new DmfKey[0]);
	}

	/**
	 * The TreeSet returns the SUT names sorted and without duplicates.
	 */
	public final List<String> getUsedSuts()
	{
		Set set = new TreeSet();
		GetSUTs(p2Parameters, set);
		return new ArrayList<String>(set);
	}

	/**
	 * Parses the CommandSequence parameter and returns the ids of its sync points, unique, in
	 * HashSet order. Without that parameter the list is empty. Any exception is printed, and the
	 * ids gathered before it are still returned.
	 */
	public final List<String> getSyncPoints()
	{
		List<String> s = new ArrayList<String>();
		String commandSequence;
		if(null != (commandSequence = DataUtil.GetString(p2Parameters.get("CommandSequence"))))
		{
			Set<String> syncPoints = new HashSet<String>();
			try {
				SequencerItemTclParser parser = new SequencerItemTclParser(commandSequence);
				for (Iterator it = parser.parse().iterator(); it.hasNext(); )
				{
					SequencerItem item = (SequencerItem)it.next();
					if (item.type == SequencerItem.Type.SyncPoint) {
						SyncPointSItem spsi = (SyncPointSItem)item;
						syncPoints.add(String.valueOf(spsi.getId()));
					}
				}
			}
			catch(Exception e) { e.printStackTrace(); }
			s.addAll(syncPoints);
		}
		return s;
	}
	
	/**
	 * Every DMF pair for which LibraryInfo.IsSSE is false is replaced by a pair in library lib,
	 * renamed through nameMap or keeping its name when unmapped. This covers list entries,
	 * mainflows and subflows alike. The P_DMF values are changed in place.
	 */
	public final void updateDMFsLibrary(int lib, HashMap<String, String> nameMap)
	{
		for(Object o : p2Parameters.entrySet())
		{
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_DMF)
			{
				P_DMF t = (P_DMF)e.getValue();

				for(int i = 0; i < t.list.length; i++)
				{
					if(!LibraryInfo.IsSSE(t.list[i].library))
					{
						String name = nameMap.get(t.list[i].name);
						if(name == null) name = t.list[i].name;
						t.list[i] = new P_DMF.Pair(lib, name, t.list[i].protocol);
					}
				}

				if(t.aData != null)
				{
					for(int i = 0; i < t.aData.length; i++)
					{
						P_DMF.Pair mainflow = t.aData[i].mainflow;
						P_DMF.Row [] rows = t.aData[i].rows;

						if(mainflow != null && !LibraryInfo.IsSSE(mainflow.library))
						{
							String name = nameMap.get(mainflow.name);
							if(name == null) name = mainflow.name;
							mainflow = new P_DMF.Pair(lib, name, mainflow.protocol);
						}

						P_DMF.Pair [] subflows = t.aData[i].subflows;

						if(subflows != null)
						{
							for(int j = 0; j < subflows.length; j++)
							{
								if(!LibraryInfo.IsSSE(subflows[j].library))
								{
									String name = nameMap.get(subflows[j].name);
									if(name == null) name = subflows[j].name;
									subflows[j] = new P_DMF.Pair(lib, name, subflows[j].protocol);
								}
							}
						}

						// The AData constructor takes only the flows and rows, so mixType, rate
						// and startPaused are carried over from the entry being replaced.
						P_DMF.AData oldData = t.aData[i];
						t.aData[i] = new P_DMF.AData(mainflow, subflows, rows);

						if(oldData != null)
						{
							t.aData[i].mixType = oldData.mixType;
							t.aData[i].rate = oldData.rate;
							t.aData[i].startPaused = oldData.startPaused;
						}
					}
				}
			}
		}
	}

	/**
	 * Entry.setValue replaces values without changing the map's structure, so doing it during the
	 * iteration is allowed.
	 */
	public final void updateTDFsLibrary(int lib, HashMap<String, String> nameMap)
	{
		for(Object o : p2Parameters.entrySet())
		{
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_TestDataFile)
			{
				P_TestDataFile t = (P_TestDataFile)e.getValue();

				if(!LibraryInfo.IsSSE(t.library))
				{
					String name = nameMap.get(t.filename);
					if(name != null) e.setValue(new P_TestDataFile(lib, name));
					else e.setValue(new P_TestDataFile(lib, t.filename));
				}
			}
		}
	}

	/**
	 * Unlike the DMF and test data file updates, every message editor moves to lib without an
	 * IsSSE test; a name changes only when nameMap maps it.
	 */
	public final void updateMEs(int lib, HashMap<String, String> nameMap)
	{
		for(Object o : p2Parameters.entrySet())
		{
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_MessageEditor)
			{
				P_MessageEditor t = (P_MessageEditor)e.getValue();
				t.library = lib;
				String name = nameMap.get(t.name);
				if(name != null) t.name = name;
			}
		}
	}

	/**
	 * SUTs whose names are missing from nameMap are left unchanged.
	 */
	public final void updateSUTs(HashMap<String, String> nameMap)
	{
		for(Object o : p2Parameters.entrySet())
		{
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_SUT)
			{
				P_SUT t = (P_SUT)e.getValue();

				String name = nameMap.get(t.name);
				if(name != null) e.setValue(new P_SUT(name));
			}
		}
	}

	/**
	 * Static so that code holding only a parameter map can collect keys; the instance getters pass
	 * p2Parameters.
	 */
	public static final void GetTDFs(Map p2Parameters, ArrayList<DmfKey> l)
	{
		for(Object o : p2Parameters.entrySet())
		{
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_TestDataFile) {
				P_TestDataFile t = (P_TestDataFile)e.getValue();
				l.add(new DmfKey(t.library, t.filename));
			}
		}
	}

	public static final void GetDMFs(Map p2Parameters, ArrayList<DmfKey> l)
	{
		for(Object o : p2Parameters.entrySet()) {
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_DMF) {
				P_DMF t = (P_DMF)e.getValue();

				for(int j = 0; j < t.list.length; j++) {
					l.add(new DmfKey(t.list[j].library, t.list[j].name));
				}
			}
		}
	}

	public static final void GetMsgEditors(Map p2Parameters, ArrayList<DmfKey> l)
	{
		for(Object o : p2Parameters.entrySet()) {
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_MessageEditor) {
				P_MessageEditor t = (P_MessageEditor)e.getValue();
				// Editors with a null or empty name are skipped.
				if(t.name != null && t.name.length() > 0) l.add(new DmfKey(t.library, t.name));
			}
		}
	}

	public static final void GetSUTs(Map p2Parameters, Set<String> uSutSet)
	{
		for(Object o : p2Parameters.entrySet()) {
			Map.Entry e = (Map.Entry)o;

			if(e.getValue() instanceof P_SUT) {
				P_SUT t = (P_SUT)e.getValue();
				uSutSet.add(t.name);
			}
		}
	}

	/**
	 * Needs a '#' past index 8, meaning after "RUNNING:" plus at least one character.
	 * "RUNNING:3#10:PAUSED" has '#' at 9 and its last colon at 12, so it returns PAUSED.
	 * "RUNNING:3#10" has its last colon at 7, which is not past the '#', so it returns RUNNING.
	 */
	public static final String GetSequencerState(String state)
	{
		if (state != null && state.indexOf('#') > 8)
		{
			int endIdx = state.indexOf('#');
			int idx = state.lastIndexOf(":") + 1;
			if (idx > endIdx)
			{
				return state.substring(idx);
			}
			else
			{
				return SEQ_STATE_RUNNING;
			}
		}
		else
		{
			return SEQ_STATE_NA;
		}
	}
	
	public static int GetTsIndex(String state)
	{
		// Extracts the test-step index from a state ending in "/ ts<N>:tc<M>". The ":tc" marker
		// must start no more than 5 characters after the end of "/ ts", as in "/ ts12:tc5".
		// Otherwise -1 is returned. A non-numeric substring throws NumberFormatException.
		int pos = state.lastIndexOf(":tc");
		int posTs = state.lastIndexOf("/ ts");
		// Worked case "step/ ts12:tc5": posTs is 4, so digits start at 8; pos is 10, and 10 - 8 =
		// 2 is within 5, so "12" is parsed.
		if(posTs > 0 && pos > 0 && pos - (posTs + 4) <= 5) {
			return Integer.parseInt(state.substring(posTs+4, pos));
		}
		return -1;
	}
	
	/**
	 * Parses everything after the last ":tc", so "...:tc5" gives 5. Trailing non-digits throw
	 * NumberFormatException, and a ":tc" at index 0 gives -1.
	 */
	public static int GetTcIndex(String state)
	{
		int pos = state.lastIndexOf(":tc");
		if(pos > 0) {
			return Integer.parseInt(state.substring(pos+3));
		}
		return -1;
	}
	
	/**
	 * The first key that yields a value wins, in the order Sessions, NumUes, NumMs, NumIpAddr. A
	 * map holding only NumUes 8 gives 8, and a map with none of them gives 1.
	 */
	public static final Long GetNumOfSessions(Map p2Parameters)
	{
		Long ns = DataUtil.GetLong(p2Parameters.get("Sessions"));
		if (ns == null) ns = DataUtil.GetLong(p2Parameters.get("NumUes"));
		if (ns == null) ns = DataUtil.GetLong(p2Parameters.get("NumMs"));
		if (ns == null) ns = DataUtil.GetLong(p2Parameters.get("NumIpAddr"));
		if (ns == null) ns = (long)1;
		return ns;
	}
	
	/**
	 * Returns null when the name is valid, and the empty string is valid. Otherwise the first
	 * character must be a letter or digit and each character must be in the allowed set. So "my
	 * test_1" passes, while "_x" fails at index 0 and "a/b" fails on the slash.
	 */
	public static String IsNameValid(String s)
	{
		int n = s.length();
		if (n < 0 || n > 64)
			return "Test case instance name must be less than 65 characters in length";
		if (n > 0)
		{
			char[] c = s.toCharArray();
			boolean startOk = true;
			if (!Character.isLetterOrDigit(c[0]))
				startOk = false;
			for (int i = 0; i < n; i++)
			{
				if (!startOk || 
						!(Character.isLetterOrDigit(c[i]) || Character.isSpaceChar(c[i]) || c[i] == '_' || c[i] == '-' || c[i] == '+'
								|| c[i] == '=' || c[i] == '@' || c[i] == '#' || c[i] == '%' || c[i] == '^' || c[i] == '[' || c[i] == ']'
								|| c[i] == ',' || c[i] == '.' || c[i] == '~'))
				{
					return "Test case instance name must consist of valid File Name characters\nand must begin with an alphanumeric";
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes Tcl commands that rebuild this instance under the chassis handle. The library is
	 * written as its integer, and an empty intent line is still written but commented out with ##.
	 * The UE info block appears only when maxUes is positive, while the criteria are always
	 * written. The parameters are written last, through ParametersInfo with nameMap.
	 */
	public void dumpTclConfig(String chassis, StringBuilder sb, Map<String, String> nameMap)
	{
		String p = "\nls::config " + chassis + " -";
		sb.append(p + "Library " + repository);
		sb.append(" -Name \"" + XmlWriter.escape(name) + "\"");
		sb.append(p + "Description \"");
		sb.append(XmlWriter.escape(description) + "\"");
		// Goes through getRepositoryItem only to reuse its keyword joining.
		sb.append(p + "Keywords \"" + getRepositoryItem().getKeywordsAsString() + "\"");
		sb.append(p + "Linked " + linked);
		sb.append(p + "AssociatedPhys \"" + associatedPhys + "\"");
		if(intentOfTest.length() > 0) sb.append(p + "VisionWorksIntentOfTest \"" + intentOfTest + "\"");
		else sb.append("\n##" + p + "VisionWorksIntentOfTest \"" + intentOfTest + "\"");

		if(ueInfoItemsConfig.maxUes > 0)
		{
			sb.append("\n\n### UE Info Monitoring And Reporting Configuration");
			sb.append("\nset ueinfo_ [ls::get " + chassis + " -children-UeInfoConfig(0)]\n");
			ueInfoItemsConfig.toTcl(sb, "$ueinfo_");

			if(ueInfoItemsConfig.totalMonitoredUes > 0)
			{
				sb.append("\n### UE Info Criteria");
			}
		}
		
		for(UeInfoCriterion c : ueInfoCriteria)
		{
			sb.append("\n\n### " + c.getTitle());
			sb.append("\nset uecrit_ [ls::create UeInfoCriterion -under " + chassis + " ]");
			c.appendTcl("$uecrit_", sb);
		}

		sb.append("\n### CSV Criteria");
		for(CsvCriterion c : csvCriteria)
		{
			sb.append("\n\n### " + c.getTitle());
			sb.append("\nset csvcrit_ [ls::create CsvCriterion -under " + chassis + " ]");
			c.appendTcl("$csvcrit_", sb);
		}

		sb.append("\n\nset p_ [ls::get " + chassis + " -children-Parameters(0)]");
		new ParametersInfo(p2Parameters).appendTcl("$p_", sb, nameMap);
	}
	
	// Tcl interface
	@Override
	public TclObject getAllAttributes() throws TclException
	{
		// Attributes are added in alphabetical order. FullState appears only while running, and
		// State reduces "RUNNING:..." to RUNNING. Progress and its message appear only when state
		// is non-null. Children are named with their list index, such as UeInfoCriterion0.
		final TclUtil util = new TclUtil();
		
		util.add("AbortAfterS", abortAfterS);
		util.add("AbortStartTimerAfter", abortStartTimerAfter);
		util.add("AssociatedPhys", associatedPhys);
		util.add("Description", description);
		if (state != null && state.startsWith("RUNNING:")) util.add("FullState", state);
		util.add("VisionWorksIntentOfTest", intentOfTest);
		util.add("Keywords", getRepositoryItem().getKeywordsAsString());
		// Cast to long before multiplying, because saveLevel * 1000 in int arithmetic would
		// overflow for any value above 2147483 seconds.
		util.add("LastSavedDate", (new Date((long)saveLevel*1000L)).toString());
		util.add("Library", repository);
		util.add("Linked", linked);
		util.add("Name", name);
		if (state != null)
		{
			util.add("Progress", progress);
			util.add("ProgressMessage", progressMessage);
			if (state.startsWith("RUNNING:")) util.add("State", "RUNNING");
			else util.add("State", state);
		}
		util.add("Type", rootName);
		if (pfStatus != UeInfoCriterion.PfStatus.NA) util.add("UeInfoCriteriaStatus", pfStatus.toString());
		util.add("Version", version);
		
		TclUtil children = new TclUtil();

		for(int i = 0; i < csvCriteria.size(); i++) children.add("CsvCriterion" + i, csvCriteria.get(i));
		children.add("Parameters", new ParametersInfo(p2Parameters));
		
		children.add("UeInfoConfig", ueInfoItemsConfig);
		
		for(int i = 0; i < ueInfoCriteria.size(); i++) children.add("UeInfoCriterion" + i, ueInfoCriteria.get(i));
		
		children.add("VwTagsInfo", vwTags);

		util.add(TclUtil.CreatePair("children", children.getList()));
		
		return util.getList();
	}

	@Override
	public TclObject getAttribute(ConfigAttribute ca) throws TclException {
		// The do/while(false) block lets children requests break out to the child handling below,
		// while every other name either returns or throws inside it.
		String n = ca.name.toLowerCase();

		do {
			if (n.equals("children") || n.startsWith("children-")) break;
			
	        if (n.equals("name"))
	            return TclUtil.CreatePair("Name", name);
			
			if (n.equals("type"))
				return TclUtil.CreatePair("Type", rootName);
            
            if (n.equals("ueinfocriteriastatus"))
                return TclUtil.CreatePair("UeInfoCriteriaStatus", pfStatus.toString());
			
			if (n.equals("description"))
				return TclUtil.CreatePair("Description", description);
            
            if (n.equals("visionworksintentoftest"))
                return TclUtil.CreatePair("VisionWorksIntentOfTest", intentOfTest);
			
			if (n.equals("keywords"))
				return TclUtil.CreatePair("Keywords", getRepositoryItem().getKeywordsAsString());
			
			if (n.equals("lastsaveddate")) 
				return TclUtil.CreatePair("LastSavedDate", (new Date((long)saveLevel*1000L)).toString());
			
			if (n.equals("library"))
				return TclUtil.CreatePair("Library", String.valueOf(repository));
			
			if (n.equals("version"))
				return TclUtil.CreatePair("Version", version);
			
			if (n.equals("linked"))
				return TclUtil.CreatePair("Linked", String.valueOf(linked));

			if (n.equals("associatedphys"))
				return TclUtil.CreatePair("AssociatedPhys", associatedPhys);

			if (n.equals("state")) {
				if (state != null && state.startsWith("RUNNING:"))
					return TclUtil.CreatePair("State", "RUNNING");
				return TclUtil.CreatePair("State", state);
			}
			
			if (n.equals("fullstate"))
				return TclUtil.CreatePair("FullState", state);

			// Returns the text between the 8-character "RUNNING:" prefix and the first '#', so
			// "RUNNING:3#10:PAUSED" gives 3; otherwise the empty string.
			if (n.equals("sequencercommandindex")) {
				if (state != null && state.startsWith("RUNNING:")) {
					int endIdx = state.indexOf('#');
					if (endIdx > 8)
						return TclUtil.CreatePair("SequencerCommandIndex", state
								.substring(8, endIdx));
				}
				return TclUtil.CreatePair("SequencerCommandIndex", "");
			}
			
			// Returns the text after '#' up to the last colon when that colon lies past the '#',
			// or else to the end, so both "RUNNING:3#10:PAUSED" and "RUNNING:3#10" give 10. A
			// startIdx of 8 or less means the '#' is missing or too early.
			if (n.equals("sequencercommandcount")) {
				if (state != null && state.startsWith("RUNNING:")) {
					int startIdx = state.indexOf('#') + 1;
					if (startIdx <= 8)
						return TclUtil.CreatePair("SequencerCommandCount", "");
					int endIdx = state.lastIndexOf(":");
					if (endIdx > startIdx)
						return TclUtil.CreatePair("SequencerCommandCount",
								state.substring(startIdx, endIdx));
					else
						return TclUtil.CreatePair("SequencerCommandCount",
								state.substring(startIdx));
				}
				return TclUtil.CreatePair("SequencerCommandCount", "");
			}
			
			if (n.equals("sequencerstate")) {
				if (state != null && state.startsWith("RUNNING:")) {
					return TclUtil.CreatePair("SequencerState", GetSequencerState(state));
				}
				else {
					return TclUtil.CreatePair("SequencerState", "");
				}
			}
			
			if(n.equals("progress")) return TclUtil.CreatePair("Progress", progress);
			
			if(n.equals("progressmessage")) return TclUtil.CreatePair("ProgressMessage", progressMessage);
			
			if (n.equals("abortafters"))
				return TclUtil.CreatePair("AbortAfterS", abortAfterS);

			if (n.equals("abortstarttimerafter"))
				return TclUtil.CreatePair("AbortStartTimerAfter", abortStartTimerAfter);
			
			throw TclUtil.UnknownAttribute(typeName, n);	
		} while (false);
		// Children attributes
		String cn = TclUtil.ParseChild(n);
		if (cn.length() == 0) {
			// children-
			// Requesting all children attributes; eg. $x config -children-
			TclUtil children = new TclUtil();

			
			children.add(TclUtil.GetChildren("CsvCriterion", -1, csvCriteria));
			children.add("Parameters", new ParametersInfo(p2Parameters));
			children.add("UeInfoConfig", ueInfoItemsConfig);
			children.add(TclUtil.GetChildren("UeInfoCriterion", -1, ueInfoCriteria));
			children.add("VwTagsInfo", vwTags);
			return children.getList();
		}
		// There is only one Parameters child: a negative index lists it, index 0 returns it, and
		// any other index throws. A new ParametersInfo is built from p2Parameters on each call.
		if (cn.equals("parameters")) {
			if (ca.index < 0) {
				// Retrieving all children of pointed child type; eg.
				// $x config -children-Parameters
				TclUtil children = new TclUtil();
				children.add("Parameters", new ParametersInfo(p2Parameters));
				return children.getList();
			}
			if (ca.index == 0) {
				return TclUtil.CreatePair("Parameters",
						new ParametersInfo(p2Parameters));
			}
			throw TclUtil.GenericException("No Parameters object at index");
		}
		if (cn.equals("ueinfoconfig")) {
			if (ca.index < 0) {
				// Retrieving all children of pointed child type; eg.
				// $x config -children-UeInfoConfig
				TclUtil children = new TclUtil();
				children.add("UeInfoConfig", ueInfoItemsConfig);
				return children.getList();
			}
			if (ca.index == 0) {
				return TclUtil.CreatePair("UeInfoConfig",
						ueInfoItemsConfig);
			}
			throw TclUtil.GenericException("No UeInfoObject object at index");
		}		
		// For criteria, index handling is left to TclUtil.GetChildren.
		if (cn.equals("csvcriterion"))
			return TclUtil.GetChildren("CsvCriterion", ca.index,
					csvCriteria);
		if (cn.equals("ueinfocriterion"))
			return TclUtil.GetChildren("UeInfoCriterion", ca.index,
					ueInfoCriteria);
		if (cn.equals("vwtagsinfo"))
		{
			if (ca.index < 0)
			{
				TclUtil children = new TclUtil();
				children.add("VwTagsInfo", vwTags);
				return children.getList();
			}
			if (ca.index == 0) {
				return TclUtil.CreatePair("VwTagsInfo", vwTags);
			}
			throw TclUtil.GenericException("No VwTagsInfo object at index");
		}
		throw TclUtil.GenericException("No such child " + cn);
	}

	// Returns the handle of the named child object
	@Override
	public TclAccess getChildHandle(List<ConfigAttribute> attrs) throws TclException
	{
		// Only the first attribute is used, and an index of zero or below becomes 0. Parameters
		// gives a new ParametersInfo built from p2Parameters, while the config and tags children
		// are the instance's own objects.
		TclUtil.DisplayTrace(attrs);
		ConfigAttribute ca = attrs.get(0);
		String cn = ca.name.toLowerCase();
		int index = ca.index > 0 ? ca.index : 0;

		if (cn.equals("parameters"))
			return new ParametersInfo(p2Parameters);
		if (cn.equals("ueinfoconfig"))
			return ueInfoItemsConfig;

		if (cn.equals("ueinfocriterion"))
			return TclUtil.GetChild("UeInfoCriterion", index,
					ueInfoCriteria);
		if (cn.equals("csvcriterion"))
			return TclUtil.GetChild("CsvCriterion", index,
					csvCriteria);
		if (cn.equals("vwtagsinfo")) return vwTags;

		throw TclUtil.UnknownChild(typeName, cn);
	}

	// Directly set attributes of a TcInfo object
	@Override
	public void setAttribute(ConfigAttribute ca, TclObject tobj) throws TclException {
		// A name is validated only when non-empty, so clearing it is allowed, whereas a
		// description is always validated. Keywords are split on spaces with blanks dropped, so "
		// a  b " gives a and b. Library takes any int, AbortAfterS must be within 0 to 65535, and
		// the abort state is uppercased so "start" is accepted.
		String n = ca.name.toLowerCase();

		if(n.equals("name")) {
			final String v = tobj.toString();
			if(v.length() >0 ) {
				final String err = RepositoryItemInfo.IsValidName(v);
				if(err != null) throw TclUtil.GenericException(err);
			}
			name = v;
		}
		else if(n.equals("description")) {
			final String v = tobj.toString();
			String s = RepositoryItemInfo.IsValidDescription(v);
			if(s != null) throw TclUtil.GenericException(s);
			description = v;
		}
        else if(n.equals("visionworksintentoftest")) {
			// Stores the value only if it matches the value of an INTENT_OF_TESTS entry; the first
			// entry's value allows the empty string.
			intentOfTest = TclUtil.CheckRangeByValue(n, tobj.toString(), INTENT_OF_TESTS);
        }
		else if(n.equals("keywords")) {
			final String v = tobj.toString();
			final String vA [] = v.trim().split(" ");
			Vector<String> v1=  new Vector<String>();
			for(String s : vA) {
				if(s.trim().length() > 0) {
					v1.add(s.trim());
				}
			}
			String s = RepositoryItemInfo.IsValidKeywords(v1);
			if(s != null) throw TclUtil.GenericException(s);
			keywords = v1;
		}
		else if(n.equals("library")) {
			final int l = TclUtil.ParseInt(tobj);
			repository = l;
		}
		else if(n.equals("version")) {
			version = tobj.toString();
		}
		else if (n.equals("linked")) {
			linked = TclUtil.ParseBoolean(tobj);
		}
		else if (n.equals("associatedphys")) {
			associatedPhys = tobj.toString().trim();
		}
		else if (n.equals("abortafters")) {
			int v = TclUtil.ParseInt(tobj);
			if (v < 0 || v > 65535)
				throw TclUtil.InvalidArguments(Strings.GTEandLTE(n, "0", "65535"));
			abortAfterS = v;
		}
		else if (n.equals("abortstarttimerafter")) {
			String v = TclUtil.CheckRange("AbortStartTimeAfter", tobj.toString().toUpperCase(), ABORT_STATES);
			abortStartTimerAfter = v;
		}
		else {
			throw TclUtil.UnknownWritableAttribute(typeName, n);
		}
	}

	@Override
	public TclAccess create(String childType, TclObject... args) throws TclException
	{
		// Only the two criterion types can be created; each new one is appended, so its index
		// equals the list size before the call.
		String t = childType.toLowerCase();

		if (t.equals("ueinfocriterion"))
		{
			final UeInfoCriterion c = new UeInfoCriterion();
			ueInfoCriteria.add(c);
			return c;
		}		
		
		if (t.equals("csvcriterion"))
		{
			final CsvCriterion c = new CsvCriterion();
			csvCriteria.add(c);
			return c;
		}		
		
		throw TclUtil.UncreateableChild(typeName, t);
	}

	@Override
	public void deleteChild(ConfigAttribute ca) throws TclException
	{
		// Accepts the names ueinfocriteria and csvcriteria, and treats an index of zero or below
		// as 0.
		int index = ca.index > 0 ? ca.index : 0;
		final String s = ca.name.toLowerCase();

		if ("ueinfocriteria".equals(s))
		{
			TclUtil.DeleteListItem(ueInfoCriteria, index, "UeInfoCriterion");
		}		
		else if ("csvcriteria".equals(s))
		{
			TclUtil.DeleteListItem(csvCriteria, index, "CsvCriterion");
		}
		else throw TclUtil.UndeletableChild(typeName, s);
	}	
}
