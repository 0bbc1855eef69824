/*
 * Reads CSV text from a file or an in-memory string into data, one String array per non-empty
 * line, padding short rows with empty strings to the widest row. The constructors only open a
 * LineNumberReader. parseFile does the reading, returns null on success or a message on error or
 * cancel, and closes the reader when it finishes, so each instance parses once. When a
 * confirmation callback is given, parseFile checks elapsed time and JVM memory every 1000 rows and
 * lets the caller cancel.
 */
package com.jalririx.ls.tdfutil;

import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.IoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.function.BiFunction;

public final class CsvFileParser
{
    public final File csvFile;
    /**
     * Reading continues while at most this many rows are stored, so it ends at maxRowsRead + 1
     * rows; with maxRowCount 100 that is 102 rows. A value of 0 or less would mean no limit.
     */
    public final int maxRowsRead;
    public final String fileData;
    /**
     * Called with a message and a title, it returns true to cancel; when null, the time and memory
     * checks are skipped.
     */
    public final BiFunction<String, String, Boolean> confirmation;
    private LineNumberReader lineReader;

    /**
     * Remains null until parseFile finishes reading without an I/O error.
     */
    public String[][] data;


    // ------------------------------------------------------------------------

    public CsvFileParser(File csv, boolean preserveBlankRows, BiFunction<String, String, Boolean> confirmation)
    {
        csvFile = csv;
        fileData = null;
        maxRowsRead = ColumnFillWizardPanel.maxRowCount + 1;
        this.confirmation = confirmation;


        try
        {
            // The reader stays open until close or the end of parseFile; a missing file leaves it
            // null, and parseFile then reports it.
            lineReader = new LineNumberReader(new FileReader(csvFile));
        }
        catch (FileNotFoundException ex)
        {
            AppLogger.getInstance().error("CsvFileParser: Failed to create reader: " + ex);
            System.err.println("CsvFileParser: Failed to create reader: " + ex);
            lineReader = null;
        }
    }


    /**
     * The string is parsed as CSV content, with no confirmation callback.
     */
    public CsvFileParser(String file, boolean preserveBlankRows)
    {
        this(file, preserveBlankRows, null);
    }


    public CsvFileParser(String file, boolean preserveBlankRows, BiFunction<String, String, Boolean> confirmation)
    {
        csvFile = null;
        fileData = file;
        maxRowsRead = ColumnFillWizardPanel.maxRowCount + 1;
        this.confirmation = confirmation;

        // preserveBlankRows ignored

        try
        {
            lineReader = new LineNumberReader(new StringReader(file));
        }
        catch (Exception ex)
        {
            System.err.println("CsvFileParser: Failed to create reader: " + ex);
            lineReader = null;
        }
    }


    // ------------------------------------------------------------------------

    public final void close()
    {
        IoUtil.closeQuietly(lineReader);
    }


