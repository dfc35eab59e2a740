package jeus.jms.server.persistent;

import java.io.IOException;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

/**
 * Performs the write of a block through an {@link IOAction} and lets other
 * threads wait until the commit is completed.
 */
class BlockLock {
    /** mark whether the commit of resource is completed */
    private boolean completed;

    /**
     * If there has been an error on this block during commit, this variable
     * saves the error in order to notify the waiting threads.
     */
    private IOException fail;

    private long startTime;
    private long endTime;
    private JeusLogger logger = JMSLogger.getLogger(BlockLock.class);

    /**
     * Resets per-commit state so the lock can be reused. With completed false, waitCommitted
     * blocks until notifyCommitted.
     */
    void begin() {
        startTime = System.currentTimeMillis();
        completed = false;
        fail = null;
    }

    /**
     * Enlists the record into the given action.
     *
     * @param record
     *            written record
     * @param action
     *            target to write
     * @throws IOException
     *             if the action fails to enlist the record
     */
    void enlist(Record record, IOAction action) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(new StringBuffer()
                    .append(" ------ [BlockLock/enlist] ")
                    .append(Thread.currentThread()).append(" --> ")
                    .append(this).append(" + ").append(record).toString());
        }
        action.enlist(record);
    }

    /**
     * Prepares, commits and syncs the block through the given action.
     *
     * @param block
     *            allocated from pool
     * @param action
     *            action to write
     * @return last sync time of this commit
     * @throws IOException
     *             if fails to write
     */
    long commit(Block block, IOAction action) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(new StringBuffer()
                    .append(" ------ [BlockLock/commit] ")
                    .append(Thread.currentThread()).append(" --> ")
                    .append(this).append(" write start delayed ")
                    .append((System.currentTimeMillis() - startTime))
                    .append(" msec").toString());
        }

        // The order is prepare, commit, then sync. The finally block always calls
        // action.completed, even on failure, so the action releases its resources.
        try {
            action.prepare(block);
            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.debug(new StringBuffer()
                        .append(" ------ [BlockLock/commit] ")
                        .append(Thread.currentThread()).append(" --> ")
                        .append(this).append(" block prepared to write ")
                        .append((System.currentTimeMillis() - startTime))
                        .append(" msec").toString());
            }
            final long numOfWritten = action.commit(block);
            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.debug(new StringBuffer()
                        .append(" ------ [BlockLock/commit] ")
                        .append(Thread.currentThread()).append(" --> ")
                        .append(this).append(" write end ")
                        .append((System.currentTimeMillis() - startTime))
                        .append(" msec, written 0x")
                        .append(Long.toHexString(numOfWritten))
                        .append(" bytes").toString());
            }
            // endTime is set only when sync succeeds. Waiters receive this value from
            // waitCommitted.
            return endTime = sync(action);
        } catch (IOException ioe) {
            // Kept so that waitCommitted rethrows the same exception to every waiting thread.
            fail = ioe;
            throw ioe;
        } finally {
            action.completed(block);

            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.debug(new StringBuffer()
                        .append(" ------ [BlockLock/commit] ")
                        .append(Thread.currentThread()).append(" --> ")
                        .append(this).append(" completed ")
                        .append((endTime - startTime)).append(" msec")
                        .toString());
            }
        }
    }

    /**
     * Syncs the written data through the given action.
     *
     * @param action
     *            action for sync
     * @return time returned by the action's sync
     * @throws IOException
     *             if fails to sync
     */
    long sync(IOAction action) throws IOException {
        // Returns the action's value unchanged; commit stores it as endTime.
        return action.sync();
    }

    /**
     * Signals block commit completion. This method causes blocked thread to be
     * unblocked.
     *
     * @throws IOException
     *             if fails to commit
     * @see jeus.jms.server.persistent.BlockLock#waitCommitted()
     */
    synchronized void notifyCommitted() throws IOException {
        // Fail is not cleared here, so waiters still see a failed commit.
        completed = true;
        notifyAll();
    }

    /**
     * Waits until the commit is completed. An interrupt does not end the wait; the interrupt
     * status is restored before the method goes on to check fail and return endTime.
     */
    synchronized long waitCommitted() throws IOException {
        boolean interrupted = false;
        while (!completed) {
            try {
                wait();
            } catch (InterruptedException ignore) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (fail != null) {
            throw fail;
        }

        return endTime;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }
}
