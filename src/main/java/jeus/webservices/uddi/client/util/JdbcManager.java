/*
 * Supplies JDBC connections from a DataSource found in JNDI under a name read from Config, and
 * keeps one juddi Transaction per thread. The DataSource is looked up once and cached in a static
 * field; while the lookup fails it stays null and is retried on the next getConnection. A caller
 * takes a connection, passes it to beginTrans, then calls commit or rollback on the same thread
 * and finally releaseConnection.
 */
package jeus.webservices.uddi.client.util;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.juddi.util.jdbc.Transaction;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JdbcManager {

  /**
   * Created at class load; the private constructor keeps this the sole instance returned by
   * getInstance.
   */
  private static JdbcManager jdbcManager = new JdbcManager();
  private static DataSource dataSource = null;
  /**
   * commit and rollback act on the Transaction from the most recent beginTrans of the calling
   * thread: this instance is shared by concurrent requests.
   */
  private final ThreadLocal transaction = new ThreadLocal();
  
  private JdbcManager() {}

  public static JdbcManager getInstance() {
    return jdbcManager;
  }
  
  public Connection getConnection() {
    // Uses the cached DataSource and only performs the JNDI lookup while the cache is still null.
    dataSource = getDataSource();
    Connection connection = null;
    try {
      if (dataSource != null) {
        connection = dataSource.getConnection();
      }
    } catch (SQLException ex) {
      log(new StringBuffer()
            .append("Exception occured while attempting to aquire ")
            .append("a JDBC connection from the connection pool: ")
            .append(ex.getMessage()).toString());
      ex.printStackTrace();
    }
    // This is null when no DataSource is found or the pool throws SQLException. The error is only logged, so callers must
    // check for null.
    return connection;
  }

  public void releaseConnection(Connection connection) {
    // Closing is what hands a pooled connection back; the argument must be non-null, since a null
    // from getConnection would throw NullPointerException here, and SQLException is logged, not
    // thrown.
    try {
      connection.close();
    } catch (SQLException ex) {
      log(new StringBuffer()
            .append("Exception occured while attempting to return/release ")
            .append("a JDBC connection back into the pool: ")
            .append(ex.getMessage()).toString());
      ex.printStackTrace();
    }
  }

  private DataSource getDataSource() {
    if (dataSource == null) {
      dataSource = lookupDataSource();
    }
    return dataSource;
  }

  private synchronized DataSource lookupDataSource() {
    // Synchronized and rechecked so only one thread at a time runs the lookup; key and default
    // match the built-in entry in Config.
    if (dataSource == null) {
      String dataSourceNameKey = "uddiexplorer.dataSource";
      String dataSourceDefault = "java:comp/env/jdbc/uddiDB";
      String dataSourceName = Config.getStringProperty(dataSourceNameKey, 
                                                dataSourceDefault);

      InitialContext initCtx = null;
      try {
        initCtx = new InitialContext();
        // The bound object is cast to DataSource; only NamingException is caught, leaving
        // dataSource null for a later retry.
        dataSource = (DataSource) initCtx.lookup(dataSourceName);
      } catch (NamingException ex) {
        log(new StringBuffer()
              .append("Exception occurred while attempting to acquire ")
              .append("a JDBC DataSource from JNDI: ")
              .append(ex.getMessage()).toString());
        ex.printStackTrace();
      }
    }
    return dataSource;
  }

  public void beginTrans(Connection connection) throws SQLException {
    try {
      // Replaces any Transaction previously stored for this thread before beginning on the given
      // connection; rethrown exceptions keep only the message.
      transaction.set(new Transaction());
      ((Transaction) transaction.get()).begin(connection);
    } catch (SQLException ex) {
      throw new SQLException(ex.getMessage());
    }
  }

  public void commit() throws SQLException {
    // Needs an earlier beginTrans on this thread, otherwise get() returns null and a
    // NullPointerException is thrown.
    try {
      ((Transaction) transaction.get()).commit();
    } catch (SQLException ex) {
      throw new SQLException(ex.getMessage());
    }
  }

  public void rollback() throws SQLException {
    // Same precondition as commit: without a prior beginTrans on this thread the lookup yields
    // null.
    try {
      ((Transaction) transaction.get()).rollback();
    } catch (SQLException ex) {
      throw new SQLException(ex.getMessage());
    }
  }

  private void log(String log) {
    System.out.println(new StringBuffer()
                         .append("[UDDI Explorer][JdbcManager] ")
                         .append(log).toString());
  }

}
