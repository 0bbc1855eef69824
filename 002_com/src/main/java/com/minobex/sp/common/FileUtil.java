package com.minobex.sp.common;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Static methods for basic file operations
 */
public final class FileUtil
{
  /**
   * Read chunk size shared by the text and byte readers; 50*1024 = 51200 chars or bytes per read
   * call.
   */
  private static final int BUFFER_SIZE_LARGE = 50*1024;

  /**
   * Equivalent to mode 755: owner rwx, group r-x, others r-x.
   */
  static final HashSet<PosixFilePermission> DEFAULT_PERMISSIONS = new HashSet<>();
  static final HashSet<PosixFilePermission> LSUSER_WRITE_PERMISSIONS;
  static final HashSet<PosixFilePermission> PF_FAILED_PERMISSIONS;
  static final HashSet<PosixFilePermission> PF_PASSED_PERMISSIONS;
  /**
   * Shared by every caller and every thread; overwritten by each failure and never cleared on
   * success, so it only describes the most recent failure.
   */
  private static String lastError = null;
  
  static
  {
    DEFAULT_PERMISSIONS.add(PosixFilePermission.OWNER_EXECUTE);
    DEFAULT_PERMISSIONS.add(PosixFilePermission.OWNER_READ);
    DEFAULT_PERMISSIONS.add(PosixFilePermission.OWNER_WRITE);
    DEFAULT_PERMISSIONS.add(PosixFilePermission.GROUP_EXECUTE);
    DEFAULT_PERMISSIONS.add(PosixFilePermission.GROUP_READ);
    DEFAULT_PERMISSIONS.add(PosixFilePermission.OTHERS_EXECUTE);
    DEFAULT_PERMISSIONS.add(PosixFilePermission.OTHERS_READ);
    
    // Same as the default set plus GROUP_WRITE, i.e. mode 775.
    LSUSER_WRITE_PERMISSIONS = new HashSet<>();    
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.OWNER_EXECUTE);
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.OWNER_READ);
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.OWNER_WRITE);
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.GROUP_EXECUTE);
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.GROUP_READ);
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.GROUP_WRITE);
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.OTHERS_EXECUTE);
    LSUSER_WRITE_PERMISSIONS.add(PosixFilePermission.OTHERS_READ);
    
    // Mode 664 with no execute bits at all, so a failed item can be read and rewritten but not
    // run.
    PF_FAILED_PERMISSIONS = new HashSet<>();
    PF_FAILED_PERMISSIONS.add(PosixFilePermission.OWNER_READ);
    PF_FAILED_PERMISSIONS.add(PosixFilePermission.OWNER_WRITE);
    PF_FAILED_PERMISSIONS.add(PosixFilePermission.GROUP_READ);
    PF_FAILED_PERMISSIONS.add(PosixFilePermission.GROUP_WRITE);
    PF_FAILED_PERMISSIONS.add(PosixFilePermission.OTHERS_READ);
    
    // Mode 775, the same bits as the LsUser write set.
    PF_PASSED_PERMISSIONS = new HashSet<>();
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.OWNER_READ);
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.OWNER_WRITE);
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.OWNER_EXECUTE);
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.GROUP_READ);
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.GROUP_WRITE);
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.GROUP_EXECUTE);
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.OTHERS_READ);
    PF_PASSED_PERMISSIONS.add(PosixFilePermission.OTHERS_EXECUTE);
  }
   
  /** @return a string summary of the last error that occurred. */
  public static String GetLastError()
  {
    return lastError;
  }
  
  /**
   * Read from a text file into a String. ASCII files only.
   * @return The string read from the file or null if an error.
   */
  public static String ReadFromFile(File theFile) {
    String ret = null;
    FileReader reader = null;
    try {
      // FileReader decodes with the platform default charset, which is why the doc limits this to
      // ASCII.
      reader = new FileReader(theFile);
      StringBuffer buffer = new StringBuffer();
      char[] data = new char[BUFFER_SIZE_LARGE];
      int len = 0;
      while( (len = reader.read(data)) > 0 ) buffer.append(data, 0, len);
      ret = buffer.toString();
    } catch (FileNotFoundException e) {
      SPLogger.Instance().logSW("FU.ReadFromFile(" + theFile.getAbsolutePath() + "): File not found: " + e.getMessage());
      lastError = "File not found: '" + theFile.getAbsolutePath() + "' " + e.getMessage();
    } catch (Exception e) {
      SPLogger.Instance().logSS("FU.ReadFromFile(" + theFile.getAbsolutePath() + "): " + SPLogger.convertStackTrace(e));
      lastError = "Unexpected exception occurred " + e;
    } finally {
      FileUtil.Close(reader);
    }
    return ret;
  }
  
  /**
   * Read from a file into a byte array
   * @return The array read from the file or null if an error.
   */
  public static byte[] ReadBytesFromFile(File theFile) {
    byte[] ret = null;
    FileInputStream reader = null;
    try {
      reader = new FileInputStream(theFile);
      // The buffer is sized once from the current length, so a file that grows while it is read
      // overflows the buffer and the read returns null. The int cast also limits this to files
      // under 2 GB.
      ByteBuffer buffer = ByteBuffer.allocate((int) theFile.length());
      byte[] data = new byte[BUFFER_SIZE_LARGE];
      int len = 0;
      while( (len = reader.read(data)) > 0 ) buffer.put(data, 0, len);
      // array() returns the whole backing array, so a file that shrinks while it is read leaves
      // trailing zero bytes.
      ret = buffer.array();
    } catch (FileNotFoundException e) {
      SPLogger.Instance().logSW("FU.ReadFromFile(" + theFile.getAbsolutePath() + "): File not found: " + e.getMessage());
      lastError = "File not found: '" + theFile.getAbsolutePath() + "' " + e.getMessage();
    } catch (Exception e) {
      SPLogger.Instance().logSS("FU.ReadFromFile(" + theFile.getAbsolutePath() + "): " + SPLogger.convertStackTrace(e));
      lastError = "Unexpected exception occurred " + e;
    } finally {
      FileUtil.Close(reader);
    }
    return ret;
  }
  
  /**
   * Write the input string (ASCII only) to the given file.
   * Will create the file along with any parent directories if necessary.
   * @param theFile
   * @param aString
   * @return true if the save was successful; false otherwise.
   */  
  public static boolean SaveToFile(File theFile, String aString) {
    // mkdirs failure is not checked here; if the parent cannot be made, the writer constructor
    // fails and false is returned.
    File newFile = theFile.getParentFile();
    if (newFile != null) {
      if (!newFile.exists()) {
        // make a dir for all of this
        newFile.mkdirs();
      }
    }
    boolean ok = false;
    FileWriter fw = null;
    try {
      // FileWriter truncates any existing file and uses the platform default charset.
      fw = new FileWriter(theFile);
      fw.write(aString);
      fw.flush();
      ok = true;
    } catch (FileNotFoundException e) {
      SPLogger.Instance().logSW("FU.SaveToFile(" + theFile.getAbsolutePath() + "): File not found: " + e.getMessage());
      lastError = "File not found: '" + theFile.getAbsolutePath() + "' " + e.getMessage();
    } catch (Exception e) {
      SPLogger.Instance().logSS("FU.SaveToFile(" + theFile.getAbsolutePath() + "): " + SPLogger.convertStackTrace(e));
      lastError = "Unexpected exception occurred " + e;
    } finally {
      FileUtil.Close(fw);
    }
    return ok;
  }
  
  /**
   * Write the byte array to the given file.
   * Will create the file along with any parent directories if necessary.
   * @param theFile
   * @param bytes
   * @return true if the save was successful; false otherwise.
   */  
  public static boolean SaveToFile(File theFile, byte[] bytes) {
    File newFile = theFile.getParentFile();
    if (newFile != null) {
      if (!newFile.exists()) {
        // make a dir for all of this
        newFile.mkdirs();
      }
    }
    boolean ok = false;
    FileOutputStream fw = null;
    try {
      // Truncates an existing file. A null array throws inside the try, so the call returns false.
      fw = new FileOutputStream(theFile);
      fw.write(bytes);
      fw.flush();
      ok = true;
    } catch (FileNotFoundException e) {
      SPLogger.Instance().logSW("FU.SaveToFile(" + theFile.getAbsolutePath() + "): File not found: " + e.getMessage());
      lastError = "File not found: '" + theFile.getAbsolutePath() + "' " + e.getMessage();
    } catch (Exception e) {
      SPLogger.Instance().logSS("FU.SaveToFile(" + theFile.getAbsolutePath() + "): " + SPLogger.convertStackTrace(e));
      lastError = "Unexpected exception occurred " + e;
    } finally {
      FileUtil.Close(fw);
    }
    return ok;
  }

  /**
   * Copy from src file to destination file.
   * @param src source file
   * @param dest destination file
   * @return true if copy is successful, false otherwise
   */
  @SuppressWarnings({"resource"})
  public static final boolean CopyFile(File src, File dest) {
    FileChannel iChannel = null;
    FileChannel oChannel = null;
    try {
      iChannel = new FileInputStream(src).getChannel();
      oChannel = new FileOutputStream(dest).getChannel();
      // transferTo may move fewer bytes than requested, so it is repeated until the whole size is
      // copied; a call that moves nothing fails the copy.
      long size = iChannel.size();
      long pos = 0;
      while (pos < size) {
        long n = iChannel.transferTo(pos, size - pos, oChannel);
        if (n <= 0) return false;
        pos += n;
      }
    } catch (Exception e) {
      SPLogger.Instance().logSS("FU.CopyFile(" + src.getAbsolutePath() + ", " + dest + "):\n" + SPLogger.convertStackTrace(e));
      // Unlike the read and save methods, a copy failure does not update lastError.
      return false;
    } finally {
      Close(iChannel, oChannel);
    }
    return true;
  }
  
  /**
   * "Null" safe method of closing closeable objects.
   * @param closes
   */
  public static void Close(Closeable... closes) {
    // Each close is attempted even if an earlier one throws IOException, so one bad stream never
    // leaves the rest open.
    for (Closeable c : closes) {
      try {
        if (c != null) c.close();
      } catch (IOException e) {
        SPLogger.Instance().logSS("FU.Close() " + c + " exception");
        SPLogger.Instance().logSW(SPLogger.convertStackTrace(e));
      }
    }
  }
  
  /**
   * Recursively delete the directory and all files and/or directories within.
   * @param aDir The directory to remove.
   * @return The number of items that were not deleted. 0 denotes complete success.
   */
  public static int RemoveDir(File aDir) {
    int c = 0;
    if (aDir.exists()) {
      if (aDir.isDirectory()) {
        // listFiles returns null on an I/O error; the directory is then left and counted below.
        File[] files = aDir.listFiles();
        if (files == null) files = new File[0];
        for (File f : files) {
          if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            // Children are removed before the directory itself, because a non-empty directory
            // cannot be deleted.
            c += RemoveDir(f);
          } else {
            if (!f.delete()) c++;
          }
        }
        if (!aDir.delete()) c++;
      } else {
        // A plain file passed as aDir is counted as a failure and is not deleted. A missing path
        // returns 0.
        c++;
      }
    }
    return c;
  }
  
  /**
   * Removes files that are older than a certain age under a directory. 
   * Will not delete directories, but will recurse into them. 
   * @param aDir The area to remove old files from.
   * @param aAgeInMilisecond The oldest a file can be before it can be deleted.
   * @return The number of items that were not deleted. 0 denotes complete success.
   */
  public static int RemoveOldFiles(File aDir, long aAgeInMilisecond) {
    // Cutoff computed once at the top level; recursive calls recompute it from the current time,
    // so deeper levels see a slightly later cutoff.
    final long dCutoffDate = System.currentTimeMillis() - aAgeInMilisecond;
    int c = 0;
    if (aDir.exists()) {
      if (aDir.isDirectory()) {
        File[] files = aDir.listFiles();
        if (files == null) {
          c++;
          files = new File[0];
        }
        for (File f : files) {
          if (f.isDirectory()) {
            c += RemoveOldFiles(f, aAgeInMilisecond);
          } else {
            long fileTime = f.lastModified();
            if (fileTime < dCutoffDate) {
              if (!f.delete()) c++;
            }
          }
        }
      } else {
        c++;
      }
    }
    return c;
  }
  
  /**
   * Apply default permissions to a file or directory 
   * @param aFileOrDir The file to apply default permissions to.
   */
  public static void SetDefaultPermissions(File aFileOrDir) {
    SetPermissions(aFileOrDir, DEFAULT_PERMISSIONS);
  }

  public static void SetLsUserWritePermissions(File aFileOrDir) {
    SetPermissions(aFileOrDir, LSUSER_WRITE_PERMISSIONS);
  }

  /**
   * Set pass/fail permissions to a file or directory 
   * @param aFileOrDir The file to apply permissions to
   * @param aPass True for pass permissions
   */
  public static void SetPassFailPermissions(File aFileOrDir, boolean aPass) {
    if (aPass) {
      SetPermissions(aFileOrDir, PF_PASSED_PERMISSIONS);
    } else {
      SetPermissions(aFileOrDir, PF_FAILED_PERMISSIONS);
    }
  }
  
  /**
   * Set the POSIX permissions on the file. Will only work if the volume is mounted as 'posix' file system.
   * If an issue occurs will mark as not writeable.
   * @param aFileOrDir
   * @param perms
   */
  public static void SetPermissions(File aFileOrDir, Set<PosixFilePermission> perms) {
    try {
      if (aFileOrDir.exists()) {
        Files.setPosixFilePermissions(aFileOrDir.toPath(), perms);
      }
    } catch (java.lang.UnsupportedOperationException e) {
      // trap fail on systems that are not linux
      SPLogger.Instance().logPW("Can't set POSIX permissions on "+aFileOrDir.getAbsolutePath()+": "+e);
    } catch (Exception e) {
      SPLogger.Instance().logPS("Can't set POSIX permissions on "+aFileOrDir.getAbsolutePath()+": "+e);
      // Clears write access for everyone; the next line then gives write back to the owner only.
      aFileOrDir.setWritable(false, false);
      aFileOrDir.setWritable(true);
    }
  }

  /**
   * Calculates the Md5 Checksum of a file. May use OS command line md5sum tool if running Linux
   * @param f The file to calculate Md5 sum of.
   * @return The Md5 sum or null if an error occurred.
   */
  public static String GetMd5Sum(File f) {
    // Exact match on "Linux"; every other OS, or any failure of the external tool, falls through
    // to the in-JVM digest below.
    if ("Linux".equals(System.getProperty("os.name"))) {
      try {
        Process p = Runtime.getRuntime().exec(new String[]{"md5sum", f.getAbsolutePath()});
        BufferedReader is = new BufferedReader(new InputStreamReader(p.getInputStream()));
        LineNumberReader ls = new LineNumberReader(is);
        String[] sa = null;
        String ln = null;
        while (null != (ln = ls.readLine())) {
          SPLogger.Instance().logSW("FU.GetMd5Sum: line=" + ln);
          // md5sum prints "hash  path" with two spaces, which gives an empty token, so every token
          // after the first is checked for the file name.
          sa = ln.split(" ");
          if (sa.length > 1) {
            for(int i=1; i<sa.length; i++){
              if (sa[i].contains(f.getName())) {
                // This early return skips the destroy and close calls below.
                return sa[0].toLowerCase();
              }
            }
          }
        }
        p.destroy();
        p.getErrorStream().close();
        p.getOutputStream().close();
      } catch (Exception e) {
        SPLogger.Instance().logSS("FU.GetMd5Sum: " + SPLogger.convertStackTrace(e));
      }
    }
    SPLogger.Instance().logSW("FU.GetMd5Sum: Java way");
    try (InputStream is = new FileInputStream(f)) {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] dataBytes = new byte[1024];
      int nread = 0;
      do {
        // read may return 0 without reaching the end of the stream, so the loop only stops on -1.
        if ((nread = is.read(dataBytes))>0) md.update(dataBytes, 0, nread);
      } while (nread != -1);
      is.close();
      byte[] digest = md.digest();
      if (digest == null)
        return null;
      String hashedBytes = "";
      for (int i=0;i<digest.length;i++){
        // Adding 0x100 forces three hex digits, and substring(1) keeps two zero-padded ones; for
        // example 0x0a becomes "10a", then "0a".
        hashedBytes = hashedBytes + Integer.toString((digest[i] & 0xff) + 0x100,16).substring(1).toLowerCase();
      }
      return hashedBytes;
    } catch (Exception e) {
      SPLogger.Instance().logSS("FU.GetMd5Sum: " + SPLogger.convertStackTrace(e));
      return null;
    }
  }
  
}
