/*
 * Builds a TAC report archive on a background thread. It downloads a measurement database, extra
 * result files, the run log, debug logs and an exported test suite from the server into a fresh
 * working directory, and writes the client log with memory and system data there. It then zips all
 * of that into the target file, together with RT logs, a TAS status CSV and a sorted feature list
 * that are built in memory. run drives this sequence, checking a shared canceled flag between
 * steps and mapping each step onto a 0–100 progress range through reportProgress and the nested
 * progress controller in downloadFile. The DMFs, test data files, message editors and SUTs
 * gathered while walking the test suite feed exportTestSuite, which may also add a
 * port-reservation copy of the suite built by buildPortResTestSuite. At the end the working
 * directory is removed if this object created it, and the outcome is shown in a dialog on the
 * Swing event thread or, without a frame, left for getError.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.LogFormatter;
import com.minobex.sp.comm.xml.system.LogMessage;
import com.minobex.sp.comm.xml.system.LogSearchRequest;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.LogSearchResponse;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.comm.xml.system.ServerNotification;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.IoUtil;
import com.minobex.sp.common.StreamUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.ProductConstants;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.TsCommandSender;
import com.minobex.sp.product.coast.comm.meas.MeasurementIndexer;
import com.minobex.sp.product.coast.comm.util.DecimalMath;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.RunscrRequestID;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.ExportTestSuiteReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyReservationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Each instance is used once: construct it, then start the thread. cancel may be called from
 * another thread and is seen at checkpoints in run and through the download progress controller.
 */
public final class TACExportThread extends Thread
{
  private final MasterSessionInfo testSuite;
  private final MeasurementIndexer reportSource;
  /**
   * tacFile is the zip being produced. Whether it exists after run decides success, which is why
   * run deletes any old copy first.
   */
  private final File tacFile, clientLogFile, workDir;
  /**
   * filePrefix is "TAC_" plus the run id. Every file written into workDir that should be zipped
   * starts with it, and that is how the createZip filter picks them up. pagePrefix matches locally
   * stored run-log page files.
   */
  private final String remoteResultsDir, filePrefix, pagePrefix, workDirPath;
  private final SSEJInternalFrame parentFrame;
  private final ProgressControllerInterface progressController;
  /**
   * Parsed from the constructor's extraFileList text. It is used only to locate the meas.db name
   * and a remote log.txt, not to drive downloads.
   */
  private final ArrayList<String> extraFileNames = new ArrayList<>();
  /**
   * Supplied by the caller and modified in place: run replaces each entry with the downloaded
   * local file, or with null when that download fails.
   */
  private final ArrayList<File> extraFiles;
  private boolean canceled = false;
  /**
   * One-element array so the report generator can see a cancel request set by cancel() while the
   * generator runs.
   */
  private final boolean[] cancelFlag = new boolean[] { false };  // Passed to the report generator
  /**
   * Counts calls to cancel. From the third call on, cancel logs this thread's stack and interrupts
   * it.
   */
  private int cancelCount = 0;
  /**
   * These lists are filled by run while walking the test cases, deduplicated by name, and sent
   * with the export request.
   */
  private final List<IdNamePair> msgEditors = new ArrayList<>();
  private final List<IdNamePair> dmfs = new ArrayList<>();
  private final List<IdNamePair> testDataFiles = new ArrayList<>();
  private final TsCommandSender coastClient = new TsCommandSender();
  /**
   * SUTs resolved through ConfigInfoCache by the names that the test cases use.
   */
  private final List<SutInfo> suts = new ArrayList<>();
  /**
   * False when createWorkDir fell back to parentDir. It guards the final directory deletion so the
   * caller's parent directory is not removed.
   */
  private boolean workDirCreated;
  /**
   * Set only when no parent frame is given and the TAC file is missing at the end; read through
   * getError.
   */
  private String errorMessage;

  /**
   * A separate thread that generates the TAC Report file.  Updates the progress bar while generating. Ends by
   * updating the progress bar and popping up a message dialog showing the output TAC file path or an error
   * message if TAC report could not be generated.
   *
   * @param testSuite      The test suite that is to have a TAC Report generated for it.
   * @param reportSource   The interface to the measurement report generator
   * @param parentFrame    The frame to use for the message dialog.
   * @param parentDir      The parent directory of the working directory for the report generation.
   * @param tacFile        The TAC Report file to generate.
   * @param extraFileList  A String containing a list of file names to include.  The file names in the list must be separated
   *                       by newline characters.  The header up to and including the character after "iles:" is stripped.
   * @param progressController Passed to the reports so they can update the progress of report generation.
   */
  public TACExportThread(MasterSessionInfo testSuite, MeasurementIndexer reportSource, SSEJInternalFrame parentFrame, File parentDir, File tacFile,
      String extraFileList, ArrayList<File> extraFiles, ProgressControllerInterface progressController)
  {
    super("TAC Report Generator");
    this.testSuite = testSuite;
    this.reportSource = reportSource;
    this.parentFrame = parentFrame;
    // Created before workDirPath and the client log file, which both derive from it. It may be
    // parentDir itself if no new directory could be made.
    this.workDir = createWorkDir(parentDir);
    this.workDirPath = this.workDir.getAbsolutePath();
    this.filePrefix = "TAC_" + this.testSuite.getRunId();
    this.pagePrefix = MasterSessionInfo.getRunName(this.testSuite.getRunId()) + "page";
    this.tacFile = tacFile;
    this.clientLogFile = new File(workDir, "TAC_ClientLog.txt");
    this.progressController = progressController;
    this.extraFiles = extraFiles;
    // Remote download paths for the meas.db and extra files are relative to the session's results
    // folder.
    this.remoteResultsDir = "results/" + AppContext.getSession().getResultsFolder();

    // Populate extraFileNames
    final int pos;
    // Requires "iles:" after position 0, so a list that starts with that text or lacks it leaves
    // extraFileNames empty. Example: in "Extra Files:\na.log\nb.csv" the marker is at 7, the
    // substring starts at 13, and the names become a.log and b.csv. The +6 skips the marker and
    // the one character after it.
    if (extraFileList != null && (pos = extraFileList.indexOf("iles:")) > 0)
    {
      // If the header ends exactly at "iles:", the start is limited to the end of the string, so
      // no file names follow.
      extraFileList = extraFileList.substring(Math.min(pos + 6, extraFileList.length()));
      // String.split drops trailing empty strings, so a final newline adds no empty name.
      String [] fileNames = extraFileList.split("\n");
      for (int i = 0; i < fileNames.length; ++i)
        extraFileNames.add(fileNames[i]);
    }
  }

