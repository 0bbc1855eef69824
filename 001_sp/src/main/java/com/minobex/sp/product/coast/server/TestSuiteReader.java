/*
 * Reads named entries out of one test suite jar that stays open from construction until complete()
 * is called. Most entries are stored through StringCipher: getFile and the byte-array getters load
 * an entry whole with getRawFile and pass it through cipher.processBytes, returning null on a
 * missing, empty or undecodable entry. Entries under o/ are handed back as raw streams from
 * getRawFileStream without the cipher. The list methods scan every jar entry, keep non-directory
 * names under one folder prefix and strip that prefix using the matching length constant, so
 * results can be passed back to the getter for that folder.
 */
package com.minobex.sp.product.coast.server;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.StringCipher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * TestSuiteReader is used to read test suite files out of the .jar
 */
public class TestSuiteReader
{
	/**
	 * Each length below is the prefix stripped from entry names by the matching list method; for
	 * example "tdf/".length() is 4, so "tdf/a.tdf" lists as "a.tdf".
	 */
	static final int TEST_DATA_FILE_DIR_LEN = "tdf/".length();
	static final int UNENCRYPTED_TDF_DIR_LEN = "o/tdf/".length();
	/**
	 * No trailing slash here: the value is 9, the index where a library id starts in
	 * "o/tdf/lib12/x.tdf".
	 */
	static final int LIBRARY_TDF_DIR_LEN = "o/tdf/lib".length();
	static final int OTHER_FILE_DIR_LEN = "o/".length();
	static final int TC_TEMPLATE_FILE_DIR_LEN = "tctemplate/".length();
	static final int DMF_FILE_DIR_LEN = "dmf/".length();
	static final int TC_SEQ_FILE_DIR_LEN = "tcseq/".length();
	static final int SIP_FLOW_FILE_DIR_LEN = "sipflow/".length();
    static final int DATA_PROFILE_FILE_DIR_LEN = "dataprofile/".length();

	private final SPLogger llog = SPLogger.Instance();
    /**
     * One cipher instance serves every decoding call on this reader.
     */
    private final StringCipher cipher = new StringCipher(false);
	private final JarFile jarFile;
    
	/**
	 * Opens the test suite .jar file
	 */
	public TestSuiteReader(String fileName) throws IOException
	{   
		File f = new File(fileName);
		// Opening the jar throws IOException if the file can't be opened as a zip archive, so a
		// constructed reader always holds an open jar.
		jarFile = new JarFile(f);
	}

	/**
	 * Closes any open file resources
	 * Always call this when done reading files
	 */
	public final void complete()
	{
		try
		{
			// After this the jar is closed; further getter or list calls on this reader fail with
			// IllegalStateException, and streams handed out earlier stop working.
			jarFile.close();
		} 
        catch (Exception e) 
        {
			llog.logPS(SPLogger.convertStackTrace(e));
		} 
	}

	public final boolean isCustomerSuite()
	{
        // A missing or undecodable SuiteType.txt counts as a customer suite; otherwise only text
        // equal to "true", ignoring case, gives true.
        boolean val = true;
		String s = getFile("SuiteType.txt");
		if (null != s)
        {
            val = Boolean.valueOf(s);
        }
		return val;
	}
    
	public final String getSuiteVersion()
	{
		return getFile("SuiteVersion.txt");
	}
	
	public final String getSuiteName()
	{
		return getFile("SuiteName.txt");
	}
	
	public final String getRootTestCasesXML()
	{
		return getFile("Root.xml");
	}
	
	public final String getDerivedTestCasesXML()
	{
		return getFile("Derived.xml");
	}
	
	public final String getSessionTestCasesXML()
	{
		return getFile("Sessions.xml");
	}
	
	public final String getDMFsXML()
	{
		return getFile("DMFs.xml");
	}
	
	public final String getMEsXML()
	{
		return getFile("MEs.xml");
	}
	
	public final String getVsaTemplatesXML()
	{
		return getFile("VsaTemplates.xml");
	}
	
	public final String getVsaVendorsXML()
	{
		return getFile("Vendors.xml");
	}
	
	public final String getSutsXML()
	{
		return getFile("SUTs.xml");
	}

    public final byte[] getTclFileData(String testcaseFileName)
    {
		byte[] tdFileData = null;
		// The name is used as the full entry path with no folder prefix added, unlike
		// getTestDataFileData.
		byte[] p = getRawFile(testcaseFileName);
		if (null != p) 
		{
			// A null result here is logged and returned as is; a missing entry also returns null,
			// with only the warning from getRawFile.
			tdFileData = cipher.processBytes(p);
			if (null == tdFileData)
			{
				llog.logPS("TestSuiteReader: error decoding tcl file data for " + testcaseFileName);
			}
		}
		return tdFileData;
    }
    
