package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.SPLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads .xml files from a given directory (assumes .xml files are test case scripts)
 * Compiles a script info vector and parsing log.
 */
public class AvailableScriptsReader
{
    /**
     * The parsed scripts
     */
    private Vector scriptInfos = null;
    /**
     * The parsing messages
     */
    private String scriptErrors = "";
    /**
     * System log
     */
    private final SPLogger llog = SPLogger.Instance();
    /**
     * The file name filter used to find the *.xml files
     */
    private static FilenameFilter filter = 
            new FilenameFilter()
            {
                // The match is case-sensitive, so a file named A.XML is not listed.
                public boolean accept(File dir, String name)
                {
                    if (name.endsWith(".xml")) return true;
                    return false;
                }
            };

    public AvailableScriptsReader(final File directory) throws java.io.IOException
    {
        // A null path, a missing path or a plain file all end in the IOException, so a constructed
        // reader has always run parseScripts.
        if ((null != directory) && directory.isDirectory() && directory.exists())
        {
            parseScripts(directory);
        }
        else
        {
            throw (new IOException("scripts directory not found"));
        }
    }

    /**
     * @returns All script parsing messages
     */
    public final String getScriptErrors()
    {
        return scriptErrors;
    }

    /**
     * @returns the list of ScriptInfo objects parsed
     */
    public final Vector getScriptInfos()
    {
        // Stays null when the directory held no .xml files, because parseScripts assigns it only
        // when at least one name was listed.
        return scriptInfos;
    }

    /**
     * Does the initial parsing of all *.xml scripts in the repository
     * @param directory The script repository
     */
    private final void parseScripts(final File directory)
    {
        final Vector infos = new Vector();
        final StringBuilder sb = new StringBuilder("");
        // Names come in whatever order File.list returns, which the platform does not guarantee,
        // and the ids given below follow that order.
        final String[] names = directory.list(filter);
        ScriptInfo info;

        llog.logPI("Total files to parse: " + names.length);

        if (0 < names.length)
        {
            for (int i = 0; i < names.length; i++)
            {
                // Ids are the file's 1-based position in the listing and are given before any
                // check, so with three files where the second fails, the kept scripts carry ids 1
                // and 3.
                llog.logPI("Parsing: " + names[i]);
                // Parse a script file and make sure the required files are present
                if (null != (info = parseScript(i + 1, names[i], sb, directory)))
                {
                    // A description ending in a dash drops the script without a message: it is
                    // neither checked for files nor added.
                    if (!info.getDescription().endsWith("-"))
                    {
                        // It is a real test case - make sure all files are present
                        boolean everythingOK = true;
                        final Vector tclFileNames = info.getFilenames();
                        
                        // Only the first missing Tcl file is reported for a script, because the
                        // break skips the rest.
                        for (int file = 0; file < tclFileNames.size(); file++)
                        {
                            final String nextTclName = tclFileNames.get(file).toString();
                            final File tcl = new File(directory, nextTclName);
                            
                            if ((!(tcl.exists()) || (!(tcl.isFile()))))
                            {
                                sb.append("Error in file " + names[i] + ": " + "Tcl file not found: " + nextTclName + "\n");
                                everythingOK = false;
                                break;
                            }
                        }
                        
                        if (info.getClassName() != null)
                        {
                            // The jar must be named after the script name with .jar appended and
                            // sit in the same directory as the scripts.
                            File jarFile = new File(directory, info.getName() + ".jar");
                            if (!jarFile.exists() || !jarFile.isFile())
                            {
                                sb.append("Error in file " + names[i] + ": " + "Jar file not found: "+ jarFile.getName() + "\n");
                                everythingOK = false;
                            }
                        }
                        else
                        {
                            sb.append("Error in file " + names[i] + ": " + "TC Classname not found (not 2nd Gen?)\n");
                            everythingOK = false;
                        }

                        if (everythingOK)
                        {
                            infos.add(info);
                        }
                    }
                }
            }
            
            // Assigned even when every script failed, so an empty vector here differs from the
            // null left when no .xml file exists.
            scriptInfos = infos;
        }
        else
        {
            sb.append("No test case files found\n");
        }
        
        // Every message is longer than one character and ends in a newline, so any message at all
        // replaces the initial empty string.
        if (1 < sb.length())
        {
            scriptErrors = sb.toString();
        }
    }

