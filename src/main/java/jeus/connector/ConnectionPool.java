/*
 * Keeps a fixed-size array of managed connection handlers for one factory and request-info pair,
 * with a BitSet marking which slots hold a pooled, free connection. A returned connection is first
 * offered to a waiting caller through the waiter queue and otherwise marked pooled; a handler
 * without a slot is first placed in an empty one by registerToCavity. Callers take a connection
 * either without blocking through getConnectionHandler or by waiting through
 * forcedGetConnectionHandler, and each candidate is claimed with checkoutConnection and then
 * matched by the factory. size counts pooled connections, and age grows every time a pooled bit is
 * set, so scans can restart. Housekeeping passes shrink idle pooled connections and dissociate or
 * invalidate active ones.
 */
package jeus.connector;

import java.util.BitSet;
import java.util.logging.Level;

import javax.resource.NotSupportedException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;

final class ConnectionPool {
  private final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.connector");

  private final ManagedConnectionPool mcp;
  private final ConnectionPoolInfo poolInfo;
  /**
   * Slot array indexed like pooledBits; a handler's own index field names its slot, and a null
   * entry is an empty slot that registerToCavity may fill.
   */
  private final ManagedConnectionHandler[] handlers;
  private final ConnectionWaiterQueue waiterQueue;
  /**
   * A set bit means the handler in that slot is pooled and free to be claimed; checkoutConnection
   * clears it under the handler's lock, while slots of active handlers and empty slots keep the
   * bit clear.
   */
  private volatile BitSet pooledBits;
  private final String identity;

  private final int max; // maximum size same for bits and wait queue

  /**
   * Number of pooled connections, changed through increaseSize and decreaseSize; a connection
   * handed straight to a waiter is not counted here.
   */
  private int size;
  /**
   * Bumped whenever a slot is marked pooled, so a ticket that remembers an older age rescans from
   * slot zero in nextPooledBit.
   */
  private int age;

  /**
   * reqInfo must be non-null because its hash code forms the second half of the identity; for
   * example a factory hash 17 and a request hash 42 give "17:42".
   */
  public ConnectionPool(ManagedConnectionPool mcp, Object reqInfo) {
    this.mcp = mcp;
    this.poolInfo = mcp.getPoolInfo();

    max = mcp.getPoolInfo().getMax();
    // BitSet(max) only pre-sizes the set; the length of the handlers array is what bounds the slot
    // scans below.
    pooledBits = new BitSet(max);
    handlers = new ManagedConnectionHandler[max];
    waiterQueue = new ConnectionWaiterQueue(this);
    identity =
      new StringBuffer()
        .append(mcp.getManagedConnectionFactory().hashCode())
        .append(":")
        .append(reqInfo.hashCode())
        .toString();
    
    if (logger.isLoggable(JeusMessage_JCA0._1001_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1001_LEVEL, "ConnectionPool", "<init>", JeusMessage_JCA0._1001,
                  identity);
    }
  }

  /**
   * Marks the handler pooled and puts it back: a negative index means it has no slot yet, so it
   * goes through addToCavity, whose false result means the pool was full and the handler was
   * invalidated. A handler that already has a slot reports true, whether it was handed to a waiter
   * or pooled.
   */
  public boolean returnConnection(ManagedConnectionHandler mch) {
    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("----[ConnectionPool/returnConnection] return connection ")
                   .append(mch.getIdentity())
                   .toString());

    mch.setPooled();

    if (logger.isLoggable(JeusMessage_JCA0._1002_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1002_LEVEL, "ConnectionPool", "returnConnection",
                  JeusMessage_JCA0._1002, mch.getIdentity());
    }

    int index = mch.index;

    if (index < 0) {
      return addToCavity(mch);
    } else {
      returnConnection(index);
    }

