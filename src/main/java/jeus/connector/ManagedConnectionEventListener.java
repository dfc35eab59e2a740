/*
 * Receives connection events from one managed connection and forwards them to its
 * ManagedConnectionHandler. Each of the five callbacks applies the same three guards in order: the
 * event must carry a connection handle, must have a source, and that source must compare equal to
 * mch. Failing any guard logs a message and drops the event. A close passes the handle to
 * closeByApplication, an error destroys the handler, a local-transaction begin is reported as
 * started, and both commit and rollback are reported through the same completion call.
 */
package jeus.connector;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_JCA0.*;

public class ManagedConnectionEventListener implements ConnectionEventListener {
    private JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.connector");
    /**
     * Handler that every accepted event is forwarded to, and the object each event's source is
     * compared with.
     */
    private ManagedConnectionHandler mch;
    
    public ManagedConnectionEventListener(ManagedConnectionHandler mch) {
        this.mch = mch;
        if (logger.isLoggable(_1401_LEVEL)) {
            logger.logp(_1401_LEVEL, "ManagedConnectionEventListener", "<init>", _1401, mch.getIdentity());
        }
    }

    /**
     * This event will be delivered by the connection on
     * connection close.
     *
     * @see javax.resource.spi.ConnectionEventListener#connectionClosed(javax.resource.spi.ConnectionEvent)
     */
    public void connectionClosed(ConnectionEvent event) {
        if (logger.isLoggable(_1402_LEVEL)) {
            logger.logp(_1402_LEVEL, "ManagedConnectionEventListener", "connectionClosed", _1402);
        }
        // A close without a handle is dropped, since there would be nothing to pass to
        // closeByApplication.
        Object con = event.getConnectionHandle();
        if (con == null) {
            if (logger.isLoggable(_1403_LEVEL)) {
                logger.logp(_1403_LEVEL, "ManagedConnectionEventListener", "connectionClosed", _1403);
            }
            return;
        }

        // The cast assumes the source is a ManagedConnection; a source of any other type throws
        // ClassCastException here, before the null check.
        ManagedConnection mc = (ManagedConnection)event.getSource();
        if (mc == null) {
            if (logger.isLoggable(_1404_LEVEL)) {
                logger.logp(_1404_LEVEL, "ManagedConnectionEventListener", "connectionClosed", _1404);
            }
            return;
        }

        // Events whose source is not this listener's handler are dropped, so only this handler's
        // connection is acted on.
        if (!mch.equals(mc)) {
            if (logger.isLoggable(_1405_LEVEL)) {
                logger.logp(_1405_LEVEL, "ManagedConnectionEventListener", "connectionClosed", _1405);
            }
            return;
        }

        // Only here is the handle itself passed on; the other callbacks use it just as a guard.
        mch.closeByApplication(con);
    }

    /**
     * This event will be delivered by the connection
     * on error
     *
     * After getting this event, you should consider connection
     * is not healthy.
     *
     * @see javax.resource.spi.ConnectionEventListener#connectionErrorOccurred(javax.resource.spi.ConnectionEvent)
     */
    public void connectionErrorOccurred(ConnectionEvent event) {
        if (logger.isLoggable(_1406_LEVEL)) {
            logger.logp(_1406_LEVEL, "ManagedConnectionEventListener", "connectionErrorOccurred", _1406);
        }
        // Even an error event is dropped when it has no handle, and then the handler is left
        // alive.
        Object con = event.getConnectionHandle();
        if (con == null) {
            if (logger.isLoggable(_1407_LEVEL)) {
                logger.logp(_1407_LEVEL, "ManagedConnectionEventListener", "connectionErrorOccurred", _1407);
            }
            return;
        }

        ManagedConnection mc = (ManagedConnection)event.getSource();
        if (mc == null) {
            if (logger.isLoggable(_1408_LEVEL)) {
                logger.logp(_1408_LEVEL, "ManagedConnectionEventListener", "connectionErrorOccurred", _1408);
            }
            return;
        }

        if (!mch.equals(mc)) {
            if (logger.isLoggable(_1409_LEVEL)) {
                logger.logp(_1409_LEVEL, "ManagedConnectionEventListener", "connectionErrorOccurred", _1409);
            }
            return;
        }

        // destroy acts on the whole handler rather than on the one handle that reported the error.
        mch.destroy();
    }

