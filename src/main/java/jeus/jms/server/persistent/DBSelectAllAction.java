/*
 * Runs a query with no bound parameters. It must be prepared through start(String) first.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class DBSelectAllAction extends DBAction {
  public DBSelectAllAction(Connection connection) {
    super(connection);
  }

  public ResultSet select() throws IOException {
    try {
      return statement.executeQuery();
    } catch (SQLException e) {
      throw new IOException(e.toString());
    }
  }
}
