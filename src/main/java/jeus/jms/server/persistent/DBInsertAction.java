/*
 * Adds one record as a row of the insert batch. The row reaches the database only when the
 * inherited commit runs the batch.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;

class DBInsertAction extends DBBatchAction {

  public DBInsertAction(Connection connection, String sql) {
    super(connection, sql);
  }

  /**
   * Bind order must match the placeholders in the SQL given to the constructor: status, target,
   * sequence, relation, transaction id, subject, object, then the record bytes.
   */
  public void enlist(Record record) throws IOException {
    RelationID relationID = record.relationID();

    ByteBuffer buf = record.getDBStorable();
    try {
      statement.setInt(1, record.status());
      statement.setInt(2, record.target());
      statement.setLong(3, record.sequence());
      statement.setInt(4, relationID.getRelation());
      statement.setLong(5, relationID.getTransactionID());
      statement.setString(6, relationID.getSubject().asString());
      statement.setString(7, relationID.getObject().asString());
      // array() passes the whole backing array, whatever the buffer's position and limit.
      statement.setBytes(8, buf.array());
      statement.addBatch();
    } catch (SQLException e) {
      e.printStackTrace();
      throw new IOException(e.toString());
    }
  }
}