    public final String parseFile()
    {
        long startTimeNano = System.nanoTime();
        long lastTimer = startTimeNano;
        long lastTimerWarnOffset = 5;
        int[] memoryWarnings = {0};

        int colCount = 0;
        int maxColCount = 0;
        boolean isCountVariable = false;

        if (lineReader == null)
        {
            return "File not found or opened";
        }

        try
        {
            ArrayList<String[]> fileLines = new ArrayList<>();

            while (lineReader.ready() && (maxRowsRead <= 0 || fileLines.size() <= maxRowsRead))
            {
                String line = lineReader.readLine();

                // Reached end of file
                if (line == null)
                {
                    break;
                }
                // Skip empty lines
                if (line.length() <= 0)
                {
                    continue;
                }
                // First line must be header name, not binary
                if (fileLines.size() == 0 && line.length() > 0
                        && !line.matches("[\\x20-\\x7E]*"))
                {
                    // Only printable ASCII from 0x20 to 0x7E is allowed in the first kept line, so
                    // a tab or an accented letter rejects the file.
                    return "Not a valid CSV file, invalid TDF-CSV header line";
                }

                // Runs at every multiple of 1000 stored rows, starting at 0. Elapsed nanoseconds
                // are divided by 1e10, so both figures are in 10-second units. recent covers the
                // time since the previous check and must exceed lastTimerWarnOffset (at first 5,
                // about 60 s or more); avg covers the time since the start or last reset and must
                // exceed 60 (about 610 s or more). Each warning raises the recent threshold by 5,
                // and declining to cancel restarts the avg clock.
                if (confirmation != null && fileLines.size() % 1000 == 0)
                {
                    long avg = Math.abs((System.nanoTime() - startTimeNano) / 10_000_000_000L);
                    long recent = Math.abs((System.nanoTime() - lastTimer) / 10_000_000_000L);
                    if (recent > lastTimerWarnOffset || avg > 60)
                    {
                        lastTimerWarnOffset += 5;
                        System.out.println("Taking too long warning: " + recent
                                + " and " + avg);
                        String warning = "The CSV is taking a long time to parse, do you want to Cancel?";
                        if (this.confirmation.apply(warning, "Parse Effort Warning @row=" + fileLines.size()))
                        {
                            return  "Canceled";
                        }
                        startTimeNano = System.nanoTime();
                    }
                    lastTimer = System.nanoTime();
                    // At most three memory warnings are given, each stricter than the last: under
                    // 200 MB free or over 90% used, then 150/95, then 100/97. Example: with a 1000
                    // MB max and 920 MB used, 80 MB remain and the first warning fires.
                    if (memoryWarnings[0] < 3)
                    {
                        int finalsz = fileLines.size();

                        int idx = memoryWarnings[0];
                        int[] warnFree = {200, 150, 100};
                        int[] warnUsed = {90, 95, 97};
                        String[] warnLevels = {"", "2nd Warning", "Final Warning"};
                        long maxMem = Runtime.getRuntime().maxMemory() / 1_000_000;
                        long totalMem = Runtime.getRuntime().totalMemory() / 1_000_000;
                        long freeMem = Runtime.getRuntime().freeMemory() / 1_000_000;
                        long usedMem = totalMem - freeMem;
                        long remainingMem = maxMem - usedMem;
                        boolean lowMemory =
                                remainingMem < warnFree[idx] ||
                                (usedMem * 100f / maxMem) > warnUsed[idx];
                        boolean doCancel = false;
                        if (lowMemory)
                        {
                            ++memoryWarnings[0];
                            System.out.println("Low on Memory, " + remainingMem + "MB remaining of " + maxMem);
                            if (this.confirmation != null)
                            {
                                doCancel = this.confirmation.apply(
                                        "Parsing at row " + finalsz + " and just " + remainingMem + "MB remaining\n" +
                                                "Recommend you increase client memory to open this file.  Cancel?",
                                        "Low on Memory " + warnLevels[idx]);
                            }
                            else
                            {
                                doCancel = true;
                            }
                        }
                        if (doCancel)
                        {
                            System.out.println("Low on Memory Canceled @row" + fileLines.size());
                            return "Canceled";
                        }
                    }
                }

                // Fields keep their exact text between commas, with no trimming.
                String[] fields = splitCsvLine(line);

                fileLines.add(fields);
                // The widest row sets maxColCount. A row wider than an earlier non-zero maximum,
                // or narrower than the current one, marks the widths as variable; widths 3, 3, 2
                // set the flag.
                colCount = fields.length;
                if (colCount > maxColCount)
                {
                    if (maxColCount > 0)
                    {
                        isCountVariable = true;
                    }
                    maxColCount = colCount;
                }
                if (colCount < maxColCount)
                {
                    isCountVariable = true;
                }
            }

            // Convert to array
            data = fileLines.toArray(new String[fileLines.size()][]);
            // Logs when the row limit was reached while input was still available.
            if (lineReader.ready() && fileLines.size() >= maxRowsRead)
            {
                AppLogger.getInstance().info("CsvFileParser: Limited rows read to " + fileLines.size());
                System.out.println("CsvFileParser: Limited rows read to " + fileLines.size());
            }

            // Pad out rows with less than max number of columns - some csv rows might be missing trailing commas if all columns are not given
            if (isCountVariable)
            {
                // Short rows get empty strings appended: with maxColCount 4, ["a", "b"] becomes
                // ["a", "b", "", ""].
                for (int i = 0; i < data.length; ++i)
                {
                    if (data[i].length < maxColCount)
                    {
                        String[] tmp = new String[maxColCount];
                        System.arraycopy(data[i], 0, tmp, 0, data[i].length);
                        Arrays.fill(tmp, data[i].length, tmp.length, "");
                        data[i] = tmp;
                    }
                }
            }
        }
        catch (IOException ex)
        {
            AppLogger.getInstance().error("CsvFileParser: Failed to read reader: " + ex);
            return "Error reading file: " + ex.getMessage();
        }
        finally
        {
            // Closing here means a second parseFile call cannot read the input again.
            close();
        }

        return null;
    }


    private static String[] splitCsvLine(String line)
    {
        // Commas are returned as tokens, and each comma ends the current field, so empty fields
        // survive: "a,,b," gives ["a", "", "b", ""]. Quotes are ordinary characters, so a comma
        // inside quotes still splits the field.
        ArrayList<String> parts = new ArrayList<>();

        String val = "";
        StringTokenizer st = new StringTokenizer(line, ",", true);
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if (",".equals(token))
            {
                parts.add(val);
                val = "";
            }
            else
            {
                val = token;
            }
        }
        parts.add(val);

        return parts.toArray(new String[parts.size()]);
    }
}
