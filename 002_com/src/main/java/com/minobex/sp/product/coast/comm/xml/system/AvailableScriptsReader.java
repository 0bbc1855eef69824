/*
 * Scans a scripts directory for .xml test case description files and builds the list of test cases
 * that pass validation, along with a text report of errors and warnings. The constructor runs the
 * whole scan at once, and the two getters only return what it produced. parseScripts walks the
 * files in listing order. For each file, parseScript expands #include lines through
 * readIncludeFile, has ScriptInformationFile parse the merged text, then cleans and range-checks
 * the fields and builds a ScriptInfo. parseScripts keeps that ScriptInfo only if its Tcl and jar
 * files exist beside it in the directory.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.SPLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AvailableScriptsReader 
{
	/**
	 * Stays null when the directory holds no .xml files. Otherwise it is replaced as a whole by
	 * the list of accepted test cases.
	 */
	private Vector scriptInfos = null;
	
	/**
	 * Holds newline-separated error and warning lines from the last scan. It is left empty when
	 * nothing was reported.
	 */
	private String scriptErrors = new String("");
	
    private final SPLogger llog = SPLogger.Instance (); 
	
	public AvailableScriptsReader(File scriptsDir) throws IOException
	{
		// The scan needs an existing directory, because every script, include, Tcl and jar path is
		// resolved against it.
		if (null == scriptsDir || false == scriptsDir.isDirectory() || false == scriptsDir.exists())
		{
			throw new IOException("scripts directory not found");
		}
		else
			parseScripts (scriptsDir);
	}
	
	public final String getScriptErrors ()
	{
		return scriptErrors;
	}
	
	public final Vector getScriptInfos ()
	{
		return scriptInfos;
	}
	
	private final void parseScripts (File scriptsDir)
	{
		// Accepted test cases and messages are gathered locally and published to the fields only
		// at the end of the scan.
		Vector newScriptInfos = new Vector();
		StringBuilder errors = new StringBuilder ("");
		
	    // Read the scripts and get the script information
	    String scriptNames[] = scriptsDir.list (filter);
	    
	    llog.logPI ("Total files to parse: " + scriptNames.length);
	    
	    // With no .xml files, scriptInfos keeps its null value and only the "No test case files
	    // found" message is recorded.
	    if (0 < scriptNames.length)
	    {
		    // Parse each script
		    for (int i = 0; i < scriptNames.length; i++)
			{
		    	llog.logPI ("Parsing: " + scriptNames [i]);
		    	
		    	boolean factoryError = false;
		    	
		    	ScriptInfo scriptInfo = null;
		    	
		    	// Parse the script
		    	if (null != (scriptInfo = parseScript (i + 1, scriptNames [i], errors, scriptsDir)))
		    	{
		    		// Ignore any descriptions that end with -
		    		if  (false == scriptInfo.getDescription ().endsWith ("-"))
		    		{
		    			// The labeled block lets the class-name checks leave all remaining
		    			// validation with break validate.
		    			validate:
			    		{
				    		Iterator iter = null;
				    		
				    		// Validate the tcl files if specified
				    		if ((iter = scriptInfo.getFilenames().iterator()) != null)
				    		{
				    			while (iter.hasNext())
				    			{
				    	    		String tclFileName = iter.next ().toString();
	
					    			// Read the test case tcl file
				    	    		File tclFile = new File (scriptsDir, tclFileName);
					    			
				    	    		if (false == tclFile.exists() || false == tclFile.isFile())
				    	    		{
				    	    			errors.append ("Error in file " + scriptNames [i] + ": Tcl file not found: " + tclFileName + "\n");
				    	    			factoryError = true;
				    	    			break;
				    	    		}
				    			}
				    		}
				    		
				    		// A class name is required. The jar is looked up under the cleaned
				    		// test case name, so the name "Net Test" needs "Net Test.jar".
				    		if (scriptInfo.getClassName() != null)
				    		{
			    	    		File tcJarFile = new File (scriptsDir, (scriptInfo.getName() + ".jar"));
				    			
			    	    		if (false == tcJarFile.exists() || false == tcJarFile.isFile())
			    	    		{
			    	    			errors.append ("Error in file " + scriptNames [i] + ": Jar file not found: " + tcJarFile.getName() + "\n");
			    	    			factoryError = true;
			    	    			break validate;
			    	    		}
				    		}
				    		else
				    		{
			    	    		errors.append ("Error in file " + scriptNames [i] + ": TC Classname not found (not 2nd Gen?)" + "\n");
			    	    		factoryError = true;
			    	    		break validate;
				    		}
			    		}
		    			
			    		// The test case is added only when none of the file checks set
			    		// factoryError.
			    		if (false == factoryError)
			    		{
							newScriptInfos.add (scriptInfo);
						}
		    		}
		    	}
		    }
	
		    scriptInfos = newScriptInfos;
	    }
	    else
	    {
	    	errors.append ("No test case files found\n");
	    }

	    if (1 < errors.length ())
	    	scriptErrors = errors.toString();
	}
	
 	/**
 	 * Returns a populated ScriptInfo, or null on any rejection, with the reason appended to stEx.
 	 * Warnings such as trimmed or renamed names are also appended to stEx, but the result is still
 	 * returned.
 	 */
 	private final ScriptInfo parseScript (int scriptId, String script, StringBuilder stEx, File scriptsDir)
	{
		try
		{
	        // Read the xml file from the File System
	        File xmlFileToOpen = new File (scriptsDir, script);
	        FileReader xmlFileReader = new FileReader (xmlFileToOpen);
	        BufferedReader xmlFReader = new BufferedReader (xmlFileReader);
	        
        	String line = null;
        	boolean inComment = false; 
        	
        	StringBuilder builder = new StringBuilder ();
        	
	        // Read each line in the file
	        while (null != (line = xmlFReader.readLine ()))
	        {
	        	if (true == inComment)
	        	{
	        		if (line.equals("*/"))
	        			inComment = false;
	        		
	        		// do nothing
	        	}
	        	else if (line.equals("/*"))
	        	{
	        		inComment = true;
	        		// comment out
	        	}
	        	
	        	// If the line contains an include
	        	else if (line.startsWith ("#include <"))
	        	{	        		
	        		// The prefix "#include <" is 10 characters long, so the closing '>' must lie
	        		// past index 10 for the name to be non-empty. For "#include <base.xml>" the
	        		// name is "base.xml", while "#include <>" is reported as bad syntax.
	        		int pos = line.indexOf ('>', 10);
	        		if (10 < pos)
	        		{
		        		StringBuilder includeBuf = new StringBuilder ();
		        		
		        		String result = null;
		        		
		        		// Level 0 marks the top file. The included lines are collected in their
		        		// own buffer and inserted where the include line stood.
		        		if (null != (result = readIncludeFile (line.substring (10, pos), includeBuf, 0, scriptsDir)))
		        		{
		        			xmlFReader.close ();
		        			xmlFileReader.close ();
		        			
		        			stEx.append ("Error in XML file " + script + ":" + result + "\n");
		        	    	return null;
		        		}
		        		else
		        		{
		        			builder.append (includeBuf + "\n");
		        		}
	        		}
	        		else
	        		{
	        			xmlFReader.close ();
	        			xmlFileReader.close ();
	        			
	        			stEx.append ("Error in XML file " + script + ":" + "Bad #include syntax" + "\n");
	        	    	return null;
	        		}
	        	}
	        	else
	        	{
	        		builder.append (line + "\n");
	        	}
	        }
	        xmlFileReader.close ();
	        
	        
	        ScriptInformationFile scriptInfo = new ScriptInformationFile();
	        
	        // If the script was not parsed correctly
	        if (false == scriptInfo.parseScript (builder.toString ()))
	        {
	        	String error = "Error parsing file " + xmlFileToOpen.getName ();
	        	error += ": " + scriptInfo.getErrorMessage ();
	        	stEx.append (error + "\n");
	        	
	        	return null;
	        }

	        // If the test case name is not valid
	        String name = scriptInfo.getName ();
	        // A name with surrounding spaces is trimmed and a warning is recorded, and the test
	        // case is still accepted.
	        if (name.trim ().length () != name.length ())
	        {
	        	name = name.trim ();
	        	
				// Add a warning
	        	stEx.append ("Warning in file " + xmlFileToOpen.getName () +  ": Test Case name leading or trailing whitespace removed: '" + scriptInfo.getName () + "' \n");
	        }

        	int numChars = name.length ();
        	// An over-long name rejects the test case. An empty name is only reported, and that
        	// test case is still built with an empty name.
        	if (ScriptInfo.MAX_NAME_LENGTH < numChars)
		    {
				stEx.append ("Error in file " + xmlFileToOpen.getName () +  ": Test Case name too long: '" + name + "'\n");
	        	return null;
		    }
		    else if (0 == numChars)
		    {
		    	// Reported, but the test case is still accepted
		    	stEx.append ("Error in file: " + xmlFileToOpen.getName () + ": Test Case name not specified" + "\n");
		    }
        	
        	boolean nameFixed = false;
        		
        	char[] nameChars = name.toCharArray ();
        	
        	// Any character other than a letter, a digit, '_' or a space becomes '_'. For example,
        	// "tc-1.a" becomes "tc_1_a".
        	for (int i = 0; i < numChars; i++)
        	{
        		// If the character is not a alpha-numeric or underscore or space character
        		if (false == Character.isLetterOrDigit (nameChars [i]) && 
        			false == (nameChars [i] == '_') &&
        			false == (nameChars [i] == ' '))
        		{
        			nameFixed = true;
        			nameChars [i] = '_';
        		}
        	}
        		
    		// If the name contains invalid characters
    		if (true == nameFixed)
    		{
    			name = new String (nameChars);
    			
				// Add a warning
				stEx.append ("Warning in file " + xmlFileToOpen.getName () +  ": Test Case name '" + scriptInfo.getName () + "' contains invalid characters was changed to '" + name + "' \n");
    		}
        	
	        // If the filename or test case name is not valid
	        Vector tclFilesVec = scriptInfo.getTclFiles ();
	        
	        // At least one Tcl file is required, but only the first name is checked against the
	        // filename length limit.
	        if (null == tclFilesVec || 0 == tclFilesVec.size ())
	        {
	        	stEx.append ("Error in file " + xmlFileToOpen.getName () +  ": Tcl Filenames not specified" + "\n");
	        	return null;
	        }

	        line = tclFilesVec.get (0).toString ();
	        
        	numChars = line.length ();
	        
	        if (ScriptInfo.MAX_FILENAME_LENGTH < numChars)
	        {
	        	stEx.append ("Error in file " + xmlFileToOpen.getName () +  ": Test Case tcl filename too long: '" + line + "'\n");
	        	return null;
	        }

	        String description = scriptInfo.getDescription ();
        	
        	// If the description is too large
        	if (ScriptInfo.MAX_DESCRIPTION_LENGTH < description.length ())
        	{
        		description = description.substring (0, ScriptInfo.MAX_DESCRIPTION_LENGTH);
        		
        		stEx.append ("Warning in file " + xmlFileToOpen.getName () +  ": Test Case description was too long, truncated" + "\n");
        	}
	        if (description.trim ().length () != description.length ())
	        {
	        	description = description.trim ();
	        	stEx.append ("Warning in file " + xmlFileToOpen.getName () +  ": Test Case description leading or trailing whitespace removed" + "\n");
	        }

	        int rc = -9999;
	        String xmlFileVer = scriptInfo.getVersion();
	        // Only files whose version is equal to or older than 21.4 are accepted. "21.3"
	        // compares as -1 and "21.4" as 0, so both are accepted. "22.0" compares as 1 and is
	        // rejected. A version that fails to parse yields Integer.MIN_VALUE and is also
	        // rejected.
	        if (0 == (rc = compareVersion(xmlFileVer, 21, 4)) || -1 == rc)
	        {
		        // Create the script info object
		        ScriptInfo scriptInfoTCDataBase = new ScriptInfo (scriptId++, name, "", description);
		        
		        scriptInfoTCDataBase.setKeywords(scriptInfo.getKeywords());

		        // Clear any measurements
		        scriptInfoTCDataBase.getMeasurements ().clear ();
		        
		        // Set the Tcl Filename
		        scriptInfoTCDataBase.setFilenames (tclFilesVec);
		        
		        // Set the xml version
		        scriptInfoTCDataBase.setVersion(scriptInfo.getVersion());
		        
		        scriptInfoTCDataBase.setCustomStates (scriptInfo.getCustomStates());
		        
		        scriptInfoTCDataBase.setFeatures (scriptInfo.getFeatures());
		        
		        scriptInfoTCDataBase.setClassName(scriptInfo.getClassName()); // Only for 2nd Gen
		    
		        return scriptInfoTCDataBase;
	        }
	        else
	        {
	        	stEx.append ("Error in file " + xmlFileToOpen.getName () +  ": Test Case XML Version not supported: " + xmlFileVer + "\n");
	        	return null;
	        }
	    }
        catch (IOException e) 
        {
        	llog.logPW("Script File Exception: " + e);
        	stEx.append ("Error unable to open/read test case xml file: " + script + "\n");
        }
		catch (Exception e) 
		{
        	llog.logPS("Script File Unexpected Exception: " + e);
        	stEx.append ("Error unable to import test case file: " + script + "\n");
		}
		
    	return null;
	}

 	/**
 	 * Appends the lines of an include file, with nested includes expanded, to the caller's
 	 * builder. Returns null on success or an error message on failure. Comment blocks and include
 	 * syntax follow the same rules as in parseScript.
 	 */
 	private final String readIncludeFile (String includeFilename, StringBuilder builder, int level, File scriptsDir)
 	{
 		String errMsg = null;
 		
 		// The top file calls in with 0, its include runs at level 1, and a nested include runs at
 		// level 2. An include at the next depth reaches 3 and fails before its file is opened.
 		++level;
 		
 		// If the maximum nested files are reached
 		if (3 == level)
 		{
 			return ("Maximum nested files reached");
 		}
 		
 		try
 		{
	        // Read the xml file from the File System
	        File xmlFileToOpen = new File (scriptsDir, includeFilename);
	        FileReader xmlFileReader = new FileReader (xmlFileToOpen);
	        BufferedReader xmlFReader = new BufferedReader (xmlFileReader);
	        
        	String line = null;
        	boolean inComment = false; 

	        // Read each line in the file
	        while (null != (line = xmlFReader.readLine ()))
	        {
	        	if (true == inComment)
	        	{
	        		if (line.equals("*/"))
	        			inComment = false;
	        		
	        		// do nothing
	        	}
	        	else if (line.equals("/*"))
	        	{
	        		inComment = true;
	        		// comment out
	        	}
	        	
	        	// If the line contains an include
	        	else if (line.startsWith ("#include <"))
	        	{	        		
	        		int pos = line.indexOf ('>', 10);
	        		if (10 < pos)
	        		{
		        		// Each level wraps the nested message with its own file name, so the final
		        		// text names the whole include chain.
		        		if (null != (errMsg = readIncludeFile (line.substring (10, pos), builder, level, scriptsDir)))
		        		{
		        			xmlFReader.close ();
		        			xmlFileReader.close ();
		        			
		        			return ("Error in XML file " + includeFilename + ":" + errMsg);
		        		}
	        		}
	        		else
	        		{
	        			xmlFReader.close ();
	        			xmlFileReader.close ();
	        			
	        			return ("Error in XML file " + includeFilename + ":" + "Bad #include syntax");
	        		}
	        	}
	        	else
	        	{
	        		builder.append (line + "\n");
	        	}
	        }
	        xmlFileReader.close ();
	        
	        return null;
 		}
 		catch (Exception ex)
 		{
 			llog.logPW(SPLogger.convertStackTrace(ex));
 			return ("Failed reading XML include file " + includeFilename);
 		}
 	}
	 
 	/**
 	 * Returns -1 when fileVersion is older than the given major.minor, 0 when they are equal, 1
 	 * when it is newer, and Integer.MIN_VALUE when a part is not a number. Major parts are
 	 * compared first and minor parts break ties.
 	 */
 	private final int compareVersion(String fileVersion, int currentPIVerMajor, int currentPIVerMinor)
 	{
        try
        {
 	 		int result = Integer.MIN_VALUE;
 			// A null or one-character version keeps the defaults "1" and "0", so it compares as
 			// 1.0 and counts as older. A version with no dot, such as "21", keeps minor "0".
 			String major = "1", minor = "0";
 			if (null != fileVersion && fileVersion.length() > 1)
 			{
 				StringTokenizer st = new StringTokenizer(fileVersion,".");
 				if (st.hasMoreTokens())
 				{
 					major = st.nextToken();
 				}
 				if (st.hasMoreTokens())
 				{
 					minor = st.nextToken();
 				}
 			}
 			
 			int iMaj = Integer.parseInt(major);
 			int iMin = Integer.parseInt(minor);
 			
 			if (currentPIVerMajor > iMaj)
 				result = -1; // file too old
 			else if (currentPIVerMajor < iMaj)
 				result = 1; // program (PI) too old
 			else if (currentPIVerMinor > iMin)
 				result = -1;
 			else if (currentPIVerMinor < iMin)
 				result = 1;
 			else 
 				result = 0; // Major & Minor same
 					
 			return result;
        }
        catch (Exception nex)
        {
        	llog.logPS (SPLogger.convertStackTrace(nex));
        }
        
		return Integer.MIN_VALUE;

 	}
 	
 	/**
 	 * Accepts names ending in ".xml", with a case-sensitive match.
 	 */
 	private static FilenameFilter filter = new FilenameFilter ()
		{
		    public boolean accept (File dir, String name) 
		    {
		    	if (name.endsWith (".xml"))
		    		return true;
		    	else
		    		return false;
		    }
		};
}
