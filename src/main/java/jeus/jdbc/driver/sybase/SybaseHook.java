/*
 * Wraps each connection about to be returned in a JeusConnectionImpl and, when the pool info
 * enables it, sets its default row prefetch to the configured fetch size.
 */
package jeus.jdbc.driver.sybase;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import jeus.jdbc.common.JeusConnectionImpl;
import jeus.jdbc.info.ConnectionPoolInfo;
import jeus.jdbc.vendorhook.VendorSpecificHook;

/**
 * define the jdbc driver specific methods
 */
public class SybaseHook implements VendorSpecificHook {
  private ConnectionPoolInfo info;
  
  /**
   * Must run before beforeReturnConnection, which reads the stored pool info on every call.
   */
  public void initializeHook(DataSource ds, ConnectionPoolInfo info) {
    this.info = info;
  }
  
  public Connection beforeReturnConnection(Connection con) throws SQLException {
    JeusConnectionImpl jcon = new JeusConnectionImpl(con);
    
    if (info.isEnableFetchSize()) {
      jcon.setDefaultRowPrefetch(info.getFetchSize());
    }
    return jcon;
  }
}
