package jeus.transaction;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Transaction;

import jeus.connector.ConnectionHelper;
import jeus.connector.ManagedConnectionHandler;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.jndi.JNSConstants;
import jeus.transaction.client.ClientUserTransactionImpl;

/**
 * Transaction manager service of the engine container: starts and stops the server transaction
 * manager and keeps the local (non-XA) transactions of connector connections on the thread. The
 * association methods come from TMCommonService.
 */
public final class TMService extends TMCommonService {
    /**
     * The transaction of a thread that runs outside any transaction: it has no coordinator, so its
     * status is STATUS_NO_TRANSACTION and every operation on it throws.
     */
    public static final Transaction nullTransaction = new TransactionImpl(null, null, 0);

    private TMService() {
    }

    /**
     * Starts the server transaction manager with the container's tm-config; desc may be null,
     * and then the jeus.tm.* properties apply.
     */
    public static void init(TransactionManagerDescriptor desc) throws TMException {
        TMServer.init(desc, true);
        // the UserTransaction of the clients, which this transaction manager's timeout goes with
        try {
            new InitialContext().rebind(JNSConstants.USERTRANSACTION_URL_FOR_CLIENT, ClientUserTransactionImpl.userTx);
        } catch (NamingException e) {
            // no naming server in reach: clients make their own
        }
    }

    /**
     * Waits until the running transactions have ended, then closes the log and the links.
     */
    public static void shutdown() {
        if (!TMServer.isInitialized())
            return;
        if (ThreadContexts.hasActiveCoordinator())
            ThreadContexts.waitForActiveCoordinator();
        TMServer.shutdown();
    }

    /**
     * Records a local transaction begun on a connector connection of the current thread; no
     * global transaction can begin on the thread while it is open.
     */
    public static void enlistLocalTransaction(ManagedConnectionHandler mch) {
        TMServer.enlistLocalTransaction(mch);
    }

    public static void enlistLocalTransaction(ConnectionHelper helper) {
        ThreadContexts.associateLocalTransaction(helper);
    }

    public static void delistLocalTransaction(ManagedConnectionHandler mch) {
        TMServer.delistLocalTransaction(mch);
    }

    public static void delistLocalTransaction(ConnectionHelper helper) {
        ThreadContexts.dissociateLocalTransaction(helper);
    }
}
