/*
 * Timer task that, when run, asks the given ConnectionPoolDBAHelper to force-close the given
 * pooled connection; any throwable is logged and swallowed so the timer thread keeps running.
 */
package jeus.jdbc.connectionpool;

import java.util.TimerTask;

import javax.sql.PooledConnection;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class ConnectionTimer extends TimerTask {

  private static final JeusLogger logger = (JeusLogger) JeusLogger
      .getLogger("jeus.jdbc");

  private ConnectionPoolDBAHelper dbaHelper = null;

  private PooledConnection pcon = null;

  public ConnectionTimer(PooledConnection pcon, ConnectionPoolDBAHelper dbaHelper) {
    this.dbaHelper = dbaHelper;
    this.pcon = pcon;
  }

  public void run() {
    try {
      dbaHelper.forcedClose(pcon);
    } catch (Throwable e) {
      if (logger.isLoggable(JeusMessage_JDBC._307_LEVEL)) {
        logger.logp(JeusMessage_JDBC._307_LEVEL,
            "ConnectionTimer", "run", JeusMessage_JDBC._307, e);
      }
    }
  }
}