    /**
     * Read and parse a script file
     * @param firstId The id being assigned to this script
     * @param file The filename of the script to parse
     * @param sb A place to aggregate error messages
     * @param directory The script repository
     * @return A new ScriptInfo structure for this script or null on error
     */
    private final ScriptInfo parseScript(final int firstId, final String file, final StringBuilder sb, final File directory)
    {
        ScriptInfo result = null;
        File xml;
        
        try
        {
            BufferedReader in;
            FileReader frdr;
            String line;
            boolean comment = false;
            String buffer = "";

            if (null != (xml = new File(directory, file)))
            {
                frdr = new FileReader(xml);
                in = new BufferedReader(frdr);
                
                while (null != (line = in.readLine()))
                {
                    if (comment)
                    {
                        if (line.equals("*/"))
                        {
                            comment = false;
                        }
                    }
                    else if (line.equals("/*"))
                    {
                        comment = true;
                    }
                    else if (line.startsWith("#include <"))
                    {
                        // take the include <filename> 
                        final int i = line.indexOf('>', 10);
                        // "#include <" is ten characters, so the search for > starts just after it
                        // and i must exceed 10. For "#include <common.xml>", i is 20 and the name
                        // is common.xml, while "#include <>" or a line without > is bad syntax.
                        if (10 < i)
                        {
                            StringBuilder sb2 = new StringBuilder();
                            String parseResult  = readIncludeFile(line.substring(10, i), sb2, 0, directory);
                            if (null == parseResult)
                            {
                                // The included text, plus one extra newline, is spliced in where
                                // the include line stood.
                                buffer += sb2.toString() + "\n";
                            }
                            else
                            {
                                // On a failed include the readers are closed here and null is
                                // returned, and the message is prefixed with this script's file
                                // name.
                                in.close();
                                frdr.close();
                                sb.append("Error in XML file " + file + ":" + parseResult + "\n");
                                return(null);
                            }
                        }
                        else
                        {
                            in.close();
                            frdr.close();
                            sb.append("Error in XML file " + file + ":Bad #include syntax\n");
                            return(null);
                        }
                    }
                    else
                    {
                        // readLine strips line endings, so each kept line gets its newline back
                        // before going into the buffer.
                        final String segment = line + "\n";
                        buffer += segment;
                    }
                }
                
                frdr.close();
                
                // Parse the compiled buffer
                {
                    final ScriptInformationFile sif = new ScriptInformationFile();
                    
                    // A parse failure records a message and leaves result null, which is returned
                    // at the end of the method.
                    if (false == sif.parseScript(buffer))
                    {
                        final String msg = "Error parsing file " + xml.getName();
                        sb.append(msg + ": " + sif.getErrorMessage() + "\n");
                    }
                    else
                    {
                        final String msg;
                        String name = sif.getName();
                        
                        // Trimming happens before the length checks, so leading and trailing
                        // whitespace does not count toward MAX_NAME_LENGTH.
                        if (name.trim().length() != name.length())
                        {
                            name = name.trim();
                            msg = "Warning in file " + xml.getName() + ": Test Case name leading or trailing whitespace removed: '" + sif.getName() + "' \n";
                            sb.append(msg);
                        }

                        final int nameLen = name.length();

                        if (ScriptInfo.MAX_NAME_LENGTH < nameLen)
                        {
                            sb.append("Error in file " + xml.getName() + ": Test Case name too long: '" + name + "'\n");
                            return (null);
                        }
                        else if (0 == nameLen)
                        {
                            // An empty name adds a message but does not stop processing; the Tcl
                            // file and version checks below still decide the result.
                            sb.append("Error in file: " + xml.getName() + ": Test Case name not specified\n");
                        }
                        else
                        {
                            // First check for invalid characters in the script name
                            boolean changed = false;
                            final char[] newname = name.toCharArray();
                            
                            for (int cidx = 0; cidx < nameLen; cidx++)
                            {
                                // Letters, digits, underscores and spaces survive, and every other
                                // character becomes an underscore, so "my-test.1" turns into
                                // "my_test_1". Character.isLetterOrDigit also accepts non-ASCII
                                // letters.
                                if ( !(Character.isLetterOrDigit(newname[cidx])) && (newname[cidx] != '_') && (newname[cidx] != ' '))
                                {
                                    changed = true;
                                    newname[cidx] = '_';
                                }
                            }
                            
                            if (changed)
                            {
                                // Set the name to the modified array                            
                                name = new String(newname);
                                sb.append("Warning in file " + xml.getName() + ": " + "Test Case name '" + sif.getName() + "' contains invalid characters was changed to '" + name + "' \n");
                            }
                        }

                        final Vector tclfiles = sif.getTclFiles();
                        
                        if ((null != tclfiles) && (0 < tclfiles.size()))
                        {
                            // Only the first Tcl file name is checked against MAX_FILENAME_LENGTH.
                            final String filename = tclfiles.get(0).toString();
                            
                            if (ScriptInfo.MAX_FILENAME_LENGTH < filename.length())
                            {
                                sb.append("Error in file " + xml.getName() + ": Test Case tcl filename too long: '" + filename + "'\n");
                                return (null);
                            }
                                    
                            String description = sif.getDescription();
                            
                            if (ScriptInfo.MAX_DESCRIPTION_LENGTH < description.length())
                            {
                                // Truncation comes before trimming, so a cut description can end
                                // up shorter than MAX_DESCRIPTION_LENGTH.
                                description = description.substring(0, ScriptInfo.MAX_DESCRIPTION_LENGTH);
                                sb.append("Warning in file " + xml.getName() + ": Test Case description was too long, truncated\n");
                            }
                            
                            if (description.trim().length() != description.length())
                            {
                                description = description.trim();
                                sb.append("Warning in file " + xml.getName() + ": Test Case description leading or trailing whitespace removed\n");
                            }

                            final String sifVersion = sif.getVersion();
                            // compareVersion gives -1 or 0 when the script version is at most
                            // 99.9. "2.1" gives -1 and is accepted, "100.0" gives 1 and is
                            // rejected, and an unparseable version gives Integer.MIN_VALUE and is
                            // rejected too.
                            final int versionCompare = compareVersion(sifVersion, 99, 9);
                            
                            if ((0 == versionCompare) || (-1 == versionCompare))
                            {
                                // Current version - no error
                            }
                            else
                            {
                                sb.append("Error in file " + xml.getName() + ": Test Case XML Version not supported: " + sifVersion + "\n");
                                return (null);
                            }
                            
                            // Fields from the parsed script are copied across, and the measurement
                            // list is emptied so the new entry starts without measurements.
                            result = new ScriptInfo(firstId, name, "", description);
                            result.setKeywords(sif.getKeywords());
                            result.getMeasurements().clear();
                            result.setFilenames(tclfiles);
                            result.setVersion(sif.getVersion());
                            result.setCustomStates(sif.getCustomStates());
                            result.setFeatures(sif.getFeatures());
                            result.setClassName(sif.getClassName());
                        }
                        else
                        {
                            sb.append("Error in file " + xml.getName() + ": Tcl Filenames not specified\n");
                            return (null);
                        }
                    }
                }
            }
        }
        catch (java.io.IOException ex)
        {
            // A missing or unreadable script file ends here with a warning log and a null result;
            // any other exception goes to the second handler, which logs at a different level with
            // its own message.
            llog.logPW("Script File Exception: " + ex);
            sb.append("Error unable to open/read test case xml file: " + file + "\n");
        }
        catch (Exception ex)
        {
            llog.logPS("Script File Unexpected Exception: " + ex);
            sb.append("Error unable to import test case file: " + file + "\n");
        }
        
        return (result);
    }

