/*
 * Queries by one relation, binding its subject and object as the first two parameters. No SQL is
 * stored, so start(String) must run first.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class DBSelectAction extends DBAction {
  private RelationID relationID;

  public DBSelectAction(Connection connection, RelationID relationID) {
    super(connection);
    this.relationID = relationID;
  }

  public ResultSet select() throws IOException {
    try {
      statement.setString(1, relationID.getSubject().asString());
      statement.setString(2, relationID.getObject().asString());

      // Closing the statement in completed also closes this result set.
      return statement.executeQuery();
    } catch (SQLException e) {
      throw new IOException(e.toString());
    }
  }
}
