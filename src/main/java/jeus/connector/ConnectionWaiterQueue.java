/*
 * Holds the connection requests that must wait for a pooled connection, and hands each waiter an
 * index when one becomes available. waitAndGetIndexFor queues a ticket under the queue's lock and
 * then blocks on the ticket outside that lock. When the queue already holds the pool's maximum
 * number of waiters, the ticket is refused unless checkAvailableConnection can create a connection
 * for the head waiter. notifyWaiter walks the queue from the head and wakes the first ticket that
 * accepts the given index. In this class, ticket locks are only taken while the queue lock is
 * held.
 */
package jeus.connector;

import java.util.Iterator;
import java.util.LinkedList;

import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;

final class ConnectionWaiterQueue extends LinkedList {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

    private final ConnectionPool connectionPool;
    /**
     * Taken from the pool once, at construction; it supplies the maximum waiter count and creates
     * connections below the minimum size.
     */
    private final ManagedConnectionPool mcp;

    ConnectionWaiterQueue(ConnectionPool cp) {
        connectionPool = cp;
        mcp = connectionPool.getManagedConnectionPool();
    }

    /**
     * Returns true once exactly one waiter has been handed the index; returns false when the queue
     * is empty or no ticket accepts it.
     */
    synchronized boolean notifyWaiter(int index) {
        int current = 0;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            // A 1-based position used only for logging; a match on the third ticket scanned logs
            // "3".
            current++;
            ConnectionPoolTicket ticket = (ConnectionPoolTicket) iter.next();
            synchronized (ticket) {
                if (!ticket.isAcceptable(index))
                    continue;
                if (logger.isLoggable(JeusMessage_JCA0._1026_LEVEL))
                    logger.logp(JeusMessage_JCA0._1026_LEVEL, "ConnectionPool", "notifyWaiter", JeusMessage_JCA0._1026,
                            String.valueOf(current));

                if (logger.isLoggable(JeusLevel.DEV))
                    logger.dev(new StringBuffer().append("------waiter notified by mch index of ").append(index)
                            .toString());

                // The ticket leaves the queue before it is woken, so a later remove of the same
                // ticket on the timeout path finds nothing and changes nothing.
                iter.remove();
                ticket.setHanded(true);
                ticket.setIndex(index);
                ticket.notify();
            }

            // Reached only for an accepting ticket, because the continue above skips non-matching
            // ones.
            return true;
        }
        return false;
    }

    /**
     * Tries to serve the head waiter directly with a connection created below the pool's minimum
     * size, which frees a queue slot. The caller must hold the queue lock. Returns true only when
     * the head ticket was handed a connection; any failure, including a thrown error, yields
     * false.
     */
    private boolean checkAvailableConnection() {
        if (logger.isLoggable(JeusMessage_JCA0._1021_LEVEL))
            logger.logp(JeusMessage_JCA0._1021_LEVEL, "ConnectionPool", "checkAvailableConnection",
                    JeusMessage_JCA0._1021);

        if (size() > 0) {
            ConnectionPoolTicket ticket = (ConnectionPoolTicket) get(0);
            synchronized (ticket) {
                try {
                    ConnectionRequestInfo reqInfo = ticket.getConnectionRequestInfo();
                    Subject subject = ticket.getSubject();

                    ManagedConnectionHandler mch = mcp.createManagedConnectionHandlerBelowMinSize(reqInfo, subject);

                    if (mch != null) {
                        int index = connectionPool.registerToCavity(mch);

                        // A positive result means registration succeeded; the ticket then gets
                        // mch.index rather than the returned value, and setSkipMatch marks it as
                        // needing no match.
                        if (index > 0) {
                            remove(ticket);
                            ticket.setHanded(true);
                            ticket.setSkipMatch(true);
                            ticket.setIndex(mch.index);
                            ticket.notify();
                            return true;
                        } else {
                            if (logger.isLoggable(JeusLevel.DEV))
                                logger.dev("!!!!!!!!!!!!!!!!! oops");

                            connectionPool.addToCavity(mch);
                            // / XXX : how to do with such connection
                        }
                    }
                } catch (Throwable t) {
                    // if any exception happens, just fall into the catch
                    // clause and wait
                }
            }
        }

        if (logger.isLoggable(JeusMessage_JCA0._1023_LEVEL))
            logger.logp(JeusMessage_JCA0._1023_LEVEL, "ConnectionPool", "checkAvailableConnection",
                    JeusMessage_JCA0._1023);
        return false;
    }

    int waitAndGetIndexFor(ConnectionPoolTicket ticket) throws MaximumWaitingQueueException,
            ConnectionWaitTimeoutException {
        synchronized (this) {
            if (logger.isLoggable(JeusMessage_JCA0._1005_LEVEL))
                logger.logp(JeusMessage_JCA0._1005_LEVEL, "ConnectionPool", "getConnection", JeusMessage_JCA0._1005);

            // With a maximum of 10 and 10 queued, a successful check removes the head (9 left),
            // and the add below brings the size back to 10.
            if (size() >= mcp.getPoolInfo().getMaxWaiter()) {
                if (logger.isLoggable(JeusMessage_JCA0._1006_LEVEL))
                    logger.logp(JeusMessage_JCA0._1006_LEVEL, "ConnectionPool", "getConnection",
                            JeusMessage_JCA0._1006);

                // checkAvailableConnection() will make a connection and make it
                // to be held ticket
                if (checkAvailableConnection() == false) {
                    if (logger.isLoggable(JeusMessage_JCA0._1007_LEVEL))
                        logger.logp(JeusMessage_JCA0._1007_LEVEL, "ConnectionPool", "getConnection",
                                JeusMessage_JCA0._1007);

                    throw new MaximumWaitingQueueException();
                }
            } else {
                if (logger.isLoggable(JeusMessage_JCA0._1008_LEVEL))
                    logger.logp(JeusMessage_JCA0._1008_LEVEL, "ConnectionPool", "getConnection",
                            JeusMessage_JCA0._1008);
            }

            // Appended at the tail, so notifyWaiter reaches older waiters first.
            add(ticket);

            if (logger.isLoggable(JeusMessage_JCA0._1024_LEVEL))
                logger.logp(JeusMessage_JCA0._1024_LEVEL, "ConnectionPool", "registerWaiter", JeusMessage_JCA0._1024);

            if (logger.isLoggable(JeusLevel.DEV))
                logger.dev(new StringBuffer().append("----------client request is registered to waiter queue, current : ")
                        .append(size()).toString());

        }

        if (logger.isLoggable(JeusMessage_JCA0._1028_LEVEL))
            logger.logp(JeusMessage_JCA0._1028_LEVEL, "ConnectionPool", "waitTicket", JeusMessage_JCA0._1028,
                    String.valueOf(ticket.getRemainingTime()));

        if (logger.isLoggable(JeusLevel.DEV))
            logger.dev("----------------------- wait ticket ");

        // Waiting runs outside the queue lock so notifyWaiter can take it. On timeout, the ticket
        // is removed under the lock before the exception is rethrown.
        try {
            return ticket.waitAndGetIndex();
        } catch (ConnectionWaitTimeoutException cwte) {
            synchronized (this) {
                remove(ticket);

                if (logger.isLoggable(JeusMessage_JCA0._1031_LEVEL))
                    logger.logp(JeusMessage_JCA0._1031_LEVEL, "ConnectionPool", "waitTicket", JeusMessage_JCA0._1031);

                throw cwte;
            }
        }
    }
}
