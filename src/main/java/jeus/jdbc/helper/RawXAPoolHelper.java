/*
 * Prepares raw XA connections by only turning auto-commit off, with no enlistment in any
 * transaction and no check of the pool's use-auto-commit setting.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import jeus.jdbc.connectionpool.ConnectionPool;

public class RawXAPoolHelper implements TypedLogicalConnectionPreparer {
  @Override
  public void initialize() {
  }
  
  @Override
  public Connection makeUpLogicalConnection(Connection vcon, PooledConnection pcon,
      ConnectionPool pool) throws SQLException {
    vcon.setAutoCommit(false);
    return vcon;
  }
}
