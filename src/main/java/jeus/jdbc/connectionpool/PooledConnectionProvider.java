/*
 * Declares what a pool backend has to offer. It creates and hands out pooled physical connections,
 * and retries after a failed attempt. It takes connections back, discards them, or handles one
 * that closed abnormally. It also reports size and pool info, and reshapes or tears down the pool
 * at runtime.
 */
package jeus.jdbc.connectionpool;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.PooledConnection;

import jeus.jdbc.common.JeusPooledConnection;
import jeus.jdbc.info.CPInfo;

public interface PooledConnectionProvider {
  public void initProvider() throws SQLException;
  
  public JeusPooledConnection getPooledConnection(String userName, String passwd, boolean connNamGtYn) throws SQLException;
  
  /**
   * Gets the connection and exception from the failed earlier attempt, so an implementation can
   * decide how to try again.
   */
  public PooledConnection retryToGetPooledConnection(PooledConnection preConn, SQLException preEx, boolean connUserNameNotProv) throws SQLException;
  
  public void connectionAbnormallyClosed(JeusPooledConnection availableConn) throws SQLException;
  
  public void closeDisposableConnection(JeusPooledConnection disConn);
  
  public void returnConnection(JeusPooledConnection returnConn);
  
  public int size();
  
  public void destroy();
  
  public CPInfo getCPInfo();
  
  public void updateQueue(Hashtable poolAttr) throws ConnectionPoolException, SQLException;
  
  public void resizePool() throws Exception;
}
