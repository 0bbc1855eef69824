/*
 * Reads a classpath resource line by line and passes each non-empty line to the consumer,
 * reporting to the log and the console when the resource cannot be read or yields no lines.
 */
package com.minobex.sp.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.Consumer;

public class CsvReader
{
    private CsvReader() {} // supress default constructor for noninstantiability
    
    public static final void Read(String resourceName, Consumer<String> consumer)
    {
        int numLines = 0;
        
        // A name without a leading '/' resolves relative to this class's package; a missing
        // resource gives null, which makes the reader constructor throw into the catch below.
        try(BufferedReader br = new BufferedReader(
                new InputStreamReader(CsvReader.class.getResourceAsStream(resourceName))))
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                if (line.length() > 0) 
                {
                    consumer.accept(line);
                    ++numLines;
                }
            }
        } 
        catch (Exception e)
        {
            // Set to 1 so a failed read is not also reported as empty; any exception, including
            // one thrown by the consumer, gets the missing-file message.
            numLines = 1;
            SPLogger.Instance().logPS("CSV: " + SPLogger.convertStackTrace(e));
            System.out.println("IEV.CSV.Error: Definition file is missing: " + resourceName);
        }
        
        if (numLines == 0)
        {
            SPLogger.Instance().logPS("CSV.Warning: Definiton file is empty: " + resourceName);
            System.out.println("IEV.CSV.Warning: Definiton file is empty: " + resourceName);
        }
    }
}
