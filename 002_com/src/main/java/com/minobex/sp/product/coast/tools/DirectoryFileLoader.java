/*
 * Lists a directory's entries once, when constructed, optionally through a filename filter, and
 * loads them by index as text. The static helpers read any file as text or as raw bytes. Read
 * errors are printed to standard error and give a null result instead of being thrown.
 */
package com.minobex.sp.product.coast.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Lists the files of a directory and loads them as strings.
 * Optionally uses a filename filter.
 * 
 */
public final class DirectoryFileLoader
{
   /**
    * Read chunk size: 50 * 1024 = 51200 chars per call to read.
    */
   private static final int BUFFER_SIZE_LARGE = 50 * 1024;

   /**
    * Fixed when constructed; the indices given to loadFile refer to this array.
    */
   final File listing[];
   /**
    * One buffer is shared by every LoadFile call in the process, so its use is guarded by LOCK.
    */
   private static final char BUFFER[] = new char[BUFFER_SIZE_LARGE];

   private static final Object LOCK = new Object();

   public DirectoryFileLoader(File base_dir, FilenameFilter filter)
   {
      if (base_dir == null || !base_dir.exists() || !base_dir.isDirectory())
      {
         throw new RuntimeException("base_dir is not a directory");
      }
      if (filter == null)
         listing = base_dir.listFiles();
      else
         listing = base_dir.listFiles(filter);
   }

   public final String loadFile(int index)
   {
      String script = null;
      try
      {
         // An out-of-range index throws here and is caught below, so the caller gets null.
         script = LoadFile(listing[index]);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return script;
   }

   public final static String LoadFile(File file)
   {
      // Loads the script files as strings
      StringBuffer buf = new StringBuffer();
      String data = null;
      try
      {
         FileReader fr = new FileReader(file);
         synchronized (LOCK)
         {
            // Appends only the chars read in each pass; the loop ends when read returns -1 at end
            // of file.
            for (int read = 0; (read = fr.read(BUFFER)) > 0;)
               buf.append(BUFFER, 0, read);
         }
         fr.close();
         data = buf.toString();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return data;
   }

   public final static byte[] LoadRawFileData(File file)
   {
      byte[] data = null;

      if (file.isFile())
      {
         byte[] bytes = new byte[new Long(file.length()).intValue()];
         try
         {
            //Create an input stream to read the bytes from the file
            FileInputStream in = new FileInputStream(file);
            //Read the bytes from the file
            in.read(bytes);
            //Close the file
            in.close();
            data = bytes;
         }
         catch (IOException ex)
         {
            ex.printStackTrace();
         }
      }
      else
      {
         // Directories and missing paths return null.
         System.err.println("File not found");
      }
      return data;
   }

}
