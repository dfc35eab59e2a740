/*
 * Storage that keeps nothing: its blocks are NullBlocks, write, enqueue and sync report 0 without
 * storing, recover calls no listener method, validate does nothing and shutdown only runs clear.
 * With this storage MessageArchive.initialize restores no messages.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

class NullStorage extends AbstractStorage {
    Block createBlock(int length) throws IOException {
        BlockHeader header = new BlockHeader((byte) 118, length);
        NullBlock nuid = new NullBlock(this, header);
        return nuid;
    }

    public long write(Record[] record, boolean sync) throws IOException { return 0L; }
    public long write(Record record, boolean sync) throws IOException { return 0L; }
    public long enqueue(Record[] record, boolean sync) throws IOException { return 0L; }
    public long enqueue(Record record, boolean sync) throws IOException { return 0L; }
    public long sync() throws IOException { return 0L; }
    public void recover(RecoveryListener listener) throws Exception { }
    public void shutdown() { clear(); }
    public void validate() throws Exception { }
}