    /**
     * Parses an XML include file
     * @param include The include spec
     * @param sb The collection buffer for the data
     * @param nested The nest depth
     * @param directory The script repository
     * @return null on success, otherwise an error message
     */
    private final String readIncludeFile(String include, StringBuilder sb, final int nested, final File directory)
    {
        // Support up to two levels of nesting
        if (3 == nested + 1)
        {
            // Only nested == 2 is rejected, and parseScript starts at 0, so a script may include
            // a.xml and a.xml may include b.xml, but an include inside b.xml fails. The message is
            // wrapped at each level, as "Error in XML file a.xml:Error in XML file b.xml:Maximum
            // nested files reached", and is then prefixed with the script's name.
            return("Maximum nested files reached");
        }
        
        try
        {
            BufferedReader in;
            FileReader frdr;
            File xml;
            String line;
            boolean comment = false;
            
            // Include names resolve against the script directory, not against the location of the
            // including file.
            if (null != (xml = new File(directory, include)))
            {
                frdr = new FileReader(xml);
                in = new BufferedReader(frdr);
                
                while (null != (line = in.readLine()))
                {
                    if (comment)
                    {
                        if (line.equals("*/"))
                        {
                            comment = false;
                        }
                    }
                    else if (line.equals("/*"))
                    {
                        comment = true;
                    }
                    else if (line.startsWith("#include <"))
                    {
                        // take the include <filename> 
                        final int i = line.indexOf('>', 10);
                        if (10 < i)
                        {
                            // Nested includes append straight into the same builder, so their
                            // lines appear in place; unlike the top level, no extra newline is
                            // added after them.
                            String parseResult  = readIncludeFile(line.substring(10, i), sb, nested + 1, directory);
                            if (null != parseResult)
                            {
                                in.close();
                                frdr.close();
                                return("Error in XML file " + include + ":" + parseResult);
                            }
                        }
                        else
                        {
                            in.close();
                            frdr.close();
                            return("Error in XML file " + include + ":Bad #include syntax");
                        }
                    }
                    else
                    {
                        sb.append(line + "\n");
                    }
                }
                
                frdr.close();
                return(null);
            }
        }
        catch (Exception ex)
        {
            // Any exception here, such as a missing include file, is logged with its stack trace
            // and turns into the generic failure message returned below.
            llog.logPW(SPLogger.convertStackTrace(ex));
        }
        
        return("Failed reading XML include file " + include);
    }

