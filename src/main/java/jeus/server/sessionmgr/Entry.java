/*
 * Pairs a session key with its byte contents and last access time. equals and hashCode use only
 * the key, so any two entries for one session count as equal.
 */
package jeus.server.sessionmgr;

import java.io.Serializable;

public class Entry implements Serializable
{
	public Object key = null;
	public byte[] contents = null;
	public long lastAccessTime = 0;
	public Entry(Object key, byte[] contents, long lastAccessTime)
	{
		this.key = key;
		this.contents = contents;
		this.lastAccessTime = lastAccessTime;
	}
	public boolean equals(Object obj)
	{
		return obj instanceof Entry && key.equals(((Entry)obj).key);
	}
	public int hashCode()
	{
		return key.hashCode();
	}
	public String toString()
	{
		return "["+(String)key+" : "+contents+"]";
	}
}
