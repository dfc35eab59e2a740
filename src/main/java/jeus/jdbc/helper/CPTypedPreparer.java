/*
 * Prepares logical connections for a plain connection pool. It only applies the pool's configured
 * auto-commit value through LivenessChecker and returns the same connection, with no transaction
 * enlistment.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.info.ConnectionPoolInfo;

public class CPTypedPreparer implements TypedLogicalConnectionPreparer {
  private final ConnectionPoolInfo info;
  
  public CPTypedPreparer(ConnectionPoolInfo poolInfo) {
    this.info = poolInfo;
  }
  
  /**
   * Nothing to set up, since the pool info arrives through the constructor.
   */
  @Override
  public void initialize() {
  }
  
  @Override
  public Connection makeUpLogicalConnection(Connection vcon, PooledConnection pcon,
      ConnectionPool pool) throws SQLException {
    LivenessChecker.checkConnectionLiveness(vcon, info.isAutoCommit(), info);
    
    return vcon;
  }
}