    /**
     * Simple method to compare script versions to a standard
     */
    private final int compareVersion(String vs1, final int major, final int minor)
    {
        int result = Integer.MIN_VALUE;
        
        try
        {
            final int lhsMajor;
            final int lhsMinor;
            String lsMajor = "1";
            String lsMinor = "0";
            
            // A null version or a single-character one is ignored and the default 1.0 is kept, so
            // "7" compares as 1.0, not 7.0. Only the first two dot-separated parts count: "2.1.3"
            // is read as 2.1 and "3." as 3.0.
            if ((null != vs1) && (vs1.length() > 1))
            {
                final StringTokenizer stk = new StringTokenizer(vs1, ".");

                if (stk.hasMoreTokens())
                {
                    lsMajor = stk.nextToken();
                }
                if (stk.hasMoreTokens())
                {
                    lsMinor = stk.nextToken();
                }
            }
            // A non-numeric part throws here, and the catch leaves the result at
            // Integer.MIN_VALUE.
            lhsMajor = Integer.parseInt(lsMajor);
            lhsMinor = Integer.parseInt(lsMinor);
            
            // Major first
            if (major > lhsMajor)
            {
                // -1 means the script version is lower than major.minor, 1 means it is higher and
                // 0 means they are equal; the minor parts are compared only when the majors match.
                result = -1;
            }
            else if (major < lhsMajor)
            {
                result = 1;
            }
            else if (minor > lhsMinor)
            {
                result = -1;
            }
            else if (minor < lhsMinor)
            {
                result = 1;
            }
            else
            {
                result = 0;
            }
        }
        catch (Exception ex)
        {
            llog.logPS(SPLogger.convertStackTrace(ex));
        }
        
        return(result);
    }
}
