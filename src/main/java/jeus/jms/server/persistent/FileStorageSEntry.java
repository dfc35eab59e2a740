/*
 * Locates one record by header offset and data length, tagged with its key.
 */
package jeus.jms.server.persistent;

class FileStorageSEntry extends FileStorageEntry {
    public long key;

    public FileStorageSEntry(long add, long len, long _key) {
        startAdd = add;
        length = len;
        key = _key;
    }
}
