package com.minobex.sp.comm.xml.system;

/**
 * Read access to the licence values (TsLicenseInfo.Init, LibraryInfo.InitLibraries).
 */
public interface LCheckInterface
{
    /** The licence value stored under the key, or null when it is not set. */
    String readValue(String key);

    /** The licence value stored under the key as a number, negative when it is not set. */
    int readNumericValue(String key);

    /** The file that a test data file selection starts with when it has none (setting default_tdf). */
    default String getDefaultTestDataFile()
    {
        return readValue("default_tdf");
    }
}