  /**
   * Tries up to 20 names of the form <millis>-0 to <millis>-19 under parentDir and keeps the first
   * one that mkdir creates. mkdir fails when the name exists or parentDir is missing. After 20
   * failures it returns parentDir and records that nothing was created.
   */
  private File createWorkDir(File parentDir) {
    File workDir = null;
    String prefix = System.currentTimeMillis() + "-";
    for (int i=0; i<20; i++)
    {
      workDir = new File(parentDir, prefix + i);
      if (workDir.mkdir())
      {
        workDirCreated = true;
        return workDir;
      }
    }
    ClientLog.log("Failed to create directory within 20 attempts (tried " + prefix + "0 to " + prefix + "19)");
    workDirCreated = false;
    return parentDir;
  }

  /**
   * Returns false for names ending in log.txt or meas.db, or in RID-<rid>.xls or RID-<rid>.csv,
   * and true for any other name. Example with rid 42: "x_RID-42.csv" and "run_log.txt" are not
   * optional, while "notes.txt" is.
   */
  public static boolean IsOptionalFile(final String fName, int rid)
  {
    boolean optional = true;
    optional = fName.endsWith("log.txt") == false && optional;
    optional = fName.endsWith("meas.db") == false && optional;
    optional = fName.endsWith("RID-" + rid + ".xls") == false && optional;
    optional = fName.endsWith("RID-" + rid + ".csv") == false && optional;
    return optional;
  }

  public final String getError() {
    return errorMessage;
  }

