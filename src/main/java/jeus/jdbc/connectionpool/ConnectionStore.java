/*
 * Keeps the physical connections of one pool. Idle connections sit in a queue. Every connection
 * the store knows, idle or lent out, has an entry in an identity map holding its generation, use
 * count, id and active flag. Callers borrow through getConnection: it takes an idle connection,
 * else grows the pool by a step, else waits or gives up. They hand connections back through
 * putToStore, which re-queues them or replaces them when they are stale or used up. The queue's
 * monitor guards the counters and statistics and is the condition that borrowers wait on. A timer
 * task periodically moves the size toward the minimum, and updateStore bumps the generation so
 * connections lent before a change are dropped on return.
 */
package jeus.jdbc.connectionpool;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.sql.PooledConnection;

import jeus.management.j2ee.JDBCDataSource;
import jeus.management.j2ee.statistics.BoundedRangeStatisticImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.Queue;
import jeus.util.TimerService;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public final class ConnectionStore {
  /**
   * Owning pool: supplies new physical connections, the export name, the create count, the working
   * and waiting flags, and the reconnect and waiting-thread statistics.
   */
  private final ConnectionPool poolMan;

  /**
   * Holds idle connections only; its monitor guards the store's state and is what getObject waits
   * on and putObject notifies.
   */
  private final Queue connectionQueue;

  /**
   * Keyed by reference identity, so each physical connection object has its own entry whatever its
   * equals does; wrapped with Collections.synchronizedMap so single calls are atomic without the
   * queue lock.
   */
  private final Map generationTable;

  private int minPoolSize, maxPoolSize;

  /**
   * Counts idle plus lent connections created by the store; compared with maxPoolSize before any
   * growth.
   */
  private int currentConnections;

  private int increaseStep;

  /**
   * Stamped into each new PooledConnectionInfo and bumped by clearForUpdate, so connections
   * created earlier fail the generation check in putObject.
   */
  private int generation;

  /**
   * Number of returns a connection may make before it is retired; zero or less means no limit.
   */
  private int maxUseCount;

  private long resizingPeriod;

  /**
   * Milliseconds getObject waits for a free connection; 0 (the default until set) makes
   * Object.wait block until notified.
   */
  private long waitingTime;

  /**
   * Set once by destroy; afterwards getObject throws and returned connections are closed instead
   * of queued.
   */
  private boolean destroyed;

  private String connectionIdPrefix;

  BoundedRangeStatisticImpl freePoolSize;

  BoundedRangeStatisticImpl poolSize;
  
  TimeStatisticImpl waitTime;
  
  CountStatisticImpl closeCount;

  private Timer resizingTimer = TimerService.getTimer();

  /**
   * Replaced on every period change, because a cancelled TimerTask cannot be scheduled again.
   */
  private StoreResizingTask resizingTask;

  /**
   * Compare-and-set guard that lets only one resizePool run at a time.
   */
  private final SynchronizedBoolean resizing;

  private static final JeusLogger logger = (JeusLogger) JeusLogger
      .getLogger("jeus.jdbc");

  /**
   * ConnectionStore constructor
   * 
   * @param man
   *          ConnectionPool instance
   * @param initMaxPoolSize
   *          the maximum pool size
   * @param initMaxUseCount
   *          the maximum use count of pooled connection
   * @param initMinPoolSize
   *          the minimum pool size
   * @param jdbcDataSource
   *          the JDBCResource of ConnectionPool
   */
  public ConnectionStore(ConnectionPool man, int initMaxPoolSize,
      int initMaxUseCount, int initMinPoolSize, JDBCDataSource jdbcDataSource) {
    poolMan = man;
    maxPoolSize = initMaxPoolSize;
    minPoolSize = initMinPoolSize;
    maxUseCount = initMaxUseCount;

    // With an export name of ds1 the prefix is "ds1-", and generateNewConnectionInfo appends the
    // create count to it.
    connectionIdPrefix = new StringBuffer().append(poolMan.getExportName())
        .append("-").toString();

    freePoolSize = new BoundedRangeStatisticImpl("FreePoolSize", "connection",
        "the number of free connections in the pool", maxPoolSize, 0);
    poolSize = new BoundedRangeStatisticImpl("PoolSize", "connection",
        "the size of the connection pool", maxPoolSize, minPoolSize);
    waitTime = new TimeStatisticImpl("WaitTime", "millisecond", 
        "the time spent waiting for a connection to be available");
    closeCount = new CountStatisticImpl("CloseCount", "connection", 
        "the number of connections closed");
    
    // Starts with no free connections; poolSize is preset to the minimum that initStore will
    // create.
    freePoolSize.set(0);
    poolSize.set(initMinPoolSize);
    // Statistics are exposed only when a data source management object is given.
    if (jdbcDataSource != null) {
      jdbcDataSource.setStatistic(poolSize);
      jdbcDataSource.setStatistic(freePoolSize);
      jdbcDataSource.setStatistic(waitTime);
      jdbcDataSource.setStatistic(closeCount);
    }

    // Create queue
    connectionQueue = new Queue(maxPoolSize);
    // Create identity map
    generationTable = Collections
        .synchronizedMap(new IdentityHashMap(maxPoolSize));
    // Create resizing flag
    resizing = new SynchronizedBoolean(false);
  }

  // Use under SYNCHRONIZED Block. Create in Store
  protected void initStore() throws SQLException {
    // Caller must hold the queue lock; creates minPoolSize idle connections one by one, and a
    // failure propagates while the ones already made stay queued.
    for (int i = 0; i < minPoolSize; ++i) {
      createPooledConnection(true, false);
    }
  }

  // use Under SYNCHRONIZED BLOCK.
  private boolean putObject(PooledConnection pcon) {
    // After destroy the connection is closed and counted, and true is returned so callers do not
    // try to replace it.
    if (destroyed) {
      try {
        closeCount.increase();
        pcon.close();
      } catch (Exception e) {
        // ignored
      }
      return true;
    }

    // check the valid number for a physical connection.
    PooledConnectionInfo info = (PooledConnectionInfo) generationTable.get(pcon);
    // Generation is checked before the use count, so a stale connection is refused without
    // touching its count; with useCount 3 and maxUseCount 3 the increment gives 4 and the
    // connection is refused.
    if (info != null) {
      if (maxUseCount > 0) {
        if (info.generation != generation) {
          return false;
        } else if (++info.useCount > maxUseCount) {
          return false;
        }
      } else if (info.generation != generation) {
        return false;
      }
    } else {
      // A connection with no entry is new to the store; it gets current-generation info and is
      // always accepted.
      info = generateNewConnectionInfo();

      generationTable.put(pcon, info);
    }

    changePooledConnectionInfoToIdle(pcon);

    if (logger.isLoggable(Level.FINEST)) {
      logger.log(Level.FINEST, new StringBuffer().append("put the physical connection ")
          .append(pcon).append("  - [").append(info.connectionId)
          .append("] to connection pool").toString());
    }

    // notify needs the queue monitor, which the caller must hold; it wakes one thread waiting in
    // getObject.
    connectionQueue.add(pcon);
    freePoolSize.increase();
    
    connectionQueue.notify();
    // A false return means the connection was not queued and the caller must discard it.
    return true;
  }

  // use Under SYNCHRONIZED BLOCK
  protected PooledConnection getObject() throws SQLException {
    long startTimeMillis = System.currentTimeMillis();
	// The clock starts before the destroyed check, so both a timeout and a successful wait are
	// included in waitTime.
	if (destroyed) {
      logger.logp(JeusMessage_JDBC._20_LEVEL, "ConnectionStore", "getPooledConnection",
          JeusMessage_JDBC._20);
      throw new JeusSQLException(JeusMessage_JDBC._20);
    }

    // A single timed wait: if the queue is still empty after waking, whether from timeout,
    // interrupt or another thread taking the connection, WaitTimeoutException is thrown. The
    // interrupt flag is restored rather than lost.
    if (connectionQueue.isEmpty()) {
      poolMan.waitingThreadCount.increase();
      try {
        // wait releases the queue monitor, so putObject can add a connection meanwhile; the caller
        // must hold that monitor.
        connectionQueue.wait(waitingTime);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } finally {
    	  poolMan.waitingThreadCount.decrease();
      }

      if (connectionQueue.isEmpty()) {
    	waitTime.addData(System.currentTimeMillis() - startTimeMillis);
        logger.logp(JeusMessage_JDBC._21_LEVEL, "ConnectionStore", "getPooledConnection",
            JeusMessage_JDBC._21);
        throw new WaitTimeoutException(JeusMessage_JDBC._21);
      }
    }

    // Free count is lowered before removal, matching putObject's increase after add.
    freePoolSize.decrease();
    
    PooledConnection pcon = (PooledConnection) connectionQueue.getFront();

    changePooledConnectionInfoToActive(pcon);

    waitTime.addData(System.currentTimeMillis() - startTimeMillis);
    return pcon;
  }

  // use under synchronized block
  protected PooledConnection nb_getObject() {
    // Non-blocking: returns null on an empty queue, which getConnection uses to decide whether to
    // grow.
    if (connectionQueue.isEmpty()) {
      return null;
    }
    
    freePoolSize.decrease();    
    PooledConnection pcon = (PooledConnection) connectionQueue.getFront();

    changePooledConnectionInfoToActive(pcon);
    if (logger.isLoggable(Level.FINEST)) {
      logger.log(
          Level.FINEST,
          new StringBuffer().append("get the physical connection  ").append(pcon)
              .append("- [").append( 
                  ((PooledConnectionInfo) generationTable.get(pcon)).connectionId)
              .append("] from connection pool").toString());
    }

    return pcon;
  }

  // use under synchronized block
  protected PooledConnection getConnection() throws SQLException {
    // Tries, in order: an idle connection, growth while below maxPoolSize, then waiting or null
    // once the pool is full.
    synchronized (connectionQueue) {
      // check pooled connection first
      PooledConnection con = nb_getObject();

      if (con != null) {
        return con;
      }

      // create if the current connections count is less than the maximum
      // size.
      if (currentConnections < maxPoolSize) {
        // Growth is refused with an exception when the pool is not in working state.
        if(poolMan.isWorking() == false) {
    	    logger.logp(JeusMessage_JDBC._14_LEVEL, "ConnectionPool", 
        	    		"innerGetPooledConnectionWithSizeup", JeusMessage_JDBC._14, 
        	    		poolMan.getExportName());
    	    throw new JeusSQLException(
    		    ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._14, 
    		    	    		poolMan.getExportName()));
        }
        
        // sizeUpStore queues step minus one idle connections and the next line creates the last
        // one for this caller; with step 5, max 10 and 8 current, one is queued and one returned,
        // two in total.
        sizeUpStore();
        con = createPooledConnection(false, false);

        return con;
      }

      // Full pool: blocks in getObject when the pool is in waiting mode, otherwise returns null at
      // once.
      return poolMan.isWaiting() ? getObject() : null;
    }
  }

  private void changePooledConnectionInfoToActive(PooledConnection pcon) {
    // pcon must already have an entry in generationTable, or this dereference fails.
    PooledConnectionInfo info = (PooledConnectionInfo) generationTable.get(pcon);

    info.isActive = true;
    info.stateChangedTime = System.currentTimeMillis();
  }

  private void changePooledConnectionInfoToIdle(PooledConnection pcon) {
    PooledConnectionInfo info = (PooledConnectionInfo) generationTable.get(pcon);

    // initialize the flag
    info.isActive = false;
    info.stateChangedTime = System.currentTimeMillis();
  }

  // use under synchronized block
  private void clearForUpdate() {
    synchronized (connectionQueue) {
      // Each idle connection is closed and uncounted; freePoolSize is reset afterwards because
      // discardPooledConnection does not touch it. The generation bump makes connections now lent
      // out be refused when returned.
      while (!connectionQueue.isEmpty()) {
        PooledConnection pcon = (PooledConnection) connectionQueue.getFront();
        discardPooledConnection(pcon);
      }

      freePoolSize.set(0);
      generation++;
    }
  }

  protected int size() {
    synchronized (connectionQueue) {
      return connectionQueue.size();
    }
  }

  // Connection is resized to setting step
  // So increaseStep must be greater than 0.
  // use under synchronized block
  protected void sizeUpStore() throws SQLException {
    synchronized (connectionQueue) {
      if (currentConnections < maxPoolSize) {
        // Capped at the room left below maxPoolSize; the loop creates one fewer because
        // getConnection creates the last connection itself.
        int increase = Math.min(increaseStep, maxPoolSize - currentConnections);

        for (int i = 0; i < increase - 1; i++) { 
          createPooledConnection(true, false);
        }
      }
    }
  }

  /**
   * Create a physical connection and put it to Store if required.
   * 
   * @param putObject
   *          put a created object to Store
   * @param reconnect
   *          reconnect case : connection check failed e.g.
   */
  protected PooledConnection createPooledConnection(boolean putObject,
      boolean reconnect) throws SQLException {
    synchronized (connectionQueue) {
      // A new physical connection from the pool; an SQLException propagates with no counter
      // changed.
      PooledConnection pcon = poolMan.getPooledConnection(null, null);

      // Queued path: the connection becomes idle and is counted, and null is returned since the
      // caller gets nothing to hold.
      if (putObject) {
        if (putObject(pcon)) {
          if (reconnect) {
            poolMan.reConnectCount.increase();
          }
          currentConnections++;
          poolSize.set(currentConnections);

          return null;
        } else {
          // discard this PooledConnection
          try {
            // Refused by putObject: closed and not counted in the pool size.
            closeCount.increase();
            pcon.close();
          } catch (Exception ignore) {
          }
          return null;
        }
      } else {
        // Direct path: registered as active and handed to the caller, who must later return it
        // through putToStore.
        generationTable.put(pcon, generateNewConnectionInfo());
        changePooledConnectionInfoToActive(pcon);
        if (reconnect) {
          poolMan.reConnectCount.increase();
        }
        currentConnections++;
        poolSize.increase();
        return pcon;
      }
    }
  }

  /**
   * Create a new PooledConnectionInfo.
   */
  private PooledConnectionInfo generateNewConnectionInfo() {
    PooledConnectionInfo newInfo = new PooledConnectionInfo(generation);

    newInfo.connectionId = new StringBuffer().append(connectionIdPrefix)
        .append(poolMan.getCreateCount()).toString();

    return newInfo;
  }

  // use under synchronized block
  protected void destroy() {
    synchronized (connectionQueue) {
      // Stops periodic resizing before closing connections.
      if (resizingTask != null) {
        resizingTask.cancel();
      }

      Object[] connections = connectionQueue.getAll();
      // getAll gives null for an empty queue.
      if (connections == null) // an empty queue
        connections = new Object[0];

      // Only idle connections are closed here; lent ones are closed when returned, through
      // putObject's destroyed branch.
      for (int i = 0; i < connections.length; i++) {
        PooledConnection connection = (PooledConnection) connections[i];
        try {
          connection.close();
        } catch (SQLException ignore) {
        }
      }

      generationTable.clear();
      freePoolSize.set(0);
      closeCount.increase(connections.length);

      destroyed = true;

      // Wakes every thread blocked in getObject so none keeps waiting on a destroyed store.
      connectionQueue.notifyAll();
    }
  }

  protected CPInfo getCPInfo() {
    CPInfo info = new CPInfo();

    info.setMin(minPoolSize);
    info.setMax(maxPoolSize);
    info.setStep(increaseStep);
    info.setSize(currentConnections);
    // Idle is the queue length; size is every connection counted by the store.
    info.setIdle(connectionQueue.size());
    info.setResizingPeriod(resizingPeriod);

    return info;
  }

  // put PooledConnection to Store
  protected void putToStore(PooledConnection con) {
    synchronized (connectionQueue) {
      // A refused connection is uncounted and replaced by a fresh idle one; if creating it fails,
      // the pool stays one short until a later resize.
      if (putObject(con)) {
        return;
      } else {
        discardPooledConnection(con);

        try {
          createPooledConnection(true, false);
        } catch (SQLException ex) {
          if (logger.isLoggable(JeusMessage_JDBC._334_LEVEL)) {
            logger
                .log(
                    JeusMessage_JDBC._334_LEVEL,
                    "Could not replace a connection. (it might be replaced at the next resizing job)");
          }
        }
      }
    }
  }

  /**
   * Update the store by changing parameters
   * 
   * @param properties
   *          : key and value pairs
   * @param exportName
   *          : the export name of the pool
   * @throws ConnectionPoolException
   * @throws java.sql.SQLException
   */
  protected void updateStore(Hashtable properties, String exportName)
      throws ConnectionPoolException, SQLException {
    synchronized (connectionQueue) {
      // Sizes are parsed and checked only when a size key is present; the clear and refill below
      // run in every case.
      if (properties.containsKey("PoolMin")
          || properties.containsKey("PoolMax")
          || properties.containsKey("PoolStep")) {
        // Snapshot used to roll back all three values if any check fails.
        int currMin = minPoolSize;
        int currMax = maxPoolSize;
        int currStep = increaseStep;

        String num;
        try { // Test parameter
          num = (String) properties.get("PoolMin");
          // An absent or empty value keeps the current setting.
          if (num != null && !num.equals("")) {
            minPoolSize = Integer.parseInt(num); // may throw
                                                  // NumberFormatException
          }

          num = (String) properties.get("PoolMax");
          if (num != null && !num.equals("")) {
            maxPoolSize = Integer.parseInt(num); // may throw
                                                  // NumberFormatException
          }

          num = (String) properties.get("PoolStep");
          if (num != null && !num.equals("")) {
            increaseStep = Integer.parseInt(num);
              // may throw NumberFormatException
          }

          // TEST
          if (minPoolSize < 0) {
            throw new ConnectionPoolException(
                JeusMessage_JDBC._47, new String[] { exportName,
                    Integer.toString(minPoolSize) });
          }
          if (maxPoolSize <= 0 || minPoolSize > maxPoolSize) {
            throw new ConnectionPoolException(
            		JeusMessage_JDBC._48, new String[] { exportName,
                    Integer.toString(maxPoolSize) });
          }
          if (increaseStep == 0) {
            if (maxPoolSize != minPoolSize) {
              throw new ConnectionPoolException(
              		JeusMessage_JDBC._56, new String[] { exportName,
                      Integer.toString(increaseStep) });
            }
          } else if (increaseStep < 1 || increaseStep > maxPoolSize) {
            throw new ConnectionPoolException(
            		JeusMessage_JDBC._49, new String[] { exportName,
                    Integer.toString(increaseStep) });
          }
        } catch (ConnectionPoolException ex) {
          // set the original values.
          minPoolSize = currMin;
          maxPoolSize = currMax;
          increaseStep = currStep;

          if (logger.isLoggable(JeusMessage_JDBC._334_LEVEL)) {
            logger
                .logp(
                		JeusMessage_JDBC._334_LEVEL,
                    "ConnectionPool",
                    "update",
                    JeusMessage_JDBC._334, 
                    new String[] {
                    Integer.toString(currMin),
                    Integer.toString(currMax),
                    Integer.toString(currStep)});
          }

          throw ex;
        } catch (NumberFormatException ex) {
          // set the original values.
          minPoolSize = currMin;
          maxPoolSize = currMax;
          increaseStep = currStep;

          throw ex;
        }
      }

      // Closes the idle connections and creates minPoolSize new ones under the new settings.
      clearForUpdate();
      initStore();
    }
  }

  // Grows or shrinks the pool toward the minimum size; skipped if a resize is already running
  protected void resizePool() {
    // Returns at once if another resize is already running.
    if (!resizing.commit(false, true)) {
      return;
    }
    
    synchronized (connectionQueue) {
      if (currentConnections < minPoolSize) {
        addMoreConnections();
      } else {
        removeSomeConnections();
      }

      // Wakes any waiting borrowers when idle connections are available after the resize.
      if (connectionQueue.size() > 0) {
        connectionQueue.notifyAll();
      }
    }
    
    // Cleared so the next scheduled run can proceed.
    resizing.set(false);
  }

  private void addMoreConnections() {
    // The shortfall below the minimum; with min 5 and 3 current, two connections are requested.
    int margin = minPoolSize - currentConnections;

    if (margin > 0) {
      currentConnections += tryGrowUp(margin);
    }

    poolSize.set(currentConnections);
  }

  private void removeSomeConnections() {
    // With 10 current, min 4 and 3 idle, the margin is 6, tryShrink closes the 3 idle ones, and
    // the count becomes 7.
    int margin = currentConnections - minPoolSize;

    if (margin > 0) {
      currentConnections -= tryShrink(margin);
    }

    poolSize.set(currentConnections);
  }

  private int tryGrowUp(int target) {
    // Does nothing after destroy.
    if (destroyed) {
      return 0;
    }

    synchronized (connectionQueue) {
      int grown = 0;

      // Stops at the first failure and returns how many were created before it.
      while (grown < target) {
        try {
          createPooledConnection(true, false);
          grown++;
        } catch (SQLException ex) {
          logger
              .log(Level.SEVERE, "fail to add connections to the connection pool");
          break;
        }
      }

      return grown;
    }
  }

  private int tryShrink(int target) {
    if (destroyed) {
      return 0;
    }

    synchronized (connectionQueue) {
      int reduced;
      
      // Only idle connections can be removed; lent ones are left alone.
      if (connectionQueue.size() > target) {
        reduced = target;
      } else {
        reduced = connectionQueue.size();
      }

      for (int index = 0; index < reduced; index++) {
        PooledConnection con = (PooledConnection) connectionQueue.getFront();

        // Each removed connection leaves the free count and the map, and close errors are ignored;
        // currentConnections is not changed here, the caller subtracts the returned count.
        freePoolSize.decrease();
        generationTable.remove(con);
        
        closeCount.increase();
        try {
          con.close();
        } catch (Throwable ignore) {
          // discard
        }
      }

      return reduced;
    }
  }

  /**
   * Set the step of connection pool.
   * 
   * @param step
   *          the value for the step
   */
  protected void setStep(int step) {
    increaseStep = step;
  }

  /**
   * To change the resizing period if and only if a new value is different from
   * the previous one.
   * 
   * @param period
   *          the period for resizing indicated with millisecond unit.
   */
  protected void setResizingPeriod(long period) {
    // Setting the same period again is a no-op, so the running schedule is kept.
    if (period != resizingPeriod) {
      resizingPeriod = period;

      if (resizingTask != null) {
        resizingTask.cancel();
      }

      resizingTask = new StoreResizingTask();

      // A period of zero or less leaves the new task unscheduled, so resizing stops.
      if (resizingPeriod > 0) {
        resizingTimer.schedule(resizingTask, resizingPeriod, resizingPeriod);
      }
    }
  }

  /**
   * Set the waiting time.
   * 
   * @param wtime
   *          the waiting time
   */
  protected void setWaitingTime(long wtime) {
    waitingTime = wtime;
  }

  /**
   * Get the WaitingTime.
   * 
   * @return long the waiting time
   */
  protected long getWaitingTime() {
    return waitingTime;
  }

  /**
   * Discard the instance.
   */
  protected void discardPooledConnection(PooledConnection pcon) {
    // Close errors are ignored; the finally block still lowers the counts and drops the map entry.
    // It does not touch the queue or freePoolSize, so the connection must already be out of the
    // queue and callers adjust the free count themselves.
    try {
      // discard this PooledConnection
      pcon.close();
    } catch (Throwable ignore) {
    } finally {
      synchronized (connectionQueue) {
        currentConnections--;        
        poolSize.decrease();
        
        generationTable.remove(pcon);
      }
    }
  }

  /**
   * return the array of PooledConnectionInfo.
   */
  public PooledConnectionInfo[] getPooledConnectionInfoArray() {
    // Snapshot of every known connection's info, idle or lent; toArray on the synchronized view is
    // a single atomic call.
    Object[] tmpArray = generationTable.values().toArray();
    PooledConnectionInfo[] infoArray = new PooledConnectionInfo[tmpArray.length];

    for (int i = 0; i < tmpArray.length; i++) {
      infoArray[i] = (PooledConnectionInfo) tmpArray[i];
    }

    return infoArray;
  }

  /**
   * Check all connections of this store whether they are valid or not. If not,
   * new connection is established and replaced.
   */
  public void checkAllConnection(String queryString) {
    // A new checker per call, using the given query.
    DefaultConnectionChecker checker = new DefaultConnectionChecker();
    checker.setQueryString(queryString);

    synchronized (connectionQueue) {
      // Rotates the queue: each pass takes the front connection, checks it and adds it back; the
      // bound is re-read on each pass.
      for (int i = 0; i < connectionQueue.size(); i++) {
        PooledConnection pcon = (PooledConnection) connectionQueue.getFront();
        
        try {
          checker.checkConnection(pcon.getConnection());
          connectionQueue.add(pcon);
          // Nulled so the finally block does not put the connection back a second time.
          pcon = null;
        } catch (SQLException e) {
          // The failed connection left the queue for good, so the free count drops.
          freePoolSize.decrease();
          if (logger.isLoggable(JeusMessage_JDBC._340_LEVEL)) {
            logger.logp(JeusMessage_JDBC._340_LEVEL,
                "ConnectionPool", "checkConnection",
                JeusMessage_JDBC._340);
          }
          // the connection that failed the check is closed and uncounted first
          discardPooledConnection(pcon);
          pcon = null;
          try {
            // The replacement is created active and counted as a reconnect; on failure pcon stays
            // null and nothing is returned to the queue.
            pcon = createPooledConnection(false, true);                    
          } catch (SQLException ex) {
            if (logger.isLoggable(JeusMessage_JDBC._341_LEVEL)) {
              logger.logp(JeusMessage_JDBC._341_LEVEL,
                  "ConnectionPool", "checkConnection",
                  JeusMessage_JDBC._341);
            }
          }
        } finally {
        	if (pcon != null) {
        	  // The replacement enters the queue through putToStore, which re-takes the already
        	  // held queue lock.
        	  putToStore(pcon);
        	}
        }
      }
    }
  }

  /**
   * Inner class for job which resizes the connection pool periodically.
   */
  private class StoreResizingTask extends TimerTask {
    public void run() {
      try {
        // Every throwable is caught because an uncaught exception would end the shared
        // java.util.Timer thread.
        resizePool();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }
}
