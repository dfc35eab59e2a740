/*
 * Caches the database session id of each pooled connection and can schedule a per-connection timer
 * after which that session may be closed through a separate DBA data source.
 * scheduleConnectionTimer looks up and caches the session id, then registers and schedules a
 * ConnectionTimer unless dbaTO is -1. removeConnectionTimer cancels a pending timer. forcedClose
 * cancels the timer, drops the cached id and closes the session through DBAConnection.
 * alreadyKilled turns true once the id is gone. dbaDelegator is set only by setDBADelegate.
 */
package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Timer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import jeus.util.TimerService;
import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class ConnectionPoolDBAHelper {

  /**
   * Keyed by reference identity of the PooledConnection rather than equals, and synchronized per
   * call. Its initial size comes from max.
   */
  private Map sessionIds;
  /**
   * Guards the check-then-insert in getSessionId and the removals, so a lookup and a removal
   * cannot interleave.
   */
  private final Object sessionSync = new Object();

  private DBConstants dbConstants;
  private Timer timer = TimerService.getTimer();
  private DataSource dbaDelegator;
  /**
   * Timer delay in milliseconds; -1 means no timers are scheduled.
   */
  private int dbaTO;

  private ConcurrentHashMap connTimerList = new ConcurrentHashMap();

  private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");

  public ConnectionPoolDBAHelper(int max, String driverVendorName, int dbaTO) {
    sessionIds = Collections.synchronizedMap(new IdentityHashMap(max));
    dbConstants = new DBConstants(driverVendorName);
    this.dbaTO = dbaTO;
  }

  /**
   * Double-checked lookup: an unlocked read first, then a recheck under sessionSync, so concurrent
   * callers run the session-id query only once per pooled connection. If the query returns no row
   * the id stays null and is cached as null.
   */
  private String getSessionId(PooledConnection key, Connection con) throws SQLException {
    String sid = (String) sessionIds.get(key);
    if (sid == null) {
      synchronized (sessionSync) {
        sid = (String) sessionIds.get(key);
        if (sid == null) {
          Statement stmt = con.createStatement();
          try {
            ResultSet rs = stmt.executeQuery(dbConstants.GET_SESSION_ID_SQL);
            if (rs.next()) sid = rs.getString(1);
          } finally {
            stmt.close();
          }
          if (ConnectionPool.logger.isLoggable(JeusMessage_JDBC._325_LEVEL)) {
            ConnectionPool.logger.log(JeusMessage_JDBC._325_LEVEL, JeusMessage_JDBC._325, sid);
          }
          sessionIds.put(key, sid);
        }
      }
    } else {
      if (ConnectionPool.logger.isLoggable(JeusMessage_JDBC._326_LEVEL)) {
        ConnectionPool.logger.log(JeusMessage_JDBC._326_LEVEL, JeusMessage_JDBC._326, sid);
      }
    }
    return sid;
  }

  public void removeSession(PooledConnection con) {
    synchronized (sessionSync) {
      sessionIds.remove(con);
    }
  }

  /**
   * When timers are enabled, the delegate name must be non-empty and differ from this pool's
   * export name, otherwise a RuntimeException is thrown. A dbaTO of -1 skips the lookup.
   */
  protected void setDBADelegate(Reference ref, Hashtable env, int dbaTO, String exportName,
                                String dbaDele) throws NamingException {
    this.dbaTO = dbaTO;
    if (dbaTO != -1) {
      if (dbaDele.equals("") || dbaDele.equals(exportName))
        throw new RuntimeException();

      dbaDelegator = (DataSource) new InitialContext(env).lookup(dbaDele);
    }
  }

  protected void scheduleConnectionTimer(Connection con, PooledConnection pCon, Connection vcon)
      throws SQLException {
    String sid;

    // The query runs on vcon when one is given, and the id is cached under pCon in both cases.
    if (vcon != null) sid = getSessionId(pCon, vcon);
    else sid = getSessionId(pCon, con);

    // The session id is still fetched and cached when timers are disabled.
    if (dbaTO == -1 || sid == null) {
      return;
    }

    ConnectionTimer connTimer = new ConnectionTimer(pCon, this);

    connTimerList.put(pCon, connTimer);
    // Fires once, dbaTO milliseconds from now.
    timer.schedule(connTimer, dbaTO);
  }

  protected void removeConnectionTimer(PooledConnection con) {
    if (dbaTO < 0) {
      return;
    }

    // Removing the entry before cancelling means a later call for the same connection finds
    // nothing.
    ConnectionTimer connT = (ConnectionTimer) connTimerList.remove(con);
    if (connT != null) connT.cancel();
  }

  /**
   * Synchronized on the helper, so concurrent forced closes run one at a time. The session is
   * closed only when a cached id was present, so a second call for the same connection closes
   * nothing.
   */
  public synchronized void forcedClose(PooledConnection con) throws SQLException {
    ConnectionTimer timer = (ConnectionTimer) connTimerList.remove(con);
    if (timer != null) timer.cancel();

    String sessionID = (String) sessionIds.remove(con);
    if (sessionID != null) {
      DBAConnection dbaCon = new DBAConnection(dbConstants, sessionID, dbaDelegator);
      dbaCon.forcedClose();

      if (logger.isLoggable(JeusMessage_JDBC._221_LEVEL)) {
        logger.log(JeusMessage_JDBC._221_LEVEL, JeusMessage_JDBC._221, sessionID);
      }
    }
  }

  /**
   * True after forcedClose or removeSession, and also for a connection whose id was never cached.
   */
  public boolean alreadyKilled(PooledConnection con) {
    synchronized (sessionSync) {
      return !sessionIds.containsKey(con);
    }
  }
}
