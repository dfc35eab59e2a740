/*
 * Tracks a singly linked chain of blocks through two pointers: active, the block that accepts new
 * records, and commit, the block being committed. Writers call acquire to get a block with room.
 * When the active block is full, acquire links a new block from the abstract allocateBlock after
 * it. committing tells a thread whether its block's turn has come, advance moves commit along the
 * chain, and completed moves active past a finished block. Every read or write of the two pointers
 * happens under the instance monitor.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public abstract class StorageLock {
	private JeusLogger logger = JMSLogger.getLogger(StorageLock.class);

	/**
	 * current active block
	 */
	private Block active;

	/**
	 * current committing block
	 */
	private Block commit;

	/**
	 * return the active block if it can still register records, otherwise null
	 */
	synchronized Block get() throws IOException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [StorageLock/get] " + Thread.currentThread() + " --> " + this.active);
		}
		return (active != null && active.registable()) ? active : null;
	}

	synchronized Block acquire(int length) throws IOException {
		// Reuses the active block when it can register length more; otherwise it chains a fresh
		// block sized for length after it.
		return (active != null && active.registable(length)) ? active : allocateNextBlock(length);
	}

	synchronized boolean committing(Block block) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [StorageLock/committing] " + Thread.currentThread() + " --> " + block + ":"
					+ (block == commit || (block == commit.next && commit.completing())));
		}

		// A block may proceed when it is the commit block, or when it is the next block while the
		// commit block is completing. Call this only after a block has been allocated, because
		// commit is dereferenced here.
		if (block == commit) {
			return true;
		} else {
			return block == commit.next && commit.completing();
		}
	}

	synchronized void advance() {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [StorageLock/advance] " + Thread.currentThread() + " --> " + commit + " -> "
					+ commit.next);
		}
		// commit becomes its successor, which is null when no later block has been allocated yet.
		commit = commit.next;
	}

	/**
	 * move the active block past the given block once it is completed
	 */
	synchronized void completed(Block block) {
		// Only completing the active block itself moves active on; completing any other block
		// leaves active unchanged.
		active = (block == active) ? active.next : active;
	}

	private Block allocateNextBlock(int length) throws IOException {
		try {
			Block allocated = allocateBlock(length);

			// On the first allocation, active and commit are both null, so both become the new
			// block. Later, a null commit first takes the current active block; the new block is
			// then linked as active.next and becomes active.
			commit = (commit == null) ? active : commit;
			allocated = (active == null) ? (allocated = commit = allocated) : (active.next = allocated);
			active = allocated;

		} finally {
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.debug("!-- [StorageLock/getActiveBlock] " + Thread.currentThread() + " --> " + this.active
						+ " -> " + this.active.next);
			}
		}
		return active;
	}

	/**
	 * allocate a specified length of memory block
	 */
	abstract Block allocateBlock(int length) throws IOException;
}
