/*
 * Timer task that reports a prepared timeout to its SubCoordinator, passing itself to
 * preparedTimeout.
 */
package jeus.transaction;

import java.util.TimerTask;

import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

public final class PreparedTimerEntry extends TimerTask {
    private static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    private final SubCoordinator coord;

    public PreparedTimerEntry(SubCoordinator c) {
        this.coord = c;
    }

    public Coordinator getCoordinator() {
        // Checks the level first so the log call is skipped when that level is off.
        if (logger.isLoggable(JeusMessage_TM3._5202_LEVEL))
            logger.logp(JeusMessage_TM3._5202_LEVEL, "TimerEntry", "getCoordinator", JeusMessage_TM3._5202, coord);
        return coord;
    }

    public String toString() {
        return new StringBuffer().append(coord).append(" : ").append("PreparedTimer").toString();
    }

    /**
     * Catches every Throwable because an exception escaping a TimerTask's run ends the Timer's
     * thread and its other tasks.
     */
    public void run() {
        try {
            coord.preparedTimeout(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
