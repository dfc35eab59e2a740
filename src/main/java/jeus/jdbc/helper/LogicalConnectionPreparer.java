/*
 * Declares how a pooled physical connection becomes the logical connection handed out, how raw XA
 * connections are prepared, and how per-connection resources are released. It also looks up a
 * connection already bound to a local XA transaction.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import jeus.jdbc.connectionpool.ConnectionPool;

public interface LogicalConnectionPreparer {
  public Connection prepareLogicalConnection(Connection vcon, PooledConnection pcon,
      ConnectionPool pool) throws SQLException;
  public Connection prepareRawXAConnection(Connection vcon, PooledConnection pcon,
      ConnectionPool pool) throws SQLException;
  public void stripLogicalConnectionResource(PooledConnection pcon, boolean recover);
  public Connection checkLocalXAConnection(ConnectionPool pool);
}
