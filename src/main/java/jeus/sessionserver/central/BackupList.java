/*
 * Gathers entries by key, so a later add replaces an earlier entry with the same key; get hands
 * back all pending entries and starts an empty table.
 */
package jeus.sessionserver.central;

import java.util.Hashtable;
import java.util.Vector;

public class BackupList {
	private Hashtable target = new Hashtable(1000);

	public synchronized void add(Object key, Object entry) {
		target.put(key, entry);
	}

	public synchronized void clear() {
		target.clear();
	}

	public synchronized Vector get() {
		Hashtable tmp = target;
		// Swapping in a new table rather than clearing it leaves the returned values with the
		// caller.
		target = new Hashtable(1000);
		return new Vector(tmp.values());
	}

	public synchronized int getSize() {
		return target.size();
	}

	public synchronized boolean containsKey(Object key)
	{
	   return target.containsKey(key);
	}
}
