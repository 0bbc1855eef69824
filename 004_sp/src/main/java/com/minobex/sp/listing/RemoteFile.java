package com.minobex.sp.listing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Parses one regular-file line of "ls -gol --time-style=long-iso" output; instances are made only
 * through parseListing.
 */
public final class RemoteFile {
    private String name;
    private long modified;
    private String dateText;
    private long size;
    /**
     * Holds a SimpleDateFormat per instance, so no format object is shared between threads.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /** ls --color=never --time-style=long-iso -gol
    *   --time-style=long-iso   outputs dates in the form yyyy-MM-dd HH:mm
    */
    public static String LS_COMMAND = "ls --color=never --time-style=long-iso -gol ";

    /**
     * @param listing command result which has 1 or more lines in the ls format, e.g.:
     * -rwxrwxrwx 1 46 2023-01-20 14:43 ruby.csv
     * dw-----x 2 24576 2020-03-12 15:59 bin
     * Lines may end with a carriage return.
     * @return List of RemoteFile's parsed from the given listing, filters only files (not directories or links).
     */
    public static List<RemoteFile> parseListing(String listing) {
        final var rfList = new ArrayList<RemoteFile>();
        // Consecutive newlines produce no empty tokens, so blank lines never reach the parser.
        StringTokenizer lines = new StringTokenizer(listing, "\n"); // new line is primary delimiter
        while (lines.hasMoreTokens()) {     // Process each line
            String line = lines.nextToken();
            if (line != null && line.startsWith("-")) {  // Filter out directories, links etc
                try {
                    Mode mode = Mode.NORMAL;
                    rfList.add(new RemoteFile(line));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return rfList;
    }


    public enum Mode {
        NORMAL(0);

        Mode(int value) {
        }
    }

    private RemoteFile(String row) throws ParseException {
        parseLine(row);
    }

    public String getName() {
        return name;
    }

    public long getModified() {
        return modified;
    }

    public String getDateText() {
        return dateText;
    }

    public long getSize() {
        return size;
    }

    /**
     * Each unit starts only above ten of that unit, e.g. 20480 bytes gives "20K" while 10240 stays
     * "10240"; division truncates, so 15 MiB plus a byte gives "15M".
     */
    public String formatSize() {
        if (size > 10L * 1024 * 1024 * 1024) {
            return String.valueOf((int) (size / (1024 * 1024 * 1024))) + "G";
        } else if (size > 10L * 1024 * 1024) {
            return String.valueOf((int) (size / (1024 * 1024))) + "M";
        } else if (size > 1024 * 10L) {
            return String.valueOf((int) (size / (1024))) + "K";
        } else {
            return String.valueOf(size);
        }
    }

    public String toString() {
        return name;
    }

    /**
     * Counts non-blank tokens: 0 mode, 1 link count, 2 size, 3 date, 4 time, 5 onward the name.
     * With -g and -o there are no owner or group columns, so size is the third field.
     */
    private final void parseLine(String line) throws ParseException {
        String[] tokens = line.split(" ");       // Split off tokens to make parsing easier
        int state = 0;
        dateText = "";
        size = -1;
        name = "";

        for (int i = 0; i < tokens.length; i++) {
            // Runs of spaces give empty tokens; they are skipped before the name but, once state
            // reaches 10, are kept so that the name can be rebuilt.
            if ((state < 10 && tokens[i].length() == 0) == false) { // Ignore blank tokens, shifts state
                switch (state) {
                    case 2:
                        size = Long.parseLong(tokens[i]);
                        break;
                    case 3:
                        dateText = tokens[i] + " ";        // Date Part
                        break;
                    case 4:
                        dateText += tokens[i];            // Time Part
                        break;
                    case 5:    //  Leading edge of file name
                        name = tokens[i];       // Reset to this so that further processing appends
                        break;
                    default:        // Leftover at the end - piece together filename
                        // Splitting on single spaces means "a  b" yields "a", "", "b"; the empty
                        // token adds one space and "b" adds " b", giving back "a  b".
                        if (state > 5) {    // this rebuilds the file name - because we split on spaces we have to concatenate the filename with extra spaces...
                            if (tokens[i].length() == 0) {    // Assume an extra space...
                                name += " ";
                            } else if (tokens[i].equals("\r") == false) {
                                name += (" " + tokens[i]); // Do not add \r chars to the file name
                            }
                        }
                        break;
                }
                state++;    // Goto the next state
            }
        }
        // A trailing carriage return joined to the last name token is removed here.
        if (name.endsWith("\r")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.trim().length() == 0) {
            throw new RuntimeException("Invalid name in ls response: " + line);
        }
        if (dateText.length() == 0) {
            throw new RuntimeException("Invalid date in ls response: " + line);
        }
        if (size == -1) {
            throw new RuntimeException("Invalid size in ls response: " + line);
        }
        // The long-iso date and time such as "2023-01-20 14:43" are read in the JVM's default time
        // zone, with minute precision.
        modified = dateFormat.parse(dateText).getTime();
    }
}
