/*
 * Applies a requested auto-commit value to a connection when the pool is configured to use
 * auto-commit, with a single commit-and-retry path for Sybase.
 */
package jeus.jdbc.helper;

import com.sybase.jdbc2.jdbc.SybSQLException;

import java.sql.Connection;
import java.sql.SQLException;

import jeus.jdbc.info.ConnectionPoolInfo;

public class LivenessChecker {
  public static void checkConnectionLiveness(Connection con, boolean autoCommitVal, ConnectionPoolInfo info) throws SQLException {
    try {
      // When use-auto-commit is off the connection is left untouched and the method returns at
      // once.
      if (info.isUseAutoCommit()) {
        con.setAutoCommit(autoCommitVal);
      }
    } catch (SQLException sqle) {
      try {
        // Sybase refuses to change auto-commit inside an open transaction; commit first and retry
        if (info.getDriverVendorName().equalsIgnoreCase("sybase") || sqle instanceof SybSQLException) {
          con.commit();
          con.setAutoCommit(autoCommitVal);
        } else {
          throw sqle;
        }
      } catch (Throwable t) {
        throw sqle;
      }
    }
  }
}
