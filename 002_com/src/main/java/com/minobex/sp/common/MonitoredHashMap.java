/*
 * Wraps a map of string keys and records which keys are read with a non-null result or written
 * while monitoring is on, so that removeExtras can delete every entry never touched and getQueried
 * can copy the touched ones. Other operations pass straight to the wrapped map without recording,
 * including changes made through putAll, remove, clear and the returned key, value and entry
 * views.
 */
package com.minobex.sp.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MonitoredHashMap implements Map<String, Object> {

    private final Map source;
    private final HashSet<String> queried = new HashSet<String>();
    /**
     * Starts off, so nothing is recorded until setMonitoring(true).
     */
    private boolean monitoring;

    public MonitoredHashMap(Map srcTcl) {
        source = srcTcl;
    }

    /**
     * Turn monitoring on or off.
     */
    public void setMonitoring(boolean b) {
        monitoring = b;
    }

    /**
     * Remove all extra entries not specifically queried.
     */
    public boolean removeExtras(StringBuffer msgs) {
        boolean foundTclDEll = false;
        for (Iterator i = source.keySet().iterator(); i.hasNext(); ) {
            String name = (String) i.next();
            // Removing from queried also consumes the record: with source a, b, c and queried a,
            // x, entries b and c are removed, true is returned, and only x stays recorded.
            if (!this.queried.remove(name)) {
                foundTclDEll = true;
                msgs.append("\nRemoved Extra/Unexpected Tcl Variable: " + name);
                i.remove();
            }
        }
        return foundTclDEll;
    }

    /**
     * Get the map containing the NVPairs that were queried.
     */
    public Map<String, Object> getQueried() {
        Map<String, Object> tmp = new HashMap<String, Object>();
        // Monitoring is saved and restored so the caller's setting is unchanged; recorded keys
        // whose value is now null or absent are left out.
        boolean saveMonitor = monitoring;
        monitoring = false;
        for (final String name : this.queried) {
            Object val = source.get(name);
            if (val != null) tmp.put(name, val);
        }
        monitoring = saveMonitor;
        return tmp;
    }

    public Object get(Object key) {
        Object val = source.get(key);
        if (monitoring && val != null) {
            // The key must be a String here, or the cast throws.
            this.queried.add((String) key);
        }
        return val;
    }

    public void clear() {
        source.clear();
    }

    public Object put(String key, Object value) {
        if (this.monitoring) this.queried.add(key);
        return source.put(key, value);
    }

    public void putAll(Map<? extends String, ? extends Object> m) {
        source.putAll(m);
    }

    public boolean containsKey(Object arg0) {
        return source.containsKey(arg0);
    }

    public boolean containsValue(Object arg0) {
        return source.containsValue(arg0);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return source.entrySet();
    }

    public boolean isEmpty() {
        return source.isEmpty();
    }

    public Set<String> keySet() {
        return source.keySet();
    }

    public Object remove(Object arg0) {
        return source.remove(arg0);
    }

    public int size() {
        return source.size();
    }

    public Collection<Object> values() {
        return source.values();
    }
}
