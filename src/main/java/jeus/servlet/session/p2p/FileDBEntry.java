/*
 * Locates one serialized session record in the FileDB file by its key, start offset and byte
 * length.
 */
package jeus.servlet.session.p2p;

public final class FileDBEntry {
	final public String key;
	public long startAdd;
	final public long length;

	public FileDBEntry(String key, long add, long len) {
		this.key = key;
		this.startAdd = add;
		this.length = len;
	}
}
