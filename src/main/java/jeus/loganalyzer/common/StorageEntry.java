/*
 * Locates one serialized record in a storage file by byte offset (startAdd) and byte count
 * (length).
 */
package jeus.loganalyzer.common;

import java.io.Serializable;

public class StorageEntry implements Serializable {

	public long startAdd;
	public long length;

	public StorageEntry(long add, long len) {
		this.startAdd = add;
		this.length = len;
	}
	
	public String toString() {
		return "startAdd = " + startAdd + ", length = " + length;
	}
}
