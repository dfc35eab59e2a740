/*
 * Scheduled task that ends transactions that have stayed active long past their timeout. Each run
 * scans the local coordinator list and then the sub-coordinator list. It rolls back and destroys
 * each coordinator whose GTID reports an active timeout and whose elapsed time has passed its
 * timeout plus destroyTimeout. A failure on one coordinator is logged and the scan goes on with
 * the next.
 */
package jeus.transaction;

import java.util.Iterator;
import java.util.Vector;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM4;
import jeus.util.ScheduleTask;

public class CoordinatorCleanupTask extends ScheduleTask {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    /**
     * Grace period added to each coordinator's own timeout before the coordinator is ended.
     */
    private final long destroyTimeout;

    public CoordinatorCleanupTask(long destroyTimeout) {
        this.destroyTimeout = destroyTimeout;
    }

    /**
     * Any throwable is swallowed, so nothing escapes run; if the first cleanup throws outside its
     * per-coordinator catch, the sub-coordinator list is skipped for this run.
     */
    public void run() {
        try {
            cleanup(ThreadContexts.getLocalCoordinatorList());
            cleanup(ThreadContexts.getSubCoordinatorList());
        } catch (Throwable t) {
            // do nothing.
        }
    }

    private void cleanup(Vector coordinators) {
        if (coordinators == null) return;

        Iterator iter = coordinators.iterator();
        while(iter.hasNext()) {
            Object obj = iter.next();

            if (!(obj instanceof Coordinator)) continue;
            Coordinator coord = (Coordinator) obj;
            try {
                GTID gtid = coord.getGTID();
                long elapseSinceBegin = coord.getElapseSinceBegin();
                long timeout = coord.getTimeout();

                // Example: timeout 30000 and destroyTimeout 60000 end the coordinator once 90000
                // has elapsed since it began.
                if (gtid != null && gtid.isActiveTimedOut() && elapseSinceBegin >= (destroyTimeout + timeout)) {
                    if (logger.isLoggable(JeusMessage_TM4._7500_LEVEL)) {
                        logger.log(JeusMessage_TM4._7500_LEVEL, JeusMessage_TM4._7500,
                            new String[] { gtid.toString(), String.valueOf(timeout),
                                String.valueOf(elapseSinceBegin) });
                    }
                    // If rollback throws, destroy is skipped and the failure is logged by the
                    // catch below.
                    coord.rollback();
                    coord.destroy();
                }
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_TM4._7501_LEVEL)) {
                    logger.log(JeusMessage_TM4._7501_LEVEL, JeusMessage_TM4._7501, coord, t);
                }
            }
        }
    }

}
