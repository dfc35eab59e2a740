package jeus.ejb.container.filedb;

/**
 * Where one stored object lies in the database file: its start address and length in bytes.
 */
final class FileDBEntry {
    long startAdd;
    long length;

    FileDBEntry(long startAdd, long length) {
        this.startAdd = startAdd;
        this.length = length;
    }
}
