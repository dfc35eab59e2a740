/*
 * Wraps a Hashtable so keys and values go in and come out as strings; each call relies on the
 * Hashtable's own synchronization.
 */
package jeus.security.util;

import java.util.Hashtable;

/**
 * A table of strings by string.
 */
public class StringHashtable {
    private final Hashtable table;

    public StringHashtable(int initialCapacity) {
        table = new Hashtable(initialCapacity);
    }

    public String put(String key, String value) {
        return (String) table.put(key, value);
    }

    public String get(String key) {
        return (String) table.get(key);
    }

    public String remove(String key) {
        return (String) table.remove(key);
    }

    public boolean containsKey(String key) {
        return table.containsKey(key);
    }

    public String[] keys() {
        // Holding the table's lock keeps a concurrent put or remove from changing the key set
        // while the array is sized and filled.
        synchronized (table) {
            return (String[]) table.keySet().toArray(new String[table.size()]);
        }
    }
}
