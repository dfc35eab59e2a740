/*
 * Wraps one JDBC prepared statement per action. start prepares it from the connection, subclasses
 * bind and run it through the shared statement field, and completed closes it afterwards, so start
 * must come first.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

abstract class DBAction {
  private Connection connection;
  private String sql;
  PreparedStatement statement;

  public DBAction(Connection connection, String sql) {
    this.connection = connection;
    this.sql = sql;
  }

  public DBAction(Connection connection) {
    this.connection = connection;
  }

  public void start() throws IOException {
    start(sql);
  }

  /**
   * SQL failures come back as an IOException carrying only the exception's text.
   */
  public void start(String sql) throws IOException {
    try {
      this.statement = connection.prepareStatement(sql);
    } catch (SQLException e) {
      throw new IOException(e.toString());
    }
  }

  public void completed(Block block) {
    completed();
  }

  public void completed() {
    try {
      statement.close();
    } catch (SQLException e) {
      // ignore
    }
  }

}
