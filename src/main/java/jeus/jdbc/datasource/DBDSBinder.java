/*
 * Builds data-source or connection-pool objects from bind settings, binds them into JNDI, and
 * remembers each export name bound successfully. Each bind overload builds its object and opens an
 * InitialContext with two JEUS naming entries. It then binds or rebinds, records the name and logs
 * _40. Any Throwable is logged as _41 and reported as false. The static name set is shared
 * process-wide and read through isBound and getBoundNames.
 */
package jeus.jdbc.datasource;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.InitialContext;

import jeus.jdbc.connectionpool.ClusterConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.driver.oracle.OracleConnectionPool;
import jeus.jdbc.driver.sybase.SybaseConnectionPool;
import jeus.util.JeusRootClassLoader;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class DBDSBinder {
    private static final JeusLogger logger = 
        (JeusLogger)JeusLogger.getLogger("jeus.jdbc");

    /**
     * The export names this process has bound, in binding order.
     */
    private static final Set boundNames = Collections.synchronizedSet(new LinkedHashSet());

    /**
     * Whether this process bound a data source under the name.
     */
    public static boolean isBound(String exportName) {
        // Consults only the names recorded by bind, not the naming service.
        return boundNames.contains(exportName);
    }

    public static String[] getBoundNames() {
        // Holding the lock keeps size() and toArray consistent while other threads bind.
        synchronized (boundNames) {
            return (String[]) boundNames.toArray(new String[boundNames.size()]);
        }
    }

    public static boolean bind(DBDSBindInfo bindInfo, boolean forced) {
        try {
            Object obj;
            int type = bindInfo.getDataSourceType();
            // Codes CPDS and above (CPDS, XADS, LOCALXADS and CLUSTER) go to a connection pool;
            // only DS builds a plain data source through DataSourceGenerator.
            if(type >= DBDSBindInfo.CPDS)
                obj = getConnectionPool(bindInfo);
            else
                obj = DataSourceGenerator.getDataSource(bindInfo);

            Hashtable env = new Hashtable();
            env.put("jeus.jndi.jns.replicatebindings", "false"); 
            env.put("jeus.jndi.jns.forcedbindings", "true");
            InitialContext ctx = new InitialContext(env);

            // rebind replaces an existing binding. Plain bind fails on a name that is already
            // bound, and the catch turns that failure into a false return.
            if(forced)
                ctx.rebind(bindInfo.getExportName(), obj);
            else
                ctx.bind(bindInfo.getExportName(), obj);

            // The name is recorded only after binding succeeds, so a failure leaves the set
            // unchanged. Rebinding a known name keeps its first position in the set.
            boundNames.add(bindInfo.getExportName());
            if (logger.isLoggable(JeusMessage_JDBC._40_LEVEL)) {
                logger.log(JeusMessage_JDBC._40_LEVEL, JeusMessage_JDBC._40, bindInfo.toString());
            }
            return true;
        }catch (Throwable ne) {
            if (logger.isLoggable(JeusMessage_JDBC._41_LEVEL)) {
                logger.log(JeusMessage_JDBC._41_LEVEL, JeusMessage_JDBC._41, bindInfo.toString(), ne);
            }
            return false;
        }
    }
    
    public static boolean bind(ClusterDSBindInfo bindInfo, boolean forced) {
        try {
            Object obj;
            // The whole cluster settings object goes to ClusterConnectionPool; the rest of the
            // method mirrors the single data-source bind.
            obj = new ClusterConnectionPool(bindInfo);
            Hashtable env = new Hashtable();
            env.put("jeus.jndi.jns.replicatebindings", "false"); 
            env.put("jeus.jndi.jns.forcedbindings", "true");
            InitialContext ctx = new InitialContext(env);

            if(forced)
                ctx.rebind(bindInfo.getExportName(), obj);
            else
                ctx.bind(bindInfo.getExportName(), obj);

            boundNames.add(bindInfo.getExportName());
            if (logger.isLoggable(JeusMessage_JDBC._40_LEVEL)) {
                logger.log(JeusMessage_JDBC._40_LEVEL, JeusMessage_JDBC._40, bindInfo.toString());
            }
            return true;
        }catch (Throwable ne) {
            if (logger.isLoggable(JeusMessage_JDBC._41_LEVEL)) {
                logger.log(JeusMessage_JDBC._41_LEVEL, JeusMessage_JDBC._41, bindInfo.toString(), ne);
            }
            return false;
        }
    }

    private static Object getConnectionPool(DBDSBindInfo bindInfo)
    throws ConnectionPoolException {

        // Vendor matching ignores case, so "ORACLE" selects OracleConnectionPool. Vendors that
        // match neither name get the generic ConnectionPool.
        if(bindInfo.getVendor().equalsIgnoreCase(DataSourceInfo.ORACLE))
            return new OracleConnectionPool(bindInfo);
        else if(bindInfo.getVendor().equalsIgnoreCase(DataSourceInfo.SYBASE))
            return new SybaseConnectionPool(bindInfo);
        else
            return new ConnectionPool(bindInfo);
    }
    
    /**
     * Returns the root class loader used for loading vendor data source classes.
     */
    public static ClassLoader getDSClassLoader() {
        return JeusRootClassLoader.loader;
    }
    
    public static void invokeMethod(Class clazz, String methodName, Class parameterClasses[], Object instance, Object parameters[])
			throws DBDataSourceException {
		Method method;
	
		try {
			// getMethod finds only public methods, including inherited ones, whose parameter types
			// match exactly; the result of invoke is discarded.
			method = clazz.getMethod(methodName, parameterClasses);
			method.invoke(instance, parameters);
		} catch (Throwable t) {
			throw new DBDataSourceException(9043, new String[]{clazz.getName(), methodName}, t);
		}
	}
}
