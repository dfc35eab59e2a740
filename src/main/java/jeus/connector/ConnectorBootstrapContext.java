package jeus.connector;

import java.util.Timer;

import javax.resource.spi.BootstrapContext;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.XATerminator;
import javax.resource.spi.work.WorkContext;
import javax.resource.spi.work.WorkManager;
import javax.transaction.TransactionSynchronizationRegistry;

import jeus.transaction.ConnectorXATerminator;
import jeus.transaction.TxHelper;

/**
 * What the server gives a resource adapter when it starts it: the module's work manager, the
 * transaction manager's XA terminator for imported transactions, timers and the synchronization
 * registry.
 */
public class ConnectorBootstrapContext implements BootstrapContext {
    private final WorkManager workManager;

    private ConnectorBootstrapContext(WorkManager workManager) {
        this.workManager = workManager;
    }

    /**
     * The context of a module; workManager is null when the module defines no worker pool.
     */
    public static BootstrapContext getContext(WorkManager workManager) {
        return new ConnectorBootstrapContext(workManager);
    }

    public WorkManager getWorkManager() {
        return workManager;
    }

    public XATerminator getXATerminator() {
        return ConnectorXATerminator.getXATerminatorImpl();
    }

    public Timer createTimer() throws UnavailableException {
        return new Timer(true);
    }

    /**
     * The module's work manager takes works with an ExecutionContext only, not JCA 1.6 work
     * contexts.
     */
    public boolean isContextSupported(Class<? extends WorkContext> workContextClass) {
        return false;
    }

    public TransactionSynchronizationRegistry getTransactionSynchronizationRegistry() {
        return TxHelper.getTransactionSynchronizationRegistry();
    }
}
