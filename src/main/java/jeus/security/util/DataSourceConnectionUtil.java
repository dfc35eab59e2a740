package jeus.security.util;

import java.sql.Connection;
import java.sql.SQLException;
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
     * sets it, and the next close that finds it set clears it.
     */
    private static AtomicBoolean jdbcResourceServiceEnabled = new AtomicBoolean(false);
    private DataSource ds;

    public DataSourceConnectionUtil(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // While the server is starting, connections come from JDBCResourceService before that
        // service is initialized. After startup they come from the DataSource bound in JNDI.
        if (Server.getInstance().getServerState().isStarting()) {
            try {
                jdbcResourceServiceEnabled.set(true);
                return JDBCResourceService.getConnectionBeforeJDBCResourceServiceNotInitialized(datasourceId);
            } catch (DBDataSourceException e) {
                throw new SQLException(e);
            }
        } else {
            // The lookup runs once per instance, and the DataSource found under the export name is
            // reused after that.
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
            // Only the first close after a startup connection takes the pre-initialization close
            // path. Later closes call conn.close() and ignore any failure.
            if (jdbcResourceServiceEnabled.compareAndSet(true, false)) {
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
