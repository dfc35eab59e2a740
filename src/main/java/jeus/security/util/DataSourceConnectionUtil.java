/*
 * Hands out JDBC connections for one data source id and closes them again, choosing between two
 * paths by server state. While the server is starting, connections come from the JDBC resource
 * service's pre-initialization call and are recorded in a shared set. Afterwards the data source
 * is looked up through JNDI once and reused. close checks that set to send each connection back
 * through the path it came from.
 */
package jeus.security.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.Server;
import jeus.server.service.JDBCResourceService;

public class DataSourceConnectionUtil implements DBRealmConnectionUtil {
    private String datasourceId;
    /**
     * This flag is static, so all instances share it. Any connection taken during server startup
     * sets it.
     */
    private static AtomicBoolean jdbcResourceServiceEnabled = new AtomicBoolean(false);
    /**
     * Compares by identity, so membership depends on the exact connection object and not on
     * equals. The synchronized wrapper serializes add and remove calls.
     */
    private static final Set<Connection> startupConnections =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Connection, Boolean>()));
    private DataSource ds;

    public DataSourceConnectionUtil(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Server state is checked on every call, so one instance switches from the startup path to
        // the JNDI path once startup ends.
        if (Server.getInstance().getServerState().isStarting()) {
            try {
                jdbcResourceServiceEnabled.set(true);
                Connection conn = JDBCResourceService.getConnectionBeforeJDBCResourceServiceNotInitialized(datasourceId);
                // Recorded so that close can tell this connection came from the startup path.
                startupConnections.add(conn);
                return conn;
            } catch (DBDataSourceException e) {
                throw new SQLException(e);
            }
        } else {
            // The lookup happens on the first call after startup and is cached in ds. A
            // NamingException becomes an SQLException that carries only its message.
            if (ds == null) {
                try {
                    InitialContext ic = new InitialContext();
                    ds = (DataSource) ic.lookup(JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDatabaseType(datasourceId).getExportName());
                } catch (NamingException e) {
                    throw new SQLException(e.getMessage());
                }
            }
            return ds.getConnection();
        }
    }

    @Override
    public void close(Connection conn) {
        if (conn != null) {
            // Connections taken during startup take the pre-initialization close
            // path. Other closes call conn.close() and ignore any failure.
            if (startupConnections.remove(conn)) {
                JDBCResourceService.closeConnectionBeforeJDBCResourceServiceNotInitialized(conn);
            } else {
                try {
                    conn.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }
}