  /**
   * Generates the TAC Report.  Restores the parentFrame's cursor upon completion or error.  Otherwise freely
   * updates the progress bar, and puts up a message dialog stating that the TAC Report was or was not
   * successful upon completion.
   */
  public final void run()
  {
    // Everything below runs inside try/finally, so the directory cleanup and the completion notice
    // happen even after a failure or an early return on cancel.
    ClientLog.log("TAC.generating " + filePrefix + ": " + testSuite.getCommon());
    try
    {
      long startTime = System.currentTimeMillis();
      // Removes any earlier file so that the exists() checks in createZip and the finally block
      // reflect only this run.
      tacFile.delete();

      File measDb = null;
      String measDbFileName = findMeasDbName();
      // Progress plan: the meas.db download takes 0 to stepSize, the extra files share the rest up
      // to 70, the test suite export starts at 70, and then fixed points run from 75 to 100.
      // stepSize is 30, drops to 10 for 6 to 10 extra files and to 5 above 10, leaving room for
      // the files.
      int currentProgress = 0, stepSize = 30;
      if (extraFiles.size() > 10)
      {
        stepSize = 5;
      }
      else if (extraFiles.size() > 5)
      {
        stepSize = 10;
      }
      if (measDbFileName != null)
      {
        reportProgress(currentProgress, "Retrieving meas.db file");
        String remotePath = remoteResultsDir + "/" + measDbFileName;
        String localPath = workDirPath + "/" + filePrefix + "_meas.db";
        // Null on failure or cancel, which falls through to generating reports locally below.
        measDb = downloadFile(currentProgress, stepSize, remotePath, localPath);
      }

      // Create measurements report
      if (measDb == null && reportSource != null)
      {
        // Add measurement reports
        progressController.update(2, "Creating Measurement Reports");
        // Runs only when no meas.db came from the server. The generator is given workDir and
        // filePrefix, and cancelFlag lets cancel() reach it. A non-null return is error text that
        // is reported but does not stop the report.
        String errorMsg = ReportGenerator.generateReports(testSuite, workDir, filePrefix, progressController, cancelFlag);
        if (errorMsg != null)
        {
          ClientLog.log("TAC Report: " + errorMsg);
          progressController.update(5, errorMsg);
          if (parentFrame != null)
          {
            Dialogs.ShowErrorDialog(parentFrame, errorMsg);
          }
        }
      }
      else if (measDb == null)
      {
        progressController.update(2, "No Measurements, skipping Reports");
        // Pauses 750 ms with the skip message shown. Setting stepSize to 1 makes the extra files
        // start at progress 1 instead of 30.
        Thread.sleep(750);
        stepSize = 1;
      }

      // Process additional files
      if (extraFiles.size() > 0)
      {
        currentProgress += stepSize;
        reportProgress(currentProgress, "Retrieving Extra Files");

        // Copy the extra files
        int ctr = 0;
        int numFiles = extraFiles.size();
        // Each file gets an equal share of the span up to 70. Example: stepSize 30 and 3 files
        // give currentProgress 30 and stepSize 40/3 = 13, and file index 1 starts at 30 + (1/3)·40
        // = 43. When the files outnumber the remaining span, the integer share is 0 and is raised
        // to 1.
        stepSize = (70 - currentProgress) / numFiles;
        if (stepSize == 0)
          stepSize = 1;
        for (File extraFile : extraFiles)
        {
          reportProgress(currentProgress + (int) (((float) ctr / numFiles) * (70 - currentProgress)), "Retrieving " + extraFile.getName() + " file");
          String remotePath = remoteResultsDir + "/" + extraFile.getName();
          String localPath = workDirPath + "/" + filePrefix + "_" + extraFile.getName();
          // Writes the local File, or null, back into the caller's list during iteration.
          // ArrayList.set does not change the size, so the for-each iterator stays valid.
          extraFiles.set(ctr, downloadFile(currentProgress + (int) (((float) (ctr) / numFiles) * (70 - currentProgress)), stepSize, remotePath, localPath));
          ctr++;
        }
      }

      Thread.yield();
      ///////////////////////
      // Export Test Suite //
      ///////////////////////
      if ("1".equals(testSuite.getCommon().getMeta2()) == false && LibraryInfo.IsApt(testSuite.getCommon().getUid()) == false)
      {
        // Collect DMFs, SUTs, ME, TestDataFiles
        currentProgress = 70;
        // Reached only when meta2 is not "1" and LibraryInfo.IsApt is false for the uid. Progress
        // jumps straight to 70 wherever the extra files ended.
        reportProgress(currentProgress, "Exporting Test Suite");
        // Walks every port set and test case and collects the DMFs, test data files, message
        // editors and SUTs they reference. Entries with id -3 are ignored. For each kind, the
        // first entry with a given name wins; later entries with the same name are logged and
        // dropped, even if their ids differ.
        Vector<ScenarioInfo> portSets = testSuite.getSessions();
        for (int i = 0; i < portSets.size(); i++)
        {
          List<ScriptInfo> scripts = portSets.get(i).getTestCases();
          for (ScriptInfo script : scripts)
          {
            IdNamePair[] dmfArray = script.getDMFs();
            for (int j = 0; j < dmfArray.length; j++)
            {
              if (dmfArray[j].getId() != -3)
              {
                boolean skip = false;
                int k = 0;
                while (k < dmfs.size())
                {
                  IdNamePair d = dmfs.get(k);
                  if (d.getName().equals(dmfArray[j].getName()))
                  { // Already have dmf with same name
                    ClientLog.log("TAC Report: Unable to export DMF, name already in use: " + d.getName());
                    skip = true;
                    break;
                  }
                  k++;
                }
                if (skip == false)
                {
                  dmfs.add(dmfArray[j]);
                }
              }
            }
            IdNamePair[] testDataFileArray = script.getTestDataFiles();
            for (int j = 0; j < testDataFileArray.length; j++)
            {
              if (testDataFileArray[j].getId() != -3)
              {
                boolean skip = false;
                int k = 0;
                while (k < testDataFiles.size())
                {
                  IdNamePair d = testDataFiles.get(k);
                  if (d.getName().equals(testDataFileArray[j].getName()))
                  { // Already have data file with same name
                    ClientLog.log("TAC Report: Unable to export Test Data File, name already in use: " + d.getName());
                    skip = true;
                    break;
                  }
                  k++;
                }
                if (skip == false)
                {
                  testDataFiles.add(testDataFileArray[j]);
                }
              }
            }
            IdNamePair[] meArray = script.getMsgEditors();
            for (int j = 0; j < meArray.length; j++)
            {
              if (meArray[j].getId() != -3)
              {
                boolean skip = false;
                int k = 0;
                while (k < msgEditors.size())
                {
                  IdNamePair d = msgEditors.get(k);
                  if (d.getName().equals(meArray[j].getName()))
                  { // Already have me with same name
                    ClientLog.log("TAC Report: Unable to export ME, name already in use: " + d.getName());
                    skip = true;
                    break;
                  }
                  k++;
                }
                if (skip == false)
                {
                  msgEditors.add(meArray[j]);
                }
              }
            }
            List<String> sutNames = script.getUsedSuts();
            for (int j = 0; j < sutNames.size(); j++)
            {
              String sutName = sutNames.get(j);
              boolean skip = false;
              int k = 0;
              while (k < suts.size())
              {
                SutInfo d = suts.get(k);
                if (d.getName().equals(sutName))
                { // Already have sut with same name
                  ClientLog.log("TAC Report: Unable to export SUT, name already in use: " + d.getName());
                  skip = true;
                  break;
                }
                k++;
              }
              if (skip == false)
              {
                // SUT names are resolved to full SutInfo objects from the client cache. A name
                // with no cached SUT is logged and left out of the export.
                final SutInfo sut = ConfigInfoCache.getInstance().getSutByName(sutName);
                if (sut != null)
                {
                  suts.add(sut);
                }
                else
                {
                  ClientLog.log("TAC Report: Unable to export SUT, matching SUT name not found: " + sutName);
                }
              }
            }
          }
        }
        // Must come after the loop, because exportTestSuite sends the lists the loop just filled.
        exportTestSuite();

        Thread.yield();
      }

      ////////////////
      // Get TAS Run Log //
      ////////////////

      if (checkCanceled())
      {
        return;
      }
      // Cancel checks sit between the steps. A return still runs the finally block, which cleans
      // up and reports the cancel.
      reportProgress(75, "Retrieving Run Log");

      // Null when the run id is negative, or when both the server download and the local page
      // collation fail. createZip then falls back to zipping page files.
      final File runLog = retrieveRunLog();

      reportProgress(77, "Saving Client Log");
      try
      {
        // Written into workDir under the client log file name, which the createZip filter accepts
        // by name.
        FileWriter fw = new FileWriter(clientLogFile);
        try
        {
          fw.write(ClientLog.getLogText());

          // Figures are in millions of bytes. maxMemory is reported as total, totalMemory as
          // available, and used is the allocated heap minus its free part. Example: totalMemory
          // 512,000,000 and freeMemory 200,000,000 give available 512 and used 312.
          final long totalMemory = Runtime.getRuntime().maxMemory() / 1000000;
          final long memoryAvail = Runtime.getRuntime().totalMemory() / 1000000;
          final long memoryUsed = memoryAvail - (Runtime.getRuntime().freeMemory() / 1000000);
          fw.write("\n###\n###Memory (MB) used=" + memoryUsed + " available=" + memoryAvail + " total=" + totalMemory + "\n###\n\n");

          fw.write("###\n###CLIENT SYSTEM PROPERTIES\n");
          // Properties.store writes the "##" comment line, a timestamp comment and then each
          // property as key=value.
          System.getProperties().store(fw, "##");

          fw.append("\n" + AppLogger.getSystemInfo() + "\n");
          fw.flush();
          ClientLog.log("TAC Report: Added ClientLog to TAC report");
        }
        finally
        {
          fw.close();
        }
      }
      catch (Throwable t)
      {
        // A failure while writing the client log is logged only and does not stop the report.
        ClientLog.log("TAC Report: Unable to add ClientLog to TAC report");
        ClientLog.log(AppLogger.getStackTrace(t));
        if (t.getCause() != null)
          ClientLog.log(AppLogger.getStackTrace(t.getCause()));
      }

      if (checkCanceled())
      {
        return;
      }
      reportProgress(80, "Retrieving RT Logs");
      // Always returns text, either the log lines or a fixed sentence, so an RTLogs.txt entry is
      // always zipped.
      final String rtlogsCsv = retrieveRtLogs();
      if (checkCanceled())
      {
        return;
      }
      reportProgress(85, "Retrieving TAS Status Report");
      // Retrieve CSV status report
      if (checkCanceled())
      {
        return;
      }

      ServerResponse sr;
      String tasStatusCsv;
      ServerNotification sn;
      // The request body is empty. A missing reply, a non-200 status or an unparsable body all
      // yield a placeholder text instead of failing the report.
      final RequestBuilder rb = new RequestBuilder();
      final String requestXml = rb.toXml(true);
      sr = ServerConnection.getInstance().sendRequest(1, RunscrRequestID.TAC_STATUS_REPORT_REQUEST, "runscr", requestXml, 5000);
      if (sr != null && sr.getStatus() == 200 && (sn = new ServerNotification()).parse(sr.getBody()))
      {
        tasStatusCsv = sn.getText();
        tasStatusCsv = DecimalMath.convert(tasStatusCsv);
      }
      else
      {
        ClientLog.log("TAC Report: Unable to retrieve TAS Status Report");
        tasStatusCsv = "Was Unable to retrieve TAS Status Report";
      }

      reportProgress(90, "Retrieving TAS Debug Log");
      if (checkCanceled())
      {
        return;
      }
      ClientLog.log("TAC Report: retrieving Debug logs");
      // The return value is ignored; the downloaded files land in workDir under filePrefix and are
      // picked up by createZip.
      retrieveDebugLogs();

      if (checkCanceled())
      {
        return;
      }
      // No cancel check follows this point. createZip writes tacFile, and its existence is what
      // signals success.
      reportProgress(95, "Zipping into TAC file");

      // Zip the extra files together with TAS and client logs
      createZip(runLog, rtlogsCsv, tasStatusCsv);

      reportProgress(100, "Complete");
    }
    catch (Throwable t)
    {
      // Any throwable from the steps above ends generation here. The finally block still reports
      // the outcome based on whether tacFile exists.
      ClientLog.log("TAC Report: Problem creating TAC Report");
      ClientLog.log(AppLogger.getStackTrace(t));
      if (t.getCause() != null)
        ClientLog.log(AppLogger.getStackTrace(t.getCause()));
      progressController.update(100, "Errors Occurred");
    }
    finally
    {
      if (workDirCreated)
      {
        // Deletes the whole directory, intermediate TAC_* files included, only when createWorkDir
        // made it.
        StreamUtil.deleteDirectory(workDir);
      }

      if (parentFrame != null)
      {
        // Dialog and frame updates are posted to the Swing event thread. Because of the order of
        // the checks, an existing TAC file wins over a cancel.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            progressController.done();
            parentFrame.cleanUpHourGlass();
            if (tacFile.exists())
            {
              ClientLog.log("TAC Report Complete: " + tacFile.getAbsolutePath());
              JOptionPane.showMessageDialog(parentFrame, "TAC file successfully created: " + tacFile, "Created TAC Report", JOptionPane.INFORMATION_MESSAGE);
            }
            else if (canceled)
            {
              ClientLog.log("TAC Report: Canceled");
              JOptionPane.showMessageDialog(parentFrame, "TAC report canceled, check " + workDir + " for intermediate files (TAC_*)", "Canceled TAC Report", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              ClientLog.log("TAC Report: File not generated");
              JOptionPane.showMessageDialog(parentFrame, "TAC file not generated, check " + workDir + " for intermediate files (TAC_*)", "Error Creating TAC Report", JOptionPane.ERROR_MESSAGE);
            }
          }
        });
      }
      else
      {
        if (tacFile.exists() == false)
        {
          // Headless path: callers read this through getError after the thread ends. It stays null
          // on success.
          errorMessage = "TAC file not generated, check " + workDir + " for intermediate files (TAC_*)";
        }
        progressController.done();
      }
    }
  }

  /**
   * Attempts to cancel the TAC report generation.
   */
  public final void cancel()
  {
    ClientLog.log("TAC Report: Canceling");
    // Sets both flags and returns at once. run, the report generator and the downloads notice the
    // flags at their next check.
    canceled = true;
    cancelFlag[0] = true;
    progressController.update("Finishing last operation and canceling...");
    cancelCount++;
    // On the third and later calls, logs the current stack of this thread and interrupts it. An
    // interrupt during Thread.sleep in run ends in run's catch block.
    if (cancelCount > 2)
    {
      final StringBuilder sb = new StringBuilder();
      sb.append("TAC Report Stack:\n");
      StackTraceElement[] stl = this.getStackTrace();
      for (int i = 0; i < stl.length; ++i)
      {
        sb.append(stl[i].toString()).append("\n");
      }
      ClientLog.log(sb.toString());
      ClientLog.flush();
      this.interrupt();
    }
    progressController.update("Canceled");
  }

  private boolean checkCanceled()
  {
    // Yields so other threads, such as one calling cancel, can run before the flag is read. On
    // cancel it moves progress to 100.
    Thread.yield();
    if (canceled)
    {
      ClientLog.log("TAC.cancelled");
      progressController.update(100, "Canceled");
      return true;
    }
    return false;
  }

  ////////////
  // TAS Run Log //
  ////////////

  private File retrieveRunLog()
  {
    File runLog = null;

    // Negative run ids skip fetching the run log entirely.
    if (testSuite.getRunId() < 0)
    {
      ClientLog.log("TAC Report: Skipping Run Log");
      reportProgress(70, "Skipping Run Log");
    }
    else
    {
      runLog = retrieveTasLog();
      if (runLog == null)
      {
        // If can't do it from TAS, try to do it based off page files in the working directory
        ClientLog.log("TAC Report: Unable to retrieve Run Log from TAS");

        reportProgress(70, "Collating Logs");
        // Fallback: concatenates the local page files pagePrefix*.txt in workDir into
        // <filePrefix>_log.txt. At most 500 pages are used, in the order listFiles returns them,
        // which the API does not guarantee to be sorted.
        File[] pages = workDir.listFiles(new FilenameFilter() {
          public boolean accept(File file, String name)
          {
            if (name.startsWith(pagePrefix) && name.endsWith(".txt"))
              return true;
            else
              return false;
          }
        });

        try
        {
          runLog = new File(workDir, filePrefix + "_log.txt");
          FileOutputStream fos = new FileOutputStream(runLog);
          FileChannel out = fos.getChannel();
          // If listFiles returned null, pages.length throws inside the try and the catch sets
          // runLog to null.
          for (int i = 0; i < pages.length && i < 500; i++)
          {
            FileInputStream fis = new FileInputStream(pages[i]);
            FileChannel in = fis.getChannel();
            // transferTo appends each page at the output channel's current position, so pages
            // follow one another.
            in.transferTo(0, in.size(), out);
            in.close();
            fis.close();
          }
          out.close();
          fos.close();
        }
        catch (Throwable t)
        {
          ClientLog.log("TAC Report: Problem collating logs: " + t);
          runLog = null;
        }
      }
    }

    return runLog;
  }

  ////////////
  // RT Logs //
  ////////////

  private static String retrieveRtLogs()
  {
    String rtlogsStr = null;
    // Asks the server, with request type 11, for log messages using start -500, count 500 and
    // filter -1. Each returned message is formatted with its level name.
    LogSearchRequest logsearch = new LogSearchRequest();
    logsearch.setStart(-500);
    logsearch.setCount(500);
    logsearch.setFilter(-1);
    ServerResponse sr = ServerConnection.getInstance().sendRequest(0, 11, null, logsearch.toXml(true), 5000);
    if (sr == null)
    {
      ClientLog.log("TAC Report: failed send?");
    }
    else if (sr.getStatus() == 200)
    {
      LogSearchResponse resp = new LogSearchResponse();
      if (resp.parse(sr.getBody()))
      {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < resp.getCount(); ++i)
        {
          LogMessage lm = resp.getMessage(i);
          sb.append(LogFormatter.format(lm, AppContext.getInstance().getLogLevelName(lm.getLevel())));
        }
        rtlogsStr = sb.toString();
      }
      else
      {
        ClientLog.log("TAC Report: failed to parse msg: " + resp.getErrorMessage());
      }
    }
    else
    {
      ClientLog.log("TAC Report: failed response: " + sr.getStatus() + ":" + sr.getMessage());
    }
    // Every failure path leaves rtlogsStr null, so the caller always gets either the log text or
    // this fixed sentence.
    if (rtlogsStr == null)
    {
      rtlogsStr = "Was unable to retrieve RT Logs";
      ClientLog.log("TAC Report: Unable to retrieve RT Logs");
    }
    return rtlogsStr;
  }

  /**
   * Collects files from the application log directory and from workDir and writes each as a
   * deflated entry, named by its file name, into tacFile. It then adds three entries built in
   * memory: RTLogs.txt, TAS-Status.csv and TS-Features.txt. On success, the zipped workDir files
   * are deleted except page files and those starting with the application log name.
   */
  private void createZip(final File runLog, final String rtlogsCsv, final String tasStatusCsv)
  {
    final File logFiles[];
    final File logDirectory = AppLogger.getInstance().getLogDirectory();
    final String logName = AppLogger.getInstance().getLogName();

    if (logDirectory != null && logDirectory.isDirectory())
    {
      // Application logs matched by ClientLogFileFilter. They are added to the zip but never
      // deleted here.
      logFiles = logDirectory.listFiles(new ClientLogFileFilter(this, logName));
    }
    else
    {
      logFiles = new File[] {};
    }

    // Zip extra files together with TAS and client logs
    final File files[];
    // Recreates workDir if it is gone, so listFiles does not return null just because the
    // directory is missing.
    workDir.mkdirs(); // Just in case
    // The order of the tests matters. Prefixed files are accepted first, and the logName.N.log
    // pattern is used only when the log directory gave no files, so application logs are not
    // zipped twice. The dots in the pattern are regex wildcards; for example, logName "client"
    // accepts client.0.log and client.2.log.
    files = workDir.listFiles(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        if (name == null)
        {
          return false;
        }
        else if (name.startsWith(filePrefix))
        {
          return true; // Accept all prefixed files
        }
        else if (logFiles.length == 0 && name.matches(logName + ".[0-2].log"))
        {
          ClientLog.log("TAC.including: " + name);
          return true;
        }
        else if (runLog == null && name.startsWith(pagePrefix) && name.endsWith(".txt"))
        {
          return true; // Local pages
        }
        else if (name.equals(filePrefix + "_log.txt") || name.equals(clientLogFile.getName()))
        {
          return true; // Logs
        }
        else if (name.startsWith("tas.") && name.endsWith(".txt"))
        {
          return true; // TAS Debug Log if on local directory
        }
        else if (name.endsWith("admin.log") || name.endsWith("tasoutput.txt"))
        {
          return true; // TAS Debug Log if on local directory
        }
        else if (extraFiles != null)
        {
          for (File extraFile : extraFiles)
          {
            if (dir.equals(extraFile))
            {
              return true; // Extra files
            }
          }
        }
        return false;
      }
    });

    // listFiles returns null when workDir cannot be read as a directory.
    if (files == null)
    {
      if (workDir.listFiles() == null)
      {
        ClientLog.log("TAC.zip error reading directory only filtered: " + workDirPath);
      }
      else
      {
        ClientLog.log("TAC.zip error reading directory: " + workDirPath);
      }
    }
    else if (files.length == 0 && logFiles.length == 0)
    {
      ClientLog.log("TAC.zip nothing in intermediate directory: " + workDirPath);
    }
    else
    {
      // workDir files come first, then application logs. Entry names are bare file names, so two
      // files with the same name make putNextEntry throw a ZipException, and the catch discards
      // the whole archive.
      File[] fileArray = new File[files.length + logFiles.length];
      System.arraycopy(files, 0, fileArray, 0, files.length);
      System.arraycopy(logFiles, 0, fileArray, files.length, logFiles.length);
      ZipOutputStream zip_out = null;
      try
      {
        zip_out = new ZipOutputStream(new FileOutputStream(tacFile));
        zip_out.setMethod(ZipOutputStream.DEFLATED);
        int count;
        for (int i = 0; i < fileArray.length; i++)
        {
          // Each file is read twice: first to compute the CRC32 set on the entry, then to write
          // its bytes. A read failure in the first pass skips that file, and the finally still
          // closes the stream.
          byte[] buf = new byte[50000];
          CRC32 crc32 = new CRC32();
          FileInputStream in = new FileInputStream(fileArray[i]);
          try
          {
            while ((count = in.read(buf)) >= 0)
            {
              crc32.update(buf, 0, count);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            ClientLog.log("TAC.zip Error zipping file: " + fileArray[i].getName() + " - " + e);
            continue;
          }
          finally
          {
            in.close();
          }
          ZipEntry entry = new ZipEntry(fileArray[i].getName());
          entry.setSize(tacFile.length());
          entry.setTime(tacFile.lastModified());
          entry.setCrc(crc32.getValue());
          zip_out.putNextEntry(entry);
          in = new FileInputStream(fileArray[i]);
          while ((count = in.read(buf)) >= 0)
          {
            zip_out.write(buf, 0, count);
          }
          in.close();
          zip_out.closeEntry();
        }
        // The same platform-default encoding is used for the CRC and for the written bytes, so the
        // two match.
        if (rtlogsCsv != null)
        {
          // Now add RTLogs.txt as a special case since it is not on disk, only in memory
          ZipEntry entry = new ZipEntry("RTLogs.txt");
          entry.setSize(rtlogsCsv.length());
          entry.setTime(System.currentTimeMillis());
          CRC32 crc32 = new CRC32();
          crc32.update(rtlogsCsv.getBytes());
          entry.setCrc(crc32.getValue());
          zip_out.putNextEntry(entry);
          zip_out.write(rtlogsCsv.getBytes());
          zip_out.closeEntry();
        }
        if (tasStatusCsv != null)
        {
          // Now add TAS-Status.csv as a special case since it is not on disk, only in memory
          ZipEntry entry = new ZipEntry("TAS-Status.csv");
          entry.setSize(tasStatusCsv.length());
          entry.setTime(System.currentTimeMillis());
          CRC32 crc32 = new CRC32();
          crc32.update(tasStatusCsv.getBytes());
          entry.setCrc(crc32.getValue());
          zip_out.putNextEntry(entry);
          zip_out.write(tasStatusCsv.getBytes());
          zip_out.closeEntry();
        }
        {
          // Now add TS-Features.txt as a special case since it is not on disk, only in memory
          NameValue[] nvs = AppContext.getFeatures();
          // Sort them by name
          Arrays.sort(nvs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2)
            {
              NameValue nv1 = (NameValue) o1;
              NameValue nv2 = (NameValue) o2;
              return nv1.getName().compareTo(nv2.getName());
            }
          });
          // One name=value line per feature, in the name order sorted above.
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < nvs.length; ++i)
          {
            sb.append(nvs[i].getName());
            sb.append("=");
            sb.append(nvs[i].getValue());
            sb.append("\n");
          }
          ZipEntry entry = new ZipEntry("TS-Features.txt");
          entry.setSize(tasStatusCsv.length());
          entry.setTime(System.currentTimeMillis());
          CRC32 crc32 = new CRC32();
          crc32.update(sb.toString().getBytes());
          entry.setCrc(crc32.getValue());
          zip_out.putNextEntry(entry);
          zip_out.write(sb.toString().getBytes());
          zip_out.closeEntry();
        }
        // Closing writes the zip's central directory; without it the file is not a readable
        // archive.
        zip_out.close();
      }
      catch (Exception e)
      {
        ClientLog.log("TAC Report: Problem zipping files");
        ClientLog.log(AppLogger.getStackTrace(e));
        // On any failure the partial file is closed and deleted, so that tacFile.exists() reliably
        // tells run whether the zip succeeded.
        IoUtil.closeQuietly(zip_out);
        tacFile.delete();
      }
      // Only files listed from workDir are considered for deletion; page files and files starting
      // with logName are kept.
      if (tacFile.exists())
      {
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].getName().startsWith(pagePrefix) || files[i].getName().startsWith(logName))
          { // Keep page files and application logs
          }
          else
          {
            files[i].delete();
          }
        }
      }
    }
  }

  /**
   * Central progress sink. While canceled, every update shows the canceling text instead of msg. A
   * null msg updates only the percentage and skips logging; the nested download controller uses
   * this for its frequent updates.
   */
  void reportProgress(int percentComplete, String msg) {
    if (canceled)
    {
      progressController.update(percentComplete, "Finishing last operation and canceling...");
    }
    else if (msg != null)
    {
      ClientLog.log("TAC Report Progress: " + msg);
      progressController.update(percentComplete, msg);
    }
    else
    {
      progressController.update(percentComplete);
    }
  }


  ////////////////
  // Test Suite //
  ////////////////

  private void exportTestSuite()
  {
    // This fixed text is sent as the suite name in the export request.
    final String KEEP_CLIENT_INFO_MARKER = "TAC REPORT ";
    // Build AppImport Request
    String bom = "24.3.0." + ProductConstants.Instance().getBuildVersion();
    // The request carries the suite itself and, when buildPortResTestSuite returns one, a port
    // reservation copy. A failure building that copy is logged and the export continues without
    // it.
    final ExportTestSuiteReqMessage ei2 = new ExportTestSuiteReqMessage();
    Vector<MasterSessionInfo> testSuites = new Vector<MasterSessionInfo>();
    testSuites.add(testSuite);
    // Also include a port reservation test suite
    try
    {
      MasterSessionInfo portSession = buildPortResTestSuite();
      if (portSession != null)
      {
        testSuites.add(portSession);
      }
    }
    catch (Exception ex)
    {
      ClientLog.log("TAC Report: Failed to generate Port Res Test for Test Suite: " + ex);
    }
    ei2.setSessions(testSuites);
    ei2.setMsgEditors(msgEditors);
    ei2.setDMFs(dmfs);
    ei2.setTestDataFiles(testDataFiles);
    ei2.setSuts(suts);
    ei2.setSuiteName(KEEP_CLIENT_INFO_MARKER);
    ei2.setSuiteVersion(bom);
    // Set RID to invalid while building the request
    final int rid = testSuite.getRunId();
    if (testSuite.getCommon() == null)
    {
      testSuite.createRepositoryInfo();
    }
    final String testSuiteName;
    if ((testSuiteName = testSuite.getCommon().getName()).length() == 0)
    {
      testSuite.getCommon().setName("UNNAMED TEST RID-" + rid);
    }
    testSuite.setRunId(-1);
    final String requestXml = ei2.formatMessage(true);
    // Restore the RID and the name
    testSuite.setRunId(rid);
    testSuite.getCommon().setName(testSuiteName);
    // Send to TAS Export command
    ServerResponse sr;
    // On status 200 the response message is the remote path of the exported archive, which is then
    // downloaded as <filePrefix>.ste.
    sr = ServerConnection.getInstance().sendRequest(1, CoastRequestID.EXPORT_TEST_SUITE_REQUEST, "PRODUCT", requestXml, 60000);
    if (sr == null)
    {
      reportProgress(50, "Error occurred");
      return;
    }
    // Make sure we got a valid value in the response
    else if (sr.getStatus() != 200)
    {
      ClientLog.log("TAC Report: Failed to Export TAC Test Suite: " + sr.getMessage());
      reportProgress(50, "Error occurred");
      return;
    }
    String zipFileName = sr.getMessage();
    // Retrieve the STE file into the working directory
    String localFileName = filePrefix + ".ste";
    String localFilePath = new File(workDir, localFileName).getAbsolutePath();
    // Canceled between the export and the download: no file is fetched.
    if (canceled)
    {
      reportProgress(100, "Canceled");
      return;
    }
    reportProgress(73, "Retrieve Test Suite");
    int testSuiteStartProgress = 75;
    int testSuiteProgressSteps = 5;
    // Maps the download onto 75 to 80 of the overall progress. The returned File is not kept,
    // because createZip finds the file by its prefix.
    downloadFile(testSuiteStartProgress, testSuiteProgressSteps, zipFileName, localFilePath);
  }

  private File retrieveTasLog()
  {
    try
    {
      // Prefers the first extra file name ending in log.txt, fetched from the session's results
      // folder, and otherwise uses run/<run name>/log.txt. Either way the local copy is
      // <filePrefix>_log.txt, mapped to progress 50 to 60.
      String localFileName = filePrefix + "_log.txt";
      String remotePath = null;
      if (extraFileNames != null && extraFileNames.size() > 0)
      {
        for (int i = 0; i < extraFileNames.size(); ++i)
        {
          if (extraFileNames.get(i).endsWith("log.txt"))
          {
            remotePath = "results/" + AppContext.getSession().getResultsFolder() + "/" + extraFileNames.get(i);
            break;
          }
        }
      }
      if (remotePath == null)
      {
        remotePath = "run/" + MasterSessionInfo.getRunName(testSuite.getRunId()) + "/log.txt";
      }
      String localPath = workDirPath + "/" + localFileName;
      return downloadFile(50, 10, remotePath, localPath);
    }
    catch (Exception ex)
    {
      ClientLog.log("TAC Report: Problem downloading TAS Log");
      ex.printStackTrace();
    }
    return null;
  }

  private String findMeasDbName()
  {
    try
    {
      // Returns the first extra file name ending in meas.db, or null when there is none. run uses
      // null to decide to generate reports instead.
      if (extraFileNames != null && extraFileNames.size() > 0)
      {
        for (int i = 0; i < extraFileNames.size(); ++i)
        {
          if (extraFileNames.get(i).endsWith("meas.db"))
          {
            return extraFileNames.get(i);
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  private File retrieveDebugLogs()
  {
    try
    {
      // Download tas.0.log
      String[] remoteNames = new String[] { "tas.0.log", "tas.1.log", "admin.log", "tasoutput.txt" };
      // Four server files are fetched into workDir as filePrefix followed directly by the remote
      // name. For example, prefix TAC_7 gives TAC_7tas.0.log, so createZip picks the files up by
      // prefix. Each download follows a cancel check, and a failed download only logs and moves
      // on.
      if (checkCanceled())
      {
        return null;
      }
      progressController.update(85, "Retrieving Debug tas.0.log");
      downloadFile(85, 5, remoteNames[0], workDirPath + "/" + filePrefix + remoteNames[0]);

      // Download tas.1.log
      if (checkCanceled())
      {
        return null;
      }
      progressController.update(87, "Retrieving Debug tas.1.log");
      downloadFile(90, 5, remoteNames[1], workDirPath + "/" + filePrefix + remoteNames[1]);

      // Download admin.log
      if (checkCanceled())
      {
        return null;
      }
      progressController.update(88, "Retrieving admin.log");
      downloadFile(90, 5, remoteNames[2], workDirPath + "/" + filePrefix + remoteNames[2]);

      // Download tasoutput.txt
      if (checkCanceled())
      {
        return null;
      }
      progressController.update(90, "Retrieving tasoutput.txt");
      downloadFile(90, 5, remoteNames[3], workDirPath + "/" + filePrefix + remoteNames[3]);

      if (checkCanceled())
      {
        return null;
      }
    }
    catch (Exception ex)
    {
      ClientLog.log("TAC Report: Problem downloading TAS Debug Logs");
      ex.printStackTrace();
    }
    // Always null; callers rely only on the files left in workDir.
    return null;
  }

  private File downloadFile(final int startPercent, final int stepCount, final String remotePath, String localPath)
  {
    // Downloads remotePath to localPath with a 20000 timeout argument. It returns the local File
    // on status 200, and null on cancel, error status, no response or exception. The file is
    // marked delete-on-exit. stepCount is the width of overall progress this download may use,
    // starting at startPercent.
    File localFile = null;
    try
    {
      if (checkCanceled())
      {
        return null;
      }
      // Divisor that scales the transfer's 0–100 into stepCount points. Example: startPercent 0
      // and stepCount 30 give 100/30 = 3, so 60% of the transfer reports 20 and done reports 30.
      // stepCount must be between 1 and 100, or this or the later divisions divide by zero.
      final int stepSize = 100 / stepCount;

      ClientLog.log("TAC.retrieving " + remotePath);
      final ServerResponse sr;
      ProgressControllerInterface downloadProgressController = new ProgressControllerInterface()
      {
        public void update(int percent)
        {
          int totalPercent = startPercent + (percent / stepSize);
          reportProgress(totalPercent, null);
        }

        public void update(int percent, String message)
        {
          int totalPercent = startPercent + (percent / stepSize);
          reportProgress(totalPercent, "File: " + message);
        }

        public void done()
        {
          int totalPercent = startPercent + stepCount;
          reportProgress(totalPercent, "File: Done");
        }

        public void update(String message)
        {
          reportProgress(startPercent, "File: " + message);
        }

        public void init(String title, String message)
        {
          // init calls the outer controller directly instead of reportProgress, so its message is
          // shown even after a cancel.
          progressController.update(startPercent, "File: " + message);
        }

        public boolean isCanceled()
        {
          // Lets the download itself see a cancel request.
          return TACExportThread.this.canceled;
        }
      };
      sr = ServerConnection.getInstance().download(remotePath, localPath, 20000, downloadProgressController);
      if (sr == null || sr.getStatus() != 200)
      {
        if (sr != null)
          ClientLog.log("TAC Report: Error: " + sr.getMessage());
        // Progress still moves to the end of this download's span, so later steps start from the
        // expected value.
        reportProgress(startPercent + stepCount, "Error occurred");
      }
      else
      {
        localFile = new File(localPath);
        localFile.deleteOnExit();
        reportProgress(startPercent + stepCount, "Retrieved");
      }
    }
    catch (Exception ex)
    {
      ClientLog.log("TAC Report: Problem downloading file " + remotePath);
      ex.printStackTrace();
    }

    return localFile;
  }

  /**
   * Returns null when the suite already reserves ports with at least one reservation, or when it
   * has no port sets. Otherwise it rebuilds the session info from its formatted element text and
   * marks it to reserve ports. It then adds one reservation per port set, listing the interfaces
   * its test cases use, looked up from each test system's node IPs.
   */
  private MasterSessionInfo buildPortResTestSuite()
  {
    if (testSuite.reservePorts() && testSuite.getPhyReservations().size() > 0)
    {
      // Test suite already has port reservations
      return null;
    }
    if (testSuite.getSessions().size() == 0)
    {
      // No port sets
      return null;
    }
    //
    // Create a port reservation "test suite" based on the port resources of the test suite passed in
    //
    MasterSessionInfoElement rc = new MasterSessionInfoElement();
    rc.setSessionInfo(testSuite);
    String str = rc.formatElement();
    // The text goes through encode and then decode before parsing; a parse failure yields no port
    // suite.
    str = TextEncoder.getInstance().encode(str);
    if (rc.parseElement(TextEncoder.getInstance().decode(str)) == false)
    {
      return null;
    }
    MasterSessionInfo si = rc.getSessionInfo();
    si.setReservePorts(true);
    List<TsPhyReservationInfo> prisL = si.getPhyReservations();
    // j numbers the reservations in port set order, including those for test systems whose info
    // could not be fetched.
    int j = 0;
    for (ScenarioInfo ps : si.getSessions())
    {
      TsPhyReservationInfo pri = new TsPhyReservationInfo();
      prisL.add(pri);

      final int tsId = ps.getTsId();
      TsInfo[] tsInfos = new TsInfo[1];
      // Blocks for the test system info. A non-200 status yields a reservation named Missing-<id>
      // with no interfaces.
      ServerResponse coastSr = coastClient.requestTsInfo(new TestDataFileRef(tsId, ""), false, null, tsInfos);
      TsInfo tsi = TsCommandSender.awaitResponse(coastSr).getStatus() == 200 ? tsInfos[0] : null;

      if (tsi == null)
      {
        pri.setTsInfo(j++, ps.getTsId(), "Missing-" + ps.getTsId());
        continue;
      }
      else
      {
        pri.setTsInfo(j++, ps.getTsId(), tsi.getName());
      }

      // Interfaces used by the test cases; names starting with lo are skipped below.
      Set<String> ln = ScenarioInfo.GetUsedEths(ps.getTestCases(), false);
      Set<String> ipv6 = ScenarioInfo.GetIpv6Eths(ps.getTestCases());
      List<String> ifaces = new ArrayList<>();

      for (String eth : ln)
      {
        if (eth.startsWith("lo"))
        {
          // Skip the loop-back
        }
        else
        {
          TsPhyInfo info = null;
          List<TsPhyInfo> phyIps = tsi.getNodeIps();
          for (TsPhyInfo phyInfo : phyIps)
          {
            if (phyInfo.getName().equals(eth))
            {
              info = phyInfo;
              break;
            }
          }
          // Known interfaces are copied from the test system's entry. Unknown ones get a
          // placeholder entry with a fixed address, a fixed mask and 1000.
          if (info != null)
          {
            pri.getReservations().add(new TsPhyInfo(info));
          }
          else
          {
            // Create a new placeholder TsPhyInfo
            pri.getReservations().add(new TsPhyInfo(eth, "1.1.1.1", "255.255.255.0", 1000));
          }
          // Also check to see if IPv6 Address is associated with this IPv4 address, and if so,
          // reserve it as well
          if (ipv6.contains(TsPhyInfo.GetPhysicalName(eth)))
          {
            // The partner name toggles a v6 suffix: eth1 pairs with eth1v6, and eth1v6 pairs with
            // eth1.
            String ip6IfaceName;
            if (eth.endsWith("v6"))
            {
              ip6IfaceName = Strings.TrimEnd(eth, 2);
            }
            else
            {
              ip6IfaceName = eth + "v6";
            }
            for (TsPhyInfo phyInfo : phyIps)
            {
              if (phyInfo.getName().equals(ip6IfaceName))
              {
                info = phyInfo;
                break;
              }
            }
            if (info != null)
            {
              pri.getReservations().add(new TsPhyInfo(info));
            }
            else
            {
              // Create a new placeholder TsPhyInfo
              pri.getReservations().add(new TsPhyInfo(eth, "1.1.1.1", "255.255.255.0", 1000));
            }
          }
        }
      }
    }

    // Prefix the name
    final String oldName = si.getCommon().getName();
    // Keeps the result at 64 characters or fewer unless the name was already longer. A name under
    // 59 characters gets PORTS_ (58 + 6 = 64), and 59 to 62 characters get P_ (62 + 2 = 64). A
    // name of 63 or more loses its last two characters before P_ is added, so a 70-character name
    // stays 70.
    if (oldName.length() < 59)
    {
      si.getCommon().setName("PORTS_" + oldName);
    }
    else if (oldName.length() < 63)
    {
      si.getCommon().setName("P_" + oldName);
    }
    else
    {
      String tmpName = oldName.substring(0, oldName.length() - 2);
      si.getCommon().setName("P_" + tmpName);
    }
    return si;
  }
}
