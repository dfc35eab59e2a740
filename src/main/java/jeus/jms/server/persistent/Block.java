/*
 * Block collects records from concurrent writers so that one disk write commits them together. Its
 * inner BlockStatusHandler is a state machine: begin() sets START, then progress, enqueue and
 * delegate move the block to WAITING, ACTIVE or DELEGATING and return a transition code. The
 * caller whose waitLock moves the block to COMMITTING advances the storage lock. A registration
 * counter rises with registable checks and falls in checkCommittable, and the caller that takes it
 * to zero while COMMITTING performs the write. Other callers either wait for it or take the start
 * time.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

import jeus.jms.common.logger.JMSLogger;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

/**
 * Block is an output buffer to collect a output records
 * to be grouped in an uninterruptible to minimize disk synchronizations.
 *
 */
abstract class Block extends AbstractBlock implements PersistentAccess {
	static final byte STATE_EOF = 0x00;
	static final byte STATE_VALID = 'v';
	static final byte STATE_REMOVED = 'r';
	
	/**
	 * Counts entity records added, which is separate from the handler's registration counter.
	 */
	transient SynchronizedInt counter = new SynchronizedInt(0);
	/**
	 * Separate from AbstractBlock's list links; it is used only to wake the following block's
	 * waiters.
	 */
	transient Block next;
	transient IOAction action;
	
	private final BlockStatusHandler lock = new BlockStatusHandler();
	
	protected JeusLogger recover = JMSLogger.getLogger(Block.recoveryClass != null ? Block.recoveryClass : (Block.recoveryClass = loadClass("jeus.jms.server.persistent.Recovery")));
	
	Block(NodeParent parent, BlockHeader header) {
		super(parent, header);
	}
	
	void addFirst(Record child) {
		super.addFirst(child);
		if (child.isEntity()) {
			counter.increment();
		}
	}
	
	void addLast(Record child) {
		super.addLast(child);
		if (child.isEntity()) {
			counter.increment();
		}
	}
	
	Block begin(IOAction action) throws IOException {
		this.action = action;
		
		try {
			action.start();
		} finally {
			// Runs in finally so the status returns to START even when action.start throws.
			lock.begin();
		}
		
		return this;
	}
	
	boolean registable() throws IOException {
		return lock.checkRegistable();
	}
	
	boolean registable(int bytes) throws IOException {
		return lock.checkRegistable(bytes);
	}
	
	boolean completing() {
		return lock.isStatus(BlockStatus.COMMITTING, BlockStatus.COMPLETED);
	}
	
	int enlist(Record record) throws IOException {
		// The transition is decided first, and the finally block then adds the records.
		try { return lock.progress(); }
		finally { lock.enlist(record); }
	}
	
	int enlist(Record[] record) throws IOException {
		try { return lock.progress(); }
		finally { lock.enlist(record); }
	}
	
	int enlist() { return lock.progress(); }
	
	int delegate(Record record) throws IOException {
		try { return lock.delegate(); }
		finally { lock.enlist(record); }
	}
	
	int delegate(Record[] record) throws IOException {
		try { return lock.delegate(); }
		finally { lock.enlist(record); }
	}
	
	int enqueue(Record record) throws IOException {
		try { return lock.enqueue(); }
		finally { lock.enlist(record); }
	}
	
	int enqueue(Record[] record) throws IOException {
		try { return lock.enqueue(); }
		finally { lock.enlist(record); }
	}
	
	long commit(boolean sync) throws IOException {
		// Only the caller whose release reaches zero while COMMITTING writes; it then wakes the
		// next block.
		if (lock.checkCommittable()) {
			try { return commitSync(sync); }
			finally { wakeNextLock(); }
		}
		else {
			return waitCommitted(sync);
		}
	}
	
	long commitSync(boolean sync) throws IOException {
		// notifyCommitted runs even if the commit throws, so waiters are released.
		try { return lock.commit(this, action); }
		finally { lock.notifyCommitted(); }
	}
	
	long waitCommitted(boolean sync) throws IOException {
		return sync ? lock.waitCommitted() : lock.getStartTime();
	}
	
	boolean waitLock(Status expected, boolean scheduled) {
		return lock.waitLock(expected, scheduled);
	}
	
	boolean wakeLock() {
		return lock.wakeLock();
	}
	
	boolean wakeNextLock() {
		return next != null && next.wakeLock();
	}
	
	long getStartTime() {
		return lock.getStartTime();
	}
	
	public boolean isPersistent() {
		// Only a block attached to a parent is persistent.
		return parent != null;
	}
	
	public String toString() {
		return header.toString()+
		"[N"+counter.get()+"/"+size()+
		":"+Integer.toHexString(header.payload())+"/"+Integer.toHexString(header.allocated())+
		":P"+(header.position() == -1L ? "-" : Long.toHexString(header.position()))+
		":L"+Long.toHexString(header.allocated() + (header.position() == -1L ? 0L : header.position()))+
		":CB"+registered()+"]";
	}
	
	boolean isPlentyFor(Block block) {
		return allocated() >= estimateAllocation(block);
	}
	
	int estimateAllocation(Block block) {
		// Allows 48 bytes per record of this block on top of block's payload: payload 1000 and 10
		// records estimate for 1480.
		return FileBlock.estimateAllocation(block.payload()+48 * size());
	}
	
	private class BlockStatusHandler extends BlockLock implements BlockStatus {
		void begin() {
			super.begin();
			
			status = START;
			reserved = 0;
		}
		
		void enlist(Record record) throws IOException {
			synchronized (enlistLock) {
				super.enlist(record, Block.this.action);
				Block.this.addLast(record);
			}
		}
		
