/*
 * Keeps one connection-manager pool per export name in a static table and serves connection
 * factories from it, building a pool on first demand. createConnectionFactory reads the export
 * name from the reference and reuses a cached pool or creates one under the sync lock. It
 * registers a new pool with TMService when its transaction type is XA. The other static methods
 * work on the same table: timeout, destroy, info snapshots, enable, disable and shrink by name,
 * and resync, which starts a daemon recovery thread for an XA pool.
 */
package jeus.connector;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.resource.spi.ManagedConnection;
import javax.transaction.xa.XAResource;

import jeus.transaction.RecoveryThread;
import jeus.transaction.TMService;
import jeus.transaction.logging.AbstractXAResourceFactory;
import jeus.util.Logger;

/**
 * The JCA Connector Manager class.
 *
 */
public class ConnectorManager {
    /**
     * Lock under which a missing pool is checked again and published, so concurrent first requests
     * for one export name build a single pool.
     */
    public static Object sync = new Object();

    /**
     * Export name, taken from the reference address at index 1, mapped to its
     * ConnectionManagerImpl.
     */
    private static Hashtable pools = new Hashtable(10);

    /**
     * Looks up the pool without a lock first, and only a miss enters the locked creation path. The
     * presence of the _resauth key in env, whatever its value, picks the
     * application-authentication factory.
     */
    public static Object createConnectionFactory(Reference ref, Hashtable env) throws ConnectorManagerException {
        String exportName = new String("");
        boolean isAppAuth;

        try {
            isAppAuth = env.containsKey("_resauth");

            exportName = (String) ref.get(1).getContent();
            ConnectionManagerImpl pool = (ConnectionManagerImpl) pools.get(exportName);

            if (pool == null) {
                pool = innerCreateConnectionFactory(ref, exportName);
            }

            if (isAppAuth) {
                return pool.getConnectionFactoryForAppAuth();
            } else {
                return pool.getConnectionFactoryForConAuth();
            }

        } catch (ConnectorManagerException t) {
            // Only ConnectorManagerException is logged here, as 14031 with the export name, which
            // is still empty if reading it failed; other exceptions pass through unlogged.
            Logger.log(14031, exportName, t, 3);
            throw t;
        }
    }

    private static ConnectionManagerImpl innerCreateConnectionFactory(Reference ref, String exportName)
            throws ConnectorManagerException {
        ConnectionManagerImpl pool;
        synchronized (sync) {
            // test again whether it was created by the time the lock was acquired
            pool = (ConnectionManagerImpl) pools.get(exportName);
            if (pool != null) {
                return pool;
            }

            // The pool is published before TMService registration, which runs outside the lock, so
            // other threads may obtain it first. If registration fails, the pool is removed from
            // the table so that a later call retries it.
            pool = new ConnectionManagerImpl(ref);
            pools.put(exportName, pool);
        }

        boolean registered = false;
        try {
            // Address index 2 holds the transaction type as a decimal string. Non-XA types skip
            // registration, and a non-numeric value throws NumberFormatException, which the
            // finally block also treats as unregistered.
            if (Integer.parseInt((String) ref.get(2).getContent()) == ConnectionHelper.XATransaction) {
                // register the resource through TMService
                try {
                    TMService.registerDataSource(ref, exportName);
                } catch (Throwable ex) {
                    throw new ConnectorManagerException(14032, exportName, ex);
                }
            }
            registered = true;
        } finally {
            if (!registered) {
                pools.remove(exportName);
            }
        }

        return pool;
    }

    public static ManagedConnection getControlSession(Reference ref) throws ConnectorManagerException {
        return ConnectionManagerImpl.getControlSession(ref);
    }

    /**
     * Runs timeout on each pool in the table; shrinkCM does the same for a single named pool.
     */
    public static void timeout() {
        Enumeration e = pools.elements();
        while (e.hasMoreElements()) {
            ((ConnectionManagerImpl) e.nextElement()).timeout();
        }
    }

    /**
     * Synchronizes on the table itself, as getCMInfo does, and destroys every pool before the
     * table is emptied.
     */
    public static void destroy() {
        synchronized (pools) {
            Enumeration e = pools.elements();
            while (e.hasMoreElements()) {
                ((ConnectionManagerImpl) e.nextElement()).destroy();
            }

            pools.clear();
        }
    }

    /**
     * The array is sized and filled under one lock, so its length matches the keys enumerated;
     * each entry's name is overwritten with its table key.
     */
    public static CMInfo[] getCMInfo() throws java.rmi.RemoteException {
        CMInfo[] info;
        String key;
        synchronized (pools) {
            info = new CMInfo[pools.size()];
            int i = 0;
            Enumeration e = pools.keys();
            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                info[i] = ((ConnectionManagerImpl) pools.get(key)).getCMInfo();
                info[i].setName(key);
                i++;
            }
        }
        return info;
    }

    /**
     * An unknown name raises ConnectorManagerException 14033; disableCM and shrinkCM check the
     * name the same way.
     */
    public static void enableCM(String cmname) throws java.rmi.RemoteException {
        ConnectionManagerImpl pool = (ConnectionManagerImpl) pools.get(cmname);
        if (pool == null) {
            throw new ConnectorManagerException(14033, cmname);
        }
        pool.enable();
    }

    public static void disableCM(String cmname) throws java.rmi.RemoteException {
        ConnectionManagerImpl pool = (ConnectionManagerImpl) pools.get(cmname);
        if (pool == null) {
            throw new ConnectorManagerException(14033, cmname);
        }
        pool.disable();
    }

    public static void shrinkCM(String cmname) throws java.rmi.RemoteException {
        ConnectionManagerImpl pool = (ConnectionManagerImpl) pools.get(cmname);
        if (pool == null) {
            throw new ConnectorManagerException(14033, cmname);
        }
        pool.timeout();
    }

    /**
     * A name missing from the table is resolved through JNDI, and the lookup is relied on to
     * create and store the pool before the table is read again. Non-XA pools return without
     * starting recovery. Any failure, including a pool that is still absent, is logged and wrapped
     * as 14035.
     */
    public static void resyncCM(String cmname) throws java.rmi.RemoteException {
        ConnectionManagerImpl pool = (ConnectionManagerImpl) pools.get(cmname);
        Reference ref = null;

        try {
            if (pool == null) {
                // in case of not bound CM..
                (new javax.naming.InitialContext()).lookup(cmname);
                pool = (ConnectionManagerImpl) pools.get(cmname);
                ref = pool.getReference();
            } else {
                ref = pool.getReference();
            }

            if (pool.getTxType() != ConnectionHelper.XATransaction)
                return;

            // The reference holds the managed connection factory itself, so recovery takes its
            // XAResource from a control session of that factory.
            RecoveryThread t = new RecoveryThread(new AbstractXAResourceFactory(ref) {
                private transient ManagedConnection control;

                // Each open takes a new control session from the reference and exposes its
                // XAResource through the inherited xaResource field.
                protected void open() throws Exception {
                    control = getControlSession(this.ref);
                    xaResource = control.getXAResource();
                }

                // Destroys the control session, ignoring errors, and clears both fields so that a
                // later open starts over.
                public void close(XAResource xaResource) {
                    try {
                        if (control != null)
                            control.destroy();
                    } catch (Exception ignored) {
                    }
                    control = null;
                    this.xaResource = null;
                }
            });
            // A daemon thread, so a recovery that is still running does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
            Logger.log(14034, cmname, 0);
        } catch (Throwable t) {
            Logger.log(14035, cmname, t, 0);
            throw new ConnectorManagerException(14035, cmname, t);
        }
    }
}
