package optimized.json.support;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Reads a field name and gives its numeric field id (FieldIdWriter's table); -1 for an unknown name. */
public class FieldIdReader
{
    private static final Map<String, Integer> IDS = new HashMap<>();

    static
    {
        for (int i = 0; i < FieldIdWriter.NAMES.length; i++)
        {
            if (FieldIdWriter.NAMES[i] != null)
            {
                IDS.put(FieldIdWriter.NAMES[i], i);
            }
        }
    }

    public int readId(JsonReader in) throws IOException
    {
        return IDS.getOrDefault(in.nextName(), -1);
    }

    public int readFieldId(JsonReader in) throws IOException
    {
        return readId(in);
    }

    public int nextFieldId(JsonReader in) throws IOException
    {
        return readId(in);
    }
}
