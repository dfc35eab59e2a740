/*
 * Serializable record that pairs a key with byte contents and a last access time, compared and
 * hashed by key only.
 */
package jeus.sessionserver.central;

import java.io.Serializable;

public class Entry implements Serializable
{
    public Object key;
    public byte[] contents;
    public long lastAccessTime;	

    public Entry(Object key, byte[] contents, long timestamp)
    {
        this.key = key;
        this.contents = contents;
        this.lastAccessTime = timestamp;
    }

    public boolean equals(Object obj)
    {
        // Two entries with the same key are equal whatever their contents, and key must be
        // non-null here and in hashCode.
        return (obj instanceof Entry) && key.equals(((Entry)obj).key);
    }

    public int getSize()
    {
        String key = null;
        if (this.key instanceof String) {
            key = (String)this.key;
        }
        // Size is the String key's length in chars, plus 8, plus the contents length, e.g. key
        // "abc" with 100 bytes gives 111. A key that is not a String counts as 0.
        return (key != null ? key.length() : 0) + 8 + (contents != null ? contents.length : 0); 
    }

    public int hashCode()
    {
        return key.hashCode();
    }

    public String toString()
    {
        return "[" + key + " : " + contents + "]";
    }
}
