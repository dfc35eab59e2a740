/*
 * Adapts a batched statement to IOAction: enlist calls add rows to the batch, commit runs them all
 * at once and returns the current time, and the batch is cleared whether or not it ran.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

abstract class DBBatchAction extends DBAction implements IOAction {
  public DBBatchAction(Connection connection, String sql) {
    super(connection, sql);
  }

  public void prepare(Block block) throws IOException {
    // do nothing
  }

  /**
   * No separate flush is done; the time returned here becomes the end time that BlockLock reports.
   */
  public long sync() throws IOException {
    return System.currentTimeMillis();
  }

  public long commit(Block block) throws IOException {
    try {
      statement.executeBatch();
    } catch (SQLException e) {
      throw new IOException(e.toString());
    } finally {
      try {
        statement.clearBatch();
      } catch (SQLException e) {
        //ignore
      }
    }
    return System.currentTimeMillis();
  }
}
