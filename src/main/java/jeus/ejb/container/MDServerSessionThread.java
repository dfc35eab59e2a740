/*
 * Runs a JMS session on its own thread, which the constructor starts, each time resumeNew signals
 * it. run marks itself initiated and then waits on this thread's monitor. Every wake-up runs
 * session.run() while holding an active-manager ticket when a manager exists, then returns
 * svrSession to the pool. close sets closed, drops the pool, closes the session and notifies so
 * the loop exits.
 */
package jeus.ejb.container;

import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.util.EJBLogger;
import jeus.transaction.TMService;

public class MDServerSessionThread extends Thread {
  private MDServerSessionPoolImpl pool;
  private MDServerSessionImpl svrSession;
  private javax.jms.Session session;
  private boolean closed = false;
  private boolean initiated = false;
  private ActiveManager activeManager = null;

  public MDServerSessionThread(javax.jms.Session ses, MDServerSessionPoolImpl pl, MDServerSessionImpl svrSession) {
    super("jeus.ejb.container.MDSessionThread");
    this.pool = pl;
    this.svrSession = svrSession;
    session = ses;
    activeManager = EJBServer.activeManager;
    start();
  }

  public javax.jms.Session getSession() {
    return session;
  }

  /**
   * Waits until run has set initiated, so the notify is not sent before the thread first waits and
   * then lost.
   */
  public void resumeNew() {
    synchronized (this) {
      if (!initiated) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
      notify();
    }
  }

  public void close() {
    try {
      this.closed = true;
      this.pool = null;
      session.close();
      session = null;
      synchronized (this) {
        notify();
      }
    } catch (Throwable e) {
      synchronized (this) {
        notify();
      }
      return;
    }
  }

  public void run() {
    TMService.associateNullTransaction();
    synchronized (this) {
      initiated = true;
      notify();
      // waiting for new messageListner
      while (true) {
        try {
          wait();
        } catch (InterruptedException e) {
          continue;
        }
        if (closed) {
          return;
        }
        /*
         * add to active counter
         */
        try {
          if (activeManager != null) {
            activeManager.getTicket();
          }
          // Failures are only logged and the ticket is returned in finally, so the loop keeps
          // serving later messages.
          session.run();
        } catch (Throwable e) {
          EJBLogger.log(3244, e, EJBLogger.NOTICE);
        } finally {
          if (activeManager != null) {
            activeManager.returnTicket();
          }
        }
        // The pool is read into a local because close may null the field from another thread.
        MDServerSessionPoolImpl pl = this.pool;
        if (pl != null) {
          pl.putServerSession(svrSession);
        }
        if (closed) {
          return;
        }
      }
    }
  }
}
