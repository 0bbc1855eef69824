/*
 * Reads and writes scheduled backup settings as plain "Key=value" lines, and supplies the fixed
 * option lists that the settings dialog puts in its combo boxes. parseConfig turns text into a map
 * whose keys keep the trailing "=" (for example "Frequency="), and buildConfigText writes such a
 * map back to text, so both sides must use the same key strings. buildConfigText writes only the
 * keys that the chosen frequency and push type need.
 */
package com.minobex.sp.client.admin;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public final class BackupConfig
{
    /**
     * Recognized line prefixes; parseConfig uses each one, "=" included, both as the match prefix
     * and as the map key.
     */
    private static String[] KEYS_BACKUP = {
        "StartTime=",
        "Frequency=",
        "HoursInterval=",
        "DayOfWeek=",
        "DayOfMonth=",
        "PushType=",
        "PushUsername=",
        "PushPassword=",
        "PushPath=",
        "PushIp=",
        "Enabled=",
        "DeleteLocal=",
        "LocalPath=",
    };

    public static final String[] FREQUENCIES = new String[] {"hourly", "daily", "weekly", "monthly"};
    public static final String[] HOURS_INTERVALS = new String[] {"1", "2", "3", "4"};
    public static final String[] DAYS_OF_WEEK = new String[] {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    /**
     * The static block below fills this with 1 to 28, so index i holds day i + 1.
     */
    public static final Integer[] DAYS_OF_MONTH = new Integer[28];
    static
    {
        for (int x = 0; x < DAYS_OF_MONTH.length; x++)
        {
            DAYS_OF_MONTH[x] = x + 1;
        }
    }
    public static final String[] PUSH_TYPES = new String[] {"none", "ftp" };
    public static final String[] PUSH_TYPES_WITH_SFTP = new String[] {"none", "ftp", "sftp"};

    public static Map<String, String> parseConfig(String propertiesText, StringBuilder errorMsg)
    {
        final Map<String, String> values = new HashMap<>();
        final StringReader lrdr = new StringReader(propertiesText);
        final LineNumberReader tr = new LineNumberReader(lrdr);

        try
        {
            // ready() on a string-backed reader stays true while it is open, so the loop actually
            // ends at the null check below.
            while (tr.ready())
            {
                String line = tr.readLine();
                if (line == null) break;
                // Only a line whose first non-blank character is "#" is skipped; key matching uses
                // the untrimmed line, so a key preceded by spaces is not recognized.
                if (line.trim().startsWith("#"))
                {
                    continue;
                }
                for (String key : KEYS_BACKUP)
                {
                    if (line.startsWith(key))
                    {
                        // The value is the rest of the line, untrimmed: "Frequency=daily" stores
                        // "daily" under "Frequency=". A repeated key keeps its last value.
                        values.put(key, line.substring(key.length()));
                    }
                }
            }
        }
        catch (IOException e)
        {
            // On failure the error is appended and the entries parsed so far are still returned.
            errorMsg.append("Problem parsing config: " + e);
        }

        return values;
    }

    public static String buildConfigText(Map<String, String> values)
    {
        final StringBuilder s = new StringBuilder();
        // A missing key is written as the text "null", for example "StartTime=null".
        s.append("StartTime=" + values.get("StartTime=") + "\n");
        String freq = values.get("Frequency=");
        s.append("Frequency=" + freq + "\n");
        // Only the field the frequency needs is written; daily writes none of the three.
        if ("hourly".equals(freq))
        {
            s.append("HoursInterval=" + values.get("HoursInterval=") + "\n");
        }
        else if ("weekly".equals(freq))
        {
            s.append("DayOfWeek=" + values.get("DayOfWeek=") + "\n");
        }
        else if ("monthly".equals(freq))
        {
            s.append("DayOfMonth=" + values.get("DayOfMonth=") + "\n");
        }
        String pushType = values.get("PushType=");
        s.append("PushType=" + pushType + "\n");
        // Remote login fields are written only for a push type that sends the file.
        if ("ftp".equals(pushType) || "sftp".equals(pushType))
        {
            s.append("PushUsername=" + values.get("PushUsername=") + "\n");
            s.append("PushPassword=" + values.get("PushPassword=") + "\n");
            s.append("PushPath=" + values.get("PushPath=") + "\n");
            s.append("PushIp=" + values.get("PushIp=") + "\n");
        }
        s.append("DeleteLocal=" + values.get("DeleteLocal=") + "\n");
        s.append("LocalPath=" + values.get("LocalPath=") + "\n");
        s.append("Enabled=" + values.get("Enabled=") + "\n");

        return s.toString();
    }
}
