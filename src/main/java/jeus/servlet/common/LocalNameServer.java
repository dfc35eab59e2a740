/*
 * A single shared instance of this class holds a Hashtable that maps string keys to objects, so
 * one piece of code can bind a value under a key and another piece can look it up later.
 */
package jeus.servlet.common;

import java.util.Hashtable;

/**
 * LocalNameServer is implemented for Two objects to exchange value
 */

public class LocalNameServer {
	private static LocalNameServer localNameServer = null;
	private Hashtable localNameTable = new Hashtable();
	
	private LocalNameServer() {
	}
	
	/**
	 * Synchronized so that two threads calling this for the first time at once still create only
	 * one instance.
	 */
	public static synchronized LocalNameServer getLocalNameServer() {
		if (localNameServer == null) {
			localNameServer = new LocalNameServer();
		}
		return localNameServer;
	}
	
	/**
	 * Hashtable.put replaces any value already under the key, so bind and rebind behave the same;
	 * a null key or value throws NullPointerException.
	 */
	public void bind(String key, Object obj) {
		localNameTable.put(key, obj);
	}
	
	public void rebind(String key, Object obj) {
		localNameTable.put(key, obj);
	}
	
	/**
	 * Returns null when nothing is bound under the key.
	 */
	public Object lookup(String key) {
		Object obj = localNameTable.get(key);  
		return obj;
	}
}
