/*
 * Table entry for two-key record files; it holds both keys and a delivered flag next to the
 * inherited offset and length.
 */
package jeus.jms.server.persistent;

class FileStorageDEntry extends FileStorageEntry {
	public long     key1;
	public long     key2;
	public boolean  isDelivered;

	public FileStorageDEntry(long add, long len, long _key1, long _key2) {
		startAdd = add;
		length = len;
		key1 = _key1;
		key2 = _key2;
	}
}
