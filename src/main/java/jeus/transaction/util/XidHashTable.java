/*
 * Maps Xid keys to values by the string XidToString.getXidString builds, so Xid objects with equal
 * contents share one entry. Two Hashtables use that string as key: one holds the value, the other
 * the last Xid object put under it, which keySet and entrySet return as keys. put, remove, clear
 * and the iterators' remove change both tables together while holding this table's monitor.
 */
package jeus.transaction.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.transaction.xa.Xid;

/**
 * XidHashTable : stores values keyed by Xid, using the Xid string as the
 * internal key.
 */
public class XidHashTable implements Map {
	/**
	 * Hashtable rejects nulls, so put with a null value throws NullPointerException.
	 */
	private final Map strToValueTable; // key : Xid string, value : value
	private final Map strToXidTable; // key : Xid string, value : Xid

	// views
	private transient volatile Set keySet = null;
	private transient volatile Set entrySet = null;

	public XidHashTable(int capacity) {
		this.strToValueTable = new Hashtable(capacity);
		this.strToXidTable = new Hashtable(capacity);
	}

	public XidHashTable() {
		this.strToValueTable = new Hashtable();
		this.strToXidTable = new Hashtable();
	}

	/**
	 * A null or non-Xid key fails instanceof and throws RuntimeException rather than returning
	 * null; put, containsKey and remove apply the same check.
	 */
	public synchronized Object get(Object key) {
		if (!(key instanceof Xid))
			throw new RuntimeException("This table supports only Xid-type key");

		Xid xid = (Xid) key;
		String strkey = XidToString.getXidString(xid);
		return this.strToValueTable.get(strkey);
	}

	public synchronized Object put(Object key, Object value) {
		if (!(key instanceof Xid))
			throw new RuntimeException("This table supports only Xid-type key");

		Xid xid = (Xid) key;
		String keystr = XidToString.getXidString(xid);
		// Keeping the Xid object lets the key views return real Xids; a later put of an equal Xid
		// replaces the stored object as well as the value.
		this.strToXidTable.put(keystr, xid);
		return this.strToValueTable.put(keystr, value);
	}

	public synchronized int size() {
		return this.strToValueTable.size();
	}

	public synchronized void clear() {
		this.strToValueTable.clear();
		this.strToXidTable.clear();
	}

	public synchronized boolean isEmpty() {
		return this.strToValueTable.isEmpty();
	}

	public synchronized boolean containsKey(Object key) {
		if (!(key instanceof Xid))
			throw new RuntimeException("This table supports only Xid-type key");

		Xid xid = (Xid) key;
		String keystr = XidToString.getXidString(xid);
		return this.strToValueTable.containsKey(keystr);
	}

	public synchronized boolean containsValue(Object value) {
		return this.strToValueTable.containsValue(value);
	}

	public synchronized Collection values() {
		return this.strToValueTable.values();
	}

	public synchronized void putAll(Map t) {
		// Each entry goes through put, so a non-Xid key throws after the entries before it have
		// already been stored.
		Iterator i = t.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			this.put(entry.getKey(), entry.getValue());
		}
	}

	public synchronized Object remove(Object key) {
		if (!(key instanceof Xid))
			throw new RuntimeException(
					"This table supports only Xid-type key");

		Xid xid = (Xid) key;
		String keystr = XidToString.getXidString(xid);
		this.strToXidTable.remove(keystr);
		return this.strToValueTable.remove(keystr);
	}

	//
	// Lookups by Xid string
	//

	public synchronized Object getByString(String str) {
		// str must be in the form getXidString returns; getXidByString uses the same string to
		// recover the Xid object.
		return this.strToValueTable.get(str);
	}

	public synchronized Object getXidByString(String str) {
		return this.strToXidTable.get(str);
	}

	//
	// Views
	//

	public Set keySet() {
		// Created on first call and then reused; the views hold no data of their own and read the
		// outer tables on each use.
		if (keySet == null)
			keySet = new KeySet();
		return keySet;
	}

	public Set entrySet() {
		if (entrySet == null)
			entrySet = new EntrySet();
		return entrySet;
	}

	//
	// private classes
	//

	private class KeySet extends AbstractSet {
		public Iterator iterator() {
			return new KeyIterator();
		}

		public int size() {
			return strToValueTable.size();
		}

		public boolean contains(Object o) {
			// Goes through containsKey, so a non-Xid argument throws instead of returning false.
			return containsKey(o);
		}

		public boolean remove(Object o) {
			return XidHashTable.this.remove(o) != null;
		}

		public void clear() {
			XidHashTable.this.clear();
		}
	}

	private class KeyIterator implements Iterator {
		/**
		 * Walks the string keys of strToXidTable, which next turns into Xids; Hashtable key-set
		 * iterators are fail-fast, so a change made by other means during iteration makes later
		 * calls throw ConcurrentModificationException.
		 */
		private Iterator i = strToXidTable.keySet().iterator();
		private Object currentXidStr;

		public void remove() {
			// Works only after next has set currentXidStr; the value is removed by key and the Xid
			// entry through i, both under the same monitor the table's own methods use.
			synchronized (XidHashTable.this) {
				strToValueTable.remove(this.currentXidStr);
				// remove through the iterator so iteration can continue
				i.remove();
			}
		}

		public boolean hasNext() {
			return i.hasNext();
		}

		public Object next() {
			currentXidStr = i.next();
			return strToXidTable.get(currentXidStr);
		}
	}

	private class EntrySet extends AbstractSet {
		public Iterator iterator() {
			return new EntryIterator();
		}

		public int size() {
			return strToValueTable.size();
		}

		public boolean contains(Object o) {
			if (!(o instanceof Map.Entry))
				return false;

			return containsKey(((Map.Entry) o).getKey());
		}

		public boolean remove(Object o) {
			if (!(o instanceof Map.Entry))
				return false;

			return XidHashTable.this.remove(((Map.Entry) o).getKey()) != null;
		}

		public void clear() {
			XidHashTable.this.clear();
		}
	}

	private class EntryIterator implements Iterator {
		private Iterator i = strToXidTable.keySet().iterator();
		private Object currentXidStr;

		public void remove() {
			synchronized (XidHashTable.this) {
				strToValueTable.remove(this.currentXidStr);
				// remove through the iterator so iteration can continue
				i.remove();
			}
		}

		public boolean hasNext() {
			return i.hasNext();
		}

		public Object next() {
			currentXidStr = i.next();
			// Each call builds a new XidEntry with the Xid, its current value and the string key
			// that setValue writes back under.
			return new XidEntry(strToXidTable.get(currentXidStr),
					strToValueTable.get(currentXidStr), currentXidStr);
		}
	}

	private class XidEntry implements Map.Entry {
		private Object key;
		private Object value;
		private Object xidStr;

		public XidEntry(Object key, Object value, Object xidStr) {
			this.key = key;
			this.value = value;
			this.xidStr = xidStr;
		}

		public Object getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public Object setValue(Object value) {
			// Writes straight to strToValueTable and returns the value it replaced; strToXidTable
			// is not touched because the key does not change.
			return strToValueTable.put(this.xidStr, value);
		}
	}
}
