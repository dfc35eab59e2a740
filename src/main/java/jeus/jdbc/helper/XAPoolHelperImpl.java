/*
 * Prepares connections for a global XA pool. Each logical connection gets auto-commit turned off,
 * and the XA resource of its pooled connection, wrapped together with the pool, is enlisted in the
 * calling thread's transaction. initialize must run first, since enlisting and delisting both read
 * the transaction manager it stores. delistXAResource removes a resource from the current
 * transaction with the flag the caller supplies.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import jeus.jdbc.common.JeusPooledConnection;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.jdbc.info.ConnectionPoolInfo;
import jeus.jdbc.connectionpool.JDBCXAResourceWrapper;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class XAPoolHelperImpl implements XAPoolHelper {
  private final ConnectionPoolInfo info;
  private TransactionManager txManager;
  private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");
  
  public XAPoolHelperImpl(ConnectionPoolInfo poolInfo) {
    this.info = poolInfo;
  }
  
  public void initialize() {
    txManager = TxHelper.getTransactionManager();
  }
  
  /**
   * Returns null and enlists nothing when the thread has no transaction. Any other failure is
   * logged and rethrown as JeusSQLException naming the pool's export name.
   */
  public XAResource enlistXAResource(XAConnection con, ConnectionPool pool)
      throws SQLException {
    try {
      TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
      if (tx == null) {
        return null;
      }
      
      // The wrapper is also recorded on the pooled connection before enlisting. con must be a
      // JeusPooledConnection, or the cast fails and is rethrown as JeusSQLException.
      XAResource rsc = new JDBCXAResourceWrapper(pool, con.getXAResource());
      ((JeusPooledConnection) con)
          .setCurrentXAResource((JDBCXAResourceWrapper) rsc);
      tx.enlistResource(rsc);
      
      if (logger.isLoggable(JeusMessage_JDBC._9_LEVEL)) {
        logger.log(JeusMessage_JDBC._9_LEVEL, JeusMessage_JDBC._9,
            new String[]{info.getExportName(),
                tx.getGTID().toString()});
      }
      return rsc;
    } catch (Throwable ex) {
      logger.logp(JeusMessage_JDBC._10_LEVEL, "ConnectionPool", "enlistXAResource",
          JeusMessage_JDBC._10, info.getExportName());
      throw new JeusSQLException(ErrorMsgManager.getLocalizedString(
          JeusMessage_JDBC._10, info.getExportName()), ex);
    }
  }
  
  /**
   * Errors are only logged, never thrown, so a failed delist does not stop the caller. With no
   * transaction it returns quietly.
   */
  public void delistXAResource(XAResource rsc, int flag) {
    try {
      Transaction tx = txManager.getTransaction();
      if (tx == null) {
        return;
      }
      
      tx.delistResource(rsc, flag);
      
      if (logger.isLoggable(JeusMessage_JDBC._12_LEVEL)) {
        logger.log(JeusMessage_JDBC._12_LEVEL, JeusMessage_JDBC._12,
            new String[]{info.getExportName(),
                ((TransactionImpl) tx).getGTID().toString()});
      }
    } catch (Throwable ex) {
      logger.logp(JeusMessage_JDBC._13_LEVEL, "ConnectionPool", "delistXAResource",
          JeusMessage_JDBC._13, info.getExportName(), ex);
    }
  }
  
  public Connection makeUpLogicalConnection(Connection vcon,
      PooledConnection pcon, ConnectionPool pool) throws SQLException {
    // Auto-commit goes off before enlisting, so the connection's work falls under the global
    // transaction. The returned XAResource is dropped, and with no transaction the connection is
    // still returned with auto-commit off.
    vcon.setAutoCommit(false);
    enlistXAResource((XAConnection)pcon, pool);
    return vcon;
  }
}
