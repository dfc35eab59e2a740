/*
 * Per-pool-type strategy: initialize does setup first, then makeUpLogicalConnection adapts each
 * virtual connection and returns the one to hand out, possibly a wrapper.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import jeus.jdbc.connectionpool.ConnectionPool;

public interface TypedLogicalConnectionPreparer {
  public abstract void initialize();
  public abstract Connection makeUpLogicalConnection(Connection vcon,
      PooledConnection pcon, ConnectionPool pool) throws SQLException;
}
