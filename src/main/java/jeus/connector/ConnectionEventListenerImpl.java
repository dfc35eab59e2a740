package jeus.connector;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

import jeus.transaction.TMService;
import jeus.util.JeusRuntimeException;
import jeus.util.Logger;

/**
 * Bound to a single connection handle. Events carrying no handle, or another handle of the same
 * ManagedConnection, are ignored by every callback.
 */
public class ConnectionEventListenerImpl implements ConnectionEventListener {

    private ConnectionHelper helper;
    private ManagedConnection manCon;
    private Object conHandle;

    public ConnectionEventListenerImpl(ConnectionHelper helper,
                                       ManagedConnection manCon, Object conHandle) {
        this.helper = helper;
        this.manCon = manCon;
        this.conHandle = conHandle;
    }

    /**
     * Associated connection handle is closed, if the handle
     * is created by this connection, close this connection.
     */
    public void connectionClosed(ConnectionEvent event) {

        Object handle = event.getConnectionHandle();

        if (handle == null)
            return;

        if (!handle.equals(conHandle))
            return;

        // Detached first so that events raised after the connection is returned to the pool or
        // destroyed no longer reach this helper.
        manCon.removeConnectionEventListener(this);
        helper.closeByApplication();
    }

    /**
     * Associated connection have something wrong, make the return
     * connection as terminated, and close the associated physical
     * connection.
     */
    public void connectionErrorOccurred(ConnectionEvent event) {

        Object handle = event.getConnectionHandle();
        if (handle == null)
            return;

        if (!handle.equals(conHandle))
            return;

        // The error is logged before the connection is destroyed.
        Logger.log(14008, event.getException(), 3);

        manCon.removeConnectionEventListener(this);

        helper.destroy();
    }

    /**
     * If JEUS_TM is running with null transaction, the local
     * transaction is bound to this connection; otherwise an
     * exception is thrown.
     */
    public void localTransactionStarted(ConnectionEvent event) {

        Object handle = event.getConnectionHandle();

        if (handle == null)
            return;

        if (!handle.equals(conHandle))
            return;

        if (TMService.isAssociatedWithNullTransaction())
            TMService.enlistLocalTransaction(helper);
        else {
            // A local transaction may only start while the thread has no global transaction.
            throw new JeusRuntimeException(14009);
        }
    }

    /**
     * Commit associated local transaction.
     */
    public void localTransactionCommitted(ConnectionEvent event) {

        Object handle = event.getConnectionHandle();
        if (handle == null)
            return;

        if (!handle.equals(conHandle))
            return;

        // Commit and rollback both just delist the helper.
        TMService.delistLocalTransaction(helper);
    }

    /**
     * rollback associated local transaction.
     */
    public void localTransactionRolledback(ConnectionEvent event) {

        Object handle = event.getConnectionHandle();
        if (handle == null)
            return;

        if (!handle.equals(conHandle))
            return;

        TMService.delistLocalTransaction(helper);
    }
}
