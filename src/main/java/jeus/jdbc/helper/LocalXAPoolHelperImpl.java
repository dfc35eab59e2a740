/*
 * Hands out connections for a local XA pool, where one wrapped connection serves as a
 * transaction's single local resource. makeUpLogicalConnection turns auto-commit off when the
 * thread is in a transaction and registers a wrapper for the connection on that transaction.
 * getLocalXAConnectionWrapper later finds that wrapper on the current transaction, reopens it and
 * returns it. initialize must run before enlisting, because it stores the transaction manager used
 * there.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;
import javax.transaction.TransactionManager;

import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.jdbc.info.ConnectionPoolInfo;
import jeus.jdbc.connectionpool.JDBCLocalXAResourceWrapper;
import jeus.jdbc.xa.LocalXAConnectionWrapper;
import jeus.transaction.TMCommonService;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TxHelper;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class LocalXAPoolHelperImpl implements LocalXAPoolHelper {
  private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");
  /**
   * Set only by initialize, so enlistLocalXAResource fails until initialize has run.
   */
  private TransactionManager txManager;
  private final ConnectionPoolInfo info;
  
  public LocalXAPoolHelperImpl(ConnectionPoolInfo poolInfo) {
    info = poolInfo;
  }
  
  public void initialize() {
    txManager = TxHelper.getTransactionManager();
  }
  
  /**
   * Returns null when the thread has no transaction, the transaction has no local resource, or
   * that resource is not a JDBC one. Any failure, including the mixed-pool case below, is logged
   * and also gives null.
   */
  public Connection getLocalXAConnectionWrapper(ConnectionPool pool) {
    if (!TMCommonService.isAssociatedWithTransaction()) {
      return null;
    }
    try {
      // Fetches the manager afresh instead of reading the field, so this path does not depend on
      // initialize.
      TransactionManager txManager = TxHelper.getTransactionManager();
      TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
      if (tx == null) {
        return null;
      }
      LocalXAResourceWrapper lrsc = tx.getLocalXAResource();
      if (lrsc == null || !(lrsc instanceof JDBCLocalXAResourceWrapper)) {
        return null;
      }
      JDBCLocalXAResourceWrapper jdbcLocalXA = (JDBCLocalXAResourceWrapper) lrsc;
      // A transaction's local resource belongs to one pool, so a request from another pool is
      // refused here. The catch below turns that error into a logged null.
      if (jdbcLocalXA.connectionpool != pool) {
        throw new RuntimeException("Two or more LocalXADataSource are used for one transaction");
      }
      
      LocalXAConnectionWrapper wrapper = ((JDBCLocalXAResourceWrapper) lrsc).conWrapper;
      // The same wrapper object is reopened and handed out again for each request within the
      // transaction.
      wrapper.reOpen();
      if (logger.isLoggable(JeusMessage_JDBC._311_LEVEL)) {
        logger.log(JeusMessage_JDBC._311_LEVEL, JeusMessage_JDBC._311, wrapper);
      }
      return wrapper;
    } catch (Throwable t) {
      logger.logp(JeusMessage_JDBC._15_LEVEL, "ConnectionPool", "innerGetConnection",
          JeusMessage_JDBC._15, t);
      return null;
    }
  }
  
  /**
   * Wraps the virtual and pooled connection together, sets the wrapper's resource as the current
   * transaction's local XA resource, and returns the wrapper in place of vcon. With no
   * transaction, tx is null and the call fails. That failure, like any other, is logged and
   * rethrown as JeusSQLException naming the pool's export name.
   */
  public Connection enlistLocalXAResource(Connection vcon, PooledConnection pcon,
      ConnectionPool pool) throws SQLException {
    try {
      LocalXAConnectionWrapper conWrapper = new LocalXAConnectionWrapper(vcon, pcon, pool);
      LocalXAResourceWrapper lrsc =
          new JDBCLocalXAResourceWrapper(conWrapper, pcon, pool);
      TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
      tx.setLocalXAResource(lrsc);
      
      if (logger.isLoggable(JeusMessage_JDBC._9_LEVEL)) {
        logger.log(JeusMessage_JDBC._9_LEVEL, JeusMessage_JDBC._9,
            new String[]{info.getExportName(), tx.getGTID().toString()});
      }
      return conWrapper;
    } catch (Throwable ex) {
      logger.logp(JeusMessage_JDBC._11_LEVEL, "ConnectionPool", "enlistLocalXAResource",
          JeusMessage_JDBC._11, info.getExportName());
      throw new JeusSQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._11,
          info.getExportName()), ex);
    }
  }
  
  @Override
  public Connection makeUpLogicalConnection(Connection vcon, PooledConnection pcon,
      ConnectionPool pool) throws SQLException {
    // pool type 3 is the local XA pool
    boolean localTx = info.getPoolType() == 3
        && TMCommonService.isAssociatedWithTransaction();
    // Auto-commit goes off only for a connection that will join the current transaction. For
    // example, type 3 with no transaction gives localTx false, so setAutoCommit(true) is applied
    // when use-auto-commit is set and vcon is returned plain.
    LivenessChecker.checkConnectionLiveness(vcon, !localTx, info);
    if (localTx) {
      return enlistLocalXAResource(vcon, pcon, pool);
    }
    return vcon;
  }
}
