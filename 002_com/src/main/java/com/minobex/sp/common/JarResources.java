package com.minobex.sp.common;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Represents a set of resources contained in a Java Archive (JAR) file.<br>
 * <p/>
 * This class loads resources from a JAR file and provides
 * quick access (disk access is only needed once per resource).
 */
public final class JarResources {

    // ----------------------------------------------------------
    // Members
    // ----------------------------------------------------------

    /**
     * Maps each ZIP file entry name to its uncompressed size.
     */
    private final Hashtable mHtSizes = new Hashtable();

    /**
     * Maps resource name to respective resource data. Each entry in this Hashtable
     * maps a ZIP file entry name to its uncompressed byte code.
     */
    private final Hashtable mHtJarContents = new Hashtable();

    /**
     * The name of the JAR file to read.
     */
    private final String mJarFileName;

    // ----------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------

    /**
     * Creates a JAR resource file, with the given file name.
     *
     * @param jar_filename name of the JAR file to open
     * @throws java.io.IOException is thrown if the file is invalid
     */
    public JarResources(final String jar_filename) throws IOException {
        // The null check comes before the field assignment and init(), so no half-built instance
        // is left when the name is missing.
        if (null == jar_filename) {
            throw new NullPointerException("jar_filename is null");
        }
        // init() reads this field, so it must be set before the call.
        mJarFileName = jar_filename;
        init();
    }

    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------

    /**
     * Extracts a jar resource as a blob.
     */
    public final byte[] getResource(final String name) {
        if (null == name) {
            throw new NullPointerException("name is null");
        }
        return (byte[]) mHtJarContents.get(name);
    }

    /**
     * Initializes internal hash tables with Jar file resources.
     */
    private final void init() throws IOException {
        // extracts just sizes only.
        ZipFile zf = null;
        FileInputStream fis = null;
        try {
            // The first pass reads sizes from the archive's directory. The streaming pass below
            // can report -1 for an entry's size, and these recorded sizes stand in for it.
            zf = new ZipFile(mJarFileName);
            final Enumeration e = zf.entries();
            while (e.hasMoreElements()) {
                final ZipEntry ze = (ZipEntry) e.nextElement();
                // Sizes are narrowed to int, so an entry over Integer.MAX_VALUE bytes does not
                // keep its true size here.
                mHtSizes.put(ze.getName(), new Integer((int) ze.getSize()));
            }
            // Setting zf to null after closing it keeps the finally block from closing it a second
            // time.
            zf.close();
            zf = null;

            // The second pass streams the entry bodies in archive order and reuses the sizes
            // gathered above.
            fis = new FileInputStream(mJarFileName);
            final BufferedInputStream bis = new BufferedInputStream(fis);
            final ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry ze = null;
            while (null != (ze = zis.getNextEntry())) {
                // Directory entries carry no data and are never stored, so getResource returns
                // null for their names.
                if (ze.isDirectory()) {
                    continue;
                }

                int size = (int) ze.getSize();
                // -1 means unknown size.
                if (-1 == size) {
                    size = ((Integer) mHtSizes.get(ze.getName())).intValue();
                }

                // The buffer is sized from the declared or recorded size, and only that many bytes
                // are copied.
                final byte[] b = new byte[size];
                int rb = 0;
                int chunk = 0;
                // One read call may return fewer bytes than asked, so the loop keeps reading until
                // the buffer is full or the entry ends. For example, a 10-byte entry read as 4
                // then 6 bytes ends with rb = 10.
                while (0 < (size - rb) && (-1 != (chunk = zis.read(b, rb, size - rb)))) {
                    rb += chunk;
                }

                // A duplicate entry name overwrites the earlier bytes.
                mHtJarContents.put(ze.getName(), b);
            }
            zis.close();
            bis.close();
        } catch (NullPointerException e) {
            System.out.println("done.");
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
