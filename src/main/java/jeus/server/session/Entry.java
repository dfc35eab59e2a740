/*
 * Holds one session's serialized bytes under its key together with the time it was last used;
 * equality and hashing use the key only.
 */
package jeus.server.session;

import java.io.Serializable;

public class Entry implements Serializable {
	public Object key;
	public byte[] contents;
	/**
	 * A value of 0 marks a removal when a list of entries is applied through dumpBackup.
	 */
	public long lastAccessTime;

	public Entry(Object key, byte[] contents, long lastAccessTime) {
		this.key = key;
		this.contents = contents;
		this.lastAccessTime = lastAccessTime;
	}

	public boolean equals(Object obj) {
		return (obj instanceof Entry) && key.equals(((Entry) obj).key);
	}

	public int hashCode() {
		return key.hashCode();
	}

	public String toString() {
		return "[" + key + " : " + contents + "]";
	}
}