	public final byte[] getTestDataFileData(String testDataFileName)
	{
		byte[] tdFileData = null;
		String fullName = "tdf/" + testDataFileName;
		byte[] p = getRawFile(fullName);
		if (null != p) 
		{
			tdFileData = cipher.processBytes(p);
			if (null == tdFileData)
			{
				llog.logPS("TestSuiteReader: error decoding test data file data for " + fullName);
			}
		}
		return tdFileData;
	}

    public final InputStream getTestDataFileStream(String testDataFileName)
	{
        // The caller owns the returned stream and should close it; null means the entry was
        // missing or could not be opened.
        return getRawFileStream("o/tdf/" + testDataFileName);
	}
    
    public final InputStream getLibraryTdfStream(IdNamePair p)
    {
        // Builds the same o/tdf/lib<id>/<name> layout that listUnencryptedLibraryTdfs parses, so a
        // pair from that list opens its entry.
        return getRawFileStream("o/tdf/lib" + p.getId() + "/" + p.getName());
    }
    
	public final InputStream getOtherFileStream(String otherFileName)
	{
        return getRawFileStream("o/" + otherFileName);
	}
	
	public final String getTcTemplateFile(String tcTemplateFileName)
	{
		return getFile("tctemplate/" + tcTemplateFileName);
	}

	public final String getDmfFile(String dmfFediFileName)
	{
		return getFile("dmf/" + dmfFediFileName);
	}
	
	public final String getTcSequencerFile(String tcSeqFileName)
	{
		return getFile("tcseq/" + tcSeqFileName);
	}

	public final String getSipFlowFile(String sipFlowFileName)
	{
		return getFile("sipflow/" + sipFlowFileName);
	}
    
    public final String getDataProfileFile(String dataProfileFileName)
	{
		return getFile("dataprofile/" + dataProfileFileName);
	}
    
    private String getFile(String fileName)
    {
		String s = null;
		byte[] p = getRawFile(fileName);
		// Empty entries are treated like missing ones and yield null without going through the
		// cipher.
		if (null != p && p.length > 0) {
			byte[] d = cipher.processBytes(p);
			if (null != d && d.length > 0) {
				// Bytes are turned into text with the platform default charset.
				s = new String(d);
			} 
			else
			{
				llog.logPS("TestSuiteReader: error decoding file data for " + fileName);
			}
		}
		return s;
    }
    
    private byte[] getRawFile(String fullName)
    {
        byte[] p = null;
        ZipEntry entry = jarFile.getEntry(fullName);
		if (null != entry) 
		{
			try 
			{
				InputStream resourceStream = jarFile.getInputStream(entry);
				try 
				{
					// The size from the zip entry sets the buffer length, and the loop keeps
					// reading until that many bytes have arrived, since one read may return fewer.
					int fileSize = (int) entry.getSize();
					byte[] fileData = new byte[fileSize];
					
					int numBytesRead = resourceStream.read(fileData);
					while (numBytesRead < fileSize) 
					{
						numBytesRead += resourceStream.read(fileData, numBytesRead, fileSize - numBytesRead);
					}
                    p = fileData;
				} 
                finally 
                {
					// Closing in finally frees the entry stream even when reading throws; the
					// exception is then logged and null returned.
					resourceStream.close();
				}
			}
            catch (Exception e) 
            {
				llog.logPS(SPLogger.convertStackTrace(e));
			}			
		} 
        else 
        {
			// A missing entry is only logged as a warning; callers see null.
			llog.logPW("TestSuiteReader: entry not found '" + fullName + "'");
		}
        
		return p;
    }
    
    
    private InputStream getRawFileStream(String fullName)
    {
        InputStream s = null;
        ZipEntry entry = jarFile.getEntry(fullName);
		if (null != entry) 
		{
			try 
			{
                s = jarFile.getInputStream(entry);
			}
            catch (Exception e) 
            {
				llog.logPS(SPLogger.convertStackTrace(e));
			}			
		} 
        else 
        {
			llog.logPW("TestSuiteReader: entry not found '" + fullName + "'");
		}
        
		return s;
    }
    
    
    /**
     * True for a library entry "o/tdf/lib<id>/<name>"; a plain file such as "o/tdf/lib.tdf" is
     * not one.
     */
    private static boolean IsLibraryTdf(String name)
    {
        // Library names need another slash at or after index 9, as in "o/tdf/lib12/x.tdf";
        // "o/tdf/lib.tdf" has none and counts as a plain file.
        return name.startsWith("o/tdf/lib") && name.indexOf('/', LIBRARY_TDF_DIR_LEN) >= 0;
    }