    /**
     * This event will be delivered on local transaction
     * begin. 
     *
     * @see javax.resource.spi.ConnectionEventListener#localTransactionStarted(javax.resource.spi.ConnectionEvent)
     */
    public void localTransactionStarted(ConnectionEvent event) {
        if (logger.isLoggable(_1410_LEVEL)) {
            logger.logp(_1410_LEVEL, "ManagedConnectionEventListener", "localTransactionStarted", _1410);
        }
        // The same three guards as in connectionClosed run before the handler hears of the local
        // transaction.
        Object con = event.getConnectionHandle();
        if (con == null) {
            if (logger.isLoggable(_1411_LEVEL)) {
                logger.logp(_1411_LEVEL, "ManagedConnectionEventListener", "localTransactionStarted", _1411);
            }
            return;
        }

        ManagedConnection mc = (ManagedConnection)event.getSource();
        if (mc == null) {
            if (logger.isLoggable(_1412_LEVEL)) {
                logger.logp(_1412_LEVEL, "ManagedConnectionEventListener", "localTransactionStarted", _1412);
            }
            return;
        }

        if (!mch.equals(mc)) {
            if (logger.isLoggable(_1413_LEVEL)) {
                logger.logp(_1413_LEVEL, "ManagedConnectionEventListener", "localTransactionStarted", _1413);
            }
            return;
        }

        // Paired with cciLocalTransactionCompleted, which both the commit and the rollback
        // callbacks call.
        mch.cciLocalTransactionStarted();
    }

    /**
     * This event will be delivered on local transaction
     * commit. 
     *
     * @see javax.resource.spi.ConnectionEventListener#localTransactionCommitted(javax.resource.spi.ConnectionEvent)
     */
    public void localTransactionCommitted(ConnectionEvent event) {
        if (logger.isLoggable(_1414_LEVEL)) {
            logger.logp(_1414_LEVEL, "ManagedConnectionEventListener", "localTransactionCommitted", _1414);
        }
        Object con = event.getConnectionHandle();
        if (con == null) {
            if (logger.isLoggable(_1415_LEVEL)) {
                logger.logp(_1415_LEVEL, "ManagedConnectionEventListener", "localTransactionCommitted", _1415);
            }
            return;
        }

        ManagedConnection mc = (ManagedConnection)event.getSource();
        if (mc == null) {
            if (logger.isLoggable(_1416_LEVEL)) {
                logger.logp(_1416_LEVEL, "ManagedConnectionEventListener", "localTransactionCommitted", _1416);
            }
            return;
        }

        if (!mch.equals(mc)) {
            if (logger.isLoggable(_1417_LEVEL)) {
                logger.logp(_1417_LEVEL, "ManagedConnectionEventListener", "localTransactionCommitted", _1417);
            }
            return;
        }

        // Commit and rollback end in the same completion call, so the handler is not told which
        // outcome occurred.
        mch.cciLocalTransactionCompleted();
    }

    /**
     * This event will be delivered on local transaction
     * rollback. 
     *
     * @see javax.resource.spi.ConnectionEventListener#localTransactionRolledback(javax.resource.spi.ConnectionEvent)
     */
    public void localTransactionRolledback(ConnectionEvent event) {
        if (logger.isLoggable(_1418_LEVEL)) {
            logger.logp(_1418_LEVEL, "ManagedConnectionEventListener", "localTransactionRolledback", _1418);
        }
        Object con = event.getConnectionHandle();
        if (con == null) {
            if (logger.isLoggable(_1419_LEVEL)) {
                logger.logp(_1419_LEVEL, "ManagedConnectionEventListener", "localTransactionRolledback", _1419);
            }
            return;
        }

        ManagedConnection mc = (ManagedConnection)event.getSource();
        if (mc == null) {
            if (logger.isLoggable(_1420_LEVEL)) {
                logger.logp(_1420_LEVEL, "ManagedConnectionEventListener", "localTransactionRolledback", _1420);
            }
            return;
        }

        if (!mch.equals(mc)) {
            if (logger.isLoggable(_1421_LEVEL)) {
                logger.logp(_1421_LEVEL, "ManagedConnectionEventListener", "localTransactionRolledback", _1421);
            }
            return;
        }

        // Same completion call as localTransactionCommitted.
        mch.cciLocalTransactionCompleted();
    }

}
