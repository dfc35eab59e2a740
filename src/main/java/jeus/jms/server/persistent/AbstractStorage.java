/*
 * AbstractStorage runs the shared write path for storage back ends. Records are prepared to learn
 * their size, a Block with room is taken from the StorageLock, and the records are registered in
 * sync, delegate or enqueue mode. handleTransition may then wait for group commit and advance the
 * lock, and finally the block is committed. Subclasses provide createBlock, which the lock calls
 * through the anonymous subclass built in the constructor.
 */
package jeus.jms.server.persistent;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLogger;

abstract class AbstractStorage extends NodeList implements JMSStorage {
	protected final StorageLock lock;
	protected long lastSyncTime;
	
	protected JeusLogger logger;
	protected JeusLogger recover;
	
	AbstractStorage() {
		lastSyncTime = System.currentTimeMillis();
		
		// Class objects are cached in static fields; loadClass turns a lookup failure into
		// NoClassDefFoundError.
		logger = JMSLogger.getLogger(abstractStorageClass != null ? abstractStorageClass : (abstractStorageClass = loadClass("jeus.jms.server.persistent.AbstractStorage")));
		recover = JMSLogger.getLogger(recoveryClass != null ? recoveryClass : (recoveryClass = loadClass("jeus.jms.server.persistent.Recovery")));
		
		// The lock obtains new blocks only through createBlock.
		lock = new StorageLock() {
			Block allocateBlock(int allocated) throws IOException {
				return AbstractStorage.this.createBlock(allocated);
			}
		};
	}
	
	abstract Block createBlock(int allocated) throws IOException;
	
	Record createRecord(byte type, RelationID id) {
		return new Record(type, id);
	}
	
	Record createRecord(byte type, RelationID id, ByteBuffer buffer) {
		return new Record(type, id, buffer);
	}
	
	Record createRecord(DataInput reader) throws IOException {
		return new Record(reader);
	}
	
	Record createRecord(ResultSet result) throws SQLException, IOException {
		return new Record(result);
	}
	
	public long write(Record[] record, boolean sync) throws IOException {
		int allocated = prepareRecords(record);
		
		Block block = lock.acquire(allocated);
		// sync joins the waiting group commit, while non-sync hands the flush to another thread.
		int transition = sync ? block.enlist(record) : block.delegate(record);
		handleTransition(transition, block);
		
		return block.commit(sync);
	}
	
	public long write(Record record, boolean sync) throws IOException {
		int allocated = record.prepare();
		
		Block block = lock.acquire(allocated);
		int transition = sync ? block.enlist(record) : block.delegate(record);
		handleTransition(transition, block);
		
		return block.commit(sync);
	}
	
	
	public long enqueue(Record[] record, boolean delegate) throws IOException {
		int allocated = prepareRecords(record);
		
		Block block = lock.acquire(allocated);
		// Always commits with false, so a caller that is not the committer gets the block start
		// time back without waiting.
		int transition = delegate ? block.delegate(record) : block.enqueue(record);
		handleTransition(transition, block);
		
		return block.commit(false);
	}
	
	public long enqueue(Record record, boolean delegate) throws IOException {
		int allocated = record.prepare();
		
		Block block = lock.acquire(allocated);
		int transition = delegate ? block.delegate(record) : block.enqueue(record);
		handleTransition(transition, block);
		
		return block.commit(false);
	}
	
	public long sync() throws IOException {
		Block block = lock.get();
		// No current block means nothing is pending, so the last sync time is reported.
		if (block == null)
			return lastSyncTime;
		
		// Registers no records and only drives the block toward commit.
		int transition = block.enlist();
		handleTransition(transition, block);
		
		return block.commit(true);
	}
	
	public long sync(long seq) throws IOException {
		// A seq newer than the last sync forces a flush; an older one is returned as is.
		if (seq > lastSyncTime) return sync();
		else return seq;
	}
	
	public long lastSyncTime() {
		return lastSyncTime;
	}
	
	public long position() throws IOException {
		return 0;
	}
	
	public long length() throws IOException {
		return 0;
	}
	
	/**
	 * Sums each record's prepared size; an empty array gives 0.
	 */
	int prepareRecords(Record[] records) throws IOException {
		int allocated = 0;
		
		for (int i = 0; i < records.length; i++) {
			allocated += records[i].prepare();
		}
		
		return allocated;
	}
	
	void handleTransition(int transition, Block block) {
		// 2: wait, 3: advance and wait, 4: delegated, 5: advance and delegate
		switch (transition) {
			case 2:
			case 3:
				// waitLock returns true only for the thread that moved the block to COMMITTING,
				// and that thread advances the lock so later writes go to a new block; codes 0 and
				// 1 need no waiting.
				if (block.waitLock(BlockStatus.WAITING, lock.committing(block))) {
					lock.advance();
				}
				break;
			case 4:
			case 5:
				if (block.waitLock(BlockStatus.DELEGATING, lock.committing(block))) {
					lock.advance();
				}
				break;
		}
	}
	
	static Class loadClass(String name) {
		try { return Class.forName(name); } catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}
	
	public void removed(NodeAccess node) { }
	void dump(PrintStream out) { }
	
	static Class abstractStorageClass;
	static Class recoveryClass;
}
