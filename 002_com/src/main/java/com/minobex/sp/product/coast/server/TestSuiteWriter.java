package com.minobex.sp.product.coast.server;

import com.minobex.sp.common.StringCipher;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * TestSuiteWriter writes test suite files into the .jar that TestSuiteReader reads: texts, XML
 * and tcl files go through the cipher, files under "o/" are stored as they are.
 */
public class TestSuiteWriter
{
	private final StringCipher cipher = new StringCipher(true);
	private final JarOutputStream jarFile;

	/**
	 * Creates the test suite .jar file
	 */
	public TestSuiteWriter(String fileName) throws IOException
	{
		jarFile = new JarOutputStream(new FileOutputStream(fileName));
	}

	/**
	 * Finishes and closes the .jar file
	 * Always call this when done writing files
	 */
	public final void complete() throws IOException
	{
		jarFile.close();
	}

	public final void setCustomerSuite(boolean customer)
	{
		putFile("SuiteType.txt", String.valueOf(customer));
	}

	public final void setSuiteVersion(String version)
	{
		putFile("SuiteVersion.txt", version);
	}

	public final void setSuiteName(String name)
	{
		putFile("SuiteName.txt", name);
	}

	public final void setRootTestCasesXML(String xml)
	{
		putFile("Root.xml", xml);
	}

	public final void setDerivedTestCasesXML(String xml)
	{
		putFile("Derived.xml", xml);
	}

	public final void setSessionsXML(String xml)
	{
		putFile("Sessions.xml", xml);
	}

	public final void setMEsXML(String xml)
	{
		putFile("MEs.xml", xml);
	}

	public final void setVsaTemplatesXML(String xml)
	{
		putFile("VsaTemplates.xml", xml);
	}

	public final void setVsaVendorsXML(String xml)
	{
		putFile("Vendors.xml", xml);
	}

	/**
	 * The name is used as the full entry path, with no folder prefix added.
	 */
	public final void addTclFile(String testcaseFileName, byte[] data)
	{
		putRawFile(testcaseFileName, cipher.processBytes(data));
	}

	public final void addDmfFile(String dmfFediFileName, String xml)
	{
		putFile("dmf/" + dmfFediFileName, xml);
	}

	public final void setSutsXML(String xml)
	{
		putFile("SUTs.xml", xml);
	}

	public final void addTcTemplateFile(String tcTemplateFileName, String xml)
	{
		putFile("tctemplate/" + tcTemplateFileName, xml);
	}

	public final void addTcSequencerFile(String tcSeqFileName, String xml)
	{
		putFile("tcseq/" + tcSeqFileName, xml);
	}

	public final void addSipFlowFile(String sipFlowFileName, String xml)
	{
		putFile("sipflow/" + sipFlowFileName, xml);
	}

	public final void addDataProfileFile(String dataProfileFileName, String xml)
	{
		putFile("dataprofile/" + dataProfileFileName, xml);
	}

	/**
	 * A name starting with "o/" is stored as it is under "o/tdf/" (read back as a stream),
	 * any other name is stored through the cipher under "tdf/".
	 */
	public final void addTestDataFile(String testDataFileName, InputStream is) throws IOException
	{
		if (testDataFileName.startsWith("o/"))
		{
			putRawStream("o/tdf/" + testDataFileName.substring(2), is);
		}
		else
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			is.transferTo(bos);
			putRawFile("tdf/" + testDataFileName, cipher.processBytes(bos.toByteArray()));
		}
	}

	/**
	 * Library files are stored as they are under "o/tdf/lib<id>/<name>".
	 */
	public final void addTestDataFile(short library, String testDataFileName, InputStream is) throws IOException
	{
		putRawStream("o/tdf/lib" + library + "/" + testDataFileName, is);
	}

	private void putFile(String fileName, String s)
	{
		if (null != s)
		{
			putRawFile(fileName, cipher.processBytes(s.getBytes()));
		}
	}

	private void putRawFile(String fullName, byte[] data)
	{
		try
		{
			jarFile.putNextEntry(new ZipEntry(fullName));
			jarFile.write(data);
			jarFile.closeEntry();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private void putRawStream(String fullName, InputStream is) throws IOException
	{
		jarFile.putNextEntry(new ZipEntry(fullName));
		is.transferTo(jarFile);
		jarFile.closeEntry();
	}
}
