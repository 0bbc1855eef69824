/*
 * Builds one test-suite archive (".ste") from a base directory of XML and Tcl sources. main parses
 * the options, checks the version and the "tcl" folder, and calls createTestSuiteFileProgressive.
 * That method runs the loaders in a fixed order and hands each result to a TestSuiteWriter,
 * clearing collections once they are written to keep memory low. The DMF and scenario loaders fill
 * dmfsHash, and loadMEs fills msgEditorsHash; loadSavedTCs and loadSessions later check references
 * against these name sets. Most problems in input files are printed to stderr and loading
 * continues with the next file.
 */
package com.minobex.sp.product.coast.tools;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.AvailableScriptsReader;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.server.TestSuiteCmdInfosElement;
import com.minobex.sp.product.coast.server.TestSuiteWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds the suite identity, the flag that picks inline or sourced Tcl, and the per-category
 * collections and name indexes shared by the loaders.
 */
public class TestSuiteBuilder
{
    /**
     * Default suite name, used by main when no -suite_name option is given.
     */
    public static final String SUITE_NAME = "COAST";
	//
	// The directory names to split up the XML/TCL files
	//
    public static final String DMF_DIR = "dmf";
    public static final String SCENARIO_DIR = "scenario";
    public static final String OTHER_DMFS = "sessiondmf";
    public static final String VSA_DIR = "vsa";
    public static final String SAVED_DIR = "savedTc";
    public static final String SESSION_DIR = "session";
    public static final String COMMAND_DIR = "command";
    public static final String ME_DIR = "msgeditors";
    public static final String TDF_DIR = "tdf";
    public static final String ROOT_DIR = "tcl";
    
    /**
     * Together these three build the guarded source call written for each root TC file when allTcl
     * is false. For file "a.tcl" the emitted text is "  if {[file exists $COAST_HOME/tcl/a.tcl]}
     * {", a newline, "    source $COAST_HOME/tcl/a.tcl", a newline and "  }". The doubled indent
     * on the source line comes from IF_SUFFIX ending in two spaces before PREFIX adds its own two.
     */
    public static final String PREFIX =  "  source $COAST_HOME/" + ROOT_DIR + "/";
    public static final String IF_PREFIX =  "  if {[file exists $COAST_HOME/" + ROOT_DIR + "/";
    public static final String IF_SUFFIX =  "]}  {\n  ";
    
    /**
     * Accepts names ending in ".xml", a case-sensitive match; a null name is rejected rather than
     * causing an exception.
     */
    public static final FilenameFilter XML_FILES = new FilenameFilter()
    {
		public boolean accept(File dir, String name)
		{
			if (name != null && name.endsWith(".xml"))
				return true;
			return false;
		}
    };

	/**
	 * Name written into the suite and used as the first part of the output file name.
	 */
	private final String suiteName;
	/**
	 * Version stamped onto every root TC, saved TC and session, and used in the output file name.
	 */
	private final String suiteVersion;
	private final File baseDir;
    /**
     * True when the contents of each Tcl file are copied into the generated per-TC script; false
     * when only guarded source calls are written.
     */
    private final boolean allTcl;

    /**
     * Only filled when a DMF loader is called with a null writer; otherwise profiles are written
     * at once and not kept.
     */
    private final Vector<TcProfileInfo> dmfs = new Vector<>();
	/**
	 * Names of every DMF and scenario accepted so far, plus the file names of Test Session DMFs,
	 * so the same name space serves both duplicate detection and the reference checks in
	 * loadSavedTCs and loadSessions.
	 */
	private final HashSet dmfsHash = new HashSet();
    /**
     * Test Session DMF names grouped by library ID (the profile UID), so the same name may appear
     * once in each library.
     */
    private final HashMap<Integer, HashSet> sessionDmfsHash = new HashMap<>();
	private final Vector<MessageEditorInfo> msgEditors = new Vector<>();
	/**
	 * Maps editor name to editor; it is kept after msgEditors is cleared because checkMEs still
	 * reads it.
	 */
	private final HashMap msgEditorsHash = new HashMap();
	/**
	 * Replaced as a whole by the first parsed vendor list that is not null.
	 */
	private Vector vendors = new Vector();
	private ArrayList vsaTemplates = new ArrayList();
	/**
	 * Root TCs that loaded without errors, waiting to be written; rootsHash holds every parsed
	 * root TC by name, including ones with errors.
	 */
	private final Vector roots = new Vector();
	private final HashMap rootsHash = new HashMap();
	/**
	 * Generated .tcl scripts and TC jar files, written as Tcl files together with the root TCs.
	 */
	private final ArrayList otherFiles = new ArrayList();
	private final Vector savedTCs = new Vector();
	private final HashMap savedTCsHash = new HashMap();
	private final Vector sessions = new Vector();
    /**
     * Test sessions by name, used only to report duplicates.
     */
    private final HashMap savedTestsHash = new HashMap();
	private ArrayList preCommands = new ArrayList();
	private ArrayList postCommands = new ArrayList();
    /**
     * Counter appended to renamed duplicate Test Session DMF files; it grows by one per rename,
     * across all libraries.
     */
    private int uniqueNameSuffix = 0;

	/**
	 * Rejects a base directory that is null, missing or not a directory, and an empty or null name
	 * or version, by throwing RuntimeException before any field but allTcl is set.
	 */
	public TestSuiteBuilder(String name, String version, File base_dir, boolean allTcl)
	{
        this.allTcl = allTcl;
        
		if (base_dir == null || !base_dir.exists() || !base_dir.isDirectory())
		{
			throw new RuntimeException("base_dir is not a directory");
		}

		if (name == null || name.length() == 0)
		{
			throw new RuntimeException("name is not valid");
		}

		if (version == null || version.length() == 0)
		{
			throw new RuntimeException("version is not valid");
		}
		suiteName = name;
		suiteVersion = version;
		baseDir   = base_dir;
	}

