/*
 * Resolves a JNDI Reference to a ClusterConnectionPool, caching one pool per export name (the
 * reference's first address) in a static table shared by every factory. On a miss, the pool is
 * created under one lock: the factory checks the table again, instantiates the class the reference
 * names, initializes it, and caches it only on success.
 */
package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

/**
 * <code>ClusterDataSourceFactory</code> creates ClusterConnectionPool instances.
 *
 */

public class ClusterDataSourceFactory implements ObjectFactory {
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");
    /**
     * Hashtable synchronizes each call, so the unlocked read in getObjectInstance is atomic on its
     * own; the check-then-create step is made atomic by sync.
     */
    private static Hashtable pools = new Hashtable(10);
    private static Object sync = new Object();

    /**
     * Creates or returns a cached ClusterConnectionPool instance
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception {
        String exportName = null;

        try {
            Reference ref = (Reference) (obj);

            exportName = (String) ref.get(0).getContent();

            ClusterConnectionPool pool = (ClusterConnectionPool) pools.get(exportName);

            if (pool != null)  // Exist Pool!
            {
                return pool;
            }

            return innerCreateConnectionPool(ref, exportName, env);
        } catch (ConnectionPoolException t) {
            if (logger.isLoggable(JeusMessage_JDBC._323_LEVEL)) {
                logger.logp(JeusMessage_JDBC._323_LEVEL, "ClusterDataSourceFactory", "getObjectInstance", JeusMessage_JDBC._323, exportName);
            }

            // Only pool creation failures are logged here; other exceptions, such as a
            // ClassCastException when obj is not a Reference, pass through unlogged.
            throw t;
        }
    }

    /**
     * The cluster pool created in this process under the export name, or null.
     */
    static ClusterConnectionPool getPool(String exportName) {
        return (ClusterConnectionPool) pools.get(exportName);
    }

    /**
     * Makes a cluster pool created elsewhere in this process reachable by its name.
     */
    static void putPool(String exportName, ClusterConnectionPool pool) {
        pools.put(exportName, pool);
    }

    static void removePool(String exportName) {
        pools.remove(exportName);
    }

    private static ClusterConnectionPool innerCreateConnectionPool(Reference ref, String exportName, Hashtable env) throws ConnectionPoolException {
        synchronized (sync) {
            // Checked again under the lock because another thread may have created the pool
            // between the unlocked read and entering this block.
            ClusterConnectionPool pool = (ClusterConnectionPool) pools.get(exportName);

            if (pool != null) {
                return pool;
            }

            String className = ref.getClassName();

            try {
                pool = (ClusterConnectionPool) Class.forName(className).newInstance();
                pool.initialize(ref, env);
            } catch (Throwable e) {
                if (logger.isLoggable(JeusMessage_JDBC._321_LEVEL)) {
                    logger.logp(JeusMessage_JDBC._321_LEVEL, "ClusterDataSourceFactory", "innerCreateConnectionPool", JeusMessage_JDBC._321, exportName);
                }

                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._321, exportName), e);
            }

            // Stored only after initialize returns, so a failed pool is never cached and the next
            // lookup tries again.
            pools.put(exportName, pool);

            return pool;
        }
    }
}
