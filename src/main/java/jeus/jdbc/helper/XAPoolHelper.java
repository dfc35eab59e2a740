/*
 * Adds the global XA steps to the preparer: enlisting a pooled connection's XA resource in the
 * current transaction and delisting it with a caller-given flag.
 */
package jeus.jdbc.helper;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import jeus.jdbc.connectionpool.ConnectionPool;

public interface XAPoolHelper extends TypedLogicalConnectionPreparer {
  public abstract XAResource enlistXAResource(XAConnection con, ConnectionPool pool)
      throws SQLException;
  public abstract void delistXAResource(XAResource rsc, int flag);
}