	/**
	 * Reads the root TC list from the "tcl" folder and, for each TC, builds a script entry in
	 * otherFiles and adds the TC to roots when it has no errors. A TC with a class name also needs
	 * "<name>.jar" beside its Tcl files. Any exception stops the whole scan, and only its stack
	 * trace is printed.
	 */
	private void loadRoots()
	{
		final File tclDir = new File(baseDir, ROOT_DIR);
		if (tclDir.isDirectory())
		{
			try
			{
				AvailableScriptsReader sr = new AvailableScriptsReader(tclDir);
				Enumeration enumeration = sr.getScriptInfos().elements();
				while(enumeration.hasMoreElements())
				{
					boolean hasError = false;

					ScriptInfo scriptInfo = (ScriptInfo)enumeration.nextElement();
                    // A description ending in "-" marks a TC to leave out entirely: it gets no
                    // script, no hash entry and no check.
                    if (scriptInfo.getDescription().endsWith("-")) {
                        System.err.println ("Skipping TC " + scriptInfo.getName());
                        continue;
                    }
					// A duplicate is reported but still processed, so the later entry replaces the
					// earlier one in rootsHash while both can end up in roots.
					if (rootsHash.containsKey(scriptInfo.getName()))
					{
						System.err.println("Duplicate Entry for " + scriptInfo.getName());
				    }
				    checkKeywords("TC " + scriptInfo.getName() + ": ", scriptInfo.getKeywords());

					rootsHash.put(scriptInfo.getName(), scriptInfo);
					// A TC with a class name needs its jar; the jar is queued in otherFiles
					// whenever it exists, even if it turns out to be empty, but an empty or
					// missing jar keeps the TC out of roots.
					if (scriptInfo.getClassName() != null)
					{
						byte[] data = null;
						File file = new File(tclDir, scriptInfo.getName() + ".jar");
						if (file.isFile())
						{
							data = DirectoryFileLoader.LoadRawFileData(file);
							otherFiles.add(new FileData(file.getName(), data));
						}
						if (data == null || data.length == 0)
						{
							System.err.println("Unable to load TC Jar for " + scriptInfo.getName());
							hasError = true;
						}
					}
					StringBuilder data = new StringBuilder();
                    // Without allTcl the guarded source calls are wrapped in a single "eval {" ...
                    // "}" block.
                    if (!allTcl)
                    {
                        data.append("eval {\n");
                    }
					// File names are taken in the order the script reader lists them, which is the
					// order they are inlined or sourced.
					Enumeration  fenum = scriptInfo.getFilenames().elements();
					while(fenum.hasMoreElements())
					{
						File file = new File(tclDir, (String)fenum.nextElement());
						if (file.isFile())
						{
                            // With allTcl the file text is copied in, each followed by a newline;
                            // otherwise a guarded source call is written that only runs if the
                            // file exists at run time under $COAST_HOME/tcl.
                            if (allTcl)
                            {
                                data.append(DirectoryFileLoader.LoadFile(file));
                                data.append("\n");
                            } else
                            {
                                data.append(IF_PREFIX + file.getName());
                                data.append(IF_SUFFIX);
                                data.append(PREFIX + file.getName());
                                data.append("\n  }\n");
                            }
						} else
						{
							System.err.println("Could not find TCL file " + file + " for " + scriptInfo.getName());
							hasError = true;
						}
					}
                    // Closes the eval block opened above.
                    if (!allTcl)
                    {
                        data.append("}\n");
                    }
					// The script is queued even when errors were found, so the suite can contain a
					// .tcl for a TC that is not listed in roots.
					otherFiles.add(new FileData(scriptInfo.getName() + ".tcl", data.toString().getBytes()));
					if (data.length() == 0)
					{
						System.err.println("Invalid TCL file for " + scriptInfo.getName());
						hasError = true;
					}
					// Only TCs with no missing jar or Tcl file are stamped with the suite version
					// and listed as roots.
					if (!hasError)
					{
						scriptInfo.setVersion(suiteVersion);
						roots.add(scriptInfo);
					}
				}
                // Script reader errors are printed only when the text is longer than five
                // characters.
                String errors = sr.getScriptErrors();
                if (null != errors && errors.length() > 5)
                {
                    System.err.println (errors);
                }
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Loads derived (saved) test cases from "savedTc", checks that their DMFs and message editors
	 * were loaded, and keeps every parsed TC whatever the check result. It must run after the DMF,
	 * scenario, session DMF and ME loaders, since the checks read dmfsHash and msgEditorsHash.
	 */
	private void loadSavedTCs()
	{
		XmlHelper xmlHelper = new XmlHelper();
		final File tcxDir = new File(baseDir, SAVED_DIR);

		if (tcxDir.isDirectory())
		{
			DirectoryFileLoader dfl = new DirectoryFileLoader(tcxDir, XML_FILES);
			for(int i = 0; i < dfl.listing.length; i++)
			{
				final String xml = dfl.loadFile(i);
				if (xml != null)
				{
					ScriptInfo scriptInfo = null;
					scriptInfo = xmlHelper.parseTc(xml);

					if (scriptInfo != null)
					{
						// A duplicate name is reported, and the later TC replaces the earlier one
						// in savedTCsHash, but both are added to savedTCs.
						if (savedTCsHash.containsKey(scriptInfo.getName()))
						{
							System.err.println("Duplicate Entry for " + scriptInfo.getName());
						}
						savedTCsHash.put(scriptInfo.getName(), scriptInfo);

						// The DMF references are copied into a list because checkDMFs takes an
						// ArrayList.
						IdNamePair[] dmfs = scriptInfo.getDMFs();
						// Verify DMFs exist
						String err = checkDMFs(dmfsHash, new ArrayList(Arrays.asList(dmfs)));
						if (err != null)
						{
							System.err.println(err + " for TC " + scriptInfo.getName());
						}
						// Editors are checked only when the DMF check passed, so at most one
						// missing reference is reported per TC.
						if (err == null)
						{
							IdNamePair[] meis = scriptInfo.getMsgEditors();  // Verify MEIs exist
							err = checkMEs(meis);
							if (err != null)
							{
								System.err.println(err + " for TC " + scriptInfo.getName());
							}
						}

						// The TC is stamped and kept even when a reference is missing; the checks
						// only print warnings.
						scriptInfo.setVersion(suiteVersion);
						savedTCs.add(scriptInfo);
					}
					else
					{
						// A file that fails to parse is reported with the parser's error text and
						// skipped.
						System.err.println(xmlHelper.getError() + " for file " + dfl.listing[i]);
					}
				}
			}
		}
		else
		{
			System.out.println("Saved Test Case directory not found: " + tcxDir.getAbsolutePath());
		}
	}

    /**
     * Parses each DMF file, registers its name in dmfsHash and either writes it through the writer
     * or keeps it in dmfs when the writer is null. Loaded DMFs get UID -3, which checkDMFs treats
     * as always present. After all files, subflow references are checked against the full name
     * set, so a DMF may refer to one loaded after it.
     */
    private void loadDmfs(TestSuiteWriter ws)
    {
        final XmlHelper xmlHelper = new XmlHelper();
        final File xmlDir = new File(baseDir, DMF_DIR);
        final ArrayList subflows = new ArrayList();
        if (xmlDir.isDirectory())
        {
            final DirectoryFileLoader dfl = new DirectoryFileLoader(xmlDir, XML_FILES);

            for (int i = 0; i < dfl.listing.length; i++)
            {
                final String xml = dfl.loadFile(i);
                if (xml != null)
                {
                    final TcProfileInfo profile = xmlHelper.parseDmf(xml);
                    if (profile != null)
                    {
                        checkKeywords("DMF " + profile.getCommon().getName() + ": ", profile.getCommon().getKeywords());

                        // The first file to use a name wins; later files with the same name are
                        // reported and neither written nor stored.
                        if (!dmfsHash.contains(profile.getCommon().getName()))
                        {
                            profile.getCommon().setUid(-3);
                            dmfsHash.add(profile.getCommon().getName());
                            // Subflow references are gathered only from accepted DMFs.
                            subflows.addAll(profile.getSubProfiles());
                            if (ws != null)
                            {
                                // Write out now
                                ws.addDmfFile(profile.getCommon().getName(), xmlHelper.formatDmf(profile));
                            } else
                            {
                                // Save for later
                                dmfs.add(profile);
                            }
                        } else
                        {
                            System.err.println("DMF in file " + dfl.listing[i] + " uses name already in use");
                        }
                    } else
                    {
                        System.err.println(xmlHelper.getError() + " for file " + dfl.listing[i]);
                    }
                }
            }
            // Scan for subflow errors only
            for (int i = 0; i < subflows.size(); i++)
            {
                // Each call checks the whole subflow list and returns its first missing name, so
                // one missing subflow is printed once for each gathered subflow.
                final String err = checkDMFs(dmfsHash, subflows);
                if (err != null) {
                    System.out.println(err + " as subflow for another DMF ");
                }
            }
        }
        else
        {
            System.out.println("No DMFs, directory not found: " + xmlDir.getAbsolutePath());
        }
    }
        
    /**
     * Loads scenario files with the same DMF parser and registers them in dmfsHash, because other
     * DMFs, saved TCs and sessions may refer to them by name. A scenario is expected to use the
     * "lite" data protocol with a scenario group above zero; others are reported but have still
     * been written or stored.
     */
    private void loadScenarios(TestSuiteWriter ws)
    {
        final XmlHelper xmlHelper = new XmlHelper();
        final File xmlDir = new File(baseDir, SCENARIO_DIR);
        if (xmlDir.isDirectory())
        {
            final DirectoryFileLoader dfl = new DirectoryFileLoader(xmlDir, XML_FILES);
            // Scan for Scenarios, must be scanned and recorded as a DMFs since can be subflows for other DMFs
            for (int i = 0; i < dfl.listing.length; i++)
            {
                final String xml = dfl.loadFile(i);
                if (xml != null)
                {
                    final TcProfileInfo profile = xmlHelper.parseDmf(xml);
                    if (profile != null)
                    {
                        checkKeywords("DMF " + profile.getCommon().getName() + ": ", profile.getCommon().getKeywords());

                        // Verify scenario name not used yet
                        if (!dmfsHash.contains(profile.getCommon().getName()))
                        {
                            // UID -3 marks the profile as part of this suite, as for plain DMFs.
                            profile.getCommon().setUid(-3);
                            dmfsHash.add(profile.getCommon().getName());
                            if (ws != null)
                            {
                                // Write out now
                                ws.addDmfFile(profile.getCommon().getName(), xmlHelper.formatDmf(profile));
                            } else
                            {
                                // Save for later
                                dmfs.add(profile);
                            }
                        } else
                        {
                            System.err.println("DMF in file " + dfl.listing[i] + " uses name already in use");
                        }
                        // The check runs after the name check, so it also covers duplicates that
                        // were not written.
                        if ("lite".equals(profile.getDataProtocol()) && profile.scenarioGroup > 0)
                        {
                            // Verified as a lite/scenario dmf, discard subprofiles
                        } else
                        {
                            System.err.println("DMF in file " + dfl.listing[i] + " is not a Lite/Scenario DMF");
                        }
                        // Subprofiles are discarded after writing; when the writer is null the
                        // profile kept in dmfs loses them as well, since it is the same object.
                        profile.getSubProfiles().clear();
                    } else
                    {
                        System.err.println(xmlHelper.getError() + " for file " + dfl.listing[i]);
                    }
                }
            } // for each file
        } else
        {
            System.out.println("No Scenarios, directory not found: " + xmlDir.getAbsolutePath());
        }
    }
    
    /**
     * Loads Test Session DMFs, which must carry a library ID (UID) from -550 to -505 and a name
     * not yet used within that library. Each accepted file is written at once, so a non-null
     * writer is needed. A name already in dmfsHash is written under a new file name, and subflows
     * are then checked per library.
     */
    private void loadOtherDmfs(TestSuiteWriter ws)
    {
        final XmlHelper xmlHelper = new XmlHelper();
        final File xmlDir = new File(baseDir, OTHER_DMFS);
        final ArrayList otherDmfs = new ArrayList();
        final ArrayList subflows = new ArrayList();
        if (xmlDir.isDirectory())
        {
            final DirectoryFileLoader dfl = new DirectoryFileLoader(xmlDir, XML_FILES);
            for (int i = 0; i < dfl.listing.length; i++)
            {
                final String xml = dfl.loadFile(i);
                if (xml != null)
                {
                    final TcProfileInfo dmfs = xmlHelper.parseDmf(xml);
                    if (dmfs != null)
                    {
                        final String originalFilename = dmfs.getCommon().getName();
                        // The per-library name set is created on first sight of a UID, even one
                        // outside the allowed range.
                        HashSet libDmfsHash = sessionDmfsHash.get(dmfs.getCommon().getUid());
                        if (libDmfsHash == null) {
                            libDmfsHash = new HashSet();
                            sessionDmfsHash.put(dmfs.getCommon().getUid(), libDmfsHash);
                        }
                        checkKeywords("DMF " + originalFilename + ": ", dmfs.getCommon().getKeywords());

                        // Verify entry name not used yet
                        if (!libDmfsHash.contains(originalFilename))
                        {
                            // Test Session DMFs must use a Library ID from -550 to -505
                            if (dmfs.getCommon().getUid() >= -550 && dmfs.getCommon().getUid() <= -505)
                            {
                                // Only DMFs that list subflows need the second-pass check.
                                if (dmfs.getSubflows().length > 0)
                                {
                                    otherDmfs.add(dmfs);
                                }
                                libDmfsHash.add(originalFilename);
                                // Subprofiles are gathered here, but the second pass reads them
                                // from each profile in otherDmfs.
                                subflows.addAll(dmfs.getSubProfiles());
                                String filename = originalFilename;
                                // When the name clashes with a DMF, scenario or earlier session
                                // DMF file, the file is renamed. For example, the first clash on
                                // "Login" gives "__Login__0" and a later clash on "Call" gives
                                // "__Call__1". The name in libDmfsHash stays the original.
                                if (!dmfsHash.add(filename))
                                {
                                    filename = "__" + filename + "__" + uniqueNameSuffix++;
                                    System.out.println("Duplicate DMF given new filename: " + filename);
                                }
                                ws.addDmfFile(filename, xmlHelper.formatDmf(dmfs));
                            } else
                            {
                                System.err.println("Test Session DMF in file " + dfl.listing[i] + " uses invalid Library ID: " + dmfs.getCommon().getUid());
                            }
                        } else
                        {
                            System.err.println("Test Session DMF in file " + dfl.listing[i] + " uses name already in use");
                        }
                        // Reported for every parsed file with a scenario group, whether or not it
                        // was accepted above.
                        if (dmfs.scenarioGroup > 0)
                        {
                            System.err.println("Test Session DMF in file " + dfl.listing[i] + " cannot be a Lite/Scenario DMF");
                        }
                    } else
                    {
                        System.err.println(xmlHelper.getError() + " for file " + dfl.listing[i]);
                    }
                }
            }
            // Runs after every file is loaded, so a subflow may refer to a DMF from a later file,
            // but only within the same library ID.
            for (int i = 0; i < otherDmfs.size(); i++)
            {
                TcProfileInfo dmfs = (TcProfileInfo) otherDmfs.get(i);
                HashSet libDmfsHash = sessionDmfsHash.get(dmfs.getCommon().getUid());
                if (libDmfsHash != null)
                {
                    if (dmfs.getSubProfiles().size() > 0)
                    {
                        // Check other DMFs for these subflow
                        final String err = checkDMFs(libDmfsHash, dmfs.getSubProfiles());
                        if (err != null)
                        {
                            System.out.println(err + " as subflow for another DMF ");
                        }
                    }
                }
            }
        }
        else
        {
            System.out.println("No Scenarios, directory not found: " + xmlDir.getAbsolutePath());
        }
    }

    /**
     * Loads message editors from "msgeditors"; the first editor with a given name is kept, marked
     * with UID -3, and indexed by name for checkMEs. Later duplicates are reported and dropped.
     */
    private void loadMEs()
    {
        final XmlHelper xmlHelper = new XmlHelper();
        final File xmlDir = new File(baseDir, ME_DIR);
        if (xmlDir.isDirectory())
        {
            final DirectoryFileLoader dfl = new DirectoryFileLoader(xmlDir, XML_FILES);
            for (int i = 0; i < dfl.listing.length; i++)
            {
                final String xml = dfl.loadFile(i);
                if (xml != null)
                {
                    final MessageEditorInfo mei = xmlHelper.parseMsgEditor(xml);
                    if (mei != null)
                    {
                        if (!msgEditorsHash.containsKey(mei.getCommon().getName()))
                        {
                            mei.getCommon().setUid(-3);
                            msgEditors.add(mei);
                            msgEditorsHash.put(mei.getCommon().getName(), mei);
                        } else
                        {
                            System.err.println("ME in file " + dfl.listing[i] + " uses name already in use");
                        }
                    } else
                    {
                        System.err.println(xmlHelper.getError() + " for file " + dfl.listing[i]);
                    }
                }
            }
        } else
        {
            System.out.println("No MEs, directory not found: " + xmlDir.getAbsolutePath());
        }
    }

	/**
	 * Loads the VSA/AVP vendor list and template list from "vsa". The first file whose name
	 * matches ".*Vendors.xml" fills vendors, and the first matching ".*Templates.xml" fills
	 * vsaTemplates. Once a list is not empty, further matching files are reported as skipped.
	 */
	private final void loadVsas()
	{
		XmlHelper xmlHelper = new XmlHelper();
		final File xmlDir = new File(baseDir, VSA_DIR);
		if (xmlDir.isDirectory())
		{
			DirectoryFileLoader dfl = new DirectoryFileLoader(xmlDir, XML_FILES);
			for(int i = 0; i < dfl.listing.length; i++)
			{
				final String xml = dfl.loadFile(i);
				if (xml != null)
				{
					// The vendor check comes first, so a name matching both patterns is treated as
					// a vendor file while vendors is still empty.
					if (vendors.size() == 0 && dfl.listing[i].getName().matches(".*Vendors.xml"))
					{
						Vector ven = xmlHelper.parseVsaVendors(xml);
						if (ven == null)
						{
							System.err.println(xmlHelper.getError());
						} else
						{
							vendors = ven;
						}
					} else if (vsaTemplates.size() == 0 && dfl.listing[i].getName().matches(".*Templates.xml"))
					{
						// A null result leaves any earlier list in place and prints the parser
						// error.
						ArrayList vst = xmlHelper.parseVsaTemplates(xml);
						if (vst == null)
						{
							System.err.println(xmlHelper.getError());
						} else
						{
							vsaTemplates = vst;
						}
					} else
					{
						System.out.println("Skipped file " + dfl.listing[i]);
					}
				}
			}
		}
		else
		{
			System.out.println("No VSAs, directory not found: " + xmlDir.getAbsolutePath());
		}
	}


	/**
	 * Loads test sessions from "session" and checks the DMFs and message editors named by every
	 * test case in every scenario against dmfsHash and msgEditorsHash. Each parsed session is
	 * stamped and kept, even when references are missing. It must run after the DMF, scenario,
	 * session DMF and ME loaders.
	 */
	private final void loadSessions()
	{
        XmlHelper xmlHelper = new XmlHelper();
		final File xmlDir = new File(baseDir, SESSION_DIR);
		if (xmlDir.isDirectory())
		{
			DirectoryFileLoader dfl = new DirectoryFileLoader(xmlDir, XML_FILES);
			for(int i = 0; i < dfl.listing.length; i++)
			{
				final String xml = dfl.loadFile(i);
				if (xml != null)
				{
					MasterSessionInfo testSession;
					testSession = xmlHelper.parseTest(xml);
					if (testSession != null)
					{
						// A duplicate name is reported; both sessions are still kept in sessions.
						if (savedTestsHash.containsKey(testSession.getCommon().getName()))
						{
							System.err.println("Duplicate Entry for " + testSession.getCommon().getName());
						}
						savedTestsHash.put(testSession.getCommon().getName(), testSession);

                        Iterator sessionIter = testSession.getSessions().iterator();
                        while (sessionIter.hasNext())
                        {
                            ScenarioInfo sinfo = (ScenarioInfo) sessionIter.next();
                            for (ScriptInfo scriptInfo : sinfo.getTestCases())
                            {
                                // As in loadSavedTCs, the editor check runs only when the DMF
                                // check passed, so each test case reports at most one missing
                                // reference.
                                IdNamePair[] dmfs = scriptInfo.getDMFs();
                                // Verify DMFs exist
                                String err = checkDMFs(dmfsHash, new ArrayList(Arrays.asList(dmfs)));
                                if (err != null)
                                {
                                    System.err.println(err + " for Test " + testSession.getCommon().getName());
                                }
                                if (err == null)
                                {
                                    // Verify MEIs exist
                                    IdNamePair[] meis = scriptInfo.getMsgEditors();
                                    err = checkMEs(meis);
                                    if (err != null)
                                    {
                                        System.err.println(err + " for Test " + testSession.getCommon().getName());
                                    }
                                }
                            }
                        }
                        testSession.getCommon().setVersion(suiteVersion);
                        sessions.add(testSession);
					} else
					{
						System.err.println(xmlHelper.getError() + " for file " + dfl.listing[i]);
					}
				}
			}
		}
		else
		{
			System.out.println("No Test Sessions, directory not found: " + xmlDir.getAbsolutePath());
		}
	}

	/**
	 * Reads "PreCommands.xml" and "PostCommands.xml" from "command"; a parse failure prints the
	 * parser error and leaves the matching list empty.
	 */
	private final void loadCommands()
	{
		XmlHelper xmlHelper = new XmlHelper();
		final File xmlDir = new File(baseDir, COMMAND_DIR);
		if (xmlDir.isDirectory())
		{
            // Find set of commands
			DirectoryFileLoader dfl = new DirectoryFileLoader(xmlDir,
                                                              new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        boolean ok = false;
                        // Only these two exact file names pass the filter, so other files in the
                        // folder are ignored.
                        if ("PreCommands.xml".equals(name) || "PostCommands.xml".equals(name))
                        {
                            ok = true;
                        }
                        return ok;
                    }
                });
			for(int i = 0; i < dfl.listing.length; i++)
			{
				final String xml = dfl.loadFile(i);
				if (xml != null)
				{
					if (dfl.listing[i].getName().equals("PreCommands.xml"))
					{
						ArrayList dmf = xmlHelper.parseCommands(xml);
						if (dmf == null)
						{
							System.err.println(xmlHelper.getError());
						} else
						{
							preCommands = dmf;
						}
					} else if (dfl.listing[i].getName().equals("PostCommands.xml"))
					{
						ArrayList dmf = xmlHelper.parseCommands(xml);
						if (dmf == null)
						{
							System.err.println(xmlHelper.getError());
						} else
						{
							postCommands = dmf;
						}
					} else
					{
						System.out.println("Skipped file " + dfl.listing[i]);
					}
				}
			}
		}
		else
		{
			System.out.println("Command directory skipped, not found: " + xmlDir.getAbsolutePath());
		}
	}

    /**
     * Copies test data files from "tdf" into the suite and returns their library and name pairs.
     * Plain files directly in "tdf" get library -1 and are written under "o/". Sub-folders whose
     * names start with "tdf-" supply files for the library that follows the prefix. A non-null
     * writer is needed.
     */
    private final List<IdNamePair> loadTdfs(TestSuiteWriter ws)
    {
        List<IdNamePair> dfList = new ArrayList<IdNamePair>();
        final File tdfDir = new File(baseDir, TDF_DIR);
        if (tdfDir.isDirectory())
        {
            System.out.println("Checking for TDFs");
            List<File> dirs = new ArrayList<File>();
            // The listing order decides the order of files in the returned list and in the suite.
            for (File f: tdfDir.listFiles())
            {
                if (f.isDirectory())
                {
                    dirs.add(f);
                } else if (f.isFile() && f.canRead())
                {
                    dfList.add(new IdNamePair((short)-1, f.getName()));
                    System.out.println("Found " + f.getName());
                    // Any failure opening or writing a file is ignored, but the file stays in the
                    // returned list.
                    try (InputStream is = new FileInputStream(f))
                    {
                        ws.addTestDataFile("o/"+f.getName(), is);
                    }
                    catch (Exception e) {}
                }
            }
            // Sub-folders are handled after all top-level files, and folders without the "tdf-"
            // prefix are skipped.
            for (File dir: dirs)
            {
                // Library directories must start with "tdf-"
                if (dir.getName().startsWith("tdf-"))
                {
                    System.out.println("Checking for TDFs for library " + dir.getName().substring(3));
                    // substring(3) keeps the dash, so the library number is negative: "tdf-505"
                    // gives "-505" and library -505. A suffix that is not a short number throws
                    // NumberFormatException, which ends the whole build.
                    short lib = Short.parseShort(dir.getName().substring(3));
                    for (File f: dir.listFiles())
                    {
                        if (f.isFile() && f.canRead())
                        {
                            dfList.add(new IdNamePair(lib, f.getName()));
                            System.out.println("Found " + f.getName());
                            try (InputStream is = new FileInputStream(f))
                            {
                                ws.addTestDataFile(lib, f.getName(), is);
                            }
                            catch (Exception e) {}
                        }
                    }
                }
            }
        }
        else
        {
            System.out.println("TDF directory skipped, not found: " + tdfDir.getAbsolutePath());
        }
        return dfList;
    }

    /**
     * Prints at most one warning per item: the loop stops at the first keyword with another
     * character. "load_test" passes, "load test" fails on the space. Apostrophes are also
     * accepted, and an empty keyword passes because the pattern allows zero characters.
     */
    private final void checkKeywords(String itemName, List<String> keywords) 
    {
        for (String key: keywords)
        {
            if (key.matches("[a-zA-Z0-9_\\-']*"))
            {
                continue;
            }
            System.err.println(itemName + "Keywords must consist of valid letters, numbers, underscores, and dashes only, see " + key);
            break;
        }
    }

	/**
	 * Returns a message for the first reference whose name is not in the given set and whose ID is
	 * not -3, or null when all are found or the list is empty. ID -3 is the UID the loaders give
	 * to DMFs of this suite.
	 */
	private final String checkDMFs(HashSet dmfs, ArrayList check)
	{
		for(Object o : check)
		{
			IdNamePair dmfName = (IdNamePair)o;
			if (!dmfs.contains(dmfName.getName()) && dmfName.getId() != -3)
			{
				return "DMF '" + dmfName.getName() + "' is not included in export";
			}
		}
		return null;
	}

	/**
	 * Returns a message for the first editor name missing from msgEditorsHash, or null when all
	 * are present or the array is empty.
	 */
	private final String checkMEs(IdNamePair[] meis)
	{
		for(int i = 0; i < meis.length; i++)
		{
			if (msgEditorsHash.get(meis[i].getName()) == null)
			{
				return "ME '" + meis[i].getName() + "' is not included in export";
			}
		}
		return null;
	}

	/**
	 * Writes the suite as "<name>.<version>.ste" in baseDir, for example "COAST.21.4.0.X.ste".
	 * Each category is loaded and written in turn: root TCs first, then DMFs, scenarios and
	 * session DMFs, then editors and VSA data, then saved TCs and sessions, then TDFs and
	 * commands. Saved TCs and sessions must come after the DMF and editor loaders, because their
	 * checks read the name sets those loaders fill.
	 */
	private final void createTestSuiteFileProgressive()
	{
		File testSuiteFile = new File(baseDir, suiteName + "." + suiteVersion + ".ste");
		// Any earlier file of the same name is removed before the writer opens it.
		testSuiteFile.delete();
		try
		{
			TestSuiteWriter ws = new TestSuiteWriter(testSuiteFile.getAbsolutePath());
			try
			{
				ws.setCustomerSuite(false);
				ws.setSuiteName(suiteName);
				ws.setSuiteVersion(suiteVersion);

				System.out.println("Writing DMFs, MEs, and VSA/AVP Data");

				XmlHelper xmlHelper = new XmlHelper();

				// Collections are cleared after writing, and the garbage collector is asked to run
				// between stages, to keep the peak heap small.
				System.gc();

	            System.out.println("Loading Root TCs...");
	            loadRoots();
	            System.out.println("Loaded " + roots.size() + " Root TCs");
	            
	            PrintMemory();
	            
	            if (roots.size() > 0)
	            {
	                System.out.println("Writing Root Test Cases and associated files");
	                // The root TC list is written even when empty, so the suite always has a root
	                // TC section.
	                ws.setRootTestCasesXML(xmlHelper.formatTCs(roots));
	                // Write out otherfiles
	                for (int i = 0; i < otherFiles.size(); i++) {
	                    // Scripts and jars are written only when at least one root TC loaded
	                    // without errors.
	                    FileData fd = (FileData)otherFiles.get(i);
	                    ws.addTclFile(fd.name, fd.data);
	                }
	                roots.clear();
	                otherFiles.clear();
	            } else
	            {
	                ws.setRootTestCasesXML(xmlHelper.formatTCs(roots));
	            }
	            
	            System.gc();

				System.out.println("Loading and Writing DMFs...");
				// DMFs are written as they are parsed, so the writer is passed in and dmfs stays
				// empty.
				loadDmfs(ws);

	            System.out.println("Loaded " + dmfsHash.size() + " DMFs");
	            
	            // Scenarios share dmfsHash with DMFs, so their count is the growth of that set.
	            int numBefore = dmfsHash.size();
	            System.out.println("Loading and Writing Scenarios...");
	            loadScenarios(ws);
	            System.out.println("Loaded " + (dmfsHash.size() - numBefore) + " Scenario DMFs");
	            
	            System.out.println("Loading and Writing Test Session DMFs...");
	            loadOtherDmfs(ws);
	            int count = 0;
	            // The count is the number of distinct names per library, summed over all
	            // libraries.
	            for (HashSet dfs: sessionDmfsHash.values()) {
	                count += dfs.size();
	            }
	            System.out.println("Loaded " + count + " Test Session DMFs");

	            PrintMemory();
	            System.gc();
	            
	            System.out.println("Loading Msg Editors...");
				loadMEs();
				System.out.println("Loaded " + msgEditors.size() + " Msg Editors");
				if (msgEditors.size() > 0)
				{
					System.out.println("Writing Msg Editors");
					ws.setMEsXML(xmlHelper.formatMEs(msgEditors));
	                // Only the list is cleared; msgEditorsHash keeps the names that the saved TC
	                // and session checks need.
	                msgEditors.clear();
				}

				System.gc();
				
				System.out.println("Loading VSA/AVP Vendors & Templates...");
				loadVsas();
				System.out.println("Loaded " + vendors.size() + " VSA/AVP Vendors");
				System.out.println("Loaded " + vsaTemplates.size() + " VSA/AVP Templates");
				if (vendors.size() > 0)
				{
					System.out.println("Writing VSA/AVP Vendors");
					ws.setVsaVendorsXML(xmlHelper.formatVsaVendors(vendors));
	                vendors.clear();
				}
				if (vsaTemplates.size() > 0)
				{
					System.out.println("Writing VSA/AVP Templates");
					ws.setVsaTemplatesXML(xmlHelper.formatVsaTemplates(vsaTemplates));
	                vsaTemplates.clear();
				}

				System.out.println("Loading Saved TCs...");
				// These checks need every DMF, scenario, session DMF and editor name to be
				// registered, which is why this stage comes after them.
				loadSavedTCs();
				System.out.println("Loaded " + savedTCs.size() + " Saved TCs");

				System.out.println("Loading Sessions...");
				loadSessions();
				System.out.println("Loaded " + sessions.size() + " Sessions");

				System.out.println("Writing Saved Test Cases and Test Sessions");
				// Saved TCs and sessions are written even when empty.
				ws.setDerivedTestCasesXML(xmlHelper.formatTCs(savedTCs));
	            savedTCs.clear();
				ws.setSessionsXML(MasterSessionInfoElement.FormatSessions(sessions));
	            sessions.clear();

	            System.out.println("Loading TDFs...");
	            // The returned list of data files is not kept here.
	            loadTdfs(ws);
	            
				System.out.println("Loading Commands...");
				loadCommands();
				System.out.println("Loaded " + preCommands.size() + " Pre-Commands");
				System.out.println("Loaded " + postCommands.size() + " Post-Commands");
				System.out.println("Writing Commands");
	            // A command file is written only when its list is not empty, while both lists are
	            // cleared either way.
	            if (preCommands.size() > 0)
				    ws.addTclFile("PreCommands.xml", TestSuiteCmdInfosElement.Format(preCommands).getBytes());
	            preCommands.clear();
	            if (postCommands.size() > 0)
	                ws.addTclFile("PostCommands.xml", TestSuiteCmdInfosElement.Format(postCommands).getBytes());
	            postCommands.clear();
	            
	            System.out.println("Done, Test Suite Complete:" + testSuiteFile.getAbsolutePath());
	        } catch (OutOfMemoryError p)
			{
				// After running out of memory the method prints advice, marks the partial file for
				// deletion on exit and then returns normally, once the finally block has completed
				// the writer.
				System.err.println("Not enough memory to create this test suite");
				System.err.println("Increase jre memory using -Xmx500m");
				testSuiteFile.deleteOnExit();
			}
			catch(Exception ex)
			{
				System.err.println("Error creating Test Suite File: " + ex);
				ex.printStackTrace();
				testSuiteFile.deleteOnExit();
				// Other exceptions are passed on after the partial file is marked for deletion;
				// the outer catch wraps them in RuntimeException.
				throw ex;
			}
			finally
			{
			   // complete() runs on every path once the writer exists, including after an error.
			   ws.complete();
			}
		}
		catch (Exception ex)
		{
			// Failures opening or completing the suite file are passed on to the caller
			throw new RuntimeException("Error creating Test Suite File", ex);
		}
	}


	/**
	 * Prints heap figures in megabytes, dividing by 1,000,000. With a total of 256,000,000 bytes
	 * and 100,000,000 free it prints used=156 and available=256, and total is the JVM maximum
	 * heap.
	 */
	static void PrintMemory()
	{
		long maxMem = Runtime.getRuntime().maxMemory() / 1000000;
		long bytesTotal = Runtime.getRuntime().totalMemory() / 1000000;
		long bytesUsed = bytesTotal - Runtime.getRuntime().freeMemory() / 1000000;
		System.out.println("Memory (MB) used=" + bytesUsed + " available=" +
							bytesTotal + " total=" + maxMem);
	}

	/**
	 * Prints the command-line help; main calls it for -help, unknown options and invalid values.
	 */
	public static void PrintUsage()
	{
	    System.out.println
	    (
	    "\n" +
	    " TestSuiteBuilder:  Builds official Test Suites\n" +
	    "\n" +
	    "USAGE:\n" +
	    "\n" +
	    " java [JRE_OPTIONS] -jar TestSuiteBuilder.jar [OPTIONS] <Path to base directory>\n" +
	    "\n" +
	    "JRE_OPTIONS: \n\n" +
	    "  see JRE documentation, recommend -Xmx356m to increase max memory\n" +
	    "\n" +
	    "OPTIONS: (All are optional)\n" +
	    "\n" +
	    " -suite_name=[NAME]\n" +
	    "      Specify the name of the test suite, COAST is default\n" +
            "\n" +
            " -major_minor=[MINOR.MAJOR]\n" +
            "      Specify the major.minor version, current TAS-TC-TS I/F version is default\n" +
            "\n" +
            " -version_suffix=[VERSION_SUFFIX]\n" +
            "      Specify the version suffix, 0.X by default\n" +
            "\n" +
            " -version=[MAJOR.MINOR.SUFFIX (SUFFIX=>MAINT.BUILD) version]\n" +
            "      Specify the full version, overrides both major_minor & version_suffix & default settings\n" +
            "\n" +
            " -noTcl\n" +
	    "      (Default) Do not include the full tcl, only include source calls to each file\n" +
	    "\n" +
	    " -withTcl\n" +
	    "      Include the full tcl combined into one big test case tcl file stored in suite and TAS\n" +
	    "\n" +
	    " -help\n" +
	    "      Print this message\n" +
	    "\n" +
	    " <Path to base directory>\n" +
	    "      Top directory where XML/TCL files are, defaults to PWD\n" +
	    "\n" +
	    "EXAMPLE: \n" +
	    "\n" +
	    "$JAVA_HOME/bin/java -Xmx356m -jar TestSuiteBuilder.jar -version_suffix=0.12 /home/public/tc\n"
	    );
	}

	/**
	 * Parses the options, picks the base directory, checks and builds the version string, then
	 * runs the build. The exit code is 0 on success, 1 for -help, a bad option or a build
	 * exception, and -1 for a bad base directory or version.
	 */
	public static void main(String[] args)
	{
		SPLogger.Initialize(null, "suitebuilder");

        // Defaults
		String major_minor = "21.4";
        // When set by -version, this replaces both major_minor and version_suffix.
        String version = null;
		String version_suffix = "0.X";
		String suite_name = SUITE_NAME;

		boolean allTcl = false;  // Do not include full tcl text (default); true==include full tcl in each TC tcl file
		
		File base_dir = null;
		// Options are matched by prefix, so "-helpme" acts as -help. An argument that is not an
		// option is taken as the base directory only when it is the last one, and is an error
		// anywhere else. "-allTcl" is accepted as another name for -withTcl.
		for(int i = 0; i < args.length; i++)
		{
			if (args[i].startsWith("-suite_name="))
			{
				suite_name = args[i].substring("-suite_name=".length());
			}
			else if (args[i].startsWith("-version_suffix="))
			{
				version_suffix = args[i].substring("-version_suffix=".length());
			}
            else if (args[i].startsWith("-major_minor="))
            {
                major_minor = args[i].substring("-major_minor=".length());
            }
            else if (args[i].startsWith("-version="))
            {
                version = args[i].substring("-version=".length());
            }
            else if (args[i].startsWith("-allTcl"))
            {
                allTcl = true;
            }
            else if (args[i].startsWith("-oldWay"))
            {
                System.err.println ("Invalid Option: -oldWay no longer supported");
                PrintUsage();
                System.exit(1);
            }
            else if (args[i].startsWith("-noTcl"))
            {
                allTcl = false;
            }
            else if (args[i].startsWith("-withTcl"))
            {
                allTcl = true;
            }
			else if (args[i].startsWith("-help"))
			{
				PrintUsage();
				System.exit(1);
			}
            else
            {
                if (i == args.length - 1)
                {
                    base_dir = new File(args[i]);
                } else
                {
                    System.err.println("Invalid Option: " + args[i]);
                    PrintUsage();
                    System.exit(1);
                }
            }
		}
        // Without a path argument the current working directory is used, made absolute.
        if (base_dir == null)
        {
            base_dir = new File("");
            base_dir = new File(base_dir.getAbsolutePath());
        }
		// Only the "tcl" folder is required; the other folders are optional.
		File tcl_dir = new File(base_dir, ROOT_DIR);
		if (!tcl_dir.exists() || !tcl_dir.isDirectory())
		{
            System.out.println("ERROR: Invalid Base Directory value");
			PrintUsage();
			System.err.println("See ERROR above help text");
			System.exit(-1);
		}

        // In the default case both parts of major_minor must be integers. With "21.4" the dot is
        // at index 2, so "21" and "4" parse, and the version becomes "21.4.0.X". Without a dot,
        // indexOf gives -1 and substring throws, which is reported as invalid.
        if (version == null)
        {
            // Verify valid options
            try
            {
                int i = major_minor.indexOf('.');
                Integer.parseInt(major_minor.substring(0, i));
                Integer.parseInt(major_minor.substring(i+1));
            } catch (Exception e)
            {
                System.out.println("ERROR: Invalid Major.Minor value - " + major_minor);
                PrintUsage();
                System.err.println("See ERROR above help text");
                System.exit(-1);
            }
            version = major_minor + "." +version_suffix;
        } else
        {
            // Verify valid options
            try
            {
                int i = version.indexOf('.');
                Integer.parseInt(version.substring(0, i));
                String rest = version.substring(i+1);
                Integer.parseInt(rest.substring(0, rest.indexOf('.')));
            } catch (Exception e)
            {
                System.err.println("ERROR: Invalid -version value - " + version);
                System.err.println("Version format must be MAJOR.MINOR.[String]");
                PrintUsage();
                System.err.println("See ERROR above help text");
                System.exit(-1);
            }
            System.out.println("Ignoring default TAS-TC-TS I/F version, using: " + version);
        }
		// Construction checks the directory, name and version again and throws RuntimeException if
		// any is invalid.
		TestSuiteBuilder tb = new TestSuiteBuilder(suite_name, version, base_dir, allTcl);
		try
		{
			// On success the JVM exits with 0 at once; a failure is usually a RuntimeException
			// wrapping the cause.
			tb.createTestSuiteFileProgressive();
			System.exit(0);
		}
		catch(OutOfMemoryError p)
		{
			// This branch does not call System.exit, so the JVM ends when main returns.
			System.err.println("Ran out of memory, try increasing JRE memoery with -Xmx256m");
			p.printStackTrace(System.err);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}

}