		void enlist(Record[] records) throws IOException {
			synchronized (enlistLock) {
				for (int i = 0; i < records.length; i++) {
					enlist(records[i]);
				}
			}
		}
		
		long sync(IOAction action) throws IOException {
			// If the next block had waiters to wake, this waits for that block's commit instead of
			// syncing itself.
			return Block.this.wakeNextLock() ? Block.this.next.waitCommitted(true) : super.sync(action);
		}
		
		private Status status = COMPLETED;
		/**
		 * Registrations not yet released by checkCommittable.
		 */
		private SynchronizedInt counter = new SynchronizedInt(0, this);
		
		private JeusLogger logger = JMSLogger.getLogger(blockStatusClass != null ? blockStatusClass : (blockStatusClass = loadClass("jeus.jms.server.persistent.BlockStatus")));
		/**
		 * Record insertion is serialized on its own lock so that adding records does not hold the
		 * status monitor.
		 */
		private final Object enlistLock = new Object();
		private long reserved;
		
		synchronized boolean isStatus(Status status) {
			return this.status == status;
		}
		
		synchronized boolean isStatus(Status one, Status other) {
			return status == one || status == other;
		}
		
		synchronized boolean checkCommittable() {
			// Decrements on every call, whether or not the block commits.
			int count = counter.decrement();
			return count == 0 && isStatus(BlockStatus.COMMITTING);
		}
		
		synchronized boolean checkRegistable() {
			if (status.isRegistable()) {
				counter.increment(); return true;
			} else {
				return false;
			}
		}
		
		synchronized boolean checkRegistable(int allocated) {
			boolean registable = isRegistable(allocated);
			
			if (registable) {
				// The reservation counts against the free space checked by isRegistable.
				reserved += allocated;
				counter.increment();
			}

			return registable;
		}
		
		synchronized boolean changeStatus(Status status) {
			if (this.status.isChangeableTo(status)) {
				setStatus(status);
				return true;
			}
			else {
				return false;
			}
		}
		
		/**
		 * START to WAITING returns 3 and ACTIVE to WAITING returns 2. DELEGATING to WAITING also
		 * returns 2 and wakes the thread waiting as delegate. Otherwise it returns 0.
		 */
		synchronized int progress() {
			if (status == START && changeStatus(WAITING)) {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug(" ------ [BlockStatus/progress] ADVANCE_WAIT "+Thread.currentThread()+" --> "+this);
				return 3;
			}
			
			if (status == ACTIVE && changeStatus(WAITING)) {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug(" ------ [BlockStatus/progress] WAIT "+Thread.currentThread()+" --> "+this);
				return 2;
			}
			
			if (status == DELEGATING && changeStatus(WAITING)) {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug(" ------ [BlockStatus/progress] WAIT2 "+Thread.currentThread()+" --> "+this);
				notifyAll(); return 2;
			}
			
			return 0;
		}
		
		synchronized int enqueue() {
			// Only the first writer on a fresh block gets 1; later ones get 0 and just join.
			if (status == START && changeStatus(ACTIVE)) {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug(" ------ [BlockStatus/enqueue] ADVANCE "+Thread.currentThread()+" --> "+this);
				return 1;
			}
			
			return 0;
		}
		
		synchronized int delegate() {
			// From START it returns 5, meaning the lock must also advance; from ACTIVE it returns
			// 4; otherwise it returns 0.
			if (status == START && changeStatus(DELEGATING)) {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug(" ------ [BlockStatus/delegate] ADVANCE_DELEGATE "+Thread.currentThread()+" --> "+this);
				return 5;
			}
			
			if (status == ACTIVE && changeStatus(DELEGATING)) {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug(" ------ [BlockStatus/delegate] DELEGATED "+Thread.currentThread()+" --> "+this);
				return 4;
			}
			
			return 0;
		}
		
		synchronized boolean waitLock(Status expected, boolean scheduled) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug((scheduled ? "!" : "*")+"------ [BlockStatus/waitLock] in "+Thread.currentThread()+" expecting "+expected+" --> "+this);
			
			try {
				if (status != expected)
					return false;
				
				// A scheduled wait is bounded by MIN_SYNC_DELAY, otherwise it lasts until
				// notified; an interrupt ends the wait early.
				try { wait(scheduled ? JMSStorage.MIN_SYNC_DELAY : 0L); } catch (InterruptedException e) { }
				
				// Only one waiter can win the change to COMMITTING.
				return status == expected && changeStatus(COMMITTING);
			} finally {
				if (logger.isLoggable(JeusLevel.DEV))
					logger.debug((scheduled ? "!" : "*")+"------ [BlockStatus/waitLock] out "+Thread.currentThread()+" expecting "+expected+" --> "+this);
			}
		}
		
		synchronized boolean wakeLock() {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ------ [BlockStatus/wakeLock] "+Thread.currentThread()+" --> "+this);
			
			if (status == WAITING || status == DELEGATING) {
				notifyAll(); return true;
			}
			else
				return false;
		}
		
		private boolean isRegistable(int allocated) {
			if (!status.isRegistable()) {
				return false;
			}
			
			// leave room for the 32 byte header and the 8 byte tail
			return Block.this.header.allocated() - 32 - 8 >= reserved + allocated;
		}
		
		private void setStatus(Status status) { this.status = status; }
		
		public String toString() { return Block.this.toString(); }
	}
	
	static Class loadClass(String name) {
		try {
			try { return Class.forName(name); } catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable ex) {
			// Rethrows the throwable unchanged without declaring it.
			throw sneakyThrow(ex);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}

	static Class recoveryClass;
	static Class blockStatusClass;
}
