package jeus.security.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Where a database realm takes its connections from (a data source of the server, or a JDBC
 * driver) and how it gives them back.
 */
public interface DBRealmConnectionUtil {
    Connection getConnection() throws SQLException;

    void close(Connection conn);
}