    return true;
  }

  /**
   * Counts one more pooled connection, in the free-connection statistic too, and also bumps age
   * because a slot has just become claimable.
   */
  private synchronized void increaseSize() {
    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("************ INCREASE (CURRNET : ")
                   .append(size)
                   .append(") **************").toString());

    size++;
    age++;
    mcp.getPoolStats().getFreeConnections().increase();
  }

  /**
   * Counterpart of increaseSize, run when a pooled connection leaves the pool by being activated
   * or removed; age is left alone since no bit is set.
   */
  private synchronized void decreaseSize() {
    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("************ DECREASE (CURRNET : ")
                   .append(size)
                   .append(") **************").toString());

    mcp.getPoolStats().getFreeConnections().decrease();
    size--;
  }
  
  /**
   * Used when a slot is marked pooled again without changing size, such as after a claimed handler
   * fails matching or a handed slot is set before claiming.
   */
  private synchronized void increaseAge() {
    age++;
  }
  
  public int size() {
    return size;
  }

  /**
   * Blocking acquisition: the ticket carries the request info, subject, current age, time limit
   * and retry count, and the loop keeps trying slots until the ticket reports expiry, then throws
   * ConnectionWaitTimeoutException.
   */
  ManagedConnectionHandler forcedGetConnectionHandler(long time,
      int count, ConnectionRequestInfo cri, Subject subject)
        throws ConnectionWaitTimeoutException, MaximumWaitingQueueException {
    if(logger.isLoggable(JeusMessage_JCA0._1003_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1003_LEVEL, "ConnectionPool", "getConnection",
                   JeusMessage_JCA0._1003, new Object[]{String.valueOf(time), String.valueOf(count)});
    }

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("----[ConnectionPool/getConnection] blocking ")
                   .append(time)
                   .append(" msec ")
                   .append(count)
                   .append(" count")
                   .toString());

    ConnectionPoolTicket ticket =
      new ConnectionPoolTicket(cri, subject, age, time, count);

    // Starts with the first pooled slot the ticket accepts, or -1 when there is none, which sends
    // the loop to the waiter queue.
    int index = nextPooledBit(0, ticket);

    while(!ticket.isExpired()) {
      if(logger.isLoggable(JeusMessage_JCA0._1004_LEVEL)) {
        logger.logp(JeusMessage_JCA0._1004_LEVEL, "ConnectionPool", "getConnection",
                     JeusMessage_JCA0._1004, new Object[]{String.valueOf(ticket.getRemainingTime()),
                                          String.valueOf(ticket.getRemainingCount())});
      }

      if(index < 0) {
        // no pooled connection is acceptable, so wait for one to be handed over
        index = waiterQueue.waitAndGetIndexFor(ticket);
        // The handed-over slot is marked pooled so that checkoutConnection inside
        // getRecommendedConnectionHandler can claim it like any other pooled slot; age grows
        // because a bit was set.
        pooledBits.set(index);
        increaseAge();
      }

      ManagedConnectionHandler mch = getRecommendedConnectionHandler(index, ticket);
      if(mch != null) {
        if (logger.isLoggable(JeusLevel.DEV))
          logger.dev(new StringBuffer()
                       .append("*****return managed connection handler ")
                       .append(mch.getIdentity())
                       .toString());

        mch.setActivated();

        // A handed connection skipped increaseSize in returnConnection(index), so decrementing it
        // here would undercount; only a connection taken from the pool reduces size.
        if(!ticket.isHanded()) decreaseSize();

        return mch;
      } else {
        // After a failed claim or match the scan moves past this slot, but nextPooledBit restarts
        // at zero if age has changed meanwhile.
        index = nextPooledBit(index + 1, ticket);
      }
    }

    if(logger.isLoggable(JeusMessage_JCA0._1012_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1012_LEVEL, "ConnectionPool", "getConnection",
                   JeusMessage_JCA0._1012);
    }

    throw new ConnectionWaitTimeoutException();
  }

  /**
   * Claims the slot and, unless matching is skipped by the ticket or the pool settings, asks the
   * factory to match it. Returns null when the slot was already taken or the match fails, in the
   * latter case after putting the slot back.
   */
  private ManagedConnectionHandler getRecommendedConnectionHandler(int index,
      ConnectionPoolTicket ticket) {
    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("----[ConnectionPool/getConnection] recommended ")
                   .append(index)
                   .toString());

    if(logger.isLoggable(JeusMessage_JCA0._1009_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1009_LEVEL, "ConnectionPool", "getConnection",
                   JeusMessage_JCA0._1009, String.valueOf(index));
    }

    if(checkoutConnection(index)) {
      ManagedConnectionHandler mch = handlers[index];
      // 사용할 수 있는 커넥션에 대해서 matching 수행

      if(ticket.isSkipMatch() || poolInfo.isSkipMatching()) return mch;

      if(logger.isLoggable(JeusMessage_JCA0._1010_LEVEL)) {
        logger.logp(JeusMessage_JCA0._1010_LEVEL, "ConnectionPool", "getConnection",
                     JeusMessage_JCA0._1010, mch.getIdentity());
      }

      // The ticket itself is the candidate set passed to matchManagedConnections, so the real
      // connection is added to it before matching.
      ticket.add(mch.getRealConnection());

      if (matchConnection(ticket)) {
        if(logger.isLoggable(JeusLevel.DEV))
          logger.dev(new StringBuffer()
                       .append("**** connection matched")
                       .append(ticket.getNumOfFailed() == 0 ? "" :
                               (new StringBuffer().append(" after ").append(ticket.getNumOfFailed()).toString()))
                       .append(" failure(s)").toString());
        return mch;
      }

      if (logger.isLoggable(JeusMessage_JCA0._1011_LEVEL)) {
        logger.logp(JeusMessage_JCA0._1011_LEVEL, "ConnectionPool",
                     "getConnection", JeusMessage_JCA0._1011,
                     mch.getIdentity());
      }

      // The failed index is recorded on the ticket, whose isAcceptable is what nextPooledBit
      // consults when choosing slots.
      ticket.matchFailed(index);

      // handed 상태라면, handed 상태를 풀고 returnConnection 하고,
      // 아니면 바로 반납한다.

      if(ticket.isHanded()) {
        ticket.setHanded(false);
        // returnConnection(index) either hands the slot on to another waiter or pools it and
        // counts it in size, since a handed connection had not been counted.
        returnConnection(index);
      } else {
        // A connection claimed from the pool was not subtracted from size by the claim, so only
        // its bit is restored and age bumped.
        pooledBits.set(index);
        increaseAge();
      }
    }

    return null;
  }

  /**
   * Returns the first set bit at or after index that the ticket accepts, or -1. If age differs
   * from the ticket's, a slot may have been pooled behind the current position, so the scan
   * restarts at zero and the ticket takes the new age; for example, scanning from 5 with ticket
   * age 3 while age is 4 starts again from 0.
   */
  private int nextPooledBit(int index, ConnectionPoolTicket ticket) {
    if(ticket.getAge() != age) {
      ticket.setAge(age);
      index = 0;
    }

    index = pooledBits.nextSetBit(index);

    while(index != -1) {
      if(ticket.isAcceptable(index)) {
        if(logger.isLoggable(JeusMessage_JCA0._1016_LEVEL)) {
          logger.logp(JeusMessage_JCA0._1016_LEVEL, "ConnectionPool",
                       "getValidIndex", JeusMessage_JCA0._1016,
                       String.valueOf(index));
        }
        return index;
      }
      index = pooledBits.nextSetBit(index + 1);
    }

    if(logger.isLoggable(JeusMessage_JCA0._1015_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1015_LEVEL, "ConnectionPool", "getValidIndex",
                   JeusMessage_JCA0._1015);
    }

    return -1;
  }

  // pool된 상태인지 check하고, 아니면 false, 맞으면 pooled bit를 지우고 true를 반환함

  private boolean checkoutConnection(int index) {
    if(logger.isLoggable(JeusMessage_JCA0._1017_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1017_LEVEL, "ConnectionPool",
                   "checkoutConnection", JeusMessage_JCA0._1017,
                   String.valueOf(index));
    }

    // Locking on the handler makes the test and clear of the bit one step for claimers and
    // housekeeping passes that lock the same handler, so two threads cannot both claim one slot;
    // an empty slot is not claimed.
    ManagedConnectionHandler mch = handlers[index];

    if(mch != null) {
      synchronized(mch) {
        if(pooledBits.get(index)) {
          pooledBits.clear(index);

          if(logger.isLoggable(JeusMessage_JCA0._1019_LEVEL)) {
            logger.logp(JeusMessage_JCA0._1019_LEVEL, "ConnectionPool",
                         "checkoutConnection", JeusMessage_JCA0._1019,
                         String.valueOf(index));
          }

          return true;
        } else {
          if(logger.isLoggable(JeusMessage_JCA0._1018_LEVEL)) {
            logger.logp(JeusMessage_JCA0._1018_LEVEL, "ConnectionPool",
                         "checkoutConnection", JeusMessage_JCA0._1018,
                         mch.getIdentity());
          }

          return false;
        }
      }
    }
    if(logger.isLoggable(JeusMessage_JCA0._1020_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1020_LEVEL, "ConnectionPool",
                   "checkoutConnection", JeusMessage_JCA0._1020,
                   String.valueOf(index));
    }
    
    return false;
  }

  /**
   * Asks the factory to match the ticket's candidates, and any non-null result is a success. A
   * NotSupportedException turns off reauthentication support in the pool settings and, like any
   * other throwable, ends as a failure counted in the match-fail statistic.
   */
  private boolean matchConnection(ConnectionPoolTicket ticket) {
    if (logger.isLoggable(JeusMessage_JCA0._1032_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1032_LEVEL, "ConnectionPool",
                   "matchConnection", JeusMessage_JCA0._1032);
    }
    
    try {
      if(mcp.getManagedConnectionFactory().matchManagedConnections(
           ticket, ticket.getSubject(), ticket.getConnectionRequestInfo()
         ) != null) {
        if (logger.isLoggable(JeusMessage_JCA0._1033_LEVEL)) {
          logger.logp(JeusMessage_JCA0._1033_LEVEL, "ConnectionPool",
                       "matchConnection", JeusMessage_JCA0._1033);
        }

        mcp.getPoolStats().getMatchSuccessCount().increase();
        return true;
      }
    } catch(NotSupportedException e) {
      // reauth를 지원하지 않음
      poolInfo.setReauthenticationSupport(false);
      // falls through...
    } catch(Throwable t) {
      // any other error is logged with its cause and treated as a match failure
      logger.log(Level.WARNING, new StringBuffer()
                   .append("matchManagedConnections failed in connection pool ")
                   .append(identity)
                   .toString(), t);
    }

    if (logger.isLoggable(JeusMessage_JCA0._1034_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1034_LEVEL, "ConnectionPool",
                   "matchConnection", JeusMessage_JCA0._1034);
    }

    mcp.getPoolStats().getMatchFailCount().increase();
    return false;
  }

  // 매치가 되는 connection에 대해서만  handler 를 반환함

  ManagedConnectionHandler getConnectionHandler(ConnectionRequestInfo cri,
      Subject subj) {
    if(logger.isLoggable(JeusMessage_JCA0._1035_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1035_LEVEL, "ConnectionPool", "getConnection",
                   JeusMessage_JCA0._1035);
    }

    // iterate over bit sets

    int index = pooledBits.nextSetBit(0);

    // Non-blocking pass over pooled slots: each is claimed, matched, and either returned activated
    // with size reduced, or put back with age bumped; null means no pooled handler was accepted.
    while(index >= 0 && index < handlers.length) {
      // might not be matchable... continue

      if(checkoutConnection(index)) {
        if(logger.isLoggable(JeusMessage_JCA0._1036_LEVEL)) {
          logger.logp(JeusMessage_JCA0._1036_LEVEL, "ConnectionPool",
                       "getConnection", JeusMessage_JCA0._1036,
                       String.valueOf(index));
        }

        ManagedConnectionHandler mch = handlers[index];

        if(logger.isLoggable(JeusMessage_JCA0._1037_LEVEL)) {
          if (!poolInfo.isSkipMatching())
            logger.logp(JeusMessage_JCA0._1037_LEVEL, "ConnectionPool", "getConnection",
                         JeusMessage_JCA0._1037, mch.getIdentity());
        }

        // A new ticket holds just this one candidate for the factory match.
        ConnectionPoolTicket ticket = new ConnectionPoolTicket(cri, subj);
        ticket.add(mch.getRealConnection());

        if(poolInfo.isSkipMatching() || matchConnection(ticket)) {
          if (logger.isLoggable(JeusLevel.DEV))
            logger.dev("----[ConnectionPool/getConnection] accepted");

          if(logger.isLoggable(JeusMessage_JCA0._1038_LEVEL)) {
            logger.logp(JeusMessage_JCA0._1038_LEVEL, "ConnectionPool", "getConnection",
                         JeusMessage_JCA0._1038, mch.getIdentity());
          }

          mch.setActivated();
          decreaseSize();
          
          return mch;
        }
        
        if(logger.isLoggable(JeusLevel.DEV))
          logger.dev("----[ConnectionPool/getConnection] refused");
        
        if(logger.isLoggable(JeusMessage_JCA0._1039_LEVEL)) {
          logger.logp(JeusMessage_JCA0._1039_LEVEL, "ConnectionPool", "getConnection",
                       JeusMessage_JCA0._1039, mch.getIdentity());
        }

        // The rejected handler was claimed from the pool without touching size, so restoring its
        // bit and bumping age is enough.
        pooledBits.set(index);
        increaseAge();
      }
      index = pooledBits.nextSetBit(index + 1);
    }

    return null;
  }

  /**
   * inUse tells whether the handler was active; size is lowered only for a pooled one. The slot
   * entry is cleared and the pool-wide mapping is dropped through mcp.
   */
  void removeConnection(boolean inUse, ManagedConnectionHandler mch) {
    if(logger.isLoggable(JeusMessage_JCA1._1663_LEVEL)) {
      logger.logp(JeusMessage_JCA1._1663_LEVEL, "ManagedConnectionPool",
                   "removeConnection", JeusMessage_JCA1._1663, new Object[]{
                                       mch.getIdentity(), getIdentity()});
    }

    int index = mch.index;

    // A negative index means the handler was never placed in a slot, so the array is left
    // untouched.
    if(index >= 0) handlers[index] = null;
    // only a pooled (not in use) connection is counted in size
    if(!inUse) decreaseSize();

    mcp.clearMapping(mch);

    if(logger.isLoggable(JeusMessage_JCA0._1040_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1040_LEVEL, "ConnectionPool",
                   "removeConnection", JeusMessage_JCA0._1040,
                   mch.getIdentity());
    }
  }

  // 추가하려는 connection이 이전에 pool되지 않았던 connection이어야 함

  boolean addToCavity(ManagedConnectionHandler mch) {
    if(logger.isLoggable(JeusMessage_JCA0._1041_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1041_LEVEL, "ConnectionPool", "addToCavity",
                   JeusMessage_JCA0._1041, mch.getIdentity());
    }

    // The handler needs a slot before returnConnection(index) can hand it to a waiter or pool it.
    int index = registerToCavity(mch);

    if(index < 0) {
      if (logger.isLoggable(JeusLevel.DEV))
        logger.dev("----[ConnectionPool/addToCavity] pool full");

      if(logger.isLoggable(JeusMessage_JCA0._1042_LEVEL)) {
        logger.logp(JeusMessage_JCA0._1042_LEVEL, "ConnectionPool", "addToCavity",
                     JeusMessage_JCA0._1042, mch.getIdentity());
      }

      // With no free slot the handler cannot be kept; it is removed as in use, so size stays
      // unchanged, and invalidated while its lock is held.
      synchronized(mch) {
        removeConnection(true, mch);
        mch.invalidate();
      }

      return false;
    }

    if(logger.isLoggable(JeusMessage_JCA0._1043_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1043_LEVEL, "ConnectionPool", "addToCavity",
                   JeusMessage_JCA0._1043, mch.getIdentity());
    }

    // The result of returnConnection(index) is not needed: handed or pooled, the handler now sits
    // in the pool's array.
    returnConnection(index);

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("----[ConnectionPool/addToCavity] connection added to ")
                   .append(index)
                   .toString());

    return true;
  }

  // when reusabled or caviity
  private boolean returnConnection(int index) {
    if(logger.isLoggable(JeusMessage_JCA0._1025_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1025_LEVEL, "ConnectionPool", "notifyWaiter",
                   JeusMessage_JCA0._1025, String.valueOf(index));
    }

    // A waiting caller gets the slot directly and true is returned, with the bit left clear and
    // size unchanged, since the waiter marks it pooled before claiming. Otherwise the slot is
    // pooled and counted, and false is returned.
    if(!waiterQueue.notifyWaiter(index)) {
      if(logger.isLoggable(JeusMessage_JCA0._1027_LEVEL)) {
        logger.logp(JeusMessage_JCA0._1027_LEVEL, "ConnectionPool", "notifyWaiter",
                     JeusMessage_JCA0._1027,
                     new Object[]{String.valueOf(size), String.valueOf(index)});
      }

      pooledBits.set(index);
      increaseSize();

      return false;
    }

    return true;
  }

  // ManagedConnectionHandler은 위의 index와 검증하기 위해서 connection의 index를 가짐

  // 테스팅 쓰레드와 get caller의 쓰레드가 동시에 접근하게 되는데
  // 두 쓰레드가 같은 handlers의 인덱스 빈공간을 가져가는 경우가 있으므로
  // 반드시, 두 쓰레드간 kind of mutual exclusive를 만족시키기 위해서 sync가 필요!

  public synchronized int registerToCavity(ManagedConnectionHandler mch) {
    // Only slots with a clear bit can be empty, and among them the first with a null handler is
    // taken. Example with three slots: slot 0 pooled, slot 1 active, slot 2 empty gives
    // nextClearBit 1, which is occupied, then 2, which is used. BitSet.nextClearBit does not
    // return -1, so the handlers.length bound is what ends the loop and yields -1 when every slot
    // is occupied.
    int index = pooledBits.nextClearBit(0);

    while(index >= 0 && index < handlers.length) {
      if(handlers[index] == null) {
        if (logger.isLoggable(JeusLevel.DEV))
          logger.dev(new StringBuffer()
                       .append("------[ConnectionPool/registerToCavity] empty index.. ")
                       .append(index)
                       .append(", connection registered")
                       .toString());

        mch.index = index;
        handlers[index] = mch;
        // 반드시 mch.index가 handlers[index] 과 일치하도록...

        return index;
      }
      index = pooledBits.nextClearBit(index + 1);
    }

    return -1;
  }

  ///////////////////////////////////////////////////////////////////////////////

  public void destoy() {
    if(logger.isLoggable(JeusMessage_JCA0._1044_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1044_LEVEL, "ConnectionPool", "destoy",
                   JeusMessage_JCA0._1044);
    }

    // Walks pooled slots only and leaves active handlers alone; each pooled handler is removed as
    // not in use, which lowers size, and then shrunk under its lock.
    int index = pooledBits.nextSetBit(0);

    while(index >= 0) {
      ManagedConnectionHandler mch = handlers[index];
      if (mch != null) {
        if(logger.isLoggable(JeusMessage_JCA0._1045_LEVEL)) {
          logger.logp(JeusMessage_JCA0._1045_LEVEL, "ConnectionPool",
                       "destoy", JeusMessage_JCA0._1045,
                       mch.getIdentity());
        }

        synchronized(mch) {
          removeConnection(false, mch);
          mch.shrink();
        }
      }

      index = pooledBits.nextSetBit(index + 1);
    }

    if(logger.isLoggable(JeusMessage_JCA0._1046_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1046_LEVEL, "ConnectionPool", "destoy",
                   JeusMessage_JCA0._1046);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  void shrink() {
    if(logger.isLoggable(JeusMessage_JCA0._1047_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1047_LEVEL, "ConnectionPool", "shrink",
                   JeusMessage_JCA0._1047);
    }

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev("start shrinking connection pool");

    // One timestamp taken before the pass is compared with each handler's pooled time.
    long currentTime = System.currentTimeMillis();

    int index = pooledBits.nextSetBit(0);

    // mcp.checkShrinkAllowed is asked before every slot, so the pass stops as soon as it refuses.
    while(mcp.checkShrinkAllowed() && index >= 0 && index < max) {
      // Claiming the slot first keeps callers from taking a handler while its idle time is being
      // judged.
      if(checkoutConnection(index)) {
        ManagedConnectionHandler mch = handlers[index];

        if (logger.isLoggable(JeusLevel.DEV))
          logger.dev(new StringBuffer()
                       .append("*** current - pooledTime : ")
                       .append(currentTime - mch.getPooledTime())
                       .toString());

        // Example: with a pooled timeout of 60000 ms, a handler pooled 90000 ms ago is destroyed,
        // while one pooled 30000 ms ago, or exactly 60000 ms ago, is put back.
        if((currentTime - mch.getPooledTime()) > poolInfo.getPooledTimeout()) {
          if(logger.isLoggable(JeusMessage_JCA0._1048_LEVEL)) {
            logger.logp(JeusMessage_JCA0._1048_LEVEL, "ConnectionPool",
                         "shrink", JeusMessage_JCA0._1048,
                         mch.getIdentity());
          }

          if (logger.isLoggable(JeusLevel.DEV))
            logger.dev(new StringBuffer()
                         .append("managed connection ")
                         .append(mch.getIdentity())
                         .append(" will be destroyed by pooled timeout")
                         .toString());

          synchronized(mch) {
            removeConnection(false, mch);
            mch.shrink();
          }

          mcp.getPoolStats().getShrinkCount().increase();
        } else {
          // A handler still within its timeout goes back to the pool; the claim did not change
          // size, so only age is bumped.
          pooledBits.set(index);
          increaseAge();
        }
      }
      index = pooledBits.nextSetBit(index + 1);
    }

    if(logger.isLoggable(JeusMessage_JCA0._1049_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1049_LEVEL, "ConnectionPool", "shrink",
                   JeusMessage_JCA0._1049);
    }

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev("end shrinking connection pool");
  }

  ///////////////////////////////////////////////////////////////////////////////

  public void dissociate() {
    if(logger.isLoggable(JeusMessage_JCA0._1050_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1050_LEVEL, "ConnectionPool", "dissociate",
                   JeusMessage_JCA0._1050);
    }

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("start dissociation of active connections.. ")
                   .append(toInverseString())
                   .toString());

    // Clear bits cover active handlers and empty slots; empty slots are skipped by the null check.
    int index = pooledBits.nextClearBit(0);

    while(index >= 0 && index < handlers.length) {
      ManagedConnectionHandler mch = handlers[index];
      if(mch != null) {
        synchronized(mch) {
          // The bit is checked again under the handler's lock because the handler may have been
          // returned to the pool after the scan read its slot.
          if(!pooledBits.get(index) && mch.isDissociatableNow()) {
            if(logger.isLoggable(JeusMessage_JCA0._1051_LEVEL)) {
              logger.logp(JeusMessage_JCA0._1051_LEVEL, "ConnectionPool",
                           "dissociate", JeusMessage_JCA0._1051,
                           mch.getIdentity());
            }

            if (logger.isLoggable(JeusLevel.DEV))
              logger.dev(new StringBuffer()
                           .append("managed connection ")
                           .append(mch.getIdentity())
                           .append(" will be dissociated by dissociation timeout")
                           .toString());

            mcp.getPoolStats().getDissociationCount().increase();
            mch.dissociateConnections();
          }
        }
      }

      index = pooledBits.nextClearBit(index + 1);
    }

    if(logger.isLoggable(JeusMessage_JCA0._1052_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1052_LEVEL, "ConnectionPool", "dissociate",
                   JeusMessage_JCA0._1052);
    }

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev("end dissociation of active connections");
  }

  /**
   * Scans active handlers and, for each that reports itself invalidatable now, records its use
   * time, removes it as in use so size is untouched, and invalidates it, all under the handler's
   * lock.
   */
  public void invalidate() {
    if(logger.isLoggable(JeusMessage_JCA0._1053_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1053_LEVEL, "ConnectionPool", "invalidate",
                   JeusMessage_JCA0._1053);
    }

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev(new StringBuffer()
                   .append("start invalidation of active connections.. ")
                   .append(toInverseString())
                   .toString());

    int index = pooledBits.nextClearBit(0);

    while(index >= 0 && index < handlers.length) {
      ManagedConnectionHandler mch = handlers[index];

      if(mch != null) {
        synchronized(mch) {
          if(!pooledBits.get(index) && mch.isInvalidatableNow()) {
            if(logger.isLoggable(JeusMessage_JCA0._1054_LEVEL)) {
              logger.logp(JeusMessage_JCA0._1054_LEVEL, "ConnectionPool",
                           "invalidate", JeusMessage_JCA0._1054,
                           mch.getIdentity());
            }

            if (logger.isLoggable(JeusLevel.DEV))
              logger.dev(new StringBuffer()
                           .append("managed connection ")
                           .append(mch.getIdentity())
                           .append(" will be invalidated by invalidation timeout")
                           .toString());

            mcp.getPoolStats().getInvalidateCount().increase();

            pooledBits.clear(index);

            // Use time is the span from activation to now; a handler activated 4000 ms ago adds
            // 4000 to the use-time statistic.
            mcp.getPoolStats().getUseTime().addData(
                System.currentTimeMillis()
                  - mch.getActivatedTime());
            removeConnection(true, mch);
            mch.invalidate();
          }
        }
      }
      index = pooledBits.nextClearBit(index + 1);
    }

    if(logger.isLoggable(JeusMessage_JCA0._1055_LEVEL)) {
      logger.logp(JeusMessage_JCA0._1055_LEVEL, "ConnectionPool", "invalidate",
                   JeusMessage_JCA0._1055);
    }

    if (logger.isLoggable(JeusLevel.DEV))
      logger.dev("end invalidation of active connections");
  }


  public String getIdentity() {
    return identity;
  }

  /**
   * Shows size followed by the set of pooled slots, for example 2{0, 3}.
   */
  public String toString() {
    return new StringBuffer()
             .append(size)
             .append(pooledBits.toString())
             .toString();
  }

  /**
   * Clones before flipping so pooledBits stays unchanged; flipping 0 to max lists active and empty
   * slots, so with max 4 and pooled {0, 3} it prints size followed by {1, 2}.
   */
  private String toInverseString() {
    BitSet inverse = (BitSet)pooledBits.clone();
    inverse.flip(0, max);

    return new StringBuffer()
             .append(size)
             .append(inverse.toString())
             .toString();
  }

  ManagedConnectionPool getManagedConnectionPool() {
    return mcp;
  }
}