    public final ArrayList listUnencryptedTdfs()
    {
        ArrayList v = new ArrayList();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (e.getName().startsWith("o/tdf/"))
                {
                    if (IsLibraryTdf(e.getName()))
                    {
                    }
                    else
                    {
                        // Strips "o/tdf/" (6 characters); a nested entry such as "o/tdf/sub/a.tdf"
                        // lists as "sub/a.tdf". The list is raw but holds only strings.
                        v.add(e.getName().substring(UNENCRYPTED_TDF_DIR_LEN));
                    }
                }
            }
        }
        return v;
    }

    public final ArrayList<IdNamePair> listUnencryptedLibraryTdfs()
    {
        ArrayList<IdNamePair> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (IsLibraryTdf(e.getName()))
                {
                    // For "o/tdf/lib12/x.tdf" the last slash is at 11, giving name "x.tdf" and id
                    // text "12" from index 9 to 11; id text that is not a short number, such as
                    // "12/sub" from a deeper path, throws NumberFormatException out of this
                    // method.
                    int j = e.getName().lastIndexOf('/');
                    String name = e.getName().substring(j + 1);
                    short id = Short.parseShort(e.getName().substring(LIBRARY_TDF_DIR_LEN, j));
                    v.add(new IdNamePair(id, name));
                }
            }
        }
        return v;
    }

    public final ArrayList<String> listTestDataFiles()
    {
        ArrayList<String> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (e.getName().startsWith("tdf/"))
                {
                    if (e.getName().startsWith("o/tdf/lib"))
                    {
                        // exclude library files
                    }
                    else
                    {
                        // Strips "tdf/" so the name can be passed back to getTestDataFileData,
                        // which adds the prefix again.
                        v.add(e.getName().substring(TEST_DATA_FILE_DIR_LEN));
                    }
                }
            }
        }
        return v;
    }

    public final ArrayList<String> listOtherFiles()
    {
        ArrayList<String> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            String fn = e.getName();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (fn.startsWith("o/"))
                {
                    // Everything under o/tdf/, library entries included, is left to the two tdf
                    // list methods.
                    if (fn.startsWith("o/tdf/"))
                    {
                        // exclude "unencrypted" test data files
                    }
                    else
                    {
                        // Names keep any subfolders after "o/", matching the path
                        // getOtherFileStream rebuilds.
                        v.add(fn.substring(OTHER_FILE_DIR_LEN));
                    }
                }
            }
        }
        return v;
    }

    public final ArrayList<String> listTcTemplateFiles()
    {
        ArrayList<String> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            String fn = e.getName();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (fn.startsWith("tctemplate/"))
                {
                    // Names come back in jar entry order; no sorting or de-duplication is done.
                    v.add(fn.substring(TC_TEMPLATE_FILE_DIR_LEN));
                }
            }
        }
        return v;
    }

    public final ArrayList<String> listDmfFiles()
    {
        ArrayList<String> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            String fn = e.getName();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (fn.startsWith("dmf/"))
                {
                    v.add(fn.substring(DMF_FILE_DIR_LEN));
                }
            }
        }
        return v;
    }

    public final ArrayList<String> listTcSequencerFiles()
    {
        ArrayList<String> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            String fn = e.getName();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (fn.startsWith("tcseq/"))
                {
                    v.add(fn.substring(TC_SEQ_FILE_DIR_LEN));
                }
            }
        }
        return v;
    }

	public final ArrayList<String> listSipFlowFiles()
    {
        ArrayList<String> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            String fn = e.getName();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (fn.startsWith("sipflow/"))
                {
                    v.add(fn.substring(SIP_FLOW_FILE_DIR_LEN));
                }
            }
        }
        return v;
    }

    public final ArrayList<String> listDataProfileFiles()
    {
        ArrayList<String> v = new ArrayList<>();
        // Get all entries of the jarfile
        for(Enumeration entries=jarFile.entries();entries.hasMoreElements();) 
        {
            ZipEntry e = (ZipEntry)entries.nextElement();
            String fn = e.getName();
            if (e.isDirectory()) 
            {
            } 
            else
            {
                if (fn.startsWith("dataprofile/"))
                {
                    // The name without "dataprofile/" is what getDataProfileFile takes.
                    v.add(fn.substring(DATA_PROFILE_FILE_DIR_LEN));
                }
            }
        }
        return v;
    }
}
