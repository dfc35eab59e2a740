package jeus.security.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Connections of a database realm from a data source bound in JNDI under its export name. The
 * lookup runs once, on the first connection.
 */
public class JNDIDataSourceConnectionUtil implements DBRealmConnectionUtil {
    private final String exportName;
    private DataSource ds;

    public JNDIDataSourceConnectionUtil(String exportName) {
        this.exportName = exportName;
    }

    public synchronized Connection getConnection() throws SQLException {
        if (ds == null) {
            try {
                ds = (DataSource) new InitialContext().lookup(exportName);
            } catch (NamingException e) {
                throw new SQLException("failed to look up the data source " + exportName, e);
            }
        }
        return ds.getConnection();
    }

    public void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ignore) {
            }
        }
    }
}
