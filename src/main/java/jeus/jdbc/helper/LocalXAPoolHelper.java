/*
 * Adds local-XA steps to the preparer: finding the connection already bound to the current
 * transaction, and binding a new connection to it.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import jeus.jdbc.connectionpool.ConnectionPool;

public interface LocalXAPoolHelper extends TypedLogicalConnectionPreparer {
  public Connection getLocalXAConnectionWrapper(ConnectionPool pool);
  public Connection enlistLocalXAResource(Connection vcon, PooledConnection pcon,
      ConnectionPool pool) throws SQLException;
}
