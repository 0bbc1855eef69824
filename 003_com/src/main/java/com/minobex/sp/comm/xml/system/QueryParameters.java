package com.minobex.sp.comm.xml.system;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The query parameters added to a URL, in their order; stored as entries "key=value" (the key and
 * value URL-encoded).
 */
public final class QueryParameters
{
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public QueryParameters(Map<String, String> params)
    {
        setAll(params);
    }

    public void setAll(Map<String, String> map)
    {
        params.clear();
        params.putAll(map);
    }

    public void clear()
    {
        params.clear();
    }

    public boolean isEmpty()
    {
        return params.isEmpty();
    }

    public Map<String, String> getMap()
    {
        return new LinkedHashMap<String, String>(params);
    }

    public String getValue(String key, String defaultValue)
    {
        return params.getOrDefault(key, defaultValue);
    }

    /** Adds an entry as getEntries writes it. */
    public void add(String entry)
    {
        int eq = entry.indexOf('=');
        params.put(decode(eq < 0 ? entry : entry.substring(0, eq)), eq < 0 ? "" : decode(entry.substring(eq + 1)));
    }

    public List<String> getEntries()
    {
        List<String> entries = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet())
        {
            entries.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        return entries;
    }

    /** The query string of these parameters followed by the given ones. */
    public String toQueryString(Map<String, String> more) throws UnsupportedEncodingException
    {
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        all.putAll(more);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet())
        {
            sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    public String validate(Function<Map<String, String>, String> validator)
    {
        return validator.apply(getMap());
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof QueryParameters && params.equals(((QueryParameters) o).params);
    }

    @Override
    public int hashCode()
    {
        return params.hashCode();
    }

    private static String encode(String s)
    {
        return URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String decode(String s)
    {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
